/*
 * Adapts the TecRfidSuite reader library to the app's IBluetoothRfidManager interface as a
 * process-wide singleton that holds the library handle and the connection flags. connect queues
 * deviceConnect on a single-thread executor, which opens the library, claims the device by
 * address, enables it and requests firmware data to learn the power type; disconnect and onDestroy
 * undo the same steps in reverse. Once connected, setActive starts or stops barcode reading and
 * setReadable starts or stops tag reading, and their callbacks push each code or tag ID into the
 * activity's focused input on the UI thread. setConfig parses a comma list, clamps each value and
 * applies the values one by one on a second executor, waiting on a semaphore between library
 * calls.
 */
package jp.co.cylano.scan.bluetooth.uf2200;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.scan.bluetooth.IBluetoothRfidManager;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.ValueSet;
import jp.co.talvito.TecRfidSuite;
import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.ConnectionEventHandler;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.model.TagPack;

/**
 * UF2200 bleの管理クラス
 *
 */
public class UF2200RFIDManager implements IBluetoothRfidManager {

    /**
     * Library name passed to open, which runs only when the library is still in the closed state.
     */
    private static final String DEVICENAME = "UF-2200";

    public static final String KEY_POWERTYPE = "powerType";
    protected static final String JP1 = "JP1";
    /**
     * Filled from the firmware version string in mFirmwareVerCallback; being static it is shared
     * for the life of the singleton and compared against JP1 in the frequency helpers.
     */
    private static String mPowerType = "";

    public static final int DEFAULT_LOGSIZE = 10240;
    public final int DEFAULT_OFFSET = 2;
    /**
     * Log level and file size are handed to the library through setOptions in open, under the keys
     * LogLevel and LogFileSize.
     */
    private int mSDKLogLevel = 2;
    private int mSDKLogSize = DEFAULT_LOGSIZE;

    /**
     * Filter ID, mask and timeout are passed unchanged to every startReadTags call in setReadable;
     * nothing in this class changes them.
     */
    private String mFilterID = "00000000";
    private String mFiltermask = "00000000";
    private int mStartReadTagsTimeout = -1;

    /**
     * Rebuilt by createAutoFrequencyList right before each setFrequency call in setChannel.
     */
    private ArrayList<Integer> mAutoFrequencyList = new ArrayList<>();

    /**
     * Static library handle set in the constructor; every device call goes through it.
     */
    private static TecRfidSuite mLib;

    /**
     * Set true only at the end of a successful deviceConnect and cleared by deviceDisConnect or by
     * a connection event other than 1; most public methods return early while it is false.
     */
    private boolean isConnect = false;

    private GlobeApplication globe;
    /**
     * isActive and enable record whether barcode reading and tag reading were last started, so
     * setActive and setReadable call the library only when the requested state differs.
     */
    private boolean isActive;
    private boolean enable;
    /**
     * Recreated with zero permits before each library call in writeSettingData and released by
     * resultCallback, which turns the asynchronous setters into a blocking sequence.
     */
    private Semaphore mSemaphore;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile UF2200RFIDManager instance = null;
    /**
     * Connects run on singleService and configuration writes on configService; each is
     * single-threaded, so queued work of one kind runs strictly in order.
     */
    private ExecutorService singleService = Executors.newSingleThreadExecutor();
    private ExecutorService configService = Executors.newSingleThreadExecutor();
    /**
     * When true, mDataEvent reports each tag ID at most once, using clearRepeatList as the record
     * of IDs already seen; setReadable empties the list.
     */
    private boolean isClearRepeat;
    private List<String> clearRepeatList = new ArrayList<>();
    private static final int CARRIERSENSEERROR = 0x13;
    private static final int WAVEOUTPUTBLOCKERROR = 0x15;
    private static final int TAGDATAFULLBUFFERERROR = 0x41;
    /**
     * The result of setFrequency is ignored.
     */
    private ResultCallback mSetFrequencyResultCallback = new ResultCallback() {
        @Override
        public void onCallback(int status, int resultCode) {

        }
    };

    /**
     * The application must be a GlobeApplication or the cast throws ClassCastException. The
     * library instance is fetched once here; the getInt result on the last line is discarded.
     */
    private UF2200RFIDManager(Application application) {
        globe = (GlobeApplication) application;
        mLib = TecRfidSuite.getInstance();
        TecRfidSuite.ScannerDecision.AVAILABLE_SCANNER.getInt();
    }

