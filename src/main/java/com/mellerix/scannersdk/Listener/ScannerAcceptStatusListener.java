package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;

/** Hears of a scanner that connected to CommManager's accept link. */
public interface ScannerAcceptStatusListener {
    void OnScannerAppeared(CommScanner scanner);
}
