/*
 * Full-screen signature pad. It reads colors, pen width, a background image and a target folder
 * from the launching intent, then lets the user draw on a LinePathView. On save it writes a PNG
 * and returns its file name together with the component index.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

import jp.co.cylano.ht.view.LinePathView;

public class SignatureActivity extends Activity {

	int width ;
	int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		// The caller chooses the orientation, with portrait as the default.
		setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		// The window is stretched to the display's full pixel size.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
		initView();
	}

	private void initView() {
		final LinePathView mPathView = (LinePathView) findViewById(R.id.linePathView);
		Button btnClear = (Button) findViewById(R.id.clear);
		Button btnSave = (Button) findViewById(R.id.save);
		Button btnBack = (Button) findViewById(R.id.back);
		// The defaults are a white background, a black pen and a pen width of 5.
		final int bgColor = getIntent().getIntExtra("bgColor", 0xffffffff);
		final int fgColor = getIntent().getIntExtra("fgColor", 0xff000000);
		final int fontSize = getIntent().getIntExtra("fontSize", 5);
		final int componentIndex = getIntent().getIntExtra("componentIndex", 0);
		// filePath is joined directly to the file name, so it has to end with a separator.
		final String filePath = getIntent().getStringExtra("filePath");
		final String imgPath = getIntent().getStringExtra("imgPath");
		final boolean isPulling = getIntent().getBooleanExtra("isPulling", false);
		mPathView.setBackColor(bgColor);
		mPathView.setIsPulling(isPulling);
		mPathView.setBackBitmap(BitmapFactory.decodeFile(imgPath));
		mPathView.setPaintWidth(fontSize);
		mPathView.setPenColor(fgColor);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back closes the activity without setting a result.
				SignatureActivity.this.finish();
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPathView.clear();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saving needs at least one stroke; otherwise a warning toast is shown and the pad
				// stays open.
				if (mPathView.getTouched()) {
					try {
						// The name is the current time in milliseconds plus ".png". The result
						// carries fileName and componentIndex back with RESULT_OK.
						String fileName = System.currentTimeMillis() + ".png";
						Intent intent = new Intent();
						intent.putExtra("fileName", fileName);
						intent.putExtra("componentIndex", componentIndex);
						mPathView.save(filePath + fileName, true, 0);
						setResult(RESULT_OK, intent);
						SignatureActivity.this.finish();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(SignatureActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(SignatureActivity.this, getResources().getString(R.string.signature_input_warn),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
