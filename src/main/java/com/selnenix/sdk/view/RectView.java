/*
 * Draws an overlay outlining each detected code as a closed green quadrilateral through its four
 * corners. Callers supply the detail list and the picture size through setters. onDraw maps each
 * corner into view coordinates through getScale, which divides by the picture size, so both sizes
 * must be non-zero before a draw with entries. The setters do not invalidate, so changes appear at
 * the next redraw.
 */
package com.selnenix.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selnenix.ccsdk.CCDetail;

import java.util.LinkedList;
import java.util.List;

public class RectView extends View {

	public static final int DISAPPEAR_TIME = 300;
	public int statusBarHeight;
	List<CCDetail> ddCcDetails = new LinkedList<CCDetail>();
	Paint paint;
	int picWidth;
	int picHeight;
	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The list is held by reference, so the caller's later changes show at the next draw.
		for(int i = 0; i < ddCcDetails.size();i++) {
			CCDetail ccDetail = ddCcDetails.get(i);
			Path path = new Path();
			path.moveTo(getScale(ccDetail.topLeft.X, true),
					getScale(ccDetail.topLeft.Y, false));
			path.lineTo(getScale(ccDetail.topRight.X, true),
					getScale(ccDetail.topRight.Y, false));
			path.lineTo(getScale(ccDetail.bottomRight.X, true),
					getScale(ccDetail.bottomRight.Y, false));
			path.lineTo(getScale(ccDetail.bottomLeft.X, true),
					getScale(ccDetail.bottomLeft.Y, false));
			path.close();
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Scales X by layout width over picHeight and Y by layout height over picWidth, then subtracts
	 * 85 from Y after the division. For example, X 540 with width 720 and picHeight 1080 gives
	 * 360, and Y 960 with height 1280 and picWidth 1920 gives 640 - 85 = 555. The product is
	 * computed in long. A zero picture size throws ArithmeticException.
	 */
	private int getScale(long src, boolean width) {
		int ret = 0;
		if (width) {
			ret = (int) (src * this.getLayoutParams().width / picHeight);
		} else {
			ret = (int) (src * this.getLayoutParams().height / picWidth-85);
		}

		return ret;
	}
	public List<CCDetail> getDdCcDetails() {
		return ddCcDetails;
	}

	public void setDdCcDetails(List<CCDetail> ddCcDetails) {
		this.ddCcDetails = ddCcDetails;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}
}
