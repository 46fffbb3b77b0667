/*
 * Shows a draggable overlay window with CPU, memory, speed, IO speed and log readings taken from
 * GlobeApplication. onCreate inflates the layout, adds it to the WindowManager and starts a
 * RefreshThread. Every delaytime ms that thread copies the readings into string fields and posts
 * task to the handler, and task writes them into the TextViews through dataRefresh. onDestroy
 * drops a queued task, removes the view and ends the refresh loop.
 */
package jp.co.cylano.ht.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class FloatViewService extends Service {
	
	WindowManager wm=null;
	WindowManager.LayoutParams wmParams=null;
	View view;
	TextView cpuRateText;
	TextView memoryRateText;
	TextView speedText;
	TextView defineSpeedText;
	TextView logText;
	int delaytime=500;
	GlobeApplication globe;
	/**
	 * Built with the service, so it posts to the looper of the thread that created it, which for a
	 * service is the main thread; this lets dataRefresh touch views.
	 */
	private Handler handler=new Handler();
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private float StartX;
	private float StartY;
	int state;
	RefreshThread thread;
	
	private String cpuRateStr;
	private String memoryRateStr;
	private String speedStr;
	private String defineSpeedStr;
	private String logStr;
    private Runnable task=new Runnable() {  
        public void run() {  
        	dataRefresh();
        }  
    };
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("FloatService", "onCreate");
		super.onCreate();
		globe = (GlobeApplication)getApplication();
		
		view = LayoutInflater.from(this).inflate(R.layout.float_layout,null);
		cpuRateText=(TextView)view.findViewById(R.id.cpuRate_text);
		memoryRateText=(TextView)view.findViewById(R.id.memoryRate_text);
		speedText=(TextView)view.findViewById(R.id.speed_text);
		defineSpeedText=(TextView)view.findViewById(R.id.set_speed_text);
		logText=(TextView)view.findViewById(R.id.log_text);
		
		createView();
		
		thread=new RefreshThread();
		thread.start();
	}
	
	private void createView(){
		wm=(WindowManager)getApplicationContext().getSystemService("window");
		wmParams = new WindowManager.LayoutParams();
		// Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0; older versions use
		// TYPE_SYSTEM_ALERT.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
		}
		// With CENTER_HORIZONTAL gravity, wmParams.x is an offset from the horizontal centre and
		// not from the left edge.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 		wmParams.gravity = Gravity.TOP |Gravity.CENTER_HORIZONTAL; 
		wmParams.x = 0;  
        wmParams.y = 0; 
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format=1;
		wm.addView(view, wmParams); 
		
		view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				x = event.getRawX();
				y = event.getRawY()-25;   //25是系统状态栏的高度
				Log.i("currP", "currX"+x+"====currY"+y);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:   {  // 捕获手指触摸按下动作
					state = MotionEvent.ACTION_DOWN;
					StartX = x;
					StartY = y;
					// 获取相对View的坐标，即以此View左上角为原点
					mTouchStartX =  event.getX();
					mTouchStartY = event.getY();
					Log.i("startP", "startX" + mTouchStartX + "====startY"
							+ mTouchStartY);
					
					break;
					}
				case MotionEvent.ACTION_MOVE: { // 捕获手指触摸移动动作
					state = MotionEvent.ACTION_MOVE;
					updateViewPosition();				
					break;
					}
				case MotionEvent.ACTION_UP: { // 捕获手指触摸离开动作
					state = MotionEvent.ACTION_UP;
					updateViewPosition();
					mTouchStartX=mTouchStartY=0;
					break;
					}
				}
				// Returning true consumes ACTION_DOWN, which is needed for the following MOVE and
				// UP events to reach this listener.
				return true;			
			}				
		});
	}
	/**
	 * Runs on the handler's thread only after RefreshThread has stored every string field at least
	 * once.
	 */
	public void dataRefresh(){
			cpuRateText.setText("CPU:"+cpuRateStr);
			memoryRateText.setText("Memory:"+memoryRateStr);
			speedText.setText("Jump Speed:"+speedStr);
			defineSpeedText.setText("IO Speed:"+defineSpeedStr);
			logText.setText("Log:"+logStr);
	}
 
	/***
	 * 刷新显示数据的线程
	 *
	 */
	class RefreshThread extends Thread{
		/**
		 * Declared volatile so that stopMe, called from onDestroy, is seen by the loop. The loop
		 * then ends after its current sleep, at most delaytime ms later.
		 */
		private volatile boolean isStart=true;
		public void stopMe(){
			isStart=false;
		}
		public void run(){
			while(isStart){
				cpuRateStr=globe.getCPURateDesc();
				memoryRateStr=globe.getProcessMemoryRate();
				speedStr=globe.getSpeed()+"ms";
				defineSpeedStr=globe.getDefineSpeed()+"ms";
				logStr=globe.getLog();
				handler.post(task);
				
				// An interrupt only prints its trace, and the loop keeps running until isStart is
				// false.
				try {
					Thread.sleep(delaytime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/***
	 * 读取设备序列号
	 */
	public String getSerial(){
		// Reads the system property ro.serialno by reflection on SystemProperties.get. Any
		// exception is printed and null is returned.
		Class<?> c=null;
		String serial=null;
		try {
				c = Class.forName("android.os.SystemProperties");
				Method get =c.getMethod("get", String.class);
				serial = (String)get.invoke(c,"ro.serialno");
				Log.i("serial:",serial);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return serial;
	}
	private void updateViewPosition(){
		//更新浮动窗口位置参数
			wmParams.x = (int)(x -mTouchStartX) - (getResources().getDisplayMetrics().widthPixels - view.getWidth())/2;
	        // With TOP gravity this is the top edge, and y already has the status bar offset
	        // removed in onTouch.
	        wmParams.y = (int)(y-mTouchStartY);
	        wm.updateViewLayout(view, wmParams);  //刷新显示		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("FloatService", "onStart");
		super.onStart(intent, startId);
		}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(task);
		Log.d("FloatService", "onDestroy");
		wm.removeView(view);
		super.onDestroy();
		thread.stopMe();
	}

	
}
