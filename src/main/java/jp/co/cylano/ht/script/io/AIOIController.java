/*
 * Exposes the AIOI device layer to page scripts running in Rhino. Script calls such as load, exit
 * and the send*Command methods are forwarded to the activity's IOHandler, and device events come
 * back through sensorCallBack and loadCallBack. These look up a script function by a name stored
 * earlier and call it in the page's global scope. setOnSensorListener, load or loadOnProperty must
 * store that name before the matching event arrives.
 */
package jp.co.cylano.ht.script.io;

import android.util.Log;

import java.util.Iterator;

import jp.co.cylano.ht.activity.io.hander.IOHandler;
import jp.co.cylano.ht.script.PageUtils;
import jp.co.cylano.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

import snjp.com.aioi.socket.AIOISocketController;
import snjp.com.aioi.untils.AIOI;
import snjp.com.aioi.untils.AIOIADMode;

/**
 * 页面可操作的aioi设备的抽象类
 */
@SuppressWarnings("serial")
public class AIOIController extends ScriptableObject {

    public String TAG = "JSAIOIController";
    PageUtils page;
    /**
     * Rhino needs a public no-argument constructor to define this class.
     */
    public AIOIController() {

    }
    /**
     * 构造函数
     *
     * @param page
     *            页面共通类
     */
    @JSConstructor
    public AIOIController(PageUtils page) {
        this.page = page;
        // Registers this controller on the page's activity at construction time.
        this.page.activity.setAIOIController(this);
    }
    /**
     * 添加传感器监听事件
     *
     * @param senserFunction
     *            事件回调函数名称
     */
    public String senserFunction;
    @JSFunction
    public void setOnSensorListener(String senserFunction) {
        this.senserFunction = senserFunction;
    }
    /**
     * sensor 连接是否断开
     *
     * @return
     */

    @JSFunction
    public boolean isLoading() {
        // An isLoad() value of 1 maps to true; any other value maps to false.
        return AIOISocketController.buildAIOISocketController().isLoad() == 1?true:false;
    }

    /**
     * 加载aioi设备，默认启动所有的设备
     * @param callbackFun
     */

    @JSFunction
    public void load(String callbackFun) {
        // The name is stored before loading starts so loadCallBack can find the function when the
        // result comes back.
        this.loadBackFunction = callbackFun;
        ((IOHandler)page.activity.hander).load();
    }
    /**
     * 加载指定地址的aioi设备
     * @param str
     */
    @JSFunction
    public void loadOnProperty(String str, String callbackFun) {
        this.loadBackFunction = callbackFun;
        ((IOHandler)page.activity.hander).load(str);
    }

    public String loadBackFunction;
    /**
     * Called from Java when a sensor reports; calls the script function named by senserFunction
     * with address, type, unit and value as four arguments. A Rhino Context is entered only if
     * this thread has none, and only that one is exited. If the name does not resolve to a
     * function nothing is called, and script errors are printed and shown through showJSError.
     */
    public void sensorCallBack(String address, String type, String unit, String varlue) {
        Context cx = Context.getCurrentContext();
        boolean entered = false;
        if (cx == null) {
            cx = Context.enter();
            entered = true;
        }
        Scriptable scope = page.activity.jsExecution.getGlobe();
        Object fObj = scope.get(senserFunction, scope);
        if (fObj != null) {
            try {
                if (fObj instanceof Function) {
                    Function f = (Function) fObj;
                    Object[] args = {address, type, unit, varlue};
                    f.call(cx, scope, scope, args);
                }
            } catch (Exception e) {
                e.printStackTrace();
                page.activity.jsExecution.showJSError(e.getMessage());
            }
        }
        if (entered) {
            Context.exit();
        }
    }




    /**
     * 加载AIOI设备回调
     * @param result
     */

    public void loadCallBack(int result) {
        // Same lookup-and-call path as sensorCallBack, with the integer load result as the only
        // argument and loadBackFunction as the function name.
        Context cx = Context.getCurrentContext();
        boolean entered = false;
        if (cx == null) {
            cx = Context.enter();
            entered = true;
        }
        Scriptable scope = page.activity.jsExecution.getGlobe();
        Object fObj = scope.get(loadBackFunction, scope);
        if (fObj != null) {
            try {
                if (fObj instanceof Function) {
                    Function f = (Function) fObj;
                    Object[] args = {result};
                    f.call(cx, scope, scope, args);
                }
            } catch (Exception e) {
                e.printStackTrace();
                page.activity.jsExecution.showJSError(e.getMessage());
            }
        }
        if (entered) {
            Context.exit();
        }
    }

    /**
     * 关闭aioi设备
     * @param type
     */

    @JSFunction
    public void exit(int type) {
        ((IOHandler)page.activity.hander).release( type);
    }
    @JSFunction
    public void sendCommand(String command, String address) {
        ((IOHandler)page.activity.hander).sendCommand( address, command);
    }
    @JSFunction
    public void sendAzCommand(String address) {
        ((IOHandler)page.activity.hander).sendAzCommand( address);
    }

    @JSFunction
    public void sendZCommand(String address) {
        ((IOHandler)page.activity.hander).sendZCommand( address);
    }

    @JSFunction
    public void sendAcCommand(String address) {
        ((IOHandler)page.activity.hander).sendAcCommand( address);
    }

    @JSFunction
    public void sendGoCommand(String address, int mode, int freq) {
        ((IOHandler)page.activity.hander).sendGoCommand( address, freq, mode);
    }
    @JSFunction
    public void sendGcCommand(String address) {
        ((IOHandler)page.activity.hander).sendGcCommand(address);
    }

    @JSFunction
    public void sendJJ1Command(String address, String low, String high) {
        ((IOHandler)page.activity.hander).sendJJ1Command(address, low, high);
    }

    @JSFunction
    public void sendEE1Command(String address, String limitUp, String limitDown) {
        ((IOHandler)page.activity.hander).sendEE1Command(address, limitUp, limitDown);
    }

    @JSFunction
    public String getAllSensor() {
        Iterator<AIOI> it = AIOISocketController.buildAIOISocketController().aioiMap.values().iterator();
        JSONArray jsonArray = new JSONArray();
        while(it.hasNext()) {
            AIOI tmp = it.next();
            // A fresh AIOIADMode carries only address and unit, plus mode and sample time when the
            // device is itself an AIOIADMode, so no other device fields are serialized.
            AIOIADMode ad = new AIOIADMode();
            ad.setAddress(tmp.getAddress());
            ad.setUnit(tmp.getUnit());
            if(tmp instanceof AIOIADMode) {
                ad.setMode(((AIOIADMode) tmp).getMode());
                ad.setSampletime(((AIOIADMode) tmp).getSampletime());
            }
            // A device whose conversion throws is left out, and the remaining devices still go
            // into the array.
            try {
                JSONObject obj = Tools.parseObjectToJSONObject(ad);
                Log.v(TAG, "jsonObject str:"+obj);
                jsonArray.put(obj);
            }catch (Exception e){

            }
        }
        return jsonArray.toString();
    }
    @Override
    public String getClassName() {
        return "AIOIController";
    }
}
