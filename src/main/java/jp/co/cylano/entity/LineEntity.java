/*
 * Keeps a line's endpoints, border, border style, colours and gradient flag, and converts them on
 * read: coordinates are scaled to pixels, an invalid border or style is corrected and written
 * back, and colour strings become ARGB ints.
 */
package jp.co.cylano.entity;

import android.graphics.Color;

import jp.co.cylano.ht.application.GlobeApplication;

/**
 * A line from (startx, starty) to (endx, endy) in grid units; like FrameEntity it is scaled through
 * GlobeApplication on read (columns by getBitmap(), rows by getClospan_height()).
 */
public class LineEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte startx;
	private byte starty;
	private byte endx;
	private byte endy;
	private byte border;
	private byte border_style;
	private byte adjustx;
	private byte adjusty;
	private String bgColor;
	private String fgColor;
	private boolean gradient;
	/**
	 * Every coordinate getter multiplies by this, so it must be non-null before any of them is
	 * called.
	 */
	GlobeApplication globe;

	public LineEntity(GlobeApplication app) {
		this.globe = app;
	}

	public int getStartx() {
		// The product is cast to int, which drops the fraction; columns 4 and 5 can land on the
		// same pixel when the factor is below 1.
		return (int) (startx * globe.getBitmap());
	}

	public void setStartx(byte startx) {
		this.startx = startx;
	}

	public int getStarty() {
		// Rows multiply by an int and need no cast; starty is a signed byte, so a stored value
		// over 127 gives a negative pixel row.
		return starty * globe.getClospan_height();
	}

	public void setStarty(byte starty) {
		this.starty = starty;
	}

	public int getEndx() {
		return (int) (endx * globe.getBitmap());
	}

	public void setEndx(byte endx) {
		this.endx = endx;
	}

	public int getEndy() {
		return endy * globe.getClospan_height();
	}

	public void setEndy(byte endy) {
		this.endy = endy;
	}

	/**
	 * A zero or negative border reads as 1, as in FrameEntity.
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

	public byte getBorder_style() {
		// A style outside the FrameEntity one-line to double-dashes range is reset to one line and
		// stored, so later reads return the corrected value.
		if (border_style < FrameEntity.BORDER_STYLE_ONELINE
				|| border_style > FrameEntity.BORDER_STYLE_DOUBLEDASHES) {
			border_style = FrameEntity.BORDER_STYLE_ONELINE;
		}
		return border_style;
	}

	public void setBorder_style(byte border_style) {
		this.border_style = border_style;
	}

	public int getBgColor() {
		return parseColor(bgColor, Color.BLACK);
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public int getFgColor() {
		return parseColor(fgColor, Color.WHITE);
	}

	public void setFgColor(String fgColor) {
		this.fgColor = fgColor;
	}

	/**
	 * Null or "" gives the default; a missing '#' is added, so "FF0000" and "#FF0000" both give
	 * red; a string Color.parseColor rejects is printed and also gives the default.
	 */
	private static int parseColor(String color, int def) {
		if (color == null || "".equals(color)) {
			return def;
		}
		try {
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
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
}
