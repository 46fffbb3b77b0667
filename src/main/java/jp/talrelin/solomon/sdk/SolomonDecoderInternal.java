/*
 * Runs a monochrome scanner camera and a barcode decoder on a background thread and reports
 * results to registered listeners. startDecode or startPreview starts a thread that runs decode
 * and then decodeLoop. Both threads and callers share the mCommand field: Continue captures a
 * frame, may draw it for the viewer, may decode it and fires success events, while Exit stops the
 * camera and ends the loop, after which decode puts mCommand back to Idle, the state isStopped
 * checks. A separate menu thread polls the camera for menu barcode data and hands it to an
 * IMenuExecutor. Buzzer sounds and success drawing run as AsyncTasks, and the loop waits for the
 * previous one of each before starting the next. Construction reads version text from raw
 * resources and checks a license file, turning the decoder's mask off when the check passes.
 */
package jp.talrelin.solomon.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Solomon Decoder
 * 
 */
class SolomonDecoderInternal implements ISolomonDecoder {
	private static final boolean ENABLE_FLIP_VERTICAL_IN_DRAWING = false;
	/**
	 * When true, startPreview builds and starts a new decoder thread on every start, and
	 * verifyLicenseWithNative only runs the native check under this flag.
	 */
	private static final boolean ENABLE_INSITU_CREATING_THREAD = true;

	/**
	 * Listeners are compared by identity, and duplicates are refused on add. They are called in
	 * insertion order from the decoder thread, or for image updates from a drawing task's
	 * background thread.
	 */
	public List<SolomonEventListener> mEventListeners = new ArrayList<SolomonEventListener>();
	/**
	 * Menu listeners are called from the menu thread once a menu code has been accepted by the
	 * executor.
	 */
	public List<SolomonMenuEventListener> mMenuEventListeners = new ArrayList<SolomonMenuEventListener>();

	private Context mContext = null;
	/**
	 * A non-null canvas together with at least one event listener is what isEnabledViewer requires
	 * before any frame is drawn. setViewer and dispose keep this field in step with the viewer.
	 */
	private Canvas mCanvas = null;
	private ICameraMonochrome mCamera;
	private GoodBuzzer mGoodBuzzer;
	private Thread mDecoderThread;

	/**
	 * Passed as the first argument of every listener callback, and stays null until setSender is
	 * called.
	 */
	private Object mSender;

	/**
	 * Condition of the decodeLoop while-loop. decodeLoop clears it when a run starts, the Exit
	 * case sets it, and dispose sets it so a running loop ends.
	 */
	private boolean mShouldExit = true;
	/**
	 * Run state shared by caller threads and the decoder thread. Idle means no loop is running,
	 * decode sets Continue on entry and Idle on the way out, and stopPreview and requestExit
	 * request Exit.
	 */
	private PreviewCommand mCommand;
	/**
	 * Set only by requestExit. Once set, decodeLoop returns at once, so no new run can start after
	 * dispose.
	 */
	private boolean mIsClosing = false;
	private FftDecoderCss mFftDecoder;
	private boolean mIsEnabledAimer = true;
	private boolean mIsEnabledIllumination = true;
	/**
	 * Chooses between decoding captured frames and only showing them. stopPreview also compares it
	 * with its argument to match a stop call to the kind of run that is active.
	 */
	private boolean mIsEnabledDecode = false;
	/**
	 * While true, stopPreview only records a stop request and does not set Exit directly.
	 * decodeLoop clears it at the start of every run.
	 */
	private boolean mIsEnabledAutoStart = false;
	/**
	 * Set by stopPreview when the stop kind does not match the active run. The Continue case turns
	 * it into Exit on the next loop pass and then clears it.
	 */
	private boolean mIsRequestedToStopDecode = false;
	/**
	 * Sleep in milliseconds before each loop pass: 1 while running, and 100 once Exit has been
	 * handled.
	 */
	private int mPreviewInterval;
	private boolean mIsDisposed = false;
	private SolomonViewer mViewer;
	/**
	 * Both are zero, so the viewer built at construction has no size until setViewer replaces it.
	 */
	private int VIEWER_WIDTH = 0;
	private int VIEWER_HEIGHT = 0;

	/* メニュー設定用 */
	private Thread mMenuThread;
	/**
	 * Polled by the menu thread every 50 ms. dispose and stopMenu set it to end that thread.
	 */
	private boolean mIsRequestedAbortMenuThread = false;
	/**
	 * Result of the menu thread's single read. makeSolomonMenuEventArgs reports it together with
	 * the data field below.
	 */
	private boolean mIsSucceededMenuThread = false;
	private String mBarcodeDataMenuThread = null;

	/**
	 * SINGLE makes the loop request Exit after the first successful decode. CONTINUOUS keeps
	 * capturing and also keeps the aimer wait between frames.
	 */
	private Scan.ReadType mScanReadMode = Scan.ReadType.SINGLE;
	/**
	 * NON suppresses the ROI overlay while decoding and makes the success drawing outline each
	 * decoded region instead of the ROI.
	 */
	private Scan.DecodeViewType mDecodeViewMode = Scan.DecodeViewType.FULL;

	/**
	 * Kept so that playGoodBuzzer can reload the user sound after a warning or menu sound has
	 * replaced it in the shared buzzer.
	 */
	private String mFilePathExternalBuzzer = null;

	/**
	 * The image watch times the last capture and the decode watch times the last decode call. The
	 * total watch runs from startDecode until the run stops and is paused while listeners handle a
	 * success.
	 */
	private StopWatch mImageStopWatch = new StopWatch();
	private StopWatch mDecodeStopWatch = new StopWatch();
	private StopWatch mTotalStopWatch = new StopWatch();

	/**
	 * Bitmap read by decode(File). drawBitmapWithRectangles needs it and returns null while it is
	 * unset.
	 */
	private Bitmap mBitmapFromFile = null;

	/**
	 * Default ROI is full width and a quarter of the height, centred. roi() turns these sizes into
	 * percentages of the frame.
	 */
	private Ocr.RoiSizeType mRoiWidth = Ocr.RoiSizeType.FULL_SIZE;
	private Ocr.RoiSizeType mRoiHeight = Ocr.RoiSizeType.QUARTER_SIZE;

	/**
	 * Shared by the loop and DrawImageSucceededTask. Each user sets the colour, stroke and style
	 * again before drawing.
	 */
	private Paint mPaint = new Paint();

	/**
	 * Collects per-step timings such as "captureImage():12ms,". startDecode clears it, and every
	 * decode event carries a copy of it.
	 */
	private StringBuilder mTimeLog = new StringBuilder();

	private static final boolean IS_ENABLED_NATIVE_VERIFY_LICENSE = true;

	/**
	 * Both are read from raw text resources during initialize. Name, version and release date come
	 * from the unmanaged one.
	 */
	private SoftwareVersion mSoftwareVersion;
	private SoftwareVersion mSoftwareVersionManaged;

	/* バーコードデコード完了後、すぐ読み取り始めるかどうかを決める */
	private static final boolean IS_ENABLED_REDUCE_RESPONSE_TIME = true;

