/*
 * Wraps the barcodes parsed from one packet; the list is stored and returned as the same
 * reference, with no copy made.
 */
package com.mellerix.scannersdk.Barcode;

import java.util.List;

/** The barcodes of one received packet. */
public class BarcodeDataReceivedEvent {
    private final List<BarcodeData> barcodeData;

    public BarcodeDataReceivedEvent(List<BarcodeData> barcodeData) {
        this.barcodeData = barcodeData;
    }

    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }
}
