package jp.co.cylano.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.sensor.standin.TDL110Device;
import jp.co.cylano.sensor.tdl110.TDL110Controller;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sensor logger of the Set sensor screen: openSensor connects the TDL-110 stand-in over
 * Robolectric's GATT, logs in with the stored PIN, and the polling task downloads the log, parses
 * it and appends it as one JSON line to batch/sensor.data.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeSensor() {
        SensorManager.getInstance().closeSensor();
    }

    private GlobeApplication start(boolean listen) {
        // the logger is a process-wide singleton holding the Bluetooth adapter of the test that made it
        org.robolectric.util.ReflectionHelpers.setStaticField(TDL110Controller.class, "controller", null);
        GlobeApplication globe = (GlobeApplication) RuntimeEnvironment.getApplication();
        globe.setActivity(Robolectric.buildActivity(HTActivity.class).get());
        globe.getSharedPreferences("setAddress", 0).edit()
                .putString("file_download", folder.getRoot().getPath())
                .putString("sensor_type", "tdl-110").putString("sensor_mac", MAC)
                .putString("sensor_name", "dock").putString("sensor_pin", "0000")
                .putBoolean("sensor_listener_switch", listen).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return globe;
    }

    /** Waits for the logger's GATT link to the MAC, puts the device on it and lets it bond. */
    private BluetoothGatt connect(GlobeApplication globe, String mac, TDL110Device device) throws InterruptedException {
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        List<BluetoothGatt> gatts = shadowOf(remote).getBluetoothGatts();
        for (int i = 0; i < 500 && gatts.isEmpty(); i++) {
            Thread.sleep(20);
            gatts = shadowOf(remote).getBluetoothGatts();
        }
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService service : device.getServices()) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        device.attach(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        globe.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, remote));
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    @Test
    public void loggedMeasurementEndsAsJsonLineInSensorData() throws Exception {
        GlobeApplication globe = start(true);
        TDL110Device device = new TDL110Device(new byte[4]);
        device.addRegularMeasurement(1700000000L, 3.5f, 1013, 45.5f, 21.5f);

        SensorManager.getInstance().openSensor(globe);
        connect(globe, MAC, device);

        // the first poll runs 3 s after the login, its download command 1 s after that
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        File data = SensorManager.getInstance().getFile();
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        JSONObject line = new JSONObject(lines.get(0));
        assertEquals("tdl-110", line.getString("sensorType"));
        assertEquals("dock", line.getString("sensorName"));
        JSONArray logs = line.getJSONArray("data");
        assertEquals(1, logs.length());
        JSONObject log = logs.getJSONObject(0);
        assertEquals("Regular measurement", log.getString("eventType"));
        assertEquals("1700000000000", log.getString("time"));
        assertEquals(21.5, log.getDouble("temperature"), 0.001);
        assertEquals(45, log.getInt("humidity"));
        assertEquals(3.5, log.getDouble("batteryVoltage"), 0.001);
    }

    @Test
    public void unwritableSensorDataLeavesTheLogOnTheDevice() throws Exception {
        GlobeApplication globe = start(true);
        TDL110Device device = new TDL110Device(new byte[4]);
        device.addRegularMeasurement(1700000000L, 3.5f, 1013, 45.5f, 21.5f);
        // a folder stands where the data file goes, so writing the download fails
        File data = SensorManager.getInstance().getFile();
        data.delete();
        assertTrue(new File(data, "in-the-way").mkdirs());

        SensorManager.getInstance().openSensor(globe);
        connect(globe, MAC, device);
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // the device was not told to delete its log: the 9-byte record is still there
        assertEquals(9, ReflectionHelpers.<ByteArrayOutputStream>getField(device, "log").size());
    }

    @Test
    public void anotherSavedMacClosesTheOldLinkAndConnectsTheNewOne() throws Exception {
        GlobeApplication globe = start(false);
        SensorManager.getInstance().openSensor(globe);
        BluetoothGatt first = connect(globe, MAC, new TDL110Device(new byte[4]));

        globe.getSharedPreferences("setAddress", 0).edit().putString("sensor_mac", "66:77:88:99:AA:BB").commit();
        SensorManager.getInstance().openSensor(globe);
        BluetoothGatt second = connect(globe, "66:77:88:99:AA:BB", new TDL110Device(new byte[4]));
        assertTrue(shadowOf(first).isClosed());

        // with no sensor type chosen any more the link is closed, not opened again
        globe.getSharedPreferences("setAddress", 0).edit().putString("sensor_type", "normal").commit();
        SensorManager.getInstance().openSensor(globe);
        assertTrue(shadowOf(second).isClosed());
    }
}
