/*
 * Connects to a Bluetooth serial scanner at a MAC address on a background thread and hands the
 * socket to a BluetoothReceiver. The receiver reads data on its own thread, started by
 * resetReceiveThread. getInstance keeps one shared instance, so the globe and address from the
 * first call stay in effect. run() enables the adapter if needed, opens an RFCOMM socket to the
 * serial port profile UUID, and reports success or failure with a toast.
 */
package jp.co.cylano.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * 蓝牙扫描枪启动类
 * 
 * */
public class StartBluetoothScan implements Runnable {
	public Handler handler = new Handler(Looper.getMainLooper());
	public GlobeApplication globe;
	private static StartBluetoothScan bluetooth;
	public static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID RX_SERVICE_UUID = UUID
			.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID
			.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID
			.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public BluetoothAdapter adapter;
	public BluetoothDevice scannerDevice;
	public BluetoothSocket scannerSocket;
	public Thread rece_bt_data;

	public BluetoothReceiver receiver;
	public String remoteMac;

	private StartBluetoothScan(GlobeApplication globe, String address) {
		this.globe = globe;
		this.remoteMac = address;
		receiver = new BluetoothReceiver(globe);
	}

	/**
	 * Not synchronized; on later calls the arguments are ignored and the first instance is
	 * returned.
	 */
	public static StartBluetoothScan getInstance(GlobeApplication globe,
			String address) {
		if (bluetooth == null) {
			bluetooth = new StartBluetoothScan(globe, address);

		}
		return bluetooth;
	}

	@Override
	public void run() {
		// Gives this worker thread a Looper so the direct Toast in the already-connected branch
		// can be created; Looper.prepare throws if the thread already has one.
		Looper.prepare();
		try {
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				return;
			}
			if (adapter != null) {
				if (!adapter.isEnabled()) {
					adapter.enable();
					// enable() only starts switching Bluetooth on; the connect waits up to 10 s
					// for it to be on.
					for (int i = 0; i < 100 && !adapter.isEnabled(); i++) {
						Thread.sleep(100);
					}
				}
			}
			scannerDevice = adapter.getRemoteDevice(remoteMac);
			// A new socket is opened only when there is none or it has no remote device; otherwise
			// the method just reports success.
			if (scannerSocket == null
					|| scannerSocket.getRemoteDevice() == null) {
				
				// API level 10 and above use an insecure (unauthenticated) RFCOMM socket; older
				// levels use the authenticated call.
				if (SocketClient.getInstall().getSDK_VERSION() >= 10) {
					scannerSocket = scannerDevice
							.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				} else {
					scannerSocket = scannerDevice
							.createRfcommSocketToServiceRecord(MY_UUID);
				}
				// Discovery is cancelled before connecting, because an ongoing discovery slows the
				// connection.
				adapter.cancelDiscovery();
				try {
					scannerSocket.connect();
				} catch (IOException e) {
					try {
						scannerSocket.close();
					} catch (IOException ignored) {
					}
					scannerSocket = null;
					throw e;
				}
				receiver.updateSocket(scannerSocket);
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								globe,
								globe.getResources().getString(
										R.string.scanner_connect_suc,
										remoteMac), Toast.LENGTH_LONG).show();

					}
				});
			} else {
				// 已经连接时直接提示
				Toast.makeText(
						globe,
						globe.getResources().getString(
								R.string.scanner_connect_suc,
								remoteMac), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							globe,
							globe.getResources().getString(
									R.string.scanner_connect_error, remoteMac),
							Toast.LENGTH_LONG).show();

				}
			});
			e.printStackTrace();
		}

	}

	public boolean isReceving() {
		if (rece_bt_data == null) {
			return false;
		}
		if (rece_bt_data.isAlive()) {
			return true;
		}
		return false;
	}

	/**
	 * Starts a receiver thread only when none is alive, after setting the receiver's run flag to
	 * true.
	 */
	public void resetReceiveThread() {
		if (isReceving()) {
			return;
		}
		receiver.run = true;
		rece_bt_data = new Thread(receiver);
		rece_bt_data.start();

	}

}
