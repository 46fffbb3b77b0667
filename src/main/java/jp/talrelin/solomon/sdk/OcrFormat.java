package jp.talrelin.solomon.sdk;

/**
 * The rules of an OCR format string. A format is a row of elements: voucher characters, which
 * stand for themselves; separators (hyphen, period, space, underscore); control characters, which
 * stand for a class of characters (digit, alphabet, alphanumeric, any); the new-line control,
 * which starts another row; and the group control followed by a two-digit group ID.
 * Formats are stored in hex form and travel in the command
 * tag + "FMTBK2K" + hex + "KMNUSAV", the form OcrGroup reads.
 */
final class OcrFormat {

	private static final String COMMAND_SET = "FMTBK2K";
	private static final String COMMAND_SET_END = "KMNUSAV";
	private static final String COMMAND_CLEAR = "FMTCA2";

	private static final int CHAR_COUNT_MIN = 1;
	private static final int CHAR_COUNT_MAX = 50;

	private OcrFormat() {
	}

	static char controlDigit() { return 'n'; }
	static char controlAlphabet() { return 'a'; }
	static char controlAlphanumeric() { return 'x'; }
	static char controlAny() { return 'c'; }
	static char controlNewLine() { return '\n'; }
	static char controlGroup() { return OcrFormatStatic.controlGroup(); }

	static char hyphen() { return '-'; }
	static char period() { return '.'; }
	static char space() { return ' '; }
	static char underscore() { return '_'; }

	/** Fewest characters, separators and new lines not counted, that a format holds. */
	static int charCountMin() { return CHAR_COUNT_MIN; }

	/** Most elements, separators counted and new lines not, that a format holds. */
	static int charCountMax() { return CHAR_COUNT_MAX; }

	static String[] charactersForVoucher() {
		return OcrFormatStatic.getCharactersForVoucher(true);
	}

	static boolean isValidCharForVoucher(char c) {
		for (String s : charactersForVoucher()) {
			if (s.charAt(0) == c) {
				return true;
			}
		}
		return false;
	}

	static boolean isSeparator(char c) {
		return c == hyphen() || c == period() || c == space() || c == underscore();
	}

	static boolean isControlChar(char c) {
		return c == controlDigit() || c == controlAlphabet() || c == controlAlphanumeric()
				|| c == controlAny() || c == controlNewLine() || c == controlGroup();
	}

	/** True when the format ends in a separator and the next character is one too. */
	static boolean isDoubleSeparator(String format, char next) {
		return 0 < format.length() && isSeparator(format.charAt(format.length() - 1)) && isSeparator(next);
	}

	static boolean existsNewLine(String format) {
		return 0 <= format.indexOf(controlNewLine());
	}

	static boolean isLessThanTotalCharMin(String format) {
		return countChars(format) < CHAR_COUNT_MIN;
	}

	static boolean isGreaterThanTotalCharMax(String format) {
		return CHAR_COUNT_MAX < countElements(format);
	}

	static boolean isValidFormat(String format) {
		return isValidFormat(format, false);
	}

	/**
	 * Every element must be allowed, each group control must carry a group ID below
	 * OcrGroup.groupCountMax(), no two separators may follow each other, and the counts must lie
	 * within charCountMin and charCountMax. isModeFor500 selects no other rule here.
	 */
	static boolean isValidFormat(String format, boolean isModeFor500) {
		return isValidElements(format) && !isLessThanTotalCharMin(format) && !isGreaterThanTotalCharMax(format);
	}

	/**
	 * Whether the row may go on with the given character: the minimum is not yet asked for, and a
	 * group control may still wait for its ID.
	 */
	static boolean isValidFormat(String row, char next, boolean isModeFor500) {
		String format = row + next;
		if (next == controlGroup()) {
			format = format + "00";
		}
		return isValidElements(format) && !isGreaterThanTotalCharMax(format);
	}

	static void validateRowsFormat(String format, boolean isModeFor500) {
		OcrRowsFormat.validate(format, isModeFor500);
	}

	static void validateRowsFormat(String format, char next, boolean isModeFor500) {
		OcrRowsFormat.validate(format, next, isModeFor500);
	}

	static String toHexString(String format) {
		return OcrFormatStatic.toHexString(format);
	}

	static String fromHexString(String hex) {
		return OcrFormatStatic.fromHexString(hex);
	}

	static String[] fromHexString(String[] hex) {
		String[] formats = new String[hex.length];
		for (int i = 0; i < hex.length; i++) {
			formats[i] = fromHexString(hex[i]);
		}
		return formats;
	}

	/** The stored (hex) form of a format that is not really one, which XML loading skips. */
	static String dummyFormat() {
		return "";
	}

	static String commandClear(String tag) {
		return tag + COMMAND_CLEAR;
	}

	static String toCommand(String tag, String format) {
		return toCommand(tag, format, true);
	}

	/**
	 * The command that sets one stored format. With isFormat the payload must be the hex form of a
	 * valid format; OcrGroup passes its own bit mask with false.
	 */
	static String toCommand(String tag, String format, boolean isFormat) {
		if (isFormat && !isValidFormat(fromHexString(format))) {
			throw new IllegalArgumentException("The format is invalid.");
		}
		return tag + COMMAND_SET + format + COMMAND_SET_END;
	}

	static String toCommand(String tag, String[] formats) {
		StringBuilder sb = new StringBuilder();
		for (String format : formats) {
			sb.append(toCommand(tag, format));
		}
		return sb.toString();
	}

	/**
	 * The stored (hex) format that a set-format command carries, or null when the command is no
	 * such command or its format is invalid.
	 */
	static String fromCommand(String tag, String command) {
		String head = tag + COMMAND_SET;
		if (!command.startsWith(head) || command.indexOf(COMMAND_SET_END) != command.length() - COMMAND_SET_END.length()) {
			return null;
		}
		String hex = command.substring(head.length(), command.length() - COMMAND_SET_END.length());
		try {
			return isValidFormat(fromHexString(hex)) ? hex : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Characters, separators and new lines not counted; a group with its ID counts once. */
	private static int countChars(String format) {
		int count = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (!isSeparator(c) && c != controlNewLine()) {
				count++;
			}
			if (c == controlGroup()) {
				i += 2;
			}
		}
		return count;
	}

	/** Elements, separators counted and new lines not; a group with its ID counts once. */
	private static int countElements(String format) {
		int count = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c != controlNewLine()) {
				count++;
			}
			if (c == controlGroup()) {
				i += 2;
			}
		}
		return count;
	}

	private static boolean isValidElements(String format) {
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (!isValidCharForVoucher(c) && !isSeparator(c) && !isControlChar(c)) {
				return false;
			}
			if (isDoubleSeparator(format.substring(0, i), c)) {
				return false;
			}
			if (c == controlGroup()) {
				if (format.length() < i + 3 || !Character.isDigit(format.charAt(i + 1)) || !Character.isDigit(format.charAt(i + 2))
						|| OcrGroup.groupCountMax() <= Integer.parseInt(format.substring(i + 1, i + 3))) {
					return false;
				}
				i += 2;
			}
		}
		return true;
	}
}
