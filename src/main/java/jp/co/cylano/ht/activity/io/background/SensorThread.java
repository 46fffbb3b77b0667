/*
 * Sends a background request without blocking the caller. Each run starts a thread that makes its
 * own single-thread executor, waits up to the SocketClient timeout for the send and read, and then
 * shuts the executor down. A positive reply is read as a sequence of binary fields and reported as
 * success. A negative result or a timeout starts a network check. Any result below 1, including an
 * exception, calls isAllowOrChangeNetWork(4).
 */
package jp.co.cylano.ht.activity.io.background;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.ParseXml;

public class SensorThread {

	/**
	 * The single shared instance returned by getInstall.
	 */
	static SensorThread gpsThread = new SensorThread();
	
	/**
	 * Holds the executor of the most recent run and is replaced on each call.
	 */
	public ExecutorService executorBack;
	
	GlobeApplication application;
	
	static SensorThread getInstall(){
		return gpsThread;
	}
	
	public GlobeApplication getApplication() {
		return application;
	}

	public void setApplication(GlobeApplication application) {
		this.application = application;
	}

	/**
	 * The lock covers only starting the thread, so requests from separate calls can overlap.
	 */
	public synchronized void run(final String url) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executorBack = executor;
				MyFutureTask<Integer> task = new MyFutureTask<Integer>(new Callable<Integer>(){
					@Override
					public Integer call() throws Exception {
						try{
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
				executor.execute(task);
				// val stays 0 when get throws, so the finally block treats an exception or a
				// timeout as a failure.
				int val = 0 ;
				try{
					val = task.get(SocketClient.getInstall().getTimeout(),TimeUnit.MILLISECONDS);
					if(val>=1){
						doResult();
					}else if(val == 0){
						
					}else{
						startBatchOnBackGround();
					}
				}catch(InterruptedException ie){
					
				}catch(ExecutionException ee){
					
				}catch(TimeoutException te){
					startBatchOnBackGround();
				}finally{
					SocketClient.getInstall().closeBackGround();
					if(val<1){
						BackGroundManager.getInstall().isAllowOrChangeNetWork(4);
					}
					// shutdownNow interrupts the task if it is still running after a timeout.
					executor.shutdownNow();
					task.done();
				}
			}
		}).start();
	}
	
	/**
	 * Only starts a NetWorkCheckRunnable thread, and only when the manager is not offline and
	 * network testing is on; the runnable's constructor sets the flag offline, so repeated calls
	 * return early.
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
		if(packages==null||packages.length==0){
			return;
		}
		// ParseXml gets only the bytes here, and its getters are called in order, so the number
		// and order of these calls decide which field reaches twoNet.
		ParseXml parseXML = new ParseXml(packages,null,null,null);
		
		// step over the fields that precede the network flag
		parseXML.getByteArrayValue();
		parseXML.getByteValue();
		parseXML.getByteValue();
		parseXML.getByteArrayValue();
		parseXML.getByteArrayValue();
		parseXML.getByteArrayValue();
		parseXML.getByteValue();
		parseXML.getByteArrayValue();
		parseXML.getByteArrayValue();
		int twoNet = parseXML.getByteValue();
		if(twoNet != 9){
			BackGroundManager.getInstall().doResult(true,null);
		}else{
			BackGroundManager.getInstall().doResult(true,null);
		}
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
