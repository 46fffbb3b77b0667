package jp.co.cylano.ht.activity.io.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.gps.GPSManager;
import jp.co.cylano.sensor.SensorManager;
import jp.co.cylano.utils.broadcast.AlarmReceiver;

/**
 * App-wide arbiter of the page-server connection between the foreground pages and the background
 * work (GPS and sensor posts, batch replay), and owner of the GPS/sensor send timers.
 * net_work_flag says who holds the connection: "idle", "front", "gps" or "sensor". The net flag
 * says how the server was last reached: "offline", "online" or "back" (batch replay running).
 */
public class BackGroundManager {

	private static BackGroundManager manager;

	public boolean gpsOnNormal;
	public boolean autoBatch;
	public boolean netWork_Test;
	public String gpsRequest = "";
	public String net_work_flag = "idle";
	/** ms between two GPS posts */
	public int gpsSendInter = 10000;
	public int gps_accuracy = 1;
	/** s between two location updates */
	public int updateInter = 10;
	/** ms between two network checks */
	public int network_interTime = 10000;
	public Timer timer;
	public GlobeApplication application;
	public BatchOnBackGround batchBack;

	String net_flag = NetWorkCheckRunnable.ONLINE;
	private Timer sensorTimer;
	private final GPSOnBack gpsOnBack = new GPSOnBack();

	public static synchronized BackGroundManager getInstall() {
		if (manager == null) {
			manager = new BackGroundManager();
		}
		return manager;
	}

	public void setApplication(GlobeApplication application) {
		this.application = application;
	}

	/**
	 * 1 claims the connection for a foreground page, 2 for a GPS post, 3 for a sensor post; 4
	 * releases it. A page waits while a GPS or sensor post runs; a post runs only when idle.
	 */
	public synchronized boolean isAllowOrChangeNetWork(int type) {
		switch (type) {
		case 1:
			if (net_work_flag.equals("gps") || net_work_flag.equals("sensor")) {
				return false;
			}
			net_work_flag = "front";
			return true;
		case 2:
		case 3:
			if (!net_work_flag.equals("idle")) {
				return false;
			}
			net_work_flag = type == 2 ? "gps" : "sensor";
			return true;
		case 4:
			net_work_flag = "idle";
			return true;
		default:
			return false;
		}
	}

	public synchronized void setNetWorkFlag(String flag) {
		net_work_flag = flag;
	}

	public String getNet_flag() {
		return net_flag;
	}

	/**
	 * Coming back "online" with auto batch on and records stored starts the background replay.
	 */
	public synchronized void setNet_flag(String flag) {
		net_flag = flag;
		if (NetWorkCheckRunnable.ONLINE.equals(flag) && autoBatch && batchBack == null && getBatchCount() > 0) {
			batchBack = new BatchOnBackGround();
			new Thread(batchBack).start();
		}
	}

	public boolean isNetWork_Test() {
		return netWork_Test;
	}

	/** true while the background replay sends a record */
	public boolean isSendDataOnBack() {
		return batchBack != null && batchBack.flag;
	}

	public boolean isBatchOnBackGround() {
		return batchBack != null && batchBack.isRun;
	}

	public int getBatchCount() {
		int count = SocketClient.getInstall().batchCount();
		return count < 0 ? 0 : count;
	}

	/** Wakes the background replay for its next record. */
	public void notifyBatch() {
		BatchOnBackGround back = batchBack;
		if (back != null) {
			synchronized (back) {
				back.notifyAll();
			}
		}
	}

	/**
	 * Result of a background reply: during the replay a good reply removes the record sent, and a
	 * message page stops the replay. A sensor post gives the connection back here.
	 */
	public void doResult(boolean success, String type) {
		synchronized (this) {
			if (net_work_flag.equals("sensor")) {
				net_work_flag = "idle";
			}
		}
		if (isSendDataOnBack()) {
			if (success) {
				SocketClient.getInstall().deleteSendURL();
			} else {
				batchBack.isRun = false;
			}
			notifyBatch();
		}
	}

	/** Starts location updates; -2 when no location provider is on. */
	public int startGpsUpdate(Context context) {
		GPSManager gps = GPSManager.getInstall();
		gps.setMinUpdateTime(updateInter);
		gps.setAccuracy(gps_accuracy);
		return gps.startGps(context) == 2 ? -2 : 0;
	}

	public void stopGPS() {
		GPSManager.getInstall().stopGPS();
	}

	public void startGpsSendInter() {
		stopSendGps();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				interGps();
			}
		}, gpsSendInter, gpsSendInter);
	}

	public void stopSendGps() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** The same posts woken by the alarm (AlarmReceiver) instead of a timer. */
	public void startGpsWait() {
		Context context = application != null ? application : GlobeApplication.getGlobe();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + gpsSendInter, gpsSendInter, pending);
	}

	/** One GPS post of the last location to gpsRequest, when the connection is free. */
	public void interGps() {
		if (gpsRequest == null || gpsRequest.length() == 0 || !isAllowOrChangeNetWork(2)) {
			return;
		}
		GPSManager gps = GPSManager.getInstall();
		String time = SocketClient.getInstall().getTime();
		String url = gpsRequest + (gpsRequest.contains("?") ? "&" : "?") + "_la=" + time + ":" + gps.getLa()
				+ "&_lo=" + time + ":" + gps.getLo() + "&_ac=" + gps.getAc() + "&_co=" + gps.getBe()
				+ "&_sp=" + gps.getSp();
		GpsThread.getInstall().setApplication(application);
		GpsThread.getInstall().run(url, gpsOnBack);
	}

	/** Posts the collected sensor data (batch/sensor.data) every interval ms. */
	public void startSensorSendInter(int interval) {
		stopSendSensor();
		if (interval <= 0) {
			return;
		}
		sensorTimer = new Timer();
		sensorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendSensor();
			}
		}, interval, interval);
	}

	public void stopSendSensor() {
		if (sensorTimer != null) {
			sensorTimer.cancel();
			sensorTimer = null;
		}
	}

	private void sendSensor() {
		File file = SensorManager.getInstance().getFile();
		if (gpsRequest == null || gpsRequest.length() == 0 || !file.isFile() || !isAllowOrChangeNetWork(3)) {
			return;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
			} finally {
				in.close();
			}
			file.delete();
			String url = gpsRequest + (gpsRequest.contains("?") ? "&" : "?") + "_sd="
					+ URLEncoder.encode(new String(data, "utf-8").trim(), "utf-8");
			SensorThread.getInstall().setApplication(application);
			SensorThread.getInstall().run(url);
		} catch (IOException e) {
			isAllowOrChangeNetWork(4);
		}
	}

	/** Handed to GpsThread, which gives the connection back through it. */
	public class GPSOnBack {
		public void setWorkFlag(String flag) {
			setNetWorkFlag(flag);
		}
	}
}
