package device.sdk;

import android.graphics.Rect;

/**
 * Stand-in for the device SDK's decoder module of the IT-G400/DT-X400 imager (device SDK; no
 * registry serves it). The imager is absent: it reports module type 29 and streams blank frames.
 */
public class ScanManager {
    private static int imageMode;
    private static boolean streaming;
    private static Rect streamRect;

    public int aDecodeGetModuleType() {
        return 29;
    }

    public String aDecodeGetModuleName() {
        return "stand-in imager";
    }

    public boolean aDecodeSetScanImageMode(int mode) {
        imageMode = mode;
        return true;
    }

    public int aDecodeImageStreamInitEx(Rect rect, int option) {
        streamRect = rect;
        return 0;
    }

    public boolean aDecodeImageStreamStart() {
        streaming = imageMode == 1;
        return streaming;
    }

    public boolean aDecodeImageStreamStop() {
        streaming = false;
        return true;
    }

    /** Fills the buffer with one blank frame of the stream area; 0 when no stream runs. */
    public int aDecodeImageStreamRead(byte[] buffer) {
        if (!streaming || streamRect == null) return 0;
        return Math.min(buffer.length, streamRect.width() * streamRect.height());
    }

    public void aDecodeSetLedEnable(int enable) {
    }

    public void aDecodeSetAimerEnable(int enable) {
    }
}
