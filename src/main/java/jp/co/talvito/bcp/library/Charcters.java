/*
 * Plain record of one character field's attributes, such as font, point, pitch and offsets.
 * Rotation settings are kept as a list of strings, and GetTurn returns null for an index outside
 * that list.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class Charcters {
	public int chara;			// 文字ID 文字の場合
	public String name;			// 名前 
	public String contr;		// コントロールワード 
	public String font;			// フォントネーム 
	public int mode;				// モード 
	public int point;			// ポイントNo 
	public int space;			// 文字ピッチ 
	public int style;			// スタイルNo 
	public String sizex;		// 横幅 
	public String sizey;		// 縦幅 
	public int offsetx;			// X軸オフセット 
	public int offsety;			// Y軸オフセット 
	public ArrayList<String> turnset;	// 回転 

	public Charcters() {
		chara = 0;		// デフォルト文字 
		turnset = new ArrayList<String>();

		DeleteTurn();
	}

	@Override
	protected	void	finalize() {
		DeleteTurn();
	}

	protected	void DeleteTurn() {
		turnset.clear(); 

		return;
	}

	public void AddTurn(String	value) {
		turnset.add(value);
	}

	public String GetTurn(int	i) {
		if (i >= 0 && i <= turnset.size() - 1) {
			return turnset.get(i);
		} else {
			return null;
		}
	}
}
