package com.zebra.adc.decoder;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the C72 2D soft-decoder SDK (device SDK with native decoder; no registry serves
 * it). The imager is absent: a read is handed in with {@link #handIn(String)} (by a test or the
 * start) and goes to the scan callback while the decoder is open and a scan is running.
 */
public class Barcode2DWithSoft {
    public interface ScanCallback {
        void onScanComplete(int fromIndex, int length, byte[] data);
    }

    private static final Barcode2DWithSoft instance = new Barcode2DWithSoft();
    private ScanCallback callback;
    private boolean open;
    private boolean scanning;

    public static Barcode2DWithSoft getInstance() {
        return instance;
    }

    /** Hands a read to the decoder; it answers a running scan, which then ends. */
    public static void handIn(String data) {
        if (!instance.open || !instance.scanning || instance.callback == null) return;
        instance.scanning = false;
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        instance.callback.onScanComplete(0, bytes.length, bytes);
    }

    public boolean open(Context context) {
        open = true;
        return true;
    }

    public void close() {
        open = false;
        scanning = false;
    }

    public void scan() {
        scanning = open;
    }

    public void stopScan() {
        scanning = false;
    }

    public void setParameter(int number, int value) {
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }
}
