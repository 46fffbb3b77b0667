package jp.casio.ht.devicelibrary;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Casio handheld device library's scanner (device SDK; no registry serves it). The
 * scan engine is absent: a read is handed in with {@link #handIn(Context, byte[], int)} (by a test
 * or the start); while the scanner is open and its trigger key enabled it is kept as the scan
 * result and announced with the device.scanner.EVENT broadcast, as the device does. The camera
 * stream gives blank frames.
 */
public class ScannerLibrary {
    public static class ScanResult {
        public byte[] value;
        public int length;
        public int symbologyID;
    }

    private static final int STREAM_SIZE = 1280 * 800;
    private static boolean open;
    private static int triggerKeyEnable = 1;
    private static int lightMode = 3;
    private static int notificationSound = 1;
    private static byte[] lastValue;
    private static int lastSymbology;

    /** Hands a read (bytes as the engine reports them, Casio symbology id) to the scanner. */
    public static void handIn(Context context, byte[] value, int symbologyID) {
        if (!open || triggerKeyEnable != 1) return;
        lastValue = value;
        lastSymbology = symbologyID;
        context.sendBroadcast(new Intent("device.scanner.EVENT"));
    }

    public boolean isScannerOpen() {
        return open;
    }

    public int openScanner() {
        open = true;
        return 0;
    }

    public int closeScanner() {
        open = false;
        return 0;
    }

    public int getTriggerKeyEnable() {
        return triggerKeyEnable;
    }

    public int setTriggerKeyEnable(int enable) {
        triggerKeyEnable = enable;
        return 0;
    }

    public int setTriggerKeyOn(int on) {
        return 0;
    }

    public int setTriggerKeyTimeout(int millis) {
        return 0;
    }

    public int getLightMode() {
        return lightMode;
    }

    public int setLightMode(int mode) {
        lightMode = mode;
        return 0;
    }

    public int getNotificationSound() {
        return notificationSound;
    }

    public int setNotificationSound(int sound) {
        notificationSound = sound;
        return 0;
    }

    public int setNotificationLED(int led) {
        return 0;
    }

    public int setNotificationVibrator(int vibrator) {
        return 0;
    }

    public int setOutputType(int type) {
        return 0;
    }

    public int setSymbologyEnable(int symbology, int enable) {
        return 0;
    }

    /** Copies the last read into result; 0 when there was one. */
    public int getScanResult(ScanResult result) {
        if (lastValue == null) return -1;
        result.value = lastValue;
        result.length = lastValue.length;
        result.symbologyID = lastSymbology;
        return 0;
    }

    public int getStreamDataSize() {
        return STREAM_SIZE;
    }

    public int startStream() {
        return open ? 0 : -1;
    }

    public int stopStream() {
        return 0;
    }

    public int readStream(byte[] buffer) {
        return open ? Math.min(buffer.length, STREAM_SIZE) : -1;
    }
}
