/*
 * Holds a dataset's name and value strings, plus a split byte array that is stored by reference
 * and has only a setter.
 */
package jp.co.cylano.entity;

public class DatasetEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte[] split;
	private String name;
	private String value;

	public void setSplit(byte[] split) {
		this.split = split;
	}

	public String getName() {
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
}
