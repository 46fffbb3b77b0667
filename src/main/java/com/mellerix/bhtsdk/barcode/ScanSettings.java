/*
 * Holds the BHT scanner's trigger mode, starting at AUTO_OFF, beside a LightMode enum whose
 * numeric ids equal its ordinals and are read through the package-private getId.
 */
package com.mellerix.bhtsdk.barcode;

/** How the scanner is triggered. */
public class ScanSettings {
    public enum TriggerMode { AUTO_OFF, MOMENTARY, ALTERNATE, CONTINUOUS }

    public enum LightMode {
        AUTO(0), ALWAYS_ON(1), OFF(2);

        private final int id;

        LightMode(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }

    public TriggerMode triggerMode = TriggerMode.AUTO_OFF;
}
