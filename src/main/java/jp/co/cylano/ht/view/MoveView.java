/*
 * A TextView that drags the whole window it sits in when touched. show() finds the MoveView inside
 * a root view and adds that root to the WindowManager, using the given layout params or built
 * top-left defaults. It sets the static left/up flags from the params' gravity. onTouchEvent
 * converts raw screen coordinates into distances from the anchored edges and records the press
 * offset on down. On move and up, updateViewPosition writes the new position into the root's
 * window params, pushes them to the WindowManager and reports them to the callback; remove() takes
 * the window away.
 */
package jp.co.cylano.ht.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 此View可拖动
 */
public class MoveView extends TextView {

    /**
     * Kept so getWindowManager can fetch the window service on demand.
     */
    public Context ctx;
    /**
     * Touch position in screen pixels, measured from the anchored edges and refreshed on every
     * touch event.
     */
    private float x;
    private float y;


    private float mTouchStartX;
    private float mTouchStartY;

    /**
     * Built once by getWindowManagerLayoutParams; setWindowManagerLayoutParams can replace it
     * before show() uses it.
     */
    private WindowManager.LayoutParams layout_params_view;
    // View的坐标是否以屏幕左侧/上侧为基准
    public static boolean left = true;
    /**
     * Both flags are static, so they apply to every MoveView and the last show() call decides
     * them.
     */
    public static boolean up = true;
    MoveCallBack callBack;

    public void setCallBack(MoveCallBack callBack) {
	this.callBack = callBack;
    }

    /**
     * Screen size read once in the constructor, used to mirror raw coordinates for right or bottom
     * anchoring.
     */
    private int width;
    private int height;

    public MoveView(Context context) {

	super(context);
	ctx = context;
	// The context is cast to Activity, so a non-Activity context throws ClassCastException here.
	DisplayMetrics dm = new DisplayMetrics();
	((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(dm);
	width = dm.widthPixels;
	height = dm.heightPixels;
    }

    public MoveView(Context context, AttributeSet attrs) {

	super(context, attrs);
	ctx = context;
	DisplayMetrics dm = new DisplayMetrics();
	((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(dm);
	width = dm.widthPixels;
	height = dm.heightPixels;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	if (left) {
	    x = event.getRawX();
	} else {
	    // Example: width 1080 and raw x 1000 give x = 80, the distance from the right edge.
	    x = width - event.getRawX();
	}
	if (up) {
	    y = event.getRawY();
	} else {
	    y = height - event.getRawY();
	}

	int action = event.getAction();
	switch (action) {
	case MotionEvent.ACTION_DOWN:
	    // The finger's offset inside the view at press time, measured from the anchored edge. It is
	    // subtracted on move and up so the view does not jump its corner to the finger.
	    mTouchStartX = left ? event.getX() : getRootView().getWidth() - event.getX();
	    mTouchStartY = up ? event.getY() : getRootView().getHeight() - event.getY();
	    break;
	case MotionEvent.ACTION_MOVE:
	    updateViewPosition();
	    break;
	case MotionEvent.ACTION_UP:
	    updateViewPosition();
	    // Cleared so a stale offset is not reused if a move arrives without a fresh down.
	    mTouchStartX = mTouchStartY = 0;
	    break;
	}
	// Consumes every event so the view keeps receiving move and up after down.
	return true;
    }

    private void updateViewPosition() {
	WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getRootView()
		.getLayoutParams();
	// Example: finger at x 300, pressed 20 px into the view, gives lp.x = 280; with right gravity
	// this counts from the right edge.
	lp.x = (int) (x - mTouchStartX);
	lp.y = (int) (y - mTouchStartY);
	// The root is updated, not this view, because the root is the window that show() added.
	getWindowManager().updateViewLayout(getRootView(), lp);
	if (callBack != null) {
	    callBack.moveTrace(lp.x, lp.y);
	}
    }

    public WindowManager getWindowManager() {
	return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams getWindowManagerLayoutParams(int x, int y) {
	if (layout_params_view == null) {
	    layout_params_view = new WindowManager.LayoutParams(
		    WindowManager.LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.WRAP_CONTENT,
		    -1, 8 | 512,
		    PixelFormat.TRANSLUCENT);
	    // Top-left gravity makes x and y offsets from the screen's top-left, matching left = up =
	    // true in show().
	    layout_params_view.gravity = Gravity.LEFT | Gravity.TOP;
	    layout_params_view.x = x;
	    layout_params_view.y = y;
	}
	return layout_params_view;
    }

    public void setWindowManagerLayoutParams(WindowManager.LayoutParams layout_params_view) {
	this.layout_params_view = layout_params_view;
    }

    /**
     * 在parentView中找moveBarId对应的MoveView，使得这个MoveView能在parentView上移动
     * 
     * @param parentView
     *            MoveView所在的View
     * @param moveBarId
     *            MoveView的ID
     * @param x
     *            MoveView的起始x坐标，画布左上角为原点
     * @param y
     *            MoveView的起始y坐标，画布左上角为原点
     * @return 显示的移动view
     * @throws NullMoveViewException
     *             parentView中没有对应ID的MoveView，或parentView和MoveView的根结点不是同一个
     * 
     */
    @SuppressLint("RtlHardcoded")
	public static MoveView show(View parentView, int moveBarId, int x, int y,
	    WindowManager.LayoutParams... params) throws NullMoveViewException {
	MoveView moveview = (MoveView) parentView.findViewById(moveBarId);
	if (moveview == null) {
	    throw new NullMoveViewException("parentView中不存在id为moveBarId的MoveView",
		    NullMoveViewException.HAVENOT_MOVEVIEW);
	}
	// The root itself is added as the window and moved, so parentView must be that root.
	if (moveview.getRootView() != parentView) {
	    throw new NullMoveViewException("parentView不是该MoveView的根view",
		    NullMoveViewException.NOT_ROOTVIEW);
	}
	if (params.length != 0) {
	    // Only the first params are used. A gravity outside the four combinations below leaves the
	    // flags as they were.
	    moveview.getWindowManager().addView(parentView, params[0]);
	    if (params[0].gravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
		left = false;
		up = false;
	    } else if (params[0].gravity == (Gravity.RIGHT | Gravity.TOP)) {
		left = false;
		up = true;
	    } else if (params[0].gravity == (Gravity.LEFT | Gravity.TOP)) {
		left = true;
		up = true;
	    } else if (params[0].gravity == (Gravity.LEFT | Gravity.BOTTOM)) {
		left = true;
		up = false;
	    }
	} else {
	    left = true;
	    up = true;
	    moveview.getWindowManager().addView(parentView,
		    moveview.getWindowManagerLayoutParams(x, y));
	}
	return moveview;
    }

    public void remove() {
	// Removes the root window that show() added.
	getWindowManager().removeView(getRootView());
    }

    /**
     * Carries a code telling the two show() failures apart; the message lives in its own field and
     * getMessage returns it.
     */
    public static class NullMoveViewException extends Exception {
	public static final int HAVENOT_MOVEVIEW = 0;// parentView中不存在id为moveBarId的MoveView
	public static final int NOT_ROOTVIEW = 1;// parentView和MoveView的根结点不是同一个
	private static final long serialVersionUID = 1L;
	String message;
	int code;

	public NullMoveViewException(String message, int code) {
	    this.message = message;
	    this.code = code;
	}

	@Override
	public String getMessage() {
	    return message;
	}

	public void setMessage(String message) {
	    this.message = message;
	}

	public int getCode() {
	    return code;
	}

	public void setCode(int code) {
	    this.code = code;
	}
    }
}
