/*
 * Holds four integer adjustment values as public fields; the constructor, Clear and finalize each
 * leave all four at zero.
 */
package jp.co.talvito.bcp.library;

class BXDensAdjust {
    public int Head;
    public int Trans;
    public int mulit;
    public int Direct;

    /**
     * 印字濃度調整情報
     */

    public BXDensAdjust()
    {
        Head = 0;
        Trans = 0;
        mulit = 0;
        Direct = 0;
        // Clear repeats the zeroing done just above, so every field starts at zero either way.
        Clear();

    }

    /**
     * Destructor
     *
     */
    protected void finalize()
    {
        Clear();
    }

    public void Clear()
    {
        Head = 0;
        Trans = 0;
        mulit = 0;
        Direct = 0;
    }
};
