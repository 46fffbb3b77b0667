/*
 * Holds two camera helpers: one chooses a supported preview size for a view and a preferred
 * preview size, and one turns a device rotation into a display-orientation angle for a given
 * camera.
 */
package jp.co.jaltavik.ar.artoolkit.Util;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera utilities.
 */
public class CameraUtil {

	private static final String TAG = "CameraUtil";


	/**
	 * 指定された条件が許す中での最適なプレビューサイズを取得．
	 * @param list カメラから得たプレビューのリスト．
	 * @param viewWidth 幅．
	 * @param viewHeight 高さ．
	 * @param previewWidth 幅．
	 * @param previewHeight 高さ．
	 * @return 設定可能でかつ取得した条件と合致するプレビューサイズオブジェクト．
	 */
	public static Camera.Size getOptimalPreviewSize(
			final List<Camera.Size> list, final int viewWidth, final int viewHeight,
			int previewWidth, int previewHeight) {

		final int viewLong = Math.max(viewWidth, viewHeight);
		final int viewShort = Math.min(viewWidth, viewHeight);
		final int previewLong = Math.max(previewWidth, previewHeight);
		final int previewShort = Math.min(previewWidth, previewHeight);
		// The ratio is long side over short side and is compared with width over height of each
		// size, which fits sizes listed in landscape form.
		final double targetRatio = (double) previewLong / previewShort;

		Camera.Size optimalSize = null;

		if (list == null) {
			return null;
		}
		// Among sizes within 0.005 of the ratio and no taller than the view's short side, the
		// tallest wins; with a view short side of 800, 1920x1080 is skipped and 1280x720 is kept.
		int minDiff = Integer.MIN_VALUE;
		/* アスペクト比が合致するもので、かつviewに一番近いサイズを選択 */
		for (final Camera.Size size : list) {
			final double r = (double) size.width / size.height;
			if (Math.abs(r - targetRatio) > 0.005) {
				continue;
			}
			/* viewのcamera.Size (大きい方が num > 0) */
			int num = size.height - viewShort;
			if (num > 0) {
				continue;
			} else if (minDiff < size.height - viewShort) {
				minDiff = size.height - viewShort;
				optimalSize = size;
			}
		}

		if (optimalSize != null) {
			return optimalSize;
		}
		// 対象が見つからなかった場合，最も近いプレビューサイズを選択．
		optimalSize = list.get(0);
		// The fallback takes the size nearest the preferred preview by |dlong|+|dshort|, starting
		// from the first entry, so the list must not be empty here.
		minDiff = Integer.MAX_VALUE;
		for (final Camera.Size size : list) {
			final int d = Math.abs(previewLong - size.width) + Math.abs(previewShort - size.height);
			if (minDiff > d) {
				minDiff = d;
				optimalSize = size;
			}
		}


		return optimalSize;
	}

	/**
	 * 回転向きの補正．
	 * @param nativeDegrees 設定されるNativeOrientationの指定角度[0, 90]
	 * @param cameraIndex カメラの種類（0：バック， 1：フロント）
	 */
	static public int getCameraOrientation(int nativeDegrees, int cameraIndex) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, info);

		// Front cameras mirror the preview, so the angle is negated: sensor 270 with 90 degrees
		// gives (360-0)%360 = 0. For a back camera, sensor 90 with 90 degrees gives 0, and with 0
		// degrees gives 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// フロントカメラなら
			return (360 - (info.orientation + nativeDegrees) % 360) % 360;
		} else {
			// 角度±0
			return (info.orientation - nativeDegrees + 360) % 360;
		}
	}

}
