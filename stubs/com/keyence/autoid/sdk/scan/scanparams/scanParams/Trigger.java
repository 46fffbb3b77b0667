package com.keyence.autoid.sdk.scan.scanparams.scanParams;

/** Stand-in for the Keyence AutoID SDK trigger settings (device SDK; no registry serves it). */
public class Trigger {
    public enum TriggerMode { NORMAL, CONTINUOUS, TRIGGER_AT_RELEASE }

    public TriggerMode triggerMode = TriggerMode.NORMAL;
}
