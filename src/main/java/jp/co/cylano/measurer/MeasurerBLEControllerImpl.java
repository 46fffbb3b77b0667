/*
 * Connects to a Bluetooth LE device by address through GATT, with subclasses supplying the GATT
 * callback. init must run first: it stores the script controller and application and registers a
 * receiver that calls disconnect when the current GATT device drops its ACL link. connect runs
 * each attempt on a single-thread executor. Results go to the script controller as code 1 for
 * success, 2 for failure or 3 for already connected, but only when a callback function name is
 * set, and a toast is posted through the activity's handler. disconnect clears the flag and closes
 * the GATT.
 */
package jp.co.cylano.measurer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.measurer.JSMeasurerController;

public abstract class MeasurerBLEControllerImpl implements IMeasurerController {
    /**
     * A single thread, so connection attempts run one after another off the caller's thread.
     */
    private ExecutorService connService;
    private GlobeApplication globe;
    private BluetoothAdapter adapter;
    /**
     * Set by ConnectionRunnable and cleared by disconnect; the receiver compares its device
     * address.
     */
    private BluetoothGatt gatt;
    /**
     * connect() reports "already connected" only while it is true.
     */
    public boolean isConnected;
    public JSMeasurerController controller;

    public MeasurerBLEControllerImpl() {
	connService = Executors.newSingleThreadExecutor();
	adapter = BluetoothAdapter.getDefaultAdapter();
    }

    private BroadcastReceiver blueReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    BluetoothDevice device = intent
		    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    // An ACL disconnect broadcast from the device of this link tears it down.
	    if (action != null
		    && action
			    .equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
		    && device != null && gatt != null
		    && device.getAddress().equals(gatt.getDevice().getAddress())) {
		// onReceive runs on the main thread, so the toast is shown directly rather than through
		// showMessage.
		disconnect();
		Toast.makeText(
			globe,
			globe.getResources().getString(
				R.string.disconnect, device.getName()),
			Toast.LENGTH_LONG).show();
	    }
	}
    };

    @Override
    public void init(JSMeasurerController controller, GlobeApplication globe) {
	this.controller = controller;
	this.globe = globe;
	IntentFilter disconnectedFilter = new IntentFilter(
		BluetoothDevice.ACTION_ACL_DISCONNECTED);
	globe.registerReceiver(blueReceiver, disconnectedFilter);
    }

    @Override
    public void connect(String macAddress) {
	if (isConnected) {
	    if (controller != null
		    && !TextUtils.isEmpty(controller.connBackFunction)) {
		controller.connectCallback(3);
	    }
	    showMessage("蓝牙已连接");
	} else {
	    connService.execute(new ConnectionRunnable(macAddress));
	}
    }

    @Override
    public void disconnect() {
	// The null check on gatt lets disconnect run before any connect, or twice, as when the
	// receiver and a caller both call it.
	isConnected = false;
	if (gatt != null) {
	    gatt.disconnect();
	    gatt.close();
	}
	gatt = null;
    }

    /**
     * A fresh callback is requested for each connection attempt; it receives the GATT connection
     * and data events.
     */
    protected abstract BluetoothGattCallback getGattCallback();

    private void showMessage(final String message) {
	// Results arrive on the executor thread, and a Toast needs a looper thread, so showing it is
	// posted to the activity's handler.
	globe.activity.hander.post(new Runnable() {
	    public void run() {
		Toast.makeText(globe, message, Toast.LENGTH_SHORT).show();
	    }
	});
    }

    private class ConnectionRunnable implements Runnable {
	private String macAddress;

	ConnectionRunnable(String macAddress) {
	    this.macAddress = macAddress;
	}

	@Override
	public void run() {
	    BluetoothDevice device = null;
	    // If Bluetooth is off, the user is asked to enable it; NEW_TASK is required because the
	    // application context starts the activity. The attempt continues without waiting.
	    if (adapter != null && !adapter.isEnabled()) {
		Intent enableBtIntent = new Intent(
			BluetoothAdapter.ACTION_REQUEST_ENABLE);
		enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		globe.startActivity(enableBtIntent);
	    }
	    try {
		// With no adapter, run returns without any callback or message.
		if (adapter == null) {
		    return;
		}
		// A malformed address makes getRemoteDevice throw IllegalArgumentException, which the
		// catch below reports as failure.
		device = adapter.getRemoteDevice(macAddress);
		// connectGatt needs API 18. It returns at once, so success is reported before the link is
		// actually up; it returns null when Bluetooth is off, which is reported as a failure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    BluetoothGatt gatt = device.connectGatt(globe, true,
			    getGattCallback());
		    // Stored in the field so the receiver and disconnect can reach this GATT.
		    MeasurerBLEControllerImpl.this.gatt = gatt;
		    isConnected = gatt != null;
		    if (controller != null
			    && !TextUtils.isEmpty(controller.connBackFunction)) {
			controller.connectCallback(isConnected ? 1 : 2);
		    }
		    showMessage(isConnected ? "蓝牙连接成功" : "蓝牙连接失败");
		} else {
		    if (controller != null
			    && !TextUtils.isEmpty(controller.connBackFunction)) {
			controller.connectCallback(2);
		    }
		    showMessage("蓝牙连接失败");
		}
	    } catch (Exception e) {
		if (controller != null
			&& !TextUtils.isEmpty(controller.connBackFunction)) {
		    controller.connectCallback(2);
		}
		showMessage("蓝牙连接失败");
	    }
	    // Discovery is cancelled after every attempt that reaches the remote-device step.
	    adapter.cancelDiscovery();
	}
    }

}
