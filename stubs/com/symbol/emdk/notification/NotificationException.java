package com.symbol.emdk.notification;

/** Stand-in for the Zebra EMDK notification error (device SDK; com.symbol:emdk is not on Maven Central). */
public class NotificationException extends Exception {
    public NotificationException(String message) {
        super(message);
    }
}
