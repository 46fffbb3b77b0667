/*
 * Edits a shared AnalyzeOption, taken from the static option of MovieActivity or PictureActivity
 * depending on the host Context. Three seek bars map their 0-based progress to 1-based settings,
 * and their value labels update while dragging. A check box holds the base-point flag. The
 * settings are written back only when the positive button is pressed, so cancelling leaves the
 * option unchanged. With a MovieActivity host, both confirming and cancelling restart the movie
 * preview.
 */
package com.selnenix.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnenix.sdk.AnalyzeOption;
import com.selnenix.sdk.MovieActivity;
import com.selnenix.sdk.MoviePreview;
import com.selnenix.sdk.PictureActivity;
import com.selnenix.sdk.R;

public class OptionDialog extends AlertDialog.Builder implements DialogInterface.OnCancelListener{
	private Context context;
	private AnalyzeOption option;
	private MoviePreview moviePreview;
	private SeekBar seek_analyze_lebel;
	private SeekBar seek_maxcount;
	private SeekBar seek_thickness;
	private CheckBox checkBasePoint;
	public OptionDialog(Context context) {
		super(context);
		this.context = context;
		// Any host other than MovieActivity uses PictureActivity.option.
		if(context instanceof MovieActivity) {
			option = MovieActivity.option;
		} else {
			option = PictureActivity.option;
		}
		createView();
		setOnCancelListener(this);
	}
	private void createView() {
		int ww = context.getResources().getDisplayMetrics().widthPixels;
		View view = LayoutInflater.from(context).inflate(R.layout.set_option, null);
		TextView textTitle = (TextView)view.findViewById(R.id.text_title);
		textTitle.setWidth((int) (ww * 0.8));
		checkBasePoint = (CheckBox)view.findViewById(R.id.checkBasePoint);
		checkBasePoint.setChecked(option.isDrawBasePoint());
		TextView text = (TextView)view.findViewById(R.id.text_analyze_lebel_value);
		seek_analyze_lebel = (SeekBar)view.findViewById(R.id.seek_analyze_lebel);
		// Set directly because setProgress fires no callback when the bar already sits at the
		// target progress.
		text.setText(String.valueOf(option.getAnalizeLevel()));
		// The listener is attached before setProgress so a changed progress updates the label:
		// level 3 becomes progress 2 and the label shows "3".
		seek_analyze_lebel.setOnSeekBarChangeListener(new OnOptionSheekBarChangeListener(text));
		seek_analyze_lebel.setProgress(option.getAnalizeLevel()-1);
		text = (TextView)view.findViewById(R.id.text_maxcount_value);
		seek_maxcount = (SeekBar)view.findViewById(R.id.seek_maxcount);
		text.setText(String.valueOf(option.getMaxCodeCount()));
		seek_maxcount.setOnSeekBarChangeListener(new OnOptionSheekBarChangeListener(text));
		seek_maxcount.setProgress(option.getMaxCodeCount()-1);
		text = (TextView)view.findViewById(R.id.text_thickness_value);
		seek_thickness = (SeekBar)view.findViewById(R.id.seek_thickness);
		text.setText(String.valueOf(option.getThickness()));
		seek_thickness.setOnSeekBarChangeListener(new OnOptionSheekBarChangeListener(text));
		seek_thickness.setProgress(option.getThickness()-1);
		setView(view);
		setPositiveButton("決定", new OnClickOKListener());
		// The preview is fetched only for a MovieActivity host and stays null otherwise. Every
		// later use is guarded by the same instanceof test.
		if(context instanceof MovieActivity) {
			moviePreview = ((MovieActivity)context).getMoviePreview();
		}
	}
	private class OnOptionSheekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		private TextView view;
		public OnOptionSheekBarChangeListener(TextView view) {
			this.view = view;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Shows the 1-based value, so progress 0 reads as 1.
			view.setText(String.valueOf(progress+1));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	private class OnClickOKListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reverses the offset used at setup: progress 4 is stored as 5.
			option.setAnalizeLevel(seek_analyze_lebel.getProgress()+1);
			option.setMaxCodeCount(seek_maxcount.getProgress()+1);
			option.setThickness(seek_thickness.getProgress()+1);
			option.setDrawBasePoint(checkBasePoint.isChecked());
			if(context instanceof MovieActivity) {
				moviePreview.startPreview();
			}
		}
	}
	/**
	 * Runs on the back key or an outside touch. Slider changes are discarded, but the preview is
	 * still restarted.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(context instanceof MovieActivity) {
			moviePreview.startPreview();
		}
	}
}
