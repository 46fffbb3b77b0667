package com.panasonic.toughpad.android.api;

/** Stand-in for the Panasonic Toughpad API connection callback (device SDK; no registry serves it). */
public interface ToughpadApiListener {
    void onApiConnected(int version);

    void onApiDisconnected();
}
