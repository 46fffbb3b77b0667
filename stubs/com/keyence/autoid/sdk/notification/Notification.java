package com.keyence.autoid.sdk.notification;

import android.content.Context;

/** Stand-in for the Keyence AutoID SDK LED notification (device SDK; no registry serves it). */
public class Notification {
    public enum Led { GREEN, RED, ORANGE }

    /** The last LED request: colour, on ms, off ms, repeat count. */
    public static Led lastLed;
    public static int[] lastTiming;

    public static Notification createNotification(Context context) {
        return new Notification();
    }

    public void startLed(Led led, int onTime, int offTime, int repeat) {
        lastLed = led;
        lastTiming = new int[]{onTime, offTime, repeat};
    }

    public void releaseNotification() {
    }
}
