/*
 * Stand-in for the AIOI sensor gateway (snjp.com.aioi, AIOISocketController). Frames are 0x02, a
 * 3-digit sequence number, a 4-digit content length, the content, 0x03. Commands from the client
 * are kept in `received` as their content; "G<addr>o..." (start) and "G<addr>c" (stop) are
 * answered with an "o" frame of the same sequence number, an ack "O" of a frame the gateway sent
 * is kept as "ack <seq>". sendSensor hands the gateway a reading to pass on: a "t" frame for the
 * client with a new sequence number.
 *
 * Run: java devices.AioiGateway [port, 0 = free]   then type sensor contents such as
 *      t0001000A1x0123456 (AD unit 0001: input 123, output 456) or t0001000U102020110 (IO unit:
 *      DI "01", DO "10"), one a line
 */
package devices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class AioiGateway extends DeviceServer {
    private volatile OutputStream client;
    private int seq = 500;

    public AioiGateway(int port) throws IOException {
        super(port);
    }

    @Override
    protected void serve(InputStream in, OutputStream out) throws IOException {
        client = out;
        try {
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0x02) {
                    continue;
                }
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                while ((b = in.read()) >= 0 && b != 0x03) {
                    frame.write(b);
                }
                String text = new String(frame.toByteArray(), StandardCharsets.US_ASCII);
                if (text.length() < 7) {
                    continue;
                }
                String seqNo = text.substring(0, 3);
                String content = text.substring(7);
                if ("O".equals(content)) {
                    received.add("ack " + seqNo);
                    continue;
                }
                received.add(content);
                if (content.startsWith("G")) {
                    send(seqNo, "o");
                }
            }
        } finally {
            client = null;
        }
    }

    /** Sends a sensor frame ("t..." or "a..." or "e...") to the connected client; false if none. */
    public boolean sendSensor(String content) throws IOException {
        if (client == null) {
            return false;
        }
        String seqNo;
        synchronized (this) {
            seq = seq % 999 + 1;
            seqNo = String.format("%03d", seq);
        }
        send(seqNo, content);
        return true;
    }

    private synchronized void send(String seqNo, String content) throws IOException {
        OutputStream out = client;
        if (out == null) {
            return;
        }
        out.write(0x02);
        out.write((seqNo + String.format("%04d", content.length()) + content).getBytes(StandardCharsets.US_ASCII));
        out.write(0x03);
        out.flush();
    }

    public boolean isConnected() {
        return client != null;
    }

    public static void main(String[] args) throws Exception {
        AioiGateway gateway = new AioiGateway(Integer.parseInt(port(args, 0)));
        System.out.println("AIOI gateway on 127.0.0.1:" + gateway.getPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            while (!gateway.received.isEmpty()) {
                System.out.println("received " + gateway.received.remove(0));
            }
            if (!line.isEmpty() && !gateway.sendSensor(line)) {
                System.out.println("no client connected");
            }
        }
    }
}
