/*
 * Builds its content in code rather than from a layout: a vertical column with one text line for
 * the application name and the version read from the package manager, then a button that dismisses
 * the dialog.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "about" dialog of the options menu, the set_menu and the version function: the application
 * name and its version, closed by its button.
 */
public class CopyRightDialog extends Dialog {

	public CopyRightDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setTitle(R.string.main_menu_about);
		// Stays empty if the package lookup fails, so the text then reads "Version " with nothing
		// after it.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, so the margin looks smaller on denser screens.
		layout.setPadding(24, 24, 24, 24);
		TextView text = new TextView(context);
		text.setText(context.getString(R.string.app_name) + "\nVersion " + version);
		layout.addView(text);
		android.widget.Button close = new android.widget.Button(context);
		close.setText(R.string.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
