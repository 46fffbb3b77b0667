package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

/**
 * これは OCR 処理 (24) のメニュー設定を管理するクラスです。<br>
 * <br>
 * OCR 処理 (24) で {@link jp.talrelin.solomon.sdk.Ocr} の機能を使用する場合、処理の詳細はこのクラスを使用して設定されます。
 * またこのクラスはそれらの内部で、他の有効なメニューも持ちます。<br>
 * <br>
 * 詳細については、クラス {@link jp.talrelin.solomon.sdk.Ocr} の説明を参照してください。
 */
public final class SolomonMenuExpiration implements Cloneable {
	//region Fields (Private)

	private static final String STRING_EMPTY = "";

	/**
	 * Set only through enable, which setDefault calls. clone copies it, but serialize does not
	 * carry it, so a deserialized menu always starts as true.
	 */
	private boolean mIsEnabled = true;

	/**
	 * Holds every OCR setting. Almost every public accessor forwards here, so this class keeps no
	 * second copy of the values.
	 */
	private OcrExpiration mOcrExpiration = new OcrExpiration();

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
	public static SolomonMenuExpiration deserialize(String text)
		throws IllegalArgumentException {

		SolomonMenuExpiration menu = new SolomonMenuExpiration();

		// Null is rejected outright. An empty string skips the command and returns a menu with
		// default settings. Any other text must be accepted by executeCommand, or no menu is
		// returned.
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
	public SolomonMenuExpiration clone() {
		try {
			// Builds the copy field by field instead of calling super.clone, so the copy gets its
			// own settings object from OcrExpiration.clone rather than sharing this one.
			SolomonMenuExpiration clone = new SolomonMenuExpiration();

			clone.mIsEnabled = this.mIsEnabled;
			clone.mOcrExpiration = this.mOcrExpiration.clone();

			return clone;

		} catch (Exception e) {
			// Any failure while copying is printed and reported as a null return, never thrown, so
			// callers must check for null.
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
		// Only the settings command is emitted. It is the exact input that deserialize expects,
		// and the enabled flag is not part of it.
		return mOcrExpiration.command();
	}

	/**
	 * これはメニュー設定をデフォルトに戻します。<br>
	 * <br>
	 * デフォルトについての詳細はクラス {@link jp.talrelin.solomon.sdk.Ocr} を参照してください。
	 */
	public void setDefault() {
		// The enabled flag is reset along with the settings, so a menu restored to its defaults is
		// always enabled.
		this.enable(true);

		this.mOcrExpiration.setDefault();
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
		return this.mOcrExpiration.executeCommand(command);
	}

	/** フォント拡張 (ドット) にするならば <code>true</code> を返します。<br> */
	public boolean isEnabledFontDot() {
		return this.mOcrExpiration.isEnabledFontDotPrint();
	}

	/**
	 * フォント拡張 (ドット) にするならば <code>true</code> を渡します。
	 *
	 * @param flag フォント拡張 (ドット) にするかを指定します。
	 */
	public void enableFontDot(boolean flag) {
		this.mOcrExpiration.enableFontDotPrint(flag);
	}

	// フォント指定については未サポート

	boolean isEnabledFontCustom() {
		return this.mOcrExpiration.isEnabledFontCustom();
	}

	void enableFontCustom(boolean flag) {
		this.mOcrExpiration.enableFontCustom(flag);
	}

	/** エディットボックスへシンボル情報を文字列に変換して入力するかどうかを表す参照型を返します。 */
	public Ocr.InputDirectionType inputDirection() {
		return this.mOcrExpiration.inputDirection();
	}

	/**
	 * エディットボックスへシンボル情報を文字列に変換して入力するかどうかを表す参照型を渡します。
	 *
	 * @param type エディットボックスへシンボル情報を文字列に変換して入力するかどうかを表す参照型。
	 */
	public void setInputDirection(Ocr.InputDirectionType type) {
		this.mOcrExpiration.setInputDirection(type);
	}

	/** 動画像表示を行う処理モードかどうかを表す参照型を返します。 */
	public Ocr.VideoModeType videoMode() {
		return this.mOcrExpiration.videoMode();
	}

	/**
	 * 動画像表示を行う処理モードかどうかを表す参照型を渡します。
	 *
	 * @param type 動画像表示を行う処理モードかどうかを表す参照型。
	 */
	public void setVideoMode(Ocr.VideoModeType type) {
		this.mOcrExpiration.setVideoMode(type);
	}

	/** 処理アルゴリズムの種類を表す参照型を返します。 */
	public Ocr.AlgorithmType algorithm() {
		return this.mOcrExpiration.algorithm();
	}

	/**
	 * 処理アルゴリズムの種類を表す参照型を渡します。<br>
	 *  <br>
	 * 7-segment は期限日の OCR では利用できません。
	 *
	 * @param type 処理アルゴリズムの種類を表す参照型。
	 * @throws IllegalArgumentException 7-segment が指定された場合に投げられます。
	 */
	public void setAlgorithm(Ocr.AlgorithmType type)
		throws IllegalArgumentException {

		// Checked before delegating, so a rejected SEGMENT7 leaves the stored algorithm unchanged.
		if (Ocr.AlgorithmType.SEGMENT7 == type) {
			throw new IllegalArgumentException("7-segment is not supported for OCR Expiration.");
		}

		this.mOcrExpiration.setAlgorithm(type);
	}

	/** 取り込み処理の種類を表す参照型を返します。 */
	public Ocr.ExpirationInputFormatType inputFormat() {
		return this.mOcrExpiration.inputFormat();
	}

	/**
	 * 取り込み処理の種類を表す参照型を渡します。
	 *
	 * @param type 取り込み処理の種類を表す参照型。
	 */
	public void setInputFormat(Ocr.ExpirationInputFormatType type) {
		this.mOcrExpiration.setInputFormat(type);
	}

	/** 日付スタイルを表す参照型を返します。 */
	public Ocr.ExpirationDateFormatType dateFormat() {
		return this.mOcrExpiration.dateFormat();
	}

	/**
	 * 日付スタイルを表す参照型を渡します。
	 *
	 * @param type 日付スタイルを表す参照型。
	 */
	public void setDateFormat(Ocr.ExpirationDateFormatType type) {
		this.mOcrExpiration.setDateFormat(type);
	}

	/** 月か日を一桁で出力する場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSingleDigitMonthDate() {
		return this.mOcrExpiration.isEnabledSingleDigitMonthDate();
	}

	/**
	 * 月か日を一桁で出力する場合は <code>true</code> を渡します。
	 *
	 * @param flag 月か日を一桁で出力するかを指定します。
	 */
	public void enableSingleDigitMonthDate(boolean flag) {
		this.mOcrExpiration.enableSingleDigitMonthDate(flag);
	}

	/** 年の出力形式を表す参照型を返します。 */
	public Ocr.ExpirationYearFormatType yearFormat() {
		return this.mOcrExpiration.yearFormat();
	}

	/**
	 * 年の出力形式を表す参照型を渡します。
	 *
	 * @param type 年の出力形式を表す参照型。
	 */
	public void setYearFormat(Ocr.ExpirationYearFormatType type) {
		this.mOcrExpiration.setYearFormat(type);
	}

	/** 期限日の各数字の間に .(ピリオド) を含める場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSeparatorPeriod() {
		return this.mOcrExpiration.isEnabledSeparatorPeriod();
	}

	/**
	 * 期限日の各数字の間に .(ピリオド)を含める場合は <code>true</code> を渡します。
	 *
	 * @param flag 期限日の各数字の間に .(ピリオド)を含めるかを指定します。
	 */
	public void enableSeparatorPeriod(boolean flag) {
		this.mOcrExpiration.enableSeparatorPeriod(flag);
	}

	/** 期限日の各数字の間に - (ハイフン)を含める場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSeparatorHyphen() {
		return this.mOcrExpiration.isEnabledSeparatorHyphen();
	}

	/**
	 * 期限日の各数字の間に - (ハイフン)を含める場合は <code>true</code> を渡します。
	 *
	 * @param flag 期限日の各数字の間に - (ハイフン)を含めるかを指定します。
	 */
	public void enableSeparatorHyphen(boolean flag) {
		this.mOcrExpiration.enableSeparatorHyphen(flag);
	}

	/** 期限日の各数字の間に / (スラッシュ)を含める場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSeparatorSlash() {
		return this.mOcrExpiration.isEnabledSeparatorSlash();
	}

	/**
	 * 期限日の各数字の間に / (スラッシュ)を含める場合は <code>true</code> を渡します。
	 *
	 * @param flag 期限日の各数字の間に / (スラッシュ)を含めるかを指定します。
	 */
	public void enableSeparatorSlash(boolean flag) {
		this.mOcrExpiration.enableSeparatorSlash(flag);
	}

	/** 期限日の各数字の間に半角スペースを含める場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSeparatorSpace() {
		return this.mOcrExpiration.isEnabledSeparatorSpace();
	}

	/**
	 * 期限日の各数字の間に半角スペースを含める場合は <code>true</code> を渡します。
	 *
	 * @param flag 期限日の各数字の間に半角スペースを含めるかを指定します。
	 */
	public void enableSeparatorSpace(boolean flag) {
		this.mOcrExpiration.enableSeparatorSpace(flag);
	}

	/** 区切り文字を漢字で出力する場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSeparatorKanji() {
		return this.mOcrExpiration.isEnabledSeparatorKanji();
	}

	/**
	 * 区切り文字を漢字で出力する場合は <code>true</code> を渡します。
	 *
	 * @param flag 区切り文字を漢字で出力するかを指定します。
	 */
	public void enableSeparatorKanji(boolean flag) {
		this.mOcrExpiration.enableSeparatorKanji(flag);
	}

	/** 区切り文字を出力しない場合に <code>true</code> を返します。<br> */
	public boolean isEnabledSeparatorNon() {
		return this.mOcrExpiration.isEnabledSeparatorNon();
	}

	/**
	 * 区切り文字を出力しない場合は <code>true</code> を渡します。
	 *
	 * @param flag 区切り文字を出力しないかを指定します。
	 */
	public void enableSeparatorNon(boolean flag) {
		this.mOcrExpiration.enableSeparatorNon(flag);
	}

	/** 出力形式を表す参照型を返します。 */
	public Ocr.ExpirationOutputFormatType outputFormat() {
		return this.mOcrExpiration.outputFormat();
	}

	/**
	 * 出力形式を表す参照型を渡します。
	 *
	 * @param format 出力形式を表す参照型。
	 */
	public void setOutputFormat(Ocr.ExpirationOutputFormatType format) {
		this.mOcrExpiration.setOutputFormat(format);
	}

	/** 規定しきい値の値を返します。 */
	public int threshold() {
		return this.mOcrExpiration.threshold();
	}

	/**
	 * 規定しきい値の値を渡します。
	 *
	 * {@link #thresholdMin} と {@link #thresholdMax} の範囲外が指定された場合は例外を投げます。
	 *
	 * @param threshold 規定しきい値の値。
	 * @throws IllegalArgumentException しきい値の範囲は {@link #thresholdMin} ～ {@link #thresholdMax} です。
	 */
	public void setThreshold(int threshold)
		throws IllegalArgumentException {

		// Validated before storing, so an out-of-range value throws and the current threshold is
		// kept.
		OcrMenu.validateThreshold(threshold);

		this.mOcrExpiration.setThreshold(threshold);
	}

	/** 値の範囲の最小値を返します。 */
	static int thresholdMin() {
		return OcrMenu.thresholdMin();
	}

	/** 値の範囲の最大値を返します。 */
	static int thresholdMax() {
		return OcrMenu.thresholdMax();
	}

	/** 期限日の XX. というような状態の空要素、(期限日が存在しない)が出力される場合に ? が入る場所を指定する参照型を返します。 */
	public Ocr.ExpirationTermOptionCharType termOptionChar() {
		return this.mOcrExpiration.termOptionChar();
	}

	/**
	 * 期限日の XX. というような状態の空要素、(期限日が存在しない)が出力される場合に ? が入る場所を指定する参照型を渡します。
	 *
	 * @param type 期限日の XX. というような状態の空要素、(期限日が存在しない)が出力される場合に ? が入る場所を指定する参照型。
	 */
	public void setTermOptionChar(Ocr.ExpirationTermOptionCharType type) {
		this.mOcrExpiration.setTermOptionChar(type);
	}

	//endregion
	//region Package Methods (Instance)

	/** このクラスに保持されているエラーメッセージの文字列を返します。 */
	String message() {
		// No combination of settings counts as invalid for this menu, so the valid-state text is
		// always returned.
		return OcrMenu.errorMessageValid();
	}

	/** このクラスのインスタンスの正当性を調べます。 */
	boolean isValid() {
		return true;
	}

	/** このクラスの設定値を、ホストからソロモンへ送信するためのコマンドの文字列を返します。 */
	String command() {
		return this.mOcrExpiration.command();
	}

	/** このクラスの設定値を、XML (Menu/Command)の文字列として返します。 */
	String toXmlSetting() {
		return this.mOcrExpiration.toXmlSetting();
	}

	/**
	 * これは XML (Menu/Command)の文字列で表される OCR メニュー設定を復元します。<br>
	 * <br>
	 * この文字列の生成には、通常 {@link #toXmlSetting} を使用します。
	 *
	 * @param node Node data
	 */
	void fromXmlSetting(Node node) {
		// A node with any other name is ignored silently, and the current settings stay as they
		// were.
		if (node.getNodeName().equals(OcrExpiration.xmlTag())) {
			this.mOcrExpiration.fromXmlSetting(node.getChildNodes());
		}
	}

	//endregion
	//region Private Methods (Instance)

	private void enable(boolean flag) {
		this.mIsEnabled = flag;
	}

	//endregion
}
