package jp.co.talvito.bcp.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP link to a label printer, used by ComStruct for "TCP://host:port" ports. The worker threads
 * call Send and ReceiveTimer in turn under one lock, so ReceiveTimer never blocks for long.
 */
class SocketCommunication {
    private static final int CONNECT_TIMEOUT = 10000;

    private Socket m_Socket = null;
    private InputStream m_In = null;
    private OutputStream m_Out = null;

    public boolean Open(String address, int port) {
        try {
            m_Socket = new Socket();
            m_Socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            m_Socket.setTcpNoDelay(true);
            m_In = m_Socket.getInputStream();
            m_Out = m_Socket.getOutputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Close();
            return false;
        }
    }

    public void Send(byte[] data) throws IOException {
        if (m_Out == null) {
            throw new IOException("socket not open");
        }
        m_Out.write(data);
        m_Out.flush();
    }

    /**
     * Reads at most length bytes, waiting up to timeout ms (0: only what has arrived). Returns the
     * count read, -1 when nothing arrived in time, and 0 when the printer closed the connection.
     */
    public int ReceiveTimer(byte[] buffer, int length, int timeout) throws IOException {
        if (m_In == null) {
            throw new IOException("socket not open");
        }
        m_Socket.setSoTimeout(Math.max(timeout, 1));
        try {
            int read = m_In.read(buffer, 0, Math.min(length, buffer.length));
            return read < 0 ? 0 : read;
        } catch (SocketTimeoutException e) {
            return -1;
        }
    }

    public void Close() {
        try {
            if (m_Socket != null) {
                m_Socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_Socket = null;
        m_In = null;
        m_Out = null;
    }
}
