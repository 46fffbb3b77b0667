/*
 * Exposes AR camera settings and events to page scripts in Rhino. The setters parse
 * comma-separated number strings from the script into float arrays on one ARParams, which Java
 * code reads through getParams. start and close forward to the activity's ARHandler. Java code
 * stores a marker value with setCallMarker and calls arSimpleCallback, which runs the script
 * function named by setARCallBack unless close has set isStop.
 */
package jp.co.cylano.ht.script.io;

import android.util.Log;

import jp.co.cylano.ht.activity.io.hander.ARHandler;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.script.PageUtils;
import jp.pelveno.ar.arSample.bean.ARParams;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

/**
 * 页面可操作的AR摄像头的抽象类
 **/
@SuppressWarnings("serial")
public class ARSimpleController extends ScriptableObject {

    PageUtils page;
    private ARParams params;
    /**
     * Set by close and cleared by start; while it is true, arSimpleCallback returns without
     * calling the script.
     */
    boolean isStop = false;
    /**
     * Rhino needs this public no-argument constructor to define the class.
     */
    public ARSimpleController() {

    }
    /**
     * 构造函数
     *
     * @param page
     *            页面共通类
     */
    @JSConstructor
    public ARSimpleController(PageUtils page) {
        Log.i("msg", "....进入controller.....");
        this.page = page;
        page.activity.setARSimpleController(this);
        // One ARParams per controller, filled in by the setters below.
        params = new ARParams();
    }

    @JSFunction
    public void start(){
        // Cleared before starting so callbacks resume after an earlier close.
        isStop = false;
        Log.i("msg", "....进入开启ARSimple.....");
        ((ARHandler)page.activity.arHander).start();

    }
    @JSFunction
    public void setMarker(String markers){
        Log.i("msg", "js->" + markers);
        params.setMarkers(markers);
    }
    @JSFunction
    public void setMarkerSize(int size){
        params.setMarkerSize(size);
    }
    String onARFunction;
    @JSFunction
    public void setARCallBack(String  callback){
        this.onARFunction = callback;
    }
    /**
     * Same function lookup as the other controllers, with callMarker as the only argument;
     * Context.exit sits in finally, so it runs even when the lookup or the call throws.
     */
    public void arSimpleCallback(){

        if(isStop){
            return;
        }
        Context cx = Context.getCurrentContext();
        boolean entered = false;
        if (cx == null) {
            cx = Context.enter();
            entered = true;
        }
        Scriptable scope = page.activity.jsExecution.getGlobe();
        try {
            Object fObj = scope.get(onARFunction, scope);
            if (fObj != null) {
                    if (fObj instanceof Function) {
                        Function f = (Function) fObj;
                        Object[] args = {callMarker};
                        f.call(cx, scope, scope, args);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            page.activity.jsExecution.showJSError(e.getMessage());
        } finally {
            if (entered) {
                Context.exit();
            }
        }
    }
    /**
     * Set from Java through setCallMarker, which is not exposed to scripts, and read by scripts
     * through getCallMarker.
     */
    String callMarker;
    @JSFunction
    public String getCallMarker() {
        return callMarker;
    }

    public void setCallMarker(String callMarker) {
        this.callMarker = callMarker;
    }
    @JSFunction
    public void setColors(String colorString){
        if(colorString == null)
            return;
        // Needs exactly four values, e.g. "1,0,0.5,1" becomes four floats. Any other count shows
        // js_message_arraylength with "@" replaced by the count and the first "?" by the field
        // name.
        String[] tempStr = colorString.split(",");
        if(tempStr.length != 4){
            String text = page.activity.getString(R.string.js_message_arraylength).replaceFirst("@", "4")
                    .replaceFirst("\\?", "color");
            page.activity.jsExecution.showJSError(text);
            return;
        }
        float[] colors = new float[tempStr.length];
        // One non-numeric entry aborts before setColors is called, so the params keep their
        // previous colors.
        try {

            for (int i = 0; i < tempStr.length; i++) {
                colors[i] = Float.parseFloat(tempStr[i]);
            }
            params.setColors(colors);
        }catch(Exception e){
            e.printStackTrace();
            page.activity.jsExecution.showJSError(e.getMessage());

        }

    }

    @JSFunction
    public void setMarkerPionter(String pointer){
        if(pointer == null)
            return;
        // Needs exactly three values; here every "@" in the message is replaced, not just the
        // first.
        String[] t = pointer.split(",");
        float[] f = new float[t.length];
        if(t.length != 3){
            String text = page.activity.getString(R.string.js_message_arraylength).replaceAll("@", "3")
                    .replaceFirst("\\?", "markerPionter");
            page.activity.jsExecution.showJSError(text);
            return;
        }
        try {
            for (int i = 0; i < t.length; i++) {
                f[i] = Float.parseFloat(t[i]);
            }
            params.setMarkerPointer(f);
        } catch (Exception e) {
            e.printStackTrace();
            page.activity.jsExecution.showJSError(e.getMessage());
        }

    }
    @JSFunction
    public void setVertexPointer(String vertices){
        if(vertices == null)
            return;
        String[] t = vertices.split(",");
        // Needs exactly twelve values, parsed with the same all-or-nothing rule as the setters
        // above.
        if(t.length != 12){
            String text = page.activity.getString(R.string.js_message_arraylength).replaceAll("@", "12")
                    .replaceFirst("\\?", "vertexPointer");
            page.activity.jsExecution.showJSError(text);
            return;
        }

        float[] f = new float[t.length];
        try {
            for (int i = 0; i < t.length; i++) {
                f[i] = Float.parseFloat(t[i]);
            }
            params.setVertexPointer(f);
        }catch(Exception e){
            e.printStackTrace();
            page.activity.jsExecution.showJSError(e.getMessage());
        }

    }
    /**
     * Returns the controller's own ARParams field, so later setter calls change what holders of
     * this object see.
     */
    public ARParams getParams(){

        return params;
    }
    @JSFunction
    public void close(){
        // Set before destroyAR, so any arSimpleCallback from then on is dropped.
        isStop = true;
        ((ARHandler)page.activity.arHander).destroyAR();
    }

    @Override
    public String getClassName() {
        return "ARSimpleController";
    }
}
