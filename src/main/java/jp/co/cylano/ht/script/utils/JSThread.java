/*
 * Lets scripts run a named global function off the calling thread. The constructor's type chooses
 * the executor: 0 gives a single worker that runs calls in the order they were submitted, and any
 * other value gives a cached pool that may run them at the same time. Each task enters its own
 * Rhino context, because a context is bound to its thread. It then looks up the function in the
 * activity's global scope, calls it with no arguments, and exits the context in finally.
 */
package jp.co.cylano.ht.script.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.PageUtils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSThread extends ScriptableObject {

    private ExecutorService executorService;
    private PageUtils page;

    public JSThread() {

    }

    @JSConstructor
    public JSThread(final PageUtils page, int type) {
        this.page = page;
        if (type == 0)
            this.executorService = Executors.newSingleThreadExecutor();
        else this.executorService = Executors.newCachedThreadPool();
    }

    @JSFunction
    public void execute(final String function) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // The activity and its global scope are read when the task runs, not when it is
                // queued.
                HTActivity activity = (HTActivity) page.activity;
                Context context = Context.enter();
                try {
                    Scriptable globe = activity.jsExecution.getGlobe();
                    Object found = globe.get(function, globe);
                    Function func = found instanceof Function ? (Function) found : null;
                    // A name that does not resolve to a function is skipped without an error.
                    if (func != null)
                        func.call(context, globe, globe, new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error is shown directly on the worker thread, not posted through a
                    // handler.
                    activity.jsExecution.showJSError(e.getMessage());
                } finally {
                    Context.exit();
                }
            }
        });
    }

    @Override
    public String getClassName() {
        return "JSThread";
    }
}
