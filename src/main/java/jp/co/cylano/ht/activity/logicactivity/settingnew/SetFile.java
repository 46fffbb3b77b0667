/*
 * Edits three folder paths, for uploads, downloads and saved captures. Each stored path is loaded
 * into its summary and editor, using /mnt/sdcard/htClient when none is stored. A single change
 * handler serves all three and accepts a new path only when it names an existing directory.
 */
package jp.co.cylano.ht.activity.logicactivity.settingnew;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import java.io.File;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetFile extends SetBaseActivity implements Preference.OnPreferenceChangeListener{

	private EditTextPreference file_upload;
	private EditTextPreference file_download;
	private EditTextPreference capture_save;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_file);
		
		file_upload = (EditTextPreference)findPreference("file_upload");
		file_upload.setOnPreferenceChangeListener(this);
		file_upload.setDefaultValue("/sdcard/htClient");
		String up = preferences.getString("file_upload", "/mnt/sdcard/htClient");
		file_upload.setSummary(up);
		file_upload.setText(up);
		file_upload.setOnPreferenceClickListener(this);
		
		file_download = (EditTextPreference)findPreference("file_download");
		file_download.setOnPreferenceChangeListener(this);
		file_download.setDefaultValue("/sdcard/htClient");
		String down = preferences.getString("file_download", "/mnt/sdcard/htClient");
		file_download.setSummary(down);
		file_download.setText(down);
		file_download.setOnPreferenceClickListener(this);
		
		capture_save = (EditTextPreference)findPreference("capture_save");
		capture_save.setOnPreferenceChangeListener(this);
		capture_save.setDefaultValue("/sdcard/htClient");
		String capture = preferences.getString("capture_save", "/mnt/sdcard/htClient");
		capture_save.setSummary(capture);
		capture_save.setText(capture);
		capture_save.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// File.isDirectory is false both for a missing path and for a regular file. Either case
		// shows the path error dialog and returns false, leaving the stored path unchanged. Unlike
		// the other settings screens, accepted changes here do not set the reboot flag.
		String path = newValue.toString();
		File filetest = new File(path);
		if(filetest.isDirectory()){
			preference.setSummary(path);
		}else{
			showAlterDialogNoResult(getResources().getString(R.string.file_path_error_title),getResources().getString(R.string.file_path_error_content));
			return false;
		}
		return true;
	}

}
