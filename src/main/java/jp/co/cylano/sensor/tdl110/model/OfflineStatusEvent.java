/*
 * Decodes a status record from a mutable list of byte values, removing what it reads, into a
 * marker, version numbers and a code. Equality and hashing use only the code.
 */
package jp.co.cylano.sensor.tdl110.model;

import java.util.List;

public class OfflineStatusEvent {

    public final int marker;
    public final int major;
    public final int minor;
    public final int code;
    public final String version;

    private OfflineStatusEvent(int marker, int major, int minor, int code, String version) {
        this.marker = marker;
        this.major = major;
        this.minor = minor;
        this.code = code;
        this.version = version;
    }

    public static OfflineStatusEvent parse(List<Integer> bytes) {
        return parseFields(bytes);
    }

    private static OfflineStatusEvent parseFields(List<Integer> bytes) {
        int marker = 0;
        int major = 0;
        int minor = 0;
        int code = 0;
        String version = null;

        // Four more bytes are read and removed only when more than four remain after this drop;
        // otherwise every field stays 0, version stays null and only one byte is consumed.
        bytes.remove(0);// drop the leading byte
        if (bytes.size() > 4) {
            marker = bytes.get(3);
            major = bytes.get(2);
            minor = bytes.get(1) >> 4;
            // Example after the drop: bytes 05 23 01 FF give marker 0xFF, major 1, minor 2 and
            // code ((0x23 << 4) & 0xFF) | 0x05 = 0x35.
            code = ((bytes.get(1) << 4) & 0xff) | (bytes.get(0));

            if (marker == 0xff) {
                // With marker 0xFF, the same bytes give version v1.35.5, each part printed as a
                // decimal byte value.
                version = "v" + String.valueOf(bytes.get(2)) + "." + String.valueOf(bytes.get(1)) + "." + String.valueOf(bytes.get(0));
            }

            for (int i = 0; i < 4; i++) {
                bytes.remove(0);
            }
        }

        return new OfflineStatusEvent(marker, major, minor, code, version);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OfflineStatusEvent that = (OfflineStatusEvent) o;

        if (code != that.code) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
