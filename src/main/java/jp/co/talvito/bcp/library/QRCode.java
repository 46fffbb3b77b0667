package jp.co.talvito.bcp.library;

/**
 * QR code figure. It loads like the Data Matrix figure ([Extention]: form, error correction
 * level, -, cell size, rotation; [Sample]: data) and sends an XB command of code type T; the data
 * command is the same RB command.
 */
class QRCode extends DataCode {
    private static final char[] ECC_LEVEL = {'L', 'M', 'Q', 'H'};

    public QRCode(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }

    @Override
    public boolean SetFormatCommand(int CtrlCodeMode, TRANSBLOCK tb, BarSet barset, ComStruct Com) {
        SetCtlCode(CtrlCodeMode);
        Figure.StartPosition StartPos = new Figure.StartPosition(0, 0);
        super.SetXYPos(Rotation, mFieldRect, m_BarRotate, StartPos);
        String strWork = String.format("%cXB%02d;%04d,%04d,T,%c,%02d,A,%d%c%c", cTop, m_ObjID,
                StartPos.pX % 10000, StartPos.pY % 10000, ECC_LEVEL[Math.abs(Ecc_Type) % 4], Cell_Dot % 100,
                Rotation % 10, cLast1, cLast2);
        byte[] byteArray = GetBytes(strWork, strWork.length(), null);
        System.arraycopy(byteArray, 0, tb.pBlock, tb.BlockSize, byteArray.length);
        tb.BlockSize += byteArray.length;
        return true;
    }

    @Override
    public int GetSendFormatSize() {
        return 28;
    }
}
