package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;

/** Stand-in for the CipherLab barcode reader API output settings (device SDK; no registry serves it). */
public class ReaderOutputConfiguration {
    public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.KeyboardEmulation;
    public OutputEnterWay autoEnterWay = OutputEnterWay.SuffixData;
    public OutputEnterChar autoEnterChar = OutputEnterChar.Return;
    public Enable_State showCodeType = Enable_State.FALSE;
    public Enable_State showCodeLen = Enable_State.FALSE;
    public char useDelim = ' ';
}
