/*
 * Serves as the base for printable objects. LoadFigure reads an object's mode, field name,
 * rectangle, colour index, flag and custom data from a profile file, and the data is then held
 * twice: m_szIssData as loaded or set, m_szIssData2 as the copy edited for sending. Subclasses
 * override SetFormatCommand, SetDataCommand, the two size methods and CheckObjID; the base
 * versions only set control codes or return 0. Profile reads, byte conversion, encoding and check
 * digit generation are all handed to the ProfileInterface passed to the constructor, and two flags
 * record whether format and data have been sent.
 */
package jp.co.talvito.bcp.library;

import java.nio.charset.Charset;

/**
 * 各種図形描画基底クラス
 */
class Figure {
    /**
     * Chooses how CheckCrlf treats a literal backslash-n in the data; any value other than 1 also
     * makes LoadFigure and SetOffset reorder the rectangle coordinates.
     */
    public int mFigMode = 0;
    public CRectangle mFieldRect;
    protected String mFieldName;
    /**
     * Every profile read, byte conversion, encoding lookup and check digit request goes through
     * this interface, so it must be non-null before LoadFigure or any command method runs.
     */
    private Generate.ProfileInterface m_profInterface = null;

    /**
     * SetIssData clears m_DataSend so new data is marked as not yet sent; the setters below set
     * either flag explicitly.
     */
    public boolean m_DataSend = false;
    public boolean	m_FormatSend = false;

    public int m_ObjID = 0;

    /**
     * m_szIssData holds the data as loaded or set, after CheckCrlf; m_szIssData2 is the copy that
     * check digit and line break edits change before it is sent.
     */
    protected String m_szIssData;
    protected String m_szIssData2;

    /**
     * These defaults match SetCtlCode(0).
     */
    protected char cLast1 = '\n';
    protected char cLast2 = '\0';
    protected char cTop = 0x1b; // Format command control code 1B:BCPI 7B:BCPII

    protected int SendPosY = 0;
    protected int SendPosX = 0;

    protected int iSendY = 0;
    protected int iSendX = 0;

    protected int mFigFlag = 0;
    protected int mLColorIndex = 0;

    /**
     * Read from the CustomData section; stays 0 when that section has no line for the object.
     */
    protected int	m_CustomData = 0;


    /**
     * Figureクラスのコンストラクタ
     */
    public Figure(Generate.ProfileInterface profInterface) {
        m_profInterface = profInterface;
    }

    /**
     * 設定ファイル読み込みメソッド
     *
     * @param objNo 設定ファイルの項目
     * @param FileName 設定ファイル名
     * @return TRUE:成功 FALSE:失敗
     */
    public boolean LoadFigure(int objNo, String FileName){

        // Section keys are the object number in decimal, so object 12 is looked up under "12".
        String StrBuf = Integer.toString(objNo);
        String apFields = null;
        String apToken = null;

        // The English section name is tried first and the Japanese one second; if both are empty
        // the method returns false with no field changed.
        apFields = GetPrivateProfileString("Object", StrBuf, "", FileName);
        if (apFields.length() == 0){
            apFields = GetPrivateProfileString("設定", StrBuf, "", FileName);
        }
        if (apFields.length() == 0){
            return false;
        }

        //図形モード（図形ID）
        apToken = Generate.GetOneFieldFromString(apFields, 0);
        try {
            // Fields are taken by position from the one line: 0 mode, 1 field name, 2 to 5 left,
            // top, right and bottom, 6 line colour index, 7 flag.
            mFigMode = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
            mFigMode = 0;
        }
        //フィールド名
        mFieldName = Generate.GetOneFieldFromString(apFields, 1);
        //左座標
        apToken = Generate.GetOneFieldFromString(apFields, 2);
        // A coordinate that does not parse silently stays 0, and the rectangle is still built.
        int left = 0;
        try {
            left = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
        }
        //上座標
        apToken = Generate.GetOneFieldFromString(apFields, 3);
        int top = 0;
        try {
            top = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
        }
        //右座標
        apToken = Generate.GetOneFieldFromString(apFields, 4);
        int right = 0;
        try {
            right = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
        }
        //下座標
        apToken = Generate.GetOneFieldFromString(apFields, 5);
        int bottom = 0;
        try {
            bottom = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
        }
        // 矩形データ取得
        this.mFieldRect = CRectangle.FromLTRB(left, top, right, bottom);
        //線の色
        apToken = Generate.GetOneFieldFromString(apFields, 6);
        try {
            mLColorIndex = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
            mLColorIndex = 0;
        }

        //マージンフラグ
        apToken = Generate.GetOneFieldFromString(apFields, 7);
        try {
            mFigFlag = Integer.parseInt(apToken);
        } catch(NumberFormatException nfe) {
            mFigFlag = 0;
        }

        //[CustomData]
        apFields = GetPrivateProfileString("CustomData", StrBuf, "", FileName);
        if(apFields.length() > 0){
            //カスタムデータ
            apToken = Generate.GetOneFieldFromString(apFields, 0);
            // Unlike the fields above, a non-numeric token here is not caught, so the
            // NumberFormatException propagates out of LoadFigure.
            m_CustomData = Integer.parseInt(apToken);
        }

        // Both data strings are reset so each load starts with empty data until a subclass or
        // SetIssData fills them.
        m_szIssData = "";
        m_szIssData2 = "";

        //領域のチェック
        if (mFigMode != 0x01) {
            if (mFieldRect.getTop() > (mFieldRect.getBottom())){
                mFieldRect = CRectangle.FromLTRB(mFieldRect.getLeft(),
                        mFieldRect.getBottom(),
                        mFieldRect.getRight(),
                        mFieldRect.getTop());
            }
            if (mFieldRect.getLeft() > (mFieldRect.getRight())){
                mFieldRect = CRectangle.FromLTRB(mFieldRect.getRight(),
                        mFieldRect.getTop(),
                        mFieldRect.getLeft(),
                        mFieldRect.getBottom());
            }
        }

        return true;
    }

