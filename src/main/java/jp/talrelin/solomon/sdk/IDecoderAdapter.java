/*
 * Describes the decoder behind FftDecoderCss. The decode calls write result bytes into a
 * caller-supplied array and return a code, where 1 means success. After that, textCount tells how
 * many bytes are valid. Other queries return the corners of the found code and of the region of
 * interest, and per-row and per-region rectangles and warning flags. The stopwatch pair brackets a
 * timed span read by elapsedMillisecond.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;

interface IDecoderAdapter {
	int keyToClose();
	String password();
	String model();
	String serialNumber();
	void setKeyToOpen(int keyToOpen, byte[] tobeEncryptedArray);
	/**
	 * The number of valid bytes at the start of the result array after the last successful decode.
	 */
	int textCount();
	int decodeWithBwRaw(byte[] encryptedText, byte[] rawBwBitmap, int width, int height, boolean isRejectedTopEdge);
	int decodeWithColorBitmap(byte[] encryptedText, Bitmap colorBitmap, boolean isRejectedTopEdge);
	void stopDecode();
	PointInt upperLeftVertex();
	PointInt upperRightVertex();
	PointInt lowerRightVertex();
	PointInt lowerLeftVertex();
	PointInt roiUpperLeftVertex();
	PointInt roiUpperRightVertex();
	PointInt roiLowerRightVertex();
	PointInt roiLowerLeftVertex();
	int verifyLicense(String licenseFilePath);
	
	String versionFileName();
	String versionFileNameManaged();
	
	boolean isForward();
	
	int rowCount();
	int regionCount(int rowNumber);
	RectangleInt rectangle(int rowNumber, int regionNumber);
	boolean isAssertedWarning(int rowNumber, int regionNumber);
	
	/**
	 * Decode in the specified image file.
	 *
	 * @param encryptedArray デコード結果を格納するbyte配列
	 * @param filePathName デコード対象のファイルパス
	 * @return デコード結果コード
	 */
	int decodeWithFile(byte[] encryptedArray, String filePathName);
	void startStopwatch();
	void stopStopwatch();
	
	/**
	 * @return  result of elapsed millisecond between startStopwatch and stopStopwatch.
	 */
	int elapsedMillisecond();
}
