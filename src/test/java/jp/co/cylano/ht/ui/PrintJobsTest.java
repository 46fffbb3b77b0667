/*
 * Robolectric tests that open a page holding a Print element and check two things: the output
 * reaches a printer server run inside the test, and the code the print yields is sent back in the
 * request to the page's url. LabelPrinter and RegoPrinter are started on free ports before each
 * test and stopped after it; SatoService is started and stopped inside the tests that use it.
 * Bluetooth routes go through PrinterLink, a BluetoothDevice shadow that joins each RFCOMM socket
 * the app creates to the server in PrinterLink.printer, so a Bluetooth test sets that field before
 * opening its page. Results are read from the server log with awaitLog and from the lists each
 * printer server fills.
 */
package jp.co.cylano.ht.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import devices.DeviceServer;
import devices.LabelPrinter;
import devices.RegoPrinter;
import devices.SatoService;
import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * A page's Print element printed on a label printer (0x201, 0x203 over Bluetooth SPP), a receipt
 * printer (0x258, Wi-Fi and Bluetooth), a SATO printer (0x103, 0x104 over Bluetooth), and from a script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintJobsTest.PrinterLink.class)
public class PrintJobsTest {
    /** Test link: the RFCOMM socket the app opens, secure or not, is joined to the stand-in in `printer`. */
    @Implements(BluetoothDevice.class)
    public static class PrinterLink extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric creates the shadow instances itself; tearDown does not reset
         * it, so each Bluetooth test sets it before opening its page.
         */
        static DeviceServer printer;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The base shadow makes the socket; its output sink and input feeder go to the
            // printer, so bytes the app writes reach the printer and the printer's replies can be
            // read by the app.
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            printer.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return socket;
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // An insecure request takes the same path, so either kind of socket reaches the
            // printer.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private PageServer server;
    private GlobeApplication app;
    private LabelPrinter label;
    private RegoPrinter rego;

    @Before
    public void setUp() throws Exception {
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // Port 0 lets the system pick a free port; getPort then gives that port to the page text.
        label = new LabelPrinter(0);
        rego = new RegoPrinter(0);
        // the label layout in htClient
        Path assets = Paths.get("src/main/assets/bcp");
        // The layout file is copied from the assets into htClient under external storage,
        // replacing any copy left by an earlier test.
        Path htClient = Paths.get(Environment.getExternalStorageDirectory().getPath(), "htClient");
        Files.createDirectories(htClient);
        Files.copy(assets.resolve("SmpEP4T.lfm"), htClient.resolve("SmpEP4T.lfm"), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void tearDown() {
        server.stop();
        label.stop();
        rego.stop();
    }

    private Activity open(String name, String page) throws Exception {
        // The page text is written as given, so callers supply the Page header line themselves.
        Files.write(server.getRoot().resolve("pages/" + name + ".page"), page.getBytes(StandardCharsets.UTF_8));
        Activity start = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; " + server.log, start);
        ((ActivityDataMethodImpl) start).getData(name, start);
        Activity opened = PageServerSupport.followReply(start, 20000);
        assertNotNull("page " + name + " not shown; " + server.log, opened);
        return opened;
    }

    private String labelPage(String extra) {
        return "Page url=label fg=000000 bg=FFFFFF bitmap=1\n" + extra
                + "Text mode=0 size=1 x=1 y=1 value=\"Label\" fg=000000 bg=FFFFFF\n"
                + "Print maintype=2 secondtype=1 page=1 target=127.0.0.1:" + label.getPort()
                + " value=A-100 url=printed id=p1\n";
    }

    @Test
    public void autoPrintedLabelReachesThePrinterAndTheResultGoesBack() throws Exception {
        open("label", labelPage(""));
        // The label prints with no click once the page opens; the test waits up to 30 s for the
        // printed request carrying this code.
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "printed?_pr=-2146827186", 30000));
        assertEquals(1, label.labels.size());
        // The printer recorded a single label whose commands include RB00;A-100 from the element's
        // value.
        assertTrue(label.labels.get(0), label.labels.get(0).contains("RB00;A-100"));
    }