    /**
     * True only when the library reports the scanner state equal to the AVAILABLE_SCANNER code.
     */
    private boolean deviceValidate() {
        return TecRfidSuite.ScannerDecision.AVAILABLE_SCANNER.getInt() == mLib.getIsAvailableScanner();
    }


    /**
     * Double-checked locking: the application argument is used only by the call that creates the
     * instance; later calls return the same object and ignore it.
     */
    public static UF2200RFIDManager getInstance(Application application) {
        if (instance == null) {
            synchronized (UF2200RFIDManager.class) {
                if (instance == null) {
                    instance = new UF2200RFIDManager(application);
                }
            }
        }
        return instance;
    }


    @Override
    public void setActive(boolean active) throws Exception {
        // Does nothing while disconnected or when the state is unchanged, so repeated
        // setActive(true) calls do not restart barcode reading.
        if (isConnect && active != isActive) {
            isActive = active;
            // Starting registers readBarcodeCallBack for results, enables data events and sets the
            // trigger switch mode; stopping only calls stopReadBarcode, whose callback does
            // nothing.
            if (active) {
                // バーコードを読み取り開始
                mLib.startReadBarcode(readBarcodeCallBack, globe);

                // Set about event（データイベントの有効化）
                mLib.setDataEventEnabled(true);

                mLib.setTriggerSwModeBarcode(1, triggerCallback);
            } else {
                mLib.stopReadBarcode(mStopReadBarcodeCallBack);
            }
        }
    }

    @Override
    public void setReadable(boolean readable) throws Exception {
        // The duplicate list is cleared on every call, even when disconnected or when the state
        // does not change, so the next reading session reports every tag again.
        clearRepeatList.clear();
        if (isConnect && readable != enable) {
            enable = readable;
            if (readable) {
                // Results arrive through mDataEvent and errors through mErrorEvent, using the
                // filter fields declared above.
                mLib.startReadTags(mFilterID, mFiltermask, mStartReadTagsTimeout, mDataEvent, mErrorEvent);
                mLib.setDataEventEnabled(true);
            } else {
                mLib.stopReadTags(mStopReadTagsResultCallback);
            }
            // Blocks the calling thread for 300 ms after each start or stop; the wait is skipped
            // when no state change happened.
            Thread.sleep(300);
        }
    }

    @Override
    public void searchEPC(String epcCode) throws Exception {
        // Each search method returns without action when disconnected; otherwise it packs the
        // targets with the app's search config and orientation into a Bundle and opens
        // SearchActivity.
        if (!isConnect) return;
        Bundle bundle = new Bundle();
        ArrayList<String> searchEPCList = new ArrayList<>();
        // A single EPC is wrapped in a one-element list so it travels under the same target key as
        // in searchMultiEPC.
        searchEPCList.add(epcCode);
        bundle.putStringArrayList("target", searchEPCList);
        bundle.putString("rfid.search_config", globe.getSearchConfig());
        bundle.putBoolean("isLandscape", globe.isLandscape());
        SearchActivity.startSearchActivity(globe, bundle);
    }

    @Override
    public void searchMultiEPC(ArrayList<String> searchEPCList) {
        if (!isConnect) return;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("target", searchEPCList);
        bundle.putString("rfid.search_config", globe.getSearchConfig());
        bundle.putBoolean("isLandscape", globe.isLandscape());
        SearchActivity.startSearchActivity(globe, bundle);
    }

    @Override
    public void searchPartEPC(ArrayList<String> sortList, int bytes) throws Exception {
        if (!isConnect) return;
        Bundle bundle = new Bundle();
        // Partial search passes the whole list as epclist, an empty exclusion list, isSelectedEPC
        // false and the byte count as selectSize.
        bundle.putBoolean("isSelectedEPC", false);
        bundle.putStringArrayList("epclist", sortList);
        bundle.putStringArrayList("exclusionlist", new ArrayList<String>());
        bundle.putInt("selectSize", bytes);
        bundle.putString("rfid.search_config", globe.getSearchConfig());
        bundle.putBoolean("isLandscape", globe.isLandscape());
        SearchActivity.startSearchActivity(globe, bundle);
    }

