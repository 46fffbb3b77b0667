/*
 * Base for BLE sensor controllers: init() stores the application and registers a receiver for
 * ACL-disconnect, bond-state and pairing broadcasts, and connect() hands the MAC address to a
 * single-thread executor that opens a GATT link with the subclass's getGattCallback(). The public
 * write, read and notify methods only store the response callback, which is protected so
 * subclasses can answer it; the protected UUID overloads look up the service and characteristic on
 * the current gatt and issue the request, returning quietly when either is absent. Results of
 * those requests arrive through the subclass callback. disconnect() and the broadcast receiver
 * share the gatt field and clear it when the link drops.
 */
package jp.co.cylano.sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

/***
 * 蓝牙 传感器 实现类
 *
 */
public abstract class SensorBLEControllerImpl implements ISensorBLEController {

    protected GlobeApplication globe;

    // 蓝牙 gatt
    protected BluetoothGatt gatt;

    /**
     * Read here only by connect(), which then answers at once instead of reconnecting;
     * disconnect() sets it back to false.
     */
    public boolean isConnected;


    // 代码执行 异步返回结果
    protected IResponse<byte[]> connResponse;
    /**
     * Each of these fields holds only the latest callback, so a second call before the first
     * answer replaces it.
     */
    protected IResponse<byte[]> writeResponse;
    protected IResponse<byte[]> readResponse;
    protected IResponse<byte[]> notifyResponse;

    // 蓝牙回调的抽象方法
    abstract protected BluetoothGattCallback getGattCallback();

    @Override
    public void init(GlobeApplication context) {

        globe = context;
        //注册蓝牙广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        globe.registerReceiver(blueReceiver, filter);
    }

    /***
     * 写数据 操作
     */
    public void write(int type, byte[] value, IResponse<byte[]> response) {
        writeResponse = response;
    }

    /***
     * 读数据操作
     */
    public void read(int type, IResponse<byte[]> response) {
        readResponse = response;
    }

    /***
     * 传感器发送数据通知操作
     */
    public void notify(int type, boolean enable, IResponse<byte[]> response) {
        notifyResponse = response;
    }

    /***
     * 异步连接
     */
    public void connect(String macAddress, IResponse<byte[]> response) {
        this.connResponse = response;
        // When already connected, the caller gets status 1 with the sensor_connected string as
        // bytes in the platform default charset, and no new GATT link is made.
        if (isConnected) {
            connResponse.onResponse(1, globe.getResources().getString(R.string.sensor_connected).getBytes());
        } else {
            // The single-thread executor runs one connection attempt at a time in submission
            // order, so repeated connect calls queue up instead of racing on gatt.
            connService.execute(new ConnectionRunnable(macAddress));
        }
    }

    /***
     * 断开连接
     */
    public void disconnect() {

        isConnected = false;
        // close() after disconnect() releases the GATT client; setting gatt to null makes the UUID
        // helpers and getMacAddress treat the sensor as gone.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
    }

    /***
     * 异步连接
     */
    private class ConnectionRunnable implements Runnable {

        private String macAddress;

        ConnectionRunnable(String mac) {
            macAddress = mac;
        }

