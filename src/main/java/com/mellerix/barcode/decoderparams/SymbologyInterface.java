package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.SymbologyType;

/** The settings of one symbology. */
public interface SymbologyInterface {
    SymbologyType GetSymbologyType();

    void SetIneffective();
}
