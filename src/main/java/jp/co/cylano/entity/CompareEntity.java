/*
 * Plain serializable data holder for a compare rule: scalar settings plus an ordered list of
 * CompareGroupEntity groups, each of which holds its own value and option lists. No logic runs
 * here; callers fill it through the setters and read it back through the getters, and the id and
 * colours come from Components.
 */
package jp.co.cylano.entity;

import java.util.LinkedList;

public class CompareEntity extends Components{

	private static final long serialVersionUID = 1L;
	private byte related;//1.条件数 01:1つ 10:2つ 11:3つ
	private String split;//2.分隔符
	private byte start1;//2.开始桁数1
	private byte total1;//2.截取桁数1
	private byte start2;//2.开始桁数2
	private byte total2;//2.截取桁数2
	private byte start3;//2.开始桁数3
	private byte total3;//2.截取桁数3
	private byte showDefault;//2.桌面设置 1:前景 2:背景
	private String url;//2.参照URL-3.参考URL
	private String endXml;
	/**
	 * Starts as an empty list, so callers can append without a null check. getGroupList returns
	 * this same instance, so additions made through it change the entity. setGroupList replaces
	 * the list outright, null included.
	 */
	private LinkedList<CompareGroupEntity> groupList = new LinkedList<CompareGroupEntity>();
	public byte getRelated() {
		return related;
	}
	public void setRelated(byte related) {
		this.related = related;
	}
	public String getSplit() {
		return split;
	}
	public void setSplit(String split) {
		this.split = split;
	}
	public byte getStart1() {
		return start1;
	}
	public void setStart1(byte start1) {
		this.start1 = start1;
	}
	public byte getStart2() {
		return start2;
	}
	public void setStart2(byte start2) {
		this.start2 = start2;
	}
	public byte getStart3() {
		return start3;
	}
	public void setStart3(byte start3) {
		this.start3 = start3;
	}
	public byte getTotal1() {
		return total1;
	}
	public void setTotal1(byte total1) {
		this.total1 = total1;
	}
	public byte getTotal2() {
		return total2;
	}
	public void setTotal2(byte total2) {
		this.total2 = total2;
	}
	public byte getTotal3() {
		return total3;
	}
	public void setTotal3(byte total3) {
		this.total3 = total3;
	}
	public byte getShowDefault() {
		return showDefault;
	}
	public void setShowDefault(byte showDefault) {
		this.showDefault = showDefault;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getEndXml() {
		return endXml;
	}
	public void setEndXml(String endXml) {
		this.endXml = endXml;
	}
	public LinkedList<CompareGroupEntity> getGroupList() {
		return groupList;
	}
	public void setGroupList(LinkedList<CompareGroupEntity> groupList) {
		this.groupList = groupList;
	}
	

}
