/*
 * Builds OCR format strings one character at a time, checking each addition against OcrFormat
 * rules before storing it. Every append path goes through addLocal, which asks isValidLocal
 * whether the character may follow the current text and otherwise throws with a reason chosen by
 * message(char). Group markers take their own path through appendGroup. Accepted entries live in a
 * fixed 50-slot FormatCharArray and are joined on demand by toString. Whole-format checks (minimum
 * and maximum length, newline layout) run only in toSolomonFormat and toStringWithValidation, so
 * the builder may hold a format that is not yet valid.
 */
package jp.talrelin.solomon.sdk;

import jp.talrelin.solomon.sdk.SolomonFormat.ControlCharType;
import jp.talrelin.solomon.sdk.SolomonFormat.DelimiterType;

public final class SolomonFormatBuilder
{
	/* static constant */

	private static final String STRING_EMPTY = "";

	/* field */

	private boolean mIsEnabledNewline;
	/**
	 * Holds accepted entries; length() and the 50-slot limit count slots, not string characters,
	 * and a group entry takes one slot but adds the group character plus at least two digits to
	 * the string.
	 */
	private FormatCharArray mFormatTemp = new FormatCharArray();

	/* constructor */

	public SolomonFormatBuilder(boolean enableNewline)
	{
		// Starts empty; the private constructor skips isValidFormat for an empty string.
		this(STRING_EMPTY, enableNewline);
	}

	/*
	 * @static
	 * @param   format 書式(String)
	 * @brief   書式(String)から書式(SolomonFormat)を作成します。
	 */
	public static SolomonFormat makeSolomonFormat(String format) throws IllegalArgumentException
	{
		// Newline mode is taken from the input, so a format that already contains a newline
		// control character is built with newlines enabled rather than rejected for it.
		boolean enableNewline = OcrFormat.existsNewLine(format);
		SolomonFormatBuilder builder = new SolomonFormatBuilder(format, enableNewline);
		// Can throw IllegalStateException when every character was accepted one by one but the
		// whole format fails the length or newline rules.
		return builder.toSolomonFormat();
	}

