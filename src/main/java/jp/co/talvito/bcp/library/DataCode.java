/*
 * Builds the printer commands for a two-dimensional code object on top of the Figure base.
 * LoadFigure reads the base object line, then the extension line for FormID, Ecc_Type, Cell_Dot
 * and Rotation, the PREXTENTION line for the optional cell values, and the sample line for the
 * data to print. SetFormatCommand then writes one XB command, and SetDataCommand writes the RB
 * command split into blocks taken from the ComStruct. Both call SetCtlCode first, so the control
 * characters around each command follow the requested mode. GetSendFormatSize and GetSendDataSize
 * give the lengths those commands normally take.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

/**
 * 2次元コード描画クラス
 */
class DataCode extends Figure{

    /**
     * Per-rotation width and height settings, filled by SetRotate; SetXYPos reads the entry
     * matching Rotation to choose which rectangle edges give the start position.
     */
    protected BarRotate m_BarRotate = new BarRotate();
    protected int iSell_Y = 0;
    protected int iSell_X = 0;
    /**
     * When true, the XB command gets an extra ",C" part holding iSell_X and iSell_Y, each as three
     * digits.
     */
    protected boolean bSellAppoint = false;
    /**
     * While this stays 0x00, SetDataCommand does not call SetCheckDigit.
     */
    protected char iCheckDigit = 0x00;
    protected long Increment = 0;
    protected int Rotation = 0;
    protected int Cell_Dot = 0;
    /**
     * Ecc_Type and FormID are indexes into the tables in SetFormatCommand, not values written
     * directly; Ecc_Type must be 0 to 12 and FormID 0 to 11, or the table lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int Ecc_Type = 0;
    protected int FormID = 0;
    protected int BarLeng = 0;

    /**
     * DataCodeクラスのコンストラクタ
     */
    public DataCode(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }

    /**
     * オブジェクトデータ設定メソッド
     *
     * @param objNo 設定ファイルの項目
     * @param FileName 設定ファイル名
     * @return TRUE: 成功 FALSE:失敗
     */
    @Override
    public boolean LoadFigure(int objNo, final String FileName){
        String StrBuf = null;
        String apFields = null;

        // The base call reads the object line, sets the rectangle and resets both data strings; if
        // it fails nothing else is read.
        if (super.LoadFigure(objNo, FileName) == false){
            return false;
        }

        StrBuf = String.format("%1$d", objNo);

        // The English section name is tried first and the Japanese one second; if both are empty
        // the load fails with the object line already applied.
        apFields = GetPrivateProfileString("Extention", StrBuf, "", FileName);
        if (apFields.length() == 0){
            apFields = GetPrivateProfileString("拡張", StrBuf, "", FileName);
        }
        if (apFields.length() == 0){
            return false;
        }
        else{
            // Form ID
            String apToken = Generate.GetOneFieldFromString(apFields, 0);
            try {
                // A token that is not a number gives 0, which selects the first entry of each
                // table in SetFormatCommand.
                FormID = Integer.parseInt(apToken);
            } catch(NumberFormatException nfe) {
                FormID = 0;
            }
            // Ecc Type
            apToken = Generate.GetOneFieldFromString(apFields, 1);
            try {
                Ecc_Type = Integer.parseInt(apToken);
            } catch(NumberFormatException nfe) {
                Ecc_Type = 0;
            }
            // Cell Dot
            apToken = Generate.GetOneFieldFromString(apFields, 3);
            // Cell_Dot comes from field 3; field 2 of this line is not read.
            try {
                Cell_Dot = Integer.parseInt(apToken);
            } catch(NumberFormatException nfe) {
                Cell_Dot = 0;
            }
            // 回転角度
            apToken = Generate.GetOneFieldFromString(apFields, 4);
            // Rotation both selects the BarRotate entry in SetXYPos (0 to 3, anything else uses
            // Rotate0) and is written unchanged into the XB command.
            try {
                Rotation = Integer.parseInt(apToken);
            } catch(NumberFormatException nfe) {
                Rotation = 0;
            }
        }

        //拡張情報
        apFields = GetPrivateProfileString("PREXTENTION", StrBuf, "", FileName);

        String apToken = Generate.GetOneFieldFromString(apFields, 0);
        // No empty check is made on this line; only a token equal to "0" turns cell specification
        // off, and any other token turns it on.
        if (apToken.compareTo("0") == 0){
            bSellAppoint = false;
        }
        else{
            bSellAppoint = true;
        }

        apToken = Generate.GetOneFieldFromString(apFields, 1);
        // Unparsable cell values become 0 and print as "000".
        try {
            iSell_X = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
            iSell_X = 0;
        }

        apToken = Generate.GetOneFieldFromString(apFields, 2);
        try {
            iSell_Y = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
            iSell_Y = 0;
        }

        apFields = GetPrivateProfileString("Sample", StrBuf, "", FileName);
        if (apFields.length() == 0){
            apFields = GetPrivateProfileString("データ", StrBuf, "", FileName);
        }
        if (apFields.length() == 0){
            return false;
        }
        else{
            apToken = Generate.GetOneFieldFromString(apFields, 0);
            // Only the first field of the sample line is kept as the data.
            m_szIssData = apToken;
        }

        // CheckCrlf edits m_szIssData only; m_szIssData2 keeps the empty string set by the base
        // load, so GetSendDataSize returns 8 until SetIssData or SetDataCommand copies the data
        // over.
        CheckCrlf();

        return true;
    }

