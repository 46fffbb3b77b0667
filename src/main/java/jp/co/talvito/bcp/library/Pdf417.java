/*
 * Builds PDF417 printer commands from a profile file. LoadFigure reads SccLevel, Col, Rows, Height
 * and Rotation from the "Extention" entry, or from "拡張" when that is empty, and reads the data
 * from "Sample" or "データ". SetFormatCommand emits the XB format command, and SetDataCommand emits
 * the RB data command in transfer blocks. LoadFigure must succeed first, because both builders
 * read the fields it sets. GetSendFormatSize and GetSendDataSize give the sizes of the two
 * commands.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Pdf417 extends Figure
{
    /**
     * This is the object's own rotation state: SetRotate fills it and SetFormatCommand passes it
     * to SetXYPos.
     */
    protected BarRotate m_BarRotate;
    protected char	iCheckDigit;
    protected long	Increment;
    /**
     * Read from field 5. It is used both for SetXYPos and as the one-digit rotation in the format
     * command.
     */
    protected int	Rotation;
    protected int	Height;
    protected int	Rows;
    protected int	Col;
    protected int	SccLevel;
    protected int	BarLeng;

    public Pdf417(Generate.ProfileInterface ProfInterFace)
    {
        super(ProfInterFace);
        this.m_BarRotate = new BarRotate();
        this.iCheckDigit = 0;
        this.Increment = 0;
        this.Rotation = 0;
        this.Height = 0;
        this.Rows = 0;
        this.Col = 0;
        this.SccLevel = 0;
        this.BarLeng = 0;
    }

    @Override
    public boolean LoadFigure(int iPrtID, String PfileName)
    {
        // The base load runs first; if it fails, the method stops before reading anything here.
        if(!super.LoadFigure(iPrtID, PfileName)) return(false);
        String	KeyStr;
        KeyStr = Integer.toString(iPrtID);

        String	figDataStr;
        figDataStr = GetPrivateProfileString("Extention", KeyStr, "", PfileName);
        // Falls back to "拡張" when "Extention" is empty; if both are empty, the load fails.
        if ( figDataStr.length() == 0)
        {
            figDataStr = GetPrivateProfileString("拡張", KeyStr, "", PfileName);
            if ( figDataStr.length() == 0)
            {
                return(false);
            }
        }
        String number_str;
        // Fields are read by index: 0 is SccLevel, 2 is Col, 3 is Rows, 4 is Height and 5 is
        // Rotation. Field 1 is not read, and any field that fails to parse becomes 0.
        number_str = Generate.GetOneFieldFromString(figDataStr, 0);
        try {
            this.SccLevel = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.SccLevel = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 2);
        try {
            this.Col = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.Col = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 3);
        try {
            this.Rows = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.Rows = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 4);
        try {
            this.Height = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.Height = 0;
        }

        number_str = Generate.GetOneFieldFromString(figDataStr, 5);
        try {
            this.Rotation = Integer.parseInt(number_str);
        } catch (NumberFormatException e) {
            this.Rotation = 0;
        }

        // The data comes from "Sample", or from "データ" when "Sample" is empty; only its field 0 is
        // kept.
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
        // Copies the four flags into this object's own BarRotate instead of keeping the caller's
        // instance.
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
        // Rotation is passed here, so the start position depends on it as well as on the rectangle
        // and m_BarRotate.
        super.SetXYPos(this.Rotation, this.mFieldRect, this.m_BarRotate, pPosition);

        // A Y above 9999 is written with five digits instead of four.
        if(pPosition.pY > 9999)
        {
            // SccLevel, Rows and Col take two digits, Rotation one and Height four. For example,
            // level 2, 10 rows, 5 columns, rotation 0 and height 15 at (100, 200) give
            // "0100,0200,P,02,10,05,0,0015".
            FigCommand = String.format("%1$cXB%2$02d;%3$04d,%4$05d,P,%5$02d,%6$02d,%7$02d,%8$d,%9$04d%10$c%11$c",
                    cTop, this.m_ObjID, pPosition.pX, pPosition.pY, this.SccLevel, this.Rows, this.Col, this.Rotation, this.Height,
                    cLast1, cLast2);
        }
        else
        {
            FigCommand = String.format("%1$cXB%2$02d;%3$04d,%4$04d,P,%5$02d,%6$02d,%7$02d,%8$d,%9$04d%10$c%11$c",
                    cTop, this.m_ObjID, pPosition.pX, pPosition.pY, this.SccLevel, this.Rows, this.Col, this.Rotation, this.Height,
                    cLast1, cLast2);
        }
        byte[] SendBytes = GetBytes(FigCommand, FigCommand.length(), null);
        c = SendBytes.length;
        // Takes a block with room for c bytes and appends the command at its current BlockSize.
        TransBlock = ComStruct.GetTransBlock(c);
        System.arraycopy(SendBytes, 0, TransBlock.pBlock, TransBlock.BlockSize, c);
        // Advances by the copied byte count c, which is 35 unless a value needs extra digits.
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
        // After these assignments both strings hold the loaded data. m_szIssData2 is what goes
        // into the command, after SetCheckDigit (only when iCheckDigit is non-zero) and
        // Set2BarData.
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
        // The frame is cTop, "RB", a two-digit ID and ";" (6 bytes), then the data, then cLast1
        // and cLast2. That overhead is the 8 in GetSendDataSize.
        jetStr = String.format("%1$cRB%2$02d;", cTop, this.m_ObjID);
        jetStr = jetStr + this.m_szIssData2 + String.format("%1$c%2$c", cLast1, cLast2);

        try
        {
            // If the encoding name is unsupported, the method returns false and queues nothing.
            SendBytes = jetStr.getBytes(this.GetCurrentEncoding().name());
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return(false);
        }
        c = 0;
        // Sends pieces of at most ComStruct.COMMANDSIZE bytes, each in its own block. For example,
        // 250 bytes with a limit of 100 give 100, 100 and 50.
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
     * Measures m_szIssData2 in the current encoding, so it matches the data prepared by
     * SetDataCommand. On an encoding error it returns just 8.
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
        // 35 is 6 + 4 + 1 + 4 + 3 + 2 + 1 + 2 + 1 + 2 + 1 + 1 + 1 + 4 + 2, with Y in four digits
        // and each value within its width.
        return(35);
    }
    protected void finalize()	// デストラクタ的なもの
    {

    }

}
