/*
 * Runs a scanner that talks over the audio jack. init() saves the ring, music and call stream
 * volumes and then sets them to maximum. It also builds the SoundPoolPlayer and a 44100 Hz mono
 * 16-bit microphone AudioRecord. start_audio_track() then starts a reader thread that passes each
 * buffer to MyNative.cToJava, and it calibrates the playback volume by replaying the detect tone.
 * sendData turns decoded frames into hex text, classifies them, and calls handleMessage directly
 * on the reader thread. isCheckDetect and adaptation_flag are written there and read by the
 * calibration loop and HycoBroadcast. destroy() restores the saved volumes and mode and releases
 * the recorder and player.
 */
package jp.co.cylano.scan.w200;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.hyco.MyNative;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.w200.hyco.SoundPoolPlayer;
import jp.co.cylano.scan.w200.hyco.Util;
import jp.co.cylano.utils.ValueSet;

public class HycoManager {

    public static final int TYPE_READ_NUMBER = 1;

    public static final int TYPE_INSERT_DETECT = TYPE_READ_NUMBER + 1;

    public static final int TYPE_RESPONSES_DETECT = TYPE_READ_NUMBER + 2;

    public static final int TYPE_GET_CHARDE = TYPE_READ_NUMBER + 3;
    
    public static final long VIBRATE_DURATION = 100; 

    /**
     * Only index 0 is read, giving the sample rate for both getMinBufferSize and the AudioRecord.
     */
    private static int frequency[] = { 44100 };

    private static int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;

    private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord = null;

    // 声明音频播放线程
    private Thread playAudioThread = null;

    // 声明音频录制线程
    private Thread recordingThread = null;

    private SoundPoolPlayer playBeep;

    private int recBufSize = 0;// 录音最小buffer大小

    private int AudioTrack_Manager = AudioManager.STREAM_MUSIC;

    private int nAudioTrack_Manager = AudioManager.STREAM_RING;

    private int rAudioTrack_Manager = AudioManager.STREAM_VOICE_CALL;

    private int audioPreRingVolumn;

    private int audioPreMusicVolumn;

    private int audioPreCallVolumn;

    /**
     * Playback level applied after calibration; check_sound_polarity replaces it with an averaged,
     * last-hit or fallback value of 5.
     */
    private int audioCurrentVolumn = 2;

    private AudioManager am;

    boolean isCheckDetect = false;

    /**
     * Handler() binds to the looper of the thread that built the manager, so post() runs there,
     * but sendData invokes handleMessage synchronously on the reader thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            final Object mData = msg.obj;
            switch (msg.what) {
            // The beep runs on its own thread so the reader thread only pays for vibrate and the
            // post of the value to the activity's handler.
            case TYPE_READ_NUMBER:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        playBeep.playNoticeVoice();
                    }
                }).start();
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
                vibrator.vibrate(VIBRATE_DURATION);
                Log.i("SCAN VALUE :", "" + mData);
                final Handler thashandler = ((ActivityDataMethodImpl) activity).handler;
                thashandler.post(new ValueSet("" + mData, (GlobeApplication) activity.getApplication()));
                break;
            case TYPE_INSERT_DETECT:
                Log.i("W200设备:", "" + mData);
                // This sleep blocks the reader thread, delaying the next AudioRecord read by 100
                // ms.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_RESPONSES_DETECT:
                break;
            case TYPE_GET_CHARDE:
                Log.i("当前电量", "" + mData);
                // sendData puts an Integer here for what 4; e.g. a charge of 9 shows the
                // low-battery toast and 10 does not.
                int charge = (Integer) mData;
                if (charge < 10) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activity, "W200电量过低，请充电！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                break;
            }
        }
    };

    boolean adaptation_flag = false;
    ActivityDataMethodImpl activity;

    public HycoManager(ActivityDataMethodImpl activity) {
        this.activity = activity;
    }

    /**
     * Must run before start_audio_track(), which needs am, playBeep and audioRecord. A repeated
     * call releases the previous player first.
     */
    public void init() {
        if (playBeep != null) {
            playBeep.release();
        }
        if (Build.MODEL.equals("R8200")) {
            playBeep = new SoundPoolPlayer(activity, false);
        } else {
            playBeep = new SoundPoolPlayer(activity, true);
        }
        playBeep.nplay();// 播放声音

        // 获取 AudioManager
        am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        if (Build.MODEL.equals("R8200")) {
            am.setMode(AudioManager.MODE_NORMAL);
        } else {
            am.setMode(AudioManager.MODE_RINGTONE);
        }
        am.setSpeakerphoneOn(false);

        // 保存原始音量设置
        audioPreRingVolumn = am.getStreamVolume(nAudioTrack_Manager);
        audioPreMusicVolumn = am.getStreamVolume(AudioTrack_Manager);
        audioPreCallVolumn = am.getStreamVolume(rAudioTrack_Manager);
        // Volumes are saved above before being maxed so destroy() can put them back.
        am.setStreamVolume(nAudioTrack_Manager, am.getStreamMaxVolume(nAudioTrack_Manager), 0);
        am.setStreamVolume(AudioTrack_Manager, am.getStreamMaxVolume(AudioTrack_Manager), 0);
        am.setStreamVolume(rAudioTrack_Manager, am.getStreamMaxVolume(rAudioTrack_Manager), 0);

        // 创建采音对象AudioRecord
        createAudioRecord();
    }

