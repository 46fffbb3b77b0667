package jp.co.talvito;
import android.media.MediaPlayer;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.FWUpdateEventHandler;
import jp.co.talvito.callback.FWUpdateResultCallbackHandler;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.model.TagPack;

/**
 * Drives one reader: commands wait in inputQueue, and at most one at a time is in flight in
 * currentExecCommandQueue, where replies and timeouts find it.
 */
class UF2200Device extends AbstractDevice {

    /** Start of class const */
    static final Object mLock = new Object();
    private static final String SOUND_PATH = "/TEC/sound/";
    private static final String SDK_SETTING_PATH = "/TEC/SDK/";
    private static final String SDK_SETTING_FILENAME = "settings.txt";

    private static final String KEY_SDK_SOUNDFILE1 = "SoundFile1";
    private static final String KEY_SDK_SOUNDFILE2 = "SoundFile2";
    private static final String KEY_SDK_SOUNDMODE = "SoundMode";

    private static final String KEY_DEFAULT_SOUNDFILE1 = "default1.mp3";
    private static final String KEY_DEFAULT_SOUNDFILE2 = "default2.mp3";
    static final Object mTriggerLock = new Object();
    private static final String KEY_DEFAULT_SOUNDFILE1_NAME = "default1";
    private static final String KEY_DEFAULT_SOUNDFILE2_NAME = "default2";
    private static final String KEY_DEFAULT_SOUNDFILE_DIRECTORY = "raw";
    private static final String KEY_DEFAULT_SOUNDMODE = "0";
    private static final String COMMA = ",";
    /**
     * Shifting the masked value right by MOVE_TAG_SPEED gives 0..7. The Miller field shifted by
     * MOVE_MILLER_SUBCARRIER gives 0..3.
     */
    public static final int MASK_TAG_SPEED = 0x00000700;
    public static final int MOVE_TAG_SPEED = 8;
    public static final int MASK_MILLER_SUBCARRIER = 0x00030000;
    public static final int MOVE_MILLER_SUBCARRIER = 16;
    /**
     * Equals MASK_TAG_SPEED | MASK_MILLER_SUBCARRIER (0x700 | 0x30000 = 0x30700), so both fields
     * can be cleared together.
     */
    public static final int MASK_TAG_READMODE = 0x00030700;
    private static final String NEWLINE = "\n";
    private static final int PW_LEN = 4;

    protected static int FWVER_SIZE = 52;
    protected static int FWVER_ADDR = 256;
    protected static int TEXT_MAXSIZE = 413696;
    protected static int WRTENDFLG_SIZE = 2;
    protected static int CSUMDATA_SIZE = 2;
    protected static int SIZEINFO_SIZE = 4;
    protected static int SIZEINFO_ADDR = 308;
    /**
     * Follows the previous block directly: FWVER_ADDR 256 + FWVER_SIZE 52 = SIZEINFO_ADDR 308, and
     * 308 + SIZEINFO_SIZE 4 = WRTENDFLG_ADDR 312. Changing one address or size breaks the layout
     * unless the others move with it.
     */
    protected static int WRTENDFLG_ADDR = 312;
    protected static int WRTENDFLG_DATA1 = 90;
    protected static int WRTENDFLG_DATA2 = 165;
    protected static int FWVersionNameOffset = 3;
    protected static int HardwareNameSize = 13;
    protected static int ModelNameSize = 20;
    protected static int RegionNameSize = 4;
    protected static int FWVersionSize = 5;
    protected static int FWVersionDateSize = 10;
    protected static int CompareModelNameSize = 20;

