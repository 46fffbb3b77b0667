/*
 * Receives broadcast intents from a barcode reader service and turns them into app input.
 * onReceive maps each action string to a small code and dispatches on it. A service-connected
 * action obtains the reader manager and pushes output, user-preference and notification settings
 * through initReadParam. A soft-trigger action only logs its bytes. A data action names the
 * symbology and hands the scanned text to the focused input through a posted ValueSet.
 */
package jp.co.cylano.scan.nativescan.BHT1600;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.mellerix.barcode.ReaderManager;
import com.mellerix.barcode.decoder.BeepType;
import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.InverseType;
import com.mellerix.barcode.decoder.KeyboardEmulationType;
import com.mellerix.barcode.decoder.OutputEnterChar;
import com.mellerix.barcode.decoder.OutputEnterWay;
import com.mellerix.barcode.decoder.RedundancyLevel;
import com.mellerix.barcode.decoder.SecurityLevel;
import com.mellerix.barcode.decoder.TransmitCodeIDType;
import com.mellerix.barcode.decoder.TriggerType;
import com.mellerix.barcode.decoderparams.NotificationParams;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.UserPreference;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.ScanNetiveController;
import jp.co.cylano.utils.ValueSet;

public class ScanBHT1600Controller implements ScanNetiveController {

	/**
	 * Assigned only in the service-connected branch; initReadParam dereferences it, so
	 * configuration must follow a successful InitInstance.
	 */
	private ReaderManager _myReaderManager = null;

