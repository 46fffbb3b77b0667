package jp.co.cylano.scan.nativescan;

/**
 * Signals a scan or write outcome through the device lights; color selects one of the cases
 * listed below.
 */
public interface NativeNotification {
	/**
	 * ライトを実行する。
	 * color = 0 : no light
	 * 1 : scan good / write success
	 * 2 : scan error / write failed
	 * 3 : not on focus step / input step.
	 * @param color：0,1,2,3
	 */
	public void onLight(int color,int onTime,int offTime,int count)throws Exception;	
}
