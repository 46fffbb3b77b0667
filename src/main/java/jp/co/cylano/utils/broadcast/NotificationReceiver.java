/*
 * A tapped notification's intent carries a "url", and onReceive passes it to getData of the screen
 * the application currently holds.
 */
package jp.co.cylano.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * Target of a tapped page notification (PageUtils.notification): the page shown requests the
 * notification's "url".
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("url");
		BaseActivity activity = GlobeApplication.getGlobe().getActivity();
		// A missing or empty url, or a current screen that does not implement
		// ActivityDataMethodImpl, drops the tap with no effect.
		if (url != null && !"".equals(url) && activity instanceof ActivityDataMethodImpl) {
			((ActivityDataMethodImpl) activity).getData(url, activity);
		}
	}
}
