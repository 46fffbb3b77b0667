/*
 * Carries the attributes of one input element as parsed bytes, byte arrays and strings, mostly
 * behind plain accessors. A few methods derive values. setFontSize stores the byte unsigned, and
 * getLen adds three unsigned length bytes. getParam handles a null name and an optional prefix,
 * and getCodeEntity builds a BarCodeEntity_2 from the barcode bytes. Byte arrays are kept and
 * returned by reference, so callers share them.
 */
package jp.co.cylano.entity;

/**
 * An input field (tag 3); ui.Input and the Checkbox, RadioButton, Combobox and Image_Button controls
 * are built from it by its type.
 */
public class InputEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte endy;
	private byte format;
	private byte tip;
	private byte tipx;
	private byte tipy;
	private byte bar;
	private byte type;
	private byte property1;
	private byte property2;
	private byte property3;
	/**
	 * Only the unsigned sum of the three length bytes is exposed, through getLen, so each byte
	 * adds up to 255 and the total is at most 765.
	 */
	private byte len1;
	private byte len2;
	private byte len3;
	/**
	 * getBarcode returns this array by reference, and getCodeEntity passes this same array to
	 * BarCodeEntity_2.
	 */
	private byte[] barcode;
	/**
	 * Read only through getParam, which handles a null value and the leading prefix character.
	 */
	private byte[] param;
	private byte[] min;
	private byte[] max;
	private byte[] exclude;
	private String defaultValue;
	/**
	 * The raw hint bytes are kept apart from the m_goodHint and m_badHint objects, and nothing in
	 * this class keeps the two forms in step.
	 */
	private byte[] goodhint;
	private byte[] badhint;
	private byte submit;
	private byte[] inputGroup;
	private byte[] inputFilter;
	private byte inputFocus;
	private byte[] strText;
	private byte width;
	private byte adjustX;
	private byte adjustY;
	private byte fmt;
	private byte disable;
	private byte visible;
	private byte height;
	private String script;
	private byte position;
	/**
	 * Stored as an int so that setFontSize can keep an unsigned value of 0 to 255, which a byte
	 * cannot hold.
	 */
	private int fontSize;
	private byte border;
	private byte bold;
	private byte[] borderColor;
	private byte temp;
	private byte[] tempArray;
	private int textLength;
	private HintEntity m_goodHint;
	private HintEntity m_badHint;

	public byte getEndy() {
		return endy;
	}

	public void setEndy(byte endy) {
		this.endy = endy;
	}

	public byte getFormat() {
		return format;
	}

	public void setFormat(byte format) {
		this.format = format;
	}

	public void setTip(byte tip) {
		this.tip = tip;
	}

	public void setTipx(byte tipx) {
		this.tipx = tipx;
	}

	public void setTipy(byte tipy) {
		this.tipy = tipy;
	}

	public byte getBar() {
		return bar;
	}

	public void setBar(byte bar) {
		this.bar = bar;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setProperty1(byte property1) {
		this.property1 = property1;
	}

	public void setProperty2(byte property2) {
		this.property2 = property2;
	}

	public void setProperty3(byte property3) {
		this.property3 = property3;
	}

	public void setLen1(byte len1) {
		this.len1 = len1;
	}

	public void setLen2(byte len2) {
		this.len2 = len2;
	}

	public void setLen3(byte len3) {
		this.len3 = len3;
	}

	public byte[] getBarcode() {
		return barcode;
	}

	public void setBarcode(byte[] barcode) {
		this.barcode = barcode;
	}

	public void setParam(byte[] param) {
		this.param = param;
	}

	public byte[] getMin() {
		return min;
	}

	public void setMin(byte[] min) {
		this.min = min;
	}

	public byte[] getMax() {
		return max;
	}

	public void setMax(byte[] max) {
		this.max = max;
	}

	public byte[] getExclude() {
		return exclude;
	}

	public void setExclude(byte[] exclude) {
		this.exclude = exclude;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public byte[] getGoodhint() {
		return goodhint;
	}

	public void setGoodhint(byte[] goodhint) {
		this.goodhint = goodhint;
	}

	public byte[] getBadhint() {
		return badhint;
	}

	public void setBadhint(byte[] badhint) {
		this.badhint = badhint;
	}

	public void setSubmit(byte submit) {
		this.submit = submit;
	}

	public void setInputGroup(byte[] inputGroup) {
		this.inputGroup = inputGroup;
	}

	public void setInputFilter(byte[] inputFilter) {
		this.inputFilter = inputFilter;
	}

	public byte getInputFocus() {
		return inputFocus;
	}

	public void setInputFocus(byte inputFocus) {
		this.inputFocus = inputFocus;
	}

	public byte[] getStrText() {
		return strText;
	}

	public void setStrText(byte[] strText) {
		this.strText = strText;
	}

	public byte getWidth() {
		return width;
	}

	public void setWidth(byte width) {
		this.width = width;
	}

	public byte getAdjustX() {
		return adjustX;
	}

	public void setAdjustX(byte adjustX) {
		this.adjustX = adjustX;
	}

	public byte getAdjustY() {
		return adjustY;
	}

	public void setAdjustY(byte adjustY) {
		this.adjustY = adjustY;
	}

	public byte getFmt() {
		return fmt;
	}

	public void setFmt(byte fmt) {
		this.fmt = fmt;
	}

	public byte getDisable() {
		return disable;
	}

	public void setDisable(byte disable) {
		this.disable = disable;
	}

	public byte getVisible() {
		return visible;
	}

	public void setVisible(byte visible) {
		this.visible = visible;
	}

	public byte getHeight() {
		return height;
	}

	public void setHeight(byte height) {
		this.height = height;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public byte getPosition() {
		return position;
	}

	public void setPosition(byte position) {
		this.position = position;
	}

	/**
	 * setFontSize is the only setter for this field and it masks its input, so the result is
	 * always between 0 and 255.
	 */
	public int getFontSize() {
		return fontSize;
	}

	public byte getBorder() {
		return border;
	}

	public void setBorder(byte border) {
		this.border = border;
	}

	public byte getBold() {
		return bold;
	}

	public void setBold(byte bold) {
		this.bold = bold;
	}

	public byte[] getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(byte[] borderColor) {
		this.borderColor = borderColor;
	}

	public void setTemp(byte temp) {
		this.temp = temp;
	}

	public void setTempArray(byte[] tempArray) {
		this.tempArray = tempArray;
	}

	public void setTextLength(int textLength) {
		this.textLength = textLength;
	}

	public HintEntity getM_goodHint() {
		return m_goodHint;
	}

	public void setM_goodHint(HintEntity m_goodHint) {
		this.m_goodHint = m_goodHint;
	}

	public HintEntity getM_badHint() {
		return m_badHint;
	}

	public void setM_badHint(HintEntity m_badHint) {
		this.m_badHint = m_badHint;
	}

	/**
	 * Unsigned, 0 to 255, as in ButtonEntity.
	 */
	public void setFontSize(byte fontSize) {
		// Masking turns the signed byte into 0 to 255: a byte of -56 (0xC8) becomes 200, where
		// plain widening would give -56.
		this.fontSize = fontSize & 0xFF;
	}

	/**
	 * The input length: the sum of the three length bytes, each read unsigned.
	 */
	public int getLen() {
		// Each byte is masked before adding, so values above 127 count as positive. Bytes 10, -1
		// (0xFF) and 0 give 10 + 255 + 0 = 265, and unset bytes count as 0.
		return (len1 & 0xFF) + (len2 & 0xFF) + (len3 & 0xFF);
	}

	/**
	 * The parameter name. A leading "=" (read from the cache) or "#" (store into the cache) is
	 * dropped unless value is true, as TextEntity.getName(boolean) does.
	 */
	public byte[] getParam(boolean value) {
		// A missing name yields an empty array rather than null, so callers can test its length
		// without a null check.
		if (param == null) {
			return new byte[0];
		}
		// The prefix is dropped only when value is false. An array holding just "=" then yields an
		// empty copy, because copyOfRange(param, 1, 1) is empty.
		if (!value && param.length > 0 && (param[0] == '=' || param[0] == '#')) {
			// This branch returns a fresh copy, while the other branches return the stored array
			// itself.
			return java.util.Arrays.copyOfRange(param, 1, param.length);
		}
		return param;
	}

	/**
	 * The symbologies and lengths that scanners accept for this input, read from the barcode bytes.
	 */
	public BarCodeEntity_2 getCodeEntity() {
		// Builds a new BarCodeEntity_2 on every call from the current barcode bytes, which are
		// null if setBarcode was never called.
		return new BarCodeEntity_2(barcode);
	}
}
