/*
 * Connects the handheld's barcode scanner and key-remap services to the application's focused
 * input field, and can also launch an external OCR app. One shared instance is built through
 * InitInstance. Its constructor asks the SDK to create the barcode manager and the key remap, and
 * setup finishes later in the onBarcodeManagerCreated and onKeyRemapCreated callbacks. Decoded
 * data goes through onBarcodeDataReceived, which turns the symbology letter into a code type name
 * and posts a ValueSet on the activity's handler. setKeyMapTrigger maps the trigger keys to
 * scanning or to nothing, and it limits the enabled symbologies to those the focused field accepts
 * whenever that field's barcode bytes change.
 */
package jp.co.cylano.scan.nativescan.BHT1700;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mellerix.bhtsdk.barcode.BarcodeDataReceivedEvent;
import com.mellerix.bhtsdk.barcode.BarcodeException;
import com.mellerix.bhtsdk.barcode.BarcodeManager;
import com.mellerix.bhtsdk.barcode.BarcodeScanner;
import com.mellerix.bhtsdk.barcode.BarcodeScannerSettings;
import com.mellerix.bhtsdk.barcode.ScanSettings;
import com.mellerix.bhtsdk.keyremap.KeyRemapLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;
import jp.co.cylano.utils.ValueSet;

public class BHT1700ReaderManager implements BarcodeManager.BarcodeManagerListener,
		BarcodeScanner.BarcodeDataListener, KeyRemapLibrary.KeyRemapListener,
		NativeScanManagerWithOCR {
	private BarcodeManager mBarcodeManager = null;
	private BarcodeScanner mBarcodeScanner = null;
	private KeyRemapLibrary keyRemapLibrary = null;
	/**
	 * The single instance; onDestroy clears it so that the next InitInstance builds a new one.
	 */
	private static BHT1700ReaderManager manager;
	private boolean isClaim;
	private boolean isKeyMapCreate;
	private GlobeApplication globe;
	private String TAG = "ScanBHT1700/1800";
	/**
	 * Barcode setting bytes of the field last used to configure symbologies. They start empty, so
	 * a field whose bytes are also empty never causes reconfiguration.
	 */
	private byte[] barcode = new byte[0];

	/**
	 * Name of the last lifecycle phase; onStop reads it to tell whether onPause came directly
	 * before.
	 */
	private String lifecycle = "onCreate";

	/**
	 * When an instance already exists it is returned as is, and the application argument is
	 * ignored.
	 */
	public static BHT1700ReaderManager InitInstance(Application application)
			throws BarcodeException {
		if (manager == null) {
			manager = new BHT1700ReaderManager(application);
		}
		return manager;
	}

	private BHT1700ReaderManager(Application application)
			throws BarcodeException {
		// The application must be a GlobeApplication, otherwise this cast throws
		// ClassCastException.
		globe = (GlobeApplication) application;
		keyRemapLibrary = new KeyRemapLibrary();
		// Setup finishes in callbacks, so mBarcodeManager, mBarcodeScanner and isKeyMapCreate stay
		// unset until those run; later methods check them before use.
		BarcodeManager.create(application, this);
		keyRemapLibrary.createKeyRemap(application, this);
	}

	@Override
	public void onBarcodeManagerCreated(BarcodeManager barcodeManager) {
		Log.v(TAG, "onBarcodeManagerCreated");
		mBarcodeManager = barcodeManager;

		try {
			List<BarcodeScanner> listScanner = mBarcodeManager
					.getBarcodeScanners();

			// With no scanner, mBarcodeScanner stays null, and listener changes and
			// reconfiguration are skipped later.
			if (listScanner.size() > 0) {
				mBarcodeScanner = listScanner.get(0);
				mBarcodeScanner.addDataListener(this);

				// Default settings are used when the scanner returns none.
				BarcodeScannerSettings settings = mBarcodeScanner.getSettings();
				if (settings == null) {
					settings = new BarcodeScannerSettings();
				}
				settings.scan.triggerMode = ScanSettings.TriggerMode.AUTO_OFF;

				// A broad set of symbologies is enabled at first, with sqrc the only one turned
				// off; setKeyMapTrigger later narrows the set to what the focused field accepts.
				settings.decode.symbologies.ean13UpcA.enabled = true;
				settings.decode.symbologies.ean8.enabled = true;
				settings.decode.symbologies.upcE.enabled = true;
				settings.decode.symbologies.itf.enabled = true;
				settings.decode.symbologies.stf.enabled = true;
				settings.decode.symbologies.codabar.enabled = true;
				settings.decode.symbologies.code39.enabled = true;
				settings.decode.symbologies.code93.enabled = true;
				settings.decode.symbologies.code128.enabled = true;
				settings.decode.symbologies.msi.enabled = true;
				settings.decode.symbologies.gs1DataBar.enabled = true;
				settings.decode.symbologies.gs1DataBarLimited.enabled = true;
				settings.decode.symbologies.gs1DataBarExpanded.enabled = true;
				settings.decode.symbologies.gs1Composite.enabled = true;
				settings.decode.symbologies.qrCode.enabled = true;
				settings.decode.symbologies.microQr.enabled = true;
				settings.decode.symbologies.sqrc.enabled = false;
				settings.decode.symbologies.iqrCode.enabled = true;
				settings.decode.symbologies.dataMatrix.enabled = true;
				settings.decode.symbologies.microPdf417.enabled = true;
				settings.decode.symbologies.pdf417.enabled = true;

				// Decoded bytes become text through Shift_JIS. setKeyMapTrigger sets the same
				// charset again whenever it rewrites the settings.
				settings.decode.charset = java.nio.charset.Charset
						.forName("shift_JIS");

				// Settings are applied before claim, the same order setKeyMapTrigger uses after it
				// closes the scanner.
				mBarcodeScanner.setSettings(settings);
				mBarcodeScanner.claim();
			}

		} catch (BarcodeException e) {
			Log.e(TAG, "onBarcodeManagerCreated:Error is " + e.getMessage());
		}
	}

	@Override
	public void onBarcodeDataReceived(BarcodeDataReceivedEvent barcodeDataReceivedEvent) {
		Log.v(TAG, "onBarcodeDataReceived");
		List<BarcodeDataReceivedEvent.BarcodeData> listBarcodeData = barcodeDataReceivedEvent.getBarcodeData();

		// All data chunks of the event are joined, but only the last chunk's symbology identifiers
		// remain after the loop, and they decide the code type.
		StringBuilder sbData = new StringBuilder();

		String symbologyDenso = "";
		String symbologyAim = "";
		for (BarcodeDataReceivedEvent.BarcodeData barcodeData : listBarcodeData) {
			sbData.append(barcodeData.getData());
			symbologyDenso = barcodeData.getSymbologyDenso();
			symbologyAim = barcodeData.getSymbologyAim();
			Log.v(TAG, "symbologyDenso=" + symbologyDenso);
			Log.v(TAG, "symbologyAim=" + symbologyAim);
		}
		String codeType = "";
		// Maps the symbology letter to the type names that BarCodeEntity_2.compare and ValueSet
		// take; for example "K" gives CODE_128. An unknown letter leaves codeType empty.
		switch (symbologyDenso) {
		case "M":
			codeType = "CODE_39";
			break;
		case "I":
			codeType = "ITF";
			break;
		case "N":
			codeType = "CODABAR";
			break;
		case "L":
			codeType = "CODE_93";
			break;
		case "K":
			codeType = "CODE_128";
			break;
		case "C":
			codeType = "UPC_E";
			break;
		case "B":
			codeType = "EAN_8";
			break;
		case "A":
			// Letter "A" covers both UPC-A and EAN-13, so the AIM identifier decides between them;
			// any other AIM value leaves codeType empty.
			if (symbologyAim.equals("]X0") || symbologyAim.equals("]X3")) {
				codeType = "UPC_A";
			} else if (symbologyAim.equals("]E0") || symbologyAim.equals("]E3")) {
				codeType = "EAN_13";
			} else {
				codeType = "";
			}
			break;
		case "P":
			codeType = "MSI";
			break;
		case "W":
			codeType = "EAN_128";
			break;
		case "R":
			codeType = "RSS_14";
			break;
		case "H":
			codeType = "INDUSTRY";
			break;
		case "Q":
			codeType = "QRCODE";
			break;
		case "Y":
			codeType = "PDF417";
			break;
		case "X":
			codeType = "MAXICODE";
			break;
		case "Z":
			codeType = "DATAMATRIX";
			break;
		default:
			break;

		}
		// With no activity the scan is dropped.
		if (globe.activity == null) {
			return;
		}
		// With a focused input and a known type, the field's code entity must accept the type.
		// With no focused input, or an empty type, the data is posted unchecked, even with an
		// empty type.
		if (globe.activity != null && globe.activity.onfoucsInput != null
				&& !codeType.equals("")) {

			BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe()
					.getCodeEntity();
			if (codeEntity.compare(codeType)) {
				
				// ValueSet runs through the activity's handler, so the field is updated on the
				// handler's thread rather than inside this callback.
				globe.activity.hander.post(new ValueSet(new String(sbData), codeType,
						globe));
			} else {
				// PDF417 data still reaches a field that accepts MICROPDF417, and it is tagged
				// MICROPDF417 rather than PDF417.
				if (codeType.equals("PDF417")) {
					if (codeEntity.compare("MICROPDF417")) {
						globe.activity.hander.post(new ValueSet(new String(sbData), "MICROPDF417",
								globe));
					} else {
						// A rejected type shows the type_not_support message on the focused input,
						// and no value is set.
						globe.activity.hander.post(new Runnable() {

							@Override
							public void run() {
								globe.activity.onfoucsInput
										.showDialog(globe.activity.getResources()
												.getString(R.string.type_not_support));

							}
						});
					}
				} else {
					globe.activity.hander.post(new Runnable() {

						@Override
						public void run() {
							globe.activity.onfoucsInput
									.showDialog(globe.activity.getResources()
											.getString(R.string.type_not_support));

						}
					});
				}

			}
		} else {
			globe.activity.hander.post(new ValueSet(new String(sbData), codeType,
					globe));
		}

	}

	@Override
	public void onKeyRemapCreated() {
		// This flag gates setKeyMapTrigger, which does nothing until this callback has run.
		isKeyMapCreate = true;
		// M3 and M4 are mapped to no scan code here and are not changed anywhere else.
		String key_code = KeyRemapLibrary.ScanCode.SCAN_CODE_NONE.getString();
		keyRemapLibrary.setRemapKey(KeyRemapLibrary.KeyCode.KEY_CODE_M3.getValue(), key_code);
		keyRemapLibrary.setRemapKey(KeyRemapLibrary.KeyCode.KEY_CODE_M4.getValue(), key_code);
		// The first trigger state follows whether the focused input is a scan field.
		if (globe.activity != null && globe.activity.onfoucsInput != null
				&& globe.activity.onfoucsInput.isScanInput()) {
			setKeyMapTrigger(true);
		} else {
			setKeyMapTrigger(false);
		}

	}

	@SuppressWarnings("deprecation")
	public void setKeyMapTrigger(boolean trigger) {
		if (isKeyMapCreate) {
			int LT_index;
			int RT_index;
			int CT_index;
			int GT_index;
			String key_code;
			LT_index = KeyRemapLibrary.KeyCode.KEY_CODE_LT.getValue();
			RT_index = KeyRemapLibrary.KeyCode.KEY_CODE_RT.getValue();
			CT_index = KeyRemapLibrary.KeyCode.KEY_CODE_CT.getValue();
			GT_index = KeyRemapLibrary.KeyCode.KEY_CODE_GT.getValue();
			if (trigger) {
				key_code = KeyRemapLibrary.ScanCode.SCAN_CODE_TRIGGER_ALL.getString();

				// Reconfigure the enabled symbologies only when the focused input's barcode settings changed
				if (globe.activity != null && globe.activity.onfoucsInput != null
						&& globe.activity.onfoucsInput.isScanInput()
						&& mBarcodeScanner != null
						&& !Arrays.equals(globe.activity.onfoucsInput
								.getIe().getBarcode(), barcode)) {
					// Storing the bytes here means that focusing a field with identical settings
					// skips the close, configure and claim cycle.
					barcode = globe.activity.onfoucsInput.getIe()
							.getBarcode();
					BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput
							.getIe().getCodeEntity();
					BarcodeScannerSettings settings = mBarcodeScanner
							.getSettings();
					if (settings == null) {
						settings = new BarcodeScannerSettings();
					}
					try {
						// The scanner is closed before the new settings and claimed after them. A
						// BarcodeException here is only printed, and because barcode already holds
						// the new bytes, the same field does not retry.
						mBarcodeScanner.close();
						settings.scan.triggerMode = ScanSettings.TriggerMode.AUTO_OFF;
						settings.decode.symbologies.ean8.enabled = codeEntity
								.isEAN_8();
						settings.decode.symbologies.ean13UpcA.enabled = codeEntity
								.isEAN_13();
						settings.decode.symbologies.code39.enabled = codeEntity
								.isCODE39();
						settings.decode.symbologies.code93.enabled = codeEntity
								.isCODE_93();
						// Either flag turns on the code128 decoder, while gs1Composite follows
						// EAN_128 alone.
						settings.decode.symbologies.code128.enabled = codeEntity
								.isCODE_128() || codeEntity.isEAN_128();
						settings.decode.symbologies.upcE.enabled = codeEntity
								.isUPC_E();
						settings.decode.symbologies.gs1DataBar.enabled = codeEntity
								.isRSS();
						settings.decode.symbologies.codabar.enabled = codeEntity
								.isNW7();
						settings.decode.symbologies.itf.enabled = codeEntity
								.isITF();
						settings.decode.symbologies.stf.enabled = codeEntity
								.isINDUSTRY();
						settings.decode.symbologies.msi.enabled = codeEntity
								.isMSI();
						settings.decode.symbologies.gs1Composite.enabled = codeEntity
								.isEAN_128();
						settings.decode.symbologies.dataMatrix.enabled = codeEntity
								.isDataMatrix();
						settings.decode.symbologies.maxiCode.enabled = codeEntity
								.isMaxiCode();
						settings.decode.symbologies.pdf417.enabled = codeEntity
								.isPDF417();
						settings.decode.symbologies.qrCode.enabled = codeEntity
								.isQRCode();
						settings.decode.symbologies.microPdf417.enabled = codeEntity
								.isMicroPDF417Code();
						settings.decode.charset = java.nio.charset.Charset
								.forName("shift_JIS");
						mBarcodeScanner.setSettings(settings);
						mBarcodeScanner.claim();
					} catch (BarcodeException e) {
						e.printStackTrace();
					}
				}
			} else {
				key_code = KeyRemapLibrary.ScanCode.SCAN_CODE_NONE.getString();
			}
			keyRemapLibrary.setRemapKey(LT_index, key_code);
			keyRemapLibrary.setRemapKey(RT_index, key_code);
			keyRemapLibrary.setRemapKey(CT_index, key_code);
			keyRemapLibrary.setRemapKey(GT_index, key_code);
		}
	}

	@Override
	public void setActive(boolean active) throws Exception {
		// Activation changes only the key mapping; the scanner stays claimed.
		setKeyMapTrigger(active);
	}

	@Override
	public void onPause() throws BarcodeException {
		if (mBarcodeScanner != null) {
			// Without the data listener, scans are not delivered while paused; onResume adds it
			// back.
			mBarcodeScanner.removeDataListener(this);
		}

		lifecycle = "onPause";
	}

	@Override
	public void onStop() throws Exception {
		// The trigger keys are set back to scanning only when this stop comes directly after a
		// pause and the barcode manager exists.
		if (lifecycle.equals("onPause")) {
			if (mBarcodeManager != null) {
				setKeyMapTrigger(true);
			}
		}
		lifecycle = "onStop";
	}

	@Override
	public void onRestart() throws Exception {

	}

	@Override
	public void onResume() throws BarcodeException {
		if (mBarcodeScanner != null) {
			mBarcodeScanner.addDataListener(this);
		}

		lifecycle = "onResume";
	}

	@Override
	public void onDestroy() throws BarcodeException {
		// This call must come before disposal, because setKeyMapTrigger uses keyRemapLibrary,
		// which is then set to null.
		setKeyMapTrigger(true);
		if (keyRemapLibrary != null) {
			keyRemapLibrary.disposeKeyRemap();
			keyRemapLibrary = null;
		}
		if (mBarcodeScanner != null) {
			mBarcodeScanner = null;
		}
		if (mBarcodeManager != null) {
			mBarcodeManager.destroy();
			mBarcodeManager = null;
		}

		// Clearing the static lets InitInstance create a new manager.
		manager = null;

		lifecycle = "onDestroy";
	}

	@Override
	public void setRecognizable(boolean recognizable) throws Exception {

	}


	@Override
	public void openOcr() throws Exception {
		if (globe.activity != null && globe.activity.onfoucsInput != null) {
			// Mode 5 is the default when the field's barcode text has no colon or its first part
			// does not parse. For example, "6:a.txt" gives mode 6 and copies
			// htClient/format/a.txt.
			int index = 5;
			String picName = "";
			// Expected form: "<mode>:<format file name>"
			String barcode = new String(globe.activity.onfoucsInput.getIe().getBarcode());
			String[] coding = barcode.split(":");
			if (coding.length > 1) {
				try {
					index = Integer.parseInt(coding[0]);
				} catch (Exception e) {
					// keep the default mode
				}
				// The source is under htClient/format; the copy is written to a file named
				// "format" at the storage root, overwriting it.
				picName = Environment.getExternalStorageDirectory().getPath()
						+ "/htClient/format/" + coding[1];
				String picPath = Environment.getExternalStorageDirectory()
						.getPath() + "/format";
				File file = new File(picName);
				// A missing source file shows a toast, but the OCR app is still launched below.
				if (file.exists()) {
					try (InputStream inStream = new FileInputStream(file);
							OutputStream out = new FileOutputStream(picPath)) {
						int byteRead = 0;
						byte[] buffer = new byte[1024];

						// Copies in 1024-byte chunks until read returns -1.
						while ((byteRead = inStream.read(buffer)) != -1) {
							out.write(buffer, 0, byteRead);
						}
						out.flush();
						out.close();
						inStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}

				} else {
					Toast.makeText(globe.activity, "File is not exists",
							Toast.LENGTH_SHORT).show();
				}
			}


			try {
				Intent intent;
				// Only mode 6 picks the passport action; every other mode uses the free action.
				if (index == 6) {
					intent = new Intent("com.mellerix.ocrreader.action.passport");
				} else {
					intent = new Intent("com.mellerix.ocrreader.action.free");
				}
				// The result returns to the activity's onActivityResult with request code 7. When
				// no app handles the action, the exception becomes a toast.
				globe.activity.startActivityForResult(intent, 7);
			} catch (Exception e) {
				Toast.makeText(globe.activity, "Not install OCR program",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void closeOcr() throws Exception {

	}
}
