/*
 * Connects the app to a barcode reader obtained through ToughpadApi and feeds decoded barcodes to
 * the focused input of the current activity. Construction starts the API, and the onApiConnected
 * callback then picks the first reader, enables it and registers this object as its listener.
 * onRead maps the reader's symbology to the app's names, checks it against the focused input and
 * posts the value to the activity handler. The lifecycle calls disable and re-enable the reader.
 * updateButtonState turns application-button intents into software trigger presses or keyboard
 * events.
 */
package jp.co.cylano.scan.nativescan.FZ_N1;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.panasonic.toughpad.android.api.ToughpadApi;
import com.panasonic.toughpad.android.api.ToughpadApiListener;
import com.panasonic.toughpad.android.api.appbtn.AppButtonManager;
import com.panasonic.toughpad.android.api.barcode.BarcodeData;
import com.panasonic.toughpad.android.api.barcode.BarcodeException;
import com.panasonic.toughpad.android.api.barcode.BarcodeListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeReader;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

public class FZ_N1Manager implements ToughpadApiListener, BarcodeListener, NativeScanManager{
	/**
	 * Single shared instance; onDestroy clears it, so a later InitInstance initializes the API
	 * again.
	 */
	private static FZ_N1Manager manager;
	private GlobeApplication globe;
	private List<BarcodeReader> readers;
	/**
	 * Stays null until onApiConnected succeeds, and each method that uses it checks for null
	 * first.
	 */
	private BarcodeReader selectedReader;
	
	private FZ_N1Manager(Application aplication) {
		globe = (GlobeApplication)aplication;
		ToughpadApi.initialize(globe, this);
	}
	public static FZ_N1Manager InitInstance(Application aplication) {
		if (manager == null) {
			manager = new FZ_N1Manager(aplication);
		}
		return manager ;
	}
	
