package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.CommStatusChangedEvent;

/** Hears the scanner's link state (claimed, closed, close wait). */
public interface ScannerStatusListener {
    void onScannerStatusChanged(CommScanner scanner, CommStatusChangedEvent event);
}
