package me.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The check box preference that the settings XML names by this class (set_communication, set_gps,
 * set_sensor); it behaves as Android's own.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

	public CheckBoxPreference(Context context) {
		super(context);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
