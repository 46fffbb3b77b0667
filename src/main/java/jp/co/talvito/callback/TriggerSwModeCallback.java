package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface TriggerSwModeCallback {
    void onCallback(int mode, int resultCode, int resultCodeExtended);
}
