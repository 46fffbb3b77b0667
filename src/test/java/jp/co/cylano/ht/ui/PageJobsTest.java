/*
 * Robolectric tests that write a page file into the running PageServer's root, launch the app,
 * open that page from the start page, and check what the page does on the device side. The checked
 * behaviours are the hint's sound and vibration, the set_menu opened by the menu key, a key press
 * that clicks a Button, and the monitor overlay service. start() gives each test a fresh server
 * and reset singletons, and stop() closes the server and any Bluetooth scanner link a test opened.
 * openPage makes the start page request the named page. find, windows and await then locate views
 * in the activity or among the window manager's added views, or poll a condition while the main
 * looper runs.
 */
package jp.co.cylano.ht.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.CopyRightDialog;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.service.FloatViewService;
import jp.co.cylano.utils.StartBluetoothScan;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The page's hints, the floating set_menu and the monitor overlay, from pages of the page server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /**
     * Saved as bluetooth_mac so the reconnect item has a scanner address, and used to build the
     * expected connect toast text.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private PageServer server;
    private GlobeApplication app;

    @Before
    public void start() throws Exception {
        // Runs before the server starts and the app is pointed at it, so each test begins from the
        // singletons PageServerSupport resets.
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // Setting's static fields outlive a test, so they are nulled here and are not reused from
        // an earlier test's application.
        Setting.config = null;
        Setting.editor = null;
        Setting.config2 = null;
        Setting.editor2 = null;
    }

    @After
    public void stop() {
        server.stop();
        // the reconnected scanner's link outlives this application: close it for the next tests
        StartBluetoothScan scan = ReflectionHelpers.getStaticField(StartBluetoothScan.class, "bluetooth");
        if (scan != null) {
            scan.receiver.close();
            // Nulled so a later test does not find this closed instance in the static field.
            ReflectionHelpers.setStaticField(StartBluetoothScan.class, "bluetooth", null);
        }
    }

    /** A page of these elements, served by the stand-in and opened from the start page. */
    private Activity openPage(String name, String... elements) throws Exception {
        // The Page header line comes first, then one element per line; the file is written before
        // launch so the server can serve it on request.
        Files.write(server.getRoot().resolve("pages/" + name + ".page"),
                ("Page url=" + name + " fg=000000 bg=FFFFFF bitmap=1\n" + String.join("\n", elements))
                        .getBytes("UTF-8"));
        // Waits up to 20 s for the launch to lead to the start page.
        Activity start = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; server log " + server.log, start);
        ((ActivityDataMethodImpl) start).getData(name, 1);
        Activity page = PageServerSupport.followReply(start, 20000);
        assertNotNull("no page " + name + "; server log " + server.log, page);
        return page;
    }

    /**
     * Depth-first search for the first view of the type whose text equals text; a null text
     * matches any view of the type. A non-null text needs a TextView type, because the view is
     * cast to TextView.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        // Children are tried in order and the first match returns, so the result is the first
        // match in pre-order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views added to the window manager: the page's floating windows and overlays. */
    private static List<View> windows(Context context) {
        // Robolectric's window manager shadow keeps the views added through addView, which is
        // where the set_menu popup and service overlays live rather than in the activity's view
        // tree.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Calls value until it gives something other than null or Boolean.FALSE, or until the timeout
     * passes, running queued main-looper tasks and sleeping 20 ms between calls. It returns the
     * last value, so a Boolean condition comes back true, or false after the timeout, for the
     * caller to assert.
     */
    private static <T> T await(java.util.concurrent.Callable<T> value, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        T found = value.call();
        while ((found == null || Boolean.FALSE.equals(found)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            found = value.call();
        }
        return found;
    }

    @Test
    public void pageHintPlaysTheBadSoundAndVibrates() throws Exception {
        final Activity page = openPage("hint", "Hint method=9 time=3 delay=0 count=1 name=alarm");
        // The page's mediaPlayAndShockRunnble field is set once the hint has started, so polling
        // it tells when sound and vibration can be checked.
        Object player = await(() -> ReflectionHelpers.getField(page, "mediaPlayAndShockRunnble"), 10000);
        assertNotNull("no hint started", player);
        final SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        // Reports the beepbad load as finished to the pool's load listener, so code waiting for
        // the load can go on to play it.
        shadowOf(pool).notifyResourceLoaded(R.raw.beepbad, true);
        assertTrue(await(() -> shadowOf(pool).wasResourcePlayed(R.raw.beepbad), 10000));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration may start after the sound, so the shadow vibrator's last duration is
        // polled until it is 300 ms.
        assertTrue("no 300 ms vibration", await(() -> shadowOf(vibrator).getMilliseconds() == 300, 10000));
    }

    @Test
    public void menuKeyOpensTheSetMenuWhoseItemsReconnectTheScannerAndOpenSettingsAboutAndExit() throws Exception {
        Activity page = openPage("plain", "Text mode=0 size=1 x=1 y=1 value=Title visible=0 disable=0");
        // The saved MAC and the enabled adapter give the reconnect item a scanner to connect to.
        app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit().putString("bluetooth_mac", MAC).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<String> items = new ArrayList<>();
        // Each round reopens the menu with the menu key and clicks item i, so items 0 to 3 are
        // clicked in order.
        for (int i = 0; i < 4; i++) {
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            ListView list = null;
            for (View view : windows(page)) {
                // The first window holding list_set_menu is kept; later windows do not replace it.
                list = list != null ? list : (ListView) view.findViewById(R.id.list_set_menu);
            }
            assertNotNull("no set_menu", list);
            // The adapter builds row i afresh, and clicking that row's item_text runs the item's
            // handler.
            TextView item = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_text);
            items.add(item.getText().toString());
            item.performClick();
            // Lets work posted by the click run before the next key press reopens the menu.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The four labels are compared, in click order, in the List's toString form.
        assertEquals("[" + app.getString(R.string.main_menu_recnt_scanner) + ", " + app.getString(R.string.main_menu_set)
                + ", " + app.getString(R.string.main_menu_about) + ", " + app.getString(R.string.main_menu_exit) + "]",
                items.toString());
        // The expected toast is the connect-success string formatted with MAC; it is polled
        // because the connection ends off the main thread.
        String connected = app.getString(R.string.scanner_connect_suc, MAC);
        assertEquals(connected, await(() -> connected.equals(ShadowToast.getTextOfLatestToast()) ? connected
                : null, 10000));
        // The second item's settings screen is started with fromMenu set to true.
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(SetMainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("fromMenu", false));
        boolean about = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            about |= dialog instanceof CopyRightDialog && dialog.isShowing();
        }
        assertTrue("about dialog not shown", about);
        // The exit item was clicked last, so its confirmation is the latest dialog shown.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(app.getString(R.string.sure_exit), shadowOf(exit).getMessage().toString());
        // the options menu, when the action bar shows, opens the same settings screen
        shadowOf(page).clickMenuItem(R.id.menu_set);
        // clickMenuItem calls the activity's options-menu handler with menu_set.
        assertEquals(SetMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void f6KeyOfAnMc95ClicksTheF6Button() throws Exception {
        // Saved before the page opens, because the test expects the mc95 key handling to apply to
        // F6.
        app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit().putString("scanner_type", "mc95").commit();
        Activity page = openPage("keys",
                "Button mode=0 size=1 x=1 y=1 value=F6 key=f type=1 url=reply?key=F6 width=8 visible=0 disable=0",
                "Button mode=0 size=1 x=1 y=2 value=Shift key=S type=1 url=reply?key=Shift width=8 visible=0 disable=0");
        // Only the key-up event is sent, and that alone must lead to the F6 button's reply
        // request.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F6));
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "reply?key=", 10000));
        // Checks the last logged request, so a Shift press that followed F6 would fail here.
        assertTrue(server.log.toString(), server.log.get(server.log.size() - 1).startsWith("page reply?key=F6&"));
    }

    @Test
    public void monitorButtonStartsTheServiceThatShowsItsOverlay() throws Exception {
        // Lets the service pass the overlay permission check before adding its window.
        ShadowSettings.setCanDrawOverlays(true);
        Activity page = openPage("monitor",
                "Button mode=0 size=1 x=1 y=1 value=Monitor type=105 url=monitor width=8 visible=0 disable=0");
        // The type=105 button, found by its label, starts the monitor service.
        find(page.getWindow().getDecorView(), android.widget.Button.class, "Monitor").performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the recorded
        // intent and created here.
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class, intent).create();
        try {
            // Polls the app's window manager views until an overlay's cpuRate_text shows text
            // starting with "CPU:".
            TextView cpu = await(() -> {
                for (View view : windows(app)) {
                    TextView text = view.findViewById(R.id.cpuRate_text);
                    if (text != null && text.getText().toString().startsWith("CPU:")) {
                        return text;
                    }
                }
                return null;
            }, 10000);
            assertNotNull("no overlay", cpu);
        } finally {
            // In finally so the service is destroyed even when the overlay assertion fails.
            service.destroy();
        }
    }
}
