/*
 * Queues outgoing command bytes in blocks of up to COMMANDSIZE bytes and drains them on a
 * background watch thread to a TCP socket, a Bluetooth link or a file, while incoming bytes are
 * gathered into a text buffer, scanned for status frames and turned into receive records. Callers
 * fill blocks through GetTransBlock, GetTransBuffer and FlushSendBuffer, then poll a
 * WaitReceiveStatus variant, which sleeps in 100 ms steps while watching the send count and the
 * receive list. CheckRecStatus and its variants then judge the record at the head of that list.
 * DeviceNumber and iIssMode must be set before InitializeDevice, since it picks the transport and
 * thread kind from them. CloseDevice stops every watch loop through the shared mThreadStatus flag
 * before closing the transport; in asynchronous mode a second thread calls the callback whenever a
 * record waits at the head.
 */
package jp.co.talvito.bcp.library;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * An instance is tied to no transport until InitializeDevice succeeds, and Dispose or CloseDevice
 * releases whatever was opened.
 */
public class ComStruct {

    // BCP Commands Constants (I/F between S/W and COM)
    public int COMMANDSIZE = 1024;
    
    // ## constants definition - デバイス番号
    public static final int COM_DEVNO		= 0x00;
    /**
     * InitializeDevice switches on these values: FILE, TCP and BLUETOOTH open a transport, while
     * COM_DEVNO and IRDA_DEVNO are rejected with the parameter-error status.
     */
    public static final int FILE_DEVNO		= 0x02;
    public static final int TCP_DEVNO		= 0x03;
    public static final int IRDA_DEVNO		= 0x04;
    public static final int BLUETOOTH_DEVNO		= 0x05;

    /**
     * -1 matches no device constant, so InitializeDevice fails through its default branch until
     * the caller sets a number; Clear sets it back to -1.
     */
    public int DeviceNumber = -1;//bcp_Handle
    
    //* Issue mode for BcpPrint.getPrinterInfo method *//
    public static class BcpIssueMode {
        //* File issue mode *//
        public static final int FILE_ISSUE_MODE = 0;

        //* Asynchronous issue mode *//
        public static final int ASYNCHRONOUS_ISSUE_MODE = 1;

        //* Synchronouse issue mode *//
        public static final int SYNCHRONOUSE_ISSUE_MODE = 2;
    }

    /**
     * Asynchronous mode makes the TCP and Bluetooth watch threads start a callback thread and lets
     * SetTimeOutObject and SetNoActiveObject queue marker records. Clear sets the mode to
     * FILE_ISSUE_MODE, so a reused instance needs its mode set again.
     */
    public int iIssMode = BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE;
    /**
     * Values written here: 0 on reset, -1 when the watch thread is stopped or the file cannot be
     * opened, -2 on a timeout or a failed send or write, and -4 when WaitReceiveStatus1 times out
     * while blocks are still counted.
     */
    public int iStatus = 0;      // Status of last Issue
    /**
     * Reset to 0 by Clear, and by TransClear only when DeviceNumber is COM_DEVNO.
     */
    public int EventStatus = 0;

    /**
     * Holds the pending send list, the block being filled, the count of queued blocks, and the
     * receive text with its length. The send list object is also the lock for every change to the
     * send queue.
     */
    public TransBlockData mTransBlockData = new TransBlockData(0, new ArrayList<TRANSBLOCK>(), null, 0, "");
    /**
     * Filled by backupData and copied back by restoreData; while it is null, restoreData leaves
     * the live send data as it is.
     */
    public TransBlockData mRetryTransBlockData = null;

    /**
     * Null when the no-argument constructor is used; the callback threads check for null before
     * each call.
     */
    private IComStructCallBack m_CallBack=null;
    public int dwTimeOut = 0;// Timeout Time of Send: 0:off

    private int WriteTimeoutCnt = 0;
    private int dwWritten = 0;
    /**
     * While true, SendBlueCommData returns at once without sending, so queued blocks wait until
     * SetSleepThread(false); receiving goes on as before.
     */
    public boolean ThreadSleep = false;
    public int hCom = 0;  // Handle of COM or File
    /**
     * Set to true after each successful socket or Bluetooth send.
     */
    protected boolean bWritten = false;
    /**
     * Created by the connect methods and closed and set to null by CloseDevice, always under
     * mtxSocket.
     */
    protected SocketCommunication sck;	// Class Socket
    /**
     * Non-null only while a Bluetooth link is open. InitializeDevice skips opening when it is
     * already set, and the object is also the monitor for Send, Receive and Close.
     */
    protected BluetoothCommunication m_BlueComm = null;
    /**
     * The watch thread of the current transport; CloseDevice joins it only in the Bluetooth case.
     */
    protected Thread m_pThread;

    /**
     * Records produced by CheckReceiveStatus and by the marker methods, kept in arrival order and
     * guarded by mtxReceiveData.
     */
    protected ReceiveData mReceiveData = new ReceiveData(new ArrayList<RecObject>());
    /**
     * Receive-list counterpart of mRetryTransBlockData, filled by backupData.
     */
    protected ReceiveData mRetryReceiveData = null;

    /**
     * Run flag polled by every file, socket and Bluetooth watch loop through CheckThreadStatus. It
     * starts true, so the wait methods pass their thread check even before a device is opened.
     */
    protected final AtomicBoolean mThreadStatus = new AtomicBoolean(true);
    protected boolean ComReceiveWatchProc1_ThreadStatus = true;
    /**
     * A separate flag for the socket callback thread, so the socket watch thread can stop that
     * thread after its own loop ends and then join it.
     */
    protected boolean SocketReceiveWatchProc1_ThreadStatus = true;
	/**
	 * Latches the first receive failure on a socket so that only one NoActive record is queued per
	 * connection; the connect methods reset it.
	 */
	protected boolean sckErrorReported = false;
	/**
	 * Serialises Open, ReceiveTimer, Send and Close on sck between the caller and the watch
	 * thread.
	 */
	public LockObject mtxSocket = new ComStruct.LockObject(); 
    protected boolean srlErrorReported = false;
    public LockObject mtxSerial = new LockObject();
    /**
     * Guards RecBuffer and RecDataLength in mTransBlockData; the receive path holds it while
     * appending and parsing.
     */
    final LockObject mtxRecBuffer = new LockObject();
    /**
     * Guards every add, clear and head read of the receive record list.
     */
    private final LockObject mtxReceiveData = new LockObject();
    protected boolean bIrCOMMflg = false;
    protected boolean bFCOMM = false;
    /**
     * Opened by ConnectFile, written only by the file watch thread, and closed and set to null by
     * CloseDevice.
     */
    protected FileOutputStream mFS = null;
    /**
     * Makes Dispose run only once, including the call from finalize.
     */
    protected boolean flgDisposed = false;

    //* TCP connection string matching regex*//
    private static final String TCP_CON_MATCHING = "^TCP://(.+?):(\\d+)$";
    //* TCP default port *//
    private static final int TCP_DEFAULT_PORT = 5555;
        

    /**
     * Empty class whose instances are used only as monitors.
     */
    class LockObject{}

    /**
    * <pre>
    * for SocketSyncWatchProc1 class
    * Thread of Watch for Socket Device(TCP/IP)
    * </pre>
    */
    class SocketSyncWatchProc1 extends Thread {

        @Override
        public void run () {

            // Each pass of about 10 ms reads from the socket first, so status frames are parsed
            // even when nothing is queued, and then sends at most the head block. A failed send
            // sets iStatus to -2, but the loop keeps running until SetEndStatus.
            while ( CheckThreadStatus() ) {  // loop control
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ReceiveSocketData();
                // BCP I.F SEND
                synchronized (mTransBlockData.getpTransBlock()) {
                    // The size is read under the list lock; continue skips only the send, because
                    // the receive above has already run on this pass.
                    if (mTransBlockData.getpTransBlock().size() <= 0) continue;
                }
                
                if (!SendSocketData()) {
                    iStatus = -2;
                }

            } // while(1)
        }
    }

    /**
     * <pre>
     * for SocketUnSyncWatchProc1 class
     * Thread of Watch for Socket Device(TCP/IP)
     * </pre>
     */
    class SocketUnSyncWatchProc1 extends Thread {
        /**
         * The callback thread owned by this thread; it is stopped and joined after the loop below
         * ends.
         */
        Thread thdWatchProc;

