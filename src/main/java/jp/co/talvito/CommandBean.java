package jp.co.talvito;

/**
 * コマンド実行用のクラス
 */
class CommandBean {

    /**
     * Tells the handler which signature the untyped callback field has; the bean itself never
     * checks that callback and callbackType agree.
     */
    public enum  CallBackType {
        // Resultコールバックハンドラ
        CallBackTypeResultCallbackHandler,
        // ResultTagコールバックハンドラ
        CallBackTypeResultTagCallbackHandler,
        // ユーザエリア読み込みコールバックハンドラ
        CallBackTypeReadUserData,
        // Configuration読み込みのコールバックハンドラ
        CallBackTypeConfigurationRead,
        // Configuration書き込みのコールバックハンドラ
        CallBackTypeConfigurationWrite,
        // Configuration読み込み（周波数）のコールバックハンドラ
        CallBackTypeConfigurationReadForFrequency,
        // Configuration書き込み（周波数）のコールバックハンドラ
        CallBackTypeConfigurationWriteForFrequency,
        // RFID通信の検出レベルの取得のコールバックハンドラ
        CallBackTypeRssiCallback,
        // ファームウェアバージョンの取得のコールバックハンドラ
        CallBackTypeFirmwareVerCallback,
        // Write Memoryのコールバックハンドラ
        CallBackTypeWriteMemory,
        // Read Memoryのコールバックハンドラ
        CallBackTypeReadMemory,
        // 端末のバッテリーレベルの取得のコールバックハンドラ
        CallBackTypeBatteryLevelCallback,
        // トリガーSW状態のコールバックハンドラ
        CallBackTypeTriggerSwStateCallback,
        // デコードされたデータを受信するためのコールバックハンドラ
        CallBackTypeStartReadBarcodeCallback,
        // バーコード読み取り停止のコールバックハンドラ
        CallBackTypeStopReadBarcodeCallback,
        // TIDデータ読み込みのコールバックハンドラ
        CallBackTypeReadTIDData,
        CallBackTypeBatteryReadCallback,
        // Read Memoryのコールバックハンドラ
        CallBackTypeReadMemoryLong,
        CallBackTypeWriteMemoryLong,
    }

    /**
     * コマンドパケットの種類
     */
    public enum CommandType{
        /**
         * The trailing comment on each constant is the command prefix CommandGenerator builds for
         * it. Several constants share a prefix, such as the TV lock, unlock and write commands, so
         * the prefix alone does not identify the type.
         */
        CommandTypeDisableTag,                         // KT    タグ存在 無効化
        CommandTypeReadTagID,                          // TD    ID情報 逆引き
        CommandTypeReadTagContinius,                   // TC    連続読み取り
        CommandTypeReadUserDataTag,                    // TR    ユーザ・データ・エリア・リード
        CommandTypeLockTag,                            // TVロック
        CommandTypeUnlockTag,                          // TVロック解除
        CommandTypeWriteTagData,                       // TVユーザ・データ・エリア・ブロック・ライト
        CommandTypeWriteTagID,                         // TVTag ID ライト
        CommandTypeWriteTagAccessPassword,             // TVAccess Password ライト
        CommandTypeWriteTagKillPassword,               // TVKill Password ライト
        CommandTypeReadConfiguration,                  // CR    コンフィギュレーション情報リード
        CommandTypeWriteConfiguration,                 // CW    コンフィギュレーション情報ライト
        CommandTypeReadConfigurationForFrequency,      // CR    コンフィギュレーション情報リード(周波数)
        CommandTypeWriteConfigurationForFrequency,     // CW    コンフィギュレーション情報ライト(周波数)
        CommandTypeGetRssi,                            // EV    プリ・スキャン情報(RSSI)収集
        CommandTypeGetFirmwareVer,                     // MV    Firmware Version確認
        CommandTypeSaveMemory,                         // SM    設定値フラッシュ・ライト・
        CommandTypeWriteMemory,                        // WM    フラッシュ・ライト・
        CommandTypeReadMemory,                         // RM    フラッシュ・リード
        CommandTypeGetCarrierSenseLevel,               // RM    キャリア・センス・レベル フラッシュ・リード
        CommandTypeGetBatteryLevel,                    // BTバッテリ残量リード
        CommandTypeStartMonitoringTriggerSwState,      // IOトリガーSWの開始
        /**
         * Per its own comment it is not sent as a command; CommandGenerator has no builder for it.
         */
        CommandTypeBreakEnd,                           //コマンドを強制終了(UI用。内部実行コマンドではない)
        CommandTypeReadDataTagEx,                      // TRユーザーｏｒTIDデータ・エリア・リード
        CommandTypeStartReadBarcode,                   // BR,f:01 バーコード読み取り開始
        CommandTypeStopReadBarcode,                    // BR,f:00 読み取り停止
        CommandTypeReadTIDDataTag,                     // TRTIDリード
        CommandTypeBatteryRead,                        // BTバッテリーリード
        CommandTypeReadMemoryLong,                     // RM長時間動作フラッシュ・リード
        CommandTypeWriteMemoryLong,                    // WM長時間動作フラッシュ・ライト
        CommandTypeFirmwareDLModeIn,                   // WM,d:PRGH8; DLモード移行
        CommandTypeStartTecBoot,                       // TecBoot
        CommandTypeEraseFirmwareProgram,               // r
        CommandTypeSendText,                           // text data
        CommandTypeWriteProgramData,                   // t
        CommandTypeCompleteDLFirmware,                 // u
        CommandTypeRestartFirmWare,                    // v
        /**
         * Sent as "BT;" like CommandTypeGetBatteryLevel; only the type tells the two apart.
         */
        CommandTypeGetBatteryLevelUF3000               // BT;
    };

