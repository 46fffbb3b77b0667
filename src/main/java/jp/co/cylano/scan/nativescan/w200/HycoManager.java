/*
 * Drives a scanner that communicates through sound. init saves the current ring, music and call
 * volumes, raises them to maximum and creates a microphone recorder. start_audio_track then starts
 * a thread that reads microphone buffers, hands them to a native decoder and parses each decoded
 * frame. check_sound_polarity steps the beep volume upward, sending a detect sound at each level
 * and watching for a charge reply, to choose the playback volume. Parsed frames become handler
 * messages that beep, vibrate and post scan values to the activity or warn of low charge, and
 * destroy restores the saved volumes and stops recording and playback.
 */
package jp.co.cylano.scan.nativescan.w200;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.hyco.MyNative;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.w200.hyco.SoundPoolPlayer;
import jp.co.cylano.scan.nativescan.w200.hyco.Util;
import jp.co.cylano.utils.ValueSet;

public class HycoManager {

	private SoundPoolPlayer playBeep;
	private AudioManager am;

	/**
	 * The recorder format is 44100 Hz, 16-bit PCM, mono, and recBufSize is set to the minimum
	 * buffer size for this format.
	 */
	private static int frequency = 44100;

	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;

	private static int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;

	private AudioRecord audioRecord = null;
	private Thread playAudioThread = null;
	private Thread recordingThread = null;

	private int recBufSize = 0;
	/**
	 * These are the stream ids whose volumes init saves and raises to maximum and destroy
	 * restores.
	 */
	private int AudioTrack_Manager = AudioManager.STREAM_MUSIC;
	private int nAudioTrack_Manager = AudioManager.STREAM_RING;
	private int Call_Manager = AudioManager.STREAM_VOICE_CALL;
	
	ActivityDataMethodImpl activity;

	private int audioPreRingVolumn;
	private int audioPreMusicVolumn;
	private int audioPreCallVolumn;
	/**
	 * Beep volume level chosen by check_sound_polarity; it stays at 2 until calibration sets it.
	 */
	private int audioCurrentVolumn = 2;
	
	/**
	 * Set to true when a charge reply is parsed and to false in destroy; HycoBroadcast.playAudio
	 * plays only while it is true.
	 */
	boolean isCheckDetect = false;

	public HycoManager(ActivityDataMethodImpl activity) {
		this.activity = activity;
	}

	public void init() {
		if (playBeep != null) {
			playBeep.release();
		}
		// Model R8200 gets a player built with false and normal audio mode, while every other
		// model gets true and ringtone mode.
		if(Build.MODEL.equals("R8200")){
			playBeep = new SoundPoolPlayer(activity,false);
		}else{
			playBeep =  new SoundPoolPlayer(activity,true);
		}
		this.playBeep.nplay();
		am = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		//R8200默认将mic用于扬声器，所以需要将mode设置为普通模式
		if(Build.MODEL.equals("R8200")){
			am.setMode(AudioManager.MODE_NORMAL);
		}else{
			am.setMode(AudioManager.MODE_RINGTONE);
		}
		am.setSpeakerphoneOn(false);
		// 先获取原来的媒体音量。方便退出的时候再设置回去
		audioPreRingVolumn = am.getStreamVolume(nAudioTrack_Manager);
		audioPreMusicVolumn = am.getStreamVolume(AudioTrack_Manager);
		audioPreCallVolumn = am.getStreamVolume(Call_Manager);
		// 设置播放、录音音量最大。这里为了方便控制。程序中的播放音量靠声卡检测功能得到，要确保播放的音量不会有问题
		am.setStreamVolume(nAudioTrack_Manager,
				am.getStreamMaxVolume(nAudioTrack_Manager), 0);
		am.setStreamVolume(AudioTrack_Manager,
				am.getStreamMaxVolume(AudioTrack_Manager), 0);
		am.setStreamVolume(Call_Manager,
				am.getStreamMaxVolume(Call_Manager), 0);
		createAudioRecord();
	}
	public void start_audio_track(){
		// Order matters: recording must already be running before calibration, since calibration
		// waits for replies decoded from the microphone.
		startRecord();
		check_sound_polarity();
		playBeep.setColume(audioCurrentVolumn);
	}

