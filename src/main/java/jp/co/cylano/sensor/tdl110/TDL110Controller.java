/*
 * Drives a TDL-110 data logger over Bluetooth Low Energy through one shared controller instance.
 * init connects to the MAC address stored in the "setAddress" preferences. Once the GATT callback
 * reports discovered services, init writes a logging state, reads the real-time status and picks
 * either a full first-time setup (configTdl) or a shorter update (updateTdl). Each setup is a
 * chain of writes and reads in which every request is sent from the previous request's callback,
 * and the chain ends by starting or stopping a Timer-driven TDL110Task poll. The integer type
 * codes passed to write, read and notify map to fixed service and characteristic UUID pairs, and
 * bleCallback routes each result to the matching inherited response field.
 */
package jp.co.cylano.sensor.tdl110;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Timer;
import java.util.UUID;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.sensor.IResponse;
import jp.co.cylano.sensor.SensorBLEControllerImpl;
import jp.co.cylano.sensor.tdl110.model.ByteUtils;
import jp.co.cylano.sensor.tdl110.model.OperationStatusEnum;

/**
 * This is a singleton class that implements logic about control of TDL-110 devices
 */
public class TDL110Controller extends SensorBLEControllerImpl {

    /**
     * Type codes accepted by write, read and notify. Each method's switch maps only some of them
     * to a characteristic; a code that a method does not list reaches only that method's
     * superclass call.
     */
    public static final int TDL_LOGGING_STATE = 0x00;
    public static final int CONTROLER_LOD_DATA = 0x01;
    public static final int TDL_PIN = 0x02;
    public static final int TDL_NAME = 0x03;
    public static final int TDL_INTERVAL = 0x04;
    public static final int TDL_DELETE_DATA = 0x05;
    public static final int TDL_ENVIR_THRESHOLDS = 0x06;
    public static final int TDL_ALGO_THRESHOLDS = 0x07;
    public static final int TDL_REQUEST_PIN_CHANGE = 0x08;
    public static final int TDL_SYNC_TIME = 0x09;
    public static final int TDL_REAL_TIME_STATUS = 0x0A;
    public static final int TDL_DATA_TABLE_STATUS = 0x0B;
    public static final int DOWNLOAD_LOD_DATA_STATUS = 0x0C;
    /**
     * Used only by notify. For the same service, read uses DOWNLOAD_LOD_DATA_STATUS and write uses
     * CONTROLER_LOD_DATA.
     */
    public static final int DOWNLOAD_LOD_DATA = 0x14;
    private final static String TAG = "TDL110Controller";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TDL110Controller controller = null;
    /**
     * Passed as the descriptor UUID in both notify mappings below; it is the standard Bluetooth
     * client characteristic configuration descriptor.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Polling task scheduled by openSensorListener; null whenever no poll is running.
     */
    private TDL110Task task;

    /**
     * Runs the task. Each open builds a new Timer because a cancelled java.util.Timer cannot
     * schedule anything again.
     */
    private Timer timer;

    /**
     * Private, so getInstance is the only way to obtain the controller.
     */
    private TDL110Controller() {
    }

