/*
 * Runs each page-script object end to end under Robolectric. Every test writes a page definition
 * and its script files into the page server's root, opens that page from the start page through
 * open, and then checks what the scripts left behind: entries in the application's session cache,
 * views, dialogs, toasts, shared preferences, local files, or requests seen by the page server or
 * by a local HttpServer. Script runs, callbacks and page drawing are all posted to the main
 * looper, so checks go through await, which idles that looper between polls. start and stop give
 * each test a fresh server and clear the static state the tests touch.
 */
package jp.co.cylano.ht.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.gps.GPSManager;
import jp.co.cylano.utils.ValueSet;
import jp.co.cylano.utils.scan.ZxingScanUtil;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs a page's scripts reach: each test serves a page whose ScriptFile settings name scripts
 * on the page server stand-in, opens it from the start page as the app does, and drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {

    /**
     * Page server started afresh for each test; its root receives the page and script files, and
     * its log records the requests the app made.
     */
    private PageServer server;
    /**
     * The Robolectric application, cast so tests can reach cacheData, where PageUtils.putSession
     * values end up.
     */
    private GlobeApplication app;

    @Before
    public void start() throws Exception {
        // Clears shared static state through PageServerSupport before this test's server starts
        // and the app is pointed at it.
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // A static field lives for the whole JVM, so GPSManager's manager is cleared here;
        // otherwise an instance built in an earlier test would be seen by this one.
        ReflectionHelpers.setStaticField(GPSManager.class, "manager", null);
    }

    @After
    public void stop() {
        // Tests that start their own HttpServer stop it in their own finally blocks; only the page
        // server is stopped here.
        server.stop();
    }

    /**
     * Serves the page (with "Setting name=ScriptFile" lines for the scripts) and the scripts,
     * opens it from the start page and waits until the page is drawn after its scripts ran.
     */
    private Activity open(String page, String... scripts) throws Exception {
        // The header line fixes the page's url at jobs, which matches the getData("jobs") request
        // below.
        StringBuilder body = new StringBuilder("Page url=jobs fg=000000 bg=FFFFFF bitmap=1\n");
        // Script i is served as files/job<i>.js and named by its own ScriptFile line, in argument
        // order; with two scripts the page lists job0.js and then job1.js, before any of the
        // page's own lines.
        for (int i = 0; i < scripts.length; i++) {
            body.append("Setting name=ScriptFile value=job").append(i).append(".js\n");
            Files.write(server.getRoot().resolve("files/job" + i + ".js"), scripts[i].getBytes("UTF-8"));
        }
        // The ScriptFile settings come first and the caller's page lines are appended after them,
        // all in pages/jobs.page.
        Files.write(server.getRoot().resolve("pages/jobs.page"), (body + page).getBytes("UTF-8"));
        // Launches the app and follows the reply to the start page, waiting up to 20000 ms.
        Activity start = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; server log " + server.log, start);
        ((ActivityDataMethodImpl) start).getData("jobs", start);
        // getData on the start page asks for jobs; this follows that reply to the new activity.
        Activity jobs = PageServerSupport.followReply(start, 20000);
        assertNotNull("no script page; server log " + server.log, jobs);
        // mScreenUIList is filled only once the page has been drawn, so tests begin after the
        // page's layout exists; the failure message carries the server log.
        assertTrue(server.log.toString(), await(() -> !((ActivityDataMethodImpl) jobs).mScreenUIList.isEmpty()));
        return jobs;
    }

    /**
     * Gives the page a text item with id title, so scripts can reach it through
     * PageUtils.findTextByID('title').
     */
    private static final String TITLE =
            "Text mode=0 size=1 x=1 y=1 value=\"Script page\" id=title fg=000000 bg=FFFFFF\n";

    /**
     * Unlike BooleanSupplier, this allows a condition to throw checked exceptions from inside a
     * lambda.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    private static boolean await(Condition condition) throws Exception {
        // 500 polls with 20 ms sleeps give the 10 s limit. The looper is idled before each check,
        // so posted work runs first. On timeout the method returns false and every caller wraps it
        // in assertTrue.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static TextView find(Activity page, String text) {
        return find(page.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first walk in child order. It matches the whole text exactly and returns the first
     * hit, or null when no TextView in the tree holds that text.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first EditText met in the same depth-first order. The pages here have exactly
     * one input, so this is the code input.
     */
    private static EditText editText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the value a script stored with PageUtils.putSession; it is null until the script has
     * stored that key.
     */
    private String session(String key) {
        return app.cacheData.get(key);
    }

    /**
     * The input has param and id code. Send is a type=2 button with url=reply, so submitting it
     * sends code as a query parameter. Go is a type=1 button with url=index.
     */
    private static final String FORM = TITLE
            + "Input mode=0 size=1 x=1 y=3 endy=3 type=0 len1=20 param=code id=code width=12 fg=000000 bg=FFFFFF\n"
            + "Button mode=0 size=1 x=1 y=5 value=\"Send\" type=2 url=reply id=send width=8 fg=FFFFFF bg=3366CC\n"
            + "Button mode=0 size=1 x=11 y=5 value=\"Go\" type=1 url=index id=go width=8 fg=FFFFFF bg=3366CC\n";

    @Test
    public void scanGoesToTheScriptWhichWritesTheInputAndSubmitsIt() throws Exception {
        // The two scripts are loaded into one page: onScan in job1.js calls mark from job0.js, and
        // the test passes only if both share a scope.
        Activity page = open(FORM, "function mark(code) { return code + '-js'; }",
                "function onScan(code) {\n"
                        + "  PageUtils.findInputByID('code').value = mark(code);\n"
                        + "  PageUtils.findButtonByID('send').request();\n"
                        + "  return false;\n"
                        + "}\n");
        ((BaseActivity) page).hander.post(new ValueSet("4901", app));
        // Posting ValueSet("4901", app) to the activity's handler delivers a scan. This waits
        // until onScan has written "4901-js" into the input.
        assertTrue(await(() -> "4901-js".equals(editText(page.getWindow().getDecorView()).getText().toString())));
        Activity reply = PageServerSupport.followReply(page, 20000);
        assertNotNull(server.log.toString(), reply);
        // The newest log entry must be the reply request, with code=4901-js as its first query
        // parameter.
        assertTrue(server.log.toString(), server.log.get(server.log.size() - 1).startsWith("page reply?code=4901-js&"));
        // The reply page is expected to show the received parameter as the text code=4901-js.
        assertNotNull(find(reply, "code=4901-js"));
    }

    @Test
    public void clickListenerReadsAndWritesControlsAndRequestUrlNavigates() throws Exception {
        // The combobox text "a:Apple;b:Banana" gives two options, so init stores "2". init is
        // scheduled with delay 0, so it runs as a posted task after the page is up rather than
        // during script loading.
        Activity page = open(FORM + "Input mode=0 size=1 x=1 y=7 endy=7 type=6 param=fruit text=\"a:Apple;b:Banana\" default=a width=10\n",
                "new TimeTasker().schedule('init', 0);\n"
                + "function init() {\n"
                + "  var fruit = PageUtils.findComboboxByParam('fruit'); fruit.optionArray;\n"
                + "  PageUtils.putSession('options', '' + fruit.optionArray.length);\n"
                + "  PageUtils.findInputByID('code').value = 'Z-' + 9;\n"
                + "  PageUtils.findTextByID('title').text = 'Ready';\n"
                + "  PageUtils.findButtonByID('go').setOnClickListener('go');\n"
                + "}\n"
                + "function go(button) {\n"
                + "  PageUtils.findTextByID('title').text = 'Going';\n"
                + "  PageUtils.findTextByID('title').gravity = 'left';\n"
                + "  PageUtils.putSession('gravity', PageUtils.findTextByID('title').gravity);\n"
                + "  PageUtils.requestUrl('reply?code=' + PageUtils.findInputByID('code').value, 1);\n"
                + "  PageUtils.findTextByID('title').text = 'not reached';\n"
                + "}\n");
        // "Ready" appears only after init has finished every line, including the click listener
        // set on Go.
        assertTrue(await(() -> find(page, "Ready") != null));
        assertEquals("2", session("options"));
        assertEquals("Z-9", editText(page.getWindow().getDecorView()).getText().toString());
        // Clicking Go runs go(button) instead of the button's own url=index request. go then asks
        // for reply with the code value "Z-9".
        find(page, "Go").performClick();
        Activity reply = PageServerSupport.followReply(page, 20000);
        assertNotNull(server.log.toString(), reply);
        assertTrue(server.log.toString(), server.log.get(server.log.size() - 1).startsWith("page reply?code=Z-9&"));
        // The title still reads "Going", not "not reached", so the assignment after requestUrl had
        // no visible effect on this page.
        assertNotNull(find(page, "Going"));
        assertEquals("left", session("gravity"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog may or may not exist here; if one was shown, its message must not contain exit.
        assertTrue(error == null || !shadowOf(error).getMessage().toString().contains("exit"));
    }

    @Test
    public void scriptShowsToastConfirmAndDialogAndItsErrorsWithoutStoppingThePage() throws Exception {
        // init is only scheduled, so the top-level call to notDefined() fails before init runs.
        // The test then shows that this error does not stop the scheduled task.
        Activity page = open(TITLE, "new TimeTasker().schedule('init', 0);\n"
                + "function init() { PageUtils.showTextMessage('Saved', 20); PageUtils.confirm('Delete?', 'yes', 'no'); }\n"
                + "function yes() { PageUtils.showDialog('Done', 'Deleted', '#FF0000'); }\n"
                + "notDefined();\n");
        // The script error is expected to be reported as an alert dialog whose message names the
        // undefined function.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().contains("notDefined"));
        assertTrue(await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast())));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "Delete?"));
        // Clicking the confirm view runs the function named as confirm's first choice, yes. yes
        // then opens a new dialog, which is why the latest dialog changes.
        confirm.findViewById(jp.co.cylano.ht.activity.logicactivity.R.id.confirm).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != confirm));
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(shown, "Done"));
        // '#FF0000' is expected to come back as fully opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, find(shown, "Deleted").getCurrentTextColor());
    }

    @Test
    public void threadRunsAScriptFunctionOffTheUiThread() throws Exception {
        // work runs through JSThread.execute. The stored thread name must differ from the main
        // looper thread's name.
        open(TITLE, "new JSThread(PageUtils, 0).execute('work');\n"
                + "function work() { PageUtils.putSession('worker', java.lang.Thread.currentThread().getName()); }\n");
        assertTrue(await(() -> session("worker") != null));
        assertTrue(session("worker"), !session("worker").equals(Looper.getMainLooper().getThread().getName()));
    }

    @Test
    public void scriptWritesReadsCopiesFindsAndDeletesLocalFilesAndDownloadsFromTheServer() throws Exception {
        // The script's relative file names resolve under this folder, as readLine's absolute path
        // in the script shows. The finally block removes the four files each run creates.
        File folder = new File("/mnt/sdcard/htClient");
        folder.mkdirs();
        try {
            open(TITLE, "var u = new JSUtils(PageUtils);\n"
                    + "u.writeFile('job-a.txt', 'line1\\nline2', true);\n"
                    + "u.copyFile('job-a.txt', 'job-b.txt', 1);\n"
                    + "u.writeFile('ledger-1.csv', 'x', true);\n"
                    + "var found = u.findFile('', 'job-*.txt');\n"
                    + "PageUtils.putSession('files', u.readFile('job-b.txt') + '|' + u.isFileExist('job-a.txt')"
                    + " + '|' + found.sort().join(',') + '|' + u.findFile('', 'ledger-*').join(',')"
                    + " + '|' + u.readLine('/mnt/sdcard/htClient/job-b.txt', 0, -1, 'line'));\n"
                    + "function line(no, text) { return true; }\n"
                    + "u.deleteFile('job-a.txt');\n"
                    + "PageUtils.putSession('deleted', '' + u.isFileExist('job-a.txt'));\n"
                    + "u.download(['sample' + '.txt'], '', 'downloaded');\n"
                    + "function downloaded() { PageUtils.putSession('download', u.readFile('sample.txt')); }\n");
            // Fields in order: job-b.txt read back with CRLF line ends, isFileExist giving 1, the
            // two job-*.txt matches sorted, the single ledger-* match, and readLine's return of 2
            // for the two-line file.
            assertEquals("line1\r\nline2\r\n|1|job-a.txt,job-b.txt|ledger-1.csv|2", session("files"));
            assertEquals("0", session("deleted"));
            // download completes asynchronously and then calls downloaded, so the file's text
            // shows up only after the looper has run its callback.
            assertTrue(await(() -> session("download") != null));
            assertEquals("sample file served by the page server stand-in\r\n", session("download"));
        } finally {
            for (String name : new String[] {"job-a.txt", "job-b.txt", "ledger-1.csv", "sample.txt"}) {
                new File(folder, name).delete();
            }
        }
    }

    @Test
    public void sqlQueryReturnsTheRowsThatScriptValuesSelect() throws Exception {
        // Creates the htClient folder under external storage, where the jobs.db database is
        // placed.
        new File(Environment.getExternalStorageDirectory(), "htClient").mkdirs();
        // A1 has qty 2 and B1 has qty 3. The where clause code = 'A1' or qty = 3 matches both, so
        // the script stores total 2 and "A12,B13". The later rows check that a double quote inside
        // text, a long value beyond int range, and a real value all survive the JSON that query
        // returns.
        open(TITLE, "var db = new SQLUtil(PageUtils, 'jobs.db');\n"
                + "db.createTable('create table item(code text, qty integer)');\n"
                + "var n = 1;\n"
                + "db.execute('insert into item values(?, ?)', ['A' + n, 2]);\n"
                + "db.execute('insert into item values(?, ?)', ['B' + n, 3]);\n"
                + "var rows = JSON.parse(db.query('select code, qty from item where code = ? or qty = ?', ['A' + n, 3]));\n"
                + "PageUtils.putSession('rows', rows.total + ':' + rows.data.map(function (r) { return r.code + r.qty; }));\n"
                + "db.execute('insert into item values(?, ?)', ['5\" pipe', 1700000000000]);\n"
                + "var pipe = JSON.parse(db.query('select code, qty from item where qty > ?', [3])).data[0];\n"
                + "PageUtils.putSession('pipe', pipe.code + ':' + pipe.qty);\n"
                + "db.createTable('create table price(amount real)');\n"
                + "db.execute('insert into price values(?)', [1234567.89]);\n"
                + "PageUtils.putSession('amount', '' + JSON.parse(db.query('select amount from price', [])).data[0].amount);\n"
                + "db.close();\n");
        assertEquals("2:A12,B13", session("rows"));
        assertEquals("5\" pipe:1700000000000", session("pipe"));
        assertEquals("1234567.89", session("amount"));
    }

    @Test
    public void sqlTransactionCommitsByDefaultAndRollsBackWhenTheScriptAsks() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "htClient").mkdirs();
        // The first transaction ends with no argument and keeps A. In the second, inserting A
        // again breaks the primary key, and endTransaction(true) drops B as well.
        open(TITLE, "var db = new SQLUtil(PageUtils, 'tx.db');\n"
                + "db.createTable('create table t(code text primary key)');\n"
                + "db.beginTransaction(); db.execute('insert into t values(?)', ['A']); db.endTransaction();\n"
                + "db.beginTransaction(); db.execute('insert into t values(?)', ['B']);\n"
                + "var failed = JSON.parse(db.execute('insert into t values(?)', ['A'])).result;\n"
                + "db.endTransaction(true);\n"
                + "PageUtils.putSession('tx', failed + ':' + db.query('select code from t', []));\n"
                + "db.close();\n");
        // failed is 0 for the rejected insert. Only row A remains, and the query JSON reports
        // total "1".
        assertEquals("0:{\"total\":\"1\",\"message\":\"1\",\"data\":[{\"code\":\"A\"}]}", session("tx"));
    }

    @Test
    public void settingConfigCommitsANewAddressAndKeepsThePort() throws Exception {
        Activity page = open(TITLE, "var config = new SettingConfig(PageUtils);\n"
                + "function onKeyDown(key) { config.IP = '127.0.0.' + key; config.commit(); return false; }\n");
        // An ACTION_UP key event is enough to reach the script's onKeyDown, which runs the commit
        // synchronously before the asserts.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        android.content.SharedPreferences prefs = app.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", prefs.getString("address", ""));
        // commit changed only the address; the port stored in setAddress is still the page
        // server's.
        assertEquals(String.valueOf(server.getPort()), prefs.getString("port", ""));
    }

    @Test
    public void communicationCallsBackForServerPageHttpAndUploadEachWithItsOwnCode() throws Exception {
        // The stock page holds one Dataset line, which dataRequest('stock') is expected to return
        // as JSON.
        Files.write(server.getRoot().resolve("pages/stock.page"),
                "Page url=stock\nDataset split=, name=stock value=12\n".getBytes("UTF-8"));
        File upload = new File(app.getFilesDir(), "photo.jpg");
        Files.write(upload.toPath(), "jpeg bytes".getBytes("UTF-8"));
        // Binding to loopback on port 0 takes any free port, which is read back below to build the
        // base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/price");
            byte[] body = found ? "price=5".getBytes("UTF-8") : new byte[0];
            // Only /price answers 200 with "price=5". Every other path gets 404 with length -1, so
            // no body is sent.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // Each finished callback records code|data and schedules next with delay 0, so the
            // four requests run one after another: missing HTTP, stock page, price HTTP, then
            // upload.
            open(TITLE, "var comm = new Communication(PageUtils); var results = []; var step = 0;\n"
                    + "comm.setOnFinishedListener('finished');\n"
                    + "comm.dataRequestFromHttp('" + base + "/missing');\n"
                    + "function finished(code, data) { results.push(code + '|' + data); new TimeTasker().schedule('next', 0); }\n"
                    + "function next() {\n"
                    + "  step++;\n"
                    + "  if (step == 1) comm.dataRequest('stock');\n"
                    + "  else if (step == 2) comm.dataRequestFromHttp('" + base + "/price');\n"
                    + "  else if (step == 3) comm.uploadRequest('reply', '" + upload.getPath() + "', 'photo');\n"
                    + "  else PageUtils.putSession('comm', results.join(';'));\n"
                    + "}\n");
            assertTrue(server.log.toString(), await(() -> session("comm") != null));
            String[] results = session("comm").split(";");
            // The 404 from /missing is passed to the callback as its code; only the prefix is
            // checked.
            assertTrue(results[0], results[0].startsWith("404|"));
            assertEquals("0|{\"name\":\"stock\",\"value\":\"12\"}", results[1]);
            assertEquals("0|price=5", results[2]);
            // An upload reports code 0 with the local file path as its data, and the server stores
            // the bytes under uploads/photo.jpg.
            assertEquals("0|" + upload.getPath(), results[3]);
            assertEquals("jpeg bytes", new String(Files.readAllBytes(server.getRoot().resolve("uploads/photo.jpg")), "UTF-8"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void overlappingHttpRequestsEachCallBackWithTheirOwnCodeAndData() throws Exception {
        // go holds both server handlers until the script has issued both requests. answered counts
        // the two replies sent.
        CountDownLatch go = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(2);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // The cached pool lets both handlers block on go at the same time; with one handler
        // thread, the second request would wait behind the first.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try {
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            boolean found = exchange.getRequestURI().getPath().equals("/price");
            byte[] body = found ? "price=5".getBytes("UTF-8") : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.countDown();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            open(TITLE, "var comm = new Communication(PageUtils); var results = [];\n"
                    + "comm.setOnFinishedListener('finished');\n"
                    + "comm.dataRequestFromHttp('" + base + "/missing');\n"
                    + "comm.dataRequestFromHttp('" + base + "/price');\n"
                    + "function finished(code, data) {\n"
                    + "  results.push(code + '|' + data);\n"
                    + "  if (results.length == 2) PageUtils.putSession('comm', results.sort().join(';'));\n"
                    + "}\n");
            // Both replies are in before the main looper runs either callback.
            go.countDown();
            // Waits up to 10 s for both replies to be written.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            // Waits a little more after both replies are written, before the looper is first
            // idled.
            Thread.sleep(300);
            assertTrue(await(() -> session("comm") != null));
            // results.sort() orders "0|price=5" before "404|null". The missing path has no body,
            // so the callback sees null data.
            assertEquals("0|price=5;404|null", session("comm"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void wifiManagerTurnsWifiOnAndJoinsTheNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so isWifiEnabled reporting true can only come from the script's
        // setWifiEnabled(true).
        wifi.setWifiEnabled(false);
        open(TITLE, "var w = new WifiManager(PageUtils);\n"
                + "var clients = w.getClientList(false);\n"
                + "w.setWifiEnabled(true);\n"
                + "w.connect('lab' + 1, 'secret', 2);\n"
                + "var each = 0; clients.forEach(function () { each++; });\n"
                + "PageUtils.putSession('wifi', w.isWifiEnabled() + '|' + w.getWifiState() + '|' + (each == clients.length));\n");
        // The last field checks that forEach visits as many entries as clients.length, so
        // getClientList's result behaves as a script array.
        assertEquals("true|" + WifiManager.WIFI_STATE_ENABLED + "|true", session("wifi"));
        // The stored SSID and key carry surrounding double quotes.
        assertEquals("\"lab1\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals("\"secret\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
    }

    @Test
    public void gpsStartsFusedUpdatesAndAKeyReadsTheLatestFix() throws Exception {
        Activity page = open(TITLE, "var gps = PageUtils.getGpsManager();\n"
                + "PageUtils.putSession('started', '' + gps.start());\n"
                + "function onKeyDown(key) {\n"
                + "  PageUtils.putSession('fix', key + ':' + gps.getLatitude() + ',' + gps.getLongitude());\n"
                + "  return false;\n"
                + "}\n"
                + "PageUtils.putSession('scripted', '' + new Gps(PageUtils).start());\n");
        // Expected returns as the test observes them: 0 from the page's shared GPS manager start,
        // and 1 from a new Gps object's start.
        assertEquals("0", session("started"));
        assertEquals("1", session("scripted"));
        Location location = new Location("fused");
        location.setLatitude(35.5);
        location.setLongitude(139.25);
        location.setTime(System.currentTimeMillis());
        // Instead of a real fix, the location is fed straight into the LocationCallback held by
        // GPSManager.getInstall(), read by reflection.
        LocationCallback callback = ReflectionHelpers.getField(GPSManager.getInstall(), "locationCallback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        // KEYCODE_1 reaches onKeyDown as 1, and the getters return the fix just delivered.
        assertEquals("1:35.5,139.25", session("fix"));
    }

    @Test
    public void cameraScannerShowsAndClosesTheCaptureDialog() throws Exception {
        Activity page = open(TITLE, "var camera = new CameraScanner(PageUtils);\n"
                + "camera.setFrameSize(320, 240);\n"
                + "camera.show();\n"
                + "function onKeyDown(key) {\n"
                + "  PageUtils.putSession('shown', '' + camera.isShow());\n"
                + "  camera.close();\n"
                + "  PageUtils.putSession('closed', '' + camera.isShow());\n"
                + "  return false;\n"
                + "}\n");
        // setFrameSize stores its size as width x height, "320x240", under zxing_dialog_size in
        // the setAddress preferences.
        assertEquals("320x240", app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("zxing_dialog_size", ""));
        ZxingScanUtil scanner = ((BaseActivity) page).scanUtil;
        assertEquals(320, scanner.previewWidth);
        // The capture overlay's surface appears: the camera preview starts.
        android.view.SurfaceView preview = ReflectionHelpers.getField(scanner, "surfaceView");
        scanner.surfaceCreated(preview.getHolder());
        // surfaceCreated and surfaceChanged are called by hand with a 320x240 RGBA_8888 surface,
        // since the test has no real surface to create them.
        scanner.surfaceChanged(preview.getHolder(), android.graphics.PixelFormat.RGBA_8888, 320, 240);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        // The key handler sees the capture dialog as shown, and then not shown right after
        // camera.close().
        assertEquals("true", session("shown"));
        assertEquals("false", session("closed"));
    }
}
