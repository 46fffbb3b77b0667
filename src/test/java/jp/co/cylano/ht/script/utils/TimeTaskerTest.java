/*
 * Tests a script's TimeTasker and the script Date formatting in a bare Rhino scope. Each test
 * enters an interpreted context and registers TimeTasker and JSDate as host classes. Timers are
 * then driven by sleeping and draining the main looper until a script counter reaches a target.
 * Timer names are shared through TimerFactory. The tests check that a name is refused while held,
 * and is freed by cancel or by cancelAll(false) for timers with autoclose on. The teardown calls
 * cancelAll(true) before leaving the context.
 */
package jp.co.cylano.ht.script.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Page timers: a script's TimeTasker calls its global function and is cancelled by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeTaskerTest {

    private Context cx;
    private ScriptableObject scope;

    @Before
    public void enterScript() throws Exception {
        cx = Context.enter();
        // Level -1 makes Rhino interpret scripts instead of compiling them to bytecode, as it must
        // on Android.
        cx.setOptimizationLevel(-1);
        scope = cx.initStandardObjects();
        // After defineClass, scripts can write new TimeTasker(). The last test's new Date().format
        // works only through the registered JSDate class.
        ScriptableObject.defineClass(scope, TimeTasker.class);
        ScriptableObject.defineClass(scope, JSDate.class);
    }

    @After
    public void exitScript() {
        // Timers are cancelled while the context is still entered.
        TimerFactory.cancelAll(true);
        Context.exit();
    }

    private Object run(String script) {
        return cx.evaluateString(scope, script, "page", 1, null);
    }

    /** Runs the main looper until the script variable reaches the given number, or 5 s pass. */
    private void waitFor(String variable, int value) throws InterruptedException {
        // Compares with <, so the loop also ends if the counter overshoots the target. A timeout
        // is left for the following assertion to report.
        for (int i = 0; i < 100 && Context.toNumber(run(variable)) < value; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void scheduledFunctionRunsAndATaskerScheduledTwiceKeepsItsNameForCancel() throws Exception {
        // The same tasker schedules tick twice. The function is passed by its global name, and
        // each schedule returns a number the test reads as its outcome.
        run("var ticks = 0; function tick() { ticks++; }"
                + "var t = new TimeTasker(); var first = t.schedule('tick', 10);"
                + "var second = t.schedule('tick', 10);");
        waitFor("ticks", 1);
        assertEquals(1.0, Context.toNumber(run("ticks")), 0);
        assertEquals(1.0, Context.toNumber(run("first")), 0);
        // The second schedule returns 0 because the tasker already has a pending task.
        assertEquals(0.0, Context.toNumber(run("second")), 0);
        // No taskName was set, so the name read back is one given by the tasker and begins with
        // "timer".
        String name = Context.toString(run("t.taskName"));
        assertEquals(name.startsWith("timer"), true);

        // A cancelled tasker can be scheduled again under its name.
        assertEquals(1.0, Context.toNumber(run("t.cancel(); t.schedule('tick', 10)")), 0);
        // The rescheduled run raises ticks from 1 to 2.
        waitFor("ticks", 2);
        assertEquals(2.0, Context.toNumber(run("ticks")), 0);

        // cancel frees the name, so another tasker can take it.
        run("t.cancel(); var u = new TimeTasker(); u.taskName = '" + name + "';");
        // u takes over t's freed name, so scheduling succeeds and returns 1.
        assertEquals(1.0, Context.toNumber(run("u.schedule('tick', 10)")), 0);
    }

    @Test
    public void leavingThePageStopsAutoclosingTimersAndFreesTheirNames() throws Exception {
        // a polls every 20 ms from a zero delay. kept turns autoclose off, and its one-minute
        // delay keeps it pending through the rest of the test.
        run("var polls = 0; function poll() { polls++; }"
                + "var a = new TimeTasker(); a.taskName = 'poll'; a.schedulePeriod('poll', 0, 20);"
                + "var kept = new TimeTasker(); kept.taskName = 'keep'; kept.autoclose = 0;"
                + "kept.schedule('poll', 60000);");
        waitFor("polls", 2);
        // cancelAll(false) acts as leaving the page here: it stops the autoclosing a timer and
        // leaves kept scheduled.
        TimerFactory.cancelAll(false);
        ShadowLooper.idleMainLooper();
        // The count is taken after one drain and again 100 ms later, about five of a's periods.
        // Equal values show that no poll ran after the cancel.
        double stopped = Context.toNumber(run("polls"));
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(stopped, Context.toNumber(run("polls")), 0);

        // The next page can use the freed name again, but not the one of the timer that stays.
        assertEquals(1.0, Context.toNumber(run(
                "var b = new TimeTasker(); b.taskName = 'poll'; b.schedule('poll', 10)")), 0);
        // kept still holds 'keep', so a new tasker under that name is refused with 0.
        assertEquals(0.0, Context.toNumber(run(
                "var c = new TimeTasker(); c.taskName = 'keep'; c.schedule('poll', 10)")), 0);
    }

    @Test
    public void dateFormatsTodayShiftedByDays() {
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_YEAR, 1);
        // Builds the expected text in Java from tomorrow's date. The script's second argument, 1,
        // shifts today by one day.
        String expected = new java.text.SimpleDateFormat("yyyy/MM/dd").format(tomorrow.getTime());
        assertEquals(expected, run("new Date().format('yyyy/' + 'MM/dd', 1)"));
        // An empty pattern with a shift of 0 gives today in yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                run("new Date().format('', 0)"));
    }
}
