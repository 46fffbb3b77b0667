/*
 * Drives a scanner that is controlled only through broadcasts sent by ScannerLibrary, and routes
 * its results to the focused input of the current activity. InitInstance creates one shared
 * instance, which resets, configures and opens the scanner. The host's lifecycle calls register
 * the result receiver in onResume and remove it in onPause. setActive pushes the focused input's
 * symbology settings before switching trigger scanning. Results arrive in ScanResultReceiver,
 * which checks the code type against the focused input and posts the value to the activity
 * handler.
 */
package jp.co.cylano.scan.nativescan.ET_L10;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

public class ET_L10ScanManager implements NativeScanManager{
	/**
	 * Shared instance; onDestroy clears it, so the next InitInstance builds a fresh one and opens
	 * the scanner again.
	 */
	private static ET_L10ScanManager manager;
	private GlobeApplication globe;
	private ScannerLibrary mScanLib;
    private ScanResultReceiver mScanResultReceiver;
    /**
     * Barcode settings last pushed to the scanner. It starts as an empty array, so the first
     * focused input whose settings differ from it triggers a full symbology update.
     */
    private byte[] barcode = new byte[0];
    /**
     * Name of the last lifecycle call; only onStop reads it, to tell whether onPause came directly
     * before.
     */
    private String lifecycle = "onCreate";
	private ET_L10ScanManager(Application aplication) {
		globe = (GlobeApplication)aplication;
		mScanLib = new ScannerLibrary(globe);
		
		mScanResultReceiver = new ScanResultReceiver();
		// The defaults go out first, ahead of the timeout and output settings sent next.
		mScanLib.setDefaultAll();
		mScanLib.setTriggerKeyTimeout(3);
		mScanLib.setOutputType(1);
		mScanLib.openScanner();
	}
	/**
	 * Once an instance exists it is returned as is and the argument is ignored.
	 */
	public static ET_L10ScanManager InitInstance(Application aplication) throws Exception {
		if (manager == null) {
			manager = new ET_L10ScanManager(aplication);
		}
		return manager ;
	}
    
