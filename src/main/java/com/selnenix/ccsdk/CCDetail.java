package com.selnenix.ccsdk;

/**
 * One colour code found by CCSDK's analysis: its CC-ID and the four corners of its area.
 */
public class CCDetail {
    public long ccId;
    public PointL topLeft = new PointL();
    public PointL topRight = new PointL();
    public PointL bottomRight = new PointL();
    public PointL bottomLeft = new PointL();
}
