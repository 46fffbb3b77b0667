package snjp.com.aioi.socket;

/**
 * 传感器启停接口
 *
 */

public interface BootInterfase {
	
	/**
	 * 关闭全部AI+IO
	 */
	void stopAllSensor();
	
	/**
	 * 开启全部AI+IO
	 */
	void startAllSensor();
	
	/**
	 * 开启xml上设为1
	 */
	void startSameSensor();
	
	/**
	 * 关闭quit_stop设为1的传感器
	 */
	void stopSameSensor();
	
}
