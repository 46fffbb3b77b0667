/*
 * Drives a handheld RFID reader and the device's motion sensors to guide a user toward one tag by
 * stepping the antenna power down while the tag keeps answering and back up when it is lost. A
 * search starts in one of two ways: for a known EPC, or by writing part-number filters and
 * choosing the first read tag that is not on an exclusion list. Each start runs a worker thread
 * that writes reader settings, the EPC select filter and continuous reading, then reports through
 * FinCallback. Each read batch queues at most one RSSI for fiderAlgo, which turns it into sound,
 * vibration, listener events and power changes. Shared state is guarded by mLock, and each
 * asynchronous SDK call is awaited on a zero-permit semaphore released by its callback. A stop
 * waits for the start worker, halts reading and restores the Q value, filters and options.
 */
package jp.co.melnonix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jp.co.melnonix.callback.EPCDataEvent;
import jp.co.melnonix.callback.FinCallback;
import jp.co.melnonix.callback.SettingEndEvent;
import jp.co.melnonix.callback.TriggerOffEvent;
import jp.co.melnonix.callback.TriggerOnEvent;
import jp.co.talvito.TecRfidSuite;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.model.TagPack;

/**
 * 探索ライブラリ
 *
 */
public class MelnoNix {

    /** Constants */
    private static final String SUITE_NAME = "探索ライブラリ for Android Version ";

    /**
     * Logged together with SUITE_NAME at the start of each search.
     */
    private static final String SUITE_VERSION_INFO = "1.6.3";

    /**
     * When handyFrequency or handySessionID equals this value, writeConfigToDevice skips writing
     * that setting and the device keeps its current one.
     */
    private static final int SETTING_NO_CHANGE = -1;

    /**
     * Also used as the "no value" marker outside angles: calcDisplacement returns it for an empty
     * history, firstRSSI holds it until a tag is seen, and the judge methods count an RSSI as a
     * sighting only when it is above it.
     */
    private static final float ANGLE_NO_SETTING = -1.0f;

    /**
     * Default for sensAveCount and the size cap for arrayDirection. fiderAlgo trims only when the
     * size is above 20 and then inserts, so that list holds up to 21 headings.
     */
    private static final int MOVING_AVERAGE_DIRECTION = 20;

    /**
     * Extended result code that the error handlers treat as the trigger being released.
     */
    private static final int WAVE_OFF = 21;

    /**
     * setSoundFile rejects lists longer than this.
     */
    private static final int SOUND_FILE_MAX_VALUE = 16;

    /**
     * Wait limit in milliseconds for every tryAcquire on an SDK callback. initSetting sets it to
     * the larger of the SDK "Timeout" option and rwTimeOut, plus 3000. For example, 5000 and 10000
     * give 13000. It is static, so all instances share the last value set.
     */
    private static long timeOut = 0;

    // 探索停止状態
    private static final int SEARCH_STATE_STOP = 0;
    // 停止処理中
    private static final int SEARCH_STATE_STOPPING = 1;
    // 探索開始状態
    private static final int SEARCH_STATE_START = 2;
    // 開始処理中
    private static final int SEARCH_STATE_STARTING = 3;
    // 探索開始失敗
    private static final int SEARCH_STATE_START_FAILE = 4;

    /** TECRFIDSDK選択フィルタサイズ */
    private int selectSize;

    /** TECRFIDSDKフィルタオフセット */
    private int offset;

    /** TECRFIDSDKアンテナ出力値 */
    private int handyPower;

    /** RFIDライブラリタグ発見時の電波強度閾値 */
    private int findPower;

    /** TECRFIDSDK選択フィルタ長(32単位に切り上げ) */
    private int filterLength;

    /** TECRFIDSDKフィルタリングされたPartNumberList */
    private ArrayList<String> partNumberList;

    /** センサ角度の履歴 */
    private ArrayList<Float> arraySens = new ArrayList<Float>();

    /**
     * Power ratios (0 at powRangeMin, 1 at powRangeMax), newest at index 0. fiderAlgo averages
     * them to smooth the tone.
     */
    private ArrayList<Float> arrayPower;

    /**
     * Headings in degrees, newest at index 0, added only for reads where the tag was seen.
     * calcDisplacement reads them.
     */
    private ArrayList<Float> arrayDirection;

    /** 連続RSSI履歴 */
    private ArrayList<Integer> arrayContinuityRssi;

    /**
     * 加速度センサ・地磁気センサの角度を平滑化するためにAVGするカウント数
     */
    public int sensAveCount = MOVING_AVERAGE_DIRECTION;

    /**
     * 加速度センサのハイパスで、前回の値との差分が超えるとエラーとする基準値を設定する
     */
    public float highPassAccelerometer = 0.3f;

    /**
     * 地磁気センサのハイパスで、前回の値との差分が超えるとエラーとする基準値を設定する
     */
    public float highPassMagneticField = 0.4f;

    // 加速度センサ・地磁気センサ角度の算出、取得処理スレッド
    private multiSensThread threadSens = new multiSensThread();

    // 加速度センサ系前回値
    private float[] fArrBeforeAccell = null;

    // 地磁気センサ系前回値
    private float[] fArrBeforeMagnetic = null;

    /** ログレベル */
    public int logLevel = 2;

    /** コンソールにログ出力する場合はtrue、しない場合はfalseを設定する。 */
    public boolean logEnableConsol = false;

    /** ファイルにログ出力する場合はtrue、しない場合はfalseを設定する。 */
    public boolean logEnableFile = true;

    /** TECRFIDSDK読み取り開始コマンド実行後のコールバック間隔(msec) */
    public int readTimerInterval = 100;

    /** TECRFIDSDK読み取り開始コマンドのタイムアウト(msec) */
    public int rwTimeOut = 10000;

    /** SoundManager使用音声の音量 */
    public float volume = -1f;

    /** RFIDライブラリ使用Q値 */
    public int handyQValuey = 4;

    /** RFIDライブラリ使用SessionID */
    public int handySessionID = SETTING_NO_CHANGE;

    /**
     * RFIDライブラリ使用周波数
     */
    public int handyFrequency = SETTING_NO_CHANGE;

    /** RFIDライブラリ使用周波数リストオート変更時に利用するリスト */
    public ArrayList<Integer> handyFrequencyAutoList = new ArrayList<Integer>();

    /**
     * タグ検出時に振動を行うかを選択
     */
    public boolean useVibration = false;

    /**
     * アンテナを落とすための連続回数
     */
    public int continuitySuccessCount = 1;

    /**
     * 発見（対象物との距離が一番近い）と判断するための連続回数
     */
    public int continuityEndSuccessCount = 3;

    /**
     * 一度、対象物を発見後、ロストしたと判断するための回数
     */
    public int continuityLostCount = 3;

    /**
     * 登録済み対象物とのRssiが推定できない場合、アンテナパワーを引き上げるための基準値
     */
    public int limitRiseIncrement = 3;

    /** TECRFIDSDKライブラリのインスタンス */
    public TecRfidSuite tecRfidSuite;

    /** 探索状態 */
    private int searchState = SEARCH_STATE_STOP;

    /** タグID(EPC) */
    private String epccode = null;

    /** アンテナパワー上限 */
    private int powRangeMax = 0;

    /** アンテナパワー下限 */
    private int powRangeMin = 0;

    /** アンテナパワー現在値 */
    private int powCurrent = 0;

    /** 最も近い時のアンテナパワー */
    private int powNearest = 0;

    /** ハンディの方向 */
    private float realAngle = 0f;

    /** トリガー状態 */
    private boolean triggerOn = false;

    /** エンドプレゼンス状態 */
    private boolean isDiscovery = false;

    /** 加速度センサ配列 */
    private float[] fAccell = null;

    /** 地磁気センサー配列 */
    private float[] fMagnetic = null;

    /** TECRFIDSDKライブラリのコールバック結果 */
    private int callbackResult = 0;

    /** 排他制御用ロック */
    static final Object mLock = new Object();

    /** RSSIキュー */
    private LinkedList<Integer> rssiQueue = new LinkedList<Integer>();

    /** 共通部品のインスタンス */
    private Common mCommon = new Common();

    /** Context */
    private Context mContext = null;

    /** SoundManagerライブラリ */
    private SoundManager mSoundManager = null;

    /** 設定音声ファイルリスト */
    private ArrayList<Uri> mSoundfile = null;

    /** RFIDのオプション設定一覧(SDKと同じ) */
    private HashMap<String, Integer> options = new HashMap<String, Integer>();

    /** TECRFIDSDKライブラリ処理待ちセマフォ */
    private Semaphore mSemaphore = null;
    /**
     * Each semaphore pairs with one kind of SDK call. It is recreated with zero permits before the
     * call and released by the callback, or by the caller when the call is refused at once, so the
     * waiter never depends on a permit left over from an earlier call.
     */
    private Semaphore mSetPowerSemaphore = null;
    private Semaphore mChangePowerSemaphore = null;
    private Semaphore mWriteConfigSemaphore = null;
    private Semaphore mWriteFilterSemaphore = null;

    /** 探索開始処理待ちセマフォ */
    private Semaphore mSearchingSemaphore = null;

    /** 位置移動イベントのリスナー */
    private PositionMoveEventListener positionMoveEventListener = null;

    /** デバイスセンサーのリスナー */
    private DeviceSensorListener deviceSensorListener = null;

    /** RSSIを外部から参照するためのリスナー */
    private RssiEventListener rssiEventListener = null;

    /** デバイスモーションセンサーオブジェクト */
    private SensorManager mSensorManager = null;

    /**
     * Created in startDeviceMotion and registered for both sensors. stopDeviceMotion unregisters
     * it.
     */
    private SensorEventListener mSensorEventListener = null;

    /**
     * Runs fiderAlgo on the head of rssiQueue. The data handlers offer a value only when the queue
     * is empty, and fiderAlgo clears it on every return, so at most one RSSI waits at a time and
     * reads that arrive meanwhile are dropped.
     */
    private Runnable mFiderAlgoRunnable = new Runnable() {
        public void run() {
            fiderAlgo(rssiQueue.peek());
        }
    };

