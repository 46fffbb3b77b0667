package com.mellerix.scannersdk.RFID;

/** The reader's automatic link-profile choice: the Q range and the profile sequence. */
public class RFIDScannerAutoLinkProfileSettings {
    public int minQ;
    public int maxQ;
    public int sequence;
}