    private boolean adjustData;
    private boolean bitshift;
    private int condition;
    private int dataOffsetVal;
    private String filterAll;
    private boolean filterDisable;
    private int isSameBarcode;
    private int mAsyncProcResultCode;
    private int mAsyncProcResultCodeExtended;
    private String mFirmVer;
    private Semaphore mSemaphore;
    private Semaphore mSemaphoreFWDownLoad;
    private Semaphore mSemaphoreGetFWSettings;
    private Semaphore mSemaphoreUpdateFW;
    String mTarget;
    private String m_soundfile1;
    private String m_soundfile2;
    private int m_soundmode;
    long m_ulPGM_END_ADD;
    private int offset;
    private String preBarcodeData;
    private int putByteSize;
    private int putSize;
    private int readFilterSetVal;
    private int readMSSVal;
    private int readMSVal;
    private int readMaskOffsetVal;
    private int readOffsetVal;
    private int readPVal;
    private int readSizeVal;
    private FWUpdateResultCallbackHandler resultCallbackHandler;
    private String strFWfile;
    private FWUpdateEventHandler updateEventHandler;

    private BluetoothConnection bluetoothConnection = null;
    protected DeviceListener listener = null;

    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<CommandBean>();
    /**
     * The head of this queue is the command the receive and timeout callbacks resolve. It is only
     * added to by the send thread while the queue is empty.
     */
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<CommandBean>();

    private HashMap<String, TagPack> dataEventBuffar = new HashMap<String, TagPack>();
    private HashMap<String, Date> twiceDuplicateBuffar = new HashMap<String, Date>();
    private DataEventHandler dataEventHandler = null;
    private ResultCallback stopCallback = null;
    private boolean stopReqFlg = false;
    AplResultBean masterTDRet = null;

    protected boolean requestBreak = false;
    public int mPhaseReport = 0;
    public int mRssiReport = 0;
    public int mAntennaReport = 0;
    public int mDuplicationCheck = 0;

    /**
     * Lets only one tag-read packet at a time be merged into masterTDRet.
     */
    private Semaphore mPhaseSemaphore = new Semaphore(1);


    private Boolean mOldFWVersion = false;
    private Boolean mReportFRCrssi = false;
    private Boolean mReportSW0rssi = false;


    private boolean modeChangingFlag = false;

    /**
     * トリガSW状態監視用
     */
    private Timer monitoringTriggerSwStateTimer = null;                          // タイマ
    private MonitoringTriggerSwStateTask monitoringTriggerSwStateTask = null;    // タイマタスク
    private boolean monitoringTriggerSwStateMode = false;
    private int triggerSwState = -1;

    private boolean sendCommandRunnableAbortFlag = false;

