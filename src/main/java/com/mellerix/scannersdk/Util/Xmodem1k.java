/*
 * Sends a byte array to the scanner with an XMODEM-1K style transfer over SDKCommon.
 * xmodemSendData copies the data and polls for the receiver's 'C'. sendPacketFile then cuts the
 * data into 1024-byte blocks, sendPacketData resends each block until ACK, CAN or its retries run
 * out, and sendEOT ends the transfer with EOT until ACK. Progress lives in instance fields that
 * each transfer resets, so one instance carries one transfer at a time.
 */
package com.mellerix.scannersdk.Util;

import com.mellerix.scannersdk.Common.SDKCommon;

import java.util.Arrays;

public class Xmodem1k {
    private SDKCommon mSDKCommon;

    private int mFileSize = 0;
    /**
     * Last response byte read from SDKCommon, compared against ACK, CAN or 'C'.
     */
    private byte mDataReceive = 0;

    /**
     * Count of full 1024-byte blocks already cut in the multi-block path; it gives the start
     * offset of the next slice.
     */
    private int mSendCount = 0;
    private byte[] mBinaryFile;

    // XModem Define
    private static final int XMODEM1K = 1024;

    private static final int STX = 2;
    private static final int EOT = 4;
    private static final int ACK = 6;
    private static final int CAN = 24;

    private static final int ASCII_C = 67;

    private static final int RETRY_EOT = 10;
    private static final int RETRY_ASCII_C = 300;
    private static final int RETRY_RESEND_PACKET = 4;
    private static final int THREAD_SLEEP_DURATION = 100;
    private static final int GET_XMODEM_RESPONSE_WAITING_TIME = 2900;
    private static final int GET_XMODEM_EOT_WAITING_TIME = 0;
    private static final int GET_XMODEM_ASCII_C_WAITING_TIME = 0;

    /**
     * Block number and its complement packed in one int: the low byte is the number and the next
     * byte the complement. Subtracting ONE_PACKET adds 1 to the number and takes 1 from the
     * complement, e.g. 0xFF00 becomes 0xFE01, block 1 with complement 0xFE.
     */
    private static final int PACKET = 0xFF00;
    private static final int ONE_PACKET = 0x00FF;
    private static final int CRC_CCITT = 0x1021;
    private static final int CTR_Z_CHAR = 0x1A;

    public static final int XMODEM_SUCCESS = 0;
    public static final int XMODEM_FAILED = 1;

    public Xmodem1k(SDKCommon sdkCommon) {
        mSDKCommon = sdkCommon;
    }

    public int xmodemSendData(byte[] data) {
        LogUtil.d("Xmodem_Debug", "Xmodem Send File.");

        mBinaryFile = data.clone();
        mFileSize = data.length;

        int retValue = waitForAsciiC();
        if(retValue == XMODEM_FAILED){
            return XMODEM_FAILED;
        }

        LogUtil.d("Xmodem_Debug", "Xmodem Wait For Ascii C Finished.");

        return sendPacketFile();
    }

