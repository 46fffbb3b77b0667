/*
 * Identifier settings screen. The _si list offers the device IMEI when one is reported, plus the
 * MAC address without colons. Its summary is the chosen value prefixed with
 * DataUtils.getModelSTX(). The _ui entry only shows DataUtils.getUIIp and cannot be edited.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.utils.DataUtils;

public class SetUISI extends SetBaseActivity implements Preference.OnPreferenceChangeListener{

	private ListPreference _siList;
	private ListPreference _uiList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_ui_si);
		getPreferenceManager().setSharedPreferencesName("setAddress");
		_siList = (ListPreference) findPreference("_si");
		_uiList = (ListPreference) findPreference("_ui");
		
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
		String mac =DataUtils.getMac();
		// A null or empty MAC becomes a fixed 16-zero string. Otherwise colons are removed, so
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		if(mac == null || "".equals(mac)){
			mac = "0000000000000000";
		}else{
			mac = mac.replaceAll(":", "");
		}
		String[] entries = null;
		String[] entryValues = null;
		
		// offer IMEI only when the device reports one
		if(TelephonyMgr.getDeviceId() == null){
			entries = new String[]{"MAC："+mac};
			entryValues = new String[]{mac};
		}else{
			entries = new String[]{"IMEI："+TelephonyMgr.getDeviceId(),"MAC："+mac};
			entryValues = new String[]{TelephonyMgr.getDeviceId(),mac};
		}
		
		_siList.setEntries(entries);
		_siList.setEntryValues(entryValues);
		
		// That first entry is the default shown when nothing has been stored.
		String _si= preferences.getString("_si", entryValues[0]);
		
		_siList.setSummary(DataUtils.getModelSTX()+_si);
		_siList.setOnPreferenceChangeListener(this);
		
		_uiList.setSummary(DataUtils.getUIIp(this));
		// Disabled so the UI address is shown for reference only.
		_uiList.setEnabled(false);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference == _siList){
			preference.setSummary(DataUtils.getModelSTX()+newValue.toString());
		}
		// Any accepted change sets the inherited reboot flag.
		reboot = true;
		return true;
	}
	

}
