/*
 * Preference screen whose items all come from the set_pos XML resource, on top of SetBaseActivity.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetPos extends SetBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_pos);
	}
	
	
}
