/*
 * Immutable event pairing the scanner key that changed with whether it was pressed or released;
 * both values are fixed by the constructor and returned unchanged.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Const.CommConst;

/** A key of the scanner pressed or released. */
public class CommKeyStatusChangedEvent {
    /**
     * TRIGGER is the only key name CommConst defines.
     */
    private final CommConst.ScannerKeyName keyName;
    private final CommConst.ScannerKeyStatus keyStatus;

    public CommKeyStatusChangedEvent(CommConst.ScannerKeyName keyName, CommConst.ScannerKeyStatus keyStatus) {
        this.keyName = keyName;
        this.keyStatus = keyStatus;
    }

    public CommConst.ScannerKeyName getKeyName() {
        return keyName;
    }

    public CommConst.ScannerKeyStatus getKeyStatus() {
        return keyStatus;
    }
}