    private String command = null;
    private CommandType commandType = null;
    private CallBackType callbackType;
    /**
     * Stored as Object; callbackType decides what it must be cast to.
     */
    private Object callback = null;
    private int timeout = 0;
    /**
     * Both stay null unless the filter constructor is used, so readers must allow for null.
     */
    private byte[] filterID = null;
    private byte[] filterMask = null;
    /**
     * Stays 0 unless the 分割数 constructor is used.
     */
    private int individualIndex = 0; // 分割数

    /**
     * FilterIDなしコンストラクタ
     * @param command コマンド用文字列
     * @param commandType コマンドの種類
     * @param callback コールバック
     * @param callbackType コールバックの種類
     * @param timeout タイムアウト時間
     */
    public CommandBean(String command, CommandType commandType , Object callback, CallBackType callbackType, int timeout){
        // No argument is checked; a null command or type is stored as given.
        this.command = command;
        this.commandType = commandType;
        this.callback = callback;
        this.callbackType = callbackType;
        this.timeout = timeout;
    }

    /**
     * FilterIDつきコンストラクタ
     * @param command コマンド用文字列
     * @param commandType コマンドの種類
     * @param callback コールバック
     * @param callbackType コールバックの種類
     * @param filterID filterID
     * @param filterMask filterMask
     * @param timeout タイムアウト時間
     */
    public CommandBean(String command, CommandType commandType , Object callback, CallBackType callbackType, byte[] filterID, byte[] filterMask, int timeout){
        // Chains to the base constructor so the shared fields are set in one place.
        this(command, commandType, callback, callbackType, timeout);
        this.filterID = filterID;
        this.filterMask = filterMask;

    }

    /**
     * 分割数つきコンストラクタ
     * @param command コマンド用文字列
     * @param individualIndex 分割数
     * @param commandType コマンドの種類
     * @param callback コールバック
     * @param callbackType callbackType
     * @param timeout タイムアウト時間
     */
    public CommandBean(String command, int individualIndex, CommandType commandType , Object callback, CallBackType callbackType, int timeout){
        this(command, commandType, callback, callbackType, timeout);
        this.individualIndex = individualIndex;
    }

    /**
     * コマンドを取得する
     * @return コマンド
     */
    public String getCommand() {
        return command;
    }

    /**
     * コマンドタイプを取得する
     * @return コマンドタイプ
     */
    public CommandType getCommandType(){
        return commandType;
    }

    /**
     * コールバックを取得する
     * @return コールバック
     */
    public Object getCallback() {
        return callback;
    }

    /**
     * callbackTypeを取得する
     * @return callbackType
     */
    public CallBackType getCallbackType() {
        return callbackType;
    }

    /**
     * タイムアウト時間を取得する
     * @return タイムアウト時間
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * filterIDを取得する
     * @return filterID
     */
    public byte[] getFilterID() {
        // Returns the array passed in, not a copy; changes made by the caller show up in the bean.
        return filterID;
    }

    /**
     * filterMaskを取得する
     * @return filterMask
     */
    public byte[] getFilterMask() {
        return filterMask;
    }

    /**
     * 分割数を取得する
     * @return 分割数
     */
    public int getIndividualIndex() {
        return individualIndex;
    }
}
