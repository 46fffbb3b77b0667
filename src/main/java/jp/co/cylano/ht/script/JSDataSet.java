/*
 * A plain holder of id, name and value strings that scripts see as "Dataset"; each getter returns
 * what its setter stored, or null before that. Only the script constructor keeps a PageUtils,
 * which no member here reads.
 */
package jp.co.cylano.ht.script;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSDataSet extends JSEntity {
	PageUtils page;
	String id,name,value;
	public JSDataSet() {
		super();

	}
	@JSConstructor
	public JSDataSet(PageUtils page){
		this.page=page;

	}
	@JSGetter
	public String getName(){
		return name;
	}
	@JSSetter
	public void setName(String name){
		this.name=name;
	}
	@JSGetter
	public String getValue(){
		return value;
	}
	@JSSetter
	public void setValue(String value){
		this.value=value;
	}
	@JSGetter
	public String getId(){
		return id;
	}
	@JSSetter
	public void setId(String id){
		this.id=id;
	}
	@Override
	public String getClassName() {
		return "Dataset";
	}

}
