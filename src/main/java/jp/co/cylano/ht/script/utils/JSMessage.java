/*
 * Lets scripts control the message shown to the user, which is either a MessageActivity page or an
 * alert dialog on another activity, by clicking its retry or close button from code. The type
 * constants tell scripts which form is in use. The two-argument constructor links the object to
 * the engine's "Message" prototype so that script functions work on instances created from Java.
 */
package jp.co.cylano.ht.script.utils;

import android.app.AlertDialog;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.MessageActivity;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSMessage extends ScriptableObject {

    private static final long serialVersionUID = 1L;
    public final static int MESSAGE_TYPE_DIALOG = 0;
    public final static int MESSAGE_TYPE_PAGE = 1;

    public ActivityDataMethodImpl activity;

    int type;

    @JSConstructor
    public JSMessage() {

    }

    public JSMessage(ActivityDataMethodImpl activity, int type) {
        this.activity = activity;
        this.type = type;
        // The prototype is set only when the activity already has a script engine; otherwise the
        // script functions are not attached.
        if (activity.jsExecution != null)
            this.setPrototype(ScriptableObject.getClassPrototype(
                    activity.jsExecution.getGlobe(), getClassName()));
    }

    @JSFunction
    public void retry() {
        if (activity == null) return;
        if (activity instanceof MessageActivity) {
            ((MessageActivity) activity).retry.performClick();
        } else if (activity instanceof ActivityDataMethodImpl) {
            // On other activities, retry presses the alert's neutral button; close has no dialog
            // branch and does nothing there.
            activity.alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        }
    }

    @JSFunction
    public void close() {
        if (activity == null) return;
        if (activity instanceof MessageActivity) {
            ((MessageActivity) activity).close.performClick();
        }
    }

    @JSFunction
    public int getType() {
        return type;
    }

    @Override
    public String getClassName() {
        return "Message";
    }
}
