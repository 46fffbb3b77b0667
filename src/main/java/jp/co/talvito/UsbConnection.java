/*
 * Opens the USB reader matched by vendor and product id, claims its first interface and moves
 * bytes through that interface's bulk IN and OUT endpoints. open must succeed before read and
 * write do anything; close releases the interface and reports state 4. A write given a reply
 * timeout arms a Timer that calls onTimeout(false) unless timeoutTaskCancel runs first, and each
 * new write replaces the earlier timer.
 */
package jp.co.talvito;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The reader's USB link (UF-3000): the device with the given vendor/product id, its first
 * interface and its bulk endpoints. States reported to the listener: 3 connected, 4 disconnected;
 * a write with a timeout reports onTimeout(false) when no reply cancels it in time.
 */
class UsbConnection {
    private static UsbConnection instance;

    private final UsbManager usbManager;
    private final int vendorId;
    private final int productId;
    private final ConnectionListener listener;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private Timer timeoutTimer;

    private UsbConnection(Context context, int vendorId, int productId, ConnectionListener listener) {
        // Without a Context there is no UsbManager, so findDevice finds nothing, open fails and
        // isUSBPermission is false.
        this.usbManager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.vendorId = vendorId;
        this.productId = productId;
        this.listener = listener;
    }

    public static synchronized UsbConnection getInstance(Context context, int vendorId, int productId,
                                                         ConnectionListener listener) {
        // A different listener builds a fresh instance with the new context and ids; the same
        // listener gets the existing one, and the context and ids passed are then ignored.
        if (instance == null || instance.listener != listener) {
            instance = new UsbConnection(context, vendorId, productId, listener);
        }
        return instance;
    }

    private UsbDevice findDevice() {
        if (usbManager == null) {
            return null;
        }
        // The first device in the list with both ids wins.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    public boolean isUSBPermission() {
        UsbDevice device = findDevice();
        return device != null && usbManager.hasPermission(device);
    }

    public synchronized boolean open() {
        // Already open: returns true without reporting state 3 again.
        if (connection != null) {
            return true;
        }
        UsbDevice device = findDevice();
        if (device == null || !usbManager.hasPermission(device) || device.getInterfaceCount() == 0) {
            return false;
        }
        UsbInterface intf = device.getInterface(0);
        // A later bulk endpoint of the same direction overwrites an earlier one.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint endpoint = intf.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        // openDevice is tried only when both directions were found; claimInterface with force true
        // detaches a kernel driver bound to the interface.
        UsbDeviceConnection opened = in == null || out == null ? null : usbManager.openDevice(device);
        if (opened == null || !opened.claimInterface(intf, true)) {
            // A device opened but not claimed is closed again so it is not held.
            if (opened != null) {
                opened.close();
            }
            return false;
        }
        connection = opened;
        usbInterface = intf;
        // Reported only once connection and interface are stored, so a listener reacting to 3 can
        // write straight away.
        listener.onStateChanged(3);
        return true;
    }

    public synchronized boolean isConnected() {
        return connection != null;
    }

    public void close() {
        synchronized (this) {
            if (connection == null) {
                return;
            }
            // Cancelled first so no onTimeout fires after the link is gone.
            timeoutTaskCancel();
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        // Called outside the lock; close on a link never opened reports nothing.
        listener.onStateChanged(4);
    }

    /** Reads what the reader has sent, waiting at most timeout ms; empty when nothing came. */
    public byte[] read(int timeout) {
        // The field is read once so the null check and the transfer use the same connection.
        UsbDeviceConnection c = connection;
        if (c == null) {
            return new byte[0];
        }
        // One call returns at most one packet's worth; a longer reply needs repeated reads.
        byte[] buffer = new byte[in.getMaxPacketSize()];
        // bulkTransfer gives a negative count on timeout or error; that and 0 yield an empty
        // array.
        int size = c.bulkTransfer(in, buffer, buffer.length, timeout);
        return size > 0 ? Arrays.copyOf(buffer, size) : new byte[0];
    }

    /** Sends data; returns the bytes sent, 0 on failure. timeoutTime -1 waits for no reply. */
    public int write(byte[] data, int timeoutTime, int sendTimeout) {
        UsbDeviceConnection c = connection;
        if (c == null) {
            return 0;
        }
        // The send itself waits at least 1000 ms: sendTimeout 200 becomes 1000, 5000 stays 5000.
        int size = c.bulkTransfer(out, data, data.length, Math.max(sendTimeout, 1000));
        // A failed send arms no reply timer.
        if (size <= 0) {
            return 0;
        }
        if (timeoutTime != -1) {
            synchronized (this) {
                timeoutTaskCancel();
                // Replacing the timer means only the latest write's reply is watched.
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, not the caller's.
                        listener.onTimeout(false);
                    }
                }, timeoutTime);
            }
        }
        return size;
    }

    /**
     * Once cancelled, the pending onTimeout no longer runs; a cancel with no timer armed does
     * nothing.
     */
    public synchronized void timeoutTaskCancel() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
