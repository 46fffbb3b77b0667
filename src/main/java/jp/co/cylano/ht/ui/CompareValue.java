/*
 * A view that stores a CompareValueEntity so it can be handled like other HtView items. Its X, Y
 * and adjustment getters are fixed at 0, placing it at the origin for position ordering. Only the
 * entity constructor sets the context and entity fields.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cylano.entity.CompareValueEntity;

public class CompareValue extends View implements HtView  {
	public Context context;
	public CompareValueEntity cve;

	
	public CompareValue(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CompareValue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompareValue(Context context ,CompareValueEntity cve ) {
		super(context);
		this.context = context;
		this.cve = cve;
	}

	@Deprecated
	public int getXcorrd() {
		return 0;
	}

	@Deprecated
	public int getYcorrd() {
		return 0;
	}
	
	@Deprecated
	public int getAdjustX() {
		return 0;
	}

	@Deprecated
	public int getAdjustY() {
		return 0;
	}

	@Override
	public View getView() {
		return this;
	}
}
