package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

/**
 * これは MRZ のメニュー設定を管理するクラスです。
 */
final class SolomonMenuMrz implements Cloneable {
	//region Fields (Private)

	private static final String STRING_EMPTY = "";

	private OcrMrz mOcrMrz = new OcrMrz();

	//endregion
	//region Public Methods (Instance)

	/**
	 * これは文字列で表される OCR メニュー設定からこのクラスのインスタンスを生成します。<br>
	 * <br>
	 * この文字列の生成には、通常 {@link #serialize} を使用します。
	 *
	 * @param text 文字列で表される OCR メニュー設定。
	 * @return このクラスのインスタンス。
	 * @throws IllegalArgumentException 引数が不正な場合に投げられます。
	 */
	public static SolomonMenuMrz deserialize(String text)
		throws IllegalArgumentException {

		SolomonMenuMrz menu = new SolomonMenuMrz();

		// Null is rejected. An empty string yields the default settings. Other text must be
		// accepted by executeCommand, or the call throws.
		if (text == null || (text.length() > 0 && !menu.executeCommand(text))) {
			throw new IllegalArgumentException("The argument is invalid.");
		}

		return menu;
	}

	/**
	 * これはこのクラスのインスタンスのコピーを返します。
	 *
	 * 詳細については、{@link Cloneable#clone} の説明を参照してください。
	 *
	 * @return 処理は成功したかどうか。 戻り値が <code>null</code> なら失敗です。
	 */
	public SolomonMenuMrz clone() {
		try {
			SolomonMenuMrz clone = new SolomonMenuMrz();

			clone.mOcrMrz = this.mOcrMrz.clone();

			return clone;

		} catch (Exception e) {
			// Failures are printed and reported as a null return, never thrown, so callers must
			// check for null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * これは文字列で表されるこのクラスのインスタンスを返します。<br>
	 * <br>
	 * この文字列は単なる識別子ではなく、内部の設定値全てを表します。また {@link #deserialize} の引数に渡すことで、
	 * このクラスのインスタンスを復元することもできます。
	 *
	 * @return 文字列で表されるこのクラスのインスタンス。
	 */
	public String serialize() {
		return this.mOcrMrz.command();
	}

	/**
	 * これはメニュー設定をデフォルトに戻します。
	 */
	public void setDefault() {
		this.mOcrMrz.setDefault();
	}

	/**
	 * これは RS232C コマンドの文字列を指定して、メニュー設定を行います。<br>
	 * <br>
	 * 使用可能なコマンドについては、<br>
	 * <span style="font-family:'Courier New' ;">Solomon_Series_Version_Command Reference_jp.pdf</span><br>
	 * を参照してください。
	 *
	 * @param command RS232C コマンドの文字列。
	 * @return 処理は成功したかどうか。
	 */
	boolean executeCommand(String command) {
		return this.mOcrMrz.executeCommand(command);
	}

	//endregion
	//region Package Methods (Instance)

	/** このクラスに保持されているエラーメッセージの文字列を返します。 */
	String message() {
		return OcrMenu.errorMessageValid();
	}

	/** このクラスのインスタンスの正当性を調べます。 */
	boolean isValid() {
		return true;
	}

	/** このクラスの設定値を、ホストからソロモンへ送信するためのコマンドの文字列を返します。 */
	String command() {
		return this.mOcrMrz.command();
	}

	/** このクラスの設定値を、XML (Menu/Command)の文字列として返します。 */
	String toXmlSetting() {
		return this.mOcrMrz.toXmlSetting();
	}

	/**
	 * これは XML (Menu/Command)の文字列で表される OCR メニュー設定を復元します。<br>
	 * <br>
	 * この文字列の生成には、通常 {@link #toXmlSetting} を使用します。
	 *
	 * @param node Node data
	 */
	void fromXmlSetting(Node node) {
		// A node whose name is not the MRZ tag is ignored silently, and the current settings stay
		// as they were.
		if (node.getNodeName().equals(OcrMrz.xmlTag())) {
			this.mOcrMrz.fromXmlSetting(node.getChildNodes());
		}
	}

	//endregion
}
