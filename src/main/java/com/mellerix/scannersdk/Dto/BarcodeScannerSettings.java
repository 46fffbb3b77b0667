/*
 * Plain mutable tree of barcode-reader settings in three groups (scan, decode, editing), each a
 * nested class of public fields whose defaults are set at declaration. Symbology classes share one
 * shape: an enabled flag plus, where the code has them, length bounds, a check-digit switch and
 * character strings; QR-family codes take Version ranges and Data Matrix takes CodeNumber ranges.
 * Nothing here checks values; every boolean starts false and every string but charset starts
 * empty, never null.
 */
package com.mellerix.scannersdk.Dto;

/**
 * The barcode reader's settings, as BarcodeScanner.getSettings reads them from the scanner and
 * setSettings writes them back: scan (trigger, light, marker), decode (symbologies, multi-line
 * mode, charset) and editing of the reported data. Lengths and versions start at the full range
 * that setSettings accepts; getSettings keeps them where the scanner's reply names none.
 */
public class BarcodeScannerSettings {
    /**
     * The three groups are created eagerly, so a new instance has no null group.
     */
    public Scan scan = new Scan();
    public Decode decode = new Decode();
    public Editing editing = new Editing();

    public static class Scan {
        public enum TriggerMode {
            MOMENTARY, ALTERNATE, CONTINUOUS, TRIGGER_RELEASE, AUTO_OFF
        }

        public enum LightMode {
            AUTO, ALWAYS_ON, OFF
        }

        public enum MarkerMode {
            NORMAL, AHEAD, OFF
        }

        /**
         * A new Scan is momentary trigger, automatic light and normal marker.
         */
        public TriggerMode triggerMode = TriggerMode.MOMENTARY;
        public LightMode lightMode = LightMode.AUTO;
        public MarkerMode markerMode = MarkerMode.NORMAL;
    }

    public static class Decode {
        /**
         * Ordinals run DISABLED 0, INVERSION_ONLY 1, AUTO 2, unlike the BHT
         * DecodeSettings.InvertMode ids where AUTO is 1, so the two enums do not map by number.
         */
        public enum InvertMode {
            DISABLED, INVERSION_ONLY, AUTO
        }

        public enum MirrorReflection {
            DISABLED, ENABLED
        }

        public enum PointScanMode {
            DISABLED, ENABLED
        }

        public enum ReverseMode {
            DISABLED, ENABLED
        }

        /**
         * Multi-line mode has three symbology slots; each starts as NONE with length bounds 0,
         * check digit off and empty characters, and the mode itself starts disabled.
         */
        public static class MultiLineMode {
            public static class Symbology {
                public enum MultiLineSymbologyType {
                    NONE, EAN13UPCA, EAN8, UPCE, INTERLEAVED2OF5, STANDARD2OF5, CODABAR, CODE39, CODE93, CODE128
                }

                public MultiLineSymbologyType symbologyType = MultiLineSymbologyType.NONE;
                /**
                 * Unlike the per-symbology classes below, these bounds have no initializer and
                 * start at 0.
                 */
                public short lengthMin;
                public short lengthMax;
                public boolean verifyCheckDigit;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public String startStopCharacter = "";
            }

            public boolean enabled;
            public Symbology symbology1st = new Symbology();
            public Symbology symbology2nd = new Symbology();
            public Symbology symbology3rd = new Symbology();
        }

        public static class Symbologies {
            /**
             * Ean13upcA, Ean8 and UpcE each declare their own AddOn class; the three match in
             * fields but are distinct types, so one cannot be assigned to another's addOn field.
             */
            public static class Ean13upcA {
                public static class AddOn {
                    public boolean enabled;
                    public boolean addOn2Digit;
                    public boolean addOn5Digit;
                }

                public boolean enabled;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();
            }

            public static class Ean8 {
                public static class AddOn {
                    public boolean enabled;
                    public boolean addOn2Digit;
                    public boolean addOn5Digit;
                }

                public boolean enabled;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();
            }

            public static class UpcE {
                public static class AddOn {
                    public boolean enabled;
                    public boolean addOn2Digit;
                    public boolean addOn5Digit;
                }

                public boolean enabled;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();
            }

