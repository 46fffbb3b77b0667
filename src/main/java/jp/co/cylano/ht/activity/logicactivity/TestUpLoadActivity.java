/*
 * Screen with one button that queues a fixed upload record on the SocketClient singleton and sends
 * it. getData shows a progress dialog and runs the send and read in a FutureTask on the shared
 * executor. A separate thread waits up to 18 seconds for it and reports failure by posting
 * timeoutRunnable or errorRunnable to the handler.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.entity.UploadEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;

public class TestUpLoadActivity extends ActivityDataMethodImpl {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		this.setContext(this);
		Button btu = new Button(this);
		btu.setText("上传文件");
		
		
		try {
			// Socket settings are loaded before any send. A failure here is only printed, and the
			// screen still opens.
			SocketClient.getInstall().loadSocketType(this);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		btu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					StringBuffer buff = new StringBuffer();
					UploadEntity uploadEntity = new UploadEntity();
					// The record holds a name, a component label and seven bytes. It is serialized
					// with toArray and appended to the client's pending list before the request
					// parameter is set.
					uploadEntity.setFileName("1.txt".getBytes());
					uploadEntity.setFileComponent("1txt".getBytes());
					byte[] fileByte = new byte[]{1,2,3,4,5,6,7};
					uploadEntity.setFileContext(fileByte);
					SocketClient.getInstall().getList().add(uploadEntity.toArray());
					
					
					String add = "update!upLoad?";
					SocketClient.getInstall().setRequestParam(add, false);
					
				
				getData();
			}
		});
		layout.addView(btu);
		setContentView(layout);
	}
	@Override
	public boolean getData() {
		showProcessDialog(this.getResources().getString(R.string.progress_title),
				this.getResources().getString(R.string.progress_message),this);
		Thread th = new Thread() {
			@Override
			public void run() {
				FutureTask<java.lang.Integer> futureTask = new FutureTask<java.lang.Integer>(new Callable<java.lang.Integer>() {
					@Override
					public java.lang.Integer call() throws Exception {
						// readAble is cleared while the request is in flight. An IOException gives
						// -2, which counts as a failure below.
						readAble = false;
						int sendMessage = -2;
						try {

							SocketClient socketClient = SocketClient.getInstall();
							socketClient.sendMessage();
							sendMessage = socketClient.read();

						} catch (IOException e) {
							sendMessage = -2;
						}
						return sendMessage;
					}

				});
				executor.execute(futureTask);
				try {
					// A code of 1 or more is a success and clears the client's added URL. A code
					// of 0 or less, including -2, posts timeoutRunnable.
					int code = futureTask.get(18000L, TimeUnit.MILLISECONDS);

					if (code >= 1) {
						SocketClient.getInstall().setAddURL(null);
						readAble = true;
					} else {
						readAble = false;
						handler.post(timeoutRunnable);
					}
				} catch (InterruptedException e) {
					// Any other exception thrown by call arrives wrapped as ExecutionException and
					// posts errorRunnable.
					futureTask.cancel(true);
					readAble = false;
					handler.post(errorRunnable);
				} catch (ExecutionException e) {
					futureTask.cancel(true);
					readAble = false;
					handler.post(errorRunnable);
				} catch (TimeoutException e) {
					readAble = false;
					handler.post(timeoutRunnable);
					futureTask.cancel(true);
				} finally {
					// The dialog is closed on every path, success or failure.
					closeDialog();
				}
			}
		};
		th.start();
		// The thread has only been started at this point. The value returned is readAble as it
		// stands now, not the outcome of this request.
		return readAble;

	}
	
	
	public String createRandom(){
		// The table has 35 entries and no "f". Twelve draws of Math.random()*35 give indices 0 to
		// 34, so a result is 12 lowercase letters or digits.
		String[] num = new String[] {"a","b","c","d","e","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z","0","1","2","3","4","5","6","7","8","9"};
		StringBuffer sbf = new StringBuffer();
		for(int i=0;i<12;i++) {
		double dRand = Math.random();
		double dNum = dRand * 35;
		sbf.append(num[(int)dNum]);
		}
		return sbf.toString();
		
	}
	
}