	String TAG = "ScanBHT1600Controller";

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {

		String szAction = paramIntent.getAction();
		// Any action not listed keeps -1 and falls to the default branch, so the intent is
		// ignored.
		int nAction = -1;
		switch (szAction) {

			case "com.mellerix.barcodebaseapi.SERVICE_CONNECTED":
				nAction = 0;
				break;
			case "com.mellerix.barcodebaseapi.PASS_DATA_2_APP":
				nAction = 2;
				break;
			case "com.mellerix.barcodebaseapi.SOFTTRIGGER_DATA":
				nAction = 1;
				break;
			default:
		}
		switch (nAction) {

			// 接続された時
			case 0: {
				Log.v(TAG, paramContext == null ? "null" : "context");
				if ((paramContext.getApplicationContext() instanceof GlobeApplication)) {
					Log.v(TAG, "GlobeApplication");

				} else {
					Log.v(TAG, "context");
				}

				// If InitInstance returns null or throws, the method returns before initReadParam
				// and the reader is not configured.
				try {
					if ((_myReaderManager = this._myReaderManager
							.InitInstance(paramContext)) == null) {
						return;
					}
				} catch (Exception localException1) {
					return;
				}

				initReadParam();
				break;
			}
			case 1: {
				byte[] bData = paramIntent
						.getByteArrayExtra("Decoder_DataArray");
				String szTmp = null;
				try {
					// Decoded with Shift_JIS, the charset initReadParam sets for output; the text
					// is only logged and never delivered to the app.
					szTmp = new String(bData, "Shift_JIS");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.v(TAG, szTmp);
				break;
			}
			case 2:

				GlobeApplication app = (GlobeApplication) paramContext
						.getApplicationContext();

				String szCode = paramIntent.getStringExtra("Decoder_Data");

				String szCodeType = "";

				// A missing extra yields 0, which matches no case below and so produces an empty
				// type name.
				int nCodeType = paramIntent.getIntExtra("Decoder_CodeType", 0);
				Log.v(TAG, "" + nCodeType);
				Log.v(TAG, szCode);
				// Maps the reader's numeric symbology code to the name the input's code entity
				// compares against; unlisted codes give an empty string.
				switch (nCodeType) {
					case 65:
						szCodeType = "CODE_39";
						break;
					case 73:
						szCodeType = "CODE_128";
						break;
					case 69:
						szCodeType = "ITF";

						break;
					case 80:
						szCodeType = "EAN_13";
						break;
					case 77:
						szCodeType = "EAN_8";
						break;
					case 91:
						szCodeType = "RSS_14";
						break;
					case 94:
						szCodeType = "UPC_A";
						break;
					case 74:
						szCodeType = "UPC_E";
						break;
					case 71:
						szCodeType = "CODABAR";
						break;
					case 72:
						szCodeType = "CODE_93";
						break;

					case 85:
						szCodeType = "EAN_128";
						break;
					case 83:
						szCodeType = "MSI";
						break;
					case 106:
						szCodeType = "INDUSTRY";
						break;
					case 107:
						szCodeType = "PDF417";
						break;
					case 110:
						szCodeType = "MAXICODE";
						break;
					case 111:
						szCodeType = "QRCODE";
						break;
					case 109:
						szCodeType = "DATAMATRIX";
						break;
					default:
						szCodeType = "";
				}

				// A focused input and a known type are both needed for the type check. For
				// example, code 65 gives "CODE_39"; if compare("CODE_39") is false, the user sees
				// the type_not_support dialog and no value is delivered.
				if (app.activity != null
						&& app.activity.onfoucsInput != null
						&& !szCodeType.equals("")) {
					if (app.activity.onfoucsInput.getIe().getCodeEntity()
							.compare(szCodeType)) {

						final ValueSet values = new ValueSet(new String(szCode),
								szCodeType, app);
						// Posting through a Handler bound to the calling thread's looper runs
						// ValueSet after onReceive returns, not inside it.
						Handler handler = new Handler();
						handler.post(values);

					} else {
						app.activity.onfoucsInput
								.showDialog(app.activity.getResources()
										.getString(R.string.type_not_support));
					}
				} else {
					// With no activity, no focused input or an unknown type, the value is
					// delivered unchecked, possibly with an empty type name.
					final ValueSet values = new ValueSet(new String(szCode), szCodeType,
							app);
					Handler handler = new Handler();
					handler.post(values);
				}
				break;
				default:
				break;
		}

	}

	/**
	 * Applies three settings groups in a fixed order. Each group reads the current values, changes
	 * some fields and writes them back, so untouched fields keep the reader's values. A failed
	 * read of any group, or a failed write of the output configuration, returns and skips the
	 * later groups. Failed writes of user preferences and notifications are ignored.
	 */
	private void initReadParam() {
		ReaderOutputConfiguration roc = new ReaderOutputConfiguration();
		ClResult cr = ClResult.S_OK;
		// Without a successful read, roc holds no reader values, so nothing is written and no
		// later group is applied.
		if (_myReaderManager.Get_ReaderOutputConfiguration(roc) != ClResult.S_OK) {
			return;
		}
		roc.enableKeyboardEmulation = KeyboardEmulationType.None;
		roc.autoEnterWay = OutputEnterWay.Disable;
		roc.autoEnterChar = OutputEnterChar.None;

		roc.showCodeType = Enable_State.FALSE;
		roc.showCodeLen = Enable_State.FALSE;
		roc.szPrefixCode = "";
		roc.szSuffixCode = "";

		roc.szPrefixCode = "";
		// Matches the Shift_JIS decoding used for soft-trigger data in onReceive.
		roc.szCharsetName = "shift_JIS";
		roc.clearPreviousData = Enable_State.TRUE;

		roc.szSuffixCode = "";

		roc.useDelim = ':';

		// 设置输出的读取数据的格式
		if (_myReaderManager.Set_ReaderOutputConfiguration(roc) != ClResult.S_OK) {
			// Stops here so user preferences and notifications are not changed when the output
			// format could not be applied.
			return;
		}

		// ----------UserPreference属性----------
		UserPreference up = new UserPreference();

		// 读取参数
		if (_myReaderManager.Get_UserPreferences(up) != ClResult.S_OK) {
			return;
		}

		// 设置分析度
		up.addonSecurityLevel = 10;

		// 设置显示模式
		up.displayMode = Enable_State.FALSE;

		// 设置激光时间
		up.laserOnTime = 3000;

		// 设置是否为反模式
		up.negativeBarcodes = InverseType.RegularOnly;

		// 设置是否为拾取模式
		up.pickListMode = Enable_State.FALSE;

		// 设置冗余等级
		up.redundancyLevel = RedundancyLevel.One;

		// 设置安全等级
		up.securityLevel = SecurityLevel.Zero;

		// 设置防止连读的时间
		up.timeoutBetweenSameSymbol = 1000;

		// 设置演示模式的时间
		up.timeoutPresentationMode = 60000;

		// 设置传送编码标识符号
		up.transmitCodeIdChar = TransmitCodeIDType.None;

		// 设置触发模式
		up.triggerMode = TriggerType.LevelMode;

		// 设置是否打开激光
		up.decodingIllumination = Enable_State.FALSE;

		// 设置是否打开自动瞄准激光
		up.decodingAimingPattern = Enable_State.TRUE;

		// 写入参数
		if ((cr = _myReaderManager.Set_UserPreferences(up)) != ClResult.S_OK)
			;

		// ----------NotificationParams属性----------
		NotificationParams np = new NotificationParams();

		// 读取参数
		if (_myReaderManager.Get_NotificationParams(np) != ClResult.S_OK) {
			// A failed read leaves the notification settings as they were, after the earlier
			// groups have already been written.
			return;
		}

		// 设置蜂鸣器
		np.ReaderBeep = BeepType.VoicBeep;

		// 关闭震动
		np.enableVibrator = Enable_State.FALSE;

		// 设置震动次数
		np.vibrationCounter = 1;

		// 设置LED的毫秒
		np.ledDuration = 500;

		// 写入参数
		if ((cr = _myReaderManager.Set_NotificationParams(np)) != ClResult.S_OK)
			;

	}
}
