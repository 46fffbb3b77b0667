/*
 * Static helpers for building and reading byte arrays: concatenating and appending, equality,
 * suffix copies, big-endian int encoding and decoding, and a signed single-byte reading clamped to
 * ±9. Every helper is static and keeps no state, so callers such as TCPSendPacket.toArray use them
 * without an instance, and getInstall only lazily creates one shared object.
 */
package jp.co.cylano.ht.activity.io.data;

public class ByteMothedFactory {
    static ByteMothedFactory factory = null;

    public static ByteMothedFactory getInstall() {
        if (factory == null)
            factory = new ByteMothedFactory();
        return factory;
    }

    /**
     * Returns a new array of a's bytes followed by b's, e.g. {1,2} and {3} give {1,2,3}; neither
     * input is changed, and a null input throws NullPointerException when its length is read.
     */
    public static byte[] addByteArray(byte[] a, byte[] b) {
        byte[] bc;
        int ba = a.length;
        int bb = b.length;
        bc = new byte[ba + bb];
        for (int i = 0; i < ba + bb; i++) {
            if (i < ba) {
                bc[i] = a[i];
            } else {
                bc[i] = b[i - ba];
            }
        }
        return bc;
    }

    /**
     * Copies a into an array one longer and puts b last, so every call allocates a new array;
     * toArray chains these calls field by field.
     */
    public static byte[] addAbyte(byte[] a, byte b) {
        byte[] c = new byte[a.length + 1];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        c[a.length] = b;
        return c;
    }

    public static boolean compare(byte[] a, byte[] b) {
        if (a.length != b.length) return false;
        for (int i = 0; i < b.length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * Copies the bytes from beginIndex to the end; beginIndex equal to a.length gives an empty
     * array, and a larger one gives a negative size and throws.
     */
    public static byte[] getByte(byte[] a, int beginIndex) {
        byte[] b;
        int alength = a.length;
        b = new byte[alength - beginIndex];
        System.arraycopy(a, beginIndex, b, 0, alength - beginIndex);
        return b;
    }

    /**
     * Big-endian, high byte first: 258 gives {0,0,1,2}.
     */
    public static byte[] conversionToByte(int i) {
        byte[] ba = new byte[4];
        ba[0] = (byte) (i >> 24 & 0xFF);
        ba[1] = (byte) (i >> 16 & 0xFF);
        ba[2] = (byte) (i >> 8 & 0xFF);
        ba[3] = (byte) (i & 0xFF);
        return ba;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 70000 (0x11170) gives {0x11,0x70}, so values
     * above 65535 wrap.
     */
    public static byte[] conversionToTwoByte(int i) {
        byte[] ba = new byte[2];
        ba[0] = (byte) (i >> 8 & 0xFF);
        ba[1] = (byte) (i & 0xFF);
        return ba;
    }

    /**
     * Reads 1, 2 or 4 bytes as a big-endian unsigned value; null or any other length returns -1.
     * Masking with 0xff undoes sign extension, so byte -1 reads as 255.
     */
    public static int getInt(byte[] bs) {
        if (bs == null) return -1;
        int l = bs.length;
        int r = 0;
        if (l == 4) {
            int a = bs[0];
            a = (a & 0xff) << 24;
            int b = bs[1];
            b = (b & 0xff) << 16;
            int c = bs[2];
            c = (c & 0xff) << 8;
            int d = bs[3];
            d = (d & 0xff);
            r = a | b | c | d;
        } else if (l == 2) {
            int a = bs[0];
            a = (a & 0xff) << 8;
            int b = bs[1];
            b = (b & 0xff);
            r = a | b;
        } else if (l == 1) {
            int a = bs[0];
            a = (a & 0xff);
            r = a;
        } else {
            return -1;
        }
        return r;
    }

    /**
     * Gives the same result as the two-byte getInt, because adding 256 to a negative byte equals
     * masking with 0xff: (1,-1) gives 1*256+255 = 511.
     */
    public static int getInt(byte b1, byte b2) {
        int i = 0;
        int xA = b1;
        int xB = b2;
        if (xA < 0)
            xA = 256 + b1;
        if (xB < 0)
            xB = 256 + b2;
        i = i + xA * 256 + xB;
        return i;
    }

    public static void main(String[] args) {
        byte[] landom = new byte[1];
        landom[0] = (byte) (17);
        System.out.println(parserAdjust(landom[0]));
    }

    /**
     * Positive bytes pass through; a negative byte b becomes -(b+128), so -125 (0x83) gives -3 and
     * -128 gives 0. Results outside -9..9 become 0, so main's 17 prints 0.
     */
    public static int parserAdjust(byte b) {
        int t;
        if (b > 0)
            t = b;
        else {
            if (b == 0)
                t = 0;
            else {
                t = b;
                t = t + 128;
                t = t * (-1);
            }
        }
        return (t <= 9 && t >= -9 ? t : 0);
    }
}
