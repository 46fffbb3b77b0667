package jp.co.cylano.ht.activity.io.background;

public class BatchOnBackGround implements Runnable{

	@Override
	public void run() {
	}
}
