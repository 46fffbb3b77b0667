package com.symbol.emdk.barcode;

/** Stand-in for the Zebra EMDK scanner configuration (device SDK; com.symbol:emdk is not on Maven Central). */
public class ScannerConfig {
    public static class Decoder {
        public boolean enabled = true;
    }

    public static class DecoderParams {
        public Decoder ean8 = new Decoder();
        public Decoder ean13 = new Decoder();
        public Decoder code39 = new Decoder();
        public Decoder code93 = new Decoder();
        public Decoder code128 = new Decoder();
        public Decoder upca = new Decoder();
        public Decoder upce0 = new Decoder();
        public Decoder gs1Databar = new Decoder();
        public Decoder codaBar = new Decoder();
        public Decoder i2of5 = new Decoder();
        public Decoder d2of5 = new Decoder();
        public Decoder msi = new Decoder();
        public Decoder dataMatrix = new Decoder();
        public Decoder maxiCode = new Decoder();
        public Decoder pdf417 = new Decoder();
        public Decoder qrCode = new Decoder();
        public Decoder microPDF = new Decoder();
    }

    public DecoderParams decoderParams = new DecoderParams();
}
