/*
 * Edits the location settings: turning location on, submitting positions, two time intervals,
 * request address, provider type and accuracy. onCreate shows each stored value directly as its
 * summary and enables the submit checkbox only when location is on. onPreferenceChange
 * range-checks the two interval fields and updates the summary with the raw new value. It also
 * toggles the submit checkbox whenever the location switch changes.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.widget.Toast;

import jp.co.cylano.ht.activity.logicactivity.R;

import me.preference.CheckBoxPreference;

/**
 * 
 *	显示界面XML为res/xml/set_gps.xml 父类为SetBaseActivity
 */
public class SetGPS extends SetBaseActivity implements OnPreferenceChangeListener {
	CheckBoxPreference open_gps;
	CheckBoxPreference submit_gps;
	EditTextPreference getLocation_time;
	EditTextPreference request_address;
	EditTextPreference update_time;
	ListPreference gpsType;
	ListPreference gps_accuracy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_gps);
		open_gps=(CheckBoxPreference)findPreference("gps_open");
		submit_gps=(CheckBoxPreference)findPreference("gps_submit");
		getLocation_time=(EditTextPreference)findPreference("gps_location_time");
		getLocation_time.setSummary(preferences.getString("gps_location_time", "10"));
		request_address=(EditTextPreference)findPreference("gps_request_address");
		request_address.setSummary(preferences.getString("gps_request_address", ""));
		update_time=(EditTextPreference)findPreference("gps_update_time");
		update_time.setSummary(preferences.getString("gps_update_time", "10"));
		gpsType=(ListPreference) findPreference("gps_type");
		// List summaries show the stored entry value itself, e.g. "google" or "2", not its display
		// label.
		gpsType.setSummary(preferences.getString("gps_type", "google"));
		gps_accuracy=(ListPreference)findPreference("gps_accuracy");
		gps_accuracy.setSummary(preferences.getString("gps_accuracy", "2"));
		open_gps.setChecked(preferences.getBoolean("gps_open",false));
		// With location off, submit is disabled and its stored checked state is not loaded.
		if(!preferences.getBoolean("gps_open",false)){
			submit_gps.setEnabled(false);
		}else submit_gps.setChecked(preferences.getBoolean("gps_submit",false));
		open_gps.setOnPreferenceChangeListener(this);
		submit_gps.setOnPreferenceChangeListener(this);
		getLocation_time.setOnPreferenceChangeListener(this);
		request_address.setOnPreferenceChangeListener(this);
		update_time.setOnPreferenceChangeListener(this);
		gpsType.setOnPreferenceChangeListener(this);
		gps_accuracy.setOnPreferenceChangeListener(this);
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Checkbox changes need no checks and fall through to the common steps below.
		if(preference==open_gps||preference==submit_gps){
			
		}else if(preference==getLocation_time||preference==update_time){
			// Only all-digit text is range checked against 5 to 3600 seconds; other text is
			// accepted as is. An empty string or one too long for an int, e.g. "99999999999",
			// fails parsing and is rejected like an out-of-range value.
			if(newValue.toString().matches("^[0-9]*$")){
				int time;
				try {
					time=Integer.parseInt(newValue.toString());
				} catch (Exception e) {
					newValue=5;
					time=0;
				}
				// For example "3" or "4000" shows the reminder toast and is rejected, while "60"
				// passes.
				if(time<5||time>3600){
					Toast.makeText(this, getString(R.string.gps_time_error_reminder), Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		// For the checkboxes newValue is a Boolean, so their summary reads "true" or "false".
		preference.setSummary(newValue.toString());
		// Turning location on enables submit and turning it off disables it; submit's checked
		// state is not cleared.
		if(preference==open_gps){
			if(newValue.toString().equals("true")){
				submit_gps.setEnabled(true);
			}else {
				submit_gps.setEnabled(false);
			}
		}
		reboot = true;
		return true;
	}
	
}
