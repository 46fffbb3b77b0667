/*
 * Robolectric tests of a page whose Pay button has the pos_func type: pressing it makes the app
 * talk to the PosTerminal listed in pos_list, and the outcome is sent on in the request to the
 * button's url, paid. setUp starts the page server and terminal, grants phone-state permissions,
 * saves pos_list and writes pay.page, whose Input supplies the amount 12.34. pay() opens that page
 * from the start page, clicks Pay and waits for the paid request. The tests then check the
 * messages the terminal received, the paid request, and, when the handshake is refused, the
 * notification the app posts.
 */
package jp.co.cylano.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devices.PosTerminal;
import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** pos_func: a page's pay button runs the payment on the POS terminal stand-in listed in pos_list. */
@RunWith(RobolectricTestRunner.class)
public class PosPaymentTest {
    private PageServer server;
    private GlobeApplication app;
    private PosTerminal terminal;

    @Before
    public void setUp() throws Exception {
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // Port 0 lets the system pick a free port, which getPort gives to pos_list.
        terminal = new PosTerminal(0);
        // communicationToPos reads the device id as the terminal id
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        // pos_list holds the terminal as host:port and must be saved before pay() opens the page.
        app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit()
                .putString("pos_list", "127.0.0.1:" + terminal.getPort()).commit();
        // The Input's default of 12.34 is the amount paid. The Button's type is read from
        // pos_func, so the page carries the value the app's resources define.
        Files.write(server.getRoot().resolve("pages/pay.page"), ("Page url=pay fg=000000 bg=FFFFFF bitmap=1\n"
                + "Input mode=0 size=1 x=1 y=1 endy=1 type=10 len1=10 param=pos default=12.34 fg=000000 bg=FFFFFF width=10\n"
                + "Button mode=0 size=1 x=1 y=3 value=\"Pay\" type=" + app.getString(R.string.pos_func)
                + " url=paid fg=FFFFFF bg=3366CC width=8\n").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
        terminal.stop();
    }

    private void pay() throws Exception {
        Activity start = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull(server.log.toString(), start);
        ((ActivityDataMethodImpl) start).getData("pay", start);
        Activity page = PageServerSupport.followReply(start, 20000);
        assertNotNull(server.log.toString(), page);
        // The Pay button is found by its label in the page's view tree.
        find(page.getWindow().getDecorView(), "Pay").performClick();
        // The paid request comes back even when the handshake is refused, so pay() serves every
        // test.
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "paid?pos=", 30000));
    }

    /**
     * Depth-first search for the first TextView, Button included, whose text equals text exactly;
     * returns null when none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void paymentResultGoesIntoTheNextRequest() throws Exception {
        pay();
        // Two messages reach the terminal: the handshake first, then the payment. The payment
        // starts with 01: and ends with 12.34 as twelve digits, 000000001234.
        assertEquals(terminal.received.toString(), 2, terminal.received.size());
        assertTrue(terminal.received.get(1), terminal.received.get(1).startsWith("01:") && terminal.received.get(1).endsWith(":000000001234"));
        // The first logged paid request holds the terminal's answer: STANDIN, 000001 and the
        // terminal's host.
        String request = server.log.stream().filter(l -> l.contains("paid?pos=")).findFirst().get();
        assertTrue(request, request.contains("STANDIN") && request.contains("000001") && request.contains("127.0.0.1"));
        // the reference number the terminal gave is passed on
        assertTrue(request, request.contains(":R000001:"));
    }

    @Test
    public void answerArrivingInTwoPiecesStillPays() throws Exception {
        // The terminal then sends each answer in two writes, which the app must join before
        // reading it.
        terminal.splitReplies = true;
        pay();
        assertEquals(terminal.received.toString(), 2, terminal.received.size());
        String request = server.log.stream().filter(l -> l.contains("paid?pos=")).findFirst().get();
        assertTrue(request, request.contains("STANDIN") && request.contains("000001"));
    }

    @Test
    public void refusedHandshakeShowsThePosError() throws Exception {
        terminal.refuseHandshake = true;
        pay();
        // Only the handshake arrives; no payment message follows the refusal.
        assertEquals(terminal.received.toString(), 1, terminal.received.size());
        // Runs the posted work that shows the notification before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.pos_notifation_dispose_complete), String.valueOf(shown.tickerText));
        // The notification's content view is inflated so the re_code text can be read; the
        // expected text is pos_notifation_reno formatted with y1.
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.pos_notifation_reno, "y1"),
                ((TextView) view.findViewById(R.id.re_code)).getText().toString());
    }
}
