package jp.co.talvito;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import jp.co.talvito.callback.AntennaPolarizationCallback;
import jp.co.talvito.callback.BatteryExtendedDataCallback;
import jp.co.talvito.callback.BatteryReadCallback;
import jp.co.talvito.callback.FWUpdateEventHandler;
import jp.co.talvito.callback.FWUpdateResultCallbackHandler;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.ThermalControlCallback;
import jp.co.talvito.callback.USBChargingCallback;

class UF2200Device extends AbstractDevice {
    private String openDeviceName;
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<>();

    /**
     * These fields carry each register's result from the listener thread back to the loop in
     * setAntennaPolarization.
     */
    private Semaphore mSemaphore;
    private String mRegName;
    private int mResultCode;

    // ファームウェアバージョンを確認し、下記の型式・仕向け・ハード版数に該当する場合は 156 を通知する
    private void isPowerAutomaticAdjustmentModeVersion(final ResultCallback callback) {
        FirmwareVerCallback fc = new FirmwareVerCallback() {
            @Override
            public void onCallback(String version, int resultCode, int reason) {
                // A failed version read passes its own result and reason on unchanged.
                if (resultCode != 0) {
                    if (callback != null) {
                        callback.onCallback(resultCode, reason);
                    }
                    return;
                }

                try {
                    // Fixed offsets: model is characters 16 to 35, catalog 36 to 38, hardware 41
                    // to 44, each trimmed. A version string shorter than 45 characters throws
                    // IndexOutOfBoundsException and is reported as 106.
                    String model = version.substring(16, 36).trim();
                    String catalog = version.substring(36, 39).trim();
                    String hardware = version.substring(41, 45).trim();

                    // UF-3000対応FW
                    if (isAvailableUF3000()) {
                        // A device with UF-3000 firmware always gets 0 here, before the model,
                        // catalog and hardware table is checked.
                        callback.onCallback(0, 0);
                        return;
                    }
                    boolean isUnsupportedVersion = (model.equals("UF-2200-HxB") && ( (catalog.equals("JP4")) || (catalog.equals("JP5")) || (catalog.equals("JP6")) ) && ( (hardware.equals("#00A")) || (hardware.equals("#00B")) ))
                            || (model.equals("UF-2200") && ( (catalog.equals("JP1")) || (catalog.equals("JP2")) || (catalog.equals("JP3")) ) && ( (hardware.equals("#00A")) || (hardware.equals("#00B")) || (hardware.equals("#00C")) || (hardware.equals("#00D")) || (hardware.equals("#00E")) ));
                    if (isUnsupportedVersion) {
                        callback.onCallback(156, 0);
                        return;
                    }
                    callback.onCallback(0, 0);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.error(e.getMessage());
                    if (callback != null) {
                        callback.onCallback(106, 0);
                    }
                    return;
                }
            }
        };
        getFirmwareVer(fc);
    }

