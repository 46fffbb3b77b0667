/*
 * Runs a Solomon OCR decoder from an Android activity. On creation it builds one SolomonDecoderOcr
 * held in a static field, routes the decoder's events to the preview view and the result text,
 * checks the license, and reloads the settings file kept in the app's private files directory.
 * Options-menu items start helper activities, passing the decoder's current settings as serialized
 * strings or enum names in intent extras. onActivityResult applies what those activities return
 * and, for most of them, saves the decoder settings back to that private file so the next launch
 * reloads them. A hardware key starts decoding while it is held and stops it on release.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jp.talrelin.solomon.sdk.Ocr;
import jp.talrelin.solomon.sdk.Scan;
import jp.talrelin.solomon.sdk.SolomonDecoderOcr;
import jp.talrelin.solomon.sdk.SolomonEventArgs;
import jp.talrelin.solomon.sdk.SolomonEventListener;
import jp.talrelin.solomon.sdk.SolomonImageEventArgs;
import jp.talrelin.solomon.sdk.SolomonMenuExpiration;
import jp.talrelin.solomon.sdk.SolomonMenuGeneric;
import jp.talrelin.solomon.sdk.SolomonMenuGroup;
import jp.talrelin.solomon.sdk.SolomonMenuImage;
import jp.talrelin.solomon.sdk.SolomonMenuRows;

public class OcrReadActivity extends Activity
{
	/**
	 * Request codes 1001 to 1012 tell onActivityResult which helper activity a result came from,
	 * so each must stay distinct; the paired file names are passed to OpenFileActivity as its
	 * "file_name" extra.
	 */
	private static final int msLicenseRequestCode = 1001;
	private static final String msLicenseFileName = "fft_license.txt";
	
	private static final int msSettingLoadRequestCode = 1002;
	private static final String msSettingFileName = "solomon_ocr.ini";
	
	private static final int msSettingSaveRequestCode = 1003;
	
	private static final int msCommandRequestCode = 1004;
	private static final String msCommandFileName = "solomon_ocr_command.ini";
	
	private static final int msMenuAllRequestCode = 1005;
	private static final int msMenuDefaultRequestCode = 1006;
	private static final int msMenuOcrImageRequestCode = 1007;
	private static final int msMenuOcrGenericRequestCode = 1008;
	private static final int msMenuOcrExpirationRequestCode = 1009;
	private static final int msMenuOcrRowsRequestCode = 1010;
	private static final int msMenuOcrGroupRequestCode = 1011;
	
	private static final int ms2DcodeCommandRequestCode = 1012;
	
	/**
	 * Only this key code starts and stops decoding; every other key goes straight to the
	 * superclass handlers.
	 */
	private static final int msKeyCodeForBackTrigger = 123;
	
	/**
	 * mIsReleasedScanButton is false from an accepted press until the matching release;
	 * mKeyCodePressed remembers which key started the decode; mReleasedTimeMillisecond stays 0
	 * until the first release and drives the repeat-press delay in onKeyDown.
	 */
	private SolomonEventListener mSolomonEventLister = null;
	private boolean mIsReleasedScanButton = true;
	private boolean mIsVerifiedLicense = false;
	private long mReleasedTimeMillisecond = 0;
	private int mKeyCodePressed = 0;
	
	/**
	 * Static so that GetSolomonDecoderOcr returns the same decoder to other classes in the package
	 * and the listener's runnables can reach the preview; onCreate replaces both and onDestroy
	 * releases the decoder.
	 */
	private static Preview msPreview;
	private static SolomonDecoderOcr msSolomonDecoder;
	
	/**
	 * Settings are loaded from this path in onCreate when the file exists and are rewritten here
	 * after most helper-activity results.
	 */
	private String settingFilePath()
	{
		return (new File(this.getFilesDir(), msSettingFileName)).getPath();
	}
	
	static SolomonDecoderOcr GetSolomonDecoderOcr()
	{
		return msSolomonDecoder;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Each branch either starts a helper activity whose result is handled in onActivityResult
    	// or acts at once; all items end in the superclass call at the end.
    	final int id = item.getItemId();
    	if (id == R.id.item_information)
    	{
			final Intent intent = new Intent(this, InformationActivity.class);
			
			intent.putExtra("is_verified_license", this.mIsVerifiedLicense);
			
			this.startActivity(intent);
    	}
    	else if (id == R.id.item_license)
    	{
			final Intent intent = new Intent(this, OpenFileActivity.class);
			
			intent.putExtra("file_name", msLicenseFileName);
			
			this.startActivityForResult(intent, msLicenseRequestCode);
    	}
    	else if (id == R.id.item_setting_load)
    	{
    		final Intent intent = new Intent(this, OpenFileActivity.class);
			
    		intent.putExtra("file_name", msSettingFileName);
			
    		this.startActivityForResult(intent, msSettingLoadRequestCode);
    	}
    	else if (id == R.id.item_setting_save)
    	{
			// Unlike the automatic saves in onActivityResult, which go to settingFilePath(), this
			// menu item writes the current settings to the root of external storage.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), msSettingFileName);
			try
			{
				msSolomonDecoder.save(file.getPath());
				Toast.makeText(this, String.format("Succeeded in writing to:%s.", file.getPath()), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
    	}
    	else if (id == R.id.item_command)
    	{
    		final Intent intent = new Intent(this, OpenFileActivity.class);
    		
    		intent.putExtra("file_name", msCommandFileName);
			this.startActivityForResult(intent, msCommandRequestCode);
    	}
    	else if (id == R.id.item_2dcode_command)
    	{
    		final Intent intent = new Intent(this, CodeCommandActivity.class);

    		this.startActivityForResult(intent, ms2DcodeCommandRequestCode);
    	}
    	else if (id == R.id.item_menu_all)
    	{
    		final Intent intent = new Intent(this, MenuAllActivity.class);
    		
    		// Enums travel as their name() and come back through valueOf in onActivityResult, so a
    		// returned string must match a constant exactly or valueOf throws and the settings are
    		// not saved.
    		intent.putExtra("active_decoder", msSolomonDecoder.activeDecoder().name());
    		intent.putExtra("enabled_aimer", msSolomonDecoder.isEnabledAimer());
    		intent.putExtra("buzzer", msSolomonDecoder.goodBuzzerMode().name());
    		intent.putExtra("buzzer_volume", msSolomonDecoder.goodBuzzerVolume().name());
    		intent.putExtra("enabled_illumination", msSolomonDecoder.isEnabledIllumination());
    		intent.putExtra("decode_view_mode", msSolomonDecoder.decodeViewMode().name());
    		intent.putExtra("scan_read_mode", msSolomonDecoder.scanReadMode().name());
    		
    		this.startActivityForResult(intent, msMenuAllRequestCode);
    	}
    	else if (id == R.id.item_menu_default)
    	{
    		final Intent intent = new Intent(this, MenuDefaultActivity.class);
    		
    		this.startActivityForResult(intent, msMenuDefaultRequestCode);
    	}
    	else if (id == R.id.item_menu_ocr_image)
    	{
    		final Intent intent = new Intent(this, MenuOcrImageActivity.class);
    		
    		intent.putExtra("solomon_menu_image", msSolomonDecoder.menuImage().serialize());
    		
    		this.startActivityForResult(intent, msMenuOcrImageRequestCode);
    	}
    	else if (id == R.id.item_menu_ocr_generic)
    	{
    		final Intent intent = new Intent(this, MenuOcrGenericActivity.class);
    		
			// The group menu is sent along for the editor to read, but only the generic menu is
			// taken back from this activity's result.
			intent.putExtra("solomon_menu_generic", msSolomonDecoder.menuGeneric().serialize());
			intent.putExtra("solomon_menu_group", msSolomonDecoder.menuGroup().serialize());
			
    		this.startActivityForResult(intent, msMenuOcrGenericRequestCode);
    	}
    	else if (id == R.id.item_menu_ocr_expiration)
    	{
    		final Intent intent = new Intent(this, MenuOcrExpirationActivity.class);
			
			intent.putExtra("solomon_menu_expiration", msSolomonDecoder.menuExpiration().serialize());
    		
    		this.startActivityForResult(intent, msMenuOcrExpirationRequestCode);
    	}
    	else if (id == R.id.item_menu_ocr_rows)
    	{
    		final Intent intent = new Intent(this, MenuOcrRowsActivity.class);
			
			intent.putExtra("solomon_menu_rows", msSolomonDecoder.menuRows().serialize());
			// As with the generic editor, only the rows menu is read back when this activity
			// returns.
			intent.putExtra("solomon_menu_group", msSolomonDecoder.menuGroup().serialize());
    		
    		this.startActivityForResult(intent, msMenuOcrRowsRequestCode);
    	}
    	else if (id == R.id.item_menu_ocr_group)
    	{
    		final Intent intent = new Intent(this, MenuOcrGroupActivity.class);
			
			intent.putExtra("solomon_menu_group", msSolomonDecoder.menuGroup().serialize());
    		
    		this.startActivityForResult(intent, msMenuOcrGroupRequestCode);
    	}
    	else if (id == R.id.item_menu_ocr)
    	{
    		// submenu holder, nothing to do
    	}
    	else
		{
			Toast.makeText(this, "Oops! Not supported yet.", Toast.LENGTH_SHORT).show();
		}

    	return super.onOptionsItemSelected(item);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, such as backing out of a helper activity, leaves the
		// decoder and the saved settings unchanged.
		if (Activity.RESULT_OK != resultCode)
		{
			return;
		}
		
		if (msLicenseRequestCode == requestCode)
		{
    		String file_path = data.getStringExtra("file_path");
    		
    		try
    		{
    			// verifyLicense reports failure by throwing, so the flag is set only when it
    			// returns normally; the path toast below is shown in both cases.
    			msSolomonDecoder.verifyLicense(file_path);
    			this.mIsVerifiedLicense = true;
    			Toast.makeText(this, "Succeeded in verifying license", Toast.LENGTH_SHORT).show();
    		}
    		catch (Exception e)
    		{
    			Toast.makeText(this, String.format("Failed in verifying license in file:%s", file_path), Toast.LENGTH_LONG).show();
    		}
    		
			Toast.makeText(this, file_path, Toast.LENGTH_SHORT).show();
		}
		else if (msSettingLoadRequestCode == requestCode)
		{
    		String file_path = data.getStringExtra("file_path");
    		
    		try
    		{
    			// The file is copied into settingFilePath() only after the decoder has loaded it
    			// without throwing, so the next onCreate reloads a file the decoder already
    			// accepted.
    			msSolomonDecoder.load(file_path);
    			Toast.makeText(this, "Succeeded in loading setting.", Toast.LENGTH_SHORT).show();
    			
    			MenuHelper.copy(file_path, settingFilePath());
    		}
    		catch (Exception e)
    		{
    			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    		}
		}
		else if (msCommandRequestCode == requestCode)
		{
			// This is filled from the file; when the file cannot be read, nothing below runs and
			// settings are not saved.
			String commandString = "";
			
			final String commandFilePath = data.getStringExtra("file_path");
			try
			{
				final File commandFile = new File(commandFilePath);
				// trim removes surrounding whitespace, such as a trailing newline, before the
				// string reaches executeCommand.
				commandString = MenuHelper.convertToString(commandFile).trim();
			}
			catch (Exception e)
			{
				Toast.makeText(this, String.format("Failed in loading command string from file:%s", commandFilePath), Toast.LENGTH_SHORT).show();
				return;
			}
			
			try
			{
				// If executeCommand throws, the save below is skipped and the private settings
				// file keeps its previous contents.
				msSolomonDecoder.executeCommand(commandString);
				
				Toast.makeText(this, String.format("Succeeded in loading command : %s.", commandString), Toast.LENGTH_SHORT).show();
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (ms2DcodeCommandRequestCode == requestCode)
		{
			try
			{
				// Nothing is read from this result; the decoder's current state is simply saved as
				// it is.
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuAllRequestCode == requestCode)
		{
			try
			{
				// The setters run in order, so if one throws (for example valueOf on a missing
				// extra, which is null, throws NullPointerException) the earlier ones have already
				// taken effect but the save is skipped.
				msSolomonDecoder.setActiveDecoder(Ocr.DecoderType.valueOf(data.getStringExtra("active_decoder")));
				msSolomonDecoder.enableAimer(data.getBooleanExtra("enabled_aimer", false));
				msSolomonDecoder.setGoodBuzzerMode(Scan.BuzzerType.valueOf(data.getStringExtra("buzzer")));
				msSolomonDecoder.setGoodBuzzerVolume(Scan.BuzzerVolumeType.valueOf(data.getStringExtra("buzzer_volume")));
				msSolomonDecoder.enableIllumination(data.getBooleanExtra("enabled_illumination", false));
				msSolomonDecoder.setDecodeViewMode(Scan.DecodeViewType.valueOf(data.getStringExtra("decode_view_mode")));
				msSolomonDecoder.setScanReadMode(Scan.ReadType.valueOf(data.getStringExtra("scan_read_mode")));
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuDefaultRequestCode == requestCode)
		{
			try
			{
				// Resetting and then saving means the defaults also replace the stored settings
				// file, not just the live decoder state.
				msSolomonDecoder.setDefault();
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuOcrImageRequestCode == requestCode)
		{
			try
			{
	    		// Each menu editor returns its menu as a serialized string; a deserialize or
	    		// setter failure jumps to the catch, so nothing is saved.
	    		msSolomonDecoder.setMenuImage(SolomonMenuImage.deserialize(data.getStringExtra("solomon_menu_image")));
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuOcrGenericRequestCode == requestCode)
		{
			try
			{
	    		msSolomonDecoder.setMenuGeneric(SolomonMenuGeneric.deserialize(data.getStringExtra("solomon_menu_generic")));
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuOcrExpirationRequestCode == requestCode)
		{
			try
			{
	    		msSolomonDecoder.setMenuExpiration(SolomonMenuExpiration.deserialize(data.getStringExtra("solomon_menu_expiration")));
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuOcrRowsRequestCode == requestCode)
		{
			try
			{
	    		msSolomonDecoder.setMenuRows(SolomonMenuRows.deserialize(data.getStringExtra("solomon_menu_rows")));
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (msMenuOcrGroupRequestCode == requestCode)
		{
			try
			{
	    		msSolomonDecoder.setMenuGroup(SolomonMenuGroup.deserialize(data.getStringExtra("solomon_menu_group")));
				
				msSolomonDecoder.save(settingFilePath());
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		msPreview = (Preview)findViewById(R.id.preview_main);
		
		// This launch image is shown until the decoder delivers its first image through
		// onImageUpdated.
		msPreview.setBitmapDefault(BitmapFactory.decodeResource(getResources(), R.drawable.solomon_ocr_launch));
		
		final View buttonSaveImage = findViewById(R.id.button_main_save_image);
		
		buttonSaveImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// lastImage is null until the decoder has produced an image, which leads to the
				// "no image to save" toast.
				final Bitmap bitmap = msSolomonDecoder.lastImage();
				if (null != bitmap)
				{
					final String rootFolder = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Solomon";
					
					// A null name is taken to mean that no free file name is left and leads to the
					// "too many images" toast.
					final String fileName = MenuHelper.fileNameWithIndex(rootFolder, "solomon", "png", 1, 1000);
					
					if (null != fileName)
					{
						try
						{
							MenuHelper.save(bitmap, rootFolder, fileName, Bitmap.CompressFormat.PNG, 100);
							Toast.makeText(OcrReadActivity.this, String.format("Succeeded in saving an image:%s/%s.", rootFolder, fileName), Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
							Toast.makeText(OcrReadActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(OcrReadActivity.this, "Oops! There are too many images. Please clean up the image files.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(OcrReadActivity.this, "Oops! There is no image to save.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		try
		{
			// If construction throws, the activity shows the error and finishes.
			msSolomonDecoder = new SolomonDecoderOcr(this);
			
			mSolomonEventLister = new SolomonEventListener()
			{
				@Override
				public void onDecodeSucceeded(Object sender, final SolomonEventArgs args)
				{
					// Each handler posts its work to the UI thread, because the TextView, the
					// activity result and the preview must only be touched there.
					OcrReadActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							final TextView textViewResult = (TextView)findViewById(R.id.text_view_main_result);
							
							textViewResult.setTextSize(30);
							
							textViewResult.setText(args.textUtf8());
						    
							// Each successful decode overwrites the activity result, so a caller
							// that started this activity for a result receives the latest text in
							// the "result" extra when it finishes.
							final Intent intent = new Intent();
							
							intent.putExtra("result", args.textUtf8());
							
							OcrReadActivity.this.setResult(RESULT_OK, intent);
						}
					});
				}
				
				@Override
				public void onDecodeStopped(Object sender, SolomonEventArgs args)
				{
					OcrReadActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							//// do nothing
						}
					});
				}
				
				@Override
				public void onImageUpdated(Object sender, final SolomonImageEventArgs args)
				{
					OcrReadActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Null images are skipped so the preview keeps showing the last bitmap
							// it had.
							if (null != args.bitmap())
							{
								msPreview.setPreview(args.bitmap());
							}
						}
					});
				}
			};
			
			// Until the listener is registered, no decode or image events reach the handlers
			// above.
			msSolomonDecoder.addEventListener(mSolomonEventLister);
		}
		catch (Exception e)
		{
			Toast.makeText(this, String.format("Oops! Failed in creating an instance of Solomon OCR : %s", e.getMessage()), Toast.LENGTH_LONG).show();
			this.finish();
		}
		
		// The flag is reset for this instance and then taken from the decoder; the license menu
		// item can set it later on.
		mIsVerifiedLicense = false;
		
		if (msSolomonDecoder.isVerifiedLicense())
		{
			mIsVerifiedLicense = true;
			Toast.makeText(this, "Succeeded in verifying the license.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Failed in verifying the license.", Toast.LENGTH_LONG).show();
		}
		
		// A failed load only shows a toast; the decoder keeps whatever state construction gave it.
		if (MenuHelper.existsFile(settingFilePath()))
		{
			try
			{
				msSolomonDecoder.load(settingFilePath());
				Toast.makeText(this, "Succeeded in loading setting.", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Failed in loading setting.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Requiring a released button means the repeated onKeyDown calls sent while the key is
    	// held do not start the decode again.
    	if (mIsReleasedScanButton)
    	{
	    	if (msKeyCodeForBackTrigger == keyCode)
	    	{
	    		// ignore presses within 300 ms of the last release
	    		if (0 == mReleasedTimeMillisecond ||  300 < (System.currentTimeMillis() - mReleasedTimeMillisecond))
	    		{
		    		// If the decoder is not ready, nothing is recorded, so the later release does
		    		// not call stopDecode.
		    		if (msSolomonDecoder.isReadyToDecode())
		    		{
		    			mKeyCodePressed = keyCode;
		    			mIsReleasedScanButton = false;
		    			
		    			msSolomonDecoder.startDecode();
		    		}
	    		}
	    	}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	if (!mIsReleasedScanButton)
    	{
	    	// Only the release of the key that started the decode stops it; other key releases
	    	// leave the decode running.
	    	if (mKeyCodePressed == keyCode)
	    	{
	    		msSolomonDecoder.stopDecode();
	    		
	    		mIsReleasedScanButton = true;
	    		
	    		// Records the release time used by the 300 ms check in onKeyDown.
	    		mReleasedTimeMillisecond = System.currentTimeMillis();
	    	}
    	}
    	
    	return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// msPreview is null before onCreate sets it and after onDestroy clears it.
    	if (null != msPreview)
    	{
    		msPreview.resumePreview();
    	}
    }
    
    @Override
    protected void onPause()
    {
    	if (null != msPreview)
    	{
    		msPreview.pausePreview();
    	}
    	
    	super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	msSolomonDecoder.release();
    	msPreview = null;
    	
    	super.onDestroy();
    }
}
