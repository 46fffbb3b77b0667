/*
 * Reads a Bluetooth socket's input stream on a worker thread and passes each chunk to the
 * activity's main-thread handler. Each chunk is logged twice, once as comma-separated byte values
 * and once as text. It is then wrapped in a ValueSet runnable and posted to the handler. The loop
 * stops at end of stream or on an IOException, and the stream is closed in either case.
 */
package jp.co.cylano.utils;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.application.GlobeApplication;

//接受自己寫得bluetooth線程
public class BluetoothReceiver_test implements Runnable{

    private BluetoothSocket scannerSocket;
    private GlobeApplication globe;
    private Handler handler;//子線程和主線程通訊


    public BluetoothReceiver_test(BluetoothSocket socket, GlobeApplication app) {
        scannerSocket = socket;
        globe = app;
        // The constructor needs globe.getActivity() to be an ActivityDataMethodImpl, or the cast
        // throws ClassCastException.
        handler = ((ActivityDataMethodImpl) globe.getActivity()).handler;
    }

    @Override
    public void run() {
        InputStream streamReader = null;
        try {
            streamReader = scannerSocket.getInputStream();//輸入流
            byte[] bytes = new byte[256];
            int length = 0;
            // read blocks until data arrives and returns -1 only at end of stream, which ends the
            // loop.
            while((length = streamReader.read(bytes)) != -1){
                String getBytes = "";
                for(int i=0;i<length;i++){
                    // Bytes are signed, so 0x41 and 0xFF log as "65,-1,".
                    getBytes = getBytes + bytes[i] + ",";
                }
                globe.crashHandler.saveLog(getBytes);
                // Decoding uses the platform default charset, and only the first length bytes are
                // read.
                String getStr = new String(bytes, 0, length);//將讀取的數據轉化成字符串形式
                globe.crashHandler.saveLog("str=" + getStr);
                //創建一个Runnable,用来執行Handler.post(Runnable)的Runnable參數的Run()方法
                handler.post(new ValueSet(getStr, globe));
                bytes = new byte[256];
            }


        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (streamReader != null){
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
