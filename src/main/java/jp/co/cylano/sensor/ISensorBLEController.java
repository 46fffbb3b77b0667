package jp.co.cylano.sensor;

import jp.co.cylano.ht.application.GlobeApplication;

/***
 * 传感器接口
 *
 */
public interface ISensorBLEController {

    /***
     * 初始化 注册蓝牙广播
     */
    void init(GlobeApplication globe);


    /***
     * 写数据
     */
    void write(int type, byte[] value, IResponse<byte[]> response);

    /***
     * 读数据
     */
    void read(int type, IResponse<byte[]> response);

    /***
     * 数据通知
     */
    void notify(int type, boolean enable, IResponse<byte[]> response);

    /***
     * 连接
     */
    void connect(String macAddress, IResponse<byte[]> response);


    /***
     * 取消蓝牙连接
     */
    void disconnect();
}
