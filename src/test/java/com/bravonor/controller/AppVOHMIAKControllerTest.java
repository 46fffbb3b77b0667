package com.bravonor.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The engines are built through the native stand-ins; the licence check refuses the key, so no
 * dialog engine is made and the dialog reports that instead of running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppVOHMIAKControllerTest {

    @Test
    public void licenceRefusalIsReportedAndNoDialogRuns() {
        AppVOHMIAKController controller = new AppVOHMIAKController(new Handler(Looper.getMainLooper()));
        controller.setContext(RuntimeEnvironment.getApplication());
        controller.createEngines("VOHMIAK_Sample/vohmiak_data_config.xml", "YOUR_VOHMIAK_KEY_STRING", true);
        controller.setScenario("/sdcard/VOHMIAKTutorialFiles/VOHMIAK_SCENARIO/VOHMIAKTutorial2.xml");
        controller.resumeDialog();
        shadowOf(Looper.getMainLooper()).idle();

        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppVOHMIAKController")) {
            logs += item.msg + "\n";
        }
        assertTrue(logs, logs.contains("ConstructEngine failed. Please check keyString."));
        assertTrue(logs, logs.contains("on API SetUpNewScenario, XDias engine isn't constructed."));
        assertTrue(logs, logs.contains("on API ExecuteDialog, XDias engine isn't constructed."));
    }
}
