package jp.co.cylano.ht.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The Bluetooth reader's battery shown on the page (function 101): an outline with a cap, filled
 * to the level given in percent; green above 20%, red at or below.
 */
public class BatteryView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int power;

	public BatteryView(Context context) {
		super(context);
	}

	public void setPower(int power) {
		this.power = Math.max(0, Math.min(100, power));
		invalidate();
	}

	public int getPower() {
		return power;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int cap = Math.max(2, w / 10);
		int stroke = Math.max(1, h / 10);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.GRAY);
		canvas.drawRect(stroke, stroke, w - cap - stroke, h - stroke, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - cap, h / 3f, w, h * 2 / 3f, paint);
		paint.setColor(power > 20 ? Color.GREEN : Color.RED);
		float inner = (w - cap - 4 * stroke) * power / 100f;
		canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner, h - 2 * stroke, paint);
	}
}
