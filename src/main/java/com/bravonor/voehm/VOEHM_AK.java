package com.bravonor.voehm;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Java front end to the native VOEHM_AK engine. Each public method checks its Java-side arguments,
 * then passes them to a native method together with engineHandle, where 0 means no engine. The
 * handler fields are created with the no-argument Handler constructor while the object is being
 * built. An instance must therefore be constructed on a thread that has a Looper, or construction
 * throws. Every listener call later runs on that same thread.
 */
public class VOEHM_AK{


    /**
     * Constructor. Loads the native library from the default library path.
     */
    public VOEHM_AK() {
        // A missing or unloadable library ends the whole process through System.exit(0) instead of
        // throwing, so the caller never receives a partly usable object.
        try {
            // On Android the name maps to libVOEHM_AK.so on the app's native library path. Loading
            // it again for a second instance has no further effect.
            System.loadLibrary("VOEHM_AK");
        } catch (UnsatisfiedLinkError error) {
        	System.out.println("library \"libVOEHM_AK.so\" not found\n");
        	System.exit(0);
        }
    }

    /**
     * Constructor. Loads the native library from the given directory.
     * @param libPath library directory path
     */
    public VOEHM_AK(String libPath) {
        try {
            // System.load needs an absolute path, so libPath must be absolute. A relative path
            // fails and exits the same way a missing file does.
            System.load(libPath + "/libVOEHM_AK.so");
        } catch (UnsatisfiedLinkError error) {
        	System.out.println("library \"libVOEHM_AK.so\" not found in\n" + libPath + "\n");
        	System.exit(0);
        }
    }

    /**
     * Callback for warning. 
     * @param message warning message
     */
    public void CallBackWarning(
    		String message
    ) {
		// Posts the text to the handler's queue instead of calling the listener directly. The
		// listener therefore always runs on the Looper thread that built this object, whatever
		// thread calls this method. The text travels in Message.obj, and what is 0.
		WarningHandler handler = warningHandler;
		handler.sendMessage(Message.obtain(handler, 0, message));
    }
    
    /**
     * Callback for error. 
     * @param message error message
     */
    public void CallBackError(
    		String message
    ) {
		// Same queued delivery as warnings. Called from the Looper thread itself, the listener
		// runs only after the failing method has returned.
		ErrorHandler handler = errorHandler;
		handler.sendMessage(Message.obtain(handler, 0, message));
    }
    
    /**
     * Callback for fatal error. 
     * @param message fatal error message
     */
    public void CallBackFatalError(
    		String message
    ) {
		// Same queued delivery as warnings and errors.
		FatalErrorHandler handler = fatalErrorHandler;
		handler.sendMessage(Message.obtain(handler, 0, message));
    }
    
    /**
     * Callback for changing ASR state. 
     * @param asr_state new ASR state
     */
    public void CallBackSpeechStateChanged(
    		int asr_state
    ) {
		// The state value travels in Message.what, where SpeechStateHandler reads it.
		SpeechStateHandler handler = speechStateHandler;
		handler.sendMessage(Message.obtain(handler, asr_state));
    }
    
    /**	
     * Callback for speech completed.
     * @param mode value passed to the listener
     */
    public void CallBackSpeechCompleted(
    		int mode	
    ) {
		// mode travels in Message.what.
		SpeechCompletedHandler handler = speechCompletedHandler;
		handler.sendMessage(Message.obtain(handler, mode));
    }
    
    /**
     * Callback for recognition completed.
     * @param mode value passed to the listener
     */
    public void CallBackRecognitionCompleted(
    		int mode
    ) {
		// mode travels in Message.what.
		RecognitionCompletedHandler handler = recognitionHandler;
		handler.sendMessage(Message.obtain(handler, mode));
    }

    /**
     * Callback for recording completed.
     * @param mode value passed to the listener
     */
    public void CallBackRecordingCompleted(
    		int mode
    ){
    	// mode travels in Message.what.
    	RecordingCompletedHandler handler = recordingHandler;
		handler.sendMessage(Message.obtain(handler, mode));
    }
    
    /**
     * Callback for outputing sound level.
     * @param sound_level sound level
     */
    public void CallBackSoundLevel(
    		int sound_level
    ) {
		// Called for every sound-level report. Message.obtain takes pooled messages, so frequent
		// reports do not allocate a new Message each time.
		SoundLevelHandler handler = soundLevelHandler;
		handler.sendMessage(Message.obtain(handler, sound_level));
    }
    
    /**
     * Callback for the timer set by SetTimer.
     */
    public void CallBackTimer(
    		int timerStartTime
    ) {
		// The int argument, not the long timerStartTime field set by SetTimer, is what reaches
		// VOEHM_OnTimer.
		TimerHandler handler = timerHandler;
		handler.sendMessage(Message.obtain(handler, timerStartTime));
    }
    
    /**
     * Construct the engine by loading the data config xml file from the assets.<br>
     * An engine constructed before is released first.<br>
     * @param dataConfigFileName Data config file name in the assets.
     * @param keyString Key string.
     * @param assetManager Asset manager object.
     * @param arEngineStatus engine status. -1 is set on a bad parameter or a config file error.
     * @return true: the engine was constructed.<br>
     * false: the engine construction failed.<br>
     */
    public boolean ConstructEngine(
    		String dataConfigFileName, 
    		String keyString,
    		AssetManager assetManager,
    		short[] arEngineStatus
    ) {
    	// Reads the config XML, checks its structure and limits, then hands everything to the
    	// native constructEngine in one call. Accepted layout: a root <vohmiak> whose only
    	// attribute is project_string. Under it: any number of <acoustic_model> (at most 10),
    	// <ss_acoustic_model> (at most 100) and <dictionary> (at most 10), plus <tts_data>,
    	// <variables> and <debug>. Any other element, nesting level or attribute count is a fatal
    	// error. A repeated <tts_data>, <debug> or <variables> element overwrites earlier values,
    	// so the last one wins.
    	String[] amuFileNames = null;
    	String[] ssAmuFileNames = null;
    	String[] dictionaryFileNames = null;
    	int amuCount = 0, ssAmuCount = 0, dictionaryCount = 0;
    	int amuSamplingFrequency;
    	int micVolume, speakEventDelay, initialPruning, dynamicPruning, voicedLevelThreshold, volumeThreshold;
    	String projectString = "", ttsAssetFolderName = "", logFileName = "";
    	// Defaults used when the file has no <acoustic_model> or <ss_acoustic_model>. Frequencies
    	// are compared as strings, not numbers.
    	String amuSamplingFrequencyString = "11025", 
    	       sdAmuSamplingFrequencyString = "11025";
    	
    	// Defaults for attributes that <variables> may omit. Each is parsed with Integer.parseInt
    	// after the whole file has been read.
    	String micVolumeString = "100", 
			   speakEventDelayString = "0", 
			   initialPruningString = "100",
			   dynamicPruningString = "100",
			   voicedLevelThresholdString = "250", 
			   volumeThresholdString = "300";
    			   
    	// The status array is checked first because every later failure path writes
    	// arEngineStatus[0]. With no slot to write, only the error callback reports the problem.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("ConstructEngine:Invalid parameter is specified in arEngineStatus.");
    		return( false);    	
    	}
    	
