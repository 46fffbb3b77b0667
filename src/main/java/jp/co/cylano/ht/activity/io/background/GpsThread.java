/*
 * Sends a background request on a single-thread executor and blocks the caller until it finishes
 * or the SocketClient timeout passes. A positive reply is parsed as a page by doResult, and the
 * outcome is reported to BackGroundManager. A negative result or a timeout starts a network
 * reachability check instead. Each outcome sets the callback's work flag to idle and closes the
 * background connection. run is synchronized, so calls on the shared instance wait for one
 * another.
 */
package jp.co.cylano.ht.activity.io.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.ParseXml;

public class GpsThread {

	/**
	 * The single shared instance returned by getInstall.
	 */
	static GpsThread gpsThread = new GpsThread();
	
	/**
	 * Created once per instance and reused by every run, so tasks execute one after another.
	 */
	public ExecutorService executorBack = null;
	
	/**
	 * Holds the callback of the latest run call.
	 */
	public BackGroundManager.GPSOnBack callBack;
	
	GlobeApplication application;
	
	public GpsThread(){
		executorBack = Executors.newSingleThreadExecutor();
	}
	
	static GpsThread getInstall(){
		return gpsThread;
	}
	
	public GlobeApplication getApplication() {
		return application;
	}

	public void setApplication(GlobeApplication application) {
		this.application = application;
	}

	public synchronized void run(final String url,BackGroundManager.GPSOnBack callBack) {
		this.callBack = callBack;
		MyFutureTask<Integer> task = new MyFutureTask<Integer>(new Callable<Integer>(){
			public Integer call() throws Exception {
				try{
					// The result stays 0 when the send fails, becomes -2 on an IOException, and
					// otherwise takes readBackGround's result.
					int val = 0;
					boolean success = SocketClient.getInstall().sendByBackGround(url, false, false);
					if(success){
						val = SocketClient.getInstall().readBackGround();
					}
					return val;
				}catch(IOException ioe){
					ioe.printStackTrace();
					return -2;
				}
			}
		});
		
		executorBack.execute(task);
		
		try{
			// Blocks the thread calling run for up to the timeout, which is given in milliseconds.
			int val = task.get(SocketClient.getInstall().getTimeout(),TimeUnit.MILLISECONDS);
			callBack.setWorkFlag("idle");
			// For example, a read result of 1 parses the reply, 0 does nothing, and -1 or -2
			// starts a network check.
			if(val>=1){
				doResult();
			}else if(val == 0){
				
			}else{
				startBatchOnBackGround();
			}
		}catch(InterruptedException ie){
			callBack.setWorkFlag("idle");
		}catch(ExecutionException ee){
			callBack.setWorkFlag("idle");
		}catch(TimeoutException te){
			callBack.setWorkFlag("idle");
			startBatchOnBackGround();
		}finally{
			// Runs for every outcome, including a timeout in which the task may still be running
			// on the executor.
			SocketClient.getInstall().closeBackGround();
			task.done();
		}
	}
	
	/**
	 * Only starts a NetWorkCheckRunnable thread, and only when the manager is not offline and
	 * network testing is on. That runnable's constructor sets the flag to offline, so further
	 * calls return early until a check succeeds.
	 */
	public void startBatchOnBackGround(){
		if(BackGroundManager.getInstall().getNet_flag().equals(NetWorkCheckRunnable.OFFLINE)){
			return;
		}
		if(BackGroundManager.getInstall().isNetWork_Test()){
			Thread t = new Thread(new NetWorkCheckRunnable());
			t.start();
		}
	}
	
	public void doResult(){
		byte[] packages = (byte[]) SocketClient.getInstall().getBackClient().getMessage();
		Log.d("communication","gps5");
		if(packages==null||packages.length==0){
			return;
		}
		// Request type and content code come from the "setAddress" preferences and fall back to
		// string resources.
		SharedPreferences settings = GlobeApplication.getGlobe().getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		String request_type = settings.getString("request_type",
				GlobeApplication.getGlobe().getResources().getString(R.string.socket_type));
		String content_code = settings.getString("content_code",
				GlobeApplication.getGlobe().getResources().getString(R.string.content_code));
		
		ParseXml parseXml = new ParseXml(packages,request_type,content_code,GlobeApplication.getGlobe());
		PageEntity page = parseXml.getPageData();
		
		List<Components> compList = page.getComponentsList();
		
		// The first MessageEntity reports failure at once, and _SN settings met before it are
		// still stored. Buttons are ignored here, and no message is shown, unlike in
		// BackGroundPageXml.
		for(Components comp : compList){
			if(comp instanceof MessageEntity){
				BackGroundManager.getInstall().doResult(false,null);
				return;
			}else if(comp instanceof SettingEntity){
				SettingEntity setting_entity = (SettingEntity)comp;
				String setting_name = setting_entity.getName();
				String value = setting_entity.getValue();
				if("_SN".equalsIgnoreCase(setting_name.trim())){
					SocketClient.getInstall().set_sn(value);
				}
				continue;
			}
		}
		BackGroundManager.getInstall().doResult(true,null);
	}
	
	class MyFutureTask<T> extends FutureTask<T> {
		public MyFutureTask(Callable<T> callable) {
			super(callable);
		}

		@Override
		protected void done() {
			super.done();
		}
	}
}
