/*
 * Pairs an ErrorCode with the exception message. The constructors without a message use the code's
 * name as the message. Inside the package, getErrorCode(int) turns a service's numeric code into
 * an ErrorCode, and makeModeErrorMessage builds the text for the two modes in which the scanner is
 * busy.
 */
package com.mellerix.bhtsdk.barcode;

/**
 * A failed call to the barcode scanner or its service. The service reports failures as raw codes,
 * which getErrorCode maps to an ErrorCode.
 */
public class BarcodeException extends Exception {
    public enum ErrorCode {
        DATA_IO,
        SCANNER_IN_FW_UPDATE_MODE,
        SCANNER_IN_SQRC_SETTING_MODE,
        SERVICE_NOT_INSTALLED,
        SERVICE_VERSION_TOO_OLD,
        SERVICE_HAS_STOPPED,
        OCR_NOT_AVAILABLE,
        OCR_SETTINGS_TOO_LARGE
    }

    private final ErrorCode errorCode;

    /**
     * A null errorCode throws NullPointerException here, from the name() call.
     */
    public BarcodeException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public BarcodeException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public BarcodeException(Exception cause, ErrorCode errorCode) {
        super(errorCode.name(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /** Maps a raw service code; codes 10 and 11 are also the StartupSettings checks of claim. */
    static ErrorCode getErrorCode(int code) {
        // Codes 4 and 10 both give SERVICE_NOT_INSTALLED, and codes 5 and 11 both give
        // SERVICE_VERSION_TOO_OLD. Any code not listed, such as 0, 6 to 9, 13 or a negative
        // number, falls through to SERVICE_HAS_STOPPED.
        switch (code) {
            case 1:
                return ErrorCode.DATA_IO;
            case 2:
                return ErrorCode.SCANNER_IN_FW_UPDATE_MODE;
            case 3:
                return ErrorCode.SCANNER_IN_SQRC_SETTING_MODE;
            case 4:
            case 10:
                return ErrorCode.SERVICE_NOT_INSTALLED;
            case 5:
            case 11:
                return ErrorCode.SERVICE_VERSION_TOO_OLD;
            case 12:
                return ErrorCode.OCR_NOT_AVAILABLE;
            case 14:
                return ErrorCode.OCR_SETTINGS_TOO_LARGE;
            default:
                return ErrorCode.SERVICE_HAS_STOPPED;
        }
    }

    static String makeModeErrorMessage(ErrorCode errorCode, String method) {
        // Every code other than SCANNER_IN_FW_UPDATE_MODE gets the SQRC wording, not only
        // SCANNER_IN_SQRC_SETTING_MODE. For method "claim" with the FW code the text reads "claim
        // failed: the scanner is in FW update mode."
        String mode = errorCode == ErrorCode.SCANNER_IN_FW_UPDATE_MODE ? "FW update" : "SQRC setting";
        return method + " failed: the scanner is in " + mode + " mode.";
    }
}
