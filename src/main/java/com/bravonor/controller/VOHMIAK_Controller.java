/*
 * Connects a speech engine (`Voehm`: synthesis, recognition, recording) with a dialog manager
 * (`XDias`: scenario, scenes, input and output modalities) on Android, and relays events between
 * them. The caller must run `setContext`, then `createEngines`, then `setScenario`. Loading a
 * scenario reloads application parameters, the rejection grammar, the scenario grammars, the
 * text-to-speech user dictionary and the speaker models. After that `XDias` drives each turn
 * through setup and execute events for output and input modalities. Speech playback and
 * recognition finish asynchronously, and their `Voehm` callbacks report completion back to
 * `XDias`. The protected `on*` hooks only log and return fixed values until a subclass overrides
 * them. Grammar slots 0 to 99, with rejection in slot 99, are shared between the loaders and the
 * activation step.
 */
package com.bravonor.controller;

import android.content.Context;
import android.os.Environment;

import com.bravonor.voehm.VOEHM_AK;
import com.bravonor.xdias.XDiasEventListener;
import com.bravonor.xdias.XDias_AK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Implements both engines' listener interfaces, and passes itself as the listener while each
 * engine is constructed. Every engine event therefore lands in one of the `final` `XDias_*` or
 * `VOEHM_*` handlers below, which log and then forward to the overridable hooks.
 */
public class VOHMIAK_Controller implements VOEHM_AK.DialogEventListener, XDiasEventListener {
    //第一候補の認識結果のGrammarLabel
    protected String  GrammarLabelOfFirstRecognitionCandidate;

    //ログ出力用ライター
    protected  PrintWriter LogWriter;

    // 音声認識結果保存用変数
    protected String[] RecognitionResultLabelList;
    /**
     * Filled by `onSpeechRecognitionCompleted`, index for index with `RecognitionResultLabelList`.
     * Each slot holds the word ID of the first word part of one result entry. Subclasses can read
     * these arrays after the hook runs.
     */
    protected int[] RecognitionResultWordIDList;
    /**
     * Holds the application data of each result entry's first word part. On a timeout, slot 0 is
     * set to -1.
     */
    protected int[] RecognitionResultApplicationDataList;

    //ログ出力レベル
    protected enum DebugLevel{
        /**
         * Four verbosity levels, compared by their short value in `writeLog`. A message is written
         * when its level is less than or equal to the controller's `debugLevel`.
         */
        Level0((short) 0),Level1((short) 1),Level2((short) 2), Level3((short) 3);

        //変数
        short level;

        //コンストラクタ
        DebugLevel(short level){
            this.level = level;
        }

        //メソッド
        public short getLevel(){
            return this.level;
        }

    }

    /**
     * At Level3, messages of every level 0 to 3 pass the filter, so all `writeLog` calls reach the
     * log file once it is open. Lowering this to Level0 keeps only messages tagged Level0, such as
     * the first-candidate result and the voice file name.
     */
    protected DebugLevel debugLevel = DebugLevel.Level3;

    //VOEHM使用のための定数群
    protected XDias_AK XDias;
    /**
     * Both engine references are null until `createEngines` runs and again after `unloadEngine`.
     * The event handlers test them so that late callbacks are dropped.
     */
    protected VOEHM_AK Voehm;

    /**
     * Required by `createEngines`: `ConstructVOEHM` reads the configuration through this context's
     * assets, and `ConstructXDias` passes the context itself.
     */
    private Context context;

    /**
     * Size of the per-grammar flag arrays and of the recognition result arrays. It also fixes the
     * rejection slot.
     */
    protected int   MaxNumberOfGrammars = 100;
    /**
     * Computed once at field initialization as 100 - 1 = 99. The rejection grammar lives in the
     * last slot. `ActivateRegisteredGrammar` deactivates slots 0 through 98 before turning this
     * one on.
     */
    protected int   GrammarIndex_Rejection = MaxNumberOfGrammars - 1;
    /**
     * Word ID and application data given to the garbage entry of the rejection grammar in
     * `CreateRejectionGrammar`.
     */
    protected int   Rejection_GARBAGE_WordID = 10000;
    protected int   Rejection_GARBAGE_AppData = 80000;

    /**
     * Fallback values used until a scenario's application parameters or output contents override
     * them.
     */
    private final float DefaultRejectionGarbageParameter = 4.0f;
    private final float DefaultSpottingGarbageParameter = 7.0f;
    private final int   DefaultVADSensitivityLevel = 3;
    private final int   DefaultMaxVoicePeriodInMilliSecond = 10000;
    private final int   DefaultMinVoicePeriodInMilliSecond = 100;
    private final short DefaultBeepType = 0;
    private final short DefaultDigitReadingMode = 2;
    private final float DefaultVoiceVolume = 1.0f;
    private final float DefaultVoiceSpeed = 1.0f;
    private final float DefaultVoicePitch = 1.1f;
    private final float DefaultVoiceWarpFactor = 1.0f;

    //音声認識に使用するアプリケーションパラメータの格納用変数
    private float RejectionGarbageParameter = DefaultRejectionGarbageParameter;
    private float SpottingGarbageParameter = DefaultSpottingGarbageParameter;
    private int   VADSensitivityLevel = DefaultVADSensitivityLevel;
    private int   MaxVoicePeriodInMilliSecond = DefaultMaxVoicePeriodInMilliSecond;
    private int   MinVoicePeriodInMilliSecond = DefaultMinVoicePeriodInMilliSecond;
    /**
     * One flag per model index, cleared and then set from `SSAMUModel_N` parameters in
     * `SetApplicationParameters`. `ScenarioLoaded` loads a speaker-specific acoustic model for
     * each true entry.
     */
    private boolean[] EmploySSAMUModel = new boolean[MaxNumberOfGrammars];
    /**
     * Decides whether a recognition timeout is reported to `XDias` as "rejection" or as "timeout".
     */
    private boolean   HandleTimeoutAsRejection = true;
    /**
     * Set from the `MaxPausePeriod` parameter through an int-to-short cast. A value above 32767
     * wraps: 40000 becomes 40000 - 65536 = -25536. In the shown code it is only written to the
     * log.
     */
    private short MaxPausePeriodInMilliSecond;

    //学習のための変数群
    private boolean[] EnrollingModelFlag = new boolean[MaxNumberOfGrammars];

    //認識のための変数群
    protected short MaxRecognitionCandidateNumber = 1;
    /**
     * Caps the result entries collected per recognition, across all candidates, at 100. The result
     * arrays are allocated with this length each time.
     */
    protected int MaxResultNumber = MaxNumberOfGrammars;

    //音声合成再生のための変数群
    private String TTSsentence = "";
    /**
     * Reset to 0 at the start of every `PrepareTTS`, unlike the other voice settings, which keep
     * their last value across turns.
     */
    protected short BeepType = DefaultBeepType;
    protected short DigitReadingMode = DefaultDigitReadingMode;
    protected float VoiceVolume = DefaultVoiceVolume;
    protected float VoiceSpeed = DefaultVoiceSpeed;
    protected float VoicePitch = DefaultVoicePitch;
    protected float VoiceWarpFactor = DefaultVoiceWarpFactor;


    //音声保存のための変数群
    public  boolean SaveVoiceToFile = false;
    /**
     * Folder used for voice files when the dialog manager supplies no file name. It ends with '/',
     * so a generated name can be appended directly.
     */
    public  String  VoiceFileFolder = Environment.getExternalStorageDirectory().getPath() + "/VOHMIAK_REC/";
    private String  VoiceFileName = "";
    /**
     * Loudest level reported by `VOEHM_OnSoundLevel` since the last `ExecuteRecognizer` reset. It
     * is written into each timed recognition log line.
     */
    private int     maxAmplitudeOfTheSoundFile = 0;

    /**
     * Labels of the grammars activated for the current recognition, rebuilt by
     * `ActivateRegisteredGrammar` and listed in the recognition log.
     */
    private ArrayList<String> activatedGrammarListOfTheCurrentScene = new ArrayList<String>();

    //音声認識ログを書き出すための変数群
    protected PrintWriter voiceRecognitionLogWriter;
    /**
     * One text block per grammar loaded by `LoadDBGrammar` or `LoadInstantGrammar`, printed after
     * the grammar table in `LoadGrammar`.
     */
    private ArrayList<String>   grammarInformationLogs = new ArrayList<String>();

    //エンジン構築に使うコンテキストを保持させるメソッド
    public final void setContext(Context context) {
        // Must run before `createEngines`, which otherwise reports an error and builds nothing.
        this.context = context;
        return;
    }

    //<summary>
    //各エンジンを構築する
    //<summary>
    //<param name=" @configFilePath">"コンフィグファイルへのパス"</param>
    //<param name=" @keyString">"ライセンスキー文字列"</param>
    //<param name=" @startSoundRecording">"音響の取り込みを開始するならtrue"</param>
    public final void createEngines(String configFilePath,
                                    String keyString, boolean startSoundRecording) {
        // Logs the arguments but writes "****" instead of the key. Until a log file is opened,
        // these calls write nothing at all.
        writeLog( "createEngines called.", DebugLevel.Level3);
        writeLog( "configFileName", configFilePath, DebugLevel.Level3);
        //ライセンスキーはログに出さない
        writeLog( "keyString", "****", DebugLevel.Level3);
        writeLog( "startSoundRecording.", startSoundRecording, DebugLevel.Level3);

        //処理
        if (context == null) { onShowErrorMessage("控件中没有传过去Context。createEngines执行前请先执行SetContext。"); return; }

        // Fresh engine objects are created on each call. Any previous ones are replaced without
        // being released here, so `unloadEngine` is the place that frees them.
        XDias = new XDias_AK();
        Voehm = new VOEHM_AK();

        //エンジン作成
        constructEngines(configFilePath, keyString);

        //録音開始
        if (startSoundRecording) {
            short[] status = new short[1];
            // Starting sound capture is optional. The status of `Start` is not checked.
            Voehm.Start(status);
        }

        //終了処理
        return ;
    }

    //<summary>
    //Scenario関連の設定を行う
    //<summary>
    //<param name=" @sceneFileName">"senarioXMLへのパス"</param>
    public final void setScenario(String sceneFileName){
        // Loads a scenario file into `XDias`, then rebuilds everything that depends on the
        // scenario through `ScenarioLoaded`. Both failure paths report the same message through
        // `onShowErrorMessage`.
        writeLog( "SetScenario called.", DebugLevel.Level3);
        writeLog( "scenarioFileName", sceneFileName, DebugLevel.Level3);

        //処理
        int[]     status = new int[1];

        XDias.SetUpNewScenario(sceneFileName, status);
        writeLog( "XDias_AK.SetUpNewScenario called.", status[0], DebugLevel.Level3);
        if (status[0] != 0){
            onShowErrorMessage("业务处理（步骤）读取时失败了");
            return;
        }

        // `ScenarioLoaded` can fail after grammars were already unloaded. In that case the speech
        // engine is left without the new scenario's grammars.
        if (ScenarioLoaded()){
            writeLog( "ScenarioLoaded called", "success", DebugLevel.Level3);
        }else{
            writeLog( "ScenarioLoaded called", "failed", DebugLevel.Level3);
            onShowErrorMessage("业务处理（步骤）读取时失败了");
            return ;
        }

        return ;
    }

    //<summary>
    //音声の入出力を止めて対話を中断する
    //<summary>
    public final void suspendDialog(){
        // Stops both directions of audio and stops `XDias` from posting events, so no new turn
        // starts until `resumeDialog`. The status array is shared by both quit calls and never
        // inspected.
        writeLog( "SuspendDialog called.", DebugLevel.Level3);

        //処理
        short[] status = new short[1];

        //音声出力停止
        Voehm.QuitSpeaking(status);

        //音声入力停止
        Voehm.QuitRecognition(status);

        //対話管理のイベント通知停止
        XDias.SetEventPostingEnabled(false);

        //終了処理
        return;
    }

    //<summary>
    //对话再驱动
    //<summary>
    public final void resumeDialog(){
        writeLog( "ResumeDialog called.", DebugLevel.Level3);
        // Event posting must be re-enabled before `ExecuteDialog`, or the events that this call
        // produces would not be delivered.
        XDias.SetEventPostingEnabled(true);

        XDias.ExecuteDialog();
        return;
    }

    //<summary>
    //对话状态保存
    //<summary>
    public final int saveDialogCondition(){
        // Returns the raw status from `SaveDialogStatus`. Zero is the value the other methods in
        // this class treat as success.
        writeLog( "SaveDialogCondition called.", DebugLevel.Level3);

        //処理
        int[] status = new int[1];

        XDias.SaveDialogStatus(status);

        //終了処理
        return status[0];
    }

    //<summary>
    //对话状态複旧
    //<summary>
    public final void loadDialogCondition(){
        writeLog( "LoadDialogCondition called.", DebugLevel.Level3);
        int[] status = new int[1];

        // An empty name is passed to `LoadLastDialogStatus`. A non-zero status skips the reload
        // silently, apart from the log line.
        XDias.LoadLastDialogStatus("", status);
        writeLog( "XDias_AK.LoadLastDialogStatus called", status[0], DebugLevel.Level3);

        // Restoring a dialog can bring back a different scenario, so grammars and parameters are
        // rebuilt exactly as in `setScenario`.
        if (status[0] == 0){
            if (ScenarioLoaded()){
                writeLog("ScenarioLoaded called", "success", DebugLevel.Level3);
            } else{
                writeLog( "ScenarioLoaded called", "failed", DebugLevel.Level3);
                onShowErrorMessage("业务处理（步骤）读取时失败了");
                return ;
            }
        }

        //終了処理
        return;
    }

    //<summary>
    //引擎卸载（废弃）
    //<summary>
    public final void unloadEngine(){
        writeLog( "UnloadEngine called", DebugLevel.Level3);

        // Speech and recognition are stopped before `Quit` and `ReleaseEngine`, and the reference
        // is nulled afterwards. Engine callbacks that arrive later are then ignored by the null
        // checks in the `VOEHM_*` handlers.
        if ( Voehm != null){
            short[] status = new short[1];

            Voehm.QuitSpeaking(status);
            Voehm.QuitRecognition(status);
            Voehm.Quit(status);
            Voehm.ReleaseEngine();
            Voehm = null;
        }
        // Same teardown for the dialog manager, which makes the `XDias_*` handlers return early
        // from now on.
        if ( XDias != null){
            XDias.ReleaseEngine();
            XDias = null;
        }

    }

    //<summary>
    //ファイルパスの親フォルダがなければ作成する
    //<summary>
    private boolean checkAndCreateDirectory(String filePath){
        //探索
        String directoryName = filePath.substring(0, filePath.lastIndexOf("/"));
        // Takes everything before the last '/', so "rec/day/a.wav" checks the folder "rec/day".
        // The only caller runs this only when the path contains '/'.
        File dir = new File(directoryName);
        if (dir.exists()){
            //既にあるなら、探索完了
            return true;
        }

        //既に無いなら、作成
        dir = new File(directoryName);
        // `mkdirs` also creates missing parent folders. It returns false if the folder could not
        // be made; the caller ignores that result.
        return dir.mkdirs();
    }


