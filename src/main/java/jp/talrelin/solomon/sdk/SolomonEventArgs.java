/*
 * Carries the result of one decode attempt to SolomonEventListener callbacks: a success flag,
 * decoded text in two encodings, raw bytes, four corner points and elapsed-time debug data. The
 * constructor fixes the text and bytes. The warning flag starts false, and the corners and timing
 * keep their defaults until the package setters fill them in after construction.
 */
package jp.talrelin.solomon.sdk;

public final class SolomonEventArgs
{
	/* field */

	private boolean mIsDecoded;
	private boolean mIsAssertedWarning;
	private String mTextShiftJis;
	private String mTextUtf8;
	/**
	 * The empty log and zero time remain until setDebugElapsedTimeLog and setElapsedTime are
	 * called.
	 */
	private String mDebugElapsedTimeLog = new String();
	private long mElapsedTimeMillisecond = 0;
	private byte[] mByteData;
	/**
	 * Each corner is owned by this object: the setters copy coordinates into these instances
	 * instead of keeping the caller's point, so a caller that later changes its own PointInt does
	 * not move the stored corner. The getters return these same instances, though.
	 */
	private PointInt mUpperLeft = new PointInt(0,0);
	private PointInt mUpperRight = new PointInt(0,0);
	private PointInt mLowerLeft = new PointInt(0,0);
	private PointInt mLowerRight = new PointInt(0,0);


	/* constructor */

	SolomonEventArgs(boolean isDecoded, String textShiftJis, String textUtf8, byte[] byteData)
	{
		mIsDecoded = isDecoded;
		mIsAssertedWarning = false;
		mTextShiftJis = textShiftJis;
		mTextUtf8 = textUtf8;
		mByteData = byteData;
	}


	/* public method */

	/*
	* デコードに成功したかを返します。
	*/
	public boolean isDecoded()
	{
		return mIsDecoded;
	}

	/*
	* ワーニングがアサートされたかを返します。
	*/
	public boolean isAssertedWarning()
	{
		return mIsAssertedWarning;
	}


	/* package method */

	void assertWarning(boolean isAsserted)
	{
		mIsAssertedWarning = isAsserted;
	}

	String textShiftJis()
	{
		return mTextShiftJis;
	}

	public String textUtf8()
	{
		return mTextUtf8;
	}

	String debugElapsedTimeLog()
	{
		return mDebugElapsedTimeLog;
	}

	long debugElapsedTime()
	{
		return mElapsedTimeMillisecond;
	}
	
	byte[] byteData()
	{
		return mByteData;
	}

	PointInt upperLeft()
	{
		return mUpperLeft;
	}

	void setUpperLeft(PointInt inputPoint)
	{
		mUpperLeft.set(inputPoint.x(), inputPoint.y());
	}

	PointInt upperRight()
	{
		return mUpperRight;
	}

	void setUpperRight(PointInt inputPoint)
	{
		mUpperRight.set(inputPoint.x(), inputPoint.y());
	}

	PointInt lowerLeft()
	{
		return mLowerLeft;
	}

	void setLowerLeft(PointInt inputPoint)
	{
		mLowerLeft.set(inputPoint.x(), inputPoint.y());
	}

	PointInt lowerRight()
	{
		return mLowerRight;
	}

	void setLowerRight(PointInt inputPoint)
	{
		mLowerRight.set(inputPoint.x(), inputPoint.y());
	}



	void setDebugElapsedTimeLog(String log)
	{
		mDebugElapsedTimeLog = log;
	}

	void setElapsedTime(long elapsedTime)
	{
		mElapsedTimeMillisecond = elapsedTime;
	}
}
