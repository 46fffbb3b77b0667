/*
 * Node of a tree of typed entries: each holds a kind, an attribute map, optional text and an
 * ordered list of child nodes, all reached through plain getters and setters.
 */
package jp.co.cylano.utils;

import java.util.HashMap;
import java.util.LinkedList;

public class TagertEntity {
	enum TagertType{
		TEXT,BR,SPACE,OPENCASH,PROLIST
	}
	private TagertType tag_type;//1为文字，2为换行，3为tab,4为打开收银机，5为打印商品列表
	/**
	 * No setter exists, so attributes are added by mutating the map that getTag_attr returns.
	 */
	private HashMap tag_attr=new HashMap();
	private String tag_text;
	private LinkedList<TagertEntity> childList=new LinkedList<TagertEntity>();
	
	public TagertEntity(TagertType tag_type){
		this.tag_type=tag_type;
	}
	public TagertType getTag_type() {
		return tag_type;
	}
	public void setTag_type(TagertType tag_type) {
		this.tag_type = tag_type;
	}
	public HashMap getTag_attr() {
		return tag_attr;
	}
	public String getTag_text() {
		return tag_text;
	}
	public void setTag_text(String tag_text) {
		this.tag_text = tag_text;
	}
	public LinkedList<TagertEntity> getChildList() {
		return childList;
	}
	public void setChildList(LinkedList<TagertEntity> childList) {
		this.childList = childList;
	}
}
