/*
 * Shows and edits three list settings (content code, application language and input type) kept in
 * the shared preferences field. onCreate reads each stored value, finds its position among the
 * list's entry values, and shows the entry label at that position as the summary.
 * onPreferenceChange repeats the same lookup for a newly chosen value. Every change made through
 * these lists is accepted and sets the reboot flag reached through setMainActivity.
 */
package jp.co.cylano.ht.activity.logicactivity.settingnew;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetCode extends SetBaseActivity implements Preference.OnPreferenceChangeListener{

	private ListPreference code;
	private ListPreference app_lang;
	private ListPreference input_type;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_code);

		code = (ListPreference)findPreference("content_code");
		code.setOnPreferenceChangeListener(this);
		app_lang = (ListPreference)findPreference("application_lang");
		app_lang.setOnPreferenceChangeListener(this);
        input_type = (ListPreference)findPreference("input_type");
        input_type.setOnPreferenceChangeListener(this);

		String current_code = preferences.getString("content_code", this.getResources().getString(R.string.content_code));
		CharSequence[] codeValues = code.getEntryValues();
		int lenth = codeValues.length;
		// If the stored code is not among the entry values, the loop never matches and showValue
		// stays 0. The summary then shows the first entry's label while the list still receives
		// the stored value.
		int showValue = 0;
		for (int i = 0; i < lenth; i++)
		{
			if(codeValues[i].equals(current_code)){showValue=i;break;}
		}
		code.setSummary(code.getEntries()[showValue]);
		code.setValue(current_code);
		String current_app_lang = preferences.getString("application_lang", this.getResources().getString(R.string.app_lang));
		showValue = 0;
		CharSequence[] langValues = app_lang.getEntryValues();
		// A stored cn_S or cn_T, in any letter case, is rewritten to zh_CN or zh_TW before the
		// lookup, and the rewritten value is what setValue gives the list.
		if("cn_S".equalsIgnoreCase(current_app_lang)){
			current_app_lang = "zh_CN";
		}else if("cn_T".equalsIgnoreCase(current_app_lang)){
			current_app_lang = "zh_TW";
		}
		int lenth2 = langValues.length;
		for (int i = 0; i < lenth2; i++)
		{
			if(langValues[i].equals(current_app_lang)){showValue=i;break;}
		}
		app_lang.setSummary(app_lang.getEntries()[showValue]);
		app_lang.setValue(current_app_lang);
		
		// When nothing is stored, input type falls back to the literal system, not to a resource
		// string.
		String current_input_type = preferences.getString("input_type", "system");
		showValue = 0;
		CharSequence[] inputTypeValues = input_type.getEntryValues();
		int lenth3 = inputTypeValues.length;
		for (int j = 0; j < lenth3; j++) {
			if (inputTypeValues[j].equals(current_input_type)) {
				showValue = j;
				break;
			}
		}
		input_type.setSummary(input_type.getEntries()[showValue]);
		input_type.setValue(current_input_type);
		
	}

	/**
	 * Matches the chosen value to its entry index: the second entry value gives index 1 and so the
	 * second label as the summary, while an unknown value falls back to index 0. Returning true
	 * lets the list store the new value.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if(preference == code){
			String chosenValue = newValue.toString();
			CharSequence[] entryValues = code.getEntryValues();
			int lenth = entryValues.length;
			int showValue = 0;
			for(int i=0;i<lenth;i++){
				if(entryValues[i].equals(chosenValue)){showValue=i;break;}
			}
			preference.setSummary(code.getEntries()[showValue]);
		}else if(preference == app_lang){
			String chosenValue = newValue.toString();
			CharSequence[] entryValues = app_lang.getEntryValues();
			int lenth = entryValues.length;
			int showValue = 0;
			for(int i=0;i<lenth;i++){
				if(entryValues[i].equals(chosenValue)){showValue=i;break;}
			}
			preference.setSummary(app_lang.getEntries()[showValue]);
		}else if(preference == input_type){
			String chosenValue = newValue.toString();
			CharSequence[] entryValues = input_type.getEntryValues();
			int lenth = entryValues.length;
			int showValue = 0;
			for(int i=0;i<lenth;i++){
				if(entryValues[i].equals(chosenValue)){showValue=i;break;}
			}
			preference.setSummary(input_type.getEntries()[showValue]);
		}
		// Reached for all three lists, since these are the only preferences that register this
		// listener.
		setMainActivity.reboot=true;
	    return true;
	}
	
	

}
