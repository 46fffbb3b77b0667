package com.honeywell.osservice.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Honeywell OS service SDK key remapping (device SDK and service; no registry
 * serves them). The manager arrives later on the main thread, as with the real service binding.
 */
public class KeyboardManager {
    public static void create(Context context, final CreateListener<KeyboardManager> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCreate(new KeyboardManager());
            }
        });
    }

    public void clearAllKeyRemaps() throws HonOSException {
    }

    public void close() {
    }
}
