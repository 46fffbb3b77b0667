package com.mellerix.barcodemanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the AIDL listener of scanner status changes (part of the BHT barcode manager service, a device service; no registry serves it). */
public interface IScannerStatusListener extends IInterface {
    void onStatusChanged(int statusCode, long timestamp, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IScannerStatusListener {
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IScannerStatusListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScannerStatusListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScannerStatusListener ? (IScannerStatusListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
