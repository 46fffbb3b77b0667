/*
 * A script-visible list backed by a LinkedList, exposed to Rhino as "HTArray" through the JS
 * annotations. Values come in through add, push, addArray or the NativeArray constructor. They are
 * read by index or joined into text, and toNativeArray copies them out as a real JavaScript array.
 */
package jp.co.cylano.ht.script;

import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.ht.application.GlobeApplication;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSArray extends JSEntity{
	/**
	 * Public so Java callers can read the items directly; the items keep the order they were added
	 * in.
	 */
	public List<Object> entitys = new LinkedList<Object>();
	@JSConstructor
	public JSArray(){
		
	}
	
	public JSArray(NativeArray args) {
        addArray(args.toArray());
	}

	/**
	 * The setter ignores its argument, so setting length from script neither truncates nor grows
	 * the list.
	 */
	@JSSetter
	public void setLength(int length)
	{
		
	}
	@JSFunction
	public void add(Object item){
		entitys.add(item);
	}
	@JSFunction
	public void push(Object item){
		add(item);
	}
	@JSFunction
	public String join(String separator){
		StringBuilder result = new StringBuilder();
		// A null or literal "undefined" separator joins with nothing, so ["a","b"] gives "ab",
		// while join("-") gives "a-b".
		if(separator==null||separator.equals("undefined"))//判断分隔符
			separator = "";
		for(int i = 0 ; i < entitys.size() ; i ++){//循环添加
			if(i==entitys.size()-1){//判断是否最后一个
				result.append(entitys.get(i).toString());
			}else{
				result.append(entitys.get(i).toString());
				result.append(separator);
			}
		}
		return result.toString();
	}
	@Override
	public String getClassName() {
		return "HTArray";
	}
	@JSGetter
	public int getLength(){
		return entitys.size();
	}
	@JSFunction
	public Object get(int index){
		return entitys.get(index);
	}
	@JSFunction
	public void clear()
	{
		entitys.clear();
	}
	public void addArray(Object[] objs){
		for(int i = 0 ; i < objs.length ; i ++){
			add(objs[i]);
		}
	}
	public NativeArray toNativeArray(){
		// toArray copies the items, so later changes to this list do not reach the returned array.
		NativeArray array = new NativeArray(entitys.toArray());
		// The array gets the scope's Array prototype (join, forEach...): the scope of this array's
		// prototype, or else the current page's.
		Scriptable scope = getPrototype() != null ? getPrototype()
				: GlobeApplication.getGlobe().activity.jsExecution.getGlobe();
		ScriptRuntime.setBuiltinProtoAndParent(array, scope, TopLevel.Builtins.Array);
		return array;
	}
}
