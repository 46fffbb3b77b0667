package jp.co.cylano.ht.activity.io.background;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;

/**
 * Replays the stored batch records in the background, one at a time: each record goes out through
 * the current page's getDataBackGround, and the next one waits for BackGroundManager.notifyBatch.
 */
public class BatchOnBackGround implements Runnable{

	/** true while records are being sent by this runner */
	public boolean flag;
	/** cleared to stop the runner after the current record */
	public boolean isRun;

	@Override
	public void run() {
		BackGroundManager manager = BackGroundManager.getInstall();
		flag = true;
		isRun = true;
		manager.setNet_flag("back");
		while (isRun && manager.getBatchCount() > 0) {
			if (manager.application == null || !(manager.application.activity instanceof ActivityDataMethodImpl)) {
				break;
			}
			ActivityDataMethodImpl activity = (ActivityDataMethodImpl) manager.application.activity;
			SocketClient.getInstall().submitBatchURL();
			synchronized (this) {
				activity.getDataBackGround(false, SocketClient.getInstall().getURL());
				try {
					wait(SocketClient.getInstall().getTimeout() * 2L);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		flag = false;
		isRun = false;
		manager.setNetWorkFlag("idle");
		if (manager.batchBack == this) {
			manager.batchBack = null;
		}
		manager.net_flag = NetWorkCheckRunnable.ONLINE;
	}
}