	/*
	 * @param format   書式
	 * @brief   フォーマットのコンストラクタです。
	 * @exception 無効なフォーマットを指定すると IllegalArgumentException の例外を投げます。
	 */
	private SolomonFormatBuilder(String format, boolean enableNewline) throws IllegalArgumentException
	{
		// Reset here and reassigned just before the loop, so addLocal checks newlines under the
		// requested mode.
		mIsEnabledNewline = false;

		if(format == null) {
			throw new IllegalArgumentException("The format shall not be null.");
		}

		// Empty text skips the whole-format check, letting the public constructor start from
		// nothing.
		if(0 < format.length() && !OcrFormat.isValidFormat(format)) {
			throw new IllegalArgumentException("Invalid format.");
		}

		try {
			mIsEnabledNewline = enableNewline;
			// Replays the text through addLocal so it passes the same per-character checks as the
			// append methods. Each character, including any group marker and its digits, takes its
			// own slot here, unlike appendGroup. Any failure is rethrown as
			// IllegalArgumentException with the original message.
			for(int i=0; i<format.length(); i++) {
				char inputChar = format.charAt(i);
				addLocal(inputChar);
			}
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/* public method */

	/*
	 * @return  正否に関わらず現在の書式の文字列を返します。
	 * @brief   現在の書式の文字列を取得します。
	 */
	@Override
	public String toString()
	{
		// Returns the joined slots even when the format would fail validation.
		return mFormatTemp.toString();
	}

	/*
	 * @exception 現在の書式が正式ではない場合に IllegalStateException の例外を投げます。
	 * @brief     現在の書式の文字列を取得します。
	 */
	public String toStringWithValidation() throws IllegalStateException
	{
		if(!isValid()) {
			throw new IllegalStateException("The format is invalid.");
		}
		return toString();
	}

	/*
	 * @return 現在の OCR 書式オブジェクトを返します。
	 * @exception 書式を作成する条件を満たしていない場合に IllegalStateException の例外を投げます。
	 * @brief   現在の OCR 書式オブジェクトを作成します。
	 */
	public SolomonFormat toSolomonFormat() throws IllegalStateException
	{
		String finalFormat = mFormatTemp.toString();

		// On failure the reasons are tested in a fixed order: too short first, then too long, then
		// bad newline. A generic message is used when none of them matches.
		if(!isValidFinalFormat(finalFormat, mIsEnabledNewline)) {
			if(OcrFormat.isLessThanTotalCharMin(finalFormat)) {
				throw new IllegalStateException(errorMessageTooShort());
			}
			if(OcrFormat.isGreaterThanTotalCharMax(finalFormat)) {
				throw new IllegalStateException(errorMessageTooLong());
			}
			if(isInvalidNewline(finalFormat, mIsEnabledNewline)) {
				throw new IllegalStateException(errorMessageNewline());
			}
			throw new IllegalStateException("The current format is invalid.");
		}

		try {
			return new SolomonFormat(finalFormat);
		} catch(Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/*
	 * @param type 追加対象の OCR 制御文字の種別（GROUP は無効です。appendGroup() を利用してください）
	 * @brief   OCR の制御文字を一文字追加します。
	 * @exception 追加した結果が書式として成立しなくなる場合に IllegalArgumentException の例外を投げます。
	 */
	public void append(SolomonFormat.ControlCharType type) throws IllegalArgumentException
	{
		try {
			this.append(type, 1);
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/*
	 * @param type 追加対象の OCR 制御文字の種別（GROUP は無効です。appendGroup() を利用してください）
	 * @param count 文字の連続数
	 * @brief   OCR の制御文字を一文字追加します。
	 * @exception 追加した結果が書式として成立しなくなる場合に IllegalArgumentException の例外を投げます。
	 */
	public void append(SolomonFormat.ControlCharType type, int count) throws IllegalArgumentException
	{
		try {
			// GROUP is refused because a group needs an ID, and toChar would give only the bare
			// group character.
			if(ControlCharType.GROUP == type) {
				throw new IllegalArgumentException("Use appendGroup() instead of append() for a group control character.");
			}
			// Characters are stored one at a time, so a failure partway keeps the earlier ones.
			// With 47 slots filled, appending DIGIT five times stores three, then throws on the
			// fourth. A count of zero or less adds nothing.
			for(int i=0; i<count; i++) {
				addLocal(toChar(type));
			}
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/*
	 * @param group グループ ID
	 * @exception 追加した結果が書式として成立しなくなる場合、また OCR 書式で指定可能なグループ ID でない場合に IllegalArgumentException の例外を投げます。
	 * @brief   OCR のグループ制御文字を一文字追加します。
	 */
	public void appendGroup(int group) throws IllegalArgumentException
	{
		// Valid group IDs run from 0 to groupCountMax() - 1.
		if(group < 0 || OcrGroup.groupCountMax() <= group) {
			throw new IllegalArgumentException("The argument is invalid.");
		}
		char controlGroup = OcrFormatStatic.controlGroup();
		// Only the bare group character is validated, not the ID digits that FormatCharArray
		// stores with it.
		if(!isValidLocal(controlGroup)) {
			throw new IllegalArgumentException(this.message(controlGroup));
		}
		mFormatTemp.appendGroup(group);
	}

	/*
	 * @param type 追加対象の OCR 区切り文字の種別
	 * @exception 追加した結果が書式として成立しなくなる場合に IllegalArgumentException の例外を投げます。
	 * @brief   OCR の区切り文字を一文字追加します。
	 */
	public void append(DelimiterType type) throws IllegalArgumentException
	{
		try {
			addLocal(toChar(type));
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/*
	 * @param literal 追加対象の文字（正しい文字を指定したとしても追加が成功するとは限りません）
	 * @exception 追加した結果が書式として成立しなくなる場合に IllegalArgumentException の例外を投げます。
	 * @brief   現在の書式の終端に一文字追加します。
	 */
	public void append(char literal) throws IllegalArgumentException
	{
		try {
			this.append(literal, 1);
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/*
	 * @param literal 追加対象の文字（正しい文字を指定したとしても追加が成功するとは限りません）
	 * @param count   追加する文字の数
	 * @exception 追加した結果が書式として成立しなくなる場合に IllegalArgumentException の例外を投げます。
	 * @brief   現在の書式の終端に指定した文字を指定して文字数を追加します。
	 */
	public void append(char literal, int count) throws IllegalArgumentException
	{
		try {
			for(int i=0; i<count; i++) {
				addLocal(literal);
			}
		} catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/*
	 * @brief   現在の書式の終端の文字を削除します。
	 * @details この関数はメソッドチェインには対応しておりません。
	 * @exception 終端の文字が存在しない場合に IllegalStateException の例外を投げます。
	 */
	public void removeLast() throws IllegalStateException
	{
		// Drops the last slot, which removes a group marker and its ID together. Throws
		// IllegalStateException when nothing is stored.
		mFormatTemp.removeLast();
	}

	/*
	 * @brief   現在の書式の文字数を取得します。
	 */
	public int length()
	{
		return mFormatTemp.length();
	}

	/*
	 * @brief   現在の書式の文字列を消去します。
	 */
	public void clear()
	{
		// Resets only the count; stale slot contents are never read past mCharCount and are
		// overwritten by later appends.
		mFormatTemp.clear();
	}

	/*
	 * @param   specified 対象の文字
	 * @brief   対象の文字が文字列の終端に追加可能かを判定します。
	 * @return 条件に合致しない場合は false を返します。
	 */
	private boolean isValid(char specified)
	{
		return isValidLocal(specified);
	}

	/*
	 * @param   specified 対象の文字種別
	 * @brief   対象の文字種別を持つ文字が文字列の終端に追加可能かを判定します。
	 * @return 条件に合致しない場合は false を返します。
	 */
	private boolean isValid(ControlCharType specified)
	{
		return isValid(toChar(specified));
	}

	/*
	 * @param   specified 対象の文字種別
	 * @brief   対象の文字種別を持つ文字が文字列の終端に追加可能かを判定します。
	 * @return 条件に合致しない場合は false を返します。
	 */
	private boolean isValid(DelimiterType specified)
	{
		return isValid(toChar(specified));
	}

	/*
	 * @param   specified 対象の文字
	 * @return  対象の文字を文字列の終端に追加する場合に、その文字が持つ意味についてのメッセージを返します。
	 */
	private String message(char specified)
	{
		// Picks the first failing reason in the order: unusable character, consecutive separators,
		// full array, newline rule. Any failure none of these explains gets errorMessageUnknown,
		// and a character that passes gets errorMessageValidChar.
		if(!isValidLocal(specified)) {
			if(!isAvailable(specified)) {
				return errorMessageInvalidChar();
			} else if(isDoubleSeparator(specified)) {
				return errorMessageDoubleSeparator();
			} else if(isGreaterThanTotalCharMax(specified)) {
				return errorMessageTooLong();
			} else if (isInvalidNewline(mFormatTemp.toString(), specified, mIsEnabledNewline)) {
				return errorMessageNewline();
			}
			return errorMessageUnknown();
		}
		return errorMessageValidChar();
	}

	/*
	 * @param   specified 対象の文字種別
	 * @brief   対象の文字種別を持つ文字を文字列の終端に追加する場合に、その文字が持つ意味についてのメッセージを返します。
	 * @return 文字が持つ意味についてのメッセージ
	 */
	private String message(ControlCharType specified)
	{
		return message(toChar(specified));
	}

	/*
	 * @param   specified 対象の文字種別
	 * @brief   対象の文字種別を持つ文字を文字列の終端に追加する場合に、その文字が持つ意味についてのメッセージを返します。
	 * @return 文字が持つ意味についてのメッセージ
	 */
	private String message(DelimiterType specified)
	{
		return message(toChar(specified));
	}

	/*
	 * @brief   現在の文字列が条件を満たしているかを判定します。
	 * @return 図式が成立している場合は true を返します。
	 */
	private boolean isValid()
	{
		return isValidFinalFormat(mFormatTemp.toString(), mIsEnabledNewline);
	}

	/*
	 * @param   この関数はメソッドチェインには対応していません。
	 * @exception 図式が成立しなくなる場合に IllegalArgumentException の例外を投げます。
	 */
	private void addLocal(char specified)
	{
		if(!isValidLocal(specified)) {
			throw new IllegalArgumentException(message(specified));
		}

		// Reached only after isValidLocal, which rejects a full array, so the array's own capacity
		// guard never silently drops a character here.
		mFormatTemp.append(specified);
	}

	private char toChar(ControlCharType type)
	{
		switch(type) {
			case DIGIT:
				return OcrFormat.controlDigit();
			case ALPHABET:
				return OcrFormat.controlAlphabet();
			case ALPHANUMERIC:
				return OcrFormat.controlAlphanumeric();
			case ANY:
				return OcrFormat.controlAny();
			case NEWLINE:
				return OcrFormat.controlNewLine();
			case GROUP:
				return OcrFormat.controlGroup();
			// Unreachable for the declared constants, but it keeps the switch returning a value.
			default:
				return OcrFormat.controlAny();
		}
	}

	private char toChar(DelimiterType type)
	{
		switch(type) {
			case HYPHEN:
				return OcrFormat.hyphen();
			case PERIOD:
				return OcrFormat.period();
			case SPACE:
				return OcrFormat.space();
			case UNDERSCORE:
				return OcrFormat.underscore();
			default:
				return OcrFormat.space();
		}
	}

	private String errorMessageTooLong()
	{
		// These Japanese texts reach callers as exception messages.
		return "区切文字を含む総文字数は" + String.valueOf(OcrFormat.charCountMax()) + "以下でなければなりません。";
	}

	private String errorMessageTooShort()
	{
		return "区切文字以外の文字が" + String.valueOf(OcrFormat.charCountMin()) + "個以上なければなりません。";
	}

	private String errorMessageDoubleSeparator()
	{
		return "連続する区切文字は許されません。";
	}

	private String errorMessageInvalidChar()
	{
		return "使用できない文字です。";
	}

	private String errorMessageNewline()
	{
		return "改行は許されません。";
	}

	private String errorMessageUnknown()
	{
		return "未知のエラーです。";
	}

	private String errorMessageValidChar()
	{
		return "正しい文字です";
	}

	private boolean isDoubleSeparator(char specified)
	{
		return OcrFormat.isDoubleSeparator(mFormatTemp.toString(), specified);
	}

	private boolean isGreaterThanTotalCharMax(char specified)
	{
		// Ignores its argument and only asks whether all slots are already used; with 50 stored
		// slots, any further character is rejected.
		return mFormatTemp.lengthMax() <= mFormatTemp.length();
	}

	private boolean isAvailable(char literal)
	{
		// A character is usable if it is a voucher character, a separator or a control character.
		return OcrFormat.isValidCharForVoucher(literal) || OcrFormat.isSeparator(literal) || OcrFormat.isControlChar(literal);
	}

	private static boolean isInvalidNewline(final String format, char literal, boolean enabled)
	{
		// With newlines disabled, only the newline control character itself is rejected. With them
		// enabled, the row layout after adding literal goes to validateRowsFormat, and any
		// exception it throws counts as invalid.
		if(!enabled) {
			return (OcrFormat.controlNewLine() == literal);
		}

		try {
			OcrFormat.validateRowsFormat(format, literal, false);
		} catch(Exception e) {
			return true;
		}

		return false;
	}

	private static boolean isInvalidNewline(final String format, boolean enabled)
	{
		// Whole-format counterpart: disabled mode rejects any newline present, and enabled mode
		// delegates to validateRowsFormat.
		if(!enabled) {
			return OcrFormat.existsNewLine(format);
		}

		try {
			OcrFormat.validateRowsFormat(format, false);
		} catch(Exception e) {
			return true;
		}

		return false;
	}

	private static boolean isValidFinalFormat(final String format, boolean enabled)
	{
		// Returns true only if the newline rules pass and the length lies within OcrFormat's
		// minimum and maximum.
		boolean isInvalidNewline = isInvalidNewline(format, enabled);
		if(isInvalidNewline) {
			return false;
		}
		if(OcrFormat.isLessThanTotalCharMin(format) || OcrFormat.isGreaterThanTotalCharMax(format)) {
			return false;
		}
		return true;
	}

	private boolean isValidLocal(char literal)
	{
		// Per-character gate shared by addLocal, appendGroup and message: newline rule, then
		// usability, consecutive separators and free capacity.
		boolean isInvalidNewline = isInvalidNewline(mFormatTemp.toString(), literal, mIsEnabledNewline);
		if(isInvalidNewline) {
			return false;
		}
		if(!isAvailable(literal) || isDoubleSeparator(literal) || isGreaterThanTotalCharMax(literal)) {
			return false;
		}
		return true;
	}

	private static class FormatCharArray
	{
		/* field */

		private int mCharCount = 0;
		/**
		 * Fixed capacity of 50 slots; each slot holds one character or one group marker with its
		 * zero-padded ID.
		 */
		private String[] mCharArray = new String[50];

		/* public method */

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			for(int i=0; i<mCharCount; i++) {
				builder.append(mCharArray[i]);
			}
			return builder.toString();
		}

		public void clear()
		{
			mCharCount = 0;
		}

		public void append(char specified)
		{
			if(mCharCount < mCharArray.length) {
				// Silently ignores the append when full; the builder rejects the character earlier
				// through isGreaterThanTotalCharMax.
				mCharArray[mCharCount++] = String.valueOf(specified);
			}
		}

		public void appendGroup(int specified)
		{
			if(mCharCount < mCharArray.length) {
				char groupchar = OcrFormatStatic.controlGroup();
				// For group 7 this stores the group character followed by "07".
				mCharArray[mCharCount++] = String.format("%s%02d", groupchar, specified);
			}
		}

		public void removeLast() throws IllegalStateException
		{
			if(0 < mCharCount) {
				mCharCount--;
			} else {
				throw new IllegalStateException("The number of elements is 0.");
			}
		}

		public int length()
		{
			return mCharCount;
		}

		public int lengthMax()
		{
			return mCharArray.length;
		}
	}
}
