/*
 * Base camera view that ties the Android camera's lifecycle to its surface and streams preview
 * frames into the native tracker. surfaceCreated opens and orients the camera. surfaceChanged lets
 * the subclass adjust parameters, allocates frame buffers, starts the preview and initialises
 * native video with the subclass's calibration path, and surfaceDestroyed releases the camera.
 * Frames arrive in onPreviewFrame through a small pool of reused buffers. surfaceChanged and
 * surfaceDestroyed check the shared camera field for null, so a failed open or preview setup
 * leaves them doing nothing.
 */
package jp.co.jaltavik.ar.artoolkit.Camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import jp.co.jaltavik.ar.artoolkit.ARNative.NativeInterface;
import jp.co.jaltavik.ar.artoolkit.Util.CameraUtil;

public abstract class CameraSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * nativeOrientation is compared against these values; its default of 0 means portrait.
	 */
	private static final int PORTRAIT = 0;
	private static final int LANDSCAPE = 1;
	private static final String TAG = "CameraSurface";

	/**
	 * The native orientation of the device.
	 */
	protected int nativeOrientation = 0;
	/**
	 * The camera instance.
	 */
	protected Camera camera;
	/**
	 * Camera Index
	 */
	private int cameraIndex;
	/**
	 * Flag to indicate direction this camera faces.
	 */
	private boolean frontFacing;

	public CameraSurface(final Context context) {

		super(context);

		final SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public CameraSurface(final Context context, int orientation) {

		this(context);
		nativeOrientation = orientation;
	}

	/*
	 * Subclasses should override to suggest camera index.
	 */
	protected int supplyCameraIndex() {
		// A negative index makes surfaceCreated fall back to Camera.open() without an index.
		return -1;
	}

	/*
	 * Subclasses should override to suggest facing.
	 */
	protected boolean supplyFrontFacing() {
		return false;
	}

	/**
	 * Subclasses should override to supply the camera parameter file.
	 */
	protected abstract String supplyCameraParameterPath();

	/**
	 * Override to set additional parameters besides preview size.
	 */
	protected void setCameraParameters(final int width, final int height) {
	}

	/**
	 * Subclasses should override to supply the camera parameter file.
	 */
	protected String supplyCameraParameterPathPort() {
		return null;
	}


	public void surfaceCreated(final SurfaceHolder holder) {

		cameraIndex = supplyCameraIndex();
		frontFacing = supplyFrontFacing();

		try {

			if (cameraIndex >= 0) {
				camera = Camera.open(cameraIndex);
			} else {
				camera = Camera.open();
			}

		} catch (final RuntimeException e) {
			// Opening throws when the camera is busy; camera then stays null, and the later
			// callbacks skip their work.
			Log.e(TAG, "Cannot open camera. It may be in use by another process.");
		}

		if (camera != null) {

			try {

				camera.setPreviewDisplay(holder);

				// With-buffer callbacks deliver frames only into buffers queued by
				// addCallbackBuffer, which surfaceChanged provides.
				camera.setPreviewCallbackWithBuffer(this);

				if (nativeOrientation == LANDSCAPE) {

					// Rotation 0.
					final int orientation = CameraUtil.getCameraOrientation(0, 0);
					// The display rotation comes from camera 0's info whatever index was opened: 0
					// degrees of device rotation for landscape, 90 for portrait.
					Log.d(TAG, "Camera orientation landscape : " + orientation);
					camera.setDisplayOrientation(orientation);

				} else {

					// Rotation 90.
					final int orientation = CameraUtil.getCameraOrientation(90, 0);
					Log.d(TAG, "Camera orientation portrait : " + orientation);
					camera.setDisplayOrientation(orientation);
				}

			} catch (final IOException e) {

				Log.e(TAG, "Cannot set camera preview display.");
				// Releasing and nulling here makes surfaceChanged and surfaceDestroyed do nothing
				// for this surface.
				camera.release();
				camera = null;
			}
		}
	}

	public void surfaceDestroyed(final SurfaceHolder holder) {

		if (camera != null) {
			camera.stopPreview();
			// The callback is cleared before release so that no further frame reaches
			// onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

		if (camera != null) {

			// The hook runs first, so the preview size read below reflects any size the subclass
			// set.
			setCameraParameters(width, height);

			final Camera.Parameters params = camera.getParameters();
			final Camera.Parameters parameters = camera.getParameters();

			int imageWidth = parameters.getPreviewSize().width;
			int imageHeight = parameters.getPreviewSize().height;

			// Size of one preview frame in bytes.
			int bufSize = -1;
			{
				int x, y;
				x = imageWidth * imageHeight;
				int format_ = params.getPreviewFormat();
				PixelFormat info = new PixelFormat();
				PixelFormat.getPixelFormatInfo(format_, info);
				y = info.bitsPerPixel;
				x = x * y;

				// Bytes per frame are width times height times bits per pixel over 8; a 1280x720
				// preview in NV21 (12 bits) gives 1280*720*12/8 = 1,382,400.
				bufSize = x / 8;
			}


			// Five buffers are queued, so at most five frames are held between the camera and
			// native code; while all are in use, the camera drops frames until one is returned.
			for (int i = 0; i < 5; i++) {
				camera.addCallbackBuffer(new byte[bufSize]);
			}

			camera.startPreview();

			// The preview starts before the calibration path is requested, so a subclass sees the
			// final preview size; a null path skips native video init entirely.
			final String cameraParaFilePath = supplyCameraParameterPath();
			if (cameraParaFilePath != null) {
				if (nativeOrientation == PORTRAIT) {
					// In portrait, the portrait calibration path must reach native code before
					// nativeVideoInit.
					final String cameraParaFilePathPort = supplyCameraParameterPathPort();
					if (cameraParaFilePathPort != null) {
						NativeInterface.nativeSetCParamPathPort(cameraParaFilePathPort);
					}
				}
				NativeInterface.nativeVideoInit(imageWidth, imageHeight, cameraParaFilePath);
			}
		}
	}

	public void onPreviewFrame(final byte[] data, final Camera camera) {

		NativeInterface.nativeVideoFrame(data);
		// The buffer is requeued only after the native call returns, so the camera cannot write
		// into it while native code is reading it.
		camera.addCallbackBuffer(data);

	}
}
