/*
 * Decode result passed to listeners. It holds whether decoding succeeded, the text in Shift_JIS
 * and UTF-8 forms, and a warning flag that starts false and is changed only through the
 * package-private assertWarning.
 */
package jp.talrelin.solomon.sdk;

public
final class SolomonMenuEventArgs
{
    private boolean mIsDecoded;
    private boolean mIsAssertedWarning;

    private String  mTextShiftJis;
    private String  mTextUtf8;

    SolomonMenuEventArgs(boolean isDecoded, String textShiftJis, String textUtf8)
    {
        mIsDecoded          = isDecoded;
        mIsAssertedWarning  = false;

        mTextShiftJis       = textShiftJis;
        mTextUtf8           = textUtf8;
    }

    public
    boolean isAssertedWarning()
    {
        return mIsAssertedWarning;
    }

    void assertWarning(boolean asserted)
    {
        mIsAssertedWarning = asserted;
    }

    public boolean isDecoded()
    {
        return mIsDecoded;
    }

    String  textShiftJis()
    {
        return mTextShiftJis;
    }

    public String textUtf8()
    {
        return mTextUtf8;
    }
}