    private int sendPacketFile() {
        LogUtil.d("Xmodem_Debug", "Send Packet File. Size: " + mFileSize);
        int packetNum = PACKET;
        int remain = mFileSize;
        int retValue = 0;
        byte[] packet = new byte[XMODEM1K];

        // Data of at most one block, including an empty array, goes out as a single block numbered
        // 1; an empty array yields a block made only of 0x1A padding.
        if (remain <= XMODEM1K) {
            Arrays.fill(packet,(byte) 0);
            packet = Arrays.copyOfRange(mBinaryFile, 0, mFileSize);
            retValue = sendPacketData(packet, packet.length, PACKET - ONE_PACKET);
            if(retValue == XMODEM_FAILED){
                LogUtil.d("Xmodem_Debug", "Send Packet File: XMODEM_FAILED");
                return XMODEM_FAILED;
            }
        }else{
            mSendCount = 0;
            while(remain > 0){
                LogUtil.d("Xmodem_Debug", "Send Packet File. remain : " + remain);
                Arrays.fill(packet,(byte) 0);

                // The last, shorter slice does not advance mSendCount; remain reaches zero and the
                // loop ends. Example: 2500 bytes give slices of 1024, 1024 and 452.
                if(remain < XMODEM1K){
                    packet=Arrays.copyOfRange(mBinaryFile, (mSendCount * XMODEM1K), (mSendCount * XMODEM1K) + remain);
                }
                else{
                    packet=Arrays.copyOfRange(mBinaryFile, (mSendCount * XMODEM1K), ((mSendCount + 1) * XMODEM1K));
                    ++mSendCount;
                }

                remain -= packet.length;
                packetNum -= ONE_PACKET;

                // After block 255 (0x00FF) the value drops to 0 and is reset to 0xFF00, i.e. block
                // 0 with complement 0xFF, after which numbering continues at 1.
                if(packetNum <= 0) {
                    packetNum = PACKET;
                }

                retValue = sendPacketData(packet, packet.length, packetNum);
                if(retValue == XMODEM_FAILED){
                    return XMODEM_FAILED;
                }
            }
        }

        try {
            Thread.sleep(THREAD_SLEEP_DURATION);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return XMODEM_FAILED;
        }

        // EOT is sent only after every block was acknowledged, because any block failure returns
        // before this point.
        retValue = sendEOT();
        if(retValue == XMODEM_FAILED) {
            return XMODEM_FAILED;
        }

        LogUtil.d("Xmodem_Debug", "Send Packet File: XMODEM_SUCCESS.");
        return XMODEM_SUCCESS;
    }

