/*
 * Hosts the AR camera screen. On create it reads a serialized callback and AR parameters from the
 * launching intent and registers one native marker per comma-separated ID. It then sizes and
 * positions the window from those parameters. On resume it builds a camera surface and a
 * translucent GL overlay and attaches both to the layout; on pause it removes them again. Native
 * start, stop and destroy follow onStart, onStop and onDestroy. Orientation goes to the native
 * side as 1 for landscape and 0 otherwise, and any EPSON device is forced to 0 at creation.
 */
package jp.pelveno.ar.arSample;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.jaltavik.ar.artk.webcamera.bt2000.ARBT2000CameraSurface;
import jp.co.jaltavik.ar.artoolkit.ARNative.NativeInterface;
import jp.co.jaltavik.ar.artoolkit.ARSample.R;
import jp.co.jaltavik.ar.artoolkit.Camera.CameraSurface;
import jp.pelveno.ar.arSample.bean.ARParams;
import jp.pelveno.ar.arSample.io.ARCallback;

import org.json.JSONArray;

public class ARSimpleActivity extends Activity {

	/**
	 * to debug use
	 */
	private static final String TAG = "ARSimpleActivity";

	/**
	 * markers.dat path
	 */
	protected String markersFilePath = "Data/markers.dat";

	/**
	 * camera preview
	 */
	private CameraSurface camSurface;

	/**
	 * main layout
	 */
	private FrameLayout mainLayout;

	/**
	 * GL drawer.
	 */
	private GLSurfaceView glView;

	/**
	 * orientation
	 */
	private int orientation;

	/**
	 * res nativeOrentation
	 */
	private int nativeOrientation = 1;

	/**
	 * Epson BT model number
	 */
	private int epsonBTModelNumber = 300;

	/**
	 * is EPSON BT answer
	 */
	private boolean isEpsonBT = false;

	public Handler handler = new Handler();

	/**
	 * AR Parameter
	 */
	ARParams arParams;

	/**
	 * AR Callback
	 */
	ARCallback backInterface;

	JSONArray marker;

	/**
	 * 処理対象のマーカーのID
	 */
	Integer[] markArr;

	Map<Integer,String> markerLst = new HashMap<Integer,String>();

	/**
	 * 端末幅
	 */
	int window_Width =0;

	/**
	 * 端末高さ
	 */
	int window_Height =0;


	/**
	 * called on create activity
	 */
	 @Override
    public void onCreate(Bundle savedInstanceState) {
		// check EPSON BT
		if (Build.MANUFACTURER.equals("EPSON")) {
			// Any EPSON manufacturer sets this flag, even when the model matches none of the
			// branches below; then epsonBTModelNumber keeps its default of 300.
			isEpsonBT = true;
			if (Build.MODEL.equals("embt2")) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    epsonBTModelNumber = 200;
			    Log.d(TAG, "MODEL : " + Build.MODEL );
			} else if (Build.MODEL.equals("bt2pro")){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    epsonBTModelNumber = 2000;
				Log.d(TAG, "MODEL : " + Build.MODEL );
			} else if (Build.MODEL.equals("embt3s")){
			     getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			     epsonBTModelNumber = 300;
			     Log.d(TAG, "MODEL : " + Build.MODEL );
			}
		}

		// Disply MODEL / MAKER
		Log.d(TAG, "Maker :"+ Build.MANUFACTURER + "/ Model : " + Build.MODEL );

    	super.onCreate(savedInstanceState);

