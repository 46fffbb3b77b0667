package jp.co.talvito;

import java.util.concurrent.Semaphore;
import jp.co.talvito.callback.ResultCallback;

/**
 * Maps multi-tag select settings onto device configuration registers: S and T per indexer, MSS,
 * MS2-MS8, PIn with n = indexer + 1, and P20 onward for matching data.
 */
class UF2200Device extends AbstractDevice {
    private Semaphore mSemaphore;
    /**
     * Shared by both disable methods. It holds the PI register name chosen from MS1.
     */
    String mTarget;

    /**
     * マルチタグ選択設定
     *
     * @param indexer
     *            登録対象マルチタグ設定のインデックス 必須 0～calcMaxIndexerの値
     * @param filter
     *            Matching Data 必須
     * @param offset
     *            マッチング開始位置 必須
     * @param size
     *            Matchingビット数 必須
     * @param condition
     *            0 または 2
     * @param callback
     *            結果コールバック関数
     *
     * @return 結果コード
     */
    @Override
    public int selectMultipleTagEnable(int indexer, String filter, int offset, int size, int condition,
                                       final ResultCallback callback) {
        final int multiFilterEnsure = CenterManager.getOptionValue("MultiFilterEnsure");
        final int maxIndexer = calcMaxIndexer(multiFilterEnsure);

        // パラメータチェック
        // indexer 必須。0～maxIndexer
        if (indexer < 0 || indexer > maxIndexer) {
            Log.error("パラメタindexerが不正");
            // The second argument tells which parameter failed: 3 indexer, 1 offset, 2 size, 0
            // condition or filter, 11 filter too short for size.
            return Util.resultCodeSetter(153, 3);
        }

        // offset 必須
        if (offset < 0) {
            Log.error("パラメタoffsetが不正");
            return Util.resultCodeSetter(153, 1);
        }

        // size 必須
        if (size < 1 || size > multiFilterEnsure) {
            Log.error("パラメタsizeが不正");
            return Util.resultCodeSetter(153, 2);
        }

        // condition 必須
        if (condition != 0 && condition != 2) {
            Log.error("パラメタconditionが不正");
            return Util.resultCodeSetter(153, 0);
        }

        // filter 必須
        if (filter == null || filter.length() == 0) {
            Log.error("パラメタfilterは必須");
            return Util.resultCodeSetter(153, 0);
        }

        // 1バイト単位での入力チェック
        if (filter.length() % 2 != 0) {
            Log.error("パラメタfilterが不正。値はバイト単位で指定。");
            return Util.resultCodeSetter(153, 0);
        }

        // 入力値のチェック
        if (!Util.isHexString(filter)) {
            Log.error("パラメタfilterはHEXアスキー以外の文字列が含まれています");
            return Util.resultCodeSetter(153, 0);
        }

        // offsetの上限
        if (offset > 65535) {
            Log.error("パラメタoffsetは大きすぎる");
            return Util.resultCodeSetter(153, 1);
        }

        // sizeの上限
        if (size > 255) {
            Log.error("パラメタsizeは大きすぎる");
            return Util.resultCodeSetter(153, 2);
        }

        // filter長がsizeで指定した領域を満たすか
        int filterByteLength = (size / 8) + ((size % 8) != 0 ? 1 : 0);
        if (filter.length() / 2 < filterByteLength) {
            Log.error("パラメタfilter長はsizeで指定した長さより小さいです");
            return Util.resultCodeSetter(153, 11);
        }
        // ここまで 入力値チェック


        // S11～S81書込
        Log.debug("S11～S81書込 ");
        // indexer 0 gives 11 ("S11") and indexer 7 gives 81 ("S81"). The same number addresses the
        // T register below.
        final int configurationIndex = (indexer + 1) * 10 + 1;
        final int result = configurationWrite(false, "S" + configurationIndex,
                0x04000000 | (size) | (offset << 8) | (condition << 24), new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int resultCode, int resultDetail) {
                        Log.debug("S11～S81書込コールバック ");
                        if (resultCode != 0 && callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                    }
                });

