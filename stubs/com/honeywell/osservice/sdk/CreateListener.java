package com.honeywell.osservice.sdk;

/** Stand-in for the Honeywell OS service SDK creation callback (device SDK; no registry serves it). */
public interface CreateListener<T> {
    void onCreate(T manager);

    void onError(String message);
}
