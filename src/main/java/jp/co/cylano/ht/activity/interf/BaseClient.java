/*
 * Client contract that the connection code works through: sending and reading messages, holding
 * the socket, address, port and type, and numbering requests with a two-byte RI and a one-byte ID
 * that can both be stepped back. It also caches the current page for retry or for closing.
 * BaseClientImpl is the implementation shown.
 */
package jp.co.cylano.ht.activity.interf;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import jp.co.cylano.ht.activity.io.FileDownLoad;

import org.apache.http.client.ClientProtocolException;

public interface BaseClient {

    public void sendMessage(Object obj) throws UnknownHostException, IOException, ClientProtocolException;

    public void close();

    public Object getMessage();

    public int getPort();
    public int getVersion();

    public void setPort(int port);

    public String getSocketType();

    public void setAddress(String address);

    public String getAddress();

    public void setSocket(Socket socket);

    public Socket getSocket();

    public int read() throws IOException;

    public int read(boolean isFilter) throws IOException;

    public FileDownLoad getFileDownLoad();

    public void isFile(FileDownLoad fileDownLoad);

    public int getCurrent();

    public int getFileSize();

    public byte[] getRIByte(boolean filter);

    /**
     * In BaseClientImpl, false advances the counter and true only reads it.
     */
    public int getRI(boolean filter);

    public byte getID();

    /**
     * ri-1
     */
    public void reduceRI();

    /**
     * ID-1
     */
    public void reduceID();

    /**
     * page cached for closing the connection
     */
    public byte[] getCloseMessage();

    /**
     * page information,retry page
     */
    public byte[] getRetryMessage();

    /**
     * cache page
     *
     * @param type
     */
    public void cachePage(int type);

    public void cachePage();

    /**
     * In BaseClientImpl, this decides whether close() leaves a TCP connection open.
     */
    public void isKeepAlive(boolean isKeepAlive);
}
