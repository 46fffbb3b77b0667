/*
 * Manages background worker threads kept in a shared list: createThread starts a ReConnectThread
 * or a GPSThread by name and records it, and removeThread stops threads by name and drops them.
 * ReConnectThread repeatedly opens a socket to the address, port and timeout held by SocketClient
 * until a connection succeeds, then notifies the application's activity and ends. Both thread
 * types poll a volatile isRun flag every sleepTime milliseconds, so setStop(false) ends them on
 * their next pass. setApplication must be called before a ReConnectThread runs, because that
 * thread reads application.activity.
 */
package jp.co.cylano.gps;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.application.GlobeApplication;

public class GlobalThread{
	
	static String GPS = "GPSThread" ;
	static String RECONNECT = "ReConnectThread" ;
	List<Thread> list ;
	/**
	 * Pause in milliseconds between loop passes of both thread types.
	 */
	long sleepTime = 30 ;
	double _la ;
	double _lc ;
	/**
	 * Minimum milliseconds between reconnect attempts; at 0 every loop pass tries to connect.
	 */
	long analyzeConnectTime = 0;
	long gpsRunTime = 0 ;
	GlobeApplication application ;
	boolean onLine = true ;
	static GlobalThread globalThread;
	String batchURL = null ;
	
	public static GlobalThread getInstall()
	{
		// Created on the first call and reused afterwards.
		if(globalThread==null)
		{
			globalThread = new GlobalThread();
			
		}
		return globalThread;
	}
	
	public String getBatchURL(){
		return batchURL ;
	}
	
	public void setBatchURL(String url)
	{
		batchURL = url ;
	}
	
	public void setApplication(GlobeApplication app )
	{
		application = app ;
	}
	
	public GlobalThread() {
		list = new ArrayList<Thread>();
	}
	
	private void createThread(String threadName){
		HywayThread hywayThread = null ;
		if(threadName.equals(RECONNECT)){
			hywayThread = new ReConnectThread();
			// Starting a reconnect marks the connection as offline.
			onLine = false ;
		}else if(threadName.equals(GPS)){
			hywayThread = new GPSThread() ;
		}
		hywayThread.start();
		list.add(hywayThread);
	}
	
	private void removeThread(String threadName)
	{
		for (Thread hywayThread : list) {
			// Compares the Thread name from getName(), which is separate from the threadName field
			// of the subclasses.
			if(hywayThread.getName().equals(threadName))
			{
				((HywayThread)hywayThread).setStop(false);
				list.remove(hywayThread);
			}
		}
	}
	
	public abstract class HywayThread extends Thread{
		abstract void setStop(boolean value);
	}
	
	public class ReConnectThread extends HywayThread{
		volatile boolean isRun =true ;
		String threadName = RECONNECT ;
		
		@Override
		public void run() {
            long nowTime = System.currentTimeMillis();
            while(isRun)
            {
                long endTime = System.currentTimeMillis();
                // Attempts a connection only once analyzeConnectTime has passed since the previous
                // attempt; nowTime is reset after each attempt, whether it succeeds or fails.
                if(endTime-nowTime>=analyzeConnectTime)
                {
                	try{
                		Socket socket = new Socket() ;
                    	socket.connect(new InetSocketAddress(SocketClient.getInstall()
                				.getClient().getAddress(), SocketClient.getInstall().getClient().getPort()),
                				SocketClient.getInstall().getTimeout());
        				// A successful connect still needs a non-null activity before the thread
        				// stops; otherwise the socket is closed and the loop tries again on a
        				// later pass.
        				if(socket.isConnected()&&application.activity!=null)
        				{
        					application.activity.receiveCconnect();
        					socket.close();
        					isRun = false ;
        				}
        				else
        				{
        					socket.close();
        				}
                	}catch(IOException e)
                	{
                		e.printStackTrace();
                	}
                	nowTime = endTime ;
                }
                try {
					sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
		}

		public String getThreadName() {
			return threadName;
		}

		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}

		@Override
		void setStop(boolean value) {
			isRun = value ;
			
		}
	}
	
	/**
	 * GPS
	 *
	 */
	public class GPSThread extends HywayThread{
		volatile boolean isRun =true  ;
		String threadName = GPS ;
		@Override
		public void run() {
			// An interrupt ends the loop for good, because the catch sits outside it.
			try {
				long start = System.currentTimeMillis();
				while(isRun)
				{
					long end = System.currentTimeMillis();
					sleep(sleepTime);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		void setStop(boolean value) {
			isRun = value ;
			
		}
		public String getThreadName() {
			return threadName;
		}

		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}
	}

}
