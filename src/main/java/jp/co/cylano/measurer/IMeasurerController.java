/*
 * Contract for a measuring-device link: call init with the script controller and application
 * first, then connect to a device address and later disconnect.
 */
package jp.co.cylano.measurer;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.measurer.JSMeasurerController;

public interface IMeasurerController {

    /**
     * 初始化操作
     * 
     * @param controller
     *            JS回调控制器
     * @param globe
     */
    void init(JSMeasurerController controller, GlobeApplication globe);

    /**
     * 
     * 建立连接
     * 
     */
    void connect(String macAddress);

    void disconnect();
}
