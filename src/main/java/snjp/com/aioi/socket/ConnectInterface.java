package snjp.com.aioi.socket;

/**
 * aioi连接接口
 * 
 */
public interface ConnectInterface {

	/**
	 * 连接socket服务器
	 */
	public void connect();

	
	/**
	 * 写入命令
	 * @param bytes 报文
	 */
	void write(byte [] bytes);
	
	/**
	 * 释放资源
	 */
	public void release();
	
}
