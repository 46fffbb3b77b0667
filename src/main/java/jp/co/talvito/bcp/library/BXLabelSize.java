/*
 * Holds seven integer label-size values as public fields; the constructor and finalize both rely
 * on Clear, which sets all seven to zero.
 */
package jp.co.talvito.bcp.library;

class BXLabelSize {
    /**
     * ラベルサイズ情報
     */
    public BXLabelSize()
    {
        Width=0;
        Pitch=0;
        Gap=0;
        FormWide=0;
        FormPitch=0;
        Colums=0;
        ColumnGap=0;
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
    /**
     * Resets every size field to zero so one instance can be reused for another label.
     */
    public void Clear(){
        Width=0;
        Pitch=0;
        Gap=0;
        FormWide=0;
        FormPitch=0;
        Colums=0;
        ColumnGap=0;
    }


    public int Width;
    public int Pitch;
    public int Gap;
    public int FormWide;
    public int FormPitch;
    public int Colums;
    public int ColumnGap;
}
