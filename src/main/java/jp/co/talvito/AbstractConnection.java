package jp.co.talvito;

/**
 * Abstract device connection
 *
 */
abstract class AbstractConnection {

	/** Set the event (change listener) of connService event */
	public abstract void setListener(ConnectionListener listener);

	/** Connect to the device specified by id.
	 * @param id ID of the device to connect
	 * @return Return true when it connects to a device.
	 * Return false when fails to connect to a device.
	 */
	public abstract boolean connect(String id);

	/** Disconnect from the device */
	public abstract void dissconnect();

	/**
	 * Get the status of connection to the device
	 * @return status of connection [STATE_NONE, STATE_CONNECTING or STATE_CONNECTED]
	 */
	public abstract int getState();

	/**Send data to the device.
	 * @param array Data to send
	 * @param size Size of data to send
	 * @return Return true when send succeeded.
	 * Return false when send failed.
	 */
	public abstract boolean write(byte[] array, int size);
}
