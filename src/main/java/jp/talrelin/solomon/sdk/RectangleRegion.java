package jp.talrelin.solomon.sdk;

/**
 * The rectangle region.
 *
 */
final class RectangleRegion
{
    /**
     * The type of ROI size value.
     * 
     */
    public enum RoiSizeType
    {
        /**
         * RoiSize divides the region size by 1, 2 and 4 for these three types, using integer
         * division.
         */
        FULL_SIZE,
        HALF_SIZE,
        QUARTER_SIZE,
    }

    // Declare a variable of int.
    private int mWidth;
    private int mHeight;

    // Declare a variable of RoiSizeType.
    private RoiSizeType mRoiWidth;
    /**
     * Both ROI types start at FULL_SIZE, so roi() covers the whole region from (0, 0) until a type
     * is set.
     */
    private RoiSizeType mRoiHeight;

    /**
     * Constructor.
     * 
     * @param width
     *            The width of the region.
     * @param height
     *            The height of the region.
     */
    public RectangleRegion(int width, int height)
    {
        // Set the width.
        // The unit of the width is pixel.
        mWidth = width;

        // Set the height.
        // The unit of the height is pixel.
        mHeight = height;

        // Set the full size to the ROI width.
        mRoiWidth = RoiSizeType.FULL_SIZE;

        // Set the full size to the ROI height.
        mRoiHeight = RoiSizeType.FULL_SIZE;

    }

    /**
     * Get the width of the region.
     * 
     * @return The width of the region.
     */
    public int width()
    {
        // Return the width of the region.
        return mWidth;
    }

    /**
     * Set the width of the region.
     * 
     * @param width
     *            The width of the region.
     * @return Nothing.
     */
    public void setWidth(int width)
    {
        // Set the width.
        mWidth = width;
    }

    /**
     * Get the height of the region.
     * 
     * @return The height of the region.
     */
    public int height()
    {
        // Return the height of the region.
        return mHeight;
    }

    /**
     * Set the height of the region.
     * 
     * @param height
     *            The height of the region.
     * @return Nothing.
     */
    public void setHeight(int height)
    {
        // Set the height.
        mHeight = height;
    }

    /**
     * Get the ROI width type of the region.
     * 
     * @return The ROI width type of the region.
     */
    public RoiSizeType roiWidthType()
    {
        // Return the ROI width type of the region.
        return mRoiWidth;
    }

    /**
     * Set the ROI width type of the region.
     * 
     * @param type
     *            The ROI width type of the region.
     * @return Nothing.
     */
    public void setRoiWidthType(RoiSizeType type)
    {
        // Set the ROI width type.
        mRoiWidth = type;
    }

    /**
     * Get the ROI height type of the region.
     * 
     * @return The ROI height type of the region.
     */
    public RoiSizeType roiHeightType()
    {
        // Return the ROI height type of the region.
        return mRoiHeight;
    }

    /**
     * Set the ROI height type of the region.
     * 
     * @param type
     *            The ROI height type of the region.
     * @return Nothing.
     */
    public void setRoiHeightType(RoiSizeType type)
    {
        // Set the ROI height type.
        mRoiHeight = type;
    }

    /**
     * See the ROI of the region.
     * 
     * @return ROI.
     */
    public RectangleInt roi()
    {
        // Return the result of the MakeCenteredRoi function.
        return MakeCenteredRoi(mWidth, mHeight, RoiSize(mWidth, roiWidthType()), RoiSize(mHeight, roiHeightType()));
    }

    /**
     * See whether the region is full size or not.
     * 
     * @return If true to full size, else false.
     */
    public boolean IsFullSize()
    {
        // If the ROI width and the ROI height are full size, return to full
        // size.
        return RoiSizeType.FULL_SIZE == roiWidthType() && RoiSizeType.FULL_SIZE == roiHeightType();
    }

    /**
     * Make a ROI.
     * 
     * @param regionWidth
     *            The region width.
     * @param regionHeight
     *            The region height.
     * @param roiWidth
     *            The ROI width.
     * @param roiHeight
     *            The ROI height.
     * @return The rectangle means ROI.
     */
    private static RectangleInt MakeCenteredRoi(int regionWidth, int regionHeight, int roiWidth, int roiHeight)
    {
        // Create a rectangle.
        return new RectangleInt((regionWidth - roiWidth) / 2, (regionHeight - roiHeight) / 2, roiWidth, roiHeight);
    }

    /**
     * This function calculates the ROI size.
     * 
     * @param size
     *            The size.
     * @param type
     *            The ROI size type.
     * @return The ROI size.
     */
    private static int RoiSize(int size, RoiSizeType type)
    {
        // Declare a variable of int.
        int returnVal = size;

        // Set the enumeration constant to the switch statement.
        switch (type) {
        // A full size ROI equals the region, so the centering offset is 0.
        case FULL_SIZE:
            returnVal = size;
            break;
        case HALF_SIZE:
            // Odd sizes round down, so 641 gives 320. roi() then centers the result: a region 640
            // wide at half size starts at x (640 - 320) / 2 = 160 and ends at 479.
            returnVal = size / 2;
            break;
        case QUARTER_SIZE:
            // A size of 641 gives 160. A size below 4 gives 0, and RectangleInt then puts the
            // right or bottom edge one before the left or top.
            returnVal = size / 4;
            break;
        }

        // Return the ROI size.
        return returnVal;
    }

}
