package jp.zaldafen.samplecbr.callback;

import android.app.Application;

import jp.zaldafen.samplecbr.ColorBitResult;

/**
 * Receives the read color code together with its coding and color type.
 */
public interface ColorBitCallBackInterface {

	/**
	 * コールバックメソッドです。
	 *
	 * @param codingType
	 * @param colorType
	 * @param colorCode
	 * @param activity
	 */
	public ColorBitResult call(int codingType,int colorType,String colorCode,Application activity);

}
