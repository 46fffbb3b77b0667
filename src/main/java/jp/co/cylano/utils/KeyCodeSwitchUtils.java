/*
 * Translates hardware key codes into button labels per handheld model and tells which codes may be
 * assigned to buttons. getButtonKey picks one model table by Build.MODEL substrings, first match
 * winning, and every model table first consults defineStandardKeyboard, so digits, function keys,
 * arrows and editing keys map the same on all models and a model's own cases only cover codes the
 * standard table leaves null. isInputCanDefineKeyCode runs its own model checks separately, and
 * switchBHTScanKeyBoard folds four scan-trigger codes from the key remap library into 501.
 */
package jp.co.cylano.utils;

import android.os.Build;
import android.view.KeyEvent;

import com.mellerix.bhtsdk.keyremap.KeyRemapLibrary;

public class KeyCodeSwitchUtils {
	/**
	 * Check order matters: a model matching an earlier marker never reaches a later table, and any
	 * model starting with "BHT", e.g. "BHT-M60", takes the BHT table. Unknown models use only the
	 * standard table. Returns null when no table maps the code.
	 */
	public static String getButtonKey(int commonCodeKey) {

		String buttonKey = null;
		// BHT
		if (Build.MODEL.contains("BHT-1700") || Build.MODEL.contains("BHT-1800") || Build.MODEL.startsWith("BHT")) {
			buttonKey = defineBHTKeyboard(commonCodeKey);
			// DT-X400
		} else if (Build.MODEL.contains("DT-X400") || Build.MODEL.contains("IT-G600")) {
			buttonKey = defineDTXKeyboard(commonCodeKey);
			// BT-A700
		} else if (Build.MODEL.contains("BTA700") || Build.MODEL.contains("BTA500")) {
			buttonKey = defineBT_A700Keyboard(commonCodeKey);
		} else if (Build.MODEL.contains("CN80")) {
			buttonKey = defineCK65Keyboard(commonCodeKey);
		} else if (Build.MODEL.contains("AUTOID9N")) {
			buttonKey = defineAUTOID9NKeyboard(commonCodeKey);
		} else if (Build.MODEL.contains("MC93")) {
			buttonKey = defineMC93Keyboard(commonCodeKey);
		} else {
			buttonKey = defineStandardKeyboard(commonCodeKey);
		}

		return buttonKey;
	}

	/**
	 * キーコードとボタンの対応関係を設定する(BHT)
	 */
	private static String defineBHTKeyboard(int commonCodeKey) {

		// Labels can repeat across codes: 501, 290 and 291 all give "V". Together with
		// switchBHTScanKeyBoard, a scan trigger becomes 501 and then "V", e.g. KEY_CODE_LT gives
		// 501, which gives "V".
		String buttonKey = defineStandardKeyboard(commonCodeKey);
		if (buttonKey != null) {
			return buttonKey;
		}

		buttonKey = null;
		switch (commonCodeKey) {
		case 75:
			buttonKey = "1";
			break;
		case 68:
			buttonKey = "2";
			break;
		case 73:
			buttonKey = "3";
			break;
		case 71:
			buttonKey = "4";
			break;
		case 72:
			buttonKey = "5";
			break;
		case 74:
			buttonKey = "6";
			break;
		case 69:
			buttonKey = "7";
			break;
		case 70:
			buttonKey = "8";
			break;
		case 76:
			buttonKey = "9";
			break;
		case 511:
			buttonKey = "F";
			break;
		case 512:
			buttonKey = "U";
			break;
		case 501:
			buttonKey = "V";
			break;
		case 286:
			buttonKey = "x";
			break;
		case 287:
			buttonKey = "z";
			break;
		case 288:
			buttonKey = "T";
			break;
		case 289:
			buttonKey = "R";
			break;
		case 290:
		case 291:
			buttonKey = "V";
			break;
		}
		return buttonKey;
	}

