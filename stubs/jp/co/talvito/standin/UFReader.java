package jp.co.talvito.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the UF-2200/UF-3000 RFID reader (a device, not rebuilt): it answers on its serial
 * link (the Bluetooth SPP socket) the frames that jp.co.talvito.UF2200Device sends, as
 * STX payload ";" checksum ETX, the checksum being the byte sum from STX to ";" mod 256 in two
 * hex digits. Tags and barcodes are handed in from outside (presentTag, presentBarcode); the next
 * inventory (TD) or barcode read (BR) answers with them. Configuration writes (CW) are kept and
 * read back (CR); an EPC write (TV) changes the EPC of a present tag and is recorded.
 */
public class UFReader {
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    /**
     * A reader answers some milliseconds after a command: the link has to carry it and the reader
     * to carry it out. UF2200Device marks a command as awaiting its answer only after its write has
     * returned, and drops an answer that comes before that.
     */
    private static final long TURNAROUND_MS = 20;

    private final String model;
    private final List<String> field = new ArrayList<>();
    private final LinkedList<String> unread = new LinkedList<>();
    private final LinkedList<String[]> barcodes = new LinkedList<>();
    private final HashMap<String, String> registers = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private final List<String> writtenEpcs = new ArrayList<>();
    private boolean barcodeWaiting;
    private int batteryLevel = 80;
    private OutputStream toHost;

    /** model: "UF-2200" or "UF-3000", as the firmware version reports it. */
    public UFReader(String model) {
        this.model = model;
    }

    /** Starts answering the host: commands are read from fromHost, replies go to toHost. */
    public void attach(final InputStream fromHost, OutputStream toHost) {
        this.toHost = toHost;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(fromHost);
            }
        }, "UFReader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Puts a tag (EPC in hex) in the field; the next inventory reports it once. */
    public synchronized void presentTag(String epc) {
        field.add(epc);
        unread.add(epc);
    }

    /** Reads a barcode; type is the reader's one-letter code (B for EAN-13, ...). */
    public void presentBarcode(String type, String data) {
        synchronized (this) {
            barcodes.add(new String[]{type, data});
            if (!barcodeWaiting) {
                return;
            }
            barcodeWaiting = false;
        }
        sendBarcode();
    }

    public synchronized void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /** The commands received so far, without STX, checksum and ETX. */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** The EPCs written with TV so far. */
    public synchronized List<String> getWrittenEpcs() {
        return new ArrayList<>(writtenEpcs);
    }

    /** The value last written to a configuration register (CW), or null. */
    public synchronized String getRegister(String name) {
        return registers.get(name);
    }

    private void serve(InputStream in) {
        StringBuilder frame = null;
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b == STX) {
                    frame = new StringBuilder();
                } else if (b == ETX && frame != null) {
                    String text = frame.toString();
                    frame = null;
                    int end = text.lastIndexOf(';');
                    if (end >= 0) {
                        Thread.sleep(TURNAROUND_MS);
                        answer(text.substring(0, end));
                    }
                } else if (frame != null) {
                    frame.append((char) b);
                }
            }
        } catch (IOException | InterruptedException e) {
            // link closed
        }
    }

    private void answer(String command) throws IOException {
        String name = command.length() >= 2 ? command.substring(0, 2) : command;
        HashMap<String, String> fields = new HashMap<>();
        for (String field : command.split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        synchronized (this) {
            commands.add(command);
        }
        switch (name) {
            case "MV":
                send("MV,d:" + version() + ",r:00");
                break;
            case "BT":
                send(String.format("BT,d:0000000000,00000000,b:%08X,r:00", batteryLevel));
                break;
            case "CW":
                synchronized (this) {
                    registers.put(fields.get("d"), fields.get("b"));
                }
                send("CW,r:00");
                break;
            case "CR": {
                String value;
                synchronized (this) {
                    value = registers.get(fields.get("d"));
                }
                send("CR,d:" + fields.get("d") + ",b:" + (value == null ? "00000000" : value) + ",r:00");
                break;
            }
            case "TD":
                inventory();
                break;
            case "BR":
                if ("01".equals(fields.get("f"))) {
                    synchronized (this) {
                        if (barcodes.isEmpty()) {
                            barcodeWaiting = true;
                            return;
                        }
                    }
                    sendBarcode();
                } else {
                    synchronized (this) {
                        barcodeWaiting = false;
                    }
                    send("BR");
                }
                break;
            case "TV":
                send("TV,r:" + writeEpc(fields.get("d"), fields.get("g")));
                break;
            default:
                send(name + ",r:00");
                break;
        }
    }

    /** 00 when the tag was found and written, 0A when no such tag is in the field. */
    private synchronized String writeEpc(String oldEpc, String g) {
        if (g == null || g.length() < 6) {
            return "0B";
        }
        int words = Integer.parseInt(g.substring(4, 6), 16);
        String newEpc = g.substring(6, Math.min(g.length(), 6 + words * 4));
        int index = oldEpc == null ? (field.isEmpty() ? -1 : 0) : field.indexOf(oldEpc);
        if (index < 0) {
            return "0A";
        }
        field.set(index, newEpc);
        writtenEpcs.add(newEpc);
        return "00";
    }

    private void inventory() throws IOException {
        List<String> seen;
        synchronized (this) {
            seen = new ArrayList<>(unread);
            unread.clear();
        }
        if (!seen.isEmpty()) {
            java.io.ByteArrayOutputStream entries = new java.io.ByteArrayOutputStream();
            entries.write("TD,d:".getBytes(StandardCharsets.US_ASCII));
            for (String epc : seen) {
                byte[] id = hex(epc);
                entries.write(0x80);
                entries.write(60);
                entries.write(id.length + 4);
                entries.write(0x30);
                entries.write(0x00);
                entries.write(id, 0, id.length);
                entries.write(0x12);
                entries.write(0x34);
            }
            send(entries.toByteArray());
        }
        send("TD");
    }

    private void sendBarcode() {
        String[] code;
        synchronized (this) {
            code = barcodes.poll();
        }
        try {
            send("BR,d:" + code[0] + ":" + code[1].length() + ":" + code[1] + ",r:00");
        } catch (IOException e) {
            // link closed
        }
    }

    private String version() {
        // offset 3, hardware name 13, model 20, region 4, version 5, date 10
        return String.format("V01%-13s%-20s%-4s%-5s%-10s", "RFID-READER", model, "JP1", "01.00", "2026-01-01");
    }

    private void send(String payload) throws IOException {
        send(payload.getBytes(StandardCharsets.US_ASCII));
    }

    private synchronized void send(byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = STX;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        frame[payload.length + 1] = ';';
        int sum = 0;
        for (int i = 0; i < payload.length + 2; i++) {
            sum += frame[i] & 0xFF;
        }
        byte[] checksum = String.format("%02x", sum % 256).getBytes(StandardCharsets.US_ASCII);
        frame[payload.length + 2] = checksum[0];
        frame[payload.length + 3] = checksum[1];
        frame[payload.length + 4] = ETX;
        toHost.write(frame);
        toHost.flush();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
