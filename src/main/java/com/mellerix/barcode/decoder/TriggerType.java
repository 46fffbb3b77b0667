package com.mellerix.barcode.decoder;

/** A setting value of the barcode reader API. */
public enum TriggerType {
    LevelMode, PulseMode, ContinuousMode
}