    /** 読み取ったタグから探索対象を指定したか */
    private boolean isSpecified = false;

    /** 探索開始後最初のRSSI */
    private float firstRSSI = ANGLE_NO_SETTING;

    /**
     * 探索ライブラリのコンストラクタ
     *
     * @param context
     *            Context クラス
     */
    public MelnoNix(Context context) {
        // ContextをフィールドのGlobalに保存
        mContext = context;

        // Starts with an empty list, to which a caller adds the channels for the auto frequency.
        handyFrequencyAutoList = new ArrayList<Integer>();
        // ログの設定
        setLog();
    }

    /**
     * 探索開始時の準備を行う。
     *
     * @param tecRfidSuite
     *            TecRfidSuite型クラス
     * @param offset
     *            int型TECRFIDSDKフィルタオフセット
     * @param epccode
     *            String型EPCコード
     * @param handyPower
     *            int型TECRFIDSDKアンテナ出力値
     * @param findPower
     *            int型電波強度閾値
     * @param finCallback
     *            FinCallback型で初期設定終了時のコールバック
     * @param triggerOnEvent
     *            TriggerOnEvent型でトリガーON時のコールバック
     * @param triggerOffEvent
     *            TriggerOffEvent型でトリガーOFF時のコールバック
     * @return int型探索開始時処理の結果
     *
     * @exception なし
     */
    public int searchStartWithCallback(TecRfidSuite tecRfidSuite, int offset, String epccode, int handyPower, int findPower, FinCallback finCallback,
            TriggerOnEvent triggerOnEvent, TriggerOffEvent triggerOffEvent) {
        // The argument checks and the switch to STARTING happen under mLock, so they are atomic
        // against another start or a stop. The method returns 0 as soon as the worker thread is
        // launched, and the real outcome reaches finCallback. Early returns: 153 for a null suite
        // or epccode, 103 when the device is not claimed, 105 when it is not enabled, and 113 when
        // the state is not STOP.
        synchronized (mLock) {
            Log.info("Start");
            Log.info(SUITE_NAME + SUITE_VERSION_INFO);

            // With isSpecified false, searchSetting places the EPC filter at the caller's offset
            // rather than at 32.
            isSpecified = false;
            // 入力チェック
            if ((tecRfidSuite == null) || (epccode == null)) {
                Log.error("パラメタepccodeもしくはSDKインスタンスが不正。");
                return (153);
            }
            // デバイスのクレームのチェック
            if (tecRfidSuite.isClaimed() != true) {
                Log.error("デバイスは占有されていません。");
                return (103);
            }
            // デバイスの使用可否のチェック
            if (tecRfidSuite.isDeviceEnabled() != true) {
                Log.error("デバイスが使用可能になっていません。");
                return (105);
            }
            // 探索状態のチェック
            if (searchState != SEARCH_STATE_STOP) {
                Log.error("探索が停止されていません。");
                return (113);
            }

            // Clears the heading history and the previous sensor samples so smoothing starts
            // fresh. checkHithPass skips its comparison while the previous samples are null.
            arraySens.clear();
            try {
                fArrBeforeAccell = null;
                fArrBeforeMagnetic = null;
            } catch (Exception e) {
                Log.error(e.getMessage());
            }

            // In STARTING, further starts return 113, while a stop is still accepted because it
            // refuses only STOP and STOPPING.
            searchState = SEARCH_STATE_STARTING;
            Log.debug("SEARCH_STATE_STARTING");

            // 必要ライブラリ準備
            this.tecRfidSuite = tecRfidSuite;
            this.epccode = epccode;
            this.offset = offset;
            this.handyPower = handyPower;
            this.findPower = findPower;
            // 変数初期化
            initSetting();
            // Must follow initSetting, which resets tagSelected to false. True here means the
            // target is known from the start, so stopSearchWithCallback will restore the Q value.
            tagSelected = true;
            // Zero permits. Every exit of the worker below releases it, and stopSearchWithCallback
            // blocks on it so that teardown never overlaps the setup steps.
            mSearchingSemaphore = new Semaphore(0);

            // 初期設定処理スレッド
            new Thread(new Runnable() {
                public void run() {
                    int resultCodeWrite;
                    // RFIDライブラリの設定書き込み
                    resultCodeWrite = writeConfigToDevice();
                    Log.debug("writeConfigToDevice resultCode=" + resultCodeWrite);
                    if (resultCodeWrite != 0) {
                        // START_FAILE makes stopSearchWithCallback skip its wait. The semaphore is
                        // still released for a stop that is already waiting.
                        searchState = SEARCH_STATE_START_FAILE;
                        mSearchingSemaphore.release();
                        Log.error("writeConfigToDevice failed." + "resultCode=" + resultCodeWrite);
                        finCallback.finCallback(resultCodeWrite, new Error("writeConfigToDevice failed."));
                        return;
                    }
                    // 探索用設定
                    resultCodeWrite = searchSetting();
                    if (resultCodeWrite != 0) {
                        searchState = SEARCH_STATE_START_FAILE;
                        // searchSetting registers the sensor listeners as its first step, so they
                        // are unregistered here when the code is 107.
                        if (resultCodeWrite == 107) {
                            stopDeviceMotion();
                        }
                        mSearchingSemaphore.release();
                        Log.error("searchSetting failed." + "resultCode=" + resultCodeWrite);
                        finCallback.finCallback(resultCodeWrite, new Error("searchSetting failed."));
                        return;
                    }
                    // Success is reported before reading starts. If deviceStartReadTags then
                    // fails, finCallback is called a second time with that error.
                    finCallback.finCallback(0, null);

                    int result = deviceStartReadTags(new DataEventHandler() {
                        @Override
                        public void onEvent(HashMap<String, TagPack> readEPCMap) {
                            tecRfidSuite.setDataEventEnabled(true);
                            // トリガー押下がfalseなら
                            if (!triggerOn) {
                                // The first data event after a start, or after a trigger-off,
                                // counts as trigger-on. The error handler clears triggerOn, so
                                // each press raises one triggerOnEvent.
                                triggerOn = true;
                                triggerOnEvent.triggerOnEvent();
                                Log.info("triggerOnEvent");
                            }

                            // Only one RSSI per batch normally gets in. Once the first entry fills
                            // the queue, the later entries in the batch are offered only if
                            // fiderAlgo has already cleared it.
                            if (readEPCMap.size() > 0) {
                                Iterator<Map.Entry<String, TagPack>> iteratorEPCs = readEPCMap.entrySet().iterator();
                                while (iteratorEPCs.hasNext()) {
                                    Map.Entry<String, TagPack> entryEPCs = iteratorEPCs.next();
                                    int intRSSI = entryEPCs.getValue().getTagRSSI();

                                    // 電波強度をキューに格納
                                    if (rssiQueue.isEmpty()) {
                                        rssiQueue.offer(intRSSI);
                                        new Thread(mFiderAlgoRunnable).start();
                                    }
                                }
                            } else {
                                if (rssiQueue.isEmpty()) {
                                    // An empty batch is queued as -1. The judge methods read that
                                    // as "not seen", and it builds up toward judgeLostTag.
                                    rssiQueue.offer(-1);
                                    new Thread(mFiderAlgoRunnable).start();
                                }
                            }
                        }
                    }, new ErrorEventHandler() {
                        // A nonzero status with extended code WAVE_OFF ends the current trigger
                        // press: vibration and both sound outputs stop and triggerOffEvent fires
                        // once, because triggerOn guards it. Status 107 tears the search down:
                        // sensors and listeners are removed, the state becomes START_FAILE, and
                        // finCallback receives 107.
                        @Override
                        public void onEvent(int errorStatus, int resultCodeExtended) {
                            // RFIDライブラリでエラーが発生しました
                            if ((errorStatus != 0) && (resultCodeExtended == WAVE_OFF)) {
                                // トリガー押下中なら
                                if (triggerOn) {
                                    triggerOn = false;
                                    if (useVibration) {
                                        mCommon.stopVib();
                                    }

                                    mSoundManager.stopAudioTrack();
                                    mSoundManager.stopSound();
                                    triggerOffEvent.triggerOffEvent();
                                    Log.info("triggerOffEvent");
                                }
                            } else if (errorStatus == 107) {
                                Log.info("NOHARDWARE");
                                if (useVibration) {
                                    mCommon.stopVib();
                                }

                                mSoundManager.stopAudioTrack();
                                mSoundManager.stopSound();
                                stopDeviceMotion();
                                removeListener();
                                searchState = SEARCH_STATE_START_FAILE;
                                finCallback.finCallback(107, new Error("deviceStartReadTags failed."));
                            }
                        }
                    });
                    // 失敗の場合
                    if (result != 0) {
                        // On failure the state becomes START_FAILE, and on 107 the sensors
                        // registered by searchSetting are unregistered. finCallback runs before
                        // the semaphore is released.
                        Log.error("deviceStartReadTags failed.");
                        searchState = SEARCH_STATE_START_FAILE;
                        if (result == 107) {
                            stopDeviceMotion();
                        }
                        finCallback.finCallback(result, new Error("deviceStartReadTags failed."));
                        mSearchingSemaphore.release();
                        return;
                    }
                    // fiderAlgo drops every RSSI until the state is START, so reads delivered
                    // before this line have no effect.
                    searchState = SEARCH_STATE_START;
                    Log.debug("SEARCH_STATE_START");
                    mSearchingSemaphore.release();
                }
            }).start();
            Log.info("End");
        }
        return (0);
    }

