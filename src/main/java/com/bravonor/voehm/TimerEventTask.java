package com.bravonor.voehm;

import java.util.TimerTask;

/**
 * The task that VOEHM_AK.SetTimer schedules: each run reports the milliseconds since the timer was
 * set through CallBackTimer.
 */
public class TimerEventTask extends TimerTask {

	private final VOEHM_AK voehm;
	private final long startTime = System.currentTimeMillis();

	public TimerEventTask(VOEHM_AK voehm) {
		this.voehm = voehm;
	}

	@Override
	public void run() {
		voehm.CallBackTimer((int) (System.currentTimeMillis() - startTime));
	}
}
