package jp.co.talvito;

import android.content.Context;
import android.os.Environment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.EndCallback;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.RssiCallback;
import jp.co.talvito.callback.SessionIDCallback;
import jp.co.talvito.callback.TriggerEventHandler;
import jp.co.talvito.model.TagPack;

/**
 * UF-2200 operations are queued as CommandBean objects. Commands go to currentExecCommandQueue
 * when flagged for current execution and to inputQueue otherwise. Results arrive through the
 * listener or callback stored in each bean.
 */
class UF2200Device extends AbstractDevice {
    protected boolean m_isStopReadBarcode;
    private ReadBarcodeCallback m_ReadBarcodeCallback;
    private boolean monitoringTriggerSwStateMode;
    /**
     * Static, so every instance shares this lock. It guards dataEventBuffar and the barcode start
     * checks.
     */
    static final Object mLock = new Object();
    /**
     * Static lock that serializes trigger-monitoring start and stop across instances.
     */
    static final Object mTriggerLock = new Object();
    private String m_soundfile1;
    private String m_soundfile2;
    private int m_soundmode;
    private String preBarcodeData;
    private boolean modeChangingFlag;
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<>();
    private HashMap<String, TagPack> dataEventBuffar = new HashMap<>();
    private DataEventHandler dataEventHandler = null;

    private Timer monitoringTriggerSwStateTimer;
    private MonitoringTriggerSwStateTask monitoringTriggerSwStateTask;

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
                    if (inputQueue.peek().getCommandType() == CommandBean.CommandType.CommandTypeStartMonitoringTriggerSwState) {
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
            Timer task = new Timer();
            // Each start creates its own Timer, and the read begins on that timer thread after 1
            // ms.
            task.schedule(new ContinuousReadBarcode(), 1);
            Log.info("startReadBarcode Timer end");
            Log.info("startReadBarcode end");
            return Util.resultCodeSetter(0, 0);
        }
    }
}
