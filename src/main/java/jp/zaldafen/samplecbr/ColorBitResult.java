package jp.zaldafen.samplecbr;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What the script answers for a ColorBit read: the data set of each ColorBit ID and how
 * CBController draws it. type 0 shows the data set's image, 1 its text and 2 both; alpha and
 * bordercolor paint the panel, and position "top" puts it above the code instead of below.
 */
public class ColorBitResult implements Serializable {

	private final HashMap<String, String> dataSetMap;
	private int type = 1;
	private int alpha = 255;
	private int bordercolor = Color.BLACK;
	private String position = "bottom";

	public ColorBitResult(HashMap<String, String> dataSetMap) {
		this.dataSetMap = dataSetMap;
	}

	/**
	 * @param color a colour such as "#000000"
	 */
	public ColorBitResult(HashMap<String, String> dataSetMap, int type, int alpha, String color, String position) {
		this(dataSetMap);
		this.type = type;
		this.alpha = alpha;
		this.bordercolor = Color.parseColor(color);
		this.position = position;
	}

	public HashMap<String, String> getDataSetMap() {
		return dataSetMap;
	}

	public int getType() {
		return type;
	}

	public int getAlpha() {
		return alpha;
	}

	public int getBordercolor() {
		return bordercolor;
	}

	public String getPosition() {
		return position;
	}
}
