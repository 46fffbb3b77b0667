package jp.co.cylano.ht.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageButton;

import jp.co.cylano.utils.Logout;

/**
 * The app's own ImageButton: it writes its key presses and releases to the operation log itself, since
 * BaseActivity logs keys only while focus is on none of the custom controls.
 */
public class CustomImageButton extends ImageButton {

	public CustomImageButton(Context context) {
		super(context);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logout.writeKeyBoardLog(Logout.KEYBOARD_STATE_KEY_DOWN, keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logout.writeKeyBoardLog(Logout.KEYBOARD_STATE_KEY_UP, keyCode);
		return super.onKeyUp(keyCode, event);
	}
}
