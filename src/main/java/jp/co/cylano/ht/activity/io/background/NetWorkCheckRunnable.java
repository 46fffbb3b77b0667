/*
 * Tests whether the server can be reached. Building the runnable marks the manager offline. run
 * reads the address, port and timeout once, then tries a TCP connect every network_interTime
 * milliseconds, checking the clock once a second. The first successful connect sets the flag
 * online and ends the loop, and failed attempts are ignored and retried.
 */
package jp.co.cylano.ht.activity.io.background;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.application.GlobeApplication;

public class NetWorkCheckRunnable implements Runnable{
	boolean runFlag = true;
	float check_time = 0;
	public static final String OFFLINE = "offline";
	public static final String ONLINE = "online";
	GlobeApplication application;
	/**
	 * The flag goes offline as soon as the object is built, before any thread runs it.
	 */
	public NetWorkCheckRunnable() {
		BackGroundManager.getInstall().setNet_flag(OFFLINE);
	}
	public NetWorkCheckRunnable(GlobeApplication application) {
		BackGroundManager.getInstall().setNet_flag(OFFLINE);
		this.application = application;
	}


	@Override
	public void run() {
		String address = SocketClient.getInstall().getAddress();
		int port = SocketClient.getInstall().getPort();
		int timeout = SocketClient.getInstall().getTimeout();
		long old_time = System.currentTimeMillis();
		long new_time;
		while(runFlag){
			new_time = System.currentTimeMillis()-old_time;
			// old_time starts when run begins, so the first attempt waits a full interval.
			if(new_time < BackGroundManager.getInstall().network_interTime){
				try {
					Thread.sleep(1*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}else{
				old_time = System.currentTimeMillis();
				// A new socket is used for each attempt and is closed in finally whether the
				// connect succeeds or not.
				Socket socket = new Socket();
				try{
					socket.connect(new InetSocketAddress(address, port), timeout);
					if(socket.isConnected()&& !socket.isClosed()){
						BackGroundManager.getInstall().setNet_flag(ONLINE);
						runFlag = false;
					}
				}catch(IOException sc){
					
				}finally{
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
