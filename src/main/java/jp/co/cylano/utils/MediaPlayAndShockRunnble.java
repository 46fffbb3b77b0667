/*
 * Runnable that plays a sound, a vibration, or both, a set number of times with a pause between
 * them. A constructor loads one sample into a single-stream SoundPool from a bundled resource, or
 * from a file under htClient with the resource as fallback. run waits until the load listener
 * fires, then for each repetition it starts vibration and/or the looping sound, sleeps playTime,
 * and pauses the sound. The listener must be set before run, because it is called with no null
 * check. At the end, finally reports finish and releases the pool and vibrator, so one instance
 * plays once.
 */
package jp.co.cylano.utils;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import jp.co.cylano.ht.application.GlobeApplication;

public class MediaPlayAndShockRunnble implements Runnable{
    public final static int MODE_SHOCK = 0;
    public final static int MODE_MEDIA = 1;
    public final static int MODE_SHOCK_MEDIA = 2;
    public final static int MODE_EXTERNAL_MEDIA = 3;

    int playMode;

    int index = 0;
    int count = 0;
    /**
     * Both durations are stored in milliseconds; the constructors multiply the given 100 ms units,
     * so 5 becomes 500.
     */
    long playTime = 0;
    long interTime = 0;
    Activity activity;
    private Vibrator vibrator = null;

    private SoundPool soundPool;

    boolean isRun;
    /**
     * Set by the load-complete listener; run spins on it before it plays anything.
     */
    boolean isComplete = false;

    int streamID;

    /**
     * Key 1 holds the loaded sample id passed to SoundPool.play.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    OnPlayStateLintener onPlayStateLintener;

    public interface OnPlayStateLintener{
        void onPlayStart();
        void onPlayFinished();
    }

    /**
     * 内置音源
     * @param playMode
     * @param playId
     * @param playTime 單位：100毫秒
     * @param count
     * @param interTime 單位：100毫秒
     * @param activity
     */
    public MediaPlayAndShockRunnble(int playMode, int playId,int playTime, int count, int interTime, Activity activity){
        isRun = true;
        this.playMode = playMode;
        this.playTime = playTime * 100;
        this.count = count;
        this.interTime = interTime * 100;
        this.activity = activity;
        // Only one stream may play at a time in this pool.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isComplete = true;
            }
        });
        map.put(1, soundPool.load(this.activity, playId, 0));
        vibrator = (Vibrator) this.activity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
    }


    /**
     * 外置音源
     * @param playMode
     * @param playId
     * @param playTime 單位：100毫秒
     * @param count
     * @param interTime 單位：100毫秒
     * @param activity
     * @param fileName 文件名
     */
    public MediaPlayAndShockRunnble(int playMode, int playId,int playTime, int count, int interTime, Activity activity,String fileName){
        isRun = true;
        this.playMode = playMode;
        this.playTime = playTime * 100;
        this.count = count;
        this.interTime = interTime * 100;
        this.activity = activity;
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isComplete = true;
            }
        });

        String path = Environment.getExternalStorageDirectory().toString() + "/htClient/" + fileName;

        try {
            // The bundled resource playId is used if loading the external file fails or throws.
            int soundId = soundPool.load(path, 0);
            if (soundId == 0) {
                soundId = soundPool.load(this.activity, playId, 0);
            }
            map.put(1, soundId);
        }catch (Exception e){
            map.put(1, soundPool.load(this.activity, playId, 0));
        }

        vibrator = (Vibrator) this.activity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
    }

    @Override
    public void run(){
        try {
            while (true){
                if(isComplete)
                    break;
                Thread.sleep(10);
            }

            // Each pass is one repetition. With count 0 nothing plays, but the finish callback and
            // release still happen.
            while(index < count){
                // setRun(false) takes effect here, at the start of the next repetition, not during
                // a sleep in progress.
                if (!isRun)
                    return;
                onPlayStateLintener.onPlayStart();

                //震动
                if (playMode == MODE_SHOCK) {
                    ((GlobeApplication)activity.getApplication()).setShacking(true);
                    vibrator.vibrate(playTime);
                } else if (playMode == MODE_SHOCK_MEDIA) {
                    //播放铃声同时也震动
                    ((GlobeApplication)activity.getApplication()).setShacking(true);
                    ((GlobeApplication)activity.getApplication()).setPlayingMedia(true);
                    // A loop value of -1 repeats the sample without end; the pause after the sleep
                    // is what limits it to playTime.
                    streamID = soundPool.play(map.get(1), 1, 1, 1, -1, 1f);
                    vibrator.vibrate(playTime);
                } else if (playMode == MODE_MEDIA || playMode == MODE_EXTERNAL_MEDIA) {
                    //只有铃声
                    ((GlobeApplication)activity.getApplication()).setPlayingMedia(true);
                    streamID = soundPool.play(map.get(1), 1, 1, 1, -1, 1f);
                }else{
                    //音乐震动都不播放
                    return;
                }

                Thread.sleep(playTime);
                if (soundPool != null){
                    soundPool.pause(streamID);
                }

                // The gap is left out after the last repetition. With count 3, playTime 500 and
                // interTime 200, the total is 500+200+500+200+500 = 1900 ms.
                if (index + 1 < count) {
                    Thread.sleep(interTime);
                }

                index = index + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs on the early returns (stopped, or an unknown mode), so listeners
            // always get onPlayFinished.
            onPlayStateLintener.onPlayFinished();
            playMediaAndShockRelease();
        }
    }

    /**
     * Once released, the SoundPool cannot be used again, so a new instance is needed for the next
     * play.
     */
    public void playMediaAndShockRelease(){
        if (soundPool != null) {
            soundPool.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void setOnPlayStateLintener(OnPlayStateLintener onPlayStateLintener){
        this.onPlayStateLintener = onPlayStateLintener;
    }

    public long getPlayTime() {
        return playTime;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

}
