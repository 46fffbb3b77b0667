/*
 * Holds the OCR scan settings as a set of typed properties alongside a SolomonMenu, and keeps the
 * enabled flag and active decoder mirrored between the two. Every property sits in one array, so
 * resetting, saving and loading walk them the same way. saveSetting writes the menu's XML, then
 * one element per property, under a SolomonSettingOcr root with a header line. loadSetting
 * reverses this: it checks the root tag, resets to defaults, loads the menu, then the properties,
 * and finally pushes the loaded decoder and enabled values back into the menu.
 */
package jp.talrelin.solomon.sdk;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class SolomonSettingOcr
{
	// Properties.
	private SolomonMenu mSolomonMenu = new SolomonMenu();
	/**
	 * Enabled state also lives in mSolomonMenu; isEnabled() reads the menu, while this property is
	 * what gets saved and loaded.
	 */
	private SolomonProperty<Boolean> mIsEnabled;
	/**
	 * Same pairing as mIsEnabled: activeDecoder() reads the menu, and this copy is what gets
	 * persisted.
	 */
	private SolomonProperty<Ocr.DecoderType> mActiveDecoder;
	private SolomonProperty<Boolean> mIsEnabledAimer;
	private SolomonProperty<Boolean> mIsEnabledIllumination;
	private SolomonProperty<Scan.AimerType> mAimer;		
	private SolomonProperty<Scan.BuzzerType> mGoodBuzzerMode;		
	private SolomonProperty<Scan.BuzzerVolumeType> mGoodBuzzerVolume;		
	private SolomonProperty<Scan.ReadType> mScanReadMode;		
	private SolomonProperty<Scan.DecodeViewType> mDecodeViewMode;
	/**
	 * Fixed-order list of every property; its order is the order of the elements written by
	 * saveSetting.
	 */
	private ISolomonProperty[] mProperties; 

	// Consts.
	private static final String STRING_EMPTY = "";
		
	public SolomonSettingOcr()
	{
		mIsEnabled = SolomonPropertyFactory.makePropertyBoolean("IsEnabled", true, STRING_EMPTY, false);
		mActiveDecoder = SolomonPropertyFactory.makePropertyDecoder("ActiveDecoder", Ocr.DecoderType.OCR_GENERIC, STRING_EMPTY, false);
		mIsEnabledAimer = SolomonPropertyFactory.makePropertyBoolean("IsEnabledAimer", true, STRING_EMPTY, false);
		mIsEnabledIllumination = SolomonPropertyFactory.makePropertyBoolean("IsEnabledIllumination", true, STRING_EMPTY, false);
		mAimer = SolomonPropertyFactory.makePropertyAimer("Aimer", Scan.AimerType.LASER, STRING_EMPTY, false);
		mGoodBuzzerMode = SolomonPropertyFactory.makePropertyBuzzer("GoodBuzzerMode", Scan.BuzzerType.LONG, STRING_EMPTY, false);
		mGoodBuzzerVolume = SolomonPropertyFactory.makePropertyBuzzerVolume("GoodBuzzerVolume", Scan.BuzzerVolumeType.MAX, STRING_EMPTY, false);
		mScanReadMode = SolomonPropertyFactory.makePropertyRead("ScanReadMode", Scan.ReadType.SINGLE, STRING_EMPTY, false);
		mDecodeViewMode = SolomonPropertyFactory.makePropertyDecodeView("DecodeViewMode", Scan.DecodeViewType.FULL, STRING_EMPTY, false);
		// Only properties listed here are reset, saved and loaded, so a new property field must
		// also be added to this array.
		mProperties = new ISolomonProperty[] {
			mIsEnabled,
			mActiveDecoder,
			mIsEnabledAimer,
			mIsEnabledIllumination,
			mAimer,
			mGoodBuzzerMode,
			mGoodBuzzerVolume,
			mScanReadMode,
			mDecodeViewMode
		};		
	}
	
	public Scan.AimerType aimer()
	{
		return mAimer.value();
	}

	public void setAimer(Scan.AimerType value)
	{
		mAimer.setValue(value);
	}
	
	public void setDefault()
	{
		// The menu is reset first so that its default decoder and enabled values, copied in at the
		// end, override the property defaults.
		mSolomonMenu.setDefault();
		for (ISolomonProperty property : mProperties) {
			property.setDefault();
		}
		
		// Sync with Menu.
		mActiveDecoder.setValue(mSolomonMenu.activeDecoder());
		mIsEnabled.setValue(mSolomonMenu.isEnabled());
	}

	public void loadFiles() throws Exception
	{
		// Load menu files.
		mSolomonMenu.loadFiles();
	}
		
	/**
	 * setAimer only updates the property, so the current aimer is handed to the menu here just
	 * before it runs.
	 */
	public void executeCommand()
	{
		mSolomonMenu.setAimer(mAimer.value());
		mSolomonMenu.executeCommand();
	}

	public void executeCommand(String commandNo) throws IllegalArgumentException
	{
		// Runs the command with no primary argument.
		executeCommand(commandNo, null);		
	}

	public void executeCommand(String commandNo, String primaryArgument) throws IllegalArgumentException
	{
		// The command may change the decoder or enabled state inside the menu, so both are copied
		// back into the properties afterwards.
		mSolomonMenu.executeCommand(commandNo, primaryArgument);

		// Sync with Menu.
		mActiveDecoder.setValue(mSolomonMenu.activeDecoder());
		mIsEnabled.setValue(mSolomonMenu.isEnabled());
	}

	public void validateSvmFont() throws Exception
	{
		// Throws if the menu reports that the SVM font is missing.
		if (mSolomonMenu.isMissingSvmFont()) {
			throw new Exception("SVM font shall be loaded in high precision mode.");
		}
	}

	public void setExternalLogoFont(String logoText) throws Exception
	{
		mSolomonMenu.setExternalLogoFont(logoText);
	}
		
	public String saveSetting()
	{
		// Save SolomonMenu.
		XmlBuilder mainXml = new XmlBuilder();
		// The menu's XML comes first, and the property elements follow as its siblings under the
		// same root.
		mainXml.add(mSolomonMenu.toXmlSetting());

		// Save properties.
		for (ISolomonProperty property : mProperties) {
			addToXml(mainXml, property);
		}
		
		// Insert tags.		
		XmlBuilder main = new XmlBuilder(xmlTag());
		main.add(mainXml);
		
		// The header only declares shift_jis; the result is a Java String, and encoding it into
		// bytes is left to the caller.
		return xmlNodeHeader() + XmlBuilder.newLine() + main.toString();
	}
	
	public void loadSetting(String xmlText) throws Exception
	{
		// Load main section.
		DocumentBuilder builder;
		// Parses the whole text in memory from a StringReader; any parse error propagates to the
		// caller before state is touched.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Asks the parser to reject documents that contain a DOCTYPE declaration; parsers that
			// don't know this feature throw ParserConfigurationException, which is ignored so
			// loading still continues.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Feature is not supported by this parser.
		}
		builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(xmlText)));		
		Element mainElement = document.getDocumentElement(); 
		// The root must be exactly xmlTag(); otherwise an exception is thrown and the current
		// settings are left unchanged.
		if (mainElement.getTagName().compareTo(xmlTag()) != 0) {
			throw new IllegalArgumentException("Failed in loading SolomonSettingOcr.");
		}
		
		// Initialize default setting.
		setDefault();

		// Load SolomonMenu.
		mSolomonMenu.fromXmlSetting(mainElement);

		// Load properties.
		NodeList list = mainElement.getChildNodes();
		// setDefault has already run, so loading starts from defaults rather than from whatever
		// values were set earlier.
		for (ISolomonProperty property : mProperties) {
			property.loadFromXml(list);
		}

		// Sync with Menu.
		mSolomonMenu.setActiveDecoder(mActiveDecoder.value());
		// The sync runs opposite to executeCommand: here the loaded properties are the source and
		// the menu is updated from them.
		mSolomonMenu.enable(mIsEnabled.value());
	}

	public Ocr.DecoderType activeDecoder()
	{
		// Reads from the menu, not from mActiveDecoder.
		return mSolomonMenu.activeDecoder();
	}

	public void setActiveDecoder(Ocr.DecoderType value)
	{
		// Updates both copies so that a later saveSetting writes the same decoder that the menu
		// uses.
		mSolomonMenu.setActiveDecoder(value);
		mActiveDecoder.setValue(value);
	}
	
	public SolomonMenuExpiration menuExpiration()
	{
		return mSolomonMenu.menuExpiration();
	}

	public void setMenuExpiration(SolomonMenuExpiration menu)
	{
		mSolomonMenu.setMenuExpiration(menu);
	}

	public SolomonMenuGeneric menuGeneric()
	{
		return mSolomonMenu.menuGeneric();
	}

	public void setMenuGeneric(SolomonMenuGeneric menu)
	{
		mSolomonMenu.setMenuGeneric(menu);
	}

	public SolomonMenuRows menuRows()
	{
		return mSolomonMenu.menuRows();
	}

	public void setMenuRows(SolomonMenuRows menu)
	{
		mSolomonMenu.setMenuRows(menu);
	}

	public SolomonMenuImage menuImage()
	{
		return mSolomonMenu.menuImage();
	}

	public void setMenuImage(SolomonMenuImage menu)
	{
		mSolomonMenu.setMenuImage(menu);
	}

	public SolomonMenuGroup menuGroup()
	{
		return mSolomonMenu.menuGroup();
	}

	public void setMenuGroup(SolomonMenuGroup menu)
	{
		// Of the menu setters here, only the group is cloned, so later changes to the caller's
		// object don't reach the stored menu.
		mSolomonMenu.setMenuGroup(menu.clone());
	}

	public boolean isEnabled()
	{
		return mSolomonMenu.isEnabled();
	}

	public void enable(boolean enabled)
	{
		// Both copies are updated, matching setActiveDecoder.
		mSolomonMenu.enable(enabled);
		mIsEnabled.setValue(enabled);
	}

	public boolean isEnabledAimer()
	{
		return mIsEnabledAimer.value();
	}

	public void enableAimer(boolean enabled)
	{
		mIsEnabledAimer.setValue(enabled);
	}

	public boolean isEnabledIllumination()
	{
		return mIsEnabledIllumination.value();
	}

	public void enableIllumination(boolean enabled)
	{
		mIsEnabledIllumination.setValue(enabled);
	}

	public Scan.BuzzerType goodBuzzerMode()
	{
		return mGoodBuzzerMode.value();
	}

	public void setGoodBuzzerMode(Scan.BuzzerType value)
	{
		mGoodBuzzerMode.setValue(value);
	}
			
	public Scan.BuzzerVolumeType goodBuzzerVolume()
	{
		return mGoodBuzzerVolume.value();
	}

	public void setGoodBuzzerVolume(Scan.BuzzerVolumeType value)
	{
		mGoodBuzzerVolume.setValue(value);
	}

	public Scan.ReadType scanReadMode()
	{
		return mScanReadMode.value();
	}

	public void setScanReadMode(Scan.ReadType value)
	{
		mScanReadMode.setValue(value);
	}
	
	public Scan.DecodeViewType decodeViewMode()
	{
		return mDecodeViewMode.value();
	}
	
	public void setDecodeViewMode(Scan.DecodeViewType value)
	{
		mDecodeViewMode.setValue(value);
	}

	public int fontPluginCount()
	{
		return mSolomonMenu.fontPluginCount();
	}

	private static void addToXml(XmlBuilder xml, ISolomonProperty property)
	{
		xml.add(property.tag(), property.content());
	}

	private static String xmlNodeHeader()
	{
		// Fixed XML declaration that saveSetting puts before the root element.
		return "<?xml version=\"1.0\" encoding=\"shift_jis\" standalone=\"yes\"?>";
	}

	static String xmlTag()
	{
		// Root element name that saveSetting writes and that loadSetting requires.
		return "SolomonSettingOcr";
	}
}
