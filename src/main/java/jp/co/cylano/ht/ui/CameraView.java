/*
 * A camera preview that is also placed on the grid; tapping it alternately takes a picture and
 * restarts the preview. Storing the captured bitmap through setOriginalBitmap posts a multi-choice
 * dialog to the activity's handler. AnalyzeTask runs the color-code analysis on that bitmap in the
 * background and closes the progress dialog from showDialog whether or not it succeeds. getParams
 * turns the frame entity's 1-based grid position and tenth-cell adjustments into layout margins.
 * The context must be an Activity that is also an ActivityDataMethodImpl, since both casts are
 * made.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnenix.ccsdk.CCDetail;
import com.selnenix.ccsdk.CCSDK;
import com.selnenix.sdk.PictureActivity;
import com.selnenix.sdk.PicturePreview;

import java.util.List;

import jp.co.cylano.entity.FrameEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.application.GlobeApplication;

public class CameraView extends PicturePreview implements HtView, View.OnClickListener {

	/**
	 * True when the next tap should take a picture; onClick flips it after each tap.
	 */
	boolean isStartCamera = false;
	/**
	 * Only logs the item index and whether it was checked or unchecked.
	 */
	public DialogInterface.OnMultiChoiceClickListener clickListener = new DialogInterface.OnMultiChoiceClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			System.out.println("index:" + which + "-ischeck:" + isChecked);
		}
	};

	Context context;
	GlobeApplication globe;

	String title;

	int height;
	private FrameEntity frameEntity;
	public ProgressDialog proDialog;

	Bitmap originalBitmap;
	public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}

	public CameraView(Context context, FrameEntity frameEntity) {
		super(context, null);
		isStartCamera = true;
		this.context = context;
		Context activity = context;
		this.frameEntity = frameEntity;
		globe = (GlobeApplication) ((Activity) activity).getApplication();
		// 获取标题，如果是空的,那高度应该不必考虑标题而且没有标题.
		title = frameEntity.getTitle();
		// The title is cleared right after it is read, so getParams never adds a title row to the
		// height.
		title = "";
		setOnClickListener(this);
	}
	public void setOriginalBitmap(Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
		((ActivityDataMethodImpl)context).hander.post(new Runnable() {
			
			@Override
			public void run() {
				showCheckBox();
			}
		});
	}

	public RelativeLayout.LayoutParams getParams() {
		int w = frameEntity.getWidth();
		int h = frameEntity.getHeight();
		if (title != null && !"".equals(title)) {
			h = frameEntity.getHeight() + globe.getClospan_height();
		}
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
		// Margins follow the grid: x=2, an adjustment of 5 and bitmap 12.0 give leftMargin 12 + 6
		// = 18; rows use the row height the same way.
		float ry = (getAdjustY() / 10f);
		float rx = ((getAdjustX()) / 10f);
		float width = globe.getBitmap();
		p.leftMargin = (int) ((frameEntity.getX() - 1) * width + (int) (rx * width));
		p.topMargin = (frameEntity.getY() - 1) * globe.getClospan_height()
		        + (int) (ry * globe.getClospan_height());
		return p;
	}

	@Override
	public int getXcorrd() {
		return frameEntity.getX();
	}

	@Override
	public int getYcorrd() {
		return frameEntity.getY();
	}

	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(frameEntity.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(frameEntity.getAdjusty());
	}

	@Override
	public void onClick(View v) {
		// The first tap captures, the second restarts the preview, and the cycle repeats.
		if (isStartCamera) {
			takePicture();
		} else {
			mCamera.stopPreview();
			mCamera.startPreview();
		}
		isStartCamera = !isStartCamera;
	}
	public void showDialog() {
		proDialog = new ProgressDialog(context);
		proDialog.setTitle("解析中...");
		proDialog.setMessage("彩码解析中，请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}
	public void closeDialog() {
		// Does nothing when no dialog was shown or it is already closed.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	private class AnalyzeTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions are swallowed, leaving analyzeResultList as it was; the finally step
			// closes the progress dialog on the handler's thread in either case.
			try {
				analyzeResultList = CCSDK.Analyze(originalBitmap, PictureActivity.option.getMaxCodeCount(), PictureActivity.option.getAnalizeLevel());
			} catch (Exception e) {

			} finally {
				((ActivityDataMethodImpl)context).hander.post(new Runnable() {
					
					@Override
					public void run() {
						closeDialog();
					}
				});
			}
			return null;
		}

	}

	private List<CCDetail> analyzeResultList;

	public void showCheckBox() {
		// Represents the displayed string of an option.
		final String[] CHECK_ITEM = new String[] { "1", "2", "3", "4", "5", "6" };
		
		// Six fixed labels, none checked at first; both buttons have null listeners, so they only
		// close the dialog.
		new AlertDialog.Builder(context)
		        .setTitle("合计   0个")
		        // Same as setItems(), but adds the check marks.
		        .setMultiChoiceItems(CHECK_ITEM, null, clickListener)
		        .setPositiveButton("确定", null)
		        .setNegativeButton("取消", null).show();
	}

	public ImageView analyzeView;

	@Override
	public View getView() {
		return this;
	}

}
