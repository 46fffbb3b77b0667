/*
 * Shows a confirmation screen. The OK button returns RESULT_OK and closes, while the back key
 * returns RESULT_CANCELED, so the caller can tell the two exits apart.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * デフォルトメニューに関するアクティビティ.
 * 
 */
public class MenuDefaultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_menu_default);
		
        View button = findViewById(R.id.button_menu_default_ok);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	// The result intent carries no extras; only the result code matters.
	        	Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
	            finish();
			}
        });
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Marks the exit as cancelled before the superclass handles the back key.
        	setResult(RESULT_CANCELED, new Intent());
        	break;
		default:
			// 処理なし.
			break;
		}

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onResume() {
		// These lifecycle overrides only delegate to Activity.
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
