package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

/**
 * これは OCR 処理 (18) のメニュー設定を管理するクラスです。<br>
 * <br>
 * OCR 処理 (18) で {@link jp.talrelin.solomon.sdk.Ocr} の機能を使用する場合、処理の詳細はこのクラスを使用して設定されます。
 * またこのクラスはそれらの内部で、他の有効なメニューも持ちます。<br>
 * <br>
 * 詳細については、クラス {@link jp.talrelin.solomon.sdk.Ocr} の説明を参照してください。
 */
public final class SolomonMenuGroup implements Cloneable {
	//region Fields (Private)

	private static final String STRING_EMPTY = "";

	private OcrGroup mOcrGroup = new OcrGroup();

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
	public static SolomonMenuGroup deserialize(String text)
		throws IllegalArgumentException {

		SolomonMenuGroup menu = new SolomonMenuGroup();

		if (text == null) {
			throw new IllegalArgumentException("The argument is invalid.");
		}

		final String delim = ",";
		// The text is the settings command followed by one name per group, each after a comma (for
		// two groups, command,A,B). serialize writes a comma or percent sign in a name as %2C or %25,
		// so a name never splits, and the limit -1 keeps an empty last name.
		final String[] token = text.split(delim, -1);

		// token[0] exists even for an empty text. An empty command keeps the default settings.
		if (token[0].length() > 0 && !menu.executeCommand(token[0])) {
			throw new IllegalArgumentException("The argument is invalid.");
		}

		// The command decides how many groups exist, and exactly one name must follow for each.
		if (menu.groupCount() != (token.length - 1)) {
			throw new IllegalArgumentException("The number of group names shall be the same as the number of groups.");
		}

		// Read before clearGroup, then re-added in the same order, with element i taking the name
		// in token i+1.
		OcrGroup.GroupElement[] elements = menu.mOcrGroup.elements();
		menu.clearGroup();

		for (int i = 0; i < elements.length; i++) {
			menu.addGroup(token[i + 1].replace("%2C", ",").replace("%25", "%"), elements[i].enabledChars());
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
	public SolomonMenuGroup clone() {
		try {
			SolomonMenuGroup clone = new SolomonMenuGroup();

			clone.mOcrGroup = this.mOcrGroup.clone();

			return clone;

		} catch (Exception e) {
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
		final String delim = ",";
		// Mirrors deserialize: the command comes first, then each group name after a comma, in
		// index order, with its percent signs and commas escaped.
		StringBuilder string = new StringBuilder(this.mOcrGroup.command());

		for (int i = 0; i < this.mOcrGroup.groupCount(); i++) {
			OcrGroup.GroupElement element = this.mOcrGroup.element(i);
			string.append(delim);
			string.append(element.name().replace("%", "%25").replace(",", "%2C"));
		}

		return string.toString();
	}

	/**
	 * これはメニュー設定をデフォルトに戻します。<br>
	 * <br>
	 * デフォルトについての詳細はクラス {@link jp.talrelin.solomon.sdk.Ocr} を参照してください。
	 */
	public void setDefault() {
		this.mOcrGroup.setDefault();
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
		return this.mOcrGroup.executeCommand(command);
	}

	/** 正規表現情報をすべて削除します。 */
	public void clearGroup() {
		this.mOcrGroup.clear();
	}

	/**
	 * 正規表現情報を追加します。
	 *
	 * @param name 正規表現を 表す文字列。
	 * @param chars 正規表現の各部分を表す文字 (一文字ずつ)の配列。
	 * @throws IllegalStateException 正規表現を追加できない場合に投げられます。
	 * @throws IllegalArgumentException 正規表現の文字列が不当な場合に投げられます。
	 */
	public void addGroup(String name, String[] chars)
		throws IllegalStateException, IllegalArgumentException {

		this.mOcrGroup.add(new OcrGroup.GroupElement(name, chars));
	}

	/**
	 * offset で指定された正規表現の文字列を返します。
	 *
	 * @param index 正規表現を指定するオフセット。
	 * @return offset で指定された正規表現の文字列。
	 * @throws IllegalArgumentException 正規表現のオフセットが範囲外の場合、例外を投げます。
	 */
	public String groupName(int index)
		throws IllegalArgumentException {

		OcrGroup.GroupElement element = this.mOcrGroup.element(index);

		// A null element means there is no group at this index. This method throws here, while
		// groupEnabledChars returns null for the same case.
		if (element == null) {
			throw new IllegalArgumentException("Index is out of bounds.");
		}

		return element.name();
	}

	/**
	 * offset で指定された正規表現の文字列を置換します。
	 *
	 * @param index 正規表現を指定するオフセット。
	 * @param name 正規表現の文字列。
	 */
	void setGroupName(int index, String name) {
		this.mOcrGroup.setName(index, name);
	}

	/**
	 * offset で指定された正規表現の各文字の活性状態を文字列の配列として返します。
	 *
	 * @param index 正規表現を指定するオフセット。
	 * @return offset で指定された正規表現の各文字の活性状態を文字列の配列。該当しない場合は <code>null</code>。
	 */
	public String[] groupEnabledChars(int index) {
		String[] enabled = null;

		OcrGroup.GroupElement element = this.mOcrGroup.element(index);

		if (element != null) {
			enabled = element.enabledChars();
		}

		return enabled;
	}

	/** 正規表現の登録数を返します。 */
	public int groupCount() {
		return this.mOcrGroup.groupCount();
	}

	/** 登録可能な正規表現情報の最大数を返します。 */
	public static int groupCountMax() {
		return OcrGroup.groupCountMax();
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
		return this.mOcrGroup.command();
	}

	/** このクラスの設定値を、XML (Menu/Command)の文字列として返します。 */
	String toXmlSetting() {
		return this.mOcrGroup.toXmlSetting();
	}

	/**
	 * これは XML (Menu/Command)の文字列で表される OCR メニュー設定を復元します。<br>
	 * <br>
	 * この文字列の生成には、通常 {@link #toXmlSetting} を使用します。
	 *
	 * @param node Node data
	 */
	void fromXmlSetting(Node node) {
		if (node.getNodeName().equals(OcrGroup.xmlTag())) {
			this.mOcrGroup.fromXmlSetting(node.getChildNodes());
		}
	}

	//endregion
}
