package jp.talrelin.solomon.sdk;

/**
 * An integer rectangle.
 *
 */
final class RectangleInt
{
    /**
     * The type of rotation value.
     *
     */
    public enum RotationType
    {
        /**
         * Each constant is one more quarter turn; toOffset maps them to offsets 0 to 3.
         */
        ROTATION_000,
        ROTATION_090,
        ROTATION_180,
        ROTATION_270,
    }

    // Set the count of vertices.
    private static final int VERTEX_COUNT = 4;

    // Declare the mVertex array.
    private PointInt mVertex[];

    // Declare a variable of mOffset.
    private int mOffset;

    /**
     * Constructor (1)
     * 
     * @param x
     *            X position of upper left vertex.
     * @param y
     *            Y position of upper left vertex.
     * @param w
     *            The width of the rectangle.
     * @param h
     *            The height of the rectangle.
     */
    public RectangleInt(int x, int y, int w, int h)
    {
        set(x, y, w, h);
    }

    /**
     * Constructor (2)
     * 
     * @param upperLeft
     *            The point of upper left vertex.
     * @param upperRight
     *            The point of upper right vertex.
     * @param lowerRight
     *            The point of lower right vertex.
     * @param lowerLeft
     *            The point of lower left vertex.
     */
    public RectangleInt(PointInt upperLeft, PointInt upperRight, PointInt lowerRight, PointInt lowerLeft)
    {
        // The given points are stored as they are, not copied, in clockwise order from upper left.
        mVertex = new PointInt[VERTEX_COUNT];

        mVertex[0] = upperLeft;
        mVertex[1] = upperRight;
        mVertex[2] = lowerRight;
        mVertex[3] = lowerLeft;

        mOffset = 0;
    }

    /**
     * Constructor (3)
     * 
     * @param data
     *            The instance of RectangleInt data.
     */
    public RectangleInt(RectangleInt data)
    {
        mVertex = new PointInt[VERTEX_COUNT];
        // Copies only the point references, so this rectangle and data share the same PointInt
        // objects, and move() on either one shifts both.
        System.arraycopy(data.mVertex, 0, mVertex, 0, VERTEX_COUNT);

        mOffset = data.mOffset;
    }

    /**
     * Set the rectangle.
     * 
     * @param x
     *            X position of upper left vertex.
     * @param y
     *            Y position of upper left vertex.
     * @param w
     *            The width of the rectangle.
     * @param h
     *            The height of the rectangle.
     * @return Nothing.
     */
    public void set(int x, int y, int w, int h)
    {
        mVertex = new PointInt[VERTEX_COUNT];

        mVertex[0] = new PointInt(x, y);

        // Right and bottom edges are inclusive, so x 10 with w 5 puts the right edge at 14. A
        // width or height of 0 puts that edge one before x or y.
        mVertex[1] = new PointInt(x + w - 1, y);
        mVertex[2] = new PointInt(x + w - 1, y + h - 1);

        mVertex[3] = new PointInt(x, y + h - 1);

        mOffset = 0;
    }

    /**
     * Set the upper left vertex.
     * 
     * @param vertex
     *            The instance of PoitInt.
     * @return Nothing.
     */
    public void setUpperLeftVertex(PointInt vertex)
    {
        // Goes through the offset, so after a rotation this sets whichever slot currently reports
        // as upper left.
        setVertex(0, vertex);
    }

    /**
     * Get the upper left vertex.
     * 
     * @return The upper left vertex of the quadrilateral.
     */
    public PointInt upperLeftVertex()
    {
        return vertex(0);
    }

    /**
     * Set the upper right vertex.
     * 
     * @param vertex
     *            The instance of PoitInt.
     * @return Nothing.
     */
    public void setUpperRightVertex(PointInt vertex)
    {
        setVertex(1, vertex);
    }

    /**
     * Get the upper right vertex.
     * 
     * @return The upper right vertex of the quadrilateral.
     */
    public PointInt upperRightVertex()
    {
        return vertex(1);
    }

    /**
     * Set the lower right vertex.
     * 
     * @param vertex
     *            The instance of PoitInt.
     * @return Nothing.
     */
    public void setLowerRightVertex(PointInt vertex)
    {
        setVertex(2, vertex);
    }

    /**
     * Get the lower right vertex.
     * 
     * @return The lower right vertex of the quadrilateral.
     */
    public PointInt lowerRightVertex()
    {
        return vertex(2);
    }

    /**
     * Set the lower left vertex.
     * 
     * @param vertex
     *            The instance of PoitInt.
     * @return Nothing.
     */
    public void setLowerLeftVertex(PointInt vertex)
    {
        setVertex(3, vertex);
    }

    /**
     * Get the lower left vertex.
     * 
     * @return The lower left vertex of the quadrilateral.
     */
    public PointInt lowerLeftVertex()
    {
        return vertex(3);
    }

