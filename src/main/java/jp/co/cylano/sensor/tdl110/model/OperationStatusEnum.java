/*
 * Pairs each device status code string with a message. TDL110Task compares the text of a status
 * read against value and shows describe.
 */
package jp.co.cylano.sensor.tdl110.model;

public enum OperationStatusEnum {
    DEFAULT_VALUE("00", "没有发现新的错误"),

    LOGGING_AND_EXECUTED_COMMANDS("01", "在启用日志记录时尝试执行命令"),

    ENTER_PIN("15", "Please, enter the passkey to authenticate"),

    WRONG_PIN("16", "Pass-Key authentication fail"),

    CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY("18", "Old Pass-Key verify fail"),

    CORRECT_PIN("19", "Pass-Key authentication success"),

    TIMES_3_WRONG_PIN("1D", " Please, try after five seconds"),

    TIMES_6_WRONG_PIN("1E", "Please, try after one minute");

    private String value;       //00
    private String describe;    //没有发现新的错误

    OperationStatusEnum(String value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are shared singletons, so either setter changes the code or message for every
     * later user of that constant.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
