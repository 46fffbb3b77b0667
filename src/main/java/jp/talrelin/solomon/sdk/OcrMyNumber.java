/*
 * Holds the three reader settings for the "OCRMYN" menu: a bounded integer threshold, input
 * direction and check-digit mode, each a factory-built property object. makeProperties fixes their
 * order, and clone, reset, command dispatch, command output and XML save and load all iterate over
 * it. A command string is split by OcrMenu.splitCommand, and each piece is matched against the
 * reset command and then against each property until one accepts it.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.NodeList;

class OcrMyNumber implements Cloneable {
    private SolomonPropertyInt mThreshold;
    private SolomonProperty<Ocr.InputDirectionType> mInputDirection;
    private SolomonProperty<Ocr.CheckDigitType> mCheckDigit;

    @Override
    public OcrMyNumber clone() {
        // Pairs the properties of this object and the new one by index to copy value and default.
        // On any exception it prints the trace and returns null.
        try {
            OcrMyNumber other = new OcrMyNumber();
            ISolomonProperty[] properties = makeProperties();
            ISolomonProperty[] others = other.makeProperties();
            for (int i = 0; i < properties.length; i++) {
                others[i].setValue(properties[i].value());
                others[i].setValueDefault(properties[i].valueDefault());
            }
            return other;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public OcrMyNumber() {
        // Threshold starts at thresholdDefault (5) and is bounded by OcrMenu.THRESHOLD_MIN and
        // OcrMenu.THRESHOLD_MAX. How out-of-range values are handled is up to the property.
        mThreshold = SolomonPropertyFactory.makePropertyInt("Threshold", thresholdDefault()
                , OcrMenu.THRESHOLD_MIN, OcrMenu.THRESHOLD_MAX, addTag(OcrMenu.attributeThreshold()), false);
        mInputDirection = SolomonPropertyFactory.makePropertyInputDirection("InputDirection", Ocr.InputDirectionType.FORWARD, addTag(OcrMenu.attributeDirection()), false);
        mCheckDigit = SolomonPropertyFactory.makePropertyCheckDigit("CheckDigit", Ocr.CheckDigitType.NOT_VALIDATE, addTag(OcrMenu.attributeCheckDigit()), false);
        // Applies each property's initial value as its current value.
        setDefault();
    }

    public void setDefault() {
        for (ISolomonProperty property : makeProperties()) {
            property.setDefault();
        }
    }

    /**
     * Succeeds only if the split is non-empty and every piece is handled. It stops at the first
     * unhandled piece, leaving the earlier pieces applied.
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
        // The reset command for this tag is matched before properties get a chance to handle it.
        if (command.equals(OcrMenu.commandDefault(tag()))) {
            setDefault();
            return true;
        }

        // The first property to accept the command ends the search.
        for (ISolomonProperty property : makeProperties()) {
            if (property.executeCommand(command)) {
                return true;
            }
        }
        return false;
    }

    public void setThreshold(int threshold) {
        mThreshold.setValue(threshold);
    }

    public int threshold() {
        return mThreshold.value();
    }

    public void setInputDirection(Ocr.InputDirectionType direction) {
        mInputDirection.setValue(direction);
    }

    public Ocr.InputDirectionType inputDirection() {
        return mInputDirection.value();
    }

    public void setCheckDigit(Ocr.CheckDigitType checkDigit) {
        mCheckDigit.setValue(checkDigit);
    }

    public Ocr.CheckDigitType checkDigit() {
        return mCheckDigit.value();
    }

    /**
     * Emits commands only for properties whose value differs from the default. An all-default
     * object yields an empty string.
     */
    String command() {
        StringBuilder sb = new StringBuilder();

        for (ISolomonProperty property : makeProperties()) {
            sb.append(property.isValueDefault() ? STRING_EMPTY : property.command());
        }
        return sb.toString();
    }

    /**
     * Non-private properties become child elements of a "MenuMyNumber" element.
     */
    public String toXmlSetting() {
        XmlBuilder builder = new XmlBuilder(xmlTag());
        for (ISolomonProperty property : makeProperties()) {
            if (!property.isPrivate()) {
                addToXml(builder, property);
            }
        }
        return builder.toString();
    }

    /**
     * Each non-private property loads its own value from the shared node list.
     */
    public void fromXmlSetting(NodeList child) {
        for (ISolomonProperty property : makeProperties()) {
            if (!property.isPrivate()) {
                property.loadFromXml(child);
            }
        }
    }

    private static void addToXml(XmlBuilder builder, ISolomonProperty property) {
        builder.add(property.tag(), property.content());
    }

    private static String addTag(String menuTag) {
        return OcrMenu.addTag(tag(), menuTag);
    }

    /**
     * Order here must stay identical across instances, because clone copies by index.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[]{
                mThreshold,
                mInputDirection,
                mCheckDigit
        };
    }

    public static String xmlTag() {
        return "MenuMyNumber";
    }

    static String tag() {
        return "OCRMYN";
    }

    /**
     * Exposes the constructor's threshold default of 5 to other code.
     */
    public static int thresholdDefault() {
        return THRESHOLD_DEFAULT;
    }

    private static final String STRING_EMPTY = "";
    private static final int THRESHOLD_DEFAULT = 5;

}
