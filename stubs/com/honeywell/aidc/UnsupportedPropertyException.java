package com.honeywell.aidc;

/** Stand-in for the Honeywell AIDC SDK property error (device SDK; no registry serves it). */
public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
