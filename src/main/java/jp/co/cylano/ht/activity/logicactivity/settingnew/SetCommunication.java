/*
 * Edits the server connection settings: IP address, port, group number, upload timeout and GPS
 * type. onCreate loads each stored value, falling back to resource strings or to google, and puts
 * it into both the summary and the editor text. onPreferenceChange validates address, port and
 * group. On bad input it shows an alert dialog and returns false, which rejects the edit and
 * leaves the stored value as it was. Any accepted change updates the summary and sets the reboot
 * flag through setMainActivity.
 */
package jp.co.cylano.ht.activity.logicactivity.settingnew;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetCommunication extends SetBaseActivity implements Preference.OnPreferenceChangeListener{

	private EditTextPreference address;
	private EditTextPreference port;
	private EditTextPreference htGroup;
	private EditTextPreference upload_timeout;
	public String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
	            "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
	            "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	private ListPreference gpsType;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_communication);

		address = (EditTextPreference)findPreference("address");
		address.setOnPreferenceChangeListener(this);

		port =  (EditTextPreference)findPreference("port");
		port.setOnPreferenceChangeListener(this);
		
		gpsType = (ListPreference)findPreference("gps_type");
		gpsType.setOnPreferenceChangeListener(this);
		
		htGroup = (EditTextPreference)findPreference("ht_group");
		htGroup.setOnPreferenceChangeListener(this);
		
		upload_timeout = (EditTextPreference) findPreference("upload_timeout");
		upload_timeout.setOnPreferenceChangeListener(this);

		String ip = preferences.getString("address", this.getResources().getString(R.string.HywayServer_ip));
		address.setSummary(ip);
		address.setText(ip);
		address.setOnPreferenceClickListener(this);
		
		String portu = preferences.getString("port", this.getResources().getString(R.string.HywayServer_port));
		port.setSummary(portu);
		port.setText(portu);
		port.setOnPreferenceClickListener(this);
		
		String htgroup = preferences.getString("ht_group", this.getResources().getString(R.string.htgroup));
		htGroup.setSummary(htgroup);
		htGroup.setText(htgroup);
		htGroup.setOnPreferenceClickListener(this);
		
		String uploadTimeOut = preferences.getString("upload_timeout",
				getResources().getString(R.string.upload_timeout_default));
		upload_timeout.setSummary(uploadTimeOut);
		upload_timeout.setText(uploadTimeOut);
		upload_timeout.setOnPreferenceClickListener(this);
		
		// GPS type shows the raw stored value as its summary, not an entry label, and defaults to
		// google.
		String value = preferences.getString("gps_type", "google");
		gpsType.setSummary(value);
		gpsType.setValue(value);
	}
	
	public boolean onPreferenceChange(Preference preference, Object newValue){
		if(preference==address){
			String ip = newValue.toString();
			// String.matches requires the whole input to fit, so trailing spaces or a fifth part
			// are rejected.
			if(!ip.matches(address_matcher)){
				showAlterDialogNoResult(this.getResources().getString(R.string.alert_title),this.getResources().getString(R.string.ip_input_error));
				return false;
			}else{
				preference.setSummary(ip);
			}
		}else if(preference==port){
			String portStr = newValue.toString();
			int portI = 0;
			// Empty text is rejected before parsing. Any other non-numeric text makes
			// Integer.parseInt throw and is rejected in the catch below.
			if("".equals(portStr)){
				showAlterDialogNoResult(this.getResources().getString(R.string.alert_title),this.getResources().getString(R.string.port_input_error));
				return false;
			}
			try{
				portI = Integer.parseInt(newValue.toString());
			}catch(Exception _ee){
				showAlterDialogNoResult(this.getResources().getString(R.string.alert_title),this.getResources().getString(R.string.port_input_error));
				return false;
			}
			// The summary shows the parsed number, so 080 is displayed as 80, while the editor
			// stores the text exactly as typed.
			preference.setSummary(portI+"");
		}
		else if(preference==gpsType){
			preference.setSummary(newValue.toString());
		}else if(preference == htGroup){
			// Surrounding spaces are trimmed for the check and the summary only. The value must
			// parse as an integer from 0 to 9999, so 42 passes while 10000 and -1 are rejected.
			String htgroup = newValue.toString().trim();
			if("".equals(htgroup)){
				showAlterDialogNoResult(this.getResources().getString(R.string.alert_title),this.getResources().getString(R.string.group_input_error));
				return false;
			}

			int groupNo;
			try{
				groupNo = Integer.parseInt(htgroup);
			}catch(NumberFormatException _ee){
				showAlterDialogNoResult(this.getResources().getString(R.string.alert_title),this.getResources().getString(R.string.group_input_error));
				return false;
			}
			if(groupNo < 0 || groupNo > 9999){
				showAlterDialogNoResult(this.getResources().getString(R.string.alert_title),this.getResources().getString(R.string.group_input_error));
				return false;
			}else{
				preference.setSummary(htgroup);
			}
		}else if(preference == upload_timeout){
			// Upload timeout, like GPS type above, is accepted without any check.
			preference.setSummary(newValue.toString());
		}
		// Only reached when no branch returned false, so a rejected edit never sets the flag.
		setMainActivity.reboot = true;
		return true;
	}
}