            /**
             * Itf and Stf lengths start at 2 to 99, Codabar at 3 to 99, and the other
             * length-bounded codes at 1 to 99.
             */
            public static class Itf {
                public boolean enabled;
                public short lengthMin = 2;
                public short lengthMax = 99;
                public boolean verifyCheckDigit;
            }

            /**
             * Stf and Codabar add a start/stop character string to the length and check-digit
             * fields, while Code93 and Code128 carry no check-digit switch.
             */
            public static class Stf {
                public boolean enabled;
                public short lengthMin = 2;
                public short lengthMax = 99;
                public boolean verifyCheckDigit;
                public String startStopCharacter = "";
            }

            public static class Codabar {
                public boolean enabled;
                public short lengthMin = 3;
                public short lengthMax = 99;
                public boolean verifyCheckDigit;
                public String startStopCharacter = "";
            }

            public static class Code39 {
                public boolean enabled;
                public short lengthMin = 1;
                public short lengthMax = 99;
                public boolean verifyCheckDigit;
            }

            public static class Code93 {
                public boolean enabled;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            public static class Code128 {
                public boolean enabled;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            /**
             * Gs1DataBar has only the enabled and stacked flags; the expanded variant adds length
             * bounds.
             */
            public static class Gs1DataBar {
                public boolean enabled;
                public boolean stacked;
            }

            public static class Gs1DataBarExpanded {
                public boolean enabled;
                public short lengthMin = 1;
                public short lengthMax = 99;
                public boolean stacked;
            }

            /**
             * Simple serves every symbology that has nothing but an on/off switch, such as
             * gs1DataBarLimited and pdf417.
             */
            public static class Simple {
                public boolean enabled;
            }

            /**
             * QR Code keeps separate version ranges for model 1 (1 to 22) and model 2 (1 to 40),
             * each with its own enabled flag that starts false.
             */
            public static class QrCode {
                public enum SplitModeQr {
                    /**
                     * BATCH_EDIT is only in this enum; SplitModeIqr stops at NON_EDIT.
                     */
                    DISABLED, EDIT, NON_EDIT, BATCH_EDIT
                }

                public boolean enabled;
                public SplitModeQr splitMode = SplitModeQr.DISABLED;
                public Version model1 = new Version(1, 22);
                public Version model2 = new Version(1, 40);
            }

            /**
             * iQR Code starts with square versions 1 to 61 and rectangular versions 1 to 15.
             */
            public static class IqrCode {
                public enum SplitModeIqr {
                    DISABLED, EDIT, NON_EDIT
                }

                public boolean enabled;
                public SplitModeIqr splitMode = SplitModeIqr.DISABLED;
                public Version square = new Version(1, 61);
                public Version rectangle = new Version(1, 15);
            }

            /**
             * Version pairs an enabled flag, starting false, with a min and max version; microQr
             * (1 to 4) and sqrc (1 to 40) use it directly rather than through a wrapper class.
             */
            public static class Version {
                public boolean enabled;
                public short versionMin;
                public short versionMax;

                /**
                 * The int arguments are narrowed to short by a cast that keeps only the low 16
                 * bits: Version(1, 40) stores 1 and 40 as given, while 32768 would become -32768.
                 */
                public Version(int versionMin, int versionMax) {
                    this.versionMin = (short) versionMin;
                    this.versionMax = (short) versionMax;
                }
            }

            /**
             * Data Matrix splits into square code numbers 1 to 24 and rectangular 1 to 6, each a
             * CodeNumber with its own enabled flag.
             */
            public static class DataMatrix {
                public boolean enabled;
                public CodeNumber square = new CodeNumber(1, 24);
                public CodeNumber rectangle = new CodeNumber(1, 6);
            }

            public static class CodeNumber {
                public boolean enabled;
                public short codeNumberMin;
                public short codeNumberMax;

                /**
                 * Same short cast as Version, so arguments outside the short range wrap.
                 */
                public CodeNumber(int codeNumberMin, int codeNumberMax) {
                    this.codeNumberMin = (short) codeNumberMin;
                    this.codeNumberMax = (short) codeNumberMax;
                }
            }

            public Ean13upcA ean13upcA = new Ean13upcA();
            public Ean8 ean8 = new Ean8();
            public UpcE upcE = new UpcE();
            public Itf itf = new Itf();
            public Stf stf = new Stf();
            public Codabar codabar = new Codabar();
            public Code39 code39 = new Code39();
            public Code93 code93 = new Code93();
            public Code128 code128 = new Code128();
            public Gs1DataBar gs1DataBar = new Gs1DataBar();
            public Gs1DataBarExpanded gs1DataBarExpanded = new Gs1DataBarExpanded();
            public Simple gs1DataBarLimited = new Simple();
            public Simple gs1Composite = new Simple();
            public Simple msi = new Simple();
            public Simple plessey = new Simple();
            public Simple aztec = new Simple();
            public Simple maxiCode = new Simple();
            public Simple pdf417 = new Simple();
            public Simple microPdf417 = new Simple();
            public QrCode qrCode = new QrCode();
            public Version microQr = new Version(1, 4);
            public IqrCode iqrCode = new IqrCode();
            public Version sqrc = new Version(1, 40);
            public DataMatrix dataMatrix = new DataMatrix();
        }

