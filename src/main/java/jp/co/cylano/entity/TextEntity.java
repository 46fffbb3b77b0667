/*
 * Holds the display attributes of one text element as raw bytes and strings, on top of the
 * position and mode fields of UIComponents; every setter stores its value as given except the font
 * size, which is widened to an unsigned int, and getName can strip a leading "=" from the name.
 */
package jp.co.cylano.entity;

public class TextEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte temp;
	private byte bold;// 加粗
	private byte position;
	private int fontSize;// 字体大小
	private byte border;
	private byte[] borderColor;// 边框颜色

	private byte width ;
	private byte height ;
	private byte adjustX;
	private byte adjustY;
	private byte[] tempArray;

	/**
	 * Starts as an empty string, like value below, so getName and getValue return "" rather than
	 * null until a setter stores something else.
	 */
	private String name = "";

	private String value = "";

	private byte disable;// 设置不可用

	private byte visible;// 设置不可见

	public byte getBold() {
		return bold;
	}

	public void setBold(byte bold) {
		this.bold = bold;
	}

	public byte getPosition() {
		return position;
	}

	public void setPosition(byte position) {
		this.position = position;
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * The byte is read as unsigned: a byte of -56 (0xC8) gives a font size of 200, so sizes 128 to
	 * 255 survive the one-byte parameter.
	 */
	public void setFontSize(byte fontSize) {
		this.fontSize = fontSize & 0xFF;
	}

	public byte getBorder() {
		return border;
	}

	public void setBorder(byte border) {
		this.border = border;
	}

	public byte[] getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(byte[] borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * With value false, one leading "=" is removed, so "=A1" comes back as "A1"; with value true,
	 * or a name without "=", the stored name is returned unchanged.
	 */
	public String getName(boolean value) {
		if(!value&&name.startsWith("="))
			return name.substring(1);
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * These overrides read and write the color fields inherited from the superclass chain, so the
	 * values are the same ones the parent types see.
	 */
	@Override
	public byte[] getFgcolor() {
		return fgcolor;
	}

	@Override
	public void setFgcolor(byte[] fgcolor) {
		this.fgcolor = fgcolor;
	}

	@Override
	public byte[] getBgcolor() {
		return bgcolor;
	}

	@Override
	public void setBgcolor(byte[] bgcolor) {
		this.bgcolor = bgcolor;
	}

	public byte getWidth() {
		return width;
	}

	public void setWidth(byte width) {
		this.width = width;
	}

	public byte getHeight() {
		return height;
	}

	public void setHeight(byte height) {
		this.height = height;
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

	public byte getTemp() {
		return temp;
	}

	public void setTemp(byte temp) {
		this.temp = temp;
	}

	public byte[] getTempArray() {
		return tempArray;
	}

	public void setTempArray(byte[] tempArray) {
		this.tempArray = tempArray;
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

}
