/*
 * Connects to the Honeywell scanner through AidcManager on devices whose Build.MODEL contains
 * "CT60". On any other model, it only obtains a KeyboardManager and clears its key remaps. Both
 * SDK objects arrive asynchronously in creation callbacks, and barcodeReader is static, so
 * setActive, onPause and onResume do nothing until a reader exists. setActive pushes symbology
 * properties when the focused input's barcode bytes differ from the cached copy, and then claims
 * or releases the reader. onResume registers this object for read events, and onBarcodeEvent maps
 * the reader's code ID to a type name and posts the data, or an unsupported-type dialog, to the
 * activity's handler.
 */
package jp.co.cylano.scan.nativescan.Honeywell;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.osservice.sdk.CreateListener;
import com.honeywell.osservice.sdk.HonOSException;
import com.honeywell.osservice.sdk.KeyboardManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

public class CT60ScanManager implements NativeScanManager, BarcodeReader.BarcodeListener {
    private static final String ACTION_BARCODE_DATA = "cn.jp.snjp.action.BARCODE_DATA";
    private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
    private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
    private static final String EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";
    private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
    private static final String EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";

    // 单例对象
    private static CT60ScanManager manager;
    private GlobeApplication globe;
    /**
     * Static, and assigned only inside the AidcManager creation callback. It stays null on
     * non-CT60 models, so every reader call below is skipped there.
     */
    private static BarcodeReader barcodeReader;
    /**
     * Set only on CT60 models, through the creation callback. onDestroy closes it when present.
     */
    private AidcManager aidcManager;
    /**
     * Set only on non-CT60 models, once KeyboardManager.create reports success. onDestroy closes
     * it when present.
     */
    private KeyboardManager keyboardManager;
    /**
     * Cached copy of the focused input's barcode bytes whose symbology properties were last
     * applied. It starts empty, so an input with an empty barcode array never causes properties to
     * be sent.
     */
    private byte[] barcode = new byte[] {};
    /**
     * Name of the last lifecycle callback. onStop checks it but takes no action either way.
     */
    private String lifecycle="onCreate";
    private final String TAG = "CT60ScanManager:";
    /**
     * Returns the shared instance and builds it on the first call. onDestroy clears manager, so a
     * later call starts a new SDK setup.
     */
    public static CT60ScanManager InitInstance(
        Application application) throws Exception {

        // 单例模式以后只new一次
        if (manager == null) {
            manager = new CT60ScanManager(application);
        }

        return manager;
    }

    /**
     * The application must be a GlobeApplication, or the cast throws. The model test is a
     * substring match: "CT60" anywhere in Build.MODEL selects the barcode reader path, and every
     * other model gets only the keyboard path.
     */
    private CT60ScanManager(Application application) {
        globe = (GlobeApplication) application;

        String organization = Build.MODEL;
        String string = "CT60";
        boolean result = false;
        if (organization.contains(string)) {
            result = true;
        }
        if (!result) {
            // On the keyboard path, no barcode reader is ever created, so scanning methods here
            // stay no-ops for the life of this instance.
            KeyboardManager.create(application, new CreateListener<KeyboardManager>() {
                @Override
                public void onCreate(KeyboardManager aidcKeyboardManager) {
                    keyboardManager = aidcKeyboardManager;
                    try {
                        keyboardManager.clearAllKeyRemaps();
                    } catch (HonOSException e) {
                        // A failure to clear the remaps is printed, and the existing remaps stay.
                        e.printStackTrace();
                    }
                }

                // Creation errors are ignored, so keyboardManager stays null and onDestroy skips
                // closing it.
                @Override
                public void onError(String errMsg) {
                }
            });
        } else {
            AidcManager.create(application, new AidcManager.CreatedCallback() {
                @Override
                public void onCreated(AidcManager aidcManager) {
                    // Writes through the static manager field, which InitInstance assigns once the
                    // constructor has returned.
                    manager.aidcManager = aidcManager;
                    try {
                        // If reader creation throws, the exception is discarded and barcodeReader
                        // stays null, which keeps setActive, onPause and onResume inert.
                        barcodeReader = aidcManager.createBarcodeReader();

                    } catch (Exception e) {
                    }
                }

            });
        }

    }




