/*
 * Encodes a string as Code 128 symbols and paints their bars on a graphicPrint page. DrawBarcode
 * maps each character to a symbol value, surrounds the values with the start symbol, a weighted
 * modulo-103 check and the stop symbol, and then walks each symbol's width pattern from left to
 * right. It fills one rectangle for every bar and only moves x past every space. The module width
 * and bar height are instance state, so setThinkness and setHeight must be called before
 * DrawBarcode to take effect.
 */
package rego.PrintLib.PrintOperation.barcode;

import rego.PrintLib.PrintOperation.graphicPrint;

/**
 * Draws a Code 128 barcode (code set B, with its check symbol) on a graphic page, one filled
 * rectangle a bar. setThinkness sets the module width in dots.
 */
public class Code128 {
	/**
	 * Bar and space widths of symbols 0-106, six modules each (the stop symbol adds its final bar).
	 */
	private static final String[] PATTERNS = { "212222", "222122", "222221", "121223", "121322", "131222",
			"122213", "122312", "132212", "221213", "221312", "231212", "112232", "122132", "122231", "113222",
			"123122", "123221", "223211", "221132", "221231", "213212", "223112", "312131", "311222", "321122",
			"321221", "312212", "322112", "322211", "212123", "212321", "232121", "111323", "131123", "131321",
			"112313", "132113", "132311", "211313", "231113", "231311", "112133", "112331", "132131", "113123",
			"113321", "133121", "313121", "211331", "231131", "213113", "213311", "213131", "311123", "311321",
			"331121", "312113", "312311", "332111", "314111", "221411", "431111", "111224", "111422", "121124",
			"121421", "141122", "141221", "112214", "112412", "122114", "122411", "142112", "142211", "241211",
			"221114", "413111", "241112", "134111", "111242", "121142", "121241", "114212", "124112", "124211",
			"411212", "421112", "421211", "212141", "214121", "412121", "111143", "111341", "131141", "114113",
			"114311", "411113", "411311", "113141", "114131", "311141", "411131", "211412", "211214", "211232",
			"2331112" };
	/**
	 * These symbol values are indexes into PATTERNS, and START_B also seeds the check sum.
	 */
	private static final int START_B = 104;
	private static final int STOP = 106;

	private final graphicPrint page;
	/**
	 * Module width in dots; setThinkness keeps it at 1 or more, so every bar and every space is at
	 * least one dot wide.
	 */
	private int thinkness = 2;
	private int height = 80;

	public Code128(graphicPrint page) {
		this.page = page;
	}

	public void setThinkness(int thinkness) {
		this.thinkness = Math.max(thinkness, 1);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns false, having drawn nothing, if any character is outside codes 32 to 127 (values 0
	 * to 95). The array holds the start symbol, one symbol per character, the check symbol and the
	 * stop symbol. Example: for "AB" the values are 33 and 34, and the check is (104 + 33*1 +
	 * 34*2) % 103 = 205 % 103 = 102.
	 */
	public boolean DrawBarcode(String strBarcode, int startX, int startY, boolean rotate) {
		int[] symbols = new int[strBarcode.length() + 3];
		symbols[0] = START_B;
		int check = START_B;
		for (int i = 0; i < strBarcode.length(); i++) {
			int value = strBarcode.charAt(i) - 32;
			if (value < 0 || value > 95) {
				return false;
			}
			symbols[i + 1] = value;
			check += value * (i + 1);
		}
		// The modulo-103 remainder is in the range 0 to 102, so it is always a valid PATTERNS
		// index.
		symbols[symbols.length - 2] = check % 103;
		symbols[symbols.length - 1] = STOP;
		int x = startX;
		for (int symbol : symbols) {
			String pattern = PATTERNS[symbol];
			for (int i = 0; i < pattern.length(); i++) {
				// Even positions in a pattern are bars and odd positions are spaces; the
				// seven-character stop pattern ends on a bar at position 6. x advances for spaces
				// too, so spaces are left white.
				int width = (pattern.charAt(i) - '0') * thinkness;
				if (i % 2 == 0) {
					page.DrawARectangle(x, startY, x + width, startY + height, 1, true, rotate);
				}
				x += width;
			}
		}
		return true;
	}
}
