/*
 * Drives a Bluetooth RFID and barcode handheld through the TecRfidSuite library and adapts it to
 * IBluetoothRfidManager for the app. One shared instance connects on a background executor (open,
 * claim, enable, firmware query). The isConnect, isActive and enable flags then gate the later
 * calls that start or stop barcode and tag reading. Reader settings arrive as a comma-separated
 * string, are clamped to valid ranges and are written one at a time on a second executor; each
 * step waits on a semaphore until the library's result callback fires. Tag IDs and barcodes come
 * back on library callbacks and are pushed into the current activity's focused input on the UI
 * thread, while searches hand EPC lists to SearchActivity.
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
 * Callers must wait for connect to finish, seen through isConnect, before setActive, setReadable,
 * setConfig or the search methods do anything, since those return silently while disconnected;
 * setChannel, getBattery and writeRfid do not check the flag.
 */
public class UF3000RFIDManager implements IBluetoothRfidManager {

    /**
     * デバイス名
     */
    private static final String DEVICENAME = "UF-3000";

    /**
     * 日本1
     */
    protected static final String JP1 = "JP1";

    public static final String KEY_POWERTYPE = "powerType";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile UF3000RFIDManager instance = null;
    /**
     * Static, and assigned by the constructor, which runs once per process because of the
     * singleton.
     */
    private static TecRfidSuite mLib;
    /**
     * Filled from the firmware version string by mFirmwareVerCallback after connecting; it stays
     * empty until then, and createAutoFrequencyList treats empty as not JP1.
     */
    private static String mPowerType = "";

    public final int DEFAULT_OFFSET = 2;

    /**
     * Holds only the most recent getBattery caller; an earlier callback whose reply has not yet
     * arrived is replaced and never called.
     */
    private IBatteryCallback mBatteryCallback;
    /**
     * Replaced with a fresh zero-permit semaphore before each step of writeSettingData;
     * resultCallback releases whichever instance is current when it runs.
     */
    private Semaphore mSemaphore;
    /**
     * Runs deviceConnect off the caller's thread; being single-threaded, queued connect requests
     * run one after another, never in parallel.
     */
    private ExecutorService singleService = Executors.newSingleThreadExecutor();
    /**
     * Serializes setConfig writes so that two setting sequences never interleave their semaphore
     * waits.
     */
    private ExecutorService configService = Executors.newSingleThreadExecutor();

    private GlobeApplication globe;
    /**
     * Tag IDs already handed to the page since the last setReadable call; consulted only while
     * isClearRepeat is on.
     */
    private List<String> clearRepeatList = new ArrayList<>();

    /**
     * isActive tracks barcode reading, enable tracks tag reading, and isClearRepeat comes from the
     * read-mode field of setConfig; deviceDisConnect resets the first three.
     */
    private boolean isConnect, isActive, enable , isClearRepeat;

