package jp.co.talvito;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.BatteryReadCallback;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.ResultTagCallback;
import jp.co.talvito.callback.RssiCallback;
import jp.co.talvito.callback.TriggerEventResultHandler;
import jp.co.talvito.model.TagPack;

class UF2200Device extends AbstractDevice {


    static final Object mLock = new Object();


    private BluetoothConnection bluetoothConnection = null;


    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();


    private HashMap<String, TagPack> dataEventBuffar = new HashMap<>();
    private HashMap<String, Date> twiceDuplicateBuffar = new HashMap<>();


    protected boolean requestBreak;


    private Timer monitoringTriggerSwStateTimer;
    private MonitoringTriggerSwStateTask monitoringTriggerSwStateTask;
    private boolean monitoringTriggerSwStateMode;
    private int triggerSwState;



    protected String connectAddress;





    private void monitoringTriggerSwTaskCancel() {
        if (null != monitoringTriggerSwStateTask) {
            monitoringTriggerSwStateTask.cancel();
            monitoringTriggerSwStateTask = null;
        }
        if (null != monitoringTriggerSwStateTimer) {
            monitoringTriggerSwStateTimer.cancel();
            monitoringTriggerSwStateTimer = null;
        }
        monitoringTriggerSwStateMode = false;
        triggerSwState = -1;
        Log.debug("トリガ監視停止");
    }




    private boolean sendCommandEx(
            CommandBean bean, int timeout) {

        String command = "";
        switch (bean.getCommandType()) {
            case CommandTypeStartTecBoot:
            case CommandTypeEraseFirmwareProgram:
            case CommandTypeCompleteDLFirmware:
            case CommandTypeWriteProgramData:
            case CommandTypeRestartFirmWare:
                command = bean.getCommand();
                break;
            case CommandTypeSendText:
                char[] ascii = bean.getCommand().toCharArray();
                byte[] data = new byte[ascii.length / 2];

                Asc_Hex_Byte_Data(ascii, data, 0);

                return sendData(data, timeout);
            default:
                command = "\u0002" + bean.getCommand() + checksum("\u0002" + bean.getCommand()) +
                        "\u0003";
                break;
        }

        return sendMessage(command, timeout);
    }


    protected boolean sendMessage(String command, int timeout) {
        if (command.length() > 0) {
            Log.info("送信コマンド = " + command);
            byte[] bytes = command.getBytes(Charset.forName("UTF-8"));
            return bluetoothConnection.write(bytes, timeout);
        } else {
            return false;
        }
    }

    protected boolean sendData(byte[] data, int timeout) {
        return bluetoothConnection.write(data, timeout);
    }


    private String checksum(String string) {
        int sum = 0;
        for (int i = 0; i < string.length(); i++) {
            sum += string.charAt(i);
        }
        String hex = Integer.toHexString(sum % 256);

        hex = (hex.length() == 1 ? "0" + hex : hex);
        return hex;
    }






