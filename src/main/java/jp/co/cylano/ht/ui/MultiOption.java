package jp.co.cylano.ht.ui;

import java.io.Serializable;

/**
 * One choice of a check box, radio button or combo box: its key (the submitted value), its value
 * (the label shown) and whether it is checked. Passed to the ComboBox pickers in the intent.
 */
public class MultiOption implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key;
	public String value;
	public boolean checked;

	public MultiOption() {
	}

	public MultiOption(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
