/*
 * Drives a handheld scanner through the ScanManager SDK for whichever input has focus in the
 * application's activity, and sends decoded barcodes back to that activity. One shared instance,
 * created lazily by InitInstance, wraps a single SDK handle. setActive unlocks the scanner and
 * then does one of two things: it switches to a numbered config group, or it rebuilds group 9 from
 * the app's trigger mode, its aimer choice and the focused input's allowed symbologies. onResume
 * attaches the data listener and onPause detaches it, while onDestroy and resetManager release the
 * handle and clear the shared instance. onDataReceived maps SDK symbology names to the app's type
 * names, checks them against the focused input and posts the result to the activity's handler.
 */
package jp.co.cylano.scan.nativescan.BT_A700;

import android.app.Application;

import com.keyence.autoid.sdk.scan.DecodeResult;
import com.keyence.autoid.sdk.scan.ScanManager;
import com.keyence.autoid.sdk.scan.scanparams.CodeType;
import com.keyence.autoid.sdk.scan.scanparams.DataFormat;
import com.keyence.autoid.sdk.scan.scanparams.DataOutput;
import com.keyence.autoid.sdk.scan.scanparams.ScanParams;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Target;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Trigger;

import java.nio.charset.StandardCharsets;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

/**
 * BT_A500扫描仪器管理器
 */
public class BT_A500ScanManager implements NativeScanManager, ScanManager.DataListener {

    private GlobeApplication globe;

    /**
     * Shared instance returned by InitInstance; onDestroy and resetManager set it back to null so
     * the next call builds a new one.
     */
    private static BT_A500ScanManager manager;

    /**
     * SDK handle created in the constructor; it is null after release, which the lifecycle methods
     * test before using it.
     */
    private ScanManager scanManager;

    /**
     * Working config objects that setActive resets to SDK defaults, adjusts and pushes to the
     * scanner.
     */
    private CodeType codeType = new CodeType();
    private DataOutput output = new DataOutput();
    private ScanParams scanParams = new ScanParams();
    private DataFormat dataFormat = new DataFormat();

    private DataOutput defaultOutput = new DataOutput();
    /**
     * Zero-based config group last chosen by setActive when a group number is given; it starts at
     * 9, the group the other branch of setActive rebuilds.
     */
    private int defaultConfigID = 9;
    private CodeType defaultCodeType = new CodeType();
    private ScanParams defaultParams = new ScanParams();

    /**
     * Name of the last lifecycle callback; onStop unlocks the scanner only when the step before it
     * was onPause.
     */
    private String lifecycle = "onCreate";

    private DownLoadProcessDialog proDialog;

    /**
     * The cast requires the caller to pass a GlobeApplication, otherwise ClassCastException is
     * thrown; the listener is not added here, so decodes arrive only after onResume.
     */
    private BT_A500ScanManager(Application application) {
        globe = (GlobeApplication) application;
        scanManager = ScanManager.createScanManager(globe);
    }

    /**
     * The first call creates the instance; later calls ignore the argument and return the same
     * instance until it is cleared.
     */
    public static BT_A500ScanManager InitInstance(Application application) throws Exception {
        if (manager == null) {
            manager = new BT_A500ScanManager(application);
        }
        return manager;
    }

