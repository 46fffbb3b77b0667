/*
 * Mutable holder for the RFID reader's settings, kept under a single scan group. Enum fields start
 * at momentary trigger, free double reading, session S0, both polarizations and power-save
 * extension disabled; every numeric and boolean field has no initializer and starts at 0 or false.
 */
package com.mellerix.scannersdk.Dto;

/** The RFID reader's settings, as RFIDScanner.getSettings reads and setSettings writes them. */
public class RFIDScannerSettings {
    /**
     * RFIDBank is also the bank type RFIDScannerFilter uses to pick where its filter data is
     * matched.
     */
    public enum RFIDBank {
        RESERVED, UII, TID, USER
    }

    public enum RFIDLock {
        LOCK, UNLOCK, PERMANENT_LOCK, PERMANENT_UNLOCK
    }

    public Scan scan = new Scan();

    public static class Scan {
        public enum TriggerMode {
            MOMENTARY, ALTERNATE, CONTINUOUS1, CONTINUOUS2, AUTO_OFF
        }

        public enum DoubleReading {
            Free, PREVENT1, PREVENT2
        }

        public enum SessionFlag {
            S0, S1, S2, S3
        }

        public enum Polarization {
            V, H, Both
        }

        public enum PowerSaveExt {
            DISABLE, MODE1, MODE2
        }

        public TriggerMode triggerMode = TriggerMode.MOMENTARY;
        public int powerLevelRead;
        public int powerLevelWrite;
        public short qParam;
        public long channel;
        public DoubleReading doubleReading = DoubleReading.Free;
        public SessionFlag sessionFlag = SessionFlag.S0;
        public Polarization polarization = Polarization.Both;
        public PowerSaveExt powerSaveExt = PowerSaveExt.DISABLE;
        public boolean powerSave;
        public boolean sessionInit;
        public boolean writeVeri;
        public int linkProfile;
        public short oneshot;
    }
}
