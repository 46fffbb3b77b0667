/*
 * Drives a vendor scan SDK as a single shared instance. It captures the device's existing scanner
 * configuration, applies the app's own settings, and restores the captured settings when the app
 * pauses-then-stops or is destroyed. setActive pushes the trigger mode, aimer mode and enabled
 * symbologies from the application and the focused input, caching what was last applied so that
 * unchanged settings are not sent again. Decoded results arrive through onDataReceived and are
 * posted to the activity's handler as ValueSet tasks, but only while the lifecycle flag shows the
 * app is resumed. It also drives the device LED and a progress dialog.
 */
package jp.co.cylano.scan.nativescan.BTA;

import android.app.Application;
import android.os.AsyncTask;

import com.keyence.autoid.sdk.SdkStatus;
import com.keyence.autoid.sdk.notification.Notification;
import com.keyence.autoid.sdk.scan.DecodeResult;
import com.keyence.autoid.sdk.scan.ScanManager;
import com.keyence.autoid.sdk.scan.scanparams.CodeType;
import com.keyence.autoid.sdk.scan.scanparams.DataFormat;
import com.keyence.autoid.sdk.scan.scanparams.DataOutput;
import com.keyence.autoid.sdk.scan.scanparams.ScanParams;
import com.keyence.autoid.sdk.scan.scanparams.codeParams.Ocr;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Aimer;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Trigger;

import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.scan.nativescan.NativeNotification;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;
import jp.co.cylano.utils.ValueSet;

public class BTAScanManager implements NativeScanManagerWithOCR,ScanManager.DataListener,NativeNotification {

    /**
     * Working configuration objects that the app changes and sends to the SDK; the default* fields
     * below hold the device's own settings, read back by initDefaultSetting.
     */
    private ScanManager scanManager;
    private CodeType codeType = new CodeType();
    private DataOutput output = new DataOutput();
    private ScanParams scanParams = new ScanParams();
    private Ocr ocr = new Ocr();
    private DataOutput defaultOutput = new DataOutput();
    private CodeType defaultCodeType = new CodeType();
    private ScanParams defaultParams = new ScanParams();
    private DataFormat dataFormat = new DataFormat();
    private DataFormat defaultDataFormat = new DataFormat();
    /**
     * The focused input's barcode setting bytes that the current codeType was built from, compared
     * in setActive to skip needless reconfiguration.
     */
    private byte[] barcode = new byte[0];
    private DownLoadProcessDialog proDialog;
    private GlobeApplication globe;
    private String lifecycle = "onCreate";
    /**
     * "-1" means nothing has been applied yet, so the first setActive call, and the first one
     * after onStop, pushes trigger and aimer settings.
     */
    private String scanMode = "-1";
    private String setTargetAimer = "-1";
    /**
     * Gate for onDataReceived: cleared in onPause and set in onResume, so scans delivered while
     * paused are dropped.
     */
    private boolean isHywayOn = true;
    private BTAScanManager(Application app) {
        globe = (GlobeApplication) app;
        // Registering this object as the data listener means decoded results arrive in
        // onDataReceived.
        scanManager = ScanManager.createScanManager(globe);
        scanManager.addDataListener(this);
        output.setDefault();
        codeType.setDefault();
        scanParams.setDefault();
        // Keystroke output is turned off, so decoded data is handled through the listener rather
        // than being typed into the focused view.
        this.output.keyStrokeOutput.enabled = false;
        // Defaults must be captured before the setConfig calls below; done afterwards, the
        // default* fields would hold the app's own configuration and restoring would change
        // nothing.
        initDefaultSetting();
        this.dataFormat.characterSetEncoding = DataFormat.Encoding.UTF_8;
        scanManager.unlockScanner();
        scanManager.setConfig(this.output);
        scanManager.setConfig(scanParams);
        scanManager.setConfig(this.codeType);
        scanManager.setConfig(this.dataFormat);
    }

    private static BTAScanManager manager;

    /**
     * Lazily creates the single instance; after onDestroy clears it, the next call builds a fresh
     * SDK connection and recaptures the defaults.
     */
    public static BTAScanManager InitInstance( Application app) throws Exception {
        if(manager==null)
            manager =new BTAScanManager(app);
        return manager;
    }
    @Override
    public void onDestroy() throws Exception {
        if (scanManager != null) {
            scanManager.unlockScanner();
            scanManager.setConfig(this.defaultOutput);
            scanManager.setConfig(this.defaultCodeType);
            scanManager.setConfig(this.defaultParams);
            scanManager.setConfig(this.defaultDataFormat);
            scanManager.releaseScanManager();
        }
        this.scanManager = null;
        manager = null;
        lifecycle = "onDestroy";
    }
    /**
     * Reading stops first, then the current device configuration is copied into the default*
     * objects; dataFormat is also filled from the device so that only its encoding is overridden
     * afterwards.
     */
    private void initDefaultSetting() {
        if (scanManager.isReading()) {
            scanManager.stopRead();
        }
        scanManager.getConfig(this.defaultOutput);
        scanManager.getConfig(this.defaultCodeType);
        scanManager.getConfig(this.defaultParams);
        scanManager.getConfig(this.ocr);
        scanManager.getConfig(this.defaultDataFormat);
        scanManager.getConfig(this.dataFormat);
    }
    @Override
    public void setRecognizable(boolean isRecognizable) throws Exception {

    }

