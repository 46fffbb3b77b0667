/*
 * Sensor settings screen built from the set_sensor preference XML, stored under the same
 * "setAddress" preferences name as the other setting screens. On creation, stored values are shown
 * as summaries, and the pin and interval fields are enabled only when the stored sensor type is
 * tdl-110. One listener, this activity, handles every field. It updates the matching summary,
 * applies the same enable rule when the type changes, and sets the inherited reboot flag on any
 * accepted change.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.hardware.Camera;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.R;

import me.preference.CheckBoxPreference;

public class SetSensor extends SetBaseActivity implements Preference.OnPreferenceChangeListener{

	private ListPreference sensor_type;
	private EditTextPreference sensor_name;
	private EditTextPreference sensor_pin;
	private EditTextPreference sensor_interval_time;
	private EditTextPreference sensor_listener_interval;
	private EditTextPreference sensor_commit_interval;
	private CheckBoxPreference sensor_listener_switch;
	private CheckBoxPreference sensor_commit;
	public String mac_matcher = "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";

	Camera mCamera ;
	
	List<String> modes;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_sensor);
		getPreferenceManager().setSharedPreferencesName("setAddress");
		sensor_type = (ListPreference) findPreference("sensor_type");
		sensor_name = (EditTextPreference) findPreference("sensor_name");
		sensor_pin = (EditTextPreference) findPreference("sensor_pin");
		sensor_interval_time = (EditTextPreference) findPreference("sensor_interval_time");
		sensor_listener_interval = (EditTextPreference) findPreference("sensor_listener_interval");
		sensor_commit_interval = (EditTextPreference) findPreference("sensor_commit_interval");
		sensor_listener_switch = (CheckBoxPreference) findPreference("sensor_listener_switch");
		sensor_commit = (CheckBoxPreference) findPreference("sensor_commit");
		
		// A missing type counts as "normal". If the type is not in the value array, the XML
		// summary is kept.
		String sensortype = preferences.getString("sensor_type","normal");
		String[] sensorTypeValues = getResources().getStringArray(R.array.sensor_type_value);
		String[] sensorTypeEntires = getResources().getStringArray(R.array.sensor_type);
		for(int i=0;i<sensorTypeValues.length;i++){
			if(sensorTypeValues[i].equals(sensortype)){
				sensor_type.setSummary(sensorTypeEntires[i]);
				break;
			}
		}
		// Fields never saved default to an empty string, which gives a blank summary.
		sensor_name.setSummary(preferences.getString("sensor_name", ""));
		
		sensor_pin.setSummary(preferences.getString("sensor_pin", ""));
		sensor_interval_time.setSummary(preferences.getString("sensor_interval_time", ""));
		sensor_listener_interval.setSummary(preferences.getString("sensor_listener_interval", ""));
		sensor_commit_interval.setSummary(preferences.getString("sensor_commit_interval", ""));

		// Listeners are attached only after the initial summaries are set, so none of the setup
		// above sets the reboot flag.
		sensor_type.setOnPreferenceChangeListener(this);
		sensor_name.setOnPreferenceChangeListener(this);
		sensor_pin.setOnPreferenceChangeListener(this);
		sensor_interval_time.setOnPreferenceChangeListener(this);
		sensor_listener_interval.setOnPreferenceChangeListener(this);
		sensor_commit_interval.setOnPreferenceChangeListener(this);
		sensor_listener_switch.setOnPreferenceChangeListener(this);
		sensor_commit.setOnPreferenceChangeListener(this);
		
		// pin and interval only apply to the tdl-110 sensor
		if(sensortype.equals("tdl-110")){
			sensor_pin.setEnabled(true);
			sensor_interval_time.setEnabled(true);
		}else{
			sensor_pin.setEnabled(false);
			sensor_interval_time.setEnabled(false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference == sensor_type){
			String sensor_type = newValue.toString();
			String[] sensorTypeValues = getResources().getStringArray(R.array.sensor_type_value);
			String[] sensorTypeEntires = getResources().getStringArray(R.array.sensor_type);
			for (int i = 0; i < sensorTypeValues.length; i++) {
				if(sensorTypeValues[i].equals(sensor_type)){
					preference.setSummary(sensorTypeEntires[i]);
					break;
				}
			}
			// newValue is the value about to be stored, so the fields switch on or off before the
			// preference is saved.
			if(sensor_type.equals("tdl-110")){
				sensor_pin.setEnabled(true);
				sensor_interval_time.setEnabled(true);
			}else{
				sensor_pin.setEnabled(false);
				sensor_interval_time.setEnabled(false);
			}
		}else if(preference == sensor_name 
				|| preference == sensor_pin
				|| preference == sensor_interval_time 
				|| preference == sensor_commit_interval
				|| preference == sensor_listener_interval){
			preference.setSummary(newValue.toString());
		}
		// Every accepted change, checkboxes included, sets the reboot flag inherited from
		// SetBaseActivity.
		reboot = true;
		return true;
	}
	

}
