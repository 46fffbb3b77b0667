package jp.co.cylano.ht.activity.io;

import android.content.Context;
import android.os.Handler;

import jp.co.cylano.ht.activity.interf.CommunicationCallBack;

/**
 * Runs one request and response on the shared SocketClient and reports the result through the
 * callback.
 */
public class CommunicationHandler {
    private Context context;
    private Handler handler;
    private String operateType;
    private CommunicationCallBack callBack;
    private int timeout;
    private FileDownLoad downLoad;

    public CommunicationHandler(Context context, Handler handler, CommunicationCallBack callBack, String operateType) {
        this.handler = handler;
        this.context = context;
        this.operateType = operateType;
        this.callBack = callBack;
    }

    /**
     * Leaves operateType null, which communication(String) requires to be set.
     */
    public CommunicationHandler(Context context, Handler handler, CommunicationCallBack callBack) {
        this.handler = handler;
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Only this constructor sets timeout; with the others it stays 0.
     */
    public CommunicationHandler(Context context, FileDownLoad fileDownLoad, CommunicationCallBack callBack, int timeout, String operateType) {
        this.context = context;
        this.callBack = callBack;
        this.timeout = timeout;
        this.downLoad = fileDownLoad;
        this.operateType = operateType;
    }

    public void communication(byte[] packages) {
    }

    public int communication() {
        return 0;
    }


    public void communication(String url) {


        try {
            // A retry does not repackage; write uses whatever SocketClient already holds.
            if (!operateType.equals("retry")) {
                SocketClient.getInstall().packageData(url, operateType);
            }
                // Only download passes its timeout to write; every other type passes -1.
                if (operateType.equals("download")) {
                    SocketClient.getInstall().write(timeout);
                } else{
                    SocketClient.getInstall().write(-1);
                }
                SocketClient.getInstall().startRead();
                // 2: cache for closing, 1: cache for retry
                if (!operateType.equals("file_download")) {
                    SocketClient.getInstall().getClient().cachePage(2);
                } else {
                    SocketClient.getInstall().getClient().cachePage(1);
                }
            callBack.call(CommunicationCallBack.MESSAGE_SUCCESS, 0);
        } catch (CommunicationException e) {
            System.out.println("Communication CommunicationException:" + e.getMessageCode());
            callBack.call(e.getMessageCode(), 0);
        }
    }

}
