/*
 * A view that only holds a CompareGroupEntity so that it fits the HtView interface. Its position
 * and adjustment getters all return 0, so any Y-then-X ordering treats it as sitting at the
 * origin. Only the entity constructor fills the context and entity fields.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cylano.entity.CompareGroupEntity;

public class CompareGroup extends View implements HtView {

	public Context context;
	public CompareGroupEntity cge;


	public CompareGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public CompareGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompareGroup(Context context,CompareGroupEntity cge) {
		super(context);
		this.context = context;
		this.cge = cge;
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
