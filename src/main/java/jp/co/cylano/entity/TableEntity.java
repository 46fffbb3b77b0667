/*
 * Holds a table's size, border width, offsets, border colour bytes and its rows as plain fields
 * with no defaults or range checks.
 */
package jp.co.cylano.entity;

import java.util.List;

public class TableEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte width;
	private byte heigth;
	/**
	 * Unlike LineEntity, a zero or negative border is returned unchanged.
	 */
	private byte border;
	private byte adjustx;
	private byte adjusty;
	private byte[] borderColor;
	/**
	 * Null until setRowList; the list is kept and returned by reference.
	 */
	private List<TableRowEntity> rowList;

	public byte getWidth() {
		return width;
	}

	public void setWidth(byte width) {
		this.width = width;
	}

	public byte getHeigth() {
		return heigth;
	}

	public void setHeigth(byte heigth) {
		this.heigth = heigth;
	}

	public byte getBorder() {
		return border;
	}

	public void setBorder(byte border) {
		this.border = border;
	}

	public byte getAdjustx() {
		return adjustx;
	}

	public void setAdjustx(byte adjustx) {
		this.adjustx = adjustx;
	}

	public byte getAdjusty() {
		return adjusty;
	}

	public void setAdjusty(byte adjusty) {
		this.adjusty = adjusty;
	}

	public byte[] getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(byte[] borderColor) {
		this.borderColor = borderColor;
	}

	public List<TableRowEntity> getRowList() {
		return rowList;
	}

	public void setRowList(List<TableRowEntity> rowList) {
		this.rowList = rowList;
	}
}
