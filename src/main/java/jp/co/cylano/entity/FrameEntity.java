/*
 * Frame or line settings whose getters normalise raw values for drawing. Out-of-range border,
 * border style and corner values are corrected and written back. Sizes are scaled through the
 * GlobeApplication passed to the constructor, and colour strings are parsed with Android's Color.
 * The string colour fields are separate from the byte-array colours inherited from Components.
 */
package jp.co.cylano.entity;

import android.graphics.Color;

import jp.co.cylano.ht.application.GlobeApplication;

public class FrameEntity extends UIComponents {

	public static final int STYLE_LINE = 1;
	public static final int STYLE_FRAME = 2;

	public static final int BORDER_STYLE_ONELINE = 1;
	
	public static final int BORDER_STYLE_DOUBLELINE = 2;

	public static final int BORDER_STYLE_ONEDASHES = 3;

	public static final int BORDER_STYLE_DOUBLEDASHES = 4;
	private byte x;
	private byte y;
	private byte border;
	private byte border_style;
	private byte corner;
	private byte width;
	private byte height;
	// 横方向の座標調整
	private byte adjustx;
	// 縦方向の座標調整
	private byte adjusty;
	private String bgColor;
	private String fgColor;
	private boolean gradient;
	private String title;
	GlobeApplication globe;

	public FrameEntity(GlobeApplication app) {
		this.globe = app;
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

	/**
	 * Non-positive widths are stored back as 1, so the getter never returns less than 1.
	 */
	public byte getBorder() {
		if (border <= 0) {
			border = 1;
		}
		return border;
	}

	public void setBorder(byte border) {
		this.border = border;
	}

	/**
	 * Any code outside 1 to 4, the unset 0 included, is replaced by BORDER_STYLE_ONELINE and kept.
	 */
	public byte getBorder_style() {
		if (this.border_style < FrameEntity.BORDER_STYLE_ONELINE
				|| this.border_style > FrameEntity.BORDER_STYLE_DOUBLEDASHES) {
			this.border_style = FrameEntity.BORDER_STYLE_ONELINE;
		}
		return border_style;
	}

	public void setBorder_style(byte border_style) {
		this.border_style = border_style;
	}

	public byte getCorner() {
		if (corner < 0) {
			corner = 0;
		}
		return corner;
	}

	public void setCorner(byte corner) {
		this.corner = corner;
	}

	/**
	 * Negative widths are stored back as 0. The width is then multiplied by globe.getBitmap() and
	 * cast to int, so a width of 10 with a factor of 2 gives 20.
	 */
	public int getWidth() {
		if (width < 0)
			width = 0;
		return (int) (width * globe.getBitmap());
	}

	public void setWidth(byte width) {
		this.width = width;
	}

	/**
	 * Negative heights are stored back as 0. The result is the height in units times
	 * globe.getClospan_height(), so 3 units at 20 each give 60.
	 */
	public int getHeight() {
		if (height < 0)
			height = 0;
		return height * globe.getClospan_height();
	}

	public void setHeight(byte height) {
		this.height = height;
	}

	/**
	 * Null or empty yields Color.BLACK. A value without a leading '#' gets one prepended and
	 * stored, so "FF0000" is parsed as "#FF0000". A string that Color.parseColor rejects is logged
	 * and also yields black. getFgColor does the same with white.
	 */
	public int getBgColor() {
		if (bgColor == null || "".equals(bgColor))
			return Color.BLACK;

		if (!bgColor.startsWith("#")) {
			bgColor = "#" + bgColor;
		}
		try {
		
			return Color.parseColor(bgColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Color.BLACK;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public int getFgColor() {
		if (fgColor == null || "".equals(fgColor))
			return Color.WHITE;

		if (!fgColor.startsWith("#")) {
			fgColor = "#" + fgColor;
		}
		try {
			return Color.parseColor(fgColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Color.WHITE;
	}

	public void setFgColor(String fgColor) {
		this.fgColor = fgColor;
	}

	public boolean isGradient() {
		return gradient;
	}

	public void setGradient(boolean gradient) {
		this.gradient = gradient;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