	public void startAudioPlay(final int audio_type) {
		// Each call starts a new thread, and the field keeps only the latest one, so stopPlayAudio
		// interrupts at most that thread.
		playAudioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(audio_type == TYPE_READ_NUMBER){ // 数据
					if(Build.MODEL.equals("R8200")){
						am.setSpeakerphoneOn(false);
					}
					playBeep.playScanData();
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}else if(audio_type == TYPE_INSERT_DETECT){  // 检测
					playBeep.playdetectdata();
				}else if(audio_type == TYPE_RESPONSES_DETECT){ // 应答
					playBeep.playResponse();
				}else if(audio_type == TYPE_GET_CHARDE){ // 电量
					playBeep.playGetCharge();
				}
			}
		}, "AudioPlay Thread");
		playAudioThread.start();
	}

	private void startRecord() {
		if (audioRecord != null) {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.startRecording();
			}
		}

		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}

	public void createAudioRecord() {
		// The old reading thread is interrupted before its recorder is released.
		if (recordingThread != null) {
			recordingThread.interrupt();
			recordingThread = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
		}
		recBufSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, EncodingBitRate);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, EncodingBitRate, recBufSize);
		System.out.println("AudioRecord成功");
	}

	/**
	 * 从麦克风循环读取数据并解析。
	 */
	private void writeAudioDataToFile() {
		readSoundData();
	}

	private void readSoundData() {
		byte[] buffer = new byte[recBufSize];
		AudioRecord record;
		// The loop re-reads the field on every pass, so either stopRecord's interrupt or
		// audioRecord becoming null ends it after the current read.
		while (!Thread.currentThread().isInterrupted() && (record = audioRecord) != null) {
			int read = record.read(buffer, 0, recBufSize);
			// Only ERROR_INVALID_OPERATION is skipped; any other result passes the whole buffer to
			// the decoder.
			if (AudioRecord.ERROR_INVALID_OPERATION != read) {
				simple_c2java(buffer);
			}
		}
	}
	
	public void simple_c2java(byte[] pcmLine){
		// The native decoder fills this 320-byte buffer and returns a length; only a positive
		// length is copied into an exact-size array and parsed.
		byte[] out_buf=new byte[320];
		int outlen=MyNative.cToJava(pcmLine, pcmLine.length, out_buf);
		if(outlen>0){
			byte[] out_buf2 = new byte[outlen];
			System.arraycopy(out_buf, 0, out_buf2, 0, outlen);  
			sendData(out_buf2);
		}
	}
	
	/**
	 * 进行数据解析，
	 * @param data
	 */
	public void sendData(byte[] data){
		StringBuilder str = new StringBuilder();
		Object scanData = "";
		int type = 0;
        if (data != null && data.length > 0) {
            // Frames are compared as upper-case hex text with a space after every byte. For
            // example, bytes 0x40 0x2A become "40 2A " with a trailing space, which is why the end
            // test includes that space.
            for (byte byteChar : data)
                str.append(String.format("%02X ", byteChar));  
            //收到数据为
            Log.d("数据解析结果", str.toString());
            // A scan frame must start with 40, contain 53 01 and end with 2A, and its number is
            // taken only if Util.checkCurrentNumber accepts the frame.
            if(str.toString().contains("53 01 ") && str.toString().startsWith("40")
            		&&str.toString().endsWith("2A ")){
            		//收到正确的数据
            		String reringString = str.toString();
            		if(Util.checkCurrentNumber(reringString)){
            			scanData = Util.getCurrentNumberString(reringString);
            			str.delete(0, str.length());
            			type = TYPE_READ_NUMBER;
            		}
            }else if(str.toString().startsWith("40 03 52 0D")){
            	//获取到电量信息
            	if(Util.checkCurrentNumber(str.toString())){
            		String powerString = Util.getPowerNumberString(str.toString());
            		str.delete(0, str.length());
            		// The charge string is parsed as hex, so 0A gives 10 and 09 gives 9, and the
            		// handler treats anything under 10 as low.
            		scanData = Integer.parseInt(powerString, 16);
            		type = TYPE_GET_CHARDE;
            		// A charge reply also marks the link as working: it enables playAudio and
            		// tells check_sound_polarity that the current volume was heard.
            		isCheckDetect = true;
            		adaptation_flag = true; // 测试适配用，测试音量过后，获取到电量说明适配成功
            	}
            }else if(str.toString().startsWith("40 04 52 A0")){
            	//连接成功时发送
            	if(Util.checkCurrentNumber(str.toString())){
            		str.delete(0, str.length());
            		type = TYPE_INSERT_DETECT;
            		scanData = "检测到W200设备";
            	}
            }
        }
        // A message is sent even when no frame matched; its what stays 0, which no handler case
        // takes.
        Message msg = new Message();
        msg.what = type;
        msg.obj = scanData;
		handler.sendMessage(msg);
	}
	
	/**
	 * The handler is created without a Looper, so it runs on the looper of the thread that
	 * constructs this manager.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			switch (msg.what) {
			
			case TYPE_READ_NUMBER:  // 类型为数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The notice sound plays on its own thread while this handler vibrates and
						// posts the value.
						playBeep.playNoticeVoice();
					}
				}).start();
				
				Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		        vibrator.vibrate(VIBRATE_DURATION);	
				Log.i("SCAN VALUE :", obj+"");
				activity.handler.post(new ValueSet(obj+"", (GlobeApplication)activity.getApplication()));
				break;
			case TYPE_INSERT_DETECT:  // 检测到设备
				Log.i("W200设备:", obj+"");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
				
			case TYPE_RESPONSES_DETECT: // 回复
				
				break;
			case TYPE_GET_CHARDE: // 电量返回
				Log.i("当前电量", obj+"");
				if((Integer)obj < 10){
					Toast toast = Toast.makeText(activity, "W200电量过低，请充电！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			}
		}
		
	};
	
	/**
	 * 振动持续时间
	 */
	public static final long VIBRATE_DURATION = 100;
	public static final int TYPE_READ_NUMBER = 1;  // 读取数据类型
	public static final int TYPE_INSERT_DETECT =  2; // 获取设备名类型
	public static final int TYPE_RESPONSES_DETECT =3; // 应答类型
	public static final int TYPE_GET_CHARDE = 4; // 获取充电信息
	// 声卡极性检测
	boolean adaptation_flag = false; // 是否适配表示
	public void check_sound_polarity() {
		am.setMode(AudioManager.MODE_NORMAL);
		int totalVolumn = 0;
		int currentVolumn = 0;
		int detectVolumn = 0;
		// On a detection, i is reset to 1 and the loop increment brings it back to 2, so each
		// detection restarts the sweep from the lowest level. Example: replies heard at 4, 4, 5,
		// 4, 4 give 21 / 5 = 4 by integer division.
		int i = 2;
		for (;i<=10;i++) {
			adaptation_flag = false; 
			if(playBeep!=null)
				playBeep.setColume(i);
			startAudioPlay(TYPE_INSERT_DETECT);
			Log.d("循环检测", i+"////");
			try {
				// Each level waits 300 ms for the recording thread to parse a charge reply and set
				// adaptation_flag.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(adaptation_flag == true){ // 如果检测到，将i的值进行累加
				currentVolumn = i;
				detectVolumn++;
				totalVolumn += currentVolumn;
				i = 1; // 检测到后重新从低音量开始检测
				if(detectVolumn >= 5){ // 如果累加到5次
					this.audioCurrentVolumn = (totalVolumn/detectVolumn); // 平均值（总和/次数）
					if(Build.MODEL.equals("R8200")){
						am.setMode(AudioManager.MODE_IN_CALL);
					}else{
						am.setMode(AudioManager.MODE_RINGTONE);
					}
					break;
				}
			}
		}
		// This branch is reached when the sweep ran out, with i ending at 11, after at least one
		// detection; the last detected level is used instead of an average.
		if(detectVolumn > 0 && i >= 10){ // 如果检测结束前检测到过
			this.audioCurrentVolumn = currentVolumn;
			adaptation_flag = true;
			if(Build.MODEL.equals("R8200")){
				am.setMode(AudioManager.MODE_IN_CALL);
			}else{
				am.setMode(AudioManager.MODE_RINGTONE);
			}
		}
		// With no detection at all, the volume falls back to level 5 and a failure toast is shown
		// through the handler.
		if(adaptation_flag == false){
			this.audioCurrentVolumn = 5;
			if(Build.MODEL.equals("R8200")){
				am.setMode(AudioManager.MODE_IN_CALL);
			}else{
				am.setMode(AudioManager.MODE_RINGTONE);
			}
			//适配失败时弹窗提示
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity,activity.getResources().getString(R.string.w200_scan_fail), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * Saved volumes are restored only if init obtained the AudioManager. Afterwards auto-rotation
	 * is switched off by writing 0 to ACCELEROMETER_ROTATION.
	 */
	public void destroy() {
		if(am != null){
			am.setMode(AudioManager.MODE_NORMAL);
			am.setStreamVolume(nAudioTrack_Manager,audioPreRingVolumn, 0);
			am.setStreamVolume(Call_Manager, audioPreCallVolumn, 0);
			am.setStreamVolume(AudioTrack_Manager, audioPreMusicVolumn, 0);
		}
		isCheckDetect = false;
		exitHyco();
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0); 
	}

	private void exitHyco() {
		stopRecord();
		stopPlayAudio();
	}

	/**
	 * Interrupting the thread and then nulling audioRecord each end the reading loop on their own.
	 */
	private void stopRecord() {
		if (recordingThread != null) {
			recordingThread.interrupt();
			recordingThread = null;
		}
		
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void stopPlayAudio() {
		if (playAudioThread != null) {
			playAudioThread.interrupt();
			playAudioThread = null;
		}
		if (playBeep != null) {
			playBeep.release();
			playBeep = null;
		}
	}
	
}
