package com.mellerix.barcodemanagerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SharedMemory;

/** Stand-in for the AIDL listener of scanner images (part of the BHT barcode manager service, a device service; no registry serves it). */
public interface IImageReceivedListener extends IInterface {
    void onImageReceived(SharedMemory share) throws RemoteException;

    void onOcrImageReceived(Bitmap bitmap) throws RemoteException;

    void onBitmapReceived(Bitmap bitmap) throws RemoteException;

    boolean needFinder() throws RemoteException;

    boolean needDecoded() throws RemoteException;

    boolean needOcr() throws RemoteException;

    abstract class Stub extends Binder implements IImageReceivedListener {
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IImageReceivedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only an in-process binder yields a listener here; AIDL-generated code wraps a remote
         * binder in a Proxy instead of returning null.
         */
        public static IImageReceivedListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IImageReceivedListener ? (IImageReceivedListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
