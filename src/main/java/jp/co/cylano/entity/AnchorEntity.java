/*
 * Plain data holder for an anchor element. It holds byte-sized type, size and position
 * adjustments, an int alpha, and strings for alt text, border colour and URL. Each field has a
 * getter and setter that store values without checks.
 */
package jp.co.cylano.entity;

public class AnchorEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte type;
	/**
	 * Width and height are signed bytes, so values above 127 read back negative unless the caller
	 * masks them with 0xFF.
	 */
	private byte width;
	private byte hight;
	private byte adjustx;
	private byte adjusty;
	private int alpha;
	private String alt;
	private String bordercolor;
	private String url;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getWidth() {
		return width;
	}

	public void setWidth(byte width) {
		this.width = width;
	}

	public byte getHight() {
		return hight;
	}

	public void setHight(byte hight) {
		this.hight = hight;
	}

	public byte getAdjustx() {
		return adjustx;
	}

	public void setAdjustx(byte adjustx) {
		this.adjustx = adjustx;
	}

	public byte getAdjusty() {
		return adjusty;
	}

	public void setAdjusty(byte adjusty) {
		this.adjusty = adjusty;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getBordercolor() {
		return bordercolor;
	}

	public void setBordercolor(String bordercolor) {
		this.bordercolor = bordercolor;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
