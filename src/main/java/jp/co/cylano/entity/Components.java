/*
 * Serializable base for the entity classes: a string id plus foreground and background colours
 * kept as byte arrays, protected so subclasses reach them directly. The accessors store and return
 * the array references as given.
 */
package jp.co.cylano.entity;

import java.io.Serializable;

public class Components implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * タグ
	 */
	protected String id;
	/**
	 * 前景色 （RGB）
	 */
	protected byte[] fgcolor;

	/**
	 * 背景色（RGB）
	 */
	protected byte[] bgcolor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getFgcolor() {
		return fgcolor;
	}

	public void setFgcolor(byte[] fgcolor) {
		this.fgcolor = fgcolor;
	}

	public byte[] getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(byte[] bgcolor) {
		this.bgcolor = bgcolor;
	}


}
