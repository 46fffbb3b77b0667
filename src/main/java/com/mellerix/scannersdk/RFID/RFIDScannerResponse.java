package com.mellerix.scannersdk.RFID;

/** What a tag record carries beside the UII, and whether records come as text or binary. */
public class RFIDScannerResponse {
    public enum Format {
        TEXT, BINARY
    }

    public Format format = Format.TEXT;
    public boolean pc;
    public boolean rssi;
    public boolean antenna;
    public boolean polarization;
    public boolean ch;
    public boolean phase;
    public boolean autolinkprofile;
}
