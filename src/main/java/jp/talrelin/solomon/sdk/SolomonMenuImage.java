package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

/**
 * これは画像保存が発生するコマンドのメニュー設定を管理するクラスです。
 */
public final class SolomonMenuImage implements Cloneable {
	//region Fields (Private)

	private static final String STRING_EMPTY = "";

	private OcrImageMenu mOcrImageMenu = new OcrImageMenu();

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
	public static SolomonMenuImage deserialize(String text)
		throws IllegalArgumentException {

		SolomonMenuImage menu = new SolomonMenuImage();

		// Null is rejected. An empty string gives a default menu. Other text must be accepted as a
		// command.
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
	public SolomonMenuImage clone() {
		try {
			SolomonMenuImage clone = new SolomonMenuImage();

			clone.mOcrImageMenu = this.mOcrImageMenu.clone();

			return clone;

		} catch (Exception e) {
			// Failures are printed and reported as a null return, never thrown.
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
		return this.mOcrImageMenu.command();
	}

	/**
	 * これはメニュー設定をデフォルトに戻します。
	 */
	public void setDefault() {
		this.mOcrImageMenu.setDefault();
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
		return this.mOcrImageMenu.executeCommand(command);
	}

	/** ROI の幅を表す参照型を返します。 */
	public Ocr.RoiSizeType roiWidth() {
		// The value is stored as RectangleRegion.RoiSizeType and converted to the public Ocr type
		// on every read and write.
		return convert(this.mOcrImageMenu.roiWidth());
	}

	/**
	 * ROI の幅を表す参照型を渡します。
	 *
	 * @param type ROI の幅を表す参照型。
	 */
	public void setRoiWidth(Ocr.RoiSizeType type) {
		this.mOcrImageMenu.setRoiWidth(convert(type));
	}

	/** ROI の高さを表す参照型を返します。 */
	public Ocr.RoiSizeType roiHeight() {
		return convert(this.mOcrImageMenu.roiHeight());
	}

	/**
	 * ROI の高さを表す参照型を渡します。
	 *
	 * @param type ROI の高さを表す参照型。
	 */
	public void setRoiHeight(Ocr.RoiSizeType type) {
		this.mOcrImageMenu.setRoiHeight(convert(type));
	}

	/** AIM イルミネーションの OCR 処理位置連動機能を示すなら <code>true</code> を返します。<br> */
	public boolean isEnabledAimerHit() {
		return this.mOcrImageMenu.isEnabledAimerHit();
	}

	/**
	 * AIM イルミネーションの OCR 処理位置連動機能を示すなら <code>true</code> を渡します。
	 *
	 * @param flag AIM イルミネーションの OCR 処理位置連動機能を示すか。
	 */
	public void enableAimerHit(boolean flag) {
		this.mOcrImageMenu.enableAimerHit(flag);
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

	/** エイマーの種類を表す参照型を返します。 */
	Scan.AimerType aimer() {
		return this.mOcrImageMenu.aimer();
	}

	/**
	 * エイマーの種類を表す参照型を渡します。
	 *
	 * @param type エイマーの種類を表す参照型。
	 */
	void setAimer(Scan.AimerType type) {
		this.mOcrImageMenu.setAimer(type);
	}

	/** このクラスの設定値を、ホストからソロモンへ送信するためのコマンドの文字列を返します。 */
	String command() {
		return this.mOcrImageMenu.command();
	}

	/** このクラスの設定値を、XML (Menu/Command)の文字列として返します。 */
	String toXmlSetting() {
		return this.mOcrImageMenu.toXmlSetting();
	}

	/**
	 * これは XML (Menu/Command)の文字列で表される OCR メニュー設定を復元します。<br>
	 * <br>
	 * この文字列の生成には、通常 {@link #toXmlSetting} を使用します。
	 *
	 * @param node Node data
	 */
	void fromXmlSetting(Node node) {
		// A node with another name is ignored silently, and the current settings are kept.
		if (node.getNodeName().equals(OcrImageMenu.xmlTag())) {
			this.mOcrImageMenu.fromXmlSetting(node.getChildNodes());
		}
	}

	//endregion
	//region Private Static Methods

	private static Ocr.RoiSizeType convert(RectangleRegion.RoiSizeType type) {
		// FULL_SIZE and HALF_SIZE map by name. QUARTER_SIZE and any other constant become
		// QUARTER_SIZE. A null argument makes the switch throw NullPointerException.
		Ocr.RoiSizeType newType;

		switch (type) {
			case FULL_SIZE:
				newType = Ocr.RoiSizeType.FULL_SIZE;
				break;
			case HALF_SIZE:
				newType = Ocr.RoiSizeType.HALF_SIZE;
				break;
			case QUARTER_SIZE:
				// fall-through
			default:
				newType = Ocr.RoiSizeType.QUARTER_SIZE;
				break;
		}

		return newType;
	}

	/**
	 * Inverse of the mapping above. The same quarter-size fallback applies, and null again throws
	 * NullPointerException.
	 */
	private static RectangleRegion.RoiSizeType convert(Ocr.RoiSizeType type) {
		RectangleRegion.RoiSizeType newType;

		switch (type) {
			case FULL_SIZE:
				newType = RectangleRegion.RoiSizeType.FULL_SIZE;
				break;
			case HALF_SIZE:
				newType = RectangleRegion.RoiSizeType.HALF_SIZE;
				break;
			case QUARTER_SIZE:
				// fall-through
			default:
				newType = RectangleRegion.RoiSizeType.QUARTER_SIZE;
				break;
		}

		return newType;
	}

	//endregion
}
