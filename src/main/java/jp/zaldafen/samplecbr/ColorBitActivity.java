package jp.zaldafen.samplecbr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.zaldafen.decodelib.CBCode;
import jp.zaldafen.decodelib.CBDecoder.ColorType;
import jp.zaldafen.samplecbr.callback.ColorBitCallBackInterface;

/**
 * The ColorBit reading screen. CBController decodes the camera frames; each read is handed to
 * the callback, whose answer CBController draws. In list mode the IDs read are listed and "select"
 * returns them (result 101, extra "results"); in glasses mode the script's data is shown beside
 * the preview and the close button returns 102. Back returns RESULT_CANCELED.
 */
public class ColorBitActivity extends Activity implements View.OnClickListener {

	public static final int RESULT_SELECT = 101;
	public static final int RESULT_CLOSE = 102;

	/** Glasses mode: the script's data beside the preview instead of the ID list. */
	public boolean isglasses;

	public Handler handler = new Handler();

	/** Seconds after the last read before the shown results are cleared. */
	public int clearTime;

	public String focus_mode;

	private String input_name;
	private ColorBitCallBackInterface callback;
	private CBController controller;
	private boolean light;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		input_name = intent.getStringExtra("input_name");
		focus_mode = intent.getStringExtra("focus_mode");
		callback = (ColorBitCallBackInterface) intent.getSerializableExtra("callback");
		isglasses = intent.getBooleanExtra("colorbit_isglasses", false);
		clearTime = intent.getIntExtra("colorbit_time", 5);

		setContentView(isglasses ? R.layout.colorbit_orientation_glasses : R.layout.colorbit);
		controller = new CBController(this, (FrameLayout) findViewById(R.id.previewFrame));
		if (isglasses) {
			Button close = (Button) findViewById(R.id.Confirm);
			String text = intent.getStringExtra("button_text");
			if (text != null) {
				close.setText(text);
			}
			close.setOnClickListener(this);
		} else {
			findViewById(R.id.select).setOnClickListener(this);
			findViewById(R.id.clear).setOnClickListener(this);
			findViewById(R.id.flash_open).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume();
	}

	@Override
	protected void onPause() {
		controller.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		controller.releaseCamera();
		super.onDestroy();
	}

	/**
	 * Hands the IDs read, comma separated, to the callback, on CBController's worker thread, and
	 * keeps its answer for drawing.
	 */
	public void call(CBCode[] codes) {
		if (callback == null) {
			return;
		}
		StringBuilder params = new StringBuilder();
		for (CBCode code : codes) {
			params.append(params.length() == 0 ? "" : ",").append(code.getId());
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int codingType = Integer.parseInt(pref.getString("codingType", "0"));
		int colorType = 0;
		for (ColorType type : ColorType.values()) {
			if (type.name().equals(pref.getString("colorType", ""))) {
				colorType = type.ordinal();
			}
		}
		controller.result = callback.call(codingType, colorType, params.toString(), getApplication());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select) {
			Intent data = new Intent();
			data.putExtra("results", new ArrayList<String>(controller.resultlist));
			data.putExtra("input_name", input_name);
			setResult(RESULT_SELECT, data);
			finish();
		} else if (id == R.id.clear) {
			controller.clearColorBitInfo();
		} else if (id == R.id.flash_open) {
			light = !light;
			controller.setLight(light);
		} else if (id == R.id.Confirm) {
			setResult(RESULT_CLOSE, new Intent().putExtra("input_name", input_name));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent().putExtra("input_name", input_name));
		finish();
	}
}
