/*
 * Static helpers for turning raw device bytes into values and back. takeFirstInt and
 * takeLittleEndianLong treat a List<Integer> as a cursor and remove what they read, so the list
 * shrinks from the front as parsing goes on. The array helpers build hex text, timestamps and
 * slices without changing their input.
 */
package jp.co.cylano.sensor.tdl110.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

public class ByteUtils {
    public static int takeFirstInt(List<Integer> data) {
        return data.remove(0);
    }

    /**
     * Reads the first two bytes as a signed short in the given order and widens it to int: {0x01,
     * 0x02} little-endian gives 513, and {0xFF, 0xFF} gives -1.
     */
    public static int readShort(byte[] bytes, ByteOrder byteOrder) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.order(byteOrder);

        return bb.getShort();
    }

    /**
     * Masking with 0xFF makes each entry 0 to 255, so byte -1 becomes 255 and later bit tests and
     * shifts see no sign extension.
     */
    public static List<Integer> toUnsignedList(byte[] allData) {
        List<Integer> unsignedBytes = new ArrayList<>();
        for (byte allDatum : allData) {
            unsignedBytes.add(0xFF & allDatum);
        }
        return unsignedBytes;
    }

    public static byte[] timestampBytes() {
        // Seconds since the epoch; in little-endian order the first four of the eight bytes are
        // the low 32 bits, and only those are kept.
        long timestamp = System.currentTimeMillis() / 1000;
        byte[] timestampEncoded = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(timestamp).array();

        byte[] timestampTrimmed = new byte[4];
        System.arraycopy(timestampEncoded, 0, timestampTrimmed, 0, 4);

        return timestampTrimmed;
    }

    public static byte[] cloneBytes(Object data) {
        byte[] given = (byte[]) data;
        return Arrays.copyOf(given, given.length);
    }

    /**
     * Converts each ASCII digit character ('0' to ':') to its numeric value; other characters give 0.
     */
    public static byte[] hexDigitsToBytes(String hexDigits) {
        // The result has one byte per input character, so "1a2" gives {1, 0, 2}.
        byte[] bytes = new byte[hexDigits.length()];
        for (int i = 0; i < hexDigits.length(); i++) {
            int unsignedByte = (int) hexDigits.charAt(i);
            if (unsignedByte >= '0' && unsignedByte <= '0' + 10) {
                unsignedByte = unsignedByte - '0';
                bytes[i] = (byte) unsignedByte;
            }
        }

        return bytes;
    }

    /**
     * Given a list of bytes, return an array of the given range
     * 如果超出list的大小则停止复制, 其余字节为0
     */
    public static byte[] sliceBytes(List<Byte> list, int start, int length) {
        byte[] bytes = new byte[length];

        // Copying stops at the first index the list lacks; a 3-element list with start 1 and
        // length 4 gives {list[1], list[2], 0, 0}.
        for (int i = start; i < start + length; i++) {
            try {
                bytes[i - start] = list.get(i);
            } catch (IndexOutOfBoundsException e) {//如果索引不存在
                break;
            }
        }

        return bytes;
    }

    /**
     * 从list获取四个整数, 转换为一个长整数(自定义的逻辑)
     */
    public static long takeLittleEndianLong(List<Integer> data) {
        // Builds the value from the first four entries, least significant first: 0x10, 0x27, 0x00,
        // 0x00 gives 0x2710 = 10000. All four are read before any is removed, so a list with fewer
        // than four entries throws from get and is left unchanged.
        long formed = 0;
        for (int i = 0; i < 4; i++) {
            formed += (data.get(i) << (8 * i));
        }

        for (int i = 0; i < 4; i++) {
            data.remove(0);
        }
        return formed;
    }

    public static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits and a space, so {0x0A, -1} gives "0a ff "
            // with a trailing space.
            formatter.format("%02x ", b);
        }
        return formatter.toString();
    }

    /**
     * Two hex digits per byte, e.g. "01020304" gives {1, 2, 3, 4}.
     */
    public static byte[] stringToBytes(String hex) {
        // An odd trailing character is ignored, pairs above 7F wrap to negative bytes ("ff" gives
        // -1), and non-hex text throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Uppercase hex with no separators, e.g. {0x1A} gives "1A", as the status codes are written.
     */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    /**
     * The given seconds as a 32-bit little-endian timestamp, as timestampBytes does for now.
     */
    public static byte[] timeToBytes(long seconds) {
        return Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(seconds).array(), 4);
    }
}
