/*
 * Sends script-driven requests to a server over a TCP client or over HTTP, and reports each
 * outcome to a JSCommunication callback posted on the activity's handler. dataRequest and
 * dataRequestFromHttp each make a fresh Communication and start a thread on its
 * communicationRunnable or httpCommRunnable, which fill that instance's result and data.
 * uploadRequest queues an UploadRunnable on this instance's single-thread executor, so uploads
 * from one instance run one after another. The TCP paths encode the request in the code page
 * reported by SocketClient, may AES-encrypt it, cut it into Config.BUFF_SIZE packets and read one
 * reply. parse turns that reply into a data string or a status code.
 */
package jp.co.cylano.ht.script.colorbit;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.DatasetEntity;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.UploadEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.io.data.Config;
import jp.co.cylano.ht.activity.io.data.TCPSendPacket;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.script.communication.BaseClientImpl;
import jp.co.cylano.ht.script.communication.CommunicationClient;
import jp.co.cylano.ht.script.utils.JSCommunication;
import jp.co.cylano.utils.AES;
import jp.co.cylano.utils.ParseXml;

public class Communication {

    ActivityDataMethodImpl activity;
    JSCommunication jSCommunication;
    private String fileName;
    /**
     * Status handed to the callback: 0 on success, -1 on socket timeout, -2 on other I/O failure,
     * 1 to 12 from a recognised message page in parse, or a non-200 HTTP status code.
     */
    int result = 0;
    /**
     * Payload handed to the callback. parse or httpCommRunnable fills it, and it is set back to ""
     * after delivery.
     */
    String data;
    String url;
    String src;
    /**
     * Its low 8 bits become the id byte of every TCP packet, and UploadRunnable reads it through
     * Communication.this as well.
     */
    int _ri;
    /**
     * Each Communication has its own executor, so ordering holds only among uploads queued on the
     * same instance.
     */
    private ExecutorService singleThread = Executors.newSingleThreadExecutor();
    String TAG = "JSCommunication";

    /**
     * Leaves activity and jSCommunication null. The runnables need activity set, because their
     * finally blocks post through activity.hander.
     */
    public Communication() {

    }

    public Communication(ActivityDataMethodImpl activityJS, JSCommunication jsCommunication) {
        this.activity = activityJS;
        this.jSCommunication = jsCommunication;
    }


