/*
 * Turns the saved GPS, network-test, sensor and auto-batch settings into calls on the
 * BackGroundManager singleton. onStartCommand stops the service when the STOP_SERVICE extra asks
 * it to. Otherwise, from Android 8.0, it first becomes a foreground service once the application's
 * activity exists, and then it applies the settings. onDestroy stops GPS updates and the GPS
 * sending timer.
 */
package jp.co.cylano.ht.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.NotificationUtils;

public class LocationService extends Service{

	public LocationService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as a normal start. START_NOT_STICKY means the system does not
		// restart the service after killing it.
		if (intent != null && intent.getBooleanExtra("STOP_SERVICE", false)){
			stopSelf();//停止服务
			return START_NOT_STICKY;
		}

		//兼容安卓 8.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 启动前台服务 而且提升优先级
			// 1.使用NotificationUtils来获取Notification
			Notification notification = null;
			// On Android 8.0 and later a notification channel must exist before a foreground
			// notification is posted.
			NotificationUtils.createChannelId(this);
			//在activity初始化后获取到global.activity
			while (GlobeApplication.getGlobe().activity == null){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reached only after the polling loop above, which checks every 200 ms, sees a
			// non-null activity. An interrupt during its sleep is printed and polling goes on.
			notification = NotificationUtils.getNotification(this);
			// 2.开启前台服务
			startForeground(12345678, notification);
		}
		startGpsOrBatchSetting();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁时关闭所有后台活动
		BackGroundManager.getInstall().stopGPS();
		// stopSendGps runs only when a GPS sending timer exists.
		if(BackGroundManager.getInstall().timer != null){
			BackGroundManager.getInstall().stopSendGps();
		}
	}


	/**
	 * 设置GPS信息或者自动批处理
	 */
	public void startGpsOrBatchSetting(){
		// Settings come from two preference files: setAddress holds the GPS, network and sensor
		// values, and setting holds AutoBatch.
		SharedPreferences settings = getSharedPreferences("setAddress", MODE_PRIVATE);

		boolean gpsOpen=settings.getBoolean("gps_open", false);//GPS定位是否开启
		boolean gpsSubmit=settings.getBoolean("gps_submit", false);//GPS定位是否提交
		String locationTime=settings.getString("gps_location_time", "10");//定位间隔
		String gpsRequest=settings.getString("gps_request_address", "");//定位地址
		String gpsUpdateTime=settings.getString("gps_update_time", "10");//检测间隔
		String gpsAccuracy=settings.getString("gps_accuracy", "1");//检测精度

		boolean netWorkOpen=settings.getBoolean("net_work_open", false);//net_tcp是否开启
		boolean sensorSwitch = settings.getBoolean("sensor_listener_switch", false);//传感器监听开关
		boolean sensorCommit=settings.getBoolean("sensor_commit", false);//是否提交jitai信息
		String sensorCommitInteval=settings.getString("sensor_commit_interval", "1");

		SharedPreferences setting_0 = getSharedPreferences("setting", MODE_PRIVATE);
		String autoBatch = setting_0.getString("AutoBatch", "0");
		/*-------------------------------------Get Setting And reset Svice------------------------------------------*/

		BackGroundManager.getInstall().gpsRequest = gpsRequest;
		// Intervals are stored as text in seconds and turned into milliseconds, so the default
		// "10" becomes 10000. A non-numeric value makes parseInt throw, and the rest of this
		// method is skipped.
		BackGroundManager.getInstall().gpsSendInter = Integer.parseInt(locationTime)*1000;
		BackGroundManager.getInstall().gps_accuracy = Integer.parseInt(gpsAccuracy);
		BackGroundManager.getInstall().updateInter = Integer.parseInt(gpsUpdateTime);
		BackGroundManager.getInstall().gpsOnNormal = (gpsOpen&&gpsSubmit)?true:false;

		// Any non-zero AutoBatch value turns auto batch on.
		BackGroundManager.getInstall().autoBatch = ((Integer.parseInt(autoBatch)==0) ? false : true);

		if(BackGroundManager.getInstall().application==null){
			BackGroundManager.getInstall().application = GlobeApplication.getGlobe();
		}
		int gps_valid = -1;
		 /***********************************GPS***************************************************/
        if(gpsOpen){//start gps
        	// GPS is stopped before it is restarted, so the interval and accuracy set above are
        	// used even when updates were already running.
        	BackGroundManager.getInstall().stopGPS();
        	gps_valid=BackGroundManager.getInstall().startGpsUpdate(this);
        }else{//stop gpsUpdate
        	BackGroundManager.getInstall().stopGPS();
        }
        System.out.println("SocketClient gps_valid:"+gps_valid);
        // Sending starts only when GPS is both open and submitted and startGpsUpdate did not
        // return -2. gps_valid stays -1 when GPS is off, but in that case gpsOpen already fails
        // the test.
        if( (gpsOpen&&gpsSubmit) && !(gps_valid==-2)){
        	// A running timer is stopped first, so startGpsSendInter begins with the new
        	// gpsSendInter.
        	if(BackGroundManager.getInstall().timer!=null){
        		BackGroundManager.getInstall().stopSendGps();
        	}
        	BackGroundManager.getInstall().startGpsSendInter();
	    }else{
	    	BackGroundManager.getInstall().stopSendGps();
	    }
		/***********************************GPSSend***************************************************/

		/***********************************NetWorkTest***************************************************/
		if(netWorkOpen){
			BackGroundManager.getInstall().netWork_Test = netWorkOpen;
			// The network test reuses the location interval in ms. When netWorkOpen is false
			// nothing is written here, so earlier BackGroundManager values stay.
			BackGroundManager.getInstall().network_interTime = Integer.parseInt(locationTime)*1000;
		}

		/***********************************SENSOR***************************************************/
		int commitInterval = 0;
		// Unlike the GPS values, an unparsable sensor interval is swallowed and left at 0.
		try{
			commitInterval = Integer.parseInt(sensorCommitInteval);
		}catch (Exception e){
		}
		if(sensorSwitch&&sensorCommit){
			// The interval is in minutes: "1" gives 1 * 60 * 1000 = 60000 ms.
			BackGroundManager.getInstall().startSensorSendInter(commitInterval * 60 * 1000);
		}else {
			BackGroundManager.getInstall().stopSendSensor();
		}
	}
}
