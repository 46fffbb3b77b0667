/*
 * Drives another scanner model through the same SDK. Here the listener stays attached from
 * construction, and onPause and onResume switch delivery off and on through isHywayOn. The
 * constructor first saves the device's existing output, code type and scan settings through
 * initDefaultSetting, then writes its own defaults; onStop and onDestroy write the saved settings
 * back. setActive caches the last applied scan mode and the focused input's barcode bytes, and
 * resends trigger or code-type settings only when these change. onStop clears the caches so the
 * next activation reapplies everything. onDataReceived handles a single decode, maps its type,
 * checks it against the focused input and posts the result to the activity's handler.
 */
package jp.co.cylano.scan.nativescan.BT_A700;

import android.app.Application;
import android.os.AsyncTask;

import com.keyence.autoid.sdk.scan.DecodeResult;
import com.keyence.autoid.sdk.scan.ScanManager;
import com.keyence.autoid.sdk.scan.scanparams.CodeType;
import com.keyence.autoid.sdk.scan.scanparams.DataOutput;
import com.keyence.autoid.sdk.scan.scanparams.ScanParams;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Trigger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

/**
 * DX_A600扫描仪器管理器
 */
public class DX_A600ScanManager implements NativeScanManager, ScanManager.DataListener {

    private GlobeApplication globe;

    private static DX_A600ScanManager manager;

    private ScanManager scanManager;

    private CodeType codeType = new CodeType();
    private DataOutput output = new DataOutput();
    private ScanParams scanParams = new ScanParams();

    private DataOutput defaultOutput = new DataOutput();
    private CodeType defaultCodeType = new CodeType();
    private ScanParams defaultParams = new ScanParams();

    /**
     * Barcode bytes of the focused input when the code types were last applied; an empty array at
     * first and null after onStop.
     */
    private byte[] barcode = new byte[0];

    private String lifecycle = "onCreate";

    private DownLoadProcessDialog proDialog;

    /**
     * Last applied values that setActive compares against. Starting at "3" means a first call in
     * mode "3" sends no trigger settings; onStop sets them to "-1" so that any value counts as
     * changed.
     */
    private String scanMode = "3";
    private String setTargetAimer = "0";

    /**
     * Gates onDataReceived: it is false between onPause and onResume, while the listener itself
     * stays attached.
     */
    private boolean isHywayOn = true;

    private DX_A600ScanManager(Application application) {
        globe = (GlobeApplication) application;
        scanManager = ScanManager.createScanManager(globe);

        // The listener is attached at once, so decodes can arrive before any lifecycle callback.
        scanManager.addDataListener(this);

        output.setDefault();
        codeType.setDefault();
        scanParams.setDefault();
        // 关闭键盘输出模式
        output.keyStrokeOutput.enabled = false;

        // Must run before the setConfig calls below; the setDefault calls above change only the
        // local objects, so the saved defaults still hold the device's settings as they were
        // before this class wrote to it.
        initDefaultSetting();

        scanManager.unlockScanner();

        scanManager.setConfig(output);
        scanManager.setConfig(scanParams);
        scanManager.setConfig(codeType);
    }

    public static DX_A600ScanManager InitInstance(Application application) throws Exception {
        return manager;
    }

    private void initDefaultSetting() {


        // Any read in progress is stopped before the configs are captured.
        if (scanManager.isReading()) {
            scanManager.stopRead();
        }

        // 获取默认设置并保存，恢复设定时使用

        scanManager.getConfig(defaultOutput);
        scanManager.getConfig(defaultCodeType);
        scanManager.getConfig(defaultParams);
    }

