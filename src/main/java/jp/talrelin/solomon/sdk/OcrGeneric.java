/*
 * Holds the settings of one OCR menu as ten typed properties plus up to 20 format strings, and
 * moves them between setter calls, command strings and XML. makeProperties lists the properties in
 * one fixed order, and clone, setDefault, command parsing, command output and both XML methods all
 * walk that list. Commands enter through executeCommand, which splits them by the "OCRGNR" tag and
 * tries each piece in turn against reset, format and clear handling, then against each property.
 * command() writes only the properties that are not at their default, followed by the live
 * formats.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.NodeList;

final class OcrGeneric implements Cloneable {

	private static final int CHAR_COUNT_MAX = 50;
	private static final int CHAR_COUNT_MIN = 2;
	private static final int FORMAT_COUNT_MAX = 20;
	private static final int THRESHOLD_DEFAULT = 5;
	private static final String STRING_EMPTY = "";

	private SolomonProperty<Ocr.FinderType> mFinder;
	private SolomonProperty<Ocr.InputDirectionType> mInputDirection;
	private SolomonProperty<Ocr.VideoModeType> mVideoMode;
	private SolomonProperty<Ocr.DelimiterType> mDelimiter;
	private SolomonProperty<Ocr.DispersionType> mDispersion;
	private SolomonPropertyInt mThreshold;
	private SolomonProperty<Boolean> mIsEnabledLaplacianFilter;
	private SolomonProperty<Boolean> mIsEnabledFontCustom;
	private SolomonProperty<Boolean> mIsEnabledVariableLength;
	private SolomonProperty<Boolean> mIsEnabledQuietZone;
	/**
	 * Fixed slots of which only the first mFormatCount are live; clearing resets the count alone,
	 * so slots past it can still hold older strings.
	 */
	private String[] mFormat = new String[FORMAT_COUNT_MAX];
	private int mFormatCount = 0;

	public OcrGeneric() {
		mFinder = SolomonPropertyFactory.makePropertyFinder(
			"Finder",
			Ocr.FinderType.ALL,
			addTag(OcrMenu.attributeFinder()),
			true);
		mInputDirection = SolomonPropertyFactory.makePropertyInputDirection(
			"InputDirection",
			Ocr.InputDirectionType.FORWARD,
			addTag(OcrMenu.attributeDirection()),
			true);
		mVideoMode = SolomonPropertyFactory.makePropertyVideoMode(
			"VideoMode",
			Ocr.VideoModeType.ALL,
			addTag(OcrMenu.attributeVideoMode()),
			true);
		mDelimiter = SolomonPropertyFactory.makePropertyDelimiter(
			"OutputDelimiter",
			Ocr.DelimiterType.ASIS,
			addTag(OcrMenu.attributeDelimiter()),
			true);
		mDispersion = SolomonPropertyFactory.makePropertyDispersion(
			"Dispersion",
			Ocr.DispersionType.NORMAL,
			addTag(OcrMenu.attributeDispersion()),
			true);
		mThreshold = SolomonPropertyFactory.makePropertyInt(
			"Threshold",
			THRESHOLD_DEFAULT,
			OcrMenu.THRESHOLD_MIN,
			OcrMenu.THRESHOLD_MAX,
			addTag(OcrMenu.attributeThreshold()),
			true);
		mIsEnabledLaplacianFilter = SolomonPropertyFactory.makePropertyBoolean(
			"IsEnabledLaplacianFilter",
			false,
			addTag(OcrMenu.attributeLaplacianFilter()),
			true);
		mIsEnabledFontCustom = SolomonPropertyFactory.makePropertyBoolean(
			"IsEnabledFontCustom",
			false,
			addTag(OcrMenu.attributeFontCustom()),
			true);
		// Built with the negate-command factory variant and paired with the fixed-length
		// attribute, with a default of true.
		mIsEnabledVariableLength = SolomonPropertyFactory.makePropertyBooleanWithNegateCommand(
			"IsEnabledVariableLength",
			true,
			addTag(OcrMenu.attributeFixedLength()),
			true);
		mIsEnabledQuietZone = SolomonPropertyFactory.makePropertyBoolean(
			"IsEnabledQuietZone",
			false,
			addTag(OcrMenu.attributeQuietZone()),
			true);

		// Puts every property at its default and empties the format list, so a new object starts
		// in the state the default command produces.
		setDefault();
	}

	@Override
	public OcrGeneric clone() {
		OcrGeneric cloned = null;
		try {
			// Copies each property's value and default by position, which only pairs correctly
			// because makeProperties returns the fields in the same order for both objects.
			cloned = new OcrGeneric();
			ISolomonProperty[] in = this.makeProperties();
			ISolomonProperty[] out = cloned.makeProperties();
			for (int i = 0; i < in.length; ++i) {
				out[i].setValue(in[i].value());
				out[i].setValueDefault(in[i].valueDefault());
			}
			cloned.mFormatCount = this.mFormatCount;
			cloned.mFormat = new String[this.mFormat.length];
			// All 20 slots are copied, stale ones included; the copied count keeps the stale ones
			// hidden.
			System.arraycopy(this.mFormat, 0, cloned.mFormat, 0, this.mFormat.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cloned;
	}

	public void setDefault() {
		clearFormat();

		for (ISolomonProperty property : this.makeProperties()) {
			property.setDefault();
		}
	}

	/**
	 * Returns true only if the split gives at least one piece and every piece is accepted. It
	 * stops at the first rejected piece, and earlier pieces stay applied: with two pieces where
	 * the second is unknown, the first takes effect and the result is false.
	 */
	public boolean executeCommand(String command) {
		boolean result = false;

		for (String single : OcrMenu.splitCommand(command, tag())) {
			if (executeSingleCommand(single)) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Checks run in order (reset, format, clear, then each property), and the first match consumes
	 * the command.
	 */
	private boolean executeSingleCommand(String command) {
		if (command.equals(OcrMenu.commandDefault(tag()))) {
			setDefault();
			return true;
		}

		String format = OcrFormat.fromCommand(tag(), command);
		if (format != null) {
			setFormat(format);
			return true;
		}
		if (command.equals(tag() + "FMTCA2")) {
			clearFormat();
			return true;
		}

		for (ISolomonProperty property : this.makeProperties()) {
			if (property.executeCommand(command)) {
				return true;
			}
		}

		return false;
	}

	public void setFormat() {
		clearFormat();
	}

	public void clearFormat() {
		mFormatCount = 0;
	}

	/**
	 * Once 20 formats are held, further ones are dropped without an error; the 21st call changes
	 * nothing.
	 */
	public void setFormat(String format) {
		if (FORMAT_COUNT_MAX <= mFormatCount) { return; }
		mFormat[mFormatCount++] = format;
	}

	public Ocr.DelimiterType delimiter() { return mDelimiter.value(); }
	public void setDelimiter(Ocr.DelimiterType type) { mDelimiter.setValue(type); }
	/**
	 * Returns a new array of only the live entries, so editing it leaves this object unchanged.
	 */
	public String[] format() {
		String[] array = new String[mFormatCount];
		System.arraycopy(mFormat, 0, array, 0, mFormatCount);
		return array;
	}

	/**
	 * An array longer than 20 is ignored entirely and the current formats stay. Otherwise its
	 * entries are copied in and replace the list.
	 */
	public void setFormat(String[] format) {
		if (format.length <= mFormat.length) {
			System.arraycopy(format, 0, mFormat, 0, format.length);
			mFormatCount = format.length;
		}
	}

	public static int formatCountMax() { return FORMAT_COUNT_MAX; }

	public Ocr.FinderType finder() { return mFinder.value(); }
	public void setFinder(Ocr.FinderType type) { mFinder.setValue(type); }

	public boolean isEnabledLaplacianFilter() { return mIsEnabledLaplacianFilter.value(); }
	public void enableLaplacianFilter(boolean isEnabled) { mIsEnabledLaplacianFilter.setValue(isEnabled); }

	public boolean isEnabledFontCustom() { return mIsEnabledFontCustom.value(); }
	public void enableFontCustom(boolean isEnabled) { mIsEnabledFontCustom.setValue(isEnabled); }

	public Ocr.InputDirectionType inputDirection() { return mInputDirection.value(); }
	public void setInputDirection(Ocr.InputDirectionType type) { mInputDirection.setValue(type); }

	public Ocr.VideoModeType videoMode() { return mVideoMode.value(); }
	public void setVideoMode(Ocr.VideoModeType type) { mVideoMode.setValue(type); }

	public boolean isEnabledVariableLength() { return mIsEnabledVariableLength.value(); }
	public void enableVariableLength(boolean isEnabled) { mIsEnabledVariableLength.setValue(isEnabled); }

	public boolean isEnabledQuietZone() { return mIsEnabledQuietZone.value(); }
	public void enableQuietZone(boolean isEnabled) { mIsEnabledQuietZone.setValue(isEnabled); }

	public int threshold() { return mThreshold.value(); }
	public void setThreshold(int value) { mThreshold.setValue(value); }
	public int thresholdMin() { return OcrMenu.thresholdMin(); }
	public int thresholdMax() { return OcrMenu.thresholdMax(); }

	public Ocr.DispersionType dispersion() { return mDispersion.value(); }
	public void setDispersion(Ocr.DispersionType type) { mDispersion.setValue(type); }

	@SuppressWarnings("deprecation")
	public String command() {
		StringBuilder sb = new StringBuilder();

		for (ISolomonProperty property : this.makeProperties()) {
			// A property at its default contributes nothing, so an all-default object yields only
			// the format part.
			sb.append(property.isValueDefault() ? STRING_EMPTY : property.command());
		}
		sb.append(commandSetFormat(format()));

		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	public String toXmlSetting() {
		XmlBuilder xml = new XmlBuilder(xmlTag());

		for (ISolomonProperty property : this.makeProperties()) {
			// Private properties are skipped here and in fromXmlSetting, so only the properties
			// written are read back.
			if (!property.isPrivate()) {
				addToXml(xml, property);
			}
		}

		return xml.toString();
	}

	@SuppressWarnings("deprecation")
	public void fromXmlSetting(NodeList nodes) {
		for (ISolomonProperty property : this.makeProperties()) {
			if (!property.isPrivate()) {
				property.loadFromXml(nodes);
			}
		}
	}

	private static void addToXml(XmlBuilder parent, ISolomonProperty property) {
		parent.add(property.tag(), property.content());
	}

	private static String commandDispersion(int value) { return addTag(OcrMenu.attributeDispersion()) + String.valueOf(value); }
	private static String commandClearFormat() { return OcrFormat.commandClear(tag()); }
	private static String commandSetFormat(String format) { return OcrFormat.toCommand(tag(), format); }
	private static String commandSetFormat(String[] format) { return OcrFormat.toCommand(tag(), format); }

	/**
	 * The order here is what clone relies on to pair properties by index; reordering changes only
	 * the order of command output and XML.
	 */
	private ISolomonProperty[] makeProperties() {
		ISolomonProperty[] properties = {
			mFinder,
			mInputDirection,
			mVideoMode,
			mDelimiter,
			mDispersion,
			mThreshold,
			mIsEnabledLaplacianFilter,
			mIsEnabledFontCustom,
			mIsEnabledVariableLength,
			mIsEnabledQuietZone,
		};

		return properties;
	}

	private static String tag() { return "OCRGNR"; }
	/**
	 * Prefixes an attribute with "OCRGNR", giving each property command the same tag that
	 * executeCommand splits on.
	 */
	private static String addTag(String tag) { return OcrMenu.addTag(tag(), tag); }

	public static String xmlTag() { return "MenuCustom"; }
	public int charCountMax() { return CHAR_COUNT_MAX; }
	public int charCountMin() { return CHAR_COUNT_MIN; }

	protected static int thresholdDefault() { return THRESHOLD_DEFAULT; }
}
