package jp.talrelin.solomon.sdk;

import java.nio.charset.Charset;

/**
 * The fixed tables of the OCR format: the group control character, the characters a voucher
 * format may name, and the hex form in which formats are stored and carried in commands.
 */
final class OcrFormatStatic {

	private static final String DIGITS = "0123456789";
	private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String SYMBOLS = "/+<>()*#,:";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private OcrFormatStatic() {
	}

	/**
	 * The group control character. In a format it is followed by the two-digit group ID.
	 */
	static char controlGroup() {
		return 'g';
	}

	/**
	 * The voucher characters in table order: digits, upper-case letters, then, when withSymbols is
	 * true, the symbols. OcrGroup's bit masks follow this order.
	 */
	static String[] getCharactersForVoucher(boolean withSymbols) {
		String all = DIGITS + UPPER + (withSymbols ? SYMBOLS : "");
		String[] chars = new String[all.length()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = String.valueOf(all.charAt(i));
		}
		return chars;
	}

	/**
	 * Each UTF-8 byte of the format as two upper-case hex digits, e.g. "A-1" gives "412D31".
	 */
	static String toHexString(String format) {
		StringBuilder sb = new StringBuilder();
		for (byte b : format.getBytes(UTF8)) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Reverses toHexString. An odd length or a non-hex digit gives IllegalArgumentException.
	 */
	static String fromHexString(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Invalid hex string: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid hex string: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return new String(bytes, UTF8);
	}
}
