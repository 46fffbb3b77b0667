package jp.co.talvito;

/**
 * The reader library's log: one line a call to the platform log under the tag "TecRfidSuite".
 * TecRfidSuite.setOptions sets the level ("LogLevel": 0 none, 1 errors, 2 info, 3 debug).
 */
class Log {
    private static final String TAG = "TecRfidSuite";
    static int level = 2;

    public static void error(String msg) {
        if (level >= 1) android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (level >= 2) android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (level >= 3) android.util.Log.d(TAG, String.valueOf(msg));
    }
}
