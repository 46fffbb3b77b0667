/*
 * Callback telling the application, with the originating scanner, that the state of one of its
 * keys changed.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommKeyStatusChangedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

/** Hears the scanner's keys (the trigger). */
public interface ScannerKeyStatusListener {
    void onScannerKeyStatusChanged(CommScanner scanner, CommKeyStatusChangedEvent event);
}
