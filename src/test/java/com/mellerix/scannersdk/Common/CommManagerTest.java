/*
 * Drives CommManager over Robolectric's Bluetooth shadows, with an SP1Sled wired to the shadow
 * socket's streams. Before each test, a device connects to the listening socket, which is read
 * through reflection from CommManager's static serverSocket field. The CommScanner that
 * CommManager reports is taken from a queue and claimed, and it is closed after the test. One test
 * applies barcode settings and checks that reads reach the data delegate. The other closes the
 * listening socket underneath CommManager and checks that a later startAccept creates a new one.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.standin.SP1Sled;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The SP1 sled joins the phone's accept link and is claimed; its barcode reader takes the settings and reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommManagerTest {
    private final SP1Sled sled = new SP1Sled();
    /**
     * Shared by the accept listener and the data delegate, and always polled with a five-second
     * limit.
     */
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(10);
    private CommScanner scanner;

    @Before
    public void acceptAndClaim() throws Exception {
        // The listener is registered before startAccept so that the scanner created on connection
        // is not missed.
        CommManager.addAcceptStatusListener(s -> events.add(s));
        CommManager.startAccept();
        // Read through reflection because the test needs the socket object itself to make a device
        // connect to it.
        Field listening = CommManager.class.getDeclaredField("serverSocket");
        listening.setAccessible(true);
        ShadowBluetoothServerSocket server = Shadow.extract(listening.get(null));
        BluetoothSocket link = server.deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        ShadowBluetoothSocket shadow = Shadow.extract(link);
        // The sled reads what CommManager writes and feeds the socket's input, so it answers
        // whatever CommManager sends over the link.
        sled.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        scanner = (CommScanner) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(scanner);
        // Accepting stops once the scanner has arrived, which leaves only the accepted link open.
        CommManager.endAccept();
        scanner.claim();
        // The type is checked after claim and is TYPE_2D_RFID for this sled.
        assertEquals(CommConst.CommScannerType.TYPE_2D_RFID, scanner.getType());
    }

    @After
    public void close() throws Exception {
        scanner.close();
    }

    @Test
    public void openReaderReportsTheBarcodesRead() throws Exception {
        BarcodeScannerSettings settings = scanner.getBarcodeScanner().getSettings();
        settings.decode.symbologies.ean13upcA.enabled = true;
        settings.decode.lengthMinItfParam = 12;
        scanner.getBarcodeScanner().setSettings(settings);
        // Reading the settings back checks that setSettings stored lengthMinItfParam on the
        // reader.
        assertEquals(12, scanner.getBarcodeScanner().getSettings().decode.lengthMinItfParam);
        // Every BarcodeData in an event goes into the shared queue.
        scanner.getBarcodeScanner().setDataDelegate((s, event) -> events.addAll(event.getBarcodeData()));
        scanner.getBarcodeScanner().openReader();
        // a read the sled sends without its symbology letter is dropped, not handed on with the next
        sled.presentBarcode("", "]E0", "4901234567894");
        // Only this read carries its symbology letter, so it is the one a single poll receives.
        sled.presentBarcode("A", "]E0", "4901234567894");
        BarcodeData code = (BarcodeData) events.poll(5, TimeUnit.SECONDS);
        assertEquals("4901234567894", new String(code.getData(), "UTF-8"));
        assertEquals("]E0", code.getSymbologyAim());
    }

    @Test
    public void acceptStartsAgainAfterTheListeningSocketFailed() throws Exception {
        CommManager.startAccept();
        Field listening = CommManager.class.getDeclaredField("serverSocket");
        listening.setAccessible(true);
        BluetoothServerSocket failed = (BluetoothServerSocket) listening.get(null);
        // Bluetooth goes off while listening: the socket closes without endAccept, so the accept
        // after the scanner that was still coming in fails
        failed.close();
        ShadowBluetoothServerSocket server = Shadow.extract(failed);
        server.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        // Waits up to 250 × 20 ms = 5 seconds for CommManager to replace the failed socket
        // reference.
        for (int i = 0; i < 250 && listening.get(null) == failed; i++) {
            Thread.sleep(20);
        }
        // The assertion holds only if this call builds a new listening socket instead of keeping
        // the closed one.
        CommManager.startAccept();
        Object restarted = listening.get(null);
        // Stops listening before @After closes the scanner.
        CommManager.endAccept();
        assertNotSame(failed, restarted);
    }
}
