package jp.talrelin.solomon.sdk;

/**
 * Point with integer coordinates for OCR.
 */
final class PointInt {

    /**
     * Mutable, but the setters are package-private, so only this package can move a point.
     */
    private int mX, mY;

    /**
     * Constructor
     *
     * @param x X coordinate
     * @param y Y coordinate
     */
    PointInt(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * Set X coordinate
     *
     * @param x X coordinate
     */
    void setX(int x) {
        this.mX = x;
    }

    /**
     * Get X coordinate
     *
     * @return X coordiante
     */
    public int x() {
        return mX;
    }

    /**
     * Set Y coordinato
     *
     * @param y Y coordinate
     */
    void setY(int y) {
        this.mY = y;
    }

    /**
     * Get Y coordinate
     *
     * @return Y coordinate
     */
    public int y() {
        return mY;
    }

    /**
     * Set X and Y coordinate
     *
     * @param x X coordinate
     * @param y Y coordinate
     */
    void set(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * An empty array gives 0, which cannot be told apart from a real coordinate of 0. A null array
     * or a null element throws NullPointerException in getXArray.
     */
    static int maxX(PointInt[] point) {
        int[] x = getXArray(point);
        return max(x);
    }

    static int minX(PointInt[] point) {
        int[] x = getXArray(point);
        return min(x);
    }

    static int maxY(PointInt[] point) {
        int[] y = getYArray(point);
        return max(y);
    }

    static int minY(PointInt[] point) {
        int[] y = getYArray(point);
        return min(y);
    }

    /**
     * Get array of X coordinate from point array
     *
     * @param point point array
     * @return array of X coordinate
     */
    private static int[] getXArray(PointInt[] point) {
        int[] x = new int[point.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = point[i].x();
        }
        return x;
    }

    /**
     * Get array of Y coordinate from point array
     *
     * @param point point array
     * @return array of Y coordinato from point array
     */
    private static int[] getYArray(PointInt[] point) {
        int[] y = new int[point.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = point[i].y();
        }
        return y;
    }

    /**
     * The null check never triggers from the callers here, since getXArray and getYArray always
     * return an array.
     */
    private static int max(int[] x) {
        if (null == x || 0 == x.length) {
            return 0;
        }
        int m = x[0];
        for (int i = 1; i < x.length; i++) {
            m = Math.max(m, x[i]);
        }
        return m;
    }

    private static int min(int[] x) {
        if (null == x || 0 == x.length) {
            return 0;
        }
        int m = x[0];
        for (int i = 1; i < x.length; i++) {
            m = Math.min(m, x[i]);
        }
        return m;
    }
}
