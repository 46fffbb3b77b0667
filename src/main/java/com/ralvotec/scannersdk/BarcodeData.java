package com.ralvotec.scannersdk;

/** One read: the symbology's code id and the decoded text. */
public class BarcodeData {
    private final int codeID;
    private final String text;

    public BarcodeData(int codeID, String text) {
        this.codeID = codeID;
        this.text = text;
    }

    public int getCodeID() {
        return codeID;
    }

    public String getText() {
        return text;
    }
}
