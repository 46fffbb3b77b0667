/*
 * Presents a group of RadioButton widgets to scripts as one "RadioButton" object whose options
 * mirror each button's MultiOption. setOption copies script options onto the buttons by position,
 * while getOption and getOptionByKey build fresh JSOption copies whose parent is this group and
 * whose prototype comes from the global scope. setOnCheckedChangeListener stores the name of a
 * global function that checkedCallback looks up and calls with this group and the option of the
 * clicked button. checkOption, getDisable and setDisable locate buttons by the key of a JSOption.
 */
package jp.co.cylano.ht.script;

import java.util.ArrayList;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.ui.MultiOption;
import jp.co.cylano.ht.ui.RadioButton;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSRadioButton extends JSEntity{

	/**
	 * Returning early or null when this is null is how the option accessors and the key-based
	 * methods cope with an unbound group.
	 */
	ArrayList<RadioButton> radioList;
	PageUtils page;
	String changeFuncName;
	boolean listenStatusChange;
	JSArray optionArray;
	
	public JSRadioButton(){
		
	}
	
	@JSConstructor
	public JSRadioButton(PageUtils page){
		this.page = page;
	}
	
	@JSSetter
	public void setOption(NativeArray arr){
		JSArray jsArr = new JSArray(arr);
		if(radioList == null) return;
		if(jsArr.getLength() == 0) return;
		int setCount = 0;
		// Only the shorter of the two lists is applied: 3 buttons and 5 options set the first 3
		// buttons, leaving the extra options unused; every element must be a JSOption.
		if(radioList.size() > jsArr.getLength()){
			setCount = jsArr.getLength();
		}else{
			setCount = radioList.size();
		}
		for(int i = 0;i < setCount;i++){
			RadioButton radio = radioList.get(i);
			JSOption opt = ((JSOption)jsArr.get(i));
			MultiOption op = new MultiOption();
			op.setKey(opt.key);
			op.setValue(opt.value);
			op.setChecked(opt.check);
			radio.setOption(op);
		}
	}
	
	@JSGetter
	public NativeArray getOption(){
		if(radioList == null) return null;
		// A single JSArray is reused, cleared and refilled on every read.
		if(optionArray != null){
			optionArray.clear();
		}else{
			optionArray = new JSArray();
		}
		for(int i = 0;i < radioList.size();i++){
			MultiOption op = radioList.get(i).getOption();
			JSOption option = new JSOption();
			option.key = op.getKey();
			option.value = op.getValue();
			option.check = op.isChecked();
			option.parent = this;
			option.setPrototype(ScriptableObject.getClassPrototype(page.activity.jsExecution.getGlobe(), option.getClassName()));
			optionArray.add(option);
		}
		optionArray.setPrototype(ScriptableObject.getClassPrototype(page.activity.jsExecution.getGlobe(), optionArray.getClassName()));
		return optionArray.toNativeArray();
	}
	
	@JSFunction
	public void setOnCheckedChangeListener(String functionName){
		// Only the name is stored; it is resolved in the global scope each time a change fires, so
		// the function may be defined later.
		changeFuncName = functionName;
		listenStatusChange = true;
	}
	
	/** Method for active call returned function of setOnCheckedChangeListener*/
	public void checkedCallback(RadioButton button){
		if(listenStatusChange){
			org.mozilla.javascript.Context cxt = org.mozilla.javascript.Context.getCurrentContext(); 
			boolean entered = (cxt == null);
			if(entered) cxt = org.mozilla.javascript.Context.enter();
			try{
			HTActivity activity = ((HTActivity)button.getContext());
			String value = button.getOption().getKey();
			ScriptableObject theScope = activity.jsExecution.getGlobe();
			// If the name does not resolve to a Function, the option is still built but nothing is
			// called.
			Object funcObj = theScope.get(changeFuncName ,theScope);
			Function checkfunc = (funcObj instanceof Function) ? (Function) funcObj : null;
			JSOption opt = getOptionByKey(value);
			opt.setPrototype(ScriptableObject.getClassPrototype(theScope, opt.getClassName()));
			Object[] params = new Object[2];
			params[0] = this;
			params[1] = opt;
			if(checkfunc != null){
				checkfunc.call(cxt,theScope,theScope,params);
			}
			}finally{
				if(entered) org.mozilla.javascript.Context.exit();
			}
		}
	}
	
	@JSFunction
	public JSOption getOptionByKey(String key){
		if(radioList == null) return null;
		for(int i = 0;i < radioList.size();i++){
			HTActivity activity = (HTActivity) radioList.get(i).context;
			MultiOption op = radioList.get(i).getOption();
			// The first button whose key equals the argument wins; null is returned when none
			// match.
			if(!op.getKey().equals(key)) continue;
			ScriptableObject theScope = activity.jsExecution.getGlobe();
			JSOption option = new JSOption();
			option.key = op.getKey();
			option.value = op.getValue();
			option.check = op.isChecked();
			option.parent = this;
			option.setPrototype(ScriptableObject.getClassPrototype(theScope, option.getClassName()));
			return option;
		}
		return null;
	}
	
	public void checkOption(JSOption key){
		if(radioList == null) return;
		// Checks every button whose key matches and unchecks the rest, touching the widget and its
		// MultiOption only when the state actually differs.
		for(RadioButton r : radioList){
			if(r.getOption().getKey().equals(key.key)){
				if(!r.getOption().isChecked()){
					r.setChecked(true);
					r.getOption().setChecked(true);
				}
			}else{
				if(r.getOption().isChecked()){
					r.setChecked(false);
					r.getOption().setChecked(false);
				}				
			}
		}	
	}
	
	public boolean getDisable(JSOption key){
		if(radioList == null) return false;
		for(RadioButton r : radioList){
			if(r.getOption().getKey().equals(key.key)){
				// Disabled means not enabled; an unknown key reports false.
				return !r.isEnabled();
			}
		}
		return false;
	}
	
	public void setDisable(JSOption key,boolean visibility){
		if(radioList == null) return;
		for(RadioButton r : radioList){
			if(r.getOption().getKey().equals(key.key)){
				// A true argument disables the button; only the first button with the key is
				// changed.
				r.setEnabled(!visibility);				
				break;
			}
		}
	}

	@Override
	public String getClassName() {
		return "RadioButton";
	}
}
