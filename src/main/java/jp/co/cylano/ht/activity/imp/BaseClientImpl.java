/*
 * Base socket client holding one Socket with its streams, plus the state used to number requests
 * and keep pages. setSocket attaches a connection, sendMessage writes raw byte arrays, read()
 * fills the shared buffer, and close tears everything down unless the client is keep-alive TCP.
 * Two wrapping counters supply a two-byte request number (getRI, getRIByte) and a one-byte ID, and
 * each counter can be stepped back. packages holds the current page, which cachePage can keep for
 * retry or for closing and parserVersion can rewrite.
 */
package jp.co.cylano.ht.activity.imp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cylano.ht.activity.interf.BaseClient;
import jp.co.cylano.ht.activity.io.FileDownLoad;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.io.parser.DataParserControl;
import jp.co.cylano.utils.AES;

public class BaseClientImpl implements BaseClient {
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected Socket socket;
    protected String type;
    protected int BUFF_SIZE = 65535;
    protected int version;
    protected byte[] packages;
    protected String address = null;
    protected boolean runSign = true;
    protected int port = 0;
    /**
     * Sized once at construction to 65535 + 14 = 65549 bytes; changing BUFF_SIZE later doesn't
     * resize it.
     */
    protected byte[] buffer = new byte[BUFF_SIZE + 14];
    protected byte[] cachePackages = null;
    protected byte[] closeCachePackages = null;
    protected boolean keepAlive;
    protected AES aes = SocketClient.getInstall().getAes();
    public AtomicInteger id = new AtomicInteger();
    public AtomicInteger _RI = new AtomicInteger();

    public BaseClientImpl(String address, int port) {
        this.socket = null;
        this.address = address;
        this.port = port;
    }

    public boolean isRunSign() {
        return runSign;
    }

    public void setRunSign(boolean runSign) {
        this.runSign = runSign;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Keep-alive TCP clients are left open. Otherwise output, input and socket are closed in that
     * order and socket is cleared; if a close throws, the exception is only printed and socket
     * stays set.
     */
    @Override
    public void close() {
        try {
            if (socket == null) {
                return;
            }
            if ("TCP".equalsIgnoreCase(type) && keepAlive) {
                return;
            }
            if (!socket.isClosed()) {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    /**
     * Needs setSocket first. Reads into buffer from index 0 and returns the count, or -1 at end of
     * stream; the next read overwrites those bytes.
     */
    @Override
    public int read() throws IOException {
        int read = inputStream.read(buffer);
        if (read == -1) {
            return -1;
        }
        return read;
    }

    @Override
    public int read(boolean position) throws IOException {
        return 0;
    }


    /**
     * Only byte arrays are written and flushed; other objects, including null, are silently
     * ignored.
     */
    @Override
    public void sendMessage(Object obj) throws UnknownHostException, IOException {
        if (obj instanceof byte[]) {
            byte[] msg = (byte[]) obj;
            outputStream.write(msg);
            outputStream.flush();
        }
    }

    /**
     * An IOException is only printed, so a stream not yet fetched keeps its earlier value.
     */
    @Override
    public void setSocket(Socket socket) {
        this.socket = socket;
        try {
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getMessage() {
        return packages;
    }

    @Override
    public FileDownLoad getFileDownLoad() {
        return null;
    }

    /**
     * false advances the counter and wraps after 65535 to 0; true returns the current value
     * unchanged.
     */
    @Override
    public int getRI(boolean position) {
        if (!position) {
            _RI.incrementAndGet();
            if (_RI.get() > 65535) {
                _RI.set(0);
            }
            return _RI.get();
        }
        return _RI.get();
    }

    /**
     * Big-endian split of the request number: 300 gives {1, 44}, and getInt reverses it.
     */
    @Override
    public byte[] getRIByte(boolean position) {
        byte[] ris = new byte[2];
        int ri = getRI(position);
        ris[0] = (byte) (ri / 256);
        ris[1] = (byte) (ri % 256);
        return ris;
    }

    /**
     * Yields 1…255, then 0; the byte cast turns 255 into -1 (0xFF).
     */
    @Override
    public byte getID() {

        id.incrementAndGet();
        if (id.get() > 255) {
            id.set(0);
        }
        return (byte) id.get();
    }


    @Override
    public String getSocketType() {
        return type;
    }

    @Override
    public void isFile(FileDownLoad fileDownLoad) {

    }

    /**
     * The version field itself is left unchanged.
     */
    public void parserVersion(int version) {
        DataParserControl dataParserControl = new DataParserControl();
        byte[] bytes = dataParserControl.parser(version,
                packages);
        packages = bytes;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public byte[] getRetryMessage() {
        return cachePackages;
    }

    /**
     * Returns null when no close snapshot exists. A non-empty snapshot is restored into packages;
     * an empty one is replaced by the current packages, and that array is returned.
     */
    @Override
    public byte[] getCloseMessage() {

        if (closeCachePackages != null) {
            if (closeCachePackages.length != 0) {
                packages = closeCachePackages;
            } else {
                closeCachePackages = packages;
            }
            return closeCachePackages;
        }
        return closeCachePackages;

    }

    /**
     * Any value other than 1 or 2 does nothing; the snapshot shares the packages array rather than
     * copying it.
     */
    @Override
    public void cachePage(int address) {
        // 1: cache for retry, 2: cache for closing
        switch (address) {
            case 1:
                cachePage();
                break;
            case 2:
                closeCachePackages = packages;
                break;
        }
    }

    /**
     * There is no wrap here: from 0 this gives -1, and the next getRI(false) returns 0.
     */
    @Override
    public void reduceRI() {
        _RI.decrementAndGet();
    }

    @Override
    public void reduceID() {
        id.decrementAndGet();
    }

    @Override
    public void cachePage() {
        cachePackages = packages;
    }

    @Override
    public void isKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public int getCurrent() {
        return 0;
    }

    @Override
    public int getFileSize() {
        return 0;
    }

    /**
     * Reads both bytes as unsigned, high byte first: 0xFF and 16 give 255 × 256 + 16 = 65296.
     */
    protected int getInt(byte hight,byte low){
        int ri = 0;
        int hightInt = hight;
        int lowInt = low;
        ri += hightInt < 0 ? hightInt+256 : hightInt;
        ri *= 256;
        ri += lowInt < 0 ? lowInt+256 : lowInt;
        return ri;
    }
}
