package jp.co.melnonix;

/**
 * Log of the search library, to the platform log under the tag "MelnoNix". Common.setLog turns
 * it on and sets the level (0 none, 1 errors, 2 info, 3 debug).
 */
class Log {
    private static final String TAG = "MelnoNix";
    static boolean enabled = false;
    static int level = 2;

    public static void error(String msg) {
        if (enabled && level >= 1) android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled && level >= 2) android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled && level >= 3) android.util.Log.d(TAG, String.valueOf(msg));
    }
}
