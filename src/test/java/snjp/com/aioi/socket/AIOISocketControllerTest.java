package snjp.com.aioi.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devices.AioiGateway;
import snjp.com.aioi.untils.AIOIMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AIOI link (load, start commands, t frames and their acks, disconnect) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIOISocketControllerTest {
    private AioiGateway gateway;
    private AIOISocketController controller;
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<AIOIMessage> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        gateway = new AioiGateway(0);
        controller = new AIOISocketController();
        // IOHandler's part: open the socket once the file is parsed, pass the rest on
        controller.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.arg1);
                if (msg.arg1 == 1005) {
                    controller.initSocket();
                } else if (msg.arg1 == 1002) {
                    messages.add((AIOIMessage) msg.obj);
                }
            }
        });
    }

    @After
    public void tearDown() {
        controller.release();
        gateway.stop();
    }

    private void load() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("stubs/aioi/AIOI.xml")), StandardCharsets.UTF_8)
                .replace("port=\"9400\"", "port=\"" + gateway.getPort() + "\"");
        Path file = Files.createTempFile("AIOI", ".xml");
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
        controller.init(file.toString());
        await(() -> controller.isLoad() == 1 && gateway.received.size() >= 2);
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void loadConnectsStartsSensorsAndAcknowledgesReadings() throws Exception {
        load();
        assertTrue(events.toString(), events.contains(1006));
        assertTrue(gateway.received.toString(), gateway.received.contains("G0001oA1001002"));
        assertTrue(gateway.received.toString(), gateway.received.contains("G0002oU1"));

        gateway.sendSensor("t0001000A1x0123456");
        await(() -> messages.stream().anyMatch(m -> "t".equals(m.getHead()))
                && gateway.received.stream().anyMatch(r -> r.startsWith("ack")));
        AIOIMessage reading = messages.stream().filter(m -> "t".equals(m.getHead())).findFirst().get();
        assertEquals("t", reading.getHead());
        assertEquals("0001", reading.getAddress());
        assertEquals("AD", reading.getAioiModel());
        assertEquals("123,456", reading.getData());
        assertTrue(gateway.received.toString(), gateway.received.contains("ack 501"));
    }

    @Test
    public void gatewayClosingReportsTheDisconnect() throws Exception {
        load();
        gateway.disconnect();
        await(() -> events.contains(1001));
        assertTrue(events.toString(), events.contains(1001));
        assertEquals(4, controller.isLoad());
        // a command sent after the release reports the disconnect again
        await(() -> controller.writeStream == null);
        events.clear();
        controller.sendZCommand("0001");
        assertTrue(events.toString(), events.contains(1001));
    }

    @Test
    public void aFrameSplitAcrossReadsIsJoined() {
        controller.packetQueue.add("\u0002".getBytes(StandardCharsets.US_ASCII));
        controller.parsePacket();
        controller.packetQueue.add("0070008e0001IOZ\u0003".getBytes(StandardCharsets.US_ASCII));
        controller.parsePacket();
        assertEquals(1, messages.size());
        assertEquals("e", messages.get(0).getHead());
        assertEquals("Z", messages.get(0).getData());
    }

    @Test
    public void missingFileReportsCode1004() {
        controller.init("/nonexistent/AIOI.xml");
        assertEquals(2, controller.isLoad());
        assertTrue(events.contains(1004));
    }
}
