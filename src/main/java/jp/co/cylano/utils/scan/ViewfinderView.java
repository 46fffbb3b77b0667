/*
 * Decoding supplies points through addPossibleResultPoint, and the screen sets the capture
 * rectangle with setFrame. Both request a redraw with postInvalidate, which may be called from any
 * thread, and onDraw paints the latest state.
 */
package jp.co.cylano.utils.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera scan overlay of layout/scan_main2: darkens the preview outside the capture frame,
 * outlines the frame and marks the candidate points ZXing reports while decoding.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> points = new ArrayList<ResultPoint>();
	/**
	 * Until setFrame gives a rectangle, onDraw paints nothing.
	 */
	private Rect frame;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFrame(Rect frame) {
		this.frame = frame;
		postInvalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (points) {
			points.add(point);
			// Only the 20 most recent points are kept, and the oldest is dropped first.
			if (points.size() > 20) {
				points.remove(0);
			}
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four rectangles cover everything outside the frame: full-width strips above and below
		// it, and side pieces level with it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.YELLOW);
		synchronized (points) {
			for (ResultPoint point : points) {
				// Point coordinates are drawn offset by the frame's top-left corner.
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 4, paint);
			}
		}
	}
}
