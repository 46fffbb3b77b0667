package jp.co.cylano.gps;

/**
 * read may throw any Exception; callers must handle it.
 */
public interface OnBackDataInter {
	
	/**
	 * 接收服务器返回的数据
	 * @param commd
	 * @throws Exception
	 */
	public void read(int commd)throws Exception;
}
