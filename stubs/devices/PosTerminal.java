/*
 * Stand-in for the POS payment terminal that jp.co.cylano.pos.DSmartCommunication talks to. Frames
 * are STX, the body length as two BCD bytes, the body of tag-length-value fields (tag 1F nn, BER
 * length), ETX and the XOR of the bytes from the first length byte through ETX. The transaction
 * type field (1F 01) says what is asked: 00 handshake, 01 payment, 02 search. A handshake is
 * answered with return code 00 and the POS flag, unless refuseHandshake is set (return code y1).
 * A payment is approved: the answer carries the amount, the terminal id, a new transaction,
 * voucher and reference number and the date and time. A search answers with the payment that its transaction
 * number (1F 16) names, or the terminal's last one; none gives y2. A frame with a wrong check
 * byte is not answered. Every request is kept in `received` as "<type>:<terminal>:<amount>".
 * With splitReplies set, each answer goes out in two writes, its first four bytes a moment ahead.
 *
 * Run: java devices.PosTerminal [port, 0 = free]
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PosTerminal extends DeviceServer {
    public volatile boolean refuseHandshake = false;
    public volatile boolean splitReplies = false;
    private final Map<String, Map<Integer, byte[]>> payments = new HashMap<>();
    private final Map<String, String> lastPayment = new HashMap<>();
    private int serial = 0;

    public PosTerminal(int port) throws IOException {
        super(port);
    }

    @Override
    protected void serve(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        try {
            while (true) {
                if (in.readUnsignedByte() != 0x02) {
                    continue;
                }
                byte[] length = new byte[2];
                in.readFully(length);
                int len = bcd(length[0]) * 100 + bcd(length[1]);
                byte[] rest = new byte[len + 2];
                in.readFully(rest);
                int check = (length[0] ^ length[1]) & 0xFF;
                for (int i = 0; i <= len; i++) {
                    check ^= rest[i] & 0xFF;
                }
                if (rest[len] != 0x03 || (byte) check != rest[len + 1]) {
                    received.add("bad frame");
                    continue;
                }
                byte[] body = new byte[len];
                System.arraycopy(rest, 0, body, 0, len);
                byte[] reply = answer(fields(body));
                if (splitReplies) {
                    out.write(reply, 0, 4);
                    out.flush();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    out.write(reply, 4, reply.length - 4);
                } else {
                    out.write(reply);
                }
                out.flush();
            }
        } catch (EOFException e) {
            // client closed
        }
    }

    private synchronized byte[] answer(Map<Integer, byte[]> request) {
        String type = text(request.get(0x01));
        String terminal = text(request.get(0x05));
        received.add(type + ":" + terminal + ":" + text(request.get(0x02)));
        Map<Integer, byte[]> reply = new LinkedHashMap<>();
        reply.put(0x01, request.getOrDefault(0x01, new byte[0]));
        if ("00".equals(type)) {
            put(reply, 0x12, refuseHandshake ? "y1" : "00");
            put(reply, 0x13, refuseHandshake ? "terminal busy" : "ready");
            put(reply, 0x19, "000002");
        } else if ("01".equals(type)) {
            String transNo = String.format("%06d", ++serial);
            Date now = new Date();
            put(reply, 0x02, text(request.get(0x02)));
            put(reply, 0x03, "STANDIN SHOP");
            put(reply, 0x04, "123456789012345");
            put(reply, 0x05, terminal);
            put(reply, 0x0a, "6222****0001");
            put(reply, 0x0b, "000001");
            put(reply, 0x0c, transNo);
            put(reply, 0x0e, "R" + transNo);
            put(reply, 0x0f, new SimpleDateFormat("yyyyMMdd").format(now));
            put(reply, 0x10, new SimpleDateFormat("HHmmss").format(now));
            put(reply, 0x16, transNo);
            put(reply, 0x12, "00");
            put(reply, 0x13, "approved");
            payments.put(transNo, new LinkedHashMap<>(reply));
            lastPayment.put(terminal, transNo);
        } else if ("02".equals(type)) {
            String transNo = request.containsKey(0x16) ? text(request.get(0x16)) : lastPayment.get(terminal);
            Map<Integer, byte[]> payment = transNo == null ? null : payments.get(transNo);
            if (payment == null) {
                put(reply, 0x12, "y2");
                put(reply, 0x13, "no such payment");
            } else {
                reply.putAll(payment);
                reply.put(0x01, request.get(0x01));
            }
        } else {
            put(reply, 0x12, "y9");
            put(reply, 0x13, "unknown request");
        }
        return frame(reply);
    }

    private static Map<Integer, byte[]> fields(byte[] body) {
        Map<Integer, byte[]> fields = new HashMap<>();
        int i = 0;
        while (i + 3 <= body.length) {
            int tag = body[i + 1] & 0xFF;
            int len = body[i + 2] & 0xFF;
            int skip = 3;
            if ((len & 0x80) != 0) {
                int count = len & 0x7F;
                len = 0;
                for (int k = 0; k < count; k++) {
                    len = len * 256 + (body[i + 3 + k] & 0xFF);
                }
                skip += count;
            }
            byte[] value = new byte[len];
            System.arraycopy(body, i + skip, value, 0, len);
            fields.put(tag, value);
            i += skip + len;
        }
        return fields;
    }

    private static byte[] frame(Map<Integer, byte[]> fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
            body.write(0x1F);
            body.write(field.getKey());
            body.write(field.getValue().length);
            body.write(field.getValue(), 0, field.getValue().length);
        }
        int len = body.size();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x02);
        frame.write((len / 1000 % 10) << 4 | len / 100 % 10);
        frame.write((len / 10 % 10) << 4 | len % 10);
        frame.write(body.toByteArray(), 0, len);
        frame.write(0x03);
        byte[] bytes = frame.toByteArray();
        int check = 0;
        for (int i = 1; i < bytes.length; i++) {
            check ^= bytes[i];
        }
        frame.write(check);
        return frame.toByteArray();
    }

    private static void put(Map<Integer, byte[]> fields, int tag, String value) {
        fields.put(tag, value.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    public static void main(String[] args) throws Exception {
        PosTerminal terminal = new PosTerminal(Integer.parseInt(port(args, 0)));
        System.out.println("POS terminal on 127.0.0.1:" + terminal.getPort());
        while (true) {
            Thread.sleep(1000);
            while (!terminal.received.isEmpty()) {
                System.out.println("request " + terminal.received.remove(0));
            }
        }
    }
}
