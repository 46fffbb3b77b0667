/*
 * Runs the app's network jobs end to end against a local PageServer: drawing the start page,
 * submitting a form, downloading files, browsing folders, uploading, and saving and replaying
 * batch records. Before each test, singletons are reset, a server is started and the application
 * is pointed at it; after each test, the server is stopped. Most tests launch the app, follow the
 * reply to the drawn page and then act on it, asserting on the server's request log and on files
 * written by either side. Waits are bounded polls, so a job that never finishes fails after a
 * fixed time instead of hanging. The two UDP tests skip the page server: they act as the host
 * themselves on a loopback DatagramSocket, sending hand-built frames to UDPSocketClient.
 */
package jp.co.cylano.ht.activity.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import jp.co.cylano.entity.ItemEntity;
import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The io jobs, each through the app's own classes against the page server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PageServerJobsTest {

    /**
     * Read both by assertions (its log and root folder) and by stop, so it must be set in start
     * before any test runs.
     */
    private PageServer server;
    private GlobeApplication app;

    @Before
    public void start() throws Exception {
        // The order matters: singletons are reset before the server starts, and the application is
        // pointed at the server before any test launches it.
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity startPage() throws Exception {
        // Gives a launch 20000 to bring back its first page; a null page fails with the server
        // log, which shows how far the requests went.
        Activity page = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; server log " + server.log, page);
        return page;
    }

    private static List<String> texts(Activity page) {
        List<String> texts = new ArrayList<>();
        PageServerSupport.collectTexts(page.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * With a text given, the view is cast to TextView, so text should only be used with TextView
     * types; with null, the first view of the type in depth-first order is returned.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startPageIsDrawnFromTheServersPage() throws Exception {
        Activity page = startPage();
        assertTrue(texts(page).toString(), texts(page).toString().contains("Page server stand-in"));
        // The first logged request is the start page, fetched with the _si, _ri=1 and _cv query
        // parameters.
        String request = server.log.get(0);
        assertTrue(request, request.startsWith("page ?_si=") && request.contains("&_ri=1&") && request.contains("&_cv="));
    }

    @Test
    public void submitSendsTheFormValuesAndShowsTheReply() throws Exception {
        Activity page = startPage();
        find(page.getWindow().getDecorView(), EditText.class, null).setText("707");
        find(page.getWindow().getDecorView(), TextView.class, "Submit").performClick();
        Activity reply = PageServerSupport.followReply(page, 20000);
        assertNotNull("no reply page; server log " + server.log, reply);
        // The second logged request is the submit, with the typed value as the first query
        // parameter, e.g. "707" gives "page reply?code=707&...".
        assertTrue(server.log.toString(), server.log.get(1).startsWith("page reply?code=707&"));
        assertTrue(texts(reply).toString(), texts(reply).toString().contains("code=707"));
    }

    @Test
    public void fileDownloadSavesTheServersFile() throws Exception {
        Activity page = startPage();
        // batchFile stores the server's sample.txt under htClient/batch with the .hap extension,
        // so the test reads sample.hap.
        SocketClient.getInstall().batchFile("sample.txt", page);
        File saved = new File(app.getFilesDir(), "htClient/batch/sample.hap");
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "page sample.txt?", 10000));
        // The request arrives before the file is written, so this waits up to 100 × 50 ms = 5 s
        // for the file to appear.
        for (int i = 0; i < 100 && !saved.isFile(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(Files.readAllBytes(server.getRoot().resolve("files/sample.txt")), Files.readAllBytes(saved.toPath()));
    }

    /**
     * The browse page is opened once per style. Clicking its first item, the archive folder, must
     * end with the title "docs/archive" and a.txt listed; picking a.txt then downloads it into
     * htClient.
     */
    @Test
    public void fileBrowserOpensAFolderInBothStylesAndDownloadsThePickedFile() throws Exception {
        Path root = server.getRoot();
        Files.createDirectories(root.resolve("files/docs/archive"));
        Files.write(root.resolve("files/docs/archive/a.txt"), "archived bytes".getBytes("UTF-8"));
        Files.write(root.resolve("pages/archive.page"), ("Page url=archive bitmap=1\nFileBrowse x=1 y=1 hight=5 width=12"
                + " style=1 location=1 title=docs/archive url=index\nItem x=1 size=1 type=2 name=a.txt url=a.txt").getBytes("UTF-8"));
        Activity page = startPage();
        for (int style = 1; style <= 2; style++) {
            // browse.page is rewritten before each request, so the second round is served with
            // style=2.
            Files.write(root.resolve("pages/browse.page"), ("Page url=browse bitmap=1\nFileBrowse x=1 y=1 hight=5 width=12 style="
                    + style + " location=1 title=docs url=index\nItem x=1 size=1 type=1 name=archive url=archive").getBytes("UTF-8"));
            ((ActivityDataMethodImpl) page).getData("browse", page);
            page = PageServerSupport.followReply(page, 20000);
            ((ActivityDataMethodImpl) page).fileBrosewer.performItemClick(null, 0, 0);
            // With style 1 the folder click brings a new page, which must be followed; with style
            // 2 the same page is updated, so only the title is polled.
            if (style == 1) {
                page = PageServerSupport.followReply(page, 20000);
            }
            TextView title = page.findViewById(R.id.fileBrowse_title_context);
            // The title can change on the main looper after a background reply, so this idles and
            // sleeps up to 500 × 20 ms before asserting.
            for (int i = 0; i < 500 && !title.getText().toString().equals("docs/archive"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("style " + style + "; server log " + server.log, "docs/archive", title.getText().toString());
            assertEquals("a.txt", ((ItemEntity) ((ActivityDataMethodImpl) page).fileBrosewer.getmList().get(0).get("name")).getName());
        }
        File saved = new File(app.getFilesDir(), "htClient/a.txt");
        // Without this folder, the saved file has no parent directory to land in.
        saved.getParentFile().mkdirs(); // the download folder, as on the terminal
        ((ActivityDataMethodImpl) page).fileBrosewer.performItemClick(null, 0, 0);
        Intent properties = shadowOf(page).getNextStartedActivityForResult().intent;
        // Answering the properties screen with position 0 and index 2 is what makes the page
        // request /docs/archive/a.txt.
        shadowOf(page).receiveResult(properties, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra("index", 2));
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "page /docs/archive/a.txt?", 10000));
        // Waits until bytes arrive, up to 5 s, because the file may exist while still empty.
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("archived bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void uploadSendsTheFileAsAttachment() throws Exception {
        // The file to send is written under filesDir/upload before the upload page is loaded, and
        // the server stores what it receives in uploads/note.txt.
        Activity start = startPage();
        File note = new File(app.getFilesDir(), "upload/note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "upload body".getBytes("UTF-8"));
        ((ActivityDataMethodImpl) start).getData("upload", start);
        Activity upload = PageServerSupport.followReply(start, 20000);
        assertNotNull(server.log.toString(), upload);
        find(upload.getWindow().getDecorView(), TextView.class, "Upload").performClick();
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "upload reply?", 20000));
        assertEquals("upload body", new String(Files.readAllBytes(server.getRoot().resolve("uploads/note.txt")), "UTF-8"));
    }

    /**
     * A saved batch URL counts as one record; with isBatch set, the next page request replays it
     * and empties the queue, and a new record can then be saved.
     */
    @Test
    public void batchRecordIsSavedThenReplayedAndRemoved() throws Exception {
        Activity page = startPage();
        SocketClient client = SocketClient.getInstall();
        assertTrue(client.saveBatchURL("reply?uri=u1&code=B-1"));
        assertEquals(1, client.batchCount());
        app.isBatch = true;
        client.submitBatchURL();
        ((ActivityDataMethodImpl) page).assignGetData(false, null, "normal");
        Activity reply = PageServerSupport.followReply(page, 20000);
        assertNotNull(server.log.toString(), reply);
        String replay = server.log.get(server.log.size() - 1);
        assertTrue(replay, replay.startsWith("batch reply?uri=u1&code=B-1&_si=") && replay.contains("&_bi=") && replay.endsWith("L"));
        assertEquals(0, client.batchCount());
        assertTrue(client.saveBatchURL("file://menu"));
        assertEquals(1, client.batchCount());
    }

    /** One reply frame of total frames for the request of this ID, as the page server sends it over UDP. */
    private static byte[] udpFrame(int id, int total, int current, int flags, byte[] data) {
        // The frame is a 13-byte header, then the data, then a closing byte, so it is 14 bytes
        // longer than the data. The data length is split high and low: 300 bytes gives 1 and 44.
        byte[] frame = new byte[14 + data.length];
        frame[0] = 2;
        // Only the low byte of id is kept, so 200 is cast to the negative byte -56.
        frame[3] = (byte) id;
        frame[6] = (byte) total;
        frame[7] = (byte) current;
        frame[8] = (byte) flags;
        frame[11] = (byte) (data.length >> 8);
        frame[12] = (byte) data.length;
        System.arraycopy(data, 0, frame, 13, data.length);
        frame[frame.length - 1] = 3;
        return frame;
    }

    /**
     * The client first sends one byte so the host learns its address; the host then answers with a
     * single gzip-compressed frame carrying flag 8, and read returns 1 with the unzipped text.
     */
    @Test
    public void udpReplyWithTheCompressFlagIsUnzipped() throws Exception {
        try (DatagramSocket host = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            UDPSocketClient client = new UDPSocketClient("127.0.0.1", host.getLocalPort(), "UDP");
            client.sendMessage(new byte[] {1});
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            host.receive(request);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("udp page".getBytes("UTF-8"));
            }
            byte[] frame = udpFrame(0, 1, 1, 8, zipped.toByteArray());
            host.send(new DatagramPacket(frame, frame.length, request.getSocketAddress()));
            assertEquals(1, client.read());
            assertEquals("udp page", new String((byte[]) client.getMessage(), "UTF-8"));
            client.close();
        }
    }

    /**
     * With id 200 and 130 frames, the id, total and frame numbers above 127 are all negative as
     * signed bytes, and the client must still rebuild 130 data bytes in order.
     */
    @Test
    public void udpReplyOfManyFramesToARequestIdAbove127IsReadWhole() throws Exception {
        try (DatagramSocket host = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            UDPSocketClient client = new UDPSocketClient("127.0.0.1", host.getLocalPort(), "UDP");
            client.id.set(200);
            client.sendMessage(new byte[] {1});
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            host.receive(request);
            // read runs on its own thread because it blocks until all frames have arrived, while
            // this thread must keep sending frames and taking ACKs.
            Future<Integer> read = Executors.newSingleThreadExecutor().submit(() -> client.read());
            // With a 5 s timeout, a missing ACK fails the test instead of hanging it.
            host.setSoTimeout(5000);
            for (int i = 1; i <= 130; i++) {
                byte[] frame = udpFrame(200, 130, i, 2, new byte[] {(byte) i});
                host.send(new DatagramPacket(frame, frame.length, request.getSocketAddress()));
                host.receive(new DatagramPacket(new byte[64], 64)); // the client's ACK
            }
            assertEquals(1, (int) read.get(10, TimeUnit.SECONDS));
            byte[] reply = (byte[]) client.getMessage();
            assertEquals(130, reply.length);
            // The last frame's single byte was 130, so the final reply byte is 130 cast to a byte.
            assertEquals((byte) 130, reply[129]);
            client.close();
        }
    }
}
