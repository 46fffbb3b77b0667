/*
 * Drives the settings screens the way a user does and checks what they store in the "setAddress"
 * preferences and how the app uses it. Values entered on the communication screen are saved;
 * backing out through the menu restarts HTActivity, which opens a connection to the saved address
 * and port. Bad input is refused by the preference listeners and leaves stored values as they
 * were. The chosen encoding reaches GlobeApplication, and a comma-separated QR result fills all
 * four settings.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences setAddress() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setAddress", Context.MODE_PRIVATE);
    }

    /** Types a value into an EditTextPreference's own dialog and presses OK, as a user does. */
    private static void enter(EditTextPreference pref, String value) {
        // onClick is not public, so it is called reflectively to open the preference's own dialog.
        ReflectionHelpers.callInstanceMethod(pref, "onClick");
        pref.getEditText().setText(value);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the OK click run, so the value is stored before the test
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void communicationSettingIsSavedAndTheRestartedLauncherConnectsWithIt() throws Exception {
        // The socket listens on the loopback address on a free port. The timeout makes accept fail
        // after 20 s if HTActivity never connects, instead of blocking forever.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout((int) TimeUnit.SECONDS.toMillis(20));
            ActivityController<SetComminication> screen = Robolectric.buildActivity(SetComminication.class).setup();
            SetComminication comm = screen.get();
            enter((EditTextPreference) comm.findPreference("address"), "127.0.0.1");
            enter((EditTextPreference) comm.findPreference("port"), String.valueOf(server.getLocalPort()));
            assertEquals("127.0.0.1", setAddress().getString("address", null));
            assertEquals(String.valueOf(server.getLocalPort()), setAddress().getString("port", null));

            // back: the menu comes back with reboot, and its back restarts the launcher
            comm.onBackPressed();
            Intent toMenu = shadowOf(comm).getNextStartedActivity();
            assertEquals(SetMainActivity.class.getName(), toMenu.getComponent().getClassName());
            assertTrue(toMenu.getBooleanExtra("reboot", false));
            SetMainActivity menu = Robolectric.buildActivity(SetMainActivity.class, toMenu).setup().get();
            menu.onBackPressed();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent toLauncher = shadowOf(menu).getNextStartedActivity();
            assertEquals(HTActivity.class.getName(), toLauncher.getComponent().getClassName());

            // Setting up the launcher makes it connect to the saved address and port, so an
            // accepted connection proves the settings were used.
            Robolectric.buildActivity(HTActivity.class, toLauncher).setup();
            try (Socket client = server.accept()) {
                assertTrue(client.isConnected());
            }
        }
    }

    @Test
    public void communicationRefusesABadAddressAndAGroupOutOfRange() {
        SetComminication comm = Robolectric.buildActivity(SetComminication.class).setup().get();
        // Known values are stored first, so the test can show that refused changes leave them as
        // they were.
        setAddress().edit().putString("address", "127.0.0.1").putString("ht_group", "5").commit();
        EditTextPreference address = (EditTextPreference) comm.findPreference("address");
        assertFalse(address.getOnPreferenceChangeListener().onPreferenceChange(address, "not an address!"));
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        EditTextPreference group = (EditTextPreference) comm.findPreference("ht_group");
        // 10000 is refused as a group number, and 99999999999 is refused for both group and port.
        assertFalse(group.getOnPreferenceChangeListener().onPreferenceChange(group, "10000"));
        assertFalse(group.getOnPreferenceChangeListener().onPreferenceChange(group, "99999999999"));
        EditTextPreference port = (EditTextPreference) comm.findPreference("port");
        assertFalse(port.getOnPreferenceChangeListener().onPreferenceChange(port, "99999999999"));
        assertEquals("127.0.0.1", setAddress().getString("address", null));
        assertEquals("5", setAddress().getString("ht_group", null));
    }

    @Test
    public void codeScreenEncodingReachesTheApplication() {
        SetCode screen = Robolectric.buildActivity(SetCode.class).setup().get();
        ListPreference code = (ListPreference) screen.findPreference("content_code");
        // The listener accepting "gbk" does not store it by itself; setValue is what writes it to
        // the preferences.
        assertTrue(code.getOnPreferenceChangeListener().onPreferenceChange(code, "gbk"));
        code.setValue("gbk");
        assertEquals("gbk", setAddress().getString("content_code", null));

        // Starting HTActivity loads the stored encoding into the application, where getCode
        // returns it.
        Robolectric.buildActivity(HTActivity.class).setup();
        assertEquals("gbk", ((GlobeApplication) RuntimeEnvironment.getApplication()).getCode());
    }

    @Test
    public void qrCodeFillsAddressPortGroupAndEncoding() {
        SetMainActivity menu = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        menu.openCameraScanner();
        menu.handlerResult(new Result("127.0.0.1,9100,12,ms932", null, null, BarcodeFormat.QR_CODE), null);
        SharedPreferences prefs = setAddress();
        assertEquals("127.0.0.1", prefs.getString("address", null));
        assertEquals("9100", prefs.getString("port", null));
        assertEquals("12", prefs.getString("ht_group", null));
        assertEquals("ms932", prefs.getString("content_code", null));
    }
}
