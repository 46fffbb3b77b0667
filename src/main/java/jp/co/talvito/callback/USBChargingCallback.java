package jp.co.talvito.callback;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface USBChargingCallback {
    void onCallback(int charging, int resultCode, int resultCodeExtended);
}
