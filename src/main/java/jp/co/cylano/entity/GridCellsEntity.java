/*
 * Describes one region of a grid (a single cell, a full row, a full column or a rectangle) by
 * start and end coordinates counted from 1 and bounded by the column and row counts fixed in the
 * constructor. setValueToCell is called for each grid cell with an EditText. It uses isContainCell
 * to decide whether the region covers that cell, applies the alignment taken from properties, then
 * picks the cell's text out of value. Zero cell sizes fall back to the parent GridEntity given to
 * setGe.
 */
package jp.co.cylano.entity;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.List;

import jp.co.cylano.utils.DataUtils;

public class GridCellsEntity extends UIComponents {

	// 编辑属性 01:ReadOnly 10:Insert
	private byte editable;

	// 左上方座標
	private byte startX;
	private byte startY;
	private byte[] value;
	private int cols;
	private int row;
	// 右下方座標
	private byte endX;
	private byte endY;
	private byte cellWidth;
	private byte cellHeight;
	/**
	 * These are the entity's own colour arrays, separate from the protected ones inherited from
	 * Components; the overridden colour accessors touch only these.
	 */
	private byte[] bgcolor;// 背景色
	private byte[] fgcolor;// 前景色
	private List<UIComponents> comList;// 要素の座標とコンポーネント情報
	private byte[] properties;// 位置調整

	/**
	 * Counts below 1 become 1. They bound setEndX and setEndY, and they let isRow and isColumn
	 * recognise full-width and full-height spans.
	 */
	public GridCellsEntity(int cols, int rows) {
		// 初始化cell行列
		if (rows <= 0)
			rows = 1;
		if (cols <= 0)
			cols = 1;
		this.cols = cols;
		this.row = rows;
	}

	public byte getEditable() {
		return editable;
	}

	public void setEditable(byte editable) {
		this.editable = editable;
	}

	@Override
	public byte[] getBgcolor() {
		return bgcolor;
	}

	@Override
	public void setBgcolor(byte[] bgcolor) {
		this.bgcolor = bgcolor;
	}

	public List<UIComponents> getComList() {
		return comList;
	}

