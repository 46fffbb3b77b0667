/*
 * Listens for broadcasts with an int "state" extra and drives one HycoManager from them. On 1, if
 * the "setAddress" preference "scanner_type" is "HYCO_W200", startHyco reuses or creates the
 * manager, runs init() on the receiving thread and start_audio_track() on a new thread. On 0,
 * destroy() releases it. playAudio forwards a tone only after the manager has accepted a reply
 * from the device.
 */
package jp.co.cylano.scan.w200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;

/**
 * 广播监听
 * 
 */
public class HycoBroadcast extends BroadcastReceiver{
	
	ActivityDataMethodImpl activity;
	
	public HycoBroadcast(ActivityDataMethodImpl activity){
		this.activity = activity;
	}
	
	HycoManager hycoManager ;
	
	public void playAudio(int audio_type){
		if(hycoManager != null){
			// isCheckDetect becomes true only after sendData decodes a charge reply, so tones are
			// dropped until calibration has heard the device.
			if(hycoManager.isCheckDetect){
				hycoManager.startAudioPlay(audio_type);
			}
		} 
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 设备切换
		if (intent.hasExtra("state")) {// 连接状态
			// Values other than 0 and 1 are ignored, and so is an intent without the extra.
			if (intent.getIntExtra("state", 0) == 0) {
				destroy();
			} else if (intent.getIntExtra("state", 0) == 1) {
				startHyco();
			}
		}
	}
	
	public void startHyco(){
		SharedPreferences sp = activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		String scannerType = sp.getString("scanner_type", "normal");
		// 开启耳机扫描模式
		if ("HYCO_W200".equals(scannerType)){
			if(hycoManager == null){
				hycoManager = new HycoManager(activity);
			}
			hycoManager.init();
			final HycoManager manager = hycoManager;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A destroy() that came first has released this manager, so it is not started.
					if (manager == hycoManager) {
						manager.start_audio_track();
					}
				}
			}).start();
		}
	}
	
	public void destroy(){
		if(hycoManager != null){
			hycoManager.destroy();
			hycoManager = null;
		}
	}
	
	
}