    /**
     * オブジェクトID設定メソッド
     * @param objID 設定するオブジェクトID
     */
    public void SetObjID(int objID){
        m_ObjID = objID;
    }

    /**
     * 図形座標オフセットメソッド
     * @param y 現在の対象オブジェクトから移動するY座標
     * @param x 現在の対象オブジェクトから移動するX座標
     * @return TRUE:成功 FALSE:失敗
     */
    public boolean SetOffset(int y, int x){
        CRectangle rect;

        // Every edge moves by the offset, and the parameter order is y then x; for example
        // (0,0,100,50) with x 10 and y 20 becomes (10,20,110,70).
        rect = CRectangle.FromLTRB(mFieldRect.getLeft() + x,
                mFieldRect.getTop() + y,
                mFieldRect.getRight() + x,
                mFieldRect.getBottom() + y);

        this.mFieldRect = rect;
        if (mFigMode != 0x01) {
            if (mFieldRect.getTop() > (mFieldRect.getBottom())){
                mFieldRect = CRectangle.FromLTRB(mFieldRect.getLeft(),
                        mFieldRect.getBottom(),
                        mFieldRect.getRight(),
                        mFieldRect.getTop());
            }
            if (mFieldRect.getLeft() > (mFieldRect.getRight())){
                mFieldRect = CRectangle.FromLTRB(mFieldRect.getRight(),
                        mFieldRect.getBottom(),
                        mFieldRect.getLeft(),
                        mFieldRect.getTop());
            }
        }
        // Always returns true.
        return true;
    }

    /**
     * バーコードデータ設定メソッド
     * @param Str バーコードデータ
     * @return TRUE:成功 FALSE:失敗
     */
    public boolean SetIssData(String Str){
        // A null field name skips the name check, so the data is always accepted.
        return SetIssData(Str, null);

    }

    /**
     * バーコードデータ設定メソッド
     * @param Str バーコードデータ
     * @param Field フィールド名
     * @return TRUE:成功 FALSE:失敗
     */
    public boolean SetIssData(String Str, String Field){
        if (Field != null){
            // A non-null Field must equal mFieldName exactly; on a mismatch the method returns
            // false and the stored data is left as it was.
            if( mFieldName.compareTo(Field) != 0 ){
                return false;
            }
        }
        // The order matters: CheckCrlf edits m_szIssData first, CopyIssOne then copies the result
        // into m_szIssData2, and clearing m_DataSend marks the new data as not yet sent.
        m_szIssData = Str;
        CheckCrlf();
        CopyIssOne();
        m_DataSend = false;

        return true;
    }

