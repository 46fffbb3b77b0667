package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

/**
 * One-dimensional barcode figure. The [Extention] entry gives the barcode type character, the
 * check digit mode, the narrow bar width, the rotation and the bar height; [Sample] gives the
 * data printed until SetObjData replaces it. The format goes out as an XB command and the data as
 * an RB command.
 */
class Barcode extends Figure {
    protected char BarType = '0';
    protected int CheckDigit = 0;
    protected int BarWidth = 2;
    protected int Rotation = 0;
    protected int BarHeight = 100;

    public Barcode(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }

    @Override
    public boolean LoadFigure(int objNo, String FileName) {
        if (!super.LoadFigure(objNo, FileName)) {
            return false;
        }
        String key = Integer.toString(objNo);
        String fields = GetPrivateProfileString("Extention", key, "", FileName);
        if (fields.length() == 0) {
            fields = GetPrivateProfileString("拡張", key, "", FileName);
        }
        if (fields.length() == 0) {
            return false;
        }
        String type = Generate.GetOneFieldFromString(fields, 0);
        BarType = type.length() > 0 ? type.charAt(0) : '0';
        CheckDigit = ParseField(fields, 1, 0);
        BarWidth = ParseField(fields, 2, 2);
        Rotation = ParseField(fields, 3, 0);
        BarHeight = ParseField(fields, 4, 100);
        String sample = GetPrivateProfileString("Sample", key, "", FileName);
        if (sample.length() == 0) {
            sample = GetPrivateProfileString("データ", key, "", FileName);
        }
        m_szIssData = Generate.GetOneFieldFromString(sample, 0);
        return true;
    }

    @Override
    public boolean SetFormatCommand(int CtrlCodeMode, TRANSBLOCK tb, BarSet barset, ComStruct Com) {
        SetCtlCode(CtrlCodeMode);
        String strWork = String.format("%cXB%02d;%04d,%04d,%c,%d,%02d,%d,%04d%c%c", cTop, m_ObjID,
                mFieldRect.getLeft() % 10000, mFieldRect.getTop() % 10000, BarType, CheckDigit % 10,
                BarWidth % 100, Rotation % 10, BarHeight % 10000, cLast1, cLast2);
        byte[] byteArray = GetBytes(strWork, strWork.length(), null);
        System.arraycopy(byteArray, 0, tb.pBlock, tb.BlockSize, byteArray.length);
        tb.BlockSize += byteArray.length;
        return true;
    }

    @Override
    public boolean SetDataCommand(int CtrlCodeMode, TRANSBLOCK tb, BarSet barset, ComStruct Com) {
        SetCtlCode(CtrlCodeMode);
        m_szIssData2 = m_szIssData == null ? "" : m_szIssData;
        String strWork = String.format("%cRB%02d;", cTop, m_ObjID) + m_szIssData2
                + String.format("%c%c", cLast1, cLast2);
        try {
            Rectangle.AppendCommand(strWork.getBytes(GetCurrentEncoding().name()), Com);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public int GetSendDataSize() {
        try {
            return (m_szIssData2 == null ? 0 : m_szIssData2.getBytes(GetCurrentEncoding().name()).length) + 8;
        } catch (UnsupportedEncodingException e) {
            return 8;
        }
    }

    @Override
    public int GetSendFormatSize() {
        return 32;
    }

    @Override
    public int CheckObjID() {
        return 3;
    }

    static int ParseField(String fields, int index, int defaultValue) {
        try {
            return Integer.parseInt(Generate.GetOneFieldFromString(fields, index).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
