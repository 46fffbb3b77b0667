/*
 * Builds the scanner settings screen from the set_scanner preference XML, fitting its choices to
 * the device. The mc95 scanner type is hidden, and a stored mc95 value is replaced by "normal",
 * when the 32-bit library is missing. The focus-mode and zxing dialog-size lists are filled from
 * what the camera reports. On C72 and C71 models, the built-in scanner manager is closed before
 * the camera is opened and reopened afterwards. onPreferenceChange keeps each summary in step with
 * the chosen value and copies a chosen dialog size into the ZxingScanUtil singleton.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.ZEBRA.C72ScanManager;
import jp.co.cylano.utils.LoadSystemUtils;
import jp.co.cylano.utils.scan.ZxingScanUtil;

public class SetScanner extends SetBaseActivity implements Preference.OnPreferenceChangeListener{

	private ListPreference scanner_type;
	private ListPreference zxing_dialog_size;
	Camera mCamera ;
	private ListPreference scan_focus_mode;
	
	List<String> modes;
	
	
	public String mac_matcher = "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_scanner);
		getPreferenceManager().setSharedPreferencesName("setAddress");
		scanner_type = (ListPreference) findPreference("scanner_type");
		scanner_type.setOnPreferenceChangeListener(this);

		zxing_dialog_size = (ListPreference) findPreference("zxing_dialog_size");
		zxing_dialog_size.setOnPreferenceChangeListener(this);
		
		String bluetoothAddress = preferences.getString("bluetooth_mac", getResources().getString(R.string.bluetooth_default));
		// A missing stored value counts as "normal".
		String scantype = preferences.getString("scanner_type", "normal");
		// mc95 is only available when the 32-bit library is present
		if(scantype.toLowerCase().equals("mc95") && !LoadSystemUtils.getInstall().isLIB32()){
			scantype = "normal";
		}
		String[] scanTypeValues = getResources().getStringArray(R.array.scanner_type_value);
		String[] scanTypeEntires = getResources().getStringArray(R.array.scanner_type);
		// Entries and values are filtered together by index, so both resource arrays must have the
		// same length and order for labels to stay paired with values.
		if(!LoadSystemUtils.getInstall().isLIB32()){
			List<String> newTypeValues = new ArrayList<String>();
			List<String> newTypeEntires = new ArrayList<String>();
			String[] newTypeValusStrings = null;
			String[] newTypeEntiresStrings = null;
			for(int i=0;i<scanTypeValues.length;i++){
				if(scanTypeValues[i].toLowerCase().equals("mc95")){
					continue;
				}
				newTypeValues.add(scanTypeValues[i]);
				newTypeEntires.add(scanTypeEntires[i]);
			}
			newTypeValusStrings = new String[newTypeValues.size()];
			newTypeEntiresStrings = new String[newTypeEntires.size()];
			newTypeValusStrings = newTypeValues.toArray(newTypeValusStrings);
			newTypeEntiresStrings = newTypeEntires.toArray(newTypeEntiresStrings);
			scanTypeValues = newTypeValusStrings;
			scanTypeEntires = newTypeEntiresStrings;
			newTypeValues.clear();
			newTypeEntires.clear();
			scanner_type.setEntries(scanTypeEntires);
			scanner_type.setEntryValues(scanTypeValues);
		}
		// If the saved value is not among the offered values, no summary is set here and the one
		// from the XML stays.
		for(int i=0;i<scanTypeValues.length;i++){
			if(scanTypeValues[i].equals(scantype)){
				scanner_type.setSummary(scanTypeEntires[i]);
				break;
			}
		}
		// ListPreference.setValue also persists the value, so a replaced mc95 is saved as
		// "normal".
		scanner_type.setValue(scantype);
		// release the built-in scanner so the camera can be opened
		if(Build.MODEL.contains("C72") || Build.MODEL.contains("C71")){
			try{
				C72ScanManager manager = C72ScanManager.InitInstance(GlobeApplication.getGlobe());
				manager.close();
			}catch (Exception e) {
			}
		}
		try{
			// Camera.open() throws if the camera is in use or can't be reached, and returns null
			// on devices with no back-facing camera. Either way, the focus and size lists keep
			// their XML definitions.
			mCamera = Camera.open();
		}catch (Exception e) {
			mCamera = null;
		}
		if(mCamera != null){
			Camera.Parameters parameters =  mCamera.getParameters();
			modes = parameters.getSupportedFocusModes();
			String[] foscuses = new String[modes.size()];
			foscuses = modes.toArray(foscuses);
			
			// scan_focus_mode is only looked up when a camera opened, so otherwise it stays null
			// and the focus branch of onPreferenceChange never matches.
			scan_focus_mode = (ListPreference) findPreference("scan_focus_mode");
			scan_focus_mode.setOnPreferenceChangeListener(this);
			scan_focus_mode.setEntries(foscuses);
			scan_focus_mode.setEntryValues(foscuses);
			// With no stored focus mode, the summary shows auto even if the camera does not list
			// it.
			String scanfoscus = preferences.getString("scan_focus_mode", Camera.Parameters.FOCUS_MODE_AUTO);
			scan_focus_mode.setSummary(scanfoscus);
			
			// offer the camera's preview sizes as zxing dialog sizes
			List<Camera.Size> sizes= mCamera.getParameters().getSupportedPreviewSizes();
			String[] sizeparameter = new String[sizes.size()];
			for(int i=0;i<sizes.size();i++){
				String resolution =sizes.get(i).width+"x"+sizes.get(i).height;
				sizeparameter[i] = resolution;
			}
			zxing_dialog_size.setEntries(sizeparameter);
			zxing_dialog_size.setEntryValues(sizeparameter);
			
			// The camera is released right away, because it is only opened here to read its
			// capabilities.
			mCamera.release();
		} 	
		// The scanner manager is reopened whether or not the camera could be opened.
		if(Build.MODEL.contains("C72") || Build.MODEL.contains("C71")){
			try{
				C72ScanManager manager = C72ScanManager.InitInstance(GlobeApplication.getGlobe());
				manager.open();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference == scanner_type){
			String scanner_type = newValue.toString();
			// The summary is looked up in the full resource arrays, not the filtered lists, which
			// works because filtering only removes pairs.
			String[] scanTypeValues = getResources().getStringArray(R.array.scanner_type_value);
			String[] scanTypeEntires = getResources().getStringArray(R.array.scanner_type);
			for (int i = 0; i < scanTypeValues.length; i++) {
				if(scanTypeValues[i].equals(scanner_type)){
					preference.setSummary(scanTypeEntires[i]);
					break;
				}
			}
		}
		if(preference == zxing_dialog_size){
			String ZxingDialogSize = newValue.toString();
			ZxingScanUtil scan=ZxingScanUtil.getIntance();
			// The value is split on "x", so "1280x720" gives w=1280 and h=720. Entries built from
			// preview sizes always have this shape.
			int w=Integer.parseInt(ZxingDialogSize.split("x")[0]);
			int h=Integer.parseInt(ZxingDialogSize.split("x")[1]);
			scan.previewWidth =w;
			scan.previewHeight = h;
			// Returning true accepts the change so it is persisted.
			return true;
		}
		if(preference == scan_focus_mode){
			preference.setSummary(newValue.toString());
		}
			
		return true;
	}
	

}
