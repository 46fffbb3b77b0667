/*
 * Manages the transport for a UF3000 reader over either BLE or USB behind one BluetoothConnection
 * interface. connect() picks the transport from the address, starts a short-lived connect thread
 * and reports STATE_CONNECTING. That thread either starts a GATT connection, whose STATE_CONNECTED
 * event arrives through connectListener, or, for USB, calls connected() directly. connected()
 * starts or reuses the shared reader thread, which appends incoming bytes to a carry-over buffer
 * and passes them to getEtxPos. write() sends only in STATE_CONNECTED and arms a response timeout
 * afterwards, and the timeout flag is guarded by mTimerLock.
 */
package jp.co.talvito;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TimerTask;

import jp.co.talvito.BLE.FCLBluetoothLE;

class UF3000Connection extends BluetoothConnection {
    /** 接続タイプBLE	*/
    private static final int CONNECT_BLE = 1;
    /** 接続タイプUSB */
    private static final int CONNECT_USB = 2;
    /** 接続無し	 */
    private static final int CONNECT_NONE = 0;
    /** 通信タイムアウト用タイマーのロックオブジェクト */
    static final Object mTimerLock = new Object();
    /**
     * Static, so one reader thread is shared by every instance; connected() reconfigures it while
     * it is still alive instead of starting another.
     */
    private static ConnectedThreadUF3000 mConnectedThread;
    /**
     * Vendor and product ids passed to UsbConnection.getInstance to select the USB device.
     */
    private static final int USB_VENDOR_ID = 0x08A6;
    private static final int USB_PRODUCT_ID = 0x0064;

    private ConnectionListener listener = null;
    /**
     * Receives BLE state changes from BluetoothConnectionBLE; STATE_CONNECTED completes the
     * connection through connected(), and STATE_NONE clears the claimed flag in RfidProperty.
     */
    private DeviceListener connectListener =new DeviceListener() {
        @Override
        public void onStateChanged(int state){
            Log.info("Start state = " + state);
            if (state == BluetoothConnectionBLE.STATE_CONNECTED) {
                connected();
            }
            if (state == BluetoothConnectionBLE.STATE_NONE) {
                RfidProperty.setClaimed(false);
                // BLE接続解除された場合
                RfidProperty.setState(2);
            }
        }
    };

    /**
     * Non-null only while a connect attempt runs; cleared either by stopThread() or by the thread
     * itself when run() ends, both under this object's monitor.
     */
    private ConnectThreadUF3000 mConnectThread;
    /**
     * Changed only through setState(), which notifies the listener.
     */
    private int mState = BluetoothConnection.STATE_NONE;
    private final BluetoothManagerBLE mBluetoothManager = BluetoothManagerBLE.getInstance();
    /**
     * Written by the TimeOutTask constructor and passed to onTimeout when that task fires.
     */
    private boolean isCheckSumErrorTimeOut = false;
    /**
     * Chosen in connect() and copied into the reader thread in connected(); write() passes it to
     * the reader thread to pick the transport.
     */
    public int connectType = CONNECT_NONE;


    BluetoothConnectionBLE connectionBLE;
    UsbConnection connectionUSB;

    /**
     * コンストラクタ
     * @param context: Context
     * @param proxy: ConnectionListener
     */
    public UF3000Connection(Context context, ConnectionListener proxy) {
        super(proxy);
        listener = proxy;
        // Both transports are prepared up front; connect() decides later which one is used.
        connectionBLE = new BluetoothConnectionBLE(listener ,connectListener);
        connectionUSB = UsbConnection.getInstance(context, USB_VENDOR_ID, USB_PRODUCT_ID ,proxy);
    }

    /**
     * Returns false when getInstance gave no USB connection object.
     */
    public boolean usbOpen(){
        if (connectionUSB != null) {
            return connectionUSB.open();
        }
        return false;
    }

    public boolean isUSBConnected() {
        return connectionUSB.isConnected();
    }

    public boolean isUSBPermission() {
        return connectionUSB.isUSBPermission();
    }

