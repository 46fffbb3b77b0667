/*
 * Callback through which a scanner connection hands each barcode read event to the application.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

/** Receives the barcodes the scanner reads. */
public interface BarcodeDataDelegate {
    void onBarcodeDataReceived(CommScanner scanner, BarcodeDataReceivedEvent event);
}
