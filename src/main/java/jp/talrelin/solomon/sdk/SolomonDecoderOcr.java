/*
 * Wraps an OCR decoder behind a single-instance API. The constructor takes the one instance slot
 * under a static lock and builds an adapter chain (OcrDecoderAdapter inside FftDecoderCss, handed
 * to SolomonDecoderInternal) plus a SolomonSettingOcr that holds the menu settings. Almost every
 * call first checks that the four resource fields are still set, then forwards to the internal
 * decoder or to the settings object, whose changes take effect through a following executeCommand.
 * release() stops decoding, disposes the decoder, clears the fields and frees the slot. save and
 * load copy six scan values between decoder and settings in each direction.
 */
package jp.talrelin.solomon.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 * OCRを処理するためのインターフェイスを持ちます。
 * <br>デコーダのインスタンスは1個だけ生成できます。
 *
 */
public final class SolomonDecoderOcr {

    ////////////////////////////////
    // コンストラクタ
    ////////////////////////////////
    /**
     * デコーダを構築します。
     * <br>
     * インスタンスの生成に失敗すると、インスタンスを生成できない状態になります。
     * @param context コンテキスト
     * @throws IllegalArgumentException 引数にnullを渡した。
     * @throws IllegalStateException 初期化に失敗した。
     * @throws IllegalStateException インスタンスが既に生成されている。
     */
    public SolomonDecoderOcr(Context context) throws IllegalStateException, IllegalArgumentException {

        // The null check comes before the slot is taken, so a null context leaves the instance
        // count untouched and a later call with a valid context can still succeed.
        if (context == null) {
            throw new IllegalArgumentException("Null is not allowed for the argument.");
        }

        // インスタンス数を確認する。
        boolean availableInstance = false;
        // Checking and raising the count in one synchronized block means two threads constructing
        // at once cannot both see zero; one of them takes the slot and the other throws below. The
        // constructor never raises the count past one, so it stays at zero or one.
        synchronized (msLock) {
            if (msInstanceCount <= 0) {
                ++msInstanceCount;
                availableInstance = true;
            }
        }
        // The flag is read outside the lock on purpose, so the exception is thrown without holding
        // msLock.
        if (!availableInstance) {
            throw new IllegalStateException("An instance has been already created. Please release it before creating another one.");
        }

        // From here on the slot is already taken. release() is the only code that lowers the
        // count, and it does nothing unless all four fields below are set, so a throw in this
        // block keeps the slot held.
        try {
            // インスタンス生成
            mOcrDecoderAdapter = new OcrDecoderAdapter();
            // The adapters form a chain: the OCR adapter is wrapped by FftDecoderCss, and that
            // wrapper, not the inner adapter, is what the internal decoder talks to. Build.MODEL
            // is passed in as the device model string.
            mWrapperDecoderAdapter = new FftDecoderCss(mOcrDecoderAdapter);
            mSolomonDecoderInternal = new SolomonDecoderInternal(context, mWrapperDecoderAdapter, Build.MODEL);
            mOcrSetting = new SolomonSettingOcr();

            // setAimer reads the device name from the internal decoder and writes into
            // mOcrSetting, so it needs both objects built above. executeCommand then applies the
            // initial settings before loadFiles runs.
            setAimer(mSolomonDecoderInternal.deviceName());
            mOcrSetting.executeCommand();
            mOcrSetting.loadFiles();
        } catch (IllegalArgumentException ae) {
            // Only the message is carried over; the new exception drops the original cause and
            // stack trace. Every other exception type, checked or not, is turned into
            // IllegalStateException below.
            throw new IllegalArgumentException(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Creates the shared instance on the first call, or once the cached one has been released,
     * and returns the cached one otherwise. Creation throws like the constructor if another
     * instance already holds the slot.
     */
    static SolomonDecoderOcr singletonInstance(Context context) throws IllegalStateException {

        // A released cached instance has its fields cleared and its slot freed by release(), so
        // building a new one here passes the count check. If some other instance made with the
        // constructor still holds the slot, construction throws and the cache keeps its old value.
        if (msSolomonDecoderOcr == null || msSolomonDecoderOcr.isReleasedResource()) {
            msSolomonDecoderOcr = new SolomonDecoderOcr(context);
        }

        return msSolomonDecoderOcr;
    }

    ////////////////////////////////
    // public メソッド
    ////////////////////////////////
    /**
     * デコーダを解放します。
     * <br>デコーダが解放されたら以降の呼び出しは無効です。
     * <br>解放後は別のインスタンスを生成できます。
     *
     */
    public void release() {
        // リソースが有効なら
        if (!isReleasedResource()) {
            // 最大で下記の時間待つ
            final int timeOutMs = 10000;

            // Stopping comes first so that the wait has something to finish; waitToDecode then
            // blocks for up to 10000 ms for the decode thread. Any exception from either step is
            // only printed, so release always continues into the cleanup.
            try {
                // デコーダを停止する
                mSolomonDecoderInternal.stopDecode();
                // スレッド動作完了を待つ
                waitToDecode(timeOutMs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing mOcrSetting first makes isReleasedResource() true even if dispose()
                // throws below. In that case the remaining fields stay set and the count is not
                // lowered, so a second release() call skips its body because the instance already
                // counts as released.
                mOcrSetting = null;
                mSolomonDecoderInternal.dispose();
                mSolomonDecoderInternal = null;
                mWrapperDecoderAdapter = null;
                mOcrDecoderAdapter = null;

                // Lowering the count under the same lock the constructor uses lets the next
                // construction take the slot. Because the body only runs while the fields are set,
                // each instance lowers the count at most once.
                synchronized (msLock) {
                    --msInstanceCount;
                }
            }
        }
    }

    /**
     * 主要情報を文字列で取得します。
     * @return 主要情報を文字列で取得
     */
    @Override
    public String toString() {
        // After release the internal decoder is null, so the plain Object form is returned instead
        // of the decoder's summary.
        return mSolomonDecoderInternal == null ? super.toString() : mSolomonDecoderInternal.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 以下からは制御メソッド群
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * 探索モードを開始します。
     * <br>初期化してから利用できる機能です。
     * <br>現在のメニュー設定が適用されます。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void startDecode() throws IllegalStateException {
        // The same released check opens every public and most package methods; once any of the
        // four fields is null, each of them throws IllegalStateException instead of reaching a
        // null field.
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Font validation failures become IllegalStateException with the original message, and the
        // decoder is never asked to start.
        try {
            mOcrSetting.validateSvmFont();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }

        // The region of interest is taken from the image menu at each start, so a setMenuImage
        // change reaches the decoder only at the next startDecode call.
        SolomonMenuImage image = mOcrSetting.menuImage();
        mSolomonDecoderInternal.setRoi(image.roiWidth(), image.roiHeight());

        // The internal decoder signals refusal by returning false rather than throwing, so the
        // boolean is turned into an exception here.
        if (!mSolomonDecoderInternal.startDecode()) {
            throw new IllegalStateException("OCR decoder is not ready to start.");
        }
    }

    /**
     * 探索モードを終了します。
     * <br>初期化してから利用できる機能です。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void stopDecode() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // As with the other mode switches, a false return from the internal decoder is the only
        // failure signal and becomes IllegalStateException.
        if (!mSolomonDecoderInternal.stopDecode()) {
            throw new IllegalStateException("Failed in stopping decoder.");
        }
    }

    /**
     * プレビューを開始します。
     * <br>初期化してから利用できる機能です。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void startPreview() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Preview is started and stopped through the internal decoder alone; mOcrSetting plays no
        // part in these two calls.
        if (!mSolomonDecoderInternal.startPreview()) {
            throw new IllegalStateException("Failed in starting preview mode.");
        }
    }

    /**
     * プレビューを終了します。
     * <br>初期化してから利用できる機能です。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void stopPreview() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        if (!mSolomonDecoderInternal.stopPreview()) {
            throw new IllegalStateException("Failed in stopping preview mode.");
        }
    }

    /**
     * 設定用2DCoDeモードを開始します。
     * <br>初期化してから利用できる機能です。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void startMenu() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // 設定内容を実行する関数wrapper
        IMenuExecutor executor = new IMenuExecutor() {

            // 正常に設定できたなら、trueを返却する。
            @Override
            public boolean executeCommand(String key, String value) {
                // A null key throws inside the try and ends up returning false after the stack
                // trace is printed, the same as a setting that rejects its value.
                try {
                    // 接頭辞を除いたコマンドを設定に渡す。
                    if (key.indexOf("AHTMEN9990") == 0) {
                        mOcrSetting.executeCommand(key.substring(10), value);

                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Keys without the prefix, and keys whose setting threw, both return false, so the
                // caller cannot tell the two cases apart.
                return false;
            }

        };

        if (!mSolomonDecoderInternal.startMenu(executor)) {
            throw new IllegalStateException("OCR decoder is not ready to start.");
        }

    }

    /**
     * 設定用2DCoDeモードを終了します。
     * <br>初期化してから利用できる機能です。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void stopMenu() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Menu mode is stopped through the internal decoder; the executor given to startMenu is
        // not touched here.
        if (!mSolomonDecoderInternal.stopMenu()) {
            throw new IllegalStateException("Failed in stopping 2D code menu decoder.");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // パッケージ内公開限定
    ////////////////////////////////////////////////////////////////////////////////
    void waitToDecode(int millisecond) throws Exception {
        // Unlike the public methods, these package methods have no released check, so they need a
        // live instance; after release the null field makes them fail with NullPointerException.
        mSolomonDecoderInternal.waitToDecode(millisecond);
    }

    void waitToPreview(int millisecond) throws Exception {
        mSolomonDecoderInternal.waitToPreview(millisecond);
    }

    void waitToMenu(int millisecond) throws Exception {
        mSolomonDecoderInternal.waitToMenu(millisecond);
    }

    /**
     * The raw file is passed through unchanged to the internal decoder.
     */
    void decode(File raw) throws Exception {
        mSolomonDecoderInternal.decode(raw);
    }

    Bitmap drawBitmapWithRectangles() {
        return mSolomonDecoderInternal.drawBitmapWithRectangles();
    }

    void playGoodBuzzer() {
        mSolomonDecoderInternal.playGoodBuzzer();
    }

    void playWarningBuzzer() {
        mSolomonDecoderInternal.playWarningBuzzer();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 公開メソッド
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * デフォルト値で設定します。
     * <br>初期化してからのみ利用できる機能です。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setDefault() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Reset and apply happen in that order, so the defaults reach the decoder only through
        // executeCommand. Any exception from either step is printed and swallowed, so the caller
        // gets no sign of a failure.
        try {
            mOcrSetting.setDefault();
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ライセンス認証の状態を取得します。
     * <br>スキャンコアを初期化してから利用できる機能です。
     * @return ライセンス認証状態
     * @throws IllegalStateException 利用準備ができていない。
     */
    public boolean isVerifiedLicense() throws IllegalArgumentException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Only the license state is read here; the license key itself is handled by the internal
        // decoder in verifyLicense.
        return mSolomonDecoderInternal.isVerifiedLicense();
    }

    /**
     * ライセンス鍵を指定して認証します。
     * <br>スキャンコアを初期化してから利用できる機能です。
     * @param licenseKey ライセンス鍵
     * @throws IllegalArgumentException 引数の内容が不正である。
     * @throws IOException 入出力に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void verifyLicense(String licenseKey) throws IllegalArgumentException, IOException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Key checking, including null or empty keys, is left entirely to the internal decoder,
        // whose exceptions pass through unchanged.
        mSolomonDecoderInternal.verifyLicense(licenseKey);
    }

    /**
     * 内部メニュー設定を外部ファイルに保存します。
     * @param fullPath 保存パス
     * @throws IOException 入出力に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void save(String fullPath) throws IOException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            // The path goes through File.toURI(), so a relative path is resolved against the
            // working directory. Every failure, including a null path, is rewrapped as IOException
            // carrying only the message.
            saveLocal(new File(fullPath).toURI());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 外部ファイルを読み込んで、内部メニューの設定を実施します。
     * <br>このメソッドは有効な設定値のファイルのみ対応しています。
     * @param fullPath ファイルパス
     * @throws IOException 入出力に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void load(String fullPath) throws IOException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            // Same path rules as save(): the path is turned into a file URI by File.toURI().
            loadLocal(new File(fullPath).toURI());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 指定の機能パラメータをまとめた構造体を返却します。
     * @return 機能パラメータの構成体
     * @throws IllegalStateException 利用準備ができていない。
     */
    public SolomonMenuExpiration menuExpiration() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The object comes straight from mOcrSetting; whether it is a copy is decided there, and
        // changes take effect only through setMenuExpiration.
        return mOcrSetting.menuExpiration();
    }

    /**
     * 指定の機能パラメータを設定します。
     * @param setting 指定パラメータの構成体
     * @throws IllegalArgumentException 指定値が無効である。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setMenuExpiration(SolomonMenuExpiration setting) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Each menu setter validates the structure first. A null argument gets a fixed message,
        // and an invalid one gets the structure's own message, so nothing reaches mOcrSetting
        // unless isValid() is true.
        if (setting == null || !setting.isValid()) {
            throw new IllegalArgumentException(setting == null ? "The argument shall not be null." : setting.message());
        }

        // Storing the menu and then calling executeCommand applies it; if either step throws, the
        // error comes back as IllegalArgumentException. The settings object may already hold the
        // new menu when executeCommand throws.
        try {
            mOcrSetting.setMenuExpiration(setting);
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 指定の機能パラメータをまとめた構造体を返却します。
     * @return 機能パラメータの構成体
     * @throws IllegalStateException 利用準備ができていない。
     */
    public SolomonMenuGeneric menuGeneric() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mOcrSetting.menuGeneric();
    }

    /**
     * 指定の機能パラメータを設定します。
     * @param setting 指定パラメータの構成体
     * @throws IllegalArgumentException 指定値が無効である。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setMenuGeneric(SolomonMenuGeneric setting) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        if (setting == null || !setting.isValid()) {
            throw new IllegalArgumentException(setting == null ? "The argument shall not be null." : setting.message());
        }

        try {
            // Same store-then-apply order as setMenuExpiration; the generic menu is not applied
            // until executeCommand runs.
            mOcrSetting.setMenuGeneric(setting);
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 指定の機能パラメータをまとめた構造体を返却します。
     * @return 機能パラメータの構成体
     * @throws IllegalStateException 利用準備ができていない。
     */
    public SolomonMenuRows menuRows() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The rows menu is read from mOcrSetting, not from the internal decoder.
        return mOcrSetting.menuRows();
    }

    /**
     * 指定の機能パラメータを設定します。
     * @param setting 指定パラメータの構成体
     * @throws IllegalArgumentException 指定値が無効である。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setMenuRows(SolomonMenuRows setting) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        if (setting == null || !setting.isValid()) {
            throw new IllegalArgumentException(setting == null ? "The argument shall not be null." : setting.message());
        }

        try {
            // Same store-then-apply order; failures from either step surface as
            // IllegalArgumentException with the original message.
            mOcrSetting.setMenuRows(setting);
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 指定の機能パラメータをまとめた構造体を返却します。
     * @return 機能パラメータの構成体
     * @throws IllegalStateException 利用準備ができていない。
     */
    public SolomonMenuImage menuImage() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // This is the same menu that startDecode reads for the ROI width and height.
        return mOcrSetting.menuImage();
    }

    /**
     * 指定の機能パラメータを設定します。
     * @param setting 指定パラメータの構成体
     * @throws IllegalArgumentException 指定値が無効である。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setMenuImage(SolomonMenuImage setting) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        if (setting == null || !setting.isValid()) {
            throw new IllegalArgumentException(setting == null ? "The argument shall not be null." : setting.message());
        }

        try {
            // A new image menu changes the ROI used by the decoder only at the next startDecode,
            // since setRoi is called there and not here.
            mOcrSetting.setMenuImage(setting);
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 指定の機能パラメータをまとめた構造体を返却します。
     * @return 機能パラメータの構成体
     * @throws IllegalStateException 利用準備ができていない。
     */
    public SolomonMenuGroup menuGroup() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The group menu is read from mOcrSetting like the other menus.
        return mOcrSetting.menuGroup();
    }

    /**
     * 指定の機能パラメータを設定します。
     * @param setting 指定パラメータの構成体
     * @throws IllegalArgumentException 指定値が無効である。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setMenuGroup(SolomonMenuGroup setting) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        if (setting == null || !setting.isValid()) {
            throw new IllegalArgumentException(setting == null ? "The argument shall not be null." : setting.message());
        }

        try {
            // Same store-then-apply order as the other menu setters.
            mOcrSetting.setMenuGroup(setting);
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 指定のコマンドを実行します。
     * @param executeCommand 指定のコマンド
     * @throws IllegalArgumentException 指定値が無効である。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void executeCommand(String executeCommand) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Null and empty strings are refused before mOcrSetting sees them; the command is passed
        // as the key with a null value, unlike the two-argument calls made by the menu executor.
        if (executeCommand == null || executeCommand.length() == 0) {
            throw new IllegalArgumentException("The argument shall not be null or empty.");
        }

        try {
            mOcrSetting.executeCommand(executeCommand, null);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 読み取り成功の効果音を外部ファイルに差し替えます。
     * @param fullPath ファイルフルパス
     * @throws IllegalArgumentException 引数のファイルの読み込みで例外発生
     */
    public void setExternalGoodBuzzer(String fullPath) throws IllegalArgumentException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            // The path is checked and read by the internal decoder; any failure there, including a
            // missing file, becomes IllegalArgumentException.
            mSolomonDecoderInternal.setExternalGoodBuzzer(fullPath);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 最後にデコードした画像の一部を取得します。
     * @param horizontalZoom 水平方向の値（1～100）
     * @param verticalZoom 垂直方向の値（1～100）
     * @return 画像
     * @throws IllegalArgumentException 引数に指定の範囲を超えた。
     * @throws IllegalStateException 画像の取得に失敗した。
     */
    public Bitmap croppedLastImage(int horizontalZoom, int verticalZoom) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Both zoom values must lie in 1..100. For example 100 and 1 pass, while 0 or 101 for
        // either value throws before the decoder is asked for an image.
        if (horizontalZoom <= 0 ||
                horizontalZoom > 100 ||
                verticalZoom <= 0 ||
                verticalZoom > 100) {
            throw new IllegalArgumentException("The range of arguments is invalid.");
        }

        try {
            // A null image throws IllegalStateException inside the try; the catch below then wraps
            // it again as a new IllegalStateException with the same message, as it does for any
            // decoder failure.
            Bitmap result = mSolomonDecoderInternal.croppedLastImage(horizontalZoom, verticalZoom);
            if (result == null) {
                throw new IllegalStateException("Failed in getting an image.");
            }

            return result;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * ロゴ用の外部フォントを設定します。
     * @param fullPath ファイルフルパス
     * @throws IllegalArgumentException 設定に失敗した。
     * @throws IOException 入出力に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    void setExternalLogoFont(String fullPath) throws IllegalArgumentException, IOException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            // The font is handed to mOcrSetting, not to the internal decoder, and no
            // executeCommand follows here.
            mOcrSetting.setExternalLogoFont(fullPath);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * コードの探索を受け取るリスナを追加します。
     * @param listener リスナ
     * @throws IllegalArgumentException リスナの追加に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void addEventListener(SolomonEventListener listener) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            // The listener is stored by the internal decoder; this overload and the one below take
            // different listener types and are forwarded to matching overloads there.
            mSolomonDecoderInternal.addEventListener(listener);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * コードの探索を受け取るリスナを除外します。
     * @param listener リスナ
     * @throws IllegalArgumentException リスナの除外に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void removeEventListener(SolomonEventListener listener) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            mSolomonDecoderInternal.removeEventListener(listener);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * コードの探索を受け取るリスナの個数を取得します。
     * @return コードの探索を受け取るリスナの個数
     */
    public int eventListenerCount() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The count comes from the internal decoder; which of the two listener kinds it covers is
        // decided there.
        return mSolomonDecoderInternal.eventListenerCount();
    }

    /**
     * 2DCoDeから、メニューのコードの探索を受け取るリスナを追加します。
     * @param listener リスナ
     * @throws IllegalArgumentException リスナの追加に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void addEventListener(SolomonMenuEventListener listener) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            // Menu-event listeners go to their own overload on the internal decoder, separate from
            // the code-search listeners above.
            mSolomonDecoderInternal.addEventListener(listener);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 2DCoDeから、メニューのコードの探索を受け取るリスナを除外します。
     * @param listener リスナ
     * @throws IllegalArgumentException リスナの除外に失敗した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void removeEventListener(SolomonMenuEventListener listener) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        try {
            mSolomonDecoderInternal.removeEventListener(listener);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * コアのバージョンを取得します。
     * @return バージョン情報
     * @throws IllegalStateException 利用準備ができていない。
     */
    SolomonVersion versionCore() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The core version comes from the unmanaged side of the internal decoder and the API
        // version from the managed side; both are wrapped in a new SolomonVersion on each call.
        return new SolomonVersion(mSolomonDecoderInternal.softwareVersionUnmanaged());
    }

