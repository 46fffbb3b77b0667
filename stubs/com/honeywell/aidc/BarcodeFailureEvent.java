package com.honeywell.aidc;

import java.util.EventObject;

/** Stand-in for the Honeywell AIDC SDK failed-read event (device SDK; no registry serves it). */
public class BarcodeFailureEvent extends EventObject {
    public BarcodeFailureEvent(Object source) {
        super(source);
    }
}
