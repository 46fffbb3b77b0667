package snjp.com.aioi.socket;

/**
 * socket服务器命令接口
 *
 *
 */
public interface AIOIInterface {
	
	/**
	 * 将数据硬化到文件中
	 * @param addr AIOI机地址
	 */
	void sendZCommand(String addr);
	/**
	 * 取得AIOI机模式状态栏
	 * @param addr AIOI机地址
	 */
	void sendAcCommand(String addr);
	/**
	 * 读取内部闪存数值
	 * @param addr AIOI机地址
	 */
	void sendAzCommand(String addr);
	/**
	 * 读取模块数据
	 * @param addr AIOI机地址
	 * @param samplingtime 采样次数
	 * @param mode 输入模式
	 */
	void sendGoCommand(String addr,int samplingtime, int mode);
	/**
	 * 关闭读取模块数据
	 * @param addr AIOI机地址
	 */
	void sendGcCommand(String addr);
	
	/**
	 * 发送JJ1指令(仅对IO模块有效)
	 * @param addr  AIOI机地址
	 * @param data1 指令数据1
	 * @param data2 指令数据2
	 */
	void sendJJ1Command(String addr, String data1, String data2);
	
	/**
	 * 修改两个AD的输出
	 * @param addr AIOI机地址
	 * @param ad_data1 第一个AD输出值
	 * @param ad_data2 第二个AD输出值
	 */
	void sendEE1Command(String addr, String ad_data1, String ad_data2);
	
	/**
	 * 发送指令
	 * @param addr AIOI机地址
	 * @param command 指令内容
	 */
	void sendCommand(String addr, String command);
	

}
