/*
 * Connects script code to the Communication helper. Scripts send requests through dataRequest,
 * dataRequestFromHttp or uploadRequest, and Communication, which is given this object when it is
 * built, reports back through finishedCallBack. The callback looks up the global script function
 * whose name was stored by setOnFinishedListener and calls it with the status code and the return
 * text. Only the PageUtils constructor creates the Communication instance, so an object built
 * without it ignores every request.
 */
package jp.co.cylano.ht.script.utils;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.PageUtils;
import jp.co.cylano.ht.script.colorbit.Communication;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSCommunication extends ScriptableObject {

    private static final long serialVersionUID = 1L;
    ActivityDataMethodImpl activity;
    /**
     * Holds the name of a global script function, not the function itself; the name is resolved
     * again each time a request finishes.
     */
    String onFinishedFunction;

    Communication communication;

    public JSCommunication() {

    }

    @JSConstructor
    public JSCommunication(PageUtils page) {
        activity = page.activity;
        communication = new Communication(activity, this);
    }

    /**
     * HT 通信
     */
    @JSFunction
    public void dataRequest(String url) {
        if (communication == null) return;
        communication.dataRequest(url);
    }

    /**
     * HT 远程访问
     */
    @JSFunction
    public void dataRequestFromHttp(String url) {
        if (communication == null) return;
        communication.dataRequestFromHttp(url);
    }

    /**
     * HT 上传文件
     */
    @JSFunction
    public void uploadRequest(String activityName, String catalog, String file) {
        if (communication == null) return;
        communication.uploadRequest(activityName, catalog, file);
    }

    /**
     * 回调
     */
    @JSFunction
    public void setOnFinishedListener(String function) {
        this.onFinishedFunction = function;
    }

    /**
     * 执行回调
     */
    public void finishedCallBack(int code, String returnCode) {
        // With no listener name set, request results are dropped.
        if (onFinishedFunction == null || "".equals(onFinishedFunction)) return;
        // The cast expects an HTActivity, because that activity owns the script engine used below.
        final HTActivity activity = (HTActivity) this.activity;
        try {
            // This reuses the engine's own context instead of entering a new one, so it relies on
            // that context being valid on the calling thread.
            Context ctx = activity.jsExecution.getCtx();
            Scriptable globe = activity.jsExecution.getGlobe();
            Object found = globe.get(onFinishedFunction, globe);
            Function func = found instanceof Function ? (Function) found : null;
            // A name that resolves to anything other than a function is ignored without an error.
            if (func != null)
                func.call(ctx, globe, globe, new Object[]{code, returnCode});
        } catch (final Exception e) {
            // The error is posted through the activity's handler, so the message is shown on the
            // handler's thread rather than the caller's.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.jsExecution.showJSError(e.getMessage());
                }
            });
        }
    }

    @Override
    public String getClassName() {
        return "Communication";
    }
}
