package com.roy.android;

/**
 * Stand-in for the mc95 scan library's read holder (device SDK; no registry serves it). A read is
 * handed in with {@link #handIn(String)} (by a test or the start) and kept as the last one.
 */
public class MC95Scan {
    private static final MC95Scan instance = new MC95Scan();
    private volatile String lastRecInfo = "";

    public static MC95Scan getInstall() {
        return instance;
    }

    public static void handIn(String read) {
        instance.lastRecInfo = read;
    }

    public String getLastRecInfo() {
        return lastRecInfo;
    }
}
