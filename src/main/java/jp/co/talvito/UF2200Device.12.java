package jp.co.talvito;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import jp.co.talvito.callback.ExtendedEPCCallback;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ResultCallback;

/**
 * 当クラスでは、UF2200に対応したコマンドを発行します。<br>
 */
class UF2200Device extends AbstractDevice {

    // region ExtendedEPC

    // 戻り値格納用
    public int mPhaseReport;
    public int mRssiReport;
    public int mAntennaReport;
    private Boolean mOldFWVersion;
    private Boolean mReportFRCrssi;
    private Boolean mReportSW0rssi;

    // endregion

    // region Member Fields

    private Semaphore mPhaseSemaphore;
    // endregion

    /**
     * ExtendedEPC設定を行います。
     *
     * @param phase    位相情報配信設定 0:無効 1:有効
     * @param rssi     アンテナRF電界強度配信 0:無効 1:有効
     * @param antenna  アンテナ設定配信 0:無効 1:有効
     * @param callback 正否結果を非同期に返すコールバック
     */
    @Override
    public int setReportExtendedEPC(final int phase, final int rssi, final int antenna, final ResultCallback callback) {
        // パラメータチェック
        if ((phase != 0 && phase != 1) || (rssi != 0 && rssi != 1) || (antenna != 0 && antenna != 1)) {
            Log.error("パラメータ checkedが範囲外");
            return Util.resultCodeSetter(153, 0);
        }
        // Each call gets its own single-thread executor, so a waiting call never holds up the
        // caller's thread. The return value only reports whether the work was queued. The device
        // result always comes through the callback.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.debug("Start waiting");
                        // Both set and get take this permit before any reader I/O, so only one
                        // read-modify-write sequence runs at a time. Every exit path in the
                        // callback chain below must release it exactly once. A path that returns
                        // without releasing blocks every later set or get.
                        mPhaseSemaphore.acquire();
                        Log.debug("Stop waiting");
                        // The firmware flags are reset before checkPhaseVersion so that a value
                        // left by an earlier call is never used. mOldFWVersion is a boxed Boolean,
                        // so it must be non-null before the unboxing checks below.
                        mOldFWVersion = false;
                        mReportFRCrssi = false;
                        mReportSW0rssi = false;

                        checkPhaseVersion(new FirmwareVerCallback() {
                            @Override
                            public void onCallback(String version, int errorCode, int internalErrorCode) {
                                if (errorCode != 0) {
                                    Log.error("getFirmwareVerコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        // The callback is invoked while the permit is still held.
                                        // A new set or get started from inside it only queues work
                                        // and waits on its own worker thread.
                                        callback.onCallback(errorCode, internalErrorCode);
                                        Log.info("コールバック 終了");
                                    }
                                    mPhaseSemaphore.release();
                                    return;
                                }

                                //ファームバージョンが変更されていた場合の処理
                                if(phase==1 && mOldFWVersion) {
                                    Log.error("対応されていないFWバージョンのリーダで機能を実行しています。FWバージョン:" + version);
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        // 156 is returned through the callback with no internal
                                        // code.
                                        callback.onCallback(156, 0);
                                        Log.info("コールバック 終了");
                                    }
                                    mPhaseSemaphore.release();
                                    return;
                                }

                                final boolean bPhaseRead = false;
                                configurationRead(bPhaseRead, "PCW", new ConfigurationReadListener() {
                                    @Override
                                    public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {
                                        if (errorCode != 0) {
                                            Log.error("onReadConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                            if (callback != null) {
                                                Log.info("コールバック 開始");
                                                callback.onCallback(errorCode, internalErrorCode);
                                                Log.info("コールバック 終了");
                                            }
                                            mPhaseSemaphore.release();
                                            return;
                                        }

                                        // The mask 0xFEC2FFFF is the complement of 0x012D0000 |
                                        // 0x00100000 (0x013D0000). It clears exactly the phase and
                                        // antenna fields and keeps every other PCW bit as read.
                                        // For example, a read of 0x00000005 with phase=1 and
                                        // antenna=1 is written back as 0x013D0005.
                                        int writeValue = (value & 0xFEC2FFFF);
                                        writeValue |= (phase == 1 ? 0x012D0000 : 0);
                                        writeValue |= (antenna == 1 ? 0x00100000 : 0);

                                        final boolean bPCW = true;
                                        configurationWrite(bPCW, "PCW", writeValue, new ConfigurationWriteListener() {
                                            @Override
                                            public void onWriteConfiguration(int errorCode, int internalErrorCode) {

                                                if (errorCode != 0) {
                                                    Log.error("onWriteConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                    if (callback != null) {
                                                        Log.info("コールバック 開始");
                                                        callback.onCallback(errorCode, internalErrorCode);
                                                        Log.info("コールバック 終了");
                                                    }
                                                    mPhaseSemaphore.release();
                                                    return;
                                                }

                                                // From here on, PCW has already been written. A
                                                // later failure leaves that change on the reader and
                                                // these fields updated, while the caller gets the
                                                // error code.
                                                mPhaseReport = phase;
                                                mAntennaReport = antenna;

                                                final boolean bFRCRead = false;
                                                configurationRead(bFRCRead, "FRC", new ConfigurationReadListener() {

                                                    @Override
                                                    public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {

                                                        if (errorCode != 0) {
                                                            Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                            if (callback != null) {
                                                                Log.info("コールバック 開始");
                                                                callback.onCallback(errorCode, internalErrorCode);
                                                                Log.info("コールバック 終了");
                                                            }
                                                            mPhaseSemaphore.release();
                                                            return;
                                                        }

                                                        // Only bit 0 of FRC carries the RSSI setting. For
                                                        // example, 0x00000006 with rssi=1 is written as
                                                        // 0x00000007.
                                                        int writeValue = (value & 0xFFFFFFFE) | (rssi == 1 ? 0x01 : 0x00);

                                                        final boolean bWriteFRC = true;
                                                        configurationWrite(bWriteFRC, "FRC", writeValue, new ConfigurationWriteListener() {

                                                            @Override
                                                            public void onWriteConfiguration(int errorCode, int internalErrorCode) {

                                                                if (errorCode != 0) {
                                                                    Log.error("onWriteConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                    if (callback != null) {
                                                                        Log.info("コールバック 開始");
                                                                        callback.onCallback(errorCode, internalErrorCode);
                                                                        Log.info("コールバック 終了");
                                                                    }
                                                                    mPhaseSemaphore.release();
                                                                    return;
                                                                }

                                                                // The RSSI flag is recorded only after the FRC write
                                                                // succeeds.
                                                                mReportFRCrssi = (rssi == 1 ? true : false);

                                                                //ファームバージョンが変更されていたらSW0レジスタを設定
                                                                if(mOldFWVersion){
                                                                    final String memoryBank = "SW0";
                                                                    readMemory(false, memoryBank, new ReadMemoryListener() {
                                                                        @Override
                                                                        public void onReadMemory(int value, int errorCode, int internalErrorCode) {
                                                                            if (errorCode != 0) {
                                                                                Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                                if (callback != null) {
                                                                                    Log.info("コールバック 開始");
                                                                                    callback.onCallback(errorCode, internalErrorCode);
                                                                                    Log.info("コールバック 終了");
                                                                                }
                                                                                mPhaseSemaphore.release();
                                                                            } else {
                                                                                // On old firmware, RSSI also needs bit 0x02 of SW0.
                                                                                // For example, 0x0000000F with rssi=0 becomes
                                                                                // 0x0000000D.
                                                                                int sw0Value = (value & 0xFFFFFFFD) | (rssi == 1 ? 0x02 : 0x00);


                                                                                // bit2 AGCレポート配信を設定
                                                                                String writeData = String.format("%08X", sw0Value);
                                                                                // writeMemory takes the value as text. %08X always
                                                                                // gives eight upper-case hex digits, and negative
                                                                                // ints print as their two's-complement form, e.g.
                                                                                // 0x0000000D gives "0000000D".
                                                                                writeMemory(false, memoryBank, writeData, new WriteMemoryListener() {
                                                                                    @Override
                                                                                    public void onWriteMemory(int errorCode, int internalErrorCode) {
                                                                                        // 正否結果
                                                                                        if (errorCode != 0) {
                                                                                            Log.error("onWriteConfiguration resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                                            if (callback != null) {
                                                                                                Log.info("コールバック 開始");
                                                                                                callback.onCallback(errorCode, internalErrorCode);
                                                                                                Log.info("コールバック 終了");
                                                                                            }
                                                                                            mPhaseSemaphore.release();
                                                                                            return;
                                                                                        }

                                                                                        // The SW0 flag is recorded only after the SW0 write
                                                                                        // succeeds.
                                                                                        mReportSW0rssi = (rssi == 1 ? true : false);
                                                                                        // On old firmware, RSSI is reported as on only when
                                                                                        // both the FRC bit and the SW0 bit were written as
                                                                                        // on.
                                                                                        mRssiReport = (!mReportFRCrssi || !mReportSW0rssi ? 0 : 1);
                                                                                        Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);

                                                                                        // 正常の場合（コールバック）
                                                                                        if (callback != null) {
                                                                                            Log.info("コールバック 開始");
                                                                                            callback.onCallback(0, 0);
                                                                                            Log.info("コールバック 終了");
                                                                                        }
                                                                                        // 待ち解除
                                                                                        mPhaseSemaphore.release();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Without the SW0 step, the RSSI report follows the
                                                                    // FRC bit alone.
                                                                    mRssiReport = (mReportFRCrssi ? 1 : 0);
                                                                    Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);

                                                                    // 正常の場合（コールバック）
                                                                    if (callback != null) {
                                                                        Log.info("コールバック 開始");
                                                                        callback.onCallback(0, 0);
                                                                        Log.info("コールバック 終了");
                                                                    }
                                                                    // 待ち解除
                                                                    mPhaseSemaphore.release();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } catch (InterruptedException e) {
                        // Reached only when acquire() is interrupted. No permit is held here, so
                        // nothing is released.
                        e.printStackTrace();
                        Log.error(e.getMessage());

                        // エラーの場合（コールバック）
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            // The callback gets 106 when the wait for the permit is interrupted.
                            callback.onCallback(106, 0);
                            Log.info("コールバック 終了");
                        }
                        return;
                    }
                }
            });
            // shutdown() still lets the task already queued run to completion. It only stops the
            // executor from taking more work, so its thread ends after this one task.
            service.shutdown();
            // 0 means only that the task was accepted. The outcome of the reader commands arrives
            // later through the callback.
            return 0;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.error(e.getMessage());
            // The executor refused the task, so no permit was taken and the callback is never
            // invoked.
            return 106;
        }
    }

    /**
     * ExtendedEPC設定情報を取得します。<br>
     *
     * @param callback 取得結果を非同期に返すコールバック
     */
    @Override
    public int getReportExtendedEPC(final ExtendedEPCCallback callback) {
        // パラメータチェック
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.debug("Start waiting");
                        // Takes the same permit as setReportExtendedEPC, so a read never
                        // interleaves with a write sequence in progress.
                        mPhaseSemaphore.acquire();
                        Log.debug("Stop waiting");
                        // The flags are reset for the same reason as in setReportExtendedEPC.
                        // mOldFWVersion must be non-null before it is unboxed below.
                        mOldFWVersion = false;
                        mReportFRCrssi = false;
                        mReportSW0rssi = false;

                        checkPhaseVersion(new FirmwareVerCallback() {
                            @Override
                            public void onCallback(String version, int errorCode, int internalErrorCode) {
                                if (errorCode != 0) {
                                    Log.error("getFirmwareVerコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                    if (callback != null) {
                                        Log.info("コールバック 開始");
                                        // On any error, the three report values are passed as 0
                                        // and only the error codes carry the result.
                                        callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                        Log.info("コールバック 終了");
                                    }
                                    mPhaseSemaphore.release();
                                    return;
                                }

                                final boolean bPhaseRead = false;
                                configurationRead(bPhaseRead, "PCW", new ConfigurationReadListener() {
                                    @Override
                                    public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {
                                        if (errorCode != 0) {
                                            Log.error("onReadConfigurationコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                            if (callback != null) {
                                                Log.info("コールバック 開始");
                                                callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                                Log.info("コールバック 終了");
                                            }
                                            mPhaseSemaphore.release();
                                            return;
                                        }

                                        // Phase counts as on only when every bit of the 0x012D0000
                                        // field is set. A partly set field reads back as 0. The
                                        // mask must match the one written by setReportExtendedEPC.
                                        int phaseReport = ((value & 0x012D0000) == 0x012D0000 ? 1 : 0);
                                        int antennaReport = ((value & 0x00100000) == 0x00100000 ? 1 : 0);

                                        // The cached fields are updated as soon as PCW is read,
                                        // even if a later read fails.
                                        mPhaseReport = phaseReport;
                                        mAntennaReport = antennaReport;

                                        final boolean bFRCRead = false;
                                        configurationRead(bFRCRead, "FRC", new ConfigurationReadListener() {

                                            @Override
                                            public void onReadConfiguration(int value, int errorCode, int internalErrorCode) {

                                                if (errorCode != 0) {
                                                    Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                    Log.info("コールバック 開始");
                                                    callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                                    Log.info("コールバック 終了");
                                                    mPhaseSemaphore.release();
                                                    return;
                                                }

                                                // FRC bit 0 holds the RSSI setting.
                                                boolean rssiReport = ((value & 0x01) == 0x01) ? true : false;

                                                mReportFRCrssi = rssiReport;

                                                //ファームバージョンが変更されていたらSW0レジスタを取得
                                                if(mOldFWVersion){
                                                    final String memoryBank = "SW0";
                                                    readMemory(false, memoryBank, new ReadMemoryListener() {
                                                        @Override
                                                        public void onReadMemory(int value, int errorCode, int internalErrorCode) {
                                                            if (errorCode != 0) {
                                                                Log.error("configurationReadコールバックエラー resultCode=" + errorCode + " resultCodeExtended=" + internalErrorCode);
                                                                Log.info("コールバック 開始");
                                                                callback.onCallback(0, 0, 0, errorCode, internalErrorCode);
                                                                Log.info("コールバック 終了");
                                                                mPhaseSemaphore.release();
                                                                return;
                                                            }



                                                            // bit2 AGCレポート配信を取得
                                                            boolean bReportSW0rssi = ((value & 0x02) == 0x02 ? true : false);

                                                            mReportSW0rssi = bReportSW0rssi;
                                                            // RSSI reads as on only when both FRC bit 0 and SW0
                                                            // bit 0x02 are set.
                                                            mRssiReport = (!mReportFRCrssi || !mReportSW0rssi ? 0 : 1);

                                                            Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);
                                                            // 正常の場合（コールバック）
                                                            if (callback != null) {
                                                                Log.info("コールバック 開始");
                                                                callback.onCallback(mPhaseReport, mRssiReport, mAntennaReport, 0, 0);
                                                                Log.info("コールバック 終了");
                                                            }
                                                            // 待ち解除
                                                            mPhaseSemaphore.release();                                                                        }
                                                    });
                                                } else {

                                                    // Without the SW0 step, the RSSI report is just FRC
                                                    // bit 0.
                                                    mRssiReport = (mReportFRCrssi ? 1 : 0);
                                                    Log.debug("位相レポート設定=" + mPhaseReport + " アンテナ番号レポート設定=" + mAntennaReport + " AGCレポート設定=" + mRssiReport);

                                                    // 正常の場合（コールバック）
                                                    if (callback != null) {
                                                        Log.info("コールバック 開始");
                                                        callback.onCallback(mPhaseReport, mRssiReport, mAntennaReport, 0, 0);
                                                        Log.info("コールバック 終了");
                                                    }

                                                    // 待ち解除
                                                    mPhaseSemaphore.release();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.error(e.getMessage());

                        // エラーの場合（コールバック）
                        Log.info("コールバック 開始");
                        // The callback gets 106 with zero report values when the wait is
                        // interrupted. No permit is held, so nothing is released.
                        callback.onCallback(0, 0, 0, 106, 0);
                        Log.info("コールバック 終了");
                        return;
                    }
                }
            });
            service.shutdown();
            return 0;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.error(e.getMessage());
            // The task was not queued, so the callback is never invoked and no permit is touched.
            return 106;
        }
    }

}
