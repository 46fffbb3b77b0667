package com.panasonic.toughpad.android.api.barcode;

import java.nio.charset.Charset;

/** Stand-in for the Panasonic Toughpad barcode read data (device SDK; no registry serves it). */
public class BarcodeData {
    private final String symbology;
    private final byte[] binaryData;
    private final String encoding;

    public BarcodeData(String symbology, byte[] binaryData, String encoding) {
        this.symbology = symbology;
        this.binaryData = binaryData;
        this.encoding = encoding;
    }

    public byte[] getBinaryData() {
        return binaryData;
    }

    public String getSymbology() {
        return symbology;
    }

    public String getTextData() {
        return new String(binaryData, Charset.forName(encoding));
    }

    public String getEncoding() {
        return encoding;
    }
}
