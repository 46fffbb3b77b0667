package com.cipherlab.barcode.decoder;

/** Stand-in for the CipherLab barcode reader API setting value (device SDK; no registry serves it). */
public enum Enable_State {
    TRUE, FALSE
}
