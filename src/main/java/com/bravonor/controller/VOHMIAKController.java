/*
 * Connects a dialog scenario engine (XDias_AK) with a speech engine (VOEHM_AK). createEngines
 * builds both; setScenario, loadDialogCondition or a scenario change event turns the scenario's
 * parameters, grammars and TTS dictionaries into speech-engine state through ScenarioLoaded. XDias
 * events then drive the setup and execution of each scene's input and output modalities. tts,
 * recognizer, Enroll and SaveSpeakerSpecificModel are handled here, and any other name goes to
 * protected hooks. A handler that returns false leaves the finish report to a later speech-engine
 * event or notify call, and ExecuteDialog advances the dialog once XDias reports both sides of a
 * scene complete.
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
import java.util.Iterator;

/**
 * Implements both engines' listener interfaces, so it receives their events itself. The final
 * XDias_ and VOEHM_ handlers fix how events flow, and subclasses change behavior through the
 * protected on... hooks, whose defaults mostly just log and return.
 */
public class VOHMIAKController implements VOEHM_AK.DialogEventListener, XDiasEventListener{

	public static final String KEY_VOLUME = "com.bravonor.volume";

	/**
	 * Verbosity rank for writeLog. A message is written only when its level is not above
	 * debugLevel, so Level0 messages pass at every setting and Level3 messages pass only when
	 * debugLevel is Level3.
	 */
	protected enum DebugLevel{
		Level0((short)0),
		Level1((short)1),
		Level2((short)2),
		Level3((short)3);

		/**
		 * Numeric rank that writeLog compares; the four constants hold 0 to 3 in declaration
		 * order.
		 */
		short level;
		DebugLevel(short level){
			this.level = level;
		}
		public short getLevel(){
			return level;
		}
	}

	/**********************************************************************************
		constants for VOEHM settings
	**********************************************************************************/
	private final float DefaultRejectionGarbageParameter = 4.0f;
	/**
	 * SetApplicationParameters can override this default per scenario. The spotting value goes to
	 * the entry and exit garbage of each instant grammar, and the rejection value goes to the
	 * garbage of the rejection grammar.
	 */
	private final float DefaultSpottingGarbageParameter = 7.0f;
	/**
	 * Passed to SetVADSensitivityLevel in onPrepareRecognizer unless the VADSensitivityLevel
	 * application parameter replaces it.
	 */
	private final int DefaultVADSensitivityLevel = 3;
	/**
	 * Copied back into MaxVoicePeriodInMilliSecond at the start of every SetApplicationParameters
	 * run, so a scenario without a MaxVoicePeriod parameter falls back to this value.
	 */
	private final int DefaultMaxVoicePeriodInMilliSecond = 10000;
	/**
	 * No application parameter changes the minimum voice period. This value is applied at engine
	 * construction and again each time the recognizer is prepared.
	 */
	private final int DefaultMinVoicePeriodInMilliSecond = 100;
	/**
	 * PrepareTTS resets BeepType to this default before it reads the tts contents, so a beepType
	 * given for one output does not carry over into the next.
	 */
	private final short DefaultBeepType = 0;
	/**
	 * Starting values for the TTS settings. The DigitReadingMode, Volume, Speed, Pitch and
	 * WarpFactor application parameters or the lower-case tts output contents can replace them,
	 * and unlike BeepType they are not reset between outputs.
	 */
	private final short DefaultDigitReadingMode = 2;
	private final float DefaultVoiceVolume = 1.0f;
    public float getDefaultVoiceVolume() {
        return DefaultVoiceVolume;
    }
	private final float DefaultVoiceSpeed = 1.0f;
	private final float DefaultVoicePitch = 1.1f;
	private final float DefaultVoiceWarpFactor = 1.0f;
	/**********************************************************************************
		debugging logging switches
	**********************************************************************************/
	protected DebugLevel debugLevel = DebugLevel.Level3;

	/*************************************************************
		objects and permanent objects and variables
	*************************************************************/
	protected int MaxNumberOfGrammars = 100;	//保持するグラマの最大数
	/**
	 * Computed once when the object is built. With MaxNumberOfGrammars at 100, the rejection
	 * grammar takes slot 99 and ActivateRegisteredGrammar deactivates slots 0 to 98. Changing
	 * MaxNumberOfGrammars later updates neither this index nor the flag arrays.
	 */
	protected int GrammarIndex_Rejection = MaxNumberOfGrammars-1;
	/**
	 * Word ID and application data given to the single garbage entry of the rejection grammar in
	 * CreateRejectionGrammar.
	 */
	protected int Rejection_GARBAGE_WordID = 10000;
	protected int Rejection_GARBAGE_AppData = 80000;
	/**
	 * Current tuning values. SetApplicationParameters overwrites one when a matching parameter
	 * parses. If the key is absent or does not parse, the previous value stays, which may come
	 * from an earlier scenario.
	 */
	private float RejectionGarbageParameter = DefaultRejectionGarbageParameter;
	private float SpottingGarbageParameter = DefaultSpottingGarbageParameter;
	private int VADSensitivityLevel = DefaultVADSensitivityLevel;
	private int MaxVoicePeriodInMilliSecond = DefaultMaxVoicePeriodInMilliSecond;
	private int MinVoicePeriodInMilliSecond = DefaultMinVoicePeriodInMilliSecond;
	/**
	 * One flag per speaker-specific acoustic model slot. The SSAMUModel_0 to SSAMUModel_9
	 * parameters set these flags, and ScenarioLoaded loads the flagged models.
	 */
	private boolean[] EmploySSAMUModel = new boolean[MaxNumberOfGrammars];
	/**
	 * onSpeechRecognitionCompleted allocates these anew on every recognition event, so subclasses
	 * can read the current results from the hooks it calls afterwards.
	 */
	protected String[] RecognitionResultLabelList;
	protected int[] RecognitionResultWordIDList;
	protected int[] RecognitionResultApplicationDataList;
	/**
	 * Grammar label of the first non-empty result of candidate 0, or empty for timeouts and for
	 * results with nothing recognized; each recognition log row also records it.
	 */
	protected String GrammarLabelOfFirstRecognitionCandidate;
	/**
	 * Parsed from MaxPausePeriod and narrowed from int to short, so a value above 32767 wraps
	 * around; for example, 40000 becomes -25536.
	 */
	private short MaxPausePeriodInMilliSecond;
	/**
	 * Decides whether a timeout result reaches XDias as rejection or as timeout; every
	 * SetApplicationParameters run resets it to true.
	 */
	private boolean HandleTimeoutAsRejection = true;
	protected Context context;
	/**
	 * Marks the model slots enrolled during the current scenario, so the SaveSpeakerSpecificModel
	 * output saves only those; ScenarioLoaded clears it.
	 */
	private boolean[] EnrollingModelFlag = new boolean[MaxNumberOfGrammars];
	/**
	 * Number of candidates that onSpeechRecognitionCompleted reads; with 1, only candidate 0 is
	 * fetched.
	 */
	protected short MaxRecognitionCandidateNumber = 1;
	/**
	 * With the default 100, the recognition result arrays hold 100 entries.
	 */
	protected int MaxResultNumber = MaxNumberOfGrammars;

	/**
	 * Sentence from the latest tts output contents. It is only stored here, and ExecuteTTS speaks
	 * it when the output executes.
	 */
	private String TTSsentence = "";
	protected short BeepType = DefaultBeepType;
	protected short DigitReadingMode = DefaultDigitReadingMode;
	protected float VoiceVolume = DefaultVoiceVolume;
	protected float VoiceSpeed = DefaultVoiceSpeed;
	protected float VoicePitch = DefaultVoicePitch;
	protected float VoiceWarpFactor = DefaultVoiceWarpFactor;

	/**
	 * Public so that an application can turn saving on. onPrepareRecognizer overwrites it only
	 * when XDias reports 1 or 0 and keeps the current value for any other report.
	 */
	public boolean SaveVoiceToFile = false;
	/**
	 * Evaluated when the object is built. Generated voice file names go into this folder when
	 * XDias supplies no path.
	 */
	public String VoiceFileFolder = Environment.getExternalStorageDirectory().getPath() + "/VOHMIAK_REC/";
	private String VoiceFileName = "";

	/**
	 * Peak of the sound levels reported since the last ExecuteRecognizer call; each recognition
	 * log row records it.
	 */
	private int maxAmplitudeOfTheSoundFile = 0;
	/**
	 * Latest sound level from VOEHM_OnSoundLevel, public for direct reading.
	 */
	public int soundLevel;

	/**
	 * Labels of the grammars activated for the current scene. ActivateRegisteredGrammar rebuilds
	 * the list, and recognition log rows print it.
	 */
	private ArrayList<String> activatedGrammarListOfTheCurrentScene = new ArrayList<String>();
	/**
	 * One text block per successfully loaded grammar. LoadGrammar clears the list at its start and
	 * prints the blocks after loading, in load order.
	 */
	private ArrayList<String> grammarInformationLogs = new ArrayList<String>();

	/**
	 * Both references are null until createEngines runs and again after unloadEngine. The event
	 * handlers test them so that late events are dropped.
	 */
	protected XDias_AK XDias;
	protected VOEHM_AK Voehm;

	/**
	 * Optional UTF-8 writers; while one is null, the matching log calls do nothing.
	 */
	protected PrintWriter LogWriter;
	protected PrintWriter voiceRecognitionLogWriter;

	/*************************************************************
		constructor
	*************************************************************/
	public VOHMIAKController(){
	}

	/**
	 * Must run before createEngines, which needs the Context for the asset manager and for
	 * building XDias.
	 */
	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Builds the speech engine first and builds the dialog engine only after that succeeds; if
	 * VOEHM fails, XDias is left unconstructed.
	 */
	private void constructEngines(String EngineDataFilePath, String EngineCreationInformation){
		writeLog("ConstructEngine called." ,DebugLevel.Level3);

		if(!ConstructVOEHM(EngineDataFilePath,EngineCreationInformation)) return;
		ConstructXDias(EngineCreationInformation ,EngineDataFilePath );
	}


	/**
	 * Status is a one-element out-parameter array that each engine call fills. Only
	 * ConstructEngine's result is checked. The speed of 1.2 and volume of 1 set here last only
	 * until PrepareTTS pushes the field values.
	 */
	private boolean ConstructVOEHM(String EngineDataFilePath, String EngineCreationInformation){
		/* 音声入出力・その他エンジン構築 */

		short[] Status = {0};

		Voehm.SetDialogEventListener(this);
		if (!Voehm.ConstructEngine (EngineDataFilePath, EngineCreationInformation, context.getAssets(), Status)) {
			return false;
		}
		/*
			音声入出力・その他共通設定
		*/
		// 最小発声時間の設定
		Voehm.SetMinVoicePeriod(MinVoicePeriodInMilliSecond , Status);
		// 発話完了イベントの遅延時間の設定
		Voehm.SetSpeakCompleteEventDelayTime ( (short) 220 , Status);
		// 音声のスピード設定
		Voehm.SetProsodySpeed(1.2f, Status);
		// 音量の設定
		Voehm.SetVolume(1f, Status);
		return true;
	}

	/**
	 * The second parameter receives EngineDataFilePath from constructEngines and goes on as the
	 * third argument of XDias.ConstructEngine. A failure is reported only through
	 * onShowErrorMessage.
	 */
	private void ConstructXDias(String EngineCreationInformation, String TimerEventNotifier){
		/* 対話入出力管理エンジン構築 */
		/*
			XDias共通イベント設定
		*/
		XDias.SetListener(this);
		/*
		 * 事前にVoehmが構築されている必要がある
		 *
		 * */
		if(!XDias.ConstructEngine(EngineCreationInformation , context , TimerEventNotifier)){
			onShowErrorMessage("对话输入输出管理引擎的构筑中失败了");
		}
	}

	/*************************************************************
		scenario load section
	*************************************************************/

