/*
 * Background thread that drives a line-based, FTP-style control connection to the address held by
 * SocketClient, on the command port taken from the activity's download entity. It logs in, sets
 * binary type, asks for passive mode and sends APPLEN for the file. Once the server answers with a
 * NUL-terminated line that doesn't start with "0", it starts the download through SocketClient and
 * sends RETR. Connection and I/O failures reach the activity as sendtoHander(-3) and error replies
 * as -2. The finally block closes everything when run ends.
 */
package jp.co.cylano.ht.activity.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import jp.co.cylano.ht.activity.logicactivity.MessageActivity;

public class CMDClient extends Thread {
    /**
     * Set whenever initSocket or run reports a connection or I/O failure.
     */
    private boolean socketERROR = false;
    private int cmdPort;
    private String ip;
    public PrintWriter outputStream;
    public BufferedReader inputStream;
    public Socket socket;
    /**
     * Loop flag. stopCMD and sendQUIT clear it, so the read loop ends and a socket error caused by
     * closing is not reported.
     */
    boolean isRun = true;
    private MessageActivity activity;

    public CMDClient(MessageActivity activity) {
        this.activity = activity;
        this.ip = SocketClient.getInstall().getAddress();
        this.cmdPort = activity.getDownLoadEntity().getCmdPort();
    }

    public boolean isSocketERROR() {
        return socketERROR;
    }

    public void setSocketERROR(boolean socketERROR) {
        this.socketERROR = socketERROR;
    }

    public void initSocket() {
        // On failure socket stays null, which makes run return early after the -3 report here.
        try {
            socket = new Socket(ip, cmdPort);
        } catch (UnknownHostException e) {
            setSocketERROR(true);
            activity.sendtoHander(-3);
        } catch (IOException e) {
            setSocketERROR(true);
            activity.sendtoHander(-3);
        }
    }

    public void run() {

        try {
            initSocket();
            if (socket == null) {
                return;
            }

            // Posted to the activity's handler, so the dialog is updated on that handler's thread
            // rather than this one.
            activity.handler.post(new Runnable() {
                public void run() {
                    activity.updateDialog();
                }
            });
            System.out.println(socket.getLocalSocketAddress());
            outputStream = new PrintWriter(socket.getOutputStream());
            outputStream.println("USER btclient");
            outputStream.flush();
            inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String str = "";
            // Each reply line is matched by its leading code. A null line (stream closed) or an
            // empty line ends the loop without any report, and unlisted codes such as 220 are read
            // past.
            while (isRun) {
                str = inputStream.readLine();
                System.out.println("str:" + str);
                if (str == null || str.equals("")) {
                    break;
                }
                if (str.startsWith("220")) {
                } else if (str.startsWith("331")) {
                    outputStream.println("PASS PASSWORD_PLACEHOLDER");
                    outputStream.flush();
                } else if (str.startsWith("230")) {
                    outputStream.println("TYPE I");
                    outputStream.flush();
                } else if (str.startsWith("200")) {
                    outputStream.println("PASV");
                    outputStream.flush();
                } else if (str.startsWith("250")) {
                    outputStream.println("APPLEN " + activity.getDownLoadEntity().getFileName());
                    outputStream.flush();
                } else if (str.endsWith("\0")) {
                    if (!str.startsWith("0")) {
                        SocketClient.getInstall().loadDownConfig(activity);
                        SocketClient.getInstall().download();
                        outputStream.println("RETR " + activity.getDownLoadEntity().getFileName());
                        outputStream.flush();
                    } else {
                        activity.sendtoHander(-2);
                        break;
                    }
                } else if (str.startsWith("226")) {
                    // 226 is answered with QUIT, and the loop then waits for 221 to end.
                    outputStream.println("QUIT");
                    outputStream.flush();
                } else if (str.startsWith("221")) {
                    break;
                } else if (str.startsWith("500") || str.startsWith("501") || str.startsWith("504") || str.startsWith("550") || str.startsWith("451")) {//500 | 501 | 504 | 550 | 451
                    activity.sendtoHander(-2);
                    break;
                }
            }
        } catch (SocketException e) {
            setSocketERROR(true);
            // A socket error after stopCMD or sendQUIT has cleared isRun is expected and is not
            // reported.
            if (isRun) {
                activity.sendtoHander(-2);
            }
        } catch (SocketTimeoutException e) {
            setSocketERROR(true);
            activity.sendtoHander(-3);

        } catch (IOException e) {
            setSocketERROR(true);
            activity.sendtoHander(-3);

        } finally {
            stopCMD();
        }
    }

    public void stopCMD() {
        isRun = false;
        close();
    }

    /**
     * Closes output, input, then socket; only socket is nulled, and an IOException from the reader
     * skips the socket close.
     */
    public void close() {
        try {
            if (outputStream != null)
                outputStream.close();
            if (inputStream != null)
                inputStream.close();
            if (socket != null) {
                System.out.println(socket.getLocalSocketAddress());
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isRun first, so the loop stops after reading the server's reply. outputStream must
     * already exist, which means run must already have sent USER.
     */
    public void sendQUIT() {
        isRun = false;
        outputStream.println("QUIT");
        outputStream.flush();

    }

}
