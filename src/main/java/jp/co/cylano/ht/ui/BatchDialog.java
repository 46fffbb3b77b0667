/*
 * Shows a batch-submission dialog that cannot be cancelled, with layout and behavior chosen by
 * type. Type 1 reports progress and submits at once, type 2 reports an unfinished batch and
 * submits or resumes on a button press, and type 3 reports that there is nothing to submit.
 * Submitting calls SocketClient's submitBatchURL and then the activity's assignGetData. The
 * progress text reads batchIndex/batchCount from the application, and the context must be a
 * BaseActivity.
 */
package jp.co.cylano.ht.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class BatchDialog extends Dialog {

	BaseActivity activity;
	GlobeApplication application ;

	/**
	 * Leaves activity and application null, so the cases below need the three-argument
	 * constructor.
	 */
	public BatchDialog(Context context) {
		super(context);
	}

	public BatchDialog(Context context, int theme, final int type) {
		super(context, theme);
		activity = (BaseActivity) context;
		application = activity.application;
		// The back key cannot close it; only the buttons of types 2 and 3 call dismiss.
		setCancelable(false);
		// Read once here, so the type 2 button acts on the background state as it was when the
		// dialog was built.
		final boolean isBatch = BackGroundManager.getInstall().isBatchOnBackGround();
		switch (type) {
		case 1:
			setContentView(R.layout.submit_batch);
			application.isBatch = true;
			TextView progress_submited = (TextView) this.findViewById(R.id.batch_progress);
			// Progress text such as "3/10" for batchIndex 3 of batchCount 10.
			progress_submited
			        .setText(application.batchIndex + "/" + application.batchCount);
			SocketClient.getInstall().submitBatchURL();
			activity.assignGetData(false, null, "normal");
			break;
		case 2:
			setContentView(R.layout.submit_batch_no_complete);
			application.isBatch = true;
			android.widget.Button submit = (Button) findViewById(R.id.continue_submit);
			TextView progress_submit = (TextView) this.findViewById(R.id.batch_progress);
			progress_submit
			        .setText(application.batchIndex + "/" + application.batchCount);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// A batch running in the background is resumed by notifying it; otherwise the
					// submission runs here as in type 1.
					if (isBatch) {
						BackGroundManager.getInstall().notifyBatch();
					} else {
						SocketClient.getInstall().submitBatchURL();
						activity.assignGetData(false, null, "normal");
					}
				}
			});
			break;
			
		case 3:
			setContentView(R.layout.submit_batch_no_data);
			Button confirm = (Button) findViewById(R.id.submit_no_data);
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});
			break;
		default:
			break;
		}
	}

}
