package jp.co.talvito;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.ResultCallback;

/**
 * Device class for the UF2200. Commands are only queued here and results come back through
 * callbacks. Continuous reading state is guarded by mLock.
 */
class UF2200Device extends AbstractDevice {

    //送信待ちのコマンドを保持するキュー
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<CommandBean>();
    
    /**
     * The lock is static, so start and stop of continuous reading are serialised across every
     * instance of this class, not per device.
     */
    static final Object mLock = new Object();

    /**
     * startReadTags refuses to start while this is false, so a barcode continuous read and a tag
     * continuous read never run together.
     */
    protected boolean m_isStopReadBarcode;
    /**
     * Set by stopReadTags and cleared by startReadTags and stopContinuousTask. While it is true, a
     * further stop request is rejected with 106.
     */
    private boolean stopReqFlg;

    // 現在実行中のコマンドを保持するキュー
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<CommandBean>();

    /**
    * タグ重複取り込み防止用　バッファーリング
    * [Key] タグID
    * [Value] 取得時間
    */
    private HashMap<String, Date> twiceDuplicateBuffar = new HashMap<String, Date>();
    /**
    * タグ読み取り検知イベント（読み取り連続時）
    */
    private DataEventHandler dataEventHandler = null;

    //連続リード停止指示時のコールバック通知先
    private ResultCallback stopCallback = null;
    /** モード(ON/OFF)切り替え中フラグ */
    private boolean modeChangingFlag;

    /**
     * ユーザ指定の位置をデバイス上の位置に変換する
     * @param wUserPos ヘッダ領域を除き、ユーザからみたデータ配置状態としての位置。0始まり。
     * @param dwByte ユーザ指定のバイト数：読み取り時はユーザ指定。書き込み時はユーザデータ部のバイト数
     * @param dwWordUnitSize １ワードの単位。
     * @param dwWordOriginPos ワードの原点位置。デバイス上の位置に係らず、ユーザから見た原点位置のワード位置を指定。
     * @param lpwPos デバイス上の位置。ヘッダ領域、リザーブ領域を含める。ブロック指定を意識しない、通しの連続位置。0始まり
     * @param lpdwWordSize サイズ。変換時はブロック数を指定となる。
     * @param lpdwStartRem 先頭のブロック内の不要データ（ユーザが指定していないデータ）
     * @param lpdwEndRem 最後のブロット内の不要データ（ユーザが指定していないデータ）
     */
    private static void userScaleToDeviceScale(int wUserPos, int dwByte,int dwWordUnitSize,
                                               int dwWordOriginPos, int[] lpwPos, int[] lpdwWordSize,
                                               int[] lpdwStartRem, int[] lpdwEndRem) {

        Log.debug("ユーザ指定のposition=" + wUserPos + ", バイト数=" + dwByte);

        // dwWordOriginPosが付いている時は、ユーザが指定したidx=0の位置をoriginposとする。
        int dwStartRem = 0;

        // dwWordUnitSize must be above zero or the modulo throws ArithmeticException. Example with
        // unit 2: position 3 and 5 bytes give startRem 1, restByte 4, endRem 0, 2 words plus 1 for
        // the partial first word, so 3 words from word 1, covering bytes 2 to 7.
        dwStartRem = wUserPos % dwWordUnitSize;
        // 開始位置の半端を除いた残りのバイト数
        int dwRestByte = dwByte;
        // Only the bytes after the first word boundary are counted here. The partial first word is
        // added back as one extra word below.
        if (dwStartRem != 0) {
            // 開始の位置を半端を除くようにブロック境界へ移動させる
            dwRestByte = dwByte - (dwWordUnitSize - dwStartRem);
        }

        int dwWordSize;
        int dwEndRem = 0; // 最後にずれたbyte数 (境界が異なると余りが発生する）
        // 割り切れ無い時は次のブロック
        if ((dwByte != 0)) {
            // When restByte is zero or negative, the data ends inside or exactly at the end of the
            // first partial word. One word is enough then, and endRem stays 0.
            if (dwRestByte > 0) {
                // 最後のwordは不要データが発生する。
                dwEndRem = dwRestByte % dwWordUnitSize;
                dwWordSize = dwRestByte / dwWordUnitSize;
                if (dwEndRem != 0) {
                    dwWordSize++;
                }
                // 残りが0以外の時、最初もブロックを１多く割り当てる
                if (dwStartRem != 0) {
                    // The partial first word is counted separately because restByte no longer
                    // includes its bytes.
                    dwWordSize++;
                }
            } else {
                dwWordSize = 1;
            }
        } else {
            // Zero bytes give zero words. The position and startRem are still filled in.
            dwWordSize = 0;
        }

        // Position is in words, so the fraction in startRem is dropped here. Example: position 3,
        // unit 2, origin 0 gives word 1.
        int dwPos = (wUserPos / dwWordUnitSize) + dwWordOriginPos;
        lpwPos[0] = dwPos;
        lpdwWordSize[0] = dwWordSize;
        lpdwStartRem[0] = dwStartRem;
        lpdwEndRem[0] = dwEndRem;

        Log.debug("デバイス上のposition=" + dwPos + ", ブロック数=" + dwWordSize);
        Log.debug("startRem=" + dwStartRem + ", lpdwEndRem=" + dwEndRem);
    }

