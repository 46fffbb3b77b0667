package com.symbol.emdk.barcode;

import java.util.ArrayList;

/** Stand-in for the Zebra EMDK scan data (device SDK; com.symbol:emdk is not on Maven Central). */
public class ScanDataCollection {
    public enum LabelType {
        CODE39, CODE93, CODABAR, EAN13, EAN8, GS1_DATABAR, I2OF5, D2OF5, MSI, UPCA, UPCE0, PDF417, CODE128, EAN128, DATAMATRIX, MAXICODE, QRCODE, MICROPDF, UNDEFINED
    }

    public static class ScanData {
        private final String data;
        private final LabelType labelType;

        public ScanData(String data, LabelType labelType) {
            this.data = data;
            this.labelType = labelType;
        }

        public String getData() {
            return data;
        }

        public LabelType getLabelType() {
            return labelType;
        }
    }

    private final ScannerResults result;
    private final ArrayList<ScanData> scanData = new ArrayList<>();

    public ScanDataCollection(ScannerResults result, ScanData data) {
        this.result = result;
        scanData.add(data);
    }

    public ScannerResults getResult() {
        return result;
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }
}
