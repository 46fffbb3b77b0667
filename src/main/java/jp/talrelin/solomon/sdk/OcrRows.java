/*
 * Holds the settings for the "OCRRWS" menu: eleven factory-built property objects plus a list of
 * up to four format strings. The format list is kept outside makeProperties, so every bulk
 * operation handles it separately. Reset clears it, commands can add to or clear it, command
 * output appends it, and XML stores it under a nested "Format" element. Formats are stored in the
 * form produced by OcrFormat.toHexString and converted back with fromHexString only when writing
 * XML.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class OcrRows implements Cloneable {
    private SolomonProperty<Ocr.InputDirectionType> mInputDirection;
    private SolomonProperty<Ocr.VideoModeType> mVideoMode;
    private SolomonProperty<Ocr.DelimiterType> mDelimiter;
    private SolomonPropertyInt mThreshold;
    private SolomonProperty<Ocr.CharHeightType> mCharHeight;
    private SolomonProperty<Ocr.AlgorithmType> mAlgorithm;
    private SolomonProperty<Boolean> mIsEnabledFontCustom;
    private SolomonProperty<Boolean> mIsEnabledVariableLength;
    private SolomonProperty<Boolean> mIsEnabledQuietZone;
    private SolomonProperty<Boolean> mIsEnabledLaplacianFilter;
    private SolomonProperty<Boolean> mIsEnabledNonUniformityFilter;
    /**
     * Number of used slots at the start of mFormat. Slots past this count may still hold old
     * strings and are never read by format().
     */
    private int mFormatCount;
    private String[] mFormat;

    @Override
    public OcrRows clone(){
        try {
            OcrRows other = new OcrRows();
            ISolomonProperty[] properties = makeProperties();
            ISolomonProperty[] others = other.makeProperties();
            for (int i = 0; i < properties.length; i++) {
                others[i].setValue(properties[i].value());
                others[i].setValueDefault(properties[i].valueDefault());
            }
            other.mFormatCount = mFormatCount;
            other.mFormat = new String[mFormat.length];
            System.arraycopy(mFormat, 0, other.mFormat, 0, mFormat.length);
            return other;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public OcrRows() {
        mFormatCount = 0;
        // Fixed capacity of formatCountMax (4). It is allocated before the properties and never
        // resized.
        mFormat = new String[formatCountMax()];
        mInputDirection = SolomonPropertyFactory.makePropertyInputDirection("InputDirection", Ocr.InputDirectionType.FORWARD, addTag(OcrMenu.attributeDirection()), false);
        mVideoMode = SolomonPropertyFactory.makePropertyVideoMode("VideoMode", Ocr.VideoModeType.ALL, addTag(OcrMenu.attributeVideoMode()), false);
        mDelimiter = SolomonPropertyFactory.makePropertyDelimiter("OutputDelimiter", Ocr.DelimiterType.ASIS, addTag(OcrMenu.attributeDelimiter()), false);
        mThreshold = SolomonPropertyFactory.makePropertyInt("Threshold", thresholdDefault()
                , OcrMenu.THRESHOLD_MIN, OcrMenu.THRESHOLD_MAX, addTag(OcrMenu.attributeThreshold()), false);
        mCharHeight = SolomonPropertyFactory.makePropertyCharHeight("CharHeight", Ocr.CharHeightType.NORMAL, addTag(OcrMenu.attributeCharHeight()), false);
        mAlgorithm = SolomonPropertyFactory.makePropertyAlgorithm("Algorithm", Ocr.AlgorithmType.SVM, addTag(OcrMenu.attributeAlgorithm()), false);
        mIsEnabledFontCustom = SolomonPropertyFactory.makePropertyBoolean("IsEnabledFontCustom", false, addTag(OcrMenu.attributeFontCustom()), false);
        mIsEnabledVariableLength = SolomonPropertyFactory.makePropertyBooleanWithNegateCommand("IsEnabledVariableLength", true, addTag(OcrMenu.attributeFixedLength()), false);
        mIsEnabledQuietZone = SolomonPropertyFactory.makePropertyBoolean("IsEnabledQuietZone", false, addTag(OcrMenu.attributeQuietZone()), false);
        mIsEnabledLaplacianFilter = SolomonPropertyFactory.makePropertyBoolean("IsEnabledLaplacianFilter", false, addTag(OcrMenu.attributeLaplacianFilter()), false);
        mIsEnabledNonUniformityFilter = SolomonPropertyFactory.makePropertyBoolean("IsEnabledNonUniformityFilter", false, addTag(OcrMenu.attributeNonUniformityFilter()), false);
        // Sets the algorithm default again after creation, before setDefault applies the defaults.
        mAlgorithm.setValueDefault(Ocr.AlgorithmType.SVM);
        setDefault();
    }

    public void setDefault() {
        // Clears the format list as part of reset, because it is not among the properties
        // setDefault loops over.
        clearFormat();
        for (ISolomonProperty property : makeProperties()) {
            property.setDefault();
        }
    }

    /**
     * Returns true only for a non-empty split in which every piece is handled. A failing piece
     * stops processing after earlier pieces have taken effect.
     */
    public boolean executeCommand(String command) {
        String[] commands = OcrMenu.splitCommand(command, tag());
        boolean isSuccess = false;
        for (String single : commands) {
            if (!executeSingleCommand(single)) {
                return false;
            }
        }
        isSuccess = 0 < commands.length;
        return isSuccess;
    }

    private boolean executeSingleCommand(String command) {
        if (command.equals(OcrMenu.commandDefault(tag()))) {
            setDefault();
            return true;
        }

        // Order matters here. Reset comes first, then a format command recognised by
        // OcrFormat.fromCommand, then the literal tag plus "FMTCA2" clear command, and only then
        // the properties. A format command still returns true when the list is full and the format
        // is dropped.
        String format = OcrFormat.fromCommand(tag(), command);
        if (format != null) {
            setFormat(format);
            return true;
        } else if (command.equals(tag() + "FMTCA2")) {
            clearFormat();
            return true;
        }

        for (ISolomonProperty property : makeProperties()) {
            if (property.executeCommand(command)) {
                return true;
            }
        }
        return false;
    }

    public void clearFormat() {
        // Only resets the count. Old strings stay in the array but become unreachable through
        // format().
        mFormatCount = 0;
    }

    public void setFormat(String format) {
        // Silently drops a format once four are stored. For example, a fifth setFormat call leaves
        // the count at 4.
        if (formatCountMax() <= mFormatCount) return;
        mFormat[mFormatCount++] = format;
    }

    public void setDelimiter(Ocr.DelimiterType delimiter) {
        mDelimiter.setValue(delimiter);
    }

    public Ocr.DelimiterType delimiter() {
        return mDelimiter.value();
    }

    public int formatCount() {
        return mFormatCount;
    }

    public void setFormat(String[] format) {
        // Replaces the whole list only if it fits the capacity. An array of five is ignored
        // entirely and the existing formats are kept.
        if (format.length <= mFormat.length) {
            System.arraycopy(format, 0, mFormat, 0, format.length);
            mFormatCount = format.length;
        }
    }

    public String[] format() {
        // Returns a copy holding only the used slots, so changes by the caller do not reach
        // mFormat.
        String[] format = new String[mFormatCount];
        System.arraycopy(mFormat, 0, format, 0, mFormatCount);
        return format;
    }

    public void enableFontCustom(boolean enabled) {
        mIsEnabledFontCustom.setValue(enabled);
    }

    public boolean isEnabledFontCustom() {
        return mIsEnabledFontCustom.value();
    }

    public void setInputDirection(Ocr.InputDirectionType direction) {
        mInputDirection.setValue(direction);
    }

    public Ocr.InputDirectionType inputDirection() {
        return mInputDirection.value();
    }

    public void setVideoMode(Ocr.VideoModeType mode) {
        mVideoMode.setValue(mode);
    }

    public Ocr.VideoModeType videoMode() {
        return mVideoMode.value();
    }

    public void enableVariableLength(boolean enabled) {
        mIsEnabledVariableLength.setValue(enabled);
    }

    public boolean isEnabledVariableLength() {
        return mIsEnabledVariableLength.value();
    }

    public void enableQuietZone(boolean enabled) {
        mIsEnabledQuietZone.setValue(enabled);
    }

    public boolean isEnabledQuietZone() {
        return mIsEnabledQuietZone.value();
    }

    public void setThreshold(int threshold) {
        mThreshold.setValue(threshold);
    }

    public int threshold() {
        return mThreshold.value();
    }

    public void setCharHeight(Ocr.CharHeightType height) {
        mCharHeight.setValue(height);
    }

    public Ocr.CharHeightType charHeight() {
        return mCharHeight.value();
    }

    public void enableLaplacianFilter(boolean enabled) {
        mIsEnabledLaplacianFilter.setValue(enabled);
    }

    public boolean isEnabledLaplacianFilter() {
        return mIsEnabledLaplacianFilter.value();
    }

    public void enableNonUniformityFilter(boolean enabled) {
        mIsEnabledNonUniformityFilter.setValue(enabled);
    }

    public boolean isEnabledNonUniformityFilter() {
        return mIsEnabledNonUniformityFilter.value();
    }

    public void setAlgorithm(Ocr.AlgorithmType method) {
        mAlgorithm.setValue(method);
    }

    public Ocr.AlgorithmType algorithm() {
        return mAlgorithm.value();
    }

    /**
     * Property commands appear only for non-default values. The format list's command from
     * OcrFormat.toCommand is always appended after them.
     */
    public String command() {
        StringBuilder sb = new StringBuilder();
        for (ISolomonProperty property : makeProperties()) {
            sb.append(property.isValueDefault() ? STRING_EMPTY : property.command());
        }
        sb.append(commandSetFormat(format()));
        return sb.toString();
    }

    public String toXmlSetting() {
        XmlBuilder builder = new XmlBuilder(xmlTag());
        for (ISolomonProperty property : makeProperties()) {
            if (!property.isPrivate()) {
                addToXml(builder, property);
            }
        }
        // A "Format" element is always added, even with no formats. One string property object is
        // reused, given each stored format converted by fromHexString, and written as a "string"
        // element.
        XmlBuilder formatBuilder = new XmlBuilder(xmlTagFormat());
        SolomonPropertyString formatElement = SolomonPropertyFactory.makePropertyString(xmlTagFormatElement(), STRING_EMPTY, STRING_EMPTY, false);
        for (int i = 0; i < mFormatCount; i++) {
            formatElement.setValue(OcrFormat.fromHexString(mFormat[i]));
            formatBuilder.add(formatElement.tag(), formatElement.toString());
        }
        builder.add(formatBuilder);
        return builder.toString();
    }

    public void fromXmlSetting(NodeList nodes) {
        for (ISolomonProperty property : makeProperties()) {
            if (!property.isPrivate()) {
                property.loadFromXml(nodes);
            }
        }
        // Formats load after properties and start from an empty list, so any earlier formats are
        // replaced.
        loadFormatFromXml(nodes);
    }

    private static void addToXml(XmlBuilder builder, ISolomonProperty property) {
        builder.add(property.tag(), property.content());
    }

    private void loadFormatFromXml(NodeList nodes) {
        clearFormat();
        // The count spans all "Format" elements and caps loading at four. Entries equal to
        // OcrFormat.dummyFormat() are skipped without using a slot. The rest are converted with
        // toHexString before being stored.
        for (int i = 0, count = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            if (Node.ELEMENT_NODE != node.getNodeType()) continue;
            if (!node.getNodeName().equals(xmlTagFormat())) continue;
            NodeList child = node.getChildNodes();
            for (int j = 0; j < child.getLength(); ++j) {
                Node format = child.item(j);
                if (Node.ELEMENT_NODE != format.getNodeType()) continue;
                if (!format.getNodeName().equals(xmlTagFormatElement())) continue;
                if (count < formatCountMax()) {
                    String f = format.getTextContent();
                    if (!f.equals(OcrFormat.dummyFormat())) {
                        setFormat(OcrFormat.toHexString(f));
                        ++count;
                    }
                }
            }
        }
    }

    private static String commandDefault() {
        return OcrMenu.commandDefault(tag());
    }

    private static String commandClearFormat() {
        return OcrFormat.commandClear(tag());
    }

    private static String commandSetFormat(String format) {
        return OcrFormat.toCommand(tag(), format);
    }

    private static String commandSetFormat(String[] format) {
        return OcrFormat.toCommand(tag(), format);
    }

    private static String addTag(String menuTag) {
        return OcrMenu.addTag(tag(), menuTag);
    }

    /**
     * Excludes the format list. Its order defines the index pairing used by clone.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[]{
                mInputDirection,
                mVideoMode,
                mDelimiter,
                mThreshold,
                mCharHeight,
                mAlgorithm,
                mIsEnabledFontCustom,
                mIsEnabledVariableLength,
                mIsEnabledQuietZone,
                mIsEnabledLaplacianFilter,
                mIsEnabledNonUniformityFilter,
        };
    }

    public static int formatCountMax() {
        return FORMAT_COUNT_MAX;
    }

    /**
     * Morphology character width has a default of 3 within a range of 1 to 7. No field of this
     * class stores it.
     */
    public static int morphologyCharWidthDefault() {
        return MORPHOLOGY_CHAR_WIDTH_PIXELS_DEFAULT;
    }

    public static int morphologyCharWidthMax() {
        return 7;
    }

    public static int morphologyCharWidthMin() {
        return 1;
    }

    private static String tag() {
        return "OCRRWS";
    }

    protected static int thresholdDefault() {
        return THRESHOLD_DEFAULT;
    }

    private static String xmlTagFormat() {
        return "Format";
    }

    private static String xmlTagFormatElement() {
        return "string";
    }

    /**
     * Always reports false. No setting in this class controls it.
     */
    public boolean isEnabledOutputError() {
        return false;
    }

    public static String xmlTag() {
        return "MenuRows";
    }

    private static final String STRING_EMPTY = "";
    /**
     * Capacity of the format list, used for the array size and for every insertion limit.
     */
    private static final int FORMAT_COUNT_MAX = 4;
    private static final int MORPHOLOGY_CHAR_WIDTH_PIXELS_DEFAULT = 3;
    private static final int THRESHOLD_DEFAULT = 5;
}
