/*
 * Keeps one process-wide map from device address to a store entry wrapping a BluetoothDevice; the
 * map and the selected device are static, so every instance reads and writes the same state.
 */
package jp.co.talvito.BLE;

import android.bluetooth.BluetoothDevice;
import java.util.HashMap;
import java.util.Map;

/** Devices found by the legacy (pre-API-21) BLE scan, keyed by address. */
public class FCLBluetoothLEDeviceStore {
    private static final Map<String, FCLBluetoothLEDeviceStore> deviceStoreMap = new HashMap<>();
    private static BluetoothDevice selectedDevice;

    public BluetoothDevice thisDevice;

    public static Map<String, FCLBluetoothLEDeviceStore> getDeviceStoreMap() {
        return deviceStoreMap;
    }

    public static BluetoothDevice getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Puts the given store, which need not be this instance, into the shared static map; a second
     * add under the same address replaces the earlier entry.
     */
    public void addDevice(String address, FCLBluetoothLEDeviceStore store) {
        deviceStoreMap.put(address, store);
    }
}
