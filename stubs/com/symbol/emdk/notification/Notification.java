package com.symbol.emdk.notification;

/** Stand-in for the Zebra EMDK notification request (device SDK; com.symbol:emdk is not on Maven Central). */
public class Notification {
    public static class Led {
        public int color;
        public int onTime;
        public int offTime;
        public int repeatCount;
    }

    public Led led = new Led();
}
