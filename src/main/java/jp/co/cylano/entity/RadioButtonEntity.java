package jp.co.cylano.entity;

/**
 * One radio button of a group: InputEntity type 4, whose strText "value:label" is split by ui.RadioButton.
 */
public class RadioButtonEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte width;
	private byte adjustX;
	private byte adjustY;
	private byte[] value;
	private byte[] screenText;
	private String defaultValue;
	private byte[] param;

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

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public byte[] getScreenText() {
		return screenText;
	}

	public void setScreenText(byte[] screenText) {
		this.screenText = screenText;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public byte[] getParam() {
		return param;
	}

	public void setParam(byte[] param) {
		this.param = param;
	}
}
