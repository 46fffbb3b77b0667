package com.mellerix.barcodemanagerservice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the BHT barcode manager service's scanner (a device service; no registry serves
 * it): one 2D scanner. It keeps the claim, the settings map sent with it, the listeners and the
 * global settings. The scan engine is absent: a read is handed in with
 * {@link #handIn(String, String, String)} (by a test or the start) and goes to the data listeners
 * while the scanner is claimed and scanning is not disabled. OCR is not available.
 */
public class BarcodeScannerService extends IBarcodeScanner.Stub {
    private static final int OK = -1;
    private static final int NOT_SUPPORTED = 12;
    private static final List<BarcodeScannerService> services = new ArrayList<>();
    private final Map<Long, IBarcodeDataListener> dataListeners = new HashMap<>();
    private final Map<Long, IScannerStatusListener> statusListeners = new HashMap<>();
    private final Map<Object, Object> globalSettings = new HashMap<>();
    private Long claimed;
    private String charset = "UTF-8";
    private boolean disabled;

    public BarcodeScannerService() {
        services.add(this);
    }

    /** Hands a read (text, Denso symbology letter, AIM id) to every claimed scanner. */
    public static void handIn(String data, String symbologyDenso, String symbologyAim) throws RemoteException {
        for (BarcodeScannerService service : new ArrayList<>(services)) {
            if (service.claimed == null || service.disabled) continue;
            IBarcodeDataListener listener = service.dataListeners.get(service.claimed);
            if (listener == null) continue;
            byte[] raw = data.getBytes(Charset.forName(service.charset));
            listener.onDataReceived(Collections.singletonList(raw), Collections.singletonList(symbologyDenso),
                    Collections.singletonList(symbologyAim), new int[]{0});
        }
    }

    private void status(long id, int code) throws RemoteException {
        IScannerStatusListener listener = statusListeners.get(id);
        if (listener != null) listener.onStatusChanged(code, System.currentTimeMillis(), 0);
    }

    @Override
    public int getScannerType() {
        return 2;
    }

    @Override
    public int claim(long id, Map settings) throws RemoteException {
        Object name = settings.get("decode.charset");
        if (name != null) charset = name.toString();
        claimed = id;
        status(id, 2);
        return OK;
    }

    @Override
    public int close(long id) throws RemoteException {
        if (claimed != null && claimed == id) {
            claimed = null;
            status(id, 1);
        }
        return OK;
    }

    /**
     * The trigger is only acknowledged here and starts no read, unlike a real scanner; reads reach
     * the data listeners solely through handIn.
     */
    @Override
    public int pressSoftwareTrigger(long id, boolean trigger) {
        return OK;
    }

    /**
     * The OCR SDK version is ignored and not stored; success is returned whatever the value.
     */
    @Override
    public int setOcrSdkVersion(long id, int version) {
        return OK;
    }

    @Override
    public String getSupportedStartupSettingsVersion() {
        return "1.0.0";
    }

    @Override
    public int getCharset(String[] result) {
        result[0] = charset;
        return OK;
    }

    @Override
    public int addDataListener(long id, IBarcodeDataListener listener) {
        dataListeners.put(id, listener);
        return OK;
    }

    @Override
    public int removeDataListener(long id, IBarcodeDataListener listener) {
        dataListeners.remove(id);
        return OK;
    }

    @Override
    public int addStatusListener(long id, IScannerStatusListener listener) {
        statusListeners.put(id, listener);
        return OK;
    }

    @Override
    public int removeStatusListener(long id, IScannerStatusListener listener) {
        statusListeners.remove(id);
        return OK;
    }

    @Override
    public int addOCRDataListener(long id, IOCRDataListener listener) {
        return NOT_SUPPORTED;
    }

    @Override
    public int removeOCRDataListener(long id, IOCRDataListener listener) {
        return OK;
    }

    @Override
    public int addImageListener(long id, IImageReceivedListener listener) {
        return NOT_SUPPORTED;
    }

    @Override
    public int removeImageListener(long id, IImageReceivedListener listener) {
        return OK;
    }

    @Override
    public int setGlobalSettings(Map settings) {
        globalSettings.putAll(settings);
        return OK;
    }

    @Override
    public int getGlobalSettings(List result) {
        result.add(new HashMap<>(globalSettings));
        return OK;
    }

    /**
     * This stub holds no encryption keys, so nothing is deleted and success is returned
     * regardless.
     */
    @Override
    public int deleteSQRCEncryptKeys(long id) {
        return OK;
    }

    @Override
    public int setOcrSettings(long id, Map settings) {
        return NOT_SUPPORTED;
    }

    @Override
    public int selectOCRProfile(long id, String profilePath) {
        return NOT_SUPPORTED;
    }

    @Override
    public int exportOCRProfile(long id, String filePath) {
        return NOT_SUPPORTED;
    }

    @Override
    public int exportOCRDictionary(String filePath) {
        return NOT_SUPPORTED;
    }

    @Override
    public int createOCRDictionary(String type, Bitmap baseBitmap, Rect rect, String word, String filePath) {
        return NOT_SUPPORTED;
    }

    @Override
    public int allClearOCRDictionary(String type) {
        return NOT_SUPPORTED;
    }

    @Override
    public int disableScan(boolean disable) {
        disabled = disable;
        return OK;
    }
}
