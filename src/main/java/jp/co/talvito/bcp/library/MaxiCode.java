/*
 * Builds MaxiCode printer commands from a profile file. LoadFigure reads Mode, MaxiLeng,
 * Additional and OffsetY from the "Extention" entry, and reads the data from "Sample" or "データ".
 * SetFormatCommand emits the XB format command at the computed position, and SetDataCommand emits
 * the RB data command in transfer blocks. LoadFigure must succeed first, because both builders
 * read the fields it fills. GetSendFormatSize and GetSendDataSize report the sizes of the two
 * commands.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class MaxiCode extends Figure
{
    /**
     * This is the object's own rotation state: SetRotate fills it and SetFormatCommand passes it
     * to SetXYPos.
     */
    protected BarRotate m_BarRotate;
    protected char	iCheckDigit;
    protected long	Increment;
    protected int	Additional;
    protected int	MaxiLeng;
    protected int	Mode;
    /**
     * Added to the Y position from SetXYPos before the command is formatted.
     */
    protected int	OffsetY;

    public MaxiCode(Generate.ProfileInterface ProfInterFace)
    {
        super(ProfInterFace);
        this.m_BarRotate = new BarRotate();
        this.iCheckDigit = 0;
        this.Increment = 0;
        this.Additional = 0;
        this.MaxiLeng = 0;
        this.Mode = 0;
        this.OffsetY = 0;
    }

    @Override
    public boolean LoadFigure(int iPrtID, String PfileName)
    {
        // The base load runs first; if it fails, none of the fields here are touched.
        if(!super.LoadFigure(iPrtID, PfileName)) return(false);
        String	KeyStr;
        KeyStr = Integer.toString(iPrtID);

        String	figDataStr;
        figDataStr = GetPrivateProfileString("Extention", KeyStr, "", PfileName);
        // There is no fallback section for this entry, so a missing "Extention" value fails the
        // load.
        if ( figDataStr.length() == 0)
        {
            return(false);
        }
        // Fields are read by index: 0 is Mode, 1 is MaxiLeng, 2 is Additional and 3 is OffsetY. A
        // field that does not parse as an integer becomes 0 instead of failing the load.
        String number_str;
        number_str = Generate.GetOneFieldFromString(figDataStr, 0);
        try {
            this.Mode = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.Mode = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 1);
        try {
            this.MaxiLeng = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.MaxiLeng = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 2);
        try {
            this.Additional = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.Additional = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 3);
        try {
            this.OffsetY = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.OffsetY = 0;
        }

        // The data comes from "Sample", or from "データ" when "Sample" is empty. Only field 0 of that
        // value is kept as the issue data.
        figDataStr = GetPrivateProfileString("Sample", KeyStr, "", PfileName);
        if ( figDataStr.length() == 0)
        {
            figDataStr = GetPrivateProfileString("データ", KeyStr, "", PfileName);
            if ( figDataStr.length() == 0)
            {	// データもなかった
                return(false);
            }
        }
        figDataStr = Generate.GetOneFieldFromString(figDataStr, 0);
        this.m_szIssData = figDataStr;

        super.CheckCrlf();

        return(true);
    }

    @Override
    public void		SetRotate(BarRotate Rotate)
    {
        // Copies the four flags into this object's own BarRotate instead of keeping a reference to
        // the caller's instance.
        this.m_BarRotate.Rotate0	= Rotate.Rotate0;
        this.m_BarRotate.Rotate90	= Rotate.Rotate90;
        this.m_BarRotate.Rotate180  = Rotate.Rotate180;
        this.m_BarRotate.Rotate270  = Rotate.Rotate270;

    }

    @Override
    public boolean 	SetFormatCommand(int iPrtID, TRANSBLOCK TransBlock, BarSet BarSetData, ComStruct ComStruct)
    {
        String FigCommand;
        int c;

        super.SetCtlCode(iPrtID);
        StartPosition pPosition = new StartPosition(0, 0);
        // Rotation 0 is passed here. OffsetY is added afterwards, so the offset counts toward the
        // 9999 test below.
        super.SetXYPos(0, this.mFieldRect, this.m_BarRotate, pPosition);
        pPosition.pY += this.OffsetY;
        // A Y above 9999 is padded to five digits instead of four; for example, X 120 and Y 10050
        // give "0120,10050".
        if(pPosition.pY > 9999)
        {
            FigCommand = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Z,%5$d,Z%6$d%7$c%8$c",
                    cTop, this.m_ObjID, pPosition.pX, pPosition.pY, this.Mode, this.Additional, cLast1, cLast2);
        }
        else
        {
            FigCommand = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Z,%5$d,Z%6$d%7$c%8$c",
                    cTop, this.m_ObjID, pPosition.pX, pPosition.pY, this.Mode, this.Additional, cLast1, cLast2);
        }
        byte[] SendBytes = GetBytes(FigCommand, FigCommand.length(), null);
        c = SendBytes.length;
        // Takes a block with room for c bytes from ComStruct and appends the command at that
        // block's current BlockSize.
        TransBlock = ComStruct.GetTransBlock(c);
        System.arraycopy(SendBytes, 0, TransBlock.pBlock, TransBlock.BlockSize, c);
        // Advances by the copied byte count c.
        TransBlock.BlockSize += c;
        return(true);
    }

    @Override
    public boolean 	SetDataCommand(int iPrtID, TRANSBLOCK TransBlock, BarSet BarSetData, ComStruct ComStruct)
    {
        byte[] 	SendBytes;
        int		c;
        String jetStr;

        super.SetCtlCode(iPrtID);
        // After these three pairs of assignments, m_szIssData and m_szIssData2 both hold the
        // loaded data. m_szIssData2 is what goes into the command, after SetCheckDigit (only when
        // iCheckDigit is non-zero) and Set2BarData run.
        this.m_szIssData2 = this.m_szIssData;
        this.m_szIssData = "";

        this.m_szIssData = this.m_szIssData2;
        this.m_szIssData2 = "";

        this.m_szIssData2 = this.m_szIssData;
        if(this.iCheckDigit != 0)
        {
            this.SetCheckDigit(this.iCheckDigit);
        }
        this.Set2BarData();
        // The frame is cTop, "RB", a two-digit object ID and ";", then the data, then cLast1 and
        // cLast2. That makes 6 + data + 2 bytes, which is the 8 that GetSendDataSize adds.
        jetStr = String.format("%1$cRB%2$02d;", cTop, this.m_ObjID);
        jetStr = jetStr + this.m_szIssData2 + String.format("%1$c%2$c", cLast1, cLast2);

        try
        {
            // If the current encoding name is unsupported, the method returns false and queues
            // nothing.
            SendBytes = jetStr.getBytes(this.GetCurrentEncoding().name());
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return(false);
        }
        c = 0;
        // Splits the bytes into pieces of at most ComStruct.COMMANDSIZE, each in its own block
        // from GetTransBlock. For example, 250 bytes with a limit of 100 go out as 100, 100 and
        // 50.
        while(SendBytes.length > c)
        {
            int l;
            l = Math.min(ComStruct.COMMANDSIZE, SendBytes.length - c);

            byte[] pBytes = new byte[l];
            TRANSBLOCK pTransBlock = ComStruct.GetTransBlock(l);
            System.arraycopy(SendBytes, c, pBytes, 0, l);

            System.arraycopy(pBytes, 0, pTransBlock.pBlock, pTransBlock.BlockSize, l);
            pTransBlock.BlockSize += l;

            c += l;
        }
        return(true);
    }
    /**
     * Counts the bytes of m_szIssData2 in the current encoding, so the result reflects the data
     * prepared by SetDataCommand. On an encoding error the data counts as 0 bytes and the method
     * returns 8.
     */
    public int	GetSendDataSize()
    {
        byte[] SendBytes;
        try
        {
            SendBytes = this.m_szIssData2.getBytes(this.GetCurrentEncoding().name());
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
            SendBytes = null;
        }
        if(SendBytes == null)
        {
            SendBytes = new byte[0];
        }

        return(8 + SendBytes.length);
    }
    @Override
    public int CheckObjID()
    {
        return(3);
    }

    @Override
    public int 	GetSendFormatSize()
    {
        // Twenty-four is the XB length when Y fits in four digits and Mode and Additional are
        // single digits: 6 + 4 + 1 + 4 + 3 + 1 + 2 + 1 + 2.
        return(24);
    }
    protected void finalize()	// デストラクタ的なもの
    {

    }

}