    @Override
    public void setActive(boolean active) throws Exception {
        // Returns before the asynchronous reader creation has finished, and on models without a
        // reader.
        if (barcodeReader == null) {
            return;
        } else {
            if (active) {
                // The properties are rebuilt only when the focused input's barcode bytes differ
                // from the cache. This line assumes globe.activity and onfoucsInput are non-null.
                if (!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)) {
                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    try {
                        // Each key is set from the input entity's flag, so a symbology the input
                        // does not allow is switched off, not left at its previous value.
                        Map<String, Object> properties = new HashMap<String, Object>();
                        // Set Codabar properties
                        properties.put("DEC_CODABAR_ENABLED", codeEntity.isNW7());

                        // Set Code 39 properties
                        properties.put("DEC_CODE39_ENABLED", codeEntity.isCODE39());
                        // Set UPC-A properties
                        properties.put("DEC_UPCA_ENABLE", codeEntity.isUPC_A());
                        // Set Code 128 properties
                        properties.put("DEC_CODE128_ENABLED", codeEntity.isCODE_128());

                        // Set UPC-E0 properties
                        properties.put("DEC_UPCE0_ENABLED", codeEntity.isUPC_E());

                        // Set EAN-8 properties
                        properties.put("DEC_EAN8_ENABLED", codeEntity.isEAN_8());

                        // Set EAN-13 properties
                        properties.put("DEC_EAN13_ENABLED", codeEntity.isEAN_13());

                        // Set GS1-128 (EAN-128) properties
                        properties.put("DEC_GS1_128_ENABLED", codeEntity.isEAN_128());

                        // Set Code 93 properties
                        properties.put("DEC_CODE93_ENABLED", codeEntity.isCODE_93());

                        // Set Data Matrix properties
                        properties.put("DEC_DATAMATRIX_ENABLED", codeEntity.isDataMatrix());

                        // Set MaxiCode properties
                        properties.put("DEC_MAXICODE_ENABLED", codeEntity.isMaxiCode());

                        // Set PDF-417 properties
                        properties.put("DEC_PDF417_ENABLED", codeEntity.isPDF417());

                        // Set QR Code properties
                        properties.put("DEC_QR_ENABLED", codeEntity.isQRCode());

                        // Set RSS-14 properties
                        properties.put("DEC_RSS_14_ENABLED", codeEntity.isRSS());

                        // Set Interleaved 2 of 5 properties
                        properties.put("DEC_I25_ENABLED", codeEntity.isITF());

                        // Set MSI properties
                        properties.put("DEC_MSI_ENABLED", codeEntity.isMSI());

                        // Set Micro PDF-417 properties
                        properties.put("DEC_MICROPDF_ENABLED", codeEntity.isMicroPDF417Code());
                        // Apply the settings
                        barcodeReader.setProperties(properties);
                        // The cache is updated only after setProperties returns, so if any call in
                        // this block throws, the cache keeps its old value and the next active
                        // call tries the same bytes again.
                        barcode = globe.activity.onfoucsInput.getIe().getBarcode();
                    } catch (Exception e) {
                        // The failure is only printed; the reader is still claimed below.
                        e.printStackTrace();
                    }
                }
                // Claims the reader on every active call, even when no properties changed.
                barcodeReader.claim();
            } else {
                // Inactive just releases the reader. The applied properties and the cache are
                // kept.
                barcodeReader.release();
            }
        }
    }

    @Override
    public void onPause() throws Exception {
        // Stops read events during the pause; onResume adds the listener again.
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
        }
        lifecycle="onPause";
    }

    @Override
    public void onRestart() throws Exception {

    }

    @Override
    public void onStop() throws Exception {
        // This check leaves state unchanged; only the recorded name is updated.
        if ( lifecycle.equals("onPause")) {

        }
        lifecycle="onStop";
    }

    @Override
    public void onResume() throws Exception {
        // If the reader is still being created, nothing is registered now. Events then start only
        // after a later onResume, because this is the only place the listener is added.
        if (barcodeReader != null) {
            barcodeReader.addBarcodeListener(this);
            // The trigger control mode is set again on each resume, while the listener is
            // attached.
            barcodeReader.setProperty("TRIG_CONTROL_MODE",
                "autoControl");
        }
        lifecycle="onResume";
    }

    @Override
    public void onDestroy() throws Exception {
        // The reader is released before it is closed. Each SDK object is checked for null
        // separately, so one that was never created does not stop the others from closing.
        if (barcodeReader != null) {
            barcodeReader.release();
            barcodeReader.close();

        }
        if (aidcManager != null) {
            aidcManager.close();
        }
        if (keyboardManager != null) {
            keyboardManager.close();

        }
        // Clearing the static reader and manager makes the next InitInstance build everything
        // again.
        barcodeReader = null;
        aidcManager = null;
        manager = null;
        keyboardManager = null;
        lifecycle="onDestroy";
    }

    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {
        // A null event is ignored.
        if (barcodeReadEvent == null) {
            return;
        } else {
            String barCode = barcodeReadEvent.getBarcodeData();
            // Stays empty for code IDs not listed below, including any ID that is not a single
            // mapped letter. An empty type skips the symbology check below.
            String type = "";
            switch (barcodeReadEvent.getCodeId()) {
                case "c":
                    type = "UPC_A";
                    break;
                case "E":
                    type = "UPC_E";
                    break;
                case "d":
                    type = "EAN_13";
                    break;
                case "D":
                    type = "EAN_8";
                    break;
                case "b":
                    type = "CODE_39";
                    break;
                case "a":
                    type = "CODABAR";
                    break;
                case "j":
                    type = "CODE_128";
                    break;
                case "I":
                    type = "EAN_128";
                    break;
                case "g":
                    type = "MSI";
                    break;
                case "i":
                    type = "CODE_93";
                    break;
                case "w":
                    type = "DATAMATRIX";
                    break;
                case "x":
                    type = "MAXICODE";
                    break;
                case "r":
                    type = "PDF417";
                    break;
                case "R":
                    type = "MICROPDF417";
                    break;
                case "s":
                    type = "QRCODE";
                    break;
                case "y":
                    type = "RSS_14";
                default:
                    break;
            }
            // Without an activity, the read is dropped.
            if (globe.activity == null) {
                return;
            }
            // With no focused input or an unmapped type, the data is posted unchecked. Otherwise
            // the input entity's compare decides between posting the data and showing the dialog.
            if (globe.activity.onfoucsInput == null || type.equals("")) {
                globe.activity.hander.post(new ValueSet(barCode, type, globe));
            } else {
                if (globe.activity.onfoucsInput.getIe().getCodeEntity().compare(type)) {
                    globe.activity.hander.post(new ValueSet(barCode, type, globe));
                } else {
                    // The dialog runnable reads globe.activity when it runs on the handler, not
                    // when it is posted.
                    globe.activity.hander.post(new Runnable() {
                        @Override
                        public void run() {
                            globe.activity.onfoucsInput
                                .showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    private void claimScanner() {
        // Set the scan results to go through the intent interface
        Bundle properties = new Bundle();
        properties.putBoolean("DPR_DATA_INTENT", true);
        properties.putString("DPR_DATA_INTENT_ACTION", ACTION_BARCODE_DATA);
        globe.sendBroadcast(new Intent(ACTION_CLAIM_SCANNER)
            .setPackage(globe.getPackageName())
            .putExtra(EXTRA_SCANNER, "dcs.scanner.imager")
            .putExtra(EXTRA_PROFILE, "hyway")
            .putExtra(EXTRA_PROPERTIES, properties));
    }

    private void releaseScanner(){
        globe.sendBroadcast(new Intent(ACTION_RELEASE_SCANNER)
            .setPackage(globe.getPackageName()));

    }
    private BroadcastReceiver barcodeDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (ACTION_BARCODE_DATA.equals(action)) {
                int version = intent.getIntExtra("version", 0);

                if (version >= 1) {
                    // brings in the scan data
                    String aimId = intent.getStringExtra("aimId");
                    String charset = intent.getStringExtra("charset");
                    String codeId = intent.getStringExtra("codeId");
                    String data = intent.getStringExtra("data");
                    byte[] dataBytes = intent.getByteArrayExtra("dataBytes");
                    String timestamp = intent.getStringExtra("timestamp");

                    String result = String.format("Data:%s\nCharset:%s\nBytes:%s\nAimId:%s\nCodeId:%s\nTimestamp:%s\n", data, charset, bytesToHexString(dataBytes), aimId, codeId, timestamp);
                }
            }
        }
    };

    /**
     * Builds a bracketed list of hex values and removes the final ", " with substring. For
     * example, {10, 31} gives "[0xa, 0x1f]". Bytes are widened to int first, so -1 gives
     * "0xffffffff". A null array gives "[]".
     */
    private String bytesToHexString(byte[] bytes) {
        String bytesAsString = "";
        if (bytes != null) {
            bytesAsString += "[";
            for (int i = 0; i < bytes.length; i++) {
                bytesAsString += "0x" + Integer.toHexString(bytes[i]) + ", ";
            }
            bytesAsString = bytesAsString.substring(0, bytesAsString.length() - 2) + "]";
        } else
            bytesAsString = "[]";

        return bytesAsString;
    }



}