    /**
     * 座標設定メソッド
     * @param Rotation BCPコマンド設定用の回転角度
     * @param r 矩形エリア
     * @param rotat バー幅設定値
     * @param pos 座標バッファ
     * @return TRUE:成功 FALSE:失敗
     */
    public boolean SetXYPos(int Rotation, CRectangle r, BarRotate rotat, StartPosition pos){
        int dVal = 0;
        int dValue = 0;

        // Rotation 0 to 3 picks Rotate0, Rotate90, Rotate180 or Rotate270; any other value falls
        // back to Rotate0.
        switch(Rotation){
            case 0:
                dVal = rotat.Rotate0.getWidth();
                dValue = rotat.Rotate0.getHeight();
                break;
            case 1:
                dVal = rotat.Rotate90.getWidth();
                dValue = rotat.Rotate90.getHeight();
                break;
            case 2:
                dVal = rotat.Rotate180.getWidth();
                dValue = rotat.Rotate180.getHeight();
                break;
            case 3:
                dVal = rotat.Rotate270.getWidth();
                dValue = rotat.Rotate270.getHeight();
                break;
            default:
                dVal = rotat.Rotate0.getWidth();
                dValue = rotat.Rotate0.getHeight();
                break;
        }

        // A zero width selects the left edge and any other width the right; a zero height selects
        // the top and any other the bottom. The edges are added to pos, so pos has to start at
        // 0,0; rectangle (10,20,110,70) with width 0 and height 5 gives 10,70.
        pos.pX += (dVal == 0) ? r.getLeft(): r.getRight();
        pos.pY += (dValue == 0) ? r.getTop() : r.getBottom();


        // Always returns true.
        return true;
    }

    /**
     * ASCII文字 -> Hex変換
     * @param ch ASCII文字
     * @return 変換結果
     */
    public int AsciiToHex(char ch){
        int nValue = 0;
        try {
            // One character parsed as base 16: 'a' gives 10, 'F' gives 15, and a non-hex character
            // such as 'g' gives -1.
            nValue = Integer.parseInt(String.format("%c", ch), 16);
        } catch (NumberFormatException e) {
            nValue = - 1;
        }
        return nValue;
    }

    /**
     * フォーマットコマンド設定メソッド
     *
     *
     * @param CtrlCodeMode 制御コード設定フラグ 0=BCPⅠ, 1=BCPⅡ
     * @param tb 送信データポインタ
     * @param barset 送信データポインタ
     * @param Com 内部送信データへのポインタ
     * @return TURE:処理成功 FALSE:処理失敗
     */
    public boolean SetFormatCommand(
            int CtrlCodeMode,
            TRANSBLOCK tb,
            BarSet barset,
            ComStruct Com){

        // The base version only sets the control codes and writes nothing; subclasses override it
        // to emit their commands.
        SetCtlCode (CtrlCodeMode);

        return true;
    }

    /**
     * データコマンド設定メソッド
     * @param CtrlCodeMode 制御コード設定フラグ 0=BCPⅠ, 1=BCPⅡ
     * @param tb 送信データポインタ
     * @param barset 送信データポインタ
     * @param Com 内部送信データへのポインタ
     * @return TURE:処理成功 FALSE:処理失敗
     */
    public boolean SetDataCommand(
            int CtrlCodeMode,
            TRANSBLOCK tb,
            BarSet barset,
            ComStruct Com){

        // As in SetFormatCommand, only the control codes are set.
        SetCtlCode (CtrlCodeMode);
        return true;
    }

    /**
     * BMP用描画情報設定メソッド
     * @param X 左座標
     * @param Y 上座標
     * @param h SENDBITMAPコマンドに使用
     * @param v SENDBITMAPコマンドに使用
     */
    public void SetBmpEx(int X, int Y, int h, int v){
        iSendX = X;
        iSendY = Y;
        SendPosX = h;
        SendPosY = v;
    }

    /**
     * 制御コード設定メソッド
     * @param nMode 制御コード（0:BCPⅠ, 1-BCPⅡ）
     */
    public void SetCtlCode(int nMode){
        // Mode 0 gives ESC, line feed and NUL; any other mode gives '{' to open and '|' and '}' to
        // close, so a BCP II command reads like "{XB03;...|}".
        if(nMode == 0 ){
            cTop = 0x1b; // Format command control code 1B:BCPI 7B:BCPII
            cLast1 ='\n';
            cLast2 =0;
        }
        else{
            cTop = 0x7b; // Format command control code 1B:BCPI 7B:BCPII
            cLast1 =0x7c;
            cLast2 =0x7d;
        }
    }

    /**
     * 送信データ格納用メモリに格納するメソッド
     */
    public void CopyIssOne( ){
        // Both fields then refer to the same String; Strings are immutable, so later replace calls
        // on m_szIssData2 produce new objects and leave m_szIssData unchanged.
        m_szIssData2 = m_szIssData;
    }