	/**
	 * キーコードとボタンの対応関係を設定する(DT-X400 / IT-G600)
	 */
	private static String defineDTXKeyboard(int commonCodeKey) {

		String buttonKey = defineStandardKeyboard(commonCodeKey);
		if (buttonKey != null) {
			return buttonKey;
		}

		buttonKey = null;
		// On these models letter and symbol key codes yield digits, e.g. KEYCODE_AT gives "1" and
		// KEYCODE_MINUS gives "0".
		switch (commonCodeKey) {
		case 1011:
			buttonKey = "R";
			break;
		case 1012:
			buttonKey = "T";
			break;
		case 1010:
			buttonKey = "V";
			break;
		case KeyEvent.KEYCODE_MINUS:
			buttonKey = "0";
			break;
		case KeyEvent.KEYCODE_AT:
			buttonKey = "1";
			break;
		case KeyEvent.KEYCODE_A:
			buttonKey = "2";
			break;
		case KeyEvent.KEYCODE_D:
			buttonKey = "3";
			break;
		case KeyEvent.KEYCODE_G:
			buttonKey = "4";
			break;
		case KeyEvent.KEYCODE_J:
			buttonKey = "5";
			break;
		case KeyEvent.KEYCODE_M:
			buttonKey = "6";
			break;
		case KeyEvent.KEYCODE_P:
			buttonKey = "7";
			break;
		case KeyEvent.KEYCODE_T:
			buttonKey = "8";
			break;
		case KeyEvent.KEYCODE_W:
			buttonKey = "9";
			break;
		}
		return buttonKey;
	}

	// BT A700 KEYCODE
	/**
	 * キーコードとボタンの対応関係を設定する
	 */
	private static String defineBT_A700Keyboard(int commonCodeKey) {
		String buttonKey = defineStandardKeyboard(commonCodeKey);
		if (buttonKey != null) {
			return buttonKey;
		}

		buttonKey = null;
		// Labels here can be two characters: 502 and 503 both give "AP" and 501 gives "AI", unlike
		// the BHT table where 501 gives "V".
		switch (commonCodeKey) {
		case 502:
			buttonKey = "AP";
			break;
		case 503:
			buttonKey = "AP";
			break;
		case 501:
			buttonKey = "AI";
			break;
		case 305:
			buttonKey = "V";
			break;
		}
		return buttonKey;
	}

	/**
	 * キーコードとボタンの対応関係を設定する
	 */
	private static String defineCK65Keyboard(int commonCodeKey) {
		String buttonKey = defineStandardKeyboard(commonCodeKey);
		if (buttonKey != null) {
			return buttonKey;
		}

		buttonKey = null;
		// Only code 0 is added for this model, giving "V"; the AUTOID9N table is identical.
		switch (commonCodeKey) {
		case 0:
			buttonKey = "V";
			break;
		}
		return buttonKey;
	}

	/**
	 * キーコードとボタンの対応関係を設定する
	 */
	private static String defineAUTOID9NKeyboard(int commonCodeKey) {
		String buttonKey = defineStandardKeyboard(commonCodeKey);
		if (buttonKey != null) {
			return buttonKey;
		}

		buttonKey = null;
		switch (commonCodeKey) {
		case 0:
			buttonKey = "V";
			break;
		}
		return buttonKey;
	}

	/**
	 * キーコードとボタンの対応関係を設定する
	 */
	private static String defineMC93Keyboard(int commonCodeKey) {
		String buttonKey = defineStandardKeyboard(commonCodeKey);
		if (buttonKey != null) {
			return buttonKey;
		}

		buttonKey = null;
		// 10032 gives "S", the same label the standard table gives KEYCODE_SHIFT_LEFT, so both
		// keys reach one button.
		switch (commonCodeKey) {
		case 10032:
			buttonKey = "S";
			break;
		case 10036:
			buttonKey = "V";
			break;
		case 102:
			buttonKey = "AP";
			break;
		case 104:
			buttonKey = "AI";
			break;
		}
		return buttonKey;
	}

