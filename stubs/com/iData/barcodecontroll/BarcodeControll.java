package com.iData.barcodecontroll;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the iData mc95 barcode module (a JNI wrapper of the device's native library; no
 * registry serves it). The scan engine is absent: a read is handed in with
 * {@link #handIn(byte[])} (by a test or the start) and is returned by the next Barcode_Read while
 * the module is open and a scan was started.
 */
public class BarcodeControll {
    private static final ConcurrentLinkedQueue<byte[]> reads = new ConcurrentLinkedQueue<>();
    private static volatile boolean open;
    private static volatile boolean scanning;

    /** Hands a read (the bytes the module reports, GBK text) to the module. */
    public static void handIn(byte[] data) {
        if (open && scanning) reads.add(data);
    }

    public void Barcode_open() {
        open = true;
    }

    public void Barcode_Close() {
        open = false;
        scanning = false;
        reads.clear();
    }

    public void Barcode_StartScan() {
        scanning = open;
    }

    public void Barcode_StopScan() {
        scanning = false;
    }

    /** The next read, or no bytes when none is waiting. */
    public byte[] Barcode_Read() {
        byte[] next = reads.poll();
        return next == null ? new byte[0] : next;
    }
}
