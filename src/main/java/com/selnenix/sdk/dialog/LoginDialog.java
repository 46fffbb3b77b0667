/*
 * Runs product activation: a product ID and serial number go with a fixed code to
 * CCSDK.InitializeWithProductID, and success is stored as a true "Activation" flag in private
 * preferences. Each failure path writes a message into textMessage and then cancels the dialog.
 * The cancel listener reads that text to choose between reopening dialog 0 on the host and
 * finishing it. The message view is the only state passed from the OK handler to the cancel
 * handler, and every handler casts the Context to Activity.
 */
package com.selnenix.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.ccsdk.ActivateFailedException;
import com.selnenix.ccsdk.CCSDK;
import com.selnenix.sdk.R;

public class LoginDialog extends AlertDialog.Builder{
	private Context context;
	private View baseView;
	private EditText editProductId;
	private EditText editSerialNo;
	private TextView textMessage;
	private static final String COMPANY_CODE = "SHIFTCCSDK";
	private class OnClickOKListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cleared first so the message reflects only this attempt and not an earlier failure.
			textMessage.setText("");
			try{
				// Whitespace-only input counts as empty, but the untrimmed text is what goes to
				// CCSDK.
				if ((editProductId.getText().toString().trim().length() == 0)  || 
					(editSerialNo.getText().toString().trim().length() == 0 )  ) {
					textMessage.setText("未入力");
					dialog.cancel();
					return;
				}
				// A throw here skips the preference write, so the flag is set only after
				// initialization returns normally.
				CCSDK.InitializeWithProductID(editProductId.getText().toString(),editSerialNo.getText().toString(),COMPANY_CODE);
				SharedPreferences settings = context.getSharedPreferences("SDKSample1", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("Activation", true);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				editor.commit();
			} catch (ActivateFailedException e) {
				textMessage.setText(e.getMessage());
				dialog.cancel();
			} catch (Exception e) {
				textMessage.setText("例外発生");
				e.printStackTrace();
				dialog.cancel();
			}
		}
	}
	private class ActivateFialedListener implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {
			// A non-empty message means the OK handler reported a failure, so dialog 0 is shown
			// again for another try. An empty message means a cancel with no error, such as the
			// back key, so the activity ends.
			if (textMessage.getText().toString().trim().length() != 0){
				((Activity) context).showDialog(0);
			}else{
				textMessage.setText("");
				((Activity) context).finish();
			}
		}
	}
	private class OnClickCancelListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((Activity) context).finish();
		}
	}
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The keyboard is forced visible when either field gains focus; losing focus does
			// nothing.
			if (hasFocus) {
				((Activity) context).getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			} 
		}	
	}
	public LoginDialog(Context context) {
		super(context);
		this.context = context;
		createView();
	}
	private void createView() {
		int ww = context.getResources().getDisplayMetrics().widthPixels;
		baseView = LayoutInflater.from(context).inflate(R.layout.login, null);
		TextView textTitle = (TextView)baseView.findViewById(R.id.text_title);
		// The title takes 80% of the screen width; a 1080 px screen gives 864.
		textTitle.setWidth((int) (ww * 0.8));
		editProductId = (EditText)baseView.findViewById(R.id.edit_product_id);
		editProductId.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editSerialNo = (EditText)baseView.findViewById(R.id.edit_serial_no);
		editSerialNo.setOnFocusChangeListener(new EditTextFocusChangeListener());
		textMessage = (TextView)baseView.findViewById(R.id.text_message);
		setView(baseView);
		setNeutralButton("OK",new OnClickOKListener());
		setNegativeButton("アプリ終了",new OnClickCancelListener());
		setOnCancelListener(new ActivateFialedListener());
	}
}
