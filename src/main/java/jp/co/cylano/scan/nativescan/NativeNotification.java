package jp.co.cylano.scan.nativescan;

/**
 * Signals a scan or write outcome through the device lights; isLight selects one of the cases
 * listed below.
 */
public interface NativeNotification {
	/**
	 * ライトを実行する。
	 * isLight = 0 : no light
	 * 1 : scan good / write success
	 * 2 : scan error / write failed
	 * 3 : not on focus step / input step.
	 * @param isLight：0,1,2,3
	 */
	public void onLight(int isLight,int systemLight,int ringLight,int period)throws Exception;	
}
