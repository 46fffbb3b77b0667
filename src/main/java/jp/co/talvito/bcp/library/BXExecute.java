/*
 * Bundles two string settings and six integer settings as public fields; Clear resets strings to
 * empty and integers to zero, and both the constructor and finalize call it.
 */
package jp.co.talvito.bcp.library;

class BXExecute {
    public String cut;
    public String printMode;

    public BXExecute()   // 初期化
    {
        // These nulls are replaced at once by Clear, so a new instance never exposes a null cut or
        // printMode.
        cut=null;
        printMode=null;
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

    public void Clear(){
        cut= new String("");
        printMode = new String("");
        speed=0;
        sensor=0;
        rotation=0;
        ribon=0;
        feedMode=0;
        cutPitch=0;
    }

    public int sensor;
    public int speed;
    public int feedMode;
    public int ribon;
    public int rotation;
    public int cutPitch;
}
