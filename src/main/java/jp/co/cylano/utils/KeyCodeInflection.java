/*
 * Maps Android key codes to one-character button labels and, for the "mc95" device type, clicks
 * the activity button registered under that label. doBindButton looks the code up in kMap, then
 * the label in the activity's keyMap, and reports whether a click happened.
 */
package jp.co.cylano.utils;

import android.view.KeyEvent;

import java.util.HashMap;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.ui.Button;

public class KeyCodeInflection {

	public static final String TYPE_MC95 = "mc95";

	public static HashMap<Integer, String> kMap;
	static {
		kMap = new HashMap<Integer, String>();
		kMap.put(KeyEvent.KEYCODE_0, "0");
		kMap.put(KeyEvent.KEYCODE_1, "1");
		kMap.put(KeyEvent.KEYCODE_2, "2");
		kMap.put(KeyEvent.KEYCODE_3, "3");
		kMap.put(KeyEvent.KEYCODE_4, "4");
		kMap.put(KeyEvent.KEYCODE_5, "5");
		kMap.put(KeyEvent.KEYCODE_6, "6");
		kMap.put(KeyEvent.KEYCODE_7, "7");
		kMap.put(KeyEvent.KEYCODE_8, "8");
		kMap.put(KeyEvent.KEYCODE_9, "9");
		kMap.put(KeyEvent.KEYCODE_CALL, "l");
		kMap.put(KeyEvent.KEYCODE_MENU, "P");
		kMap.put(KeyEvent.KEYCODE_F1, "a");
		kMap.put(KeyEvent.KEYCODE_F2, "b");
		kMap.put(KeyEvent.KEYCODE_F3, "c");
		kMap.put(KeyEvent.KEYCODE_F4, "d");
		kMap.put(KeyEvent.KEYCODE_F5, "E");
		kMap.put(KeyEvent.KEYCODE_F6, "f");
		kMap.put(KeyEvent.KEYCODE_F7, "g");
		kMap.put(KeyEvent.KEYCODE_F8, "h");
		kMap.put(KeyEvent.KEYCODE_F9, "i");
		kMap.put(KeyEvent.KEYCODE_F10, "j");
		kMap.put(KeyEvent.KEYCODE_F11, "k");
		kMap.put(KeyEvent.KEYCODE_F12, "n");
		kMap.put(KeyEvent.KEYCODE_ESCAPE, "Q");
		kMap.put(KeyEvent.KEYCODE_DPAD_UP, "^");
		// Shift, mapped again below.
		kMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, "S");
		kMap.put(KeyEvent.KEYCODE_SPACE, "N");
		kMap.put(KeyEvent.KEYCODE_DPAD_LEFT, "<");// LEFT
		kMap.put(KeyEvent.KEYCODE_DPAD_DOWN, "v");// DOWN
		kMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, ">"); // RIGHT
		kMap.put(KeyEvent.KEYCODE_PERIOD, ".");
		kMap.put(KeyEvent.KEYCODE_STAR, "*");
		kMap.put(KeyEvent.KEYCODE_DEL, "B");
		kMap.put(KeyEvent.KEYCODE_ENTER, "e");
		kMap.put(KeyEvent.KEYCODE_POUND, "#");
		// Repeats an earlier key with the same label; put replaces the value with an equal one, so
		// the map is unchanged.
		kMap.put(KeyEvent.KEYCODE_STAR, "*");
		kMap.put(KeyEvent.KEYCODE_MINUS, "-");
		kMap.put(KeyEvent.KEYCODE_PERIOD, ".");
		kMap.put(288, "K");
		kMap.put(289, "R");
		kMap.put(290, "V");
		kMap.put(511, "F");
		kMap.put(512, "U");
		kMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, "S");
	}

	/**
	 * type must not be null. Returns true only when type is "mc95" and both lookups succeed; an
	 * unmapped key code, a label with no button, or any other type returns false.
	 */
	public static boolean doBindButton(BaseActivity ba, String type,
			int keyCode) {
		if (type.equals(TYPE_MC95)) {
			String key = KeyCodeInflection.kMap.get(keyCode);
			Button b = null;
			if (key != null) {
				b = ba.keyMap.get(key);
			}

			if (b != null) {
				b.performClick();
				return true;
			}
		}
		return false;
	}

}
