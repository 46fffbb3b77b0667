package com.mellerix.scannersdk.Barcode;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * One barcode of a "BARC" packet. After the 11-byte head (STX, length, "BARC") each barcode is:
 * the symbology letter (1), the AIM identifier (3, e.g. "]E0"), the data length (4 hex digits), the
 * length of the SQRC private part at the data's end (4 hex digits), then the data. The packet ends
 * with the CRC (4) and ETX.
 */
public class BarcodeData {
    private static final int HEAD = 11;
    private static final int TAIL = 5;

    /** Where the next barcode starts; the packet's end when this one could not be read. */
    public int readStartPosition;
    private String symbologyDenso = "";
    private String symbologyAim = "";
    private int privateDataLength;
    private byte[] data = new byte[0];

    public BarcodeData(byte[] packet, int start) {
        int pos = start < HEAD ? HEAD : start;
        int end = packet.length - TAIL;
        readStartPosition = packet.length;
        if (pos + 12 > end) {
            return;
        }
        Charset ascii = Charset.forName("US-ASCII");
        try {
            int length = Integer.parseInt(new String(packet, pos + 4, 4, ascii), 16);
            int privateLength = Integer.parseInt(new String(packet, pos + 8, 4, ascii), 16);
            if (pos + 12 + length > end || privateLength > length) {
                return;
            }
            symbologyDenso = new String(packet, pos, 1, ascii);
            symbologyAim = new String(packet, pos + 1, 3, ascii);
            privateDataLength = privateLength;
            data = Arrays.copyOfRange(packet, pos + 12, pos + 12 + length);
            readStartPosition = pos + 12 + length;
        } catch (NumberFormatException e) {
            symbologyDenso = "";
        }
    }

    public String getSymbologyDenso() {
        return symbologyDenso;
    }

    public String getSymbologyAim() {
        return symbologyAim;
    }

    public int getPrivateDataLength() {
        return privateDataLength;
    }

    public byte[] getData() {
        return data;
    }
}
