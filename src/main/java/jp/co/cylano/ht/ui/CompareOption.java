/*
 * A view that wraps a CompareOptionEntity under the HtView interface with no drawing or input of
 * its own. All four coordinate and adjust getters return 0. The context and entity stay null
 * unless the constructor taking an entity is used.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cylano.entity.CompareOptionEntity;

public class CompareOption extends View implements HtView {
	public Context context;
	public CompareOptionEntity coe;


	public CompareOption(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}


	public CompareOption(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CompareOption(Context context,CompareOptionEntity coe) {
		super(context);
		this.context = context;
		this.coe = coe;
	}

	@Deprecated
	public int getAdjustX() {
		return 0;
	}
	@Deprecated
	public int getAdjustY() {
		return 0;
	}

	@Deprecated
	public int getXcorrd() {
		return 0;
	}

	@Deprecated
	public int getYcorrd() {
		return 0;
	}



	@Override
	public View getView() {
		return this;
	}

}
