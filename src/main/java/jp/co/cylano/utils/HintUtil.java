/*
 * Plays a warning clip a set number of times and builds vibration timings, all counted in 100 ms
 * units. playMedia may set the system volume, then schedules a PlayMediaTimerTask on the
 * application's shared timer, which plays, sleeps and stops the clip once per tick. The
 * application's good-or-bad-hint flag is shared state: disptachHint sets it to block overlapping
 * hints, and the task clears it after the last play or on a playback error.
 */
package jp.co.cylano.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Vibrator;

import java.util.TimerTask;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class HintUtil {

	GlobeApplication globe = null;

	public HintUtil(GlobeApplication globe) {
		super();
		this.globe = globe;
	}

	public void playMedia(int fileID, int times, int repeatCount, int vibratorDelayTime) {
		SharedPreferences sp = globe.getApplicationContext().getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		String buzzerVolume = sp.getString("Buzzer_Volume", null);
		if (buzzerVolume != null && !"#invalid".equalsIgnoreCase(buzzerVolume)) {
			// 音量を変更する
			AudioManager audio = (AudioManager) globe
					.getSystemService(GlobeApplication.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

			// Setting "3" selects the stream maximum; any other value v gives 1 + v*3, e.g. "2"
			// gives 7. A setting that is not an integer makes parseInt throw before anything is
			// scheduled.
			audio.setStreamVolume(
					AudioManager.STREAM_SYSTEM,
					Integer.parseInt(buzzerVolume) == 3 ? max : 1 + Integer.parseInt(buzzerVolume)
							* 3, AudioManager.FLAG_VIBRATE);
		}

		try {
			// Ticks every (times + vibratorDelayTime) * 100 ms, e.g. times 5 and delay 3 give 800
			// ms. The task is built inside the try, so a failure while creating its player is
			// caught here and only printed.
			globe.playerTimerTask.schedule(new PlayMediaTimerTask(fileID, times, repeatCount,
					vibratorDelayTime), 0, ((times + vibratorDelayTime) * 100));
		} catch (Exception e) {
			System.out.println("playerTimerTask is canceled ");
		}
	}

	public void disptachHint(int times, int repeatCount, int vibratorDelayTime) {
		// An active hint suppresses this one, so a second bad beep is not started while the flag
		// is set.
		if (globe.isGoodOrBadHint()) {
			System.out.println("clarming......");
		} else {
			globe.setGoodOrBadHint(true);
			playMedia(R.raw.beepbad, times, repeatCount, vibratorDelayTime);
		}
	}

	public void shack(final long times, final int repeatcount, final int vibratorDelayTime) {

		Vibrator vibrator = (Vibrator) globe.getSystemService(Context.VIBRATOR_SERVICE);

		// バイブレーターが取得できない場合は終了
		if (vibrator == null) {
			return;
		}

		globe.setShackVibrator(vibrator);

		new Thread() {
			@Override
			public void run() {
				long[] shack = null;

				// Slot 0 is a zero delay, odd slots hold times*100 ms and later even slots (times
				// + vibratorDelayTime)*100 ms; repeatcount 0 gives six slots. E.g. repeatcount 2,
				// times 5, delay 3 gives [0, 500, 800, 500].
				if (repeatcount == 0) {
					shack = new long[6];
				} else {
					shack = new long[repeatcount * 2];
				}

				for (int i = 0; i < (repeatcount != 0 ? (repeatcount * 2) : 6); i++) {
					if (i == 0) {
						shack[i] = 0L;
					}

					if (i != 0 && i % 2 == 0) {
						shack[i] = vibratorDelayTime;
						shack[i] += times;
						shack[i] = shack[i] * 100L;
					}

					if (i % 2 != 0) {
						shack[i] = times;
						shack[i] = shack[i] * 100L;
					}
				}

				// Only the odd slots are used, each as a one-shot [0, on time] pattern passed with
				// repeat index -1.
				int cycle = repeatcount > 0 ? repeatcount : 3;
				long[][] timings = new long[cycle][2];
				for (int i = 0; i < cycle; i++) {
					timings[i][0] = 0;
					timings[i][1] = shack[i * 2 + 1];
				}

				for (int i = 0; i < cycle; i++) {
					vibrator.vibrate(timings[i], -1);
				}
			}
		}.start();
	}

	class PlayMediaTimerTask extends TimerTask {
		int fileID = 0;
		int repeatCount = 0;
		int vibratorDelayTime = 0;
		int times = 0;
		int taskCount = 0;
		int length = 0;
		public MediaPlayer player;

		/**
		 * Resets and releases the failing player; returning false tells MediaPlayer the error was
		 * not handled, so an OnCompletionListener, if set, is called.
		 */
		OnErrorListener mediaError = new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == null) {
					return false;
				}

				try {
					mp.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mp.release();

				return false;
			}
		};

		public PlayMediaTimerTask(int fileID, int times, int repeatCount, int vibratorDelayTime) {
			this.fileID = fileID;
			this.times = times;
			this.repeatCount = repeatCount;
			this.vibratorDelayTime = vibratorDelayTime;

			player = MediaPlayer.create(globe.getApplicationContext(), fileID);
			player.setOnErrorListener(mediaError);
			length = player.getDuration();
		}

		@Override
		public void run() {
			// Later ticks do nothing. With repeatCount 0 every tick returns here, so this task
			// never releases the player or clears the flag.
			if (taskCount >= repeatCount) {
				return;
			}

			taskCount++;
			try {

				if(player != null){
					// Stop followed by prepare brings the player back to a startable state on each
					// tick, the first one included.
					player.stop();
					player.prepare();
					
					globe.setGoodOrBadHint(true);

					player.start();
					Thread.currentThread();

					Thread.sleep(times * 100);
					player.stop();
				}
			} catch (Exception e) {
				// 例外が発生した場合: サウンドが再生できなくても、再生の回数はカウントされる。
				globe.setGoodOrBadHint(false);

				// With the player null, the remaining ticks only count up until the finally block
				// sees the last one.
				if (player != null) {
					try {
						player.reset();
					} catch (Exception e2) {
						e2.printStackTrace();
					}

					player.release();
					player = null;
				}

			} finally {
				// 最後の一回の再生が終わった場合、プレイヤーを解放する。
				if (taskCount == repeatCount) {
					globe.setGoodOrBadHint(false);

					if (player == null) {
						return;
					}

					try {
						player.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}

					player.release();
					player = null;
				}
			}
		}
	}
}
