package com.mellerix.barcode.decoder;

/** A setting value of the barcode reader API. */
public enum OutputEnterChar {
    None, Return
}
