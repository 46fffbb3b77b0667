package com.ralvotec.scannersdk;

/** Receives the scanner's reads and the state of the connection to the scanner server. */
public interface EventListener {
    void onReadData(BarcodeData barcodedata);

    void onTimeout();

    void onConnect();

    void onDisconnect();

    void onImgBuffer(byte[] jpegarray, int timestamp);
}