    /**
     * Get the maximum x value of the rectangle.
     * 
     * @return The maximum x value of the rectangle.
     */
    public int maxX()
    {
        // Scans all four vertices, so the result does not depend on the rotation offset.
        return PointInt.maxX(mVertex);
    }

    /**
     * Get the minimum x value of the rectangle.
     * 
     * @return The minimum x value of the rectangle.
     */
    public int minX()
    {
        return PointInt.minX(mVertex);
    }

    /**
     * Get the maximum y value of the rectangle.
     * 
     * @return The maximum y value of the rectangle.
     */
    public int maxY()
    {
        return PointInt.maxY(mVertex);
    }

    /**
     * Get the minimum y value of the rectangle.
     * 
     * @return The minimum y value of the rectangle.
     */
    public int minY()
    {
        return PointInt.minY(mVertex);
    }

    /**
     * Get the width of the rectangle.
     * 
     * @return The width of the rectangle.
     */
    public int width()
    {
        // Reads the stored slots directly, so width and height ignore any rotation. Coordinates
        // are inclusive: corners at x 10 and 14 give a width of 5.
        return mVertex[1].x() - mVertex[0].x() + 1;
    }

    /**
     * Get the height of the rectangle.
     * 
     * @return The height of the rectangle.
     */
    public int height()
    {
        return mVertex[3].y() - mVertex[0].y() + 1;
    }

    /**
     * Get the point of vertex.
     * 
     * @param index
     *            The index of vertex.
     * @return The point of vertex.
     */
    public PointInt vertex(int index)
    {
        // Adding mOffset renames the corners without touching any coordinate. For example, with
        // offset 3, vertex(1) reads slot 0. The modulo keeps the slot in 0..3 while index plus
        // offset is not negative.
        return mVertex[(index + mOffset) % VERTEX_COUNT];
    }

    /**
     * Rotate the vertices of this rectangle.
     * 
     * @param r
     *            The rotation type.
     * @return Nothing.
     */
    public void rotate(RotationType r)
    {
        // The offset accumulates across calls. ROTATION_270 then ROTATION_180 gives 5, which
        // vertex() and setVertex() read as 1.
        mOffset += toOffset(r);
    }

    /**
     * Move this rectangle.
     * 
     * @param offset
     *            The offset of vertices.
     * @return Nothing.
     */
    public void move(PointInt offset)
    {
        // Changes each PointInt in place and writes it back to the same slot, so points shared
        // with another rectangle move as well.
        for (int i = 0; i < VERTEX_COUNT; ++i) {
            PointInt v = vertex(i);
            v.setX(v.x() + offset.x());
            v.setY(v.y() + offset.y());
            setVertex(i, v);
        }
    }

    /**
     * Get the upper-left point of this rectangle, with margin.
     * 
     * @param margin
     *            The margin of this rectangle.
     * @return The upper-left point of rectangle, with margin.
     */
    public PointInt upperLeftWithMargin(int margin)
    {
        PointInt p = new PointInt(minX(), minY());

        // If the margin would take either coordinate below 0, no margin is applied on either axis.
        // A minimum of (3, 20) with margin 5 returns (3, 20).
        if (0 > p.x() - margin || 0 > p.y() - margin) {
            return p;
        }

        return new PointInt(p.x() - margin, p.y() - margin);
    }

    /**
     * Get the lower-right point of this rectangle, with margin.
     * 
     * @param margin
     *            The margin of this rectangle.
     * @param limitedX
     *            The limit of x point.
     * @param limitedY
     *            The limit of y point.
     * @return The lower-right point of rectangle, with margin.
     */
    public PointInt LowerRightWithMargin(int margin, int limitedX, int limitedY)
    {
        PointInt p = new PointInt(maxX(), maxY());

        // The margin is dropped on both axes once either sum reaches its limit. A maximum of (95,
        // 40) with margin 5 and limitedX 100 returns (95, 40).
        if (limitedX <= p.x() + margin || limitedY <= p.y() + margin) {
            return p;
        }

        return new PointInt(p.x() + margin, p.y() + margin);
    }

    /**
     * Set a vertex.
     * 
     * @param index
     *            The index of vertex.
     * @param vertex
     *            The instance of PointInt.
     * @return Nothing.
     */
    private void setVertex(int index, PointInt vertex)
    {
        mVertex[(index + mOffset) % VERTEX_COUNT] = vertex;
    }

    /**
     * Transform the rotation type to the offset.
     * 
     * @param r
     *            The rotation type.
     * @return The offset for the rotation type.
     */
    private int toOffset(RotationType r)
    {
        int offset = 0;

        switch (r) {
        case ROTATION_000:
            offset = 0;
            break;
        case ROTATION_090:
            offset = 1;
            break;
        case ROTATION_180:
            offset = 2;
            break;
        case ROTATION_270:
            offset = 3;
            break;
        }

        return offset;
    }

    /**
     * Get the vertex count.
     * 
     * @return The vertex count.
     */
    public static int vertexCount()
    {
        return VERTEX_COUNT;
    }

}
