package jp.zaldafen.decodelib;

import android.graphics.Point;

/**
 * Stand-in for the ColorBit decoder SDK's result (jp.zaldafen.decodelib), which this machine
 * lacks: one code found in an image, with its ID and the polygon it covers.
 */
public class CBCode {

	private final long id;
	private final Point[] polygon;

	CBCode(long id, Point[] polygon) {
		this.id = id;
		this.polygon = polygon;
	}

	public long getId() {
		return id;
	}

	/**
	 * The corners in image coordinates: top left, top right, bottom right, bottom left.
	 */
	public Point[] getDetectPolygon() {
		return polygon;
	}
}
