/*
 * Collects 2D code and menu command texts that the shared decoder reads while the scan trigger is
 * held, and returns them to the caller on Back. onCreate takes the decoder from OcrReadActivity
 * and registers a listener that adds each new non-empty text to mCodeCommandList and shows it;
 * onDestroy unregisters that listener. Pressing the trigger starts a menu read, and releasing a
 * key stops it.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.talrelin.solomon.sdk.SolomonDecoderOcr;
import jp.talrelin.solomon.sdk.SolomonMenuEventArgs;
import jp.talrelin.solomon.sdk.SolomonMenuEventListener;

/**
 * 2DCode and Menu command Activity
 */
public class CodeCommandActivity extends Activity 
{
	private	static final int msKeyCodeForBackTrigger = 123; // key code of the scan trigger

	/**
	 * Static, and set again in every onCreate from OcrReadActivity.
	 */
	private static SolomonDecoderOcr msSolomonDecoder;
	private List<String> mCodeCommandList = new ArrayList<String>();
	/**
	 * True while no read is running. It makes each trigger press start only one read and each
	 * release stop that read once.
	 */
	private boolean mIsReleasedScanButton = true;
	private long mReleasedTimeMillisecond = 0;
	private SolomonMenuEventListener mSolomonMenuEventListener = null;

	/**
	 * Activity Life Cycle 
	 * 
	 * onCreate 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_2dcode_command);

		msSolomonDecoder = OcrReadActivity.GetSolomonDecoderOcr();
		
		// for 2Dcode and command
		mCodeCommandList.clear();
		
		mSolomonMenuEventListener = new SolomonMenuEventListener()
		{
			@Override
			public void onDecodeSucceeded(final Object sender, final SolomonMenuEventArgs result)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String utf8Str = result.textUtf8();
						// Runs on the UI thread, so the list is touched only there. A text that is
						// read again is added only once.
						if (null != utf8Str && 0 < utf8Str.length() && !mCodeCommandList.contains(utf8Str))
						{
							mCodeCommandList.add(utf8Str);
							TextView textViewCommand = (TextView)findViewById(R.id.text_view_2dcode_command);
							textViewCommand.setTextSize(20);
							textViewCommand.setText(utf8Str);
						}
					}
				});
			}
		};
		msSolomonDecoder.addEventListener(mSolomonMenuEventListener);
	}

	
	/**
	 * Activity Life Cycle 
	 * 
	 * onKeyDown 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 300 ms must pass after the trigger is released before reading again
		if(mIsReleasedScanButton && msKeyCodeForBackTrigger == keyCode && (0 == mReleasedTimeMillisecond || (300L < (System.currentTimeMillis() - mReleasedTimeMillisecond))) && msSolomonDecoder.isReadyToDecode())
		{
			// Cleared before startMenu so that key repeats while the trigger is held do not start
			// it again. Example: after a release at time t, a press at t+200 ms is ignored and one
			// at t+301 ms starts reading; exactly 300 ms is still too soon.
			mIsReleasedScanButton = false;
			// start to read 2Dcode and command
			msSolomonDecoder.startMenu();
		}
		
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			Intent returnIntent = new Intent();

			// The array keeps the order in which the texts were first read.
			String[] str_array = mCodeCommandList.toArray(new String[mCodeCommandList.size()]);
			returnIntent.putExtra("2Dcode_command", str_array);

			// Set return data
			setResult(RESULT_OK,returnIntent);
			return super.onKeyDown(keyCode,event);
		}
		else
		{
			return super.onKeyDown(keyCode,event);
		}
	}


	/**
	 * Activity Life Cycle
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The release of any key ends a running read, not only the trigger key, and records the
		// time used for the 300 ms wait.
		if (!mIsReleasedScanButton)
		{
			// stop to read
			msSolomonDecoder.stopMenu();
			mIsReleasedScanButton = true;
			mReleasedTimeMillisecond = System.currentTimeMillis();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Activity Life Cycle
	 * 
	 * onResume
	 */
	@Override
    public void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Activity Life Cycle
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * Activity Life Cycle 
	 * 
	 * onDestroy 
	 */
	@Override 
	public void onDestroy() 
	{
		super.onDestroy();
		// Removing the listener stops the static decoder from calling back into this destroyed
		// activity.
		msSolomonDecoder.removeEventListener(mSolomonMenuEventListener);
	}

}