	private boolean ScenarioLoaded(){
		// Rebuilds speech-engine state for the scenario XDias now holds, in a fixed order. It
		// unloads old grammars and reads the application parameters, because the grammar builders
		// use the garbage parameters set there. It then builds the rejection grammar, loads the
		// scenario grammars, builds the TTS dictionary, resets the enrollment flags and reloads
		// the speaker models. It returns false at the first failing build step, and later steps
		// are left undone.
		short[] Status = {0};
		writeLog("ScenarioLoaded called." , DebugLevel.Level3);
		/*
			既にGrammarが登録済みのときはエンジンに登録されているGrammarを一度全てUnloadする
		*/
		// VOEHM_AK.UnloadAllGrammars
		Voehm.UnloadAllGrammars(Status);
		// A failed unload is only logged, and loading continues.
		if(Status[0] != 0) writeLog("VOEHM.UnloadAllGrammars failed." ,Status[0] , DebugLevel.Level3);
		SetApplicationParameters();
		// Rejection用Grammarの作成
		if(!CreateRejectionGrammar()) return false;
		// Grammarのロード
		if(!LoadGrammar(true)) return false;
		// ユーザ指定辞書の作成
		if(!CreateUserTTSDictionary()) return false;

		// Enrollments from the previous scenario are forgotten, so a later save stores only models
		// enrolled under this one.
		for (int i = 0; i < EnrollingModelFlag.length; i++){
			EnrollingModelFlag[i] = false;
		}

		// モデル全削除
		//VOEHM_AK.UnloadAllSpeakerSpecificAcousticModels
		Voehm.UnloadAllSpeakerSpecificAcousticModels(Status);
		writeLog("VOEHM_AK.UnloadAllSpeakerSpecificAcousticModels called.", Status[0], DebugLevel.Level3);

		// Loads the models flagged by the SSAMUModel_N parameters just read. A failed load is
		// logged, and the loop goes on to the next slot.
		for (int i = 0; i < EmploySSAMUModel.length; i++){
			if(EmploySSAMUModel[i]){
				//VOEHM_AK.LoadSpeakerSpecificAcousticModel
				Voehm.LoadSpeakerSpecificAcousticModel((short)i, Status);
				writeLog("VOEHM_AK.LoadSpeakerSpecificAcousticModel called.", Status[0], DebugLevel.Level3);
			}
		}

		// Header row of the recognition log; its tab-separated columns match the rows that
		// writeVoiceRecognitionLog writes with result true.
		writeVoiceRecognitionLog("Time\tRecognition result\tSound file path\tExpected max amplitude\tSceneName\tGrammarLabel of first candidate\tList of activated Grammar\tWord for autoRestart\tTimeout" ,false);
		return true;
	}

	/**
	 * Asks XDias for the scenario's grammars and builds each one in the speech-engine slot equal
	 * to its XDias index. It dispatches on the type string to LoadDBGrammar or LoadInstantGrammar,
	 * then calls CreateGrammar and leaves the grammar inactive with ActivateViterbiObject flag 0.
	 * The first failure shows a message and returns false. Registered is only logged.
	 */
	private boolean LoadGrammar(boolean Registered){
		writeLog("LoadGrammar called." , DebugLevel.Level3);
		int grammarIndex;
		/* XDias_AKからデータベース参照先とグラマラベルを取り出す */
		int[] numberOfGrammar = {0};
		XDias.GetNumberOfGrammar(numberOfGrammar);
		// A negative count means failure. A count of zero skips the loop and succeeds, leaving
		// only the rejection grammar.
		if(numberOfGrammar[0] < 0){
			onShowErrorMessage("语法数的取得失败了");
			writeLog("Failed when calling XDias.GetNumberOfGrammar" , DebugLevel.Level3);
			return false;
		}

		// Each successful load appends one block, and any failure returns early. So reaching the
		// final loop means exactly numberOfGrammar[0] blocks exist, and get(i) stays in range.
		grammarInformationLogs.clear();
		writeVoiceRecognitionLog("GrammarIndex\tGrammarLabel\tGrammarType\t" ,false);
		for(grammarIndex = 0; grammarIndex < numberOfGrammar[0]; grammarIndex++){
			writeLog("grammarIndex" ,grammarIndex , DebugLevel.Level3);
			String[] grammarType = {""};
			String[] grammarLabel = {""};
			String[] errorMessage = {""};
			XDias.GetTypeAndGrammarLabelOfGrammar(grammarIndex ,grammarType , grammarLabel);

			writeLog("registered" ,Registered , DebugLevel.Level3);
			writeLog("grammarIndex" ,grammarIndex , DebugLevel.Level1);
			writeLog("grammarType" ,grammarType[0] , DebugLevel.Level1);
			writeLog("grammarLabel" ,grammarLabel[0] , DebugLevel.Level1);

			// Type strings are compared exactly, so a difference in case lands in the unsupported
			// branch.
			if(grammarType[0].equals("DBGrammar")){
				if(!LoadDBGrammar(grammarIndex, grammarLabel[0], errorMessage)){
					onShowErrorMessage(errorMessage[0]);
					writeLog(errorMessage[0] ,DebugLevel.Level3 );
					return false;
				}
			}else if(grammarType[0].equals("instantGrammar")){
				if(!LoadInstantGrammar(grammarIndex, grammarLabel[0], errorMessage)) {
					onShowErrorMessage(errorMessage[0]);
					writeLog(errorMessage[0], DebugLevel.Level3);
					return false;
				}
			}else{
				// 未対応のグラマタイプ
				errorMessage[0] = grammarLabel[0] + "语法的类型(" + grammarType[0] + ")不被支持";
				onShowErrorMessage(errorMessage[0]);
				writeLog(errorMessage[0], DebugLevel.Level3);
				return false;
			}
			short[] Status = {0};
			// VOEHM_AK.CreateGrammar
			Voehm.CreateGrammar((short)grammarIndex ,Status);
			writeLog("VOEHM.CreateGrammar called" , Status[0],DebugLevel.Level3);
			if(Status[0] != 0){
				errorMessage[0] = grammarLabel[0] + "语法的作成失败了";
				onShowErrorMessage(errorMessage[0]);
				writeLog(errorMessage[0] ,DebugLevel.Level3 );
				return false;
			}
			// The grammar is logged and then deactivated. ActivateRegisteredGrammar later
			// activates the grammars each scene names.
			writeVoiceRecognitionLog(grammarIndex +"\t" + grammarLabel[0] + "\t" + grammarType[0] ,false);
			// VOEHM_AK.ActivateViterbiObject
			Voehm.ActivateViterbiObject((short)grammarIndex,(short) 0, Status);
			writeLog("VOEHM.ActivateViterbiObject called" , Status[0],DebugLevel.Level3);
		}
		// A blank line, then each grammar's block of database paths or word spellings.
		writeVoiceRecognitionLog("" ,false);
		for(int i = 0; i < numberOfGrammar[0]; i++){
			writeVoiceRecognitionLog(grammarInformationLogs.get(i) + "\n" ,false);
		}

		return true;
	}

	/**
	 * Builds the grammar at slot GrammarIndex_Rejection, 99 by default, which holds only a garbage
	 * entry. InitializeGrammar returns the arc count and the garbage start arc, and
	 * RegisterGarbage spans from that start to the count. It uses RejectionGarbageParameter, so it
	 * must follow SetApplicationParameters. Each step's Status is checked before the next step
	 * runs.
	 */
	private boolean CreateRejectionGrammar(){
		writeLog("CreateRejectionGrammar called." , DebugLevel.Level3);
		// A one-element array, because InitializeGrammar takes the grammar index as an array.
		short[] GrammarIndex = {(short) GrammarIndex_Rejection};
		int[] NumberOfState = {0};
		int[] NumberOfArc = {0};
		int [] Garbage_StartArcIndex = {0};

		short[] Status = {0};
		// VOEHM_AK.InitializeGrammar
		Voehm.InitializeGrammar(GrammarIndex, "", (short)0,1, NumberOfState, NumberOfArc, Garbage_StartArcIndex, Status);
		writeLog("VOEHM_AK.InitializeGrammar called." , Status[0],DebugLevel.Level3);

		if (Status[0] !=0 ) {
			onShowErrorMessage("Rejection Grammer的初始化失败了.");
			writeLog("Rejection Grammer的初始化失败了." ,Status[0] ,DebugLevel.Level3 );
			return false;
		}

		//VOEHM_AK.RegisterGarbage
		Voehm.RegisterGarbage((short)GrammarIndex_Rejection,"rejection", "", "", Rejection_GARBAGE_WordID , Rejection_GARBAGE_AppData ,Garbage_StartArcIndex[0], NumberOfArc[0], RejectionGarbageParameter, Status);
		if (Status[0] !=0) {
			onShowErrorMessage("Garbage的登录失败了");
			writeLog("Garbage的登录失败了",Status[0] ,DebugLevel.Level3 );
			return false;
		}

		// VOEHM_AK.CreateGrammar
		Voehm.CreateGrammar((short)GrammarIndex_Rejection ,Status);
		if (Status[0] !=0){
			onShowErrorMessage("Rejection Grammer的作成失败了");
			writeLog("Rejection Grammer的作成失败了." ,Status[0] ,DebugLevel.Level3 );
			return false;
		}
		return true;

	}

	/**
	 * When the scenario lists no TTS dictionaries, nothing is touched and true is returned, so the
	 * dynamic user dictionary is not cleared. Otherwise the dictionary is cleared, each listed
	 * database table's words are added, and the dictionary is created. The first failed add stops
	 * the build.
	 */
	private boolean CreateUserTTSDictionary(){
		writeLog("CreateUserTTSDictionary called." ,DebugLevel.Level3 );
		int[] numberOfDic = {0};
		// XDias_AK.GetNumberOfTTSDictionary
		XDias.GetNumberOfTTSDictionary(numberOfDic);
		if(numberOfDic[0] == 0){
			writeLog("业务处理（步骤）中的动态用户字典没有定义" ,DebugLevel.Level3 );
			return true;
		}else{
			// 動的ユーザ辞書を一度クリア
			// VOEHM_AK.InitializeDynamicUserDictionary
			Voehm.InitializeDynamicUserDictionary();
		}
		short[] Status = {0};
		for(int dicIndex = 0; dicIndex < numberOfDic[0]; dicIndex++){
			String[] ttsUserDicDBFilePath = {""};
			String[] dbTableName = {""};
			// XDias_AK.GetTTSDictionary
			XDias.GetTTSDictionary(dicIndex, ttsUserDicDBFilePath, dbTableName);
			writeLog("XDIAS.GetTTSDictionary called." ,DebugLevel.Level3 );
			writeLog("ttsUserDicDBFilePath" ,ttsUserDicDBFilePath[0] ,DebugLevel.Level3 );
			writeLog("dbTabelName" ,dbTableName[0] ,DebugLevel.Level3 );
			// 動的ユーザ辞書に単語追加処理
			// VOEHM_AK.AddDBTableWordToDynamicUserDictionary
			Voehm.AddDBTableWordToDynamicUserDictionary(ttsUserDicDBFilePath[0], dbTableName[0] , Status);
			if (Status[0] != 0){
				onShowErrorMessage("向动态用户字典中追加单词失败了");
				writeLog("向动态用户字典中追加单词失败了" ,DebugLevel.Level3 );
				return false;
			}
		}
		// 動的ユーザ辞書の作成
		// VOEHM_AK.CreateDynamicUserDictionary
		Voehm.CreateDynamicUserDictionary(Status);
		if (Status[0] != 0){
			onShowErrorMessage("动态用户字典作成失败了");
			writeLog("动态用户字典作成失败了",DebugLevel.Level3 );
			return false;
		}
		return true;
	}

	/**
	 * Takes the number after the first underscore as the slot, so SSAMUModel_3 sets slot 3. A
	 * non-numeric suffix, or a label whose first underscore is at position 0 or missing, changes
	 * nothing. Only the exact value true enables the slot; any other value, such as True, disables
	 * it.
	 */
	private void SetSSAMUModelFlag(String ApplicationParameterLabel, String value){
		int indexOfLastUnderbar = ApplicationParameterLabel.indexOf('_');
		if (indexOfLastUnderbar > 0){
			int SSAMUModelIndex;
			String subString = ApplicationParameterLabel.substring(indexOfLastUnderbar + 1 );
			try{
				SSAMUModelIndex = Integer.parseInt(subString);
			}catch(NumberFormatException e){
				return;
			}

			if(value.equals("true")){
				EmploySSAMUModel[SSAMUModelIndex] = true;
				writeLog("Employ SSAMUModelIndex : " ,SSAMUModelIndex, DebugLevel.Level3);
			}else{
				EmploySSAMUModel[SSAMUModelIndex] = false;
				writeLog("Do not employ SSAMUModelIndex : " ,SSAMUModelIndex , DebugLevel.Level3);
			}
		}
	}

