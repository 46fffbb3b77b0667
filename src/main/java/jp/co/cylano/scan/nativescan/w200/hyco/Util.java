package jp.co.cylano.scan.nativescan.w200.hyco;

/**
 * Reads the W200 frames, given as hex text ("40 LL .. 2A ", two digits and a space a byte). A frame
 * is 0x40, a length byte counting the bytes that follow it up to the closing 0x2A, that many
 * bytes, and 0x2A. A data frame carries 53 01 and then the code as ASCII; a charge frame carries
 * 52 0D and then the charge level.
 */
public class Util {

    private static String[] bytes(String frame) {
        return frame.trim().split(" ");
    }

    /** Whether the frame starts with 0x40, ends with 0x2A and its length byte matches. */
    public static boolean checkCurrentNumber(String frame) {
        String[] b = bytes(frame);
        if (b.length < 3 || !b[0].equals("40") || !b[b.length - 1].equals("2A")) {
            return false;
        }
        try {
            return Integer.parseInt(b[1], 16) == b.length - 3;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The code of a data frame: the bytes after 53 01, as ASCII. */
    public static String getCurrentNumberString(String frame) {
        String[] b = bytes(frame);
        StringBuilder code = new StringBuilder();
        for (int i = 4; i < b.length - 1; i++) {
            code.append((char) Integer.parseInt(b[i], 16));
        }
        return code.toString();
    }

    /** The charge level of a charge frame, as hex digits: the byte after 52 0D. */
    public static String getPowerNumberString(String frame) {
        return bytes(frame)[4];
    }
}
