package com.keyence.autoid.sdk.scan;

/** Stand-in for the Keyence AutoID SDK decode result (device SDK; no registry serves it). */
public class DecodeResult {
    public enum Result { SUCCESS, TIMEOUT, CANCELED }

    private final Result result;
    private final String codeType;
    private final String data;

    public DecodeResult(Result result, String codeType, String data) {
        this.result = result;
        this.codeType = codeType;
        this.data = data;
    }

    public Result getResult() {
        return result;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getData() {
        return data;
    }
}
