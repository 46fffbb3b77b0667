package com.keyence.autoid.sdk.scan.scanparams;

/** Stand-in for the Keyence AutoID SDK data output settings (device SDK; no registry serves it). */
public class DataOutput {
    public static class KeyStrokeOutput {
        public boolean enabled;
    }

    public KeyStrokeOutput keyStrokeOutput = new KeyStrokeOutput();

    public void setDefault() {
        keyStrokeOutput.enabled = true;
    }
}
