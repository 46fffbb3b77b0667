/*
 * Declares the contract a font plugin object provides, with accessors for its algorithm, decoder,
 * tag, data and parameters, and lifecycle calls, plus two enums naming decoder kinds and
 * algorithms.
 */
package jp.talrelin.solomon.sdk;

final class OcrPlugin {
    public interface IOcrFontPlugin {
        AlgorithmType algorithm();

        DecoderType decoder();

        String tag();

        byte data();

        int dataLength();

        long param();

        boolean isDigitOnly();

        void destroy();

        void setPassword(String password);
    }

    public enum DecoderType {
        OCR_EXPIRATION,
        OCR_GENERIC,
        OCR_CUSTOM
    }

    public enum AlgorithmType {
        KNN,
        SVM,
    }
}
