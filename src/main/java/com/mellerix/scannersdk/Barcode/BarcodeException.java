/*
 * Checked exception for barcode-reader failures; its message is the ErrorCode's getErrorMessage,
 * or null when the ErrorCode passed in is null.
 */
package com.mellerix.scannersdk.Barcode;

import com.mellerix.scannersdk.Exception.ErrorCode;

/** A failed barcode-reader call; carries the ErrorCode. */
public class BarcodeException extends Exception {
    private final ErrorCode errorCode;

    public BarcodeException(ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
