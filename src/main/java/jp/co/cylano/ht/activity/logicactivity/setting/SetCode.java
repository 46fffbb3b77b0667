/*
 * Shows and edits two list settings, the content encoding and the application language, stored
 * under content_code and application_lang. onCreate reads each stored value from the inherited
 * preferences and finds its position among the list's entry values. It then shows the matching
 * display entry as the summary. onPreferenceChange repeats that lookup for a newly chosen value,
 * accepts every change and sets the inherited reboot flag.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import jp.co.cylano.ht.activity.logicactivity.R;

/**
 *
 *父类为SetBaseActivity 存放编码格式与应用语言
 */
public class SetCode extends SetBaseActivity implements OnPreferenceChangeListener {
    private ListPreference code;
    private ListPreference app_lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.set_code);
        code = (ListPreference) findPreference("content_code");
        code.setOnPreferenceChangeListener(this);
        app_lang = (ListPreference) findPreference("application_lang");
        app_lang.setOnPreferenceChangeListener(this);
        String codevalue = preferences.getString("content_code", this.getResources().getString(R.string.content_code));
        //计算索引值
        CharSequence[] codes = code.getEntryValues();
        // If the stored value matches none of the entry values, index stays 0. The summary then
        // shows the first entry, while setValue below still keeps the unmatched stored value.
        int index = 0;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(codevalue)) {
                index = i;
                break;
            }
        }
        code.setSummary(code.getEntries()[index]);//显示信息
        code.setValue(codevalue);
        //应用语言
        String language = preferences.getString("application_lang", this.getResources().getString(R.string.app_lang));
        //计算索引值
        CharSequence[] langs = app_lang.getEntryValues();
        // The stored values cn_S and cn_T (in any case) are rewritten to zh_CN and zh_TW before
        // the lookup, and setValue stores the rewritten value. The comparison in the loop itself
        // is case-sensitive.
        if (language.equalsIgnoreCase("cn_S")) {
            language = "zh_CN";
        } else if (language.equalsIgnoreCase("cn_T")) {
            language = "zh_TW";
        }
        index = 0;
        for (int i = 0; i < langs.length; i++) {
            if (langs[i].equals(language)) {
                index = i;
                break;
            }
        }
        app_lang.setSummary(app_lang.getEntries()[index]);//显示信息
        app_lang.setValue(language);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int index = 0;
        // Each branch turns the new entry value into its display entry the same way onCreate does,
        // falling back to the first entry when nothing matches. Any other preference leaves its
        // summary unchanged.
        if (preference == code) {
            String value = newValue.toString();
            CharSequence[] array = code.getEntryValues();
            index = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    index = i;
                    break;
                }
            }
            preference.setSummary(code.getEntries()[index]);
        } else if (preference == app_lang) {
            String value = newValue.toString();
            CharSequence[] array = app_lang.getEntryValues();
            index = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    index = i;
                    break;
                }
            }
            preference.setSummary(app_lang.getEntries()[index]);
        }
        // Returning true for every change means the new value is always persisted.
        reboot = true;
        return true;
    }


}
