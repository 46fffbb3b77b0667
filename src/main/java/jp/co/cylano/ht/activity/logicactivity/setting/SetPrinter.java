/*
 * Shows the printer settings screen inflated from the set_printer XML resource on top of
 * SetBaseActivity.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetPrinter extends SetBaseActivity implements
		Preference.OnPreferenceChangeListener {

	private EditTextPreference printer_address;

	private ListPreference printer_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_printer);

	}

	/**
	 * Returns true for any preference and value, so every edit reaching this listener is accepted
	 * as entered without checks.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
