package com.mellerix.scannersdk.Dto;

/** One filter of the inventory: tags whose bank holds filterData at bitOffset (bitLength bits). */
public class RFIDScannerFilter {
    public enum RFIDLogicalOpe {
        AND, OR
    }

    public RFIDScannerSettings.RFIDBank bank;
    public long bitOffset;
    public int bitLength;
    public byte[] filterData;
}
