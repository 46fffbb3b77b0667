package com.symbol.emdk.barcode;

/** Stand-in for the Zebra EMDK scanner state report (device SDK; com.symbol:emdk is not on Maven Central). */
public class StatusData {
    public enum ScannerStates { IDLE, WAITING, SCANNING, DISABLED }

    private final ScannerStates state;

    public StatusData(ScannerStates state) {
        this.state = state;
    }

    public ScannerStates getState() {
        return state;
    }
}
