/*
 * Listens for scanners over a Bluetooth RFCOMM server socket on the serial port profile UUID.
 * startAccept opens the socket and starts a daemon thread that loops in accept, wrapping each
 * connection in a new CommScanner and passing it to every registered listener; endAccept closes
 * the socket, and the accept that then fails ends the thread.
 */
package com.mellerix.scannersdk.Common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import com.mellerix.scannersdk.Util.LogUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The accept link: between startAccept and endAccept the phone listens on the serial port profile,
 * and each scanner that connects is handed to the listeners as a CommScanner, its link already
 * open, to be claimed.
 */
public class CommManager {
    private static final String TAG = "CommManager";
    private static final List<ScannerAcceptStatusListener> listeners = new ArrayList<>();
    private static BluetoothServerSocket serverSocket;

    public static void addAcceptStatusListener(ScannerAcceptStatusListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeAcceptStatusListener(ScannerAcceptStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static synchronized void startAccept() {
        // A repeated startAccept while a socket is open returns at once.
        if (serverSocket != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, or if opening fails, serverSocket stays null so a later call can try
        // again.
        if (adapter == null) {
            return;
        }
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(TAG, CommConst.SPP_UUID);
        } catch (IOException | SecurityException e) {
            LogUtil.e(TAG, "startAccept: " + e.getMessage());
            return;
        }
        // Captured so the thread works on its own socket even after the field is cleared or
        // replaced.
        final BluetoothServerSocket listening = serverSocket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(listening);
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void endAccept() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "endAccept: " + e.getMessage());
            }
            serverSocket = null;
        }
    }

    private static void accept(BluetoothServerSocket listening) {
        while (true) {
            BluetoothSocket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                // Any accept failure, including the one endAccept causes by closing the socket,
                // ends the loop; endAccept runs only if the field still holds this socket, so a
                // newer socket from a later startAccept stays open.
                synchronized (CommManager.class) {
                    if (serverSocket == listening) {
                        endAccept();
                    }
                }
                return;
            }
            CommScanner scanner = new CommScanner();
            scanner.sdkCommon.device = socket.getRemoteDevice();
            scanner.sdkCommon.serverSocket = socket;
            // Listeners are called on the accept thread from a copy taken under the lock, so a
            // listener can add or remove listeners without disturbing this loop.
            List<ScannerAcceptStatusListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (ScannerAcceptStatusListener listener : copy) {
                listener.OnScannerAppeared(scanner);
            }
        }
    }
}
