package jp.co.cylano.scan.bluetooth;

import java.util.ArrayList;

/**
 * A Bluetooth RFID reader (SP1, UF-2200, UF-3000) as the app drives it: chosen by scanner_type,
 * connected with connect(mac), and switched to barcode (setActive) or tag (setReadable) reading on
 * the focused input.
 */
public interface IBluetoothRfidManager {

    /** Receives the battery level (percent). */
    interface IBatteryCallback {
        void onResult(int level);
    }

    void setActive(boolean active) throws Exception;

    void setReadable(boolean readable) throws Exception;

    void searchEPC(String epc) throws Exception;

    void searchMultiEPC(ArrayList<String> epcList) throws Exception;

    void searchPartEPC(ArrayList<String> epcList, int bytes) throws Exception;

    void setChannel(String channel) throws Exception;

    void setConfig(String config) throws Exception;

    void getBattery(IBatteryCallback callback) throws Exception;

    int writeRfid(String currentEpc, String newEpc) throws Exception;

    void connect(String mac) throws Exception;

    void disconnect() throws Exception;

    void onResume() throws Exception;

    void onPause() throws Exception;

    void onRestart() throws Exception;

    void onDestroy() throws Exception;
}
