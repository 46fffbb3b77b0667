package com.panasonic.toughpad.android.api.appbtn;

/** Stand-in for the Panasonic Toughpad application button API (device SDK; no registry serves it). */
public class AppButtonManager {
    public static boolean hasButtonControl() {
        return true;
    }
}
