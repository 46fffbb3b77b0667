package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Zebra EMDK barcode manager (device SDK; com.symbol:emdk is not on Maven Central): one built-in default scanner. */
public class BarcodeManager {
    public enum ConnectionState { CONNECTED, DISCONNECTED }

    public interface ScannerConnectionListener {
        void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
    }

    private final List<ScannerInfo> devices = Collections.singletonList(new ScannerInfo("Built-in imager", true));
    private final List<ScannerConnectionListener> connectionListeners = new ArrayList<>();

    public void addConnectionListener(ScannerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public List<ScannerInfo> getSupportedDevicesInfo() {
        return devices;
    }

    public Scanner getDevice(ScannerInfo info) {
        return new Scanner();
    }
}
