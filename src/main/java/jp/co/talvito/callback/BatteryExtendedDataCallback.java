package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface BatteryExtendedDataCallback {
    void onCallback(int level, int voltage, int resultCode, int resultCodeExtended);
}
