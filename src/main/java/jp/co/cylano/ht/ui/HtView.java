/*
 * Contract for screen elements: their view, position and adjustment offsets.
 */
package jp.co.cylano.ht.ui;

import android.view.View;

public interface HtView {
	public int getAdjustX();
	public int getAdjustY();
	public View getView();
	public int getXcorrd();
	public int getYcorrd();
}