    /**
     * チェックディジット置換メソッド
     * @param CheckCode チェックディジット種別（0x00, '0':付与なし）
     * @return 置換後の位置
     */
    protected int SetCheckDigit(char CheckCode){
        // 0x00 and '0' mean no check digit; the data is left alone and its current length
        // returned.
        if( CheckCode != 0x00 && CheckCode != 0x30 ){
            StringBuilder sbRet = new StringBuilder(m_szIssData2);

            // For example CheckCode '1' with 12-character data gives type 'B'; a type of 0 means
            // the combination is not handled, and the data is left unchanged with 0 returned.
            char checkType = CheckBarKind(CheckCode, m_szIssData2.length());
            if( checkType == 0 ) {
                return 0;
            }

            // The interface receives the type and check code as one-character strings and writes
            // its result into sbRet, which starts as the current data; on false the data is left
            // unchanged and 0 returned.
            if (!m_profInterface.wishGenerateBarcode(
                    String.format("%c", checkType),
                    String.format("%c", CheckCode),
                    sbRet)) {
                return 0;
            }
            m_szIssData2 = sbRet.toString();
        }
        // Returns the data length after any change; 0 comes from the failure paths above or from
        // empty data.
        return m_szIssData2.length();
    }

    /**
     * 2次元コードで改行コードを置換するメソッド
     */
    protected void	Set2BarData(){
        // Each CR LF pair becomes ">M>J", e.g. "A\r\nB" becomes "A>M>JB"; a lone CR or LF is left
        // as it is.
        m_szIssData2 = m_szIssData2.replace("\r\n", ">M>J");
        m_szIssData2 = m_szIssData2.replace("\r\n", ">M>J");
    }

    /**
     * フィードアクション"\n"対象オブジェクトのチェック
     */
    protected void CheckCrlf(){
        int nPos = 0;
        // Works on m_szIssData only.
        switch(mFigMode){
            case 0x08:
            case 0x09:
            case 0x0a:
            case 0x0c:
                // Modes 8, 9, 10 and 12 turn each literal backslash-n pair into CR LF, which
                // Set2BarData can later turn into ">M>J".
                m_szIssData = m_szIssData.replace("\\n", "\r\n");
                break;
            case 0x06:
            case 0x14:
                // Modes 6 and 20 cut the data at the first literal backslash-n, so "AB" followed
                // by a backslash, "n" and "CD" becomes "AB"; without one the data is unchanged.
                nPos = m_szIssData.indexOf("\\n");
                if (nPos == -1){
                    return;
                }
                m_szIssData = m_szIssData.substring(0, nPos);
                break;
            default:
                break;
        }

    }

    /**
     * データ送信済み状態に設定
     */
    public void SetDataSendState(){
        SetDataSendState(true);
    }

    /**
     * 送信状態を設定メソッド
     * @param boSendState 送信状態
     */
    public void SetDataSendState(boolean boSendState){
        m_DataSend = boSendState;
    }

    /**
     * カスタムデータ設定メソッド
     * @return カスタムデータ
     */
    public int GetCustomData(){
        return m_CustomData;
    }

    /**
     * 送信状態を取得メソッド
     * @return 送信状態
     */
    public boolean GetDataSendState(){
        return m_DataSend;
    }

    /**
     * フォーマット送信済み状態設定メソッド
     */
    public void	SetFormatSendState(){
        SetFormatSendState(true);
    }

    /**
     * フォーマット送信状態を設定メソッド
     * @param boSendState フォーマット送信状態
     */
    public void SetFormatSendState(boolean boSendState){
        m_FormatSend = boSendState;
    }

    /**
     * フォーマット送信状態を取得メソッド
     * @return フォーマット送信状態
     */
    public boolean GetFormatSendState(){
        return m_FormatSend;
    }
    /**
     * フィールド名取得メソッド
     * @return フィールド名
     */
    public String GetFieldName(){
        return mFieldName;
    }


    /**
     * GetPrivateProfileString変換メソッド
     * @param section セクション名
     * @param strKey キー
     * @param strDefault デフォルト値
     * @param file ファイル
     * @return 取得要求を行ったプロダクトのリストの一つにマッチする場合はその値を、マッチしない場合はデフォルト値を返却
     */
    protected String GetPrivateProfileString(String section, String strKey, String strDefault, String file){
        // LoadFigure and DataCode.LoadFigure call length() on the result, so the interface must
        // return a non-null string.
        return m_profInterface.wishGetPrivateProfileString(section,strKey, strDefault, file);
    }

