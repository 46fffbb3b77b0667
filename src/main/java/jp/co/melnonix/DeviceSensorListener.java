package jp.co.melnonix;

/** Hears the phone's heading (degrees, -180 to 180) while a tag search runs. */
public interface DeviceSensorListener {
    void deviceSensorEvent(float angle);
}
