/*
 * Holds the display and behaviour settings of one button on top of the shared UIComponents fields,
 * mostly as single bytes written through plain setters. Colour and temp values are byte arrays
 * kept by reference. The fgcolor and bgcolor accessors read and write fields inherited from
 * UIComponents.
 */
package jp.co.cylano.entity;

public class ButtonEntity extends UIComponents {
	private String img;
	private String key;
	private String value;
	private byte type;
	private String url;
	private byte width;
	private byte adjustX;
	private byte adjustY;
	private byte temp;//临时显示TEMP
	private byte focus;//是否有光标FOCUS
	private byte [] tempArray;
	private byte disable;
	private byte visible;//是否可见
	private byte height;
	private String script;
	private byte border;
	/**
	 * Kept as an int so that the unsigned value of the setter's byte fits; see setFontSize.
	 */
	private int fontSize;
	private byte bold;
	private byte position;
	private byte[] borderColor;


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
	 * Masks with 0xFF to read the byte as unsigned, keeping 0 to 255: a byte of -1 is stored as
	 * 255, and (byte) 200 stays 200 rather than -56. getFontSize therefore never returns a
	 * negative size, unlike the other byte getters, which return signed values.
	 */
	public void setFontSize(byte fontSize) {
		int size = fontSize & 0xFF;
		this.fontSize = size;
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
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The colour overrides expose the inherited fields directly; the setters store the caller's
	 * array itself, so later changes to that array show up in the button.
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
	public byte getFocus() {
		return focus;
	}
	public void setFocus(byte focus) {
		this.focus = focus;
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
	public byte getHeight() {
		return height;
	}
	public void setHeight(byte height) {
		this.height = height;
	}
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
}
