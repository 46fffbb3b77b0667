package jp.co.talvito.callback;

import java.util.HashMap;
import jp.co.talvito.model.TagPack;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface ResultTagCallback {
    void onCallback(int resultCode, int resultCodeExtended, HashMap<String, TagPack> tagList);
}
