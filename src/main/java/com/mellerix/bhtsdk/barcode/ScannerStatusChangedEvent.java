/*
 * Immutable event reporting a scanner status together with a timestamp and an error code; the
 * package-private constructor fixes all three, so only code in this package creates one.
 */
package com.mellerix.bhtsdk.barcode;

/** A change of the scanner's state, as the service reported it. */
public class ScannerStatusChangedEvent {
    public enum ScannerStatus { CLOSED, CLAIMED, UNKNOWN }

    private final ScannerStatus status;
    private final long timestamp;
    private final int errorCode;

    ScannerStatusChangedEvent(ScannerStatus status, long timestamp, int errorCode) {
        this.status = status;
        this.timestamp = timestamp;
        this.errorCode = errorCode;
    }

    public ScannerStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
