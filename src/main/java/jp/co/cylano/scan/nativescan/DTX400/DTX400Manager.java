/*
 * Drives a handheld's built-in barcode scanner and an optional OCR decoder for the input field
 * that has focus in the current activity. One shared instance is made through InitInstance. It
 * records the scanner's starting settings, applies its own configuration and key defaults, and
 * writes the starting settings back in recovery. Scan broadcasts reach ScanResultReceiver, which
 * reads the result, names its symbology and posts a ValueSet to the activity's handler; OCR
 * results reach the same handler from the decoder listener. OCR setup and release run in turn on
 * one single-thread executor, and onResume/onPause must pair because they register and unregister
 * the receiver.
 */
package jp.co.cylano.scan.nativescan.DTX400;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.casio.ht.devicelibrary.KeyLibrary;
import jp.casio.ht.devicelibrary.ScannerLibrary;
import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;
import jp.co.cylano.utils.ValueSet;
import jp.talrelin.solomon.sdk.SolomonDecoderOcr;
import jp.talrelin.solomon.sdk.SolomonEventArgs;
import jp.talrelin.solomon.sdk.SolomonEventListener;
import jp.talrelin.solomon.sdk.SolomonImageEventArgs;

public class DTX400Manager implements NativeScanManagerWithOCR {

	/**
	 * Shared instance; onDestroy clears it, so the next InitInstance builds a fresh manager.
	 */
	private static DTX400Manager manager;
	private String TAG = "DTX400Manager";
	private GlobeApplication globe;
	private ScannerLibrary mScanLib;
	/**
	 * Single result buffer that getScanResult refills on every broadcast.
	 */
	private ScannerLibrary.ScanResult mScanResult;
	private ScanResultReceiver mScanResultReceiver;
	/**
	 * Scanner state read before configDTX400 changes anything, so recovery can write back the
	 * values the device had before this manager.
	 */
	private boolean defaultOnOff;
	private int defaultEnable;
	private int defaultLight;
	private int defaultSound;
	public KeyLibrary keyLib;
	/**
	 * Barcode setting of the field whose symbologies were last applied. Starts empty;
	 * InitScannerTask sets it to null so the next focused setActive applies symbologies to the
	 * rebuilt library.
	 */
	private byte[] barcode = new byte[0];
	private DownLoadProcessDialog proDialog;

    private SolomonDecoderOcr decoder;
    /**
     * Set only on the executor thread once a licence is verified and a settings file is loaded;
     * openOcr and closeOcr do nothing while it is false.
     */
    private boolean isOCREnable;
    /**
     * Path of the settings file last loaded into the decoder, so loading the same file again is
     * skipped; cleared when the decoder is released.
     */
    private String curSettingFile;
    /**
     * Name of the last lifecycle callback; onStop checks it so settings are restored only when a
     * stop follows a pause.
     */
    private String lifecycle = "onCreate";
    /**
     * Runs OCR setup and release one after another, so a release queued in onPause runs only after
     * any setup already queued.
     */
    private ExecutorService singleService = Executors.newSingleThreadExecutor();
    private SolomonEventListener mSolomonEventLister = new SolomonEventListener() {

        @Override
        public void onDecodeSucceeded(Object o, SolomonEventArgs solomonEventArgs) {
            // With no activity the decoded text is dropped; otherwise ValueSet runs on the
            // activity's handler rather than the decoder's callback thread.
            if(globe.activity != null){
                globe.activity.hander.post(new ValueSet(solomonEventArgs.textUtf8(), globe));
            }
        }

        @Override
        public void onDecodeStopped(Object o, SolomonEventArgs solomonEventArgs) {

        }

        @Override
        public void onImageUpdated(Object o, SolomonImageEventArgs solomonImageEventArgs) {

        }
    };
	
	private DTX400Manager(Application _context) throws Exception {
		globe = (GlobeApplication) _context;
		mScanResult = new ScannerLibrary.ScanResult();
		mScanResultReceiver = new ScanResultReceiver();
		// Passing true also resets key bindings; the restart path rebuilds the scanner with false.
		initScanner(true);
	}

