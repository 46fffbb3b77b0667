/*
 * Tracks Bluetooth ACL connect and disconnect broadcasts for one activity. A connect stores the
 * device address in the shared DataUtils.bluetoothAddress. A disconnect closes the
 * StartBluetoothScan receiver when the lost device is the remote end of its scanner socket. It
 * then clears the stored address if it belonged to that device and shows a long toast naming the
 * device. The activity supplies both the application and the resources, so each receiver is built
 * for one activity.
 */
package jp.co.cylano.utils.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.StartBluetoothScan;

public class BlueBroadcast extends BroadcastReceiver {

	private BaseActivity activity;
	GlobeApplication application;
	
	/**
	 * Keeps the activity for its string resources and casts its application to GlobeApplication
	 * for the scanner lookup.
	 */
	public BlueBroadcast(BaseActivity activity) {
		this.activity = activity;
		application = (GlobeApplication) activity.getApplication();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent, its action and its EXTRA_DEVICE are all dereferenced without checks, so each
		// broadcast must carry a device.
		String action = intent.getAction();
		StartBluetoothScan sBluetoothScan = StartBluetoothScan.getInstance(application,"");
		BluetoothDevice blueDevices = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			// The receiver is closed only if both it and the scanner socket exist and the socket's
			// remote device equals the disconnected one.
			if(null!=sBluetoothScan.receiver && null!=sBluetoothScan.scannerSocket
					&& blueDevices.equals(sBluetoothScan.scannerSocket.getRemoteDevice())){
				sBluetoothScan.receiver.close();
			}
			String address=blueDevices.getAddress();
			// Clears the stored address only when it matches, so losing some other device keeps
			// the current one.
			if(address.equals(DataUtils.bluetoothAddress)){
				DataUtils.bluetoothAddress=null;
			}
			Toast.makeText(GlobeApplication.getGlobe(), activity.getResources().getString(R.string.disconnect, blueDevices.getName()), Toast.LENGTH_LONG).show();
		} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			DataUtils.bluetoothAddress = blueDevices.getAddress();
		}
	}
}
