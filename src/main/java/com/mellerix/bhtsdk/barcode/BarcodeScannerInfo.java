/*
 * Pairs a scanner's type and unique ID with its service binder. The type and ID are fixed, while
 * the package-private setBarcodeScanner and destroy can swap the binder or clear it.
 */
package com.mellerix.bhtsdk.barcode;

import com.mellerix.barcodemanagerservice.IBarcodeScanner;

/** The kind and unique ID of a barcode scanner, and its service binder. */
public class BarcodeScannerInfo {
    public enum BarcodeScannerType { TYPE_1D, TYPE_2D, TYPE_2D_LONG, TYPE_UNKNOWN }

    private final BarcodeScannerType type;
    private final long uniqueId;
    private IBarcodeScanner barcodeScanner;

    BarcodeScannerInfo(BarcodeScannerType type, IBarcodeScanner barcodeScanner, long uniqueId) {
        this.type = type;
        this.barcodeScanner = barcodeScanner;
        this.uniqueId = uniqueId;
    }

    public BarcodeScannerType getType() {
        return type;
    }

    void setBarcodeScanner(IBarcodeScanner barcodeScanner) {
        this.barcodeScanner = barcodeScanner;
    }

    /**
     * After this the held binder is null until setBarcodeScanner sets a new one.
     */
    void destroy() {
        barcodeScanner = null;
    }
}
