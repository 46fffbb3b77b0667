package com.mellerix.barcodemanagerservice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** Stand-in for the AIDL listener of OCR results (part of the BHT barcode manager service, a device service; no registry serves it). */
public interface IOCRDataListener extends IInterface {
    void onOCRDataReceived(Rect rect, List _rect, List str, List type, List conf, Bitmap ocrBitmap)
            throws RemoteException;

    abstract class Stub extends Binder implements IOCRDataListener {
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IOCRDataListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOCRDataListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOCRDataListener ? (IOCRDataListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
