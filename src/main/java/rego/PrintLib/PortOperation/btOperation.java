/*
 * Opens, uses and closes a Bluetooth RFCOMM link as a portOp implementation. getLocalAdapter must
 * run first, because openport and GetBTDevicesMAC use the adapter it stores. openport places the
 * socket's streams in the inherited mmInStream and mmOutStream fields, and sendbuffer and
 * recvbuffer then use them. ST_STAUS goes to 0 when there is no usable adapter, 1 when the adapter
 * is ready or the port is closed, and 2 once connected.
 */
package rego.PrintLib.PortOperation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class btOperation extends portOp {
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice mmDevice;
	private BluetoothSocket mmSocket;
	
	private static final String TAG = "REGOLIB";
	private static final boolean Dbg = false;
	
	private static final String pMACAddr = "00:02:5B:B2:";
	
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private int comLength;
	private ArrayList<byte[]> comList;
	
	public String 	devMac = null;
	public boolean pageMode = false;
	
	@Override
	public int openport(String strPortName) {
		// Stays 3 on I/O failures; only a malformed address turns it into 6.
		int result = 3;	//ERROR
		
		try {
			// Android's getRemoteDevice throws IllegalArgumentException for a badly formed
			// address, which leads to the code 6 branch.
			mmDevice = mBluetoothAdapter.getRemoteDevice(strPortName);
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
		}
		catch(IllegalArgumentException e) {
			Log.d(TAG, "btOperation:openport --> IllegalArgumentException " +  e.getMessage());
			result = 6;
			mBluetoothAdapter.cancelDiscovery();
			return result;
		}
		catch (IOException e) {
			Log.d(TAG, "btOperation:openport --> IOException " +  e.getMessage());
			mBluetoothAdapter.cancelDiscovery();
			return result;
		}
		catch (Throwable e) {
			// any other failure is passed on
			mBluetoothAdapter.cancelDiscovery();
			// Discovery is cancelled on every exit path, including this rethrow of unexpected
			// errors.
			throw e;
		}
		
		// Discovery is cancelled before connect because an ongoing scan slows or disturbs RFCOMM
		// connections.
		mBluetoothAdapter.cancelDiscovery();
		try {
			mmSocket.connect();
			mmInStream = mmSocket.getInputStream();
			mmOutStream = mmSocket.getOutputStream();
			ST_STAUS = 2;
			return 0;
		}catch (IOException error) {
			Log.d(TAG, "btOperation:openport --> connect IOException  " +  error.getMessage());
			// A failed socket is closed so it isn't left open; errors from close are ignored and 3
			// is still returned.
			try {
				mmSocket.close();
			} catch (IOException e) { }
			return result;
		}
	}

	@Override
	public int closeport() {
		int result = 0;
		try {
			mmSocket.close();
			ST_STAUS = 1;
			// Returns 1 on success and 0 if close threw; in that case ST_STAUS keeps its old
			// value.
			result = 1;
		} catch (IOException e) { }		
		return result;
	}

	@Override
	public int sendbuffer(byte[] buffer) {
		int result = 0;
		try {
			mmOutStream.write(buffer, 0, buffer.length);
			// Reports either the full length or 0; a failed write never yields a partial count.
			result = buffer.length;
		} catch (IOException e) {
			Log.d(TAG, "BTO_Write --> error " +  e.getMessage());
		}	
		return result;
	}

	@Override
	public int recvbuffer(byte[] buffer) {
		int result = 0;
		try {
			// Does a single read, which may fill only part of the buffer or return -1 at end of
			// stream; an IOException yields 0.
			result = mmInStream.read(buffer, 0, buffer.length);
		} catch (IOException e) { }
		
		return result;
	}
	
	@Override
	public boolean getLocalAdapter() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
        	ST_STAUS = 0;
        	return false;
        } else {
        	ST_STAUS = 1;
        	return true;
		}			
	}

	/**
	 * Returns an address only when exactly one bonded device has this name. Two paired devices
	 * with the same name give null, as do a missing adapter or no bonded devices.
	 */
	public String GetBTDevicesMAC(String devName) {
		if (null != mBluetoothAdapter) {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				String btAddress = null;
				int deviceNumber = 0;
				for (BluetoothDevice device : pairedDevices) {
					if (device.getName() != null && device.getName().equals(devName)) {
						deviceNumber++;
						btAddress = device.getAddress();	
					}
				}
				if(deviceNumber == 1) 
					return btAddress;
			}
		}
		return null;
	}

	public boolean checkValidMac(String macAddr) {
        // Checks whether the text appears anywhere in the address, not only at its start.
        if(macAddr.contains(pMACAddr)) {
        	return true;
        }
        else
        	return false;
	}

	/**
	 * Stops at the first chunk whose write does not report its full length; the list and comLength
	 * stay untouched, so a later call sends everything again.
	 */
	public boolean sendPage() {
		if(comLength ==0)
			return false;
		
		for(byte[] temp: comList){
			if(sendbuffer(temp) != temp.length)
				return false;
		}
		
		comLength = 0;
		comList.clear();
		return true;
	}

}
