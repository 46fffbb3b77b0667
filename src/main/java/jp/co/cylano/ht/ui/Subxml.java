/*
 * Wraps a SubxmlEntity in a plain View so that it can be handled as an HtView. Only the entity
 * constructor stores the context and entity. The position and adjust methods always return 0, and
 * getView returns the view itself.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cylano.entity.SubxmlEntity;

public class Subxml extends View implements HtView {

	public SubxmlEntity se;
	public Context context;
	
	public Subxml(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public Subxml(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Subxml(Context context,SubxmlEntity se) {
		super(context);
		this.context = context;
		this.se = se;
	}
	
	@Deprecated
	@Override
	public int getXcorrd() {
		return 0;
	}
	
	@Deprecated
	@Override
	public int getYcorrd() {
		return 0;
	}
	@Deprecated
	@Override
	public int getAdjustX() {
		return 0;
	}
	
	@Deprecated
	@Override
	public int getAdjustY() {
		return 0;
	}

	@Override
	public View getView() {
		return this;
	}
}
