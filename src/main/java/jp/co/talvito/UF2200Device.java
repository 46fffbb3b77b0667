package jp.co.talvito;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import jp.co.talvito.callback.AntennaDuplicateCheckCallback;
import jp.co.talvito.callback.AntennaPolarizationCallback;
import jp.co.talvito.callback.BatteryExtendedDataCallback;
import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.BatteryReadCallback;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.EndCallback;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.ExtendedEPCCallback;
import jp.co.talvito.callback.FWUpdateEventHandler;
import jp.co.talvito.callback.FWUpdateResultCallbackHandler;
import jp.co.talvito.callback.FilterInfoCallback;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.FlagABCallback;
import jp.co.talvito.callback.FrequencyCallback;
import jp.co.talvito.callback.MisreadingPreventionSettingsCallback;
import jp.co.talvito.callback.PowerCallback;
import jp.co.talvito.callback.QValueCallback;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.ResultTagCallback;
import jp.co.talvito.callback.RssiCallback;
import jp.co.talvito.callback.SavingEnergyCallback;
import jp.co.talvito.callback.SessionIDCallback;
import jp.co.talvito.callback.ThermalControlCallback;
import jp.co.talvito.callback.TriggerEventHandler;
import jp.co.talvito.callback.TriggerEventResultHandler;
import jp.co.talvito.callback.TriggerSwModeCallback;
import jp.co.talvito.callback.USBChargingCallback;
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
            if (state == BluetoothConnection.STATE_CONNECTED) {
                Log.info("STATE_CONNECTED");
                RfidProperty.setConnectionState(1);

                // 送信スレッドの開始
                sendCommandRunnableAbortFlag = false;
                // The abort flag must be cleared before the start, or the new thread leaves its
                // loop at once.
                new Thread(sendCommandRunnable).start();

            } else if (state == BluetoothConnection.STATE_NONE) {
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






    private void monitoringTriggerSwTaskCancel() {
        if (null != monitoringTriggerSwStateTask) {
            monitoringTriggerSwStateTask.cancel();
            monitoringTriggerSwStateTask = null;
        }
        if (null != monitoringTriggerSwStateTimer) {
            monitoringTriggerSwStateTimer.cancel();
            monitoringTriggerSwStateTimer = null;
        }
        monitoringTriggerSwStateMode = false;
        triggerSwState = -1;
        Log.debug("トリガ監視停止");
    }

    private void scheduleOnce(final TimerTask task, long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                task.run();
            }
        }, delay);
    }

    private void closeStreams(Closeable... streams) {
        for (Closeable c : streams) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    private boolean sendCommandEx(
            CommandBean bean, int timeout) {

        String command = "";
        switch (bean.getCommandType()) {
            case CommandTypeStartTecBoot:
            case CommandTypeEraseFirmwareProgram:
            case CommandTypeCompleteDLFirmware:
            case CommandTypeWriteProgramData:
            case CommandTypeRestartFirmWare:
                command = bean.getCommand();
                break;
            case CommandTypeSendText:
                char[] ascii = bean.getCommand().toCharArray();
                byte[] data = new byte[ascii.length / 2];

                Asc_Hex_Byte_Data(ascii, data, 0);

                return sendData(data, timeout);
            default:
                command = "\u0002" + bean.getCommand() + checksum("\u0002" + bean.getCommand()) +
                        "\u0003";
                break;
        }

        return sendMessage(command, timeout);
    }


    protected boolean sendMessage(String command, int timeout) {
        if (command.length() > 0) {
            Log.info("送信コマンド = " + command);
            byte[] bytes = command.getBytes(Charset.forName("UTF-8"));
            return bluetoothConnection.write(bytes, timeout);
        } else {
            return false;
        }
    }

    protected boolean sendData(byte[] data, int timeout) {
        return bluetoothConnection.write(data, timeout);
    }


    private String checksum(String string) {
        int sum = 0;
        for (int i = 0; i < string.length(); i++) {
            sum += string.charAt(i);
        }
        String hex = Integer.toHexString(sum % 256);

        hex = (hex.length() == 1 ? "0" + hex : hex);
        return hex;
    }






    private void fireCallback(AplResultBean bean) {

        Log.debug("fireCallback コールバック発行");


        int errorcode = bean.getResultCode();
        RfidProperty.setResultCode(errorcode);

        int resultCodeExtended = bean.getResultCodeExtended();
        RfidProperty.setResultCodeExtended(resultCodeExtended);


        if (this.requestBreak) {
            bean.setResultCode(155, 0);
            errorcode = bean.getResultCode();
            resultCodeExtended = bean.getResultCodeExtended();
        }

        switch (bean.getCallbackType()) {
            case CallBackTypeStartReadBarcodeCallback: {
                Log.debug("CallBackTypeStartReadBarcodeCallback");
                ReadBarcodeCallback callback =
                        (ReadBarcodeCallback) bean.getCallback();
                if (callback != null) {

                    HashMap<String, String> data = bean.getBarcodeData();


                    if (data != null) {
                        String typeName = data.get("Type");
                        String length = data.get("Length");
                        String barcodeData = data.get("Barcode");
                        if (typeName != null && length != null && barcodeData != null) {
                            typeName = convertUF2200BarcodeType(typeName, Integer.parseInt(length), barcodeData);
                            data.put("Type", typeName);
                        }
                    }

                    Log.info("コールバック 開始");
                    callback.onCallback(data, errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeStopReadBarcodeCallback: {
                Log.debug("CallBackTypeStopReadBarcodeCallback");
                ReadBarcodeCallback callback =
                        (ReadBarcodeCallback) bean.getCallback();
                if (callback != null) {

                    HashMap<String, String> data = bean.getBarcodeData();


                    Log.info("コールバック 開始");
                    callback.onCallback(data, errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeResultCallbackHandler: {
                ResultCallback callback =
                        (ResultCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeResultTagCallbackHandler: {
                ResultTagCallback callback =
                        (ResultTagCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(errorcode,
                            resultCodeExtended, bean.getTagList());
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeReadUserData: {
                ReadUserDataListener callback =
                        (ReadUserDataListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadUserData(bean.getStringData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeReadTIDData: {
                ReadTIDDataListener callback =
                        (ReadTIDDataListener) bean.getCallback();
                if (callback != null) {
                    Log.info("Callback Start.");
                    callback.onReadTIDData(bean.getStringData(), errorcode, resultCodeExtended);
                    Log.info("Callback Ended.");
                }
            }
            break;
            case CallBackTypeConfigurationRead: {
                ConfigurationReadListener callback =
                        (ConfigurationReadListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadConfiguration(bean.getIntData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeConfigurationWrite: {
                ConfigurationWriteListener callback =
                        (ConfigurationWriteListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteConfiguration(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeConfigurationReadForFrequency: {
                ConfigurationReadFrequencyListener callback =
                        (ConfigurationReadFrequencyListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadConfigurationFrequency(bean.getIndividualIndex(), bean.getFrequencyChannelList(),
                            errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeConfigurationWriteForFrequency: {
                ConfigurationWriteFrequencyListener callback =
                        (ConfigurationWriteFrequencyListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteConfigurationFrequency(bean.getIndividualIndex(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeRssiCallback: {
                RssiCallback callback = (RssiCallback) bean.getCallback();
                if (null != callback) {
                    HashMap mapData = bean.getMapData();
                    HashMap responseParam;
                    if (null != mapData) {
                        responseParam = new HashMap<>(mapData);
                    } else {
                        responseParam = new HashMap<>();
                    }

                    Log.info("コールバック 開始");
                    callback.onCallback(responseParam, errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeFirmwareVerCallback: {
                FirmwareVerCallback callback =
                        (FirmwareVerCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(bean.getStringData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeWriteMemory: {
                WriteMemoryListener callback =
                        (WriteMemoryListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteMemory(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeReadMemory: {
                ReadMemoryListener callback =
                        (ReadMemoryListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadMemory(bean.getMemoryData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeBatteryLevelCallback: {
                BatteryLevelCallback callback =
                        (BatteryLevelCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(bean.getIntData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeTriggerSwStateCallback: {
                TriggerEventResultHandler callback =
                        (TriggerEventResultHandler) bean.getCallback();
                if (callback != null) {
                    int triggerSwStateNow = -1;
                    if (0 != errorcode) {
                        Log.info("コールバック 開始");
                        callback.onEvent(0, errorcode, resultCodeExtended);
                        Log.info("コールバック 終了");
                        return;
                    } else {
                        triggerSwStateNow = bean.getTriggerSwStateNow();
                    }


                    if (triggerSwState == -1) {
                        Log.debug("初回トリガ状態");
                        triggerSwState = triggerSwStateNow;

                        Log.info("コールバック 開始");
                        callback.onEvent(triggerSwStateNow, errorcode, resultCodeExtended);
                        Log.info("コールバック 終了");
                        return;
                    }


                    {
                        int triggerSwStateChange = bean.getTriggerSwStateChange();
                        if (triggerSwStateChange != -1) {
                            if (triggerSwState != triggerSwStateChange) {
                                Log.debug("bがある前回イベントとaを比較し変化がある場合");
                                triggerSwState = triggerSwStateChange;

                                Log.info("コールバック 開始");
                                callback.onEvent(triggerSwStateChange, errorcode, resultCodeExtended);
                                Log.info("コールバック 終了");
                            }
                        }
                    }

                    if (triggerSwState != triggerSwStateNow) {
                        Log.debug("bがない前回イベントとaを比較し変化がある場合");
                        triggerSwState = triggerSwStateNow;

                        Log.info("コールバック 開始");
                        callback.onEvent(triggerSwStateNow, errorcode, resultCodeExtended);
                        Log.info("コールバック 終了");
                        return;
                    }
                }
            }
            break;
            case CallBackTypeBatteryReadCallback: {
                BatteryReadCallback callback =
                        (BatteryReadCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("Callback Start.");
                    callback.onCallback(bean.getIntData(), errorcode, resultCodeExtended);
                    Log.info("Callback Ended.");
                }
            }
            break;
            case CallBackTypeReadMemoryLong: {
                ReadMemoryLongListener callback =
                        (ReadMemoryLongListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadMemory(bean.getMemoryDataLong(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeWriteMemoryLong: {
                WriteMemoryLongListener callback =
                        (WriteMemoryLongListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteMemory(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            default:
                break;
        }

    }


    private void optimizeBuffar() {

        int timeout = CenterManager.getOptionValue("TwiceDuplicateTime");
        Date now = new Date();
        HashMap<String, Date> copiedBuffar = new HashMap<>(twiceDuplicateBuffar);


        for (Map.Entry<String, Date> entry : copiedBuffar.entrySet()) {


            if (now.getTime() - entry.getValue().getTime() > timeout) {
                twiceDuplicateBuffar.remove(entry.getKey());
            }
        }


        int size = CenterManager.getOptionValue("TwiceDuplicateBufLen");
        if (twiceDuplicateBuffar.size() > size) {
            twiceDuplicateBuffar.clear();
        }

    }



    @Override
    public boolean connect(String deviceAddress) {
        connectAddress = deviceAddress;
        return bluetoothConnection.connect(deviceAddress);
    }

    @Override
    public void dissconnect() {
        bluetoothConnection.dissconnect();
    }

    @Override
    public int clearInput() {
        synchronized (mLock) {
            dataEventBuffar.clear();
        }
        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int clearOutput() {

        requestBreak = true;

        CommandBean bean = new CommandBean("", CommandBean.CommandType.CommandTypeBreakEnd, null,
                null, 0);

        if (!inputQueue.offer(bean)) {
            requestBreak = false;
            return Util.resultCodeSetter(106, 0);
        }


        if (null != bluetoothConnection) {
            bluetoothConnection.abort();
        }

        return Util.resultCodeSetter(0, 0);

    }




    @Override
    public int disableTag(String tagID, int targetTimeout, String killPassword,
                          ResultCallback callback) {


        if (tagID == null || tagID.length() < 1) {
            Log.error("パラメータ tagIDが無い");
            return Util.resultCodeSetter(153, 0);
        }

        if (!Util.isHexString(tagID)) {
            Log.error("パラメータ tagIDがHEX文字列でない");
            return Util.resultCodeSetter(153, 0);
        }


        // -1 leaves the timeout unspecified
        if (targetTimeout != -1) {
            if (targetTimeout < 6000 || targetTimeout > 600000) {
                Log.error("タイムアウトのパラメータ異常 =" + targetTimeout);
                return Util.resultCodeSetter(153, 1);
            }
        }


        if (killPassword == null || killPassword.length() < 1) {
            Log.error("パラメータ killpasswordが無い");
            return Util.resultCodeSetter(153, 2);
        }

        if (killPassword.length() != 8) {
            Log.error("パスワードkillPasswordの長さは8バイト固定です。" + killPassword.length());
            return Util.resultCodeSetter(153, 2);
        }

        if (!Util.isHexString(killPassword)) {
            Log.error("パラメータ killPasswordがHEX文字列でない");
            return Util.resultCodeSetter(153, 2);
        }

        if (killPassword.replace("0", "").length() == 0) {
            Log.error("パラメータ killPasswordにALL0は許されません killPassword=" +
                    killPassword);
            return Util.resultCodeSetter(153, 2);
        }

        String command = CommandGenerator.genDisableTagCommand(tagID, killPassword);

        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeDisableTag, callback,
                CommandBean.CallBackType.CallBackTypeResultCallbackHandler, targetTimeout);
        if (!inputQueue.offer(bean)) {
            Log.error("キューへの追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }   // 実行中の処理から追加されるコマンドのキュー

    /*********************************************************/
    /* タグID読み取りコマンド キュー受付                        */
    /*********************************************************/
    private int readTagIDs(boolean useExecQueue, int readMode, byte[] filterTagId, byte[] filterMask, int timeout, ResultTagCallback callback) {
        // Only queues the command. A return of 0 means the command was queued, 106 means the offer
        // failed, and the read result arrives later through callback.
        String cmd = CommandGenerator.genReadTagCommand(readMode);
        CommandBean bean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeReadTagID, callback, CommandBean.CallBackType.CallBackTypeResultTagCallbackHandler, filterTagId, filterMask, timeout);
        if (useExecQueue) {
            // 実行中の処理からの呼び出しは実行中キューに追加する
            if (!this.currentExecCommandQueue.offer(bean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!this.inputQueue.offer(bean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    /*********************************************************/
    /* ロックコマンド                                          */
    /*********************************************************/
    /**
     * ロック状態変更コマンド
     *
     * @param tagID          ロック対象のタグ識別ID
     * @param timeout        タイムアウト
     * @param accessPassword 認証パスワード
     * @param lockFieldType  ロック対象チェックビット
     * @param callback       実行結果コールバック
     */
    @Override
    public int lockTag(String tagID, int timeout, String accessPassword, int lockFieldType, ResultCallback callback) {
        // Parameters are checked in this fixed order, and the first failure returns 153 with the
        // parameter's position: 0 tagID, 1 timeout, 2 accessPassword, 3 lockFieldType. tagID is
        // optional; null or empty skips its check.
        int paramIndex;

        // パラメータチェック
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDが不正 tagID=" + tagID);
                paramIndex = 0;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        // -1 skips the range check. Any other value must lie from 6000 to 600000 inclusive, so
        // 5999 and 600001 are both rejected.
        if (timeout != -1) {
            if ((timeout < 6000 || timeout > 600000)) {
                Log.error("タイムアウトのパラメータ異常 =" + timeout);
                paramIndex = 1;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }
        // accessPassword is required, and null or empty fails with index 2. The length counts
        // characters, so the rule is exactly eight hex characters.
        if (accessPassword != null && accessPassword.length() > 0) {
            if (accessPassword.length() != 8) {
                Log.error("パスワードaccessPasswordの長さは8バイト固定です。" + accessPassword.length());
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            if (!Util.isHexString(accessPassword)) {
                Log.error("パラメータ accessPasswordが不正 accessPassword=");
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            // Removing every '0' leaves nothing only when all characters are '0'. "00000000" is
            // rejected and "00000001" passes.
            if (accessPassword.replace("0", "").length() == 0) {
                Log.error("パラメータ accessPasswordにALL0は許されません accessPassword=" + accessPassword);
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
        } else {
            Log.error("パラメータ accessPasswordが無い");
            paramIndex = 2;
            return Util.resultCodeSetter(153, paramIndex);
        }
        // At least one of the three low bits must be set. Higher bits are not checked and go to
        // the command unchanged, so 0x08 alone is rejected and 0x09 passes.
        if ((lockFieldType & (0x07)) == 0) {
            Log.error("パラメータ lockFieldTypeが異常。一つも該当無し lockFieldType=" + lockFieldType);
            paramIndex = 3;
            return Util.resultCodeSetter(153, paramIndex);
        }

        // tagID can still be null or empty here, because it was only checked when present.
        String cmd = CommandGenerator.genLockTagCommand(tagID, accessPassword, lockFieldType);
        CommandBean bean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeLockTag, callback, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timeout);

        // A return of 0 only means the command was queued; the lock result comes through callback.
        if (!this.inputQueue.offer(bean)) {
            Log.error("キューへの追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * ロック状態変更コマンド
     *
     * @param tagID          ロック対象のタグ識別ID
     * @param timeout        タイムアウト
     * @param accessPassword 認証パスワード
     * @param lockFieldType  ロック対象チェックビット
     * @param callback       実行結果コールバック
     */
    @Override
    public int unlockTag(String tagID, int timeout, String accessPassword, int lockFieldType, ResultCallback callback) {
        // Uses the same checks, order and index mapping as lockTag. Only the generated command and
        // the command type differ.
        int paramIndex;

        // パラメータチェック
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDが不正 tagID=" + tagID);
                paramIndex = 0;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        if (timeout != -1) {
            if ((timeout < 6000 || timeout > 600000)) {
                Log.error("タイムアウトのパラメータ異常 =" + timeout);
                paramIndex = 1;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        if (accessPassword != null && accessPassword.length() > 0) {
            if (accessPassword.length() != 8) {
                Log.error("パスワードaccessPasswordの長さは8バイト固定です。" + accessPassword.length());
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            if (!Util.isHexString(accessPassword)) {
                Log.error("パラメータ accessPasswordが不正 accessPassword=");
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            if (accessPassword.replace("0", "").length() == 0) {
                Log.error("パラメータ accessPasswordにALL0は許されません accessPassword=" + accessPassword);
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
        } else {
            Log.error("パラメータ accessPasswordが無い");
            paramIndex = 2;
            return Util.resultCodeSetter(153, paramIndex);
        }
        if ((lockFieldType & (0x07)) == 0) {
            Log.error("パラメータ lockFieldTypeが異常。一つも該当無し lockFieldType=" + lockFieldType);
            paramIndex = 3;
            return Util.resultCodeSetter(153, paramIndex);
        }

        String cmd = CommandGenerator.genUnlockTagCommand(tagID, accessPassword, lockFieldType);
        CommandBean bean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeUnlockTag, callback, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timeout);

        if (!this.inputQueue.offer(bean)) {
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }


    /**
     * 複数のタグ情報の読み取りを行う
     *
     * @param type         処理の種類(1～6)
     * @param tagID        識別ID
     * @param start        リードレンジ開始位置
     * @param length       リードレンジ長
     * @param filterID     フィルター対象ID
     * @param mask         フィルターマスク
     * @param timeout      タイムアウト
     * @param callback     実行結果コールバック
     */
    @Override
    public int readTags(int type, String tagID, int start, int length, String filterID, String mask, int timeout, ResultTagCallback callback) {
        // Failure indexes: callback 1, filterID 2, mask 3, tagID 4, type 5, start offset 6, length
        // or size 7, timeout 8. The checks run in code order, so a missing callback is reported
        // before a bad type.
        int paramIndex;

        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            paramIndex = 1;
            return Util.resultCodeSetter(153, paramIndex);
        }

        if (type != 1 && type != 2 && type != 3 &&
                type != 4 && type != 5 && type != 6) {
            Log.error("パラメータ 読み取り種別が範囲外");
            paramIndex = 5;
            return Util.resultCodeSetter(153, paramIndex);
        }

        if (timeout != -1) {
            if ((timeout < 6000 || timeout > 600000)) {
                Log.error("パラメータ タイムアウトが範囲外");
                paramIndex = 8;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外が指定されています");
                paramIndex = 4;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        byte[] filterID_buf = null;
        if (filterID != null && filterID.length() > 0) {
            if (!Util.isHexString(filterID)) {
                Log.error("パラメータ filterIDにHEXアスキー以外が指定されています");
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            // Hexasciiが奇数の場合はエラーとする
            if (filterID.length() % 2 != 0) {
                Log.error("filterIDにHEXアスキー意外の文字列が含まれています " + filterID);
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }

            // Only hex text of even length reaches the conversion, so every pair of characters is
            // complete.
            filterID_buf = Util.asByteArray(filterID);
        }

        byte[] filterMask = null;
        if (mask != null && mask.length() > 0) {
            if (!Util.isHexString(mask)) {
                Log.error("パラメータ filterMaskにHEXアスキー以外が指定されています");
                paramIndex = 3;
                return Util.resultCodeSetter(153, paramIndex);
            }
            // Hexasciiが奇数の場合はエラーとする
            if (mask.length() % 2 != 0) {
                Log.error("filterMaskにHEXアスキー意外の文字列が含まれています " + mask);
                paramIndex = 3;
                return Util.resultCodeSetter(153, paramIndex);
            }

            filterMask = Util.asByteArray(mask);
        }

        // 6 = RFID_RT_TID
        if ((type == 6) && (length <= 0)) {
            // Type 6 requires a positive length. The other types accept any length at this point.
            Log.error("The length parameter must be specyfiled for RFID_RT_TID command.");
            paramIndex = 7;
            return Util.resultCodeSetter(153, paramIndex);
        }

        int _reserveStart = 0;
        int _reserveLength = 0;
        if ((type == 2) || (type == 3)) {
            // ユーザーデータ全体を読み取る
            _reserveStart = 0;
            // Types 2 and 3 ignore start and length and read from 0 for the size set by the
            // "FullUserDataSize" option.
            _reserveLength = CenterManager.getOptionValue("FullUserDataSize");
        } else if ((type == 4) ||
                ((type == 5)) ||
                ((type == 1) || (type == 2)) ||
                (type == 6)) {
            _reserveStart = start;
            _reserveLength = length;
        }

        // ユーザーデータ相当
        int[] startWord = {0};
        int[] sizeWord = {0};
        int[] remainderStart = {0};
        int[] remainderLength = {0};
        // Every type that passed the 1–6 check enters this block, so the word conversion and its
        // limits always apply.
        if ((type == 2) ||
                (type == 3) ||
                ((type == 4) || (type == 5)) ||
                ((type == 1)) ||
                (type == 6)) {
            // 共通処理。このブロックに来る処理はすべてUserDataを対象としているとして共通処理する
            // ユーザーデータ相当に該当する起点とサイズをワード単位で算出する
            userScaleToDeviceScale(_reserveStart, _reserveLength, 2, 0, startWord, sizeWord, remainderStart, remainderLength);
            Log.debug("ユーザデータ読み込み開始ポイントWord=" + startWord[0] + " サイズWord=" + sizeWord[0]);

            // After conversion, the offset and the size must each be at most 0xFF words. The
            // offset is checked first, with index 6; the size uses index 7.
            if (startWord[0] > 0xff) {
                Log.error("オフセットがワードで0xFFを超えている");
                paramIndex = 6;
                return Util.resultCodeSetter(153, paramIndex);
            } else if (sizeWord[0] > 0xff) {
                Log.error("サイズがワードで0xFFを超えている");
                paramIndex = 7;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }
        // 無名クラスから参照する値
        int final_startWord = startWord[0];
        int final_sizeWord = sizeWord[0];
        int final_remainderStart = remainderStart[0];
        // readLength stays in the units given by the caller. Listeners cut readLength*2 hex
        // characters starting at remainderStart*2, so remainderStart 1 and readLength 4 take
        // characters 2 to 10 of the returned data.
        final int readLength = _reserveLength;

        // 1 when continuous read mode is on, otherwise 0.
        int readMode = RfidProperty.isContinuousReadMode() ? 1 : 0;

        // Type 1 always runs an inventory first. It issues extra per-tag reads only when the
        // requested range goes past EPC, PC and CRC.
        if (type == 1) {
            int finalStart = start;
            int finalLength = length;
            return readTagIDs(false, readMode, filterID_buf, filterMask, timeout, new ResultTagCallback() {
                @Override
                public void onCallback(int result, int reason, HashMap<String, TagPack> tagList) {
                    if (result == 0) {
                        if (tagList != null && tagList.size() > 0) {
                            final int finalreadDataTagExCount = tagList.size();
                            if (finalreadDataTagExCount > 0) {
                                // 最初の1件からデータレングスを推測する（EPC＋PC＋　CRC）
                                TagPack t = new TagPack();
                                // HashMap order is unspecified, so the sample is whichever
                                // non-null entry comes first, not a particular tag.
                                for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                    t = entry.getValue();
                                    if (t != null) {
                                        break;
                                    }
                                }
                                // Hex length divided by 2 gives bytes. For example, CRC 4, PC 4
                                // and ID 24 characters make 32 / 2 = 16.
                                int epcLen = (t.getTagCRC().length() + t.getTagPC().length() + t.getTagID().length()) / 2;
                                // With epcLen 16, start 10 and length 8 gives 18, so every tag is
                                // read again. Start 8 and length 8 gives 16, which needs no read.
                                if (finalStart + finalLength > epcLen) {
                                    // タグ毎に読み取ったデータをタグ情報に合成する
                                    int readDataTagExCount = 0;
                                    for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                        readDataTagExCount++;
                                        final int tagCount = readDataTagExCount;
                                        // tagCount is this tag's position in the loop, not a count
                                        // of finished reads. The final callback fires when the
                                        // last-issued tag's listener runs, whether its read
                                        // succeeded or not.
                                        int result1 = readTagDataEx(true, 1, entry.getKey(), final_startWord, final_sizeWord, timeout, new ReadUserDataListener() {
                                            @Override
                                            public void onReadUserData(String data, int result, int reason) {
                                                // The length guard keeps substring from throwing
                                                // when the device returns less data than requested.
                                                // A short or failed read leaves that tag without
                                                // EpcEx data.
                                                if (result == 0 && data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                                                    int start2 = final_remainderStart * 2;
                                                    String substring = data.substring(start2, start2 + (readLength * 2));
                                                    // TagIDを合体させる
                                                    entry.getValue().setTagEpcEx(substring);
                                                }

                                                // すべて読めば良し
                                                if (tagCount >= finalreadDataTagExCount) {
                                                    // 全件取れた
                                                    Log.info("コールバック 開始");
                                                    callback.onCallback(0, 0, tagList);
                                                    Log.info("コールバック 終了");
                                                }
                                            }
                                        });

                                        // When a read cannot be queued, the result code is
                                        // reported with the list as it stands. Everything waiting
                                        // in the exec queue is dropped, and no further tags are
                                        // read.
                                        if (result1 != 0) {
                                            // コマンド生成の時点で中断を入れる。コマンド未送信で返る
                                            Log.info("コールバック 開始");
                                            callback.onCallback(result1, 0, tagList);
                                            Log.info("コールバック 終了");
                                            currentExecCommandQueue.clear();
                                            return;
                                        }
                                    } // for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                } else {
                                    // 読み取り不要（読み取り範囲がEPC,PC,CRC相当の場合）
                                    Log.info("コールバック 開始");
                                    callback.onCallback(result, reason, tagList);
                                    Log.info("コールバック 終了");
                                }
                            } else {
                                // タグを１枚も検出せずに時間が終わった
                                Log.info("コールバック 開始");
                                callback.onCallback(result, reason, tagList);
                                Log.info("コールバック 終了");
                            }
                        } else {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, reason, tagList);
                            Log.info("コールバック 終了");
                        }
                    } else {
                        Log.info("コールバック 開始");
                        // A failed inventory reports an empty map, never null.
                        callback.onCallback(result, reason, new HashMap<String, TagPack>(0));
                        Log.info("コールバック 終了");
                    }
                }
            });

        } else if (tagID != null && tagID.length() > 0) {
            // タグIDを指定する場合は、読み取りコマンドは飛ばさない
            if (type == 6) {
                // Issues a single read for the given tagID through inputQueue, with no inventory.
                // The reported map holds exactly one entry keyed by tagID.
                return readTagTIDData(false, tagID, final_startWord, final_sizeWord, timeout, new ReadTIDDataListener() {
                    @Override
                    public void onReadTIDData(String data, int result, int reason) {
                        if (result != 0) {
                            Log.info("Callback Start.");
                            callback.onCallback(result, reason, new HashMap<String, TagPack>(0));
                            Log.info("Callback Ended.");
                            return;
                        }

                        HashMap<String, TagPack> hashMap = new HashMap<String, TagPack>(1);
                        TagPack tagPack = new TagPack();
                        tagPack.setTagID(tagID);    // タグIDも詰める
                        // If the data is shorter than needed, the entry carries only the tag ID. A
                        // non-zero result reports an empty map instead.
                        if (data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                            String subStr = data.substring(final_remainderStart * 2, (final_remainderStart * 2) + (readLength * 2));
                            tagPack.setTagTIDData(subStr);
                        }

                        hashMap.put(tagID, tagPack);

                        Log.info("Callback Start.");
                        callback.onCallback(result, reason, hashMap);
                        Log.info("Callback Ended.");
                    }
                });
            } else {
                // Types 2 to 5 with a tagID follow the same single-read flow as type 6, reading
                // user data instead of TID data.
                return readTagUserData(false, tagID, final_startWord, final_sizeWord, timeout, new ReadUserDataListener() {
                    @Override
                    public void onReadUserData(String data, int result, int reason) {
                        if (result != 0) {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, reason, new HashMap<String, TagPack>(0));
                            Log.info("コールバック 終了");
                            return;
                        }

                        HashMap<String, TagPack> hashMap = new HashMap<String, TagPack>(1);
                        TagPack tagPack = new TagPack();
                        tagPack.setTagID(tagID);    // タグIDも詰める
                        if (data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                            String subStr = data.substring(final_remainderStart * 2, (final_remainderStart * 2) + (readLength * 2));
                            tagPack.setTagUserData(subStr);
                        }

                        hashMap.put(tagID, tagPack);

                        Log.info("コールバック 開始");
                        callback.onCallback(result, reason, hashMap);
                        Log.info("コールバック 終了");
                    }
                });
            }
        } else {
            // With no tagID, types 2 to 6 run an inventory and then one read per detected tag,
            // queued on the exec queue.
            return readTagIDs(false, readMode, filterID_buf, filterMask, timeout, new ResultTagCallback() {
                // Counts reads still outstanding. It is set to the list size before any read is
                // issued, and each listener call decrements it, failures included. The final
                // callback fires at zero.
                private int readUserDataTagCount = 0;

                @Override
                public void onCallback(int result, int reason, HashMap<String, TagPack> tagList) {
                    Log.debug("readTags onCallback tagList = " + tagList);
                    if (result != 0) {
                        Log.info("コールバック 開始");
                        // A failed inventory here passes tagList through as received, unlike the
                        // type 1 path, which sends an empty map.
                        callback.onCallback(result, reason, tagList);
                        Log.info("コールバック 終了");
                        return;
                    }
                    if (tagList != null && tagList.size() > 0) {
                        readUserDataTagCount = tagList.size();
                        // Type 6 reads TID data, and the other types read user data. Both loops
                        // use the same completion rule and the same abort handling.
                        if (type == 6) {
                            // タグ毎にコマンド発行
                            for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                int result1 = readTagTIDData(true, entry.getKey(), final_startWord, final_sizeWord, timeout,
                                        new ReadTIDDataListener() {
                                            @Override
                                            public void onReadTIDData(String data, int result, int reason) {
                                                readUserDataTagCount--;
                                                if (result == 0 && data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                                                    int start1 = final_remainderStart * 2;
                                                    String substring = data.substring(start1, start1 + (readLength * 2));
                                                    // TagIDを合体させる
                                                    entry.getValue().setTagTIDData(substring);
                                                }

                                                // すべて読めば良し
                                                if (readUserDataTagCount == 0) {
                                                    // 全件取れた
                                                    Log.info("Callback Start.");
                                                    callback.onCallback(0, 0, tagList);
                                                    Log.info("Callback Ended.");
                                                }
                                            }
                                        });
                                if (result1 != 0) {
                                    // コマンド生成の時点で中断を入れる。コマンド未送信で返る
                                    Log.info("Callback Start.");
                                    callback.onCallback(result1, 0, tagList);
                                    Log.info("Callback Ended.");
                                    // Dropping the exec queue and breaking stops later tags from
                                    // being read after the failure has already been reported.
                                    currentExecCommandQueue.clear();
                                    break;
                                }
                            } // for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                        } else {
                            // タグ毎にコマンド発行
                            for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                int result1 = readTagUserData(true, entry.getKey(), final_startWord, final_sizeWord, timeout,
                                        new ReadUserDataListener() {
                                            @Override
                                            public void onReadUserData(String data, int result, int reason) {
                                                readUserDataTagCount--;
                                                if (result == 0 && data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                                                    int start1 = final_remainderStart * 2;
                                                    String substring = data.substring(start1, start1 + (readLength * 2));
                                                    // TagIDを合体させる
                                                    entry.getValue().setTagUserData(substring);
                                                }

                                                // すべて読めば良し
                                                if (readUserDataTagCount == 0) {
                                                    // 全件取れた
                                                    Log.info("コールバック 開始");
                                                    callback.onCallback(0, 0, tagList);
                                                    Log.info("コールバック 終了");
                                                }
                                            }
                                        });
                                if (result1 != 0) {
                                    // コマンド生成の時点で中断を入れる。コマンド未送信で返る
                                    Log.info("コールバック 開始");
                                    callback.onCallback(result1, 0, tagList);
                                    Log.info("コールバック 終了");
                                    currentExecCommandQueue.clear();
                                    break;
                                }
                            } // for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                        }
                    } else {
                        // タグを１枚も検出せずに時間が終わった
                        Log.info("コールバック 開始");
                        // result is 0 here. A null or empty list is passed through unchanged.
                        callback.onCallback(result, reason, tagList);
                        Log.info("コールバック 終了");
                    }
                }
            });
        }
    }

    /**
     * ユーザ指定の位置をデバイス上の位置に変換する
     * @param wUserPos ヘッダ領域を除き、ユーザからみたデータ配置状態としての位置。0始まり。
     * @param dwByte ユーザ指定のバイト数：読み取り時はユーザ指定。書き込み時はユーザデータ部のバイト数
     * @param dwWordUnitSize １ワードの単位。
     * @param dwWordOriginPos ワードの原点位置。デバイス上の位置に係らず、ユーザから見た原点位置のワード位置を指定。
     * @param lpwPos デバイス上の位置。ヘッダ領域、リザーブ領域を含める。ブロック指定を意識しない、通しの連続位置。0始まり
     * @param lpdwWordSize サイズ。変換時はブロック数を指定となる。
     * @param lpdwStartRem 先頭のブロック内の不要データ（ユーザが指定していないデータ）
     * @param lpdwEndRem 最後のブロット内の不要データ（ユーザが指定していないデータ）
     */
    private static void userScaleToDeviceScale(int wUserPos, int dwByte,int dwWordUnitSize,
                                               int dwWordOriginPos, int[] lpwPos, int[] lpdwWordSize,
                                               int[] lpdwStartRem, int[] lpdwEndRem) {

        Log.debug("ユーザ指定のposition=" + wUserPos + ", バイト数=" + dwByte);

        // dwWordOriginPosが付いている時は、ユーザが指定したidx=0の位置をoriginposとする。
        int dwStartRem = 0;

        // dwWordUnitSize must be above zero or the modulo throws ArithmeticException. Example with
        // unit 2: position 3 and 5 bytes give startRem 1, restByte 4, endRem 0, 2 words plus 1 for
        // the partial first word, so 3 words from word 1, covering bytes 2 to 7.
        dwStartRem = wUserPos % dwWordUnitSize;
        // 開始位置の半端を除いた残りのバイト数
        int dwRestByte = dwByte;
        // Only the bytes after the first word boundary are counted here. The partial first word is
        // added back as one extra word below.
        if (dwStartRem != 0) {
            // 開始の位置を半端を除くようにブロック境界へ移動させる
            dwRestByte = dwByte - (dwWordUnitSize - dwStartRem);
        }

        int dwWordSize;
        int dwEndRem = 0; // 最後にずれたbyte数 (境界が異なると余りが発生する）
        // 割り切れ無い時は次のブロック
        if ((dwByte != 0)) {
            // When restByte is zero or negative, the data ends inside or exactly at the end of the
            // first partial word. One word is enough then, and endRem stays 0.
            if (dwRestByte > 0) {
                // 最後のwordは不要データが発生する。
                dwEndRem = dwRestByte % dwWordUnitSize;
                dwWordSize = dwRestByte / dwWordUnitSize;
                if (dwEndRem != 0) {
                    dwWordSize++;
                }
                // 残りが0以外の時、最初もブロックを１多く割り当てる
                if (dwStartRem != 0) {
                    // The partial first word is counted separately because restByte no longer
                    // includes its bytes.
                    dwWordSize++;
                }
            } else {
                dwWordSize = 1;
            }
        } else {
            // Zero bytes give zero words. The position and startRem are still filled in.
            dwWordSize = 0;
        }

        // Position is in words, so the fraction in startRem is dropped here. Example: position 3,
        // unit 2, origin 0 gives word 1.
        int dwPos = (wUserPos / dwWordUnitSize) + dwWordOriginPos;
        lpwPos[0] = dwPos;
        lpdwWordSize[0] = dwWordSize;
        lpdwStartRem[0] = dwStartRem;
        lpdwEndRem[0] = dwEndRem;

        Log.debug("デバイス上のposition=" + dwPos + ", ブロック数=" + dwWordSize);
        Log.debug("startRem=" + dwStartRem + ", lpdwEndRem=" + dwEndRem);
    }

    /**
     * Resets every continuous read flag under mLock, so a later startReadTags sees no auto-adjust
     * mode, no mode change and no pending stop.
     */
    private void stopContinuousTask() {
        synchronized (mLock) {
            dataEventHandler = null;
            RfidProperty.setContinuousReadMode(false);
            stopReqFlg = false;

            RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(false);
            modeChangingFlag = false;
        }
    }

    /**
     * ユーザデータ読み取りコマンドをキューに追加する
     * @param userReadFlag true = 実行中コマンドキューに追加 , false = 入力キューに追加
     * @param tagID 対象タグID
     * @param startWord 開始ワード位置
     * @param nsize ワード数
     * @param timeout タイムアウト時間
     * @param callback 読み取り結果の通知先
     * @return 結果コード
     */
    private int readTagUserData(boolean userReadFlag, String tagID, int startWord, int nsize
            , int timeout, ReadUserDataListener callback) {

        // Only builds and queues the command. The data arrives later through
        // callback.onReadUserData.
        Log.debug("readTagUserData start.");

        String readTagUserDataCommand
                = CommandGenerator.genReadUserDataTagCommand(tagID, startWord, nsize);

        CommandBean commandBean;

        commandBean = new CommandBean(readTagUserDataCommand,
                                      CommandBean.CommandType.CommandTypeReadUserDataTag,
                                      callback, CommandBean.CallBackType.CallBackTypeReadUserData,
                                      timeout);

        // true puts the command on the queue of the thread already executing commands, false on
        // the queue for a thread not yet started.
        if (userReadFlag) {
            //起動中スレッドへの送信キュー設定
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {

            //起動していないスレッドへの送信キュー設定
            if (!inputQueue.offer(commandBean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    private int readTagTIDData(boolean userReadFlag, String tagID, int startWord, int nsize
            , int timeout, ReadTIDDataListener callback) {

        // Same queueing as readTagUserData, but for the TID area, with the result delivered to
        // ReadTIDDataListener.
        Log.debug("readTagTIDData start.");

        String readTIDDataTagCommand
                = CommandGenerator.getReadTIDDataTagCommand(tagID, startWord, nsize);

        CommandBean commandBean = null;

        commandBean = new CommandBean(readTIDDataTagCommand,
                                      CommandBean.CommandType.CommandTypeReadTIDDataTag,
                                      callback, CommandBean.CallBackType.CallBackTypeReadTIDData,
                                      timeout);

        if (userReadFlag) {
            //起動中スレッドへの送信キュー設定
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("Failed to add queue");
                return Util.resultCodeSetter(106, 0);
            }
        } else {

            //起動していないスレッドへの送信キュー設定
            if (!inputQueue.offer(commandBean)) {
                Log.error("Failed to add queue");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int startReadTags(String filterID, String filterMask, int timeout
            , DataEventHandler dataHandler, ErrorEventHandler errorListener) {

        synchronized (mLock) {
            Log.info("startReadTags start");

            // Sub-code 1 means a barcode continuous read is running. Sub-code 3 below means auto
            // power adjust mode or a mode change is in progress.
            if (!m_isStopReadBarcode) {
                Log.error("既にバーコード継続リード実行中");
                return Util
                        .resultCodeSetter(151, 1);
            }

            //電波出力自動調整連続読取モード中、モード切り替え中でなければ連続読み取りを開始する
            if (!RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() && !modeChangingFlag) {
                // Clears a stop request left over from an earlier session, so the new session is
                // not stopped at once.
                stopReqFlg = false;
                // Duplicate suppression starts empty for each session, so tags seen in an earlier
                // session are reported again.
                twiceDuplicateBuffar.clear();

                // null means no filter. A non-empty value must be even-length hex, two characters
                // per byte.
                byte[] byteFilterId = null;
                byte[] byteFilterMask = null;
                //filterIDが入力されていて、HEXアスキーかチェック
                if (filterID != null && filterID.length() > 0) {
                    if (Util.isHexString(filterID)) {
                        if (filterID.length() % 2 == 0) {
                            byteFilterId = Util.asByteArray(filterID);
                        } else {
                            Log.error("filterIDの長さが2の倍数ではありません。 " + filterID);
                            return Util.resultCodeSetter(153, 1);
                        }
                    } else {
                        Log.error("filterIDにHEXアスキー意外の文字列が含まれています " + filterID);
                        return Util.resultCodeSetter(153, 1);
                    }
                }
                //filtermaskが入力されていて、HEXアスキーかチェック
                if (filterMask != null && filterMask.length() > 0) {
                    if (Util.isHexString(filterMask)) {
                        if (filterMask.length() % 2 == 0) {
                            byteFilterMask = Util.asByteArray(filterMask);
                        } else {
                            Log.error("filtermaskの長さが2の倍数ではありません。 " + filterMask);
                            return Util.resultCodeSetter(153, 2);
                        }
                    } else {
                        Log.error("filtermaskにHEXアスキー意外の文字列が含まれています " + filterMask);
                        return Util.resultCodeSetter(153, 2);
                    }
                }
                // -1 is accepted as a special value. Otherwise the timeout must lie between 6000
                // and 600000 ms inclusive.
                if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
                    Log.error("タイムアウトのパラメータ異常 = " + timeout);
                    return Util
                            .resultCodeSetter(153, 3);
                }
                // The handler is replaced only after every check passes, so a rejected call leaves
                // the previous handler in place.
                this.dataEventHandler = dataHandler;

                //ローカルの別スレッドで通信を開始する
                // Each session gets a new Timer, and the read loop runs on that timer's thread,
                // not on the caller's.
                TimerTask task = new ContinuousReadTask(timeout
                        , byteFilterId, byteFilterMask, errorListener);
                long delay = 1;//1ミリ秒後に開始
                scheduleOnce(task, delay);

                // Set while still holding mLock, so a concurrent start or stop sees the mode
                // together with the new handler.
                RfidProperty.setContinuousReadMode(true);

                Log.info("startReadTags end");
                return Util.resultCodeSetter(0, 0);
            } else {
                Log.error("電波出力自動調整連続読取モード中");
                return Util
                        .resultCodeSetter(151, 3);
            }
        }

    }

    @Override
    public int stopReadTags(ResultCallback callback) {
        // Returns before reading has stopped. The stop is carried out asynchronously and reported
        // later to the stored callback.
        synchronized (mLock) {
            Log.info("stopReadTags start");
            //非同期でコールバックを呼び出す状態で一旦戻る
            if (stopReqFlg) {
                Log.error("今継続リードを止めている途中");
                return Util.resultCodeSetter(106, 0);
            }

            stopReqFlg = true;
            this.stopCallback = callback;

            Log.info("stopReadTags end");
        }
        // 0 means the stop request was accepted, not that reading has ended.
        return 0;
    }

    @Override
    public int writeTagData(String tagID, String userData, int start
            , int timeout, String password, ResultCallback callback) {

        // In the write methods the second result value is the position of the rejected parameter:
        // 0 tagID, 1 data, 2 start, 3 timeout, 4 password. An empty tagID is allowed.
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外の文字が含まれています " + tagID);
                return Util.resultCodeSetter(153, 0);
            }
        }

        // userData is required and must be even-length hex, because its byte count is length / 2.
        if ((userData != null) && (userData.length() > 0)) {
            if (userData.length() % 2 == 0) {
                if (Util.isHexString(userData)) {
                    //OK,HEXアスキーの偶数桁
                } else {
                    Log.error("パラメータ userDataにHEXアスキー以外の文字が含まれています " + userData);
                    return Util
                            .resultCodeSetter(153, 1);
                }
            } else {
                Log.error("パラメータ userDataはHEXアスキーなので、長さが2の倍数でないとおかしい " + userData);
                return Util.resultCodeSetter(153, 1);
            }
        } else {
            Log.error("パラメータ userDataが無い");
            return Util.resultCodeSetter(153, 1);
        }

        if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 3);
        }

        if (password != null && password.length() > 0) {
            if (!Util.isHexString(password)) {
                Log.error("パラメータ passwordにHEXアスキー以外の文字が含まれています ");
                return Util.resultCodeSetter(153, 4);
            }
        }

        //最大を超えていないかチェック
        if (!(start >= 0 && start < 255)) {
            Log.error("パラメータ start不正 " + start);
            return Util.resultCodeSetter(153, 2);
        }

        // start is a byte offset from 0 to 254. The conversion uses 2 bytes per word with origin
        // 0, so it yields a word position and a word count for the write command.
        int[] nPos = {0};
        int[] nWordNum = {0};
        int[] lpdwStartRem = {0};
        int[] lpdwEndRem = {0};

        //ユーザデータを指定して、デバイス上の位置とブロック数を求める
        userScaleToDeviceScale(start, userData.length() / 2, 2, 0, nPos,
                               nWordNum, lpdwStartRem, lpdwEndRem);

        Log.debug("ユーザデータ読み込み開始ポイントWord=" + nPos[0] + " サイズWord=" + nWordNum[0]);

        //念のためのチェック
        if (nPos[0] > 127) {
            Log.error("オフセットが最大を超えています");
            return Util.resultCodeSetter(153, 2);
        }

        // Word count is capped at 255 regardless of start.
        if (nWordNum[0] > 255) {
            Log.error("書き込みサイズが最大を超えています");
            return Util.resultCodeSetter(153, 1);
        }

        //必要な時だけユーザーデータ読み込みを実行する。
        if (lpdwStartRem[0] > 0 || lpdwEndRem[0] > 0) {

            //コールバック内で使う位置情報
            final int devPos = nPos[0];
            // When the data starts or ends mid-word, the covering words are first read back and
            // then rewritten with userData spliced in. The method returns only the result of
            // queueing the read. The write's outcome reaches callback.
            final int devBlocks = nWordNum[0];
            final int remStart = lpdwStartRem[0];

            //１度読みに行き、読み込んだデータに書き込みデータを差し込んでから書き込む
            return readTagUserData(false, tagID, nPos[0], nWordNum[0]
                    , timeout, new ReadUserDataListener() {
                        @Override
                        public void onReadUserData(final String strOutput, int resultCode, int errorCode) {
                            if (resultCode == 0) {
                                //StrOutputの位置に上書きする
                                //ワード(uint16)単位が崩れている時、userDataで上書きする

                                //最終的なデータは、読み込んだデータを先頭Byteの位置調整をしたデータ
                                StringBuilder tagBitString = new StringBuilder(strOutput);

                                //remStartは開始位置の半端
                                tagBitString.replace(
                                        remStart * 2,//開始位置
                                        remStart * 2 + userData.length(),//終了位置
                                        userData);

                                // Hex text uses two characters per byte. Example: start 3 with
                                // "AABBCCDDEE" reads 3 words (12 characters), replaces characters
                                // 2 to 11 and keeps the first byte as read.
                                String tagBitStringConverted = tagBitString.toString();

                                String writeTagData = CommandGenerator
                                        .genWriteTagCommand(tagID, devPos, devBlocks,
                                                            tagBitStringConverted, password);

                                // The write is queued only after a successful read, so it always
                                // follows the read for the same words.
                                CommandBean commandBean = new CommandBean(writeTagData,
                                        CommandBean.CommandType.CommandTypeWriteTagData,
                                        callback,
                                        CommandBean.CallBackType.CallBackTypeResultCallbackHandler,
                                        timeout);

                                //起動中スレッドの送信キューに詰める
                                if (!currentExecCommandQueue.offer(commandBean)) {
                                    // The method has already returned, so a queueing failure can
                                    // only be reported through the callback, as 106, 0.
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        callback.onCallback(106, 0);
                                        Log.info("コールバック 終了");
                                    }
                                }
                            } else {
                                //読み込み失敗時はAppへの失敗返信のみ
                                if (callback != null) {
                                    // The read's own result and error codes are passed through
                                    // unchanged, and nothing is written.
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, errorCode);
                                    Log.info("コールバック 終了");
                                }
                            }
                        }
                    });

        }

        //タグ操作の書き込みリクエスト送信
        //通常パターン　START
        String writeTagData
                = CommandGenerator.genWriteTagCommand(tagID, nPos[0], nWordNum[0], userData, password);

        // Word-aligned data is written directly without reading the tag first.
        CommandBean commandBean = new CommandBean(writeTagData,
                                                  CommandBean.CommandType.CommandTypeWriteTagData,
                                                  callback,
                                                  CommandBean.CallBackType
                                                          .CallBackTypeResultCallbackHandler,
                                                  timeout);

        //送信キューに詰める
        if (!inputQueue.offer(commandBean)) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int writeTagID(String tagID, String newID, int start, int timeout, String password
            , ResultCallback callback) {

        // Sub-codes follow parameter position: 0 tagID, 1 newID, 2 start, 3 timeout, 4
        // password.
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ sourceIDにHEXアスキー以外の文字が含まれています " + tagID);
                return Util.resultCodeSetter(153, 0);
            }
        }

        if (newID != null && newID.length() > 0) {
            // Four hex characters make one 16-bit word, so the ID must be whole words.
            if ((newID.length() % 4) != 0) {
                Log.error("パラメータ destIDがワード境界でない " + newID);
                return Util.resultCodeSetter(153, 1);
            }

            if (!Util.isHexString(newID)) {
                Log.error("パラメータ destIDにHEXアスキー以外の文字が含まれています " + newID);
                return Util.resultCodeSetter(153, 1);
            }

            // start must be even, matching the word boundary rule for the ID.
            if ((start % 2) != 0) {
                Log.error("パラメータ startがワード境界でない " + start);
                return Util.resultCodeSetter(153, 2);
            }

        } else {
            // A missing or empty newID is rejected, so the start check is reached only for a
            // non-empty ID.
            Log.error("パラメータ destIDが無い");
            return Util.resultCodeSetter(153, 1);
        }

        if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 3);
        }

        if (password != null && password.length() > 0) {
            if (!Util.isHexString(password)) {
                Log.error("パラメータ passwordにHEXアスキー以外の文字が含まれています ");
                return Util.resultCodeSetter(153, 4);
            }
        }

        //タグ操作の書き込みリクエスト送信
        //通常パターン　START
        String writeTagID = CommandGenerator
                .genWriteTagIDCommand(tagID, start, newID, password);

        CommandBean commandBean = new CommandBean(writeTagID,
                                                  CommandBean.CommandType.CommandTypeWriteTagID,
                                                  callback,
                                                  CommandBean.CallBackType
                                                          .CallBackTypeResultCallbackHandler,
                                                  timeout);

        //送信キューに詰める
        if (!inputQueue.offer(commandBean)) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * タグアクセスパスワード書き込み
     *
     * @param tagID IDレス指定パラメータ
     * @param newAccessPassword  書き込み対象パスワード
     * @param timeout 機器タイムアウト設定時間(ms)　指定可能値 -1 または 6000～600000
     * @param currentAccessPassword 現在のタグアクセスパスワード
     * @param callback コールバックメソッド
     * @return 0以外でコール無し
     */
    @Override
    public int writeTagAccessPassword(String tagID,
                                      String newAccessPassword,
                                      int timeout,
                                      String currentAccessPassword,
                                      ResultCallback callback) {

        // Sub-codes here: 0 tagID, 1 new password, 2 timeout, 3 current password, 11 both
        // passwords missing.
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外の文字が含まれています " + tagID);
                return Util.resultCodeSetter(153, 0);
            }
        }

        if (newAccessPassword != null && newAccessPassword.length() > 0) {
            // Eight hex characters make a 32-bit password.
            if (newAccessPassword.length() != 8) {
                Log.error("パラメータ accessPasswordの長さは8固定です " + newAccessPassword.length());
                return Util
                        .resultCodeSetter(153, 1);
            }
            //パスワードの全桁0指定は許されていない
            int nRes = newAccessPassword.replace("0", "").length();
            // Removing every '0' leaves nothing only when all characters are '0'. This runs before
            // the hex check, so "00000000" is rejected here.
            if (nRes == 0) {
                Log.error("パラメータ accessPasswordに全部0は指定できません " + newAccessPassword);
                return Util
                        .resultCodeSetter(153, 1);
            }
            if (!Util.isHexString(newAccessPassword)) {
                Log.error("パラメータ accessPasswordにHEXアスキー以外が指定されています ");
                return Util
                        .resultCodeSetter(153, 1);
            }
        }

        // In this method the timeout is reported with sub-code 2, not 3.
        if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 2);
        }

        if (currentAccessPassword != null && currentAccessPassword.length() > 0) {
            if (currentAccessPassword.length() != 8) {
                Log.error("パラメータ oldPasswordの長さは8固定です " + currentAccessPassword.length());
                return Util
                        .resultCodeSetter(153, 3);
            }

            if (!Util.isHexString(currentAccessPassword)) {
                Log.error("パラメータ oldPasswordにHEXアスキー以外が指定されています ");
                return Util
                        .resultCodeSetter(153, 3);
            }
        }

        // New only sets a password, both changes it, and current only removes it. Neither is
        // rejected.
        if ((newAccessPassword != null && newAccessPassword.length() > 0)
            && (currentAccessPassword == null || currentAccessPassword.length() == 0)) {
            Log.debug("パスワードを新しくSETする");
        } else if ((newAccessPassword != null && newAccessPassword.length() > 0)
                   && (currentAccessPassword != null && currentAccessPassword.length() > 0)) {
            Log.debug("パスワードの変更");
        } else if ((newAccessPassword == null || newAccessPassword.length() == 0)
                   && (currentAccessPassword != null && currentAccessPassword.length() > 0)) {
            Log.debug("パスワードの削除");
        } else {
            //accessPassword、oldPassword共に無いのはあり得ない
            Log.error("accessPasswordまたはoldPasswordのどちらかは設定されている必要があります");
            return Util
                    .resultCodeSetter(153, 11);
        }

        //タグ操作の書き込みリクエスト送信
        //通常パターン　START
        String writeTagIDCommand = CommandGenerator
                .genWriteTagAccessPasswordCommand(tagID, newAccessPassword, currentAccessPassword);

        CommandBean commandBean = new CommandBean(writeTagIDCommand,
                                                  CommandBean.CommandType.CommandTypeWriteTagAccessPassword,
                                                  callback,
                                                  CommandBean.CallBackType
                                                          .CallBackTypeResultCallbackHandler,
                                                  timeout);

        //送信キューに詰める
        if (!inputQueue.offer(commandBean)) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int writeTagKillPassword(String tagID, String killPassword, int timeout, String accessPassword, ResultCallback callback) {

        /* パラメータチェック */
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外の文字が含まれています " + tagID);
                // The second argument of code 153 marks the parameter at fault: 0 is tagID, 1 is
                // killPassword, 2 is timeout and 3 is accessPassword.
                return Util.resultCodeSetter(153, 0);
            }
        }
        // An empty or null killPassword is allowed and means the kill password is removed. A set
        // one must be 8 hex characters and not all zeros.
        if (killPassword != null && killPassword.length() > 0) {
            if (killPassword.length() != 8) {
                Log.error("パラメータ killPasswordの長さは8固定です " + killPassword.length());
                return Util.resultCodeSetter(153, 1);
            }
            if (killPassword.replace("0", "").length() == 0) {
                Log.error("パラメータ killPasswordに全部0は指定できません " + killPassword);
                return Util.resultCodeSetter(153, 1);
            }
            if (!Util.isHexString(killPassword)) {
                Log.error("パラメータ killPasswordにHEXアスキー以外が指定されています " + killPassword);
                return Util.resultCodeSetter(153, 1);
            }
        }
        // -1 is accepted as is. Any other timeout must lie from 6,000 to 600,000 ms.
        if (timeout != -1 &&
                (timeout < 6 * 1000 || timeout > 600 * 1000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 2);
        }
        if (accessPassword != null && accessPassword.length() > 0) {
            if (accessPassword.length() != 8) {
                Log.error("パラメータ accessPasswordの長さは8固定です " + accessPassword.length());
                return Util.resultCodeSetter(153, 3);
            }
            if (!Util.isHexString(accessPassword)) {
                Log.error("パラメータ accessPasswordにHEXアスキー以外が指定されています " + accessPassword);
                return Util.resultCodeSetter(153, 3);
            }
        }

        /* パラメータチェック以外の引数が正しい場合のLogでの補足説明 */
        if (killPassword != null && killPassword.length() > 0) {
            Log.debug("Killパスワードを新しくSETする");
        } else {
            Log.debug("Killパスワードの削除");
        }

        if (accessPassword != null && accessPassword.length() > 0) {
            Log.debug("アクセスパスワードは存在します");
        }

        String command = CommandGenerator.genWriteTagKillPasswordCommand(tagID, killPassword, accessPassword);
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeWriteTagKillPassword, callback, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timeout);
        boolean offered = inputQueue.offer(bean);
        if (!offered) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int takeContinuousTag(Map<String, TagPack> tagList) {
        if (tagList == null) {
            Log.error("パラメータ tagListがnull");
            return Util.resultCodeSetter(153, 0);
        }

        /* 指定したtagListに他のタグ情報インスタンスから情報をコピーする */
        if (dataEventBuffar.size() == 0) {
            Log.debug("タグ無しとして応答");
            return Util.resultCodeSetter(152, 0);
        } else {
            tagList.clear();
            // Copy and clear happen under mLock, so tags added during the copy are not lost by the
            // clear.
            synchronized (mLock) {
                tagList.putAll(dataEventBuffar);
                dataEventBuffar.clear();
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int getBatteryLevel(BatteryLevelCallback callback) {
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        String command = CommandGenerator.genGetBatteryLevelCommand();
        CommandBean bean = new CommandBean(command
                , CommandBean.CommandType.CommandTypeGetBatteryLevel
                , callback
                , CommandBean.CallBackType.CallBackTypeBatteryLevelCallback
                , CenterManager.getOptionValue("Timeout"));
        boolean offered = this.inputQueue.offer(bean);
        if (!offered) {
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int getTriggerSwMode(TriggerSwModeCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int resultCode, int connectionStatus) {

                // The trigger mode sits in bits 16–17 of the GCW setting, and a raw 0 is reported
                // as mode 3. For example, 0x20000 gives 2, and 0x00000 gives 3.
                value = (value & 0x30000) >> 16;

                if (value == 0) {
                    value = 3;
                }

                Log.info("コールバック 開始");
                callback.onCallback(value, resultCode, connectionStatus);
                Log.info("コールバック 終了");
            }
        });
    }

    /* コンフィグレーションリード */
    private int configurationRead(boolean setFirst, final String item, ConfigurationReadListener listener) {
        String command = CommandGenerator.genConfigurationReadCommand(item);
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeReadConfiguration, listener, CommandBean.CallBackType.CallBackTypeConfigurationRead, CenterManager.getOptionValue("Timeout"));
        if (setFirst) {
            boolean offered = this.currentExecCommandQueue.offer(bean);
            if (!offered) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            boolean offered = this.inputQueue.offer(bean);
            if (!offered) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int setTriggerSwMode(final int trigMode, final ResultCallback callback) {

        /* パラメータチェック */
        if (trigMode > 3 || trigMode < 1) {
            Log.error("パラメータ trigModeが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int detailCode, int connectionStatus) {

                // If the read fails, nothing is written and the read's detail code goes to the
                // caller.
                if (detailCode != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, connectionStatus);
                        Log.info("コールバック 終了");
                    }
                    return;
                }

                // Clears bits 16–17 and inserts trigMode, keeping every other GCW bit as read. For
                // example, trigMode 2 on 0x1FFFF gives 0x2FFFF.
                int setVal = value & 0xFFFCFFFF | (trigMode << 16 & 0x30000);

                // The write is queued with setFirst true, so it goes to currentExecCommandQueue
                // and runs as the next command. This keeps the read and the write back to back,
                // ahead of commands already waiting in inputQueue.
                configurationWrite(true, "GCW", setVal, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int detailCode, int connectionStatus) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(detailCode, connectionStatus);
                            Log.info("コールバック 終了");
                        }
                    }
                });

            }
        });
    }

    /* コンフィグレーションライト */
    private int configurationWrite(boolean setFirst, final String item, int value, ConfigurationWriteListener listener) {
        String command = CommandGenerator.genConfigurationWriteCommand(item, value);
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeWriteConfiguration
                , listener
                , CommandBean.CallBackType.CallBackTypeConfigurationWrite
                , CenterManager.getOptionValue("Timeout"));
        if (setFirst) {
            boolean offered = currentExecCommandQueue.offer(bean);
            if (!offered) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            boolean offered = inputQueue.offer(bean);
            if (!offered) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int getPower(final PowerCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        return configurationRead(false, "PWR", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int powerLevel, int detailCode, int connectionStatus) {
                // A raw value above 128 stands for a negative level: 129 gives -1 and 130 gives
                // -2. 131 is reported like 130, so it also gives -2. 128 and below pass through
                // unchanged.
                if (powerLevel > 128) {
                    if (powerLevel == 131) {
                        powerLevel = 130;
                    }
                    powerLevel = -(powerLevel - 128);
                }
                Log.info("コールバック 開始");
                callback.onCallback(powerLevel, detailCode, connectionStatus);
                Log.info("コールバック 終了");
            }
        });

    }

    @Override
    public int setPower(int powerLevel, final ResultCallback callback) {
        /* パラメータチェック */
        if (!checkPowerRange(powerLevel)) {
            Log.error("パラメータ powerLevelが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        // Negative levels are sent as 128 minus the level, the reverse of getPower. For example,
        // -2 is sent as 130.
        return configurationWrite(false, "PWR", powerLevel < 0 ? 128 - powerLevel : powerLevel
                , new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int detailCode, int connectionStatus) {

                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, connectionStatus);
                        Log.info("コールバック 終了");
                    }
                });

    }

    @Override
    public int getQValue(final QValueCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int detailCode, int connectionStatus) {
                // The Q value is bits 4–7 of PI1. For example, 0x35 gives 3.
                value = (value & 0xF0) >> 4;

                Log.info("コールバック 開始");
                callback.onCallback(value, detailCode, connectionStatus);
                Log.info("コールバック 終了");
            }
        });
    }

    @Override
    public int setQValue(final int qValue, final ResultCallback callback) {
        /* パラメータチェック */
        if (qValue < Def.Q_MIN || qValue > Def.Q_MAX) {
            Log.error("パラメータ qValueが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int detailCode, int connectionStatus) {

                if (detailCode != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, connectionStatus);
                        Log.info("コールバック 終了");
                    }
                    return;
                }

                // Replaces only bits 4–7 of PI1. For example, qValue 5 on 0x3A gives 0x5A.
                int setVal = value & ~0xF0 | (qValue << 4 & 0xF0);


                configurationWrite(true, "PI1", setVal, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int detailCode, int connectionStatus) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(detailCode, connectionStatus);
                            Log.info("コールバック 終了");
                        }
                    }
                });

            }
        });
    }

    @Override
    public int getFrequency(final FrequencyCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        final ArrayList<Integer> frequencyList = new ArrayList<>();

        // Reads frequency blocks 1 to 3 one after another. Each later read is queued from this
        // listener into currentExecCommandQueue, and results build up in frequencyList.
        return getIndividualFrequency(false, 1, new ConfigurationReadFrequencyListener() {
            @Override
            public void onReadConfigurationFrequency(int index, ArrayList<Integer> list, int detailCode, int connectionStatus) {

                // A failure on any block ends the sequence and reports no channel and no list.
                if (detailCode != 0) {
                    Log.info("コールバック 開始");
                    callback.onCallback(0, null, detailCode, connectionStatus);
                    Log.info("コールバック 終了");
                    return;
                }

                if (list != null) {
                    frequencyList.addAll(list);
                }

                int nextIndex = index + 1;
                if (nextIndex < 4) {
                    // The same listener is passed again so the next block adds to the same
                    // frequencyList. Only a failure to queue is reported here, with connection
                    // status 0.
                    detailCode = getIndividualFrequency(true, nextIndex, this);
                    if (detailCode != 0) {
                        Log.info("コールバック 開始");
                        callback.onCallback(0, null, detailCode, 0);
                        Log.info("コールバック 終了");
                    }
                    return;
                } else {
                    // No channel in any block is reported as code 109. One channel is reported as
                    // that channel alone. Two or more are reported as 1001 with the whole list.
                    if (frequencyList.size() == 0) {
                        Log.error("選択が一つもありません。");
                        Log.info("コールバック 開始");
                        callback.onCallback(0, null, 109, 0);
                        Log.info("コールバック 終了");
                        /* 不正ケース */
                    } else if (frequencyList.size() == 1){
                        Log.info("コールバック 開始");
                        callback.onCallback(frequencyList.get(0), null, 0, 0);
                        Log.info("コールバック 終了");
                    } else {
                        Log.info("コールバック 開始");
                        callback.onCallback(1001,frequencyList, 0, 0);
                        Log.info("コールバック 終了");
                    }
                }
            }

        });
    }

    private int getIndividualFrequency(boolean first, int index, ConfigurationReadFrequencyListener listener) {
        String command = CommandGenerator.genConfigurationReadFrequencyCommand(index);
        CommandBean bean = new CommandBean(command, index
                , CommandBean.CommandType.CommandTypeReadConfigurationForFrequency
                , listener
                , CommandBean.CallBackType.CallBackTypeConfigurationReadForFrequency
                , CenterManager.getOptionValue("Timeout"));
        if (first) {
            //currentExecCommandQueueに入れて次の待機コマンドとして実行
            boolean offered = currentExecCommandQueue.offer(bean);
            if (!offered) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            //inputQueueに入れて次以降の待機コマンドとして実行
            boolean offered = inputQueue.offer(bean);
            if (!offered) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);

    }

    @Override
    public int setFrequency(final int channel, ArrayList<Integer> autoChannelList, final ResultCallback callback) {
        /* パラメータチェック */
        if (channel != 1001 && !(1 <= channel && channel <= 6) && !(1 <= channel && channel <= 13)) {
            Log.error("パラメタfrequencyChannelが範囲外");
            return Util.resultCodeSetter(153, 0);
        }
        if (channel == 1001) {
            if (autoChannelList == null || autoChannelList.size() == 0) {
                Log.error("FrequencyChannelTypeAutoの時はautoFrequencyListが必須");
                return Util.resultCodeSetter(153, 1);
            } else if (autoChannelList.size() > 12) {
                Log.error("autoFrequencyListのサイズは12以下でなければならない");
                return Util.resultCodeSetter(153, 1);
            }
            for (Integer ch : autoChannelList) {
                Log.debug("ch = " + ch);
                // Each listed channel must lie from 1 to 13.
                if (!(1 <= ch && ch <= 4) && !(1 <= ch && ch <= 6) && !(1 <= ch && ch <= 13)) {
                    Log.error("autoFrequencyList内の値が範囲外");
                    return Util.resultCodeSetter(153, 1);
                }
            }
        }
        /* パラメータチェックしてから変数定義 */
        final ArrayList<Integer> fixChannelList = new ArrayList<>(12);

        // All 12 slots start as -1, so slots the caller leaves empty are sent as -1.
        for (int i = 0; i < 12; i++) {
            fixChannelList.add(-1);
        }
        if (channel == 1001) {
            for (int i = 0; i < autoChannelList.size(); i++) {
                fixChannelList.set(i, autoChannelList.get(i));
            }
        } else {
            // A fixed channel goes into slot 0, and the other 11 slots stay -1.
            fixChannelList.set(0, channel);
        }

        // The 12 slots are written as three blocks of four: block 1 holds slots 0–3, block 2 holds
        // 4–7 and block 3 holds 8–11. Blocks 2 and 3 are queued from the listener only after the
        // previous write has finished.
        int detailCode = setIndividualFrequency(false, 1, new ArrayList<Integer>(fixChannelList.subList(0, 4)), new ConfigurationWriteFrequencyListener() {
            @Override
            public void onWriteConfigurationFrequency(int index, int detailCode, int connectionStatus) {

                if (detailCode != 0) {
                    Log.info("コールバック 開始");
                    callback.onCallback(detailCode, connectionStatus);
                    Log.info("コールバック 終了");
                    return;
                }

                int nextIndex = index + 1;
                if (nextIndex < 4) {
                    // For nextIndex 2 this takes slots 4–7, and for nextIndex 3 it takes slots
                    // 8–11.
                    ArrayList<Integer> sublist = new ArrayList<>(fixChannelList.subList((nextIndex - 1) * 4, nextIndex * 4));
                    detailCode = setIndividualFrequency(true, nextIndex, sublist, this);
                    if (detailCode != 0) {
                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, 0);
                        Log.info("コールバック 終了");
                    }
                } else {

                    Log.info("コールバック 開始");
                    callback.onCallback(detailCode, detailCode);
                    Log.info("コールバック 終了");
                }
            }
        });
        // This reflects only the queuing of block 1. Later results reach the caller only through
        // callback.
        return detailCode;

    }


	/* 周波数の個別設定
	 * immediate が true の場合は実行中の電文キューへ、false の場合は inputQueue へ積む
	 */
	private int setIndividualFrequency(boolean immediate, int value, ArrayList<Integer> frequencyList,
			ConfigurationWriteFrequencyListener listener) {

		String comm = CommandGenerator.genConfigurationWriteFrequencyCommand(value, frequencyList);
		CommandBean command = new CommandBean(comm, value, CommandBean.CommandType.CommandTypeWriteConfigurationForFrequency,
											  listener, CommandBean.CallBackType.CallBackTypeConfigurationWriteForFrequency,
											  CenterManager.getOptionValue("Timeout"));

		if(immediate) {
			if( ! currentExecCommandQueue.offer(command) ) {
				Log.error("currentExecCommandQueueへのofferに失敗");
				return Util.resultCodeSetter(106, 0);
			}
		} else if( ! inputQueue.offer(command) ) {
			Log.error("inputQueueへのofferに失敗");
			return Util.resultCodeSetter(106, 0);
		}

		return Util.resultCodeSetter(0, 0);
	}

	/* RSSI値の取得
	 * @see jp.co.talvito.AbstractDevice#getRssi(jp.co.talvito.callback.RssiCallback)
	 */
	@Override
	public int getRssi(RssiCallback callback) {
		// A callback is required because the RSSI value is only delivered through it. A return of
		// 0 means the command was queued, not executed.
		if(callback == null) {
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}

		String comm = CommandGenerator.genGetRssiCommand();
		CommandBean command = new CommandBean(comm, CommandBean.CommandType.CommandTypeGetRssi,
											  callback, CommandBean.CallBackType.CallBackTypeRssiCallback, CenterManager.getOptionValue("Timeout"));

		if( ! inputQueue.offer(command) ) {
			Log.error("inputQueueへのofferに失敗");
			return Util.resultCodeSetter(106, 0);
		}


		return Util.resultCodeSetter(0, 0);
	}

	/* ファームウェアバージョンの取得
	 * @see jp.co.talvito.AbstractDevice#getFirmwareVer(jp.co.talvito.callback.FirmwareVerCallback)
	 */
	@Override
	public int getFirmwareVer(FirmwareVerCallback callback) {
		// The version is only delivered through the callback. A return of 0 means the command was
		// queued.
		if(callback == null) {
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}

		String comm = CommandGenerator.genGetFirmwareVerCommand();
		CommandBean command = new CommandBean(comm, CommandBean.CommandType.CommandTypeGetFirmwareVer,
											  callback, CommandBean.CallBackType.CallBackTypeFirmwareVerCallback, CenterManager.getOptionValue("Timeout"));

		if( ! inputQueue.offer(command) ) {
			Log.error("inputQueueへのofferに失敗");
			return Util.resultCodeSetter(106, 0);
		}

		return Util.resultCodeSetter(0, 0);
	}

	/* タグ選択を有効にする
	 * @see jp.co.talvito.AbstractDevice#selectTagEnable(java.lang.String, int, int, jp.co.talvito.callback.ResultCallback)
	 */
	@Override
	public int selectTagEnable(String filter, int offset, int size, ResultCallback callback) {

		if(filter == null || filter.length() == 0) {
			Log.error("パラメタfilterは必須");
			return Util.resultCodeSetter(153,0);
		}

		// 1バイトは2桁で表現される
		if(filter.length() % 2 != 0) {
			Log.error("パラメタfilterが不正。値はバイト単位で指定。");
			return Util.resultCodeSetter(153,0);
		}

		// filterに0-9a-fA-F以外の文字列が含まれていないかの確認
		if(! Util.isHexString(filter)) {
			Log.error("パラメタfilterはHEXアスキー意外の文字列が含まれています");
			return Util.resultCodeSetter(153, 0);
		}

		// offsetが大きすぎないかの確認
		if(offset > 0xffff) {
			Log.error("パラメタoffsetは大きすぎる");
			// The second value tells which check failed: 1 means offset, 2 means size, and 11
			// means filter length.
			return Util.resultCodeSetter(153, 1);
		}

		// sizeが大きすぎないかの確認
		if(size > 0xff) {
			Log.error("パラメタsizeは大きすぎる");
			return Util.resultCodeSetter(153, 2);
		}

		// sizeが指定した-filterのデータサイズと合っているかどうか
		int targetDataLen = (size % 8) == 0 ? (size / 8) : (size / 8) + 1;
		if((filter.length() / 2) < targetDataLen) {
			Log.error("パラメタfilter長はsizeで指定した長さより小さいです");
			return Util.resultCodeSetter(153, 11);
		}

		final ResultCallback resultCallback = callback;

		// Configurationデータのパラメータの妥当性のチェックは事前に行う。失敗してもコールバックは知らせない

        /** S11 の設定 **************************************/
		int result = configurationWrite(false,"S11", 0x4000000 | (offset << 8) | size,
												new ConfigurationWriteListener(){
			@Override
			public void onWriteConfiguration(int resultCode, int reserved) {
				// Intermediate steps notify the caller only on failure. Success is reported once,
				// from the final PI1 write.
				if(resultCode != 0) {
					currentExecCommandQueue.clear();

					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}
				}
			}
		});

		if(result != 0) {
			Log.error("configurationWriteに失敗");
			return Util.resultCodeSetter(result, 0);
		}

		/** T11 の設定 **************************************/
		result = configurationWrite(false,"T11", 0, new ConfigurationWriteListener(){
			@Override
			public void onWriteConfiguration(int resultCode, int reserved) {
				if(resultCode != 0) {
					currentExecCommandQueue.clear();

					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}
				}
			}
		});

		if(result != 0) {
			return Util.resultCodeSetter(result, 0);
		}

		/* dataデータの書き込み */
		int tempOffset = 0;
		int paramNo = 20;
		int targetSize = size;

		// This is a do-while loop, so P20 is written even when size is 0, with value 0.
		do {
			// Each P parameter holds up to 32 bits of the filter, numbered P20, P21 and so on in
			// order.
			int writeTargetSize = targetSize > 32 ? 32 : targetSize;
			targetDataLen = (writeTargetSize % 8) == 0 ? (writeTargetSize / 8) : (writeTargetSize / 8) + 1;
			String data = "P"+ paramNo;
			StringBuilder sb = new StringBuilder();

			// The chunk is left-aligned in an 8-digit field padded with zeros. For size 40, P20
			// gets the first 8 hex digits and P21 gets the 9th and 10th digits followed by
			// "000000".
			sb.append("00000000");

			// tempOffset counts bits, so tempOffset/4 is the hex character index. For example, the
			// second chunk starts at bit 32, which is character 8.
			sb.replace(0, targetDataLen*2,filter.substring(tempOffset/4,(tempOffset/4) + (targetDataLen*2)));

			// This is parsed as a long because 8 hex digits such as "FFFFFFFF" overflow int. The
			// cast keeps the same 32 bits.
			int value = (int) Long.parseLong(sb.toString(), 16);

			result = configurationWrite(false,data, value, new ConfigurationWriteListener(){
				@Override
				public void onWriteConfiguration(int resultCode, int reserved) {
					if(resultCode != 0) {
						currentExecCommandQueue.clear();

						if(resultCallback != null) {
							Log.info("コールバック 開始");
							resultCallback.onCallback(resultCode, reserved);
							Log.info("コールバック 終了");
						}
					}
				}
			});

			if(result != 0) {
				Log.error("configurationWriteに失敗");
				return Util.resultCodeSetter(result, 0);
			}

			targetSize -= writeTargetSize;
			tempOffset += writeTargetSize;
			paramNo++;
		} while(targetSize > 0);

		/** タグ選択を有効にする (PI1) 処理 **************************************/
		result = configurationRead(false, "PI1", new ConfigurationReadListener(){
			@Override
			public void onReadConfiguration(int value, int resultCode, int reserved) {
				if(resultCode != 0) {
					currentExecCommandQueue.clear();

					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}
				} else {
					// (2) Configurationデータの読み込み(PI1)が成功の場合(RC=0)、Configurationデータの書き込み(PI1)を実行
					int writeData = value | 0x40000000;
					// The write is queued from inside the read listener, so it starts from the
					// value the device returned.
					configurationWrite(true,"PI1", writeData, new ConfigurationWriteListener() {
						@Override
						public void onWriteConfiguration(int resultCode, int reserved) {
							if(resultCallback != null) {
								Log.info("コールバック 開始");
								resultCallback.onCallback(resultCode, reserved);
								Log.info("コールバック 終了");
							}
						}
					});
				}
			}
		});

		return Util.resultCodeSetter(result, 0);
	}


	/* タグ選択を無効にする
	 * @see jp.co.talvito.AbstractDevice#selectTagDisable(jp.co.talvito.callback.ResultCallback)
	 */
	@Override
	public int selectTagDisable(ResultCallback callback) {

		final ResultCallback resultCallback = callback;

		/** タグ選択を無効にする (PI1) 処理 **************************************/
		int result = configurationRead(false, "PI1", new ConfigurationReadListener(){
			@Override
			public void onReadConfiguration(int value, int resultCode, int reserved) {
				if(resultCode != 0) {
					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}

				} else {
					// (2) Configurationデータの読み込み(PI1)が成功の場合(RC=0)、Configurationデータの書き込み(PI1)を実行
					int writeData = value & 0xbfffffff;
					configurationWrite(true,"PI1", writeData, new ConfigurationWriteListener() {
						@Override
						public void onWriteConfiguration(int resultCode, int reserved) {
							if(resultCallback != null) {
								Log.info("コールバック 開始");
								resultCallback.onCallback(resultCode, reserved);
								Log.info("コールバック 終了");
							}
						}
					});
				}
			}
		});

		return result;
	}

    /**
     * マルチタグ選択設定
     *
     * @param indexer
     *            登録対象マルチタグ設定のインデックス 必須 0～calcMaxIndexerの値
     * @param filter
     *            Matching Data 必須
     * @param offset
     *            マッチング開始位置 必須
     * @param size
     *            Matchingビット数 必須
     * @param condition
     *            0 または 2
     * @param callback
     *            結果コールバック関数
     *
     * @return 結果コード
     */
    @Override
    public int selectMultipleTagEnable(int indexer, String filter, int offset, int size, int condition,
                                       final ResultCallback callback) {
        final int multiFilterEnsure = CenterManager.getOptionValue("MultiFilterEnsure");
        final int maxIndexer = calcMaxIndexer(multiFilterEnsure);

        // パラメータチェック
        // indexer 必須。0～maxIndexer
        if (indexer < 0 || indexer > maxIndexer) {
            Log.error("パラメタindexerが不正");
            // The second argument tells which parameter failed: 3 indexer, 1 offset, 2 size, 0
            // condition or filter, 11 filter too short for size.
            return Util.resultCodeSetter(153, 3);
        }

        // offset 必須
        if (offset < 0) {
            Log.error("パラメタoffsetが不正");
            return Util.resultCodeSetter(153, 1);
        }

        // size 必須
        if (size < 1 || size > multiFilterEnsure) {
            Log.error("パラメタsizeが不正");
            return Util.resultCodeSetter(153, 2);
        }

        // condition 必須
        if (condition != 0 && condition != 2) {
            Log.error("パラメタconditionが不正");
            return Util.resultCodeSetter(153, 0);
        }

        // filter 必須
        if (filter == null || filter.length() == 0) {
            Log.error("パラメタfilterは必須");
            return Util.resultCodeSetter(153, 0);
        }

        // 1バイト単位での入力チェック
        if (filter.length() % 2 != 0) {
            Log.error("パラメタfilterが不正。値はバイト単位で指定。");
            return Util.resultCodeSetter(153, 0);
        }

        // 入力値のチェック
        if (!Util.isHexString(filter)) {
            Log.error("パラメタfilterはHEXアスキー以外の文字列が含まれています");
            return Util.resultCodeSetter(153, 0);
        }

        // offsetの上限
        if (offset > 65535) {
            Log.error("パラメタoffsetは大きすぎる");
            return Util.resultCodeSetter(153, 1);
        }

        // sizeの上限
        if (size > 255) {
            Log.error("パラメタsizeは大きすぎる");
            return Util.resultCodeSetter(153, 2);
        }

        // filter長がsizeで指定した領域を満たすか
        int filterByteLength = (size / 8) + ((size % 8) != 0 ? 1 : 0);
        if (filter.length() / 2 < filterByteLength) {
            Log.error("パラメタfilter長はsizeで指定した長さより小さいです");
            return Util.resultCodeSetter(153, 11);
        }
        // ここまで 入力値チェック


        // S11～S81書込
        Log.debug("S11～S81書込 ");
        // indexer 0 gives 11 ("S11") and indexer 7 gives 81 ("S81"). The same number addresses the
        // T register below.
        final int configurationIndex = (indexer + 1) * 10 + 1;
        final int result = configurationWrite(false, "S" + configurationIndex,
                0x04000000 | (size) | (offset << 8) | (condition << 24), new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int resultCode, int resultDetail) {
                        Log.debug("S11～S81書込コールバック ");
                        if (resultCode != 0 && callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                    }
                });

        // A nonzero return here stops the sequence. Device errors reported later to a listener
        // reach the caller only through callback.
        if (result != 0) {// 失敗
            Log.error("S11～S81書込に失敗");

            return Util.resultCodeSetter(result, 0);
        }
        // T11～T81書込
        Log.debug("T11～T81書込");
        // The value is the indexer's start in units of multiFilterEnsure. For example, indexer 2
        // with multiFilterEnsure 64 writes 128.
        final int callback_result = configurationWrite(false, "T" + configurationIndex, indexer * multiFilterEnsure,
                new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int resultCode, int resultDetail) {
                        Log.debug("T11～T81書込コールバック ");
                        if (resultCode != 0 && callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                    }

                });

        if (callback_result != 0) {// 失敗
            Log.error("T11～T81書込に失敗");
            return Util.resultCodeSetter(callback_result, 0);
        }

        // MS1～MS8にフィルタ設定追加(MS2～MS8の場合のみ行う)
        if (indexer != 0) {
            // MSS 読み込み
            Log.debug("MSS読込");
            final int getMss_result = configurationRead(false, "MSS", new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MSS読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }

                    // SetValueMSS
                    int setValueMss = readValue | (1 << indexer);

                    // MSS書込
                    Log.debug("MSS書込");
                    final int setMss_result = configurationWrite(true, "MSS", setValueMss,
                            new ConfigurationWriteListener() {
                                @Override
                                public void onWriteConfiguration(int resultCode, int resultDetail) {
                                    Log.debug("MSS書込コールバック");
                                    if (resultCode != 0 && callback != null) {
                                        Log.info("コールバック 開始");
                                        callback.onCallback(resultCode, resultDetail);
                                        Log.info("コールバック 終了");
                                    }
                                }
                            });

                    // At this point the method has already returned, so a failure to issue the
                    // write can only reach the caller through callback, with detail 0.
                    if (setMss_result != 0) {// 失敗
                        Log.error("MSS書込に失敗");
                        if (callback != null) {
                            callback.onCallback(setMss_result, 0);
                        }
                    }
                }
            });

            if (getMss_result != 0) {// 失敗
                Log.error("MSS設定に失敗");
                return Util.resultCodeSetter(getMss_result, 0);
            }
        }

        // indexer 0 leaves MS1 unchanged, and MS1 bits 12-15 pick the PI register in the disable
        // methods.
        if (indexer != 0) {
            // MS1～MS8読込
            String target = "MS" + (indexer + 1);
            Log.debug("MS1\u301cMS8読込");
            final String mSS_target = target;
            final int getMS1TOMS8_result = configurationRead(false, target, new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MS1\u301cMS8読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }
                    // 設定値
                    int setValueMS1TOMS8 = readValue | ((indexer + 1) << 12);

                    // MS1～MS8書込
                    Log.debug("MS1\u301cMS8書込");
                    final int setMS1TOMS8_result = configurationWrite(true, mSS_target, setValueMS1TOMS8,
                            new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int resultCode, int resultDetail) {
                            Log.debug("MS1\u301cMS8書き込みコールバック");
                            if (resultCode != 0 && callback != null) {
                                Log.info("コールバック 開始");
                                callback.onCallback(resultCode, resultDetail);
                                Log.info("コールバック 終了");
                            }
                            }
                    });

                    if (setMS1TOMS8_result != 0) {// 失敗
                        mSemaphore.release();
                        Log.error("MS1\u301cMS8書込に失敗");
                        if (callback != null) {
                            callback.onCallback(setMS1TOMS8_result, 0);
                        }
                    }
                }
            });

            if (getMS1TOMS8_result != 0) {// 失敗
                Log.error("MS1\u301cMS8設定に失敗");
                return Util.resultCodeSetter(getMS1TOMS8_result, 0);
            }
        }

        // PI設定読み込み
        String target = "PI" + (indexer + 1);
        Log.debug("PI読込");
        final String target_PI = target;
        final int getPI_result = configurationRead(false, target, new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int setValuePI, int resultCode, int resultDetail) {
                Log.debug("PI読込コールバック");
                if (resultCode != 0) {// 失敗
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, resultDetail);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                // 設定値
                int setValuePIB = setValuePI | (0x1 << 30);

                // PI設定書き込み
                Log.debug("PI書込");
                final int setPI_result = configurationWrite(true, target_PI, setValuePIB,
                        new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int resultCode, int resultDetail) {
                                Log.debug("PI書き込みコールバック");
                                // This is the only listener in this method that also passes a zero
                                // result on to callback. A success report to the caller therefore
                                // comes from the PI write.
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, resultDetail);
                                    Log.info("コールバック 終了");
                                }
                            }
                        });

                if (setPI_result != 0) {// 失敗
                    Log.error("PI書き込みに失敗");
                    if (callback != null) {
                        callback.onCallback(setPI_result, 0);
                    }
                }
            }
        });

        if (getPI_result != 0) {// 失敗
            Log.error("PI設定に失敗");
            return Util.resultCodeSetter(getPI_result, 0);
        }

        // P20から Matchingデータ書き込み（最大32ビットずつ）
        int instNumber = 0x20 + (indexer * (multiFilterEnsure / 32));
        int writtenBits = 0;
        // Runs at least once, since size >= 1 was checked. size is consumed as chunks are written.
        do {
            int wLength = (size > 32) ? 32 : size;
            int wLengthBiteArray = wLength / 8 + ((wLength % 8 != 0) ? 1 : 0);

            int filterData = 0;

            String instCode = "P" + String.format("%X", instNumber);
            // Register number 0x30 is addressed as "P2G", not "P30". Other numbers use their hex
            // form, so 0x2A gives "P2A".
            if (instNumber == 0x30) {
                instCode = "P2G";
            }

            // Each pass sends at most 32 bits. The chunk is left-aligned in 8 hex digits and
            // zero-padded on the right. For example, size 40 with filter "1122334455" gives
            // 0x11223344 on the first pass and "55000000" on the second.
            StringBuilder filterword = new StringBuilder("00000000");
            // writtenBits is always a multiple of 32 here, so start is 8 hex digits per finished
            // pass. The check on filter length guarantees that start + stop2 never passes the end
            // of filter. Any extra filter characters are ignored.
            int start = writtenBits / 4;
            int stop2 = wLengthBiteArray * 2;
            filterword.replace(0, stop2, filter.substring(start, start + stop2));
            // The value is parsed as a long because 8 hex digits can exceed Integer.MAX_VALUE. The
            // int cast keeps the low 32 bits, so "FFFFFFFF" becomes -1.
            filterData = (int) Long.parseLong(filterword.toString(), 16);

            // P20～書き込み
            Log.debug("P20～P2G書込 ");
            final int writeT20_result = configurationWrite(false, instCode, filterData, new ConfigurationWriteListener() {
                @Override
                public void onWriteConfiguration(int resultCode, int resultDetail) {
                    Log.debug("P20～P2G書き込みコールバック ");
                    if (resultCode != 0 && callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, resultDetail);
                        Log.info("コールバック 終了");
                    }
                }
            });

            if (writeT20_result != 0) {// 失敗
                Log.error("P20～P2G書込に失敗");
                return Util.resultCodeSetter(writeT20_result, 0);
            }
            size -= wLength;
            writtenBits += wLength;
            instNumber++;
        } while (size > 0);

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * マルチタグ選択設定解除
     *
     * @param indexer
     *            解除対象マルチタグ設定のインデックス 必須
     * @param callback
     *            結果コールバック関数
     *
     * @return 結果コード
     */
    @Override
    public int selectMultipleTagDisable(int indexer, final ResultCallback callback) {
        int result;
        int maxIndexer = 7;
        // Computed before the range check but used only after it passes.
        final int multiFilterDel = 1 << indexer;

        // indexer 必須。0～maxIndexer
        if (indexer < 0 || indexer > maxIndexer) {
            Log.error("パラメタindexerが不正");
            return Util.resultCodeSetter(153, 0);
        }

        // For indexer 1-7 only the MSS bit is cleared. MS and PI registers stay as they are.
        if (indexer != 0) {

            Log.debug("MSS読込");
            result = configurationRead(false, "MSS", new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MSS読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            callback.onCallback(resultCode, resultDetail);
                        }
                        return;
                    }
                    // SetValueMSS
                    int setValueMss = readValue & ~(multiFilterDel * 1);

                    // MSS書込み
                    Log.debug("MSS書込み");
                    final int setMss_result = configurationWrite(true, "MSS", setValueMss, new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int resultCode, int resultDetail) {
                            Log.debug("MSS書込みコールバック");
                            // Every result, including zero, is passed on to callback.
                            if (callback != null) {
                                callback.onCallback(resultCode, resultDetail);
                            }
                        }
                    });


                    if (setMss_result != 0) {// 失敗
                        if (callback != null) {
                            callback.onCallback(setMss_result, 0);
                        }
                    }
                }
            });

            if (result != 0) {// 失敗
                return Util.resultCodeSetter(result, 0);
            }

        } else {

            Log.debug("MS1読込");
            result = configurationRead(false, "MS1", new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MS1読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }
                    // 対象PIレジスタの決定
                    int target = 1;
                    if (readValue != 0) {
                        // Bits 12-15 of MS1 select the PI register, and 0 falls back to PI1. For
                        // example, 0x3005 selects "PI3".
                        int bitTarget = (readValue & 0xf000 ) >> 12;
                        target = (bitTarget == 0) ? 1:bitTarget;
                    }
                    // Kept in a field so the nested PI listeners below can address the same
                    // register that was chosen here.
                    mTarget = "PI" + target;

                    // PI設定読み込み
                    Log.debug("PI読込");
                    int readResult = configurationRead(false, mTarget, new ConfigurationReadListener() {
                        @Override
                        public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                            Log.debug("PI読込コールバック ");
                            if (resultCode != 0) {// 失敗
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, resultDetail);
                                    Log.info("コールバック 終了");
                                }
                                return;
                            }

                            // SetValue
                            int setValuePI = readValue & ~(0x1 << 30);

                            // PI書込み
                            Log.debug("PI書込");
                            int writeResult = configurationWrite(true, mTarget, setValuePI, new ConfigurationWriteListener() {
                                @Override
                                public void onWriteConfiguration(int resultCode, int resultDetail) {
                                    Log.debug("PI書込コールバック ");
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        callback.onCallback(resultCode, resultDetail);
                                        Log.info("コールバック 終了");
                                    }
                                }
                            });
                            if (writeResult != 0) {// 失敗
                                if (callback != null) {
                                    callback.onCallback(writeResult, 0);
                                }
                            }
                        }
                    });
                    if (readResult != 0) {// 失敗
                        if (callback != null) {
                            callback.onCallback(readResult, 0);
                        }
                    }
                }
            });
            if (result != 0) {// 失敗
                result = Util.resultCodeSetter(result, 0);
            }
        }
        return result;
    }

    /**
     * マルチタグ選択設定全解除
     *
     * @param callback
     *            結果コールバック関数
     *
     * @return 結果コード
     */
    @Override
    public int selectMultipleTagAllDisable(final ResultCallback callback) {
        int result;

        // MS1読込
        Log.debug("MS1レジスタ読込");
        // Order: read MS1 to choose the PI register, clear bit 30 there, then reset MSS.
        result = configurationRead(false, "MS1", new ConfigurationReadListener() {

            @Override
            public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                Log.debug("MS1レジスタ読込コールバック");
                if (resultCode != 0) {// 失敗
                    if (callback != null) {
                        callback.onCallback(resultCode, resultDetail);
                    }
                    return;
                }

                // 対象PIレジスタの決定
                int target = 1;
                if (readValue != 0) {
                    int bitTarget = (readValue & 0xf000 ) >> 12;
                    target = (bitTarget == 0) ? 1 : bitTarget;
                }
                mTarget = "PI" + target;

                // PIレジスタ読込
                Log.debug("PIレジスタ読込");
                int result = configurationRead(false, mTarget, new ConfigurationReadListener() {

                    @Override
                    public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                        Log.debug("PIレジスタ読込コールバック");
                        if (resultCode != 0) {// 失敗
                            if (callback != null) {
                                callback.onCallback(resultCode, resultDetail);
                            }
                            return;
                        }
                        Log.debug("PIレジスタ書込み");
                        // PIレジスタ書込み
                        int setValuePI = readValue & ~(0x00000001 << 30);

                        int result = configurationWrite(true, mTarget, setValuePI, new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int resultCode, int resultDetail) {
                                if (resultCode != 0) {
                                    if (callback != null) {
                                        callback.onCallback(resultCode, resultDetail);
                                    }
                                }
                            }
                        });

                        if (result != 0) {// 失敗
                            if (callback != null) {
                                callback.onCallback(result, 0);
                            }
                            return;
                        }

                        String target = "MSS";

                        Log.debug("MSSレジスタ書込み");
                        // MSSレジスタ書込み
                        result = configurationWrite(true, target, 0x00000001, new ConfigurationWriteListener() {

                            @Override
                            public void onWriteConfiguration(int resultCode, int resultDetail) {
                                Log.debug("MSSレジスタ書込みコールバック");
                                if (callback != null) {
                                    callback.onCallback(resultCode, resultDetail);
                                }
                            }
                        });

                        if (result != 0) {// 失敗
                            if (callback != null) {
                                callback.onCallback(result, 0);
                            }
                        }
                    }
                });

                // This result is local to the listener. The method's own return value reflects
                // only the MS1 read request.
                if (result != 0) {// 失敗
                    if (callback != null) {
                        callback.onCallback(result, 0);
                    }
                }
            }
        });

        if (result != 0) {// 失敗
            result = Util.resultCodeSetter(result, 0);
        }

        return result;
    }                  // 条件タイプ

    @Override
    public int getFilterInfo(final int indexer, final FilterInfoCallback callback){

        if(null == callback){
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153,0);
        }

        // indexer値の制限チェック
        if(indexer < 0 || indexer > 7){
            Log.error("パラメータindexerが不正");
            return Util.resultCodeSetter(153,0);
        }

        //フィルタ情報取得処理に使用する変数の初期化
        readMSSVal = 0;
        bitshift = false;
        readMSVal = 0;
        readPVal = 0;
        readSizeVal = 0;
        readOffsetVal = 0;
        readMaskOffsetVal = 0;
        readFilterSetVal = 0;
        dataOffsetVal = 0;
        adjustData = false;
        putSize = 0;
        putByteSize = 0;
        offset = 0;
        filterAll = "";
        filterDisable = false;

        // Waits 3000 ms longer than the Timeout option. If the wait runs out, only a debug line is
        // logged and the step goes on with whatever the fields already hold.
        int timeoutMsec = (CenterManager.getOptionValue("Timeout")) + 3000;

        // (1)indexerが0以外の場合、MSSの該当bitが有効かを確認する。
        if (indexer != 0){

            // MSサービスパラメータの該当bitが1(フィルタ有効）かを確認
            mSemaphore = new Semaphore(0);
            // 「MSS」値をGet
            iRtn = configurationRead(false, "MSS", new ConfigurationReadListener(){
                @Override
                public void onReadConfiguration(int result, int resultCode, int errorCode) {
                    if(0 != resultCode){
                        Log.info("コールバック 開始");
                        callback.onCallback("",0,0,0,resultCode,errorCode);
                        Log.info("コールバック 終了");

                        iRtn = resultCode;
                        mSemaphore.release();
                        return;
                    }
                    // Takes bit 'indexer' of MSS. For example, indexer 2 with result 0x4 gives 1.
                    // Indexer 0 skips this check.
                    readMSSVal = ((result & (1 << indexer)) >> indexer);
                    if(readMSSVal != 1){

                        Log.info("MS" + (indexer + 1) + "無効");
                        Log.info("コールバック 開始");
                        callback.onCallback("",0,0,0,resultCode,errorCode);
                        Log.info("コールバック 終了");

                        filterDisable = true;
                        mSemaphore.release();
                        return;
                    }
                    mSemaphore.release();
                }
            });
            // A nonzero return means the read was not started and the listener will not release.
            // Releasing here keeps tryAcquire from waiting out the full timeout.
            if(0 != iRtn){
                mSemaphore.release();
            }
            try{
                if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                    Log.debug("mSemaphore.tryAcquire returns false");
                }
            }catch (InterruptedException e){
                Log.error(e.getMessage());
            }

            // When filterDisable is set, the listener has already sent an empty filter to the
            // callback. iRtn is still 0 here, so the call returns a success code.
            if (iRtn != 0 || filterDisable){
                return Util.resultCodeSetter(iRtn,0);
            }
        }

        // (2)フィルタ設定値読み取り処理（MSn（n=1～8： indexer+1））

        String msVal = "MS" + (indexer + 1);

        mSemaphore = new Semaphore(0);
        // msサービスパラメータをGet
        iRtn = configurationRead(false, msVal, new ConfigurationReadListener(){

            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {
                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    iRtn = resultCode;
                    mSemaphore.release();
                    return;
                }

                // The bits above 11 select the PI, S and T parameter number. A value of 0 falls
                // back to number 1.
                readMSVal = result >> 12;
                mSemaphore.release();
            }
        });
        if(0 != iRtn){
            mSemaphore.release();
            return Util.resultCodeSetter(iRtn, 0);
        }
        try{
            if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                Log.debug("mSemaphore.tryAcquire returns false");
            }
        }catch (InterruptedException e){
            Log.error(e.getMessage());
        }

        // （3）フィルタ設定値読み取り処理(PI（PIn）)

        String piVal;
        if(readMSVal != 0){
            piVal = "PI" + readMSVal;
        }
        else {
            piVal = "PI1";
        }

        mSemaphore = new Semaphore(0);
        // piサービスパラメータをGet
        iRtn = configurationRead(false, piVal, new ConfigurationReadListener(){

            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {
                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    iRtn = resultCode;
                    mSemaphore.release();
                    return;
                }
                // Bit 30 of PIn must be 1, otherwise the filter is reported as disabled.
                readPVal = (result & 0x40000000) >> 30;
                if(readPVal != 1){

                    Log.info(piVal + "フィルタ機能無効");
                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    filterDisable = true;
                    mSemaphore.release();
                    return;
                }
                mSemaphore.release();
            }
        });
        if(0 != iRtn){
            mSemaphore.release();
        }
        try{
            if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                Log.debug("mSemaphore.tryAcquire returns false");
            }
        }catch (InterruptedException e){
            Log.error(e.getMessage());
        }

        if (iRtn != 0 || filterDisable){
            return Util.resultCodeSetter(iRtn,0);
        }


        // （4）フィルタ設定値読み取り処理(Sn)

        String sVal;
        if(readMSVal != 0){
            // For example, readMSVal 3 gives "S31", and 0 gives "S11".
            sVal = "S" + (readMSVal * 10 + 1);
        }
        else {
            sVal = "S11";
        }

        final String sTemp = sVal;

        mSemaphore = new Semaphore(0);
        // sサービスパラメータをGet
        iRtn = configurationRead(false, sVal, new ConfigurationReadListener(){

            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {
                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    iRtn = resultCode;
                    mSemaphore.release();
                    return;
                }
                // This is nonzero exactly when bit 31 is set, and it is only compared with 0.
                readFilterSetVal = (result & 0x80000000) >> 31;
                // Bit 26 picks the data offset from the T parameter (step 5) instead of the mask
                // offset.
                readOffsetVal = (result & 0x04000000) >> 26;
                // Bits 8-23 hold the mask offset in bits, and bits 0-7 hold the size in bits.
                readMaskOffsetVal = (result & 0x00FFFF00) >> 8;
                readSizeVal = (result & 0x000000FF);
                // Bit 25 shifted right by 24 gives 0 or 2. That value is passed to the callback
                // unchanged.
                condition = (result & 0x02000000) >> 24;
                if(readFilterSetVal != 0){

                    Log.info(sTemp + "選択無効");
                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    filterDisable = true;
                    mSemaphore.release();
                    return;
                }

                mSemaphore.release();
            }
        });
        if(0 != iRtn){
            mSemaphore.release();
        }

        try{
            if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                Log.debug("mSemaphore.tryAcquire returns false");
            }
        }catch (InterruptedException e){
            Log.error(e.getMessage());
        }

        if (iRtn != 0 || filterDisable){
            return Util.resultCodeSetter(iRtn,0);
        }




        // （5）フィルタ設定値読み取り処理(Toffset)

        if (readOffsetVal != 0){
            String tOffsetVal;
            if(readMSVal != 0){
                tOffsetVal = "T" + (readMSVal * 10 + 1);
            }
            else {
                tOffsetVal = "T11";
            }
            mSemaphore = new Semaphore(0);
            // tサービスパラメータをGet
            iRtn = configurationRead(false, tOffsetVal, new ConfigurationReadListener(){

                @Override
                public void onReadConfiguration(int result, int resultCode, int errorCode) {
                    if(0 != resultCode){

                        Log.info("コールバック 開始");
                        callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                        Log.info("コールバック 終了");

                        iRtn = resultCode;
                        mSemaphore.release();
                        return;
                    }
                    // Only the low 24 bits are the offset.
                    dataOffsetVal = result & 0x00FFFFFF;
                    mSemaphore.release();
                }
            });
            if(0 != iRtn){
                mSemaphore.release();
                return Util.resultCodeSetter(iRtn, 0);
            }

            try{
                if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                    Log.debug("mSemaphore.tryAcquire returns false");
                }
            }catch (InterruptedException e){
                Log.error(e.getMessage());
            }
        }

        // （6）フィルタ情報を作成する。

        // STEP1.Pageを指定する

        // Mask Offsetの場合（Offset省略）
        // 指定ビット位置をP変数に置き換え

        int pageVal = 32;
        int Counter = 0;

        if(readOffsetVal == 0){
            pageVal = (readMaskOffsetVal / 32) + pageVal;
            if(readMaskOffsetVal % 32 != 0){
                offset = readMaskOffsetVal % 32;    //Offset調整
                // Counter counts the leading offset bits too, so enough pages are read to cover
                // offset plus size.
                Counter = offset + readSizeVal;
                adjustData = true;  // 位置ズレが有る場合、trueにする。
                bitshift = true;    // 位置ズレ対応有りのフラグ
            }
            else {
                Counter = readSizeVal;
                adjustData = false;
            }
        }
        else {  // Tオフセットに値が設定されている場合。
            pageVal = (dataOffsetVal / 32) + pageVal;
            if(dataOffsetVal % 32 != 0){
                offset = dataOffsetVal % 32;    //Offset調整
                Counter = offset + readSizeVal;
                adjustData = true;  // 位置ズレが有る場合、trueにする。
                bitshift = true;    // 位置ズレ対応有りのフラグ
            }
            else {
                Counter = readSizeVal;
                adjustData = false;
            }
        }
        // 32ビットより大きい場合は32ビット毎に
        do {

            // Each pass reads one page of at most 32 bits until Counter reaches 0. The loop always
            // runs at least once, even when the size is 0.
            if (Counter > 32) {
                putSize = 32;
            }
            else {
                putSize = Counter;
            }

            // Rounds up to whole bytes. For example, 12 bits give 2 bytes.
            putByteSize = (putSize / 8) + ((putSize % 8) != 0 ? 1 : 0);

            Counter = (Counter - putSize);

            // Pages above 0x30 are refused with result 153.
            if(pageVal > 48){
                return Util.resultCodeSetter(153, 0);
            }
            // The page number is written in hex, so 33 becomes "P21".
            final String pVal = "P" + (String.format("%X", pageVal));

            // pサービスパラメータをGet
            mSemaphore = new Semaphore(0);
            iRtn = configurationRead(false, pVal, new ConfigurationReadListener(){

                @Override
                public void onReadConfiguration(int result, int resultCode, int errorCode) {
                    if(0 != resultCode){

                        Log.info("コールバック 開始");
                        callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                        Log.info("コールバック 終了");

                        iRtn = resultCode;
                        mSemaphore.release();
                        return;
                    }
                    // ビットシフト計算

                    String val;
                    StringBuffer sb = new StringBuffer();
                    // Only the first page read in a call is offset-corrected, because the flag is
                    // cleared here.
                    if(adjustData){
                        // 論理補正する場合
                        adjustData = false;
                        String red;
                        int red2;
                        // This is the number of bytes covering the 32-offset bits after the
                        // offset. For example, offset 8 leaves 24 bits, which is 3 bytes.
                        int byteChild = ((32 - offset) / 8) + (((32 - offset) % 8) != 0 ? 1 : 0);
                        for(int i = 0; i < byteChild; i++){
                            sb.append("00");
                        }
                        String mask = sb.toString();
                        // This masks the low 32-offset bits. For example, offset 8 gives
                        // 0x00FFFFFF.
                        int tmpData = (1 << (32 - offset)) - 1;
                        red2 = (result & tmpData);
                        red = String.format("%08X", red2);
                        int startMaskIdx = red.length() - mask.length();
                        red = red.substring(startMaskIdx,startMaskIdx + mask.length());
                        StringBuilder sbcal = new StringBuilder(mask);
                        sbcal.replace(0, mask.length(), red);
                        val = sbcal.toString();
                    }
                    else {
                        // 論理補正しない場合
                        for (int i = 0; i < putByteSize; i++) {
                            sb.append("00");
                        }
                        String byteSizeVal = sb.toString();
                        String res = String.format("%08X", result & GetBitAnd(putSize));
                        // Keeps the first putByteSize*2 hex digits of the 8-digit value. For
                        // example, 2 bytes keep 4 digits.
                        res = res.substring(0, byteSizeVal.length());
                        StringBuilder sbcal = new StringBuilder(byteSizeVal);
                        sbcal.replace(0, byteSizeVal.length(), res);
                        val = sbcal.toString();
                    }
                    if(bitshift) {
                        int shiftVal = Integer.parseInt(val, 16) << offset;
                        String shiftNew = String.format("%X", shiftVal);
                        // Merges the last hex digit already in filterAll into the top digit of the
                        // shifted value. For example, filterAll "AB" and shiftNew "C00" add 0xB00,
                        // and filterAll becomes "A" before the sum is appended.
                        if(!filterAll.equals("")) {
                            String lastChar = filterAll.substring(filterAll.length() - 1);
                            StringBuffer wordPlus = new StringBuffer();
                            wordPlus.append(lastChar);
                            for (int i = 0; i < shiftNew.length() -1; i++) {
                                wordPlus.append("0");
                            }
                            shiftVal = shiftVal + Integer.parseInt(wordPlus.toString(), 16);
                            filterAll = filterAll.substring(0, (filterAll.length()-1));
                        }
                        val = String.format("%X", shiftVal);
                    }
                    // 最終的な条件
                    filterAll = filterAll + val;
                    mSemaphore.release();
                }
            });
            if(0 != iRtn){
                mSemaphore.release();
                return Util.resultCodeSetter(iRtn, 0);
            }
            try{
                if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                    Log.debug("mSemaphore.tryAcquire returns false");
                }
            }catch (InterruptedException e){
                Log.error(e.getMessage());
            }
            //put position +1
            pageVal ++;

        } while(Counter > 0);

        // Pads an odd-length shifted result with one zero so the string holds whole bytes.
        if((filterAll.length() % 2 != 0) && bitshift){
            filterAll = filterAll + "0"; //データ調整
        }

        String tmpFilter = filterAll;

        Log.info("コールバック 開始");
        Log.debug("filterVal=" +tmpFilter
        + "readMaskOffsetVal=" +readMaskOffsetVal
        + "readSizeVal=" +readSizeVal
        + "condition=" +condition);
        // Success is reported with result and error codes 0, together with the assembled hex
        // string, the mask offset, the size and the condition.
        callback.onCallback(tmpFilter, readMaskOffsetVal, readSizeVal, condition, 0, 0);
        Log.info("コールバック 終了");

        return Util.resultCodeSetter(iRtn, 0);
    }

    private int calcMaxIndexer(int size){
        // For example, size 64 gives 8-1=7 and size 96 gives 4. The result never exceeds 7, the
        // highest indexer accepted by getFilterInfo. Size must not be 0.
        int maxIndexer = (544 / size) - 1;
        if (maxIndexer > 7){
            maxIndexer = 7;
        }
        return maxIndexer;
    }

    @Override
    public int setSavingEnergy(final int energy, final ResultCallback callback){

        if (energy != 0 && energy != 1){
            Log.error("パラメータ energyが範囲外");
            return Util.resultCodeSetter(153,0);
        }

        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {

                if(0 != resultCode) {
                    if(null != callback){

                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, errorCode);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                else {
                    int readVal = result;
                    // Clears bit 0, then sets it from energy. For example, 0x06 with energy 1
                    // becomes 0x07.
                    readVal &= ~(1);
                    readVal |= (energy & 1);

                    configurationWrite(true, "GCW", readVal, new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int resultCode, int errorCode) {
                            if (null != callback) {
                                Log.info("コールバック 開始");
                                callback.onCallback(resultCode, errorCode);
                                Log.info("コールバック 終了");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getSavingEnergy(final SavingEnergyCallback callback){

        if (null == callback){
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153,0);
        }
        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {

                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback(0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    return;
                }
                else{

                    int readVal = result;
                    if((readVal & 0x01) == 0x00)
                    {
                        readVal = 0;
                    }
                    else {
                        readVal = 1;
                    }

                    Log.info("コールバック 開始");
                    callback.onCallback(readVal, resultCode, errorCode);
                    Log.info("コールバック 終了");
                }
            }
        });
    }

    @Override
    public int saveMemory(ResultCallback callback) {
        // Save Memoryコマンド作成
        String cmd = CommandGenerator.genSaveMemoryCommand();

        // コマンド送信
        CommandBean bean= new CommandBean(cmd, 
                                          CommandBean.CommandType.CommandTypeSaveMemory,
                                          callback, 
                                          CommandBean.CallBackType.CallBackTypeResultCallbackHandler,
                                          CenterManager.getOptionValue("Timeout"));
        if(false == inputQueue.offer(bean)) {
            // offer失敗
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int setReportSuppliment(int reportSuppleType, ResultCallback callback){
        if (reportSuppleType != 0 && reportSuppleType != 1){
            Log.error("パラメータ reportSuppleTypeの設定異常");
            return Util.resultCodeSetter(153,0);
        }

        // メモリをWrite
        writeMemory(false, "SW0", (reportSuppleType == 1 ? "00000002" : "00000000"), new WriteMemoryListener() {
            @Override
            public void onWriteMemory(final int resultCode, int numOfRW) {
                if(0 != resultCode){
                    Log.info("コールバック 開始");
                    // On a failed memory write, the second callback argument is numOfRW, not an
                    // error code.
                    callback.onCallback(resultCode, numOfRW);
                    Log.info("コールバック 終了");
                    return;
                }

                // FRCに設定
                int repo = (reportSuppleType == 1 ? 1 : 0);
                configurationWrite(true, "FRC", repo, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int resultCode, int errorCode) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, errorCode);
                        Log.info("コールバック 終了");
                    }
                });
            }
        });
        return 0;
    }

    /**
     * writeMemory
     * (内部メソッド)
     * コマンドキューにwriteMemoryコマンドを追加する。
     * 書き込む
     *
     * @param isCurrentExec    優先実行フラグ
     * @param address          書き込み先
     * @param data             書き込みデータ
     * @param writeMemoryEvent コールバック
     * @return ResultCode
     */
    private int writeMemory(boolean isCurrentExec,
                            String address,
                            String data,
                            WriteMemoryListener writeMemoryEvent) {
        String command = CommandGenerator.genWriteMemoryCommand(address, data);
        CommandBean commandBean = new CommandBean(command,
                CommandBean.CommandType.CommandTypeWriteMemory,
                writeMemoryEvent,
                CommandBean.CallBackType.CallBackTypeWriteMemory,
                CenterManager.getOptionValue("Timeout"));
        // The return value only reports whether the command was queued (0, or 106 when offer
        // fails). The write's own result goes to writeMemoryEvent.
        if (isCurrentExec) {
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(commandBean)) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    /**
     * readMemory
     * (内部メソッド)
     * コマンドキューにreadMemoryコマンドを追加する。
     * 読み込む
     *
     * @param isCurrentExec   優先実行フラグ
     * @param address         読み込み元
     * @param readMemoryEvent コールバック
     * @return ResultCode
     */
    private int readMemory(boolean isCurrentExec,
                           String address,
                           ReadMemoryListener readMemoryEvent) {
        String command = CommandGenerator.genReadMemoryCommand(address);
        CommandBean commandBean = new CommandBean(command,
                CommandBean.CommandType.CommandTypeReadMemory,
                readMemoryEvent,
                CommandBean.CallBackType.CallBackTypeReadMemory,
                CenterManager.getOptionValue("Timeout"));
        // Same queue choice as writeMemory: isCurrentExec selects currentExecCommandQueue.
        if (isCurrentExec) {
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(commandBean)) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    /**
     * setSessionID
     * セッションIDの設定 ( UF-2200のみ )
     *
     * @param session  0から3の設定値
     * @param callback
     * @return リターンコード【エラーコード】
     */
    @Override
    public int setSessionID(int session, ResultCallback callback) {
        //パラメータ値有効範囲チェック
        if (session > 3 || session < 0) {
            // The range 0 to 3 matches the two-bit field that setSessionID writes.
            Log.error("パラメータ sessionIDは0以上3以下");
            return Util.resultCodeSetter(153, 0); //パラメータエラー
        }

        // If reading PI1 fails, the callback gets the read's result code and nothing is written.
        // The return value only reports whether the read was queued.
        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int resultCode, int commandReplyNo) {
                if (resultCode != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, commandReplyNo);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                // Read-modify-write of PI1: the upper bits read back are kept and only the low two
                // bits are replaced by the session. For example, value 0x1D with session 2 gives
                // (0x1D & ~3) | 2 = 0x1E. The write goes to currentExecCommandQueue, not
                // inputQueue.
                UF2200Device.this.configurationWrite(true, "PI1", value & 0xFFFFFFFC | session & 0x00000003,
                        new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int resultCode, int commandReplyNo) {
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, commandReplyNo);
                                    Log.info("コールバック 終了");
                                }
                            }
                        });
            }
        });
    }

    /**
     * getSessionID
     * セッションIDの取得 ( UF-2200のみ )
     *
     * @param callback
     * @return リターンコード【エラーコード】
     */
    @Override
    public int getSessionID(SessionIDCallback callback) {
        //パラメータ値NULLチェック
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0); //パラメータエラー
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int resultCode, int commandReplyNo) {
                Log.info("コールバック 開始");
                // Only the low two bits of PI1 are the session, so a stored 0x1E is reported as 2.
                // The value is passed on even when resultCode is not 0.
                callback.onCallback(value & 0x00000003, resultCode, commandReplyNo);
                Log.info("コールバック 終了");
            }
        });
    }

    /**
     * getCarrierSenseLevel
     * キャリアセンス有効レベルの取得( UF-2200のみ )
     *
     * @param callback
     * @return リターンコード【エラーコード】
     */
    @Override
    public int getCarrierSenseLevel(RssiCallback callback) {
        //パラメータ値NULLチェック
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0); //パラメータエラー
        }

        String commandStr = CommandGenerator.genGetCarrierSenseLevelCommand();

        //コマンドをキューに追加する。
        CommandBean commandBean = new CommandBean(commandStr,
                CommandBean.CommandType.CommandTypeGetCarrierSenseLevel,
                callback,
                CommandBean.CallBackType.CallBackTypeRssiCallback,
                CenterManager.getOptionValue("Timeout"));
        // Always queued on inputQueue. The level is delivered through callback, which is why null
        // is rejected above.
        if (!inputQueue.offer(commandBean)) {
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * fireDataEvntIfNeed
     * UF-x2200デバイスのみの処理
     * dataEventBufferの中のバッファがあれば、１つのデータイベントとして発行する。
     * RFIDデータ受信 イベント生成
     */
    @Override
    public void fireDataEvntIfNeed() {
        // Returns at once. Each call starts a new thread, and the handler runs on that thread
        // under mLock.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                fireDataEvntIfNeedCore();
            }
        });
        task.start();
    }

    public void fireDataEvntIfNeedCore() {
        // mLock is static and also held by startReadBarcode, so all instances serialize here. The
        // handler gets a copy, so the clear below does not empty the map it received.
        synchronized (mLock) {
            if (dataEventBuffar.size() > 0) {
                if (dataEventHandler != null) {
                    // Data events are turned off before the handler runs.
                    RfidProperty.setDataEventEnabled(false);
                    // コピーを作成してリストをコールバックする。
                    HashMap<String, TagPack> copyEventBuffar = new HashMap<>(dataEventBuffar);
                    Log.info("コールバック 開始");
                    dataEventHandler.onEvent(copyEventBuffar);
                    Log.info("コールバック 終了");
                }
                // The buffer is cleared even when no handler is set, so those tags are dropped.
                dataEventBuffar.clear();
            }
        }
    }

    /**
     * startMonitoringTriggerSwState
     * トリガー状態の監視( UF-2200のみ )
     *
     * @param interval          監視間隔(msec)
     * @param triggerEventEvent イベントハンドラー
     * @param errorEventEvent   エラーイベントハンドラー
     * @return リターンコード【エラーコード】
     */
    @Override
    public int startMonitoringTriggerSwState(int interval,
                                             TriggerEventHandler triggerEventEvent,
                                             ErrorEventHandler errorEventEvent) {
        // mTriggerLock guards monitoringTriggerSwStateMode, so a second start returns 113 without
        // creating another Timer.
        synchronized (mTriggerLock) {
            Log.info("startMonitoringTriggerSwState start");
            if (monitoringTriggerSwStateMode) {
                Log.error("既にトリガ状態の監視中");
                return Util.resultCodeSetter(113, 0); //状態変更失敗
            }

            monitoringTriggerSwStateMode = true;
            monitoringTriggerSwStateTimer = new Timer();
            monitoringTriggerSwStateTask = new MonitoringTriggerSwStateTask(triggerEventEvent, errorEventEvent);
            // A delay of 0 runs the first check at once. Timer.schedule throws
            // IllegalArgumentException when interval is not positive, and that happens after the
            // mode flag is already set.
            monitoringTriggerSwStateTimer.schedule(monitoringTriggerSwStateTask, 0, interval);
            Log.debug("監視間隔設定" + interval);
            Log.info("startMonitoringTriggerSwState end");
        }
        return Util.resultCodeSetter(0, 0);
    }

    /**
     * stopMonitoringTriggerSwState
     * トリガー状態の監視停止( UF-2200のみ )
     *
     * @param endEvent コールバック
     * @return void
     */
    @Override
    public void stopMonitoringTriggerSwState(EndCallback endEvent) {
        synchronized (mTriggerLock) {
            Log.info("stopMonitoringTriggerSwState start");
            if (monitoringTriggerSwStateMode) {
                monitoringTriggerSwTaskCancel();
                // 未だ処理されていないmonitoringTriggerSwStateTimerタスクを削除する。
                int queueSize = inputQueue.size();
                for (int i = 0; i < queueSize; i++) {
                    // Only the head is ever examined, so only leading trigger-state commands are
                    // dropped. The size is taken once, so commands added during the loop are not
                    // visited.
                    CommandBean head = inputQueue.peek();
                    if (head != null && head.getCommandType() == CommandBean.CommandType.CommandTypeStartMonitoringTriggerSwState) {
                        inputQueue.poll();
                    }
                }
            }

            Log.info("コールバック 開始");
            // endEvent must not be null. It is called whether or not monitoring was running.
            endEvent.onCallback();
            Log.info("コールバック 終了");
            Log.info("stopMonitoringTriggerSwState end");
        }
    }

    /**
     * readTagDataEx
     * (内部メソッド)
     * コマンドキューにreadTagDataExコマンドを追加する。
     * ユーザー文書フォーマットを指定して読み込む
     *
     * @param isCurrentExec          優先実行フラグ
     * @param membank                メモリーバンク
     * @param adr                    アドレス
     * @param len                    ワードカウント
     * @param crc16                  CRC16
     * @param timeout                タイムアウト
     * @param readTagDataExEvent     コールバック
     * @return ResultCode
     */
    private int readTagDataEx(boolean isCurrentExec,
                              int membank,
                              String adr,
                              int len,
                              int crc16,
                              int timeout,
                              ReadUserDataListener readTagDataExEvent) {
        Log.debug("readTagUserData start.");
        String command = CommandGenerator.genReadDataTagExCommand(membank,
                adr,
                len,
                crc16);
        CommandBean commandBean = new CommandBean(command,
                CommandBean.CommandType.CommandTypeReadDataTagEx,
                readTagDataExEvent,
                CommandBean.CallBackType.CallBackTypeReadUserData,
                timeout);
        // The timeout parameter, not the Timeout option, is stored with this command.
        if (isCurrentExec) {
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(commandBean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    /**
     * バーコード連続読取設定情報の取得
     *
     * @param context コンテキスト
     */
    private void getReadBarcodeConfig(Context context) {
        HashMap<String, String> hmOptions = new HashMap<>();
        // If the options cannot be read, the defaults are used. A missing or non-numeric
        // SoundMode, or one outside 0 to 2, becomes 0.
        if (getSdkOptions(hmOptions) != 0) {
            m_soundfile1 = "default1.mp3";
            m_soundfile2 = "default2.mp3";
            m_soundmode = Integer.parseInt("0");
        } else {
            m_soundfile1 = hmOptions.get("SoundFile1");
            m_soundfile2 = hmOptions.get("SoundFile2");
            try {
                m_soundmode = Integer.parseInt(hmOptions.get("SoundMode"));
            } catch (Exception e) {
                m_soundmode = Integer.parseInt("0");
            }
            if (m_soundmode != 0 && m_soundmode != 1 && m_soundmode != 2) {
                m_soundmode = 0;
            }
        }
        setBarcodeReadSoundFile(context);
    }


    /**
     * バーコード読取音ファイルの設定
     *
     * @param context コンテキスト
     */
    private void setBarcodeReadSoundFile(Context context) {
        //セットファイル
        String soundSettingFileName = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/settings.txt";
        File soundSettingFile = new File(soundSettingFileName);
        //設定ファイル格納path
        String soundSetFolder = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/";
        File soundSetDir = new File(soundSetFolder);
        // mkdirs can return false when the directory appears concurrently, so this gives up only
        // if it still does not exist.
        if (!soundSetDir.exists()) {
            if (!soundSetDir.mkdirs()) {
                if (!soundSetDir.exists()) {
                    Log.error("バーコード読取音設定情報ファイル格納場所のディレクトリがない");
                    return;
                }
            }
        }
        //セットファイルが無い場合はデフォルトファイルを生成
        if (!soundSettingFile.exists()) {
            Log.error("バーコード読取音設定ファイルが無い");
            // Only writes the default settings file. The values already loaded into m_soundfile1/2
            // and m_soundmode are not re-read from it.
            createBarcodeSoundSettingFIle(soundSettingFileName);
        }
        //ファイルをチェック
        String soundfile1 = Environment.getExternalStorageDirectory().getPath() + "/TEC/sound/" + m_soundfile1;
        String soundfile2 = Environment.getExternalStorageDirectory().getPath() + "/TEC/sound/" + m_soundfile2;
        File file1 = new File(soundfile1);
        File file2 = new File(soundfile2);
        // If either file is missing, both names are replaced by the defaults and the mode is reset
        // to 0, even when the configured mode was valid.
        if (!file1.exists() || !file2.exists()) {
            //ファイルの無い場合
            Log.error("設定したバーコード読取音ファイルが無い");
            //デフォルトを設定
            soundfile1 = Environment.getExternalStorageDirectory().getPath() + "/TEC/sound/default1.mp3";
            soundfile2 = Environment.getExternalStorageDirectory().getPath() + "/TEC/sound/default2.mp3";
            file1 = new File(soundfile1);
            file2 = new File(soundfile2);
            //デフォルトの音ファイルが存在チェック
            if (!file1.exists()) {
                Log.error("バーコード読取音デフォルトファイルがない");
                createBarcodeSoundFIle(file1, "default1", context);
            }
            if (!file2.exists()) {
                Log.error("バーコード読取音デフォルトファイルがない");
                createBarcodeSoundFIle(file2, "default2", context);
            }
            //デフォルト値を設定
            m_soundfile1 = "default1.mp3";
            m_soundfile2 = "default2.mp3";
            m_soundmode = Integer.parseInt("0");
        }
    }

    /**
     * リソースのファイルを外部ストレージにコピー(バーコード)
     *
     * @param destFile コピー先のファイル
     * @param datadrid リソース指定ID
     */
    private void createBarcodeSoundFIle(File destFile, String datadrid, Context context) {
        InputStream in = null;
        OutputStream out = null;
        try {
            String filepath = Environment.getExternalStorageDirectory().getPath() + "/TEC/sound/";
            File soundFindir = new File(filepath);
            if (!soundFindir.exists()) {
                if (!soundFindir.mkdirs()) {
                    if (!soundFindir.exists()) {
                        Log.error("バーコード読取音デフォルト格納場所のディレクトリがない");
                        return;
                    }
                }
            }

            if (context == null) {
                Log.error("コンテキストがnullの時はバーコード読取音ファイルコピーできない");
                return;
            }
            // Looks the resource up by name. When there is no match, getIdentifier returns 0 and
            // openRawResource throws. The exception is caught below, and no file is created
            // because the output stream is opened afterwards.
            int id = context.getResources().getIdentifier(datadrid, "raw", context.getPackageName());
            in = context.getResources().openRawResource(id);
            out = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int c;
            while ((c = in.read(buf)) != -1) {
                out.write(buf, 0, c);
            }
            // The finally block closes them again, so an exception during the copy does not leave
            // either stream open.
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file would pass the existence check on every later start.
            destFile.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ファイルの無い場合はデフォルトファイルを生成(バーコード)
     *
     * @param filePath 設定ファイルパス
     */
    private void createBarcodeSoundSettingFIle(String filePath) {
        FileOutputStream outputStream = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        String default_str = "SoundFile1,default1.mp3\nSoundFile2,default2.mp3\nSoundMode,0";
        try {
            // Append mode; this is only called when the file does not exist, so the file holds
            // just the defaults, one key,value per line.
            outputStream = new FileOutputStream(filePath, true);
            osw = new OutputStreamWriter(outputStream, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(default_str);
            // The flush must happen here, because the finally block closes the underlying stream
            // before the writers.
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int startReadBarcode(ReadBarcodeCallback readBarcode, Context context) {
        // Checks run in this order: missing callback (153,0), barcode read already running
        // (151,1), continuous RFID read (151,0), auto power adjustment or a mode change in
        // progress (151,3).
        synchronized (mLock) {
            Log.info("startReadBarcode start");
            // パラメータのチェック
            if (readBarcode == null) {
                Log.error("パラメータ callbackが無い");
                return Util.resultCodeSetter(153, 0);
            }
            if(!m_isStopReadBarcode){
                Log.error("既にバーコード継続リード実行中");
                return Util.resultCodeSetter(151, 1);
            }
            if (RfidProperty.isContinuousReadMode()) {
                Log.error("既に継続リード実行中");
                return Util.resultCodeSetter(151, 0);
            }
            if (RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() || modeChangingFlag) {
                Log.error("電波出力自動調整連続読取モード中");
                return Util.resultCodeSetter(151, 3);
            }
            // This can reset the sound files and mode to defaults when the configured files are
            // missing.
            getReadBarcodeConfig(context);
            // Cleared so barcode data from an earlier session is not carried into this one.
            this.preBarcodeData = "";
            // The flag is cleared before the timer is scheduled, so a second call is rejected with
            // 151,1 from here on.
            m_isStopReadBarcode = false;
            m_ReadBarcodeCallback = readBarcode;
            Log.info("startReadBarcode Timer start");
            // Each start creates its own Timer, and the read begins on that timer thread after 1
            // ms.
            scheduleOnce(new ContinuousReadBarcode(), 1);
            Log.info("startReadBarcode Timer end");
            Log.info("startReadBarcode end");
            return Util.resultCodeSetter(0, 0);
        }
    }

    /**
     * <p>連続でバーコードを読み取る際に使用するメソッドになります。</p>
     * @param callback 連続でバーコードを読み取る場合に使用するコールバック
     * @return 結果
     */
    public int ReadBarcode(jp.co.talvito.callback.ReadBarcodeCallback callback) {
        Log.info("ReadBarcode start");

        if (callback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            // A null callback returns code 153 and queues nothing.
            return Util.resultCodeSetter(153, 0);
        }

        // コマンド生成
        String command = CommandGenerator.genStartReadBarcodeCommand();

        // Passes -1 as the timeout instead of the Timeout option used by the other commands in
        // this class.
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeStartReadBarcode, callback, CommandBean.CallBackType.CallBackTypeStartReadBarcodeCallback, -1);
        if (!inputQueue.offer(bean)) {
            Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
            return Util.resultCodeSetter(106, 0);
        }

        Log.info("ReadBarcode end");

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * <p>バーコードの連続読み取りを停止する際に使用するメソッドになります。</p>
     * @param stopCallback 停止処理時に使用するコールバック。
     * @return 結果
     */
    @Override
    public int stopReadBarcode(jp.co.talvito.callback.ReadBarcodeCallback stopCallback) {
        // The whole method holds mLock, so checking and setting the stop flag, clearing the queue
        // and queuing the stop command happen as one step against other users of the flag.
        synchronized (mLock) {
        Log.info("stopReadBarcode start");

        if (stopCallback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            return Util.resultCodeSetter(153, 0);
        }

        // バーコード読み取り連続で実行中でないならerrorを返す
        if (m_isStopReadBarcode) {
            Log.error("\u30d0\u30fc\u30b3\u30fc\u30c9\u9023\u7d9a\u8aad\u53d6\u30e2\u30fc\u30c9\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            // "Not in continuous read" returns subcode 1, which tells it apart from the offer
            // failure that returns subcode 0.
            return Util.resultCodeSetter(106, 1);
        }

        // 連続読み取り停止フラグを立てる
        m_isStopReadBarcode = true;

        // 即時終了させる為、Queueをクリア
        inputQueue.clear();

        // 実行中の通信を中断
        if (bluetoothConnection != null) {
            // Aborts the exchange already in progress, because clearing the queue only drops
            // commands that have not started yet.
            bluetoothConnection.abort();
        }

        // コマンド生成
        String command = CommandGenerator.genStopReadBarcodeCommand();

        // This is offered after the clear, so the stop command is the only entry left in
        // inputQueue. It uses the Timeout option, whereas the start command passes -1.
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeStopReadBarcode, stopCallback, CommandBean.CallBackType.CallBackTypeStopReadBarcodeCallback, CenterManager.getOptionValue("Timeout"));
        if (!inputQueue.offer(bean)) {
            Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
            return Util.resultCodeSetter(106, 0);
        }

        Log.info("stopReadBarcode end");

        return Util.resultCodeSetter(0, 0);
        }
    }

    /**
     * <p>トリガースイッチのモードを取得します。</p>
     * 取得結果はコールバックで返します。
     * @param callback 取得したトリガーSWモードを受け取るコールバックです。
     * @return 結果
     */
    @Override
    public int getTriggerSwModeBarcode(final jp.co.talvito.callback.TriggerSwModeCallback callback) {

        if (callback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            return Util.resultCodeSetter(153, 0);
        }

        // false queues the read on inputQueue, behind any commands already waiting.
        return configurationReadBarcode(
                false, "GCW", new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int result, int subcd) {
                        // GCWのビット18-19がトリガーモード、0の場合は3とする
                        int mode = (value & 0x00C0000) >> 18;
                        // Bits 18-19 are masked out with 0xC0000 and shifted down, giving 0-3; for
                        // example 0x00080000 gives 2. A raw value of 0 is reported as mode 3, so
                        // callers only ever see 1, 2 or 3.
                        if(mode == 0 ){
                            mode = 3;
                        }

                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                        callback.onCallback(mode, result, subcd);
                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                    }
                });
    }

    /**
     * <p>リーダ設定情報読み取り処理共通部分メソッド。</p>
     * @param isReadBarcode trueならcurrentExecCommandQueue、falseならinputQueueへコマンドを投入する。
     * @param CMD 処理対象アドレス(ex. GCW)
     * @param listener 設定取得コールバック定義クラス
     * @return 結果
     */
    private int configurationReadBarcode(boolean isReadBarcode, String CMD, ConfigurationReadListener listener) {

        // コマンド生成
        String command = CommandGenerator.genConfigurationReadCommand(CMD);

        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeReadConfiguration, listener, CommandBean.CallBackType.CallBackTypeConfigurationRead, CenterManager.getOptionValue("Timeout"));

        // true is meant for calls made from a running command's callback, so the command runs
        // before anything waiting in inputQueue.
        if (isReadBarcode) {
            if (!currentExecCommandQueue.offer(bean)) {
                Log.error("currentExecCommandQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(bean)) {
                Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * <p>トリガースイッチのモードを設定します。</p>
     * 現在の設定値を読み取った後、トリガーモードのビットを書き換えて書き込みます。結果はコールバックで返します。
     * @param trigMode セットするトリガースイッチモード(1～3)
     * @param callback 設定結果を受け取るコールバック
     * @return 結果
     */
    @Override
    public int setTriggerSwModeBarcode(final int trigMode, final ResultCallback callback) {
        if (trigMode != 1 && trigMode != 2 && trigMode != 3) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf trigMode\u304c\u7bc4\u56f2\u5916");
            return Util.resultCodeSetter(153, 0);
        }

        // The mode may only be changed while continuous reading is stopped (flag true). The lock
        // covers only this check, not the queued read and write that follow.
        synchronized (mLock) {
            if (!m_isStopReadBarcode) {
                Log.error("\u65e2\u306b\u30d0\u30fc\u30b3\u30fc\u30c9\u7d99\u7d9a\u30ea\u30fc\u30c9\u5b9f\u884c\u4e2d");
                return Util.resultCodeSetter(151, 0);
            }
        }

        return configurationReadBarcode(
                false, "GCW", new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int result, int subcd) {
                        // If the read fails, nothing is written: the read's result and subcode go
                        // to the caller and the write is never queued.
                        if (result != 0) {
                            if (callback != null) {
                                Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                                callback.onCallback(result, subcd);
                                Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                            }
                            return;
                        }
                        // Clears bits 18-19 with 0xFFF3FFFF, then ORs in the new mode. For
                        // example, value 0x00012345 with trigMode 3 gives 0x000D2345, and value
                        // 0x000C0001 with trigMode 1 gives 0x00040001. All other bits are written
                        // back unchanged.
                        int newVal = ((value & 0xFFF3FFFF) | ((trigMode << 18) & 0x000C0000));
                        // This runs inside the read callback, so the write goes to
                        // currentExecCommandQueue (true) and follows the read directly, not behind
                        // whatever is waiting in inputQueue.
                        configurationWriteBarcode(true, "GCW", newVal, new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int result, int subcd) {
                                if (callback != null) {
                                    Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                                    callback.onCallback(result, subcd);
                                    Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * <p>リーダ設定情報書きこみ処理共通部分メソッド。</p>
     * @param isReadBarcode trueならcurrentExecCommandQueue、falseならinputQueueへコマンドを投入する。
     * @param CMD 処理対象アドレス(ex. GCW)
     * @param value 設定値
     * @param listener 設定書き込みコールバック定義クラス
     * @return 結果
     */
    private int configurationWriteBarcode(boolean isReadBarcode, String CMD, int value, ConfigurationWriteListener listener) {

        // コマンド生成
        String command = CommandGenerator.genConfigurationWriteCommand(CMD, value);

        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeWriteConfiguration, listener, CommandBean.CallBackType.CallBackTypeConfigurationWrite, CenterManager.getOptionValue("Timeout"));

        if (isReadBarcode) {
            if (!currentExecCommandQueue.offer(bean)) {
                Log.error("currentExecCommandQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(bean)) {
                Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }


    /**
     * <p>SDK用のオプション指定ファイルから指定情報を取得します。存在しなければエラーになります。</p>
     * 同期的に実行されます。
     * @param sdkoptions 取得した設定の格納先(キー: SoundFile1, SoundFile2, SoundMode)
     * @return 結果<BR>
     * 0: 正常終了<BR>
     * 153: sdkoptionsがnull<BR>
     * 501: 設定ファイルが無い、必要なキーが揃っていない、または読み込みエラー<BR>
     * @see UF2200Device#setSdkOptions(HashMap)
     */
    @Override
    public int getSdkOptions ( HashMap<String , String > sdkoptions){
        Log.info("getSdkOptions() enter");
        // Starts at 501 so that any caught exception falls through to a 501 result.
        int ret = 501;

        // ファイル読み出しバッファ
        FileInputStream is = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;

        // 読み出にてmapへ格納用
        HashMap<String, String> outmap = new HashMap<>();
        HashMap<String, String> defaultmap = new HashMap<>();
        // A null sdkoptions returns 153 before the settings file is touched.
        if (sdkoptions == null) {
            Log.error("sdkoptions\u304cnull");
            Log.info("getSdkOptions() leave");
            return Util.resultCodeSetter(153, 0);
        }


        // The settings file is always read from TEC/SDK/settings.txt under the external storage
        // directory.
        String settingFilePath = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/settings.txt";
        File filename = new File(settingFilePath);
        if (!filename.exists()) {
            Log.error("SDK\u7528\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb\u304c\u306a\u3044\uff1a" + settingFilePath);
            Log.info("getSdkOptions() leave");
            return Util.resultCodeSetter(501, 0);
        }

        // デフォルト設定マップの用意（全項目同数作成しておく）
        createDefaultHashMap(defaultmap);

        try {
            is = new FileInputStream(filename);
            reader = new InputStreamReader(is, "UTF-8");
            buffer = new BufferedReader(reader);
            // Reading stops when ready() reports no buffered or readily available input, not only
            // at end of file.
            while (buffer.ready()) {

                // 一行毎読み出し
                String line = buffer.readLine();

                // 設定項目毎の収集
                if (line != null) {

                    // Only the first key whose "key," appears anywhere in the line is used. The
                    // value is everything after its first occurrence, so "SoundMode,1" yields "1".
                    // HashMap order decides which key wins when a line holds more than one.
                    for (Map.Entry<String, String> mapEntry : defaultmap.entrySet()) {
                        // key取得
                        String key = mapEntry.getKey();

                        // 書き出し文字列作成
                        String normal = key + ",";

                        Log.debug("key  " + key);

                        if (line.indexOf(normal) != -1) {
                            // インデックスを見付けたので、インデックス+"key,"の長さ分をカットし、行の後ろを取得
                            String value = line.substring(line.indexOf(normal) + normal.length());

                            Log.debug("value" + value);
                            outmap.put(key, value);
                            break;
                        }
                    }
                }
            }

            // All three keys must appear at least once. A repeated key overwrites its earlier
            // value and still counts once. The defaultmap values are never returned; only its key
            // set is used.
            if (defaultmap.size() != outmap.size()) {
                Log.error("\u5fc5\u8981\u4f7f\u7528\u53ef\u80fd\u30ad\u30fc\u6570\uff1a" + defaultmap.size() + " \u4f7f\u7528\u53ef\u80fd\u30ad\u30fc\u6307\u5b9a\u6570\uff1a" + outmap.size());
                Log.info("getSdkOptions() leave");
                return Util.resultCodeSetter(501, 0);
            }

            // 引数のsdkoptinoへ編集結果を書き出し
            for (Map.Entry<String, String> mapEntry : outmap.entrySet()) {
                // The caller's map is changed only after every key was found. Entries it already
                // holds under other keys are left in place.
                sdkoptions.put(mapEntry.getKey(), mapEntry.getValue());
            }

            ret = 0;
        } catch (FileNotFoundException e) {
            // 予期しないエラー発生（ファイルオープン）
            e.printStackTrace();
            Log.error(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            // 予期しないエラー発生（文字コード異常）
            e.printStackTrace();
            Log.error(e.getMessage());
        } catch (IOException e) {
            // 予期しないエラー発生（ストリーム）
            e.printStackTrace();
            Log.error(e.getMessage());
        } finally {
            // stream解放
            try {
                if (buffer != null) {
                    buffer.close();
                }

                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.info("getSdkOptions() leave ret:" + ret);
        return Util.resultCodeSetter(ret, 0);
    }

    /**
     * <p>SDK用オプション設定ファイルに指定情報を設定します。存在しなければ作成します。</p>
     * 同期的に実行されます。
     * @param sdkoptions 設定する値(キー: SoundFile1, SoundFile2, SoundMode)<BR>
     * 指定の無いキーは既存の値(ファイルが無い場合はデフォルト値)のまま書き出します。
     * @return 結果<BR>
     * 0: 正常終了<BR>
     * 153: sdkoptionsがnull<BR>
     * 502: 設定ファイルの読み書きエラー<BR>
     * @see UF2200Device#getSdkOptions(HashMap)
     */
    @Override
    public int setSdkOptions(final HashMap<String, String> sdkoptions) {

        Log.info("setSdkOptions() enter");

        // ファイル読み出しバッファ
        FileInputStream is = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;

        // input用
        ArrayList<String> inMapString = new ArrayList<>();
        HashMap<String, String> inMapHash = new HashMap<>();

        if (sdkoptions == null) {
            Log.error("sdkoptions\u304cnull");
            Log.info("getSdkOptions() leave");
            return Util.resultCodeSetter(153, 0);
        }


        // 設定ファイルパスの編集
        String settingFilePath = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/settings.txt";

        // 引数からstringへの編集後の保持
        String outString;

        File filename = new File(settingFilePath);

        // デフォルト設定マップの用意（全項目同数作成しておく）
        createDefaultHashMap(inMapHash);

        // With no file, the three default lines are the only lines written, after being overridden
        // below.
        if (!filename.exists()) {

            // 書き出しバッファへデフォルト値を設定
            String set;
            set = "SoundFile1" + ","
                    + inMapHash.get("SoundFile1");
            inMapString.add(set);
            set = "SoundFile2" + ","
                    + inMapHash.get("SoundFile2");
            inMapString.add(set);
            set = "SoundMode" + ","
                    + inMapHash.get("SoundMode");
            inMapString.add(set);

        } else {

            // ファイル存在する為、入力を試みる
            try {
                is = new FileInputStream(filename);
                reader = new InputStreamReader(is, "UTF-8");
                buffer = new BufferedReader(reader);
                while (buffer.ready()) {

                    // 一行毎読み出し
                    String line = buffer.readLine();

                    // 設定項目毎の収集
                    for (Map.Entry<String, String> inmapEntry : inMapHash
                            .entrySet()) {
                        // key取得
                        String key = inmapEntry.getKey();

                        // 書き出し文字列作成
                        String normal = key + ",";

                        if (line.indexOf(normal) != -1) {
                            // インデックスを見付けたので、インデックス+"key,"の長さ分をカットし、行の後ろを取得
                            String value = line.substring(line.indexOf
                                    (normal) + normal.length());
                            Log.debug("value" + value);
                            inMapHash.put(inmapEntry.getKey(), value);
                            break;
                        }
                    }

                    // 処理後の格納
                    inMapString.add(line);
                }
            } catch (FileNotFoundException e) {
                // 予期しないエラー発生（ファイルオープン）
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(502, 0);

            } catch (UnsupportedEncodingException e) {
                // 予期しないエラー発生（文字コード異常）
                e.printStackTrace();
                Log.error(e.getMessage());
                closeStreams(buffer, reader, is);
                return Util.resultCodeSetter(502, 0);

            } catch (IOException e) {
                // 予期しないエラー発生（ストリーム）
                e.printStackTrace();
                Log.error(e.getMessage());
                closeStreams(buffer, reader, is);
                return Util.resultCodeSetter(502, 0);

            }

            // stream解放
            try {
                if (buffer != null) {
                    buffer.close();
                }

                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // 予期しないエラー発生（ストリーム解放）
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(502, 0);

            }
        }

        // 引数で指定された値で設定値を上書き
        for (Map.Entry<String, String> mapEntry : inMapHash.entrySet()) {
            // key取得
            String key = mapEntry.getKey();

            // Only the three known keys are taken from sdkoptions. Other keys are ignored, and a
            // null value keeps the file or default value.
            String value = sdkoptions.get(key);

            if(value != null){
                inMapHash.put(key,value);
            }
        }

        // ファイルに書き出し
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        BufferedWriter buffer2 = null;
        try {
            // Opening the file this way truncates its existing contents before the new lines are
            // written.
            os = new FileOutputStream(filename);
            writer = new OutputStreamWriter(os, "UTF-8");
            buffer2 = new BufferedWriter(writer);

            for (String arrayEntry : inMapString) {
                outString = arrayEntry;
                for (Map.Entry<String, String> mapEntry : inMapHash.entrySet()) {
                    // key取得
                    String key = mapEntry.getKey();

                    // 書き出し文字列作成
                    String normal = key + ",";

                    // A line containing "key," is replaced whole by "key,value", and any text
                    // before the key is dropped. For example, "#SoundMode,1" becomes "SoundMode,"
                    // plus the new value.
                    if (outString.indexOf(normal) != -1) {

                        // インデックスを見付けたので、相当する値に変換する
                        outString = normal + inMapHash.get(key);
                        break;
                    }

                }

                // 改行は\nで書き出す
                buffer2.write(outString + "\n");
                buffer2.flush();
            }
        } catch (FileNotFoundException e) {
            // 予期しないエラー発生（ファイルオープン）
            e.printStackTrace();
            Log.error(e.getMessage());
            return Util.resultCodeSetter(502, 0);
        } catch (UnsupportedEncodingException e) {
            // 予期しないエラー発生（文字コード異常）
            e.printStackTrace();
            Log.error(e.getMessage());
            closeStreams(buffer2, writer, os);
            return Util.resultCodeSetter(502, 0);
        } catch (IOException e) {
            // 予期しないエラー発生（ストリーム）
            e.printStackTrace();
            Log.error(e.getMessage());
            closeStreams(buffer2, writer, os);
            return Util.resultCodeSetter(502, 0);
        }

        try {
            if (buffer2 != null) {
                buffer2.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            // 予期しないエラー発生（ストリーム解放）
            e.printStackTrace();
            Log.error(e.getMessage());
            return Util.resultCodeSetter(502, 0);

        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * <p>デフォルト設定値マップの作成</p>
     * @param map SDKオプション用
     */
    private void createDefaultHashMap(HashMap<String, String> map) {
        // A null map is left alone, without error.
        if (map != null) {
            map.put("SoundFile1",
                    "default1.mp3");
            map.put("SoundFile2",
                    "default2.mp3");
            map.put("SoundMode",
                    "0");
        }
    }

    /**
     * <p>タグリードモードを取得します。</p>
     * 取得結果はコールバックで返します。
     *
     * @param callback タグリードモードコールバック
     * @return 結果
     */
    @Override
    public int getTagReadMode(final jp.co.talvito.callback.TagReadModeCallback callback) {

        if (callback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            return Util.resultCodeSetter(153, 0);
        }

        // PP1 is read through configurationRead, not the barcode variant, queued on inputQueue
        // (false).
        return configurationRead(
                false, "PP1", new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int msgCode, int rfCode) {
                        // PP1のビット8-10とビット16-17を取り出す
                        int mode = (value & 0x00000700) >> 8;
                        // Bits 8-10 give mode 0-7 and bits 16-17 give msg 0-3. For example,
                        // 0x00020300 gives mode 3 and msg 2. msgCode and rfCode are passed through
                        // from the read unchanged.
                        int msg = (value & 0x00030000) >> 16;

                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                        callback.onCallback(mode, msg, msgCode, rfCode);
                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                    }
                });
    }

    @Override
    public int setTagReadMode(int tagSpeed, int millerSubCarrier, final ResultCallback callback) {
        if (checkTagReadMode(tagSpeed) == false) {
            Log.error("tagSpeed is invalid. tagSpeed:" + tagSpeed);
            return Util.resultCodeSetter(153, 0);
        }

        // With truncate available, only checkTagReadMode limits tagSpeed. Otherwise 3 and 4 are
        // refused with 156, and the range from FM0_TYPE to HIGH_SPEED_TYPE is enforced.
        if (RfidProperty.getIsAvailableTruncate() == TecRfidSuite.TruncateDecision.AVAILABLE_TRUNCATE_STATE.getInt()) {
            Log.debug("available truncate");
        } else {
            // LOW_SPEED,FM0_MEDIUM_SPEEDの場合、誤読防止機能が未対応のため指定不可とする
            if((tagSpeed == TecRfidSuite.TagReadSpeedType.LOW_SPEED_TYPE.getInt()) ||
                    (tagSpeed == TecRfidSuite.TagReadSpeedType.FM0_MEDIUM_SPEED_TYPE.getInt())){
                Log.error("パラメータ 3or4は誤読防止機能未対応のため指定不可");
                return Util.resultCodeSetter(156, 0);
            }
            if ((tagSpeed > TecRfidSuite.TagReadSpeedType.HIGH_SPEED_TYPE.getInt()) || (tagSpeed < TecRfidSuite.TagReadSpeedType.FM0_TYPE.getInt())) {
                Log.error("パラメータ tagSpeedは0以上2以下");
                return Util.resultCodeSetter(153, 0);
            }
        }
        // The Miller range is checked in both modes. Detail 1 separates this error from the
        // tagSpeed errors, which use 0.
        if ((millerSubCarrier > TecRfidSuite.TagReadMillerType.MILLER8_TYPE.getInt()) || (millerSubCarrier < TecRfidSuite.TagReadMillerType.MILLER2_TYPE.getInt())) {
            Log.error("パラメータ millerSubCarrierは1以上3以下");
            return Util.resultCodeSetter(153, 1);
        }

        // The return value only reports whether the read was started. The final outcome arrives
        // through the callback, which may be null.
        return configurationRead(false, "PP1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int param, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(result, commID);
                        Log.info("コールバック 終了");
                    }
                } else {
                    // Read-modify-write of PP1: clear bits 8-10 (speed) and 16-17 (Miller), then
                    // set only those fields so all other bits stay as read. For example, tagSpeed
                    // 2 and millerSubCarrier 3 OR in 0x200 and 0x30000.
                    int writeParam = (param & ~(0x07 << 8)) & ~(0x03 << 16);
                    writeParam |= (tagSpeed << 8) & (0x07 << 8);
                    writeParam |= (millerSubCarrier << 16) & (0x03 << 16);
                    configurationWrite(true, "PP1", writeParam, new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int result, int commID) {
                            // On this path the write's result and commID are not passed on. The
                            // callback goes to setPCWD70, and only a nonzero return from it is
                            // reported here, with commID 0.
                            if (RfidProperty.getIsAvailableTruncate() == TecRfidSuite.TruncateDecision.AVAILABLE_TRUNCATE_STATE.getInt()) {
                                int ret = setPCWD70(0, callback);
                                if (ret != 0) {
                                    Log.error("setPCWD70 error:" + ret);
                                    if (callback != null) {
                                        Log.info("callback start");
                                        callback.onCallback(ret, 0);
                                        Log.info("callback end");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(result, commID);
                                    Log.info("コールバック 終了");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int setWaveStrengthStage(int stages, final ResultCallback callback) {
        if (stages != 0 && stages != 1) {
            Log.error("パラメータ stagesの設定異常");
            return Util.resultCodeSetter(153, 0);
        }
        return readMemory(false, "SW0", new ReadMemoryListener() {
            @Override
            public void onReadMemory(int param, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(result, commID);
                        Log.info("コールバック 終了");
                    }
                    return;
                }

                // SW0 bit 5 (0x20) holds the stage: 1 sets it and 0 clears it. Other bits are
                // kept.
                int writeParam = param & ~(0x20);
                writeParam |= ((stages == 1) ? 0x20 : 0x00) & 0x20;

                // The device expects eight uppercase hex digits, so 0x20 is sent as "00000020".
                String writeParamStr = String.format("%08X", writeParam);

                writeMemory(false, "SW0", writeParamStr, new WriteMemoryListener() {
                    @Override
                    public void onWriteMemory(int result, int commID) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, commID);		// 発行結果を返す
                            Log.info("コールバック 終了");
                        }
                    }
                });

            }
        });
    }

    @Override
    public int setFlagAB(int flag, final ResultCallback callback) {
        // Only 0, 1 and 2 are valid. The switch maps 0 to clearing both bits.
        if (flag != 1 && flag != 2 && flag != 0) {
            Log.error("パラメータ flagが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int param, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(result, commID);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                // 0x10800000 covers bits 28 and 23. Flag 0 clears both, 1 sets only bit 23
                // (0x00800000), and 2 sets both. All other PI1 bits are kept.
                int writeParam = param & ~(0x10800000);
                int bit = 0;
                switch (flag) {
                    case 1:
                        bit = 0x1 << 23;
                        break;
                    case 2:
                        bit = 0x10800000;
                        break;
                    default:
                        break;
                }
                writeParam |= (bit & 0x10800000);

                configurationWrite(true, "PI1", writeParam, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int result, int commID) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, commID);
                            Log.info("コールバック 終了");
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getFlagAB(final FlagABCallback callback) {

        // A callback is required here because the flag can only be delivered through it. The
        // setters accept null.
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int param, int result, int commID) {
                int flag = 0;
                // The flag is decoded from param and the callback is invoked whatever result is,
                // so a caller should check result before using the flag.
                switch (param & 0x10800000) {
                    case (0x0):
                        flag = 0;
                        break;
                    case (0x1 << 23):
                        flag = 1;
                        break;
                    case (0x10800000):
                        flag = 2;
                        break;
                    default:
                        // Bit 28 set without bit 23 (0x10000000) matches no case, so the raw
                        // masked value 0x10000000 is passed on as the flag.
                        flag = param & 0x10800000;
                        break;
                }
                Log.info("コールバック 開始");
                callback.onCallback(flag, result, commID);		// 発行結果を返す
                Log.info("コールバック 終了");
            }
        });
    }

    /**
     * 拡張EPC設定解除
     */
    @Override
    public void initExtendedEPCSetting() {
        this.mPhaseReport = 0;
        this.mRssiReport = 0;
        this.mAntennaReport = 0;
        this.mDuplicationCheck = 0;
    }

    private void checkPhaseVersion(final FirmwareVerCallback callback) {
        getFirmwareVer(new FirmwareVerCallback() {
            @Override
            public void onCallback(String fwVersion, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        callback.onCallback(null, result, commID);
                    }
                } else {
                    try {
                        // The version string is parsed by fixed columns: name 16-35, major 36-38,
                        // minor 41-44. A shorter string throws, and that is reported as 106.
                        String deviceName = fwVersion.substring(16, 36).trim();
                        String major = fwVersion.substring(36, 39).trim();
                        String minor = fwVersion.substring(41, 45).trim();

                        /* UF3000が利用可能な場合、条件は精査しない */
                        if (isAvailableUF3000()) {
                            UF2200Device.this.mOldFWVersion = false;
                            callback.onCallback(minor, 0, 0);
                            return;
                        } else if ((deviceName.equals("UF-2200-HxB")) && (major.equals("JP4") || (major.equals("JP5")) || (major.equals("JP6"))) &&
                                (minor.equals("#00A") || (minor.equals("#00B")))) {
                            UF2200Device.this.mOldFWVersion = true;
                        } else if ((deviceName.equals("UF-2200")) && (major.equals("JP1") || (major.equals("JP2")) || (major.equals("JP3"))) &&
                                (minor.equals("#00A") || minor.equals("#00B") || (minor.equals("#00C") || minor.equals("#00D")) || minor.equals("#00E"))) {
                            UF2200Device.this.mOldFWVersion = true;
                        } else {
                            UF2200Device.this.mOldFWVersion = false;
                        }

                        callback.onCallback(minor, 0, 0);
                        return;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.error(e.getMessage());
                        if (callback != null) {
                            callback.onCallback(null, 106, 0);
                        }
                    }
                }
            }
        });
    }
    // endregion

    /**
     * ExtendedEPC設定を行います。
     *
     * @param phase    位相情報配信設定 0:無効 1:有効
     * @param rssi     アンテナRF電界強度配信 0:無効 1:有効
     * @param antenna  アンテナ設定配信 0:無効 1:有効
     * @param callback 正否結果を非同期に返すコールバック
     */
    @Override
    public int setReportExtendedEPC(final int phase, final int rssi, final int antenna, final ResultCallback callback) {
        // パラメータチェック
        if ((phase != 0 && phase != 1) || (rssi != 0 && rssi != 1) || (antenna != 0 && antenna != 1)) {
            Log.error("パラメータ checkedが範囲外");
            return Util.resultCodeSetter(153, 0);
        }
        // Each call gets its own single-thread executor, so a waiting call never holds up the
        // caller's thread. The return value only reports whether the work was queued. The device
        // result always comes through the callback.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.debug("Start waiting");
                        // Both set and get take this permit before any reader I/O, so only one
                        // read-modify-write sequence runs at a time. Every exit path in the
                        // callback chain below must release it exactly once. A path that returns
                        // without releasing blocks every later set or get.
                        mPhaseSemaphore.acquire();
                        Log.debug("Stop waiting");
                        // The firmware flags are reset before checkPhaseVersion so that a value
                        // left by an earlier call is never used. mOldFWVersion is a boxed Boolean,
                        // so it must be non-null before the unboxing checks below.
                        mOldFWVersion = false;
                        mReportFRCrssi = false;
                        mReportSW0rssi = false;

                        checkPhaseVersion(new FirmwareVerCallback() {
                            @Override
                            public void onCallback(String version, int errorCode, int internalErrorCode) {
                                if (errorCode != 0) {
                                    Log.error("getFirmwareVerコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        // The callback is invoked while the permit is still held.
                                        // A new set or get started from inside it only queues work
                                        // and waits on its own worker thread.
                                        callback.onCallback(errorCode, internalErrorCode);
                                        Log.info("コールバック 終了");
                                    }
                                    mPhaseSemaphore.release();
                                    return;
                                }

                                //ファームバージョンが変更されていた場合の処理
                                if(phase==1 && mOldFWVersion) {
                                    Log.error("対応されていないFWバージョンのリーダで機能を実行しています。FWバージョン:" + version);
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        // 156 is returned through the callback with no internal
                                        // code.
                                        callback.onCallback(156, 0);
                                        Log.info("コールバック 終了");
                                    }
                                    mPhaseSemaphore.release();
                                    return;
                                }

                                final boolean bPhaseRead = false;
                                configurationRead(bPhaseRead, "PCW", new ConfigurationReadListener() {
                                    @Override
                                    public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {
                                        if (errorCode != 0) {
                                            Log.error("onReadConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                            if (callback != null) {
                                                Log.info("コールバック 開始");
                                                callback.onCallback(errorCode, internalErrorCode);
                                                Log.info("コールバック 終了");
                                            }
                                            mPhaseSemaphore.release();
                                            return;
                                        }

                                        // The mask 0xFEC2FFFF is the complement of 0x012D0000 |
                                        // 0x00100000 (0x013D0000). It clears exactly the phase and
                                        // antenna fields and keeps every other PCW bit as read.
                                        // For example, a read of 0x00000005 with phase=1 and
                                        // antenna=1 is written back as 0x013D0005.
                                        int writeValue = (value & 0xFEC2FFFF);
                                        writeValue |= (phase == 1 ? 0x012D0000 : 0);
                                        writeValue |= (antenna == 1 ? 0x00100000 : 0);

                                        final boolean bPCW = true;
                                        configurationWrite(bPCW, "PCW", writeValue, new ConfigurationWriteListener() {
                                            @Override
                                            public void onWriteConfiguration(int errorCode, int internalErrorCode) {

                                                if (errorCode != 0) {
                                                    Log.error("onWriteConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                    if (callback != null) {
                                                        Log.info("コールバック 開始");
                                                        callback.onCallback(errorCode, internalErrorCode);
                                                        Log.info("コールバック 終了");
                                                    }
                                                    mPhaseSemaphore.release();
                                                    return;
                                                }

                                                // From here on, PCW has already been written. A
                                                // later failure leaves that change on the reader and
                                                // these fields updated, while the caller gets the
                                                // error code.
                                                mPhaseReport = phase;
                                                mAntennaReport = antenna;

                                                final boolean bFRCRead = false;
                                                configurationRead(bFRCRead, "FRC", new ConfigurationReadListener() {

                                                    @Override
                                                    public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {

                                                        if (errorCode != 0) {
                                                            Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                            if (callback != null) {
                                                                Log.info("コールバック 開始");
                                                                callback.onCallback(errorCode, internalErrorCode);
                                                                Log.info("コールバック 終了");
                                                            }
                                                            mPhaseSemaphore.release();
                                                            return;
                                                        }

                                                        // Only bit 0 of FRC carries the RSSI setting. For
                                                        // example, 0x00000006 with rssi=1 is written as
                                                        // 0x00000007.
                                                        int writeValue = (value & 0xFFFFFFFE) | (rssi == 1 ? 0x01 : 0x00);

                                                        final boolean bWriteFRC = true;
                                                        configurationWrite(bWriteFRC, "FRC", writeValue, new ConfigurationWriteListener() {

                                                            @Override
                                                            public void onWriteConfiguration(int errorCode, int internalErrorCode) {

                                                                if (errorCode != 0) {
                                                                    Log.error("onWriteConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                    if (callback != null) {
                                                                        Log.info("コールバック 開始");
                                                                        callback.onCallback(errorCode, internalErrorCode);
                                                                        Log.info("コールバック 終了");
                                                                    }
                                                                    mPhaseSemaphore.release();
                                                                    return;
                                                                }

                                                                // The RSSI flag is recorded only after the FRC write
                                                                // succeeds.
                                                                mReportFRCrssi = (rssi == 1 ? true : false);

                                                                //ファームバージョンが変更されていたらSW0レジスタを設定
                                                                if(mOldFWVersion){
                                                                    final String memoryBank = "SW0";
                                                                    readMemory(false, memoryBank, new ReadMemoryListener() {
                                                                        @Override
                                                                        public void onReadMemory(int value, int errorCode, int internalErrorCode) {
                                                                            if (errorCode != 0) {
                                                                                Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                                if (callback != null) {
                                                                                    Log.info("コールバック 開始");
                                                                                    callback.onCallback(errorCode, internalErrorCode);
                                                                                    Log.info("コールバック 終了");
                                                                                }
                                                                                mPhaseSemaphore.release();
                                                                            } else {
                                                                                // On old firmware, RSSI also needs bit 0x02 of SW0.
                                                                                // For example, 0x0000000F with rssi=0 becomes
                                                                                // 0x0000000D.
                                                                                int sw0Value = (value & 0xFFFFFFFD) | (rssi == 1 ? 0x02 : 0x00);


                                                                                // bit2 AGCレポート配信を設定
                                                                                String writeData = String.format("%08X", sw0Value);
                                                                                // writeMemory takes the value as text. %08X always
                                                                                // gives eight upper-case hex digits, and negative
                                                                                // ints print as their two's-complement form, e.g.
                                                                                // 0x0000000D gives "0000000D".
                                                                                writeMemory(false, memoryBank, writeData, new WriteMemoryListener() {
                                                                                    @Override
                                                                                    public void onWriteMemory(int errorCode, int internalErrorCode) {
                                                                                        // 正否結果
                                                                                        if (errorCode != 0) {
                                                                                            Log.error("onWriteConfiguration resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                                            if (callback != null) {
                                                                                                Log.info("コールバック 開始");
                                                                                                callback.onCallback(errorCode, internalErrorCode);
                                                                                                Log.info("コールバック 終了");
                                                                                            }
                                                                                            mPhaseSemaphore.release();
                                                                                            return;
                                                                                        }

                                                                                        // The SW0 flag is recorded only after the SW0 write
                                                                                        // succeeds.
                                                                                        mReportSW0rssi = (rssi == 1 ? true : false);
                                                                                        // On old firmware, RSSI is reported as on only when
                                                                                        // both the FRC bit and the SW0 bit were written as
                                                                                        // on.
                                                                                        mRssiReport = (!mReportFRCrssi || !mReportSW0rssi ? 0 : 1);
                                                                                        Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);

                                                                                        // 正常の場合（コールバック）
                                                                                        if (callback != null) {
                                                                                            Log.info("コールバック 開始");
                                                                                            callback.onCallback(0, 0);
                                                                                            Log.info("コールバック 終了");
                                                                                        }
                                                                                        // 待ち解除
                                                                                        mPhaseSemaphore.release();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Without the SW0 step, the RSSI report follows the
                                                                    // FRC bit alone.
                                                                    mRssiReport = (mReportFRCrssi ? 1 : 0);
                                                                    Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);

                                                                    // 正常の場合（コールバック）
                                                                    if (callback != null) {
                                                                        Log.info("コールバック 開始");
                                                                        callback.onCallback(0, 0);
                                                                        Log.info("コールバック 終了");
                                                                    }
                                                                    // 待ち解除
                                                                    mPhaseSemaphore.release();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } catch (InterruptedException e) {
                        // Reached only when acquire() is interrupted. No permit is held here, so
                        // nothing is released.
                        e.printStackTrace();
                        Log.error(e.getMessage());

                        // エラーの場合（コールバック）
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            // The callback gets 106 when the wait for the permit is interrupted.
                            callback.onCallback(106, 0);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }
                }
            });
            // shutdown() still lets the task already queued run to completion. It only stops the
            // executor from taking more work, so its thread ends after this one task.
            service.shutdown();
            // 0 means only that the task was accepted. The outcome of the reader commands arrives
            // later through the callback.
            return 0;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.error(e.getMessage());
            // The executor refused the task, so no permit was taken and the callback is never
            // invoked.
            return 106;
        }
    }

    /**
     * ExtendedEPC設定情報を取得します。<br>
     *
     * @param callback 取得結果を非同期に返すコールバック
     */
    @Override
    public int getReportExtendedEPC(final ExtendedEPCCallback callback) {
        // パラメータチェック
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.debug("Start waiting");
                        // Takes the same permit as setReportExtendedEPC, so a read never
                        // interleaves with a write sequence in progress.
                        mPhaseSemaphore.acquire();
                        Log.debug("Stop waiting");
                        // The flags are reset for the same reason as in setReportExtendedEPC.
                        // mOldFWVersion must be non-null before it is unboxed below.
                        mOldFWVersion = false;
                        mReportFRCrssi = false;
                        mReportSW0rssi = false;

                        checkPhaseVersion(new FirmwareVerCallback() {
                            @Override
                            public void onCallback(String version, int errorCode, int internalErrorCode) {
                                if (errorCode != 0) {
                                    Log.error("getFirmwareVerコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        // On any error, the three report values are passed as 0
                                        // and only the error codes carry the result.
                                        callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                        Log.info("コールバック 終了");
                                    }
                                    mPhaseSemaphore.release();
                                    return;
                                }

                                final boolean bPhaseRead = false;
                                configurationRead(bPhaseRead, "PCW", new ConfigurationReadListener() {
                                    @Override
                                    public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {
                                        if (errorCode != 0) {
                                            Log.error("onReadConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                            if (callback != null) {
                                                Log.info("コールバック 開始");
                                                callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                                Log.info("コールバック 終了");
                                            }
                                            mPhaseSemaphore.release();
                                            return;
                                        }

                                        // Phase counts as on only when every bit of the 0x012D0000
                                        // field is set. A partly set field reads back as 0. The
                                        // mask must match the one written by setReportExtendedEPC.
                                        int phaseReport = ((value & 0x012D0000) == 0x012D0000 ? 1 : 0);
                                        int antennaReport = ((value & 0x00100000) == 0x00100000 ? 1 : 0);

                                        // The cached fields are updated as soon as PCW is read,
                                        // even if a later read fails.
                                        mPhaseReport = phaseReport;
                                        mAntennaReport = antennaReport;

                                        final boolean bFRCRead = false;
                                        configurationRead(bFRCRead, "FRC", new ConfigurationReadListener() {

                                            @Override
                                            public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {

                                                if (errorCode != 0) {
                                                    Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                    Log.info("コールバック 開始");
                                                    callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                                    Log.info("コールバック 終了");
                                                    mPhaseSemaphore.release();
                                                    return;
                                                }

                                                // FRC bit 0 holds the RSSI setting.
                                                boolean rssiReport = ((value & 0x01) == 0x01) ? true : false;

                                                mReportFRCrssi = rssiReport;

                                                //ファームバージョンが変更されていたらSW0レジスタを取得
                                                if(mOldFWVersion){
                                                    final String memoryBank = "SW0";
                                                    readMemory(false, memoryBank, new ReadMemoryListener() {
                                                        @Override
                                                        public void onReadMemory(int value, int errorCode, int internalErrorCode) {
                                                            if (errorCode != 0) {
                                                                Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                Log.info("コールバック 開始");
                                                                callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                                                Log.info("コールバック 終了");
                                                                mPhaseSemaphore.release();
                                                                return;
                                                            }



                                                            // bit2 AGCレポート配信を取得
                                                            boolean bReportSW0rssi = ((value & 0x02) == 0x02 ? true : false);

                                                            mReportSW0rssi = bReportSW0rssi;
                                                            // RSSI reads as on only when both FRC bit 0 and SW0
                                                            // bit 0x02 are set.
                                                            mRssiReport = (!mReportFRCrssi || !mReportSW0rssi ? 0 : 1);

                                                            Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);
                                                            // 正常の場合（コールバック）
                                                            if (callback != null) {
                                                                Log.info("コールバック 開始");
                                                                callback.onCallback(mPhaseReport, mRssiReport, mAntennaReport, 0, 0);
                                                                Log.info("コールバック 終了");
                                                            }
                                                            // 待ち解除
                                                            mPhaseSemaphore.release();                                                                        }
                                                    });
                                                } else {

                                                    // Without the SW0 step, the RSSI report is just FRC
                                                    // bit 0.
                                                    mRssiReport = (mReportFRCrssi ? 1 : 0);
                                                    Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);

                                                    // 正常の場合（コールバック）
                                                    if (callback != null) {
                                                        Log.info("コールバック 開始");
                                                        callback.onCallback(mPhaseReport, mRssiReport, mAntennaReport, 0, 0);
                                                        Log.info("コールバック 終了");
                                                    }

                                                    // 待ち解除
                                                    mPhaseSemaphore.release();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.error(e.getMessage());

                        // エラーの場合（コールバック）
                        Log.info("コールバック 開始");
                        // The callback gets 106 with zero report values when the wait is
                        // interrupted. No permit is held, so nothing is released.
                        callback.onCallback(0, 0, 0, 106, 0);
                        Log.info("コールバック 終了");
                        return;
                    }
                }
            });
            service.shutdown();
            return 0;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.error(e.getMessage());
            // The task was not queued, so the callback is never invoked and no permit is touched.
            return 106;
        }
    }
	
	@Override
	public int setAntennaDuplicateCheck(final int checked, final ResultCallback callback){
		int ret = 0;
		if(checked != 0 && checked != 1){
			Log.error("パラメータ checkedが範囲外");
			ret = Util.resultCodeSetter(153, 0);
		}else{
			ExecutorService service = Executors.newSingleThreadExecutor();
			try{
				service.execute(new Runnable() {
					@Override
					public void run() {
						try{
							Log.debug("Start waiting");
							// The permit is taken on the worker thread and given back in every
							// callback path below, so the antenna duplicate read and write of PCW
							// never overlap with another such call. An interrupt here happens
							// before the permit is held, so that path must not release it.
							mPhaseSemaphore.acquire();
							Log.debug("Stop waiting");

							configurationRead(false, "PCW", new ConfigurationReadListener(){
								@Override
								public void onReadConfiguration(int readValue, int resultCode,
										int resultCodeExtended) {
									if(resultCode != 0){
										Log.error("configurationReadコールバックエラー resultCode=" + resultCode +
												" resultCodeExtended=" + resultCodeExtended);
										if(callback != null){
											Log.info("コールバック 開始");
											callback.onCallback(resultCode, resultCodeExtended);
											Log.info("コールバック 終了");
										}
										mPhaseSemaphore.release();
										return;
									}
									// PCW bit 22 holds the antenna duplicate check setting
									int writeValPCW = readValue & ~0x400000;
									if(checked == 1){
										writeValPCW |= 0x400000;
									}

									configurationWrite(true, "PCW", writeValPCW, new ConfigurationWriteListener() {
										@Override
										public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
											if(resultCode != 0){
												Log.error("onWriteConfiguration resultCode=" + resultCode +
														" resultCodeExtended=" + resultCodeExtended);
											}else{
												// The cached setting changes only after the device
												// accepted the write.
												mDuplicationCheck = checked;
												Log.debug("アンテナ重複チェック設定=" + mDuplicationCheck);
											}
											if(callback != null){
												Log.info("コールバック 開始");
												callback.onCallback(resultCode, resultCodeExtended);
												Log.info("コールバック 終了");
											}
											mPhaseSemaphore.release();
										}
									});
								}
							});

						}catch(InterruptedException e){
							e.printStackTrace();
							Log.error(e.getMessage());
							if(callback != null){
								Log.info("コールバック 開始");
								callback.onCallback(106, 0);
								Log.info("コールバック 終了");
							}
						}
					}
				});
				// shutdown does not wait: the task still runs, and the single thread ends when it
				// finishes.
				service.shutdown();
			}catch(RejectedExecutionException e){
				e.printStackTrace();
				Log.error(e.getMessage());
				ret = 106;
			}
		}
		return ret;
	}

	@Override
	public int getAntennaDuplicateCheck(final AntennaDuplicateCheckCallback callback){
		if(callback == null){
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}

		ExecutorService service = Executors.newSingleThreadExecutor();
		try{
			service.execute(new Runnable() {
				@Override
				public void run() {
					try{
						Log.debug("Start waiting");
						mPhaseSemaphore.acquire();
						Log.debug("Stop waiting");

						configurationRead(false, "PCW", new ConfigurationReadListener(){
							@Override
							public void onReadConfiguration(int readValue,
									int resultCode, int resultCodeExtended) {
								if(resultCode != 0){
									Log.error("configurationReadコールバックエラー resultCode=" + resultCode +
											" resultCodeExtended=" + resultCodeExtended);
									Log.info("コールバック 開始");
									callback.onCallback(0, resultCode, resultCodeExtended);
									Log.info("コールバック 終了");
								}else{
									// The setting is reported as 0 when the read fails.
									mDuplicationCheck = ((readValue & 0x400000)
											== 0x400000) ? 1 : 0;
									Log.debug("アンテナ重複チェック設定=" + mDuplicationCheck);
									Log.info("コールバック 開始");
									callback.onCallback(mDuplicationCheck, resultCode, resultCodeExtended);
									Log.info("コールバック 終了");
								}
								mPhaseSemaphore.release();
							}
						});

					}catch(InterruptedException e){
						e.printStackTrace();
						Log.error(e.getMessage());
						Log.info("コールバック 開始");
						callback.onCallback(0, 106, 0);
						Log.info("コールバック 終了");
					}
				}
			});
			service.shutdown();
		}catch(RejectedExecutionException e){
			e.printStackTrace();
			Log.error(e.getMessage());
			return 106;
		}
		return 0;
	}

	@Override
	public int getMisreadingPreventionSettings(final MisreadingPreventionSettingsCallback callback) {
		if(callback == null){
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}
		readValPCW = 0;
		return configurationRead(false, "PCW", new ConfigurationReadListener() {

			@Override
			public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
				if(resultCode != 0){
					Log.info("コールバック 開始");
					callback.onCallback(0, resultCode, resultCodeExtended);
					Log.info("コールバック 終了");
					return;
				}
				Log.debug("PCWの内容:=0x" + Integer.toHexString(readValue));
				// Kept in a field because the nested PP1 callback needs the PCW low byte.
				readValPCW = readValue;

				int pcwD70 = readValue & 0x000000FF;
				Log.debug(
					"pcwD70    =0x" + Integer.toHexString(pcwD70));
				// A low byte of 0 maps to identifier 0 without reading PP1.
				if(pcwD70 == 0){
					Log.debug("D7-0が0の場合、読取識別番号=0で終了");
					Log.info("コールバック 開始");
					callback.onCallback(0, 0, 0);
					Log.info("コールバック 終了");
				}else{
					configurationRead(false, "PP1", new ConfigurationReadListener() {
						@Override
						public void onReadConfiguration(int readValue, int resultCode,
								int resultCodeExtended) {
							if(resultCode != 0){
								Log.info("コールバック 開始");
								callback.onCallback(0, resultCode, resultCodeExtended);
								Log.info("コールバック 終了");
								return;
							}
							Log.debug(
								"readValPP1=0x" + Integer.toHexString(readValue));
							int id = Util.getIdFromMisreadingPreventionSettingsTable(
									readValue, readValPCW & (0x000000FF));
	
							// A negative id means the PCW/PP1 pair matched no table entry, and it
							// is reported as 106.
							if (id < 0) {
								Log.info("コールバック 開始 resulcode = 106");
								callback.onCallback(0, 106, 0);
								Log.info("コールバック 終了");
								return;
							}
							Log.info("コールバック 開始 id = " + id);
							callback.onCallback(id, 0, 0);
							Log.info("コールバック 終了");
						}
					});
				}
			}
		});
	}

	@Override
	public int setMisreadingPreventionSettings(int id, final ResultCallback callback) {
		Log.debug("setMisreadingPreventionSettings enter id=" + id);
		// The callbacks read this entry from the field when they run, through the keys "PCWD70"
		// and "PP1".
		mapWriteValue = Util.getMisreadingPreventionSettingsTableValue(id);
		if(mapWriteValue == null){
			Log.error("パラメータ 読取識別番号不正:" + id);
			return Util.resultCodeSetter(153, 0);
		}
		return configurationRead(false, "PCW", new ConfigurationReadListener() {

			@Override
			public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
				if(resultCode != 0){
					if(callback != null){
						Log.info("コールバック 開始");
						callback.onCallback(resultCode, resultCodeExtended);
						Log.info("コールバック 終了");
					}
					return;
				}
				Log.debug("読み込んだPCWの値：0x" + Integer.toHexString(readValue));
				final int fPCWD70Value = mapWriteValue.get("PCWD70");
				Log.debug("取得したPCWD7-0の値：0x" + fPCWD70Value);

				// Only bits 7-0 are replaced. For example, 0x12345678 with PCWD70 0x05 becomes
				// 0x12345605.
				int writeValPCW = readValue & ~0x000000FF;

				writeValPCW |= fPCWD70Value;

				Log.debug("作成したPCWの値：0x" + Integer.toHexString(writeValPCW));
				
				configurationWrite(true, "PCW", writeValPCW, new ConfigurationWriteListener() {
					
					@Override
					public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
						if (resultCode != 0) {
							if (callback != null) {
								Log.info("コールバック 開始");
								callback.onCallback(resultCode, resultCodeExtended);
								Log.info("コールバック 終了");
							}
							return;
						}
						// A zero low byte leaves PP1 unwritten, which matches the read side that
						// skips PP1 for 0.
						if (fPCWD70Value == 0) {
							Log.info("PCWD7-0が0なのでPP1レジスタは書き込まずに終了");

							if (callback != null) {
								Log.info("コールバック 開始");
								callback.onCallback(resultCode, resultCodeExtended);
								Log.info("コールバック 終了");
							}
							return;
						}

						configurationWrite(true, "PP1", mapWriteValue.get("PP1"), new ConfigurationWriteListener() {

							@Override
							public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
								if (callback != null) {
									Log.info("コールバック 開始");
									callback.onCallback(resultCode, resultCodeExtended);
									Log.info("コールバック 終了");
								}
							}
						});
					}
				});
			}
		});

	}
	private int setPCWD70(final int value, final ResultCallback callback) {
		Log.debug("setPCWD70 enter value:" + value);
		// Only one byte fits in PCW bits 7-0.
		if(value < 0 || value > 0xFF){
			Log.error("setPCWD70 引数不正:" + value);
			return Util.resultCodeSetter(153, 0);
		}
		int readResult = configurationRead(false, "PCW", new ConfigurationReadListener(){
			@Override
			public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
				Log.debug("onReadConfiguration enter");
				if(resultCode != 0){
					Log.error("configurationReadがエラー終了 resultCode:" + resultCode);
					if(callback != null){
						Log.info("callback start");
						callback.onCallback(resultCode, resultCodeExtended);
						Log.info("callback end");
					}
					return;
				}

				Log.debug("readValue：0x" + Integer.toHexString(readValue));
				int writeValPCW = readValue & ~0x000000FF;
				writeValPCW |= value;
				Log.debug("newPCW   ：0x" + Integer.toHexString(writeValPCW));
				int ret = configurationWrite(true, "PCW", writeValPCW, new ConfigurationWriteListener() {
					@Override
					public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
						Log.debug("onWriteConfiguration enter");
						setPCWD70ResultCode = resultCode;
						if(callback != null){
							Log.info("callback start");
							callback.onCallback(resultCode, resultCodeExtended);
							Log.info("callback end");
						}
					}
				});
				
				if(ret != 0){
					setPCWD70ResultCode = ret;
					if(callback != null){
						Log.info("callback start");
						callback.onCallback(ret, 0);
						Log.info("callback end");
					}
				}
			}
		});
		if(readResult != 0){
			setPCWD70ResultCode = readResult;
		}
		Log.debug("setPCWD70 leave ret:" + setPCWD70ResultCode);
		// The value returned is whatever the field holds at this point. It is the write result
		// only if the callbacks have already run.
		return setPCWD70ResultCode;
	}

	@Override
	public int startPowerAutomaticAdjustmentContinuousReadMode(final int timeout,
			final ResultCallback callback, final DataEventHandler dataEvent, final ErrorEventHandler errorEvent) {
		Log.info("startPowerAutomaticAdjustmentContinuousReadMode start");
		// A true value means no barcode continuous read is running. It is checked again under the
		// lock.
		if(!m_isStopReadBarcode){
			Log.error("既にバーコード継続リード実行中");
			return Util.resultCodeSetter(151, 1);
		}else if(timeout != -1 &&
				 (timeout < 6000 ||
				  timeout > 600000)){
			Log.error("タイムアウトのパラメータ異常 = " + timeout);
			return Util.resultCodeSetter(153, 3);
		}else{
			// Refusals found under the lock go only to the callback. The method still returns 0.
			synchronized(mLock){
				if(RfidProperty.isContinuousReadMode()){
					Log.error("継続リード中");
					if(callback != null){
						callback.onCallback(151, 0);
					}
				}else if(!m_isStopReadBarcode){
					Log.error("既にバーコード継続リード実行中");
					if(callback != null){
						callback.onCallback(151, 1);
					}
				}else if(RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() ||
						modeChangingFlag){
					Log.error("電波出力自動調整連続読取モード中");
					if(callback != null){
						callback.onCallback(151, 3);
					}
				}else{
					// Set before the asynchronous version check so that a second start or a mode
					// change is refused while the check is pending. It is cleared first on every
					// result.
					modeChangingFlag = true;
					isPowerAutomaticAdjustmentModeVersion(new ResultCallback() {
						@Override
						public void onCallback(int resultCode, int resultCodeExtended) {
							modeChangingFlag = false;
							if(resultCode != 0){
								if(callback != null){
									callback.onCallback(resultCode, resultCodeExtended);
								}
								return;
							}
							
							if(callback != null){
								// Success is reported before the mode flag is set and the read
								// task is scheduled.
								callback.onCallback(0, 0);
							}
							// The stop flag, duplicate buffer and data handler are reset before
							// the task starts 1 ms later.
							stopReqFlg = false;
							twiceDuplicateBuffar.clear();
							dataEventHandler = dataEvent;
							RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(true);
							scheduleOnce(new ContinuousReadTask(timeout, null, null, errorEvent), 1);
						}
					});
				}
				Log.info("startPowerAutomaticAdjustmentContinuousReadMode end");
			}
		}
		return Util.resultCodeSetter(0, 0);
	}

	@Override
	public int stopPowerAutomaticAdjustmentContinuousReadMode(ResultCallback stopCallback) {
		synchronized(mLock){
			Log.info("stopPowerAutomaticAdjustmentContinuousReadMode start");
			// A repeated stop request is reported as 106/3, yet it still sets the flag and
			// replaces the stored callback.
			if(stopReqFlg == true){
				Log.error("電波出力自動調整連続読取モード停止中です");
				stopCallback.onCallback(106, 3);
			}
			// This only records the request. Stopping is left to code that reads stopReqFlg and
			// stopCallback.
			stopReqFlg = true;
			this.stopCallback = stopCallback;
			Log.info("stopPowerAutomaticAdjustmentContinuousReadMode end");
		}
		return Util.resultCodeSetter(0, 0);
	}

	@Override
	public int changeContinuousReadMode(final int readMode, final ResultCallback callback) {
		synchronized(mLock){
			Log.info("changeContinuousReadMode start readMode=" + readMode);
			// The change is refused when neither continuous mode is active or a stop is pending.
			// The callback must be non-null on every path.
			if((!RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() &&
					!RfidProperty.isContinuousReadMode()) || stopReqFlg){
				Log.error("連続読取モード中でないと変更できません");
				callback.onCallback(106, 4);
			}else if(readMode == 1){
				modeChangingFlag = true;
				isPowerAutomaticAdjustmentModeVersion(new ResultCallback() {
					@Override
					public void onCallback(int resultCode, int resultCodeExtended) {
						modeChangingFlag = false;
						if(resultCode != 0){
							if(callback != null){
								callback.onCallback(resultCode, resultCodeExtended);
							}
							return;
						}
						callback.onCallback(0, 0);
						RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(true);
						RfidProperty.setContinuousReadMode(false);
					}
				});
			}else{
				RfidProperty.setContinuousReadMode(true);
				RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(false);
				callback.onCallback(0, 0);
			}

			Log.info("changeContinuousReadMode end");
		}
		return Util.resultCodeSetter(0, 0);
	}

    // ファームウェアバージョンを確認し、下記の型式・仕向け・ハード版数に該当する場合は 156 を通知する
    private void isPowerAutomaticAdjustmentModeVersion(final ResultCallback callback) {
        FirmwareVerCallback fc = new FirmwareVerCallback() {
            @Override
            public void onCallback(String version, int resultCode, int reason) {
                // A failed version read passes its own result and reason on unchanged.
                if (resultCode != 0) {
                    if (callback != null) {
                        callback.onCallback(resultCode, reason);
                    }
                    return;
                }

                try {
                    // Fixed offsets: model is characters 16 to 35, catalog 36 to 38, hardware 41
                    // to 44, each trimmed. A version string shorter than 45 characters throws
                    // IndexOutOfBoundsException and is reported as 106.
                    String model = version.substring(16, 36).trim();
                    String catalog = version.substring(36, 39).trim();
                    String hardware = version.substring(41, 45).trim();

                    // UF-3000対応FW
                    if (isAvailableUF3000()) {
                        // A device with UF-3000 firmware always gets 0 here, before the model,
                        // catalog and hardware table is checked.
                        callback.onCallback(0, 0);
                        return;
                    }
                    boolean isUnsupportedVersion = (model.equals("UF-2200-HxB") && ( (catalog.equals("JP4")) || (catalog.equals("JP5")) || (catalog.equals("JP6")) ) && ( (hardware.equals("#00A")) || (hardware.equals("#00B")) ))
                            || (model.equals("UF-2200") && ( (catalog.equals("JP1")) || (catalog.equals("JP2")) || (catalog.equals("JP3")) ) && ( (hardware.equals("#00A")) || (hardware.equals("#00B")) || (hardware.equals("#00C")) || (hardware.equals("#00D")) || (hardware.equals("#00E")) ));
                    if (isUnsupportedVersion) {
                        callback.onCallback(156, 0);
                        return;
                    }
                    callback.onCallback(0, 0);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.error(e.getMessage());
                    if (callback != null) {
                        callback.onCallback(106, 0);
                    }
                    return;
                }
            }
        };
        getFirmwareVer(fc);
    }

    // [Comment] UF-3000対応FW
    @Override
    public int getUSBCharging(final USBChargingCallback callback){
        Log.info("start");
        try {
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            // A device without UF-3000 firmware gets 156 and no command is queued.
            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            return configurationRead(false, "GCW",
                new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int resultCode, int reason) {
                        // Bit 2 of the GCW register is reported as 1 or 0. This runs whatever
                        // resultCode is, so on an error the flag comes from whatever value the
                        // read handed back.
                        int usbCharging = (value & 0x00000004) != 0 ? 1 : 0;
                        Log.info("callback start");
                        callback.onCallback(usbCharging, resultCode, reason);
                        Log.info("callback end");
                    }
                });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int setUSBCharging(final int charging, final ResultCallback callback){

        Log.info("start. charging:" + charging);
        // Only 0 and 1 are accepted. Anything else returns 153 before the device check runs.
        if ((charging != 0) && (charging != 1)) {
            Log.error("charging is invalid:" + charging);
            return Util.resultCodeSetter(153, 0);
        }

        if (!isAvailableUF3000()) {
            Log.error("Device is not UF-3000");
            return Util.resultCodeSetter(156, 0);
        }

        try {
            return configurationRead(false, "GCW",
                    new ConfigurationReadListener() {
                        @Override
                        public void onReadConfiguration(int value, int resultCode, int reason) {
                            if (resultCode != 0) {
                                if (callback != null) {
                                    Log.info("callback start");
                                    callback.onCallback(resultCode, reason);
                                    Log.info("callback end");
                                }
                                return;
                            }

                            // Clears bit 2 (0x4) of the GCW value and sets it again only when
                            // charging is 1; all other bits are written back unchanged. For
                            // example, read 0x0F with charging 0 gives 0x0B, and read 0x0B with
                            // charging 1 gives 0x0F.
                            int registerValue = (value & 0xFFFFFFFB) | (charging == 1 ? 0x00000004 : 0x00000000);
                            configurationWrite(true, "GCW", registerValue, new ConfigurationWriteListener() {
                                @Override
                                public void onWriteConfiguration(int resultCode, int reason) {
                                    if (callback != null) {
                                        Log.info("callback start");
                                        callback.onCallback(resultCode, reason);
                                        Log.info("callback end");
                                    }
                                }
                            });
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int getAntennaPolarization(final AntennaPolarizationCallback callback) {
        Log.info("start");
        try {
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            return configurationRead(false, "MS1",
                    new ConfigurationReadListener() {
                        @Override
                        public void onReadConfiguration(int value, int resultCode, int reason) {
                            Log.info("callback start");
                            // Reports the low two bits of MS1 only (0 to 3). The setter writes the
                            // same bits into MS1 through MS8.
                            callback.onCallback((value & 0x00000003), resultCode, reason);
                            Log.info("callback end");
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int setAntennaPolarization(final int polarization, final ResultCallback callback){
        Log.info("start");

        try {
            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            // Polarization must be 0, 1 or 2. Here the device check comes before the parameter
            // check, the reverse of the other setters.
            if ((polarization < 0) || (polarization > 2)) {
                Log.error("polarization is invalid. polarization:" + polarization);
                return Util.resultCodeSetter(153, 0);
            }

            try {
                ExecutorService execSvc = Executors.newSingleThreadExecutor();

                execSvc.execute(new Runnable() {
                    public void run() {
                        // Writes MS1 through MS8 strictly one after another. Each pass waits on
                        // its own semaphore before the next read is queued. The first failure
                        // reports once through the callback and ends the loop, so later registers
                        // keep their old polarization.
                        for (int regIdx = 1; regIdx <= 8; regIdx++) {
                            // Starts with zero permits so the tryAcquire below blocks until a
                            // listener releases. The listeners reach mSemaphore, mRegName and
                            // mResultCode through these instance fields, not through locals.
                            mSemaphore = new Semaphore(0);
                            mRegName = String.format("MS%d", regIdx);

                            // 応答が帰ってくるまでの時間を設定（コマンドタイムアウト+3秒）
                            int timeout = CenterManager.getOptionValue("Timeout") + 3000;

                            int ret1 = configurationRead(false, mRegName, new ConfigurationReadListener() {
                                @Override
                                public void onReadConfiguration(int value, int resultCode, int reason) {
                                    mResultCode = resultCode;
                                    if (resultCode != 0) {
                                        Log.error("onReadConfiguration returns error. resultCode:" + resultCode);
                                        Log.info("callback start");
                                        callback.onCallback(resultCode, reason);
                                        Log.info("callback end");
                                        mSemaphore.release();
                                        return;
                                    }

                                    // レジスタ値を更新する
                                    int registerValue = (value & 0xfffffffc) | polarization;
                                    // Only the low two bits are replaced; the upper bits of the
                                    // register are kept. For example, read 0x1F with polarization
                                    // 2 gives 0x1E.
                                    int ret2 = configurationWrite(false, mRegName, registerValue, new ConfigurationWriteListener() {
                                        @Override
                                        public void onWriteConfiguration(int resultCode, int reason) {
                                            mResultCode = resultCode;
                                            if (resultCode != 0) {
                                                Log.error("onWriteConfiguration returns error. resultCode:" + resultCode);
                                                Log.info("callback start");
                                                callback.onCallback(resultCode, reason);
                                                Log.info("callback end");
                                                mSemaphore.release();
                                                return;
                                            }

                                            mSemaphore.release();
                                        }
                                    });

                                    if (ret2 != 0) {
                                        Log.error("configurationWrite error. ret:" + ret2);
                                        Log.info("callback start");
                                        callback.onCallback(155, 0);
                                        Log.info("callback end");
                                        mSemaphore.release();
                                        return;
                                    }
                                }
                            });
                            if (ret1 != 0) {
                                Log.error("configurationRead error. ret:" + ret1);
                                Log.info("callback start");
                                callback.onCallback(155, 0);
                                Log.info("callback end");
                                mSemaphore.release();
                                return;
                            }

                            try {
                                // If no listener answers within the timeout, the caller gets 112
                                // and the remaining registers are left untouched.
                                if (!mSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                                    Log.error("timeout has occurred");
                                    Log.info("callback start");
                                    callback.onCallback(112, 0);
                                    Log.info("callback end");
                                    return;
                                }
                            } catch (InterruptedException e) {
                                Log.error(e.getMessage());
                                Log.info("callback start");
                                callback.onCallback(155, 0);
                                Log.info("callback end");
                                return;
                            }

                            // The listener has already passed this error to the callback, so this
                            // point only logs and stops, to avoid a second callback.
                            if (mResultCode != 0) {
                                Log.error("Error is occurred. resultCode:" + mResultCode);
                                return;
                            }
                        } // for
                        Log.info("callback start");
                        callback.onCallback(0, 0);
                        Log.info("callback end");
                    }
                });
                // Shutdown still lets the queued loop run to the end; it only refuses new tasks. A
                // fresh single-thread executor is made on each call.
                execSvc.shutdown();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(106, 0);
            }
            // Returns 0 once the loop is handed to the executor. Success or failure of the
            // register writes arrives only through the callback.
            return Util.resultCodeSetter(0, 0);
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int getThermalControl(final ThermalControlCallback callback){
        Log.info("start");

        try {
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            return readMemoryLong(false, "SW0",
                    new ReadMemoryLongListener() {
                        @Override
                        public void onReadMemory(long value, int resultCode, int reason) {
                            if (resultCode != 0) {
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    // On a read error the raw value, cut to int, is passed along
                                    // with the error code.
                                    callback.onCallback((int) value, resultCode, reason);
                                    Log.info("コールバック 終了");
                                }
                                return;
                            }

                            // 戻り値の編集
                            int thermalControl = (value & 0x80000000) != 0 ? 1 : 0;

                            Log.info("callback start");
                            callback.onCallback(thermalControl, resultCode, reason);
                            Log.info("callback end");
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int setThermalControl(final int control, final ResultCallback callback){

        Log.info("start. control:" + control);
        // Only 0 and 1 are accepted; 1 sets bit 31 of SW0 and 0 clears it.
        if ((control != 0) && (control != 1)) {
            Log.error("control is invalid:" + control);
            return Util.resultCodeSetter(153, 0);
        }

        if (!isAvailableUF3000()) {
            Log.error("Device is not UF-3000");
            return Util.resultCodeSetter(156, 0);
        }

        try {
            return readMemoryLong(false, "SW0",
                    new ReadMemoryLongListener() {
                        @Override
                        public void onReadMemory(long value, int resultCode, int reason) {
                            if (resultCode != 0) {
                                if (callback != null) {
                                    Log.info("callback start");
                                    callback.onCallback(resultCode, reason);
                                    Log.info("callback end");
                                }
                                return;
                            }

                            // 値の編集
                            long registerValue = (value & 0x7FFFFFFF) | (control == 1 ? 0x80000000 : 0x00000000);

                            // 応答値がマイナス値ではなくなるようにする
                            String stRegisterValue = String.format("%08X", registerValue & 0xFFFFFFFFL);
                            // The value is masked to its low 32 bits before formatting, so the
                            // command always carries exactly eight hex digits. In the example
                            // above it carries "80000012", not a sign-extended string.
                            writeMemoryLong(false, "SW0",
                                    stRegisterValue,
                                    new WriteMemoryLongListener() {
                                        @Override
                                        public void onWriteMemory(int resultCode, int reason) {
                                            if (callback != null) {
                                                Log.info("callback start");
                                                callback.onCallback(resultCode, reason);
                                                Log.info("callback end");
                                            }
                                        }
                                    });
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    @Override
    public int getBatteryExtendedData(final BatteryExtendedDataCallback callback) {
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        batteryRead(new BatteryReadCallback() {
            @Override
            public void onCallback(int value, int resultCode, int reason) {
                if (resultCode != 0) {
                    Log.info("callback start");
                    // On a read error both data values are reported as 0.
                    callback.onCallback(0, 0, resultCode, reason);
                    Log.info("callback end");
                    return;
                }

                Log.info("callback start");
                // The first value is the low seven bits of the battery word (0 to 127). For
                // example, 0x1E4 gives 0x64, which is 100. The whole word goes to
                // analyzeBatteryData.
                callback.onCallback(value & 0x007F, analyzeBatteryData(value), 0, 0);
                Log.info("callback start");
            }
        });

        // Returns 0 after handing the request on; the battery data arrives only through the
        // callback.
        return Util.resultCodeSetter(0, 0);
    }

    protected boolean checkTagReadMode(int tagReadMode) {
        // Accepts only modes whose int value lies between FM0_TYPE and FM0_MEDIUM_SPEED_TYPE, both
        // ends included.
        if ((tagReadMode > TecRfidSuite.TagReadSpeedType.FM0_MEDIUM_SPEED_TYPE.getInt()) || (tagReadMode < TecRfidSuite.TagReadSpeedType.FM0_TYPE.getInt())) {
            return false;
        }
        return true;
    }

    protected int batteryRead(BatteryReadCallback callback) {
        String command = CommandGenerator.genGetBatteryExtendedDataCommand();
        CommandBean commandBean = new CommandBean(command, CommandBean.CommandType.CommandTypeBatteryRead, callback, CommandBean.CallBackType.CallBackTypeBatteryReadCallback, CenterManager.getOptionValue("Timeout"));
        boolean offerResult = inputQueue.offer(commandBean);
        if (!offerResult) {
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    /**
     * インターフェイス ReadMemoryLongListener を用い、非同期処理を実現する。
     */
    private int readMemoryLong(boolean isCurrentExecQueue, String address, ReadMemoryLongListener callback) {
        String command = CommandGenerator.genReadMemoryCommand(address);
        CommandBean commandBean = new CommandBean(command, CommandBean.CommandType.CommandTypeReadMemoryLong, callback, CommandBean.CallBackType.CallBackTypeReadMemoryLong, CenterManager.getOptionValue("Timeout"));
        boolean offerResult;
        // When true, the command goes on currentExecCommandQueue; otherwise it goes on inputQueue.
        // The timeout is taken from the "Timeout" option when the command is built.
        if (isCurrentExecQueue) {
            offerResult = currentExecCommandQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            offerResult = inputQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    private int writeMemoryLong(boolean isCurrentExecQueue, String address, String registerValue, WriteMemoryLongListener callback) {
        String command = CommandGenerator.genWriteMemoryCommand(address, registerValue);
        CommandBean commandBean = new CommandBean(
                command,
                CommandBean.CommandType.CommandTypeWriteMemoryLong,
                callback,
                CommandBean.CallBackType.CallBackTypeWriteMemoryLong,
                CenterManager.getOptionValue("Timeout"));

        boolean offerResult;
        // Same queue choice as readMemoryLong: true uses currentExecCommandQueue and false uses
        // inputQueue.
        if (isCurrentExecQueue) {
            offerResult = currentExecCommandQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            offerResult = inputQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int getFWFileVersion(String strFWfile, ArrayList<String> version) {
        Log.info("Start");

        int ret = 0;
        try {
            // The list is emptied first so no earlier contents survive. A null list is allowed
            // here and is not cleared.
            if (version != null) {
                version.clear();
            }
            //[Comment]ベリファイ処理
            ret = fwCheckSum(strFWfile);
            if (ret != 0) {
                Log.error("fwCheckSum() error");
                return ret;
            }

            // ファイルバージョン取得
            ret = fileConvert(strFWfile, version, true);

        } catch (IOException e) {
            Log.error(e.getMessage());
            // Any IOException from either step is reported as 201.
            ret = 201;
        } finally {
            Log.info("End version:" + version);
        }

        return ret;
    }

    /**
     * FW更新
     *
     * @param strFWfile             FWファイル
     * @param resultCallbackHandler 実行結果通知ハンドラ
     * @param updateEventHandler    FW更新中イベント通知ハンドラ
     */
    @Override
    public int updateFW(String strFWfile, FWUpdateResultCallbackHandler resultCallbackHandler, FWUpdateEventHandler updateEventHandler) {
        try {
            Log.info("Start");
            if (strFWfile == null) {
                Log.error("FWfile is null");
                return Util.resultCodeSetter(153, 0);
            }
            if (resultCallbackHandler == null || updateEventHandler == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            // The busy checks return 151 with reasons 0, 1 and 2 so the caller can tell which
            // operation blocked the update: continuous read, barcode reading, or power auto-adjust
            // continuous read.
            if (RfidProperty.isContinuousReadMode()) {
                Log.error("isContinuousReadMode is true");
                return Util.resultCodeSetter(151, 0);
            }

            if (!m_isStopReadBarcode) {
                Log.error("reading barcode is running");
                return Util.resultCodeSetter(151, 1);
            }

            // 連続読込チェック
            if (RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode()) {
                Log.error("isPowerAutomaticAdjustmentContinuousReadMode is true");
                return Util.resultCodeSetter(151, 2);
            }

            // These fields are set before thread.start(), so the new thread sees them. A second
            // call while an update is running overwrites them.
            this.strFWfile = strFWfile;
            this.resultCallbackHandler = resultCallbackHandler;
            this.updateEventHandler = updateEventHandler;
            Thread thread = new Thread(updateFWRunnable);
            // The update runs on its own thread. This method returns 0 at once, and results arrive
            // through the handlers.
            thread.start();
            // 即時復帰
            return Util.resultCodeSetter(0, 0);
        } finally {
            Log.info("End");
        }
    }

    @Override
    public void setOpenDeviceName(String name) {
        openDeviceName = name;
    }

    private int fileConvert(String spzPath, ArrayList<String> pRevsion, boolean bChkRev) throws IOException {
        long ulCountMax = 0;
        long ulCountMin = 0;
        long ulnRead;
        long ulnCnt;
        long ulDataPos;
        long ulWkPos;

        char cData;
        long csarray_pos;
        int nStep;
        int nRslt;

        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        char[] acRdBuf;

        // 先頭アドレス未取得
        boolean bFlgINF = true;
        try {
            Log.info("Start");
            if (spzPath == null || spzPath.isEmpty()) {
                Log.error("fileName is invalid:" + spzPath);
                return Util.resultCodeSetter(153, 0);
            }
            String fullPath = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/" + spzPath;
            File file = new File(fullPath);
            if (!file.exists()) {
                Log.error("specified file is not exist:" + fullPath);
                return Util.resultCodeSetter(153, 0);
            }

            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);

            // ファイルデータ初期化
            acRdBuf = new char[TEXT_MAXSIZE];
            // Bytes that no record covers stay 0xff.
            for (int i = 0; i < TEXT_MAXSIZE; i++) {
                acRdBuf[i] = 0xff;
            }

            // ファイルリード
            ulDataPos = 0;
            ulnRead = 2;
            nStep = 0;
            nRslt = 0;
            // One field per pass: type, byte count, address, data, then checksum plus CR/LF. End
            // of input at any step stops parsing with no error code.
            while (true) {
                switch (nStep) {
                    // 先頭の S と種別番号を読み込む。
                    case 0:
                        // バイト数を読み込む。
                    case 1:
                    case 5:
                        ulnRead = 2;
                        break;
                    // アドレス部(4桁)・チェックサム＋CR/LF を読み込む。
                    case 2:
                    case 4:
                        ulnRead = 4;
                        break;
                    case 3:
                        // データ部（アドレス部とチェックサムを除く）
                        ulnRead = (ulCountMax * 2) - ulnRead - 2;
                        break;
                    case 6:
                        // 残り（CR/LF を含む）
                        ulnRead = 2 + (ulCountMax * 2);
                        break;
                    case 129:
                        ulnRead = 2;
                        break;
                    case 130:
                        ulnRead = 6;
                        break;
                    case 131:
                        // As in step 3, with a 6-character S2 address.
                        ulnRead = (ulCountMax * 2) - ulnRead - 2;
                        break;
                }
                char[] buffer = new char[1024];
                // A count too small for address and checksum, or data over 1024 characters, ends
                // parsing with -1.
                if (ulnRead < 0 || ulnRead > buffer.length) {
                    nRslt = -1;
                    break;
                }
                int readNum;
                if ((readNum = reader.read(buffer, 0, (int) ulnRead)) == -1) {
                    break;
                }
                // A short read also ends with -1.
                if (readNum != ulnRead) {
                    nRslt = -1;
                    break;
                }
                switch (nStep) {
                    case 0:
                        // Zeroing the type forces the default branch; the -2 then ends the loop.
                        if (buffer[0] != 'S') {
                            buffer[1] = 0x00;
                            nRslt = -2;
                        }
                        switch (buffer[1]) {
                            case '1':
                                nStep = 1;
                                break;
                            case '0':
                            case '8':
                            case '9':
                                nStep = 5;
                                break;
                            case '2':
                                nStep = 129;
                                break;
                            default:
                                nStep = -1;
                                break;
                        }
                        break;
                    case 1:
                    case 129:
                        ulCountMax = Asc_Hex(buffer);
                        nStep++;
                        break;
                    case 2:
                    case 130:
                        long ulAddr = Asc_Hex(buffer);
                        if (bFlgINF) {
                            m_ulPGM_START = ulAddr;
                            bFlgINF = false;
                        }
                        // Records below the first address get a negative offset and are dropped at
                        // the range check.
                        ulDataPos = ulAddr - m_ulPGM_START;
                        nStep++;
                        break;
                    case 3:
                    case 131:
                        ulWkPos = ulDataPos + (ulnRead / 2) - 1;
                        // ファイル容量内？
                        if (ulDataPos >= 0 && ulWkPos < TEXT_MAXSIZE) {
                            if (ulDataPos < TEXT_MAXSIZE - 3) {
                                if (ulWkPos > ulCountMin) {
                                    ulCountMin = ulWkPos;
                                }
                            }
                            Asc_Hex_Data(buffer, acRdBuf, ulDataPos);
                        }
                        nStep = 4;
                        break;
                    case 4:
                        // チェックサムに続く CR/LF を確認する。
                        if (buffer[2] != '\r' || buffer[3] != '\n') {
                            nRslt = -3;
                        }
                        nStep = 0;
                        break;
                    case 5:
                        ulCountMax = Asc_Hex(buffer);
                        nStep++;
                        break;
                    case 6:
                        nStep = 0;
                        break;
                }
                if (nRslt != 0) {
                    break;
                }
            }
            // The revision comes from the 52 image bytes at 0x100, even when parsing failed.
            if (pRevsion != null) {
                char[] wk = new char[FWVER_SIZE];
                for (int i = 0; i < FWVER_SIZE; i++) {
                    wk[i] = acRdBuf[FWVER_ADDR + i];
                }
                String newRevision = new String(wk);
                pRevsion.add(newRevision);
            }
            // Version-only mode returns 0 whatever nRslt holds and leaves convertData unchanged.
            if (bChkRev) {
                // チェック・サム更新無し。
                return 0;
            }
            if (nRslt == 0) {
                // チェック・サム値 取得・設定
                // チェック・サム用 PGM終端アドレス設定
                m_ulPGM_END_ADD = ulCountMin + WRTENDFLG_SIZE + CSUMDATA_SIZE;
                // 4バイト境界に合わせる
                long
                        wk_data;
                // Rounds up so the length is a multiple of 4: ulCountMin 0x1000 gives end 0x1004,
                // wk_data 3, end 0x1007, ulCountMin 0x1003.
                if (((m_ulPGM_END_ADD + 1) & 0x3) != 0) {
                    wk_data = (4 - ((m_ulPGM_END_ADD + 1) & 0x3));
                    m_ulPGM_END_ADD = ((m_ulPGM_END_ADD & 0xfffffffc) + 4) - 1;
                    for (int i = (int) ulCountMin + 1; i < wk_data; i++) {
                        // 空き領域にffで埋める。
                        acRdBuf[i] = 0xff;
                    }
                    ulCountMin += wk_data;
                }

                if (m_ulPGM_END_ADD < TEXT_MAXSIZE) {
                    // チェック・サム格納先取得
                    csarray_pos = m_ulPGM_END_ADD - CSUMDATA_SIZE + 1;
                    // 終端アドレス＋1 を格納する。
                    byte[] array = ByteBuffer.allocate(4).putInt((int) m_ulPGM_START + (int) m_ulPGM_END_ADD + 1).array();
                    for (int i = 0; i < array.length; i++) {
                        // 下位バイトから順に格納する
                        acRdBuf[SIZEINFO_ADDR + i] = (char) array[array.length - 1 - i];
                    }

                    // Absolute address of the end flag.
                    array = ByteBuffer.allocate(4).putInt((int) m_ulPGM_START + (int) ulCountMin + 1).array();
                    for (int i = 0; i < array.length; i++) {
                        // 下位バイトから順に格納する
                        acRdBuf[WRTENDFLG_ADDR + i] = (char) array[array.length - 1 - i];
                    }

                    // 終了FLAG（書込み完了）
                    acRdBuf[(int) ulCountMin + 1] = (char) WRTENDFLG_DATA1;
                    acRdBuf[(int) ulCountMin + 2] = (char) WRTENDFLG_DATA2;
                    // With end = ulCountMin + 4 the image closes with flag, flag, 0xff, checksum.
                    csarray_pos += 1;
                    acRdBuf[(int) csarray_pos - 1] = 0xff;
                    acRdBuf[(int) csarray_pos] = 0x00;
                    // チェック・サムを加算する。
                    for (cData = 0, ulnCnt = 0; ulnCnt < m_ulPGM_END_ADD; ulnCnt++) {
                        cData += acRdBuf[(int) ulnCnt];
                    }
                    // Makes all bytes through the checksum sum to 0xff mod 256: a low sum byte of
                    // 0x34 gives 0xcb.
                    acRdBuf[(int) csarray_pos] = (char) (0xff - ((int) cData));

                    // Keeps the low 8 bits of each char; set only on success.
                    convertData = new byte[TEXT_MAXSIZE];
                    for (int i = 0; i < acRdBuf.length; i++) {
                        convertData[i] = (byte) acRdBuf[i];
                    }
                } else {
                    // 終端アドレスが容量を超える場合
                    nRslt = -4;
                }
            }
            // 0 on success; -1 bad length or short read, -2 no 'S', -3 no CR/LF, -4 image too
            // large.
            return nRslt;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            Log.info("End");
        }
        // Reached only after a caught file-open or encoding exception, which thus also returns 0.
        return 0;
    }

	// hex characters to Long
	private long Asc_Hex(char[] charData)
	{
		StringBuilder s = new StringBuilder();
		s.append("0x");
		for (char charTmp : charData) {
			if (charTmp == '\0') {
				break;
			}
			s.append(charTmp);
		}
		// "1F" decodes to 31; an empty array leaves "0x" and throws NumberFormatException.
		return Long.decode(s.toString());
	}

	// hex characters to 2-Byte Data
	private void Asc_Hex_Data(char[] charData, char[] result, long count)
	{
		String resultString = "0x";
		for (char charTmp : charData){
			if (charTmp == '\0') {
				break;
			}
			resultString += charTmp;
			if (resultString.length() == 4){
				result[(int)count] = (char)Long.decode(resultString).byteValue();
				count++;
				resultString = "0x";
			}
		}
	}

	// hex characters to Byte Data
	private void Asc_Hex_Byte_Data(char[] charData, byte[] result, long count)
	{
		String resultString = "0x";
		for (char charTmp : charData){
			if (charTmp == '\0') {
				break;
			}
			resultString += charTmp;
			if (resultString.length() == 4){
				result[(int)count] = Long.decode(resultString).byteValue();
				count++;
				resultString = "0x";
			}
		}
	}


	private String getFirmwareVerPrivateMethod()
	{
		Log.info("start");
		mFirmVer = null;

		int timeout = CenterManager.getOptionValue("Timeout");

		// get Firmware version
		mSemaphoreUpdateFW = new Semaphore(0);
		getFirmwareVer(new FirmwareVerCallback() {
			@Override
			public void onCallback(String firmVer, int resultCode, int resultCodeExtended) {
				Log.info("onCallback firmVer:" + firmVer);
				Log.info("onCallback resultCode:" + resultCode);
				Log.info("onCallback resultCodeExtended:" + resultCodeExtended);
				mFirmVer = firmVer;
				mAsyncProcResultCode = resultCode;
				mAsyncProcResultCodeExtended = resultCodeExtended;
				mSemaphoreUpdateFW.release();
			}
		});

		// wait
		try {
			// On timeout mFirmVer stays null, because it was reset above.
			if (!mSemaphoreUpdateFW.tryAcquire((long) timeout, TimeUnit.MILLISECONDS))
			{
				Log.error("mSemaphoreUpdateFW.tryAcquire returns false");
				mAsyncProcResultCode = 112;
				mAsyncProcResultCodeExtended = 0;
			}
		} catch (InterruptedException e) {
			Log.error(e.getMessage());
		}
		Log.info("end");
		return mFirmVer;
	}

	private int backupFWRegister(final HashMap<String, Integer> hm){
		Log.info("Start");
		int timeout = CenterManager.getOptionValue("Timeout");
		if(hm == null){
			Log.error("Invalid argument");
			return 153;
		}
		hm.clear();


		// Get Device Register
		for(final String RegisterName:  Def.FW_SETTINGS_BACKUP_REGISTER_LIST) {
			mSemaphoreGetFWSettings = new Semaphore(0);
			int ret = configurationRead(false, RegisterName, new ConfigurationReadListener(){
				@Override
				public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
					onReadConfigurationResultCode = resultCode;
					Log.info("onReadConfiguration is called RegisterName = " + RegisterName);
					if(resultCode != 0){
						Log.error("configurationRead error!!! resultCode:" + resultCode );
					}else{
						Log.info("readValue：0x" + Integer.toHexString(readValue));
						hm.put(RegisterName, readValue);
					}
					mSemaphoreGetFWSettings.release();
				}
			});
			// A failed request releases the permit itself, so the wait below returns at once
			// instead of running out the timeout.
			if(ret != 0){
				mSemaphoreGetFWSettings.release();
			}
			try {
				if(mSemaphoreGetFWSettings.tryAcquire((long) timeout, TimeUnit.MILLISECONDS) == false){
					Log.error("mSemaphoreGetFWSettings.tryAcquire returns false");
					onReadConfigurationResultCode = 112;
					break;
				}
			} catch (InterruptedException e) {
				Log.error(e.getMessage());
			}
		}
		Log.info("hm.size():" + hm.size());
		// If any register was read, the result is 0 even when other registers failed or timed out.
		if(hm.size() > 0){
			onReadConfigurationResultCode = 0;
		}

		Log.info("End return:" + onReadConfigurationResultCode);
		return onReadConfigurationResultCode;
	}



	private int saveMemoryPrivateMethod()
	{
		Log.info("start");
		mFirmVer = null;

		int timeout = CenterManager.getOptionValue("Timeout");

		// Save to memory
		mSemaphore = new Semaphore(0);
		saveMemory(new ResultCallback() {
			@Override
			public void onCallback(int resultCode, int resultCodeExtended) {
				Log.info("onCallback resultCode:" + resultCode);
				Log.info("onCallback resultCodeExtended:" + resultCodeExtended);
				mAsyncProcResultCode = resultCode;
				mAsyncProcResultCodeExtended = resultCodeExtended;
				mSemaphore.release();
			}
		});

		// wait
		try {
			if (!mSemaphore.tryAcquire((long) timeout, TimeUnit.MILLISECONDS))
			{
				Log.error("mSemaphoreUpdateFW.tryAcquire returns false");
				mAsyncProcResultCode = 112;
				mAsyncProcResultCodeExtended = 0;
			}
		} catch (InterruptedException e) {
			Log.error(e.getMessage());
		}
		Log.info("end");
		return mAsyncProcResultCode;
	}

	private int restoreDeviceResisterSettings(final HashMap<String, Integer> hm){
		Log.info("Start");
		int timeout = CenterManager.getOptionValue("Timeout");
		if(hm == null){
			Log.error("Invalid argument");
			return 153;
		}

		// Restore From Settings to Device
		for(final String RegisterName:  Def.FW_SETTINGS_BACKUP_REGISTER_LIST) {
			// Registers missing from the backup map are skipped; an empty map only saves memory.
			if(hm.get(RegisterName) == null){
				Log.info("skipped:" + RegisterName);
				continue;
			}

			mSemaphoreGetFWSettings = new Semaphore(0);
			int ret = configurationWrite(false, RegisterName, hm.get(RegisterName), new ConfigurationWriteListener(){
				@Override
				public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
					onReadConfigurationResultCode = resultCode;
					if(resultCode != 0){
						Log.error("configurationWrite error!!! resultCode:" + resultCode);
					}
					mSemaphoreGetFWSettings.release();
				}
			});
			if(ret != 0){
				mSemaphoreGetFWSettings.release();
			}

			try {
				if(mSemaphoreGetFWSettings.tryAcquire((long) timeout, TimeUnit.MILLISECONDS) == false){
					Log.error("mSemaphoreGetFWSettings.tryAcquire returns false");
					break;
				}
			} catch (InterruptedException e) {
				Log.error(e.getMessage());
			}
		}

		// The save always runs, even after a timeout break, and its code replaces any write error.
		onReadConfigurationResultCode = saveMemoryPrivateMethod();
		if(onReadConfigurationResultCode != 0){
			Log.error("saveMemoryPrivateMethod Error ret:" + onReadConfigurationResultCode);
		}

		Log.info("End return:" + onReadConfigurationResultCode);

		return onReadConfigurationResultCode;
	}

	private int fwCheckSum(String fileName) throws IOException{
		Log.info("Start");

		int nRet = 0;
		String suniversalPath = Environment.getExternalStorageDirectory().getPath();
		String sfullPath = suniversalPath+"/TEC/SDK/"+fileName;
		File fileObj = new File(sfullPath);
		FileInputStream stream = null;
		InputStreamReader streamr = null;
		BufferedReader reader = null;

		if( !fileObj.exists( )){
			Log.error("FW File does not exist:" + sfullPath);
			Log.info("End");
			return 153;
		}

		if (fileObj.length() < 1){
			Log.error("FW File size is 0");
			Log.info("End");
			return 153;
		}

		try
		{
			stream = new FileInputStream(fileObj);
			streamr = new InputStreamReader(stream, "UTF-8");
			reader = new BufferedReader(streamr);

			// An empty line makes substring(0,1) throw, which the Throwable handler turns into
			// 153.
			while(reader.ready()){
				String lineText = reader.readLine();
				if(lineText == null){
					continue;
				}
				if(!lineText.substring(0,1).equals("S")){
					Log.error("FW file format error line:" + lineText );
				  nRet = 153;
					break;
				}

				// Skips the 'S' and the character after it; the rest is hex byte pairs.
				String tmpString = lineText.substring(2);

				// number of byte is character length /2
				char[] result =  new char[tmpString.length()/2];
				Asc_Hex_Data(tmpString.toCharArray(), result , 0);

				int checkSum =0;
				for(int i=0; i< result.length;i++)
				{
					checkSum += result[i];
				}
				// The bytes of a line must sum to 0xFF modulo 256, e.g. 03 00 00 FC. The 0xFF00
				// added by sign extension is a multiple of 256 and leaves this unchanged.
				if((checkSum % 256) != 0xFF){
					Log.error("FW file checkSum error line:" + lineText );
					nRet = 153;
					break;
				}
			}
		}catch (UnsupportedEncodingException e){
			Log.error(e.getMessage());
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
			Log.info("End");
			return 153;
		}catch (FileNotFoundException e){
			Log.error(e.getMessage());
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
			Log.info("End");
			return 153;
		}catch (IOException e){
			Log.error(e.getMessage());
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
			Log.info("End");
			return 153;
		}catch (Throwable e){
			// any other error ends the check with 153
			Log.error("FW file format error:" + e.getMessage());
			nRet = 153;
		}finally {
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
		}

		Log.info("End");

		return nRet;
	}

 private int compareOpenDevice( String openDeviceName, String  DeviceNameStr){

 	int nRet = 0;

 	// Needs at least 36 characters. Only the first openDeviceName.length() characters of the model
 	// field are compared, ignoring case.
 	if(DeviceNameStr.length() < FWVersionNameOffset + HardwareNameSize + ModelNameSize){
		nRet = 153;
 	}else{

		String deviceName;
 	// Select Model Module type Name
		deviceName = DeviceNameStr.substring(FWVersionNameOffset + HardwareNameSize, FWVersionNameOffset + HardwareNameSize + ModelNameSize);
 	if(deviceName.length() > openDeviceName.length()){
		 deviceName = deviceName.substring(0, openDeviceName.length());
	 }

	 if (!openDeviceName.equalsIgnoreCase(deviceName)) {
		 // Mismatching model type name
		 nRet = 153;
	 }
	}

	return nRet;

 }

  private int compareFWFileDevice(String FWDevice, String openDevice){

		int nRet = 0;

		 // Compares characters 3 to 35 of openDevice (33 characters) with the start of FWDevice,
		 // which must hold at least 33 characters or substring throws.
		 if(openDevice.length() < FWVersionNameOffset + HardwareNameSize + ModelNameSize){
				nRet = 153;
		 }else{
			String openDeviceName =  openDevice.substring(FWVersionNameOffset, FWVersionNameOffset + HardwareNameSize + CompareModelNameSize);
			 if (!FWDevice.substring(0, openDeviceName.length()).equalsIgnoreCase(openDeviceName)) {
			   // Mismatching model type name
			   nRet = 153;
			}
		 }

		return nRet;
 }

	/**
	 * Reads three hex digits as a version: the file at characters 39 to 41 and the device at 42 to
	 * 44. For example, "1A3" is 419. Returns 0 on pass, 106 on fail and 153 when a string is too
	 * short or not hex.
	 */
	private int hiLowVersion(String FWFile,String deviceVersion, boolean isEqual){

		int nRet = 106;
		try{
			Log.info("Start");
			int FWRewriteModeValue = CenterManager.getOptionValue("FWRewriteMode");


			String FWFileVersiontmp =  FWFile.substring(HardwareNameSize + ModelNameSize + RegionNameSize + 2, HardwareNameSize + ModelNameSize + RegionNameSize + 2 + 3);
			FWFileVersiontmp =  "0x" + FWFileVersiontmp;
			int FWFileVersion=0;
			Log.info(FWFileVersiontmp);
			FWFileVersion= Integer.decode(FWFileVersiontmp);


			String DeviceVersiontmp =  deviceVersion.substring( FWVersionNameOffset + HardwareNameSize + ModelNameSize + RegionNameSize + 2, FWVersionNameOffset + HardwareNameSize + ModelNameSize + RegionNameSize + 2 + 3);
			DeviceVersiontmp =  "0x" + DeviceVersiontmp;
			int DeviceVersion=0;
			Log.info(DeviceVersiontmp);
			DeviceVersion= Integer.decode(DeviceVersiontmp);

			// With isEqual the FWRewriteMode option is ignored.
			if(isEqual){
				// check of equal version
				if(FWFileVersion == DeviceVersion){
					nRet = 0;
				}else{
					nRet = 106;
				}
				return nRet;
			}else{
				// check of New version
				// FWRewriteModeValue = 0 : check greather than existing
				// FWRewriteModeValue = 1 : No checks
				// FWRewriteModeValue = 2 : check different from existing
				if(FWRewriteModeValue == 1){
					nRet = 0;
					return nRet;
				}
				switch (FWRewriteModeValue) {
				case 2:
					if(FWFileVersion != DeviceVersion){
						nRet = 0;
					}else{
						nRet = 106;
					}
				break;
				case 0:
				default:
					// Mode 0 and any unknown mode need the file version to be strictly newer.
					if(DeviceVersion < FWFileVersion){
						nRet = 0;
					}else{
						nRet = 106;
					}
				break;
				}
			}
		}catch(Exception e){
			Log.error(e.getMessage());
			nRet = 153;
		}
		finally
		{
			Log.info("End nRet = " + nRet);
		}
		return nRet;
 }

	private int writeFWRegisterFile(HashMap<String, Integer> registerInfo) {
		Log.info("Start");
		BufferedWriter bw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		try {
			String dirName =  Environment.getExternalStorageDirectory().getPath()
					+ "/TEC/LowLevelConfigration/";
			File dir = new File(dirName);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					// mkdirs can return false if the folder appeared meanwhile, so existence is
					// checked again.
					if (!dir.exists()) {
						Log.error("Failed to create folder:" + dirName);
						return Util.resultCodeSetter(106, 0);
					}
				}
			}

			// 古いファイルを削除
			ArrayList<String> filelist = new ArrayList<String>();
			File myfolder = new File(dirName);
			File[] files = myfolder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String name = files[i].getName();
						if (name.matches("\\ALowLevelConfigration_\\d{14}\\.dat")) {
							filelist.add(name);
						}
					}
				}
			}
			// Keeps the two newest backups, so at most three exist once the new file is written.
			if (filelist.size() > 2) {
				// The 14-digit timestamp in the name makes name order match time order, so the
				// oldest files sort first. With 5 files, the first 3 are deleted.
				Collections.sort(filelist);
				int fileListSize = filelist.size();

				for (int i = 0; fileListSize > 2; fileListSize--, i++) {
					String delFile = dirName + filelist.get(i);
					File weeksFiles = new File(delFile);
					if (!weeksFiles.delete()) {
						Log.error("Failed to delete file:" + delFile);
						return Util.resultCodeSetter(106, 0);
					}
				}
			}

			String fileDir = dirName + "LowLevelConfigration_" +
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))+".dat";
			fos = new FileOutputStream(fileDir , false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			bw = new BufferedWriter(osw);
			bw.write("[VendorConfig]" + '\n');

			for (String name: Def.FW_SETTINGS_BACKUP_REGISTER_LIST) {
				if (registerInfo.get(name) != null) {
					// Registers missing from registerInfo are skipped. Values are written as 8
					// uppercase hex digits, e.g. 255 becomes 000000FF.
					bw.write(name + "=" + String.format("%08X", registerInfo.get(name)) + '\n');
				}
			}

			return Util.resultCodeSetter(0,0);

		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			return Util.resultCodeSetter(106, 0);
		} catch (UnsupportedEncodingException e) {
			Log.error(e.getMessage());
			return Util.resultCodeSetter(106, 0);
		} catch (IOException e) {
			Log.error(e.getMessage());
			return Util.resultCodeSetter(106, 0);
		} finally {
			try {
				if (bw != null) {
					// Closing the buffered writer flushes the written lines to the file.
					bw.close();
				}
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.error(e.getMessage());
			}
			Log.info("End");

		}

	}

	private int programDll() {
		Log.info("Start");
		try{
			int count = CenterManager.getOptionValue("FWRetryCount");

			int communicationMode = RfidProperty.getCommunicationMode();
			if (communicationMode == TecRfidSuite.CommunicationMode.COMMUNICATION_MODE_USB.getInt()) {
				// Other modes keep the connectAddress already set. It is reused by connect and by
				// the UF3000 USB checks.
				connectAddress = "USB";
			}

			int res = commonFWDownloadCommand(CommandGenerator.genFirmwareDLModeInCommand(), CommandBean.CommandType.CommandTypeFirmwareDLModeIn, count);
			if(res != 0){
				Log.error("Failed to commonFWDownloadCommand(genFirmwareDLModeInCommand)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			try {
				// Gives the device time to enter download mode. An interrupt just ends the wait
				// early.
				Thread.sleep(8000);
			} catch (InterruptedException e) {
			}
			// UF3000かつUSBの場合はリブート待ちを挟む
			if(isAvailableUF3000() && connectAddress.equalsIgnoreCase("USB")){
				res = waitRebootComplete();
				if(res != 0){
					Log.error("Failed to waitReboot");
					return Util.resultCodeSetter(res, 0);
				}
			}

			// Send Start TecBootCommand
			res = commonFWDownloadCommand(CommandGenerator.genStartTecBootCommand(), CommandBean.CommandType.CommandTypeStartTecBoot, 0);
			if(res != 0){
				Log.error("Failed to commonFWDownloadCommand(startTecBoot)");
			}
			res = commonFWDownloadCommand(CommandGenerator.genEraseFirmwareProgramCommand(), CommandBean.CommandType.CommandTypeEraseFirmwareProgram, 5);
			if(res != 0){
				Log.error("Failed to commonFWDownloadCommand(eraseFirmwareProgram)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			long addressLow = m_ulPGM_START;
			long addressHigh = addressLow + m_ulPGM_END_ADD;
			long seqCount = 0;

			// Sends one 256-byte block per step. A range of 0x1000 bytes takes 16 blocks.
			for (long i = addressLow; i < addressHigh; i = i + 0x100) {
				seqCount++;
				//sendText処理
				if(sendText(i, count) != 0){
					Log.error("sendText error");
					return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
				}
				// Percentage of blocks sent. With m_ulPGM_END_ADD = 0x1000, the first block
				// reports 1*100*256/4096 = 6 and the sixteenth reports 100. A zero range skips the
				// loop, so there is no division by zero.
				long progress = seqCount * 100l * 0x100l / m_ulPGM_END_ADD;
				if (updateEventHandler != null) {
					updateEventHandler.onCallback(progress);
				}
			}

			//completeDLFirmware処理
			if(commonFWDownloadCommand(CommandGenerator.genCompleteDLFirmwareCommand(),CommandBean.CommandType.CommandTypeCompleteDLFirmware,count) != 0){
				Log.error("Failed to commonFWDownloadCommand(CompleteDLFirmware)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			return Util.resultCodeSetter(0,0);
		}finally{
			Log.info("End");
		}
	}

	private int commonFWDownloadCommand(String commandString, CommandBean.CommandType commandType, int count){
		Log.info("start com:"+commandString + " retry:" + count);
		int timerCount = 7000;
		// Data blocks get a 20 s command timeout. All other commands get 7 s.
		if (commandType == CommandBean.CommandType.CommandTypeSendText) {
			timerCount = 20000;
		}

		int i = 0;
		try {
			// count is the number of retries, so there are count + 1 attempts in total. With a
			// count of 0 there is exactly one attempt.
			while (i < count + 1) {
				Log.debug("loop count i="+i);
				// A fresh semaphore for each attempt, so a release left over from an earlier
				// attempt cannot satisfy this wait.
				mSemaphoreFWDownLoad = new Semaphore(0);

				CommandBean command = new CommandBean(commandString, commandType, new ResultCallback() {
					@Override
					public void onCallback(int resultCode, int resultCodeExtended) {
						Log.info("onCallback resultCode:" + resultCode + " resultCodeExtended:" + resultCodeExtended);
						// The callback's result is read after acquire returns. After the loop
						// these fields hold the last attempt's result.
						mAsyncProcResultCode = resultCode;
						mAsyncProcResultCodeExtended = resultCodeExtended;
						mSemaphoreFWDownLoad.release();
					}
				}, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timerCount);

				if(!inputQueue.offer(command)){
					Log.error("failed to offer to inputQueue");
					// Release before returning, so nothing stays blocked on this semaphore.
					mSemaphoreFWDownLoad.release();
					return Util.resultCodeSetter(106, 0);
				}
				try {
					mSemaphoreFWDownLoad.acquire();
				} catch (InterruptedException e) {
					Log.error(e.getMessage());
				}
				if (mAsyncProcResultCode == 0) {
					Log.debug("commonFWDownloadCommand is success");
					break;
				}

				i++;
			}
			return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
		}finally{
			Log.info("end i="+i);
		}
	}

	private int resetDevice() {
		Log.info("Start");
		try{
			dissconnect();
			if(RfidProperty.isClaimed()){
				// Polls up to 21 times at 500 ms, about 10.5 s, for the claim to be released.
				for (int i = 0; i <= 20; i++) {
					if(!RfidProperty.isClaimed()){
						Log.info("isClaimed() true -> false");
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				Log.error("failed to Thread.sleep" + e.getMessage());
				e.printStackTrace();
			}
			connect(connectAddress);

			// 10秒のタイムアウトを設定
			Timer timer = new Timer();
			// The timer only sets a flag. The polling loop below checks it and returns 107.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.debug("timeout is occured");
					isConnectiongTimeout = true;
				}
			}, 10000);
			while (true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					timer.cancel();
					Log.error("failed to Thread.sleep" + e.getMessage());
					e.printStackTrace();
				}
				if (RfidProperty.isClaimed()) {
					timer.cancel();
					Log.info("isClaimed() false -> true");
					break;
				} else if (isConnectiongTimeout) {
					timer.cancel();
					return Util.resultCodeSetter(107, 0);
				}
			}
			return Util.resultCodeSetter(0,0);
		}finally{
			Log.info("End");
		}
	}

	private int sendText(long devAdd, int count){
		// Frame is an 8-byte header followed by 256 data bytes. Each byte later becomes two hex
		// digits, so the command string is 528 characters.
		byte[] sendData = new byte[256 + 8];
		int i = 8; // sendDataの添字(8～263 書き込みデータ)
		int ii = 0; // ファイルのデータ配列の添字
		int checkSum = 0x00;
		int data_amount = 256; // 送りデータ量を設定(常に256)
		// Offset into convertData. convertData must hold at least offset + 256 bytes, or the copy
		// below throws ArrayIndexOutOfBoundsException.
		long addressLowerBit = devAdd - m_ulPGM_START;

		try {
			Log.info("Start");

			while (data_amount != 0) {
				sendData[i] = convertData[(int) (addressLowerBit + ii)];
				// XOR of the data bytes only. The header is filled in after this loop and is not
				// included.
				checkSum = checkSum ^ sendData[i];
				i++;
				ii++;
				data_amount--;
			}

			// 開始伝令(left)
			sendData[0] = (byte) 0x73;
			sendData[1] = (byte) 0x73;
			// 開始アドレス
			sendData[2] = (byte) (devAdd & 0x00FF);
			sendData[3] = (byte) ((devAdd & 0xFF00) >> 8);
			sendData[4] = (byte) ((devAdd & 0xFF0000) >> 16);
			// チェックサム
			sendData[5] = (byte) checkSum;
			// データ量(2byte)
			sendData[6] = (byte) (ii & 0x00FF);
			sendData[7] = (byte) ((ii & 0xFF00) >> 8);
			StringBuilder sendtext =new StringBuilder();
			for (int index = 0; index < sendData.length; index++) {
				sendtext.append(String.format("%02X", sendData[index]));
			}

			if(commonFWDownloadCommand(sendtext.toString(), CommandBean.CommandType.CommandTypeSendText,count) != 0){
				Log.error("Failed to commonFWDownloadCommand(SendText)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			//WriteProgramDataコマンドを送信
			if(commonFWDownloadCommand(CommandGenerator.genWriteProgramDataCommand(), CommandBean.CommandType.CommandTypeWriteProgramData,count) != 0){
				Log.error("Failed to commonFWDownloadCommand(writeProgramData)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			return Util.resultCodeSetter(0,0);
		}finally{
			Log.info("End");
		}
	}

	private int waitRebootComplete() {
		try{
			Log.info("Start isClaimed:" + RfidProperty.isClaimed());
			if(RfidProperty.isClaimed()){
				for (int i = 0; i <= 20; i++) {
					if(!RfidProperty.isClaimed()){
						Log.info("isClaimed() true -> false");
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
			// After a reboot over USB, the device needs USB permission again before connect. This
			// waits up to about 10.5 s for it.
			if(isAvailableUF3000() && connectAddress.equalsIgnoreCase("USB")) {

				// USB = UF3000の場合はパーミッションの許可を待つ
				for (int i = 0; i <= 20; i++) {
					if (isUSBPermission()) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				}
				Log.info("USBPermission:" + isUSBPermission());
			}

			connect(connectAddress);
			Log.info("isClaimed:" + RfidProperty.isClaimed());
			for (int i = 0; i <= 20; i++) {
				if (!RfidProperty.isClaimed()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				} else {
					Log.info("isClaimed() false -> true");
					break;
				}
			}
			Log.info("isClaimed:" + RfidProperty.isClaimed());
			// Returns a raw code, 0 or 107, not one built by Util.resultCodeSetter.
			return RfidProperty.isClaimed()? 0 : 107;
		}finally{
			Log.info("End");
		}
	}

	private void restartFirmware(){
		Log.info("start");
		try{
			// The result of the restart command is only logged. Nothing waits for it before
			// waitRebootComplete.
			CommandBean command = new CommandBean(CommandGenerator.genRestartFirmWareCommand(), CommandBean.CommandType.CommandTypeRestartFirmWare, new ResultCallback() {
				@Override
				public void onCallback(int resultCode, int resultCodeExtended) {
					Log.info("onCallback resultCode:" + resultCode + " resultCodeExtended:" + resultCodeExtended);
					return;
				}
			}, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, 7000);
			if (!inputQueue.offer(command)) {
				Log.error("failed to offer to inputQueue");
			}
			waitRebootComplete();
		}finally{
			Log.info("end");
		}
	}

	// ログ出力
	private void dumpConvData(byte[] data)
	{ 
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (byte b : data)
		{
			sb = sb.append(String.format("%02X", b));
			// A row is logged after every 16th byte, when i is 15, 31, 47 and so on.
			if ((i-15) % 16 == 0)
			{
				Log.info(sb.toString());
				sb = new StringBuffer();
			}
			i++;
		}
	}

	//FW Downloadパラメータ設定
	private void setFWDownLoadParam() {
		// These fields are static, so this resets the download parameters for every instance to
		// their declared values. 0x5a is 90 and 0xa5 is 165.
		FWVER_SIZE = Def.UF2200_FWVER_SIZE;
		FWVER_ADDR = Def.UF2200_FWVER_ADDR;

		TEXT_MAXSIZE = Def.UF2200_TEXT_MAXSIZE;
		WRTENDFLG_SIZE = Def.UF2200_WRTENDFLG_SIZE;
		CSUMDATA_SIZE = Def.UF2200_CSUMDATA_SIZE;

		SIZEINFO_SIZE = Def.UF2200_SIZEINFO_SIZE;
		SIZEINFO_ADDR = Def.UF2200_SIZEINFO_ADDR;

		WRTENDFLG_ADDR = Def.UF2200_WRTENDFLG_ADDR;
		WRTENDFLG_DATA1 = Def.UF2200_WRTENDFLG_DATA1;
		WRTENDFLG_DATA2 = Def.UF2200_WRTENDFLG_DATA2;

		FWVersionNameOffset = Def.UF2200_FWVersionNameOffset;
		HardwareNameSize = Def.UF2200_HardwareNameSize;
		ModelNameSize = Def.UF2200_ModelNameSize;
		RegionNameSize = Def.UF2200_RegionNameSize;
		FWVersionSize = Def.UF2200_FWVersionSize;
		FWVersionDateSize = Def.UF2200_FWVersionDateSize;
		CompareModelNameSize = Def.UF2200_CompareModelNameSize;
	}

	private class ContinuousReadTask extends TimerTask
	{
		private ErrorEventHandler errorEventHandler = null;
		private int timeout = -1;
		private byte[] filterID = null;
		private byte[] filterMask = null;

		public ContinuousReadTask(int timeout, byte[] filterID, byte[] filterMask, ErrorEventHandler errorEventHandler)
		{
			this.timeout = timeout;
			this.filterID = filterID;
			this.filterMask = filterMask;
			this.errorEventHandler = errorEventHandler;
		}

		@Override
		public void run()
		{
			Log.debug("ContinuousReadTask run!");
			boolean powerAutomatic;
			boolean continuous;
			boolean stopReq;
			// 一時フラグ
			synchronized (mLock)
			{
				powerAutomatic = RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode();
				continuous = RfidProperty.isContinuousReadMode();
				stopReq = stopReqFlg;
                // Nothing runs unless a stop is requested or one of the two continuous modes is
                // on. The flags are copied under mLock so one cycle sees a consistent set.
                if ((stopReq != true) && (continuous != true) && (powerAutomatic != true)) 
                {
                    return;
                }
			}
			if (stopReq != true)
			{
				// 連続読み取りモード
				int ret = readTagIDs(false, (powerAutomatic) ? 5 : 1, this.filterID, this.filterMask, this.timeout, new ResultTagCallback() {
					@Override
					public void onCallback(int errorCode, int errorSubCode, HashMap<String, TagPack> tagList) {
						if (errorCode != 0) {
							if (ContinuousReadTask.this.errorEventHandler != null)
							{
								errorEventHandler.onEvent(errorCode, errorSubCode);
							}
						} else {

							boolean isTwiceDebug = CenterManager.getOptionValue("TwiceDuplicateEnable") != 0;
							HashMap<String, TagPack> plainTagList = null;

							if (tagList != null)
							{
								plainTagList = new HashMap<String, TagPack>(tagList);
							}

							if (isTwiceDebug)
							{
								if (plainTagList != null)
								{
									HashMap<String, TagPack> newSearchList = new HashMap<String, TagPack>();
									for (Map.Entry<String, TagPack> entry : plainTagList.entrySet())
									{
										// A tag is reported only on its second sighting. It is
										// then removed, so a third sighting starts the count
										// again.
										if (!twiceDuplicateBuffar.containsKey(entry.getKey()))
										{
											//バッファにない場合はバッファに突っ込んでおく。
											twiceDuplicateBuffar.put(entry.getKey(), new Date());
										}
										else
										{
											//２回目のTagIDが取得できる場合だけデータイベントに乗せる
											newSearchList.put(entry.getKey(), plainTagList.get(entry.getKey()));
											//バッファからもきえてもらう。
											twiceDuplicateBuffar.remove(entry.getKey());
										}
									}
									plainTagList = new HashMap<String, TagPack>(newSearchList);
								}

								//2回目のタグしか格納しないバッファのメモリが大きくなりすぎないようにする処理
								optimizeBuffar();
							}

							synchronized (mLock)
							{
								if (plainTagList != null) {
									// Once the total would reach 3000, tags are added one at a
									// time and the rest of the batch is dropped as soon as the
									// buffer passes 3000. The buffer therefore holds at most 3001
									// entries. A key already buffered is overwritten without
									// growing it.
									if (dataEventBuffar.size() + plainTagList.size() >= 3000)
									{
										for (Map.Entry<String, TagPack> buffarEntry : plainTagList.entrySet()) {
											dataEventBuffar.put(buffarEntry.getKey(), buffarEntry.getValue());
											if (dataEventBuffar.size() > 3000)
											{
												Log.info("バッファリング中のタグ数が3000を超えています。");
												break;
											}
										}
									} else {
										Log.debug("取得したタグの数 = " + plainTagList.size());
										Log.debug("現在のdataEventBuffar = " + dataEventBuffar.size());
										dataEventBuffar.putAll(plainTagList);
									}
								}
								if (RfidProperty.isDataEventEnabled())
								{
									if (dataEventHandler != null)
									{
										//0値をeventRtnするかのオプション
										boolean isZeroFire = CenterManager.getOptionValue("ZeroFire") != 0;

										if (dataEventBuffar.size() == 0 && !isZeroFire)
										{
											Log.debug("バッファリング中のデータイベントが0でzeroFireが0なのでイベント通知しない");
										}
										else
										{
											// The data event is one-shot. It is turned off before
											// firing, so no further event is sent until it is
											// enabled again.
											RfidProperty.setDataEventEnabled(false);
	
											// データイベント処理
											HashMap<String, TagPack> eventRtnBuffar = new HashMap<String, TagPack>(dataEventBuffar);
											Log.info("コールバック 開始");
	
											// The handler runs while mLock is held, so it blocks
											// every other path that takes mLock until it returns.
											dataEventHandler.onEvent(eventRtnBuffar);
	
											Log.info("コールバック 終了");
	
											dataEventBuffar.clear();
										}
									}
								}
							}
						}

						// A new Timer schedules the next cycle after every read, including failed
						// ones. Only error 107 or the abort flag ends the loop.
						if (errorCode != 107 && sendCommandRunnableAbortFlag != true) {
							long interval = RfidProperty.getReadTimerInterval();
							// Zero or negative intervals are raised to 1 ms.
							if (interval <= 0)
							{
								// 最小0.001秒
								interval = 1;
							}
							Log.debug("インターバル = " + interval);
							scheduleOnce(new ContinuousReadTask(ContinuousReadTask.this.timeout, ContinuousReadTask.this.filterID, ContinuousReadTask.this.filterMask, ContinuousReadTask.this.errorEventHandler), interval);
						}
					}
				});
				if (ret != 0)
				{
					stopContinuousTask();
					if (errorEventHandler != null)
					{
						Log.info("コールバック 開始");
						errorEventHandler.onEvent(ret, 0);
						Log.info("コールバック 終了");
					}
				}
			} else {
				// 連続読み取り停止モード
				int ret = readTagIDs(false, 2, this.filterID, this.filterMask, this.timeout, new ResultTagCallback() {
					@Override
					public void onCallback(int errorCode, int errorSubCode, HashMap<String, TagPack> tagList) {
						stopContinuousTask();
						if (errorCode != 0)
						{
							// データ取得に失敗した場合も、エラーコールバックを通知する
							if (stopCallback != null)
							{
								Log.info("コールバック 開始");
								stopCallback.onCallback(errorCode, errorSubCode);
								Log.info("コールバック 終了");
								// stopCallback is cleared after use, so it fires at most once per
								// stop request.
								stopCallback = null;
							}
						} else {
							// Tags from the final read are buffered here, but no data event is
							// fired for them.
							synchronized (mLock)
							{
								if (tagList != null) {
									if (dataEventBuffar.size() + tagList.size() >= 3000)
									{
										for (Map.Entry<String, TagPack> buffarEntry : tagList.entrySet()) {
											dataEventBuffar.put(buffarEntry.getKey(), buffarEntry.getValue());
											if (dataEventBuffar.size() > 3000)
											{
												Log.info("バッファリング中のタグ数が3000を超えています。");
												break;
											}
										}
									} else {
										Log.debug("取得したタグの数 = " + tagList.size());
										Log.debug("現在のdataEventBuffar = " + dataEventBuffar.size());
										dataEventBuffar.putAll(tagList);
									}
								}
							}

							if (stopCallback != null)
							{
								Log.info("コールバック 開始");
								stopCallback.onCallback(errorCode, errorSubCode);
								Log.info("コールバック 終了");
								stopCallback = null;
							}
						}
					}
				});

				if (ret != 0)
				{
					stopContinuousTask();
					if (stopCallback != null)
					{
						Log.info("コールバック 開始");
						stopCallback.onCallback(ret, 0);
						Log.info("コールバック 終了");
						stopCallback = null;
					}
				} else {
					stopContinuousTask();
				}
			}
		}

	}

	private class ContinuousReadBarcode extends TimerTask {
		@Override
		public void run() {

			//バーコード連続取得実行ポイント
			Log.info("ContinuousReadBarcode run start");

			// 一時フラグ
			boolean stopReq;
			synchronized (mLock) {
				stopReq = m_isStopReadBarcode;
			}

			if(stopReq)
			{
				Log.info("ContinuousReadBarcode run end");
				return;
			}

			ReadBarcode(new ReadBarcodeCallback() {

				@Override
				public void onCallback(HashMap<String, String> BarcodeList, int errorCode, int errorSubCode) {
					if(errorCode == 0 && BarcodeList != null && BarcodeList.get("Barcode") != null) {

						// Any other sound mode plays nothing, but preBarcodeData is still updated
						// below.
						if(m_soundmode == 0 || m_soundmode == 1)
						{
							if (m_soundmode == 1) {
								// 同じデータが読みだされるとき
								if (BarcodeList.get("Barcode").equals(preBarcodeData) == true) {
									// isSameBarcode is 0 for a new code, 1 for the first repeat of
									// the previous code, and 2 for any later repeat.
									switch(isSameBarcode) {
									case 0:
										isSameBarcode = 1;
										break;
									case 1:
										isSameBarcode = 2;
										break;
									case 2:
										// フラグが2の時はそのまま
										isSameBarcode = 2;
										break;
									}
								}
								else {
									isSameBarcode = 0;
								}
							}
							else {
								isSameBarcode = 0;
							}

							// The repeat sound plays only on the first repeat. New codes and later
							// repeats play the normal sound.
							switch(isSameBarcode) {
							case 1:
								startBarcodeReadSound(1);
								break;
							default:
								startBarcodeReadSound(0);
								break;
							}
						}

						preBarcodeData = BarcodeList.get("Barcode");

						Log.info("ReadBarcodeコールバック 開始");
						m_ReadBarcodeCallback.onCallback(BarcodeList, errorCode, errorSubCode);
						Log.info("ReadBarcodeコールバック 終了");
					}
					else
					{
						// 連読停止中のエラーストップ通知は戻さずにリターン
						synchronized (mLock) {
							// Error 112 is not passed on while a stop is pending. Other errors
							// always reach the callback.
							if(m_isStopReadBarcode && errorCode == 112)
							{
								Log.info("not return callback");
							}
							else
							{
								m_ReadBarcodeCallback.onCallback(null, errorCode, errorSubCode);
							}
						}						
					}

					// The next read is scheduled 1 ms after every callback. The loop ends only
					// when run() finds m_isStopReadBarcode set.
					scheduleOnce(new ContinuousReadBarcode(), 1);
				}
			});
			//バーコード連続取得実行ポイント
			Log.info("ContinuousReadBarcode run end");
		}

		/*------------------------------------------------------------*/
		/* startBarcodeReadSound()                                    */
		/* 内部関数 バーコード読み取り時のSoundを鳴らす                */
		/* Arg  :int  type                                            */
		/*        （1:同一データ再読み取り時のSound、それ以外:通常Sound）*/
		/* None                                                       */
		/*------------------------------------------------------------*/
		private void startBarcodeReadSound(int type)
		{
			String fName = null;

			try {
				// The previous player is released first, so at most one MediaPlayer is held at a
				// time.
				if(mp != null)
				{
					mp.release();
					mp = null;
				}

				switch(type)
				{
				case 1:
					// Sound files are looked up under TEC/sound in external storage. If a file is
					// missing or cannot be prepared, the exception is printed and no sound plays.
					fName = Environment.getExternalStorageDirectory().getPath()+"/TEC/sound/"+m_soundfile2;
					break;
				default:
					fName = Environment.getExternalStorageDirectory().getPath()+"/TEC/sound/"+m_soundfile1;
					break;
				}

				mp = new MediaPlayer();
				mp.setDataSource(fName);
				mp.prepare();
				mp.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private class MonitoringTriggerSwStateTask extends TimerTask
	{
		private TriggerEventHandler triggerEvent = null;
		private ErrorEventHandler errorEvent = null;

		private MonitoringTriggerSwStateTask(TriggerEventHandler triggerEvent, ErrorEventHandler errorEvent)
		{
			super();
			Log.debug("トリガ監視開始");
			this.triggerEvent = triggerEvent;
			this.errorEvent = errorEvent;
		}


		@Override
		public void run() {
			//トリガ監視モードの場合のみ実行
			synchronized (mTriggerLock) {
				// Checked under mTriggerLock, so a task already scheduled does nothing once
				// monitoring mode is turned off.
				if (!monitoringTriggerSwStateMode) {
					return;
				}
				Log.debug("トリガ監視中");
				if (triggerEvent != null) {
					//トリガ状態を取得してコールバック通知
					CommandBean cmdBean;

					String cmd = CommandGenerator.startMonitoringTriggerSwStateCommand();
					cmdBean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeStartMonitoringTriggerSwState, new TriggerEventResultHandler() {
						@Override
						public void onEvent(int resultype, int errorCode, int errorSubCode) {
							// errorEvent gets only nonzero error codes. Without an errorEvent,
							// triggerEvent is called even when an error occurs.
							if (errorEvent != null && errorCode != 0) {
								Log.info("コールバック 開始");
								errorEvent.onEvent(errorCode, errorSubCode);
								Log.info("コールバック 終了");
							} else {
								if (triggerEvent != null) {
									Log.info("コールバック 開始");
									triggerEvent.onEvent(resultype);
									Log.info("コールバック 終了");
								}
							}
						}
					}, CommandBean.CallBackType.CallBackTypeTriggerSwStateCallback, CenterManager.getOptionValue("Timeout"));

					if (!inputQueue.offer(cmdBean)) {
						Log.error("inputQueueへのofferに失敗");
					}
				}
			}
		}
	}

	protected boolean isAvailableUF3000()
	{
		return false;
	}

	public boolean isUSBPermission() {
		return true;
	}

	protected boolean checkPowerRange(int antennaPower)
	{
		// The three ranges overlap, so this accepts exactly 0 to 31 inclusive.
		return ((antennaPower >= 0 && antennaPower <= 19) || (antennaPower >= 0 && antennaPower <= 26) || (antennaPower >= 0 && antennaPower <= 31));
	}

	private int GetBitAnd(int value){
		// Builds a mask with the top `value` bits set and the rest clear, for value 0 to 32. For
		// value 24, (1L<<8)-1 is 0xFF, so the result is 0xFFFFFF00 (-256 as int). Value 0 gives 0
		// and value 32 gives -1.
		return ((int) (((-1)^((1L<<(32-value))-1))&(0xFFFFFFFFL)));
	}

	protected int analyzeBatteryData(int result){
		return 0;
	}

	/**
	 * Returns the code type unchanged; dataSize and data are not used.
	 */
	protected String convertUF2200BarcodeType(String codeType, int dataSize, String data) {
		return codeType;
	}
}