	/**
	 * 初期化
	 * 
	 * @param context
	 * @param fftDecoder
	 *            デコーダ
	 * @param deviceName
	 *            デバイス名
	 * @throws Exception
	 */
	public SolomonDecoderInternal(Context context, FftDecoderCss fftDecoder,
			String deviceName) throws Exception {
		initialize(context, fftDecoder, deviceName);
	}

	/**
	 * Creates the canvas and a zero-size viewer, then picks the camera from the device name. The
	 * camera choice can throw for an unsupported device before any license work happens in the
	 * second initialize.
	 */
	private void initialize(Context context, FftDecoderCss fftDecoder,
			String deviceName)
			throws Exception {
		mContext = context;
		mCanvas = new Canvas();

		mViewer = new SolomonViewer(mCanvas, 0, 0, VIEWER_WIDTH, VIEWER_HEIGHT);
		ICameraMonochrome camera = camera(context, deviceName, fftDecoder);
		initialize(context, camera, fftDecoder);
	}

	/**
	 * 解放
	 */
	@Override
	public void dispose() {
		// Sets the exit flags first so the loops wind down, then joins the menu thread and then
		// the decoder thread. A thread is not joined when dispose runs on it, because joining the
		// current thread would block forever.
		try {
			mIsDisposed = true;
			mShouldExit = true;
			requestExit();
			mIsRequestedAbortMenuThread = true;
			if (mMenuThread != null && mMenuThread != Thread.currentThread()) {
				mMenuThread.join();
			}
			if (mDecoderThread != null
					&& mDecoderThread != Thread.currentThread()) {
				mDecoderThread.join();
			}
			// Connects around the aimer and illumination calls so both are switched off even after
			// the loop has already disconnected the camera.
			mCamera.connect();
			mCamera.enableAimer(false);
			mCamera.enableIllumination(false);
			mCamera.disconnect();
			mGoodBuzzer.dispose();
			mGoodBuzzerTask = null;
			mDrawImageSucceededTask = null;
			mCanvas = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The camera is closed even if joining or any earlier camera step throws.
			mCamera.close();
		}

	}

	/**
	 * イベント追加
	 * 
	 * @param eventListener
	 *            イベントリスナ
	 */
	public void addEventListener(SolomonEventListener eventListener) {
		if (eventListener == null) {
			throw new IllegalArgumentException(
					"The argument shall not be null.");
		}
		// Duplicates are detected by reference, not by equals, so two distinct but equal listeners
		// can both be added.
		for (int i = 0; i < mEventListeners.size(); i++) {
			if (mEventListeners.get(i) == eventListener) {
				throw new IllegalArgumentException(
						"The event listener is already added.");
			}
		}
		mEventListeners.add(eventListener);
	}

	/**
	 * イベント削除
	 * 
	 * @param eventListener
	 *            イベントリスナ
	 */
	public void removeEventListener(SolomonEventListener eventListener) {
		if (eventListener == null) {
			throw new IllegalArgumentException(
					"The argument shall not be null.");
		}
		// Removes the first identical entry and returns. If no entry matches, an exception is
		// thrown instead of being ignored.
		for (int i = 0; i < mEventListeners.size(); i++) {
			if (mEventListeners.get(i) == eventListener) {
				mEventListeners.remove(i);
				return;
			}
		}
		throw new IllegalArgumentException(
				"The event listener is not added yet.");
	}

	/**
	 * イベントの数
	 * 
	 * @return イベントの数
	 */
	public int eventListenerCount() {
		return mEventListeners.size();
	}

	/**
	 * メニューイベント追加
	 * 
	 * @param eventListener
	 *            イベントリスナ
	 */
	public void addEventListener(SolomonMenuEventListener eventListener) {
		if (eventListener == null) {
			throw new IllegalArgumentException(
					"The argument shall not be null.");
		}
		for (int i = 0; i < mMenuEventListeners.size(); i++) {
			if (mMenuEventListeners.get(i) == eventListener) {
				throw new IllegalArgumentException(
						"The event listener is already added.");
			}
		}
		mMenuEventListeners.add(eventListener);
	}

	/**
	 * メニューイベント削除
	 * 
	 * @param eventListener
	 *            イベントリスナ
	 */
	public void removeEventListener(SolomonMenuEventListener eventListener) {
		if (eventListener == null) {
			throw new IllegalArgumentException(
					"The argument shall not be null.");
		}
		for (int i = 0; i < mMenuEventListeners.size(); i++) {
			if (mMenuEventListeners.get(i) == eventListener) {
				mMenuEventListeners.remove(i);
				return;
			}
		}
		throw new IllegalArgumentException(
				"The event listener is not added yet.");
	}

	/**
	 * ソフトウェア情報を返す
	 * 
	 * @return ソフトウェア情報
	 */
	@Override
	public String toString() {
		String str;
		str = mSoftwareVersion.title() + "2.2.45a";
		return str;
	}

	/**
	 * バーコードデコード(SDKにて画像取得からデコードまで)を開始する
	 * 
	 * @return 操作可否
	 */
	@Override
	public boolean startDecode() {
		// The log and total stopwatch are reset before anything starts, so event timings cover the
		// whole run. Returns true only when a new thread was started. If a preview-only loop is
		// already running, decoding is just switched on for it and the result stays false.
		mTimeLog.setLength(0);
		mTotalStopWatch.reset();
		mTotalStopWatch.start();

		StopWatch sw = new StopWatch();
		sw.start();

		mFftDecoder.startStopwatch();

		boolean isSuccess = false;
		if (this.isStopped()) {
			isSuccess = startPreview(true);
			this.mIsEnabledDecode = true;
		} else {
			if (this.mIsEnabledDecode == false) {
				this.mIsEnabledDecode = true;
			}
		}
		sw.stop();
		mTimeLog.append(String.format("startDecode():%dms.,",
				sw.elapsedMillisecond()));
		return isSuccess;
	}

	/**
	 * デコードなしでキャプチャーを開始する
	 * 
	 * @return 開始可否
	 */
	public boolean startPreview() {
		return startPreview(false);
	}

	/**
	 * バーコードデコードを停止する
	 * 
	 * @return 停止可否
	 */
	@Override
	public boolean stopDecode() {
		// Stops the native decoder first, then asks for a decoding-kind stop of the loop.
		mFftDecoder.stopDecode();
		return stopPreview(true);
	}

	/**
	 * すぐに、キャプチャーを停止する
	 * 
	 * @return 停止可否
	 */
	public boolean stopPreview() {
		return stopPreview(false);
	}