    //<summary>
    //录音をスタート
    //<summary>
    public final int startRecording(String RecordedVoiceFileName, short SaveFileFormat, int maxRecordingPeriodInMillSecond,
                                    int RecordingOption, short procedureIdForRecording)
    {
        writeLog( "StartRecording called", DebugLevel.Level3);
        writeLog( "voiceSoundFileName", RecordedVoiceFileName, DebugLevel.Level3);
        writeLog( "maxRecordingTimeInMillSecond", maxRecordingPeriodInMillSecond, DebugLevel.Level3);

        //処理
        short[] status = new short[1];

        // Passes all options straight through to `Voehm` and returns its status. The end of the
        // recording is reported later through `VOEHM_OnRecordingCompleted`.
        Voehm.StartRecording(RecordedVoiceFileName, SaveFileFormat, maxRecordingPeriodInMillSecond,
                RecordingOption, procedureIdForRecording, status);

        return status[0];
    }


    //<summary>
    //录音を停止
    //<summary>
    public final int stopRecording(short procedureIdForStopRecording){
        writeLog( "StopRecording called", DebugLevel.Level3);

        //処理
        short[] status = new short[1];

        // The procedure ID is handed to `StopRecording` unchanged. The returned status is the
        // engine's own.
        Voehm.StopRecording(procedureIdForStopRecording, status);

        //終了処理

        return status[0];
    }

    //<summary>
    //既存の読み上げを停止して音声ファイルを再生する
    //<summary>
    public final boolean playSoundFile(String SoundFileName, short BeepStrengthDB, short PlayingOption){

        //処理
        short[] status = new short[1];

        //既存の読み上げを全て停止
        Voehm.QuitSpeaking(status);
        // Playing while other speech runs would overlap it, so current speech is stopped first. If
        // stopping fails, playback is not attempted.
        if (status[0] != 0){
            onShowErrorMessage("语音合成播放停止时失败了");
            return false;
        }
        //音声ファイル再生
        String playCommand = "[play file=" + SoundFileName + "/]";
        // The file is played through the synthesis engine by wrapping it in play markup.
        // "beep.wav" becomes "[play file=beep.wav/]". Completion therefore comes through
        // `VOEHM_OnSpeechCompleted`, which also marks the "tts" output as finished in `XDias`.
        Voehm.Speak(playCommand, BeepStrengthDB, PlayingOption, status);
        if (status[0] != 0){
            onShowErrorMessage("语音文件播放时失败了");
            return false;
        }

        //完了
        return true;

    }

    //<summary>
    //録音ファイルの再生を停止する
    //<summary>
    public final boolean stopSoundFile(){
        //処理
        short[] status = new short[1];

        // Uses the same `QuitSpeaking` call as `playSoundFile`, because file playback runs as
        // speech.
        Voehm.QuitSpeaking(status);
        if (status[0] != 0){
            onShowErrorMessage("语音文件播放的停止失败了");
            return false;
        }

        //完了
        return true;
    }

    //<summary>
    //ユーザ定義出力モダリティの完了を通知
    //<summary>
    //<value name=" @modality"></value>
    public final void notifyUserDefinedOutputModalityFinished(String modality){
        writeLog("NotifyUserDefinedOutputModalityFinished called", DebugLevel.Level3);
        writeLog( "modality", modality, DebugLevel.Level3);

        //処理
        int[] status = new int[1];

        // For user-defined outputs whose execute hook returned false, this is how the subclass
        // later tells `XDias` the output is done.
        XDias.SetOneOutputModalityFinishInformation(modality, status);
        writeLog( "status", status[0], DebugLevel.Level3);
        return;
    }

    //<summary>
    //ユーザ定義入力モダリティの入力内容を保存して完了を通知
    //<summary>
    //<value name=" @modality"></value>
    public final void notifyUserDefinedInputModalityFinished(String modality,
                                                             ArrayList<String> RecognitionWordParts){
        writeLog( "NotifyUserDefinedInputModalityFinished called", DebugLevel.Level3);
        writeLog( "modality", modality, DebugLevel.Level3);

        //返り値格納
        if (RecognitionWordParts != null){
            // Input contents are stored before the finish notice, so `XDias` has them when it
            // moves on. A null list skips storing but still finishes the modality.
            XDias.SaveInputModalityInputContents(modality, RecognitionWordParts);
        }

        int[] status = new int[1];
        // The counterpart of the default `onExecuteUserDefinedInputModality`, which returns false
        // and leaves completion to this call.
        XDias.SetOneInputModalityFinishInformation(modality, status);
        writeLog( "status", status[0], DebugLevel.Level3);

        return;
    }

    //<summary>
    //出力の準備完了を通知
    //<summary>
    //<value name=" @modality"></value>
    public final void notifyOutputModalityPrepared(String modality){
        writeLog("NotifyOutputModalityPrepared called", DebugLevel.Level3);
        writeLog( "modality", modality, DebugLevel.Level3);

        //読み込み完了通知
        int[] status = new int[1];
        // Lets a subclass report setup completion later when its prepare hook returned false.
        XDias.SetOneOutputModalitySetupFinishInformation(modality, status);
        writeLog( "status", status[0], DebugLevel.Level3);
        return;
    }

    //<summary>
    //入力の準備完了を通知
    //<summary>
    //<value name=" @modality"></value>
    public final void notifyInputModalityPrepared(String modality){
        writeLog("NotifyInputModalityPrepared called", DebugLevel.Level3);
        writeLog( "modality", modality, DebugLevel.Level3);

        //読み込み完了通知
        int[] status = new int[1];
        // Input-side version of `notifyOutputModalityPrepared`, for prepare hooks that returned
        // false.
        XDias.SetOneInputModalitySetupFinishInformation(modality, status);
        writeLog( "status", status[0], DebugLevel.Level3);

        return;
    }

    //InnerFunctions--------------------------

    //<summary>
    //エンジンを作成(非公開メソッド)
    //<summary>
    private void constructEngines(String configFilePath, String keyString){
        // The speech engine is built first. If it fails, the dialog manager is not constructed at
        // all and `XDias` stays an unconstructed object.
        writeLog( "ConstructEngine called.", DebugLevel.Level3);

        //VOEHM作成
        if (!ConstructVOEHM(configFilePath, keyString)){ return; }

        //DIAS作成
        ConstructXDias(keyString, configFilePath);

        //終了処理
        return;
    }

    //<summary>
    //VOEHMのエンジンの作成(非公開メソッド)
    //<summary>
    private boolean ConstructVOEHM(String configFilePath, String keyString)
    {
        // Registers this controller as listener before construction, then builds the engine from
        // the configuration in the app's assets together with the key string. A failed
        // `ConstructEngine` returns false without calling `onShowErrorMessage`.
        short[] status = new short[1];

        //イベントの受信設定
        Voehm.SetDialogEventListener(this);

        //アセット内コンフィグファイル、キーストリングからエンジン構築
        if (!Voehm.ConstructEngine(configFilePath, keyString, context.getAssets(), status) ){
            return false; }

        //パラメータ設定
        Voehm.SetMinVoicePeriod(DefaultMinVoicePeriodInMilliSecond, status);

        //読み上げ完了イベントの遅延時間
        Voehm.SetSpeakCompleteEventDelayTime(((short) 220), status);

        //音声合成の速度と音量
        Voehm.SetProsodySpeed( (float) 1.2 , status);
        // These start-up values (speed 1.2, volume 1.0, 220 ms speak-complete delay) are
        // overwritten by `PrepareTTS` with the field values before each spoken output.
        Voehm.SetVolume( (float) 1.0, status);

        //終了処理
        return true;

    }

    //<summary>
    //対話管理エンジンの作成(非公開メソッド)
    //<summary>
    private void ConstructXDias(String keyString, String configFilePath){
        //イベントの受信設定
        XDias.SetListener(this);

        //対話管理エンジン構築
        if ( !XDias.ConstructEngine(keyString, context, configFilePath)){
            // Construction failure is only reported. `constructEngines` continues and
            // `createEngines` still starts recording if asked.
            onShowErrorMessage("对话输入输出管理引擎的构筑中失败了");
        }
        return;
    }

    //<summary>
    //Scenario初期化(非公開メソッド)
    //<summary>
    private boolean ScenarioLoaded(){
        //ローカル変数
        short[] status = new short[1];

        // Order matters here. Parameters are read before any grammar is built, because the
        // rejection and spotting garbage parameters feed the grammar registration. The SSAMU flags
        // must be set before models are loaded. The log files opened by the parameters must exist
        // before the headers below are written.
        writeLog("ScenarioLoaded called.", DebugLevel.Level3);

        //Grammar作成
        //全て登録解除
        Voehm.UnloadAllGrammars(status);
        // A failure to unload is only logged. Loading continues, and later `CreateGrammar` calls
        // reuse the same slot indexes.
        if (status[0] != 0){
            writeLog("VOEHM.UnloadAllGrammars failed.", status[0], DebugLevel.Level3);
        }

        //ApplicationParameter設定
        SetApplicationParameters();

        //Rejection Grammer 设定
        if (!CreateRejectionGrammar()){ return false; }

        //通常のGrammer 作成
        if (!LoadGrammar(true)){ return false; }

        //TTS 作成
        if (!CreateUserTTSDictionary()){ return false; }

        //Enrollフラグの初期化
        for (int k = 0; k < EnrollingModelFlag.length; k += 1){
            // Enrollment results from a previous scenario are forgotten, so a later save step
            // stores only models trained under this scenario.
            EnrollingModelFlag[k] = false;
        }

        //Employ SSAMU Modelのロード
        Voehm.UnloadAllSpeakerSpecificAcousticModels(status);
        // All speaker-specific models are unloaded before the flagged ones are reloaded, so models
        // of the old scenario do not stay active.
        writeLog("VOEHM_AK.UnloadAllSpeakerSpecificAcousticModels called.", status[0], DebugLevel.Level3);

        // Walks all 100 flag slots. A flag set from `SSAMUModel_3`, for example, loads model index
        // 3.
        for (int l = 0; l < EmploySSAMUModel.length; l+=1){
            if (EmploySSAMUModel[l]){
                // Each load's status is logged but does not stop the loop or the scenario load.
                Voehm.LoadSpeakerSpecificAcousticModel((short) l, status);

                writeLog( "VOEHM_AK.LoadSpeakerSpecificAcousticModel called.", status[0], DebugLevel.Level3);
            }
        }


        //TAB区切りのheadderラインの出力
        writeVoiceRecognitionLog("Time" + "\t" + "Recognition result" + "\t" + "Sound file path" + "\t"
                + "Expected max amplitude" + "\t" + "SceneName" + "\t" + "GrammarLabel of first candidate" + "\t"
                + "List of activated Grammar" + "\t" + "Word for autoRestart" + "\t" + "Timeout", false);

        //終了処理
        return true;
    }

    //<summary>
    //Grammar作成(非公開メソッド)
    //<summary>
    private boolean LoadGrammar(boolean IsRegistered){
        // `IsRegistered` is only written to the log. Each grammar index from `XDias` becomes the
        // same slot index in `Voehm`.
        writeLog("LoadGrammar called.", DebugLevel.Level3);

        //ローカル変数
        int[] numOfGrammars = new int[1];

        // A negative count is the failure signal. A count of 0 just writes the table headers and
        // returns true.
        XDias.GetNumberOfGrammar(numOfGrammars);
        if (numOfGrammars[0] < 0){
            onShowErrorMessage("语法数的取得失败了");
            writeLog("Failed when calling XDias.GetNumberOfGrammar", DebugLevel.Level3);
            return false;
        }

        //処理
        grammarInformationLogs.clear();

        //Grammar 作成
        writeVoiceRecognitionLog("GrammarIndex" + "\t" + "GrammarLabel" + "\t" + "GrammarType" + "\t", false);

        // Grammars are built in index order, and the first failure returns false without building
        // the rest. The caller then stops `ScenarioLoaded` before the dictionary and model steps.
        for (int i = 0; i < numOfGrammars[0]; i+=1){
            writeLog( "grammarIndex", i, DebugLevel.Level3);

            //Preparation
            String[] grammarType = new String[1];
            String[] grammarLabel = new String[1];
            String[] message = new String[1];

            grammarType[0] = "";
            grammarLabel[0] = "";
            message[0] = "";

            // The empty-string defaults keep `equals` from failing if `XDias` leaves an output
            // slot untouched. An unchanged empty type then falls into the unknown-type branch.
            XDias.GetTypeAndGrammarLabelOfGrammar(i, grammarType, grammarLabel);
            writeLog( "registered", IsRegistered, DebugLevel.Level3);
            writeLog("grammarIndex", i, DebugLevel.Level1);
            writeLog("grammarType", grammarType[0], DebugLevel.Level1);
            writeLog("grammarLabel", grammarLabel[0], DebugLevel.Level1);

            //Grammar作成
            if (grammarType[0].equals("DBGrammar")) {
                //调用数据库类型创建语法
                if (!LoadDBGrammar(i, grammarLabel[0], message)) {
                    onShowErrorMessage(message[0]);
                    writeLog(message[0], DebugLevel.Level3);
                    return false;
                }


            }else if(grammarType[0].equals("instantGrammar")) {
                //如果存储的语法是instantGrammar，则创建语法
                if (!LoadInstantGrammar(i, grammarLabel[0], message)) {
                    onShowErrorMessage(message[0]);
                    writeLog(message[0], DebugLevel.Level3);
                    return false;
                }
            }else {
                //未知のGrammar種別はエラー
                message[0] = grammarLabel[0] + "语法的种类不正确: " + grammarType[0];
                onShowErrorMessage(message[0]);
                writeLog(message[0], DebugLevel.Level3);
                return false;
            }


            //Grammar Object作成
            short[] status = new short[1];
            status[0] = 0;
            // A grammar's content is loaded first by the type-specific loader, then compiled by
            // `CreateGrammar` in the same slot.
            Voehm.CreateGrammar((short) (i), status);
            writeLog("VOEHM.CreateGrammar called", status[0], DebugLevel.Level3);
            if (status[0] != 0){
                message[0] = grammarLabel[0] + "语法的作成失败了";
                onShowErrorMessage(message[0]);
                writeLog( message[0], DebugLevel.Level3);
                return false;
            }

            //TAB区切りのログ
            writeVoiceRecognitionLog(i + "\t" + grammarLabel[0] + "\t" + grammarType[0], false);

            //Deactivate
            Voehm.ActivateViterbiObject((short) (i), (short) (0), status);
            // Every new grammar is left inactive (second argument 0). Only the activation step
            // before recognition turns on the grammars a scene needs.
            writeLog( "VOEHM.ActivateViterbiObject called" , status[0], DebugLevel.Level3);

        }

        // An empty line separates the index/label/type table from the per-grammar detail blocks in
        // the recognition log.
        writeVoiceRecognitionLog("", false);

        //TAB区切りのログ
        for (int i = 0; i < numOfGrammars[0]; i+=1) {
            // Each successful grammar added one block, so indexes 0 to count-1 exist once the loop
            // above has finished without returning.
            writeVoiceRecognitionLog(grammarInformationLogs.get(i) + "\n", false);

        }
        return true;
    }


