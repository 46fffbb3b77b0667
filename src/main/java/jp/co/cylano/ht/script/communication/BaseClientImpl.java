/*
 * Wraps a TCP socket with a connect timeout, a fixed receive buffer, and raw byte sending. connect
 * must run before read or sendMessage, because it is what opens the socket and sets both streams.
 * read fills the shared buffer, which subclasses copy from and assemble into packages, the value
 * getMessage returns.
 */
package jp.co.cylano.ht.script.communication;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class BaseClientImpl {
	protected String address = null;
	protected int port;
	protected long timeout;
	protected Socket socket = null;
	protected OutputStream outputStream;
	protected InputStream inputStream;
	protected int version;
	protected int BUFF_SIZE = 65535;
	protected byte[] buffer = new byte[65549];
	protected byte[] packages;

	public BaseClientImpl(String address, int port, long timeout) {
		this.address = address;
		this.port = port;
		this.timeout = timeout;
	}

	public void close() {
		try {

			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			// The streams are closed before this check, so they are released even if no socket was
			// ever created.
			if (socket == null) {
				return;
			}
			// The socket field is cleared only when it was still open; an already-closed socket
			// keeps its reference.
			if (!socket.isClosed())  {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public int read() throws IOException {
		// Each read overwrites the start of the shared buffer and returns the byte count, or -1 at
		// end of stream, so callers must copy the bytes before reading again.
		int length = inputStream.read(buffer);
		if (length == -1) {
			return -1;
		} else {
			return length;
		}
	}
	
	public void sendMessage(Object objct) throws java.io.IOException {
		if (objct instanceof byte[]) {
			try {
				byte[] bytes = (byte[]) objct;
				
				outputStream.write(bytes);
				outputStream.flush();
				
				// The timeout is applied after sending, so it limits how long the following reads
				// wait for the reply.
				socket.setSoTimeout((int) timeout);
			} catch (IOException e) {
				throw e;
			}
		}
	}
	
	public Object getMessage() {
		return packages;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void connect() throws SocketTimeoutException,IOException{
		
		socket = new Socket();
		try {
			// The same timeout value (milliseconds) limits the connect attempt and, after
			// sendMessage, each read.
			socket.connect(new InetSocketAddress(address, port), (int)timeout);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();

			Log.d("communication", "后台connect");
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

	}

	public int getCurrent() {
		return 0;
	}

	public int getFileSize() {
		return 0;
	}
	
	/**
	 * Combines a high and a low byte into an unsigned 16-bit value.
	 * @param high the high byte
	 * @param low the low byte
	 * @return int
	 */
	protected int getInt(byte high, byte low) {
		// Example: high 0x01 and low (byte) 0xF4 (-12) give 1 * 256 + (256 - 12) = 500.
		int result = 0;
		byte temp1 = high;
		int temp = temp1 < 0 ? 256 + temp1 : temp1;
		result = result + temp * 256;
		temp1 = low;
		temp = temp1 < 0 ? 256 + temp1 : temp1;
		result = result + temp;
		return result;
	}
}
