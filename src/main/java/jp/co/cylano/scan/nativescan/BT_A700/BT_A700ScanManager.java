/*
 * Wraps the Keyence scanner SDK as a single shared manager that configures the scanner from the
 * app's global settings and delivers decoded barcodes to the focused input. The constructor
 * snapshots the device's existing configuration, then pushes its own working configuration.
 * setActive re-syncs trigger mode, aimer and enabled symbologies, pushing only what changed since
 * the last successful push. onDataReceived maps each result to the app's barcode type names and
 * posts it to the activity's handler. The lifecycle callbacks gate delivery and write the
 * snapshots back on stop and destroy.
 */
package jp.co.cylano.scan.nativescan.BT_A700;

import android.app.Application;
import android.os.AsyncTask;

import com.keyence.autoid.sdk.SdkStatus;
import com.keyence.autoid.sdk.notification.Notification;
import com.keyence.autoid.sdk.scan.DecodeResult;
import com.keyence.autoid.sdk.scan.ScanManager;
import com.keyence.autoid.sdk.scan.scanparams.CodeType;
import com.keyence.autoid.sdk.scan.scanparams.DataFormat;
import com.keyence.autoid.sdk.scan.scanparams.DataOutput;
import com.keyence.autoid.sdk.scan.scanparams.ScanParams;
import com.keyence.autoid.sdk.scan.scanparams.codeParams.Ocr;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Aimer;
import com.keyence.autoid.sdk.scan.scanparams.scanParams.Trigger;

import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.scan.nativescan.NativeNotification;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.ValueSet;

public class BT_A700ScanManager implements NativeScanManagerWithOCR, ScanManager.DataListener,NativeNotification {
	/**
	 * Shared instance; onDestroy clears it, so the next InitInstance builds a fresh manager with a
	 * new SDK connection.
	 */
	private static BT_A700ScanManager manager;
	
	private ScanManager scanManager;
	private GlobeApplication globe;
	private DownLoadProcessDialog proDialog;
	
	/**
	 * Working configuration that setActive and setRecognizable edit and push to the scanner.
	 */
	private CodeType codeType=new CodeType();
	private DataOutput output=new  DataOutput();
	private ScanParams scanParams=new ScanParams();
	private Ocr ocr=new Ocr();
	
	/**
	 * Snapshots of the device configuration taken by initDefaultSetting and written back in onStop
	 * and onDestroy.
	 */
	private DataOutput defaultOutput=new DataOutput();
	private CodeType defaultCodeType=new CodeType();
	private ScanParams defaultParams=new ScanParams();
	private DataFormat dataFormat=new DataFormat();
	private DataFormat defaultDataFormat=new DataFormat();
	
	private String lifecycle="onCreate";
	/**
	 * Barcode bytes of the input whose symbology set was last applied; onStop and setRecognizable
	 * null it so that setActive applies the symbology set again.
	 */
	private byte[] barcode=new byte[0];//利用哪一个扫码输入项
	/**
	 * Last trigger-mode and aimer values pushed successfully; "-1" makes the next setActive push
	 * again unless the global value is itself "-1".
	 */
	private String scanMode="-1";
	private String setTargetAimer="-1";
	/**
	 * Gates onDataReceived: false between onPause and onResume, so results arriving then are
	 * dropped.
	 */
	private boolean isHywayOn=true;
	
