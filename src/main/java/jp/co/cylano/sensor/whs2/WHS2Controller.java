/*
 * Keeps one instance. On init it reads sensor_mac from the setAddress preferences, or a default
 * string, and connects through the base class with a response that shows the message it receives.
 * Its GATT callback discovers services once connected, then marks the sensor connected and reports
 * a success message; a disconnect only clears the flag.
 */
package jp.co.cylano.sensor.whs2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.sensor.IResponse;
import jp.co.cylano.sensor.SensorBLEControllerImpl;

/**
 * Stand-in for the WHS-2 sensor driver, which is not in this tree: over the same BLE base as the
 * TDL-110, it connects to the saved sensor_mac and reports the connection; it downloads no data.
 */
public class WHS2Controller extends SensorBLEControllerImpl {

    /**
     * volatile, so the double-checked getInstance never hands a half-built instance to another
     * thread.
     */
    private static volatile WHS2Controller controller;

    private WHS2Controller() {
    }

    public static WHS2Controller getInstance() {
        if (controller == null) {
            synchronized (WHS2Controller.class) {
                if (controller == null) {
                    controller = new WHS2Controller();
                }
            }
        }
        return controller;
    }

    private final BluetoothGattCallback bleCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The connected flag is set only after service discovery succeeds.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The gatt is kept even when discovery fails; only success sets isConnected and
            // reports.
            WHS2Controller.this.gatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isConnected = true;
                connResponse.onResponse(1, globe.getResources().getString(R.string.sensor_connect_success).getBytes());
            }
        }
    };

    @Override
    public void init(GlobeApplication globe) {
        super.init(globe);
        String mac = globe.getSharedPreferences("setAddress", GlobeApplication.MODE_PRIVATE)
                .getString("sensor_mac", globe.getResources().getString(R.string.sensor_bluetooth_default));
        connect(mac, new IResponse<byte[]>() {
            @Override
            public void onResponse(int code, byte[] value) {
                // The bytes are decoded with the platform default charset.
                showMessage(new String(value));
            }
        });
    }

    @Override
    protected BluetoothGattCallback getGattCallback() {
        return bleCallback;
    }
}