    	// VOEHM engine handle object
    	if( engineHandle != 0) {
    		ReleaseEngine();
    	}
    	// The engine is created before the remaining arguments and the file are checked. When a
    	// later step fails, the new handle stays in engineHandle and is freed by the next
    	// ConstructEngine or ReleaseEngine.
    	engineHandle = createEngine();
    	// createEngine returns 0 when it cannot allocate. 0 is also the no-engine marker tested by
    	// every other method.
    	if( engineHandle == 0) {
    		CallBackFatalError("ConstructEngine:Memory allocation failed.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}		
    	
    	if( 	dataConfigFileName == null
    		||	keyString == null
    		||	assetManager == null) {
    		CallBackError("ConstructEngine:NULL is specified in DataConfigFileName, KeyString, or assetManager.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	InputStream is = null;
    	try {
    		// Arrays are sized to the hard limits. Only the first amuCount, ssAmuCount and
    		// dictionaryCount slots are filled; the rest stay null. The native side receives both
    		// the counts and the full arrays.
    		amuFileNames = new String[ASR_MAX_ACOUSTIC_MODELS];
    		ssAmuFileNames = new String[ASR_MAX_SPEAKER_SPECIFIC_MODELS];
     		// 10 here matches the dictionary limit checked below.
     		dictionaryFileNames = new String[10];
   			// assetManager.open throws IOException for a name not found in the assets, which is
   			// reported as an open error below.
   			is = assetManager.open(dataConfigFileName);
   			XmlPullParser pullParser = Xml.newPullParser();
   			// The stream is decoded as UTF-8.
   			pullParser.setInput(is, "utf-8");
   			int depth, attr_count;
   			// Parsing starts at START_DOCUMENT. Only START_TAG events are examined, so text,
   			// comments and end tags are ignored.
   			int eventType = pullParser.getEventType();
   			for( ; eventType != XmlPullParser.END_DOCUMENT; eventType = pullParser.next()) {
   				if( eventType != XmlPullParser.START_TAG) {
   					continue;
   				}
   				String tag_name = pullParser.getName();
   				// getDepth is 1 for the root element and 2 for its direct children. Elements
   				// nested deeper fall through to the bad-tag error.
   				depth = pullParser.getDepth();
   				attr_count = pullParser.getAttributeCount();
   				// The root must carry exactly one attribute, project_string. A root with any other
   				// set of attributes is reported as a bad tag.
   				if( tag_name.equals("vohmiak") && depth == 1 && attr_count == 1
   						&& pullParser.getAttributeName( 0).equals( "project_string")) {
   					projectString = pullParser.getAttributeValue( 0);
   				} else if( tag_name.equals("acoustic_model") && depth == 2 && attr_count == 2) {
   					// The limit check runs before the slot is written, so an 11th <acoustic_model>
   					// fails without touching the array.
   					if( amuCount >= ASR_MAX_ACOUSTIC_MODELS) {
   						CallBackFatalError(dataConfigFileName + ": too many AMUs specified.");
   						arEngineStatus[0] = -1;
   						return( false);
   					}
   					// Exactly two attributes are required, and each must be asset_file_name or
   					// sampling_frequency. XML forbids duplicate attribute names, so both must
   					// appear, in either order.
   					for( int i = 0; i < attr_count; i++) {
   						if( pullParser.getAttributeName( i).equals( "asset_file_name")) {
   							amuFileNames[amuCount] = pullParser.getAttributeValue( i);
   						} else if( pullParser.getAttributeName( i).equals( "sampling_frequency")) {
   							// all acoustic models have to share one sampling frequency
   							if( amuCount == 0) {
   								// The first model fixes the frequency, and later ones must repeat
   								// the same text exactly. For example, "16000" after "16000"
   								// passes, but "16000 " or "16000.0" does not.
   								amuSamplingFrequencyString = pullParser.getAttributeValue( i);
   							} else if( !amuSamplingFrequencyString.equals( pullParser.getAttributeValue( i))) {
   								CallBackFatalError(dataConfigFileName + ": <acoustic_model> different sampling frequency specified.");
   								arEngineStatus[0] = -1;
   								return( false);
   							}
   						} else {
   							CallBackFatalError(dataConfigFileName + ": bad attribute : " + pullParser.getAttributeName( i));
   							arEngineStatus[0] = -1;
   							return( false);
   						}
   					}
   					// The count rises only after both attributes are accepted, so amuCount equals
   					// the number of filled slots.
   					amuCount++;
   				} else if( tag_name.equals("ss_acoustic_model") && depth == 2 && attr_count == 2) {
   					if( ssAmuCount >= ASR_MAX_SPEAKER_SPECIFIC_MODELS) {
   						CallBackFatalError(dataConfigFileName + ": too many SS_AMUs specified.");
   						arEngineStatus[0] = -1;
   						return( false);
   					}
   					for( int i = 0; i < attr_count; i++) {
   						if( pullParser.getAttributeName( i).equals( "file_name")) {
   							ssAmuFileNames[ssAmuCount] = pullParser.getAttributeValue( i);
   						} else if( pullParser.getAttributeName( i).equals( "sampling_frequency")) {
   							// The first speaker-specific model fixes its own frequency string. It
   							// is compared with the acoustic model frequency after parsing ends.
   							if( ssAmuCount == 0) {
   								sdAmuSamplingFrequencyString = pullParser.getAttributeValue( i);
   							} else if( !sdAmuSamplingFrequencyString.equals( pullParser.getAttributeValue( i))) {
   								CallBackFatalError(dataConfigFileName + ": <ss_acoustic_model> different sampling frequency specified.");
   								arEngineStatus[0] = -1;
   								return( false);
   							}
   						} else {
   							CallBackFatalError(dataConfigFileName + ": bad attribute : " + pullParser.getAttributeName( i));
   							arEngineStatus[0] = -1;
   							return( false);
   						}
   					}
   					ssAmuCount++;
   				} else if( tag_name.equals("dictionary") && depth == 2 && attr_count == 1
   						&& pullParser.getAttributeName( 0).equals( "asset_file_name")) {
   					// dictionaryCount is incremented in the same statement that stores the name,
   					// so it always equals the number of filled slots.
   					if( dictionaryCount < 10) {
   						dictionaryFileNames[dictionaryCount++] = pullParser.getAttributeValue( 0);
   					} else {
   						CallBackFatalError(dataConfigFileName + ": too many dictionaries specified.");
   						arEngineStatus[0] = -1;
   						return( false);
   					}
   				} else if( tag_name.equals("tts_data") && depth == 2 && attr_count == 1
   						&& pullParser.getAttributeName( 0).equals( "asset_folder_name")) {
   					ttsAssetFolderName = pullParser.getAttributeValue( 0);
   				} else if( tag_name.equals("variables") && depth == 2) {
   					for( int i = 0; i < attr_count; i++) {
   						if( pullParser.getAttributeName( i).equals( "mic_volume")) {
   							micVolumeString = pullParser.getAttributeValue( i);
   							continue;
   						}
   						if( pullParser.getAttributeName( i).equals( "factor_for_initial_pruning")) {
   							initialPruningString = pullParser.getAttributeValue( i);
   							continue;
   						}
   						if( pullParser.getAttributeName( i).equals( "factor_for_dynamic_pruning")) {
   							dynamicPruningString = pullParser.getAttributeValue( i);
   							continue;
   						}
   						if( pullParser.getAttributeName( i).equals( "speak_event_delay_time")) {
   							speakEventDelayString = pullParser.getAttributeValue( i);
   							continue;
   						}
   						if( pullParser.getAttributeName( i).equals( "voiced_level_threshold")) {
   							voicedLevelThresholdString = pullParser.getAttributeValue( i);
   							continue;
   						}
   						if( pullParser.getAttributeName( i).equals( "volume_threshold")) {
   							volumeThresholdString = pullParser.getAttributeValue( i);
   							continue;
   						}
   						{
   							CallBackFatalError(dataConfigFileName + ": bad attribute : " + pullParser.getAttributeName( i));
   							arEngineStatus[0] = -1;
   							return( false);
   						}
   					}
   				} else if( tag_name.equals("debug") && depth == 2 && attr_count == 1
   						&& pullParser.getAttributeName( 0).equals( "log_file_name")) {
   					logFileName = pullParser.getAttributeValue( 0);
   				} else {
   					CallBackFatalError(dataConfigFileName + ": bad tag is specified : " + tag_name);
   					arEngineStatus[0] = -1;
   					return( false);
   				}
   			}
   			// Closed here once the whole document has been read; every other exit closes it below.
   			is.close();
   			// The cross-check applies only when both kinds of model are present. With no
   			// <acoustic_model>, the value passed on is the 11025 default, whatever the
   			// speaker-specific models declare.
   			if(( amuCount != 0) && ( ssAmuCount != 0)) {
   				// the sampling frequency of the acoustic model for speaker-independent and the sampling frequency of the acoustic model for speaker-dependent have to be same.
   				if( !amuSamplingFrequencyString.equals(sdAmuSamplingFrequencyString)) {
   					CallBackFatalError(dataConfigFileName + ": different frequency between speaker independent AMU and speaker specific AMU.");
   					arEngineStatus[0] = -1;
   					return( false);
   				}
   			}
   			// Only the speaker-independent frequency string reaches the native call. A non-numeric
   			// value here or in <variables> makes parseInt throw NumberFormatException, which is
   			// reported below as a parse error.
   			amuSamplingFrequency = Integer.parseInt( amuSamplingFrequencyString);
   			
   			micVolume = Integer.parseInt( micVolumeString);
   			speakEventDelay = Integer.parseInt( speakEventDelayString);
   			initialPruning = Integer.parseInt( initialPruningString);
   			dynamicPruning = Integer.parseInt( dynamicPruningString);
   			voicedLevelThreshold = Integer.parseInt( voicedLevelThresholdString);
   			volumeThreshold = Integer.parseInt( volumeThresholdString);

   		} catch (IOException e) {
   			CallBackFatalError(dataConfigFileName + ": Data config file open error.");
    		arEngineStatus[0] = -1;
    		return( false);
   		} catch (XmlPullParserException e) {
    		CallBackFatalError(dataConfigFileName + ": Data config file parse error.");
    		arEngineStatus[0] = -1;
    		return( false);
   		} catch (NumberFormatException e) {
    		CallBackFatalError(dataConfigFileName + ": Data config file parse error.");
    		arEngineStatus[0] = -1;
    		return( false);
   		} finally {
   			if( is != null) {
   				try {
   					is.close();
   				} catch (IOException e) {
   				}
   			}
   		}

    	// The result of the native call is returned unchanged.
    	return( constructEngine( engineHandle, keyString, assetManager, projectString, amuSamplingFrequency, amuCount, amuFileNames, 
    			ssAmuCount, ssAmuFileNames, dictionaryCount, dictionaryFileNames, 
    			ttsAssetFolderName, micVolume, speakEventDelay, initialPruning, dynamicPruning, voicedLevelThreshold, volumeThreshold, logFileName, arEngineStatus));
   	}
    
    /**
     * Release the engine object and kill the timer. Do 
     * not use the other methods after this method has called.
     *
     */
    public void ReleaseEngine()
    {
		// A throwaway one-slot array satisfies KillTimer's argument check. The timer is cancelled
		// even when no engine exists, since SetTimer does not require one.
		KillTimer( new short[1]);
    	if( engineHandle == 0) {
    		return;
    	}
		releaseEngine( engineHandle);
    	// Zeroing the handle makes every later call report that no engine was constructed. It also
    	// makes a second ReleaseEngine, including the one from finalize, skip the native release.
    	engineHandle = 0;
    }

    /**
     * Set the listener which receives the asynchronous callbacks.<br>
     * @param listener listener object. null is also OK.
     */
	public void SetDialogEventListener(DialogEventListener listener) {
		// Each handler reads the listener when a message is delivered, not when it is posted.
		// Messages already queued go to the listener set at delivery time; with null they are
		// dropped.
		dialogListener = listener;
	}
	
	/**
	 * kill timer started by SetTimer.
	 * @param arEngineStatus engine status
	 * @return	true: the timer was killed.<br>
	 *			false: bad parameter is specified.<br>
	 */
	public boolean KillTimer( short[] arEngineStatus){
		// Unlike most methods here, this one needs no engine.
		if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("KillTimer:Invalid parameter is specified in arEngineStatus.");
    		return false;
		}
		// Timer.cancel stops further runs and ends the timer thread, but a run already in progress
		// finishes. Messages already posted to timerHandler are still delivered.
		if( timer != null) {
			timer.cancel();
			// Clearing the field is what lets SetTimer accept a new timer.
			timer = null;
		}
		// Status 0 is written whether or not a timer existed.
		arEngineStatus[0] = 0;
		return true;
	}

    /** 
     * Set timer callback. <br>
	 * @param t_milliseconds The time until the timer callback is called, in milliseconds.
	 * @param mode 0: timer callback (CallBackTimer) is called repeatedly.<br>
	 *      		other: timer callback (CallBackTimer) is called only once.<br>
	 * @param arEngineStatus engine status
	 * @return	- true: the timer was set.<br>
	 * 			- false: the timer was not set. The other timer might be used or a bad parameter is specified in arEngineStatus.<br>
	 */
	public boolean SetTimer(
				int t_milliseconds, 
				short mode,
				short[] arEngineStatus ){
		
		// Needs no engine; the timer works even before ConstructEngine.
		if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetTimer:Invalid parameter is specified in arEngineStatus.");
    		return false;
		}
		
		TimerEventTask timerEventTask = new TimerEventTask(this);

		// Only one timer at a time. A one-shot timer that has already fired still counts until
		// KillTimer clears the field.
		if( timer != null) {
    		CallBackError("Timer has already been used.");
    		arEngineStatus[0] = -1;
    		return false;
		}
		
		timerMode = mode;
		// Each new Timer starts its own background thread.
		timer = new Timer();
		// Mode 0 repeats with fixed delay and a period equal to the first delay: 500 gives runs at
		// about 500, 1000 and 1500 ms, with lateness accumulating. Timer.schedule throws
		// IllegalArgumentException for a negative delay or, in mode 0, a period of 0 or less.
		// t_milliseconds must therefore be positive for a repeating timer and at least 0 for a
		// one-shot timer.
		if( timerMode == 0) {
			//繰り返し呼び出したい場合
			timer.schedule(timerEventTask, (long)t_milliseconds, (long)t_milliseconds);
		} else {
			//１回だけ呼び出したい場合
			timer.schedule(timerEventTask, (long)t_milliseconds);
		}
		// Recorded after scheduling, in wall-clock milliseconds.
		timerStartTime = System.currentTimeMillis();
		arEngineStatus[0] = 0;
		return true;
	}

    /**
     * Get recognition result.<br>
     * @param start_id input ID
     * @param arResult result flags
     * @param arWordID word IDs of the result words
     * @param arApplicationData application data of the result words
     * @param arLabelString label strings of the result words
     * @param arEngineStatus engine status
     * @return true: recognition result was obtained.<br>
     * 		   false: recognition result was not obtained.<br>
     */
    public boolean GetResult(
    				short start_id,
    				short arResult,
    				int [] arWordID,
    				int [] arApplicationData,
    				String [] arLabelString,
    				short [] arEngineStatus
    ) {
    	
    	// Checks the status array first, then that each output array has at least one slot, then
    	// that an engine exists. Each Java-side failure after the first check writes -1 to
    	// arEngineStatus[0].
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetResult:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	// arResult is a short passed by value, so it is not checked here.
    	if( 	arWordID == null || arApplicationData == null || arLabelString == null
    		||( arWordID.length == 0) || ( arApplicationData.length == 0) || ( arLabelString.length == 0)) {
    		CallBackError("GetResult:Invalid parameter is specified in arWordID, arApplicationData, or arLabelString.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	if( 	engineHandle == 0) {
    		CallBackError("GetResult:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( getResult( engineHandle,   		
    				start_id,
    				arResult,
    				arWordID,
    				arApplicationData,
    				arLabelString,
    				arEngineStatus));
    }

    /**
     * Get a recognition result word.<br>
     * @param start_id input ID
     * @param arWordID word ID of the result word
     * @param arApplicationData application data of the result word
     * @param arLabelString label string of the result word
	 * @param arEngineStatus engine status
     * @return true: the result was obtained.<br>
     * 		   false: the result was not obtained.<br>
     */
    public boolean GetResultWord(
    			short start_id, 
    			int [] arWordID,
 			    int [] arApplicationData,
				String [] arLabelString,
				short [] arEngineStatus
    ) {  
    	
    	// Each output array is checked separately, so the error text names the one that is null or
    	// empty.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetResultWord:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	if( 	arWordID == null
    		||	(arWordID.length == 0)) {
    		CallBackError("GetResultWord:Invalid parameter is specified in arWordID.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	if( 	arApplicationData == null
        	||	(arApplicationData.length == 0)) {
        	CallBackError("GetResultWord:Invalid parameter is specified in arApplicationData.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( 	arLabelString == null
        	||	(arLabelString.length == 0)) {
        	CallBackError("GetResultWord:Invalid parameter is specified in arLabelString.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("GetResultWord:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( getResultWord( engineHandle,
    			start_id, 
    			arWordID,
 			    arApplicationData,
				arLabelString,
				arEngineStatus));
    }

    /**
     * Get number of result words.<br>
     * @param start_id input ID
     * @param start_from_top start position flag
     * @param arOtherResultExist whether other results exist
     * @param arGrammarIndex grammar index of the result
     * @param arGrammarLabel grammar label of the result
     * @param arNumberOfWords number of result words
     * @param arEngineStatus engine status
     * @return true: the result was obtained.<br>
     * 		   false: the result was not obtained.<br>
     */
    public boolean GetNumberOfResultWords(
				short start_id,
				short start_from_top,
				short [] arOtherResultExist,
				short [] arGrammarIndex,
				String [] arGrammarLabel,
				short [] arNumberOfWords,
    			short [] arEngineStatus
    ) {
    	// Four output arrays, each needing at least one slot. They are checked in parameter order,
    	// so only the first bad one is reported.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetNumberOfResultWords:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	if( 	arOtherResultExist == null
    		||	(arOtherResultExist.length == 0)) {
    		CallBackError("GetNumberOfResultWords:Invalid parameter is specified in arOtherResultExist.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	if( 	arGrammarIndex == null
        	||	(arGrammarIndex.length == 0)) {
        	CallBackError("GetNumberOfResultWords:Invalid parameter is specified in arGrammarIndex.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( 	arGrammarLabel == null
        	||	(arGrammarLabel.length == 0)) {
        	CallBackError("GetNumberOfResultWords:Invalid parameter is specified in arGrammarLabel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( 	arNumberOfWords == null
        	||	(arNumberOfWords.length == 0)) {
        	CallBackError("GetNumberOfResultWords:Invalid parameter is specified in arNumberOfWords.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}


    	if( 	engineHandle == 0) {
    		CallBackError("GetNumberOfResultWords:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( getNumberOfResultWords( engineHandle,
    				start_id,
    				start_from_top,
    				arOtherResultExist,
    				arGrammarIndex,
    				arGrammarLabel,
    				arNumberOfWords,
        			arEngineStatus));
    }

    /**
     * Create dynamic user dictionary.<br>
     * @param arEngineStatus engine status
     * @return true: dynamic user dictionary was created.<br>
	 *			false: dynamic user dictionary was not created.<br>
     */
    public boolean CreateDynamicUserDictionary(
    			short [] arEngineStatus
    ){
    	
    	// Only the status array and the engine are checked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("CreateDynamicUserDictionary:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("CreateDynamicUserDictionary:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( createDynamicUserDictionary(engineHandle, arEngineStatus));
    }

    /**
     * Initialize dynamic user dictionary.
     * @return true: action successfully ended.<br>
	 *			false: action error.
     */
    public boolean InitializeDynamicUserDictionary(
    ) {
    	// This method has no status array, so failure shows only in the return value and the error
    	// callback.
    	if( 	engineHandle == 0) {
    		CallBackError("InitializeDynamicUserDictionary:VOEHM engine has not been constructed.");
    		return( false);    	
    	}
    	
    	return( initializeDynamicUserDictionary( engineHandle));
    }

    /**
     * Add the words of a db table to dynamic user dictionary.<br>
     * @param sDBFileName db file name<br>
     * @param sDBTableName table name<br>
     * @param arEngineStatus engine status
     * @return true: successfully added the words.<br>
	 *			false: not added the words.<br>
	 */
    public boolean AddDBTableWordToDynamicUserDictionary(
				String sDBFileName,
				String sDBTableName,
				short [] arEngineStatus
    ) {
    	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("AddDBTableWordToDynamicUserDictionary:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// The names are only checked for null; an empty string is passed to the native call.
    	if( sDBFileName == null || sDBTableName == null) {
    		CallBackError("AddDBTableWordToDynamicUserDictionary:Invalid parameter is specified in DBFileName or TableName.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}
    	
    	if( 	engineHandle == 0) {
    		CallBackError("AddDBTableWordToDynamicUserDictionary:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( addDBTableWordToDynamicUserDictionary( engineHandle, sDBFileName, sDBTableName, arEngineStatus));
    }

    /**
     * Add the specified word to dynamic user dictionary.<br>
     * @param strMidasi expression<br>
     * @param strYomi reading<br>
     * @param strHinsi part of speech<br>
     * @param strAccentValue accent value<br>
     * @param strAccentType accent type<br>
     * @param strSujiYomiType 数字読み type<br>
     * @param strCost word cost<br>
     * @param arEngineStatus engine status
     * @return true: successfully added the word.<br>
	 *			false: not added the word.<br>
     */
	public boolean AddWordToDynamicUserDictionary(
				String strMidasi,
				String strYomi,
				String strHinsi,
				String strAccentValue,
				String strAccentType,
				String strSujiYomiType,
				String strCost,
				short [] arEngineStatus
    ) {  	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("AddWordToDynamicUserDictionary:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// All seven strings are required; empty strings are not rejected here.
    	if( strMidasi == null || strYomi == null || strHinsi == null 
    	 || strAccentValue == null || strAccentType == null || strSujiYomiType == null || strCost == null) {
    		CallBackError("AddWordToDynamicUserDictionary:Invalid parameter is specified in strMidasi, strYomi, strHinsi, strAccentValue, strAccentType, strSujiYomiType, or strCost.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}
    	
    	if( 	engineHandle == 0) {
    		CallBackError("AddWordToDynamicUserDictionary:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( addWordToDynamicUserDictionary( engineHandle, strMidasi, strYomi, strHinsi, strAccentValue, strAccentType, strSujiYomiType, strCost, arEngineStatus));
    }

    /**
     * Set the global intonation of synthesized speech.
     * @param ProsodySpeed scaling factor for the time axis
     * @param Pitch scaling factor for the pitch
     * @param arEngineStatus engine status
     * @return true: the global intonation is set.<br>
	 *			false: the global intonation is not set.<br>
     */
    public boolean SetGlobalIntonation(
				float ProsodySpeed,
				float Pitch,
				short [] arEngineStatus
    ) {  	
    	// No range check on the factors; any float value is passed through.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetGlobalIntonation:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetGlobalIntonation:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setGlobalIntonation( engineHandle, ProsodySpeed, Pitch, arEngineStatus));
    }

    /**
     * Set pitch of synthesized speech.
     * @param Pitch scaling factor for pitch
     * @param arEngineStatus engine status
     * @return true: the pitch was set.<br>
	 *			false: the pitch was not set.<br>
     */
    public boolean SetPitch(
				float Pitch,
				short [] arEngineStatus
    ) {

    	// No range check on the factor; any float value is passed through.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetPitch:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetPitch:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setPitch( engineHandle, Pitch, arEngineStatus));
    }

    /**
     * Set prosody speed of synthesized speech.
     * @param ProsodySpeed prosody speed
     * @param arEngineStatus engine status
     * @return true: the speed was set.<br>
	 *			false: the speed was not set.<br>
     */
    public boolean SetProsodySpeed(
				float ProsodySpeed,
				short [] arEngineStatus
    ) {
    	// No range check on the speed; any float value is passed through.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetProsodySpeed:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetProsodySpeed:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setProsodySpeed( engineHandle, ProsodySpeed, arEngineStatus));
    }

    /**
     * Set spectral warp of synthesized speech.
     * @param spectralWarp spectral warp
     * @param arEngineStatus engine status
     * @return true: the value was set.<br>
	 *			false: the value was not set.<br>
     */
    public boolean SetSpectralWarp(
				float spectralWarp,
				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetSpectralWarp:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetSpectralWarp:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setSpectralWarp( engineHandle, spectralWarp, arEngineStatus));
    }

    /**
     * Set volume of synthesized speech.
     * @param volume volume
     * @param arEngineStatus engine status
     * @return true: the volume was set.<br>
	 *			false: the volume was not set.<br>
     */
    public boolean SetVolume(
				float volume,
				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetVolume:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetVolume:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setVolume( engineHandle, volume, arEngineStatus));
    }

    /**
     * Set the delay time of the speak completed event.
     * @param delayTime delay time
     * @param arEngineStatus engine status
     * @return true: the delay time was set.<br>
	 *			false: the delay time was not set.<br>
     */
    public boolean SetSpeakCompleteEventDelayTime(
				short delayTime,
				short [] arEngineStatus
    ) {
    	// delayTime is a short here, while speak_event_delay_time in the config file is parsed as
    	// an int.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetSpeakCompleteEventDelayTime:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetSpeakCompleteEventDelayTime:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setSpeakCompleteEventDelayTime( engineHandle, delayTime, arEngineStatus));
    }

    /**
     * Link a word group to another word group.
     * @param StartID input ID<br>
     * @param WordGroupIndex word group index which starts the link.<br>
     * @param LinkingWordGroupIndex linked word group index.<br>
     * @param arEngineStatus engine status
     * @return true: it normally end.<br>
	 *			false: it did not normally end.<br>
     */
    public boolean SetLinkingWordGroup(
				short StartID,				
				int WordGroupIndex,
				int LinkingWordGroupIndex,
				short [] arEngineStatus
    ) {  	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetLinkingWordGroup:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetLinkingWordGroup:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setLinkingWordGroup( engineHandle, StartID, WordGroupIndex, LinkingWordGroupIndex, arEngineStatus));
    }

    /**
     * Get the word group linked to a word group.
     * @param StartID input ID<br>
     * @param WordGroupIndex word group index which starts the link.<br>
     * @param arLinkedWordGroupIndex linked word group index.<br>
     * @param arEngineStatus engine status
     * @return true: it normally end.<br>
	 *			false: it did not normally end.<br>
     */
    public boolean GetLinkingWordGroup(
				short StartID,				
				int WordGroupIndex,
				int [] arLinkedWordGroupIndex,
				short [] arEngineStatus
    ) {  	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetLinkingWordGroup:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	// The output holder needs at least one slot; the two indexes are passed through unchecked.
    	if( 	arLinkedWordGroupIndex == null
    		||	(arLinkedWordGroupIndex.length == 0)) {
    		CallBackError("GetLinkingWordGroup:Invalid parameter is specified in arLinkedWordGroupIndex.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( 	engineHandle == 0) {
    		CallBackError(":VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	if( 	engineHandle == 0) {
    		CallBackError("GetLinkingWordGroup:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( getLinkingWordGroup( engineHandle, StartID, WordGroupIndex, arLinkedWordGroupIndex, arEngineStatus));
    }

    /**
     * This method configures read mode for digits.
     * @param DigitMode digit reading mode
     * @param arEngineStatus engine status
     * @return true: it normally end.<br>
	 *			false: it did not normally end.<br>
     */
    public boolean SetDigitReadingMode(
				short DigitMode,
				short [] arEngineStatus
    ) {  	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetDigitReadingMode:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SetDigitReadingMode:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setDigitReadingMode( engineHandle, DigitMode, arEngineStatus));
    }

    /**
     * Get the speech interference state.
     * @param arInterference interference state
     * @return true: successfully obtained the state.<br>
	 *			false: not obtained the state.<br>
     */
    public boolean GetSpeechInterference(
    			short [] arInterference
    ){  	
    	// The only array here is the output itself. When it is bad, no status can be written, and
    	// only the callback reports the failure.
    	if(( arInterference == null) || ( arInterference.length == 0)) {
    		CallBackError("GetSpeechInterference:Invalid parameter is specified in arInterference.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("GetSpeechInterference:VOEHM engine has not been constructed.");
    		return( false);    	
    	}
    	
    	return( getSpeechInterference( engineHandle, arInterference));
    }

    /**
     * Get the version number of the VOEHM_AK library.
     * @param arMajorVersion major version
     * @param arMinorVersion minor version
     * @param arResivion revision
     * @return true: the version number was obtained.<br>
	 *			false: the version number was not obtained.
     */
    public boolean GetVersion(
    	short [] arMajorVersion, 
    	short [] arMinorVersion, 
    	short [] arResivion
    ){
    	// All three holders are checked together. The version is read through the engine, so it is
    	// unavailable until ConstructEngine has succeeded.
    	if(	   arMajorVersion == null || ( arMajorVersion.length == 0)
    		|| arMinorVersion == null || ( arMinorVersion.length == 0)
    		|| arResivion == null || ( arResivion.length == 0)) {
    		CallBackError("GetVersion:Invalid parameter is specified in arMajorVersion, arMinorVersion, or arRevison.");
    		return( false);
    	}
    	if( engineHandle == 0) {
    		CallBackError("GetVersion:VOEHM engine has not been constructed.");
    		return( false);
    	}
    	return( getVersion( engineHandle, arMajorVersion, arMinorVersion, arResivion));
    }

    /**
     * Get grammar label.<br>
     * @param GrammarIdentification grammar index.<br> 
     * @param arGrammarLabel grammar label<br>
     * @return true: grammar label was obtained.<br>
	 * 			false: grammar label was not obtained.<br>
     */
	public boolean GetGrammarLabel(
				short GrammarIdentification,
				String [] arGrammarLabel
	) {  	
		// No status array; failure shows only in the return value and the error callback.
		if(	   arGrammarLabel == null || ( arGrammarLabel.length == 0)
    		 ) {
    		CallBackError("GetGrammarLabel:Invalid parameter is specified in arGrammarLabel.");
    		return( false);
    	}
		if( engineHandle == 0) {
			CallBackError("GetGrammarLabel:VOEHM engine has not been constructed.");
			return( false);    	
		}
		return( getGrammarLabel( engineHandle, GrammarIdentification, arGrammarLabel));
	}
    
    /**
     * Start recognition processing. This method is asynchronous; the streaming runs in a separate thread.<br>
     * @param arEngineStatus engine status
     * @return	true:  the action started.<br>
     *			false: the action did not started.<br>
     */
    public boolean Start(
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("Start:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("Start:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	// Asynchronous: startStreaming runs on the calling thread, then _startStreaming runs on a
    	// new thread. The thread is started only when startStreaming returns true. Otherwise false
    	// is returned with the status left by startStreaming.
    	if( startStreaming( engineHandle, arEngineStatus)) {
    		try {
        		// A fresh Thread object each time, so start never meets an already started thread.
        		new StartStreamingThread().start();
        		return( true);
        	} catch(SecurityException e) {
        		CallBackFatalError("SecurityException: Exception when creating Start thread.");
        		arEngineStatus[0] = -1;
        		return( false);
        	} catch(IllegalThreadStateException e) {
        		CallBackFatalError("IllegalThreadStateException: Exception when creating Start thread.");
        		arEngineStatus[0] = -1;
        		return( false);
        	}
    	}
    	return( false);
    }

    /**
     * Recognize stream data.
     * @param InputID input ID<br>
     * @param ListID list ID<br>
     * @param arEngineStatus engine status
     * @return true: it normally end.<br>
     * 		   false: it did not normally end.<br>
     */
    public boolean RecognizeStream(
    				int InputID, 
    				int ListID, 
    				short [] arEngineStatus
    ) {
    	// Runs on the calling thread. Unlike Start and RecognizeVoiceFromFile, it starts no worker
    	// thread.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RecognizeStream:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("RecognizeStream:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( recognizeStream( engineHandle, InputID, ListID, arEngineStatus));
    }

    /**
     * Recognize the data of a sound file. This method is asynchronous; the recognition runs in a separate thread.<br>
     * @param SoundFileName sound file name<br>
     * @param InputID input ID<br>
     * @param ListID list ID<br>
     * @param arEngineStatus engine status
     * @return true:	start recognition function was normally done.<br>
     *			false: start recognition function is failed.<br>
     */
    public boolean RecognizeVoiceFromFile(
    				String SoundFileName, 
    				int InputID, 
    				int ListID, 
    				short [] arEngineStatus
    ){
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RecognizeVoiceFromFile:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	// Only null is rejected; whether the file exists is left to the native call.
    	if( SoundFileName == null) {
    		CallBackError("RecognizeVoiceFromFile:NULL is specified in VoiceSoundFileName.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("RecognizeVoiceFromFile:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	// The worker thread is started only after the native call has accepted the file; it then
    	// runs _recognizeVoiceFromFile.
    	if( recognizeVoiceFromFile( engineHandle, SoundFileName, InputID, ListID, arEngineStatus)) {
    		try {
        		new RecognizeFileThread().start();
        		return( true);
        	} catch(SecurityException e) {
        		CallBackFatalError("SecurityException: Exception when creating RecognizeVoiceFromFile thread.");
        		arEngineStatus[0] = -1;
        		return( false);
        	} catch(IllegalThreadStateException e) {
        		CallBackFatalError("IllegalThreadStateException: Exception when creating RecognizeVoiceFromFile thread.");
        		arEngineStatus[0] = -1;
        		return( false);
        	}
    	}
    	return( false);
    }

    /**
     * Save the voice to a file.
     * @param fileName voice sound file name
     * @return true: the voice was saved.<br>
     *         false: the voice was not saved.<br>
     */
    public boolean SaveVoiceToFile(
    				String fileName
    ) {
    	// No status array; failure shows only in the return value and the error callback.
    	if( fileName == null) {
    		CallBackError("SaveVoiceToFile:NULL is specified in VoiceSoundFileName.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SaveVoiceToFile:VOEHM engine has not been constructed.");
    		return( false);    	
    	}

    	return( saveVoiceToFile( engineHandle, fileName));
    }

    /**
     * Start recording.
     * @param fileName voice sound file name
     * @param storageType storage type
     * @param maxRecordingTime maximum recording time
     * @param note note
     * @param messageInterval message interval
     * @param arEngineStatus engine status
     * @return true: recording started.<br>
     *         false: recording did not start.<br>
     */
    public boolean StartRecording(
    				String fileName,
    				short storageType,
    				int maxRecordingTime,
    				int note,
    				short messageInterval,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("StartRecording:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Only null is rejected; the numeric arguments are passed through unchecked.
    	if( fileName == null) {
    		CallBackError("StartRecording:Invalid parameter is specified in VoiceSoundFileName.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("StartRecording:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( startRecording( engineHandle, fileName, storageType, maxRecordingTime, note, messageInterval, arEngineStatus));
    }

    /**
     * Stop recording.
     * @param note note
     * @param arEngineStatus engine status
     * @return true: recording stopped.<br>
     *         false: recording did not stop.<br>
     */
    public boolean StopRecording(
    				short note,
    				short [] arEngineStatus
    ) {
    	// note is passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("StopRecording:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("StopRecording:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( stopRecording( engineHandle, note, arEngineStatus));
    }

    /**
     * This method finishes recognition process.<br>
     * @param arEngineStatus engine status
     * @return true:  the action started.
     *			false: the action did not started.
     */
    public boolean QuitRecognition(
     			short [] arEngineStatus
    ) {
    	// Only the status array and the engine are checked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("QuitRecognition:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("QuitRecognition:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( quitRecognition( engineHandle, arEngineStatus));
    }
        
    /**
     * Set the microphone volume factor.
     * @param MicVolume microphone input volume factor
     * @param arEngineStatus engine status
     * @return	true:  the factor was set.<br>
	 *			false: the factor was not set.<br>
     */
    public boolean SetMicVolumeFactor(
    				float MicVolume, 
    				short [] arEngineStatus
    ) {	
    	// Takes a float factor, while mic_volume in the config file is parsed as an int.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetMicVolumeFactor:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    
    	if( engineHandle == 0) {
    		CallBackError("SetMicVolumeFactor:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( setMicVolumeFactor( engineHandle, MicVolume, arEngineStatus));
    }

    /**
     * Stop speech synthesis.<br>
     * @param arEngineStatus engine status
     * @return true: speech synthesis was successfully stopped.<br>
     * 		   false: speech synthesis was not stopped.<br>
     */
    public boolean QuitSpeaking(
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("QuitSpeaking:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    
    	if( engineHandle == 0) {
    		CallBackError("QuitSpeaking:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( quitSpeaking( engineHandle, arEngineStatus));
    }

    /**
     * Quit recognition/utterance process<br>
     * @param arEngineStatus engine status
     * @return true: process was successfully stopped.<br>
     *         false: process was not stopped.<br>
     */
    public boolean Quit(
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("Quit:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	if( engineHandle == 0) {
    		CallBackError("Quit:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}
    	return( quit( engineHandle, arEngineStatus));
    }

    /**
     * Get the voiced level parameters.
     * @param arVoicedLevel voiced level threshold
     * @param arNoise volume threshold
     * @param arSound whether the parameters are trained
     * @param arEngineStatus status
     * @return  true: voiced level parameters were successfully obtained.<br>
     *          false: voiced level parameters were not obtained.<br>
     */
    public boolean GetVoicedLevelParameters(
    				int [] arVoicedLevel, 
    				int [] arNoise,
    				short [] arSound,
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetVoicedLevelParameters:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	// All three output holders are checked at once, so the error text lists them together.
    	if( 	arVoicedLevel == null || (arVoicedLevel.length == 0)
    		||	arNoise       == null || (arNoise.length == 0)
    		||	arSound       == null || (arSound.length == 0)
    		) {
    		CallBackError("GetVoicedLevelParameters:Invalid parameter is specified in arVoicedLevelThreshold, arVolumeThreshold, or arfIsParamTrained.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("GetVoicedLevelParameters:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( getVoicedLevelParameters( engineHandle, arVoicedLevel, arNoise, arSound, arEngineStatus));
    }
    
    /**
     * Set non-voice/voice threshold and volume threshold.
     * @param VoicedLevelThreshold non-voice/voice threshold
     * @param VolumeThreshold volume threshold
     * @param arEngineStatus status
     * @return  true: parameters were successfully set.<br>
     *          false: parameters were not set.<br>
     */
    public boolean SetVoicedLevelParameters(
    				int VoicedLevelThreshold, 
    				int VolumeThreshold,
    				short [] arEngineStatus
    ){	
    	// Takes the same pair of values that ConstructEngine reads from voiced_level_threshold and
    	// volume_threshold (defaults 250 and 300).
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetVoicedLevelParameters:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetVoicedLevelParameters:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( setVoicedLevelParameters( engineHandle, VoicedLevelThreshold, VolumeThreshold, arEngineStatus));
    }
    
    /**
     * Train the voiced level.
     * @param arEngineStatus status
     * @return  true: the training finished successfully.<br>
     *          false: an error occurred during training.<br>
     */
    public boolean TrainVoicedLevel(
        			short [] arEngineStatus
    ){	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("TrainVoicedLevel:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("TrainVoicedLevel:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( trainVoicedLevel( engineHandle, arEngineStatus));
    }

    /**
     * Convert spelling string to pronunciation string. 
     * @param inputSpell spelling string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param option option
     * @param arPronunciation pronunciation
     * @param arEngineStatus status
     * @return  true: pronunciation was successfully obtained.<br>
     *          false: pronunciation was not obtained.<br>
     */
    public boolean SpellToPronunciation(
					String inputSpell,
					String language,
					String acousticModel,
					short option,
					String[] arPronunciation,
					short [] arEngineStatus
    ) {  	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SpellToPronunciation:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// option is passed by value and not checked; arPronunciation must have at least one slot.
    	if(		inputSpell == null
    		||	language == null
    		||	acousticModel == null
    		||	arPronunciation == null || ( arPronunciation.length == 0)
	         ) {
    		CallBackError("SpellToPronunciation:Invalid parameter is specified in InputSpell, Language, AcousticModel, or arPronunciation.");
			arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( engineHandle == 0) {
    		CallBackError("SpellToPronunciation:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( spellToPronunciation( engineHandle, inputSpell, language, acousticModel, option, arPronunciation, arEngineStatus));
    }
	
    /**
     * Adds a word to a grammar that is specified with a grammar index.
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param spelling spelling string
     * @param pronunciation pronunciation string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus status
     * @return  true: the word was successfully added.<br>
     *          false: the word was not added.<br>
     */
     public boolean AppendWord(
     				short grammarIndex,
					String wordLabel,
					String spelling,
					String pronunciation,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus
    ) {  	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("AppendWord:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Only the five strings are tested for null. The int values, including num_1 to num_3, are
    	// passed through unchecked.
    	if(		wordLabel == null
    		||	spelling == null
    		||	pronunciation == null
    		||	language == null
    		||	acousticModel == null
	         ) {
    		CallBackError("AppendWord:Invalid parameter is specified in WordLabel, Spelling, Pronunciation, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( engineHandle == 0) {
    		CallBackError("AppendWord:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( appendWord( engineHandle, grammarIndex, wordLabel, spelling, pronunciation, language, acousticModel, wordType, wordID, wordApplicationData, num_1, num_2, num_3, arEngineStatus));
    }
 
    /**
     * Adds a word to a grammar that is specified with a grammar index, by spelling.
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param spelling spelling string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus status
     * @return  true: the word was successfully added.<br>
     *          false: the word was not added.<br>
     */
     public boolean AppendWordBySpelling(
     				short grammarIndex,
					String wordLabel,
					String spelling,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus
    ) {  

    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("AppendWordBySpelling:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Needs no pronunciation string; only the label, the spelling, the language and the model
    	// name are required.
    	if(		wordLabel == null
    		||	spelling == null
    		||	language == null
    		||	acousticModel == null
	         ) {
    		CallBackError("AppendWordBySpelling:Invalid parameter is specified in WordLabel, Spelling, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( engineHandle == 0) {
    		CallBackError("AppendWordBySpelling:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( appendWordBySpelling( engineHandle, grammarIndex, wordLabel, spelling, language, acousticModel, wordType, wordID, wordApplicationData, num_1, num_2, num_3, arEngineStatus));
    }
  
    /**
     * Adds a word to a grammar that is specified with a grammar index, using G2P for the pronunciation.
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus status
     * @return  true: the word was successfully added.<br>
     *          false: the word was not added.<br>
     */
    public boolean AppendWordByG2P(
     				short grammarIndex,
					String wordLabel,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus
    ) {  
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("AppendWordByG2P:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Needs neither spelling nor pronunciation; only the label, the language and the model
    	// name are required.
    	if(		wordLabel == null
    		||	language == null
    		||	acousticModel == null
	         ) {
    		CallBackError("AppendWordByG2P:Invalid parameter is specified in WordLabel, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( engineHandle == 0) {
    		CallBackError("AppendWordByG2P:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( appendWordByG2P( engineHandle, grammarIndex, wordLabel, language, acousticModel, wordType, wordID, wordApplicationData, num_1, num_2, num_3, arEngineStatus));
    }

    /**
     * Adds a word to a grammar that is specified with a grammar index, by pronunciation.
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param pronunciation pronunciation string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus status
     * @return  true: the word was successfully added.<br>
     *          false: the word was not added.<br>
     */
    public boolean AppendWordByPronunciation(
     				short grammarIndex,
					String wordLabel,
					String pronunciation,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus
    ) {  
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("AppendWordByPronunciation:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
 
    	// Needs no spelling string; only the label, the pronunciation, the language and the model
    	// name are required.
    	if(		wordLabel == null
    		||	pronunciation == null
    		||	language == null
    		||	acousticModel == null
	         ) {
    		CallBackError("AppendWordByPronunciation:Invalid parameter is specified in WordLabel, Pronunciation, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( engineHandle == 0) {
    		CallBackError("AppendWordByPronunciation:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( appendWordByPronunciation( engineHandle, grammarIndex, wordLabel, pronunciation, language, acousticModel, wordType, wordID, wordApplicationData, num_1, num_2, num_3, arEngineStatus));
    }

    /**
     * Get a found word.
     * @param wordIndex word index
     * @param wordID word ID
     * @param arEngineStatus status
     * @return  true: the word was successfully obtained.<br>
     *          false: the word was not obtained.<br>
     */
    public boolean GetFoundWord(
    				short wordIndex, 
    				int [] wordID,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetFoundWord:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	// The word ID holder needs at least one slot; wordIndex is passed through unchecked.
    	if( wordID == null || (wordID.length == 0)) {
    		CallBackError("GetFoundWord:Invalid parameter is specified in arWordID.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("GetFoundWord:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}


    	return( getFoundWord( engineHandle, wordIndex, wordID, arEngineStatus));
    }

    /**
     * Search for words.
     * @param entryWordGroupIndex entry word group index
     * @param startingWordGroupIndex starting word group index
     * @param exitWordGroupCategoryIndex exit word group category index
     * @param arWordID word ID
     * @param arEngineStatus status
     * @return  true: the search succeeded.<br>
     *          false: the search failed.<br>
     */
    public boolean SearchForWords(
    				short entryWordGroupIndex,
    				int startingWordGroupIndex,
    				int exitWordGroupCategoryIndex,
    				int [] arWordID,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SearchForWords:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	// The word ID holder needs at least one slot; the three indexes are passed through
    	// unchecked.
    	if( arWordID == null || (arWordID.length == 0)) {
    		CallBackError("SearchForWords:Invalid parameter is specified in arWordID.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SearchForWords:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( searchForWords( engineHandle, entryWordGroupIndex, startingWordGroupIndex, exitWordGroupCategoryIndex, arWordID, arEngineStatus));
    }

    /**
     * Search for words by application data.
     * @param grammarIndex grammar index
     * @param wordGroupIndex word group index
     * @param wordIndex word index
     * @param arPossessedApplicationData result array
     * @param arEngineStatus status
     * @return  true: the search succeeded.<br>
     *          false: the search failed.<br>
     */
    public boolean SearchForWordsByApplicationData(
    				short grammarIndex,
    				int wordGroupIndex,
    				int wordIndex,
    				int [] arPossessedApplicationData,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SearchForWordsByApplicationData:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	// The result holder needs at least one slot; the three indexes are passed through
    	// unchecked.
    	if( arPossessedApplicationData == null || (arPossessedApplicationData.length == 0)) {
    		CallBackError("SearchForWordsByApplicationData:Invalid parameter is specified in arNumOfWords.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SearchForWordsByApplicationData:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( searchForWordsByApplicationData( engineHandle, grammarIndex, wordGroupIndex, wordIndex, arPossessedApplicationData, arEngineStatus));
    }


    /**
     * Get intermediate expression.
     * @param grammarIndex grammar index
     * @param arWordLabel input text
     * @param arIntermediateExpression intermediate expression
     * @param arEngineStatus status
     * @return  true: the expression was successfully obtained.<br>
     *          false: the expression was not obtained.<br>
     */
    public boolean GetIntermediateExpression(
    				short grammarIndex, 
    				String arWordLabel, 
    				String [] arIntermediateExpression,
    				short [] arEngineStatus
    ) {
      	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("GetIntermediateExpression:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	// arWordLabel is a single String and is checked only for null; arIntermediateExpression
    	// needs at least one slot.
    	if( 	arWordLabel == null
    		||	arIntermediateExpression == null || (arIntermediateExpression.length == 0)  
    		) {
    		CallBackError("GetIntermediateExpression:Invalid parameter is specified in inputText or arIntermediateExpression.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}
    
    	if( engineHandle == 0) {
    		CallBackError("GetIntermediateExpression:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( getIntermediateExpression( engineHandle, grammarIndex, arWordLabel, arIntermediateExpression, arEngineStatus));
    }
    
    /**
     * Enrolls word by spelling.<br>
     * @param enrollWordGroupIndex enroll word group index<br>
     * @param enrollWordID enroll word ID<br>
     * @param spelling spelling string<br>
     * @param language language text<br>
     * @param acousticModel acoustic model type text<br>
     * @param arEngineStatus status
     * @return  true: enroll successfully finished.<br>
     *          false: enroll failed.<br>
     */
    public boolean EnrollBySpelling(
    				short enrollWordGroupIndex, 
    				short enrollWordID, 
    				String spelling,
    				String language,
    				String acousticModel,
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("EnrollBySpelling:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	// The three strings are checked for null only. enrollWordID is a short here and in the
    	// native signature.
    	if( spelling == null || language == null || acousticModel == null) {
    		CallBackError("EnrollBySpelling:Invalid parameter is specified in Spelling, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    
    	if( engineHandle == 0) {
    		CallBackError("EnrollBySpelling:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( enrollBySpelling( engineHandle, enrollWordGroupIndex, enrollWordID, spelling, language, acousticModel, arEngineStatus));
    }

    /**
     * Enrolls word by pronunciation.<br>
     * @param enrollWordGroupIndex enroll word group index<br>
     * @param enrollWordID enroll word ID<br>
     * @param pronunciation pronunciation string<br>
     * @param language language text<br>
     * @param acousticModel acoustic model type text<br>
     * @param arEngineStatus status
     * @return  true: enroll successfully finished.<br>
     *          false: enroll failed.<br>
     */
    public boolean EnrollByPronunciation(
    				short enrollWordGroupIndex, 
    				short enrollWordID, 
    				String pronunciation,
    				String language,
    				String acousticModel,
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("EnrollByPronunciation:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
   	
    	// Same checks as EnrollBySpelling, with the pronunciation in place of the spelling.
    	if( pronunciation == null || language == null || acousticModel == null) {
    		CallBackError("EnrollByPronunciation:Invalid parameter is specified in Pronunciation, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    
    	if( engineHandle == 0) {
    		CallBackError("EnrollByPronunciation:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( enrollByPronunciation( engineHandle, enrollWordGroupIndex, enrollWordID, pronunciation, language, acousticModel, arEngineStatus));
    }

    /**
     * Enrolls word by G2P.<br>
     * @param enrollWordGroupIndex enroll word group index<br>
     * @param enrollWordID enroll word ID<br>
     * @param text text<br>
     * @param language language text<br>
     * @param acousticModel acoustic model type text<br>
     * @param arEngineStatus status
     * @return  true: enroll successfully finished.<br>
     *          false: enroll failed.<br>
     */
    public boolean EnrollByG2P(
    				short enrollWordGroupIndex, 
    				short enrollWordID, 
    				String text,
    				String language,
    				String acousticModel,
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("EnrollByG2P:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
   	
    	// Same checks as EnrollBySpelling, with the text in place of the spelling.
    	if( text == null || language == null || acousticModel == null) {
    		CallBackError("EnrollByG2P:Invalid parameter is specified in Text, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    
    	if( engineHandle == 0) {
    		CallBackError("EnrollByG2P:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( enrollByG2P( engineHandle, enrollWordGroupIndex, enrollWordID, text, language, acousticModel, arEngineStatus));
    }

    /**
     * Initialize grammar from a db file.
     * @param grammarIndex grammar index
     * @param grammarLabel grammar label
     * @param fileName db file name
     * @param table_name db info table name
     * @param arEngineStatus engine status
     * @return true: the grammar was successfully initialized.<br>
     * 		   false: the grammar initialization failed.<br>
     */
    public boolean InitializeGrammarDB(
    				short [] grammarIndex, 
    				String grammarLabel,
    				String fileName,
    				String table_name,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("InitializeGrammarDB:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	// grammarIndex is an array holder and must have at least one slot; the three strings are
    	// checked for null only.
    	if( 	grammarIndex == null || grammarLabel == null || fileName == null || table_name == null
    		||grammarIndex.length == 0) {
    		CallBackError("InitializeGrammarDB:Invalid parameter is specified in arGrammarIndex, GrammarLabel, DBFileName, or DBInfoTabelName.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}
	   
    	if( engineHandle == 0) {
    		CallBackError("InitializeGrammarDB:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	return( initializeGrammarDB( engineHandle, grammarIndex, grammarLabel, fileName, table_name, arEngineStatus));
    }

    /**
     * Initialize grammar.<br>
     * @param grammarIndex grammar index
     * @param grammarLabel grammar label
     * @param useXBNF XBNF mode
     * @param dictID dictionary ID
     * @param startID_WGID_NULL entry word group index
     * @param endID_WGID_NULL exit word group index
     * @param waitWGID_classID_NULL first empty word group index
     * @param arEngineStatus engine status
     * @return true: the grammar was successfully initialized.<br>
     * 		   false: the grammar initialization failed.<br>
     */
    public boolean InitializeGrammar(
    				short [] grammarIndex,
    				String grammarLabel,
    				short useXBNF,
    				int dictID,
    				int [] startID_WGID_NULL,
    				int [] endID_WGID_NULL,
    				int [] waitWGID_classID_NULL,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("InitializeGrammar:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	// All four array holders must have at least one slot; useXBNF and dictID are passed
    	// through unchecked.
    	if( 	grammarIndex == null || grammarLabel == null || startID_WGID_NULL == null || endID_WGID_NULL == null || waitWGID_classID_NULL == null
    		||(grammarIndex.length == 0) || (startID_WGID_NULL.length == 0) || (endID_WGID_NULL.length == 0) || (waitWGID_classID_NULL.length == 0)) {
    		CallBackError("InitializeGrammar:Invalid parameter is specified in arGrammarIndex, GrammarLabel, arEntryWordGroupIndex, arExitWordGroupIndex. or arFirstEmptyWordGroupIndex.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}
	   
    	if( engineHandle == 0) {
    		CallBackError("InitializeGrammar:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	return( initializeGrammar( engineHandle, grammarIndex, grammarLabel, useXBNF, dictID, startID_WGID_NULL, endID_WGID_NULL, waitWGID_classID_NULL, arEngineStatus));
    }

    /**
     * Release all grammar objects.<br>
     * @param arEngineStatus engine status
     * @return true: the grammar objects were successfully released.<br>
     *         false: the grammar objects could not be released.<br>
     */
    public boolean UnloadAllGrammars(
    				short [] arEngineStatus
   	){
    	// Only the status array and the engine are checked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("UnloadAllGrammars:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("UnloadAllGrammars:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( unloadAllGrammars( engineHandle, arEngineStatus));
    }

    /**
     * Release a grammar object.<br>
     * @param grammarIndex grammar index
     * @param arEngineStatus engine status
     * @return true: the grammar object was successfully released.<br>
     *         false: the grammar object could not be released.<br>
     */
    public boolean UnloadGrammar(
    				short grammarIndex,
    				short [] arEngineStatus
   	){
    	// grammarIndex is passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("UnloadGrammar:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("UnloadGrammar:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( unloadGrammar( engineHandle, grammarIndex, arEngineStatus));
    }

    /**
     * Load a speaker specific acoustic model.<br>
     * @param SSAMuibdex speaker specific acoustic model index<br>
     * @param arEngineStatus engine status
     * @return true: speaker specific acoustic model is loaded.<br>
	 *			false: speaker specific acoustic model is not loaded.<br>
     */
    public boolean LoadSpeakerSpecificAcousticModel(
    				short SSAMuibdex,
    				short [] arEngineStatus
    ){
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("LoadSpeakerSpecificAcousticModel:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("LoadSpeakerSpecificAcousticModel:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	// SSAMuibdex is passed through as is; it is not compared with the number of models listed
    	// in the config file.
    	return( loadSpeakerSpecificAcousticModel( engineHandle, SSAMuibdex, arEngineStatus));
    }

    /**
     * Save a speaker specific acoustic model.<br>
     * @param SSAMuibdex speaker specific acoustic model index<br>
     * @param arEngineStatus engine status
     * @return true: speaker specific acoustic model is saved.<br>
	 *			false: speaker specific acoustic model is not saved.<br>
     */
    public boolean SaveSpeakerSpecificAcousticModel(
    				short SSAMuibdex,
    				short [] arEngineStatus
    ){
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SaveSpeakerSpecificAcousticModel:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( 	engineHandle == 0) {
    		CallBackError("SaveSpeakerSpecificAcousticModel:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	// SSAMuibdex is passed through as is, without a range check.
    	return( saveSpeakerSpecificAcousticModel( engineHandle, SSAMuibdex, arEngineStatus));
    }

    /**
     * Release all loaded speaker specific acoustic models.<br>
     * @param arEngineStatus engine status
     * @return true: the models were successfully released.<br>
     *         false: the models could not be released.<br>
     */
    public boolean UnloadAllSpeakerSpecificAcousticModels(
    				short [] arEngineStatus
   	){
    	// Only the status array and the engine are checked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("UnloadAllSpeakerSpecificAcousticModels:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("UnloadAllSpeakerSpecificAcousticModels:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( unloadAllSpeakerSpecificAcousticModels( engineHandle, arEngineStatus));
    }

    /**
     * Create grammar.<br>
     * @param grammarIndex grammar index
     * @param arEngineStatus engine status
     */
    public boolean CreateGrammar(
    				short grammarIndex,
    				short [] arEngineStatus
    ){
    	// grammarIndex is passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("CreateGrammar:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	if( engineHandle == 0) {
    		CallBackError("CreateGrammar:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( createGrammar( engineHandle, grammarIndex, arEngineStatus));
    }

    /**
     * Activate a viterbi object.<br>
     * @param viterbiId viterbi ID
     * @param viterbiType viterbi type
     * @param arEngineStatus engine status
     */
    public boolean ActivateViterbiObject(
    				short viterbiId,
    				short viterbiType,
    				short [] arEngineStatus
    ){
    	// Both IDs are passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("ActivateViterbiObject:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
    	
    	if( engineHandle == 0) {
    		CallBackError("ActivateViterbiObject:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( activateViterbiObject( engineHandle, viterbiId, viterbiType, arEngineStatus));
    }

    /**
     * Mask a word group.<br>
     * @param grammarIndex grammar index
     * @param status mask status
     * @param id word group ID
     * @param arEngineStatus engine status
     */
    public boolean MaskWordGroup(
    				short grammarIndex,
     				short status,
					int id,
     				short [] arEngineStatus
     ){
    	
    	// status and id are passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("MaskWordGroup:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
 
    	if( engineHandle == 0) {
    		CallBackError("MaskWordGroup:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( maskWordGroup( engineHandle, grammarIndex, status, id, arEngineStatus));
    }

    /**
     * Mask a word.<br>
     * @param grammarIndex grammar index
     * @param status mask status
     * @param id word ID
     * @param arEngineStatus engine status
     */
    public boolean MaskWord(
    				short grammarIndex,
     				short status,
					int id,
     				short [] arEngineStatus
     ){
    	// status and id are passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("MaskWord:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}
 
    	if( engineHandle == 0) {
    		CallBackError("MaskWord:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( maskWord( engineHandle, grammarIndex, status, id, arEngineStatus));
    }

    /**
     * Set the VAD sensitivity level.<br>
     * @param level sensitivity level<br>
     * @param arEngineStatus engine status
     * @return true: the level was successfully set.<br>
     * 		   false: the level was not set.<br>
     */
    public boolean SetVADSensitivityLevel(
    				int level,
    				short [] arEngineStatus
    ) {	
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetVADSensitivityLevel:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetVADSensitivityLevel:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	// level reaches the native parameter declared as noiseLevel.
    	return( setVADSensitivityLevel( engineHandle, level, arEngineStatus));
    }

    /**
     * Set the maximum length of a voice period.<br>
     * @param maxTime maximum length<br>
     * @param arEngineStatus engine status
     * @return true: the value was successfully set<br>
	 *			false: the value was not set.<br> 
     */
    public boolean SetMaxVoicePeriod(
    				int maxTime,
    				short [] arEngineStatus
    ) {	
    	// maxTime is passed through unchecked, without comparison to the value given to
    	// SetMinVoicePeriod.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetMaxVoicePeriod:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetMaxVoicePeriod:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setMaxVoicePeriod( engineHandle, maxTime, arEngineStatus));
    }

    /**
     * Set the maximum voice recognition work area.<br>
     * @param maxArea maximum work area<br>
     * @param arEngineStatus engine status
     * @return true: the value was successfully set<br>
	 *			false: the value was not set.<br> 
     */
    public boolean SetMaxVoiceRecognitionWorkArea(
    				int maxArea,
    				short [] arEngineStatus
    ) {	
    	// maxArea is passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetMaxVoiceRecognitionWorkArea:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetMaxVoiceRecognitionWorkArea:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setMaxVoiceRecognitionWorkArea( engineHandle, maxArea, arEngineStatus));
    }

    /**
     * Set the minimum length of a voice period.<br>
     * @param minTime minimum length<br>
     * @param arEngineStatus engine status
     * @return true: the value was successfully set.<br> 
	 *			false: the value was not set.<br>
     */
    public boolean SetMinVoicePeriod(
    				int minTime,
    				short [] arEngineStatus
    ) {	
    	// minTime is passed through unchecked, without comparison to the value given to
    	// SetMaxVoicePeriod.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetMinVoicePeriod:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetMinVoicePeriod:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( setMinVoicePeriod( engineHandle, minTime, arEngineStatus));
    }

    /**
     * Synthesize speech from a string. This method is asynchronous; the speech runs in a separate thread.<br>
     * @param speech_source_string input text<br>
     * @param sourceType source type<br>
     * @param speech_source_string_len third speak parameter<br>
     * @param arEngineStatus engine status
     * @return true: properly set.<br>
     *         false: improperly set.<br>
     */
    public boolean Speak(
    				String speech_source_string, 
    				short sourceType,
    				short speech_source_string_len,    			
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("Speak:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Only null is rejected; an empty string is passed on to the native call.
    	if( speech_source_string == null) {
    		CallBackError("Speak:NULL is specified in InputText.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("Speak:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	// The native speak call sets up the text on the calling thread; the synthesis itself runs
    	// on a new SpeakThread. The third argument reaches the native parameter declared as
    	// txt_delimiter.
    	if( speak( engineHandle, 
    				speech_source_string, 
    				sourceType,
    				speech_source_string_len,
    				arEngineStatus)) {
    		try {
        		new SpeakThread().start();
        		return( true);
        	} catch(SecurityException e) {
        		CallBackFatalError("SecurityException: Exception when creating Speak thread.");
        		arEngineStatus[0] = -1;
        		return( false);
        	} catch(IllegalThreadStateException e) {
        		CallBackFatalError("IllegalThreadStateException: Exception when creating Speak thread.");
        		arEngineStatus[0] = -1;
        		return( false);
        	}
    	}
    	return( false);
    }

    /**
     * Set garbage parameter.
     * @param grammarIndex grammar index
     * @param wordID word ID
     * @param weight weight
     * @param arEngineStatus engine status
     */
public boolean SetGarbageParameter(
    				short grammarIndex,
    				int wordID,
    				float weight,
    				short [] arEngineStatus
    ){
    	// weight is passed through unchecked.
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetGarbageParameter:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetGarbageParameter:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( setGarbageParameter( engineHandle, grammarIndex, wordID, weight, arEngineStatus));
    }

    /**
     * Set the rejection word.
     * @param wordLabel word label
     * @param arEngineStatus engine status
     */
    public boolean SetRejectionWord(
    				String wordLabel,
    				short [] arEngineStatus
    ){
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetRejectionWord:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Only null is rejected; an empty label is passed on to the native call.
    	if( wordLabel == null) {
    		CallBackError("SetRejectionWord:Invalid parameter is specified in WordLabel.");
    		arEngineStatus[0] = -1;
    		return( false);
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetRejectionWord:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( setRejectionWord( engineHandle, wordLabel, arEngineStatus));
    }

    /**
     * Register a word to the grammar.<br>
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param spelling spelling string
     * @param pronunciation pronunciation string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus engine status
     * @return true: the word has been successfully added.<br>
     *         false: the word has not been added.<br>
     */
    public boolean RegisterWord(
    				short grammarIndex,
    				String wordLabel,
    				String spelling,
    				String pronunciation,
    				String language,
    				String acousticModel,
    				int wordType,
    				int wordID,
    				int wordApplicationData,
    				int num_1,
    				int num_2,
    				int num_3,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RegisterWord:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

        // Same checks as AppendWord; only the native call differs.
        if(   wordLabel == null 
    		|| spelling == null 
    		|| pronunciation == null
    		|| language == null
    		|| acousticModel == null 
        	) {
    		CallBackError("RegisterWord:Invalid parameter is specified in WordLabel, Spelling, Pronunciation, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);
        }

    	if( engineHandle == 0) {
    		CallBackError("RegisterWord:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( registerWord( engineHandle,  
    		grammarIndex, 
    		wordLabel,
    		spelling,
    		pronunciation,
    		language,
    		acousticModel,
    		wordType,
    		wordID,
    		wordApplicationData,
    		num_1,
    		num_2,
    		num_3,
    		arEngineStatus));
    }
    
    /**
     * Register a word to the grammar by spelling.<br>
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param spelling spelling string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus engine status
     * @return true: the word has been successfully added.<br>
     *         false: the word has not been added.<br>
     */
    public boolean RegisterWordBySpelling(
    				short grammarIndex,
    				String wordLabel,
    				String spelling,
    				String language,
    				String acousticModel,
    				int wordType,
    				int wordID,
    				int wordApplicationData,
    				int num_1,
    				int num_2,
    				int num_3,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RegisterWordBySpelling:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

        // Same checks as AppendWordBySpelling; only the native call differs.
        if(   wordLabel == null 
    		|| spelling == null 
    		|| language == null 
    		|| acousticModel == null 
        	) {
    		CallBackError("RegisterWordBySpelling:Invalid parameter is specified in WordLabel, Spelling, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);
        }

    	if( engineHandle == 0) {
    		CallBackError("RegisterWordBySpelling:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( registerWordBySpelling( engineHandle,  
    		grammarIndex, 
    		wordLabel,
    		spelling,
    		language,
    		acousticModel,
    		wordType,
    		wordID,
    		wordApplicationData,
    		num_1,
    		num_2,
    		num_3,
    		arEngineStatus));
    }
       
    /**
     * Register a word to the grammar by pronunciation.<br>
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param pronunciation pronunciation string
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus engine status
     * @return true: the word has been successfully added.<br>
     *         false: the word has not been added.<br>
     */
    public boolean RegisterWordByPronunciation(
    				short grammarIndex,
    				String wordLabel,
    				String pronunciation,
    				String language,
    				String acousticModel,
    				int wordType,
    				int wordID,
    				int wordApplicationData,
    				int num_1,
    				int num_2,
    				int num_3,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RegisterWordByPronunciation:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

        // Same checks as AppendWordByPronunciation; only the native call differs.
        if(   wordLabel == null 
    		|| pronunciation == null 
    		|| language == null 
    		|| acousticModel == null 
        	) {
    		CallBackError("RegisterWordByPronunciation:Invalid parameter is specified in WordLabel, Pronunciation, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);
        }

    	if( engineHandle == 0) {
    		CallBackError("RegisterWordByPronunciation:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( registerWordByPronunciation( engineHandle,  
    		grammarIndex, 
    		wordLabel,
    		pronunciation,
    		language,
    		acousticModel,
    		wordType,
    		wordID,
    		wordApplicationData,
    		num_1,
    		num_2,
    		num_3,
    		arEngineStatus));
    }
      
    /**
     * Register a word to the grammar, using G2P for the pronunciation.<br>
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param wordType word type
     * @param wordID word ID
     * @param wordApplicationData word application data
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus engine status
     * @return true: the word has been successfully added.<br>
     *         false: the word has not been added.<br>
     */
    public boolean RegisterWordByG2P(
    				short grammarIndex,
    				String wordLabel,
    				String language,
    				String acousticModel,
    				int wordType,
    				int wordID,
    				int wordApplicationData,
    				int num_1,
    				int num_2,
    				int num_3,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RegisterWordByG2P:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

        // Same checks as AppendWordByG2P; only the native call differs.
        if(   wordLabel == null 
    		|| language == null 
    		|| acousticModel == null 
        	) {
    		CallBackError("RegisterWordByG2P:Invalid parameter is specified in WordLabel, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);
        }

    	if( engineHandle == 0) {
    		CallBackError("RegisterWordByG2P:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( registerWordByG2P( engineHandle,  
    		grammarIndex, 
    		wordLabel,
    		language,
    		acousticModel,
    		wordType,
    		wordID,
    		wordApplicationData,
    		num_1,
    		num_2,
    		num_3,
    		arEngineStatus));
    }
  
    /**
     * Register a null morpheme to the grammar.<br>
     * @param grammarIndex grammar index
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param num_1 reserved
     * @param num_2 reserved
     * @param num_3 reserved
     * @param arEngineStatus engine status
     * @return true: the word has been successfully added.<br>
     *         false: the word has not been added.<br>
     */
    public boolean RegisterNull(
    				short grammarIndex,
    				String language,
    				String acousticModel,
    				int num_1,
    				int num_2,
    				int num_3,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RegisterNull:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

        // Needs no word label; only the language and the model name are required.
        if(   language == null 
    		|| acousticModel == null 
        	) {
    		CallBackError("RegisterNull:Invalid parameter is specified in Language or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);
        }

    	if( engineHandle == 0) {
    		CallBackError("RegisterNull:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( registerNull( engineHandle,  
    		grammarIndex, 
    		language, 
    		acousticModel,
    		num_1,
    		num_2,
    		num_3,
    		arEngineStatus));
    }
   
    /**
     * Register a garbage word to the grammar.<br>
     * @param grammarIndex grammar index
     * @param wordLabel word label
     * @param language language text
     * @param acousticModel acoustic model type text
     * @param applicationData application data
     * @param group1 reserved
     * @param group2 reserved
     * @param groupInclusion group inclusion
     * @param thres threshold
     * @param arEngineStatus engine status
     * @return true: the word has been successfully added.<br>
     *         false: the word has not been added.<br>
     */
    public boolean RegisterGarbage(
    				short grammarIndex,
    				String wordLabel,
    				String language,
    				String acousticModel,
    				int applicationData,
    				int group1,
    				int group2,
    				int groupInclusion,
    				float thres,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("RegisterGarbage:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

        // thres and the group values are passed through unchecked.
        if(   wordLabel == null 
    		|| language == null 
    		|| acousticModel == null 
        	) {
    		CallBackError("RegisterGarbage:Invalid parameter is specified in WordLabel, Language, or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);
        }

    	if( engineHandle == 0) {
    		CallBackError("RegisterGarbage:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}
    	
    	return( registerGarbage( engineHandle,  
    		grammarIndex, 
    		wordLabel, 
    		language,
    		acousticModel,
    		applicationData,
    		group1,
    		group2,
    		groupInclusion,
    		thres,
    		arEngineStatus));
    }
     
    /**
     * Set language and acoustic model type as the default.
     * @param language language text<br>
     * @param acousticModel acoustic model type text<br>
     * @param arEngineStatus engine status
     * @return true: the default was set.<br>
	 *			false: the default was not set.<br>
     */
    public boolean SetDefaultAcousticModel(
    				String language, 
    				String acousticModel,
    				short [] arEngineStatus
    ) {
    	if(( arEngineStatus == null) || ( arEngineStatus.length == 0)) {
    		CallBackError("SetDefaultAcousticModel:Invalid parameter is specified in arEngineStatus.");
    		return( false);
    	}

    	// Both names are required; empty strings are not rejected here.
    	if( language == null || acousticModel == null ) {
    		CallBackError("SetDefaultAcousticModel:Invalid parameter is specified in Language or AcousticModel.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	if( engineHandle == 0) {
    		CallBackError("SetDefaultAcousticModel:VOEHM engine has not been constructed.");
    		arEngineStatus[0] = -1;
    		return( false);    	
    	}

    	return( setDefaultAcousticModel( engineHandle, language, acousticModel, arEngineStatus));
    }
    
    /**
     * Each worker reads engineHandle when run starts, not when the thread is created. It passes
     * whatever the field holds then, including 0 after ReleaseEngine.
     */
    private final class RecognizeFileThread extends Thread {
        public final void run() {
        	_recognizeVoiceFromFile( engineHandle);
        }
    }

    private final class SpeakThread extends Thread {
        public final void run() {
        	_speak( engineHandle);
        }
    }
    
    private final class StartStreamingThread extends Thread {
        public final void run() {
        	_startStreaming( engineHandle);
        }
    }
    
    /**
     * All handlers use the Looper of the thread that built this object. The listener is looked up
     * per message, so it may be set or cleared at any time.
     */
    private final class WarningHandler extends Handler {
    	public final void handleMessage(Message msg) 
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnWarning((String)msg.obj);
        	}
        }
    }
    
    private final class ErrorHandler extends Handler {
    	public final void handleMessage(Message msg) 
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnError((String)msg.obj);
        	}
        }
    }
    
    private final class FatalErrorHandler extends Handler {
    	public final void handleMessage(Message msg) 
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnFatalError((String)msg.obj);
        	}
        }
    }
    
    /**
     * The state travels in what, not obj.
     */
    private final class SpeechStateHandler extends Handler {
    	public final void handleMessage(Message msg) // ASRのstateが変化した時にコールされる。
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnSpeechStateChanged(msg.what);
        	}
        }
    }
    
    private final class RecognitionCompletedHandler extends Handler {
    	public final void handleMessage(Message msg) 
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnRecognitionCompleted(msg.what);
        	}
        }
    }
    
    private final class RecordingCompletedHandler extends Handler {
    	public final void handleMessage(Message msg) 
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnRecordingCompleted(msg.what);
        	}
        }
    }

    private final class SpeechCompletedHandler extends Handler {
    	public final void handleMessage(Message msg) // テキストデータの発話が終了するとコールされます。
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnSpeechCompleted(msg.what);
        	}
        }
    }

    private final class SoundLevelHandler extends Handler {
    	public final void handleMessage(Message msg) // サウンドレベルの変化するとコールされます。
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnSoundLevel(msg.what);
        	}
        }
    }

    /**
     * Receives the int given to CallBackTimer.
     */
    private final class TimerHandler extends Handler {
    	public final void handleMessage(Message msg) // タイマーが終了するとコールされます。
        {
        	if( dialogListener != null) {
        		dialogListener.VOEHM_OnTimer(msg.what);
        	}
        }
    }
    
    /**
     * Frees the native engine if the object is collected without ReleaseEngine. It runs on the
     * finalizer thread. After an earlier ReleaseEngine the zeroed handle keeps the native release
     * from running again.
     */
    @Override
    protected void finalize() {
        ReleaseEngine();
    }

	/**
	 * Hard caps on <acoustic_model> and <ss_acoustic_model> elements; they also size the arrays in
	 * ConstructEngine.
	 */
	private static int ASR_MAX_ACOUSTIC_MODELS = 10;
	private static int ASR_MAX_SPEAKER_SPECIFIC_MODELS = 100;

	/**
	 * 0 means no engine. Every wrapper tests this before calling native code.
	 */
	private int engineHandle = 0;
	
	private DialogEventListener dialogListener = null;
		
	/**
	 * Every method runs on the Looper thread of the constructing thread. The three error levels
	 * receive text; the others receive the int passed to the matching CallBack method.
	 */
	public interface DialogEventListener {
		public void VOEHM_OnFatalError(String message);
		public void VOEHM_OnError(String message);
		public void VOEHM_OnWarning(String message);
		public void VOEHM_OnSpeechStateChanged(int num);
		public void VOEHM_OnSpeechCompleted(int num);
		public void VOEHM_OnRecognitionCompleted(int num);
		public void VOEHM_OnRecordingCompleted(int num);
		public void VOEHM_OnSoundLevel(int level);
		public void VOEHM_OnTimer(int time);
	}

	/**
	 * Non-null while a timer is held, including a one-shot timer after it has fired. Only
	 * KillTimer clears it.
	 */
	Timer timer = null;
	/**
	 * Wall-clock time of the last successful SetTimer.
	 */
	long timerStartTime = 0;
	long timerDelay = 0;
    /**
     * 0 for repeating, anything else for one shot; set on each successful SetTimer.
     */
    short timerMode;

	enum InputType {
		ASRInputType_Stream,
		ASRInputType_SoundFile
	};

	/**
	 * Created with the no-argument Handler constructor during field initialization, so they bind
	 * to the constructing thread's Looper.
	 */
	private final RecognitionCompletedHandler recognitionHandler = new RecognitionCompletedHandler();
	private final SpeechCompletedHandler speechCompletedHandler = new SpeechCompletedHandler();
	private final RecordingCompletedHandler recordingHandler = new RecordingCompletedHandler();
	private final WarningHandler warningHandler = new WarningHandler();
	private final ErrorHandler errorHandler = new ErrorHandler();
	private final FatalErrorHandler fatalErrorHandler = new FatalErrorHandler();

	private final SoundLevelHandler soundLevelHandler = new SoundLevelHandler();
	private final TimerHandler timerHandler = new TimerHandler();
	private final SpeechStateHandler speechStateHandler = new SpeechStateHandler();
	
    /**
     * Blocking worker entry points, called only from RecognizeFileThread and SpeakThread.
     */
    private native void _recognizeVoiceFromFile( int engineHandle);
	private native void _speak( int engineHandle);
	
    private native boolean activateViterbiObject( int engineHandle, 
    				short viterbi_id, 
    				short viterbi_type, 
    				short [] arEngineStatus);
    private native boolean addDBTableWordToDynamicUserDictionary( int engineHandle, 
    				String DBFileName, 
    				String TableName, 
    				short [] arEngineStatus);
    private native boolean addWordToDynamicUserDictionary( int engineHandle, 
    				String strMidasi,
    				String strYomi, 
    				String strHinsi, 
    				String strAccentValue,
    				String strAccentType,
    				String strSujiYomiType,
    				String strCost,  
    				short [] arEngineStatus);
    private native boolean appendWord( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String spelling,
					String pronunciation,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean appendWordBySpelling( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String spelling,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean appendWordByG2P( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean appendWordByPronunciation( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String pronunciation,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean constructEngine( int engineHandle, 
    				String keyString, 
    				AssetManager assetManager, 
    				String projectString,
    				int amuSamplingFrequency,
    				int amuCount,
    				String [] amuFileNames,
    				int ssAmuCount,
    				String [] ssAmuFileNames,
    				int dictionaryCount,
    				String [] dictionaryFileNames,
    				String ttsAssetFolderName,
    				int micVolume,
    				int speakEventDelay,
    				int initialPruning, 
    				int dynamicPruning,
    				int voicedLevelThreshold,
    				int volumeThreshold,
					String debugLogFileName,
    				short [] arEngineStatus);
    private native boolean createDynamicUserDictionary( int engineHandle, 
    				short [] arEngineStatus);
    private native boolean createGrammar( int engineHandle, 
    				short grammarIndex, 
    				short [] arEngineStatus);
    private native boolean enrollByG2P( int engineHandle, 
    				short enrollWordGroupIndex,
    				short enrollWordID,
    				String text,
    				String language,
    				String acousticModel, 
    				short [] arEngineStatus);
    private native boolean enrollByPronunciation( int engineHandle, 
    				short enrollWordGroupIndex,
    				short enrollWordID,
    				String pronunciation,
    				String language,
    				String acousticModel, 
    				short [] arEngineStatus);
    private native boolean enrollBySpelling( int engineHandle, 
    				short enrollWordGroupIndex,
    				short enrollWordID,
    				String spelling,
    				String language,
    				String acousticModel, 
    				short [] arEngineStatus);
	/**
	 * Returns 0 when allocation fails; otherwise the value is kept in engineHandle.
	 */
	private native int createEngine();
	private native void releaseEngine( int engineHandle);
    private native boolean getFoundWord( int engineHandle,
    				short start_id,
    				int [] arWordID,
    				short [] arEngineStatus);
    private native boolean getGrammarLabel( int engineHandle, 
    				short GrammarIndex,
    				String [] arGrammarLabel);
    private native boolean getIntermediateExpression( int engineHandle, 
    				short grammarIndex,
					String wordLabel, 
					String [] arIntermediateExpression,
					short [] arEngineStatus);

    private native boolean getLinkingWordGroup( int engineHandle, 
    				short StartID,
    				int WordGroupIndex,
    				int [] arLinkedWordGroupIndex,
    				short [] arEngineStatus);
    private native boolean getNumberOfResultWords( int engineHandle, 
    				short start_id,
    				short start_from_top,
    				short [] arOtherResultExist,
    				short [] arGrammarIndex,
    				String [] arGrammarLabel,
    				short [] arNumberOfWords,
    				short [] arEngineStatus);
    private native boolean getResult( int engineHandle, 
    				short start_id,
    				short arResult,
    				int [] arWordID,
    				int [] arApplicationData,
    				String [] arLabelString,
    				short [] arEngineStatus);
    private native boolean getResultWord( int engineHandle, 
    				short start_id, 
    				int [] arWordID,
 			    	int [] arApplicationData,
					String [] arLabelString,
					short [] arEngineStatus);
    private native boolean getSpeechInterference( int engineHandle, short [] arInterference);
    private native boolean getVersion( int engineHandle, short [] arMajorVersion, 
    				short [] arMinorVersion, short [] arResivion);
    private native boolean getVoicedLevelParameters( int engineHandle, 
    				int [] arVoicedLevel, 
    				int [] arNoise,
    				short [] arSound,
    				short [] arEngineStatus);
    private native boolean initializeDynamicUserDictionary( int engineHandle);
    private native boolean initializeGrammar( int engineHandle, 
    				short [] grammarIndex,
    				String grammarLabel,
    				short useXBNF,
    				int dictID,
    				int [] startID_WGID_NULL,
    				int [] endID_WGID_NULL,
    				int [] waitWGID_classID_NULL,
    				short [] arEngineStatus);
    private native boolean initializeGrammarDB( int engineHandle, 
    				short [] grammarIndex, 
    				String grammarLabel,
    				String fileName,
    				String table_name,
    				short [] arEngineStatus);
    private native boolean loadSpeakerSpecificAcousticModel( int engineHandle, 
    				short id, 
    				short [] arEngineStatus);
    private native boolean maskWord( int engineHandle,
    				short GrammarIndex,
 					short status,
 					int id,
 					short [] arEngineStatus);
    private native boolean maskWordGroup( int engineHandle,
    				short GrammarIndex,
 					short status,
 					int id,
 					short [] arEngineStatus);
    private native boolean quit( int engineHandle, short [] engine_status);
    private native boolean quitRecognition( int engineHandle, short [] engine_status);
    private native boolean quitSpeaking( int engineHandle, short [] engine_status);
    private native boolean recognizeStream( int engineHandle, 
    			int InputID, 
    			int ListID, 
    			short [] engine_status);
    private native boolean recognizeVoiceFromFile( int engineHandle, 
    			String file, 
    			int InputID, 
    			int ListID, 
    			short [] engine_status);
    private native boolean registerGarbage( int engineHandle, 
    				short grammarIndex,
    				String wordLabel, 
    				String language,
    				String acousticModel,
    				int applicationData,
    				int group1,
    				int group2,
    				int groupInclusion,
    				float thres,
    				short [] arEngineStatus);
    private native boolean registerNull( int engineHandle, 
    				short grammarIndex,
    				String language, 
    				String acousticModel,
    				int num_1,
    				int num_2,
    				int num_3,
    				short [] arEngineStatus);
    private native boolean registerWord( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String spelling,
					String pronunciation,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean registerWordByG2P( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean registerWordByPronunciation( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String pronunciation,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean registerWordBySpelling( int engineHandle, 
    				short grammarIndex,
					String wordLabel,
					String spelling,
					String language,
					String acousticModel,
					int wordType,
					int wordID,
					int wordApplicationData,
					int num_1,
					int num_2,
					int num_3,
					short [] arEngineStatus);
    private native boolean saveSpeakerSpecificAcousticModel( int engineHandle, 
    				short id, 
    				short [] arEngineStatus);
    private native boolean saveVoiceToFile( int engineHandle, String fileName);
    private native boolean searchForWords( int engineHandle, 
    				short entryWordGroupIndex,
    				int startingWordGroupIndex,
					int exitWordGroupCategoryIndex,
					int [] arWordID,
					short [] arEngineStatus);    
    private native boolean searchForWordsByApplicationData( int engineHandle, 
    				short grammarIndex,
    				int wordGroupIndex,
    				int wordIndex,
    				int [] arPossessedApplicationData, 
    				short [] arEngineStatus);
    private native boolean setDefaultAcousticModel( int engineHandle, 
    				String Language, 
    				String AcousticModel,
    				short [] arEngineStatus);
    private native boolean setDigitReadingMode( int engineHandle,
    				short digitMode,
    				short [] arEngineStatus);
    private native boolean setGarbageParameter( int engineHandle, 
    				short grammarIndex,
    				int wordID,
    				float weight,
    				short [] arEngineStatus);
    private native boolean setGlobalIntonation( int engineHandle, 
    				float globalIntonation, 
    				float pitch,
    				short [] arEngineStatus);
    private native boolean setLinkingWordGroup( int engineHandle, 
    				short StartID,
    				int WordGroupIndex,
    				int LinkingWordGroupIndex,
    				short [] arEngineStatus);
    private native boolean setMaxVoicePeriod( int engineHandle, 
    				int _ref_max, 
    				short [] engine_status);
    private native boolean setMaxVoiceRecognitionWorkArea( int engineHandle, 
    				int _ref_max, 
    				short [] engine_status);
    private native boolean setMicVolumeFactor( int engineHandle, 
    				float MicVolume,
    				short [] arEngineStatus);
    private native boolean setMinVoicePeriod( int engineHandle, 
    				int _ref_min, 
    				short [] engine_status);
    private native boolean setPitch( int engineHandle,
    				float pitch,
    				short [] arEngineStatus);
    private native boolean setProsodySpeed( int engineHandle,
    				float ProsodySpeed,
    				short [] arEngineStatus);
    private native boolean setRejectionWord( int engineHandle, String wordLabel, short [] engine_status);
    private native boolean setSpeakCompleteEventDelayTime( int engineHandle, 
    				short delayTime, 
    				short [] engine_status);
    private native boolean setSpectralWarp( int engineHandle,
    				float spectralWarp,
    				short [] engine_status);
    private native boolean setVADSensitivityLevel( int engineHandle, 
    				int noiseLevel, 
    				short [] engine_status);
    private native boolean setVoicedLevelParameters( int engineHandle, 
    				int voicedLevel, 
    				int noise,
    				short [] arEngineStatus);
    private native boolean trainVoicedLevel( int engineHandle, 
    				short [] arEngineStatus);
    private native boolean spellToPronunciation( int engineHandle,
    				String InputSS, 
    				String Language,
    				String AcousticModel,
    				short Igen,
    				String [] ArPronunciation,
    				short [] arEngineStatus);
    private native boolean setVolume( int engineHandle, float driverVolume, short [] engine_status);
    private native boolean speak( int engineHandle,
    				String txt, 
    				short storage_type, 
    				short txt_delimiter,
    				short [] engine_status);
    private native boolean startRecording( int engineHandle,
    				String fileName, 
    				short storage_type, 
    				int maxRecordingTime, 
    				int note,
    				short messageInterval, 
    				short [] engine_status);
    private native boolean startStreaming( int engineHandle, short [] engine_status);
    private native boolean stopRecording( int engineHandle, short note, short [] engine_status);
    private native boolean unloadAllGrammars( int engineHandle, short [] status);
    private native boolean unloadAllSpeakerSpecificAcousticModels( int engineHandle, short [] status);
    private native boolean unloadGrammar( int engineHandle, short grammarIndex, short [] arEngineStatus);

    /**
     * Blocking worker entry point, called only from StartStreamingThread.
     */
    private native void _startStreaming( int engineHandle);
}