        @Override
        public void run() {
            // Only asks the user to turn Bluetooth on. The new-task flag is needed because the
            // activity is started from the application context. Nothing waits for the answer, so
            // the connect below can run while the adapter is still off.
            if (adapter != null && !adapter.isEnabled()) {
                Intent enablebtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enablebtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                globe.startActivity(enablebtIntent);
            }
            try {
                BluetoothAdapter adapter = SensorBLEControllerImpl.this.adapter;
                if (adapter == null) {
                    // With no adapter, the method returns without calling connResponse.
                    return;
                }

                BluetoothDevice device = adapter.getRemoteDevice(macAddress);

                //版本小于4.3 不支持蓝牙
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // An earlier client is closed before the field is replaced, so its connection
                    // is not left open.
                    if (gatt != null) {
                        gatt.close();
                    }
                    // autoConnect false asks for a direct connection; whether it succeeds is
                    // reported only to the subclass callback, not to connResponse here.
                    gatt = device.connectGatt(globe, false, getGattCallback());
                } else {
                    connResponse.onResponse(0, globe.getResources().getString(R.string.sensor_connect_sdk_low).getBytes());
                }
            } catch (Exception ex) {
                // Any exception, such as getRemoteDevice rejecting a malformed MAC, becomes status
                // 0 with the sensor_connect_error string.
                connResponse.onResponse(0, globe.getResources().getString(R.string.sensor_connect_error).getBytes());
            }
            // Runs after both the success path and the error path, because a running discovery
            // scan slows a connection.
            adapter.cancelDiscovery();//停止搜索蓝牙
        }
    }

    /***
     * 向传感器 写数据
     */
    protected void write(UUID serviceUuid, UUID characterUuid, byte[] values) {
        //判断蓝牙时候连接
        if (gatt == null) {
            return;
        }
        //获取服务id
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        //获取到具体的服务，写入数据
        BluetoothGattCharacteristic character = service.getCharacteristic(characterUuid);
        if (character == null) {
            return;
        }
        //写入数据
        character.setValue(values);
        // The write is queued asynchronously, and its outcome comes back through the gatt
        // callback.
        gatt.writeCharacteristic(character);
    }

    /***
     * 读操作
     */
    protected void read(UUID serviceUuid, UUID characterUuid) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic character = service.getCharacteristic(characterUuid);
        if (character == null) {
            return;
        }
        // The value comes back through onCharacteristicRead of the subclass callback.
        gatt.readCharacteristic(character);
    }

    /**
     * 通知操作
     */
    protected void notify(UUID serviceUuid, UUID characterUuid) {
        // Switches notification on only on the local side; the device sends notifications once its
        // configuration descriptor is written, as the overload below does.
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic character = service.getCharacteristic(characterUuid);
        if (character == null) {
            return;
        }
        gatt.setCharacteristicNotification(character, true);
    }

    // descriptor通知  设置characteristics的机能
    protected void notify(UUID serviceUuid, UUID characterUuid, UUID descriptorUuid, boolean value) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic character = service.getCharacteristic(characterUuid);
        if (character == null) {
            return;
        }
        // The local switch is set first, then the descriptor write tells the device; if the
        // descriptor is missing, only the local flag changes.
        gatt.setCharacteristicNotification(character, value);

        BluetoothGattDescriptor descriptor = character.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            return;
        }

        // The descriptor is written with ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE to match value.
        descriptor.setValue(value ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Read once when the object is built; it is null on hardware without Bluetooth, which makes
     * ConnectionRunnable return early.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ExecutorService connService = Executors.newSingleThreadExecutor();

    /***
     * toast
     */
    public void showMessage(final String value) {
        // Posts to the UI thread because GATT callbacks and the connection executor run off it;
        // globe.activity must be set before this is called.
        globe.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(globe, value, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * Activity 通ui
     */
    public void runOnUiThread(Runnable run) {
        globe.activity.runOnUiThread(run);
    }

    /***
     * 获取mac 地址
     */
    public String getMacAddress() {
        // SensorManager compares this with the saved MAC to decide whether to drop the current
        // link.
        return gatt != null ? gatt.getDevice().getAddress() : null;
    }

    private BroadcastReceiver blueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // 断开时释放连接，配对完成后发现服务
            if (action != null && action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Comparing addresses keeps a disconnect of some other device from tearing down
                // this link.
                if (gatt != null && gatt.getDevice().getAddress().equals(device.getAddress())) {
                    disconnect();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Service discovery starts once bonding completes, and its results go to
                // onServicesDiscovered of the subclass callback.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (gatt != null) {
                        gatt.discoverServices();
                    }
                }
            }
        }
    };
}