    /** Prints the receipt template through the printer bound to the page's target, and gives the receipt printed. */
    private String printReceipt(String boundAddress) throws Exception {
        // printer_bind is saved before the page opens, so the print uses the bound address passed
        // in.
        app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit()
                .putString("printer_bind", "000000000000->" + boundAddress).commit();
        // The template goes under htClient in the app's files dir, and the Print target names it
        // after the port. In the value, rows holds the column names name and price and then one
        // row, Cake and $3, for the prolist line.
        Path template = app.getFilesDir().toPath().resolve("htClient/receipt.xml");
        Files.createDirectories(template.getParent());
        Files.write(template, ("<print><text x=\"0\" big=\"false\" bold=\"true\">Total ${total}</text><space/>"
                + "<text x=\"2,20\" big=\"false\" bold=\"false\">Item,${item}</text><prolist param=\"rows\">"
                + "<text x=\"2,20\" big=\"false\" bold=\"false\">${name},${price}</text></prolist><opencash/></print>")
                .getBytes(StandardCharsets.UTF_8));
        open("receipt", "Page url=receipt fg=000000 bg=FFFFFF bitmap=1\n"
                + "Print maintype=2 secondtype=88 page=1 target=" + rego.getPort() + ":receipt.xml"
                + " value=\"total=12.34&item=Tea&rows={[name][price]}{[Cake][$3]}\" url=printed id=r1\n");
        // This route reports 0 when the receipt printed.
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "printed?_pr=0", 30000));
        // The printed request can arrive before the printer has recorded the receipt, so this
        // waits up to 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && rego.receipts.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, rego.receipts.size());
        return rego.receipts.get(0);
    }

    @Test
    public void receiptFromTheTemplateReachesThePosPrinter() throws Exception {
        String receipt = printReceipt("127.0.0.1");
        assertTrue(receipt, receipt.contains("Total 12.34") && receipt.contains("Tea") && receipt.contains("$3"));
        // The template's opencash tag opens the drawer exactly once.
        assertEquals(1, rego.drawerOpened.get());
    }

    @Test
    public void receiptGoesToTheBluetoothPosPrinter() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Set before the page opens so the RFCOMM socket created for the print joins rego.
        PrinterLink.printer = rego;
        // The bound address is a Bluetooth MAC here, so the receipt goes over Bluetooth rather
        // than Wi-Fi.
        String receipt = printReceipt("00:02:5B:B2:12:34");
        assertTrue(receipt, receipt.contains("Total 12.34") && receipt.contains("Tea"));
        // the closing 8 line feeds go out once, as on Wi-Fi
        assertTrue(receipt, receipt.endsWith("$3\n" + "\n".repeat(8)));
    }

    @Test
    public void bluetoothLabelReachesTheSppPrinter() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterLink.printer = label;
        // The value names control bytes in brackets, [ESC], [LF] and [NUL], and the printer
        // records the RB00 command they frame.
        open("spp", "Page url=spp fg=000000 bg=FFFFFF bitmap=1\n"
                + "Print maintype=2 secondtype=3 page=1 target=001122334455"
                + " value=\"[ESC]RB00;A-100[LF][NUL][ESC]XS;I,0001,0002C3001[LF][NUL]\" url=printed id=b1\n");
        // the printer's answer to the issue command: status 40, issue done
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "printed?_pr=40", 30000));
        // The first recorded label is exactly the RB00 command text, without the control bytes.
        assertEquals("RB00;A-100", label.labels.get(0));
    }

    @Test
    public void satoLabelGoesOverBluetooth() throws Exception {
        // Started on a free port and stopped in finally, so a failed assertion does not leave it
        // running.
        SatoService sato = new SatoService(0);
        try {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            PrinterLink.printer = sato;
            open("satobt", "Page url=satobt fg=000000 bg=FFFFFF bitmap=1\n"
                    + "Print maintype=1 secondtype=4 page=1 target=001122334455"
                    + " value=\"<A><H100><V100><XM>Tea<Q1><Z>\" url=printed id=s2\n");
            // the printer's status after printing, 'A', goes back as a character
            assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "printed?_pr=A", 30000));
            assertEquals("\u001BA\u001BH100\u001BV100\u001BXMTea\u001BQ1\u001BZ", sato.received.get(0));
        } finally {
            sato.stop();
        }
    }

    @Test
    public void satoLabelGoesToTheLocalPrintService() throws Exception {
        // With an http target, the value is sent as the request path to the print service, and the
        // service records it as is.
        SatoService sato = new SatoService(0);
        try {
            open("sato", "Page url=sato fg=000000 bg=FFFFFF bitmap=1\n"
                    + "Print maintype=1 secondtype=3 page=1 target=http://127.0.0.1:" + sato.getPort()
                    + " value=\"/label?name=Tea&qty=2\" url=printed id=s1\n");
            assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "printed?_pr=0", 30000));
            assertEquals("/label?name=Tea&qty=2", sato.received.get(0));
        } finally {
            sato.stop();
        }
    }

    @Test
    public void satoServiceRefusalWithoutStatusCodeGivesThePrintError() throws Exception {
        SatoService sato = new SatoService(0);
        // The service then refuses without a status code, and the print is expected to report -6.
        sato.noStatusCode = true;
        try {
            open("sato", "Page url=sato fg=000000 bg=FFFFFF bitmap=1\n"
                    + "Print maintype=1 secondtype=3 page=1 target=http://127.0.0.1:" + sato.getPort()
                    + " value=\"/label?name=\" url=printed id=s1\n");
            assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "printed?_pr=-6", 30000));
        } finally {
            sato.stop();
        }
    }

    @Test
    public void scriptPrintCallsBackWithTheResultCode() throws Exception {
        // The script turns auto print off for p1, so opening the page prints nothing. doPrint then
        // prints p1 with a callback that stores the code in printed.
        Files.write(server.getRoot().resolve("files/print.js"), ("var printed = 'none';\n"
                + "PageUtils.setAutoPrint('p1', false);\n"
                + "function doPrint() { PageUtils.findPrintByID('p1').print(function (p, code) { printed = 'code ' + code; }); }\n")
                .getBytes(StandardCharsets.UTF_8));
        BaseActivity page = (BaseActivity) open("label", labelPage("Setting name=ScriptFile value=print.js\n"));
        // Nothing is printed yet, because the script turned auto print off.
        assertTrue(label.labels.isEmpty());
        ScriptableObject globe = page.jsExecution.getGlobe();
        // the script file is fetched off the UI thread after the page is shown
        long end = System.currentTimeMillis() + 30000;
        // doPrint exists only once the script has loaded, so the main looper runs until it is a
        // Function, for up to 30 s.
        while (!(globe.get("doPrint", globe) instanceof Function) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A Rhino function call needs a Context entered on the calling thread; it is exited in
        // finally.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            ((Function) globe.get("doPrint", globe)).call(cx, globe, globe, new Object[0]);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        end = System.currentTimeMillis() + 30000;
        // The callback runs after printing, so this polls until printed is no longer "none".
        while ("none".equals(String.valueOf(globe.get("printed", globe))) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The callback receives the same code the auto-printed label reports, and exactly one
        // label was printed.
        assertEquals("code -2146827186", String.valueOf(globe.get("printed", globe)));
        assertEquals(1, label.labels.size());
    }
}
