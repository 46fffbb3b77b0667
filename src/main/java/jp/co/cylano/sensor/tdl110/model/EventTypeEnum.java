/*
 * Maps numeric event codes from log records to event types and gives each a label; TDL110Task
 * compares these labels when sorting records into JSON.
 */
package jp.co.cylano.sensor.tdl110.model;

import com.google.gson.annotations.SerializedName;

public enum EventTypeEnum {
    @SerializedName("Regular measurement") REGULAR_MEASUREMENT(0),
    @SerializedName("Shock event") SHOCK_EVENT(1),
    @SerializedName("Tilt event") TILT_EVENT(2),
    @SerializedName("Serial number") SERIAL_NUMBER(3),
    @SerializedName("Light event") LIGHT_EVENT(3),
    @SerializedName("Status event") STATUS_EVENT(4);

    private int code;

    private EventTypeEnum(int code) {
        this.code = code;
    }

    /**
     * Returns the first constant in declaration order with the code, or null for an unknown code.
     * Code 3 belongs to both SERIAL_NUMBER and LIGHT_EVENT, so fromCode(3) returns SERIAL_NUMBER.
     */
    public static EventTypeEnum fromCode(int code) {
        for (EventTypeEnum eventTypeEnum : values()) {
            if (eventTypeEnum.code == code) {
                return eventTypeEnum;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // The label depends only on the code, so SERIAL_NUMBER and LIGHT_EVENT both print Light
        // event.
        switch (code) {
            case 0:
                return "Regular measurement";
            case 1:
                return "Shock event";
            case 2:
                return "Tilt event";
            case 3:
                return "Light event";
            case 4:
                return "Status event";
            default:
                return "unknown value (" + code + ")";
        }
    }
}
