package jp.co.talvito.BLE;

import java.util.HashMap;
import java.util.Map;

/** Addresses seen by the BLE scan while FCLBluetoothLEScanResultStore was locked. */
public class FCLBluetoothLEScanResultStoreSub {
    private static final Map<String, FCLBluetoothLEScanResultStoreSub> deviceStoreMap = new HashMap<>();

    public static Map<String, FCLBluetoothLEScanResultStoreSub> getDeviceStoreMap() {
        return deviceStoreMap;
    }

    public void addDevice(String address) {
        deviceStoreMap.put(address, this);
    }
}
