package com.symbol.emdk.notification;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Zebra EMDK notification manager (device SDK; com.symbol:emdk is not on Maven Central): one built-in LED device. */
public class NotificationManager {
    public enum DeviceIdentifier { DEFAULT }

    private final DeviceInfo info = new DeviceInfo();
    private final NotificationDevice device = new NotificationDevice();

    public List<DeviceInfo> getSupportedDevicesInfo() throws NotificationException {
        return Collections.singletonList(info);
    }

    public NotificationDevice getDevice(DeviceInfo deviceInfo) throws NotificationException {
        return device;
    }

    public NotificationDevice getDevice(DeviceIdentifier identifier) throws NotificationException {
        return device;
    }
}
