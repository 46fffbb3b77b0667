package com.keyence.autoid.sdk.scan.scanparams.codeParams;

/** Stand-in for the Keyence AutoID SDK OCR settings (device SDK; no registry serves it). */
public class Ocr {
}
