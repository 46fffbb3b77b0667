/*
 * A view that only carries a CompareEntity so that it can sit among HtView items. Each of its
 * coordinate and adjustment getters returns 0. The context and entity fields are set only by the
 * constructor that takes an entity; the other two constructors leave them null.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cylano.entity.CompareEntity;

public class Compare extends View implements HtView {
	public Context context;
	public CompareEntity ce;


	public Compare(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Compare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Compare(Context context ,CompareEntity ce) {
		super(context);
		this.context = context;
		this.ce = ce;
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