        @Override
        public void run () {

            try {
                // Set before the child starts, so its loop condition holds from the first check;
                // it is cleared only after this thread's own loop has ended.
                SocketReceiveWatchProc1_ThreadStatus = true;
                thdWatchProc = new SocketReceiveWatchProc1();
                thdWatchProc.start();

            } catch (Exception e) {
                // If creating or starting the child throws, this thread returns without entering
                // its send and receive loop.
                return;
            }

            while(CheckThreadStatus()) {  // loop control
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ReceiveSocketData();
                // BCP I.F SEND
                synchronized (mTransBlockData.getpTransBlock()) {
                    if (mTransBlockData.getpTransBlock().size() <= 0) continue;
                }

                if (!SendSocketData()) {
                    iStatus = -2;
                }

            } // while(1)

            // Clearing the child's flag and then joining means this thread ends only after the
            // callback thread has left its loop.
            SocketReceiveWatchProc1_ThreadStatus = false;

            try {
                thdWatchProc.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    class SocketReceiveWatchProc1 extends Thread {
        /**
         * Holds the last head record seen; only whether it is null decides anything.
         */
        RecObject pObj = null;

        @Override
        public void run () {
            while(SocketReceiveWatchProc1_ThreadStatus) {  // loop control
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // GetHeadRecData leaves the record in place, so the callback repeats about every
                // 10 ms until something removes it, for example CheckRecStatus through
                // DellRecData.
                if( (pObj = GetHeadRecData()) != null && m_CallBack!=null) {
                    m_CallBack.ComStruct_BcpUnSyncMessage();
                }

            } // while(1)
        }

    }

    class FileWatchProcThread extends Thread {

        @Override
        public void start(){
            super.start();
        }

        @Override
        public void run () {

            // About every 10 ms, a non-empty send list is drained completely by WriteFileData; a
            // file has no receive side, so this thread adds no records.
            while(CheckThreadStatus()) {  // loop control

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (mTransBlockData.getpTransBlock()) {
                    if (mTransBlockData.getpTransBlock().size() <= 0) continue;
                }

                if (!WriteFileData()) {
                    iStatus = -2;
                }

            } // while(1)

        }

        /**
         * Writes blocks from the head until the list is empty. The head is read under the lock but
         * written outside it, so producers can keep appending, and it is removed only after a
         * successful write, so a failed write leaves it queued for the next pass.
         */
        private boolean WriteFileData(){
            while (mTransBlockData.getpTransBlock().size() > 0) {
                TRANSBLOCK pBufBlock ;

                synchronized (mTransBlockData.getpTransBlock()) {
                    pBufBlock = mTransBlockData.getpTransBlock().get(0);
                }

                try {
                    mFS.write(pBufBlock.pBlock, 0, pBufBlock.BlockSize);
                }catch(Exception ex){
                    return false;
                }

                synchronized (mTransBlockData.getpTransBlock()) {
                    // The size check covers TransClear emptying the list while the write was in
                    // progress.
                    if (mTransBlockData.getpTransBlock().size() > 0) {
                        mTransBlockData.getpTransBlock().remove(0); //Remove Head Data
                        mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
                    }
                }
            }
            return true;
        }
    }

    class BlueCommReceiveProcThread extends Thread{

        //* Thread status flag *//
        public final AtomicBoolean m_blueCommReceiveProcThreadClosed = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                Log.i("BlueCommReceiveProc", "-start-");
                // Runs until the Bluetooth watch thread sets the closed flag, invoking the
                // callback on every pass while a record sits at the head.
                while (!m_blueCommReceiveProcThreadClosed.get()) { //loop control
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if( GetHeadRecData() != null && m_CallBack !=null){
                    	m_CallBack.ComStruct_BcpUnSyncMessage();
                        Log.i("BlueCommReceiveProc", "-call ComStruct_BcpUnSyncMessage-");
                	}
                }
                Log.i("BlueCommReceiveProc", "-finish-");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BlueCommReceiveProc", "-error finish-" + e.getMessage());
            }
        }
    }

    class BlueCommWatchProcThread extends Thread{

        @Override
        public void start(){
            super.start();
        }

