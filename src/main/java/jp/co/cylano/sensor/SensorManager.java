/*
 * Keeps one process-wide holder of the active sensor controller, created lazily with
 * double-checked locking on a volatile field. openSensor() reads the sensor type and MAC from the
 * setAddress preferences, deletes the old sensor data file, and picks the TDL-110 or WHS-2
 * controller singleton, initialising it with the application. closeSensor() disconnects the
 * controller and stops background sending of sensor data. openSensor itself does not start a
 * connection.
 */
package jp.co.cylano.sensor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.sensor.tdl110.TDL110Controller;
import jp.co.cylano.sensor.whs2.WHS2Controller;

/***
 * 传感器管理类
 *
 */
public class SensorManager {

    /**
     * Null when no sensor type is selected and after closeSensor.
     */
    private ISensorBLEController controller;

    private File file = new File(SocketClient.getInstall().getPath() + "batch/sensor.data");

    public File getFile() {
        return file;
    }

    private SensorManager() {
    }

    // 单例
    private volatile static SensorManager manager;

    public static SensorManager getInstance() {
        if (manager == null) {
            synchronized (SensorManager.class) {
                if (manager == null) {
                    manager = new SensorManager();
                }
            }
        }
        return manager;
    }

    public void openSensor(GlobeApplication globe) {
        SharedPreferences sp = globe.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        // Any value other than tdl-110 or whs-2, compared ignoring case, means no sensor; that
        // includes the default normal.
        String type = sp.getString("sensor_type", "normal");
        String mac = sp.getString("sensor_mac", globe.getResources().getString(R.string.sensor_bluetooth_default));

        // 如果传感器数据文件存在 先删除
        if (file != null && file.exists()) {
            file.delete();
        }

        // 如果controller存在
        if (controller != null) {
            // A connection to another MAC is closed, so that the saved MAC gets connected.
            if (!mac.equals(((SensorBLEControllerImpl) controller).getMacAddress())) {
                controller.disconnect();
            }
        }

        // 获取controller
        if (type.equalsIgnoreCase("tdl-110")) {
            controller = TDL110Controller.getInstance();
        } else if (type.equalsIgnoreCase("whs-2")) {
            controller = WHS2Controller.getInstance();
        } else if (controller != null) {
            controller.disconnect();
            controller = null;
        }

        if (controller != null) {
            controller.init(globe);
        }
    }

    /***
     * 关闭传感器
     */
    public void closeSensor() {
        if (controller != null) {
            controller.disconnect();
        }
        controller = null;

        // 停止传感器数据发送
        BackGroundManager.getInstall().stopSendSensor();
    }
}
