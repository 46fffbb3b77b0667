package com.mellerix.bhtsdk.keyremap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Remaps the BHT's hardware keys: each key, by its key code, gets a scan code string. The table
 * lives until disposeKeyRemap.
 */
public class KeyRemapLibrary {
    public interface KeyRemapListener {
        void onKeyRemapCreated();
    }

    /** The key codes of the BHT's M and trigger keys. */
    public enum KeyCode {
        KEY_CODE_M1(520), KEY_CODE_M2(521), KEY_CODE_M3(522), KEY_CODE_M4(523),
        KEY_CODE_LT(524), KEY_CODE_RT(525), KEY_CODE_CT(526), KEY_CODE_GT(527);

        private final int value;

        KeyCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a remapped key does: nothing, or pull every scan trigger. */
    public enum ScanCode {
        SCAN_CODE_NONE("NONE"), SCAN_CODE_TRIGGER_ALL("TRIGGER_ALL");

        private final String string;

        ScanCode(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }

    private Map<Integer, String> remap;

    /** Makes the table; the listener hears of it on the main thread. */
    public void createKeyRemap(Context context, final KeyRemapListener listener) {
        remap = new HashMap<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onKeyRemapCreated();
            }
        });
    }

    public void setRemapKey(int keyCode, String scanCode) {
        if (remap != null) {
            remap.put(keyCode, scanCode);
        }
    }

    public void disposeKeyRemap() {
        remap = null;
    }
}
