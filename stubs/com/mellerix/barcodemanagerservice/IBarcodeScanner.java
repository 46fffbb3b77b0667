package com.mellerix.barcodemanagerservice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AIDL interface of one barcode scanner (part of the BHT barcode manager service, a device service; no registry serves it). Each call returns -1 on success or a
 * service error code.
 */
public interface IBarcodeScanner extends IInterface {
    int getScannerType() throws RemoteException;

    int claim(long id, Map settings) throws RemoteException;

    int close(long id) throws RemoteException;

    int pressSoftwareTrigger(long id, boolean trigger) throws RemoteException;

    int setOcrSdkVersion(long id, int version) throws RemoteException;

    String getSupportedStartupSettingsVersion() throws RemoteException;

    int getCharset(String[] charset) throws RemoteException;

    int addDataListener(long id, IBarcodeDataListener listener) throws RemoteException;

    int removeDataListener(long id, IBarcodeDataListener listener) throws RemoteException;

    int addStatusListener(long id, IScannerStatusListener listener) throws RemoteException;

    int removeStatusListener(long id, IScannerStatusListener listener) throws RemoteException;

    int addOCRDataListener(long id, IOCRDataListener listener) throws RemoteException;

    int removeOCRDataListener(long id, IOCRDataListener listener) throws RemoteException;

    int addImageListener(long id, IImageReceivedListener listener) throws RemoteException;

    int removeImageListener(long id, IImageReceivedListener listener) throws RemoteException;

    int setGlobalSettings(Map settings) throws RemoteException;

    int getGlobalSettings(List settings) throws RemoteException;

    int deleteSQRCEncryptKeys(long id) throws RemoteException;

    int setOcrSettings(long id, Map settings) throws RemoteException;

    int selectOCRProfile(long id, String profilePath) throws RemoteException;

    int exportOCRProfile(long id, String filePath) throws RemoteException;

    int exportOCRDictionary(String filePath) throws RemoteException;

    int createOCRDictionary(String type, Bitmap baseBitmap, Rect rect, String word, String filePath)
            throws RemoteException;

    int allClearOCRDictionary(String type) throws RemoteException;

    int disableScan(boolean disable) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one overrides no onTransact, so calls arriving from
     * another process reach none of these methods.
     */
    abstract class Stub extends Binder implements IBarcodeScanner {
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IBarcodeScanner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where generated AIDL code returns a Proxy
         * forwarding each call.
         */
        public static IBarcodeScanner asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBarcodeScanner ? (IBarcodeScanner) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
