/*
 * Holds one label format loaded from a profile-style LFM file and turns it into printer command
 * bytes. SetLFMName must be called before LoadPrinterInfo and LoadLfm. Those two read paper,
 * offset, density and issue settings into PInfo and build one Figure per listed object, while
 * LoadExPrinterInfo reads the extra print-system and barcode options. Issue data is then placed
 * into figures by index or field name. CreateSendData or CreateSaveData then append framed
 * commands to blocks taken from a ComStruct, and each builder's fixed byte count must match the
 * size requested there. Every profile read and byte conversion goes through the supplied
 * Generate.ProfileInterface, and figures are built with this object as their profile source.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

class LfmFile implements Generate.ProfileInterface {
	/* 公開変数 */
	public int iErrType;// 個片エラー 0:エラー有り
	/**
	 * BarCheck, BarEdit, BarFill and BarMode are filled from the BARCODE section by
	 * LoadExPrinterInfo and reset by DeleteContents; this class only stores them.
	 */
	public String BarCheck;		// 0:チェック有 1:チェック無
	public int    BarEdit;		// バーコードエディット
	public int    BarFill;		// NW7、CODE39,ITFフィル
	public int    BarMode;		// 0:JIS 1:SAC
	/**
	 * Next ID handed to an RFID object by LoadLfm; it starts at 30 rather than 0, unlike the other
	 * per-kind counters.
	 */
	public int iRfid;		// RFID
	/**
	 * SendPosY, SendPosX, iSendY and iSendX come from SENDPOSY, SENDPOSX, SENDLINE and SENDBYTE
	 * (defaults 5, 20, 6, 30) and are passed to every figure's SetBmpEx by SetRotate.
	 */
	public int  SendPosY;
	public int  SendPosX;
	public int  iSendY;
	public int  iSendX;
	/**
	 * WpcFlag, RecordPrintFlag and CopyPrintFlag are read from the PRINTSYSTEM section with
	 * default 0 and are only stored here.
	 */
	public int WpcFlag;
	public int RecordPrintFlag;
	public int CopyPrintFlag;

	public int mIssueCondition;


	/**
	 * Created once in the constructor and reset with PInfo.Clear; LoadPrinterInfo fills it and the
	 * command builders read sizes, offsets and densities from it.
	 */
	public PrinterInfo PInfo; // LFM固有のプリンタ情報クラス
	
	/* 保護変数 */
	protected int m_CtlCode;			// 制御コード情報
	/**
	 * cTop, cLast1 and cLast2 frame every command built here: cTop first, then the body, then
	 * cLast1 and cLast2. Each is one character in both framings, which the fixed byte counts of
	 * the builders rely on.
	 */
	protected char cLast2;			// バッファ終端コード2 既定値0x00
	protected char cLast1;			// バッファ終端コード1 既定値0x0A
	protected char cTop;				// ＸＳコマンド先頭コード 既定値0x1B
	/**
	 * These per-kind counters give each loaded object its ID in LoadLfm; DeleteContents zeroes
	 * them but LoadLfm does not, so a second load without DeleteContents continues the numbering.
	 */
	protected int iBitMap;			// ビットマップのＩＤ
	protected int iOutChar;     	//固定文字情報のＩＤ
	protected int iDotChar;			// ドットプリントのＩＤ
	protected int iLine;				// 線のＩＤ
	protected int iBarcode;				// バーコードＩＤ
	/**
	 * Empty until SetLFMName; Clear empties it again, so a load after Clear fails until the name
	 * is set again.
	 */
	protected String m_strPathName;		//LFM設定ファイルのパスを保持する
	
	/**
	 * Objects in file order; that position is the index used by SetObjData, GetFigure and the
	 * command loops.
	 */
	protected ArrayList<Figure> mObArray; // オブジェクト情報を保持します。

	/**
	 * Six slots of raw command text that LoadInsertData injects at fixed points of CreateSendData,
	 * which uses slots 0 to 4; each non-empty entry starts with one marker character.
	 */
	public String[]		aryInsertData;		// 挿入用
	
	public String	m_strLoadPCSave;	//PCでのLFMセーブ時に使用

	/**
	 * Handed to each figure of mode 6 just before its data command is built.
	 */
	protected int				m_GraphicType;			// インポートグラフィックの種類
	/**
	 * One-shot flag: SetDensAdjust uses the longer form with the head value when it is non-zero
	 * and then sets it back to 0.
	 */
	protected int				m_SetHeadAdjust;		// ヘッドコントラスト設定 0:しない 1:する

	/**
	 * Source for all profile reads, byte conversion and barcode generation; set once by the
	 * constructor.
	 */
	private Generate.ProfileInterface m_profInterface = null;

	/**
	 * 注意：下位の他クラスと大きく異なるコンストラクタを持つことを記す。
	 * @param profInterface Generateクラスのインスタンス提供元から提供されるインターフェース。
	 */
	public LfmFile( Generate.ProfileInterface profInterface )
	{
		/* 公開変数 */
		iErrType = 0;// 個片エラー 0:エラー有り
		iRfid=30;

		/* 保護変数 */
		m_strPathName = "";

		// The list and PInfo must exist before Clear below, because Clear empties the list and
		// calls PInfo.Clear.
		mObArray = new ArrayList<Figure>(); // オブジェクト情報を保持します。

		aryInsertData = new String[]{"", "", "", "", "", ""};

		PInfo = new PrinterInfo();
		m_strLoadPCSave = "";

		m_profInterface = profInterface;
		// Clear runs last and leaves the path empty, so LoadPrinterInfo and LoadLfm fail until
		// SetLFMName is called.
		Clear();
	}

	// 領域保持
	protected void finalize()
	{
		Clear();
	}
	
	// LfmFile設定ファイルの名前を返す
	public String GetLFMName(){
		return m_strPathName;
	}
	
	// LfmFile設定ファイルの名前を記録
	public void SetLFMName(String strName){
		m_strPathName = strName;
	}
	
	// 各データの初期化
	public void Clear(){
		// Empties the objects and counters first, then the printer info, then restores the default
		// ESC/LF/NUL framing that SetCtlCode may have changed.
		DeleteContents();
		PInfo.Clear();
		//各変数の初期化
		m_strPathName = "";
		cTop = (char)0x1B ;
		cLast1 = (char)0x0A ;
		cLast2 = (char)0x00 ;
		m_CtlCode = 0;
		mIssueCondition = 0;
	}
	
	// 印字位置や個数を初期化
	public void DeleteContents(){
		int i;

		for (i = 0; i < mObArray.size(); i++){
			mObArray.clear();
		}
		
		// Resets the per-kind ID counters, and returns the options LoadExPrinterInfo fills to that
		// method's defaults (SENDBYTE 30, SENDLINE 6, SENDPOSX 20, SENDPOSY 5).
		iBarcode = 0;
		iBitMap = 0;
		iDotChar = 0;
		iLine = 0;
		iOutChar = 0;
		CopyPrintFlag = 0;
		RecordPrintFlag =0;
		BarCheck="";
		BarEdit =0 ;
		BarFill =0 ;
		BarMode = 0;
		WpcFlag = 0;
		iSendX=30;
		iSendY=6;
		SendPosX=20;
		SendPosY=5;
		iRfid=30;
	}

	/**
	 * LFM設定ファイルの設定値を取得
	 * @param szPrinterID プリンタID名へのポインタ（例：BX420T）。指定されたIDと異なる場合は、エラーを返す。
	 * @return エラーコード
	 */
	public long LoadPrinterInfo(String szPrinterID)
	{
		String	strString;
		
		// An empty printer ID and an unset path both return the same code without touching PInfo.
		if( szPrinterID.length() == 0 ){
			return 2148140310L;
		}
		
		// LFMファイル名をチェック
		if(m_strPathName.length() == 0) {
			return 2148140310L;// FilePath名が未設定
		}
		// 情報をすべてクリア
		PInfo.Clear();
		
		// The printer named in the file is compared with szPrinterID ignoring case, so bx420t
		// matches BX420T; on a mismatch PInfo is cleared again and a different code is returned,
		// so no half-read settings remain.
		strString = GetPrivateProfileString( "Paper", "Printer","",m_strPathName);
		PInfo.piHead.piType = strString;
		if( szPrinterID.compareToIgnoreCase(PInfo.piHead.piType ) != 0 ){
			PInfo.Clear();
			return 2148140309L;
		}
					
		strString = GetPrivateProfileString( "System", "LFMVersion","",m_strPathName);
		PInfo.piHead.piVer = strString;

		// PaperSize is read as width,pitch; if the English key is absent the Japanese section and
		// key are tried.
		strString = GetPrivateProfileString( "Paper", "PaperSize","",m_strPathName);
		if (strString.length() == 0)
		{
			strString = GetPrivateProfileString("用紙", "ラベルフォーマットサイズ","",m_strPathName);
		}
		// サイズ
		try{
			// Worked case: 1000,1500 gives Width 1000 and, after the cut at the comma, Pitch 1500.
			// With no comma, indexOf gives -1, substring throws and Width becomes 0, while the
			// substring below starts at 0 and parses the whole text as Pitch.
			PInfo.piConfig.LabelSize.Width = Integer.parseInt(strString.substring(0,strString.indexOf(',')));
		}catch(NumberFormatException | StringIndexOutOfBoundsException e){
			PInfo.piConfig.LabelSize.Width = 0;
		}
		strString = strString.substring(strString.indexOf(',')+1,strString.length());
		try{
			PInfo.piConfig.LabelSize.Pitch = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.LabelSize.Pitch = 0;
		}
		// LabelFormSize is split the same way into FormWide and FormPitch, but has no Japanese
		// fallback key.
		strString = GetPrivateProfileString( "Paper", "LabelFormSize","",m_strPathName);		
		try{
			PInfo.piConfig.LabelSize.FormWide = Integer.parseInt(strString.substring(0,strString.indexOf(',')));
		}catch(NumberFormatException | StringIndexOutOfBoundsException e){
			PInfo.piConfig.LabelSize.FormWide = 0;
		}
		strString = strString.substring(strString.indexOf(',')+1,strString.length());
		try{
			PInfo.piConfig.LabelSize.FormPitch = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.LabelSize.FormPitch = 0;
		}

		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "LabelGap","",m_strPathName);
		try{
			PInfo.piConfig.LabelSize.Gap = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.LabelSize.Gap = 0;
		}

		// Pitch becomes label length plus gap: 1500 with a gap of 30 gives 1530. SetLabelSize
		// later subtracts the gap again for its third field.
		PInfo.piConfig.LabelSize.Pitch += PInfo.piConfig.LabelSize.Gap;///LABEL_SIZE
		///////////////////////////////////////////////////////////////
		PInfo.piConfig.PosAdjust.pos = "P2";
		PInfo.piConfig.PosAdjust.xPosOffset = 0;
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "LeftMergine","",m_strPathName);

		// Only an empty result triggers the fallback; a present but non-numeric value parses to 0.
		if (strString.length() == 0)
		{
			//なかったら2重目認識
			strString = GetPrivateProfileString( "用紙", "左余白","",m_strPathName);
		}
		try{
			PInfo.piConfig.PosAdjust.leftOffset = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.PosAdjust.leftOffset = 0;
		}

		strString = GetPrivateProfileString( "Paper", "TopMergine","",m_strPathName);
		if( strString.length() == 0 ){
			//なかったら2重目認識
			strString = GetPrivateProfileString( "用紙", "上余白","",m_strPathName);	
		}
		try{
			PInfo.piConfig.PosAdjust.topOffset= Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.PosAdjust.topOffset = 0;
		}
		
		// Columns and column gap are always zero for this format.
		PInfo.piConfig.LabelSize.Colums = 0;// 列の値を保持します。
		PInfo.piConfig.LabelSize.ColumnGap = 0;// 列の間隔を保持します。

		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "CutAdj","",m_strPathName);
		try{
			PInfo.piConfig.PosAdjust.CutAdjust = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.PosAdjust.CutAdjust = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "BFeedAdj","",m_strPathName);
		try{
			PInfo.piConfig.PosAdjust.StopPos = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.PosAdjust.StopPos = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "FeedAdj","",m_strPathName);
		try{
			PInfo.piConfig.PosAdjust.FeedAdjust = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.PosAdjust.FeedAdjust = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "VoltAdj_Heat","",m_strPathName);	
		try{
			PInfo.piConfig.DensAdjust.Direct = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.DensAdjust.Direct = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "VoltAdj_Ribn","",m_strPathName);
		try{
			PInfo.piConfig.DensAdjust.Trans= Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.DensAdjust.Trans = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "VoltAdj_Mult","",m_strPathName);
		try{
			PInfo.piConfig.DensAdjust.mulit= Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.DensAdjust.mulit = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "Sensore","",m_strPathName);
		try{
			PInfo.piConfig.executeCmd.sensor= Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.executeCmd.sensor = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "PrintSpeed","",m_strPathName);
		try{
			PInfo.piConfig.executeCmd.speed = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.executeCmd.speed = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "Ribon","",m_strPathName);
		try{
			PInfo.piConfig.executeCmd.ribon = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.executeCmd.ribon = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "Rotation","",m_strPathName);
		try{
			PInfo.piConfig.executeCmd.rotation = Integer.parseInt(strString);
		}catch(NumberFormatException e){
			PInfo.piConfig.executeCmd.rotation = 0;
		}
		///////////////////////////////////////////////////////////////
		strString = GetPrivateProfileString( "Paper", "PrintMode","",m_strPathName);
		// Only the first field of PrintMode is kept; IssueCommand and FeedCommand insert it as
		// text.
		PInfo.piConfig.executeCmd.printMode = Generate.GetOneFieldFromString(strString,0);

		// Cut, cut pitch and copy count are fixed rather than read from the file.
		PInfo.piConfig.executeCmd.cut = "0";///COMMAND_INFO
		PInfo.piConfig.executeCmd.cutPitch = 0;///COMMAND_INFO
	
		PInfo.piComm.numCopies = 0;///COMM_INFO
		
		return 0;
	}
	
	//空送り値の取得
	public int	GetFeedAdj()
	{
		// The getters and setters below read and write PInfo directly, so a later LoadPrinterInfo
		// overwrites values set here. CreateSendData emits position and density commands only
		// while the matching send-state flag in PInfo.piConfig is false.
		return PInfo.piConfig.PosAdjust.FeedAdjust;
	}

	//濃度調整値(感熱)の取得
	public int	GetHeatAdj()
	{
		return PInfo.piConfig.DensAdjust.Direct;
	}

	//濃度調整値(熱転写)の取得
	public int	GetRibbonAdj()
	{
		return PInfo.piConfig.DensAdjust.Trans;
	}

	//バックフィード空送り値の取得
	public int	GetBackFeedAdj()
	{
		return PInfo.piConfig.PosAdjust.StopPos;
	}

	//早送り位置調整値の取得
	public int	GetCutAdj()
	{
		return PInfo.piConfig.PosAdjust.CutAdjust;
	}

	//印字モードの取得
	public String GetPrintMode()
	{
		return PInfo.piConfig.executeCmd.printMode;
	}

	//印字速度の取得
	public int	GetPrintSpeed()
	{
		return PInfo.piConfig.executeCmd.speed;
	}

	//リボン冷却の取得
	public int	GetRibbonMode()
	{
		return PInfo.piConfig.executeCmd.ribon;
	}

	//リボンカット位置の取得
	public int	GetRotation()
	{
		return PInfo.piConfig.executeCmd.rotation;
	}

	//センサーの取得
	public int	GetSensor()
	{
		return PInfo.piConfig.executeCmd.sensor;
	}

	//バックフィード空送り値の設定
	public void	SetBackFeedAdj(int value)
	{
		PInfo.piConfig.PosAdjust.StopPos = value;
	}

	//早送り位置調整値の設定
	public void	SetCutAdj(int value)
	{
		PInfo.piConfig.PosAdjust.CutAdjust = value;
	}
	
	//空送り値の設定
	public void	SetFeedAdj(int value)
	{
		PInfo.piConfig.PosAdjust.FeedAdjust = value;
	}

	//濃度調整値(感熱)の設定
	public void	SetHeatAdj(int value)
	{
		PInfo.piConfig.DensAdjust.Direct = value;
	}
	
	//印字モードの設定
	public void SetPrintMode(char prnmode)
	{
		// Stores the single character as a one-character string, the width that the byte counts of
		// IssueCommand and FeedCommand expect.
		PInfo.piConfig.executeCmd.printMode = String.valueOf(prnmode);
	}

	//印字速度の設定
	public void SetPrintSpeed(int speed)
	{
		PInfo.piConfig.executeCmd.speed = speed;
	}

	//濃度調整値(熱転写)の設定
	public void SetRibbonAdj(int value)
	{
		PInfo.piConfig.DensAdjust.Trans = value;
	}

	//リボン冷却の設定
	public void SetRibbonMode(int ribbonmode)
	{
		PInfo.piConfig.executeCmd.ribon = ribbonmode;
	}

	//リボンカット位置の設定
	public void SetRotation(int rotation)
	{
		PInfo.piConfig.executeCmd.rotation = rotation;
	}

	//センサーの設定
	public void SetSensor(int sensor)
	{
		PInfo.piConfig.executeCmd.sensor = sensor;
	}

	//濃度調整値(ヘッド)の設定
	public void SetHeadAdj(int value)
	{
		// The head value is used only by the longer density form chosen when m_SetHeadAdjust is
		// non-zero; it is not read from the file.
		PInfo.piConfig.DensAdjust.Head = value;
	}

	/**
	 * LFM読み込み。
	 * @return エラー時や、失敗時は、ERROR_LOADLFM(-2146826986)を返す。
	 */
	public long LoadLfm()
	{
		int nindex;
		int nCount;
		String strString;
		
		// Needs the path set by SetLFMName; the count is read first from the English key, with -1
		// as a sentinel meaning absent.
		if(m_strPathName.length() == 0) {
			return 2148140310L;
		}
			
		nCount = GetPrivateProfileInt( "Paper","NoOfObjects",-1,m_strPathName);

		if(nCount == -1){// 英語キーが無い場合は日本語キーを参照
			nCount = GetPrivateProfileInt( "用紙","オブジェクト数",0,m_strPathName);
		}
			
		// A missing or zero count is an error, and nothing is added in that case.
		if(nCount == 0) return 2148140310L;
			
		// Objects are numbered from 1 in the file, so loop index 0 reads key 1.
		for( nindex = 0; nindex < nCount; nindex++ ){
			String strBuff;
			String szType;
		// オブジェクトの数値を文字列へ変換（strBuff、strStringに値が入る）	
			strBuff = Integer.toString(nindex + 1 );

			strString = GetPrivateProfileString( "Object", strBuff, "", m_strPathName );

			if(strString.length() == 0)
			{
				strString = GetPrivateProfileString( "設定", strBuff, "", m_strPathName );
			}
			// A missing entry stops the load; objects already added earlier in this loop stay in
			// the list.
			if(strString.length() == 0) {
				return 2148140310L;
			}
				
		// オブジェクトの種類の判断と、オブジェクトに設定値を読み込む
			
			Figure ftTmp = null;
			// nType starts at 0 and keeps it when the first field is not a number, so such an
			// entry is built as a Text object rather than rejected.
			int    nType = 0;
				
			szType = Generate.GetOneFieldFromString( strString, 0 );

			try{
				nType = Integer.parseInt(szType);
			}catch(NumberFormatException e){
				;
			}
			// Type codes 13, 14, 16 to 19, negatives and anything above 20 fall to default and end
			// the load with the same error code.
			switch(nType){
				case 0: // 固定文字のオブジェクトを生成
					ftTmp = new Text(this);
					break;
					
				case 1: // 線のオブジェクトを生成
					ftTmp = new Line(this);
					break;
					
				case 2: // 四角のオブジェクトを生成
					ftTmp = new Rectangle(this);
					break;
					
				case 3:	// 角丸の四角
					ftTmp = new RoundRect(this);
					break;

				case 4: // 楕円・円のオブジェクトを生成
					ftTmp = new Circle(this);
					break;
					
				case 5: // バーコードのオブジェクトを生成
					ftTmp = new Barcode(this);
					break;
					
				case 6: // グラフィックのオブジェクトを生成
					ftTmp = new Graphic(this);
					break;
					
				case 7: // 塗り潰し
					ftTmp = new Polygon(this);
					break;
					
				case 8: // Data Matrix
					ftTmp = new DataCode(this);
					break;
					
				case 9: // PDF417
					ftTmp = new Pdf417(this);
					break;
					
				case 12: // MAXICODE
					ftTmp = new MaxiCode(this);
					break;
					
				case 10: // QR
					ftTmp = new QRCode(this);
					break;

				case 11: // POSTNET,カスタマバー
					ftTmp = new PostCode(this);
					break;

				case 15: // RSS,KIX
					ftTmp = new Rss14(this);
					break;
					
				case 20:
					ftTmp = new Rfid(this);
					break;
					
				default://nTypeが未定義値
					return 2148140310L;
			}//switch(nType){
	
			// Each figure reads its own entry from the same file, using the 1-based number.
			if( ftTmp.LoadFigure(nindex + 1, m_strPathName ) == false) {
				return 2148140310L;
			}
			// 読み込んだデータのＩＤを確認し、分類ごとのＩＤを真実とする。
			switch( ftTmp.CheckObjID() ){
			case 1:
				ftTmp.SetObjID(iDotChar);
				iDotChar++;
				break;
			case 2:
				ftTmp.SetObjID(iOutChar);
				iOutChar++;
				break;
			case 3:
				ftTmp.SetObjID(iBarcode);
				iBarcode++;
				break;
			case 4:
				ftTmp.SetObjID(iBitMap);
				iBitMap++;
				break;
			case 20:
				ftTmp.SetObjID(iRfid);
				iRfid++;
				break;
			default:
				ftTmp.SetObjID(0);
				break;
			}
			
			AddFigure(ftTmp);
		}
			
			// Offsets are applied once, after all objects are in the list, using whatever top and
			// left offsets PInfo holds, so LoadPrinterInfo must run first for the file's margins
			// to apply.
			SetObjOffset();	// 全オブジェクトに位置オフセットを設定する
			
			return 0;
		}
			
	// オブジェクト情報を追加
	protected void AddFigure(Figure ftTmp)
	{
		mObArray.add(ftTmp);
	}

	// 全オブジェクトに上・左の位置オフセットを設定
	public boolean SetObjOffset()
	{
		// Every figure gets the same two offsets, and the method always returns true.
		int	nCount = GetNumFigure();
		
		for( int i = 0; i < nCount; i++ ){
			Figure ftTmp = GetFigure( i );
			ftTmp.SetOffset(PInfo.piConfig.PosAdjust.topOffset, PInfo.piConfig.PosAdjust.leftOffset);
		}
		return true;
	}
	
	public int GetNumFigure() 
	{
		return mObArray.size();
	}
	
	// 添え字nIndexに対応したオブジェクトを取得
	public Figure GetFigure(int nIndex) 
	{
		// Out-of-range indexes, negative ones included, return null instead of throwing.
		if ((nIndex >= 0) && (nIndex < mObArray.size()) ){
			return mObArray.get( nIndex );
		}else{
			return null;
		}
	}
	
	/**
	 * Applies the same rotation to every figure and also passes each one the four send values from
	 * LoadExPrinterInfo.
	 */
	public void SetRotate(BarRotate rotate)
	{
		Figure pFigure;

		int	nCount = GetNumFigure();
		
		for( int i = 0; i < nCount; i++ ){
			pFigure = GetFigure( i );
			pFigure.SetRotate(rotate);
			pFigure.SetBmpEx(iSendX,iSendY,SendPosX,SendPosY);
		}
	}

	// 拡張プリンタ情報を LFM ファイルから読み込む
	public void LoadExPrinterInfo(String lpszFileName)
	{
		// Reads from the file named by the argument, not from the stored path; absent keys take
		// the defaults shown, which match the values DeleteContents restores.
		CopyPrintFlag = GetPrivateProfileInt("PRINTSYSTEM", "COPYPRINT", 0, lpszFileName);
		RecordPrintFlag	= GetPrivateProfileInt( "PRINTSYSTEM", "RECORDPRINT", 0, lpszFileName);
		WpcFlag = GetPrivateProfileInt( "PRINTSYSTEM", "WPC_SpaceCut", 0, lpszFileName);

		iSendX = GetPrivateProfileInt("PRINTSYSTEM", "SENDBYTE", 30, lpszFileName);
		iSendY = GetPrivateProfileInt("PRINTSYSTEM", "SENDLINE", 6, lpszFileName);
		SendPosX = GetPrivateProfileInt("PRINTSYSTEM", "SENDPOSX", 20, lpszFileName);
		SendPosY = GetPrivateProfileInt("PRINTSYSTEM", "SENDPOSY", 5, lpszFileName);
		
		BarMode = GetPrivateProfileInt("BARCODE", "BARMODE", 0, lpszFileName);
		BarEdit = GetPrivateProfileInt("BARCODE", "BAREDIT", 0, lpszFileName);
		BarFill = GetPrivateProfileInt("BARCODE", "BARFILL", 0, lpszFileName);
		BarCheck = GetPrivateProfileString("BARCODE", "CHECKBAR", "", lpszFileName);
	}

	// mFormatからmPrintDataへデータを設定する
	public long SetObjData(int nIndex, String strData)
	{
			Figure pFigure;
			
			// The data is wrapped so CheckBitmapFilePath can replace it; SetIssData receives the
			// value read back from the wrapper after that check.
			StringRef strDataRef = new StringRef(strData);
			
			// インデックスが負ならエラー
			if( nIndex < 0 ){
				// Negative and out-of-range indexes return the same code.
				return 2148140311L;
			}
			
			// 指定した添え字のオブジェクトを取得
			pFigure = GetFigure( nIndex );
			
			if( pFigure == null ){
				return 2148140311L;
			}
			
		// ２次元のビットマップのデータ判別
			if( pFigure.mFigMode == 6){
			// もし置き換えデータが開始ポイントがおかしければ、エラー
				if( Generate.CheckBitmapFilePath(m_strPathName,strDataRef)==false){
					// Mode 6 objects take a file path; when the check fails a separate code is
					// returned and the figure's data is left as it was.
					return 2148140314L;
				}
			}// if( pFigure->mFigMode ==  DBTYPE_GRAPHDATA)
				
			pFigure.SetIssData( strDataRef.getStringValue() );
			
			return 0;
	}

	//項目名指定データ設定(複数オブジェクト対応)
	public boolean SetObjDataEx2(String lpszFieldName,String lpszData,LongRef plResult)
	{
			boolean bResult;
			// plResult is reset to 0 first. It stays 0 on success, becomes -2146826982 if a
			// graphic path check failed, or -2146826985 when no object accepted the data and no
			// path check failed.
			plResult.setLongValue(0);
			Figure pFigure;
			int nCount;
			long lIdx;
			
			bResult = false;
			// One wrapper is shared by all matching objects, so a value changed by the path check
			// for one graphic is what later matches receive.
			StringRef lpszDataRef = new StringRef(lpszData);
			nCount = GetNumFigure();
			
			for(lIdx=0;lIdx<nCount;lIdx++)
			{
				pFigure = GetFigure((int)lIdx);
				
				if(pFigure != null)
				{
					//フィールド名が一致するものを検索、複数オブジェクト対応
					if(pFigure.GetFieldName().compareTo(lpszFieldName) == 0)
					{
					// ２次元のビットマップのデータ判別
						if( pFigure.mFigMode ==  6 ){
						// もし置き換えデータが開始ポイントがおかしければ、エラー
							if( Generate.CheckBitmapFilePath(m_strPathName,lpszDataRef)== false){
								plResult.setLongValue(-2146826982);
								continue;
							}
						}// if( pFigure->mFigMode ==  DBTYPE_GRAPHDATA)
	
						// Every object whose field name matches exactly, case included, gets the
						// data, and the result is true if any SetIssData call returned true.
						// Example: two matches where the first graphic fails its check and the
						// second accepts give true, with plResult still -2146826982.
						bResult |= pFigure.SetIssData(lpszDataRef.getStringValue(), lpszFieldName);
					}
				}
			}
			
			if(!bResult && plResult.getLongValue() != -2146826982)
			{
				plResult.setLongValue(-2146826985);
			}
			
			return bResult;
	}
	
	public boolean BadDotCheckCommand(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// ESC plus HD001,A plus the two end codes is 10 characters; the fixed count below assumes
		// GetBytes yields one byte per character.
		cur = Character.toString (cTop); 
		cur += "HD001,A"; 
		cur += Character.toString (cLast1); 
		cur += Character.toString (cLast2); 

		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 10;
		return true;
	}

	public boolean PrinterResetCommand(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// The two end codes come before cTop here as well as after it, giving 7 characters.
		cur = Character.toString (cLast1); 
		cur += Character.toString (cLast2); 
		cur += Character.toString (cTop);
		cur += "WR";
		cur += Character.toString (cLast1);
		cur += Character.toString (cLast2);
		  
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 7;
		return true;
	}

	public boolean RequestStatusCommand(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// cTop, WS and the two end codes make 5 characters.
		cur = Character.toString (cTop);
		cur += "WS"; 
		cur += Character.toString (cLast1); 
		cur += Character.toString (cLast2);
 
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 5;
		return true;
	}

	public boolean IssueCommand(int nIssueNum, int nStart, TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// Layout: cTop, XS;I, the issue count in 4 digits, a comma, and the start in 3 digits.
		// Then come sensor, print mode, speed, ribbon and rotation, a literal 1 and the end codes.
		// With each of those five values one character, nIssueNum 5 and nStart 1 give
		// XS;I,0005,001 and a total of 22, the count added below.
		cur = String.format("%1$cXS;I,%2$04d,%3$03d%4$d%5$s%6$d%7$d%8$d1%9$c%10$c", cTop, nIssueNum, nStart, PInfo.piConfig.executeCmd.sensor,
		PInfo.piConfig.executeCmd.printMode, PInfo.piConfig.executeCmd.speed, PInfo.piConfig.executeCmd.ribon,
		PInfo.piConfig.executeCmd.rotation, cLast1, cLast2);

		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 22;
		return true;
	}

	public boolean FeedCommand(long dwFeed, TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// cTop, T, sensor, feed, print mode, speed, ribbon and the end codes make 9 characters
		// when each value is one character, for example dwFeed 3.
		cur = String.format("%1$cT%2$d%3$d%4$s%5$d%6$d%7$c%8$c", cTop, PInfo.piConfig.executeCmd.sensor,dwFeed, 
			PInfo.piConfig.executeCmd.printMode, PInfo.piConfig.executeCmd.speed, PInfo.piConfig.executeCmd.ribon,
			cLast1, cLast2);
 
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 9;
		return true;
	}


	public boolean ExhaustCommand(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// cTop, IB and the end codes make 5 characters.
		cur = String.format("%1$cIB%2$c%3$c", cTop, cLast1, cLast2);
 
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 5;
		return true;
	}

	public boolean ForwardFeedCommand(int nLength,TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// nLength is zero-padded to four digits, so 120 becomes 0120, giving 10 characters; U1
		// here and U2 in BackwardFeedCommand choose the direction.
		cur = String.format("%1$cU1;%2$04d%3$c%4$c", cTop, nLength, cLast1, cLast2);
 
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 10;
		return true;
	}

	public boolean BackwardFeedCommand(int nLength,TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		cur = String.format("%1$cU2;%2$04d%3$c%4$c", cTop, nLength, cLast1, cLast2);
 
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 10;
		return true;
	}

	public boolean SetLabelSize(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		if (PInfo.piConfig.LabelSize.Pitch > 9999)	// Pitch が５桁の場合
		{
			// Five-digit example: Pitch 12030, Width 1000 and Gap 30 give D12030,1000,12000, where
			// the third field is the label length without the gap.
			cur = String.format("%1$cD%2$05d,%3$04d,%4$05d%5$c%6$c", cTop, PInfo.piConfig.LabelSize.Pitch, PInfo.piConfig.LabelSize.Width, 
				PInfo.piConfig.LabelSize.Pitch - PInfo.piConfig.LabelSize.Gap, cLast1, cLast2);
		} else 	// Pitch が４桁以下の場合
		{
			// Example: Pitch 1530, Width 1000 and Gap 30 give D1530,1000,1500.
			cur = String.format("%1$cD%2$04d,%3$04d,%4$04d%5$c%6$c", cTop, PInfo.piConfig.LabelSize.Pitch, PInfo.piConfig.LabelSize.Width, 
				PInfo.piConfig.LabelSize.Pitch - PInfo.piConfig.LabelSize.Gap, cLast1, cLast2);
		}
		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		// 18 is the length of the four-digit form: ESC, D, three 4-digit fields, two commas and
		// the two end codes; the five-digit form is 20.
		pBlock.BlockSize += (PInfo.piConfig.LabelSize.Pitch > 9999) ? 20 : 18;
		return true;
	}

	public boolean SetPosAdjust(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// Each adjustment is a sign plus its magnitude: FeedAdjust -5, CutAdjust 12 and StopPos 3
		// give AX;-005,+012,+03, which is 19 characters with framing. Zero is written with a plus
		// sign for all three.
		cur = String.format("%1$cAX;%2$c%3$03d,%4$c%5$03d,%6$c%7$02d%8$c%9$c",
			cTop, (PInfo.piConfig.PosAdjust.FeedAdjust < 0 ? '-' : '+'), Math.abs(PInfo.piConfig.PosAdjust.FeedAdjust),
			(PInfo.piConfig.PosAdjust.CutAdjust < 0 ? '-' : '+'),  Math.abs(PInfo.piConfig.PosAdjust.CutAdjust),
			(PInfo.piConfig.PosAdjust.StopPos >= 0 ? '+' : '-'), Math.abs(PInfo.piConfig.PosAdjust.StopPos), cLast1, cLast2);

		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 19;
		return true;
	}

	// コンフィグからの設定値でITFに送信コマンド（モノクロ）
	public boolean SetDensAdjust(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// パラレルモノクロ
		if(this.m_SetHeadAdjust == 0)
		{
			// Short form: sign, two-digit direct value and ,1, so Direct -3 gives AY;-03,1, 11
			// characters with framing; the ribbon command below ends in ,0 instead.
			cur = String.format("%1$cAY;%2$c%3$02d,1%4$c%5$c", cTop, (PInfo.piConfig.DensAdjust.Direct < 0 ? '-' : '+'),
				Math.abs(PInfo.piConfig.DensAdjust.Direct), cLast1, cLast2);

			curBuff = GetBytes(cur,cur.length(), null);

			System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
			pBlock.BlockSize += 11;

			// A,B,F,C以外の機種はリボンがない
			if (iErrType != 1) 
			{
				// リボンの設定値(転送モノクロ)を送信
				cur = String.format("%1$cAY;%2$c%3$02d,0%4$c%5$c", cTop, (PInfo.piConfig.DensAdjust.Trans >= 0 ? '+' : '-'),
				Math.abs(PInfo.piConfig.DensAdjust.Trans), cLast1, cLast2);

				curBuff = GetBytes(cur,cur.length(), null);

				System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
				pBlock.BlockSize += 11;
			}
		}
		else
		{
			// The long form adds the head value after another comma, so Direct 2 and Head 4 give
			// AY;+02,1,4, 13 characters; that count holds only for a single-digit head value.
			cur = String.format("%1$cAY;%2$c%3$02d,1,%4$d%5$c%6$c", cTop, (PInfo.piConfig.DensAdjust.Direct < 0 ? '-' : '+'),
				Math.abs(PInfo.piConfig.DensAdjust.Direct), Math.abs(PInfo.piConfig.DensAdjust.Head), cLast1, cLast2);

			curBuff = GetBytes(cur,cur.length(), null);

			System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
			pBlock.BlockSize += 13;

			// A,B,F,C以外の機種はリボンがない
			if (iErrType != 1)
			{
				// リボンの設定値(転送モノクロ)を送信
				cur = String.format("%1$cAY;%2$c%3$02d,0,%4$d%5$c%6$c", cTop, (PInfo.piConfig.DensAdjust.Trans >= 0 ? '+' : '-'),
				Math.abs(PInfo.piConfig.DensAdjust.Trans), Math.abs(PInfo.piConfig.DensAdjust.Head), cLast1, cLast2);

				curBuff = GetBytes(cur,cur.length(), null);

				System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
				pBlock.BlockSize += 13;
			}
			// Resetting the flag makes the longer form one-shot. CreateSendData and CreateSaveData
			// size the block from the flag before calling here, so that order must be kept.
			this.m_SetHeadAdjust = 0;
		}
		return true;
	}

	public boolean ClrImage(TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// cTop, C and the end codes make 4 characters, the clear-image size the callers request.
		cur = String.format("%1$cC%2$c%3$c", cTop, cLast1, cLast2);

		curBuff = GetBytes(cur,cur.length(), null);

		System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		pBlock.BlockSize += 4;
		return true;
	}

	public void SetCtlCode(int bCtlCode)
	{
		// Any non-zero value switches to printable brace framing; both framings use one character
		// per code, so the builders' byte counts hold either way.
		if (bCtlCode != 0) 
		{
			cTop = '{';
			cLast1 = '|';
			cLast2 = '}';
			m_CtlCode = 1;
		}
		else
		{
		  cTop = (char)0x1B ;
		  cLast1 = (char)0x0A ;
		  cLast2 = (char)0x00 ;
		  m_CtlCode = 0;
		}
	}

	public boolean SetSendCommand(String lpSendData, TRANSBLOCK pBlock)
	{
		String cur;
		byte[] curBuff;

		// Unlike the fixed commands, the bytes come from the current encoding, and the block grows
		// by their actual length.
		cur = String.format("%1$c%2$s%3$c%4$c", cTop, lpSendData, cLast1, cLast2);
		
		try {
			curBuff = cur.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
		try
		{
			// If the block cannot hold the bytes the copy throws; the error is printed and false
			// is returned with BlockSize unchanged.
			System.arraycopy(curBuff, 0, pBlock.pBlock, pBlock.BlockSize, curBuff.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		// The count is the encoded bytes of lpSendData plus the three framing characters.
		pBlock.BlockSize += curBuff.length;
		return true;
	}

	//LpSendDataを初期化せずに済むバージョン
	public boolean SetSendCommand2(StringRef lpSendData)
	{
		// Wraps the text in the current framing in place, so ABC becomes cTop, ABC, cLast1,
		// cLast2; nothing is written to a block.
		String strCur = String.format("%1$c%2$s%3$c%4$c", cTop ,lpSendData.getStringValue(), cLast1, cLast2);
		lpSendData.setStringValue(strCur);
		return true;
	}

	//送信データの作成
	public long CreateSendData(ComStruct pSendData_arg,BarSet pSetData)
	{
		// Returns 0 on success or the first failing code; 2148139015 comes back whenever
		// GetTransBlock returns null.
		long dwData;
		TRANSBLOCK pBlock = null;
		dwData = 0;
		
	//***** ラベルサイズを送信するタイミングの判断 *****//
		//***** すでにラベルサイズを送信しているかフラグで確認 *****//
		boolean bLabelSizeSent = PInfo.piConfig.GetLabelSizeSendState();
		// bSendFlag stays 1 only when label size, position and density had all been sent before;
		// any of them still pending sets it to 0, which triggers insert slot 1 below.
		int bSendFlag = 0;
		if ( bLabelSizeSent == true )
		{
			bSendFlag = 1;
		}
		
		if (bLabelSizeSent == false)
		{
			// Slot 0 goes out ahead of the first clear-image command.
			dwData = LoadInsertData(0, pSendData_arg, null); // ID:0(ClearImmediate Data)用
			if (dwData != 0) return dwData;
			
			// 最初にクリアイメージコマンドを送信する
			pBlock = pSendData_arg.GetTransBlock(4);//CLEAR_IMAGE_SIZE
			if(pBlock==null){
				return 2148139015L;
			}
			ClrImage(pBlock);

			// ラベルサイズコマンドの作成
			pBlock = pSendData_arg.GetTransBlock((PInfo.piConfig.LabelSize.Pitch > 9999) ? 20 : 18);
			if(pBlock==null){
				return 2148139015L;
			}

			SetLabelSize( pBlock );// 上から取ってきた構造体に値を入れる、設定したのはLabelSizeというクラス変数
			PInfo.piConfig.SetLabelSizeSendState(true);
		}// if (bLabelSizeSent == false)

		//***** 印字位置調整コマンドを送信するタイミングの判断 *****//
		//***** すでに印字位置調整コマンドを送信しているか確認 *****//
		if ( PInfo.piConfig.GetPosAdjSendState() == false )
		{
			bSendFlag = 0;
		}
		if (PInfo.piConfig.GetPosAdjSendState() == false)
		{
			// 印字位置調整の送信
			pBlock = pSendData_arg.GetTransBlock(19);
			if( pBlock==null){
				return 2148139015L;
			}
			SetPosAdjust( pBlock );// 上で作ったpBlockにコピーしている
			PInfo.piConfig.SetPosAdjSendState(true);
		}// if (PInfo.piConfig.GetPosAdjSendState() == false)

		//***** 濃度調整コマンドを送信するタイミングの判断 *****//
		//***** すでに濃度調整コマンドを送信しているか確認 *****//
		if ( PInfo.piConfig.GetDensAdjSendState() == false )
		{
			bSendFlag = 0;
		}
		if (PInfo.piConfig.GetDensAdjSendState() == false)
		{
			// 濃度調整の送信
			int	nHeatSize = 11;
			
			if ( m_SetHeadAdjust == 1 ){
				nHeatSize = 13;
			}

			if (iErrType !=  1) 		// A,B,F,C以外の機種はリボンがない
			{
				pBlock = pSendData_arg.GetTransBlock(nHeatSize * 2);
				if(pBlock==null){
					return 2148139015L;
				}
			}
			else
			{
				pBlock = pSendData_arg.GetTransBlock(nHeatSize);
				if(pBlock == null){
					return 2148139015L;
				}
			}
			SetDensAdjust( pBlock );  //configにある設定値を、ここでITFに送信
			PInfo.piConfig.SetDensAdjSendState(true);
		}//if (PInfo.piConfig.GetDensAdjSendState() == false)

		if( bSendFlag == 0)
		{
			// ID:1(Image Start)用
			dwData = LoadInsertData(1, pSendData_arg, pBlock);
			if(dwData != 0) return dwData;
		}

		// クリアイメージコマンドの作成
		if ( bLabelSizeSent == false)
		{
			// クリアイメージコマンドの作成
			pBlock = pSendData_arg.GetTransBlock(4/*CLEAR_IMAGE_SIZE*/);
			if(pBlock == null){
				return 2148139015L;
			}
			ClrImage(pBlock);

			// ID:2(Clearr Image)用
			dwData = LoadInsertData(2, pSendData_arg, pBlock);
			if(dwData != 0) return dwData;
		}


		int		nCount = GetNumFigure();
		int		nIndex;
		Figure	pFigure;
		// nformat remembers the first object whose format is written in this call; insert slot 3
		// is tied to it below.
		int		nformat = -1;	// 最初にフォーマットコマンドを作成したオブジェクトの添え字

		//フォーマットコマンド未設定のものがあった場合
		for ( nIndex = 0 ; nIndex < nCount ; nIndex++){
			pFigure = GetFigure(nIndex);
			boolean bsend = pFigure.GetFormatSendState(); 
			if ( !(bsend == true))
			{
				// Only objects whose format has not been sent get one. On a failed block request
				// the loop stops, objects handled before it stay marked as sent, and the error is
				// returned.
				pBlock = pSendData_arg.GetTransBlock(pFigure.GetSendFormatSize());
				if( pBlock== null )
				{
					dwData = 2148139015L;
					break;
				}
				if (nformat == -1)
				{
					nformat = nIndex;
				}
				pFigure.SetFormatCommand(m_CtlCode, pBlock, pSetData, pSendData_arg);
				
				pFigure.SetFormatSendState();
			}
		}
		// フォーマットコマンド作成失敗
		if( dwData != 0)return dwData;

		//データコマンド未設定のものがあった場合
		for ( nIndex = 0 ; nIndex < nCount ; nIndex++){
			pFigure = GetFigure(nIndex);
			// An object gets a data command when its data has not been sent, and always when it
			// has mode 1 to 4 and custom data 1, so such objects are resent on every call.
			if ( (!(pFigure.GetDataSendState() == true)) ||/* データ未設定*/
				((pFigure.mFigMode >= 1 && pFigure.mFigMode <= 4) &&
				(pFigure.GetCustomData() == 1) /* カスタマイズテキストデータ */))
			{
				// Slot 3 is written at most once: before the first object needing data when no
				// format was sent, otherwise only if the first object given a format also needs
				// data. Example: formats sent for objects 2 and 3, with data needed by 0 and 2,
				// put slot 3 just before object 2's data.
				if (nformat == -1 || nformat == nIndex)
				{
					// ID:3(Image Data)用
					dwData = LoadInsertData( 3, pSendData_arg, pBlock );
					if(dwData != 0) return dwData;
					nformat = nIndex;
				}
				
				if ( pFigure.mFigMode ==  6 )
				{
					pFigure.SetGraphicType( m_GraphicType );
				}

				pFigure.SetDataCommand(m_CtlCode, pBlock, pSetData, pSendData_arg );
				pFigure.SetDataSendState();
			}
			
		}
		// データコマンド作成失敗
		if( dwData != 0) return dwData;
		
		
		// ID:4(Image Finish)用
		dwData = LoadInsertData(4, pSendData_arg, pBlock);

		// Slot 4 is always added last, and its result is the method's result.
		return dwData;
	}

	//プレビュー保存用データの作成
	public long CreateSaveData(
	ComStruct	pSendData_arg,	// 送信用データ
	BarSet		pSetData	// バーコードセットデータ
	)
	{

	// Builds the full sequence every time, neither checking nor setting any send-state flag:
	// clear, label size, position, density, clear again, every format, then data for objects
	// without custom data.
	long	dwData = 0;
	TRANSBLOCK	pBlock;

	// クリアイメージコマンドの作成
	pBlock = pSendData_arg.GetTransBlock(4 /*CLEAR_IMAGE_SIZE*/ );
	if( pBlock == null )
		return 2148139015L;
	
	ClrImage( pBlock );

	// ラベルサイズコマンドの作成
	pBlock = pSendData_arg.GetTransBlock((PInfo.piConfig.LabelSize.Pitch > 9999) ? 20 : 18/*LABEL_SIZE_SIZE*/);
	if( pBlock == null ){
		return 2148139015L;
	}
	SetLabelSize(pBlock);

	// 印字位置調整の送信
	pBlock = pSendData_arg.GetTransBlock(19/*POS_ADJ_SIZE*/);
	if( pBlock == null){
		return 2148139015L;
	}
	SetPosAdjust(pBlock);

	// 濃度調整の送信
	int	nHeatSize = 11;
	
	if ( m_SetHeadAdjust == 1 ){
		nHeatSize = 13;
	}

	if (iErrType != 1) 		// A,B,F,C以外の機種はリボンがない
	{
		pBlock = pSendData_arg.GetTransBlock(nHeatSize * 2);
		if ( pBlock==null )
		{
			return 2148139015L;
		}
	}
	else
	{
		pBlock = pSendData_arg.GetTransBlock(nHeatSize);
		if(	pBlock==null )
		{
			return 2148139015L;
		}
	}

	SetDensAdjust( pBlock );  //configにある設定値を、ここでITFに送信

	// クリアイメージコマンドの作成
	pBlock = pSendData_arg.GetTransBlock( 4/*CLEAR_IMAGE_SIZE*/ );
	if( pBlock==null )
	{
	   return 2148139015L;
	}
	ClrImage( pBlock );

	//全オブジェクトのフォーマットコマンドを作成
	int nCount = GetNumFigure();
	Figure pFigure;

	for(int nIndex = 0 ; nIndex < nCount ; nIndex++ )
	{
		pFigure = GetFigure(nIndex);

		pBlock = pSendData_arg.GetTransBlock(pFigure.GetSendFormatSize());
		if( pBlock == null )
		{
			dwData = 2148139015L;
			break;
		}

		pFigure.SetFormatCommand(m_CtlCode, pBlock, pSetData, pSendData_arg);
		
	}

	//フォーマットコマンド作成失敗
	if( dwData != 0 ) return dwData;

	// すべてのCustomDataじゃないものに対して処理
	for( int nIndex1 = 0 ; nIndex1 < nCount ; nIndex1++ )
	{
		pFigure = GetFigure(nIndex1);
		// Objects with custom data 1 are skipped here, the opposite of CreateSendData, which
		// always resends mode 1 to 4 custom objects.
		if ( pFigure.GetCustomData() == 1 )continue;
		if ( pFigure.mFigMode == 6 )
		{
			pFigure.SetGraphicType(m_GraphicType);
		}
		// Every data command receives the block from the last format request.
		pFigure.SetDataCommand(m_CtlCode,pBlock,pSetData,pSendData_arg);
	}
	return dwData;
	}

	public void SetInsertData(int nIndex, String szData) throws Exception
	{
		try
		{
			// nIndex must be 0 to 5; any other index raises the array exception, which is rethrown
			// to the caller.
			aryInsertData[nIndex] = szData;
		}
		catch (Exception ev)
		{
			throw ev;
		}
	}

	public long LoadInsertData(int nIndex, ComStruct pSendData_arg,TRANSBLOCK pBlock)
	{
		int i;
		byte[] pData = null;
		// A null or empty slot writes nothing and returns 0; a one-character slot leaves no bytes
		// after the marker, so it also writes nothing.
		String pszData = aryInsertData[nIndex];
		 	
		if (pszData != null && !pszData.equals(""))
		{
			String pszWork = pszData.substring(1); // 制御文字除去
		
			// Any other first character is dropped as well, and the rest goes through
			// Generate.StrToBytes.
			if (pszData.charAt(0) == (char)0xf0a0)	// 先頭が0xF0A0の場合は現在のエンコーディングで変換
			{
				try {
					pData = pszWork.getBytes(GetCurrentEncoding().name());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return 2148140310L;
				}
			}else{
				pData = Generate.StrToBytes(pszWork, pszWork.length());
			}
		
			// Bytes are split into blocks of at most COMMANDSIZE, each requested separately, so
			// with COMMANDSIZE 100, 250 bytes go out as 100, 100 and 50. A failed request returns
			// with the earlier chunks already written.
			for (i = 0; pData.length > i; i += Math.min(pSendData_arg.COMMANDSIZE, pData.length - i))
			{
				int size = 0;
				byte[] subData = null;
		
				size = Math.min( pSendData_arg.COMMANDSIZE, pData.length-i);
				subData = new byte[size];
		
				pBlock = pSendData_arg.GetTransBlock(size);
				if( pBlock == null )
				{
					return 2148139015L;
				}
				System.arraycopy(pData, i, subData, 0, size);
				
				System.arraycopy(subData, 0, pBlock.pBlock, pBlock.BlockSize, size);
				pBlock.BlockSize += size;
			}
		}
		return 0;
	}
	
	public void DelInsertData()
	{
		int i;

		// Empties every slot, so no insert data is sent until SetInsertData is called again.
		for (i = 0; i < aryInsertData.length; i++)
		{
			aryInsertData[i] = "";
		}
	}

	public void SetGraphicType(int nGraphicType)
	{
		m_GraphicType = nGraphicType;
	}

	public void SetHeadAdjustFlg(int nHeadAdjust)
	{
		m_SetHeadAdjust = nHeadAdjust;
	}
	
	/* IProfileInterface *************************************/
	private String GetPrivateProfileString(String section, String key, String defaultValue, String path){
		// The private helpers forward each profile read and conversion to the interface given to
		// the constructor.
		return m_profInterface.wishGetPrivateProfileString(section, key, defaultValue, path);
	}

	private int GetPrivateProfileInt(String applicationName, String keyName, int nDefault, String lfmFileName){
		return m_profInterface.wishGetPrivateProfileInt(applicationName, keyName, nDefault, lfmFileName);
	}

	private byte[] GetBytes(String targetString, int length, Charset charset){
		return m_profInterface.wishGetBytes(targetString, length, charset);
	}
	
	private Charset GetCurrentEncoding(){
		return m_profInterface.wishGetCurrentEncoding();
	}

	/**
	 * The class is itself a ProfileInterface that forwards to those same helpers, so figures built
	 * with this reach the constructor's interface through this object.
	 */
	@Override public int    wishGetPrivateProfileInt   (String section, String key, int defaultValue, String path){return GetPrivateProfileInt(section, key, defaultValue, path);}
	@Override public String wishGetPrivateProfileString(String section, String key, String defaultValue, String path){return GetPrivateProfileString(section, key, defaultValue, path);}
	@Override public byte[] wishGetBytes(String targetString, int length, Charset charset){return GetBytes(targetString, length, charset);}
	@Override public Charset wishGetCurrentEncoding(){return GetCurrentEncoding();}

	/**
	 * Barcode generation goes straight to the stored interface.
	 */
	@Override public boolean wishGenerateBarcode(String cmd, String strData, StringBuilder strError){return m_profInterface.wishGenerateBarcode(cmd, strData, strError);}
}
