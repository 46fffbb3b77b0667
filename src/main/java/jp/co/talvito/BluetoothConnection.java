/*
 * Keeps one Bluetooth RFCOMM connection to a device and turns the received bytes into framed
 * records for a listener. connect() starts a ConnectThread that blocks on the socket connect. On
 * success it calls connected(), which starts a ConnectedThread; that thread reads bytes, joins
 * them to the leftover bytes and hands them to getEtxPos, which splits out STX…ETX records, checks
 * their checksums and passes each payload to onReceivePacket. State changes (none, connecting,
 * connected) and connect, loss and timeout events all go through the same listener. One
 * Timer/TimeOutTask pair, guarded by mTimerLock, tracks response timeouts: write() and each parse
 * arm it, a final record cancels it, and when it fires isTimeout makes the parser drop incoming
 * data until the timer is next started or cancelled.
 */
package jp.co.talvito;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Bluetooth通信を行うためのクラス.
 *
 */
class BluetoothConnection extends AbstractConnection {


	/**
	 * 未接続状態.
	 */
	public static final int STATE_NONE = 0;

	/**
	 * 接続中.
	 */
	public static final int STATE_CONNECTING = 1;

	/**
	 * 接続済.
	 */
	public static final int STATE_CONNECTED = 2;

	/**
	 * チェックサムエラー用タイムアウトのデフォルト値.
	 */
	public final static int DEFAULTS_CHECKSUM_TIMEOUT = 1000;

	/**
	 * 解析用タイムアウトのデフォルト値.
	 */
	public static final int DEFAULTS_ANALYTICAL_TIMEOUT = 3000;


	/**
	 * Bluetooth通信で利用するUUID.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * メインスレッドへのコールバックインターフェース.
	 */
	private ConnectionListener listener = null;

	/**
	 * ソケットの接続スレッド.
	 */
	private ConnectThread mConnectThread = null;
	/**
	 * データ転送スレッド.
	 */
	private ConnectedThread mConnectedThread = null;

	/** タイマー. */
	protected Timer timeoutTimer = null;
	/** タイムアウト用タスク. */
	protected TimeOutTask timeoutTask = null;
	/** タイムアウト確認中排他用オブジェクト. */
	static final Object mTimerLock = new Object();
	/** タイムアウト状態であること. */
	protected boolean isTimeout = false;

	/** チェックサムエラーのタイムアウト状態であること. */
	private boolean isCheckSumErrorTimeOut = false;

	/**
	 * Bluetooth通信系の処理を管理するためのクラス.
	 */
	private final BluetoothManager mBluetoothManager = BluetoothManager
			.getInstance();

	/**
	 * 状態変数.
	 */
	private int mState = STATE_NONE;

	/**
	 * 設定ファイルの「フルパス」.
	 */
	private final static String TIMEOUT_SETTING_FULL_PATH = "/TEC/SDK/timeoutSetting.txt";
	/**
	 * 解析用タイムアウト設定ファイルの「フルパス」.
	 */
	private final static String ANALYTICAL_TIMEOUT_SETTING_FULL_PATH = "/TEC/SDK/analyticalTimeout.txt";

	/**
	 * コンストラクタ.
	 * @param listener リスナー
	 */
	public BluetoothConnection(ConnectionListener listener) {
		// The listener may be null; every callback site checks for null before calling it, so
		// events are then dropped.
		this.listener = listener;
	}

	/**
	 * 状態を変更する.
	 * @param state 状態フラグ
	 */
	private synchronized void setState(int state) {
		// Notifies only on a real change. On a failed connect, connectionFailed() and then
		// dissconnect() both set STATE_NONE, but onStateChanged fires once.
		if (mState != state) {
			mState = state;
			if(listener != null) {
				listener.onStateChanged(mState);
			}
		}
	}

	/**
	 * 状態を取得する.
	 * @return 状態フラグ
	 */
	@Override
	public synchronized int getState() {
		// Synchronized so callers see the state written by the connect and read threads.
		return mState;
	}

	/**
	 * 接続する.
	 * @param address MACアドレス
	 * @return 接続要求に成功したらtrue
	 */
	@Override
	public synchronized boolean connect(String address) {
		if (mBluetoothManager == null) {
			Log.error("mBluetoothManagerがnull");
			return false;
		}
		BluetoothDevice device = null;
		try {
			// An invalid address throws IllegalArgumentException, which is caught; device stays
			// null and the method returns false.
			device = mBluetoothManager.getBluetoothDevice(address);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (device == null) {
			Log.error("deviceがnull");
			return false;
		}

		// 先に動いていたスレッドを停止
		stopThread();

		// 接続スレッドを生成
		mConnectThread = new ConnectThread(device);
		// The connect runs asynchronously, so true means only that the attempt started. The
		// outcome arrives later through onConnected or onConnectionFailed.
		mConnectThread.start();

		setState(STATE_CONNECTING);
		return true;
	}

	/**
	 * 接続済みの場合は転送スレッドを生成する.
	 * @param socket ソケット
	 * @param device デバイス
	 */
	private synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device) {

		// 先に動いていたスレッドを停止
		stopThread();

		// 転送スレッドを生成
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The state becomes CONNECTED before onConnected is called, so write() already accepts
		// data when the listener reacts.
		setState(STATE_CONNECTED);

		if(listener != null) {
			listener.onConnected(device.getName());
		}
	}

