package com.ralvotec.scannerserver;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the h33 scanner server (a device service; no registry serves it). It keeps the
 * properties set through the AIDL interface; property 0 is the scan trigger. The scan engine is
 * absent: a read is handed in with {@link #handIn(Context, int, String)} (by a test or the start)
 * and, while the trigger is on, goes out as the server's barcode broadcast.
 */
public class ScannerServer extends IAIDLService.Stub {
    /** The server's read broadcast, with the code id and text extras. */
    public static final String ACTION_BARCODE = "com.ralvotec.scannerserver.BARCODE";
    private static final Map<Integer, Object> properties = new HashMap<>();

    public static void handIn(Context context, int codeId, String text) {
        if (!Integer.valueOf(1).equals(properties.get(0))) return;
        Intent intent = new Intent(ACTION_BARCODE);
        intent.putExtra("CodeID", codeId);
        intent.putExtra("Text", text);
        context.sendBroadcast(intent);
    }

    @Override
    public void Init() {
        properties.put(0, 1);
    }

    @Override
    public void setproperty(int property, int value) {
        properties.put(property, value);
    }

    @Override
    public void setpropertyStr(int property, String value) {
        properties.put(property, value);
    }

    @Override
    public Map getMap() {
        return new HashMap<>(properties);
    }
}
