package jp.talrelin.solomon.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;

/**
 * Plays raw sound bytes through an AudioTrack set up for 44.1 kHz 16-bit stereo PCM streaming.
 */
final class WceSound
{
	// Consts.
	private enum Flags
	{
	    /**
	     * SND_ALIAS_ID includes the SND_ALIAS bit and SND_RESOURCE includes the SND_MEMORY bit, so
	     * those two cannot be tested as single bits.
	     */
	    SND_SYNC      (0x0000),  /* play synchronously (default) */
	    SND_ASYNC     (0x0001),  /* play asynchronously */
	    SND_NODEFAULT (0x0002),  /* silence (!default) if sound not found */
	    SND_MEMORY    (0x0004),  /* pszSound points to a memory file */
	    SND_LOOP      (0x0008),  /* loop the sound until next sndPlaySound */
	    SND_NOSTOP    (0x0010),  /* don't stop any currently playing sound */

	    SND_NOWAIT    (0x2000),  /* don't wait if the driver is busy */
	    SND_ALIAS     (0x10000), /* name is a registry alias */
	    SND_ALIAS_ID  (0x110000),/* alias is a predefined ID */
	    SND_FILENAME  (0x20000), /* name is file name */
	    SND_RESOURCE  (0x40004); /* name is resource name or atom */

		private final int id;
		Flags(int id) { this.id = id; }
		public int getInt() { return id; }
	}
	public enum SyncType 
	{
		SYNC, ASYNC
	}
	public enum Volumes 
	{
		/**
		 * Each level repeats one byte in all four bytes. MEDIUM, HIGH and VERY_HIGH are negative
		 * as Java ints, so compare levels by equality, not by order.
		 */
		OFF  (0x00000000),
		LOW  (0x33333333),
		NORMAL (0x66666666),
		MEDIUM (0x99999999),
		HIGH   (0xCCCCCCCC),
		VERY_HIGH (0xFFFFFFFF);		
		private final int id;
		Volumes(int id) { this.id = id; }
		public int getInt() { return id; }
	};

	// Properties.
	private String m_fileName;
	private byte m_soundBytes[];
	private SyncType mSyncType = SyncType.SYNC;
	private AudioTrack mAudioTrack;
	
	public WceSound(String fileName)
	{
		m_fileName = fileName;
	}
	
	public WceSound(FileInputStream is, int fileSize)
	{
		// Read sound file.
		try {
			// One read call fills at most fileSize bytes and may return fewer, leaving the rest
			// zero. Exceptions are only printed.
			m_soundBytes = new byte[fileSize];
			is.read(m_soundBytes, 0, m_soundBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void play()
	{
		if (mAudioTrack == null) initialize();
		mAudioTrack.play();
		// Skip the first 46 bytes of the sound data.
		mAudioTrack.write(m_soundBytes, 46, m_soundBytes.length - 46);

		mAudioTrack.stop();
		mAudioTrack.flush();
	}

	public static Volumes volume() 
	{ 
		return getVolume(); 
	}
	public static void setVolume(Volumes value) 
	{ 
		setVolumeLocal(value); 
	}
	
	public SyncType sync() 
	{ 
		return mSyncType; 
	}
	public void setSync(SyncType value) 
	{ 
		mSyncType = value; 
	}

	private static Volumes getVolume() 
	{
		Volumes volume;
		
		// Check bit masks order.
		if (Volumes.OFF.getInt() == 0) {
			volume = Volumes.OFF;
		} else if (Volumes.LOW.getInt() == 0) {
			volume = Volumes.LOW;
		} else if (Volumes.NORMAL.getInt() == 0) {
			volume = Volumes.NORMAL;
		} else if (Volumes.MEDIUM.getInt() == 0) {
			volume = Volumes.MEDIUM;
		} else if (Volumes.HIGH.getInt() == 0) {
			volume = Volumes.HIGH;
		} else if (Volumes.VERY_HIGH.getInt() == 0) {
			volume = Volumes.VERY_HIGH;
		} else {
			volume = Volumes.OFF;
		}
		
		return volume;
	}

	private void initialize()
	{
		// The buffer is the platform minimum for this rate, channel mask and encoding. The
		// constructor below must use the same three values.
		int bufferSize = AudioTrack.getMinBufferSize(44100/*sample rate*/,
										             AudioFormat.CHANNEL_OUT_STEREO,
										             AudioFormat.ENCODING_PCM_16BIT);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
		                             44100/*sample rate*/,
		                             AudioFormat.CHANNEL_OUT_STEREO,
		                             AudioFormat.ENCODING_PCM_16BIT,
		                             bufferSize,
		                             AudioTrack.MODE_STREAM);
	}
	
	private static void setVolumeLocal(Volumes value) 
	{
	}
}
