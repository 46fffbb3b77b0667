/*
 * Runs a page script's VoiceController inside an HTActivity's JSExecution scope. It checks what
 * the user sees when the engine's licence check refuses the key: a toast with the refusal text,
 * and a volume of 0 read after release.
 */
package jp.co.cylano.ht.script.vohmiak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.JSExecution;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A page script's VoiceController builds the speech engines through the native stand-ins; the
 * licence check refuses the key, so no engine is built, the refusal is shown to the user, and start
 * runs no dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class JSVoiceControllerTest {

    @After
    public void exitScript() {
        Context.exit();
    }

    @Test
    public void voiceControllerReachesTheEngineAndReportsTheLicenceRefusal() {
        HTActivity activity = Robolectric.buildActivity(HTActivity.class).get();
        // The activity is not created, so a main-looper Handler is set by hand for the
        // controller's posted work.
        activity.hander = new Handler(Looper.getMainLooper());
        activity.jsExecution = new JSExecution();
        activity.jsExecution.init(activity);
        Scriptable globe = activity.jsExecution.getGlobe();

        Context cx = Context.getCurrentContext();
        // The listener is registered by the name 'heard', which the script never defines.
        cx.evaluateString(globe, "var v = new VoiceController(PageUtils, '/VOHMIAKTutorialFiles/VOHMIAK_SCENARIO/order.xml');"
                + "v.setVoiceRecognitionFinishedListener('heard'); v.start();", "page", 1, null);
        // Drains the main looper so work posted during start, such as the toast, has run before
        // the checks.
        ShadowLooper.idleMainLooper();
        // Both calls run in one evaluation, and the value of the last expression, getVolume, is
        // returned.
        Object volume = cx.evaluateString(globe, "v.release(); v.getVolume();", "page", 1, null);

        assertTrue(ShadowToast.showedToast("ConstructEngine:The licence key is refused. Please check keyString."));
        assertEquals(0.0, Context.toNumber(volume), 0.0);
    }
}
