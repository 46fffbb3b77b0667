/*
 * Loads a rounded rectangle entry from the layout file and builds the printer command that draws
 * it. LoadFigure reads DrawFlag from the Extention (or 拡張) section, and PointLine and Radius from
 * PREXTENTION fields 0 and 2. SetDataCommand formats the figure rectangle with PointLine and
 * Radius into one "LC" command, split across transmission blocks. GetSendDataSize reports a fixed
 * length.
 */
package jp.co.talvito.bcp.library;

class RoundRect extends Figure {
	protected int Radius = 0;
	protected int PointLine = 0;
	protected int DrawFlag = 0;
	protected int PointNum = 0;
	protected int Color = 0;

	public RoundRect(Generate.ProfileInterface profileInterface) {
		super(profileInterface);
	}

	public boolean LoadFigure( int no, String path) {
		String			wField, wKey, wOrg;
		// 親クラス
		if ( !super.LoadFigure( no, path)) {
			return ( false);
		}
		wKey = Integer.toString(no);
		wOrg = GetPrivateProfileString( "Extention", wKey, "", path);
		if ( wOrg.length() == 0) {
			wOrg = GetPrivateProfileString( "拡張", wKey, "", path);
		}
		// Only a missing Extention entry fails the load; an empty PREXTENTION entry is not
		// checked.
		if ( wOrg.length() == 0) {
			return ( false);
		}

		wField = Generate.GetOneFieldFromString(wOrg, 0);	// DrawFlag
		try {
			DrawFlag = Integer.parseInt(wField); 
		} catch (NumberFormatException e) {
			DrawFlag = 0;
		}
		wOrg = GetPrivateProfileString( "PREXTENTION", wKey, "", path);
		wField = Generate.GetOneFieldFromString(wOrg, 0);	// PointLine
		try {
			PointLine = Integer.parseInt(wField); 
		} catch (NumberFormatException e) {
			PointLine = 0;
		}
		wField = Generate.GetOneFieldFromString(wOrg, 2);	// Radius
		try {
			Radius = Integer.parseInt(wField); 
		} catch (NumberFormatException e) {
			Radius = 0;
		}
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
	//	[機能説明] 角丸四角形をプリンタに指示するコマンドを組み立てます
	//
	//********************************************************************************
	public boolean SetDataCommand( int tCode, TRANSBLOCK tBlock, BarSet pSet, ComStruct str)
	{
		super.SetCtlCode( tCode);
		//<ESC>"LC;0100,0100,0400,0400,1,5,030<ESC><CR>"
		byte[]			pLine;
		String			szLine;
		// When top or bottom exceeds 9999, both vertical coordinates are padded to five digits, so
		// top 10500 prints as "10500" while left and right stay at four digits.
		if ( mFieldRect.getTop() > 9999 || mFieldRect.getBottom() > 9999) {
			szLine = String.format( "%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,1,%6$d,%7$03d%8$c%9$c", cTop, mFieldRect.getLeft(), mFieldRect.getTop()
					 , mFieldRect.getRight(), mFieldRect.getBottom(), PointLine, Radius, cLast1, cLast2);

		} else {
			szLine = String.format( "%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,1,%6$d,%7$03d%8$c%9$c", cTop, mFieldRect.getLeft(), mFieldRect.getTop()
					 , mFieldRect.getRight(), mFieldRect.getBottom(), PointLine, Radius, cLast1, cLast2);
		}

		pLine = super.GetBytes( szLine, szLine.length(), null);
		int				wSize;
		TRANSBLOCK		wTrans;
		int wOffSet = 0;
		byte[] wData;
		// Copies the command in pieces no larger than str.COMMANDSIZE, one block each from
		// str.GetTransBlock.
		while ( pLine.length > wOffSet) {
			wSize = Math.min(str.COMMANDSIZE, pLine.length - wOffSet);
			wData = new byte[wSize];				// 送信サイズ残り
			wTrans = str.GetTransBlock( wSize);		// 送信Blockルーチン
			System.arraycopy( pLine, wOffSet, wData, 0, wSize);
			System.arraycopy( wData, 0, wTrans.pBlock, wTrans.BlockSize, wSize);
			wTrans.BlockSize += wSize;
			wOffSet += wSize;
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
	//	[機能説明]データ用コマンドのデータ長を求めます
	//
	//********************************************************************************
	public int GetSendDataSize() {
		// 33 is the four-digit layout: cTop(1) + "LC;"(3) + four four-digit coordinates with three
		// commas(19) + ",1,"(3) + one-digit PointLine(1) + ","(1) + three-digit Radius(3) + two
		// terminators(2).
		return ( 33);
	}

}
