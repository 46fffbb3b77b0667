/*
 * Holds the expiration-date OCR settings as a set of property objects, one per option, each built
 * with a name, default value and command key. makeProperties lists them in a fixed order.
 * setDefault, clone, command parsing, command building and XML save/load all work only through
 * that list, so they stay in step. Settings can be changed through typed getters and setters,
 * through text commands under the "OCREXP" tag, or by loading XML. A property left out of
 * makeProperties is ignored by every one of those bulk operations.
 */
package jp.talrelin.solomon.sdk;

import jp.talrelin.solomon.sdk.Ocr.AlgorithmType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationDateFormatType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationInputFormatType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationOutputFormatType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationTermOptionCharType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationYearFormatType;
import jp.talrelin.solomon.sdk.Ocr.InputDirectionType;
import jp.talrelin.solomon.sdk.Ocr.VideoModeType;

import org.w3c.dom.NodeList;

final class OcrExpiration implements Cloneable {
    /**
     * command() appends this empty string for properties still at their default, so they add
     * nothing to the command text.
     */
    private static final String STRING_EMPTY = "";
    /**
     * The starting threshold of 5. The allowed range comes from OcrMenu.THRESHOLD_MIN and
     * THRESHOLD_MAX.
     */
    private static final int THRESHOLD_DEFAULT = 5;

    private SolomonProperty<ExpirationInputFormatType> mInputFormat;
    private SolomonProperty<ExpirationOutputFormatType> mOutputFormat;

    private SolomonProperty<InputDirectionType> mInputDirection;
    private SolomonProperty<VideoModeType> mVideoMode;

    private SolomonProperty<ExpirationDateFormatType> mDateFormat;
    private SolomonProperty<ExpirationYearFormatType> mYearFormat;

    private SolomonProperty<AlgorithmType> mAlgorithm;
    private SolomonProperty<ExpirationTermOptionCharType> mTermOptionChar;

    private SolomonPropertyInt mThreshold;

    private SolomonProperty<Boolean> mIsEnabledSeparatorPeriod;
    private SolomonProperty<Boolean> mIsEnabledSeparatorHyphen;
    private SolomonProperty<Boolean> mIsEnabledSeparatorSlash;
    private SolomonProperty<Boolean> mIsEnabledSeparatorSpace;
    private SolomonProperty<Boolean> mIsEnabledSeparatorNon;
    private SolomonProperty<Boolean> mIsEnabledSeparatorKanji;
    private SolomonProperty<Boolean> mIsEnabledSingleDigitMonthDate;
    private SolomonProperty<Boolean> mIsEnabledFontDotPrint;
    private SolomonProperty<Boolean> mIsEnabledFontCustom;

