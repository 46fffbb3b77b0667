package com.cipherlab.barcode.decoderparams;

/** Stand-in for the CipherLab barcode reader API notification settings (device SDK; no registry serves it). */
public class NotificationParams {
}
