package com.mellerix.bhtsdk.barcode;

import android.os.Process;

/** Checks shared by the scanner classes. */
class Utils {

    /** Whether this app runs under a system UID, below the first application UID. */
    static boolean isSystemApp() {
        return Process.myUid() < Process.FIRST_APPLICATION_UID;
    }

    static void checkValidRange(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max + ".");
        }
    }
}
