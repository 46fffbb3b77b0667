package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

/**
 * これは OCR 処理 (19) のメニュー設定を管理するクラスです。<br>
 * <br>
 * OCR 処理 (19) で {@link jp.talrelin.solomon.sdk.Ocr} の機能を使用する場合、処理の詳細はこのクラスを使用して設定されます。
 * またこのクラスはそれらの内部で、他の有効なメニューも持ちます。<br>
 * <br>
 * 詳細については、クラス {@link jp.talrelin.solomon.sdk.Ocr} の説明を参照してください。
 */
public final class SolomonMenuGeneric implements Cloneable {
	//region Fields (Private)

	private static final String STRING_EMPTY = "";

	private boolean mIsEnabled = true;

	/**
	 * Holds every setting, including the registered formats, which are stored hex encoded.
	 */
	private OcrVoucher mOcrVoucher = new OcrVoucher();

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
	public static SolomonMenuGeneric deserialize(String text)
		throws IllegalArgumentException {

		SolomonMenuGeneric menu = new SolomonMenuGeneric();

		// Null is rejected. An empty string gives a default menu. Any other text must be accepted
		// as a command, or the call throws.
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
	public SolomonMenuGeneric clone() {
		try {
			SolomonMenuGeneric clone = new SolomonMenuGeneric();

			clone.mIsEnabled = this.mIsEnabled;
			// The copy gets its own settings object from OcrVoucher.clone, so later changes to
			// either menu do not reach the other.
			clone.mOcrVoucher = this.mOcrVoucher.clone();

			return clone;

		} catch (Exception e) {
			// Failures are printed and reported as a null return instead of being thrown.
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
		return this.mOcrVoucher.command();
	}

	/**
	 * これはメニュー設定をデフォルトに戻します。<br>
	 * <br>
	 * デフォルトについての詳細はクラス {@link jp.talrelin.solomon.sdk.Ocr} を参照してください。
	 */
	public void setDefault() {
		this.enable(true);

		this.mOcrVoucher.setDefault();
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
		return this.mOcrVoucher.executeCommand(command);
	}

	/** ファインダの種類を表す参照型を返します。 */
	public Ocr.FinderType finder() {
		return this.mOcrVoucher.finder();
	}

	/**
	 * ファインダの種類を表す参照型を渡します。
	 *
	 * @param type ファインダの種類を表す参照型。
	 */
	public void setFinder(Ocr.FinderType type) {
		this.mOcrVoucher.setFinder(type);
	}

	// フォント指定については未サポート

	boolean isEnabledFontCustom() {
		return this.mOcrVoucher.isEnabledFontCustom();
	}

	void enableFontCustom(boolean flag) {
		this.mOcrVoucher.enableFontCustom(flag);
	}

	/** エディットボックスへシンボル情報を文字列に変換して入力するかどうかを表す参照型を返します。 */
	public Ocr.InputDirectionType inputDirection() {
		return this.mOcrVoucher.inputDirection();
	}

	/**
	 * エディットボックスへシンボル情報を文字列に変換して入力するかどうかを表す参照型を渡します。
	 *
	 * @param type エディットボックスへシンボル情報を文字列に変換して入力するかどうかを表す参照型。
	 */
	public void setInputDirection(Ocr.InputDirectionType type) {
		this.mOcrVoucher.setInputDirection(type);
	}

	/** 動画像表示を行う処理モードかどうかを表す参照型を返します。 */
	public Ocr.VideoModeType videoMode() {
		return this.mOcrVoucher.videoMode();
	}

	/**
	 * 動画像表示を行う処理モードかどうかを表す参照型を渡します。
	 *
	 * @param type 動画像表示を行う処理モードかどうかを表す参照型。
	 */
	public void setVideoMode(Ocr.VideoModeType type) {
		this.mOcrVoucher.setVideoMode(type);
	}

	/** 処理アルゴリズムの種類を表す参照型を返します。 */
	public Ocr.AlgorithmType algorithm() {
		return this.mOcrVoucher.algorithm();
	}

	/**
	 * 処理アルゴリズムの種類を表す参照型を渡します。
	 *
	 * @param type 処理アルゴリズムの種類を表す参照型。
	 */
	public void setAlgorithm(Ocr.AlgorithmType type) {
		this.mOcrVoucher.setAlgorithm(type);
	}

	/** 文字列の長さが決まっていない場合の OCR 処理を実行するなら <code>true</code> を返します。<br> */
	public boolean isEnabledVariableLength() {
		return this.mOcrVoucher.isEnabledVariableLength();
	}

	/**
	 * 文字列の長さが決まっていない場合の OCR 処理を実行するなら、パラメータとして <code>true</code> を渡します。
	 *
	 * @param flag
	 *            文字列の長さが決まっていない場合の OCR 処理を実行するか。
	 */
	public void enableVariableLength(boolean flag) {
		this.mOcrVoucher.enableVariableLength(flag);
	}

	/** 変則文字列検出時の最小文字列長を取得します。<br> */
	public int variableLengthMin() {
		return this.mOcrVoucher.variableLengthMin();
	}

	/**
	 * 変則文字列検出時の最小文字列長を指定します。
	 *
	 * @param length
	 *            <code>isEnabledVariableLength() == true</code> の場合の変則文字列検出時の最小文字列長
	 * @throws IllegalArgumentException 変則文字列検出時の最小文字列長の値が範囲外の場合。
	 */
	public void setVariableLengthMin(int length)
		throws IllegalArgumentException {

		this.mOcrVoucher.setVariableLengthMin(length);
	}

	/** 変則文字列検出時の最大文字列長を取得します。<br> */
	public int variableLengthMax() {
		return this.mOcrVoucher.variableLengthMax();
	}

	/**
	 * 変則文字列検出時の最大文字列長を指定します。
	 *
	 * @param length
	 *            <code>isEnabledVariableLength() == true</code> の場合の変則文字列検出時の最大文字列長
	 * @throws IllegalArgumentException 変則文字列検出時の最大文字列長の値が範囲外の場合。
	 */
	public void setVariableLengthMax(int length)
		throws IllegalArgumentException {

		this.mOcrVoucher.setVariableLengthMax(length);
	}

	/** 空白幅除外モードが有効な場合に <code>true</code> を返します。<br> */
	public boolean isEnabledQuietZone() {
		return this.mOcrVoucher.isEnabledQuietZone();
	}

	/**
	 * 空白幅除外モードが有効な場合は <code>true</code> を渡します。
	 *
	 * @param flag
	 *            空白幅除外モードが有効か。
	 */
	public void enableQuietZone(boolean flag) {
		this.mOcrVoucher.enableQuietZone(flag);
	}

	/** Laplacian フィルタが有効な場合に <code>true</code> を返します。<br> */
	public boolean isEnabledLaplacianFilter() {
		return this.mOcrVoucher.isEnabledLaplacianFilter();
	}

	/**
	 * Laplacian フィルタが有効な場合は <code>true</code> を渡します。
	 *
	 * @param flag
	 *            Laplacian フィルタが有効か。
	 */
	public void enableLaplacianFilter(boolean flag) {
		this.mOcrVoucher.enableLaplacianFilter(flag);
	}

	/** Non-uniformity フィルタが有効な場合に <code>true</code> を返します。<br> */
	public boolean isEnabledNonUniformityFilter() {
		return this.mOcrVoucher.isEnabledNonUniformityFilter();
	}

	/**
	 * Non-uniformity フィルタが有効な場合は <code>true</code> を渡します。
	 *
	 * @param flag
	 *            Non-uniformity フィルタが有効か。
	 */
	public void enableNonUniformityFilter(boolean flag) {
		this.mOcrVoucher.enableNonUniformityFilter(flag);
	}

	/** 出力の区切り文字を表す参照型を返します。<br> */
	public Ocr.DelimiterType outputDelimiter() {
		return this.mOcrVoucher.delimiter();
	}

	/**
	 * 出力の区切り文字を表す参照型を渡します。
	 *
	 * @param type
	 *            出力の区切り文字を表す参照型。
	 */
	public void setOutputDelimiter(Ocr.DelimiterType type) {
		this.mOcrVoucher.setDelimiter(type);
	}

	/** 規定しきい値の値を返します。 */
	public int threshold() {
		return this.mOcrVoucher.threshold();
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

		OcrMenu.validateThreshold(threshold);

		this.mOcrVoucher.setThreshold(threshold);
	}

	/** 値の範囲の最小値を返します。 */
	static int thresholdMin() {
		return OcrMenu.thresholdMin();
	}

	/** 値の範囲の最大値を返します。 */
	static int thresholdMax() {
		return OcrMenu.thresholdMax();
	}

	/** シンボル情報の分散の有無を表す参照型を返します。 */
	public Ocr.DispersionType dispersion() {
		return this.mOcrVoucher.dispersion();
	}

	/**
	 * シンボル情報の分散の有無を表す参照型を渡します。
	 *
	 * @param type シンボル情報の分散の有無を表す参照型。
	 */
	public void setDispersion(Ocr.DispersionType type) {
		this.mOcrVoucher.setDispersion(type);
	}

	/** Morphology フィルターの種類を表す参照型を返します。 */
	public Ocr.MorphologyFilterType morphologyFilter() {
		return this.mOcrVoucher.morphologyFilter();
	}

	/**
	 * Morphology フィルターの種類を表す参照型を渡します。
	 *
	 * @param type Morphology フィルターの種類を表す参照型。
	 */
	public void setMorphologyFilter(Ocr.MorphologyFilterType type) {
		this.mOcrVoucher.setMorphologyFilter(type);
	}

	/** Morphology フィルターの処理幅を返します。 */
	public int morphologyCharWidth() {
		return this.mOcrVoucher.morphologyCharWidth();
	}

	/**
	 * Morphology フィルターの処理幅を渡します。
	 *
	 * @param width Morphology フィルターの処理幅。
	 * @throws IllegalArgumentException パラメータの範囲外の場合
	 */
	public void setMorphologyCharWidth(int width)
		throws IllegalArgumentException {
		this.mOcrVoucher.setMorphologyCharWidth(width);
	}

	/** 登録されているフォーマットの個数を返します。 */
	public int formatCount() {
		// Counts the stored array directly. addFormat uses this count to decide whether one more
		// format still fits.
		return this.mOcrVoucher.format().length;
	}

	/** フォーマットの最大個数を返します。 */
	public static int formatCountMax() {
		return OcrVoucher.formatCountMax();
	}

	/** フォーマットをすべて削除します。 */
	public void clearFormat() {
		this.mOcrVoucher.clearFormat();
	}

	/**
	 * index で指定されたフォーマットを返します。
	 *
	 * @param index フォーマットを指定するオフセット。
	 * @return index で指定されたフォーマット。
	 * @throws IllegalArgumentException オフセットが範囲外の場合に投げられます。
	 */
	public SolomonFormat getFormat(int index)
		throws IllegalArgumentException {

		// Valid indexes run from 0 to count minus 1. A negative or too large index throws before
		// the array is read.
		if (index < 0 || index >= this.mOcrVoucher.formatCount()) {
			throw new IllegalArgumentException("Index is out of range.");
		}

		// Stored formats are hex encoded, and formatLocal decodes the one at this index before it
		// is wrapped.
		String format = this.formatLocal(index);

		return new SolomonFormat(format);
	}

	/**
	 * フォーマットを追加します。
	 *
	 * @param format 追加するフォーマット。
	 * @throws IllegalArgumentException 引数が <code>null</code> またはフォーマットが不正な場合に投げられます。
	 * @throws IllegalStateException フォーマットの追加数が最大数を超える場合に投げられます。
	 */
	public void addFormat(SolomonFormat format)
		throws IllegalArgumentException, IllegalStateException {

		if (format == null) {
			throw new IllegalArgumentException("The argument shall not be null.");
		}

		this.addFormat(format.toString());
	}

	/**
	 * 配列の先頭から count 個のフォーマットを追加します。
	 *
	 * @param formats 追加するフォーマットの配列。
	 * @param count 追加するフォーマットの個数。
	 * @throws IllegalArgumentException 引数が不正な場合に投げられます。
	 * @throws IllegalStateException フォーマットの追加数が最大数を超える場合に投げられます。
	 */
	public void addFormat(SolomonFormat[] formats, int count)
		throws IllegalArgumentException, IllegalStateException {

		// Both checks run before anything is added, so a bad array or count leaves the formats
		// untouched.
		if (formats == null || formats.length == 0) {
			throw new IllegalArgumentException("The argument shall not be null nor empty.");
		}

		// count must lie between 1 and formats.length. For example, 3 formats with count 2 adds
		// only the first two.
		if (count <= 0 || formats.length < count) {
			throw new IllegalArgumentException("The number of formats to add is invalid.");
		}

		// Formats are added one at a time. If one fails, the ones added before it stay registered.
		for (int i = 0; i < count; i++) {
			this.addFormat(formats[i]);
		}
	}

	//endregion
	//region Package Methods (Instance)

	/** このクラスに保持されているエラーメッセージの文字列を返します。 */
	String message() {
		// A fixed length without formats is reported ahead of a bad threshold when both apply.
		if (!this.isValid()) {

			if (this.isFixedLengthWithoutFormat()) {
				return OcrMenu.errorMessageFixedLengthWithoutFormat();

			} else if (!this.isValidThreshold()) {
				return OcrMenu.errorMessageInvalidThreshold();
			}

			return OcrMenu.errorMessageValid();
		}
		return OcrMenu.errorMessageValid();
	}

	/** このクラスのインスタンスの正当性を調べます。 */
	boolean isValid() {
		// With variable length off, at least one format is required, and the threshold must always
		// be in range.
		return !this.isFixedLengthWithoutFormat() && this.isValidThreshold();
	}

	/** このクラスの設定値を、ホストからソロモンへ送信するためのコマンドの文字列を返します。 */
	String command() {
		return this.mOcrVoucher.command();
	}

	/** このクラスの設定値を、XML (Menu/Command)の文字列として返します。 */
	String toXmlSetting() {
		return this.mOcrVoucher.toXmlSetting();
	}

	/**
	 * これは XML (Menu/Command)の文字列で表される OCR メニュー設定を復元します。<br>
	 * <br>
	 * この文字列の生成には、通常 {@link #toXmlSetting} を使用します。
	 *
	 * @param node Node data
	 */
	void fromXmlSetting(Node node) {
		if (node.getNodeName().equals(OcrVoucher.xmlTag())) {
			this.mOcrVoucher.fromXmlSetting(node.getChildNodes());
		}
	}

	//endregion
	//region Private Methods (Instance)

	private String[] formatLocal() {
		return OcrFormat.fromHexString(this.mOcrVoucher.format());
	}

	private String formatLocal(int offset) {
		return OcrFormat.fromHexString(this.mOcrVoucher.format()[offset]);
	}

	private void addFormat(String format)
		throws IllegalArgumentException, IllegalStateException {

		try {
			// Capacity is checked first, against the count this addition would reach (with 2
			// stored, 3 is passed). The failure is rethrown as IllegalStateException, which keeps
			// it apart from a bad format.
			OcrMenu.validateFormat(this.formatCount() + 1, formatCountMax());

		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}

		// Empty, malformed and duplicate formats all fail with the same message.
		if (format.length() <= 0
			|| !OcrFormat.isValidFormat(format)
			|| this.existsFormat(format)) {

			throw new IllegalArgumentException("The format is invalid.");
		}

		// A line break is rejected with its own message, after the general format check.
		if (OcrFormat.existsNewLine(format)) {
			throw new IllegalArgumentException("New line shall not exist in the format.");
		}

		// Stored hex encoded. existsFormat decodes the stored formats before comparing, so
		// duplicates are found by their plain text.
		this.mOcrVoucher.setFormat(OcrFormatStatic.toHexString(format));
	}

	private void enable(boolean flag) {
		this.mIsEnabled = flag;
	}

	private boolean isFixedLengthWithoutFormat() {
		// VariableLength が無効，かつ フォーマットが設定されていない場合
		return (!this.isEnabledVariableLength()) && (this.formatLocal().length <= 0);
	}

	private boolean isValidThreshold() {
		return OcrMenu.isValidThreshold(this.threshold());
	}

	/**
	 * Compares against the decoded formats with String.equals, so the match is exact and case
	 * sensitive.
	 */
	private boolean existsFormat(String format) {
		String[] formats = this.formatLocal();

		for (int i = 0; i < formats.length; i++) {
			if (format.equals(formats[i])) {
				return true;
			}
		}

		return false;
	}

	//endregion
}
