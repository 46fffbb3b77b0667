/*
 * Base fragment for the settings pages. onCreate points the preference manager at the shared file
 * "setAddress", keeps that file in preferences, and keeps the hosting activity as setMainActivity
 * for subclasses. Preference clicks return false, so they are not consumed here.
 * showAlterDialogNoResult shows an info dialog with a single close button.
 */
package jp.co.cylano.ht.activity.logicactivity.settingnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import jp.co.cylano.ht.activity.logicactivity.R;

/**
 * Base of the settings pages that SetMainActivity shows from its headers. Their preferences live in
 * the "setAddress" file; a page marks setMainActivity.reboot when a change needs a restart.
 */
public class SetBaseActivity extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	protected SharedPreferences preferences;
	protected SetMainActivity setMainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any preferences are added from XML; otherwise they bind to the
		// default preferences file.
		getPreferenceManager().setSharedPreferencesName("setAddress");
		preferences = getPreferenceManager().getSharedPreferences();
		// The cast throws ClassCastException if any other activity hosts this fragment.
		setMainActivity = (SetMainActivity) getActivity();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	public void showAlterDialogNoResult(String title, String massage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(massage);
		// The listener is empty, so the click only dismisses the dialog and the caller gets no
		// result.
		builder.setNegativeButton(getResources().getString(R.string.close),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
}
