package jp.co.talvito.callback;

import java.util.HashMap;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface RssiCallback {
    void onCallback(HashMap values, int resultCode, int resultCodeExtended);
}
