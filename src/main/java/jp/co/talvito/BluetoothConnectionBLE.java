package jp.co.talvito;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.talvito.BLE.FCLBluetoothLE;
import jp.co.talvito.BLE.FCLBluetoothLEScanResultStore;

/**BLEを使用した通信を実装
 *
 */
class BluetoothConnectionBLE extends AbstractConnection {
	/** Status - Connection is not initialized */
	public static final int STATE_NONE = 0;       // we're doing nothing
	/** Status - Initiate the connection to a remote device.*/
	public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
	/** Status - Connected to a remote device. */
	public static final int STATE_CONNECTED = 2;  // now connected to a remote device

	private ConnectionListener listener;//接続状態イベントリスナ
	/**
	 * DeviceListener device state listener 
	 */
	private DeviceListener deviceListener = null;
	/**
	 * Context Context
	 */
	private Context mContext = null;
	/**
	 * BroadcastReceiver Receive the BroadcastReceiver of connection
	 */
	private final BroadcastReceiver mReceiverConnect = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.info("BLE connected");
			// Only deviceListener is told about the connection; mState is not changed here.
			// deviceListener is used without a null check.
			deviceListener.onStateChanged(STATE_CONNECTED);
		}
	};
	/**
	 * BroadcastReceiver Receive the BroadcastReceiver of disconnection
	 */
	private final BroadcastReceiver mReceiverDisconnext = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.info("BLE disconnected");
			// The listener hears onConnectionLost first. After that, dissconnect's
			// setState(STATE_NONE) sends no second notice, because the state is already NONE.
			connectionLost();
			dissconnect();
		}
	};
	// BLE
	/**
	 * BluetoothManagerBLE Bluetooth Manager class Bluetooth Management class
	 */
	private final BluetoothManagerBLE mBluetoothManager;

	/**
	 * Device state
	 */
	private int mState = STATE_NONE;

	/**
	 * Constructor
	 * @param listener event listener
	 * @param deviceListener device state listener
	 */
	public BluetoothConnectionBLE(ConnectionListener listener, DeviceListener deviceListener) {
		this.mBluetoothManager = BluetoothManagerBLE.getInstance();
		this.listener = listener;
		this.deviceListener = deviceListener;
	}

	/**
	 * Set Device State
	 * @param state state
	 */
	private synchronized void setState(int state) {
		// Listeners are only told about real changes, so setting the same state twice sends a
		// single notice.
		if (mState != state) {
			mState = state;

			if(listener != null) {
				listener.onStateChanged(mState);
			}
		}
	}

	/**
	 * Get the device connection status
	 * @return mState Connection State
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * devicenameに対する接続処理を実行
	 * @param devicename device name to connect
	 * @return true 
	 */
	@Override
	public synchronized boolean connect(String devicename) {
		// マネージャ未生成の場合はnullエラー
		if(mBluetoothManager == null) {
			Log.error("mBluetoothManagerがnull");
			return false;
		}
		BluetoothDevice device = null;
		try {
			device = mBluetoothManager.getBluetoothDevice(devicename);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		if(device == null) {
			Log.error("device is null");
			return false;
		}

		FCLBluetoothLEScanResultStore data = null;
		// 5秒間の接続待ち
		final int TIME_OUT_COUNT = 5;
		// The device store is checked up to 5 times, with about one second between checks. wait()
		// releases this object's lock during each pause, so other synchronized methods can run
		// meanwhile.
		for (int i = 0; i < TIME_OUT_COUNT; i++) {
			data = FCLBluetoothLEScanResultStore.getDeviceStoreMap().get(devicename);
			if (data != null){
				break;
			}
			try {
				// An interrupt is ignored and the loop simply moves on to the next check.
				wait(1000);
			} catch (InterruptedException e) {
			}
		}

		if (data == null) {
			Log.error("data is null");
			return false;
		}
		if (data.thisScanResult == null) {
			Log.error("data.thisScanResult is null");
			return false;
		}
		// デバイスの選択
		FCLBluetoothLEScanResultStore.setSelectedDevice(data.thisScanResult);
		if( mBluetoothManager.getContext()== null ){
			Log.error("mBluetoothManager.getContext() is null");
			return false;
		}
		mContext = mBluetoothManager.getContext();
		Log.info("Register connection detection");
		// The receivers are registered on every successful call to connect, after removing any earlier registration.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverConnect);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverDisconnext);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiverConnect, new IntentFilter( "FDCNotificationStringFDCConnected" ));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiverDisconnext, new IntentFilter( "FDCNotificationStringBLEDisconnected" ));
		// Reaching this point only means CONNECTING. The BLE connection itself is started
		// separately through connectGatt.
		setState(STATE_CONNECTING);
		return true;
	}
	//FCLBluetoothLEを利用して接続を行う
	/**
	 * Connect to FCLBluetoothLE
	 */
	public void connectGatt(){
		FCLBluetoothLE.getInstance().connectGatt();
	}

	/**
	 * Disconnect from the device
	 */
	@Override
	public synchronized void dissconnect() {
		Log.info("Start");
		// mContext is null if connect returned before registering the receivers, so there is
		// nothing to unregister.
		if( mContext != null ){
			Log.info("Unregister connection detection");
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this.mReceiverConnect);
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this.mReceiverDisconnext);
		}
		FCLBluetoothLE.getInstance().disconnect();
		setState(STATE_NONE);
		Log.info("End");
	}

	/**
	 * データ送信 Send data
	 * @param array データ data
	 * @param size サイズ size
	 * @return true 成功 Success
	 * @return false 失敗 Failed
	 */
	@Override
	public boolean write(byte[] array, int size) {
		Log.error("write is not implemented");
		return false;
	}
	/**
	 * Send data
	 * @param array データ Data
	 * @return true Success
	 * @return false Failed
	 */
	public boolean write(byte[] array) {
		Log.info("before FCLBluetoothLE.getInstance().writeData");
		try{
			// Any exception, including the one from a null array, is caught and reported as false.
			FCLBluetoothLE.getInstance().writeData(array,0,array.length);
		}catch(Exception e){
			Log.error(e.getMessage());
			return false;
		}
		Log.info("after  FCLBluetoothLE.getInstance().writeData");
		return true;
	}

	/**
	 * 接続喪失
	 */
	private void connectionLost() {
		if (listener != null) {
			listener.onConnectionLost();
		}
		setState(STATE_NONE);
	}

	/**
	 * Set ConnectionListener
	 * リスナ設定
	 * @param listener リスナ ConnectionListener
	 */
	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}
}
