/*
 * Wraps one scanner connection and turns each device operation into a text command sent through
 * the shared sdkCommon object, followed by a blocking wait for the reply under the same command
 * key. claim must succeed first. It opens the session, builds the RFID and barcode helper objects,
 * and reads the model, type and region. close tears these down again. The getter and setter pairs
 * (general parameters, Bluetooth settings, key status) build comma-separated "key#value" strings
 * and parse the replies in the same format. Most failures are reported by mapping the reply's
 * ErrorCode into a CommException. upgradeFirmware coordinates with sdkCommon through its shared
 * updateState field.
 */
package com.mellerix.scannersdk.Common;

import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.CommScannerBtSettings;
import com.mellerix.scannersdk.Dto.CommScannerParams;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDException;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * スキャナー通信クラス
 */
public class CommScanner {

    private static final String TAG = "CommScanner";
	/** SDK共通処理 */
 	public SDKCommon sdkCommon = null;

    /** RfidScanner のインスタンス */
    private RFIDScanner rfidScanner = null;
    /**
     * Created alongside rfidScanner in claim and reset to null by close, so getBarcodeScanner
     * returns null before the first claim and after any close.
     */
    private BarcodeScanner barcodeScanner = null;

    /** スキャナーの機種名 */
    private String scannerModel = null;

    /** スキャナーの種類 */
    private CommConst.CommScannerType scannerType = null;

    /** スキャナーの販売先 */
    private String scannerRegion = null;

    /**
	 * コンストラクタ
	 */
	public CommScanner() {
		// The SDKCommon gets a back-reference to this object, so the two are linked for the
		// object's whole life. Every command in this class goes through this single sdkCommon
		// instance.
		sdkCommon = new SDKCommon();
		sdkCommon.setCommScanner( this );
	}



    /**
     * スキャナーへコマンド送信
     * @param wcommand 送信コマンド
     */
    public void write(final String wcommand)  {
        // Raw pass-through: the boolean from sendCommand is dropped and no reply is awaited, so
        // the caller must read any response some other way.
        sdkCommon.sendCommand(wcommand);
    }



	/**
	 * スキャナーのシリアル番号を同期で取得
	 * @return String シリアル番号 (失敗時:null)
	 */
    public String getSerialNum() {
		// Unlike the throwing methods, this one does not check the result of sendCommand. A failed
		// send shows up only as an error in the reply read under the "ID" key, which makes the
		// method return null.
		sdkCommon.sendCommand("ID");
		ResponceDto responce = sdkCommon.getResponse("ID");
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();

		if (errorCode != ErrorCode.NONE) {
            LogUtil.e(TAG,
                    "getSerialNum: Failed to get serial number. Error message: " +
                            errorCode.getErrorMessage());
			return null;
		}

		// Everything before the first "ID." in the reply is discarded, so the value starts at that
		// marker.
		String serial = responce.responce.substring(responce.responce.indexOf("ID."));
		// A 10-character tail keeps its last 6 characters (the marker plus one more character are
		// cut off). A tail of any other length is returned whole, with "ID." still at its front.
		if(serial.equals("") == false && serial.length() == 10) {
			serial = serial.substring(4);
		}
        return serial;
    }

