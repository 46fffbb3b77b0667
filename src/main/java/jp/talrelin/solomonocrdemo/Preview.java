package jp.talrelin.solomonocrdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The OCR screen's preview: a surface on which PreviewThread draws the default image, then each
 * image the decoder hands on.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback
{
	private final PreviewThread mThread;
	private Bitmap mBitmapDefault;

	public Preview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		mThread = new PreviewThread(getHolder());
	}

	/**
	 * The image shown until the first preview arrives.
	 */
	public void setBitmapDefault(Bitmap bitmap)
	{
		mBitmapDefault = bitmap;
	}

	public void setPreview(Bitmap image)
	{
		mThread.setPreview(image);
		mThread.resume();
	}

	public void resumePreview()
	{
		mThread.resume();
	}

	public void pausePreview()
	{
		mThread.pause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		mThread.setSurfaceSize(width, height, mBitmapDefault);
		mThread.resume();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mThread.stop();
	}
}
