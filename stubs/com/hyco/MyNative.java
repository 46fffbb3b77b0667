package com.hyco;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the W200 audio-jack scanner's native demodulator (a JNI library that is not in the
 * tree; no registry serves it). The audio modem is absent: a frame the scanner sends is handed in
 * with {@link #handIn(byte[])} (by a test or the start) and the next call hands it out in place of
 * the frame decoded from the recorded PCM.
 */
public class MyNative {
    private static final ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<>();

    /** Hands a frame (e.g. 40 len 53 01 data 2A) to the demodulator. */
    public static void handIn(byte[] frame) {
        frames.add(frame);
    }

    /** Copies the next decoded frame into out and returns its length, or 0 when none is ready. */
    public static int cToJava(byte[] pcm, int length, byte[] out) {
        byte[] frame = frames.poll();
        if (frame == null) return 0;
        int n = Math.min(frame.length, out.length);
        System.arraycopy(frame, 0, out, 0, n);
        return n;
    }
}
