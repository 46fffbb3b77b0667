/*
 * Holds the image-related OCR menu settings: capture size, region-of-interest size in each
 * direction, aimer type and whether aimer hit is enabled. Four of them (ROI width, ROI height,
 * aimer, aimer hit) are gathered by makeProperties, and that array drives resetting, cloning,
 * command dispatch and XML save and load. Image width and height sit outside the array and are
 * touched only by their own accessors and imageRegion. Command strings carry the "OCRIMG" prefix;
 * OcrMenu.splitCommand cuts a string on that prefix and each piece is offered to the properties in
 * array order, while command() goes the other way and emits only settings that differ from their
 * defaults.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.NodeList;

final class OcrImageMenu implements Cloneable {
    private static final String STRING_EMPTY              = "";
    private static final int IMAGE_WIDTH_DEFAULT          = 1280;
    private static final int IMAGE_HEIGHT_DEFAULT         = 400;
    /**
     * Built with default 1280 and bounds 0 and 2000; because makeProperties does not list it,
     * setDefault, clone, command dispatch and XML leave it alone, and imageRegion is its main
     * reader.
     */
    private SolomonPropertyInt mImageWidth                = SolomonPropertyFactory.makePropertyInt("ImageWidth", IMAGE_WIDTH_DEFAULT, 0, 2000, STRING_EMPTY, true);
    private SolomonPropertyInt mImageHeight               = SolomonPropertyFactory.makePropertyInt("ImageHeight", IMAGE_HEIGHT_DEFAULT, 0, 2000, STRING_EMPTY, true);
    /**
     * Carries the tag "OCRIMGROIH", the same text commandRoiWidth writes in front of the size
     * index; default FULL_SIZE.
     */
    private SolomonProperty<Ocr.RoiSizeType> mRoiWidth    = SolomonPropertyFactory.makePropertyRoiSize("RoiWidth", Ocr.RoiSizeType.FULL_SIZE, addTag(attributeRoiWidth()), false);
    /**
     * Carries the tag "OCRIMGROIV"; its default is HALF_SIZE unless the RoiSizeType constructor
     * replaces it.
     */
    private SolomonProperty<Ocr.RoiSizeType> mRoiHeight   = SolomonPropertyFactory.makePropertyRoiSize("RoiHeight", Ocr.RoiSizeType.HALF_SIZE, addTag(attributeRoiHeight()), false);
    /**
     * Built with an empty tag; command() reads its value only to choose the aimer-hit index.
     */
    private SolomonProperty<Scan.AimerType> mAimer        = SolomonPropertyFactory.makePropertyAimer("Aimer", Scan.AimerType.LASER, STRING_EMPTY, true);
    private SolomonProperty<Boolean> mIsEnabledAimerHit   = SolomonPropertyFactory.makePropertyBoolean("IsEnabledAimerHit", false, addTag(attributeAimerHit()), false);

    public OcrImageMenu() {
        setDefault();
    }

    /**
     * The ROI-height default is replaced before setDefault runs over the properties, so the reset
     * uses the caller's size instead of HALF_SIZE.
     */
    public OcrImageMenu(RectangleRegion.RoiSizeType roiSize) {
        mRoiHeight.setValueDefault(convert(roiSize));
        setDefault();
    }

    @Override
    public OcrImageMenu clone() {
        OcrImageMenu setting;
        try {
            // Clone the basic functions.
            setting = new OcrImageMenu();
            // Update the value of all properties.
            ISolomonProperty[] src  = makeProperties();
            ISolomonProperty[] dst  = setting.makeProperties();
            for (int i = 0; i < src.length; i++) {
                dst[i].setValue(src[i].value());
                dst[i].setValueDefault(src[i].valueDefault());
            }
        } catch (Exception e) {
            setting = null;
        }
        return setting;
    }

    public void setDefault() {
        ISolomonProperty[] properties   = makeProperties();
        for (ISolomonProperty p : properties) {
            p.setDefault();
        }
    }

    /**
     * Splits at each "OCRIMG" and runs the pieces in order, stopping at the first one nothing
     * recognises while earlier pieces stay applied. For "OCRIMGROIV1OCRIMGROIH0" both pieces run;
     * null, empty or prefix-free input gives no pieces and returns false.
     */
    public boolean executeCommand(String command) {
        String[] commands   = OcrMenu.splitCommand(command, tag());
        for (String c : commands) {
            if (!executeSingleCommand(c)) {
                return false;
            }
        }
        return (0 < commands.length);
    }

    /**
     * "OCRIMGDFT" resets everything; any other piece goes to the first property in makeProperties
     * order that accepts it.
     */
    private boolean executeSingleCommand(String command) {
        if (command.equals(OcrMenu.commandDefault(tag()))) {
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

    private static String commandDefault() {
        return OcrMenu.commandDefault(tag());
    }

    /**
     * Prefix plus size index, e.g. HALF_SIZE gives "OCRIMGROIH1".
     */
    private static String commandRoiWidth(RectangleRegion.RoiSizeType type) {
        return addTag(attributeRoiWidth()) + String.valueOf(toIndex(type));
    }

    private static String commandRoiHeight(RectangleRegion.RoiSizeType type) {
        return addTag(attributeRoiHeight()) + String.valueOf(toIndex(type));
    }

    /**
     * Index 0 means off, 1 laser, 2 any other aimer; enabled with LASER gives "OCRIMGAIMHIT1".
     */
    private static String commandAimerHit(boolean enabled, Scan.AimerType type) {
        return addTag(attributeAimerHit()) + String.valueOf(toIndex(enabled, type));
    }

    public RectangleRegion.RoiSizeType roiWidth() {
        return convert(mRoiWidth.value());
    }

    public void setRoiWidth(RectangleRegion.RoiSizeType value) {
        mRoiWidth.setValue(convert(value));
    }

    public RectangleRegion.RoiSizeType roiHeight() {
        return convert(mRoiHeight.value());
    }

    public void setRoiHeight(RectangleRegion.RoiSizeType value) {
        mRoiHeight.setValue(convert(value));
    }

    /**
     * Combines the stored image size with both ROI types converted back to the RectangleRegion
     * enum.
     */
    public RectangleRegion imageRegion() {
        RectangleRegion region   = new RectangleRegion(mImageWidth.value(), mImageHeight.value());
        region.setRoiWidthType(convert(mRoiWidth.value()));
        region.setRoiHeightType(convert(mRoiHeight.value()));
        return region;
    }

    public int imageWidth() {
        return mImageWidth.value();
    }

    public void setImageWidth(int width) {
        mImageWidth.setValue(width);
    }

    public int imageHeight() {
        return mImageHeight.value();
    }

    public void setImageHeight(int height) {
        mImageHeight.setValue(height);
    }

    public Scan.AimerType aimer() {
        return mAimer.value();
    }

    public void setAimer(Scan.AimerType aimer) {
        mAimer.setValue(aimer);
    }

    public boolean isEnabledAimerHit() {
        return mIsEnabledAimerHit.value();
    }

    public void enableAimerHit(boolean enabled) {
        mIsEnabledAimerHit.setValue(enabled);
    }

    /**
     * Appends a piece only for a setting off its default, in the order width, height, aimer hit;
     * with everything at default the result is empty. The aimer has no piece of its own and only
     * changes the aimer-hit index.
     */
    public String command() {
        return new StringBuilder().append(mRoiWidth.isValueDefault()       ? STRING_EMPTY : commandRoiWidth(roiWidth()))
                            .append(mRoiHeight.isValueDefault()      ? STRING_EMPTY : commandRoiHeight(roiHeight()))
                            .append(mIsEnabledAimerHit.isValueDefault() ? STRING_EMPTY : commandAimerHit(isEnabledAimerHit(), mAimer.value()))
                            .toString();
    }

    /**
     * Writes each non-private property under "MenuImage" using that property's own tag and
     * content.
     */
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

    /**
     * Reads the same non-private properties back from the given nodes; private ones keep their
     * current values.
     */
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

    public static int toIndex(boolean enabled, Scan.AimerType type) {
        return (enabled == false) ? 0 : (Scan.AimerType.LASER == type) ? 1 : 2;
    }

    public static int toIndex(boolean enabled) {
        return (enabled == false) ? 0 : 1;
    }

    /**
     * A null type throws NullPointerException at the switch; an unlisted constant falls into
     * default and maps to 0 like FULL_SIZE.
     */
    public static int toIndex(RectangleRegion.RoiSizeType type) {
        switch (type) {
        default:
        case FULL_SIZE:         return 0;
        case HALF_SIZE:         return 1;
        case QUARTER_SIZE:      return 2;
        }
    }

    public static String xmlTag() {
        return "MenuImage";
    }

    private static String tag() {
        return "OCRIMG";
    }

    private static String addTag(String attribute) {
        return OcrMenu.addTag(tag(), attribute);
    }

    /**
     * Maps by identical constant names; any unlisted constant falls through to FULL_SIZE.
     */
    private static RectangleRegion.RoiSizeType convert(Ocr.RoiSizeType type) {
        switch (type) {
        default:
        case FULL_SIZE:     return RectangleRegion.RoiSizeType.FULL_SIZE;
        case HALF_SIZE:     return RectangleRegion.RoiSizeType.HALF_SIZE;
        case QUARTER_SIZE:  return RectangleRegion.RoiSizeType.QUARTER_SIZE;
        }
    }

    private static Ocr.RoiSizeType convert(RectangleRegion.RoiSizeType type) {
        switch (type) {
        default:
        case FULL_SIZE:     return Ocr.RoiSizeType.FULL_SIZE;
        case HALF_SIZE:     return Ocr.RoiSizeType.HALF_SIZE;
        case QUARTER_SIZE:  return Ocr.RoiSizeType.QUARTER_SIZE;
        }
    }

    /**
     * Order matters: clone copies index by index between two arrays built here, and command
     * dispatch tries properties in this order.
     */
    private ISolomonProperty[] makeProperties() {
        return new ISolomonProperty[] {
            mRoiWidth,
            mRoiHeight,
            mAimer,
            mIsEnabledAimerHit
        };
    }

    private static String attributeAimerHit() {
        return "AIMHIT";
    }

    private static String attributeRoiHeight() {
        return "ROIV";
    }

    private static String attributeRoiWidth() {
        return "ROIH";
    }
}
