/*
 * Holds one named setting value with a validity date kept as raw bytes; the date can be set but
 * nothing here reads it back.
 */
package jp.co.cylano.entity;

public class SettingEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private byte[] validdate;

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

	public void setValiddate(byte[] validdate) {
		this.validdate = validdate;
	}
}
