/*
 * Drives the device barcode reader through the vendor ReaderManager, using one shared instance
 * that InitInstance creates and onDestroy clears. setActive switches the reader on or off. When
 * switching on, it first pushes the focused input's symbology flags to the decoder, but only if
 * that input's barcode bytes differ from the last ones applied. onRestart calls init, which does a
 * read-modify-write of output, user preference and notification settings in that order. openOcr
 * reads "type:formatFile" from the focused input's barcode, copies the named format file and
 * starts an external OCR activity with request code 7.
 */
package jp.co.cylano.scan.nativescan.BHT1600;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mellerix.barcode.ReaderManager;
import com.mellerix.barcode.decoder.BeepType;
import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Decoders;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.InverseType;
import com.mellerix.barcode.decoder.KeyboardEmulationType;
import com.mellerix.barcode.decoder.OutputEnterChar;
import com.mellerix.barcode.decoder.OutputEnterWay;
import com.mellerix.barcode.decoder.RedundancyLevel;
import com.mellerix.barcode.decoder.SecurityLevel;
import com.mellerix.barcode.decoder.TransmitCodeIDType;
import com.mellerix.barcode.decoder.TriggerType;
import com.mellerix.barcode.decoderparams.NotificationParams;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.UserPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;

public class BHT1600ReaderManager implements NativeScanManagerWithOCR {
	
	private ReaderManager manager;

	/**
	 * Holds the last barcode bytes whose symbology flags were sent to the decoder. It starts
	 * empty, so the first activation for any input with non-empty bytes always reconfigures.
	 */
	private byte[] barcode=new byte[0];
	private GlobeApplication globe;
	private BHT1600ReaderManager(Application application) {
		globe = (GlobeApplication) application;
		manager = ReaderManager.InitInstance(application);
	}
	private static BHT1600ReaderManager bht1600ReaderManager;
	/**
	 * Lazy singleton: once an instance exists, the application passed on later calls is ignored
	 * until onDestroy sets the static back to null.
	 */
	public static BHT1600ReaderManager InitInstance(Application application){
		if(bht1600ReaderManager == null){
			bht1600ReaderManager =  new BHT1600ReaderManager(application);
		}
		return bht1600ReaderManager;
	}
	