    /**
     * 回転データ設定メソッド
     * @param barRotate 回転データ
     */
    @Override
    public void SetRotate(BarRotate barRotate){
        // Assigning the four fields makes m_BarRotate share those objects with the argument rather
        // than keep its own copies.
        m_BarRotate.Rotate0 = barRotate.Rotate0;
        m_BarRotate.Rotate90 = barRotate.Rotate90;
        m_BarRotate.Rotate180 = barRotate.Rotate180;
        m_BarRotate.Rotate270 = barRotate.Rotate270;
    }

    /**
     * フォーマットコマンド設定メソッド
     *
     * @param CtrlCodeMode 制御コード設定フラグ 0=BCPⅠ, 1=BCPⅡ
     * @param tb 送信データポインタ
     * @param barset 送信データポインタ
     * @param Com 内部送信データへのポインタ
     * @return TRUE: 成功 FALSE:失敗
     */
    @Override
    public boolean SetFormatCommand(int CtrlCodeMode,
                                    TRANSBLOCK tb,
                                    BarSet barset,
                                    ComStruct Com){
        // Sets cTop, cLast1 and cLast2, which open and close every command formatted below.
        SetCtlCode(CtrlCodeMode);

        // Starts at 0,0 because SetXYPos adds the chosen edges to it.
        Figure.StartPosition StartPos = new Figure.StartPosition(0, 0);
        // For example Ecc_Type 2 writes 08 and FormID 6 writes 11; the trailing zeros in
        // Ecc_Type_Tbl mean indexes 6 to 12 all write 00.
        int[]		Ecc_Type_Tbl ={0, 5, 8, 10, 14, 20, 0, 0, 0, 0, 0, 0, 0};
        int[]		Form_ID_Tbl  ={1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16};
        // For example with Rotation 0, a Rotate0 width of 0 and a non-zero height, pX becomes the
        // rectangle's left and pY its bottom.
        super.SetXYPos(Rotation, mFieldRect, m_BarRotate, StartPos);

        String strWork;

        if (bSellAppoint){
            // A Y above 9999 is written with five digits instead of four, so the command grows by
            // one byte; 12000 prints as 12000 and 250 as 0250.
            if (StartPos.pY > 9999){
                // With BCP I, m_ObjID 3, start 100,250, Ecc_Type 2, Cell_Dot 5, FormID 6, Rotation
                // 0 and cells 10,20 this gives ESC then "XB03;0100,0250,Q,08,05,11,0,C010020", a
                // line feed and a NUL.
                strWork = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Q,%5$02d,%6$02d,%7$02d,%8$d,C%9$03d%10$03d%11$c%12$c",
                        cTop,
                        m_ObjID,
                        StartPos.pX,
                        StartPos.pY,
                        Ecc_Type_Tbl[Ecc_Type],
                        Cell_Dot,
                        Form_ID_Tbl[FormID],
                        Rotation,
                        iSell_X,
                        iSell_Y,
                        cLast1,
                        cLast2);
            }
            else{
                strWork = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Q,%5$02d,%6$02d,%7$02d,%8$d,C%9$03d%10$03d%11$c%12$c",
                        cTop,
                        m_ObjID,
                        StartPos.pX,
                        StartPos.pY,
                        Ecc_Type_Tbl[Ecc_Type],
                        Cell_Dot,
                        Form_ID_Tbl[FormID],
                        Rotation,
                        iSell_X,
                        iSell_Y,
                        cLast1,
                        cLast2);
            }
            byte[] byteArray =  GetBytes(strWork, strWork.length(), null);
            // Reassigning tb only changes the local parameter; the caller's block is not touched,
            // and the command goes into a new block from Com sized for these bytes.
            tb = Com.GetTransBlock(byteArray.length);
            // Copying starts at the block's current BlockSize, so the bytes follow anything
            // already in that block.
            System.arraycopy(byteArray, 0, tb.pBlock, tb.BlockSize, byteArray.length);
            // The block size advances by the bytes copied. With cell specification, four-digit Y
            // and every value fitting its width, that is 1 + "XB" + 2 + ";" + 4 + "," + 4 + ",Q," + 2
            // + "," + 2 + "," + 2 + "," + 1 + ",C" + 3 + 3 + 2 terminators = 38, the same as
            // GetSendFormatSize.
            tb.BlockSize += byteArray.length;
        }
        else{
            // Without cell specification the same five-digit rule for Y applies.
            if (StartPos.pY > 9999){
                strWork = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Q,%5$02d,%6$02d,%7$02d,%8$d%9$c%10$c",
                        cTop,
                        m_ObjID,
                        StartPos.pX,
                        StartPos.pY,
                        Ecc_Type_Tbl[Ecc_Type],
                        Cell_Dot,
                        Form_ID_Tbl[FormID],
                        Rotation,
                        cLast1,
                        cLast2);
            }
            else{
                strWork = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Q,%5$02d,%6$02d,%7$02d,%8$d%9$c%10$c",
                        cTop,
                        m_ObjID,
                        StartPos.pX,
                        StartPos.pY,
                        Ecc_Type_Tbl[Ecc_Type],
                        Cell_Dot,
                        Form_ID_Tbl[FormID],
                        Rotation,
                        cLast1,
                        cLast2);
            }
            byte[] byteArray =  GetBytes(strWork, strWork.length(), null);
            tb = Com.GetTransBlock(byteArray.length);
            System.arraycopy(byteArray, 0, tb.pBlock, tb.BlockSize, byteArray.length);
            // This is the same layout without the 8-byte ",Cxxxyyy" part, normally 38 - 8 = 30.
            tb.BlockSize += byteArray.length;
        }
        // Always returns true; no failure is reported from this method.
        return true;
    }

    /**
     * データコマンド設定メソッド
     * @param CtrlCodeMode 制御コード設定フラグ 0=BCPⅠ, 1=BCPⅡ
     * @param tb 送信データポインタ
     * @param barset 送信データポインタ
     * @param Com 内部送信データへのポインタ
     * @return TRUE: 成功 FALSE:失敗
     */
    @Override
    public boolean SetDataCommand(int CtrlCodeMode,
                                  TRANSBLOCK tb,
                                  BarSet barset,
                                  ComStruct Com){
        String strWork = null;

        SetCtlCode(CtrlCodeMode);
        byte[] byteArray = null;

        // These reassignments leave m_szIssData as it was and end with m_szIssData2 referring to
        // it, so the check digit and line break edits below change only m_szIssData2 and the raw
        // data stays available for another send.
        m_szIssData2 = m_szIssData;

        // 文字列（byte配列）を再設定
        m_szIssData = null;
        m_szIssData = m_szIssData2;
        m_szIssData2 = null;
        // 元データ コピー
        m_szIssData2 = m_szIssData;

        // ユーザ指定チェックディジットを付与
        if(iCheckDigit != 0x00 ){
            // SetCheckDigit may replace m_szIssData2 with a version rebuilt by the profile
            // interface.
            SetCheckDigit(iCheckDigit);
        }
        // 改行コード置換
        Set2BarData();

        // For example with BCP I, m_ObjID 3 and data "AB\r\nC", the line break becomes ">M>J" and
        // the command is ESC "RB03;AB>M>JC" followed by a line feed and a NUL.
        strWork = String.format("%1$cRB%2$02d;",
                cTop,
                m_ObjID);
        //byte配列のセット
        strWork = strWork + m_szIssData2 + String.format("%1$c%2$c", cLast1, cLast2);

        try {
            // The whole command is encoded with the current encoding; if that encoding is
            // unsupported the method returns false before any block is taken.
            byteArray = strWork.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        int	sentSize = 0;
        int sendLen = 0;

        TRANSBLOCK tmpTb;
        byte byteArray2[];
        // The command is split into pieces of at most Com.COMMANDSIZE bytes, each in its own
        // block; if COMMANDSIZE were 100, a 250-byte command would go out as 100, 100 and 50.
        while(byteArray.length > sentSize) {
            sendLen = Math.min(Com.COMMANDSIZE,
                    (byteArray.length - sentSize ));

            byteArray2 = new byte[sendLen];

            // The tb argument is not used here; every piece goes into a block obtained from Com.
            tmpTb = Com.GetTransBlock(sendLen);
            System.arraycopy(byteArray, sentSize, byteArray2, 0, sendLen);
            System.arraycopy(byteArray2, 0, tmpTb.pBlock, tmpTb.BlockSize, sendLen);
            tmpTb.BlockSize += sendLen;
            sentSize += sendLen;
        }
        return true;
    }

    /**
     * 送信データサイズ取得メソッド
     * @return 送信データサイズ
     */
    @Override
    public int GetSendDataSize(){
        byte[] byteArray2 = null;

        try {
            // Measures m_szIssData2, so it reflects the check digit and line break edits once
            // SetDataCommand has run; an encoding failure counts the data as 0 bytes.
            byteArray2 = m_szIssData2.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if( byteArray2 == null )
            byteArray2 = new byte[0];

        // The 8 covers the command wrapper: 1 control byte, "RB", a two-digit ID, ";" and 2
        // closing bytes, so 1 + 2 + 2 + 1 + 2 = 8.
        return	byteArray2.length + 8; //制御コードサイズ
    }

    /**
     * 送信フォーマットサイズ取得メソッド
     * @return 送信フォーマットサイズ
     */
    @Override
    public int GetSendFormatSize(){
        // The same 38 is returned whether or not cell specification is on, and a five-digit Y
        // makes the real command one byte longer.
        return 38; //XBコマンドサイズ
    }

    /**
     * バーコードID取得メソッド
     * @return 2次元コードID
     */
    @Override
    public int CheckObjID(){
        // Figure returns 0 here; 3 marks this object as the two-dimensional code kind.
        return 3;//2次元
    }

    /**
     * デストラクタメソッド
     */
    @Override
    protected void finalize(){

    }

}
