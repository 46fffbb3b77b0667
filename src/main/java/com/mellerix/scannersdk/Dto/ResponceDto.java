package com.mellerix.scannersdk.Dto;

/** One command reply ("OTHR" packet): its text, the 8-digit result code and any binary part. */
public class ResponceDto {
    public String responce = "";
    public String errorCode = "";
    public byte[] responseBinary;
}