    /**
     * スキャナーの充電量確認を同期で実行
     * @return CommConst.CommBattery
     * @throws CommException
     */
	public CommConst.CommBattery getRemainingBattery() throws CommException {
		//start VBAT command.
		if(sdkCommon.sendCommand("VBAT") == false){
			//IF can't send command(write to buffer) # throw CommException(ErrorCode.INVALID_STATUS)
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		//Get response
		ResponceDto responce = sdkCommon.getResponse("VBAT");

		int pos = -1;
		// The levels are tested in the order 1, 2, 3 and the first match wins. A reply containing
		// "00000000,2" gives UNDER40 without the third test being run.
		pos = responce.responce.indexOf("00000000,1");
		if(pos > -1){
			//	under 10%
			return CommConst.CommBattery.UNDER10;
		}
		pos = responce.responce.indexOf("00000000,2");
		if(pos > -1){
			//	under 40%
			return CommConst.CommBattery.UNDER40;
		}
		pos = responce.responce.indexOf("00000000,3");
		if(pos > -1){
			//	over 40%
			return CommConst.CommBattery.OVER40;
		}

		//if failure
		//throw CommException(code)
		ErrorCode code = ErrorCode.UNKNOWN;
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		// Reached only when no level string was found. NONE leaves code at UNKNOWN, so a clean
		// reply without a level still throws UNKNOWN, while the three listed codes are passed
		// through unchanged.
		switch (errorCode){
			case NONE:
				break;
			case INVALID_COMMAND:
				code = errorCode;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}
		throw new CommException(code);
	}

    /**
     * 設定パラメータの値をスキャナーに設定 (スキャナーの動作は即時反映)
     * @param params スキャナーパラメータ
     * @throws CommException Exception
     */
	public void setParams(CommScannerParams params) throws CommException{
		if(params == null){
			//指定されたparamsが null で異常。
			throw new NullPointerException();
		}
		// The whole settings block is built before anything is sent. When makeParams rejects a
		// field it returns "", and the command becomes plain "CPS".
		String wkCPS = makeParams(params);
		//check send to scanner
		if(sdkCommon.sendCommand("CPS" + wkCPS) == false){
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		//Get response
		ResponceDto responce = sdkCommon.getResponse("CPS");

		//check responce(include errorcode & response.)
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		ErrorCode code = ErrorCode.UNKNOWN;
		// Only these four codes survive as they are. Any other ErrorCode from the reply stays
		// UNKNOWN and is thrown below.
		switch (errorCode){
			case NONE:
				//No error
				code = ErrorCode.NONE;
				break;
			case INVALID_COMMAND:
				//to errorCode
				code = errorCode;
				break;
			case INVALID_STATUS:
				//to errorCode
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				//to errorCode
				code = errorCode;
				break;
		}

		if(code != ErrorCode.NONE){
			//if errored, throw
			throw new CommException(code);
		}
	}

	/**
	 * Builds one ",key#value" group per parameter, always in the fixed order 01,02(only when
	 * enabled),03,10,11,12,13,14,15,21,22,23. needSend becomes true only in the buzzer-setting
	 * switch, and any later switch that hits default sets it back to false. The result is
	 * therefore non-empty only when buzzer is ENABLE or DISABLE and volume, tone, duration and
	 * reconnect all match a listed case.
	 */
	private String makeParams(CommScannerParams params){
		String wk = "";
		String wkParams = "";
		boolean needSend = false;

		//  Auto power off setting
		wk = ",01#";
		// The duration group ",02#" is added only when auto power off is on, written as four
		// uppercase hex digits: 600 becomes "0258". splitResponse reads it back with radix 16, so
		// the value survives a round trip.
		if(params.autopoweroff.settings == false){
			wk += "00";
		}else{
			wk += "01";
			wk += ",02#";
			//Hex -> string 4 Byte
			wk += String.format("%04X", params.autopoweroff.duration);
		}
		wkParams += wk;

		// Power save
		wk = ",03#";
		if(params.powerSave == false){
			wk += "00";
		}else{
			wk += "01";
		}
		wkParams += wk;

		//  LED
		wk = ",10#";
		if(params.notification.led == false){
			wk += "00";
		}else{
			wk += "01";
		}
		wkParams += wk;
		//  Buzzer setting
		wk = ",11#";
		// Unlike the switches that follow, this one is the only place that can set needSend to
		// true, so it must run before them.
		switch(params.notification.sound.buzzer){
			case ENABLE:
				wk += "01";
				needSend = true;
				break;
			case DISABLE:
				wk += "00";
				needSend = true;
				break;
			default:
				needSend = false;
				break;
		}
		wkParams += wk;
		//  Buzzer volume
		wk = ",12#";
		switch(params.buzzerVolume) {
			case LOW:
				wk += "01";
				break;
			case MIDDLE:
				wk += "02";
				break;
			case LOUD:
				wk += "03";
				break;
			default:
				needSend = false;
				break;
		}
		wkParams += wk;
		//  Buzzer tone
		wk = ",13#";
		switch(params.buzzerTone){
			case LOW:
				wk += "01";
				break;
			case MEDIUM:
				wk += "02";
				break;
			case HIGH:
				wk += "03";
				break;
			default:
				needSend = false;
				break;
		}
		wkParams += wk;
		//  Buzzer duration
		wk = ",14#";
		switch(params.buzzerDuration){
			case SHORT:
				wk += "01";
				break;
			case MIDDLE:
				wk += "02";
				break;
			case LONG:
				wk += "03";
				break;
			default:
				needSend = false;
				break;
		}
		wkParams += wk;
		//  Power on buzzer
		wk = ",15#";
		if(params.ponBuzzer == false){
			wk += "00";
		}else{
			wk += "01";
		}
		wkParams += wk;

		//  Battery notification
		wk = ",21#";
		if(params.batteryConf == false){
			wk += "00";
		}else{
			wk += "01";
		}
		wkParams += wk;

		//  Disconnection request
		wk = ",22#";
		if(params.btbutton.disconnectPermit == false){
			wk += "00";
		}else{
			wk += "01";
		}
		wkParams += wk;
		//  Reconnection request
		wk = ",23#";
		switch(params.btbutton.reConnect){
			case REPAIRING:
				wk += "00";
				break;
			case WAITHOST:
				wk += "01";
				break;
			case ANY:
				wk += "02";
				break;
			default:
				needSend = false;
				break;
		}
		wkParams += wk;

		//add the result strings
		if(needSend) {
			// A rejected field empties the whole string rather than leaving out one group, so none
			// of the partly built parameters get sent.
			wk = wkParams;
		}else{
			//if any parameter is ng, don't send parameters. And this method return "".
			wk =  "";
		}
		return wk;
	}

    /**
     * スキャナー内部へのパラメータ設定値書き込み
     *    writes the parameter setting value to a scanner.
	 * @throws CommException Exception
	 */
	public void saveParams() throws CommException{
		//do not set command parameter.
		if(sdkCommon.sendCommand("CPW") == false){
			// CPW carries no parameters. Judging by the javadoc, it saves what earlier setParams
			// calls applied to the scanner's stored settings.
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		ResponceDto responce = sdkCommon.getResponse("CPW");
		ErrorCode code = ErrorCode.UNKNOWN;
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		// INVALID_COMMAND is not listed here, so for CPW that reply code turns into UNKNOWN before
		// it is thrown.
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		if (code != ErrorCode.NONE) {
			throw new CommException(code);
		}
	}

    /**
     * スキャナーの設定パラメータ値を同期で取得
     * @return CommScannerParams スキャナーパラメータ
     * @throws CommException Exception
     */
	public CommScannerParams getParams() throws CommException {
		CommScannerParams params = new CommScannerParams();

		String wkCPG = "CPG";
		//Read all parameters (2Byte parameter)
		wkCPG += ",01,02,03,10,11,12,13,14,15,21,22,23";
		// Asks for all twelve keys in one command. The key list has to match the cases handled in
		// splitResponse, or the values that come back are only logged.
		if(sdkCommon.sendCommand(wkCPG) == false){
			//IF can't send command(write to buffer) # throw CommException(ErrorCode.INVALID_STATUS)
			throw new CommException(ErrorCode.INVALID_STATUS);
		}
		//Get response
		ResponceDto responce = sdkCommon.getResponse("CPG");
		ErrorCode code = ErrorCode.UNKNOWN;
		//if ok, set each parameter from responce
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		// Parsing runs only after a NONE reply. On any error the new params object is dropped, and
		// the caller gets no partial result.
		if (code != ErrorCode.NONE) {
			throw new CommException(code);
		}
		//Get parameters from responce
		//set each parameter
		splitResponse(responce.responce, params);

		return params;
	}

	/**
	 * Fills the given params in place from a ",key#value,..." reply. Fields whose key is missing,
	 * or whose value is not a listed one, keep whatever the CommScannerParams constructor set, and
	 * each skipped entry is logged at info level.
	 */
	private void splitResponse(String response, CommScannerParams params){
		//set parameter from responce string.
		//format:
		//",p1#V1,p2#V2,p3#V3" + CR
		String[] sepStr = response.split(",");
		// Splitting on "," leaves the command text and an empty first piece as separate entries.
		// Neither has a '#', so both drop into the logging else branch.
		for(int i =0; i < sepStr.length ; i++){
			if(sepStr[i].indexOf("#") != -1){
				// "12#02" splits into ["12","02"]: the first piece picks the parameter and the
				// second its value.
				String[] sep2Str = sepStr[i].split("#");
				switch(sep2Str[0]){
					case "01":
						//  Auto power off setting
						switch(sep2Str[1]){
							case "00":
								params.autopoweroff.settings = false;
								break;
							case "01":
								params.autopoweroff.settings = true;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					// The only entry parsed as a number, in base 16, so "0258" sets the duration
					// to 600, matching the %04X format used by makeParams.
					case "02":
						//  Auto power off duration
						params.autopoweroff.duration = Integer.parseInt(sep2Str[1], 16);
						break;
					case "03":
						//  Power save
						switch(sep2Str[1]){
							case "00":
								params.powerSave = false;
								break;
							case "01":
								params.powerSave = true;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "10":
						//  LED
						switch(sep2Str[1]){
							case "00":
								params.notification.led = false;
								break;
							case "01":
								params.notification.led = true;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "11":
						//  Buzzer setting
						switch(sep2Str[1]){
							case "00":
								params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.DISABLE;
								break;
							case "01":
								params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "12":
						//  Buzzer volume
						switch(sep2Str[1]){
							case "01":
								params.buzzerVolume = CommScannerParams.BuzzerVolume.LOW;
								break;
							case "02":
								params.buzzerVolume = CommScannerParams.BuzzerVolume.MIDDLE;
								break;
							case  "03":
								params.buzzerVolume = CommScannerParams.BuzzerVolume.LOUD;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "13":
						//  Buzzer tone
						switch(sep2Str[1]){
							case "01":
								params.buzzerTone = CommScannerParams.BuzzerTone.LOW;
								break;
							case "02":
								params.buzzerTone = CommScannerParams.BuzzerTone.MEDIUM;
								break;
							case  "03":
								params.buzzerTone = CommScannerParams.BuzzerTone.HIGH;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "14":
						//  Buzzer duration
						switch(sep2Str[1]){
							case "01":
								params.buzzerDuration = CommScannerParams.BuzzerDuration.SHORT;
								break;
							case "02":
								params.buzzerDuration = CommScannerParams.BuzzerDuration.MIDDLE;
								break;
							case  "03":
								params.buzzerDuration = CommScannerParams.BuzzerDuration.LONG;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "15":
						//  Power on buzzer
						switch(sep2Str[1]){
							case "00":
								params.ponBuzzer = false;
								break;
							case "01":
								params.ponBuzzer = true;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "21":
						//  Battery notification
						switch(sep2Str[1]){
							case "00":
								params.batteryConf = false;
								break;
							case "01":
								params.batteryConf = true;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "22":
						//  Disconnection request
						switch(sep2Str[1]){
							case "00":
								params.btbutton.disconnectPermit = false;
								break;
							case "01":
								params.btbutton.disconnectPermit = true;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					case "23":
						//  Reconnection request
						switch(sep2Str[1]){
							case "00":
								params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.REPAIRING;
								break;
							case "01":
								params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.WAITHOST;
								break;
							case "02":
								params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.ANY;
								break;
							default:
								//not support.
								LogUtil.i("splitResponse","not support params");
								break;
						}
						break;
					default:
						// An unknown key is skipped and parsing goes on with the next entry.
						LogUtil.i("splitResponse","not support params");
						break;
				}
			}else{
				//not support.
				LogUtil.i("splitResponse","not support params");
			}
		}

	}

	/**
	 * スキャナーのファームウェアバージョンを同期で取得
	 * @return スキャナーのファームウェアバージョン (失敗時:null)
	 */
    public String getVersion() {
    	// The send result is ignored. Failure is detected only through the reply's ErrorCode, and
    	// in that case null is returned.
    	sdkCommon.sendCommand("VER");
		ResponceDto responce = sdkCommon.getResponse("VER");
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		if(errorCode != ErrorCode.NONE){
			LogUtil.e(TAG,
					"getVersion: Failed to get scanner firmware version. Error message: " +
							errorCode.getErrorMessage());
			return null;
		}
        // Returns the reply from the first "Ver" onward, dropping any earlier prefix.
        return responce.responce.substring(responce.responce.indexOf("Ver"));
    }

	/**
	 * スキャナーとの接続確立
	 * @throws CommException Exception
	 */
    public void claim() throws CommException{
    	//状態判定
		if (SDKCommon.ScannerState.CLOSE != sdkCommon.getScannerState()) {
			//異常の場合は例外throw
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		// Reached only when sdkCommon reports CLOSE, so calling claim again on an open connection
		// throws INVALID_STATUS before anything else happens.
		if(false == sdkCommon.scannerOpen()){
			//接続失敗時、例外をthrow
			throw new CommException(ErrorCode.SESSION_NOT_ESTABLISHED);
		}

		//RFIDScannerクラスのインスタンスを作成して格納
		rfidScanner = new RFIDScanner(this);
		// Each helper is wired both ways: it gets sdkCommon, and sdkCommon keeps the helper,
		// presumably so replies meant for it can be routed there.
		rfidScanner.setSdkCommon(sdkCommon);
		sdkCommon.setRFIDScanner(rfidScanner);

		//EPDクラスのインスタンスを作成して格納
		rfidScanner.epd =  rfidScanner.new EPD();
		// EPD and NavigationTag are inner classes of RFIDScanner (created with rfidScanner.new),
		// and their shared references are set by hand here.
		rfidScanner.epd.rfidScanner = rfidScanner;
		rfidScanner.epd.sdkCommon = sdkCommon;

		//NavigationTagクラスのインスタンスを作成して格納
		rfidScanner.navigationTag = rfidScanner.new NavigationTag();
		// NavigationTag is the only helper that gets a back-reference to this CommScanner as well
		// as to the RFID scanner and sdkCommon.
		rfidScanner.navigationTag.commScanner = this;
		rfidScanner.navigationTag.rfidScanner = rfidScanner;
		rfidScanner.navigationTag.sdkCommon = sdkCommon;

		//BarcodeScannerクラスのインスタンスを作成して格納
		barcodeScanner = new BarcodeScanner(this);
		// Built after the RFID objects but before the scanner info is read, so both helpers exist
		// even if the info query that follows fails and the connection is closed.
		barcodeScanner.setSdkCommon(sdkCommon);
		sdkCommon.setBarcodeScanner(barcodeScanner);

		/**********************************************************************/
		/**           スキャナー情報の読み出し、保持                           */
		/**********************************************************************/
		{
			try {
				Log.d("CommScanner", "claim : waiting 100 ms..");
				// A fixed 100 ms pause after opening, before the first GET_INFO. An interrupt only
				// shortens the pause and is logged.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.d("CommScanner", "Thread.sleep : " + e.getMessage());
			}
		}

		//取得失敗時は10回までリトライ
		int i = 0;
		// Retries GET_INFO after any exception. With i counting from 0 there are up to 11
		// attempts: ten retries after the first failure, then close and rethrow.
		while(true) {
			Map<String, String> params = null;
			try {
				Log.d("CommScanner", "claim : getScannerInfo");
				params = getScannerInfo();
				Log.d("CommScanner", "claim : getScannerInfo OK.");
			}catch(Exception e){
				// Retries happen back to back, with no pause between them.
				if(i < 10){
					if(e instanceof CommException){
						Log.d("CommScanner", "claim : getScannerInfo NG (CommException). retry.. "  + ((CommException)e).getErrorCode().getErrorMessage());
					}else{
						Log.d("CommScanner", "claim : getScannerInfo NG (Exception). retry.. "  + e.getMessage());
					}
					i++;
					continue;
				}else{
					//もう接続できないと判断
					try{
						// The connection is closed before the error is passed up, so a failed
						// claim leaves the state as it was before. Errors from close are dropped
						// so the original exception is the one thrown.
						close();
					}catch (Exception subException){
						//切断失敗は無視
					}
					throw e;
				}
			}

			// An empty map, which getScannerInfo returns for non-timeout errors, gives a null
			// model and TYPE_UNKNOWN. A map with "1D","2D" and "Rfid" all "0" gives TYPE_UNKNOWN
			// too.
			scannerModel = getModel(params);
			scannerType = getType(params);
			scannerRegion = getRegion(params);
			try {
				// These exceptions are caught right below and only logged, so claim still
				// completes and leaves scannerModel null or scannerType TYPE_UNKNOWN for the
				// caller to check with the getters.
				if (scannerModel == null || scannerType == null) {
					//ID not found
					throw new CommException(ErrorCode.HANDSHAKE_INVALID_FORMAT);
				}
				if (CommConst.CommScannerType.TYPE_UNKNOWN == scannerType) {
					//Required TYPE is not exist.
					throw new CommException(ErrorCode.HANDSHAKE_NO_REQUIRED_ITEM);
				}
			}catch (CommException e){
				Log.d("CommScanner", "claim : "  + e.getErrorCode().getErrorMessage());

			}
			// Leaves the loop after the first GET_INFO that does not throw, whether or not the
			// checks above passed.
			break;
		}

		// An RFIDException from the first state read is printed and swallowed, so claim does not
		// fail on it.
		try {
			/**********************************************************************/
			/**           スキャナーの状態を取得                                  */
			/**********************************************************************/
			rfidScanner.getResponse();
		}catch(RFIDException e){
			e.printStackTrace();
		}
    	return;
    }

	/**
	 * スキャナー情報取得コマンドを同期で実行
	 * the process by sending a command to a scanner and synchronously
	 * @throws CommException Exception
	 */
	private Map<String, String> getScannerInfo() throws CommException {
    	// Only COMMUNICATION_TIMEOUT is thrown, so claim retries only on timeouts or send
    	// failures. Any other reply error returns an empty map, which getModel and getType then
    	// treat as a failed connection.
    	Map<String, String> params = new HashMap<String, String>();

		if(sdkCommon.sendCommand("GET_INFO") == false){
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		ResponceDto response = sdkCommon.getResponse("GET_INFO");
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(response);
    	ErrorCode errorCode = ErrorCode.NONE;
		errorCode = errorInfo.getErrorCode();
		if(errorCode != ErrorCode.NONE){
			// Everything except the timeout returns quietly, which means claim's retry loop never
			// sees those errors.
			if(errorCode == ErrorCode.COMMUNICATION_TIMEOUT) {
				//タイムアウト時のみ例外を投げ、呼び出し元でリトライする
				throw new CommException(errorCode);
			}
			return params;
		}

		//get Scanner information
		String values = response.responce;
		// A reply such as ",1D=1,2D=0,Rfid=1" maps "1D"→"1", "2D"→"0", "Rfid"→"1". "Key=" stores
		// an empty value, "=v" is skipped for its empty key, and pieces without '=' are ignored.
		// Because a HashMap is used, a repeated key keeps its last value.
		String[] params_array = values.split(",");
		for(int i = 0; i < params_array.length; i++) {
			if (params_array[i].indexOf("=") != -1) {
				String[] split_values = params_array[i].split("=");
				if(split_values[0].equals("") == false) {
					if (split_values.length > 1) {
						params.put(split_values[0], split_values[1]);
					} else {
						params.put(split_values[0], "");
					}
				}
			}
		}
		return params;
	}

    /**
     * スキャナーとの接続を切断
     */
    public void close() throws CommException {

		// Closing is only allowed from the OPEN state. A second close, or a close before claim,
		// throws INVALID_STATUS.
		if (SDKCommon.ScannerState.OPEN != sdkCommon.getScannerState()) {
			throw new CommException(ErrorCode.INVALID_STATUS);
		}
		if (true != sdkCommon.scannerClose()) {
			//異常時は例外throw
			throw new CommException(ErrorCode.CLOSE_TIMEOUT);
		}

		// Helper references and scanner info are cleared only after scannerClose succeeds. If it
		// fails with CLOSE_TIMEOUT, the old objects stay reachable through the getters.
		rfidScanner = null;
		barcodeScanner = null;
		scannerModel = null;
		scannerType = null;
		scannerRegion = null;

    	return;
    }

    /**
     * Bluetooth アドレスの取り出し
     * @return String
     */
    public String getBTAddress() {
        // Reads the device held by sdkCommon directly. The name getter below does the same.
        return sdkCommon.device.getAddress();
    }

    /**
     * Bluetooth ローカル名の取り出し
     * @return String
     */
    public String getBTLocalName() {
        return sdkCommon.device.getName();
    }

    /**
     * RFIDスキャナーのインスタンス取得
     * @return RFIDScanner
     */
    public RFIDScanner getRFIDScanner() {
        // Returns the instance built by the last successful claim, or null before claim and after
        // close.
        return rfidScanner;
    }

    /**
     * バーコードスキャナーのインスタンス取得
     * @return BarcodeScanner
     */
    public BarcodeScanner getBarcodeScanner() {
        return barcodeScanner;
    }

	/**
	 * スキャナーの部品番号を同期で取得
	 * @return String スキャナーの部品番号 (失敗時:null)
	 */
	public String getPartNum() {
		// Same flow as getSerialNum, but with the IDF command. The reply is still cut at the "ID."
		// marker.
		sdkCommon.sendCommand("IDF");
		ResponceDto responce = sdkCommon.getResponse("IDF");
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();

		if (errorCode != ErrorCode.NONE) {
            LogUtil.e(TAG,
                    "getPartNum: Failed to get part number. Error message: " +
                            errorCode.getErrorMessage());
			return null;
		}

		String serial = responce.responce.substring(responce.responce.indexOf("ID."));
		// A 20-character tail keeps the ten characters from index 4 to 13. Any other length is
		// returned whole, marker included.
		if(serial.equals("") == false && serial.length() == 20) {
			serial = serial.substring(4, 14);
		}
		return serial;
	}

	/**
	 * スキャナー機種名
	 * @return 機種名
     */
	public String getModel() {
		return scannerModel;
	}

	/**
	 * Static parser for claim. It returns null both for a null or empty map and when "Model" is
	 * missing. An empty string from "Model=" is returned as is, so claim does not treat it as
	 * failure.
	 */
	private static String getModel(Map<String, String> params){
		String value = "";
		if ((params != null) && (params.size() > 0)) {
			boolean containsModel = params.containsKey("Model");
			if(true == containsModel){
				value = params.get("Model");
			}else{
				//モデル名取得ができない
				value = null;
			}
		} else {
			//パラメータ取得ができない　→　接続失敗と想定
			value = null;
		}
		return value;
	}

	/**
	 * Unlike setParams, an empty settings string is rejected here with INVALID_COMMAND before
	 * anything is sent.
	 */
	public void setBtSettings(CommScannerBtSettings btSettings) throws CommException{
		//check btSettings status.(null)
		if(btSettings == null){
			//指定されたbtSettingsが null で異常。
			throw new NullPointerException();
		}
		// makeBtSettings returns "" when any field fails its check, so the test below stops the
		// whole request.
		String wkBPS = makeBtSettings(btSettings);
		//check parameter.
		if(true == wkBPS.equals("")){
			//invalid parameter
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}

		// The reply is read under "BPS", the same key given to sendCommand without the parameter
		// suffix.
		if(sdkCommon.sendCommand("BPS" + wkBPS) == false){
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		//Get response
		ResponceDto responce = sdkCommon.getResponse("BPS");

		//check responce(include errorcode & response.)
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		ErrorCode code = ErrorCode.UNKNOWN;
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_COMMAND:
				code = errorCode;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		if(code != ErrorCode.NONE){
			throw new CommException(code);
		}
	}

	/**
	 * changesuccess can only become true in the mode switch. Any later failing check (an unknown
	 * enum, a pin code not 1–8 characters, an address not exactly 12 characters, a local name not
	 * 1–16 characters) sets it false for good, and the assembled string is then thrown away.
	 */
	private String makeBtSettings(CommScannerBtSettings btSettings){
		//IF any parameter is invalid, return "".
		boolean changesuccess = false;
		String wk = "";
		String wkBPS = "";

		//Bluetooth mode
		wk = ",01#";
		switch(btSettings.mode){
			case SLAVE:
				wk += "00";
				changesuccess = true;
				break;
			case MASTER:
				wk += "01";
				changesuccess = true;
				break;
			case AUTO:
				wk += "02";
				changesuccess = true;
				break;
			default:
				changesuccess = false;
				break;
		}
		wkBPS += wk;

		//Slave mode waiting time
		wk = ",11#";
		switch(btSettings.slave.waitingTime){
			case T2MIN:
				wk += "00";
				break;
			case T4MIN:
				wk += "01";
				break;
			case T10MIN:
				wk += "02";
				break;
			case T30MIN:
				wk += "03";
				break;
			case NONE:
				wk += "FF";
				break;
			default:
				changesuccess = false;
				break;
		}
		wkBPS += wk;

		//Stealth mode
		wk = ",12#";
		if(btSettings.slave.stealth == false){
			wk += "00";
		}else{
			wk += "01";
		}
		wkBPS += wk;

		//Slave pin code
		wk = ",13#";
		// Both pin codes use the same range: 1 to 8 characters. An empty pin code fails, and so
		// does "123456789".
		if((btSettings.slave.pincode.length() > 0) && (btSettings.slave.pincode.length() <= 8) ){
			wk += btSettings.slave.pincode;
		}else{
			changesuccess = false;
		}
		wkBPS += wk;

		//Setting Master search method
		wk = ",21#";
		switch(btSettings.master.connectedTo) {
			case BtAddress:
				wk += "00";
				break;
			case LocalName:
				wk += "01";
				break;
			default:
				changesuccess = false;
				break;
		}
		wkBPS += wk;

		//Address
		wk = ",22#";
		// The address must be exactly 12 characters, for example twelve hex digits with no
		// separators. Any other length fails.
		if(12 == btSettings.master.btAddress.length()){
			wk += btSettings.master.btAddress;
		}else{
			changesuccess = false;
		}
		wkBPS += wk;

		//Local Name
		wk = ",23#";
		// Text fields are added as they are, so any ',' or '#' in them lands in the command string
		// unchanged.
		if((btSettings.master.localName.length() > 0) && (btSettings.master.localName.length() <= 16) ){
			wk += btSettings.master.localName;
		}else{
			changesuccess = false;
		}
		wkBPS += wk;

		//Master pin code
		wk = ",24#";
		if((btSettings.master.pincode.length() > 0) && (btSettings.master.pincode.length() <= 8) ){
			wk += btSettings.master.pincode;
		}else{
			changesuccess = false;
		}
		wkBPS += wk;

		//Trying time
		wk = ",25#";
		switch (btSettings.master.tryingTime){
			case T30SEC:
				wk += "00";
				break;
			case NONE:
				wk += "FF";
				break;
			default:
				changesuccess = false;
				break;
		}
		wkBPS += wk;

		// Discards the whole string when any check failed, so no partial settings can be sent.
		if(changesuccess == false){
			wkBPS = "";
		}
		return wkBPS;
	}

	/**
	 * Requests all nine Bluetooth keys in one BPG command. Error mapping matches getParams:
	 * INVALID_COMMAND and other codes not listed become UNKNOWN.
	 */
	public CommScannerBtSettings getBtSettings() throws CommException{
		CommScannerBtSettings btSettings = new CommScannerBtSettings();
		String wkBPG = "BPG";

		//BPG,01,11,12,13,21,22,23,24,25
		wkBPG += ",01,11,12,13,21,22,23,24,25";
		if(sdkCommon.sendCommand(wkBPG) == false){
			throw new CommException(ErrorCode.INVALID_STATUS);
		}
		//Get response
		ResponceDto responce = sdkCommon.getResponse("BPG");
		ErrorCode code = ErrorCode.UNKNOWN;
		//if ok, set each parameter from responce
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		if (code != ErrorCode.NONE) {
			throw new CommException(code);
		}
		//Get parameters from responce
		//set each parameter
		splitBtSettings(responce.responce, btSettings);
		return btSettings;
	}




	/**
	 * Same ",key#value" parsing as splitResponse. Keys 13, 22, 23 and 24 are copied as raw text
	 * with no length checks, unlike the checks makeBtSettings makes on the way out.
	 */
	private void splitBtSettings(String response, CommScannerBtSettings btSettings){
		//set parameter from responce string.
		//format:
		//",p1#V1,p2#V2,p3#V3" + CR
		String[] sepStr = response.split(",");
		for(int i =0; i < sepStr.length ; i++){
			if(sepStr[i].indexOf("#") != -1){
				String[] sep2Str = sepStr[i].split("#");
				switch(sep2Str[0]){
					case "01":
						//Bluetooth mode
						switch(sep2Str[1]){
							case "00":
								btSettings.mode = CommScannerBtSettings.Mode.SLAVE;
								break;
							case "01":
								btSettings.mode = CommScannerBtSettings.Mode.MASTER;
								break;
							case "02":
								btSettings.mode = CommScannerBtSettings.Mode.AUTO;
								break;
							default:
								//not support.
								LogUtil.i("splitBtSettings","not support params");
								break;
						}
						break;
					case "11":
						//Slave mode waiting time
						switch(sep2Str[1]){
							case "00":
								btSettings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T2MIN;
								break;
							case "01":
								btSettings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T4MIN;
								break;
							case "02":
								btSettings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T10MIN;
								break;
							case "03":
								btSettings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T30MIN;
								break;
							case "FF":
								btSettings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.NONE;
								break;
							default:
								//not support.
								LogUtil.i("splitBtSettings","not support params");
								break;
						}
						break;
					case "12":
						//Stealth mode
						switch(sep2Str[1]){
							case "00":
								btSettings.slave.stealth = false;
								break;
							case "01":
								btSettings.slave.stealth = true;
								break;
							default:
								//not support.
								LogUtil.i("splitBtSettings","not support params");
								break;
						}
						break;
					// The pin code is stored just as the scanner returned it.
					case "13":
						//Slave pin code
						btSettings.slave.pincode = sep2Str[1];
						break;
					case "21":
						//Setting Master search method

						switch(sep2Str[1]){
							case "00":
								btSettings.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.BtAddress;
								break;
							case "01":
								btSettings.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.LocalName;
								break;
							default:
								//not support.
								LogUtil.i("splitBtSettings","not support params");
								break;
						}
						break;
					case "22":
						//Address
						btSettings.master.btAddress = sep2Str[1];
						break;
					case "23":
						//Local Name
						btSettings.master.localName = sep2Str[1];
						break;
					case "24":
						//Master pin code
						btSettings.master.pincode = sep2Str[1];
						break;
					case "25":
						//Trying Time
						switch(sep2Str[1]){
							case "00":
								btSettings.master.tryingTime = CommScannerBtSettings.Master.TryingTime.T30SEC;
								break;
							case "FF":
								btSettings.master.tryingTime = CommScannerBtSettings.Master.TryingTime.NONE;
								break;
							default:
								//not support.
								LogUtil.i("splitBtSettings","not support params");
								break;
						}
						break;
						default:
							LogUtil.i("splitBtSettings","not support params");
							break;


				}
			}else{
				//not support.
				LogUtil.i("splitBtSettings","not support params");
			}
		}

	}


	/**
	 * Each allowed enum value is sent as a bare command ("B1", "B2", "B3"), and the same text is
	 * used as the reply key.
	 */
	public void buzzer(CommConst.CommBuzzerType buzzerType) throws CommException{
		String wkBuzzer = "";

		//check buzzerType status.(null)
		if(buzzerType == null) {
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}


		boolean changesuccess = false;
		switch (buzzerType){
			case B1:
				wkBuzzer = "B1";
				changesuccess = true;
				break;
			case B2:
				wkBuzzer = "B2";
				changesuccess = true;
				break;
			case B3:
				wkBuzzer = "B3";
				changesuccess = true;
				break;
		}
		if(true != changesuccess){
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}

		// The command string also serves as the key for the reply wait that follows.
		if(sdkCommon.sendCommand(wkBuzzer) == false){
			//IF can't send command(write to buffer) # throw CommException(ErrorCode.INVALID_STATUS)
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		//Get response
		ResponceDto responce = sdkCommon.getResponse(wkBuzzer);
		ErrorCode code = ErrorCode.UNKNOWN;
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_COMMAND:
				code = errorCode;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		if (code != ErrorCode.NONE) {
			throw new CommException(code);
		}
	}

	/**
	 * Both arguments are checked for null first, since a switch on a null enum would throw
	 * NullPointerException and not the CommException expected here.
	 */
	public void setLED(CommConst.CommLEDType commLEDType, CommConst.CommLEDColor commLEDColor) throws CommException{
		String wkLED = "";

		//check commLEDType status.(null)
		if((commLEDType == null) || (commLEDColor == null)){
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}

		boolean changesuccess = false;
		switch (commLEDType){
			case LED1:
				changesuccess = true;
				wkLED = "L";
				break;
			case LED2:
				changesuccess = true;
				wkLED = "L2";
				break;
			case LED3:
				changesuccess = true;
				wkLED = "L3";
				break;
		}

		// The color letter is appended to the LED prefix: LED2 with GREEN gives "L2G", and LED1
		// with RED gives "LR".
		switch(commLEDColor){
			case RED:
				wkLED += "R";
				break;
			case ORANGE:
				wkLED += "O";
				break;
			case 	BLUE:
				wkLED += "B";
				break;
			case GREEN:
				wkLED += "G";
				break;
			default:
				changesuccess = false;
				break;
		}


		// Fails when the LED type matched no case, or when the color hit the default branch.
		if(true != changesuccess){
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}

		if(sdkCommon.sendCommand(wkLED) == false){
			//IF can't send command(write to buffer) # throw CommException(ErrorCode.INVALID_STATUS)
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		//Get response
		ResponceDto responce = sdkCommon.getResponse(wkLED);
		ErrorCode code = ErrorCode.UNKNOWN;
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_COMMAND:
				code = errorCode;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		if (code != ErrorCode.NONE) {
			throw new CommException(code);
		}

	}

	/**
	 * Each init type maps to one PINIT code from 00 to 04. The reply wait is then given 20000 ms,
	 * probably because a reset takes longer than the default wait.
	 */
	public void init(CommConst.CommInitType initType) throws CommException{
		String pinitStr = "";
		boolean pinitExec = false;
		switch(initType){
			case COMM_PARAMS:
				pinitExec = true;
				pinitStr = "PINIT,00";
				break;
			case BT_PARAMS:
				pinitExec = true;
				pinitStr = "PINIT,01";
				break;
			case RFID_PARAMS:
				pinitExec = true;
				pinitStr = "PINIT,02";
				break;
			case ALL_PARAMS:
				pinitExec = true;
				pinitStr = "PINIT,03";
				break;
			case BARCODE_PARAMS:
				pinitExec = true;
				pinitStr = "PINIT,04";
				break;
		}
		if(pinitExec != true){
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}

		// Only the "PINIT" prefix is used as the reply key, not the full command with its code.
		if(sdkCommon.sendCommand(pinitStr) == false){
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		//wait response with 20 sec timeout.
		ResponceDto responce = sdkCommon.getResponse("PINIT",20000);
		ErrorCode code = ErrorCode.UNKNOWN;
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = errorInfo.getErrorCode();
		switch (errorCode){
			case NONE:
				code = ErrorCode.NONE;
				break;
			case INVALID_COMMAND:
				code = errorCode;
				break;
			case INVALID_STATUS:
				code = errorCode;
				break;
			case NOT_SUPPORT_COMMAND:
				code = errorCode;
				break;
		}

		if(code != ErrorCode.NONE){
			//if errorred, throw
			throw new CommException(code);
		}
	}

	public void addStatusListener(ScannerStatusListener statusListener){

		// Null listeners are skipped. The list itself is used as the lock, so adds and removes
		// from different threads do not conflict.
		if(statusListener != null) {
			//リスト保持クラスが変更されないように排他制御。
			synchronized (sdkCommon.scannerStatusListenerList) {
				sdkCommon.scannerStatusListenerList.add(statusListener);
			}
		}
	}

	public void removeStatusListener(ScannerStatusListener statusListener){

		if(statusListener != null) {
			//リスト保持クラスが変更されないように排他制御。
			synchronized (sdkCommon.scannerStatusListenerList) {
				sdkCommon.scannerStatusListenerList.remove(statusListener);
			}
		}
	}

	/**
	 * Sends "KSRES,01" and waits for its reply every time this is called, even for a null
	 * listener, and the reply content is not checked.
	 */
	public void addKeyStatusListener(ScannerKeyStatusListener keyStatusListener){
		String wcommand = "KSRES,01";
		sdkCommon.sendCommand(wcommand);

		//waiting response command.
		sdkCommon.getResponse("KSRES");

		// Key listeners are guarded by a separate lock object, not by the list as status listeners
		// are.
		if(keyStatusListener != null) {
			//リスト保持クラスが変更されないように排他制御。
			synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
				sdkCommon.scannerKeyStatusListenerList.add(keyStatusListener);
			}
		}
	}

	/**
	 * Removal first, then a check for an empty list. Removing the last listener sends "KSRES,00".
	 */
	public void removeKeyStatusListener(ScannerKeyStatusListener keyStatusListener){

		if(keyStatusListener != null) {
			//リスト保持クラスが変更されないように排他制御。
			synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
				sdkCommon.scannerKeyStatusListenerList.remove(keyStatusListener);
			}
		}
		// Also true when the list was already empty, so removing from an empty list sends
		// "KSRES,00" again.
		if(sdkCommon.scannerKeyStatusListenerList.size() == 0){
			String wcommand = "KSRES,00";
			sdkCommon.sendCommand(wcommand);

			//waiting response command.
			sdkCommon.getResponse("KSRES");
		}
	}

	/**
	 * Only TRIGGER is supported. Any other name, or null, throws INVALID_COMMAND without any I/O.
	 */
	public CommConst.ScannerKeyStatus getCurrentKeyStatus(CommConst.ScannerKeyName scannerKeyName) throws CommException{
		CommConst.ScannerKeyStatus scannerKeyStatus;
		if(CommConst.ScannerKeyName.TRIGGER == scannerKeyName){
			//send KSG command with parameter01
			if(sdkCommon.sendCommand("KSG,01") == false){
				//if failded, CommException(errorcode)
				throw new CommException(ErrorCode.INVALID_STATUS);
			}

			ResponceDto responce = sdkCommon.getResponse("KSG");

			ErrorCode code = ErrorCode.UNKNOWN;
			ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responce);
			ErrorCode errorCode = errorInfo.getErrorCode();
			switch (errorCode) {
				case NONE:
					code = ErrorCode.NONE;
					break;
				case INVALID_COMMAND:
					code = errorCode;
					break;
				case INVALID_STATUS:
					code = errorCode;
					break;
				case NOT_SUPPORT_COMMAND:
					code = errorCode;
					break;
			}

			if (code != ErrorCode.NONE) {
				throw new CommException(code);
			}

			//read value from responce.
			String keyStageStr = responce.responce;
			// Takes the text after the first '#': "…#00" is RELEASE, "…#01" is PRESS, and any
			// other value throws UNKNOWN.
			String wk = keyStageStr.split("#")[1];
			switch(wk){
				case "00":
					//if key status is release return RELEASE
					scannerKeyStatus = CommConst.ScannerKeyStatus.RELEASE;
					break;
				case "01":
					//if key status is press return PRESS
					scannerKeyStatus = CommConst.ScannerKeyStatus.PRESS;
					break;
				default :
					throw new CommException(ErrorCode.UNKNOWN);
			}

		}else{
			//NAMEがNGなら、例外をthrowする。
			throw new CommException(ErrorCode.INVALID_COMMAND);
		}
		return scannerKeyStatus;
	}

    /* Util **/
    /**
     * スキャナーの種類取得メソッド
     * @return CommScannerType
     */
    public CommConst.CommScannerType getType() {
        return scannerType;
    }

    /**
     * Classifies the scanner from the "1D", "2D" and "Rfid" values. A null map gives null. An
     * empty map, or one missing any of the three keys, gives TYPE_UNKNOWN.
     */
    public static CommConst.CommScannerType getType(Map<String, String> params){
        CommConst.CommScannerType value = CommConst.CommScannerType.TYPE_UNKNOWN;
        if(params == null){
        	//パラメータ取得ができない　→　接続失敗と想定
        	value = null;
		}else {
			if(params.size() > 0){
				//get 1D, 2D, Rfid from params map
				boolean ckskipFlg = false;
				boolean ck1DParams = false;
				ck1DParams = params.containsKey("1D");
				if (true != ck1DParams) {
					ckskipFlg = true;
				}

				boolean ck2DParams = false;
				ck2DParams = params.containsKey("2D");
				if (true != ck2DParams) {
					ckskipFlg = true;
				}

				boolean ckRfidParams = false;
				ckRfidParams = params.containsKey("Rfid");
				if (true != ckRfidParams) {
					ckskipFlg = true;
				}

				//if ck1DParams, ck2DParams, ckRfidParams which one false, the skip following process
				if (false == ckskipFlg) {
					// The three values are joined in the order 1D, 2D, Rfid: "1","1","0" gives
					// "110", CheckNum 6 and TYPE_2D. A value other than "0" or "1", such as "2",
					// matches no case and gives TYPE_UNKNOWN.
					String checkstr = null;
					checkstr = params.get("1D");
					checkstr += params.get("2D");
					checkstr += params.get("Rfid");

					int CheckNum = -1;
					boolean OK = false;
					switch (checkstr) {
						case "000":
							OK = true;
							CheckNum = 0;
							break;
						case "001":
							OK = true;
							CheckNum = 1;
							break;
						case "010":
							OK = true;
							CheckNum = 2;
							break;
						case "011":
							OK = true;
							CheckNum = 3;
							break;
						case "100":
							OK = true;
							CheckNum = 4;
							break;
						case "101":
							OK = true;
							CheckNum = 5;
							break;
						case "110":
							OK = true;
							CheckNum = 6;
							break;
						case "111":
							OK = true;
							CheckNum = 7;
							break;
					}
					if (OK == false) {
						value = CommConst.CommScannerType.TYPE_UNKNOWN;
					} else {
						// The 1D flag only matters when the other two are "0": "100" gives
						// TYPE_1D, while "101" gives TYPE_RFID just like "001".
						switch (CheckNum) {
							case 0:
								value = CommConst.CommScannerType.TYPE_UNKNOWN;
								break;
							case 1:
								value = CommConst.CommScannerType.TYPE_RFID;
								break;
							case 2:
								value = CommConst.CommScannerType.TYPE_2D;
								break;
							case 3:
								value = CommConst.CommScannerType.TYPE_2D_RFID;
								break;
							case 4:
								value = CommConst.CommScannerType.TYPE_1D;
								break;
							case 5:
								value = CommConst.CommScannerType.TYPE_RFID;
								break;
							case 6:
								value = CommConst.CommScannerType.TYPE_2D;
								break;
							case 7:
								value = CommConst.CommScannerType.TYPE_2D_RFID;
								break;
						}
					}
				}
			}
		}
        return value;
    }

	/**
	 * スキャナーの販売先取得メソッド
	 * @return 販売先
     */
	public String getRegion() {
		return scannerRegion;
	}

	/**
	 * スキャナーのリージョンを取得します。
	 * @param params 取得したスキャナーのParameter
	 * @return リージョン (取得できない場合:null)
     */
	private static String getRegion(Map<String, String> params){
		// The region comes straight from "RfDest". The result is null when the map is null or has
		// no such key, and an empty string when the reply had "RfDest=".
		String value = null;
		if(params != null){
			String wk = "";
			boolean wkCheck = false;
			wkCheck = params.containsKey("RfDest");
			if(wkCheck == true){
				wk = params.get("RfDest");
				value = wk;
			}else{
				value = null;
			}
		}
		return value;
	}


	/**
	 * Works in stages: read the whole stream, request update mode, wait up to 3 s for updateState
	 * to leave READY, send the image by XMODEM-1K, pause for 3 s, wait up to 30 s for it to leave
	 * FINISHING, and then check the SYSMDFY2 reply.
	 */
	public void upgradeFirmware(InputStream firmWare) throws CommException {
		//convert InputStream into byte array
		byte[] write_bytes = inputStreamToBinary(firmWare);
        if (0 == write_bytes.length) {
			// firmware binary file invalid
			throw new CommException(ErrorCode.INVALID_FILE);
		}

		String wSysmdfy2 = "SYSMDFY2,02";
		// READY is set before sending, so that a state change caused by the reply can be seen in
		// the wait loop. It is set back to IDLE if the send fails.
		sdkCommon.updateState = SDKCommon.UpdateState.READY;
		if(sdkCommon.sendCommand(wSysmdfy2) == false) {
			//if false throw CommException(ERROR_STATE)
			sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
			throw new CommException(ErrorCode.INVALID_STATUS);
		}

		// wait for update ready
		long wRFIDReadMonitoringStart = System.currentTimeMillis();
		// The loop does not change updateState itself, so the exit comes from a change made
		// outside this call to the shared sdkCommon field. After 3000 ms the state is forced to
		// IDLE and a timeout is thrown.
		while (sdkCommon.updateState == SDKCommon.UpdateState.READY) {
			// connection wait process.
			if ((System.currentTimeMillis() - wRFIDReadMonitoringStart) > 3000) {
				sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
				throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
			}
		}

		// The transfer runs only if the wait ended in UPDATING. Any other state skips it and goes
		// on to the waits below.
		if(sdkCommon.updateState ==SDKCommon.UpdateState.UPDATING) {
			if(sdkCommon.sendXmodem1k(write_bytes) == true){
				sdkCommon.updateState = SDKCommon.UpdateState.FINISHING;
			}else{
				sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
			}
		}

		//wait 3 seconds
		long wWaitTime = System.currentTimeMillis();
		// A fixed 3-second busy wait that runs whatever the transfer result was.
		while((System.currentTimeMillis() - wWaitTime) < 3000) {
			//wait 3 seconds
		}

		//update complete waiting receive response
		long wUpdateTimeout_Monitoring_Start = System.currentTimeMillis();
		// Leaving FINISHING has to come from outside this call as well. If the transfer failed,
		// the state is already IDLE and the loop ends at once.
		while (sdkCommon.updateState == SDKCommon.UpdateState.FINISHING) {

			if ((System.currentTimeMillis() - wUpdateTimeout_Monitoring_Start) > 30000) {
				sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
				throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
			}
		}


		//write command sucess.
		ResponceDto responceDto = sdkCommon.getResponse("SYSMDFY2");


		//update system complete status judgment
		ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responceDto);
		ErrorCode errorCode = errorInfo.getErrorCode();
		// NONE returns normally. The listed codes fall through to one throw that keeps the code,
		// and any other code becomes UNKNOWN.
		switch (errorCode) {
			case NONE:
				//no error sequence through.
				break;
			case INVALID_COMMAND:

			case COMMUNICATION_TIMEOUT:

			case INVALID_STATUS:

			case INVALID_MODEL:

			case INVALID_VERSION:

			case INVALID_FILE:

			case SCANNER_WRITE_FIRMWARE:
				//internal error
			case SCANNER_INCOMPLETE_UPGRADE:
				//system update failure
			case NOT_SUPPORT_COMMAND:
				//internal command send error
				//throw CommException(ErrorCode)
				throw new CommException(errorCode);
			default:
				throw new CommException(ErrorCode.UNKNOWN);
		}
	}

	/**
	 * Reads the stream to its end in 32 KB chunks. It does not close the stream, and an
	 * IOException gives an empty array, which upgradeFirmware reports as INVALID_FILE.
	 */
	private byte[] inputStreamToBinary(InputStream inputStream){

		ByteArrayOutputStream read_bytes = new ByteArrayOutputStream();
		byte[] read_stream = new byte[32768];

		try {
			while (true) {
				// read returns -1 only at end of stream. A read of 0 bytes writes nothing and the
				// loop goes on.
				int num_of_read = inputStream.read(read_stream, 0, read_stream.length);
				if (num_of_read == -1) {
					break;
				}
				read_bytes.write(read_stream, 0, num_of_read);
			}
		}catch(IOException e){
			//return empty binary array on read error.
			e.printStackTrace();
			// An empty array stands for a read error. An empty stream gives the same result, and
			// upgradeFirmware treats both cases alike.
			return (new byte[0]);
		}
		return read_bytes.toByteArray();
	}

}
