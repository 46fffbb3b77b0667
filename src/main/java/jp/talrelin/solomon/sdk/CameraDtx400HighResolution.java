/*
 * Drives a scanner module as a monochrome camera through two device libraries: ScanManager streams
 * image-mode frames, and ScannerLibrary handles trigger-based code reading, light modes and
 * notification settings. The constructor runs initialize, which fixes the frame height, checks the
 * module type, silences notifications and allocates the raw buffer and an ARGB bitmap, and throws
 * if any step fails. Callers then go through connect, start, captureImage with bitmapObject or
 * barcodeData, stop, disconnect and close. mIsConnected gates start and stop, and mCameraMode
 * picks between the streaming path and the trigger path. mScanner and mRawSize are static, so
 * every instance shares them.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;

import device.common.DecodeStateCallback;
import device.sdk.ScanManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import jp.casio.ht.devicelibrary.KeyLibrary;
import jp.casio.ht.devicelibrary.ScannerLibrary;

final class CameraDtx400HighResolution implements ICameraMonochrome {
    
    // スキャンキーに割り当てる、使用していないキーコード
    private final static int msKeyCodeForBackTrigger = 123;

    // 撮像素子から取り出す画像のサイズ
    private final static int msCasioRawWidth = 1280;
    /**
     * Full sensor height. start crops a centred band of mCasioRawHeight rows out of it: for 400
     * rows the band runs from row 200 to row 600.
     */
    private final static int msCasioRawHeightMax = 800;
    // 出力画像サイズ変更（処理量を減らす？）
    private int mCasioRawHeight = 400;

    // （物理的）ハードウェアボタンを押してコード読み取りを行う
    private ScannerLibrary mCasioScannerLibrary;

    // 画像出力
    private Bitmap mBitmap;
    // 画像をスキャナから取り出すデータバッファ
    private byte[] mCasioImageBuffer;
    /**
     * One byte per grey pixel, width times height, so 1280 × 400 = 512000 bytes. Static, and
     * recomputed on each initialize.
     */
    private static int mRawSize;

    // AsyncTaskを使用する場合の画像バッファ
    private byte[] mImageBufferForThread0;
    /**
     * Three buffers, matching the three slots that StreamReadTask rotates through.
     */
    private byte[] mImageBufferForThread1;
    private byte[] mImageBufferForThread2;

    // スキャナ
    private static ScanManager mScanner;
    /**
     * Stays -1 until initialize reads the module type; only one type value is accepted.
     */
    private static int mScannerType = -1;

    // クローズ状態かどうか
    private boolean mIsClosed = false;

    // ライトオン・オフ状態
    private boolean mIsEnabledIllumination = true;
    // エイマーオン・オフ状態
    private boolean mIsEnabledAimer = true;

    /**
     * Set only when aDecodeImageStreamStart succeeds, so that stop calls aDecodeImageStreamStop
     * only for a stream that is running.
     */
    private boolean mIsStartedStream = false;
    private boolean mIsConnected = false;
    /**
     * Set by captureImage and cleared by bitmapObject, so the grey-to-ARGB conversion runs at most
     * once per captured frame.
     */
    private boolean mIsToUpdateBitmap = false;

    private Scan.CameraModeType mCameraMode = Scan.CameraModeType.IMAGE_STREAMING;

    /**
     * Cleared under msLock when a trigger read starts, then filled lazily and cached by
     * barcodeData.
     */
    private String mBarcodeData;
    private String mSerialNumber;

    /**
     * Static lock guarding mBarcodeData and the trigger start, shared across all instances.
     */
    private static final Object msLock = new Object();

    // 設定（オプション）
    // レスポンス時間の短縮を優先する（画像の高さを減らす）
    private boolean mIsEnabledReduceResponseTime = true;
    // 可能であればストリーミング動作とする
    private static final boolean IS_ENABLED_STREAMING = true;
    // スレッドにて画像取得
    private static final boolean IS_ENABLED_THREAD = true;

    // TODO: サポートするデバイスリストに変更
    private DeviceInfo.DeviceType mDevice;

    /**
     * Defaults to the reduced-response setting, which gives 400-row frames.
     */
    public CameraDtx400HighResolution(DeviceInfo.DeviceType deviceType, String serialNumber) throws IllegalStateException {
        this(deviceType, serialNumber, true);
    }

    /**
     * initialize runs before the serial number and device type are stored; on failure the
     * constructor throws, so no partly set-up instance escapes.
     */
    public CameraDtx400HighResolution(DeviceInfo.DeviceType deviceType, String serialNumber, boolean reduceResponseTime) throws IllegalStateException {
        mIsEnabledReduceResponseTime = reduceResponseTime;
        if (!initialize()) {
            throw new IllegalStateException("Failed in initializing the camera.");
        }
        mSerialNumber = serialNumber;
        mDevice = deviceType;
    }

    /**
     * カメラの初期化を行う。
     */
    @Override
    public boolean initialize() {
        boolean result = false;
        try {
            // Resets the state flags so that a repeated initialize leaves the camera disconnected,
            // with no stream and no pending bitmap update.
            mIsStartedStream = false;
            mIsConnected = false;
            mIsToUpdateBitmap = false;
            mScannerType = -1;
            // 読み取り速度重視の場合は高さを減らす
            mCasioRawHeight = mIsEnabledReduceResponseTime ? 400 : msCasioRawHeightMax;

            mRawSize = msCasioRawWidth * mCasioRawHeight;

            mScanner = new ScanManager();
            if (null == mScanner) {
                throw new IllegalStateException(String.format("ScanManager is not available."));
            }
            // Only module type 29 is accepted. Any other value throws, the catch below turns that
            // into false, and the constructor then throws.
            if (29 == (mScannerType = mScanner.aDecodeGetModuleType())) {
            } else {
                throw new IllegalStateException(String.format("Unsupported scanner type : %d.", mScannerType));
            }

            // カメラ読み取りの場合はスキャンイメージモード
            //      0 ... コードモード
            //      1 ... イメージモード
            mScanner.aDecodeSetScanImageMode(1);
            
            // The scanner must be opened before the trigger, notification and symbology settings
            // below are applied.
            mCasioScannerLibrary = new ScannerLibrary();
            mCasioScannerLibrary.openScanner();
            // ユーザーのスキャンボタンに依存する場合は有効
            mCasioScannerLibrary.setTriggerKeyEnable(0);
            // 本ライブラリではハードウェアを監視する為、事前にLEDを消す
            mCasioScannerLibrary.setNotificationLED(0);
            // 本ライブラリではハードウェアを監視する為、事前に音を消す
            mCasioScannerLibrary.setNotificationSound(0);
            // 本ライブラリではハードウェアを監視する為、事前にバイブを消す
            mCasioScannerLibrary.setNotificationVibrator(0);
            // すべてのシンボルを無効にする
            mCasioScannerLibrary.setSymbologyEnable(999, 0);
            // QRコードのみを有効とする
            mCasioScannerLibrary.setSymbologyEnable(21, 1);

            // Both flags start true, so the initial light mode is 0x03.
            mCasioScannerLibrary.setLightMode(lightMode(mIsEnabledAimer, mIsEnabledIllumination));

            // スキャンキーを押した場合に返されるキーコードを変更する
            KeyLibrary keyLibrary = new KeyLibrary();
            // Remaps user key 27 to msKeyCodeForBackTrigger.
            keyLibrary.setUserKeyCode(27, msKeyCodeForBackTrigger);

            // The buffer holds one grey frame of mRawSize bytes, and the bitmap has the same width
            // and height.
            mCasioImageBuffer = new byte[mRawSize];
            mBitmap = Bitmap.createBitmap(msCasioRawWidth, mCasioRawHeight, Bitmap.Config.ARGB_8888);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public boolean waitToGetInstance(int waitMsec) {
        // Polls every 100 ms until the scanner library, scanner, buffer and bitmap are all
        // non-null. With waitMsec = 250 it checks at 0, 100 and 200 ms, then returns false.
        for (int time = 0; time < waitMsec; ) {
            try {
                if (null != mCasioScannerLibrary) {
                    if (null != mScanner) {
                        if((null != mCasioImageBuffer) && (null != mBitmap)) {
                            return true;
                        }
                    }
                }
                time += 100;
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * カメラを使える状態にする。
     */
    @Override
    public boolean connect() {
        // Without a scanner object, connect always fails.
        if (null != mScanner) {
            boolean result = false;
            // メニューコード読み取りの場合
            if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {
                // レスポンス時間短縮時はモードを切り替えない
                boolean ret = mIsEnabledReduceResponseTime ? true : mScanner.aDecodeSetScanImageMode(0);
                // The menu-code path also needs the trigger scanner to be open.
                if (ret && mCasioScannerLibrary.isScannerOpen()) {
                    result = true;
                }
            } else {
                // レスポンス時間短縮時はモードを切り替えない
                boolean ret = mIsEnabledReduceResponseTime ? true : mScanner.aDecodeSetScanImageMode(1);
                if (ret) {
                    result = true;
                }
            }
            // mIsConnected is set only on success, and start and stop both do nothing without it.
            if (result) {
                mIsConnected = true;
            }
            return result;
        }

        return false;
    }

    /**
     * カメラを使えない状態にする。
     * 必ずキャプチャ完了後に呼び出す事。
     */
    @Override
    public boolean disconnect() {
        // Stops first. If stop fails, or the camera was never connected, disconnect returns false
        // and the scan mode is left unchanged.
        if (stop()) {
            // Each path switches the scan mode to the opposite of what connect set: menu mode goes
            // from 0 back to 1, image mode from 1 back to 0.
            if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {
                // レスポンス時間短縮時はモードを切り替えない
                boolean ret = mIsEnabledReduceResponseTime ? true : mScanner.aDecodeSetScanImageMode(1);
                if (ret && mCasioScannerLibrary.isScannerOpen()) {
                    mIsConnected = false;
                    return true;
                }
            } else {
                // レスポンス時間短縮時はモードを切り替えない
                boolean ret = mIsEnabledReduceResponseTime ? true : mScanner.aDecodeSetScanImageMode(0);
                if (ret) {
                    mIsConnected = false;
                }
                // Returns true whether or not the mode switch succeeded; mIsConnected is cleared
                // only when it did.
                return true;
            }
        }
        return false;
    }

    /**
     * ストリーミングを開始する。
     */
    @Override
    public boolean start() {
        if (mIsConnected) {
            boolean result = false;
            if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {
                try
                {
                    // Clears any previous result before the trigger fires, so that barcodeData
                    // queries the library for the new read.
                    synchronized (msLock) {
                        mBarcodeData = null;
                        mCasioScannerLibrary.setTriggerKeyOn(1);
                    }
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            } else {
                if (IS_ENABLED_STREAMING) {
                    // 中央部分を mCasioRawHeight の高さで切り出す
                    Rect rect = new Rect(0, (msCasioRawHeightMax - mCasioRawHeight) / 2, msCasioRawWidth, (msCasioRawHeightMax - mCasioRawHeight) / 2 + mCasioRawHeight); // 更新用 Rect
                    mScanner.aDecodeImageStreamInitEx(rect, 1);
                    result = mScanner.aDecodeImageStreamStart();
                    // Records whether the stream actually started, for stop to check.
                    mIsStartedStream = result;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * ストリーミングを停止する。
     */
    @Override
    public boolean stop() {
        if (mIsConnected) {
            boolean result = false;
            if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {
                mCasioScannerLibrary.setTriggerKeyOn(0);
                result = true;
            } else {
                // When no stream was started, stop reports success, so that disconnect can still
                // proceed.
                if ((IS_ENABLED_STREAMING) && (mIsStartedStream)) {
                    result = mScanner.aDecodeImageStreamStop();
                    if (result) {
                        mIsStartedStream = false;
                    }
                } else {
                    return true;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Triple-buffered frame reader. doInBackground keeps reading frames into rotating buffers and
     * publishes the newest index, imageBufferForDecoding hands that frame to a consumer, and the
     * writer never reuses the slot being decoded. It reads through the static mScanner and uses
     * its own lock, separate from the outer msLock.
     */
    private static class StreamReadTask extends AsyncTask<Void, Void, Void> {
        byte[] mImageBuffer0 = null;
        byte[] mImageBuffer1 = null;
        byte[] mImageBuffer2 = null;

        boolean mStop = false;
        int mImageIndex = 0;
        /**
         * -1 means that no frame has been completed or handed out yet.
         */
        int mLastImageIndex = -1;
        int mDecodingImageIndex = -1;

        final int IMAGE_BUFFER_COUNT = 3;
        private static final Object msLock = new Object();

        public StreamReadTask(byte[] imageBuffer0, byte[] imageBuffer1, byte[] imageBuffer2) {
            mImageBuffer0 = imageBuffer0;
            mImageBuffer1 = imageBuffer1;
            mImageBuffer2 = imageBuffer2;
        }

        public void stop() {
            mStop = true;
        }

        /**
         * Polls every 10 ms for up to 500 ms, about 50 tries, for a completed frame newer than the
         * one last handed out. It returns null on timeout, so a second call without a new frame
         * waits.
         */
        public byte[] imageBufferForDecoding() {
            final int sleepForWait = 10;
            for (int waiting = 500; waiting > 0; waiting -= sleepForWait) {
                synchronized(msLock) {
                    if ((mLastImageIndex >= 0) && (mDecodingImageIndex != mLastImageIndex)) {
                        mDecodingImageIndex = mLastImageIndex;
                        return imageBufferForStreaming(mLastImageIndex);
                    }
                }
                try {
                    Thread.sleep(sleepForWait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        private byte[] imageBufferForStreaming(int index) {
            switch (index) {
                case 0:
                    return mImageBuffer0;
                case 1:
                    return mImageBuffer1;
                case 2:
                    return mImageBuffer2;
                default:
                    // Any out-of-range index falls back to buffer 0.
                    return mImageBuffer0;
            }
        }
        
        @Override
        protected Void doInBackground(Void... voids) {
            while (!mStop) {
                int imageIndex = mImageIndex;
                // Reads into the current write slot; a positive return means a frame was stored
                // there.
                int ret = mScanner.aDecodeImageStreamRead(imageBufferForStreaming(imageIndex));
                if (ret > 0) {
                    // Under the lock, publishes the finished slot and advances the write index,
                    // skipping the slot being decoded. For example, with slot 1 decoding,
                    // finishing slot 0 sets last to 0, then next becomes 1, which is taken, so it
                    // becomes 2.
                    while(imageIndex == mImageIndex) {
                        synchronized (msLock) {
                            mLastImageIndex = mImageIndex;
                            mImageIndex = (mImageIndex + 1) % IMAGE_BUFFER_COUNT;
                            // デコード中のバッファは次の書き込み先にしない
                            if (mDecodingImageIndex == mImageIndex) {
                                mImageIndex = (mImageIndex + 1) % IMAGE_BUFFER_COUNT;
                            }
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(10); // スレッドのターンを待たないといけないかも
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * 画像を取得する。
     */
    @Override
    public boolean captureImage() {
        // When connected, a read returning 0 or less fails the capture. When not connected, no
        // read happens and the flag is still set.
        if (mIsConnected && (mScanner.aDecodeImageStreamRead(mCasioImageBuffer) <= 0)) {
            return false;
        }
        mIsToUpdateBitmap = true;
        return true;
    }

    @Override
    public void close() {
        // Restores the trigger, notification and symbology settings that initialize switched off,
        // then closes the scanner.
        if (null != mCasioScannerLibrary) {
            // トリガーキーを有効に戻す
            mCasioScannerLibrary.setTriggerKeyEnable(1);
            // LEDを有効にする
            mCasioScannerLibrary.setNotificationLED(1);
            // 音を有効にする
            mCasioScannerLibrary.setNotificationSound(3);
            // バイブを有効にする
            mCasioScannerLibrary.setNotificationVibrator(3);
            // シンボルを有効にする
            mCasioScannerLibrary.setSymbologyEnable(999, 1);
            
            mCasioScannerLibrary.closeScanner();
            // Nulling the references makes a second close skip these blocks.
            mCasioScannerLibrary = null;
        }

        if (null != mScanner) {
            // スキャンイメージモードをコードモードに戻す
            mScanner.aDecodeSetScanImageMode(0);

            mScanner = null;

            // With the buffer and bitmap gone, waitToGetInstance can no longer succeed until
            // initialize runs again.
            mCasioImageBuffer = null;
            mBitmap = null;
        } 
    }

    @Override
    public void playGoodBuzzer(GoodBuzzer buzzer) {
        buzzer.play();
    }

    @Override
    public void playWarningBuzzer(GoodBuzzer buzzer) {
        buzzer.play();
    }

    //----------------------------------------------------
    //  画像情報取得
    //    幅（width　    : 横幅）
    //    高さ（height　 : 縦幅）
    //    幅（stride     : 横幅に余白を付加したもの）
    //    生画像（　byte[])
    //    画像オブジェクト（Bitmap)
    //----------------------------------------------------
    /**
     * 画像の横幅を取得する。
     */
    @Override
    public int imageWidth() { return msCasioRawWidth; }

    /**
     * 画像の高さを取得する。
     */
    @Override
    public int imageHeight() { return mCasioRawHeight; }

    /**
     * 画像のストライド（この機種では横幅と同じ）を取得する。
     */
    @Override
    public int imageStride() { return imageWidth(); }

    /**
     * 画像の生データを取得する。
     */
    @Override
    public byte[] rawData() {
        if (null != mCasioImageBuffer) {
            return mCasioImageBuffer;
        }
        return null;
    }

    /**
     * 画像プレビュー描画用の画像オブジェクト（Bitmap）を取得する。
     */
    @Override
    public Bitmap bitmapObject() {
        // Converts only when a new capture is flagged; otherwise it returns the bitmap from the
        // previous conversion unchanged.
        if (mIsToUpdateBitmap && (mBitmap != null)) {
            mIsToUpdateBitmap = false;
            mBitmap.copyPixelsFromBuffer(makeBuffer(mCasioImageBuffer));
        }
        return mBitmap;
    }

    /**
     * フレームレート優先の画像プレビュー描画用の画像オブジェクト（Bitmap）を取得します。
     * @return フレームレートを優先にした画像オブジェクト
     */
    @Override
    public Bitmap bitmapObjectForViewer() {
        return bitmapObject();
    }

    /**
     * 照明オンを示すフラグを取得する。
     */
    @Override
    public boolean isEnabledIllumination() { return mIsEnabledIllumination; }

    /**
     * 照明のオン・オフを指定する。
     */
    @Override
    public void enableIllumination(boolean enable) {
        mIsEnabledIllumination = enable;

        // Each light setting is pushed to both libraries: the flag to ScanManager and the combined
        // mode to ScannerLibrary.
        mScanner.aDecodeSetLedEnable(mIsEnabledIllumination ? 1 : 0);

        mCasioScannerLibrary.setLightMode(lightMode(mIsEnabledAimer, mIsEnabledIllumination));
    }

    /**
     * エイマーオンを示すフラグを取得する。
     */
    @Override
    public boolean isEnabledAimer() { return mIsEnabledAimer; }

    /**
     * エイマーのオン・オフを指定する。
     */
    @Override
    public void enableAimer(boolean enable) {
        mIsEnabledAimer = enable;

        mScanner.aDecodeSetAimerEnable(mIsEnabledAimer ? 1 : 0);

        mCasioScannerLibrary.setLightMode(lightMode(mIsEnabledAimer, mIsEnabledIllumination));
    }

    /**
     * 排他的に照明とエイマーを切り替えるか否かを取得する。
     */
    @Override
    public boolean isExclusiveAimerAndIllumination() {
        return false;
    }

    /**
     * 上下反転している場合に真を返す。
     */
    @Override
    public boolean isFlippedVertical() {
        return false;
    }

    /**
     * 高速エイマーをサポートしているかどうか。
     */
    @Override
    public boolean isSupportedFastAimer() { return true; }

    /**
     * プレビュー時に再開してスキャンが必要である場合に真を返す。
     */
    @Override
    public boolean isEnabledRestartInPreview() {
        return true;
    }

    /**
     * デコード終了後の待ち時間（ミリ秒）を取得する。
     */
    @Override
    public int waitAfterDecodeMillisecond() { return 0; }

    /**
     * スキャンボタンのキーコード（ボタンイベント）を取得する。
     * （何ボタンのイベントを利用するか）
     */
    @Override
    public int scanButtonKey() {
        // Returns a fixed key code that is independent of msKeyCodeForBackTrigger.
        return 1010;
    }

    /**
     * シリアル番号を取得する。
     */
    @Override
    public String serialNumber() { return android.os.Build.SERIAL; }

    /**
     * プロダクト名を取得する。
     */
    @Override
    public String productName() { return Build.MODEL; }

    /**
     * MACアドレス（無線も）を取得する。同一デバイス内で複数のMACがある場合は、全て取得したい
     */
    @Override
    public String[] macAddresses() {
        return MacAddress.getMacAddresses();
    }

    /**
     * カメラでの読み取り時のモードを指定する。
     * 指定がない場合は、機器の仕様依存で動作させて下さい。
     */
    @Override
    public void setCameraMode(Scan.CameraModeType mode) {
        mCameraMode = mode;
        // The mode is stored even without a scanner object; the scan-mode switch happens only when
        // one exists.
        if (null != mScanner) {
            // メニューコード読み取り時はコードモード、それ以外はイメージモード
            if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {
                mScanner.aDecodeSetScanImageMode(0);
            } else {
                mScanner.aDecodeSetScanImageMode(1);
            }
        }
    }
    /**
     * カメラでの読み取り時のモードを取得する。
     */
    @Override
    public Scan.CameraModeType cameraMode() {
        return mCameraMode;
    }

    @Override
    public String barcodeData() {
        // Once a result is cached it is returned without a new query, until start clears it.
        if (null == mBarcodeData) {
            synchronized(msLock) {
                ScannerLibrary.ScanResult sr = new ScannerLibrary.ScanResult();
                // A result is taken only when the library reports status 0 and a positive length.
                if ((mCasioScannerLibrary.getScanResult(sr) == 0) && (sr.length > 0)) {
                    if (null != sr.value) {
                        // Decodes only the first sr.length bytes as UTF-8, ignoring anything after
                        // them in sr.value.
                        mBarcodeData = new String(sr.value, 0, sr.length, Charset.forName("UTF-8"));
                        return new String(mBarcodeData);
                    }
                }
            }
        }
        return mBarcodeData;
    }

    /**
     * カメラに割り当てられたバーコードスキャナIDを取得する
     */
    @Override
    public String scannerId() {
        return mScanner.aDecodeGetModuleName();
    }

    /**
     * 仕様として生画像にアルファ値を付加したものを使用する
     * Bitmapは基本的にARGB8888を前提とする
     */
    private static ByteBuffer makeBuffer(byte[] rawData) {
        // Expands each grey byte into three equal colour bytes plus an opaque alpha byte. A
        // 512000-byte frame becomes 2048000 bytes, and because the colour channels are identical
        // their order does not matter.
        byte[] rgbaData = new byte[rawData.length * 4];

        for (int i = 0; i < rawData.length; i++) {
            rgbaData[i * 4] = rawData[i];
            rgbaData[i * 4 + 1] = rawData[i];
            rgbaData[i * 4 + 2] = rawData[i];
            rgbaData[i * 4 + 3] = (byte) 0xFF; // 0b1111 1111
        }
        return ByteBuffer.wrap(rgbaData);
    }

    private static int lightMode(boolean enabledAimer, boolean enabledIllumination) {
        // Bit 0 is the aimer and bit 1 the illumination: both on gives 3, aimer only 1,
        // illumination only 2, neither 0.
        return enabledAimer ? (enabledIllumination ? 0x03 : 0x01) : (enabledIllumination ? 0x02 : 0x00);
    }

    private static class MenuCodeCallBack extends DecodeStateCallback {

    }
}
