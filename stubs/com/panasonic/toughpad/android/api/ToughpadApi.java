package com.panasonic.toughpad.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Panasonic Toughpad API entry point (device SDK and service; no registry serves
 * them). The connection is reported later on the main thread, as with the real service binding.
 */
public class ToughpadApi {
    private static boolean initialized;

    public static void initialize(Context context, final ToughpadApiListener listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onApiConnected(1);
            }
        });
    }

    public static boolean isAlreadyInitialized() {
        return initialized;
    }

    public static void destroy() {
        initialized = false;
    }
}
