/*
 * Drives a sound-level ProgressBar while recording. Running the thread calls showDialog, which
 * shows the bar, registers an amplitude listener on the controller and starts recording.
 * dismissDialog hides the bar and stops recording.
 */
package jp.co.cylano.ht.script.vohmiak.voiceview;

import android.view.View;
import android.widget.ProgressBar;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.script.vohmiak.JSVoiceController;

public class RecordThread extends Thread{

	private JSVoiceController	controller;
	private HTActivity activity;
	private ProgressBar soundLevelBar;
    private final int SoundLevelMax=32768;
	
	public RecordThread(JSVoiceController controller,HTActivity activity){
		this.activity = activity;
		this.controller = controller;
		soundLevelBar=(ProgressBar)activity.findViewById(R.id.SoundLevelBar);
		// ProgressBar clamps progress to its max, so any amplitude of 32768 or more shows a full
		// bar.
		soundLevelBar.setMax(SoundLevelMax);
	}
	@Override
	public void run() {
		super.run();
			showDialog();
	}
	
	private JSVoiceController.SoundAmplitudeListen onSoundAmplitudeListen=new JSVoiceController.SoundAmplitudeListen() {
		
		@Override
		public void amplitude(int amplitude, int amplitudeDB, int amplitudeBei) {
			soundLevelBar.setProgress(amplitude);
		}
	};
	public void showDialog(){
        soundLevelBar.setVisibility(View.VISIBLE);
        controller.setSoundAmplitudeListen(onSoundAmplitudeListen);
        controller.startRecord();
	}
	
	public void dismissDialog(){
		soundLevelBar.setVisibility(View.GONE);
        controller.stopRecord();
	}

	public boolean isShowing(){
		// isShown is also false when any ancestor of the bar is not visible, not only after
		// dismissDialog.
		return soundLevelBar.isShown();
	}
	
}
