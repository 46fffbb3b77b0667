/*
 * Draws images onto a SurfaceHolder from its own background thread. setSurfaceSize and setPreview
 * scale incoming bitmaps into mPreviewImage under the holder's lock, and the loop in run locks the
 * canvas and draws that image through doDraw. start must be called to launch the loop. pause makes
 * the loop wait on this object after its current frame, resume wakes it with notifyAll, and stop
 * clears the run flag, wakes the loop so it can exit, and recycles the held image.
 */
package jp.talrelin.solomonocrdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.RemoteException;
import android.view.SurfaceHolder;

import device.sdk.Information;

import java.nio.ByteBuffer;

public class PreviewThread implements Runnable
{
	Thread mThread;
	boolean mIsOnStart;
	boolean mIsOnPause;
	private SurfaceHolder mSurfaceHolder;
	private Bitmap mPreviewImage;
	private int mCanvasWidth;
	private int mCanvasHeight;
	private Information mInformation;
	private ByteBuffer mByteBuffer;
	
	public PreviewThread(SurfaceHolder holder)
	{
		mSurfaceHolder = holder;
	}
	
	/**
	 * The default bitmap is stretched to exactly the surface size, while images passed to the
	 * public setPreview keep their aspect ratio.
	 */
	public void setSurfaceSize(int width, int height, Bitmap bitmapDefault)
	{
		synchronized (mSurfaceHolder)
		{
			mCanvasWidth = width;
			mCanvasHeight = height;
			
			if (null != bitmapDefault)
			{
				setPreview(bitmapDefault, false);
			}
		}
	}
	
	public void setPreview(Bitmap image)
	{
		setPreview(image, true);
	}
	
	private void setPreview(Bitmap image, boolean isFixedRatio)
	{
		synchronized (mSurfaceHolder)
		{	
			// A null image is ignored and the previous preview stays in place.
			if (null != image)
			{
				if (null == mPreviewImage)
				{
					mPreviewImage = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
				}
				
				try
				{
					if (isFixedRatio)
					{
						mPreviewImage = createScaledBitmapWithFixedRatio(image, mCanvasWidth, mCanvasHeight, true);
					}
					else
					{
						mPreviewImage = Bitmap.createScaledBitmap(image, mCanvasWidth, mCanvasHeight, true);
					}
				}
				catch (Exception e)
				{
					// If scaling fails, mPreviewImage keeps the value it had before the call.
					e.printStackTrace();
				}
			}
		}
	}
	
	public void start()
	{
		mIsOnStart =  true;
		
		mThread = new Thread(this);
		mThread.start();
	}
	
	public void stop()
	{
		mIsOnStart = false;
		
		// Calling resume wakes a loop blocked in wait so it can see mIsOnStart is false and leave
		// run.
		resume();
		
		synchronized (mSurfaceHolder)
		{
			if (null != mPreviewImage)
			{
				mPreviewImage.recycle();
				mPreviewImage = null;
			}
		}
	}
	
	public void pause()
	{
		mIsOnPause = true;
	}
	
	public void resume()
	{
		mIsOnPause = false;
		
		try
		{
			synchronized (this)
			{
				this.notifyAll();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void run()
	{
		// The loop redraws continuously unless paused, and it checks mIsOnStart before drawing and
		// on both sides of the wait so that stop ends it at any of these points.
		while (true)
		{
			if (!mIsOnStart)
			{
				break;
			}
			
			Canvas canvas = null;
			
			try
			{
				canvas = mSurfaceHolder.lockCanvas(null);
				
				doDraw(canvas);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{				
				if (null != canvas)
				{
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
				
				if (!mIsOnStart)
				{
					break;
				}
				
				try
				{
					synchronized (this)
					{
						// The loop waits only while paused; resume's notifyAll on the same monitor
						// wakes it.
						if (mIsOnPause)
						{
							this.wait();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if (!mIsOnStart)
				{
					break;
				}
			}
		}
	}
	
	public static Bitmap createScaledBitmapWithFixedRatio(Bitmap bitmap, int width, int height, boolean filter)
	{
		final Matrix matrix = new Matrix();
        final int widthBitmap = bitmap.getWidth();
        final int heightBitmap = bitmap.getHeight();
        
        // Example: a 640x480 image into a 320x320 surface gives ratios 0.5 and about 0.667, so the
        // scale is 0.5 and the result is 320x240. An image that already matches the surface size
        // gets an identity matrix and is copied at full size.
        if ((width != widthBitmap) || (height != heightBitmap))
        {
        	final float ratioWidth = (float) width / widthBitmap;
			final float ratioHeight = (float) height / heightBitmap;
			
			final float scale = Math.min(ratioWidth, ratioHeight);
			
			matrix.setScale(scale, scale);
        }
        
        return Bitmap.createBitmap(bitmap, 0, 0, widthBitmap, heightBitmap, matrix, filter);
	}
	
	/**
	 * Created on first use, so the Information object is built by the drawing thread on the first
	 * frame.
	 */
	private Information getInformation()
	{
		if (null == mInformation)
		{
			mInformation = new Information();
		}
		
		return mInformation;
	}
	
	public void doDraw(Canvas canvas)
	{		
		synchronized (mSurfaceHolder)
		{
			if (null != canvas)
			{
				try
				{
					final String modelName = getInformation().getModelName();
					
					if (null != mPreviewImage)
					{
						modelName.startsWith("DT-X400");
						// The image is drawn at the top-left corner without further scaling,
						// because setPreview already sized it to the surface.
						canvas.drawBitmap(mPreviewImage, 0, 0, null);
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
