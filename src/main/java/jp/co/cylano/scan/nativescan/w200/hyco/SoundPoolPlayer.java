/*
 * Plays short prompt sounds through Android SoundPool: init() creates three pools on the music,
 * ring and voice-call streams and loads each clip, and the play methods start a clip by looking up
 * its sound ID in one of two maps. soundMap holds IDs from both the music pool and the ring pool,
 * and soundMap2 holds IDs from the voice-call pool, so each key must be played on the pool that
 * loaded it. The constructor runs init(), and release() frees all three pools; after release,
 * init() must run again before any play call.
 */
package jp.co.cylano.scan.nativescan.w200.hyco;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import jp.co.cylano.ht.activity.logicactivity.R;

/**
 * Holds three SoundPools on the music, ring and voice-call streams. useRingPool picks the ring pool or
 * the voice-call pool for the notice, scan and loop sounds.
 */
public class SoundPoolPlayer {
    /**
     * Music-stream pool with up to 7 simultaneous streams; it holds the clips under soundMap keys
     * 2, 3 and 5 to 9.
     */
    private SoundPool mSoundPool = null;
    /**
     * Ring-stream pool; its clips are the soundMap keys 0, 1, 4 and 10.
     */
    private SoundPool nSoundPool = null;
    /**
     * Voice-call-stream pool; its clips are the soundMap2 keys 0 to 3.
     */
    private SoundPool rSoundPool = null;
    // 音声报错音量
    public float VOICE_COLUME = 1;

    // 将音频文件放入map中
    private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

    private HashMap<Integer, Integer> soundMap2 = new HashMap<Integer, Integer>();

    private Context mcontext;

    private boolean useRingPool;

    /*
     * 播放声音工具类构造函数
	 */
    public SoundPoolPlayer(Context context, boolean useRingPool) {
        mcontext = context;
        this.useRingPool = useRingPool;
        init();
    }

    /*
     * 初始化音频文件
	 */
    public void init() {
        // SoundPool.load returns at once and decodes in the background, so a play call issued
        // right after init may be silent until loading has finished.
        mSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        nSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);

        rSoundPool = new SoundPool(4, AudioManager.STREAM_VOICE_CALL, 0);

        // 报警提醒音
        int App_notice = nSoundPool.load(mcontext, R.raw.beep100ms, 0);
        soundMap.put(0, App_notice);

        // 扫描
        int r_sine = nSoundPool.load(mcontext, R.raw.rsine4khz, 0);
        soundMap.put(1, r_sine);

        // 静音
        int Jingyin10 = mSoundPool.load(mcontext, R.raw.jingyin10ms, 0);
        soundMap.put(2, Jingyin10);

        // 跳到应答页面的声音
        int r_sine500hz = mSoundPool.load(mcontext, R.raw.detectdata, 0);
        soundMap.put(3, r_sine500hz);

        // 扫描
        int r_sine2 = nSoundPool.load(mcontext, R.raw.rsine4khz, 0);
        soundMap.put(4, r_sine2);

        // 跳到应答页面的声音
        int r_sine500hz2 = mSoundPool.load(mcontext, R.raw.fandetectdata, 0);
        soundMap.put(5, r_sine500hz2);

        // 发送应答
        int r_response = mSoundPool.load(mcontext, R.raw.responses, 0);
        soundMap.put(6, r_response);

        int r_sine500hz3 = mSoundPool.load(mcontext, R.raw.fanresponses, 0);
        soundMap.put(7, r_sine500hz3);

        int r_sine500hz4 = mSoundPool.load(mcontext, R.raw.rsine500hz, 0);
        soundMap.put(8, r_sine500hz4);

        int r_sine500hz5 = mSoundPool.load(mcontext, R.raw.fangetcharge, 0);
        soundMap.put(9, r_sine500hz5);

        // 静音
        int Jingyin102 = nSoundPool.load(mcontext, R.raw.jingyin10ms, 0);
        soundMap.put(10, Jingyin102);

        // 初始化rSoundPool中的数据
        int R_App_notice = rSoundPool.load(mcontext, R.raw.beep100ms, 0);
        soundMap2.put(0, R_App_notice);

        int R_r_sine = rSoundPool.load(mcontext, R.raw.rsine4khz, 0);
        soundMap2.put(1, R_r_sine);

        int R_Jingyin10 = rSoundPool.load(mcontext, R.raw.jingyin10ms, 0);
        soundMap2.put(2, R_Jingyin10);

        int R_r_sine500hz = rSoundPool.load(mcontext, R.raw.rsine500hz, 0);
        soundMap2.put(3, R_r_sine500hz);
    }

    /*
     * 设置音量
	 */
    public void setColume(int colume) {
        // Maps a 0 to 10 step onto SoundPool's 0.0 to 1.0 volume, so setColume(7) gives 0.7f;
        // every play method uses it except playNoticeVoice, which stays at 0.8f.
        VOICE_COLUME = (float) colume * 0.1f;
    }

    public void playResponse() {
    }

    /*
     * 播放报警提醒音
	 */
    public void playNoticeVoice() {
        // Priority 1 here, against 0 in the other play calls, lets the notice keep its stream when
        // a pool with all slots busy must drop one.
        if (this.useRingPool)
            nSoundPool.play(soundMap.get(0), 0.8f, 0.8f, 1, 0, 1f);
        else
            rSoundPool.play(soundMap2.get(0), 0.8f, 0.8f, 1, 0, 1f);

    }

    /*
     * 播放扫描信息声音
	 */
    public void playScanData() {
        if (this.useRingPool)
            nSoundPool.play(soundMap.get(1), VOICE_COLUME, VOICE_COLUME, 0, 0, 1f);
        else
            rSoundPool.play(soundMap2.get(1), VOICE_COLUME, VOICE_COLUME, 0, 0, 1f);

    }

    /*
    * 播放检测数据声音
   */
    public void playdetectdata() {
        // Always plays on the voice-call pool, whatever useRingPool is.
        rSoundPool.play(soundMap2.get(3), VOICE_COLUME, VOICE_COLUME, 0, 0, 1f);


    }

    /*
    * 播放获取电量的提示音
   */
    public void playGetCharge() {
        // Key 8 is an ID from the music pool, so this plays on mSoundPool whatever useRingPool is.
        mSoundPool.play(soundMap.get(8), VOICE_COLUME, VOICE_COLUME, 0, 0, 1f);
    }

    /*
    * 静音一段时间
   */
    public void play() {
        // Plays the silent clip once on the voice-call pool, whatever useRingPool is.
        rSoundPool.play(soundMap2.get(2), VOICE_COLUME, VOICE_COLUME, 0, 0, 1f);
    }
    /*
    * 循环播放静音
   */
    public void nplay() {
        // A loop count of -1 repeats the silent clip until it is stopped; the returned stream ID
        // is not kept, so within this class only release() ends it.
        if (this.useRingPool)
            nSoundPool.play(soundMap.get(10), VOICE_COLUME, VOICE_COLUME, 0, -1, 1f);
        else
            rSoundPool.play(soundMap2.get(2), VOICE_COLUME, VOICE_COLUME, 0, -1, 1f);
    }
    /*
     * 释放SoundPool资源
	 */
    public void release() {
        // Frees every loaded clip; the maps keep their old IDs until init() loads the clips again
        // and overwrites the same keys.
        mSoundPool.release();
        nSoundPool.release();
        rSoundPool.release();
    }
}
