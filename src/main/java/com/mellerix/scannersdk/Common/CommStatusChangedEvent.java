/*
 * Immutable event holding one link status from CommConst.ScannerStatus, set by the constructor and
 * returned unchanged.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Const.CommConst;

/** A change of the scanner's link state. */
public class CommStatusChangedEvent {
    private final CommConst.ScannerStatus status;

    public CommStatusChangedEvent(CommConst.ScannerStatus status) {
        this.status = status;
    }

    public CommConst.ScannerStatus getStatus() {
        return status;
    }
}
