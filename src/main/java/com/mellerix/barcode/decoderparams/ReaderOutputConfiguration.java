/*
 * A plain holder of output settings, edited through its public fields and copied field by field by
 * the reader manager. By default keyboard emulation is on and a Return follows the data. The code
 * type and length are not shown, and the prefix, suffix and charset name are empty.
 */
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.KeyboardEmulationType;
import com.mellerix.barcode.decoder.OutputEnterChar;
import com.mellerix.barcode.decoder.OutputEnterWay;

/** How the barcode reader hands decoded data on. */
public class ReaderOutputConfiguration {
    public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.KeyboardEmulation;
    public OutputEnterWay autoEnterWay = OutputEnterWay.SuffixData;
    public OutputEnterChar autoEnterChar = OutputEnterChar.Return;
    public Enable_State showCodeType = Enable_State.FALSE;
    public Enable_State showCodeLen = Enable_State.FALSE;
    public String szPrefixCode = "";
    public String szSuffixCode = "";
    public String szCharsetName = "";
    public Enable_State clearPreviousData = Enable_State.FALSE;
    public char useDelim = ' ';
}
