/*
 * Holds a sub-block's name, dialog kind, bitmap, size, result code and its component list as plain
 * fields with no defaults or checks.
 */
package jp.co.cylano.entity;

import java.util.LinkedList;

/**
 * A popup or head/foot block (dialog 2/3 popup, 5 head/foot) with the elements up to the next Subxml tag.
 */
public class SubxmlEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private String name;
	private byte dialog;
	private byte bitmap;
	/**
	 * Width and height are signed bytes, so values over 127 read back negative unless masked with
	 * 0xff.
	 */
	private byte width;
	private byte height;
	private byte result;
	/**
	 * Stored by reference and null until set, so a caller that changes the list after
	 * setComponentsList changes this block's content too.
	 */
	private LinkedList<Components> componentsList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getDialog() {
		return dialog;
	}

	public void setDialog(byte dialog) {
		this.dialog = dialog;
	}

	public byte getBitmap() {
		return bitmap;
	}

	public void setBitmap(byte bitmap) {
		this.bitmap = bitmap;
	}

	public byte getWidth() {
		return width;
	}

	public void setWidth(byte width) {
		this.width = width;
	}

	public byte getHeight() {
		return height;
	}

	public void setHeight(byte height) {
		this.height = height;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public LinkedList<Components> getComponentsList() {
		return componentsList;
	}

	public void setComponentsList(LinkedList<Components> componentsList) {
		this.componentsList = componentsList;
	}
}
