/*
 * Exception for a failed RFID reader call whose message is taken from its ErrorCode; a null code
 * gives a null message and getErrorCode returns null.
 */
package com.mellerix.scannersdk.RFID;

import com.mellerix.scannersdk.Exception.ErrorCode;

/** A failed RFID-reader call; carries the ErrorCode. */
public class RFIDException extends Exception {
    private final ErrorCode errorCode;

    public RFIDException(ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
