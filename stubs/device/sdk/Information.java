package device.sdk;

import android.os.Build;
import android.os.RemoteException;

/** Stand-in for the device SDK's device information (device SDK; no registry serves it). */
public class Information {
    public String getModelName() throws RemoteException {
        return Build.MODEL;
    }
}
