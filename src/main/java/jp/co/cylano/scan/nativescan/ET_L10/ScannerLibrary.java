/*
 * Sends each scanner command as a broadcast from the given context, one intent per call, and reads
 * nothing back. Scan results return separately as the SCANRESULT broadcast named in INTENT. Every
 * method does nothing when the context is null. isOpen is kept per instance, so openScanner and
 * closeScanner each broadcast at most once until the other is called.
 */
package jp.co.cylano.scan.nativescan.ET_L10;

import android.content.Context;
import android.content.Intent;

public class ScannerLibrary {
	private Context	mContext;
	
	/**
	 * Local view of the open state only; it changes when the broadcast is sent, not when the
	 * scanner confirms it.
	 */
	private boolean isOpen;
	
	public ScannerLibrary(Context context) {
		this.mContext = context;
	}
	
	public void setActive(boolean actived) {
		if(mContext == null) return;
		// true asks for scanning by the trigger key and false for the opposite; the two intents
		// differ only in their action string.
		if(actived) {
			Intent intent = new Intent(INTENT.SCANNNER_SCANBYTRIGGERKEY);
			mContext.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(INTENT.SCANNNER_NOTSCANBYTRIGGERKEY);
			
			mContext.sendBroadcast(intent);
		}
	}
	
    public void openScanner() {
    	if(mContext != null && !isOpen) {
	      Intent intent = new Intent(INTENT.SCANNER_OPENCLOSE);
	      // The action string doubles as the extra key, carrying true here and false in
	      // closeScanner.
	      intent.putExtra(INTENT.SCANNER_OPENCLOSE, true);
	      mContext.sendBroadcast(intent);
	      isOpen = true;
    	}
    }
    
    public void closeScanner() {
    	if(mContext != null && isOpen) {
    		Intent intent = new Intent(INTENT.SCANNER_OPENCLOSE);
    		intent.putExtra(INTENT.SCANNER_OPENCLOSE, false);
    		mContext.sendBroadcast(intent);
    		isOpen = false;
    	}
    }
    
    public void setDefaultAll() {
    	if(mContext != null) {
    		Intent intent = new Intent(INTENT.SCANNER_DEFAULTALL);
    		mContext.sendBroadcast(intent);
    	}
    }
    
    public void setOutputType(int type) {
    	if(mContext != null) {
    		Intent intent = new Intent(INTENT.SCANNER_OUTPUT_TYPE);
    		intent.putExtra(INTENT.SCANNER_OUTPUT_TYPE, type);
    		mContext.sendBroadcast(intent);
    	}
    }
    
    public void setTriggerKeyTimeout(int sec) {
    	if(mContext != null) {
    		Intent intent = new Intent(INTENT.SCANNER_TRIGGERKEY_TIMEOUT);
    		intent.putExtra(INTENT.SCANNER_TRIGGERKEY_TIMEOUT, sec);
    		mContext.sendBroadcast(intent);
    	}
    }
    
    public void setSymbologyEnable(int symbologies,boolean enable) {
    	if(mContext != null) {
    		Intent intent = new Intent(INTENT.SCANNER_ENABLE_SYMBOLOGY);
    		// The number is passed through unchanged, so callers must use the scanner's own
    		// symbology numbering.
    		intent.putExtra("symbologies", symbologies);
    		intent.putExtra("enable", enable);
    		mContext.sendBroadcast(intent);
    	}
    }
    
	/**
	 * Action names shared by the commands sent here and by the result receiver in the manager.
	 */
	public static class INTENT {
		
		public static final String SCANNER_OPENCLOSE = "android.intent.action.BARCODESCAN";
		public static final String SCANNER_DEFAULTALL = "android.intent.action.DEFAULT";
		public static final String SCANNER_OUTPUT_TYPE = "android.intent.action.BARCODEOUTPUT";
		public static final String SCANNER_TRIGGERKEY_TIMEOUT = "android.intent.action.TIMEOUT";
		public static final String SCANNER_SCANRESULT = "android.intent.action.SCANRESULT";
		public static final String SCANNNER_NOTSCANBYTRIGGERKEY = "android.intent.action.NOTSCANBYTRIGGERKEY";
		public static final String SCANNNER_SCANBYTRIGGERKEY = "android.intent.action.SCANBYTRIGGERKEY";
	    public static final String SCANNER_ENABLE_SYMBOLOGY = "android.intent.action.ENABLESYMBOLOGIES";
		

	}
}
