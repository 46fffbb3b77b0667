package jp.co.cylano.scan.nativescan;

/**
 * A scanner manager that can also launch OCR reading, with recognition switched separately from
 * barcode reading.
 */
public interface NativeScanManagerWithOCR extends NativeScanManager{
	/** 読み込み開始
	 * 
	 * @throws Exception
	 */
	public void openOcr()throws Exception;
	
	/**読み込み停止
	 * 
	 * @throws Exception
	 */
	public void closeOcr()throws Exception;
	
	/** 読み込み活性化
	 * 
	 * @param isActive：true/false
	 * @throws Exception
	 */
	public void setRecognizable(boolean isActive)throws Exception;
}
