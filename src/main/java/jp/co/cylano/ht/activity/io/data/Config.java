/*
 * Shared constants for the data layer: a byte-preserving text encoding, buffer and upload limits,
 * server address, port and type, a timeout, fixed byte sequences, the STX and ETX framing bytes,
 * and display strings. TCPSendPacket's constructor takes its first and last byte from DATA_STX and
 * DATA_ETX, so changing those changes the frame of every packet it builds.
 */
package jp.co.cylano.ht.activity.io.data;

public class Config {
    /**
     * ISO-8859-1 maps each of the 256 byte values to exactly one character, so bytes turned into a
     * String with it and back again come out unchanged.
     */
    public static final String DEFAULT_ENCODE = "iso-8859-1";
    public static final int UDP_BUFF_SIZE = 65493;
    /**
     * 65535 is the largest value a two-byte big-endian length, such as TCPSendPacket's lengthHigh
     * and lengthLow pair, can hold.
     */
    public static final int BUFF_SIZE = 65535;
    public static final String SERVER_IP = "192.168.0.17";
    public static final int SERVER_PORT = 6682;

    public static final int DEFAULT_TIMEOUT = 18;
    public static final String SERVER_TYPE = "HTCP";
    public static final int MAX_PACKAGES_SIZE = 8124;
    /**
     * 1024 * 1024 * 15 = 15,728,640 bytes.
     */
    public static final int UPLOAD_SIZE = 1024 * 1024 * 15;
    /**
     * Raw byte sequences declared as arrays rather than Strings, so no character encoding is
     * applied to them here.
     */
    public static byte[] PARSE_ERROR_PAGE_BYTE = new byte[]{
            88, 77, 76, 45, -107, -74, -106, 64, -76, -41, -80};
    public static byte[] APPLICATION_EXCEPTION_PAGE_BYTE = new byte[]{
            -79, -52, -33, -40, -71, -80, -68, -82, -35, -105, -31, -118, 79};
    public static byte[] BUFFSIZE_EXCEPTION_PAGE_BYTE = new byte[]{
            -105, 101, -105, -54, -125, 73, -127, 91, -125, 111, -127, 91};
    public static byte[] WEBSERVER_TIMEOUT_PAGE_BYTE = new byte[]{
            87, 101, 98, -69, -80, -54, -34, -80, -64, -78, -47, -79, -77, -60};
    public static byte[] SI_REPEAT_PAGE_BYTE = new byte[]{
            -113, -119, -118, -6, -119, -69, -125, 71, -125, -119, -127, 91};
    public static byte[] UI_REPEAT_PAGE_BYTE = new byte[]{
            73, 80, -112, -35, -110, -24, -113, 100, -107, -95};
    public static byte[] CONNECTION_LIMIT_PAGE_BYTE = new byte[]{
            -112, -38, -111, -79, -112, -108, -75, -80, -54, -34, -80};
    public static byte[] WEBSERVER_ERROR_PAGE_BYTE = new byte[]{
            87, 101, 98, -69, -80, -54, -34, -80, -76, -41, -80};
    public static byte[] INTERNET_FORBIDDEN_PAGE = new byte[]{
            -125, 67, -125, -109, -125, 94, -127, 91, -125, 108, -125, 98, -125, 103, -117, -106, -111, -8, -106, -77, -126, -75};
    public static byte[] FILE_NOTFOUND_PAGE_BYTE = new byte[]{
            -52, -89, -78, -39, -126, -51, -111, -74, -115, -35, -126, -75, -126, -36, -126, -71, -126, -15};
    public static final byte[] HYWAY_ERROR_PAGE_BYTE = new byte[]{
            -93, -64, 72, 121, 119, 97, 121, -91, -75, -87,
            96, -91, -48, -87, 96, -64, -3, -51, -30};
    public static final byte[] CACHE_EMPTY_ERROR_PAGE_BYTE = new byte[]{
            67, 97, 99, 104, 101, 32, 69, 109, 112, 116, 121};

    /**
     * ASCII start-of-text (0x02) and end-of-text (0x03) control codes, which open and close each
     * TCPSendPacket.
     */
    public static final byte DATA_STX = 0x02;
    public static final byte DATA_ETX = 0x03;
    public static final String ALERT_TITLE = "提示";
    public static final String ALERT_MESSAGE = "请求提交失败..";
    public static final String PROGRESS_MESSAGE = "与服务器通讯中..";
    public static final String PROGRESS_TITLE = "请稍后..";
}
