package rego.PrintLib.PortOperation;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One link to a printer, over Bluetooth SPP or Wi-Fi (TCP). ST_STAUS is 0 without an adapter, 1
 * with an adapter but no connection, and 2 while connected.
 */
public abstract class portOp {
	public int ST_STAUS = 0;
	protected InputStream mmInStream = null;
	protected OutputStream mmOutStream = null;

	/**
	 * Returns 0 once connected, another value on failure.
	 */
	public abstract int openport(String strPortName);

	public abstract int closeport();

	/**
	 * Returns the number of bytes written.
	 */
	public abstract int sendbuffer(byte[] buffer);

	/**
	 * Returns the number of bytes read, or -1 at end of stream.
	 */
	public abstract int recvbuffer(byte[] buffer);

	/**
	 * Looks for the local adapter and sets ST_STAUS to 0 or 1.
	 */
	public abstract boolean getLocalAdapter();
}
