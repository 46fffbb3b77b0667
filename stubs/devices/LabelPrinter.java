/*
 * Stand-in for a WLAN label printer that the BCP print library (jp.co.talvito.bcp.library, TCP
 * port "TCP://host:port") drives. Commands arrive as ESC <command> LF NUL; each is kept in
 * `received` as text without the framing. A status request (WS) is answered with status 00, and an
 * issue command (XS) with 40 (issue done) after the printer has "printed" the label: the data
 * commands received since the last issue are kept in `labels`. Answers use the long response
 * form: SOH STX, two status digits, '1' or '2', four digits of remaining labels, ETX EOT CR LF.
 *
 * Run: java devices.LabelPrinter [port, 0 = free]
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LabelPrinter extends DeviceServer {
    /** one entry a printed label: its data commands (RC, RB, ...) joined by "\n" */
    public final List<String> labels = new CopyOnWriteArrayList<>();

    public LabelPrinter(int port) throws IOException {
        super(port);
    }

    @Override
    protected void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        List<String> data = new ArrayList<>();
        int last = -1;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x1B && command.size() == 0) {
                last = b;
                continue;
            }
            if (b == 0x00 && last == 0x0A) {
                byte[] bytes = command.toByteArray();
                String text = new String(bytes, 0, Math.max(bytes.length - 1, 0), StandardCharsets.ISO_8859_1);
                command.reset();
                received.add(text);
                if (text.startsWith("WS")) {
                    answer(out, "001");
                } else if (text.startsWith("XS")) {
                    labels.add(String.join("\n", data));
                    data.clear();
                    answer(out, "402");
                } else if (text.startsWith("R")) {
                    data.add(text);
                }
            } else {
                command.write(b);
            }
            last = b;
        }
    }

    private static void answer(OutputStream out, String status) throws IOException {
        out.write(("\u0001\u0002" + status + "0000\u0003\u0004\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        LabelPrinter printer = new LabelPrinter(Integer.parseInt(port(args, 0)));
        System.out.println("label printer on 127.0.0.1:" + printer.getPort());
        while (true) {
            Thread.sleep(1000);
            for (String label; !printer.labels.isEmpty(); ) {
                label = printer.labels.remove(0);
                System.out.println("label:\n" + label);
            }
        }
    }
}
