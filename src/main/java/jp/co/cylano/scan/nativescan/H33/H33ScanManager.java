/*
 * Drives the device's barcode engine through the scanner SDK's BarcodeManager as one shared
 * instance, and passes each decoded barcode to the focused input of the current activity. The
 * constructor registers the instance as the event listener and starts the engine. No setting is
 * touched until onConnect sets serverconnect and creates the AllSettings object, so setActive and
 * setRecognizable return early before then. setActive reconfigures the enabled symbologies only
 * when the focused input's barcode bytes differ from the cached copy, and it then switches setting
 * 0. onReadData maps the engine's code ID to a type name and posts either a ValueSet or an
 * unsupported-type dialog to the activity's handler.
 */
package jp.co.cylano.scan.nativescan.H33;

import android.app.Application;
import android.os.Environment;

import com.ralvotec.scannersdk.AllSettings;
import com.ralvotec.scannersdk.BarcodeData;
import com.ralvotec.scannersdk.BarcodeManager;
import com.ralvotec.scannersdk.EventListener;

import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;
import jp.co.cylano.utils.ValueSet;

public class H33ScanManager implements NativeScanManagerWithOCR, EventListener {
    private GlobeApplication globe;
    // 单例对象
    private static H33ScanManager manager;
    private BarcodeManager barcodeManager;
    /**
     * Cached copy of the focused input's barcode bytes for which the symbology settings were last
     * sent. It starts empty, so an input whose barcode is also an empty array never triggers a
     * reconfiguration.
     */
    private byte[] barcode = new byte[]{};
    /**
     * Null until onConnect creates it. Every use below is guarded by serverconnect, which is what
     * keeps it from being read while still null.
     */
    AllSettings settings;
    /**
     * Set to true by onConnect and to false by onDisconnect. It gates every call that writes to
     * settings.
     */
    private boolean serverconnect;
    /**
     * Name of the last lifecycle callback. onStop reads it to tell whether it directly follows
     * onPause.
     */
    private String lifecycle="onCreate";

    /**
     * Returns the shared instance and builds it on the first call. onDestroy clears manager, so
     * the next call after a destroy creates a new manager and a new engine.
     */
    public static H33ScanManager InitInstance(Application application) throws Exception {
        // 单例模式以后只new一次
        if (manager == null) {
            manager = new H33ScanManager(application);
        }

        return manager;
    }

    /**
     * The application must be a GlobeApplication, or the cast throws. The listener is added before
     * init, so this object already receives the engine's events, including onConnect, once the
     * engine starts.
     */
    private H33ScanManager(Application application) {
        globe = (GlobeApplication) application;
        barcodeManager = new BarcodeManager(globe);
        barcodeManager.addListener(this);
        barcodeManager.init();
    }


