/*
 * Turns one text field of a label layout into printer command bytes. LoadFigure reads the field's
 * settings and sample text from a profile file into the fields below, and every later call depends
 * on those fields. SetFormatCommand works out a character cell size and an anchor point, stores
 * the point in m_PrnPosX/m_PrnPosY, and writes a raster ("PC") or outline ("PV") format command
 * depending on selectFont. SetDataCommand copies m_szIssData into the working string m_szIssData2,
 * can decorate it as a number, trims it to charlen, then frames it and appends it in chunks.
 * GetSendDataSize measures m_szIssData2 as it currently stands, so it only matches the data
 * command after SetDataCommand has prepared that string.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Text extends Figure {

// Constructor
public Text(Generate.ProfileInterface ProfileFunc) {
    super(ProfileFunc);
}
// Destructor
@Override
protected void finalize() {
}

///////////////////////////////////////////
// Utility

protected void CharTurnPos(IntRef pX, IntRef pY, int ChrWidth, int ChrHeight)
{
	// 文字配置位置を調整
	switch (rotayLine) {
	// rotayLine picks the edge of mFieldRect that the line runs from, DrawFlag picks the anchor
	// along that edge, and rotaChar then offsets the point by the character cell. A rotayLine
	// outside 0..3 leaves pX and pY as they were, apart from the clamp at the end. For rotayLine 0
	// the anchor is an X value: with left 100 and right 300, centre gives 200, right gives 300 and
	// left gives 100.
	case 0:
		switch (DrawFlag) {
		case 1: // center
		case 3:
			pX.setIntValue(mFieldRect.getLeft() + (mFieldRect.getRight() - mFieldRect.getLeft()) / 2);
			break;
		case 2: // right
			pX.setIntValue(mFieldRect.getRight());
			break;
		case 0: // left
		default:
			pX.setIntValue(mFieldRect.getLeft());
			break;
		}

		switch (rotaChar) {
		// With top 50 and ChrHeight 35, rotaChar 0 puts Y at 85, one character height below the
		// top edge.
		case 0:
			pX.setIntValue(pX.getIntValue());
			pY.setIntValue(mFieldRect.getTop() + ChrHeight);
			break;
		case 1:
			pX.setIntValue(pX.getIntValue() + ChrHeight);
			pY.setIntValue(mFieldRect.getTop());
			break;
		case 2:
			pX.setIntValue(pX.getIntValue() - ChrWidth);
			pY.setIntValue(mFieldRect.getTop() + ChrHeight);
			break;
		default:
			pX.setIntValue(pX.getIntValue() + ChrWidth * 2);
			pY.setIntValue(mFieldRect.getTop() + ChrHeight);
			break;
		}
		break;

	// rotayLine 3 anchors along Y and mirrors case 0. Left alignment starts at the bottom edge,
	// right alignment at the top edge, and centre is the midpoint measured up from the bottom.
	case 3:
		switch (DrawFlag) {
		case 1: // center
		case 3:
			pY.setIntValue(mFieldRect.getBottom() - (mFieldRect.getBottom() - mFieldRect.getTop()) / 2);
			break;
		case 2: // right
			pY.setIntValue(mFieldRect.getTop());
			break;
		case 0: // left
		default:
			pY.setIntValue(mFieldRect.getBottom());
			break;
		}

		switch (rotaChar) {
		case 0:
			pX.setIntValue((mFieldRect.getLeft()));
			pY.setIntValue((pY.getIntValue()));
			break;
		case 1:
			pX.setIntValue((mFieldRect.getLeft()));
			pY.setIntValue((pY.getIntValue() - ChrHeight));
			break;
		case 2:
			pX.setIntValue((mFieldRect.getLeft() + ChrHeight));
			pY.setIntValue((pY.getIntValue() - ChrWidth * 2));
			break;
		default:
			pX.setIntValue((mFieldRect.getLeft() + ChrHeight));
			pY.setIntValue((pY.getIntValue()));
			break;
		}
		break;

	// rotayLine 2 mirrors case 0 horizontally: left alignment anchors at the right edge and right
	// alignment at the left edge.
	case 2:
		switch (DrawFlag) {
		case 1: // center
		case 3:
			pX.setIntValue(mFieldRect.getRight() - (mFieldRect.getRight() - mFieldRect.getLeft()) / 2);
			break;
		case 2: // right
			pX.setIntValue(mFieldRect.getLeft());
			break;
		case 0: // left
		default:
			pX.setIntValue(mFieldRect.getRight());
			break;
		}

		switch (rotaChar) {
		case 0:
			pX.setIntValue(pX.getIntValue() - ChrHeight);
			pY.setIntValue(mFieldRect.getBottom());
			break;
		case 1:
			pX.setIntValue(pX.getIntValue() - ChrWidth * 2);
			pY.setIntValue(mFieldRect.getBottom() - ChrHeight);
			break;
		case 2:
			pX.setIntValue(pX.getIntValue());
			pY.setIntValue(mFieldRect.getBottom() - ChrHeight);
			break;
		default:
			pX.setIntValue(pX.getIntValue());
			pY.setIntValue(mFieldRect.getBottom());
			break;
		}
		break;

	// rotayLine 1 anchors along Y from the top edge: left alignment uses the top, right alignment
	// the bottom.
	case 1:
		switch (DrawFlag) {
		case 1: // center
		case 3:
			pY.setIntValue(mFieldRect.getTop() + (mFieldRect.getBottom() - mFieldRect.getTop()) / 2);
			break;
		case 2: // right
			pY.setIntValue(mFieldRect.getBottom());
			break;
		case 0: // left
		default:
			pY.setIntValue(mFieldRect.getTop());
			break;
		}

		switch (rotaChar) {
		case 0:
			pX.setIntValue(mFieldRect.getRight() - ChrHeight);
			pY.setIntValue(pY.getIntValue() + ChrWidth * 2);
			break;
		case 1:
			pX.setIntValue(mFieldRect.getRight() - ChrHeight);
			pY.setIntValue(pY.getIntValue());
			break;
		case 2:
			pX.setIntValue(mFieldRect.getLeft() + ChrHeight);
			pY.setIntValue(pY.getIntValue());
			break;
		default:
			pX.setIntValue(mFieldRect.getLeft() + ChrWidth);
			pY.setIntValue((pY.getIntValue() + ChrHeight));
			break;
		}
		break;
	}

	// The offsets can push the point past the origin, for example left 10 minus a ChrWidth of 17,
	// so negative coordinates are clamped to 0.
	if (pX.getIntValue() < 0) {
		pX.setIntValue(0);
	}

	if (pY.getIntValue() < 0) {
		pY.setIntValue(0);
	}

	return;
}

protected boolean DecorateCharField()
{
	// Only the text before the first CRLF is decorated. The steps then run in a fixed order, each
	// on the previous result: zero suppression, separator, decimal point, thousands commas and
	// finally the leading character.
	int pos = m_szIssData2.indexOf("\r\n");
	if (pos != -1) {
		m_szIssData2 = m_szIssData2.substring(0, pos);
	}

	// ０サプレス
	if (ZeroSup != 0) {
		// Leading '0' and ' ' characters are stripped, but the last character always stays. "0007"
		// becomes "7", "000" becomes "0", and an empty string stays empty.
		for (;;) {
			if (m_szIssData2.length() == 0) {
				break;
			}
			char ch = m_szIssData2.charAt(0);
			if ((ch != '0') && (ch != ' ')) {
				break;
			}

			int cnt = m_szIssData2.length() - 1;
			if (cnt <= 0) {
				break;
			}
			m_szIssData2 = m_szIssData2.substring(1, cnt + 1);
		}
	}

	// 区切り文字の挿入
	if (cData != 0) {
		// cData is inserted before the last 2 characters, then before the last 5. "12345678"
		// becomes "123456-78" and then "1234-56-78". "123" becomes only "1-23", and "12" is left
		// unchanged.
		for (pos = 0; pos < 2; pos++) {
			int len = m_szIssData2.length();
			int len1 = len - (pos * 3 + 2);

			if (len1 <= 0) {
				break;
			}

			String left = m_szIssData2.substring(0, len1);
			String right = m_szIssData2.substring(m_szIssData2.length() - (pos * 3 + 2));
			m_szIssData2 = left + cData + right;
		}
	}

	// 小数点指定
	if (iDecimal != 0) {
		String work = m_szIssData2;
		int dataCnt = m_szIssData2.length();

		// When there are no more digits than iDecimal, the text is padded as a fraction: iDecimal
		// 3 turns "5" into "0.005" and "123" into "0.123". Otherwise a point goes before the last
		// iDecimal characters, so "12345" with 2 becomes "123.45".
		if (dataCnt <= iDecimal) {
			m_szIssData2 = "0." + new String(new char[iDecimal - dataCnt]).replace('\0', '0');
			m_szIssData2 = m_szIssData2 + work;
		}
		else {
			work = m_szIssData2.substring(0, dataCnt - iDecimal);
			work += ".";
			work += m_szIssData2.substring(m_szIssData2.length() - iDecimal);
			m_szIssData2 = work;
		}
	}

	// ３桁セパレータ
	int dataCnt;
	if (iDelimita != 0) {
		// The loop ends with dataCnt one past the index of the last '.', or at 0 when the text has
		// no point.
		for (dataCnt = m_szIssData2.length(); dataCnt > 0; dataCnt--) {
			if (m_szIssData2.charAt(dataCnt - 1) == '.') {
				if (m_szIssData2.charAt(dataCnt - 1) != ' ') {
					break;
				}
			}
		}

		if (dataCnt == 0) {
			// Without a point, commas go every three characters from the right. "1234567" becomes
			// "1234,567" and then "1,234,567"; "123" gets no comma.
			for (pos = 0; ; pos++) {
				int len = m_szIssData2.length();
				int len1 = len - (pos * 4 + 3);

				if (len1 <= 0) {
					break;
				}

				String left = m_szIssData2.substring(0, len1);
				left += ",";
				String right = m_szIssData2.substring(m_szIssData2.length() - (pos * 4 + 3));
				m_szIssData2 = left;
				m_szIssData2 += right;
			}
		}
		else {
			// With a point, len2 is the number of characters after it, and pos is subtracted
			// because each inserted comma shifts the point right by one. "1234567.89" (dataCnt 8)
			// becomes "1234,567.89" and then "1,234,567.89".
			for (pos = 0; ; pos++) {
				int len = m_szIssData2.length();
				int len2 = len - dataCnt - pos;
				int len1 = len - (pos * 4 + 3 + (len2 + 1));

				if (len1 <= 0) {
					break;
				}

				String left = m_szIssData2.substring(0, len1);
				left += ",";
				String right = m_szIssData2.substring(m_szIssData2.length() - (pos * 4 + 3 + (len2 + 1)));

				m_szIssData2 = left;
				m_szIssData2 += right;
			}
		}
	}

	// 先頭文字指定
	if (cTop1 != 0) {
		// The leading character is added after comma grouping, so it never counts toward the
		// groups.
		m_szIssData2 = cTop1 + m_szIssData2;
	}

	return true;
}

protected void SetCharPosition()
{
	String temp;
	int len = m_szIssData2.length();

	// Right alignment (DrawFlag 2) keeps the tail of the string. CharType 0 and 2 drop len -
	// charlen leading characters, so charlen 5 turns "1234567" into "34567". CharType 1 drops that
	// count rounded down to even: charlen 4 and length 7 drop 2.
	switch (CharType) {

	case 0:
	case 2:
		if (DrawFlag == 2) {
			// 指定文字数が少ない場合
			int dotCnt;

			if (len < charlen) {
				dotCnt = 0;
			}
			else {
				dotCnt = Math.abs(charlen - len);
			}

			temp = m_szIssData2.substring(dotCnt);
		}
		else {
			temp = m_szIssData2;
		}
		break;

	case 1:
		if (DrawFlag != 2) {
			temp = m_szIssData2;
		}
		else {
			int Uint16Cnt;

			if (len < charlen) {
				Uint16Cnt = 0;
			}
			else {
				Uint16Cnt = Math.abs(charlen - len) / 2;
				Uint16Cnt *= 2;
			}

			temp = m_szIssData2.substring(Uint16Cnt);
		}
		break;
		
	// Any other CharType empties the data.
	default:
		temp = "";
		break;
	}


	int len1 = temp.length();
	// Text shorter than charlen is kept as is; anything else is cut to at most charlen*2
	// characters. A right-aligned CharType 0 result of exactly charlen passes unchanged. A
	// left-aligned "ABCDEFGHIJKL" with charlen 5 becomes "ABCDEFGHIJ", and charlen 0 empties the
	// text.
	if (len1 < charlen) {
		m_szIssData2 = temp;
	}
	else {
		// 指定文字数までで切る
		int EndPos;

		EndPos = Math.min((charlen * 2), temp.length());

		temp = temp.substring(0, EndPos);
		m_szIssData2 = temp;
	}

	return;
}

///////////////////////////////////////////
// Override

@Override
public boolean LoadFigure(int Index,String path)
{
	// The base class loads its part first; if it fails, nothing here is read.
	if (!super.LoadFigure(Index,path)) {
		return false;
	}

	int pos = 0;

	// Get Parameters

	String indexKey = Integer.toString(Index);
	String key;
	// 拡張フィールド設定情報読み込み
	String extFld = GetPrivateProfileString("Extention",indexKey,"",path);
	// The English section name is tried first, then the Japanese one. If both are missing the
	// method returns false, and fields the base class already set stay set.
	if (extFld.length() == 0) extFld = GetPrivateProfileString("拡張",indexKey,"",path);

	if (extFld.length() == 0) {
		return false;
	}

	// Values are taken by position within the entry. Any number that fails to parse falls back to
	// 0.
	key = Generate.GetOneFieldFromString(extFld,0);
	// 文字数
	try {
		charlen = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		charlen = 0;
	}

	key = Generate.GetOneFieldFromString(extFld,4);
	// 表示位置
	try {
		DrawFlag = Integer.parseInt(key);
		// Values above 2 are capped at 2. Negative values pass through and fall to the
		// left-alignment default in CharTurnPos.
		DrawFlag = (DrawFlag > 2) ? 2 : Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		DrawFlag = 0;
	}

	key = Generate.GetOneFieldFromString(extFld,7);
	// 強調印字
	try {
		kyou = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		kyou = 0;
	}

	key = Generate.GetOneFieldFromString(extFld,9);
	// 文字列回転角度
	try {
		rotayLine = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		rotayLine = 0;
	}
	// The same angle is kept twice: rotayLine drives positioning and size selection, while
	// RotateString is what the format commands print.
	RotateString = rotayLine;

	key = Generate.GetOneFieldFromString(extFld,10);
	// 文字回転角度
	try {
		rotaChar = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		rotaChar = 0;
	}
	RotateChar = rotaChar;
	
	// Only an exact "0" in field 11 turns numeric decoration off; any other text turns it on. When
	// it is off, the numeric fields below keep whatever they held before.
	key = Generate.GetOneFieldFromString(extFld,11);
	// 数値変換
    if (key.compareTo("0") == 0)
		NumFlag = false;
	else
		NumFlag = true;

	if (NumFlag) {
		key = Generate.GetOneFieldFromString(extFld,12);
		try {
			ZeroSup = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			ZeroSup = 0;
		}

		key = Generate.GetOneFieldFromString(extFld,13);
		try {
			pos = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			pos = 0;
		}
		
		key = Generate.GetOneFieldFromString(extFld,14);
		// Each option is a switch field followed by a value field. Here a non-zero switch in field
		// 13 makes the first character of field 14 the check digit setting.
		iCheckDigit = (pos != 0) ? key.charAt(0) : 0;

		key = Generate.GetOneFieldFromString(extFld,15);
		try {
			pos = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			pos = 0;
		}
		
		key = Generate.GetOneFieldFromString(extFld,16);
		try {
			Increment = (pos != 0) ? Long.parseLong(key) : 0;
		}
		catch (NumberFormatException e) {
			Increment = 0;
		}

		key = Generate.GetOneFieldFromString(extFld,17);
		try {
			pos = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			pos = 0;
		}
		
		key = Generate.GetOneFieldFromString(extFld,18);
		try {
			iDecimal = (pos != 0) ? Integer.parseInt(key) : 0;
		}
		catch (NumberFormatException e) {
			iDecimal = 0;
		}

		key = Generate.GetOneFieldFromString(extFld,19);
		try {
			pos = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			pos = 0;
		}
		
		// Field 19 is only a switch, so iDelimita becomes 3 or 0.
		iDelimita = (pos != 0) ? 3 : 0;

		key = Generate.GetOneFieldFromString(extFld,20);
		try {
			pos = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			pos = 0;
		}
		
		// The leading character is always a backslash; only its switch comes from the file.
		cTop1 = (pos != 0) ? '\\' : 0;

		key = Generate.GetOneFieldFromString(extFld,21);
		try {
			pos = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			pos = 0;
		}
		
		key = Generate.GetOneFieldFromString(extFld,22);
		cData = (pos != 0) ? key.charAt(0) : 0;

		// Conflicting options are resolved in this order. Any decoration or check digit cancels
		// Increment, any decoration cancels the check digit, and a decimal point, commas or a
		// leading character cancel the separator. For example, a file that enables both increment
		// and decimal point loads with Increment 0.
		if ((iCheckDigit != 0) | (iDecimal != 0) | (cData != 0) | (iDelimita != 0) | (cTop1 != 0)) {
			Increment = 0;
		}

		if ((ZeroSup != 0) | (iDecimal != 0) | (cData != 0) | (iDelimita != 0) | (cTop1 != 0)) {
			iCheckDigit = 0;
		}

		if ((iDecimal != 0) | (iDelimita != 0) | (cTop1 != 0)) {
			cData = 0;
		}
	}

	// プロポーショナルフォント設定情報読み込み
	String VFont = GetPrivateProfileString("PREXTENTION",indexKey,"",path);

	key = Generate.GetOneFieldFromString(VFont,0);
	// フォントタイプ
	try {
		selectFont = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		selectFont = 0;
	}

	// Font and both sizes are kept as text. The raster command prints them verbatim and uses them
	// as magnification keys, while the outline path parses the sizes as numbers.
	Font = Generate.GetOneFieldFromString(VFont,1);

	xSize = Generate.GetOneFieldFromString(VFont,2);

	ySize = Generate.GetOneFieldFromString(VFont,3);

	key = Generate.GetOneFieldFromString(VFont,4);
	try {
		CharType = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		CharType = 0;
	}

	key = Generate.GetOneFieldFromString(VFont,5);
	try {
		// If field 5 yields no character, the exception is printed and Back keeps its previous
		// value.
		Back = key.charAt(0);
	} catch (Exception e) {
		e.printStackTrace();
	}

	key = Generate.GetOneFieldFromString(VFont,8);
	// 字間
	try {
		Interval = Integer.parseInt(key);
	}
	catch (NumberFormatException e) {
		Interval = 0;
	}

	// Back 'B' means no background box, so both box dimensions are forced to 0.
	if (Back != 'B') {
		key = Generate.GetOneFieldFromString(VFont,9);
		// 横
		try {
			BackWidth = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			BackWidth = 0;
		}

		key = Generate.GetOneFieldFromString(VFont,10);
		// たて
		try {
			BackHeight = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			BackHeight = 0;
		}
	}
	else {
		BackWidth = 0;
		BackHeight = 0;
	}

	// Double-strike amounts are only read when emphasis (kyou) is on; otherwise they are 0.
	if (kyou != 0) {
		key = Generate.GetOneFieldFromString(VFont,11);
		// 横
		try {
			xDoubleStrike = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			xDoubleStrike = 0;
		}

		key = Generate.GetOneFieldFromString(VFont,12);
		// たて
		try {
			yDoubleStrike = Integer.parseInt(key);
		}
		catch (NumberFormatException e) {
			yDoubleStrike = 0;
		}
	}
	else {
		xDoubleStrike = 0;
		yDoubleStrike = 0;
	}

	// 文字情報フィールドサンプルデータ読み込み
	String sample = GetPrivateProfileString("Sample",indexKey,"",path);
	// Sample data is required: the English section is tried, then the Japanese one, and if both
	// are empty the method returns false.
	if (sample.length() == 0) sample = GetPrivateProfileString("データ",indexKey,"",path);

	if (sample.length() == 0) {
		return false;
	}

	// The first sample field becomes m_szIssData, the source text that SetDataCommand later copies
	// into m_szIssData2.
	m_szIssData = Generate.GetOneFieldFromString(sample,0);

	CheckCrlf();

	return true;
}

@Override
public int CheckObjID()
{
	// selectFont 0 (raster) reports 1; any other value (outline) reports 2.
	return (selectFont == 0) ? 0x01 : 0x02;
}

@Override
public boolean SetFormatCommand(int nPrinterType, TRANSBLOCK pTrn, final BarSet pBarTemplete, final ComStruct sp)
{
	SetCtlCode(nPrinterType);

	// 再計算
	DoubleRef pFontSize = new DoubleRef(0.0);
	DoubleRef pFontWidthRate = new DoubleRef(0.0);
	DoubleRef pFontHeightRate = new DoubleRef(0.0);
	// 横倍率
	double fWidthRaito = pBarTemplete.GetWidthRaito(xSize);
	// 縦倍率
	double fHeightRaito = pBarTemplete.GetHeightRaito(ySize);
	
	// The point size is multiplied by 254/72, which converts points to tenths of a millimetre,
	// then scaled by the percentage rates and magnifications. A 10 pt font at 100% everywhere
	// gives 35 for both width and height. When rotayLine differs from rotaChar the sizes swap and
	// rescale, giving width 17 and height 70.
	pBarTemplete.GetFontSize(Font,pFontSize,pFontWidthRate,pFontHeightRate);
	
	// フォントの大きさ
	int ChrWidth, ChrHeight;
	//方向に従って実際な高さと幅を取る
	if (rotayLine == rotaChar) {
		// ポイント換算 × 字高さ率 × 縦倍率
		ChrHeight = (int)(pFontSize.getDoubleValue() * 254 / 72 * (pFontHeightRate.getDoubleValue() / 100) * (fHeightRaito / 100));
		
		// ポイント換算 × 字幅率 × 横倍率
		ChrWidth = (int)(pFontSize.getDoubleValue() * 254 / 72 * (pFontWidthRate.getDoubleValue() / 100) * (fWidthRaito / 100));
	}
	else {
		// 回転時は幅と高さを入れ替える
		ChrWidth = (int)(pFontSize.getDoubleValue() * 254 / 72 * (pFontHeightRate.getDoubleValue() / 100) / 2 * (fHeightRaito / 100));
		
		ChrHeight = (int)(pFontSize.getDoubleValue() * 254 / 72 * (pFontWidthRate.getDoubleValue() / 100) * 2 * (fWidthRaito / 100));
	}

	//プロポーショナルフォント補助
	if (selectFont != 0)
	{
		// Outline fonts ignore the computed sizes and use xSize/ySize directly as numbers, swapped
		// when the rotations differ; text that fails to parse becomes 0. A non-zero CharType then
		// halves the width, so 40 becomes 20.
		int iXSize, iYSize;
		if (rotayLine == rotaChar){
			try {
				iXSize = Integer.parseInt(xSize);
			}
			catch (NumberFormatException e) {
				iXSize =0;
			}
			try {
				iYSize = Integer.parseInt(ySize);
			}
			catch (NumberFormatException e) {
				iYSize =0;
			}
		} else {
			try {
				iXSize = Integer.parseInt(ySize);
			}
			catch (NumberFormatException e) {
				iXSize =0;
			}
			try {
				iYSize = Integer.parseInt(xSize);
			}
			catch (NumberFormatException e) {
				iYSize =0;
			}
		}

		ChrWidth = iXSize;
		ChrHeight = iYSize;

		// CharType指定時は幅を半分にする
		if (CharType != 0 && ChrWidth != 0)
			ChrWidth /= 2;
	}
	
	// 文字配置位置を調整
	CharTurnPos(m_PrnPosX,m_PrnPosY,ChrWidth,ChrHeight);

	// コマンド書式作成
	if (selectFont == 0) {
		// The anchor from CharTurnPos is passed by value here but also stays in
		// m_PrnPosX/m_PrnPosY for later calls.
		return RasterFontFormat(m_PrnPosX.getIntValue(),m_PrnPosY.getIntValue(),pTrn);
	}
	else {
		return OutLineFontFormat(m_PrnPosX.getIntValue(),m_PrnPosY.getIntValue(),pTrn);
	}
}

@Override
public boolean SetDataCommand(int nPrinterType, TRANSBLOCK pTrn, final BarSet pBarTemplete, final ComStruct sp)
{
	byte[] szData = null;
	String szFullFld,szCmd;

	SetCtlCode(nPrinterType);

	// m_szIssData is left as loaded, and m_szIssData2 is rebuilt from it on every call. This stops
	// decoration and trimming from piling up across calls.
	m_szIssData2 = m_szIssData;

	m_szIssData = "";
	m_szIssData = m_szIssData2;
	m_szIssData2 = "";
	m_szIssData2 = m_szIssData;

	if (iCheckDigit != 0) {
		// The check digit step runs before decoration. LoadFigure has already cleared iCheckDigit
		// whenever zero suppression or another decoration is on.
		SetCheckDigit(iCheckDigit);
	}

	// 印字データを装飾
	if (NumFlag) {
		DecorateCharField();
	}

	// 文字数の調整
	SetCharPosition();

	// コマンド作成
	if (selectFont == 0) {
		// With ID 5 and data "123", the raster command is cTop + "RC005;123" + cLast1 + cLast2.
		// The outline command uses "RV05;123" with the same framing.
		szFullFld = String.format("%1$cRC%2$03d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
	}
	else {
		szFullFld = String.format("%1$cRV%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
	}
	// Unicode to target encoding.
	try {
		szCmd = szFullFld;
		// If the current encoding name is not supported, the method returns false and nothing is
		// written.
		szData = szCmd.getBytes(GetCurrentEncoding().name());
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		return false;
	}

	// コマンドを出力バッファにセット
	int nCopy = 0;
	int nComLen,nRest = szData.length;

	// The bytes are copied in pieces of at most sp.COMMANDSIZE, each into a block that sp hands
	// out for that size and appended at its BlockSize. With a limit of 256, 300 bytes go out as
	// 256 then 44. Empty data writes nothing and still returns true.
	while (nRest > 0) {
		nComLen = Math.min(sp.COMMANDSIZE,nRest);
		
		byte[] buffer = new byte[nComLen];
		// バッファを要求する
		TRANSBLOCK pTrans = sp.GetTransBlock(nComLen);

		// まず、分割バッファに書き込み
		System.arraycopy(szData,nCopy,buffer,0,nComLen);

		// ブロックにコマンドセット
		System.arraycopy(buffer,0,pTrans.pBlock,pTrans.BlockSize,nComLen);
		
		// 計算変更
		pTrans.BlockSize += nComLen;
		nRest -= nComLen;
		nCopy += nComLen;
	}

	return true;
}

@Override
public int GetSendFormatSize()
{
	int pSize;

	if (selectFont == 0) {
		// The format size is a fixed value per font kind, not the length of the string the format
		// methods actually build.
		pSize  = 0x3C;
	}
	else {
		pSize  = 0x3A;
	}

	return pSize;
}

@Override
public int GetSendDataSize()
{
	int pSize = 0;
	byte[] szData = null;

	// Unicode to target encoding.
	try {
		// The current m_szIssData2 is measured; if encoding fails it counts as zero bytes.
		String szCmd = m_szIssData2;
		szData = szCmd.getBytes(GetCurrentEncoding().name());
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		szData = null;
	}

	if (szData == null) {
		szData = new byte[0];
	}

	if (selectFont == 0) {
		// The added 9 is the raster framing: cTop, "RC", three ID digits, ';', cLast1 and cLast2.
		// Outline adds 8 because its ID has two digits.
		pSize = (szData.length + 9);
	}
	else {
		pSize = (szData.length + 8);
	}

	return pSize;
}

///////////////////////////////////////////
// Implementation

protected boolean RasterFontFormat(int x, int y, TRANSBLOCK pTrn)
{
	String szFormat;

	// フォーマット作成
	if ((BackWidth != 0) || (BackHeight != 0)) {
		// 背景：□■あり
		if (Back == 'C') { // 背景：■あり
			// Example raster command body, without the framing: ID 5, x 120, y 340, sizes "1"/"1",
			// Font "A", Interval 2, no rotation, Back 'B', no double strike, Increment 0, DrawFlag
			// 0 gives "PC005;0120,0340,1,1,A,+02,00,B,J0000,+0000000000,P1". Back 'C' prints one
			// box size, any other letter prints width and height, and Y above 9999 uses a
			// five-digit field.
			if (y > 9999) {
				szFormat = String.format(
					 "%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c%13$02d,J%14$02d%15$02d,%16$c%17$010d,P%18$d%19$c%20$c"
					,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
					,Back,BackWidth,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);

			}
			else {
				szFormat = String.format(
					 "%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c%13$02d,J%14$02d%15$02d,%16$c%17$010d,P%18$d%19$c%20$c"
					,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
					,Back,BackWidth,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
			}
		}
		else if (Back != 'B') {	// 背景：□あり
			if (y > 9999) {
				szFormat = String.format(
					 "%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c%13$02d%14$02d,J%15$02d%16$02d,%17$c%18$010d,P%19$d%20$c%21$c"
					,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
					,Back,BackWidth,BackHeight,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
			}
			else {
				szFormat = String.format(
					 "%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c%13$02d%14$02d,J%15$02d%16$02d,%17$c%18$010d,P%19$d%20$c%21$c"
					,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
					,Back,BackWidth,BackHeight,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
			}    
		}
		else {
			// 背景：なし
			if (y > 9999) {
				szFormat = String.format(
					"%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c"
					,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
					,Back,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
			}
			else {
				szFormat = String.format(
					"%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c"
					,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
					,Back,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
			}
		}
	}
	else {
		// 背景：なし
		if (y > 9999) {
			szFormat = String.format(
				 "%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c"
                ,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
				,Back,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
		}
		else {
			szFormat = String.format(
				 "%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c"
                ,cTop,m_ObjID,x,y,xSize,ySize,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString
				,Back,xDoubleStrike,yDoubleStrike,(Increment >= 0) ? '+' : '-',Math.abs(Increment),DrawFlag+1,cLast1,cLast2);
		}
	}

    // The command goes at the end of pTrn's data, and BlockSize is advanced so the next command
    // follows it.
    byte[] szData = GetBytes(szFormat,szFormat.length(),null);

    // ブロックにコマンドセット
    System.arraycopy(szData,0,pTrn.pBlock,pTrn.BlockSize,szData.length);

    // 計算変更
    pTrn.BlockSize += szData.length;

	return true;
}

protected boolean OutLineFontFormat(int x, int y, TRANSBLOCK pTrn)
{
	int  nIndexX = 0, nIndexY = 0;
	String szFormat;

	try {
		// The outline command prints the sizes as four-digit numbers, with 0 if they fail to
		// parse. It uses a three-digit Interval and has no J double-strike field; the rest follows
		// the raster layout.
		nIndexX = Integer.parseInt(xSize);
	}
	catch (NumberFormatException e) {
		nIndexX = 0;
	}
	
	try {
		nIndexY = Integer.parseInt(ySize);
	}
	catch (NumberFormatException e) {
		nIndexY = 0;
	}

	// フォーマット作成
	if ((BackWidth != 0) || (BackHeight != 0))
	{
		// 背景：□■あり

		if (Back == 'C') {	// 背景：■あり
			if (y > 9999) {
				szFormat = String.format(
					"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c%13$02d,%14$c%15$010d,P%16$d%17$c%18$c",
					cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
					Back,BackWidth,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
			}
			else {
				szFormat = String.format(
					"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c%13$02d,%14$c%15$010d,P%16$d%17$c%18$c",
					cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
					Back,BackWidth,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
			}
		}
		else if (Back != 'B') {	// 背景：□あり
			if (y > 9999) {
				szFormat = String.format(
					"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
					cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
					Back,BackWidth,BackHeight,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
			}
			else {
				szFormat = String.format(
					"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
					cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
					Back,BackWidth,BackHeight,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
			}
		}
		else {
			// 背景：なし
			if (y > 9999) {
				szFormat = String.format(
					"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
					cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
					Back,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
			}
			else {
				szFormat = String.format(
					"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
					cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
					Back,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
			}
		}
	}
	else {
		// 背景：なし
		if (y > 9999) {
			szFormat = String.format(
				"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
				cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
				Back,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
		}
		else {
			szFormat = String.format(
				"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
				cTop,m_ObjID,x,y,nIndexX,nIndexY,Font,(Interval < 0) ? '-' : '+',Math.abs(Interval),RotateChar,RotateString,
				Back,(Increment >= 0) ? '+' : '-',Math.abs(Increment), DrawFlag + 1,cLast1,cLast2);
		}
	}

    byte[] szData = GetBytes(szFormat,szFormat.length(),null);

    // ブロックにコマンドセット
    System.arraycopy(szData,0,pTrn.pBlock,pTrn.BlockSize,szData.length);

    // 計算変更
    pTrn.BlockSize += szData.length;

	return true;
}

///////////////////////////////////////////
// Variables

    IntRef m_PrnPosX = new IntRef(0);
    /**
     * Anchor computed by CharTurnPos in SetFormatCommand. An unknown rotayLine leaves the previous
     * value in place.
     */
    IntRef m_PrnPosY = new IntRef(0);

    /**
     * Background box dimensions; both are 0 when Back is 'B', and only BackWidth is printed when
     * Back is 'C'.
     */
    int BackHeight;
    int BackWidth;
    /**
     * Character limit used by SetCharPosition; 0 empties the printed data.
     */
    int charlen;

    int yDoubleStrike;
    int xDoubleStrike;
    /**
     * Emphasis flag; when 0, the double-strike amounts are zeroed.
     */
    int kyou;

    /**
     * 'B' means no box, 'C' means a one-size box, and any other letter means a width×height box.
     */
    char Back; // 背景
    int RotateString; // 文字列回転角度
    int RotateChar; // 文字回転角度
    /**
     * Positioning copies of the angles. CharTurnPos handles 0 to 3, and equal values keep the
     * unswapped cell size.
     */
    int rotayLine;
    int rotaChar;
    char cData; // 区切り文字
    char cTop1; // 先頭文字
    /**
     * Only 3 or 0; it is used as an on/off switch.
     */
    int iDelimita; // 3桁セパレータ
    int iDecimal; // 小数点
    /**
     * Character handed to SetCheckDigit; 0 means no check digit.
     */
    char iCheckDigit; // チェックデジット
    /**
     * Printed as a sign plus ten digits in both format commands.
     */
    long Increment;
    boolean NumFlag;
    /**
     * Character spacing, printed as a sign plus its absolute value.
     */
    int Interval;
    /**
     * 0 left, 1 centre, 2 right; the commands print it as DrawFlag+1.
     */
    int DrawFlag;
    /**
     * 0 and 2 trim single characters and 1 trims in even counts; any other value empties the data.
     */
    int CharType;
    int ZeroSup; // ０サプレス
    /**
     * Raw size text, used as magnification keys and parsed as numbers for outline fonts.
     */
    String ySize;
    String xSize;
    String Font;
    /**
     * 0 selects the raster ("PC"/"RC") commands; any other value selects the outline ("PV"/"RV")
     * commands.
     */
    int selectFont;
}
