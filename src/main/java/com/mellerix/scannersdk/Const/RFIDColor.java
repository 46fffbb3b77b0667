package com.mellerix.scannersdk.Const;

/** Colours of an e-paper tag's panel. */
public enum RFIDColor {
    NONE, BLACK, WHITE
}
