package com.symbol.emdk.barcode;

/** Stand-in for the Zebra EMDK scanner error (device SDK; com.symbol:emdk is not on Maven Central). */
public class ScannerException extends Exception {
    public ScannerException(String message) {
        super(message);
    }
}
