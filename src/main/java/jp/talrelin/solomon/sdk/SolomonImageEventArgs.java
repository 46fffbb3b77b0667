/*
 * Wraps a bitmap for image-update callbacks and caches its width and height at construction. A
 * null bitmap leaves both at zero, and package setters can override them.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;

public final class SolomonImageEventArgs
{

	/* field */

	private Bitmap mBitmap;

	private int mWidth;
	private int mHeight;


	/* constructor */

	SolomonImageEventArgs(Bitmap bitmap)
	{
		if(null != bitmap) {
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
		}
		mBitmap = bitmap;
	}


	/* package method */

	int width()
	{
		return mWidth;
	}

	void setWidth(int width)
	{
		mWidth = width;
	}

	int height()
	{
		return mHeight;
	}

	void setHeight(int height)
	{
		mHeight = height;
	}

	public Bitmap bitmap()
	{
		return mBitmap;
	}
}
