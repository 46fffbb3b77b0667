/*
 * Fetches one remote file through the shared SocketClient singleton and saves it to savePath. run
 * creates the parent directory, sets the client up for a file request, sends the path and reads
 * the reply under a socket timeout. It writes the bytes unless compare recognises the reply as a
 * header-marked packet. It returns 1 when the file is written and -1 otherwise, and the client is
 * closed in every case.
 */
package jp.co.cylano.ht.activity.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

/**
 * 类名：ImageRemoteDown
 */
public class ImageRemoteDown extends FileDownLoad {

    String savePath;

    public ImageRemoteDown(String remotePath, String savePath) {
        path = remotePath;
        this.savePath = savePath;
    }

    @Override
    public int run() {
        try {
            // Rebuilds the directory part of savePath by dropping the last "/"-separated segment;
            // for example "a/b/c.png" gives "a/b".
            String pathss[] = savePath.split("/");
            String paths = "";
            for (int i = 0; i < pathss.length - 1; i++) {
                paths += (i == 0 ? "" : "/") + pathss[i];
            }
            File file = new File(paths);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The client is set up before the request parameters are set and the message is sent.
            SocketClient.getInstall().getClient().cachePage(2);
            SocketClient.getInstall().getClient().isFile(this);
            SocketClient.getInstall().setRequestParam(path, false);
            sendMessage();
            // The timeout is applied after the send, so it limits only the blocking read that
            // follows.
            SocketClient.getInstall().getClient().getSocket().setSoTimeout(timeout);
            int flag = read();
            if (flag == 1) {
                byte[] packages = (byte[]) SocketClient.getInstall().getClient().getMessage();
                // A reply starting 0D 0A 01 is not written to disk, and this branch returns -1
                // without calling hander.
                if (!compare(packages)) {
                    FileOutputStream out = new FileOutputStream(
                            savePath, false);
                    try {
                        out.write(packages);
                    } finally {
                        out.close();
                    }
                    // Success is reported with code 3 and every failure with -1; hander does
                    // nothing in this class, so only the return value carries the result.
                    hander(3);
                    return 1;
                } else {
                    return -1;
                }
            } else {
                hander(-1);
                return -1;
            }
        } catch (UnknownHostException e) {
            hander(-1);
            return -1;
        } catch (ClientProtocolException e) {
            hander(-1);
            return -1;
        } catch (IOException e) {
            hander(-1);
            e.printStackTrace();
            return -1;
        } finally {
            // Runs on every path, including the early returns and caught exceptions, so the shared
            // client is always closed after one download.
            SocketClient.getInstall().close();
        }

    }

    @Override
    public void hander(int what) {

    }

    @Override
    public boolean compare(byte[] packages) {
        boolean isFile = false;
        // Replies of three bytes or fewer are never treated as the marked packet, so they are
        // written as file content.
        if (packages.length > 2) {
            if (packages[0] == (byte) 0x0D && packages[1] == (byte) 0x0A) {   // 判断包头是否为0d0a01
                if (packages[2] == 1) {
                    isFile = true;
                }
            }
        }
        return isFile;
    }

}
