/*
 * Holds a hyperlink element: type and location bytes, x and y adjustments, and the URL and value
 * as raw byte arrays rather than strings. Whoever reads those arrays decides their text encoding.
 * Arrays are stored and returned by reference.
 */
package jp.co.cylano.entity;

public class HyperLinkEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte type;
	private byte location;
	private byte adjustx;
	private byte adjusty;
	private byte[] url;
	private byte[] value;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getLocation() {
		return location;
	}

	public void setLocation(byte location) {
		this.location = location;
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

	public byte[] getUrl() {
		return url;
	}

	public void setUrl(byte[] url) {
		this.url = url;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
