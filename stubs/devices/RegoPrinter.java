/*
 * Stand-in for the rego POS receipt printer on Wi-Fi (rego.PrintLib, wifiOperation). The link
 * protocol: 5-byte commands 1F 00 <code> <p1> <p2>; code 21 asks for the status, 19 for pending
 * packets, 20 for free memory, 25 escapes, 28 asks for paper; page data comes in packets of a
 * 7-byte header 1F 00 11 <length LE> <number LE>, the data, then 1F 00 16 00 00, which is answered
 * with the free buffer. Every answer is 66 bytes starting 0F 01. The page data is ESC/POS: when
 * the connection closes, its text (GB2312, tabs as spaces, CR LF as new lines; control sequences
 * and raster images left out) is added to `receipts`, and a cash drawer pulse to `drawerOpened`.
 * On Bluetooth SPP (btOperation) the page data comes as plain ESC/POS with no framing, and a status
 * query DLE EOT n is answered with one byte, 0 (paper present).
 *
 * Run: java devices.RegoPrinter [port, 0 = free]
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RegoPrinter extends DeviceServer {
    private static final int FREE = 4096;
    public final List<String> receipts = new CopyOnWriteArrayList<>();
    public final AtomicInteger drawerOpened = new AtomicInteger();

    public RegoPrinter(int port) throws IOException {
        super(port);
    }

    @Override
    protected void serve(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try {
            while (true) {
                int first = in.read();
                if (first < 0) {
                    break;
                }
                byte[] cmd = new byte[4];
                in.readFully(cmd);
                int code = cmd[1] & 0xFF;
                if (first != 0x1F || cmd[0] != 0) {
                    received.add("bad command");
                    continue;
                }
                received.add("command " + code);
                if (code == 0x11) {
                    int length = (cmd[2] & 0xFF) | (cmd[3] & 0xFF) << 8;
                    in.readUnsignedShort(); // packet number
                    byte[] data = new byte[length];
                    in.readFully(data);
                    page.write(data);
                } else if (code == 21 || code == 28) {
                    answer(out, 0, 0, 0);
                } else if (code == 19) {
                    answer(out, 0, 0, 0);
                } else if (code == 20) {
                    answer(out, FREE & 0xFF, FREE >> 8, 0);
                } else if (code == 22) {
                    answer(out, 1, FREE & 0xFF, FREE >> 8);
                } else if (code == 25) {
                    answer(out, 0, 0, 0);
                }
            }
        } catch (EOFException e) {
            // connection closed mid-command
        }
        if (page.size() > 0) {
            receipts.add(text(page.toByteArray()));
        }
    }

    @Override
    protected void serveLink(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        int before = -1;
        int last = -1;
        for (int b = in.read(); b >= 0; b = in.read()) {
            page.write(b);
            if (before == 0x10 && last == 0x04) {
                out.write(0);
                out.flush();
            }
            before = last;
            last = b;
        }
        if (page.size() > 0) {
            receipts.add(text(page.toByteArray()));
        }
    }

    private static void answer(OutputStream out, int b2, int b3, int b4) throws IOException {
        byte[] reply = new byte[66];
        reply[0] = 0x0F;
        reply[1] = 0x01;
        reply[2] = (byte) b2;
        reply[3] = (byte) b3;
        reply[4] = (byte) b4;
        out.write(reply);
        out.flush();
    }

    /** The printable text of an ESC/POS stream. */
    private String text(byte[] data) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            if (b == 0x1B && i + 1 < data.length) {
                int c = data[i + 1];
                if (c == 'D') {
                    i += 2;
                    while (i < data.length && data[i] != 0) i++;
                    i++;
                } else if (c == 'p') {
                    drawerOpened.incrementAndGet();
                    i += 5;
                } else if (c == '@') {
                    i += 2;
                } else {
                    i += 3;
                }
            } else if (b == 0x1D && i + 1 < data.length) {
                int c = data[i + 1];
                if (c == 'v' && i + 7 < data.length) {
                    int rowBytes = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;
                    int rows = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
                    i += 8 + rowBytes * rows;
                } else if (c == '(' && i + 4 < data.length) {
                    i += 5 + ((data[i + 3] & 0xFF) | (data[i + 4] & 0xFF) << 8);
                } else if (c == 'k' && i + 3 < data.length) {
                    i += 4 + (data[i + 3] & 0xFF);
                } else if (c == 'L' || c == 'W') {
                    i += 4;
                } else if (c == 0x0C) {
                    i += 2;
                } else {
                    i += 3;
                }
            } else if (b == 0x10) {
                i += 3;
            } else if (b == 0x1C) {
                i += 4;
            } else if (b == 0x09) {
                text.write(' ');
                i++;
            } else if (b == 0x0D || b == 0x0C) {
                i++;
            } else {
                text.write(b);
                i++;
            }
        }
        return new String(text.toByteArray(), Charset.forName("GB2312"));
    }

    public static void main(String[] args) throws Exception {
        RegoPrinter printer = new RegoPrinter(Integer.parseInt(port(args, 0)));
        System.out.println("rego printer on 127.0.0.1:" + printer.getPort());
        while (true) {
            Thread.sleep(1000);
            while (!printer.receipts.isEmpty()) {
                System.out.println("receipt:\n" + printer.receipts.remove(0));
            }
        }
    }
}
