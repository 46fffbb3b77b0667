/*
 * Drives an on-device decoder through the Barcode2DWithSoft SDK and delivers decoded text to the
 * focused input. The constructor opens the decoder. Only if that open succeeds does it block the
 * scan key, close the ScannerUtility interface and register this object as the scan callback.
 * onDestroy undoes this in reverse: it reopens that interface, unblocks the key, then stops and
 * closes the decoder. setActive pushes the focused field's symbology flags to the decoder, onPause
 * and onResume detach and reattach the callback, and onScanComplete posts the results to the
 * activity handler.
 */
package jp.co.cylano.scan.nativescan.ZEBRA;

import android.app.Application;

import com.scanner.utility.ScannerUtility;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

public class C72ScanManager implements NativeScanManager, Barcode2DWithSoft.ScanCallback {
	private GlobeApplication globe = null;
	/**
	 * Holds the result of the open call made at construction. When it is false, scanBarcode,
	 * stopBarcode, open, close and setActive do nothing.
	 */
	private boolean isConnect;
	private boolean isActive;
	/**
	 * Holds the config bytes last applied by setActive. It starts empty, so the first activation
	 * with a non-empty array always pushes parameters.
	 */
	private byte[] barcode = {};

	private String lifecycle = "onCreate";

	private static C72ScanManager manager;// 本场景仅允许有一个实例

	private Barcode2DWithSoft mBarcode2DWithSoft;

	private final String TAG = "CK65ScanManager:";

	private C72ScanManager(Application app) {
		mBarcode2DWithSoft = Barcode2DWithSoft.getInstance();
		this.globe = (GlobeApplication) app;
		isConnect = mBarcode2DWithSoft.open(globe);
		if (isConnect) {
			ScannerUtility.getScannerInerface().enableBlockScankey(globe, true);
			ScannerUtility.getScannerInerface().Close(globe);
			mBarcode2DWithSoft.setScanCallback(this);
		}
	}

    /**
     * Creates the instance on the first call and returns the same one afterwards, so app is used
     * only once. onDestroy clears manager, and the next call then builds and opens a fresh
     * decoder.
     */
    public static C72ScanManager InitInstance(Application app) throws Exception {
		if (manager == null) {
			manager = new C72ScanManager(app);
		}
		return manager;
	}

    public void scanBarcode()
    {
        if(isConnect)
        {	
			if(isActive){
				if(mBarcode2DWithSoft!=null)
					mBarcode2DWithSoft.scan();
			}
        }
    }

	public void stopBarcode() {
		if(isConnect)
        {	
			if(isActive){
				if(mBarcode2DWithSoft!=null)
					mBarcode2DWithSoft.stopScan();
			}
        }
	}
	
	public void close(){
		if(isConnect){
			if(mBarcode2DWithSoft!=null){
				mBarcode2DWithSoft.close();
			}
		}
	}
	
	public void open(){
		if(isConnect){
			if(mBarcode2DWithSoft!=null){
				mBarcode2DWithSoft.open(globe);
			}
		}
	}
	
	@Override
	public void setActive(boolean pause) throws Exception {
		if(isConnect){
			// The flag is stored even when false. Deactivating leaves the decoder's parameters as
			// they are.
			isActive = pause;
			if(pause){
				// Arrays.equals compares contents, so refocusing a field with an identical config
				// array skips every parameter write below. Any different array reapplies all of
				// them.
				if(!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)){
					barcode = globe.activity.onfoucsInput.getIe().getBarcode();
					BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
					// Each symbology flag from the focused field's code entity is written as 1
					// when the entity reports it true and 0 otherwise, to the parameter id paired
					// with it.
					mBarcode2DWithSoft.setParameter(4,codeEntity.isEAN_8() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(3,codeEntity.isEAN_13() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(0,codeEntity.isCODE39() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(9,codeEntity.isCODE_93() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(8,codeEntity.isCODE_128() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(1,codeEntity.isUPC_A() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(2,codeEntity.isUPC_E() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(338,codeEntity.isRSS() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(7,codeEntity.isNW7() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(6,codeEntity.isITF() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(5,codeEntity.isINDUSTRY() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(11,codeEntity.isMSI() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(14,codeEntity.isEAN_128() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(86,codeEntity.isCODE32() ? 1 : 0);
					
					mBarcode2DWithSoft.setParameter(292,codeEntity.isDataMatrix() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(294,codeEntity.isMaxiCode() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(293,codeEntity.isQRCode() ? 1 : 0);
					mBarcode2DWithSoft.setParameter(15,codeEntity.isPDF417() ? 1 : 0);
				}
			}
		}
	}

	@Override
	public void onPause() throws Exception {
		// Without a callback, scans that complete while paused are not delivered. onResume sets
		// the callback back.
		if(mBarcode2DWithSoft!=null)
			mBarcode2DWithSoft.setScanCallback(null);
		lifecycle = "onPause";
	}

	@Override
	public void onStop() throws Exception {
	   if (lifecycle.equals("onPause")){

	   }
		lifecycle = "onStop";
	}

	@Override
	public void onRestart() throws Exception {
	}

	@Override
	public void onResume() throws Exception {
        if(mBarcode2DWithSoft!=null)
            mBarcode2DWithSoft.setScanCallback(this);
		lifecycle = "onResume";
	}

	@Override
	public void onDestroy() throws Exception {
		if (mBarcode2DWithSoft != null) {
			ScannerUtility.getScannerInerface().Open(globe);
			ScannerUtility.getScannerInerface().enableBlockScankey(globe, false);
			mBarcode2DWithSoft.stopScan();
			mBarcode2DWithSoft.close();
		}
		mBarcode2DWithSoft = null;
		manager = null;
		lifecycle = "onDestroy";
    }

    @Override
    public void onScanComplete(int fromIndex, int length, byte[] data) {
		// Empty reads are dropped. Only bytes 0 to length-1 of data are decoded, as UTF-8.
		if (length > 0) {
			String barcode = new String(data,0,length,StandardCharsets.UTF_8);
			// The result is discarded when there is no activity or no focused input. Otherwise the
			// text is posted with an empty format name, so ValueSet runs on the handler's thread.
			if (globe.activity == null)
				return;
			if(globe.activity.onfoucsInput!=null){
				globe.activity.hander.post(new ValueSet(barcode,"", globe));
			}
		}
    }
}
