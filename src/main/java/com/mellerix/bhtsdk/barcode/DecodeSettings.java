/*
 * Plain mutable options for decoding on the BHT scanner: a charset, an inversion mode and one
 * on/off switch per symbology, all public fields read and written directly with no checks. A new
 * instance starts with UTF-8, automatic inversion and every symbology on except OCR.
 */
package com.mellerix.bhtsdk.barcode;

import java.nio.charset.Charset;

/** How read codes are decoded: charset, inverted codes, and the symbologies switched on. */
public class DecodeSettings {
    /**
     * Each mode has a numeric id, equal here to its ordinal, read only through the package-private
     * getId.
     */
    public enum InvertMode {
        DISABLED(0), AUTO(1), INVERSION_ONLY(2);

        private final int id;

        InvertMode(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }

    public static class Symbology {
        public boolean enabled = true;
    }

    /**
     * The Ocr constructor clears the enabled flag it inherits as true, and its profile path starts
     * empty rather than null.
     */
    public static class Ocr extends Symbology {
        public String profilePath = "";

        Ocr() {
            enabled = false;
        }
    }

    public static class Symbologies {
        public Symbology ean13UpcA = new Symbology();
        public Symbology ean8 = new Symbology();
        public Symbology upcE = new Symbology();
        public Symbology itf = new Symbology();
        public Symbology stf = new Symbology();
        public Symbology codabar = new Symbology();
        public Symbology code39 = new Symbology();
        public Symbology code93 = new Symbology();
        public Symbology code128 = new Symbology();
        public Symbology msi = new Symbology();
        public Symbology gs1DataBar = new Symbology();
        public Symbology gs1DataBarLimited = new Symbology();
        public Symbology gs1DataBarExpanded = new Symbology();
        public Symbology gs1Composite = new Symbology();
        public Symbology qrCode = new Symbology();
        public Symbology microQr = new Symbology();
        public Symbology sqrc = new Symbology();
        public Symbology iqrCode = new Symbology();
        public Symbology dataMatrix = new Symbology();
        public Symbology pdf417 = new Symbology();
        public Symbology microPdf417 = new Symbology();
        public Symbology maxiCode = new Symbology();
        public Ocr ocr = new Ocr();
    }

    /**
     * forName does not throw here, since UTF-8 is a charset every Java platform must support.
     */
    public Charset charset = Charset.forName("UTF-8");
    public InvertMode invertMode = InvertMode.AUTO;
    public Symbologies symbologies = new Symbologies();
}
