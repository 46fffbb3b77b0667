/*
 * Computes a 16-bit CRC bit by bit, most significant bit first, starting from 0xFFFF with
 * polynomial 0x1021, and masks the result to 16 bits. Strings are hashed as their UTF-8 bytes, and
 * an empty input returns 0xFFFF.
 */
package com.mellerix.scannersdk.Util;

import java.nio.charset.Charset;

/** CRC-16-CCITT (polynomial 0x1021, initial value 0xFFFF) of the packets. */
public class CRC16 {

    public static int CRC16CCITT(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    public static int CRC16CCITT(String text) {
        return CRC16CCITT(text.getBytes(Charset.forName("UTF-8")));
    }
}
