/*
 * Draws a rounded-rectangle frame whose border width, colours, corner radius, style and size all
 * come from a FrameEntity, and places it in a RelativeLayout by turning the entity's grid position
 * into pixel margins. The two-argument constructor is the one that sets the entity and the
 * GlobeApplication, which onDraw, getParams and getView all read. getView either returns the frame
 * itself or wraps it under a title label.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.cylano.entity.FrameEntity;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.application.GlobeApplication;

public class Frame extends View implements HtView {

	int height;

	String title;

	GlobeApplication globe;

	/**
	 * Only the two-argument constructor assigns this field.
	 */
	private FrameEntity frameEntity;

	Context context;

	public Frame(Context context, FrameEntity frameEntity) {
		super(context);
		this.context = context;
		Activity activity = (Activity) context;
		this.frameEntity = frameEntity;
		// The context must be an Activity whose application is a GlobeApplication; globe supplies
		// the row height, horizontal scale and font size.
		globe = (GlobeApplication) activity.getApplication();
		title = frameEntity.getTitle();
		title = "";
	}

	public Frame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Frame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Frame(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		// Keeps the Paint's starting shader so it can be restored before stroking, which keeps a
		// gradient fill off the outline.
		Shader shade = paint.getShader();
		paint.setStrokeWidth(frameEntity.getBorder());
		paint.setColor(frameEntity.getFgColor());
		paint.setAntiAlias(true);

		// Styles 3 and 4 draw dashed lines, 20 on and 10 off, starting 30 into the pattern.
		if (frameEntity.getBorder_style() == 3 || frameEntity.getBorder_style() == 4) {
			paint.setPathEffect(new DashPathEffect(new float[] { 20, 10, 20, 10 }, 30));
		}

		RectF mRectf = new RectF();


		mRectf.top = frameEntity.getBorder() - 1;

		mRectf.left = frameEntity.getBorder();

		mRectf.right = frameEntity.getWidth() - frameEntity.getBorder();

		mRectf.bottom = frameEntity.getHeight() - frameEntity.getBorder();


		// A background colour of zero means no fill, so only the outline is drawn.
		if (frameEntity.getBgColor() != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(frameEntity.getBgColor());
			if (frameEntity.isGradient()) {
				// Vertical gradient from fgColor at the top edge to bgColor at the bottom,
				// mirrored beyond the rectangle.
				paint.setShader(new LinearGradient(mRectf.left, mRectf.top, mRectf.left, mRectf.bottom, frameEntity
						.getFgColor(), frameEntity.getBgColor(), Shader.TileMode.MIRROR));
			}
			canvas.drawRoundRect(mRectf, frameEntity.getCorner(), frameEntity.getCorner(), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(frameEntity.getFgColor());
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setShader(shade);
		canvas.drawRoundRect(mRectf, frameEntity.getCorner(), frameEntity.getCorner(), paint);

		// Styles 2 and 4 add a second outline inset by twice the border plus 5 on each side; a
		// border of 2 gives an inset of 9.
		if (frameEntity.getBorder_style() == 4 || frameEntity.getBorder_style() == 2) {
			RectF inRect = new RectF();
			inRect.top = (frameEntity.getBorder() * 2) + 5;

			inRect.left = (frameEntity.getBorder() * 2) + 5;

			inRect.right = frameEntity.getWidth() - (frameEntity.getBorder() * 2) - 5;

			inRect.bottom = frameEntity.getHeight() - (frameEntity.getBorder() * 2) - 5;
			canvas.drawRoundRect(inRect, frameEntity.getCorner(), frameEntity.getCorner(), paint);
		}
	}

	public RelativeLayout.LayoutParams getParams() {
		int width = frameEntity.getWidth();
		int height = frameEntity.getHeight();

		if (isTitle()) {
			height = frameEntity.getHeight() + globe.getClospan_height();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Adjust values count tenths of a cell.
		float adjusty = getAdjustY() / 10.0f;
		float adjustx = getAdjustX() / 10.0f;
		float sscale = globe.getBitmap();

		// Columns start at 1. With x=3, scale 8 and adjust 5, adjustx is 0.5, so left is 2*8 plus
		// (int)(0.5*8), giving 20.
		int left = (int) ((frameEntity.getX() - 1) * sscale + (int) (adjustx * sscale));
		// Same formula as left, but with the row height as the unit instead of the scale.
		int top = (frameEntity.getY() - 1) * globe.getClospan_height() + (int) (adjusty * globe.getClospan_height());

		params.leftMargin = left;
		params.topMargin = top;
		return params;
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
	public View getView() {

		// With a title, the frame sits below a row-height TextView in a vertical LinearLayout; the
		// label swaps the frame's colours and is indented one pixel past the corner radius.
		if (!isTitle()) {
			return this;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				globe.getClospan_height());
		TextView textView = new TextView(context);
		textView.setText(frameEntity.getTitle());
		textView.setTextSize(globe.getFontSize());
		params.leftMargin = frameEntity.getCorner() + 1;
		textView.setBackgroundColor(frameEntity.getFgColor());
		textView.setTextColor(frameEntity.getBgColor());

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(textView, params);

		linearLayout.addView(this);
		return linearLayout;
	}

	private boolean isTitle() {
		// Null and the empty string both count as no title.
		if (title == null || "".equals(title)) {
			return false;
		}
		return true;
	}

	@Override
	public int getAdjustX() {
		// The entity's raw adjust value is converted by ByteMothedFactory.parserAdjust before use.
		return ByteMothedFactory.parserAdjust(frameEntity.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(frameEntity.getAdjusty());
	}

}