	@Override
	public void setActive(boolean actived) throws Exception {
		if(actived) {
			// Symbology broadcasts go out only when the focused input's barcode settings differ
			// from the cached array. Refocusing an input with the same settings therefore costs
			// one broadcast instead of eighteen.
			if(!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)) {
				barcode = globe.activity.onfoucsInput.getIe().getBarcode();
				BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
				// A failure while sending is printed and swallowed, and the trigger state below is
				// still set.
				try {
					mScanLib.setSymbologyEnable(1, codeEntity.isNW7());
					mScanLib.setSymbologyEnable(3, codeEntity.isCODE_128());
					mScanLib.setSymbologyEnable(4, codeEntity.isCODE39());
					mScanLib.setSymbologyEnable(6, codeEntity.isCODE_93());
					mScanLib.setSymbologyEnable(8, codeEntity.isDataMatrix());
					mScanLib.setSymbologyEnable(9, codeEntity.isEAN_8());
					mScanLib.setSymbologyEnable(10, codeEntity.isEAN_13());
					mScanLib.setSymbologyEnable(11, codeEntity.isITF());
					mScanLib.setSymbologyEnable(12, codeEntity.isMaxiCode());
					mScanLib.setSymbologyEnable(15, codeEntity.isPDF417());
					mScanLib.setSymbologyEnable(17, codeEntity.isQRCode());
					mScanLib.setSymbologyEnable(18, codeEntity.isRSS());
					mScanLib.setSymbologyEnable(19, codeEntity.isUPC_A());
					mScanLib.setSymbologyEnable(20, codeEntity.isUPC_E());
					mScanLib.setSymbologyEnable(21, codeEntity.isUPC_E());
					mScanLib.setSymbologyEnable(31, codeEntity.isMSI());
					mScanLib.setSymbologyEnable(47, codeEntity.isEAN_128());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs whether or not the settings changed: true sends the trigger-scan broadcast, false
		// sends the no-trigger one.
		mScanLib.setActive(actived);
	}

	@Override
	public void onPause() throws Exception {
		// Expects the receiver that onResume registered; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		globe.unregisterReceiver(mScanResultReceiver);
		lifecycle = "onPause";
	}

	@Override
	public void onStop() throws Exception {
		// Trigger scanning is switched back on only when onStop directly follows onPause; mScanLib
		// may already be null here after onDestroy.
		if(lifecycle.equals("onPause")) {
			if(mScanLib!=null)mScanLib.setActive(true);
		}
		lifecycle = "onStop";
	}

	@Override
	public void onRestart() throws Exception {
		
	}

	@Override
	public void onResume() throws Exception {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ScannerLibrary.INTENT.SCANNER_SCANRESULT);
		globe.registerReceiver(mScanResultReceiver, filter);
		lifecycle = "onResume";
	}

	@Override
	public void onDestroy() throws Exception {
		// Leaves trigger scanning on and the scanner at its defaults, then drops the library and
		// the shared instance. This object holds no library afterwards, so callers need a new one
		// from InitInstance.
		mScanLib.setActive(true);
		mScanLib.setDefaultAll();
		mScanLib = null;
		manager = null;
		lifecycle = "onDestroy";
	}
	
	 public class ScanResultReceiver extends BroadcastReceiver
	  {
	    public ScanResultReceiver()
	    {
	    }
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	      // Only the scan-result action is handled, and a missing or empty value is ignored.
	      if (ScannerLibrary.INTENT.SCANNER_SCANRESULT.equals(intent.getAction()))
	      {
	        String value = intent.getStringExtra("value");
	        int type = intent.getIntExtra("type", 0);
	        if ((value != null) && (value.length() > 0))
	        {
	          // map the scanner's type code to the symbology name
	          String ums_symbology = "";
	          // type is an int, so each case matches the character code of its letter; any code
	          // not listed keeps the empty name.
	          switch (type)
	          {
	          default: 
	            break;
	          case 'f': 
	            ums_symbology = "INDUSTRY";
	            break;
	          case 'c': 
	            ums_symbology = "UPC_A";
	            break;
	          case 'd': 
	            ums_symbology = "EAN_13";
	            break;
	          case 'e': 
	            ums_symbology = "ITF";
	            break;
	          case 'D': 
	            ums_symbology = "EAN_8";
	            break;
	          case 'b': 
	            ums_symbology = "CODE_39";
	            break;
	          case 'a': 
	            ums_symbology = "CODABAR";
	            break;
	          case 's': 
	            ums_symbology = "QRCODE";
	            break;
	          case 'E': 
	            ums_symbology = "UPC_E";
	            break;
	          case 'g': 
	            ums_symbology = "MSI";
	            break;
	          case 'I': 
	            ums_symbology = "EAN_128";
	            break;
	          case 'r': 
	            ums_symbology = "PDF417";
	            break;
	          case 'w': 
	            ums_symbology = "DATAMATRIX";
	            break;
	          case 'i': 
	            ums_symbology = "CODE_93";
	            break;
	          case 'y': 
	            ums_symbology = "RSS_14";
	            break;
	          case 'x': 
	            ums_symbology = "MAXICODE";
	            break;
	          case 'j': 
	            ums_symbology = "CODE_128";
	          }
	          // With no current activity the scan is dropped without notice.
	          if(globe.activity==null)return;
	          // Without a focused input or a known symbology the value is posted unchecked.
	          // Otherwise the focused input's code entity decides between posting the value and
	          // showing the unsupported-type dialog, and both run on the activity handler.
	          if (globe.activity.onfoucsInput == null || ums_symbology.equals("")) {
	        	  globe.activity.hander.post(new ValueSet(value, ums_symbology, globe));
	          } else {
	        	  if(globe.activity.onfoucsInput.getIe().getCodeEntity().compare(ums_symbology)) {
		        	  globe.activity.hander.post(new ValueSet(value, ums_symbology, globe));
	        		  
	        	  } else {
	        		  globe.activity.hander.post(new Runnable() {
						@Override
						public void run() {
							globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
						}
					});
				}
			}
	        }
	      }
	    }
	  }
}
