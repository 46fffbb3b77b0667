/*
 * ZXing calls this during decoding, and the view guards its point list with a lock and redraws
 * through postInvalidate, so calls may come from the decoding thread.
 */
package jp.co.cylano.utils.scan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Hands the candidate points found while decoding to the ViewfinderView.
 */
public class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
