/*
 * Gives the app one entry point to the reader: open picks and creates the device object,
 * claimDevice links it and blocks until the link reports in or the "Timeout" option runs out, and
 * the remaining calls pass through to the device once enabled() passes. Session flags (state,
 * claimed, enabled, result code) live in RfidProperty, shared by the façade and the device
 * listener, which is how a link state change flips claimed and wakes a waiting claimDevice. The
 * calls open, claimDevice and setDeviceEnabled(true) must all have succeeded before a reader
 * command is sent; close undoes them.
 */
package jp.co.talvito;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.ConnectionEventHandler;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;

/**
 * Façade of the reader library: open creates the device (UF2200Device over Bluetooth SPP, or
 * UF3000Device over USB/BLE when opened with a Context), claimDevice connects it, and the other
 * calls are handed on to it. State (RfidProperty.getState): 1 closed, 2 opened.
 */
public class TecRfidSuite {

    /**
     * Each constant carries the code the library uses; read it with getInt.
     */
    public enum CommunicationMode {
        COMMUNICATION_MODE_NONE(0), COMMUNICATION_MODE_USB(2);
        private final int value;

        CommunicationMode(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    /**
     * -1 means not yet established for the connected model; enableModelCheckProperty stores 1
     * through RfidProperty when the firmware query answers with result 0.
     */
    public enum ScannerDecision {
        INDEFINITE_SCANNER_STATE(-1), AVAILABLE_SCANNER(1);
        private final int value;

        ScannerDecision(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    /**
     * Same -1/1 scheme as ScannerDecision, set by enableModelCheckProperty.
     */
    public enum TagReadModeDecision {
        INDEFINITE_TAGREADMODE_STATE(-1), AVAILABLE_TAGREADMODE(1);
        private final int value;

        TagReadModeDecision(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    /**
     * Same -1/1 scheme as ScannerDecision, set by enableModelCheckProperty.
     */
    public enum TruncateDecision {
        INDEFINITE_TRUNCATE_STATE(-1), AVAILABLE_TRUNCATE_STATE(1);
        private final int value;

        TruncateDecision(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    /** Tag speeds: 0-2 always, 3 and 4 only with truncate; 5 is the UF-3000's highest. */
    public enum TagReadSpeedType {
        /**
         * The codes skip 1, so pass getInt and never ordinal(): HIGH_SPEED_TYPE has ordinal 1 but
         * code 2, FM0_300K ordinal 4 but code 5.
         */
        FM0_TYPE(0), HIGH_SPEED_TYPE(2), LOW_SPEED_TYPE(3), FM0_MEDIUM_SPEED_TYPE(4), FM0_300K(5);
        private final int value;

        TagReadSpeedType(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    public enum TagReadMillerType {
        /**
         * Ordinal and code differ here too: MILLER2_TYPE is ordinal 0 and code 1, MILLER8_TYPE
         * ordinal 1 and code 3.
         */
        MILLER2_TYPE(1), MILLER8_TYPE(3);
        private final int value;

        TagReadMillerType(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    /**
     * Filled lazily by getInstance and then returned to every caller of it.
     */
    private static TecRfidSuite instance;
    /**
     * Null until open and again after close; claimDevice and enabled() check it before use.
     */
    private AbstractDevice device;
    /**
     * Handler from the last claimDevice; told 1 when the link comes up and 0 when a claimed link
     * drops.
     */
    private ConnectionEventHandler connectionEventHandler;
    /**
     * New for each claimDevice; one countDown from deviceListener, on success or on a drop, ends
     * the wait.
     */
    private CountDownLatch connectLatch;

    /**
     * Turns device state codes into the shared flags: 2 and 11 mean linked, 0 and 4 mean gone, and
     * any other code (such as 3, USB connected) changes nothing here.
     */
    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onStateChanged(int state) {
            // Read once so the same latch is tested and counted down even if a new claimDevice
            // replaces the field meanwhile.
            CountDownLatch latch = connectLatch;
            if (state == 2 || state == 11) {
                // Claimed is set before the latch opens, so the waiting claimDevice sees true when
                // it checks after await.
                RfidProperty.setClaimed(true);
                if (latch != null) {
                    latch.countDown();
                }
                if (connectionEventHandler != null) {
                    connectionEventHandler.onEvent(1);
                }
            } else if (state == 0 || state == 4) {
                // Captured before clearing so onEvent(0) goes out only for a link that had been
                // claimed; a failed connect, never claimed, still wakes the waiter but sends no
                // event.
                boolean wasClaimed = RfidProperty.isClaimed();
                RfidProperty.setClaimed(false);
                RfidProperty.setDeviceEnabled(false);
                if (latch != null) {
                    latch.countDown();
                }
                if (wasClaimed && connectionEventHandler != null) {
                    connectionEventHandler.onEvent(0);
                }
            }
        }
    };

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    public static synchronized TecRfidSuite getInstance() {
        if (instance == null) {
            instance = new TecRfidSuite();
        }
        return instance;
    }

    public int getState() {
        return RfidProperty.getState();
    }

    /** Opens the UF-2200 (Bluetooth SPP). */
    public int open(String deviceName) {
        return open(deviceName, null);
    }

    /** Opens the named reader; with a Context the UF-3000 (USB, else BLE). */
    public int open(String deviceName, Context context) {
        // Only a closed façade (state 1) may open; a second open without close returns 106.
        if (RfidProperty.getState() != 1) {
            return Util.resultCodeSetter(106, 0);
        }
        // Clears the previous session's flags before the new device is made.
        RfidProperty.setUpToDefault();
        // With no Context the UF-2200 over Bluetooth SPP is used; any Context selects the UF-3000.
        device = context == null ? new UF2200Device(deviceListener) : new UF3000Device(context, deviceListener);
        // Discovery runs from open until claimDevice stops it, giving the scan time to see the
        // reader before connect.
        if (context != null) {
            // the BLE link connects only to a reader that the scan has seen
            BluetoothManagerBLE.getInstance().startBluetoothDiscovery(context, null);
        }
        device.setOpenDeviceName(deviceName);
        // State 2 and open result 0 are set only after the device has its name, so a later
        // claimDevice finds it ready.
        RfidProperty.setState(2);
        RfidProperty.setOpenResult(0);
        return Util.resultCodeSetter(0, 0);
    }

    public int close() {
        // Closing an unopened façade returns 101.
        if (RfidProperty.getState() == 1) {
            return Util.resultCodeSetter(101, 0);
        }
        // A claimed link is released first so the device disconnects before its reference is
        // dropped.
        if (RfidProperty.isClaimed()) {
            releaseDevice();
        }
        device = null;
        RfidProperty.setUpToDefault();
        return Util.resultCodeSetter(0, 0);
    }

    /** Connects the reader at the address and waits for the link (the "Timeout" option). */
    public int claimDevice(String address, ConnectionEventHandler handler) {
        // Refuses with 101 before open or after close.
        if (RfidProperty.getState() == 1 || device == null) {
            return Util.resultCodeSetter(101, 0);
        }
        connectionEventHandler = handler;
        // Made before connect so a state report that arrives during connect itself counts down
        // this latch and not a stale one.
        connectLatch = new CountDownLatch(1);
        boolean linked = device.connect(address);
        // Discovery is stopped whether connect worked or not.
        if (device instanceof UF3000Device) {
            BluetoothManagerBLE.getInstance().stopBluetoothDiscovery();
        }
        // Connect returning false fails at once with 102, without waiting.
        if (!linked) {
            return Util.resultCodeSetter(102, 0);
        }
        try {
            // Waits up to the "Timeout" option, 3000 ms by default: a link reporting state 2 after
            // 800 ms returns after about 800 ms, a silent one after 3000 ms. A value of 0 does not
            // wait at all.
            connectLatch.await(CenterManager.getOptionValue("Timeout"), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through, so an interrupted wait is still
            // decided by what the listener reported.
            Thread.currentThread().interrupt();
        }
        // A timeout and a 0/4 report both leave claimed false; the half-made link is taken down
        // and 102 returned.
        if (!RfidProperty.isClaimed()) {
            device.dissconnect();
            return Util.resultCodeSetter(102, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    public int releaseDevice() {
        if (device == null) {
            return Util.resultCodeSetter(101, 0);
        }
        // The handler is removed during the disconnect so a 0/4 report delivered inside
        // dissconnect sends no onEvent(0) for a release the app asked for; only a report arriving
        // before the handler is put back is silenced.
        ConnectionEventHandler handler = connectionEventHandler;
        connectionEventHandler = null;
        // Disabled before disconnecting so no command passes enabled() while the link goes down.
        RfidProperty.setDeviceEnabled(false);
        device.dissconnect();
        // Cleared here as well, since the listener clears it only on a 0 or 4 report.
        RfidProperty.setClaimed(false);
        connectionEventHandler = handler;
        return Util.resultCodeSetter(0, 0);
    }

    public boolean isClaimed() {
        return RfidProperty.isClaimed();
    }

    /**
     * The code RfidProperty returns is handed to Util.resultCodeSetter and its result returned;
     * the two setters below work the same way.
     */
    public int setDeviceEnabled(boolean enabled) {
        return Util.resultCodeSetter(RfidProperty.setDeviceEnabled(enabled), 0);
    }

    public boolean isDeviceEnabled() {
        return RfidProperty.isDeviceEnabled();
    }

    public int setDataEventEnabled(boolean enabled) {
        return Util.resultCodeSetter(RfidProperty.setDataEventEnabled(enabled), 0);
    }

    public int setReadTimerInterval(int interval) {
        return Util.resultCodeSetter(RfidProperty.setReadTimerInterval(interval), 0);
    }

    public boolean isContinuousReadMode() {
        return RfidProperty.isContinuousReadMode();
    }

    /**
     * -1 until enableModelCheckProperty has succeeded, then 1.
     */
    public int getIsAvailableScanner() {
        return RfidProperty.getIsAvailableScanner();
    }

    public int getIsAvailableTagReadMode() {
        return RfidProperty.getIsAvailableTagReadMode();
    }

    /**
     * Besides merging the values, this moves the log level to "LogLevel".
     */
    public void setOptions(HashMap<String, Integer> options) {
        CenterManager.setOptions(options);
    }

    public void getOptions(HashMap<String, Integer> options) {
        CenterManager.getOptions(options);
    }

    /**
     * Asks the reader for its firmware version and, once it answers, marks the model's features
     * (barcode scanner, tag read mode, truncate) as known and available.
     */
    public int enableModelCheckProperty(final ResultCallback callback) {
        // A refused call returns the code enabled() recorded.
        if (!enabled()) {
            return RfidProperty.getResultCode();
        }
        // The return value only covers sending the query; the answer comes later through the
        // callback.
        return device.getFirmwareVer(new FirmwareVerCallback() {
            @Override
            public void onCallback(String version, int resultCode, int resultCodeExtended) {
                // Flags change only on success; a failed query leaves them as they were, yet the
                // callback still gets both codes.
                if (resultCode == 0) {
                    RfidProperty.setIsAvailableScanner(ScannerDecision.AVAILABLE_SCANNER.getInt());
                    RfidProperty.setIsAvailableTagReadMode(TagReadModeDecision.AVAILABLE_TAGREADMODE.getInt());
                    RfidProperty.setIsAvailableTruncate(TruncateDecision.AVAILABLE_TRUNCATE_STATE.getInt());
                }
                if (callback != null) {
                    callback.onCallback(resultCode, resultCodeExtended);
                }
            }
        });
    }

    /** 101 when not opened, 103 when not claimed, 104 when not enabled. */
    private boolean enabled() {
        // Checks run in this order, so an unopened façade reports 101 though it is also unclaimed.
        // Each refusal records its code through Util.resultCodeSetter, and callers read it back
        // with RfidProperty.getResultCode().
        if (RfidProperty.getState() == 1 || device == null) {
            Util.resultCodeSetter(101, 0);
            return false;
        }
        if (!RfidProperty.isClaimed()) {
            Util.resultCodeSetter(103, 0);
            return false;
        }
        if (!RfidProperty.isDeviceEnabled()) {
            Util.resultCodeSetter(104, 0);
            return false;
        }
        return true;
    }

    /**
     * Every pass-through below has this form: the device call's own code when enabled(), otherwise
     * the code enabled() recorded.
     */
    public int getFirmwareVer(FirmwareVerCallback callback) {
        return enabled() ? device.getFirmwareVer(callback) : RfidProperty.getResultCode();
    }

    public int getBatteryLevel(BatteryLevelCallback callback) {
        return enabled() ? device.getBatteryLevel(callback) : RfidProperty.getResultCode();
    }

    public int startReadBarcode(ReadBarcodeCallback callback, Context context) {
        return enabled() ? device.startReadBarcode(callback, context) : RfidProperty.getResultCode();
    }

    public int stopReadBarcode(ReadBarcodeCallback callback) {
        return enabled() ? device.stopReadBarcode(callback) : RfidProperty.getResultCode();
    }

    public int setTriggerSwModeBarcode(int mode, ResultCallback callback) {
        return enabled() ? device.setTriggerSwModeBarcode(mode, callback) : RfidProperty.getResultCode();
    }

    public int startReadTags(String filterID, String filterMask, int timeout, DataEventHandler handler,
                             ErrorEventHandler errorHandler) {
        return enabled() ? device.startReadTags(filterID, filterMask, timeout, handler, errorHandler)
                : RfidProperty.getResultCode();
    }

    public int stopReadTags(ResultCallback callback) {
        return enabled() ? device.stopReadTags(callback) : RfidProperty.getResultCode();
    }

    public int setPower(int power, ResultCallback callback) {
        return enabled() ? device.setPower(power, callback) : RfidProperty.getResultCode();
    }

    public int setQValue(int value, ResultCallback callback) {
        return enabled() ? device.setQValue(value, callback) : RfidProperty.getResultCode();
    }

    public int setSessionID(int session, ResultCallback callback) {
        return enabled() ? device.setSessionID(session, callback) : RfidProperty.getResultCode();
    }

    public int setReportSuppliment(int on, ResultCallback callback) {
        return enabled() ? device.setReportSuppliment(on, callback) : RfidProperty.getResultCode();
    }

    public int setTagReadMode(int tagSpeed, int millerSubCarrier, ResultCallback callback) {
        return enabled() ? device.setTagReadMode(tagSpeed, millerSubCarrier, callback) : RfidProperty.getResultCode();
    }

    public int setFrequency(int channel, ArrayList<Integer> autoChannels, ResultCallback callback) {
        return enabled() ? device.setFrequency(channel, autoChannels, callback) : RfidProperty.getResultCode();
    }

    public int selectTagEnable(String filter, int offset, int size, ResultCallback callback) {
        return enabled() ? device.selectTagEnable(filter, offset, size, callback) : RfidProperty.getResultCode();
    }

    public int selectMultipleTagEnable(int index, String filter, int offset, int size, int condition,
                                       ResultCallback callback) {
        return enabled() ? device.selectMultipleTagEnable(index, filter, offset, size, condition, callback)
                : RfidProperty.getResultCode();
    }

    public int selectMultipleTagAllDisable(ResultCallback callback) {
        return enabled() ? device.selectMultipleTagAllDisable(callback) : RfidProperty.getResultCode();
    }

    /** Writes newID over the EPC of the tag tagID; start is the word offset of the EPC. */
    public int writeTagID(String tagID, String newID, int start, int timeout, String password,
                          ResultCallback callback) {
        return enabled() ? device.writeTagID(tagID, newID, start, timeout, password, callback)
                : RfidProperty.getResultCode();
    }
}
