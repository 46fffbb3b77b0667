package jp.talrelin.solomon.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * On a DT-X400 model the OCR decoder is built, and its licence check refuses every licence file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolomonDecoderOcrLicenseTest {

    @Test
    public void licenceIsRefusedOnTheItG400() throws Exception {
        ShadowBuild.setModel("IT-G400");
        Application app = RuntimeEnvironment.getApplication();
        SolomonDecoderOcr decoder = new SolomonDecoderOcr(app);
        try {
            assertFalse(decoder.isVerifiedLicense());
            File license = new File(app.getFilesDir(), "licence.txt");
            try (FileWriter w = new FileWriter(license)) {
                w.write("0123-4567-89AB-CDEF");
            }
            try {
                decoder.verifyLicense(license.getPath());
                fail("a licence was accepted");
            } catch (IllegalArgumentException e) {
                assertFalse(decoder.isVerifiedLicense());
            }
        } finally {
            decoder.release();
        }
    }
}