    @Override
    public void setChannel(String channel) throws Exception {
        // Unlike the other setters this does not check isConnect. The channel string must parse as
        // an int or parseInt throws NumberFormatException; a value that getFrequencyChannel maps
        // to -1 ends the call without touching the device.
        createAutoFrequencyList();
        int frequencyChannel = getFrequencyChannel(Integer
                .parseInt(channel));
        if (frequencyChannel == -1) return;
        mLib.setFrequency(frequencyChannel, mAutoFrequencyList, mSetFrequencyResultCallback);
    }

    @Override
    public void setConfig(String config) throws Exception {
        if (!isConnect) return;
        // Expects at least five comma-separated integers in the order level, Q value, read mode,
        // session, Miller; fewer returns silently and extra fields are ignored. For "30,4,1,0,3"
        // the values are level 30, Q 4, read mode 1 (duplicate filtering on), session 0 and Miller
        // 3, which writeSettingData turns into bank 1 with write mode 2.
        String[] configStrings = config.split(",");
        if (configStrings.length < 5) return;
        final int level = Integer.parseInt(configStrings[0]);
        final int qValue = Integer.parseInt(configStrings[1]);
        final int readMode = Integer.parseInt(configStrings[2]);
        final int session = Integer.parseInt(configStrings[3]);
        final int miller = Integer.parseInt(configStrings[4]);
        // Parsing happens on the caller's thread, so a bad number throws to the caller; the
        // blocking writes run on configService and their result code is not returned.
        configService.execute(new Runnable() {
            @Override
            public void run() {
                writeSettingData(getlevel(level), getQValue(qValue), getReadMode(readMode), getSessionID(session), getMiller(miller));
            }
        });
    }

    @Override
    public void getBattery(IBluetoothRfidManager.IBatteryCallback iBatteryCallback) throws Exception {
        // Only the latest callback is kept, so a second getBattery before the first reply sends
        // both replies to the second caller.
        this.mBatteryCallback = iBatteryCallback;
        mLib.getBatteryLevel(mBatteryLevelCallback);
    }

