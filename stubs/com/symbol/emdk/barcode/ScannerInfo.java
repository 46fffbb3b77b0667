package com.symbol.emdk.barcode;

/** Stand-in for the Zebra EMDK scanner description (device SDK; com.symbol:emdk is not on Maven Central). */
public class ScannerInfo {
    private final String friendlyName;
    private final boolean defaultScanner;

    public ScannerInfo(String friendlyName, boolean defaultScanner) {
        this.friendlyName = friendlyName;
        this.defaultScanner = defaultScanner;
    }

    public boolean isDefaultScanner() {
        return defaultScanner;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
