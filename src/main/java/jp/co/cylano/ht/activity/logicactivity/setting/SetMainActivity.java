/*
 * Shows the settings menu as a list of options chosen by the application's icon flags. Each option
 * opens its own screen, except the scan entry, which opens a camera scanner that reads a
 * comma-separated connection code. Scanned values are written into the "setAddress" preferences
 * and the application is marked inactive. That inactive flag, also set by a "reboot" launch extra,
 * decides what the back key does. On back, the activity either warns that settings changed, or,
 * when the socket client's getRI(true) returns 0, reconfigures the hardware scanner and returns to
 * HTActivity with a "changed" extra.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.google.zxing.Result;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cylano.ht.activity.adapter.SetMainAdapter;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.HadwareControll;
import jp.co.cylano.utils.LoadSystemUtils;
import jp.co.cylano.utils.scan.ResultCallBack;
import jp.co.cylano.utils.scan.ZxingScanUtil;

public class SetMainActivity extends Activity implements ResultCallBack {

	protected AlertDialog.Builder builder;
	private AdapterView set_menu;
	private GlobeApplication globe;
	// 0 uses layout style 1, anything else uses layout style 2
	private int style = 0;

	/**
	 * Shared "setAddress" preference file and its editor; handlerResult writes through the editor,
	 * so both are created in onCreate before any scan can complete.
	 */
	private SharedPreferences config;
	private SharedPreferences.Editor editor;

	/**
	 * Created on first use in openCameraScanner and reused afterwards; handlerResult closes its
	 * capture dialog.
	 */
	public ZxingScanUtil scanUtil;

	/**
	 * Static, so the values outlive a single instance of this activity; they are set from launch
	 * extras, and fromButton is cleared when the changed-settings dialog is shown.
	 */
	private static boolean fromButton;
	private static boolean fromMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		globe = (GlobeApplication) getApplication();
		// Rotation follows the sensor when the application allows it; otherwise the screen is
		// locked to the application's landscape or portrait choice.
		if (globe.isCanRotateScreen()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			if (globe.isLandscape()) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		if (config == null) {
			config = globe.getSharedPreferences("setAddress",
					Context.MODE_PRIVATE);
		}
		if (editor == null) {
			editor = config.edit();
		}
		// style is only set by its initializer, so the style1 layout is used, and the adapter
		// receives the same value.
		if (style == 0) {  
			setContentView(R.layout.set_main_style1);
		} else {
			setContentView(R.layout.set_main_style2);
		}
		setTitle(R.string.set_menu_title);
		set_menu = (AdapterView) this.findViewById(R.id.set_main);
		set_menu.setAdapter(new SetMainAdapter(this, getData(), style));
		set_menu.setOnItemClickListener(new SetItemClickListener());
		// Extras are optional, and a missing key leaves the static flags at their previous values.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			if (extra.containsKey("fromButton")) {
				fromButton = extra.getBoolean("fromButton");
			}
			if (extra.containsKey("fromMenu")) {
				fromMenu = extra.getBoolean("fromMenu", false);
			}
			// A reboot request marks the application inactive, so the next back press shows the
			// changed-settings dialog instead of checking the socket.
			if (extra.getBoolean("reboot")) {
				globe.setActive(false);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Inactive means settings changed during this visit, through a scan result or the reboot
		// extra. The dialog's close button restarts HTActivity with the changed extra and clears
		// the activities above it.
		if (globe.isActive() == false) {
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(getResources().getString(R.string.alert_title));
			builder.setMessage(getResources().getString(
					R.string.set_changed));
			builder.setNegativeButton(
					getResources().getString(R.string.close),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSharedPreferences("setAddress",
									Context.MODE_PRIVATE);
							Intent intent = new Intent();
							intent.putExtra("changed",true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(SetMainActivity.this,
									HTActivity.class);
							startActivity(intent);
							SetMainActivity.this.finish();
						}
					});
			builder.show();
			if(fromButton){
				fromButton = false;
			}
		} else {
			SocketClient sc = SocketClient.getInstall();
			// The scanner hardware is reconfigured and HTActivity restarted only when a client
			// exists and getRI(true) returns 0; otherwise the activity just closes.
			if (sc.getClient() != null && sc.getClient().getRI(true) == 0) {
				
				globe.setActive(false);
				// The scanner type defaults to normal. On LIB32 devices other than the EMBT3C and
				// RDK models, a non-mc95 type closes the hardware scanner if it is running, and
				// mc95 opens it if it is stopped and hands it the application.
				String type = getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("scanner_type", "normal");
				try {
					if(LoadSystemUtils.getInstall().isLIB32()) {
						if(!(android.os.Build.MODEL.equals("EMBT3C") || android.os.Build.MODEL.equals("RDK"))){
							if(!type.equals("mc95") && !HadwareControll.m_stop){
								HadwareControll.Close();
							}else if(type.equals("mc95") && HadwareControll.m_stop) {
								HadwareControll.Open();
								HadwareControll.application = globe;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("hywayLOG", "load libiData95-barcode.so error");
				}
				Intent intent = new Intent();
				intent.putExtra("changed",true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SetMainActivity.this, HTActivity.class);
				startActivity(intent);
				SetMainActivity.this.finish();
			} else {
				finish();
			}
		}
	}

	class SetItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {

			// Entries with a target activity replace this screen. The scan entry has no target and
			// is recognized by its localized title instead.
			SetOption item = (SetOption) av.getItemAtPosition(position);
			if (item.getActivity() != null) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SetMainActivity.this, item.getActivity());
				startActivity(intent);
				SetMainActivity.this.finish();
			}else {
				if(item.title.equals(getResources().getString(R.string.set_menu_scan))){
					openCameraScanner();
				}
				
			}

		}

	}

	/**
	 * Builds the menu entries enabled by the icon activation flags.
	 */
	public List<SetOption> getData() {

		// Flag indexes 0 to 9 each map to one fixed entry, in this order. A null flag array shows
		// every entry except the sensor entry, which needs flag 8 set to 1. With flags
		// {1,0,0,1,0,0,0,1,0,0} the list holds communication, scanner and scan. A non-null array
		// needs at least ten elements, since every index is read.
		LinkedList<SetOption> data = new LinkedList<SetOption>();
		if (globe.getIconActivate() == null || globe.getIconActivate()[0] == 1) {

			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_communication),
					R.drawable.set_communication, SetComminication.class));
		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[1] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_language), R.drawable.set_code,
					SetCode.class));
		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[2] == 1) {
			data.addLast(new SetOption("Printer", R.drawable.set_printer,
					SetPrinter.class));
		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[3] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_scanner), R.drawable.set_scanner,
					SetScanner.class));
		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[4] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_path), R.drawable.set_file, SetFile.class));
		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[5] == 1) {
			data.addLast(new SetOption("POS", R.drawable.set_file, SetPos.class));
		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[6] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_gps), R.drawable.ic_menu_compass,
					SetGPS.class));
		}
		// The null activity marks this as the in-place camera scan action handled by
		// SetItemClickListener.
		if (globe.getIconActivate() == null || globe.getIconActivate()[7] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_scan), R.drawable.set_scan, null));
		}

		if (globe.getIconActivate() != null && globe.getIconActivate()[8] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_sensor), R.drawable.set_sensor,
					SetSensor.class));

		}
		if (globe.getIconActivate() == null || globe.getIconActivate()[9] == 1) {
			data.addLast(new SetOption(getResources().getString(
					R.string.set_menu_ui_si), R.drawable.set_si_ui,
					SetUISI.class));

		}
		return data;

	}

	/**
	 * One menu entry: its label, drawable resource and the activity class to launch, where a null
	 * class means the action is handled inside this activity.
	 */
	public class SetOption {

		private String title;
		private int iconRes;
		private Class activity;

		public SetOption(String title, int iconRes, Class activity) {
			this.title = title;
			this.iconRes = iconRes;
			this.activity = activity;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public Class getActivity() {
			return activity;
		}

		public void setActivity(Class activity) {
			this.activity = activity;
		}

	}

	@Override
	public void handlerResult(Result rawResult, Bitmap barcode) {
		scanUtil.closeCaptureDialog();
		if(!TextUtils.isEmpty(rawResult.getText().trim())){
			
			String[] parts = rawResult.getText().trim().split(",");
			for(int i = 0 ;i < parts.length ; i++){
				if(i == 0){ // address
					if(isAddress(parts[i])){
						editor.putString("address", parts[i]);
					}
				}else if(i == 1){
					if(isNumber(parts[i])){
						editor.putString("port", parts[i]);
					}
				}else if(i == 2){
					if(isNumber(parts[i])){
						editor.putString("ht_group", parts[i]);
					}
				}else if(i == 3){
					// Encoding names match case-insensitively to fixed positions in the
					// language_code array, and an unknown name leaves content_code unchanged.
					if(parts[i].equalsIgnoreCase("utf-8")){
						editor.putString("content_code", getResources().getStringArray(R.array.language_code)[4]);
					}else if(parts[i].equalsIgnoreCase("iso-8859-1")){
						editor.putString("content_code", getResources().getStringArray(R.array.language_code)[0]);
					}else if(parts[i].equalsIgnoreCase("ms932")){
						editor.putString("content_code", getResources().getStringArray(R.array.language_code)[1]);
					}else if(parts[i].equalsIgnoreCase("big5")){
						editor.putString("content_code", getResources().getStringArray(R.array.language_code)[2]);
					}else if(parts[i].equalsIgnoreCase("gbk")){
						editor.putString("content_code", getResources().getStringArray(R.array.language_code)[3]);
					}
				}
			}
			editor.commit();
			globe.setActive(false);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The preview size comes from the zxing_dialog_size preference in WIDTHxHEIGHT form, so the
	 * default 640x480 gives width 640 and height 480. This activity is registered as the result
	 * callback before the dialog opens.
	 */
	public void openCameraScanner() {
		if (scanUtil == null) {
			scanUtil = ZxingScanUtil.getIntance();
		}
		
		String size = getSharedPreferences("setAddress",
				MODE_PRIVATE).getString("zxing_dialog_size", "640x480");
		int width = Integer.parseInt(size.split("x")[0]);
		int height = Integer.parseInt(size.split("x")[1]);
		scanUtil.previewWidth = width;
		scanUtil.previewHeight = height;
		scanUtil.setActivityAndCallBack(SetMainActivity.this,
				SetMainActivity.this);
		scanUtil.showDialogCapture();
	}
	
	public static boolean isAddress(String addr){
		
		/* ipv4 address */
		String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
		Pattern pattern = Pattern.compile(regex);  
		Matcher matcher = pattern.matcher(addr);  
		if(matcher.matches()){  
			return true;
		}
		/* domain name */
		regex = "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$";
		pattern = Pattern.compile(regex);  
		matcher = pattern.matcher(addr);  
		if(matcher.matches()){  
			return true;
		}
		
		
		/* ipv6 format 1 */
		regex ="^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
		pattern = Pattern.compile(regex);  
		matcher = pattern.matcher(addr);  
		if(matcher.matches()){  
			return true;
		}
		
		/* ipv6 format 2 */
		regex = "^(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4})*)?)::((([0-9A-Fa-f]{1,4}:)*[0-9A-Fa-f]{1,4})?)$";
		pattern = Pattern.compile(regex);  
		matcher = pattern.matcher(addr);  
		if(matcher.matches()){  
			return true;
		}
		
		return false;
	}
	
    /**
     * Accepts one or more digits only, so an empty string or a sign is rejected. The value is not
     * range-checked, so 99999 passes as a port.
     */
    public boolean isNumber(String value) {
        return Pattern.compile("[0-9]+").matcher(value).matches();
    }
}
