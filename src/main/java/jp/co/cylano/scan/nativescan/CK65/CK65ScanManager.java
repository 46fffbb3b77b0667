/*
 * Drives a Honeywell barcode reader for the app's current screen. The private constructor obtains
 * a keyboard manager and an AIDC manager asynchronously, and once the reader is claimed, the
 * screen lifecycle methods attach this object to it as its listener or detach it. setActive sends
 * the focused input's symbology flags to the reader only when they differ from the last set
 * applied, and then switches the reader's light. Scans arrive in onBarcodeEvent and are posted to
 * the activity's handler. The lifecycle string is shared by the callbacks and the lifecycle
 * methods, so a resume requested before the reader exists is replayed once the reader is created.
 */
package jp.co.cylano.scan.nativescan.CK65;

import android.app.Application;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.UnsupportedPropertyException;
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

public class CK65ScanManager implements NativeScanManager, BarcodeReader.BarcodeListener {

    /**
     * Holds the symbology settings bytes last sent to the reader. It starts empty, and it is reset
     * to empty after a failed send so that the next setActive sends the settings again.
     */
    private byte[] barcode = new byte[0];

    /**
     * Single shared instance, handed out by InitInstance and cleared in onDestroy.
     */
    private static CK65ScanManager manager;
    /**
     * Static, so it outlives the instance; onDestroy closes it and sets it to null.
     */
    private static BarcodeReader barcodeReader;
    private GlobeApplication globe;
    private AidcManager aidcManager;
    /**
     * Name of the last lifecycle step run. The AIDC callback reads it to decide whether to replay
     * onResume, and onStop reads it to check that it directly follows onPause.
     */
    private String lifecycle="onCreate";
    private KeyboardManager keyboardManager;
    private final String TAG = "CK65ScanManager:";
    /**
     * コンストラクタ
     *
     * @param application
     */
    private CK65ScanManager(Application application) {
        globe = (GlobeApplication) application;
        // Keyboard manager creation completes in a callback. Once the manager is available, every
        // key remap is cleared, and a failure there is only printed.
        KeyboardManager.create(application, new CreateListener<KeyboardManager>() {
            @Override
            public void onCreate(KeyboardManager manager) {
                keyboardManager=manager;

                try {
                    keyboardManager.clearAllKeyRemaps();
                }catch (HonOSException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String exception) {

            }
        });
        // The reader is created and claimed asynchronously, so lifecycle methods called before
        // then find barcodeReader null and do nothing to it.
        AidcManager.create(application, new AidcManager.CreatedCallback() {
            @Override
            public void onCreated(AidcManager created) {
                aidcManager = created;
                try {
                    barcodeReader = created.createBarcodeReader();
                    barcodeReader.claim();
                    // If onResume already ran while the reader was missing, it runs again now so
                    // the listener gets registered. Any failure in creating, claiming or resuming
                    // is only printed.
                    if (lifecycle.equals("onResume")) {
                        CK65ScanManager.this.onResume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初期化
     *
     * @param application
     */
    public static CK65ScanManager InitInstance(Application application) throws Exception {
        // Later calls return the existing instance and ignore their argument until onDestroy
        // clears it.
        if (manager == null) {
            manager = new CK65ScanManager(application);
        }
        return manager;
    }


    /**
     * スキャンの有効/無効を切替
     *
     * @param active
     */
    @Override
    public void setActive(boolean active) throws Exception {
        // With no claimed reader, the call does nothing, not even switching the light.
        if (barcodeReader != null) {
            if (active == true) {
                // Requires globe.activity and its focused input to be set when active is true.
                // Properties are rebuilt only when the focused input's settings bytes differ in
                // content from the last ones applied, so returning to the same field skips the
                // reader update.
                if(Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(),barcode) == false){
                    // Stored before the properties are applied; if applying fails it is cleared
                    // so the settings are sent again on the next call.
                    barcode = globe.activity.onfoucsInput.getIe().getBarcode();
                    // Each entity flag maps to one decoder property key; for example, isNW7 sets
                    // DEC_CODABAR_ENABLED and isITF sets DEC_I25_ENABLED.
                    BarCodeEntity_2 entity_2 = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    try {
                        Map<String, Object> properties = new HashMap<String,
                                Object>();

                        // コードバーの設定を有効化
                        properties.put("DEC_CODABAR_ENABLED", entity_2.isNW7());

                        // コードID（コード39）の設定を有効化
                        properties.put("DEC_CODE39_ENABLED", entity_2.isCODE39());

                        // UPC-A設定を有効化
                        properties.put("DEC_UPCA_ENABLE", entity_2.isUPC_A());

                        // CODE128設定を有効化
                        properties.put("DEC_CODE128_ENABLED", entity_2.isCODE_128());

                        // UPC-E設定を有効化
                        properties.put("DEC_UPCE0_ENABLED", entity_2.isUPC_E());

                        // EAN-8設定を有効化
                        properties.put("DEC_EAN8_ENABLED", entity_2.isEAN_8());

                        // EAN-13設定を有効化
                        properties.put("DEC_EAN13_ENABLED", entity_2.isEAN_13());

                        // GS1-128設定を有効化
                        properties.put("DEC_GS1_128_ENABLED", entity_2.isEAN_128());

                        // コード93の設定を有効に
                        properties.put("DEC_CODE93_ENABLED", entity_2.isCODE_93());

                        // データマトリックスの設定を有効に
                        properties.put("DEC_DATAMATRIX_ENABLED", entity_2.isDataMatrix());

                        // Maxicodeの設定を有効に
                        properties.put("DEC_MAXICODE_ENABLED", entity_2.isMaxiCode());

                        // PDF 417 の設定を有効に
                        properties.put("DEC_PDF417_ENABLED", entity_2.isPDF417());

                        // QRの設定を有効に
                        properties.put("DEC_QR_ENABLED", entity_2.isQRCode());

                        // DataBarの設定を有効に
                        properties.put("DEC_RSS_14_ENABLED", entity_2.isRSS());

                        // Interleaved 2 of 5の設定を有効に
                        properties.put("DEC_I25_ENABLED", entity_2.isITF());

                        // MSIの設定を有効に
                        properties.put("DEC_MSI_ENABLED", entity_2.isMSI());


                        // All sixteen flags are applied in one call, and any exception here goes
                        // to the catch below.
                        barcodeReader.setProperties(properties);
                    } catch (Exception e) {
                        barcode = new byte[0];
                        e.printStackTrace();
                    }
                }
            }
            // Runs on every call that has a reader, whether or not the properties changed, so
            // deactivating only calls light(false).
            barcodeReader.light(active);
        }
    }

    /**
     * OnPause
     * 画面が別画面に行く時実行
     */
    @Override
    public void onPause() throws Exception {
        // Detaching the listener stops scans from reaching onBarcodeEvent while the screen is
        // hidden, but the reader stays claimed.
        if (barcodeReader != null) {
            // Remove BarcodeListener
            barcodeReader.removeBarcodeListener(this);
        }
        lifecycle = "onPause";
    }

    @Override
    public void onStop() throws Exception{
        // light(true) is sent only when onStop directly follows onPause; a second onStop, or one
        // after any other step, leaves the reader as it is.
        if(lifecycle.equals("onPause")) {
            if (barcodeReader != null) {
                barcodeReader.light(true);
            }
        }
        lifecycle = "onStop";
    }
    /**
     * OnRestart
     * 別画面から戻って来る時実行
     */
    @Override
    public void onRestart() throws Exception {

    }

    /**
     * OnResume
     * 画面が実際に表示される時実行
     */
    @Override
    public void onResume() throws Exception {
        // If the reader is not yet ready, only the lifecycle is recorded, and the AIDC callback
        // calls this method again later.
        if (barcodeReader != null) {
            // バーコードリード時のコチラへのリスナーを登録
            barcodeReader.addBarcodeListener(this);

            // Set the trigger control mode to automatic；
            try {
                // The exception is swallowed, so readers that reject this property still keep the
                // listener registered above.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            }catch (UnsupportedPropertyException e){

            }
        }
        lifecycle = "onResume";
    }

    /**
     * OnDestory
     * 画面がきえる直前一度のみ実行
     */
    @Override
    public void onDestroy() throws Exception {
        // Resources are released reader first, then the AIDC manager, then the keyboard manager;
        // each one is skipped if it was never created.
        if (barcodeReader != null) {
            barcodeReader.light(true);
            barcodeReader.close();
        }

        if(aidcManager != null){
            aidcManager.close();
        }
        if(keyboardManager != null){
            keyboardManager.close();
        }


        barcodeReader = null;
        aidcManager = null;
        keyboardManager =null;
        lifecycle = "onDestroy";
        // Clearing the static instance lets the next InitInstance build a new manager and request
        // a new reader.
        manager = null;
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) {
        // UI work is handed to the activity's handler instead of being done here.
        if (barcodeReadEvent != null) {
            String barcode = barcodeReadEvent.getBarcodeData();
            String codeId  = barcodeReadEvent.getCodeId();
            // An empty type skips the per-symbology check below and goes to the else branch.
            String type = "";
            // コードIDからの種別判定は行わない
            switch (codeId) {
            }
            // With no activity attached, the scan is dropped.
            if(globe.activity != null) {
                if(globe.activity.onfoucsInput != null && type.equals("") == false) {
                    BarCodeEntity_2 entity_2 = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    // If the focused entity accepts the type, ValueSet carries the data, the type
                    // and the application to the handler; otherwise a not-supported dialog is
                    // shown on the focused input.
                    if (entity_2.compare(type) == true) {
                        //スレッド未使用
                        globe.activity.hander.post(new ValueSet(barcode, type, globe));
                    } else {
                        //スレッド未使用
                        globe.activity.hander.post(new Runnable() {
                            @Override
                            public void run() {
                                globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                            }
                        });
                    }
                }else{
                    //スレッド未使用
                    globe.activity.hander.post(new ValueSet(barcode, type, globe));
                }
            }
        }
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }
}
