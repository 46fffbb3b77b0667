package com.mellerix.scannersdk.Exception;

/**
 * The eight hex digits after the command name in a reply ("VBAT,00000000,1"): 00000000 is success.
 * TIMEOUT is no device code: getResponse gives it when no reply came in time.
 */
public enum ResponseErrorCode {
    SUCCESS("00000000"),
    FORMAT("00000001"),
    ARGUMENTS_OUT_OF_RANGE("00000002"),
    PARAMETERS_OUT_OF_RANGE("00000003"),
    OPERATING_MODE("00000004"),
    RUN_CONDITIONS("00000005"),
    NOT_OPEN("00000006"),
    ALREADY_OPEN("00000007"),
    PARAMETERS("00000008"),
    CHARGING("00000009"),
    TRIGGER_MODE("0000000A"),
    EXECUTE("0000000B"),
    SCANNER_TEMP_ERROR("0000000C"),
    BROKEN_OS("00000010"),
    INVALID_FIRMWARE("00000011"),
    UNABLE_TO_UPGRADE("00000012"),
    UPGRADE_NOT_FINISHED("00000013"),
    FAULT_FLASH_OS("00000014"),
    TIMEOUT("FFFFFFFF"),
    UNKNOWN("");

    private final String code;

    ResponseErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ResponseErrorCode errorCodeOf(String code) {
        for (ResponseErrorCode value : values()) {
            if (value.code.equalsIgnoreCase(code)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
