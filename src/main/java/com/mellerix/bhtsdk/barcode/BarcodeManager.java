/*
 * Binds to a service package and, once Android reports the connection, wraps the binder in one
 * BarcodeScanner and calls the listener. The scanner list stays empty until that callback arrives,
 * and it is cleared when the service disconnects or when destroy runs. A static application
 * context lets getServiceVersionCode ask the package manager for the installed version without a
 * manager instance.
 */
package com.mellerix.bhtsdk.barcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the barcode manager service and hands its scanner to the listener once bound.
 */
public class BarcodeManager {
    private static final String TAG = "BarcodeManager";
    private static final String SERVICE_PACKAGE = "com.mellerix.barcodemanagerservice";
    /**
     * Set by the most recent create and kept after destroy; it is null before any create.
     */
    private static Context sContext;

    public interface BarcodeManagerListener {
        void onBarcodeManagerCreated(BarcodeManager barcodeManager);
    }

    private final Context mContext;
    private final List<BarcodeScanner> mScanners = new ArrayList<>();
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder returns without calling the listener.
            if (service == null) {
                return;
            }
            try {
                // A scanner that fails to build is logged and skipped, yet the listener is still
                // called, so it may find an empty list.
                mScanners.add(new BarcodeScanner(service, 1));
            } catch (BarcodeException e) {
                Log.w(TAG, "scanner: " + e);
            }
            mListener.onBarcodeManagerCreated(BarcodeManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The scanners are dropped without calling their destroy, and mBound is left as it
            // was.
            mScanners.clear();
        }
    };
    private final BarcodeManagerListener mListener;

    private BarcodeManager(Context context, BarcodeManagerListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Binds the service; the listener gets the manager once it is connected. */
    public static BarcodeManager create(Context context, BarcodeManagerListener listener) throws BarcodeException {
        sContext = context.getApplicationContext();
        BarcodeManager manager = new BarcodeManager(context, listener);
        // The action is the package name followed by ".BIND", and setPackage limits the intent to
        // that one package.
        Intent intent = new Intent(SERVICE_PACKAGE + ".BIND").setPackage(SERVICE_PACKAGE);
        try {
            // A false return and a SecurityException both become SERVICE_NOT_INSTALLED.
            manager.mBound = context.bindService(intent, manager.mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED);
        }
        if (!manager.mBound) {
            throw new BarcodeException(BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED);
        }
        return manager;
    }

    public List<BarcodeScanner> getBarcodeScanners() {
        return mScanners;
    }

    /**
     * The first scanner whose destroy throws stops the loop, and its exception reaches the caller.
     * Even so, the finally block clears the list and unbinds, and mBound keeps a second call from
     * unbinding twice.
     */
    public void destroy() throws BarcodeException {
        try {
            for (BarcodeScanner scanner : mScanners) {
                scanner.destroy();
            }
        } finally {
            mScanners.clear();
            if (mBound) {
                mContext.unbindService(mConnection);
                mBound = false;
            }
        }
    }

    /** The installed service's version code, or -1 when it is not installed. */
    public static long getServiceVersionCode() {
        // Returns -1 before any create, because there is no context to ask yet.
        if (sContext == null) {
            return -1;
        }
        try {
            // getLongVersionCode exists only from Android API level 28 on.
            return sContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
