package com.mellerix.scannersdk.standin;

import com.mellerix.scannersdk.Util.CRC16;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SP1 RFID/barcode sled (a device, not rebuilt), on the link it opens to the
 * phone's accept socket. Frames both ways are STX, the frame length in six hex digits, the body,
 * the CRC-16 of length and body in four hex digits, then ETX. A command ("GET_INFO",
 * "RFURFG,00,01") is answered by an "OTHR" frame "name,00000000[,fields]". Tags handed in with
 * presentTag go out as binary "RFIB" records (index, UII, RSSI) while an inventory runs, barcodes handed in with
 * presentBarcode as "BARC" frames while the barcode reader is open. The battery level handed in
 * with setBatteryLevel answers "VBAT".
 */
public class SP1Sled {
    private static final int STX = 0x02;
    private static final int ETX = 0x03;

    private final List<String> commands = new ArrayList<>();
    private final List<String> pendingTags = new ArrayList<>();
    private final List<String[]> pendingBarcodes = new ArrayList<>();
    private boolean inventory;
    private boolean reader;
    private int tagIndex;
    private int batteryLevel = 3;
    private String barcodeSettings = "";
    private boolean textRecords;
    private OutputStream toHost;

    /** Starts answering the phone: its frames are read from fromHost, replies go to toHost. */
    public void attach(final InputStream fromHost, OutputStream toHost) {
        this.toHost = toHost;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(fromHost);
            }
        }, "SP1Sled");
        thread.setDaemon(true);
        thread.start();
    }

    /** The command texts received so far. */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** The sled's own battery level: 1 under 10%, 2 under 40%, 3 above. */
    public synchronized void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /** Tags go out as text "RFID" records (UII and RSSI in hex) instead of binary ones. */
    public synchronized void setTextRecords(boolean text) {
        textRecords = text;
    }

    /** A tag (EPC hex) with its RSSI in dBm is read: reported now if an inventory runs, else later. */
    public void presentTag(String epc, int rssi) {
        synchronized (this) {
            pendingTags.add(epc + ":" + rssi);
        }
        flush();
    }

    /** A barcode is read: symbology letter, AIM identifier ("]E0"), data. */
    public void presentBarcode(String symbology, String aim, String data) {
        synchronized (this) {
            pendingBarcodes.add(new String[]{symbology, aim, data});
        }
        flush();
    }

    private void serve(InputStream in) {
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b != STX) {
                    continue;
                }
                byte[] head = readFully(in, 6);
                int length = Integer.parseInt(new String(head, StandardCharsets.US_ASCII), 16);
                byte[] rest = readFully(in, length - 7);
                String command = new String(rest, 0, rest.length - 5, StandardCharsets.UTF_8);
                answer(command);
            }
        } catch (IOException | RuntimeException e) {
            // link closed
        }
    }

    private static byte[] readFully(InputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            int n = in.read(bytes, read, count - read);
            if (n < 0) {
                throw new IOException("closed");
            }
            read += n;
        }
        return bytes;
    }

    private void answer(String command) throws IOException {
        String name = command.split(",")[0];
        synchronized (this) {
            commands.add(command);
        }
        switch (name) {
            case "GET_INFO":
                reply(name + ",00000000,Model=SP1,1D=0,2D=1,Rfid=1,RfDest=JP");
                break;
            case "BAR_CODE_GET":
                // momentary trigger, no symbology enabled
                reply(name + ",00000000,M");
                break;
            case "BAR_SETTING":
                // kept as written and read back by BAR_SETTING_GET
                synchronized (this) {
                    barcodeSettings = command.substring(name.length());
                }
                reply(name + ",00000000");
                break;
            case "BAR_SETTING_GET":
                synchronized (this) {
                    reply(name + ",00000000" + barcodeSettings);
                }
                break;
            case "VBAT":
                reply(name + ",00000000," + batteryLevel);
                break;
            case "RFURFG":
                // binary records carrying the RSSI only
                reply(name + ",00000000,00#00,01#00,02#01,03#00,04#00,05#00,06#00,08#00");
                break;
            default:
                reply(name + ",00000000");
                break;
        }
        if (name.equals("RFUI") || name.equals("RFUS")) {
            synchronized (this) {
                inventory = name.equals("RFUI");
            }
        } else if (name.equals("BAR_OPEN") || name.equals("BAR_CLOSE")) {
            synchronized (this) {
                reader = name.equals("BAR_OPEN");
            }
        }
        flush();
    }

    private void flush() {
        List<String> tags = new ArrayList<>();
        List<String[]> barcodes = new ArrayList<>();
        synchronized (this) {
            if (inventory) {
                tags.addAll(pendingTags);
                pendingTags.clear();
            }
            if (reader) {
                barcodes.addAll(pendingBarcodes);
                pendingBarcodes.clear();
            }
        }
        try {
            for (String tag : tags) {
                String[] parts = tag.split(":");
                byte[] uii = hex(parts[0]);
                int rssi = Integer.parseInt(parts[1]) & 0xFFFF;
                synchronized (this) {
                    if (textRecords) {
                        send(("RFIDRFUGI," + parts[0] + "," + String.format("%04X", rssi)).getBytes(StandardCharsets.US_ASCII));
                        continue;
                    }
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write("RFIBRFUGI,".getBytes(StandardCharsets.US_ASCII));
                int index;
                synchronized (this) {
                    index = ++tagIndex;
                }
                for (int i = 0; i < 4; i++) {
                    body.write(index >> (8 * i));
                }
                body.write(uii.length & 0xFF);
                body.write(uii.length >> 8);
                body.write(uii);
                body.write(rssi & 0xFF);
                body.write(rssi >> 8);
                send(body.toByteArray());
            }
            for (String[] code : barcodes) {
                byte[] data = code[2].getBytes(StandardCharsets.UTF_8);
                String head = "BARC" + code[0] + code[1] + String.format("%04X%04X", data.length, 0);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(head.getBytes(StandardCharsets.US_ASCII));
                body.write(data);
                send(body.toByteArray());
            }
        } catch (IOException e) {
            // link closed
        }
    }

    private void reply(String text) throws IOException {
        send(("OTHR" + text).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(byte[] body) throws IOException {
        int total = body.length + 12;
        byte[] length = String.format("%06X", total).getBytes(StandardCharsets.US_ASCII);
        byte[] covered = new byte[6 + body.length];
        System.arraycopy(length, 0, covered, 0, 6);
        System.arraycopy(body, 0, covered, 6, body.length);
        byte[] crc = String.format("%04X", CRC16.CRC16CCITT(covered)).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.write(covered);
        frame.write(crc);
        frame.write(ETX);
        toHost.write(frame.toByteArray());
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
