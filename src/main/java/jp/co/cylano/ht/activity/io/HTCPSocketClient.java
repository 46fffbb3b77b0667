/*
 * Downloads a data packet with an HTTP GET and strips its framing so that only the payload is
 * left. sendMessage shuts down any earlier client, creates a new DefaultHttpClient and runs the
 * request, storing the response in fields. read must come after it: it drains the response entity
 * into memory and closes the connection. It inflates the body when the packet is flagged as
 * compressed, then leaves in the inherited packages field only the bytes between the 13-byte
 * header and the 1-byte trailer.
 */
package jp.co.cylano.ht.activity.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.utils.DataUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 继承BaseClientImpl 通过HTTP请求获取数据包
 * <p/>
 * 类名：HTCPSocketClient
 */
public class HTCPSocketClient extends BaseClientImpl {

    /**
     * Shared between sendMessage and read; read relies on response having been set by an earlier
     * sendMessage.
     */
    HttpClient client;
    HttpResponse response;
    HttpGet request;

    public HTCPSocketClient(String hostAddr, int port, String type) {
        super(hostAddr, port);
        this.type = type;
    }

    /**
     * @param params 请求URL
     */
    @Override
    public void sendMessage(Object params)
            throws IOException, ClientProtocolException {
        String url = (String) params;

        // Each send builds a new client, so the previous one's connections are released first.
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
        client = new DefaultHttpClient();
        request = new HttpGet(url);
        response = client.execute(request);
    }

    @Override
    public int read() throws IOException {
        int flag = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
        response.getEntity().writeTo(baos);
        // The connection is shut down once the body is buffered, so read can run only once per
        // sendMessage.
        client.getConnectionManager().shutdown();
        packages = baos.toByteArray();
        // Fourteen bytes is the minimum frame: a 13-byte header plus a 1-byte trailer with an
        // empty payload.
        if (packages.length < 14) {
            baos.close();
            throw new IOException("Incomplete package: " + packages.length + " bytes");
        }
        // 第4字节为1时，包头13字节与末尾1字节之间的内容为GZIP压缩数据
        if (packages[3] == 0x01) {
            int length = packages.length;
            // The header is copied unchanged ahead of the inflated body, so the rebuilt packet
            // keeps the same layout as an uncompressed one.
            baosMessage.write(packages, 0, 13);
            byte[] temp = DataUtils.cutFront(packages, 13);
            byte[] temp2 = DataUtils.cutBack(temp, 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(temp2);
            GZIPInputStream gzip = new GZIPInputStream(bais);
            byte[] buf = new byte[1024];
            int num;
            while ((num = gzip.read(buf)) != -1) {
                baosMessage.write(buf, 0, num);
            }
            // The original trailer byte is put back after the inflated body.
            byte[] end = new byte[1];
            end[0] = packages[length - 1];
            baosMessage.write(end);
            byte[] image = baosMessage.toByteArray();
            gzip.close();
            baosMessage.close();
            packages = image;
            // version is set only on the compressed path, from byte 1 of the rebuilt packet.
            version = image[1];
        }
        baos.close();
        // The length check above guarantees at least 14 bytes here, so flag becomes 1 whenever
        // this point is reached.
        if (packages.length != 0) {
            flag = 1;
        }
        // Example: a 20-byte packet gives a 6-byte payload, copied from indexes 13 to 18, so both
        // header and trailer are dropped.
        byte[] xml = new byte[packages.length - 14];
        System.arraycopy(packages, 13, xml, 0, packages.length - 14);
        packages = xml;
        return flag;
    }

}