    @Override
    public void setActive(boolean active) throws Exception {
        if (active) {
            scanManager.unlockScanner();

            // 每次只修改有变化的设定
            // 更改触发模式
            String tMode = globe.getScanMode();
            String setTargetAimer = globe.getSetTargetAimer();

            // Trigger settings are resent only when the mode differs from the cached one. Mode "2"
            // leaves triggerMode as it is but still resends scanParams and output, and any value
            // other than "2" or "4", including "1", selects NORMAL.
            if (!this.scanMode.equals(tMode)) {

                this.scanMode = tMode;

                if (tMode.equals("2")) {
                    // 不变更触发模式
                } else if (tMode.equals("4")) {
                    scanParams.trigger.triggerMode = Trigger.TriggerMode.TRIGGER_AT_RELEASE;
                } else {
                    scanParams.trigger.triggerMode = Trigger.TriggerMode.NORMAL;
                }
                scanManager.setConfig(scanParams);
                scanManager.setConfig(output);
            }


            if (!this.setTargetAimer.equals(setTargetAimer)) {
                this.setTargetAimer = setTargetAimer;}

            if (globe.activity.onfoucsInput != null) {

                // Arrays.equals compares contents, and a null cache left by onStop differs from
                // any non-null barcode, so the flags are applied again. The cache is updated
                // before the flags are applied, so if a getter throws, the same input will not
                // cause another attempt.
                if (!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), this.barcode)) {
                    this.barcode = globe.activity.onfoucsInput.getIe().getBarcode();

                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    try {
                        codeType.codabarNw7 = codeEntity.isNW7();
                        codeType.code39 = codeEntity.isCODE39();
                        // Any of the four UPC/EAN types enables the SDK's single upcEanJan flag,
                        // and CODE_128 or EAN_128 enables code128.
                        codeType.upcEanJan = codeEntity.isUPC_A() || codeEntity.isUPC_E() || codeEntity.isEAN_8() || codeEntity.isEAN_13();
                        codeType.itf = codeEntity.isITF();
                        codeType.industrial2Of5 = codeEntity.isINDUSTRY();
                        codeType.code128 = codeEntity.isCODE_128() || codeEntity.isEAN_128();
                        codeType.code93 = codeEntity.isCODE_93();
                        codeType.datamatrix = codeEntity.isDataMatrix();
                        codeType.pdf417 = codeEntity.isPDF417();
                        codeType.qrCode = codeEntity.isQRCode();
                        codeType.gs1DataBar = codeEntity.isRSS();
                        codeType.composite_Gs1_128 = codeEntity.isMSI();
                        scanManager.setConfig(codeType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            }
        } else {
            scanManager.lockScanner();
        }
    }

    @Override
    public void onPause() throws Exception {
        lifecycle = "onPause";
        // Decodes keep arriving but are ignored until onResume sets this back to true.
        isHywayOn = false;
    }

    @Override
    public void onStop() throws Exception {
        // Reading is stopped and the scanner unlocked before the saved settings are written back.
        // The caches are then reset so the next setActive resends everything.
        if (lifecycle.equals("onPause") && scanManager != null) {
            if (scanManager.isReading()) {
                scanManager.stopRead();
            }
            scanManager.unlockScanner();
            scanManager.setConfig(defaultOutput);
            scanManager.setConfig(defaultCodeType);
            scanManager.setConfig(defaultParams);

            barcode = null;
            this.setTargetAimer = "-1";
            this.scanMode = "-1";
        }

        lifecycle = "onStop";
    }

    @Override
    public void onRestart() throws Exception {
        // Captures the device's current settings again as the ones to restore later.
        initDefaultSetting();
    }

    @Override
    public void onResume() throws Exception {
        lifecycle = "onResume";
        isHywayOn = true;
    }

    @Override
    public void onDestroy() throws Exception {
        if (scanManager != null) {
            scanManager.unlockScanner();
            // Saved output and code type settings are written back before the handle is released;
            // the static instance is then cleared.
            scanManager.setConfig(defaultOutput);
            scanManager.setConfig(defaultCodeType);
            scanManager.releaseScanManager();
        }

        scanManager = null;
        manager = null;
        lifecycle = "onDestroy";
    }

    public void resetManager() {
    }

    @Override
    public void onDataReceived(DecodeResult decodeResult) {

        if (!isHywayOn) {
            return;
        }
        // Only the single-decode getters are used, and the raw bytes are decoded as UTF-8.
        if (decodeResult.getResult().equals(DecodeResult.Result.SUCCESS)) {

            String codeType = decodeResult.getCodeType();
            String barcode = new String(decodeResult.getRawData(), StandardCharsets.UTF_8);

            String code_type = "";
            switch (codeType) {
                case "Codabar(NW7)":
                    code_type = "CODABAR";
                    break;
                case "Code39":
                    // Where one SDK type covers several app types, the names are joined with
                    // colons and tried in that order below.
                    code_type = "CODE_39";
                    break;
                case "UPC/EAN/JAN":
                    code_type = "UPC_A:UPC_E:EAN_8:EAN_13";
                    break;
                case "Code128":
                    code_type = "CODE_128:EAN_128";
                    break;
                case "ITF":
                    code_type = "ITF";
                    break;
                case "Code93":
                    code_type = "CODE_93";
                    break;
                case "Industrial 2of5":
                    code_type = "INDUSTRY";
                    break;
                case "QRCode":
                    code_type = "QRCODE";
                    break;
                case "PDF417":
                    code_type = "PDF417";
                    break;
                case "Datamatrix":
                    code_type = "DATAMATRIX";
                    break;
                case "GS1 DataBar":
                    code_type = "RSS_14";
                    break;
                default:
                    break;
            }

            if (globe.activity != null) {

                // 有焦点，并且可以解析目前的条码类型
                if (globe.activity.onfoucsInput != null && !code_type.equals("")) {
                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();

                    String[] codeTypes = code_type.split(":");
                    for (String value : codeTypes) {
                        // The first candidate the focused input accepts is posted; if none
                        // matches, a type-not-supported dialog is posted instead.
                        if (codeEntity.compare(value)) {
                            globe.activity.hander.post(new ValueSet(barcode, value, globe));
                            return;
                        }
                    }

                    globe.activity.hander.post(new Runnable() {
                        @Override
                        public void run() {
                            globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                        }
                    });

                } else {
                    // Reached when no input has focus or the type is unknown, so the type string
                    // may be the full colon list, for example "UPC_A:UPC_E:EAN_8:EAN_13", or
                    // empty.
                    globe.activity.hander.post(new ValueSet(barcode, code_type, globe));
                }
            }
        }
    }

    /**
     * The dialog is created once, bound to the activity current at that time, and reused
     * afterwards; it cannot be cancelled, and any exception while showing it is swallowed.
     */
    public void showProgressDialog(String title, String message) {
        if (globe.activity != null) {
            try {
                if (proDialog == null) {
                    proDialog = new DownLoadProcessDialog(globe.activity);
                }

                proDialog.setTitle(title);
                proDialog.setMessage(message);
                proDialog.setCancelable(false);
                proDialog.show();
            } catch (Exception e) {

            }
        }
    }

    public void closeProgressDialog() {
        // Dismisses only a dialog that exists and is showing; errors are ignored.
        if (proDialog != null && proDialog.isShowing()) {

            try {
                proDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the progress dialog on the UI thread, runs initDefaultSetting in the background and
     * closes the dialog when it finishes; an exception from the setup is printed and the dialog
     * still closes.
     */
    private class InitScannerTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            showProgressDialog(globe.getResources().getString(R.string.alert_title), globe.getResources().getString(R.string.scanner_alert_message));
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                initDefaultSetting();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            closeProgressDialog();
        }
    }
}
