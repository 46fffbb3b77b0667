package jp.co.cylano.scan.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.standin.SP1Sled;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.ht.view.BatteryView;
import jp.co.cylano.scan.bluetooth.sp1.SP1RFIDManager;
import jp.co.cylano.scan.bluetooth.uf2200.SearchActivity;
import jp.co.cylano.scan.bluetooth.uf2200.UF2200RFIDManager;
import jp.co.cylano.scan.bluetooth.uf2200.UF3000RFIDManager;
import jp.co.melnonix.MelnoNix;
import jp.co.talvito.TecRfidSuite;
import jp.co.talvito.UFReaderLink;
import jp.co.talvito.standin.UF3000Reader;
import jp.co.talvito.standin.UFReader;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth RFID readers' jobs from the served pages: with scanner_type and bluetooth_mac in
 * the app's settings, the start page connects the reader stand-in, and a second page reads tags
 * into its script, barcodes into its Input, writes EPCs, sets the channel and opens the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UFReaderLink.class)
public class RfidReaderJobsTest {
    /**
     * Saved as bluetooth_mac by launch, and used as the remote address both in the UF-3000 scan
     * result and in the incoming SP1 connection, so the app finds the device it was told about.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private static final String EPC = "E20000000000000000000001";
    /**
     * The id=epc entry is what TAG_SCRIPT finds with findInputByID('epc').
     */
    private static final String RFID_INPUT =
            "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=40 param=epc bar=4 id=epc width=20\n";
    /**
     * Has no id, so it is only opened with an empty script, and the read lands in the focused
     * input.
     */
    private static final String SCAN_INPUT =
            "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=30 param=code bar=2 barcode=256 width=20\n";
    /** Shows every tag read as "tag:EPC" in the input. */
    private static final String TAG_SCRIPT = "new TimeTasker().schedule('init', 0);\n"
            + "function init() { PageUtils.findInputByID('epc').setOnScanBeforeValidateListener('seen'); }\n"
            + "function seen(input, type, code) { input.text = 'tag:' + code; return false; }\n";

    private final UFReader reader = new UFReader("UF-2200");
    private final SP1Sled sled = new SP1Sled();
    private PageServer server;
    private GlobeApplication app;
    /**
     * The activity that open asks for the next page; one test replaces it with the tag page, so
     * that the barcode page is requested from there.
     */
    private Activity start;

    @Before
    public void startServer() throws Exception {
        // Done before the server starts, so that singletons left over from an earlier test do not
        // point at an old server.
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // UFReaderLink is the shadow named in @Config, and the link reads this static field, so it
        // must be set before launch connects.
        UFReaderLink.reader = reader;
        // the UF-2200's read sound plays files the host has no media for
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Order matters: the manager is destroyed while its connection is still open, then the cached
     * instances are dropped, so the next test's getInstance(app) builds new ones.
     */
    @After
    public void stop() throws Exception {
        // Null when a test failed before launch chose a manager.
        if (app.getBluetoothScanManager() != null) {
            app.getBluetoothScanManager().onDestroy();
        }
        ReflectionHelpers.setStaticField(UF2200RFIDManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UF3000RFIDManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SP1RFIDManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TecRfidSuite.class, "instance", null);
        // Closes the SP1 accept socket, so the next connectSp1 sees a new one.
        CommManager.endAccept();
        server.stop();
        // the UF-3000's read thread polls without pause and has no way to be stopped: end its loop,
        // so that it doesn't take a core from the tests after this one
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by class-name suffix because the thread class is not referenced directly;
            // setting bFlgEnd ends its loop.
            if (thread.getClass().getName().endsWith("ConnectedThreadUF3000")) {
                ReflectionHelpers.setField(thread, "bFlgEnd", true);
            }
        }
    }

    /** Launches the app with the reader type set, as the scanner settings screen saves it. */
    private void launch(String type) throws Exception {
        // commit writes synchronously, so the settings are in place before launch reads them.
        app.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit()
                .putString("scanner_type", type).putString("bluetooth_mac", MAC).commit();
        start = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; server log " + server.log, start);
    }

