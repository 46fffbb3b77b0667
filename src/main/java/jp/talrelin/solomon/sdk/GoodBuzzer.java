/*
 * Plays a success sound with a MediaPlayer and times it. set replaces the player from a raw
 * resource or from a file path. play starts that player unless the mode is OFF, and it restarts a
 * stopwatch. dispose uses the stopwatch to wait out the rest of 500 ms after the last play before
 * releasing both players. Volume levels map to MediaPlayer gains between 0 and 1.
 */
package jp.talrelin.solomon.sdk;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Buzzer of reader.
 */
final class GoodBuzzer {
	/**
	 * Every mode other than OFF plays this player; the external one only receives volume changes
	 * and is released.
	 */
	private MediaPlayer mMpShortBuzzer;
	private MediaPlayer mMpExternalBuzzer;
	
	private Scan.BuzzerType mMode; // for good buzzer.
	private Scan.BuzzerVolumeType mVolume;
	
	/**
	 * MediaPlayer is used to play the buzzer.
	 */
	private static final boolean IS_ENABLED_MEDIA_PLAYER = true;
	
	private StopWatch mStopWatch;
	
	/**
	 * Starts in LONG mode at MAX volume; the player created on the first line is released at once
	 * by set.
	 */
	public GoodBuzzer(Context ctx, int id) {
		mMpShortBuzzer = new MediaPlayer();
		mMpExternalBuzzer = new MediaPlayer();
		mMode = Scan.BuzzerType.LONG;
		mVolume = Scan.BuzzerVolumeType.MAX;
		mStopWatch = new StopWatch();
		
		set(ctx, id);
	}
	
	/**
	 * MediaPlayer.create returns null on failure, which makes play do nothing. The new player does
	 * not get mVolume, so call setVolume again afterwards.
	 */
	public void set(Context ctx, int id) {
		releaseShortBuzzer();
		
		if (null != ctx) {
			if (IS_ENABLED_MEDIA_PLAYER) {
				mMpShortBuzzer = MediaPlayer.create(ctx, id);
			}
		}
	}
	
	public void dispose() {
		mStopWatch.stop();
		long millisecondLimited = 500; // milliseconds.
		long millisecondOver = mStopWatch.elapsedMillisecond();
		// For example, a dispose call made 120 ms after play gives 500 − 120 = 380 ms of sleep; an
		// elapsed time over 500 is clamped to 0 and causes no sleep.
		long millisecondRemaining = millisecondLimited - millisecondOver;
		millisecondRemaining = Math.max(0, Math.min(millisecondLimited, millisecondRemaining));
		if (0 < millisecondRemaining) {
			try {
				Thread.sleep(millisecondRemaining);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		releaseShortBuzzer();
		
		if (null != mMpExternalBuzzer) {
			mMpExternalBuzzer.reset();
			mMpExternalBuzzer.release();
			mMpExternalBuzzer = null;
		}
	}
	
	private void releaseShortBuzzer() {
		if (null != mMpShortBuzzer) {
			mMpShortBuzzer.reset();
			mMpShortBuzzer.release();
			mMpShortBuzzer = null;
		}
	}
	
	public void play() {
		if (null != currentMpBuzzer()) {
			if (IS_ENABLED_MEDIA_PLAYER) {
				currentMpBuzzer().start();
			}
			
			// The stopwatch restarts only when a player exists, since dispose measures from the
			// last real play.
			mStopWatch.reset();
			mStopWatch.start();
		}
	}
	
	public void set(String fpathSound) throws Exception {
		releaseShortBuzzer();
		
		if (null != fpathSound) {
			if (IS_ENABLED_MEDIA_PLAYER) {
				MediaPlayer mp = new MediaPlayer();
				// If prepare fails, the new player is released and the error is rethrown; the old
				// player is already gone, so no sound is left set.
				try {
					mp.setDataSource(fpathSound);
					mp.prepare();
				} catch (Exception e) {
					mp.release();
					throw e;
				}
				mMpShortBuzzer = mp;
			}
		}
	}
	
	public Scan.BuzzerType mode() {
		return mMode;
	}
	
	public void setMode(Scan.BuzzerType buzzerType) {
		mMode = buzzerType;
	}
	
	public Scan.BuzzerVolumeType volume() {
		return mVolume;
	}
	
	public void setVolume(Scan.BuzzerVolumeType value) {
		mVolume = value;
		float f = toMediaPlayerVolume(mVolume);
		
		if (null != mMpShortBuzzer) {
			mMpShortBuzzer.setVolume(f, f);
		}
		if (null != mMpExternalBuzzer) {
			mMpExternalBuzzer.setVolume(f, f);
		}
	}
	
	/**
	 * Converter for value range. Volume of MediaPlayer is 0 to 1.
	 *
	 * @return volume [0-1]
	 */
	private static float toMediaPlayerVolume(Scan.BuzzerVolumeType volumeType) {
		switch (volumeType) {
			case LOW:
				return 0.2f;
			case MEDIUM:
				return 0.4f;
			case MEDIUM_HIGH:
				return 0.6f;
			case HIGH:
				return 0.8f;
			case MAX:
				return 1.0f;
			default:
				// Any level not listed here gives 0, which mutes the sound.
				return 0.0f;
		}
	}
	
	private MediaPlayer currentMpBuzzer() {
		switch (mode()) {
			case OFF:
				return null;
			case SHORT:
				return mMpShortBuzzer;
			case LONG:
				return mMpShortBuzzer;
			case EXTERNAL:
				return mMpShortBuzzer;
			default:
				return null;
		}
	}
}
