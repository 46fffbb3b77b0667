package jp.co.cylano.ht.activity.logicactivity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.cylano.ht.activity.logicactivity.R;

/**
 * Base of the setting sub-screens: their preferences live in the "setAddress" file, which the rest
 * of the app reads. A sub-screen sets reboot when a change needs the program to restart; back
 * returns to the settings menu with that flag.
 */
public class SetBaseActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	protected AlertDialog.Builder builder;
	protected SharedPreferences preferences;
	protected boolean reboot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// before the subclass loads its XML, so that its preferences are read from and saved to "setAddress"
		getPreferenceManager().setSharedPreferencesName("setAddress");
		preferences = getPreferenceManager().getSharedPreferences();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SetMainActivity.class);
		intent.putExtra("reboot", reboot);
		startActivity(intent);
		finish();
	}

	/**
	 * Information-only dialog; closing it just dismisses it.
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