    /**
     * Recording starts before calibration so replies to the detect tones are decoded while
     * check_sound_polarity sleeps. The calibration blocks its caller for at least 2.7 seconds.
     */
    public void start_audio_track() {
        startRecord();
        check_sound_polarity();
        playBeep.setColume(audioCurrentVolumn);
    }

    /**
     * 开始音频 audioType: 1 播放扫描数据准备信号 2:播放耳机插入检测信号 3:查询充电器是否回复 4:查询充电器电量是否回复
     */
    public void startAudioPlay(final int audio_type) {
        // Only the latest thread is kept in playAudioThread, so stopPlayAudio interrupts only that
        // one.
        playAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (audio_type == 1) {// 数据准备信号
                    if (Build.MODEL.equals("R8200")) {
                        am.setSpeakerphoneOn(false);
                    }
                    playBeep.playScanData();
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (audio_type == 2) {// 插入检测信号
                    playBeep.playdetectdata();
                } else if (audio_type == 3) {// 是否回复
                    playBeep.playResponse();
                } else if (audio_type == 4) {// 查询充电电量
                    playBeep.playGetCharge();
                }
            }
        } , "AudioPlay Thread");
        playAudioThread.start();
    }

    /**
     * 方法描述：开始录音，开启录音线程
     */
    private void startRecord() {
        if (null != audioRecord && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();// 开始录音
        }

        recordingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                writeAudioDataToFile();
            }
        } , "AudioRecorder Thread");
        recordingThread.start();

    }

    /**
     * 方法描述：创建录音对象AudioRecord
     */
    public void createAudioRecord() {
        // A previous reader thread is interrupted and the old recorder is released while holding
        // its monitor. This waits for any read in progress on it to finish.
        if (null != recordingThread) {
            recordingThread.interrupt();
            recordingThread = null;
        }
        if (null != audioRecord) {
            synchronized (audioRecord) {
                audioRecord.release();
            }
        }

        // 获得缓冲区字节大小
        recBufSize = AudioRecord.getMinBufferSize(frequency[0], channelConfiguration, EncodingBitRate);
        // 创建AudioRecord对象
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency[0], channelConfiguration, EncodingBitRate, recBufSize);
        System.out.println("AudioRecord成功");
    }

    /**
     * 方法描述：采集音频数据，并交给本地库解码
     */
    private void writeAudioDataToFile() {
        // The buffer matches recBufSize, the minimum size reported for the recorder, and each read
        // asks for the full length.
        byte[] audiodata = new byte[recBufSize];
        int readsize = 0;
        while (!Thread.currentThread().isInterrupted()) {
            // The field is copied each pass because stopRecord may null it from another thread;
            // the lock keeps release from overlapping a read.
            AudioRecord record = audioRecord;
            if (record != null) {
                synchronized (record) {
                    readsize = record.read(audiodata, 0, recBufSize);
                }
                if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
                    simple_c2java(audiodata);
                }
            }

        }
    }

    /**
     * 方法描述：通过本地库解码音频数据
     * 
     * @param byte_source
     */
    public void simple_c2java(byte[] byte_source) {
        // code_data is a fixed 320-byte output buffer. The native call returns the decoded byte
        // count s, and only those s bytes are passed on.
        byte[] code_data = new byte[320];
        int s = MyNative.cToJava(byte_source, byte_source.length, code_data);
        if (s > 0) {
            byte send_data[] = new byte[s];
            System.arraycopy(code_data, 0, send_data, 0, s);
            sendData(send_data);
        }
    }

    /**
     * 方法描述：解析解码后的数据并交给handler处理
     * 
     * @param data
     */
    public void sendData(byte[] data) {
        // what stays 0 when no frame pattern matches, and the handler has no case for 0, so such
        // frames do nothing.
        int what = 0;
        Object val = "";
        StringBuilder sb = new StringBuilder();
        if (data != null && data.length > 0) {
            for (byte byteChar : data) {
                // %02X renders a negative byte unsigned, so byte -96 becomes "A0 ". Every byte
                // carries a trailing space, which is why the checks below test for "2A " and "53
                // 01 ".
                sb.append(String.format("%02X ", byteChar));
            }
            Log.d("数据解析结果", sb.toString());
            // 检测读数数据
            if ((sb.toString().contains("53 01 ")) && (sb.toString().startsWith("40")) && (sb.toString().endsWith("2A "))) {
                String rdata = sb.toString();
                if (Util.checkCurrentNumber(rdata)) {
                    String value = Util.getCurrentNumberString(rdata);
                    if (null != val) {
                        sb.delete(0, sb.length());
                        val = "";
                        if (value.length() > 0) {
                            val = value;
                        }
                    }
                    what = 1;

                }

            } else if (sb.toString().startsWith("40 03 52 0D")) {
                if (Util.checkCurrentNumber(sb.toString())) {
                    String cdata = Util.getPowerNumberString(sb.toString());
                    sb.delete(0, sb.length());
                    // The field from getPowerNumberString is parsed as hex, e.g. "0A" gives 10.
                    // Only this charge branch sets isCheckDetect and adaptation_flag, which the
                    // calibration loop counts as a reply.
                    int value = Integer.parseInt(cdata, 16);
                    val = value;
                    what = 4;
                    isCheckDetect = true;
                    adaptation_flag = true;
                }
            } else if (sb.toString().startsWith("40 04 52 A0")) {
                if (Util.checkCurrentNumber(sb.toString())) {
                    sb.delete(0, sb.length());
                    what = 2;
                    val = "检测到W200设备";
                }
            }
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = val;
        handler.handleMessage(msg);
    }

    /**
     * 检测声音极性
     */
    public void check_sound_polarity() {
        int verify_num = 0;
        int max_volume_num = 0;
        int total_val = 0;
        am.setMode(AudioManager.MODE_NORMAL);
        int i;
        // Volumes 2 to 10 are tried, each followed by a detect tone and a 300 ms wait. A reply
        // resets i to 1, which the loop increments to 2, restarting from the lowest level. Five
        // replies at levels 4, 4, 5, 4 and 4 average to 21 / 5 = 4.
        for (i = 2; i <= 10; i++) {
            adaptation_flag = false;
            if (playBeep != null) {
                playBeep.setColume(i);
            }
            startAudioPlay(TYPE_INSERT_DETECT);
            Log.d("循环检测", "" + i + "////");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (adaptation_flag) {
                max_volume_num = i;
                total_val += i;
                verify_num++;
                // 检测到回应后从最低音量重新开始
                i = 1;
                if (verify_num >= 5) {
                    audioCurrentVolumn = total_val / verify_num;
                    if (Build.MODEL.equals("R8200")) {
                        am.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        am.setMode(AudioManager.MODE_RINGTONE);
                    }
                    break;
                }
            }

        }
        // After the break, i is 1. Only a loop that ran out reaches i = 11, so this takes the
        // level of the last reply when there were 1 to 4 replies.
        if (verify_num > 0 && i >= 10) {
            audioCurrentVolumn = max_volume_num;
            adaptation_flag = true;
            if (Build.MODEL.equals("R8200")) {
                am.setMode(AudioManager.MODE_IN_CALL);
            } else {
                am.setMode(AudioManager.MODE_RINGTONE);
            }
        }
        // No reply at all leaves the flag false, so level 5 is used and a failure toast is posted.
        if (!adaptation_flag) {
            audioCurrentVolumn = 5;
            if (Build.MODEL.equals("R8200")) {
                am.setMode(AudioManager.MODE_IN_CALL);
            } else {
                am.setMode(AudioManager.MODE_RINGTONE);
            }
            handler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.w200_scan_fail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * isCheckDetect is cleared before the threads stop so HycoBroadcast.playAudio stops starting
     * tones. The last step sets the system-wide accelerometer-rotation setting to 0.
     */
    public void destroy() {
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setStreamVolume(nAudioTrack_Manager, audioPreRingVolumn, 0);
            am.setStreamVolume(rAudioTrack_Manager, audioPreCallVolumn, 0);
            am.setStreamVolume(AudioTrack_Manager, audioPreMusicVolumn, 0);
        }
        isCheckDetect = false;
        exitHyco();
        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * 方法描述：结束录音和播放
     */
    private void exitHyco() {
        stopRecord();
        stopPlayAudio();
    }

    /**
     * 方法描述：停止录音，释放录音对象
     */
    private void stopRecord() {

        // The interrupt ends writeAudioDataToFile's loop. Nulling audioRecord below makes any pass
        // still running skip reading.
        if (null != recordingThread) {
            recordingThread.interrupt();
            recordingThread = null;
        }

        if (null != audioRecord) {
            synchronized (audioRecord) {
                audioRecord.stop();
                audioRecord.release();
            }
            audioRecord = null;
        }
    }

    /**
     * 关闭播放的音频和线程
     */
    private void stopPlayAudio() {
        if (null != playAudioThread) {
            playAudioThread.interrupt();
            playAudioThread = null;
        }
        if (playBeep != null) {
            playBeep.release();
            playBeep = null;
        }
    }

}
