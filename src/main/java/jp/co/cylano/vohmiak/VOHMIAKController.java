package jp.co.cylano.vohmiak;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravonor.controller.AppVOHMIAKController;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.script.vohmiak.JSVoiceController;

public class VOHMIAKController{

	//------------------------- Change below -----------------------------
	//Scenario File name.
	//At first, you reference by SD Card, you decide root of name's path.
	private String storagePath = Environment.getExternalStorageDirectory().getPath();
	// storagePath + scenarioFolderPath + scenarioFileName = SD Card/VOHMIAKTutorialFiles/VOHMIAK_SCENARIO/VOHMIAKTutorial2.xml
	private String scenarioFolderPath = "/VOHMIAKTutorialFiles/VOHMIAK_SCENARIO/";
	/**
	 * storagePath is declared above this line, so it is already set when this initializer runs;
	 * moving it below would leave it null here.
	 */
	private String scenarioFileName = storagePath+scenarioFolderPath+"VOHMIAKTutorial2.xml";
	
    // Key string passed to the voice engine.
	String keyStringForJapaneseApp = "YOUR_VOHMIAK_KEY_STRING"; 
    
    //Path that set VML config file
    String configFileName = "VOHMIAK_Sample/vohmiak_data_config.xml";
    
	//------------------------- Change Finish -----------------------------
    
	//------------------- varieables and constants for logic -------------------
    //JavaScript VoiceController Object
    public JSVoiceController js_VoiceController;
    public AppVOHMIAKController vohmiak_controller;
    
    //Activity
    public BaseActivity activity;
    
    //------------------ Constructor -----------------------
    public VOHMIAKController(BaseActivity activity) {
        // No engine is created here, so vohmiak_controller stays null and onStart, onStop and
        // onDestroy return without doing anything.
        this.activity = activity;

    }

    public VOHMIAKController(BaseActivity activity, String scenarioFileName) {
        this.activity = activity;
        // The storage root is put in front of the given name, so it should start with a slash; for
        // example "/a/b.xml" becomes storagePath + "/a/b.xml". The three-argument constructor uses
        // the name unchanged.
        this.scenarioFileName = storagePath + scenarioFileName;

        // The handler field is set up before this constructor body runs, so the engine never
        // receives a null handler.
        vohmiak_controller = new AppVOHMIAKController(handler);
        vohmiak_controller.setContext(this.activity);
        vohmiak_controller.createEngines(configFileName, keyStringForJapaneseApp, true);
    }

    public VOHMIAKController(BaseActivity activity, String scenarioFileName, String keyStringForJapaneseApp) {
        this.activity = activity;
        this.scenarioFileName = scenarioFileName;
        // A null or empty key keeps the default key in the field.
        if(keyStringForJapaneseApp != null && !keyStringForJapaneseApp.equals("")){
        	this.keyStringForJapaneseApp = keyStringForJapaneseApp;
        }

        vohmiak_controller = new AppVOHMIAKController(handler);
        vohmiak_controller.setContext(this.activity);
        // This reads the field, not the parameter, so the default key is used when the argument
        // was null or empty.
        vohmiak_controller.createEngines(configFileName, this.keyStringForJapaneseApp, true);
    }

    //--------------------------------------- Scenario loading ---------------------------------------------
    /**
     * Loads the scenario file.
     */
    public void load() {
    	vohmiak_controller.setScenario(scenarioFileName);
    }

    /**
     * Unloads the engine.
     */
    public void onDestroy() {
    	if (vohmiak_controller==null) {
    		return;
    	}
    	vohmiak_controller.unloadEngine();
    }

    /**
     * Applies the volume from the preference file and resumes the dialog.
     */
    public void onStart() {
        if (vohmiak_controller==null) {
            return;
        }
        vohmiak_controller.setVoiceVolume(getVolume());
        vohmiak_controller.resumeDialog();
    }

    /**
     * get Volume level.
     */
    public float getVolume(){
        SharedPreferences pref = activity.getSharedPreferences("setting", BaseActivity.MODE_PRIVATE);
        // If no volume has been saved, the engine's default volume is used. This needs the engine,
        // so it only works after a constructor that creates one.
        return pref.getFloat("com.bravonor.volume", vohmiak_controller.getDefaultVoiceVolume());
    }

    public void onStop() {
    	if (vohmiak_controller==null) {
    		return;
    	}
    	vohmiak_controller.suspendDialog();
    }

    //-------------------- Callback Handler ----------------
    String TAG = "VOHMIAKController";
    /**
     * Handler() binds to the Looper of the thread that builds this controller, so that thread must
     * have one. Messages are handled on that thread.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
            //When get VOICE Recognition Result
            if (msg.what == AppVOHMIAKController.WHAT_VOHMIAK) {
                //Get text result
                String vohmiakText = (String) msg.obj;
                Log.v(TAG, "vohmiakText:" + vohmiakText);
                //We want to finish input mode.
                vohmiak_controller.inputFinish();
                //We want to transfer callback for voice input.
                if(js_VoiceController != null){
                    js_VoiceController.voiceRecognitionFinishedCallBack(vohmiakText);
                }

            }
            // Voice input started; js_VoiceController is checked for null before use.
            else if(msg.what == AppVOHMIAKController.WHAT_VOHMIAK_START && js_VoiceController != null){
                // The start callback is skipped while a start is already marked as running, so
                // repeated start messages do not trigger it again.
                if(!js_VoiceController.isRunVoiceStart()){
                    js_VoiceController.voiceRecognitionStartCallBack();
                }
            }
		}
    };
}
