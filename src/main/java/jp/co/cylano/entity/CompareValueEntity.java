/*
 * Holds a comparison's data-name byte and its string value; the name byte can be set, but this
 * class has no getter for it.
 */
package jp.co.cylano.entity;

public class CompareValueEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte dataName;
	private String value;

	public void setDataName(byte dataName) {
		this.dataName = dataName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
