package iRbbonMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the third-party ribbon (slide-out side) menu library's RibbonMenuView, which no
 * registry serves: a plain panel that toggleMenu() shows and hides.
 */
public class RibbonMenuView extends LinearLayout {

	public RibbonMenuView(Context context) {
		super(context);
	}

	public RibbonMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggleMenu() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
