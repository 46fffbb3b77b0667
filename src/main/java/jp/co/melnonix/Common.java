package jp.co.melnonix;

import android.content.Context;
import android.os.Vibrator;

/** Helpers of the search: log setting, angle and tone arithmetic, and the vibrator. */
class Common {
    private static final long VIBRATION_MS = 100;
    private Vibrator vibrator;

    /** Turns the log on when the console or file log is enabled, at the given level. */
    public static void setLog(boolean console, boolean file, int level) {
        Log.enabled = console || file;
        Log.level = level;
    }

    /** An angle in degrees brought into -180 (excluded) to 180. */
    public static float convertArc360to180(float angle) {
        float a = angle % 360f;
        if (a > 180f) {
            a -= 360f;
        } else if (a <= -180f) {
            a += 360f;
        }
        return a;
    }

    /** The radio power (0-100 %) as the pitch of the search tone: 400 Hz to 1200 Hz. */
    public static double convertPowToSound(float power) {
        float p = Math.max(0f, Math.min(100f, power));
        return 400.0 + p * 8.0;
    }

    public void setVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void invocationVib() {
        if (vibrator != null) {
            vibrator.vibrate(VIBRATION_MS);
        }
    }

    public void stopVib() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
