/*
 * Wraps a BluetoothSocket together with an atomic connected flag. close() closes the socket only
 * after the flag has been set, which Open does once connect succeeds. closeCompulsory closes it
 * regardless of the flag. Setting the socket to null makes close, closeCompulsory and connect do
 * nothing.
 */
package jp.co.talvito.bcp.library;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothSocketWrap {

	private BluetoothSocket		mBluetoothSocket;
	/**
	 * Atomic because Open, the receive thread and Close read and set it from different threads.
	 */
	private AtomicBoolean		m_SockConnected = new AtomicBoolean(false);

	public BluetoothSocketWrap(BluetoothSocket mBluetoothSocket) {
		this.mBluetoothSocket = mBluetoothSocket;
	}

	public void setBluetoothSocket(BluetoothSocket	 mBluetoothSocket) {
		this.mBluetoothSocket = mBluetoothSocket;
	}

	public BluetoothSocket getBluetoothSocket() {
		return mBluetoothSocket;
	}

	public void setSockConnected(boolean	SockConnected) {
		m_SockConnected.set(SockConnected);
	}

	public boolean	isSockConnected() {
		return m_SockConnected.get();
	}

	public void close() throws IOException {
		if (mBluetoothSocket != null) {
			if(isSockConnected()) {
				mBluetoothSocket.close();
				setSockConnected(false);
			}
		}
	}

	public void closeCompulsory()	throws IOException {
		if (mBluetoothSocket != null) {
			mBluetoothSocket.close();
			setSockConnected(false);
		}
	}

	/**
	 * Blocks until connected or failed. The flag is not set here, so the caller must call
	 * setSockConnected(true) after success.
	 */
	public void connect( ) throws IOException {
		if (mBluetoothSocket != null) {
			mBluetoothSocket.connect();
		}
	}
}
