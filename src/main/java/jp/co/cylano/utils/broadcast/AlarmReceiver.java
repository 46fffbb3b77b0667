/*
 * On every broadcast with a non-null intent, whatever its action, calls interGps on the
 * BackGroundManager instance.
 */
package jp.co.cylano.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.cylano.ht.activity.io.background.BackGroundManager;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            BackGroundManager.getInstall().interGps();
        }
    }
}
