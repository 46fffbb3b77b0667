/*
 * Keeps one process-wide map from device address to a store entry holding a ScanResult, plus one
 * selected result. All of it is static, so setSelectedDevice and addDevice act on state shared by
 * every instance.
 */
package jp.co.talvito.BLE;

import android.bluetooth.le.ScanResult;
import java.util.HashMap;
import java.util.Map;

/** BLE scan results keyed by device address, and the one chosen for connectGatt. */
public class FCLBluetoothLEScanResultStore {
    private static final Map<String, FCLBluetoothLEScanResultStore> deviceStoreMap = new HashMap<>();
    /**
     * Null until setSelectedDevice is called, and holds whatever result was passed last, null
     * included.
     */
    private static ScanResult selectedDevice;

    public ScanResult thisScanResult;

    public static Map<String, FCLBluetoothLEScanResultStore> getDeviceStoreMap() {
        return deviceStoreMap;
    }

    public static ScanResult getSelectedDevice() {
        return selectedDevice;
    }

    public static void setSelectedDevice(ScanResult result) {
        selectedDevice = result;
    }

    /**
     * Writes to the shared static map whichever store is given, not necessarily this one; a repeat
     * address overwrites the entry it had.
     */
    public void addDevice(String address, FCLBluetoothLEScanResultStore store) {
        deviceStoreMap.put(address, store);
    }
}
