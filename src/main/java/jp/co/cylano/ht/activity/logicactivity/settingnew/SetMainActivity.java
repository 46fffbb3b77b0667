/*
 * Hosts the settings headers loaded from set_header and decides what happens when the user backs
 * out. onCreate fixes the screen orientation from the application's settings and records the
 * launch extras. onBackPressed either just finishes, or, when reboot is set or the application is
 * already marked inactive, shows a dialog whose close button restarts HTActivity and cancels all
 * timers.
 */
package jp.co.cylano.ht.activity.logicactivity.settingnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.utils.TimerFactory;

public class SetMainActivity extends PreferenceActivity{
	

	/**
	 * Public so settings screens can mark that a restart is needed. Once it is true, onBackPressed
	 * marks the application inactive.
	 */
	public boolean reboot = false;
	/**
	 * Static, so the values carry over to later instances. They change only when an intent carries
	 * the matching extra.
	 */
	private static boolean fromButton;
	private static boolean fromMenu;
	private GlobeApplication globe;
	protected AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		globe = (GlobeApplication) getApplication();
		// 判断是否可以动态旋转屏幕
		if (globe.isCanRotateScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			// 判断是否是横屏，否则竖屏
			if (globe.isLandscape()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			if(extras.containsKey("fromButton")){
				fromButton = extras.getBoolean("fromButton");
			}
			if(extras.containsKey("fromMenu")){
				fromMenu = extras.getBoolean("fromMenu",false);
			}
		}
	}
	@Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.set_header, target);
    }

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Allows the SetBaseActivity class itself, or any class in its package such as one named
		// ...settingnew.SetCode. Every other fragment name is rejected.
		return SetBaseActivity.class.getName().equals(fragmentName)
				|| fragmentName.startsWith(SetBaseActivity.class.getPackage().getName() + ".");
	}
	
	@Override
	public void onBackPressed(){
		if(reboot){
			globe.setActive(false);
		}
		// The dialog appears whenever the application is inactive, not only when this screen set
		// reboot. It has just a close button, and dismissing the dialog any other way keeps this
		// screen open.
		if(!globe.isActive()){
			builder = new AlertDialog.Builder(this);
	        builder.setIcon(android.R.drawable.ic_dialog_info);
	        builder.setTitle(getResources().getString(R.string.alert_title));
	        builder.setMessage(getResources().getString(R.string.set_changed));
	        builder.setNegativeButton(getResources().getString(R.string.close),
	                new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int id)
	            {
	                Intent toHT = new Intent();
	                toHT.putExtra("changed", true);
	                // FLAG_ACTIVITY_CLEAR_TOP brings an existing HTActivity forward and removes
	                // the activities above it. The intent also passes changed=true.
	                toHT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                toHT.setClass(SetMainActivity.this,HTActivity.class);
	                startActivity(toHT);
	                SetMainActivity.this.finish();
	                TimerFactory.cancelAll(true);
	            }
	        });
			builder.show();
	        if(fromButton){
				fromButton = false;
			}
		}else{
			finish();
		}
	}
}