    /**
     * Connects, builds and encodes the request, optionally encrypts it, sends it as numbered
     * packets, reads one reply and hands it to parse. The finally block closes the client and
     * posts the callback.
     */
    Runnable communicationRunnable = new Runnable() {
        @Override
        public void run() {
            BaseClientImpl bc = null;
            try {
                // Reset so that a status left by an earlier run on this instance is not reported
                // again.
                result = 0;
                bc = new CommunicationClient(SocketClient.getInstall()
                        .getAddress(), SocketClient.getInstall().getPort(),
                        SocketClient.getInstall().getTimeout());
                bc.connect();

                StringBuffer gatherData = new StringBuffer();
                SocketClient.getInstall().setIncrement(false);
                String requestURL = SocketClient.getInstall().packagesDataForHTCP(gatherData, url);
                Log.v(TAG, "requestURL:" + requestURL);
                // Turns the request string into bytes using the charset chosen from the code-page
                // string, as enCodeURL maps it.
                byte[] datas = enCodeURL(SocketClient.getInstall().get_cp(), requestURL);


                if (SocketClient.getInstall().getIsAes() == 1) {
                    // The buffer is the input length rounded up to the next multiple of 16, plus
                    // one byte. For example, 20 bytes gives 19/16*16+16+1 = 33, and 16 bytes gives
                    // 17. The encrypted form replaces the plain request only when encrypt reports
                    // success. On failure the callback gets -2.
                    byte[] bytesAes = new byte[(datas.length - 1) / 16 * 16 + 16 + 1];
                    AES baseaes = new AES();
                    boolean aes = baseaes.encrypt(datas, bytesAes);
                    if (!aes) {
                        throw new IOException();
                    } else datas = bytesAes;

                }


                // split the request into packets of at most 65535 bytes
                int total = datas.length / Config.BUFF_SIZE + 1;
                // total is length / BUFF_SIZE + 1 and only the last packet is shorter. For
                // example, 2.5 × BUFF_SIZE bytes gives 3 packets with a half-size last one. An
                // exact multiple, 2 × BUFF_SIZE, gives 3 packets with a last one of length 0.
                // index and total are sent as single bytes.
                for (int index = 1; index <= total; index++) {
                    int length = 0;
                    if (total == index) {
                        length = datas.length - Config.BUFF_SIZE * (total - 1);
                    } else {
                        length = Config.BUFF_SIZE;
                    }
                    byte[] sData = new byte[length];
                    System.arraycopy(datas, Config.BUFF_SIZE * (index - 1), sData,
                            0, length);

                    byte[] ri = SocketClient.getInstall().getClient().getRIByte(true);
                    byte id = (byte) Communication.this._ri;
                    TCPSendPacket sp = new TCPSendPacket();
                    sp.setCurrent((byte) index);
                    sp.setTotal((byte) total);
                    sp.setId(id);
                    sp.setAck((byte) 2);
                    sp.setReserveWork((byte) 0x01);
                    // The flag byte is the bitwise OR of the AES and compression settings, so the
                    // receiver sees both in one field.
                    sp.setAes((byte) (SocketClient.getInstall().getIsAes() | SocketClient.getInstall().getIsCompresstion()));
                    sp.setData(sData);
                    sp.setRI(ri);
                    // The packet length is split into two bytes. For example, 1000 becomes high 3
                    // and low 232, since 3 × 256 + 232 = 1000.
                    sp.setLengthHigh((byte) (length / 256));
                    sp.setLengthLow((byte) (length % 256));
                    bc.sendMessage(sp.toArray());
                }


                // A read result below 1 is treated as an I/O failure and reported as -2.
                if (bc.read() < 1) throw new IOException();
                Log.d("communication", "后台2");

                byte[] buff = (byte[]) bc.getMessage();
                // parse may overwrite result with a code from 1 to 12 and fill data before the
                // callback is posted.
                parse(buff);

            } catch (SocketTimeoutException e) {

                e.printStackTrace();

                // This catch must come before the IOException one, because SocketTimeoutException
                // is a subclass of IOException.
                result = -1;

            } catch (IOException e) {
                e.printStackTrace();

                result = -2;
            } finally {
                if (bc != null) {
                    bc.close();

                }


                // The callback is posted to the activity's handler so it runs there rather than on
                // this worker thread. It runs on success, on failure and after an early return.
                // data is cleared once delivered.
                activity.hander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jSCommunication != null) {
                            jSCommunication.finishedCallBack(result, data);
                            data = "";
                        }
                    }
                });
            }

        }
    };


    /**
     * Returns at once, and the outcome arrives only through the callback. _ri is not copied, so
     * the new instance sends the field default 0 as packet id.
     */
    public void dataRequest(String requestURL) {
        // Each request runs on a Communication of its own, so no other request shares its url,
        // result or data.
        Communication request = new Communication(activity, jSCommunication);
        request.url = requestURL;
        Log.d("communication", "后台1");
        // Uses a new raw thread for every call, so these requests can overlap one another.
        new Thread(request.communicationRunnable).start();

    }


    /**
     * Maps a Windows code-page number string to a Java charset, and any other value falls back to
     * MS932. For example, "936" gives GBK and "65001" gives UTF-8. Throws
     * UnsupportedEncodingException if the platform lacks that charset.
     */
    public byte[] enCodeURL(String type, String request) throws UnsupportedEncodingException {
        String encoding = "MS932";
        if (type.equalsIgnoreCase("936")) {
            encoding = "GBK";
        } else if (type.equalsIgnoreCase("932")) {
            encoding = "MS932";
        } else if (type.equalsIgnoreCase("950")) {
            encoding = "BIG5";
        } else if (type.equalsIgnoreCase("65001")) {
            encoding = "UTF-8";
        }


        return request.getBytes(encoding);
    }

    /**
     * Parses the reply with ParseXml in "tcp" mode using SocketClient's code, then walks its
     * components in order. Datasets with a non-empty name and value each overwrite data, so the
     * last one wins. The first message whose text matches a known resource string sets result and
     * ends the walk.
     */
    public void parse(byte[] buff) {
        ParseXml parse = new ParseXml(buff, "tcp",
                SocketClient.getInstall().getCode(),
                activity);

        for (Components component : parse.getPageData().getComponentsList()) {
            if (component instanceof DatasetEntity) {
                DatasetEntity ds = (DatasetEntity) component;
                if (ds.getName() == null || ds.getName().equals("")) {
                    continue;
                }

                if (ds.getValue() == null || ds.getValue().equals("")) {
                    continue;
                }

                // Name and value are inserted as they are. For example, name "a" and value "b"
                // give {"name":"a","value":"b"}.
                data = "{\"name\":\"" + ds.getName() + "\",\"value\":\"" + ds.getValue() + "\"}";

            } else if (component instanceof MessageEntity) {

                MessageEntity me = (MessageEntity) component;
                // Matching is by exact equality with the localized resource text. For example, a
                // message equal to parse_error_page sets result 1, and components after it are not
                // examined.
                if (me.getValue().equals(activity.getResources().getString(
                        R.string.parse_error_page))) {
                    result = 1;
                    activity.getResources().getString(
                            R.string.parse_error_page);

                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.application_exception_page))) {
                    result = 2;
                    activity.getResources().getString(
                            R.string.application_exception_page);
                } else if (me.getValue()
                        .equals(activity
                                .getResources()
                                .getString(
                                        R.string.buffsize_exception_page))) {
                    result = 3;
                    activity.getResources().getString(
                            R.string.buffsize_exception_page);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.webserver_timeout_page))) {
                    result = 4;
                    activity.getResources().getString(
                            R.string.webserver_timeout_page);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.si_repeat_page))) {
                    result = 5;
                    activity.getResources().getString(
                            R.string.si_repeat_page);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.ui_repeat_page))) {
                    result = 6;
                    activity.getResources().getString(
                            R.string.ui_repeat_page);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.connection_limit_page))) {
                    result = 7;
                    activity.getResources().getString(
                            R.string.connection_limit_page);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.webserver_error_page))) {
                    result = 8;
                    activity.getResources().getString(
                            R.string.webserver_error_page);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.internet_forbidden))) {
                    result = 9;
                    activity.getResources().getString(
                            R.string.internet_forbidden);
                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.file_notfound_page))) {
                    result = 10;
                    activity.getResources().getString(
                            R.string.file_notfound_page);

                } else if (me.getValue().equals(
                        activity.getResources().getString(
                                R.string.hyway_error))) {
                    result = 11;
                    activity.getResources().getString(
                            R.string.hyway_error);

                }
                else if (me.getValue()
                        .equals(activity.getResources().getString(R.string.cache_empty)))
                {
                    result = 12;
                    activity.getResources().getString(
                            R.string.cache_empty);

                } else {
                    // An unrecognised message leaves result unchanged and the walk goes on to the
                    // next component.
                    continue;
                }

                // Reached only after a match, so the first recognised message decides the code.
                break;
            }

        }

    }




    /**
     * Fetches url with HttpURLConnection's default request. A 200 body becomes data, decoded as
     * UTF-8. Any other status becomes result, and data keeps its prior value, which is null on a
     * fresh instance. I/O failures give -2.
     */
    Runnable httpCommRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            try {
                result = 0;
                // A malformed URL throws MalformedURLException, an IOException, so it is reported
                // as -2.
                URL url2 = new URL(url.trim());
                conn = (HttpURLConnection) url2.openConnection();
                // getResponseCode performs the connection and the request, so failures surface
                // here as IOException.
                int responseCode = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK
                        == responseCode) {
                    is = conn.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    while (-1 != (len = is.read(buffer))) {
                        baos.write(buffer, 0, len);
                        baos.flush();
                    }
                    data = baos.toString("utf-8");
                } else {
                    result = responseCode;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = -2;
            } finally {
                // Disconnects before closing the streams. A failure while closing is only logged
                // and does not change result.
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                activity.hander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jSCommunication != null) {
                            jSCommunication.finishedCallBack(result, data);
                            data = "";
                        }
                    }
                });

            }


        }
    };


    /**
     * Each call starts a new thread on a Communication of its own, as dataRequest does.
     */
    public void dataRequestFromHttp(String requestURL) {
        Communication request = new Communication(activity, jSCommunication);
        request.url = requestURL;
        new Thread(request.httpCommRunnable).start();

    }


    /**
     * Submits to this instance's executor rather than a new Communication, so uploads queued here
     * run in submission order. The callback goes to this instance's jSCommunication.
     */
    public synchronized void uploadRequest(String url, String src, String fileName) {

        singleThread.execute(new UploadRunnable(url, src, fileName));
    }


    /**
     * Sends a request followed by file contents over TCP. It keeps its own result and data so that
     * queued uploads do not overwrite each other's status.
     */
    class UploadRunnable implements Runnable {

        private String url;
        private String src;
        private String fileName;
        // Each upload keeps its own status and data for its callback.
        private int result = 0;
        private String data;


        /**
         * One serialized UploadEntity per file, filled by readFile and appended after the request
         * bytes.
         */
        private List<byte[]> list = new ArrayList<>();

        public UploadRunnable(String requestURL, String src, String fileName) {
            this.url = requestURL;
            this.src = src;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            BaseClientImpl bc = null;
            try {
                result = 0;
                // Cleared so that running the same runnable again does not resend files from the
                // earlier run.
                list.clear();
                bc = new CommunicationClient(SocketClient.getInstall()
                        .getAddress(), SocketClient.getInstall().getPort(),
                        SocketClient.getInstall().getTimeout());
                bc.connect();

                StringBuffer gatherData = new StringBuffer();
                SocketClient.getInstall().setIncrement(false);
                String requestURL = SocketClient.getInstall().packagesDataForHTCP(gatherData, url);
                Log.v(TAG, "requestURL:" + requestURL);
                byte[] datas = enCodeURL(SocketClient.getInstall().get_cp(), requestURL);

                // A null or empty src skips reading, so list stays empty.
                if (!TextUtils.isEmpty(src)) {
                    readFile();
                }

                if (list.size() > 0) {
                    // request length header, request, then every file entity
                    byte[] headLength = ByteMothedFactory.conversionToByte(datas.length);
                    byte[] newData = ByteMothedFactory.addByteArray(headLength, datas);
                    for (byte[] up : list) {
                        newData = ByteMothedFactory.addByteArray(newData, up);
                    }

                    datas = newData;
                } else {
                    // With no files nothing is sent. The finally block still closes the client and
                    // posts the callback with result 0 and data unset.
                    return;
                }


                if (SocketClient.getInstall().getIsAes() == 1) {
                    // Same sizing as in communicationRunnable: the length rounded up to a multiple
                    // of 16, plus one byte. Encryption covers the length header and the file
                    // entities along with the request.
                    byte[] bytesAes = new byte[(datas.length - 1) / 16 * 16 + 16 + 1];
                    AES baseaes = new AES();
                    boolean aes = baseaes.encrypt(datas, bytesAes);
                    if (!aes) {
                        throw new IOException();
                    } else datas = bytesAes;

                }


                int total = datas.length / Config.BUFF_SIZE + 1;
                for (int index = 1; index <= total; index++) {
                    int length = 0;
                    if (total == index) {
                        length = datas.length - Config.BUFF_SIZE * (total - 1);
                    } else {
                        length = Config.BUFF_SIZE;
                    }
                    byte[] sData = new byte[length];
                    System.arraycopy(datas, Config.BUFF_SIZE * (index - 1), sData,
                            0, length);

                    byte[] ri = SocketClient.getInstall().getClient().getRIByte(true);
                    byte id = (byte) Communication.this._ri;
                    TCPSendPacket sp = new TCPSendPacket();
                    sp.setCurrent((byte) index);
                    sp.setTotal((byte) total);
                    sp.setId(id);
                    sp.setAck((byte) 2);
                    // With files attached, packets carry reserve value 0x03, where plain requests
                    // in communicationRunnable use 0x01.
                    if (list.size() > 0) {
                        sp.setReserveWork((byte) 0x03);
                    } else {
                        sp.setReserveWork((byte) 0x01);
                    }

                    sp.setAes((byte) (SocketClient.getInstall().getIsAes() | SocketClient.getInstall().getIsCompresstion()));
                    sp.setData(sData);
                    sp.setRI(ri);
                    sp.setLengthHigh((byte) (length / 256));
                    sp.setLengthLow((byte) (length % 256));
                    bc.sendMessage(sp.toArray());
                }


                // A read result below 1 is reported as -2, and data is then set to "".
                if (bc.read() < 1) throw new IOException();

                byte[] buff = (byte[]) bc.getMessage();
                // On success the callback receives the src path list that was uploaded, not
                // content from the reply.
                data = src;

            } catch (SocketTimeoutException e) {

                e.printStackTrace();

                // Unlike the IOException branch, data is left as it was here.
                result = -1;

            } catch (IOException e) {
                e.printStackTrace();
                result = -2;
                data = "";
            } finally {
                if (bc != null) {
                    bc.close();

                }


                // result and data here are UploadRunnable's own fields, which hide the outer ones.
                activity.hander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jSCommunication != null) {
                            jSCommunication.finishedCallBack(result, data);
                            data = "";
                        }
                    }
                });
            }

        }

        /**
         * Splits src on ';' and reads each path fully into memory. For example, "a/x.png;b/y.txt"
         * yields two entities named x.png and y.txt. Any file that cannot be opened or read
         * throws, which aborts the upload with -2 before anything is sent.
         */
        private void readFile() throws IOException {
            String[] filePaths = src.split(";");
            for (String file : filePaths) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                UploadEntity ue = new UploadEntity();
                // Opened before the try, so if the constructor throws there is no stream to close.
                BufferedInputStream bs = new BufferedInputStream(new FileInputStream(file));
                int len = 0;
                byte[] bytes = new byte[2048];
                try {
                    while ((len = bs.read(bytes, 0, 2048)) != -1) {
                        baos.write(bytes, 0, len);
                    }
                } finally {
                    bs.close();
                }

                String sFilteName = "";
                String[] path = file.split("/");
                if (path.length > 1) {
                    // The name is the text after the last '/'. A path with no '/' splits into one
                    // element and keeps the empty name.
                    sFilteName = path[path.length - 1];
                }

                ue.setFileName(sFilteName.getBytes());
                // The component name is the caller's fileName when given, otherwise the same as
                // the file name. Both are encoded with the platform default charset.
                if (!TextUtils.isEmpty(fileName)) {
                    ue.setFileComponent(fileName.getBytes());
                } else {
                    ue.setFileComponent(sFilteName.getBytes());
                }

                ue.setFileContext(baos.toByteArray());
                byte[] sList = ue.toArray();
                list.add(sList);
            }
        }
    }


}