	/**
	 * ボタンに割り当て可能なキーコードかどうかを判定する
	 */
	public static boolean isInputCanDefineKeyCode(int commonCodeKey) {
		// F1 to F12 and the four arrow keys are assignable on every model. Other standard keys
		// such as digits and Enter return false here even though getButtonKey maps them.
		if (commonCodeKey == KeyEvent.KEYCODE_F1 || commonCodeKey == KeyEvent.KEYCODE_F2
				|| commonCodeKey == KeyEvent.KEYCODE_F3 || commonCodeKey == KeyEvent.KEYCODE_F4
				|| commonCodeKey == KeyEvent.KEYCODE_F5 || commonCodeKey == KeyEvent.KEYCODE_F6
				|| commonCodeKey == KeyEvent.KEYCODE_F7 || commonCodeKey == KeyEvent.KEYCODE_F8
				|| commonCodeKey == KeyEvent.KEYCODE_F9 || commonCodeKey == KeyEvent.KEYCODE_F10
				|| commonCodeKey == KeyEvent.KEYCODE_F11 || commonCodeKey == KeyEvent.KEYCODE_F12
				|| commonCodeKey == KeyEvent.KEYCODE_DPAD_UP || commonCodeKey == KeyEvent.KEYCODE_DPAD_DOWN
				|| commonCodeKey == KeyEvent.KEYCODE_DPAD_LEFT || commonCodeKey == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}

		// ================== BTA700 ========================
		if ((Build.MODEL.contains("BTA500") || Build.MODEL.contains("BTA700"))
				&& (commonCodeKey == 501 || commonCodeKey == 502
						|| commonCodeKey == 503 || commonCodeKey == 305)) {
			return true;
		}

		// ================== BHT ===========================
		if (Build.MODEL.contains("BHT-1700") || Build.MODEL.contains("BHT-1800") || Build.MODEL.startsWith("BHT")) {
			if (commonCodeKey == 287 || commonCodeKey == 286 || commonCodeKey == 288 || commonCodeKey == 289
					|| commonCodeKey == 290 || commonCodeKey == 291 || commonCodeKey == 501
					|| commonCodeKey == 511 || commonCodeKey == 512) {
				return true;
			}
		}

		// M1、M2、M3、M4キー
		if (commonCodeKey == KeyRemapLibrary.KeyCode.KEY_CODE_M1.getValue()
				|| commonCodeKey == KeyRemapLibrary.KeyCode.KEY_CODE_M2.getValue()
				|| commonCodeKey == KeyRemapLibrary.KeyCode.KEY_CODE_M3.getValue()
				|| commonCodeKey == KeyRemapLibrary.KeyCode.KEY_CODE_M4.getValue()) {
			return true;
		}

		// ================== DTX ===========================
		if (Build.MODEL.contains("DT-X400") || Build.MODEL.contains("IT-G600")) {
			if (commonCodeKey == 1010 || commonCodeKey == 1011
					|| commonCodeKey == 1012) {
				return true;
			}
		}
		// ================== CK65 ===========================
		if (Build.MODEL.contains("CN80") && commonCodeKey == 0) {
			return true;
		}

		// ================== AUTOID9N ===========================
		if (Build.MODEL.contains("AUTOID9N") && commonCodeKey == 0) {
			return true;
		}

		// ================== MC93 ===========================
		if (Build.MODEL.contains("MC93")
				&& (commonCodeKey == 102 || commonCodeKey == 104 || commonCodeKey == 10036 || commonCodeKey == 10032)) {
			return true;
		}

		return false;
	}

	public static boolean isDefineLRKey() {
		if (Build.MODEL.contains("BHT-M60")) {
			return true;
		}

		return false;
	}

	/**
	 * Same four-code test as switchBHTScanKeyBoard but without converting; it does not look at
	 * Build.MODEL, so the answer is the same on any device.
	 */
	public static boolean isBHTScanKeyBoard(int keyCode) {
		int ltKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_LT.getValue();
		int rtKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_RT.getValue();
		int ctKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_CT.getValue();
		int gtKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_GT.getValue();
		if (keyCode == ltKeyCode || keyCode == rtKeyCode || keyCode == ctKeyCode || keyCode == gtKeyCode) {
			return true;
		}
		return false;
	}

