package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface TagReadModeCallback {
    void onCallback(int tagSpeed, int millerSubCarrier, int resultCode, int resultCodeExtended);
}
