/*
 * Collects finger strokes in path while the finger is down. When the finger lifts, it draws that
 * path into cacheBitmap through cacheCanvas and resets it, and onDraw paints the cache and then
 * the stroke still in progress. The cache is made in onSizeChanged, so before the first layout
 * clear only invalidates and save writes nothing. clear repaints the cache with backColor and then
 * backBitmap, and the setters for both call it, which also wipes any signature. save reads only
 * the cache, cropped by clearBlank when asked.
 */
package jp.co.cylano.ht.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature pad of SignatureActivity: strokes drawn with the finger over a background colour
 * and an optional background picture (stretched to the pad when pulling is on), saved as PNG.
 */
public class LinePathView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Bitmap backBitmap;
	/**
	 * Read only by clear, so a change shows at the next clear or background change.
	 */
	private boolean isPulling;
	/**
	 * Set by a move or a lift, so even a tap counts once lifted; only clear resets it.
	 */
	private boolean touched;
	private int backColor = Color.WHITE;
	private float lastX;
	private float lastY;

	public LinePathView(Context context) {
		this(context, null);
	}

	public LinePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);
		paint.setColor(Color.BLACK);
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
		clear();
	}

	public void setIsPulling(boolean isPulling) {
		this.isPulling = isPulling;
	}

	public void setBackBitmap(Bitmap backBitmap) {
		this.backBitmap = backBitmap;
		clear();
	}

	public void setPaintWidth(int width) {
		paint.setStrokeWidth(width);
	}

	public void setPenColor(int color) {
		paint.setColor(color);
	}

	public boolean getTouched() {
		return touched;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			clear();
		}
	}

	/**
	 * Wipes the strokes back to the background colour and picture.
	 */
	public void clear() {
		touched = false;
		path.reset();
		if (cacheCanvas != null) {
			cacheCanvas.drawColor(backColor);
			if (backBitmap != null) {
				if (isPulling) {
					cacheCanvas.drawBitmap(backBitmap, null,
							new Rect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight()), null);
				} else {
					cacheCanvas.drawBitmap(backBitmap, 0, 0, null);
				}
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move curves through the previous point and ends halfway to the new one,
				// which smooths the stroke: from (10,10) to (20,30) the segment ends at (15,20).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				touched = true;
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				touched = true;
				if (cacheCanvas != null) {
					// Committing on lift keeps finished strokes in the cache, so onDraw draws only
					// the one open stroke.
					cacheCanvas.drawPath(path, paint);
				}
				path.reset();
				break;
			default:
				break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		// Returning true keeps the move and up events coming after a down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Writes the pad to path as PNG; with clearBlank the picture is cut to the area that differs
	 * from the background colour, keeping blank pixels of margin around it.
	 */
	public void save(String path, boolean clearBlank, int blank) throws IOException {
		if (cacheBitmap == null) {
			return;
		}
		Bitmap bitmap = cacheBitmap;
		if (clearBlank) {
			bitmap = clearBlank(bitmap, blank);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The PNG is built in memory first, so the file is opened only after compression is done.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bos.toByteArray());
		} finally {
			out.close();
		}
	}

	private Bitmap clearBlank(Bitmap bp, int blank) {
		int w = bp.getWidth();
		int h = bp.getHeight();
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Any pixel unlike backColor counts, including those of a background picture.
				if (bp.getPixel(x, y) != backColor) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// Nothing differs from the background, so the pad is returned uncropped.
		if (right < 0) {
			return bp;
		}
		// The margin is clamped to the bitmap: with w 100, marks in columns 10 to 40 and blank 5,
		// columns 5 to 45 are kept, 41 pixels wide.
		left = Math.max(0, left - blank);
		top = Math.max(0, top - blank);
		right = Math.min(w - 1, right + blank);
		bottom = Math.min(h - 1, bottom + blank);
		return Bitmap.createBitmap(bp, left, top, right - left + 1, bottom - top + 1);
	}
}