	/**
	 * BHTのスキャンキー(LT/RT/CT/GT)のキーコードを501に置き換える
	 */
	public static int switchBHTScanKeyBoard(int keyCode) {
		// Any code other than the four scan triggers is returned unchanged.
		int scanKeyCode = keyCode;

		int ltKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_LT.getValue();
		int rtKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_RT.getValue();
		int ctKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_CT.getValue();
		int gtKeyCode = KeyRemapLibrary.KeyCode.KEY_CODE_GT.getValue();
		if (keyCode == ltKeyCode || keyCode == rtKeyCode || keyCode == ctKeyCode || keyCode == gtKeyCode) {
			scanKeyCode = 501;
		}
		return scanKeyCode;
	}

	/**
	 * 通常サポートキーコード
	 */
	private static String defineStandardKeyboard(int commonCodeKey) {
		// Base table shared by every model; it returns null for codes it does not list, which is
		// what lets each model table fall through to its own switch. KEYCODE_NUMPAD_MULTIPLY, not
		// KEYCODE_STAR, gives "*".
		String buttonKey;
		switch (commonCodeKey) {
		case KeyEvent.KEYCODE_0:
			buttonKey = "0";
			break;
		case KeyEvent.KEYCODE_1:
			buttonKey = "1";
			break;
		case KeyEvent.KEYCODE_2:
			buttonKey = "2";
			break;
		case KeyEvent.KEYCODE_3:
			buttonKey = "3";
			break;
		case KeyEvent.KEYCODE_4:
			buttonKey = "4";
			break;
		case KeyEvent.KEYCODE_5:
			buttonKey = "5";
			break;
		case KeyEvent.KEYCODE_6:
			buttonKey = "6";
			break;
		case KeyEvent.KEYCODE_7:
			buttonKey = "7";
			break;
		case KeyEvent.KEYCODE_8:
			buttonKey = "8";
			break;
		case KeyEvent.KEYCODE_9:
			buttonKey = "9";
			break;
		case KeyEvent.KEYCODE_F1:
			buttonKey = "a";
			break;
		case KeyEvent.KEYCODE_F2:
			buttonKey = "b";
			break;
		case KeyEvent.KEYCODE_F3:
			buttonKey = "c";
			break;
		case KeyEvent.KEYCODE_F4:
			buttonKey = "d";
			break;
		case KeyEvent.KEYCODE_F5:
			buttonKey = "E";
			break;
		case KeyEvent.KEYCODE_F6:
			buttonKey = "f";
			break;
		case KeyEvent.KEYCODE_F7:
			buttonKey = "g";
			break;
		case KeyEvent.KEYCODE_F8:
			buttonKey = "h";
			break;
		case KeyEvent.KEYCODE_F9:
			buttonKey = "i";
			break;
		case KeyEvent.KEYCODE_F10:
			buttonKey = "j";
			break;
		case KeyEvent.KEYCODE_F11:
			buttonKey = "k";
			break;
		case KeyEvent.KEYCODE_F12:
			buttonKey = "n";
			break;
		case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
			buttonKey = "*";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			buttonKey = "^";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			buttonKey = "v";
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			buttonKey = "<";
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			buttonKey = ">";
			break;
		case KeyEvent.KEYCODE_DEL:
			buttonKey = "B";
			break;
		case KeyEvent.KEYCODE_PERIOD:
			buttonKey = ".";
			break;
		case KeyEvent.KEYCODE_TAB:
			buttonKey = "t";
			break;
		case KeyEvent.KEYCODE_ENTER:
			buttonKey = "e";
			break;
		case KeyEvent.KEYCODE_SPACE:
			buttonKey = "N";
			break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			buttonKey = "S";
			break;
		case KeyEvent.KEYCODE_ESCAPE:
			buttonKey = "Q";
			break;
		default:
			buttonKey = null;
			break;
		}
		return buttonKey;
	}
}
