/*
 * Shared constants: the two connector type names, a serial port profile UUID, a 1024-byte write
 * buffer size, and the BD, MAC and SSID prefixes for NFC data.
 */
package jp.co.talvito.bcp.library;

import java.util.UUID;

/**
 * コネクタタイプ / 標準フレームワーク定数クラス
 */
public abstract class Constants {

    public static final String BLUETOOTH = "Bluetooth";

    public static final String WIFI = "Wifi";

    /**
     * シリアルポートプロファイル定数
     */
    public static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Writeバッファサイズ
     */
    public static final int BUFFER_SIZE = 1024;

    public static final String NFC_BD_PREFIX =  "BD://";
    public static final String NFC_MAC_PREFIX =  "MAC://";
    public static final String NFC_SSID_PREFIX =  "SSID://";

}
