/*
 * Sends each incoming scanner broadcast to a controller chosen by its action string, creating a
 * new controller for every broadcast and passing it the context and intent. Three groups of three
 * actions map to the BP30, RS30 and BHT1600 controllers. A separate exit action disables this
 * receiver component. Any other action is logged and otherwise ignored.
 */
package jp.co.cylano.scan.nativescan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import jp.co.cylano.scan.nativescan.BHT1600.ScanBHT1600Controller;
import jp.co.cylano.scan.nativescan.BP30.ScanBP30Controller;
import jp.co.cylano.scan.nativescan.RS30.ScanRS30Controller;

public class HywayBroadcastReceiver extends BroadcastReceiver {
    String TAG = HywayBroadcastReceiver.class.getSimpleName();
	public HywayBroadcastReceiver(){
	}
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v(TAG, "action:" + action);
        // The controller is created per broadcast, so this receiver keeps no controller state
        // between broadcasts.
        ScanNetiveController scan = null;
        if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA")
                || action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS")
                || action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED")) {
        	scan = new ScanBP30Controller();
            Log.i(TAG, "ScanBP30Controller");
        } else if (action.equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")
                || action.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
                || action.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
        	scan = new ScanRS30Controller();
            Log.i(TAG, "ScanRS30Controller");
        } else if (action.equals("com.mellerix.barcodebaseapi.SERVICE_CONNECTED")
                || action.equals("com.mellerix.barcodebaseapi.PASS_DATA_2_APP")
                || action.equals("com.mellerix.barcodebaseapi.SOFTTRIGGER_DATA")) {
        	scan = new ScanBHT1600Controller();
            Log.i(TAG, "ScanBHT1600Controller");
        }else if(action.equals("jp.co.cylano.broadcast.EXIT")){
        	Toast.makeText(context, "Hyway Exit!", Toast.LENGTH_LONG).show();
        	// Disables this receiver component through the package manager, so it gets no further
        	// broadcasts until it is enabled again. DONT_KILL_APP keeps the running process alive.
        	context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, HywayBroadcastReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);  
        }
        // scan is still null for the exit action and for unmatched actions, so nothing is
        // forwarded for them.
        if(scan!=null){
        	scan.onReceive(context, intent);
        }
	}
}
