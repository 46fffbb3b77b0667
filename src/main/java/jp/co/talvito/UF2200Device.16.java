package jp.co.talvito;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ResultCallback;

/**
 * Device class that turns the asynchronous device callbacks into blocking calls by waiting on a
 * semaphore for up to the "Timeout" option, in milliseconds; a timeout is reported as 112.
 */
class UF2200Device extends AbstractDevice {

	private Semaphore mSemaphoreUpdateFW;

	private String mFirmVer;
	private int mAsyncProcResultCode;
	private int mAsyncProcResultCodeExtended;

	private Semaphore mSemaphoreGetFWSettings;

	private int onReadConfigurationResultCode;

	private Semaphore mSemaphore;


	// define
	protected static int FWVersionNameOffset		= 3;
	/**
	 * Field layout of the device name string: 3 leading characters, then 13 of hardware name, then
	 * 20 of model name, so the model name sits at characters 16 to 35.
	 */
	protected static int HardwareNameSize		= 13;
	protected static int ModelNameSize			= 20;
	protected static int RegionNameSize			= 4;
	protected static int CompareModelNameSize		= 20;

	// hex characters to Long
	private long Asc_Hex(char[] charData)
	{
		StringBuilder s = new StringBuilder();
		s.append("0x");
		for (char charTmp : charData) {
			if (charTmp == '\0') {
				break;
			}
			s.append(charTmp);
		}
		// "1F" decodes to 31; an empty array leaves "0x" and throws NumberFormatException.
		return Long.decode(s.toString());
	}

	// hex characters to 2-Byte Data
	private void Asc_Hex_Data(char[] charData, char[] result, long count)
	{
		String resultString = "0x";
		for (char charTmp : charData){
			if (charTmp == '\0') {
				break;
			}
			resultString += charTmp;
			if (resultString.length() == 4){
				result[(int)count] = (char)Long.decode(resultString).byteValue();
				count++;
				resultString = "0x";
			}
		}
	}

	// hex characters to Byte Data
	private void Asc_Hex_Byte_Data(char[] charData, byte[] result, long count)
	{
		String resultString = "0x";
		for (char charTmp : charData){
			if (charTmp == '\0') {
				break;
			}
			resultString += charTmp;
			if (resultString.length() == 4){
				result[(int)count] = Long.decode(resultString).byteValue();
				count++;
				resultString = "0x";
			}
		}
	}


	private String getFirmwareVerPrivateMethod()
	{
		Log.info("start");
		mFirmVer = null;

		int timeout = (int) CenterManager.getOptionValue("Timeout");

		// get Firmware version
		mSemaphoreUpdateFW = new Semaphore(0);
		getFirmwareVer(new FirmwareVerCallback() {
			@Override
			public void onCallback(String firmVer, int resultCode, int resultCodeExtended) {
				Log.info("onCallback firmVer:" + firmVer);
				Log.info("onCallback resultCode:" + resultCode);
				Log.info("onCallback resultCodeExtended:" + resultCodeExtended);
				mFirmVer = firmVer;
				mAsyncProcResultCode = resultCode;
				mAsyncProcResultCodeExtended = resultCodeExtended;
				mSemaphoreUpdateFW.release();
			}
		});

		// wait
		try {
			// On timeout mFirmVer stays null, because it was reset above.
			if (!mSemaphoreUpdateFW.tryAcquire((long) timeout, TimeUnit.MILLISECONDS))
			{
				Log.error("mSemaphoreUpdateFW.tryAcquire returns false");
				mAsyncProcResultCode = 112;
				mAsyncProcResultCodeExtended = 0;
			}
		} catch (InterruptedException e) {
			Log.error(e.getMessage());
		}
		Log.info("end");
		return mFirmVer;
	}

	private int backupFWRegister(final HashMap<String, Integer> hm){
		Log.info("Start");
		int timeout = (int) CenterManager.getOptionValue("Timeout");
		if(hm == null){
			Log.error("Invalid argument");
			return 153;
		}
		hm.clear();


		// Get Device Register
		for(final String RegisterName:  Def.FW_SETTINGS_BACKUP_REGISTER_LIST) {
			mSemaphoreGetFWSettings = new Semaphore(0);
			int ret = configurationRead(false, RegisterName, new ConfigurationReadListener(){
				@Override
				public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
					onReadConfigurationResultCode = resultCode;
					Log.info("onReadConfiguration is called RegisterName = " + RegisterName);
					if(resultCode != 0){
						Log.error("configurationRead error!!! resultCode:" + resultCode );
					}else{
						Log.info("readValue：0x" + Integer.toHexString(readValue));
						hm.put(RegisterName, readValue);
					}
					mSemaphoreGetFWSettings.release();
				}
			});
			// A failed request releases the permit itself, so the wait below returns at once
			// instead of running out the timeout.
			if(ret != 0){
				mSemaphoreGetFWSettings.release();
			}
			try {
				if(mSemaphoreGetFWSettings.tryAcquire((long) timeout, TimeUnit.MILLISECONDS) == false){
					Log.error("mSemaphoreGetFWSettings.tryAcquire returns false");
					onReadConfigurationResultCode = 112;
					break;
				}
			} catch (InterruptedException e) {
				Log.error(e.getMessage());
			}
		}
		Log.info("hm.size():" + hm.size());
		// If any register was read, the result is 0 even when other registers failed or timed out.
		if(hm.size() > 0){
			onReadConfigurationResultCode = 0;
		}

