/*
 * Groups the enums shared by the scanner link classes (link status, keys, battery bands, scanner
 * types, buzzer, LED and initialization choices) together with the serial port profile UUID that
 * CommManager listens on.
 */
package com.mellerix.scannersdk.Const;

import java.util.UUID;

/** Constants of the scanner link. */
public class CommConst {
    /** The serial port profile's service UUID. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public enum ScannerStatus {
        UNKNOWN, CLAIMED, CLOSE_WAIT, CLOSED
    }

    public enum ScannerKeyName {
        TRIGGER
    }

    public enum ScannerKeyStatus {
        PRESS, RELEASE
    }

    public enum CommBattery {
        UNDER10, UNDER40, OVER40
    }

    public enum CommScannerType {
        TYPE_UNKNOWN, TYPE_1D, TYPE_2D, TYPE_RFID, TYPE_2D_RFID
    }

    public enum CommBuzzerType {
        B1, B2, B3
    }

    public enum CommLEDType {
        LED1, LED2, LED3
    }

    public enum CommLEDColor {
        RED, ORANGE, BLUE, GREEN
    }

    public enum CommInitType {
        ALL_PARAMS, COMM_PARAMS, BT_PARAMS, BARCODE_PARAMS, RFID_PARAMS
    }
}