    /**
     * 探索開始時の準備を行う。
     *
     * @param tecRfidSuite
     *            TecRfidSuite型クラス
     * @param partNumberList
     *            ArrayList型PartNumberList
     * @param offset
     *            int型TECRFIDSDKフィルタオフセット
     * @param selectSize
     *            int型TECRFIDSDK選択フィルタサイズ
     * @param exclusionList
     *            ArrayList型除外keyList
     * @param handyPower
     *            int型TECRFIDSDKアンテナ出力値
     * @param findPower
     *            int型電波強度閾値
     * @param settingEndEvent
     *            SettingEndEvent型でフィルタリング設定完了時のコールバック
     * @param epcDataEvent
     *            EPCDataEvent型で探索対象タグ選択時のコールバック
     * @param finCallback
     *            FinCallback型で初期設定終了時のコールバック
     * @param triggerOnEvent
     *            TriggerOnEvent型でトリガーON時のコールバック
     * @param triggerOffEvent
     *            TriggerOffEvent型でトリガーOFF時のコールバック
     * @return int型探索開始時処理の結果
     *
     * @exception なし
     */
    public int searchStartWithReadingTagCallback(TecRfidSuite tecRfidSuite, ArrayList<String> partNumberList, int offset, int selectSize,
            ArrayList<String> exclusionList, int handyPower, int findPower, SettingEndEvent settingEndEvent, EPCDataEvent epcDataEvent,
            FinCallback finCallback, TriggerOnEvent triggerOnEvent, TriggerOffEvent triggerOffEvent) {
        // Same checks and codes as searchStartWithCallback, except that 153 covers a null
        // partNumberList. exclusionList is not checked here, and the data handler iterates it on
        // each read batch before a tag is chosen.
        synchronized (mLock) {
            Log.info("Start");
            Log.info(SUITE_NAME + SUITE_VERSION_INFO);

            isSpecified = false;
            // 入力チェック
            if ((tecRfidSuite == null) || (partNumberList == null)) {
                Log.error("フィルタ条件もしくはSDKインスタンスが不正。");
                return (153);
            }

            // デバイスのクレームのチェック
            if (tecRfidSuite.isClaimed() != true) {
                Log.error("デバイスは占有されていません。");
                return (103);
            }
            // デバイスの使用可否のチェック
            if (tecRfidSuite.isDeviceEnabled() != true) {
                Log.error("デバイスが使用可能になっていません。");
                return (105);
            }
            // 探索状態のチェック
            if (searchState != SEARCH_STATE_STOP) {
                Log.error("既に別の処理が実行中です。");
                return (113);
            }

            arraySens.clear();
            try {
                fArrBeforeAccell = null;
                fArrBeforeMagnetic = null;
            } catch (Exception e) {
                Log.error(e.getMessage());
            }

            searchState = SEARCH_STATE_STARTING;
            Log.debug("SEARCH_STATE_STARTING");

            // 必要ライブラリ準備
            this.tecRfidSuite = tecRfidSuite;
            this.partNumberList = partNumberList;

            this.selectSize = selectSize;
            this.offset = offset;
            // Rounds the filter length up to a multiple of 32 bits. For example, 40 gives 40 / 32
            // = 1, then (1 + 1) * 32 = 64, while 64 stays 64 and 0 stays 0. selectEnabFilter
            // writes the result to the SDK option MultiFilterEnsure.
            if ((selectSize % 32) > 0) {
                filterLength = selectSize / 32;
                filterLength = (filterLength + 1) * 32;
            } else {
                filterLength = selectSize;
            }
            this.handyPower = handyPower;
            this.findPower = findPower;

            // 変数初期化
            initSetting();

            // Gives the stop the same wait as in the EPC mode. Every exit of the worker below
            // releases it.
            mSearchingSemaphore = new Semaphore(0);
            // 初期設定処理スレッド
            new Thread(new Runnable() {
                public void run() {
                    int resultCodeWrite;
                    // RFIDライブラリの設定書き込み
                    resultCodeWrite = writeConfigToDevice();
                    if (resultCodeWrite != 0) {
                        // 4 is SEARCH_STATE_START_FAILE.
                        searchState = 4;
                        mSearchingSemaphore.release();
                        Log.error("writeConfigToDevice failed." + "resultCode=" + resultCodeWrite);
                        finCallback.finCallback(resultCodeWrite, new Error("writeConfigToDevice failed."));
                        return;
                    }

                    // フィルタリング
                    resultCodeWrite = selectEnabFilter();
                    if (resultCodeWrite != 0) {
                        searchState = 4;
                        mSearchingSemaphore.release();
                        Log.error("selectEnabFilter failed." + "resultCode=" + resultCodeWrite);
                        finCallback.finCallback(resultCodeWrite, new Error("selectEnabFilter failed."));
                        return;
                    }
                    // Fires after the part-number filters are written and before reading starts,
                    // and only on success.
                    settingEndEvent.settingEndEvent();

                    // The data handler tests epccode for null to learn whether a tag was chosen in
                    // the current batch.
                    epccode = null;

                    int result = deviceStartReadTags(new DataEventHandler() {
                        @Override
                        public void onEvent(HashMap<String, TagPack> readEPCMap) {
                            if (!triggerOn) {
                                triggerOn = true;
                                triggerOnEvent.triggerOnEvent();
                                Log.info("triggerOnEvent");
                            }

                            // Once a tag has been chosen, events feed rssiQueue exactly as in the
                            // EPC mode, and data events are re-enabled after each batch.
                            if (tagSelected) {
                                // 選択ずみ状態
                                if (readEPCMap.size() > 0) {
                                    Iterator<Map.Entry<String, TagPack>> iteratorEPCs = readEPCMap.entrySet().iterator();
                                    while (iteratorEPCs.hasNext()) {
                                        Map.Entry<String, TagPack> entryEPCs = iteratorEPCs.next();
                                        int intRSSI = entryEPCs.getValue().getTagRSSI();
                                        if (rssiQueue.isEmpty()) {
                                            rssiQueue.offer(intRSSI);
                                            new Thread(mFiderAlgoRunnable).start();
                                        }
                                    }
                                } else {
                                    if (rssiQueue.isEmpty()) {
                                        rssiQueue.offer(-1);
                                        new Thread(mFiderAlgoRunnable).start();
                                    }

                                }
                                tecRfidSuite.setDataEventEnabled(true);
                            } else {
                                // 未選択状態
                                if (readEPCMap.size() > 0) {
                                    // Chooses the first entry whose tag ID is not in
                                    // exclusionList, compared case-insensitively. That ID becomes
                                    // epccode, tagSelected turns true, and epcDataEvent reports
                                    // it. Each excluded ID re-enables data events and the loop
                                    // continues. Entries with a null ID are skipped.
                                    Iterator<Map.Entry<String, TagPack>> it = readEPCMap.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry<String, TagPack> entry = it.next();
                                        String key = entry.getValue().getTagID();
                                        if (key != null) {
                                            boolean jud = false;
                                            for (int i = 0; i < exclusionList.size(); i++) {
                                                if (key.toUpperCase().equals(exclusionList.get(i).toUpperCase())) {
                                                    jud = true;
                                                    break;
                                                }
                                            }
                                            if (!jud) {
                                                epccode = key;
                                                tagSelected = true;
                                                Log.info("タグ選択済み");
                                                epcDataEvent.dataEvent(key);
                                                break;
                                            } else {
                                                tecRfidSuite.setDataEventEnabled(true);
                                            }
                                        }
                                    }

                                    // No tag was chosen in this batch. Data events were re-enabled
                                    // above for each excluded tag.
                                    if (epccode == null) {
                                        return;
                                    }
                                    // searchSetting runs on its own thread because each of its
                                    // steps can wait up to timeOut for an SDK callback.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // A fresh zero-permit semaphore makes a later stop
                                            // wait until the filter for the chosen tag is written.
                                            // isSpecified switches searchSetting to offset 32 for
                                            // that filter.
                                            mSearchingSemaphore = new Semaphore(0);
                                            isSpecified = true;
                                            int resultCodeWrite;
                                            synchronized (mLock) {
                                                // A stop that took mLock first has already undone the
                                                // search settings, so they are not written after it.
                                                if ((searchState == SEARCH_STATE_STOPPING) || (searchState == SEARCH_STATE_STOP)) {
                                                    // Released on every exit of this thread so that a
                                                    // stop waiting on this semaphore can go on.
                                                    mSearchingSemaphore.release();
                                                    return;
                                                }
                                                // 選択したタグで探索用設定
                                                resultCodeWrite = searchSetting();
                                            }
                                            if (resultCodeWrite != 0) {
                                                // The sensor listeners registered by searchSetting
                                                // are unregistered only when the code is 107.
                                                searchState = 4;
                                                if (resultCodeWrite == 107) {
                                                    stopDeviceMotion();
                                                }
                                                mSearchingSemaphore.release();
                                                Log.error("searchSetting failed." + "resultCode=" + resultCodeWrite);
                                                finCallback.finCallback(resultCodeWrite, new Error("searchSetting failed."));
                                                return;
                                            }
                                            // Reports that the chosen tag's filter is in place,
                                            // re-enables data events so RSSI reads start flowing,
                                            // then lets a waiting stop proceed.
                                            finCallback.finCallback(0, null);
                                            tecRfidSuite.setDataEventEnabled(true);
                                            mSearchingSemaphore.release();
                                        }
                                    }).start();

                                } else {
                                    // A batch with no tags before one is chosen only re-enables
                                    // events.
                                    tecRfidSuite.setDataEventEnabled(true);
                                }
                            }

                        }
                    }, new ErrorEventHandler() {

                        @Override
                        public void onEvent(int errorStatus, int resultCodeExtended) {
                            // RFIDライブラリでエラーが発生しました
                            if ((errorStatus != 0) && (resultCodeExtended == WAVE_OFF)) {
                                // トリガー押下中なら
                                if (triggerOn) {
                                    triggerOn = false;
                                    if (useVibration) {
                                        mCommon.stopVib();
                                    }

                                    mSoundManager.stopAudioTrack();
                                    mSoundManager.stopSound();

                                    triggerOffEvent.triggerOffEvent();
                                    Log.info("triggerOffEvent");
                                }
                            } else if (errorStatus == 107) {
                                Log.info("NOHARDWARE");
                                if (useVibration) {
                                    mCommon.stopVib();
                                }

                                mSoundManager.stopAudioTrack();
                                mSoundManager.stopSound();

                                stopDeviceMotion();
                                removeListener();
                                searchState = 4;
                                finCallback.finCallback(107, new Error("deviceStartReadTags failed."));
                            }
                        }
                    });
                    // 失敗場合
                    if (result != 0) {
                        // In this mode searchSetting has not run yet, so no sensor listeners exist
                        // to remove.
                        Log.error("deviceStartReadTags failed.");
                        searchState = SEARCH_STATE_START_FAILE;
                        finCallback.finCallback(result, new Error("deviceStartReadTags failed."));
                        mSearchingSemaphore.release();
                        return;
                    }
                    searchState = SEARCH_STATE_START;
                    Log.debug("SEARCH_STATE_START");
                    mSearchingSemaphore.release();
                }
            }).start();
            Log.info("End");
        }
        return (0);
    }

    /**
     * 探索の停止を行う
     *
     * @param finCallback
     *            FinCallback型で停止処理終了時のコールバック
     *
     * @return int型探索中止時処理の結果
     * @exception なし
     */
    public int searchStopWithCallback(FinCallback finCallback) {
        // Returns 113 when the search is already stopped or stopping. Otherwise it launches the
        // stop worker and returns 0, and the result arrives at finCallback.
        synchronized (mLock) {
            Log.info("Start");
            // 探索状態のチェック
            if ((searchState == SEARCH_STATE_STOPPING) || (searchState == SEARCH_STATE_STOP)) {
                Log.info("停止済みか停止処理中です。");
                return 113;
            }
            new Thread(new Runnable() {
                public void run() {
                    int resultCode;
                    // 探索停止処理
                    resultCode = stopSearchWithCallback();

                    // Both branches end in STOP, so a new search can start even after a failed
                    // stop. Only a successful stop runs resetSetting to restore the saved SDK
                    // options.
                    if (resultCode != 0) {
                        searchState = SEARCH_STATE_STOP;
                        Log.error("stopSearchWithCallback failed." + "resultCode=" + resultCode);
                        finCallback.finCallback(resultCode, new Error("searchStopWithCallback failed."));
                    } else {
                        searchState = SEARCH_STATE_STOP;
                        Log.debug("SEARCH_STATE_STOP");
                        resetSetting();
                        finCallback.finCallback(resultCode, new Error(""));
                    }
                }
            }).start();
            Log.info("End");
        }
        return (0);
    }

    /**
     * 探索の停止を行う
     *
     * @return int型探索中止時処理の結果
     *
     * @exception なし
     */
    private int stopSearchWithCallback() {
        Log.info("Start");
        // A failed start has nothing left to wait for, so the wait is skipped.
        if (searchState == SEARCH_STATE_START_FAILE) {
            mSearchingSemaphore = null;
        }
        if (mSearchingSemaphore != null) {
            try {
                // Blocks without a timeout until the start worker releases the semaphore. mLock is
                // taken only after this, as the start worker takes it for each of its steps.
                mSearchingSemaphore.acquire();
            } catch (InterruptedException e1) {
                Log.error(e1.getMessage());
            }
        }
        // Holding mLock keeps fiderAlgo, setAngle and searchSetting from running during teardown.
        synchronized (mLock) {

            Log.debug("センサ、バイブ、音停止開始");
            stopDeviceMotion();
            removeListener();
            if (useVibration) {
                mCommon.stopVib();
            }

            // Before discovery fiderAlgo plays the AudioTrack tone, and after it plays sounds
            // through playSound, so only the output in use is stopped.
            if (isDiscovery) {
                mSoundManager.stopSound();
            } else {
                mSoundManager.stopAudioTrack();
            }

            Log.debug("センサ、バイブ、音停止完了");

            Log.debug("継続リード停止開始");
            // From here on, any fiderAlgo call waiting on mLock finds the state is not START and
            // discards its RSSI.
            searchState = SEARCH_STATE_STOPPING;
            Log.debug("SEARCH_STATE_STOPPING");

            // Reset so that the keep-first callbacks below can record the first failure of this
            // stop.
            callbackResult = 0;
            // Reading is stopped only when continuous reading is running. The wait ends after
            // timeOut, and a timeout is only logged.
            if (tecRfidSuite.isContinuousReadMode()) {
                mSemaphore = new Semaphore(0);
                int resultCodeStop = deviceStopReadTags(new ResultCallback() {

                    @Override
                    public void onCallback(int resultCode, int index) {
                        callbackResult = resultCode;
                        mSemaphore.release();
                    }
                });
                if (resultCodeStop != 0) {
                    Log.error("deviceStopReadTags failed." + "resultCode=" + resultCodeStop);
                    mSemaphore.release();
                }
                try {
                    if (!mSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                        Log.debug("mSemaphore.tryAcquire returns false");
                    }
                } catch (InterruptedException e) {
                    Log.error(e.getMessage());
                }
                if (callbackResult != 0) {
                    Log.error("deviceStopReadTags failed." + "resultCode=" + callbackResult);
                }
            }
            Log.debug("継続リード停止完了");

            int resultCode = 0;
            // Restores the caller's Q value only when a target was known, since searchSetting,
            // which sets Q to 0, runs only then. Values outside 0 to 15 are not written.
            if (tagSelected) {
                Log.debug("Q値復元開始");
                if ((handyQValuey >= 0) && (handyQValuey <= 15)) {
                    mWriteConfigSemaphore = new Semaphore(0);
                    resultCode = setQValue(handyQValuey, mSetQValueResultCallback);
                    if (resultCode != 0) {
                        Log.error("setQValue failed." + "resultCode=" + resultCode);
                        mWriteConfigSemaphore.release();
                    }

                    try {
                        if (!mWriteConfigSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                            Log.debug("mWriteConfigSemaphore.tryAcquire returns false");
                        }
                    } catch (InterruptedException e) {
                        Log.error(e.getMessage());
                    }
                    // mSetQValueResultCallback records a code only while callbackResult is 0, so
                    // an earlier stop-read failure is still the value seen here.
                    if (callbackResult != 0) {
                        Log.error("setQValue failed." + "callbackResult=" + callbackResult);
                    }
                }
            }
            Log.debug("Q値復元停止");

            Log.debug("フィルタ全無効設定開始");
            // Clears the select filters with the same call that searchSetting makes before writing
            // the EPC filter.
            mWriteFilterSemaphore = new Semaphore(0);
            resultCode = selectMultipleTagAllDisable(mSelectMultipleTagAllDisableCallback);
            if (resultCode != 0) {
                Log.error("selectMultipleTagAllDisable failed." + "resultCode=" + resultCode);
                mWriteFilterSemaphore.release();
            }
            try {
                if (!mWriteFilterSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mWriteFilterSemaphore.tryAcquire returns false");
                }
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("selectMultipleTagAllDisable failed." + "resultCode=" + callbackResult);
            }

            Log.debug("フィルタ全無効設定完了");
            // Returns the first callback failure kept across the stop-read, Q and filter steps.
            // For example, a stop-read callback of 5 survives both keep-first callbacks and is
            // returned. Otherwise the code of the filter-disable call is returned.
            if (callbackResult != 0) {
                return (callbackResult);
            }
            Log.info("End");
            return (resultCode);
        }
    }

    /**
     * ログの設定を行う
     *
     * @exception なし
     */
    public void setLog() {
        // Passes the current values of the three public log fields. Changing them after
        // construction has effect only after another call.
        Common.setLog(logEnableConsol, logEnableFile, logLevel);
    }

    /**
     * 必要変数の初期化を行う
     *
     * @exception なし
     */
    private void initSetting() {
        // Resets per-search state: a new rssiQueue and histories, trigger and discovery flags,
        // tagSelected, sound setup, SDK options and timeOut.
        Log.info("Start");
        rssiQueue = new LinkedList<Integer>();
        triggerOn = false;
        isDiscovery = false;

        arrayPower = new ArrayList<Float>();
        arrayDirection = new ArrayList<Float>();
        arrayContinuityRssi = new ArrayList<Integer>();

        tagSelected = false;

        // Power starts at the top of the range. fiderAlgo moves powCurrent between powRangeMin
        // (findPower) and powRangeMax (handyPower), and powNearest records the lowest value
        // reached.
        powCurrent = powNearest = powRangeMax = handyPower;
        powRangeMin = findPower;

        // The vibrator is prepared only when useVibration is true at start. fiderAlgo and the
        // handlers test the flag again when they use it.
        if (useVibration) {
            mCommon.setVibrator(mContext);
        }
        // Must run before searchSetting, whose startDeviceMotion registers listeners with this
        // manager.
        setSensorManager();

        // Soundmanagerライブラリのインスタンスを作成
        mSoundManager = new SoundManager();
        // 音声設定クラスの音量設定
        mSoundManager.setVolume(mContext, volume);
        // mSoundfile is whatever setSoundFile last stored, and it stays null if setSoundFile was
        // never called.
        mSoundManager.setMediaPlayer(mContext, mSoundfile);
        mSoundManager.setAudioTrack();

        // The copy in options is taken before ZeroFire is changed, so resetSetting can later put
        // back the caller's ZeroFire, LogLevel and MultiFilterEnsure. writeConfigToDevice and
        // selectEnabFilter change the last two after this point.
        HashMap<String, Integer> optionsloc = new HashMap<String, Integer>();
        tecRfidSuite.getOptions(optionsloc);
        options = new HashMap<String, Integer>(optionsloc);
        // Forces the SDK option ZeroFire to 1 for the search when it is not already 1.
        int zeroFire = optionsloc.get("ZeroFire");
        Log.debug("zeroFire=" + zeroFire);
        if (zeroFire != 1) {
            optionsloc.put("ZeroFire", 1);
            tecRfidSuite.setOptions(optionsloc);
        }
        // Example: an SDK "Timeout" of 5000 and an rwTimeOut of 10000 make timeOut 10000 + 3000 =
        // 13000 ms.
        int compareValue = optionsloc.get("Timeout");
        if (compareValue > rwTimeOut) {
            timeOut = compareValue;
        } else {
            timeOut = rwTimeOut;
        }
        timeOut = timeOut + 3000;
        firstRSSI = ANGLE_NO_SETTING;
        Log.info("End");
    }

    /**
     * 初期化した変数を元に戻す
     *
     * @exception なし
     */
    private void resetSetting() {
        Log.info("Start");
        // Writes back only the three options that a search changes, using the values saved by
        // initSetting. It runs only after a successful stop.
        HashMap<String, Integer> optionsloc = new HashMap<String, Integer>();
        optionsloc.put("ZeroFire", options.get("ZeroFire"));
        optionsloc.put("LogLevel", options.get("LogLevel"));
        optionsloc.put("MultiFilterEnsure", options.get("MultiFilterEnsure"));
        tecRfidSuite.setOptions(optionsloc);
        Log.info("End");
    }

    /**
     * 探索用の設定をデバイスに書き込み
     *
     * @exception なし
     */
    private int searchSetting() {
        // Under mLock, performs three awaited SDK steps in order: clear the filters, select the
        // EPC, and set Q to 0. Sensors start first so that headings build up while the steps run.
        // A timed-out wait is only logged, and callbackResult then still holds the 0 it was reset
        // to.
        int resultCode = 0;
        synchronized (mLock) {
            Log.info("Start");
            // センサー開始
            startDeviceMotion();
            // The filters are cleared before the EPC filter is written so that only the target's
            // filter is in effect.
            mWriteFilterSemaphore = new Semaphore(0);
            callbackResult = 0;
            resultCode = selectMultipleTagAllDisable(mSelectMultipleTagAllDisableCallback);
            if (resultCode != 0) {
                Log.error("selectMultipleTagAllDisable failed." + "resultCode=" + resultCode);
                mWriteFilterSemaphore.release();
                return (resultCode);
            }

            try {
                if (!mWriteFilterSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mWriteFilterSemaphore.tryAcquire returns false");
                }

            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("selectMultipleTagAllDisable failed." + "resultCode=" + callbackResult);
                return (callbackResult);
            }

            // フィルタ
            mWriteFilterSemaphore = new Semaphore(0);
            callbackResult = 0;
            // The filter length is four bits per character of epccode, so a 24-character code
            // gives 96. After a tag is chosen from reads, the filter starts at bit 32. In the EPC
            // mode it starts at the caller's offset.
            if (isSpecified) {
                resultCode = selectTagEnable(epccode, 32, epccode.length() * 4, mSelectTagEnableCallback);
            } else {
                resultCode = selectTagEnable(epccode, offset, epccode.length() * 4, mSelectTagEnableCallback);
            }

            if (resultCode != 0) {
                Log.error("selectTagEnable failed." + "resultCode=" + resultCode);
                mWriteFilterSemaphore.release();
                return (resultCode);
            }

            try {
                if (!mWriteFilterSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mWriteFilterSemaphore.tryAcquire returns false");
                }
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("selectTagEnable failed." + "resultCode=" + callbackResult);
                return (callbackResult);
            }

            // 読取り出力値設定
            mWriteConfigSemaphore = new Semaphore(0);
            callbackResult = 0;
            // Q is 0 for the search. stopSearchWithCallback restores handyQValuey.
            resultCode = setQValue(0, mSetQValueResultCallback);
            if (resultCode != 0) {
                Log.error("setQValue failed." + "resultCode=" + resultCode);
                mWriteConfigSemaphore.release();
                return (resultCode);
            }

            try {
                if (!mWriteConfigSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mWriteConfigSemaphore.tryAcquire returns false");
                }
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("setQValue failed." + "resultCode=" + callbackResult);
                return (callbackResult);
            }
            Log.info("End");
            return (0);
        }
    }

    /**
     * 受信したRSSIから探索アルゴリズムを実行する。
     *
     * @param rssi
     *            int型電波強度
     *
     * @return なし
     *
     * @exception なし
     */
    private void fiderAlgo(int rssi) {
        // Runs on a new thread for each queued RSSI. mLock serializes it with setAngle,
        // searchSetting and the stop, and each step ends by clearing rssiQueue so the data handler
        // can queue the next reading.
        synchronized (mLock) {
            Log.debug("Start");
            // A reading that arrives before START, or after a stop has begun, is discarded.
            if (searchState != SEARCH_STATE_START) {
                rssiQueue.clear();
                return;
            }
            float direction;
            // An rssi of -1 leaves firstRSSI at the marker, so firstRSSI is set by the first
            // reading in which the tag was seen. Until then no position or sensor events are sent.
            if ((firstRSSI <= ANGLE_NO_SETTING)) {
                firstRSSI = rssi;
            }
            // After discovery, power stays fixed. Each reading stops the tone, vibrates when the
            // tag was seen, plays a sound for the rssi and reports it to the RSSI listener, which
            // is the only path that calls rssiEvent.
            if (isDiscovery) {
                if (mSoundManager.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mSoundManager.stopAudioTrack();
                }

                if (rssi > -1 && useVibration) {
                    mCommon.invocationVib();
                }
                mSoundManager.playSound(rssi);
                rssiEvent(rssi);
                rssiQueue.clear();
                return;
            } else if (arrayContinuityRssi.size() >= Math.max(continuitySuccessCount, Math.max(continuityEndSuccessCount, continuityLostCount))) {
                // Keeps the RSSI history at the largest of the three counts. The defaults 1, 3 and
                // 3 keep 3 entries. This branch also drops the oldest power ratio.
                arrayPower.remove(arrayPower.size() - 1);
                arrayContinuityRssi.remove(arrayContinuityRssi.size() - 1);
            }

            // The newest value goes to index 0, where the judge methods begin counting.
            arrayContinuityRssi.add(0, rssi);

            // Takes the latest smoothed heading stored by setAngle.
            direction = getMagnetMotion();
            // Only sightings add a heading, so displacement reflects where the tag was heard.
            if (rssi > -1) {
                if (arrayDirection.size() > MOVING_AVERAGE_DIRECTION) {
                    arrayDirection.remove(arrayDirection.size() - 1);
                }
                arrayDirection.add(0, direction);
            }

            // Computes (powCurrent - powRangeMin) / (powRangeMax - powRangeMin). For example, max
            // 30, min 19 and current 25 give 6 / 11 ≈ 0.55. The ratio is 1 at the start and 0 at
            // the floor.
            float powerPercent = ((float) powRangeMax - powRangeMin) - ((float) powRangeMax - powCurrent);
            powerPercent = powerPercent / ((float) powRangeMax - powRangeMin);

            float avePower = 0;
            // Caps the power history at (continuitySuccessCount + continuityLostCount) * 2
            // entries, which is 8 with the defaults.
            if (arrayPower.size() >= (continuitySuccessCount + continuityLostCount) * 2) {
                arrayPower.remove(arrayPower.size() - 1);
            }

            arrayPower.add(0, powerPercent);
            Log.debug("powerPercent=" + powerPercent + "arrayPower=" + arrayPower);

            // The averaged ratio drives the tone and the position event, so one power step does
            // not jump the output.
            avePower = getPowerAverage(arrayPower);

            // 移動距離の算出
            float displacement = calcDisplacement(arrayDirection);
            // The tone plays only for sightings and only when calcDisplacement had a heading
            // history to work from.
            if (rssi > -1) {
                if (useVibration) {
                    mCommon.invocationVib();
                }
                if (displacement != ANGLE_NO_SETTING) {
                    mSoundManager.playAudioTrack(avePower);
                }
            }

            // Requires a heading history and at least one sighting so far.
            if (displacement != ANGLE_NO_SETTING && firstRSSI > ANGLE_NO_SETTING) {
                // 移動距離のコールバック
                positionMoveEvent(displacement, avePower, direction);
            }

            /** 発見後の処理 **/
            if (powCurrent <= powRangeMin) {
                // At the power floor, discovery is declared once the newest
                // continuityEndSuccessCount readings (3 by default) were all sightings. Power is
                // not lowered further.
                if (judgeEndPresenceTag(arrayContinuityRssi)) {
                    isDiscovery = true;
                    Log.info("isDiscovery");
                }
                rssiQueue.clear();
                return;
            }

            // When the newest continuitySuccessCount readings are sightings (one by default),
            // power drops one step and the history is cleared. Each following step therefore needs
            // fresh sightings at the new level.
            if (judgePresenceTag(arrayContinuityRssi)) {
                // 電力下げ処理
                mChangePowerSemaphore = new Semaphore(0);
                downPower(powCurrent - 1);
                try {
                    if (!mChangePowerSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                        Log.debug("mChangePowerSemaphore.tryAcquire returns false");
                    }
                } catch (InterruptedException e) {
                    Log.error(e.getMessage());
                }
                arrayContinuityRssi.clear();
                rssiQueue.clear();
                return;
            } else if (judgeLostTag(arrayContinuityRssi)) {
                // After continuityLostCount misses in a row, power rises one step, but only while
                // powCurrent is below powNearest + limitRiseIncrement and still below powRangeMax.
                // Example: nearest 22, limit 3, current 24 gives a rise to 25, and at 25 power
                // stays.
                if (powNearest + limitRiseIncrement > powCurrent) {
                    // 電力を上げる
                    if ((powCurrent + 1) <= powRangeMax) {
                        mChangePowerSemaphore = new Semaphore(0);
                        upPower(powCurrent + 1);
                        try {
                            if (!mChangePowerSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                                Log.debug("mChangePowerSemaphore.tryAcquire returns false");
                            }
                        } catch (InterruptedException e) {
                            Log.error(e.getMessage());
                        }
                        rssiQueue.clear();
                        return;
                    } else {
                        Log.info("レベルを上げたいが、既にMAXだから何もしない");
                    }
                } else {
                    Log.info("もう、最大で上昇できるパワーに到達しているので、これ以上あげることはできません");
                }

            }
            // A reading that triggers no power change still leaves its RSSI, power ratio and
            // heading in the histories.
            rssiQueue.clear();
            Log.debug("End");
            return;
        }
    }

    /**
     * アンテナ出力の下げ処理
     *
     * @param pow
     *            int型アンテナ出力値
     * @return なし
     * @exception なし
     */
    private void downPower(int pow) {
        // fiderAlgo holds mLock and waits on mChangePowerSemaphore, which the callback releases.
        // If setPower refuses the call at once, it is released here instead so that the wait does
        // not run for the full timeOut.
        Log.debug("Start");
        if (setPower(pow, new ResultCallback() {

            @Override
            public void onCallback(int resultCode, int index) {
                // powCurrent changes only when the SDK confirms the change, so a failed write
                // leaves it matching the device.
                if (resultCode == 0) {
                    powCurrent--;
                    Log.debug("PowerDown= " + powCurrent);
                    arrayContinuityRssi.clear();
                    // powNearest keeps the lowest power reached, which caps how far judgeLostTag
                    // can raise power again.
                    if (powCurrent < powNearest) {
                        powNearest = powCurrent;
                    }
                }
                mChangePowerSemaphore.release();
            }
        }) != 0) {
            mChangePowerSemaphore.release();

        }
        Log.debug("End");
    }

    /**
     * アンテナ出力の上げ処理
     *
     * @param pow
     *            int型アンテナ出力値
     * @return なし
     * @exception なし
     */
    private void upPower(int pow) {
        // Mirrors downPower, but powNearest is left unchanged so that rises stay within
        // limitRiseIncrement of the lowest level.
        Log.debug("Start");
        if (setPower(pow, new ResultCallback() {

            @Override
            public void onCallback(int resultCode, int index) {
                if (resultCode == 0) {
                    Log.debug("PowerUp= " + powCurrent);
                    arrayContinuityRssi.clear();
                    powCurrent++;
                }
                mChangePowerSemaphore.release();
            }
        }) != 0) {
            mChangePowerSemaphore.release();
        }

        Log.debug("End");
    }

    /**
     * Arrayに保存された電波強度の平均を取り出す
     *
     * @param ary
     *            ArrayList型 電波強度を数値化した配列
     * @return float型数値化したアンテナ出力の平均値
     * @exception なし
     */
    private float getPowerAverage(ArrayList<Float> ary) {
        // fiderAlgo adds an entry before calling this, so the list is never empty here.
        float sum = 0;
        for (Float val : ary) {
            sum += val;
        }
        float ave = sum / ary.size();
        return (ave);
    }

    /**
     * Arrayに保存されたセンサーの値から移動量を算出する
     *
     * @param ary
     *            ArrayList型
     * @return float型移動量
     * @exception なし
     */
    private float calcDisplacement(ArrayList<Float> ary) {
        // Folds the heading history into one value. It starts from the newest heading and adds
        // each step between neighbours, divided by 1.5 and weighted by 0.9 per step. Example [10,
        // 20, 40] before any normalization by convertArc360to180: 10 + 10 / 1.5 ≈ 16.67, then
        // 16.67 + 20 × 0.9 / 1.5 = 28.67.
        if (ary.size() == 0) {
            return ANGLE_NO_SETTING;
        }
        // Each step and each running sum passes through convertArc360to180, so a difference across
        // the ±180 boundary is normalized before it is weighted.
        float prev, now, displacement = ary.get(0);
        float ratio = 1;
        for (int i = 1; i < ary.size(); i++) {
            prev = ary.get(i - 1);
            now = ary.get(i);
            displacement = Common.convertArc360to180(displacement + Common.convertArc360to180(now - prev) * ratio / 1.5f);
            ratio *= 0.9f;
        }
        return displacement;
    }

    /**
     * Arrayに保存されたセンサの角度から平均値を算出する
     *
     * @param ary
     *            ArrayList型
     * @return float型角度の平均値
     * @exception なし
     */
    private float calcAngleAve(ArrayList<Float> ary) {
        // arraySens is oldest-first, so the last element is the newest heading and serves as the
        // reference. The average of the offsets from it is added back. Example [10, 20, 30]:
        // offsets -20, -10 and 0 sum to -30, divided by 3 gives -10, and the result is 20.
        if (ary.size() == 0) {
            return 0f;
        }
        if (ary.size() == 1) {
            return ary.get(0);
        }
        float sum = 0;
        // Working with offsets from one reference lets convertArc360to180 handle headings on both
        // sides of the ±180 boundary.
        float lat = ary.get(ary.size() - 1);

        for (int i = ary.size() - 1 - 1; i >= 0; i--) {
            sum += Common.convertArc360to180(ary.get(i) - lat);
        }
        float ave = sum / ary.size();

        return Common.convertArc360to180(lat + Common.convertArc360to180(ave));
    }

    /**
     * 一番近い距離でタグが見つかったかを判断する
     *
     * @param ary
     *            ArrayList型
     * @return boolean型判断結果
     * @exception なし
     */
    private boolean judgeEndPresenceTag(ArrayList<Integer> ary) {
        // True only when the newest continuityEndSuccessCount readings all exceed -1. A shorter
        // history returns false.
        if (ary.size() < continuityEndSuccessCount) {
            return false;
        }

        for (int i = 0; i < continuityEndSuccessCount; i++) {
            if (ary.get(i) <= ANGLE_NO_SETTING) {
                return false;
            }
        }

        return true;
    }

    /**
     * タグが連続して見つかったかを判断する
     *
     * @param ary
     *            ArrayList型
     * @return boolean型判断結果
     * @exception なし
     */
    private boolean judgePresenceTag(ArrayList<Integer> ary) {
        // Same test as judgeEndPresenceTag, using continuitySuccessCount.
        if (ary.size() < continuitySuccessCount) {
            return false;
        }

        for (int i = 0; i < continuitySuccessCount; i++) {
            if (ary.get(i) <= ANGLE_NO_SETTING) {
                return false;
            }
        }
        return true;
    }

    /**
     * タグを見失ったかを判断する
     *
     * @param ary
     *            ArrayList型
     * @return boolean型判断結果
     * @exception なし
     */
    private boolean judgeLostTag(ArrayList<Integer> ary) {
        // The reverse test: true only when the newest continuityLostCount readings are all -1 or
        // lower.
        if (ary.size() < continuityLostCount) {
            return false;
        }

        for (int i = 0; i < continuityLostCount; i++) {
            if (ary.get(i) > ANGLE_NO_SETTING) {
                return false;
            }
        }

        return true;
    }

    /**
     * モーションセンサー開始
     *
     * @param なし
     * @return なし
     * @exception なし
     */
    private void startDeviceMotion() {

        // Each callback keeps a copy of the latest sample of its sensor. When no angle thread is
        // running, it starts one with copies of both samples. Samples that arrive while a thread
        // runs only update the fields, so headings are computed from the newest values at most one
        // thread at a time.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                switch (event.sensor.getType()) {
                // 加速度センサ値取得
                case Sensor.TYPE_ACCELEROMETER:
                    fAccell = event.values.clone();
                    break;
                // 地磁気センサ値取得
                case Sensor.TYPE_MAGNETIC_FIELD:
                    fMagnetic = event.values.clone();
                    break;
                default:
                    break;
                }

                // 角度算出スレッドが動いていなければ開始
                if (threadSens.isAlive() != true) {
                    // A finished Thread cannot be started again, so a new one is created each
                    // time.
                    threadSens = new multiSensThread();
                    threadSens.startWithParam(fAccell, fMagnetic);
                }
            }
        };
        // Both sensors use one listener at the fastest rate. stopDeviceMotion unregisters it from
        // both with a single call.
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * センサー中間情報取得スレッド
     *
     */
    private class multiSensThread extends Thread {
        /**
         * Private copies, so the sensor callbacks can replace fAccell and fMagnetic while this
         * thread computes.
         */
        private float[] fArrAccell = null;
        private float[] fArrMagnetic = null;

        // 開始
        public void startWithParam(float[] fAccel, float[] fMagnet) {
            if (null != fAccel) {
                fArrAccell = fAccel.clone();
            }
            if (null != fMagnet) {
                fArrMagnetic = fMagnet.clone();
            }

            // Low priority, so frequent angle updates yield to the read and search threads.
            this.setPriority(MIN_PRIORITY);
            this.start();
        }

        /**
         * Exceptions are logged and the thread ends, and the next sensor event starts a new one.
         */
        public void run() {
            try {
                setAngle(fArrAccell, fArrMagnetic);
            } catch (Exception e) {
                Log.error(e.getMessage());
            }
        }
    }

    /**
     * 端末前回値確認
     *
     * @param fAccel
     *            float[]型 : 加速度センサ
     * @param fMagnet
     *            float[]型 : 地磁気センサ
     *
     *
     * @return boolean型 : 特に問題がなければtrue
     *
     * @exception なし
     */
    private boolean checkHithPass(float[] fAccel, float[] fMagnet) {
        // Rejects a sample when any accelerometer axis moved more than highPassAccelerometer, or
        // any magnetometer axis more than highPassMagneticField, since the previous sample.
        // Example: an x change from 9.5 to 9.9 (0.4 > 0.3) rejects it. The first sample after a
        // start has nothing to compare with and passes.
        boolean bResult = true;
        try {
            if ((null != fArrBeforeAccell) && (null != fArrBeforeMagnetic)) {
                for (int i = 0; (i < fAccel.length) && (i < fArrBeforeAccell.length); i++) {
                    if (highPassAccelerometer < Math.abs(fAccel[i] - fArrBeforeAccell[i])) {
                        bResult = false;
                        break;
                    }
                }
                for (int i = 0; (i < fMagnet.length) && (i < fArrBeforeMagnetic.length); i++) {
                    if (highPassMagneticField < Math.abs(fMagnet[i] - fArrBeforeMagnetic[i])) {
                        bResult = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
            bResult = false;
        } finally {
            try {
                // The previous values are updated even for a rejected sample, so a lasting jump is
                // rejected once and then accepted.
                fArrBeforeAccell = fAccel.clone();
                fArrBeforeMagnetic = fMagnet.clone();
            } catch (Exception e) {
                Log.error(e.getMessage());
            }
        }
        return bResult;
    }

    /**
     * 加速度センサ・地磁気センサ値からハンディの角度情報に変換する処理
     *
     * @param fAccel
     *            float[]型 加速度センサー値
     * @param fMagnet
     *            float[]型 地磁気センサー値
     *
     * @return なし
     *
     * @exception なし
     */
    private void setAngle(float[] fAccel, float[] fMagnet) {
        // Under mLock, so headings are not updated while fiderAlgo or the stop runs.
        synchronized (mLock) {
            if ((null != fAccel) && (null != fMagnet) && (true == checkHithPass(fAccel, fMagnet))) {
                float[] inR = new float[9];
                // Builds the rotation matrix from gravity and the magnetic field. The unchanged
                // X/Y remap and getOrientation give the azimuth in orientations[0], in radians.
                SensorManager.getRotationMatrix(inR, null, fAccel, fMagnet);
                float[] outR = new float[9];
                SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
                float[] orientations = new float[3];
                SensorManager.getOrientation(outR, orientations);

                // Keeps the last sensAveCount headings, oldest at index 0, and calcAngleAve
                // averages them.
                if (arraySens.size() >= sensAveCount) {
                    arraySens.remove(0);
                }
                arraySens.add(Common.convertArc360to180(rad2deg(orientations[0])));
                float angle = calcAngleAve(arraySens);
                float direction = 0;
                // After discovery, realAngle and the sensor event stay at their last values. The
                // sensor listener receives the heading only after the first sighting.
                if (!isDiscovery) {
                    realAngle = direction = angle;
                    if (firstRSSI > ANGLE_NO_SETTING) {
                        deviceSensorEvent(direction);
                    }
                }
            }

        }
    }

    /**
     * ラジアンを度に変換
     *
     * @param rad
     *            float型 ラジアン
     *
     * @return float型 度
     *
     * @exception なし
     */
    private float rad2deg(float rad) {
        // Example: π/2 gives 90.
        return (rad * 180 / (float) Math.PI);
    }

    /**
     * モーションセンサー停止
     *
     * @param なし
     *
     * @return なし
     *
     * @exception なし
     */
    private void stopDeviceMotion() {
        // Does nothing when no search has registered the sensors.
        if (mSensorEventListener != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * ハンディの方向を取得
     *
     * @param なし
     * @return float型ハンディの方向
     * @exception なし
     */
    private float getMagnetMotion() {
        // Returns the smoothed heading last stored by setAngle, which stays fixed after discovery.
        return realAngle;
    }

    /**
     * 移動を通知
     *
     * @param displacementFloat型
     * @return なし
     * @exception なし
     */
    private void positionMoveEvent(float displacement, float power, float direction) {
        // Each notifier calls its listener only when one is set. removeListener clears all three
        // at stop, so a caller must set them again before each search.
        if (positionMoveEventListener != null) {
            positionMoveEventListener.positionMoveEvent(displacement, power, direction);
        }
    }

    /**
     * センサープッシュ通知
     *
     * @param power
     *            float型
     * @return なし
     * @exception なし
     */
    private void deviceSensorEvent(float power) {
        // The value passed is the smoothed heading in degrees, as computed by setAngle.
        if (deviceSensorListener != null) {
            deviceSensorListener.deviceSensorEvent(power);
        }
    }

    /**
     * RC RSSI通知
     *
     * @param rssi
     *            int型 rssi
     * @return なし
     * @exception なし
     */
    private void rssiEvent(int rssi) {
        // Called only from fiderAlgo after discovery, with -1 for a read batch that did not
        // contain the tag.
        if (rssiEventListener != null) {
            rssiEventListener.rssiEvent(rssi);
        }
    }

    /**
     * 部品の有効選択フィルタを設定
     *
     * @param なし
     * @return int型処理結果
     * @exception なし
     */
    private int selectEnabFilter() {
        synchronized (mLock) {
            Log.info("Start");
            HashMap<String, Integer> optionsloc = new HashMap<String, Integer>();
            int resultCode = 0;
            // 上書き
            optionsloc.put("MultiFilterEnsure", filterLength);
            // Sets MultiFilterEnsure to filterLength, the selection size rounded up to 32 bits.
            // resetSetting restores the earlier value after a successful stop.
            tecRfidSuite.setOptions(optionsloc);

            // 選択フィルタ設定
            for (int i = 0; i < partNumberList.size(); i++) {
                // Writes filter i for part number i and stops at the first failure. An empty list
                // writes no filter and returns 0.
                resultCode = setMultipleFilter(i);
                if (resultCode != 0) {
                    break;
                }
            }
            Log.info("End");
            return (resultCode);
        }
    }

    /**
     * Writes one part-number filter in mode 0 at the caller's offset and selectSize, then waits up
     * to timeOut for its callback.
     */
    private int setMultipleFilter(int i) {
        mWriteFilterSemaphore = new Semaphore(0);
        callbackResult = 0;
        // This callback overwrites callbackResult, so each filter's own result is checked.
        int resultCode = selectMultipleTagEnable(i, partNumberList.get(i), offset, selectSize, 0, new ResultCallback() {
            @Override
            public void onCallback(int resultCode, int index) {
                callbackResult = resultCode;
                mWriteFilterSemaphore.release();
            }
        });
        if (resultCode != 0) {
            Log.error("selectMultipleTagEnable failed." + " resultCode=" + resultCode);
            mWriteFilterSemaphore.release();
            return (resultCode);
        }

        try {
            if (!mWriteFilterSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                Log.debug("mWriteFilterSemaphore.tryAcquire returns false");
            }
        } catch (InterruptedException e) {
            Log.error(e.getMessage());
        }
        if (callbackResult != 0) {
            Log.error("selectMultipleTagEnable failed." + "resultCode=" + callbackResult);
            return (callbackResult);
        }
        return (0);
    }

    /**
     * These callbacks record the SDK result and release the semaphore that their caller recreated.
     * Most overwrite callbackResult, but the Q-value and filter-disable callbacks keep an earlier
     * nonzero code. That lets stopSearchWithCallback report its first failure.
     */
    private ResultCallback mSetPowerResultCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            callbackResult = resultCode;
            mSetPowerSemaphore.release();
        }
    };

    private ResultCallback mSetQValueResultCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            if (callbackResult == 0) {
                callbackResult = resultCode;
            }
            mWriteConfigSemaphore.release();
        }
    };

    private ResultCallback mSetFrequencyResultCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            callbackResult = resultCode;
            mWriteConfigSemaphore.release();
        }
    };

    private ResultCallback mSetSessionIDResultCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            callbackResult = resultCode;
            mWriteConfigSemaphore.release();
        }
    };

    private ResultCallback setReportSupplimentResultCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            callbackResult = resultCode;
            mWriteConfigSemaphore.release();
        }
    };

    private ResultCallback mSelectMultipleTagAllDisableCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            if (callbackResult == 0) {
                callbackResult = resultCode;
            }
            mWriteFilterSemaphore.release();
        }
    };

    private ResultCallback mSelectTagEnableCallback = new ResultCallback() {
        @Override
        public void onCallback(int resultCode, int index) {
            callbackResult = resultCode;
            mWriteFilterSemaphore.release();
        }
    };

    /**
     * 設定した内容をデバイスに書き込み
     *
     * @param なし
     * @return int型処理結果
     * @exception なし
     */
    private int writeConfigToDevice() {
        // Under mLock, caps the SDK LogLevel option at 2 and then runs awaited steps in order:
        // report mode 1, power handyPower, Q handyQValuey, then the frequency and session when
        // set. The first failure returns its code. A timed-out wait only logs, and the reset
        // callbackResult then reads 0.
        int resultCode = 0;
        synchronized (mLock) {
            Log.info("Start");
            HashMap<String, Integer> optionsloc = new HashMap<String, Integer>();

            tecRfidSuite.getOptions(optionsloc);

            // Example: an SDK LogLevel of 4 is lowered to 2, while 1 is left as is.
            int compareValue = optionsloc.get("LogLevel");
            if (compareValue > 2) {
                optionsloc.put("LogLevel", 2);
                tecRfidSuite.setOptions(optionsloc);
                Log.debug("SDKLoglevel=2");
            } else {
                Log.debug("SDKLoglevel=" + compareValue);
            }

            // 付加情報通知設定
            mWriteConfigSemaphore = new Semaphore(0);
            callbackResult = 0;

            // Report mode 1 is requested before power and Q are written.
            resultCode = setReportSuppliment(1, setReportSupplimentResultCallback);
            if (resultCode != 0) {
                Log.error("setReportSuppliment failed." + "resultCode=" + resultCode);
                mWriteConfigSemaphore.release();
                return (resultCode);
            }

            try {
                if (!mWriteConfigSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mWriteConfigSemaphore.tryAcquire returns false");
                }
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("setReportSuppliment failed." + "resultCode=" + callbackResult);
                return (callbackResult);
            }

            // 電力設定
            mSetPowerSemaphore = new Semaphore(0);
            callbackResult = 0;
            // Power starts at handyPower, the top of the range that fiderAlgo steps down from.
            resultCode = setPower(handyPower, mSetPowerResultCallback);
            if (resultCode != 0) {
                Log.error("setPower failed." + "resultCode=" + resultCode);
                mSetPowerSemaphore.release();
                return (resultCode);
            }

            try {
                if (!mSetPowerSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mSetPowerSemaphore.tryAcquire return false");
                }
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("setPower failed." + "resultCode=" + callbackResult);
                return (callbackResult);
            }

            // 読取り出力値(Q値)設定
            mWriteConfigSemaphore = new Semaphore(0);
            callbackResult = 0;
            resultCode = setQValue(handyQValuey, mSetQValueResultCallback);
            if (resultCode != 0) {
                Log.error("setQValue failed." + "resultCode=" + resultCode);
                mWriteConfigSemaphore.release();
                return (resultCode);
            }

            try {
                if (!mWriteConfigSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                    Log.debug("mWriteConfigSemaphore.tryAcquire returns false");
                }
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
            if (callbackResult != 0) {
                Log.error("setQValue failed." + "resultCode=" + callbackResult);
                return (callbackResult);
            }
            Log.debug("setQValue success." + "handyQValuey=" + handyQValuey);

            // SETTING_NO_CHANGE leaves the device's frequency as is. The auto list is empty unless
            // the caller added channels to handyFrequencyAutoList after construction.
            if (handyFrequency != SETTING_NO_CHANGE) {
                // 読取り周波数設定
                mWriteConfigSemaphore = new Semaphore(0);
                callbackResult = 0;
                resultCode = setFrequency(handyFrequency, handyFrequencyAutoList, mSetFrequencyResultCallback);
                if (resultCode != 0) {
                    Log.error("setFrequency failed." + "resultCode=" + resultCode);
                    mWriteConfigSemaphore.release();
                    return (resultCode);
                }

                try {
                    if (!mWriteConfigSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                        Log.debug("mWriteConfigSemaphore.tryAcquire returns false");
                    }
                } catch (InterruptedException e) {
                    Log.error(e.getMessage());
                }
                if (callbackResult != 0) {
                    Log.error("setFrequency failed." + "resultCode=" + callbackResult);
                    return (callbackResult);
                }
                Log.debug("setFrequency success." + "handyFrequency=" + handyFrequency);
            }

            // Writes the session only when handySessionID was changed from SETTING_NO_CHANGE.
            if (handySessionID != SETTING_NO_CHANGE) {
                mWriteConfigSemaphore = new Semaphore(0);
                callbackResult = 0;
                resultCode = setSessionID(handySessionID, mSetSessionIDResultCallback);
                if (resultCode != 0) {
                    Log.error("setSessionID failed." + "resultCode=" + resultCode);
                    mWriteConfigSemaphore.release();
                    return (resultCode);
                }
                try {
                    if (!mWriteConfigSemaphore.tryAcquire(timeOut, TimeUnit.MILLISECONDS)) {
                        Log.debug("mWriteConfigSemaphore.tryAcquire return false");
                    }
                } catch (InterruptedException e) {
                    Log.error(e.getMessage());
                }
                if (callbackResult != 0) {
                    Log.error("setSessionID failed." + "resultCode=" + callbackResult);
                    return (callbackResult);
                }
                Log.debug("setSessionID success." + "handySessionID=" + handySessionID);
            }
            Log.info("End");
            return (0);
        }
    }

    /**
     * TECRFIDSDKライブラリのsetPowerに渡す
     *
     * @param powerNum
     *            int型アンテナ出力値
     * @param callback
     *            ResultCallback型アンテナ出力処理終了時のコールバック
     * @return int型RFIDライブラリのsetPower処理結果
     * @exception なし
     */
    protected int setPower(int powerNum, ResultCallback callback) {
        // These protected methods pass straight through to the SDK, so a subclass can override
        // them to change or intercept each call.
        return (tecRfidSuite.setPower(powerNum, callback));
    }

    /**
     * TECRFIDSDKライブラリのsetQValueに渡す
     *
     * @param qValue
     *            int 読取り出力値
     * @param callback
     *            ResultCallback型読取り設定出力処理終了時のコールバック
     * @return int RFIDライブラリのsetQValue処理結果
     * @exception なし
     */
    protected int setQValue(int qValue, ResultCallback callback) {
        return (tecRfidSuite.setQValue(qValue, callback));
    }

    /**
     * TECRFIDSDKライブラリのsetSessionIDに渡す
     *
     * @param sessionID
     *            int型
     * @param callback
     *            ResultCallback型読取り設定出力処理終了時のコールバック
     * @return int型RFIDライブラリのsetSessionID処理結果
     * @exception なし
     */
    protected int setSessionID(int sessionID, ResultCallback callback) {
        return (tecRfidSuite.setSessionID(sessionID, callback));
    }

    /**
     * TECRFIDSDKライブラリのsetFrequencyに渡す
     *
     * @param frequency
     *            int型
     * @param autoChangeFrequencyList
     *            ArrayList型
     * @param callback
     *            ResultCallback型読取り設定出力処理終了時のコールバック
     * @return int型RFIDライブラリのsetFrequency処理結果
     * @exception なし
     */
    protected int setFrequency(int frequency, ArrayList<Integer> autoChangeFrequencyList, ResultCallback callback) {
        return (tecRfidSuite.setFrequency(frequency, autoChangeFrequencyList, callback));
    }

    /**
     * TECRFIDSDKライブラリのsetReportSupplimentに渡す
     *
     * @param reportMode
     *            int型
     * @param callback
     *            ResultCallback型読取り設定出力処理終了時のコールバック
     * @return int型RFIDライブラリのsetReportSuppliment処理結果
     * @exception なし
     */
    protected int setReportSuppliment(int reportMode, ResultCallback callback) {
        return (tecRfidSuite.setReportSuppliment(reportMode, callback));
    }

    /**
     * TECRFIDSDKライブラリのselectMultipleTagEnableに渡す
     *
     * @param i
     *            int型
     * @param partNumber
     *            String型パートNo
     * @param offset
     *            int型オフセット
     * @param size
     *            int型選択フィルタサイズ(ビット単位)
     * @param mode
     *            int型選択フィルタモード
     * @param callback
     *            ResultCallback型フィルタ処理終了時のコールバック
     * @return int型処理結果
     * @exception なし
     */
    protected int selectMultipleTagEnable(int i, String partNumber, int offset, int size, int mode, ResultCallback callback) {
        return (tecRfidSuite.selectMultipleTagEnable(i, partNumber, offset, size, mode, callback));
    }

    /**
     * TECRFIDSDKライブラリのselectTagEnableに渡す
     *
     * @param epccode
     *            String型EPCコード
     * @param offset
     *            int型選択フィルタオフセット
     * @param bitlength
     *            int型選択フィルタサイズ(ビット単位)
     * @param callback
     *            ResultCallback型フィルタ処理終了時のコールバック
     * @return int型処理結果
     * @exception なし
     */
    protected int selectTagEnable(String epccode, int offset, int bitlength, ResultCallback callback) {
        return (tecRfidSuite.selectTagEnable(epccode, offset, bitlength, callback));
    }

    /**
     * TECRFIDSDKライブラリのselectMultipleTagAllDisableに渡す
     *
     * @param callback
     *            ResultCallback型フィルタ処理終了時のコールバック
     *
     * @return int型処理結果
     * @exception なし
     */
    protected int selectMultipleTagAllDisable(ResultCallback callback) {
        return (tecRfidSuite.selectMultipleTagAllDisable(callback));
    }

    /**
     * TECRFIDSDKライブラリのstartReadTagsに渡す
     *
     * @param dataEvent
     *            DataEventHandler読取り出力関係のコールバック
     * @param errorEvent
     *            ErrorEventHandlerエラーが発生時のコールバック
     *
     * @return int型処理結果
     * @exception なし
     */
    protected int deviceStartReadTags(final DataEventHandler dataEvent, final ErrorEventHandler errorEvent) {
        // The callback interval and data events are set before reading starts, so the first batch
        // arrives with the intended timing.
        tecRfidSuite.setReadTimerInterval(readTimerInterval);
        tecRfidSuite.setDataEventEnabled(true);
        // Starts continuous reading with null first arguments and rwTimeOut. The given handlers
        // are wrapped so that every error is logged before it is passed on.
        return (tecRfidSuite.startReadTags(null, null, rwTimeOut, new DataEventHandler() {
            @Override
            public void onEvent(HashMap<String, TagPack> readEPCMap) {
                dataEvent.onEvent(readEPCMap);
            }
        }, new ErrorEventHandler() {
            @Override
            public void onEvent(int errorStatus, int resultCodeExtended) {

                Log.debug("ErrorEventHandler resultCode=" + errorStatus + "resultCodeExtended=" + resultCodeExtended);
                errorEvent.onEvent(errorStatus, resultCodeExtended);
            }
        }));

    }

    /**
     * True once the target EPC is known: at the start in the EPC mode, and after the first
     * non-excluded read in the other mode. initSetting resets it. It routes data events and
     * decides whether stop restores the Q value.
     */
    private boolean tagSelected;

    /**
     * TECRFIDSDKライブラリのstopReadTagsに渡す
     *
     * @param callback
     *            ResultCallback型フィルタ処理終了時のコールバック
     * @return int型処理結果
     * @exception なし
     */
    protected int deviceStopReadTags(ResultCallback callback) {
        // The return value is passed back unchanged, so callers can also see that the stop was
        // refused.
        int resultCode = tecRfidSuite.stopReadTags(callback);
        // An accepted stop is answered by the SDK once reading has ended. A refused one never is,
        // so the callback is called here with its result.
        if (resultCode != 0) {
            callback.onCallback(resultCode, 0);
        }
        return resultCode;
    }

    /**
     * 位置移動イベントのリスナーを追加
     *
     * @param l
     *            PositionMoveEventListener型リスナー
     * @return なし
     * @exception なし
     */
    public void setPositionMoveListener(PositionMoveEventListener l) {
        // Takes effect only while a search runs. The stop clears every listener.
        Log.info("Start");
        positionMoveEventListener = l;
        Log.info("End");
    }

    /**
     * デバイスセンサーイベントのリスナーを追加
     *
     * @param l
     *            DeviceSensorListener型リスナー
     * @return なし
     * @exception なし
     */
    public void setDeviceSensorListener(DeviceSensorListener l) {
        Log.info("Start");
        deviceSensorListener = l;
        Log.info("End");
    }

    /**
     * RSSIイベントのリスナーを追加
     *
     * @param l
     *            RssiEventListener型リスナー
     * @return なし
     * @exception なし
     */
    public void setRssiListener(RssiEventListener l) {
        Log.info("Start");
        rssiEventListener = l;
        Log.info("End");
    }

    /**
     * センサーマネージャーを格納します
     *
     * @param なし
     * @return なし
     * @exception なし
     */
    private void setSensorManager() {
        // Looked up for each search from the context given to the constructor.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * ライブラリ内部に音声ファイルを設定
     *
     * @param mSoundfile
     *            ArrayList型音声ファイルUriのリスト
     * @return boolean型処理結果
     * @exception なし
     */
    public boolean setSoundFile(ArrayList<Uri> mSoundfile) {
        Log.info("Start");
        // The list is stored as given, not copied, and initSetting hands it to SoundManager at the
        // next search start.
        if (mSoundfile.size() > SOUND_FILE_MAX_VALUE) {
            Log.error("setSoundFile failed.");
            return false;
        }
        this.mSoundfile = mSoundfile;
        Log.info("End");
        return true;
    }

    /**
     * リスナーを削除
     *
     * @param なし
     * @return なし
     * @exception なし
     */
    private void removeListener() {
        // Runs on stop and on a 107 read error, so no listener hears events after teardown.
        Log.info("Start");
        positionMoveEventListener = null;
        deviceSensorListener = null;
        rssiEventListener = null;
        Log.info("End");
    }
}