    /** Opens a served page made of the lines, with the script as its ScriptFile. */
    private BaseActivity open(String lines, String script) throws Exception {
        Files.write(server.getRoot().resolve("files/rfid.js"), script.getBytes("UTF-8"));
        String scriptFile = script.isEmpty() ? "" : "Setting name=ScriptFile value=rfid.js\n";
        // The header line comes first and the optional ScriptFile setting follows it; each of the
        // given lines must end in a newline.
        Files.write(server.getRoot().resolve("pages/rfid.page"),
                ("Page url=rfid fg=000000 bg=FFFFFF bitmap=1\n" + scriptFile + lines).getBytes("UTF-8"));
        ((ActivityDataMethodImpl) start).getData("rfid", start);
        Activity page = PageServerSupport.followReply(start, 20000);
        assertNotNull("no rfid page; server log " + server.log, page);
        return (BaseActivity) page;
    }

    /**
     * Lets conditions throw checked exceptions, such as the Field.get used in connectSp1.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * At most 400 rounds with a 20 ms sleep each, about 8 seconds plus idle time. It returns false
     * rather than throwing, so callers wrap it in assertTrue with a message.
     */
    private static boolean await(Condition condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            // Idles before checking, so that a condition already met after queued work runs
            // returns without a sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private void connectUf2200() throws Exception {
        launch("UF-2200");
        assertTrue("UF-2200 not connected", await(() -> UF2200RFIDManager.getInstance(app).isConnect()));
    }

    /** The reader reports a tag once: it is handed in when the page's script listens. */
    private static boolean scriptListens(BaseActivity page) throws Exception {
        // True once TAG_SCRIPT's init, run through TimeTasker, has set 'seen' on the focused
        // input. Tags presented before that point would be missed.
        return await(() -> page.onfoucsInput != null && page.onfoucsInput.jsInput != null
                && "seen".equals(ReflectionHelpers.getField(page.onfoucsInput.jsInput, "scanBeforeValidateFunction")));
    }

    private static String text(BaseActivity page) {
        // Casts the focused item to Input; it fails if the focused item is of another kind.
        return ((Input) page.onfoucsInput).input.getText().toString();
    }

    @Test
    public void uf2200ConnectsFromTheScannerTypeSetting() throws Exception {
        connectUf2200();
        assertTrue(app.getBluetoothScanManager() instanceof UF2200RFIDManager);
        assertTrue(reader.getCommands().toString(), await(() -> reader.getCommands().contains("MV")));
    }

    @Test
    public void uf2200TagReadReachesTheScript() throws Exception {
        connectUf2200();
        BaseActivity page = open(RFID_INPUT, TAG_SCRIPT);
        assertTrue(scriptListens(page));
        reader.presentTag(EPC);
        assertTrue(text(page), await(() -> text(page).equals("tag:" + EPC)));
    }

    @Test
    public void uf2200BarcodeAfterTheTagPageReachesTheInput() throws Exception {
        connectUf2200();
        // the barcode page is asked for from the tag page
        start = open(RFID_INPUT, "");
        // Waits for the tag page's TD,f:01, so that the barcode page is opened after the tag page
        // has sent it.
        assertTrue(await(() -> reader.getCommands().contains("TD,f:01")));
        BaseActivity page = open(SCAN_INPUT, "");
        // The barcode is presented only after BR,f:01 has arrived at the reader.
        assertTrue(reader.getCommands().toString(), await(() -> reader.getCommands().contains("BR,f:01")));
        reader.presentBarcode("T", "4901234567894");
        assertTrue(text(page), await(() -> text(page).equals("4901234567894")));
    }

    @Test
    public void uf2200WritesTheEpcFromTheScript() throws Exception {
        connectUf2200();
        // Presented before the page opens, because the script calls rfidWriteUII as soon as it
        // loads.
        reader.presentTag(EPC);
        open("", "new HardCtrl().rfidWriteUII('" + EPC + "', 'E20000000000000000000099');\n");
        assertTrue(await(() -> reader.getWrittenEpcs().contains("E20000000000000000000099")));
    }