        /**
         * The charset is a name string here, not a Charset object as in DecodeSettings, so an
         * unknown name goes unnoticed when set.
         */
        public String charset = "UTF-8";
        /**
         * decodeLevel and sameBarcodeIntervalTime have no initializer and start at 0.
         */
        public short decodeLevel;
        public short sameBarcodeIntervalTime;
        /**
         * These three start at 0 and are separate fields from the lengthMin values inside
         * symbologies.itf, stf and codabar, which start at 2, 2 and 3.
         */
        public short lengthMinItfParam;
        public short lengthMinStfParam;
        public short lengthMinCodabarParam;
        /**
         * Every decode mode below starts DISABLED.
         */
        public InvertMode invertMode = InvertMode.DISABLED;
        public MirrorReflection mirrorReflection = MirrorReflection.DISABLED;
        public PointScanMode pointScanMode = PointScanMode.DISABLED;
        public ReverseMode reverseMode = ReverseMode.DISABLED;
        public MultiLineMode multiLineMode = new MultiLineMode();
        public Symbologies symbologies = new Symbologies();
    }

    /**
     * Editing holds per-symbology report options; every boolean starts false and the Sqrc choices
     * have their own defaults.
     */
    public static class Editing {
        public static class Codabar {
            public boolean convertToUpperCase;
            public boolean reportCheckDigit;
            public boolean reportStartStopCharacter;
        }

        public static class Code39 {
            public boolean reportCheckDigit;
            public boolean reportStartStopCharacter;
        }

        public static class Ean13 {
            public boolean reportCheckDigit;
        }

        public static class Ean8 {
            public boolean convertToEan13;
            public boolean reportCheckDigit;
        }

        public static class Itf {
            public boolean reportCheckDigit;
        }

        public static class Stf {
            public boolean reportCheckDigit;
        }

        public static class UpcA {
            public boolean addLeadingZero;
            public boolean reportCheckDigit;
        }

        public static class UpcE {
            public boolean addLeadingZero;
            public boolean convertToUpcA;
            public boolean reportCheckDigit;
            public boolean reportNumberSystemCharacterOfConvertedUpcA;
        }

        public static class Sqrc {
            public enum CorrectKeyDecode {
                ONLY_PRIVATE_DATA, PUBLIC_AND_PRIVATE_DATA
            }

            public enum IncorrectKeyDecode {
                NONE, ONLY_PUBLIC_DATA
            }

            /**
             * By default a correct key reports both public and private data, and a wrong key still
             * reports the public part.
             */
            public CorrectKeyDecode correctKeyDecode = CorrectKeyDecode.PUBLIC_AND_PRIVATE_DATA;
            public IncorrectKeyDecode incorrectKeyDecode = IncorrectKeyDecode.ONLY_PUBLIC_DATA;
        }

        public Codabar codabar = new Codabar();
        public Code39 code39 = new Code39();
        public Ean13 ean13 = new Ean13();
        public Ean8 ean8 = new Ean8();
        public Itf itf = new Itf();
        public Stf stf = new Stf();
        public UpcA upcA = new UpcA();
        public UpcE upcE = new UpcE();
        public Sqrc sqrc = new Sqrc();
    }
}
