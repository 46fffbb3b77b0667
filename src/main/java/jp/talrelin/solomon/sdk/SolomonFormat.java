package jp.talrelin.solomon.sdk;

/**
 * Holds a finished format string. Only package code can create it, normally through
 * SolomonFormatBuilder once the whole format has passed validation.
 */
public final class SolomonFormat
{
	/* inner class */

	/*
	 * @brief OCR の区切り文字の指定種別
	 * 　　　ここでは OCR で使う区切り文字（改行以外）の指定種別を定義します。
	 *　　　 この値は SolomonFormatBuilder#append(SolomonFormat.DelimiterType) の引数として指定します。
	 */
	public enum DelimiterType
	{
		HYPHEN,
		PERIOD,
		SPACE,
		UNDERSCORE
	};

	/*
	 * @brief OCR の制御文字の指定種別
	 * 　　　ここでは OCR で使う制御文字の指定種別を定義します。
	 *　　　 この値は SolomonFormatBuilder#append(SolomonFormat.ControlCharType) もしくは、
	 *       SolomonFormatBuilder#append(SolomonFormat.ControlCharType, int) の引数として指定します。
	 */
	public enum ControlCharType
	{
		DIGIT,

		ALPHABET,

		ALPHANUMERIC,

		ANY,

		NEWLINE,

		GROUP
	};

	/* field */

	private String mFormat;

	/* constructor */

	SolomonFormat(String format)
	{
		mFormat = format;
	}

	/* public method */

	private static char[] chars()
	{
		// Each entry gives only its first character. An empty entry would throw
		// StringIndexOutOfBoundsException.
		String[] forVouchers = OcrFormat.charactersForVoucher();
		char[] chars = new char[forVouchers.length];
		for(int i=0; i<forVouchers.length; i++) {
			chars[i] = forVouchers[i].charAt(0);
		}
		return chars;
	}

	/*
	 * @return フォーマットを文字列として取得します。
	 */
	@Override
	public String toString()
	{
		return format();
	}

	/*
	 * @param   other   比較対象のフォーマット
	 * @brief   フォーマットの比較を行います。
	 * @return  比較対処のフォーマットと等しい場合に true、そうでない場合に false を返します。
	 */
	public boolean equals(SolomonFormat other)
	{
		// 文字列が完全一致しているかでチェック
		return mFormat.equals(other.format());
	}

	private String format()
	{
		return mFormat;
	}
}
