/*
 * Stand-in for the page server that the client (jp.co.cylano.ht.activity.io) talks to. It speaks the
 * client's own framing (TCPSendPacket: STX, version, cmd, ID, RI, total, current, flags, ack,
 * reserve, length, data, ETX), one request a connection or more when the client keeps it open, and
 * replies with AES off (flags 0x02). It listens on 127.0.0.1 only.
 *
 * Folder layout (default stubs/pageserver):
 *   pages/<path>.page  readable pages (see PageEncoder), "" is pages/index.page; a page answers
 *                      requests, submits, batch replays and the GPS/sensor posts (pages/gps.page
 *                      when the setting gps_request_address is "gps")
 *   files/<path>       files sent raw to download requests (the path may start with "/"); a
 *                      missing one gets a message page, which the client reads as "not a file"
 *   uploads/           attachments of upload requests are kept here
 *   update/            the update-info request offers the file here (version in update/version.txt)
 *                      and sends it over the CMD and DATA channels
 * Every request is printed to stdout.
 *
 * Run: java pageserver.PageServer <port, 0 = free> [folder]
 */
package pageserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageServer {

    private final Path root;
    private final ServerSocket pageSocket;
    private final ServerSocket cmdSocket;
    private final ServerSocket dataSocket;
    private volatile boolean running = true;
    /** every request line as logged, for whoever started the server in-process; a reader may print it while a request is logged */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public PageServer(int port, Path root) throws IOException {
        this.root = root;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pageSocket = new ServerSocket(port, 50, loopback);
        cmdSocket = new ServerSocket(0, 5, loopback);
        dataSocket = new ServerSocket(0, 5, loopback);
        startDaemon("page", () -> acceptLoop(pageSocket, true));
        startDaemon("cmd", () -> acceptLoop(cmdSocket, false));
    }

    public int getPort() {
        return pageSocket.getLocalPort();
    }

    public Path getRoot() {
        return root;
    }

    public void stop() {
        running = false;
        for (ServerSocket s : new ServerSocket[] {pageSocket, cmdSocket, dataSocket}) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path root = new File(args.length > 1 ? args[1] : "stubs/pageserver").toPath();
        PageServer server = new PageServer(port, root);
        System.out.println("pageserver: listening on 127.0.0.1:" + server.getPort() + ", folder " + root);
        Thread.currentThread().join();
    }

    private void startDaemon(String name, Runnable body) {
        Thread t = new Thread(body, "pageserver-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop(ServerSocket server, boolean pages) {
        while (running) {
            try {
                Socket socket = server.accept();
                startDaemon("conn", () -> {
                    try (Socket s = socket) {
                        if (pages) {
                            serve(s);
                        } else {
                            serveCmd(s);
                        }
                    } catch (IOException e) {
                        print("connection error: " + e);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    synchronized void print(String line) {
        log.add(line);
        System.out.println("pageserver: " + line);
    }

    // ---- main channel -------------------------------------------------------------------------

    /** One frame's header fields and data. */
    private static final class Frame {
        int id, ri0, ri1, total, current, flags, reserve;
        byte[] data;
    }

    private static Frame readFrame(DataInputStream in) throws IOException {
        int stx = in.read();
        if (stx == -1) {
            return null;
        }
        if (stx != 0x02) {
            throw new IOException("no STX: " + stx);
        }
        Frame f = new Frame();
        in.readUnsignedByte(); // version
        in.readUnsignedByte(); // cmd
        f.id = in.readUnsignedByte();
        f.ri0 = in.readUnsignedByte();
        f.ri1 = in.readUnsignedByte();
        f.total = in.readUnsignedByte();
        f.current = in.readUnsignedByte();
        f.flags = in.readUnsignedByte();
        in.readUnsignedByte(); // ack
        f.reserve = in.readUnsignedByte();
        int length = in.readUnsignedShort();
        f.data = new byte[length];
        in.readFully(f.data);
        if (in.readUnsignedByte() != 0x03) {
            throw new IOException("no ETX");
        }
        return f;
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        boolean any = false;
        while (true) {
            Frame first;
            try {
                first = readFrame(in);
            } catch (EOFException e) {
                first = null;
            }
            if (first == null) {
                if (!any) {
                    print("probe (connect and close)");
                }
                return;
            }
            any = true;
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(first.data);
            Frame last = first;
            while (last.current != last.total) {
                last = readFrame(in);
                if (last == null) {
                    throw new EOFException("request cut after frame " + payload.size());
                }
                payload.write(last.data);
            }
            if ((first.flags & 0x01) != 0) {
                print("AES request refused (the stand-in has no key)");
                return;
            }
            byte[] reply = answer(first.reserve, payload.toByteArray());
            if (reply == null) {
                return; // notices get no reply
            }
            writeFrames(out, first, reply);
        }
    }

    private static void writeFrames(OutputStream out, Frame request, byte[] reply) throws IOException {
        int total = reply.length / 65535 + 1;
        for (int current = 1; current <= total; current++) {
            int offset = (current - 1) * 65535;
            int length = current == total ? reply.length - offset : 65535;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(new byte[] {0x02, 0x11, 0x01, (byte) request.id, (byte) request.ri0, (byte) request.ri1,
                    (byte) total, (byte) current, 0x02, 0x02, 0x01, (byte) (length >> 8), (byte) length});
            frame.write(reply, offset, length);
            frame.write(0x03);
            out.write(frame.toByteArray());
        }
        out.flush();
    }

    /** The reply bytes for one request payload; null for the download notices. */
    byte[] answer(int reserve, byte[] payload) throws IOException {
        byte[] urlBytes = payload;
        List<String> saved = new ArrayList<>();
        if (reserve == 0x03) {
            int urlLength = readInt(payload, 0);
            urlBytes = slice(payload, 4, urlLength);
            saved = saveAttachments(payload, 4 + urlLength);
        }
        Charset charset = charsetOf(new String(urlBytes, "ISO-8859-1"));
        String url = new String(urlBytes, charset);
        Map<String, String> params = params(url, charset);
        String path = params.get("_path");
        String ft = params.get("_ft");
        String kind = reserve == 0x03 ? "upload" : reserve == 0x02 ? "download" : ft != null ? "update " + ft
                : url.contains("&_bi=") ? "batch" : path.startsWith("gps") ? "gps/sensor" : "page";
        print(kind + " " + url + (saved.isEmpty() ? "" : " saved " + saved));
        if ("start".equals(ft) || "success".equals(ft) || "error".equals(ft)) {
            return null;
        }
        if ("updateinfo".equals(ft)) {
            return message(updateInfo(), charset, params);
        }
        Path page = safe(root.resolve("pages"), (path.isEmpty() ? "index" : path) + ".page");
        if (page != null && Files.isRegularFile(page)) {
            return new PageEncoder(charset, params).encode(page);
        }
        if (reserve == 0x03) {
            return message("uploaded: " + String.join(", ", saved), charset, params);
        }
        // the file browser asks with a leading "/" (e.g. /docs/archive/a.txt)
        Path file = safe(root.resolve("files"), path.replaceFirst("^/+", ""));
        if (file != null && Files.isRegularFile(file)) {
            return Files.readAllBytes(file);
        }
        return message("not found: " + path, charset, params);
    }

    private static byte[] message(String text, Charset charset, Map<String, String> params) throws IOException {
        return new PageEncoder(charset, params).encode("Page\nMessage value=\"" + text.replace("\\", "\\\\")
                .replace("\"", "\\\"") + "\"");
    }

    /** Attachments: [len][component][len][file name][len][content][decode int], 4-byte big-endian lengths. */
    private List<String> saveAttachments(byte[] payload, int offset) throws IOException {
        List<String> names = new ArrayList<>();
        Path folder = root.resolve("uploads");
        Files.createDirectories(folder);
        while (offset + 4 <= payload.length) {
            int n = readInt(payload, offset);
            String component = new String(slice(payload, offset + 4, n), "UTF-8");
            offset += 4 + n;
            n = readInt(payload, offset);
            String name = new String(slice(payload, offset + 4, n), "UTF-8");
            offset += 4 + n;
            n = readInt(payload, offset);
            byte[] content = slice(payload, offset + 4, n);
            offset += 4 + n + 4;
            Path target = safe(folder, new File(name).getName());
            if (target != null) {
                Files.write(target, content);
                names.add(component + ":" + target.getFileName() + "(" + content.length + " bytes)");
            }
        }
        return names;
    }

    private String updateInfo() throws IOException {
        File file = updateFile();
        if (file == null) {
            return "no update";
        }
        Path versionFile = root.resolve("update/version.txt");
        String version = Files.isRegularFile(versionFile) ? new String(Files.readAllBytes(versionFile), "UTF-8").trim() : "1.0";
        return "update=" + version + ";file=" + file.getName() + ";port=" + cmdSocket.getLocalPort() + ","
                + dataSocket.getLocalPort() + ";filesize=" + file.length();
    }

    private File updateFile() {
        File[] files = root.resolve("update").toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.getName().equals("version.txt")) {
                    return f;
                }
            }
        }
        return null;
    }

    // ---- CMD and DATA channels of the update download ------------------------------------------

    private void serveCmd(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.print("220 ready\r\n");
        out.flush();
        String line;
        File file = null;
        while ((line = in.readLine()) != null) {
            print("cmd " + line);
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1].trim() : "";
            switch (words[0].toUpperCase()) {
                case "USER": reply(out, "331 password"); break;
                case "PASS": reply(out, "230 logged in"); break;
                case "TYPE": reply(out, "200 type set"); break;
                // PASV gets "250 ok" with no address in this stub. An FTP server answers 227 with
                // the host and port for the data connection, while here the data port comes only
                // from the update-info reply.
                case "PASV": reply(out, "250 ok"); break;
                case "APPLEN":
                    File f = updateFile();
                    file = f != null && f.getName().equals(arg) ? f : null;
                    reply(out, (file == null ? "0" : String.valueOf(file.length())) + "\0");
                    break;
                // RETR sends no 150 or 125 preliminary reply before the transfer, unlike an FTP
                // server. The file goes out on the first connection to the data socket and is
                // followed only by 226.
                case "RETR":
                    if (file == null) {
                        reply(out, "550 no file");
                        break;
                    }
                    try (Socket data = dataSocket.accept()) {
                        data.getOutputStream().write(Files.readAllBytes(file.toPath()));
                    }
                    print("data sent " + file.getName() + " (" + file.length() + " bytes)");
                    reply(out, "226 transfer complete");
                    break;
                case "QUIT": reply(out, "221 bye"); return;
                default: reply(out, "500 unknown");
            }
        }
    }

    private static void reply(PrintWriter out, String line) {
        out.print(line + "\r\n");
        out.flush();
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The charset that the request's _cp names (65001 utf-8, 932 ms932, 950 big5, else gbk). */
    static Charset charsetOf(String url) {
        int i = url.indexOf("_cp=");
        String cp = i < 0 ? "65001" : url.substring(i + 4).split("[&]")[0].replaceAll("[^0-9].*", "");
        switch (cp) {
            case "65001": return Charset.forName("UTF-8");
            case "932": return Charset.forName("MS932");
            case "950": return Charset.forName("Big5");
            default: return Charset.forName("GBK");
        }
    }

    /** The query's parameters in order, with the path under "_path". */
    static Map<String, String> params(String url, Charset charset) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        int q = url.indexOf('?');
        params.put("_path", q < 0 ? url : url.substring(0, q));
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, charset.name());
                } catch (IllegalArgumentException e) {
                    // kept as sent
                }
                params.put(key, value);
            }
        }
        return params;
    }

    private static Path safe(Path folder, String name) {
        Path p = folder.resolve(name).normalize();
        return p.startsWith(folder.normalize()) ? p : null;
    }

    private static int readInt(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
                | (b[offset + 3] & 0xFF);
    }

    private static byte[] slice(byte[] b, int offset, int length) {
        byte[] out = new byte[Math.max(0, Math.min(length, b.length - offset))];
        System.arraycopy(b, offset, out, 0, out.length);
        return out;
    }
}