        @Override
        public void run(){
            Log.i("BlueCommWatchProc", "-start-");
            try {
                BlueCommReceiveProcThread m_blueCommReceiveProcThread;
                // Only asynchronous mode gets a callback thread; in other modes the reference
                // stays null and the shutdown block below is skipped by the same test.
                if( iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE ){

                    m_blueCommReceiveProcThread = new BlueCommReceiveProcThread();
                    m_blueCommReceiveProcThread.start();
                } else {
                    m_blueCommReceiveProcThread = null;
                }
                // Every pass receives, then sends, then sleeps 10 ms; SendBlueCommData returns
                // early when the queue is empty or sending is paused.
                while (CheckThreadStatus()) {  //loop control
                    ReceiveBlueCommData();
                    SendBlueCommData();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Setting the closed flag and then joining makes this thread outlive its callback
                // thread, so CloseDevice's join on this thread waits for both.
                if( iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE ){

                    m_blueCommReceiveProcThread.m_blueCommReceiveProcThreadClosed.set(true);
                    try {
                        m_blueCommReceiveProcThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("BlueCommWatchProc", "-finish-");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * Implemented by the owner to learn that a response or marker record is waiting; it is called
     * from the callback threads, not from the caller's thread.
     */
    public  interface IComStructCallBack extends EventListener {
        void ComStruct_BcpUnSyncMessage();
    }
    // Constructor
    public ComStruct(IComStructCallBack callback)
    {
        m_CallBack=callback;
        ListClear(); // Clear the receive data list
    }

    public ComStruct() {
        m_CallBack = null;
        ListClear();
    }
    /**
     * CloseDevice runs before Clear because Clear sets DeviceNumber to -1, and CloseDevice needs
     * the number to choose which transport to close.
     */
    public void Dispose() {
        if (!flgDisposed) {
            flgDisposed = true;
            CloseDevice();
            Clear();
        }
    }

    @Override
    protected void finalize() {
        Dispose();
    }
    
    
    /**
     * Returns the current block with its array enlarged by Size bytes, keeping the first BlockSize
     * bytes; BlockSize itself is left unchanged here. If the current block cannot take Size more
     * bytes, it is queued and a fresh one is started: with 1000 bytes used and Size 30, 1024 -
     * 1000 = 24 < 30, so a new block gets a 30-byte array.
     */
    public TRANSBLOCK GetTransBlock(int Size){
    	
    	// A request larger than COMMANDSIZE could never fit into one block, so it is refused.
    	if(COMMANDSIZE<Size){
    		return null;
    	}
    	
    	if(mTransBlockData.getpCurrentBlock() == null){
    		if(!GetTransBuffer()){
    			return null;
    		}
    	}else if((COMMANDSIZE-mTransBlockData.getpCurrentBlock().BlockSize)<Size){
    		if(!GetTransBuffer()){
    			return null;
    		}
    	}

        try {
            byte[] newBuffer = new byte[mTransBlockData.getpCurrentBlock().BlockSize+Size];
            // A freshly made block has no array yet, so there is nothing to copy.
            if(mTransBlockData.getpCurrentBlock().pBlock!=null) {
                System.arraycopy(mTransBlockData.getpCurrentBlock().pBlock, 0, newBuffer, 0, mTransBlockData.getpCurrentBlock().BlockSize);
            }
            mTransBlockData.getpCurrentBlock().pBlock=newBuffer;
        }catch(Exception ex){
            return null;
        }
    	return mTransBlockData.getpCurrentBlock();
    }
    /**
     * Builds the empty block before taking the lock, then appends any current block to the send
     * list, counts it and installs the new one; it returns false only if making the block throws.
     */
    public boolean GetTransBuffer(){
    	TRANSBLOCK pBufBlock = null;
    	try {
    		pBufBlock = new TRANSBLOCK();
    		pBufBlock.BlockSize = 0;
    	}catch(Exception ex){
    		return false;
    	}

        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpCurrentBlock() != null) {
                if (mTransBlockData.getpTransBlock().size() >= 0) {
                    mTransBlockData.getpTransBlock().add(mTransBlockData.getpCurrentBlock());
                    mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() + 1);
                }
            }
            mTransBlockData.setpCurrentBlock(pBufBlock);
            return true;
        }
    }
    
    /* check the status code sent from the printer*/
    public int CheckStatus(String status, int pFunc)
    {
    	//Function Code部への振り分けの変更
    	final int RESPONSE_FUNC_CODE = 0;
    	final int PROPERTY_FUNC_CODE = 2;
    	final int DIR_FUNC_CODE = 5;
    	final int STRSAVE_FUNC_CODE = 40;
    	final int STRDEL_FUNC_CODE = 41;
    	
    	int Status;
    	try{
    		// Reads the characters at indexes 2 and 3 as a decimal number: "0040..." gives 40 and
    		// returns 0, while "0012..." gives 12 and returns -1. Only a NumberFormatException is
    		// turned into -1.
    		Status = Integer.parseInt(status.substring(2, 4));
    	} catch ( NumberFormatException e ){
    		return -1;
    	}

    	switch(Status){
    	case RESPONSE_FUNC_CODE:
    	case PROPERTY_FUNC_CODE:
    	case DIR_FUNC_CODE:
    	case STRSAVE_FUNC_CODE:
    	case STRDEL_FUNC_CODE:
    		return 0;
    	default:
    		return -1;
    	}
    }
    /**
     * Queues the partly filled current block and clears it, so the next GetTransBlock starts a new
     * block; it returns true whether or not a block was pending.
     */
    public boolean FlushSendBuffer(){
    	if(mTransBlockData.getpCurrentBlock() != null){
            synchronized (mTransBlockData.getpTransBlock()) {
            	if(mTransBlockData.getpTransBlock().size()>=0){
            		mTransBlockData.getpTransBlock().add(mTransBlockData.getpCurrentBlock());
                    mTransBlockData.setpCurrentBlock(null);
                    mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() + 1);
        		}
        	return true;
        	}
    	}
    	return true;
    }
    
    /*--------------------------------------------------*/
    /*   Wait Handling Class Set Function               */
    /*--------------------------------------------------*/

    /**
     * <pre>
     * The Receiving Function is the standard.
     * </pre>
     *
     * @return boolean
     */
    public boolean WaitReceiveStatus1(){
        // Uses a 90000 ms limit, measured as time without any change in the send count.
        return WaitReceiveStatus1(90000);
    }

    /**
     * Waits until a new receive record arrives, or until TimeOut ms pass with TransBlockCount
     * unchanged; a TimeOut of 0 waits without limit and returns true once a record arrives. The
     * thread flag is checked first, so a stopped device fails at once with -1.
     */
    public boolean WaitReceiveStatus1(int TimeOut){
        int CurrentCount;
        int MaxCount = 0;
        int CurrentSendCount;
        iStatus = 0;
        if (!CheckThreadStatus()) {
            iStatus = -1;
            return false;
        }

        // Records already present are judged first: a non-zero CheckRecStatusEx result on the head
        // returns true at once, otherwise DellRecData empties the whole list, which normally ends
        // this loop after one pass.
        if (mReceiveData.getReceiveDataList().size() > 0) {
            int ReceiveSize = mReceiveData.getReceiveDataList().size();
            while (ReceiveSize != 0) {
                if (CheckRecStatusEx() != 0) {
                    return true;
                }
                DellRecData();
                ReceiveSize = mReceiveData.getReceiveDataList().size();
            }
            if (mReceiveData.getReceiveDataList().size() > 0) {
                MaxCount = mReceiveData.getReceiveDataList().size();
                CurrentCount = MaxCount;
            } else {
                CurrentCount = 0;
                MaxCount = 0;
            }
        } else {
            CurrentCount = 0;
            MaxCount = 0;
        }
        // The timer is reset whenever the count changes, so with TimeOut 90000 it expires only
        // after about 90.1 s in which no block was queued or sent.
        CurrentSendCount = mTransBlockData.getTransBlockCount();

        int TimeLoopCnt = 0;

        while(true){
            if (TimeOut != 0) {
                // Restart the timeout while blocks are still being sent
                if (CurrentSendCount != mTransBlockData.getTransBlockCount())
                {
                    TimeLoopCnt = 0;
                }
                CurrentSendCount = mTransBlockData.getTransBlockCount();

                if (TimeLoopCnt > TimeOut)
                {
                    break;
                }
            }

            // A list size that differs from the baseline means a response arrived.
            if(CurrentCount!=MaxCount)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (TimeOut!=0) TimeLoopCnt += 100;
            int TmpHandle = DeviceNumber;
            // Only a non-empty list updates CurrentCount, so the baseline of 0 changes as soon as
            // one record is added; the record stays in the list for the caller.
            if(mReceiveData.getReceiveDataList().size()>0){
                CurrentCount = mReceiveData.getReceiveDataList().size();
            }
        }

        // -2 if the send count was 0 when time ran out, -4 if blocks were still counted.
        if (TimeLoopCnt > TimeOut)
        {
            if (CurrentSendCount == 0)
            {
                iStatus = -2;
            }
            else
            {
                iStatus = -4;
            }
            return false;
        }
        return true;
    }

    public boolean WaitReceiveStatus2(){
        return WaitReceiveStatus2(90000);
    }

    /**
     * <pre>
     * Waits until all send blocks have been sent.
     * </pre>
     *
     * @return boolean<br/>
     * <pre>
     *   True    : Send queue is empty.
     *   False   : Send error or timeout occurred.
     * </pre>
     */
    public boolean WaitReceiveStatus2(int TimeOut){
        int CurrentLoopCnt;
        int TimeLoopCnt = 0;

        iStatus = 0;
        // TimeLoopCnt is reset whenever TransBlockCount changes, so the limit applies to time
        // without progress: with TimeOut 90000, a queue that shrinks once a minute never times
        // out.
        CurrentLoopCnt = mTransBlockData.getTransBlockCount();
        TimeLoopCnt = 0;
        while (mTransBlockData.getpTransBlock().size() > 0) {
            if (TimeLoopCnt < TimeOut){}else break;
            if (CurrentLoopCnt != mTransBlockData.getTransBlockCount()) {
                TimeLoopCnt = 0;
            }
            CurrentLoopCnt = mTransBlockData.getTransBlockCount();

            // A watch thread sets iStatus to -2 when a send fails, which ends this wait early.
            if (iStatus != 0) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            TimeLoopCnt += 100;
        }

        if (TimeLoopCnt >= TimeOut) {

            iStatus = -2;
            return false;
        }
        return true;
    }
    public boolean WaitReceiveStatus3(){
        // GetProperty
        return WaitReceiveStatus3(90000);
    }

    /**
     * <pre>
     * Waits for a response with status 40 or an error status.
     * </pre>
     *
     * @return boolean<br/>
     * <pre>
     *   True    : Response received.
     *   False   : Timeout occurred or the thread is not running.
     * </pre>
     */
    public boolean WaitReceiveStatus3(int TimeOut){
        int CurrentLoopCnt;
        int MaxCount;
        int TimeLoopCnt = 0;
        int CurrentSendCount;
        int iRetStatus;

        iStatus = 0;
        if (!CheckThreadStatus())
        {
            iStatus = -1;
            return false;
        }

        // Stale records are judged first: a head status of 40, or any status outside
        // CheckRecStatusEx3's success set, which comes back as -1, returns true. Any other success
        // status is discarded by clearing the list.
        if (mReceiveData.getReceiveDataList().size() > 0) {
            CurrentLoopCnt = mReceiveData.getReceiveDataList().size();
            while (CurrentLoopCnt != 0) {
                iRetStatus = CheckRecStatusEx3();
                if (iRetStatus == 40) {
                    return true;
                }
                if (iRetStatus == -1) {
                    return true;
                }
                DellRecData();
                CurrentLoopCnt = mReceiveData.getReceiveDataList().size();
            }
        }
        // The baseline is taken from what remains, normally 0.
        MaxCount = mReceiveData.getReceiveDataList().size();
        CurrentLoopCnt = MaxCount;
        CurrentSendCount = mTransBlockData.getTransBlockCount();
        TimeLoopCnt = 0;

        while(true){
            if (TimeOut != 0) {
                if (CurrentSendCount != mTransBlockData.getTransBlockCount())
                {
                    TimeLoopCnt = 0;
                }
                CurrentSendCount = mTransBlockData.getTransBlockCount();

                if (TimeLoopCnt > TimeOut)
                {
                    break;
                }
            }

            // When the size differs from the baseline, the head is judged: 40 or -1 ends the wait,
            // while any other result clears the list and resets the baseline to the new size, so
            // later arrivals are still noticed.
            if(CurrentLoopCnt!=MaxCount) {
                iRetStatus = CheckRecStatusEx3();
                if (iRetStatus == 40) {
                    break;
                }

                if (iRetStatus == -1) {
                    break;
                }

                DellRecData();
                MaxCount = mReceiveData.getReceiveDataList().size();
                CurrentLoopCnt = MaxCount;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (TimeOut!=0) TimeLoopCnt += 100;
            int TmpHandle=DeviceNumber;
            if(mReceiveData.getReceiveDataList().size()>0){
                CurrentLoopCnt = mReceiveData.getReceiveDataList().size();
            }
        }

        // A break on 40 or -1 leaves TimeLoopCnt within the limit, so only a real timeout returns
        // false with -2; the matching record stays in the list for the caller to read.
        if (TimeLoopCnt > TimeOut)
        {
            iStatus = -2;
            return false;
        }

        return true;
    }

    public boolean WaitReceiveStatus4(){
        return WaitReceiveStatus4(90000);
    }

    /**
     * <pre>
     * Waits for a response with status 41 or an error status.
     * </pre>
     *
     * @return boolean<br/>
     * <pre>
     *   True    : Response received.
     *   False   : Timeout occurred or the thread is not running.
     * </pre>
     */
    public boolean WaitReceiveStatus4(int TimeOut){
        // Works exactly like WaitReceiveStatus3, but the awaited status is 41.
        int CurrentCount;
        int MaxCount;
        int CurrentSendCount;
        int RetStatus;

        iStatus = 0;
        if (!CheckThreadStatus()) {
            iStatus = -1;
            return false;
        }

        if (mReceiveData.getReceiveDataList().size() > 0) {
            CurrentCount = mReceiveData.getReceiveDataList().size();
            while (CurrentCount != 0) {
                RetStatus =  CheckRecStatusEx3();
                if (RetStatus == 41) {
                    return true;
                }
                if (RetStatus == -1) {
                    return true;
                }
                DellRecData();
                CurrentCount = mReceiveData.getReceiveDataList().size();
            }
        }
        MaxCount = mReceiveData.getReceiveDataList().size();
        CurrentCount = MaxCount;
        CurrentSendCount = mTransBlockData.getTransBlockCount();

        int TimeLoopCnt = 0;

        while(true){
            if (TimeOut != 0) {
                if (CurrentSendCount != mTransBlockData.getTransBlockCount())
                {
                    TimeLoopCnt = 0;
                }
                CurrentSendCount = mTransBlockData.getTransBlockCount();

                if (TimeLoopCnt > TimeOut)
                {
                    break;
                }
            }
            if(CurrentCount!=MaxCount){
                RetStatus =  CheckRecStatusEx3();
                if (RetStatus == 41) {
                    break;
                }
                if (RetStatus == -1) {
                    break;
                }
                DellRecData();
                MaxCount = mReceiveData.getReceiveDataList().size();
                CurrentCount = MaxCount;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (TimeOut!=0) TimeLoopCnt += 100;
            int TmpHandle = DeviceNumber;
            if (mReceiveData.getReceiveDataList().size() > 0) {
                CurrentCount = mReceiveData.getReceiveDataList().size();
            }
        }
        if(TimeLoopCnt>TimeOut){
            iStatus=-2;
            return false;
        }
        return true;
    }

    public boolean WaitReceiveStatus5(){
        return WaitReceiveStatus5(90000);
    }

    /**
     * Succeeds as soon as the receive list holds any record, whatever its status. An existing
     * record returns true at once; otherwise the list is polled every 100 ms until its size is
     * non-zero or TimeOut ms pass without a change in TransBlockCount.
     */
    public boolean WaitReceiveStatus5(int TimeOut){

        int CurrentCount;
        int MaxCount;
        int CurrentSendCount;

        iStatus = 0;

        if (!CheckThreadStatus()) {
            iStatus = -1;
            return false;
        }
        int ReceiveSize = mReceiveData.getReceiveDataList().size();
        if (ReceiveSize > 0) {
            return true;
        }
        CurrentCount = 0;
        MaxCount = 0;
        CurrentSendCount = mTransBlockData.getTransBlockCount();

        int TimeLoopCnt = 0;
        while(true){
            if (TimeOut != 0) {
                if (CurrentSendCount != mTransBlockData.getTransBlockCount())
                {
                    TimeLoopCnt = 0;
                }
                CurrentSendCount = mTransBlockData.getTransBlockCount();

                if (TimeLoopCnt > TimeOut)
                {
                    break;
                }
            }
            if(CurrentCount!=MaxCount)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (TimeOut!=0) TimeLoopCnt += 100;
            int TmpHandle=DeviceNumber;
            // Unlike the other waits, the size is taken every pass, so the loop ends on the first
            // record seen.
            CurrentCount = mReceiveData.getReceiveDataList().size();
        }
        if(TimeLoopCnt>TimeOut){
            iStatus=-2;
            return false;
        }
        return true;
    }

    /***********************************************************/
    // Initialize Function                           
    /***********************************************************/
    public boolean InitializeDevice(String Target, LongRef pStatus,
                                    int wrttingMode) {
        //* Initial *//
        pStatus.setLongValue(0);
        // pStatus and iStatus are reset before any check, so even a rejected call discards the
        // buffered response text below.
        iStatus = 0;

        // Reset under mtxRecBuffer because a watch thread that is still running may be appending
        // to it.
        synchronized (mtxRecBuffer) {
            mTransBlockData.setRecDataLength(0);
        	mTransBlockData.setRecBuffer("");
        }
       

        //* Check parameter *//
        if ((Target == null) || (Target.equals(""))) {
            pStatus.setLongValue(-2146826188);
            return false;
        }

        //* Connection process for each device type *//
        switch (DeviceNumber) {
            case COM_DEVNO:
                pStatus.setLongValue(-2146826188);
                return false;
            case BLUETOOTH_DEVNO:
                // When a Bluetooth link already exists, nothing is reopened and the call succeeds,
                // keeping the first connection.
                if (m_BlueComm == null) {
                    // The address is taken from just after the first colon up to index 27; after
                    // the 10-character "Bluetooth:" prefix that is exactly 17 characters, and
                    // anything past index 27 is ignored.
                    if (Target.length() < 27) {
                        pStatus.setLongValue(-2146826188);
                        Log.e(getClass().getName(), "portName length error");
                        return false;
                    }

                    // The prefix is compared without regard to case, unlike the TCP and FILE
                    // prefixes.
                    if (Target.substring(0, 10).compareToIgnoreCase("Bluetooth:") != 0) {
                        pStatus.setLongValue(-2146826188);
                        Log.e(getClass().getName(), "deviceName error");
                        return false;
                    }

                    //* Create Bluetooth control class *//
                    m_BlueComm = new BluetoothCommunication();
                    //* Device address setting *//
                    String address = Target.substring(Target.indexOf(":") + 1, 27);
                    //* Bluetooth connection process *//
                    try {
                        m_BlueComm.Open(address);
                    } catch (BluetoothControlException e) {
                        Log.e(getClass().getName(), e.getMessage());
                        e.printStackTrace();
                        pStatus.setLongValue(-2146827288);
                        m_BlueComm = null;
                        return false;
                    }
                    try {
                        // The flag is set true before start, so the thread's first
                        // CheckThreadStatus does not see a false left by an earlier CloseDevice.
                        m_pThread = new BlueCommWatchProcThread();
                        SetStartStatus();// A variable of flag
                        m_pThread.start();
                    } catch (Exception e4) {
                        // When starting fails, the flag is cleared and the link closed; m_BlueComm
                        // is set to null so a later call opens a new link.
                        try {
                            SetEndStatus();
                            m_BlueComm.Close();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        e4.printStackTrace();
                        Log.e(getClass().getName(), "BlueCommWatchProcThread error");
                        m_BlueComm = null;
                        pStatus.setLongValue(-2146827288);
                        return false;
                    }
                }
                break;
            case TCP_DEVNO:
                if (Target.length() < 7) {
                    pStatus.setLongValue(-2146826188);
                    Log.e(getClass().getName(), "portName length error");
                    return false;
                }

                if (Target.substring(0, 4).compareTo("TCP:") != 0) {
                    pStatus.setLongValue(-2146826188);
                    Log.e(getClass().getName(), "portName length error");
                    return false;
                }
                // Asynchronous mode gets the watch thread that also runs a callback thread; the
                // synchronous and file issue modes both use the plain socket watch thread.
                if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
                    if(!ConnectUnSyncSocket(Target)) {
                    pStatus.setLongValue(-2146827288);
                    Log.e(getClass().getName(), "ConnectUnSyncSocket error");
                    return false;
                }
                } else {
                    if (!ConnectSyncSocket(Target)) {
                        pStatus.setLongValue(-2146827288);
                        Log.e(getClass().getName(), "ConnectSyncSocket error");
                        return false;
                    }
                }
                break;

            // The text after "FILE:" is the file path, and the length test requires it to be at
            // least one character; a non-zero wrttingMode appends, while zero truncates.
            case FILE_DEVNO: {
                if (Target.length() < 6) {
                    pStatus.setLongValue(-2146826188);
                    return false;
                }
                if (!Target.substring(0, 5).equals("FILE:")) {
                    pStatus.setLongValue(-2146826188);
                    return false;
                }

                if (!ConnectFile(Target.substring(5, Target.length()), wrttingMode)) {
                    pStatus.setLongValue(-2146827288);
                    return false;
                }
                break;
            }
            case IRDA_DEVNO:
                pStatus.setLongValue(-2146826188);
                return false;

            default:
                pStatus.setLongValue(-2146827288);
                return false;
        }
        return true;
    }

    /*--------------------------------------------------*/
    /*   Set Flag off Handle to NULL                    */
    /*--------------------------------------------------*/
    public void Clear(){// ClearDevice
        // Resets the send side, receive text, device number, mode and counters without closing
        // anything, which is why Dispose calls CloseDevice first.
        if (mTransBlockData.getpCurrentBlock() != null) {
            mTransBlockData.setpCurrentBlock(null);
        }

        mTransBlockData.getpTransBlock().clear();
        synchronized (mtxRecBuffer) {
            mTransBlockData.setRecBuffer("");
            mTransBlockData.setRecDataLength(0);
        }
        DeviceNumber = -1;// bcp_Handle
        // After Clear the mode is file issue, not the asynchronous default the field starts with.
        iIssMode = BcpIssueMode.FILE_ISSUE_MODE;
        mTransBlockData.setTransBlockCount(0);
        iStatus = 0;
        EventStatus = 0;
        dwTimeOut = 0;
    }
    
    public boolean CloseDevice( ) {

        // Buffers are cleared before and after stopping the threads: the first pass keeps queued
        // blocks from being sent, the 10 ms sleep matches one watch-loop period, and the second
        // pass drops anything a thread added in its last iteration.
        ListClear();// ReceiveData ClearList
        TransClear();// clear all Lists & buffers, TransBlockData ClearData
        SetEndStatus(); // Thread EndStatus

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ListClear();

        TransClear();
        
        switch(DeviceNumber){

        // Only this case joins the watch thread before closing; Close runs under the m_BlueComm
        // monitor, which is the same lock the thread used while sending and receiving.
        case BLUETOOTH_DEVNO:
            if (m_BlueComm != null) {
                if( m_pThread != null ) {
                    try {
                        m_pThread.join();
                        m_pThread = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (m_BlueComm) {
                    try {
                        m_BlueComm.Close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                m_BlueComm = null;
                }
            break;

        // Close runs under mtxSocket, so it cannot interleave with a ReceiveTimer or Send from the
        // watch thread, which is not joined. Any exception, including the one a repeated close
        // raises when sck is already null, is swallowed.
        case TCP_DEVNO:// Port.Close
             try {
                synchronized (mtxSocket) {
                    sck.Close();// Socket.Close
                    sck = null;
                    }
                } catch (Exception e) {
                }
            break;

        case FILE_DEVNO:// FileStream.Close
            if (mFS != null) {
                try {
                    mFS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mFS = null;
            }
            break;

        case COM_DEVNO:
            break;

        default:
            break;
        }
        // Every path returns true; failures while closing are only printed.
        return true;
    }
    
    /*--------------------------------------------------*/
    /*   Thread status end(Close)                       */
    /*--------------------------------------------------*/
    protected void SetEndStatus() {
        // Every watch loop polls this flag and leaves within about one 10 ms sleep; the callback
        // threads have their own flags and are stopped by their parent threads.
        mThreadStatus.set(false);
    }

    /*--------------------------------------------------*/
    /*   Thread status Start(Open)                      */
    /*--------------------------------------------------*/
    protected void SetStartStatus() {
        mThreadStatus.set(true);
    }
    
    /*--------------------------------------------------*/
    /*   Thread Status                                  */
    /*--------------------------------------------------*/
    protected boolean CheckThreadStatus(){
    	return mThreadStatus.get();
    }
    /*--------------------------------------------------*/
    /*   set Thread sleep                               */
    /*--------------------------------------------------*/
    protected void SetSleep(boolean sleep){
    	ThreadSleep = sleep;
    }
    
    /*--------------------------------------------------*/
    /*   Receive data object clear class                     */
    /*--------------------------------------------------*/
    public void ListClear(){
    	synchronized (mtxReceiveData) {
    		mReceiveData.getReceiveDataList().clear();
    	}
    }

    /*--------------------------------------------------*/
    /*   Remove a substring                             */
    /*--------------------------------------------------*/
    private static String StrRemove(String str, int start, int len) {
        // Remove SubString
        return (str.substring(0, start) + str.substring(start + len));
    }
    
    /*--------------------------------------------------*/
    /*   Check Response(PJLStatus) Data                 */
    /*--------------------------------------------------*/
    protected boolean CheckReceiveStatus(){

        // Scans the receive text for status frames, turns each one into a 13-character record on
        // the receive list and cuts it out of the text. Characters that form no frame are stepped
        // over, not removed, so they stay in the buffer and still count in RecDataLength.
        String str = null;
        StringRef ResStr = new StringRef("");
        int RecBufferPos;
        int StxPos;

        // An issue mode of 99 skips parsing and leaves the received text as it is.
        if(iIssMode==99){
        	return true;
        }
        RecBufferPos = 0;
        while(true){
        	// Fewer than five characters from the scan position cannot hold even a short frame;
        	// the test is repeated under the lock because the length may change between the two
        	// checks.
        	if((mTransBlockData.getRecDataLength()-RecBufferPos)<5) break;
        	try{
                synchronized (mtxRecBuffer) {

                    if((mTransBlockData.getRecDataLength()-RecBufferPos)<5) break;
                    // Searches for the character with code 0x02 from the scan position; if there
                    // is none, no further frame can begin and parsing ends with true.
                    StxPos = mTransBlockData.getRecBuffer().indexOf(2,RecBufferPos);// Command Start Char =STX
                	if(StxPos == -1){
                		return true;
                	}
                	
                    // Response 
                    if(mTransBlockData.getRecBuffer().length()>=(StxPos+12)
                    && StxPos>0
                    && mTransBlockData.getRecBuffer().charAt(StxPos-1)==1)
                    {
                        // A long frame is 13 characters starting at the 0x01 just before the 0x02;
                        // the length test above already guarantees all 13 are present.
                        ResStr.setStringValue(mTransBlockData.getRecBuffer().substring( StxPos-1, Math.min( mTransBlockData.getRecBuffer().length(), StxPos-1+13) ));// Get Response Status
                        if(ResStr.getStringValue().length()>=13)
                        {
                            // Another 0x01 inside the candidate means this 0x02 does not begin a
                            // complete long frame, so scanning resumes just after it.
                            if(ResStr.getStringValue().indexOf(1,1)!= -1)
                            {// BCP can not deal with special character 01H
                                RecBufferPos = StxPos + 1;
                                continue;
                            }
                            else
                            {
                            	// Accepted layout: index 4 is '1' or '2' and indexes 9 to 12 are
                            	// 0x03, 0x04, CR and LF. The frame is stored whole and removed
                            	// without advancing RecBufferPos, so a frame that follows at the
                            	// same place is found next.
                            	if( (ResStr.getStringValue().charAt(4) == '1' ||  ResStr.getStringValue().charAt(4) == '2')
                            		 && ResStr.getStringValue().charAt(9) == 0x3
                                     && ResStr.getStringValue().charAt(10) == 0x4
                                     && ResStr.getStringValue().charAt(11) == 0xD 
                                     && ResStr.getStringValue().charAt(12) == 0xA  
                                     ){
                            		RecObject pRec = new RecObject();
                            		pRec.SetRecDataEx(-2146827186,ResStr.getStringValue(),13);// Send Data to ReceiveData List
                                    AddRecData( pRec);
                                    mTransBlockData.setRecBuffer(StrRemove( mTransBlockData.getRecBuffer(), StxPos-1,13));// Remove Status Bytes
                                    // The length drops by the 13 removed characters; Math.min
                                    // keeps it from going below zero.
                                    mTransBlockData.setRecDataLength( mTransBlockData.getRecDataLength() - Math.min( mTransBlockData.getRecDataLength(), 13) );// Fix Data size
                                    continue;
                            	}
                            }
                        }
                    }

                    // Response 
                    if(mTransBlockData.getRecBuffer().length()>=(StxPos+5))
                    {
                        // Short frame: five characters from the 0x02, with the result code at
                        // offset 3 and a function code of 1 to 5 at offset 4. The code's character
                        // value is printed as two hex digits, so value 3 becomes "03".
                        str = String.format( "%1$02X", Integer.valueOf(mTransBlockData.getRecBuffer().charAt(StxPos+3)) );// RC -> 2Hex Chars
                        // Only pairs made of two decimal digits, or "0A" to "0F", are accepted;
                        // any other value, or a function code outside 1 to 5, yields an empty
                        // result, and the frame is left in place.
                        if( (str.charAt(0)>='0' && str.charAt(0)<='9' && str.charAt(1)>='0' && str.charAt(1)<='9')
                            || (str.charAt(0)=='0' && str.charAt(1)>='A' && str.charAt(1)<='F')
                          )
                        {
                        	if(mTransBlockData.getRecBuffer().charAt(StxPos+4)>=1
                        	&& mTransBlockData.getRecBuffer().charAt(StxPos+4)<=5){//Function Code
                        		// Mode 0 maps the hex code to a status, so "03" becomes "11", and
                        		// the format below wraps it as "0011000000000", the same
                        		// 13-character length as a long frame. CheckRecStatus and its
                        		// variants therefore read status 0 from the first two characters,
                        		// while CheckStatus reads "11" at indexes 2 and 3.
                        		ConvertStatus(
                        			    str,
                        			    ResStr,
                        			    0);
                        		ResStr.setStringValue(String.format("00%1$s000000000", ResStr.getStringValue()));
                        	}else{
                        		ResStr.setStringValue("");
                        	}
                            // Response Status Code / Function  / DirectionCode

                        }else{
                        	ResStr.setStringValue("");
                        }

                        if(ResStr.getStringValue().length()>0){
                    		RecObject pRec = new RecObject();
                    		pRec.SetRecDataEx(-2146827186,ResStr.getStringValue(),13);// Send Data to ReceiveData List
                            AddRecData( pRec);
                            // Only the five frame characters, from the 0x02 onward, are cut out;
                            // anything before them stays.
                            mTransBlockData.setRecBuffer( StrRemove( mTransBlockData.getRecBuffer(), StxPos, 5 ) );// Remove Status Bytes
                            mTransBlockData.setRecDataLength( mTransBlockData.getRecDataLength() - Math.min( mTransBlockData.getRecDataLength(), 5) );// Fix Data size
                            continue;
                        }
                    }
                    // No frame starts at this position, so the scan moves one character forward to
                    // look for the next 0x02.
                    RecBufferPos++;
                }
        	} catch( Exception e ) {
        		e.printStackTrace();
                // Any exception while parsing, such as an index outside the text, stops the scan
                // and makes the receive call report failure.
                return false;
            }
            
        }
        return true;
    }

    // Map a status code; NC_Status selects the direction of the mapping (0 or 1)
    private boolean ConvertStatus(String ChkCode, StringRef ConvCode, int NC_Status) {
        // Unlisted codes pass through unchanged in both modes, and a mode other than 0 or 1
        // returns false with ConvCode already set to ChkCode.
        ConvCode.stringValue = ChkCode;
        switch( NC_Status )
        {
            case 0:
                if( ChkCode.compareTo( "00" )== 0 )
                    ConvCode.stringValue = "00";
                else if( ChkCode.compareTo( "01" )== 0 )
                    ConvCode.stringValue = "01";
                else if( ChkCode.compareTo( "02" )== 0 )
                    ConvCode.stringValue = "06";
                else if( ChkCode.compareTo( "03" )== 0 )
                    ConvCode.stringValue = "11";
                else if( ChkCode.compareTo( "04" )== 0 )
                    ConvCode.stringValue = "13";
                else if( ChkCode.compareTo( "05" )== 0 )
                    ConvCode.stringValue = "15";
                else if( ChkCode.compareTo( "06" )== 0 )
                    ConvCode.stringValue = "17";
                else if( ChkCode.compareTo( "07" )== 0 )
                    ConvCode.stringValue = "18";
                else if( ChkCode.compareTo( "08" )== 0 )
                    ConvCode.stringValue = "50";
                else if( ChkCode.compareTo( "09" )== 0 )
                    ConvCode.stringValue = "51";
                else if( ChkCode.compareTo( "10" )== 0 )
                    ConvCode.stringValue = "40";
                else if( ChkCode.compareTo( "0A" )== 0 )
                    ConvCode.stringValue = "36";
                else if( ChkCode.compareTo( "0B" )== 0 )
                    ConvCode.stringValue = "02";
                else if( ChkCode.compareTo( "0C" )== 0 )
                    ConvCode.stringValue = "07";
                else if( ChkCode.compareTo( "0D" )== 0 )
                    ConvCode.stringValue = "09";
                else if( ChkCode.compareTo( "0E" )== 0 )
                    ConvCode.stringValue = "54";
                else if(ChkCode.compareTo( "14" )==0)
                	ConvCode.stringValue = "04";
                else
                    ConvCode.stringValue = ChkCode;
                break;
            // For every listed pair, mode 1 is the inverse of mode 0: mode 0 maps "0B" to "02",
            // and mode 1 maps "02" back to "0B". Only mode 0 is used here, by CheckReceiveStatus.
            case 1:
                if( ChkCode.compareTo( "00" )== 0 )
            	ConvCode.stringValue = "00";
                else if(ChkCode.compareTo( "01" )==0)// H=01
                    ConvCode.stringValue = "01";
                else if(ChkCode.compareTo( "02" )==0)// H=0B
                    ConvCode.stringValue = "0B";
                else if(ChkCode.compareTo( "04" )==0)// H=14
                    ConvCode.stringValue = "14";
                else if(ChkCode.compareTo( "06" )==0)// H=02
                	ConvCode.stringValue = "02";
                else if(ChkCode.compareTo( "07" )==0)// H=0C
                    ConvCode.stringValue = "0C";
                else if(ChkCode.compareTo( "09" )==0)// H=0D
                    ConvCode.stringValue = "0D";
                else if(ChkCode.compareTo( "11" )==0)// H=03
                    ConvCode.stringValue = "03";
                else if(ChkCode.compareTo( "13" )==0)// H=04
                    ConvCode.stringValue = "04";
                else if(ChkCode.compareTo( "15" )==0)// H=05
                    ConvCode.stringValue = "05";
                else if(ChkCode.compareTo( "17" )==0)// H=06
                    ConvCode.stringValue = "06";
                else if(ChkCode.compareTo( "18" )==0)// H=07
                    ConvCode.stringValue = "07";
                else if(ChkCode.compareTo( "36" )==0)// H=0A
                    ConvCode.stringValue = "0A";
                else if(ChkCode.compareTo( "40" )==0)// H=10
                    ConvCode.stringValue = "10";
                else if(ChkCode.compareTo( "50" )==0)// H=08
                    ConvCode.stringValue ="08";
                else if(ChkCode.compareTo( "51" )== 0)// H=09
                    ConvCode.stringValue = "09";
                else if(ChkCode.compareTo( "54" )== 0)// H=0E
                	ConvCode.stringValue = "0E";
                else
                	ConvCode.stringValue = ChkCode;
                break;
            default:
            	return false;
        }
        return true;
    }

    /**
     * Returns 0 when the first two characters parse as one of the listed decimal statuses, and -1
     * otherwise, including for text that is not a number: "40..." gives 0 and "12..." gives -1.
     * The list is CheckRecStatusEx's success set in decimal (27, 29, 55, 60 and 63 are 0x1B, 0x1D,
     * 0x37, 0x3C and 0x3F) plus 38, 45, 46 and 47.
     */
    public int CheckWatchStatus(String status) {
        int RetStatus = -1;
        try {
            int Status = Integer.parseInt(status.substring(0, 2));
            switch (Status) {
                case 0:
                case 2:
                case 5:
                case 27:
                case 29:
                case 38:
                case 55:
                case 60:
                case 63:
                case 40:
                case 41:
                case 45:
                case 46:
                case 47:
                    break;
                default:
                    return RetStatus;
            }
            RetStatus = 0;
        } catch (NumberFormatException e) {
        }
        return RetStatus;
    }
    
    /*--------------------------------------------------*/
    /*   Add Received data object                       */
    /*--------------------------------------------------*/
    protected void AddRecData(RecObject Structure){
    	synchronized (mtxReceiveData) {
    		mReceiveData.getReceiveDataList().add(Structure);
    	}
    }
    /*--------------------------------------------------*/
    /*   Delete Received data oject                     */
    /*--------------------------------------------------*/
    public void DellRecData(){
    	// Clears the whole list, not just the head, so records queued behind the head are dropped
    	// as well; the wait loops use this to discard stale responses.
    	synchronized (mtxReceiveData) {
    		if(mReceiveData.getReceiveDataList().size()!=0){
    			mReceiveData.getReceiveDataList().clear();
    		}
    	}
    }
    /*--------------------------------------------------*/
    /*   Receive data object head receive response data */
    /*--------------------------------------------------*/
    public RecObject GetHeadRecData(){
    	// Returns the head record itself without removing it, or null for an empty list.
    	synchronized (mtxReceiveData) {
    		if(mReceiveData.getReceiveDataList().size()!=0){
    			return mReceiveData.getReceiveDataList().get(0);
    		}
    	}
    	return (RecObject) null;
    }

    /*--------------------------------------------------*/
    /*   Receive data object head data delete,receive error code  */
    /*--------------------------------------------------*/
    public int CheckRecStatus(StringRef ResponseData,LongRef pStatus){
    	// Reads the head record, then clears the whole list, and returns 0 for a success status or
    	// the parsed status otherwise, with -1 for text that is not a number. Without a record it
    	// reports a timeout and returns -1; pStatus gets one code for any received response and
    	// another for none.
    	int RetStatus;
    	RecObject pRecObj;
    	StringRef ResponseStatus = new StringRef("");
        pRecObj = GetHeadRecData();
        if(pRecObj != null){
             pRecObj.GetRecData(ResponseStatus);

             DellRecData();// Clear Receive Data
             try{
            	 RetStatus = Integer.parseInt(ResponseStatus.stringValue.substring(0, 2));
             } catch ( NumberFormatException e ){
            	 RetStatus = -1;
             }
             
             // The status is parsed as decimal text, so a label such as 0x1B matches a record that
             // starts with "27".
             switch(RetStatus){
            	  case 0:
            	  case 2:
            	  case 5:
            	  case 0x1B:
            	  case 0x1D:
            	  case 0x37:
            	  case 0x3C:
            	  case 0x3F:
            	  case 40:
                  case 41:
            		  if(ResponseData!=null)
                          ResponseData.setStringValue(ResponseStatus.getStringValue());
                      pStatus.setLongValue(-2146827186);
                      return 0;//SUCCESS
            	  default:
            		  if(ResponseData!=null)
                          ResponseData.setStringValue(ResponseStatus.getStringValue());
                      pStatus.setLongValue(-2146827186);
                      return RetStatus;
             }
        } else {// Not Receive Response , its timeout!
            if(ResponseData!=null)
                ResponseData.setStringValue(ResponseStatus.getStringValue());

            pStatus.setLongValue(-2146827187);// Timeout -1
            return -1;
        }
    }
    /*--------------------------------------------------*/
    /*   Clear All Lists & buffer                       */
    /*--------------------------------------------------*/
    public boolean TransClear(){
        // Clears under the send-list lock; a watch thread already sending the head block finishes
        // that send, and its later size check keeps it from removing anything from the emptied
        // list.
        boolean bFunc = true;
        //Clear All Lists & buffers
        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpCurrentBlock() != null) {
                mTransBlockData.setpCurrentBlock(null);
            }
            mTransBlockData.getpTransBlock().clear();
            mTransBlockData.setpCurrentBlock(null);

            synchronized (mtxRecBuffer) {
                mTransBlockData.setRecBuffer("");
                mTransBlockData.setRecDataLength(0);
            }
            mTransBlockData.setTransBlockCount(0);

            // EventStatus is reset here only for the COM device.
            if (DeviceNumber == ComStruct.COM_DEVNO) {
                EventStatus = 0;
            }
            return bFunc;
        }
    }

    /*--------------------------------------------------*/
    /*   Check Received data 2 (Status and ComErr)      */
    /*--------------------------------------------------*/
    public int CheckRecStatusEx(){
    	// Judges the head without removing it: -1 for no record or text that is not a number, 0
    	// for the success set, and otherwise the two-digit status itself.
    	int RetStatus;
    	RecObject pRecObj = null;
    	StringRef ResponseStatus = new StringRef("");
        pRecObj = GetHeadRecData();
        if(pRecObj == null) return -1;
        else pRecObj.GetRecData( ResponseStatus );

        try{
       	 RetStatus = Integer.parseInt(ResponseStatus.stringValue.substring(0, 2));
        } catch ( NumberFormatException e ){
       	 RetStatus = -1;
        }
         
        switch(RetStatus){
	         case 0:
	         case 2:
	         case 5:
	         case 0x1B:
	         case 0x1D:
	         case 0x37:
	         case 0x3C:
	         case 0x3F:
             case 40:
             case 41:
        		 	return 0;//SUCCESS
    	 default:
    		 	return RetStatus;
        }
    }

    /* -------------------------------------------- */
    /*       Check Received data 3 (Status)         */
    /* -------------------------------------------- */
    public int  CheckRecStatusEx3(){
    	// -2 for an empty list, the status itself for the success set so that callers can tell 40
    	// from 41, and -1 for any other status or text that is not a number.
    	int RetStatus;
    	RecObject pRecObj = null;
    	StringRef ResponseStatus = new StringRef("");
        pRecObj = GetHeadRecData();
        if(pRecObj == null) return -2;
        else pRecObj.GetRecData( ResponseStatus );

        try{
       	 RetStatus = Integer.parseInt(ResponseStatus.stringValue.substring(0, 2));
        } catch ( NumberFormatException e ){
       	 RetStatus = -1;
        }
        
        switch(RetStatus){
	         case 0:
	         case 2:
	         case 5:
	         case 0x1B:
	         case 0x1D:
	         case 0x37:
	         case 0x3C:
	         case 0x3F:
             case 40:
             case 41:
        		 return RetStatus;
    	 default:
    		 return -1;
        }
    }
    
    /* -------------------------------------------- */
    /*       Check Received data 4 (Status)         */
    /* -------------------------------------------- */
    public int  CheckRecStatusEx4(){
    	// Returns the head's two-digit status unfiltered: -2 for an empty list and -1 for text
    	// that is not a number.
    	RecObject pRecObj = null;
    	StringRef ResponseStatus = new StringRef("");
        pRecObj = GetHeadRecData();
        if(pRecObj == null) return -2;
        else pRecObj.GetRecData( ResponseStatus );

        int status;
        try{
        	status = Integer.parseInt(ResponseStatus.stringValue.substring(0, 2));
        } catch ( NumberFormatException e ){
        	status = -1;
        }
       	return status;
    }

    /**
     * In asynchronous mode, queues a marker record with a timeout code and no text, which wakes
     * the callback thread; in other modes it does nothing.
     */
    public void SetTimeOutObject(){
        if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {

            RecObject mRO = new RecObject();
            mRO.SetRecDataEx(-2146827285, null, 0);
            AddRecData(mRO);
        }
    }

    /**
     * Queued by ReceiveSocketData on the first receive failure of a connection; CheckRecStatus
     * puts the same code into pStatus when no record exists.
     */
    public void SetNoActiveObject(){
        if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {

            RecObject mRO = new RecObject();
            mRO.SetRecDataEx(-2146827187, null, 0);
            AddRecData(mRO);
        }
    }
    public void SetSleepThread(boolean SleepFlag) {
        SetSleep(SleepFlag);
    }

    public boolean GetSleepThread() {
        return  ThreadSleep;
    }

    private Boolean ConnectSyncSocket(String IPAddress) {

        String address = "";
        String port = "";
        int tcpport;
        Matcher m;

        try {
            m = Pattern.compile(TCP_CON_MATCHING)
                    .matcher(IPAddress);
            if (m.find()) {
                address = m.group(1);
                port = m.group(2);
            } else {
                return false;
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        try {
            tcpport = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Because the regex requires digits, the default port applies only when the number
            // overflows an int, such as 99999999999.
            tcpport = TCP_DEFAULT_PORT;
        }

        sck = new SocketCommunication();

        try{
            boolean blnA=false;
            synchronized(mtxSocket){
                // Opening under mtxSocket keeps it from overlapping a Close from CloseDevice.
                blnA = sck.Open(address, tcpport);
            }
            // Resetting the latch lets the next receive failure on this connection queue one
            // NoActive record.
            sckErrorReported = false;
            if(!blnA){
                return false;
            } else {
                m_pThread = new SocketSyncWatchProc1();
                // The flag is set true before start, so a false left by an earlier CloseDevice
                // does not end the new loop at once.
                SetStartStatus();
                m_pThread.start();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Parses and opens the socket exactly as ConnectSyncSocket does; only the watch thread
     * differs, because this one also runs the callback thread.
     */
    private boolean ConnectUnSyncSocket(String IPAddress) {

        String address = "";
        String port = "";
        int tcpport;
        Matcher m;

        try {
            m = Pattern.compile(TCP_CON_MATCHING)
                    .matcher(IPAddress);

            if (m.find()) {
                address = m.group(1);
                port = m.group(2);
            } else {
                return false;
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        try {
            tcpport = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            tcpport = TCP_DEFAULT_PORT;
        }

        sck = new SocketCommunication();

        try{
            boolean blnA=false;
            synchronized(mtxSocket){
                blnA = sck.Open(address, tcpport);
            }
            sckErrorReported = false;

            if(!blnA){
                return false;
            } else {
                m_pThread = new SocketUnSyncWatchProc1();
                SetStartStatus();// A variable of flag
                m_pThread.start();
            }

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }
    /**
     * <pre>
     * Receiving data from Socket and checking
     * </pre>
     *
     */
    private Boolean ReceiveSocketData(){

        int ReceivedSize;
        byte[] Buffer = new byte[5000];// Receive Buffer
        int AvailableLength;
        // The text buffer is capped at 4096 characters and each read at 1024: with 3500 buffered,
        // min(596, 1024) asks for 596 bytes, and at 4096 nothing is read on this pass.
        AvailableLength = Math.min(4 * 1024 - mTransBlockData.getRecDataLength(), 1024);
        if ((AvailableLength != 0))
        {
            try {
                synchronized (mtxSocket) {
                    // A negative result is returned as a plain failure, while 0 is treated as the
                    // peer having closed the connection.
                    ReceivedSize = sck.ReceiveTimer(Buffer, AvailableLength, 0);
                }
                if (ReceivedSize < 0) {// Receiving Data
                    return false;
                } else if (ReceivedSize == 0) {
                    throw new Exception("socket disconnected.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only the first failure after connecting queues a NoActive record, so a dead
                // socket polled every 10 ms does not flood the receive list.
                if (!sckErrorReported) {
                    sckErrorReported = true;
                    SetNoActiveObject();
                }
                return false;
            }
            synchronized (mtxRecBuffer) {
                for (int m = 0; m < ReceivedSize; m++) {
                    // Casting a byte to char sign-extends it: 0x00 to 0x7F keep their value and
                    // 0x80 to 0xFF become 0xFF80 to 0xFFFF, so the low control characters the
                    // parser looks for arrive unchanged.
                    mTransBlockData.setRecBuffer(mTransBlockData.getRecBuffer() + (char) Buffer[m]);
                }
                mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() + ReceivedSize);
                // Parsing runs while mtxRecBuffer is still held; CheckReceiveStatus takes the same
                // lock again, which Java monitors allow.
                if (!CheckReceiveStatus()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <pre>
     * Sending data by Socket
     * </pre>
     *
     */
    private Boolean SendSocketData(){
        // Sends the head block's array, then removes the head only after Send succeeds, so a
        // failed send leaves the block queued for the next pass.
        TRANSBLOCK pBufBlock;

        if ((mTransBlockData.getpTransBlock().size() > 0))
        {// Sending Data, if exists
            synchronized (mTransBlockData.getpTransBlock()) {
                pBufBlock = mTransBlockData.getpTransBlock().get(0);
            }
            try {
                synchronized(mtxSocket){
                    sck.Send(pBufBlock.pBlock);
                }
                bWritten   = true;
            } catch (Exception e) {
                return false;
            }
            synchronized (mTransBlockData.getpTransBlock()) {
                if (mTransBlockData.getpTransBlock().size() > 0) {
                    mTransBlockData.getpTransBlock().remove(0);//remove the Head of the List
                    mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
                }
            }
        }
        return true;
    }
    
    /**
     * A non-zero wrttingMode opens the file for appending, and zero truncates it. If the watch
     * thread cannot be started, the stream is closed again and mFS set to null.
     */
    private boolean ConnectFile(String fileName, int wrttingMode){
    	try{
    		if(wrttingMode !=0){// append
    			mFS = new FileOutputStream(fileName,true);
    		}
    		else{
    			mFS = new FileOutputStream(fileName, false);
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    		iStatus = -1;
    		return false;
    	}
    	
    	try{
    		m_pThread=new FileWatchProcThread();
    	    //Thread Start
            SetStartStatus();// A variable of flag
            m_pThread.start();
            return true;
    	} catch (Exception e3) {
            e3.printStackTrace();
            iStatus = -1;
            try{
                mFS.close();
            } catch (IOException e) {
    		  e.printStackTrace();
            }
            mFS = null;
            return false;
        }
    }
    
    /****************************************************/
    /* Bluetooth communication                          */
    /****************************************************/
    private boolean SendBlueCommData(){
        // Sends one head block per call under the m_BlueComm monitor and removes it only after
        // Send succeeds; nothing is sent while ThreadSleep is set or the queue is empty.
        TRANSBLOCK pBufBlock;

        if(GetSleepThread()){
            return true;
        }

        synchronized (mTransBlockData.getpTransBlock()) {
            if(mTransBlockData.getpTransBlock().size() <= 0) return true;
        }
        synchronized (mTransBlockData.getpTransBlock()) {
            pBufBlock = mTransBlockData.getpTransBlock().get(0);
        }
        try {
            synchronized (m_BlueComm) {
                m_BlueComm.Send(pBufBlock.pBlock);
            }
            bWritten = true;
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        synchronized (mTransBlockData.getpTransBlock()) {
            if(mTransBlockData.getpTransBlock().size()>0)
            {
                mTransBlockData.getpTransBlock().remove(0);//remove the Head of the List
                mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
            }
        }
    	return true;
    }
    
    /**
     * Uses the same 4096-character buffer cap and 1024-byte read limit as the socket path. A
     * zero-length or failed read just returns false without queuing a marker record, and parsing
     * runs after mtxRecBuffer is released, since CheckReceiveStatus takes that lock itself.
     */
    private boolean ReceiveBlueCommData()
    {
        int ReceivedSize;
        byte[] Buffer = new byte[5000];// Receive Buffer
        int AvailableLength;
        AvailableLength = Math.min(4*1024 - mTransBlockData.getRecDataLength(), 1024);
        if( (AvailableLength == 0))
        {
            return true;
        }
        try {
            synchronized(m_BlueComm){
                ReceivedSize = m_BlueComm.Receive(Buffer, AvailableLength);
            }
        }
        catch(Exception ex){
                return false;
        }
        if (ReceivedSize < 0) {
            return false;
        }
        else if (ReceivedSize == 0) {
            return false;
        }
        synchronized (mtxRecBuffer) {
            for (int m = 0; m < ReceivedSize; m++) {
                mTransBlockData.setRecBuffer(mTransBlockData.getRecBuffer() + (char) Buffer[m]);
            }
            mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() + ReceivedSize);
        }
        if(!CheckReceiveStatus()){
            return false;
        }
        return true;
    }

    /**
     * Snapshots the send data and the receive list with clone; restoreData puts them back, and
     * either step returns false if cloning throws.
     */
    public boolean backupData(){
        try{
            mRetryTransBlockData = (TransBlockData)mTransBlockData.clone();
            mRetryReceiveData = (ReceiveData)mReceiveData.clone();
        }catch(Exception ex){
            return false;
        }
        return true;
    }

    public boolean restoreData(){
        try{
            // The snapshot is cloned again rather than installed directly, so the same snapshot
            // can be restored more than once.
            if(mRetryTransBlockData !=null){
                mTransBlockData = (TransBlockData)mRetryTransBlockData.clone();
            }
            if(mRetryReceiveData !=null){
                mReceiveData = (ReceiveData)mRetryReceiveData.clone();
            }
        }catch(Exception ex){
            return false;
        }
        return true;
    }

    public void clearData(){
        // Empties the snapshots through ClearData but keeps the objects, so a later restoreData
        // installs empty copies instead of leaving the live data untouched.
        if(mRetryTransBlockData !=null){
            mRetryTransBlockData.ClearData();
        }
        if(mRetryReceiveData !=null){
            mRetryReceiveData.ClearData();
        }
    }
}
