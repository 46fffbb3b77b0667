/*
 * Circle figure. LoadFigure first loads the base figure data. It then reads the draw flag from the
 * "Extention" section, falling back to "拡張", and the line width and radius from "PREXTENTION",
 * each keyed by the figure number. SetDataCommand formats one LC command from the field rectangle
 * and line width, then appends it to comStruct's transmit blocks in chunks of at most COMMANDSIZE
 * bytes.
 */
package jp.co.talvito.bcp.library;

class Circle extends Figure {
	protected int Radius;						// 半径
	protected int PointLine;					// 線の太さ
	protected int DrawFlag;						// 描画種類

	public Circle(Generate.ProfileInterface pi) {
		super(pi);

		Radius = 0;
		PointLine = 0;
		DrawFlag = 0;
	}

	@Override
	public boolean LoadFigure(int no, String pfile) {
		if (super.LoadFigure(no, pfile) == false) {
			return false;
		}

		// Extension
		// DrawTypeの取得
		String key = String.format("%1$d", no);
		// The key is the figure number in decimal, so figure 3 looks up "3". If the English
		// section name has no entry, the Japanese one is tried.
		String ret = GetPrivateProfileString("Extention", key, "", pfile);
		if (ret.length() == 0) {
			ret = GetPrivateProfileString("拡張", key, "", pfile);
		}

		// Without an entry in either section, the whole figure fails to load.
		if (ret.length() == 0) {
			return false;
		}
		String	pnt = Generate.GetOneFieldFromString(ret, 0);
		try {
			DrawFlag = Integer.parseInt(pnt);
		} catch (NumberFormatException e) {
			DrawFlag = 0;
		}

		// Values in this section that do not parse as integers leave PointLine and Radius at 0.
		ret = GetPrivateProfileString("PREXTENTION", key, "", pfile);
		// LineWidthの取得 
		pnt = Generate.GetOneFieldFromString(ret, 0);
		try {
			PointLine = Integer.parseInt(pnt);
		} catch (NumberFormatException e) {
			PointLine = 0;
		}

		// Radiusの取得 
		pnt = Generate.GetOneFieldFromString(ret, 2);
		// Radius comes from field 2. Field 1 of this entry is not read here.
		try {
			Radius = Integer.parseInt(pnt);
		} catch (NumberFormatException e) {
			Radius = 0;
		}

		return true;
	}

	// 送信用コントロールコード
	public boolean SetDataCommand(int CtlCode, TRANSBLOCK block, BarSet cmdset, ComStruct comStruct) {
		String	value;
		byte[]	cmdout;
		TRANSBLOCK	targetblock;
		int		nLength,
			nSendLen;

		super.SetCtlCode(CtlCode);

		// LCコマンド
		int width = (Math.max(mFieldRect.getLeft(), mFieldRect.getRight()) - Math.min(mFieldRect.getLeft(), mFieldRect.getRight())) / 2;
		// When both vertical coordinates are at most 9999, they are zero-padded to four digits,
		// for example top 120 becomes "0120". Otherwise they are padded to five.
		if ((mFieldRect.getTop() <= 9999) && (mFieldRect.getBottom() <= 9999)) {
			value = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,1,%6$d,%7$03d%8$c%9$c"
					, cTop, mFieldRect.getLeft(), mFieldRect.getTop(), mFieldRect.getRight()
					, mFieldRect.getBottom(), PointLine, width, cLast1, cLast2);
		} else {
			value = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,1,%6$d,%7$03d%8$c%9$c"
					, cTop, mFieldRect.getLeft(), mFieldRect.getTop(), mFieldRect.getRight()
					, mFieldRect.getBottom(), PointLine, width, cLast1, cLast2);
		}
		byte[] barcmd = GetBytes(value, value.length(), null);
		int startpos = 0;
		// Splits the command into pieces of at most COMMANDSIZE bytes. Example: 70 bytes with a
		// COMMANDSIZE of 32 are sent as 32, 32 and 6.
		while (barcmd.length > startpos) {
			nLength = barcmd.length - startpos;
			nSendLen = Math.min(comStruct.COMMANDSIZE, nLength);
			cmdout = new byte[nSendLen];
			// 送りたいサイズ分の送信ブロックを取得
			targetblock = comStruct.GetTransBlock(nSendLen);
			System.arraycopy(barcmd, startpos, cmdout, 0, nSendLen);
			// Appends after the bytes already in the block, then moves BlockSize past them.
			System.arraycopy(cmdout, 0, targetblock.pBlock, targetblock.BlockSize, nSendLen);
			targetblock.BlockSize += nSendLen;
			startpos += nSendLen;
		}

		return	true;
	}

	// 送信データサイズ
	public int GetSendDataSize() {
				// Fixed value that does not depend on the loaded fields.
				return 33;
	}

	@Override
	protected void finalize() {

	}
}
