/*
 * Base of the device stand-ins in this folder (label printer, POS printer, POS terminal, SATO
 * service, AIOI gateway): a TCP server on 127.0.0.1 that serves one connection at a time on a
 * daemon thread and keeps what it received for whoever started it in-process. stop() closes it.
 * attach serves the far end of a Bluetooth SPP link (an RFCOMM socket's two streams) the same way.
 */
package devices;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DeviceServer {
    private final ServerSocket server;
    private volatile Socket current;
    /** what the device received, one entry a command or frame as each stand-in logs it */
    public final List<String> received = new CopyOnWriteArrayList<>();

    protected DeviceServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    current = socket;
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // connection ended or server stopped
                }
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Handles one connection until the peer closes it. */
    protected abstract void serve(InputStream in, OutputStream out) throws IOException;

    /**
     * Serves one Bluetooth SPP link on a daemon thread with serveLink. A link that breaks ends like
     * one that the host closes.
     */
    public void attach(InputStream fromHost, OutputStream toHost) {
        InputStream link = new FilterInputStream(fromHost) {
            @Override
            public int read() {
                try {
                    return super.read();
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public int read(byte[] b, int off, int len) {
                try {
                    return super.read(b, off, len);
                } catch (IOException e) {
                    return -1;
                }
            }
        };
        Thread thread = new Thread(() -> {
            try {
                serveLink(link, toHost);
            } catch (IOException e) {
                // link ended
            }
        }, getClass().getSimpleName() + " SPP");
        thread.setDaemon(true);
        thread.start();
    }

    /** What the device speaks on Bluetooth SPP: the same as on TCP, unless a stand-in says otherwise. */
    protected void serveLink(InputStream in, OutputStream out) throws IOException {
        serve(in, out);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Drops the connection being served, as a device that goes away. */
    public void disconnect() {
        try {
            if (current != null) {
                current.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        disconnect();
    }

    protected static String port(String[] args, int index) {
        return args.length > index ? args[index] : "0";
    }
}
