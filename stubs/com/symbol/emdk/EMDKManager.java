package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.notification.NotificationManager;

/**
 * Stand-in for the Zebra EMDK entry point (device SDK; com.symbol:emdk is not on Maven Central). The manager is opened later on the main
 * thread, as with the real service binding.
 */
public class EMDKManager {
    public enum FEATURE_TYPE { BARCODE, NOTIFICATION }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private final BarcodeManager barcodeManager = new BarcodeManager();
    private final NotificationManager notificationManager = new NotificationManager();

    public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(new EMDKManager());
            }
        });
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE type) {
        return type == FEATURE_TYPE.BARCODE ? barcodeManager : notificationManager;
    }

    public void release() {
    }
}
