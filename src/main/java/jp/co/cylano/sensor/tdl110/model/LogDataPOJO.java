/*
 * Holds one log entry's time, event type and battery voltage as nullable boxed values.
 */
package jp.co.cylano.sensor.tdl110.model;

public class LogDataPOJO {
    private Long time;
    private String eventType;
    private Double batteryVoltage;
}
