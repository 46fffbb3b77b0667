/*
 * Runs one download cycle from the device each time the task fires and keeps a separate keep-alive
 * timer. run() writes the stored PIN and reads the real-time status, and mReadRsp starts the
 * download only on a correct PIN. mNotifyRsp gathers notification payloads into dataList until the
 * last package arrives. parseData then turns them into one JSON line, appends it to the sensor
 * file, and clearData deletes the device data. The isDownload flag is shared with KeepAliveTask,
 * which writes logging state 01 only while no download is running.
 */
package jp.co.cylano.sensor.tdl110;

import android.bluetooth.BluetoothGatt;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.sensor.IResponse;
import jp.co.cylano.sensor.SensorManager;
import jp.co.cylano.sensor.tdl110.model.ByteUtils;
import jp.co.cylano.sensor.tdl110.model.OperationStatusEnum;
import jp.co.cylano.sensor.tdl110.model.StaticLogData;
import jp.co.cylano.sensor.tdl110.model.wrap.RegularWrapper;
import jp.co.cylano.sensor.tdl110.model.wrap.ShockWrapper;
import jp.co.cylano.sensor.tdl110.model.wrap.TiltWrapper;
import jp.co.cylano.sensor.tools.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDL110Task extends TimerTask {
    private final String TAG = "TDL110Task";
    /**
     * Payload bytes of the download in progress, gathered across notifications; while it is empty,
     * the next packet is treated as the first one, which carries the package total.
     */
    private LinkedList<Byte> dataList = new LinkedList<>();
    private byte[] number_packages = new byte[2];  //数据包总个数
    private byte[] current_packages = new byte[2];  //当前数据包的个数
    /**
     * True from the start of run() until the status read rejects the PIN or the download finishes;
     * KeepAliveTask writes nothing while it is set.
     */
    private boolean isDownload;
    private Timer keepAliveTimer;    //保活机制定时器
    /**
     * Each notification is split into a two-byte header and a payload. The first packet of a
     * download drops two leading bytes and takes the next two as the package total. Later packets
     * take their first two bytes as the current package number. Only the remaining bytes are
     * appended to dataList.
     */
    private final IResponse<byte[]> mNotifyRsp = new IResponse<byte[]>() {
        @Override
        public void onResponse(int err, final byte[] data) {
            LinkedList<Byte> temps = new LinkedList<>();
            for (byte d : data) {
                temps.add(d);
            }
            if (dataList.size() == 0) {
                temps.remove(0);
                temps.remove(0);
                number_packages[0] = temps.get(0);
                number_packages[1] = temps.get(1);
                temps.remove(0);
                temps.remove(0);
            } else {
                current_packages[0] = temps.get(0);
                current_packages[1] = temps.get(1);
                temps.remove(0);
                temps.remove(0);
            }
            dataList.addAll(temps);
            // The download ends when the current number equals the total, so total 00 05 ends on
            // the packet headed 00 05. A total of 00 00 already equals the reset current number,
            // so that first packet ends it at once.
            if (Arrays.equals(number_packages, current_packages)) {
                Log.d(TAG, Arrays.toString(dataList.toArray()));
                // Both counters are reset before parsing so the next download starts from zeros;
                // parseData empties dataList itself.
                current_packages = new byte[2];
                number_packages = new byte[2];
                parseData();
                isDownload = false;
            }
        }
    };

    /**
     * Handles the status read that follows the PIN write. Recognised failure codes show their
     * description through the controller; a value matching no listed status shows nothing and
     * starts no download.
     */
    private final IResponse<byte[]> mReadRsp = new IResponse<byte[]>() {
        @Override
        public void onResponse(int err, final byte[] data) {
            // Only the status text of this read decides what happens. isDownload stays true only
            // for a correct PIN, so any other value, or a nonzero err, lets the keep-alive resume.
            isDownload = err == BluetoothGatt.GATT_SUCCESS && OperationStatusEnum.CORRECT_PIN.getValue().equals(ByteUtils.byteToString(data));
            if (err == BluetoothGatt.GATT_SUCCESS) {
                if (OperationStatusEnum.ENTER_PIN.getValue().equals(ByteUtils.byteToString(data))) {
                    TDL110Controller.getInstance().showMessage(OperationStatusEnum.ENTER_PIN.getDescribe());
                } else if (OperationStatusEnum.WRONG_PIN.getValue().equals(ByteUtils.byteToString(data))) {
                    TDL110Controller.getInstance().showMessage(OperationStatusEnum.WRONG_PIN.getDescribe());
                } else if (OperationStatusEnum.CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY.getValue().equals(ByteUtils.byteToString(data))) {
                    TDL110Controller.getInstance().showMessage(OperationStatusEnum.CHANGE_PASSWORD_MISMATCH_FIRST_ENTRY.getDescribe());
                } else if (OperationStatusEnum.TIMES_3_WRONG_PIN.getValue().equals(ByteUtils.byteToString(data))) {
                    TDL110Controller.getInstance().showMessage(OperationStatusEnum.TIMES_3_WRONG_PIN.getDescribe());
                } else if (OperationStatusEnum.TIMES_6_WRONG_PIN.getValue().equals(ByteUtils.byteToString(data))) {
                    TDL110Controller.getInstance().showMessage(OperationStatusEnum.TIMES_6_WRONG_PIN.getDescribe());
                } else if (OperationStatusEnum.CORRECT_PIN.getValue().equals(ByteUtils.byteToString(data))) {
                    // A correct PIN first writes logging state 00. Its callback enables
                    // notifications on the download characteristic, and 1000 ms later, on the main
                    // looper, 01 is written to the control characteristic with no callback.
                    TDL110Controller.getInstance().write(TDL110Controller.TDL_LOGGING_STATE, ByteUtils.stringToBytes("00"), new IResponse<byte[]>() {
                        @Override
                        public void onResponse(int err, byte[] data) {
                            TDL110Controller.getInstance().notify(TDL110Controller.DOWNLOAD_LOD_DATA, true, mNotifyRsp);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TDL110Controller.getInstance().write(TDL110Controller.CONTROLER_LOD_DATA, ByteUtils.stringToBytes("01"), null);
                                }
                            }, 1000);
                        }
                    });
                }
            }
        }
    };
    private GlobeApplication globe;

    /**
     * The keep-alive timer first fires after 1000 ms and then every 4 * 60 * 1000 = 240000 ms
     * until close() cancels it.
     */
    TDL110Task(GlobeApplication globe) {
        this.globe = globe;
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new KeepAliveTask(), 1000, 4 * 60 * 1000);   //启动保活机制
    }

    /**
     * Writes 01 to the delete characteristic, then reads the real-time status. It writes 01 to the
     * logging state only when that status reads 21; any other status leaves logging unchanged.
     */
    private void clearData() {
        TDL110Controller.getInstance().write(TDL110Controller.TDL_DELETE_DATA, ByteUtils.stringToBytes("01"), new IResponse<byte[]>() {
            @Override
            public void onResponse(int err, byte[] data) {
                TDL110Controller.getInstance().read(TDL110Controller.TDL_REAL_TIME_STATUS, new IResponse<byte[]>() {
                    @Override
                    public void onResponse(int err, byte[] data) {
                        if ("21".equals(ByteUtils.byteToString(data))) {
                            TDL110Controller.getInstance().write(TDL110Controller.TDL_LOGGING_STATE, ByteUtils.stringToBytes("01"), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Exceptions are only printed; clearData runs only after the file has been written.
     */
    private void parseData() {
        byte[] bs = new byte[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            bs[i] = dataList.get(i);
        }
        // dataList is emptied before parsing, so a parse or write failure still leaves it empty
        // for the next download.
        dataList.clear();
        try {
            List<StaticLogData> listStaticLogData = StaticLogData.getStaticLogData(bs, true);
            StringBuffer buffer = new StringBuffer(logList2Json(listStaticLogData));
            Log.d(TAG, buffer.toString());
            FileUtils.writeFile(SensorManager.getInstance().getFile(), buffer.toString() + "\r\n", true);
            clearData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将logList解析为json
     */
    private String logList2Json(List<StaticLogData> logList) throws JSONException {
        SharedPreferences settings = globe.getSharedPreferences("setAddress", GlobeApplication.MODE_PRIVATE);
        String sensor_name = settings.getString("sensor_name", "");
        String sensor_type = settings.getString("sensor_type", "normal");
        JSONObject jo = new JSONObject();
        jo.put("loadTime", System.currentTimeMillis() + "");
        jo.put("sensorType",sensor_type);
        jo.put("sensorName",sensor_name);
        JSONArray jArry = new JSONArray();
        for (int i = 0; i < logList.size(); i++) {
            StaticLogData log = logList.get(i);
            if ("Regular measurement".equals(log.eventTypeEnum.toString())) {
                RegularWrapper regularWrapper = new RegularWrapper();
                regularWrapper.setBatteryVoltage(log.regularMeasurement.batteryVoltage);
                regularWrapper.setPressure(log.regularMeasurement.pressure);
                regularWrapper.setHumidity(log.regularMeasurement.humidity);
                regularWrapper.setTemperature(log.regularMeasurement.temperature);
                regularWrapper.setTime(log.time);
                regularWrapper.setEventType(log.eventTypeEnum.toString());
                jArry.put(regularWrapper.toJson());
            } else if ("Shock event".equals(log.eventTypeEnum.toString())) {
                ShockWrapper shockWrapper = new ShockWrapper();
                shockWrapper.setShock(log.shockEvent.shock);
                shockWrapper.setTime(log.time);
                shockWrapper.setEventType(log.eventTypeEnum.toString());
                jArry.put(shockWrapper.toJson());
            } else if ("Tilt event".equals(log.eventTypeEnum.toString())) {
                TiltWrapper tiltWrapper = new TiltWrapper();
                tiltWrapper.setTilt(log.tiltEvent.tilt);
                tiltWrapper.setTime(log.time);
                tiltWrapper.setEventType(log.eventTypeEnum.toString());
                jArry.put(tiltWrapper.toJson());
            }
        }
        jo.put("data",jArry);
        return jo.toString();
    }

    @Override
    public void run() {
        // A 0 is put in front of each PIN character before ByteUtils.stringToBytes, so the default
        // 0000 becomes 00000000 and 1234 becomes 01020304.
        SharedPreferences settings = globe.getSharedPreferences("setAddress", GlobeApplication.MODE_PRIVATE);
        String pin = settings.getString("sensor_pin", "0000");
        char[] chars = pin.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            sb.append("0" + chars[i]);
        }
        // Set before the PIN write so the keep-alive stays quiet during authentication; mReadRsp
        // later overwrites it from the status read.
        isDownload = true;
        TDL110Controller.getInstance().write(TDL110Controller.TDL_PIN, ByteUtils.stringToBytes(sb.toString()), new IResponse<byte[]>() {
            @Override
            public void onResponse(int err, byte[] data) {
                TDL110Controller.getInstance().read(TDL110Controller.TDL_REAL_TIME_STATUS, mReadRsp);
            }
        });
    }

    /**
     * Stops only the keep-alive timer, not this task, and can be called again because of the null
     * check.
     */
    public void close() {
        if (null != keepAliveTimer) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = null;
    }

    /**
     * 保活任务
     */
    class KeepAliveTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the keep-alive timer's thread and skips the write while a download is
            // running, so the 00 written for the download stays in place.
            if (!isDownload) {
                TDL110Controller.getInstance().write(TDL110Controller.TDL_LOGGING_STATE, ByteUtils.stringToBytes("01"), null);
            }
        }
    }
}
