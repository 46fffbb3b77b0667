/*
 * Builds outgoing scanner command frames and parses incoming response frames. Text and raw-byte
 * commands are wrapped as STX, a six-digit uppercase hex total length, the payload, a four-digit
 * hex CRC from CRC16.CRC16CCITT over the length digits plus payload, and ETX. sendBinaryCommand
 * passes bytes through without a frame. receptionCommand strips the frame from a response string,
 * splits its comma-separated body and, for a successful RFUPNLU reply, also cuts the same body
 * range out of the raw bytes.
 */
package com.mellerix.scannersdk.Util;

import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ResponseErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class CommandBuilder {

    private static final int STX_BYTE = 1;
    private static final int ETX_BYTE = 1;
    private static final int CRC_BYTE = 4;
    /**
     * The length field is six ASCII hex digits, so with STX, four CRC digits and ETX every frame
     * is 12 bytes longer than its payload.
     */
    private static final int FULL_BYTE = 6;

    private static final byte[] stxCommand = new byte[]{0x02};
    private static final byte[] etxCommand = new byte[]{0x03};

    /**
     * Example: "ABC" is 3 UTF-8 bytes, so the total is 15, the length field is "00000F", and the
     * frame is 02, "00000F", "ABC", four CRC digits, 03; STX and ETX are outside the CRC input.
     */
    public static byte[] sendCommond(String commad) {
        int dataByte = commad.getBytes(Charset.forName("UTF-8")).length;
        int totalByte = dataByte + STX_BYTE + FULL_BYTE + CRC_BYTE + ETX_BYTE;
        ByteBuffer byteBuffer = ByteBuffer.allocate(totalByte);

        String byteHex = String.format("%06X", totalByte);
        // Keeps only the last six digits, so totals above 0xFFFFFF would lose their high digits.
        byteHex = byteHex.substring(byteHex.length() - 6);
        String crcStr = byteHex + commad;

        int crc16 = CRC16.CRC16CCITT(crcStr);
        crcStr = String.format("%04X", crc16);
        crcStr = crcStr.substring(crcStr.length() - 4);

        byteBuffer.put(stxCommand);
        byteBuffer.put(byteHex.getBytes(Charset.forName("UTF-8")));
        byteBuffer.put(commad.getBytes(Charset.forName("UTF-8")));
        byteBuffer.put(crcStr.getBytes(Charset.forName("UTF-8")));
        byteBuffer.put(etxCommand);

        if(LogUtil.enableLog() && !commad.equals("")) {
            LogUtil.d("Command to send.", commad);
            StringBuilder sb = new StringBuilder();
            int byteArrayLength = byteBuffer.array().length;
            for (int i = 0; i < byteArrayLength; i++) {
                sb.append(String.format("%02X ", byteBuffer.array()[i]));
                if ((i + 1) % 16 == 0) {
                    sb.append("\n");
                }
            }
            LogUtil.d("send    data", sb.toString());
        }

        return  byteBuffer.array();
    }

    /**
     * Copies the bytes into a fresh array of equal length with no STX, length, CRC or ETX added.
     */
    public static byte[] sendBinaryCommand(byte[] commad) {
        int totalByte = commad.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(totalByte);
        byteBuffer.put(commad);

        if(LogUtil.enableLog() && commad.length != 0) {
            LogUtil.d("Command to send. (binary)", new String(commad, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int byteArrayLength = byteBuffer.array().length;
            for (int i = 0; i < byteArrayLength; i++) {
                sb.append(String.format("%02X ", byteBuffer.array()[i]));
                if ((i + 1) % 16 == 0) {
                    sb.append("\n");
                }
            }
            LogUtil.d("send    data", sb.toString());
        }
        return byteBuffer.array();
    }

    public static byte[] sendBinaryCommandWithCrc(byte[] commad) {
        int commandByte = commad.length;
        int totalByte = commandByte + STX_BYTE + FULL_BYTE + CRC_BYTE + ETX_BYTE;

        ByteBuffer byteBuffer = ByteBuffer.allocate(totalByte);

        String byteHex = String.format("%06X", totalByte);
        byteHex = byteHex.substring(byteHex.length() - 6);

        // The CRC input is the six ASCII length digits followed by the raw payload, the byte form
        // of what sendCommond hashes; if writing fails the CRC is taken over an empty input.
        ByteArrayOutputStream bous=new ByteArrayOutputStream();
        byte[] crcByte;
        try {
            bous.write(byteHex.getBytes(Charset.forName("UTF-8")));
            bous.write(commad);
            crcByte = bous.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            crcByte = new byte[0];
        }

        int crc16 = CRC16.CRC16CCITT(crcByte);
        String crcStr = String.format("%04X", crc16);
        crcStr = crcStr.substring(crcStr.length() - 4);

        byteBuffer.put(stxCommand);
        byteBuffer.put(byteHex.getBytes(Charset.forName("UTF-8")));
        byteBuffer.put(commad, 0, commad.length);
        byteBuffer.put(crcStr.getBytes(Charset.forName("UTF-8")));
        byteBuffer.put(etxCommand);

        if(LogUtil.enableLog() && commad.length != 0) {
            LogUtil.d("Command to send. (binary)", new String(commad, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int byteArrayLength = byteBuffer.array().length;
            for (int i = 0; i < byteArrayLength; i++) {
                sb.append(String.format("%02X ", byteBuffer.array()[i]));
                if ((i + 1) % 16 == 0) {
                    sb.append("\n");
                }
            }
            LogUtil.d("send    data", sb.toString());
        }

        return byteBuffer.array();
    }

    /**
     * Expects the response string to hold 11 leading characters, then the body, then four CRC
     * characters and ETX; the body's second comma field must hold at least eight characters, and
     * those first eight form the error code.
     */
    public static ResponceDto receptionCommand(String inputCmd,byte[] binaryCmd) {
        ResponceDto responceCmd = new ResponceDto();
        String command = inputCmd.substring(6 + 4 + 1, inputCmd.indexOf(new String(etxCommand, Charset.forName("UTF-8"))) - 4);
        String[] sp = command.split(",");
        String errorCode = sp[1].substring(0, 8);
        if (ResponseErrorCode.errorCodeOf(errorCode) == ResponseErrorCode.SUCCESS && sp[0].equals("RFUPNLU") && binaryCmd != null) {
            int sStart = 6 + 4 + 1;
            int sEnd = binaryCmd.length - 1;
            // Scans back from the end for the last ETX byte; the payload then runs from index 11
            // to five before it, leaving out the four CRC bytes. Example: ETX at index 30 gives
            // bytes 11 through 25.
            while (sEnd >= 0 && binaryCmd[sEnd] != etxCommand[0]) {
                sEnd--;
            }
            sEnd -= 5;
            byte[] bianryBuf = Arrays.copyOfRange(binaryCmd, sStart, sEnd + 1);
            responceCmd.responseBinary = bianryBuf;
        }
        // responce and errorCode are set for every reply, while responseBinary is only filled in
        // the successful RFUPNLU case.
        responceCmd.responce = command;
        responceCmd.errorCode = errorCode;
        return responceCmd;
    }
}
