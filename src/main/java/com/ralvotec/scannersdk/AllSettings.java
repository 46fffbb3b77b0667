package com.ralvotec.scannersdk;

import android.os.RemoteException;

import com.ralvotec.scannerserver.IAIDLService;

/** Sets any scanner server property by its id, as Symbology does for one symbology's properties. */
public class AllSettings {

    /** Returns 0 once the value is sent, and -1 without a server connection or on a failed call. */
    public int setValue(int PropertyID, int value) {
        IAIDLService service = BarcodeManager.getIAIDLService();
        if (service == null) {
            return -1;
        }
        try {
            service.setproperty(PropertyID, value);
            BarcodeManager.updateMap();
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
