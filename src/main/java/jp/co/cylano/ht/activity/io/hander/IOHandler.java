/*
 * Receives events from the shared AIOISocketController and turns them into callbacks on the
 * script-side AIOIController, and also forwards the last scanned value on message 999. The
 * constructor registers this handler with the controller and starts loading the AIOI.xml
 * configuration when isLoad returns 0. A parse-success event starts the socket, while the connect,
 * not-exists, parse-error and disconnect events call loadCallBack with 1, 2, 3 and 4. The send,
 * stop and release methods delegate to the same controller, and destroy, release and load check
 * its isLoad state first.
 */
package jp.co.cylano.ht.activity.io.hander;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.roy.android.MC95Scan;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.io.AIOIController;
import jp.co.cylano.utils.Tools;
import jp.co.cylano.utils.ValueSet;

import snjp.com.aioi.socket.AIOIInterface;
import snjp.com.aioi.socket.AIOISocketController;
import snjp.com.aioi.socket.BootInterfase;
import snjp.com.aioi.untils.AIOIMessage;
import snjp.com.aioi.untils.Config;

public class IOHandler extends Handler implements AIOIInterface,
        BootInterfase {

    String TAG = "IOController";
    /**
     * Set after construction through setAioiController; until then every callback is skipped,
     * because each case checks it for null.
     */
    AIOIController aioiController;
    BaseActivity activity;

    /**
     * init runs inside the constructor, so creating the handler already registers it and may start
     * loading the configuration.
     */
    public IOHandler(BaseActivity activity) {
        super();
        this.activity = activity;
        init();
    }

    public void setAioiController(AIOIController ac) {
        aioiController = ac;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 999:
                // forward the last scanned value
                post(new ValueSet(MC95Scan.getInstall().getLastRecInfo(), (GlobeApplication) activity.getApplication()));
                break;
            case Config.WHAT_AIOI_FLAG:
                // AIOI events, kind given in arg1
                switch (msg.arg1) {
                    case Config.WHAT_AIOI_DATA:
                        // Declared final so the Runnable below can capture it; msg.obj must be an
                        // AIOIMessage here or the cast throws ClassCastException.
                        final AIOIMessage aiMsg = (AIOIMessage) msg.obj;
                        Log.v(TAG, "WHAT_AIOI_DATA data:" + aiMsg.getData());
                        Log.v(TAG, "WHAT_AIOI_DATA head:" + aiMsg.getHead());
                        Log.v(TAG, "WHAT_AIOI_DATA address:" + aiMsg.getAddress());
                        Log.v(TAG, "WHAT_AIOI_DATA mode:" + aiMsg.getAioiModel());
                        // Data is forwarded only when a page script context exists, a controller
                        // is set and senserFunction names a non-empty function; otherwise the
                        // event is dropped after logging.
                        if (activity.jsExecution != null && activity.jsExecution.pageUtils != null) {
                            if (aioiController != null
                                    && aioiController.senserFunction != null
                                    && !"".equals(aioiController.senserFunction)) {
                                Log.v(TAG, "WHAT_AIOI_DATA CallBack");
                                // Posting queues the callback behind the current message instead
                                // of running it inside handleMessage.
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        aioiController.sensorCallBack(aiMsg.getAddress(),
                                                aiMsg.getHead(), aiMsg.getAioiModel(),
                                                aiMsg.getData());
                                    }
                                });
                            }
                        }
                        break;
                    case Config.WHAT_AIOI_CONNECT_OK:
                        Log.v(TAG, "WHAT_AIOI_CONNECT_OK");
                        // Connect success reports 1 through loadCallBack, gated on
                        // loadBackFunction rather than senserFunction.
                        if (activity.jsExecution != null && activity.jsExecution.pageUtils != null) {
                            if (aioiController != null
                                    && aioiController.loadBackFunction != null
                                    && !"".equals(aioiController.loadBackFunction)) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        aioiController.loadCallBack(1);
                                    }

                                });
                            }
                        }
                        break;
                    case Config.WHAT_AIOI_XML_PARSE_OK:
                        // Socket setup starts here, in reaction to a successful parse, not in init
                        // or load.
                        AIOISocketController.buildAIOISocketController().initSocket();
                        Log.v(TAG, "WHAT_AIOI_XML_PARSE_OK");
                        break;
                    // The not-exists parse result reports 2, under the same guards as the connect
                    // case.
                    case Config.WHAT_AIOI_XML_PARSE_NOTEXISTS:
                        Log.v(TAG, "WHAT_AIOI_XML_PARSE_NOTEXISTS");
                        if (activity.jsExecution != null && activity.jsExecution.pageUtils != null) {
                            if (aioiController != null
                                    && aioiController.loadBackFunction != null
                                    && !"".equals(aioiController.loadBackFunction)) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        aioiController.loadCallBack(2);
                                    }

                                });
                            }
                        }
                        break;
                    // A parse error reports 3; here the log line comes after the post instead of
                    // before it.
                    case Config.WHAT_AIOI_XML_PARSE_ERROR:
                        if (activity.jsExecution != null && activity.jsExecution.pageUtils != null) {
                            if (aioiController != null
                                    && aioiController.loadBackFunction != null
                                    && !"".equals(aioiController.loadBackFunction)) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        aioiController.loadCallBack(3);
                                    }

                                });
                            }
                        }
                        Log.v(TAG, "WHAT_AIOI_XML_PARSE_ERROR");
                        break;
                    // A disconnect reports 4, under the same guards.
                    case Config.WHAT_AIOI_DISCONNECT:
                        if (activity.jsExecution != null && activity.jsExecution.pageUtils != null) {
                            if (aioiController != null
                                    && aioiController.loadBackFunction != null
                                    && !"".equals(aioiController.loadBackFunction)) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        aioiController.loadCallBack(4);
                                    }

                                });
                            }
                        }
                        Log.v(TAG, "WHAT_AIOI_DISCONNECT");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs for every message, after the switch; Handler's own handleMessage does nothing.
        super.handleMessage(msg);
    }

    @Override
    public void startAllSensor() {
    }

    @Override
    public void stopAllSensor() {
    }

    @Override
    public void stopSameSensor() {
        AIOISocketController.buildAIOISocketController().stopSameSensor();
    }

    @Override
    public void startSameSensor() {
    }

    /**
     * Registration comes before init, so the controller already holds this handler when init(path)
     * runs; loading starts only when isLoad returns 0.
     */
    public void init() {
        AIOISocketController.buildAIOISocketController().setHandler(this);
        Log.v(TAG, "AIOISocketController isLoad:" + AIOISocketController.buildAIOISocketController().isLoad());
        if (AIOISocketController.buildAIOISocketController().isLoad() == 0) {
            String path = getPropertiesPath();
            Log.v(TAG, "xml path:" + path);
            AIOISocketController.buildAIOISocketController().init(path);
        }
    }

    /**
     * The configuration location is the Tools file path of type 1 followed by AIOI.xml.
     */
    public String getPropertiesPath() {
        return Tools.getToolsInstall().getFilePath(1, activity) + "AIOI.xml";
    }

    /**
     * Acts only when isLoad returns 1: stops the same sensor, waits 100 ms, then releases; an
     * interrupted wait is printed and release still runs.
     */
    public void destroy() {
        if (AIOISocketController.buildAIOISocketController().isLoad() == 1) {
            stopSameSensor();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AIOISocketController.buildAIOISocketController().release();
        }
    }

    /**
     * Each send method passes its arguments unchanged to the shared controller obtained from
     * buildAIOISocketController.
     */
    @Override
    public void sendZCommand(final String name) {
        AIOISocketController.buildAIOISocketController().sendZCommand(name);
    }

    @Override
    public void sendAcCommand(final String name) {
        AIOISocketController.buildAIOISocketController().sendAcCommand(name);
    }

    @Override
    public void sendAzCommand(final String name) {
        AIOISocketController.buildAIOISocketController().sendAzCommand(name);
    }

    @Override
    public void sendGoCommand(final String name, final int xx, final int yy) {
        AIOISocketController.buildAIOISocketController().sendGoCommand(name, xx, yy);
    }

    @Override
    public void sendGcCommand(final String name) {
        AIOISocketController.buildAIOISocketController().sendGcCommand(name);
    }

    @Override
    public void sendJJ1Command(final String name, final String arg, final String arg2) {
        AIOISocketController.buildAIOISocketController().sendJJ1Command(name, arg, arg2);
    }

    @Override
    public void sendCommand(final String name, final String arg) {
        AIOISocketController.buildAIOISocketController().sendCommand(name, arg);
    }

    @Override
    public void sendEE1Command(final String name, final String arg, final String arg2) {
        AIOISocketController.buildAIOISocketController().sendEE1Command(name, arg, arg2);
    }

    /**
     * Position 2 stops all sensors and 3 stops the same sensor, each followed by a 100 ms wait;
     * any other value skips both. release runs in every case.
     */
    public void release(int position) {
        if (position == 2) {
            AIOISocketController.buildAIOISocketController().stopAllSensor();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (position == 3) {
            AIOISocketController.buildAIOISocketController().stopSameSensor();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AIOISocketController.buildAIOISocketController().release();
    }

    /**
     * Re-runs init with the default AIOI.xml path when isLoad returns 0 or 4, and does nothing for
     * other states.
     */
    public void load() {
        if (AIOISocketController.buildAIOISocketController().isLoad() == 0 || AIOISocketController.buildAIOISocketController().isLoad() == 4) {
            String path = getPropertiesPath();
            Log.v(TAG, "xml path:" + path);
            AIOISocketController.buildAIOISocketController().init(path);
        }

    }

    /**
     * Same check as load(), but initializes from the given location instead of getPropertiesPath.
     */
    public void load(String xmlUrl) {
        if (AIOISocketController.buildAIOISocketController().isLoad() == 0 || AIOISocketController.buildAIOISocketController().isLoad() == 4) {
            Log.v(TAG, "xml path:" + xmlUrl);
            AIOISocketController.buildAIOISocketController().init(xmlUrl);
        }
    }

}