    private int sendPacketData(byte[] data, int numByte, int packetNum) {

        LogUtil.d("Xmodem_Debug", "Send Packet Data. numbyte: " + Integer.toString(numByte) + " packetnum: " + Integer.toString(packetNum));
        mDataReceive = 0;
        // Up to four attempts; a reply other than ACK or CAN, including no reply, counts as a
        // failed attempt and the same block is resent.
        for(int retryCount = RETRY_RESEND_PACKET; retryCount > 0; --retryCount) {
            LogUtil.d("Xmodem_Debug", "Send Packet Data. Retry: " + Integer.toString(retryCount));
            sendData(data, numByte, packetNum);
            try {
                Thread.sleep(THREAD_SLEEP_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return XMODEM_FAILED;
            }
            mDataReceive = mSDKCommon.getXmodemResponse(GET_XMODEM_RESPONSE_WAITING_TIME);

            if(mDataReceive == ACK)
            {
                LogUtil.d("Xmodem_Debug", "Send Packet Data: XMODEM_SUCCESS");
                return XMODEM_SUCCESS;
            }
            else if(mDataReceive == CAN) {
                LogUtil.d("Xmodem_Debug", "Send Packet Data: XMODEM_FAILED. Receive: CAN signal");
                return XMODEM_FAILED;
            }
        }
        LogUtil.d("Xmodem_Debug", "Send Packet Data: XMODEM_FAILED");
        return XMODEM_FAILED;
    }

    private void sendData(byte[] data, int numByte, int packetNum) {
        LogUtil.d("Xmodem_Debug", "Send Data");
        int crc16;
        byte crc_arr[] = new byte[XMODEM1K];
        // The frame is 1029 bytes: STX, block number, complement, 1024 data bytes and two CRC
        // bytes; data positions past numByte keep the 0x1A fill.
        byte send_arr[] = new byte[XMODEM1K + 5];
        Arrays.fill(send_arr, (byte) CTR_Z_CHAR); //ctrl-z
        Arrays.fill(crc_arr, (byte) CTR_Z_CHAR); // ctrl-z

        byte[] packetByte = intToByteArray(packetNum);

        send_arr[0] = STX;
        send_arr[1] = packetByte[3];
        send_arr[2] = packetByte[2];

        for(int cnt = 0; cnt < numByte; ++cnt){
            send_arr[cnt + 3] = data[cnt];
            crc_arr[cnt] = data[cnt];
        }

        // The CRC runs over the full padded 1024 bytes, so it covers the filler as well as the
        // data.
        crc16 = crcXModem(crc_arr, XMODEM1K);
        byte[] crcByte = intToByteArray(crc16);

        // intToByteArray is big-endian, so index 2 is the CRC high byte and index 3 the low byte,
        // and the high byte is sent first.
        send_arr[XMODEM1K + 3] = crcByte[2];
        send_arr[XMODEM1K + 4] = crcByte[3];

        LogUtil.d("Xmodem_Debug", "Send Data. write");
        mSDKCommon.sendBinaryCommand(send_arr);
    }

    // Send EOT
    private int sendEOT() {
        LogUtil.d("Xmodem_Debug", "Send EOT");
        // Up to ten EOT attempts, each followed by a 100 ms sleep and a response read with zero
        // waiting time.
        for (int retry = RETRY_EOT; retry > 0; --retry){
            sendEOTPacket();

            try {
                Thread.sleep(THREAD_SLEEP_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return XMODEM_FAILED;
            }

            mDataReceive = mSDKCommon.getXmodemResponse(GET_XMODEM_EOT_WAITING_TIME);

            if(mDataReceive == ACK){
                LogUtil.d("Xmodem_Debug", "Send EOT: XMODEM_SUCCESS");
                return XMODEM_SUCCESS;
            }
        }
        LogUtil.d("Xmodem_Debug", "Send EOT: XMODEM_FAILED. Timeout: " + Integer.toString(RETRY_EOT));
        return XMODEM_FAILED;
    }

    // Send EOT Packet
    private void sendEOTPacket() {
        LogUtil.d("Xmodem_Debug", "Send EOT Packet");
        byte eot[] = new byte[1];
        eot[0] = EOT;

        // Nothing is written unless the scanner is OPEN, yet sendEOT still sleeps and reads a
        // reply for that attempt.
        if (mSDKCommon.getScannerState() == SDKCommon.ScannerState.OPEN){
            LogUtil.d("Xmodem_Debug", "Send EOT Packet. write");
            mSDKCommon.sendBinaryCommand(eot);
        }
    }

    // Wait for 'C' signal
    private int waitForAsciiC(){
        LogUtil.d("Xmodem_Debug", "Wait For ASCII_C");

        mDataReceive = 0;
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds plus the read times, and
        // ignores any byte other than 'C'.
        for(int i = 0; i < RETRY_ASCII_C; ++i){
            mDataReceive = mSDKCommon.getXmodemResponse(GET_XMODEM_ASCII_C_WAITING_TIME);
            if(mDataReceive == ASCII_C){
                LogUtil.d("Xmodem_Debug", "Wait For ASCII_C: XMODEM_SUCCESS");
                return XMODEM_SUCCESS;
            }
            try {
                LogUtil.d("Xmodem_Debug", "Wait For ASCII_C: Try again");
                Thread.sleep(THREAD_SLEEP_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return XMODEM_FAILED;
            }
        }
        LogUtil.d("Xmodem_Debug", "Wait For ASCII_C: XMODEM_FAILED");
        return XMODEM_FAILED;
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021 and a zero start value, taking each byte's bits most
     * significant first. crc is not masked inside the loop, but only bit 15 is ever tested, so
     * masking once at the end gives the same 16-bit result.
     */
    private static int crcXModem(byte bytes[], int dataLen) {
        LogUtil.d("Xmodem_Debug", "CRC_XModem");
        int crc = 0x0000;

        for (int i = 0; i < dataLen; ++i) {
            byte b = bytes[i];
            for (int j = 0; j < 8; ++j) {
                boolean bit = ((b >> (7 - j) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= CRC_CCITT;
            }
        }
        crc = crc & 0xffff;
        return crc;
    }

    /**
     * Big-endian split: b[0] holds bits 24-31 and b[3] bits 0-7, e.g. 0xFE01 gives 00 00 FE 01.
     */
    private byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
    }
}
