/*
 * Builds the printer command for a rectangle figure from its field box and a line setting read
 * from the profile. The command is split into send blocks of limited size.
 */
package jp.co.talvito.bcp.library;

/**
 * Figure that draws a rectangle: one LC command of type 1 with no corner radius.
 */
class Rectangle extends Figure {
    /**
     * Value written into the command's %d slot. It stays 0 when the profile entry is missing or
     * not a number.
     */
    protected int PointLine = 0;

    public Rectangle(Generate.ProfileInterface profileInterface) {
        super(profileInterface);
    }

    @Override
    public boolean LoadFigure(int no, String path) {
        if (!super.LoadFigure(no, path)) {
            return false;
        }
        // The PREXTENTION entry is keyed by the figure number, and only its first field is used.
        String wOrg = GetPrivateProfileString("PREXTENTION", Integer.toString(no), "", path);
        try {
            PointLine = Integer.parseInt(Generate.GetOneFieldFromString(wOrg, 0));
        } catch (NumberFormatException e) {
            PointLine = 0;
        }
        return true;
    }

    @Override
    public boolean SetDataCommand(int tCode, TRANSBLOCK tBlock, BarSet pSet, ComStruct str) {
        super.SetCtlCode(tCode);
        // If either Y value passes 9999, both Y fields use five digits so they keep the same
        // width; top 12000 and bottom 500 give "12000" and "00500".
        String yFormat = (mFieldRect.getTop() > 9999 || mFieldRect.getBottom() > 9999) ? "%05d" : "%04d";
        String szLine = String.format("%cLC;%04d," + yFormat + ",%04d," + yFormat + ",1,%d,000%c%c", cTop,
                mFieldRect.getLeft(), mFieldRect.getTop(), mFieldRect.getRight(), mFieldRect.getBottom(),
                PointLine, cLast1, cLast2);
        AppendCommand(GetBytes(szLine, szLine.length(), null), str);
        return true;
    }

    @Override
    public int GetSendDataSize() {
        // Matches the line length when all four coordinates have four digits and PointLine has one
        // digit: 1+3+19+3+1+4+2 = 33.
        return 33;
    }

    /**
     * Appends a command in pieces of at most COMMANDSIZE bytes.
     */
    static void AppendCommand(byte[] pLine, ComStruct str) {
        int wOffSet = 0;
        // An empty line appends nothing. If COMMANDSIZE were 16, a 33-byte line would go in pieces
        // of 16, 16 and 1.
        while (pLine.length > wOffSet) {
            int wSize = Math.min(str.COMMANDSIZE, pLine.length - wOffSet);
            TRANSBLOCK wTrans = str.GetTransBlock(wSize);
            // Writes at the block's current fill level, then advances it, so a block can gather
            // several pieces.
            System.arraycopy(pLine, wOffSet, wTrans.pBlock, wTrans.BlockSize, wSize);
            wTrans.BlockSize += wSize;
            wOffSet += wSize;
        }
    }
}
