package jp.co.talvito.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the UF-3000 RFID reader's BLE side (a device, not rebuilt). It offers the GATT
 * service that jp.co.talvito.BLE.FCLBluetoothLE looks for: a server config (version 1.0.4, the
 * phone writes by write request, the reader replies by notification, security level 1), the
 * client config, the indication and notification characteristics with their client
 * configuration descriptors, and the TX characteristic. The bytes the phone writes to TX go to a
 * UFReader, which answers the same frames as on the UF-2200's serial link; its replies go back as
 * 20-byte notifications. Whoever hosts the link (Robolectric's GATT in the tests) offers
 * getServices to the phone and gives attach the phone's gatt and callback.
 */
public class UF3000Reader {
    private static final String BASE = "-b8a4-4078-874c-14efbd4b510a";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET = 20;

    private final UFReader reader;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notification;
    private final BlockingQueue<Integer> fromHost = new LinkedBlockingQueue<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    public UF3000Reader(UFReader reader) {
        this.reader = reader;
        service = new BluetoothGattService(uuid("fc00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic server = new BluetoothGattCharacteristic(uuid("fc10"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        server.setValue(new byte[] {0x01, 0x00, 0x04, 0x01, 0x00, 0x00, 0x01, 0x00});
        service.addCharacteristic(server);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fc11"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notification = subscribable("fc12", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        subscribable("fc13", BluetoothGattCharacteristic.PROPERTY_INDICATE);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fc14"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                for (byte b : value) {
                    fromHost.add(b & 0xFF);
                }
                return super.setValue(value);
            }
        });
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + BASE);
    }

    private BluetoothGattCharacteristic subscribable(String id, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(id), property,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    public List<BluetoothGattService> getServices() {
        return Collections.singletonList(service);
    }

    /** The phone's side of the link; from now on the reader answers what the phone writes. */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
        reader.attach(new InputStream() {
            @Override
            public int read() {
                try {
                    return fromHost.take();
                } catch (InterruptedException e) {
                    return -1;
                }
            }
        }, new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                for (int at = off; at < off + len; at += PACKET) {
                    notifyHost(Arrays.copyOfRange(b, at, Math.min(off + len, at + PACKET)));
                }
            }
        });
    }

    private synchronized void notifyHost(byte[] packet) {
        notification.setValue(packet);
        callback.onCharacteristicChanged(gatt, notification);
    }
}