    /**
     * The first null check keeps later calls free of locking. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static TDL110Controller getInstance() {
        if (controller == null) {
            synchronized (TDL110Controller.class) {
                if (controller == null) {
                    controller = new TDL110Controller();
                }
            }
        }
        return controller;
    }

    /**
     * Returned by getGattCallback. Each override forwards the device's bytes to the matching
     * response field inherited from the superclass, or does nothing when that field is null.
     */
    private BluetoothGattCallback bleCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Only disconnection changes isConnected here. The flag becomes true only in
            // onServicesDiscovered, so a link that is connected but not yet discovered still
            // counts as not connected.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //STATE_CONNECTED means the end device is connected successfully!
                Log.v(TAG, "STATE_CONNECTED");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //STATE_DISCONNECTED means the end device is disconnected successfully!
                //update the local connecting status;
                isConnected = false;
                Log.v(TAG, "STATE_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Stored before the status check, so even a failed discovery replaces the gatt used by
            // later UUID-based reads and writes.
            TDL110Controller.this.gatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Code 1 is the value that init's connect callback tests before it starts setup,
                // and the text bytes are what that callback shows through showMessage.
                isConnected = true;
                //获得本地的gatt实例,并提示设备连接成功.
                connResponse.onResponse(1, globe.getResources().getString(R.string.sensor_connect_success).getBytes());
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            //在此处理读取后的操作
            byte[] value = characteristic.getValue();
            // The read result goes on together with its GATT status code; when no readResponse is
            // set, the value is dropped.
            if (readResponse != null) {
                readResponse.onResponse(status, value);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            //在此处理写入后的操作
            byte[] value = characteristic.getValue();
            // Same pattern for writes. The value passed on is whatever the characteristic object
            // holds when this callback runs.
            if (writeResponse != null) {
                writeResponse.onResponse(status, value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] value = characteristic.getValue();
            if (notifyResponse != null) {
                // A notification has no status of its own, so GATT_SUCCESS is passed as the code
                // to keep the same IResponse shape as reads and writes.
                notifyResponse.onResponse(BluetoothGatt.GATT_SUCCESS, value);
            }
        }
    };

    /**
     * 初始配置
     */
    private void configTdl(final GlobeApplication globe) {//读取SharedPreferences里面的内容.
        // First-time setup, run when init reads status "12". Each request is sent from the
        // previous one's callback, in this order: time sync, an all-zero PIN, a status check,
        // name, interval, environment thresholds, algorithm parameters, a PIN change request,
        // another all-zero PIN and a status read. On "1B" it writes the stored PIN twice, and on
        // "1A" it starts or stops polling. Callbacks other than the status reads ignore their code
        // and move on.
        SharedPreferences share = globe.getSharedPreferences("setAddress",
                GlobeApplication.MODE_PRIVATE);
        // "0000" is used when no PIN is stored. An empty stored name is written as an empty byte
        // array, and an empty interval fails to parse and is clamped to 1 further down.
        String pin = share.getString("sensor_pin", "0000");
        final String sensor_name = share.getString("sensor_name", "");
        final String sensor_interval_time = share.getString("sensor_interval_time", "");

        // Decides, at the very end of the chain, whether polling is started or stopped.
        final boolean sensor_listener_switch = share.getBoolean("sensor_listener_switch",
                false);

        share.getBoolean("sensor_commit",
                false);
        share.getString("sensor_commit_interval", "");
        //将pin码,转换为16进制显示.
        char ch[] = pin.toCharArray();
        final StringBuilder sb_pin = new StringBuilder();
        // Each PIN character gets a "0" prefix, so a stored "1234" becomes "01020304". That string
        // is later handed to ByteUtils.stringToBytes for the PIN writes.
        for (int i = 0; i < ch.length; i++) {
            sb_pin.append("0" + ch[i]);
        }

        //将时间同步值设置到设备
        write(TDL_SYNC_TIME, ByteUtils.timeToBytes(System.currentTimeMillis() / 1000), new IResponse<byte[]>() {
            // Runs after the time-sync write, which sends whole seconds since the epoch
            // (milliseconds divided by 1000) through ByteUtils.timeToBytes. The write's code is
            // not checked before the next step.
            @Override
            public void onResponse(int code, byte[] value) {
                // This first PIN write sends four zero bytes rather than the stored PIN; the
                // status read that follows decides whether configuration goes on.
                write(TDL_PIN, new byte []{0x00,0x00,0x00,0x00}, new IResponse<byte[]>() {
                    @Override
                    public void onResponse(int code, byte[] value) {
                        read(TDL_REAL_TIME_STATUS, new IResponse<byte[]>() {   //开机状态.

                            // The status is turned into a string by ByteUtils.byteToString and
                            // compared with OperationStatusEnum values. The five failure statuses
                            // show their description and end the chain, CORRECT_PIN continues, and
                            // any other status ends it with no message. The read code is not
                            // checked, so a failed read is judged by whatever bytes the
                            // characteristic holds.
                            @Override
                            public void onResponse(int code, byte[] value) {

                                //判断状态,进行如下操作判断.
                                if (OperationStatusEnum.ENTER_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.ENTER_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.WRONG_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.WRONG_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.TIMES_3_WRONG_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.TIMES_3_WRONG_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.TIMES_6_WRONG_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.TIMES_6_WRONG_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.CORRECT_PIN.getValue().equals(ByteUtils.byteToString(value))) {

                                    /**
                                     * 更改名称
                                     */
                                    write(TDL_NAME, sensor_name.getBytes(), new IResponse<byte[]>() {

                                        // Runs after the name write, whatever that write's code
                                        // was.
                                        @Override
                                        public void onResponse(int code, byte[] value) {
                                            /**
                                             * 更改记录周期
                                             */
                                            int t = 0;
                                            try {
                                                // On an empty or non-numeric interval the parse
                                                // throws, and t stays 0.
                                                t = Integer.parseInt(sensor_interval_time);

                                            } catch (Exception e) {

                                            }
                                            // Clamps the interval to 1..240. For example, "abc" or
                                            // "" gives 0 and becomes 1, "300" becomes 240, and
                                            // "15" stays 15.
                                            if (t < 1)
                                                t = 1;
                                            else if (t > 240)
                                                t = 240;
                                            // The clamped value fits one unsigned byte, so it
                                            // fills the first byte and the second is fixed at
                                            // zero. 240 is held by Java as (byte) -16 but is sent
                                            // as 0xF0.
                                            byte[] interval_time_bytes = new byte[]{(byte) t, 0x00};
                                            write(TDL_INTERVAL, interval_time_bytes,
                                                    new IResponse<byte[]>() {

                                                        // The six threshold bytes are fixed constants, not
                                                        // preferences, so every first-time setup writes the
                                                        // same values.
                                                        @Override
                                                        public void onResponse(int code, byte[] value) {
                                                            /**
                                                             * 设置环境参数阀值.
                                                             */
                                                            byte[] thresholds = new byte[]{  //启用开始计数所选择的环境参数.
                                                                    0x00, //系数.
                                                                    (byte) 0xfa, //下限
                                                                    0x00, //系数.
                                                                    0x64, //上限
                                                                    0x00, //系数.
                                                                    (byte) 0xfe, //偏差下限
                                                            };
                                                            write(TDL_ENVIR_THRESHOLDS, thresholds, new IResponse<byte[]>() {
                                                                // Like the thresholds, the five algorithm bytes
                                                                // below are constants.
                                                                @Override
                                                                public void onResponse(int code, byte[] value) {
                                                                    /**
                                                                     * 设置算法参数.
                                                                     */
                                                                    byte[] para = new byte[]{
                                                                                    0x00,   //决定所选参数只要超过多长时间就开始记录算法
                                                                                    0x01,   //就演算法种类(计算累积温度后结束算法)
                                                                                    0x0a,   //累积温度
                                                                                    0x02,   //接受类型,2:此方法是温度上升到温度阈值最大值结束
                                                                    0x00};   //保留
                                                                    write(TDL_ALGO_THRESHOLDS, para, new IResponse<byte[]>() {
                                                                        // Writes "05" to TDL_REQUEST_PIN_CHANGE, which write
                                                                        // maps to the same characteristic as
                                                                        // TDL_DELETE_DATA.
                                                                        @Override
                                                                        public void onResponse(int code, byte[] value) {
                                                                            //请求修改PIN码
                                                                            write(TDL_REQUEST_PIN_CHANGE, ByteUtils.stringToBytes("05"),
                                                                                    new IResponse<byte[]>() {

                                                                                        @Override
                                                                                        public void onResponse(int code, byte[] value) {
                                                                                            // Another all-zero PIN write comes before the status
                                                                                            // read that decides whether the stored PIN is sent.
                                                                                            write(TDL_PIN, new byte []{0x00,0x00,0x00,0x00}, new IResponse<byte[]>() {

                                                                                                @Override
                                                                                                public void onResponse(int code, byte[] value) {
                                                                                                    //判断状态
                                                                                                    read(TDL_REAL_TIME_STATUS, new IResponse<byte[]>() {

                                                                                                        @Override
                                                                                                        public void onResponse(int code, byte[] value) {
                                                                                                            // Only a successful read that returns "1B" goes on;
                                                                                                            // anything else ends the chain with no message and
                                                                                                            // leaves polling unchanged.
                                                                                                            if (code == BluetoothGatt.GATT_SUCCESS) {
                                                                                                                if ("1B".equals(ByteUtils.byteToString(value))) { //如果是[押下]带确定按钮时.
                                                                                                                    //发布改变PIN码,新的PIN码
                                                                                                                    write(TDL_PIN, ByteUtils.stringToBytes(sb_pin.toString()), new IResponse<byte[]>() {
                                                                                                                        // After this first write of the "0"-prefixed stored
                                                                                                                        // PIN, the same bytes are written again. Only the
                                                                                                                        // status read after the second write decides the
                                                                                                                        // outcome.
                                                                                                                        @Override
                                                                                                                        public void onResponse(int code, byte[] value) {
                                                                                                                            //再次更改PIN码
                                                                                                                            write(TDL_PIN, ByteUtils.stringToBytes(sb_pin.toString()), new IResponse<byte[]>() {
                                                                                                                                @Override
                                                                                                                                public void onResponse(int code, byte[] value) {
                                                                                                                                    //判断状态
                                                                                                                                    read(TDL_REAL_TIME_STATUS, new IResponse<byte[]>() {

                                                                                                                                        @Override
                                                                                                                                        public void onResponse(int code, byte[] value) {
                                                                                                                                            // Polling changes only when this read succeeds and
                                                                                                                                            // returns "1A"; otherwise the listener is left as it
                                                                                                                                            // was.
                                                                                                                                            if (code == BluetoothGatt.GATT_SUCCESS) {
                                                                                                                                                if ("1A".equals(ByteUtils.byteToString(value))) { //如果是确认密码
                                                                                                                                                    //启动提示段
                                                                                                                                                    if (sensor_listener_switch) {
                                                                                                                                                        // openSensorListener cancels any running poll
                                                                                                                                                        // itself, so this call never leaves two timers.
                                                                                                                                                        openSensorListener(globe);
                                                                                                                                                    } else {
                                                                                                                                                        closeSensorListener();
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    });
                                                                                                                                }
                                                                                                                            });
                                                                                                                        }


                                                                                                                    });
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    });  //按键操作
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
                                        }
                                    });

                                }

                            }
                        });


                    }


                });
            }
        });
    }

    /**
     * 更新配置
     */
    private void updateTdl(final GlobeApplication globe) {  //更新传感器配置.
        // Setup for any successful status other than "12". Unlike configTdl, it writes the stored
        // PIN straight after the time sync instead of an all-zero PIN. It checks the status the
        // same way, then writes only the name and interval before starting or stopping polling. No
        // thresholds, algorithm parameters or PIN change request are sent.
        SharedPreferences share = globe.getSharedPreferences("setAddress",
                GlobeApplication.MODE_PRIVATE);
        String pin = share.getString("sensor_pin", "0000");
        final String sensor_name = share.getString("sensor_name", "");
        final String sensor_interval_time = share.getString("sensor_interval_time", "");
        final boolean sensor_listener_switch = share.getBoolean("sensor_listener_switch",
                false);
        share.getBoolean("sensor_commit",
                false);
        share.getString("sensor_commit_interval", "");
        //将pin码,转换为16进制显示.
        char ch[] = pin.toCharArray();
      final  StringBuilder sb_pin = new StringBuilder();
        for (int i = 0; i < ch.length; i++) {
            sb_pin.append("0" + ch[i]);
        }
        write(TDL_SYNC_TIME, ByteUtils.timeToBytes(System.currentTimeMillis() / 1000), new IResponse<byte[]>() {
            @Override
            public void onResponse(int code, byte[] value) {
                //发布改变PIN之命令.
                write(TDL_PIN, ByteUtils.stringToBytes(sb_pin.toString()), new IResponse<byte[]>() {
                    // The status read below judges the stored PIN sent by the write this callback
                    // answers.
                    @Override
                    public void onResponse(int code, byte[] value) {
                        read(TDL_REAL_TIME_STATUS, new IResponse<byte[]>() {   //开机状态.

                            // Same dispatch as configTdl: the five failure statuses show a message
                            // and stop, CORRECT_PIN continues, and any other value stops with no
                            // message.
                            @Override
                            public void onResponse(int code, byte[] value) {

                                //判断状态,进行如下操作判断.
                                if (OperationStatusEnum.ENTER_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.ENTER_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.WRONG_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.WRONG_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.TIMES_3_WRONG_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.TIMES_3_WRONG_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.TIMES_6_WRONG_PIN.getValue().equals(ByteUtils.byteToString(value))) {
                                    showMessage(OperationStatusEnum.TIMES_6_WRONG_PIN.getDescribe());
                                    return;
                                } else if (OperationStatusEnum.CORRECT_PIN.getValue().equals(ByteUtils.byteToString(value))) {

                                    /**
                                     * 更改名称
                                     */
                                    write(TDL_NAME, sensor_name.getBytes(), new IResponse<byte[]>() {

                                        @Override
                                        public void onResponse(int code, byte[] value) {
                                            /**
                                             * 更改记录周期
                                             */
                                            int t = 0;
                                            try {
                                                t = Integer.parseInt(sensor_interval_time);
                                            } catch (Exception e) {

                                            }
                                            // Same 1..240 clamp as configTdl; an interval that
                                            // cannot be parsed becomes 1.
                                            if (t < 1)
                                                t = 1;
                                            else if (t > 240)
                                                t = 240;
                                            byte[] interval_time_bytes = new byte[]{(byte) t, 0x00};
                                            write(TDL_INTERVAL, interval_time_bytes,
                                                    new IResponse<byte[]>() {

                                                        // Runs whatever the interval write's code was; the
                                                        // listener switch alone decides the final action.
                                                        @Override
                                                        public void onResponse(int code, byte[] value) {


                                                            //启动提示段
                                                            if (sensor_listener_switch) {
                                                                openSensorListener(globe);
                                                            } else {
                                                                closeSensorListener();
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }

                        });
                    }

                });
            }
        });
    }

    /**
     * Cancels any existing poll, then schedules a new TDL110Task on a new Timer. The first run
     * comes after 3 seconds, and later runs come every sensor_listener_interval minutes.
     */
    private void openSensorListener(final GlobeApplication globe) {
        //1.关闭原有报警线程.
        closeSensorListener();
        //从配置文件中读取轮询时间间隔
        SharedPreferences share = globe.getSharedPreferences("setAddress",
                GlobeApplication.MODE_PRIVATE);
        String sensor_listener_interval = share.getString("sensor_listener_interval", "");
        int t = 0;
        try {
            // An empty or non-numeric setting leaves t at 0.
            t = Integer.parseInt(sensor_listener_interval);
        } catch (Exception e) {

        }
        //启动轮询线程.
        timer = new Timer();
        task = new TDL110Task(globe);
        // A t of 0 is replaced by 1 minute. For example, "5" gives 5 * 60 * 1000 = 300000 ms
        // between runs, and "" gives 60000 ms.
        timer.schedule(task, 3 * 1000, (t == 0 ? 1 : t) * 60 * 1000);
    }

    /**
     * Works when nothing is scheduled: both null checks skip, and both fields end up null either
     * way, so the next open builds a new Timer and task.
     */
    public void closeSensorListener() {
        if (timer != null) {
            // Timer.cancel stops future runs but does not interrupt a run in progress; task.close
            // is called on the task as well.
            timer.cancel();
        }
        if (task != null) {
            task.close();
        }
        timer = null;
        task = null;
    }

    /**
     * To initiate methods about connecting to the TDL devices
     *
     * @param globe the global obj that contain connecting data like BluetoothDevice mac address.
     */
    @Override
    public void init(final GlobeApplication globe) {
        // Calls super.init before anything else, then connects to the stored MAC address, or to
        // the sensor_bluetooth_default resource string when none is saved.
        super.init(globe);
        SharedPreferences share = globe.getSharedPreferences("setAddress",
                GlobeApplication.MODE_PRIVATE);
        String mac = share.getString("sensor_mac", globe.getResources().getString(R.string.sensor_bluetooth_default));
        connect(mac, new IResponse<byte[]>() {

            @Override
            public void onResponse(int code, byte[] value) {
                // The message is shown for every connect response, before its code is checked.
                showMessage(new String(value));
                // Setup begins only on code 1, which onServicesDiscovered sends after a successful
                // discovery.
                if (code == 1) {
                    //读取设备状态并作出相应判断.
                    write(TDL_LOGGING_STATE, ByteUtils.stringToBytes("01"), new IResponse<byte[]>() {

                        // Runs after "01" is written to the logging state, whatever that write's
                        // code was. The status read then picks the setup: "12" leads to configTdl,
                        // any other value from a successful read leads to updateTdl, and a failed
                        // read leads to neither.
                        @Override
                        public void onResponse(int code, byte[] value) {
                            read(TDL_REAL_TIME_STATUS, new IResponse<byte[]>() {

                                @Override
                                public void onResponse(int code, byte[] value) {
                                    if (code == BluetoothGatt.GATT_SUCCESS) {
                                        //判断是否需要首次配置.
                                        if ("12".equals(ByteUtils.byteToString(value))) {
                                            configTdl(globe);
                                        } else {
                                            updateTdl(globe);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void connect(String mac, IResponse<byte[]> response) {   //初始化完成!开始连接设备.
        // Only delegates to the superclass.
        super.connect(mac, response);
    }

    /**
     * Polling is cancelled first, so no TDL110Task run stays scheduled once the link is closed.
     */
    @Override
    public void disconnect() {
        //关闭轮询.
        closeSensorListener();
        super.disconnect();
    }

    /**
     * Supplies bleCallback as the GATT callback the superclass asks for.
     */
    @Override
    protected BluetoothGattCallback getGattCallback() {
        return bleCallback;
    }

    /**
     * super.write gets the type, bytes and callback first. The switch then maps the type to a
     * service and characteristic UUID pair and sends the bytes through the UUID-based write. Codes
     * with no case here, such as TDL_REAL_TIME_STATUS, reach only super.write.
     */
    @Override
    public void write(int type, final byte[] bs, IResponse<byte[]> response) { //写数据
        super.write(type, bs, response);

        // Every case except CONTROLER_LOD_DATA uses the service ending in 84f, and TDL_DELETE_DATA
        // and TDL_REQUEST_PIN_CHANGE share the characteristic ending in 85f.
        switch (type) {
            //日志记录状态
            case TDL_LOGGING_STATE:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa850"),
                        bs);
                break;
            //LOG DATA
            case CONTROLER_LOD_DATA:
                // Uses the second service, the same one that read uses for
                // DOWNLOAD_LOD_DATA_STATUS and notify uses for DOWNLOAD_LOD_DATA.
                write(
                        UUID.fromString("f242e492-88b7-462e-8889-e55716a49afb"),
                        UUID.fromString("f242e492-88b7-462e-8889-e55716a49afd"),
                        bs);
                break;
            //PIN码
            case TDL_PIN:
                // Every PIN write in configTdl and updateTdl lands on this characteristic, whether
                // the bytes are all zero or the stored PIN.
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa85e"),
                        bs);
                break;
            //TDL名称
            case TDL_NAME:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa85d"),
                        bs);
                break;
            //TDL_原始数据间隔
            case TDL_INTERVAL:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa852"),
                        bs);
                break;
            //删除数据脚本
            case TDL_DELETE_DATA:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa85f"),
                        bs);
                break;
            //温、湿度、溶解气等阈值
            case TDL_ENVIR_THRESHOLDS:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa853"),
                        bs);
                break;
            //算法阈值
            case TDL_ALGO_THRESHOLDS:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa854"),
                        bs);
                break;
            //修改PIN之请求
            case TDL_REQUEST_PIN_CHANGE:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa85f"),
                        bs);
                break;
            //同步设备时间
            case TDL_SYNC_TIME:
                write(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa855"),
                        bs);
                break;
        }
    }

    /**
     * Same pattern as write: super.read runs first, then the type picks the characteristic. Only
     * TDL_REAL_TIME_STATUS, TDL_DATA_TABLE_STATUS and DOWNLOAD_LOD_DATA_STATUS are mapped, and the
     * results arrive through onCharacteristicRead.
     */
    @Override
    public void read(int type, IResponse<byte[]> response) {
        super.read(type, response);

        switch (type) {
            //实时状态
            case TDL_REAL_TIME_STATUS:
                // The same characteristic that notify subscribes to for TDL_REAL_TIME_STATUS, and
                // the one each setup status check reads.
                read(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa851"));
                break;
            //LOG的数据表状态
            case TDL_DATA_TABLE_STATUS:
                read(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa857"));
                break;
            //下载控制器的日志数据
            case DOWNLOAD_LOD_DATA_STATUS:
                // Reads a different characteristic of the second service from the one
                // DOWNLOAD_LOD_DATA notifies on (ending afc, not afe).
                read(
                        UUID.fromString("f242e492-88b7-462e-8889-e55716a49afb"),
                        UUID.fromString("f242e492-88b7-462e-8889-e55716a49afc"));
                break;
        }
    }

    /**
     * Maps two type codes to a characteristic and passes the descriptor UUID and the flag b to the
     * UUID-based notify. Updates then arrive through onCharacteristicChanged, always with
     * GATT_SUCCESS as the code.
     */
    @Override
    public void notify(int type, boolean b, IResponse<byte[]> response) {
        super.notify(type, b, response);
        switch (type) {
            case TDL_REAL_TIME_STATUS:  //实时状态
                // The real-time status can be both read and subscribed to, through the same
                // characteristic.
                notify(
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa84f"),
                        UUID.fromString("5d5b1447-f938-4e72-ba34-624f902fa851"),
                        CLIENT_CHARACTERISTIC_CONFIG, b);
                break;
            //下载日志数据
            case DOWNLOAD_LOD_DATA:
                // Log download data comes only by notification; there is no read or write mapping
                // for this type.
                notify(
                        UUID.fromString("f242e492-88b7-462e-8889-e55716a49afb"),
                        UUID.fromString("f242e492-88b7-462e-8889-e55716a49afe"),
                        CLIENT_CHARACTERISTIC_CONFIG, b);
                break;
        }
    }
}
