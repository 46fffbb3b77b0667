/*
 * Offers two ways to choose a picture for the host Activity. The gallery button launches an image
 * ACTION_PICK with request code 0, so the result arrives in the host's onActivityResult. The
 * camera button shows the host's PicturePreview and hides its empty-state label. Both buttons are
 * plain views inside the layout, so they dismiss through the stored dialog field. That field is
 * set only by create(), which must run before any click.
 */
package com.selnenix.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnenix.sdk.PicturePreview;
import com.selnenix.sdk.R;

public class SelectDialog extends AlertDialog.Builder {
	private Context context;
	private AlertDialog dialog;

	private class OnClickListenerForCamera implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PicturePreview imageCamera = (PicturePreview) ((Activity) context)
					.findViewById(R.id.image_camera);
			imageCamera.setVisibility(View.VISIBLE);
			TextView label = (TextView) ((Activity) context)
					.findViewById(R.id.image_empty);
			label.setVisibility(View.GONE);
			dialog.dismiss();
		}
	}
	private class OnClickListenerForSelect implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			((Activity) context).startActivityForResult(intent, 0);

			dialog.dismiss();
		}
	}

	public SelectDialog(Context context) {
		super(context);
		this.context = context;
		createView();
	}
	/**
	 * Keeps the built dialog, which the custom buttons need because they are not standard dialog
	 * buttons. Builder.show() also goes through create().
	 */
	@Override
	public AlertDialog create() {
		dialog = super.create();
		return dialog;
	}
	private void createView() {
		int ww = context.getResources().getDisplayMetrics().widthPixels;
		View view = LayoutInflater.from(context).inflate(R.layout.select, null);
		TextView textTitle = (TextView) view.findViewById(R.id.text_title);
		textTitle.setWidth((int) (ww * 0.8));
		Button btn = (Button) view.findViewById(R.id.button_galley);
		btn.setText("ギャラリーから選択");
		btn.setOnClickListener(new OnClickListenerForSelect());
		btn = (Button) view.findViewById(R.id.button_camera);
		btn.setText("カメラ撮影");
		btn.setOnClickListener(new OnClickListenerForCamera());
		// With a null listener, the cancel button only closes the dialog.
		setNegativeButton("キャンセル", null);
		setView(view);
	}
}
