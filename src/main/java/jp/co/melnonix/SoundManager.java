/*
 * Gives audio feedback for signal strength in two separate ways. One is a looping MediaPlayer that
 * switches among a list of sound files chosen by RSSI bucket. The other is a static AudioTrack
 * that replays a generated sine tone whose frequency comes from the RSSI value. setMediaPlayer
 * must supply the context and sound list before playSound can play anything, and setAudioTrack
 * must create the track before getPlayState, stopAudioTrack or playAudioTrack are called.
 */
package jp.co.melnonix;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

class SoundManager {

    private static final int SAMPLERATE = 44100; // 44.1 kHz
    private static final double amplification = 1.0; // 最大音量時を1とした割合
    private static final double duration = 1.0; // 音声の長さ(秒)

    /**
     * Sentinel for setVolume; it is compared exactly, so only -1 leaves the volume unchanged.
     */
    private static final float VOL_NO_CHANGE = -1;//ボリューム変更をしない場合の値

    private static final int MAX_INDEX = 1;            // 配列Index=1

    private static final int NONE = -1;

    /**
     * Number of RSSI levels, 0 to 15, that playSound splits across the sound list.
     */
    private static final int RSSI_MAX_COUNT = 16;                       // RSSI電力値の取りうるデータ数

    private MediaPlayer mMp;                                                // メディアプレイヤー
    private Context mSoundContext;                                          // メディアプレイヤー：コンテキスト
    private AudioTrack mAudioTrack = null;                                  // AudioTrack
    /**
     * Last file passed to setDataSource; playSound compares it by reference so it does not restart
     * the same loop.
     */
    private Uri rssiUri = null;                                             // 音声Uri
    private ArrayList<Uri> rssiSoundList = new ArrayList<Uri>();            // RSSI音声リスト

    /**
     * 音量設定
     * @param con 呼び元のコンテキスト
     * @param vol 設定値(0.0～1.0)。設定値不要の場合は(VOL_NO_CHANGE)
     */
    public void setVolume(Context con,float vol){

        Log.info("Start");

        // Values above 1 are clamped, then the fraction is scaled to the stream's steps and
        // truncated; for example, vol 0.5 with a max of 15 gives 7.
        if(vol != VOL_NO_CHANGE){
            if(vol > 1.0f){
                vol = 1.0f;
            }
            Log.debug("setVolume vol=" + vol);
            AudioManager mAudioManager = (AudioManager) con.getSystemService(
                    Context.AUDIO_SERVICE);
            if(mAudioManager != null){
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int current = (int) (vol * max / 1);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
            }
        }
        Log.info("End");

    }

    /**
     * MediaPlayer設定
     * @param context_set コンテキスト
     * @param rssi_sounds RSSI音声リスト
     */
    public void setMediaPlayer( Context context_set, ArrayList<Uri> rssi_sounds) {

        Log.info("Start");

        // Creates a new player on every call. The list is copied, so later changes to the caller's
        // list are not seen, and a null list keeps the previous one.
        mMp = new MediaPlayer();
        if (rssi_sounds != null) {
            rssiSoundList = new ArrayList<Uri>(rssi_sounds);
        }
        mSoundContext = context_set;
        Log.info("End");
    }

    /**
     * Sound停止
     */
    public void stopSound(){

        Log.info("Start");
        // After release the player is set to null; playSound creates a new one when needed.
        if(mMp != null){
            if(mMp.isPlaying() || mMp.isLooping()){
                mMp.stop();
                mMp.reset();
            }
            mMp.release();
            mMp = null;
        }
        Log.info("End");
    }

