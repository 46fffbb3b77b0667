/*
 * Holds the four reader settings for the "OCRMRZ" menu (input direction, check digit, check
 * validity and output format), each as a property object built by SolomonPropertyFactory. Every
 * bulk operation goes through makeProperties, which lists the fields in one fixed order: cloning,
 * resetting to defaults, dispatching commands, building the command string, and XML save and load.
 * Commands come in as one string that OcrMenu.splitCommand breaks into pieces. Each piece is tried
 * first as the reset command and then against each property in turn.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.NodeList;

class OcrMrz implements Cloneable {
    private SolomonProperty<Ocr.InputDirectionType> mInputDirection;
    private SolomonProperty<OutputFormatType> mOutputFormat;
    private SolomonProperty<Boolean> mIsEnabledCheckDigit;
    private SolomonProperty<Boolean> mIsEnabledCheckValidity;

    @Override
    public OcrMrz clone() {
        try {
            OcrMrz other = new OcrMrz();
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

    public OcrMrz() {
        // Each property gets a name, an initial value and a command tag made by addTag. The
        // setDefault call below applies those initial values.
        mInputDirection = SolomonPropertyFactory.makePropertyInputDirection("InputDirection", Ocr.InputDirectionType.FORWARD, addTag(OcrMenu.attributeDirection()), false);
        mIsEnabledCheckDigit = SolomonPropertyFactory.makePropertyBoolean("IsEnabledCheckDigit", true, addTag(attributeCheckDigit()), false);
        mIsEnabledCheckValidity = SolomonPropertyFactory.makePropertyBoolean("IsEnabledCheckValidity", true, addTag(attributeCheckValidity()), false);
        mOutputFormat = SolomonPropertyFactory.makePropertyMrzOutputFormat("OutputFormat", OutputFormatType.ASIS, addTag(OcrMenu.attributeOutputFormat()), false);
        setDefault();
    }

    public void setDefault() {
        for (ISolomonProperty property : makeProperties()) {
            property.setDefault();
        }
    }

    /**
     * Returns true only when the split produces at least one piece and every piece is recognised.
     * An empty split returns false. Pieces before a failing one stay applied, because there is no
     * rollback.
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
        // The reset command is checked before any property, so it can never be taken as a property
        // command.
        if (command.equals(OcrMenu.commandDefault(tag()))) {
            setDefault();
            return true;
        }

        // The first property that accepts the command wins, so the order in makeProperties decides
        // which property a shared command reaches.
        for (ISolomonProperty property : makeProperties()) {
            if (property.executeCommand(command)) {
                return true;
            }
        }
        return false;
    }

    public void setInputDirection(Ocr.InputDirectionType direction) {
        mInputDirection.setValue(direction);
    }

    public Ocr.InputDirectionType inputDirection() {
        return mInputDirection.value();
    }

    public void enableCheckDigit(boolean enabled) {
        mIsEnabledCheckDigit.setValue(enabled);
    }

    public boolean isEnabledCheckDigit() {
        return mIsEnabledCheckDigit.value();
    }

    public void enableCheckValidity(boolean enabled) {
        mIsEnabledCheckValidity.setValue(enabled);
    }

    public boolean isEnabledCheckValidity() {
        return mIsEnabledCheckValidity.value();
    }

    public void setOutputFormat(OutputFormatType type) {
        mOutputFormat.setValue(type);
    }

    public OutputFormatType outputFormat() {
        return mOutputFormat.value();
    }

    /**
     * Concatenates command strings only for properties not at their default. For example, if only
     * check digit was changed, the result is that property's command alone, and it is empty when
     * everything is at its default.
     */
    String command() {
        StringBuilder sb = new StringBuilder();

        for (ISolomonProperty property : makeProperties()) {
            sb.append(property.isValueDefault() ? STRING_EMPTY : property.command());
        }
        return sb.toString();
    }

    /**
     * Writes one element per non-private property, using the property's tag as the element name
     * and its content as the text, inside a "MenuMrz" root.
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
     * Each non-private property searches the same node list for its own element, so the order of
     * elements in the XML does not matter here.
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
     * Builds a new array on each call. Its order is the pairing contract clone relies on, so any
     * new field must be added here to be cloned, reset, saved and commanded.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[]{
                mInputDirection,
                mIsEnabledCheckDigit,
                mIsEnabledCheckValidity,
                mOutputFormat
        };
    }

    public static String xmlTag() {
        return "MenuMrz";
    }

    /**
     * Prefix shared by every property command tag and the reset command of this menu.
     */
    static String tag() {
        return "OCRMRZ";
    }

    private static String attributeCheckDigit() {
        return "CKD";
    }

    private static String attributeCheckValidity() {
        return "CKV";
    }

    public enum OutputFormatType {
        ASIS,
        CSV,
        XML,
    }

    /**
     * Appended in place of a command for properties still at their default.
     */
    private static final String STRING_EMPTY = "";
}
