/*
 * Serializable holder for one option of a compare group: an option code, a direction code and a
 * string payload, all stored and returned without checks.
 */
package jp.co.cylano.entity;

public class CompareOptionEntity extends Components{

	private static final long serialVersionUID = 1L;
	
	private byte option;//4.条件是否满足 00:：除外 01:然后
	
	private byte forward;//4.进展方向 00:进展方向 01.到
	private String subXml;
	
	public byte getOption() {
		return option;
	}

	public void setOption(byte option) {
		this.option = option;
	}

	public byte getForward() {
		return forward;
	}

	public void setForward(byte forward) {
		this.forward = forward;
	}

	public String getSubXml() {
		return subXml;
	}

	public void setSubXml(String subXml) {
		this.subXml = subXml;
	}

	


}
