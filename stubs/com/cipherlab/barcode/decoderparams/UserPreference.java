package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.TransmitCodeIDType;

/** Stand-in for the CipherLab barcode reader API user preferences (device SDK; no registry serves it). */
public class UserPreference {
    public TransmitCodeIDType transmitCodeIdChar = TransmitCodeIDType.None;
}
