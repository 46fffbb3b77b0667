package jp.co.cylano.scan.nativescan;

import android.content.Context;
import android.content.Intent;

/**
 * Per-device handler that the broadcast receiver creates and passes each matching scanner
 * broadcast to.
 */
public interface ScanNetiveController {
	/** read /写入を終了する。
	 * @param context
	 * @param intent
	 */
	public void onReceive(Context context, Intent intent);
}
