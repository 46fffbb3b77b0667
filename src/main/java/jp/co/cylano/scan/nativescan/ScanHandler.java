/*
 * Opens the BP30 reader by broadcast when the handler is built and closes it in destroy. The open
 * state lives on the application object, so several handlers send only one open and one close
 * between them. handleMessage only logs messages whose what is 2000.
 */
package jp.co.cylano.scan.nativescan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.co.cylano.ht.application.GlobeApplication;

public class ScanHandler extends Handler {

	String TAG = "ScanBP30Controller";

	public Context context;
	GlobeApplication application;

	public ScanHandler(Context context) {
		this.context = context;
		init();
	}

	public void init() {
		// Reads the shared flag from the application context. A second handler built while the
		// reader is open sends no second open broadcast.
		application = (GlobeApplication) context.getApplicationContext();
		if (!application.isBp30Open()) {
			actionBp30(0);
			application.setBp30Open(true);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Only messages with what 2000 are handled. arg1 2001 logs obj cast to a String, arg1 2002
		// logs a fixed line, and any other arg1 is ignored.
		if (msg.what == 2000) {
			switch (msg.arg1) {
			case 2001:// callback data
				String data = (String) msg.obj;
				Log.v(TAG, "CALLBACK_DATA:" + data);
				break;
			case 2002:// other callback
				Log.v(TAG, "CALLBACK_OTHER");
				break;
			}
		}
	};

	/**
	 * if(what==0) start bp30; else if(what==1) close bp30;
	 * 
	 * @param what
	 */
	public void actionBp30(int what) {
		Intent sIntent = new Intent();
		// what 0 sends the open action and what 1 sends the close action, each with handle 0. Any
		// other value sends nothing.
		switch (what) {
		case 0:
			sIntent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_OPEN");
			sIntent.putExtra("EXTRA_HANDLE", 0);
			sIntent.putExtra("EXTRA_INT_DATA3", 100);
			context.sendBroadcast(sIntent);
			Log.v(TAG, "start BP30");
			break;
		case 1:
			sIntent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE");
			sIntent.putExtra("EXTRA_HANDLE", 0);
			sIntent.putExtra("EXTRA_INT_DATA3", 200);
			context.sendBroadcast(sIntent);
			Log.v(TAG, "close BP30");
			break;
		}

	}

	public void destroy() {
		// Closes only if the shared flag says the reader is open, then clears the flag so a later
		// handler can open it again.
		if (application.isBp30Open()) {
			actionBp30(1);
			application.setBp30Open(false);
		}
	}

}