    ///<summary>
    ///Rejection Grammar 作成(非公開メソッド)
    ///</summary>
    private boolean CreateRejectionGrammar(){
        // Builds the always-available rejection grammar in slot 99. It holds a single garbage
        // entry, so input that matches no real grammar still yields a result.
        writeLog("CreateRejectionGrammar called.", DebugLevel.Level3);
        short[] grammarId = new short[1];
        // The slot is passed through a one-element array, so `InitializeGrammar` can write a value
        // back into it.
        grammarId[0] = (short) GrammarIndex_Rejection;
        int[] EntryPointID = new int[1];
        int[] ExitPointID = new int[1];
        int[] StartStateID = new int[1];
        short[] status = new short[1];

        // Label "" and the arguments 0 and 1 are passed as given. The three ID arrays receive
        // entry point, exit point and start state from the engine.
        Voehm.InitializeGrammar(grammarId, "", (short) 0, 1, EntryPointID, ExitPointID, StartStateID, status);
        writeLog("VOEHM_AK.InitializeGrammar called.", status[0], DebugLevel.Level3);
        if (status[0] != 0){
            onShowErrorMessage( "Rejection Grammer的初始化失败了." );
            writeLog("Rejection Grammer的初始化失败了.", status[0], DebugLevel.Level3);
            return false;
        }

        // The garbage path runs from the returned start state to the exit point. Its strictness
        // comes from `RejectionGarbageParameter`, which may have been overridden by the scenario.
        Voehm.RegisterGarbage((short) (GrammarIndex_Rejection), "rejection", "", "", Rejection_GARBAGE_WordID,
                Rejection_GARBAGE_AppData, StartStateID[0], ExitPointID[0], RejectionGarbageParameter, status);
        if (status[0] != 0){
            onShowErrorMessage("Garbage的登录失败了");
            writeLog("Garbage的登录失败了", status[0], DebugLevel.Level3);
            return false;
        }

        // Compiling the grammar completes it. It is activated later, in
        // `ActivateRegisteredGrammar`.
        Voehm.CreateGrammar((short) GrammarIndex_Rejection, status);
        if (status[0] != 0){
            onShowErrorMessage("Rejection Grammer的作成失败了");
            writeLog(  "Rejection Grammer的作成失败了.", status[0], DebugLevel.Level3);
            return false;
        }

        //終了処理
        return true;

    }

    ///<summary>
    ///TTS用辞書作成(非公開メソッド)
    ///</summary>
    private boolean CreateUserTTSDictionary(){
        // Builds the dynamic user dictionary for synthesis from database tables that the scenario
        // lists.
        writeLog( "CreateUserTTSDictionary called.", DebugLevel.Level3);

        //処理
        int[] ttsDicNum = new int[1];

        XDias.GetNumberOfTTSDictionary(ttsDicNum);
        // A scenario without dictionaries is not an error. The method returns true and leaves any
        // previous dynamic dictionary untouched, since `InitializeDynamicUserDictionary` is only
        // called past this point.
        if (ttsDicNum[0] == 0){
            writeLog("业务处理（步骤）中的动态用户字典没有定义", DebugLevel.Level3);
            return true;
        }

        //Dynamic Dictionary初期化
        Voehm.InitializeDynamicUserDictionary();

        // All tables are added before `CreateDynamicUserDictionary` builds the dictionary once.
        // The first failing table aborts the build.
        short[] status = new short[1];

        //Table順に追加
        for (int j = 0; j < ttsDicNum[0]; j += 1) {
            String[] ttsUserDicDBFilePath = new String[1];
            ttsUserDicDBFilePath[0] = "";
            String[] dbTableName = new String[1];
            dbTableName[0] = "";
            XDias.GetTTSDictionary(j, ttsUserDicDBFilePath, dbTableName);
            writeLog("XDIAS.GetTTSDictionary called.", DebugLevel.Level3);
            writeLog("ttsUserDicDBFilePath", ttsUserDicDBFilePath[0], DebugLevel.Level3);
            writeLog("dbTabelName", dbTableName[0], DebugLevel.Level3);
            // Each dictionary entry names a database file and a table inside it. The words of that
            // table are added to the dictionary.
            Voehm.AddDBTableWordToDynamicUserDictionary(ttsUserDicDBFilePath[0], dbTableName[0], status);
            if (status[0] != 0) {
                onShowErrorMessage("向动态用户字典中追加单词失败了");
                writeLog("向动态用户字典中追加单词失败了", DebugLevel.Level3);
                return false;

            }
        }

        // Built once after every table was added. A failure here makes `ScenarioLoaded` return
        // false.
        Voehm.CreateDynamicUserDictionary(status);
        if ( status[0] != 0 ){
            onShowErrorMessage("动态用户字典作成失败了");
            writeLog("动态用户字典作成失败了", DebugLevel.Level3);
            return false;
        }

        //終了処理
        return true;
    }

    //"SSAMUModel_N" の N 番目のモデルを使うかどうかを設定
    private void SetSSAMUModelFlag(String message, String string) {
        // Parses the model index after the first underscore. "SSAMUModel_7" has its underscore at
        // position 10, so the text "7" is parsed as index 7. The caller only passes names
        // `SSAMUModel_0` through `SSAMUModel_9`.
        int posSeparator = 0;
        String modelIndexStr = "";
        int modelIndex = 0;

        posSeparator = message.indexOf('_');
        // A name without '_' (index -1) or with '_' first (index 0) is ignored entirely.
        if (posSeparator > 0)
        {
            modelIndexStr = message.substring(posSeparator + 1);

            try {
                // Non-numeric text after the underscore leaves every flag unchanged.
                modelIndex = Integer.parseInt(modelIndexStr);
            } catch (NumberFormatException ignored) {
                return;
            }

            // Only the exact lowercase text "true" enables the model. "True", "1" or an empty
            // value all disable it.
            if (string.equals("true"))
            {
                EmploySSAMUModel[modelIndex] = true;
                writeLog("Employ SSAMUModelIndex : ", modelIndex, DebugLevel.Level3);
            }
            else
            {
                EmploySSAMUModel[modelIndex] = false;
                writeLog("Do not employ SSAMUModelIndex : ", modelIndex, DebugLevel.Level3);
            }
        }
    }

