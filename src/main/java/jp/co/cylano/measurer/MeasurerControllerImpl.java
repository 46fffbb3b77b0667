/*
 * Connects to a classic Bluetooth device by address over an RFCOMM socket and feeds the socket's
 * streams to a subclass's receiveData in a loop. connect queues a ConnectionRunnable on one
 * single-thread executor. On success it stores the socket, sets isConnected, reports code 1 and
 * starts a ReceiverRunnable on a second executor. That runnable calls receiveData while the flag
 * is set and the stored socket is still its own, then closes the streams and the socket.
 * disconnect only clears the flag, so the loop ends after its current receiveData call returns.
 * init must run before connect.
 */
package jp.co.cylano.measurer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.measurer.JSMeasurerController;

public abstract class MeasurerControllerImpl implements IMeasurerController {
    /**
     * Written by the connection thread and read by the receive thread and the broadcast receiver.
     */
    private volatile BluetoothSocket socket;
    private ExecutorService connService;
    /**
     * A single thread, so at most one receive loop runs at a time; a new link's loop waits until
     * the previous loop ends.
     */
    private ExecutorService recService;
    private GlobeApplication globe;
    private BluetoothAdapter adapter;
    /**
     * Volatile so the receive loop sees a disconnect made from another thread.
     */
    private volatile boolean isConnected;
    public JSMeasurerController controller;
    /**
     * Returned by getUuid, which subclasses can override to open a different service record.
     */
    protected static final UUID MY_UUID = UUID
	    .fromString("00001101-0000-1000-8000-00805F9B34FB");

    public MeasurerControllerImpl() {
	connService = Executors.newSingleThreadExecutor();
	recService = Executors.newSingleThreadExecutor();
	adapter = BluetoothAdapter.getDefaultAdapter();
    }

    private BroadcastReceiver blueReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    BluetoothDevice device = intent
		    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    // The volatile field is read once so the null check and the comparison use the same
	    // socket.
	    BluetoothSocket current = socket;
	    if (action != null
		    && action
			    .equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
		    && current != null && device != null
		    && device.equals(current.getRemoteDevice())) {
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
	// Socket closing is left to the receive loop, which stops once it sees the cleared flag.
	isConnected = false;
    }

    public UUID getUuid() {
	return MY_UUID;
    }

    private void showMessage(final String message) {
	globe.activity.hander.post(new Runnable() {
	    public void run() {
		Toast.makeText(globe, message, Toast.LENGTH_SHORT).show();
	    }
	});
    }

    /**
     * Called repeatedly with the same streams. The loop rechecks the flag only between calls, so a
     * call that blocks delays shutdown.
     */
    public abstract void receiveData(DataInputStream inputStream,
	    OutputStream outputStream);

    private class ReceiverRunnable implements Runnable {
	/**
	 * Captured when the runnable is built, right after ConnectionRunnable stores the new socket,
	 * so it is the link just opened.
	 */
	private final BluetoothSocket linkSocket = socket;

	@Override
	public void run() {
	    DataInputStream inputStream;
	    OutputStream outputStream;
	    try {
		inputStream = new DataInputStream(linkSocket.getInputStream());
		outputStream = linkSocket.getOutputStream();
	    } catch (IOException e1) {
		e1.printStackTrace();
		return;
	    }
	    // The socket comparison ends this loop once a newer connection has replaced the field.
	    while (isConnected && socket == linkSocket) {
		receiveData(inputStream, outputStream);
	    }
	    try {
		inputStream.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    if (outputStream != null) {
		try {
		    outputStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (linkSocket != null) {
		try {
		    linkSocket.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    private class ConnectionRunnable implements Runnable {
	private String macAddress;

	ConnectionRunnable(String macAddress) {
	    this.macAddress = macAddress;
	}

	/**
	 * Reports code 2 to the script controller, if a callback name is set, and shows the failure
	 * toast.
	 */
	private void connectFailed() {
	    if (controller != null
		    && !TextUtils.isEmpty(controller.connBackFunction)) {
		controller.connectCallback(2);
	    }
	    showMessage("蓝牙连接失败");
	}

	@Override
	public void run() {
	    if (adapter == null) {
		connectFailed();
		return;
	    }
	    if (!adapter.isEnabled()) {
		Intent enableBtIntent = new Intent(
			BluetoothAdapter.ACTION_REQUEST_ENABLE);
		enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		globe.startActivity(enableBtIntent);
	    }
	    BluetoothDevice bd;
	    try {
		// Upper-cased because getRemoteDevice accepts only upper-case hex addresses; a malformed
		// address throws and is reported as failure.
		bd = adapter.getRemoteDevice(macAddress.toUpperCase());
	    } catch (IllegalArgumentException e) {
		connectFailed();
		return;
	    }
	    BluetoothSocket s = null;
	    try {
		// From API 10 an unauthenticated RFCOMM socket is used; older versions use the
		// authenticated one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
		    // 创建一个Socket连接：只需要服务器在注册时的UUID号
		    s = bd
			    .createInsecureRfcommSocketToServiceRecord(getUuid());
		} else {
		    s = bd.createRfcommSocketToServiceRecord(getUuid());
		}
		// 连接
		s.connect();
		// The socket is stored before isConnected is set and before the ReceiverRunnable is built,
		// since that runnable captures the field at construction.
		socket = s;
		isConnected = true;
		if (controller != null
			&& !TextUtils.isEmpty(controller.connBackFunction)) {
		    controller.connectCallback(1);
		}
		showMessage("蓝牙连接成功");
		recService.execute(new ReceiverRunnable());
	    } catch (IOException e) {
		e.printStackTrace();
		// On failure the half-open socket is closed; the socket field and the flag keep their
		// previous values.
		if (s != null) {
		    try {
			s.close();
		    } catch (IOException e2) {
			e2.printStackTrace();
		    }
		}
		if (controller != null
			&& !TextUtils.isEmpty(controller.connBackFunction)) {
		    controller.connectCallback(2);
		}
		showMessage("蓝牙连接失败");
	    }
	    // Discovery is cancelled after each attempt that got past address parsing.
	    adapter.cancelDiscovery();
	}
    }

}
