/*
 * Mutable pair of long X and Y coordinates, initialised to zero by the no-argument constructor.
 */
package com.selnenix.ccsdk;

public class PointL {
    public long X;
    public long Y;

    public PointL() {
        this.X = 0L;
        this.Y = 0L;
    }

    public PointL(long X, long Y) {
        this.X = X;
        this.Y = Y;
    }
}
