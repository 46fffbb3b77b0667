package com.honeywell.aidc;

import java.util.EventObject;

/** Stand-in for the Honeywell AIDC SDK read event (device SDK; no registry serves it). */
public class BarcodeReadEvent extends EventObject {
    private final String data;
    private final String codeId;

    public BarcodeReadEvent(Object source, String data, String codeId) {
        super(source);
        this.data = data;
        this.codeId = codeId;
    }

    public String getBarcodeData() {
        return data;
    }

    public String getCodeId() {
        return codeId;
    }
}
