package jp.co.cylano.ht;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.HTDialogActivity;
import pageserver.PageServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against the page server stand-in (stubs/pageserver), as the start command and the
 * io job tests do: start the stand-in on a free loopback port, point the app's own "setAddress"
 * settings at it, launch HTActivity and follow the activities its replies start.
 */
public final class PageServerSupport {

    private PageServerSupport() {
    }

    /** The stand-in on a free 127.0.0.1 port, serving a copy of stubs/pageserver's pages and files. */
    public static PageServer startServer() throws Exception {
        Path root = Files.createTempDirectory("pageserver");
        for (String folder : new String[] {"pages", "files"}) {
            Path from = Paths.get("stubs/pageserver", folder);
            Files.createDirectories(root.resolve(folder));
            try (DirectoryStream<Path> files = Files.newDirectoryStream(from)) {
                for (Path file : files) {
                    Files.copy(file, root.resolve(folder).resolve(file.getFileName().toString()));
                }
            }
        }
        return new PageServer(0, root);
    }

    /** Clears the app-wide singletons that outlive one Robolectric application. */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(SocketClient.class, "socketClient", null);
        ReflectionHelpers.setStaticField(BackGroundManager.class, "manager", null);
    }

    /** Writes the settings the settings screens write: address, port, request type TCP, download folder. */
    public static void pointAt(Context app, PageServer server) {
        app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit()
                .putString("address", "127.0.0.1")
                .putString("port", String.valueOf(server.getPort()))
                .putString("request_type", "TCP")
                .putString("content_code", "utf-8")
                .putString("file_download", new File(app.getFilesDir(), "htClient").getPath() + "/")
                .putString("file_upload", new File(app.getFilesDir(), "upload").getPath() + "/")
                .commit();
    }

    /** HTActivity started as the launcher starts it, with no extras. */
    public static Activity launch(Context app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, HTActivity.class.getName());
        return Robolectric.buildActivity(HTActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper until the given activity starts the next page (the reply's restart),
     * then creates that activity; null when none is started within the timeout.
     */
    public static Activity followReply(Activity from, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> controller =
                        HTDialogActivity.class.getName().equals(next.getComponent().getClassName())
                                ? Robolectric.buildActivity(HTDialogActivity.class, next)
                                : Robolectric.buildActivity(HTActivity.class, next);
                Activity page = controller.setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return page;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits until the server has logged a line containing the text. */
    public static boolean awaitLog(PageServer server, String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            synchronized (server) {
                for (String line : server.log) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return false;
    }

    /** Every view under root that shows text, as "ClassName: text", depth first. */
    public static void collectTexts(View root, List<String> out) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(root.getClass().getSimpleName() + ": " + ((TextView) root).getText());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
