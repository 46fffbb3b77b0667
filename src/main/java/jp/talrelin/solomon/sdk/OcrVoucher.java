package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Settings of the OCR voucher menu: a list of up to 50 formats plus one property per option. Every
 * property must also appear in makeProperties(), which drives reset, command parsing and output,
 * cloning and XML.
 */
final class OcrVoucher implements Cloneable {
    //<editor-fold defaultstate="collapsed" desc="FIELDS">
    // Constant
    private final static String STRING_EMPTY = "";
    private final static int THRESHOLD_DEFAULT = 5;
    private final static int FORMAT_COUNT_MAX = 50;
    private final static int MORPHOLOGY_CHAR_WIDTH_PIXELS_DEFAULT = 3;
    // Preset format
    private String[] mFormat = new String[FORMAT_COUNT_MAX];
    /**
     * Only the first mFormatCount entries of mFormat are live. Entries past it may still hold
     * strings left behind by clearFormat().
     */
    private int mFormatCount;

    private SolomonProperty<Ocr.FinderType> mFinder;
    private SolomonProperty<Ocr.InputDirectionType> mInputDirection;
    private SolomonProperty<Ocr.VideoModeType> mVideoMode;
    private SolomonProperty<Ocr.DelimiterType> mDelimiter;
    private SolomonProperty<Ocr.MorphologyFilterType> mMorphologyFilter;
    private SolomonPropertyInt mMorphologyCharWidth;
    private SolomonPropertyInt mThreshold;
    private SolomonProperty<Ocr.DispersionType> mDispersion;
    private SolomonProperty<Ocr.CharHeightType> mCharHeight;
    private SolomonProperty<Ocr.AlgorithmType> mAlgorithm;
    private SolomonPropertyInt mVariableLengthMin;
    private SolomonPropertyInt mVariableLengthMax;
    private SolomonPropertyInt mCharSizeMin;
    private SolomonProperty<Boolean> mIsEnabledFontCustom;
    private SolomonProperty<Boolean> mIsEnabledVariableLength;
    private SolomonProperty<Boolean> mIsEnabledQuietZone;
    private SolomonProperty<Boolean> mIsEnabledLaplacianFilter;
    private SolomonProperty<Boolean> mIsEnabledNonUniformityFilter;
    private SolomonProperty<Boolean> mIsEnabledRuledLineFilter;
    private SolomonProperty<Ocr.LotteryTwoRowsType> mLotteryTwoRows;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CONSTRUCTOR and SETTER">

