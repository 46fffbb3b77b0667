package com.panasonic.toughpad.android.api.barcode;

/** Stand-in for the Panasonic Toughpad barcode read callback (device SDK; no registry serves it). */
public interface BarcodeListener {
    void onRead(BarcodeReader reader, BarcodeData data);
}
