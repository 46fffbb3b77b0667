/*
 * Plays short sound cues through three SoundPool instances, each bound to a different audio stream
 * (music, ring, voice call). The constructor's flag chooses whether notice, scan and looping cues
 * go through the ring-stream pool with soundMap or the voice-call pool with soundMap2. init must
 * run before any play call, since it creates the pools and loads the clips. release frees all
 * three pools.
 */
package jp.co.cylano.scan.w200.hyco;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SoundPoolPlayer {
	
	/** SoundPool **/
	private SoundPool mSoundPool = null;
	private SoundPool nSoundPool = null;
	private SoundPool rSoundPool = null;

	/**
	 * Playback volume for most cues, in SoundPool's 0.0–1.0 scale; setColume writes it in tenths.
	 */
	public  float VOICE_COLUME = 1.0f;//声音音量

	/**
	 * Maps local cue indices to the sample IDs returned by SoundPool.load, which play needs.
	 */
	private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();///哈希表
	private HashMap<Integer, Integer> soundMap2 = new HashMap<Integer, Integer>();	
	private Context mcontext;
	// true: nSoundPool/soundMap を使用、false: rSoundPool/soundMap2 を使用
	private boolean flag=false;

	/** 構造関数 **/
	
	public SoundPoolPlayer(Context mContext,boolean flag) {//构造方法，
		mcontext = mContext;//上下文
		this.flag=flag;
		init();//调用初始化方法

	}
	
	/**
	 * SoundPool初始化
	 */
	public  void init() {//初始化方法
		mSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		nSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
		rSoundPool = new SoundPool(4, AudioManager.STREAM_VOICE_CALL, 0);
		// Each load's sample ID is stored under a fixed key, and later play calls look it up by
		// that key.
		soundMap.put(0, nSoundPool.load(mcontext, R.raw.beep100ms, 0));
		soundMap.put(1, nSoundPool.load(mcontext, R.raw.rsine4khz, 0));

		soundMap.put(2, mSoundPool.load(mcontext, R.raw.jingyin10ms, 0));
		soundMap.put(3, mSoundPool.load(mcontext, R.raw.detectdata, 0));
		soundMap.put(4, nSoundPool.load(mcontext, R.raw.rsine4khz, 0));

		soundMap.put(5, mSoundPool.load(mcontext, R.raw.fandetectdata, 0));
		
		soundMap.put(6, mSoundPool.load(mcontext, R.raw.responses, 0));
		soundMap.put(7, mSoundPool.load(mcontext, R.raw.fanresponses, 0));
		soundMap.put(8, mSoundPool.load(mcontext, R.raw.rsine500hz, 0));
		soundMap.put(9, mSoundPool.load(mcontext, R.raw.fangetcharge, 0));
		
		soundMap.put(10, nSoundPool.load(mcontext, R.raw.jingyin10ms, 0));

		// soundMap2 keys 0–3 are separate from soundMap keys, so key 2 here is jingyin10ms, not
		// soundMap's detectdata.
		soundMap2.put(0, rSoundPool.load(mcontext, R.raw.beep100ms, 0));
		soundMap2.put(1, rSoundPool.load(mcontext, R.raw.rsine4khz, 0));
		soundMap2.put(2, rSoundPool.load(mcontext, R.raw.jingyin10ms, 0));
		soundMap2.put(3, rSoundPool.load(mcontext, R.raw.rsine500hz, 0));
	}

	public void setColume(int colume){
		// Converts a tenths level to a float, so 10 gives 1.0f and 5 gives 0.5f.
		VOICE_COLUME = colume * 0.1f;
	}

	public void playNoticeVoice() {
		if (flag == true) {
			// Uses a fixed 0.8 volume and priority 1, unlike the other cues, which use
			// VOICE_COLUME and priority 0.
			nSoundPool.play(soundMap.get(0), 0.8f, 0.8f, 1, 0, 1.0f);
		} else {
			rSoundPool.play(soundMap2.get(0), 0.8f, 0.8f, 1, 0, 1.0f);
		}
	}
	
	public void playScanData(){
		if(flag==true){
			nSoundPool.play(soundMap.get(1), VOICE_COLUME, VOICE_COLUME, 0, 0, 1.0f);
		}else{
			rSoundPool.play(soundMap2.get(1), VOICE_COLUME, VOICE_COLUME, 0, 0, 1.0f);
		}
	}
	
 	public void playdetectdata(){
		// Always uses the voice-call pool, whatever flag is.
		rSoundPool.play(soundMap2.get(3), VOICE_COLUME, VOICE_COLUME, 0, 0, 1.0f);
	}
	
	public void playResponse(){
	} 
	public void playGetCharge(){
		
			mSoundPool.play(soundMap.get(8), VOICE_COLUME, VOICE_COLUME, 0, 0, 1.0f);
			
		
	}
	public void play() {
			rSoundPool.play(soundMap2.get(2), VOICE_COLUME, VOICE_COLUME, 0, 0, 1.0f);

	}

	public void nplay() {
		if (flag == true) {
			// A loop count of -1 makes SoundPool repeat the clip until it is stopped.
			nSoundPool.play(soundMap.get(10), VOICE_COLUME, VOICE_COLUME, 0, -1, 1.0f);
		}else{
			rSoundPool.play(soundMap2.get(2), VOICE_COLUME, VOICE_COLUME, 0, -1, 1.0f);
		}
	}

	public void release(){
		mSoundPool.release();
		nSoundPool.release();
		rSoundPool.release();
	}
}