	private BT_A700ScanManager(Application application){
		this.globe=(GlobeApplication)application;
		scanManager=ScanManager.createScanManager(globe);
		//注册数据监听
		scanManager.addDataListener(this);
		//设置一个默认的output配置
		output.setDefault();
		codeType.setDefault();
		scanParams.setDefault();
		// Keystroke output is off, so decoded data reaches the app only through onDataReceived.
		output.keyStrokeOutput.enabled=false;
		// Runs before the setConfig calls below, so the snapshots hold the device's prior
		// settings. It also refills dataFormat, which is why UTF-8 is set afterwards.
		initDefaultSetting();
		dataFormat.characterSetEncoding =DataFormat.Encoding.UTF_8;
		scanManager.unlockScanner();
		scanManager.setConfig(output);
		scanManager.setConfig(scanParams);
		scanManager.setConfig(codeType);
		scanManager.setConfig(dataFormat);
	}
	/**
	 * 管理器唯一实例
	 * @param application
	 */
	public static BT_A700ScanManager InitInstance(Application application)throws Exception{
		// Later calls return the existing instance and ignore the argument.
		if(manager==null)
			manager=new BT_A700ScanManager(application);
		return manager;
	}
	/**
	 * 初始化当前默认扫码参数
	 */
	private void initDefaultSetting(){
		// Any read in progress is stopped before the configuration is read.
		if (scanManager.isReading())
			scanManager.stopRead();
		scanManager.getConfig(defaultOutput);
		scanManager.getConfig(defaultCodeType);
		scanManager.getConfig(defaultParams);
		scanManager.getConfig(ocr);
		scanManager.getConfig(defaultDataFormat);
		scanManager.getConfig(dataFormat);
	}
	@Override
	public void setActive(boolean active) throws Exception {
		if(active){//设置成可扫描
			scanManager.unlockScanner();
			String currentScanMode=globe.getScanMode();
			String currentSetTargetAimer=globe.getSetTargetAimer();
			// Global mode "2" gives CONTINUOUS, "4" gives TRIGGER_AT_RELEASE, and any other value
			// gives NORMAL. The mode is cached only on SUCCESS, so a failed push is retried on the
			// next activation.
			if(!scanMode.equals(currentScanMode)){
				if(currentScanMode.equals("2"))
					scanParams.trigger.triggerMode =Trigger.TriggerMode.CONTINUOUS;
				else if(currentScanMode.equals("4"))
					scanParams.trigger.triggerMode =Trigger.TriggerMode.TRIGGER_AT_RELEASE;
				else
					scanParams.trigger.triggerMode =Trigger.TriggerMode.NORMAL;
				scanManager.setConfig(output);
				if(scanManager.setConfig(scanParams)== SdkStatus.SUCCESS){
					scanMode=currentScanMode;
					Logout.writeStatusLog(19,currentScanMode);
				}
			}
			
			if(!setTargetAimer.equals(currentSetTargetAimer)){
				// "1" disables center-point reading, "2" always enables it, and "5" enables it
				// only with the pre-aimer. "0" and unknown values restore the snapshot taken from
				// the device.
				if(currentSetTargetAimer.equals("0")){
					scanParams.aimer.centerPointReading= defaultParams.aimer.centerPointReading;
				}else if(currentSetTargetAimer.equals("1")){
					scanParams.aimer.centerPointReading= Aimer.CenterPointReading.DISABLE;
				}else if(currentSetTargetAimer.equals("2")){
					scanParams.aimer.centerPointReading= Aimer.CenterPointReading.ALWAYS_ENABLE;
				}else if(currentSetTargetAimer.equals("5")){
					scanParams.aimer.centerPointReading=Aimer.CenterPointReading.ENABLE_WHEN_PRE_AIMER;
				}else{
					scanParams.aimer.centerPointReading= defaultParams.aimer.centerPointReading;
				}
				if(scanManager.setConfig(scanParams)== SdkStatus.SUCCESS){
					setTargetAimer=currentSetTargetAimer;
					Logout.writeStatusLog(20,currentSetTargetAimer);
				}
			}
			//判断输入项类型时候变化
			if(globe.activity.onfoucsInput!=null&&!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(),barcode)){
				BarCodeEntity_2 codeEntity=globe.activity.onfoucsInput.getIe().getCodeEntity();
				try{
					codeType.codabarNw7=codeEntity.isNW7();
					codeType.code39=codeEntity.isCODE39();
					// Several app types share one SDK flag: an input that accepts only EAN_8 still
					// enables the whole UPC/EAN/JAN group.
					codeType.upcEanJan=(codeEntity.isUPC_A()||codeEntity.isUPC_E()||codeEntity.isEAN_8()||codeEntity.isEAN_13());
					codeType.itf=codeEntity.isITF();
					codeType.industrial2Of5=codeEntity.isINDUSTRY();
					codeType.code128=(codeEntity.isCODE_128()||codeEntity.isEAN_128());
					codeType.code93=codeEntity.isCODE_93();
					codeType.datamatrix=codeEntity.isDataMatrix();
					codeType.pdf417=codeEntity.isPDF417();
					codeType.qrCode=codeEntity.isQRCode();
					codeType.gs1DataBar=codeEntity.isRSS();
					codeType.composite_Gs1_128=codeEntity.isMSI();
					// OCR is turned off here, because setRecognizable may have left it on.
					codeType.ocr=false;
					if(scanManager.setConfig(codeType)==SdkStatus.SUCCESS){
						barcode=globe.activity.onfoucsInput.getIe().getBarcode();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{//设置成不可扫描
			scanManager.lockScanner();
		}
	}
	@Override
	public void onPause() throws Exception {
		lifecycle="onPause";
		isHywayOn=false;
	}
	@Override
	public void onStop() throws Exception {
		// Defaults are restored only when onStop directly follows onPause. The caches are then
		// reset, so the next setActive pushes everything again.
		if(lifecycle.equals("onPause")){
			if(scanManager!=null){
				if (scanManager.isReading())
					scanManager.stopRead();
				scanManager.unlockScanner();
				scanManager.setConfig(defaultOutput);
				scanManager.setConfig(defaultCodeType);
				scanManager.setConfig(defaultParams);
				scanManager.setConfig(defaultDataFormat);
				barcode=null;
				setTargetAimer="-1";
				scanMode="-1";
			}
		}
		lifecycle="onStop";
	}
	@Override
	public void onRestart() throws Exception {
		// Takes fresh snapshots of the device configuration, then forces UTF-8 again, as the
		// constructor does.
		initDefaultSetting();
		dataFormat.characterSetEncoding =DataFormat.Encoding.UTF_8;
		scanManager.setConfig(dataFormat);
	}
	@Override
	public void onResume() throws Exception {
		lifecycle="onResume";
		isHywayOn=true;
	}
	@Override
	public void onDestroy() throws Exception {
		if(scanManager!=null){
			scanManager.unlockScanner();
			scanManager.setConfig(defaultOutput);
			scanManager.setConfig(defaultCodeType);
			scanManager.setConfig(defaultDataFormat);
			scanManager.releaseScanManager();
		}
		scanManager=null;
		// Clearing the static reference makes InitInstance create a new manager next time.
		manager=null;
		lifecycle="onDestroy";
	}

	@Override
	public void onDataReceived(DecodeResult result) {
		if(!isHywayOn)
			return;
		if (result.getResult().equals(DecodeResult.Result.SUCCESS)) {
			String codeType=result.getCodeType();
			String value =result.getData();
			String type;
			// Maps SDK code-type names to the app's type names. A group symbology becomes a
			// colon-separated list, and an unrecognised name becomes "".
			switch(codeType){
				case "Codabar(NW7)":
					type="CODABAR";
					break;
				case "Code39":
					type="CODE_39";
					break;
				case "UPC/EAN/JAN":
					type="UPC_A:UPC_E:EAN_8:EAN_13";
					break;
				case "ITF":
					type="ITF";
					break;
				case "Industrial 2of5":
					type="INDUSTRY";
					break;
				case "Code128":
					type="CODE_128:EAN_128";
					break;
				case "Code93":
					type="CODE_93";
					break;
				case "Datamatrix":
					type="DATAMATRIX";
					break;
				case "PDF417":
					type="PDF417";
					break;
				case "QRCode":
					type="QRCODE";
					break;
				case "GS1 DataBar":
					type="RSS_14";
					break;
				default :type="";
					break;
			}
			if(globe.activity==null)
				return ;
			// With no focused input, or an unmapped type, the value is posted without checking it
			// against any input.
			if(globe.activity.onfoucsInput==null||type.equals("")){
				globe.activity.hander.post(new ValueSet(value,type,globe));
				return;
			}
			BarCodeEntity_2 codeEntity=globe.activity.onfoucsInput.getIe().getCodeEntity();
			// Example: "UPC/EAN/JAN" splits into UPC_A, UPC_E, EAN_8 and EAN_13, tried in that
			// order. The first type the input's code entity accepts is posted with the value.
			String[] types=type.split(":");
			for(String singleType:types){
				if(codeEntity.compare(singleType)){
					globe.activity.hander.post(new ValueSet(value,singleType,globe));
					return;
				}
			}
			// No candidate type matched the focused input, so the type_not_support message is
			// shown on the handler's thread instead.
			globe.activity.hander.post(new Runnable() {

				@Override
				public void run() {
					globe.activity.onfoucsInput.showDialog(
							globe.activity.getResources().getString(R.string.type_not_support));
				}
			});
		}
	}

	@Override
	public void closeOcr() throws Exception {
	}

	@Override
	public void openOcr() throws Exception {
	}

	@Override
	public void setRecognizable(boolean recognizable) throws Exception {
		// Switches the scanner to text recognition by disabling every symbology and enabling OCR.
		// Passing false changes nothing.
		if(recognizable){
			scanManager.unlockScanner();
			codeType.setAllDisable();
			codeType.ocr=true;
			scanManager.setConfig(codeType);
			scanManager.setConfig(output);
			// Nulling barcode makes the next setActive restore the input's barcode symbologies.
			barcode=null;
			// Decoded with the platform default charset and read as "0:N". "0:1" targets one date
			// substring and "0:2" one general string; other values leave the OCR target unchanged.
			String msg=new String(globe.activity.onfoucsInput.getIe().getBarcode());
			String[] params=msg.split(":");
			if(params.length>=2&&params[0].equals("0")){
				if(params[1].equals("1")){
					ocr.ocrTarget.substringCounts=1;
					ocr.ocrTarget.substring1Type= Ocr.SubstringType.DATE;
					scanManager.setConfig(ocr);
				}else if(params[1].equals("2")){
					ocr.ocrTarget.substringCounts=1;
					ocr.ocrTarget.substring1Type=Ocr.SubstringType.GENERAL_STRING;
					scanManager.setConfig(ocr);
				}
			}
		}
	}
	
	/**
	 * Creates the dialog lazily on the current activity and reuses it afterwards. Failures while
	 * showing it are swallowed.
	 */
	public void showProgressDialog(String title,String msg){
		if(globe.activity==null)
			return;
		try{
			if(proDialog==null)
				proDialog=new  DownLoadProcessDialog(globe.activity);
			proDialog.setTitle(title);
			proDialog.setMessage(msg);
			proDialog.setCancelable(false);
			proDialog.show();
		}catch(Exception e){}
	}
	
	public void resetManager(){
	}

	/**
	 * Shows a progress dialog, takes the device-configuration snapshots on a background thread,
	 * then closes the dialog.
	 */
	private class InitScannerTask extends AsyncTask{
		@Override
		protected void onPreExecute() {
			showProgressDialog(globe.getResources().getString(R.string.alert_title), 
					globe.getResources().getString(R.string.scanner_alert_message));
		}
		@Override
		protected Object doInBackground(Object[] params) {
			try {
				initDefaultSetting();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			closeProgressDialog();
		}
	}

	@Override
	public void onLight(int color,int onTime,int offTime,int repeatCount){
		// 0xff00 selects green and 0xff0000 selects red; any other value stays orange. The
		// notification is released in finally even if startLed throws.
		Notification.Led notificationLed= Notification.Led.ORANGE;
		if(color==0xff00)
			notificationLed= Notification.Led.GREEN;
		else if(color==0xff0000)
			notificationLed= Notification.Led.RED;
		Notification notification= Notification.createNotification(globe);
		try{
			notification.startLed(notificationLed,onTime,offTime,repeatCount);
		}catch(Exception e){}finally{
			notification.releaseNotification();
		}
	}
	
	public void closeProgressDialog(){
		// Dismisses only a dialog that exists and is showing; errors from dismiss are swallowed.
		if(proDialog!=null&&proDialog.isShowing()){
			try{
				proDialog.dismiss();
			}catch(Exception e){}
		}
	}
}
