package jp.co.cylano.ht.script;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.colorbit.JSColorBit;
import jp.co.cylano.ht.script.io.AIOIController;
import jp.co.cylano.ht.script.io.ARSimpleController;
import jp.co.cylano.ht.script.measurer.JSMeasurerController;
import jp.co.cylano.ht.script.network.JSWifiApClient;
import jp.co.cylano.ht.script.network.JSWifiManager;
import jp.co.cylano.ht.script.utils.CameraScanner;
import jp.co.cylano.ht.script.utils.HardCtrl;
import jp.co.cylano.ht.script.utils.JSCommunication;
import jp.co.cylano.ht.script.utils.JSDate;
import jp.co.cylano.ht.script.utils.JSMessage;
import jp.co.cylano.ht.script.utils.JSSettingConfig;
import jp.co.cylano.ht.script.utils.JSThread;
import jp.co.cylano.ht.script.utils.JSUpload;
import jp.co.cylano.ht.script.utils.JSUtils;
import jp.co.cylano.ht.script.utils.SQLUtil;
import jp.co.cylano.ht.script.utils.TimeTasker;
import jp.co.cylano.ht.script.vohmiak.JSVoiceController;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs the ScriptFile scripts of one page in Rhino. init enters a Context on the UI thread and
 * registers every host class; loadFile fetches the files one by one off the UI thread and hands
 * each to the activity handler as message 4, which compiles it into functionList and calls
 * loadNext; after the last file the scripts run, then the page is parsed.
 */
public class JSExecution {

    /** The host classes, each registered under the name its getClassName gives. */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Scriptable>[] HOST_CLASSES = new Class[]{
            JSArray.class, JSOption.class, JSButton.class, JSCheckbox.class, JSCombobox.class,
            JSDataSet.class, JSFile.class, JSGps.class, JSGrid.class, JSHint.class, JSImage.class,
            JSInput.class, JSPrint.class, JSRadioButton.class, JSText.class, PageUtils.class,
            JSColorBit.class, AIOIController.class, ARSimpleController.class,
            JSMeasurerController.class, JSWifiApClient.class, JSWifiManager.class,
            CameraScanner.class, HardCtrl.class, JSCommunication.class, JSDate.class,
            JSMessage.class, JSSettingConfig.class, JSThread.class, JSUpload.class, JSUtils.class,
            SQLUtil.class, TimeTasker.class, JSVoiceController.class};

    public List<Script> functionList = new ArrayList<Script>();
    public PageUtils pageUtils;
    public JSColorBit jsColorBit;

    private Context ctx;
    private ScriptableObject globe;
    private HTActivity activity;
    private PageEntity entity;
    private List<String> files;
    private int index;

    public void init(HTActivity activity) {
        this.activity = activity;
        ctx = Context.enter();
        ctx.setOptimizationLevel(-1);
        globe = ctx.initStandardObjects();
        for (Class<? extends Scriptable> hostClass : HOST_CLASSES) {
            try {
                ScriptableObject.defineClass(globe, hostClass);
            } catch (Exception e) {
                e.printStackTrace();
                showJSError(hostClass.getSimpleName() + ": " + e.getMessage());
            }
        }
        pageUtils = new PageUtils();
        pageUtils.setActivity(activity);
        pageUtils.setParentScope(globe);
        pageUtils.setPrototype(ScriptableObject.getClassPrototype(globe, pageUtils.getClassName()));
        ScriptableObject.putProperty(globe, pageUtils.getClassName(), pageUtils);
    }

    public void setEntity(PageEntity entity) {
        this.entity = entity;
    }

    public void loadFile(List<String> files) {
        this.files = files;
        index = 0;
        loadNext();
    }

    /**
     * Fetches the next script file off the UI thread; after the last one, runs the scripts and
     * parses the page.
     */
    public void loadNext() {
        if (files != null && index < files.size()) {
            final String name = files.get(index++);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.handler.obtainMessage(4, fetch(name)).sendToTarget();
                }
            }).start();
            return;
        }
        for (Script script : functionList) {
            try {
                script.exec(ctx, globe);
            } catch (Exception e) {
                e.printStackTrace();
                showJSError(e.getMessage());
            }
        }
        activity.parser(entity, activity.layout);
        activity.executeFileComponent();
    }

    /** The file's bytes from the page server, or null when it can't be had. */
    private byte[] fetch(String name) {
        SocketClient client = SocketClient.getInstall();
        try {
            client.getClient().cachePage(2);
            client.setRequestParam(name, false);
            client.sendMessage();
            if (client.read() == 1) {
                return (byte[]) client.getClient().getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showJSError(name + ": " + e.getMessage());
        } finally {
            client.close();
        }
        return null;
    }

    public Context getCtx() {
        return ctx;
    }

    public ScriptableObject getGlobe() {
        return globe;
    }

    /**
     * Shows a script error on the UI thread. The "------exit------" that requestUrl throws to end
     * a script is no error.
     */
    public void showJSError(final String message) {
        if (message != null && message.contains("------exit------")) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setMessage(String.valueOf(message))
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }
}
