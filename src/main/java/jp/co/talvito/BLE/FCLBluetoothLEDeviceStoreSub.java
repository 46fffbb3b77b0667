package jp.co.talvito.BLE;

import android.bluetooth.BluetoothDevice;
import java.util.HashMap;
import java.util.Map;

/** Devices found by the legacy BLE scan while FCLBluetoothLEDeviceStore was locked. */
public class FCLBluetoothLEDeviceStoreSub {
    private static final Map<String, FCLBluetoothLEDeviceStoreSub> deviceStoreMap = new HashMap<>();

    public BluetoothDevice thisDevice;

    public static Map<String, FCLBluetoothLEDeviceStoreSub> getDeviceStoreMap() {
        return deviceStoreMap;
    }

    public void addDevice(String address) {
        deviceStoreMap.put(address, this);
    }
}
