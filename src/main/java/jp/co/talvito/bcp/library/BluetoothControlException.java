/*
 * Checked exception used to report adapter, connect, stream and write failures of the Bluetooth
 * link. Each constructor forwards directly to Exception.
 */
package jp.co.talvito.bcp.library;

public class BluetoothControlException	extends Exception {
	private static final long serialVersionUID = 1L;

	public BluetoothControlException() {
		super();
	}

	public BluetoothControlException(String message) {
		super(message);
	}

	public BluetoothControlException(Throwable cause) {
		super(cause);
	}

	public BluetoothControlException(String message, Throwable cause) {
		super(message, cause);
	}
}
