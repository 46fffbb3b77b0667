package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface AntennaDuplicateCheckCallback {
    void onCallback(int number, int resultCode, int resultCodeExtended);
}
