/*
 * Drives a page script's JSMeasurerController under Robolectric. An HTActivity's JSExecution
 * supplies the Rhino global scope, and the script creates controllers with connect and reading
 * callbacks. The test then reaches the Bluetooth socket inside the Java object by reflection and
 * pushes readings through the shadow socket's input stream. Script variables are read back by
 * evaluating expressions. waitFor alternates sleeping with draining the main looper, so work
 * posted there can run. A broadcast about an unrelated device disconnecting then checks that later
 * readings still arrive.
 */
package jp.co.cylano.ht.script.measurer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSExecution;
import jp.co.cylano.measurer.MeasurerControllerImpl;
import jp.co.cylano.measurer.standin.PM2657Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A page script connects the PM2657 stand-in over Robolectric's serial port socket; its connect
 * callback gets 1 and each reading the manometer sends reaches the script's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class JSMeasurerControllerTest {

    /**
     * The Rhino global scope taken from the activity's JSExecution; every script the test runs is
     * evaluated in it.
     */
    private Scriptable globe;

    @After
    public void exitScript() {
        // The test never calls Context.enter itself. run's getCurrentContext depends on a context
        // already entered on this thread after init, and this exit releases it after each test.
        Context.exit();
    }

    private Object run(String script) {
        // The result is a raw Rhino value, so callers convert it with Context.toNumber, toBoolean
        // or toString.
        return Context.getCurrentContext().evaluateString(globe, script, "page", 1, null);
    }

    private void waitFor(String condition) throws InterruptedException {
        // Polls at most 100 times, 30 ms apart (about 3 s), and stops once the condition is
        // truthy. A timeout does not fail here; the assertion that follows reports it.
        for (int i = 0; i < 100 && !Context.toBoolean(run(condition)); i++) {
            Thread.sleep(30);
            // Runs tasks posted to the main looper, where the activity's Handler delivers its
            // work, between polls.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void readingReachesTheScriptListener() throws Exception {
        HTActivity activity = Robolectric.buildActivity(HTActivity.class).get();
        // The activity is only built, not created, so its hander field is set by hand to a Handler
        // on the main looper that idleMainLooper drains.
        activity.hander = new Handler(Looper.getMainLooper());
        ((GlobeApplication) activity.getApplication()).setActivity(activity);
        activity.jsExecution = new JSExecution();
        activity.jsExecution.init(activity);
        globe = activity.jsExecution.getGlobe();
        // The shadow adapter is switched on before any controller is created, so the connection
        // attempt sees Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        run("var state = 0, reading = null; function connected(s) { state = s; }"
                + "function manometer(v) { reading = v; }"
                // a model with no controller makes an object that does nothing
                + "new JSMeasurerController(PageUtils, 'PM1000').create('001122334455', 'connected');"
                + "var m = new JSMeasurerController(PageUtils, 'PM2657');"
                + "m.setOnManometerListener('manometer'); m.create('001122334455', 'connected');");
        // state changes only when the script's connected function is called, and 1 is the value
        // the connect callback is expected to pass.
        waitFor("state == 1");
        assertEquals(1.0, Context.toNumber(run("state")), 0);

        // Two private fields are read in turn: the controller inside the script's m object, then
        // the socket inside that MeasurerControllerImpl. run("m") returns the host object itself,
        // so Field.get can be used on it.
        Field controller = JSMeasurerController.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Field socket = MeasurerControllerImpl.class.getDeclaredField("socket");
        socket.setAccessible(true);
        BluetoothSocket link = (BluetoothSocket) socket.get(controller.get(run("m")));
        // The device writes into the input stream feeder of the shadow socket, which is the stream
        // the controller reads from.
        PM2657Device device = new PM2657Device(shadowOf(link).getInputStreamFeeder());
        device.sendReading("101.3 kPa");
        waitFor("reading != null");
        assertEquals("101.3 kPa", Context.toString(run("reading")));

        // another device, such as a headset, going away leaves the manometer's link up
        activity.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(
                BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")));
        // Delivers the disconnect broadcast before the next reading is sent, so any reaction to it
        // has already happened.
        ShadowLooper.idleMainLooper();
        device.sendReading("101.4 kPa");
        // Waits for each exact value instead of reading != null, because reading still holds the
        // previous one.
        waitFor("reading == '101.4 kPa'");
        device.sendReading("101.5 kPa");
        waitFor("reading == '101.5 kPa'");
        assertEquals("101.5 kPa", Context.toString(run("reading")));
        // Releases the controller before the context is exited in the teardown.
        run("m.release()");
    }
}
