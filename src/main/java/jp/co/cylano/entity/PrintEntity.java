/*
 * Holds a print request's main and second type, page number, target and value bytes, and a url;
 * accessors store and return arrays as given, with no conversion or range check.
 */
package jp.co.cylano.entity;

public class PrintEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte maintype;
	private byte secondtype;
	/**
	 * A signed byte, so a page number over 127 reads negative unless masked with 0xff.
	 */
	private byte page;
	private byte[] target;
	private byte[] value;
	private String url;

	public byte getMaintype() {
		return maintype;
	}

	public void setMaintype(byte maintype) {
		this.maintype = maintype;
	}

	public byte getSecondtype() {
		return secondtype;
	}

	public void setSecondtype(byte secondtype) {
		this.secondtype = secondtype;
	}

	public byte getPage() {
		return page;
	}

	public void setPage(byte page) {
		this.page = page;
	}

	public byte[] getTarget() {
		return target;
	}

	public void setTarget(byte[] target) {
		this.target = target;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
