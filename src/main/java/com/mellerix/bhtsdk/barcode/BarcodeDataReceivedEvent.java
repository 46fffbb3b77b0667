/*
 * Turns the list of maps from one read into BarcodeData objects, one per map in list order. Each
 * code's bytes are decoded with the charset given to the constructor.
 */
package com.mellerix.bhtsdk.barcode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The codes of one read. Each map from the service holds raw_data (bytes, the code followed by
 * private_data_length bytes of private data), symbology_denso and symbology_aim.
 */
public class BarcodeDataReceivedEvent {
    private final List<BarcodeData> barcodeData = new ArrayList<>();

    /**
     * Package-private, so only code in this package builds events.
     */
    BarcodeDataReceivedEvent(Charset charset, List<Map<String, Object>> list) {
        for (Map<String, Object> map : list) {
            barcodeData.add(new BarcodeData(charset, map));
        }
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this event.
     */
    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }

    public static class BarcodeData {
        private final String data;
        private final String symbologyDenso;
        private final String symbologyAim;

        BarcodeData(Charset charset, Map<String, Object> map) {
            byte[] raw = (byte[]) map.get("raw_data");
            int privateLength = (Integer) map.get("private_data_length");
            // Drops the trailing private data before decoding. With 12 raw bytes and
            // private_data_length 2, only the first 10 bytes become the text. A missing key, or a
            // length larger than the array, throws.
            data = new String(raw, 0, raw.length - privateLength, charset);
            symbologyDenso = (String) map.get("symbology_denso");
            symbologyAim = (String) map.get("symbology_aim");
        }

        public String getData() {
            return data;
        }

        public String getSymbologyDenso() {
            return symbologyDenso;
        }

        public String getSymbologyAim() {
            return symbologyAim;
        }
    }
}
