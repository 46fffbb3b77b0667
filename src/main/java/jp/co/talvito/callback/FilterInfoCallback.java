package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface FilterInfoCallback {
    void onCallback(String filter, int memory, int ptr, int length, int resultCode, int resultCodeExtended);
}
