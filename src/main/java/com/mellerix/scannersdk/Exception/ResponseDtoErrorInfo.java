/*
 * Translates a device response's numeric error code into the SDK-level ErrorCode that callers
 * check. The raw code is first resolved through ResponseErrorCode.errorCodeOf, and each device
 * code is then folded into a broader category. Responses whose text begins with "NOT_SUPPORT"
 * become NOT_SUPPORT_COMMAND, but only when the code is SUCCESS or not listed. The result is fixed
 * at construction and read through getErrorCode.
 */
package com.mellerix.scannersdk.Exception;

import com.mellerix.scannersdk.Dto.ResponceDto;

public class ResponseDtoErrorInfo {
    public ResponseDtoErrorInfo(ResponceDto dto) {
        // Only the SUCCESS branch and the default branch read dto.responce; every listed error
        // code maps without looking at the text.
        switch (ResponseErrorCode.errorCodeOf(dto.errorCode)) {
        case SUCCESS:
            // indexOf equal to 0 makes this a prefix test, so "NOT_SUPPORT" inside the text does
            // not count.
            if (dto.responce.indexOf("NOT_SUPPORT") == 0) {
                this.errorCode = ErrorCode.NOT_SUPPORT_COMMAND;
                break;
            }
            this.errorCode = ErrorCode.NONE;
            break;
        // Device errors about the current mode, connection state or parameters all become
        // INVALID_STATUS.
        case OPERATING_MODE:
        case RUN_CONDITIONS:
        case NOT_OPEN:
        case ALREADY_OPEN:
        case PARAMETERS:
            this.errorCode = ErrorCode.INVALID_STATUS;
            break;
        // Malformed commands and out-of-range arguments or parameters all become INVALID_COMMAND.
        case FORMAT:
        case ARGUMENTS_OUT_OF_RANGE:
        case PARAMETERS_OUT_OF_RANGE:
            this.errorCode = ErrorCode.INVALID_COMMAND;
            break;
        case CHARGING:
            this.errorCode = ErrorCode.SCANNER_CHARGING;
            break;
        case TRIGGER_MODE:
            this.errorCode = ErrorCode.SCANNER_TRIGGER_MODE;
            break;
        case TIMEOUT:
            this.errorCode = ErrorCode.COMMUNICATION_TIMEOUT;
            break;
        case BROKEN_OS:
            this.errorCode = ErrorCode.INVALID_FILE;
            break;
        case INVALID_FIRMWARE:
            this.errorCode = ErrorCode.INVALID_MODEL;
            break;
        case UNABLE_TO_UPGRADE:
            this.errorCode = ErrorCode.INVALID_VERSION;
            break;
        case UPGRADE_NOT_FINISHED:
            this.errorCode = ErrorCode.SCANNER_INCOMPLETE_UPGRADE;
            break;
        case FAULT_FLASH_OS:
            this.errorCode = ErrorCode.SCANNER_WRITE_FIRMWARE;
            break;
        case EXECUTE:
            this.errorCode = ErrorCode.EXECUTE;
            break;
        case SCANNER_TEMP_ERROR:
            this.errorCode = ErrorCode.SCANNER_TEMP_ERROR;
            break;
        // Any code without a case here ends up as UNKNOWN, unless the text starts with
        // "NOT_SUPPORT".
        default:
            if (dto.responce.indexOf("NOT_SUPPORT") == 0) {
                this.errorCode = ErrorCode.NOT_SUPPORT_COMMAND;
                break;
            }
            this.errorCode = ErrorCode.UNKNOWN;
            break;
        }
    }


    public ErrorCode getErrorCode() { return this.errorCode; }


    private ErrorCode errorCode;
}
