package jp.co.cylano.sensor;

/**
 * 传感器 的回调函数
 *
 */
public interface IResponse<T> {
    /**
     * @param statu 执行结果 1成功 0 失败
     * @param t     回调数据
     */
    void onResponse(int statu, T t);
}
