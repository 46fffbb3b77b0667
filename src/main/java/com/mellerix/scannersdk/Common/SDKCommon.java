/*
 * Manages one Bluetooth SPP link to a scanner. scannerOpen connects an RFCOMM socket and starts a
 * reader thread, the send methods write framed commands to the socket, and scannerClose tears the
 * link down and notifies status listeners. The reader assembles STX-framed packets whose total
 * length is given as six hex digits, checks ETX and a CRC-16, and routes them by a four-character
 * code: RFID records, barcode records and trigger key changes go to delegates and listeners, and
 * other replies are queued for getResponse. During an XMODEM transfer the reader instead hands
 * each raw byte to getXmodemResponse.
 */
package com.mellerix.scannersdk.Common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseErrorCode;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDData;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.CRC16;
import com.mellerix.scannersdk.Util.CommandBuilder;
import com.mellerix.scannersdk.Util.LogUtil;
import com.mellerix.scannersdk.Util.Xmodem1k;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SDKCommon{
    /**
     * While updateState is READY, receiving this byte where a packet start is expected switches
     * the reader into raw XMODEM mode.
     */
    private static final byte ASCII_C = 67;
    /**
     * STX must sit at index 0 of every received packet and ETX at its last index; a packet whose
     * final byte is not ETX is logged and dropped.
     */
    private static final byte ETX = 3;
    private static final byte STX = 2;

    /**
     * Must be set before scannerOpen, which builds the RFCOMM socket from it whenever no socket
     * exists yet.
     */
    public BluetoothDevice device = null;
    public BluetoothSocket serverSocket = null;     // SPPリンクの接続先。SPPリンク開通から切断までのスコープで扱うこと
    /**
     * Taken from the socket in onDataReceived and read only by the reader thread.
     */
    private InputStream inputStream = null;

    /**
     * Filled by responseCheck on the reader thread, handed as a copy to the delegate once the
     * packet is fully handled, then cleared.
     */
    private List<RFIDData> rfidList = new ArrayList<RFIDData>();
    private List<BarcodeData> barcodeList = new ArrayList<BarcodeData>();
    /**
     * Set together by a KSTA packet and reset to null once the key event has been dispatched; the
     * event fires only when both are non-null.
     */
    private CommConst.ScannerKeyName scannerKeyName = null;
    private CommConst.ScannerKeyStatus scannerKeyStatus = null;

    // スキャンコマンドの応答を保存するリスト
    private ArrayList<ResponceDto> listResponceData = null;

    /**
     * Delegates are invoked on the reader thread while it holds the matching lock below, so code
     * that changes a delegate under the same lock waits until the call returns.
     */
    public RFIDDataDelegate rfidDataDelegate = null;                // RFIDデータ受信リスナー
    public BarcodeDataDelegate barcodeDataDelegate = null;          // バーコードデータ受信リスナー

    /**
     * Separate locks let a delegate change and a response poll proceed without blocking each
     * other.
     */
    public Object rfidDataDelegateLock = new Object();                 // rfidDataDelegateのロック用オブジェクト
    public Object barcodeDataDelegateLock = new Object();              // barcodeDataDelegateのロック用オブジェクト
    public Object listResponceDataLock = new Object();				// listResponceDataのロック用オブジェクト

    /**
     * Also the upper bound accepted by packetLengthCheck; 98304 fits within the six hex digits of
     * the length field.
     */
    private static final int workBufferSize = 98304; // 最大で受信する可能性のあるデータ長のバッファ
    /**
     * Lower bound for the length field: STX, six length digits, a four-character code, four CRC
     * digits and ETX add up to 16 bytes.
     */
    private static final int minPacketLength = 16; // 最少のパケット長

    private RFIDScanner rfidScanner = null;
    private BarcodeScanner barcodeScanner = null;
    private CommScanner commScanner = null;

    /**
     * Set once the reader has started and cleared in scannerClose; onDataReceived checks it
     * together with listResponceData to decide whether to skip its setup.
     */
    private boolean startOnDataReceived = false;

    /**
     * Socket接続の状態
     */
    public enum ScannerState {
        OPEN,       // SPPリンク接続完了
        OPENING,    // SPPリンク接続中
        CLOSE       // 非接続
    }

    enum UpdateState {			// XMODEM転送に必要な状態を定義
        IDLE,
        READY,
        FINISHING,
        UPDATING
    }
    /**
     * Written by scannerOpen, onDataReceived and scannerClose; connectThread and the getter read
     * it.
     */
    private ScannerState scannerState = ScannerState.CLOSE; // Scannerインスタンスの接続状態
    /**
     * Shared with the reader thread: READY waits for the 'C' byte, and UPDATING routes every
     * received byte to xmodemResponse instead of the packet parser.
     */
    public UpdateState updateState = UpdateState.IDLE;  //XMODEM転送用
    /**
     * Iterated while synchronized on the list itself, so registration under the same monitor
     * cannot race a notification.
     */
    public List<ScannerStatusListener> scannerStatusListenerList = new ArrayList<ScannerStatusListener>();
    public List<ScannerKeyStatusListener> scannerKeyStatusListenerList = new ArrayList<ScannerKeyStatusListener>();
    public final Object listScannerKeyStatusListenerLock = new Object();	// scannerKeyStatusListenerListのロック用オブジェクト

    /**
     * One-byte mailbox from the reader thread to getXmodemResponse; zero means no byte is waiting.
     */
    private byte[] xmodemResponse = new byte[1];	//XMODEM転送用

    /**
     * The reader dereferences rfidScanner and barcodeScanner when matching data arrives, so set
     * them before opening the link.
     */
    public void setRFIDScanner(RFIDScanner scanner) {
        rfidScanner = scanner;
    }
    public void setBarcodeScanner(BarcodeScanner scanner) {
        barcodeScanner = scanner;
    }
    /**
     * commScanner is the source object passed to every status and key listener.
     */
    public void setCommScanner(CommScanner scanner) {
        commScanner = scanner;
    }

    /**
     * SPPリンク接続処理
     *
     * @return true SPPリンク開通、又は、既に開通されていた / false 接続エラー
     */
    public boolean scannerOpen() {
        // OPEN and OPENING both report success at once, so a repeated call does not start another
        // reader thread.
        if (ScannerState.OPEN == scannerState) {
            LogUtil.d("scannerOpen", "The session has already opened.");
            return true;
        }

        if (ScannerState.OPENING == scannerState) {
            LogUtil.d("scannerOpen", "The session is being opened.");
            return true;
        }

        // Marking OPENING first makes scannerClose refuse to act while the connect below blocks.
        scannerState = ScannerState.OPENING;

        boolean res = true;
        try {
            // An existing socket is reused; only a null socket leads to a new RFCOMM connection,
            // and connect blocks until the link is up or throws.
            if (serverSocket == null) {
                // BLUETOOTHリンクを作成し接続
                serverSocket = device.createRfcommSocketToServiceRecord(CommConst.SPP_UUID);
                serverSocket.connect();
            }

            // Starts the reader thread and moves the state to OPEN before listeners hear CLAIMED.
            onDataReceived();

            // データ受信開始
            startOnDataReceived = true;
            CommStatusChangedEvent status = new CommStatusChangedEvent(CommConst.ScannerStatus.CLAIMED);
            synchronized (scannerStatusListenerList) {
                for (ScannerStatusListener listener : scannerStatusListenerList) {
                    listener.onScannerStatusChanged(commScanner, status);
                }
            }
        } catch (Exception e) {
            LogUtil.e("Exception", "scannerOpen error");
            res = false;
            // Cleanup runs only if the failure came before the state left OPENING; a link already
            // marked OPEN is left for scannerClose.
            if (ScannerState.OPENING == scannerState) {
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException ignored) {
                    }
                    serverSocket = null;
                }
                scannerState = ScannerState.CLOSE;
            }
        }
        return res;
    }

    /**
     * SPPリンク切断処理
     * @return true SPPリンク切断完了、又は、既に切断されていた / false 切断エラー
     */
    public boolean scannerClose() {
        // The public close reports CLOSED to listeners, whereas link errors report CLOSE_WAIT.
        return scannerClose(ScannerCloseCause.CALL_API);
    }

    /**
     * スキャン機能制御コマンドを送信
     *
     * @param scanCommand システムコマンド
     * @return 送信結果
     */
    public boolean sendCommand(String scanCommand) {

        boolean isSuccess = true;
        try {
            // The hex dump is only for the debug log; the bytes actually written come from
            // CommandBuilder, built from the original string.
            byte[] binaryScanCommand = scanCommand.getBytes(Charset.forName("UTF-8"));

            int length = binaryScanCommand.length;
            int i;

            StringBuilder sb = new StringBuilder();
            for (i=0; i<length; i++) {
                sb.append(String.format("%02X ", binaryScanCommand[i]));
            }

            Log.d("Command Data", "["+ scanCommand + "] ("+ sb.toString() + ")");

            // コマンド送信
            OutputStream outputStream = serverSocket.getOutputStream();
            byte[] command = CommandBuilder.sendCommond(scanCommand);
            outputStream.write(command);
            outputStream.flush();
        } catch (IOException e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            isSuccess = false;
            scannerClose(ScannerCloseCause.DISCONNECT);
        } catch (Exception e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * バイナリコマンドを送信
     *
     * @param scanCommand 送信するコマンド
     * @return 送信結果
     */
    public boolean sendBinaryCommand(byte[] scanCommand) {
        // Unlike the other two senders, an I/O failure here only returns false and leaves the link
        // open.
        boolean isSuccess = false;

        try {
            // コマンド送信
            OutputStream outputStream = serverSocket.getOutputStream();
            byte[] command = CommandBuilder.sendBinaryCommand(scanCommand);
            outputStream.write(command);
            outputStream.flush();
            isSuccess = true;
        } catch (IOException e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
        } catch (Exception e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
        }

        return isSuccess;
    }

    /**
     * CRC付きバイナリコマンドを送信
     *
     * @param scanCommand 送信するコマンド
     * @return 送信結果
     */
    public boolean sendBinaryCommandWithCrc(byte[] scanCommand) {
        boolean isSuccess = true;
        try {
            int length = scanCommand.length;
            int i;

            StringBuilder ascii = new StringBuilder();
            StringBuilder hex = new StringBuilder();
            for (i=0; i<length; i++) {
                // Printable ASCII from 0x20 to 0x7E is logged as text and every other byte as a
                // dot, next to a hex dump of the same bytes.
                if (scanCommand[i] >= 0x20 && scanCommand[i] <= 0x7e) {
                    ascii.append(new String(new byte[]{scanCommand[i]}, Charset.forName("UTF-8")));
                } else {
                    ascii.append(".");
                }
                hex.append(String.format("%02X ", scanCommand[i]));
            }

            Log.d("Command Data", "["+ ascii.toString() + "] ("+ hex.toString() + ")");

            // コマンド送信
            OutputStream outputStream = serverSocket.getOutputStream();
            // Only the bare command is logged above; the bytes written here are the ones
            // CommandBuilder returns.
            byte[] command = CommandBuilder.sendBinaryCommandWithCrc(scanCommand);
            outputStream.write(command);
            outputStream.flush();
        } catch (IOException e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            isSuccess = false;
            scannerClose(ScannerCloseCause.DISCONNECT);
        } catch (Exception e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    public boolean sendXmodem1k(byte[] bytFirmware){

        // Xmodem1k is given this instance; a return value of 0 is the only one treated as success.
        Xmodem1k xmodem = new Xmodem1k(this);
        int xret = xmodem.xmodemSendData(bytFirmware);
        if (xret == 0)return true;
        else return false;
    }

    public ScannerState getScannerState() {
        return scannerState;
    }

    /**
     * Called from scannerOpen once the socket is connected. It is skipped only when receiving has
     * already started and no response queue exists; otherwise it takes the input stream, resets
     * the queue, sets OPEN and starts a new reader thread.
     */
    public void onDataReceived() {
        if (startOnDataReceived && listResponceData == null) {
            return;
        }

        try {
            // The stream must be fetched before the thread starts, because the thread reads the
            // field without checking it.
            inputStream = serverSocket.getInputStream();
        } catch (IOException e) {
            LogUtil.e("onDataReceived()", e.getMessage());
            scannerClose(ScannerCloseCause.DISCONNECT);
        } catch (Exception e) {
            LogUtil.e("onDataReceived()", e.getMessage());
            return;
        }

        // A fresh queue drops any replies left from an earlier session, under the same lock that
        // getResponse polls with.
        synchronized (listResponceDataLock) {
            listResponceData = new ArrayList<ResponceDto>();
        }

        // OPEN is set before the thread starts, so a close request is no longer refused from here
        // on.
        scannerState = ScannerState.OPEN;
        acceptThread accept = new acceptThread();
        accept.start();

    }

    /**
     * Reader loop: it collects one packet at a time through the ReadStatus stages, validates and
     * dispatches it, and runs until the stream throws IOException, at which point it closes the
     * link as DISCONNECT.
     */
    private class acceptThread extends Thread {
        @Override
        public void run() {
            // The packet in progress always starts at index 0, so its offsets match the layout
            // responseCheck expects.
            byte[] tempToWork = new byte[workBufferSize]; // 最大パケット長分のバッファを確保

            ReadStatus readStatus = ReadStatus.READ_STX;
            int lenToWork = 0;

            long startTime = System.currentTimeMillis();
            int count = 0;
            int readCount = 0;
            int packetLength = 0;
            try {
                while (true) {
                    // Single-byte reads keep the STX hunt and the length field byte-exact; the
                    // packet body is read in bulk further down.
                    count = inputStream.read(tempToWork, lenToWork, 1);
                    readCount += count;

                    if (count >= 1) {
                        // In UPDATING every byte bypasses packet parsing and overwrites the
                        // mailbox; lenToWork does not move, so the next read reuses the same slot.
                        if (updateState == UpdateState.UPDATING) {
                            xmodemResponse[0] = tempToWork[lenToWork];
                        } else if (readStatus == ReadStatus.READ_STX) {
                            // READY lasts only until the next byte read in this stage: a 'C'
                            // switches to UPDATING, and any other byte falls back to IDLE.
                            if (updateState == UpdateState.READY && tempToWork[lenToWork] == ASCII_C) {
                                updateState = UpdateState.UPDATING;
                            } else {
                                updateState = UpdateState.IDLE;
                            }

                            // Non-STX bytes leave lenToWork at 0, so noise before a frame is
                            // overwritten rather than kept.
                            if (tempToWork[lenToWork] == STX) {
                                lenToWork++;
                                readStatus = ReadStatus.READ_LENGTH;
                            }
                        } else if (readStatus == ReadStatus.READ_LENGTH) {
                            // After STX at index 0, bytes 1 to 6 hold the total length as six hex
                            // digits; when the sixth arrives, lenToWork reaches 7.
                            if (++lenToWork == 7) {
                                byte[] bytLen = Arrays.copyOfRange(tempToWork, 1, 7);
                                String strPacketLength = new String(bytLen, Charset.forName("UTF-8"));

                                // For example "000014" gives 20, so the packet spans indexes 0 to
                                // 19 with ETX expected at 19; a result of 0 means the digits were
                                // rejected and the hunt restarts.
                                packetLength = packetLengthCheck(strPacketLength);
                                if (packetLength > 0) {
                                    LogUtil.d("Packet Length", String.valueOf(packetLength));
                                    readStatus = ReadStatus.READ_ALL;
                                } else {
                                    // STXではない所から再開
                                    readStatus = ReadStatus.READ_STX;
                                    lenToWork = 0;
                                    packetLength = 0;
                                    tempToWork[0] = 0;
                                }
                            }
                        } else {
                            if (readStatus == ReadStatus.READ_ALL) {
                                // Counts the byte just read at index 7, then reads the rest up to
                                // packetLength in as many chunks as the stream returns; with
                                // packetLength 20 that is 12 more bytes.
                                lenToWork++;
                                while (lenToWork < packetLength) {
                                    count = inputStream.read(tempToWork, lenToWork, packetLength - lenToWork);
                                    lenToWork += count;
                                    readCount += count;
                                }

                                if (tempToWork[packetLength-1] == ETX) {
                                    // パケット全体をコピーし、パケットを処理する。
                                    byte[] packet = Arrays.copyOfRange(tempToWork, 0, packetLength);
                                    LogUtil.d("packet", new String(packet, Charset.forName("UTF-8")));
                                    // responseCheck only fills rfidList, barcodeList or the key
                                    // fields; delegates and listeners are called here after it
                                    // succeeds.
                                    boolean result = responseCheck(packet);
                                    LogUtil.d("result", String.valueOf(result));

                                    if (result) {
                                        if (rfidList != null && rfidList.size() > 0) {
                                            // Listeners get a copy, so clearing rfidList right
                                            // afterwards does not empty the list they hold.
                                            ArrayList<RFIDData> listRFIDData = new ArrayList<RFIDData>(rfidList);
                                            RFIDDataReceivedEvent data = new RFIDDataReceivedEvent(listRFIDData);
                                            synchronized (rfidDataDelegateLock) {
                                                if (rfidDataDelegate != null) {
                                                    // Dereferences rfidScanner, so it must have been set
                                                    // through setRFIDScanner before RFID data arrives
                                                    // while a delegate is registered.
                                                    rfidDataDelegate.onRFIDDataReceived(rfidScanner.commonScanner, data);
                                                }
                                            }
                                            rfidList.clear();
                                        }

                                        if (barcodeList != null && barcodeList.size() > 0) {
                                            ArrayList<BarcodeData> listBarcodeData = new ArrayList<BarcodeData>(barcodeList);
                                            BarcodeDataReceivedEvent e = new BarcodeDataReceivedEvent(listBarcodeData);
                                            synchronized (barcodeDataDelegateLock) {
                                                if (barcodeDataDelegate != null) {
                                                    barcodeDataDelegate.onBarcodeDataReceived(barcodeScanner.commonScanner, e);
                                                }
                                            }
                                            barcodeList.clear();
                                        }

                                        if (scannerKeyStatus != null && scannerKeyName != null) {
                                            final CommKeyStatusChangedEvent event = new CommKeyStatusChangedEvent(scannerKeyName, scannerKeyStatus);
                                            // Key listeners run on their own thread so a slow
                                            // listener cannot stall the reader; the event is built
                                            // first because the fields are reset right after
                                            // start.
                                            Thread statusThread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (listScannerKeyStatusListenerLock) {
                                                        if (scannerKeyStatusListenerList != null) {
                                                            for (ScannerKeyStatusListener listener : scannerKeyStatusListenerList) {
                                                                listener.onScannerKeyStatusChanged(commScanner, event);
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                            statusThread.start();
                                            scannerKeyStatus = null;
                                            scannerKeyName = null;
                                        }
                                    } else {
                                        LogUtil.e("Data receive error.", "Invalid data.");
                                    }
                                } else {
                                    LogUtil.e("Data receive error.", "End of received packet was not ETX.");
                                }

                                // 処理が終われば次のデータを処理できる状態にする。
                                readStatus = ReadStatus.READ_STX;
                                tempToWork[0] = 0;
                            } else {
                                // Stateが他の状況位なっていればリセットする。
                                LogUtil.e("Data receive error.", "Unknown error.");
                                readStatus = ReadStatus.READ_STX;
                                tempToWork[0] = 0;
                            }
                            // Both reset paths start filling from index 0 again for the next
                            // frame.
                            lenToWork = 0;
                            packetLength = 0;
                        }
                    }

                    // Throughput is logged at most once per elapsed second; for example, 4096
                    // bytes counted over 2000 ms gives 2048 byte/sec, and then both counters
                    // restart.
                    if( LogUtil.enableLog() ) {
                        long currentTime = System.currentTimeMillis();
                        long diff = currentTime - startTime;

                        if (diff >= 1000) {
                            float speed = (float)readCount / diff * 1000;

                            LogUtil.d("Read speed", String.valueOf(speed) + " byte/sec");
                            startTime = System.currentTimeMillis();
                            readCount = 0;
                        }
                    }

                }
            } catch (IOException e) {
                // Closing the socket elsewhere makes the blocked read throw; by the time this
                // synchronized call runs, the state is CLOSE, so no second status event is sent.
                LogUtil.e("Data receive error.", e.getMessage());
                scannerClose(ScannerCloseCause.DISCONNECT);
            }
        }


        /**
         * 受信パケット解釈
         *
         * @param byteResponse 受信パケット
         * @return true 正常に処理できた / false 不正なデータ
         */
        private boolean responseCheck(byte[] byteResponse) {
            //文字列用
            byte[] byteResponseAry = Arrays.copyOfRange(byteResponse, 0, byteResponse.length);
            // Layout used below: index 0 is STX, 1 to 6 the length, 7 to 10 the four-character
            // response code, then the payload up to the last five bytes, which hold four hex CRC
            // digits and ETX.
            String strResponse = new String(byteResponseAry, Charset.forName("UTF-8"));

            if (LogUtil.enableLog()) {
                LogUtil.d("Response", strResponse);

                int i;

                StringBuilder sb = new StringBuilder();
                for (i=0; i<byteResponse.length; i++) {
                    sb.append(String.format("%02X ", byteResponse[i]));
                    if ((i + 1) % 16 == 0) sb.append("\n");
                }

                LogUtil.d("receive data", sb.toString());
            }

            //ヘッダー判定用
            byte[] bytWhere = Arrays.copyOfRange(byteResponse, 7, 11);
            String strResponseCode = new String(bytWhere, Charset.forName("UTF-8"));

            // CRC-16のチェック
            byte[] crcForCal = Arrays.copyOfRange(byteResponse, byteResponse.length - 5, byteResponse.length - 1);
            // For a 20-byte packet the CRC digits sit at indexes 15 to 18, and the CRC is computed
            // over indexes 1 to 14, which is everything after STX up to the CRC field.
            String crcString = new String(crcForCal, Charset.forName("UTF-8"));
            int receiveCrc;
            try {
                // Non-hex CRC digits reject the packet before any dispatch.
                receiveCrc = Integer.parseInt(crcString, 16);
            } catch (NumberFormatException e) {
                LogUtil.e("Data receive error.", "CRC-16 format was invalid.");
                return false;
            }
            int calCrc = CRC16.CRC16CCITT(Arrays.copyOfRange(byteResponse, 1, byteResponse.length - 5));

            LogUtil.d("CRC-16 Response", crcString);
            LogUtil.d("CRC-16 Calculated", String.format("%04X", (short) calCrc));

            if (receiveCrc != calCrc) {
                LogUtil.e("Data receive error.", "CRC-16 values did not match.");
                return false;
            }

            // Only non-RFID packets get the text and hex dump, which covers the code and payload
            // and stops before the CRC field.
            if (!strResponseCode.equals("RFID") && !strResponseCode.equals("RFIB")) {
                byte[] byteResponseAry2 = Arrays.copyOfRange(byteResponse, 7, byteResponse.length - 5);

                int len = byteResponseAry2.length;
                int i;
                StringBuilder temp = new StringBuilder();
                StringBuilder hex = new StringBuilder();

                for (i=0; i<len; i++) {
                    if (byteResponseAry2[i] >= 0x20 && byteResponseAry2[i] <= 0x7e) {
                        temp.append(new String(new byte[]{byteResponseAry2[i]}, Charset.forName("UTF-8")));
                    } else {
                        temp.append(".");
                    }
                    hex.append(String.format("%02X ", byteResponseAry2[i]));
                }

                Log.d("Received Data", "[" + temp.toString() + "] (" + hex.toString() + ")");
            }

            ResponceDto responceData = null;

            // Codes not listed here still return true after the CRC check, but nothing is stored
            // for them.
            switch (strResponseCode) {
                case "RFID":
                case "RFIB": {
                    String receiveData = new String(byteResponse, Charset.forName("UTF-8"));
                    // The first comma must come at or after index 11, where the payload starts;
                    // the text between them is the tag command name, and where is passed on as the
                    // comma's position.
                    int where = receiveData.indexOf(",");
                    if (where < 11) {
                        return false;
                    }
                    String strTagCode = receiveData.substring(11, where);

                    // Replies to these four commands are decoded into a result code stored on
                    // rfidScanner, and nothing is added to rfidList.
                    if (strTagCode.equals("RFUGW")
                            || strTagCode.equals("RFUGL")
                            || strTagCode.equals("RFUGK")
                            || strTagCode.equals("RFUGEP")) {
                        rfidScanner.getTagResponse = getTagResponse(byteResponse, where);
                    } else {
                        RFIDData item = getRFIDInfo(strResponseCode, Arrays.copyOfRange(byteResponse, 0, byteResponse.length));
                        // A record without UII bytes rejects the packet and is not queued.
                        if (item.getUII() == null || item.getUII().length <= 0) {
                            return false;
                        }
                        rfidList.add(item);
                    }
                    break;
                }
                case "BARC":
                    // getBarcodeInfo appends every record it parses to barcodeList; the record it
                    // returns is the last one parsed.
                    BarcodeData barcodeData = getBarcodeInfo(Arrays.copyOfRange(byteResponse, 0, byteResponse.length));
                    // An empty DENSO symbology on that last record discards the whole list,
                    // including records from the same packet.
                    if (barcodeData.getSymbologyDenso().equals("")) {
                        barcodeList.clear();
                        return false;
                    }
                    break;
                case "KSTA":
                    // Only the values 0 and 1 at index 11 are accepted; any other byte rejects the
                    // packet.
                    scannerKeyStatus = getScannerKeyStatusInfo(Arrays.copyOfRange(byteResponse, 0, byteResponse.length));
                    if (scannerKeyStatus == null) {
                        return false;
                    }
                    // In this code, KSTA packets are always attributed to the trigger key.
                    scannerKeyName = CommConst.ScannerKeyName.TRIGGER;
                    break;
                case "OTHR":
                {
                    synchronized (listResponceDataLock) {
                        // Replies that are not scan data are queued for getResponse, which matches
                        // them by their text.
                        responceData = CommandBuilder.receptionCommand(strResponse, byteResponse);
                        listResponceData.add(responceData);
                    }
                }
            }

            return true;
        }

        /**
         * RFID情報解析
         *
         * @param whereCode レスポンスコード
         * @param byteResponse RFIDデータ
         * @return RFID情報
         */
        private RFIDData getRFIDInfo(String whereCode, byte[] byteResponse) {

            byte[] bytTemp = Arrays.copyOfRange(byteResponse, 11, 16);
            String strPc = new String(bytTemp, Charset.forName("UTF-8"));

            RFIDData data = null;
            // RFID packets pass the payload as text up to the CRC field, and RFIB packets pass the
            // whole packet as bytes. Both carry the rfidScanner flags for the optional fields, and
            // only RFIB adds the index, channel, phase and profile flags.
            if (whereCode.equals("RFID")) {    // RFIDの場合
                String strResponse = new String(byteResponse, Charset.forName("UTF-8"));
                String rfidString = strResponse.substring(11, (byteResponse.length - 5));
                data = new RFIDData(
                        rfidString,
                        rfidScanner.responsePc,
                        rfidScanner.responseRssi,
                        rfidScanner.responseAntenna,
                        rfidScanner.responsePolarization);
            } else {    // RFIBの場合
                data = new RFIDData(
                        byteResponse,
                        rfidScanner.responseIndex,
                        rfidScanner.responsePc,
                        rfidScanner.responseRssi,
                        rfidScanner.responseAntenna,
                        rfidScanner.responsePolarization,
                        rfidScanner.responseCh,
                        rfidScanner.responsePhase,
                        rfidScanner.responseAutoLinkProfile);
            }

            if (LogUtil.enableLog()) {
                LogUtil.d("getRSSI()", String.format("%04X", (short) data.getRSSI()));
                LogUtil.d("getPC()", String.format("%04X", (short) data.getPC()));
                LogUtil.d("getAntenna()", String.format("%02X", (short) (int) data.getAntenna()));
                LogUtil.d("getPolarization()", String.format("%02X", data.getPolarization()));
                LogUtil.d("getResult()", data.getResult().toString());

                StringBuilder builder;

                byte[] uii = data.getUII();
                builder = new StringBuilder();
                for (int i = 0; i < data.getUII().length; i++) {
                    builder.append(String.format("%02X ", uii[i]));
                }
                LogUtil.d("getUII()", builder.toString());

                LogUtil.d("getIndex()", String.format("%d", data.getIndex()));

                if (data.getData().length > 0) {
                    byte[] tagData = data.getData();
                    builder = new StringBuilder();
                    for (int i = 0; i < data.getData().length; i++) {
                        builder.append(String.format("%02X ", tagData[i]));
                    }
                    LogUtil.d("getData()", builder.toString());
                }
            }

            return data;
        }

        private BarcodeData getBarcodeInfo(byte[] byteResponse) {

            BarcodeData data = null;

            // Records are parsed back to back: each BarcodeData is built at offset len and reports
            // where the next one starts. For a 60-byte packet the loop runs while len < 55, so
            // records reporting next positions 30 and then 55 yield two items.
            int len = 0;
            while (len < byteResponse.length - 5) {
                data = new BarcodeData(byteResponse, len);
                len = data.readStartPosition;
                // A record whose next position is 0 or less is not added, but it is still the one
                // returned.
                if (len > 0) {
                    barcodeList.add(data);
                } else {
                    break;
                }
            }

            // data is never null here, because the 16-byte minimum length guarantees the loop
            // above runs at least once.
            if (LogUtil.enableLog()) {
                LogUtil.d("getSymbologyDenso()", data.getSymbologyDenso());
                LogUtil.d("symbologyAim()", data.getSymbologyAim());
                LogUtil.d("privateDataLength()", String.valueOf(data.getPrivateDataLength()));

                StringBuilder builder;

                if (data.getData().length > 0) {
                    byte[] temp = data.getData();
                    builder = new StringBuilder();
                    for (int i = 0; i < data.getData().length; i++) {
                        builder.append(String.format("%02X ", temp[i]));
                    }
                    LogUtil.d("getData()", builder.toString());
                }
            }

            return data;
        }

        private CommConst.ScannerKeyStatus getScannerKeyStatusInfo(byte[] byteResponse) {

            CommConst.ScannerKeyStatus status = null;

            // Index 11 is the first payload byte, right after the four-character code.
            int keyPosition = 11;

            LogUtil.d("triggerStatePosition", String.valueOf(byteResponse[keyPosition]));

            // A null result for any value other than 0 or 1 makes responseCheck reject the packet.
            switch (byteResponse[keyPosition]) {
                case 0:
                    status = CommConst.ScannerKeyStatus.RELEASE;
                    break;
                case 1:
                    status = CommConst.ScannerKeyStatus.PRESS;
                    break;
                default:
                    break;
            }

            return status;
        }

        private ErrorCode getTagResponse(byte[] byteResponse, int where) {
            ErrorCode result = null;
            int dataSize;

            where++;
            // where arrives pointing at the comma; the step above moves past it, and an enabled
            // index adds four more bytes.
            if (rfidScanner.responseIndex) {
                where += 4;  // 4バイト分のIndex関係領域
            }
            // Before each two-byte read, the code checks that both bytes lie before the CRC field
            // and returns null if they do not.
            if (where + 1 >= byteResponse.length - 5) return null;

            // The data length is little-endian: bytes 0x10 and 0x00 give 16, so the step after the
            // zero check skips 16 data bytes.
            dataSize = (byteResponse[where] & 0xff) + (byteResponse[where + 1] & 0xff) * 0x100; where += 2;
            // A zero data length is reported as SCANNER_WRITE_LOCK_KILL_TIMEOUT without reading a
            // result code.
            if (dataSize == 0) return ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT;
            where += dataSize;

            // The optional fields follow in this fixed order, each present only when its flag is
            // on: RSSI 2 bytes, PC 2, antenna 1, polarization 1, channel 1, phase 1.
            if (rfidScanner.responseRssi) where += 2;
            if (rfidScanner.responsePc) where += 2;
            if (rfidScanner.responseAntenna) where += 1;
            if (rfidScanner.responsePolarization) where += 1;
            if (rfidScanner.responseCh) where += 1;
            if (rfidScanner.responsePhase) where += 1;

            if (where + 1 >= byteResponse.length - 5) return null;
            // The result code is also little-endian: bytes 0x03 and 0x02 give 3 + 512 = 515, which
            // maps below to ACCESS_OUT_OF_RANGE_MEMORY.
            dataSize = (byteResponse[where] & 0xff) + ((byteResponse[where+1] << 8) & 0xff00);

            switch (dataSize) {
                case 0: {
                    result = ErrorCode.NONE;
                    break;
                }
                case 769: {
                    result = ErrorCode.UNKNOWN;
                    break;
                }
                case 770: {
                    result = ErrorCode.SCANNER_EPD_LOST;
                    break;
                }
                case 771: {
                    result = ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT;
                    break;
                }
                case 772: {
                    result = ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT;
                    break;
                }
                case 515: {
                    result = ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY;
                    break;
                }
                case 516: {
                    result = ErrorCode.SCANNER_ACCESS_LOCK_MEMORY;
                    break;
                }
                case 523: {
                    result = ErrorCode.SCANNER_CHARGING;
                    break;
                }
                // Any code not listed maps to SCANNER_WRITE_LOCK_KILL_UNKNOWN, so past the null
                // checks above the result is always non-null.
                default: {
                    result = ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN;
                    break;
                }
            }

            // Only non-NONE results are logged.
            if (result != null && !result.equals(ErrorCode.NONE)) {
                LogUtil.d("The result of RFID tag communication.", result.toString());
            }

            return result;
        }
    }

    /**
     * Reader stages: hunting for STX, collecting the six length digits, then reading the rest of
     * the frame.
     */
    private enum ReadStatus {
        READ_STX,
        READ_LENGTH,
        READ_ALL
    }

    /**
     * スキャナー切断理由
     */
    private enum ScannerCloseCause {
        /**
         * CALL_API is reported to listeners as CLOSED and DISCONNECT as CLOSE_WAIT.
         */
        CALL_API,
        DISCONNECT      // SPPリンクエラー
    }


    /**
     * Synchronized, so the reader thread, a failing sender and the public call cannot close the
     * link concurrently. OPENING returns false so that an open still inside connect is not torn
     * down.
     */
    private synchronized boolean scannerClose(ScannerCloseCause closeCause) {
        if (ScannerState.CLOSE == scannerState) {
            LogUtil.d("scannerClose", "The session has already closed.");
            return true;
        }

        if (ScannerState.OPENING == scannerState) {
            LogUtil.d("scannerClose", "The session is being opened.");
            return false;
        }

        boolean res = true;
        // When no socket exists the state still becomes CLOSE, but no listener is told.
        if (serverSocket != null) {
            try {
                if (serverSocket.isConnected()) {
                    serverSocket.close();
                }

                // Cleared so that a later scannerOpen runs the setup in onDataReceived again.
                startOnDataReceived = false;
            } catch (Exception e) {
                LogUtil.e("Exception", "scannerClose error");
                res = false;
            }
            // The socket is dropped even if close threw, so the next scannerOpen creates a new
            // one.
            serverSocket = null;
            CommConst.ScannerStatus status = CommConst.ScannerStatus.UNKNOWN;
            switch(closeCause) {
                case CALL_API:
                    status = CommConst.ScannerStatus.CLOSED;
                    break;
                case DISCONNECT:
                    status = CommConst.ScannerStatus.CLOSE_WAIT;
                    break;
            }
            CommStatusChangedEvent event = new CommStatusChangedEvent(status);
            synchronized (scannerStatusListenerList) {
                for (ScannerStatusListener listener : scannerStatusListenerList) {
                    listener.onScannerStatusChanged(commScanner, event);
                }
            }
        }
        scannerState = ScannerState.CLOSE;
        return res;
    }

    /**
     * While OPEN, sends an empty command every 3000 ms. A send I/O error closes the link inside
     * sendCommand, which sets CLOSE and ends the loop; an interrupted sleep closes the link as
     * DISCONNECT.
     */
    private class connectThread extends Thread {

        @Override
        public void run() {
            try {
                while (ScannerState.OPEN == scannerState) {
                    sendCommand("");
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                scannerClose(ScannerCloseCause.DISCONNECT);
            }
        }
    }

    public ResponceDto getResponse(String code) {
        return getResponse(code, 3000L);
    }

    /**
     * 指定レスポンスコードに到達するまでの待受け
     *
     * @param code  指定レスポンスコード
     * @param time  待受け時間(Millisecond)
     * @return ResponceDto
     */
    public ResponceDto getResponse(String code, long time) {
        // timeCount counts only the 60 ms sleeps, not the time spent scanning the queue; with time
        // 3000 the call gives up after 50 sleeps and returns a ResponceDto that carries only the
        // TIMEOUT code.
        long timeCount = 0;
        long timeInterval = 60;
        // The outer loop catches any exception from the scan and resumes polling with the same
        // timeCount, so an error does not cut the wait short.
        while (true) {
            try {
                while (true) {

                    synchronized (listResponceDataLock) {
                        if (listResponceData != null) {
                            // Entries are checked oldest first; the first one containing
                            // NOT_SUPPORT or the requested code is removed and returned, so each
                            // reply is consumed once.
                            for (int i = 0; i < listResponceData.size(); i++) {
                                if (listResponceData.get(i) != null) {
                                    // NOT_SUPPORT wins even when the caller asked for another
                                    // code, so an unsupported reply ends whichever wait finds it
                                    // first.
                                    if (listResponceData.get(i).responce.indexOf("NOT_SUPPORT") >= 0) {
                                        LogUtil.e("Data receive.", "Unsupported response.");
                                        ResponceDto res = listResponceData.get(i);
                                        listResponceData.remove(i);
                                        return res;
                                    }
                                    // Matching is a substring test on the reply text, so a code
                                    // that appears inside a longer reply also matches.
                                    if (listResponceData.get(i).responce.indexOf(code) > -1) {
                                        ResponceDto res = listResponceData.get(i);
                                        listResponceData.remove(i);
                                        return res;
                                    }
                                }
                            }
                        }
                    }

                    if (timeCount >= time) {
                        LogUtil.e("getResponse()", "Time Out");
                        ResponceDto res = new ResponceDto();
                        res.errorCode = ResponseErrorCode.TIMEOUT.getCode();
                        return res;
                    }

                    try {
                        Thread.sleep(timeInterval);
                        timeCount += timeInterval;
                    } catch (Exception e) {
                        LogUtil.e("Thread.sleep", e.getMessage());
                    }
                }
            } catch (java.lang.NullPointerException e) {
                LogUtil.e("NullPointerException", e.getMessage());
            } catch (Exception e) {
                LogUtil.e("Exception", e.getMessage());
            }
        }
    }

    /**
     * Returns 0 for bad digits and for out-of-range lengths alike, and the reader treats 0 as a
     * cue to resync: "000014" gives 20 and passes, "00000A" gives 10 and fails, "0000ZZ" throws
     * and fails.
     */
    private int packetLengthCheck(String temp) {
        try {
            int len = Integer.parseInt(temp, 16);
            if (len > workBufferSize || len < minPacketLength) {
                LogUtil.e("Packet Length", "Invalid packet length. : " + len);
                return 0;
            }
            return len;
        } catch(NumberFormatException e) {
            LogUtil.e("Packet Length", "Packet length format was invalid.");
            return 0;
        }
    }

    /**
     * Spins on the mailbox until the reader stores a non-zero byte or more than waitTime ms pass,
     * then zeroes it so the next call waits for a new byte; 0 is returned on timeout.
     */
    public byte getXmodemResponse(int waitTime) {
        byte response = xmodemResponse[0];
        long start = System.currentTimeMillis();
        while (response == 0x00) {
            response = xmodemResponse[0];
            if (System.currentTimeMillis() - start > waitTime) break;
        }
        xmodemResponse[0] = 0;
        return response;
    }
}
