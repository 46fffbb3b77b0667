/*
 * Timer task that runs a named global script function. run() executes on the timer's thread and
 * only posts to a Handler, so the function itself runs on the thread whose Looper the Handler
 * bound to when the task was created. executeFunction enters a fresh Rhino context for each call,
 * looks the function up in the stored scope, and logs any error instead of throwing it.
 */
package jp.co.cylano.ht.script.utils;

import android.os.Handler;
import android.util.Log;

import java.util.TimerTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class RunTask extends TimerTask {

    Scriptable scope;
    /*
     * 定时回调函数名称
     */
    String function;
    Handler handler = new Handler();

    /**
     * @param function 定时器回调函数名称
     * @param scope    本页面全局对象
     */
    public RunTask(String function, Scriptable scope) {
        this.function = function;
        this.scope = scope;
    }

    @Override
    public void run() {
        //执行定时回调函数
        handler.post(new Runnable() {

            @Override
            public void run() {
                executeFunction();
            }
        });

    }

    public void executeFunction() {
        Context cx = Context.enter();
        try {
            Function method = (Function) scope.get(function, scope);
            if (method == null) {
                return;
            }

            Object[] params = {};// 参数列表
            // 执行function
            method.call(cx, scope, scope, params);
        } catch (Exception e) {
            Log.e("RunTask", "timer callback failed: " + function, e);
        } finally {
            Context.exit();
        }
    }
}