    public OcrExpiration() {
        // Each command key is made by OcrExpiration.addTag, which joins the "OCREXP" tag with a
        // per-setting attribute. Some attributes are local, and others are shared with OcrMenu.
        mInputFormat = SolomonPropertyFactory.makePropertyExpirationInputFormat("InputFormat", ExpirationInputFormatType.JAPANESE_CE, OcrExpiration.addTag(OcrExpiration.attributeInputFormat()), false);
        mOutputFormat = SolomonPropertyFactory.makePropertyExpirationOutputFormat("OutputFormat", ExpirationOutputFormatType.ISO8601, OcrExpiration.addTag(OcrMenu.attributeOutputFormat()), false);
        mInputDirection = SolomonPropertyFactory.makePropertyInputDirection("InputDirection", InputDirectionType.FORWARD, OcrExpiration.addTag(OcrMenu.attributeDirection()), false);
        mVideoMode = SolomonPropertyFactory.makePropertyVideoMode("VideoMode", VideoModeType.ALL, OcrExpiration.addTag(OcrMenu.attributeVideoMode()), false);
        mDateFormat = SolomonPropertyFactory.makePropertyExpirationDateFormat("DateFormat", ExpirationDateFormatType.ALL, OcrExpiration.addTag(attributeDate()), false);
        mYearFormat = SolomonPropertyFactory.makePropertyExpirationYearFormat("YearFormat", ExpirationYearFormatType.ALL, OcrExpiration.addTag(attributeYear()), false);
        mAlgorithm = SolomonPropertyFactory.makePropertyAlgorithm("Algorithm", AlgorithmType.SVM, OcrExpiration.addTag(OcrMenu.attributeAlgorithm()), false);
        mTermOptionChar = SolomonPropertyFactory.makePropertyExpirationTermOptionChar("TermOptionChar", ExpirationTermOptionCharType.WITHOUT, OcrExpiration.addTag(attributeTermOptionChar()), false);
        // The threshold is the only int property, and it is created with OcrMenu's minimum and
        // maximum as its bounds.
        mThreshold = SolomonPropertyFactory.makePropertyInt("Threshold", THRESHOLD_DEFAULT, OcrMenu.THRESHOLD_MIN, OcrMenu.THRESHOLD_MAX, OcrExpiration.addTag(OcrMenu.attributeThreshold()), false);

        mIsEnabledSeparatorPeriod = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSeparatorPeriod", true, OcrExpiration.addTag(attributeSeparatorPeriod()), false);
        mIsEnabledSeparatorHyphen = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSeparatorHyphen", true, OcrExpiration.addTag(attributeSeparatorHyphen()), false);
        mIsEnabledSeparatorSlash = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSeparatorSlash", true, OcrExpiration.addTag(attributeSeparatorSlash()), false);
        mIsEnabledSeparatorSpace = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSeparatorSpace", true, OcrExpiration.addTag(attributeSeparatorSpace()), false);
        mIsEnabledSeparatorNon = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSeparatorNon", true, OcrExpiration.addTag(attributeSeparatorNon()), false);
        mIsEnabledSeparatorKanji = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSeparatorKanji", true, OcrExpiration.addTag(attributeSeparatorKanji()), false);
        mIsEnabledSingleDigitMonthDate = SolomonPropertyFactory.makePropertyBoolean("IsEnabledSingleDigitMonthDate", true, OcrExpiration.addTag(attributeSingleDigitMonthDate()), false);
        mIsEnabledFontDotPrint = SolomonPropertyFactory.makePropertyBoolean("IsEnabledFontDot", true, OcrExpiration.addTag(attributeDotPrint()), false);
        // This is the only property created with true as the last factory argument. Every other
        // property passes false.
        mIsEnabledFontCustom = SolomonPropertyFactory.makePropertyBoolean("IsEnabledFontCustom", false, OcrExpiration.addTag(OcrMenu.attributeFontCustom()), true);

        // The SVM default is set again here before setDefault runs over the whole property list,
        // so the constructor finishes with each property's default applied.
        mAlgorithm.setValueDefault(AlgorithmType.SVM);
        setDefault();
    }

