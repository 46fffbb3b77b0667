/*
 * Groups the scan, decode and editing settings as public, mutable fields. Within the package,
 * requireNonNull checks the nested objects before use, and checkValidity turns off 2D symbologies
 * for a 1D scanner. convertToMap then flattens the values into dotted keys such as
 * "decode.symbologies.qrCode.enabled".
 */
package com.mellerix.bhtsdk.barcode;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

/** All settings of a barcode scanner; claim sends them to the service as a flat map. */
public class BarcodeScannerSettings {
    public static class Editing {
        public static class UpcA {
            public boolean addLeadingZero;
        }

        public static class Codabar {
            public boolean reportStartStopCharacter = true;
        }

        public UpcA upcA = new UpcA();
        public Codabar codabar = new Codabar();
    }

    public ScanSettings scan = new ScanSettings();
    public DecodeSettings decode = new DecodeSettings();
    public Editing editing = new Editing();

    /**
     * Checks in the order written and throws NullPointerException with a message naming the first
     * null object it finds. It returns the same object so the call can be chained.
     */
    static BarcodeScannerSettings requireNonNull(BarcodeScannerSettings settings) {
        Objects.requireNonNull(settings, "settings must not be null.");
        Objects.requireNonNull(settings.scan, "scan must not be null.");
        Objects.requireNonNull(settings.decode, "decode must not be null.");
        Objects.requireNonNull(settings.decode.charset, "decode.charset must not be null.");
        Objects.requireNonNull(settings.decode.symbologies, "decode.symbologies must not be null.");
        Objects.requireNonNull(settings.editing, "editing must not be null.");
        return settings;
    }

    /** A 1D scanner reads no 2D symbology, so those are switched off for it. */
    BarcodeScannerSettings checkValidity(BarcodeScannerInfo.BarcodeScannerType type) {
        // Changes this object in place and returns it, so the caller's own settings lose those 2D
        // switches. Any other scanner type leaves the settings unchanged.
        if (type == BarcodeScannerInfo.BarcodeScannerType.TYPE_1D) {
            DecodeSettings.Symbologies s = decode.symbologies;
            // Each chained assignment sets false on every symbology named in it.
            s.qrCode.enabled = s.microQr.enabled = s.sqrc.enabled = s.iqrCode.enabled = false;
            s.dataMatrix.enabled = s.pdf417.enabled = s.microPdf417.enabled = s.maxiCode.enabled = false;
        }
        return this;
    }

    void convertToMap(Map<String, Object> map) {
        // Enum values are sent by their names, so the receiving side has to know these exact
        // names.
        map.put("scan.triggerMode", scan.triggerMode.name());
        map.put("decode.charset", decode.charset.name());
        map.put("decode.invertMode", decode.invertMode.name());
        // getFields lists every public field of Symbologies, and each one must hold a Symbology. A
        // field of another type makes the cast throw, and a null one throws NullPointerException.
        // A field named qrCode yields the key "decode.symbologies.qrCode.enabled".
        for (Field field : DecodeSettings.Symbologies.class.getFields()) {
            try {
                DecodeSettings.Symbology symbology = (DecodeSettings.Symbology) field.get(decode.symbologies);
                map.put("decode.symbologies." + field.getName() + ".enabled", symbology.enabled);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        map.put("decode.symbologies.ocr.profilePath", decode.symbologies.ocr.profilePath);
        map.put("editing.upcA.addLeadingZero", editing.upcA.addLeadingZero);
        map.put("editing.codabar.reportStartStopCharacter", editing.codabar.reportStartStopCharacter);
    }
}
