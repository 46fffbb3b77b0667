package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface FWUpdateResultCallbackHandler {
    void onCallback(String version, int resultCode, int resultCodeExtended);
}
