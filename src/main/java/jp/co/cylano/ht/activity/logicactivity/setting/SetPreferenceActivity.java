/*
 * Edits the server connection settings stored in the setAddress preference file. onCreate loads
 * each stored value, falling back to string resources, into its preference and summary, and
 * onPreferenceChange checks each edit before it is saved. The address must look like an IPv4
 * address or a dotted domain, the port must parse as an integer, and the Bluetooth MAC must have
 * six colon-separated pairs. A rejected value is not stored and, except for the port, raises an
 * alert. Any accepted change sets a flag, so leaving the screen shows a dialog that marks the
 * application inactive and returns to HTActivity.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class SetPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {



	protected AlertDialog.Builder builder;

	private EditTextPreference address;
	private ListPreference requestType;
	private EditTextPreference port;
	private ListPreference code;
	private EditTextPreference htGroup;
	private EditTextPreference bluetooth_scanner;
	private CheckBoxPreference keepAliveCheck;
	private CheckBoxPreference sendAckCheck;

	/**
	 * Four dot-separated numbers, each from 0 to 255, for example 192.168.0.1.
	 */
	public String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$" ;
    /**
     * Alphanumeric labels joined by dots with at least one dot, where hyphens are allowed only in
     * labels between the first and the last, for example srv.local-net.lan; a bare name such as
     * server fails.
     */
    public String domain_matcher = "^[a-zA-Z0-9]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z0-9]+$";
	
    /**
     * Six groups of two letters or digits separated by colons, matched against the whole value,
     * for example 00:11:22:AA:BB:CC.
     */
    public String mac_matcher = "[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}";
	
	private SharedPreferences preferences;
	/**
	 * Set by any accepted change and read by onBackPressed.
	 */
	private boolean addressChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preference);
		// Specify the preference file
		getPreferenceManager().setSharedPreferencesName("setAddress");
		address = (EditTextPreference) findPreference("address");
		address.setOnPreferenceChangeListener(this);
		port = (EditTextPreference) findPreference("port");
		port.setOnPreferenceChangeListener(this);
		code = (ListPreference) findPreference("content_code");
		code.setOnPreferenceChangeListener(this);
		requestType = (ListPreference) findPreference("request_type");
		requestType.setOnPreferenceChangeListener(this);
		keepAliveCheck = (CheckBoxPreference)findPreference("keepAlive");
		keepAliveCheck.setOnPreferenceChangeListener(this);
		sendAckCheck = (CheckBoxPreference)findPreference("sendACK");
		sendAckCheck.setOnPreferenceChangeListener(this);
		htGroup = (EditTextPreference) findPreference("ht_group");
		htGroup.setOnPreferenceChangeListener(this);
		bluetooth_scanner = (EditTextPreference) findPreference("bluetooth_mac");
		bluetooth_scanner.setOnPreferenceChangeListener(this);
		
		
		

		// Retrieve the preferences
		preferences = getPreferenceManager().getSharedPreferences();
		String addressValue = preferences.getString("address",
				getResources().getString(R.string.HywayServer_ip));
		address.setSummary(addressValue);
		address.setText(addressValue);
		
		String portValue = preferences.getString("port",
				getResources().getString(R.string.HywayServer_port));
		port.setSummary(portValue);
		port.setText(portValue);
		String codeValue = preferences.getString("content_code",
				SetPreferenceActivity.this.getResources().getString(
						R.string.content_code));
		// If the stored code is not among the entry values, index stays 0 and the summary shows
		// the first entry's label.
		int index = 0;
		CharSequence[] codevalue = code.getEntryValues();
		for(int i = 0 ; i < codevalue.length ; i++){
			if(codevalue[i].equals(codeValue)){
				index = i;
				break;
			}
		}
		code.setSummary(code.getEntries()[index]);
		code.setValue(codeValue);
		String htGroupValue = preferences.getString("ht_group",
				SetPreferenceActivity.this.getResources().getString(
						R.string.htgroup));
		htGroup.setSummary(htGroupValue);
		htGroup.setText(htGroupValue);
		String requestValue = preferences.getString("request_type",
				SetPreferenceActivity.this.getResources().getString(
						R.string.socket_type));
		requestType.setSummary(requestValue);
		requestType.setValue(requestValue);
		String bluetoothMac = preferences.getString("bluetooth_mac",
				SetPreferenceActivity.this.getResources().getString(
						R.string.bluetooth_default));
		bluetooth_scanner.setSummary(bluetoothMac);
		bluetooth_scanner.setText(bluetoothMac);
		boolean keepAlive = preferences.getBoolean("keepAlive",
				Boolean.parseBoolean(SetPreferenceActivity.this.getResources().getString(
						R.string.keepAlive)));
		boolean sendACK = preferences.getBoolean("sendACK", 
				Boolean.parseBoolean(SetPreferenceActivity.this.getResources().getString(R.string.sendack)));
		
		keepAliveCheck.setChecked(keepAlive);
		sendAckCheck.setChecked(sendACK);
		// The keep-alive and ACK options apply only to tcp, in any letter case; other request
		// types disable them.
		if(!requestValue.equalsIgnoreCase( "tcp")){
			keepAliveCheck.setEnabled(false);
			sendAckCheck.setEnabled(false);
		}
		
	}

	@Override
	public boolean onPreferenceChange(final Preference preference,
			Object newValue) {
		// Returning false rejects the value so it is not saved. Each branch compares by identity
		// with the preference fields found in onCreate.
		if (preference == address) {
			String value = newValue.toString();
			if (value.matches(address_matcher) || value.matches(domain_matcher)) {
				preference.setSummary(value);
			} else {
				showAlterDialogNoResult(
						getResources().getString(R.string.alert_title),
						getResources().getString(R.string.ip_input_error));
				return false;
			}
		} else if (preference == port) {
			// A non-integer is rejected without a dialog. The summary shows the parsed number, so
			// 08080 displays as 8080, and negative numbers such as -1 are accepted.
			int value;
			try {
				value = Integer.parseInt(newValue.toString());
			} catch (NumberFormatException e) {
				return false;
			}
			preference.setSummary("" + value);
		} else if (preference == requestType) {
			String value = newValue.toString();
			preference.setSummary(value);
			if(value.equalsIgnoreCase("tcp")){
				keepAliveCheck.setEnabled(true);
				sendAckCheck.setEnabled(true);
			}else{
				keepAliveCheck.setEnabled(false);
				sendAckCheck.setEnabled(false);
			}
		}else if(preference == keepAliveCheck || preference == sendAckCheck){
			// The new state is parsed from the text of newValue and applied to the checkbox
			// directly.
			boolean value = new Boolean(newValue.toString());
			CheckBoxPreference temp = (CheckBoxPreference)preference;
			temp.setChecked(value);
		} else if (preference == code) {
			String value = newValue.toString();
			int index = 0;
			CharSequence[] codevalue = code.getEntryValues();
			for(int i = 0 ; i < codevalue.length ; i++){
				if(codevalue[i].equals(value)){
					index = i;
					break;
				}
			}
			preference.setSummary(code.getEntries()[index]);
		} else if (preference == htGroup) {
			String value = newValue.toString();
			preference.setSummary(value);
		}else if(preference == bluetooth_scanner){
			String value = newValue.toString();
			if (value.matches(mac_matcher)) {
				preference.setSummary(value);
			} else {
				showAlterDialogNoResult(
						getResources().getString(R.string.bluetooth_error_title),
						getResources().getString(R.string.bluetooth_error_massage));
				return false;
			}
		}
		// Reached only by accepted changes, including changes to fields that have no checks.
		if (!addressChanged) {
			addressChanged = true;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (addressChanged) {
			showAlterDialog(
					getResources().getString(R.string.alert_title),
					getResources().getString(R.string.set_changed));
		} else {
			finish();
		}

	}
		

	/**
	 * The close button marks the application inactive, starts HTActivity and finishes this screen;
	 * unlike SetMainActivity, no clear-top flag is set.
	 */
	public void showAlterDialog(String title, String massage) {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(massage);
		builder.setNegativeButton(getResources().getString(R.string.close),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						GlobeApplication globe = (GlobeApplication)getApplication();
						globe.setActive(false);
						Intent intent = new Intent();
						intent.setClass(SetPreferenceActivity.this,
								HTActivity.class);
						startActivity(intent);
						SetPreferenceActivity.this.finish();
					}
				});
		builder.show();
	}
	
	/**
	 * Info-only alert whose close button does nothing; the rejected value is already discarded
	 * because onPreferenceChange returned false.
	 */
	public void showAlterDialogNoResult(String title, String massage) {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(massage);
		builder.setNegativeButton(getResources().getString(R.string.close),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		builder.show();
	}
	

}
