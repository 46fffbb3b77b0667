package com.honeywell.osservice.sdk;

/** Stand-in for the Honeywell OS service SDK error (device SDK; no registry serves it). */
public class HonOSException extends Exception {
    public HonOSException(String message) {
        super(message);
    }
}