    /*
     * 送信スレッド処理
     */
    private Runnable sendCommandRunnable = new Runnable() {
        @Override
        public void run() {
            Log.info("送信スレッド開始");

            boolean result = false;
            int timeout = 0;
            CommandBean input = null;
            CommandBean current = null;

            // The loop has no wait, so it polls both queues continuously until aborted or the
            // connection state leaves 1.
            while (!sendCommandRunnableAbortFlag) {
                // 非同期のBluetooth接続状態チェック（1:接続中）
                if (RfidProperty.getConnectionState() != 1) {
                    Log.info("ConnectStateOfflineによる、送信スレッド停止");
                    return;
                }
                // 現在、実行中のコマンドがなければ、新しいコマンドを実行
                if (currentExecCommandQueue.isEmpty()) {
                    // 新しいコマンドを取り出す
                    input = inputQueue.poll();
                    if (input != null) {
                        // This marker ends a break: every command queued before it while
                        // requestBreak was set is answered with 155 and never sent.
                        if (input.getCommandType() == CommandBean.CommandType.CommandTypeBreakEnd) {
                            Log.debug("中断フラグを落として中断終了");
                            requestBreak = false;
                        } else {

                            // 実行しないコマンドを除外する
                            if (requestBreak) {
                                AplResultBean ret = new AplResultBean(input);
                                ret.setResultCode(155, 0);
                                fireCallback(ret);
                            } else {


                                timeout = input.getTimeout();
                                result = sendCommandEx(input, timeout);
                                if (result == false) {
                                    // 送信失敗
                                    AplResultBean ret = new AplResultBean(input);
                                    fireCallback(ret);
                                } else {
                                    // 送信成功
                                    if (input.getCommandType() != CommandBean.CommandType.CommandTypeRestartFirmWare) {
                                        // A firmware restart is not kept in flight, so no reply is
                                        // matched to it and the next command can be sent at once.
                                        currentExecCommandQueue.offer(input);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 連続読み込みのコマンドを再度＋自動追加された読み込みコマンドの確認を行う
                    if (input != null) {
                        current = currentExecCommandQueue.peek();
                        // input holds the last command this loop sent. When the in-flight head
                        // differs from it, the head is sent once, then remembered so it is not
                        // sent again.
                        if (!input.equals(current)) {
                            if (current != null) {
                                timeout = current.getTimeout();
                                result = sendCommandEx(current, timeout);
                                if (result == false) {
                                    Log.error("コマンド送信失敗");
                                    AplResultBean ret = new AplResultBean(current);
                                    fireCallback(ret);
                                    // A failed resend is reported and dropped so the queue can
                                    // move on.
                                    currentExecCommandQueue.remove(current);
                                }
                            }
                            input = current;
                        }
                    }
                }
            }
            Log.info("sendCommandRunnableAbortFlagによる、送信スレッド停止");
        }

    };

    /** コンストラクタ */
    public UF2200Device(DeviceListener listener) {
        bluetoothConnection = new BluetoothConnection(bluetoothConnectionListener);

        // Listenerの設定
        this.listener = listener;

        // Clears anything left over so a new instance never starts with stale commands.
        inputQueue.clear();
        currentExecCommandQueue.clear();

        setFWDownLoadParam();

    }

    /** リスナオブジェクト */
    protected ConnectionListener bluetoothConnectionListener = new ConnectionListener() {
        public void onStateChanged(int state) {

            // 接続状態によって、ConnectState変更
            if (state == 2) {
                Log.info("STATE_CONNECTED");
                RfidProperty.setConnectionState(1);

                // 送信スレッドの開始
                sendCommandRunnableAbortFlag = false;
                // The abort flag must be cleared before the start, or the new thread leaves its
                // loop at once.
                new Thread(sendCommandRunnable).start();

            } else if (state == 0) {
                Log.info("STATE_NONE");

                // 送信スレッドの停止
                sendCommandRunnableAbortFlag = true;

                // Stopped before the queues are cleared and the state set to 2. The send thread
                // also exits on its own once the state is no longer 1.
                stopContinuousTask();

                // 送受信キューのクリア
                inputQueue.clear();
                currentExecCommandQueue.clear();

                // ConnectStateの変更
                RfidProperty.setConnectionState(2);

                // m_isStopReadBarcodeをTRUEにする
                // 接続失敗・接続解除時は無条件で実施。
                synchronized (UF2200Device.mLock) {
                    m_isStopReadBarcode = true;
                }


            } else if (state == 4) {
                Log.info("STATE_USB_DISCONNECTED");
                // A USB disconnect is ignored unless the current communication mode is USB.
                if (RfidProperty.getCommunicationMode() == TecRfidSuite.CommunicationMode.COMMUNICATION_MODE_USB.getInt()) {

                    // 送信スレッドの停止
                    sendCommandRunnableAbortFlag = true;

                    stopContinuousTask();

                    // 送受信キューのクリア
                    inputQueue.clear();
                    currentExecCommandQueue.clear();

                    // ConnectStateの変更
                    RfidProperty.setConnectionState(2);

                    // m_isStopReadBarcodeをTRUEにする
                    // 接続失敗・接続解除時は無条件で実施。
                    synchronized (UF2200Device.mLock) {
                        m_isStopReadBarcode = true;
                    }

                }
            } else if (state == 3) {
                Log.info("STATE_USB_CONNECTED");
            }

            // The outer listener hears of every state only after the internal handling above.
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }

        public void onReceivePacket(byte[] data) {
            AplResultBean ret = null;
            byte[] tid = new byte[]{0x54, 0x44};
            byte[] beforeTidUsb = new byte[]{0x54, 0x44, 0x2C, 0x65, 0x3A};

            int slaveIdx = 0;
            boolean exeCallBack = false;


            // Every packet is matched to the command in flight. With none in flight, the packet is
            // dropped.
            CommandBean current = currentExecCommandQueue.peek();

            if (current != null) {
                String tmpstr = "";

                CommandBean.CommandType commandType = current.getCommandType();


                // FWアップデート用の受信処理
                if (commandType == CommandBean.CommandType.CommandTypeStartTecBoot
                        || commandType == CommandBean.CommandType.CommandTypeEraseFirmwareProgram
                        || commandType == CommandBean.CommandType.CommandTypeSendText
                        || commandType == CommandBean.CommandType.CommandTypeWriteProgramData
                        || commandType == CommandBean.CommandType.CommandTypeCompleteDLFirmware) {
                    // Firmware-download replies must be a single byte, formatted as two upper-case
                    // hex digits (byte 0x0A gives "0A"). Any other length is only logged, and the
                    // command stays in flight until a reply or timeout resolves it.
                    if (data.length == 1) {
                        tmpstr = String.format("%02X", data[0]);
                        CommandAnalyzer execLog = new CommandAnalyzer(current, tmpstr);
                        ret = execLog.analyze();
                        if (ret != null) {

                            fireCallback(ret);
                            currentExecCommandQueue.poll();
                        }
                    } else {
                        Log.error("received invalid response. commandType:" + commandType);
                    }
                } else if (commandType == CommandBean.CommandType.CommandTypeReadTagID
                        || commandType == CommandBean.CommandType.CommandTypeReadTagContinius) {
                    try {
                        Log.debug("Start waiting");
                        mPhaseSemaphore.acquire();
                        Log.debug("Stop waiting");
                        // A packet equal to the two-byte tid marker ends the read and triggers the
                        // callback.
                        if (Arrays.equals(tid, data)) {
                            exeCallBack = true;
                        } else {
                            // Packets starting with the five-byte beforeTidUsb prefix only pass on
                            // their result code; their tags are not merged.
                            if (Util.startsWith(data, 0, beforeTidUsb)) {
                                slaveIdx = 1;
                            }
                        }
                        CommandAnalyzer execLog;
                        // mLock is static, so this construction, which takes dataEventBuffar and
                        // the report settings, is serialised across all devices.
                        synchronized (mLock) {
                            execLog = new CommandAnalyzer(current, data, dataEventBuffar, mPhaseReport, mRssiReport, mAntennaReport, mDuplicationCheck);
                        }
                        ret = execLog.analyze();

                        if (ret != null) {
                            // Results accumulate in masterTDRet over several packets. The first
                            // non-null result becomes the base for later ones.
                            if (masterTDRet == null) {
                                masterTDRet = ret;
                            } else {
                                if (slaveIdx == 0) {
                                    HashMap<String, TagPack> map = masterTDRet.getTagList();
                                    HashMap<String, TagPack> map2 = ret.getTagList();

                                    if (map2 != null) {
                                        // Tags already in the map are overwritten by later entries
                                        // with the same key.
                                        map.putAll(map2);
                                    }
                                    masterTDRet.setTagList(map);
                                } else {
                                    masterTDRet.setResultCode(ret.getResultCode(), ret.getResultCodeExtended());
                                }
                            }

                            // A non-zero result code also ends the read early. masterTDRet is
                            // reset so the next read starts empty.
                            if (exeCallBack == true || masterTDRet.getResultCode() != 0) {
                                fireCallback(masterTDRet);
                                masterTDRet = null;
                                currentExecCommandQueue.poll();
                            }
                        }

                        // Not reached when acquire is interrupted, which is correct because no
                        // permit is then held.
                        mPhaseSemaphore.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.error(e.getMessage());
                    }

                } else {
                    String tmpstr2 = "";
                    try {
                        // UTF-8 is always supported by the platform, so the empty-string fallback
                        // is not reached in practice.
                        tmpstr2 = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.error("受信データ文字列変換失敗 " + e.getMessage());
                    }

                    CommandAnalyzer execLog = new CommandAnalyzer(current, tmpstr2);

                    ret = execLog.analyze();
                    // A null analysis leaves the command in flight to wait for more packets.
                    if (ret != null) {
                        fireCallback(ret);
                        currentExecCommandQueue.poll();
                    }
                }

            }
        }

        public void onTimeout(boolean timeoutCheckMode) {

            // The in-flight command is removed before reporting, so the send thread can go on.
            // requestBreak takes precedence over the timeout codes.
            CommandBean current = currentExecCommandQueue.poll();
            if (current != null) {
                AplResultBean ret = new AplResultBean(current);
                if (requestBreak) {
                    ret.setResultCode(155, 0);
                } else {
                    if (timeoutCheckMode) {
                        ret.setResultCode(154, 0);
                    } else {
                        ret.setResultCode(112, 0);
                    }

                }
                fireCallback(ret);
            }
        }

        public void onConnected(String name) {
        }

        public void onConnectionFailed() {
        }

        // As with timeouts, a pending break turns the result into 155 instead of 107.
        public void onConnectionLost() {
            // 実行中コマンドを取り出して、削除する
            CommandBean current = currentExecCommandQueue.poll();
            if (current != null) {
                AplResultBean ret = new AplResultBean(current);
                if (requestBreak) {
                    ret.setResultCode(155, 0);
                } else {
                    ret.setResultCode(107, 0);
                }
                fireCallback(ret);
            }
        }
    };

    /** 接続先情報 */
    protected String connectAddress = "";

    private boolean isConnectiongTimeout = false;

    private int iRtn = -1;
    private ReadBarcodeCallback m_ReadBarcodeCallback = null;	      // リスナの処理メソッド格納用　初期化
    protected boolean m_isStopReadBarcode = true;       // 共有フラグ
    MediaPlayer mp = null;

    private int readValPCW = 0;
    private HashMap<String, Integer> mapWriteValue = null;
    private int setPCWD70ResultCode = 0;
    private String mRegName = "";
    private int mResultCode = 0;

    /*
     * ファームウェア更新スレッド処理
     */
    private Runnable updateFWRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step runs only if the one before returned 0. The first failure is reported once
            // through resultCallbackHandler, and the thread ends there.
            try {
                String currentVersion = getFirmwareVerPrivateMethod();
                if (currentVersion == null) {
                    Log.error("getFirmwareVerPrivateMethod() error");
                    resultCallbackHandler.onCallback("", mAsyncProcResultCode, mAsyncProcResultCodeExtended);
                    return;
                }
                Log.info("currentVersion:" + currentVersion);

                int openDeviceResult = compareOpenDevice(openDeviceName, currentVersion);
                if (openDeviceResult != 0) {
                    Log.error("compareOpenDevice() error");
                    resultCallbackHandler.onCallback("", openDeviceResult, 0);
                    return;
                }

                int checkSumResult = fwCheckSum(strFWfile);
                if (checkSumResult != 0) {
                    Log.error("fwCheckSum() error");
                    // The extended code tells the failed step apart: 1 checksum, 2 conversion, 3
                    // file/device comparison.
                    resultCallbackHandler.onCallback("", checkSumResult, 1);
                    return;
                }

                ArrayList<String> fileVersions = new ArrayList<String>();
                int convertResult = fileConvert(strFWfile, fileVersions, false);
                if (convertResult != 0) {
                    Log.error("fileConvert() error");
                    resultCallbackHandler.onCallback("", convertResult, 2);
                    return;
                }
                Log.info("arrayFileFWVersion = " + fileVersions);
                Log.info("convertData.length = " + convertData.length);

                int compareResult = compareFWFileDevice(fileVersions.get(0), currentVersion);
                if (compareResult != 0) {
                    Log.error("compareFWFileDevice() error");
                    resultCallbackHandler.onCallback("", compareResult, 3);
                    return;
                }

                // 書き換え不要な場合は成功として終了
                if (hiLowVersion(fileVersions.get(0), currentVersion, false) != 0) {
                    // A non-zero hiLowVersion result with the last argument false means the device
                    // needs no rewrite. The update is then reported as a success with an empty
                    // name.
                    Log.info("no rewriting required.");
                    resultCallbackHandler.onCallback("", 0, 0);
                    return;
                }

                // Registers are backed up and written out before programming, so they can be
                // restored after the reboot.
                HashMap<String, Integer> registerMap = new HashMap<String, Integer>();
                int backupResult = backupFWRegister(registerMap);
                if (backupResult != 0) {
                    Log.error("backupFWRegister error");
                    resultCallbackHandler.onCallback("", backupResult, 0);
                    return;
                }

                int writeRegisterResult = writeFWRegisterFile(registerMap);
                if (writeRegisterResult != 0) {
                    Log.error("writeFWRegisterFile error");
                    resultCallbackHandler.onCallback("", writeRegisterResult, 0);
                    return;
                }

                // On a failure here or in the reboot wait, restartFirmware is called after the
                // callback to bring the device back up.
                int programResult = programDll();
                if (programResult != 0) {
                    Log.error("programDll error");
                    resultCallbackHandler.onCallback("", programResult, mAsyncProcResultCodeExtended);
                    restartFirmware();
                    return;
                }

                int rebootResult = waitRebootComplete();
                if (rebootResult != 0) {
                    Log.error("waitRebootComplete error");
                    resultCallbackHandler.onCallback("", rebootResult, 0);
                    restartFirmware();
                    return;
                }

                String updatedVersion = getFirmwareVerPrivateMethod();
                if (updatedVersion == null) {
                    Log.error("getFirmwareVerSync() error");
                    resultCallbackHandler.onCallback("", mAsyncProcResultCode, mAsyncProcResultCodeExtended);
                    return;
                }
                Log.info("currentVersion:" + updatedVersion);

                // With the last argument true, any non-zero result means the device does not
                // report the expected version after the update.
                int versionResult = hiLowVersion(fileVersions.get(0), updatedVersion, true);
                if (versionResult != 0) {
                    Log.error("Unexpected version. currentVersion:" + updatedVersion);
                    resultCallbackHandler.onCallback("", versionResult, 0);
                    return;
                }

                int restoreResult = restoreDeviceResisterSettings(registerMap);
                if (restoreResult != 0) {
                    Log.error("restoreDeviceResisterSettings error");
                    resultCallbackHandler.onCallback("", restoreResult, 0);
                    return;
                }

                // ハードウェア名からバージョン日付までを切り出して通知
                String versionName = updatedVersion.substring(FWVersionNameOffset,
                        FWVersionNameOffset + HardwareNameSize + ModelNameSize + RegionNameSize
                                + FWVersionSize + FWVersionDateSize);
                // versionName starts at index 3 and is 13+20+4+5+10 = 52 characters long, ending
                // before index 55. updatedVersion must hold at least 55 characters, or substring
                // throws.
                resultCallbackHandler.onCallback(versionName, 0, 0);
            } catch (IOException e) {
                Log.error(e.getMessage());
                // An IOException in any step is reported as 201 with extended code 0.
                resultCallbackHandler.onCallback("", 201, 0);
                return;
            } finally {
                Log.info("End");
            }
        }
    };

    private String openDeviceName = "";
    long m_ulPGM_START = 0L;
    private byte[] convertData = null;
    private int onReadConfigurationResultCode = -1;
}
