/*
 * Holds the settings of one checkbox on top of the UIComponents base: position adjustments, byte
 * arrays for value, screen text, parameter, hints and min/max data, a string default value, and
 * two HintEntity objects. Every accessor stores or returns the reference as is, so arrays passed
 * in stay shared with the caller.
 */
package jp.co.cylano.entity;

public class CheckboxEntity extends UIComponents {

	private static final long serialVersionUID = 1L;
	private byte width;
	private byte adjustX;
	private byte adjustY;
	private  byte[] value;
	private byte[] screenText ;
	private String defaultValue;
	private byte[] param ;
	private byte[] goodhint;
	private byte[] badhint;
	private byte[] min;
	private byte[] max;
	/**
	 * These HintEntity fields are set independently of the goodhint and badhint byte arrays;
	 * setting one leaves the other unchanged.
	 */
	private HintEntity m_goodHint;
	private HintEntity m_badHint;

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
	public HintEntity getM_goodHint() {
		return m_goodHint;
	}
	public void setM_goodHint(HintEntity mGoodHint) {
		m_goodHint = mGoodHint;
	}
	public HintEntity getM_badHint() {
		return m_badHint;
	}
	public void setM_badHint(HintEntity mBadHint) {
		m_badHint = mBadHint;
	}

}