		Log.info("End return:" + onReadConfigurationResultCode);
		return onReadConfigurationResultCode;
	}



	private int saveMemoryPrivateMethod()
	{
		Log.info("start");
		mFirmVer = null;

		int timeout = (int) CenterManager.getOptionValue("Timeout");

		// Save to memory
		mSemaphore = new Semaphore(0);
		saveMemory(new ResultCallback() {
			@Override
			public void onCallback(int resultCode, int resultCodeExtended) {
				Log.info("onCallback resultCode:" + resultCode);
				Log.info("onCallback resultCodeExtended:" + resultCodeExtended);
				mAsyncProcResultCode = resultCode;
				mAsyncProcResultCodeExtended = resultCodeExtended;
				mSemaphore.release();
			}
		});

		// wait
		try {
			if (!mSemaphore.tryAcquire((long) timeout, TimeUnit.MILLISECONDS))
			{
				Log.error("mSemaphoreUpdateFW.tryAcquire returns false");
				mAsyncProcResultCode = 112;
				mAsyncProcResultCodeExtended = 0;
			}
		} catch (InterruptedException e) {
			Log.error(e.getMessage());
		}
		Log.info("end");
		return mAsyncProcResultCode;
	}

	private int restoreDeviceResisterSettings(final HashMap<String, Integer> hm){
		Log.info("Start");
		int timeout = (int) CenterManager.getOptionValue("Timeout");
		if(hm == null){
			Log.error("Invalid argument");
			return 153;
		}

		// Restore From Settings to Device
		for(final String RegisterName:  Def.FW_SETTINGS_BACKUP_REGISTER_LIST) {
			// Registers missing from the backup map are skipped; an empty map only saves memory.
			if(hm.get(RegisterName) == null){
				Log.info("skipped:" + RegisterName);
				continue;
			}

			mSemaphoreGetFWSettings = new Semaphore(0);
			int ret = configurationWrite(false, RegisterName, hm.get(RegisterName), new ConfigurationWriteListener(){
				@Override
				public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
					onReadConfigurationResultCode = resultCode;
					if(resultCode != 0){
						Log.error("configurationWrite error!!! resultCode:" + resultCode);
					}
					mSemaphoreGetFWSettings.release();
				}
			});
			if(ret != 0){
				mSemaphoreGetFWSettings.release();
			}

			try {
				if(mSemaphoreGetFWSettings.tryAcquire((long) timeout, TimeUnit.MILLISECONDS) == false){
					Log.error("mSemaphoreGetFWSettings.tryAcquire returns false");
					break;
				}
			} catch (InterruptedException e) {
				Log.error(e.getMessage());
			}
		}

		// The save always runs, even after a timeout break, and its code replaces any write error.
		onReadConfigurationResultCode = saveMemoryPrivateMethod();
		if(onReadConfigurationResultCode != 0){
			Log.error("saveMemoryPrivateMethod Error ret:" + onReadConfigurationResultCode);
		}

		Log.info("End return:" + onReadConfigurationResultCode);

		return onReadConfigurationResultCode;
	}

	private int fwCheckSum(String fileName) throws IOException{
		Log.info("Start");

		int nRet = 0;
		String suniversalPath = Environment.getExternalStorageDirectory().getPath();
		String sfullPath = suniversalPath+"/TEC/SDK/"+fileName;
		File fileObj = new File(sfullPath);
		FileInputStream stream = null;
		InputStreamReader streamr = null;
		BufferedReader reader = null;

		if( !fileObj.exists( )){
			Log.error("FW File does not exist:" + sfullPath);
			Log.info("End");
			return 153;
		}

		if (fileObj.length() < 1){
			Log.error("FW File size is 0");
			Log.info("End");
			return 153;
		}

		try
		{
			stream = new FileInputStream(fileObj);
			streamr = new InputStreamReader(stream, "UTF-8");
			reader = new BufferedReader(streamr);

			// An empty line makes substring(0,1) throw, which the Throwable handler turns into
			// 153.
			while(reader.ready()){
				String lineText = reader.readLine();
				if(lineText == null){
					continue;
				}
				if(!lineText.substring(0,1).equals("S")){
					Log.error("FW file format error line:" + lineText );
				  nRet = 153;
					break;
				}

				// Skips the 'S' and the character after it; the rest is hex byte pairs.
				String tmpString = lineText.substring(2);

				// number of byte is character length /2
				char[] result =  new char[tmpString.length()/2];
				Asc_Hex_Data(tmpString.toCharArray(), result , 0);

				int checkSum =0;
				for(int i=0; i< result.length;i++)
				{
					checkSum += result[i];
				}
				// The bytes of a line must sum to 0xFF modulo 256, e.g. 03 00 00 FC. The 0xFF00
				// added by sign extension is a multiple of 256 and leaves this unchanged.
				if((checkSum % 256) != 0xFF){
					Log.error("FW file checkSum error line:" + lineText );
					nRet = 153;
					break;
				}
			}
		}catch (UnsupportedEncodingException e){
			Log.error(e.getMessage());
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
			Log.info("End");
			return 153;
		}catch (FileNotFoundException e){
			Log.error(e.getMessage());
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
			Log.info("End");
			return 153;
		}catch (IOException e){
			Log.error(e.getMessage());
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
			Log.info("End");
			return 153;
		}catch (Throwable e){
			// any other error ends the check with 153
			Log.error("FW file format error:" + e.getMessage());
			nRet = 153;
		}finally {
			if (reader != null){reader.close();}
			if (streamr != null){streamr.close();}
			if (stream != null){stream.close();}
		}

		Log.info("End");

		return nRet;
	}

 private int compareOpenDevice( String openDeviceName, String  DeviceNameStr){

 	int nRet = 0;

 	// Needs at least 36 characters. Only the first openDeviceName.length() characters of the model
 	// field are compared, ignoring case.
 	if(DeviceNameStr.length() < FWVersionNameOffset + HardwareNameSize + ModelNameSize){
		nRet = 153;
 	}else{

		String deviceName;
 	// Select Model Module type Name
		deviceName = DeviceNameStr.substring(FWVersionNameOffset + HardwareNameSize, FWVersionNameOffset + HardwareNameSize + ModelNameSize);
 	if(deviceName.length() > openDeviceName.length()){
		 deviceName = deviceName.substring(0, openDeviceName.length());
	 }

	 if (!openDeviceName.equalsIgnoreCase(deviceName)) {
		 // Mismatching model type name
		 nRet = 153;
	 }
	}

	return nRet;

 }

  private int compareFWFileDevice(String FWDevice, String openDevice){

		int nRet = 0;

		 // Compares characters 3 to 35 of openDevice (33 characters) with the start of FWDevice,
		 // which must hold at least 33 characters or substring throws.
		 if(openDevice.length() < FWVersionNameOffset + HardwareNameSize + ModelNameSize){
				nRet = 153;
		 }else{
			String openDeviceName =  openDevice.substring(FWVersionNameOffset, FWVersionNameOffset + HardwareNameSize + CompareModelNameSize);
			 if (!FWDevice.substring(0, openDeviceName.length()).equalsIgnoreCase(openDeviceName)) {
			   // Mismatching model type name
			   nRet = 153;
			}
		 }

		return nRet;
 }

	/**
	 * Reads three hex digits as a version: the file at characters 39 to 41 and the device at 42 to
	 * 44. For example, "1A3" is 419. Returns 0 on pass, 106 on fail and 153 when a string is too
	 * short or not hex.
	 */
	private int hiLowVersion(String FWFile,String deviceVersion, boolean isEqual){

		int nRet = 106;
		try{
			Log.info("Start");
			int FWRewriteModeValue = (int)CenterManager.getOptionValue("FWRewriteMode");


			String FWFileVersiontmp =  FWFile.substring(HardwareNameSize + ModelNameSize + RegionNameSize + 2, HardwareNameSize + ModelNameSize + RegionNameSize + 2 + 3);
			FWFileVersiontmp =  "0x" + FWFileVersiontmp;
			int FWFileVersion=0;
			Log.info(FWFileVersiontmp);
			FWFileVersion= Integer.decode(FWFileVersiontmp);


			String DeviceVersiontmp =  deviceVersion.substring( FWVersionNameOffset + HardwareNameSize + ModelNameSize + RegionNameSize + 2, FWVersionNameOffset + HardwareNameSize + ModelNameSize + RegionNameSize + 2 + 3);
			DeviceVersiontmp =  "0x" + DeviceVersiontmp;
			int DeviceVersion=0;
			Log.info(DeviceVersiontmp);
			DeviceVersion= Integer.decode(DeviceVersiontmp);

			// With isEqual the FWRewriteMode option is ignored.
			if(isEqual){
				// check of equal version
				if(FWFileVersion == DeviceVersion){
					nRet = 0;
				}else{
					nRet = 106;
				}
				return nRet;
			}else{
				// check of New version
				// FWRewriteModeValue = 0 : check greather than existing
				// FWRewriteModeValue = 1 : No checks
				// FWRewriteModeValue = 2 : check different from existing
				if(FWRewriteModeValue == 1){
					nRet = 0;
					return nRet;
				}
				switch (FWRewriteModeValue) {
				case 2:
					if(FWFileVersion != DeviceVersion){
						nRet = 0;
					}else{
						nRet = 106;
					}
				break;
				case 0:
				default:
					// Mode 0 and any unknown mode need the file version to be strictly newer.
					if(DeviceVersion < FWFileVersion){
						nRet = 0;
					}else{
						nRet = 106;
					}
				break;
				}
			}
		}catch(Exception e){
			Log.error(e.getMessage());
			nRet = 153;
		}
		finally
		{
			Log.info("End nRet = " + nRet);
		}
		return nRet;
 }
}
