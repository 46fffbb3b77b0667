package jp.co.talvito.callback;

import android.bluetooth.BluetoothDevice;

/** Answer of the reader library to the caller (written from its callers in jp.co.talvito). */
public interface BluetoothDiscoveryEvent {
    void onFindDevice(BluetoothDevice device);

    void onDiscoveryFinished();
}
