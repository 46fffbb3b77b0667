/*
 * A progress dialog whose negative button always stops socket sending. Both setButton overloads
 * install stopClickListener, whatever listener a caller passes. Clicking it sets the SocketClient
 * stop flag, resets progress to zero and re-enables the button. show does nothing once the owning
 * activity is finishing. operator is a plain string kept for callers.
 */
package jp.co.cylano.ht.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;

public class DownLoadProcessDialog extends ProgressDialog  {

	Context context;
	/**
	 * Starts as an empty string and is only stored and returned here.
	 */
	String operator = "";
	public OnClickListener stopClickListener = new OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Setting this flag on the SocketClient instance is what stops the transfer. The
			// button is then enabled again in case disableButton had turned it off.
			SocketClient.getInstall().setStopSend(true);
			setProgress(0);
			displayButton();
		}
	};

public DownLoadProcessDialog( Context context) {
		super(context);
		this.context = context;
}


	
	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}




	/* (non-Javadoc)
	 * @see android.app.ProgressDialog#show()
	 */
	@Override
	public void show() {
		// The context must be an ActivityDataMethodImpl, or the cast throws. A null context still
		// lets the dialog show.
		if (((ActivityDataMethodImpl)context) == null
                || !((ActivityDataMethodImpl)context).isFinishing()) {
            super.show();
        }
	}

	/**
	 * @param operator the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	@Override
	public void setButton(CharSequence text,
			final OnClickListener listener) {
		
		// The listener argument is ignored, so callers cannot replace the stop behaviour.
		super.setButton(BUTTON_NEGATIVE, text, stopClickListener);
	}
	
	public void setButton(String text) {
		super.setButton(BUTTON_NEGATIVE, text, stopClickListener);
	}
	
	public void disableButton() {
		// getButton returns null before the dialog is created, so call this only after show, once
		// a button has been set.
		this.getButton(BUTTON_NEGATIVE).setEnabled(false);
		this.getButton(BUTTON_NEGATIVE).setClickable(false);
	}
	public void displayButton() {
		this.getButton(BUTTON_NEGATIVE).setEnabled(true);
		this.getButton(BUTTON_NEGATIVE).setClickable(true);
	}
}
