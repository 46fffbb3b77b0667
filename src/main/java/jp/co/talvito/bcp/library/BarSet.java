/*
 * Holds the settings of a bar set profile file and answers lookups on them. LoadBarset clears the
 * four lists, then reads printer, character, control-table, rotation, barcode, tool and
 * print-control values section by section into public fields, lists and m_BarRotate. Every read
 * goes through GetStringBarsetIni or GetIntBarsetIni, which pass section, key, default and file
 * name to the Generate.ProfileInterface given to the constructor. GetWidthRaito, GetHeightRaito
 * and GetFontSize search the loaded tables using the counts LoadBarset reads, so they return
 * meaningful results only after a load.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

/**
 * Most fields are public and are written by LoadBarset. The counts chara_kind, widthcount and
 * hightcount are kept apart from the list sizes, and the search methods loop up to those counts
 * rather than up to the list sizes.
 */
class BarSet {
	// 　バー　コード　セットファイル　クラス
	public String printer;
	public int print_dpix;
	public int print_dpiy;
	public int print_dotx;
	public int print_doty;
	public int color;
	public int obj_max;
	public int bar_max;
	public int graph_max;
	public int text_max;
	public int chara_kind;
	/**
	 * Entries are appended in key order CHAR0, CHAR1 and so on, so a list index equals the number
	 * in the key.
	 */
	public ArrayList<Charcters> characters;
	/**
	 * Set from WIDTHCOUNT, and equals the number of entries in widtname after LoadBarset;
	 * GetWidthRaito scans only this many entries.
	 */
	public int widthcount;
	public ArrayList<String> widtname;
	/**
	 * Set from HIGHTCOUNT, and equals the number of entries in higtname after LoadBarset;
	 * GetHeightRaito scans only this many entries.
	 */
	public int hightcount;
	public ArrayList<String> higtname;
	public int charspace;
	public int linespace;
	public int spacing;
	public int bold;
	/**
	 * After LoadBarset it always holds exactly two entries, for control modes 0 and 1.
	 */
	public ArrayList<CharType> chartype;
	/**
	 * Five slots, of which LoadBarset fills only 0 to 3 from TURNSET0 to TURNSET3; slot 4 stays 0.
	 */
	public int[] turnbarseting;
	/**
	 * Slot 0 holds key BARCODE@ and slots 1 to 22 hold BARCODE0 to BARCODE21, so every one of the
	 * 23 slots is filled on load.
	 */
	public int[] barcode;
	public int datacode_enable;
	public String def_datacode;
	public int pdfcode_enable;
	public int qrcode_enable;
	public String def_qrcode;
	public int postcode_enable;
	public String def_postcode;
	public int maxicode_enable;
	public String def_maxicode;
	public int gaiji_enable, gaiji_kind;
	public String def_gaiji;
	/**
	 * Rebuilt on each load from the GAIJITOOL section rather than from the CHARACTERS list.
	 */
	public Charcters gaiji_char;
	public int line_enable, linecount;
	public String linestyle, displin, prinlin;
	public int facecolor, linecolor, colorfill;
	public int rect_enable, rndrect_enable, circle_enable, polygon_enable;
	public int bmp_autozoom, bmp_sizelimit;
	public int bmp_width, bmp_height, bmp_enable;
	public int datacode_ecc200;
	public int fillcolor_max;
	public int max_boldx, max_boldy;
	public int iSendY;
	public int iSendX;
	/**
	 * Set at the end of the constructor; nothing in the constructor reads the profile, so this
	 * order does no harm.
	 */
	private Generate.ProfileInterface m_profInterface;

