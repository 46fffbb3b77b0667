/*
 * Keeps one serial-style Bluetooth link to a device chosen by MAC address. Open gets the adapter
 * and creates an insecure RFCOMM socket. It connects that socket on a worker thread with a
 * ten-second limit, takes the socket's streams, then starts a background loop that appends
 * incoming bytes to a shared 1024-byte buffer. Receive drains that buffer under its lock, and Send
 * writes through the receiver task's output stream. Close cancels the loop, waits up to three
 * seconds for it, stops the thread pool and closes the socket. Until Open succeeds, Send and
 * Receive return 0.
 */
package jp.co.talvito.bcp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothCommunication {

    /**
     * Standard Serial Port Profile service UUID; Open passes it to
     * createInsecureRfcommSocketToServiceRecord.
     */
    private static final UUID SERIAL_PORT_PROFILE =
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Also caps how many unread bytes can wait for Receive, because the loop only reads as much as
     * the buffer has free.
     */
    private static final int	RECEIVE_BUFFER_SIZE = 1024;			// 内部受信バッファにつかうサイズ
    private static final int	TIMEOUT_SECONDS_CONNECT = 10;		// タイムアウト時間
    private static final int	TIMEOUT_SECONDS_CLOSE = 3;		// タイムアウト時間

    private ReceiverTask m_ReceiverTask = null;
    /**
     * Non-null only after Open has started the receive loop. Open, Send, Receive and Close all
     * treat it as the "is open" flag.
     */
    private Future<String> m_ReceiverFuture = null;
    /**
     * Created fresh by each Open and shared by the connect and receive tasks. Close shuts it down
     * and clears it.
     */
    private ExecutorService m_CommunicaterExecutorService = null;
    private BluetoothSocketWrap m_Sock = null;
    private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * True while a worker thread waits for the main thread to fetch the adapter. Cleared in the
	 * posted runnable's finally.
	 */
	private AtomicBoolean mIsGetBluetoothTask = new AtomicBoolean(false);

    /**
     * Kept in write mode: position equals the number of unread bytes. Every access synchronizes on
     * this object, because ReceiverTask puts from its thread while Receive flips, gets and
     * compacts from the caller's thread.
     */
    private ByteBuffer m_ReceiveBuffer = ByteBuffer.allocateDirect(RECEIVE_BUFFER_SIZE);

    /**
     * デバイスをOpen する
     * @param sMacAddr  MacAddress
     * @throws BluetoothControlException
     */
    public void Open(String sMacAddr) throws BluetoothControlException {
        Generate.OutLog("Start");

        // A second Open while the receiver runs returns at once, even when given a different
        // address, and leaves the existing link untouched.
        if(m_ReceiverFuture != null) {
            // ALready Open
            return;
        }

		// Fills mBluetoothAdapter. When the calling thread has no Looper, the lookup runs on the
		// main thread.
		getBluetoothAdapter();

        if (mBluetoothAdapter == null) {
            throw new BluetoothControlException(this.getClass().getName() + " BluetoothAdapter is null");
        }
        // The first catch rethrows the not-enabled error as is, so the generic catch below does
        // not wrap it a second time. Other failures from isEnabled are wrapped with their message.
        try {
            if (!mBluetoothAdapter.isEnabled() ) {
                throw new BluetoothControlException(this.getClass().getName() + " Bluetooth not Enable");
            }
        }
        catch(BluetoothControlException e){
            throw e;
        }
        catch (Exception	e) {
            e.printStackTrace();
            throw new BluetoothControlException(this.getClass().getName() + " Bluetooth Enable not get " + e.getMessage());
        }

        BluetoothDevice mBluetoothDevice;
        // デバイスを取得する
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, such as one
            // with too few octets. That is converted to BluetoothControlException below.
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(sMacAddr);
            if ( mBluetoothDevice == null) {
                throw new BluetoothControlException(this.getClass().getName() + " Not found BluetoothDevice");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new BluetoothControlException(this.getClass().getName() + " Not found BluetoothDevice " + e.getMessage());
        }

        // BluetoothSocketの取得
        try {
            // This only creates the socket; the blocking connect happens in ConnecterTask.
            m_Sock = new BluetoothSocketWrap(mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Releases whatever state exists. Errors from Close are only printed, so the
                // caller sees the socket-creation failure.
                Close();
            }
            catch (Throwable e1) {
                e1.printStackTrace();
            }
            throw new BluetoothControlException(this.getClass().getName() + " Failed to BluetoothSocket");
        }

        // An active discovery slows an RFCOMM connect, so it is stopped before connecting.
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        m_CommunicaterExecutorService =  Executors.newCachedThreadPool();

        ConnecterTask mconnecterTask = new ConnecterTask();
        Future<String> mconnecterFuture = null;
        try {
            // The connect runs on a pool thread so that this thread can stop waiting after the
            // timeout instead of blocking inside connect.
            mconnecterFuture = m_CommunicaterExecutorService.submit(mconnecterTask);
        }
        catch (RejectedExecutionException e) {
            Generate.WriteErrorLog("connecterTask RejectedExecutionException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect RejectedExecutionException Error");
        }
        catch (NullPointerException e) {
            Generate.WriteErrorLog("connecterTask NullPointerException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect NullPointerException Error");
        }

        try {
            // Blocks for at most TIMEOUT_SECONDS_CONNECT. A connect failure inside call() arrives
            // here wrapped in ExecutionException.
            mconnecterFuture.get(TIMEOUT_SECONDS_CONNECT, TimeUnit.SECONDS);
            Generate.OutLog("SockConnected true");
            // Must follow a successful connect: BluetoothSocketWrap.close only closes the socket
            // while this flag is true.
            m_Sock.setSockConnected(true);
        }
        catch (CancellationException e) {
            Generate.WriteErrorLog("connecterTask CancellationException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect CancellationException Error");
        }
        catch (InterruptedException e) {
            Generate.WriteErrorLog("connecterTask InterruptedException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect InterruptedException Error");
        }
        catch (ExecutionException e) {
            Generate.WriteErrorLog("connecterTask ExecutionException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect ExecutionException Error");
        }
        catch (TimeoutException e) {
            Generate.WriteErrorLog("connecterTask TimeoutException Message=" + e.getMessage());
            e.printStackTrace();
            // 接続キャンセル
            mconnecterTask.cancel();
            mconnecterFuture.cancel(true);
            throw new BluetoothControlException("Connect Timeout Error");
        }
        catch (Exception e) {
            Generate.WriteErrorLog("connecterTask Exception Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect Exception Error");
        }

        m_ReceiverTask = new ReceiverTask();
        // タスクを使ってストリームの取得を行う。
        try {
            // Streams must be in place before the task is submitted, because call() throws when
            // either is missing. If ReadyStream fails, it has already cancelled the task and
            // cleared m_Sock.
            try {
                m_ReceiverTask.ReadyStream();	// getStreamはOpenの中で行う。
            }
            catch (BluetoothControlException	e) {
                mconnecterTask.cancel();	// ブルートゥースをキャンセル
                throw e;
            }

            // 受信タスクを開始する
            m_ReceiverFuture = m_CommunicaterExecutorService.submit(m_ReceiverTask);
        }
        catch (RejectedExecutionException e) {
            Generate.WriteErrorLog("ReceiverTask RejectedExecutionException Message=" + e.getMessage());
            e.printStackTrace();
            mconnecterTask.cancel();	// 接続をキャンセル
            throw new BluetoothControlException("ReceiverTask RejectedExecutionException Error");
        }
        catch (NullPointerException e) {
            Generate.WriteErrorLog("ReceiverTask NullPointerException Message=" + e.getMessage());
            e.printStackTrace();
            mconnecterTask.cancel();	// 接続をキャンセル
            throw new BluetoothControlException("ReceiverTask NullPointerException Error");
        }

        return;
    }

	/**
	 * With no Looper on the current thread, posts getDefaultAdapter to the main thread and polls
	 * every 100 ms until the runnable finishes. Otherwise it calls getDefaultAdapter directly. Any
	 * exception leaves the adapter null, which Open reports.
	 */
	private void getBluetoothAdapter() {
		if (Looper.myLooper() == null) {
			// Set before posting, so the wait loop cannot see false before the runnable has run.
			mIsGetBluetoothTask.set(true);
			Handler	mHandler = new Handler(Looper.getMainLooper());

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					} catch (Exception e) {
						mBluetoothAdapter = null;
					}
					finally {
						// Cleared in finally so the waiting thread stops even when the lookup
						// throws.
						mIsGetBluetoothTask.set(false);
					}
				}
			});

			while(mIsGetBluetoothTask.get()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException	e) {
					e.printStackTrace();
				}
			}
			mIsGetBluetoothTask.set(false);
		}
		else {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

    /**
     * 通信をクローズする。
     * @throws Throwable
     */
    public void Close() throws Throwable {

        Generate.OutLog("Start");

		// Keeps the failure from waiting on the receiver and throws it at the end, only after the
		// pool and socket have been released.
		Exception mCloseException = null;
		if(m_ReceiverFuture != null) {
			if (m_ReceiverTask != null) {
				// 一応キャンセルする
				try {
					// Closing the streams and socket makes a read blocked in call() throw
					// IOException, which ends the receive loop.
					m_ReceiverTask.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				try {
					// Waits up to TIMEOUT_SECONDS_CLOSE. On timeout the future is also cancelled,
					// which interrupts the loop's thread.
					m_ReceiverFuture.get( TIMEOUT_SECONDS_CLOSE, TimeUnit.SECONDS);
				}
				catch (CancellationException e) {
					e.printStackTrace();
					mCloseException = e;
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					mCloseException = e;
				}
				catch (ExecutionException e) {
					e.printStackTrace();
					mCloseException = e;
				}
				catch (TimeoutException e) {
					e.printStackTrace();
					mCloseException = e;
					// 受信をキャンセル
					m_ReceiverFuture.cancel(true);
				}
				catch (Exception e) {
					e.printStackTrace();
					mCloseException = e;
				}
			}

			if(mCloseException != null) {
				Generate.WriteErrorLog("BluetoothCommunication Close Error " + mCloseException.getMessage());
			}

			// shutdownNow interrupts any task still running in the pool.
			m_CommunicaterExecutorService.shutdownNow();	// Executeをクローズ
			synchronized (m_ReceiveBuffer) {
				// Drops unread bytes, so the next Open starts with an empty buffer.
				m_ReceiveBuffer.clear();
			}

			m_CommunicaterExecutorService = null;
			// Clearing the future makes Send and Receive report "not open" and lets a later Open
			// run again.
			m_ReceiverFuture = null;
			m_ReceiverTask = null;
		}

        // ソケットのクローズ
        if ( m_Sock != null) {
            try {
                // The wrapper closes only a socket marked connected. IOException is ignored so
                // cleanup continues.
                m_Sock.close(); // これでStreamもcloseされる
            }
            catch (IOException e) {
            }
            m_Sock.setBluetoothSocket(null);
            m_Sock = null;
        }

        // 受信タスクの終了待ちで発生した例外を投げる
		if(mCloseException != null) {
			// Thrown after the socket is closed, so the caller gets the error with no connection
			// left open.
			throw mCloseException;
		}

        return;
    }

    /**
     * 通信でデータを送る
     * @param target  送信データ
     * @return  int  送った数
     * @throws BluetoothControlException
     */
    public int Send(byte[] target) throws BluetoothControlException {
        Generate.OutLog("Start");
        // Returns 0 when not open. Otherwise it returns what ReceiverTask.write reports: 0 for a
        // null or empty array, or the full length.
        if(m_ReceiverFuture ==null || m_ReceiverTask == null) {
            // Not Open
            Generate.OutLog("not open");
            return 0;
        }

        return m_ReceiverTask.write(target);
    }

    /**
     * 受信できるデータをtargetに一杯入れて返す
     * @param target　　格納するバイト配列
     * @param ReadSize　入れる最大サイズ
     * @return int  実際に格納した数
     */
    public int Receive(byte[] target, int ReadSize) {

        if(m_ReceiverFuture ==null) {
            // Not Open
            Generate.OutLog("not open");
            return 0;
        }

        int copysize;

        synchronized (m_ReceiveBuffer) {
            // 受信バッファの中身とReadSizeの小さい方
            copysize = Math.min(ReadSize, m_ReceiveBuffer.position());
            if (copysize > 0) {
                // flip sets limit to the unread count and position to 0, so get() reads from the
                // oldest byte.
                m_ReceiveBuffer.flip();
                for (int i = 0; i < copysize; i++) {
                    target[i] = m_ReceiveBuffer.get();		// 取り出し
                }
                // compact moves the bytes not yet read to the front and puts position after them.
                // In the 5-and-3 example, 2 bytes remain at position 2, back in write mode for the
                // receive loop.
                m_ReceiveBuffer.compact();	// 読み取った文を捨てる
                return copysize;
            }
        }

        // Reached when nothing is buffered or ReadSize is 0 or less.
        return 0;
    }

    /**
    // Blutooth 接続用のタスク
    // Future<String> future = executor.submit(task);で使う
     */
    private final class ConnecterTask implements Cancelable<String> {

        /**
         * Goes through the wrapper's close, which acts only once Open has marked the socket
         * connected. The wrapper's socket is then detached and m_Sock cleared for the whole
         * object.
         */
        public void cancel() {
            Generate.OutLog("start");
            if (m_Sock != null) {
                try {
                    Generate.OutLog(" m_Sock.close() start");
                    m_Sock.close();
                    Generate.OutLog(" m_Sock.close() end");
                } catch (IOException e) {
                    ;
                }
                m_Sock.setBluetoothSocket(null);
                m_Sock = null;
            }
        }

        /**
         * Returns null on success. An IOException from connect is wrapped, so Open sees it as an
         * ExecutionException.
         */
        public String call() throws Exception {
            Generate.OutLog("start");
            try {
                // Blocking connect on the pool thread. It does nothing when the wrapper's socket
                // has already been set to null.
                m_Sock.connect();	// 接続
                Generate.OutLog("Connect OK");
            }
            catch (IOException e) {
                e.printStackTrace();
                Generate.WriteErrorLog("Not Connect " + e.getMessage());
                throw new BluetoothControlException(this.getClass().getName() + " BluetoothSocket connect error",e);
            }
            return null;
        }
    }

    /**
     * Owns the socket's streams. It runs the loop that fills m_ReceiveBuffer and performs Send's
     * writes. cancel may be called from the loop itself, from Close or from ReadyStream.
     */
    private final class ReceiverTask implements Cancelable<String> {

        /** 既にキャンセルされた状態か */
        private final AtomicBoolean mm_Closed = new AtomicBoolean(false);
        private InputStream 	mm_In = null;
        private OutputStream 	mm_Out = null;

        /**
         * ストリームの準備をする。
         * @throws BluetoothControlException
         */
        public void ReadyStream() throws BluetoothControlException {

            Generate.OutLog("start");

            try {
                // Both streams come from the socket already connected in Open. m_Sock must not be
                // null here.
                mm_In = m_Sock.getBluetoothSocket().getInputStream();	// Stream
                mm_Out = m_Sock.getBluetoothSocket().getOutputStream();
                Generate.OutLog("Stream OK");
            }
            catch (IOException e) {
                e.printStackTrace();
                // Marks the task closed and releases the socket, so a failed setup leaves no open
                // connection behind.
                cancel();
                throw new BluetoothControlException(this.getClass().getName() + " Failed to getStream",e);
            }
        }

        // Blutooth接続を切る
        public void cancel() {
            Generate.OutLog("start");
            // 複数回呼ばれても、１度だけ実行
            if (mm_Closed.getAndSet(true)) {
                return;
            }

            // ストリームのクローズ
            if (mm_Out != null) {
                try {
                    mm_Out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mm_Out = null;
            }
            if (mm_In != null) {
                try {
                    mm_In.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mm_In = null;
            }

            // Clears the shared m_Sock, so Close finds nothing left to close afterwards.
            if (m_Sock != null) {
                try {
                    m_Sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                m_Sock.setBluetoothSocket(null);
                m_Sock = null;
            }
        }

        public String call() throws Exception {
            Generate.OutLog("start");

            // Guards against submitting the task before ReadyStream has succeeded.
            if (mm_Out == null || mm_In == null) {
                Generate.WriteErrorLog("Not Stream Init. Please Call before ReadyStream()");
                throw new BluetoothControlException(this.getClass().getName() + "Not Stream Init. Please Call before ReadyStream()");
            }

            // 受信
            while (!mm_Closed.get()) {
                // The loop runs until cancel sets mm_Closed, or until a read fails.
                try {
                    byte[] buffer;
                    int bytes;
                    int ReadAppendSize;

                    synchronized (m_ReceiveBuffer) {
                        // Free space left in the buffer. Example: with capacity 1024 and 1000
                        // unread, at most 24 bytes are read. Receive only lowers position in the
                        // meantime, so the put below cannot overflow.
                        ReadAppendSize = m_ReceiveBuffer.capacity() - m_ReceiveBuffer.position();
                    }
                    buffer = new byte[ReadAppendSize];

                    // Local copy, because cancel on another thread may set the field to null
                    // during the read.
                    InputStream in = mm_In;
                    if (in == null) {
                        break;
                    }
                    // Blocks until data arrives. A return of -1 adds no bytes, because the copy
                    // loop below only runs for a positive count.
                    bytes = in.read(buffer);
                    Generate.OutLog("read size =" + Integer.toString(bytes));
                    synchronized (m_ReceiveBuffer) {
                        for (int i = 0; i < bytes; i++) {
                            m_ReceiveBuffer.put(buffer[i]);
                        }
                    }
                }
                catch (IOException e) {
                    Generate.OutLog("Call cancel()");
                    // Covers the IOException caused by Close closing the streams, as well as real
                    // link errors. Either way the link is released and the loop ends.
                    cancel();
                    break;
                }
            }

            Generate.OutLog("finish");
            return null;
        }

        /**
         * Returns 0 without writing when the stream is gone, or when target is null or empty.
         * Otherwise it writes the whole array and returns its length. IOException is wrapped for
         * the caller.
         */
        public int write(byte[] target) throws BluetoothControlException {
            Generate.OutLog("start");
            // Local copy, because cancel may set mm_Out to null on another thread.
            OutputStream out = mm_Out;
            if(out == null)
            {
                Generate.OutLog("mm_Out null");
                return 0;
            }
            if(target == null)
            {
                Generate.OutLog("buffer null");
                return 0;
            }

            if(target.length <=0)
            {
                Generate.OutLog("buffer no data");
                return 0;
            }


            try {
                out.write(target);
            } catch (IOException e) {
                e.printStackTrace();
                Generate.WriteErrorLog("Error " + e.getMessage());
                throw new BluetoothControlException(e);
            }

            return target.length;
        }
    }
}
