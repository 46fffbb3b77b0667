package com.mellerix.barcodemanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** Stand-in for the AIDL listener of decoded barcodes (part of the BHT barcode manager service, a device service; no registry serves it). */
public interface IBarcodeDataListener extends IInterface {
    void onDataReceived(List rawDataList, List<String> symbologyDensoList, List<String> symbologyAimList,
                        int[] privateDataLengths) throws RemoteException;

    abstract class Stub extends Binder implements IBarcodeDataListener {
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IBarcodeDataListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, whereas AIDL-generated code wraps it in a
         * Proxy.
         */
        public static IBarcodeDataListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBarcodeDataListener ? (IBarcodeDataListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
