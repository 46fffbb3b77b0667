/*
 * Exposes a native Combobox widget to scripts as "Combobox". Options come in through
 * setOptionArray, or through setValue, which parses a "key:value;..." string. They are copied on
 * the UI thread into the widget's valueMap, keyList and dataList, and the widget's default value
 * holds the selected key. getOptionArray and getSelectOption rebuild script options from valueMap.
 * The callbacks call the global script functions named through the listener setters, and most
 * members need the combobox field attached first.
 */
package jp.co.cylano.ht.script;

import android.text.TextUtils;

import java.util.Map;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Combobox;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSCombobox extends JSEntity {
	String defaultIndex;
	public Combobox combobox;
	JSArray optionArray ;
	public boolean selectedListened;
	String selectedFunctionName,focusChangeFunctionName;

	/**
	 * Gives the empty initial option array the prototype registered under its class name in this
	 * object's top-level scope, so scripts can treat it as an array.
	 */
	public JSCombobox() {
		super();
		Scriptable scope = ScriptableObject.getTopLevelScope(this);
		optionArray=new JSArray();
		optionArray.setPrototype(ScriptableObject.getClassPrototype(scope, optionArray.getClassName()));

	}
	@JSSetter
	public void setOptionArray(NativeArray array){
		final JSArray optionArray = new JSArray(array);
		if(combobox==null) return ;
		this.optionArray=optionArray;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				combobox.valueMap.clear();
				combobox.keyList.clear();
				combobox.dataList.clear();
				combobox.setDefaultValue("");
				for(Object entity:optionArray.entitys){
					if(entity instanceof JSOption){
						JSOption option=(JSOption)entity;
						combobox.valueMap.put(option.key, option.value);
						combobox.keyList.add(option.key);
						combobox.dataList.add(option.value);
						if(option.check) {
							combobox.combobox.setText(option.value);
							combobox.setDefaultValue(option.key);
						}
					}
				}
				combobox.dealWithDefault();
				if(combobox.getDefaultValue()==null||"".equals(combobox.getDefaultValue())){
					try{
						final JSOption option=(JSOption) optionArray.get(0);
						option.check=true;
						combobox.combobox.setText(option.value);
						combobox.setDefaultValue(option.key);
						}catch(Exception e){
					    	e.printStackTrace();
				    }
				}
			}
		});
		
		
	}
	@JSSetter
	public void setValue(String value){
		final String[] vs=value.split(";");
		JSArray array=new JSArray();
		for(int i=0;i<vs.length;i++){
			JSOption option=new JSOption();
			String[] vs2=vs[i].split(":");
			if(vs2.length<2)continue;
			option.key=vs2[0];
			option.value=vs2[1];
			array.add(option);
		}
		setOptionArray(array.toNativeArray());
	}
	@JSGetter
	public NativeArray getOptionArray(){
		if(combobox==null) return null;
		Scriptable globe=((HTActivity)combobox.context).jsExecution.getGlobe();
		optionArray=new JSArray();
		for (Map.Entry<String,String> entry:combobox.valueMap.entrySet()) {
			JSOption option=new JSOption();
			option.key=entry.getKey();
			option.value=entry.getValue();
			option.parent = this;
			option.setPrototype(ScriptableObject.getClassPrototype(globe, option.getClassName()));		
			optionArray.add(option);
		}
		return optionArray.toNativeArray();
	}
	@JSFunction
	public String getSelectValue(){
		if(combobox==null) return null;
		return combobox.getDefaultValue();
	}
	
	@JSFunction
	public void setOnItemSelectedListener(String functionName){
		selectedListened=true;
		selectedFunctionName=functionName;
	}
	@JSFunction
	public void setOnEditFinishedListener(String functionName){
		selectedListened=true;
		selectedFunctionName=functionName;
	}
	@JSFunction
	public void setOnFocusChangeListener(String name){
		focusChangeFunctionName=name;
	}
	public void focusChangeCallBack(boolean flag){
		if(TextUtils.isEmpty(focusChangeFunctionName)) return ;
		boolean entered = false;
		// Enters a Rhino Context only when the thread has none, and exits only in that case, so a
		// caller's open context stays open.
		try {
			Context ctx = Context.getCurrentContext();
			if (ctx == null) {
				ctx = Context.enter();
				entered = true;
			}
			Scriptable globe = ((HTActivity)combobox.context).jsExecution.getGlobe();
			Function function = (Function) globe.get(focusChangeFunctionName, globe);
			if (function != null) {
				function.call(ctx, globe, globe, new Object[] {this,flag});
			}
		} catch (Exception e) {
			((HTActivity)combobox.context).jsExecution.showJSError(e.getMessage());
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	/**
	 * The script function receives this combobox and a fresh option built from the current default
	 * key and its valueMap entry, which is null if the key is absent.
	 */
	public void selectedCallBack(){
		if(selectedFunctionName==null) return;
		boolean entered = false;
		try {
			Context ctx = Context.getCurrentContext();
			if (ctx == null) {
				ctx = Context.enter();
				entered = true;
			}
			Scriptable globe = ((HTActivity)combobox.context).jsExecution.getGlobe();
			Function function = (Function) globe.get(selectedFunctionName, globe);
			JSOption option=new JSOption();
			String defaultValue=combobox.getDefaultValue();
			String selectValue=combobox.valueMap.get(defaultValue);
			option.key=defaultValue;
			option.value=selectValue;
			option.parent = this;
			option.setPrototype(ScriptableObject.getClassPrototype(globe, option.getClassName()));
	
			if (function != null) {
				function.call(ctx, globe, globe, new Object[] {this,option});
			}
		} catch (Exception e) {
			((HTActivity)combobox.context).jsExecution.showJSError(e.getMessage());
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	@JSGetter
	public String getParam(){
		try{
			// Decodes with the application's charset code and falls back to the platform default
			// when that throws.
			return new String(combobox.getIe().getParam(false),GlobeApplication.getGlobe().getCode());
		}catch(Exception e){
			return new String(combobox.getIe().getParam(false));
		}
	}
	@JSSetter
	public void setParam(String param){
		try {
			combobox.getIe().setParam(param.getBytes(GlobeApplication.getGlobe().getCode()));
		} catch (Exception e) {
			combobox.getIe().setParam(param.getBytes());
		}
	}
	@JSSetter
	public void setDefaultIndex(final String defaultIndex) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				combobox.getIe().setDefaultValue(defaultIndex);
				combobox.dealWithDefault();
			}	

		});
		
	}
	@JSGetter
	public String getDefaultIndex(){
		return combobox.getIe().getDefaultValue();
	}
	@JSFunction
	public JSOption getSelectOption(){
		// Fills an empty cache from valueMap first, then matches keys against the widget's current
		// default value and returns null on no match.
		if (optionArray.getLength() == 0) {
			getOptionArray();
		}
		for (Object entity : optionArray.entitys) {
			if (((JSOption) entity).key.equals(combobox.getDefaultValue())) {
				return (JSOption) entity;
			}
		}
		return null;
	}
	@JSFunction
	public int showList(){
		try{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					combobox.show();
					
				}
			});
			
			// Returns 0 once the show request has run or been queued, and 1 only if that step
			// throws.
			return 0;
		}catch(Exception e){
			return 1;
		}
	}
	public void checkOption(final JSOption option) {
		// A checked option becomes the shown text and default key.
		if (!option.check) {
			return;
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				combobox.combobox.setText(option.value);
				combobox.setDefaultValue(option.key);
			}
		});
	}
	@Override
	public String getClassName() {
		return "Combobox";
	}

}
