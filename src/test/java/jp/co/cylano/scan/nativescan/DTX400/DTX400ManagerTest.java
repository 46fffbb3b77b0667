/*
 * Runs the app end to end under Robolectric. It poses as a DT-X400 and writes a licence file under
 * external storage. A local PageServer serves one page whose Input carries barcode=3:ocr.xml. The
 * test launches the app against that server, waits for the start page, calls setInputEnable(3) and
 * pumps the main looper until the licence-refusal toast appears. The @After method releases the
 * manager's OCR and stops the server.
 */
package jp.co.cylano.scan.nativescan.DTX400;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * On a DT-X400 the OCR Input turns on DTX400Manager's OCR, whose licence check refuses the licence
 * file; the refusal is reported to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class DTX400ManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PageServer server;

    /**
     * Runs even after a failed test. The cast throws if the app chose a scan manager other than
     * DTX400Manager.
     */
    @After
    public void stop() {
        ((DTX400Manager) ((GlobeApplication) RuntimeEnvironment.getApplication()).getNativeScanManager()).releaseOcr();
        // Null when the test failed before creating the server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void ocrLicenceRefusalIsReported() throws Exception {
        // Set before launching, so the later check that the scan manager is a DTX400Manager can
        // hold.
        ShadowBuild.setModel("DT-X400");
        File htClient = new File(Environment.getExternalStorageDirectory(), "htClient");
        htClient.mkdirs();
        // The licence check is expected to refuse this content; the test waits for that refusal.
        Files.write(new File(htClient, "fft_license.txt").toPath(), "0123-4567-89AB-CDEF".getBytes("UTF-8"));
        Path root = folder.getRoot().toPath();
        Files.createDirectories(root.resolve("pages"));
        // A Page header line plus one Input whose barcode=3:ocr.xml parameter is the OCR field.
        Files.write(root.resolve("pages/index.page"), ("Page url=index fg=000000 bg=FFFFFF bitmap=1\n"
                + "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=20 param=lot bar=7 barcode=3:ocr.xml width=12\n").getBytes("UTF-8"));
        PageServerSupport.resetSingletons();
        // the manager is a process-wide singleton: another test's may hold that test's application
        org.robolectric.util.ReflectionHelpers.setStaticField(DTX400Manager.class, "manager", null);
        // Port 0 lets the system pick a free port.
        server = new PageServer(0, root);
        GlobeApplication app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // Waits up to 20000 ms for the launch reply; null means no page came, which the next
        // assertion reports together with the server log.
        Activity page = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; server log " + server.log, page);
        assertTrue(app.getNativeScanManager() instanceof DTX400Manager);

        BaseActivity base = (BaseActivity) page;
        assertNotNull(base.onfoucsInput);
        // The toast can appear after this call returns, so the loop below waits for it.
        base.setInputEnable(3);
        String refusal = app.getString(R.string.verify_license);
        // Polls for at most 10 s. Each turn idles the main looper so posted toasts get shown, then
        // sleeps 20 ms so background threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowToast.showedToast(refusal) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no licence refusal shown", ShadowToast.showedToast(refusal));
    }
}