	/**
	 * Reads every key-value pair that XDias has registered for the scenario. Known keys update
	 * fields, open log files or set model flags, and any other key goes to onSetEachUserParameter.
	 * The model flags, HandleTimeoutAsRejection and MaxVoicePeriod are reset before the loop,
	 * while other fields keep earlier values when their key is absent. A value that fails to parse
	 * leaves its field unchanged. It returns false, skipping the remaining pairs, when a requested
	 * log file cannot be opened.
	 */
	private boolean SetApplicationParameters() {
		writeLog("SetApplicationParameters called.", DebugLevel.Level3);

		for (int i = 0; i < EmploySSAMUModel.length; i++) {
			EmploySSAMUModel[i] = false;
		}
		HandleTimeoutAsRejection = true;
		MaxVoicePeriodInMilliSecond = DefaultMaxVoicePeriodInMilliSecond;

		int[] numOfAppParam = {0};

		XDias.GetNumberOfRegisteredApplicationParameter(numOfAppParam);
		for (int i = 0; i < numOfAppParam[0]; i++) {
			String[] key = {""};
			String[] value = {""};
			XDias.GetRegisteredApplicationParameter(i, key, value);

			// Decimal values are parsed as double and narrowed to float, so 4.5 becomes 4.5f.
			if(key[0].equals("RejectionGarbageParameter")) {
				try {
					RejectionGarbageParameter = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("SpottingGarbageParameter")) {
				try {
					SpottingGarbageParameter = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("VADSensitivityLevel")) {
				try {
					VADSensitivityLevel = Integer.parseInt(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("SSAMUModel_0")||key[0].equals("SSAMUModel_1")||key[0].equals("SSAMUModel_2")||
					key[0].equals("SSAMUModel_3")||key[0].equals("SSAMUModel_4")||key[0].equals("SSAMUModel_5")||
					key[0].equals("SSAMUModel_6")||key[0].equals("SSAMUModel_7")||key[0].equals("SSAMUModel_8")||	key[0].equals("SSAMUModel_9")) {
				// These exact keys reach only slots 0 to 9 of the 100-entry flag array.
				SetSSAMUModelFlag(key[0],value[0]);
			}else if(key[0].equals("HandleTimeoutAsRejection")) {
				// Exact match on true; any other text, including an empty value, turns the
				// handling off.
				if (value[0].equals("true")) {
					HandleTimeoutAsRejection = true;
				} else {
					HandleTimeoutAsRejection = false;
				}
				writeLog("HandleTimeoutAsRejection", value[0], DebugLevel.Level3);
			}else if(key[0].equals("MaxPausePeriod")){
				try {
					MaxPausePeriodInMilliSecond = (short)Integer.parseInt(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("MaxVoicePeriod")){
				try {
					MaxVoicePeriodInMilliSecond = Integer.parseInt(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("DigitReadingMode")){
				try {
					DigitReadingMode = Short.parseShort(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("Volume")){
				try {
					VoiceVolume = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("Speed")){
				try {
					VoiceSpeed = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("Pitch")){
				try {
					VoicePitch = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("WarpFactor")){
				try {
					VoiceWarpFactor = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("BeepType")){
				try {
					BeepType = Short.parseShort(value[0]);
				} catch (NumberFormatException e) {
				}
			}else if(key[0].equals("writeDialogLog")) {
				// A null or empty value picks the default name VOHMIAK_log.txt; otherwise the
				// value is appended to the external storage root as a relative name. openLogFile
				// replaces any open log and truncates the file.
				if(value[0] == null || value[0].isEmpty()){
					if (!openLogFile(Environment.getExternalStorageDirectory().getPath() + "/" + "VOHMIAK_log.txt")) {
						onShowErrorMessage("can not create log file with filePath defined by registereApplicationParameter.");
						return false;
					}
				}else{
					if (!openLogFile(Environment.getExternalStorageDirectory().getPath() + "/" + value[0])) {
						onShowErrorMessage("can not create log file with filePath defined by registereApplicationParameter.");
						return false;
					}
				}
				// Logged right after opening, so the new log starts with the scenario file name.
				int[] scenarioIndex = {-1};
				String[] scenarioFileName = {""};
				XDias.GetCurrentScenarioName(scenarioFileName, scenarioIndex);
				writeLog("scenarioFileName", scenarioFileName[0], DebugLevel.Level3);
			}else if(key[0].equals("writeVoiceRecognitionLog")) {
				if(value[0] == null || value[0].isEmpty()){
					if (!openVoiceRecognitionLogFile(Environment.getExternalStorageDirectory().getPath() + "/" + "VOHMIAK_voiceRecognitionLog.txt")) {
						onShowErrorMessage("can not create voice recognition log file with filePath defined by registereApplicationParameter.");
						return false;
					}
				}else{
					if (!openVoiceRecognitionLogFile(Environment.getExternalStorageDirectory().getPath() + "/" + value[0])) {
						onShowErrorMessage("can not create voice recognition log file with filePath defined by registereApplicationParameter.");
						return false;
					}
				}
				// The scenario file name becomes the first row of the new recognition log, before
				// the grammar table that LoadGrammar writes.
				int[] scenarioIndex = {-1};
				String[] scenarioFileName = {""};
				XDias.GetCurrentScenarioName(scenarioFileName, scenarioIndex);
				writeVoiceRecognitionLog("scenarioFileName" + "\t" + scenarioFileName[0] ,false);
			} else{
				// Any unrecognized key reaches this hook, including a known key with different
				// spelling or case.
				writeLog("Call SetEachApplicationParameter", DebugLevel.Level3);
				onSetEachUserParameter(key[0], value[0]);
			}
		}
		// Float fields go through the double writeLog overload and print as 7.0, for example; the
		// short pause period widens to the int overload.
		writeLog("RejectionGarbageParameter", RejectionGarbageParameter, DebugLevel.Level3);
		writeLog("SpottingGarbageParameter", SpottingGarbageParameter, DebugLevel.Level3);
		writeLog("VADSensitivityLevel", VADSensitivityLevel, DebugLevel.Level3);

		writeLog("MaxPausePeriod",MaxPausePeriodInMilliSecond, DebugLevel.Level3);
		writeLog("MaxVoicePeriod",MaxVoicePeriodInMilliSecond, DebugLevel.Level3);

		return true;
	}

	/**
	 * Called once for each unrecognized key, in registration order. The default only logs, and an
	 * override can act on scenario-specific keys.
	 */
	protected void onSetEachUserParameter(String key, String value){
		writeLog("onSetEachUserParameter called", DebugLevel.Level3);
		writeLog(key, value, DebugLevel.Level3);
	}

	/**
	 * Handles an output setup request. For each output modality of the scene, PrepareTTS
	 * configures tts, and any other name goes to onPrepareUserDefinedOutputModality with its
	 * content pairs. A true result reports setup finished to XDias at once. A false result leaves
	 * it unreported until notifyOutputModalityPrepared is called, and a failed PrepareTTS is not
	 * reported from here.
	 */
	private void PrepareOutput(){
		writeLog("PrepareOutput called." , DebugLevel.Level3);
		//全てのoutputNameについて
		int[] numOfOutput = new int[1];
		//numOfOutputの取得
		//XDias_AK.GetNumberOfOutput
		XDias.GetNumberOfOutput(numOfOutput);
		for (int Index_Out = 0; Index_Out < numOfOutput[0]; Index_Out ++){
			String[] modality = new String[1];
			modality[0] = "";
			XDias.GetOutputModalityName(Index_Out, modality);
			writeLog("PrepareOutput", modality[0], DebugLevel.Level3);

			boolean isFinished = true;
			if(modality[0].equals("tts")){
				isFinished = PrepareTTS(modality[0]);
			} else{

				// 出力モダリティの初期化に必要な情報の取得
				int numOfOutputContent[] = {0};
				XDias.GetNumberOfOutputContent(modality[0], numOfOutputContent);
				writeLog("numOfOutputContent", numOfOutputContent[0], DebugLevel.Level3);
				// Key and Value stay null, not empty arrays, when the modality has no contents,
				// and the hook receives them that way.
				String[] Key = null;
				String[] Value = null;

				if (numOfOutputContent[0] > 0) {
					Key = new String[numOfOutputContent[0]];
					Value = new String[numOfOutputContent[0]];
					for (int index = 0; index < numOfOutputContent[0]; index++) {
						String[] key = {""};
						String[] value = {""};
						XDias.GetOutputContent(modality[0], index, key, value);
						Key[index] = key[0];
						Value[index] = value[0];
						writeLog(key[0], value[0], DebugLevel.Level3);
					}
				}

				writeLog("Call onPrepareUserDefinedOutputModality", DebugLevel.Level3);
				isFinished = onPrepareUserDefinedOutputModality(modality[0], Key, Value);
			}

			if(isFinished){
				writeLog("Preparation completed. Call XDias.SetOneOutputModalitySetupFinishInformation." , DebugLevel.Level3);
				// XDias_AK.SetOneOutputModalitySetupFinishInformation
				int[] Status = {0};
				XDias.SetOneOutputModalitySetupFinishInformation(modality[0], Status);
			}
		}
	}

	/**
	 * Receives parallel key and value arrays, which are null when there are none. The default
	 * returns true, so setup is reported finished at once.
	 */
	protected boolean onPrepareUserDefinedOutputModality(String modality, String[] key, String[] value ) {
		writeLog("onPrepareUserDefinedOutputModality called", DebugLevel.Level3);
		writeLog("modality", modality, DebugLevel.Level3);

		return true;
	}

	/**
	 * Reads the tts output contents into the voice fields, then pushes all five settings to the
	 * speech engine even after a parse error. Keys here are lower-case and compared exactly,
	 * unlike the capitalized application parameters. A bad number keeps the previous field value,
	 * shows a message and makes the method return false. Unknown keys are ignored.
	 */
	private boolean PrepareTTS(String modality){
		writeLog("PrepareTTS called." , DebugLevel.Level3);
		int numOfOutputContent[] = {0};
		XDias.GetNumberOfOutputContent(modality ,numOfOutputContent);
		writeLog("numOfOutputContent" ,numOfOutputContent[0] ,DebugLevel.Level3);
		boolean result = true;
		// Reset for each output, so an output without a beepType content uses the default beep.
		BeepType = DefaultBeepType;
		for (int i = 0; i < numOfOutputContent[0]; i++){
			String[] key = {""};
			String[] value = {""};
			XDias.GetOutputContent(modality , i, key, value);
			writeLog(key[0], value[0], DebugLevel.Level3);
			if (key[0] .equals( "sentence")){
				TTSsentence = value[0];
			}else if(key[0] .equals( "digitReadingMode")){
				try {
					DigitReadingMode = Short.parseShort(value[0]);
				} catch (NumberFormatException e) {
					writeLog("digitReadingMode中使用了不正确的数值",DebugLevel.Level3);
					onShowErrorMessage("digitReadingMode中保存了不正确的数值");
					result = false;
				}
			}else if(key[0] .equals( "volume") ){
				try {
					VoiceVolume = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
					writeLog("volume中使用了不正确的数值",DebugLevel.Level3);
					onShowErrorMessage("volume中保存了不正确的数值");
					result = false;
				}
			}else if(key[0] .equals( "speed") ){
				try {
					VoiceSpeed = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
					writeLog("speed中使用了不正确的数值",DebugLevel.Level3);
					onShowErrorMessage("speed中保存了不正确的数值");
					result = false;
				}
			}else if(key[0] .equals( "pitch") ){
				try {
					VoicePitch = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
					writeLog("pitch中使用了不正确的数值",DebugLevel.Level3);
					onShowErrorMessage("pitch中保存了不正确的数值");
					result = false;
				}
			}else if(key[0] .equals( "warpFactor") ){
				try {
					VoiceWarpFactor = (float) Double.parseDouble(value[0]);
				} catch (NumberFormatException e) {
					writeLog("warpFactor中使用了不正确的数值",DebugLevel.Level3);
					onShowErrorMessage("warpFactor中保存了不正确的数值");
					result = false;
				}
			}else if(key[0] .equals( "beepType") ){
				try {
					BeepType = Short.parseShort(value[0]);
				} catch (NumberFormatException e) {
					writeLog("beepType中使用了不正确的数值",DebugLevel.Level3);
					onShowErrorMessage("beepType中保存了不正确的数值");
					result = false;
				}
			}
		}

		// digitReadingMode設定
		short[] status = {0};
		// The fields are applied on every setup, so values from application parameters or an
		// earlier output take effect whenever this output has no matching key.
		Voehm.SetDigitReadingMode(DigitReadingMode, status);
		// volume設定
		Voehm.SetVolume(VoiceVolume, status);
		// speed設定
		Voehm.SetProsodySpeed(VoiceSpeed, status);
		// pitch設定
		Voehm.SetPitch(VoicePitch, status);
		// warpFactor設定
		Voehm.SetSpectralWarp(VoiceWarpFactor, status);

		return result;
	}

	/**
	 * Only changes the field. The engine receives it at the next PrepareTTS, which may first
	 * overwrite it from a volume content.
	 */
	public void setVoiceVolume(float voiceVolume) {
		VoiceVolume = voiceVolume;
	}

	/*************************************************************
		Dialog control section
	*************************************************************/
	private void ExecuteOutput(){
		// Handles an output execute request. tts returns false because speech continues after the
		// call, and VOEHM_OnSpeechCompleted reports it finished later. SaveSpeakerSpecificModel
		// saves enrolled models during the call. Other names go to
		// onExecuteUserDefinedOutputModality with their content pairs. Only true results are
		// reported finished here, right away.
		writeLog("ExecuteOutput called." , DebugLevel.Level3);
		int[] numOfOutput = new int[1];
		//numOfOutputの取得 XDias_AK.GetNumberOfOutput
		XDias.GetNumberOfOutput(numOfOutput);
		writeLog("numOfOutput", numOfOutput[0], DebugLevel.Level3);
		//全てのOutputNameについて
		for (int Index_Output = 0; Index_Output < numOfOutput[0]; Index_Output ++){
			String[] modality = new String[1];
			modality[0] = "";
			//outputNameの取得 XDias_AK.GetOutputModalityName
			XDias.GetOutputModalityName(Index_Output, modality);
			writeLog("ExecuteOutput", modality[0], DebugLevel.Level3);
			boolean isFinished = true;
			if (modality[0].equals("tts")) {
				isFinished = ExecuteTTS(modality[0]);
			} else if (modality[0].equals("SaveSpeakerSpecificModel")) {
				isFinished = ExecuteSavingSpeakerSpecificModel(modality[0]);
			} else {
				// 出力モダリティの実行に必要な情報の取得
				int numOfOutputContent[] = {0};
				XDias.GetNumberOfOutputContent(modality[0], numOfOutputContent);
				writeLog("numOfOutputContent", numOfOutputContent[0], DebugLevel.Level3);
				String[] Key = null;
				String[] Value = null;

				if (numOfOutputContent[0] > 0) {
					Key = new String[numOfOutputContent[0]];
					Value = new String[numOfOutputContent[0]];

					for (int index = 0; index < numOfOutputContent[0]; index++) {
						String[] key = {""};
						String[] value = {""};
						XDias.GetOutputContent(modality[0], index, key, value);
						Key[index] = key[0];
						Value[index] = value[0];
						writeLog(key[0], value[0], DebugLevel.Level3);
					}
				}

				writeLog("Call onExecuteUserDefinedOutputModality.", DebugLevel.Level3);
				isFinished = onExecuteUserDefinedOutputModality(modality[0], Key, Value);
			}

			if (isFinished) {
				writeLog("Execution completed. Call XDias.SetOneOutputModalityFinishInformation.", DebugLevel.Level3);
				int[] Status = {0};
				if(XDias != null)XDias.SetOneOutputModalityFinishInformation(modality[0], Status);
			}
		}
	}

	/**
	 * Starts speaking TTSsentence with the current BeepType and returns false; the finish report
	 * for tts comes from VOEHM_OnSpeechCompleted. A Speak error shows a message.
	 */
	private boolean ExecuteTTS(String modality){
		writeLog("ExecuteTTS called." , TTSsentence, DebugLevel.Level3);

		short[] Status = {0};
		// VOEHM_AK.Speak
		Voehm.Speak(TTSsentence, BeepType, (short) 1, Status);
		if(Status[0] != 0) onShowErrorMessage("语音合成再生失败了");
		writeLog("VOEHM_AK.Speak called." , Status[0], DebugLevel.Level3);

		return false;
    }

	/**
	 * The default returns true, meaning the modality finished during the call. An override whose
	 * work continues returns false and calls notifyUserDefinedOutputModalityFinished when the work
	 * ends.
	 */
	protected boolean onExecuteUserDefinedOutputModality(String modality, String[] key, String[] value){
		writeLog("onExecuteUserDefinedOutputModality called", DebugLevel.Level3);
		writeLog("modality", modality, DebugLevel.Level3);

		return true;
	}

	/**
	 * Saves each model slot that ExecuteEnroll flagged in this scenario. The first failed save
	 * returns false, so later flagged slots are not saved and the modality is not reported
	 * finished. With no flags set, it returns true at once.
	 */
	private boolean ExecuteSavingSpeakerSpecificModel(String modality){
		writeLog("ExecuteSavingSpeakerSpecificModel called." , DebugLevel.Level3);
		short[] Status = {0};
		for (int Index = 0; Index < EnrollingModelFlag.length; Index++){
			if(EnrollingModelFlag[Index]){
				// VOEHM_AK.SaveSpeakerSpecificAcousticModel
				Voehm.SaveSpeakerSpecificAcousticModel((short)Index, Status);
				writeLog("VOEHM_AK.SaveSpeakerSpecificAcousticModel(" + Index + ") called.", Status[0], DebugLevel.Level3);
				if (Status[0] != 0){
					onShowErrorMessage("在特定语音声学模型保存中失败了");
					return false;
				}
			}
		}
		return true;
	}

// 入力系列

	private void PrepareInput(){
		// Handles an input setup request. recognizer goes to onPrepareRecognizer. Every other
		// modality, Enroll included, goes to onPrepareUserDefinedInputModality with its
		// information pairs and required input content names. A true result reports setup finished
		// at once, and false defers the report to notifyInputModalityPrepared.
		writeLog("PrepareInput called." , DebugLevel.Level3);
		//全てのinputNameについて
		int[] numOfInput = {0};
		//numOfInputの取得
		//XDias_AK.GetNumberOfInput
		XDias.GetNumberOfInput(numOfInput);
		writeLog("numOfInput", numOfInput[0], DebugLevel.Level3);
		for (int Index_In = 0; Index_In < numOfInput[0]; Index_In ++) {
			String[] modality = {""};
			//inputNameの取得
			XDias.GetInputModalityName(Index_In, modality);
			writeLog("PrepareInput ", modality[0], DebugLevel.Level3);
			boolean Flag_ResourceUse = true;

			if (modality[0].equals("recognizer")) {
				Flag_ResourceUse = onPrepareRecognizer(modality[0]);

			} else{
				// 入力モダリティの初期化に必要な情報の取得
				int numOfInfo[] = {0};
				XDias.GetNumberOfInformationForTheInputModality(modality[0], numOfInfo);
				writeLog("numOfInfo", numOfInfo[0], DebugLevel.Level3);
				String[] Key = null;
				String[] Value = null;

				if (numOfInfo[0] > 0) {
					Key = new String[numOfInfo[0]];
					Value = new String[numOfInfo[0]];
					for (int index = 0; index < numOfInfo[0]; index++) {
						String[] key = {""};
						String[] value = {""};
						XDias.GetInformationForTheInputModality(modality[0], index, key, value);
						Key[index] = key[0];
						Value[index] = value[0];
						writeLog(key[0], value[0], DebugLevel.Level3);
					}
				}  else {
					Key = null;
					Value = null;
				}

				int[] numRequiredInputContent = {0};
				XDias.GetNumberOfRequiredInputContent(modality[0], numRequiredInputContent);
				writeLog("numOfRequiredInputContent", numRequiredInputContent[0] , DebugLevel.Level3);
				// requiredInputContent stays null when none are listed, just as Key and Value stay
				// null when there is no information.
				String[] requiredInputContent = null;

				if (numRequiredInputContent[0] > 0) {
					requiredInputContent = new String[numRequiredInputContent[0]];
					for (int index = 0; index < numRequiredInputContent[0]; index++) {
						String[] reqinputcontentname = {""};
						XDias.GetRequiredInputContentName(modality[0], index, reqinputcontentname);
						requiredInputContent[index] = reqinputcontentname[0];
						writeLog(reqinputcontentname[0], DebugLevel.Level3);
					}
				}

				writeLog("Call onPrepareUserDefinedInputModality", modality[0], DebugLevel.Level3);
				Flag_ResourceUse = onPrepareUserDefinedInputModality(modality[0], Key, Value, requiredInputContent);
			}
			if (Flag_ResourceUse){
				writeLog("Preparation completed. Call XDias.SetOneInputModalitySetupFinishInformation" , DebugLevel.Level3);
				int[] Status = {0};
				// XDias_AK.SetOneInputModalitySetupFinishInformation
				XDias.SetOneInputModalitySetupFinishInformation(modality[0], Status);
			}
		}
	}

	/**
	 * Activates the scene's grammars, sets the rejection word that XDias names for automatic
	 * restart, chooses the voice file, and applies the VAD and voice-period settings. It returns
	 * false only when grammar activation fails, and the recognizer's setup is then left
	 * unreported. Because it is protected, an override replaces all of these steps.
	 */
	protected boolean onPrepareRecognizer(String modality){
		writeLog("onPrepareRecognizer called." , DebugLevel.Level3);

		if (!ActivateRegisteredGrammar()) return false;

		//autoRestartWordの取得
		String[] rejectWord = {""};
		// XDias_AK.GetWordForAutoRecognitionRestart
		XDias.GetWordForAutoRecognitionRestart(rejectWord);
		writeLog("autoRejectionWord" ,rejectWord[0] ,DebugLevel.Level3 );

		//RejectionWordの設定
		short[] Status = {0};
		// VOEHM_AK.SetRejectionWord
		Voehm.SetRejectionWord(rejectWord[0] ,Status);

		int[] SaveVoice = {-1};
		String[] filePath = {""};
		// 音声保存設定
		XDias.GetWhetherSaveVoiceToFile(SaveVoice, filePath);
		// 1 turns saving on and 0 turns it off; any other report keeps the value the application
		// put in SaveVoiceToFile.
		if(SaveVoice[0] == 1) {
			SaveVoiceToFile = true;
		}else if(SaveVoice[0] == 0) {
			SaveVoiceToFile = false;
		}
		if (SaveVoiceToFile) {
			//XDias側の設定値を優先し、指定がなければコントローラ側で自動生成したファイル名を使う。
			if((SaveVoice[0] == 1) && (filePath[0] != null) && !filePath[0].isEmpty()) {
				VoiceFileName = filePath[0];
			}else{
				VoiceFileName = VoiceFileFolder + onCreateDebugVoiceFileName() + ".wav";
			}
			writeLog("SaveVoiceToFile", VoiceFileName, DebugLevel.Level0);
			// Missing parent folders are created before the path goes to the engine.
			checkAndCreateDirectory(VoiceFileName);
			Voehm.SaveVoiceToFile(VoiceFileName);
		}

		// These settings are re-applied at every recognizer setup, so values read by
		// SetApplicationParameters take effect from the next recognition on.
		writeLog("VADSensitivityLevel" ,VADSensitivityLevel, DebugLevel.Level3);
		Voehm.SetVADSensitivityLevel(VADSensitivityLevel,Status);
		writeLog("MaxVoicePeriod" , MaxVoicePeriodInMilliSecond , DebugLevel.Level3);
		Voehm.SetMaxVoicePeriod(MaxVoicePeriodInMilliSecond, Status);
		writeLog("MinVoicePeriod" , MinVoicePeriodInMilliSecond, DebugLevel.Level3);
		Voehm.SetMinVoicePeriod(MinVoicePeriodInMilliSecond, Status);

		return true;
	}

	/**
	 * Default name stem for saved voice files: the current local time with zero-padded fields in
	 * this layout. The caller adds the folder and .wav, and an override can change the naming.
	 */
	protected String onCreateDebugVoiceFileName(){
		return getCurrentTimeInfo("YYYY年MM月DD日 hh时mm分ss秒");
	}

	/**
	 * Receives information pairs and required content names, each possibly null. The default
	 * returns true, so setup is reported at once.
	 */
	protected boolean onPrepareUserDefinedInputModality(String modality, String[] key, String[] value, String[] RequiredInputContent){
		writeLog("onPrepareUserDefinedInputModality called", DebugLevel.Level3);
		writeLog("modality", modality, DebugLevel.Level3);

		return true;
	}

	/**
	 * Deactivates every scenario slot below GrammarIndex_Rejection, activates the rejection
	 * grammar, then walks the grammars that XDias lists for the scene. A DBGrammar marked for
	 * reload is rebuilt in its slot with LoadDBGrammar and CreateGrammar. Any other listed grammar
	 * is activated with flag 1. The first failure shows a message and returns false.
	 */
	private boolean ActivateRegisteredGrammar(){
		writeLog("ActivateRegisteredGrammar called." , DebugLevel.Level3);
		int grammarIndex = 0;

		short[] Status = {0};
		// 全grammarの非活性化
		for(;grammarIndex < GrammarIndex_Rejection; grammarIndex++){
			// VOEHM_AK.ActivateViterbiObject
			Voehm.ActivateViterbiObject((short)grammarIndex, (short) 0, Status);
		}
		// RejectionGarbageのみ活性化
		// VOEHM_AK.ActivateViterbiObject
		Voehm.ActivateViterbiObject((short)GrammarIndex_Rejection, (short)1, Status);
		writeLog("activatingGrammarIndex：", GrammarIndex_Rejection, DebugLevel.Level3);

		short[] viterbiIndex;

		String[] grammarType = {""};
		String[] grammarLabel = {""};
		boolean[] DoReload = {false};
		// Cleared here, so that the recognition log lists only this scene's grammars, in XDias
		// order.
		activatedGrammarListOfTheCurrentScene.clear();
		int[] activatingGrammarIndex = {0};
		// XDias_AK.GetNumberOfActivateGrammar
		XDias.GetNumberOfActivateGrammar(activatingGrammarIndex);

		/*
		 *　再読み込みが指定されたDBGrammarは読み込み直してグラマを再構築する
		*/
		for(int index = 0; index < activatingGrammarIndex[0]; index++){	// 全てのActivateしたGrammarについて
			// The out-parameters are reset on each pass, so values from the previous grammar
			// cannot carry into this one.
			viterbiIndex = new short[] {-1};
			grammarType[0] = "";
			grammarLabel[0] = "";
			DoReload[0] = false;
			// XDias_AK.GetInformationOfActivateGrammar
			XDias.GetInformationOfActivateGrammar(index , viterbiIndex, grammarType, grammarLabel, DoReload);

			activatedGrammarListOfTheCurrentScene.add(grammarLabel[0]);

			writeLog("activatingGrammarIndex：" , index ,DebugLevel.Level1 );
			writeLog("viterbiIndex：" ,(int)viterbiIndex[0] ,DebugLevel.Level1 );
			writeLog("grammarType：" ,grammarType[0] ,DebugLevel.Level1 );
			writeLog("grammarLabel：" ,grammarLabel[0] ,DebugLevel.Level1 );
			writeLog("doReload：" ,DoReload[0] ,DebugLevel.Level1 );

			if(grammarType[0].equals("DBGrammar") && DoReload[0]){
				String[] Message = {""};
				// The message from LoadDBGrammar is replaced with one naming the reload.
				if(!LoadDBGrammar(viterbiIndex[0], grammarLabel[0], Message)) {
					Message[0] = grammarLabel[0] + "语法的再读取时失败了";
					onShowErrorMessage(Message[0]);
					writeLog(Message[0] ,DebugLevel.Level3 );
					return false;
				}
				// VOEHM_AK.CreateGrammar
				Voehm.CreateGrammar(viterbiIndex[0], Status);
				writeLog("VOEHM.CreateGrammar called" , Status[0],DebugLevel.Level3);
				if (Status[0] != 0){
					Message[0] = grammarLabel[0] + "语法的再构筑中失败了";
					onShowErrorMessage(Message[0]);
					writeLog(Message[0] , DebugLevel.Level3);
					return false;
				}
			}else{
				// VOEHM_AK.ActivateViterbiObject
				Voehm.ActivateViterbiObject(viterbiIndex[0], (short) 1, Status);
				writeLog("VOEHM_AK.ActivateViterbiObject for " + grammarType[0], Status[0], DebugLevel.Level3);
				if(Status[0] != 0) {
					onShowErrorMessage("viterbiIndex:" + viterbiIndex[0] + " activation Failed:" + Integer.toString(Status[0]));
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Handles an input execute request. recognizer starts recognition, and Enroll enrolls a word
	 * by its spelling. Other modalities go to onExecuteUserDefinedInputModality with their
	 * information pairs and required content names. Only a true result is reported finished here.
	 * The recognizer's finish comes from onSpeechRecognitionCompleted, and a user modality's from
	 * notifyUserDefinedInputModalityFinished.
	 */
	private void ExecuteInput(){
		writeLog("ExecuteInput called." ,DebugLevel.Level3 );
		//全てのInputNameについて
		int[] numOfInput = {0};
		//numOfInputの取得
		// XDias_AK.GetNumberOfInput
		XDias.GetNumberOfInput(numOfInput);
		writeLog("numOfInput", numOfInput[0], DebugLevel.Level3);
		for(int Index_In = 0; Index_In < numOfInput[0]; Index_In ++){
			String[] modality = {""};
			// XDias_AK.GetInputModalityName
			XDias.GetInputModalityName(Index_In ,modality );
			writeLog("ExecuteInput", modality[0], DebugLevel.Level3);

			boolean isFinished = true;
			if(modality[0].equals("recognizer") ){
				isFinished = ExecuteRecognizer(modality[0]);
			}else if(modality[0].equals("Enroll") ){
				isFinished = ExecuteEnroll(modality[0]);
			} else{
				// 入力モダリティの実行に必要な情報の取得
				int numOfInfo[] = {0};
				XDias.GetNumberOfInformationForTheInputModality(modality[0], numOfInfo);
				writeLog("numOfInfo", numOfInfo[0], DebugLevel.Level3);
				String[] Key = null;
				String[] Value = null;
				if (numOfInfo[0] > 0) {
					Key = new String[numOfInfo[0]];
					Value = new String[numOfInfo[0]];
					for (int index = 0; index < numOfInfo[0]; index++) {
						String[] key = {""};
						String[] value = {""};
						XDias.GetInformationForTheInputModality(modality[0], index, key, value);
						Key[index] = key[0];
						Value[index] = value[0];
						writeLog(key[0], value[0], DebugLevel.Level3);
					}
				}

				int[] numRequiredInputContent = {0};
				XDias.GetNumberOfRequiredInputContent(modality[0], numRequiredInputContent);
				writeLog("numOfRequiredInputContent", numRequiredInputContent[0], DebugLevel.Level3);
				String[] requiredInputContent = null;
				if (numRequiredInputContent[0] > 0) {
					requiredInputContent = new String[numRequiredInputContent[0]];
					for (int index = 0; index < numRequiredInputContent[0]; index++) {
						String[] reqinputcontentname = {""};
						XDias.GetRequiredInputContentName(modality[0], index, reqinputcontentname);
						requiredInputContent[index] = reqinputcontentname[0];
						writeLog(reqinputcontentname[0],DebugLevel.Level3);
					}
				}

				writeLog("Call onExecuteUserDefinedInputModality", DebugLevel.Level3);
				isFinished = onExecuteUserDefinedInputModality(modality[0], Key, Value, requiredInputContent);
			}
			if (isFinished){
				writeLog("Execution of input modality completed. Call XDias.SetOneInputModalityFinishInformation." , DebugLevel.Level3);
				int[] Status = {0};
				// XDias_AK.SetOneInputModalityFinishInformation
				XDias.SetOneInputModalityFinishInformation(modality[0], Status);
			}
		}
	}

	/**
	 * The default returns false, so the modality stays open until the subclass calls
	 * notifyUserDefinedInputModalityFinished, with any input contents.
	 */
	protected boolean onExecuteUserDefinedInputModality(String modality, String[] key, String[] value, String[] requiredInputContentName){
		writeLog("onExecuteUserDefinedInputModality called", DebugLevel.Level3);
		writeLog("modality", modality, DebugLevel.Level3);

		return false;
	}

	/**
	 * Starts stream recognition with the scene timeout from XDias and returns false. The result
	 * arrives through VOEHM_OnRecognitionCompleted, which reports the recognizer finished. The
	 * peak amplitude is reset first, so the next log row shows only this recognition's peak.
	 */
	private boolean ExecuteRecognizer(String modality){

		writeLog("ExecuteRecognizer called." , DebugLevel.Level3);

		int[] timeoutMilliSecond = {0};
		// XDias_AK.GetRecognitionTimeOutMilliSecond
		XDias.GetRecognitionTimeOutMilliSecond(timeoutMilliSecond);
		writeLog("timeoutMilliSecond" , timeoutMilliSecond[0],DebugLevel.Level3 );

		maxAmplitudeOfTheSoundFile = 0;
		short[] Status = {0};
		// VOEHM_AK.RecognizeStream
		Voehm.RecognizeStream(timeoutMilliSecond[0], 0, Status);
		writeLog("VOEHM_AK.RecognizeStream called." ,Status[0],DebugLevel.Level3 );
		if(Status[0] != 0) onShowErrorMessage("语音识别失败了");
		return false;
	}

	/**
	 * Reads the enrollment settings from the modality's information pairs; a number that does not
	 * parse stays 0. The outcome is saved as input content true or false. On success the model
	 * slot is also flagged, so the SaveSpeakerSpecificModel output saves it. The method returns
	 * the outcome, so a failed enrollment is not reported finished here.
	 */
	private boolean ExecuteEnroll(String modality){
		writeLog("ExecuteEnroll called." ,DebugLevel.Level3 );

		int[] numOfInfo = {0};
		XDias.GetNumberOfInformationForTheInputModality(modality, numOfInfo);
		writeLog("numOfInfo", numOfInfo[0], DebugLevel.Level3);
		String enrollingWordSpelling = "";
		String enrollingWordLanguage = "";
		String enrollingWordModel = "";
		int enrollingSpeakerID = 0;
		int EnrollingModelIndex = 0;
		for (int i = 0; i < numOfInfo[0]; i++){
			String[] key = {""};
			String[] value = {""};
			XDias.GetInformationForTheInputModality(modality, i, key, value);
			writeLog(key[0], value[0], DebugLevel.Level3);
			if (key[0].equals("EnrollingModelIndex")){
				try{
					EnrollingModelIndex = Integer.parseInt(value[0]);
				}catch(NumberFormatException e){
				}
			}else if (key[0].equals("EnrollingSpeakerID")){
				try{
					enrollingSpeakerID = Integer.parseInt(value[0]);
				}catch(NumberFormatException e){
				}
			}else if (key[0].equals("EnrollingWordLanguage")){
				enrollingWordLanguage = value[0];
			}else if (key[0].equals("EnrollingWordModel")){
				enrollingWordModel = value[0];
			}else if (key[0].equals("EnrollingWordSpelling")){
				enrollingWordSpelling = value[0];
			}
		}

		short[] Status = {0};
		boolean Result = true;
		String[] Value = {""};

		// With no spelling, EnrollBySpelling is not called and the enrollment is reported as "false".
		if(!(enrollingWordSpelling == null || enrollingWordSpelling.isEmpty())){
			// VOEHM_AK.EnrollBySpelling
			Voehm.EnrollBySpelling((short)EnrollingModelIndex, (short)enrollingSpeakerID, enrollingWordSpelling, enrollingWordLanguage, enrollingWordModel, Status);
			writeLog("VOEHM_AK.EnrollBySpelling called.", Status[0], DebugLevel.Level3);
		}

		if (!(enrollingWordSpelling == null || enrollingWordSpelling.isEmpty()) && Status[0] == 0){
			// The flag stays set until the next ScenarioLoaded clears all flags.
			EnrollingModelFlag[EnrollingModelIndex] = true;
			Value[0] = "true";
		}else{
			Value[0] = "false";
			Result = false;
		}

		XDias.SaveInputModalityInputContent(modality,Value[0]);

		return Result;

	}

	/*************************************************************
		event handler
	*************************************************************/
	@Override
	public final void XDias_OnSceneStart(String sceneName){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// Each XDias handler starts with a null check, so events after unloadEngine are ignored. A
		// scene start only writes a separator and the scene name to the log.
		writeLog("EVENT : XDias_AK.XDias_OnSceneStart" ,DebugLevel.Level3 );
		writeLog("================================================" , DebugLevel.Level3);
		writeLog("sceneName" ,sceneName, DebugLevel.Level3);

	}

	/**
	 * Output setup runs synchronously through PrepareOutput inside the event.
	 */
	@Override
	public final void XDias_OnOutputSetupRequestDetected(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// 必要な初期化を行う。
		writeLog("EVENT : XDias_AK.XDias_OnOutputSetupRequestDetected",DebugLevel.Level3 );

		// 動詞に必要な情報取得
		PrepareOutput();
	}

	/**
	 * Input setup runs PrepareInput, which for the recognizer also activates the scene's grammars.
	 */
	@Override
	public final void XDias_OnInputSetupRequestDetected(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// 必要な初期化を行う。
		writeLog("EVENT : XDias_AK.XDias_OnInputSetupRequestDetected",DebugLevel.Level3 );

		// 名詞に必要な情報取得
		PrepareInput();
	}

	/**
	 * Runs the scene's outputs. Some finish later, through VOEHM_OnSpeechCompleted or a notify
	 * call.
	 */
	@Override
	public final void XDias_OnOutputExecuteRequestDetected(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// 必要な初期化を行う。
		writeLog("EVENT : XDias_AK.XDias_onOutputExecuteRequestDetected",DebugLevel.Level3 );

		ExecuteOutput();
	}

	/**
	 * Forwards output completion to onOutputCompleted, which by default only logs.
	 */
	@Override
	public final void XDias_OnOutputCompleted(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		writeLog("EVENT : XDias_AK.XDias_OnOutputCompleted" , DebugLevel.Level3);
		onOutputCompleted(sceneIndex);
	}

	protected void onOutputCompleted(int sceneIndex){
		writeLog("onOutputCompleted called", DebugLevel.Level3);

	}

	/**
	 * Runs the scene's inputs through ExecuteInput.
	 */
	@Override
	public final void XDias_OnInputExecuteRequestDetected(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		writeLog("EVENT : XDias_AK.XDias_OnInputExecuteRequestDetected" ,DebugLevel.Level3);

		ExecuteInput();

	}

	/**
	 * Forwards input completion to onInputCompleted, which by default only logs.
	 */
	@Override
	public final void XDias_OnInputCompleted(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		writeLog("EVENT : XDias_AK.XDias_OnInputCompleted" , DebugLevel.Level3);
		onInputCompleted(sceneIndex);
	}

	protected void onInputCompleted(int sceneIndex){
		writeLog("onInputCompleted called", DebugLevel.Level3);

	}

	/**
	 * When both sides of a scene are done, any speech or recognition still running is stopped
	 * before ExecuteDialog advances the dialog.
	 */
	@Override
	public final void XDias_OnInputOutputCompleted(int sceneIndex){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// メインとなる処理を行う。
		short[] Status = {0};
		// VOEHM_AK.QuitSpeaking
		Voehm.QuitSpeaking(Status);
		// VOEHM_AK.QuitRecognition
		Voehm.QuitRecognition(Status);

		writeLog("EVENT : XDias_AK.XDias_OnInputOutputCompleted" ,DebugLevel.Level3 );
		XDias.ExecuteDialog();
	}

	/**
	 * Quit requests are only passed to onOutputQuitRequestDetected; nothing is stopped here by
	 * default.
	 */
	@Override
	public final void XDias_OnOutputQuitRequestDetected(int Quittype){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : XDias_AK.XDias_OnOutputQuitRequestDetected" ,DebugLevel.Level3 );
		onOutputQuitRequestDetected(Quittype);
	}

	protected void onOutputQuitRequestDetected(int Quittype){
		writeLog("onOutputQuitRequestDetected called", DebugLevel.Level3);


	}

	/**
	 * The end of a scenario only reaches the onScenarioCompleted hook.
	 */
	@Override
	public final void XDias_OnScenarioFinishDetected(int receiveValue) {
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : XDias_AK.XDias_OnScenarioFinishDetected" ,DebugLevel.Level3 );
		onScenarioCompleted();
	}

	protected void onScenarioCompleted(){
		writeLog("onScenarioCompleted called", DebugLevel.Level3);


	}

	/**
	 * Starts a new block in the recognition log (a blank line, then the scenario file name) and
	 * reloads parameters and grammars through ScenarioLoaded. Only on success does it call the
	 * hook and then ExecuteDialog. A failed load shows a message and leaves the dialog stopped.
	 */
	@Override
	public final void XDias_OnScenarioChangeDetected(int recievedValue){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// メインとなる処理を行う。
		writeVoiceRecognitionLog("" ,false);
		int[] scenarioIndex = {-1};
		String[] scenarioFileName = {""};
		XDias.GetCurrentScenarioName(scenarioFileName, scenarioIndex);
		writeVoiceRecognitionLog(scenarioFileName[0] ,false);
		writeLog("EVENT : XDias_AK.XDias_onScenarioChangeDetected" ,DebugLevel.Level3 );

		boolean loaded = ScenarioLoaded();
		writeLog("OnScenarioLoaded called", loaded, DebugLevel.Level3);
		if(loaded){
			onScenarioChangeDetected(recievedValue);
			writeLog("onScenarioChanged called" ,recievedValue ,DebugLevel.Level3 );
			XDias.ExecuteDialog();
			writeLog("XDias_AK.ExecuteDialog called", DebugLevel.Level3);
		}else{
			onShowErrorMessage("对于业务处理（步骤）变更事件,读取新的业务处理（步骤）时失败了");
		}

	}

	protected void onScenarioChangeDetected(int sceneIndex){
		writeLog("onScenarioChangeDetected called", DebugLevel.Level3);
	}

	/**
	 * Dialog engine errors and warnings are logged, then shown through the overridable message
	 * hooks.
	 */
	@Override
	public final void XDias_OnError(final String errorMessage){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : XDias_AK.XDias_OnError" ,errorMessage ,DebugLevel.Level3 );
		onShowErrorMessage("XDias on error: " +errorMessage);
	}

	@Override
	public final void XDias_OnWarning(final String warningMessage){
		// XDias_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(XDias == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : XDias_AK.XDias_OnWarning" ,warningMessage ,DebugLevel.Level3 );
		onShowWarningMessage(warningMessage);

	}

	/**
	 * Passes the engine's result type to onSpeechRecognitionCompleted, the protected step that
	 * reports results to XDias.
	 */
	@Override
	public final void VOEHM_OnRecognitionCompleted(int resultType ){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		writeLog("EVENT : VOEHM_AK.VOEHM_OnRecognitionCompleted" , DebugLevel.Level3);
		onSpeechRecognitionCompleted(resultType);
	}

	/**
	 * Collects results for result type 1 and builds the timeout answer for 6. For every type it
	 * then sends the first candidate to XDias, writes a recognition log row, calls
	 * onShowSpeechRecognitionResult and reports the recognizer finished. Any other type sends an
	 * empty string with word ID 0 and data 0. An override that skips the finish report leaves the
	 * recognizer input open.
	 */
	protected void onSpeechRecognitionCompleted(int resultType){
		writeLog("onSpeechRecognitionCompleted called" ,resultType ,DebugLevel.Level3 );

		short[] Status = {0};
		short[] numOfWordParts = {0};
		String firstCandidateRecognitionResult = "";
		int wordID = 0, appData = 0;
		short Index = 0;
		GrammarLabelOfFirstRecognitionCandidate = "";

		// Each call allocates new result arrays of MaxResultNumber entries (100 with the
		// defaults), so a subclass reading these fields sees only this call's results. Slots that
		// were never filled stay null or 0.
		RecognitionResultLabelList = new String[MaxResultNumber];
		RecognitionResultWordIDList = new int[MaxResultNumber];
		RecognitionResultApplicationDataList = new int[MaxResultNumber];

		// 認識結果あり
		if (resultType == 1) {
			// Index counts stored results across all candidates and stops at MaxResultNumber. With
			// the default single candidate, only candidate 0 is walked.
			for (short ResultIndex = 0; ResultIndex < MaxRecognitionCandidateNumber && Index < MaxResultNumber; ResultIndex++) {
				short[] grammarIndex = {0};
				String[] grammarLabel = {""};
				short[] InplaceDicFlag = {1};
				short startWordIndex = 0;
				// Words are fetched in groups. Each call for startWordIndex gives one group's part
				// count and grammar, and the walk goes on while the engine sets InplaceDicFlag to
				// 1. The flag starts at 1, so the first call always happens. A group with no parts
				// ends the walk.
				while (InplaceDicFlag[0] == 1) {
					// VOEHM_AK.GetNumberOfResultWords
					Voehm.GetNumberOfResultWords(ResultIndex, startWordIndex, InplaceDicFlag, grammarIndex, grammarLabel, numOfWordParts, Status);
					if (numOfWordParts[0] < 1) break;
					startWordIndex++;

					int[] WordID = new int[numOfWordParts[0]];
					int[] AppData= new int[numOfWordParts[0]];
					String[] RecognitionWordParts = new String[numOfWordParts[0]];

					// A part whose Status is nonzero keeps the default 0 for its word ID and data.
					for (short WordIndex = 0; WordIndex <numOfWordParts[0]; WordIndex++) {
						int[] wordId = {0};
						int[] appDataOfPart = {0};
						String[] recognitionWordPart = {""};
						// VOEHM_AK.GetResultWord
						Voehm.GetResultWord(WordIndex, wordId, appDataOfPart, recognitionWordPart, Status);
						writeLog("VOEHM.GetResult called." , resultType, DebugLevel.Level3);
						writeLog("wordIndex" ,WordIndex , DebugLevel.Level3);
						writeLog("wordID" ,wordId[0] , DebugLevel.Level3);
						writeLog("appData" ,appDataOfPart[0] , DebugLevel.Level3);
						writeLog("wordLabel" ,recognitionWordPart[0] ,DebugLevel.Level3 );
						if (Status[0] == 0) {
							WordID[WordIndex] = wordId[0];
							AppData[WordIndex] = appDataOfPart[0];
							RecognitionWordParts[WordIndex] = recognitionWordPart[0];
						}
					}

					//Word単位の情報を一つの文字列(単語ラベル）にする。
					StringBuilder result = new StringBuilder();
					for (int i = 0; i < RecognitionWordParts.length; i++) {
						result.append(RecognitionWordParts[i]);
						writeLog("RecognitionWordParts" ,RecognitionWordParts[i] ,DebugLevel.Level3 );
					}
					String recognitionResult = result.toString();

					// Parts are joined without separators, so the parts ab and cd give abcd. Only
					// the first part's word ID and data are kept for the group.
					RecognitionResultLabelList[Index] = recognitionResult;
					RecognitionResultWordIDList[Index] = WordID[0];
					RecognitionResultApplicationDataList[Index] = AppData[0];

					writeLog("grammarIndex" ,grammarIndex[0] ,DebugLevel.Level3 );
					writeLog("grammarLabel" ,grammarLabel[0] ,DebugLevel.Level3 );
					writeLog("wordLabel" ,recognitionResult , DebugLevel.Level3);
					// The first stored result of candidate 0 sets the values sent to XDias and
					// saves its parts there. An empty concatenation does not qualify, and because
					// Index is then 1, no later group can take its place.
					if(ResultIndex == 0 && Index == 0 && !recognitionResult.isEmpty()){
						GrammarLabelOfFirstRecognitionCandidate = grammarLabel[0];
						writeLog("FirstCandidateRecognitionResultGrammarLabel" ,GrammarLabelOfFirstRecognitionCandidate ,DebugLevel.Level0 );
						writeLog("firstCandidateRecognitionResult" ,recognitionResult, DebugLevel.Level0);

						wordID = WordID[0];
						appData = AppData[0];
						//対話入出力エンジンに単語ごとのRecognitionResult情報を保存する。
						ArrayList<String> wordParts = new ArrayList<>(Arrays.asList(RecognitionWordParts));
						XDias.SaveRecogResultParts(wordParts);
						firstCandidateRecognitionResult = recognitionResult;
					}

					Index++;
					// Leaves the group walk once every slot is used; the outer loop's test then
					// stops as well.
					if (Index == MaxResultNumber) break;
				}
			}
		// タイムアウト
		}else if (resultType == 6) {
			// The text depends on HandleTimeoutAsRejection: rejection or timeout. It is sent with
			// word ID 0 and data -1, and slot 0 of the lists carries it for the log and the hooks.
			if(HandleTimeoutAsRejection){
				GrammarLabelOfFirstRecognitionCandidate = "";
				firstCandidateRecognitionResult = "rejection";
				writeLog("XDIAS.SetRecognitionResult called with rejection as timeout." ,DebugLevel.Level3 );
			}else{
				GrammarLabelOfFirstRecognitionCandidate = "";
				firstCandidateRecognitionResult = "timeout";
				writeLog("XDIAS.SetRecognitionResult called with rejection as timeout." ,DebugLevel.Level3 );
			}
			wordID = 0;
			appData = -1;
			RecognitionResultLabelList[0] = firstCandidateRecognitionResult;
			RecognitionResultApplicationDataList[0] = appData;
		}

		// Sent for every result type, including an empty answer.
		XDias.SetRecognitionResult(firstCandidateRecognitionResult,GrammarLabelOfFirstRecognitionCandidate, wordID, appData);
		writeLog("XDIAS.SetRecognitionResult called" , DebugLevel.Level3);

		//音声認識履歴をファイルに保存
		writeVoiceRecognitionLog(RecognitionResultLabelList[0] , true);
		//認識結果の画面表示

		onShowSpeechRecognitionResult(GrammarLabelOfFirstRecognitionCandidate, firstCandidateRecognitionResult, wordID, appData);
		// After the display hook, the finish report below closes the recognizer input that
		// ExecuteRecognizer left open.
		writeLog("onShowSpeechRecognitionResult called", firstCandidateRecognitionResult, DebugLevel.Level3);

		// recognizerのXDias入力終了の通知
		int[] Status2 = {0};
		// XDias_AK.SetOneInputModalityFinishInformation
		XDias.SetOneInputModalityFinishInformation("recognizer", Status2);
		writeLog("XDIAS.SetOneInputModalityFinishInformation called with recognizer." ,DebugLevel.Level3 );
	}

	/**
	 * Display hook that receives the same four values sent to XDias; the default only logs.
	 */
	protected void onShowSpeechRecognitionResult(String grammarLabel, String recognitionResult, int wordID, int appData){
		writeLog("onShowSpeechRecognitionResult called." ,DebugLevel.Level3 );
	}

	@Override
	public final void VOEHM_OnSpeechStateChanged(int recievedValue) {
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : VOEHM_AK.VOEHM_OnSpeechStateChanged" ,DebugLevel.Level3 );
		onSpeechStateChanged(recievedValue);
	}

	/**
	 * Hook for speech state changes; the default only logs.
	 */
	protected void onSpeechStateChanged(int recievedValue){
		writeLog("onSpeechStateChanged called.",DebugLevel.Level3 );
	}

	/**
	 * Reports tts finished, closing the output that ExecuteTTS left open, then calls
	 * onSpeechCompleted.
	 */
	@Override
	public final void VOEHM_OnSpeechCompleted(int recievedValue){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : VOEHM_AK.VOEHM_OnSpeechCompleted" ,DebugLevel.Level3 );

		//テキスト音声合成の終了通知
		int[] Status = {0};
		// XDias_AK.SetOneOutputModalityFinishInformation
		XDias.SetOneOutputModalityFinishInformation("tts", Status);
		onSpeechCompleted(recievedValue);
	}

	/**
	 * Hook called after tts is reported finished; the default only logs.
	 */
	protected void onSpeechCompleted(int receivedValue){
		writeLog("onSpeechCompleted called." , receivedValue, DebugLevel.Level3);
	}

	/**
	 * Recording completion is only passed to onRecordingCompleted; XDias is not notified.
	 */
	@Override
	public final void VOEHM_OnRecordingCompleted(int recievedValue){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : VOEHM_AK.VOEHM_OnRecordingCompleted" ,DebugLevel.Level3);
		onRecordingCompleted(recievedValue);
	}
	protected void onRecordingCompleted(int receivedValue){
		writeLog("onRecordingCompleted called." , receivedValue, DebugLevel.Level3);
	}

	/**
	 * Keeps the peak level since the last ExecuteRecognizer and the latest level, then calls
	 * onSoundLevel, which is empty by default. Nothing is logged here.
	 */
	@Override
	public final void VOEHM_OnSoundLevel(int recievedValue){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		if(recievedValue > maxAmplitudeOfTheSoundFile)maxAmplitudeOfTheSoundFile = recievedValue;
		soundLevel = recievedValue;
		onSoundLevel(recievedValue);

	}

	/**
	 * Timer ticks are logged and passed to onTimer.
	 */
	@Override
	public final void VOEHM_OnTimer(int currentTime){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : VOEHM_AK.VOEHM_OnTimer" ,DebugLevel.Level3 );
		onTimer(currentTime);
	}

	@Override
	public final void VOEHM_OnError(String errorMessage){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : VOEHM_AK.VOEHM_OnError" ,errorMessage ,DebugLevel.Level3 );
		onShowErrorMessage(errorMessage);
	}

	/**
	 * Fatal errors go to a separate hook from ordinary errors, so a subclass can treat them
	 * differently.
	 */
	@Override
	public final void VOEHM_OnFatalError(String errorMessage){
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		writeLog("EVENT : VOEHM_AK.VOEHM_OnFatalError" ,errorMessage, DebugLevel.Level3);
		onShowFatalErrorMessage(errorMessage);
	}

	/**
	 * Unlike the other handlers, this one is not final, so a subclass can replace it.
	 */
	@Override
	public void VOEHM_OnWarning(String warningMessage) {
		// VOEHM_AKオブジェクトが生成されていない場合は処理を行わないようにする。
		if(Voehm == null) return;

		// メインとなる処理を行う。
		writeLog("EVENT : VOEHM_AK.VOEHM_OnWarning" ,warningMessage ,DebugLevel.Level3 );
		onShowWarningMessage(warningMessage);

	}

	/*************************************************************
		local functions for each event handler
	*************************************************************/

	protected void onTimer(int receivedValue){
		writeLog("onTimer called." ,DebugLevel.Level3 );
	}


	/**
	 * The message hooks are empty by default, so errors and warnings are silent unless a subclass
	 * overrides them. Many failure paths report only through these hooks.
	 */
	protected void onShowErrorMessage(final String errorMessage){
	}

	protected void onShowFatalErrorMessage(final String errorMessage){
	}

	protected void onShowWarningMessage(String warningMessage){
	}

	/**
	 * Hook for each sound level, empty by default; the soundLevel field holds the same value.
	 */
	protected void onSoundLevel(int value){
	}

	/*************************************************************
		DB-grammar data setup section
	*************************************************************/
	private boolean LoadDBGrammar(int grammarIndex, String grammarLabel, String[] Message){

		// Registers every database path and table that XDias lists for the label into the grammar
		// slot, in list order, and records them in a text block for the recognition log. The first
		// failed InitializeGrammarDB puts a message in Message[0], returns false and adds no
		// block. With no databases listed, it succeeds and adds a block with only headers.
		writeLog("LoadDBGrammar called" , DebugLevel.Level3);
		writeLog("grammarLabel" ,grammarLabel , DebugLevel.Level3);
		//DBGrammar参照先の設定
        ArrayList<String> dbFilePaths = new ArrayList<String>();
		ArrayList<String> dbTableNames = new ArrayList<String>();
		XDias.GetDBPathAndTableOfGrammar(grammarLabel, dbFilePaths, dbTableNames);

		int dbFileCount = dbFilePaths.size();

		StringBuffer sb = new StringBuffer("grammarIndex: " + grammarIndex);
		sb.append("	" + grammarLabel + "\n");
		sb.append("dbPath\ttableName\n");

		for(int i_db = 0; i_db < dbFileCount; i_db++){
			short[] Status = new short[1];
			short[] index = new short[1];
			index[0] = (short) grammarIndex;
			// VOEHM_AK.InitializeGrammarDB
			Voehm.InitializeGrammarDB(index , grammarLabel,dbFilePaths.get(i_db), dbTableNames.get(i_db), Status);
			sb.append((i_db > 0 ? "\n" : "") + dbFilePaths.get(i_db));
			sb.append("\t" + dbTableNames.get(i_db));
			writeLog("VOEHM.InitializeGrammarDB called",Status[0],DebugLevel.Level3 );

			writeLog("grammarLabel" ,grammarLabel ,DebugLevel.Level3);
			writeLog("dbPaths(" + i_db + ")" ,dbFilePaths.get(i_db) ,DebugLevel.Level3 );
			writeLog("tableNames(" + i_db + ")" ,dbTableNames.get(i_db) ,DebugLevel.Level3 );

			if(Status[0] != 0){
				Message[0] = grammarLabel + "语法的加载(Load)失败了";
				return false;
			}
		}

		grammarInformationLogs.add(sb.toString());
		return true;
	}

	/**
	 * Builds a word-spotting grammar. InitializeGrammar reports the arc count and the first
	 * garbage arc. Entry and exit garbage are registered around the word arcs with
	 * SpottingGarbageParameter, and each XDias word is registered between them. Any failed step
	 * puts a message in Message[0] and returns false.
	 */
	private boolean LoadInstantGrammar(int grammarIndex, String grammarLabel, String[] Message) {
		short[] index = {(short) grammarIndex};
		short[] Status = {0};
		int[] NumberOfState = {0};
		int[] NumberOfArc = {0};
		int[] StartIndexOfArcOfGarbage = {0};

		Voehm.InitializeGrammar(index, grammarLabel, (short) 0, 3, NumberOfState, NumberOfArc, StartIndexOfArcOfGarbage, Status);
		writeLog("VOEHM_AK.InitializeGrammar called", Status[0], DebugLevel.Level3);
		if (Status[0] != 0) {
			Message[0] = grammarLabel + "语法的初期化失败了";
			return false;
		}

		// Arc layout from the garbage start s: the entry garbage uses s and s+1, each word s+1 and
		// s+2, and the exit garbage s+2 up to the arc count. With s = 10, the entry gets 10 and
		// 11, the words 11 and 12, and the exit 12 and NumberOfArc.
		int EntryGarbageStartArcIndex = StartIndexOfArcOfGarbage[0];
		int EntryGarbageEndArcIndex = StartIndexOfArcOfGarbage[0] + 1;
		int ExitGarbageStartArcIndex = StartIndexOfArcOfGarbage[0] + 2;
		Voehm.RegisterGarbage(index[0], "EntryGarbage", "", "", -1, 0, EntryGarbageStartArcIndex, EntryGarbageEndArcIndex, SpottingGarbageParameter, Status);
		// The Status of each garbage registration is checked before the words are registered.
		if (Status[0] != 0) {
			Message[0] = grammarLabel + "的EntryGarbage的登录失败了";
			return false;
		}
		Voehm.RegisterGarbage(index[0], "ExitGarbage", "", "", -1, 0, ExitGarbageStartArcIndex, NumberOfArc[0], SpottingGarbageParameter, Status);
		if (Status[0] != 0) {
			Message[0] = grammarLabel + "的ExitGarbage的登录失败了";
			return false;
		}

		int[] wordCount = {0};
		XDias.GetNumberOfWordsOfInstantGrammar(grammarLabel, wordCount);

		StringBuffer sb = new StringBuffer("grammarIndex: " + grammarIndex);
		sb.append("	" + grammarLabel + "\n");
		sb.append("label\tspelling\n");


		for (int i_word = 0; i_word < wordCount[0]; i_word++) {
			String[] label = {""};
			String[] spelling = {""};
			String[] pronunciation = {""};
			int[] appID = {0};
			String[] model = {""};
			XDias.GetWordOfInstantGrammar(grammarLabel, i_word, label, spelling, pronunciation, appID, model);
			writeLog("XDias_AK.GetWord called.", DebugLevel.Level3);
			writeLog("label", label[0], DebugLevel.Level3);
			writeLog("spelling", spelling[0], DebugLevel.Level3);
			writeLog("pronunciation", pronunciation[0], DebugLevel.Level3);
			writeLog("appID", appID[0], DebugLevel.Level3);
			writeLog("model", model[0], DebugLevel.Level3);

			// Word IDs are 1-based positions, so the first word gets 1. Each word's appID from
			// XDias is passed as its application data.
			Voehm.RegisterWord(index[0],
							   label[0], spelling[0], pronunciation[0], "",
							   model[0], (i_word + 1), appID[0], 0, 0,
							   EntryGarbageEndArcIndex, ExitGarbageStartArcIndex, Status);
			writeLog("VOEHM_AK.RegisterWord called.", Status[0], DebugLevel.Level3);
			if (Status[0] != 0) {
				Message[0] = grammarLabel + "的" + label[0] + "单词的登录失败了";
				return false;
			}

			sb.append((i_word > 0 ? "\n" : "") + label[0] + "\t" + spelling[0]);
		}
		grammarInformationLogs.add(sb.toString());
		return true;
	}

	/**
	 * Does nothing while no recognition log is open. With result false, the text is written as it
	 * is. With true, it builds a row matching the header from ScenarioLoaded: time, result, voice
	 * file (empty when not saving), peak amplitude, scene, first grammar label, activated
	 * grammars, auto-restart word and timeout. Every line is flushed at once.
	 */
	private void writeVoiceRecognitionLog(String text, boolean result){

		if(voiceRecognitionLogWriter == null) return;
		if(!result){
			voiceRecognitionLogWriter.println(text);
			voiceRecognitionLogWriter.flush();
		}else{
			// The tab is part of the format string and passes through getCurrentTimeInfo
			// unchanged, separating the time column.
			StringBuilder currentTimeInfo = new StringBuilder(getCurrentTimeInfo("YYYY/MM/DD hh:mm:ss" + "	"));
			currentTimeInfo.append(text + "	");
			if(SaveVoiceToFile) currentTimeInfo.append(VoiceFileName + "	");
			else currentTimeInfo.append( "	");
			currentTimeInfo.append(maxAmplitudeOfTheSoundFile + "	");
			String[] sceneName = {""};
			XDias.GetCurrentSceneName(sceneName);
			currentTimeInfo.append(sceneName[0] + "	");
			currentTimeInfo.append(GrammarLabelOfFirstRecognitionCandidate + "	");
			if(activatedGrammarListOfTheCurrentScene.size() == 0){
				currentTimeInfo.append("activated grammar is nothing.");
			}else{
				// Each grammar label is followed by a comma and a space, the last one included.
				Iterator<String> it = activatedGrammarListOfTheCurrentScene.iterator();
				while(it.hasNext()) {
					currentTimeInfo.append(it.next() + ", ");
				}
			}
			currentTimeInfo.append( "	");

			String[] autoRestartWord = {""};
			XDias.GetWordForAutoRecognitionRestart(autoRestartWord);
			currentTimeInfo.append(autoRestartWord[0] + "	");
            int[] ms = {0};
            XDias.GetRecognitionTimeOutMilliSecond(ms);
            currentTimeInfo.append(ms[0]);

			voiceRecognitionLogWriter.println(currentTimeInfo.toString());
			voiceRecognitionLogWriter.flush();
		}
	}

	/**
	 * A targetFilePath without '/' names no folder, so nothing is created and true is returned.
	 */
	private boolean checkAndCreateDirectory(String targetFilePath){
		// The folder is everything before the last slash, so /a/b/x.wav gives /a/b. mkdirs also
		// creates missing parents, and its result is returned.
		int lastIndex = targetFilePath.lastIndexOf("/");
		if(lastIndex < 0) return true;
		String folderPath = targetFilePath.substring(0, lastIndex);

		if(new File(folderPath).exists()) return true;
		else return new File(folderPath).mkdirs();
	}

	/**
	 * Replaces the first occurrence of each token YYYY, MM, DD, hh, mm and ss with the current
	 * local time and zero-pads the two-digit fields; month 3 becomes 03. Tokens are
	 * case-sensitive, so MM is the month, mm the minute, and hh uses the 24-hour clock. Other
	 * text, such as separators and tabs, is kept.
	 */
	private String getCurrentTimeInfo(String dateTimeFormat){

		StringBuilder currentDateTime = new StringBuilder(dateTimeFormat);
		Calendar currentCalendar = Calendar.getInstance();
		int year = currentCalendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added.
		int month = currentCalendar.get(Calendar.MONTH) + 1;
		int date = currentCalendar.get(Calendar.DATE);
		int hours = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int minutes = currentCalendar.get(Calendar.MINUTE);
		int seconds = currentCalendar.get(Calendar.SECOND);
		int index;
		String replaceStringTemp;

		// format: YYYY
		index = currentDateTime.indexOf("YYYY");
		if (index > -1) {
			currentDateTime.replace(index, index+4, Integer.toString(year));
		}

		// format: MM
		index = currentDateTime.indexOf("MM");
		if (index > -1) {
			replaceStringTemp = Integer.toString(month);
			// Adding the int 0 to a string concatenates, which gives the leading zero.
			if (month < 10) { replaceStringTemp = 0 + replaceStringTemp; }
			currentDateTime.replace(index, index+2, replaceStringTemp);
		}

		// format: DD
		index = currentDateTime.indexOf("DD");
		if (index > -1) {
			replaceStringTemp = Integer.toString(date);
			if (date < 10) { replaceStringTemp = 0 + replaceStringTemp; }
			currentDateTime.replace(index, index+2, replaceStringTemp);
		}

		// format: hh
		index = currentDateTime.indexOf("hh");
		if (index > -1) {
			replaceStringTemp = Integer.toString(hours);
			if (hours < 10) { replaceStringTemp = 0 + replaceStringTemp; }
			currentDateTime.replace(index, index+2, replaceStringTemp);
		}

		// format: mm
		index = currentDateTime.indexOf("mm");
		if (index > -1) {
			replaceStringTemp = Integer.toString(minutes);
			if (minutes < 10) { replaceStringTemp = 0 + replaceStringTemp; }
			currentDateTime.replace(index, index+2, replaceStringTemp);
		}

		// format: ss
		index = currentDateTime.indexOf("ss");
		if (index > -1) {
			replaceStringTemp = Integer.toString(seconds);
			if (seconds < 10) { replaceStringTemp = 0 + replaceStringTemp; }
			currentDateTime.replace(index, index+2, replaceStringTemp);
		}

		return currentDateTime.toString();
	}

	/*************************************************************
		public functions
	*************************************************************/
	public final void createEngines(String EngineDataFilePath, String EngineCreationInformation, boolean isRecognizing){
		// setContext must be called first: without a context only the message below is shown and no
		// engine is built. Log lines written before a log file is opened are dropped.
		writeLog("createEngines called." , DebugLevel.Level3);
		writeLog("configFileName",EngineDataFilePath ,DebugLevel.Level3 );
		writeLog("keyString",EngineCreationInformation ,DebugLevel.Level3 );
		writeLog("startSoundRecording." , isRecognizing, DebugLevel.Level3);


		if(context == null) { onShowErrorMessage("控件中没有传过去Context。createEngines执行前请先执行SetContext。"); return; }

		// Both references are set before construction, because constructEngines calls into both
		// engines.
		XDias = new XDias_AK();
		Voehm = new VOEHM_AK();

		constructEngines(EngineDataFilePath, EngineCreationInformation);

		// Starts the speech engine right after construction when isRecognizing is true.
		if(isRecognizing){
			short[] Status = {0};
			Voehm.Start(Status);
		}
	}

	/**
	 * Loads a scenario file into XDias and, if that succeeds, rebuilds parameters, grammars and
	 * dictionaries through ScenarioLoaded. It does not call ExecuteDialog itself.
	 */
	public final void setScenario(String scenarioFileName){
		writeLog("SetScenario called." ,DebugLevel.Level3 );
		writeLog("scenarioFileName" ,scenarioFileName ,DebugLevel.Level3 );
		int[] Status = {0};
		// XDias_AK.SetUpNewScenario
		XDias.SetUpNewScenario(scenarioFileName,Status);
		writeLog("XDias_AK.SetUpNewScenario called." ,Status[0] ,DebugLevel.Level3 );

		if(Status[0] != 0)
			onShowErrorMessage("业务处理（步骤）读取时失败了");
		else{
			// 必要な初期化を行う
			// grammarの読み込み
			if(ScenarioLoaded()){
				writeLog("ScenarioLoaded called" , "success" , DebugLevel.Level3);
			}else{
				writeLog("ScenarioLoaded called" , "failed" , DebugLevel.Level3);
				onShowErrorMessage("业务处理（步骤）读取时失败了");
			}
		}
	}

	/**
	 * Stops speech and recognition and disables XDias event posting. resumeDialog turns posting
	 * back on and calls ExecuteDialog.
	 */
	public final void suspendDialog(){
		writeLog("SuspendDialog called." , DebugLevel.Level3);
		short[] Status = {0};
		// VOEHM_AK.QuitSpeaking
		Voehm.QuitSpeaking(Status);
		// VOEHM_AK.QuitRecognition
		Voehm.QuitRecognition(Status);

		// XDias_AK.SetEventPostingEnabled
		XDias.SetEventPostingEnabled(false);
	}

	public final void resumeDialog(){
		writeLog("ResumeDialog called." ,DebugLevel.Level3 );

		// XDias_AK.SetEventPostingEnabled
		XDias.SetEventPostingEnabled(true);
		// XDias_AK.ExecuteDialog
		XDias.ExecuteDialog();
	}

	/**
	 * Returns the status code from XDias as it is.
	 */
	public final int saveDialogCondition(){
		writeLog("SaveDialogCondition called." ,DebugLevel.Level3 );
		// XDias_AK.SaveDialogStatus
		int[] Status = {0};
		XDias.SaveDialogStatus(Status);
		return Status[0];
	}

	/**
	 * Restores the last saved dialog status, passing an empty path argument. On status 0 it
	 * rebuilds speech-engine state through ScenarioLoaded; a nonzero status is only logged.
	 */
	public final void loadDialogCondition(){
		writeLog("LoadDialogCondition called." ,DebugLevel.Level3 );
		int[] Status = {0};
		// XDias_AK.LoadLastDialogStatus
		XDias.LoadLastDialogStatus("", Status);
		writeLog("XDias_AK.LoadLastDialogStatus called" , Status[0], DebugLevel.Level3);
		if(Status[0] == 0){
			// grammarの読み込み
			if(ScenarioLoaded()){
				writeLog("ScenarioLoaded called" , "success" , DebugLevel.Level3);
			}else{
				writeLog("ScenarioLoaded called" , "failed" , DebugLevel.Level3);
				onShowErrorMessage("业务处理（步骤）读取时失败了");
			}
		}
	}

	/**
	 * Stops audio work, quits and releases the speech engine, then releases XDias. Setting both
	 * references to null makes later engine events return at their null checks.
	 */
	public final void unloadEngine(){
		writeLog("UnloadEngine called" ,DebugLevel.Level3 );
		if(Voehm != null){
			short[] Status = new short[1];
			Voehm.QuitSpeaking(Status);
			Voehm.QuitRecognition(Status);
			Voehm.Quit(Status);

			Voehm.ReleaseEngine();
			Voehm = null;
		}
		if(XDias != null){
			XDias.ReleaseEngine();
			XDias = null;
		}

	}

	/**
	 * Returns the speech engine's status code directly.
	 */
	public final int startRecording(String fileName, short recordingID, int millisecond, int recordingMode, short sensitivityLevel){
		writeLog("StartRecording called" , DebugLevel.Level3);
		writeLog("voiceSoundFileName" , fileName, DebugLevel.Level3);
		writeLog("maxRecordingTimeInMillSecond" , millisecond, DebugLevel.Level3);

		short[] Status = new short[1];
		Voehm.StartRecording(fileName, recordingID, millisecond, recordingMode, sensitivityLevel, Status);

		return Status[0];
	}

	public final int stopRecording(short recordingID){
		writeLog("StopRecording called" , DebugLevel.Level3);
		short[] Status = new short[1];
		Voehm.StopRecording(recordingID, Status);
		return Status[0];

	}

	/**
	 * Stops any current speech, then plays the file by wrapping its name in the engine's speak
	 * markup: a.wav becomes [play file=a.wav/]. Either failure shows a message and returns false.
	 */
	public final boolean playSoundFile(String fileName, short beep, short speakMode){

		short[] Status = new short[1];
		// VOEHM_AK.QuitSpeaking
		Voehm.QuitSpeaking(Status);
		if(Status[0] != 0) {
			onShowErrorMessage("语音合成播放停止时失败了");
			return false;
		}
		fileName = "[play file=" + fileName + "/]";
		// VOEHM_AK.Speak
		Voehm.Speak(fileName, beep, speakMode, Status);
		if(Status[0] != 0){
			onShowErrorMessage("语音文件播放时失败了");
			return false;
		}

		return true;

	}

	/**
	 * Stopping speech also stops a file started by playSoundFile, since both go through Speak.
	 */
	public final boolean stopSoundFile(){
		short[] Status = new short[1];
		// VOEHM_AK.QuitSpeaking
		Voehm.QuitSpeaking(Status);
		if (Status[0] != 0){
			onShowErrorMessage("语音文件播放的停止失败了");
			return false;
		}

		return true;
	}

	/**
	 * Counterpart to an output execute hook that returned false: it reports the modality finished
	 * to XDias.
	 */
	public final void notifyUserDefinedOutputModalityFinished(String modality){
		writeLog("NotifyUserDefinedOutputModalityFinished called" , DebugLevel.Level3);
		writeLog("modality" ,modality , DebugLevel.Level3);
		// XDias_AK.SetOneOutputModalityFinishInformation
		int[] status = {0};
		XDias.SetOneOutputModalityFinishInformation(modality, status);
		writeLog("status" ,status[0] , DebugLevel.Level3);
	}

	/**
	 * Saves the contents first when they are not null, then reports the modality finished;
	 * counterpart to onExecuteUserDefinedInputModality returning false.
	 */
	public final void notifyUserDefinedInputModalityFinished(String modality, ArrayList<String> inputContents){
		writeLog("NotifyUserDefinedInputModalityFinished called" , DebugLevel.Level3);
		writeLog("modality" ,modality , DebugLevel.Level3);
		if(inputContents != null){
			XDias.SaveInputModalityInputContents(modality, inputContents);
		}
		// XDias_AK.SetOneInputModalityFinishInformation
		int[] status = {0};
		XDias.SetOneInputModalityFinishInformation(modality, status);
		writeLog("status" ,status[0] , DebugLevel.Level3);
	}

	/**
	 * Counterpart to onPrepareUserDefinedOutputModality returning false: it reports the modality's
	 * setup finished.
	 */
	public final void notifyOutputModalityPrepared(String modality){
		writeLog("NotifyOutputModalityPrepared called" , DebugLevel.Level3);
		writeLog("modality" ,modality , DebugLevel.Level3);

		int [] status = {0};
		XDias.SetOneOutputModalitySetupFinishInformation(modality, status);
		writeLog("status" ,status[0] , DebugLevel.Level3);
	}

	/**
	 * Counterpart to onPrepareUserDefinedInputModality returning false: it reports the modality's
	 * setup finished.
	 */
	public final void notifyInputModalityPrepared(String modality){
		writeLog("NotifyInputModalityPrepared called" ,DebugLevel.Level3 );
		writeLog("modality" ,modality , DebugLevel.Level3);

		int [] status = {0};
		XDias.SetOneInputModalitySetupFinishInformation(modality, status);
		writeLog("status" ,status[0] , DebugLevel.Level3);
	}

	/**
	 * Closes any open log first, then opens path for UTF-8 writing; FileOutputStream truncates an
	 * existing file. If opening fails, the stack trace is printed, the writer stays null and false
	 * is returned, so later writeLog calls do nothing.
	 */
	public final boolean openLogFile(String path){
		if(LogWriter != null) {
			LogWriter.close();
			LogWriter = null;
		}

		try {
			LogWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(path)), "utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return LogWriter != null;
	}

	/**
	 * Returns true only when a log was open.
	 */
	public final boolean closeLogFile(){
		boolean result = false;
		if (LogWriter != null){
			LogWriter.close();
			LogWriter = null;
			result = true;
		}
		return result;

	}

	/**
	 * Drops the message when its level is above debugLevel or no log is open. Otherwise it adds
	 * the local time in front and flushes. Time fields are not padded, so 9:05:07 appears as
	 * 9时5分7秒.
	 */
	public final void writeLog(String logText, DebugLevel level){
		if (level.getLevel() > debugLevel.getLevel()) return;
		if(LogWriter == null) return;

		Calendar calendar = Calendar.getInstance();
		String hour = Integer.toString( calendar.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(calendar.get(Calendar.MINUTE));
		String second = Integer.toString(calendar.get(Calendar.SECOND));
		logText = hour + "时" + minute + "分" + second + "秒" + " : " + logText;

		LogWriter.println(logText);
		LogWriter.flush();
	}

	/**
	 * The typed overloads format the text as description : value and hand it on, so the level
	 * check happens in the string overload; the early null test only avoids building the text.
	 */
	public final void writeLog(String description, int value, DebugLevel level){
		if(LogWriter == null) return;
		String logText = description + " : " + Integer.toString(value);
		writeLog(logText, level);
	}

	public final void writeLog(String description, double value, DebugLevel level){
		if(LogWriter == null) return;
		String logText = description + " : " + Double.toString(value);
		writeLog(logText, level);
	}

	/**
	 * Prints the value as the word true or false after the description.
	 */
	public final void writeLog(String description, boolean value, DebugLevel level){
		if(LogWriter == null) return;
		if(value) writeLog(description + " : true", level);
		else writeLog(description + " : false", level);
	}

	public final void writeLog(String description, String value, DebugLevel level){
		if(LogWriter == null) return;
		String logText = description + " : " + value;
		writeLog(logText, level);
	}

	/**
	 * The latest voice file name chosen by onPrepareRecognizer, or empty before one is chosen.
	 */
	public final String getVoiceFileName(){
		return VoiceFileName;
	}

	/**
	 * Follows the same open rules as openLogFile, for the recognition log that
	 * writeVoiceRecognitionLog writes.
	 */
	public final boolean openVoiceRecognitionLogFile(String path){
		if(voiceRecognitionLogWriter != null) {
			voiceRecognitionLogWriter.close();
			voiceRecognitionLogWriter = null;
		}

		try {
			voiceRecognitionLogWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(path)), "utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return voiceRecognitionLogWriter != null;
	}

	/**
	 * Returns true only when a recognition log was open.
	 */
	public final boolean closeVoiceRecognitionLogFile(){
		boolean result = false;
		if (voiceRecognitionLogWriter != null){
			voiceRecognitionLogWriter.close();
			voiceRecognitionLogWriter = null;
			result = true;
		}
		return result;

	}
}
