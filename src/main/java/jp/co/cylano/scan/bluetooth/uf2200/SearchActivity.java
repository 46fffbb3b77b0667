/*
 * Runs a radar screen that guides the user toward RFID tags. onCreate reads either a list of
 * target EPCs or an EPC list plus an exclusion list from the launching intent, sizes the radar,
 * and pushes a comma-separated config string into a MelnoNix instance. The start and stop buttons
 * go through onClick to one of two MelnoNix start calls or its stop call, and a spinner stays up
 * until a library callback or a non-zero return dismisses it. While a search runs, MelnoNix calls
 * positionMoveEvent, deviceSensorEvent and rssiEvent, which draw on the PickRadarView. The button
 * handler, these callbacks and onDestroy share the isStartSearch, startPositionMoveEvent and
 * isConnect flags.
 */
package jp.co.cylano.scan.bluetooth.uf2200;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.melnonix.DeviceSensorListener;
import jp.co.melnonix.MelnoNix;
import jp.co.melnonix.PickRadarView;
import jp.co.melnonix.PositionMoveEventListener;
import jp.co.melnonix.RssiEventListener;
import jp.co.melnonix.callback.EPCDataEvent;
import jp.co.melnonix.callback.FinCallback;
import jp.co.melnonix.callback.SettingEndEvent;
import jp.co.melnonix.callback.TriggerOffEvent;
import jp.co.melnonix.callback.TriggerOnEvent;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.talvito.TecRfidSuite;

/**
 * Radar screen for locating RFID tags.
 */
