package com.panasonic.toughpad.android.api.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the Panasonic Toughpad barcode reader (device SDK; no registry serves it). The
 * scan engine is absent: a read is handed in with {@link #handIn(String, byte[])} (by a test or the
 * start) and goes to the listeners while the reader is enabled and its hardware trigger is on.
 */
public class BarcodeReader {
    private final List<BarcodeListener> listeners = new ArrayList<>();
    private boolean enabled;
    private boolean triggerEnabled = true;

    /** Hands a read (symbology name as the API reports it, e.g. "code128", Shift_JIS bytes). */
    public static void handIn(String symbology, byte[] data) {
        for (BarcodeReader reader : BarcodeReaderManager.getBarcodeReaders()) {
            if (!reader.enabled || !reader.triggerEnabled) continue;
            for (BarcodeListener listener : new ArrayList<>(reader.listeners)) {
                listener.onRead(reader, new BarcodeData(symbology, data, "Shift_JIS"));
            }
        }
    }

    public void enable(long timeoutMillis) throws BarcodeException, TimeoutException {
        enabled = true;
    }

    public void disable() throws BarcodeException {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void clearBarcodeListener() {
        listeners.clear();
    }

    public void pressSoftwareTrigger(boolean pressed) throws BarcodeException {
    }

    public void setHardwareTriggerEnabled(boolean enabled) throws BarcodeException {
        triggerEnabled = enabled;
    }
}
