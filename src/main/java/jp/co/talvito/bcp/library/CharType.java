/*
 * Record of a kind code and three lists: mode strings, background mode bytes and XY-swap mode
 * bytes. Each list is filled by its Add method and read back by index. The getters return null or
 * 0 for an index outside the list instead of throwing.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class CharType {
	public int kind;				// 種別
	public ArrayList<String> mode;	// モードの種別
	public ArrayList<Byte> BkMode;	// 背景モードの種別
	public ArrayList<Byte> XYMode;	// XY入れ替えモードの種別

	public CharType() {
		kind = 0;
		mode = new ArrayList<String>();
		BkMode = new ArrayList<Byte>();
		XYMode = new ArrayList<Byte>();

		DeleteMode();
	}

	protected void finalize() {
		DeleteMode();
	}

	protected void DeleteMode() {
		mode.clear();

		return;
	}

	public void AddMode(String	value) {
		mode.add(value);
	}

	public String GetMode(int i) {
		if (i >= 0 && i <= mode.size() - 1) {
			return mode.get(i);
		} else {
			return null;
		}
	}

	public void AddBkMode(String	value) {
		byte	ochar = 0;
		try {
			// Text that is not a number from -128 to 127 is stored as 0, so each call still adds
			// exactly one entry.
			ochar = Byte.parseByte(value);
		} catch (NumberFormatException e) {

		}
		BkMode.add(ochar);
	}

	/**
	 * The Byte is widened to int, so stored negative values come back negative.
	 */
	public int GetBkMode(int i) {
		if (i >= 0 && i <= BkMode.size() - 1) {
			return BkMode.get(i);
		} else {
			return 0;
		}
	}

	public void AddXYMode(String	value) {
		byte	ochar = 0;
		try {
			ochar = Byte.parseByte(value);
		} catch (NumberFormatException e) {

		}
		XYMode.add(ochar);
	}

	public int GetXYMode(int i) {
		if (i >= 0 && i <= XYMode.size() - 1) {
			return XYMode.get(i);
		} else {
			return 0;
		}
	}
}
