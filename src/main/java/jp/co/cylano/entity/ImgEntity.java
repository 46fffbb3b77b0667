/*
 * Holds an image element: a type byte, end X and end Y bytes, and the default_name, url and name
 * strings, each with a plain getter and setter. The end coordinates are signed bytes, so only -128
 * to 127 round-trip without masking.
 */
package jp.co.cylano.entity;

public class ImgEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte type;
	private byte endX;
	private byte endY;
	private String default_name;
	private String url;
	private String name;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getEndX() {
		return endX;
	}

	public void setEndX(byte endX) {
		this.endX = endX;
	}

	public byte getEndY() {
		return endY;
	}

	public void setEndY(byte endY) {
		this.endY = endY;
	}

	public String getDefault_name() {
		return default_name;
	}

	public void setDefault_name(String default_name) {
		this.default_name = default_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
