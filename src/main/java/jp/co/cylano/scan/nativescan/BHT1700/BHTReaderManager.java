/*
 * Drives the device's built-in barcode scanner through the scanner SDK and delivers decoded values
 * to whichever input field of the current activity has focus, and can also launch an OCR reader. A
 * single shared instance is built by InitInstance. The SDK then calls back
 * onBarcodeManagerCreated, which configures and claims the first scanner, and onKeyRemapCreated,
 * which maps the trigger keys and enables scanning through setActive. Each scan arrives in
 * onBarcodeDataReceived, gets a symbology name, is checked against the focused field's allowed
 * types and is posted to the activity's handler. setActive narrows the enabled symbologies to the
 * focused field and caches its barcode bytes and the UPC-A preference, so the scanner is
 * reconfigured only when either changes; the lifecycle methods detach, close and release the
 * scanner.
 */
package jp.co.cylano.scan.nativescan.BHT1700;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mellerix.bhtsdk.barcode.BarcodeDataReceivedEvent;
import com.mellerix.bhtsdk.barcode.BarcodeException;
import com.mellerix.bhtsdk.barcode.BarcodeManager;
import com.mellerix.bhtsdk.barcode.BarcodeScanner;
import com.mellerix.bhtsdk.barcode.BarcodeScannerSettings;
import com.mellerix.bhtsdk.barcode.DecodeSettings;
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

