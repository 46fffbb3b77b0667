package com.symbol.emdk.notification;

/** Stand-in for the Zebra EMDK notification device (LED) (device SDK; com.symbol:emdk is not on Maven Central). */
public class NotificationDevice {
    /** The last notification shown. */
    public static Notification last;
    private boolean enabled;

    public void enable() throws NotificationException {
        enabled = true;
    }

    public void disable() throws NotificationException {
        enabled = false;
    }

    public void notify(Notification notification) throws NotificationException {
        if (!enabled) throw new NotificationException("device not enabled");
        last = notification;
    }
}
