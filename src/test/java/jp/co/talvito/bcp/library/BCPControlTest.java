/*
 * Drives BCPControl over TCP to a LabelPrinter listening on a local port. The tests open the port,
 * load an .lfm layout copied to a temp directory, and either issue labels or check the error code
 * a refused step leaves in the LongRef. The printer keeps what it received and the labels it
 * built, and the assertions search these for object data, the issue command and the paper size.
 * Layout text is read and written as ISO-8859-1, so every byte maps to one char and survives the
 * edits.
 */
package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import devices.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BCP library's TCP issue path (0x201 printing) against the label printer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BCPControlTest {
    private LabelPrinter printer;
    private BCPControl bcp;
    private String systemPath;
    private Path lfm;

    @Before
    public void setUp() throws Exception {
        // Port 0: the printer takes a free port, which open() reads back through getPort.
        printer = new LabelPrinter(0);
        Path assets = Paths.get("src/main/assets/bcp");
        // the printer files are read where they ship
        systemPath = assets.toAbsolutePath().toString();
        // A temp copy, so tests that rewrite the layout leave the shipped file unchanged.
        lfm = Files.createTempDirectory("lfm").resolve("SmpEP4T.lfm");
        Files.copy(assets.resolve("SmpEP4T.lfm"), lfm);
        // The callback ignores everything; results come from return values and the LongRef.
        bcp = new BCPControl((status, result) -> { });
        bcp.setSystemPath(systemPath);
        bcp.setUsePrinter(12);
    }

    @After
    public void tearDown() {
        bcp.ClosePort(new LongRef(0));
        printer.stop();
    }

    /**
     * On failure OpenPort returns false and leaves the error code in the LongRef.
     */
    private boolean open(LongRef error) {
        bcp.setPortSetting("TCP://127.0.0.1:" + printer.getPort());
        return bcp.OpenPort(2, error);
    }

    @Test
    public void issueSendsTheObjectDataAndWaitsForTheIssueEnd() throws Exception {
        LongRef error = new LongRef(0);
        // The error code goes into each message so a failed step shows why.
        assertTrue("open " + error.getLongValue(), open(error));
        assertTrue("load " + error.getLongValue(), bcp.LoadLfmFile(lfm.toString(), error));
        assertTrue(bcp.SetObjectData(6, "A-100", error));
        StringRef response = new StringRef("");
        assertTrue("issue " + error.getLongValue(), bcp.Issue(1, 2, response, error));
        assertEquals(1, printer.labels.size());
        // Object 6 was set to A-100 and must appear in the label as RB00;A-100.
        assertTrue(printer.labels.get(0), printer.labels.get(0).contains("RB00;A-100"));
        // The last command must start with XS;I,0001,002, matching the 1 and 2 passed to Issue.
        assertTrue(printer.received.toString(), printer.received.get(printer.received.size() - 1).startsWith("XS;I,0001,002"));

        // a label over 999.9 mm long, with 2D codes below Y 9999
        String layout = object(read(lfm).replace("PaperSize=1000,800", "PaperSize=1000,12000"), 7,
                "8,dm,40,10500,200,10700,0,0", "0,0,,5,0", "ABC").replace("[PREXTENTION]\n", "[PREXTENTION]\n7=1,10,10\n");
        // Objects 7 to 9 sit at Y 10500 to 10700, past 9999. Each has sample ABC, which must
        // appear in the label as RB01 to RB03.
        layout = object(layout, 8, "12,maxi,40,10500,200,10700,0,0", "2,0,0,0", "ABC");
        layout = object(layout, 9, "9,pdf,40,10500,200,10700,0,0", "1,0,5,6,30,0", "ABC");
        // numbers with two decimals and commas
        String number = "20,,,,0,,,0,,0,0,1,0,0,,0,,1,2,1";
        // Objects 10 and 11 share one number format. Sample 5 must print as 0.05 and 123456789 as
        // 1,234,567.89: two decimals are taken from the right and commas go every three digits.
        layout = object(object(layout, 10, "0,price,40,420,960,580,0,0", number, "5"), 11, "0,sum,40,620,960,780,0,0", number,
                "123456789");
        Files.write(lfm, layout.getBytes(StandardCharsets.ISO_8859_1));
        assertTrue("load " + error.getLongValue(), bcp.LoadLfmFile(lfm.toString(), error));
        assertTrue("issue " + error.getLongValue(), bcp.Issue(1, 2, response, error));
        // PaperSize 12000 must reach the printer as the command D12030,1000,12000.
        assertTrue(printer.received.toString(), printer.received.contains("D12030,1000,12000"));
        // Index 1 is the label from the second issue.
        String label = printer.labels.get(1);
        assertTrue(label, label.contains("RB01;ABC"));
        assertTrue(label, label.contains("RB02;ABC"));
        assertTrue(label, label.contains("RB03;ABC"));
        // The two number objects end the label, in object order.
        assertTrue(label, label.endsWith("RC000;0.05\nRC001;1,234,567.89"));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
    }

    /** adds object n after the others, with its [Object], [Extention] and [Sample] entries */
    private static String object(String layout, int n, String object, String extention, String sample) {
        // Each new line goes just before the next section's header, so it ends the section before
        // it: the object line before [Extention], the extention line before [Sample], the sample
        // before [PREXTENTION]. NoOfObjects becomes n, so objects must be added with the next
        // number in turn.
        return layout.replaceFirst("NoOfObjects=\\d+", "NoOfObjects=" + n)
                .replace("[Extention]\n", n + "=" + object + "\n[Extention]\n").replace("[Sample]\n", n + "=" + extention + "\n[Sample]\n")
                .replace("[PREXTENTION]\n", n + "=" + sample + "\n[PREXTENTION]\n");
    }

    @Test
    public void closedPrinterPortFailsToOpen() throws Exception {
        // a port bound but not listening: nothing answers, and no connection can take it over
        try (Socket reserved = new Socket()) {
            reserved.bind(new InetSocketAddress("127.0.0.1", 0));
            LongRef error = new LongRef(0);
            bcp.setPortSetting("TCP://127.0.0.1:" + reserved.getLocalPort());
            assertFalse(bcp.OpenPort(2, error));
            assertEquals(-2146827288L, error.getLongValue());
        }
    }

    @Test
    public void layoutWithASpeedThePrinterLacksIsRefused() throws Exception {
        // PrintSpeed 3 becomes 9. LoadLfmFile must then refuse the layout with its own error code,
        // even though the port is open.
        String text = new String(Files.readAllBytes(lfm), StandardCharsets.ISO_8859_1).replace("PrintSpeed=3", "PrintSpeed=9");
        Files.write(lfm, text.getBytes(StandardCharsets.ISO_8859_1));
        LongRef error = new LongRef(0);
        assertTrue(open(error));
        assertFalse(bcp.LoadLfmFile(lfm.toString(), error));
        assertEquals(-2146826986L, error.getLongValue());
    }

    @Test
    public void issueBeforeAnyLayoutIsRefused() {
        LongRef error = new LongRef(0);
        assertTrue(open(error));
        assertFalse(bcp.Issue(1, 2, new StringRef(""), error));
        assertEquals(-2146826984L, error.getLongValue());
        // PrtList.ini must exist in the system path, which is the shipped src/main/assets/bcp
        // folder itself.
        assertTrue(new File(systemPath, "PrtList.ini").exists());
        // a layout that fails to load after a good one leaves none loaded
        assertTrue(bcp.LoadLfmFile(lfm.toString(), error));
        // Appending .gone names a file that does not exist.
        assertFalse(bcp.LoadLfmFile(lfm + ".gone", error));
        assertFalse(bcp.Issue(1, 2, new StringRef(""), error));
        assertEquals(-2146826984L, error.getLongValue());
    }
}