public class BHTReaderManager implements
                                      BarcodeManager.BarcodeManagerListener,
                                      BarcodeScanner.BarcodeDataListener,
                                      KeyRemapLibrary.KeyRemapListener,NativeScanManagerWithOCR {
    /**
     * Last value accepted by setActive; pressSoftwareTrigger forwards it as the trigger state.
     */
    private boolean active;
    /**
     * Set once the key remap callback has run; until then setActive returns without doing
     * anything.
     */
    private boolean isKeyMapCreate;
    /**
     * UPC-A preference last applied to the scanner, compared in setActive and setScanSettings to
     * detect a changed preference.
     */
    private boolean ignoreUPC_A;
    private boolean isClaim;
    private GlobeApplication globe;
    private BarcodeManager mBarcodeManager = null;
    private BarcodeScanner mBarcodeScanner = null;
    private KeyRemapLibrary keyRemapLibrary = null;
    private String TAG = "ScanBHT";
    /**
     * Shared instance returned by InitInstance; onDestroy clears it.
     */
    private static BHTReaderManager manager;

    /**
     * Both SDK create calls report back through the listener callbacks below, so mBarcodeManager
     * and mBarcodeScanner stay null until onBarcodeManagerCreated runs.
     */
    private BHTReaderManager(Application application)
            throws BarcodeException {
        globe = (GlobeApplication) application;
        keyRemapLibrary = new KeyRemapLibrary();
        BarcodeManager.create(application,this);
        keyRemapLibrary.createKeyRemap(application,this);
    }

    /**
     * Builds the instance on the first call only; later calls return the same object whatever
     * Application they pass, until onDestroy resets it.
     */
    public static BHTReaderManager InitInstance(Application application)
            throws BarcodeException {
        if (manager == null) {
            manager = new BHTReaderManager(application);
        }
        return manager;
    }

    /**
     * Runs once the SDK has created the manager: takes the first reported scanner, if any, enables
     * a broad set of symbologies and claims it. A BarcodeException is only logged, which can leave
     * mBarcodeScanner unset or unclaimed.
     */
    @Override
    public void onBarcodeManagerCreated(BarcodeManager barcodeManager) {
        Log.v(TAG, "onBarcodeManagerCreated");
        //注册对象
        this.mBarcodeManager = barcodeManager;
        try {
            //获取ignoreUPC_A值
            boolean isIgnore = globe.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("IgnoreUPC-A", "1").equals("2");
            // The preference string "2" makes isIgnore true; any other value, including the
            // default "1", makes it false. The value is cached so setActive can notice a later
            // change.
            ignoreUPC_A = isIgnore;
            //获取条码引擎
            List<BarcodeScanner> mBarcodeScanners = mBarcodeManager.getBarcodeScanners();
            // If no scanners are reported, nothing is configured and mBarcodeScanner stays null.
            if (mBarcodeScanners.size() > 0) {
                mBarcodeScanner = mBarcodeScanners.get(0);
                //设置扫码数据监听
                mBarcodeScanner.addDataListener(this);
                //获取设置
                BarcodeScannerSettings settings = mBarcodeScanner.getSettings();
                // If the scanner returns no settings object, a fresh default one is filled in
                // instead.
                if(settings == null){
                    settings = new BarcodeScannerSettings();
                }
                //设置UPC-A是否补前导0
                settings.editing.upcA.addLeadingZero  = isIgnore;
                //设置触发模式
                settings.scan.triggerMode = ScanSettings.TriggerMode.AUTO_OFF;
                //设置编码格式
                //1D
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

                //2D
                settings.decode.symbologies.qrCode.enabled = true;
                settings.decode.symbologies.microQr.enabled = true;
                // Of the 2D types listed here, only sqrc is explicitly switched off.
                settings.decode.symbologies.sqrc.enabled = false;
                settings.decode.symbologies.iqrCode.enabled = true;

                settings.decode.symbologies.dataMatrix.enabled = true;
                settings.decode.symbologies.microPdf417.enabled = true;
                settings.decode.symbologies.pdf417.enabled = true;

                //编码
                settings.decode.charset = Charset.forName("shift_JIS");
                settings.decode.invertMode = DecodeSettings.InvertMode.AUTO;
                //应用设置
                mBarcodeScanner.setSettings(settings);
                //占用扫描器
                mBarcodeScanner.claim();
            }
        } catch (BarcodeException e) {
            // Only the message is logged; the error is not rethrown.
            Log.e(TAG, "onBarcodeManagerCreated:Error is " + e.getMessage());
        }
    }

    /**
     * Joins the data of every piece in one event into a single string, but takes both symbology
     * codes from the last piece only. The one-letter code then picks the name. For example, "A"
     * with AIM "]E3" gives "EAN_13" and "A" with "]X0" gives "UPC_A". "A" with any other AIM
     * identifier, or a letter with no case, leaves symbology empty.
     */
    @Override
    public void onBarcodeDataReceived(final  BarcodeDataReceivedEvent barcodeDataReceivedEvent) {
        Log.v(TAG, "onBarcodeDataReceived");
        List<BarcodeDataReceivedEvent.BarcodeData> list = barcodeDataReceivedEvent.getBarcodeData();
        StringBuilder data = new StringBuilder();//字符串
        // Overwritten on every loop pass, so only the last piece's value survives; both stay empty
        // when the event carries no data.
        String SymbologyDenso = "";   //Denso形式编码
        String SymbologyAim = "";     //Aim形式编码
        String symbology = "";

        for (BarcodeDataReceivedEvent.BarcodeData bd : list) {
            data.append(bd.getData());
            SymbologyDenso = bd.getSymbologyDenso();
            SymbologyAim = bd.getSymbologyAim();
            Log.v(TAG, "symbologyDenso=" + SymbologyDenso);
            Log.v(TAG, "symbologyAim=" + SymbologyAim);
        }
        //Translation symbology 编码转换
        switch (SymbologyDenso) {
            // The same letter covers UPC-A and EAN-13, so the AIM identifier decides between them.
            case "A":
                //1D UPC编码和EAN编码界定
                if (SymbologyAim.equals("]X0") || SymbologyAim.equals("]X3")) {
                    //“]X0”为（none），UPC_A
                    //“]X3”：UPC_A+2 or UPC_A+5
                    symbology = "UPC_A";
                } else if (SymbologyAim.equals("]E0") || SymbologyAim.equals("]E3")) {
                    //“]E0”为（none），EAN_13
                    // “]E3”：EAN_13+2 or EAN_13+5
                    symbology = "EAN_13";
                    break;
                }
                break;
            case "B":
                symbology = "EAN_8";
                break;
            case "C":
                symbology = "UPC_E";
                break;
            case "H":
                symbology = "INDUSTRY";
                break;
            case "I":
                symbology = "ITF";
                break;
            case "K":
                symbology = "CODE_128";
                break;
            case "L":
                symbology = "CODE_93";
                break;
            case "M":
                symbology = "CODE_39";
                break;
            case "N":
                symbology = "CODABAR";
                break;
            case "P":
                symbology = "MSI";
                break;
            case "R":
                symbology = "RSS_14";
                break;
            case "X":
                symbology = "MAXICODE";
                break;
            case "Y":
                symbology = "PDF417";
                break;
            case "Z":
                symbology = "DATAMATRIX";
                break;
            case "Q":
                symbology = "QRCODE";
                break;
            case "W":
                symbology = "EAN_128";
                break;
        }


        // Nothing is delivered when no activity is registered on the application object.
        if (globe.activity != null) {
            final String barcode = data.toString();
            // With a focused field and a known symbology, the field's code entity decides the
            // outcome. An accepted type is posted as is. A PDF417 read is relabelled MICROPDF417
            // when only that type is accepted. Anything else shows the type_not_support message
            // instead of a value.
            if (globe.activity != null && globe.activity.onfoucsInput != null && !symbology.equals("")) {
                final BarCodeEntity_2 be = globe.activity.onfoucsInput.getIe().getCodeEntity();
                if (be.compare(symbology)) {
                    globe.activity.hander.post(new ValueSet(barcode, symbology, globe));
                } else if (symbology.equals("PDF417") && be.compare("MICROPDF417")) {
                    globe.activity.hander.post(new ValueSet(barcode, "MICROPDF417", globe));
                } else {
                    globe.activity.hander.post(new Runnable() {
                        @Override
                        public void run() {
                            globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                        }
                    });
                }


            } else {
                // Without a focused field, or when the symbology stayed empty, the value is posted
                // unchecked, possibly with an empty symbology name.
                globe.activity.hander.post(new ValueSet(barcode, symbology, globe));
            }
        }
    }

    /**
     * Runs when the key remap service is ready. M3 and M4 are mapped to no scan code and the four
     * trigger keys to trigger-all. Scanning is then enabled only if the focused field is a scan
     * input. isKeyMapCreate must be set first, because setActive ignores calls made before it.
     */
    @Override
    public void onKeyRemapCreated() {
        isKeyMapCreate = true;
        String string = KeyRemapLibrary.ScanCode.SCAN_CODE_NONE.getString();
        keyRemapLibrary.setRemapKey(KeyRemapLibrary.KeyCode.KEY_CODE_M3.getValue(), string);
        keyRemapLibrary.setRemapKey(KeyRemapLibrary.KeyCode.KEY_CODE_M4.getValue(), string);
        setKeyMapTrigger(true);
        try {
            if (globe.activity != null
                    && globe.activity.onfoucsInput != null
                    && globe.activity.onfoucsInput.isScanInput()) {
                setActive(true);
            } else
                setActive(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one scan code to LT, RT, CT and GT: trigger-all when enable is true, none otherwise.
     */
    public void setKeyMapTrigger(boolean enable) {
        int LTKey = KeyRemapLibrary.KeyCode.KEY_CODE_LT.getValue();
        int RTKey = KeyRemapLibrary.KeyCode.KEY_CODE_RT.getValue();
        int ctKey = KeyRemapLibrary.KeyCode.KEY_CODE_CT.getValue();
        int gtKey = KeyRemapLibrary.KeyCode.KEY_CODE_GT.getValue();
        String string = enable?KeyRemapLibrary.ScanCode.SCAN_CODE_TRIGGER_ALL.getString():KeyRemapLibrary.ScanCode.SCAN_CODE_NONE.getString();
        keyRemapLibrary.setRemapKey(LTKey,string);
        keyRemapLibrary.setRemapKey(RTKey,string);
        keyRemapLibrary.setRemapKey(ctKey,string);
        keyRemapLibrary.setRemapKey(gtKey,string);
    }

    /**
     * Passes the current active flag straight to the scanner, pressing when active and releasing
     * otherwise. mBarcodeScanner must already be set by onBarcodeManagerCreated.
     */
    public void pressSoftwareTrigger(){
        try {
            if (active) {
                mBarcodeScanner.pressSoftwareTrigger(true);
            } else {
                mBarcodeScanner.pressSoftwareTrigger(false);
            }
        }catch (BarcodeException e){
            e.printStackTrace();
        }
    }

    /**
     * Barcode bytes of the field whose symbology set was last applied; setScanSettings is the only
     * place that updates it.
     */
    private byte[] barcode = new byte[0];
    /**
     * When activating, if both the focused field's barcode bytes and the UPC-A preference match
     * the cached values, the scanner is only reclaimed. Otherwise it is closed, reconfigured and
     * claimed again. Deactivating only closes it. Activating without a focused scan input records
     * the flag but leaves the scanner untouched.
     */
    @Override
    public void setActive(boolean active) throws Exception {
        // Calls that arrive before onKeyRemapCreated are dropped, and the active flag keeps its
        // old value.
        if (!isKeyMapCreate)
            return;
        this.active = active;
        if (active) {
            if (globe.activity !=null&& globe.activity.onfoucsInput !=null&&globe.activity.onfoucsInput.isScanInput()) {
                boolean isIgnore = globe.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("IgnoreUPC-A", "1").equals("2");
                if (Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)&&isIgnore == ignoreUPC_A) {
                    try{
                        mBarcodeScanner.claim();
                    }catch (BarcodeException e){

                    }
                }else {
                    try {
                        // Every close in this method is preceded by the same power-off delay
                        // setting.
                        mBarcodeScanner.setPowerOffDelayTime(600000);
                        mBarcodeScanner.close();
                    } catch (BarcodeException e) {

                    }
                    try {
                        setScanSettings(isIgnore);
                    }catch (Exception e){

                    }

                    try{
                        mBarcodeScanner.claim();
                    }catch (BarcodeException e){

                    }
                }
            }
        }else{
            try {
                mBarcodeScanner.setPowerOffDelayTime(600000);
                mBarcodeScanner.close();
            } catch (BarcodeException e) {

            }
        }
    }

    /**
     * globe.activity.onfoucsInput must be non-null; setActive checks this before calling. The
     * UPC-A flag is written only when the preference changed. The symbology set is rebuilt from
     * the field's code entity only when its barcode bytes differ from the cache. In every case the
     * settings are written back to the scanner.
     */
    private void setScanSettings(boolean isIgnore) {
        BarcodeScannerSettings settings = mBarcodeScanner.getSettings();
        if(settings==null){
            settings = new BarcodeScannerSettings();
        }
        if(isIgnore!=ignoreUPC_A){
            ignoreUPC_A = isIgnore;
            settings.editing.upcA.addLeadingZero  = isIgnore;
        }
        if (!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(),barcode)) {
            barcode = globe.activity.onfoucsInput.getIe().getBarcode();
            BarCodeEntity_2 be = globe.activity.onfoucsInput.getIe().getCodeEntity();
            //设置触发模式
            settings.scan.triggerMode = ScanSettings.TriggerMode.AUTO_OFF;
            //1D
            settings.decode.symbologies.ean8.enabled = be.isEAN_8();
            settings.decode.symbologies.ean13UpcA.enabled = be.isEAN_13();
            settings.decode.symbologies.code39.enabled = be.isCODE39();
            settings.decode.symbologies.code93.enabled = be.isCODE_93();
            // Code 128 is switched on when the field accepts either Code 128 or EAN-128.
            settings.decode.symbologies.code128.enabled = be.isCODE_128()||be.isEAN_128();
            settings.decode.symbologies.upcE.enabled = be.isUPC_E();
            settings.decode.symbologies.gs1DataBar.enabled = be.isRSS();
            settings.decode.symbologies.codabar.enabled = be.isNW7();
            settings.decode.symbologies.itf.enabled = be.isITF();
            settings.decode.symbologies.stf.enabled = be.isINDUSTRY();
            settings.decode.symbologies.msi.enabled = be.isMSI();
            //2D
            settings.decode.symbologies.dataMatrix.enabled = be.isDataMatrix();
            settings.decode.symbologies.maxiCode.enabled = be.isMaxiCode();
            settings.decode.symbologies.pdf417.enabled = be.isPDF417();
            settings.decode.symbologies.qrCode.enabled = be.isQRCode();
            settings.decode.symbologies.microPdf417.enabled=be.isMicroPDF417Code();
            // Composite decoding is switched off for field-specific settings, unlike the initial
            // setup in onBarcodeManagerCreated.
            settings.decode.symbologies.gs1Composite.enabled = false;
            //编码
            settings.decode.charset = Charset.forName("shift_JIS");
            settings.decode.invertMode = DecodeSettings.InvertMode.AUTO;
            // Codabar start/stop characters are reported by default; a field whose entity reports
            // isHasDigit overrides this with isDigitNW7.
            settings.editing.codabar.reportStartStopCharacter = true;
            // * データコード:NW-7
            if(be.isHasDigit()){
                settings.editing.codabar.reportStartStopCharacter=be.isDigitNW7();
            }


        }
        mBarcodeScanner.setSettings(settings);
    }

    /**
     * setRecognizable, closeOcr and onRestart are empty here.
     */
    @Override
    public void setRecognizable(boolean b) throws Exception { }

    @Override
    public void closeOcr() throws Exception { }

    @Override
    public void onRestart() throws Exception { }

    /**
     * Reads the focused field's barcode bytes as "type:file". Example: "6:abc" gives ocrtype 6,
     * copies htClient/format/abc under external storage to a file named format at the storage
     * root, and starts the passport action. Without a colon the type stays 5 and no file is
     * copied. Any type other than 6 starts the free action, and both use request code 7.
     */
    @Override
    public void openOcr() throws Exception {
        if (globe.activity != null && globe.activity.onfoucsInput != null) {
            String[] codes = new String(globe.activity.onfoucsInput.getIe().getBarcode()).split(":");
            int ocrtype = 5;
            if (codes.length> 1) {
                try {
                    // An unparsable type keeps the default 5, but the file copy still goes ahead.
                    ocrtype = Integer.parseInt(codes[0]);
                } catch (Exception e) { }

                String form = Environment.getExternalStorageDirectory().getPath()+"/htClient/format/" + codes[1];
                String tar = Environment.getExternalStorageDirectory().getPath() + "/format";
                File f = new File(form);
                if (f.exists()) {
                    // Copies in 1024-byte chunks; try-with-resources closes both streams even if
                    // the copy fails.
                    try (InputStream in = new FileInputStream(f);
                         OutputStream out = new FileOutputStream(tar)) {
                        byte buf[] = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
                        out.flush();
                        out.close();
                        in.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A missing format file only shows a toast; the OCR activity is still started.
                    Toast.makeText(globe.activity, "File is not exists", Toast.LENGTH_SHORT).show();
                }
            }
            try {
                if (ocrtype == 6) {
                    Intent intent;
                    intent = new Intent("com.mellerix.ocrreader.action.passport");
                    globe.activity.startActivityForResult(intent, 7);
                } else {
                    Intent intent = new Intent("com.mellerix.ocrreader.action.free");
                    globe.activity.startActivityForResult(intent, 7);
                }
            } catch (Exception e) {
                // Starting an action that no installed activity handles throws, and that is
                // reported by this toast.
                Toast.makeText(globe.activity, "Not install OCR program", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Name of the last lifecycle callback; onStop uses it so the scanner is closed only when
     * onPause came directly before.
     */
    private String lifecycle = "onCreate";

    /**
     * Detaching the data listener stops scans from being delivered while paused; onResume
     * reattaches it.
     */
    @Override
    public void onPause() throws BarcodeException {
        if (mBarcodeScanner != null) {
            mBarcodeScanner.removeDataListener(this);
        }
        lifecycle = "onPause";
    }

    @Override
    public void onStop() throws Exception {
        if (lifecycle.equals("onPause") && mBarcodeScanner != null) {
            mBarcodeScanner.close();
        }
        lifecycle = "onStop";
    }

    @Override
    public void onResume() throws BarcodeException {
        if (mBarcodeScanner != null) {
            mBarcodeScanner.addDataListener(this);
        }
        lifecycle = "onResume";
    }

    /**
     * Releases the key remap, then the scanner, then the manager, clearing each reference. It then
     * resets the shared instance, so the next InitInstance builds a fresh one and waits again for
     * the SDK callbacks.
     */
    @Override
    public void onDestroy() throws BarcodeException {
        //disposeKeyRemap  释放keyRemap
        if (keyRemapLibrary != null) {
            keyRemapLibrary.disposeKeyRemap();
            keyRemapLibrary = null;
        }
        //close scan  释放码引擎
        if (mBarcodeScanner != null) {
            mBarcodeScanner.close();
            mBarcodeScanner = null;
        }
        if (mBarcodeManager != null) {
            mBarcodeManager.destroy();
            mBarcodeManager = null;
        }
        manager=null;
        lifecycle = "onDestroy";
    }


}
