/*
 * Holds one script-created option with a key, a value and a checked flag. Once parent is set to a
 * JSCombobox, JSCheckbox or JSRadioButton, changing check also informs that control. Disable state
 * is read from and written to a JSCheckbox or JSRadioButton parent only. Without a parent, only
 * the local check flag changes, and getDisable returns true.
 */
package jp.co.cylano.ht.script;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSOption extends JSEntity{
	@JSConstructor
	public JSOption(){}

	String key = "";
	@JSGetter
	public String getKey() {
		return key;
	}

	@JSSetter
	public void setKey(String key) {
		this.key = key;
	}
	
	String value = "";
	@JSGetter
	public String getValue() {
		return value;
	}

	@JSSetter
	public void setValue(String value) {
		this.value = value;
	}
	
	boolean check;
	@JSGetter
	public boolean getCheck() {
		return check;
	}

	@JSSetter
	public void setCheck(boolean check) {
		this.check = check;
		// A detached option only records the flag.
		if(parent == null){
			return;
		}
		if(parent instanceof JSCombobox){
			((JSCombobox)parent).checkOption(this);
		}
		else if(parent instanceof JSCheckbox){
			((JSCheckbox)parent).checkOption(this);
		}
		else if(parent instanceof JSRadioButton){
			((JSRadioButton)parent).checkOption(this);
		}
	}
	
	@JSGetter
	public boolean getDisable(){
		if(parent == null){
			return true;
		}
		// Combobox parents do not track per-option disable state, so they fall through to true.
		if(parent instanceof JSCheckbox){
			return ((JSCheckbox)parent).getDisable(this);
		}
		else if(parent instanceof JSRadioButton){
			return ((JSRadioButton)parent).getDisable(this);
		}
		return true;
	}
	
	@JSSetter
	public void setDisable(boolean checked){
		if(parent == null){
			return;
		}
		if(parent instanceof JSCheckbox){
			((JSCheckbox)parent).setDisable(this,checked);
		}
		else if(parent instanceof JSRadioButton){
			((JSRadioButton)parent).setDisable(this,checked);
		}
	}
	
	/**
	 * Null until an owning control assigns it; check and disable consult it.
	 */
	JSEntity parent;
	@Override
	public String getClassName() {
		return "Option";
	}
}