	@Override
	public void setActive(boolean isActive) throws Exception {

		// Arrays.equals compares by content, so the decoder table is rewritten only when the
		// focused input's bytes change. A deactivation call never reconfigures.
		if (isActive&&!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)) {
			barcode=globe.activity.onfoucsInput.getIe().getBarcode();
			BarCodeEntity_2 entity=globe.activity.onfoucsInput.getIe().getCodeEntity();
			// Each enable flag is copied from the matching entity getter. Some names differ
			// between the two sides: NW7 maps to Codabar, ITF to Interleaved 2 of 5, RSS to GS1
			// DataBar 14, INDUSTRY to Industrial 2 of 5 and EAN_128 to GS1-128.
			Decoders decoders=new Decoders();
			decoders.enableEanJan8=getState(entity.isEAN_8());
			decoders.enableUpcA=getState(entity.isUPC_A());
			decoders.enableEanJan13=getState(entity.isEAN_13());
			decoders.enableCode39=getState(entity.isCODE39());
			decoders.enableCode93=getState(entity.isCODE_93());
			decoders.enableCode128=getState(entity.isCODE_128());
			decoders.enableUpcE=getState(entity.isUPC_E());
			decoders.enableGs1DataBar14=getState(entity.isRSS());
			decoders.enableCodabar=getState(entity.isNW7());
			decoders.enableInterleaved2Of5=getState(entity.isITF());
			decoders.enableIndustrial2Of5=getState(entity.isINDUSTRY());
			decoders.enableMsi=getState(entity.isMSI());
			decoders.enableGs1128=getState(entity.isEAN_128());
			decoders.enableDataMatrix=getState(entity.isDataMatrix());
			decoders.enableMaxiCode=getState(entity.isMaxiCode());
			decoders.enablePDF417=getState(entity.isPDF417());
			decoders.enableQRcode=getState(entity.isQRCode());
			decoders.enableMicroPDF417=getState(entity.isMicroPDF417Code());
			manager.Set_Decoders_Status(decoders);
		}
		// Runs on every call, whether or not the decoders were just reconfigured.
		manager.SetActive(isActive);
	}

	private Enable_State getState(boolean isCheck){
		return isCheck?Enable_State.TRUE:Enable_State.FALSE;
	}
	
	@Override
	public void onRestart() throws Exception {
		init();
	}
	
	
	/**
	 * Each settings group is fetched before it is changed, so fields not assigned here keep the
	 * device's current values. A failed get, or a failed set of the output or notification group,
	 * returns at once and leaves the later groups untouched.
	 */
	private void  init(){
		try {
			ReaderOutputConfiguration cfg = new ReaderOutputConfiguration();
			ClResult result = manager.Get_ReaderOutputConfiguration(cfg);
			if (result != ClResult.S_OK)
				return;
			// ReaderOutputConfiguration
			cfg.enableKeyboardEmulation = KeyboardEmulationType.None;
			cfg.autoEnterWay = OutputEnterWay.Disable;
			cfg.autoEnterChar = OutputEnterChar.None;
			cfg.showCodeType = Enable_State.FALSE;
			cfg.showCodeLen = Enable_State.FALSE;
			cfg.szPrefixCode = "";
			cfg.szSuffixCode = "";
			cfg.szPrefixCode = "";
			// Decoded bytes are output as shift_JIS, with ':' as the delimiter and earlier data
			// cleared.
			cfg.szCharsetName = "shift_JIS";
			cfg.clearPreviousData = Enable_State.TRUE;
			cfg.szSuffixCode = "";
			cfg.useDelim = ':';	
			result = manager.Set_ReaderOutputConfiguration(cfg);
			if (result != ClResult.S_OK)
				return;
			// UserPreference
			UserPreference up = new UserPreference();
			result = manager.Get_UserPreferences(up);
			if (result != ClResult.S_OK)
				return;
			up.addonSecurityLevel = 10;
			up.displayMode = Enable_State.FALSE;
			up.laserOnTime = 3000;
			up.negativeBarcodes = InverseType.RegularOnly;
			up.pickListMode = Enable_State.FALSE;
			up.redundancyLevel = RedundancyLevel.One;
			up.securityLevel = SecurityLevel.Zero;
			up.timeoutBetweenSameSymbol = 1000;
			up.timeoutPresentationMode = 60000;
			up.transmitCodeIdChar = TransmitCodeIDType.None;
			up.triggerMode = TriggerType.LevelMode;
			up.decodingIllumination= Enable_State.FALSE;
			up.decodingAimingPattern = Enable_State.TRUE;
			// This set call's result is not checked, so init goes on to the notification settings
			// whatever it returns.
			manager.Set_UserPreferences(up);
			result = ClResult.S_OK;
			NotificationParams params=new NotificationParams();
	            if (manager.Get_NotificationParams(params) != ClResult.S_OK)
	            	return;
	            params.ReaderBeep = BeepType.VoicBeep;
	            params.enableVibrator = Enable_State.FALSE;
	            params.vibrationCounter = 1;
	            params.ledDuration = 500;
	            if (manager.Set_NotificationParams(params) != ClResult.S_OK)
	            	return;
		} catch (Exception e) {
			Log.e("ReaderManager Init", e.getMessage());
		}
	}
	@Override
	public void onDestroy() throws Exception {
		// Releases the reader and clears the static reference, so the next InitInstance builds a
		// new ReaderManager.
		manager.Release();
		manager=null;
		BHT1600ReaderManager.bht1600ReaderManager=null;
	}
	@Override
	public void setRecognizable(boolean isActive) throws Exception {
		
	}
	
	@Override
	public void openOcr() throws Exception {
		// Does nothing unless both an activity and a focused input exist.
		if(globe.activity!=null&&globe.activity.onfoucsInput!=null){
			// barcode holds "type:formatFile"
			String str=new String(globe.activity.onfoucsInput.getIe().getBarcode());
			String[] params = str.split(":");
			int type=5;
			if(params.length>1)
			{
				try {
					// A non-numeric prefix is ignored, leaving type at 5.
					type=Integer.parseInt(params[0]);
				} catch (Exception e) {
				}
				// The source is htClient/format/<name> under external storage. The copy goes to a
				// file called format at the storage root, and FileOutputStream replaces it on
				// every call.
				String formatPath=Environment.getExternalStorageDirectory().getPath()+"/htClient/format/"+params[1];
				String path=Environment.getExternalStorageDirectory().getPath()+"/format";
				File file=new File(formatPath); 
				if(file.exists()){
					InputStream input = null;
					OutputStream output = null;
					try {
						input = new FileInputStream(file);
						output = new FileOutputStream(path); 
						byte[] buf = new byte[1024]; 
						int len; 
						// Copies in 1024-byte chunks until read returns -1. The finally block
						// closes both streams again, ignoring errors from that second close.
						while ((len =input.read(buf)) != -1) 
						{ 
						output.write(buf, 0, len); 
						} 
						output.flush(); 
						output.close(); 
						input.close(); 
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try { if (output != null) output.close(); } catch (IOException e) { }
						try { if (input != null) input.close(); } catch (IOException e) { }
					}
				}
				else{
					// A missing format file only shows a toast; the OCR activity is still started
					// below.
					Toast.makeText(globe.activity, "File is not exists", Toast.LENGTH_SHORT).show();
				}
			}
			try {
				// Type 6 starts the passport action; any other type, including the default 5,
				// starts the free action. Both use request code 7, so the result arrives in the
				// activity's onActivityResult. If no app handles the action,
				// startActivityForResult throws and the catch shows a toast.
				if(type==6)
				{
					Intent passport = new Intent("com.mellerix.ocrreader.action.passport");
					globe.activity.startActivityForResult(passport, 7);	
				}
				else{
					Intent free = new Intent("com.mellerix.ocrreader.action.free");
					globe.activity.startActivityForResult(free, 7);	
				}
				
			} catch (Exception e) {
				Toast.makeText(globe.activity, "Not install OCR program", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void closeOcr() throws Exception {
		
	}
	@Override
	public void onPause() throws Exception {
		
	}
	@Override
	public void onResume() throws Exception {
	}
	
	@Override
	public void onStop() throws Exception {
	}
}
