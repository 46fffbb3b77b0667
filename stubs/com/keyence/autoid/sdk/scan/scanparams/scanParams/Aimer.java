package com.keyence.autoid.sdk.scan.scanparams.scanParams;

/** Stand-in for the Keyence AutoID SDK aimer settings (device SDK; no registry serves it). */
public class Aimer {
    public enum CenterPointReading { DISABLE, ALWAYS_ENABLE, ENABLE_WHEN_PRE_AIMER }

    public CenterPointReading centerPointReading = CenterPointReading.DISABLE;
}
