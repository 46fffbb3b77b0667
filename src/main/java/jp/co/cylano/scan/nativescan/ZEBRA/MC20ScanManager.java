/*
 * Connects the app to the EMDK barcode and notification services and passes scans to the focused
 * input. The constructor only requests the EMDKManager; the real setup happens later in onOpened.
 * There the code picks the default scanner, sets a hardware trigger, enables it with the listed
 * symbologies on, then applies the focused field's settings through setActive. While active, a
 * read is kept pending: setActive starts one and onStatus starts another whenever the scanner goes
 * idle. onData maps the decoded label type to a format name and either posts the value or shows an
 * unsupported-type dialog, while onConnectionChange and onDestroy tear the scanner down again.
 */
package jp.co.cylano.scan.nativescan.ZEBRA;

import android.app.Application;
import android.util.Log;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;
import com.symbol.emdk.notification.DeviceInfo;
import com.symbol.emdk.notification.Notification;
import com.symbol.emdk.notification.NotificationDevice;
import com.symbol.emdk.notification.NotificationException;
import com.symbol.emdk.notification.NotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeNotification;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

public class MC20ScanManager implements NativeScanManager,
        EMDKManager.EMDKListener, Scanner.StatusListener,
        Scanner.DataListener, BarcodeManager.ScannerConnectionListener,
        NativeNotification {
	private final GlobeApplication globe;
	private EMDKManager emdkManager = null;
	private BarcodeManager barcodeManager = null;
	/**
	 * Holds the devices reported by the barcode manager. initScanner and onConnectionChange both
	 * read the entry at defaultIndex.
	 */
	private List<ScannerInfo> deviceList;
	private Scanner scanner = null;
	NotificationDevice notificationDevice;
	private static MC20ScanManager manager;// 本场景仅允许有一个实例
	/**
	 * Set by setActive and read by onStatus to decide whether to start the next read.
	 */
	private boolean active;

	/**
	 * Holds the config bytes from the focused field that were last applied. It starts empty, so
	 * the first activation with a non-empty array reconfigures the scanner.
	 */
	private byte[] barcode = {};

	private String lifecycle = "onCreate";

    private int defaultIndex = 0;

	private MC20ScanManager(Application app) {
		this.globe = (GlobeApplication) app;
        // This call returns at once, and onOpened arrives later through this listener. Until then
        // scanner is null, so setActive does nothing.
        EMDKResults results = EMDKManager.getEMDKManager(globe, this);
        if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
        }
	}

	// EMDKManagerオブジェクト作成
	public static MC20ScanManager InitInstance(Application app) throws Exception {
		// Creates the instance only on the first call, and app is used only then. onDestroy clears
		// manager, so a later call starts EMDK again.
		if (manager == null) {
			manager = new MC20ScanManager(app);
		}
		return manager;
	}

	@Override
	public void setActive(boolean state) throws  Exception {
		if(state){
            if (scanner != null) {
                // Only a changed config array, compared by content, leads to cancelRead, getConfig
                // and setConfig. Otherwise the current config is kept as is.
                if(!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)){
                    barcode = globe.activity.onfoucsInput.getIe().getBarcode();
                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    // The outstanding read is cancelled first, so the configuration is replaced
                    // while no read is pending.
                    scanner.cancelRead();
                    ScannerConfig config = scanner.getConfig();
                    config.decoderParams.ean8.enabled = codeEntity.isEAN_8();
                    config.decoderParams.ean13.enabled = codeEntity.isEAN_13();
                    config.decoderParams.code39.enabled = codeEntity.isCODE39();
                    config.decoderParams.code93.enabled = codeEntity.isCODE_93();
                    // The code128 decoder is switched on when the entity allows either CODE_128 or
                    // EAN_128. No separate EAN-128 switch is set here.
                    config.decoderParams.code128.enabled = codeEntity.isCODE_128() ||codeEntity.isEAN_128() ;
                    config.decoderParams.upca.enabled = codeEntity.isUPC_A();
                    config.decoderParams.upce0.enabled = codeEntity.isUPC_E();
					config.decoderParams.gs1Databar.enabled = codeEntity.isRSS();
					config.decoderParams.codaBar.enabled = codeEntity.isNW7();
					config.decoderParams.i2of5.enabled = codeEntity.isITF();
					config.decoderParams.d2of5.enabled = codeEntity.isINDUSTRY();
					config.decoderParams.msi.enabled = codeEntity.isMSI();
					config.decoderParams.dataMatrix.enabled = codeEntity.isDataMatrix();
					config.decoderParams.maxiCode.enabled = codeEntity.isMaxiCode();
					config.decoderParams.pdf417.enabled = codeEntity.isPDF417();
					config.decoderParams.qrCode.enabled = codeEntity.isQRCode();
					config.decoderParams.microPDF.enabled = codeEntity.isMicroPDF417Code();
                    scanner.setConfig(config);
                }
                scanner.addDataListener(this);
                // active is set only after read() returns. If read throws, active keeps its old
                // value and the exception goes to the caller.
                scanner.read();
                active = true;
            }
		}else{
            if(scanner != null){
                scanner.removeDataListener(this);
                // With the read cancelled and active false, onStatus no longer starts another
                // read.
                scanner.cancelRead();
                active = false;
            }
		}
	}

	@Override
	public void onPause() throws Exception {
		lifecycle = "onPause";
	}

	@Override
	public void onStop() throws Exception {
		lifecycle = "onStop";
	}

	@Override
	public void onResume() throws Exception {
		lifecycle = "onResume";
	}

	@Override
	public void onRestart() throws Exception {
		lifecycle = "onRestart";
	}
	@Override
	public void onDestroy() throws Exception {
        // The scanner is released before EMDK itself, then manager is cleared so InitInstance
        // creates a new instance.
        deInitScanner();
		if (emdkManager != null) {
			emdkManager.release();
			emdkManager = null;
		}
        barcodeManager = null;
		manager = null;
		lifecycle = "onDestroy";
	}

	@Override
	public void onOpened(EMDKManager emdkManager) {
		// Runs once the EMDK service is ready. The order matters, because initScanner needs the
		// list and index that enumerateScannerDevices fills in.
		this.emdkManager = emdkManager;
		this.barcodeManager = (BarcodeManager) emdkManager
				.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
        NotificationManager notificationManager = (NotificationManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.NOTIFICATION) ;
		if (barcodeManager != null)
			barcodeManager.addConnectionListener(this);
		// Enumerate scanner devices
		enumerateScannerDevices();
		// initialize scanner
		initScanner();
        // A notification failure is swallowed, so the scanner setup already done stays in place.
        // notificationDevice may then be null, and onLight returns without doing anything.
        try {
            initNotificationDevice(notificationManager);
        } catch (NotificationException e) {
        }
	}

    private void initNotificationDevice(NotificationManager manager) throws NotificationException {
        if(manager != null) {
            List<DeviceInfo> notiDeviceList = manager.getSupportedDevicesInfo();
            if (notiDeviceList != null && notiDeviceList.size() != 0) {
                // Default notificationdevice index
                Iterator<DeviceInfo> iterator = notiDeviceList.iterator();
                // notiIndex becomes the position of the first device flagged default, or stays 0
                // if none is.
                int i=0;
                int notiIndex = 0;
                while(iterator.hasNext()){
                    DeviceInfo deviceInfo = iterator.next();
                    if(deviceInfo.isDefaultDevice()){notiIndex=i;break;}
                    i++;
                }
                notificationDevice = manager.getDevice(notiDeviceList.get(notiIndex));
            }
            notificationDevice = manager.getDevice(NotificationManager.DeviceIdentifier.DEFAULT);
        }
    }

	private void enumerateScannerDevices() {

		if (barcodeManager != null) {

			List<ScannerInfo> scannerList = barcodeManager.getSupportedDevicesInfo();

			deviceList = scannerList;

			if ((deviceList != null) && (deviceList.size() != 0)) {

				Iterator<ScannerInfo> iterator = deviceList.iterator();
				int i=0;
				while(iterator.hasNext()){
					ScannerInfo scnInfo = iterator.next();
					// The loop has no break, so when several devices are flagged the last one
					// wins; flags [false, true] give defaultIndex 1. With none flagged,
					// defaultIndex keeps its earlier value.
					if(scnInfo.isDefaultScanner()){defaultIndex=i;}
					i++;
				}

			}
		}
	}

	@Override
	public void onClosed() {
		if (emdkManager != null) {
			emdkManager.release();
			emdkManager = null;
		}
	}
    private void initScanner() {

		// With no devices, scanner keeps whatever it held. A null scanner skips all the setup
		// below.
		if (deviceList != null && deviceList.size() != 0) {

			if(barcodeManager != null)
   			    scanner = barcodeManager.getDevice(deviceList.get(defaultIndex));

		}
		if (scanner != null) {
            // HARD trigger means reads are taken when the device's hardware trigger is pressed.
            scanner.triggerType = Scanner.TriggerType.HARD;
			scanner.addDataListener(this);
			scanner.addStatusListener(this);
            try {
                scanner.enable();
                setDefaultConfig();
                // The scanner is activated only when an activity exists and its focused input is a
                // scan input. Otherwise setActive(false) removes the data listener added above.
                // Any failure here, or in enable and configuration, is logged and leaves the
                // scanner object in place.
                setActive(globe.activity  != null && globe.activity.onfoucsInput != null && globe.activity.onfoucsInput.isScanInput());
            } catch (Exception e) {
                Log.e("MC20ScanManager", "Scanner initialization failed", e);
            }
        }
	}

    private void setDefaultConfig() throws ScannerException {
	    // Turns every symbology listed here on as a baseline. setActive then applies the focused
	    // field's own flags on top.
	    ScannerConfig scannerConfig = scanner.getConfig();
		scannerConfig.decoderParams.ean8.enabled = true;
		scannerConfig.decoderParams.ean13.enabled = true;
		scannerConfig.decoderParams.code39.enabled = true;
		scannerConfig.decoderParams.code93.enabled = true;
		scannerConfig.decoderParams.code128.enabled = true;
		scannerConfig.decoderParams.upca.enabled = true;
		scannerConfig.decoderParams.upce0.enabled = true;
		scannerConfig.decoderParams.gs1Databar.enabled = true;
		scannerConfig.decoderParams.codaBar.enabled = true;
		scannerConfig.decoderParams.i2of5.enabled = true;
		scannerConfig.decoderParams.d2of5.enabled = true;
		scannerConfig.decoderParams.msi.enabled = true;
		scannerConfig.decoderParams.dataMatrix.enabled = true;
		scannerConfig.decoderParams.maxiCode.enabled = true;
		scannerConfig.decoderParams.pdf417.enabled = true;
		scannerConfig.decoderParams.qrCode.enabled = true;
		scannerConfig.decoderParams.microPDF.enabled = true;
		scanner.setConfig(scannerConfig);
	}

    private void deInitScanner() {
		if (scanner != null) {
            // Each step has its own try, so a failure in disable or in listener removal still lets
            // release run. scanner is cleared in every case.
            try { scanner.disable(); } catch (Exception e) {}
            try {
				scanner.removeDataListener(this);
				scanner.removeStatusListener(this);
			} catch (Exception e) {}
            try { scanner.release(); } catch (Exception e) {}
            scanner = null;
		}
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // Both values start empty. A successful result with no ScanData entries posts an empty
        // barcode with an empty format name.
        String strBarcode = "";
        String fotmat_name = "";
        if ((scanDataCollection != null)
                && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection
                    .getScanData();

            ScanDataCollection.LabelType labeltype = null;
            // Only the last entry's text and label type survive the loop. Earlier entries in a
            // multi-label result are overwritten.
            for (ScanDataCollection.ScanData data : scanData) {
                strBarcode = data.getData();
                labeltype = data.getLabelType();
            }
            // Label types not listed fall to default and leave the name empty. An empty name skips
            // the symbology check below.
            if (labeltype != null) {
                switch (labeltype) {
                    case CODE39:
                        fotmat_name = "CODE_39";
                        break;
                    case CODE93:
                        fotmat_name = "CODE_93";
                        break;
                    case CODABAR:
                        fotmat_name = "CODABAR";
                        break;
                    case EAN13:
                        fotmat_name = "EAN_13";
                        break;
                    case EAN8:
                        fotmat_name = "EAN_8";
                        break;
                    case GS1_DATABAR:
                        fotmat_name = "RSS_14";
                        break;
                    case I2OF5:
                        fotmat_name = "ITF";
                        break;
                    case D2OF5:
                        fotmat_name = "INDUSTRY";
                        break;
                    case MSI:
                        fotmat_name =  "MSI";
                        break;
                    case UPCA:
                        fotmat_name =  "UPC_A";
                        break;
                    case UPCE0:
                        fotmat_name =  "UPC_E";
                        break;
                    case PDF417:
                        fotmat_name =  "PDF417";
                        break;
                    case CODE128:
                        fotmat_name =  "CODE_128";
                        break;
                    case EAN128:
                        fotmat_name =  "EAN_128";
                        break;
                    case DATAMATRIX:
                        fotmat_name =  "DATAMATRIX";
                        break;
                    case MAXICODE:
                        fotmat_name = "MAXICODE";
                        break;
                    case QRCODE:
                        fotmat_name =  "QRCODE";
                        break;
                    case MICROPDF:
                        fotmat_name =  "MICROPDF417";
                        break;
                    default:
                        break;
                }
            }
            if (globe.activity == null)
                return;
            if (globe.activity.onfoucsInput != null) {
                // For a known format, the value is posted with that format if the field's code
                // entity accepts it. If the entity rejects it, a dialog with the type_not_support
                // string is posted instead of the value.
                if (!fotmat_name.equals("")) {
                    BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                    // None of the names set above contains a colon, so split yields the single
                    // name; "EAN_13" becomes ["EAN_13"].
                    String[] fotmats = fotmat_name.split(":");
                    for (String fotmat : fotmats) {
                        if (codeEntity.compare(fotmat)) {
                            globe.activity.hander.post(new ValueSet(strBarcode,fotmat, globe));
                            return;
                        }
                    }
                    globe.activity.hander.post(new Runnable() {
                        @Override
                        public void run() {
                            globe.activity.onfoucsInput.showDialog(
                                    globe.activity.getResources().getString(R.string.type_not_support));
                        }
                    });
                }else{
					globe.activity.hander.post(new ValueSet(strBarcode,"", globe));
				}
            } else {
                // With no focused input, the value is still posted, carrying the format name even
                // when that name is empty.
                globe.activity.hander.post(new ValueSet(strBarcode,fotmat_name, globe));
            }
        }

    }

    @Override
    public void onStatus(StatusData statusData) {
        StatusData.ScannerStates state = statusData.getState();
        switch (state) {
            case IDLE:
				// Starting a read on each IDLE keeps the scanner reading after every scan while
				// active. isReadPending prevents a second read, and a failed read is ignored.
				if(!scanner.isReadPending() && active)
                    try { scanner.read(); } catch (ScannerException e) {}
                break;
            case DISABLED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionChange(ScannerInfo scannerInfo, BarcodeManager.ConnectionState connectionState) {
        // Only events for the scanner whose friendly name matches the default entry, ignoring
        // case, are handled. When the list is empty, the default name is "" and matches only an
        // empty name.
        String strScannerName = scannerInfo.getFriendlyName();
        String defaultScannerName = "";
        if ((deviceList != null) && (deviceList.size() != 0)) {
            defaultScannerName = deviceList.get(defaultIndex).getFriendlyName();
        }
        if (defaultScannerName.equalsIgnoreCase(strScannerName)) {
            switch(connectionState) {
                case CONNECTED:
                    // A reconnect runs initScanner again to reacquire the device and listeners. A
                    // disconnect releases the scanner and clears it.
                    initScanner();
                    break;
                case DISCONNECTED:
                    deInitScanner();
                    break;
            }
        }
    }

    @Override
    public void onLight(int color, int onTime, int offTime, int count) throws Exception {
		// Each call enables the notification device and sends one LED notification with the given
		// colour, on time, off time and repeat count. It then disables the device again, and
		// returns without doing anything when no device exists.
		if(notificationDevice==null)return;
		notificationDevice.enable();
        Notification notification = new Notification();
        notification.led.color = color;
        notification.led.onTime = onTime;
        notification.led.offTime = offTime;
        notification.led.repeatCount = count;
        notificationDevice.notify(notification);
        notificationDevice.disable();
	}
}
