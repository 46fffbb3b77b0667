/*
 * Edits scanner settings: the Bluetooth scanner MAC address, scanner type, ZXing dialog preview
 * size and camera focus mode. onCreate opens the camera only long enough to fill the size and
 * focus lists with what the device supports, then releases it. onPreferenceChange checks the MAC
 * address, maps the scanner type to its label, and copies a chosen preview size into the
 * ZxingScanUtil instance. Unlike the other settings screens, it never sets the reboot flag.
 */
package jp.co.cylano.ht.activity.logicactivity.settingnew;

import android.hardware.Camera;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.utils.scan.ZxingScanUtil;

public class SetScaner extends SetBaseActivity implements Preference.OnPreferenceChangeListener {

	private EditTextPreference bluetooth_scanner;
	private ListPreference scanner_type;
	private ListPreference zxing_dialog_size;
	Camera mCamera;
	List<String> modes;
	private ListPreference scan_focus_mode;
	/**
	 * Six colon-separated pairs of hex digits in either case, such as 00:1a:2B:3c:4D:5e. Because
	 * it is used with String.matches, the whole text must fit the pattern.
	 */
	public String mac_matcher = "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_scanner);

		getPreferenceManager().setSharedPreferencesName("setAddress");

		bluetooth_scanner = (EditTextPreference)findPreference("bluetooth_mac");
		bluetooth_scanner.setOnPreferenceChangeListener(this);
		
		scanner_type = (ListPreference)findPreference("scanner_type");
		scanner_type.setOnPreferenceChangeListener(this);
		
		zxing_dialog_size = (ListPreference)findPreference("zxing_dialog_size");
		zxing_dialog_size.setOnPreferenceChangeListener(this);
		
		// Camera.open() with no argument opens the first back-facing camera. It is released at the
		// end of onCreate, so both lists below must be read before that point.
		mCamera = Camera.open();
		
		String mac = preferences.getString("bluetooth_mac", this.getResources().getString(R.string.bluetooth_default));
		bluetooth_scanner.setSummary(mac);
		bluetooth_scanner.setText(mac);
		bluetooth_scanner.setOnPreferenceClickListener(this);

		String value = preferences.getString("scanner_type", "normal");
		String[] scanTypeValues = this.getResources().getStringArray(R.array.scanner_type_value);
		String[] scanTypeEntries = this.getResources().getStringArray(R.array.scanner_type);
		
		// The two resource arrays are read in parallel, so each value must sit at the same index
		// as its label. If the stored type is in neither array, the summary is left as it was.
		for(int i=0;i<scanTypeValues.length;i++){
			if(scanTypeValues[i].equals(value)){
				scanner_type.setSummary(scanTypeEntries[i]);
				break;
			}
		}
		scanner_type.setValue(value);
		
		List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
		String[] sVals = new String[previewSizes.size()];
		for (int i = 0; i < previewSizes.size(); i++)
			sVals[i] = previewSizes.get(i).width + "x" + previewSizes.get(i).height;
		zxing_dialog_size.setEntries(sVals);
		zxing_dialog_size.setEntryValues(sVals);
		
		modes = mCamera.getParameters().getSupportedFocusModes();
		String[] array = new String[modes.size()];
		modes.toArray(array);
		scan_focus_mode = (ListPreference)findPreference("scan_focus_mode");
		scan_focus_mode.setOnPreferenceChangeListener(this);
		scan_focus_mode.setEntries(array);
		scan_focus_mode.setEntryValues(array);
		// The summary shows the raw stored mode, auto by default, even if the camera does not list
		// it.
		String param = preferences.getString("scan_focus_mode", "auto");
		scan_focus_mode.setSummary(param);
		mCamera.release();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if(preference==bluetooth_scanner){
			String mac = newValue.toString();
			if(!mac.matches(mac_matcher)){
				showAlterDialogNoResult(getResources().getString(R.string.bluetooth_error_title),getResources().getString(R.string.bluetooth_error_massage));
				return false;
			}else{
				preference.setSummary(mac);
			}
		}else if(preference == scanner_type){
			String value = newValue.toString();
			String[] scanTypeValues = this.getResources().getStringArray(R.array.scanner_type_value);
			String[] scanTypeEntries = this.getResources().getStringArray(R.array.scanner_type);
			for(int i=0;i<scanTypeValues.length;i++){
				if(scanTypeValues[i].equals(value)){
					preference.setSummary(scanTypeEntries[i]);
					break;
				}
			}
			// Scanner type changes return early here and are always accepted.
			return true;
		}
		if(preference == zxing_dialog_size){
			String newSize = newValue.toString();
			ZxingScanUtil zxingUtil = ZxingScanUtil.getIntance();
			// For 1280x720, the split gives width 1280 and height 720. Only the shared
			// ZxingScanUtil fields change; the summary is not updated.
			int width = Integer.parseInt(newSize.split("x")[0]);
			int height = Integer.parseInt(newSize.split("x")[1]);
			zxingUtil.previewWidth = width;
			zxingUtil.previewHeight = height;
			return true;
		}else if(preference == scan_focus_mode){
			preference.setSummary(newValue.toString());
		}
		return true;
	}

	
}
