package jp.co.cylano.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still on screen.
 */
public class ShowToastUtils {
	private static Toast toast;

	public static void showToast(Context context, String message, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, message, duration);
		toast.show();
	}
}