	/**
	 * メニューバーコードの読み取りを開始する
	 * 
	 * @return 結果(true/false)
	 */
	public boolean startMenu(final IMenuExecutor menuExecutor) {
		// Switches the camera to menu mode and starts it, resets the menu result fields, and
		// starts a thread. The thread polls barcodeData every 50 ms until data appears or an abort
		// is requested, and always returns true.
		mCamera.setCameraMode(Scan.CameraModeType.READ_MENU_CODE);
		mCamera.connect();
		mCamera.start();

		mIsRequestedAbortMenuThread = false;
		mIsSucceededMenuThread = false;
		mBarcodeDataMenuThread = null;

		mMenuThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mIsRequestedAbortMenuThread) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mBarcodeDataMenuThread = mCamera.barcodeData();
					if (mBarcodeDataMenuThread != null) {
						// The first non-null data ends the thread whatever the outcome. Accepted
						// data plays the menu success sound and fires menu listeners; refused data
						// only plays the menu warning sound.
						if (menuExecutor.executeCommand(
								mBarcodeDataMenuThread, licenseInFileDir())) {
							mIsSucceededMenuThread = true;
							playMenuGoodBuzzer();
							onMenuSucceeded();
						} else {
							playMenuWarningBuzzer();
						}
						break;
					}
				}
			}
		});
		mMenuThread.start();
		return true;
	}

	/**
	 * メニューバーコード読み取りを停止する
	 * 
	 * @return 結果(true/false)
	 */
	public boolean stopMenu() {
		// Does nothing if no menu thread was ever started. Otherwise it aborts and joins the
		// thread before stopping the camera and restoring streaming mode, and errors are printed,
		// not thrown.
		if (mMenuThread != null) {
			try {
				mIsRequestedAbortMenuThread = true;
				mMenuThread.join();

				mCamera.stop();
				mCamera.disconnect();

				mCamera.setCameraMode(Scan.CameraModeType.IMAGE_STREAMING);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 指定のタイムアウトの間、読み取り準備ができるまで待ちます。　タイムアウトした場合は、例外が発生して抜けます。
	 * 
	 * @param timeoutMillisecond
	 *            タイムアウトの指定
	 * @throws Exception
	 */
	public void waitToDecode(int timeoutMillisecond) throws Exception {
		// Polls every 100 ms and subtracts 100 from the budget per sleep. With 250 the budget goes
		// 150, 50, -50, so about 300 ms pass before the timeout exception is thrown.
		while (isReadyToDecode() == false) {
			if (timeoutMillisecond < 0) {
				break;
			}
			Thread.sleep(100);
			timeoutMillisecond -= 100;
		}
		if (timeoutMillisecond < 0) {
			throw new Exception("Timeout error!");
		}
	}

	/**
	 * 指定のタイムアウトの間、読み取り準備ができるまで待ちます。　タイムアウトした場合は、例外が発生して抜けます。
	 * 
	 * @param timeoutMillisecond
	 *            タイムアウトの指定
	 * @throws Exception
	 */
	public void waitToPreview(int timeoutMillisecond) throws Exception {
		// Same polling as waitToDecode, but waits for the loop to be fully stopped.
		while (isReadyToPreview() == false) {
			if (timeoutMillisecond < 0) {
				break;
			}
			Thread.sleep(100);
			timeoutMillisecond -= 100;
		}
		if (timeoutMillisecond < 0) {
			throw new Exception("Timeout error!");
		}
	}

	/**
	 * 指定のタイムアウトの間、読み取り準備ができるまで待ちます。　タイムアウトした場合は、例外が発生して抜けます。
	 * 
	 * @param timeoutMillisecond
	 *            タイムアウトの指定[ミリ秒]
	 * @throws Exception
	 */
	public void waitToMenu(int timeoutMillisecond) throws Exception {
		// Same polling as waitToDecode, and menu readiness also just means the loop is stopped.
		while (isReadyToMenu() == false) {
			if (timeoutMillisecond < 0) {
				break;
			}
			Thread.sleep(100);
			timeoutMillisecond -= 100;
		}
		if (timeoutMillisecond < 0) {
			throw new Exception("Timeout error!");
		}
	}

	/**
	 * バーコードデコード(画像ファイル)
	 * 
	 * @param file
	 *            ファイル
	 * @throws Exception
	 */
	void decode(File file) throws Exception {
		// Decodes synchronously on the calling thread with no flip, and keeps the bitmap for
		// drawBitmapWithRectangles. The stream is closed even if decoding throws.
		InputStream in = new FileInputStream(file);
		try {
			Bitmap bitmap = mBitmapFromFile = BitmapFactory.decodeStream(in);
			mFftDecoder.decode(bitmap, false);
		} finally {
			in.close();
		}
	}

	/**
	 * 読み取ったバーコードの位置を長方形で描画された Bitmap を返す
	 * 
	 * @return Bitmap
	 */
	Bitmap drawBitmapWithRectangles() {
		// Draws a green outline, 2 px wide, around each decoded region on the bitmap read by
		// decode(File).
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);

		if (mBitmapFromFile == null) {
			return null;
		}
		return mViewer.drawBitmapWithRectangles(paint,
				mBitmapFromFile, mFftDecoder, true);
	}

	/**
	 * デコード成功時の音を鳴らす
	 */
	public void playGoodBuzzer() {
		// SHORT and LONG load their own sounds before playing. Any other mode reloads the sound
		// set with setExternalGoodBuzzer, if any, and otherwise plays whatever sound was last set.
		switch (goodBuzzerMode()) {
		case SHORT:
			mGoodBuzzer.set(mContext, R.raw.scan_success);
			break;
		case LONG:
			mGoodBuzzer.set(mContext, R.raw.d_ok);
			break;
		default:
			if (mFilePathExternalBuzzer != null) {
				try {
					mGoodBuzzer.set(mFilePathExternalBuzzer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		mGoodBuzzer.play();
	}

	/**
	 * 注意音を鳴らす
	 */
	public void playWarningBuzzer() {
		// Replaces the shared buzzer's sound. A later default-mode good buzzer only gets its user
		// sound back because playGoodBuzzer reloads the stored path.
		mGoodBuzzer.set(mContext, R.raw.caution);
		mGoodBuzzer.play();
	}

	/**
	 * Menu success and menu refusal use their own sounds, and each one also replaces the shared
	 * buzzer's current sound.
	 */
	private void playMenuGoodBuzzer() {
		mGoodBuzzer.set(mContext, R.raw.decision4);
		mGoodBuzzer.play();
	}

	private void playMenuWarningBuzzer() {
		mGoodBuzzer.set(mContext, R.raw.button13);
		mGoodBuzzer.play();
	}

	/**
	 * 設定を初期設定に戻す
	 */
	@Override
	public void setDefaultAll() {
		// Only the aimer and illumination flags are reset here. The camera itself changes only
		// through enableAimer and enableIllumination.
		mIsEnabledAimer = true;
		mIsEnabledIllumination = true;
		mScanReadMode = Scan.ReadType.SINGLE;
		mDecodeViewMode = Scan.DecodeViewType.FULL;
		mGoodBuzzer.setMode(Scan.BuzzerType.LONG);
		mGoodBuzzer.setVolume(Scan.BuzzerVolumeType.MAX);
	}

	/**
	 * ユーザーオリジナル音ファイルを読み込み
	 * 
	 * @param filePath
	 *            オリジナルWAVE音のパスを指定
	 * @throws Exception
	 */
	public void setExternalGoodBuzzer(String filePath) throws Exception {
		// The path is stored before loading, so it stays stored even if loading throws, and
		// playGoodBuzzer will try it again.
		mFilePathExternalBuzzer = filePath;
		mGoodBuzzer.set(filePath);
	}

	/**
	 * 最後に取り込んだイメージを抜き取り、切り取られた Bitmap オブジェクトを返す
	 * 
	 * @param percentageWidth
	 *            画像中心からの幅に対する割合を入力(1～100)
	 * @param percentageHeight
	 *            画像の中心からの高さに対する割合を入力(1～100)
	 * @return Bitmap
	 */
	public Bitmap croppedLastImage(int percentageWidth, int percentageHeight) {
		// Cuts a centred window from the last frame. For a 640x480 frame at 50 and 50, the new
		// size is 320x240, the corners are (160,120) and (479,359), and windowedImage returns
		// 320x240.
		int width = mCamera.imageWidth();
		int height = mCamera.imageHeight();

		int widthNew = width * percentageWidth / 100;
		int heightNew = height * percentageHeight / 100;
		int upperLeftX = (width - widthNew) / 2;
		int upperLeftY = (height - heightNew) / 2;

		PointInt upperLeft = new PointInt(upperLeftX, upperLeftY);
		PointInt lowerRight = new PointInt(upperLeft.x() + widthNew - 1,
				upperLeft.y() + heightNew - 1);

		// Both corners must fall inside the frame. At 150 percent width on 640, widthNew is 960
		// and upperLeftX is -160, so the call throws.
		if (!isInFrame(upperLeft, width, height)
				|| !isInFrame(lowerRight, width, height)) {
			throw new IllegalArgumentException("Invalid arguments.");
		}

		return windowedImage(mCamera.bitmapObject(), upperLeft,
				lowerRight, mCamera.isFlippedVertical());
	}

	/**
	 * イベント用のオブジェクトの設定
	 * 
	 * @param sender
	 *            送信オブジェクト
	 */
	public void setSender(Object sender) {
		mSender = sender;
	}

	/**
	 * ソフトウェアのタイトルを返す
	 * 
	 * @return タイトル
	 */
	@Override
	public String name() {
		return mSoftwareVersion.title();
	}

	/**
	 * リリースの日付を返す
	 * 
	 * @return 日付
	 */
	@Override
	public String releaseDate() {
		return mSoftwareVersion.releaseDate();
	}

	/**
	 * バージョン番号を返す
	 * 
	 * @return ソフトウェアバージョン "n.n.n"
	 */
	@Override
	public String version() {
		return mSoftwareVersion.versionId();
	}

	/**
	 * ソフトウェア情報（非管理対象)を返す
	 * 
	 * @return ソフトウェア情報
	 */
	public SoftwareVersion softwareVersionUnmanaged() {
		return mSoftwareVersion.clone();
	}

	/**
	 * ソフトウェア情報（管理対象)を返す
	 * 
	 * @return ソフトウェア情報
	 */
	public SoftwareVersion softwareVersionManaged() {
		return mSoftwareVersionManaged.clone();
	}

	/**
	 * ビューワーを返す
	 * 
	 * @return ビューワー
	 */
	public SolomonViewer viewer() {
		return mViewer;
	}

	/**
	 * ビューワーを設定
	 * 
	 * @param viewer
	 *            ビューワーオブジェクト
	 */
	public void setViewer(SolomonViewer viewer) {
		// The canvas follows the viewer. A null viewer leaves the canvas null, which turns off all
		// drawing through isEnabledViewer.
		mViewer = viewer;
		if (mViewer == null) {
			mCanvas = null;
		} else {
			mCanvas = mViewer.viewerCanvas();
		}
	}

	/**
	 * デコードできる状態かどうかを返す
	 * 
	 * @return 状態(true/false)
	 */
	public boolean isReadyToDecode() {
		// Also true while a preview-only loop runs, because startDecode can switch decoding on for
		// that running loop.
		return this.isStopped()
				|| (mIsEnabledDecode == false) ? true : false;
	}

	/**
	 * プレビューできる状態かどうかを返す
	 * 
	 * @return 状態(true/false)
	 */
	public boolean isReadyToPreview() {
		return this.isStopped() ? true : false;
	}

	/**
	 * メニューできる状態かどうかを返す
	 * 
	 * @return 状態(true/false)
	 */
	public boolean isReadyToMenu() {
		return this.isStopped() ? true : false;
	}

	/**
	 * デコードの状態を返す
	 * 
	 * @return 状態(0: start, 1: continue, 2: exit, 3: idle)
	 */
	public int decoderState() {
		// Values follow the PreviewCommand declaration order: Start 0, Continue 1, Exit 2, Idle 3.
		return mCommand.ordinal();
	}

	/**
	 * デコードできたかどうかを返す
	 * 
	 * @return デコード成功可否(true:成功, false:不成功)
	 */
	public boolean isDecoded() {
		return mFftDecoder.isDecoded();
	}

	/**
	 * デコードが成功した時、注意が必要かどうかを返す
	 * 
	 * @return 注意が必要かどうか(true:必要, false:不必要)
	 */
	public boolean isAssertedWarning() {
		// True when any row and region of the last decode is flagged by the decoder.
		return warnedRegionCount(mFftDecoder) > 0;
	}

	/**
	 * エイマーがONかどうかを返す
	 * 
	 * @return ON/OFF(true/false)
	 */
	public boolean isEnabledAimer() {
		return mIsEnabledAimer;
	}

	/**
	 * エイマーの有効・無効を設定する
	 * 
	 * @param on
	 *            On/Off(true/false)
	 */
	public void enableAimer(boolean on) {
		// Unlike setDefaultAll, this stores the flag and also forwards it to the camera at once.
		mIsEnabledAimer = on;
		mCamera.enableAimer(mIsEnabledAimer);
	}

	/**
	 * LEDがONかどうかを返す
	 * 
	 * @return ON/OFF(true/false)
	 */
	public boolean isEnabledIllumination() {
		return mIsEnabledIllumination;
	}

	/**
	 * LEDの有効・無効を設定する
	 * 
	 * @param on
	 *            On/Off(true/false)
	 */
	public void enableIllumination(boolean on) {
		mIsEnabledIllumination = on;
		mCamera.enableIllumination(on);
	}

	/**
	 * ビープ音モードを返す
	 * 
	 * @return ビープ音モード
	 */
	public Scan.BuzzerType goodBuzzerMode() {
		return mGoodBuzzer.mode();
	}

	/**
	 * ビープ音モードを設定する
	 * 
	 * @param mode
	 *            ビープ音モードを指定する
	 */
	public void setGoodBuzzerMode(Scan.BuzzerType mode) {
		mGoodBuzzer.setMode(mode);
	}

	/**
	 * ビープ音音量モード(大・中・小）を返す
	 * 
	 * @return ビープ音音量モード(大・中・小）
	 */
	public Scan.BuzzerVolumeType goodBuzzerVolume() {
		return mGoodBuzzer.volume();
	}

	/**
	 * ビープ音音量モード（大・中・小）を設定する
	 * 
	 * @param mode
	 *            ビープ音音量モードを指定する
	 */
	public void setGoodBuzzerVolume(Scan.BuzzerVolumeType mode) {
		mGoodBuzzer.setVolume(mode);
	}

	/**
	 * デコードされたテキストデータを Shift-JIS で返す
	 * 
	 * @return String（Shift JIS）
	 */
	public String textShiftJis() {
		String text;
		text = mFftDecoder.textShiftJis();
		return text;
	}

	/**
	 * デコードされたテキストデータを 'UTF-8' として返す
	 * 
	 * @return String（UTF-8）
	 */
	public String textUtf8() {
		String text;
		text = mFftDecoder.textUtf8();
		return text;
	}

	/**
	 * デコードできたバイナリデータを byte[] として返す
	 * 
	 * @return byte[]（バイナリデータ）
	 */
	public byte[] byteData() {
		return mFftDecoder.byteData();
	}

	/**
	 * 動画像カメラで最後に取り込んだ Bitmap オブジェクトを返す
	 * 
	 * @return Bitmap
	 */
	public Bitmap lastImage() {
		return mCamera.bitmapObject();
	}

	/**
	 * ライセンスファイルの絶対パスを返す
	 * 
	 * @return ライセンスファイル名（絶対パス）
	 */
	private String licenseInFileDir() {
		// License path inside the app's private files directory. verifyLicense copies into it, and
		// initialize and the menu executor read from it.
		return new File(mContext.getFilesDir(), licenseFileName()).getPath();
	}

	/**
	 * スキャンモードを返す
	 * 
	 * @return スキャンモード(連続読み取り/単発読み取り)
	 */
	public Scan.ReadType scanReadMode() {
		return mScanReadMode;
	}

	/**
	 * スキャンモードを設定する
	 * 
	 * @param mode
	 *            スキャンモード
	 */
	public void setScanReadMode(Scan.ReadType mode) {
		// decodeLoop and previewContinue read this on every decoded frame, so a change takes
		// effect during a running loop.
		mScanReadMode = mode;
	}

	/**
	 * デコードビューモードを返す
	 * 
	 * @return デコードビューモード(範囲読み取り/全域読み取り）
	 */
	public Scan.DecodeViewType decodeViewMode() {
		return mDecodeViewMode;
	}

	/**
	 * デコードビューモードを設定する
	 * 
	 * @param mode
	 *            デコードビューモード
	 */
	public void setDecodeViewMode(Scan.DecodeViewType mode) {
		mDecodeViewMode = mode;
	}

	/**
	 * ROIを設定する
	 * 
	 * @param width
	 *            横幅
	 * @param height
	 *            高さ
	 */
	public void setRoi(Ocr.RoiSizeType width, Ocr.RoiSizeType height) {
		// These sizes shape only the overlay rectangle drawn on frames; the decoder is always
		// given the whole frame.
		mRoiWidth = width;
		mRoiHeight = height;
	}

	/**
	 * デバイス名を返す
	 * 
	 * @return deviceName デバイス名
	 */
	public String deviceName() {
		return mCamera.productName();
	}

	/**
	 * 画像撮像とデコードにかかった経過時間の合計を返す
	 * 
	 * @return 経過時間[ミリ秒]
	 */
	public long elapsedMillisecond() {
		// Sum of the last capture and the last decode only, not the time of the whole run.
		return elapsedMillisecondForImageCapture() + elapsedMillisecondForDecode();
	}

	/**
	 * 画像撮像にかかった経過時間を返す
	 * 
	 * @return 撮像時間[ミリ秒]
	 */
	public long elapsedMillisecondForImageCapture() {
		return mImageStopWatch.elapsedMillisecond();
	}

	/**
	 * デコードにかかった経過時間を返す
	 * 
	 * @return デコード時間[ミリ秒]
	 */
	public long elapsedMillisecondForDecode() {
		return mDecodeStopWatch.elapsedMillisecond();
	}

	/**
	 * デコーダが停止しているかを返す
	 * 
	 * @return 停止可否
	 */
	public boolean isStopped() {
		return PreviewCommand.Idle == mCommand;
	}

	private int imageWidth() {
		return mCamera.imageWidth();
	}

	private int imageHeight() {
		return mCamera.imageHeight();
	}

	/**
	 * Resets both stopwatches and starts a thread only when Idle, returning false otherwise. It
	 * then waits for the thread to leave Idle so that callers checking isStopped right away see a
	 * running loop.
	 */
	private boolean startPreview(boolean enableDecoding) {
		boolean isSuccess = false;
		mDecodeStopWatch.reset();
		mImageStopWatch.reset();
		if (this.isStopped()) {
			if (ENABLE_INSITU_CREATING_THREAD) {
				mDecoderThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							decode();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			}
			if (ENABLE_INSITU_CREATING_THREAD) {
				mDecoderThread.start();
			}
			/* デコードスレッドが動き出すまで待つ */
			int countWhileServing = 1000;
			// At most 1000 sleeps of 1 ms each, about a second. If the thread has still not set
			// Continue by then, this method carries on anyway.
			while (isReadyToPreview()
					&& (countWhileServing) > 0) {
				countWhileServing--;
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Set after the thread has started. The loop reads the flag on every pass, so the
			// first frames may be handled as a preview.
			mIsEnabledDecode = enableDecoding;
			isSuccess = true;
		}
		return isSuccess;
	}

	public boolean stopPreview(boolean disableDecoding) {
		boolean isSuccess = false;
		// A decoding run is ended by stopDecode (true) and a preview run by stopPreview (false).
		// For example, stopPreview() during decoding only records a request, returns false, and
		// the loop exits on its next Continue pass.
		if (mIsEnabledDecode == disableDecoding && mIsEnabledAutoStart == false) {
			if (this.isStopped() == false) {
				mCommand = PreviewCommand.Exit;
			}
			isSuccess = true;
		} else {
			mIsRequestedToStopDecode = true;
		}
		return isSuccess;
	}

	/**
	 * 内部処理
	 */

	private static SoftwareVersion makeSoftwareVersion(Context context,
			int resId, String filename) throws Exception {
		// Copies the raw resource to a cache file, parses its text, then deletes the file.
		File file = FileGadget.convertResourceToFile(context, resId,
				context.getCacheDir(), filename);
		SoftwareVersion softwareVersion = new SoftwareVersion(
				FileGadget.convertToString(file));
		if (file.exists()) {
			file.delete();
		}
		return softwareVersion;
	}

	private void initialize(Context context, ICameraMonochrome camera,
			FftDecoderCss fftDecoder) throws Exception {
		// Starting in Idle is what lets the first startPreview create a thread.
		mCommand = PreviewCommand.Idle;
		mPreviewInterval = 1;

		/* ソフトウェア情報の読み出し */
		mSoftwareVersionManaged = makeSoftwareVersion(context,
				R.raw.fft_ocr_decoder_android, "fft_ocr_decoder_android.txt");
		mSoftwareVersion = makeSoftwareVersion(context, R.raw.fft_ocr_decoder,
				"fft_ocr_decoder.txt");

		// A failed license check is only printed. Construction goes on and isVerifiedLicense
		// reports the mask state.
		try {
			verifyLicenseWithNative(licenseInFileDir(), fftDecoder);
			fftDecoder.enableMask(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fields are assigned after the check, which is why the static verifyLicenseWithNative
		// takes the decoder as a parameter.
		mFftDecoder = fftDecoder;
		mCamera = camera;
		mGoodBuzzer = new GoodBuzzer(context, R.raw.d_ok);

	}

	/**
	 * ライセンスチェックの結果を返す
	 * 
	 * @return True: OK, False:NG
	 */
	public boolean isVerifiedLicense() {
		// An enabled mask means no license check has passed.
		return mFftDecoder.isEnabledMask() ? false : true;
	}

	/**
	 * ライセンスファイルパスを指定してライセンスチェックを行う
	 * 
	 * @param licenseFilePath
	 *            ライセンスファイルパス
	 */
	public void verifyLicense(String licenseFilePath)
			throws IllegalArgumentException, IOException {

		// Copying to the private path lets later checks and the menu executor use the same file. A
		// copy failure becomes IOException, a failed check becomes IllegalArgumentException, and
		// the mask is turned off only after success.
		try {
			FileGadget.copy(licenseFilePath, licenseInFileDir());
		} catch (Exception e) {
			throw new IOException(String.format(
					"Failed in copying the license file to %s.",
					licenseInFileDir()));
		}
		try {
			verifyLicenseWithNative(licenseInFileDir());
			mFftDecoder.enableMask(false);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void verifyLicense(ICameraMonochrome camera, String licenseFilePath)
			throws Exception {
	}

	/**
	 * ファイルを指定し、そのファイルを元にライセンス認証を行う
	 * 
	 * @param licenseFilePath
	 *            ライセンスファイルパス
	 */
	public void verifyLicenseWithNative(String licenseFilePath)
			throws IllegalStateException, IllegalArgumentException {
		verifyLicenseWithNative(licenseFilePath, mFftDecoder);
	}

	/**
	 * The native call must return exactly 1, and any other value throws. A null decoder throws
	 * IllegalStateException before any native call.
	 */
	private static void verifyLicenseWithNative(String licenseFilePath,
			FftDecoderCss mFfrDecoder) throws IllegalStateException,
			IllegalArgumentException {
		if (mFfrDecoder == null) {
			throw new IllegalStateException("mFfrDecoder is null.");
		}

		/* ネイティブ側でのライセンス認証 */
		if (ENABLE_INSITU_CREATING_THREAD) {
			if (IS_ENABLED_NATIVE_VERIFY_LICENSE) {
				if (1 != mFfrDecoder.verifyLicense(licenseFilePath)) {
					throw new IllegalArgumentException(
							"Sorry, Failed in verifying the serial number.");
				}
			}
		}
	}

	/**
	 * Runs on the decoder thread. Setting Continue first is what startPreview waits for. On error
	 * the camera is stopped, decoding runs get onDecodeStopped, and the exception is rethrown for
	 * the runnable to print.
	 */
	private void decode() throws Exception {
		mCommand = PreviewCommand.Continue;
		try {
			decodeLoop();
		} catch (Exception e) {
			previewStop();
			if (mIsEnabledDecode) {
				onDecodeStopped();
			}
			throw e;
		} finally {
			// Idle is restored however the loop ends, so a later startPreview can start a new
			// thread.
			mCommand = PreviewCommand.Idle;
		}
	}

	private void decodeLoop() throws Exception {
		if (isClosing()) {
			return;
		}
		// Per-run flags are reset and earlier decode results cleared before the camera starts, so
		// a stale isDecoded cannot fire a success.
		mPreviewInterval = 1;
		mShouldExit = false;
		mIsEnabledAutoStart = false;
		mIsRequestedToStopDecode = false;
		mFftDecoder.clear();

		StopWatch sw = new StopWatch();
		sw.start();

		previewStart();
		sw.stop();
		mTimeLog.append(String.format("previewStart():%dms,",
				sw.elapsedMillisecond()));

		// In SINGLE mode, a pass that decodes sets Exit and calls listeners. The next pass stops
		// the camera, switches to a 100 ms interval and leaves the loop, and then onDecodeStopped
		// fires.
		while (mShouldExit == false) {
			Thread.sleep(mPreviewInterval);
			switch (mCommand) {
			// Start is never set by the shown paths and is a no-op here.
			case Start:
				break;
			case Continue:
				previewContinue();
				if (mIsEnabledDecode && this.isDecoded()) {
					if (Scan.ReadType.SINGLE == scanReadMode()) {
						// Exit is set before listeners run, so inside onDecodeSucceeded isStopped
						// is still false and startDecode only re-enables decoding.
						mCommand = PreviewCommand.Exit;
					}
					// The total stopwatch is paused around the callbacks so listener time is left
					// out of the reported total.
					mTotalStopWatch.stop();
					onDecodeSucceeded();
					mTotalStopWatch.start();
				}
				// Applies a stop request that stopPreview could not apply directly.
				if (mIsEnabledAutoStart == false && mIsRequestedToStopDecode) {
					mCommand = PreviewCommand.Exit;
					mIsRequestedToStopDecode = false;
				}
				break;
			case Exit:
				previewStop();
				mPreviewInterval = 100;
				mShouldExit = true;
				break;
			case Idle:
			default:
				break;
			}
		}
		// onDecodeStopped fires only for decoding runs, with the final total time appended to the
		// log.
		if (mIsEnabledDecode == true) {
			mTotalStopWatch.stop();
			mTimeLog.append(String.format("Total time:%dms,",
					mTotalStopWatch.elapsedMillisecond()));
			onDecodeStopped();
		}
	}

	private boolean isClosing() {
		return mIsClosing;
	}

	public boolean isEnabledViewer() {
		boolean bOK = false;
		// Drawing is pointless without a canvas or without anyone to receive onImageUpdated.
		if (mCanvas != null && mEventListeners.size() > 0) {
			bOK = true;
		}
		return bOK;
	}

	private void requestExit() {
		// Setting Exit makes a running loop stop on its next pass, and mIsClosing stops any new
		// run from starting.
		mIsClosing = true;
		mCommand = PreviewCommand.Exit;
	}

	private void previewStart() {
		// Streaming mode must be restored before connecting, or the camera would stay in menu
		// mode.
		if (Scan.CameraModeType.READ_MENU_CODE == mCamera.cameraMode()) {
			mCamera.setCameraMode(Scan.CameraModeType.IMAGE_STREAMING);
		}
		mCamera.connect();
		mCamera.start();
	}

	private void previewContinue() throws Exception {
		mImageStopWatch.reset();
		mImageStopWatch.start();
		// If no frame was captured, nothing else happens on this pass.
		boolean captured = mCamera.captureImage();
		mImageStopWatch.stop();
		mTimeLog.append(String.format("captureImage():%dms,",
				mImageStopWatch.elapsedMillisecond()));

		if (captured) {
			// Frames are drawn during preview-only runs, or while decoding unless the view mode is
			// NON.
			if (isEnabledViewer()
					&& ((mIsEnabledDecode == false) || (Scan.DecodeViewType.NON != decodeViewMode()))) {
				StopWatch sw = new StopWatch();
				sw.reset();
				sw.start();
				mPaint.setColor(Color.YELLOW);
				mPaint.setStrokeWidth(4);
				mPaint.setStyle(Paint.Style.STROKE);
				Bitmap bitmap = mViewer.drawBitmapWithRectangle(mPaint,
						mCamera.bitmapObject(),
						roi(mCamera, mRoiWidth, mRoiHeight), isEnabledViewer());
				onImageUpdated(bitmap);
				sw.stop();
				mTimeLog.append(String.format("onImageUpdated():%dms,",
						sw.elapsedMillisecond()));
			}

			if (mIsEnabledDecode) {
				StopWatch sw = new StopWatch();

				mDecodeStopWatch.reset();
				mDecodeStopWatch.start();

				/* ここでデコード処理を実行 */
				if (mCamera.rawData() != null) {
					mFftDecoder.decode(mCamera.rawData(), mCamera.imageWidth(),
							mCamera.imageHeight(), mCamera.isFlippedVertical());
				} else {
					mFftDecoder.decode(mCamera.bitmapObject(),
							mCamera.isFlippedVertical());
				}

				mDecodeStopWatch.stop();
				mTimeLog.append(String.format("decode():%dms,",
						mDecodeStopWatch.elapsedMillisecond()));
				if (mFftDecoder.isDecoded()) {
					mFftDecoder.stopStopwatch();

					sw.reset();
					sw.start();
					// Polls every 10 ms until the previous buzzer task ends, so two sounds are
					// never loaded into the shared buzzer at once.
					while (true) {
						if (mGoodBuzzerTask == null) {
							break;
						}
						if (mGoodBuzzerTask.isFinished()) {
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
					mGoodBuzzerTask = null;

					// Any flagged region swaps the success sound for the warning sound.
					boolean assertWarning = warnedRegionCount(mFftDecoder) > 0;
					mGoodBuzzerTask = new GoodBuzzerTask(this, assertWarning);
					mGoodBuzzerTask.execute();

					sw.stop();
					mTimeLog.append(String.format("playBuzzer():%dms,",
							sw.elapsedMillisecond()));

					sw.reset();
					sw.start();

					while (true) {
						if (mDrawImageSucceededTask == null) {
							break;
						}
						if (mDrawImageSucceededTask.isFinished()) {
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
					mDrawImageSucceededTask = null;

					assertWarning = warnedRegionCount(mFftDecoder) > 0;
					mDrawImageSucceededTask = new DrawImageSucceededTask(this,
							this.decodeViewMode(), isEnabledViewer());
					mDrawImageSucceededTask.execute();
					// Blocks until the success frame has been drawn and delivered, so the next
					// capture cannot overwrite it.
					mDrawImageSucceededTask.get();

					sw.stop();
					mTimeLog.append(String.format("onImageSucceeded():%dms,",
							sw.elapsedMillisecond()));
				}

				// Without a fast aimer, the loop sleeps the camera's wait time after a frame. The
				// sleep is skipped after a successful single read because the loop is about to
				// exit.
				if (mCamera.isSupportedFastAimer() == false) {
					if (mIsEnabledAimer) {
						sw.reset();
						sw.start();
						if (Scan.ReadType.CONTINUOUS == scanReadMode()
								|| mFftDecoder.isDecoded() == false) {
							Thread.sleep(mCamera.waitAfterDecodeMillisecond());
						}
						sw.stop();
						mTimeLog.append(String.format("waitForNextDecode():%dms,",
								sw.elapsedMillisecond()));
					}
				}
			}
		}
	}

	private void previewStop() {
		StopWatch sw = new StopWatch();
		sw.reset();
		sw.start();

		// Leaves menu mode before stopping so the next connect starts in streaming mode.
		if (mCamera.cameraMode() == Scan.CameraModeType.READ_MENU_CODE) {
			mCamera.setCameraMode(Scan.CameraModeType.IMAGE_STREAMING);
		}
		mCamera.stop();
		mCamera.disconnect();

		mFftDecoder.stopStopwatch();
		sw.stop();
		mTimeLog.append(String.format("previewStop():%dms,",
				sw.elapsedMillisecond()));
	}

	@SuppressWarnings("unused")
	private void previewCapture() {
		try {
			Bitmap bmp = mCamera.bitmapObject();
			drawBitmap(bmp);

			FileOutputStream strm = new FileOutputStream(new File("\\",
					"Captured.jpg"));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, strm);
			strm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawBitmap(Bitmap bmp) {
		// Draws only when the viewer is enabled, scaling the whole bitmap into the viewer's
		// rectangle.
		if (isEnabledViewer()) {
			Rect dest = new Rect(mViewer.x(), mViewer.y(), mViewer.width(),
					mViewer.height());
			Rect source = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			mCanvas.drawBitmap(bmp, source, dest, null);
		}
	}

	/**
	 * Converts sizes to percentages and centres the box. For 640x480 with full width and quarter
	 * height: x 0, y 75*480/200=180, width 640, height 120. Any size other than quarter or half
	 * counts as 100.
	 */
	private static RectangleInt roi(ICameraMonochrome mCamera,
			Ocr.RoiSizeType roiWidth, Ocr.RoiSizeType roiHeight) {
		RectangleInt rect = null;
		int roiWidthPercentage = 100, roiHeightPercentage = 100;

		if (Ocr.RoiSizeType.QUARTER_SIZE == roiWidth) {
			roiWidthPercentage = 25;
		} else if (Ocr.RoiSizeType.HALF_SIZE == roiWidth) {
			roiWidthPercentage = 50;
		}
		if (Ocr.RoiSizeType.QUARTER_SIZE == roiHeight) {
			roiHeightPercentage = 25;
		} else if (Ocr.RoiSizeType.HALF_SIZE == roiHeight) {
			roiHeightPercentage = 50;
		}

		int upperLeftX = (100 - roiWidthPercentage) * mCamera.imageWidth() / 200;
		int upperLeftY = (100 - roiHeightPercentage) * mCamera.imageHeight()
				/ 200;
		int width = roiWidthPercentage * mCamera.imageWidth() / 100;
		int height = roiHeightPercentage * mCamera.imageHeight() / 100;
		rect = new RectangleInt(upperLeftX, upperLeftY, width, height);
		return rect;
	}

	/**
	 * Bounds are inclusive at 0 and exclusive at width and height.
	 */
	private static boolean isInFrame(PointInt pt, int width, int height) {
		return (0 <= pt.x() && pt.x() < width)
				&& (0 <= pt.y() && pt.y() < height);
	}

	/**
	 * Only one device type is accepted. Any other type throws IllegalArgumentException naming the
	 * device.
	 */
	private static ICameraMonochrome camera(Context context, String deviceName,
			FftDecoderCss fftDecoder) throws IllegalStateException,
			IllegalArgumentException {
		ICameraMonochrome camera = null;
		DeviceInfo.DeviceType deviceType = DeviceInfo.toDevice(deviceName);

		switch (deviceType) {
		case DTX400:
			camera = new CameraDtx400HighResolution(deviceType, "", true);
			break;
		default:
			throw new IllegalArgumentException(String.format(
					"Device : %s is not supported", deviceName));
		}
		return camera;
	}

	private static Bitmap windowedImage(Bitmap source, PointInt upperLeft,
			PointInt lowerRight, boolean flipVertical) {

		// Corners are inclusive, hence the +1: (160,120) to (479,359) gives 320x240.
		int height = lowerRight.y() - upperLeft.y() + 1;
		int width = lowerRight.x() - upperLeft.x() + 1;
		return BitmapGadget.windowedImage(source, upperLeft.x(),
				upperLeft.y(), width, height, flipVertical);
	}

	/**
	 * Counts flagged regions over every row. It returns 0 when the decoder reports no rows.
	 */
	private int warnedRegionCount(FftDecoderCss fftDecoder) {
		int count = 0;

		for (int r = 0; r < fftDecoder.rowCount(); r++) {
			for (int rr = 0; rr < fftDecoder.regionCount(r); rr++) {
				if (fftDecoder.isAssertedWarning(r, rr)) {
					count++;
				}
			}
		}
		return count;
	}

	private void onDecodeSucceeded() {
		for (int i = 0; i < mEventListeners.size(); i++) {
			// Each listener gets freshly built arguments, so one listener cannot change what the
			// next one sees.
			mEventListeners.get(i).onDecodeSucceeded(this.mSender,
					makeSolomonEventArgs());
		}
	}

	private void onDecodeStopped() {
		for (int i = 0; i < mEventListeners.size(); i++) {
			mEventListeners.get(i).onDecodeStopped(this.mSender,
					makeSolomonEventArgs());
		}
	}

	private void onMenuSucceeded() {
		for (int i = 0; i < mMenuEventListeners.size(); i++) {
			mMenuEventListeners.get(i).onDecodeSucceeded(this.mSender,
					makeSolomonMenuEventArgs());
		}
	}

	private SolomonEventArgs makeSolomonEventArgs() {
		SolomonEventArgs solomonEventArgs = new SolomonEventArgs(
				isDecoded(), textShiftJis(), textUtf8(), byteData());

		// A warning is reported only for a successful decode, and corners are attached only then.
		boolean assertWarning = isDecoded()
				&& (warnedRegionCount(mFftDecoder) > 0);
		solomonEventArgs.assertWarning(assertWarning);

		if (isDecoded()) {
			/* デコードしたコードの頂点位置をイベントに付加 */
			RectangleInt rectangle = mFftDecoder.rect();
			solomonEventArgs.setUpperLeft(new PointInt(rectangle
					.upperLeftVertex().x(), rectangle.upperLeftVertex().y()));
			solomonEventArgs.setUpperRight(new PointInt(rectangle
					.upperRightVertex().x(), rectangle.upperRightVertex().y()));
			solomonEventArgs.setLowerRight(new PointInt(rectangle
					.lowerRightVertex().x(), rectangle.lowerRightVertex().y()));
			solomonEventArgs.setLowerLeft(new PointInt(rectangle
					.lowerLeftVertex().x(), rectangle.lowerLeftVertex().y()));
		}
		solomonEventArgs.setDebugElapsedTimeLog(mTimeLog.toString());
		solomonEventArgs.setElapsedTime(mTotalStopWatch.elapsedMillisecond());

		return solomonEventArgs;
	}

	private SolomonMenuEventArgs makeSolomonMenuEventArgs() {
		// Null menu data becomes an empty string, and the same text fills both data arguments.
		return new SolomonMenuEventArgs(
				mIsSucceededMenuThread,
				mBarcodeDataMenuThread != null ? mBarcodeDataMenuThread : "",
				mBarcodeDataMenuThread != null ? mBarcodeDataMenuThread : "");
	}

	private void onImageUpdated(Bitmap bitmap) {
		// A null bitmap raises no event.
		if (bitmap != null) {
			for (int i = 0; i < mEventListeners.size(); i++) {
				mEventListeners.get(i).onImageUpdated(this.mSender,
						new SolomonImageEventArgs(bitmap));
			}
		}
	}

	private String licenseFileName() {
		return "fft_license.txt";
	}

	/**
	 * Draws the success frame on a background thread, using the view mode and viewer flag captured
	 * at creation. The loop polls mIsFinished and also waits on get().
	 */
	private static class DrawImageSucceededTask extends
			AsyncTask<Void, Void, Void> {
		boolean mIsFinished = false;
		boolean mIsEnabledViewer = false;
		SolomonDecoderInternal mDecoder = null;
		Scan.DecodeViewType mDecodeViewMode = Scan.DecodeViewType.NON;

		public DrawImageSucceededTask(SolomonDecoderInternal decoder,
				Scan.DecodeViewType decodeMode, boolean isEnabledViewer) {
			mDecoder = decoder;
			mIsFinished = false;
			mIsEnabledViewer = isEnabledViewer;
			mDecodeViewMode = decodeMode;
		}

		boolean isFinished() {
			return mIsFinished;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// With a view mode other than NON, the ROI is drawn in yellow at 4 px, then the
			// decoded rectangle in green on top of it.
			if (Scan.DecodeViewType.NON != mDecodeViewMode) {
				Bitmap bitmap;
				mDecoder.mPaint.setColor(Color.YELLOW);
				mDecoder.mPaint.setStrokeWidth(4);
				mDecoder.mPaint.setStyle(Paint.Style.STROKE);
				bitmap = mDecoder.mViewer.drawBitmapWithRectangle(
						mDecoder.mPaint, mDecoder.mCamera.bitmapObject(),
						roi(mDecoder.mCamera, mDecoder.mRoiWidth,
								mDecoder.mRoiHeight), mIsEnabledViewer);
				mDecoder.mPaint.setColor(Color.GREEN);
				bitmap = mDecoder.mViewer.drawBitmapWithRectangle(
						mDecoder.mPaint, bitmap,
						mDecoder.mFftDecoder.rect(), mIsEnabledViewer);
				mDecoder.onImageUpdated(bitmap);
			} else {
				// With NON, green 2 px outlines for every decoded region are drawn only when the
				// viewer is enabled. Errors here are printed only.
				if (mIsEnabledViewer) {
					try {
						//스캔 범위 디스플레이 해제
						mDecoder.mPaint.setColor(Color.GREEN);
						mDecoder.mPaint.setStrokeWidth(2);
						mDecoder.mPaint.setStyle(Paint.Style.STROKE);
						Bitmap bitmap = mDecoder.mViewer
								.drawBitmapWithRectangles(mDecoder.mPaint,
										mDecoder.mCamera.bitmapObject(),
										mDecoder.mFftDecoder, mIsEnabledViewer);
						mDecoder.onImageUpdated(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mIsFinished = true;
			return null;
		}
	}

	/**
	 * Each holds the last task started. They are null before the first success and after dispose,
	 * and the waits treat null as finished.
	 */
	private GoodBuzzerTask mGoodBuzzerTask;
	private DrawImageSucceededTask mDrawImageSucceededTask;

	/**
	 * Plays the warning or the success sound off the decoder thread and raises mIsFinished, which
	 * previewContinue polls before starting the next task.
	 */
	private static class GoodBuzzerTask extends AsyncTask<Void, Void, Void> {
		boolean mIsFinished = false;
		boolean mIsEnabledWarning = false;
		SolomonDecoderInternal mDecoder = null;

		public GoodBuzzerTask(SolomonDecoderInternal decoder,
				boolean isEnabledWarning) {
			mDecoder = decoder;
			mIsFinished = false;
			mIsEnabledWarning = isEnabledWarning;
		}

		boolean isFinished() {
			return mIsFinished;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (mIsEnabledWarning) {
				mDecoder.playWarningBuzzer();
			} else {
				mDecoder.playGoodBuzzer();
			}
			mIsFinished = true;
			return null;
		}
	}

	/**
	 * decoderState exposes the ordinal, so reordering these constants changes the reported
	 * numbers.
	 */
	enum PreviewCommand {
		Start, Continue, Exit, Idle
	}
}
