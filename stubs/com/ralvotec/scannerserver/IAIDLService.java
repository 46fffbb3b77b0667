package com.ralvotec.scannerserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Stand-in for the h33 scanner server's AIDL interface (a device service; no registry serves it).
 * The local Stub is the whole service: callers in this process get it back from asInterface.
 */
public interface IAIDLService extends IInterface {
    void Init() throws RemoteException;

    void setproperty(int property, int value) throws RemoteException;

    void setpropertyStr(int property, String value) throws RemoteException;

    Map getMap() throws RemoteException;

    abstract class Stub extends Binder implements IAIDLService {
        private static final String DESCRIPTOR = "com.ralvotec.scannerserver.IAIDLService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAIDLService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAIDLService ? (IAIDLService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
