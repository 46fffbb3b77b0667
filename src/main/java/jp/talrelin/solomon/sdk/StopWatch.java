/*
 * Adds up wall-clock milliseconds over repeated start/stop pairs until reset clears the total.
 */
package jp.talrelin.solomon.sdk;

final class StopWatch 
{
	private long mStartTime;
	private long mElapsedTime; 
	
	public StopWatch()
	{
		reset();
	}
	
	public void reset()
	{
		mStartTime = 0;
		mElapsedTime = 0;
	}
	
	public void start()
	{
		mStartTime = System.currentTimeMillis();
	}
	
	public void stop()
	{
		long stopTime = System.currentTimeMillis();
		// A negative interval counts as zero, which keeps the total from decreasing.
		long diff = Math.max(0, stopTime - mStartTime); 
		mElapsedTime += diff;
	}
	
	public long elapsedMillisecond()
	{
		return mElapsedTime;
	}
}
