package jp.co.cylano.scan.nativescan;

/**
 * Scanner hooks driven from the screen's own lifecycle callbacks; setActive turns reading on or
 * off.
 */
public interface NativeScanManager {
	/**活性化する。
	 * true : is active , false : is not active
	 * @param isActive
	 * @throws Exception
	 */
	public void setActive(boolean isActive)throws Exception;
	/**
	 * 再開する。
	 * invoke when the screen onRestart
	 * @throws Exception
	 */
	public void onRestart()throws Exception;
	/**
	 * 停止する。
	 * invoke when the screen is quit
	 * @throws Exception
	 */
	public void onDestroy()throws Exception;
	
	/**
	 * 開始する。
	 * invoke when the screen onResume
	 * @throws Exception
	 */
	public void onResume()throws Exception;
	
	/**
	 * 休止する。
	 * invoke when the screen onPause
	 * @throws Exception
	 */
	public void onPause()throws Exception;
	
	/**
	 * スクリーンが隠れる時。
	 * invoke when the screen onStop
	 * @throws Exception
	 */
	public void onStop()throws Exception;
}