    /**
     * GetPrivateProfileInt変換メソッド
     * @param lpAppName セクション名
     * @param lpKeyName キー名
     * @param nDefault デフォルト値
     * @param lpFileName ファイル
     * @return 取得要求を行ったプロダクトのリストの一つにマッチする場合はその値を、マッチしない場合はデフォルトを返却
     */
    protected int GetPrivateProfileInt(String lpAppName, String lpKeyName, int nDefault, String lpFileName){
        return m_profInterface.wishGetPrivateProfileInt(lpAppName, lpKeyName, nDefault, lpFileName);
    }

    /**
     * char(UTF-16)配列のBytes(文字コード)変換メソッド
     * @param s 文字
     * @param len 長さ
     * @param charset　文字コード
     * @return 変換後の文字コード
     */
    protected byte[] GetBytes(String s, int len, Charset charset){
        return m_profInterface.wishGetBytes(s,len,charset);
    }

    /**
     * 現在の文字コードを取得メソッド
     * @return 文字コード
     */
    protected Charset GetCurrentEncoding(){
        return m_profInterface.wishGetCurrentEncoding();
    }

    /**
     * コード種別からバーコード種別を取得
     * @param BarKind 編集の種別
     * @param len 文字列の長さ
     * @return バーコード種別の文字コード
     */
    protected char	CheckBarKind(char BarKind, int len) {
        char res = 0;
        char work = 0;
        // Maps the check code to a type letter; codes '1', '2' and '3' also depend on the data
        // length, for example '2' with 13 characters gives 'D'.
        switch( BarKind ){
            case 0x34: //'4'
                work = 'T';
                break;
            case 0x35:
                work = 'H';
                break;
            case 0x36:
            case 0x37:
            case 0x38:
            case 0x39:
                work = 'Q';
                break;
            case 0x41:
                work = 'F';
                break;
            case 0x43:	//'C'
                work = 'V';
                break;
            case 0x42:	//'B'
                work = 'P';
                break;
            case 0x44:
                work = 'R';
                break;
            case 0x31:	//'1'
               // For '1' every length not listed falls back to 'R'.
               switch (len){
                case 6:
                    work = 'C';
                    break;
                case 7:
                    work = 'A';
                    break;
                case 8:
                    work = 'I';
                    break;
                case 9:
                    work = 'K';
                    break;
                case 11:
                    work = 'M';
                    break;
                case 12:
                    work = 'B';
                    break;
                case 14:
                    work = 'D';
                    break;
                case 16:
                    work = 'O';
                    break;
                case 17:
                    work = 'E';
                    break;
                default:
                    work = 'R';
                    break;
                }
                break;
            case 0x32: //'2'
            case 0x33: //'3'
                // For '2' and '3' a length not listed leaves work at 0, so the result is 0 and
                // SetCheckDigit makes no change.
                switch (len){
                case 10:
                    work = 'M';
                    break;  //	UPCE
                case 11:
                    work = 'B';
                    break;  //	UPCA
                case 12:
                    work = 'N';
                    break;  //	EAN8
                case 13:
                    work = 'D';
                    break;  //	EAN13
                case 15:
                    work = 'O';
                    break;  //	EAN5
                case 16:
                    work = 'E';
                    break;  //	EAN2
                default:
                    break;
                }
                break;
            default:
                break;
        }

        if (work != 0){
            res = work;
        }

        return res;
    }
    /**
     * The base returns 0 for both sizes; DataCode overrides them with 38 and the data length plus
     * 8.
     */
    public int GetSendDataSize() {
        return 0;
    }

    public int GetSendFormatSize(){
        return 0;
    }

    public void SetGraphicType(int nType){

    }

    /**
     * The base ignores the rotation settings; DataCode overrides this to copy them.
     */
    public void SetRotate(BarRotate rotat){

    }

    /**
     * The base reports 0; DataCode reports 3.
     */
    public int CheckObjID() {
        return 0;
    }

    /**
     * デストラクタメソッド
     */
    @Override
    protected void finalize(){

    }

    /**
     * 開始座標格納クラス
     */
    class StartPosition{
        /**
         * Fields are public and mutable so SetXYPos can return both coordinates through its
         * argument.
         */
        public int pX;
        public int pY;

        public StartPosition(int x, int y){
            pX = x;
            pY = y;
        }
    }
}
