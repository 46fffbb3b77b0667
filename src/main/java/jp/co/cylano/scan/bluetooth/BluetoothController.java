package jp.co.cylano.scan.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.StartBluetoothScan;
import jp.co.cylano.utils.ValueSet;

/**
 * Drives the R11 and WRS Bluetooth scanners, chosen by scanner_type. It keeps one serial port
 * (RFCOMM) link to the scanner at remoteMac and reads it on its own thread. A code ends with CR,
 * LF or ETX (an STX before it is dropped); while reading is active it is posted to the current
 * activity as ValueSet. getStatus() tells "connect" or "disconnect".
 */
public class BluetoothController {
    private static final String TAG = "BluetoothController";
    /** True from initScan until destroy. */
    public static boolean isInit;
    private static BluetoothController controller;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GlobeApplication globe;
    private String remoteMac = "";
    private String scanType = "";
    private volatile String status = "disconnect";
    private volatile boolean active = true;
    private BluetoothSocket socket;

    public static BluetoothController getInstall() {
        if (controller == null) {
            controller = new BluetoothController();
        }
        return controller;
    }

    public void setGlobe(GlobeApplication globe) {
        this.globe = globe;
    }

    public void setRemoteMac(String remoteMac) {
        this.remoteMac = remoteMac;
    }

    public String getRemoteMac() {
        return remoteMac;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getStatus() {
        return status;
    }

    /** Codes read while inactive (no scan input has the focus) are dropped. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Connects to remoteMac for the first time. */
    public void initScan() {
        isInit = true;
        connect();
    }

    /** Drops the current link and connects to the given scanner. */
    public void reConnect(String remoteMac) {
        close();
        this.remoteMac = remoteMac;
        connect();
    }

    public void destroy() {
        close();
        isInit = false;
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
            socket = null;
        }
        status = "disconnect";
    }

    private void connect() {
        final String mac = remoteMac;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket link = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter == null) {
                        throw new IOException("no Bluetooth adapter");
                    }
                    if (!adapter.isEnabled()) {
                        adapter.enable();
                        // enable() only starts switching Bluetooth on; the link waits up to 10 s
                        // for it to be on.
                        for (int i = 0; i < 100 && !adapter.isEnabled(); i++) {
                            Thread.sleep(100);
                        }
                    }
                    BluetoothDevice device = adapter.getRemoteDevice(mac);
                    link = device.createInsecureRfcommSocketToServiceRecord(StartBluetoothScan.MY_UUID);
                    adapter.cancelDiscovery();
                    link.connect();
                    synchronized (BluetoothController.this) {
                        socket = link;
                        status = "connect";
                    }
                } catch (Exception e) {
                    Log.w(TAG, scanType + " connect " + mac + ": " + e);
                    if (link != null) {
                        try {
                            link.close();
                        } catch (IOException ce) {
                            Log.w(TAG, "close: " + ce);
                        }
                    }
                    toast(R.string.scanner_connect_error, mac);
                    return;
                }
                toast(R.string.scanner_connect_suc, mac);
                read(link);
            }
        }, TAG).start();
    }

    private void read(BluetoothSocket link) {
        StringBuilder code = new StringBuilder();
        try {
            InputStream in = link.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == 2) {
                    code.setLength(0);
                } else if (b == 3 || b == '\r' || b == '\n') {
                    if (code.length() > 0) {
                        deliver(code.toString());
                    }
                    code.setLength(0);
                } else {
                    code.append((char) b);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "read: " + e);
        }
        synchronized (this) {
            if (socket == link) {
                status = "disconnect";
            }
        }
    }

    private void deliver(String code) {
        if (!active || globe == null || globe.activity == null) {
            return;
        }
        globe.activity.hander.post(new ValueSet(code, globe));
    }

    private void toast(final int message, final String mac) {
        if (globe == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(globe, globe.getResources().getString(message, mac), Toast.LENGTH_LONG).show();
            }
        });
    }
}