public class SearchActivity extends Activity implements View.OnClickListener, PositionMoveEventListener, DeviceSensorListener,
		RssiEventListener {

	/**
	 * Static, so every instance of this screen shares one suite reference, and onDestroy sets it
	 * to null for all of them.
	 */
	private static TecRfidSuite mLib = TecRfidSuite.getInstance();

	/**
	 * Fetches the singleton again when onDestroy has cleared the static field, so a newly created
	 * screen still passes a non-null suite to the start calls.
	 */
	public TecRfidSuite getmLib() {
		if (mLib == null)
			mLib = TecRfidSuite.getInstance();
		return mLib;
	}

	private ProgressDialog mProgressDialog = null;
	/**
	 * True from showProgress until the runnable posted by dismissProgress runs. While it is true,
	 * the dialog's key listener consumes Back.
	 */
	private boolean isShowProgress = false;

	private ImageView mSearchStartBtn = null;
	private ImageView mSearchStopBtn = null;
	private TextView mEpcText = null;
	private PickRadarView mPickRadarView = null;
	private SurfaceView mRadarSurfaceView = null;
	public static final String KEY_TARGET = "target";

	private String config;

	/**
	 * Both power defaults are kept unless the config supplies a value from 1 to 31. Both are
	 * passed to whichever start call runs.
	 */
	private int handyPower = 19;
	private int findPower = 9;
	/**
	 * The latest angle and power from positionMoveEvent, kept so that deviceSensorEvent can redraw
	 * the target between position events.
	 */
	private float absoluteAngle = 0;
	private float power = 0;
	/**
	 * Set before a start call is made, so a second tap on start returns early instead of starting
	 * twice.
	 */
	private boolean isStartSearch = false;
	private boolean startPositionMoveEvent = false;
	private String searchTarget = null;
	/**
	 * Created while the activity is constructed, which is on the main thread, so runnables posted
	 * here may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * True walks mEpcValues one target per start. False reads any tag from mEpcCodeList and shows
	 * each EPC as it is read.
	 */
	private boolean isSelectedEPC = true;
	private ArrayList<String> mEpcCodeList = null;
	private ArrayList<String> mExclusionList = null;

	public static final String KEY_EPCLIST = "epclist";
	public static final String KEY_EXCLUSIONLIST = "exclusionlist";
	public static final String KEY_SELECTE_SIZE = "selectSize";
	public static final String KEY_SELECTED_EPC = "isSelectedEPC";

	public static final int OFFSET_SIZE = 32;
	public static final int SELECT_SIZE = 58;
	/**
	 * Stays 58 unless list mode receives KEY_SELECTE_SIZE. OFFSET_SIZE is passed as the offset to
	 * both start calls.
	 */
	private int selectSize = SELECT_SIZE;

	/**
	 * Consumed from the front, one entry for each press of start.
	 */
	private ArrayList<String> mEpcValues;

	private MelnoNix melnoNix;

	/**
	 * Cleared in onDestroy. The position, sensor and RSSI callbacks, and the finish callback of
	 * the single-target start, check it and skip all UI work afterwards.
	 */
	private boolean isConnect = true;

	public MelnoNix getMelnoNix() {
		return melnoNix;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		melnoNix = new MelnoNix(getApplicationContext());

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.search);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to true, so an intent without mode flags runs the
			// single-target mode.
			isSelectedEPC = intent.getBooleanExtra(KEY_SELECTED_EPC, true);
			if (isSelectedEPC) {
				mEpcValues = intent.getStringArrayListExtra(KEY_TARGET);
			} else {
				mEpcCodeList = intent.getStringArrayListExtra(KEY_EPCLIST);
				mExclusionList = intent.getStringArrayListExtra(KEY_EXCLUSIONLIST);
				selectSize = intent.getIntExtra(KEY_SELECTE_SIZE, selectSize);
			}

			config = intent.getStringExtra("rfid.search_config");
			// Landscape is requested unless the intent explicitly passes false.
			boolean isLandscape = intent.getBooleanExtra("isLandscape", true);
			if (isLandscape)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		lin_content = (LinearLayout) findViewById(R.id.lin_content);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View radar_surfaceView = findViewById(R.id.radar_surfaceView);
		if (radar_surfaceView instanceof SurfaceView)
			mRadarSurfaceView = (SurfaceView) radar_surfaceView;

		// The radar view is built on the same surface that inflateView resizes next. Settings are
		// applied last, once the MelnoNix instance and the views exist.
		mPickRadarView = new PickRadarView(this, mRadarSurfaceView, R.drawable.img_radar, R.drawable.img_me,
				R.drawable.img_target);

		inflateView();

		settingFixFinderLiblary(config);
	}

	private LinearLayout lin_content;

	/**
	 * Sizes the radar to a fraction of the shorter screen side and attaches the
	 * button bar matching the current orientation.
	 */
	private void inflateView() {
		LinearLayout linearLayout;

		float radarSize = 0;
		// For example, a 1920x1080 display in landscape gives 1080 × 0.5 = 540 px. A 1080x1920
		// display in portrait gives 1080 × 2/3 = 720 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_land, null);
			radarSize = 0.5f;

		} else {
			linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_port, null);
			radarSize = 2f / 3f;
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Takes the shorter side, so the square radar fits in either orientation.
		if (width > height) {
			width = height;
		}
		int radarPixels = (int) (width * radarSize);

		width = radarPixels;
		height = radarPixels;

		// The radar's layout params are cast to the LinearLayout type, so the surface must sit
		// directly in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRadarSurfaceView.getLayoutParams();
		params.width = width;
		params.height = height;

		mRadarSurfaceView.setLayoutParams(params);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		linearLayout.setLayoutParams(btnParams);

		// The buttons are looked up again in each newly inflated bar, so onClick's identity checks
		// compare against the views currently shown.
		mSearchStartBtn = (ImageView) linearLayout.findViewById(R.id.searchstart_btn);
		mSearchStartBtn.setOnClickListener(this);
		mSearchStopBtn = (ImageView) linearLayout.findViewById(R.id.searchstop_btn);
		mSearchStopBtn.setOnClickListener(this);

		mEpcText = (TextView) linearLayout.findViewById(R.id.epc_text);

		// Clears the old bar before adding the new one, so a re-inflate after a rotation replaces
		// the bar instead of stacking a second one.
		if (linearLayout.getChildCount() > 0)
			lin_content.removeAllViews();

		lin_content.addView(linearLayout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-running inflateView swaps the bar layout and recomputes the radar size for the new
		// orientation without touching search state.
		inflateView();
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchStartBtn) {
			if (isStartSearch) {
				return;
			}
			// Listeners are registered and the radar is cleared on every start. Any exception from
			// a start call is answered with a stop, and the stop's callback resets the flags.
			isStartSearch = true;
			showProgress();
			getMelnoNix().setPositionMoveListener(this);
			getMelnoNix().setDeviceSensorListener(this);
			getMelnoNix().setRssiListener(this);
			mPickRadarView.clearRadar();

			if (isSelectedEPC) {
				try {
					searchStartWithCallback(OFFSET_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
					searchStopWithCallback();
				}
			} else {
				// Cleared because dataEvent fills this text with the tags read during the new
				// search.
				mEpcText.setText("");
				try {
					searchStartWithReadingTagCallback(mEpcCodeList, OFFSET_SIZE, selectSize, mExclusionList);
				} catch (final Exception e) {
					e.printStackTrace();
					searchStopWithCallback();
				}
			}
		} else if (v == mSearchStopBtn) {
			if (!isStartSearch) {
				return;
			}
			// isStartSearch is not cleared here. It stays true until the stop callback runs, so
			// another start tap is ignored meanwhile.
			showProgress();

			searchStopWithCallback();
		}
	}

	/**
	 * Applies the search settings. The config is a comma separated list:
	 * handyPower, findPower, Q value, continuitySuccessCount,
	 * continuityEndSuccessCount, continuityLostCount, limitRiseIncrement,
	 * vibration (1 = on, 2 = off). Defaults are used when it is missing or short.
	 *
	 * @param config
	 */
	private void settingFixFinderLiblary(String config) {
		// Three paths: eight or more numeric fields apply the parsed values, while a shorter or
		// empty string applies fixed defaults. Fields beyond the eighth are ignored. A non-numeric
		// field makes Integer.parseInt throw NumberFormatException out of onCreate.
		if (!TextUtils.isEmpty(config)) {
			String[] split = config.split(",");
			if (split.length >= 8) {
				// For example, "19,9,4,1,3,3,3,1" gives handyPower 19, findPower 9, Q 4, counts
				// 1/3/3 and rise increment 3, and turns vibration on.
				int i_handyPower = Integer.parseInt(split[0]);
				int i_findPower = Integer.parseInt(split[1]);
				int i_handyQValuey = Integer.parseInt(split[2]);
				int i_continuitySuccessCount = Integer.parseInt(split[3]);
				int i_continuityEndSuccessCount = Integer.parseInt(split[4]);
				int i_continuityLostCount = Integer.parseInt(split[5]);
				int i_limitRiseIncrement = Integer.parseInt(split[6]);
				int i_useVibration = Integer.parseInt(split[7]);

				getMelnoNix().logLevel = 2;
				getMelnoNix().logEnableConsol = true;
				getMelnoNix().logEnableFile = true;
				getMelnoNix().setLog();

				// Values of 0, negative values and values of 32 or more are ignored, leaving the
				// field default of 19 or 9.
				if (i_handyPower > 0 && i_handyPower < 32) {
					this.handyPower = i_handyPower;
				}
				if (i_findPower > 0 && i_findPower < 32) {
					this.findPower = i_findPower;
				}

				getMelnoNix().continuityEndSuccessCount = i_continuityEndSuccessCount;

				getMelnoNix().continuitySuccessCount = i_continuitySuccessCount;
				getMelnoNix().continuityEndSuccessCount = i_continuityEndSuccessCount;
				getMelnoNix().continuityLostCount = i_continuityLostCount;
				getMelnoNix().limitRiseIncrement = i_limitRiseIncrement;

				getMelnoNix().handyQValuey = getHandyQValuey(i_handyQValuey);

				// Any value other than 1 or 2 leaves MelnoNix's own vibration setting unchanged.
				if (i_useVibration == 1) {
					getMelnoNix().useVibration = true;
				} else if (i_useVibration == 2) {
					getMelnoNix().useVibration = false;
				}
			} else {
				getMelnoNix().logLevel = 2;
				getMelnoNix().logEnableConsol = true;
				getMelnoNix().logEnableFile = true;
				getMelnoNix().setLog();

				// The readTimerInterval and volume values are set only on the two default paths. A
				// full config leaves MelnoNix's values for these in place.
				getMelnoNix().continuitySuccessCount = 1;
				getMelnoNix().continuityEndSuccessCount = 3;
				getMelnoNix().continuityLostCount = 3;
				getMelnoNix().limitRiseIncrement = 3;

				getMelnoNix().readTimerInterval = 100;

				getMelnoNix().volume = 0.4F;
			}
		} else {
			getMelnoNix().logLevel = 2;
			getMelnoNix().logEnableConsol = true;
			getMelnoNix().logEnableFile = true;
			getMelnoNix().setLog();

			getMelnoNix().continuitySuccessCount = 1;
			getMelnoNix().continuityEndSuccessCount = 3;
			getMelnoNix().continuityLostCount = 3;
			getMelnoNix().limitRiseIncrement = 3;

			getMelnoNix().readTimerInterval = 100;

			getMelnoNix().volume = 0.4F;
		}

		boolean soundsSet = false;
		// The sound URIs point at raw resources through the android.resource scheme and are added
		// at fixed indexes 0 to 2. A false result from setSoundFile triggers a toast.
		String deviceFolPath = "android.resource://" + getPackageName() + "/";

		ArrayList<Uri> soundUris = new ArrayList<Uri>();
		soundUris.add(0, Uri.parse(deviceFolPath + R.raw.positiveness3));
		soundUris.add(1, Uri.parse(deviceFolPath + R.raw.fin));
		soundUris.add(2, Uri.parse(deviceFolPath + R.raw.beep));
		soundsSet = getMelnoNix().setSoundFile(soundUris);
		if (!soundsSet) {
			showToast("\u97f3\u697d\u30d5\u30a1\u30a4\u30eb\u306e\u6700\u5927\u8a2d\u5b9a\u6570\u3092\u8d85\u3048\u3066\u3044\u307e\u3059");
		}
	}

	/**
	 * Starts searching for the next EPC from the target list.
	 *
	 * @throws Exception
	 */
	private void searchStartWithCallback(int offsetSize) throws Exception {
		// Takes the head of the list. When the list is empty, the previous target is searched
		// again. For example, with [A, B] the starts search A, then B, then B again. The first
		// start with an empty list passes null.
		if (mEpcValues.size() > 0) {
			searchTarget = mEpcValues.get(0);
			mEpcValues.remove(0);
		}
		mEpcText.setText(searchTarget);

		int ret = getMelnoNix().searchStartWithCallback(getmLib(), offsetSize, searchTarget, handyPower, findPower,
				new FinCallback() {

					@Override
					public void finCallback(int error_code, Error error) {
						// Does nothing after onDestroy. Otherwise it dismisses the spinner and,
						// for a non-zero error code, toasts the error's message.
						if (!isConnect)
							return;

						dismissProgress();
						if (error_code == 0) {

						} else {
							showToast(error.getMessage());
						}
					}
				}, new TriggerOnEvent() {

					@Override
					public void triggerOnEvent() {

					}
				}, new TriggerOffEvent() {

					@Override
					public void triggerOffEvent() {

					}
				});

		// A non-zero return clears isStartSearch so that start can be pressed again, and it also
		// dismisses the spinner and toasts the code.
		if (ret != 0) {
			isStartSearch = false;
			dismissProgress();
			showToast("searchStartWithCallback\u5931\u6557\u3000ret = " + ret);
		}
	}

	/**
	 * Starts searching while reading tags that match the EPC list; each read EPC is shown.
	 *
	 * @throws Exception
	 */
	private void searchStartWithReadingTagCallback(ArrayList<String> epcCodeList, int offsetSize, int selectSize,
			ArrayList<String> exclusionList) throws Exception {
		// In this mode the spinner is dismissed by settingEndEvent, not by the finish callback.
		// The finish callback dismisses it only on error.
		int ret = getMelnoNix().searchStartWithReadingTagCallback(getmLib(), epcCodeList, offsetSize, selectSize,
				exclusionList, handyPower, findPower, new SettingEndEvent() {

					@Override
					public void settingEndEvent() {
						dismissProgress();
					}
				}, new EPCDataEvent() {

					@Override
					public void dataEvent(final String resultEpcCode) {
						// Posted through the main-thread handler so that the TextView is updated
						// there. A null EPC leaves the previous text in place.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (resultEpcCode != null)
									mEpcText.setText(resultEpcCode);
							}
						});
					}
				}, new FinCallback() {

					@Override
					public void finCallback(int error_code, Error error) {
						if (error_code == 0) {

						} else {
							dismissProgress();
							showToast(error.getMessage());
						}
					}
				}, new TriggerOnEvent() {

					@Override
					public void triggerOnEvent() {

					}
				}, new TriggerOffEvent() {

					@Override
					public void triggerOffEvent() {

					}
				});
		// Unlike the single-target path, this path also clears startPositionMoveEvent on a
		// non-zero return.
		if (ret != 0) {
			startPositionMoveEvent = false;
			isStartSearch = false;
			dismissProgress();
			showToast("searchStartWithReadingTagCallback\u5931\u6557\u3000ret = " + ret);
		}
	}

	/**
	 * Requests a stop. On a non-zero return the spinner is dismissed and the code is toasted, but
	 * the flags stay set because only the callback clears them.
	 */
	private void searchStopWithCallback() {
		int ret = getMelnoNix().searchStopWithCallback(new FinCallback() {

			@Override
			public void finCallback(int error_code, Error error) {
				// This resets both flags whatever error_code is. Apart from a start call that
				// returns non-zero, it is the only place isStartSearch goes back to false, so a
				// further start is refused until this runs.
				startPositionMoveEvent = false;
				isStartSearch = false;
				dismissProgress();
			}
		});
		if (ret != 0) {
			dismissProgress();
			showToast("searchStopWithCallback\u5931\u6557\u3000ret = " + ret);
		}
	}

	@Override
	public void rssiEvent(int rssi) {
		if (!isConnect)
			return;
		try {
			// Drawing errors are swallowed so that an exception in a library callback does not
			// reach MelnoNix.
			mPickRadarView.drawRssi(rssi);
		} catch (Exception e) {
		}
	}

	// Redraws with the last known target position once a position event has arrived
	@Override
	public void deviceSensorEvent(float currentAngle) {
		if (!isConnect)
			return;
		if (startPositionMoveEvent) {

			try {
				mPickRadarView.drawRadar(absoluteAngle, power, currentAngle);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void positionMoveEvent(float absoluteAngle, float power, float currentAngle) {
		if (!isConnect)
			return;

		this.absoluteAngle = absoluteAngle;
		this.power = power;

		if (!startPositionMoveEvent)
			startPositionMoveEvent = true;

		try {
			mPickRadarView.drawRadar(absoluteAngle, power, currentAngle);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// The stop is requested while melnoNix is still set, before the fields are cleared.
		// Setting isConnect to false makes the checked callbacks that arrive later return early.
		if (isStartSearch) {
			searchStopWithCallback();
		}

		isConnect = false;
		melnoNix = null;
		mLib = null;
		super.onDestroy();
	}

	/**
	 * Creates a new dialog on every call and replaces the reference, so dismissProgress only
	 * dismisses the most recent one. Touches outside the dialog are ignored.
	 */
	protected void showProgress() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		isShowProgress = true;
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (isShowProgress && android.view.KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Dismisses through runOnUiThread, so library callbacks on any thread can call it. It is also
	 * safe to call before any dialog exists.
	 */
	protected void dismissProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				isShowProgress = false;
			}
		});
	}

	protected void showDialog(String title, final String message, String posistiveName, String negativeName) {

		showDialog(title, message, posistiveName, negativeName, null, null);
	}

	protected void showDialog(String title, final String message, String posistiveName, String negativeName, Runnable positiveAction,
			Runnable negativeAction) {
	}

	/**
	 * Posted to the UI thread because the start, stop and finish paths call it from library
	 * callbacks.
	 */
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service or the application
	 * context, launch this screen. All extras come from the given bundle.
	 */
	public static void startSearchActivity(Context c, Bundle bundle) {
		Intent intent = new Intent(c, SearchActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	/**
	 * Accepts values from 0 to 10 inclusive. For example, 7 stays 7, while 11 or -1 becomes 4.
	 */
	private int getHandyQValuey(int handyQValuey) {
		// Out-of-range Q values fall back to 4
		if (handyQValuey < 0 || handyQValuey > 10) {
			handyQValuey = 4;
		}

		return handyQValuey;
	}
}
