package com.symbol.emdk.notification;

/** Stand-in for the Zebra EMDK notification device description (device SDK; com.symbol:emdk is not on Maven Central). */
public class DeviceInfo {
    public boolean isDefaultDevice() {
        return true;
    }
}