	/**
	 * Sets numbers to 0 and strings to null, and creates empty lists and arrays so that the Add
	 * and Get methods work before any load. Fields not named here, such as datacode_enable or
	 * rect_enable, keep Java's default of 0.
	 */
	public BarSet(Generate.ProfileInterface profInterface)
	{
		/* コンストラクター */
		printer = null;
		print_dpix = 0;
		print_dpiy = 0;
		print_dotx = 0;
		print_doty = 0;
		color = 0;
		obj_max = 0;
		bar_max = 0;
		graph_max = 0;
		text_max = 0;

		characters = new ArrayList<Charcters>();
		widthcount = 0;
		widtname = new ArrayList<String>();
		hightcount = 0;
		higtname = new ArrayList<String>();

		charspace = 0;
		linespace = 0;
		spacing = 0;
		bold = 0;

		chartype = new ArrayList<CharType>();
		turnbarseting = new int[5];
		// The fixed size of 23 matches the BARCODE@ key plus the 22 numbered keys that LoadBarset
		// reads.
		barcode = new int[23];

		def_datacode = null;
		pdfcode_enable = 0;
		qrcode_enable = 0;
		def_qrcode = null;
		postcode_enable = 0;
		def_postcode = null;
		maxicode_enable = 0;
		def_maxicode = null;

		def_gaiji = null;
		gaiji_kind = 0;
		gaiji_char = new Charcters();
		line_enable = 0;
		linecount = 0;
		linestyle = null;
		displin = null;
		prinlin = null;
		facecolor = 0;
		linecolor = 0;
		colorfill = 0;
		rndrect_enable = 0;
		circle_enable = 0;
		polygon_enable = 0;

		bmp_width = 0;
		bmp_height = 0;
		bmp_enable = 0;
		fillcolor_max = 0;
		max_boldx = 0;
		max_boldy = 0;
		iErrType = 0;
		BarCheck = null;
		BarFill = 0;
		BarEdit = 0;
		BarMode = 0;

		SendPosY = 0;
		SendPosX = 0;
		iSendY = 0;
		iSendX = 0;
		WpcFlag = 0;
		RecordPrintFlag = 0;
		CopyPrintFlag = 0;

		/* 再定義（配列の初期化）*/
		/* 文字セット 領域のクリア */
		DeleteChar();
		/* 横張りテーブル 領域のクリア */
		DeleteWidth();
		/* 縦張りテーブル 記億領域のクリア */
		DeleteHight();
		/* 制御テーブル 記億領域のクリア */
		DeleteCharType();
		/* ＣＯＭ制御の初期化 */
		FileOption = 0;
		/* プロファイルI/Fの設定 */
		m_profInterface = profInterface;

	}
	/* デストラクター */
	@Override
	protected void finalize()
	{
		/* 文字セット 領域のクリア */
		DeleteChar();
		/* 横張りテーブル 領域のクリア */
		DeleteWidth();
		/* 縦張りテーブル 記億領域のクリア */
		DeleteHight();
		/* 制御テーブル 記億領域のクリア */
		DeleteCharType();

	}




	/*!

	*** 機能	文字テーブルテーブル領域のクリア



	*** 引数	無し



	*** 戻値	無し



	***説  明	文字テーブル テーブル領域　の未設定初期化




	***処  理 	文字テーブル設定領域を未設定にします。



	*/
	protected void DeleteChar()
	{
		/* 領域の全解放 */
		characters.clear();

	}
	/*!

	*** 機能	文字テーブルテーブル設定情報の登録



	*** 引数	Charcters pdata（登録情報）



	*** 戻値	無し



	***説  明	文字テーブルファイルの読み込み終了後、文字テーブル情報の元を作る




	***処  理 	文字テーブル設定領域へ文字セット情報を登録します。




	*/
	public void AddChar(Charcters pdata)
	{
		// Appends to the end without checking for duplicates, so the call order decides the index
		// that GetCharcters later uses.
		characters.add(pdata);
	}


	/*!

	*** 機能	文字テーブルテーブル設定情報の取得



	*** 引数	int chr_index（文字テーブル　テーブルの要素数）



	*** 戻値	Charcters	登録情報（文字情報設定テーブル）、範囲外は null



	***説  明	文字テーブルファイルの中から文字セット情報を返す




	***処  理 	文字テーブル設定領域から文字セット情報を返します。



	*/
	public Charcters GetCharcters(int chr_index)
	{
		// Any index outside 0 to size minus 1 yields null instead of an exception; with 3 entries,
		// indexes -1 and 3 both return null. The GetWidth, GetHight and GetCharType lookups use
		// the same rule.
		if (chr_index >= 0 && chr_index <= characters.size() - 1)
		{
			return characters.get(chr_index);
		}
		else
		{
			return null;
		}
	}
	/*!

	*** 機能	横張りテーブルテーブル領域の記憶領域のクリア



	*** 引数	無し



	*** 戻値	無し



	***説  明	横張りテーブル テーブル領域　の未設定初期化



	*** 処理	横張りテーブル設定領域を未設定にします。


	*/
	protected void DeleteWidth()
	{
		/* プロファイル領域の全解放 */
		widtname.clear();
	}

	/*!

	*** 機能	横張りテーブル(文字列）テーブル設定情報



	*** 引数	String pdata（登録情報）



	*** 戻値	無し



	***説  明	横張りテーブル ファイルの読み込み終了後、横張りテーブル情報の元を作る


	*** 処 理	横張りテーブル設定領域へ横張りテーブル情報を登録します。



	*/
	public void AddWidth(String pdata)
	{
		// Appends in call order; GetWidthRaito reads the entries back by position.
		widtname.add(pdata);
	}

	/*!

	***機能	横張りテーブル(文字列）テーブル設定情報の取得



	***引数	int wid_index（横張りテーブルの要素数）



	***戻値	String	登録情報（横張りテーブル情報）、範囲外は null




	*** 説明	横張りテーブルファイルの中から横張りテーブル情報を返す




	*** 処理	横張りテーブル設定領域から横張りテーブル制御情報を返します。帳票　倍率　設定用

	*/
	public String GetWidth(int wid_index)
	{
		// Returns null when wid_index is negative or not below the list size.
		if (wid_index >= 0 && wid_index <= widtname.size() - 1)
		{
			return widtname.get(wid_index);
		}
		else
		{
			return null;
		}
	}


	/*!




	*** 機能	縦張りテーブルテーブル領域の消去



	*** 引数	無し



	*** 戻値	無し



	***説  明	縦張りテーブル テーブル領域　の未設定初期化




	***処  理 	縦張りテーブル設定領域を未設定にします。




	*/
	protected void DeleteHight()
	{

		/* プロファイル領域の全解放 */
		higtname.clear();
	}


