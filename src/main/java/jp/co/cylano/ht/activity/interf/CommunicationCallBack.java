/*
 * Status codes passed as sign to call(); CommunicationHandler sends either MESSAGE_SUCCESS or a
 * CommunicationException's own code, always with code 0.
 */
package jp.co.cylano.ht.activity.interf;

public abstract class CommunicationCallBack {

    public static final int MESSAGE_SUCCESS = 0;
    public static final int MESSAGE_ERROR_TIMEOUT = 1;
    public static final int MESSAGE_ERROR_CONNECT_NULL = 2;
    public static final int MESSAGE_ERROR_EXCEPTION = 3;
    public static final int MESSAGE_ERROR_READ = 4;
    public static final int MESSAGE_ERROR_READ_DATA = 5;
    public static final int MESSAGE_ERROR_BATCH_MODEL = 6;


    public abstract void call(int sign, int code);
}
