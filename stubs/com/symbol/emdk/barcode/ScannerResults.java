package com.symbol.emdk.barcode;

/** Stand-in for the Zebra EMDK scan result code (device SDK; com.symbol:emdk is not on Maven Central). */
public enum ScannerResults {
    SUCCESS, FAILURE
}