    // [Comment] UF-3000対応FW
    @Override
    public int getUSBCharging(final USBChargingCallback callback){
        Log.info("start");
        try {
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            // A device without UF-3000 firmware gets 156 and no command is queued.
            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            return configurationRead(false, "GCW",
                new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int resultCode, int reason) {
                        // Bit 2 of the GCW register is reported as 1 or 0. This runs whatever
                        // resultCode is, so on an error the flag comes from whatever value the
                        // read handed back.
                        int usbCharging = (value & 0x00000004) != 0 ? 1 : 0;
                        Log.info("callback start");
                        callback.onCallback(usbCharging, resultCode, reason);
                        Log.info("callback end");
                    }
                });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int setUSBCharging(final int charging, final ResultCallback callback){

        Log.info("start. charging:" + charging);
        // Only 0 and 1 are accepted. Anything else returns 153 before the device check runs.
        if ((charging != 0) && (charging != 1)) {
            Log.error("charging is invalid:" + charging);
            return Util.resultCodeSetter(153, 0);
        }

        if (!isAvailableUF3000()) {
            Log.error("Device is not UF-3000");
            return Util.resultCodeSetter(156, 0);
        }

        try {
            return configurationRead(false, "GCW",
                    new ConfigurationReadListener() {
                        @Override
                        public void onReadConfiguration(int value, int resultCode, int reason) {
                            if (resultCode != 0) {
                                if (callback != null) {
                                    Log.info("callback start");
                                    callback.onCallback(resultCode, reason);
                                    Log.info("callback end");
                                }
                                return;
                            }

                            // Clears bit 2 (0x4) of the GCW value and sets it again only when
                            // charging is 1; all other bits are written back unchanged. For
                            // example, read 0x0F with charging 0 gives 0x0B, and read 0x0B with
                            // charging 1 gives 0x0F.
                            int registerValue = (value & 0xFFFFFFFB) | (charging == 1 ? 0x00000004 : 0x00000000);
                            configurationWrite(true, "GCW", registerValue, new ConfigurationWriteListener() {
                                @Override
                                public void onWriteConfiguration(int resultCode, int reason) {
                                    if (callback != null) {
                                        Log.info("callback start");
                                        callback.onCallback(resultCode, reason);
                                        Log.info("callback end");
                                    }
                                }
                            });
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int getAntennaPolarization(final AntennaPolarizationCallback callback) {
        Log.info("start");
        try {
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            return configurationRead(false, "MS1",
                    new ConfigurationReadListener() {
                        @Override
                        public void onReadConfiguration(int value, int resultCode, int reason) {
                            Log.info("callback start");
                            // Reports the low two bits of MS1 only (0 to 3). The setter writes the
                            // same bits into MS1 through MS8.
                            callback.onCallback((value & 0x00000003), resultCode, reason);
                            Log.info("callback end");
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int setAntennaPolarization(final int polarization, final ResultCallback callback){
        Log.info("start");

        try {
            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            // Polarization must be 0, 1 or 2. Here the device check comes before the parameter
            // check, the reverse of the other setters.
            if ((polarization < 0) || (polarization > 2)) {
                Log.error("polarization is invalid. polarization:" + polarization);
                return Util.resultCodeSetter(153, 0);
            }

            try {
                ExecutorService execSvc = Executors.newSingleThreadExecutor();

                execSvc.execute(new Runnable() {
                    public void run() {
                        // Writes MS1 through MS8 strictly one after another. Each pass waits on
                        // its own semaphore before the next read is queued. The first failure
                        // reports once through the callback and ends the loop, so later registers
                        // keep their old polarization.
                        for (int regIdx = 1; regIdx <= 8; regIdx++) {
                            // Starts with zero permits so the tryAcquire below blocks until a
                            // listener releases. The listeners reach mSemaphore, mRegName and
                            // mResultCode through these instance fields, not through locals.
                            mSemaphore = new Semaphore(0);
                            mRegName = String.format("MS%d", regIdx);

                            // 応答が帰ってくるまでの時間を設定（コマンドタイムアウト+3秒）
                            int timeout = CenterManager.getOptionValue("Timeout") + 3000;

                            int ret1 = configurationRead(false, mRegName, new ConfigurationReadListener() {
                                @Override
                                public void onReadConfiguration(int value, int resultCode, int reason) {
                                    mResultCode = resultCode;
                                    if (resultCode != 0) {
                                        Log.error("onReadConfiguration returns error. resultCode:" + resultCode);
                                        Log.info("callback start");
                                        callback.onCallback(resultCode, reason);
                                        Log.info("callback end");
                                        mSemaphore.release();
                                        return;
                                    }

                                    // レジスタ値を更新する
                                    int registerValue = (value & 0xfffffffc) | polarization;
                                    // Only the low two bits are replaced; the upper bits of the
                                    // register are kept. For example, read 0x1F with polarization
                                    // 2 gives 0x1E.
                                    int ret2 = configurationWrite(false, mRegName, registerValue, new ConfigurationWriteListener() {
                                        @Override
                                        public void onWriteConfiguration(int resultCode, int reason) {
                                            mResultCode = resultCode;
                                            if (resultCode != 0) {
                                                Log.error("onWriteConfiguration returns error. resultCode:" + resultCode);
                                                Log.info("callback start");
                                                callback.onCallback(resultCode, reason);
                                                Log.info("callback end");
                                                mSemaphore.release();
                                                return;
                                            }

                                            mSemaphore.release();
                                        }
                                    });

                                    if (ret2 != 0) {
                                        Log.error("configurationWrite error. ret:" + ret2);
                                        Log.info("callback start");
                                        callback.onCallback(155, 0);
                                        Log.info("callback end");
                                        mSemaphore.release();
                                        return;
                                    }
                                }
                            });
                            if (ret1 != 0) {
                                Log.error("configurationRead error. ret:" + ret1);
                                Log.info("callback start");
                                callback.onCallback(155, 0);
                                Log.info("callback end");
                                mSemaphore.release();
                                return;
                            }

                            try {
                                // If no listener answers within the timeout, the caller gets 112
                                // and the remaining registers are left untouched.
                                if (!mSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                                    Log.error("timeout has occurred");
                                    Log.info("callback start");
                                    callback.onCallback(112, 0);
                                    Log.info("callback end");
                                    return;
                                }
                            } catch (InterruptedException e) {
                                Log.error(e.getMessage());
                                Log.info("callback start");
                                callback.onCallback(155, 0);
                                Log.info("callback end");
                                return;
                            }

                            // The listener has already passed this error to the callback, so this
                            // point only logs and stops, to avoid a second callback.
                            if (mResultCode != 0) {
                                Log.error("Error is occurred. resultCode:" + mResultCode);
                                return;
                            }
                        } // for
                        Log.info("callback start");
                        callback.onCallback(0, 0);
                        Log.info("callback end");
                    }
                });
                // Shutdown still lets the queued loop run to the end; it only refuses new tasks. A
                // fresh single-thread executor is made on each call.
                execSvc.shutdown();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(106, 0);
            }
            // Returns 0 once the loop is handed to the executor. Success or failure of the
            // register writes arrives only through the callback.
            return Util.resultCodeSetter(0, 0);
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int getThermalControl(final ThermalControlCallback callback){
        Log.info("start");

        try {
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            if (!isAvailableUF3000()) {
                Log.error("Device is not UF-3000");
                return Util.resultCodeSetter(156, 0);
            }

            return readMemoryLong(false, "SW0",
                    new ReadMemoryLongListener() {
                        @Override
                        public void onReadMemory(long value, int resultCode, int reason) {
                            if (resultCode != 0) {
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    // On a read error the raw value, cut to int, is passed along
                                    // with the error code.
                                    callback.onCallback((int) value, resultCode, reason);
                                    Log.info("コールバック 終了");
                                }
                                return;
                            }

                            // 戻り値の編集
                            int thermalControl = (value & 0x80000000) != 0 ? 1 : 0;

                            Log.info("callback start");
                            callback.onCallback(thermalControl, resultCode, reason);
                            Log.info("callback end");
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    // [Comment] UF-3000対応FW
    @Override
    public int setThermalControl(final int control, final ResultCallback callback){

        Log.info("start. control:" + control);
        // Only 0 and 1 are accepted; 1 sets bit 31 of SW0 and 0 clears it.
        if ((control != 0) && (control != 1)) {
            Log.error("control is invalid:" + control);
            return Util.resultCodeSetter(153, 0);
        }

        if (!isAvailableUF3000()) {
            Log.error("Device is not UF-3000");
            return Util.resultCodeSetter(156, 0);
        }

        try {
            return readMemoryLong(false, "SW0",
                    new ReadMemoryLongListener() {
                        @Override
                        public void onReadMemory(long value, int resultCode, int reason) {
                            if (resultCode != 0) {
                                if (callback != null) {
                                    Log.info("callback start");
                                    callback.onCallback(resultCode, reason);
                                    Log.info("callback end");
                                }
                                return;
                            }

                            // 値の編集
                            long registerValue = (value & 0x7FFFFFFF) | (control == 1 ? 0x80000000 : 0x00000000);

                            // 応答値がマイナス値ではなくなるようにする
                            String stRegisterValue = String.format("%08X", registerValue & 0xFFFFFFFFL);
                            // The value is masked to its low 32 bits before formatting, so the
                            // command always carries exactly eight hex digits. In the example
                            // above it carries "80000012", not a sign-extended string.
                            writeMemoryLong(false, "SW0",
                                    stRegisterValue,
                                    new WriteMemoryLongListener() {
                                        @Override
                                        public void onWriteMemory(int resultCode, int reason) {
                                            if (callback != null) {
                                                Log.info("callback start");
                                                callback.onCallback(resultCode, reason);
                                                Log.info("callback end");
                                            }
                                        }
                                    });
                        }
                    });
        } finally {
            Log.info("end");
        }
    }

    @Override
    public int getBatteryExtendedData(final BatteryExtendedDataCallback callback) {
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        batteryRead(new BatteryReadCallback() {
            @Override
            public void onCallback(int value, int resultCode, int reason) {
                if (resultCode != 0) {
                    Log.info("callback start");
                    // On a read error both data values are reported as 0.
                    callback.onCallback(0, 0, resultCode, reason);
                    Log.info("callback end");
                    return;
                }

                Log.info("callback start");
                // The first value is the low seven bits of the battery word (0 to 127). For
                // example, 0x1E4 gives 0x64, which is 100. The whole word goes to
                // analyzeBatteryData.
                callback.onCallback(value & 0x007F, analyzeBatteryData(value), 0, 0);
                Log.info("callback start");
            }
        });

        // Returns 0 after handing the request on; the battery data arrives only through the
        // callback.
        return Util.resultCodeSetter(0, 0);
    }

    protected boolean checkTagReadMode(int tagReadMode) {
        // Accepts only modes whose int value lies between FM0_TYPE and FM0_MEDIUM_SPEED_TYPE, both
        // ends included.
        if ((tagReadMode > TecRfidSuite.TagReadSpeedType.FM0_MEDIUM_SPEED_TYPE.getInt()) || (tagReadMode < TecRfidSuite.TagReadSpeedType.FM0_TYPE.getInt())) {
            return false;
        }
        return true;
    }

    protected int batteryRead(BatteryReadCallback callback) {
        String command = CommandGenerator.genGetBatteryExtendedDataCommand();
        CommandBean commandBean = new CommandBean(command, CommandBean.CommandType.CommandTypeBatteryRead, callback, CommandBean.CallBackType.CallBackTypeBatteryReadCallback, CenterManager.getOptionValue("Timeout"));
        boolean offerResult = inputQueue.offer(commandBean);
        if (!offerResult) {
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    /**
     * インターフェイス ReadMemoryLongListener を用い、非同期処理を実現する。
     */
    private int readMemoryLong(boolean isCurrentExecQueue, String address, ReadMemoryLongListener callback) {
        String command = CommandGenerator.genReadMemoryCommand(address);
        CommandBean commandBean = new CommandBean(command, CommandBean.CommandType.CommandTypeReadMemoryLong, callback, CommandBean.CallBackType.CallBackTypeReadMemoryLong, CenterManager.getOptionValue("Timeout"));
        boolean offerResult;
        // When true, the command goes on currentExecCommandQueue; otherwise it goes on inputQueue.
        // The timeout is taken from the "Timeout" option when the command is built.
        if (isCurrentExecQueue) {
            offerResult = currentExecCommandQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            offerResult = inputQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    private int writeMemoryLong(boolean isCurrentExecQueue, String address, String registerValue, WriteMemoryLongListener callback) {
        String command = CommandGenerator.genWriteMemoryCommand(address, registerValue);
        CommandBean commandBean = new CommandBean(
                command,
                CommandBean.CommandType.CommandTypeWriteMemoryLong,
                callback,
                CommandBean.CallBackType.CallBackTypeWriteMemoryLong,
                CenterManager.getOptionValue("Timeout"));

        boolean offerResult;
        // Same queue choice as readMemoryLong: true uses currentExecCommandQueue and false uses
        // inputQueue.
        if (isCurrentExecQueue) {
            offerResult = currentExecCommandQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            offerResult = inputQueue.offer(commandBean);
            if (!offerResult) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int getFWFileVersion(String strFWfile, ArrayList<String> version) {
        Log.info("Start");

        int ret = 0;
        try {
            // The list is emptied first so no earlier contents survive. A null list is allowed
            // here and is not cleared.
            if (version != null) {
                version.clear();
            }
            //[Comment]ベリファイ処理
            ret = fwCheckSum(strFWfile);
            if (ret != 0) {
                Log.error("fwCheckSum() error");
                return ret;
            }

            // ファイルバージョン取得
            ret = fileConvert(strFWfile, version, true);

        } catch (IOException e) {
            Log.error(e.getMessage());
            // Any IOException from either step is reported as 201.
            ret = 201;
        } finally {
            Log.info("End version:" + version);
        }

        return ret;
    }

    private String strFWfile;
    private FWUpdateResultCallbackHandler resultCallbackHandler;
    private FWUpdateEventHandler updateEventHandler;
    protected boolean m_isStopReadBarcode;

    /**
     * FW更新
     *
     * @param strFWfile             FWファイル
     * @param resultCallbackHandler 実行結果通知ハンドラ
     * @param updateEventHandler    FW更新中イベント通知ハンドラ
     */
    @Override
    public int updateFW(String strFWfile, FWUpdateResultCallbackHandler resultCallbackHandler, FWUpdateEventHandler updateEventHandler) {
        try {
            Log.info("Start");
            if (strFWfile == null) {
                Log.error("FWfile is null");
                return Util.resultCodeSetter(153, 0);
            }
            if (resultCallbackHandler == null || updateEventHandler == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            // The busy checks return 151 with reasons 0, 1 and 2 so the caller can tell which
            // operation blocked the update: continuous read, barcode reading, or power auto-adjust
            // continuous read.
            if (RfidProperty.isContinuousReadMode()) {
                Log.error("isContinuousReadMode is true");
                return Util.resultCodeSetter(151, 0);
            }

            if (!m_isStopReadBarcode) {
                Log.error("reading barcode is running");
                return Util.resultCodeSetter(151, 1);
            }

            // 連続読込チェック
            if (RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode()) {
                Log.error("isPowerAutomaticAdjustmentContinuousReadMode is true");
                return Util.resultCodeSetter(151, 2);
            }

            // These fields are set before thread.start(), so the new thread sees them. A second
            // call while an update is running overwrites them.
            this.strFWfile = strFWfile;
            this.resultCallbackHandler = resultCallbackHandler;
            this.updateEventHandler = updateEventHandler;
            Thread thread = new Thread(updateFWRunnable);
            // The update runs on its own thread. This method returns 0 at once, and results arrive
            // through the handlers.
            thread.start();
            // 即時復帰
            return Util.resultCodeSetter(0, 0);
        } finally {
            Log.info("End");
        }
    }

    @Override
    public void setOpenDeviceName(String name) {
        openDeviceName = name;
    }

    /**
     * FW更新 Runnable
     */
    private Runnable updateFWRunnable;

}