    	// get Orientation
		orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			nativeOrientation = 1;
			Log.d(TAG, "Orientation :" + orientation);
		} else { nativeOrientation = 0;	}

		// for EPSON BT
		if (isEpsonBT) {
			// The EPSON override applies only here; onConfigurationChanged later recomputes the
			// value from the new configuration alone.
			nativeOrientation = 0;
		}
		NativeInterface.nativeSetOrientation(nativeOrientation);

		// Order matters: createNative runs parseSetting, which loads arParams, and both setWindow
		// and onResume read arParams afterwards.
		setCallback();
		createNative();
		setContentView(R.layout.armain);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		NativeInterface.nativeSetDelayCount(10);

		setWindow();

    }

	/**
	 * invoked on start
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");

		// The layout is looked up here, so setContentView in onCreate must already have run.
		mainLayout = (FrameLayout) findViewById(R.id.arSample);
		NativeInterface.nativeStart();
	}

	/**
	 * invoked on resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Only the model numbered 2000 gets the BT2000 surface; every other device, including
		// other EPSON models, uses ARSimpleCameraSurface.
		if (isEpsonBT && epsonBTModelNumber == 2000) {
			camSurface = new ARBT2000CameraSurface(this, nativeOrientation);
		} else {
			camSurface = new ARSimpleCameraSurface(this, nativeOrientation);
		}

		glView = new GLSurfaceView(ARSimpleActivity.this);
		// RGBA at 8 bits each, a 16-bit depth buffer and no stencil; the translucent format lets
		// the overlay draw over the layout.
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		glView.setRenderer(new ARSimpleRenderer(this, arParams.getColors(),
				arParams.getMarkerPointer(), arParams.getVertexPointer(),
				isEpsonBT, epsonBTModelNumber));
		glView.setZOrderMediaOverlay(true);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The camera surface is added at 1x1 pixel, so only the GL view fills the layout; both
			// orientation branches do the same.
			mainLayout.addView(camSurface, new ViewGroup.LayoutParams(1, 1));
			mainLayout.addView(glView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			mainLayout.addView(camSurface, new ViewGroup.LayoutParams(1, 1));
			mainLayout.addView(glView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}

		// Touch focus is wired only for non-EPSON devices, where camSurface is always an
		// ARSimpleCameraSurface, so the cast below holds.
		if (!isEpsonBT) {
			camSurface.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On finger lift the touch is turned into 0..1 fractions, rotated in portrait:
					// on a 1080x1920 portrait surface, a touch at x=270, y=960 gives ax=0.5 and
					// ay=(1080-270)/1080=0.75.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float ax;
						float ay;
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							ax = event.getX() / camSurface.getWidth();
							ay = event.getY() / camSurface.getHeight();
						} else {
							ax = event.getY() / camSurface.getHeight();
							ay = (camSurface.getWidth() - event.getX())
									/ camSurface.getWidth();
						}
						((ARSimpleCameraSurface) camSurface).setAutofocus(ax,
								ay);
					}
					// Returning true for every event keeps the gesture delivered to this listener,
					// so ACTION_UP arrives.
					return true;
				}
			});
		}

		if (glView != null) {
			glView.onResume();
		}
	}

	/**
	 * invoked on pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		if (glView != null) {
			glView.onPause();
		}
		// onResume creates fresh views each time, so removing them here keeps them from piling up
		// across pause and resume cycles.
		mainLayout.removeView(glView);
		mainLayout.removeView(camSurface);
	}

	/**
	 * invoked on stop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		NativeInterface.nativeStop();
	}

	/**
	 * invoked on destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		NativeInterface.nativeDestroy();

	}

	/**
	 * invoked on configuration changed
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged()");
		// Maps landscape to 1 and anything else to 0, matching onCreate but without the EPSON
		// override.
		NativeInterface.nativeSetOrientation(newConfig.orientation ==
				Configuration.ORIENTATION_LANDSCAPE?1:0);
	}


	/////////////////////////////////////////////////
	//設定    ////////////////////////////////////////////////
	/////////////////////////////////////////////////

	/**
	 * コールバック設定
	 */
	private void setCallback(){
		// The launching intent must carry an ARCallback under "AR"; the callback is handed this
		// activity.
		backInterface = (ARCallback)getIntent().getSerializableExtra("AR");
		backInterface.setActivity(this);
	}

	/**
	 * Window設定
	 */
	private void setWindow(){

		Display disp = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();

		window_Width = disp.getWidth();
		window_Height = disp.getHeight();

		// The window is sized to the full display, so the centering offsets below are zero: with
		// arParams y=40 and contentTop=100, params.y becomes 140.
		params.width = window_Width;
		params.height = window_Height;

		int contentTop = getIntent().getIntExtra("contentTop", 0);

		params.x = arParams.getX() - (disp.getWidth()- params.width)/2;
		params.y = arParams.getY() - (disp.getHeight()- params.height)/2 + contentTop;

		getWindow().setAttributes(params);
	}


	/////////////////////////////////////////////////
	//AR処理    ////////////////////////////////////////////////
	/////////////////////////////////////////////////

	/**
	 * Parseする
	 */
	private void parseSetting() {

		// The intent must carry ARParams under "ARParam".
		arParams =  (ARParams)getIntent().getSerializableExtra("ARParam");

		String marks = arParams.getMarkers();
		// "3,7" yields [3, 7]; an empty string, a space or a non-numeric entry makes parseInt
		// throw NumberFormatException.
		String[] markersArr = marks.split(",");
		markArr = new Integer[markersArr.length];
		for(int i =0 ;i < markersArr.length ; i++){
			markArr[i] =Integer.parseInt(markersArr[i]);
		}
	}

	/**
	 * native create for multi markers
	 */
	private void createNative() {
		parseSetting();

		int size = arParams.getMarkerSize();
		// Negative marker sizes are clamped to 0.
		if (size < 0 ) {size = 0;}

		for (Integer r : markArr) {
			// Registers each marker with a config string such as "single_barcode;3;80": one native
			// create per ID, all with the same size.
			NativeInterface.nativeCreate(this, "single_barcode" +";" + r + ";" + size);
		}
	}



}
