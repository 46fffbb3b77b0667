/*
 * Shows one of three batch-submission screens, picked by the integer "type" extra. BATCH_ACTION
 * shows progress and starts submission through SocketClient. BATCH_NO_COMPLETE shows progress and
 * a continue button that either hands the batch back to BackGroundManager and closes, or restarts
 * submission on this screen. NOT_BATCH_STATUS only offers a close button. The back key does
 * nothing, so the screen closes only through these buttons.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.cylano.ht.R;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;

public class BatchInfoActivity extends ActivityDataMethodImpl{
	
	public static final int BATCH_ACTION = 1;//开始批量提交
	
	public static final int BATCH_NO_COMPLETE = 2;//批量提交未完成
	
	public static final int NOT_BATCH_STATUS = 3;//无子提交需要完成
	
	private int type;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Read before super.onCreate. The continue button's listener captures this value, so a
		// click acts on the background state as it was when the screen was created.
		boolean isBatch = BackGroundManager.getInstall().isBatchOnBackGround();
		
		super.onCreate(savedInstanceState);
		
		System.out.println("BatchInfoActivity dialog:"+isBatch);
		
    	// A missing extra gives 0, which matches no case, so the default branch leaves the
    	// activity without a content view.
    	type = this.getIntent().getIntExtra("type", 0);
    	
    	this.setContext(this);
		// Both context registrations happen before any submitBatchURL call below, so the socket
		// client already holds this activity when submission starts.
		SocketClient.getInstall().setContext(this);
		switch(type){
		case BATCH_ACTION:{
			setContentView(R.layout.submit_batch_activity);
			application.isBatch = true;
			TextView view = (TextView)this.findViewById(R.id.batch_progress);
			// Shows progress as index over count, for example batchIndex 3 and batchCount 10
			// display "3/10".
			view.setText(application.batchIndex + "/"+application.batchCount);
			SocketClient.getInstall().submitBatchURL();
			this.assignGetData(false, null, "normal");
			break;
		}
		case BATCH_NO_COMPLETE:{
			setContentView(R.layout.submit_batch_no_complete_activity);
			application.isBatch = true;
			Button buttonNo = (Button)this.findViewById(R.id.continue_submit);
			TextView view = (TextView)this.findViewById(R.id.batch_progress);
			view.setText(application.batchIndex + "/"+application.batchCount);
			buttonNo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// If a background batch was running at creation, notify the manager and close;
					// otherwise resubmit here with the same two calls as BATCH_ACTION.
					if(isBatch){
						BackGroundManager.getInstall().notifyBatch();
						BatchInfoActivity.this.finish();
					}else{
						SocketClient.getInstall().submitBatchURL();
						BatchInfoActivity.this.assignGetData(false, null, "normal");
					}
				}
			});
			break;
		}
		case NOT_BATCH_STATUS:{
			setContentView(R.layout.submit_batch_no_data_activity);
			Button button = (Button)this.findViewById(R.id.submit_no_data);
			button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					BatchInfoActivity.this.finish();
				}
			});
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 屏蔽返回键
	 */
	public void onBackPressed(){
		
	}
}