    @Override
    public void setRecognizable(boolean recognizable) throws Exception {
        if(recognizable){
            // OCR needs a focused field because its barcode setting chooses the mode and the
            // settings file.
            if(globe.activity == null || globe.activity.onfoucsInput == null){
                return;
            }
            showProgressDialog(globe.getResources().getString(R.string.scanner_ocr_alert_message));
            singleService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Created lazily on the executor thread and reused until releaseOcr.
                        if (decoder == null){
                            decoder = new SolomonDecoderOcr(globe);
                            decoder.addEventListener(mSolomonEventLister);
                        }
                        String deviceInfo = new String(globe.activity.onfoucsInput.getIe().getBarcode());
                        // The setting text is split on ':'. For example, "3:a.txt" gives
                        // deviceInfos[0] = "3" and a settingFile ending in /htClient/a.txt.
                        String[] deviceInfos = deviceInfo.split(":");
                        // With no second part there is no file to load, so OCR counts as enabled
                        // only if a licence was already verified.
                        if (deviceInfos.length < 2){
                            isOCREnable = decoder != null && decoder.isVerifiedLicense();
                            return;
                        }
                        // Any other first part leaves isOCREnable as it was.
                        if (deviceInfos[0].equals("3")){
                            String licensePath = Environment.getExternalStorageDirectory().getPath() + "/htClient/fft_license.txt";
                            String settingFile = Environment.getExternalStorageDirectory().getPath() + "/htClient/" + deviceInfos[1];
                            if (!decoder.isVerifiedLicense()){
                                // A refused or missing licence throws; it is reported below as an
                                // unverified licence.
                                try {
                                    decoder.verifyLicense(licensePath);
                                } catch (Exception e) {
                                    Log.e(TAG, "verifyLicense: " + e.getMessage());
                                }
                            }
                            if (decoder.isVerifiedLicense()){
                                if (!settingFile.equals(curSettingFile)){
                                    decoder.load(settingFile);
                                }
                                isOCREnable = true;
                                curSettingFile = settingFile;
                            }else{
                                // The warning dialog is posted to the handler because this code
                                // runs on the executor thread.
                                globe.activity.hander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.verify_license));
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "setRecognizable: " + e.getMessage(), e);
                    }finally {
                        // Runs on every exit path, including the early return and exceptions, so
                        // the non-cancelable dialog is always closed.
                        closeProgressDialog();
                    }
                }
            });
        }else {
            isOCREnable = false;
        }
    }

    @Override
    public void openOcr() throws Exception{
	    // Setup runs asynchronously, so a call made right after setRecognizable(true) can find the
	    // flag still false and do nothing.
	    if (decoder != null && isOCREnable){
            decoder.startDecode();
        }
    }

    @Override
    public void closeOcr() throws  Exception{
        if (decoder != null && isOCREnable){
            decoder.stopDecode();
        }
    }

	/**
	 * Queued on the same executor as setup. After a successful release, the next
	 * setRecognizable(true) creates a new decoder and reloads the file, because curSettingFile is
	 * also cleared.
	 */
	public  void releaseOcr()  {
	    singleService.execute(new Runnable() {
	        @Override
	        public void run() {
	    try {
            if (decoder != null){
                decoder.release();
            }
            decoder = null;
            curSettingFile = null;
        }catch (Exception e){

        }
	        }
	    });
    }

	/**
	 * After the first call the argument is ignored and the existing instance is returned.
	 */
	public static DTX400Manager InitInstance(Application _application) throws Exception {
		if (manager == null) {
			manager = new DTX400Manager(_application);
		}
		return manager;
	}

	/**
	 * The defaults must be read before configDTX400 runs, or recovery would write back this
	 * manager's own settings.
	 */
	private void initScanner(boolean initKeys) throws Exception {
		mScanLib = new ScannerLibrary();
		keyLib = new KeyLibrary();
		defaultOnOff = mScanLib.isScannerOpen();
		defaultEnable = mScanLib.getTriggerKeyEnable();
		defaultLight = mScanLib.getLightMode();
		defaultSound = mScanLib.getNotificationSound();
		configDTX400(initKeys);
	}

	/**
	 * Reuses one dialog and only updates its text. It does nothing when there is no activity, and
	 * any failure to show it is ignored.
	 */
	public void showProgressDialog(String buf) {
	    if(globe.activity == null){
	        return;
        }
		try {
			if (proDialog == null) {
				proDialog = new DownLoadProcessDialog(globe.activity);
			}
			proDialog.setTitle(globe.getResources().getString(R.string.alert_title));
			proDialog.setMessage(buf);
			proDialog.setCancelable(false);
			proDialog.show();
		} catch (Exception e) {
		}
	}

	public void closeProgressDialog() {
	    if(proDialog != null && proDialog.isShowing()){
            try {
                proDialog.dismiss();
            } catch (Exception e) {
            }
        }
	}

	/**
	 * Started from onRestart: it rebuilds the scanner objects off the main thread without
	 * resetting keys and shows a progress dialog meanwhile.
	 */
	private class InitScannerTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			showProgressDialog(globe.getResources().getString(R.string.scanner_alert_message));
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				barcode = null;
				initScanner(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object s) {
			closeProgressDialog();
		}
	}

	private void configDTX400(boolean initKeys) throws RemoteException {
		if (mScanLib != null) {

			mScanLib.setTriggerKeyTimeout(3000);
			mScanLib.setOutputType(2);
			mScanLib.setNotificationLED(1);// 开启扫描成功提示灯
			mScanLib.setSymbologyEnable(999, 1);
			mScanLib.setNotificationSound(3);// 设置扫描成功提示音
			// The scanner is opened only after every setting has been applied.
			mScanLib.openScanner();
		}

		if (initKeys) {
			if (keyLib != null) {
				initKeyboard();
			}
		}
	}

	/**
	 * For key numbers 1 to 34 and four further keys, removes any launch binding and restores both
	 * the normal and the Fn key codes.
	 */
	private void initKeyboard() throws RemoteException {
		for (int i = 1; i < 35; i++) {
			keyLib.clearLaunchApplication(i);
			keyLib.setDefaultKeyCode(i);
			keyLib.setFnDefaultKeyCode(i);
		}
		keyLib.clearLaunchApplication(1010);
		keyLib.clearLaunchApplication(1012);
		keyLib.clearLaunchApplication(1011);
		keyLib.clearLaunchApplication(1013);
		keyLib.setDefaultKeyCode(1010);
		keyLib.setDefaultKeyCode(1012);
		keyLib.setDefaultKeyCode(1011);
		keyLib.setDefaultKeyCode(1013);
		keyLib.setFnDefaultKeyCode(1010);
		keyLib.setFnDefaultKeyCode(1012);
		keyLib.setFnDefaultKeyCode(1011);
		keyLib.setFnDefaultKeyCode(1013);
	}

	/**
	 * Symbologies are reapplied only when the focused field's barcode setting differs from the one
	 * last applied. The trigger key is then enabled while focused and disabled otherwise.
	 */
	@Override
	public void setActive(boolean isFocus) throws Exception {
		if (mScanLib != null) {
			if (isFocus) {
				if(globe.activity.onfoucsInput != null){

					if(!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)){
						barcode = globe.activity.onfoucsInput.getIe().getBarcode();
						BarCodeEntity_2 entity = globe.activity.onfoucsInput.getIe().getCodeEntity();
						try {
							// The symbology IDs here are the same ones ScanResultReceiver maps to
							// type names.
							mScanLib.setSymbologyEnable(11, entity.isEAN_8() ? 1 : 0);
							mScanLib.setSymbologyEnable(10, entity.isEAN_13() ? 1 : 0);
							mScanLib.setSymbologyEnable(6, entity.isCODE39() ? 1 : 0);
							mScanLib.setSymbologyEnable(5, entity.isCODE32() ? 1 : 0);
							mScanLib.setSymbologyEnable(4, entity.isCODE_128() ? 1 : 0);
							mScanLib.setSymbologyEnable(13, entity.isRSS() ? 1 : 0);
							mScanLib.setSymbologyEnable(2, entity.isNW7() ? 1 : 0);
							mScanLib.setSymbologyEnable(15, entity.isITF() ? 1 : 0);
							mScanLib.setSymbologyEnable(19, entity.isMSI() ? 1 : 0);
							mScanLib.setSymbologyEnable(12, entity.isEAN_128() ? 1 : 0);
							mScanLib.setSymbologyEnable(9, entity.isDataMatrix() ? 1 : 0);
							mScanLib.setSymbologyEnable(17, entity.isMaxiCode() ? 1 : 0);
							mScanLib.setSymbologyEnable(20, entity.isPDF417() ? 1 : 0);
							mScanLib.setSymbologyEnable(18, entity.isMicroPDF417Code() ? 1 : 0);
							mScanLib.setSymbologyEnable(21, entity.isQRCode() ? 1 : 0);
							mScanLib.setSymbologyEnable(0, entity.isINDUSTRY() ? 1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				mScanLib.setTriggerKeyEnable(1);
				if (Build.MODEL.contains("IT-G400")) {
				}
			} else {
				mScanLib.setTriggerKeyEnable(0);
				if (Build.MODEL.contains("IT-G400")) {
				}
			}
		}
	}

	public class ScanResultReceiver extends BroadcastReceiver {

		public ScanResultReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		    if(mScanLib != null){
                // Reads the latest scan into the shared mScanResult buffer.
                mScanLib.getScanResult(mScanResult);

				if (mScanResult.value != null) {
					String barcodeStr;
					try {
						// Bytes are decoded as Shift_JIS; if that charset is unavailable the scan
						// is dropped.
						barcodeStr = new String(mScanResult.value, "shift_JIS");
					} catch (UnsupportedEncodingException e) {
						return;
					}
					int type = mScanResult.symbologyID;
					Log.d(TAG, barcodeStr);
					String codeTypeStr = "";

					// IDs not listed leave codeTypeStr empty. For example, ID 7 gives "CODE_93",
					// while an unlisted ID gives "".
					switch (type) {
					case 0:
						codeTypeStr = "INDUSTRY";
						break;
					case 2:
						codeTypeStr = "CODABAR";
						break;
					case 4:
						codeTypeStr = "CODE_128";
						break;
					case 6:
						codeTypeStr = "CODE_39";
						break;
					case 7:
						codeTypeStr = "CODE_93";
						break;
					case 12:
						codeTypeStr = "EAN_128";
						break;
					case 10:
						codeTypeStr = "EAN_13";
						break;
					case 11:
						codeTypeStr = "EAN_8";
						break;
					case 15:
						codeTypeStr = "ITF";
						break;
					case 19:
						codeTypeStr = "MSI";
						break;
					case 8:
						codeTypeStr = "RSS_14";
						break;
					case 22:
						codeTypeStr = "UPC_A";
						break;
					case 23:
						codeTypeStr = "UPC_E";
						break;
					case 17:
						codeTypeStr = "MAXICODE";
						break;
					case 9:
						codeTypeStr = "DATAMATRIX";
						break;
					case 20:
						codeTypeStr = "PDF417";
						break;
					case 18:
						codeTypeStr = "MICROPDF417";
						break;
					case 21:
						codeTypeStr = "QRCODE";
						break;
					}
	                if(globe.activity == null){
	                    return;
	                }
	                // A scan with an unlisted type, or with no focused field, is posted without a
	                // type check. Otherwise the field's entity decides between posting the value
	                // and showing the unsupported-type dialog.
	                if (globe.activity.onfoucsInput != null && !codeTypeStr.equals("")) {
	                    if (globe.activity.onfoucsInput.getIe().getCodeEntity().compare(codeTypeStr)) {
	                        globe.activity.hander.post(new ValueSet(barcodeStr, codeTypeStr, globe));
	                    } else {
	                        globe.activity.hander.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                globe.activity.onfoucsInput.showDialog(globe.activity.getResources()
	                                        .getString(R.string.type_not_support));
	                            }
	                        });
	                    }
	                } else {
	                    globe.activity.hander.post(new ValueSet(barcodeStr, codeTypeStr, globe));
	                }
	            }
            }
        }
    }

    @Override
    public void onPause() throws Exception {
        // Must follow a matching onResume, which registered this receiver.
        globe.unregisterReceiver(mScanResultReceiver);

        // release solomon decoder
        releaseOcr();
        lifecycle = "onPause";
    }

    @Override
    public void onStop() throws Exception {
	    // Restores the device settings only when a pause came first, so a stop without one leaves
	    // them unchanged.
	    if(lifecycle.equals("onPause")){
            recovery();
        }
	    lifecycle = "onStop";
    }

    @Override
    public void onRestart() throws Exception {
        // Rebuilds the scanner in the background, because onStop restored the device's own
        // settings.
        new InitScannerTask().execute();
    }

    @Override
    public void onResume() throws Exception {
        IntentFilter filter = new IntentFilter();
        filter.addAction("device.scanner.EVENT");
        filter.addAction("device.common.USERMSG");
        // Both actions are delivered to the same receiver, and each one reads the current scan
        // result.
        globe.registerReceiver(mScanResultReceiver, filter);
        lifecycle = "onResume";
    }

    @Override
    public void onDestroy() throws Exception {
        // recovery must run before mScanLib is nulled, since it does nothing when the library is
        // null. shutdown still lets the queued release finish.
        recovery();
        // release solomon decoder
        releaseOcr();
        singleService.shutdown();
        mScanResultReceiver = null;
        mScanLib = null;
        manager = null;
        mScanResult = null;
        keyLib = null;
        lifecycle = "onDestroy";
    }

    // Restores the scanner settings saved in initScanner
    private void recovery() throws Exception {
        // Does nothing after onDestroy, once mScanLib has been cleared.
        if (mScanLib != null){
            if (defaultOnOff) {
                mScanLib.openScanner();
            } else {
                mScanLib.closeScanner();
            }
            mScanLib.setTriggerKeyEnable(defaultEnable);
            mScanLib.setLightMode(defaultLight);
            mScanLib.setNotificationSound(defaultSound);
        }
    }
}
