package jp.co.cylano.ht;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pageserver.PageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import jp.co.cylano.scan.ScannerStandIns;

/**
 * The program's start (no test; the plain test run leaves it out): starts the page server
 * stand-in on 127.0.0.1, points the app's "setAddress" settings at it, launches HTActivity through
 * GlobeApplication as the manifest declares them, follows the reply's restart of HTActivity, prints
 * what the first page drew and saves the screen to app/target/start-page.png.
 *
 *   mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dht.model=MODEL [-Dht.scan=CODE]]
 *
 * With ht.model the device model is set before the application starts, so BaseActivity picks that
 * model's built-in scanner; with ht.scan too, that code is handed to the model's scanner stand-in
 * (as Code 128) once the page is up, and the page is printed again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String model = System.getProperty("ht.model");
        if (model != null && !model.isEmpty()) {
            ShadowBuild.setModel(model);
        }
        PageServer server = PageServerSupport.startServer();
        try {
            System.out.println("start: page server stand-in on 127.0.0.1:" + server.getPort());
            android.app.Application app = RuntimeEnvironment.getApplication();
            PageServerSupport.pointAt(app, server);
            if (model != null && !model.isEmpty()) {
                ScannerStandIns.prepare();
            }
            Activity launcher = PageServerSupport.launch(app);
            Activity page = PageServerSupport.followReply(launcher, 30000);
            if (page == null) {
                System.out.println("start: no page came back; server log: " + server.log);
                return;
            }
            View screen = page.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            PageServerSupport.collectTexts(screen, texts);
            System.out.println("start: first page (" + page.getClass().getSimpleName() + ") drew:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            String scan = System.getProperty("ht.scan");
            if (model != null && !model.isEmpty() && scan != null && !scan.isEmpty()) {
                if (ScannerStandIns.handIn(page, model, scan, true)) {
                    ShadowLooper.idleMainLooper();
                    texts.clear();
                    PageServerSupport.collectTexts(screen, texts);
                    System.out.println("start: after " + model + " read \"" + scan + "\" the page shows:");
                    for (String text : texts) {
                        System.out.println("  " + text);
                    }
                } else {
                    System.out.println("start: " + model + " has no built-in scanner");
                }
            }
            savePng(screen, new File("app/target/start-page.png"));
        } finally {
            server.stop();
        }
    }

    private static void savePng(View screen, File file) throws Exception {
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen saved to " + file.getPath());
    }
}
