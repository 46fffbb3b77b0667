/*
 * Carries a single text value on top of the common UIComponents fields.
 */
package jp.co.cylano.entity;

public class MessageEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