    private IBatteryCallback mBatteryCallback;
    private BatteryLevelCallback mBatteryLevelCallback = new BatteryLevelCallback() {
        @Override
        public void onCallback(int kind, int status, int code) {
            // Only status 0 is forwarded, passing the first callback argument to onResult; other
            // statuses are dropped.
            switch (status) {
                case 0:
                    if (mBatteryCallback != null) {
                        mBatteryCallback.onResult(kind);
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public int writeRfid(String currentEpc, String writeEpc) throws Exception {
        // Returns the library's code directly without checking isConnect.
        return mLib.writeTagID(currentEpc, writeEpc, 4, -1, null, null);
    }

    @Override
    public void connect(String macAddress) throws Exception {
        // Skips when already connected or the address is empty. isConnect becomes true only at the
        // end of deviceConnect, so a second call made before then also queues a connect attempt.
        if (isConnect || TextUtils.isEmpty(macAddress)) return;
        singleService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the connect sequence is caught and dropped on the
                    // executor thread; failures are reported only through the toasts inside
                    // deviceConnect.
                    deviceConnect(macAddress);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void disconnect() throws Exception {
        // disconnect and onDestroy run the same teardown; the lifecycle hooks between them do
        // nothing.
        deviceDisConnect();
    }

    @Override
    public void onResume() throws Exception {

    }

    @Override
    public void onPause() throws Exception {

    }


    @Override
    public void onRestart() throws Exception {

    }

    @Override
    public void onDestroy() throws Exception {
        deviceDisConnect();
    }

    public boolean isConnect() {
        return isConnect;
    }


    /**
     * Each stage runs only if the one before returned 0, and a failure releases what earlier
     * stages acquired: a claim failure closes, an enable failure releases and closes.
     */
    private void deviceConnect(String macAddress) {
        int res = -1;
        //open device lib when it is closed (state 1)
        if (1 == mLib.getState()) {
            res = open(DEVICENAME,
                    mSDKLogLevel,
                    mSDKLogSize);
            if (0 != res) {
                showToast(globe.getString(R.string.message_processfailed_open));
            }
        } else {
            // The library is already open, so the claim step proceeds.
            res = 0;
        }
        if (0 == res) {
            res = claimDevice(macAddress,
                    mConnectionEventCallback);
            if (0 == res) {
                res = setDeviceEnabled(true);
                if (0 == res) {
                    // When the library cannot yet tell whether the scanner or tag read mode is
                    // available, model checking is enabled first; if that call is rejected, the
                    // device is disabled, released and closed and isConnect stays false.
                    if (TecRfidSuite.ScannerDecision.INDEFINITE_SCANNER_STATE.getInt() == mLib.getIsAvailableScanner()
                            || TecRfidSuite.TagReadModeDecision.INDEFINITE_TAGREADMODE_STATE.getInt() == mLib.getIsAvailableTagReadMode()) {
                        res = mLib.enableModelCheckProperty(new ResultCallback() {
                            @Override
                            public void onCallback(int status, int errorCode) {
                                if (status != 0) {
                                    showToast(globe.getString(R.string.message_enableModelCheckProperty_error));
                                }
                            }
                        });
                        if (0 != res) {
                            showToast(globe.getString(R.string.message_enableModelCheckProperty_error));
                            setDeviceEnabled(false);
                            releaseDevice();
                            close();
                            return;
                        }
                    }
                    // The firmware version is requested without waiting; mPowerType is set later
                    // in mFirmwareVerCallback, so channel helpers called before that reply see the
                    // previous value.
                    getFirmwareVer(mFirmwareVerCallback);
                    isConnect = true;
                    showToast(globe.getString(R.string.sensor_connect_success));
                } else {
                    releaseDevice();
                    close();
                }
            } else {
                close();
            }
        }
    }

    private FirmwareVerCallback mFirmwareVerCallback = new FirmwareVerCallback() {
        @Override
        public void onCallback(String ver, int status, int errorCode) {
            switch (status) {
                case 0:
                    // Takes characters 36 to 38 of the version string, trimmed; a string shorter
                    // than 39 characters makes substring throw StringIndexOutOfBoundsException.
                    mPowerType = ver.substring(36, 39).trim();
                    break;
                default:
                    break;
            }
        }
    };

    protected int getFirmwareVer(FirmwareVerCallback mFirmwareVerCallback) {
        return mLib.getFirmwareVer(mFirmwareVerCallback);
    }

    private ConnectionEventHandler mConnectionEventCallback = new ConnectionEventHandler() {

        @Override
        public void onEvent(int event) {
            // Event 1 only shows the success toast; every other event code is treated as a
            // disconnect.
            switch (event) {
                case 1:     //connect complete event
                    showToast(globe.getString(R.string.sensor_connect_success));
                    break;
                default:    //disconnect event

                    try {
                        // disconnect runs the full teardown while isConnect is still true; the
                        // flag is cleared again afterwards.
                        disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isConnect = false;
                    break;
            }
        }
    };

    /**
     * Tears down in reverse connect order and asks the library at each stage, so a partly
     * completed connect is undone only as far as it went.
     */
    private void deviceDisConnect() {
        if (!isConnect) return;
        if (mLib.isDeviceEnabled()) {
            setDeviceEnabled(false);
        }
        if (mLib.isClaimed()) {
            releaseDevice();
        }
        // State 1 is the closed state, so close runs only when the library is open.
        if (1 != mLib.getState()) {
            close();
        }
        // Clearing enable and isActive lets the next setReadable(true) or setActive(true) after
        // reconnecting start reading again.
        isConnect = false;
        enable = false;
        isActive = false;
    }

    /**
     * Initialize lib
     */
    protected int open(String name, int logLevel, int logSize) {
        // The options map is applied after open whether or not open succeeded; the return code is
        // still handed back for deviceConnect to check.
        HashMap<String, Integer> config = new HashMap<>();
        config.put("LogLevel", logLevel);
        config.put("LogFileSize", logSize);

        int returnCode = mLib.open(name);
        if (0 != returnCode) {
            showToast(globe.getString(R.string.message_processfailed_open));
        }

        mLib.setOptions(config);

        return returnCode;
    }

    /**
     * Initialize DeviceLib Handler
     */
    protected int claimDevice(String name, ConnectionEventHandler connectionEventCallback) {
        // The MAC address is passed as the claim name, and the handler receives connect and
        // disconnect events for this session.
        int returnCode = mLib.claimDevice(name, connectionEventCallback);
        if (0 != returnCode) {
            showToast(globe.getString(R.string.message_processfailed_claimDevice));
        }
        return returnCode;
    }

    /**
     * These wrappers show a failure toast when the library returns non-zero and otherwise just
     * pass the code on.
     */
    protected int setDeviceEnabled(boolean enabled) {
        int returnCode = mLib.setDeviceEnabled(enabled);
        if (0 != returnCode) {
            showToast(globe.getString(R.string.message_processfailed_setDevaiceEnabled));
        }
        return returnCode;
    }

    protected void close() {
        int returnCode = mLib.close();
        if (0 != returnCode) {
            showToast(globe.getString(R.string.message_processfailed_close));
        }
    }

    protected int releaseDevice() {
        int returnCode = mLib.releaseDevice();
        if (0 != returnCode) {
            showToast(globe.getString(R.string.message_processfailed_releaseDevice));
        }
        return returnCode;
    }

    private void showToast(final String msg) {
        // Without a current activity the message is dropped; otherwise the toast is posted to the
        // UI thread, so this can be called from executor and callback threads.
        if (globe.activity != null) {
            globe.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(globe, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

    }

    /**
     * Returns 111 as soon as any setter is rejected, leaving later settings unapplied, and 0 after
     * all four replies; reply status codes are not checked.
     */
    private int writeSettingData(int level, int qValue, int readMode, int session, int miller) {
        int bank = 1;
        int miller_WriteMode = 1;
        // Duplicate filtering follows read mode 1 at once, before the device confirms any setting.
        isClearRepeat = readMode == 1 ? true : false;
        int returnCode;
        // A fresh zero-permit semaphore per step makes acquire wait for that step's
        // resultCallback; the release on rejection only frees the semaphore before returning.
        mSemaphore = new Semaphore(0);
        //電力設定
        returnCode = mLib.setPower(level, resultCallback);
        if (0 != returnCode) {
            mSemaphore.release();
            return 111;
        }
        try {
            // An interrupt is logged and the sequence continues with the next setting.
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mSemaphore = new Semaphore(0);

        returnCode = mLib.setQValue(qValue, resultCallback);
        if (0 != returnCode) {
            mSemaphore.release();
            return 111;
        }
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mSemaphore = new Semaphore(0);

        returnCode = mLib.setSessionID(session, resultCallback);
        if (0 != returnCode) {
            mSemaphore.release();
            return 111;
        }
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mSemaphore = new Semaphore(0);

        // Miller value picks a bank (1 or 2) and a write mode (1 to 3): 1, 3 and 5 use bank 1 and
        // 2, 4 and 6 use bank 2, with the mode rising every two values. For example 4 gives bank
        // 2, mode 2, while 0 or any other value gives bank 1, mode 1.
        switch (miller) {
            case 0:
            case 1:
            default:
                bank = 1;
                miller_WriteMode = 1;
                break;
            case 2:
                bank = 2;
                miller_WriteMode = 1;
                break;
            case 3:
                bank = 1;
                miller_WriteMode = 2;
                break;
            case 4:
                bank = 2;
                miller_WriteMode = 2;
                break;
            case 5:
                bank = 1;
                miller_WriteMode = 3;
                break;
            case 6:
                bank = 2;
                miller_WriteMode = 3;
                break;
        }

        returnCode = mLib.setTagReadMode(bank, miller_WriteMode, resultCallback);
        if (0 != returnCode) {
            mSemaphore.release();
            return 111;
        }
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onCallback(int status, int errCode) {
            // Every setter in writeSettingData shares this callback, which releases whichever
            // semaphore is current regardless of status.
            mSemaphore.release();
        }

    };


    /**
     * The list is cleared first so repeated setChannel calls do not grow it; both power types
     * yield channels 1 to 6.
     */
    private void createAutoFrequencyList() {
        mAutoFrequencyList.clear();
        if (mPowerType.equals(JP1)) {
            mAutoFrequencyList.add(1);
            mAutoFrequencyList.add(2);
            mAutoFrequencyList.add(3);
            mAutoFrequencyList.add(4);
            mAutoFrequencyList.add(5);
            mAutoFrequencyList.add(6);
        } else {
            mAutoFrequencyList.add(1);
            mAutoFrequencyList.add(2);
            mAutoFrequencyList.add(3);
            mAutoFrequencyList.add(4);
            mAutoFrequencyList.add(5);
            mAutoFrequencyList.add(6);
        }
    }

    /**
     * A zero input maps to 1001; otherwise the 32-element array from DataUtils.get10To2 is checked
     * at positions 4, 10, 16, 22, 23 and 24 in that order, and the first set position gives
     * channel 1 to 6. The power type does not change the result. With no set position the result
     * stays -1.
     */
    private int getFrequencyChannel(int freqBit) {
        int frequencyChannel = -1;
        byte[] frequncyBitArray = DataUtils.get10To2(freqBit, 32);
        if (0 == freqBit) {
            frequencyChannel = 1001;
        } else if (frequncyBitArray[4] == 1) {
            if (mPowerType.equals(JP1)) {
                frequencyChannel = 1;
            } else {
                frequencyChannel = 1;
            }
        } else if (frequncyBitArray[10] == 1) {
            if (mPowerType.equals(JP1)) {
                frequencyChannel = 2;
            } else {
                frequencyChannel = 2;
            }
        } else if (frequncyBitArray[16] == 1) {
            if (mPowerType.equals(JP1)) {
                frequencyChannel = 3;
            } else {
                frequencyChannel = 3;
            }
        } else if (frequncyBitArray[22] == 1) {
            if (mPowerType.equals(JP1)) {
                frequencyChannel = 4;
            } else {
                frequencyChannel = 4;
            }
        } else if (frequncyBitArray[23] == 1) {
            if (mPowerType.equals(JP1)) {
                frequencyChannel = 5;
            } else {
                frequencyChannel = 5;
            }
        } else if (frequncyBitArray[24] == 1) {
            if (mPowerType.equals(JP1)) {
                frequencyChannel = 6;
            } else {
                frequencyChannel = 6;
            }
        }

        return frequencyChannel;
    }

    /**
     * Zero and values outside 1 to 6 become 1; 1 to 6 pass through.
     */
    private int getMiller(int value) {
        if (value == 0) {
            return 1;
        }
        switch (value) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return value;
            default:
                return 1;
        }
    }

    /**
     * Q values 0 to 10 pass through; anything else falls back to 4.
     */
    private int getQValue(int value) {
        switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return value;
            default:
                return 4;
        }
    }

    /**
     * Read mode is 0 or 1; other values become 0, which leaves duplicate filtering off.
     */
    private int getReadMode(int value) {
        switch (value) {
            case 0:
            case 1:
                return value;
            default:
                return 0;
        }
    }

    /**
     * Session IDs 0 to 3 pass through; others become 0.
     */
    private int getSessionID(int value) {
        switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
                return value;
            default:
                return 0;
        }
    }

    /**
     * Power levels 0 to 31 pass through; anything else becomes the CARRIERSENSEERROR constant.
     */
    private int getlevel(int value) {
        switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return value;
            default:
                return CARRIERSENSEERROR;
        }
    }


    /**
     * The result of setTriggerSwModeBarcode is ignored.
     */
    private ResultCallback triggerCallback = new ResultCallback() {
        @Override
        public void onCallback(int status, int errorCode) {

        }
    };


    private DataEventHandler mDataEvent = new DataEventHandler() {

        @Override
        public void onEvent(HashMap<String, TagPack> stocks) {
            // Runs on the library's callback thread; each tag ID is checked here and then handed
            // to the UI thread on its own.
            Set<Map.Entry<String, TagPack>> s = stocks.entrySet();
            String tagId;
            for (Map.Entry<String, TagPack> m : s) {
                tagId = m.getKey();
                // With duplicate filtering on, an ID already seen since the last setReadable call
                // is skipped, so a tag in view across several batches is reported once.
                if (isClearRepeat) {
                    if (clearRepeatList.contains(tagId)) {
                        continue;
                    } else {
                        clearRepeatList.add(tagId);
                    }
                }
                // 将扫描结果显示到输入框中
                if (null != globe.activity) {
                    // Tags are dropped when there is no activity, no focused input, or no script
                    // input attached to it.
                    if (null != globe.activity.onfoucsInput && null != globe.activity.onfoucsInput.jsInput) {
                        final String key = tagId;
                        globe.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The script validation hook runs first; if it moved focus
                                    // (isSetFocus) the tag is not written. If it returns false and
                                    // the script supplied text, that text is set without
                                    // validation and the caret moved to the end.
                                    globe.activity.jsExecution.pageUtils.isSetFocus = false;
                                    boolean noValidate = globe.activity.onfoucsInput.jsInput.scanBeforeValidateCallBack(key, "");
                                    if (globe.activity.jsExecution.pageUtils.isSetFocus)
                                        return;
                                    if (!noValidate) {
                                        if (null != globe.activity.onfoucsInput.jsInput.text) {
                                            globe.activity.onfoucsInput.filter.setNoValidate(true);
                                            globe.activity.onfoucsInput.setText(globe.activity.onfoucsInput.jsInput.text, Input.From.JSInput.getValue());
                                            globe.activity.onfoucsInput.input.setSelection(globe.activity.onfoucsInput.input.getText().toString().length());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
            // Every batch ends by calling setDataEventEnabled(true), the same call setReadable
            // makes after starting tag reads.
            mLib.setDataEventEnabled(true);
        }
    };

    /**
     * ErrorEvent handler
     */
    private ErrorEventHandler mErrorEvent = new ErrorEventHandler() {
        // Error events are received but not acted on.
        @Override
        public void onEvent(int resultCode, int resultCodeExtended) {

        }
    };

    /**
     * The stop result for tag reading is ignored.
     */
    private ResultCallback mStopReadTagsResultCallback = new ResultCallback() {

        @Override
        public void onCallback(int status, int errCode) {

        }
    };

    /**
     * Works character by character. Characters below 31 and DEL (127) each become U+FF65,
     * so "A\tB" becomes "A･B"; other characters are kept as they are.
     */
    public String convContorolCode(String barCode) {
        // 制御文字を置き換え
        byte[] btb = barCode.getBytes(Charset.forName("UTF-8"));
        // The UTF-8 byte length only sizes the builder; the loop itself works on the string's
        // chars.
        StringBuilder sb = new StringBuilder(btb.length * 2);
        for (char b : barCode.toCharArray()) {
            // Ascii31 未満は半角カナを利用して置き換え
            // 127 の DEL文字は置き換え
            if (b < 31 || b == 127) {
                String replace = "\uFF65";
                sb.append(replace);
            } else {
                sb.append(String.format("%c", b));
            }
        }
        return String.valueOf(sb);
    }

    /**
     * バーコード読み取り完了時に表示する
     */
    private ReadBarcodeCallback readBarcodeCallBack = new ReadBarcodeCallback() {
        @Override
        public void onCallback(HashMap<String, String> code, int status, int inBuff) {
            // A non-zero status or a null map ends the callback without posting anything.
            if (status != 0) return;
            if (code != null) {
                String codeId = code.get("Type");
                String codeLen = code.get("Length");
                // Barcode text goes through convContorolCode before it is posted.
                String codeData = convContorolCode(code.get("Barcode"));

                String strCodeId = "";
                // The one-letter Type code is mapped to a symbology name; an unknown letter leaves
                // the name empty.
                switch (codeId) {
                    case "N":
                        strCodeId = "ITF";
                        break;
                    case "U":
                        strCodeId = "CODE_93";
                        break;
                    case "T":
                        strCodeId = "CODE_128";
                        break;
                    case "D":
                        strCodeId = "UPC_E";
                        break;
                    case "A":
                        strCodeId = "EAN_8";
                        break;
                    case "R":
                        strCodeId = "CODABAR";
                        break;
                    case "V":
                        strCodeId = "CODE_39";
                        break;
                    case "O":
                        strCodeId = "INDUSTRY";
                        break;
                    case "C":
                        strCodeId = "UPC_A";
                        break;
                    case "B":
                        strCodeId = "EAN_13";
                        break;
                    default:
                        break;
                }
                if (globe.activity == null) return;
                // With a focused input and a known symbology, the input's code entity decides: a
                // match posts a ValueSet, a mismatch shows the type_not_support dialog. Without a
                // focused input, or with an unknown type, ValueSet is posted with whatever name
                // was found, possibly empty.
                if (globe.activity.onfoucsInput != null && !strCodeId.equals("")) {
                    if (globe.activity.onfoucsInput.getIe().getCodeEntity().compare(strCodeId)) {
                        globe.activity.hander.post(new ValueSet(codeData, strCodeId, globe));
                    } else {
                        globe.activity.hander.post(new Runnable() {
                            public void run() {
                                globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                            }
                        });
                    }
                } else {
                    globe.activity.hander.post(new ValueSet(codeData, strCodeId, globe));
                }
            }
        }
    };

    /**
     * バーコードの読み取り終了時のコールバック関数
     */
    private ReadBarcodeCallback mStopReadBarcodeCallBack = new ReadBarcodeCallback() {
        // Stop callback for barcode reading; nothing is done on completion.
        @Override
        public void onCallback(HashMap<String, String> code, int status, int inBuff) {
        }
    };


}
