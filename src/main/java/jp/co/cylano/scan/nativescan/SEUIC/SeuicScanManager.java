/*
 * Turns scan broadcasts from the device's scanner service into input for the app. At construction
 * the code sends a settings broadcast. onResume registers a receiver for the scan action and
 * onPause removes it. Each barcode string that arrives is posted to the current activity's handler
 * as a ValueSet.
 */
package jp.co.cylano.scan.nativescan.SEUIC;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

public class SeuicScanManager implements NativeScanManager {
	private GlobeApplication globe;
	private final String ACTION_SCANNER_APP_SETTINGS = "com.android.scanner.service_settings";

	private String SCANACTION ="com.android.server.scannerservice.broadcast";
	private final String SCANNERDATA = "scannerdata";
	private final String NONE = "NONE";
	private final String TYPE_END_CHAR = "endchar";

	private static volatile SeuicScanManager instance;

	private Intent newIntent() {
		return new Intent(ACTION_SCANNER_APP_SETTINGS);
	}

	private SeuicScanManager() {
	}

	/**
	 * The cast throws ClassCastException if app is not a GlobeApplication. The settings broadcast,
	 * with endchar set to NONE, goes out only when the instance is built.
	 */
	private SeuicScanManager(Application app) {
		this.globe = (GlobeApplication)app;
		Intent builder = newIntent().putExtra(TYPE_END_CHAR,NONE);
		globe.getApplicationContext().sendBroadcast(builder);
	}

	/**
	 * Double-checked locking on the volatile field. The lock is taken only while no instance
	 * exists, so app is used on the first call and later arguments are ignored.
	 */
	public static SeuicScanManager getInstance(Application app) {
	    if (instance == null) {
	        synchronized (SeuicScanManager.class) {
	            if (instance == null) {
	            	instance = new SeuicScanManager(app);
	            }
	        }
	    }
	    return instance;
	}

	@Override
	public void setActive(boolean pause) throws Exception {
		
	}

	/**
	 * onReceive runs for each broadcast that matches the filter. The barcode is handed to
	 * globe.activity.hander, so ValueSet runs through that handler and not inside onReceive.
	 */
	BroadcastReceiver scanReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(SCANACTION)) {
	            String barcode = intent.getStringExtra(SCANNERDATA);
	        	globe.activity.hander.post(new ValueSet(barcode,0, globe));
	        }
	    }
	};

	@Override
	public void onPause() throws Exception {
		// This must follow a matching onResume, because Context.unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		globe.getApplicationContext().unregisterReceiver(scanReceiver);
	}

	@Override
	public void onResume() throws Exception {
		IntentFilter intentFilter = new IntentFilter(SCANACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
		globe.getApplicationContext().registerReceiver(scanReceiver, intentFilter);
	}

	@Override
	public void onDestroy() throws Exception {
	}

	@Override
	public void onStop() throws Exception {

	}

	@Override
	public void onRestart() throws Exception {

	}

}