	/*!

	*** 機能	縦張りテーブル(文字列）テーブル設定情報の登録



	*** 引数	String pdata（登録情報）



	*** 戻値	無し



	***説  明	縦張りテーブル ファイルの読み込み終了後、縦張りテーブル情報の元を作る




	***処  理 	縦張りテーブル設定領域へ縦張りテーブル情報を登録します。




	*/
	public void AddHight(String pdata)
	{
		// Appends in call order; GetHeightRaito reads the entries back by position.
		higtname.add(pdata);

	}

	/*!

	*** 機能	縦張りテーブル(文字列）テーブル設定情報の取得



	*** 引数	int hig_index（縦張りテーブルの要素数）



	*** 戻値	String	登録情報（縦張りテーブル情報）、範囲外は null




	***説  明	縦張りテーブルファイルの中から縦張りテーブル情報を返す




	***処  理 	縦張りテーブル設定領域から縦張りテーブル制御情報を返します。


	*/
	public String GetHight(int hig_index)
	{
		// Returns null when hig_index is negative or not below the list size.
		if (hig_index >= 0 && hig_index <= higtname.size() - 1)
		{
			return higtname.get(hig_index);
		}
		else
		{
			return null;
		}
	}


	/*!
	 *
	 *** 機能	制御テーブルテーブル領域の記憶領域のクリア
	 *
	 *
	 *
	 *** 引数	無し
	 *
	 *
	 *
	 *** 戻値	無し
	 *
	 *
	 *
	 ***説  明	制御テーブル テーブル領域　の未設定初期化
	 *
	 *
	 *** 処  理 	制御テーブル設定領域を未設定にします。
	 *
	 */
	protected void DeleteCharType()
	{
		/* プロファイル領域の全解放 */
		chartype.clear();
	}



	/*!
	 *
	 *** 機能	制御テーブル テーブル設定情報の登録
	 *
	 *** 引数	CharType pdata（登録情報）
	 *
	 *
	 *
	 *** 戻値	無し
	 *
	 *
	 *
	 ***説  明	制御テーブルファイルの読み込み終了後、制御テーブル情報の元を作る
	 *
	 *
	 *
	 *** 処  理 	制御テーブル設定領域へ制御テーブル情報を登録します。
	 */
	public void AddCharType(CharType pdata)
	{
		// Appends in call order, so the entry for CHARTYPE mode n lands at index n.
		chartype.add(pdata);
	}



	/*!
	 *
	 *** 機能	制御テーブル テーブル設定情報の取得
	 *
	 *
	 *
	 *** 引数	int chartype_index（制御テーブルセット テーブルの要素数）
	 *
	 *
	 *
	 *** 戻値	CharType	登録情報（制御情報）、範囲外は null
	 *
	 *
	 *
	 ***説  明	制御テーブルファイルの中から制御テーブル情報を返す
	 *
	 *
	 *
	 *** 処  理 	制御テーブル設定領域から制御テーブル情報を返します。
	 */
	public CharType GetCharType(int chartype_index)
	{
		// Returns null when chartype_index is negative or not below the list size.
		if (chartype_index >= 0 && chartype_index <= chartype.size() - 1)
		{
			return chartype.get(chartype_index);
		}
		else
		{
			return null;
		}
	}


	/*************************************************************/
	/*	  バーファイル　ＩＮＩ（　バーセットファイル）　読み込み 	 */

	/*	pini:    バーセット　ＩＮＩファイル のパスを含めたファイル名 */

