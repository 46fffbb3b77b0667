package jp.co.talvito.callback;

import java.util.HashMap;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface ReadBarcodeCallback {
    void onCallback(HashMap<String, String> barcode, int resultCode, int resultCodeExtended);
}
