package com.panasonic.toughpad.android.api.barcode;

/** Stand-in for the Panasonic Toughpad barcode API error (device SDK; no registry serves it). */
public class BarcodeException extends Exception {
    public BarcodeException(String message) {
        super(message);
    }
}
