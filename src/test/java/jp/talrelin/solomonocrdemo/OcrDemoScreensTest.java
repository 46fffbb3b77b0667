/*
 * Drives the OCR demo app under Robolectric on a DT-X400: it opens every menu screen from the OCR
 * screen, follows the format editor chain, saves the settings and loads them back from a picked
 * path. It then feeds edited copies of the saved file to the shared decoder. The helpers tie these
 * steps together: open() follows the intent each click started, and refusedLoad() checks that a
 * bad file leaves the threshold set earlier untouched.
 */
package jp.talrelin.solomonocrdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jp.talrelin.solomon.sdk.SolomonMenuGeneric;
import jp.talrelin.solomon.sdk.SolomonMenuGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * On a DT-X400 the OCR screen opens, each screen of its menu opens from it, and its saved settings
 * load back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrDemoScreensTest {

    @Test
    public void eachMenuScreenOpensFromTheOcrScreen() throws Exception {
        // The model is set before the activity is built, so the model is already in place from the
        // activity's first lifecycle call.
        ShadowBuild.setModel("DT-X400");
        ActivityController<OcrReadActivity> controller = Robolectric.buildActivity(OcrReadActivity.class, new Intent()).setup();
        Activity ocr = controller.get();
        assertFalse(ocr.isFinishing());
        // Each row pairs a menu item id of the OCR screen with the activity class its click must
        // start.
        Object[][] menu = {
            { R.id.item_information, InformationActivity.class }, { R.id.item_license, OpenFileActivity.class },
            { R.id.item_2dcode_command, CodeCommandActivity.class }, { R.id.item_menu_all, MenuAllActivity.class },
            { R.id.item_menu_default, MenuDefaultActivity.class }, { R.id.item_menu_ocr_image, MenuOcrImageActivity.class },
            { R.id.item_menu_ocr_expiration, MenuOcrExpirationActivity.class }, { R.id.item_menu_ocr_rows, MenuOcrRowsActivity.class },
            { R.id.item_menu_ocr_group, MenuOcrGroupActivity.class }, { R.id.item_menu_ocr_generic, MenuOcrGenericActivity.class } };
        // screen keeps the last screen opened, the generic OCR menu, which is the screen the
        // format editor is then opened from.
        Activity screen = null;
        for (Object[] item : menu) {
            shadowOf(ocr).clickMenuItem((Integer) item[0]);
            screen = open(ocr, (Class<?>) item[1]);
        }
        shadowOf(screen).clickMenuItem(R.id.item_edit_format);
        Activity edit = open(screen, EditFormatActivity.class);
        edit.findViewById(R.id.button_edit_format_add).performClick();
        open(edit, BuildFormatActivity.class);

        // the saved settings, with a group that has no characters, are loaded back from a folder
        // whose name holds a space
        SolomonMenuGroup group = OcrReadActivity.GetSolomonDecoderOcr().menuGroup();
        group.addGroup("none", new String[0]);
        OcrReadActivity.GetSolomonDecoderOcr().setMenuGroup(group);
        // Saving writes solomon_ocr.ini at the root of external storage, and the lines below copy
        // it from there.
        shadowOf(ocr).clickMenuItem(R.id.item_setting_save);
        File picked = new File(Environment.getExternalStorageDirectory(), "OCR settings/solomon_ocr.ini");
        picked.getParentFile().mkdirs();
        Files.copy(new File(Environment.getExternalStorageDirectory(), "solomon_ocr.ini").toPath(), picked.toPath());
        shadowOf(ocr).clickMenuItem(R.id.item_setting_load);
        // A file picker is stood in for by answering the started intent with RESULT_OK and the
        // path in the "file_path" extra.
        shadowOf(ocr).receiveResult(shadowOf(ocr).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("file_path", picked.getPath()));
        assertEquals("Succeeded in loading setting.", ShadowToast.getTextOfLatestToast());

        // a file with a fixed length but no format, or with a threshold out of range, is refused
        // and leaves the settings as they were
        String saved = new String(Files.readAllBytes(picked.toPath()));
        SolomonMenuGeneric generic = OcrReadActivity.GetSolomonDecoderOcr().menuGeneric();
        // A threshold of 7 marks the current settings, so refusedLoad() can tell that a rejected
        // file changed nothing.
        generic.setThreshold(7);
        OcrReadActivity.GetSolomonDecoderOcr().setMenuGeneric(generic);
        refusedLoad(picked, saved.replaceFirst("<IsEnabledVariableLength>true", "<IsEnabledVariableLength>false"));
        refusedLoad(picked, saved.replaceFirst("<Threshold>5", "<Threshold>12"));
        controller.destroy();
    }

    /**
     * Overwrites the file and expects load() to throw IOException, then checks that the threshold
     * is still 7.
     */
    private static void refusedLoad(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes());
        try {
            OcrReadActivity.GetSolomonDecoderOcr().load(file.getPath());
            fail("an invalid file was loaded");
        } catch (IOException e) {
            // refused
        }
        assertEquals(7, OcrReadActivity.GetSolomonDecoderOcr().menuGeneric().threshold());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, Class<?> expected) {
        // Takes the intent the last click started, checks its target class, and builds that
        // activity through its full setup so it can be clicked on next.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity((Class<Activity>) expected, next).setup().get();
        assertFalse(expected.getSimpleName(), screen.isFinishing());
        return screen;
    }
}
