/*
 * Bridges scripts running in Rhino to a VOHMIAKController speech engine: script code builds it
 * with a page, then starts, stops and releases the engine, stores a volume and opens a recording
 * dialog. Script callbacks are registered by global function name and called through Rhino when
 * the engine reports that recognition has started or finished. A Handler-driven timer polls the
 * engine's sound level and passes a decibel-based level to a listener. The class also reads values
 * from a key XML file and rewrites a scenario XML file from JSON input, using an XStream limited
 * to the model packages and list fields held by this instance.
 */
package jp.co.cylano.ht.script.vohmiak;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.PageUtils;
import jp.co.cylano.ht.script.vohmiak.keystring.KeyRoot;
import jp.co.cylano.ht.script.vohmiak.tutorial.RegisterApplicationParameter;
import jp.co.cylano.ht.script.vohmiak.tutorial.RegisterFolder;
import jp.co.cylano.ht.script.vohmiak.tutorial.RegisterGrammar;
import jp.co.cylano.ht.script.vohmiak.tutorial.RegisterTTSDictionary;
import jp.co.cylano.ht.script.vohmiak.tutorial.Root;
import jp.co.cylano.ht.script.vohmiak.tutorial.Scenes;
import jp.co.cylano.ht.script.vohmiak.voiceview.RecordThread;
import jp.co.cylano.vohmiak.VOHMIAKController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSVoiceController extends ScriptableObject {

    /**
     * Root of external storage; both XML paths below are built from it when the instance is
     * created.
     */
    private String storagePath = Environment.getExternalStorageDirectory().getPath();
    private String scenarioFolderPath = "/VOHMIAKTutorialFiles/VOHMIAK_SCENARIO/";
    /**
     * The same scenario file is read as a template and then overwritten by createXMLFile.
     */
    private String scenarioFileName = storagePath + scenarioFolderPath + "VOHMIAKTutorial1.xml";
    private String keyFileName = storagePath + "/VOHMIAKTutorialFiles/VOHMIAK_Sample/vohmiak_key.xml";
    /**
     * Prepended to XStream output, because toXML writes no declaration of its own.
     */
    public final String XMLHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Names of global script functions, not function objects; they are looked up in the script's
     * global scope each time a callback fires.
     */
    String voiceRecognitionStartFunction;
    String voiceRecognitionFinishedFunction;
    /**
     * Reset to false by start() and set to true by the start callback, so it shows whether the
     * engine has reported a start since the last start() call.
     */
    boolean isRunVoiceStart = false;
    PageUtils page;
    ActivityDataMethodImpl activity;
    VOHMIAKController controller;
    /**
     * The lists below are parallel per section: each parser appends to all lists of its section
     * together, so index i in one list matches index i in the others. They live on the instance
     * and are only appended to.
     */
    List<String> folderNameList = new ArrayList<>();
    List<String> folderPathList = new ArrayList<>();
    List<String> parameterNameList = new ArrayList<>();
    List<String> parameterValueList = new ArrayList<>();
    List<String> dictionaryDBNameList = new ArrayList<>();
    List<String> dictionaryFolderList = new ArrayList<>();
    List<String> dictionaryTableList = new ArrayList<>();
    List<String> dbGrammarLabelList = new ArrayList<>();
    List<String> dbGrammarFolderList = new ArrayList<>();
    List<String> dbGrammarDBNameList = new ArrayList<>();
    List<String> dbGrammarTableList = new ArrayList<>();
    /**
     * Both stay null until parserScenes finds at least two entries; a non-null name makes
     * createXMLFile overwrite the template's first output content.
     */
    String outputContentName = null;
    String outputContentValue = null;

    /**
     * 録音ダイアログ
     */
    private RecordThread mDialog;

    private static final long serialVersionUID = 1L;
    /**
     * Shared by readKeyValue and createXMLFile; aliases and permissions are added to this one
     * instance on each call.
     */
    private XStream xStream = new XStream();

    /**
     * 录音处理
     */
    private final Handler mHandler = new Handler();
    /**
     * Polls the engine's sound level and reposts itself every 200 ms. Example: amplitude 1000
     * gives log10 3, so 60 dB, and 60 / 5 gives level 12. An amplitude of 0 gives negative
     * infinity, which the int cast turns into a large negative value, so the level is clamped to
     * 0.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        private int RATIO = 5;
        private int postDelayed = 200;

        @Override
        public void run() {
            int amplitude = getMaxAmplitude();
            int amplitudeDB = (int) (20 * Math.log10(Math.abs(amplitude)));
            int number = amplitudeDB / RATIO;
            if (number < 0) {
                number = 0;
            }
            // The loop keeps running only while a listener is set; once it is null, the next run
            // posts nothing and polling stops.
            if (null != soundAmplitudeListen) {
                soundAmplitudeListen.amplitude(amplitude, amplitudeDB, number);
                mHandler.postDelayed(mUpdateMicStatusTimer, postDelayed);
            }
        }
    };
    /**
     * Receives each polled amplitude; set through setSoundAmplitudeListen.
     */
    private SoundAmplitudeListen soundAmplitudeListen;

    /**
     * No-argument constructor, as Rhino needs one for a ScriptableObject; it leaves page, activity
     * and controller null, so the controller-guarded methods return early or return 0.
     */
    public JSVoiceController() {
    }

    /**
     * Script-side constructor: it creates the engine for the page's activity under appName and
     * links it both ways, with the engine holding this object as its script controller and the
     * activity holding the engine.
     */
    @JSConstructor
    public JSVoiceController(PageUtils page, String appName) {
        this.page = page;
        this.activity = page.activity;
        if (controller == null) {
            controller = new VOHMIAKController(activity, appName);
        }
        controller.js_VoiceController = this;
        activity.setController(controller);
    }

    /**
     * 读取key文件里对应标签的内容，返回value值
     *
     * @param keyName 标签名
     * @return value值
     */
    private String readKeyValue(String keyName) {
        // Read access goes through the whitelist, so the key file can only produce the model types
        // and basic values.
        restrictXStreamTypes();
        xStream.alias("keyRoot", KeyRoot.class);
        File file = new File(keyFileName);
        KeyRoot keyRoot = (KeyRoot) xStream.fromXML(file);
        List<KeyRoot.Key> keyList = keyRoot.getKeyList();
        String keyValue = null;
        // The loop does not break, so when several keys share a trimmed name, the last one wins;
        // with no match the result is null. Only the file's name is trimmed, not keyName.
        for (KeyRoot.Key key : keyList) {
            if (key.getName().trim().equals(keyName)) {
                keyValue = key.getValue();
            }
        }
        return keyValue;
    }

    /**
     * XStreamで読み込める型を設定ファイルのモデルに限定する
     */
    private void restrictXStreamTypes() {
        // NONE clears any types allowed before, so the whitelist that follows is the whole set
        // XStream may create.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[]{String.class});
        // Collection subtypes are allowed so the model classes can hold their list fields.
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypesByWildcard(new String[]{
                "jp.co.cylano.ht.script.vohmiak.keystring.**",
                "jp.co.cylano.ht.script.vohmiak.tutorial.**"
        });
    }

    /**
     * 生成XML文件
     *
     * @return 生成的XML文件路径
     */
    private String createXMLFile(String registerFolderJson, String registerGrammarJson, String registerApplicationParameterJson, String registerTTSDictionaryJson, String scenesJson) {
        Log.i("registerFolderJson", registerFolderJson);
        Log.i("registerGrammarJson", registerGrammarJson);
        Log.i("registerApplicationParameterJson", registerApplicationParameterJson);
        Log.i("registerTTSDictionaryJson", registerTTSDictionaryJson);
        Log.i("scenesJson", scenesJson);
        // Each section is parsed on its own: a JSONException is printed and only that section's
        // lists go unfilled, while the other sections and the file write still go ahead.
        try {
            parserRegisterFolder(registerFolderJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            parserRegisterGrammar(registerGrammarJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            parserRegisterApplicationParameter(registerApplicationParameterJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            parserRegisterTTSDictionary(registerTTSDictionaryJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            parserScenes(scenesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        restrictXStreamTypes();
        xStream.alias("root", Root.class);
        File file = new File(scenarioFileName);
        // The existing scenario file acts as a template; each section below replaces the
        // template's section only when its lists hold data, so an empty section keeps whatever the
        // template had.
        Root root = (Root) xStream.fromXML(file);

        // 设置folderList
        List<RegisterFolder.Folder> folderList = null;
        if (folderNameList.size() > 0) {
            folderList = new ArrayList<>();
        }
        // Sized by the name list; the path list is filled in step with it, so get(i) stays in
        // range.
        for (int i = 0; i < folderNameList.size(); i++) {
            RegisterFolder.Folder folder = new RegisterFolder.Folder(folderNameList.get(i), folderPathList.get(i));
            folderList.add(folder);
        }
        if (folderList != null && folderList.size() > 0) {
            RegisterFolder registerFolder = new RegisterFolder();
            registerFolder.setFolderList(folderList);
            root.setRegisterFolder(registerFolder);
        }


        // 设置dbGrammarList
        List<RegisterGrammar.DBGrammar> dbGrammarList = null;
        if (dbGrammarDBNameList.size() > 0) {
            dbGrammarList = new ArrayList<>();
        }
        // The DB name list drives the loop; the label, folder and table lists grow with it in
        // parserRegisterGrammar.
        for (int i = 0; i < dbGrammarDBNameList.size(); i++) {
            RegisterGrammar.DBGrammar dbGrammar = new RegisterGrammar.DBGrammar(dbGrammarLabelList.get(i), dbGrammarFolderList.get(i), dbGrammarDBNameList.get(i), dbGrammarTableList.get(i));
            dbGrammarList.add(dbGrammar);
        }
        if (dbGrammarList != null && dbGrammarList.size() > 0) {
            RegisterGrammar registerGrammar = new RegisterGrammar();
            registerGrammar.setDbGrammarList(dbGrammarList);
            root.setRegisterGrammar(registerGrammar);
        }

        //设置Parameter
        List<RegisterApplicationParameter.Parameter> parameterList = null;
        if (parameterNameList.size() > 0) {
            parameterList = new ArrayList<>();
        }
        for (int i = 0; i < parameterNameList.size(); i++) {
            RegisterApplicationParameter.Parameter parameter = new RegisterApplicationParameter.Parameter(parameterNameList.get(i), parameterValueList.get(i));
            parameterList.add(parameter);
        }
        if (parameterList != null && parameterList.size() > 0) {
            RegisterApplicationParameter applicationParameter = new RegisterApplicationParameter();
            applicationParameter.setParameterList(parameterList);
            root.setRegisterApplicationParameter(applicationParameter);
        }


        // 设置dictionaryList
        List<RegisterTTSDictionary.Dictionary> dictionaryList = null;
        if (dictionaryDBNameList.size() > 0) {
            dictionaryList = new ArrayList<>();
        }
        // Constructor order is DB name, folder, table, matching the order of elements in each JSON
        // row.
        for (int i = 0; i < dictionaryDBNameList.size(); i++) {
            RegisterTTSDictionary.Dictionary dictionary = new RegisterTTSDictionary.Dictionary(dictionaryDBNameList.get(i), dictionaryFolderList.get(i), dictionaryTableList.get(i));
            dictionaryList.add(dictionary);
        }
        if (dictionaryList != null && dictionaryList.size() > 0) {
            RegisterTTSDictionary ttsDictionary = new RegisterTTSDictionary();
            ttsDictionary.setDictionaryList(dictionaryList);
            root.setRegisterTTSDictionary(ttsDictionary);
        }

        // 设置OutputContent
        if (outputContentName != null) {
            Scenes scenes = root.getScenes();
            Scenes.Scene scene = scenes.getSceneList().get(0);
            Scenes.Output output = scene.getOutput();
            List<Scenes.Output.Modality> modalityList = output.getModalityList();
            Scenes.Output.Modality modality = modalityList.get(0);
            List<Scenes.Output.OutputContent> outputContentList = modality.getOutputContentList();
            Scenes.Output.OutputContent outputContent = outputContentList.get(0);
            outputContent.setContentName(outputContentName);
            outputContent.setContentValue(outputContentValue);
        }


        // 创建xml信息数据
        String content = xStream.toXML(root);
        // 生成xml文件
        FileOutputStream fos;
        PrintWriter pw = null;
        // XML declaration plus XStream body, written over the template file in place.
        String xmlContent = XMLHead + content;
        try {
            fos = new FileOutputStream(scenarioFileName);
            pw = new PrintWriter(fos);
            pw.write(xmlContent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the PrintWriter also flushes and closes the FileOutputStream under it; if
            // opening the file fails, nothing is written and the path is still returned.
            if (pw != null) {
                pw.close();
            }
        }
        return scenarioFileName;
    }

    /**
     * Expects an object with an "outputContent" array of at least [name, value]; extra elements
     * are ignored, and fewer than two leave both fields unchanged.
     */
    private void parserScenes(String scenesJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(scenesJson);
        JSONArray outputContentDataArray = jsonObject.getJSONArray("outputContent");
        int outputContentLength = outputContentDataArray.length();
        if (outputContentLength >= 2) {
            outputContentName = outputContentDataArray.getString(0);
            outputContentValue = outputContentDataArray.getString(1);
        }
    }

    private void parserRegisterTTSDictionary(String registerTTSDictionaryJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(registerTTSDictionaryJson);
        // Expects "dictionary" to hold an array of rows [dbName, folder, table]; rows with fewer
        // than three elements are skipped.
        JSONArray registerTTSDictionaryDataArray = (JSONArray) jsonObject.get("dictionary");
        JSONArray ttsDictionaryData;
        for (int i = 0; i < registerTTSDictionaryDataArray.length(); i++) {
            ttsDictionaryData = registerTTSDictionaryDataArray.getJSONArray(i);
            int dictionaryLength = ttsDictionaryData.length();
            if (dictionaryLength >= 3) {
                dictionaryDBNameList.add(ttsDictionaryData.getString(0));
                dictionaryFolderList.add(ttsDictionaryData.getString(1));
                dictionaryTableList.add(ttsDictionaryData.getString(2));
            }
        }
    }

    /**
     * Expects "parameter" to hold rows [name, value]; shorter rows are skipped and extra elements
     * ignored.
     */
    private void parserRegisterApplicationParameter(String registerApplicationParameterJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(registerApplicationParameterJson);
        JSONArray registerApplicationParameterDataArray = jsonObject.getJSONArray("parameter");
        JSONArray applicationParameterData;
        for (int i = 0; i < registerApplicationParameterDataArray.length(); i++) {
            applicationParameterData = registerApplicationParameterDataArray.getJSONArray(i);
            int parameterLength = applicationParameterData.length();
            if (parameterLength >= 2) {
                parameterNameList.add(applicationParameterData.getString(0));
                parameterValueList.add(applicationParameterData.getString(1));
            }
        }
    }

    /**
     * Expects "DBGrammar" to hold rows [label, folder, dbName, table]; rows with fewer than four
     * elements are skipped.
     */
    private void parserRegisterGrammar(String registerGrammarJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(registerGrammarJson);
        JSONArray registerGrammarDataArray = jsonObject.getJSONArray("DBGrammar");
        JSONArray dbGrammarData;
        for (int i = 0; i < registerGrammarDataArray.length(); i++) {
            dbGrammarData = registerGrammarDataArray.getJSONArray(i);
            int dbGrammarLength = dbGrammarData.length();
            if (dbGrammarLength >= 4) {
                dbGrammarLabelList.add(dbGrammarData.getString(0));
                dbGrammarFolderList.add(dbGrammarData.getString(1));
                dbGrammarDBNameList.add(dbGrammarData.getString(2));
                dbGrammarTableList.add(dbGrammarData.getString(3));

            }
        }
    }

    /**
     * Expects "folder" to hold rows [name, path]; shorter rows are skipped.
     */
    private void parserRegisterFolder(String registerFolderJson) throws JSONException {

        JSONObject jsonObject = new JSONObject(registerFolderJson);
        JSONArray registerFolderDataArray = jsonObject.getJSONArray("folder");
        JSONArray folderData;
        for (int i = 0; i < registerFolderDataArray.length(); i++) {
            folderData = registerFolderDataArray.getJSONArray(i);
            int folderArrayLength = folderData.length();
            if (folderArrayLength >= 2) {
                folderNameList.add(folderData.getString(0));
                folderPathList.add(folderData.getString(1));
            }
        }
    }


    /**
     * JS调用设置监听器
     */
    @JSFunction
    public void setVoiceRecognitionStartListener(String function) {
        // Stores the name of a global script function to call when recognition starts.
        this.voiceRecognitionStartFunction = function;
    }

    /**
     * JS调用设置监听器
     */
    @JSFunction
    public void setVoiceRecognitionFinishedListener(String function) {
        // Stores the name of a global script function that will receive the result XML when
        // recognition finishes.
        this.voiceRecognitionFinishedFunction = function;
    }


    /**
     * 保存音量设置
     */
    @JSFunction
    public void setVolume(double volumeValue) {
        // With no controller, or after release(), the call does nothing.
        if (controller != null) {
            try {
                // The double goes through its string form to become a float; negative values are
                // ignored and nothing is saved.
                String str = String.valueOf(volumeValue);
                float volume = Float.parseFloat(str);
                if (volume < 0) {
                    return;
                }
                SharedPreferences sharedPreferences = activity.getSharedPreferences("setting",
                        BaseActivity.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saved to the private "setting" preferences; commit writes synchronously on
                    // the calling thread.
                    editor.putFloat("com.bravonor.volume", volume);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                page.activity.jsExecution.showJSError(e.getMessage());
            }
        }
    }

    /**
     * 获取音量
     *
     * @return volume
     */
    @JSFunction
    public double getVolume() {
        // Returns 0 when there is no controller; otherwise the engine's volume is turned into a
        // double through its string form.
        if (controller == null) {
            return 0;
        }
        return Double.parseDouble(String.valueOf(controller.getVolume()));
    }

    @JSFunction
    public void start() {
        // Cleared before the engine starts, so only a start callback after this call sets it
        // again.
        isRunVoiceStart = false;
        if (controller != null) {
            controller.load();
            try {
                // The calling thread sleeps 100 ms between load and onStart; an interrupt is
                // printed and onStart still runs.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            controller.onStart();
        }
    }

    @JSFunction
    public void stop() {
        if (controller != null) {
            controller.onStop();
        }
    }

    @JSFunction
    public void release() {
        // Destroys the engine and drops it, so later calls to controller-guarded methods return
        // early or return 0.
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
    }

    @JSFunction
    public void showDialog() {
        // The first call creates the dialog runnable and posts it to this object's Handler; later
        // calls only show the existing dialog again if it is hidden.
        if (mDialog == null) {
            // 録音ダイアログ設定
            mDialog = new RecordThread(this, (HTActivity) activity);
            mHandler.post(mDialog);
        } else {
            if (!mDialog.isShowing()) {
                mDialog.showDialog();
            }
        }
    }

    @JSFunction
    public void dismissDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismissDialog();
        }
    }

    public void voiceRecognitionStartCallBack() {
        if (this.activity.jsExecution == null) {
            return;
        }
        Log.v("VOICE_START", "voiceRecognitionStartCallBack");
        isRunVoiceStart = true;
        // Rhino needs a Context on the calling thread; one is entered only if the thread has none,
        // and only that one is exited in finally.
        Context c = Context.getCurrentContext();
        boolean entered = false;
        if (c == null) {
            c = Context.enter();
            entered = true;
        }
        BaseActivity activity = this.activity;
        Scriptable globe = activity.jsExecution.getGlobe();
        Object o;
        try {
            // Looks up the registered name in the global scope; a missing name or a value that is
            // not a Function is skipped without error. The function is called with no arguments
            // and the global scope as both scope and this.
            o = globe.get(voiceRecognitionStartFunction, globe);
            if (o != null) {
                if (o instanceof Function) {
                    Function f = (Function) o;
                    Object args[] = {};
                    f.call(c, globe, globe, args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Script or call errors are printed and shown through the page's script error display
            // instead of being thrown to the engine.
            if (activity.jsExecution != null) {
                activity.jsExecution.showJSError(e.getMessage());
            }
        } finally {
            if (entered) {
                Context.exit();
            }
        }
    }

    /**
     * Same Context handling as the start callback, but it passes requestXML as the only argument
     * and does not change isRunVoiceStart.
     */
    public void voiceRecognitionFinishedCallBack(String requestXML) {
        if (this.activity.jsExecution == null) {
            return;
        }
        Context c = Context.getCurrentContext();
        boolean entered = false;
        if (c == null) {
            c = Context.enter();
            entered = true;
        }
        BaseActivity activity = this.activity;
        Scriptable globe = activity.jsExecution.getGlobe();
        Object o;
        try {
            o = globe.get(voiceRecognitionFinishedFunction, globe);
            if (o != null) {
                if (o instanceof Function) {
                    Function f = (Function) o;
                    Object args[] = {requestXML};
                    f.call(c, globe, globe, args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.jsExecution.showJSError(e.getMessage());
        } finally {
            if (entered) {
                Context.exit();
            }
        }
    }

    /**
     * Getter and setter for the flag described at its field; setRunVoiceStart lets other code
     * reset it.
     */
    public boolean isRunVoiceStart() {
        return isRunVoiceStart;
    }

    public void setRunVoiceStart(boolean runVoiceStart) {
        isRunVoiceStart = runVoiceStart;
    }

    /**
     * The class name Rhino uses for this host object in scripts.
     */
    @Override
    public String getClassName() {
        return "VoiceController";
    }

    public void setSoundAmplitudeListen(SoundAmplitudeListen soundAmplitudeListen) {
        this.soundAmplitudeListen = soundAmplitudeListen;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // Starts the polling loop on the Handler; it keeps rescheduling itself only while a
        // listener is set.
        mHandler.post(mUpdateMicStatusTimer);
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Removes the pending poll, which ends the 200 ms loop.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
    }

    /**
     * 音圧走査
     *
     * @return 現在の音圧レベル
     */
    public int getMaxAmplitude() {
        // Returns 0 with no controller, which the timer turns into level 0; otherwise the engine's
        // current sound level field is read directly.
        if (controller == null) {
            return 0;
        }
        return controller.vohmiak_controller.soundLevel;
    }

    /**
     * Callback for each poll: the raw amplitude, its decibel value and the level from dividing
     * decibels by 5, never below 0.
     */
    public interface SoundAmplitudeListen {

        /**
         * 振幅
         *
         * @param amplitude   振幅
         * @param amplitudeDB 分贝值
         * @param amplitudeBei 显示的等级
         */
        void amplitude(int amplitude, int amplitudeDB, int amplitudeBei);
    }
}
