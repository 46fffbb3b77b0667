package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface ResultCallback {
    void onCallback(int resultCode, int resultCodeExtended);
}
