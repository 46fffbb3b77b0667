/*
 * Holds the library-wide integer options in one static map, filled with defaults when the class
 * loads. Reads, merges and copies are all synchronized on the class, so a setOptions call is seen
 * whole by later readers.
 */
package jp.co.talvito;

import java.util.HashMap;

/**
 * The library's option values, read by the devices through getOptionValue and set through
 * TecRfidSuite.setOptions/getOptions.
 */
class CenterManager {
    private static final HashMap<String, Integer> options = new HashMap<>();

    static {
        options.put("LogLevel", 2);
        options.put("LogFileSize", 10240);
        // command reply timeout in ms
        options.put("Timeout", 3000);
        options.put("TwiceDuplicateEnable", 0);
        options.put("TwiceDuplicateTime", 1000);
        options.put("TwiceDuplicateBufLen", 1000);
        options.put("ZeroFire", 0);
        options.put("FullUserDataSize", 64);
        options.put("MultiFilterEnsure", 64);
        options.put("FWRetryCount", 3);
        options.put("FWRewriteMode", 0);
    }

    /**
     * An unknown key, or one mapped to null, reads as 0 instead of failing.
     */
    public static synchronized int getOptionValue(String key) {
        Integer value = options.get(key);
        return value == null ? 0 : value;
    }

    /**
     * Merges rather than replaces: keys absent from values keep their current value, and
     * "LogLevel" is read back afterwards so Log.level follows it.
     */
    static synchronized void setOptions(HashMap<String, Integer> values) {
        options.putAll(values);
        Log.level = getOptionValue("LogLevel");
    }

    /**
     * Copies every option into the caller's map, overwriting keys it already holds.
     */
    static synchronized void getOptions(HashMap<String, Integer> values) {
        values.putAll(options);
    }
}
