package com.bravonor.controller;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/**
 * The application's voice controller: it hands the dialog's results to the page through the
 * Handler of jp.co.cylano.vohmiak.VOHMIAKController. WHAT_VOHMIAK_START tells that voice input
 * starts; WHAT_VOHMIAK carries, as a String, the content of a scenario's own output modality
 * (the request for the page), and the dialog goes on once inputFinish is called.
 */
public class AppVOHMIAKController extends VOHMIAKController {

	public static final int WHAT_VOHMIAK = 1;
	public static final int WHAT_VOHMIAK_START = 2;

	private static final String TAG = "AppVOHMIAKController";

	private final Handler handler;
	private String pendingModality;

	public AppVOHMIAKController(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The page has taken the result: the waiting output modality is reported finished.
	 */
	public void inputFinish() {
		if (pendingModality != null) {
			String modality = pendingModality;
			pendingModality = null;
			notifyUserDefinedOutputModalityFinished(modality);
		}
	}

	@Override
	protected boolean onPrepareRecognizer(String modality) {
		boolean prepared = super.onPrepareRecognizer(modality);
		handler.sendMessage(handler.obtainMessage(WHAT_VOHMIAK_START));
		return prepared;
	}

	@Override
	protected boolean onExecuteUserDefinedOutputModality(String modality, String[] key, String[] value) {
		super.onExecuteUserDefinedOutputModality(modality, key, value);
		pendingModality = modality;
		handler.sendMessage(handler.obtainMessage(WHAT_VOHMIAK, value != null && value.length > 0 ? value[0] : ""));
		return false;
	}

	@Override
	protected void onShowErrorMessage(String errorMessage) {
		Log.e(TAG, errorMessage);
		showMessage(errorMessage);
	}

	@Override
	protected void onShowFatalErrorMessage(String errorMessage) {
		Log.e(TAG, errorMessage);
		showMessage(errorMessage);
	}

	@Override
	protected void onShowWarningMessage(String warningMessage) {
		Log.w(TAG, warningMessage);
		showMessage(warningMessage);
	}

	/**
	 * Shows the engines' message to the user as a toast, on the Handler's thread.
	 */
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