    @Override
    public void setActive(boolean active) throws Exception {
        if (active) {
            // These defaults hold when no input has focus or reading them fails, and they lead to
            // the group-9 branch, since only barId 16 selects a group.
            byte barId = 3;
            int flag = 1;
            try {
                if (globe.activity != null && globe.activity.onfoucsInput != null) {
                    // The focused input's barcode bytes are parsed as a decimal group number. A
                    // non-numeric value throws, the empty catch swallows it, and both defaults
                    // stay in place because barId is read after the parse.
                    flag = Integer.parseInt(new String(globe.activity.onfoucsInput.getIe().getBarcode()));
                    barId = globe.activity.onfoucsInput.getIe().getBar();
                }
            } catch (Exception e) {

            }

            scanManager.unlockScanner();

            // 指定了设定组（1～10）时直接切换到该组
            if (barId == 16 && flag > 0 && flag < 11) {
                // flag counts groups from 1 but the SDK counts from 0. For example, barId 16 with
                // barcode "4" selects group 3, while "11" falls through to the branch that
                // rebuilds group 9.
                scanManager.changeConfigGroupId(flag - 1);
                defaultConfigID = flag - 1;
            } else {
                scanManager.changeConfigGroupId(9);
                // The current aimer is read from group 9 before setDefault overwrites scanParams,
                // so that aimer setting "0", or an unknown value, can restore it.
                scanManager.getConfig(scanParams);
                Target.AimerTarget defaultAimer = scanParams.target.aimerTarget;
                output.setDefault();
                codeType.setDefault();
                scanParams.setDefault();
                dataFormat.setDefault();
                // 关闭键盘输出模式
                output.keyStrokeOutput.enabled = false;
                // The defaults, with keystroke output off, are written first; scanParams is sent
                // again after each change below because each call sends the whole object.
                scanManager.setConfig(scanParams);
                scanManager.setConfig(codeType);
                scanManager.setConfig(output);

                scanManager.setConfig(dataFormat);

                String tMode = globe.getScanMode();
                // Mode "1" also sets scannerTimeout to 7, mode "4" triggers on release, and every
                // other value, including an empty one, uses NORMAL.
                if (tMode.equals("1")) {
                    scanParams.trigger.triggerMode = Trigger.TriggerMode.AUTO_OFF;
                    scanParams.trigger.scannerTimeout = 7;
                } else if (tMode.equals("4")) {
                    scanParams.trigger.triggerMode = Trigger.TriggerMode.TRIGGER_AT_RELEASE;
                } else {
                    scanParams.trigger.triggerMode = Trigger.TriggerMode.NORMAL;
                }
                scanManager.setConfig(scanParams);
                String setTargetAimer = globe.getSetTargetAimer();
                if (setTargetAimer.equals("0")) {
                    scanParams.target.aimerTarget = defaultAimer;
                } else if (setTargetAimer.equals("1")) {
                    scanParams.target.aimerTarget = Target.AimerTarget.DISABLE;
                } else if (setTargetAimer.equals("2")) {
                    scanParams.target.aimerTarget = Target.AimerTarget.CENTER;
                } else if (setTargetAimer.equals("3")) {
                    scanParams.target.aimerTarget = Target.AimerTarget.HORIZONTAL_LINE;
                } else {
                    scanParams.target.aimerTarget = defaultAimer;
                }

                scanManager.setConfig(scanParams);
                // Symbology flags are set only when a focused input exists; otherwise the defaults
                // sent earlier stay. Several app types fold into one SDK flag: any of UPC-A,
                // UPC-E, EAN-8 or EAN-13 enables upcEanJan, and CODE_128 or EAN_128 enables
                // code128. If a getter throws, setConfig below is skipped and the scanner keeps
                // the default code types.
                if (globe.activity != null && globe.activity.onfoucsInput != null) {
                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    try {
                        codeType.codabarNw7 = codeEntity.isNW7();
                        codeType.code39 = codeEntity.isCODE39();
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
            // An inactive request only locks the scanner and leaves every setting unchanged.
            scanManager.lockScanner();
        }
    }

    @Override
    public void onPause() throws Exception {
        if (scanManager != null) {
            // Detaching the listener stops decodes from reaching onDataReceived while paused.
            scanManager.removeDataListener(this);
        }
        lifecycle = "onPause";
    }

    @Override
    public void onStop() throws Exception {
        if (lifecycle.equals("onPause") && scanManager != null) {
            scanManager.unlockScanner();
        }

        lifecycle = "onStop";
    }

    @Override
    public void onRestart() throws Exception {
    }

    @Override
    public void onResume() throws Exception {
        if (scanManager != null) {
            // Re-attaches the listener removed in onPause; this is the first point where decodes
            // are delivered.
            scanManager.addDataListener(this);
        }

        lifecycle = "onResume";
    }

    @Override
    public void onDestroy() throws Exception {
        if (scanManager != null) {
            // The scanner is unlocked before the handle is released.
            scanManager.unlockScanner();
            scanManager.releaseScanManager();
        }

        scanManager = null;
        manager = null;
        lifecycle = "onDestroy";
    }

    public void resetManager() {
        // Releases the SDK handle and drops the singleton.
        if (scanManager != null) {
            scanManager.unlockScanner();
            scanManager.releaseScanManager();
        }
        scanManager = null;
        manager = null;
    }

    @Override
    public void onDataReceived(DecodeResult decodeResult) {
        // Results other than SUCCESS are dropped without any feedback.
        if (decodeResult.getResult().equals(DecodeResult.Result.SUCCESS)) {
            StringBuilder barcode = new StringBuilder();
            StringBuilder codeType;
            // With several decodes, the texts are joined with no separator and the SDK type names
            // are joined with commas. For example, "AB" read as Code39 and "12" read as QRCode
            // give barcode "AB12" and codeType "Code39,QRCode". The final deleteCharAt removes the
            // trailing comma.
            if (decodeResult.getRawDataList().size() > 1) {
                for (int i = 0; i < decodeResult.getRawDataList().size(); i++) {
                    barcode.append(new String(decodeResult.getRawDataList().get(i), StandardCharsets.UTF_8));
                }
                codeType = new StringBuilder();
                for (int i = 0; i < decodeResult.getCodeTypeList().size(); i++) {
                    codeType.append(decodeResult.getCodeTypeList().get(i)).append(",");
                }
                codeType.deleteCharAt(codeType.length() - 1);
            } else {
                codeType = new StringBuilder(decodeResult.getCodeType());
                // A single decode uses the plain getters, and the raw bytes are decoded as UTF-8.
                barcode = new StringBuilder(new String(decodeResult.getRawData(), StandardCharsets.UTF_8));
            }


            StringBuilder codeTypeList = new StringBuilder();

            String code_type = "";

            // Splitting again picks the path. Several names go through getCodeTypeList into
            // codeTypeList and leave code_type empty; for example, "Code39,QRCode" becomes
            // "CODE_39,QRCODE". Unknown names are skipped. One name goes through getCodeType into
            // code_type.
            String[] onFoucsCodeType = codeType.toString().split(",");
            if (onFoucsCodeType.length > 1) {
                for (String value : onFoucsCodeType) {
                    String code = getCodeTypeList(value);
                    if (!code.equals("")) {
                        codeTypeList.append(code).append(",");
                    }
                }
                if (codeTypeList.length() > 0) {
                    codeTypeList.deleteCharAt(codeTypeList.length() - 1);
                }
            } else {
                code_type = getCodeType(codeType.toString());
            }


            // Without an activity the decode is discarded.
            if (globe.activity != null) {

                // 有焦点，并且可以解析目前的条码类型
                if (globe.activity.onfoucsInput != null && !code_type.equals("")) {
                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();

                    String[] codeTypes = code_type.split(":");
                    // Candidates are tried in list order and the first one the focused input
                    // accepts is posted. For example, a "UPC/EAN/JAN" read tries UPC_A, UPC_E,
                    // EAN_8 and then EAN_13. If none matches, a type-not-supported dialog is
                    // posted instead.
                    for (String value : codeTypes) {
                        if (codeEntity.compare(value)) {
                            globe.activity.hander.post(new ValueSet(barcode.toString(), value, globe));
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
                    // Reached for multiple decodes, for unknown types, or when no input has focus.
                    // Only codeTypeList is passed here, so for a single decode the type string is
                    // empty even when the type is known.
                    globe.activity.hander.post(new ValueSet(barcode.toString(), codeTypeList.toString(), globe));
                }
            }
        }
    }

    /**
     * Maps one SDK symbology name to the app's type name, or to a colon-separated list of
     * candidates where one SDK type covers several app types; an unknown name returns "".
     */
    private String getCodeType(String value) {
        String code_type = "";
        switch (value) {
            case "Codabar(NW7)":
                code_type = "CODABAR";
                break;
            case "Code39":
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
        return code_type;
    }

    // 多个条码同时读取时，每个类型只解析为单一类型
    private String getCodeTypeList(String value) {
        // Same mapping as getCodeType, except that UPC/EAN/JAN and Code128 yield only the first
        // candidate of their lists; an unknown name returns "" and is skipped by the caller.
        String code_type = "";
        switch (value) {
            case "Codabar(NW7)":
                code_type = "CODABAR";
                break;
            case "Code39":
                code_type = "CODE_39";
                break;
            case "UPC/EAN/JAN":
                code_type = "UPC_A";
                break;
            case "Code128":
                code_type = "CODE_128";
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
        return code_type;
    }
}