    private void fireCallback(AplResultBean bean) {

        Log.debug("fireCallback コールバック発行");


        int errorcode = bean.getResultCode();
        RfidProperty.setResultCode(errorcode);

        int resultCodeExtended = bean.getResultCodeExtended();
        RfidProperty.setResultCodeExtended(resultCodeExtended);


        if (this.requestBreak) {
            bean.setResultCode(155, 0);
        }

        switch (bean.getCallbackType()) {
            case CallBackTypeStartReadBarcodeCallback: {
                Log.debug("CallBackTypeStartReadBarcodeCallback");
                ReadBarcodeCallback callback =
                        (ReadBarcodeCallback) bean.getCallback();
                if (callback != null) {

                    HashMap<String, String> data = bean.getBarcodeData();


                    if (data != null) {
                        String typeName = data.get("Type");
                        String length = data.get("Length");
                        String barcodeData = data.get("Barcode");
                        if (typeName != null && length != null && barcodeData != null) {
                            typeName = convertUF2200BarcodeType(typeName, Integer.parseInt(length), barcodeData);
                            data.put("Type", typeName);
                        }
                    }

                    Log.info("コールバック 開始");
                    callback.onCallback(data, errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeStopReadBarcodeCallback: {
                Log.debug("CallBackTypeStopReadBarcodeCallback");
                ReadBarcodeCallback callback =
                        (ReadBarcodeCallback) bean.getCallback();
                if (callback != null) {

                    HashMap<String, String> data = bean.getBarcodeData();


                    Log.info("コールバック 開始");
                    callback.onCallback(data, errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeResultCallbackHandler: {
                ResultCallback callback =
                        (ResultCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeResultTagCallbackHandler: {
                ResultTagCallback callback =
                        (ResultTagCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(errorcode,
                            resultCodeExtended, bean.getTagList());
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeReadUserData: {
                ReadUserDataListener callback =
                        (ReadUserDataListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadUserData(bean.getStringData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeReadTIDData: {
                ReadTIDDataListener callback =
                        (ReadTIDDataListener) bean.getCallback();
                if (callback != null) {
                    Log.info("Callback Start.");
                    callback.onReadTIDData(bean.getStringData(), errorcode, resultCodeExtended);
                    Log.info("Callback Ended.");
                }
            }
            break;
            case CallBackTypeConfigurationRead: {
                ConfigurationReadListener callback =
                        (ConfigurationReadListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadConfiguration(bean.getIntData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeConfigurationWrite: {
                ConfigurationWriteListener callback =
                        (ConfigurationWriteListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteConfiguration(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeConfigurationReadForFrequency: {
                ConfigurationReadFrequencyListener callback =
                        (ConfigurationReadFrequencyListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadConfigurationFrequency(bean.getIndividualIndex(), bean.getFrequencyChannelList(),
                            errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeConfigurationWriteForFrequency: {
                ConfigurationWriteFrequencyListener callback =
                        (ConfigurationWriteFrequencyListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteConfigurationFrequency(bean.getIndividualIndex(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeRssiCallback: {
                RssiCallback callback = (RssiCallback) bean.getCallback();
                if (null != callback) {
                    HashMap mapData = bean.getMapData();
                    HashMap responseParam;
                    if (null != mapData) {
                        responseParam = new HashMap<>(mapData);
                    } else {
                        responseParam = new HashMap<>();
                    }

                    Log.info("コールバック 開始");
                    callback.onCallback(responseParam, errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeFirmwareVerCallback: {
                FirmwareVerCallback callback =
                        (FirmwareVerCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(bean.getStringData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeWriteMemory: {
                WriteMemoryListener callback =
                        (WriteMemoryListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteMemory(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeReadMemory: {
                ReadMemoryListener callback =
                        (ReadMemoryListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadMemory(bean.getMemoryData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeBatteryLevelCallback: {
                BatteryLevelCallback callback =
                        (BatteryLevelCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onCallback(bean.getIntData(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeTriggerSwStateCallback: {
                TriggerEventResultHandler callback =
                        (TriggerEventResultHandler) bean.getCallback();
                if (callback != null) {
                    int triggerSwStateNow = -1;
                    if (0 != errorcode) {
                        Log.info("コールバック 開始");
                        callback.onEvent(0, errorcode, resultCodeExtended);
                        Log.info("コールバック 終了");
                        return;
                    } else {
                        triggerSwStateNow = bean.getTriggerSwStateNow();
                    }


                    if (triggerSwState == -1) {
                        Log.debug("初回トリガ状態");
                        triggerSwState = triggerSwStateNow;

                        Log.info("コールバック 開始");
                        callback.onEvent(triggerSwStateNow, errorcode, resultCodeExtended);
                        Log.info("コールバック 終了");
                        return;
                    }


                    {
                        int triggerSwStateChange = bean.getTriggerSwStateChange();
                        if (triggerSwStateChange != -1) {
                            if (triggerSwState != triggerSwStateChange) {
                                Log.debug("bがある前回イベントとaを比較し変化がある場合");
                                triggerSwState = triggerSwStateChange;

                                Log.info("コールバック 開始");
                                callback.onEvent(triggerSwStateChange, errorcode, resultCodeExtended);
                                Log.info("コールバック 終了");
                            }
                        }
                    }

                    if (triggerSwState != triggerSwStateNow) {
                        Log.debug("bがない前回イベントとaを比較し変化がある場合");
                        triggerSwState = triggerSwStateNow;

                        Log.info("コールバック 開始");
                        callback.onEvent(triggerSwStateNow, errorcode, resultCodeExtended);
                        Log.info("コールバック 終了");
                        return;
                    }
                }
            }
            break;
            case CallBackTypeBatteryReadCallback: {
                BatteryReadCallback callback =
                        (BatteryReadCallback) bean.getCallback();
                if (callback != null) {
                    Log.info("Callback Start.");
                    callback.onCallback(bean.getIntData(), errorcode, resultCodeExtended);
                    Log.info("Callback Ended.");
                }
            }
            break;
            case CallBackTypeReadMemoryLong: {
                ReadMemoryLongListener callback =
                        (ReadMemoryLongListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onReadMemory(bean.getMemoryDataLong(), errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            case CallBackTypeWriteMemoryLong: {
                WriteMemoryLongListener callback =
                        (WriteMemoryLongListener) bean.getCallback();
                if (callback != null) {
                    Log.info("コールバック 開始");
                    callback.onWriteMemory(errorcode, resultCodeExtended);
                    Log.info("コールバック 終了");
                }
            }
            break;
            default:
                break;
        }

    }


    private void optimizeBuffar() {

        int timeout = CenterManager.getOptionValue("TwiceDuplicateTime");
        Date now = new Date();
        HashMap<String, Date> copiedBuffar = new HashMap<>(twiceDuplicateBuffar);


        for (Map.Entry<String, Date> entry : copiedBuffar.entrySet()) {


            if (entry.getValue().getTime() - now.getTime() > timeout) {
                twiceDuplicateBuffar.remove(entry.getKey());
            }
        }


        int size = CenterManager.getOptionValue("TwiceDuplicateBufLen");
        if (twiceDuplicateBuffar.size() > size) {
            twiceDuplicateBuffar.clear();
        }

    }



    @Override
    public boolean connect(String deviceAddress) {
        connectAddress = deviceAddress;
        return bluetoothConnection.connect(deviceAddress);
    }

    @Override
    public void dissconnect() {
        bluetoothConnection.dissconnect();
    }

    @Override
    public int clearInput() {
        synchronized (mLock) {
            dataEventBuffar.clear();
        }
        return Util.resultCodeSetter(0, 0);
    }


    @Override
    public int clearOutput() {

        requestBreak = true;

        CommandBean bean = new CommandBean("", CommandBean.CommandType.CommandTypeBreakEnd, null,
                null, 0);

        if (!inputQueue.offer(bean)) {
            requestBreak = false;
            return Util.resultCodeSetter(106, 0);
        }


        if (null != bluetoothConnection) {
            bluetoothConnection.abort();
        }

        return Util.resultCodeSetter(0, 0);

    }




    @Override
    public int disableTag(String tagID, int targetTimeout, String killPassword,
                          ResultCallback callback) {


        if (tagID == null || tagID.length() < 1) {
            Log.error("パラメータ tagIDが無い");
            return Util.resultCodeSetter(153, 0);
        }

        if (!Util.isHexString(tagID)) {
            Log.error("パラメータ tagIDがHEX文字列でない");
            return Util.resultCodeSetter(153, 0);
        }


        // -1 leaves the timeout unspecified
        if (targetTimeout != -1) {
            if (targetTimeout < 6000 || targetTimeout > 600000) {
                Log.error("タイムアウトのパラメータ異常 =" + targetTimeout);
                return Util.resultCodeSetter(153, 1);
            }
        }


        if (killPassword == null || killPassword.length() < 1) {
            Log.error("パラメータ killpasswordが無い");
            return Util.resultCodeSetter(153, 2);
        }

        if (killPassword.length() != 8) {
            Log.error("パスワードkillPasswordの長さは8バイト固定です。" + killPassword.length());
            return Util.resultCodeSetter(153, 2);
        }

        if (!Util.isHexString(killPassword)) {
            Log.error("パラメータ killPasswordがHEX文字列でない");
            return Util.resultCodeSetter(153, 2);
        }

        if (killPassword.replace("0", "").length() == 0) {
            Log.error("パラメータ killPasswordにALL0は許されません killPassword=" +
                    killPassword);
            return Util.resultCodeSetter(153, 2);
        }

        String command = CommandGenerator.genDisableTagCommand(tagID, killPassword);

        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeDisableTag, callback,
                CommandBean.CallBackType.CallBackTypeResultCallbackHandler, targetTimeout);
        if (!inputQueue.offer(bean)) {
            Log.error("キューへの追加に失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }
}