    /**
     * APIのバージョンを取得します。
     * @return バージョン情報
     * @throws IllegalStateException 利用準備ができていない。
     */
    SolomonVersion versionApi() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return new SolomonVersion(mSolomonDecoderInternal.softwareVersionManaged());
    }

    /**
     * 現在の稼働OCRを取得します。
     * @return OCRタイプ
     * @throws IllegalStateException 利用準備ができていない。
     */
    public Ocr.DecoderType activeDecoder() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The active decoder type is held by mOcrSetting, not by the internal decoder.
        return mOcrSetting.activeDecoder();
    }

    /**
     * OCRを変更します。
     * @param type OCRタイプ
     * @throws IllegalArgumentException 利用できないOCRを指定した。
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setActiveDecoder(Ocr.DecoderType type) throws IllegalArgumentException, IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // These four types are refused before mOcrSetting is touched, so asking for one leaves the
        // current decoder in place. Any other type is stored and applied through executeCommand.
        if (Ocr.DecoderType.OCR_CUSTOM == type ||
                Ocr.DecoderType.OCR_LOGO == type ||
                Ocr.DecoderType.OCR_MYNUMBER == type ||
                Ocr.DecoderType.OCR_PASSPORT == type) {
            throw new IllegalArgumentException("The decoder is not supported.");
        }

        try {
            mOcrSetting.setActiveDecoder(type);
            mOcrSetting.executeCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * エイミングの有効状態を取得します。
     * @return エイミングの状態
     * @throws IllegalStateException 利用準備ができていない。
     */
    public boolean isEnabledAimer() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Aimer, illumination, buzzer, read mode and view mode live in the internal decoder, not
        // in mOcrSetting; saveLocal copies them into mOcrSetting only when saving.
        return mSolomonDecoderInternal.isEnabledAimer();
    }

    /**
     * エイミングの有効状態を設定します。
     * @param isEnabledAimer エイミングの状態
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void enableAimer(boolean isEnabledAimer) throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The new state goes straight to the internal decoder, with no executeCommand call.
        mSolomonDecoderInternal.enableAimer(isEnabledAimer);
    }

    /**
     * 照明の有効状態を取得します。
     * @return 照明の状態
     * @throws IllegalStateException 利用準備ができていない。
     */
    public boolean isEnabledIllumination() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mSolomonDecoderInternal.isEnabledIllumination();
    }

    /**
     * 照明の有効状態を設定します。
     * @param isEnabledIllumination 照明の状態
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void enableIllumination(boolean isEnabledIllumination) throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        mSolomonDecoderInternal.enableIllumination(isEnabledIllumination);
    }

    /**
     * 読み取り成功のブザー設定を取得します。
     * @return ブザータイプ
     * @throws IllegalStateException 利用準備ができていない。
     */
    public Scan.BuzzerType goodBuzzerMode() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The buzzer mode and volume are read from and written to the internal decoder directly.
        return mSolomonDecoderInternal.goodBuzzerMode();
    }

    /**
     * 読み取り成功のブザー設定を設定します。
     * @param type ブザータイプ
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setGoodBuzzerMode(Scan.BuzzerType type) throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        mSolomonDecoderInternal.setGoodBuzzerMode(type);
    }

    /**
     * 読み取り成功のブザー鳴動ボリュームを取得します。
     * @return ブザー鳴動ボリューム
     * @throws IllegalStateException 利用準備ができていない。
     */
    public Scan.BuzzerVolumeType goodBuzzerVolume() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mSolomonDecoderInternal.goodBuzzerVolume();
    }

    /**
     * 読み取り成功のブザー鳴動ボリュームを設定します。
     * @param volume ブザー鳴動ボリューム
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setGoodBuzzerVolume(Scan.BuzzerVolumeType volume) throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        mSolomonDecoderInternal.setGoodBuzzerVolume(volume);
    }

    /**
     * 最後にデコードした画像を取得します。
     * @return 最後にデコードした画像
     * @throws IllegalStateException 画像の取得に失敗した。
     */
    public Bitmap lastImage() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Unlike croppedLastImage, this call is not wrapped in a try, so exceptions from the
        // internal decoder pass through unchanged; only a null image is turned into
        // IllegalStateException.
        Bitmap result = mSolomonDecoderInternal.lastImage();
        if (result == null) {
            throw new IllegalStateException("Failed in getting an image.");
        }

        return result;
    }

    /**
     * 読み取りモードを取得します。
     * @return スキャンモード
     * @throws IllegalStateException 利用準備ができていない。
     */
    public Scan.ReadType scanReadMode() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Read mode and view mode are held by the internal decoder and written back into
        // mOcrSetting only by saveLocal.
        return mSolomonDecoderInternal.scanReadMode();
    }

    /**
     * 読み取りモードを設定します。
     * @param type スキャンモード
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setScanReadMode(Scan.ReadType type) throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        mSolomonDecoderInternal.setScanReadMode(type);
    }

    /**
     * デコード時の表示モードを取得します。
     * @return 表示モード
     * @throws IllegalStateException 利用準備ができていない。
     */
    public Scan.DecodeViewType decodeViewMode() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mSolomonDecoderInternal.decodeViewMode();
    }

    /**
     * デコード時の表示モードを設定します。
     * @param type 表示モード
     * @throws IllegalStateException 利用準備ができていない。
     */
    public void setDecodeViewMode(Scan.DecodeViewType type) throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        mSolomonDecoderInternal.setDecodeViewMode(type);
    }

    /**
     * デバイス名を取得します。
     * @return デバイス名
     * @throws IllegalStateException 利用準備ができていない。
     */
    String deviceName() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // This is the same name the constructor used to choose the aimer type.
        return mSolomonDecoderInternal.deviceName();
    }

    /**
     * 処理の経過時間を取得します。
     * @return 経過ミリ秒
     * @throws IllegalStateException 利用準備ができていない。
     * @see #elapsedMillisecondForImageCapture()
     * @see #elapsedMillisecondForDecode()
     */
    public long elapsedMillisecond() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Elapsed times come from the internal decoder; the two package methods below split the
        // total into capture and decode parts.
        return mSolomonDecoderInternal.elapsedMillisecond();
    }

    /**
     * イメージキャプチャの経過時間を取得します。
     * @return 経過ミリ秒
     * @see #elapsedMillisecondForDecode()
     */
    long elapsedMillisecondForImageCapture() {
        // These two have no released check, so they need a live instance.
        return mSolomonDecoderInternal.elapsedMillisecondForImageCapture();
    }

    /**
     * デコードの経過時間を取得します。
     * @return 経過ミリ秒
     * @see #elapsedMillisecondForImageCapture()
     */
    long elapsedMillisecondForDecode() {
        return mSolomonDecoderInternal.elapsedMillisecondForDecode();
    }

    /**
     * インスタンス数を返します。
     * @return インスタンス数
     */
    static int instanceCount() {
        // Because the constructor only takes the slot when the count is zero, the value is 0 or 1.
        return msInstanceCount;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 準備状態の取得
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * 探索モードの準備ができているかどうかを取得します。
     * @return true/false
     * @throws IllegalStateException 利用準備ができていない。
     */
    public boolean isReadyToDecode() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The three readiness checks only read the internal decoder's state and change nothing.
        return mSolomonDecoderInternal.isReadyToDecode();
    }

    /**
     * プレビュー用の準備状態かどうかを取得します。
     * @return true/false
     * @throws IllegalStateException 利用準備ができていない。
     */
    public boolean isReadyToPreview() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mSolomonDecoderInternal.isReadyToPreview();
    }

    /**
     * メニューモードの準備ができているかどうかを取得します。
     * @return true/false
     * @throws IllegalStateException 利用準備ができていない。
     */
    public boolean isReadyToMenu() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mSolomonDecoderInternal.isReadyToMenu();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 解析結果の取得
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * コードが解析済みかどうかを取得します。
     * @return true/false
     * @throws IllegalStateException 利用準備ができていない。
     */
    boolean isDecoded() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // Decode status and warning flag are read from the internal decoder as it last reported
        // them.
        return mSolomonDecoderInternal.isDecoded();
    }

    /**
     * 解析結果に異常があるかどうかを取得します。
     * @return 異常あればtrue
     * @throws IllegalStateException 利用準備ができていない。
     */
    boolean isAssertedWarning() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        return mSolomonDecoderInternal.isAssertedWarning();
    }

    /**
     * 本文データを取得します。
     * <br>本文データはUTF-8固定です。
     * @return 本文データ
     * @throws IllegalStateException 利用準備ができていない。
     */
    String text() throws IllegalStateException {
        if (isReleasedResource()) {
            throw new IllegalStateException("The resource has been released.");
        }

        // The text comes from the internal decoder's UTF-8 accessor and is returned as a Java
        // String.
        return mSolomonDecoderInternal.textUtf8();
    }

    ////////////////////////////////
    // 非公開ユーティリティ
    ////////////////////////////////
    // 現在の設定をファイルに保存する。
    private void saveLocal(URI path) throws Exception {

        // 現在のスキャン設定を設定オブジェクトへ反映する
        mOcrSetting.enableAimer(isEnabledAimer());
        // The getters used here are the public ones, so each runs the released check; the six
        // values are copied into mOcrSetting so that the saved text holds the decoder's current
        // scan state and not an older copy.
        mOcrSetting.setGoodBuzzerMode(goodBuzzerMode());
        mOcrSetting.setGoodBuzzerVolume(goodBuzzerVolume());
        mOcrSetting.enableIllumination(isEnabledIllumination());
        mOcrSetting.setScanReadMode(scanReadMode());
        mOcrSetting.setDecodeViewMode(decodeViewMode());

        // Starting at null lets the finally block tell whether the writer was ever opened; if the
        // FileWriter constructor throws, there is nothing to close.
        FileWriter fileWriter = null;
        try {
            // 保存
            fileWriter = new FileWriter(new File(path));
            // FileWriter without a charset writes in the platform default encoding, which
            // loadLocal must read back the same way.
            fileWriter.write(mOcrSetting.saveSetting().toString());
        } catch (Exception e) {
            throw e;
        } finally {
            // ライター破棄
            if (fileWriter != null) {
                // Closing in finally runs whether or not the write succeeded; an exception from
                // close itself then replaces one thrown by write.
                fileWriter.close();
            }
        }

    }

    // ファイルから設定を読み込んで適用する。
    private void loadLocal(URI path) throws Exception {
        String text = null;
        try {
            // The file is read whole before any setting is touched, so a missing or unreadable
            // file leaves mOcrSetting unchanged.
            text = FileGadget.convertToString(new File(path));
        } catch (Exception e) {
            throw e;
        }

        // 設定を読み込む
        // The settings held so far are kept as text. A file refused below gives them back, so no
        // later setter applies its menus.
        String previous = mOcrSetting.saveSetting();
        // Restoring the saved text on failure keeps mOcrSetting as it was before the call; the
        // original exception is rethrown afterwards.
        try {
            mOcrSetting.loadSetting(text);
        } catch (Exception e) {
            mOcrSetting.loadSetting(previous);
            throw e;
        }

        // テキストが読み込めたなら
        enableAimer(mOcrSetting.isEnabledAimer());
        // The loaded scan values are pushed into the internal decoder through the public setters,
        // so each step runs the released check and the decoder matches the file.
        setGoodBuzzerMode(mOcrSetting.goodBuzzerMode());
        setGoodBuzzerVolume(mOcrSetting.goodBuzzerVolume());
        enableIllumination(mOcrSetting.isEnabledIllumination());
        setScanReadMode(mOcrSetting.scanReadMode());
        setDecodeViewMode(mOcrSetting.decodeViewMode());

        // This check runs after the loaded values are already in mOcrSetting and the scan settings
        // have been pushed to the decoder. When it throws, mOcrSetting gets the previous settings
        // back and the final executeCommand is skipped; the scan settings stay pushed.
        if (!mOcrSetting.menuExpiration().isValid() ||
                !mOcrSetting.menuGeneric().isValid() ||
                !mOcrSetting.menuImage().isValid() ||
                !mOcrSetting.menuRows().isValid()) {
            mOcrSetting.loadSetting(previous);
            throw new Exception("Menu setting loaded from the file is invalid.");
        }

        // Only after all four menus pass their checks is the loaded setting applied to the decoder
        // as a whole.
        mOcrSetting.executeCommand();
    }

    // 機種に応じてエイマーの種類を設定する。
    private void setAimer(String deviceName) {
        // Laser is set first and then replaced by LED when the device name matches the one model
        // exactly; compareTo == 0 is a case-sensitive equality test, and a null name would throw.
        mOcrSetting.setAimer(Scan.AimerType.LASER);
        if (deviceName.compareTo("EDA50") == 0) {
            mOcrSetting.setAimer(Scan.AimerType.LED);
        }
    }

    /**
     * 有効か否かを取得します。
     * @return 有効ならtrue
     */
    private boolean isEnabled() {
        // Both of these forward directly to mOcrSetting and skip the released check.
        return mOcrSetting.isEnabled();
    }

    /**
     * 有効または無効にします。
     * @param isEnabledSolomon 有効設定
     */
    private void enable(boolean isEnabledSolomon) {
        mOcrSetting.enable(isEnabledSolomon);
    }

    // 内部リソースが解放済みかどうか
    private boolean isReleasedResource() {
        // Any null field counts as released, which covers both a completed release() and a cleanup
        // that stopped partway.
        return (mOcrSetting == null ||
                mSolomonDecoderInternal == null ||
                mWrapperDecoderAdapter == null ||
                mOcrDecoderAdapter == null);
    }

    /**
     * msLock guards msInstanceCount in the constructor and in release(); msSolomonDecoderOcr is
     * the cache used by singletonInstance.
     */
    private final static Object msLock = new Object();
    private static int msInstanceCount;
    private static SolomonDecoderOcr msSolomonDecoderOcr;
    /**
     * These four are set together by the constructor and cleared together by release();
     * isReleasedResource treats the instance as usable only while all four are non-null.
     */
    private SolomonSettingOcr mOcrSetting;
    private SolomonDecoderInternal mSolomonDecoderInternal;
    private FftDecoderCss mWrapperDecoderAdapter;
    private OcrDecoderAdapter mOcrDecoderAdapter;

    /**
     * Returns a fixed message for a null argument.
     */
    private String errorMessageNull() {
        return "The argument is null.";
    }

}
