/*
 * Settings for a whole grid: position, size, font size, colours, column and row counts, cell size
 * defaults, border and an ordered list of GridCellsEntity regions. Several setters clamp raw bytes
 * into working ranges. Its cell width and height are what a region reads when its own cell size is
 * zero.
 */
package jp.co.cylano.entity;

import java.util.List;

public class GridEntity extends UIComponents {

	private byte x;
	private byte y;
	// 大小寸 01:small 10:middle 11:large
	private byte size;
	// 位 11 11
	// 前部：01:左 10:中央 11:右
	// 後部：01:上 10:中央 11:下
	private byte position;
	// 文字大小
	private int fontSize;
	private byte[] bgcolor;// 背景色

	// 列数
	private byte cols;
	// 行数
	private byte rows;
	// 横方向の座標調整 size=128
	private byte adjustx;
	// 縦方向の座標調整 size=128
	private byte adjusty;
	// 縦がlineの大幅倍率
	private byte width;
	// 横がcolumnの幅
	private byte height;
	// 外枠の長さ
	private byte border;
	// 外枠の色
	private byte[] borderColor;
	// 任意の文字列
	private String param;
	// 各セルの詳細
	private List<GridCellsEntity> cellsList;

	private byte editable;

	private byte cellWidth;

	private byte cellHeight;
	private byte[] fgcolor;// 前景色

	public byte getPosition() {
		return position;
	}

	public void setPosition(byte position) {
		this.position = position;
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Stores the byte as unsigned, so (byte)-56 becomes 200 and sizes up to 255 fit.
	 */
	public void setFontSize(byte fontSize) {
		this.fontSize = fontSize & 0xFF;
	}

	@Override
	public byte getSize() {
		return size;
	}

	@Override
	public void setSize(byte size) {
		this.size = size;
	}

	@Override
	public byte getX() {
		return x;
	}

	@Override
	public void setX(byte x) {
		this.x = x;
	}

	@Override
	public byte getY() {
		return y;
	}

	@Override
	public void setY(byte y) {
		this.y = y;
	}

	public byte getCols() {
		return cols;
	}

	/**
	 * Non-positive counts become 1, so the stored count is 1 to 127. Rows are not clamped and are
	 * read back unsigned by getRows.
	 */
	public void setCols(byte cols) {
		if (cols <= 0)
			cols = 1;
		this.cols = cols;
	}

	public int getRows() {
		return rows < 0 ? rows + 256 : this.rows;
	}

	public void setRows(byte rows) {
		this.rows = rows;
	}

	public byte getBorder() {
		return border;
	}

	/**
	 * Values above 10 are capped at 10 and negatives become 1, so the border stays within 0 to 10.
	 */
	public void setBorder(byte border) {
		if (border > 10)
			border = 10;
		this.border = border < 0 ? 1 : border;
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

	@Override
	public byte[] getBgcolor() {
		return bgcolor;
	}

	@Override
	public void setBgcolor(byte[] bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	/**
	 * A zero width, which is the value before any setter call, is replaced by 5 and stored on
	 * first read. GridCellsEntity relies on this for its zero-width fallback.
	 */
	public byte getCellWidth() {
		if (cellWidth == 0) {
			cellWidth = 5;
		}
		return cellWidth;
	}

	public void setCellWidth(byte cellWidth) {
		if (cellWidth <= 0)
			cellWidth = 5;
		if (cellWidth > 127) {
			cellWidth = 127;
		}
		this.cellWidth = cellWidth;
	}

	public byte getCellHeight() {
		return cellHeight;
	}

	/**
	 * Non-positive heights become 1. Unlike the width, a height that was never set still reads as
	 * 0.
	 */
	public void setCellHeight(byte cellHeight) {
		if (cellHeight <= 0)
			cellHeight = 1;

		if (cellHeight > 127) {
			cellHeight = 127;
		}
		this.cellHeight = cellHeight;
	}

	public byte getEditable() {
		return editable;
	}

	public void setEditable(byte editable) {
		// Only 2 is kept; every other code, 0 included, is stored as 1.
		this.editable = (editable == 2) ? (byte) 2 : (byte) 1;
	}

	@Override
	public byte[] getFgcolor() {
		return fgcolor;
	}

	@Override
	public void setFgcolor(byte[] fgcolor) {
		this.fgcolor = fgcolor;
	}

	public List<GridCellsEntity> getCellsList() {
		return cellsList;
	}

	public void setCellsList(List<GridCellsEntity> cellsList) {
		this.cellsList = cellsList;
	}
}