    //<summary>
    //各種設定パラメータと係る処理
    //<summary>
    private boolean SetApplicationParameters(){
        // Rebuilds the runtime settings from the scenario's application parameters, one name/value
        // pair at a time. Names it knows update fields; any other name goes to
        // `onSetEachUserParameter`.
        writeLog( "SetApplicationParameters called.", DebugLevel.Level3);

        int i, k;

        //変数の初期化
        for (k = 0; k < EmploySSAMUModel.length; k += 1){
            EmploySSAMUModel[k] = false;
        }
        // Only these two settings and the SSAMU flags are reset per scenario. The garbage
        // parameters, VAD level and voice settings keep values from an earlier scenario unless the
        // new one sets them again.
        HandleTimeoutAsRejection = true;
        MaxVoicePeriodInMilliSecond = DefaultMaxVoicePeriodInMilliSecond;

        //値の設定
        int[] num = new int[1];
        // With a count of 0 the loop is skipped and only the resets above apply.
        XDias.GetNumberOfRegisteredApplicationParameter(num);

        // Parameters are applied in registration order, so a name given twice ends with its later
        // value.
        for (i = 0; i < num[0]; i += 1){
            //Application Parameterの取得
            String[] name = new String[1];
            name[0] = "";
            String[] value = new String[1];
            value[0] = "";
            XDias.GetRegisteredApplicationParameter(i, name, value);
            // Every numeric parse below swallows `NumberFormatException` and keeps the previous
            // value. "abc" for `RejectionGarbageParameter` therefore leaves 4.0 or whatever an
            // earlier scenario set.
            if (name[0].equals("RejectionGarbageParameter")) {
                try {
                    RejectionGarbageParameter = (float) Double.parseDouble(value[0]);

                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("SpottingGarbageParameter")) {
                try {
                    SpottingGarbageParameter = (float) Double.parseDouble(value[0]);

                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("VADSensitivityLevel")) {
                try {
                    VADSensitivityLevel = Integer.parseInt(value[0]);

                } catch (NumberFormatException ignored) {
                }
            }else if ((name[0].equals("SSAMUModel_0")) ||
                    (name[0].equals("SSAMUModel_1")) ||
                    (name[0].equals("SSAMUModel_2")) ||
                    (name[0].equals("SSAMUModel_3")) ||
                    (name[0].equals("SSAMUModel_4")) ||
                    (name[0].equals("SSAMUModel_5")) ||
                    (name[0].equals("SSAMUModel_6")) ||
                    (name[0].equals("SSAMUModel_7")) ||
                    (name[0].equals("SSAMUModel_8")) ||
                    (name[0].equals("SSAMUModel_9"))){
                // Only indexes 0 to 9 reach `SetSSAMUModelFlag`. A name like `SSAMUModel_12` falls
                // through to the user-parameter hook.
                SetSSAMUModelFlag(name[0], value[0]);

            } else if (name[0].equals("HandleTimeoutAsRejection")) {
                if (value[0].equals("true")) {
                    HandleTimeoutAsRejection = true;
                } else {
                    HandleTimeoutAsRejection = false;
                }
                writeLog("HandleTimeoutAsRejection", value[0], DebugLevel.Level3);

            } else if (name[0].equals("MaxPausePeriod")) {
                try {
                    // The string is parsed as an int and then cast to short, so large values wrap
                    // instead of failing.
                    MaxPausePeriodInMilliSecond = (short) (Integer.parseInt(value[0]));
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("MaxVoicePeriod")) {
                try {
                    MaxVoicePeriodInMilliSecond = Integer.parseInt(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("DigitReadingMode")) {
                try {
                    DigitReadingMode = Short.parseShort(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("Volume")) {
                try {
                    VoiceVolume = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("Speed")) {
                try {
                    VoiceSpeed = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("Pitch")) {
                try {
                    VoicePitch = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("WarpFactor")) {
                try {
                    VoiceWarpFactor = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("BeepType")) {
                try {
                    BeepType = Short.parseShort(value[0]);
                } catch (NumberFormatException ignored) {
                }

            }else if (name[0].equals("writeDialogLog"))
            {
                // `writeDialogLog` opens the general log under external storage, either with the
                // default name or with the given relative path. `openLogFile` first closes any
                // open log, so each scenario load starts a fresh file.
                if ((value[0] == null) || value[0].isEmpty()){
                    //ログファイルのパスが設定されていなければデフォルト名VOHMIAK_log.txtとする
                    if (!openLogFile(Environment.getExternalStorageDirectory().getPath() + "/VOHMIAK_log.txt")) {
                        onShowErrorMessage("can not create log file with filePath defined by registereApplicationParameter.");
                        return false;
                    }
                } else {
                    //ログファイルのパスが設定されていれば指定のパスとする
                    if (!openLogFile(Environment.getExternalStorageDirectory().getPath() + "/" + value[0])) {
                        onShowErrorMessage("can not create log file with filePath defined by registereApplicationParameter.");
                        return false;
                    }

                }

                // The scenario name is fetched only to be logged. Writing it needs the log just
                // opened above.
                String[] scenarioFileName = new String[1];
                scenarioFileName[0] = "";
                int[] sceneNumber = new int[1];
                sceneNumber[0] = -1;

                // `sceneNumber` is initialized to -1 but not used afterwards.
                XDias.GetCurrentScenarioName(scenarioFileName, sceneNumber);
                writeLog( "scenarioFileName", scenarioFileName[0], DebugLevel.Level3);
            } else if (name[0].equals("writeVoiceRecognitionLog")){
                // Same pattern for the recognition log. The opened file then receives the scenario
                // name line, and `ScenarioLoaded` writes the column header later.
                if ((value[0] == null) || value[0].isEmpty()){
                    //認識結果ログのパスが設定されていなければデフォルト名VOHMIAK_voiceRecognitionLog.txtとする
                    if (!openVoiceRecognitionLogFile(Environment.getExternalStorageDirectory().getPath() + "/VOHMIAK_voiceRecognitionLog.txt")){
                        onShowErrorMessage("can not create voice recognition log file with filePath defined by registereApplicationParameter.");
                        return false;
                    }
                } else {
                    //認識結果ログのパスが設定されていれば指定のパスとする
                    if (!openVoiceRecognitionLogFile(Environment.getExternalStorageDirectory().getPath() + "/" + value[0])) {
                        onShowErrorMessage("can not create voice recognition log file with filePath defined by registereApplicationParameter.");
                        return false;
                    }
                }
                // The scenario name becomes the first line of the new recognition log, as a
                // tab-separated label and value.
                String[] scenarioFileName = new String[1];
                scenarioFileName[0] = "";
                int[] sceneNumber = new int[1];
                sceneNumber[0] = -1;
                XDias.GetCurrentScenarioName(scenarioFileName, sceneNumber);
                writeVoiceRecognitionLog("scenarioFileName" + "\t" + scenarioFileName[0], false);
            }else {
                //それ以外のパラメータはonSetEachUserParameterで処理する
                writeLog("Call SetEachApplicationParameter", DebugLevel.Level3);
                // Unknown names go to the subclass hook, which by default only logs them.
                onSetEachUserParameter(name[0], value[0]);
            }
        }
        // A summary of the effective values after all parameters were applied, useful for checking
        // what a scenario really set.
        writeLog("RejectionGarbageParameter", RejectionGarbageParameter, DebugLevel.Level3);
        writeLog("SpottingGarbageParameter", SpottingGarbageParameter, DebugLevel.Level3);
        writeLog("VADSensitivityLevel", VADSensitivityLevel, DebugLevel.Level3);
        writeLog("MaxPausePeriod", MaxPausePeriodInMilliSecond, DebugLevel.Level3);
        writeLog("MaxVoicePeriod", MaxVoicePeriodInMilliSecond, DebugLevel.Level3);

        return true;
    }

    ///<summary>
    ///出力準備実施(非公開メソッド)
    ///</summary>
    private void PrepareOutput(){
        // Handles the `XDias` output-setup request. Each output modality is prepared by its own
        // rule, and setup completion is reported only for those that succeeded.
        writeLog( "PrepareOutput called.", DebugLevel.Level3);

        // With zero outputs nothing is prepared and nothing is reported.
        int[] numOfOutput = new int[1];
        XDias.GetNumberOfOutput(numOfOutput);
        for (int i = 0; i < numOfOutput[0]; i += 1){
            String[] modality = new String[1];
            modality[0] = "";
            XDias.GetOutputModalityName(i, modality);
            writeLog("PrepareOutput" , modality[0], DebugLevel.Level3);

            boolean bPrepareSucceed;
            // The built-in "tts" modality is prepared here. Every other name is treated as
            // user-defined and passed to the hook with its name/value contents.
            if (modality[0].equals("tts")){
                //事前処理
                bPrepareSucceed = PrepareTTS(modality[0]);

            }else{
                //事前処理
                int[] numOfOutputContent = new int[1];
                // When a modality has no contents, both arrays stay null, so hooks must accept
                // null arrays.
                XDias.GetNumberOfOutputContent(modality[0], numOfOutputContent);
                writeLog("numOfOutputContent", numOfOutputContent[0], DebugLevel.Level3);

                String[] returnInformationNames = null;
                String[] returnInformationValues = null;

                //Modalityの情報を取得
                if (numOfOutputContent[0] > 0){
                    returnInformationNames = new String[numOfOutputContent[0]];
                    returnInformationValues = new String[numOfOutputContent[0]];
                    for (int j = 0; j < numOfOutputContent[0]; j += 1){
                        String[] name = new String[1];
                        name[0] = "";
                        String[] value = new String[1];
                        value[0] = "";

                        XDias.GetOutputContent(modality[0], j, name, value);
                        returnInformationNames[j] = name[0];
                        returnInformationValues[j] = value[0];

                        writeLog( name[0], value[0], DebugLevel.Level3);
                    }
                }
                writeLog("Call onPrepareUserDefinedOutputModality", DebugLevel.Level3);

                //事前処理
                bPrepareSucceed = onPrepareUserDefinedOutputModality(modality[0], returnInformationNames, returnInformationValues);
            }

            // A false result sends no setup-finished notice. The subclass must then call
            // `notifyOutputModalityPrepared` itself once it is ready.
            if (bPrepareSucceed) {
                //処理完了通知
                writeLog("Preparation completed. Call XDias.SetOneOutputModalitySetupFinishInformation.", DebugLevel.Level3);
                int[] status = new int[1];
                XDias.SetOneOutputModalitySetupFinishInformation(modality[0], status);
            }

        }
        return;
    }

    ///<summary>
    ///TTS実合成・再生準備(非公開メソッド)
    ///</summary>
    private boolean PrepareTTS(String modality){
        // Reads the tts output contents of the current turn into the voice fields, then pushes all
        // five voice settings to `Voehm`, even those not named in this turn.
        writeLog( "PrepareTTS called.", DebugLevel.Level3);
        // A bad number in any content marks preparation as failed but still applies the remaining
        // settings. The setup-finished notice is then withheld by `PrepareOutput`.
        boolean bPrepareSucceed = true;

        //事前処理
        int[] numOfOutputContent = new int[1];
        // Content names are matched case-sensitively, "sentence" through "beepType". Unknown names
        // are only logged.
        XDias.GetNumberOfOutputContent(modality, numOfOutputContent);
        writeLog( "numOfOutputContent", numOfOutputContent[0], DebugLevel.Level3);

        //TTSの設定
        BeepType = 0;
        // Contents are read in order, so a repeated name such as two "sentence" entries keeps the
        // last value.
        for (int s = 0; s < numOfOutputContent[0]; s += 1){
            String[] name = new String[1];
            name[0] = "";
            String[] value = new String[1];
            value[0] = "";
            XDias.GetOutputContent(modality, s, name, value);
            writeLog( name[0], value[0], DebugLevel.Level3);

            //读上句
            if (name[0].equals("sentence")){
                // The sentence is only stored here. It is spoken when the execute request reaches
                // `ExecuteTTS`.
                TTSsentence = value[0];
                continue;

            } else if (name[0].equals("digitReadingMode")) {
                try {
                    DigitReadingMode = Short.parseShort(value[0]);
                } catch (NumberFormatException ignored) {
                    writeLog("digitReadingMode中使用了不正确的数值", DebugLevel.Level3);
                    onShowErrorMessage("digitReadingMode中保存了不正确的数值");
                    bPrepareSucceed = false;
                }
                continue;
            } else if (name[0].equals("volume")) {
                try {
                    VoiceVolume = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                    writeLog("volume中使用了不正确的数值", DebugLevel.Level3);
                    onShowErrorMessage("volume中保存了不正确的数值");
                    bPrepareSucceed = false;
                }
                continue;
            } else if (name[0].equals("speed")) {
                try {
                    VoiceSpeed = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                    writeLog("speed中使用了不正确的数值", DebugLevel.Level3);
                    onShowErrorMessage("speed中保存了不正确的数值");
                    bPrepareSucceed = false;
                }
                continue;
            } else if (name[0].equals("pitch")) {
                try {
                    VoicePitch = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                    writeLog("pitch中使用了不正确的数值", DebugLevel.Level3);
                    onShowErrorMessage("pitch中保存了不正确的数值");
                    bPrepareSucceed = false;
                }
                continue;
            } else if (name[0].equals("warpFactor")) {
                try {
                    VoiceWarpFactor = (float) Double.parseDouble(value[0]);
                } catch (NumberFormatException ignored) {
                    writeLog("warpFactor中使用了不正确的数值", DebugLevel.Level3);
                    onShowErrorMessage("warpFactor中保存了不正确的数值");
                    bPrepareSucceed = false;
                }
                continue;
            } else if (name[0].equals("beepType")) {
                try {
                    BeepType = Short.parseShort(value[0]);
                } catch (NumberFormatException ignored) {
                    writeLog("beepType中使用了不正确的数值", DebugLevel.Level3);
                    onShowErrorMessage("beepType中保存了不正确的数值");
                    bPrepareSucceed = false;
                }
            }
        }

        //VOEHM事前処理
        short[] status = new short[1];
        // Statuses of these setter calls are not checked. An engine rejection of a value leaves
        // the flag computed above as the result.
        Voehm.SetDigitReadingMode(DigitReadingMode, status);
        Voehm.SetVolume(VoiceVolume, status);
        Voehm.SetProsodySpeed(VoiceSpeed, status);
        Voehm.SetPitch(VoicePitch, status);
        Voehm.SetSpectralWarp(VoiceWarpFactor, status);

        //終了処理
        return bPrepareSucceed;
    }

    ///<summary>
    ///出力実施(非公開メソッド)
    ///</summary>
    private void ExecuteOutput(){
        // Handles the `XDias` output-execute request. Each output modality runs, and an immediate
        // finish notice is sent only for those that complete synchronously.
        writeLog( "ExecuteOutput called.", DebugLevel.Level3);

        int[] numOfOutput = new int[1];
        XDias.GetNumberOfOutput(numOfOutput);
        writeLog( "numOfOutput", numOfOutput[0], DebugLevel.Level3);

        //出力の実施
        for (int n = 0; n < numOfOutput[0]; n += 1){
            //該当出力モダリティ名称の取得
            String[] modality = new String[1];
            modality[0] = "";
            XDias.GetOutputModalityName(n, modality);
            writeLog("ExecuteOutput", modality[0], DebugLevel.Level3);

            boolean bSynthesizeSucceed;
            // "tts" and "SaveSpeakerSpecificModel" are handled here. Any other name goes to the
            // user hook with its contents, which are gathered as in `PrepareOutput`.
            if (modality[0].equals("tts")) {
                //TTS再生
                bSynthesizeSucceed = ExecuteTTS(modality[0]);
            } else if (modality[0].equals("SaveSpeakerSpecificModel")) {
                //Speaker Specific Modelの保存
                bSynthesizeSucceed = ExecuteSavingSpeakerSpecificModel(modality[0]);
            } else {
                //事前処理
                int[] numOfOutputContent = new int[1];
                XDias.GetNumberOfOutputContent(modality[0], numOfOutputContent);
                writeLog("numOfOutputContent", numOfOutputContent[0], DebugLevel.Level3);
                String[] returnInformationNames = null;
                String[] returnInformationValues = null;

                //Modalityの情報を取得
                if (numOfOutputContent[0] > 0) {
                    returnInformationNames = new String[numOfOutputContent[0]];
                    returnInformationValues = new String[numOfOutputContent[0]];
                    for (int j = 0; j < numOfOutputContent[0]; j += 1) {
                        String[] name = new String[1];
                        name[0] = "";
                        String[] value = new String[1];
                        value[0] = "";

                        XDias.GetOutputContent(modality[0], j, name, value);
                        returnInformationNames[j] = name[0];
                        returnInformationValues[j] = value[0];

                        writeLog(name[0], value[0], DebugLevel.Level3);
                    }
                }
                writeLog("Call onExecuteUserDefinedOutputModality.", DebugLevel.Level3);
                //ユーザ定義モダリティ出力の実行 (必要ならユーザ側で実装)
                bSynthesizeSucceed = onExecuteUserDefinedOutputModality(modality[0], returnInformationNames, returnInformationValues);
            }
            // `ExecuteTTS` returns false on purpose, so speech is not marked finished here.
            // `VOEHM_OnSpeechCompleted` reports the "tts" finish once playback has ended.
            if (bSynthesizeSucceed){
                //処理完了の通知
                writeLog("Execution completed. Call XDias.SetOneOutputModalityFinishInformation.", DebugLevel.Level3);
                int[] status = new int[1];
                XDias.SetOneOutputModalityFinishInformation(modality[0], status);
            }
        }
        return;
    }

    ///<summary>
    ///TTS実行(非公開メソッド)
    ///完了はVOEHM_OnSpeechCompletedで通知するためfalseを返す
    ///</summary>
    private boolean ExecuteTTS(String modality) {
        // Always false, as its header says. A failed `Speak` call is reported to the user but
        // produces no completion event in this method.
        boolean bSynthesizeSucceed = false;
        writeLog( "ExecuteTTS called.", TTSsentence, DebugLevel.Level3);

        //ローカル変数
        short[] status = new short[1];

        //音声合成・再生の実施
        Voehm.Speak(TTSsentence, BeepType, (short) 1, status);
        // The last argument 1 is passed as the playing option, and `BeepType` comes from the
        // latest `PrepareTTS`.
        if (status[0] != 0) onShowErrorMessage("语音合成再生失败了");
        writeLog( "VOEHM_AK.Speak called.", status[0], DebugLevel.Level3);

        //終了処理
        return bSynthesizeSucceed;
    }


    ///<summary>
    ///Speaker Specific Model保存(非公開メソッド)
    ///</summary>
    private boolean ExecuteSavingSpeakerSpecificModel(String modality) {
        // Saves each model marked by a successful enrollment and stops at the first failing save.
        // Unmarked models are skipped, so with no enrollment this returns true without saving
        // anything.
        writeLog( "ExecuteSavingSpeakerSpecificModel called.", DebugLevel.Level3);
        boolean bExecuteSucceed = true;

        short[] status = new short[1];
        // Scans all 100 flag slots in index order. A save failure at index 3 leaves indexes 4 to
        // 99 unsaved.
        for (int m = 0; m < EnrollingModelFlag.length; m += 1) {
            if (EnrollingModelFlag[m]) {
                Voehm.SaveSpeakerSpecificAcousticModel((short)m, status);
                writeLog("VOEHM_AK.SaveSpeakerSpecificAcousticModel(" + m + ") called.", status[0], DebugLevel.Level3);
                if (status[0] != 0) {
                    onShowErrorMessage("在特定语音声学模型保存中失败了");
                    bExecuteSucceed = false;
                    break;
                }
            }
        }
        return bExecuteSucceed;
    }

    ///<summary>
    ///入力準備実施(非公開メソッド)
    ///</summary>
    private void PrepareInput(){
        // Handles the input-setup request. It mirrors `PrepareOutput` but also collects the names
        // of the contents the input must deliver.
        writeLog( "PrepareInput called.", DebugLevel.Level3);

        int j;
        boolean bRegistSucceed;
        int[] numOfInput = new int[1];
        XDias.GetNumberOfInput(numOfInput);
        writeLog( "numOfInput", numOfInput[0], DebugLevel.Level3);

        //入力の準備
        for (int x = 0; x < numOfInput[0]; x += 1){
            //該当入力モダリティ名称の取得
            String[] modality = new String[1];
            modality[0] = "";
            XDias.GetInputModalityName(x, modality);
            writeLog("PrepareInput ", modality[0], DebugLevel.Level3);

            //事前処理
            if (modality[0].equals("recognizer")){
                // The built-in recognizer is set up through the overridable `onPrepareRecognizer`,
                // which activates grammars and configures voice saving.
                bRegistSucceed = onPrepareRecognizer(modality[0]);

            }else{
                //処理（ユーザ定義モダリティ入力の事前処理）
                int[] numOfInfo = new int[1];
                XDias.GetNumberOfInformationForTheInputModality(modality[0], numOfInfo);
                writeLog( "numOfInfo", numOfInfo[0], DebugLevel.Level3);

                String[] returnInformationNames = null;
                String[] returnInformationValues = null;

                //Modalityの情報を取得
                if (numOfInfo[0] > 0){
                    returnInformationNames = new String[numOfInfo[0]];
                    returnInformationValues = new String[numOfInfo[0]];
                    for (j = 0; j < numOfInfo[0]; j += 1){
                        String[] infoName = new String[1];
                        infoName[0] = "";
                        String[] infoValue = new String[1];
                        infoValue[0] = "";

                        XDias.GetInformationForTheInputModality(modality[0], j, infoName, infoValue);
                        returnInformationNames[j] = infoName[0];
                        returnInformationValues[j] = infoValue[0];

                        writeLog(infoName[0], infoValue[0], DebugLevel.Level3);
                    }
                }

                String[] requiredInputContentNames = null;
                int[] numOfRequiredInputContent = new int[1];
                // Required content names tell the user hook what it must later return through
                // `notifyUserDefinedInputModalityFinished`. The array stays null when none are
                // required.
                XDias.GetNumberOfRequiredInputContent(modality[0], numOfRequiredInputContent);
                writeLog("numOfRequiredInputContent", numOfRequiredInputContent[0], DebugLevel.Level3);
                //必须的输入内容的取得
                if (numOfRequiredInputContent[0] > 0){
                    requiredInputContentNames = new String[numOfRequiredInputContent[0]];
                    for (j = 0; j < numOfRequiredInputContent[0]; j += 1){
                        String[] inputContentName = new String[1];
                        inputContentName[0] = "";
                        XDias.GetRequiredInputContentName(modality[0], j, inputContentName);
                        requiredInputContentNames[j] = inputContentName[0];

                        writeLog(inputContentName[0], DebugLevel.Level3);
                    }
                }
                writeLog("Call onPrepareUserDefinedInputModality", modality[0], DebugLevel.Level3);

                //ユーザー定義モダリティの入力事前処理 (必要ならユーザ側で実装)
                bRegistSucceed = onPrepareUserDefinedInputModality(modality[0], returnInformationNames, returnInformationValues, requiredInputContentNames);
            }

            // A false result withholds the setup-finished notice. The subclass can send it later
            // through `notifyInputModalityPrepared`.
            if (bRegistSucceed){
                //処理完了の通知
                writeLog("Preparation completed. Call XDias.SetOneInputModalitySetupFinishInformation", DebugLevel.Level3);
                int[] status = new int[1];
                XDias.SetOneInputModalitySetupFinishInformation(modality[0], status);
            }
        }
        return;
    }


    ///<summary>
    ///已登记语法激活（非公开方法）
    ///</summary>
    private boolean ActivateRegisteredGrammar() {
        // Sets the active grammar set for the next recognition: everything off, rejection on, then
        // each grammar the dialog manager lists is switched on or reloaded.
        writeLog("ActivateRegisteredGrammar called.", DebugLevel.Level3);

        short[] status = new short[1];

        //Rejection以外の全Grammarを一旦非アクティブにする
        for (short activatingGrammarIndex = 0; activatingGrammarIndex < GrammarIndex_Rejection; activatingGrammarIndex++) {
            // Slots 0 to 98 are switched off one by one, whether or not they hold a grammar.
            // Statuses are ignored here.
            Voehm.ActivateViterbiObject(activatingGrammarIndex, (short) 0, status);
        }
        // Rejection stays active in every recognition, so unmatched speech can still resolve to
        // the rejection entry.
        Voehm.ActivateViterbiObject((short) GrammarIndex_Rejection, (short) 1, status);
        writeLog("activatingGrammarIndex：", GrammarIndex_Rejection, DebugLevel.Level3);

        //必要なものを対話管理エンジンからアクティベーション
        activatedGrammarListOfTheCurrentScene.clear();

        int[] numOfActivatingGrammar = new int[1];

        // The grammars to activate come from the current scene in `XDias`. They are addressed by
        // their own slot index, not by list position.
        XDias.GetNumberOfActivateGrammar(numOfActivatingGrammar);

        for (int i = 0; i < numOfActivatingGrammar[0]; i++) {
            //Viterbi Objectのアクティベーション

            short[] viterbiIndex = new short[1];
            viterbiIndex[0] = -1;
            String[] grammarType = new String[1];
            grammarType[0] = "";
            String[] grammarLabel = new String[1];
            grammarLabel[0] = "";
            boolean[] doReload = new boolean[1];
            doReload[0] = false;

            // Each call returns the slot index, type, label and a reload flag. The label is added
            // to the logged active list before any activation is tried.
            XDias.GetInformationOfActivateGrammar(i, viterbiIndex, grammarType, grammarLabel, doReload);
            activatedGrammarListOfTheCurrentScene.add(grammarLabel[0]);
            writeLog("activatingGrammarIndex：", i, DebugLevel.Level1);
            writeLog("viterbiIndex：", viterbiIndex[0], DebugLevel.Level1);
            writeLog("grammarType：", grammarType[0], DebugLevel.Level1);
            writeLog("grammarLabel：", grammarLabel[0], DebugLevel.Level1);
            writeLog("doReload：", doReload[0], DebugLevel.Level1);

            //リロード指定のDBGrammarのみ再読み込みする。それ以外はアクティベーションする

            if (grammarType[0].equals("DBGrammar") && doReload[0]) {
                //Grammar読み込み。
                String[] message = new String[1];
                message[0] = "";
                // A DB grammar flagged for reload is loaded again from its tables and recompiled
                // in place. On failure the detailed message from `LoadDBGrammar` is replaced by a
                // generic reload message.
                if (!LoadDBGrammar(viterbiIndex[0], grammarLabel[0], message)) {
                    message[0] = grammarLabel[0] + "语法的再读取时失败了";
                    onShowErrorMessage(message[0]);
                    writeLog(message[0], DebugLevel.Level3);
                    return false;
                }

                //Grammar Object作成
                Voehm.CreateGrammar(viterbiIndex[0], status);
                writeLog("VOEHM.CreateGrammar called", status[0], DebugLevel.Level3);
                if (status[0] != 0) {
                    message[0] = grammarLabel[0] + "语法的再构筑中失败了";
                    onShowErrorMessage(message[0]);
                    writeLog(message[0], DebugLevel.Level3);
                    return false;
                }

            } else {
                // Non-reloaded grammars are switched on in their slot. The first failure aborts,
                // leaving earlier grammars active and later ones inactive.
                Voehm.ActivateViterbiObject(viterbiIndex[0], (short) 1, status);
                writeLog("VOEHM_AK.ActivateViterbiObject for " + grammarType[0], status[0], DebugLevel.Level3);
                if (status[0] != 0) {
                    onShowErrorMessage("viterbiIndex:" + viterbiIndex[0] + " activation Failed:" + Integer.toString(status[0]));
                    return false;

                }
            }
        }
        return true;
    }
    ///<summary>
    ///入力実施(非公開メソッド)
    ///</summary>
    private void ExecuteInput(){
        // Handles the input-execute request. Modalities run in order, and the finished notice goes
        // only to those that complete at once.
        int l;
        boolean bExecuteSucceed;
        writeLog( "ExecuteInput called." , DebugLevel.Level3);

        int[] numOfInput = new int[1];
        XDias.GetNumberOfInput(numOfInput);
        writeLog( "numOfInput", numOfInput[0], DebugLevel.Level3);

        //入力の実施
        for (int y = 0; y < numOfInput[0]; y += 1){
            //該当入力モダリティ名称の取得
            String[] modality = new String[1];
            modality[0] = "";
            XDias.GetInputModalityName(y, modality);
            writeLog("ExecuteInput", modality[0], DebugLevel.Level3);

            // "recognizer" and "Enroll" are built in. Other names go to the user hook with their
            // information pairs and required content names.
            if (modality[0].equals("recognizer")) {
                bExecuteSucceed = ExecuteRecognizer(modality[0]);
            } else if (modality[0].equals("Enroll")) {
                // Enrollment reports its result through `XDias` input content. It counts as
                // finished here only when training succeeded.
                bExecuteSucceed= ExecuteEnroll(modality[0]);
            } else{
                //処理
                int[] numOfInfo = new int[1];
                XDias.GetNumberOfInformationForTheInputModality(modality[0], numOfInfo);
                writeLog( "numOfInfo", numOfInfo[0], DebugLevel.Level3);

                String[] returnInformationNames = null;
                String[] returnInformationValues = null;

                //Modalityの情報を取得
                if (numOfInfo[0] > 0){
                    returnInformationNames = new String[numOfInfo[0]];
                    returnInformationValues = new String[numOfInfo[0]];
                    for (int k = 0; k < numOfInfo[0]; k += 1){
                        String[] infoName = new String[1];
                        infoName[0] = "";
                        String[] infoValue = new String[1];
                        infoValue[0] = "";

                        XDias.GetInformationForTheInputModality(modality[0], k, infoName, infoValue);
                        returnInformationNames[k] = infoName[0];
                        returnInformationValues[k] = infoValue[0];

                        writeLog( infoName[0], infoValue[0], DebugLevel.Level3);
                    }
                }

                String[] requiredInputContentNames = null;
                int[] numOfRequiredInputContent = new int[1];
                XDias.GetNumberOfRequiredInputContent(modality[0], numOfRequiredInputContent);
                writeLog("numOfRequiredInputContent", numOfRequiredInputContent[0], DebugLevel.Level3);
                //必须输入的信息的取得
                if (numOfRequiredInputContent[0] > 0){
                    requiredInputContentNames = new String[numOfRequiredInputContent[0]];
                    for (l = 0; l < numOfRequiredInputContent[0]; l += 1){
                        String[] requiredInputContentName = new String[1];
                        requiredInputContentName[0] = "";
                        XDias.GetRequiredInputContentName(modality[0], l, requiredInputContentName);
                        requiredInputContentNames[l] = requiredInputContentName[0];
                        writeLog(requiredInputContentName[0], DebugLevel.Level3);
                    }
                }
                writeLog("Call onExecuteUserDefinedInputModality", DebugLevel.Level3);

                //用户自定义输入模态的输入执行 (如果需要,请用户方实现)
                bExecuteSucceed =
                        onExecuteUserDefinedInputModality(modality[0], returnInformationNames, returnInformationValues, requiredInputContentNames);
            }

            // The recognizer returns false so that `onSpeechRecognitionCompleted` can send its
            // finish notice. The default user hook also returns false, leaving completion to
            // `notifyUserDefinedInputModalityFinished`.
            if (bExecuteSucceed){
                //処理完了の通知
                writeLog( "Execution of input modality completed. Call XDias.SetOneInputModalityFinishInformation." , DebugLevel.Level3);
                int[] status = new int[1];
                XDias.SetOneInputModalityFinishInformation(modality[0], status);
            }
        }
        return ;
    }

    ///<summary>
    ///音声認識実行(非公開メソッド)
    ///完了はVOEHM_OnRecognitionCompletedで通知するためfalseを返す
    ///</summary>
    private boolean ExecuteRecognizer(String modality) {
        // Starts streaming recognition and returns right away. The result arrives through
        // `VOEHM_OnRecognitionCompleted`.
        writeLog("ExecuteRecognizer called.", DebugLevel.Level3);
        boolean bExecuteSucceed = false;

        //変数の初期化
        short[] status = new short[1];

        //DIASから認識のタイムアウト時間を取得
        int[] timeoutMilliSecond = new int[1];
        // The timeout in milliseconds comes from the current scene and is passed unchanged to
        // `RecognizeStream`.
        XDias.GetRecognitionTimeOutMilliSecond(timeoutMilliSecond);
        writeLog("timeoutMilliSecond", timeoutMilliSecond[0], DebugLevel.Level3);

        // Resets the peak level, so the value logged with the result covers only this
        // recognition's audio.
        maxAmplitudeOfTheSoundFile = 0;

        // The second argument 0 is passed as given. A non-zero status is shown, but no completion
        // event is produced here, so the input waits on `XDias`.
        Voehm.RecognizeStream(timeoutMilliSecond[0], 0, status);

        writeLog("VOEHM_AK.RecognizeStream called.", status[0], DebugLevel.Level3);
        if (status[0] != 0) onShowErrorMessage("语音识别失败了");

        //終了処理
        return bExecuteSucceed;
    }

    ///<summary>
    ///話者学習の実行(非公開メソッド)
    ///</summary>
    private boolean ExecuteEnroll(String modality){
        //処理
        writeLog("ExecuteEnroll called.", DebugLevel.Level3);
        // Trains a speaker model from one spoken word, described by the modality's information
        // pairs. The outcome is returned to `XDias` as the "Enroll" content "true" or "false".
        boolean bExecuteSucceed = true;

        //モダリティ情報の取得
        int[] numOfInfo = new int[1];
        numOfInfo[0] = 0;
        XDias.GetNumberOfInformationForTheInputModality(modality, numOfInfo);
        writeLog("numOfInfo", numOfInfo[0], DebugLevel.Level3);

        String wordSpelling = "";
        String wordPronunciation = "";
        String wordAccentPattern = "";
        int speakerID = 0;
        int modelIndex = 0;
        String[] name = new String[1];
        String[] value = new String[1];
        //値の設定
        for (int i = 0; i < numOfInfo[0]; i += 1){
            name[0] = "";
            value[0] = "";

            XDias.GetInformationForTheInputModality(modality, i, name, value);
            writeLog( name[0], value[0], DebugLevel.Level3);

            // Missing or unparsable indexes stay 0, so a bad `EnrollingModelIndex` trains model 0
            // and a bad speaker ID uses speaker 0.
            if (name[0].equals("EnrollingModelIndex")) {
                try {
                    modelIndex = Integer.parseInt(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("EnrollingSpeakerID")) {
                try {
                    speakerID = Integer.parseInt(value[0]);
                } catch (NumberFormatException ignored) {
                }
            } else if (name[0].equals("EnrollingWordLanguage")) {
                wordPronunciation = value[0];
            } else if (name[0].equals("EnrollingWordModel")) {
                wordAccentPattern = value[0];
            } else if (name[0].equals("EnrollingWordSpelling")) {
                wordSpelling = value[0];
            }
        }

        //学习の実施
        short[] status = new short[1];
        String[] resultValue = new String[1];
        resultValue[0] = "";
        // An empty spelling skips training entirely. It is then reported as "false" without any
        // engine call.
        if ((wordSpelling != null) && !wordSpelling.isEmpty()){
            //发声者的学习
            Voehm.EnrollBySpelling((short)modelIndex, (short) speakerID, wordSpelling, wordPronunciation, wordAccentPattern, status);
            writeLog("VOEHM_AK.EnrollBySpelling called.", status[0], DebugLevel.Level3);
        }
        // Only a non-empty spelling with a zero status marks the model for saving. The flag makes
        // `ExecuteSavingSpeakerSpecificModel` store it later in the scenario.
        if ((wordSpelling != null) && !wordSpelling.isEmpty() && (status[0] == 0)) {
            //メモリに保持
            EnrollingModelFlag[modelIndex] = true;
            resultValue[0] = "true";
        } else {
            resultValue[0] = "false";
            bExecuteSucceed = false;
        }

        //結果を返す
        XDias.SaveInputModalityInputContent("Enroll", resultValue[0]);

        //終了処理
        return bExecuteSucceed;
    }

    /**
     * Builds grammar slot `i` from every database path and table pair that `XDias` lists for the
     * label. On success it records a tab-separated block for the recognition log; on the first
     * failing table it writes a message and returns false.
     */
    private boolean LoadDBGrammar(int i, String grammarLabel, String[] message) {
        writeLog("LoadDBGrammar called", DebugLevel.Level3);

        //変数定義
        boolean bSuccessful = true;

        //Grammar情報取得
        ArrayList<String> dbPaths = new ArrayList<>();
        ArrayList<String> tableNames = new ArrayList<>();

        writeLog("grammarLabel", grammarLabel, DebugLevel.Level3);

        // The two lists are filled in parallel, and entry j of each forms one pair. The count
        // comes from the path list.
        XDias.GetDBPathAndTableOfGrammar(grammarLabel, dbPaths, tableNames);
        int count = dbPaths.size();

        StringBuffer sb;
        // Block header. For slot 2 with label "city" it reads "grammarIndex: 2\tcity\n", followed
        // by a "dbPath\ttableName" line.
        sb = new StringBuffer("grammarIndex: " + i + "\t" + grammarLabel + "\n");

        sb.append("dbPath\ttableName\n");
        for (int j = 0; j < count; ++j) {
            short[] status = new short[1];
            status[0] = 0;
            short[] viterbiIndex = new short[1];
            // A new one-element slot array is made for each table, so every pair addresses the
            // same slot `i`.
            viterbiIndex[0] = (short) (i);
            Voehm.InitializeGrammarDB(viterbiIndex, grammarLabel, dbPaths.get(j), tableNames.get(j), status);
            // Rows after the first get a leading newline, so the block ends without a trailing
            // newline. `LoadGrammar` appends one when printing.
            sb.append((j > 0 ? "\n" : "") + dbPaths.get(j) + "\t" + tableNames.get(j));

            writeLog("VOEHM.InitializeGrammarDB called", status[0], DebugLevel.Level3);
            writeLog("grammarLabel", grammarLabel, DebugLevel.Level3);
            writeLog("dbPaths(" + j + ")", dbPaths.get(j), DebugLevel.Level3);
            writeLog("tableNames(" + j + ")", tableNames.get(j), DebugLevel.Level3);
            if (status[0] != 0) {
                //Grammarでエラー発生
                message[0] = grammarLabel + "语法的加载(Load)失败了";
                bSuccessful = false;
                break;
            }
        }

        //TAB区切りのログ
        if (bSuccessful) grammarInformationLogs.add(sb.toString());

        //処理
        return bSuccessful;

    }

    /**
     * Builds an instant grammar in slot `i` from the word list in `XDias`. Speech is spotted
     * between an entry garbage and an exit garbage, so extra sound before and after a word can
     * still match.
     */
    private boolean LoadInstantGrammar(int i, String grammarLabel, String[] message) {
        //ローカル変数
        boolean bSuccessful = true;
        short[] viterbiIndex = new short[1];
        viterbiIndex[0] = (short) (i);
        short[] status = new short[1];
        status[0] = 0;

        //InitializeGrammar
        int[] StartPointID = new int[1];
        int[] EndPointID = new int[1];
        int[] StartPointID_sub = new int[1];

        StartPointID[0] = 0;
        EndPointID[0] = 0;
        StartPointID_sub[0] = 0;
        // The arguments 0 and 3 are passed as given. The engine returns an entry point, an end
        // point and a base ID for internal points.
        Voehm.InitializeGrammar(viterbiIndex, grammarLabel, (short) 0, 3, StartPointID, EndPointID, StartPointID_sub, status);
        // Three consecutive IDs are derived from the returned base. With base 10: start 10, end
        // 11, exit 12.
        int malloc_start_start_id = StartPointID_sub[0];
        int malloc_end_start_id = StartPointID_sub[0] + 1;
        int malloc_exit_start_id = StartPointID_sub[0] + 2;
        writeLog("VOEHM_AK.InitializeGrammar called", status[0], DebugLevel.Level3);
        if (status[0] != 0) {
            message[0] = grammarLabel + "语法的初期化失败了";
            bSuccessful = false;
            return bSuccessful;
        }

        //Garbageの登録
        Voehm.RegisterGarbage(viterbiIndex[0], "EntryGarbage", "", "", -1, 0, malloc_start_start_id, malloc_end_start_id, SpottingGarbageParameter, status);
        // The entry garbage spans start to end (10 to 11 in that example), and uses
        // `SpottingGarbageParameter` rather than the rejection value.
        if (status[0] != 0) {
            message[0] = grammarLabel + "的EntryGarbage的登录失败了";
            return false;
        }
        // The exit garbage spans the exit point (12) to the grammar's end point. Every word below
        // is placed between IDs 11 and 12.
        Voehm.RegisterGarbage(viterbiIndex[0], "ExitGarbage", "", "", -1, 0, malloc_exit_start_id, EndPointID[0], SpottingGarbageParameter, status);
        if (status[0] != 0) {
            message[0] = grammarLabel + "的ExitGarbage的登录失败了";
            return false;
        }

        // RegisterWord
        int[] numOfWords = new int[1];
        // With zero words, only the two garbage paths are registered and the grammar still counts
        // as loaded.
        XDias.GetNumberOfWordsOfInstantGrammar(grammarLabel, numOfWords);
        // Block header in the same form as `LoadDBGrammar`, followed by "label\tspelling" rows.
        StringBuffer sb = new StringBuffer("grammarIndex: " + i + "\t" + grammarLabel + "\n");
        sb.append("label\tspelling\n");
        //Word 登録
        for (int wordIndex = 0; wordIndex < numOfWords[0]; wordIndex++) {

            //変数の初期化

            String[] label = new String[1];
            label[0] = "";
            String[] spelling = new String[1];
            spelling[0] = "";
            String[] pronunciation = new String[1];
            pronunciation[0] = "";
            int[] appID = new int[1];
            String[] model = new String[1];
            model[0] = "";

            // `appID` is not pre-set, so it starts at Java's default 0 if `XDias` leaves it
            // unwritten.
            XDias.GetWordOfInstantGrammar(grammarLabel, wordIndex, label, spelling, pronunciation, appID, model);
            writeLog("XDias_AK.GetWord called.", DebugLevel.Level3);
            writeLog("label", label[0], DebugLevel.Level3);
            writeLog("spelling", spelling[0], DebugLevel.Level3);
            writeLog("pronunciation", pronunciation[0], DebugLevel.Level3);
            writeLog("appID", appID[0], DebugLevel.Level3);
            writeLog("model", model[0], DebugLevel.Level3);

            // Word IDs are assigned as `wordIndex + 1`, so the first word gets ID 1. The word's
            // `appID` becomes its application data, later visible in recognition results.
            Voehm.RegisterWord(viterbiIndex[0], label[0], spelling[0], pronunciation[0], "", model[0], wordIndex + 1, appID[0], 0, 0, malloc_end_start_id, malloc_exit_start_id, status);
            writeLog("VOEHM_AK.RegisterWord called.", status[0], DebugLevel.Level3);
            if (status[0] != 0) {
                message[0] = grammarLabel + "的" + label[0] + "单词的登录失败了";
                bSuccessful = false;
                break;
            } else {
                // Rows are added only for registered words, with a leading newline after the
                // first.
                sb.append((wordIndex > 0 ? "\n" : "") + label[0] + "\t" + spelling[0]);
            }
        }


        //TAB区切りのログ
        if (bSuccessful) grammarInformationLogs.add(sb.toString());

        return bSuccessful;
    }



    /**
     * Only logs the new scene's name. A separator line marks scene boundaries in the log.
     */
    @Override
    public final void XDias_OnSceneStart(String sceneName) {
        // Every `XDias` handler begins with this check, so events arriving after `unloadEngine` do
        // nothing.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_OnSceneStart" , DebugLevel.Level3);
        writeLog("================================================", DebugLevel.Level3);
        writeLog( "sceneName", sceneName, DebugLevel.Level3);

        return;
    }

    ///<summary>
    ///输出准备依赖的处理开始请求事件
    ///</summary>
    @Override
    public final void XDias_OnOutputSetupRequestDetected(int completedOperationCode) {
        // Starts the output-setup phase of the current turn through `PrepareOutput`.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_OnOutputSetupRequestDetected", DebugLevel.Level3);

        //出力の事前処理実施
        PrepareOutput();

        return;
    }

    ///<summary>
    ///输入准备依赖的处理开始请求事件
    ///</summary>
    @Override
    public final void XDias_OnInputSetupRequestDetected(int completedOperationCode) {
        // Starts the input-setup phase through `PrepareInput`.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog("EVENT : XDias_AK.XDias_OnInputSetupRequestDetected", DebugLevel.Level3);

        //入力の事前処理実施
        PrepareInput();

        return;
    }

    ///<summary>
    ///输出执行依赖的处理开始请求事件
    ///</summary>
    @Override
    public final void XDias_OnOutputExecuteRequestDetected(int completedOperationCode) {
        // Starts the output-execute phase through `ExecuteOutput`.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_onOutputExecuteRequestDetected" , DebugLevel.Level3);

        //出力を実施
        ExecuteOutput();

        return;
    }

    ///<summary>
    ///完成通知受信（输出的情况）
    ///</summary>
    @Override
    public final void XDias_OnOutputCompleted(int completedOperationCode) {
        // Passes the completion code through to the subclass hook without other processing.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_OnOutputCompleted" , DebugLevel.Level3);

        //ユーザ実装部分呼び出し
        onOutputCompleted(completedOperationCode);

        return;
    }

    ///<summary>
    ///输入执行依赖的处理开始请求事件
    ///</summary>
    @Override
    public final void XDias_OnInputExecuteRequestDetected(int completedOperationCode) {
        // Starts the input-execute phase through `ExecuteInput`.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog("EVENT : XDias_AK.XDias_OnInputExecuteRequestDetected", DebugLevel.Level3);

        //入力を実施
        ExecuteInput();

        return;
    }

    ///<summary>
    ///完成通知受信（输入的情况）
    ///</summary>
    @Override
    public final void XDias_OnInputCompleted(int completedOperationCode) {
        // Forwards the input completion code to the subclass hook.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_OnInputCompleted", DebugLevel.Level3);

        //ユーザ実装部分呼び出し
        onInputCompleted(completedOperationCode);

        return;
    }

    ///<summary>
    ///输出与输入的处理（ＴＴＳ处理，语音识别处理）结束通知
    ///</summary>
    @Override
    public final void XDias_OnInputOutputCompleted(int completedOperationCode) {
        // When `XDias` signals the end of a turn, any remaining speech and recognition are stopped
        // before the dialog continues, so leftover audio does not overlap the next turn.
        if (XDias == null) return;

        short[] status = new short[1];
        //音声の入出力を停止
        Voehm.QuitSpeaking(status);
        // Both quits run before `ExecuteDialog`, so the next turn starts with idle audio.
        Voehm.QuitRecognition(status);
        writeLog( "EVENT : XDias_AK.XDias_OnInputOutputCompleted", DebugLevel.Level3);

        //対話管理の再開
        XDias.ExecuteDialog();

        return;
    }

    ///<summary>
    ///シナリオ中断依頼を検知
    ///</summary>
    @Override
    public final void XDias_OnOutputQuitRequestDetected(int dummy) {
        // The quit request is only forwarded. Stopping anything is left to the subclass.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_OnOutputQuitRequestDetected", DebugLevel.Level3);

        //ユーザ実装部分呼び出し
        onOutputQuitRequestDetected(dummy);
        return;
    }

    ///<summary>
    ///シナリオが最後まで実行された場合
    ///</summary>
    @Override
    public final void XDias_OnScenarioFinishDetected(int dummy) {
        // Forwarded as `onScenarioCompleted`, without the code argument.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_OnScenarioFinishDetected", DebugLevel.Level3);

        //アプリへのコールバック
        onScenarioCompleted();

        return;
    }

    ///<summary>
    ///シナリオの切り替わりの検知
    ///</summary>
    @Override
    public final void XDias_OnScenarioChangeDetected(int dummy) {
        // When the scenario switches, the recognition log gets a blank line and the new scenario
        // name. Grammars and parameters are then rebuilt before the dialog continues.
        if (XDias == null) return;

        //新しいシナリオ名を認識結果ログに出力
        writeVoiceRecognitionLog("", false);
        // Filled by `GetCurrentScenarioName`. The scene number is not used afterwards.
        int[] sceneNumber = new int[1];
        sceneNumber[0] = -1;
        String[] name = new String[1];
        name[0] = "";

        XDias.GetCurrentScenarioName(name, sceneNumber);
        writeVoiceRecognitionLog(name[0], false);

        //イベントをダンプ
        writeLog( "EVENT : XDias_AK.XDias_onScenarioChangeDetected", DebugLevel.Level3);

        //Grammarのロード
        boolean loaded = ScenarioLoaded();
        // The rebuild runs `SetApplicationParameters`, which may reopen the log files, so this
        // line can land in a newly opened file.
        writeLog("OnScenarioLoaded called", loaded, DebugLevel.Level3);

        // On failure the dialog is not resumed and the subclass hook is not called. Recovery is
        // left to the caller.
        if (loaded){
            onScenarioChangeDetected(dummy);
        } else{
            onShowErrorMessage("对于业务处理（步骤）变更事件,读取新的业务处理（步骤）时失败了");
            return;
        }

        writeLog("onScenarioChanged called", dummy, DebugLevel.Level3);

        //対話管理再開始
        XDias.ExecuteDialog();
        writeLog("XDias_AK.ExecuteDialog called", DebugLevel.Level3);

        //終了処理
        return;
    }

    ///<summary>
    ///在XDIAS中检测到错误的情况
    ///</summary>
    @Override
    public final void XDias_OnError(String message) {
        // Errors reported by `XDias` are prefixed with "XDias on error: " before being shown.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog("EVENT : XDias_AK.XDias_OnError", message, DebugLevel.Level3);
        onShowErrorMessage("XDias on error: " + message);

        return;
    }

    ///<summary>
    ///以防XDIAS出现警告消息，控制器显示警告消息
    ///</summary>
    @Override
    public final void XDias_OnWarning(String message) {
        // Warnings pass through without a prefix.
        if (XDias == null) return;

        //イベントをダンプ
        writeLog("EVENT : XDias_AK.XDias_OnWarning", message, DebugLevel.Level3);
        onShowWarningMessage(message);

        return;
    }

    ///<summary>
    ///音声認識完了イベント
    ///</summary>
    @Override
    public final void VOEHM_OnRecognitionCompleted(int resultFlag) {
        // Every `VOEHM_*` handler checks `Voehm`, so engine events after `unloadEngine` are
        // ignored.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog( "EVENT : VOEHM_AK.VOEHM_OnRecognitionCompleted", DebugLevel.Level3);

        //音声認識結果の処理
        onSpeechRecognitionCompleted(resultFlag);

        return;
    }

    ///<summary>
    ///VOEHMにおいて音声の区間検出が行われた時のイベント
    ///</summary>
    @Override
    public final void VOEHM_OnSpeechStateChanged(int speechState) {
        // Forwards the speech detection state to the subclass hook.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog("EVENT : VOEHM_AK.VOEHM_OnSpeechStateChanged", DebugLevel.Level3);

        onSpeechStateChanged(speechState);

        return;
    }

    ///<summary>
    ///音声合成・再生の完了通知
    ///</summary>
    @Override
    public final void VOEHM_OnSpeechCompleted(int completedOperationCode) {
        // Ends a "tts" output begun by `ExecuteTTS` and also `playSoundFile` playback, because
        // both run through `Speak`.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog("EVENT : VOEHM_AK.VOEHM_OnSpeechCompleted", DebugLevel.Level3);

        //出力完了を通知
        int[] status = new int[1];
        // This notice is what lets `XDias` consider the tts output finished, since `ExecuteOutput`
        // deliberately did not send it.
        XDias.SetOneOutputModalityFinishInformation("tts", status);

        onSpeechCompleted(completedOperationCode);

        return;
    }

    ///<summary>
    ///录音完成
    ///</summary>
    @Override
    public final void VOEHM_OnRecordingCompleted(int completedOperationCode) {
        // Reports the end of a `startRecording` session to the subclass.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog("EVENT : VOEHM_AK.VOEHM_OnRecordingCompleted", DebugLevel.Level3);

        onRecordingCompleted(completedOperationCode);

        return;
    }

    /**
     * Unlike the other handlers, this one writes no log line, since level reports can be frequent.
     */
    @Override
    public final void VOEHM_OnSoundLevel(int soundLevel) {
        // Keeps a running peak. Levels 12, 40, 25 leave `maxAmplitudeOfTheSoundFile` at 40 until
        // `ExecuteRecognizer` resets it.
        if (Voehm == null) return;

        //最大振幅を記録
        if (soundLevel > maxAmplitudeOfTheSoundFile)
            maxAmplitudeOfTheSoundFile = soundLevel;

        onSoundLevel(soundLevel);

        return;
    }

    ///<summary>
    ///タイマーイベント
    ///</summary>
    @Override
    public final void VOEHM_OnTimer(int timerId) {
        // Passes the timer ID through to the subclass.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog("EVENT : VOEHM_AK.VOEHM_OnTimer", DebugLevel.Level3);

        onTimer(timerId);

        return;
    }

    ///<summary>
    ///エラー通知
    ///</summary>
    @Override
    public final void VOEHM_OnError(String message) {
        // Engine errors go to the same hook as controller errors.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog("EVENT : VOEHM_AK.VOEHM_OnError", message, DebugLevel.Level3);

        //エラー表示
        onShowErrorMessage(message);

        return;
    }

    ///<summary>
    ///致命的エラー通知
    ///</summary>
    @Override
    public final void VOEHM_OnFatalError(String message) {
        // Fatal errors use a separate hook, so a subclass can react more strongly, for example by
        // stopping the dialog.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog( "EVENT : VOEHM_AK.VOEHM_OnFatalError", message, DebugLevel.Level3);

        onShowFatalErrorMessage(message);

        return;
    }

    ///<summary>
    ///警告通知
    ///</summary>
    @Override
    public void VOEHM_OnWarning(String message) {
        // Unlike the other handlers this one is not `final`, so a subclass may override it
        // directly.
        if (Voehm == null) return;

        //イベントをダンプ
        writeLog( "EVENT : VOEHM_AK.VOEHM_OnWarning", message, DebugLevel.Level3);

        onShowWarningMessage(message);
    }

    ///<summary>
    ///ユーザ定義したパラメータをセット
    ///</summary>
    protected void onSetEachUserParameter(String parameterName, String parameterValue) {
        // Receives every application parameter that `SetApplicationParameters` does not handle
        // itself. The default only logs it.
        writeLog("onSetEachUserParameter called", DebugLevel.Level3);
        writeLog(parameterName, parameterValue, DebugLevel.Level3);
    }

    ///<summary>
    ///ユーザ定義出力モダリティの準備
    ///</summary>
    protected boolean onPrepareUserDefinedOutputModality(String modality, String[] propertyKeys, String[] propertyValues) {
        // The default accepts every user-defined output at once, so `PrepareOutput` reports its
        // setup as finished.
        writeLog("onPrepareUserDefinedOutputModality called", DebugLevel.Level3);
        writeLog("modality", modality, DebugLevel.Level3);
        return true;
    }

    ///<summary>
    ///ユーザ定義出力モダリティの実行
    ///</summary>
    protected boolean onExecuteUserDefinedOutputModality(String modality, String[] propertyKeys, String[] propertyValues) {
        // The default returns true, so `ExecuteOutput` marks the output finished at once.
        writeLog("onExecuteUserDefinedOutputModality called", DebugLevel.Level3);
        writeLog("modality", modality, DebugLevel.Level3);
        return true;
    }

    ///<summary>
    ///识别事前处理
    ///</summary>
    protected boolean onPrepareRecognizer(String modality) {
        // A failed activation stops the rest of the setup, and `PrepareInput` then sends no
        // setup-finished notice.
        writeLog("onPrepareRecognizer called.", DebugLevel.Level3);

        //Active Grammarのみをアクティベート
        if (!ActivateRegisteredGrammar()) return false;

        //ＤＩＡＳから自動認識再開用の単語の取得
        String[] autoRejectionWord = new String[1];
        autoRejectionWord[0] = "";
        // The dialog manager's word for automatic recognition restart becomes `Voehm`'s rejection
        // word. An empty string is passed through unchanged.
        XDias.GetWordForAutoRecognitionRestart(autoRejectionWord);
        writeLog("autoRejectionWord", autoRejectionWord[0], DebugLevel.Level3);

        //RejectionWordに設定
        short[] status = new short[1];

        Voehm.SetRejectionWord(autoRejectionWord[0], status);

        //音声ファイル保存のフラグ・ファイル名の取得
        int[] SaveVoiceToFileFlag = new int[1];
        // Starts at -1. A value of 1 or 0 from `XDias` overrides the public `SaveVoiceToFile`
        // flag, and any other value keeps the flag's current setting.
        SaveVoiceToFileFlag[0] = -1;

        String[] VoiceWaveSoundFileName = new String[1];
        VoiceWaveSoundFileName[0] = "";

        XDias.GetWhetherSaveVoiceToFile(SaveVoiceToFileFlag, VoiceWaveSoundFileName);

        //それ以外の値なら現在の設定を使う
        if (SaveVoiceToFileFlag[0] == 1) {
            SaveVoiceToFile = true;
        } else if (SaveVoiceToFileFlag[0] == 0) {
            SaveVoiceToFile = false;
        }

        // A file name from `XDias` is used only when the scene explicitly asked to save (flag 1)
        // and gave a non-empty name. Otherwise a timestamped name is built inside
        // `VoiceFileFolder`.
        if (SaveVoiceToFile) {
            if ((SaveVoiceToFileFlag[0] == 1) &&
                    (VoiceWaveSoundFileName[0] != null) && !VoiceWaveSoundFileName[0].isEmpty()) {
                VoiceFileName = VoiceWaveSoundFileName[0];
            } else {
                // The name is produced by the overridable `onCreateDebugVoiceFileName`, with
                // ".wav" added. At 09:05:03 the time part reads "09时05分03秒".
                VoiceFileName = VoiceFileFolder + onCreateDebugVoiceFileName() + ".wav";
            }
            writeLog( "SaveVoiceToFile", VoiceFileName, DebugLevel.Level0);

            // Only a name with a folder part gets its folder created. A bare file name is handed
            // to the engine unchanged.
            if (VoiceFileName.indexOf('/') >= 0) checkAndCreateDirectory(VoiceFileName);
            Voehm.SaveVoiceToFile(VoiceFileName);
        }

        // Detection settings are re-applied before every recognition, so changes from a scenario's
        // parameters take effect on the next turn.
        writeLog("VADSensitivityLevel", VADSensitivityLevel, DebugLevel.Level3);
        Voehm.SetVADSensitivityLevel(VADSensitivityLevel, status);

        writeLog( "MaxVoicePeriod", MaxVoicePeriodInMilliSecond, DebugLevel.Level3);
        Voehm.SetMaxVoicePeriod(MaxVoicePeriodInMilliSecond, status);

        writeLog( "MinVoicePeriod", MinVoicePeriodInMilliSecond, DebugLevel.Level3);
        Voehm.SetMinVoicePeriod(MinVoicePeriodInMilliSecond, status);

        return true;
    }

    //保存する音声ファイル名（拡張子なし）を作る
    protected String onCreateDebugVoiceFileName() {
        // Override to change the saved voice file's base name. The caller adds ".wav".
        String fileName = "";

        // The placeholders are replaced by `getCurrentTimeInfo`, and the Chinese unit characters
        // stay in the name.
        fileName = getCurrentTimeInfo("YYYY年MM月DD日 hh时mm分ss秒");
        return fileName;
    }

    ///<summary>
    ///ユーザ定義入力モダリティの準備
    ///</summary>
    protected boolean onPrepareUserDefinedInputModality(String modality, String[] parameterNames, String[] parameterValues, String[] returndContentNames) {
        // The default accepts the input setup at once.
        writeLog("onPrepareUserDefinedInputModality called", DebugLevel.Level3);
        writeLog("modality", modality, DebugLevel.Level3);
        return true;
    }

    ///<summary>
    ///ユーザ定義入力モダリティの実行
    ///</summary>
    protected boolean onExecuteUserDefinedInputModality(String modality, String[] parameterNames, String[] parameterValues, String[] returndContentNames) {
        // Returns false, so `ExecuteInput` does not mark the input finished. An override must call
        // `notifyUserDefinedInputModalityFinished` when its input is done, or return true itself.
        writeLog("onExecuteUserDefinedInputModality called", DebugLevel.Level3);
        writeLog("modality", modality, DebugLevel.Level3);
        return false;
    }

    ///<summary>
    ///Outputの执行依赖的处理完成时的事件
    ///</summary>
    protected void onOutputCompleted(int op) {
        // Hook for output completion codes from `XDias`; by default it only logs.
        writeLog("onOutputCompleted called", DebugLevel.Level3);
    }

    ///<summary>
    ///Inputの执行依赖的处理完成时的事件
    ///</summary>
    protected void onInputCompleted(int op) {
        // Hook for input completion codes; by default it only logs.
        writeLog("onInputCompleted called", DebugLevel.Level3);
    }

    ///<summary>
    ///シナリオ中断依頼を検知
    ///</summary>
    protected void onOutputQuitRequestDetected(int dummy) {
        // Hook for the quit request; by default it only logs.
        writeLog( "onOutputQuitRequestDetected called", DebugLevel.Level3);
    }

    ///<summary>
    ///シナリオが最後まで実行された場合
    ///</summary>
    protected void onScenarioCompleted() {
        // Hook for the end of the scenario; by default it only logs.
        writeLog("onScenarioCompleted called", DebugLevel.Level3);
    }

    ///<summary>
    ///シナリオ変更をアプリへ通知
    ///</summary>
    protected void onScenarioChangeDetected(int op) {
        // Called only after the new scenario loaded successfully, and just before the dialog is
        // resumed.
        writeLog("onScenarioChangeDetected called", DebugLevel.Level3);
    }

    ///<summary>
    ///音声認識完了通知
    ///</summary>
    protected void onSpeechRecognitionCompleted(int resultFlag) {
        // Turns the engine's result into strings, word IDs and application data, reports the first
        // usable entry to `XDias`, logs it, shows it, and then marks the recognizer input
        // finished. Subclasses overriding this take on those duties.
        writeLog("onSpeechRecognitionCompleted called", resultFlag, DebugLevel.Level3);

        //まず人が読める形式の結果を配列に格納
        short[] numOfWordParts = new short[1];
        int i;
        int j;
        String[] GrammarLabel = new String[1];
        int resultIndex = 0;
        String RecognitionResult = "";
        int rejectionWordID = 0;
        int rejectionAppData = 0;
        short[] status = new short[1];
        // Cleared before parsing, so a result without usable text leaves the label empty.
        GrammarLabelOfFirstRecognitionCandidate = "";

        //Result配列のメモリ確保
        RecognitionResultLabelList = new String[MaxResultNumber];
        // New arrays are allocated for every result. Entries that are not filled stay null or 0.
        RecognitionResultWordIDList = new int[MaxResultNumber];
        RecognitionResultApplicationDataList = new int[MaxResultNumber];

        //1: 認識結果あり, 6: タイムアウト
        if (resultFlag == 1) {
            // Loops over candidates, capped by `MaxRecognitionCandidateNumber` (1 by default) and
            // by the 100 result slots.
            for (i = 0; i < MaxRecognitionCandidateNumber && resultIndex < MaxResultNumber; i += 1){
                GrammarLabel[0] = "";
                short[] CurrentGrammarIndex = new short[1];
                short[] flg = new short[1];
                // `flg` starts at 1 so the loop runs at least once. `GetNumberOfResultWords`
                // updates it, and a value other than 1 ends the loop after the current entry.
                flg[0] = 1;
                short count = 0;
                // `count` selects the next result within the current candidate. It rises by one
                // for each entry that has word parts.
                while (flg[0] == 1){

                    // Fills the grammar index, grammar label and number of word parts of result
                    // `count` for candidate `i`. The `GetResultWord` calls that follow read the
                    // parts of that result.
                    Voehm.GetNumberOfResultWords((short) i, count, flg, CurrentGrammarIndex, GrammarLabel, numOfWordParts, status);
                    //もう無ければ(<1)、抜ける
                    if (numOfWordParts[0] < 1){
                        break;
                    }
                    // Incremented only after a non-empty result, so an empty one ends the loop
                    // without consuming a slot.
                    count += 1;

                    //あらかじめ配列の数量確保
                    int[] CurrentWordIDAlternation = new int[numOfWordParts[0]];
                    int[] CurrentAppDataAlternation = new int[numOfWordParts[0]];
                    String[] RecognitionWordParts = new String[numOfWordParts[0]];

                    // A part whose status is non-zero leaves a null label and zero IDs in its
                    // slot.
                    for (j = 0; j < numOfWordParts[0]; j += 1) {
                        int[] wordID = new int[1];
                        wordID[0] = 0;
                        int[] appData = new int[1];
                        appData[0] = 0;
                        String[] wordPartsLabel = new String[1];
                        wordPartsLabel[0] = "";

                        Voehm.GetResultWord((short) j, wordID, appData, wordPartsLabel, status);
                        writeLog("VOEHM.GetResult called.", resultFlag, DebugLevel.Level3);
                        writeLog( "wordIndex", j, DebugLevel.Level3);
                        writeLog( "wordID", wordID[0], DebugLevel.Level3);
                        writeLog( "appData", appData[0], DebugLevel.Level3);
                        writeLog( "wordLabel", wordPartsLabel[0], DebugLevel.Level3);

                        if (status[0] == 0){
                            CurrentWordIDAlternation[j] = wordID[0];
                            CurrentAppDataAlternation[j] = appData[0];
                            RecognitionWordParts[j] = wordPartsLabel[0];
                        }
                    }

                    //取得した単語候補を全て文字列へ連結
                    StringBuilder totalRecognitionWordAlternation = new StringBuilder();

                    // Parts are joined with no separator: "New" and "York" give "NewYork". A null
                    // part is appended as the text "null".
                    for (int w = 0; w < RecognitionWordParts.length; w += 1){
                        totalRecognitionWordAlternation.append( RecognitionWordParts[w]);
                        writeLog( "RecognitionWordParts", RecognitionWordParts[w], DebugLevel.Level3);
                    }

                    //result配列に格納
                    RecognitionResultLabelList[resultIndex] = totalRecognitionWordAlternation.toString();
                    // Only the first word part's word ID and application data represent a
                    // multi-part entry.
                    RecognitionResultWordIDList[resultIndex] = CurrentWordIDAlternation[0];
                    RecognitionResultApplicationDataList[resultIndex] = CurrentAppDataAlternation[0];

                    writeLog( "grammarIndex", CurrentGrammarIndex[0], DebugLevel.Level3);
                    writeLog( "grammarLabel", GrammarLabel[0], DebugLevel.Level3);
                    writeLog( "wordLabel", totalRecognitionWordAlternation.toString(), DebugLevel.Level3);


                    //第一候補の先頭の結果を認識結果とする
                    if ((i == 0) && (resultIndex == 0)){
                        // Only the first entry of the first candidate, and only with non-empty
                        // text, becomes the reported result.
                        if (!totalRecognitionWordAlternation.toString().isEmpty()){
                            GrammarLabelOfFirstRecognitionCandidate = GrammarLabel[0];
                            writeLog("FirstCandidateRecognitionResultGrammarLabel", GrammarLabel[0], DebugLevel.Level0);
                            writeLog("firstCandidateRecognitionResult", totalRecognitionWordAlternation.toString(), DebugLevel.Level0);

                            // These values become the word ID and application data sent to `XDias`
                            // with the result.
                            rejectionWordID = CurrentWordIDAlternation[0];
                            rejectionAppData = CurrentAppDataAlternation[0];

                            // The individual parts are also saved in `XDias`, so a scenario can
                            // use them separately from the joined text.
                            ArrayList<String> RRW = new ArrayList<String>(Arrays.asList(RecognitionWordParts));

                            // Saved before `SetRecognitionResult`, so the parts are stored when
                            // the result itself is handed over.
                            XDias.SaveRecogResultParts(RRW);
                            RecognitionResult = totalRecognitionWordAlternation.toString();
                        }
                    }

                    //resultIndex加算
                    resultIndex += 1;

                    //格納できる最大数に達したら終了
                    if (resultIndex == MaxResultNumber){
                        // Stops once 100 entries are stored. The outer loop condition then ends
                        // the candidate loop as well.
                        break;
                    }
                }
            }
        } else if (resultFlag == 6) {
            // Flag 6 is the timeout. Depending on `HandleTimeoutAsRejection`, the scenario
            // receives either "rejection" or "timeout", with an empty grammar label.
            if (HandleTimeoutAsRejection){
                RecognitionResult = "rejection";
                GrammarLabelOfFirstRecognitionCandidate = "";
                RecognitionResultLabelList[0] = RecognitionResult;
                writeLog("XDIAS.SetRecognitionResult called with rejection as timeout.", DebugLevel.Level3);
            }else{
                RecognitionResult = "timeout";
                GrammarLabelOfFirstRecognitionCandidate = "";
                RecognitionResultLabelList[0] = RecognitionResult;
                writeLog("XDIAS.SetRecognitionResult called with rejection as timeout.", DebugLevel.Level3);
            }
            // A timeout always reports word ID 0 and application data -1, whichever wording is
            // used.
            rejectionWordID = 0;
            rejectionAppData = -1;
            // Only slot 0 of the result arrays is filled on timeout. Any other flag leaves the
            // result empty, with zero IDs and null entries.
            RecognitionResultApplicationDataList[0] = rejectionAppData;
        }

        //認識結果をＤＩＡＳに返す。
        XDias.SetRecognitionResult(RecognitionResult, GrammarLabelOfFirstRecognitionCandidate, rejectionWordID, rejectionAppData);
        // The result is handed to `XDias` before the recognition log line is written and before
        // the display hook runs.
        writeLog( "XDIAS.SetRecognitionResult called", DebugLevel.Level3);
        // Slot 0 holds the top entry, and the `true` argument adds timestamp, file, amplitude,
        // scene, grammar, activated list, restart word and timeout columns.
        writeVoiceRecognitionLog(RecognitionResultLabelList[0], true); // 先頭がトップ認識

        // Subclasses display the result here. The default only logs.
        onShowSpeechRecognitionResult(GrammarLabelOfFirstRecognitionCandidate, RecognitionResult, rejectionWordID, rejectionAppData);
        writeLog( "onShowSpeechRecognitionResult called", RecognitionResult, DebugLevel.Level3);

        //認識の完了を通知
        int[] UIstatus = new int[1];
        // Marks the recognizer input finished. This is the notice that `ExecuteInput` held back
        // when `ExecuteRecognizer` returned false.
        XDias.SetOneInputModalityFinishInformation("recognizer", UIstatus);
        writeLog( "XDIAS.SetOneInputModalityFinishInformation called with recognizer.", DebugLevel.Level3);

        return;
    }

    ///<summary>
    ///音声認識結果を画面表示
    ///</summary>
    protected void onShowSpeechRecognitionResult(String GrammarLabel, String recognitionResult, int wordIDAlternation, int appData) {
        // Override to show the recognized text together with its grammar label, word ID and
        // application data.
        writeLog( "onShowSpeechRecognitionResult called.", DebugLevel.Level3);

        return;
    }

    ///<summary>
    ///音声の区間検出状態が変わった時
    ///</summary>
    protected void onSpeechStateChanged(int speechState) {
        // Hook for speech detection state changes; by default it only logs.
        writeLog( "onSpeechStateChanged called.", DebugLevel.Level3);
    }

    ///<summary>
    ///音声再生の完了
    ///</summary>
    protected void onSpeechCompleted(int completedOperationCode) {
        // Hook called after the tts finish was already reported to `XDias`.
        writeLog( "onSpeechCompleted called.", completedOperationCode, DebugLevel.Level3);
        return;
    }

    ///<summary>
    ///録音完了
    ///</summary>
    protected void onRecordingCompleted(int completedOperation) {
        // Hook for the end of a recording started through `startRecording`.
        writeLog( "onRecordingCompleted called.", completedOperation, DebugLevel.Level3);

        return;
    }

    ///<summary>
    ///音量レベルの通知
    ///</summary>
    protected void onSoundLevel(int soundLevel) {

        // Called for every level report, after the peak tracking in `VOEHM_OnSoundLevel`.
        return;
    }

    ///<summary>
    ///タイマーイベント
    ///</summary>
    protected void onTimer(int timer) {
        // Hook for timer events; by default it only logs the call.
        writeLog( "onTimer called.", DebugLevel.Level3);

        return;
    }

    ///<summary>
    ///エラーを画面に表示
    ///</summary>
    protected void onShowErrorMessage(String message) {

    }

    ///<summary>
    ///致命的エラーを画面表示
    ///</summary>
    protected void onShowFatalErrorMessage(String message) {
        // Override to show fatal engine errors.
        return;
    }

    ///<summary>
    ///警告を画面に表示する
    ///</summary>
    protected void onShowWarningMessage(String message) {
        // Override to show warnings from either engine.
        return;
    }

    // UTILITIES


    //Logging----------------------------------------------------

    ///<summary>
    ///ログの開始
    ///</summary>
    public final boolean openLogFile(String logFilePath) {
        // Any open log is closed first, so opening twice never leaves two writers on this field.
        if (LogWriter != null) { LogWriter.close(); LogWriter = null; }
        try {
            // Opening the file overwrites an existing one, and text is written as UTF-8. If the
            // file cannot be opened, the stack trace is printed and the field stays null.
            LogWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(logFilePath)), "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // True only when a writer was created. Callers such as `SetApplicationParameters` treat
        // false as a failed scenario load.
        return (LogWriter != null);
    }

    ///<summary>
    ///ログの終了
    ///</summary>
    public final boolean closeLogFile() {
        // Returns false when no log was open, and true after closing one.
        if (LogWriter != null) {
            LogWriter.close();
            LogWriter = null;
        } else {
            return false;
        }
        return true;
    }

    ///<summary>
    ///ログの書き出し
    ///</summary>
    public final void writeLog(String log, DebugLevel logLevel) {
        // Filters by level first, then drops the message if no log file is open. Logging is
        // therefore off until a scenario sets `writeDialogLog` or a caller opens a log.
        if (logLevel.getLevel() <= debugLevel.getLevel()) {
            if (LogWriter == null) {
                return;
            } else {
                //時間情報を文字列に加える
                Calendar logTime = Calendar.getInstance();
                // Hour, minute and second are not zero-padded: 9:05:03 gives the prefix "9时5分3秒 :
                // ".
                String stringLogTime = (Integer.toString(logTime.get(Calendar.HOUR_OF_DAY)) + "时"
                        + Integer.toString(logTime.get(Calendar.MINUTE)) + "分"
                        + Integer.toString(logTime.get(Calendar.SECOND)) + "秒" + " : ");
                LogWriter.println(stringLogTime + log);
                // Flushed on every line, so the log is complete up to the last call even if the
                // app stops abruptly.
                LogWriter.flush();
            }
        }
    }

    /**
     * Each typed overload formats "name : value" and delegates. The null check only avoids
     * building the text when no log is open.
     */
    public final void writeLog(String message, int i, DebugLevel dbl) {
        if (LogWriter != null) {
            writeLog(message + " : " + Integer.toString(i), dbl);
        }
    }

    /**
     * Float values are widened to double here, so 4.0f prints as "4.0".
     */
    public final void writeLog(String message, double d, DebugLevel dbl) {
        if (LogWriter != null) {
            writeLog(message + " : " + Double.toString(d), dbl);
        }
    }

    /**
     * Writes the literal text "true" or "false" after the name.
     */
    public final void writeLog(String message, boolean b, DebugLevel dbl) {
        if (LogWriter != null) {
            if (b) {
                writeLog(message + " : " + "true", dbl);
            } else {
                writeLog(message + " : " + "false", dbl);
            }
        }
    }

    /**
     * A null second string is concatenated as the text "null".
     */
    public final void writeLog(String message1, String message2, DebugLevel dbl) {
        if (LogWriter != null) {
            writeLog(message1 + " : " + message2, dbl);
        }
    }

    /**
     * Returns the last voice file name chosen in `onPrepareRecognizer`, or "" if no file has been
     * chosen yet.
     */
    public final String getVoiceFileName(){
        return VoiceFileName;
    }


    ///<summary>
    ///音声認識ログの開始
    ///</summary>
    public final boolean openVoiceRecognitionLogFile(String voiceRecognitionLogFilePath) {
        // Same pattern as `openLogFile`: the old writer is closed, the file is overwritten as
        // UTF-8, and null is kept on failure.
        if (voiceRecognitionLogWriter != null) { voiceRecognitionLogWriter.close(); voiceRecognitionLogWriter = null; }
        try {
            voiceRecognitionLogWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(voiceRecognitionLogFilePath)), "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // False lets `SetApplicationParameters` stop the scenario load with an error message.
        return (voiceRecognitionLogWriter != null);
    }

    ///<summary>
    ///音声認識ログの終了
    ///</summary>
    public final boolean closeVoiceRecognitionLogFile() {
        // Returns whether a recognition log was open before the call.
        if (voiceRecognitionLogWriter != null) {
            voiceRecognitionLogWriter.close();
            voiceRecognitionLogWriter = null;
            return true;
        } else {
            return false;
        }
    }

    ///<summary>
    ///音声認識ログの書き出し
    ///</summary>
    private void writeVoiceRecognitionLog(String voiceRecognitionLog, boolean bWithTimeInfo) {
        // With no recognition log open, every write, including headers and results, is skipped.
        if (voiceRecognitionLogWriter == null) {
            return;
        } else if (!bWithTimeInfo){
            // headderライン又は改行時の処理
            voiceRecognitionLogWriter.println(voiceRecognitionLog);
            // The untimed form writes the text as it is. It serves headers, grammar tables and
            // blank separator lines.
            voiceRecognitionLogWriter.flush();
        }else{
            //時間情報を文字列に加える
            StringBuilder outputLog = new StringBuilder(getCurrentTimeInfo("YYYY/MM/DD hh:mm:ss\t"));

            // Column order must match the header written in `ScenarioLoaded`: time, result, voice
            // file, peak amplitude, scene, first grammar label, activated grammars, restart word,
            // timeout.
            outputLog.append(voiceRecognitionLog + "\t");

            //音声ファイル保存時は、音声ファイルのファイル名を付加
            if (SaveVoiceToFile){
                // An empty column is kept when no voice file is saved, so the later columns stay
                // aligned.
                outputLog.append(VoiceFileName + "\t");
            }else{
                outputLog.append("\t");
            }
            //音声の最大振幅を付加
            outputLog.append(maxAmplitudeOfTheSoundFile + "\t");

            //シーン名を付加
            String[] nameSceneName = new String[1];
            nameSceneName[0] = "";
            // The scene name is read at write time. It is the scene current when the result
            // arrives.
            XDias.GetCurrentSceneName(nameSceneName);
            outputLog.append(nameSceneName[0] + "\t");

            //第一候補の認識結果におけるGrammarLabelを付加
            outputLog.append(GrammarLabelOfFirstRecognitionCandidate + "\t");

            //現在Activateされているgrammarリストを付加
            if (activatedGrammarListOfTheCurrentScene.size() == 0){
                // An empty active list is written as a fixed sentence, so the column is never
                // blank.
                outputLog.append("activated grammar is nothing.");
            } else{
                // Each label is followed by ", ", including the last one, so "a, b, " is written.
                for (String GrammarLabel : activatedGrammarListOfTheCurrentScene){
                    outputLog.append(GrammarLabel + ", ");
                }
            }
            outputLog.append("\t");

            //自動認識再開用の単語を付加
            String[] rejectionWordForAuto = new String[1];
            rejectionWordForAuto[0] = "";
            // The restart word and the timeout are read from `XDias` again, not taken from the
            // values used when recognition started.
            XDias.GetWordForAutoRecognitionRestart(rejectionWordForAuto);
            outputLog.append(rejectionWordForAuto[0] + "\t");

            //タイムアウトを付加
            int[] timeoutCount = new int[1];
            timeoutCount[0] = 0;
            // The last column is the timeout in milliseconds, with no tab after it.
            XDias.GetRecognitionTimeOutMilliSecond(timeoutCount);
            outputLog.append(timeoutCount[0]);

            // Flushed per line, like the general log.
            voiceRecognitionLogWriter.println(outputLog.toString());
            voiceRecognitionLogWriter.flush();
        }
    }

    /// <summary>
    /// フォーマット中のYYYY, MM, DD, hh, mm, ssを現在時刻に置き換えて返す
    /// </summary>
    private String  getCurrentTimeInfo(String string){
        //Ｃａｌｅｎｄａｒ型現在時刻を取得
        StringBuilder currentTimeInfo = new StringBuilder(string);
        // Replaces only the first occurrence of each placeholder, in the order YYYY, MM, DD, hh,
        // mm, ss. "MM" and "mm" are told apart by case, so both can appear in one format.
        Calendar calendar = Calendar.getInstance();

        //Ｃａｌｅｎｄａｒクラスのフィールド値を取得する
        int nYear = calendar.get(Calendar.YEAR);
        // `Calendar` months count from 0, so 1 is added. The third month becomes 3 and is then
        // written as "03".
        int nMonth = calendar.get(Calendar.MONTH) + 1;
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nMinute = calendar.get(Calendar.MINUTE);
        int nSecond = calendar.get(Calendar.SECOND);

        // Reused across placeholders. -1 from `indexOf` means the placeholder is absent, and that
        // part is skipped.
        int nTagIndex = 0;
        String strReturn = "";

        //年号処理
        nTagIndex = currentTimeInfo.indexOf("YYYY");
        // The year is written with all its digits and no padding.
        if (nTagIndex > -1){
            currentTimeInfo.replace(nTagIndex, nTagIndex + 4, Integer.toString(nYear));
        }
        //月数処理
        nTagIndex = currentTimeInfo.indexOf("MM");
        // Values below 10 get a leading zero, so every two-letter placeholder becomes exactly two
        // digits.
        if (nTagIndex > -1){
            strReturn = Integer.toString(nMonth);
            if (nMonth < 10){
                strReturn = "0" + strReturn;
            }
            currentTimeInfo.replace(nTagIndex, nTagIndex + 2, strReturn);
        }
        //日付処理
        nTagIndex = currentTimeInfo.indexOf("DD");
        if (nTagIndex > -1){
            strReturn = Integer.toString(nDay);
            if (nDay < 10){
                strReturn = "0" + strReturn;
            }
            currentTimeInfo.replace(nTagIndex, nTagIndex + 2, strReturn);
        }
        //時間処理
        nTagIndex = currentTimeInfo.indexOf("hh");
        // The hour comes from `HOUR_OF_DAY`, so it runs 00 to 23; 9 PM prints as 21.
        if (nTagIndex > -1){
            strReturn = Integer.toString(nHour);
            if (nHour < 10){
                strReturn = "0" + strReturn;
            }
            currentTimeInfo.replace(nTagIndex, nTagIndex + 2, strReturn);
        }
        //分処理
        nTagIndex = currentTimeInfo.indexOf("mm");
        if (nTagIndex > -1){
            strReturn = Integer.toString(nMinute);
            if (nMinute < 10){
                strReturn = "0" + strReturn;
            }
            currentTimeInfo.replace(nTagIndex, nTagIndex + 2, strReturn);
        }
        //秒処理
        nTagIndex = currentTimeInfo.indexOf("ss");
        // With the format "YYYY/MM/DD hh:mm:ss\t" at 09:05:03, the time part becomes "09:05:03"
        // followed by a tab.
        if (nTagIndex > -1){
            strReturn = Integer.toString(nSecond);
            if (nSecond < 10){
                strReturn = "0" + strReturn;
            }
            currentTimeInfo.replace(nTagIndex, nTagIndex + 2, strReturn);
        }

        //終了処理
        return currentTimeInfo.toString();
    }

}
