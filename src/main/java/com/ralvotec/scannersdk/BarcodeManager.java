/*
 * Binds the scanner server through its AIDL interface and forwards broadcast barcode reads to a
 * single EventListener. init starts and binds the service; onServiceConnected then calls Init,
 * refreshes the property map, registers the read receiver once and calls onConnect. deinit
 * unregisters, unbinds and clears the service proxy and the map. The proxy, context and map are
 * static and exposed through static getters, so every instance and class reading them shares one
 * copy, and the most recent assignment wins.
 */
package com.ralvotec.scannersdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralvotec.scannerserver.IAIDLService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Connects to the scanner server, as KeyManager and LedManager do, and hands its reads to one
 * EventListener. The server's property map is shared with Symbology through the static getters.
 */
public class BarcodeManager {
    private static final String TAG = "BarcodeManager";
    private static final String ACTION_BARCODE = "com.ralvotec.scannerserver.BARCODE";
    private static Context sContext;
    private static IAIDLService sAIDLService;
    /**
     * Snapshot of the server's property map, replaced by updateMap; it is null before connection,
     * after deinit, or when the last getMap call failed.
     */
    private static Map sMap;

    private final Context mContext;
    private EventListener mListener;
    /**
     * These flags let deinit undo only what init and onServiceConnected actually did, since
     * unregistering a receiver that is not registered throws.
     */
    private boolean isBound;
    private boolean isReceiverRegistered;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sAIDLService = IAIDLService.Stub.asInterface(service);
            // asInterface gives null for a null binder; nothing else then happens and onConnect is
            // not called.
            if (sAIDLService == null) {
                return;
            }
            try {
                // A failed Init is only logged; the map refresh and onConnect still follow.
                sAIDLService.Init();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            updateMap();
            // A reconnect runs this callback again, and the flag keeps the receiver from being
            // registered twice.
            if (!isReceiverRegistered) {
                mContext.registerReceiver(mReadReceiver, new IntentFilter(ACTION_BARCODE));
                isReceiverRegistered = true;
            }
            if (mListener != null) {
                mListener.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is cleared here; the receiver, the binding and sMap stay in place
            // until deinit.
            sAIDLService = null;
            if (mListener != null) {
                mListener.onDisconnect();
            }
        }
    };

    private final BroadcastReceiver mReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                // A missing CodeID extra becomes 0, and a missing Text extra becomes null.
                mListener.onReadData(new BarcodeData(intent.getIntExtra("CodeID", 0), intent.getStringExtra("Text")));
            }
        }
    };

    public BarcodeManager(Context context) {
        mContext = context;
        sContext = context;
    }

    public void addListener(EventListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    /** Starts and binds the scanner server; onConnect follows once it is connected. */
    public void init() {
        Intent it = new Intent();
        it.setAction("com.remote.service.ADDITION");
        it.setPackage("com.ralvotec.scannerserver");
        // Starting the service before binding keeps it running after unbindService, and deinit
        // does not stop it.
        mContext.startService(it);
        try {
            // Any exception from bindService is logged and leaves isBound false, so deinit will
            // not try to unbind.
            isBound = mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deinit() {
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(mReadReceiver);
            isReceiverRegistered = false;
        }
        if (isBound) {
            mContext.unbindService(mServiceConnection);
            isBound = false;
        }
        sAIDLService = null;
        sMap = null;
    }

    /** Sends every "property id = value" line of the settings file to the server. */
    public void restoreCurrentAllSettings(String path) {
        if (sAIDLService == null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
            // Keys and values are trimmed and parsed as decimal ints, so a line "12 = 3" sends
            // setproperty(12, 3). The first malformed entry, I/O error or remote failure ends the
            // loop and skips updateMap, while the entries already sent stay applied.
            for (String id : settings.stringPropertyNames()) {
                sAIDLService.setproperty(Integer.parseInt(id.trim()), Integer.parseInt(settings.getProperty(id).trim()));
            }
            updateMap();
        } catch (IOException | RemoteException | NumberFormatException e) {
            Log.w(TAG, "restoreCurrentAllSettings: " + e);
        }
    }

    /** No property table is shared; Symbology then asks the server's provider. */
    public static Cursor getCursor() {
        return null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static IAIDLService getIAIDLService() {
        return sAIDLService;
    }

    public static Map getMap() {
        return sMap;
    }

    public static void updateMap() {
        if (sAIDLService != null) {
            try {
                // Nulling sMap first means a failed getMap leaves it null rather than holding the
                // old map.
                sMap = null;
                sMap = sAIDLService.getMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
