/*
 * Keeps one CSize per rotation angle (0, 90, 180, 270), each starting at (0, 0), and can take over
 * all four from another instance.
 */
package jp.co.talvito.bcp.library;

class BarRotate
{
    public CSize Rotate0;
    public CSize Rotate90;
    public CSize Rotate180;
    public CSize Rotate270;

    public BarRotate()
    {
        Rotate0 = new CSize(0, 0);
        Rotate90 = new CSize(0, 0);
        Rotate180 = new CSize(0, 0);
        Rotate270 = new CSize(0, 0);
    }
    /**
     * Copies references, so afterwards both objects share the same four CSize instances; a null
     * lpRotate throws NullPointerException.
     */
    public void SetRotate(BarRotate lpRotate)
    {
        Rotate0 = lpRotate.Rotate0;
        Rotate90 = lpRotate.Rotate90;
        Rotate180 = lpRotate.Rotate180;
        Rotate270 = lpRotate.Rotate270;
    }
    void Finalize() {

    }
}
