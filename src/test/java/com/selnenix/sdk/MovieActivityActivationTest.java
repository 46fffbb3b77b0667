package com.selnenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.ccsdk.ccservice.LicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The colour-code screen stays behind CCSDK's licence: with the licence service installed, the
 * screen asks for activation, and the refusal shows in the activation dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MovieActivityActivationTest {

    @Test
    public void activationIsRefusedAndTheRefusalShows() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("org.example.ccservice", "org.example.ccservice.LicenseService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(LicenseManager.class.getName()));

        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class,
                new Intent().putExtra(MovieActivity.INPUT_NAME_TAG, "item")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_product_id)).setText("P-0001");
        ((EditText) dialog.findViewById(R.id.edit_serial_no)).setText("S-0001");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CCSDK stand-in: the licence is not activated",
                ((TextView) shown.findViewById(R.id.text_message)).getText().toString());
        assertNull(activity.getMoviePreview());
    }
}
