/*
 * Edits three folder paths: for file upload, for file download and for saving captures. onCreate
 * shows each stored path as both summary and edit text, using /mnt/sdcard/htClient when none is
 * stored. A single change handler serves all three preferences. It accepts a new path only if it
 * names a directory that already exists.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import java.io.File;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetFile extends SetBaseActivity implements OnPreferenceChangeListener {
    private EditTextPreference file_upload;
    private EditTextPreference file_download;
    private EditTextPreference capture_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.set_file);
        file_upload = (EditTextPreference) findPreference("file_upload");
        file_upload.setOnPreferenceChangeListener(this);
        file_upload.setDefaultValue("/sdcard/htClient");//设置默认值
        String f_u_string = preferences.getString("file_upload", "/mnt/sdcard/htClient");
        file_upload.setSummary(f_u_string);
        file_upload.setText(f_u_string);//显示信息
        file_upload.setOnPreferenceClickListener(this);
        //file_download
        file_download = (EditTextPreference) findPreference("file_download");
        file_download.setOnPreferenceChangeListener(this);
        file_download.setDefaultValue("/sdcard/htClient");//设置默认值
        String download_string = preferences.getString("file_download", "/mnt/sdcard/htClient");
        file_download.setSummary(download_string);
        file_download.setText(download_string);//显示信息
        file_download.setOnPreferenceClickListener(this);
        //capture_save
        capture_save = (EditTextPreference) findPreference("capture_save");
        capture_save.setOnPreferenceChangeListener(this);
        capture_save.setDefaultValue("/sdcard/htClient");//设置默认值
        String capture_save_string = preferences.getString("capture_save", "/mnt/sdcard/htClient");
        capture_save.setSummary(capture_save_string);
        capture_save.setText(capture_save_string);//显示信息
        capture_save.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The path is checked as typed and never created. A missing folder or a path to a regular
        // file brings up the error dialog, and returning false keeps the previously stored path.
        String value = newValue.toString();
        File f = new File(value);
        if (f == null || !f.isDirectory()) {
            showAlterDialogNoResult(getResources().getString(R.string.file_path_error_title), getResources().getString(R.string.file_path_error_content));
            return false;
        } else {
            // Unlike the other setting screens here, an accepted path does not set the reboot
            // flag.
            preference.setSummary(value);
            return true;
        }
    }
}
