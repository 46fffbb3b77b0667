package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface QValueCallback {
    void onCallback(int qValue, int resultCode, int resultCodeExtended);
}
