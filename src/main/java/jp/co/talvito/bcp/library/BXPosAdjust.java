/*
 * Holds one string and six integer position-adjustment values as public fields; the constructor
 * and finalize both call Clear, which restores the empty string and zeroes every integer.
 */
package jp.co.talvito.bcp.library;

class BXPosAdjust {
    /**
     * 位置調整のプリンタ情報
     */

    /**
     * Constructor
     *
     */
    public BXPosAdjust()
    {
        xPosOffset=0;
        leftOffset=0;
        topOffset=0;   // top offset
        CutAdjust=0;
        FeedAdjust=0;

        StopPos=0;
        pos = null;
        // pos ends as a fresh empty string rather than null, so callers can read it right after
        // construction without a null check.
        pos = new String("");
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
        // The null assignment is overwritten at once; after Clear, pos is always an empty string
        // again.
        pos=null;
        pos = new String("");
        xPosOffset=0;
        topOffset=0;   // top offset
        StopPos=0;
        leftOffset=0;
        FeedAdjust=0;
        CutAdjust=0;
    }

    public String pos;
    public int xPosOffset;
    public int leftOffset;
    public int topOffset;
    public int CutAdjust;
    public int FeedAdjust;
    public int StopPos;
}
