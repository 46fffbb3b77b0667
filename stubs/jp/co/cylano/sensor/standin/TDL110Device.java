package jp.co.cylano.sensor.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a TDL-110 BLE data logger (a device these machines lack). It offers the logger's
 * GATT services; its characteristics answer the frames that TDL110Controller and TDL110Task write:
 * the PIN decides the status read back ("19" right, "16" wrong), the download command sends the
 * stored log as notifications (first packet: 2 bytes, packet total; later ones: packet number),
 * and the delete command empties the log (status "21"). Readings are handed in from outside with
 * addRegularMeasurement. Whoever hosts the link (Robolectric's GATT in the tests) offers
 * getServices to the phone and gives attach the phone's gatt and callback for notifications.
 */
public class TDL110Device {

    private static final String SETTINGS = "5d5b1447-f938-4e72-ba34-624f902fa8";
    private static final String LOG = "f242e492-88b7-462e-8889-e55716a49af";
    private static final int PACKET_DATA = 16;

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final byte[] pin;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGattCharacteristic status;
    private BluetoothGattCharacteristic logData;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    public TDL110Device(byte[] pin) {
        this.pin = pin;
        BluetoothGattService settings = new BluetoothGattService(UUID.fromString(SETTINGS + "4f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[] {"50", "52", "53", "54", "55", "5d", "5e", "5f"}) {
            settings.addCharacteristic(new Characteristic(UUID.fromString(SETTINGS + id)));
        }
        status = new BluetoothGattCharacteristic(UUID.fromString(SETTINGS + "51"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        status.setValue(new byte[] {0x00});
        settings.addCharacteristic(status);
        BluetoothGattService logService = new BluetoothGattService(UUID.fromString(LOG + "b"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        logService.addCharacteristic(new Characteristic(UUID.fromString(LOG + "d")));
        logData = new BluetoothGattCharacteristic(UUID.fromString(LOG + "e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        logService.addCharacteristic(logData);
        services.add(settings);
        services.add(logService);
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    /** The phone's side of the link, to which notifications go. */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
    }

    /**
     * Logs one regular measurement: battery in volts (0 to 3.9), pressure in hPa (10 bits),
     * humidity in % (0 to 127.5) and temperature in degrees (-40 to 87, in 0.125 steps).
     */
    public void addRegularMeasurement(long timeSeconds, float battery, int pressure, float humidity, float temperature) {
        int fraction = Math.round((battery - (int) battery) * 16) & 0xF;
        int humidityHalves = Math.round(humidity * 2) & 0xFF;
        int eighths = Math.round((temperature + 40) * 8);
        int whole = (eighths / 8) & 0x7F;
        int step = eighths % 8;
        byte[] record = {
                (byte) timeSeconds, (byte) (timeSeconds >> 8), (byte) (timeSeconds >> 16), (byte) (timeSeconds >> 24),
                (byte) ((int) battery & 0x3),
                (byte) (fraction << 4 | ((pressure >> 8) & 0x3) << 2 | ((pressure >> 6) & 0x3)),
                (byte) ((pressure & 0x3F) << 2 | humidityHalves >> 6),
                (byte) ((humidityHalves & 0x3F) << 2 | whole >> 5),
                (byte) ((whole & 0x1F) << 3 | step)};
        log.write(record, 0, record.length);
    }

    private void received(UUID uuid, byte[] value) {
        String id = uuid.toString();
        if (id.equals(SETTINGS + "5e")) {
            status.setValue(new byte[] {(byte) (Arrays.equals(pin, value) ? 0x19 : 0x16)});
        } else if (id.equals(SETTINGS + "5f") && value.length == 1 && value[0] == 0x01) {
            log.reset();
            status.setValue(new byte[] {0x21});
        } else if (id.equals(LOG + "d") && value.length == 1 && value[0] == 0x01) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendLog();
                }
            });
        }
    }

    private void sendLog() {
        byte[] data = new byte[4 + log.size()];
        byte[] records = log.toByteArray();
        System.arraycopy(records, 0, data, 4, records.length);
        int total = (data.length - 1) / PACKET_DATA;
        for (int packet = 0; packet <= total; packet++) {
            int start = packet * PACKET_DATA;
            byte[] frame = new byte[(packet == 0 ? 4 : 2) + Math.min(PACKET_DATA, data.length - start)];
            int at = packet == 0 ? 2 : 0;
            int number = packet == 0 ? total : packet;
            frame[at] = (byte) (number >> 8);
            frame[at + 1] = (byte) number;
            System.arraycopy(data, start, frame, at + 2, frame.length - at - 2);
            logData.setValue(frame);
            callback.onCharacteristicChanged(gatt, logData);
        }
    }

    /** A characteristic the phone writes; each write reaches the device. */
    private class Characteristic extends BluetoothGattCharacteristic {
        Characteristic(UUID uuid) {
            super(uuid, PROPERTY_WRITE | PROPERTY_READ, PERMISSION_WRITE | PERMISSION_READ);
        }

        @Override
        public boolean setValue(byte[] value) {
            boolean set = super.setValue(value);
            received(getUuid(), value);
            return set;
        }
    }
}
