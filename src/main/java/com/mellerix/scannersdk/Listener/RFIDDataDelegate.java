package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;

/** Receives the tags the scanner reads. */
public interface RFIDDataDelegate {
    void onRFIDDataReceived(CommScanner scanner, RFIDDataReceivedEvent event);
}
