/*
 * Drives a Barcode2DWithSoft decoder as one shared scanner for the app. The constructor opens the
 * decoder, blocks the key-triggered scanning of ScannerUtility's interface and registers this
 * object as the scan callback. setActive turns scanning on or off and pushes symbology flags from
 * the focused input's code entity to the decoder; scanBarcode and stopBarcode act only when the
 * manager is both connected and active. Decoded bytes arrive in onScanComplete, become a UTF-8
 * string and are posted to the current activity's handler as a ValueSet. onPause and onResume
 * detach and reattach the callback, and onDestroy hands the scan key back and clears the
 * singleton.
 */
package jp.co.cylano.scan.nativescan.C72;

import android.app.Application;

import com.scanner.utility.ScannerUtility;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ValueSet;

/**
 * C72 scan
 *
 */
public class C72ScanManager implements NativeScanManager, Barcode2DWithSoft.ScanCallback {

    /**
     * Single shared instance; onDestroy resets it to null so the next InitInstance builds a fresh
     * manager.
     */
    private static C72ScanManager manager;
    private final String TAG = "CK65ScanManager:";
    /**
     * Holds the result of the decoder's open call in the constructor; when false, scanBarcode,
     * stopBarcode, open, close and setActive do nothing.
     */
    private boolean isConnect;
    private boolean isActive;
    private GlobeApplication globe;
    private Barcode2DWithSoft mBarcode2DWithSoft;
    // 前回設定したフォーカス入力のバーコード設定
    private byte[] barcode = new byte[0];

    /**
     * Name of the most recent lifecycle callback, set at the end of onPause, onStop, onResume and
     * onDestroy.
     */
    private String lifecycle = "onCreate";

    private C72ScanManager(Application application) {
        // 生成
        mBarcode2DWithSoft = Barcode2DWithSoft.getInstance();
        globe = (GlobeApplication) application;
         isConnect = mBarcode2DWithSoft.open(application);
        if (isConnect){
            // Only after a successful open is the ScannerUtility key scanning blocked and closed
            // and this object registered, so a failed open leaves that interface as it was.
            ScannerUtility.getScannerInerface().enableBlockScankey(globe,true);
            ScannerUtility.getScannerInerface().Close(globe);
            mBarcode2DWithSoft.setScanCallback(this);
        }
    }

    /**
     * 实例化对"C72ScanManager"的调用
     *
     * @param application
     * @return
     */
    public static C72ScanManager InitInstance(Application application) throws Exception {
        // Only the first call's application is used; later calls return the existing manager
        // whatever argument they pass.
        if (manager == null) {
            manager = new C72ScanManager(application);
        }
        return manager;
    }

    public void scanBarcode() {
        if (isConnect && isActive) {
            if (null != mBarcode2DWithSoft) mBarcode2DWithSoft.scan();
        }
    }

    public void stopBarcode() {
        if (isConnect && isActive) {
            if (null != mBarcode2DWithSoft) mBarcode2DWithSoft.stopScan();
        }
    }

    public void close() {
        if (isConnect) {
            if (null != mBarcode2DWithSoft) mBarcode2DWithSoft.close();
        }
    }

    public void open() {
        if (isConnect) {
            if (null != mBarcode2DWithSoft) mBarcode2DWithSoft.open(globe);
        }
    }

    @Override
    public void setActive(boolean active) throws Exception {
        if (isConnect) {
            isActive = active;
            // Parameters are resent only when the focused input's barcode bytes differ in content
            // from the cached copy; the first activation compares against the empty initial array,
            // so any non-empty setting triggers a full update, while reactivating with the same
            // bytes skips it. Deactivating keeps the cache.
            if (isActive && !Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)) {
                barcode = globe.activity.onfoucsInput.getIe().getBarcode();
                BarCodeEntity_2 codeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                // Each decoder parameter id gets 1 when the matching flag of the code entity is
                // set and 0 otherwise, so every listed symbology is switched on or off explicitly.
                mBarcode2DWithSoft.setParameter(4, codeEntity.isEAN_8() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(3, codeEntity.isEAN_13() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(0, codeEntity.isCODE39() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(9, codeEntity.isCODE_93() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(8, codeEntity.isCODE_128() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(1, codeEntity.isUPC_A() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(2, codeEntity.isUPC_E() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(338, codeEntity.isRSS() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(7, codeEntity.isNW7() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(6, codeEntity.isITF() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(5, codeEntity.isINDUSTRY() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(11, codeEntity.isMSI() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(14, codeEntity.isEAN_128() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(86, codeEntity.isCODE32() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(292, codeEntity.isDataMatrix() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(294, codeEntity.isMaxiCode() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(293, codeEntity.isQRCode() ? 1 : 0);
                mBarcode2DWithSoft.setParameter(15, codeEntity.isPDF417() ? 1 : 0);
            }
        }
    }



    @Override
    public void onPause() throws Exception {
        // While the callback is detached, scans that finish are not delivered to onScanComplete
        // until onResume registers it again.
        if (null != mBarcode2DWithSoft) mBarcode2DWithSoft.setScanCallback(null);
        this.lifecycle = "onPause";
    }

    @Override
    public void onStop() throws Exception {
        if (lifecycle.equals("onPause")) {

        }
        this.lifecycle = "onStop";
    }

    @Override
    public void onRestart() throws Exception {

    }


    @Override
    public void onResume() throws Exception {
        if (null != mBarcode2DWithSoft) mBarcode2DWithSoft.setScanCallback(this);
        this.lifecycle = "onResume";
    }

    @Override
    public void onDestroy() throws Exception {
        if (null != mBarcode2DWithSoft) {
            // Undoes the constructor: reopens ScannerUtility's interface and lifts the key block
            // before stopping and closing the decoder.
            ScannerUtility.getScannerInerface().Open(globe);
            ScannerUtility.getScannerInerface().enableBlockScankey(globe, false);
            // 停止扫描
            mBarcode2DWithSoft.stopScan();
            // 关闭电源
            mBarcode2DWithSoft.close();
        }
        // A null decoder makes the null guards in the other methods skip it, and a null manager
        // lets InitInstance create a new instance.
        mBarcode2DWithSoft = null;
        manager = null;
        this.lifecycle = "onDestroy";
    }

    @Override
    public void onScanComplete(int i, int length, byte[] bytes) {
        // Empty results are dropped; only the first length bytes of the buffer are decoded, as
        // UTF-8.
        if (length > 0) {
            String contents = new String(bytes, 0, length, StandardCharsets.UTF_8);
            if (globe.activity != null && globe.activity.onfoucsInput != null) {
                // The value is posted only when an activity with a focused input exists, and it is
                // handed to that activity's handler to run there instead of inside this callback.
                globe.activity.hander.post(new ValueSet(contents, "", globe));
            }
        }
    }
}