    /**
     * Sound再生
     * @param rssi_power RSSI電力値
     */
    public void playSound( int  rssi_power ) {

        Log.debug("Start");

        Log.debug("playSound rssi = " + rssi_power);

        if(rssiSoundList.size()==0){
            Log.error("音楽ファイルが設定されていません");
            return;
        }

        if(mMp == null){
            mMp = new MediaPlayer();
        }

        // Any value from 0 up plays a sound; a negative value stops a playing loop.
        if (rssi_power > NONE) {

            int soundIndex = 0;
            int delimit = rssiSoundList.size();
            int ret = -1;

            // RSSI電力値に基づきSoundファイルのデータ数の分割
            for(int i = 0; i < delimit; i++){

                // Splits 16 levels into equal buckets shifted up by the remainder. With 3 sounds,
                // base is 5 and rest is 1, so bucket 0 covers 1..5, bucket 1 covers 6..10 and
                // bucket 2 covers 11..15. Levels below rest, or at 16 and above, match no bucket
                // and use index 0.
                int rssi_div_base_length = RSSI_MAX_COUNT / delimit;    // RSSI電力値設定単位長
                int rssi_div_rest = RSSI_MAX_COUNT % delimit;           // RSSI電力値設定単位長余り

                if(rssi_power >= rssi_div_base_length * i + rssi_div_rest
                        &&
                        rssi_power < rssi_div_base_length * (i + 1) + rssi_div_rest ){
                    ret = i;
                }else{
                    ret = -1;
                }

                if(ret != -1){
                    break;
                }
            }
            if( ret != -1){
                soundIndex = ret;
            }
            Uri uri = rssiSoundList.get(soundIndex);

            try {
                // If the chosen file is already looping, return without restarting it.
                if(mMp.isPlaying()){
                    if(uri == rssiUri ){
                        return;
                    }else{
                        mMp.stop();
                        mMp.reset();
                    }
                }
                // reset runs even when nothing is playing, putting the player in the idle state
                // that setDataSource needs; prepare completes before start.
                mMp.reset();
                mMp.setLooping(true);
                mMp.setDataSource(mSoundContext, uri);
                rssiUri = uri;
                mMp.prepare();
                mMp.start();
            } catch (IllegalArgumentException e) {
                Log.error(e.getMessage());
            } catch (SecurityException e) {
                Log.error(e.getMessage());
            } catch (IllegalStateException e) {
                Log.error(e.getMessage());
            } catch (IOException e) {
                Log.error(e.getMessage());
            }

        } else {
            if(mMp.isPlaying()){
                mMp.stop();
                mMp.reset();
            }
        }

        Log.debug("End");
    }

    /**
     * AudioTrack設定
     */
    public void setAudioTrack(){

        Log.info("Start");

        // Bytes for four seconds of 16-bit mono: 44100*4*1*2 = 352800, the same size as the short
        // buffer from generateBuffer.
        int buffsize = (int) (SAMPLERATE * 4 * duration) * (Short.SIZE / Byte.SIZE);
        if(mAudioTrack != null){
            mAudioTrack.release();
        }
                                                    // create an audiotrack object
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
        Log.info("End");

    }

    public int getPlayState(){
        return mAudioTrack.getPlayState();
    }

    /**
     * AudioTrack停止
     */
    public void stopAudioTrack(){

        Log.info("Start");
        if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.stop();
        }
        Log.info("End");
    }

    /**
     * AudioTrack再生
     * @param rssiValue RSSI値
     */
    public void playAudioTrack( float  rssiValue ){

        Log.debug("Start");

        Log.debug("playAudioTrack power = " + rssiValue);

        // The track is stopped before the new data is written; reloadStaticData then rewinds it,
        // so play starts the new tone from its first sample.
        if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.stop();
        }

        // generateSignal uses the converted value as the sine frequency in Hz.
        double rssi = Common.convertPowToSound(rssiValue);
        short[] buffer = generateBuffer(rssi);
        mAudioTrack.write(buffer, 0, buffer.length);

        mAudioTrack.reloadStaticData();
        mAudioTrack.play();

        Log.debug("End");
    }

    /**
     * バッファ生成
     * @param rssi_value 整形後補正値
     * @return short変換(振幅値 * 変動域の半分)
     */
    private short[] generateBuffer( double  rssi_value ){

        // Sized for four seconds, but only the first SAMPLERATE samples (one second) are filled;
        // the rest stay zero, so each play gives one second of tone and then silence.
        short[] buffer = new short[(int) (SAMPLERATE * 4 * duration)];

        for (int i = 0; i < SAMPLERATE ; ++i) {

            // Use a very simple method for calculating the value of the sine wave.
            double output = generateSignal(i, rssi_value);
            // Scales the -1..1 sample to the 16-bit range; for example, 0.5 becomes 16383.
            buffer[i] = (short)( output * Short.MAX_VALUE );

        }
        return buffer;
    }

    /**
     * 振幅計算
     * @param sampleIndex サンプル番号
     * @param rssi_value 整形後補正値
     * @return 振幅 * sin(整形後補正値 * 2π * (サンプル番号 / サンプルレート) )
     */
    private double generateSignal(int sampleIndex, double rssi_value) {
        // The phase is 2*pi*frequency*seconds, with seconds = sampleIndex/44100; for example, 440
        // gives 440 cycles per second at full amplitude.
        return amplification * Math.sin( rssi_value * Math.PI * 2 * (sampleIndex / (double) SAMPLERATE) );
    }


}
