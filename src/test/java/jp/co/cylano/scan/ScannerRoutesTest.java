package jp.co.cylano.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvotec.scannersdk.BarcodeManager;
import com.ralvotec.scannersdk.KeyManager;
import com.ralvotec.scannersdk.LedManager;
import com.ralvotec.scannersdk.Symbology;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.scan.bluetooth.BluetoothController;
import jp.co.cylano.utils.StartBluetoothScan;
import jp.co.cylano.utils.scan.ZxingScanUtil;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test per scanner route: with Build.MODEL (or the scanner_type setting) set before the app
 * starts, a code handed to the route's device stand-in shows in the served page's focused Input,
 * and, where the route checks symbologies, one the input does not accept shows type_not_support.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerRoutesTest {
    /** A scan input of letters and digits (format 2) that accepts Code 128 only (barcode bit 256). */
    private static final String SCAN_INPUT =
            "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=30 format=2 param=code bar=2 barcode=256 width=20";
    private static final String MAC = "00:11:22:33:44:55";

    private PageServer server;
    private Application app;

    /** Starts the app on the model against a page server whose start page holds the lines. */
    private BaseActivity start(String model, String lines) throws Exception {
        ShadowBuild.setModel(model);
        // The beeps that scans play (MediaPlayer.create) need media for Robolectric's player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Path root = Files.createTempDirectory("scanpages");
        Files.createDirectories(root.resolve("pages"));
        Files.write(root.resolve("pages/index.page"),
                ("Page url=index fg=000000 bg=FFFFFF bitmap=1\n" + lines + "\n").getBytes(StandardCharsets.UTF_8));
        server = new PageServer(0, root);
        app = RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        Activity page = PageServerSupport.followReply(PageServerSupport.launch(app), 30000);
        assertNotNull("no page came back", page);
        idle();
        BaseActivity activity = (BaseActivity) page;
        assertNotNull("no focused input", activity.onfoucsInput);
        return activity;
    }

    /** scanner_type and the scanner's MAC, as the scanner settings screen writes them. */
    private void scannerType(String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit()
                .putString("scanner_type", type).putString("bluetooth_mac", MAC).commit();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BaseActivity page) {
        return ((Input) page.onfoucsInput).input.getText().toString();
    }

    /** Idles the main looper until the input shows the text (reads may come from other threads). */
    private static void awaitText(BaseActivity page, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(text(page)) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(expected, text(page));
    }

    private void assertRejected(BaseActivity page, String kept) {
        idle();
        assertEquals(app.getString(R.string.type_not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, text(page));
    }

    /** Starts on the model, hands a Code 128 read and then a rejected one to its scanner. */
    private BaseActivity builtIn(String model, boolean checksType) throws Exception {
        ScannerStandIns.prepare();
        BaseActivity page = start(model, SCAN_INPUT);
        String code = model.replaceAll("[^A-Za-z0-9]", "");
        ScannerStandIns.handIn(page, model, code + "C128", true);
        idle();
        assertEquals(code + "C128", text(page));
        if (checksType) {
            ScannerStandIns.handIn(page, model, code + "QR", false);
            assertRejected(page, code + "C128");
        }
        return page;
    }

    @Test
    public void bht1600ReaderBroadcasts() throws Exception {
        builtIn("BHT1600", true);
    }

    @Test
    public void cipherLabReaderOnRs30() throws Exception {
        BaseActivity page = builtIn("RS30", true);
        // The reader puts the type before the code with a colon; a colon in the code stays.
        com.cipherlab.barcode.ReaderManager.handIn("Code 128", "RS:30");
        idle();
        assertEquals("RS:30", text(page));
    }

    @Test
    public void bhtBarcodeManagerService() throws Exception {
        BaseActivity page = builtIn("BHT-1700", true);
        // An EAN-13 with a 2-digit add-on is checked against the input's types like any other.
        com.mellerix.barcodemanagerservice.BarcodeScannerService.handIn("490123456789412", "A", "]E3");
        assertRejected(page, "BHT1700C128");
    }

    @Test
    public void toughpadReaderOnFzN1() throws Exception {
        builtIn("FZ-N1", true);
    }

    @Test
    public void casioScannerOnDtX400() throws Exception {
        builtIn("DT-X400", true);
    }

    @Test
    public void keyenceScanManagerOnBta() throws Exception {
        builtIn("BTA700", true);
    }

    @Test
    public void scannerServerOnH33() throws Exception {
        builtIn("h33", true);
    }

    @Test
    public void symbologySetFailsWithNoScannerServer() {
        MatrixCursor rows = new MatrixCursor(new String[]{"CodeID", "Property_ID"});
        rows.addRow(new Object[]{91, 1});
        ShadowContentResolver.registerProviderInternal("com.ralvotec.scannerserver", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        new BarcodeManager(RuntimeEnvironment.getApplication()).deinit(); // the server is not connected
        Symbology code128 = new Symbology(91);
        assertTrue(code128.isSupported());
        assertEquals(-1, code128.setValue(1, 1));
        assertEquals(-1, code128.setStrValue(1, "1"));
    }

    @Test
    public void scannerServerClientsUnbind() {
        Application context = RuntimeEnvironment.getApplication();
        new KeyManager(context, null).deinit();
        new LedManager(context, null).deinit();
        assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void scanResultBroadcastOnEtL10() throws Exception {
        builtIn("ET-L10", true);
        // The manager asks the scanner to open once it has set the defaults.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.intent.action.BARCODESCAN"
                .equals(i.getAction()) && i.getBooleanExtra("android.intent.action.BARCODESCAN", false)));
    }

    @Test
    public void honeywellReaderOnCt60() throws Exception {
        builtIn("CT60", true);
    }

    @Test
    public void softDecoderOnC72ReadsWhileTriggerHeld() throws Exception {
        builtIn("C72", false);
    }

    @Test
    public void emdkScannerOnMc20() throws Exception {
        builtIn("MC20", true);
    }

    @Test
    public void scannerServiceBroadcastOnSeuic() throws Exception {
        builtIn("AUTOID9N", false);
    }

    @Test
    public void dataWedgeBroadcastOnMc93() throws Exception {
        builtIn("MC93", true);
    }

    @Test
    public void bluebirdBroadcastOnAnyModel() throws Exception {
        BaseActivity page = start("BP30", SCAN_INPUT);
        ScannerStandIns.bluebird("BP128");
        idle();
        assertEquals("BP128", text(page));
    }

    private static BluetoothSocket socketOf(Callable<BluetoothSocket> socket) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (socket.call() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("no Bluetooth link", socket.call());
        return socket.call();
    }

    @Test
    public void sppScannerThroughStartBluetoothScan() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scannerType("normal");
        BaseActivity page = start("robolectric", SCAN_INPUT);
        BluetoothSocket socket = socketOf(() -> StartBluetoothScan.getInstance(null, null).scannerSocket);
        OutputStream scanner = shadowOf(socket).getInputStreamFeeder();
        scanner.write("\u0002SPP1\u0003".getBytes(StandardCharsets.US_ASCII));
        scanner.flush();
        awaitText(page, "SPP1");
        // another device going away leaves the scanner's link open
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(
                BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")));
        idle();
        Thread.sleep(300); // the receiver drops a scan within 250 ms of the last
        scanner.write("\u0002SPP2\u0003".getBytes(StandardCharsets.US_ASCII));
        scanner.flush();
        awaitText(page, "SPP2");
    }

    @Test
    public void r11ScannerThroughBluetoothController() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scannerType("R11");
        BaseActivity page = start("robolectric", SCAN_INPUT);
        Field field = BluetoothController.class.getDeclaredField("socket");
        field.setAccessible(true);
        BluetoothSocket socket = socketOf(() -> (BluetoothSocket) field.get(BluetoothController.getInstall()));
        assertEquals("connect", BluetoothController.getInstall().getStatus());
        OutputStream scanner = shadowOf(socket).getInputStreamFeeder();
        scanner.write("R11A\r".getBytes(StandardCharsets.US_ASCII));
        scanner.flush();
        awaitText(page, "R11A");
    }

    @Test
    public void mc95ModuleThroughHadwareControll() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_32_BIT_ABIS", new String[]{"armeabi-v7a"});
        scannerType("mc95");
        BaseActivity page = start("robolectric", SCAN_INPUT);
        page.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        com.iData.barcodecontroll.BarcodeControll.handIn("*MC951*".getBytes("GBK"));
        awaitText(page, "MC951");
    }

    @Test
    public void w200HeadsetScanner() throws Exception {
        scannerType("HYCO_W200");
        BaseActivity page = start("robolectric", SCAN_INPUT
                + "\nButton mode=0 size=1 x=1 y=3 value=\"W200\" type=36 url=index width=8");
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        // 0x40, the length of what follows up to 0x2A (53 01 and the code), 53 01, the code, 0x2A.
        com.hyco.MyNative.handIn(new byte[]{0x40, 0x07, 0x53, 0x01, 'W', '2', '0', '0', '1', 0x2A});
        awaitText(page, "W2001");
    }

    @Test
    public void nfcTextTagOnBar6Input() throws Exception {
        BaseActivity page = start("robolectric",
                "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=30 format=2 param=tag bar=6 width=20");
        NdefMessage message = new NdefMessage(new NdefRecord[]{NdefRecord.createTextRecord("en", "NFC1")});
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{1, 2, 3, 4});
        ReflectionHelpers.callInstanceMethod(page, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, tag));
        idle();
        assertEquals("NFC1", text(page));
    }

    @Test
    public void cameraQrThroughZxingOnBar3Input() throws Exception {
        BaseActivity page = start("robolectric",
                "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=30 format=2 param=qr bar=3 barcode=256 width=20");
        page.openCameraScanner();
        ZxingScanUtil camera = page.scanUtil;
        SurfaceHolder holder = ((SurfaceView) ReflectionHelpers.getField(camera, "surfaceView")).getHolder();
        camera.surfaceCreated(holder);
        camera.surfaceChanged(holder, 0, 640, 480);
        // A 640x480 preview frame (luminance plane) whose centre, as the portrait overlay turns it,
        // shows a QR code.
        int w = 640, h = 480;
        BitMatrix qr = new QRCodeWriter().encode("QR1", BarcodeFormat.QR_CODE, 320, 320);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int col = h - 1 - y, row = x;
                boolean dark = col >= 80 && col < 400 && row >= 160 && row < 480 && qr.get(col - 80, row - 160);
                frame[x + y * w] = (byte) (dark ? 0 : 255);
            }
        }
        camera.onPreviewFrame(frame, null);
        idle();
        assertEquals("QR1", text(page));
        // the camera server dies: the reopened camera's frames are decoded too
        ((Input) page.onfoucsInput).input.setText("");
        camera.onError(Camera.CAMERA_ERROR_SERVER_DIED, null);
        shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).invokePreviewCallback(frame);
        idle();
        assertEquals("QR1", text(page));
    }
}
