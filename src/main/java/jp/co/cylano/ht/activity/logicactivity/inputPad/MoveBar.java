/*
 * Makes this text view a drag handle for a floating window. Each touch moves the whole root view
 * by rewriting its WindowManager layout params and applying them through the hosting
 * BaseActivity's mWindowManager. ACTION_DOWN records where the finger sits inside the view, and
 * MOVE and UP then place the window so that point follows the finger.
 */
package jp.co.cylano.ht.activity.logicactivity.inputPad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class MoveBar extends TextView {
	/**
	 * When false, x is mirrored against globe.getWidth(), less half this view's width, instead of
	 * using the raw screen x.
	 */
	public boolean left = true;

	private float mTouchStartX, mTouchStartY, x, y;

	public Context ctx;
	
	private GlobeApplication globe;

	public MoveBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	public MoveBar(Context context) {
		super(context);
		this.ctx = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The context must be a BaseActivity whose application is a GlobeApplication, or these
		// casts fail.
		globe = (GlobeApplication) ((BaseActivity) ctx).getApplication();
		if(left){
			x = event.getRawX();
		}else{
			x = globe.getWidth() - event.getRawX()-getWidth()/2;
		}
		
		y = event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();
			// Zeroing the offsets means a MOVE that arrives without a DOWN places the window at
			// the raw finger point.
			mTouchStartX = mTouchStartY = 0;
			break;
		}

		return true;
	}

	private void updateViewPosition() {
		BaseActivity mAct = (BaseActivity) ctx;

		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getRootView()
				.getLayoutParams();
		lp.x = (int) (x - mTouchStartX);
		lp.y = (int) (y - mTouchStartY);
		// Only the window whose root id is input_pad_content has its position kept in
		// globe.inputLocation.
		if(getRootView().getId() == R.id.input_pad_content){
			globe.inputLocation[0] = (int) (x - mTouchStartX);
			globe.inputLocation[1] = (int) (y - mTouchStartY);
		}
		
		mAct.mWindowManager.updateViewLayout(getRootView(), lp);
	}

}
