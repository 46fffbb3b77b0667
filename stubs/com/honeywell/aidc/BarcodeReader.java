package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Honeywell AIDC SDK barcode reader (device SDK; no registry serves it). The scan
 * engine is absent: a read is handed in with {@link #handIn(String, String)} (by a test or the
 * start) and goes to the listeners of every claimed reader.
 */
public class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private static final List<BarcodeReader> readers = new ArrayList<>();
    private final List<BarcodeListener> listeners = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean claimed;

    BarcodeReader() {
        readers.add(this);
    }

    /** Hands a read (AIM-like code id as the SDK reports it, e.g. "j" for Code 128, and data). */
    public static void handIn(String codeId, String data) {
        for (BarcodeReader reader : new ArrayList<>(readers)) {
            if (!reader.claimed) continue;
            for (BarcodeListener listener : new ArrayList<>(reader.listeners)) {
                listener.onBarcodeEvent(new BarcodeReadEvent(reader, data, codeId));
            }
        }
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties.putAll(properties);
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
        properties.put(name, value);
    }

    public void claim() {
        claimed = true;
    }

    public void release() {
        claimed = false;
    }

    public void close() {
        claimed = false;
        readers.remove(this);
    }

    public void light(boolean on) {
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }
}