        // A nonzero return here stops the sequence. Device errors reported later to a listener
        // reach the caller only through callback.
        if (result != 0) {// 失敗
            Log.error("S11～S81書込に失敗");

            return Util.resultCodeSetter(result, 0);
        }
        // T11～T81書込
        Log.debug("T11～T81書込");
        // The value is the indexer's start in units of multiFilterEnsure. For example, indexer 2
        // with multiFilterEnsure 64 writes 128.
        final int callback_result = configurationWrite(false, "T" + configurationIndex, indexer * multiFilterEnsure,
                new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int resultCode, int resultDetail) {
                        Log.debug("T11～T81書込コールバック ");
                        if (resultCode != 0 && callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                    }

                });

        if (callback_result != 0) {// 失敗
            Log.error("T11～T81書込に失敗");
            return Util.resultCodeSetter(callback_result, 0);
        }

        // MS1～MS8にフィルタ設定追加(MS2～MS8の場合のみ行う)
        if (indexer != 0) {
            // MSS 読み込み
            Log.debug("MSS読込");
            final int getMss_result = configurationRead(false, "MSS", new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MSS読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }

                    // SetValueMSS
                    int setValueMss = readValue | (1 << indexer);

                    // MSS書込
                    Log.debug("MSS書込");
                    final int setMss_result = configurationWrite(true, "MSS", setValueMss,
                            new ConfigurationWriteListener() {
                                @Override
                                public void onWriteConfiguration(int resultCode, int resultDetail) {
                                    Log.debug("MSS書込コールバック");
                                    if (resultCode != 0 && callback != null) {
                                        Log.info("コールバック 開始");
                                        callback.onCallback(resultCode, resultDetail);
                                        Log.info("コールバック 終了");
                                    }
                                }
                            });

                    // At this point the method has already returned, so a failure to issue the
                    // write can only reach the caller through callback, with detail 0.
                    if (setMss_result != 0) {// 失敗
                        Log.error("MSS書込に失敗");
                        if (callback != null) {
                            callback.onCallback(setMss_result, 0);
                        }
                    }
                }
            });

            if (getMss_result != 0) {// 失敗
                Log.error("MSS設定に失敗");
                return Util.resultCodeSetter(getMss_result, 0);
            }
        }

        // indexer 0 leaves MS1 unchanged, and MS1 bits 12-15 pick the PI register in the disable
        // methods.
        if (indexer != 0) {
            // MS1～MS8読込
            String target = "MS" + (indexer + 1);
            Log.debug("MS1\u301cMS8読込");
            final String mSS_target = target;
            final int getMS1TOMS8_result = configurationRead(false, target, new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MS1\u301cMS8読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }
                    // 設定値
                    int setValueMS1TOMS8 = readValue | ((indexer + 1) << 12);

                    // MS1～MS8書込
                    Log.debug("MS1\u301cMS8書込");
                    final int setMS1TOMS8_result = configurationWrite(true, mSS_target, setValueMS1TOMS8,
                            new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int resultCode, int resultDetail) {
                            Log.debug("MS1\u301cMS8書き込みコールバック");
                            if (resultCode != 0 && callback != null) {
                                Log.info("コールバック 開始");
                                callback.onCallback(resultCode, resultDetail);
                                Log.info("コールバック 終了");
                            }
                            }
                    });

                    if (setMS1TOMS8_result != 0) {// 失敗
                        mSemaphore.release();
                        Log.error("MS1\u301cMS8書込に失敗");
                        if (callback != null) {
                            callback.onCallback(setMS1TOMS8_result, 0);
                        }
                    }
                }
            });

            if (getMS1TOMS8_result != 0) {// 失敗
                Log.error("MS1\u301cMS8設定に失敗");
                return Util.resultCodeSetter(getMS1TOMS8_result, 0);
            }
        }

        // PI設定読み込み
        String target = "PI" + (indexer + 1);
        Log.debug("PI読込");
        final String target_PI = target;
        final int getPI_result = configurationRead(false, target, new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int setValuePI, int resultCode, int resultDetail) {
                Log.debug("PI読込コールバック");
                if (resultCode != 0) {// 失敗
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, resultDetail);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                // 設定値
                int setValuePIB = setValuePI | (0x1 << 30);

                // PI設定書き込み
                Log.debug("PI書込");
                final int setPI_result = configurationWrite(true, target_PI, setValuePIB,
                        new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int resultCode, int resultDetail) {
                                Log.debug("PI書き込みコールバック");
                                // This is the only listener in this method that also passes a zero
                                // result on to callback. A success report to the caller therefore
                                // comes from the PI write.
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, resultDetail);
                                    Log.info("コールバック 終了");
                                }
                            }
                        });

                if (setPI_result != 0) {// 失敗
                    Log.error("PI書き込みに失敗");
                    if (callback != null) {
                        callback.onCallback(setPI_result, 0);
                    }
                }
            }
        });

        if (getPI_result != 0) {// 失敗
            Log.error("PI設定に失敗");
            return Util.resultCodeSetter(getPI_result, 0);
        }

        // P20から Matchingデータ書き込み（最大32ビットずつ）
        int instNumber = 0x20 + (indexer * (multiFilterEnsure / 32));
        int writtenBits = 0;
        // Runs at least once, since size >= 1 was checked. size is consumed as chunks are written.
        do {
            int wLength = (size > 32) ? 32 : size;
            int wLengthBiteArray = wLength / 8 + ((wLength % 8 != 0) ? 1 : 0);

            int filterData = 0;

            String instCode = "P" + String.format("%X", instNumber);
            // Register number 0x30 is addressed as "P2G", not "P30". Other numbers use their hex
            // form, so 0x2A gives "P2A".
            if (instNumber == 0x30) {
                instCode = "P2G";
            }

            // Each pass sends at most 32 bits. The chunk is left-aligned in 8 hex digits and
            // zero-padded on the right. For example, size 40 with filter "1122334455" gives
            // 0x11223344 on the first pass and "55000000" on the second.
            StringBuilder filterword = new StringBuilder("00000000");
            // writtenBits is always a multiple of 32 here, so start is 8 hex digits per finished
            // pass. The check on filter length guarantees that start + stop2 never passes the end
            // of filter. Any extra filter characters are ignored.
            int start = writtenBits / 4;
            int stop2 = wLengthBiteArray * 2;
            filterword.replace(0, stop2, filter.substring(start, start + stop2));
            // The value is parsed as a long because 8 hex digits can exceed Integer.MAX_VALUE. The
            // int cast keeps the low 32 bits, so "FFFFFFFF" becomes -1.
            filterData = (int) Long.parseLong(filterword.toString(), 16);

            // P20～書き込み
            Log.debug("P20～P2G書込 ");
            final int writeT20_result = configurationWrite(false, instCode, filterData, new ConfigurationWriteListener() {
                @Override
                public void onWriteConfiguration(int resultCode, int resultDetail) {
                    Log.debug("P20～P2G書き込みコールバック ");
                    if (resultCode != 0 && callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, resultDetail);
                        Log.info("コールバック 終了");
                    }
                }
            });

            if (writeT20_result != 0) {// 失敗
                Log.error("P20～P2G書込に失敗");
                return Util.resultCodeSetter(writeT20_result, 0);
            }
            size -= wLength;
            writtenBits += wLength;
            instNumber++;
        } while (size > 0);

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * マルチタグ選択設定解除
     *
     * @param indexer
     *            解除対象マルチタグ設定のインデックス 必須
     * @param callback
     *            結果コールバック関数
     *
     * @return 結果コード
     */
    @Override
    public int selectMultipleTagDisable(int indexer, final ResultCallback callback) {
        int result;
        int maxIndexer = 7;
        // Computed before the range check but used only after it passes.
        final int multiFilterDel = 1 << indexer;

        // indexer 必須。0～maxIndexer
        if (indexer < 0 || indexer > maxIndexer) {
            Log.error("パラメタindexerが不正");
            return Util.resultCodeSetter(153, 0);
        }

        // For indexer 1-7 only the MSS bit is cleared. MS and PI registers stay as they are.
        if (indexer != 0) {

            Log.debug("MSS読込");
            result = configurationRead(false, "MSS", new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MSS読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            callback.onCallback(resultCode, resultDetail);
                        }
                        return;
                    }
                    // SetValueMSS
                    int setValueMss = readValue & ~(multiFilterDel * 1);

                    // MSS書込み
                    Log.debug("MSS書込み");
                    final int setMss_result = configurationWrite(true, "MSS", setValueMss, new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int resultCode, int resultDetail) {
                            Log.debug("MSS書込みコールバック");
                            // Every result, including zero, is passed on to callback.
                            if (callback != null) {
                                callback.onCallback(resultCode, resultDetail);
                            }
                        }
                    });


                    if (setMss_result != 0) {// 失敗
                        if (callback != null) {
                            callback.onCallback(setMss_result, 0);
                        }
                    }
                }
            });

            if (result != 0) {// 失敗
                return Util.resultCodeSetter(result, 0);
            }

        } else {

            Log.debug("MS1読込");
            result = configurationRead(false, "MS1", new ConfigurationReadListener() {
                @Override
                public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                    Log.debug("MS1読込コールバック");
                    if (resultCode != 0) {// 失敗
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(resultCode, resultDetail);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }
                    // 対象PIレジスタの決定
                    int target = 1;
                    if (readValue != 0) {
                        // Bits 12-15 of MS1 select the PI register, and 0 falls back to PI1. For
                        // example, 0x3005 selects "PI3".
                        int bitTarget = (readValue & 0xf000 ) >> 12;
                        target = (bitTarget == 0) ? 1:bitTarget;
                    }
                    // Kept in a field so the nested PI listeners below can address the same
                    // register that was chosen here.
                    mTarget = "PI" + target;

                    // PI設定読み込み
                    Log.debug("PI読込");
                    int readResult = configurationRead(false, mTarget, new ConfigurationReadListener() {
                        @Override
                        public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                            Log.debug("PI読込コールバック ");
                            if (resultCode != 0) {// 失敗
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(resultCode, resultDetail);
                                    Log.info("コールバック 終了");
                                }
                                return;
                            }

                            // SetValue
                            int setValuePI = readValue & ~(0x1 << 30);

                            // PI書込み
                            Log.debug("PI書込");
                            int writeResult = configurationWrite(true, mTarget, setValuePI, new ConfigurationWriteListener() {
                                @Override
                                public void onWriteConfiguration(int resultCode, int resultDetail) {
                                    Log.debug("PI書込コールバック ");
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        callback.onCallback(resultCode, resultDetail);
                                        Log.info("コールバック 終了");
                                    }
                                }
                            });
                            if (writeResult != 0) {// 失敗
                                if (callback != null) {
                                    callback.onCallback(writeResult, 0);
                                }
                            }
                        }
                    });
                    if (readResult != 0) {// 失敗
                        if (callback != null) {
                            callback.onCallback(readResult, 0);
                        }
                    }
                }
            });
            if (result != 0) {// 失敗
                result = Util.resultCodeSetter(result, 0);
            }
        }
        return result;
    }

    /**
     * マルチタグ選択設定全解除
     *
     * @param callback
     *            結果コールバック関数
     *
     * @return 結果コード
     */
    @Override
    public int selectMultipleTagAllDisable(final ResultCallback callback) {
        int result;

        // MS1読込
        Log.debug("MS1レジスタ読込");
        // Order: read MS1 to choose the PI register, clear bit 30 there, then reset MSS.
        result = configurationRead(false, "MS1", new ConfigurationReadListener() {

            @Override
            public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                Log.debug("MS1レジスタ読込コールバック");
                if (resultCode != 0) {// 失敗
                    if (callback != null) {
                        callback.onCallback(resultCode, resultDetail);
                    }
                    return;
                }

                // 対象PIレジスタの決定
                int target = 1;
                if (readValue != 0) {
                    int bitTarget = (readValue & 0xf000 ) >> 12;
                    target = (bitTarget == 0) ? 1 : bitTarget;
                }
                mTarget = "PI" + target;

                // PIレジスタ読込
                Log.debug("PIレジスタ読込");
                int result = configurationRead(false, mTarget, new ConfigurationReadListener() {

                    @Override
                    public void onReadConfiguration(int readValue, int resultCode, int resultDetail) {
                        Log.debug("PIレジスタ読込コールバック");
                        if (resultCode != 0) {// 失敗
                            if (callback != null) {
                                callback.onCallback(resultCode, resultDetail);
                            }
                            return;
                        }
                        Log.debug("PIレジスタ書込み");
                        // PIレジスタ書込み
                        int setValuePI = readValue & ~(0x00000001 << 30);

                        int result = configurationWrite(true, mTarget, setValuePI, new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int resultCode, int resultDetail) {
                                if (resultCode != 0) {
                                    if (callback != null) {
                                        callback.onCallback(resultCode, resultDetail);
                                    }
                                }
                            }
                        });

                        if (result != 0) {// 失敗
                            if (callback != null) {
                                callback.onCallback(result, 0);
                            }
                            return;
                        }

                        String target = "MSS";

                        Log.debug("MSSレジスタ書込み");
                        // MSSレジスタ書込み
                        result = configurationWrite(true, target, 0x00000001, new ConfigurationWriteListener() {

                            @Override
                            public void onWriteConfiguration(int resultCode, int resultDetail) {
                                Log.debug("MSSレジスタ書込みコールバック");
                                if (callback != null) {
                                    callback.onCallback(resultCode, resultDetail);
                                }
                            }
                        });

                        if (result != 0) {// 失敗
                            if (callback != null) {
                                callback.onCallback(result, 0);
                            }
                        }
                    }
                });

                // This result is local to the listener. The method's own return value reflects
                // only the MS1 read request.
                if (result != 0) {// 失敗
                    if (callback != null) {
                        callback.onCallback(result, 0);
                    }
                }
            }
        });

        if (result != 0) {// 失敗
            result = Util.resultCodeSetter(result, 0);
        }

        return result;
    }

}
