package jp.co.talvito.callback;

import java.util.ArrayList;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface FrequencyCallback {
    void onCallback(int mode, ArrayList<Integer> channels, int resultCode, int resultCodeExtended);
}
