/*
 * Drives a handheld scanner's camera through its scanner library in one of two modes. In image
 * streaming, readStream fills a grayscale byte buffer that is expanded on demand into ARGB
 * bitmaps. In READ_MENU_CODE, the hardware trigger is switched on and decoded barcodes are read
 * back through barcodeData. The constructor runs initialize, which opens the scanner, silences
 * notifications and limits decoding. connect then requires an open scanner, and start and stop
 * branch on the current mode. close restores those settings and releases the scanner, after which
 * most methods would dereference null.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;

import device.sdk.ScanManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import jp.casio.ht.devicelibrary.KeyLibrary;
import jp.casio.ht.devicelibrary.ScannerLibrary;

final class CameraDtx400 implements ICameraMonochrome {

    // =============================================================================================
    // Variables
    // =============================================================================================

    private static final Object msLock = new Object(); // Guards mBarcodeData.

    /**
     * Key code that initialize assigns to KEYCODE_CAMERA through the key library.
     */
    private static final int msKeyCodeForBackTrigger = 123;

    /**
     * Frame size reported by imageWidth, imageHeight and imageStride, and used to size both
     * bitmaps.
     */
    private static final int msCasioRawWidth = 640;
    private static final int msCasioRawHeight = 400;

    // Hard-coded steps.
    private static final int msCasioBitmapXstep = 1;
    /**
     * With both steps at 1, each bitmap is the full 640 by 400; a step of 2 would halve that axis.
     */
    private static final int msCasioBitmapYstep = 1;

    // ストリームを使用する。
    private static final boolean IS_ENABLED_STREAMING = true;

    /**
     * Created in initialize and set back to null by close.
     */
    private ScannerLibrary mCasioScannerLibrary;

    private DeviceInfo.DeviceType mDevice;
    private String mSerialNumber;

    /**
     * Sized by the library's stream data size. Each byte becomes one pixel when makeBuffer expands
     * it for the bitmaps.
     */
    private byte[] mCasioImageBuffer;
    private Bitmap mBitmap;
    /**
     * Separate from mBitmap, with its own update flag, so converting one never marks the other as
     * fresh.
     */
    private Bitmap mBitmapForViewer;

    private boolean mIsClosed = false;
    /**
     * Both light flags are kept so that changing one still sends the other's current state in the
     * combined light mode.
     */
    private boolean mIsEnabledIllumination = false;
    private boolean mIsEnabledAimer = false;
    private boolean mIsStartedStream = false;
    /**
     * Set by connect and cleared by disconnect; start and stop return false at once while it is
     * false.
     */
    private boolean mIsConnected = false;
    /**
     * Set by captureImage and cleared by the matching bitmap getter, so each capture is converted
     * at most once per bitmap.
     */
    private boolean mIsToUpdateBitmap = false;
    private boolean mIsToUpdateBitmapForViewer = false;
    /**
     * Any mode other than READ_MENU_CODE takes the streaming path in start and stop.
     */
    private Scan.CameraModeType mCameraMode = Scan.CameraModeType.IMAGE_STREAMING;

    /**
     * Most recent decoded barcode text, written under msLock; start in READ_MENU_CODE clears it.
     */
    private String mBarcodeData;

    // =============================================================================================
    // Methods
    // =============================================================================================

    // camera := new Camere();
    public CameraDtx400(DeviceInfo.DeviceType device, String serialNumber) throws IllegalStateException {

        // Throw if the initialization fails.
        if (initialize() == false) {
            // initialize catches its own exceptions, so a failure reaches the caller only through
            // this exception.
            throw new IllegalStateException("Failed in initializing the camera.");
        }

        mSerialNumber = serialNumber;
        mDevice = device;

    }

    @Override
    public boolean initialize() {

        //　以降のフローでは、この時点を正常なカメラの状態としている。
        try {
            // Any exception in this block makes initialize return false, and fields assigned
            // before it keep their new values.
            mCasioScannerLibrary = new ScannerLibrary();

            // Open the scanner.
            mCasioScannerLibrary.openScanner();

            // Use unique scan device APIs.
            {
                // Disable trigger.
                final int disableTrigger = 0;
                // Trigger handling is switched off here; close sets it back to 1.
                mCasioScannerLibrary.setTriggerKeyEnable(disableTrigger);

                // Disable notifications.
                {
                    final int soundOff = 0;
                    final int ledOff = 0;
                    final int vibratorNone = 0;
                    mCasioScannerLibrary.setNotificationLED(ledOff);
                    mCasioScannerLibrary.setNotificationSound(soundOff);
                    mCasioScannerLibrary.setNotificationVibrator(vibratorNone);
                }

                // Disable decoding all barcode types, enable to decode symbology 21.
                final int disableAll = 0;
                final int enableCode39 = 1;
                // Symbology 999 addresses all types at once, so it must be switched off before 21
                // is switched on. close re-enables 999 but leaves 21 as set.
                mCasioScannerLibrary.setSymbologyEnable(999, disableAll);
                mCasioScannerLibrary.setSymbologyEnable(21, enableCode39);
            }

            // Set raw size.
            mCasioImageBuffer = new byte[mCasioScannerLibrary.getStreamDataSize()];

            // Set bitmap size.
            mBitmap = Bitmap.createBitmap(msCasioRawWidth / msCasioBitmapXstep, msCasioRawHeight / msCasioBitmapYstep, Bitmap.Config.ARGB_8888);
            mBitmapForViewer = Bitmap.createBitmap(msCasioRawWidth / msCasioBitmapXstep, msCasioRawHeight / msCasioBitmapYstep, Bitmap.Config.ARGB_8888);

            // Initialize values.
            mIsStartedStream = false;
            // Resetting the flags lets a repeated initialize start from a disconnected, unstarted
            // state with no pending conversions.
            mIsConnected = false;
            mIsToUpdateBitmap = false;
            mIsToUpdateBitmapForViewer = false;

            // Map the camera key to the back trigger key code.
            new KeyLibrary().setUserKeyCode(KeyEvent.KEYCODE_CAMERA, msKeyCodeForBackTrigger);

        }
        catch (Exception e) {
            e.printStackTrace();
            return(false);
        }

        // 正常にインスタンス取得に成功した。
        return(true);

    }

    // bool := camera.waitToGetInstance();
    @Override
    public boolean waitToGetInstance(int millisecond) {

        // 指定時間が待機時間を上回るまで繰り返す。
        for (int i = millisecond; i > 0; ) {

            // Checks readiness, then waits 100 ms. For 250 ms there are checks at 250, 150 and 50,
            // then it gives up after about 300 ms. Zero or a negative time returns false without
            // checking. An interrupted sleep is caught and the loop goes on, since i was already
            // decreased.
            try {

                if ((mCasioScannerLibrary != null) && (mCasioImageBuffer != null)
                        && (mBitmap != null) && (mBitmapForViewer != null)) {
                    return(true);
                }

                // 次のループへ移行する。
                i -= 100;
                Thread.sleep(100);

            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        // インスタンス取得に失敗した。
        return(false);

    }

    // boolean := camera.connect();
    @Override
    public boolean connect() {

        // スキャナーが開いている場合は、接続済みとする。
        if (mCasioScannerLibrary.isScannerOpen() == true) {

            final Scan.CameraModeType mode = Scan.CameraModeType.READ_MENU_CODE;

            // Only the scanner's open state is checked; no stream or trigger is started here.
            mIsConnected = true;
            return(true);

        }

        // スキャナーが開いていない。
        return(false);

    }

    // boolean := camera.disconnect();
    @Override
    public boolean disconnect() {

        // ストリームを停止する。
        if (stop() == true) {

            // stop returns false when not connected, so disconnecting an unconnected camera also
            // returns false and changes nothing.
            final Scan.CameraModeType mode = Scan.CameraModeType.READ_MENU_CODE;

            mIsConnected = false;
            return(true);

        }

        // ストリームの停止に失敗した。
        return(false);

    }

    // boolean := camera.start();
    @Override
    public boolean start() {

        // カメラが接続されていない場合は、何もせずに終了する。
        if (mIsConnected == false) {
            return(false);
        }

        // In READ_MENU_CODE, starting means switching lights and trigger on; no image stream is
        // started, and mIsStartedStream is left as it was.
        if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {

            try {

                // Any barcode from a previous session is dropped, so barcodeData returns only new
                // results until the next read.
                synchronized (msLock) {
                    mBarcodeData = null;
                }

                // Set the light-mode setting of aimer and illumination.
                {
                    // The light mode comes from the current aimer and illumination flags. For
                    // example, aimer on and illumination off gives 1.
                    final int lightMode = lightMode(mIsEnabledAimer, mIsEnabledIllumination);
                    mCasioScannerLibrary.setLightMode(lightMode);
                }

                // Start to capture barcode.
                {
                    final int enableTrigger = 1;
                    mCasioScannerLibrary.setTriggerKeyOn(enableTrigger);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                return(false);
            }

            // Executing the process named decoding manually, Has to return "true" in success of starting and activating the process.
            // Video streaming is not acted.
            return(true);

        }

        // 画像ストリームが正常に開始できたかどうかで、返却するパラメータを決定する。
        mIsStartedStream = (mCasioScannerLibrary.startStream() == 0) ? true : false;

        // startStream returning 0 is success; any other value leaves mIsStartedStream false.
        return(mIsStartedStream);

    }

    // boolean := camera.stop();
    @Override
    public boolean stop() {

        // Solomon API: カメラが開始されていない場合は何もせずに終了する。
        if (mIsConnected == false) {
            return(false);
        }

        // Lights are switched off here without clearing mIsEnabledAimer or mIsEnabledIllumination,
        // so the next start restores the previous lights.
        if (Scan.CameraModeType.READ_MENU_CODE == mCameraMode) {

            // Stop to capture barcode.
            {
                final int disableTrigger = 0;
                mCasioScannerLibrary.setTriggerKeyOn(disableTrigger);
            }

            // Disable the illumination.
            {
                final int lightMode = lightMode(false, false);
                mCasioScannerLibrary.setLightMode(lightMode);
            }

            // Executing the process named decoding manually, Has to return "true" in success of stopping and deactivating the process.
            return(true );

        }

        // 既にストリームが停止している場合は、何もせずに正常で動作する。
        if (mIsStartedStream == false) {
            // Stopping a stream that was never started counts as success, which lets disconnect
            // succeed in streaming mode without a stream.
            return(true);
        }

        // ストリームの停止を行う。
        mIsStartedStream = (mCasioScannerLibrary.stopStream() != 0);
        return(!mIsStartedStream);

    }

    // boolean := camera.captureImage();
    @Override
    public boolean captureImage() {

        // バイトバッファへ対応データを格納する。
        final int result = mCasioScannerLibrary.readStream(mCasioImageBuffer);

        // 返却値に応じて、正常で動作したかを返却する。
        if (result < 0) {
            // A negative result leaves both update flags untouched, so the bitmaps keep their last
            // conversion.
            return false;
        }

        // ビットマップを更新可能状態にする。
        mIsToUpdateBitmap = true;
        // Conversion is deferred until a bitmap is requested, so frames that nobody asks for cost
        // only the read.
        mIsToUpdateBitmapForViewer = true;

        // 正常に画像を取得できた。
        return(true);

    }

    // camera.close();
    @Override
    public void close() {

        // Close scanner.
        if (mCasioScannerLibrary != null) {

            // Undo the configurations changed.
            {
                // For trigger.
                {
                    // Puts back the trigger, notification and symbology settings that initialize
                    // changed. Because the library is set to null afterwards, a second close does
                    // nothing.
                    final int enableTrigger = 1;
                    mCasioScannerLibrary.setTriggerKeyEnable(enableTrigger);
                }

                // For notififcations.
                {
                    final int ledOn = 1;
                    final int soundOn = 3;
                    final int vibratorOn = 3;
                    mCasioScannerLibrary.setNotificationLED(ledOn);
                    mCasioScannerLibrary.setNotificationSound(soundOn);
                    mCasioScannerLibrary.setNotificationVibrator(vibratorOn);

                }

                // For symbology-type.
                {
                    final int enabled = 1;
                    mCasioScannerLibrary.setSymbologyEnable(999, enabled);
                }
            }

            // Close the resources.
            mCasioScannerLibrary.closeScanner();
            // Dropping the buffers and bitmaps makes waitToGetInstance report false after close.
            mCasioScannerLibrary = null;

            // The rest.
            mCasioImageBuffer = null;
            mBitmap = null;
            mBitmapForViewer = null;

        }

    }

    // camera.playGoodBuzzer(buzzer);
    @Override
    public void playGoodBuzzer(GoodBuzzer buzzer) {
        buzzer.play();
    }

    // camera.playWarningBuzzer(buzzer);
    @Override
    public void playWarningBuzzer(GoodBuzzer buzzer) {
        // The warning path plays the same GoodBuzzer object it is given.
        buzzer.play();
    }

    // int := camera.width()
    @Override
    public int imageWidth() {
        return(msCasioRawWidth);
    }

    // int := camera.height()
    @Override
    public int imageHeight() {
        return(msCasioRawHeight);
    }

    // int := camera.stride()
    @Override
    public int imageStride() {
        // One byte per pixel with no row padding, so the stride equals the width.
        return(imageWidth());
    }

    // byte[] := camera.rawData()
    @Override
    public byte[] rawData() {
        // Returns the internal buffer itself, which the next captureImage overwrites; it is null
        // after close.
        return(mCasioImageBuffer);
    }

    // Bitmap := camera.bitmapObject()
    @Override
    public Bitmap bitmapObject() {

        // 更新可能状態である場合、ビューフォーマットへ変換する。
        if (mIsToUpdateBitmap && (mBitmap != null)) {
            // The flag is cleared before converting, and the same Bitmap object is returned on
            // every call, updated in place.
            mIsToUpdateBitmap = false;
            mBitmap.copyPixelsFromBuffer(makeBuffer(mCasioImageBuffer));
        }

        return(mBitmap);

    }

    // Bitmap := camera.bitmapObjectForViewer()
    @Override
    public Bitmap bitmapObjectForViewer() {

        // 更新可能状態である場合、ビューフォーマットへ変換する。
        if (mIsToUpdateBitmapForViewer && (mBitmapForViewer != null)) {
            // Converted separately from mBitmap, so each getter sees every capture once whatever
            // order they are called in.
            mIsToUpdateBitmapForViewer = false;
            mBitmapForViewer.copyPixelsFromBuffer(makeBuffer(mCasioImageBuffer));
        }

        return(mBitmapForViewer);

    }

    // bool := camera.isExclusiveAimerAndIllumination();
    @Override
    public boolean isExclusiveAimerAndIllumination() {
        // Both lights can be on together, as light mode 3 shows.
        return(false);
    }

    // bool := camera.isEnabledIllumination()
    @Override
    public boolean isEnabledIllumination() {
        return(mIsEnabledIllumination);
    }

    // camera.enableIllumination(enable)
    @Override
    public void enableIllumination(boolean enable) {

        // Set the lit state of illumination
        mIsEnabledIllumination = enable;
        // The new light mode is sent at once in either camera mode, not only after start.
        // Illumination on with the aimer on sends 3.
        mCasioScannerLibrary.setLightMode(lightMode(mIsEnabledAimer, mIsEnabledIllumination));

    }

    // bool := camera.isEnabledAimer()
    @Override
    public boolean isEnabledAimer() {
        return(mIsEnabledAimer);
    }

    // camera.enableAimer()
    @Override
    public void enableAimer(boolean enable) {

        // Set the lit state of aimer.
        mIsEnabledAimer = enable;
        // Same combination as enableIllumination: the aimer on with illumination off sends 1.
        mCasioScannerLibrary.setLightMode(lightMode(mIsEnabledAimer, mIsEnabledIllumination));

    }

    // bool := camera.isFlippedVertical();
    @Override
    public boolean isFlippedVertical() {
        return(false);
    }

    // string := camera.serialNumber()
    @Override
    public String serialNumber() {
        // Read from the platform Build fields, as is productName.
        return(Build.SERIAL);
    }

    // string := camera.productName()
    @Override
    public String productName() {
        return(Build.MODEL);
    }

    // string[] := camera.macAddresses()
    @Override
    public String[] macAddresses() {
        return(MacAddress.getMacAddresses());
    }

    // camera.setCameraMode(mode)
    @Override
    public void setCameraMode(Scan.CameraModeType mode) {
        // The new mode takes effect at the next start or stop, so a stop after a mode change
        // follows the new mode's branch.
        mCameraMode = mode;
    }

    // mode := camera.cameraMode()
    @Override
    public Scan.CameraModeType cameraMode() {
        return(mCameraMode);
    }

    // int := camera.waitAfterDecodeMillisecond()
    @Override
    public int waitAfterDecodeMillisecond() {
        return(0);
    }

    // int := camera.scanButtonKey()
    @Override
    public int scanButtonKey() {
        return(1010);
    }

    // String := camera.barcodeData()
    @Override
    public String barcodeData() {

        // The lock is taken before the scan result is read.
        synchronized (msLock) {

            // A return of 0 from getScanResult is success; only the reported length of bytes is
            // decoded as UTF-8.
            ScannerLibrary.ScanResult result = new ScannerLibrary.ScanResult();
            if (mCasioScannerLibrary.getScanResult(result) == 0) {
                if (result.length > 0 && result.value != null) {
                    mBarcodeData = new String(result.value, 0, result.length, Charset.forName("UTF-8"));
                    // A fresh String is returned each time. When there is no result or the length
                    // is zero, null is returned and the last stored text stays in mBarcodeData.
                    return new String(mBarcodeData);
                }
            }

        }

        return(null);

    }

    // bool := camera.isEnabledRestartInPreview()
    @Override
    public boolean isEnabledRestartInPreview() {
        return(true);
    }

    // bool := camera.isSupportedFastAimer()
    @Override
    public boolean isSupportedFastAimer() {
        return(true);
    }

    // String := camera.scannerId()
    @Override
    public String scannerId() {

        // Get the scanner id.
        final ScanManager scanner = new ScanManager();
        // A new ScanManager is created on every call, and the module name comes from it.
        return(scanner.aDecodeGetModuleName());

    }

    // =============================================================================================
    // Methods (Private)
    // =============================================================================================

    // ByteBuffer := CasioCameraDtx.makeBuffer(bitmapSquence)
    private static ByteBuffer makeBuffer(byte[] bitmapSequence) {

        // スパースなARGB_8888形式でのシーケンスを作成する。
        byte[] sparseBitmapSequence = new byte[bitmapSequence.length * 4];
        // Each gray byte is repeated into the first three bytes of a 4-byte pixel, and the fourth
        // byte is 0xFF for full opacity. A byte of 0x40 becomes 40 40 40 FF, and the output is
        // four times the input length.
        for (int i = 0; i < bitmapSequence.length; i++) {

            sparseBitmapSequence[(i * 4) + 0] = bitmapSequence[i];
            sparseBitmapSequence[(i * 4) + 1] = bitmapSequence[i];
            sparseBitmapSequence[(i * 4) + 2] = bitmapSequence[i];
            sparseBitmapSequence[(i * 4) + 3] = (byte)0xFF;

        }

        // バイトバッファを生成する。
        return(ByteBuffer.wrap(sparseBitmapSequence));

    }

    // integer := CasioCameraDtx.lightMode(isEnabledAimer, isEnabledIllumination)
    // 0: off, 1: aimer, 2: illumination, 3: aimer and illumination.
    private static int lightMode(boolean isEnabledAimer, boolean isEnabledIllumination) {

        // The aimer flag picks between the pairs 3/1 and 2/0, and the illumination flag picks
        // within the pair.
        if (isEnabledAimer) {
            return(isEnabledIllumination ? 3 : 1);
        }

        else {
            return(isEnabledIllumination ? 2 : 0);
        }

    }

}
