/*
 * Holds one constant: a three-by-four table of numeric strings, BITMAP_BT2000.
 */
package jp.co.cylano.utils;

public class SpecialBitMapSetting {
	/**
	 * bt2000专用的图片数据
	 */
	public static final String[][] BITMAP_BT2000 = { { "47", "40", "33", "30" },
		{ "38", "32", "26", "22" }, { "50", "42", "36", "31" } };
}
