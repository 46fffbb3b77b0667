/*
 * Turns one numbered RFID entry of a layout file into two printer commands: a format command built
 * from the tag settings, and a data command that carries the value to write. LoadFigure must run
 * first. It reads the Extention, PREXTENTION and Sample sections in that order, because
 * PREXTENTION parsing branches on the TagKind and EPCFormat set from Extention. The -1, 99 and 0
 * sentinels left by parsing decide which optional fields SetFormatCommand appends.
 * GetSendFormatSize adds the byte counts of the same fields, so the two must change together. When
 * the entry is disabled, both builders append nothing and both size methods return zero.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Rfid extends Figure {

	/**
	 * Zero means no increment field is sent; any other value is sent as a sign plus ten digits.
	 */
	protected int Increment = 0;		//インクリメント
	protected int DataKind = 0;			//データ種別
	/**
	 * 99 means no lock field is sent; any other value is sent as ",Lnn".
	 */
	protected int LockFunction = 99;	//EPCタグロック機能
	protected String KillPassword = null;	//キルシーケンス処理用パスワード
	protected String ExecPassword = null;	//ロック書き込み処理用パスワード
	protected String AccessPassword = null;	//アクセスパスワード
	protected int EndPos = 0;			//書き込み終了位置
	protected int StartPos = 0;			//書き込み開始位置
	protected int FeedAdjust = 0;		//フィード補正
	/**
	 * fOnTheFly matters only when fWriteAction is set: off adds a separate feed adjustment
	 * command, on adds inline start and end positions.
	 */
	protected boolean fOnTheFly = false;
	protected boolean fWriteAction = false;
	/**
	 * A value of -1 in Filter, Partation, WriteAddress, WriteArea or EPCFormat means the matching
	 * field is left out of the format command.
	 */
	protected int Filter = -1;			// Gen2 フィルタ
	protected int Partation = -1;		// Gen2 パーテーション
	protected int WriteAddress = -1;	// Tid用アドレス
	protected int WriteArea = -1;		// EPCタグ書き込みメモリ	
	protected int EPCFormat = -1;
	protected int TagKind = -1;
	/**
	 * Set from Extention field 1; when false, every command builder and size method does nothing.
	 */
	protected boolean fEnable = false;
	
	//********************************************************************************
	//
	//	[機能]	コンストラクタ
	//
	//	[引数] ProfileInterface profileInterface	
	//
	//	[戻値]	non
	//
	//********************************************************************************
	public Rfid(jp.co.talvito.bcp.library.Generate.ProfileInterface profileInterface) {
		super(profileInterface);
	}

	//********************************************************************************
	//
	//	[機能]	レイアウトファイルからの読み込み
	//
	//	[引数]	int		 		項目番号
	//			String			ファイル名
	//
	//	[戻値]	boolean			読み込み結果
	//							true-->成功  false-->失敗
	//
	//	[機能説明] レイアウトファイルを読み
	//			   オブジェクトプロパティにレイアウトファイルの項目情報を設定します
	//
	//********************************************************************************
	public boolean LoadFigure(int no, String path) {

		String			wKey;
		// 親クラスのLoadFigureを呼ぶ
		if ( !super.LoadFigure( no, path)) {
			return ( false);
		}
		// The section key is the item number in decimal, so item 3 reads key "3" in each section.
		wKey = String.format("%1$d", no);
		// 拡張処理
		if ( !SetExtentionSection( wKey, path)) {
			return ( false);
		}
		// PREXTENTION処理
		if ( !SetPREXTENTIONSection( wKey, path)) {
			return ( false);
		}
		// Sample処理
		if ( !SetSampleSection( wKey, path)) {
			return ( false);
		}
		super.CheckCrlf();
		return ( true);
	}

	//********************************************************************************
	//
	//	[機能]	フォーマット形式コマンド設定
	//
	//	[引数]	int			コントロールコード
	//			TRANSBLOCK	送信ブロック
	//			BarSet		プロファイルオブジェクト(↑に追加していくよ)
	//			ComStruct	送信エリア情報
	//
	//	[戻値]	boolean		true-->成功  false-->失敗 
	//
	//	[機能説明] フォーマットをプリンタに指示するコマンドを組み立てます
	//
	//********************************************************************************
	public boolean SetFormatCommand(int tCode, TRANSBLOCK tBlock, BarSet pSet, ComStruct str) {
		super.SetCtlCode( tCode);
		String			wField;
		byte[]			tData;
		// A disabled entry reports success without appending, matching the zero returned by
		// GetSendFormatSize.
		if ( !fEnable) {
			return ( true);
		}
		//--- 情報付加
		if ( fWriteAction && !fOnTheFly) {
			wField = String.format( "%1$c@003;%2$c%3$04d%4$c%5$c", cTop, FeedAdjust < 0 ? '-': '+', Math.abs(FeedAdjust),
									 cLast1, cLast2);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		//--- オブジェクト情報送信
		wField = String.format( "%1$cXB%2$02d;0000,0000,r", cTop, m_ObjID);
		tData = super.GetBytes( wField, wField.length(), null);
		System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
		tBlock.BlockSize += tData.length;
		// Tid情報
		if ( WriteAddress != -1 ) {				// Gen1
			wField = String.format( ",A%1$03d", WriteAddress);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// パーテーション情報
		if ( Partation != -1 ) {				// Gen2
			wField = String.format( ",P%1$01d", Partation);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// フィルタ情報
		if ( Filter != -1 ) {				// Gen2
			wField = String.format( ",F%1$01d", Filter);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}

		// 形状
		wField = String.format( ",T%1$02d", TagKind);
		tData = super.GetBytes( wField, wField.length(), null);
		System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
		tBlock.BlockSize += tData.length;

		// データフォーマット情報
		if ( EPCFormat != -1 ) {
			wField = String.format( ",D%1$02d", EPCFormat);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// データ種別情報
		wField = String.format( ",G%1$01d", DataKind);
		tData = super.GetBytes( wField, wField.length(), null);
		System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
		tBlock.BlockSize += tData.length;

		// With on-the-fly writing the positions go inline instead; StartPos 12 and EndPos 96 give
		// ",C1,S0012,E0096".
		if ( fWriteAction && fOnTheFly) {
			wField = String.format( ",C1,S%1$04d,E%2$04d", StartPos, EndPos);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// パスワード(アクセスパスワード)情報
		if ( AccessPassword != null && !AccessPassword.equals( "")) {				// アクセスパスワード
			wField = String.format( ",R%1$s", AccessPassword);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// パスワード(キルパスワード)情報
		if ( KillPassword != null && !KillPassword.equals( "")) {				// キルパスワード
			wField = String.format( ",K%1$s", KillPassword);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}

		// ロック情報
		if ( LockFunction != 99) {
			wField = String.format( ",L%1$02d", LockFunction);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// パスワード(実行パスワード)情報
		if ( ExecPassword != null && !ExecPassword.equals( "")) {				// 実行パスワード
			wField = String.format( ",J%1$s", ExecPassword);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// メモリ(W)情報
		if ( WriteArea != -1) {
			wField = String.format( ",B%1$02d", WriteArea);
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// インクリメント情報
		if ( Increment != 0 ) {
			wField = String.format( ",%1$c%2$010d", Increment >= 0 ? '+' : '-', Math.abs(Increment));
			tData = super.GetBytes( wField, wField.length(), null);
			System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
			tBlock.BlockSize += tData.length;
		}
		// 終了
		wField = String.format( "%1$c%2$c", cLast1, cLast2);
		tData = super.GetBytes( wField, wField.length(), null);
		System.arraycopy( tData, 0, tBlock.pBlock, tBlock.BlockSize, tData.length);
		tBlock.BlockSize += tData.length;

		return ( true);
	}

	//********************************************************************************
	//
	//	[機能]	データ用コマンド設定
	//
	//	[引数]	int			コントロールコード
	//			TRANSBLOCK	送信ブロック
	//			BarSet		プロファイルオブジェクト(↑に追加していくよ)
	//			ComStruct	送信エリア情報
	//
	//	[戻値]	boolean			true-->成功  false-->失敗
	//
	//	[機能説明] RFIDデータをプリンタに指示するコマンドを組み立てます
	//
	//********************************************************************************
	public boolean SetDataCommand( int tCode, TRANSBLOCK tBlock, BarSet pSet, ComStruct str) {
		super.SetCtlCode( tCode);

		String			szCommand2;
		byte[]			pCommand2;
		int				wSize, wRemaind, wOffSet;
		TRANSBLOCK		wTrans;
		byte[]			wData;
		if ( !fEnable) {
			return ( true);
		}
		// After these assignments m_szIssData and m_szIssData2 both hold the value m_szIssData had
		// on entry. GetSendDataSize sizes m_szIssData2, so its result reflects what is set here.
		m_szIssData2 = m_szIssData;
		m_szIssData = null;
		m_szIssData = m_szIssData2;
		m_szIssData2 = null;
		m_szIssData2 = m_szIssData;
		//--- データを送信
		szCommand2 = String.format("%1$cRB%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
		try {
			pCommand2 = szCommand2.getBytes( super.GetCurrentEncoding().name() );
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
			return ( false);
		}
		// Splits the bytes into pieces no larger than str.COMMANDSIZE, each placed in a block from
		// str.GetTransBlock; 250 bytes with COMMANDSIZE 100 go out as 100, 100 and 50.
		for (wOffSet = 0; pCommand2.length > wOffSet; wOffSet += wSize) {
			wRemaind = pCommand2.length - wOffSet;
			// 残りと送信エリアの小さいほうを取得
			wSize = Math.min(str.COMMANDSIZE, wRemaind);
			wData = new byte[wSize];									// 送信サイズ残り
			wTrans = str.GetTransBlock( wSize);		// 送信Blockルーチン

			System.arraycopy( pCommand2, wOffSet, wData, 0, wSize);
			System.arraycopy( wData, 0, wTrans.pBlock, wTrans.BlockSize, wSize);
			wTrans.BlockSize += wSize;
		}
		return ( true);
	}

	//********************************************************************************
	//
	//	[機能]	DataSize取得用
	//
	//	[引数]	void
	//
	//	[戻値]	int getDataSize	 必要容量
	//
	//	[機能説明]フォーマット形式コマンドのデータ長を求めます
	//
	//********************************************************************************
	public int GetSendFormatSize() {
		int			wGetDataSize;
		if ( !fEnable) {
			return ( 0);
		}
		// 26 counts the fields that are always sent: cTop(1) + "XB"(2) + two-digit id(2) + ";"(1)
		// + "0000,0000,r"(11) + ",Tnn"(4) + ",Gn"(3) + two terminators(2).
		wGetDataSize = 26;			//<XB>XB16;0000,0000,r[CR][LF]
		if ( fWriteAction && !fOnTheFly) {
			// cTop, "@003;", the sign, four digits and two terminators make 13.
			wGetDataSize += 13;
		}
		// These counts hold only while each number fits its formatted width.
		if ( WriteAddress != -1 ) {			// Gen1
			wGetDataSize += 5;			// ,Annn
		}
		if ( Partation != -1 ) {			// Gen2 Partation
			wGetDataSize += 3;			// ,Pn
		}
		if ( Filter != -1 ) {			// Gen2 Filter
			wGetDataSize += 3;			// ,Fn
		}
		if ( EPCFormat != -1 ) {		// Gen2 データフォーマット
			wGetDataSize += 4;			// ,Dnn
		}

		if ( fWriteAction && fOnTheFly) {
			wGetDataSize += 15;			// ,C1,Snnnn,Ennnn
		}
		if ( AccessPassword != null && !AccessPassword.equals( "")) {			// アクセスパスワード
			// CnvtPassword yields eight hex digits whenever it returns non-null, so ",R" plus
			// eight makes 10.
			wGetDataSize += 10;			// ,Rpppppppp 固定
		}
		if ( ExecPassword != null && !ExecPassword.equals( "")) {		// 実行パスワード
			wGetDataSize += 10;			// ,Jpppppppp 固定
		}
		// ",Lnn" is 4 bytes.
		if ( LockFunction != 99) {			// ロック
			wGetDataSize += 4;
		}
		if ( KillPassword != null && !KillPassword.equals( "")) {		// キルパスワード
			wGetDataSize += 10;			// ,Kpppppppp 固定
		}
		if ( WriteArea != -1) {				// 書き込みメモリ
			wGetDataSize += 4;			// ,Bnn
		}
		if ( Increment != 0) {				// ,snnnnnnnnnn
			// A comma, a sign and ten digits make 12.
			wGetDataSize += 12;
		}

		return ( wGetDataSize);
	}
	//********************************************************************************
	//
	//	[機能]	DataSize取得用
	//
	//	[引数]	void
	//
	//	[戻値]	int getDataSize	 必要容量
	//
	//	[機能説明]データ用コマンドのデータ長を求めます
	//
	//********************************************************************************
	public int GetSendDataSize() {

		int				wFileSize = 0;
		byte[]			pData = null;
		if ( !fEnable) {
			return ( 0);
		}
		try {
			pData = m_szIssData2.getBytes( super.GetCurrentEncoding().name() );
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		// An encoding failure is only printed, so the size then counts just the 8-byte command
		// frame.
		if ( pData == null ) {
			pData = new byte[0];
		}
		wFileSize =  pData.length + 8;			// +8は 先頭コード・RBnn;・終端コードの分

		return ( wFileSize);
	}

//********************************************************************************
//
//	[機能]	レイアウトファイルからの[拡張]読み込み
//
//	[引数]ファイル名
//
//	[戻値]	boolean			読み込み結果
//							true-->成功  false-->失敗
//
//	[機能説明] オブジェクトプロパティにレイアウトファイルの[拡張]項目情報を設定します
//
//********************************************************************************
	public boolean SetExtentionSection( String szCheckNo, String szFilePath) {
		String			wOrg;
		String			wField;
		int				wCount;

		// セクションの読み込み 拡張
		wOrg = GetPrivateProfileString( "Extention", szCheckNo, "", szFilePath);
		if ( wOrg.length() == 0) {
			wOrg = GetPrivateProfileString( "拡張", szCheckNo, "", szFilePath);
		}
		if ( wOrg.length() == 0) {
			return ( false);
		}
		wField = Generate.GetOneFieldFromString(wOrg, 1);	// Rfid有効無効
		try {
			fEnable = Integer.parseInt(wField) == 1;
		} catch (NumberFormatException e) {
			fEnable = false;
		}

		// TagKind may carry a ":" suffix and only the digits before it are parsed, so "24:EPC"
		// gives 24. A leading ":" leaves the whole field unparsable and TagKind becomes -1.
		wField = Generate.GetOneFieldFromString(wOrg, 3);	// TagKind
		try {
			wCount = wField.indexOf( ":");
			if ( wCount > 0) {
				TagKind = Integer.parseInt(wField.substring( 0, wCount));
			} else {
				TagKind = Integer.parseInt(wField);
			}
		} catch (NumberFormatException e) {
			TagKind = -1;
		}
		// For TagKind 24, a field ending in "(2)", such as "24:EPC(2)", reads WriteArea from field
		// 5 and clears EPCFormat. Every other case reads EPCFormat from field 4 and clears
		// WriteArea, so the format command never carries both ",B" and ",D".
		if ( TagKind == 24 && wField.length() > 2) {
			if ( wField.lastIndexOf("(2)") == wField.length() - 3) {
				EPCFormat = -1;
				wField = Generate.GetOneFieldFromString(wOrg, 5);	// WriteArea
				try {
					wCount = wField.indexOf( ":");
					if ( wCount > 0) {
						WriteArea = Integer.parseInt(wField.substring( 0, wCount));
					} else {
						WriteArea = Integer.parseInt(wField);
					}
				} catch (NumberFormatException e) {
					WriteArea = -1;
				}
			} else {
				WriteArea = -1;
				wField = Generate.GetOneFieldFromString(wOrg, 4);	// EPCFormat
				try {
					wCount = wField.indexOf( ":");
					if ( wCount > 0) {
						EPCFormat = Integer.parseInt(wField.substring( 0, wCount));
					} else {
						EPCFormat = Integer.parseInt(wField);
					}
				} catch (NumberFormatException e) {
					EPCFormat = -1;
				}
			}
		} else {
			WriteArea = -1;
			wField = Generate.GetOneFieldFromString(wOrg, 4);	// EPCFormat
			try {
				wCount = wField.indexOf( ":");
				if ( wCount > 0) {
					EPCFormat = Integer.parseInt(wField.substring( 0, wCount));
				} else {
					EPCFormat = Integer.parseInt(wField);
				}
			} catch (NumberFormatException e) {
				EPCFormat = -1;
			}
		}

		return ( true);
	}

//********************************************************************************
//
//	[機能]	レイアウトファイルからの[PREXTENTION]読み込み
//
//	[引数]ファイル名
//
//	[戻値]	boolean			読み込み結果
//							true-->成功  false-->失敗
//
//	[機能説明] オブジェクトプロパティにレイアウトファイルの[PREXTENTION]項目情報を設定します
//
//********************************************************************************
	public boolean SetPREXTENTIONSection( String szCheckNo, String szFilePath) {
		String			wOrg;
		String			wField;

		// セクションの読み込み
		wOrg = GetPrivateProfileString( "PREXTENTION", szCheckNo, "", szFilePath);
		if ( wOrg.length() == 0) {
			return ( false);					// 失敗
		}

		// Only TagKind 14 reads a write address from field 0; every other kind clears it, so ",A"
		// is omitted.
		if ( TagKind == 14) {					// １４の場合WritePostionあり
			wField = Generate.GetOneFieldFromString(wOrg, 0);	// WritePostion
			try {
				WriteAddress = Integer.parseInt(wField);
			} catch (NumberFormatException e) {
				WriteAddress = -1;
			}
		} else {
			WriteAddress = -1;
		}

		// Partition and filter are read from fields 1 and 2 only when EPCFormat is set to
		// something other than 0.
		if ( EPCFormat == 0 || EPCFormat == -1) {
			Partation = -1;
			Filter = -1;
		} else {
			wField = Generate.GetOneFieldFromString(wOrg, 1);	// Partation
			try {
				Partation = Integer.parseInt(wField);
			} catch (NumberFormatException e) {
				Partation = -1;
			}
			wField = Generate.GetOneFieldFromString(wOrg, 2);	// Filter
			try {
				Filter = Integer.parseInt(wField);
			} catch (NumberFormatException e) {
				Filter = -1;
			}
		}

		// Fields 3 to 7 hold the write options and fields 8 to 15 the Gen2 options of the same
		// entry.
		SetWriteOption(wOrg);
		SetGen2Option(wOrg);

		return ( true);
	}

	// WriteOption
	public void SetWriteOption( String wOrg) {
		// Field 3 turns writing on. Field 4 then chooses between a feed adjustment in field 5 and
		// start and end positions in fields 6 and 7. The branch not taken keeps its earlier
		// values, which the builders ignore.
		String			wField;

		wField = Generate.GetOneFieldFromString(wOrg, 3);	// WriteAction
		try {
			fWriteAction = Integer.parseInt(wField) == 1;
		} catch (NumberFormatException e) {
			fWriteAction = false;
		}
		if ( fWriteAction ) {
			wField = Generate.GetOneFieldFromString(wOrg, 4);	// TeidWriteOnTheFly
			try {
				fOnTheFly = Integer.parseInt(wField) == 1;
			} catch (NumberFormatException e) {
				fOnTheFly = false;
			}
			if ( !fOnTheFly) {
				wField = Generate.GetOneFieldFromString(wOrg, 5);	// TeidWriteFeedAdjust
				try {
					FeedAdjust = Integer.parseInt(wField);
				} catch (NumberFormatException e) {
					FeedAdjust = 0;
				}
			} else {
				wField = Generate.GetOneFieldFromString(wOrg, 6);	// StartPos
				try {
					StartPos = Integer.parseInt(wField);
				} catch (NumberFormatException e) {
					StartPos = 0;
				}
				wField = Generate.GetOneFieldFromString(wOrg, 7);	// EndPos
				try {
					EndPos = Integer.parseInt(wField);
				} catch (NumberFormatException e) {
					EndPos = 0;
				}
			}
		}
	}

	// Gen2Option
	public void SetGen2Option( String wOrg) {
		String			wField;

		// Clears all Gen2 values first, so a tag kind other than 24, or a switched-off option,
		// never keeps settings from an earlier load.
		AccessPassword = null;
		ExecPassword = null;
		KillPassword = null;
		LockFunction = 99;

		if ( TagKind != 24) {		// EpcTag 以外
			return;
		}
		// Each password is read only when its on/off field is exactly 1; a flag of 1 with fewer
		// than four characters still leaves null.
		wField = Generate.GetOneFieldFromString(wOrg, 8);	// AccessPasswordON/OFF
		try {
			if ( Integer.parseInt(wField) == 1) {
				wField = Generate.GetOneFieldFromString(wOrg, 9);	// AccessPassword
				AccessPassword = CnvtPassword( wField);
			}
		} catch (NumberFormatException e) {
			AccessPassword = null;
		}
		wField = Generate.GetOneFieldFromString(wOrg, 10);	// ExecPasswordON/OFF
		try {
			if ( Integer.parseInt(wField) == 1) {
				wField = Generate.GetOneFieldFromString(wOrg, 11);	// ExecPassword
				ExecPassword = CnvtPassword( wField);
			}
		} catch (NumberFormatException e) {
			ExecPassword = null;
		}
		wField = Generate.GetOneFieldFromString(wOrg, 12);	// KillPasswordON/OFF
		try {
			if ( Integer.parseInt(wField) == 1) {
				wField = Generate.GetOneFieldFromString(wOrg, 13);	// KillPassword
				KillPassword = CnvtPassword( wField);
			}
		} catch (NumberFormatException e) {
			KillPassword = null;
		}
		wField = Generate.GetOneFieldFromString(wOrg, 14);	// LockFunction
		try {
			int		i;
			i = wField.indexOf(":");
			if ( i > 0) {
				LockFunction = Integer.parseInt(wField.substring(0, i));
			} else {
				LockFunction = Integer.parseInt(wField);
			}
		} catch (NumberFormatException e) {
			LockFunction = 99;
		}
		// The lock value is field 14's number plus field 15's, so 10 and 2 give 12, sent as
		// ",L12"; a non-numeric field 15 leaves the base value.
		if ( LockFunction != 99) {
			wField = Generate.GetOneFieldFromString(wOrg, 15);	// LockFunction
			try {
				LockFunction += Integer.parseInt(wField);
			} catch (NumberFormatException e) {
				LockFunction += 0;
			}
		}
	}

	// Password限定(簡易)変換
	public String CnvtPassword( String wInField) {
		// Hex-encodes the low byte of each of the first four characters, so "abcd" becomes
		// "61626364". Extra characters are dropped, and null, empty or shorter input yields null.
		String			wOutField = null;
		if ( wInField == null || wInField.equals("")) {
			return ( wOutField);
		}
		try {			
			wOutField = String.format("%1$02X%2$02X%3$02X%4$02X", (byte)wInField.charAt(0), (byte)wInField.charAt(1)
																, (byte)wInField.charAt(2), (byte)wInField.charAt(3));
		} catch (NumberFormatException e) {
			return ( null);
		} catch (IndexOutOfBoundsException e) {
			return ( null);
		}
		return ( wOutField);
	}
	//********************************************************************************
	//
	//	[機能]	レイアウトファイルからの[サンプル]読み込み
	//
	//	[引数]ファイル名
	//
	//	[戻値]	boolean			読み込み結果
	//							true-->成功  false-->失敗
	//
	//	[機能説明] サンプルプリンタの印刷データ設定します
	//
	//********************************************************************************
	public boolean SetSampleSection(String no, String path) {
		String			wOrg;
		String			wField;
		int				wCount;

		// セクションの読み込み
		wOrg = GetPrivateProfileString( "Sample", no, "", path);
		if ( wOrg.length() == 0) {
			wOrg = GetPrivateProfileString( "データ", no, "", path);
		}
		if ( wOrg.length() == 0) {
			return ( false);
		}
		wField = Generate.GetOneFieldFromString(wOrg, 0);	// DataKind
		try {
			wCount = wField.indexOf( ":");
			if ( wCount > 0) {
				DataKind = Integer.parseInt(wField.substring( 0, wCount));
			} else {
				DataKind = Integer.parseInt(wField);
			}
		} catch (NumberFormatException e) {
			DataKind = 0;
		}

		// Field 2 is read only when field 1 is 1; any unparsable value leaves Increment at 0, so
		// no increment is sent.
		wField = Generate.GetOneFieldFromString(wOrg, 1);	// Increment
		try {
			if ( Integer.parseInt(wField) == 1) {
				wField = Generate.GetOneFieldFromString(wOrg, 2);	// IncrementValue
				Increment = Integer.parseInt(wField);
			} else {
				Increment = 0;
			}
		} catch (NumberFormatException e) {
			Increment = 0;
		}

		// Field 3 is the data that SetDataCommand sends.
		wField = Generate.GetOneFieldFromString(wOrg, 3);	// Data
		m_szIssData = wField;

		return ( true);
	}

	public int CheckObjID() {
		return ( 20);
	}

	protected void finalize() {

	}
}
