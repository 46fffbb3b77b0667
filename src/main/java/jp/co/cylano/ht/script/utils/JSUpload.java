/*
 * Wraps script arrays of file names and paths and passes them to UpLoad, which is given this
 * object and later reports completion through finishedCallBack. The callback looks up the global
 * function stored by setOnFinishedListener and calls it with the numeric state. This may run on a
 * thread with no Rhino context, so it enters a context only when none is current and exits only a
 * context it entered itself.
 */
package jp.co.cylano.ht.script.utils;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.JSArray;
import jp.co.cylano.ht.script.PageUtils;
import jp.co.cylano.ht.script.communication.UpLoad;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSUpload extends ScriptableObject {

    JSArray fileNameArray, pathArray;
    String finishUploadFunction;
    PageUtils page;
    String TAG = "JSUpload";

    public JSUpload() {

    }

    @JSConstructor
    public JSUpload(PageUtils page, NativeArray fileNames, NativeArray paths) {
        this.page = page;
        // Both script arrays are wrapped once here and kept as two separate arrays.
        fileNameArray = new JSArray(fileNames);
        pathArray = new JSArray(paths);
    }

    public PageUtils getPage() {
        return page;
    }

    @JSFunction
    public void upload() {
        // Each call builds a new UpLoad, so calling upload again sends the same arrays that were
        // captured at construction.
        UpLoad upLoad = new UpLoad(this, fileNameArray, pathArray);
        upLoad.upload();
    }

    @JSFunction
    public void setOnFinishedListener(String function) {
        finishUploadFunction = function;
    }

    public void finishedCallBack(int state) {
        if (finishUploadFunction == null || "".equals(finishUploadFunction)) return;
        HTActivity activity = (HTActivity) page.activity;
        // Records whether this method entered a context, because exiting one it did not enter
        // would break the caller's enter/exit pairing.
        boolean entered = false;
        try {
            Context ctx = Context.getCurrentContext();
            if (ctx == null) {
                ctx = Context.enter();
                entered = true;
            }
            // The cast above expects an HTActivity, whose script engine provides the global scope
            // for the lookup.
            Scriptable globe = activity.jsExecution.getGlobe();
            Object found = globe.get(finishUploadFunction, globe);
            Function func = found instanceof Function ? (Function) found : null;
            if (func != null)
                func.call(ctx, globe, globe, new Object[]{state});
        } catch (Exception e) {
            e.printStackTrace();
            activity.jsExecution.showJSError(e.getMessage());
        } finally {
            if (entered) Context.exit();
        }
    }

    @Override
    public String getClassName() {
        return "JSUpload";
    }
}
