/*
 * Checked exception for scanner-wide failures; its message is the ErrorCode's getErrorMessage, or
 * null when no ErrorCode is given.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Exception.ErrorCode;

/** A failed scanner-wide call; carries the ErrorCode. */
public class CommException extends Exception {
    private final ErrorCode errorCode;

    public CommException(ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