    public OcrVoucher() {
        mFormatCount = 0;

        // Each property takes its name, its default, this class's tag prefixed to its command
        // attribute, and a flag. The int properties also take a minimum and a maximum.
        mFinder = SolomonPropertyFactory.makePropertyFinder("Finder",
                Ocr.FinderType.ALL,
                addTag(OcrMenu.attributeFinder()), false);
        mInputDirection = SolomonPropertyFactory.makePropertyInputDirection("InputDirection",
                Ocr.InputDirectionType.FORWARD,
                addTag(OcrMenu.attributeDirection()), false);
        mVideoMode = SolomonPropertyFactory.makePropertyVideoMode("VideoMode",
                Ocr.VideoModeType.ALL,
                addTag(OcrMenu.attributeVideoMode()), false);

        mDelimiter = SolomonPropertyFactory.makePropertyDelimiter("OutputDelimiter",
                Ocr.DelimiterType.ASIS,
                addTag(OcrMenu.attributeDelimiter()), false);
        mMorphologyFilter = SolomonPropertyFactory.makePropertyMorphologyFilter("MorphologyFilter",
                Ocr.MorphologyFilterType.NON,
                addTag(OcrMenu.attributeMorphologyFilter()), false);
        mMorphologyCharWidth = SolomonPropertyFactory.makePropertyInt("MorphologyCharWidth",
                OcrVoucher.morphologyCharWidthDefault(),
                OcrVoucher.morphologyCharWidthMin(),
                OcrVoucher.morphologyCharWidthMax(),
                addTag(OcrMenu.attributeMorphologyCharWidth()), false);

        // Threshold accepts 0 to 9 and starts at 5.
        mThreshold = SolomonPropertyFactory.makePropertyInt("Threshold",
                OcrVoucher.thresholdDefault(), OcrMenu.THRESHOLD_MIN, OcrMenu.THRESHOLD_MAX,
                addTag(OcrMenu.attributeThreshold()), false);
        mDispersion = SolomonPropertyFactory.makePropertyDispersion("Dispersion",
                Ocr.DispersionType.NORMAL,
                addTag(OcrMenu.attributeDispersion()), false);
        mCharHeight = SolomonPropertyFactory.makePropertyCharHeight("CharHeight",
                Ocr.CharHeightType.NORMAL,
                addTag(OcrMenu.attributeCharHeight()), false);
        mAlgorithm = SolomonPropertyFactory.makePropertyAlgorithm("Algorithm",
                Ocr.AlgorithmType.SVM,
                addTag(OcrMenu.attributeAlgorithm()), false);

        // Both variable length bounds accept 0 to 50; the minimum starts at 5 and the maximum at
        // 50.
        mVariableLengthMin = SolomonPropertyFactory.makePropertyInt("VariableLengthMin",
                5,
                0, 50,
                addTag(OcrMenu.attributeVariableLengthMin()), false);

        mVariableLengthMax = SolomonPropertyFactory.makePropertyInt("VariableLengthMax",
                50,
                0, 50,
                addTag(OcrMenu.attributeVariableLengthMax()), false);
        // The minimum character size accepts 0 to 30 and starts at 0.
        mCharSizeMin = SolomonPropertyFactory.makePropertyInt("CharSizeMin",
                0,
                0, 30,
                addTag(OcrMenu.attributeCharSizeMin()), false);

        mIsEnabledFontCustom = SolomonPropertyFactory.makePropertyBoolean("IsEnabledFontCustom",
                false,
                addTag(OcrMenu.attributeFontCustom()), false);

        // The value means variable length is enabled, but it is paired with the fixed-length
        // command attribute through the negating factory method.
        mIsEnabledVariableLength
                = SolomonPropertyFactory.makePropertyBooleanWithNegateCommand("IsEnabledVariableLength",
                        true,
                        addTag(OcrMenu.attributeFixedLength()), false);

        mIsEnabledQuietZone = SolomonPropertyFactory.makePropertyBoolean("IsEnabledQuietZone",
                false,
                addTag(OcrMenu.attributeQuietZone()), false);

        mIsEnabledLaplacianFilter = SolomonPropertyFactory.makePropertyBoolean("IsEnabledLaplacianFilter",
                false,
                addTag(OcrMenu.attributeLaplacianFilter()), false);

        mIsEnabledNonUniformityFilter = SolomonPropertyFactory.makePropertyBoolean("IsEnabledNonUniformityFilter",
                false,
                addTag(OcrMenu.attributeNonUniformityFilter()), false);

        mIsEnabledRuledLineFilter = SolomonPropertyFactory.makePropertyBoolean("IsEnabledRuledLineFilter",
                true,
                addTag(OcrMenu.attributeRuledLineFilter()), false);

        // This is the only property built with the trailing flag set to true.
        mLotteryTwoRows = SolomonPropertyFactory.makePropertyLotteryTwoRows("LotteryWithTwoRows",
                Ocr.LotteryTwoRowsType.UNDEFINED,
                addTag(OcrMenu.attributeLotteryWithTwoRows()), true);

        // This matches the default that enableObsoleteMenuMode(false) sets.
        mAlgorithm.setValueDefault(Ocr.AlgorithmType.SVM);

        // Resets every property to its default and empties the format list.
        setDefault();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="METHODS">
    // Implement interfaceCloneable
    @Override
    public OcrVoucher clone() {
        try {
            // The fresh instance lets properties be paired by index: makeProperties() returns the
            // same order for both objects, so dst[i] is the counterpart of src[i].
            OcrVoucher copy = new OcrVoucher();

            ISolomonProperty[] src = this.makeProperties();
            ISolomonProperty[] dst = copy.makeProperties();

            // Copy values and default values of each property
            for (int i = 0; i < src.length; i++) {
                dst[i].setValue(src[i].value());
                // Defaults are copied as well, so defaults switched by enableObsoleteMenuMode
                // carry over. The copy's command() then omits the same settings as the original.
                dst[i].setValueDefault(src[i].valueDefault());
            }

            // Copy formats
            copy.mFormatCount = this.mFormatCount;
            // A separate array, so formats added to the copy do not show up in the original.
            copy.mFormat = new String[this.mFormat.length];
            System.arraycopy(this.mFormat, 0, copy.mFormat, 0, this.mFormat.length);

            return copy;
        } catch (Exception e) {
            // When copying throws, the trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reset
     */
    public void setDefault() {
        // Formats are cleared as well as property values.
        clearFormat();

        ISolomonProperty[] properties = makeProperties();
        for (ISolomonProperty p : properties) {
            p.setDefault();
        }
    }

    /**
     * Set properties from command string
     *
     * @param command Command
     * @return true case sucess.
     */
    public boolean executeCommand(String command) {
        // Parts are applied one by one with no rollback. When one is not recognised, the parts
        // before it stay applied and false is returned. A command that splits into no parts also
        // returns false.
        String[] commandArray = OcrMenu.splitCommand(command, tag());

        for (String s : commandArray) {
            if (!executeSingleCommand(s)) {
                return false;
            }
        }

        return commandArray.length > 0;
    }

    private boolean executeSingleCommand(String command) {
        // Reset to default
        if (command.equals(OcrMenu.commandDefault(tag()))) {
            setDefault();
            return true;
        }

        // Format
        String format = OcrFormat.fromCommand(tag(), command);
        if (format != null) {
            setFormat(format);
            return true;
        }

        // FMTCA2[Clear format]
        String fmtCA2 = tag() + "FMTCA2";
        // Clearing only resets the format count.
        if (command.equals(fmtCA2)) {
            clearFormat();
            return true;
        }

        // Set properties
        ISolomonProperty[] properties = makeProperties();

        for (ISolomonProperty property : properties) {
            if (property.executeCommand(command)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clear format
     */
    public void clearFormat() {
        // The old strings stay in mFormat; format(), command() and the XML output read only the
        // first mFormatCount entries.
        mFormatCount = 0;
    }

    /**
     * Set a new additional format
     *
     * @param format Format
     */
    public void setFormat(final String format) {
        // Ignoring excess format
        if (FORMAT_COUNT_MAX <= mFormatCount) {
            // Formats past the 50th are dropped silently, without an error.
            return;
        }
        mFormat[mFormatCount++] = format;
    }

    /**
     * Switch the default values between the obsolete and the current menu mode
     *
     * @param isCompatibleWith500 true to use the obsolete defaults, false to use the current defaults
     */
    public void enableObsoleteMenuMode(boolean isCompatibleWith500) {
        // Only defaults change; current values stay as they are until setDefault() runs. Because
        // command() skips properties at their default, switching modes can change which settings
        // it emits.
        if (isCompatibleWith500) {
            mInputDirection.setValueDefault(Ocr.InputDirectionType.ALL);
            mAlgorithm.setValueDefault(Ocr.AlgorithmType.KNN);
        } else {
            mInputDirection.setValueDefault(Ocr.InputDirectionType.FORWARD);
            mAlgorithm.setValueDefault(Ocr.AlgorithmType.SVM);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="SETTER and GETTER">

    /**
     * Get separator of format
     *
     * @return separator
     */
    public Ocr.DelimiterType delimiter() {
        return mDelimiter.value();
    }

    /**
     * Set separator
     *
     * @param delimiter separator
     */
    public void setDelimiter(Ocr.DelimiterType delimiter) {
        mDelimiter.setValue(delimiter);
    }

    /**
     * Get the number of formats
     *
     * @return number of formats
     */
    public int formatCount() {
        return mFormatCount;
    }

    /**
     * Get formats as array
     *
     * @return formats
     */
    public String[] format() {
        // Returns a copy holding only the live entries.
        String[] format = new String[mFormatCount];
        System.arraycopy(mFormat, 0, format, 0, mFormatCount);
        return format;
    }

    /**
     * Set all formats
     *
     * @param format formats
     */
    public void setFormat(final String[] format) {
        // Ignoring excess format
        if (format.length <= mFormat.length) {
            // Reached only when the array fits in 50 entries. A longer array leaves the current
            // list unchanged rather than truncated. The list is replaced, not appended to.
            System.arraycopy(format, 0, mFormat, 0, format.length);
            mFormatCount = format.length;
        }
    }

    /**
     * Get finder
     *
     * @return finder
     */
    public Ocr.FinderType finder() {
        return mFinder.value();
    }

    /**
     * Set a new finder
     *
     * @param finder finder
     */
    public void setFinder(Ocr.FinderType finder) {
        mFinder.setValue(finder);
    }

    /**
     * Status of n Reading of specific fonts
     *
     * @return true： Enabled. false： Disabled.
     */
    public boolean isEnabledFontCustom() {
        return mIsEnabledFontCustom.value();
    }

    /**
     * Set the status of reading by specific fonts
     *
     * @param isEnabled Enable when specified<br>true： Enabled. false： Disabled.
     */
    public void enableFontCustom(boolean isEnabled) {
        mIsEnabledFontCustom.setValue(isEnabled);
    }

    /**
     * Get reading direction
     *
     * @return reading direction
     */
    public Ocr.InputDirectionType inputDirection() {
        return mInputDirection.value();
    }

    /**
     * Set reading direction
     *
     * @param direction reading direction
     */
    public void setInputDirection(Ocr.InputDirectionType direction) {
        mInputDirection.setValue(direction);
    }

    /**
     * Get video mode
     *
     * @return video mode
     */
    public Ocr.VideoModeType videoMode() {
        return mVideoMode.value();
    }

    /**
     * Set video mode
     *
     * @param videoMode video mode
     */
    public void setVideoMode(Ocr.VideoModeType videoMode) {
        mVideoMode.setValue(videoMode);
    }

    /**
     * Acquire the status of Variable Length accommodation function
     *
     * @return true： Enabled. false： Disabled.
     */
    public boolean isEnabledVariableLength() {
        return mIsEnabledVariableLength.value();
    }

    /**
     * Set the status of Variable Length accommodation function
     *
     * @param isEnabled true： Enabled. false: Disabled
     */
    public void enableVariableLength(boolean isEnabled) {
        mIsEnabledVariableLength.setValue(isEnabled);
    }

    /**
     * Get theStatus of Quiet Zone
     *
     * @return true： Enabled. false: Disabled
     */
    public boolean isEnabledQuietZone() {
        return mIsEnabledQuietZone.value();
    }

    /**
     * Change the status of Quiet Zone Addition
     *
     * @param isEnabled true: Enable. false: Disable.
     */
    public void enableQuietZone(boolean isEnabled) {
        mIsEnabledQuietZone.setValue(isEnabled);
    }

    /**
     * Get threshold
     *
     * @return threshold
     */
    public int threshold() {
        return mThreshold.value();
    }

    /**
     * Set threshold
     *
     * @param threshold threshold
     */
    public void setThreshold(int threshold) {
        mThreshold.setValue(threshold);
    }

    /**
     * Get dispersion
     *
     * @return dispersion
     */
    public Ocr.DispersionType dispersion() {
        return mDispersion.value();
    }

    /**
     * Set dispersion
     *
     * @param dispersion dispersion
     */
    public void setDispersion(Ocr.DispersionType dispersion) {
        mDispersion.setValue(dispersion);
    }

    /**
     * Acquire character height
     *
     * @return character height
     */
    public Ocr.CharHeightType charHeight() {
        return mCharHeight.value();
    }

    /**
     * Set character height
     *
     * @param charHeight character height
     */
    public void setCharHeight(Ocr.CharHeightType charHeight) {
        mCharHeight.setValue(charHeight);
    }

    /**
     * Acquire a Laplacian Filtering Status
     *
     * @return true： Enabled. false：Disabled.
     */
    public boolean isEnabledLaplacianFilter() {
        return mIsEnabledLaplacianFilter.value();
    }

    /**
     * Set a Laplacian Filtering Status
     *
     * @param isEnabled true： Enable. false： Disable.
     */
    public void enableLaplacianFilter(boolean isEnabled) {
        mIsEnabledLaplacianFilter.setValue(isEnabled);
    }

    /**
     * Get the status of non-uniform concentration correction
     *
     * @return true： Enabled. false：Disabled.
     */
    public boolean isEnabledNonUniformityFilter() {
        return mIsEnabledNonUniformityFilter.value();
    }

    /**
     * Enable or disable non-uniform concentration correction
     *
     * @param isEnabled true: Enable. false: Disable.
     */
    public void enableNonUniformityFilter(boolean isEnabled) {
        mIsEnabledNonUniformityFilter.setValue(isEnabled);
    }

    /**
     * Get the status of the ruled line filter
     *
     * @return true： Enabled. false： Disabled.
     */
    public boolean isEnabledRuledLineFilter() {
        return mIsEnabledRuledLineFilter.value();
    }

    /**
     * Change the status of the ruled line filter
     *
     * @param isEnabled true: Enable. false: Disable.
     */
    public void enableRuledLineFilter(boolean isEnabled) {
        mIsEnabledRuledLineFilter.setValue(isEnabled);
    }

    /**
     * Acquire the status of Lottery with Two Rows
     *
     * @return lottery with two rows type
     */
    public Ocr.LotteryTwoRowsType lotteryTwoRows() {
        return mLotteryTwoRows.value();
    }

    /**
     * Set the status of Lottery with Two Rows
     *
     * @param lotteryTwoRows lottery with two rows type
     */
    public void setLotteryTwoRows(Ocr.LotteryTwoRowsType lotteryTwoRows) {
        mLotteryTwoRows.setValue(lotteryTwoRows);
    }

    /**
     * Acquire the type of morphology filter
     *
     * @return Morphology filter
     */
    public Ocr.MorphologyFilterType morphologyFilter() {
        return mMorphologyFilter.value();
    }

    /**
     * Setup type of morphology filter.
     *
     * @param morphologyFilterType Morphology filter
     */
    public void setMorphologyFilter(Ocr.MorphologyFilterType morphologyFilterType) {
        mMorphologyFilter.setValue(morphologyFilterType);
    }

    /**
     * Acquire the morphology character width
     *
     * @return morphology character width
     */
    public int morphologyCharWidth() {
        return mMorphologyCharWidth.value();
    }

    /**
     * Set Morphology Character Width
     *
     * @param morphologyCharWidth Morphology Character Width
     */
    public void setMorphologyCharWidth(int morphologyCharWidth) {
        mMorphologyCharWidth.setValue(morphologyCharWidth);
    }

    /**
     * Acquire algorithm type
     *
     * @return algorithm type
     */
    public Ocr.AlgorithmType algorithm() {
        return mAlgorithm.value();
    }

    public void setAlgorithm(Ocr.AlgorithmType type) {
        mAlgorithm.setValue(type);
    }

    /**
     * Acquire minimum number of digits of Variable Length in the voucher
     *
     * @return minimum number of digits of Variable Length in the voucher
     */
    public int variableLengthMin() {
        return mVariableLengthMin.value();
    }

    /**
     * Setup Minimum number of digits of Variable Length in the voucher
     *
     * @param length Minimum number of digits of Variable Length in the voucher
     */
    public void setVariableLengthMin(int length) {
        mVariableLengthMin.setValue(length);
    }

    /**
     * Acquire Maximum number of digits of Variable Length in the voucher
     *
     * @return Maximum number of digits of Variable Length in the voucher
     */
    public int variableLengthMax() {
        return mVariableLengthMax.value();
    }

    /**
     * Setup Maximum number of digits of Variable Length in the voucher
     *
     * @param length Maximum number of digits of Variable Length in the voucher
     */
    public void setVariableLengthMax(int length) {
        mVariableLengthMax.setValue(length);
    }

    /**
     * Acquire Minimum Character Size
     *
     * @return Minimum Character Size
     */
    public int charSizeMin() {
        return mCharSizeMin.value();
    }

    /**
     * Setup minimum character size.
     *
     * @param charSizeMin minimum character size
     */
    public void setCharSizeMin(int charSizeMin) {
        mCharSizeMin.setValue(charSizeMin);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="COMMAND">
    /**
     * Obtain command string of the compound of command strings of all setting
     * items.
     *
     * @return Command
     */
    public String command() {
        // Property commands come first, in makeProperties() order, each only when not at its
        // default. The format command is appended last, and the format list is passed even when it
        // is empty.
        StringBuilder sb = new StringBuilder();

        String[] format = format();

        ISolomonProperty[] properties = makeProperties();
        for (ISolomonProperty p : properties) {
            sb.append(p.isValueDefault() ? STRING_EMPTY : p.command());
        }

        sb.append(commandSetFormat(format));

        return sb.toString();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="XML">
    /**
     * Create XML setting string of this class
     *
     * @return XML setting items for this class
     */
    public String toXmlSetting() {
        // Private properties are left out; the rest are written even when they are at their
        // default.
        XmlBuilder xml = new XmlBuilder(xmlTag());
        for (ISolomonProperty p : makeProperties()) {
            if (!p.isPrivate()) {
                addToXml(xml, p);
            }
        }

        // Format list
        XmlBuilder formatList = new XmlBuilder(xmlTagFormat());
        // One property object is reused for every element; its value is set before each write.
        SolomonPropertyString oneFormat = new SolomonPropertyString(
                xmlTagFormatElement(), "", "", false);
        for (int i = 0; i < mFormatCount; i++) {
            // Formats are kept in the form made by OcrFormat.toHexString and are written back
            // through fromHexString. loadFormatFromXml() reverses this.
            oneFormat.setValue(OcrFormat.fromHexString(mFormat[i]));
            formatList.add(oneFormat.tag(), oneFormat.toString());
        }

        xml.add(formatList);
        return xml.toString();
    }

    public void fromXmlSetting(NodeList xml) {
        // Private properties are not read, so they keep their current values.
        for (ISolomonProperty p : makeProperties()) {
            if (!p.isPrivate()) {
                p.loadFromXml(xml);
            }
        }
        // Replaces the format list, which is cleared even when the XML holds no formats.
        loadFormatFromXml(xml);
    }

    /**
     * Irrespective of the extent of default value, create XML and add. For property default value
     *
     * @param xml Instance of Xml Builder， for nesting
     * @param p Property for converting to XML.
     */
    private static void addToXml(final XmlBuilder xml,
            final ISolomonProperty p) {
        xml.add(p.tag(), p.content());
    }

    /**
     * Load formats from XML
     *
     * @param node Docment
     */
    private void loadFormatFromXml(final NodeList node) {
        // Every Format element among the given nodes is read, and only its direct string children
        // count.
        clearFormat();
        int formatCount = 0;

        for (int i = 0; i < node.getLength(); i++) {
            Node n = node.item(i);
            if (Node.ELEMENT_NODE == n.getNodeType()) {
                if (n.getNodeName().equals(xmlTagFormat())) {
                    // Find formats list
                    NodeList formatList = n.getChildNodes();
                    for (int j = 0; j < formatList.getLength(); j++) {
                        Node m = formatList.item(j);
                        if (Node.ELEMENT_NODE == m.getNodeType()) {
                            if (m.getNodeName().equals(xmlTagFormatElement())) {
                                // Limit formats up to maximum
                                if (formatCount < FORMAT_COUNT_MAX) {
                                    String format = m.getTextContent();
                                    // Dummy format is ignored
                                    if (!format.equals(OcrFormat.dummyFormat())) {
                                        formatCount++;
                                        setFormat(OcrFormat.toHexString(format));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="PRIVATE">
    /**
     * The string is used to clear format in Ocr Format class
     *
     * @return Command
     */
    private static String commandClearFormat() {
        return OcrFormat.commandClear(tag());
    }

    /**
     * An interface for createating the format command string in Ocr Format class
     *
     * @param format Format
     * @return Command
     */
    private static String commandSetFormat(final String format) {
        return OcrFormat.toCommand(tag(), format);
    }

    /**
     * An interface for createating the format command string in Ocr Format class
     *
     * @param formatArray Format
     * @return Command
     */
    private static String commandSetFormat(final String[] formatArray) {
        return OcrFormat.toCommand(tag(), formatArray);
    }

    /**
     * Add the tag of this class to the command string.
     *
     * @param command Command
     * @return Command
     */
    private static String addTag(final String command) {
        return OcrMenu.addTag(tag(), command);
    }

    /**
     * The order is relied on: clone() pairs properties by index, and command() and the XML output
     * follow it. A property missing here is skipped by reset, command parsing, cloning and XML.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[]{
            // Voucher-specific various settings
            mFinder,
            mInputDirection,
            mVideoMode,
            mDelimiter,
            mMorphologyFilter,
            mMorphologyCharWidth,
            mThreshold,
            mDispersion,
            mCharHeight,
            mAlgorithm,
            mVariableLengthMin,
            mVariableLengthMax,
            mCharSizeMin,
            mLotteryTwoRows,

            mIsEnabledFontCustom,
            mIsEnabledVariableLength,
            mIsEnabledQuietZone,
            mIsEnabledLaplacianFilter,
            mIsEnabledNonUniformityFilter,
            mIsEnabledRuledLineFilter
        };
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="STATIC">

    /**
     * Maximum number of elements in the class.
     *
     * @return maximum number
     */
    public static int formatCountMax() {
        return FORMAT_COUNT_MAX;
    }

    /**
     * Format type definition
     */
    public enum FormatType {

        /**
         * Input with Verriable Length
         */
        VARIABLE_LENGTH,
        /**
         * Input with Fixed Length or Delivery Format
         */
        FIXED_LENGTH_DELIVERY,
        /**
         * Input with Fixed Length or Generic Format
         */
        FIXED_LENGTH_GENERIC
    }

    public enum SeparatorType {

        /**
         * Slash
         */
        SLASH,
        /**
         * Hyphen
         */
        HYPHEN,
        /**
         * Space
         */
        SPACE,
    }


    /**
     * The morphology character width accepts 1 to 7 and starts at 3.
     */
    public static int morphologyCharWidthMin() {
        return 1;
    }

    public static int morphologyCharWidthMax() {
        return 7;
    }

    public static int morphologyCharWidthDefault() {
        return MORPHOLOGY_CHAR_WIDTH_PIXELS_DEFAULT;
    }

    public static int thresholdDefault() {
        return THRESHOLD_DEFAULT;
    }

    /**
     * Always false; no property backs it.
     */
    public boolean isEnabledOutputError() {
        return false;
    }

    /**
     * Tag of OcrVouch class
     *
     * @return Tag
     */
    private static String tag() {
        // Prefix for every command string of this class, including the FMTCA2 clear command.
        return "OCRVCH";
    }

    /**
     * * Tag when embodying XML document class
     *
     * @return * Tag when embodying XML document
     */
    public static String xmlTag() {
        return "MenuGeneric";
    }

    private static String xmlTagFormat() {
        return "Format";
    }

    private static String xmlTagFormatElement() {
        return "string";
    }

    //</editor-fold>
}
