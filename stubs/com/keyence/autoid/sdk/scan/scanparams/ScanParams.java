package com.keyence.autoid.sdk.scan.scanparams;

import com.keyence.autoid.sdk.scan.scanparams.scanParams.Aimer;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Trigger;

/** Stand-in for the Keyence AutoID SDK scan parameters (device SDK; no registry serves it). */
public class ScanParams {
    public Trigger trigger = new Trigger();
    public Aimer aimer = new Aimer();

    public void setDefault() {
        trigger.triggerMode = Trigger.TriggerMode.NORMAL;
        aimer.centerPointReading = Aimer.CenterPointReading.DISABLE;
    }
}