	/*	戻り値   常に true 									 */
	/*************************************************************/
	public int iErrType;
	/**
	 * Taken from CHECKBAR in the BARCODE section; an absent key gives an empty string.
	 */
	public String BarCheck;
	public int BarFill;
	public int BarEdit;
	public int BarMode;
	public int WpcFlag;
	public int RecordPrintFlag;
	public int CopyPrintFlag;
	public int SendPosY;
	public int SendPosX;
	/**
	 * Set to 0 by the constructor and replaced on load by COMMSETTING FILEOPTION.
	 */
	public int FileOption;
	/**
	 * Holds a height and width offset for each of the four rotations, read from TURNOFF0 to
	 * TURNOFF3.
	 */
	public BarRotate m_BarRotate = new BarRotate();
	/**
	 * Reads every setting from the profile file pini. Missing keys take the defaults passed to the
	 * Get calls, and numbers that fail to parse become 0. The method returns true on every path.
	 */
	public boolean LoadBarset(String pini)
	{
		int index, chaindex;

		String buf;

		/*—————————————————*/
		/*	プロファイル領域の クリア　*/
		/*—————————————————*/
		DeleteChar();
		// Clearing the four lists first, together with DeleteChar above, stops a second load from
		// appending after the entries of the first, which would break the match between list
		// positions and key numbers.
		DeleteWidth();
		DeleteHight();
		DeleteCharType();


		/*—————————————————*/
		/* プリンタ情報　の取得　*/
		/*—————————————————*/
		printer = GetStringBarsetIni("PRINTSYSTEM", "PRINTER", "", pini);
		// A missing PRINT_DPIX key or any other PRINTSYSTEM number read here gives 0.
		print_dpix = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DPIX", 0, pini);
		print_dpiy = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DPIY", 0, pini);
		print_dotx = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DOTX", 0, pini);
		print_doty = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DOTY", 0, pini);
		color = GetIntBarsetIni("PRINTSYSTEM", "COLOR", 0, pini);

		/*—————————*/
		/*	印字オブジェクト数の取得						*/
		/*—————————*/
		obj_max = GetIntBarsetIni("PRINTSYSTEM", "OBJ_MAX", 0, pini);
		bar_max = GetIntBarsetIni("PRINTSYSTEM", "BAR_MAX", 0, pini);
		graph_max = GetIntBarsetIni("PRINTSYSTEM", "GRAPH_MAX", 0, pini);
		text_max = GetIntBarsetIni("PRINTSYSTEM", "TEXT_MAX", 0, pini);

		// 塗りつぶしの最大数
		fillcolor_max = GetIntBarsetIni("PRINTSYSTEM", "FILLCOLOR_MAX", -1, pini);

		/*—————————*/
		/*	文字セット設定										*/
		/*—————————*/
		/* 文字セット種類取得 */
		chara_kind = GetIntBarsetIni("CHARACTERS", "KIND", 0, pini);

		// Builds key names by appending the index, so index 2 reads CHAR2, CONTR2, MODE2, POINT2,
		// STYLE2 and so on.
		for (index = 0; index < chara_kind; index++)
		{
			// フォント情報作成
			Charcters ch = new Charcters();

			ch.chara = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "CHAR", index), 0, pini);
			// The default contr is a single space. GetFontSize compares this value with its contr
			// argument.
			ch.contr = GetStringBarsetIni("CHARACTERS", String.format("%s%d", "CONTR", index), " ", pini);
			ch.mode = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "MODE", index), 0, pini);
			ch.point = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "POINT", index), 0, pini);

			ch.style = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "STYLE", index), 0, pini);

			ch.offsetx = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "OFFSETX", index), 0, pini);
			ch.offsety = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "OFFSETY", index), 0, pini);
			// The PRTOFFSET keys take the OFFSET value just read as their default, so they
			// override it only when present; with OFFSETX1=3 and no PRTOFFSETX1, offsetx stays 3.
			ch.offsetx = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "PRTOFFSETX", index), ch.offsetx, pini);
			ch.offsety = GetIntBarsetIni("CHARACTERS", String.format("%s%d", "PRTOFFSETY", index), ch.offsety, pini);

			// 文字セット設定取得
			AddChar(ch);
		}
		widthcount = GetIntBarsetIni("CHARACTERS", "WIDTHCOUNT", 0, pini);

		// Reads WIDTNAME0 up to WIDTNAME(widthcount-1); a missing entry is stored as a single
		// space.
		for (index = 0; index < widthcount; index++)
		{
			// 横張り倍率設定取得
			AddWidth(GetStringBarsetIni("CHARACTERS", String.format("%s%d", "WIDTNAME", index), " ", pini));
		}
		hightcount = GetIntBarsetIni("CHARACTERS", "HIGHTCOUNT", 0, pini);

		// 縦張り倍率設定取得
		for (index = 0; index < hightcount; index++)
		{
			// Reads HIGTNAME0 up to HIGTNAME(hightcount-1); a missing entry is stored as a single
			// space.
			AddHight(GetStringBarsetIni("CHARACTERS", String.format("%s%d", "HIGTNAME", index), " ", pini));
		}

		charspace = GetIntBarsetIni("CHARSYSTEM", "CHARSPACE", 0, pini);
		linespace = GetIntBarsetIni("CHARSYSTEM", "LINESPACE", 0, pini);
		spacing = GetIntBarsetIni("CHARSYSTEM", "SPACING", 0, pini);
		bold = GetIntBarsetIni("CHARSYSTEM", "BOLD", 0, pini);
		// BOLDMAX is a two-field string whose default is "17,17". Field 0 goes to max_boldx and
		// field 1 to max_boldy, and each field that is not a valid int gives 0.
		buf = GetStringBarsetIni("CHARSYSTEM", "BOLDMAX", "17,17", pini);
		try {
			max_boldx = Integer.parseInt(Generate.GetOneFieldFromString(buf, 0));
		}catch (NumberFormatException e)
		{
			max_boldx=0;
		}
		try {
			max_boldy = Integer.parseInt(Generate.GetOneFieldFromString(buf, 1));
		}catch (NumberFormatException e)
		{
			max_boldy=0;
		}
		// Exactly two control tables are read. Each has its own KIND count and MODE strings, plus
		// one BK string and one XY string that are split per mode.
		for (index = 0; index < 2; index++)
		{
			CharType ch = new CharType();
			// MODE設定数取得
			ch.kind = GetIntBarsetIni("CHARTYPE", String.format("%s%d", "KIND", index), 0, pini);

			// MODE　ＢＫ設定
			String bk = GetStringBarsetIni("CHARTYPE", String.format("MODE%d_BK", index), "", pini);

			// MODE x,y 設定
			String xy = GetStringBarsetIni("CHARTYPE", String.format("MODE%d_XY", index), "", pini);

			// For each mode the text comes from a key such as MODE0_2 (index 0, chaindex 2), and
			// field chaindex of MODE0_BK and MODE0_XY is added. The three lists in CharType
			// therefore grow together and stay aligned by position.
			for (chaindex = 0; chaindex < ch.kind; chaindex++)
			{
				// 制御コードの設定データの取得
				String txt = GetStringBarsetIni("CHARTYPE", String.format("%s%d%s%d",
						"MODE", index, "_", chaindex), " ", pini);

				// フォントモード設定（文字列)
				ch.AddMode(txt);
				// フォントモード設定（ＢＫ)
				ch.AddBkMode(Generate.GetOneFieldFromString(bk, chaindex));

				// フォントモード設定（ｘｙ)
				ch.AddXYMode(Generate.GetOneFieldFromString(xy, chaindex));

			}

			// テーブル データの登録
			AddCharType(ch);
		}
		/*—————————*/
		/*	回転メニュー設定									*/
		/*—————————*/
		for (index = 0; index < 4; index++)
		{
			// Only TURNSET0 to TURNSET3 from the TURNBARSETING section are read.
			buf = String.format("%s%d", "TURNSET", index);

			// 回転メニュー内容
			turnbarseting[index] = GetIntBarsetIni("TURNBARSETING", buf, 0, pini);
		}
		/*—————————*/
		/*	バーメーカーコード設定									*/
		/*—————————*/
		/* 先頭は　@　記号のキー　*/
		buf = String.format("%s%s", "BARCODE", "@");
		// The first barcode key has the suffix @ rather than a number.
		barcode[0] = GetIntBarsetIni("BARCODE", buf, 0, pini);

		for (index = 0; index < 22; index++)
		{
			// バ－メーカー コード　読み込み
			buf = String.format("%s%d", "BARCODE", index);
			// Key numbers are shifted by one, so BARCODE0 goes to barcode[1] and BARCODE21 goes to
			// barcode[22].
			barcode[index + 1] = GetIntBarsetIni("BARCODE", buf, 0, pini);
		}
		/*—————————*/
		/*	ＤＡＴＡ　ＣＯＤＥ設定									*/
		/*—————————*/
		datacode_enable = GetIntBarsetIni("DATACODE", "ENABLEF", 0, pini);

		// ＤＡＴＡ　ＣＯＤＥ設定読み込み
		def_datacode = GetStringBarsetIni("DATACODE", "DEFBMP", "DATA.BMP", pini);

		// ＥＣＣ２００拡張の使用設定
		datacode_ecc200 = GetIntBarsetIni("DATACODE", "ExtensionUse", 1, pini);

		/*—————————*/
		/*	ＰＤＦコード設定読み込み									*/
		/*—————————*/
		pdfcode_enable = GetIntBarsetIni("PDFCODE", "ENABLEF", 0, pini);


		/*—————————*/
		/*	ＱＲ　コード設定									*/
		/*—————————*/
		qrcode_enable = GetIntBarsetIni("QRCODE", "ENABLEF", 0, pini);

		// ＱＲ　コード設定読み込み
		def_qrcode = GetStringBarsetIni("QRCODE", "DEFBMP", "QR.BMP", pini);

		/*—————————*/
		/*	ＰＯＳＴコード設定									*/
		/*—————————*/
		postcode_enable = GetIntBarsetIni("POSTCODE", "ENABLEF", 0, pini);

		/* POST.CODEバーコード 登録情報の取得 */
		def_postcode = GetStringBarsetIni("POSTCODE", "DEFBMP", "POST.BMP", pini);

		/*—————————*/
		/*	マキシコード設定									*/
		/*—————————*/
		maxicode_enable = GetIntBarsetIni("MAXICODE", "ENABLEF", 0, pini);

		/*  バーファイル 有無情報及び 登録情報の取得 */
		def_maxicode = GetStringBarsetIni("MAXICODE", "DEFBMP", "MAXI.BMP", pini);

		/*—————————*/
		/* フリー外字　登録時設定情報の取得									*/
		/*—————————*/
		gaiji_enable = GetIntBarsetIni("FREEGAIJI", "ENABLEF", 0, pini);

		/* 外字BMPファイル名　設定情報の取得 */
		def_gaiji = GetStringBarsetIni("FREEGAIJI", "DEFBMP", "gaiji.BMP", pini);

		/*—————————*/
		/* 外字作成ツ－ルの登録情報を取得する									*/
		/*—————————*/
		gaiji_kind = GetIntBarsetIni("GAIJITOOL", "KIND", 0, pini);
		// A new Charcters on each load keeps values from an earlier load out of the
		// external-character entry.
		gaiji_char = new Charcters();

		/* 文字単位の処理 */
		gaiji_char.chara = GetIntBarsetIni("GAIJITOOL", "CHAR", 0, pini);
		gaiji_char.name = GetStringBarsetIni("GAIJITOOL", "NAME", " ", pini);
		gaiji_char.contr = "";
		gaiji_char.font = "";
		// The external character entry always has empty contr and font strings and a point size of
		// 0, whatever the file contains.
		gaiji_char.mode = GetIntBarsetIni("GAIJITOOL", "MODE", 0, pini);
		/* ポイントサイズの設定は利用しない */
		gaiji_char.point = 0;

		// SPACE is read only when CHAR is 0, and SIZEX and SIZEY only when CHAR is 1. The fields
		// not read keep the default values of a new Charcters.
		if (gaiji_char.chara == 0)
		{
			gaiji_char.space = GetIntBarsetIni("GAIJITOOL", "SPACE", 0, pini);
		}

		/* 文字セット（ＢＭＰ文字）の設定 */
		if (gaiji_char.chara == 1)
		{
			// 文字セット設定を行う場合に利用
			gaiji_char.sizex = GetStringBarsetIni("GAIJITOOL", "SIZEX", " ", pini);
			gaiji_char.sizey = GetStringBarsetIni("GAIJITOOL", "SIZEY", " ", pini);
		}

		// ＳＴＹＬＥは　０扱い
		gaiji_char.style = 0;

		// 外字は　位置ずれは利用しない
		gaiji_char.offsetx = 0;
		gaiji_char.offsety = 0;

		/* 回転設定  0：０度   1：90度  2:180度  3:270度 */
		for (index = 0; index < 4; index++)
		{
			// These TURNSET keys are read from the GAIJITOOL section and are separate from the
			// TURNBARSETING keys read earlier.
			buf = String.format("%s%d", "TURNSET", index);

			// 回転メニュー内容
			String buf2 = GetStringBarsetIni("GAIJITOOL", buf, " ", pini);

			// Called in rotation order 0 to 3, so the turn at each position matches the rotation
			// numbering in the comment above the loop.
			gaiji_char.AddTurn(buf2);
		}
		/*—————————*/
		/*	直線ツ－ルの登録情報を取得する									*/
		/*—————————*/
		line_enable = GetIntBarsetIni("LINETOOL", "ENABLEF", 0, pini);

		/* 線の太さ設定 */
		linecount = GetIntBarsetIni("LINETOOL", "LINECOUNT", 0, pini);

		/* 線のスタイル設定 */
		linestyle = GetStringBarsetIni("LINETOOL", "LINESTYLE", " ", pini);

		// 表示用及び印字用の線設定
		displin = GetStringBarsetIni("LINETOOL", "DISPLIN", " ", pini);
		// DISPLIN and PRINLIN hold the display and print line settings; when absent, each defaults
		// to a single space.
		prinlin = GetStringBarsetIni("LINETOOL", "PRINLIN", " ", pini);

		/*————————————*/
		/*	面及び線＿機能描画プロファイル										*/
		/*————————————*/
		facecolor = GetIntBarsetIni("FIGURETOOL", "FACECOLOR", 0, pini);
		linecolor = GetIntBarsetIni("FIGURETOOL", "LINECOLOR", 0, pini);
		// FIGURETOOL colours and the four ENABLEF flags that follow default to 0 when absent.
		colorfill = GetIntBarsetIni("FIGURETOOL", "COLORFILL", 0, pini);
		rect_enable = GetIntBarsetIni("RECTANGLETOOL", "ENABLEF", 0, pini);
		rndrect_enable = GetIntBarsetIni("ROUNDRECTTOOL", "ENABLEF", 0, pini);
		circle_enable = GetIntBarsetIni("CIRCLETOOL", "ENABLEF", 0, pini);
		polygon_enable = GetIntBarsetIni("POLYGONTOOL", "ENABLEF", 0, pini);

		/*—————————————————*/
		/*	ＢＭＰ　ツール　登録	  								*/
		/*—————————————————*/
		/* オートズーム　の利用設定 */
		bmp_autozoom = GetIntBarsetIni("BITMAPTOOL", "AUTOZOOM", 0, pini);

		/* ＢＭＰ　ツール登録情報用　データサイズ上限値　*/
		bmp_sizelimit = GetIntBarsetIni("BITMAPTOOL", "SIZELIMIT", 0, pini);

		/* ＢＭＰ　ツール登録時　の想定幅　*/
		bmp_width = GetIntBarsetIni("BITMAPTOOL", "WIDTH", 0, pini);

		/* ＢＭＰ　ツール登録時　の想定高さ　*/
		bmp_height = GetIntBarsetIni("BITMAPTOOL", "HEIGHT", 0, pini);

		/* ＢＭＰツールの利用を許可するか */
		bmp_enable = GetIntBarsetIni("BITMAPTOOL", "ENABLEF", 1, pini);

		/*—————————————————*/
		/* 回転時のオフセット（高さ,幅）  */
		/*—————————————————*/
		String ptemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF0", "", pini);
		// TURNOFF0 is split into two fields: field 0 becomes the Rotate0 height and field 1 its
		// width. A field that is not an int becomes 0. TURNOFF1 to TURNOFF3 fill Rotate90,
		// Rotate180 and Rotate270 in the same way.
		String temp = Generate.GetOneFieldFromString(ptemp, 0);
		try
		{
			m_BarRotate.Rotate0.setHeight(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate0.setHeight(0);
		}
		temp = Generate.GetOneFieldFromString(ptemp, 1);
		try
		{
            m_BarRotate.Rotate0.setWidth(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate0.setWidth(0);
		}
		// Offsets for the 90-degree rotation.
		ptemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF1", "", pini);
		temp = Generate.GetOneFieldFromString(ptemp, 0);
		try
		{
			m_BarRotate.Rotate90.setHeight(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate90.setHeight(0);
		}
		temp = Generate.GetOneFieldFromString(ptemp, 1);
		try
		{
			m_BarRotate.Rotate90.setWidth(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate90.setWidth(0);
		}
		// Offsets for the 180-degree rotation.
		ptemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF2", "", pini);
		temp = Generate.GetOneFieldFromString(ptemp, 0);
		try
		{
			m_BarRotate.Rotate180.setHeight(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate180.setHeight(0);
		}
		temp = Generate.GetOneFieldFromString(ptemp, 1);
		try
		{
			m_BarRotate.Rotate180.setWidth(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate180.setWidth(0);
		}
		// Offsets for the 270-degree rotation.
		ptemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF3", "", pini);
		temp = Generate.GetOneFieldFromString(ptemp, 0);
		try
		{
			m_BarRotate.Rotate270.setHeight(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate270.setHeight(0);
		}
		temp = Generate.GetOneFieldFromString(ptemp, 1);
		try
		{
			m_BarRotate.Rotate270.setWidth(Integer.parseInt(temp));
		}catch (NumberFormatException e)
		{
			m_BarRotate.Rotate270.setWidth(0);
		}


        /*　エラー種別 */
		iErrType = GetIntBarsetIni("PRINTSYSTEM", "ERRTYPE", 0, pini);

		/* 　　　　　複写印刷フラグ */
		CopyPrintFlag = GetIntBarsetIni("PRINTSYSTEM", "COPYPRINT", 0, pini);

		/*  　　　　レコード印刷フラグ */
		RecordPrintFlag = GetIntBarsetIni("PRINTSYSTEM", "RECORDPRINT", 0, pini);

		/* 　　　　WPC スペースカットの有効無効設定 */
		WpcFlag = GetIntBarsetIni("PRINTSYSTEM", "WPC_SpaceCut", 0, pini);

		/* 　　　　SENDBYTE の値取得（横）*/
		iSendX = GetIntBarsetIni("PRINTSYSTEM", "SENDBYTE", 30, pini);

		/*             SENDLINE の値取得（縦） */
		iSendY = GetIntBarsetIni("PRINTSYSTEM", "SENDLINE", 6, pini);

		/*        SENDPOSX の値取得 */
		SendPosX = GetIntBarsetIni("PRINTSYSTEM", "SENDPOSX", 20, pini);

		/* 　　     SENDPOSY の値取得 */
		SendPosY = GetIntBarsetIni("PRINTSYSTEM", "SENDPOSY", 5, pini);

		/*      バーコードの印字方向モード */
		BarMode = GetIntBarsetIni("BARCODE", "BARMODE", 0, pini);

		/*      バーコードの作成時 パラメタチェックの設定 */
		BarEdit = GetIntBarsetIni("BARCODE", "BAREDIT", 0, pini);

		/*  バーコード作成エラー時の空白欄処理 */
		BarFill = GetIntBarsetIni("BARCODE", "BARFILL", 0, pini);

		/*  バーコードチェック 各コード共通設定 */
		BarCheck = GetStringBarsetIni("BARCODE", "CHECKBAR", "", pini);

		/*  ファイル出力オプション */
		FileOption = GetIntBarsetIni("COMMSETTING", "FILEOPTION", 0, pini);

		// The result does not report missing keys or parse errors, because those are absorbed by
		// defaults and zeros above.
		return true;

	}


	protected String GetStringBarsetIni(String section, String key, String defval, String filename)
	{
		// The ProfileInterface returns defval when the key is absent.
		return m_profInterface.wishGetPrivateProfileString(section, key, defval, filename);
	}
	protected int GetIntBarsetIni(String section, String key, int defval, String filename)
	{
		// The ProfileInterface returns defval when the key is absent or not numeric.
		return m_profInterface.wishGetPrivateProfileInt(section, key, defval, filename);
	}




	/*************************************************************/
	/*	  横張り用 取得関数(倍率用)								 	 */


	/*		name    タイプ名（単位・"DOT」「MM」．．．）		     	 */

	/*返戻値	一致するタイプが無い場合は先頭の設定を返す			 	 */
	/*			0.0の場合は未設定										 	 */

	/*************************************************************/

	public double GetWidthRaito(String name)
	{
		String p;
		double rate = 0.0;

		String ap = null;

		// With no width entries the result is 0.0, which the header defines as "not set".
		if (widthcount == 0)
		{
			return 0.0;
		}

		/****************************************/
		/**** 'DOT'の場所を探す 			*****/
		/****************************************/
		int index = 0;
		// Scans entries until field 2 matches name, ignoring case. For example, name "mm" matches
		// an entry whose field 2 is "MM".
		while (index < widthcount)
		{
			ap = GetWidth(index);
			p = Generate.GetOneFieldFromString(ap, 2);

			// フィールド２にＤＯＴの文字列が有るか チェック

			if (p.compareToIgnoreCase(name) == 0)
			{
				// 倍率の取得
				ap = Generate.GetOneFieldFromString(ap, 0);

				try
				{
					// Field 0 of the matching entry is the ratio; a value that is not a number
					// gives 0.0, and the break ends the scan at the first match.
					rate = Double.parseDouble(ap);
				} catch (NumberFormatException e)
				{
					rate = 0.0;
				}

				break;
			}

			index++;
		}

		// The index reaches widthcount only when no entry matched. In that case the ratio comes
		// from field 0 of entry 0, so an unknown name yields the first entry's ratio.
		if (index >= widthcount)
		{
			/****************************************/
			/**** 'DOT'の場所が無かった処理		 	*****/
			/**** １個目の設定を行う					*****/
			/****************************************/
			p = Generate.GetOneFieldFromString(GetWidth(0), 0);
			try
			{
				rate = Double.parseDouble(p);
			} catch (NumberFormatException e)
			{
				rate = 0.0;
			}
		}
		return rate;

	}


/*************************************************************/
/*	  縦張り用 取得関数(倍率用)								 	 */


/*		name    タイプ名（単位・＇DOT」「MM」．．．）		     	 */

/*返戻値	一致するタイプが無い場合は先頭の設定を返す	*/
/*			0.0の場合は未設定	*/
/*************************************************************/


	public double GetHeightRaito(String name)
	{

		String p;
		double rate = 0.0;

		String ap = null;

		// With no height entries the result is 0.0.
		if (hightcount == 0)
		{
			return 0.0;
		}
		int index = 0;
		// Works like GetWidthRaito over the height table: it matches field 2 of each entry against
		// name, ignoring case, and parses field 0 of the match.
		while (index < hightcount)
		{
			ap = GetHight(index);

			p = Generate.GetOneFieldFromString(ap, 2);

			// フィールド２に文字列（'DOT')が有るか チェック

			if (p.compareToIgnoreCase(name) == 0)
			{
				// 倍率の設定を取り出す
				p = Generate.GetOneFieldFromString(ap, 0);

				try
				{
					rate = Double.parseDouble(p);
				} catch (NumberFormatException e)
				{
					rate = 0.0;
				}

				break;
			}

			index++;
		}
		// When no entry matches, it falls back to field 0 of entry 0; a value that is not a number
		// gives 0.0.
		if (index >= hightcount)
		{
			/****************************************/
			/**** 'DOT'の場所が無かった処理		 	*****/
			/**** １個目の設定を行う					*****/
			/****************************************/

			p = Generate.GetOneFieldFromString(GetHight(0), 0);
			try
			{
				rate = Double.parseDouble(p);
			} catch (NumberFormatException e)
			{
				rate = 0.0;
			}
		}
		return rate;

	}



	/*!

	*** 機能	文字コードより文字サイズを取得する										



	*** 引数	contr（文字コード）、size、offsetx、offsety（取得結果）



	*** 戻値	見つかった文字テーブルの要素番号（見つからない場合は０）



	***説  明	文字コード DOTのサイズを返します。



	*** 処  理	文字セットテーブルの登録されているサイズを返します。									






	******************************************************
	*/
	/* 対応する文字テーブルデータを検索し情報を取得する 	*/
	/*		contr:(like dot)									*/

	public int GetFontSize(String contr, DoubleRef size, DoubleRef offsetx, DoubleRef offsety)
	{
		// Its results come back through the three DoubleRef arguments: point size and the x and y
		// offsets.
		int index;
		Charcters	font = null;

		for (index = 0; index < chara_kind; index++)
		{
			font = GetCharcters(index);
			// Unlike the ratio lookups, this comparison is case-sensitive. It also skips entries
			// whose chara is not 0, so only entries with chara 0 can match.
			if (font.contr.compareTo(contr) == 0 && font.chara == 0)
			{
				size.setDoubleValue(font.point);

				offsetx.setDoubleValue(font.offsetx);
				offsety.setDoubleValue(font.offsety);
				break;
			}
		}

		// 対応する文字コードが検索できなかった場合先頭のデータを設定する
		if (index >= chara_kind)
		{
			// With no match the first entry's values are used and 0 is returned, so a return value
			// of 0 means either a match at entry 0 or no match at all.
			font = GetCharcters(0);
			size.setDoubleValue(font.point);

			offsetx.setDoubleValue(font.offsetx);
			offsety.setDoubleValue(font.offsety);
			index = 0;
		}
		return index;
	}


}
/******************************************/
/******** ＩＮＩファイル読み込みクラス *****/
/******************************************/
