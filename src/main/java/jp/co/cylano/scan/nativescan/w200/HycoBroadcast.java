/*
 * Starts and stops the sound-linked scanner manager from broadcasts that carry an int state extra:
 * state 0 tears it down, and state 1 starts it if the saved scanner_type preference is HYCO_W200.
 */
package jp.co.cylano.scan.nativescan.w200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;

public class HycoBroadcast extends BroadcastReceiver {

	ActivityDataMethodImpl activity;
	HycoManager hycoManager;

	public HycoBroadcast(ActivityDataMethodImpl activity) {
		this.activity = activity;
	}
	
	/**
	 * Plays only after the manager has parsed a charge reply, because that reply is what sets
	 * isCheckDetect.
	 */
	public void playAudio(int type) {
		if (hycoManager != null && hycoManager.isCheckDetect) {
			hycoManager.startAudioPlay(type);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("state")){ 
            if (intent.getIntExtra("state", 0) == 0){
                destroy();
            }else if (intent.getIntExtra("state", 0) == 1){
            	startHyco();
            }
        } 
	}
	
	public void startHyco() {
		SharedPreferences sad = activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		String type = sad.getString("scanner_type", "normal");
		if (!"HYCO_W200".equals(type)) {
			return;
		}
		
		// An existing manager is reused and re-initialised. Volume calibration runs on a new
		// thread because it sleeps 300 ms at each volume step.
		if(hycoManager == null){
			hycoManager = new HycoManager(activity);
		}
		hycoManager.init();
		final HycoManager manager = hycoManager;
		//查找设备
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
                // 建立设备连接
				// A destroy() that came first has released this manager, so it is not started.
				if (manager == hycoManager) {
					manager.start_audio_track();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * After the field is cleared, the next startHyco builds a fresh manager.
	 */
	public void destroy() {
		if (hycoManager != null) {
			hycoManager.destroy();
			hycoManager = null;
		}
	}

}
