package jp.co.talvito;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.FrequencyCallback;
import jp.co.talvito.callback.PowerCallback;
import jp.co.talvito.callback.QValueCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.TriggerSwModeCallback;
import jp.co.talvito.model.TagPack;

/**
 * Reader settings are changed by reading the setting, changing only the relevant bits and writing
 * it back. The write is queued from the read's listener.
 */
class UF2200Device extends AbstractDevice {

    /**
     * New requests go to inputQueue. currentExecCommandQueue holds follow-up commands that must
     * run next.
     */
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<>();

    /** 継続読み込み用データを溜めるフィールド */
    private HashMap<String, TagPack> dataEventBuffar = new HashMap<>();
    /** 継続読み込み用データを上書きされないようにするためのロックオブジェクト */
    static final Object mLock = new Object();


    @Override
    public int writeTagKillPassword(String tagID, String killPassword, int timeout, String accessPassword, ResultCallback callback) {

        /* パラメータチェック */
        if (tagID != null && tagID.length() > 0) {
            if (!Util.isHexString(tagID)) {
                Log.error("パラメータ tagIDにHEXアスキー以外の文字が含まれています " + tagID);
                // The second argument of code 153 marks the parameter at fault: 0 is tagID, 1 is
                // killPassword, 2 is timeout and 3 is accessPassword.
                return Util.resultCodeSetter(153, 0);
            }
        }
        // An empty or null killPassword is allowed and means the kill password is removed. A set
        // one must be 8 hex characters and not all zeros.
        if (killPassword != null && killPassword.length() > 0) {
            if (killPassword.length() != 8) {
                Log.error("パラメータ killPasswordの長さは8固定です " + killPassword.length());
                return Util.resultCodeSetter(153, 1);
            }
            if (killPassword.replace("0", "").length() == 0) {
                Log.error("パラメータ killPasswordに全部0は指定できません " + killPassword);
                return Util.resultCodeSetter(153, 1);
            }
            if (!Util.isHexString(killPassword)) {
                Log.error("パラメータ killPasswordにHEXアスキー以外が指定されています " + killPassword);
                return Util.resultCodeSetter(153, 1);
            }
        }
        // -1 is accepted as is. Any other timeout must lie from 6,000 to 600,000 ms.
        if (timeout != -1 &&
                (timeout < 6 * 1000 || timeout > 600 * 1000)) {
            Log.error("タイムアウトのパラメータ異常 = " + timeout);
            return Util.resultCodeSetter(153, 2);
        }
        if (accessPassword != null && accessPassword.length() > 0) {
            if (accessPassword.length() != 8) {
                Log.error("パラメータ accessPasswordの長さは8固定です " + accessPassword.length());
                return Util.resultCodeSetter(153, 3);
            }
            if (!Util.isHexString(accessPassword)) {
                Log.error("パラメータ accessPasswordにHEXアスキー以外が指定されています " + accessPassword);
                return Util.resultCodeSetter(153, 3);
            }
        }

        /* パラメータチェック以外の引数が正しい場合のLogでの補足説明 */
        if (killPassword != null && killPassword.length() > 0) {
            Log.debug("Killパスワードを新しくSETする");
        } else {
            Log.debug("Killパスワードの削除");
        }

        if (accessPassword != null && accessPassword.length() > 0) {
            Log.debug("アクセスパスワードは存在します");
        }

        String command = CommandGenerator.genWriteTagKillPasswordCommand(tagID, killPassword, accessPassword);
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeWriteTagKillPassword, callback, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timeout);
        boolean offered = inputQueue.offer(bean);
        if (!offered) {
            Log.error("キュー追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int takeContinuousTag(Map<String, TagPack> tagList) {
        if (tagList == null) {
            Log.error("パラメータ tagListがnull");
            return Util.resultCodeSetter(153, 0);
        }

        /* 指定したtagListに他のタグ情報インスタンスから情報をコピーする */
        if (dataEventBuffar.size() == 0) {
            Log.debug("タグ無しとして応答");
            return Util.resultCodeSetter(152, 0);
        } else {
            tagList.clear();
            // Copy and clear happen under mLock, so tags added during the copy are not lost by the
            // clear.
            synchronized (mLock) {
                tagList.putAll(dataEventBuffar);
                dataEventBuffar.clear();
            }
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int getBatteryLevel(BatteryLevelCallback callback) {
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        String command = CommandGenerator.genGetBatteryLevelCommand();
        CommandBean bean = new CommandBean(command
                , CommandBean.CommandType.CommandTypeGetBatteryLevel
                , callback
                , CommandBean.CallBackType.CallBackTypeBatteryLevelCallback
                , CenterManager.getOptionValue("Timeout"));
        boolean offered = this.inputQueue.offer(bean);
        if (!offered) {
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int getTriggerSwMode(TriggerSwModeCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int resultCode, int connectionStatus) {

                // The trigger mode sits in bits 16–17 of the GCW setting, and a raw 0 is reported
                // as mode 3. For example, 0x20000 gives 2, and 0x00000 gives 3.
                value = (value & 0x30000) >> 16;

                if (value == 0) {
                    value = 3;
                }

                Log.info("コールバック 開始");
                callback.onCallback(value, resultCode, connectionStatus);
                Log.info("コールバック 終了");
            }
        });
    }

    /* コンフィグレーションリード */
    private int configurationRead(boolean setFirst, final String item, ConfigurationReadListener listener) {
        String command = CommandGenerator.genConfigurationReadCommand(item);
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeReadConfiguration, listener, CommandBean.CallBackType.CallBackTypeConfigurationRead, CenterManager.getOptionValue("Timeout"));
        if (setFirst) {
            boolean offered = this.currentExecCommandQueue.offer(bean);
            if (!offered) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            boolean offered = this.inputQueue.offer(bean);
            if (!offered) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int setTriggerSwMode(final int trigMode, final ResultCallback callback) {

        /* パラメータチェック */
        if (trigMode > 3 || trigMode < 1) {
            Log.error("パラメータ trigModeが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int detailCode, int connectionStatus) {

                // If the read fails, nothing is written and the read's detail code goes to the
                // caller.
                if (detailCode != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, connectionStatus);
                        Log.info("コールバック 終了");
                    }
                    return;
                }

                // Clears bits 16–17 and inserts trigMode, keeping every other GCW bit as read. For
                // example, trigMode 2 on 0x1FFFF gives 0x2FFFF.
                int setVal = value & 0xFFFCFFFF | (trigMode << 16 & 0x30000);

                // The write is queued with setFirst true, so it goes to currentExecCommandQueue
                // and runs as the next command. This keeps the read and the write back to back,
                // ahead of commands already waiting in inputQueue.
                configurationWrite(true, "GCW", setVal, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int detailCode, int connectionStatus) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(detailCode, connectionStatus);
                            Log.info("コールバック 終了");
                        }
                    }
                });

            }
        });
    }

    /* コンフィグレーションライト */
    private int configurationWrite(boolean setFirst, final String item, int value, ConfigurationWriteListener listener) {
        String command = CommandGenerator.genConfigurationWriteCommand(item, value);
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeWriteConfiguration
                , listener
                , CommandBean.CallBackType.CallBackTypeConfigurationWrite
                , CenterManager.getOptionValue("Timeout"));
        if (setFirst) {
            boolean offered = currentExecCommandQueue.offer(bean);
            if (!offered) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            boolean offered = inputQueue.offer(bean);
            if (!offered) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int getPower(final PowerCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }
        return configurationRead(false, "PWR", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int powerLevel, int detailCode, int connectionStatus) {
                // A raw value above 128 stands for a negative level: 129 gives -1 and 130 gives
                // -2. 131 is reported like 130, so it also gives -2. 128 and below pass through
                // unchanged.
                if (powerLevel > 128) {
                    if (powerLevel == 131) {
                        powerLevel = 130;
                    }
                    powerLevel = -(powerLevel - 128);
                }
                Log.info("コールバック 開始");
                callback.onCallback(powerLevel, detailCode, connectionStatus);
                Log.info("コールバック 終了");
            }
        });

    }

    @Override
    public int setPower(int powerLevel, final ResultCallback callback) {
        /* パラメータチェック */
        if (!checkPowerRange(powerLevel)) {
            Log.error("パラメータ powerLevelが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        // Negative levels are sent as 128 minus the level, the reverse of getPower. For example,
        // -2 is sent as 130.
        return configurationWrite(false, "PWR", powerLevel < 0 ? 128 - powerLevel : powerLevel
                , new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int detailCode, int connectionStatus) {

                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, connectionStatus);
                        Log.info("コールバック 終了");
                    }
                });

    }

    @Override
    public int getQValue(final QValueCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int detailCode, int connectionStatus) {
                // The Q value is bits 4–7 of PI1. For example, 0x35 gives 3.
                value = (value & 0xF0) >> 4;

                Log.info("コールバック 開始");
                callback.onCallback(value, detailCode, connectionStatus);
                Log.info("コールバック 終了");
            }
        });
    }

    @Override
    public int setQValue(final int qValue, final ResultCallback callback) {
        /* パラメータチェック */
        if (qValue < 0 || qValue > 15) {
            Log.error("パラメータ qValueが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int value, int detailCode, int connectionStatus) {

                if (detailCode != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, connectionStatus);
                        Log.info("コールバック 終了");
                    }
                    return;
                }

                // Replaces only bits 4–7 of PI1. For example, qValue 5 on 0x3A gives 0x5A.
                int setVal = value & ~0xF0 | (qValue << 4 & 0xF0);


                configurationWrite(true, "PI1", setVal, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int detailCode, int connectionStatus) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(detailCode, connectionStatus);
                            Log.info("コールバック 終了");
                        }
                    }
                });

            }
        });
    }

    @Override
    public int getFrequency(final FrequencyCallback callback) {
        /* パラメータチェック */
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        final ArrayList<Integer> frequencyList = new ArrayList<>();

        // Reads frequency blocks 1 to 3 one after another. Each later read is queued from this
        // listener into currentExecCommandQueue, and results build up in frequencyList.
        return getIndividualFrequency(false, 1, new ConfigurationReadFrequencyListener() {
            @Override
            public void onReadConfigurationFrequency(int index, ArrayList<Integer> list, int detailCode, int connectionStatus) {

                // A failure on any block ends the sequence and reports no channel and no list.
                if (detailCode != 0) {
                    Log.info("コールバック 開始");
                    callback.onCallback(0, null, detailCode, connectionStatus);
                    Log.info("コールバック 終了");
                    return;
                }

                if (list != null) {
                    frequencyList.addAll(list);
                }

                int nextIndex = index + 1;
                if (nextIndex < 4) {
                    // The same listener is passed again so the next block adds to the same
                    // frequencyList. Only a failure to queue is reported here, with connection
                    // status 0.
                    detailCode = getIndividualFrequency(true, nextIndex, this);
                    if (detailCode != 0) {
                        Log.info("コールバック 開始");
                        callback.onCallback(0, null, detailCode, 0);
                        Log.info("コールバック 終了");
                    }
                    return;
                } else {
                    // No channel in any block is reported as code 109. One channel is reported as
                    // that channel alone. Two or more are reported as 1001 with the whole list.
                    if (frequencyList.size() == 0) {
                        Log.error("選択が一つもありません。");
                        Log.info("コールバック 開始");
                        callback.onCallback(0, null, 109, 0);
                        Log.info("コールバック 終了");
                        /* 不正ケース */
                    } else if (frequencyList.size() == 1){
                        Log.info("コールバック 開始");
                        callback.onCallback(frequencyList.get(0), null, 0, 0);
                        Log.info("コールバック 終了");
                    } else {
                        Log.info("コールバック 開始");
                        callback.onCallback(1001,frequencyList, 0, 0);
                        Log.info("コールバック 終了");
                    }
                }
            }

        });
    }

    private int getIndividualFrequency(boolean first, int index, ConfigurationReadFrequencyListener listener) {
        String command = CommandGenerator.genConfigurationReadFrequencyCommand(index);
        CommandBean bean = new CommandBean(command, index
                , CommandBean.CommandType.CommandTypeReadConfigurationForFrequency
                , listener
                , CommandBean.CallBackType.CallBackTypeConfigurationReadForFrequency
                , CenterManager.getOptionValue("Timeout"));
        if (first) {
            //currentExecCommandQueueに入れて次の待機コマンドとして実行
            boolean offered = currentExecCommandQueue.offer(bean);
            if (!offered) {
                Log.error("currentExecCommandQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            //inputQueueに入れて次以降の待機コマンドとして実行
            boolean offered = inputQueue.offer(bean);
            if (!offered) {
                Log.error("inputQueueへのofferに失敗");
                return Util.resultCodeSetter(106, 0);
            }
        }
        return Util.resultCodeSetter(0, 0);

    }

    @Override
    public int setFrequency(final int channel, ArrayList<Integer> autoChannelList, final ResultCallback callback) {
        /* パラメータチェック */
        if (channel != 1001 && !(1 <= channel && channel <= 6) && !(1 <= channel && channel <= 13)) {
            Log.error("パラメタfrequencyChannelが範囲外");
            return Util.resultCodeSetter(153, 0);
        }
        if (channel == 1001) {
            if (autoChannelList == null || autoChannelList.size() == 0) {
                Log.error("FrequencyChannelTypeAutoの時はautoFrequencyListが必須");
                return Util.resultCodeSetter(153, 1);
            } else if (autoChannelList.size() > 12) {
                Log.error("autoFrequencyListのサイズは12以下でなければならない");
                return Util.resultCodeSetter(153, 1);
            }
            for (Integer ch : autoChannelList) {
                Log.debug("ch = " + ch);
                // Each listed channel must lie from 1 to 13.
                if (!(1 <= ch && ch <= 4) && !(1 <= ch && ch <= 6) && !(1 <= ch && ch <= 13)) {
                    Log.error("autoFrequencyList内の値が範囲外");
                    return Util.resultCodeSetter(153, 1);
                }
            }
        }
        /* パラメータチェックしてから変数定義 */
        final ArrayList<Integer> fixChannelList = new ArrayList<>(12);

        // All 12 slots start as -1, so slots the caller leaves empty are sent as -1.
        for (int i = 0; i < 12; i++) {
            fixChannelList.add(-1);
        }
        if (channel == 1001) {
            for (int i = 0; i < autoChannelList.size(); i++) {
                fixChannelList.set(i, autoChannelList.get(i));
            }
        } else {
            // A fixed channel goes into slot 0, and the other 11 slots stay -1.
            fixChannelList.set(0, channel);
        }

        // The 12 slots are written as three blocks of four: block 1 holds slots 0–3, block 2 holds
        // 4–7 and block 3 holds 8–11. Blocks 2 and 3 are queued from the listener only after the
        // previous write has finished.
        int detailCode = setIndividualFrequency(false, 1, new ArrayList<Integer>(fixChannelList.subList(0, 4)), new ConfigurationWriteFrequencyListener() {
            @Override
            public void onWriteConfigurationFrequency(int index, int detailCode, int connectionStatus) {

                if (detailCode != 0) {
                    Log.info("コールバック 開始");
                    callback.onCallback(detailCode, connectionStatus);
                    Log.info("コールバック 終了");
                    return;
                }

                int nextIndex = index + 1;
                if (nextIndex < 4) {
                    // For nextIndex 2 this takes slots 4–7, and for nextIndex 3 it takes slots
                    // 8–11.
                    ArrayList<Integer> sublist = new ArrayList<>(fixChannelList.subList((nextIndex - 1) * 4, nextIndex * 4));
                    detailCode = setIndividualFrequency(true, nextIndex, sublist, this);
                    if (detailCode != 0) {
                        Log.info("コールバック 開始");
                        callback.onCallback(detailCode, 0);
                        Log.info("コールバック 終了");
                    }
                } else {

                    Log.info("コールバック 開始");
                    callback.onCallback(detailCode, detailCode);
                    Log.info("コールバック 終了");
                }
            }
        });
        // This reflects only the queuing of block 1. Later results reach the caller only through
        // callback.
        return detailCode;

    }
}