    @Override
    public void setActive(boolean active) throws Exception {
        // Returns quietly before onConnect, because settings is still null then.
        if(!serverconnect){
            return;
        }if(active){
            // Reconfigures only when the focused input's bytes change: moving focus between two
            // inputs with equal barcode bytes skips all 17 setValue calls. This line assumes
            // globe.activity and onfoucsInput are non-null.
            if (!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)) {
                barcode = globe.activity.onfoucsInput.getIe().getBarcode();
                BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                try {
                    // Enable or disable each symbology by its setting id
                    settings.setValue(1280, codeEntity.isNW7()?0x01:0x00);
                    settings.setValue(256, codeEntity.isCODE39()?0x01:0x00);
                    settings.setValue(2048, codeEntity.isUPC_A()?0x01:0x00);
                    settings.setValue(512, codeEntity.isINDUSTRY()?0x01:0x00);
                    settings.setValue(1792, codeEntity.isCODE_128()?0x01:0x00);
                    settings.setValue(2304, codeEntity.isUPC_E()?0x01:0x00);
                    settings.setValue(2816, codeEntity.isEAN_8()?0x01:0x00);
                    settings.setValue(2560,codeEntity.isEAN_13()?0x01:0x00);
                    settings.setValue(1536, codeEntity.isCODE_93()?0x01:0x00);
                    settings.setValue(4385, codeEntity.isDataMatrix()?0x01:0x00);
                    settings.setValue(4608, codeEntity.isMaxiCode()?0x01:0x00);
                    settings.setValue(4096, codeEntity.isPDF417()?0x01:0x00);
                    settings.setValue(5376, codeEntity.isMicroPDF417Code()?0x01:0x00);
                    settings.setValue(5632, codeEntity.isQRCode()?0x01:0x00);
                    settings.setValue(3328, codeEntity.isRSS()?0x01:0x00);
                    settings.setValue(1024, codeEntity.isITF()?0x01:0x00);
                    settings.setValue(3072, codeEntity.isMSI()?0x01:0x00);
                } catch (Exception e) {
                    // An exception partway through leaves the earlier symbologies written and the
                    // later ones unchanged, and control still reaches the trigger switch below.
                    e.printStackTrace();
                }

            }
            // Setting 0 switches the trigger on (1) or off (0)
            settings.setValue(0,0x01);
        }else {
            // Deactivating only turns setting 0 off. The symbology settings and the cached bytes
            // are kept.
            settings.setValue(0,0x00);
        }

    }

    @Override
    public void onPause() throws Exception {
        // Detaches the listener, so reads during the pause are not delivered; onResume attaches it
        // again.
        if (barcodeManager != null) {
            barcodeManager.removeListener();
        }
        lifecycle="onPause";
    }

    @Override
    public void onRestart() throws Exception {

    }

    @Override
    public void onStop() {
        // Setting 0 is turned back on only when this stop comes straight after onPause and the
        // engine is connected. After onResume followed by onStop, the setting is left as it was.
        if ( lifecycle.equals("onPause")) {
            if (barcodeManager != null  && serverconnect) {
                settings.setValue(0, 0x01);
            }
        }
        lifecycle="onStop";
    }

    @Override
    public void onResume() throws Exception {
        if (barcodeManager != null) {
            barcodeManager.addListener(this);
        }
        lifecycle="onResume";
    }

    @Override
    public void onDestroy() throws Exception {
        // When connected, setting 0 is set before deinit. Both references are then cleared whether
        // or not the engine was connected.
        if (barcodeManager != null) {
            if (serverconnect) {
                settings.setValue(0,0x01);
                barcodeManager.deinit();
            }
        }
        barcodeManager =null;
        manager =null;
        lifecycle="onDestroy";
    }

    @Override
    public void openOcr() throws Exception {

    }

    @Override
    public void closeOcr() throws Exception {

    }

    @Override
    public void setRecognizable(boolean recognizable) throws Exception {
        // Ignored until the engine has connected.
        if(!serverconnect){
            return;
        }
        if(recognizable){
           // With no activity or no focused input, nothing is changed, and the trigger is not
           // switched on.
           if( globe.activity == null || globe.activity.onfoucsInput == null){
               return;
           }
           settings.setValue(0,0x01);
            // The bytes are decoded with the platform default charset and split on ':'. For
            // example, "3:profileA" restores all settings from the htClient/profileA folder on
            // external storage, while "3" alone or "1:x" only enables setting 0.
            String name=new String( globe.activity.onfoucsInput.getIe().getBarcode());
		        String[] NameAndProvide = name.split(":");
                if (NameAndProvide.length < 2) {
                    return;
                }
                if (NameAndProvide[0].equals("3")) {
                    String parameterDir = Environment.getExternalStorageDirectory().getPath() + "/htClient/" + NameAndProvide[1];
                    barcodeManager.restoreCurrentAllSettings(parameterDir);
                }

        }else{
            settings.setValue(0,0x00);
        }

    }

    @Override
    public void onReadData(BarcodeData barcodedata) {
        if (barcodedata != null) {
            int codeId = barcodedata.getCodeID();
            String barCode = barcodedata.getText();
            // Stays empty for code IDs not listed below. An empty type sends the data on without
            // the symbology check.
            String type = "";
            switch (codeId) {
                case 64:
                    type = "UPC_A";
                    break;
                case 67:
                    type = "UPC_E";
                    break;
                case 70:
                    type = "EAN_13";
                    break;
                case 73:
                    type = "EAN_8";
                    break;
                case 77:
                    type = "CODE_39";
                    break;
                case 79:
                    type = "CODABAR";
                    break;
                case 91:
                    type = "CODE_128";
                    break;
                case 31:
                    type = "EAN_128";
                    break;
                case 92:
                    type = "CODE_93";
                    break;
                case 102:
                    type = "DATAMATRIX";
                    break;
                case 18:
                    type = "MAXICODE";
                    break;
                case 16:
                    type = "PDF417";
                    break;
                case 108:
                    type = "MICROPDF417";
                    break;
                case 105:
                    type = "QRCODE";
                    break;
                case 82:
                    type = "INDUSTRY";
                    break;
                case 83:
                    type = "ITF";
                    break;
                case 88:
                    type = "MSI";
                    break;
                case 97:
                    type = "RSS_14";

                default:
                    break;
            }
            // Without an activity, the read is dropped.
            if (globe.activity == null) {
                return;
            }
            // Data with no focused input or with an unmapped type is posted unchecked. Otherwise
            // the focused input's entity decides, through compare, whether the type is accepted.
            if (globe.activity.onfoucsInput == null || type.equals("")) {
                globe.activity.hander.post(new ValueSet(barCode, type, globe));
            } else {
                if (globe.activity.onfoucsInput.getIe().getCodeEntity().compare(type)) {
                    globe.activity.hander.post(new ValueSet(barCode, type, globe));
                } else {
                    // The dialog is posted to the activity's handler. The runnable reads
                    // globe.activity when it runs, not when it is posted.
                    globe.activity.hander.post(new Runnable() {
                        @Override
                        public void run() {
                            globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onTimeout() {

    }

    /**
     * A new AllSettings is created on each connect, and then the focused input's scan state is
     * applied. The cached barcode is not reset, so after a reconnect the symbologies are sent
     * again only if the bytes differ.
     */
    @Override
    public void onConnect() {
        serverconnect=true;
        settings = new AllSettings();
        if(globe.activity != null && globe.activity.onfoucsInput != null){
            try {
                setActive(globe.activity.onfoucsInput.isScanInput());
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisconnect() {
        // After a disconnect, setActive, setRecognizable, onStop and onDestroy stop writing
        // settings until the next onConnect.
        serverconnect=false;
    }

    @Override
    public void onImgBuffer(byte[] jpegarray, int timestamp) {

    }
}
