/*
 * Stand-in for the SATO printer's local HTTP print service (ui.Print type 0x103). A GET names the
 * format on the path and the field values as query parameters; __format_archive_url and
 * __format_archive_update are the service's own options. Each print is kept in `received` as
 * "<path>?<fields>" and answered with the service's XML: result OK and statusCode 00, or result NG
 * and statusCode 01 when no field value came. With noStatusCode set, an NG answer carries no
 * statusCode element.
 * On Bluetooth SPP (type 0x104) the printer itself is reached: it takes SBPL commands (ESC A ...
 * ESC Z) and answers each status request ENQ (05, then a NUL) with STX, job number "00", status 'A'
 * (online, nothing to print), six digits of labels left, ETX. The commands received before a
 * status request are kept in `received` as one label.
 *
 * Run: java devices.SatoService [port, 0 = free]
 */
package devices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SatoService extends DeviceServer {
    public volatile boolean noStatusCode = false;

    public SatoService(int port) throws IOException {
        super(port);
    }

    @Override
    protected void serve(InputStream in, OutputStream out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return;
        }
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            // headers are not needed
        }
        String target = requestLine.split(" ")[1];
        int query = target.indexOf('?');
        String path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), "UTF-8");
        StringBuilder fields = new StringBuilder();
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                String key = URLDecoder.decode(pair.split("=", 2)[0], "UTF-8");
                if (key.startsWith("__") || pair.split("=", 2).length < 2 || pair.endsWith("=")) {
                    continue;
                }
                fields.append(fields.length() == 0 ? "" : "&").append(URLDecoder.decode(pair, "UTF-8"));
            }
        }
        received.add(path + "?" + fields);
        boolean ok = fields.length() > 0;
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + (ok ? "OK" : "NG")
                + "</result><message>" + (ok ? "printed" : "no data") + "</message>"
                + (!ok && noStatusCode ? "" : "<statusCode>" + (ok ? "00" : "01") + "</statusCode>") + "</response>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    @Override
    protected void serveLink(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream label = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            if (b == 0x05) {
                if (label.size() > 0) {
                    received.add(new String(label.toByteArray(), StandardCharsets.ISO_8859_1));
                    label.reset();
                }
                out.write("\u000200A000000\u0003".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } else if (b != 0x00) {
                label.write(b);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        SatoService service = new SatoService(Integer.parseInt(port(args, 0)));
        System.out.println("SATO print service on 127.0.0.1:" + service.getPort());
        while (true) {
            Thread.sleep(1000);
            while (!service.received.isEmpty()) {
                System.out.println("print: " + service.received.remove(0));
            }
        }
    }
}
