/*
 * Mutable scanner settings with every field set to a default, grouped into nested objects for
 * notification, Bluetooth button and auto power-off behaviour, plus enum-valued buzzer volume,
 * tone and duration.
 */
package com.mellerix.scannersdk.Dto;

public class CommScannerParams {
    public static class Notification {
        /**
         * The buzzer starts ENABLE, so a fresh Notification turns on both sound and LED.
         */
        public static class Sound { public enum Buzzer { ENABLE, DISABLE }; public Buzzer buzzer = Buzzer.ENABLE; };

        //----- public property
        public Sound sound = new Sound();
        public boolean led = true;
    }

    public static class Btbutton {
        public enum ReConnect { REPAIRING, WAITHOST, ANY }

        //----- public property
        public boolean disconnectPermit = true;
        public ReConnect reConnect = ReConnect.WAITHOST;
    }

    public static class Autopoweroff {
        //----- public property
        public boolean settings = false;
        public int duration = 60;
    }

    public enum BuzzerVolume {
        LOW, MIDDLE, LOUD
    }

    public enum BuzzerTone {
        LOW, MEDIUM, HIGH
    }

    public enum BuzzerDuration {
        SHORT, MIDDLE, LONG
    }


    //----- public property
    public boolean powerSave = false;
    public boolean ponBuzzer = true;
    public boolean batteryConf = true;
    public BuzzerVolume buzzerVolume = BuzzerVolume.LOUD;
    public BuzzerTone buzzerTone = BuzzerTone.HIGH;
    public BuzzerDuration buzzerDuration = BuzzerDuration.MIDDLE;
    /**
     * The nested groups are created with the outer object, so they are not null unless a caller
     * assigns null.
     */
    public Autopoweroff autopoweroff = new Autopoweroff();
    public Btbutton btbutton = new Btbutton();
    public Notification notification = new Notification();
}