    /**
     * 状態変更
     * @param state: 変更後の接続状態
     */
    private synchronized void setState(int state) {
        // Repeating the current state is ignored, so listeners see each transition once; for
        // example, a second STATE_NONE from dissconnect() produces no callback.
        if (mState != state) {
            mState = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     *　接続状態を取得
     * @return int
     */
    @Override
    public synchronized int getState() {
        return mState;
    }

    /**
     * 接続開始
     * @param address: 接続先アドレス
     * @return boolean
     */
    @Override
    public synchronized boolean connect(String address) {
        // The literal address "USB", in any case, selects USB; every other value is treated as a
        // BLE address, and connect fails early if BluetoothConnectionBLE rejects it.
        if(address.equalsIgnoreCase("USB")) {
            connectType = CONNECT_USB;
        } else {
            connectType = CONNECT_BLE;
            if(!connectionBLE.connect(address)) {
                return false;
            }
        }
        Log.info("connectType = " + connectType);
        // This method holds the monitor while the thread starts, so the thread's synchronized
        // connected() call for USB cannot run before STATE_CONNECTING is set below; the listener
        // therefore sees CONNECTING before CONNECTED.
        mConnectThread = new ConnectThreadUF3000();
        mConnectThread.start();
        setState(BluetoothConnection.STATE_CONNECTING);
        return true;
    }

    /**
     * 接続完了
     */
    private synchronized void connected() {
        // Cancels any pending timeout and drops the connect thread before the reader thread is
        // configured.
        stopThread();

        Log.info("mConnectedThread = " + mConnectedThread);

        // A running reader only receives the new listener and transport type, so the shared thread
        // is reconfigured rather than replaced.
        if(mConnectedThread != null && mConnectedThread.isAlive()) {
            Log.info("Read thread already started");
            mConnectedThread.setListener(listener);
            mConnectedThread.setConnectType(connectType);
        } else {
            mConnectedThread = new ConnectedThreadUF3000(listener);
            Log.info("mConnectedThread = " + mConnectedThread);
            Log.info("Start reading Thread");
            mConnectedThread.setConnectType(connectType);
            mConnectedThread.start();
        }

        setState(BluetoothConnection.STATE_CONNECTED);
    }

    /**
     * スレッドを停止
     */
    private synchronized void stopThread() {
        timeoutTaskCancel();

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    /**
     * 接続解除
     */
    @Override
    public void dissconnect() {
        Log.info("Start");
        // Stops the connect attempt and the timeout first, then closes both transports whichever
        // was in use, and only then reports STATE_NONE.
        stopThread();

        if(connectionBLE != null) {
            connectionBLE.dissconnect();
        }

        if(connectionUSB != null){
            connectionUSB.close();
        }

        setState(BluetoothConnection.STATE_NONE);
        Log.info("End");
    }

    /**
     * 中断要求
     */
    @Override
    public synchronized void abort() {
        // Forwards the abort request to the reader thread; does nothing if no reader thread was
        // ever started.
        if (mConnectedThread != null) {
            mConnectedThread.abort();
        }
    }

    @Override
    public boolean write(byte[] command, int timeoutTime) {

        Log.info("connectType = " + connectType);
        Log.debug("timeoutTime = " + timeoutTime);

        boolean bRet;
        ConnectedThreadUF3000 r;

        // The state check and the thread snapshot happen under the monitor, while the send runs
        // outside it so that a slow write does not hold the lock that setState and connected()
        // need.
        synchronized (this) {
            if (mState != BluetoothConnection.STATE_CONNECTED)
            {
                return false;
            }
            r = mConnectedThread;
        }

        // Any earlier response timeout is cancelled before the new command goes out, so that
        // timeout cannot fire for this command.
        synchronized (mTimerLock){
            timeoutTaskCancel();
        }
        bRet = r.write(connectType, command, timeoutTime);
        // A timeoutTime of -1 sends without arming a timeout, and a failed send never arms one.
        if ((bRet == true) && (timeoutTime != -1)) {
            startTimeoutTask(false, timeoutTime, "\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u8a2d\u5b9a");
        }
        return bRet;
    }

    /**
     * ConnectedThread (スレッド)
     */
    private class ConnectedThreadUF3000 extends ConnectedThread {
        /**
         * Holds bytes that getEtxPos has not yet consumed; each new read is appended after them.
         */
        private byte[] bRxData = new byte[0];
        // Connection type
        private volatile int mConnectType = CONNECT_NONE;
        // Finish flag
        private boolean bFlgEnd = false;

        public ConnectedThreadUF3000(ConnectionListener proxy) {
            super();
            setListener(proxy);
        }

        /**
         * 接続タイプを設定する。
         * @param connectType: int
         */
        public void setConnectType(int connectType) {
            mConnectType = connectType;
        }

        @Override
        public void run() {
            byte[] buff = new byte [1024];
            int size = -1;

            Log.info("ConnectedThreadUF3000 run start");
            bFlgEnd = false;
            while (bFlgEnd != true) {
                try {
                    // With no transport selected, the loop keeps polling until setConnectType
                    // supplies one.
                    if(mConnectType == CONNECT_NONE) {
                        continue;
                    }

                    ByteBuffer byteBuffer = null;

                    switch(mConnectType) {
                        case CONNECT_BLE:
                            // Reads up to 1024 bytes; a result below 1 means nothing arrived, and
                            // the loop polls again.
                            size = FCLBluetoothLE.getInstance().readData(buff, buff.length);
                            if(size < 1) {
                                continue;
                            }

                            // Joins leftover and new bytes in that order; for example, 3 leftover
                            // bytes plus 10 read bytes give a 13-byte buffer.
                            byteBuffer = ByteBuffer.allocate(bRxData.length + size);
                            byteBuffer.put(bRxData);
                            byteBuffer.put(Arrays.copyOfRange(buff, 0, size));
                            break;
                        case CONNECT_USB:
                            Log.debug("Start Reading from USB");
                            byte[] usbbuff = connectionUSB.read(2);
                            Log.debug("Finish Reading from USB length = "+usbbuff.length);
                            // An empty USB read waits 5 ms before polling again.
                            if(usbbuff.length < 1) {
                                Log.debug("size is 0");
                                try {
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    Log.error("failed to Thread.sleep" + e.getMessage());
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // Data arrived, so the USB connection's own timeout is cancelled
                            // before the bytes are merged.
                            connectionUSB.timeoutTaskCancel();
                            byteBuffer = ByteBuffer.allocate(usbbuff.length + bRxData.length);
                            byteBuffer.put(bRxData);
                            byteBuffer.put(Arrays.copyOfRange(usbbuff, 0, usbbuff.length));
                            break;
                        default:
                            Log.error("connectType is illegal = " + connectType);
                            throw new IOException("connectType is illegal");
                    }
                    Log.debug("End reading");
                    // Whatever getEtxPos returns is kept as the leftover for the next read.
                    bRxData = getEtxPos(byteBuffer.array());
                } catch (IOException e) {
                    Log.error("Disconnection(IOException) " + e.getMessage());
                    // Any read failure drops the transport to CONNECT_NONE, which idles the loop
                    // until connected() sets a type again.
                    mConnectType = CONNECT_NONE;
                } catch (Exception e) {
                    Log.error("Disconnection(Exception) " + e.getMessage());
                    mConnectType = CONNECT_NONE;
                }
            }
            Log.info("ConnectedThreadUF3000 run end");
        }

        /**
         * データを送信する
         * @param connectType: int
         * @param command: byte[]
         * @param timeoutTime: int
         * @return boolean
         */
        public boolean write(int connectType, byte[] command, int timeoutTime) {
            // The connectType argument, not the outer field, decides the transport; the outer
            // field is only logged.
            Log.info("connectType = " + UF3000Connection.this.connectType);
            UF3000Connection.this.timeoutTaskCancel();

            switch(connectType) {
                case CONNECT_BLE:
                    return connectionBLE.write(command);
                case CONNECT_USB:
                    // A return of 0 from UsbConnection.write is reported as failure, and any other
                    // value as success.
                    return (connectionUSB.write(command,timeoutTime,2) == 0) ? false: true;
                default:
                    return false;
            }
        }
    }

    /**
     * Timer Time Out
     */
    private class TimeOutTask extends TimerTask {
        /**
         * Creating a task clears isTimeout and records on the outer object whether this timeout
         * concerns a checksum error.
         */
        private TimeOutTask(boolean isCheckSumErrorTimeOut) {
            isTimeout = false;
            UF3000Connection.this.isCheckSumErrorTimeOut = isCheckSumErrorTimeOut;
        }

        @Override
        public synchronized void run() {
            Log.debug("Timeout occurred");
            // isTimeout is set under mTimerLock, the same lock write() holds while cancelling,
            // before the listener is told.
            synchronized (mTimerLock) {
                isTimeout = true;
            }
            if( listener != null ) {
                listener.onTimeout(isCheckSumErrorTimeOut);
            }
        }
    }

    /**
     * ConnectThread (スレッド)
     */
    private class ConnectThreadUF3000 extends Thread {

        /**
         * コンストラクタ
         */
        public ConnectThreadUF3000() {
        }

        /**
         * スレッド実行
         */
        @Override
        public void run() {
            setName("ConnectThread");
            Log.info("connectType = "+connectType);
            // Connect via BLE or USB
            switch(connectType) {
                case CONNECT_BLE:
                    // Connect to device
                    connectionBLE.connectGatt();
                    break;
                case CONNECT_USB:
                    connected();
                    break;
                default:

            }

            // Clears the reference under the outer monitor; for USB, connected() has already
            // cleared it through stopThread().
            synchronized (UF3000Connection.this) {
                mConnectThread = null;
            }
        }

        /**
         * キャンセル
         */
        public void cancel() {
        }
    }

}
