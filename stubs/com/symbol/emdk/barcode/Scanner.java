package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Zebra EMDK scanner (device SDK; com.symbol:emdk is not on Maven Central). The scan engine is absent: a read is
 * handed in with {@link #handIn(ScanDataCollection.LabelType, String)} (by a test or the start) and
 * answers a pending read of every enabled scanner, which then reports IDLE as the real one does.
 */
public class Scanner {
    public enum TriggerType { HARD, SOFT_ONCE, SOFT_ALWAYS }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    private static final List<Scanner> scanners = new ArrayList<>();
    public TriggerType triggerType = TriggerType.HARD;
    private final Set<DataListener> dataListeners = new LinkedHashSet<>();
    private final Set<StatusListener> statusListeners = new LinkedHashSet<>();
    private ScannerConfig config = new ScannerConfig();
    private boolean enabled;
    private boolean readPending;

    Scanner() {
        scanners.add(this);
    }

    /** Hands a read (label type, data) to every enabled scanner with a read pending. */
    public static void handIn(ScanDataCollection.LabelType labelType, String data) {
        for (Scanner scanner : new ArrayList<>(scanners)) {
            if (!scanner.enabled || !scanner.readPending) continue;
            scanner.readPending = false;
            ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS,
                    new ScanDataCollection.ScanData(data, labelType));
            for (DataListener listener : new ArrayList<>(scanner.dataListeners)) {
                listener.onData(collection);
            }
            for (StatusListener listener : new ArrayList<>(scanner.statusListeners)) {
                listener.onStatus(new StatusData(StatusData.ScannerStates.IDLE));
            }
        }
    }

    public void addDataListener(DataListener listener) {
        if (listener != null) dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void enable() throws ScannerException {
        enabled = true;
    }

    public void disable() throws ScannerException {
        enabled = false;
        readPending = false;
    }

    public void release() throws ScannerException {
        scanners.remove(this);
    }

    public ScannerConfig getConfig() throws ScannerException {
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        this.config = config;
    }

    public void read() throws ScannerException {
        if (!enabled) throw new ScannerException("scanner not enabled");
        readPending = true;
    }

    public void cancelRead() throws ScannerException {
        readPending = false;
    }

    public boolean isReadPending() {
        return readPending;
    }
}
