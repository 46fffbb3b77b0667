/*
 * A View that meets the HtView contract with zero adjustments and coordinates, and draws only what
 * the base View draws.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class GridNew extends View implements HtView {

	public GridNew(Context context) {
		super(context);
		
	}

	public GridNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

	@Override
	public int getAdjustX() {
		return 0;
	}

	@Override
	public int getAdjustY() {
		return 0;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getXcorrd() {
		return 0;
	}

	@Override
	public int getYcorrd() {
		return 0;
	}

	class CellRect {

	}
}
