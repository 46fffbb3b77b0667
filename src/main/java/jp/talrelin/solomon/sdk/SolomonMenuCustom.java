/*
 * Holds custom-menu settings in one OcrGeneric, and nearly every accessor forwards to it. Format
 * lists are converted between SolomonFormat objects, plain strings and the hex form OcrGeneric
 * stores, and thresholds are checked against OcrMenu's bounds before they are stored. isValid and
 * message judge variable-length mode, formats and threshold together. XML import and export do
 * nothing while IS_SUPPORTED_MENU_CUSTOM is false.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

final class SolomonMenuCustom implements Cloneable {
    private static final String STRING_EMPTY = "";

    /**
     * Static and false; it gates both XML directions, so toXmlSetting yields an empty string and
     * fromXmlSetting ignores its input while it stays false.
     */
    private static boolean IS_SUPPORTED_MENU_CUSTOM = false;

    private boolean mIsEnabled;

    private OcrGeneric mOcrGeneric;

    public SolomonMenuCustom() {
        mOcrGeneric = new OcrGeneric();

        setDefault();
    }

    @Override
    public SolomonMenuCustom clone() {
        // The copy starts from a fully defaulted instance, then takes this enabled flag and a
        // clone of the OcrGeneric, so it holds its own OcrGeneric object. Any exception is printed
        // and null is returned.
        try {
            SolomonMenuCustom generic = new SolomonMenuCustom();

            generic.mIsEnabled = mIsEnabled;
            generic.mOcrGeneric = mOcrGeneric.clone();

            return generic;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return null;
    }

    public void setDefault() {
        // Defaults mean enabled, plus OcrGeneric's own defaults.
        enable(true);

        mOcrGeneric.setDefault();
    }

    public String serialize() {
        return mOcrGeneric.command();
    }

    public static SolomonMenuGeneric
    deserialize(String command)
            throws IllegalArgumentException
    {
        // Builds a fresh SolomonMenuGeneric. Null is rejected, an empty string returns it as
        // constructed, and any other string must be accepted by its executeCommand.
        SolomonMenuGeneric generic = new SolomonMenuGeneric();

        if (command == null || (command.length() > 0 && !generic.executeCommand(command))) {
            throw new IllegalArgumentException("The argument is invalid.");
        }

        return generic;
    }

    boolean executeCommand(String command)
    {
        return mOcrGeneric.executeCommand(command);
    }

    public
    static int formatCountMax() {
        return OcrGeneric.formatCountMax();
    }

    public
    void clearFormat()
    {
        mOcrGeneric.clearFormat();
    }

    public
    SolomonFormat[] getFormat()
    {
        // Decodes OcrGeneric's hex format string into one string per format, then wraps each one.
        String[] values = formats();

        SolomonFormat[] formats = new SolomonFormat[values.length];

        for (int i = 0; i < formats.length; i++) {
            formats[i] = new SolomonFormat(values[i]);
        }

        return formats;
    }

    public
    void setFormat(SolomonFormat [] format)
    {
        // A null array is checked as zero formats and, after clearFormat, adds none. The count
        // check against formatCountMax runs before clearFormat.
        int formatLength = (format != null) ? format.length : 0;

        OcrMenu.validateFormat(formatLength, formatCountMax());

        clearFormat();

        if (format != null) {
            for (int i = 0; i < format.length; i++) {
                setFormat(format[i]);
            }
        }
    }

    boolean isValid() {
        // Valid needs at least one format whenever variable length is off, and a threshold inside
        // OcrMenu's bounds.
        return !isFixedLengthWithoutFormat() && isValidThreshold();
    }

    public Ocr.FinderType finder() {
        return mOcrGeneric.finder();
    }

    public void setFinder(Ocr.FinderType finderType) {
        mOcrGeneric.setFinder(finderType);
    }

    boolean
    isEnabledFontCustom()
    {
        return mOcrGeneric.isEnabledFontCustom();
    }

    void
    enableFontCustom(boolean enabled)
    {
        mOcrGeneric.enableFontCustom(enabled);
    }

    public Ocr.InputDirectionType
    inputDirection()
    {
        return mOcrGeneric.inputDirection();
    }

    public void
    setInputDirection(Ocr.InputDirectionType inputDirection)
    {
        mOcrGeneric.setInputDirection(inputDirection);
    }

    public Ocr.VideoModeType
    videoMode()
    {
        return mOcrGeneric.videoMode();
    }

    public void
    setVideoMode(Ocr.VideoModeType videoMode)
    {
        mOcrGeneric.setVideoMode(videoMode);
    }

    public boolean isEnabledVariableLength()
    {
        return mOcrGeneric.isEnabledVariableLength();
    }

    public void enabledVariableLength(boolean enabled) {
        mOcrGeneric.enableVariableLength(enabled);
    }

    public boolean isEnabledCheckQuietZone()
    {
        return mOcrGeneric.isEnabledQuietZone();
    }

    public void enableCheckQuietZone(boolean enabled) {
        mOcrGeneric.enableQuietZone(enabled);
    }

    public boolean isEnabledLaplacianFilter()
    {
        return mOcrGeneric.isEnabledLaplacianFilter();
    }

    public void enableLaplacianFilter(boolean enabled)
    {
        mOcrGeneric.enableLaplacianFilter(enabled);
    }

    public Ocr.DelimiterType outputDelimiter()
    {
        return mOcrGeneric.delimiter();
    }

    public void setOutputDelimiter(Ocr.DelimiterType delimiter)
    {
        mOcrGeneric.setDelimiter(delimiter);
    }

    public int threshold()
    {
        return mOcrGeneric.threshold();
    }

    public void setThreshold(int threshold)
    {
        // The range check runs before the value reaches OcrGeneric.
        OcrMenu.validateThreshold(threshold);

        mOcrGeneric.setThreshold(threshold);
    }

    public static
    int thresholdMin()
    {
        return OcrMenu.thresholdMin();
    }

    public static
    int thresholdMax()
    {
        return OcrMenu.thresholdMax();
    }

    public Ocr.DispersionType dispersion()
    {
        return mOcrGeneric.dispersion();
    }

    public void setDispersion(Ocr.DispersionType dispersion)
    {
        mOcrGeneric.setDispersion(dispersion);
    }

    private
    String[] formats()
    {
        return OcrFormat.fromHexString(mOcrGeneric.format());
    }

    private
    void setFormats(String[] format)
    {
        int formatLength = (format != null) ? format.length : 0;

        OcrMenu.validateFormat(formatLength, formatCountMax());

        clearFormat();

        if (format != null) {
            for (int i = 0; i < format.length; i++) {
                setFormat(format[i]);
            }
        }
    }

    String message()
    {
        // Reports the first problem found, and the fixed-length message wins over the threshold
        // one. For example, variable length off, no formats and a bad threshold yields the
        // fixed-length message.
        if (!isValid()) {
            if (isFixedLengthWithoutFormat()) {
                return OcrMenu.errorMessageFixedLengthWithoutFormat();
            }

            if (!isValidThreshold()) {
                return OcrMenu.errorMessageInvalidThreshold();
            }

            return OcrMenu.errorMessageValid();
        }

        return OcrMenu.errorMessageValid();
    }

    String command()
    {
        return mOcrGeneric.command();
    }

    public String toXmlSetting()
    {
        if (IS_SUPPORTED_MENU_CUSTOM) {
            return mOcrGeneric.toXmlSetting();
        }

        return STRING_EMPTY;
    }

    void
    fromXmlSetting(Node xml)
    {
        if (IS_SUPPORTED_MENU_CUSTOM) {
            // Only a node whose name matches OcrGeneric's tag is read; other nodes are ignored.
            if (xml.getNodeName().equals(OcrGeneric.xmlTag())) {
                mOcrGeneric.fromXmlSetting(xml.getChildNodes());
            }
        }
    }

    private void enable(boolean enabled)
    {
        mIsEnabled = enabled;
    }

    private
    boolean isFixedLengthWithoutFormat()
    {
        // With variable length off, at least one decoded format is required.
        return !isEnabledVariableLength() && formats().length <= 0;
    }

    private
    boolean isValidThreshold()
    {
        int threshold = threshold();

        return OcrMenu.isValidThreshold(threshold);
    }

    private
    void setFormat(String format)
    {
        // Formats live in OcrGeneric as hex: OcrFormatStatic encodes them here and OcrFormat
        // decodes them in formats.
        mOcrGeneric.setFormat(OcrFormatStatic.toHexString(format));
    }

    private
    void setFormat(SolomonFormat format)
    {
        setFormat(format.toString());
    }
}
