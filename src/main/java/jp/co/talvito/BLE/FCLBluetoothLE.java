/*
 * Runs a single process-wide Bluetooth LE client that scans for peripherals, connects over GATT,
 * performs a handshake against one custom service, and then carries byte streams in both
 * directions. Scan results go into external device stores, and connectGatt opens a link to the
 * device selected there. The GATT callback then advances the initStatus state machine: discover
 * services, read the server config characteristic, enable indications, enable notifications, write
 * the client config, and report FDC_CONNECTED. Outgoing bytes passed to writeData sit in a piped
 * stream that a 15 ms timer drains into packets for the tx write characteristic. Incoming
 * notifications and indications fill a second pipe that readData drains, and local broadcasts
 * announce data and connection changes. getInstance(Context) must run first because it connects
 * both pipes, registers the bond receiver and starts the receive poll; all of this state is static
 * and shared by every caller.
 */
package jp.co.talvito.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class FCLBluetoothLE
	implements BluetoothAdapter.LeScanCallback
{
    /**
     * UUID strings of the custom service and its characteristics. onServicesDiscovered matches
     * them against UUID.toString(), which yields lower-case text, so these strings must stay
     * lower-case to match.
     */
    private static final String FCL_FDC_SERVICE_UUID_STR                    = "0000fc00-b8a4-4078-874c-14efbd4b510a";
    private static final String FCL_FDC_VERSION_CONFIG_SERVER_CHAR_UUID_STR = "0000fc10-b8a4-4078-874c-14efbd4b510a";
    private static final String FCL_FDC_VERSION_CONFIG_CLIENT_CHAR_UUID_STR = "0000fc11-b8a4-4078-874c-14efbd4b510a";
    private static final String FCL_FDC_SENSOR_VALUE_CHAR_UUID_STR          = "0000fc20-b8a4-4078-874c-14efbd4b510a";
    private static final String FCL_FDC_RX_NOTIFICATION_CHAR_UUID_STR       = "0000fc12-b8a4-4078-874c-14efbd4b510a";
    private static final String FCL_FDC_RX_INDICATION_CHAR_UUID_STR         = "0000fc13-b8a4-4078-874c-14efbd4b510a";
    private static final String FCL_FDC_TX_WRITE_CHAR_UUID_STR              = "0000fc14-b8a4-4078-874c-14efbd4b510a";

    /**
     * Action strings for LocalBroadcastManager intents; listeners register for these exact values
     * to learn about connection changes and received data.
     */
    public  static final String FDC_INTENT_STR_FDC_CONNECTED                = "FDCNotificationStringFDCConnected";
    public  static final String FDC_INTENT_STR_FDC_FAIL_TO_CONNECT          = "FDCNotificationStringFDCFailToConnect";
    public  static final String FDC_INTENT_STR_BLE_CONNECTED                = "FDCNotificationStringBLEConnected";
    public  static final String FDC_INTENT_STR_BLE_FAIL_TO_CONNECT          = "FDCNotificationStringBLEFailToConnect";
    public  static final String FDC_INTENT_STR_FDC_DATA_RECEIVED            = "FDCNotificationStringFDCDataReceived";
    public  static final String FDC_INTENT_STR_FDC_DISCONNECTED             = "FDCNotificationStringFDCDisonnected";
    public  static final String FDC_INTENT_STR_BLE_DISCONNECTED             = "FDCNotificationStringBLEDisconnected";
    public  static final String FDC_INTENT_STR_UPDATESTATE                  = "FDCNotificationUpdateState";
    public  static final String FDC_INTENT_STR_DISCOVER_PERIPHERAL          = "FDCNotificationDiscoverPeripheral";
    /**
     * Asked for after connecting on API 21 and later. onMtuChanged turns the granted MTU into
     * pktSize, so a full grant of 512 allows 509 payload bytes per write.
     */
    public  static final int REQUEST_MTU_SIZE                               = 512;

    /**
     * Status codes compared in onConnectionStateChange. Either one closes the current GATT and may
     * schedule a reconnect.
     */
    private static final int CONN_ERROR                      = 133;
    private static final int GATT_CONN_TERMINATE_LOCAL_HOST  = 22;

    /**
     * Tx modes, taken from the high nibble of byte 3 of the server config characteristic;
     * sendTxDataToPeerDevice and onCharacteristicWrite switch on them.
     */
    private static final int FDC_TX_CONFIG_WRITE_CMD         = 1;
    private static final int FDC_TX_CONFIG_WRITE_CMD_ACK     = 2;
    private static final int FDC_TX_CONFIG_WRITE_REQUEST     = 0;

    /**
     * Rx modes, taken from the low nibble of byte 3 of the server config characteristic;
     * onCharacteristicChanged switches on them.
     */
    private static final int FDC_RX_CONFIG_INDICATION        = 0;
    private static final int FDC_RX_CONFIG_NOTIFICATION      = 1;
    private static final int FDC_RX_CONFIG_NOTIFICATION_ACK  = 2;

    /**
     * Layout of the first payload byte in the ACK modes: the low 4 bits hold a sequence number,
     * bit 4 marks an ACK and bit 5 a pause. For example, 0x13 is an ACK for sequence 3, and 0x23
     * is sequence 3 with pause set.
     */
    private static final int FDC_SEQ_NO_MASK   = 0xf;
    private static final int FDC_ACK_BIT       = (1 << 4);
    private static final int FDC_PAUSE_BIT     = (1 << 5);

    /**
     * txStatus gates every write that goes through the shared GATT path. BUSY means a write or an
     * ACK read is outstanding, and STOP means the peer has set the pause bit. rxStatus is only
     * assigned in this code.
     */
    private static final int RX_STATUS_RXOK                         = 1;
    private static final int RX_STATUS_BUSY                         = 2;
    private static final int TX_STATUS_TXOK                         = 1;
    private static final int TX_STATUS_BUSY                         = 2;
    private static final int TX_STATUS_STOP                         = 3;

    /**
     * Each pipe buffers up to 1 MiB. TX_TIMER_DELAY is both the period of the tx drain timer and
     * the delay before a blocked ACK write is tried again.
     */
    private static final int BUF_SIZE     = 1048576;
    private static final long TX_TIMER_DELAY   = 15L;

    /**
     * Main monitor taken by the GATT callbacks, the tx drain, readData, the ACK sender and
     * disconnect, so handshake state and txStatus change under one lock.
     */
    private static final Object lock                                        = new Object();
    private static Context context                                          = null;
    private static BluetoothManager mBluetoothManager                       = null;
    private static BluetoothAdapter mBluetoothAdapter                       = null;
    private static BluetoothGatt mBluetoothGatt                             = null;
    private static BluetoothDevice peerDevice                               = null;
    /**
     * Eagerly created singleton. Only the scan callback and the scan locks are instance members;
     * every other piece of state is static.
     */
    private static FCLBluetoothLE instance                                  = new FCLBluetoothLE();
    /**
     * Set by connectGatt and cleared when reconnect retries run out or a failed connection has
     * been reported. While it is true, connection errors trigger reconnect attempts.
     */
    private static boolean BLEConnectStatus                                 = false;
    private static final Object lockContext                                 = new Object();
    private static final Object lockPeerDevice                              = new Object();

    /**
     * These monitors guard only the timer cancellation inside disconnect.
     */
    private static final Object lockReadCharTimer                           = new Object();
    private static final Object lockWriteCharTimer                          = new Object();
    private static final Object lockRequestMtuTimeoutTimer                  = new Object();
    private static final Object lockBluetoothGatt                           = new Object();

    /**
     * Characteristic handles found in onServicesDiscovered. STATE_DISCONNECTED clears all of them
     * except the sensor value handle.
     */
    private static volatile BluetoothGattCharacteristic FCLFDCVersionConfigClientChar = null;
    private static volatile BluetoothGattCharacteristic FCLFDCVersionConfigServerChar = null;
    private static volatile BluetoothGattCharacteristic FCLFDCRxNotifChar             = null;
    private static volatile BluetoothGattCharacteristic FCLFDCRxIndicationChar        = null;
    private static volatile BluetoothGattCharacteristic FCLFDCTxWriteChar             = null;
    private static volatile BluetoothGattCharacteristic FCLFDCSenValueChar            = null;

    /**
     * Handshake and teardown state, read mainly by onDescriptorWrite and the bond receiver to
     * decide what the next descriptor result means.
     */
    private static volatile byte  initStatus = 0;
    private static final int INIT_STATUS_INIT                                  = 0;
    private static final int INIT_STATUS_BONDING                               = 1;
    private static final int INIT_STATUS_BONDED                                = 2;
    private static final int INIT_STATUS_WAIT_RX_INDICATION_COMPLETE           = 3;
    private static final int INIT_STATUS_WAIT_RX_NOTIFICATION_COMPLETE         = 4;
    private static final int INIT_STATUS_WAIT_READ_VERSION_CONFIG_SERVER_CHAR_COMPLETE  = 5;
    private static final int INIT_STATUS_WAIT_WRITE_VERSION_CONFIG_CLIENT_CHAR_COMPLETE = 6;
    private static final int INIT_STATUS_WAIT_DISCONNECT1                      = 7;
    private static final int INIT_STATUS_WAIT_DISCONNECT2                      = 8;
    private static final int INIT_STATUS_FDC_CONNECTED                         = 100;

    /**
     * The 8-byte client config written as the last handshake step. onCharacteristicRead sets byte
     * 7 to 0x10 when remote mode is enabled and to 0x00 otherwise, before the write.
     */
    private static byte[] versionConfigClient = { 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * ackWaitCount counts empty reads of the tx characteristic while waiting for an ACK.
     * retryCount limits repeated descriptor writes during the handshake.
     */
    private static volatile int ackWaitCount = 0;
    private static volatile byte retryCount = 0;

    /**
     * readCharTimer and writeCharTimer each hold the pending 100 ms retry. requestMtuTimeoutTimer
     * starts service discovery anyway if onMtuChanged never arrives.
     */
    private static volatile Timer readCharTimer      = null;
    private static volatile Timer writeCharTimer     = null;
    private static volatile Timer requestMtuTimeoutTimer = null;
    private static           Timer sendTxDataToPeerDeviceTimer = null;

    /**
     * One-byte ACK buffer. It is filled with the last received sequence number plus the ACK bit,
     * then written to the rx notification characteristic.
     */
    private static byte[] rxAck = { 0 };

    /**
     * bleConnRetryCount counts reconnect attempts and is reset on STATE_CONNECTED. isOldFw selects
     * the bond-first path in onServicesDiscovered.
     */
    private static volatile byte bleConnRetryCount = 0;
    private static volatile boolean isOldFw = false;
    /**
     * Maximum bytes per outgoing write. It starts at 20, which is the 23-byte default ATT MTU
     * minus the 3-byte header, and is updated from onMtuChanged.
     */
    private static volatile int pktSize = 20;

    /**
     * Public status flags and strings for the UI. STATE_DISCONNECTED resets all of them.
     */
    public static volatile boolean isFDCConnected = false;
    public static volatile boolean isBLEConnected = false;
    public static volatile boolean isRemoteEnabled = false;
    public static volatile String fdcServerVersionString = "";
    public static volatile String fdcServerTxConfigString = "";
    public static volatile String fdcServerRxConfigString = "";
    private static boolean isRemoteModeRequested = false;

    /**
     * Values parsed from the server config characteristic in onCharacteristicRead. They select the
     * tx and rx modes and the number of packets per ACK.
     */
    private static volatile long  remote_version;
    private static volatile byte  fdcTxConfig;
    private static volatile byte  fdcRxConfig;
    private static volatile byte  maxRxPktCountPerAck;
    private static volatile byte  maxTxPktCountPerAck;
    private static volatile byte  securityLevel;
    private static volatile byte  redirectEna;

    /**
     * Retry counters shared by every characteristic. With MAX_CHAR_RETRY_COUNT 20 and
     * CHAR_RETRY_DELAY 100 ms, one operation is retried for about 2 seconds before giving up.
     */
    private static int writeCharRetryCount = 0;
    private static int readCharRetryCount = 0;

    private static final int MAX_CHAR_RETRY_COUNT         = 20;
    private static final long CHAR_RETRY_DELAY              = 100L;

    /**
     * Receive pipe: the GATT callback thread writes into the output end, and app code reads
     * through readData or directly from this public stream. Both ends are connected in
     * getInstance(Context).
     */
    public static final PipedInputStream rxDataInputStream = new PipedInputStream(BUF_SIZE);
    private static final PipedOutputStream rxDataOutputStream = new PipedOutputStream();

    /**
     * Transmit pipe: writeData fills it, and the drain timer reads it packet by packet.
     */
    public static final PipedInputStream txDataInputStream = new PipedInputStream(BUF_SIZE);
    private static final PipedOutputStream txDataOutputStream = new PipedOutputStream();


    /**
     * Sequence and counter state for the ACK modes, reset to zero when the handshake completes.
     * Only the low 4 bits of the sequence numbers go on the wire.
     */
    private static volatile byte rxStatus;
    private static volatile byte txStatus;
    private static volatile byte txSeqNo;
    private static volatile byte rxSeqNo;
    private static volatile byte txCountForAck;          // memo : max 15
    private static volatile byte rxCountForAck;          // memo : max 15

    /**
     * txStLock guards reads of the tx pipe, and writeDataFlag records that the drain timer exists.
     */
    private static final Object txStLock = new Object();
    /**
     * Only set to true, never cleared, so writeData creates the periodic drain timer at most once
     * for the life of the process.
     */
    private static volatile boolean writeDataFlag = false;

    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable values to it
     * turns on indications or notifications from the peer.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Pushes a whole received packet into the receive pipe; the flush wakes any reader blocked on
     * rxDataInputStream. If the 1 MiB buffer is full, PipedOutputStream.write waits for the reader
     * to consume data.
     */
    private static void writeRxData(byte[] RXdata)
    {
        try {
            rxDataOutputStream.write(RXdata, 0, RXdata.length);
            rxDataOutputStream.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Variant used in notification-ACK mode to skip the leading sequence byte of a packet.
     */
    private static void writeRxData(byte[] RXdata,int offset, int length)
    {
        try {
            rxDataOutputStream.write(RXdata,offset, length);
            rxDataOutputStream.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Returns the number of bytes waiting in the tx pipe, or 0 if available() throws. Callers
     * already hold txStLock, and the lock is reentrant.
     */
    private static int readTxBytesAvailableStatic() {
        synchronized (txStLock) {
            int availableFlg;
            try {
                availableFlg = txDataInputStream.available();
            } catch (IOException exception) {
                availableFlg = 0;
                exception.printStackTrace();
            }

            return availableFlg;
        }
    }
    
    /**
     * Called every 15 ms by the drain timer. It sends at most one packet per call, and only while
     * txStatus is not BUSY. onCharacteristicWrite clears BUSY, so packets go out one at a time.
     */
    private static void sendTxDataToPeerDevice()
    {
        synchronized (lock) {
            synchronized (txStLock) {
                // Unknown tx modes leave the data in the pipe and send nothing.
                switch (fdcTxConfig){
                    default:
                        break;
                    case FDC_TX_CONFIG_WRITE_REQUEST:
                        if(txStatus != TX_STATUS_BUSY) {
                            int byteAvailableFlag = readTxBytesAvailableStatic();
                            if (byteAvailableFlag != 0) {
                                // Caps the packet at pktSize. For example, with 50 bytes waiting
                                // and pktSize 20, this tick sends 20 bytes and later ticks send
                                // the remaining 30.
                                if (byteAvailableFlag > (pktSize) ) {
                                    byteAvailableFlag = pktSize;
                                }

                                byte[] bufData = new byte[byteAvailableFlag];
                                try {
                                    int ret = txDataInputStream.read(bufData, 0, byteAvailableFlag);
                                    if(ret < 0) {
                                        Log.d("FDC_TX_CONFIG_WRITE_REQ", "read ret:" + Integer.toString(ret));
                                    }
                                } catch (IOException exception) {
                                    exception.printStackTrace();
                                }
                                // BUSY is set before the write so the next timer tick cannot start
                                // a second write before onCharacteristicWrite reports the first.
                                txStatus = TX_STATUS_BUSY;

                                if (FCLFDCTxWriteChar != null) {
                                    // A write request with response; onCharacteristicWrite fires
                                    // after the peer confirms it.
                                    FCLFDCTxWriteChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                    FCLFDCTxWriteChar.setValue(bufData);
                                    boolean success = mBluetoothGatt.writeCharacteristic(FCLFDCTxWriteChar);
                                    // writeCharacteristic returns false while another GATT
                                    // operation is pending, so the write is handed to the 100 ms
                                    // retry timer instead of being dropped.
                                    if (!success) {
                                        writeCharWithRetry(FCLFDCTxWriteChar);
                                    }
                                }
                            }
                        }
                        break;

                    case FDC_TX_CONFIG_WRITE_CMD:
                        if(txStatus != TX_STATUS_BUSY) {
                            int byteAvailableFlag = readTxBytesAvailableStatic();
                            if (byteAvailableFlag != 0) {
                                if (byteAvailableFlag > (pktSize) ) {
                                    byteAvailableFlag = pktSize;
                                }

                                byte[] bufData = new byte[byteAvailableFlag];
                                try {
                                    int ret = txDataInputStream.read(bufData, 0, byteAvailableFlag);
                                    if(ret < 0) {
                                        Log.d("FDC_TX_CONFIG_WRITE_CMD", "read ret:" + Integer.toString(ret));
                                    }
                                } catch (IOException exception) {
                                    exception.printStackTrace();
                                }
                                txStatus = TX_STATUS_BUSY;

                                // Write command without response; txStatus is still released only
                                // in onCharacteristicWrite.
                                FCLFDCTxWriteChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                FCLFDCTxWriteChar.setValue(bufData);
                                boolean success = mBluetoothGatt.writeCharacteristic(FCLFDCTxWriteChar);
                                if (!success) {
                                    writeCharWithRetry(FCLFDCTxWriteChar);
                                }
                            }
                        }
                        break;

                    case FDC_TX_CONFIG_WRITE_CMD_ACK:
                        // While the peer's pause bit holds txStatus at STOP, no packet leaves;
                        // onCharacteristicRead restores TXOK once a read shows the pause cleared.
                        if( txStatus != TX_STATUS_STOP) {
                            if (txStatus != TX_STATUS_BUSY) {
                                int byteAvailableFlag = readTxBytesAvailableStatic();
                                if (byteAvailableFlag != 0) {
                                    // One byte of each packet is reserved for the sequence header,
                                    // so pktSize 20 carries 19 data bytes.
                                    if (byteAvailableFlag > (pktSize-1)) {
                                        byteAvailableFlag = pktSize-1;
                                    }

                                    byte[] bufData = new byte[byteAvailableFlag+1];
                                    // The header is the low nibble of txSeqNo, which then
                                    // advances. For example, txSeqNo 15 sends header 0x0F and
                                    // txSeqNo 16 sends 0x00, so the sequence wraps every 16
                                    // packets.
                                    bufData[0]= (byte)(txSeqNo & 0xf);
                                    txSeqNo++;
                                    try {
                                        int ret = txDataInputStream.read(bufData, 1, byteAvailableFlag);
                                        if(ret < 0) {
                                            Log.d("FDC_TX_CONF_WT_CMD_ACK", "read ret:" + Integer.toString(ret));
                                        }
                                    } catch (IOException exception) {
                                        exception.printStackTrace();
                                    }
                                    txStatus = TX_STATUS_BUSY;

                                    FCLFDCTxWriteChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    FCLFDCTxWriteChar.setValue(bufData);
                                    boolean success = mBluetoothGatt.writeCharacteristic(FCLFDCTxWriteChar);
                                    if (!success) {
                                        writeCharWithRetry(FCLFDCTxWriteChar);
                                    }
                                }
                            }
                        }
                        break;
                }
			}
        }
    }

    /**
     * Sends the receive-side ACK over the same single write path the tx drain uses. If a tx write
     * is pending or paused, it retries itself after 15 ms on a new daemon timer, repeating until
     * the path is free.
     */
    private static void sendRxAckToPeerDevice()
    {
        synchronized (lock) {
			if (txStatus == TX_STATUS_BUSY || txStatus == TX_STATUS_STOP) {
				final Timer ackRetryTimer = new Timer(true);
				ackRetryTimer.schedule(new TimerTask() {
					public void run() {
						ackRetryTimer.cancel();
						sendRxAckToPeerDevice();
					}
				}, TX_TIMER_DELAY);
			} else {
				// Marks the path BUSY so the drain waits for the ACK write. onCharacteristicWrite
				// for this characteristic sets TXOK again, and the count of packets since the last
				// ACK restarts at zero.
				FCLFDCRxNotifChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				FCLFDCRxNotifChar.setValue(rxAck);
				txStatus = TX_STATUS_BUSY;
				rxCountForAck = 0;
				boolean success = mBluetoothGatt.writeCharacteristic(FCLFDCRxNotifChar);
				if (!success) {
					writeCharWithRetry(FCLFDCRxNotifChar);
				}
			}
        }
    }

    /**
     * Schedules one write attempt after 100 ms on a fresh Timer. WriteCharTimerTask calls this
     * again while attempts keep failing, up to the shared retry limit.
     */
    private static void writeCharWithRetry(BluetoothGattCharacteristic execChar)
    {
        synchronized (lock) {
            writeCharTimer = new Timer();
            WriteCharTimerTask task = new WriteCharTimerTask();
            task.execChar = execChar;
            writeCharTimer.schedule(task, CHAR_RETRY_DELAY);
        }
    }

    /**
     * Schedules one read attempt after 100 ms; ReadCharTimerTask calls this again while attempts
     * fail, up to the shared retry limit.
     */
    private static void readCharWithRetry(BluetoothGattCharacteristic execChar)
    {
        synchronized (lock) {
            readCharTimer = new Timer();
            ReadCharTimerTask task = new ReadCharTimerTask();
            task.execChar = execChar;
            readCharTimer.schedule(task, CHAR_RETRY_DELAY);
        }
    }

    private FCLBluetoothLE() { }

    /**
     * Only the first call does setup: it stores the context, gets the adapter, registers the bond
     * receiver, connects both pipes and starts the receive poll. Later calls ignore their argument
     * and return the same instance.
     */
    public static FCLBluetoothLE getInstance(Context context) {
    	synchronized (lockContext) {
            if(FCLBluetoothLE.context == null) {
                FCLBluetoothLE.context = context;
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = mBluetoothManager.getAdapter();

                BroadcastReceiver bondReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // The receiver ignores bond events while initStatus is BONDED, which
                        // connectGatt sets for a fresh connection, and whenever there is no peer
                        // device.
                        if(initStatus == INIT_STATUS_BONDED)
                            return;

                        if (peerDevice == null)
                            return;

                        // When bonding finishes, the old GATT is closed and a new connection is
                        // opened, so discovery and the handshake run again over the bonded link.
                        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                            if (peerDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                }
                                mBluetoothGatt = peerDevice.connectGatt(context, false, mGattCallback);
                            }
                        }
                    }
                };

                // The receiver is registered on the context passed to the first call.
                FCLBluetoothLE.context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

                // Connecting the pipes here means writes to them before this first call fail with
                // an IOException, which is only printed.
                try {
                    rxDataInputStream.connect(rxDataOutputStream);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }

                try {
                    txDataInputStream.connect(txDataOutputStream);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }

                // Polls every 500 ms for the whole process lifetime and broadcasts DATA_RECEIVED
                // while the receive pipe holds bytes. This covers amounts below the 250- and
                // 100-byte thresholds that trigger an immediate broadcast in
                // onCharacteristicChanged.
                new Timer().scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        if(readBytesAvailableStatic() != 0)
                        {
                            Intent intent = new Intent(FDC_INTENT_STR_FDC_DATA_RECEIVED);
                            LocalBroadcastManager.getInstance(FCLBluetoothLE.context).sendBroadcast(intent);
                        }
                    }
                }, 0L, 500L); //Timerオブジェクトの生成
            }
        }

	    return instance;
    }

    /**
     * Returns null until getInstance(Context) has run, which lets callbacks reach the singleton
     * without a context.
     */
    public static FCLBluetoothLE getInstance() {
    	if(context == null) {
    		return null;
    	}
    	return instance;
    }

    public BluetoothManager getBluetoothManager() {
        return mBluetoothManager;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Rebuilt by scanCallBackFunc on every startLeScanner; stopLeScanner passes this same field,
     * so a stop matches the latest start.
     */
    ScanCallback mScanCallback;

    /**
     * Builds the scan callback, which dedupes results by device address into the scan result
     * stores.
     */
    public void scanCallBackFunc() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> scanResults) {
                System.out.println("FDC:onBatchScanResult");
            }
            @Override
            public void onScanFailed(int errorCode) {
                System.out.println("FDC:onScanFailed : " + errorCode);
            }

            // If relock is free, the result updates or joins the main store; otherwise it goes to
            // the secondary Sub store under relock2, so the scan thread never waits on relock. A
            // result is kept only if its RSSI is at least filter_rssi and it has a name whenever
            // filter_name is set; for example, -101 dBm fails the default -100 filter.
            @Override
            public void onScanResult(int callbackType, ScanResult thisScanResult) {
                boolean isSearching = false;

                // The main store is matched on the address of the stored ScanResult, while the
                // secondary store below is matched on its map key.
                if (relock.tryLock()) {
                    for (String key : FCLBluetoothLEScanResultStore.getDeviceStoreMap().keySet()) {
                        FCLBluetoothLEScanResultStore dsMap
                                = FCLBluetoothLEScanResultStore.getDeviceStoreMap().get(key);
                        if (thisScanResult.getDevice().getAddress().equals(dsMap.thisScanResult.getDevice().getAddress())) {
                            if (thisScanResult.getRssi() >= filter_rssi) {
                                if (thisScanResult.getDevice().getName() != null || filter_name == false) {
                                    dsMap.thisScanResult = thisScanResult;
                                    // An existing entry takes the newest ScanResult and is
                                    // re-added under its original key.
                                    dsMap.addDevice(key, dsMap);
                                    isSearching = true;
                                    break;
                                }
                            }
                        }

                    }

                    if (!isSearching) {
                        if (thisScanResult.getRssi() >= filter_rssi) {
                            if (thisScanResult.getDevice().getName() != null || filter_name == false) {
                                FCLBluetoothLEScanResultStore dq = new FCLBluetoothLEScanResultStore();
                                dq.thisScanResult = thisScanResult;
                                dq.addDevice(thisScanResult.getDevice().getAddress().toString(), dq);
                            }
                        }
                    }
                    relock.unlock();
                }  else {
                    // Waits for relock2, so secondary-store updates from concurrent results are
                    // serialized.
                    relock2.lock();
                    for (String key : FCLBluetoothLEScanResultStoreSub.getDeviceStoreMap().keySet()) {
                        FCLBluetoothLEScanResultStoreSub dsMap
                                = FCLBluetoothLEScanResultStoreSub.getDeviceStoreMap().get(key);
                        if (thisScanResult.getDevice().getAddress().equals(key)) {
                            if (thisScanResult.getRssi() >= filter_rssi) {
                                if (thisScanResult.getDevice().getName() != null || filter_name == false) {
                                    dsMap.addDevice(key);
                                    isSearching = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!isSearching) {
                        if (thisScanResult.getRssi() >= filter_rssi) {
                            if (thisScanResult.getDevice().getName() != null || filter_name == false) {
                                FCLBluetoothLEScanResultStoreSub dq = new FCLBluetoothLEScanResultStoreSub();
                                dq.addDevice(thisScanResult.getDevice().getAddress().toString());
                            }
                        }
                    }
                    relock2.unlock();
                }
            }
        };
    }

    /**
     * Available on API 21 and later. It scans with no filters in low-latency mode, and results
     * arrive at mScanCallback.
     */
    public void startLeScanner()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //BLE Setting
            scanCallBackFunc();
            ArrayList<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            ScanSettings scanSettings = scanSettingsBuilder.build();

            //Start LE Scanner
            mBluetoothAdapter.getBluetoothLeScanner().startScan(
                    scanFilters,
                    scanSettings,
                    mScanCallback);
        }
    }

    /**
     * Pre-API 21 scan; this instance is the LeScanCallback, so results arrive in onLeScan.
     */
    public void startLegacyScan()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.startLeScan( this );
        }
    }

    /**
     * Chooses the scanner by API level, so callers need not check it.
     */
    public void startLeScan()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startLeScanner();
        } else {
            startLegacyScan();
        }
    }

    /**
     * Stops the API 21 scanner using the same callback object that startLeScanner built.
     */
    public void stopLeScanner()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan( mScanCallback );
        }
    }

    public void stopLegacyScan()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.stopLeScan( this );
        }
    }

    /**
     * Chooses the stop call by API level, so it pairs with whichever scanner startLeScan used.
     */
    public void stopLeScan()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopLeScanner();
        } else {
            stopLegacyScan();
        }
    }

    /**
     * Takes the device selected in the scan store that matches the API level. initStatus BONDED
     * makes the bond receiver ignore bond events until the handshake moves on, and
     * BLEConnectStatus true enables reconnect attempts.
     */
    public static void connectGatt() {
        synchronized (lockPeerDevice) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                peerDevice = FCLBluetoothLEScanResultStore.getSelectedDevice().getDevice();
            } else {
                peerDevice = FCLBluetoothLEDeviceStore.getSelectedDevice();
            }
            if (peerDevice != null) {
                // autoConnect is false, so this is a direct connection attempt whose outcome
                // arrives in onConnectionStateChange.
                initStatus = INIT_STATUS_BONDED;
                mBluetoothGatt = peerDevice.connectGatt(context, false, mGattCallback);
                BLEConnectStatus = true;
            }
        }
    }

    /**
     * The result arrives in onMtuChanged, which also updates pktSize and starts service discovery.
     */
    public void requestMtu(int mtu)
    {
        Log.d("connectGatt() ", "requestMtu(" + Integer.toString(mtu) + ")");
        mBluetoothGatt.requestMtu(mtu);
    }

    /**
     * When true, onServicesDiscovered bonds with an unbonded peer before reading the server
     * config.
     */
    public static void setFwVersionMode(boolean isOldVersion)
    {
        isOldFw = isOldVersion;
    }

    /**
     * One callback object serves every connection. Most handlers take lock, because they change
     * the same static state as the tx drain and the public calls.
     */
    private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            System.out.println("status =  " + status + " newState = " + newState);
            synchronized (lock) {
                // After a CONN_ERROR, the GATT is closed and, while a connection is wanted,
                // reopened after 250 ms. The post-increment allows attempts while the count is 0
                // through 9, so the eleventh failure gives up and broadcasts BLE_DISCONNECTED. The
                // return skips the newState handling.
                if (status == CONN_ERROR) {
                    mBluetoothGatt.close();
                    if (BLEConnectStatus == true) {
                        if (bleConnRetryCount++ < 10) {
                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    mBluetoothGatt = peerDevice.connectGatt(context, false, mGattCallback);
                                }
                            }, 250);
                        } else {
                            BLEConnectStatus = false;
                            Intent intent = new Intent(FDC_INTENT_STR_BLE_DISCONNECTED);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                    return;
                }else if (status == GATT_CONN_TERMINATE_LOCAL_HOST) {
                    mBluetoothGatt.close();
                    if (BLEConnectStatus == true) {
                        if (bleConnRetryCount++ < 10) {
                            System.out.println("retry connectGatt RetryCount = " + bleConnRetryCount);
                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    mBluetoothGatt = peerDevice.connectGatt(context, false, mGattCallback);
                                }
                            }, 250);
                        } else {
                            BLEConnectStatus = false;
                            Intent intent = new Intent(FDC_INTENT_STR_BLE_DISCONNECTED);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                    return;
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    // reconnect after a short delay
                    if (BLEConnectStatus == true && bleConnRetryCount++ < 10) {
                        // Unlike the two cases above, this neither closes the GATT nor returns, so
                        // the newState switch below still runs for the same event.
                        new Timer().schedule(new TimerTask() {
                            public void run() {
                                mBluetoothGatt = peerDevice.connectGatt(context, false, mGattCallback);
                            }
                        }, 250);
                    }
                }

                // Only connected and disconnected states are handled; other states fall through
                // the switch without action.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED: {
                        System.out.println("status =  STATE_CONNECTED");
                        // The callback's GATT replaces the stored one, so later operations use the
                        // object that actually connected.
                        mBluetoothGatt = gatt;
                        // With no GATT object, this waits 250 ms and then either reconnects or, if
                        // a GATT has appeared by then, runs the same MTU-then-discovery sequence
                        // as below, with a 6.5 s fallback.
                        if (mBluetoothGatt == null) {
                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    if (mBluetoothGatt == null) {
                                        mBluetoothGatt = peerDevice.connectGatt(context, false, mGattCallback);
                                    } else {
                                        pktSize = 20;
                                        isBLEConnected = true;

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            new Timer().schedule(new TimerTask() {
                                                public void run() {
                                                    if (mBluetoothGatt != null) {
                                                        if (mBluetoothGatt.requestMtu(REQUEST_MTU_SIZE) == false) {
                                                        Log.d("requestMtu", "false");
                                                            mBluetoothGatt.discoverServices();
                                                        } else {
                                                            Log.d("requestMtu", "true");
                                                            requestMtuTimeoutTimer = new Timer();
                                                            requestMtuTimeoutTimer.schedule(new TimerTask() {
                                                                public void run() {
                                                                    mBluetoothGatt.discoverServices();
                                                                }
                                                            }, 6500L);
                                                        }
                                                    }
                                                }
                                            }, 1500L); //Timerオブジェクトの生成;
                                        } else {
                                            mBluetoothGatt.discoverServices();
                                        }
                                    }
                                }
                            }, 250);
                            break;
                        }

                        System.out.println("STATE_CONNECTED");
                        // A successful connection resets the reconnect budget, and pktSize returns
                        // to the default until a new MTU is granted.
                        bleConnRetryCount = 0;
                        pktSize = 20;
                        isBLEConnected = true;

                        // After 1.5 s, a larger MTU is requested. If the request is accepted,
                        // discovery waits for onMtuChanged, with a 10 s fallback timer; if it is
                        // refused, discovery starts at once. Before API 21, discovery starts
                        // immediately.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    if (mBluetoothGatt != null) {
                                        if (mBluetoothGatt.requestMtu(REQUEST_MTU_SIZE) == false) {
                                            mBluetoothGatt.discoverServices();
                                        } else {
                                            requestMtuTimeoutTimer = new Timer();
                                            requestMtuTimeoutTimer.schedule(new TimerTask() {
                                                public void run() {
                                                    if (mBluetoothGatt != null) {
                                                        mBluetoothGatt.discoverServices();
                                                    }
                                                }
                                            }, 10000L);
                                        }
                                    }
                                }
                            }, 1500L); //Timerオブジェクトの生成;
                        } else {
                            mBluetoothGatt.discoverServices();
                        }
                    }
                        break;
                    // Pending retry and MTU timers are cancelled first, so none of them fires
                    // against a GATT that is about to be closed.
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        System.out.println("STATE_DISCONNECTED");

                        if(readCharTimer != null) {
                            readCharTimer.cancel();
                            readCharTimer = null;
                        }
                        if(writeCharTimer != null) {
                            writeCharTimer.cancel();
                            writeCharTimer = null;
                        }
                        if(requestMtuTimeoutTimer != null) {
                            requestMtuTimeoutTimer.cancel();
                            requestMtuTimeoutTimer = null;
                        }

                        // Nothing below runs unless a GATT object is stored, so a second
                        // disconnect report sends no duplicate broadcasts.
                        if (mBluetoothGatt != null) {
                            refreshDeviceCache(mBluetoothGatt);
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;

                            if(isBLEConnected) {
                                Intent intent = new Intent(FDC_INTENT_STR_BLE_DISCONNECTED);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            // A drop before the handshake completes is reported once as
                            // FAIL_TO_CONNECT and ends reconnect attempts; a drop after it
                            // completes is reported as FDC_DISCONNECTED.
                            if (!isFDCConnected) {
                                if (BLEConnectStatus) {
                                    Intent intent = new Intent(FDC_INTENT_STR_FDC_FAIL_TO_CONNECT);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    BLEConnectStatus = false;
                                }
                            }
                            if(isFDCConnected) {
                                Intent intent = new Intent(FDC_INTENT_STR_FDC_DISCONNECTED);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            // Clears the status flags, strings and handles, so a later connection
                            // must rediscover the characteristics and redo the handshake.
                            isFDCConnected = false;
                            isBLEConnected = false;
                            isRemoteEnabled = false;
                            fdcServerVersionString = "";
                            fdcServerTxConfigString = "";
                            fdcServerRxConfigString = "";
                            FCLFDCVersionConfigClientChar = null;
                            FCLFDCVersionConfigServerChar = null;
                            FCLFDCRxNotifChar             = null;
                            FCLFDCRxIndicationChar        = null;
                            FCLFDCTxWriteChar             = null;
                        }
                    }
                        break;
                }
            }
        }

        // Strips the 3-byte ATT header from the granted MTU, so 185 gives 182 bytes per packet.
        // The status is not checked, and both the MTU path and the timeout path end in
        // discoverServices.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status){
            super.onMtuChanged(gatt, mtu, status);
            if(requestMtuTimeoutTimer != null) {
                requestMtuTimeoutTimer.cancel();
                requestMtuTimeoutTimer = null;
            }

            pktSize = mtu - 3;
            gatt.discoverServices();
        }

        // Records the handles of the custom service's characteristics, then starts the handshake
        // by reading the server config. If that characteristic was not found, the handshake goes
        // no further.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            System.out.println("onServicesDiscovered status = " + status);
        	synchronized (lock) {
        	    if (status == BluetoothGatt.GATT_SUCCESS) {
        		    List<BluetoothGattService> services = gatt.getServices();
        		    // The indication handle is cleared first, so a peer without that
        		    // characteristic leaves it null, and later steps can check for that.
        		    FCLFDCRxIndicationChar = null;
                    for (BluetoothGattService service : services) {
        			    if(service.getUuid().toString().equals(FCL_FDC_SERVICE_UUID_STR)){
        				    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        			        for (BluetoothGattCharacteristic characteristic : characteristics) {
                                System.out.println( characteristic.getUuid().toString() );
								if(characteristic.getUuid().toString().equals(FCL_FDC_VERSION_CONFIG_SERVER_CHAR_UUID_STR)){
									FCLFDCVersionConfigServerChar = characteristic;
									Log.d("Server Config",FCLFDCVersionConfigServerChar.toString());
								} else if(characteristic.getUuid().toString().equals(FCL_FDC_VERSION_CONFIG_CLIENT_CHAR_UUID_STR)){
									FCLFDCVersionConfigClientChar = characteristic;
								} else if(characteristic.getUuid().toString().equals(FCL_FDC_RX_NOTIFICATION_CHAR_UUID_STR)){
									FCLFDCRxNotifChar = characteristic;
								} else if(characteristic.getUuid().toString().equals(FCL_FDC_RX_INDICATION_CHAR_UUID_STR)){
									FCLFDCRxIndicationChar = characteristic;
								} else if(characteristic.getUuid().toString().equals(FCL_FDC_TX_WRITE_CHAR_UUID_STR)){
									FCLFDCTxWriteChar = characteristic;
								} else if(characteristic.getUuid().toString().equals(FCL_FDC_SENSOR_VALUE_CHAR_UUID_STR)){
									FCLFDCSenValueChar = characteristic;
								}
        			        }
        			    }
        		    }
        	    }

				// The same check also runs when discovery failed, using any handle left from an
				// earlier discovery.
				if(FCLFDCVersionConfigServerChar != null){
                    if (isOldFw) {
                        // For old firmware, an unbonded peer is bonded first. The bond receiver
                        // then reconnects, and the repeated discovery reaches the read in the else
                        // branch.
                        if (peerDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                            initStatus = INIT_STATUS_BONDING;
                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    peerDevice.createBond();
                                }
                            }, 1000L);
                        } else {
                            initStatus = INIT_STATUS_WAIT_READ_VERSION_CONFIG_SERVER_CHAR_COMPLETE;
                            readCharWithRetry(FCLFDCVersionConfigServerChar);
                        }
                    } else {
                        initStatus = INIT_STATUS_WAIT_READ_VERSION_CONFIG_SERVER_CHAR_COMPLETE;
                        readCharWithRetry(FCLFDCVersionConfigServerChar);
                    }
                }
		    }
        }

        // Only two characteristics matter here. A failed server config read disconnects the link.
        // Reads of the tx write characteristic are the ACK polls of write-command-ACK mode.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            synchronized (lock) {
                // A failed read of the tx characteristic is retried; failures for any other
                // characteristic are ignored.
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    if(characteristic.equals(FCLFDCVersionConfigServerChar)) {
                        readCharRetryCount = 0;
                        if(readCharTimer != null) {
                            readCharTimer.cancel();
                            readCharTimer = null;
                        }
                        if(isBLEConnected) {
                            getInstance().disconnect();
                        }
                        return;
                    } else if(characteristic.equals(FCLFDCTxWriteChar)) {
                        readCharWithRetry(FCLFDCTxWriteChar);
                    }
                } else {
                    // A server config value shorter than 8 bytes stops the handshake without
                    // disconnecting.
                    byte[] value = characteristic.getValue();
                    if(characteristic.equals(FCLFDCVersionConfigServerChar)) {
                        readCharRetryCount = 0;
                        if (readCharTimer != null) {
                            readCharTimer.cancel();
                            readCharTimer = null;
                        }
                        if(value.length < 8) {
                            return;
                        }

                        // Bytes 0 to 2 form a big-endian version number; for example, 01 00 04
                        // gives 0x10004, which is the threshold for the strict ACK check below.
                        remote_version = ((value[0] << 16) + (value[1] << 8) + value[2]);
                        // Byte 3 holds both modes; for example, 0x21 selects tx mode 2 (write
                        // command with ACK) and rx mode 1 (notification). Byte 4 splits the same
                        // way into the rx and tx packets-per-ACK limits, so 0x84 means an ACK
                        // after 4 received or 8 sent packets.
                        fdcRxConfig = (byte)(value[3] & 0xf);
                        fdcTxConfig = (byte)(value[3] >> 4);
                        maxRxPktCountPerAck = (byte)(value[4] & 0xf);
                        maxTxPktCountPerAck = (byte)((value[4] & 0xff) >> 4);
                        securityLevel = value[6];
                        redirectEna = value[7];

                        // Builds the displayed version, so bytes 1, 0, 4 show as "01.00.04".
                        fdcServerVersionString =
                                String.format("%02x.%02x.%02x",value[0],value[1],value[2]);

                        switch(fdcTxConfig)
                        {
                            case FDC_TX_CONFIG_WRITE_REQUEST:
                                fdcServerTxConfigString = String.format("%d [Write Request]",fdcTxConfig);
                                break;
                            case FDC_TX_CONFIG_WRITE_CMD:
                                fdcServerTxConfigString = String.format("%d [Write Command]",fdcTxConfig);
                                break;
                            case FDC_TX_CONFIG_WRITE_CMD_ACK:
                                fdcServerTxConfigString = String.format("%d [Write Command (ACK)]",fdcTxConfig);
                                break;
                            default:
                                fdcServerTxConfigString = "";
                                break;
                        }
                        switch(fdcRxConfig)
                        {
                            case FDC_RX_CONFIG_INDICATION:
                                fdcServerRxConfigString = String.format("%d [Indication]",fdcRxConfig);
                                break;
                            case FDC_RX_CONFIG_NOTIFICATION:
                                fdcServerRxConfigString = String.format("%d [Notification]",fdcRxConfig);
                                break;
                            case FDC_RX_CONFIG_NOTIFICATION_ACK:
                                fdcServerRxConfigString = String.format("%d [Notification (ACK)]",fdcRxConfig);
                                break;
                            default:
                                fdcServerRxConfigString = "";
                                break;
                        }

                        // Remote mode needs a server version of at least 0x10001 and a prior
                        // request; the choice is carried to the peer in byte 7 of the client
                        // config.
                        if((remote_version >= 0x10001) && isRemoteModeRequested == true) {
                            isRemoteEnabled = true;
                            versionConfigClient[7] = 0x10;
                        }
                        else {
                            isRemoteEnabled = false;
                            versionConfigClient[7] = 0x00;
                        }

                        // Next, indications are enabled on the rx indication characteristic, and
                        // onDescriptorWrite continues the handshake. With securityLevel 1 this
                        // happens directly; otherwise it waits for bonding, because the bond
                        // receiver reconnects and the handshake reruns. Without an indication
                        // characteristic, the handshake stops here.
                        if(securityLevel == 1 && FCLFDCRxIndicationChar != null) {
                            initStatus = INIT_STATUS_WAIT_RX_INDICATION_COMPLETE;
                            retryCount = 0;
                            gatt.setCharacteristicNotification(FCLFDCRxIndicationChar,true);
                            BluetoothGattDescriptor descriptor = FCLFDCRxIndicationChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        } else if(FCLFDCRxIndicationChar != null) {
                            initStatus = INIT_STATUS_WAIT_RX_INDICATION_COMPLETE;
                            retryCount = 0;
                            if (peerDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                gatt.setCharacteristicNotification(FCLFDCRxIndicationChar, true);
                                BluetoothGattDescriptor descriptor = FCLFDCRxIndicationChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            } else {
                                peerDevice.createBond();
                            }
                        }
                    } else if(characteristic.equals(FCLFDCTxWriteChar)) {
                    	// The peer reports flow control through this characteristic's value, which
                    	// carries the same header bits as outgoing packets.
                    	readCharRetryCount = 0;
                        if (readCharTimer != null) {
                            readCharTimer.cancel();
                            readCharTimer = null;
                        }
                    	// An empty value means no ACK yet, so the read is repeated; after 10 empty
                    	// reads in a row, a single zero byte is written and the count restarts.
                    	if(value.length <= 0) {
							ackWaitCount++;
							if(ackWaitCount >= 10) {
								byte[] payload = {0};
								ackWaitCount = 0;
								FCLFDCTxWriteChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
								FCLFDCTxWriteChar.setValue(payload);
								boolean success = mBluetoothGatt.writeCharacteristic(FCLFDCTxWriteChar);
								if (!success) {
									writeCharWithRetry(FCLFDCTxWriteChar);
								}
							}else {
								boolean success = mBluetoothGatt.readCharacteristic(FCLFDCTxWriteChar);
                                if (!success) {
                                    readCharWithRetry(FCLFDCTxWriteChar);
                                }
							}
                    	} else {
                            // While paused, the characteristic is polled until the pause bit
                            // clears, and then sending resumes.
                            if(txStatus == TX_STATUS_STOP) {
                                if ((value[0] & FDC_PAUSE_BIT) != 0) {
                                    boolean success = mBluetoothGatt.readCharacteristic(FCLFDCTxWriteChar);
                                    if (!success) {
                                        readCharWithRetry(FCLFDCTxWriteChar);
                                    }
                                } else {
                                    txStatus = TX_STATUS_TXOK;
                                }
                            } else {
                                // txSeqNo has already advanced past the last packet, so an ACK
                                // matches when its sequence plus one equals txSeqNo modulo 16. For
                                // example, after headers 0 to 7 txSeqNo is 8, and an ACK of 0x17
                                // gives (0x17+1)&0xF = 8.
                                if ((value[0] & FDC_ACK_BIT) != 0) {
                                    // Servers older than 0x10004 may also report txSeqNo itself.
                                    // Any other sequence number disconnects the link.
                                    if (((value[0] + 1) & FDC_SEQ_NO_MASK) == (txSeqNo & FDC_SEQ_NO_MASK)
                                            || ((remote_version < 0x10004) && (((value[0] + 0) & FDC_SEQ_NO_MASK) == (txSeqNo & FDC_SEQ_NO_MASK)))) {
                                        ackWaitCount = 0;
                                    } else {
                                        mBluetoothGatt.disconnect();
                                    }

                                    // An ACK with the pause bit set holds sending at STOP and
                                    // keeps polling; an ACK without it releases the next packet.
                                    if ((value[0] & FDC_PAUSE_BIT) != 0) {
                                        System.out.println("PAUSE!!!!!");
                                        txStatus = TX_STATUS_STOP;
                                        boolean success = mBluetoothGatt.readCharacteristic(FCLFDCTxWriteChar);
                                        if (!success) {
                                            readCharWithRetry(FCLFDCTxWriteChar);
                                        }
                                    } else {
                                        txStatus = TX_STATUS_TXOK;
                                    }
                                } else {
                                    // A value without the ACK bit means the peer has not
                                    // acknowledged yet, so the characteristic is read again.
                                    boolean success = mBluetoothGatt.readCharacteristic(FCLFDCTxWriteChar);
                                    if (!success) {
                                        readCharWithRetry(FCLFDCTxWriteChar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The receive path. Data from the notification characteristic is handled according to the
        // rx mode, and data from the indication characteristic always goes straight into the pipe.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            synchronized (lock) {
            byte[] value = characteristic.getValue();
            if(characteristic.equals(FCLFDCRxNotifChar)) {
                // Rx mode 0 (indication) has no case here, so notifications received in that mode
                // are dropped.
                switch (fdcRxConfig){
                    default:
                        break;
                    // Notification mode passes the whole packet through. A broadcast is sent once
                    // more than 250 bytes (100*2+50) are buffered, and the 500 ms poll covers
                    // smaller amounts.
                    case FDC_RX_CONFIG_NOTIFICATION:
                        if (value.length <= 0) {
                            return;
                        }
                        writeRxData(value);
                        if(readBytesAvailableStatic()> (100 * 2 + 50)){
                            Intent intent = new Intent(FDC_INTENT_STR_FDC_DATA_RECEIVED);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        break;

                    // Notification-ACK mode: byte 0 is the sequence header and the rest is data.
                    case FDC_RX_CONFIG_NOTIFICATION_ACK:
                        if (value.length == 0) {
                            return;
                        }
                        // A packet that is only a header carries no data and is ignored without
                        // advancing the sequence.
                        if (value.length <= 1) {
                            return;
                        }

                        // A packet whose sequence differs from the expected one is dropped without
                        // an ACK, so duplicates or gaps never reach the pipe.
                        int seqNo = (value[0] & FDC_SEQ_NO_MASK);
                        if (seqNo != (rxSeqNo & FDC_SEQ_NO_MASK)) {
                            return;
                        }

                        //memo: need to check error later?
                        writeRxData(value, 1, value.length - 1);

                        if(readBytesAvailableStatic()> (100 * 2 + 50)){
                            Intent intent = new Intent(FDC_INTENT_STR_FDC_DATA_RECEIVED);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                        // The expected sequence advances only after an accepted packet, wrapping
                        // through its low 4 bits.
                        rxSeqNo++;

                        // An ACK is sent after each maxRxPktCountPerAck accepted packets, carrying
                        // the last sequence with the ACK bit; with a limit of 4, packets 0 to 3
                        // produce the ACK 0x13.
                        if (++rxCountForAck >= maxRxPktCountPerAck) {
                            rxAck[0] = (byte) (seqNo | FDC_ACK_BIT);
                            sendRxAckToPeerDevice();
                        }
                        break;
                    } // switch(fdcRxConfig)
            } else if (characteristic.equals(FCLFDCRxIndicationChar) ) {
                // Indications are written whole to the pipe, with a lower broadcast threshold of
                // more than 100 buffered bytes.
                if (value.length <= 0) {
                    return;
                }
                writeRxData(value);
                if(readBytesAvailableStatic()> 100){
                    Intent intent = new Intent(FDC_INTENT_STR_FDC_DATA_RECEIVED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
        }

        // Handles write completions. The client config write ends the handshake, and tx or ACK
        // writes release the shared write path.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            synchronized (lock) {
            // The write status is not checked, so any completion of the client config write counts
            // as a finished handshake.
            if(characteristic.equals(FCLFDCVersionConfigClientChar)) {
                System.out.println("FDC CONNECT!!!");
                writeCharRetryCount = 0;
                if(writeCharTimer != null) {
                    writeCharTimer.cancel();
                    writeCharTimer = null;
                }

                // Sequence numbers, counters and both status values restart, matching the peer's
                // fresh state, before FDC_CONNECTED is broadcast.
                isFDCConnected = true;
                //memo: make initial state
                txSeqNo = 0;
                txCountForAck = 0;
                txStatus = TX_STATUS_TXOK;
                rxSeqNo = 0;
                rxCountForAck = 0;
                rxStatus = RX_STATUS_RXOK;

                initStatus = INIT_STATUS_FDC_CONNECTED;
                Intent intent = new Intent(FDC_INTENT_STR_FDC_CONNECTED);
                LocalBroadcastManager.getInstance(FCLBluetoothLE.context).sendBroadcast(intent);
            }
            else if(characteristic.equals(FCLFDCTxWriteChar)) {
                writeCharRetryCount = 0;
                if(writeCharTimer != null) {
                    writeCharTimer.cancel();
                    writeCharTimer = null;
                }

                 // In every mode except write command with ACK, a completed write frees the path
                 // for the next packet.
                 switch(fdcTxConfig){
                     default:
                        txStatus = TX_STATUS_TXOK;
                        break;

                    case FDC_TX_CONFIG_WRITE_REQUEST:
                         txStatus = TX_STATUS_TXOK;
                         break;

                    case FDC_TX_CONFIG_WRITE_CMD:
                        txStatus = TX_STATUS_TXOK;
                        break;

                    // With an ACK after every maxTxPktCountPerAck writes, txStatus stays BUSY and
                    // the tx characteristic is read to collect the ACK. For example, with a limit
                    // of 8, writes 1 to 7 release the path and the 8th starts the read. A limit of
                    // 0 acts like 1.
                    case FDC_TX_CONFIG_WRITE_CMD_ACK:
                        ++txCountForAck;
                        if (txCountForAck >= maxTxPktCountPerAck) {
                            txStatus = TX_STATUS_BUSY;
                            txCountForAck = 0;
                            boolean success = mBluetoothGatt.readCharacteristic(FCLFDCTxWriteChar);
                            if (!success) {
                                readCharWithRetry(FCLFDCTxWriteChar);
                            }
                        }
                        else {
                            txStatus = TX_STATUS_TXOK;
                        }
                        break;


                }

            } else if(characteristic.equals(FCLFDCRxNotifChar)) {
                // Completion of an rx ACK write, sent by sendRxAckToPeerDevice; it frees the
                // shared write path.
                writeCharRetryCount = 0;
                if(writeCharTimer != null) {
                    writeCharTimer.cancel();
                    writeCharTimer = null;
                }
                txStatus = TX_STATUS_TXOK;
            }
            }
        }

        // Descriptor reads are not used by this client, so only the base handler runs.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }


        // Runs both the handshake's descriptor steps and the teardown started by disconnect, using
        // initStatus to tell which write just finished.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            synchronized (lock) {
            // After indications are enabled, the same is done for notifications on the rx
            // notification characteristic.
            if(initStatus == INIT_STATUS_WAIT_RX_INDICATION_COMPLETE) {
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    initStatus = INIT_STATUS_WAIT_RX_NOTIFICATION_COMPLETE;
                    retryCount = 0;
                    gatt.setCharacteristicNotification(FCLFDCRxNotifChar,true);
                    BluetoothGattDescriptor configDescriptor = FCLFDCRxNotifChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(configDescriptor);
                }
                else if(status == CONN_ERROR) {
                    // A CONN_ERROR result switches to bonding; the bond receiver ignores the event
                    // while initStatus is BONDED.
                    initStatus = INIT_STATUS_BONDED;
                    peerDevice.createBond();
                }
                else {
                    // Other failures rewrite the descriptor while retryCount is 0 or 1, so there
                    // are three attempts in all before falling back to bonding.
                    if(retryCount++ < 2) {
                        initStatus = INIT_STATUS_WAIT_RX_INDICATION_COMPLETE;
                        gatt.setCharacteristicNotification(FCLFDCRxIndicationChar,true);
                        BluetoothGattDescriptor configDescriptor = FCLFDCRxIndicationChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        gatt.writeDescriptor(configDescriptor);
                    }
                    else {
                        initStatus = INIT_STATUS_BONDED;
                        peerDevice.createBond();
                    }
                }
            }
            else if(initStatus == INIT_STATUS_WAIT_RX_NOTIFICATION_COMPLETE) {
                // Once notifications are on, the client config is written as a request with
                // response, and its completion in onCharacteristicWrite marks the link connected.
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    initStatus = INIT_STATUS_WAIT_WRITE_VERSION_CONFIG_CLIENT_CHAR_COMPLETE;
                    FCLFDCVersionConfigClientChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    FCLFDCVersionConfigClientChar.setValue(versionConfigClient);
                    gatt.writeCharacteristic(FCLFDCVersionConfigClientChar);
                }
                else {
                    // Like the indication step, this allows three attempts. After that it clears
                    // the stored GATT and bonds, and the bond receiver opens a new connection.
                    if(retryCount++ < 2) {
                        initStatus = INIT_STATUS_WAIT_RX_NOTIFICATION_COMPLETE;
                        gatt.setCharacteristicNotification(FCLFDCRxNotifChar,true);
                        BluetoothGattDescriptor configDescriptor = FCLFDCRxNotifChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(configDescriptor);
                    }
                    else {
                        // INIT_STATUS_BONDING is not the value the bond receiver skips, so bonding
                        // here leads to a reconnect.
                        initStatus = INIT_STATUS_BONDING;
                        mBluetoothGatt = null;
                        peerDevice.createBond();
                    }
                }
            } else if(initStatus == INIT_STATUS_WAIT_DISCONNECT1) {
                // Teardown step one disabled notifications; next, indications are disabled. If
                // there is no indication characteristic, nothing further is sent from here.
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    if (FCLFDCRxIndicationChar != null) {
                        initStatus = INIT_STATUS_WAIT_DISCONNECT2;
                        mBluetoothGatt.setCharacteristicNotification(FCLFDCRxIndicationChar, false);
                        BluetoothGattDescriptor configDescriptor = FCLFDCRxIndicationChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        configDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(configDescriptor);
                    }
                } else {
                    // A failed disable is reissued as it was, with no retry counter.
                    if (FCLFDCRxNotifChar != null) {
                        initStatus = INIT_STATUS_WAIT_DISCONNECT1;
                        mBluetoothGatt.setCharacteristicNotification(FCLFDCRxNotifChar, false);
                        BluetoothGattDescriptor configDescriptor = FCLFDCRxNotifChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        configDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(configDescriptor);
                    }
                }
            } else if(initStatus == INIT_STATUS_WAIT_DISCONNECT2) {
                // With indications disabled, the link is dropped, and STATE_DISCONNECTED finishes
                // the cleanup and broadcasts.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mBluetoothGatt.disconnect();
                } else {
                    if (FCLFDCRxIndicationChar != null) {
                        initStatus = INIT_STATUS_WAIT_DISCONNECT2;
                        mBluetoothGatt.setCharacteristicNotification(FCLFDCRxIndicationChar, false);
                        BluetoothGattDescriptor configDescriptor = FCLFDCRxIndicationChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        configDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(configDescriptor);
                    }
                }
            }
            }
        }

        // RSSI reads and reliable writes are not used by this client, so both handlers only call
        // the base implementation.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }
    };

    /* BluetoothLEScanResultStore */
    private static boolean filter_name = false;
    /**
     * A result is kept only if its RSSI is at least this value in dBm; with filter_name false,
     * unnamed devices are kept too.
     */
    private static int filter_rssi = -100;
    /**
     * The scan callbacks only tryLock relock, so a thread holding it never blocks scanning;
     * results that arrive meanwhile go to the Sub stores under relock2.
     */
    public Lock relock = new ReentrantLock();
    public Lock relock2 = new ReentrantLock();

    /**
     * Takes effect on the next scan result, for both the legacy and the API 21 scan paths.
     */
    public static void setFilterName(boolean filter) {
        filter_name = filter;
    }
    public static void setFilterRssi(int filter) {
        filter_rssi = filter;
    }

    /**
     * The legacy-scan version of onScanResult. It applies the same RSSI and name filters, keyed by
     * device address, to FCLBluetoothLEDeviceStore and its Sub store.
     */
    @Override
    public void onLeScan(BluetoothDevice thisDevice, int rssi, byte[] scanRecord) {
        // Stores an object of FCLBluetoothLEDeviceStore in a Map
        boolean isSearching = false;
        // When relock is free, an address already in the store gets its device refreshed and
        // re-added; otherwise a new entry is added.
        if (relock.tryLock()) {
            for (String key : FCLBluetoothLEDeviceStore.getDeviceStoreMap().keySet()) {
                FCLBluetoothLEDeviceStore dsMap
                        = FCLBluetoothLEDeviceStore.getDeviceStoreMap().get(key);
                if (thisDevice.getAddress().equals(key)) {
                    if (rssi >= filter_rssi) {
                        if (thisDevice.getName() != null || filter_name == false) {
                            dsMap.thisDevice = thisDevice;
                            dsMap.addDevice(thisDevice.getAddress(), dsMap);
                            isSearching = true;
                            break;
                        }
                    }
                }
            }
            if (!isSearching) {
                if (rssi >= filter_rssi) {
                    if (thisDevice.getName() != null || filter_name == false) {
                        FCLBluetoothLEDeviceStore dq = new FCLBluetoothLEDeviceStore();
                        dq.thisDevice = thisDevice;
                        dq.addDevice(thisDevice.getAddress(), dq);
                    }
                }
            }
            relock.unlock();
        } else {
            // The secondary path builds a new Sub entry both for a known address and for a new
            // one.
            relock2.lock();
            for (String key : FCLBluetoothLEDeviceStoreSub.getDeviceStoreMap().keySet()) {
                FCLBluetoothLEDeviceStoreSub dsMap
                        = FCLBluetoothLEDeviceStoreSub.getDeviceStoreMap().get(key);
                if (thisDevice.getAddress().equals(key)) {
                    if (rssi >= filter_rssi) {
                        if (thisDevice.getName() != null || filter_name == false) {
                            FCLBluetoothLEDeviceStoreSub dq = new FCLBluetoothLEDeviceStoreSub();
                            dq.thisDevice = thisDevice;
                            dq.addDevice(thisDevice.getAddress());
                            isSearching = true;
                            break;
                        }
                    }
                }
            }
            if (!isSearching) {
                if (rssi >= filter_rssi) {
                    if (thisDevice.getName() != null || filter_name == false) {
                        FCLBluetoothLEDeviceStoreSub dq = new FCLBluetoothLEDeviceStoreSub();
                        dq.thisDevice = thisDevice;
                        dq.addDevice(thisDevice.getAddress());
                    }
                }
            }
            relock2.unlock();
        }
    }

    /**
     * Static form of readBytesAvailable, used by the callbacks and the poll timer; it returns 0 if
     * available() throws.
     */
    private static int readBytesAvailableStatic() {
        int availableFlg;
        try {
            availableFlg = rxDataInputStream.available();
        } catch (IOException exception) {
            availableFlg = 0;
            exception.printStackTrace();
        }

        return availableFlg;
    }

    /**
     * Returns the number of received bytes waiting to be read, or 0 on an IOException.
     */
    public int readBytesAvailable() {
        int availableFlg;
        try {
            availableFlg = rxDataInputStream.available();
        } catch (IOException exception) {
            availableFlg = 0;
            exception.printStackTrace();
        }

        return availableFlg;
    }

    /**
     * Copies at most length bytes and returns that count, or 0 if nothing is buffered. If bytes
     * remain, DATA_RECEIVED is broadcast again; for example, with 300 buffered and length 256, 256
     * are read and a broadcast announces the other 44.
     */
    public int readData(byte[] readBuffer, int length) {
        synchronized (lock) {
            int byteAvailableFlag = readBytesAvailable();
            if(byteAvailableFlag != 0)
            {
                if(byteAvailableFlag > length){
                    byteAvailableFlag = length;
                }
                try {

                    int ret = rxDataInputStream.read(readBuffer, 0, byteAvailableFlag);
                    if(ret < 0) {
                        Log.d("readData", "read ret:" + Integer.toString(ret));
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }

                if (readBytesAvailable() != 0) {
                    Intent intent = new Intent(FDC_INTENT_STR_FDC_DATA_RECEIVED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
            return byteAvailableFlag;
        }
    }

    /**
     * Queues bytes for the peer; the drain timer packetizes and sends them according to the tx
     * mode. Calling it before getInstance(Context) has connected the pipe only prints an
     * IOException.
     */
    public static void writeData(byte[] RXdata, int offset, int length)
    {
        try {
            // Logs the bytes as US-ASCII text; this does not affect what is sent.
            Log.d("コマンド書き込み", new String(RXdata, offset, length,"US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Monitor on the pipe's output end, so concurrent callers do not interleave their writes.
        // A full 1 MiB buffer makes the write wait for the drain.
        synchronized (txDataOutputStream) {
            try {
                txDataOutputStream.write(RXdata, offset, length);
                txDataOutputStream.flush();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // Once queued bytes exist, a daemon timer is started that first runs after 10 ms and then
        // every 15 ms; writeDataFlag keeps it to a single timer.
        synchronized (lock) {
            synchronized (txStLock) {
                if (readTxBytesAvailableStatic() != 0) {
                    if (writeDataFlag == false) {
                        writeDataFlag = true;
                        sendTxDataToPeerDeviceTimer = new Timer(true);
                        // Exceptions are caught inside run, because an exception escaping a
                        // TimerTask ends the Timer thread and would stop all sending.
                        sendTxDataToPeerDeviceTimer.scheduleAtFixedRate(new TimerTask() {
                            public void run() {
                                try {
                                    sendTxDataToPeerDevice();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }, 10L, TX_TIMER_DELAY); //Timerオブジェクトの生成
                    }
                }
            }
        }
    }

    // Clears the GATT cache through the hidden BluetoothGatt.refresh() method
    static private boolean refreshDeviceCache(BluetoothGatt gatt){
        // Returns the Boolean result of refresh, or false if the method is missing or any
        // exception occurs.
        try {
            BluetoothGatt targetGatt = gatt;
            Method refreshMethod = targetGatt.getClass().getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(targetGatt, new Object[0])).booleanValue();
            }
        }
        catch (Exception exception) {
        }
        return false;
    }

    /**
     * Cancels pending retry and MTU timers, then starts the teardown: disable notifications, then
     * indications, then disconnect, driven by onDescriptorWrite. With no GATT or no notification
     * characteristic, no descriptor is written and the link stays up.
     */
    public static void disconnect()
    {
        synchronized (lockReadCharTimer) {
            if (readCharTimer != null) {
                readCharTimer.cancel();
                readCharTimer = null;
            }
        }

        synchronized (lockWriteCharTimer) {
            if(writeCharTimer != null) {
                writeCharTimer.cancel();
                writeCharTimer = null;
            }
        }

        synchronized (lockRequestMtuTimeoutTimer) {
            if(requestMtuTimeoutTimer != null) {
                requestMtuTimeoutTimer.cancel();
                requestMtuTimeoutTimer = null;
            }
        }

        // Setting initStatus first means the descriptor write result is read by onDescriptorWrite
        // as teardown step one.
        synchronized (lock) {
            if(mBluetoothGatt != null) {
                if(FCLFDCRxNotifChar != null) {
                    initStatus = INIT_STATUS_WAIT_DISCONNECT1;
                    mBluetoothGatt.setCharacteristicNotification(FCLFDCRxNotifChar, false);
                    BluetoothGattDescriptor configDescriptor = FCLFDCRxNotifChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    configDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(configDescriptor);
                }
            }
        }
    }

    /**
     * A retry attempt for a characteristic read, scheduled by readCharWithRetry.
     */
    static class ReadCharTimerTask extends TimerTask {
        BluetoothGattCharacteristic execChar = null;

        @Override
        public void run() {
            // Each run counts one attempt and reschedules itself while the read is refused. After
            // 20 attempts it resets the count and sets txStatus to TXOK, so the tx drain is not
            // left BUSY. With no GATT it stops without rescheduling.
            if(readCharRetryCount < MAX_CHAR_RETRY_COUNT){
                readCharRetryCount++;
                if ((mBluetoothGatt != null) && (mBluetoothGatt.readCharacteristic(execChar) == false)) {
                    readCharWithRetry(execChar);
                }
            }
            else {
                readCharRetryCount = 0;
                txStatus = TX_STATUS_TXOK;
            }
        }
    }
    /**
     * The write counterpart of ReadCharTimerTask: 20 attempts 100 ms apart, then the count resets
     * and txStatus is released to TXOK.
     */
    static class WriteCharTimerTask extends TimerTask {
        BluetoothGattCharacteristic execChar = null;

        @Override
        public void run() {
            if (writeCharRetryCount < MAX_CHAR_RETRY_COUNT) {
                writeCharRetryCount++;
                if ((mBluetoothGatt != null)&&(mBluetoothGatt.writeCharacteristic(execChar) == false)) {
                    writeCharWithRetry(execChar);
                }
            } else {
                writeCharRetryCount = 0;
                txStatus = TX_STATUS_TXOK;
            }
        }
    }
}