    @Override
    public void setActive(boolean isFouce) throws Exception {
        if(isFouce){
            scanManager.unlockScanner();
            String getScanMode = globe.getScanMode();
            String getSetTargetAimer = globe.getSetTargetAimer();
            if (!this.scanMode.equals(getScanMode)) {
                // Scan mode "2" selects continuous triggering and "4" selects reading on trigger
                // release, and any other value falls back to normal.
                if (getScanMode.equals("2")) {
                    this.scanParams.trigger.triggerMode = Trigger.TriggerMode.CONTINUOUS;
                }else if (getScanMode.equals("4")) {
                    this.scanParams.trigger.triggerMode = Trigger.TriggerMode.TRIGGER_AT_RELEASE;
                }else{
                    this.scanParams.trigger.triggerMode = Trigger.TriggerMode.NORMAL;
                }
                if (scanManager.setConfig(this.scanParams) == SdkStatus.SUCCESS) {
                    this.scanMode = getScanMode;
                }
            }
            if (!this.setTargetAimer.equals(getSetTargetAimer)) {
                // Aimer "0" and unrecognised values restore the centre-point reading captured from
                // the device at start; "1", "2" and "5" choose disabled, always enabled, or
                // enabled with the pre-aimer.
                if (getSetTargetAimer.equals("0")) {
                    scanParams.aimer.centerPointReading = defaultParams.aimer.centerPointReading;
                }else if (getSetTargetAimer.equals("1")) {
                    scanParams.aimer.centerPointReading = Aimer.CenterPointReading.DISABLE;
                }else if (getSetTargetAimer.equals("2")) {
                    scanParams.aimer.centerPointReading = Aimer.CenterPointReading.ALWAYS_ENABLE;
                }else if (getSetTargetAimer.equals("5")) {
                    scanParams.aimer.centerPointReading = Aimer.CenterPointReading.ENABLE_WHEN_PRE_AIMER;
                }else{
                    scanParams.aimer.centerPointReading = defaultParams.aimer.centerPointReading;
                }
                if (scanManager.setConfig(this.scanParams) == SdkStatus.SUCCESS) {
                    this.setTargetAimer = getSetTargetAimer;
                }
            }

            // Symbologies are rebuilt only when the focused input's barcode setting bytes differ
            // from those last applied successfully.
            if (globe.activity.onfoucsInput!=null&&!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), this.barcode)) {
                BarCodeEntity_2 codeEntity =globe.activity.onfoucsInput.getIe().getCodeEntity();

                try {
                    codeType.codabarNw7 = codeEntity.isNW7();
                    codeType.code39 = codeEntity.isCODE39();
                    // Several entity flags fold into one SDK switch: any of UPC-A, UPC-E, EAN-8 or
                    // EAN-13 enables the combined UPC/EAN/JAN reader, and Code 128 or EAN-128
                    // enables Code 128.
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
                    // OCR is always disabled here, whatever the entity says.
                    codeType.ocr = false;
                    if (scanManager.setConfig(this.codeType) == SdkStatus.SUCCESS) {
                        this.barcode= globe.activity.onfoucsInput.getIe().getBarcode();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Losing focus locks the scanner so the trigger does nothing until setActive(true)
            // unlocks it.
            scanManager.lockScanner();
        }
    }

    public void resetManager() {

    }

    @Override
    public void openOcr() throws Exception {

    }

    @Override
    public void closeOcr() throws Exception {

    }

    @Override
    public void onPause() throws Exception {
        lifecycle = "onPause";
        isHywayOn = false;
    }

    @Override
    public void onStop() throws Exception {
        // Defaults are restored only when onStop directly follows onPause; the caches are reset so
        // that the next setActive resends every setting.
        if (lifecycle.equals("onPause")) {
            if (scanManager != null) {
                if (scanManager.isReading()) {
                    scanManager.stopRead();
                }
                scanManager.unlockScanner();
                scanManager.setConfig(this.defaultOutput);
                scanManager.setConfig(this.defaultCodeType);
                scanManager.setConfig(this.defaultParams);
                scanManager.setConfig(this.defaultDataFormat);
                this.barcode = null;
                this.setTargetAimer = "-1";
                this.scanMode = "-1";
            }
        }
        lifecycle = "onStop";
    }

    @Override
    public void onRestart() throws Exception {
        // Defaults are re-read from the device, which onStop may have just restored, and only
        // output and data format are reapplied here; trigger, aimer and symbologies come back
        // through setActive because their caches were reset.
        initDefaultSetting();
        this.dataFormat.characterSetEncoding = DataFormat.Encoding.UTF_8;
        scanManager.setConfig(this.output);
        scanManager.setConfig(this.dataFormat);
    }

    @Override
    public void onResume() throws Exception {
        lifecycle = "onResume";
        isHywayOn = true;
    }

    @Override
    public void onDataReceived(DecodeResult result) {
        if(!isHywayOn)
            return;
        // Only successful decodes are handled; other results are ignored without any feedback.
        if(result.getResult().equals(DecodeResult.Result.SUCCESS)) {
            String idBarcode = result.getCodeType();
            String barcode = result.getData();
            String type = "";
            // The SDK's code type name becomes a colon-separated list of app type names, because
            // one SDK type covers several app types; unmatched names leave the type empty.
            switch (idBarcode){
                case "UPC/EAN/JAN":
                    type = "UPC_A:UPC_E:EAN_8:EAN_13";
                    break;
                case "Code39":
                    type = "CODE_39";
                    break;
                case "ITF":
                    type = "ITF";
                    break;
                case "Codabar(NW7)":
                    type = "CODABAR";
                    break;
                case "Code128":
                    type = "CODE_128:EAN_128";
                    break;
                case "Code93":
                    type = "CODE_93";
                    break;
                case "GS1 DataBar":
                    type = "RSS_14";
                    break;
                case "QRCode":
                    type = "QRCODE";
                    break;
                case "Industrial 2of5":
                    type = "INDUSTRY";
                    break;
                case "PDF417":
                    type = "PDF417";
                    break;
                case "Datamatrix":
                    type = "DATAMATRIX";
                    break;
            }
            if(globe.activity==null)
                return;
            // Each candidate name is offered to the focused input's code entity in order and the
            // first one it accepts is delivered; for example "Code128" tries CODE_128 and then
            // EAN_128, so a field that allows only EAN_128 receives the value tagged "EAN_128".
            if(globe.activity.onfoucsInput!=null && !type.equals("")) {
                BarCodeEntity_2 codeEntity_2 = globe.activity.onfoucsInput.getIe().getCodeEntity();
                String[] arrayType = type.split(":");
                boolean isMatchType = false;
                for (String str : arrayType) {
                    if (codeEntity_2.compare(str)){
                        globe.activity.hander.post(new ValueSet(barcode, str, globe));
                        isMatchType = true;
                        break;
                    }
                }
                if(!isMatchType){
                    // When no candidate is accepted, a "type not supported" dialog is shown on the
                    // focused input instead of delivering the value.
                    globe.activity.hander.post(new Runnable() {
                        @Override
                        public void run() {
                            globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                        }
                    });
                }
            }else {
                // With no focused input or an unmapped type, the value is delivered with its type
                // string, which may be empty.
                globe.activity.hander.post(new ValueSet(barcode, type, globe));
            }
        }
    }


    public void showProgressDialog(String title, String msg){
        if(globe.activity==null)
            return;
        try {
            // The dialog is created once against the activity current at that moment and is reused
            // on later calls; any exception while showing it is swallowed.
            if (proDialog==null) {
                proDialog = new DownLoadProcessDialog(globe.activity);
            }
            proDialog.setTitle(title);
            proDialog.setMessage(msg);
            proDialog.setCancelable(false);
            proDialog.show();
        } catch (Exception e) {
        }
    }
    @Override
    public void onLight(int colou, int onTime, int offTime, int repeat) {
        Notification.Led light =  null;
        // colour is given as 0xRRGGBB
        if(colou==0x00FF00)
            light = Notification.Led.GREEN;
        else if(colou == 0xFF0000)
            light = Notification.Led.RED;
        else
            light = Notification.Led.ORANGE;
        // A notification object is created for each call and released in finally even if startLed
        // throws, so no SDK handle is left open.
        Notification notification = Notification.createNotification(globe);
        try {
            notification.startLed(light,onTime,offTime,repeat);
        }catch (Exception e){

        }finally {
            notification.releaseNotification();
        }
    }
    public void closeProgressDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            try {
                proDialog.dismiss();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Shows a progress dialog on the UI thread, captures the device defaults on a background
     * thread, and then closes the dialog; failures during capture are only printed.
     */
    private class InitScannerTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            BTAScanManager.this.showProgressDialog(globe.getResources().getString(R.string.alert_title), globe.getResources().getString(R.string.scanner_alert_message));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                initDefaultSetting();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            BTAScanManager.this.closeProgressDialog();
        }
    }
}
