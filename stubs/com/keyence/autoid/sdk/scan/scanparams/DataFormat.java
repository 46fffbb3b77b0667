package com.keyence.autoid.sdk.scan.scanparams;

/** Stand-in for the Keyence AutoID SDK data format settings (device SDK; no registry serves it). */
public class DataFormat {
    public enum Encoding { UTF_8, SHIFT_JIS }

    public Encoding characterSetEncoding = Encoding.UTF_8;
}
