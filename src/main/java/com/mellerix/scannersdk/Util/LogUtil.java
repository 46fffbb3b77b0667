/*
 * Gates Android logging behind a compile-time flag that is false, so d, i and e print nothing and
 * enableLog returns false. When the flag is on, a null tag or message is logged as the text
 * "null".
 */
package com.mellerix.scannersdk.Util;

import android.util.Log;

/** The SDK's debug log, off unless enabled. */
public class LogUtil {
    private static final boolean enabled = false;

    public static boolean enableLog() {
        return enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
