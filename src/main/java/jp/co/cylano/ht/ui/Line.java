/*
 * Draws one straight line described by a LineEntity. The view fills its RelativeLayout parent, so
 * the start and end coordinates are in the parent's space and the reported position is 0,0.
 * Horizontal and vertical adjust values are decoded through ByteMothedFactory.parserAdjust.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.cylano.entity.LineEntity;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;

public class Line extends View implements HtView {

	private LineEntity line;

	Context context;

	/**
	 * Leaves line null; onDraw reads line without a check, so drawing requires the LineEntity
	 * constructor.
	 */
	public Line(Context context) {
		super(context);
	}

	public Line(Context context, LineEntity line) {
		super(context);
		this.context = context;
		this.line = line;
	}

	/**
	 * Match-parent parameters let line coordinates address the whole parent area.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public Line(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	public Line(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		Paint paint = new Paint();
		Shader defaultShader = paint.getShader();
		paint.setStrokeWidth(line.getBorder());
		paint.setColor(line.getFgColor());
		paint.setAntiAlias(true);
		// Border styles 2 and 4 draw dashes of 20 px with gaps of 10 px, starting 30 px into the
		// pattern.
		if (line.getBorder_style() == 2 || line.getBorder_style() == 4) {
			//虚线
			PathEffect effects = new DashPathEffect(new float[] { 20, 10, 20,
					10 }, 30);
			paint.setPathEffect(effects);
		}
		//渐变
		if (line.isGradient()) {
			// The shade runs from the foreground color at the start point to the background color
			// at the end point and mirrors beyond the ends.
			Shader shader = new LinearGradient(line.getStartx(),
					line.getStarty(), line.getEndx(), line.getEndy(), line.getFgColor(),
					line.getBgColor(), Shader.TileMode.MIRROR);
			paint.setShader(shader);
		}

		paramCanvas.drawLine(line.getStartx(), line.getStarty(), line.getEndx(),
				line.getEndy(), paint);
		paint.setShader(defaultShader);
	}

	@Override
	public int getXcorrd() {
		return 0;
	}

	@Override
	public int getYcorrd() {
		return 0;
	}

	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(line.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(line.getAdjusty());
	}

	@Override
	public View getView() {
		return this;
	}
}
