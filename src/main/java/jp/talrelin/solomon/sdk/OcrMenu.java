/*
 * Holds the top-level OCR menu settings (decoder, redundancy mode, redundancy count and timeout,
 * global enable) together with static helpers that the other OCR menus also call. The five
 * settings are gathered by makeProperties, which drives reset, clone, command dispatch, command
 * building and XML save and load in array order. Command text carries the "OCRALL" prefix:
 * splitCommand cuts a string into prefixed pieces, and the static command and attribute methods
 * build prefix, attribute and value strings. The remaining helpers map menu values to enums or
 * indexes and fall back to a caller-given default when a value is out of range.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.NodeList;

final class OcrMenu implements Cloneable {
    private static final String STRING_EMPTY                        = "";
    /**
     * Inclusive bounds used by isValidThreshold, toThreshold and validateThreshold.
     */
    public static final int THRESHOLD_MIN                           = 0;
    public static final int THRESHOLD_MAX                           = 9;
    /**
     * Pixel bounds for toMorphologyCharWidth; the minimum is inclusive and the maximum is
     * exclusive.
     */
    public static final int MORPHOLOGY_CHAR_WIDTH_PIXELS_MIN        = 1;
    public static final int MORPHOLOGY_CHAR_WIDTH_PIXELS_MAX        = 7;
    /**
     * Tag "OCRALLDCD"; default OCR_GENERIC, which enableObsoleteMenuMode can swap for
     * OCR_EXPIRATION.
     */
    private SolomonProperty<Ocr.DecoderType> mDecoder               = SolomonPropertyFactory.makePropertyDecoder("ActiveDecoder", Ocr.DecoderType.OCR_GENERIC, addTag(attributeDecoder()), true);
    private SolomonProperty<Ocr.RedundancyType> mRedundancy         = SolomonPropertyFactory.makePropertyRedundancy("Redundancy", Ocr.RedundancyType.NON, addTag(attributeRedundancy()), true);
    /**
     * Default 2 with bounds 0 and 10; tag "OCRALLRDDCNT", the same text commandRedundancyCount
     * writes.
     */
    private SolomonPropertyInt mRedundancyCount                     = SolomonPropertyFactory.makePropertyInt("RedundancyCount", 2, 0, 10, addTag(attributeRedundancyCount()), true);
    private SolomonPropertyInt mRedundancyTimeout                   = SolomonPropertyFactory.makePropertyInt("RedundancyTimeout", 2000, 0, 10000, addTag(attributeRedundancyTimeout()), true);
    /**
     * Tag "OCRALLENA", the same text all() returns.
     */
    private SolomonProperty<Boolean> mIsEnabled                     = SolomonPropertyFactory.makePropertyBoolean("IsEnabled", true, addTag(attributeAll()), true);

    public OcrMenu() {
        setDefault();
    }

    @Override
    public OcrMenu clone() {
        OcrMenu setting;
        try {
            // Clone the basic functions.
            setting = new OcrMenu();
            // Update the value of all properties.
            ISolomonProperty[] src  = makeProperties();
            ISolomonProperty[] dst  = setting.makeProperties();
            for (int i = 0; i < src.length; i++) {
                dst[i].setValue(src[i].value());
                dst[i].setValueDefault(src[i].valueDefault());
            }
        } catch (Exception e) {
            e.printStackTrace();
            setting = null;
        }
        return setting;
    }

    /**
     * Cuts the string at every occurrence of the tag and puts the tag back on each piece, dropping
     * text before the first tag. "xOCRALLDCD1OCRALLENA0" splits into "x", "DCD1" and "ENA0" and
     * yields "OCRALLDCD1" and "OCRALLENA0". String.split reads the tag as a regular expression,
     * which matches literally for the letter-only prefixes passed here.
     */
    public static String[] splitCommand(String targetString, String commandTag) {
        String[] result = new String[0];
        if (targetString == null || commandTag == null) {
            return result;
        }
        String[] array1 = targetString.split(commandTag);
        // String.split drops trailing empty strings, so a string that is only the tag splits into
        // zero elements and Math.max keeps the size at 0 instead of -1; a string without the tag
        // gives one element and so no pieces.
        result = new String[Math.max(array1.length - 1, 0)];
        for (int i=0; i<result.length; ++i) {
            result[i] = commandTag + array1[i + 1];
        }
        return result;
    }

    public void setDefault() {
        ISolomonProperty[] properties   = makeProperties();
        for (ISolomonProperty p : properties) {
            p.setDefault();
        }
    }

    /**
     * Runs the pieces in order and stops at the first one not recognised, leaving earlier ones
     * applied; no pieces means false.
     */
    public boolean executeCommand(String command) {
        String[] commands   = splitCommand(command, tag());
        for (String c : commands) {
            if (!executeSingleCommand(c)) {
                return false;
            }
        }
        return (0 < commands.length);
    }

    private boolean executeSingleCommand(String command) {
        // "OCRALLDFT" resets all five properties at once.
        if (command.equals(allDefault())) {
            setDefault();
            return true;
        }

        ISolomonProperty[] properties   = makeProperties();
        for (ISolomonProperty p : properties) {
            if (p.executeCommand(command)) {
                return true;
            }
        }
        return false;
    }

    public String toXmlSetting() {
        XmlBuilder xml  = new XmlBuilder(xmlTag());
        ISolomonProperty[] properties   = makeProperties();
        for (ISolomonProperty p : properties) {
            if (!p.isPrivate()) {
                addToXml(xml, p);
            }
        }
        return xml.toString();
    }

    public void fromXmlSetting(NodeList list) {
        ISolomonProperty[] properties   = makeProperties();
        for (ISolomonProperty p : properties) {
            if (!p.isPrivate()) {
                p.loadFromXml(list);
            }
        }
    }

    private static void addToXml(XmlBuilder xml, ISolomonProperty value) {
        xml.add(value.tag(), value.content());
    }

    public boolean isEnabled() {
        return mIsEnabled.value();
    }

    public void enable(boolean value) {
        mIsEnabled.setValue(value);
    }

    public Ocr.DecoderType decoder() {
        return mDecoder.value();
    }

    public void setDecoder(Ocr.DecoderType value) {
        mDecoder.setValue(value);
    }

    public Ocr.RedundancyType redundancy() {
        return mRedundancy.value();
    }

    public void setRedundancy(Ocr.RedundancyType value) {
        mRedundancy.setValue(value);
    }

    public int redundancyCount() {
        return mRedundancyCount.value();
    }

    public void setRedundancyCount(int value) {
        mRedundancyCount.setValue(value);
    }

    public int redundancyTimeout() {
        return mRedundancyTimeout.value();
    }

    public void setRedundancyTimeout(int value) {
        mRedundancyTimeout.setValue(value);
    }

    /**
     * Always starts with "OCRALLDFT" so the receiver resets first, then appends each property's
     * own command only when it differs from its default; with all defaults the result is just
     * "OCRALLDFT".
     */
    public String command() {
        StringBuilder command   = new StringBuilder();
        command.append(allDefault());
        ISolomonProperty[] properties   = makeProperties();
        for (ISolomonProperty p : properties) {
            command.append(p.isValueDefault() ? STRING_EMPTY : p.command());
        }
        return command.toString();
    }

    /**
     * Only the decoder's default is swapped here; its current value is not written.
     */
    public void enableObsoleteMenuMode(boolean enabled) {
        if (enabled) {
            mDecoder.setValueDefault(Ocr.DecoderType.OCR_EXPIRATION);
        } else {
            mDecoder.setValueDefault(Ocr.DecoderType.OCR_GENERIC);
        }
    }

    /**
     * e.g. "OCRIMG" gives "OCRIMGDFT".
     */
    public static String commandDefault(String prefix) {
        return prefix + "DFT";
    }

    public static String tag()          {return "OCRALL";}
    public static String tagDebug()     {return "OCRDBG";}
    public static String xmlTag()       {return "MenuAll";}

    public static String attributeOutputFormat() {
        return "OPT";
    }
    public static String attributeDelimiter() {
        return attributeOutputFormat(); // 現状、同じ
    }
    private static String attributeDecoder() {
        return "DCD";
    }
    public static String attributeFinder() {
        return attributeDecoder(); // 現状、同じ
    }
    public static String attributeDirection() {
        return "DRC";
    }
    public static String attributeVideoMode() {
        return "VDM";
    }
    public static String attributeLotteryWithTwoRows() {
        return "LOTENA";
    }
    public static String attributeRuledLineFilter() {
        return "FLTRUL";
    }
    public static String attributeLaplacianFilter() {
        return "FLTLAP";
    }
    public static String attributeMorphologyFilter() {
        return "FLTERD";
    }
    public static String attributeMorphologyCharWidth() {
        return "FLTWDT";
    }
    public static String attributeNonUniformityFilter() {
        return "FLTNUF";
    }
    public static String attributeFontCustom() {
        return "FNTENA";
    }
    public static String attributeDispersion() {
        return "DSP";
    }
    public static String attributeAlgorithm() {
        return "ALG";
    }
    public static String attributeVariableLengthMin() {
        return "LENMIN";
    }
    public static String attributeVariableLengthMax() {
        return "LENMAX";
    }
    public static String attributeCharSizeMin() {
        return "CHRSIZEMIN";
    }
    public static String attributeThreshold() {
        return "THR";
    }
    public static String attributeCharHeight() {
        return "CHRHGT";
    }
    public static String attributeCheckDigit() {
        return "CKDENA";
    }
    public static String attributeFixedFormatInformation() {
        return "FMTINFENA";
    }
    public static String attributeFixedLength() {
        return "FMTENA";
    }
    public static String attributeQuietZone() {
        return "QZENA";
    }
    public static String attributeTimeout() {
        return "TIMEOUT";
    }
    public static String attributeAll() {
        return "ENA";
    }
    /**
     * "OCRALLENA1" when enabled, "OCRALLENA0" otherwise.
     */
    public static String commandEnableAll(boolean enabled) {
        return commandEnable(all(), enabled);
    }
    /**
     * e.g. SUCCESSIVE gives "OCRALLRDDENA1".
     */
    public static String commandRedundancy(Ocr.RedundancyType type) {
        return tag() + attributeRedundancy() + String.valueOf(toIndex(type));
    }
    private static String attributeRedundancy() {
        return "RDDENA";
    }
    /**
     * Writes the number as given with no range check, e.g. 3 gives "OCRALLRDDCNT3".
     */
    public static String commandRedundancyCount(int value) {
        return tag() + attributeRedundancyCount() + String.valueOf(value);
    }
    private static String attributeRedundancyCount() {
        return "RDDCNT";
    }
    public static String commandRedundancyTimeout(int value) {
        return tag() + attributeRedundancyTimeout() + String.valueOf(value);
    }
    private static String attributeRedundancyTimeout() {
        return "RDDTIMEOUT";
    }
    /**
     * The local builders take the prefix from the caller rather than using "OCRALL".
     */
    private static String commandCharHeightLocal(String tag, int value) {
        return tag + attributeCharHeight() + String.valueOf(value);
    }
    private static String commandDispersionLocal(String tag, int value) {
        return tag + attributeDispersion() + String.valueOf(value);
    }
    private static String commandCheckDigitLocal(String tag, int value) {
        return tag + attributeCheckDigit() + String.valueOf(value);
    }
    public static String commandEnable(String tag, boolean value) {
        return tag + (value ? "1" : "0");
    }
    /**
     * The digit is the inverse of the flag: bypass true writes "0", giving "OCRALLLICENA0".
     */
    public static String commandOcrLicenseBypass(boolean bypass) {
        return tag() + "LICENA" + (bypass ? "0" : "1");
    }
    /**
     * Same inversion with "LICACT": bypass true gives "OCRALLLICACT0".
     */
    public static String commandOcrLicenseAllInOne(boolean bypass) {
        return tag() + "LICACT" + (bypass ? "0" : "1");
    }
    /**
     * Uses the debug prefix and yields "OCRDBGSNLICENA0".
     */
    public static String commandSkipSerialNumberVerification() {
        return tagDebug() + "SNLICENA0";
    }
    /**
     * skip true writes "0", giving "OCRDBGSNLICACT0".
     */
    public static String commandSkipSerialNumberVerificationAllInOne(boolean skip) {
        return tagDebug() + "SNLICACT" + (skip ? "0" : "1");
    }
    public static String commandMenuIdDecodePlugin() {
        return "D0000";
    }
    private static String attributeMenuBuzzer() {
        return "MNUBUZ";
    }
    private static String attributeWarningBuzzer() {
        return "WRNBUZ";
    }
    public static String commandPrefixDecodePlugin() {
        return "9900";
    }
    public static String dummyFormat() {
        return "__DUMMY__FORMAT__";
    }
    /**
     * These return fixed Japanese message texts; the threshold and format-count ones become the
     * IllegalArgumentException messages of validateThreshold and validateFormat.
     */
    public static String errorMessageFixedLengthWithoutFormat() {
        return "固定長フォーマットの場合、１つ以上のフォーマットを登録してください。";
    }
    public static String errorMessageFormatTooLong() {
        return "フォーマットの最大数を超えています。";
    }
    public static String errorMessageFormatTooShort() {
        return "フォーマットの数が0です。";
    }
    public static String errorMessageInvalidThreshold() {
        return "閾値が仕様の範囲を超えています。";
    }
    public static String errorMessageNotSupported() {
        return "サポートされていません。";
    }
    public static String errorMessageNull() {
        return "オブジェクトへのリファレンスがnullです。";
    }
    public static String errorMessageUnknown() {
        return "未知のエラーです。";
    }
    public static String errorMessageValid() {
        return "正しいメニュー設定です。";
    }

    /**
     * Gives "OCRALLENA", which commandEnableAll completes with a digit.
     */
    public static String all() {
        return addTag(tag(), attributeAll());
    }

    public static String allDefault() {
        return commandDefault(tag());
    }

    /**
     * Only 0 and 1 carry meaning; any other number, e.g. 2 or -1, returns defaultValue.
     */
    public static boolean toValue(int value, boolean defaultValue) {
        boolean result;
        switch (value) {
        case 0: result = false;         break;
        case 1: result = true;          break;
        default: result = defaultValue; break;
        }
        return result;
    }

    /**
     * Accepts 1 to 10 inclusive; 0 or 11 returns defaultValue.
     */
    public static int toRedundancyCount(int value, int defaultValue) {
        return (value < 1 || 10 < value) ? defaultValue : value;
    }

    /**
     * Accepts 0 to 10000 inclusive; 10001 returns defaultValue.
     */
    public static int toRedundancyTimeout(int value, int defaultValue) {
        return (value < 0 || 10000 < value) ? defaultValue : value;
    }

    /**
     * Valid lengths are 1 to 50 inclusive.
     */
    private static boolean isValidVariableLength(int value) {
        return (1 <= value && value <= 50);
    }

    /**
     * Valid minimum sizes are 0 to 30 inclusive.
     */
    private static boolean isValidCharSizeMin(int value) {
        return (0 <= value && value <= 30);
    }

    public static boolean isValidThreshold(int value) {
        return (thresholdMin() <= value && value <= thresholdMax());
    }

    /**
     * Same bounds as isValidThreshold but returns defaultValue instead of throwing: 9 stays, 10
     * gives the default.
     */
    public static int toThreshold(int value, int defaultValue) {
        return (value < thresholdMin() || thresholdMax() < value) ? defaultValue : value;
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }

    public static int thresholdMin() {return THRESHOLD_MIN;}
    public static int thresholdMax() {return THRESHOLD_MAX;}

    public static String stringEmpty() {return STRING_EMPTY;}

    private static String addTag(String attribute) {
        return addTag(tag(), attribute);
    }

    /**
     * A null or empty attribute yields an empty string rather than the bare tag, so a property
     * built with it gets an empty tag.
     */
    public static String addTag(String tag, String attribute) {
        return (attribute == null || attribute.isEmpty()) ? STRING_EMPTY : tag + attribute;
    }

    /**
     * NON or an unlisted constant gives 0; a null type throws NullPointerException.
     */
    public static int toIndex(Ocr.RedundancyType type) {
        switch (type) {
        default:
        case NON:           return 0;
        case SUCCESSIVE:    return 1;
        case ACCUMULATIVE:  return 2;
        }
    }

    /**
     * Both false is treated like both true and returns ALL, while a single flag picks the single
     * finder; read back through isEnabledDecoderFourier and isEnabledDecoderMatrix, (false, false)
     * returns as (true, true).
     */
    public static Ocr.FinderType finder(boolean fourier, boolean matrix) {
        if (fourier) {
            if (matrix) {
                return Ocr.FinderType.ALL;
            } else {
                return Ocr.FinderType.OUTLINE;
            }
        } else {
            if (matrix) {
                return Ocr.FinderType.RECTANGLE;
            } else {
                return Ocr.FinderType.ALL;
            }
        }
    }

    /**
     * Neither direction falls back to FORWARD; both gives ALL.
     */
    public static Ocr.InputDirectionType inputDirection(boolean forward, boolean backward) {
        if (forward) {
            if (backward) {
                return Ocr.InputDirectionType.ALL;
            } else {
                return Ocr.InputDirectionType.FORWARD;
            }
        } else {
            if (backward) {
                return Ocr.InputDirectionType.BACKWARD;
            } else {
                return Ocr.InputDirectionType.FORWARD;
            }
        }
    }

    /**
     * Neither label falls back to NORMAL; both gives ALL.
     */
    public static Ocr.VideoModeType videoMode(boolean positive, boolean negative) {
        if (positive) {
            if (negative) {
                return Ocr.VideoModeType.ALL;
            } else {
                return Ocr.VideoModeType.NORMAL;
            }
        } else {
            if (negative) {
                return Ocr.VideoModeType.REVERSE;
            } else {
                return Ocr.VideoModeType.NORMAL;
            }
        }
    }

    public static int toVariableLength(int value, int defaultValue) {
        return (isValidVariableLength(value) == false) ? defaultValue : (value);
    }

    public static int toCharSizeMin(int value, int defaultValue) {
        return (isValidCharSizeMin(value) == false) ? defaultValue : (value);
    }

    /**
     * False only for BACKWARD, so ALL enables both forward and backward.
     */
    public static boolean isEnabledForward(Ocr.InputDirectionType type) {
        return (Ocr.InputDirectionType.BACKWARD != type);
    }

    public static boolean isEnabledBackward(Ocr.InputDirectionType type) {
        return (Ocr.InputDirectionType.FORWARD != type);
    }

    public static boolean isEnabledPositiveLabel(Ocr.VideoModeType type) {
        return (Ocr.VideoModeType.REVERSE != type);
    }

    public static boolean isEnabledNegativeLabel(Ocr.VideoModeType type) {
        return (Ocr.VideoModeType.NORMAL != type);
    }

    public static boolean isEnabledDecoderFourier(Ocr.FinderType type) {
        return (Ocr.FinderType.RECTANGLE != type);
    }

    public static boolean isEnabledDecoderMatrix(Ocr.FinderType type) {
        return (Ocr.FinderType.OUTLINE != type);
    }

    /**
     * Treats the input as zero-based and returns a pixel count, e.g. value 2 gives 3. Only 1 to 6
     * pixels pass, so value 6 (7 pixels) or -1 (0 pixels) returns defaultValue unchanged.
     */
    public static int toMorphologyCharWidth(int value, int defaultValue) {
        int pixels  = value + 1;
        return ((pixels < MORPHOLOGY_CHAR_WIDTH_PIXELS_MIN) || (MORPHOLOGY_CHAR_WIDTH_PIXELS_MAX <= pixels)) ? defaultValue : pixels;
    }

    /**
     * Throws IllegalArgumentException for anything outside 0 to 9.
     */
    public static void validateThreshold(int value) {
        if (!isValidThreshold(value)) {
            throw new IllegalArgumentException(OcrMenu.errorMessageInvalidThreshold());
        }
    }

    /**
     * A count of zero is rejected first, then a count above maxSize; a count equal to maxSize
     * passes.
     */
    public static void validateFormat(int formatCount, int maxSize) {
        if (formatCount == 0) {
            throw new IllegalArgumentException(OcrMenu.errorMessageFormatTooShort());
        }
        if (maxSize < formatCount) {
            throw new IllegalArgumentException(OcrMenu.errorMessageFormatTooLong());
        }
    }

    /**
     * Order matters: clone copies by index, and dispatch and command() walk this order, so the
     * decoder piece comes first in built commands.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[] {
            mDecoder,
            mRedundancy,
            mRedundancyCount,
            mRedundancyTimeout,
            mIsEnabled
        };
    }
}
