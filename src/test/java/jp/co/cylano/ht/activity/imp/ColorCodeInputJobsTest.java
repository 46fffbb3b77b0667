/*
 * Checks that a served page's colour-code Input starts its reading screen as soon as the page is
 * built, with the Input's bar type choosing which screen. Each test writes a one-Input start page
 * into a temporary folder, starts a PageServer on it, points the application at that server and
 * follows the launch to the drawn page. The test then takes the activity that page started for a
 * result, builds it by hand and drives it. Read IDs are fed back into the page as its result,
 * while the CC screen's refused activation is dismissed into a cancelled result.
 */
package jp.co.cylano.ht.activity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.ccsdk.ccservice.LicenseManager;
import com.selnenix.sdk.MovieActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.zaldafen.samplecbr.CCIdListAdapter;
import jp.zaldafen.samplecbr.ColorBitActivity;
import jp.zaldafen.samplecbr.R;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A served page's colour-code Input opens its reading screen once the page is built: bar 9 the
 * ColorBit screen, whose IDs return into the Input, and bar 8 the CC screen, which stays behind
 * its refused activation.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCodeInputJobsTest {

    /**
     * Gives each test its own folder, so the page file written by one test is never served to
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PageServer server;

    @After
    public void stop() {
        // The guard is needed because startPage may fail before a server exists, and then there is
        // nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** The start page the server serves: one Input of the given bar type, of a format (9) that takes any text. */
    private Activity startPage(int bar) throws Exception {
        // The page file must be written before the server and the launch that fetches it are
        // started.
        Path root = folder.getRoot().toPath();
        Files.createDirectories(root.resolve("pages"));
        Files.write(root.resolve("pages/index.page"), ("Page url=index fg=000000 bg=FFFFFF bitmap=1\n"
                + "Input mode=0 size=1 x=1 y=1 endy=1 type=0 format=9 len1=20 param=code bar=" + bar + " width=12\n").getBytes("UTF-8"));
        // Singletons are reset before the new server starts and the application is pointed at it,
        // so each test begins from the same state.
        PageServerSupport.resetSingletons();
        server = new PageServer(0, root);
        GlobeApplication app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        Activity page = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        // On failure, the server's request log is put in the message, to show whether the page was
        // ever asked for.
        assertNotNull("no start page; server log " + server.log, page);
        return page;
    }

    /**
     * For bar 9 the page starts ColorBitActivity with request code 10, and the IDs added to its
     * list come back into the Input joined by commas, in the order added: 7 then 12 gives "7,12".
     */
    @Test
    public void colorBitInputOpensTheColorBitScreenAndItsIdsLandInTheInput() throws Exception {
        Activity page = startPage(9);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ColorBitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);

        ColorBitActivity colorBit = Robolectric.buildActivity(ColorBitActivity.class, started.intent).setup().get();
        CCIdListAdapter read = (CCIdListAdapter) ((ListView) colorBit.findViewById(R.id.ccIdList)).getAdapter();
        read.addItem("7");
        read.addItem("12");
        colorBit.findViewById(R.id.select).performClick();
        assertEquals(ColorBitActivity.RESULT_SELECT, shadowOf(colorBit).getResultCode());

        // The page only receives the result once the main looper is idled; until then the Input
        // has not been refilled.
        shadowOf(page).receiveResult(started.intent, shadowOf(colorBit).getResultCode(), shadowOf(colorBit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7,12", find(page.getWindow().getDecorView(), EditText.class).getText().toString());
    }

    /**
     * For bar 8 the page starts MovieActivity, which asks for activation, shows a refusal message
     * after the neutral button is pressed, and on the negative button finishes with
     * RESULT_CANCELED.
     */
    @Test
    public void ccInputOpensTheMovieScreenWhichShowsItsActivationRefusal() throws Exception {
        ComponentName service = new ComponentName("org.example.ccservice", "org.example.ccservice.LicenseService");
        // A service is registered whose intent filter has LicenseManager's class name as its
        // action, so that an intent with that action resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(LicenseManager.class.getName()));
        Activity page = startPage(8);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MovieActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MovieActivity.REQUEST_CODE, started.requestCode);

        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, started.intent).setup().get();
        // Idling lets the activation dialog be shown, so that getLatestDialog returns it rather
        // than null.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog activation = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) activation.findViewById(com.selnenix.sdk.R.id.edit_product_id)).setText("P-0001");
        ((EditText) activation.findViewById(com.selnenix.sdk.R.id.edit_serial_no)).setText("S-0001");
        activation.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(com.selnenix.sdk.R.id.text_message);
        assertEquals("CCSDK stand-in: the licence is not activated", message.getText().toString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(movie.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(movie).getResultCode());
    }

    /**
     * Searches depth-first and returns the first view of the type, so when there are several
     * EditTexts the earliest in tree order wins; returns null if none matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
