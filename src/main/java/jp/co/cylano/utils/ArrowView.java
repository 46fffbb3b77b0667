package jp.co.cylano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The drop-down arrow drawn on a Combobox: a downward triangle sized from the control's height.
 */
public class ArrowView extends View {
	private final int size;

	public ArrowView(Context context, AttributeSet attrs, int height) {
		super(context, attrs);
		this.size = Math.max(height / 2, 1);
	}

	/**
	 * The arrow as a drawable with its bounds set, ready for setCompoundDrawables.
	 */
	public Drawable getDrawable() {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(0, size / 4f);
		path.lineTo(size, size / 4f);
		path.lineTo(size / 2f, size * 3 / 4f);
		path.close();
		canvas.drawPath(path, paint);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
