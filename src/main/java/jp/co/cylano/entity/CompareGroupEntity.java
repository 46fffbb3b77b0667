/*
 * Serializable holder for one group of a compare rule, pairing an operation code and a return code
 * with ordered lists of CompareValueEntity and CompareOptionEntity entries.
 */
package jp.co.cylano.entity;

import java.util.LinkedList;

public class CompareGroupEntity extends Components{

	private static final long serialVersionUID = 1L;
	
	private byte operation;//3.判断记号 01:=
	private byte returnValue;//3.符合条件时返回值 01:=
	
	/**
	 * Both lists start empty and their getters hand out the live instances, so entries a caller
	 * appends stay in insertion order within the group.
	 */
	private LinkedList<CompareValueEntity> valueList = new LinkedList<CompareValueEntity>();
	private LinkedList<CompareOptionEntity> optionList = new LinkedList<CompareOptionEntity>();
	public byte getOperation() {
		return operation;
	}
	public void setOperation(byte operation) {
		this.operation = operation;
	}
	public byte getReturnValue() {
		return returnValue;
	}
	public void setReturnValue(byte returnValue) {
		this.returnValue = returnValue;
	}
	public LinkedList<CompareValueEntity> getValueList() {
		return valueList;
	}
	public void setValueList(LinkedList<CompareValueEntity> valueList) {
		this.valueList = valueList;
	}
	public LinkedList<CompareOptionEntity> getOptionList() {
		return optionList;
	}
	public void setOptionList(LinkedList<CompareOptionEntity> optionList) {
		this.optionList = optionList;
	}
	

}
