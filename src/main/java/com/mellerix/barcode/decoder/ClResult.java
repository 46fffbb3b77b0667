package com.mellerix.barcode.decoder;

/** Result of a barcode reader API call. */
public enum ClResult {
    S_OK, S_ERR, Err_NotSupport
}
