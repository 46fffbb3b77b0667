package jp.co.talvito;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.ResultTagCallback;
import jp.co.talvito.model.TagPack;

// リーダー機能
class UF2200Device extends AbstractDevice {

    /**
     * Holds commands accepted from public calls: lockTag, unlockTag, and the first read that
     * readTags issues, including the direct read when a tagID is given.
     */
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<CommandBean>();   // 受付コマンドのキュー
    /**
     * The per-tag reads that readTags starts from inside an inventory callback go here. It is
     * cleared when one of those reads cannot be issued.
     */
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<CommandBean>();   // 実行中の処理から追加されるコマンドのキュー

    /*********************************************************/
    /* タグID読み取りコマンド キュー受付                        */
    /*********************************************************/
    private int readTagIDs(boolean useExecQueue, int readMode, byte[] filterTagId, byte[] filterMask, int timeout, ResultTagCallback callback) {
        // Only queues the command. A return of 0 means the command was queued, 106 means the offer
        // failed, and the read result arrives later through callback.
        String cmd = CommandGenerator.genReadTagCommand(readMode);
        CommandBean bean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeReadTagID, callback, CommandBean.CallBackType.CallBackTypeResultTagCallbackHandler, filterTagId, filterMask, timeout);
        if (useExecQueue) {
            // 実行中の処理からの呼び出しは実行中キューに追加する
            if (!this.currentExecCommandQueue.offer(bean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!this.inputQueue.offer(bean)) {
                Log.error("キュー追加に失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    /*********************************************************/
    /* ロックコマンド                                          */
    /*********************************************************/
    /**
     * ロック状態変更コマンド
     *
     * @param tagID          ロック対象のタグ識別ID
     * @param timeout        タイムアウト
     * @param accessPassword 認証パスワード
     * @param lockFieldType  ロック対象チェックビット
     * @param callback       実行結果コールバック
     */
    @Override
    public int lockTag(String tagID, int timeout, String accessPassword, int lockFieldType, ResultCallback callback) {
        // Parameters are checked in this fixed order, and the first failure returns 153 with the
        // parameter's position: 0 tagID, 1 timeout, 2 accessPassword, 3 lockFieldType. tagID is
        // optional; null or empty skips its check.
        int paramIndex;

        // パラメータチェック
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDが不正 tagID=" + tagID);
                paramIndex = 0;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        // -1 skips the range check. Any other value must lie from 6000 to 600000 inclusive, so
        // 5999 and 600001 are both rejected.
        if (timeout != -1) {
            if ((timeout < 6000 || timeout > 600000)) {
                Log.error("タイムアウトのパラメータ異常 =" + timeout);
                paramIndex = 1;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }
        // accessPassword is required, and null or empty fails with index 2. The length counts
        // characters, so the rule is exactly eight hex characters.
        if (accessPassword != null && accessPassword.length() > 0) {
            if (accessPassword.length() != 8) {
                Log.error("パスワードaccessPasswordの長さは8バイト固定です。" + accessPassword.length());
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            if (!Util.isHexString(accessPassword)) {
                Log.error("パラメータ accessPasswordが不正 accessPassword=");
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            // Removing every '0' leaves nothing only when all characters are '0'. "00000000" is
            // rejected and "00000001" passes.
            if (accessPassword.replace("0", "").length() == 0) {
                Log.error("パラメータ accessPasswordにALL0は許されません accessPassword=" + accessPassword);
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
        } else {
            Log.error("パラメータ accessPasswordが無い");
            paramIndex = 2;
            return Util.resultCodeSetter(153, paramIndex);
        }
        // At least one of the three low bits must be set. Higher bits are not checked and go to
        // the command unchanged, so 0x08 alone is rejected and 0x09 passes.
        if ((lockFieldType & (0x07)) == 0) {
            Log.error("パラメータ lockFieldTypeが異常。一つも該当無し lockFieldType=" + lockFieldType);
            paramIndex = 3;
            return Util.resultCodeSetter(153, paramIndex);
        }

        // tagID can still be null or empty here, because it was only checked when present.
        String cmd = CommandGenerator.genLockTagCommand(tagID, accessPassword, lockFieldType);
        CommandBean bean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeLockTag, callback, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timeout);

        // A return of 0 only means the command was queued; the lock result comes through callback.
        if (!this.inputQueue.offer(bean)) {
            Log.error("キューへの追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * ロック状態変更コマンド
     *
     * @param tagID          ロック対象のタグ識別ID
     * @param timeout        タイムアウト
     * @param accessPassword 認証パスワード
     * @param lockFieldType  ロック対象チェックビット
     * @param callback       実行結果コールバック
     */
    @Override
    public int unlockTag(String tagID, int timeout, String accessPassword, int lockFieldType, ResultCallback callback) {
        // Uses the same checks, order and index mapping as lockTag. Only the generated command and
        // the command type differ.
        int paramIndex;

        // パラメータチェック
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDが不正 tagID=" + tagID);
                paramIndex = 0;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        if (timeout != -1) {
            if ((timeout < 6000 || timeout > 600000)) {
                Log.error("タイムアウトのパラメータ異常 =" + timeout);
                paramIndex = 1;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        if (accessPassword != null && accessPassword.length() > 0) {
            if (accessPassword.length() != 8) {
                Log.error("パスワードaccessPasswordの長さは8バイト固定です。" + accessPassword.length());
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            if (!Util.isHexString(accessPassword)) {
                Log.error("パラメータ accessPasswordが不正 accessPassword=");
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            if (accessPassword.replace("0", "").length() == 0) {
                Log.error("パラメータ accessPasswordにALL0は許されません accessPassword=" + accessPassword);
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
        } else {
            Log.error("パラメータ accessPasswordが無い");
            paramIndex = 2;
            return Util.resultCodeSetter(153, paramIndex);
        }
        if ((lockFieldType & (0x07)) == 0) {
            Log.error("パラメータ lockFieldTypeが異常。一つも該当無し lockFieldType=" + lockFieldType);
            paramIndex = 3;
            return Util.resultCodeSetter(153, paramIndex);
        }

        String cmd = CommandGenerator.genUnlockTagCommand(tagID, accessPassword, lockFieldType);
        CommandBean bean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeUnlockTag, callback, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timeout);

        if (!this.inputQueue.offer(bean)) {
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }


    /**
     * 複数のタグ情報の読み取りを行う
     *
     * @param type         処理の種類(1～6)
     * @param tagID        識別ID
     * @param start        リードレンジ開始位置
     * @param length       リードレンジ長
     * @param filterID     フィルター対象ID
     * @param mask         フィルターマスク
     * @param timeout      タイムアウト
     * @param callback     実行結果コールバック
     */
    @Override
    public int readTags(int type, String tagID, int start, int length, String filterID, String mask, int timeout, ResultTagCallback callback) {
        // Failure indexes: callback 1, filterID 2, mask 3, tagID 4, type 5, start offset 6, length
        // or size 7, timeout 8. The checks run in code order, so a missing callback is reported
        // before a bad type.
        int paramIndex;

        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            paramIndex = 1;
            return Util.resultCodeSetter(153, paramIndex);
        }

        if (type != 1 && type != 2 && type != 3 &&
                type != 4 && type != 5 && type != 6) {
            Log.error("パラメータ 読み取り種別が範囲外");
            paramIndex = 5;
            return Util.resultCodeSetter(153, paramIndex);
        }

        if (timeout != -1) {
            if ((timeout < 6000 || timeout > 600000)) {
                Log.error("パラメータ タイムアウトが範囲外");
                paramIndex = 8;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外が指定されています");
                paramIndex = 4;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }

        byte[] filterID_buf = null;
        if (filterID != null && filterID.length() > 0) {
            if (!Util.isHexString(filterID)) {
                Log.error("パラメータ filterIDにHEXアスキー以外が指定されています");
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }
            // Hexasciiが奇数の場合はエラーとする
            if (filterID.length() % 2 != 0) {
                Log.error("filterIDにHEXアスキー意外の文字列が含まれています " + filterID);
                paramIndex = 2;
                return Util.resultCodeSetter(153, paramIndex);
            }

            // Only hex text of even length reaches the conversion, so every pair of characters is
            // complete.
            filterID_buf = Util.asByteArray(filterID);
        }

        byte[] filterMask = null;
        if (mask != null && mask.length() > 0) {
            if (!Util.isHexString(mask)) {
                Log.error("パラメータ filterMaskにHEXアスキー以外が指定されています");
                paramIndex = 3;
                return Util.resultCodeSetter(153, paramIndex);
            }
            // Hexasciiが奇数の場合はエラーとする
            if (mask.length() % 2 != 0) {
                Log.error("filterMaskにHEXアスキー意外の文字列が含まれています " + mask);
                paramIndex = 3;
                return Util.resultCodeSetter(153, paramIndex);
            }

            filterMask = Util.asByteArray(mask);
        }

        // 6 = RFID_RT_TID
        if ((type == 6) && (length <= 0)) {
            // Type 6 requires a positive length. The other types accept any length at this point.
            Log.error("The length parameter must be specyfiled for RFID_RT_TID command.");
            paramIndex = 7;
            return Util.resultCodeSetter(153, paramIndex);
        }

        int _reserveStart = 0;
        int _reserveLength = 0;
        if ((type == 2) || (type == 3)) {
            // ユーザーデータ全体を読み取る
            _reserveStart = 0;
            // Types 2 and 3 ignore start and length and read from 0 for the size set by the
            // "FullUserDataSize" option.
            _reserveLength = CenterManager.getOptionValue("FullUserDataSize");
        } else if ((type == 4) ||
                ((type == 5)) ||
                ((type == 1) || (type == 2)) ||
                (type == 6)) {
            _reserveStart = start;
            _reserveLength = length;
        }

        // ユーザーデータ相当
        int[] startWord = {0};
        int[] sizeWord = {0};
        int[] remainderStart = {0};
        int[] remainderLength = {0};
        // Every type that passed the 1–6 check enters this block, so the word conversion and its
        // limits always apply.
        if ((type == 2) ||
                (type == 3) ||
                ((type == 4) || (type == 5)) ||
                ((type == 1)) ||
                (type == 6)) {
            // 共通処理。このブロックに来る処理はすべてUserDataを対象としているとして共通処理する
            // ユーザーデータ相当に該当する起点とサイズをワード単位で算出する
            userScaleToDeviceScale(_reserveStart, _reserveLength, 2, 0, startWord, sizeWord, remainderStart, remainderLength);
            Log.debug("ユーザデータ読み込み開始ポイントWord=" + startWord[0] + " サイズWord=" + sizeWord[0]);

            // After conversion, the offset and the size must each be at most 0xFF words. The
            // offset is checked first, with index 6; the size uses index 7.
            if (startWord[0] > 0xff) {
                Log.error("オフセットがワードで0xFFを超えている");
                paramIndex = 6;
                return Util.resultCodeSetter(153, paramIndex);
            } else if (sizeWord[0] > 0xff) {
                Log.error("サイズがワードで0xFFを超えている");
                paramIndex = 7;
                return Util.resultCodeSetter(153, paramIndex);
            }
        }
        // 無名クラスから参照する値
        int final_startWord = startWord[0];
        int final_sizeWord = sizeWord[0];
        int final_remainderStart = remainderStart[0];
        // readLength stays in the units given by the caller. Listeners cut readLength*2 hex
        // characters starting at remainderStart*2, so remainderStart 1 and readLength 4 take
        // characters 2 to 10 of the returned data.
        final int readLength = _reserveLength;

        // 1 when continuous read mode is on, otherwise 0.
        int readMode = RfidProperty.isContinuousReadMode() ? 1 : 0;

        // Type 1 always runs an inventory first. It issues extra per-tag reads only when the
        // requested range goes past EPC, PC and CRC.
        if (type == 1) {
            int finalStart = start;
            int finalLength = length;
            return readTagIDs(false, readMode, filterID_buf, filterMask, timeout, new ResultTagCallback() {
                @Override
                public void onCallback(int result, int reason, HashMap<String, TagPack> tagList) {
                    if (result == 0) {
                        if (tagList != null && tagList.size() > 0) {
                            final int finalreadDataTagExCount = tagList.size();
                            if (finalreadDataTagExCount > 0) {
                                // 最初の1件からデータレングスを推測する（EPC＋PC＋　CRC）
                                TagPack t = new TagPack();
                                // HashMap order is unspecified, so the sample is whichever
                                // non-null entry comes first, not a particular tag.
                                for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                    t = entry.getValue();
                                    if (t != null) {
                                        break;
                                    }
                                }
                                // Hex length divided by 2 gives bytes. For example, CRC 4, PC 4
                                // and ID 24 characters make 32 / 2 = 16.
                                int epcLen = (t.getTagCRC().length() + t.getTagPC().length() + t.getTagID().length()) / 2;
                                // With epcLen 16, start 10 and length 8 gives 18, so every tag is
                                // read again. Start 8 and length 8 gives 16, which needs no read.
                                if (finalStart + finalLength > epcLen) {
                                    // タグ毎に読み取ったデータをタグ情報に合成する
                                    int readDataTagExCount = 0;
                                    for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                        readDataTagExCount++;
                                        final int tagCount = readDataTagExCount;
                                        // tagCount is this tag's position in the loop, not a count
                                        // of finished reads. The final callback fires when the
                                        // last-issued tag's listener runs, whether its read
                                        // succeeded or not.
                                        int result1 = readTagDataEx(true, 1, entry.getKey(), final_startWord, final_sizeWord, timeout, new ReadUserDataListener() {
                                            @Override
                                            public void onReadUserData(String data, int result, int reason) {
                                                // The length guard keeps substring from throwing
                                                // when the device returns less data than requested.
                                                // A short or failed read leaves that tag without
                                                // EpcEx data.
                                                if (result == 0 && data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                                                    int start2 = final_remainderStart * 2;
                                                    String substring = data.substring(start2, start2 + (readLength * 2));
                                                    // TagIDを合体させる
                                                    entry.getValue().setTagEpcEx(substring);
                                                }

                                                // すべて読めば良し
                                                if (tagCount >= finalreadDataTagExCount) {
                                                    // 全件取れた
                                                    Log.info("コールバック 開始");
                                                    callback.onCallback(0, 0, tagList);
                                                    Log.info("コールバック 終了");
                                                }
                                            }
                                        });

                                        // When a read cannot be queued, the result code is
                                        // reported with the list as it stands. Everything waiting
                                        // in the exec queue is dropped, and no further tags are
                                        // read.
                                        if (result1 != 0) {
                                            // コマンド生成の時点で中断を入れる。コマンド未送信で返る
                                            Log.info("コールバック 開始");
                                            callback.onCallback(result1, 0, tagList);
                                            Log.info("コールバック 終了");
                                            currentExecCommandQueue.clear();
                                            return;
                                        }
                                    } // for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                } else {
                                    // 読み取り不要（読み取り範囲がEPC,PC,CRC相当の場合）
                                    Log.info("コールバック 開始");
                                    callback.onCallback(result, reason, tagList);
                                    Log.info("コールバック 終了");
                                }
                            } else {
                                // タグを１枚も検出せずに時間が終わった
                                Log.info("コールバック 開始");
                                callback.onCallback(result, reason, tagList);
                                Log.info("コールバック 終了");
                            }
                        } else {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, reason, tagList);
                            Log.info("コールバック 終了");
                        }
                    } else {
                        Log.info("コールバック 開始");
                        // A failed inventory reports an empty map, never null.
                        callback.onCallback(result, reason, new HashMap<String, TagPack>(0));
                        Log.info("コールバック 終了");
                    }
                }
            });

        } else if (tagID != null && tagID.length() > 0) {
            // タグIDを指定する場合は、読み取りコマンドは飛ばさない
            if (type == 6) {
                // Issues a single read for the given tagID through inputQueue, with no inventory.
                // The reported map holds exactly one entry keyed by tagID.
                return readTagTIDData(false, tagID, final_startWord, final_sizeWord, timeout, new ReadTIDDataListener() {
                    @Override
                    public void onReadTIDData(String data, int result, int reason) {
                        if (result != 0) {
                            Log.info("Callback Start.");
                            callback.onCallback(result, reason, new HashMap<String, TagPack>(0));
                            Log.info("Callback Ended.");
                            return;
                        }

                        HashMap<String, TagPack> hashMap = new HashMap<String, TagPack>(1);
                        TagPack tagPack = new TagPack();
                        tagPack.setTagID(tagID);    // タグIDも詰める
                        // If the data is shorter than needed, the entry carries only the tag ID. A
                        // non-zero result reports an empty map instead.
                        if (data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                            String subStr = data.substring(final_remainderStart * 2, (final_remainderStart * 2) + (readLength * 2));
                            tagPack.setTagTIDData(subStr);
                        }

                        hashMap.put(tagID, tagPack);

                        Log.info("Callback Start.");
                        callback.onCallback(result, reason, hashMap);
                        Log.info("Callback Ended.");
                    }
                });
            } else {
                // Types 2 to 5 with a tagID follow the same single-read flow as type 6, reading
                // user data instead of TID data.
                return readTagUserData(false, tagID, final_startWord, final_sizeWord, timeout, new ReadUserDataListener() {
                    @Override
                    public void onReadUserData(String data, int result, int reason) {
                        if (result != 0) {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, reason, new HashMap<String, TagPack>(0));
                            Log.info("コールバック 終了");
                            return;
                        }

                        HashMap<String, TagPack> hashMap = new HashMap<String, TagPack>(1);
                        TagPack tagPack = new TagPack();
                        tagPack.setTagID(tagID);    // タグIDも詰める
                        if (data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                            String subStr = data.substring(final_remainderStart * 2, (final_remainderStart * 2) + (readLength * 2));
                            tagPack.setTagUserData(subStr);
                        }

                        hashMap.put(tagID, tagPack);

                        Log.info("コールバック 開始");
                        callback.onCallback(result, reason, hashMap);
                        Log.info("コールバック 終了");
                    }
                });
            }
        } else {
            // With no tagID, types 2 to 6 run an inventory and then one read per detected tag,
            // queued on the exec queue.
            return readTagIDs(false, readMode, filterID_buf, filterMask, timeout, new ResultTagCallback() {
                // Counts reads still outstanding. It is set to the list size before any read is
                // issued, and each listener call decrements it, failures included. The final
                // callback fires at zero.
                private int readUserDataTagCount = 0;

                @Override
                public void onCallback(int result, int reason, HashMap<String, TagPack> tagList) {
                    Log.debug("readTags onCallback tagList = " + tagList);
                    if (result != 0) {
                        Log.info("コールバック 開始");
                        // A failed inventory here passes tagList through as received, unlike the
                        // type 1 path, which sends an empty map.
                        callback.onCallback(result, reason, tagList);
                        Log.info("コールバック 終了");
                        return;
                    }
                    if (tagList != null && tagList.size() > 0) {
                        readUserDataTagCount = tagList.size();
                        // Type 6 reads TID data, and the other types read user data. Both loops
                        // use the same completion rule and the same abort handling.
                        if (type == 6) {
                            // タグ毎にコマンド発行
                            for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                int result1 = readTagTIDData(true, entry.getKey(), final_startWord, final_sizeWord, timeout,
                                        new ReadTIDDataListener() {
                                            @Override
                                            public void onReadTIDData(String data, int result, int reason) {
                                                readUserDataTagCount--;
                                                if (result == 0 && data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                                                    int start1 = final_remainderStart * 2;
                                                    String substring = data.substring(start1, start1 + (readLength * 2));
                                                    // TagIDを合体させる
                                                    entry.getValue().setTagTIDData(substring);
                                                }

                                                // すべて読めば良し
                                                if (readUserDataTagCount == 0) {
                                                    // 全件取れた
                                                    Log.info("Callback Start.");
                                                    callback.onCallback(0, 0, tagList);
                                                    Log.info("Callback Ended.");
                                                }
                                            }
                                        });
                                if (result1 != 0) {
                                    // コマンド生成の時点で中断を入れる。コマンド未送信で返る
                                    Log.info("Callback Start.");
                                    callback.onCallback(result1, 0, tagList);
                                    Log.info("Callback Ended.");
                                    // Dropping the exec queue and breaking stops later tags from
                                    // being read after the failure has already been reported.
                                    currentExecCommandQueue.clear();
                                    break;
                                }
                            } // for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                        } else {
                            // タグ毎にコマンド発行
                            for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                                int result1 = readTagUserData(true, entry.getKey(), final_startWord, final_sizeWord, timeout,
                                        new ReadUserDataListener() {
                                            @Override
                                            public void onReadUserData(String data, int result, int reason) {
                                                readUserDataTagCount--;
                                                if (result == 0 && data != null && data.length() >= (final_remainderStart * 2) + (readLength * 2)) {
                                                    int start1 = final_remainderStart * 2;
                                                    String substring = data.substring(start1, start1 + (readLength * 2));
                                                    // TagIDを合体させる
                                                    entry.getValue().setTagUserData(substring);
                                                }

                                                // すべて読めば良し
                                                if (readUserDataTagCount == 0) {
                                                    // 全件取れた
                                                    Log.info("コールバック 開始");
                                                    callback.onCallback(0, 0, tagList);
                                                    Log.info("コールバック 終了");
                                                }
                                            }
                                        });
                                if (result1 != 0) {
                                    // コマンド生成の時点で中断を入れる。コマンド未送信で返る
                                    Log.info("コールバック 開始");
                                    callback.onCallback(result1, 0, tagList);
                                    Log.info("コールバック 終了");
                                    currentExecCommandQueue.clear();
                                    break;
                                }
                            } // for (Map.Entry<String, TagPack> entry : tagList.entrySet()) {
                        }
                    } else {
                        // タグを１枚も検出せずに時間が終わった
                        Log.info("コールバック 開始");
                        // result is 0 here. A null or empty list is passed through unchanged.
                        callback.onCallback(result, reason, tagList);
                        Log.info("コールバック 終了");
                    }
                }
            });
        }
    }

}