    @Override
    public OcrExpiration clone() {
        try {
            OcrExpiration clone = new OcrExpiration();
            ISolomonProperty[] properties = makeProperties();
            ISolomonProperty[] cloneProperties = clone.makeProperties();
            for (int i = 0; i < properties.length; ++i) {
                cloneProperties[i].setValue(properties[i].value());
                cloneProperties[i].setValueDefault(properties[i].valueDefault());
            }

            return clone;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies setDefault on every listed property, so a property missing from makeProperties is
     * not reset.
     */
    public void setDefault() {
        for (ISolomonProperty property : makeProperties()) {
            property.setDefault();
        }
    }

    /**
     * Only the defaults of input direction and algorithm change here: ALL and KNN when enabled,
     * FORWARD and SVM otherwise. The current values stay as they are until a reset.
     */
    void enableObsoleteMenuMode(boolean enabled) {
        if (enabled) {
            mInputDirection.setValueDefault(InputDirectionType.ALL);
            mAlgorithm.setValueDefault(AlgorithmType.KNN);
        } else {
            mInputDirection.setValueDefault(InputDirectionType.FORWARD);
            mAlgorithm.setValueDefault(AlgorithmType.SVM);
        }
    }

    /**
     * The command is split on this class's tag, and each piece must be accepted. On the first
     * rejected piece it returns false at once, and pieces already applied stay applied. For
     * example, with two pieces where the second is unknown, the first takes effect and the result
     * is false. A command that splits into no pieces also returns false.
     */
    public boolean executeCommand(String command) {
        boolean executed = false;
        String[] commands = OcrMenu.splitCommand(command, OcrExpiration.tag());
        for (String singleCommand : commands) {
            if (!executeSingleCommand(singleCommand)) {
                return false;
            }
        }

        if (0 < commands.length) {
            executed = true;
        }

        return executed;
    }

    /**
     * The default command resets everything. Otherwise the pieces are offered to the properties in
     * list order, and the first property that accepts a piece ends the search. If no property
     * accepts it, the method returns false.
     */
    private boolean executeSingleCommand(String singleCommand) {
        if (singleCommand.equals(OcrMenu.commandDefault(OcrExpiration.tag()))) {
            setDefault();
            return true;
        } else {
            for (ISolomonProperty property : makeProperties()) {
                if (property.executeCommand(singleCommand)) {
                    return true;
                }
            }
        }

        return false;
    }

    public ExpirationInputFormatType inputFormat() {
        return mInputFormat.value();
    }

    public void setInputFormat(ExpirationInputFormatType expirationInputFormatType) {
        mInputFormat.setValue(expirationInputFormatType);
    }

    public ExpirationOutputFormatType outputFormat() {
        return mOutputFormat.value();
    }

    public void setOutputFormat(ExpirationOutputFormatType expirationOutputFormatType) {
        mOutputFormat.setValue(expirationOutputFormatType);
    }

    public boolean isEnabledSeparatorPeriod() {
        return mIsEnabledSeparatorPeriod.value();
    }

    public void enableSeparatorPeriod(boolean enable) {
        mIsEnabledSeparatorPeriod.setValue(enable);
    }

    public boolean isEnabledSeparatorHyphen() {
        return mIsEnabledSeparatorHyphen.value();
    }

    public void enableSeparatorHyphen(boolean enable) {
        mIsEnabledSeparatorHyphen.setValue(enable);
    }

    public boolean isEnabledSeparatorSlash() {
        return mIsEnabledSeparatorSlash.value();
    }

    public void enableSeparatorSlash(boolean enable) {
        mIsEnabledSeparatorSlash.setValue(enable);
    }

    public boolean isEnabledSeparatorSpace() {
        return mIsEnabledSeparatorSpace.value();
    }

    public void enableSeparatorSpace(boolean enable) {
        mIsEnabledSeparatorSpace.setValue(enable);
    }

    public boolean isEnabledSeparatorNon() {
        return mIsEnabledSeparatorNon.value();
    }

    public void enableSeparatorNon(boolean enable) {
        mIsEnabledSeparatorNon.setValue(enable);
    }

    public boolean isEnabledSeparatorKanji() {
        return mIsEnabledSeparatorKanji.value();
    }

    public void enableSeparatorKanji(boolean enable) {
        mIsEnabledSeparatorKanji.setValue(enable);
    }

    public ExpirationDateFormatType dateFormat() {
        return mDateFormat.value();
    }

    public void setDateFormat(ExpirationDateFormatType expirationDateFormatType) {
        mDateFormat.setValue(expirationDateFormatType);
    }

    public boolean isEnabledSingleDigitMonthDate() {
        return mIsEnabledSingleDigitMonthDate.value();
    }

    public void enableSingleDigitMonthDate(boolean enable) {
        mIsEnabledSingleDigitMonthDate.setValue(enable);
    }

    public ExpirationYearFormatType yearFormat() {
        return mYearFormat.value();
    }

    public void setYearFormat(ExpirationYearFormatType expirationYearFormatType) {
        mYearFormat.setValue(expirationYearFormatType);
    }

    public InputDirectionType inputDirection() {
        return mInputDirection.value();
    }

    public void setInputDirection(InputDirectionType inputDirectionType) {
        mInputDirection.setValue(inputDirectionType);
    }

    public VideoModeType videoMode() {
        return mVideoMode.value();
    }

    public void setVideoMode(VideoModeType videoModeType) {
        mVideoMode.setValue(videoModeType);
    }

    public boolean isEnabledFontDotPrint() {
        return mIsEnabledFontDotPrint.value();
    }

    public void enableFontDotPrint(boolean enable) {
        mIsEnabledFontDotPrint.setValue(enable);
    }

    public boolean isEnabledFontCustom() {
        return mIsEnabledFontCustom.value();
    }

    public void enableFontCustom(boolean enable) {
        mIsEnabledFontCustom.setValue(enable);
    }

    public int threshold() {
        return mThreshold.value();
    }

    public void setThreshold(int threshold) {
        mThreshold.setValue(threshold);
    }

    public AlgorithmType algorithm() {
        return mAlgorithm.value();
    }

    public void setAlgorithm(AlgorithmType algorithmType) {
        mAlgorithm.setValue(algorithmType);
    }

    /**
     * No property backs this setting, and it always returns false.
     */
    public boolean isEnabledOutputError() {
        return false;
    }

    public ExpirationTermOptionCharType termOptionChar() {
        return mTermOptionChar.value();
    }

    public void setTermOptionChar(ExpirationTermOptionCharType termOptionCharType) {
        mTermOptionChar.setValue(termOptionCharType);
    }

    /**
     * Joins, in makeProperties order, the commands of properties whose value is not the default.
     * When every property is at its default the result is an empty string. If only the threshold
     * differs, the result is the threshold's command alone.
     */
    public String command() {
        StringBuilder commandBuilder = new StringBuilder();
        for (ISolomonProperty property : makeProperties()) {
            commandBuilder.append(property.isValueDefault() ? OcrExpiration.STRING_EMPTY : property.command());
        }

        return commandBuilder.toString();
    }

    /**
     * Writes each non-private property as a child of the "MenuExpiration" element, using its tag
     * and content.
     */
    public String toXmlSetting() {
        XmlBuilder xmlBuilder = new XmlBuilder(OcrExpiration.xmlTag());
        for (ISolomonProperty property : makeProperties()) {
            if (!property.isPrivate()) {
                addToXml(xmlBuilder, property);
            }
        }

        return xmlBuilder.toString();
    }

    /**
     * Loads only non-private properties. Private ones keep their current values, matching what
     * toXmlSetting writes.
     */
    public void fromXmlSetting(NodeList nodeList) {
        for (ISolomonProperty property : makeProperties()) {
            if (!property.isPrivate()) {
                property.loadFromXml(nodeList);
            }
        }
    }

    private static void addToXml(XmlBuilder xmlBuilder, ISolomonProperty property) {
        xmlBuilder.add(property.tag(), property.content());
    }

    /**
     * Prefixes an attribute with "OCREXP" through OcrMenu, giving the key each property uses when
     * it builds or matches commands.
     */
    private static String addTag(String attribute) {
        return OcrMenu.addTag(OcrExpiration.tag(), attribute);
    }

    /**
     * Returns a new array on every call. The order sets the output order of command() and the XML,
     * and it drives the index pairing in clone.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[] {
                mInputFormat,
                mOutputFormat,
                mInputDirection,
                mVideoMode,
                mDateFormat,
                mYearFormat,
                mAlgorithm,
                mTermOptionChar,
                mThreshold,
                mIsEnabledSeparatorPeriod,
                mIsEnabledSeparatorHyphen,
                mIsEnabledSeparatorSlash,
                mIsEnabledSeparatorSpace,
                mIsEnabledSeparatorNon,
                mIsEnabledSeparatorKanji,
                mIsEnabledSingleDigitMonthDate,
                mIsEnabledFontDotPrint,
                mIsEnabledFontCustom
        };
    }

    /**
     * These attribute strings are each combined with tag() in the constructor to form the command
     * keys of the local settings.
     */
    private static String attributeDate() {
        return "DATE";
    }

    private static String attributeDotPrint() {
        return "DTPENA";
    }

    private static String attributeInputFormat() {
        return "ORD";
    }

    private static String attributeSeparatorHyphen() {
        return "DLMHPNENA";
    }

    private static String attributeSeparatorKanji() {
        return "DLMKNJENA";
    }

    private static String attributeSeparatorNon() {
        return "DLMNONENA";
    }

    private static String attributeSeparatorPeriod() {
        return "DLMPRDENA";
    }

    private static String attributeSeparatorSlash() {
        return "DLMSLSENA";
    }

    private static String attributeSeparatorSpace() {
        return "DLMSPCENA";
    }

    private static String attributeSingleDigitMonthDate() {
        return "MDSNGENA";
    }

    private static String attributeTermOptionChar() {
        return "TERMCHR";
    }

    private static String attributeYear() {
        return "YEAR";
    }

    /**
     * This tag is used both to split incoming commands and to prefix every property's key.
     */
    private static String tag() {
        return "OCREXP";
    }

    /**
     * Exposes the starting threshold of 5 to the rest of the package and to subclasses.
     */
    protected static int thresholdDefault() {
        return THRESHOLD_DEFAULT;
    }

    /**
     * The root element name for this class's XML settings, used by toXmlSetting.
     */
    public static String xmlTag() {
        return "MenuExpiration";
    }
}
