package jp.co.cylano.ht.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Root of layout/table_layout: the horizontal scroller around a Table or Grid (Table reads it as a
 * HorizontalScrollView, Grid as this class).
 */
public class CustomScrollView extends HorizontalScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