    /**
     * The Application passed in must be a GlobeApplication, or the cast throws ClassCastException.
     */
    private UF3000RFIDManager(Application globe) {
        this.globe = ((GlobeApplication) globe);
        mLib = TecRfidSuite.getInstance();
        TecRfidSuite.ScannerDecision.AVAILABLE_SCANNER.getInt();
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Only the first call's Application is kept; arguments passed on later calls are ignored.
     */
    public static UF3000RFIDManager getInstance(Application globe) {
        if (instance == null) {
            synchronized (UF3000RFIDManager.class) {
                if (instance == null) {
                    instance = new UF3000RFIDManager(globe);
                }
            }
        }
        return instance;
    }

    @Override
    public void setActive(boolean active) throws Exception {

            // Does nothing until connected, and asking for the state it is already in sends no
            // command.
            if (isConnect) {
                if (active != isActive) {
                    isActive = active;
                    if (active) {
                        // Starting reads, enabling data events and arming the trigger switch
                        // happen together; stopping only calls stopReadBarcode, whose result goes
                        // to mStopReadBarcodeCallBack.
                        mLib.startReadBarcode(readBarcodeCallBack,globe);
                        mLib.setDataEventEnabled(true);
                        mLib.setTriggerSwModeBarcode(1,triggerCallback);
                    } else {
                        mLib.stopReadBarcode(mStopReadBarcodeCallBack);
                    }
                    // Blocks the calling thread for 300 ms after each state change before
                    // returning.
                    Thread.sleep(300);
                }
            }
    }

    @Override
    public void onRestart() throws Exception {

    }

    @Override
    public void onResume() throws Exception {
    }

    @Override
    public void setReadable(boolean readable) throws Exception {
        // The duplicate list is cleared on every call, even when not connected or when readable is
        // unchanged.
        clearRepeatList.clear();

        if(isConnect) {
         if (readable != enable) {
                enable = readable;
                if (readable) {
                    // Uses the filter ID, mask and timeout fields declared below; tag batches
                    // arrive in mDataEvent and read failures in mErrorEvent.
                    mLib.startReadTags(mFilterID, mFiltermask, mStartReadTagsTimeout, mDataEvent, mErrorEvent);
                    mLib.setDataEventEnabled(true);
                } else {
                    mLib.stopReadTags(mStopReadTagsResultCallback);
                }
                // Same 300 ms pause as setActive, taken on the caller's thread.
                Thread.sleep(300);
            }
        }
    }

    @Override
    public void onPause() throws Exception {

    }

    @Override
    public void searchEPC(String epc) throws Exception {
        // Silently ignored while disconnected, like the other two search methods.
        if (!isConnect)
            return;
        // SearchActivity reads the target list, search configuration and orientation from this
        // bundle; the single EPC is wrapped in a one-element list so it takes the same form as
        // searchMultiEPC.
        Bundle params = new Bundle();
        ArrayList<String> arrays = new ArrayList<>();
        arrays.add(epc);
        params.putStringArrayList("target",arrays);
        params.putString("rfid.search_config", globe.getSearchConfig());
        params.putBoolean("isLandscape", globe.isLandscape());
        SearchActivity.startSearchActivity(globe, params);
    }

    @Override
    public void searchMultiEPC(ArrayList<String> searchEPCList){
        if (!isConnect)
            return;
        Bundle params = new Bundle();
        params.putStringArrayList("target",searchEPCList);
        params.putString("rfid.search_config", globe.getSearchConfig());
        params.putBoolean("isLandscape", globe.isLandscape());
        SearchActivity.startSearchActivity(globe, params);
    }

    @Override
    public void searchPartEPC(ArrayList<String> list, int selectSize) throws Exception{
        if (!isConnect)
            return;
        // Partial search passes the candidates under epclist, an empty exclusion list and how many
        // to select, instead of a target list.
        Bundle params = new Bundle();
        params.putBoolean("isSelectedEPC",false);
        params.putStringArrayList("epclist",list);
        params.putStringArrayList("exclusionlist",new ArrayList<String>());
        params.putInt("selectSize",selectSize);
        params.putString("rfid.search_config", globe.getSearchConfig());
        params.putBoolean("isLandscape", globe.isLandscape());
        SearchActivity.startSearchActivity(globe, params);
    }

    @Override
    public void setChannel(String channel) throws Exception {
        // Rebuilt on every call so it reflects the power type read from the firmware; it is sent
        // together with the chosen channel.
        createAutoFrequencyList();

        // Throws NumberFormatException for a non-numeric channel string before anything is sent to
        // the device.
        int c = Integer.parseInt(channel);
        int frequencyChannel = getFrequencyChannel(c);
        // A value whose checked bits are all clear maps to -1 and leaves the device frequency
        // untouched.
        if (frequencyChannel != -1) {
            mLib.setFrequency(frequencyChannel, mAutoFrequencyList, mSetFrequencyResultCallback);
        }
    }

    @Override
    public void setConfig(String config) throws Exception{
        if (!isConnect)
            return;
        // Field order is power, Q value, read mode, session ID, miller; fewer than five fields are
        // ignored and fields after the fifth are unused. Example: "40,4,1,0,3" clamps power to 19,
        // keeps Q 4, turns on duplicate suppression, uses session 0, and miller 3 becomes
        // setTagReadMode(1, 2).
        String[] value = config.split(",");
        if (value.length < 5) {
            return;
        }

        // パワー
        final int level = Integer.parseInt(value[0]);
        // Qvalue
        final int qValue = Integer.parseInt(value[1]);
        // Read Mode
        final int readMode = Integer.parseInt(value[2]);
        // Session ID
        final int sessionID = Integer.parseInt(value[3]);
        // ミラー
        final int miller = Integer.parseInt(value[4]);

        // Parsing runs on the caller's thread, so bad numbers throw from setConfig, while the
        // blocking device writes run on configService; the return code of writeSettingData is
        // discarded.
        configService.execute(new Runnable() {
            @Override
            public void run() {
                writeSettingData(getlevel(level),getQValue(qValue),getReadMode(readMode),getSessionID(sessionID),getMiller(miller));
            }
        });
    }

    @Override
    public void getBattery(IBatteryCallback callback) throws Exception{
        // The level arrives later through mBatteryLevelCallback, not as a return value.
        mBatteryCallback = callback;
        mLib.getBatteryLevel(mBatteryLevelCallback);
    }

    @Override
    public int writeRfid(String epc, String write) throws Exception{
        // Returns the library's status directly; the fixed 4, -1 and null arguments are passed
        // through unchanged.
        return mLib.writeTagID(epc, write, 4, -1, null, null);
    }

    @Override
    public void connect(final String macAddress) throws Exception {
        // Returns at once; the outcome shows up only as toasts and, on success, isConnect turning
        // true. An empty or null address does nothing.
        if (isConnect)
            return;
        if (!TextUtils.isEmpty(macAddress)) {
            singleService.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Anything thrown during connection is swallowed so the executor thread
                        // survives; the flags stay as deviceConnect left them.
                        deviceConnect(macAddress);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public void disconnect() throws Exception {
        // Like onDestroy, does nothing unless a connection has completed.
        deviceDisConnect();
    }

    @Override
    public void onDestroy() throws Exception {
        deviceDisConnect();
    }

    public String convContorolCode(String value) {
        // ループ処理で１文字ずつ処理
        byte[] binding=value.getBytes(Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder(binding.length*2);

        for(char b : value.toCharArray()) {
            // Codes 0x00 to 0x1E and DEL become the U+FF65 mark so that control characters from
            // the scanner show as a visible symbol; for example a tab between A and B becomes A,
            // the mark, then B.
            if(b<0x1F || b==0x7F) {
                sb.append("\uff65");

            }else {
                sb.append(String.format("%c", b));
            }
        }
        return String.valueOf(sb);
    }

    /***********************************************************************************/
    /**                                                                               **/
    /**                                    connect                                   **/
    /**                                                                               **/
    /**********************************************************************************/
    public static final int DEFAULT_LOGSIZE = 10240;
    /**
     * Log settings, handed to open and applied as the LogLevel and LogFileSize options.
     */
    private int mSDKLogLevel = 2;
    private int mSDKLogSize = DEFAULT_LOGSIZE;
    /**
     * Filter ID, mask and timeout, passed unchanged to startReadTags by setReadable.
     */
    private String mFilterID  = "00000000";
    private String mFiltermask = "00000000";
    private int mStartReadTagsTimeout = -1;

    private void deviceConnect(final String address) {
        /********open, claim, setEnabl**********/
        int returnCode = 0;
        // Open is called only when getState reports 1; in any other state it is skipped and
        // claiming proceeds directly.
        if (mLib.getState() == 1){
            returnCode = open(DEVICENAME, mSDKLogLevel, mSDKLogSize);
            if (returnCode != 0) {
                showToast(globe.getString(R.string.message_processfailed_open));
            }
        }
        if (returnCode == 0){
            //claimDeviceConnectイベントに結果が通知される
            returnCode = claimDevice(address, mConnectionEventCallback);
            // Each failed stage undoes only the stages before it: a failed claim closes, and a
            // failed enable releases and then closes.
            if(returnCode == 0){
                returnCode = setDeviceEnabled(true);
                if(returnCode == 0) {
                    // When the library cannot yet tell whether the scanner or tag read mode is
                    // available, model checking is enabled first; an immediate failure rolls back
                    // enable, claim and open in reverse order and leaves isConnect false.
                    if (mLib.getIsAvailableScanner() == TecRfidSuite.ScannerDecision.INDEFINITE_SCANNER_STATE.getInt() ||
                    		mLib.getIsAvailableTagReadMode() == TecRfidSuite.TagReadModeDecision.INDEFINITE_TAGREADMODE_STATE.getInt()){
                        returnCode = mLib.enableModelCheckProperty(new ResultCallback() {
							@Override
							public void onCallback(int retCode, int retCodeExtended) {
					            if (retCode != 0) {
					            	showToast(globe.getString(R.string.message_enableModelCheckProperty_error));
					            }
							}
						});
                        if (returnCode != 0) {
                        	showToast(globe.getString(R.string.message_enableModelCheckProperty_error));
                            setDeviceEnabled(false);
                            releaseDevice();
                            close();
                            return;
                        }
                    }
                    // The firmware reply arrives asynchronously and sets mPowerType; isConnect
                    // becomes true without waiting for it or checking its return code, so
                    // setChannel called straight after connecting may still see an empty power
                    // type.
                    returnCode = getFirmwareVer(mFirmwareVerCallback);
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

    protected int getFirmwareVer(FirmwareVerCallback callback) {
		return mLib.getFirmwareVer(callback);
	}
    /*********************************************/

    private boolean deviceValidate(){
        return mLib.getIsAvailableScanner() == TecRfidSuite.ScannerDecision.AVAILABLE_SCANNER.getInt();
    }

    /**
     * 切断
     */
    private void deviceDisConnect() {
        // Tears down in the reverse order of deviceConnect, asking the library which stages are
        // active so that a partially connected device is also handled.
        if(!isConnect)return;
        if(mLib.isDeviceEnabled()){
            //無効
            setDeviceEnabled(false);
        }
        if (mLib.isClaimed()) {
            //リリース
            releaseDevice();
        }
        if(1 != mLib.getState()){
            //クローズ
            close();
        }
        // The flags are cleared after teardown even when a step failed, so the next setActive or
        // setReadable call starts from off.
        isConnect = false;
        enable = false;
        isActive = false;
    }

    protected int open(String address, int logLevel, int logSize){
        // The options are applied after open returns, whether or not it succeeded.
        HashMap<String, Integer> options = new HashMap<String, Integer>();
        options.put("LogLevel", logLevel);
        options.put("LogFileSize", logSize);

        // deviceConnect passes DEVICENAME as this argument; the Bluetooth address is used only by
        // claimDevice.
        int returnCode = mLib.open(address, globe);
        if (returnCode != 0) {
            showToast(globe.getString(R.string.message_processfailed_open));
        }
        mLib.setOptions(options);
        return returnCode;
    }

    /**
     * These wrappers return the library status unchanged and add a toast on failure; the caller
     * decides what to roll back.
     */
    protected int claimDevice(String address, ConnectionEventHandler connectionEventCallback) {
        int returnCode = mLib.claimDevice(address,connectionEventCallback);
        if (returnCode != 0) {
        	showToast(globe.getString(R.string.message_processfailed_claimDevice));
        }
        return returnCode;
    }

    protected int setDeviceEnabled(boolean isEnable) {
        int returnCode = mLib.setDeviceEnabled(isEnable);
        if (returnCode != 0) {
        	showToast(globe.getString(R.string.message_processfailed_setDevaiceEnabled));
        }
        return returnCode;
    }

    protected void close() {
        int returnCode =  mLib.close();
        if (returnCode != 0) {
        	showToast(globe.getString(R.string.message_processfailed_close));
        }
    }

    protected int releaseDevice(){
        int returnCode = mLib.releaseDevice();
        if (returnCode != 0) {
        	showToast(globe.getString(R.string.message_processfailed_releaseDevice));
        }
        return returnCode;
    }

    /**
     * Callable from executor and library callback threads because the toast is posted to the UI
     * thread; with no current activity the message is dropped.
     */
    private void showToast(final String str){
    	if(globe.activity != null){
    		globe.activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				Toast.makeText(globe, str, Toast.LENGTH_SHORT).show();
    			}
    		});
    	}
    }

    /**********************************************************************************/
    /**                                                                              **/
    /**                                   ConnectionEventHandler                     **/
    /**                                                                              **/
    /**********************************************************************************/
    private ConnectionEventHandler mConnectionEventCallback = new ConnectionEventHandler() {

		@Override
		public void onEvent(int status) {
            // Any status other than 1 is treated as a lost connection and torn down; the flag is
            // cleared again even if teardown throws.
            if (status != 1) {
                try {
                    disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isConnect = false;
            }else{
            	showToast(globe.getString(R.string.sensor_connect_success));
            }
		}
    };

    /***********************************************************************************/
    /**                                                                               **/
    /**                                 Set_up method                                 **/
    /**                                                                               **/
    /**********************************************************************************/
	private ArrayList<Integer> mAutoFrequencyList = new ArrayList<Integer>();
	/**
	 * Frequency results are ignored, so setChannel gives no feedback.
	 */
	private ResultCallback mSetFrequencyResultCallback = new ResultCallback() {
		@Override
		public void onCallback(int retCode, int retCodeExtended) {
		}
	};

	/* Trigger Switch */
	private ResultCallback triggerCallback = new ResultCallback() {
		@Override
		public void onCallback(int retCode, int retCodeExtended) {
			// Toasts every result, including success.
			showToast("resultCode = " + retCode + ",resultCodeExtended = " + retCodeExtended);
		}
	};

    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int resultCodeExtended) {
            // Releases the semaphore that is current when the callback runs, which is the one the
            // active step of writeSettingData is blocked on.
            mSemaphore.release();
        }
    };

    private int writeSettingData(final int level,
                                 final int qValue, final int readMode, final int sessionID, final int miller) {
        int returnCode = 0;

        // Read mode 1 turns on duplicate suppression in mDataEvent; this value is never sent to
        // the device.
        isClearRepeat = readMode == 1;

        {
            // Created before the setter call, so a callback that fires before acquire still leaves
            // its permit waiting.
            mSemaphore = new Semaphore(0);

            //Power
            returnCode = mLib.setPower(level, resultCallback);
            if (returnCode != 0) {
                mSemaphore.release();
                // A setter that fails immediately aborts the remaining settings and returns 111;
                // settings already applied stay applied.
                return 111;
            }

            //setPowerイベントに結果が通知される
            try {
                // Blocks configService until the device reports the result; the reported code
                // itself is not checked, and an interrupt only logs and moves on.
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        {
            mSemaphore = new Semaphore(0);
            //Qvalue
            returnCode = mLib.setQValue(qValue, resultCallback);
            if (returnCode != 0) {
                mSemaphore.release();
                return 111;
            }

            //setQValueイベントに結果が通知される
            try {
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        {
            mSemaphore = new Semaphore(0);
            //SessionID
            returnCode = mLib.setSessionID(sessionID, resultCallback);
            if (returnCode != 0) {
                mSemaphore.release();
                return 111;
            }

            //setSessionIDイベントに結果が通知される
            try {
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        {
            mSemaphore = new Semaphore(0);
            //Read Mode
            int setReadMode = 1;
            int tagReadOption = 3;
            // Maps the miller value, already clamped to 1..6 by getMiller, onto a read mode and
            // tag read option pair: 1 gives (1,1), 2 gives (2,1), 3 gives (1,2), 4 gives (2,2), 5
            // keeps the initial (1,3), 6 gives (2,3).
            switch (miller) {
                case 2:
                    setReadMode = 2;
                    tagReadOption = 1;
                    break;
                case 3:
                    setReadMode = 1;
                    tagReadOption = 2;
                    break;
                case 4:
                    setReadMode = 2;
                    tagReadOption = 2;
                    break;
                case 5:
                    //use default
                    break;
                case 6:
                    setReadMode = 2;
                    tagReadOption = 3;
                    break;
                default:
                    tagReadOption = 1;
                    break;
            }
            returnCode = mLib.setTagReadMode(setReadMode, tagReadOption, resultCallback);
            if (returnCode != 0) {
                mSemaphore.release();
                return 111;
            }

            //setRead_Modeイベントに結果が通知される
            try {
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Zero means each setter was accepted and answered; the codes in the answers are not
        // inspected.
        return 0;
    }

    /**
     * Either power type yields channels 1 through 6; the list is cleared first so repeated calls
     * do not grow it.
     */
    private void createAutoFrequencyList() {
        mAutoFrequencyList.clear();
        if (mPowerType.equals("JP1")) {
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

    private int getFrequencyChannel(int channel) {
        int frequency = -1;
//		日本のみについて:周波数帯域をbit0からbit29の30bitで定義する
//			bit4:FH1-1
//			bit10:FH1-2
//			bit16:FH1-3
//			bit22:FH1-4
//			bit23:DHT
//			bit24:JHT
        byte[] bits = DataUtils.get10To2(channel, 32);
        // 0 selects automatic (1001); otherwise the first set bit in the order 4, 10, 16, 22, 23,
        // 24 wins, so a value with several bands set picks the earliest, and one with none set
        // gives -1.
        if(channel == 0){
            // 自動
            frequency = 1001;
        } else if(bits[4] == 1){
            //FH1-1
            frequency = 1;
        } else if(bits[10] == 1) {
            //FH1-2
            frequency = 2;
        } else if(bits[16] == 1) {
            //FH1-3
            frequency = 3;
        } else if(bits[22] == 1) {
            //FH1-4
            frequency = 4;
        } else if(bits[23] == 1) {
            //DHT
            frequency = 5;
        } else if(bits[24] == 1) {
            //JHT
            frequency = 6;
        }
        return frequency;
    }

    /**
     * These helpers replace out-of-range values with a default rather than rejecting them: power
     * 0..31 else 19, Q 0..10 else 4, read mode 0 or 1 else 0, session 0..3 else 0, miller 1..6
     * else 1.
     */
    private int getlevel(int level){
        if(level < 0 || level > 31){
            level = 19;
        }
        return level;
    }

    private int getQValue(int qValue){
        if(qValue < 0 || qValue > 10){
            qValue = 4;
        }
        return qValue;
    }

    private int getReadMode(int readMode){
        if(readMode != 0 && readMode != 1){
            readMode = 0;  //default
        }
        return readMode;
    }

    private int getSessionID(int sessionID){
        if(sessionID < 0 || sessionID > 3){
            sessionID = 0; //default
        }
        return sessionID;
    }

    private int getMiller(int miller){
        if(miller < 1 || miller > 6) {
            miller = 1;
        }
        return miller;
    }

    /***********************************************************************************/
    /**                                                                               **/
    /**                                 StartReadTags Event                           **/
    /**                                                                               **/
    /**********************************************************************************/
    private DataEventHandler mDataEvent = new DataEventHandler(){
		@Override
		public void onEvent(HashMap<String, TagPack> map) {
			
			// Keys are the tag IDs reported in this batch; each is handled on its own.
			for (Map.Entry<String, TagPack> entry : map.entrySet()) {
				final String key = entry.getKey();

                // With duplicate suppression on, a key already delivered since the last
                // setReadable call is skipped.
                if (isClearRepeat) {
                    if (clearRepeatList.contains(key)) {
                        continue;
                    } else
                        clearRepeatList.add(key);
                }
				
				if (globe.activity != null) {
					if (globe.activity.onfoucsInput != null
							&& globe.activity.onfoucsInput.jsInput != null) {
                        // Each tag is posted to the UI thread separately; the focused input is
                        // read again there, so it may have changed since the check above.
                        globe.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Cleared before validation so that a focus change made by the
									// page's callback can be detected and keep the input from
									// being overwritten.
									globe.activity.jsExecution.pageUtils.isSetFocus = false;
									boolean validate = globe.activity.onfoucsInput.jsInput.scanBeforeValidateCallBack(key, "");
									
									if(globe.activity.jsExecution.pageUtils.isSetFocus){
										return;
									}
									
									// Text is written only when validation returns false and the
									// page supplied text; validation is switched off for this
									// write, and the cursor then moves to the end.
									if(validate || globe.activity.onfoucsInput.jsInput.text == null){
										return;
									}
									
	                                globe.activity.onfoucsInput.filter.setNoValidate(true);
	                                globe.activity.onfoucsInput.setText(globe.activity.onfoucsInput.jsInput.text, Input.From.JSInput.getValue());
	                                globe.activity.onfoucsInput.input.setSelection(globe.activity.onfoucsInput.input.getText().toString().length());
								} catch (Exception e) {

								}
							}
						});
					}
				}
			}
			
			// Data events are switched back on after each batch, as setReadable does when it
			// starts reading.
			mLib.setDataEventEnabled(true);
		}
    };

    private ErrorEventHandler mErrorEvent = new ErrorEventHandler() {
        @Override
        public void onEvent(int result, int resultExtended) {
            // Nonzero results are toasted unless the extended code is one of the three constants
            // declared after mStopReadTagsResultCallback, which pass silently.
            if(result != 0 &&
                    resultExtended != CARRIERSENSEERROR &&
                    resultExtended != WAVEOUTPUTBLOCKERROR &&
                    resultExtended != TAGDATAFULLBUFFERERROR) {
                showToast(globe.getString(R.string.message_tag_startRead_error)
                        + ",resultCode=" + result
                        + ",resultCodeExtended=" + resultExtended);
            }
        }
    };
    
	private ResultCallback mStopReadTagsResultCallback = new ResultCallback() {
		
		@Override
		public void onCallback(int result, int resultExtended) {
			if(result != 0){
				showToast(globe.getString(R.string.message_tag_stopRead_error)
						+ ",resultCode=" + result
						+ ",resultCodeExtended=" + resultExtended);
			}
		}
	};

	private static final int CARRIERSENSEERROR = 0x13;
	private static final int WAVEOUTPUTBLOCKERROR = 0x15;
	private static final int TAGDATAFULLBUFFERERROR = 0x41;

	/**********************************************************************************/
	/**                                                                              **/
	/**                                   ReadBarcode Event                          **/
	/**                                                                              **/
	/**********************************************************************************/
	private ReadBarcodeCallback readBarcodeCallBack = new ReadBarcodeCallback() {

		@Override
		public void onCallback(HashMap<String, String> info, int resultCode, int resultCodeExtended) {
			// Only successful reads with data are delivered; failures are toasted with both codes.
			if (resultCode == 0) {
				if (info == null) {
					return;
				}
				
				String type = info.get("Type");
				@SuppressWarnings("unused")
				String length = info.get("Length");
				// Control characters in the scanned data are replaced before delivery.
				String barcode = convContorolCode(info.get("Barcode"));
				String name = "";
				
				// An unlisted type letter leaves name empty; for example Type "B" gives EAN_13.
				switch (type) {
				case "D":
					name = "UPC_E";
					break;
				case "V":
					name = "CODE_39";
					break;
				case "U":
					name = "CODE_93";
					break;
				case "T":
					name = "CODE_128";
					break;
				case "R":
					name = "CODABAR";
					break;
				case "C":
					name = "UPC_A";
					break;
				case "A":
					name = "EAN_8";
					break;

				case "B":
					name = "EAN_13";
					break;

				case "O":
					name = "INDUSTRY";
					break;

				case "N":
					name = "ITF";
					break;
				}
								
				if (globe.activity == null) {
					return;
				}
				
				// With no focused input, or with an unknown symbology, the value goes to ValueSet
				// without the symbology check.
				if (globe.activity.onfoucsInput == null
						|| name.equals("")) {
					globe.activity.hander.post(new ValueSet(barcode, name, globe));
					return;
				}

				// The focused input's code entity decides whether this symbology is accepted; if
				// it is not, a dialog is shown and nothing is entered.
				if (!globe.activity.onfoucsInput.getIe().getCodeEntity()
						.compare(name)) {
					globe.activity.hander.post(new Runnable() {
						@Override
						public void run() {
							globe.activity.onfoucsInput.showDialog(globe.activity
									.getResources().getString(
											R.string.type_not_support));
						}
					});
					return;
				}

				globe.activity.hander.post(new ValueSet(barcode, name, globe));
			} else {
				showToast("resultCode = " + resultCode
						+ ",resultCodeExtended = " + resultCodeExtended);
			}
		}
	};

    /**********************************************************************************/
    /**                                                                              **/
    /**                                   StopBarcodeStreaming Event                 **/
    /**                                                                              **/
    /**********************************************************************************/
	private ReadBarcodeCallback mStopReadBarcodeCallBack = new ReadBarcodeCallback() {

		@Override
		public void onCallback(HashMap<String, String> info, int resultCode, int resultCodeExtended) {
			// Only failures to stop are reported.
			if (resultCode != 0) {
				showToast("resultCode = " + resultCode
						+ ",resultCodeExtended = " + resultCodeExtended);	
			}
		}
	};

    /***********************************************************************************/
    /**                                                                               **/
    /**                                 BatteryLevel                                  **/
    /**                                                                               **/
    /**********************************************************************************/
	private BatteryLevelCallback mBatteryLevelCallback = new BatteryLevelCallback() {
		
		@Override
		public void onCallback(int batteryLevel, int result, int resultExtended) {
            // Failed reads, and calls made without a callback, are dropped, so the caller gets no
            // reply.
            if (result == 0) {
            	if(mBatteryCallback != null){
            		mBatteryCallback.onResult(batteryLevel);
            	}
            }
		}
	};

    /***********************************************************************************/
    /**                                                                               **/
    /**                                 FirmwareVer                                   **/
    /**                                                                               **/
    /**********************************************************************************/
    private FirmwareVerCallback mFirmwareVerCallback = new FirmwareVerCallback() {
        @Override
        public void onCallback(String direction, int retCode, int errorInfo) {
            if (retCode != 0) {
                return;
            }
            int capacityStr = 36;
            int capacityEnd = 39;
            // Characters 36 to 38 of the firmware string, trimmed, become the power type; the
            // string must be at least 39 characters long or substring throws.
            mPowerType = direction.substring(capacityStr, capacityEnd).trim();
        }

    };

}