	public void setComList(List<UIComponents> comList) {
		this.comList = comList;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Bytes are stored signed but read back as 0 to 255, so (byte)-56 returns 200. The other
	 * coordinate getters do the same.
	 */
	public int getStartX() {
		return startX < 0 ? startX + 256 : startX;
	}

	public void setStartX(byte startX) {
		this.startX = startX == 0 ? 0x01 : startX;
	}

	public int getStartY() {
		return startY < 0 ? startY + 256 : startY;
	}

	public void setStartY(byte startY) {
		this.startY = startY == 0 ? 0x01 : startY;
	}

	public int getEndX() {
		return endX < 0 ? endX + 256 : endX;
	}

	/**
	 * Zero or any value above cols becomes cols: with 5 columns, 0 and 7 both give 5, while 3
	 * stays 3.
	 */
	public void setEndX(byte endX) {
		this.endX = endX == 0 ? (byte) cols
				: ((endX > cols) ? (byte) cols : endX);
	}

	public int getEndY() {
		return endY < 0 ? endY + 256 : endY;
	}

	public void setEndY(byte endY) {
		this.endY = endY == 0 ? (byte) row : ((endY > row) ? (byte) row : endY);
	}

	public byte getCellWidth() {
		return cellWidth;
	}

	/**
	 * Zero means the width comes from the parent grid, so setGe must be called first.
	 * GridEntity.getCellWidth turns its own zero into 5.
	 */
	public void setCellWidth(byte cellWidth) {
		if (cellWidth > 127) {
			cellWidth = 127;
		}
		if (cellWidth == 0) {
			// cell单独设定
			cellWidth = ge.getCellWidth();
		}
		this.cellWidth = cellWidth;
	}

	public byte getCellHeight() {
		// While still zero, takes the parent grid's cell height and stores it on first read; this
		// also needs setGe first.
		if (cellHeight == 0) {
			cellHeight = ge.getCellHeight();
		}
		return cellHeight;
	}

	public void setCellHeight(byte cellHeight) {
		if (cellHeight > 127) {
			cellHeight = 127;
		}
		this.cellHeight = cellHeight;
	}

	@Override
	public byte[] getFgcolor() {
		return fgcolor;
	}

	@Override
	public void setFgcolor(byte[] fgcolor) {
		this.fgcolor = fgcolor;
	}

	public byte[] getProperties() {
		return properties;
	}

	public void setProperties(byte[] properties) {
		this.properties = properties;
	}

	/**
	 * True when the region covers one row across all columns. With 5 columns, start (1,2) to end
	 * (5,2) gives 5-1 = 4 = cols-1.
	 */
	public boolean isRow() {
		if (getStartY() == getEndY() && (getEndX() - getStartX()) == (cols - 1))
			return true;
		return false;
	}

	public boolean isColumn() {
		if (getStartX() == getEndX()
				&& (getEndY() - getStartY()) == (row - 1))
			return true;
		return false;
	}

	public boolean isCell() {
		if (getStartX() == getEndX() && getStartY() == getEndY())
			return true;
		return false;
	}

	/**
	 * The first three checks accept any cell on the region's row or column, or its single cell.
	 * Otherwise the cell must lie inside the start-to-end rectangle, inclusive.
	 */
	public boolean isContainCell(int column, int row) {
		// 自分のCellに
		if(isRow() && getStartY() == row){
			return true;
		}
		if(isColumn() && getStartX() == column){
			return true;
		}
		if(isCell() && getStartX() == column && getStartY() == row){
			return true;
		}
		// コンポーネント指示範囲も含む
		if ((column >= getStartX() && column <= getEndX())
				&& (row >= getStartY() && row <= getEndY())) {
			return true;
		}
		return false;
	}

	// 列データを取り出す
	private String[][] p2_values;
	private String[] p1_values;
	private GridEntity ge;

	public void setValueToCell(String charset, int column, int row,
			EditText editText) {
		
		if (!isContainCell(column, row)) {
			//対象ではない
			return;
		}
		try {
			setCellAlign(charset, editText);
			String source = new String(value, charset);
			if (source.equals(""))
				return;
			if (p2_values == null) {
				p1_values = source.split(";");
				p2_values = new String[p1_values.length][];
				for (int i = 0; i < p1_values.length; i++) {
					p2_values[i] = p1_values[i].split(":");
				}
			}
			int startX = getStartX();
			int startY = getStartY();
			if (startX == 0) {
				startX = 1;
			}
			if (startY == 0) {
				startY = 1;
			}
			// A row region reads the first segment's columns, a column region reads the first
			// entry of each segment, a cell takes the whole string, and a rectangle indexes by row
			// then column. For "a:b;c:d" with start (2,3) and end (3,4), column 3, row 4 gives
			// indexes 1,1, so "d". Indexes past the data leave the text unchanged.
			if (isRow()) {
				// 当前行需要画出
				int index = column - startX;
				// 如果行以外
				if (index >= p2_values[0].length)
					return;
				editText.setText(getFormatText(p2_values[0][index]));
			} else if (isColumn()) {
				int index = row - startY;
				if (index >= p2_values.length)
					return;
				editText.setText(getFormatText(p2_values[index][0]));
			} else if (isCell()) {
				editText.setText(getFormatText(source));
			} else {
				int rowIndex = row - startY;
				if (rowIndex >= p2_values.length) {
					return;
				}
				int colIndex = column - startX;
				if (colIndex >= p2_values[rowIndex].length) {
					return;
				}
				editText.setText(getFormatText(p2_values[rowIndex][colIndex]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In insert mode (editable 2) the text is returned raw; otherwise each "#br" becomes a CRLF,
	 * so "a#brb" shows on two lines.
	 */
	private String getFormatText(String text) {
		if (editable == 2) {// insert
			return text;
		} else {
			if (text.indexOf("#br") != -1) {
				return text.replaceAll("#br", "\r\n");
			}
		}
		return text;
	}

	/**
	 * Decodes properties with the charset and parses the text before the first ':' as an integer,
	 * so "5:x" gives 5. A null array, a bad charset or a non-number yields 0.
	 */
	public int getAlign(String charset) {
		int result = 0;
		try {
			String temp = new String(getProperties(), charset);
			String arr[] = temp.split(":");
			String value = arr.length > 0 ? arr[0] : "";
			result = Integer.valueOf(value);
		} catch (Exception e) {
		}
		return result;
	}

	// 数据显示支持配置位置
	public void setCellAlign(String charset, EditText editText) {
		// Entries 0 and 1 of the 8-entry array from DataUtils.get10To2 choose the horizontal
		// gravity: both 0 gives left, one set gives centre, both 1 gives right, and anything else
		// gives left plus vertical centre. Entries 2 and 3 choose top, centre or bottom the same
		// way, and other values add nothing.
		byte temp[] = DataUtils.get10To2(getAlign(charset), 8);
		int gravity = 0;
		if (temp[0] == 0 && temp[1] == 0) {
			gravity |= Gravity.LEFT;
		} else if ((temp[0] == 1 && temp[1] == 0)
				|| (temp[0] == 0 && temp[1] == 1)) {
			gravity |= Gravity.CENTER_HORIZONTAL;
		} else if (temp[0] == 1 && temp[1] == 1) {
			gravity |= Gravity.RIGHT;
		} else {
			gravity |= Gravity.LEFT | Gravity.CENTER_VERTICAL; // 默认左对齐・纵向居中
		}

		// 纵向
		if (temp[2] == 0 && temp[3] == 0) {
			gravity |= Gravity.TOP;
		} else if ((temp[2] == 0 && temp[3] == 1)
				|| (temp[2] == 1 && temp[3] == 0)) {
			gravity |= Gravity.CENTER_VERTICAL;
		} else if (temp[2] == 1 && temp[3] == 1) {
			gravity |= Gravity.BOTTOM;
		}
		editText.setGravity(gravity);
	}

	public int getCellAlign(String charset) {
		byte temp[] = DataUtils.get10To2(getAlign(charset), 8);
		int gravity = 0;
		if (temp[0] == 0 && temp[1] == 0) {
			gravity |= Gravity.LEFT;
		} else if ((temp[0] == 1 && temp[1] == 0)
				|| (temp[0] == 0 && temp[1] == 1)) {
			gravity |= Gravity.CENTER_HORIZONTAL;
		} else if (temp[0] == 1 && temp[1] == 1) {
			gravity |= Gravity.RIGHT;
		} else {
			gravity |= Gravity.LEFT | Gravity.CENTER_VERTICAL; // 默认左对齐・纵向居中
		}

		// 纵向
		if (temp[2] == 0 && temp[3] == 0) {
			gravity |= Gravity.TOP;
		} else if ((temp[2] == 0 && temp[3] == 1)
				|| (temp[2] == 1 && temp[3] == 0)) {
			gravity |= Gravity.CENTER_VERTICAL;
		} else if (temp[2] == 1 && temp[3] == 1) {
			gravity |= Gravity.BOTTOM;
		}
		return gravity;
	}

	/**
	 * Maps the same four entries to RelativeLayout rules. Values outside the listed pairs add no
	 * rule at all.
	 */
	public void setCellAlign(String charset, RelativeLayout.LayoutParams params) {
		byte temp[] = DataUtils.get10To2(getAlign(charset), 8);
		// 横向
		if (temp[0] == 0 && temp[1] == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
		} else if ((temp[0] == 1 && temp[1] == 0)
				|| (temp[0] == 0 && temp[1] == 1)) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
		} else if (temp[0] == 1 && temp[1] == 1) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
		}

		if (temp[2] == 0 && temp[3] == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		} else if ((temp[2] == 0 && temp[3] == 1)
				|| (temp[2] == 1 && temp[3] == 0)) {
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else if (temp[2] == 1 && temp[3] == 1) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
		}
	}

	public GridEntity getGe() {
		return ge;
	}

	public void setGe(GridEntity ge) {
		this.ge = ge;
	}

}
