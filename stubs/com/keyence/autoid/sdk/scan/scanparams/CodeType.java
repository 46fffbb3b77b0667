package com.keyence.autoid.sdk.scan.scanparams;

/** Stand-in for the Keyence AutoID SDK code type switches (device SDK; no registry serves it). */
public class CodeType {
    public boolean codabarNw7, code39, upcEanJan, itf, industrial2Of5, code128, code93, datamatrix, pdf417,
            qrCode, gs1DataBar, composite_Gs1_128, ocr;

    public void setDefault() {
        codabarNw7 = code39 = upcEanJan = itf = industrial2Of5 = code128 = code93 = datamatrix = pdf417 = qrCode
                = gs1DataBar = true;
        composite_Gs1_128 = ocr = false;
    }

    public void copyFrom(CodeType other) {
        codabarNw7 = other.codabarNw7; code39 = other.code39; upcEanJan = other.upcEanJan; itf = other.itf;
        industrial2Of5 = other.industrial2Of5; code128 = other.code128; code93 = other.code93;
        datamatrix = other.datamatrix; pdf417 = other.pdf417; qrCode = other.qrCode; gs1DataBar = other.gs1DataBar;
        composite_Gs1_128 = other.composite_Gs1_128; ocr = other.ocr;
    }

}
