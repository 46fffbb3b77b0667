package com.panasonic.toughpad.android.api.barcode;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Panasonic Toughpad barcode reader list (device SDK; no registry serves it). */
public class BarcodeReaderManager {
    private static final List<BarcodeReader> readers = Collections.singletonList(new BarcodeReader());

    public static List<BarcodeReader> getBarcodeReaders() {
        return readers;
    }
}
