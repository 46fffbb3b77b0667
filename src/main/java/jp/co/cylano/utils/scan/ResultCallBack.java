/*
 * Receives each decoded ZXing Result together with the greyscale bitmap it was read from.
 */
package jp.co.cylano.utils.scan;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ResultCallBack {

	public void handlerResult(Result r, Bitmap b);

}