	/**
	 * スレッドをすべて停止.
	 */
	private synchronized void stopThread() {
		// タイマースレッド停止
		timeoutTaskCancel();

		// Timers are cancelled first, then each socket is closed. Closing the read socket makes
		// its blocking read throw. Because the field is nulled here, that old thread finds it is
		// no longer current and does not report connectionLost.
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * 切断.
	 */
	@Override
	public void dissconnect() {
		// Not synchronized itself, but stopThread and setState both take the connection monitor.
		stopThread();
		setState(STATE_NONE);
	}


	/**
	 * 接続済みの場合は処理中断.
	 */
	public synchronized void abort(){
		// Does nothing unless a read thread exists, for example before a connect completes.
		if (mConnectedThread != null) {
			mConnectedThread.abort();
		}
	}


	/**
	 * データを書き込む.
	 * @param bSendData 書き込み内容
	 * @param timeoutTime タイムアウト監視時間
	 * @return 成功したらtrue
	 */
	@Override
	public boolean write(byte[] bSendData, int timeoutTime) {
		Log.debug("timeoutTime = " + timeoutTime);
		ConnectedThread r;
		// Takes a snapshot of the read thread under the monitor. The socket write then runs
		// outside it, so other synchronized methods are not held up by the write.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return false;
			}
			r = mConnectedThread;
		}
		// 先にタイムアウトタスクを解除。
		timeoutTaskCancel();
		// 書き込み処理の呼び出し。
		// timeoutNotSendするとき == -1
		boolean bStatus = r.write(bSendData);
		// A timeoutTime of -1 arms no timer. For example, write(data, 500) arms a 500 ms timer
		// only if the stream write succeeded.
		if( bStatus && timeoutTime != -1){
			startTimeoutTask(false, timeoutTime, "タイムアウト設定");
		}
		return bStatus;
	}


	/**
	 * Cancelling the Timer ends its background thread. Resetting isTimeout to false lets getEtxPos
	 * parse input again.
	 */
	protected void timeoutTaskCancel() {
		synchronized (mTimerLock) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}

			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			isTimeout = false;
			Log.debug("タイムアウト解除");
		}
	}

	/**
	 * <pre>
	 * タイムアウトが起きうる処理の開始時に実行する.
	 * タイムアウト時間を設定する.
	 * </pre>
	 * @param isCheckSum タイムアウトがチェックサム関連かどうか
	 * @param timeout タイムアウト時間
	 * @param logtext ログ出力用文字列（タイムアウト時間は、後ろに付加）
	 */
	protected void startTimeoutTask(boolean isCheckSum, int timeout, String logtext) {
		synchronized (mTimerLock) {

			// Only one timeout can be pending: any earlier task and Timer are dropped before a new
			// pair is created for each start.
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}

			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			Log.debug("タイムアウト解除");

			// タイム起動
			timeoutTimer = new Timer();
			// The task constructor runs here under mTimerLock. It resets isTimeout and stores the
			// checksum flag in the outer field, so the latest task decides which flag a firing
			// timeout reports.
			timeoutTask = this.new TimeOutTask(isCheckSum);
			// One-shot: the task runs once, timeout milliseconds from now, unless it is cancelled
			// first.
			timeoutTimer.schedule(timeoutTask, timeout);

			Log.debug(logtext + timeout);
		}
		return;
	}

	/**
	 * 接続失敗.
	 */
	private void connectionFailed() {
		// Order here is cancel timer, set state to NONE, then report the failure.
		timeoutTaskCancel();
		setState(STATE_NONE);
		// 失敗を知らせる
		if(listener != null) {
			listener.onConnectionFailed();
		}
	}

	/**
	 * 接続切断.
	 */
	private void connectionLost() {
		// Unlike connectionFailed, the listener hears about the loss before the state changes to
		// NONE.
		timeoutTaskCancel();
		if(listener != null) {
			listener.onConnectionLost();
		}
		setState(STATE_NONE);
	}

	/**
	 * 受信データを監視するスレッド.
	 */
	protected class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		/**
		 * Holds the bytes of a record that is not yet complete, carried from one read to the next;
		 * it starts empty.
		 */
		private byte[] bRxData = new byte[0];

		/**
		 * Constructor.
		 */
		public ConnectedThread() {
			// All three fields stay null with this constructor.
			mmSocket = null;
			mmInStream = null;
			mmOutStream = null;
		}

		/**
		 * Constructor.
		 *
		 * @param socket
		 *            BluetoothSocket
		 */
		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				// If either call fails, both streams that were not yet set stay null.
				tmpIn = mmSocket.getInputStream();
				tmpOut = mmSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				Log.error("ソケットからストリーム取得失敗 " + e.getMessage());
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		/**
		 * 読み込みを実施する.
		 */
		@Override
		public void run() {
			// Each read takes up to 1024 bytes. Records longer than one read are rebuilt through
			// bRxData.
			byte[] buf = new byte[1024];
			int bytes;

			while (true) {
				try {
					Log.debug("読み込み開始");
					// This blocks until data arrives. cancel() closes the socket, which makes it
					// throw IOException and ends the loop; only the current thread then reports
					// connectionLost().
					bytes = mmInStream.read(buf);
					Log.debug("読み込み終了");
					// 1回受信した分のデータにする
					ByteBuffer bb = ByteBuffer
							.allocate(bRxData.length + bytes);
					bb.put(bRxData);
					bb.put(Arrays.copyOfRange(buf, 0, bytes));
					// 解析し、残りのデータを保持する。
					bRxData = getEtxPos(bb.array());
				} catch (IOException e) {
					Log.error("通信切断 " + e.getMessage());
					break;
				}
			}
			boolean isCurrent;
			synchronized (BluetoothConnection.this) {
				isCurrent = (mConnectedThread == this);
			}
			// Reports the loss only if this thread is still the registered reader. A thread
			// replaced by stopThread exits without any callback.
			if (isCurrent) {
				connectionLost();
			}
		}

		/**
		 * データを書き込む.
		 *
		 * @param bSendData
		 *            　送信データ
		 * @return true:成功 false:失敗
		 */
		public boolean write(byte[] bSendData) {
			try {
				mmOutStream.write(bSendData);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.error("ソケットwrite失敗 " + e.getMessage());
				return false;
			}
		}

		/**
		 * Cancels the timer. A new thread then sets isTimeout, so later input is dropped, and
		 * reports onTimeout(false), the same callback as an ordinary response timeout.
		 */
		public void abort() {
			Log.debug("処理中断");
			// タイマースレッド停止
			timeoutTaskCancel();
			
			new Thread(new Runnable() {
				@Override
				public synchronized void run() {
					// 即時変更
					synchronized (mTimerLock) {
						isTimeout = true;
					}
					if (listener != null) {
						listener.onTimeout(false);
					}
				}
			}).start();
		}


		/**
		 * ソケットを閉じる.
		 *
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.error("ソケットclose失敗 " + e.getMessage());
			}
		}

		/**
		 * データの識別（TDのレスポンスかどうか）.
		 * @param aInData 受信データ
		 * @return 0:判断できない分からない 1:TD以外のレスポンス　2:TDのレスポンス
		 */
		private int isTDMode(byte[] aInData) {
			// Skips leading 0x00 bytes, then compares the next three bytes with STX 'T' 'D'.
			// {0x00,0x02,'T'} gives 0 because only 2 bytes remain, {0x02,'T','X'} gives 1, and
			// {0x02,'T','D',…} gives 2.
			Log.debug("isTDMode = " + Util.asHex(aInData));
			final byte[] compareData = {0x02, 'T', 'D'};

			byte[] data = aInData;
			int spos = 0;

			while( spos < data.length ){
				if( data[spos] != 0x00 ) {
					break;
				}
				spos++;
			}
			Log.debug("isTDMode spos = " + spos);

			if( compareData.length > ( data.length - spos ) ){
				return 0;
			}

			for( int i = 0; i < compareData.length;i++){
				if( compareData[i] != data[i + spos] ){
					return 1;
				}
			}
			return 2;
		}

		/**
		 * データの識別（BRのレスポンスかどうか）.
		 * @param aInData 受信データ
		 * @return 0:判断できない分からない 1:BR以外のレスポンス　2:BRのレスポンス
		 */
		private int isBRMode(byte[] aInData) {
			Log.debug("isTDMode = " + Util.asHex(aInData));
			// Works the same way as isTDMode, but compares with STX 'B' 'R'.
			final byte[] compareData = {0x02, 'B', 'R'};

			byte[] data = aInData;
			int spos = 0;

			while( spos < data.length ){
				if( data[spos] != 0x00 ) {
					break;
				}
				spos++;
			}
			Log.debug("isBRMode spos = " + spos);

			if( compareData.length > ( data.length - spos ) ){
				return 0;
			}

			for( int i = 0; i < compareData.length;i++){
				if( compareData[i] != data[i + spos] ){
					return 1;
				}
			}
			return 2;
		}

		/**
		 * 最後の文字がチェックサムと一致するかを判断する.
		 * @param aInData 判断対象文字列
		 * @return true=一致, false=不一致
		 */
		private boolean sumCheck(byte[] aInData){
			// The last two bytes are the checksum written as hex text. The bytes before them are
			// summed unsigned, modulo 256. For {0x02,0x41} followed by "43", the sum is 0x43,
			// which matches.
			String sValue = new String(aInData, Charset.forName("UTF-8"));
			Log.debug("チェックサムする文字 = " + sValue);

			// Fewer than two bytes leave no room for a checksum, so the check fails.
			if( aInData.length < 2 ){
				return false;
			}
			String sSum = new String( aInData, aInData.length - 2, 2, Charset.forName("UTF-8"));

			// 受信したチェックサムを読み込む
			int iSum = 0;
			try {
				// Checksum text that is not hex throws; this is caught and counted as a mismatch.
				iSum = (int)Long.parseLong(sSum, 16);
			} catch (Exception e) {
				e.printStackTrace();
				Log.error("チェックサムエラー:" + sSum + ":" + e.getMessage());
				return false;
			}
			Log.debug("iSum = " + iSum);

			int plus = 0;
			byte[] bData = Arrays.copyOfRange(aInData, 0, aInData.length);
			for( int i = 0; i < aInData.length - 2; i++){
				plus += bData[i] & 0xFF;
			}
			Log.debug("plus = " + plus);

			// チェックサムの照合
			if( plus % 256 == iSum ){
				return true;
			}
			return false;
		}

		/**
		 * <pre>
		 * データを解析し、1レコードごとにリスナへ通知する。
		 * </pre>
		 *
		 * @param aInData
		 *            データ
		 * @return 未だ分からない残ったデータ
		 */
		protected synchronized byte[] getEtxPos(byte[] aInData) {


			// After a timeout or abort, each received byte is thrown away. The empty return also
			// clears the carried-over buffer.
			synchronized (mTimerLock) {
				if( isTimeout ){
					Log.info("タイムアウト又は中断状態の為、全て読み捨てる");
					// 配列を初期化。次データを待つ。
					return new byte[0];
				}
			}

			// The three markers are STX 0x02, ETX 0x03 and an optional 0x00 after ETX. The boxed
			// values are unboxed when compared with bytes.
			final Byte[] compareData = {0x02, 0x03, 0x00};	// 0x02, 0x03, 0x00
			int iStxPos = 0;
			boolean isFindStx;

			// data is a copy of aInData, and the code below indexes both interchangeably.
			byte[] data = Arrays.copyOfRange(aInData, 0, aInData.length);

			Log.debug("Data length:" + aInData.length);
			Log.info("解析データ(HEX) = " + Util.asHex(aInData));

			// レスポンス解析用のタイムアウトを設定
			int analyticalTimeout = readAnalyticalTimeOutSettingFile();
			// Each call re-arms the timer with the analysis timeout and replaces any timer set by
			// write(). If no final record cancels it before it fires, isTimeout is set.
			startTimeoutTask(false, analyticalTimeout,"レスポンス解析用タイムアウト設定:");

			// i is a cursor shared by every record in this buffer, and iStxPos marks the start of
			// the record being parsed.
			int i = 0;
			int isTD = 0;
			int isBR = 0;
			int isMultiEpc = 0;
			int isBarcode = 0;
			// 残りのデータがある間、1レコードずつ解析する
			while (true) {
				// 次の'02'を探す
				isFindStx = false;
				while (i < aInData.length) {
					if (data[i] == compareData[0]) {
						Log.debug("スタートポジション確定iStxPos=" + i);
						iStxPos = i;
						i++;
						isFindStx = true;
						break;
					}
					i++;
				}
				if( ! isFindStx ){
					Log.debug("STXが無い");
					// Only a buffer that is exactly one byte long, with no STX, is passed to the
					// listener as it is. Any other buffer without an STX is discarded whole.
					if( data.length == 1 ){
						if( listener != null ){
							Log.debug("Notify a lister of FW download response. (No STX and length is 1.) ");
							listener.onReceivePacket(data);
						}
						return new byte[0];
					}
					Log.error("STXが無い。データの信憑性がない為、全て読み捨てる");
					return new byte[0];
				}


				////////////////////TD用解析////////////////////
				Log.debug("TDのレスポンスか判別可能");

				// Both checks look at the current record starting at iStxPos. Their patterns have
				// the same length, so they return 0 together.
				byte[] recData = Arrays.copyOfRange(aInData, iStxPos, aInData.length);
				int nBrRet = isBRMode(recData);
				int nRet = isTDMode(recData);
				// TD is tested before BR. recData starts at the STX, so the zero-skipping in both
				// checks finds nothing to skip.
				if(nRet == 2){
					Log.debug("TDのレスポンスです");
					isTD = 1;// TD
					isBR = 0;
				}else if( nBrRet == 2 ){
					Log.debug("BRのレスポンスです");
					isTD = 0;
					isBR = 1;// BR
				}else if(nRet == 1 && nBrRet == 1){
					Log.debug("TD,BRのレスポンスではない");
					isTD = 0;// TDじゃない
					isBR = 0;
				}else{
					//TD,BRも判別できない場合は、データとして未熟なので、あまりを返す
					Log.debug("TD,BRも判別できなければ、データとして未熟だから、あまりをかえす");
					// For example, a buffer ending with {0x02,'T'} cannot be classified yet, so it
					// is kept from the STX and joined to the next read.
					return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
				}

				if ( isTD == 1 ){
					// MultiEPCデータの有無確認
					if ( aInData.length - i >= 5 ){
						// The MultiEPC header is compared two bytes past the byte after STX, only
						// when at least 5 bytes remain.
						if (Util.startsWith(data, i+2, Def.MULTIEPC_RESPHEAD)) {
							Log.debug("MultiEPCが含まれています");
							isMultiEpc = 1;
						}
						else{
							Log.debug("MultiEPCが含まれていません");
							isMultiEpc = 0;
						}
					}

					// まずMultiEPCデータがあるか調べる。あるなら最後まで読み飛ばす
					if ( isMultiEpc == 1 ){
						// In total the cursor moves 5 bytes past the byte that follows STX, to the
						// first flag byte.
						i += 2; // 処理対象データ先頭ポジション
						// フラグ部分を検索。(SuccessCodeの後から/MultiEPCデータ部のみ)
						i += 3; // stx/ETXも除外。
						// Each entry is a flag byte with its top bit set, then a size byte two
						// positions later, then that many data bytes. For example, i=10,
						// data[10]=0x80, data[12]=4 gives a next i of 13+4=17. The loop ends at a
						// flag byte whose top bit is clear.
						while( i < aInData.length ){

							// まだフラグサイズがあればループ回す
							if ( aInData.length - i < 2 ) {
								Log.debug("MultiEPC フラグ部分のサイズに到達していないので、あまりを返す");
								return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
							}
							else {
								// 先頭ビットがOFFなら、MultiEPCのフラグ部分は終了
								if( ( data[i] & 0x80 ) == 0 ){
									Log.debug("MultiEPCが終了しました");
									break;
								}
							}
							int pos = i + 2;
							byte dataSize;

							// まだデータサイズ部があればループ回す
							if ( aInData.length - i < 3 ) {
								Log.debug("MultiEPC データサイズ部分のサイズに到達していないので、あまりを返す");
								return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
							}
							else {
								// データサイズを1バイト単位取得
								dataSize = data[pos];
								// The size is a signed byte, so sizes 0x80–0xFF read as negative
								// and the whole buffer is discarded.
								if ( dataSize < 0 ) {
									Log.error("MultiEPC データサイズが0以下。データの信憑性がない為、全て読み捨てる");
									return new byte[0];
								}

								pos+=1;

								// MultiEPCデータ分ループ
								if ( aInData.length - i < dataSize ){
									Log.debug("MultiEPC データサイズ分のデータ量に到達していないので、あまりを返す");
									return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
								}
							}
							i = pos + dataSize;
						}
					}
					// MultiEPCデータが無い場合、エラーレスポンスならヘッダ分を読み飛ばす
					else{
						// Without MultiEPC data, an error header right after STX is skipped
						// together with 2 more bytes; otherwise only 2 bytes are skipped.
						if ( Util.startsWith(data, iStxPos+1, Def.TD_ERROR_RESPHEAD) ){
							i+=Def.TD_ERROR_RESPHEAD.length;
							i+=2;
						}
						else{
							i+=2;
						}
					}

					///////////残作業//////////
					// '03'を探す ※ETXでSumをチェックするため、チェックサムの長さ分（2byte）+1byte＝3byteを考慮にいれて探す
					int startPos = Integer.valueOf(i);
					boolean isFindEtx = false;
					while (i < aInData.length) {
						if (data[i] == compareData[1]) {
							// Once ETX is found and at least 4 bytes follow startPos, the record
							// must have ';' at startPos and ETX 3 bytes later, or the whole buffer
							// is dropped. With fewer bytes the shape is not checked.
							if( ( ( startPos + 3 ) < aInData.length ) && ( data[startPos] != 0x3b || data[startPos + 3] != compareData[1] ) ){
								Log.error("先頭データが「；」かつ４バイト目が「ETX」ではない。データの信憑性がない為、全て読み捨てる");
								return new byte[0];
							}
							isFindEtx = true;
							break;
						}
						i++;
					}
					if( ! isFindEtx ){
						Log.debug("ETXが無い あまりのデータを返す");
						byte[] returnData2 = Arrays.copyOfRange(aInData, iStxPos, aInData.length);
						Log.debug("rest data:" + new String(returnData2, Charset.forName("UTF-8")));
						return returnData2;
					}

					// チェックサムチェック
					if( ! sumCheck( Arrays.copyOfRange(aInData, iStxPos, i) ) ){
						Log.debug("受信データのチェックサムを確認したら、不一致。受信データに信憑性が無いので処理できません");
						//NGレスポンスタイムアウトを開始する
						int checkSumTimeout = readTimeOutSettingFile();
						startTimeoutTask(true, checkSumTimeout,"チェックサムエラー用タイムアウト設定:");
						Log.error("チェックサムエラー。データの信憑性がない為、全て読み捨てる");
						return new byte[0];
					}	

					// The payload excludes STX, the 3 bytes before ETX, and ETX. For example, STX
					// at 0 and ETX at 10 give bytes 1 to 6.
					byte[] barr = Arrays.copyOfRange(aInData, iStxPos + 1, i-3);
					Log.debug("One TD Record:" + Util.asHex(barr));
					
					// MultiEPCデータが無ければ最後のレスポンスとしてタイムアウトを止める
					if( isMultiEpc == 0 ){
						Log.debug("マルチEPCデータが無い時は、ファイナルと判断する");
						timeoutTaskCancel();
					}

					// 残りの返す前にリスナのOn受信を発行する
					if(listener != null) {
						Log.debug("リスナ発行 パケットデータを返す（バイナリ）");
						listener.onReceivePacket(barr);
					}
					// Moves past ETX so the next STX search starts after this record.
					i++; // 先の要素から対象にするためインクリメント
					
				}
				else if ( isBR == 1 ){


					// BRのデータブロックのあるレスポンスかどうかの分岐
					if ( aInData.length - i >= 5 ){
						// The barcode header is tested at the same offset as the MultiEPC header,
						// and i then skips the same 5-byte lead.
						if (Util.startsWith(data, i+2, Def.BARCODE_RESPHEAD)) {
							Log.debug("Barcodeが含まれています");
							isBarcode = 1;
						}
						else{
							Log.debug("Barcodeが含まれていません");
							isBarcode = 0;
						}
					}

					i += 5; // 処理対象データ先頭ポジション

					if( isBarcode == 1 ){

						// Character indexes are used as byte offsets. They line up while the
						// decoded text is single-byte.
						char[] sValue = new String(Arrays.copyOfRange(data, 0, aInData.length), Charset.forName("UTF-8")).toCharArray();


						//種別部分
						// 符号長調べ
						int lengthTypeLegth = 0;
						// The type field runs up to and including the first ':'. For "AB:12:"
						// followed by 12 data bytes, the type length is 3, the length field is 2,
						// dataLen is 12, and i advances 3+2+1+12=18.
						while(  ( i + lengthTypeLegth ) < sValue.length ){
							if( sValue[i + lengthTypeLegth] == ':' ){
								break;
							}
							lengthTypeLegth++;
						}
						lengthTypeLegth++; // コロンも考慮

						if (  aInData.length - i < lengthTypeLegth  ) {
							Log.debug("BR種別部分のサイズに到達していないので、あまりを返す");
							return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
						}

						//長さ部分
						// 符号長調べ
						int lengthLenLegth = 0;
						while(  ( i + lengthTypeLegth + lengthLenLegth ) < sValue.length ){
							if( sValue[i + lengthTypeLegth + lengthLenLegth] == ':' ){
								break;
							}
							lengthLenLegth++;
						}

						// Without enough bytes for the length field and its colon, the record is
						// kept for the next read.
						if (  aInData.length - i < lengthLenLegth + 1 ) {
							Log.debug("BR長さ部分のサイズに到達していないので、あまりを返す");
							return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
						}
						int dataLen;
						try {
							dataLen = Integer.parseInt(new String(Arrays.copyOfRange(data, i+ lengthTypeLegth, i + lengthTypeLegth + lengthLenLegth), Charset.forName("UTF-8")));
						} catch (NumberFormatException e) {
							Log.error("BR長さ部分が数値ではない。データの信憑性がない為、全て読み捨てる");
							return new byte[0];
						}
						// A length field such as "-5" parses but is rejected, and the buffer is
						// discarded.
						if ( dataLen < 0 ) {
							Log.error("BRデータサイズが0未満。データの信憑性がない為、全て読み捨てる");
							return new byte[0];
						}

						// If the data is incomplete, the record is kept from its STX for the next
						// read.
						if (  aInData.length - i < dataLen ) {
							Log.debug("BRデータサイズ分に到達していないので、あまりを返す");
							return Arrays.copyOfRange(aInData, iStxPos, aInData.length);
						}
						i += lengthTypeLegth + lengthLenLegth +1;	//最後のコロン分
						//データ部分
						i += dataLen;
					}
					
					// '03'を探す ※ETXでSumをチェックするため、チェックサムの長さ分（2byte）+1byte＝3byteを考慮にいれて探す
					boolean isFindEtx = false;
					while (i < aInData.length) {
						if (data[i] == compareData[1]) {
							isFindEtx = true;
							break;
						}
						i++;
					}
					if( ! isFindEtx ){
						Log.debug("ETXが無い あまりのデータを返す");
						byte[] returnData2 = Arrays.copyOfRange(aInData, iStxPos, aInData.length);
						Log.debug("rest data:" + new String(returnData2, Charset.forName("UTF-8")));
						return returnData2;
					}

					// チェックサムチェック
					if( ! sumCheck( Arrays.copyOfRange(aInData, iStxPos, i) ) ){
						Log.debug("受信データのチェックサムを確認したら、不一致。受信データに信憑性が無いので処理できません");
					}
					else {
						byte[] barr = Arrays.copyOfRange(aInData, iStxPos + 1, i-3);
						Log.debug("One BR Record:" + Util.asHex(barr));
						
						// タイムアウトを止める
						timeoutTaskCancel();
			
						// 残りの返す前にリスナのOn受信を発行する
						if(listener != null) {
							Log.debug("リスナ発行 パケットデータを返す（バイナリ）");
							listener.onReceivePacket(barr);
						}
					}
					
					i++; // 先の要素から対象にするためインクリメント
				}else{

					///////////残作業//////////
					// '03'を探す ※ETXでSumをチェックするため、チェックサムの長さ分（2byte）+1byte＝3byteを考慮にいれて探す
					boolean isFindEtx = false;
					// Other responses get no header parsing: the record runs from STX to the next
					// ETX.
					while (i < aInData.length) {
						if (data[i] == compareData[1]) {
							isFindEtx = true;
							break;
						}
						i++;
					}
					if( ! isFindEtx ){
						Log.debug("ETXが無い あまりのデータを返す");
						byte[] returnData2 = Arrays.copyOfRange(aInData, iStxPos, aInData.length);
						Log.debug("rest data:" + new String(returnData2, Charset.forName("UTF-8")));
						return returnData2;
					}
			
					// チェックサムチェック
					if( ! sumCheck( Arrays.copyOfRange(aInData, iStxPos, i) ) ){
						Log.debug("受信データのチェックサムを確認したら、不一致。受信データに信憑性が無いので処理できません");
					}
					else {
						//ETXまでのデータ
						byte[] barr = Arrays.copyOfRange(aInData, iStxPos + 1, i-3);

						//転送
						String sHex = new String(barr, Charset.forName("UTF-8"));
						// 残り処理実施前にタイムアウトをすべて解除
						timeoutTaskCancel();
		
						// 残りの返す前にリスナのOn受信を発行する
						if(listener != null) {
							Log.debug("リスナ発行 パケットデータを返す（文字列）" + sHex);
							listener.onReceivePacket(barr);
						}
					}
					
					i++; // 先の要素から対象にするためインクリメント
				}
				// A single 0x00 pad after ETX is skipped, so it does not count as a leftover byte.
				if( i < aInData.length && data[i] == compareData[2] ){
					// ETXの後に0x00があればスキップ
					Log.debug("ETXの後に0x00が存在。スキップします");
					i++;
				}

				// 残りのデータが無ければ終了。あれば次のレコードを解析する
				if (i >= aInData.length) {
					Log.debug("あまり無し");
					return new byte[0];
				}
			}
		}

		/**
		 * Replaces the outer connection's listener, exactly as the outer setListener does.
		 */
		public void setListener(ConnectionListener listener) {
			BluetoothConnection.this.listener = listener;
		}
	}

	/**
	 * 接続のためのスレッド.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		/**
		 * Constructor.
		 * @param device デバイス
		 */
		public ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				// If the socket cannot be created, mmSocket stays null, and run() then disconnects
				// instead of connecting.
				tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				e.printStackTrace();
				Log.error("SPPソケット生成失敗 " + e.getMessage());
			}
			mmSocket = tmp;
		}

		/**
		 * 接続を実施する.
		 */
		@Override
		public void run() {
			setName("ConnectThread");
			// 接続前にデバイス検索を停止
			mBluetoothManager.stopBluetoothDiscovery();

			// ソケット生成失敗の場合は切断済
			if (mmSocket == null) {
				dissconnect();
			} else {
				try {
					mmSocket.connect();
				} catch (IOException e) {
					e.printStackTrace();
					Log.error("connect失敗 " + e.getMessage());
					// The listener hears onConnectionFailed first. The state is already NONE, so
					// the later dissconnect() sends no second state change.
					connectionFailed();

					try {
						mmSocket.close();
					} catch (IOException e2) {
						e.printStackTrace();
						Log.error("ソケットClose失敗 " + e2.getMessage());
					}
					dissconnect();
					return;
				}

				synchronized (BluetoothConnection.this) {
					// The field is cleared before connected() runs its stopThread(). Otherwise
					// that call would cancel this thread and close the socket that is being handed
					// over.
					mConnectThread = null;
				}
				connected(mmSocket, mmDevice);
			}
		}

		/**
		 * ソケットを閉じる.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.error("ソケットClose失敗 " + e.getMessage());
			}
		}
	}


	/**
	 * タイムアウト処理のタスク.
	 */
	private class TimeOutTask extends TimerTask{
		
		/**
		 * コンストラクタ.
		 * @param isCheckSum チェックサムエラーかどうか
		 */
		private TimeOutTask(boolean isCheckSum) {
			// Runs under mTimerLock inside startTimeoutTask, so resetting isTimeout here cannot
			// interleave with a cancel.
			isTimeout = false;
			isCheckSumErrorTimeOut = isCheckSum;
		}
		
		@Override
		public synchronized void run() {
			Log.debug("タイムアウト発生");
			synchronized (mTimerLock) {
				isTimeout = true;
			}
			// 通信タイムアウトはそのまま扱う.
			if(listener != null) {
				listener.onTimeout(isCheckSumErrorTimeOut);
			}
		}
	}

	
	@Override
	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}	

	/**
	 * 受信タイムアウトを変更する設定ファイルから時間を読み取る.
	 *
	 * @return タイムアウト時間（ミリ秒）
	 */
	private int readTimeOutSettingFile() {
		// Reads lines such as "CheckSumTimeout,1500" from this path under external storage;
		// removing the prefix leaves 1500. The last line that parses wins, and without the file
		// the default of 1000 is used.
		final String fileName = Environment.getExternalStorageDirectory()
				.getPath() + TIMEOUT_SETTING_FULL_PATH;
		final String INITTIME_TITLE = "CheckSumTimeout,";
		int timeout = DEFAULTS_CHECKSUM_TIMEOUT;

		File file = new File(fileName);
		if (!file.exists()) {
			// ファイルが無ければ、初期値
			return DEFAULTS_CHECKSUM_TIMEOUT;
		}

		FileInputStream br = null;
		InputStreamReader inr = null;
		BufferedReader bufferReader = null;

		try {
			String sLine;
			/* 1. 1行ごとに読み出す */
			br = new FileInputStream(file);
			inr = new InputStreamReader(br, "UTF-8");
			bufferReader = new BufferedReader(inr);

			// A line that is not a number throws NumberFormatException. Reading stops there,
			// keeping the last good value or the default.
			while (bufferReader.ready()) {
				sLine = bufferReader.readLine();

				/* 2. 値があれば、タイムアウト時間として読む */
				if (sLine != null) {
					sLine = sLine.replace(INITTIME_TITLE, "");
					timeout = Integer.parseInt(sLine);
					Log.debug("timeout:" + timeout);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed outermost first. Each close is guarded, since any of the three may not
				// have been created.
				if (bufferReader != null) {
					bufferReader.close();
				}
				if (inr != null) {
					inr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 読み取れた値（無ければ初期値）
		return timeout;
	}

	/**
	 * <pre>
	 * 解析用のタイムアウトを変更する設定ファイルから時間を読み取る.
	 * ファイルが無いか、値が0以下の場合は初期値を使う.
	 * </pre>
	 * @return タイムアウト時間（ミリ秒）
	 */
	private int readAnalyticalTimeOutSettingFile() {

		// Same format with the prefix "AnalyticalTimeout,". Only values above zero replace the
		// default, so "AnalyticalTimeout,0" keeps 3000.
		final String fileName = Environment.getExternalStorageDirectory()
				.getPath() + ANALYTICAL_TIMEOUT_SETTING_FULL_PATH;
		final String INITTIME_TITLE = "AnalyticalTimeout,";
		final int DEFAULTS_ANALYTICALTIMEOUT = 3000;
		int timeout = DEFAULTS_ANALYTICALTIMEOUT;

		File file = new File(fileName);
		if (!file.exists()) {
			// ファイルが無ければ、初期値
			return DEFAULTS_ANALYTICALTIMEOUT;
		}

		FileInputStream br = null;
		InputStreamReader inr = null;
		BufferedReader bufferReader = null;

		try {
			String sLine;
			/* 1. 1行ごとに読み出す */
			br = new FileInputStream(file);
			inr = new InputStreamReader(br, "UTF-8");
			bufferReader = new BufferedReader(inr);

			while (bufferReader.ready()) {
				sLine = bufferReader.readLine();

				/* 2. 値があれば、正の値のみタイムアウト時間として読む */
				if (sLine != null) {
					sLine = sLine.replace(INITTIME_TITLE, "");
					// The line is parsed twice. Text that is not a number throws on the first
					// parse and ends reading with the value kept so far.
					if (Integer.parseInt(sLine) > 0) {
						timeout = Integer.parseInt(sLine);
					}
					Log.debug("timeout:" + timeout);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferReader != null) {
					bufferReader.close();
				}
				if (inr != null) {
					inr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 読み取れた値（無ければ初期値）
		return timeout;
	}

}