    @Test
    public void uf2200ChannelSettingWritesTheReaderFrequency() throws Exception {
        connectUf2200();
        // bit 10: channel 2
        open("Setting name=Rfid.channel value=1024\n", "");
        assertTrue(reader.getCommands().toString(),
                await(() -> reader.getCommands().stream().anyMatch(c -> c.startsWith("CW,d:FR"))));
    }

    @Test
    public void uf2200SearchOpensTheRadarWithTheEpcList() throws Exception {
        connectUf2200();
        open("", "new HardCtrl().searchMultiEPC(['" + EPC + "', 'E20000000000000000000002']);\n");
        // A one-element array, so that the lambda can store the intent it finds.
        Intent[] found = new Intent[1];
        assertTrue(await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Drains the queue of started activities, since other activities can be started before
            // SearchActivity; each getNextStartedActivity call removes one intent.
            while (next != null && found[0] == null) {
                if (SearchActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
                next = shadowOf(app).getNextStartedActivity();
            }
            return found[0] != null;
        }));
        // The target extra keeps the order of the array passed to searchMultiEPC.
        assertEquals("[" + EPC + ", E20000000000000000000002]",
                String.valueOf(found[0].getStringArrayListExtra("target")));
    }

    @Test
    public void uf2200SearchWritesTheAddedAutoFrequencies() throws Exception {
        connectUf2200();
        // the reader's barcode read stops, as when a page leaves the scanner
        app.getBluetoothScanManager().setActive(false);
        MelnoNix search = new MelnoNix(app);
        // channel type auto, over the channels the caller adds
        search.handyFrequency = 1001;
        // Channel 2 is added to the auto list that the 1001 setting reads from.
        search.handyFrequencyAutoList.add(2);
        // -1 until the start callback reports a code.
        int[] started = {-1};
        // The call itself returns 0, and its callback then reports a code that the next line waits
        // to see as 0.
        assertEquals(0, search.searchStartWithCallback(TecRfidSuite.getInstance(), 32, EPC, 19, 9,
                (code, error) -> started[0] = code, () -> { }, () -> { }));
        assertTrue(await(() -> started[0] == 0));
        // A value in FR1 shows that the reader took a frequency write.
        assertNotNull(reader.getCommands().toString(), reader.getRegister("FR1"));
    }

    @Test
    public void uf2200SearchStopWaitsForTheReadingToEnd() throws Exception {
        connectUf2200();
        // the reader's barcode read stops, as when a page leaves the scanner
        app.getBluetoothScanManager().setActive(false);
        MelnoNix search = new MelnoNix(app);
        // a second between read cycles, far longer than the stop's own steps take
        search.readTimerInterval = 1000;
        search.searchStartWithCallback(TecRfidSuite.getInstance(), 32, EPC, 19, 9,
                (code, error) -> { }, () -> { }, () -> { });
        assertTrue(await(() -> reader.getCommands().contains("TD,f:01")));
        // stops just after a read cycle: the reading ends with the next one, the final read TD,f:02
        int cycles = Collections.frequency(reader.getCommands(), "TD,f:01");
        assertTrue(await(() -> Collections.frequency(reader.getCommands(), "TD,f:01") > cycles));
        // Null until the stop callback runs, which records whether TD,f:02 had been sent by then.
        Boolean[] readingEnded = {null};
        search.searchStopWithCallback((code, error) -> readingEnded[0] = reader.getCommands().contains("TD,f:02"));
        assertTrue(await(() -> readingEnded[0] != null));
        assertTrue(reader.getCommands().toString(), readingEnded[0]);
    }

    @Test
    public void uf2200BatteryLevelShowsOnTheBatteryView() throws Exception {
        reader.setBatteryLevel(55);
        connectUf2200();
        // The reader_battery setting puts a BatteryView on the page.
        BaseActivity page = open("Setting name=reader_battery value=2:1:1\n", "");
        assertTrue(await(() -> {
            BatteryView view = batteryView(page.getWindow().getDecorView());
            return view != null && view.getPower() == 55;
        }));
    }

    /**
     * Depth-first search in child order; returns the first BatteryView found, or null when the
     * tree has none.
     */
    private static BatteryView batteryView(View root) {
        if (root instanceof BatteryView) {
            return (BatteryView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BatteryView found = batteryView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void uf3000ConnectsOverBleAndItsTagReadReachesTheScript() throws Exception {
        UFReader bleReader = new UFReader("UF-3000");
        UF3000Reader device = new UF3000Reader(bleReader);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before launch, so that the library can start its LE scan.
        shadowOf(adapter).setEnabled(true);
        launch("UF-3000");
        // the reader answers the scan that the library starts, then takes the GATT link it opens
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Waits until the library has registered its scan callbacks, then gives each of them a
        // result for the remote device with RSSI -50.
        assertTrue(await(() -> !shadowOf(scanner).getScanCallbacks().isEmpty()));
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(remote, null, -50, 0));
        }
        assertTrue(await(() -> !shadowOf(remote).getBluetoothGatts().isEmpty()));
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(0);
        for (BluetoothGattService service : device.getServices()) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        device.attach(gatt, shadowOf(gatt).getGattCallback());
        gatt.connect();
        assertTrue("UF-3000 not connected", await(() -> UF3000RFIDManager.getInstance(app).isConnect()));
        assertTrue(app.getBluetoothScanManager() instanceof UF3000RFIDManager);
        BaseActivity page = open(RFID_INPUT, TAG_SCRIPT);
        assertTrue(scriptListens(page));
        bleReader.presentTag(EPC);
        assertTrue(text(page), await(() -> text(page).equals("tag:" + EPC)));
    }

    /** Launches the app with the SP1 and joins the sled to the app's accept socket. */
    private void connectSp1() throws Exception {
        launch("DENSO-SP1");
        // Reads CommManager's private static server socket, which stays null until the app is
        // listening.
        Field listening = CommManager.class.getDeclaredField("serverSocket");
        listening.setAccessible(true);
        assertTrue(await(() -> listening.get(null) != null));
        ShadowBluetoothServerSocket server = Shadow.extract(listening.get(null));
        // Simulates the sled connecting to that socket; the app's writes go to the sled and the
        // sled's replies feed the app's input stream.
        BluetoothSocket link = server.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        ShadowBluetoothSocket shadow = Shadow.extract(link);
        sled.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        // the app takes the sled, then sets up its barcode reader (BAR_OPTION last): a test that
        // ended before that would close the scanner while the set-up still uses it
        assertTrue("SP1 not claimed", await(() -> SP1RFIDManager.getInstance(app).getCommScanner() != null
                && sled.getCommands().stream().anyMatch(c -> c.startsWith("BAR_OPTION"))));
    }

    @Test
    public void sp1TagReadReachesTheScript() throws Exception {
        connectSp1();
        BaseActivity page = open(RFID_INPUT, TAG_SCRIPT);
        // Waits until the sled has received RFUI before checking the script and presenting a tag.
        assertTrue(await(() -> sled.getCommands().contains("RFUI")));
        assertTrue(scriptListens(page));
        sled.presentTag(EPC, -50);
        assertTrue(text(page), await(() -> text(page).equals("tag:" + EPC)));
        // a sled set to report tags as text
        sled.setTextRecords(true);
        // A second EPC, so that the check cannot pass on the text left by the first read.
        sled.presentTag("E20000000000000000000002", -50);
        assertTrue(text(page), await(() -> text(page).equals("tag:E20000000000000000000002")));
    }

    @Test
    public void sp1BatteryLevelShowsOnTheBatteryView() throws Exception {
        // under 10%
        sled.setBatteryLevel(1);
        connectSp1();
        BaseActivity page = open("Setting name=reader_battery value=2:1:1\n", "");
        assertTrue(await(() -> {
            BatteryView view = batteryView(page.getWindow().getDecorView());
            // The sled's level of 1 shows as 10 on the view.
            return view != null && view.getPower() == 10;
        }));
    }
}
