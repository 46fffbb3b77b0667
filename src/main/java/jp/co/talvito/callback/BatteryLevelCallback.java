package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface BatteryLevelCallback {
    void onCallback(int level, int resultCode, int resultCodeExtended);
}
