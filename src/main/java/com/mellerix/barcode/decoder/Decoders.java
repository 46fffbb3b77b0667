/*
 * Holds one switch per symbology as public fields, which callers edit directly and then pass to
 * the reader manager's Set_Decoders_Status. Every field starts TRUE, so a fresh object asks for
 * every listed decoder to be on.
 */
package com.mellerix.barcode.decoder;

/** The decoders of the barcode reader, each switched on or off. */
public class Decoders {
    /**
     * Enable_State also offers NotSupport, so a field can hold a third value besides TRUE and
     * FALSE.
     */
    public Enable_State enableEanJan8 = Enable_State.TRUE;
    public Enable_State enableUpcA = Enable_State.TRUE;
    public Enable_State enableEanJan13 = Enable_State.TRUE;
    public Enable_State enableCode39 = Enable_State.TRUE;
    public Enable_State enableCode93 = Enable_State.TRUE;
    public Enable_State enableCode128 = Enable_State.TRUE;
    public Enable_State enableUpcE = Enable_State.TRUE;
    public Enable_State enableGs1DataBar14 = Enable_State.TRUE;
    public Enable_State enableCodabar = Enable_State.TRUE;
    public Enable_State enableInterleaved2Of5 = Enable_State.TRUE;
    public Enable_State enableIndustrial2Of5 = Enable_State.TRUE;
    public Enable_State enableMsi = Enable_State.TRUE;
    public Enable_State enableGs1128 = Enable_State.TRUE;
    public Enable_State enableDataMatrix = Enable_State.TRUE;
    public Enable_State enableMaxiCode = Enable_State.TRUE;
    public Enable_State enablePDF417 = Enable_State.TRUE;
    public Enable_State enableQRcode = Enable_State.TRUE;
    public Enable_State enableMicroPDF417 = Enable_State.TRUE;
}
