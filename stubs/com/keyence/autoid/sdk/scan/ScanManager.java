package com.keyence.autoid.sdk.scan;

import android.content.Context;

import com.keyence.autoid.sdk.SdkStatus;
import com.keyence.autoid.sdk.scan.scanparams.CodeType;
import com.keyence.autoid.sdk.scan.scanparams.DataFormat;
import com.keyence.autoid.sdk.scan.scanparams.DataOutput;
import com.keyence.autoid.sdk.scan.scanparams.ScanParams;
import com.keyence.autoid.sdk.scan.scanparams.codeParams.Ocr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Keyence AutoID SDK scan manager (device SDK; no registry serves it). The scan
 * engine is absent: a read is handed in with {@link #handIn(String, String)} (by a test or the
 * start) and goes to the data listeners while the scanner is unlocked.
 */
public class ScanManager {
    public interface DataListener {
        void onDataReceived(DecodeResult result);
    }

    private static final List<ScanManager> open = new ArrayList<>();
    private final List<DataListener> listeners = new ArrayList<>();
    private final CodeType codeType = new CodeType();
    private boolean locked;

    public static ScanManager createScanManager(Context context) {
        ScanManager manager = new ScanManager();
        manager.codeType.setDefault();
        open.add(manager);
        return manager;
    }

    /** Hands a read (code type name as the SDK reports it, data) to every open scan manager. */
    public static void handIn(String codeTypeName, String data) {
        for (ScanManager manager : new ArrayList<>(open)) {
            if (manager.locked) continue;
            for (DataListener listener : new ArrayList<>(manager.listeners)) {
                listener.onDataReceived(new DecodeResult(DecodeResult.Result.SUCCESS, codeTypeName, data));
            }
        }
    }

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    public void lockScanner() {
        locked = true;
    }

    public void unlockScanner() {
        locked = false;
    }

    public SdkStatus setConfig(Object config) {
        if (config instanceof CodeType) codeType.copyFrom((CodeType) config);
        return SdkStatus.SUCCESS;
    }

    public SdkStatus getConfig(Object config) {
        if (config instanceof CodeType) ((CodeType) config).copyFrom(codeType);
        else if (config instanceof DataOutput) ((DataOutput) config).setDefault();
        else if (config instanceof ScanParams) ((ScanParams) config).setDefault();
        else if (config instanceof DataFormat) ((DataFormat) config).characterSetEncoding = DataFormat.Encoding.UTF_8;
        return SdkStatus.SUCCESS;
    }

    public boolean isReading() {
        return false;
    }

    public void stopRead() {
    }

    public void releaseScanManager() {
        listeners.clear();
        open.remove(this);
    }
}
