package jp.talrelin.solomonocrdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZzOcrDemoSmokeTmp {
    static void sub(Activity from) throws Exception {
        Intent e = shadowOf(from).getNextStartedActivity();
        if (e == null) { System.out.println("SMOKE   sub: nothing started"); return; }
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(e.getComponent().getClassName()), e).setup().get();
        System.out.println("SMOKE OK   sub -> " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing());
    }

    @Test
    public void open() throws Exception {
        ShadowBuild.setModel("DT-X400");
        Activity main = Robolectric.buildActivity(OcrReadActivity.class, new Intent()).setup().get();
        System.out.println("SMOKE main finishing=" + main.isFinishing());
        int[] items = { R.id.item_information, R.id.item_license, R.id.item_setting_load, R.id.item_command, R.id.item_2dcode_command,
            R.id.item_menu_all, R.id.item_menu_default, R.id.item_menu_ocr_image, R.id.item_menu_ocr_generic, R.id.item_menu_ocr_expiration,
            R.id.item_menu_ocr_rows, R.id.item_menu_ocr_group };
        for (int id : items) {
            String name = main.getResources().getResourceEntryName(id);
            try {
                shadowOf(main).clickMenuItem(id);
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next == null) { System.out.println("SMOKE " + name + " started nothing"); continue; }
                Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                Activity a = Robolectric.buildActivity(c, next).setup().get();
                System.out.println("SMOKE OK " + name + " -> " + c.getSimpleName() + " finishing=" + a.isFinishing());
                if (a instanceof MenuOcrGenericActivity || a instanceof MenuOcrRowsActivity) {
                    shadowOf(a).clickMenuItem(R.id.item_edit_format);
                    Intent e = shadowOf(a).getNextStartedActivity();
                    Activity ea = Robolectric.buildActivity((Class<Activity>) Class.forName(e.getComponent().getClassName()), e).setup().get();
                    System.out.println("SMOKE OK   edit -> " + ea.getClass().getSimpleName() + " finishing=" + ea.isFinishing());
                    ea.findViewById(R.id.button_edit_format_add).performClick();
                    sub(ea);
                }
                if (a instanceof MenuOcrGroupActivity) {
                    a.findViewById(R.id.button_ocr_group_add).performClick();
                    sub(a);
                }
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                System.out.println("SMOKE FAIL " + name + " " + r);
                for (StackTraceElement e : r.getStackTrace()) { if (e.getClassName().startsWith("jp.") || e.getClassName().startsWith("com.selnenix")) { System.out.println("   at " + e); } }
            }
        }
    }
}
