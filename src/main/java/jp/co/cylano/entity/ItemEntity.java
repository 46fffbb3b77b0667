/*
 * Holds an item's type number, name and url as plain fields with no checks; either setType
 * overload stores into the same int field.
 */
package jp.co.cylano.entity;

public class ItemEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private int type;
	private String name;
	private String url;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A byte type is widened with its sign, so (byte) 0x80 is stored as -128, not 128.
	 */
	public void setType(byte type) {
		this.type = type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
