package com.scanner.utility;

import android.content.Context;

/**
 * Stand-in for the C72 system keyboard-wedge scanner switch (device SDK; no registry serves it).
 * It only records whether the system wedge is open and the scan key is blocked.
 */
public class ScannerUtility {
    private static final ScannerUtility instance = new ScannerUtility();
    private boolean open = true;
    private boolean scanKeyBlocked;

    public static ScannerUtility getScannerInerface() {
        return instance;
    }

    public void enableBlockScankey(Context context, boolean block) {
        scanKeyBlocked = block;
    }

    public void Open(Context context) {
        open = true;
    }

    public void Close(Context context) {
        open = false;
    }
}
