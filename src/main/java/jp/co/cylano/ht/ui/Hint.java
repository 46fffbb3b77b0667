/*
 * A View that holds a HintEntity and an optional JSHint, returns itself from getView, and reports
 * zero for all adjustments and coordinates.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.view.View;

import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.ht.script.JSHint;

public class Hint extends View implements HtView {

	private HintEntity he;
	
	public Context context;
	
	private JSHint jsHint;

	/**
	 * The context argument goes only to the View superclass; the public context field is not set
	 * here.
	 */
	public Hint(Context context,HintEntity hintEntity) {
		super(context);
		this.he=hintEntity;
	}

	public JSHint getJsHint() {
		return jsHint;
	}

	public void setJsHint(JSHint jsHint) {
		this.jsHint = jsHint;
	}

	public HintEntity getHe() {
		return he;
	}

	public void setHe(HintEntity he) {
		this.he = he;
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
		return this;
	}

	@Override
	public int getXcorrd() {
		
		return 0;
	}

	@Override
	public int getYcorrd() {
		
		return 0;
	}

}