	@Override
	public void onApiConnected(int version) {
		try {
			// Without button control the configuration activity is opened, but reader setup still
			// continues.
			if(!AppButtonManager.hasButtonControl()) {
				startConfigActivity();
			}
			readers = BarcodeReaderManager.getBarcodeReaders();
			// An empty reader list throws here, and the generic catch below ends setup without
			// registering a listener.
			selectedReader = readers.get(0);
			if(selectedReader == null) return;
			selectedReader.enable(10000);
			selectedReader.addBarcodeListener((BarcodeListener)this);
			// The hardware trigger starts enabled only when the focused input accepts scans; with
			// no activity or no focused input it is disabled.
			if (globe.activity!=null && globe.activity.onfoucsInput!=null && globe.activity.onfoucsInput.isScanInput()) {
				setActive(true);
			} else {
				setActive(false);
			}
		} catch (BarcodeException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiDisconnected() {
		
	}

	@Override
	public void onRead(BarcodeReader reader, BarcodeData data) {
		byte[] rawData = data.getBinaryData();
		String symbology = data.getSymbology();
		String fzData = data.getTextData();
		data.getEncoding();
		try {
			// The raw bytes are decoded as Shift_JIS and replace the text data; getTextData's
			// value remains only if that charset is unsupported.
			fzData = new String(rawData, "shift_JIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String ums_symbology = "";
		// Reader symbology names not listed leave the name empty, and the empty name later skips
		// the type check.
		switch (symbology)
        {
          default: 
            break;
          case "upca": 
        	  ums_symbology = "UPC_A";
            break;
          case "ean13": 
        	  ums_symbology = "EAN_13";
            break;
          case "interleaved2of5": 
        	  ums_symbology = "ITF";
            break;
          case "ean8": 
        	  ums_symbology = "EAN_8";
            break;
          case "code39": 
        	  ums_symbology = "CODE_39";
            break;
          case "codabar": 
        	  ums_symbology = "CODABAR";
            break;
          case "qrcode": 
        	  ums_symbology = "QRCODE";
            break;
          case "upce0": 
        	  ums_symbology = "UPC_E";
            break;
          case "msi": 
        	  ums_symbology = "MSI";
            break;
          case "ean128": 
        	  ums_symbology = "EAN_128";
            break;
          case "pdf417": 
        	  ums_symbology = "PDF417";
            break;
          case "datamatrix": 
        	  ums_symbology = "DATAMATRIX";
            break;
          case "code93": 
        	  ums_symbology = "CODE_93";
            break;
          case "rss14": 
        	  ums_symbology = "RSS_14";
            break;
          case "maxicode": 
        	  ums_symbology = "MAXICODE";
            break;
          case "code128": 
        	  ums_symbology = "CODE_128";
        }
		// With no activity the scan is dropped and only a toast is shown.
		if(globe.activity==null) {
			Toast.makeText(globe, "Current BaseActivity is null", Toast.LENGTH_LONG).show();
			return;
		}
		// An empty symbology or no focused input posts the value unchecked; otherwise the focused
		// input's code entity decides whether it is accepted.
		if(globe.activity.onfoucsInput == null || ums_symbology.equals("")) {
			globe.activity.hander.post(new ValueSet(new String(fzData), ums_symbology, globe));
		} else {
			if(globe.activity.onfoucsInput.getIe().getCodeEntity().compare(ums_symbology)) {
				globe.activity.hander.post(new ValueSet(new String(fzData), ums_symbology, globe));
			} else {
				// The dialog is shown from the callback's own thread rather than posted to the
				// handler.
				globe.activity.application.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
			}
		}
	}
	
	public void updateButtonState(Intent intent) {
		// Button events are ignored while there is no activity or while it is paused.
		if(globe.activity == null || globe.activity.isPause) return;
	    if (intent.getAction().equals("com.panasonic.toughpad.android.api.appbutton.intent.APPBUTTON")) {
	      int button = intent.getIntExtra("button", 0);
	      intent.getIntExtra("state", 0);
	      // A state of 0 counts as pressed, and a missing state extra also reads as 0, so it
	      // counts as pressed too.
	      boolean isDown = intent.getIntExtra("state", 0) == 0 ? true : false;
	      switch(button) {
	      // Buttons 4 and 5 act as the scan trigger. A press fires the software trigger only for a
	      // scan input, while a release always lets it go so it is never left held.
	      case 4:
	      case 5: 
	    	  if(selectedReader == null) return;
	    	  try {
				if(isDown) {
					if(globe.activity.onfoucsInput!=null&&globe.activity.onfoucsInput.isScanInput()) {
						selectedReader.pressSoftwareTrigger(true);
					}
				} else {
					selectedReader.pressSoftwareTrigger(false);
				}
	    	  } catch (Exception e) {
	    		  e.printStackTrace();
	    	  }
	    	  break;
	      // Any other button goes to the activity's own key handling together with its pressed
	      // state.
	      default:
	    	  globe.activity.defineFZN1Keyboard(button,isDown);
	      }
	    }
	}

	@Override
	public void onStop() throws Exception {

	}

	@Override
	public void onPause() throws BarcodeException {
		// The listener is removed along with disabling, so onResume's re-add does not stack
		// listeners.
		if(selectedReader != null && selectedReader.isEnabled()) {
			selectedReader.disable();
			selectedReader.clearBarcodeListener();
		}
	}

	@Override
	public void onRestart() throws Exception {

	}

	@Override
	public void onResume() throws BarcodeException, TimeoutException {
		// Only a disabled reader is re-enabled, so a resume without a prior pause does not add the
		// listener twice.
		if(selectedReader != null && !selectedReader.isEnabled()) {
			selectedReader.enable(10000);
			selectedReader.addBarcodeListener(this);
		}
	}

	@Override
	public void onDestroy() {
		// The API is destroyed only while it is still initialized, and the instance is then
		// cleared so a new one reinitializes it.
		if(ToughpadApi.isAlreadyInitialized()) {
			ToughpadApi.destroy();
		}
		manager = null;
	}
	@Override
	public void setActive(boolean actived) throws Exception {
		// Before a reader is selected this does nothing; the trigger state is then set by
		// onApiConnected from the focused input.
		if(selectedReader != null)
		selectedReader.setHardwareTriggerEnabled(actived);
	}
	
	public void startConfigActivity()
	  {
	    Intent intent = new Intent("android.intent.action.MAIN");
	    intent.addCategory("android.intent.category.LAUNCHER");
	    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	    // context, not from an activity.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setComponent(new ComponentName("com.panasonic.toughpad.android.service", "com.panasonic.toughpad.android.appbuttondelegator.ConfigActivity"));
	    globe.startActivity(intent);
	  }
}