    /**
     * Resets every continuous read flag under mLock, so a later startReadTags sees no auto-adjust
     * mode, no mode change and no pending stop.
     */
    private void stopContinuousTask() {
        synchronized (mLock) {
            dataEventHandler = null;
            RfidProperty.setContinuousReadMode(false);
            stopReqFlg = false;

            RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(false);
            modeChangingFlag = false;
        }
    }

    /**
     * ユーザデータ読み取りコマンドをキューに追加する
     * @param userReadFlag true = 実行中コマンドキューに追加 , false = 入力キューに追加
     * @param tagID 対象タグID
     * @param startWord 開始ワード位置
     * @param nsize ワード数
     * @param timeout タイムアウト時間
     * @param callback 読み取り結果の通知先
     * @return 結果コード
     */
    private int readTagUserData(boolean userReadFlag, String tagID, int startWord, int nsize
            , int timeout, ReadUserDataListener callback) {

        // Only builds and queues the command. The data arrives later through
        // callback.onReadUserData.
        Log.debug("readTagUserData start.");

        String readTagUserDataCommand
                = CommandGenerator.genReadUserDataTagCommand(tagID, startWord, nsize);

        CommandBean commandBean;

        commandBean = new CommandBean(readTagUserDataCommand,
                                      CommandBean.CommandType.CommandTypeReadUserDataTag,
                                      callback, CommandBean.CallBackType.CallBackTypeReadUserData,
                                      timeout);

        // true puts the command on the queue of the thread already executing commands, false on
        // the queue for a thread not yet started.
        if (userReadFlag) {
            //起動中スレッドへの送信キュー設定
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {

            //起動していないスレッドへの送信キュー設定
            if (!inputQueue.offer(commandBean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    private int readTagTIDData(boolean userReadFlag, String tagID, int startWord, int nsize
            , int timeout, ReadTIDDataListener callback) {

        // Same queueing as readTagUserData, but for the TID area, with the result delivered to
        // ReadTIDDataListener.
        Log.debug("readTagTIDData start.");

        String readTIDDataTagCommand
                = CommandGenerator.getReadTIDDataTagCommand(tagID, startWord, nsize);

        CommandBean commandBean = null;

        commandBean = new CommandBean(readTIDDataTagCommand,
                                      CommandBean.CommandType.CommandTypeReadTIDDataTag,
                                      callback, CommandBean.CallBackType.CallBackTypeReadTIDData,
                                      timeout);

        if (userReadFlag) {
            //起動中スレッドへの送信キュー設定
            if (!currentExecCommandQueue.offer(commandBean)) {
                Log.error("Failed to add queue");
                return Util.resultCodeSetter(106, 0);
            }
        } else {

            //起動していないスレッドへの送信キュー設定
            if (!inputQueue.offer(commandBean)) {
                Log.error("Failed to add queue");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int startReadTags(String filterID, String filterMask, int timeout
            , DataEventHandler dataHandler, ErrorEventHandler errorListener) {

        synchronized (mLock) {
            Log.info("startReadTags start");

            // Sub-code 1 means a barcode continuous read is running. Sub-code 3 below means auto
            // power adjust mode or a mode change is in progress.
            if (!m_isStopReadBarcode) {
                Log.error("既にバーコード継続リード実行中");
                return Util
                        .resultCodeSetter(151, 1);
            }

            //電波出力自動調整連続読取モード中、モード切り替え中でなければ連続読み取りを開始する
            if (!RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() && !modeChangingFlag) {
                // Clears a stop request left over from an earlier session, so the new session is
                // not stopped at once.
                stopReqFlg = false;
                // Duplicate suppression starts empty for each session, so tags seen in an earlier
                // session are reported again.
                twiceDuplicateBuffar.clear();

                // null means no filter. A non-empty value must be even-length hex, two characters
                // per byte.
                byte[] byteFilterId = null;
                byte[] byteFilterMask = null;
                //filterIDが入力されていて、HEXアスキーかチェック
                if (filterID != null && filterID.length() > 0) {
                    if (Util.isHexString(filterID)) {
                        if (filterID.length() % 2 == 0) {
                            byteFilterId = Util.asByteArray(filterID);
                        } else {
                            Log.error("filterIDの長さが2の倍数ではありません。 " + filterID);
                            return Util.resultCodeSetter(153, 1);
                        }
                    } else {
                        Log.error("filterIDにHEXアスキー意外の文字列が含まれています " + filterID);
                        return Util.resultCodeSetter(153, 1);
                    }
                }
                //filtermaskが入力されていて、HEXアスキーかチェック
                if (filterMask != null && filterMask.length() > 0) {
                    if (Util.isHexString(filterMask)) {
                        if (filterMask.length() % 2 == 0) {
                            byteFilterMask = Util.asByteArray(filterMask);
                        } else {
                            Log.error("filtermaskの長さが2の倍数ではありません。 " + filterMask);
                            return Util.resultCodeSetter(153, 2);
                        }
                    } else {
                        Log.error("filtermaskにHEXアスキー意外の文字列が含まれています " + filterMask);
                        return Util.resultCodeSetter(153, 2);
                    }
                }
                // -1 is accepted as a special value. Otherwise the timeout must lie between 6000
                // and 600000 ms inclusive.
                if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
                    Log.error("タイムアウトのパラメータ異常 = " + timeout);
                    return Util
                            .resultCodeSetter(153, 3);
                }
                // The handler is replaced only after every check passes, so a rejected call leaves
                // the previous handler in place.
                this.dataEventHandler = dataHandler;

                //ローカルの別スレッドで通信を開始する
                Timer m_sampleTimer = new Timer();
                // Each session gets a new Timer, and the read loop runs on that timer's thread,
                // not on the caller's.
                TimerTask task = new ContinuousReadTask((int) timeout
                        , byteFilterId, byteFilterMask, errorListener);
                long delay = 1;//1ミリ秒後に開始
                m_sampleTimer.schedule(task, delay);

                // Set while still holding mLock, so a concurrent start or stop sees the mode
                // together with the new handler.
                RfidProperty.setContinuousReadMode(true);

                Log.info("startReadTags end");
                return Util.resultCodeSetter(0, 0);
            } else {
                Log.error("電波出力自動調整連続読取モード中");
                return Util
                        .resultCodeSetter(151, 3);
            }
        }

    }

    @Override
    public int stopReadTags(ResultCallback callback) {
        // Returns before reading has stopped. The stop is carried out asynchronously and reported
        // later to the stored callback.
        synchronized (mLock) {
            Log.info("stopReadTags start");
            //非同期でコールバックを呼び出す状態で一旦戻る
            if (stopReqFlg) {
                Log.error("今継続リードを止めている途中");
                return Util.resultCodeSetter(106, 0);
            }

            stopReqFlg = true;
            this.stopCallback = callback;

            Log.info("stopReadTags end");
        }
        // 0 means the stop request was accepted, not that reading has ended.
        return 0;
    }

    @Override
    public int writeTagData(String tagID, String userData, int start
            , int timeout, String password, ResultCallback callback) {

        // In the write methods the second result value is the position of the rejected parameter:
        // 0 tagID, 1 data, 2 start, 3 timeout, 4 password. An empty tagID is allowed.
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外の文字が含まれています " + tagID);
                return Util.resultCodeSetter(153, 0);
            }
        }

        // userData is required and must be even-length hex, because its byte count is length / 2.
        if ((userData != null) && (userData.length() > 0)) {
            if (userData.length() % 2 == 0) {
                if (Util.isHexString(userData)) {
                    //OK,HEXアスキーの偶数桁
                } else {
                    Log.error("パラメータ userDataにHEXアスキー以外の文字が含まれています " + userData);
                    return Util
                            .resultCodeSetter(153, 1);
                }
            } else {
                Log.error("パラメータ userDataはHEXアスキーなので、長さが2の倍数でないとおかしい " + userData);
                return Util.resultCodeSetter(153, 1);
            }
        } else {
            Log.error("パラメータ userDataが無い");
            return Util.resultCodeSetter(153, 1);
        }

        if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 3);
        }

        if (password != null && password.length() > 0) {
            if (!Util.isHexString(password)) {
                Log.error("パラメータ passwordにHEXアスキー以外の文字が含まれています ");
                return Util.resultCodeSetter(153, 4);
            }
        }

        //最大を超えていないかチェック
        if (!(start >= 0 && start < 255)) {
            Log.error("パラメータ start不正 " + start);
            return Util.resultCodeSetter(153, 2);
        }

        // start is a byte offset from 0 to 254. The conversion uses 2 bytes per word with origin
        // 0, so it yields a word position and a word count for the write command.
        int[] nPos = {0};
        int[] nWordNum = {0};
        int[] lpdwStartRem = {0};
        int[] lpdwEndRem = {0};

        //ユーザデータを指定して、デバイス上の位置とブロック数を求める
        userScaleToDeviceScale(start, userData.length() / 2, 2, 0, nPos,
                               nWordNum, lpdwStartRem, lpdwEndRem);

        Log.debug("ユーザデータ読み込み開始ポイントWord=" + nPos[0] + " サイズWord=" + nWordNum[0]);

        //念のためのチェック
        if (nPos[0] > 127) {
            Log.error("オフセットが最大を超えています");
            return Util.resultCodeSetter(153, 2);
        }

        // Word count is capped at 255 regardless of start.
        if (nWordNum[0] > 255) {
            Log.error("書き込みサイズが最大を超えています");
            return Util.resultCodeSetter(153, 1);
        }

        //必要な時だけユーザーデータ読み込みを実行する。
        if (lpdwStartRem[0] > 0 || lpdwEndRem[0] > 0) {

            //コールバック内で使う位置情報
            final int devPos = nPos[0];
            // When the data starts or ends mid-word, the covering words are first read back and
            // then rewritten with userData spliced in. The method returns only the result of
            // queueing the read. The write's outcome reaches callback.
            final int devBlocks = nWordNum[0];
            final int remStart = lpdwStartRem[0];

            //１度読みに行き、読み込んだデータに書き込みデータを差し込んでから書き込む
            return readTagUserData(false, tagID, nPos[0], nWordNum[0]
                    , timeout, new ReadUserDataListener() {
                        @Override
                        public void onReadUserData(final String strOutput, int resultCode, int errorCode) {
                            if (resultCode == 0) {
                                //StrOutputの位置に上書きする
                                //ワード(uint16)単位が崩れている時、userDataで上書きする

                                //最終的なデータは、読み込んだデータを先頭Byteの位置調整をしたデータ
                                StringBuilder tagBitString = new StringBuilder(strOutput);

                                //remStartは開始位置の半端
                                tagBitString.replace(
                                        remStart * 2,//開始位置
                                        remStart * 2 + userData.length(),//終了位置
                                        userData);

                                // Hex text uses two characters per byte. Example: start 3 with
                                // "AABBCCDDEE" reads 3 words (12 characters), replaces characters
                                // 2 to 11 and keeps the first byte as read.
                                String tagBitStringConverted = tagBitString.toString();

                                String writeTagData = CommandGenerator
                                        .genWriteTagCommand(tagID, devPos, devBlocks,
                                                            tagBitStringConverted, password);

                                // The write is queued only after a successful read, so it always
                                // follows the read for the same words.
                                CommandBean commandBean = new CommandBean(writeTagData,
                                        CommandBean.CommandType.CommandTypeWriteTagData,
                                        callback,
                                        CommandBean.CallBackType.CallBackTypeResultCallbackHandler,
                                        timeout);

                                //起動中スレッドの送信キューに詰める
                                if (!currentExecCommandQueue.offer(commandBean)) {
                                    // The method has already returned, so a queueing failure can
                                    // only be reported through the callback, as 106, 0.
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        callback.onCallback(106, 0);
                                        Log.info("コールバック 終了");
                                    }
                                }
                            } else {
                                //読み込み失敗時はAppへの失敗返信のみ
                                if (callback != null) {
                                    // The read's own result and error codes are passed through
                                    // unchanged, and nothing is written.
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, errorCode);
                                    Log.info("コールバック 終了");
                                }
                            }
                        }
                    });

        }

        //タグ操作の書き込みリクエスト送信
        //通常パターン　START
        String writeTagData
                = CommandGenerator.genWriteTagCommand(tagID, nPos[0], nWordNum[0], userData, password);

        // Word-aligned data is written directly without reading the tag first.
        CommandBean commandBean = new CommandBean(writeTagData,
                                                  CommandBean.CommandType.CommandTypeWriteTagData,
                                                  callback,
                                                  CommandBean.CallBackType
                                                          .CallBackTypeResultCallbackHandler,
                                                  timeout);

        //送信キューに詰める
        if (!inputQueue.offer(commandBean)) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int writeTagID(String tagID, String reservedID, int start, int timeout, String password
            , ResultCallback callback) {

        // Sub-codes follow parameter position: 0 tagID, 1 reservedID, 2 start, 3 timeout, 4
        // password.
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ sourceIDにHEXアスキー以外の文字が含まれています " + tagID);
                return Util.resultCodeSetter(153, 0);
            }
        }

        if (reservedID != null && reservedID.length() > 0) {
            // Four hex characters make one 16-bit word, so the ID must be whole words.
            if ((reservedID.length() % 4) != 0) {
                Log.error("パラメータ destIDがワード境界でない " + reservedID);
                return Util.resultCodeSetter(153, 1);
            }

            if (!Util.isHexString(reservedID)) {
                Log.error("パラメータ destIDにHEXアスキー以外の文字が含まれています " + reservedID);
                return Util.resultCodeSetter(153, 1);
            }

            // start must be even, matching the word boundary rule for the ID.
            if ((start % 2) != 0) {
                Log.error("パラメータ startがワード境界でない " + start);
                return Util.resultCodeSetter(153, 2);
            }

        } else {
            // A missing or empty reservedID is rejected, so the start check is reached only for a
            // non-empty ID.
            Log.error("パラメータ destIDが無い");
            return Util.resultCodeSetter(153, 1);
        }

        if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 3);
        }

        if (password != null && password.length() > 0) {
            if (!Util.isHexString(password)) {
                Log.error("パラメータ passwordにHEXアスキー以外の文字が含まれています ");
                return Util.resultCodeSetter(153, 4);
            }
        }

        //タグ操作の書き込みリクエスト送信
        //通常パターン　START
        String writeTagID = CommandGenerator
                .genWriteTagIDCommand(tagID, start, reservedID, password);

        CommandBean commandBean = new CommandBean(writeTagID,
                                                  CommandBean.CommandType.CommandTypeWriteTagID,
                                                  callback,
                                                  CommandBean.CallBackType
                                                          .CallBackTypeResultCallbackHandler,
                                                  timeout);

        //送信キューに詰める
        if (!inputQueue.offer(commandBean)) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * タグアクセスパスワード書き込み
     *
     * @param tagID IDレス指定パラメータ
     * @param newAccessPassword  書き込み対象パスワード
     * @param timeout 機器タイムアウト設定時間(ms)　指定可能値 -1 または 6000～600000
     * @param currentAccessPassword 現在のタグアクセスパスワード
     * @param callback コールバックメソッド
     * @return 0以外でコール無し
     */
    @Override
    public int writeTagAccessPassword(String tagID,
                                      String newAccessPassword,
                                      int timeout,
                                      String currentAccessPassword,
                                      ResultCallback callback) {

        // Sub-codes here: 0 tagID, 1 new password, 2 timeout, 3 current password, 11 both
        // passwords missing.
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外の文字が含まれています " + tagID);
                return Util.resultCodeSetter(153, 0);
            }
        }

        if (newAccessPassword != null && newAccessPassword.length() > 0) {
            // Eight hex characters make a 32-bit password.
            if (newAccessPassword.length() != 8) {
                Log.error("パラメータ accessPasswordの長さは8固定です " + newAccessPassword.length());
                return Util
                        .resultCodeSetter(153, 1);
            }
            //パスワードの全桁0指定は許されていない
            int nRes = newAccessPassword.replace("0", "").length();
            // Removing every '0' leaves nothing only when all characters are '0'. This runs before
            // the hex check, so "00000000" is rejected here.
            if (nRes == 0) {
                Log.error("パラメータ accessPasswordに全部0は指定できません " + newAccessPassword);
                return Util
                        .resultCodeSetter(153, 1);
            }
            if (!Util.isHexString(newAccessPassword)) {
                Log.error("パラメータ accessPasswordにHEXアスキー以外が指定されています ");
                return Util
                        .resultCodeSetter(153, 1);
            }
        }

        // In this method the timeout is reported with sub-code 2, not 3.
        if (timeout != -1 && (timeout < 6000 || timeout > 600000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 2);
        }

        if (currentAccessPassword != null && currentAccessPassword.length() > 0) {
            if (currentAccessPassword.length() != 8) {
                Log.error("パラメータ oldPasswordの長さは8固定です " + currentAccessPassword.length());
                return Util
                        .resultCodeSetter(153, 3);
            }

            if (!Util.isHexString(currentAccessPassword)) {
                Log.error("パラメータ oldPasswordにHEXアスキー以外が指定されています ");
                return Util
                        .resultCodeSetter(153, 3);
            }
        }

        // New only sets a password, both changes it, and current only removes it. Neither is
        // rejected.
        if ((newAccessPassword != null && newAccessPassword.length() > 0)
            && (currentAccessPassword == null || currentAccessPassword.length() == 0)) {
            Log.debug("パスワードを新しくSETする");
        } else if ((newAccessPassword != null && newAccessPassword.length() > 0)
                   && (currentAccessPassword != null && currentAccessPassword.length() > 0)) {
            Log.debug("パスワードの変更");
        } else if ((newAccessPassword == null || newAccessPassword.length() == 0)
                   && (currentAccessPassword != null && currentAccessPassword.length() > 0)) {
            Log.debug("パスワードの削除");
        } else {
            //accessPassword、oldPassword共に無いのはあり得ない
            Log.error("accessPasswordまたはoldPasswordのどちらかは設定されている必要があります");
            return Util
                    .resultCodeSetter(153, 11);
        }

        //タグ操作の書き込みリクエスト送信
        //通常パターン　START
        String writeTagIDCommand = CommandGenerator
                .genWriteTagAccessPasswordCommand(tagID, newAccessPassword, currentAccessPassword);

        CommandBean commandBean = new CommandBean(writeTagIDCommand,
                                                  CommandBean.CommandType.CommandTypeWriteTagAccessPassword,
                                                  callback,
                                                  CommandBean.CallBackType
                                                          .CallBackTypeResultCallbackHandler,
                                                  timeout);

        //送信キューに詰める
        if (!inputQueue.offer(commandBean)) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

}
