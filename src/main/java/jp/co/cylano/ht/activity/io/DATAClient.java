/*
 * Background thread that downloads one file over a separate data socket and tells the server when
 * the transfer starts and when it succeeds. run sends a "_ft=start" request through SocketClient
 * and opens the data port from the activity's download entity. It then streams the bytes into the
 * preference-configured download directory and finally sends "_ft=success". Progress reaches the
 * activity as sendtoHander(0) at the start, 1 after each chunk and 2 on completion. Failures send
 * -3 unless the activity's client already flags a socket error.
 */
package jp.co.cylano.ht.activity.io;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import jp.co.cylano.ht.activity.logicactivity.MessageActivity;

public class DATAClient extends Thread implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
    InputStream dataInputStream = null;
    FileOutputStream fileOutputStream = null;
    Socket dataSocket = null;
    private String ip;
    private int dataPort;
    /**
     * Holds the download directory until run appends the file name; after that it holds the full
     * file path.
     */
    private String path = "";
    MessageActivity activity;
    private int currentSize;//当前下载大小
    /**
     * setRun(false) clears this to stop the copy loop, and then no completion report (2) is sent.
     */
    private boolean run = true;
    private int fileSize;
    private String fileName;

    public DATAClient(MessageActivity activity) {
        this.activity = activity;
        this.ip = SocketClient.getInstall().getAddress();
        this.dataPort = activity.getDownLoadEntity().getDataPort();
        this.fileSize = activity.getDownLoadEntity().getFileSize();
        this.fileName = activity.getDownLoadEntity().getFileName();
    }

    public String getPath() {
        return path;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public void run() {
        // The directory is used as a plain prefix for the file name, so it is expected to end with
        // a separator.
        SharedPreferences se = activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        path = se.getString("file_download", Environment.getExternalStorageDirectory().getPath() + "/htClient/");
        dataSocket = null;
        dataInputStream = null;
        fileOutputStream = null;

        // The start notice goes through the shared SocketClient, which is closed right after
        // whether or not sending failed. A failure ends run before the data socket is opened.
        SocketClient.getInstall().setAddURL("&_cv=" + SocketClient.getInstall().get_cv() + "&_ft=start");
        SocketClient.getInstall().setRequestParam(null, false);
        try {
            SocketClient.getInstall().sendMessage();

        } catch (IOException e) {
            if (!activity.getClient().isSocketERROR())
                activity.sendtoHander(-3);
            return;
        } finally {
            SocketClient.getInstall().close();
        }
        try {
            dataSocket = new Socket(ip, dataPort);
            // Reads use SocketClient's timeout. A stalled server ends in SocketTimeoutException,
            // which is caught as an IOException and reported as -3.
            dataSocket.setSoTimeout(SocketClient.getInstall().getTimeout());
            dataInputStream = dataSocket.getInputStream();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            String baseDir = path;
            path = path + fileName;
            file = new File(path);
            // Rejects names that resolve outside the directory, such as "../x", before anything is
            // created or written.
            if (!isInsideDownloadDir(baseDir, file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(path);
            byte[] buffer = new byte[2048];
            currentSize = 0;
            activity.sendtoHander(0);
            // Stops at end of stream or once more than fileSize bytes have arrived. For example,
            // with fileSize 4096 the loop still reads once more after two full 2048-byte chunks
            // and normally gets -1.
            while ((currentSize <= fileSize) && (run)) {
                int i = dataInputStream.read(buffer);
                if (i == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, i);
                currentSize += i;
                activity.sendtoHander(1);
            }
            if (run)
                activity.sendtoHander(2);
        } catch (UnknownHostException e) {
            if (!activity.getClient().isSocketERROR())
                activity.sendtoHander(-3);
            return;
        } catch (IOException e) {
            if (!activity.getClient().isSocketERROR())
                activity.sendtoHander(-3);
            return;
        } finally {
            // Closes the file and the data socket on every path, including the early returns in
            // the catch blocks.
            close();
        }
        // Reached only when the copy ended without an exception, including a stop via
        // setRun(false).
        SocketClient.getInstall().setAddURL("&_cv=" + SocketClient.getInstall().get_cv() + "&_ft=success");
        SocketClient.getInstall().setRequestParam(null, false);
        try {
            SocketClient.getInstall().sendMessage();
        } catch (IOException e) {
            if (!activity.getClient().isSocketERROR())
                activity.sendtoHander(-3);
            return;
        } finally {
            SocketClient.getInstall().close();
        }

    }

    /**
     * With a trailing separator, baseDir itself is the root. Without one, path + fileName only
     * extends the last name (".../htClient" + "a" = ".../htClienta"), so its parent is used
     * instead. Both sides are canonicalised, which resolves "..". The root gets a trailing
     * separator, so ".../htClientX" cannot pass as being inside ".../htClient/".
     */
    private static boolean isInsideDownloadDir(String baseDir, File target) throws IOException {
        File dir = new File(baseDir);
        if (!(baseDir.endsWith("/") || baseDir.endsWith(File.separator))) {
            dir = dir.getAbsoluteFile().getParentFile();
            if (dir == null) {
                return false;
            }
        }
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return target.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * The fields are not cleared, and an IOException from one close skips the closes after it.
     */
    public void close() {
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (dataInputStream != null) {
                dataInputStream.close();
            }

            if (dataSocket != null) {
                dataSocket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
