/*
 * Bridges a Bluetooth handheld scanner, driven through the scanner SDK's CommManager and
 * CommScanner, into the app's focused input field, handling both barcode and RFID reads. connect()
 * starts listening for scanners; OnScannerAppeared claims the first one that appears and stops
 * listening. setActive and setReadable then switch between the barcode reader and RFID inventory
 * on that scanner. The two listeners only post decoded values to globe.activity: barcodes go
 * through its handler as a ValueSet, and RFID tags run through the focused input's script callback
 * on the UI thread. The singleton keeps connection, reader and duplicate-filter state across
 * calls, and onDestroy resets it.
 */
package jp.co.cylano.scan.bluetooth.sp1;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Barcode.BarcodeException;
import com.mellerix.scannersdk.Common.CommException;
import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.CommStatusChangedEvent;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDData;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.scan.bluetooth.IBluetoothRfidManager;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.ValueSet;

public class SP1RFIDManager implements IBluetoothRfidManager, ScannerAcceptStatusListener, ScannerStatusListener,
        BarcodeDataDelegate, RFIDDataDelegate {

    /**
     * Cast from the Application passed to the first getInstance call; all UI access goes through
     * its activity field.
     */
    private GlobeApplication globe;
    /**
     * True while RFID inventory has been requested by setReadable(true); compared with the new
     * value so repeated calls do nothing.
     */
    private boolean enable;
    /**
     * Last value requested through setActive; the delayed close reads it to see whether the
     * barcode reader was reactivated in the meantime.
     */
    private boolean isActive;
    /**
     * Barcode configuration of the input the reader was last configured for; setActive(true) only
     * rewrites scanner settings when the focused input's array differs from this one.
     */
    private byte[] barcode = new byte[]{};
    /**
     * Whether openReader has been called without a matching closeReader, so open and close are
     * never issued twice in a row.
     */
    private boolean isBarCodeOpen;
    /**
     * Set by setConfig when its third field is 1; turns on duplicate filtering in
     * onRFIDDataReceived.
     */
    private boolean isClearRepeat;
    /**
     * Tag keys already delivered since the last setReadable call; only consulted while
     * isClearRepeat is true.
     */
    private List<String> clearRepeatList = new ArrayList<>();

    private static volatile SP1RFIDManager instance;
    private CommScanner commScanner;

    /**
     * Cleared on CLOSE_WAIT or onDestroy; every public operation returns early while it is false.
     */
    private boolean scannerConnected;

    private SP1RFIDManager(Application application) {
        this.globe = (GlobeApplication) application;
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is built; the application
     * argument is used only by the call that creates it.
     */
    public static SP1RFIDManager getInstance(Application application) {
        if (instance == null) {
            synchronized (SP1RFIDManager.class) {
                if (instance == null) {
                    instance = new SP1RFIDManager(application);
                }
            }
        }
        return instance;
    }

    public CommScanner getCommScanner() {
        return commScanner;
    }

    /**
     * Called by CommManager after startAccept. Accepting is ended first so no second scanner is
     * offered, then this scanner is claimed and watched for status changes. If claim or the
     * settings step throws, the exception is printed; fields set before the failing call keep
     * their new values.
     */
    @Override
    public void OnScannerAppeared(CommScanner commScanner) {
        try {
            pauseComm();
            commScanner.claim();
            commScanner.addStatusListener(this);
            this.commScanner = commScanner;
            scannerConnected = true;

            // Default setup enables every 1D and 2D symbology; setActive later narrows this per
            // input.
            settingsScanner();
        } catch (CommException | BarcodeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while a scanner is connected. Otherwise the listener is registered before
     * startAccept so an appearing scanner is not missed.
     */
    private void startComm() {
        if (!scannerConnected) {
            CommManager.addAcceptStatusListener(this);
            CommManager.startAccept();
        }
    }

    private void pauseComm() {
        CommManager.endAccept();
        CommManager.removeAcceptStatusListener(this);
    }

    @Override
    public void onScannerStatusChanged(CommScanner commScanner, CommStatusChangedEvent commStatusChangedEvent) {
        CommConst.ScannerStatus status = commStatusChangedEvent.getStatus();
        if (this.commScanner == commScanner && status.equals(CommConst.ScannerStatus.CLOSE_WAIT)) {
            if (scannerConnected) {
                scannerConnected = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (commScanner != null) {
            try {
                commScanner.close();
                this.commScanner.removeStatusListener(this);
                scannerConnected = false;
                commScanner = null;
                isBarCodeOpen = false;
                isActive = false;
                enable = false;
                // An empty array makes the next setActive(true) reconfigure unless the focused
                // input's barcode array is also empty.
                barcode = new byte[]{};
            } catch (CommException e) {

            }
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // Reattaches the barcode listener detached in onPause; isBarCodeOpen is left untouched by
        // both.
        if (commScanner != null && commScanner.getBarcodeScanner() != null) {
            try {
                commScanner.getBarcodeScanner().setDataDelegate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Settings are read, changed in place and written back with setSettings; changes to the object
     * alone do not reach the scanner.
     */
    private void settingsScanner() throws BarcodeException {
        if (commScanner.getBarcodeScanner() != null) {
            BarcodeScannerSettings settings = commScanner.getBarcodeScanner().getSettings();
            // 1Dcode
            setEnable1dCodes(settings, true);

            // 2Dcode
            setEnable2dCodes(settings, true);

            commScanner.getBarcodeScanner().setSettings(settings);
        }
    }

    @Override
    public void onPause() {
        if (commScanner != null && commScanner.getBarcodeScanner() != null) {
            commScanner.getBarcodeScanner().setDataDelegate(null);
        }
    }

    @Override
    public void onBarcodeDataReceived(CommScanner commScanner, BarcodeDataReceivedEvent barcodeDataReceivedEvent) {
        if (barcodeDataReceivedEvent != null) {
            List<BarcodeData> list = barcodeDataReceivedEvent.getBarcodeData();
            StringBuilder barcode = new StringBuilder();
            String symbologyDenso = "";
            String symbologyAim = "";
            if (list != null && list.size() > 0) {
                for (BarcodeData barcodeData : list) {
                    try {
                        symbologyDenso = barcodeData.getSymbologyDenso();
                        symbologyAim = barcodeData.getSymbologyAim();
                        // An entry whose decoding throws is skipped for the text, but its
                        // symbology codes have already replaced the earlier ones.
                        barcode.append(new String(barcodeData.getData(), "Shift-JIS"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return;
            }
            String barcodeType = "";
            // Maps the scanner's symbology letter to the type name used by the input's code
            // entity. Letter "A" covers both UPC-A and EAN-13 and needs the AIM identifier to
            // split them: "A" with "]E0" gives EAN_13, while "A" with any other AIM identifier, or
            // an unlisted letter, leaves barcodeType empty.
            switch (symbologyDenso) {
                case "C":
                    barcodeType = "UPC_E";
                    break;
                case "B":
                    barcodeType = "EAN_8";
                    break;
                case "A":
                    if (symbologyAim.equals("]X0") || symbologyAim.equals("]X3")) {
                        barcodeType = "UPC_A";
                    } else if (symbologyAim.equals("]E0") || symbologyAim.equals("]E3")) {
                        barcodeType = "EAN_13";
                    }
                    break;
                case "H":
                    barcodeType = "INDUSTRY";
                    break;
                case "R":
                    barcodeType = "RSS_14";
                    break;
                case "W":
                    barcodeType = "EAN_128";
                    break;
                case "P":
                    barcodeType = "MSI";
                    break;
                case "N":
                    barcodeType = "CODABAR";
                    break;
                case "I":
                    barcodeType = "ITF";
                    break;
                case "M":
                    barcodeType = "CODE_39";
                    break;
                case "L":
                    barcodeType = "CODE_93";
                    break;
                case "K":
                    barcodeType = "CODE_128";
                    break;
                case "Q":
                    barcodeType = "QRCODE";
                    break;
                case "Y":
                    barcodeType = "PDF417";
                    break;
                case "X":
                    barcodeType = "MAXICODE";
                    break;
                case "Z":// 2D
                    barcodeType = "DATAMATRIX";
                    break;
                default:
                    break;
            }

            if (globe.activity == null) {
                return;
            }

            // With a focused input and a known type, a type the input's code entity rejects shows
            // an error dialog instead of the value. An empty type skips the check and is posted as
            // is.
            if (globe.activity.onfoucsInput != null && !barcodeType.equals("")) {
                if (!globe.activity.onfoucsInput.getIe().getCodeEntity().compare(barcodeType)) {
                    // Posted through the activity's handler because this listener may be called
                    // off the UI thread.
                    globe.activity.hander.post(new Runnable() {


                        @Override
                        public void run() {

                            globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));

                        }
                    });
                } else {
                    globe.activity.hander.post(new ValueSet(new String(barcode), barcodeType, globe));
                }
            } else {
                globe.activity.hander.post(new ValueSet(new String(barcode), barcodeType, globe));
            }
        }
    }

    @Override
    public void setActive(boolean active) throws BarcodeException {
        if (!scannerConnected) return;
        if (commScanner == null) return;
        if (active == isActive) return;
        isActive = active;
        if (commScanner.getBarcodeScanner() == null) return;
        if (active) {
            // Reconfigures only when the focused input's allowed barcode set changed. The reader
            // is closed first because the new settings are applied while it is closed.
            if (!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)) {
                if (isBarCodeOpen) {
                    commScanner.getBarcodeScanner().setDataDelegate(null);
                    commScanner.getBarcodeScanner().closeReader();
                    isBarCodeOpen = false;
                }

                barcode = globe.activity.onfoucsInput.getIe().getBarcode();
                BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                BarcodeScannerSettings settings = commScanner.getBarcodeScanner().getSettings();
                if (settings != null) {
                    // AUTO_OFF trigger mode and the input's own symbology flags replace the
                    // all-enabled defaults from settingsScanner.
                    settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.AUTO_OFF;

                    settings.decode.symbologies.ean8.enabled = codeEntity.isEAN_8();
                    settings.decode.symbologies.ean13upcA.enabled = codeEntity.isEAN_13();
                    settings.decode.symbologies.code39.enabled = codeEntity.isCODE39();
                    settings.decode.symbologies.code93.enabled = codeEntity.isCODE_93();
                    settings.decode.symbologies.code128.enabled = codeEntity.isCODE_128();
                    settings.decode.symbologies.upcE.enabled = codeEntity.isUPC_E();

                    settings.decode.symbologies.gs1DataBar.enabled = codeEntity.isRSS();
                    settings.decode.symbologies.codabar.enabled = codeEntity.isNW7();
                    settings.decode.symbologies.itf.enabled = codeEntity.isITF();
                    settings.decode.symbologies.stf.enabled = codeEntity.isINDUSTRY();
                    settings.decode.symbologies.msi.enabled = codeEntity.isMSI();
                    settings.decode.symbologies.gs1Composite.enabled = codeEntity.isEAN_128();
                    settings.decode.symbologies.dataMatrix.enabled = codeEntity.isDataMatrix();
                    settings.decode.symbologies.maxiCode.enabled = codeEntity.isMaxiCode();
                    settings.decode.symbologies.pdf417.enabled = codeEntity.isPDF417();
                    settings.decode.symbologies.microPdf417.enabled = codeEntity.isMicroPDF417Code();
                    settings.decode.symbologies.qrCode.enabled = codeEntity.isQRCode();
                    settings.decode.charset = "shift_JIS";

                    commScanner.getBarcodeScanner().setSettings(settings);
                }
            }
            // Opening is skipped when the reader is already open, e.g. after moving between two
            // inputs with identical barcode arrays.
            if (!isBarCodeOpen) {
                commScanner.getBarcodeScanner().setDataDelegate(this);
                commScanner.getBarcodeScanner().openReader();
                isBarCodeOpen = true;
            }
        } else {
            // Closing is deferred by 100 ms; if setActive(true) runs in that window, isActive is
            // true again and the reader stays open. new Handler() binds to the calling thread's
            // Looper, so this branch must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive) return;
                    try {
                        if (isBarCodeOpen) {
                            commScanner.getBarcodeScanner().setDataDelegate(null);
                            commScanner.getBarcodeScanner().closeReader();
                            isBarCodeOpen = false;
                        }
                    } catch (BarcodeException e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

        }
    }

    @Override
    public void setReadable(boolean readable)
            throws Exception {
        // Cleared before the guards, so every call, even while disconnected, restarts duplicate
        // filtering.
        clearRepeatList.clear();
        if (!scannerConnected) return;
        if (commScanner == null) return;
        // Returns when the state is unchanged, so the RFID reader is opened or closed only once
        // per switch.
        if (readable == enable) return;
        enable = readable;

        if (readable) {
            // The barcode reader is closed before inventory starts and isBarCodeOpen is reset, so
            // a later setActive(true) reopens it.
            if (isBarCodeOpen) {
                commScanner.getBarcodeScanner().setDataDelegate(null);
                commScanner.getBarcodeScanner().closeReader();
                isBarCodeOpen = false;
            }

            commScanner.getRFIDScanner().setDataDelegate(this);
            commScanner.getRFIDScanner().openInventory();


        } else {
            commScanner.getRFIDScanner().setDataDelegate(null);
            commScanner.getRFIDScanner().close();
        }
    }

    @Override
    public void connect(String address) {
        startComm();
    }

    @Override
    public void disconnect() {
        onDestroy();
    }

    @Override
    public void onRestart() throws Exception {

    }

    @Override
    public void searchEPC(String epc) throws Exception {
        if (!scannerConnected) return;
        if (commScanner == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("target", epc);
        bundle.putString("rfid.search_config", globe.getSearchConfig());
        LocateTagActivity.startLocateTagActivity(globe, bundle);

    }

    @Override
    public void searchMultiEPC(ArrayList<String> epcs) {

    }

    @Override
    public void searchPartEPC(ArrayList<String> epcs, int timeout) throws Exception {

    }

    @Override
    public int writeRfid(String oldEpc, String newEpc) throws Exception {
        return 0;
    }

    @Override
    public void setChannel(String channelNo)
            throws Exception {
        if (!scannerConnected) return;
        if (commScanner == null) return;
        RFIDScannerSettings settings = commScanner.getRFIDScanner().getSettings();

        if (settings == null) {
            settings = new RFIDScannerSettings();
        }

        settings.scan.channel = getFrequencyChannel(settings.scan.channel, Integer.parseInt(channelNo));

        commScanner.getRFIDScanner().setSettings(settings);
    }

    @Override
    public void setConfig(String config)
            throws Exception {
        if (!scannerConnected) return;
        if (commScanner == null) return;
        String[] confArr = config.split(",");
        if (confArr.length < 4) {
            return;
        }
        int powerLevel = Integer.parseInt(confArr[0]);
        int qValue = Integer.parseInt(confArr[1]);
        int clearRepeat = Integer.parseInt(confArr[2]);
        int session = Integer.parseInt(confArr[3]);

        // Set before the RFID settings are fetched, so the local duplicate filter follows config
        // even if the later SDK calls throw.
        isClearRepeat = clearRepeat == 1;

        RFIDScannerSettings settings = commScanner.getRFIDScanner().getSettings();

        if (settings == null) {
            settings = new RFIDScannerSettings();
        }

        // Out-of-range Q, power or session values leave the scanner's current setting, not a
        // default.
        if (qValue >= 0 && qValue <= 7) {
            settings.scan.qParam = (short) qValue;
        }


        if (powerLevel >= 4 && powerLevel <= 30) {
            settings.scan.powerLevelRead = powerLevel;
            settings.scan.powerLevelWrite = powerLevel;
        }
        if (!isClearRepeat) {
            settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.Free;
        } else {
            settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT1;
        }
        switch (session) {
            case 0:
                settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S0;
                break;
            case 1:
                settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S1;
                break;
            case 2:
                settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S2;
                break;
            case 3:
                settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S3;
                break;
            default:
                break;
        }
        commScanner.getRFIDScanner().setSettings(settings);
    }

    @Override
    public void getBattery(IBatteryCallback callback) throws Exception {
        if (!scannerConnected) return;
        if (commScanner == null) return;
        CommConst.CommBattery commBattery = commScanner.getRemainingBattery();
        if (commBattery != null) {
            switch (commBattery) {
                case UNDER10:
                    callback.onResult(10);
                    break;
                case UNDER40:
                    callback.onResult(40);
                    break;
                case OVER40:
                    callback.onResult(100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * channelNo to frequencyChannel
     *
     * @param channel
     * @param channelNo
     */
    private long getFrequencyChannel(long channel, int channelNo) {
        // Tests fixed positions of the array from DataUtils.get10To2(channelNo, 32) in priority
        // order, and the first position holding 1 decides. If both index 0 and index 4 are 1, the
        // result is 524287 because index 0 is checked first. If none is 1, the passed-in channel
        // is returned.
        byte[] bit = DataUtils.get10To2(channelNo, 32);

        if (bit[0] == 1) {
            channel = 524287L;
        } else if (bit[4] == 1) {
            channel = 1L;
        } else if (bit[10] == 1) {
            channel = 2L;
        } else if (bit[16] == 1) {
            channel = 4L;
        } else if (bit[22] == 1) {
            channel = 8L;
        } else if (bit[23] == 1) {
            channel = 16L;
        } else if (bit[24] == 1) {
            channel = 32L;
        }

        return channel;
    }

    /**
     * enableSwitchs; 1DCode
     *
     * @param settings
     * @param enabled
     */
    private void setEnable1dCodes(BarcodeScannerSettings settings, boolean enabled) {
        // EAN-13/UPC-A and EAN-8 are forced on whatever enabled is; the flag governs only the
        // rest.
        settings.decode.symbologies.ean13upcA.enabled = true;
        settings.decode.symbologies.ean8.enabled = true;

        settings.decode.symbologies.upcE.enabled = enabled;
        settings.decode.symbologies.itf.enabled = enabled;
        settings.decode.symbologies.stf.enabled = enabled;
        settings.decode.symbologies.codabar.enabled = enabled;
        settings.decode.symbologies.code39.enabled = enabled;
        settings.decode.symbologies.code93.enabled = enabled;
        settings.decode.symbologies.code128.enabled = enabled;
        settings.decode.symbologies.msi.enabled = enabled;
        settings.decode.symbologies.gs1DataBar.enabled = enabled;
        settings.decode.symbologies.gs1DataBarLimited.enabled = enabled;
        settings.decode.symbologies.gs1DataBarExpanded.enabled = enabled;

    }

    /**
     * enable2dcodes
     *
     * @param settings
     * @param enabled
     */
    private void setEnable2dCodes(BarcodeScannerSettings settings, boolean enabled) {
        settings.decode.symbologies.qrCode.enabled = enabled;
        settings.decode.symbologies.qrCode.model1.enabled = enabled;
        settings.decode.symbologies.qrCode.model2.enabled = enabled;
        settings.decode.symbologies.microQr.enabled = enabled;
        settings.decode.symbologies.iqrCode.enabled = enabled;
        settings.decode.symbologies.iqrCode.square.enabled = enabled;
        settings.decode.symbologies.iqrCode.rectangle.enabled = enabled;
        settings.decode.symbologies.dataMatrix.enabled = enabled;
        settings.decode.symbologies.dataMatrix.square.enabled = enabled;
        settings.decode.symbologies.dataMatrix.rectangle.enabled = enabled;
        settings.decode.symbologies.pdf417.enabled = enabled;
        settings.decode.symbologies.microPdf417.enabled = enabled;
        settings.decode.symbologies.maxiCode.enabled = enabled;
        settings.decode.symbologies.gs1Composite.enabled = enabled;
        settings.decode.symbologies.plessey.enabled = enabled;
        settings.decode.symbologies.aztec.enabled = enabled;
    }


    @Override
    public void onRFIDDataReceived(CommScanner commScanner, RFIDDataReceivedEvent rfidDataReceivedEvent) {

        if (rfidDataReceivedEvent != null) {
            for (int i = 0; i < rfidDataReceivedEvent.getRFIDData().size(); i++) {
                StringBuilder sb = new StringBuilder();
                final byte[] uii = rfidDataReceivedEvent.getRFIDData().get(i).getUII();

                for (int j = 0; j < uii.length; j++) {
                    sb.append(String.format("%02X ", uii[j]).trim());
                }
                final String key = sb.toString();
                // With filtering on, a key is added before the focus check below, so a tag read
                // while no script input is focused is still treated as seen and is dropped until
                // setReadable clears the list.
                if (isClearRepeat) {
                    if (clearRepeatList.contains(key)) {
                        continue;
                    } else {
                        clearRepeatList.add(key);
                    }
                }
                if (globe.activity == null || globe.activity.onfoucsInput == null
                        || globe.activity.onfoucsInput.jsInput == null) {
                    continue;
                }


                // Runs on the UI thread. isSetFocus is reset so that a focus change made by the
                // script callback can be detected. If the callback moved focus, nothing more
                // happens. If it returned false and supplied text, that text is written without
                // validation and the cursor moved to its end.
                globe.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            globe.activity.jsExecution.pageUtils.isSetFocus = false;
                            boolean b = globe.activity.onfoucsInput.jsInput.scanBeforeValidateCallBack(key, "");
                            if (globe.activity.jsExecution.pageUtils.isSetFocus) return;
                            if (!b && globe.activity.onfoucsInput.jsInput.text != null) {
                                globe.activity.onfoucsInput.filter.setNoValidate(true);
                                globe.activity.onfoucsInput.setText(globe.activity.onfoucsInput.jsInput.text, Input.From.JSInput.getValue());
                                globe.activity.onfoucsInput.input.setSelection(globe.activity.onfoucsInput.input.getText().toString().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

}
