/*
 * A script wrapper for a group of checkbox widgets held in checkList, each carrying a MultiOption
 * with a key, a value and a checked state. Options reach scripts as JSOption objects built fresh
 * from the widgets and given the page's class prototype. A read returns them in a JSArray
 * converted to a native array. Script changes through setOption, checkOption and setDisable run on
 * the UI thread and find widgets by option key, while checkedCallback passes a widget's change to
 * a script handler. Most methods return early, or return null or false, while checkList is null.
 */
package jp.co.cylano.ht.script;

import java.util.ArrayList;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.ui.Checkbox;
import jp.co.cylano.ht.ui.MultiOption;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSCheckbox extends JSEntity{
	/**
	 * The order of this list pairs each widget with the option at the same position in setOption.
	 */
	ArrayList<Checkbox> checkList ;
	JSArray optionArray;
	PageUtils page;
	Function changeFunction;
	public JSCheckbox(){
		
	}
	@JSConstructor
	public JSCheckbox(PageUtils page)
	{
		this.page = page;
	}
	@JSSetter
	public void setOption(NativeArray op){
		final JSArray options = new JSArray(op);
	   if(checkList==null)
			 return ;
	   runOnUiThread(new Runnable(){
		   @Override
		   public void run() {
			   optionArray = options;
			   // Only the shorter length is applied: 3 widgets and 5 options update 3 boxes, and
			   // options 4 and 5 are dropped. Extra widgets keep their old option.
			   int length = checkList.size()>options.getLength()?options.getLength():checkList.size() ;
				for(int i = 0 ; i < length ; i ++){
					Checkbox box = checkList.get(i);
					JSOption option = (JSOption) options.get(i);
					MultiOption multi = new MultiOption();
					multi.setKey(option.key);
					multi.setValue(option.value);
					multi.setChecked(option.check);
					box.setOption(multi);
				}
		   
			
		   }
	   });
	}

	@JSGetter
	public NativeArray getOption(){
		if(checkList==null)
			 return null;
		// A new JSArray replaces optionArray on every read, so the result shows the widgets'
		// current state, not what setOption last stored.
		optionArray = null;
		optionArray = new JSArray();
		ScriptableObject
                .getTopLevelScope(this);
		for(int i = 0 ;i < checkList.size() ; i ++){
			MultiOption op = checkList.get(i).getOption();
			JSOption option = new JSOption();
			option.key = op.getKey();
			option.value = op.getValue();
			option.check = op.isChecked();
			option.parent = this;
			// Each option gets the page's registered JSOption prototype and keeps a link to this
			// group through parent.
			option.setPrototype(ScriptableObject.getClassPrototype(
					page.activity.jsExecution.getGlobe(), option.getClassName()));
			optionArray.add(option);
		}
		// Setting the array's prototype makes toNativeArray take its scope from here when it
		// attaches the Array builtins.
		optionArray.setPrototype(((ScriptableObject
				.getClassPrototype(page.activity.jsExecution.getGlobe(), optionArray
						.getClassName()))));
		return optionArray.toNativeArray();
	}
	@JSFunction
	public void setOnCheckedChangeListener(String jsFunction){
		Scriptable globe = page.activity.jsExecution.getGlobe();//获取全局变量
		changeFunction= (Function)globe.get(jsFunction, globe);
	}
	@JSFunction
	public void setCheckedChangeHandler(Function changeFunction)
	{
		this.changeFunction = changeFunction;
	}
	public void checkedCallback(Checkbox checkbox,boolean check)
	{
		// Uses the same Context enter and exit bookkeeping as a button click. The handler receives
		// this group, the changed option looked up again by key, and 1 or 0 for the new state.
		boolean entered = false;
		try {
			if(changeFunction==null)
				return ;
			Context context = Context.getCurrentContext();
			if(context==null)
			{
				context = Context.enter() ;
				entered = true;
			}
			String key = checkbox.getOption().getKey();
			ScriptableObject globe = ((HTActivity)checkbox.getContext()).jsExecution.getGlobe();
			// getOptionByKey has already set a prototype; this sets it again from the scope of the
			// widget's own activity.
			JSOption jsOption = getOptionByKey(key);
			jsOption.setPrototype(ScriptableObject
					.getClassPrototype(globe, jsOption.getClassName()));
			Object [] objs;
				objs = new Object[] { this,jsOption, check?1:0 };
				changeFunction.call(context, globe, globe, objs);
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are shown through the first widget's activity, and only when the group has
			// widgets.
			if(checkList.size()>0)
				((HTActivity)(checkList.get(0)).context).jsExecution.showJSError(e.getMessage());
		} finally {
			if(entered)
				Context.exit();
		}
	
	}
	@JSFunction
	public JSOption getOptionByKey(String key){
		if(checkList==null)
			return null;
		for(int i = 0 ;i < checkList.size() ; i ++){
			HTActivity context = (HTActivity) checkList.get(i).context;
			MultiOption op = checkList.get(i).getOption();
			// The first widget whose key equals the argument is returned as a new JSOption; the
			// method returns null when no key matches.
			if(op.getKey().equals(key))
			{
				ScriptableObject globe = context.jsExecution.getGlobe();
				JSOption option = new JSOption();
				option.key = op.getKey();
				option.value = op.getValue();
				option.check = op.isChecked();
				option.parent = this;
				option.setPrototype(ScriptableObject
						.getClassPrototype(globe, option.getClassName()));
				return option;
			}
		}
		return null;
	}
	public void checkOption(final JSOption option){
		if(checkList==null)
			 return ;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
		for(Checkbox check : checkList)
		{
			// Updates both the widget's checked state and its stored MultiOption, and only for the
			// first widget with the key.
			if(check.getOption().getKey().equals(option.key))
			{
				check.setChecked(option.check);
				check.getOption().setChecked(option.check);
				break;
			}
		}
			}
		});
	}
	
	/**
	 * Reads isEnabled on the calling thread, unlike setDisable, which posts to the UI thread. An
	 * unknown key reports not disabled.
	 */
	public boolean getDisable(final JSOption option){
		if(checkList==null)
			 return false;
		for(Checkbox check : checkList)
		{
			if(check.getOption().getKey().equals(option.key))
			{
				return !check.isEnabled();
				
			}
		}
		return false;
	}
	
	public void setDisable(final JSOption option,final boolean disable){
		if(checkList==null)
			 return ;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
		for(Checkbox check : checkList)
		{
			if(check.getOption().getKey().equals(option.key))
			{
				// Only the first matching widget changes, and an unknown key changes nothing.
				check.setEnabled(!disable);
				break;
			}
		}
			}
		});
	}

	@Override
	public String getClassName() {
		return "Checkbox";
	}
}
