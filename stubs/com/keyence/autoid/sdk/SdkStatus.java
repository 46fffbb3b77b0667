package com.keyence.autoid.sdk;

/** Stand-in for the Keyence AutoID SDK status code (device SDK; no registry serves it). */
public enum SdkStatus {
    SUCCESS, FAILURE
}
