package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;

/**
 * Camera used for scanning. It covers device identity, capture, raw image access, illumination,
 * aimer and buzzer playback.
 */
interface ICameraMonochrome {
	/**
	 * True if supported, vice versa.
	 * 
	 * @return supported
	 */
	boolean isSupportedFastAimer();
	
	String productName();
	
	String serialNumber();
	
	String scannerId();
	
	/**
	 * @return MAC Addresses.   
	 */
	String[] macAddresses();
	
	/**
	 * Get button key code for the application to launch scanning.
	 *
	 * @return key code
	 */
	int scanButtonKey();
	
	boolean initialize();
	/**
	 * Connect to the camera.
	 */
	boolean connect();
	/**
	 * Start scanning.
	 *
	 * @return Is started successfully.
	 */
	boolean start();
	boolean waitToGetInstance(int waitMillisecond);
	/**
	 * Get raw data of bitmap. The data is only for internal, won't be intended to use except for decoder.
	 *
	 * @return Bitmap Data in raw.
	 */
	byte[] rawData();
	/**
	 * Geometry of the captured image. Read it together with rawData() when passing the image to a
	 * decoder.
	 */
	int imageWidth();
	int imageHeight();
	boolean isFlippedVertical();
	int imageStride();
	
	/**
	 * @return :is success
	 */
	boolean disconnect();
	/**
	 * @return :is success
	 */
	boolean stop();
	/**
	 * Close and reset this instance.
	 */
	void close();
	
	/**
	 * On or Off switch of Illumination.
	 *
	 * @param isOn Is it on.
	 */
	void enableIllumination(boolean isOn);
	boolean isEnabledIllumination();
	/**
	 * On or Off switch of Aimer.
	 *
	 * @param isOn Is it on.
	 */
	void enableAimer(boolean isOn);
	boolean isEnabledAimer();
	/**
	 * @return：Should Aimer and Illumination be used exclusively.
	 */
	boolean isExclusiveAimerAndIllumination();
	boolean isEnabledRestartInPreview();
	/**
	 * @return scan mode of this device.
	 */
	Scan.CameraModeType cameraMode();
	void setCameraMode(Scan.CameraModeType mode);
	/**
	 * The buzzer is passed in, so the caller keeps ownership and is responsible for disposing it.
	 */
	void playGoodBuzzer(GoodBuzzer goodBuzzer);
	/**
	 * @return true if success.
	 */
	boolean captureImage();
	/**
	 * @return reference of data.
	 */
	Bitmap bitmapObject();
	Bitmap bitmapObjectForViewer();
	void playWarningBuzzer(GoodBuzzer warningBuzzer);
	int waitAfterDecodeMillisecond();
	String barcodeData();
}
