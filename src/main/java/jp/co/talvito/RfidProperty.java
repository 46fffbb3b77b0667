package jp.co.talvito;

/**
 * 各プロパティの値を保持するクラス
 */
class RfidProperty {

	/**
	 * Every field is static, so the whole process shares one set of values instead of each
	 * instance holding its own.
	 */
	private static boolean claimed;
	private static boolean deviceEnabled;
	private static boolean dataEventEnabled;
	private static boolean continuousReadMode;
	private static int state = DefaultProperty.state;
	private static int connectionState;
	private static int openResult;
	private static int resultCode = DefaultProperty.resultCode;
	private static int resultCodeExtended;

	private static int readTimerInterval;

	private static int isAvailableScanner = DefaultProperty.isAvailableScanner;
	private static int isAvailableTagReadMode = DefaultProperty.isAvailableTagReadMode;
	private static int isAvailableTruncate = DefaultProperty.isAvailableTruncate;

	private static boolean powerAutomaticAdjustmentContinuousReadMode = false;

	//接続種別
	private static int communicationMode = DefaultProperty.communicationMode;

	/**
	 * This resets state to 1, so setDataEventEnabled and setReadTimerInterval fail with 101 until
	 * setState changes it. It also clears communicationMode and both continuous-read flags.
	 */
	public static void setUpToDefault() {
		claimed = DefaultProperty.claimed;
		dataEventEnabled = DefaultProperty.dataEventEnabled;
		deviceEnabled = DefaultProperty.deviceEnabled;
		openResult = DefaultProperty.openResult;
		resultCode = DefaultProperty.resultCode;
		resultCodeExtended = DefaultProperty.resultCodeExtended;
		state = DefaultProperty.state;
		connectionState = DefaultProperty.connectionState;
		continuousReadMode = DefaultProperty.continuousReadMode;
		readTimerInterval = DefaultProperty.readTimerInterval;

		isAvailableScanner = DefaultProperty.isAvailableScanner;
		isAvailableTagReadMode = DefaultProperty.isAvailableTagReadMode;
		isAvailableTruncate = DefaultProperty.isAvailableTruncate;
		powerAutomaticAdjustmentContinuousReadMode = DefaultProperty.powerAutomaticAdjustmentContinuousReadMode;
		communicationMode = DefaultProperty.communicationMode;
	}

	/**
	 * Claimed プロパティを取得します。
	 *
	 * @return true最占有中<br>false未占有
	 */
	public static boolean isClaimed() {
		return claimed;
	}

	/**
	 * Claimed プロパティを設定します。
	 *
	 * @param claimed true最占有中<br>false未占有
	 */
	public static void setClaimed(boolean claimed) {
		// No checks are made here; setDeviceEnabled(true) returns 103 until this is set true.
		RfidProperty.claimed = claimed;
	}

	/**
	 * DataEventEnabled プロパティを取得します。
	 *
	 * @return
	 *            true:イベント発火を有効にする<br>
	 *            false:イベント発火を抑止する<br>
	 */
	public static boolean isDataEventEnabled() {
		return dataEventEnabled;
	}

	/**
	 * DataEventEnabled プロパティを設定します。
	 *
	 * @param  enabled
	 *            true:イベント発火を有効にする<br>
	 *            false:イベント発火を抑止する<br>
	 * @return 処理状態<br>
	 *            0:正常終了<br>
	 *            101:オープンされていない<br>
	 */
	public static int setDataEventEnabled(boolean enabled) {
		// Only state 1 is rejected; any other value counts as opened.
		if (state == 1) {
			Log.error("オープンされていません");
			return 101;
		}

		RfidProperty.dataEventEnabled = enabled;

		return 0;
	}

	/**
	 * DeviceEnabled プロパティを取得します。
	 *
	 * @return
	 *            true:操作を許可する<br>
	 *            false:操作を許可しない<br>
	 */
	public static boolean isDeviceEnabled() {
		return deviceEnabled;
	}

	/**
	 * DeviceEnabled プロパティを設定します。
	 *
	 * @param  enabled
	 *            true:操作を許可する<br>
	 *            false:操作を許可しない<br>
	 * @return 処理状態<br>
	 *            0:正常終了<br>
	 *            101:オープンされていない<br>
	 *            103:占有されていない<br>
	 *            151:処理実行中<br>
	 */
	public static int setDeviceEnabled(boolean enabled) {
		// The open and claim checks apply only when enabling, so disabling works when closed or
		// unclaimed. The checks run in order 101, 103, 151.
		if (enabled && state == 1) {
			Log.error("オープンされていません");
			return 101;
		}

		if (enabled && claimed != true) {
			Log.error("Claimされていません");
			return 103;
		}

		// This check applies both ways: while either read mode is active, the device can be
		// neither enabled nor disabled.
		if (continuousReadMode) {
			Log.error("継続リード中です。");
			return 151;
		}

		if (powerAutomaticAdjustmentContinuousReadMode) {
			Log.error("電波出力自動調整連続読取モード中です。");
			return 151;
		}

		// resultCode is not updated here; the return value is the only report.
		RfidProperty.deviceEnabled = enabled;
		
		return 0;
	}

	/**
	 * OpenResult プロパティを取得します。
	 *
	 * @return 処理状態
	 */
	public static int getOpenResult() {
		return openResult;
	}

	/**
	 * OpenResult プロパティを設定します。
	 *
	 * @param openResult 処理状態
	 */
	public static void setOpenResult(int openResult) {
		RfidProperty.openResult = openResult;
	}

	/**
	 * ResultCode プロパティを取得します。
	 *
	 * @return 処理状態<br>
	 *            0:正常終了<br>
	 *            101:オープンされていない<br>
	 *            151:処理実行中<br>
	 */
	public static int getResultCode() {
		return resultCode;
	}

	/**
	 * ResultCode プロパティを設定します。
	 *
	 * @param resultCode 処理状態<br>
	 *            0:正常終了<br>
	 *            101:オープンされていない<br>
	 *            151:処理実行中<br>
	 */
	public static void setResultCode(int resultCode) {
		RfidProperty.resultCode = resultCode;
	}

	/**
	 * ResultCodeExtended プロパティを取得します。
	 *
	 * @return 処理状態
	 */
	public static int getResultCodeExtended() {
		return resultCodeExtended;
	}

	/**
	 * ResultCodeExtended プロパティを設定します。
	 *
	 *@param  resultCodeExtended 処理状態
	 */
	public static void setResultCodeExtended(int resultCodeExtended) {
		RfidProperty.resultCodeExtended = resultCodeExtended;
	}

	/**
	 * State プロパティを取得します。
	 *
	 * @return RfidState<br>
	 *            1:無効状態
	 */
	public static int getState() {
		return state;
	}

	/**
	 * State プロパティを設定します。
	 *
	 *@param state RfidState<br>
	 *            1:無効状態
	 */
	public static void setState(int state) {
		// Setting 1 makes the open-gated setters return 101 and blocks enabling the device.
		RfidProperty.state = state;
	}

	/**
	 * 接続状態プロパティを取得します。
	 *
	 * @return 接続状態
	 */
	public static int getConnectionState() {
		return connectionState;
	}

	/**
	 * 接続状態プロパティを設定します。
	 *
	 * @param connectionState 接続状態
	 */
	public static void setConnectionState(int connectionState) {
		RfidProperty.connectionState = connectionState;
	}

	/**
	 * ContinuousReadMode プロパティを取得します。
	 *
	 * @return
	 *            true:継続リード実行中<br>
	 *            false:継続リードしていない<br>
	 */
	public static boolean isContinuousReadMode() {
		return continuousReadMode;
	}

	/**
	 * ContinuousReadMode プロパティを設定します。
	 *
	 * @param mode
	 *            true:継続リード実行中<br>
	 *            false:継続リードしていない<br>
	 */
	public static void setContinuousReadMode(boolean mode) {
		// While true, this blocks setDeviceEnabled and setReadTimerInterval with 151.
		RfidProperty.continuousReadMode = mode;
	}

	/**
	 * ReadTimerInterval プロパティを取得します。
	 *
	 * @return 読取時間
	 */
	public static int getReadTimerInterval() {
		return readTimerInterval;
	}

	/**
	 * ReadTimerInterval プロパティを設定します。
	 *
	 * @param  interval 読取時間
	 * @return 処理状態<br>
	 *            0:正常終了<br>
	 *            101:オープンされていない<br>
	 *            151:継続リードの実行中<br>
	 */
	public static int setReadTimerInterval(int interval) {
		// The open check runs first, so a closed device reports 101 even during continuous read.
		if (state == 1) {
			Log.error("オープンされていません");
			return 101;
		}

		if (continuousReadMode) {
			Log.error("継続リード実行中に値変更できません");
			return 151;
		}

		// The interval is stored without a range check; zero and negative values are accepted.
		RfidProperty.readTimerInterval = interval;

		return 0;
	}

	/**
	 * IsAvailableScannerプロパティを取得します。
	 * @return IsAvailableScanner
	 */
	public static int getIsAvailableScanner() {
		return isAvailableScanner;
	}

	/**
	 * IsAvailableScannerプロパティを設定します。
	 * @param isAvailableScanner IsAvailableScanner
	 */
	public static void setIsAvailableScanner(int isAvailableScanner) {
		RfidProperty.isAvailableScanner = isAvailableScanner;
	}

	/**
	 * IsAvailableTagReadModeプロパティを取得します。
	 * @return IsAvailableTagReadMode
	 */
	public static int getIsAvailableTagReadMode() {
		return isAvailableTagReadMode;
	}

	/**
	 * IsAvailableTagReadModeプロパティを設定します。
	 * @param  isTagReadMode IsAvailableTagReadMode
	 */
	public static void setIsAvailableTagReadMode(int isTagReadMode) {
		RfidProperty.isAvailableTagReadMode = isTagReadMode;
	}

	/**
	 * IsAvailableTruncateプロパティを取得します。
	 * @return IsAvailableTruncate
	 */
	public static int getIsAvailableTruncate() {
		return isAvailableTruncate;
	}

	/**
	 * IsAvailableTruncateプロパティを設定します。
	 * @param isAvailableTruncate IsAvailableTruncate
	 */
	public static void setIsAvailableTruncate(int isAvailableTruncate) {
		RfidProperty.isAvailableTruncate = isAvailableTruncate;
	}

	/**
	 * 電波出力自動調整連続読取モード中か否かを識別するフラグを取得します。
	 *
	 * @return
	 *            true:電波出力自動調整連続読取モード中<br>
	 *            false:それ以外のモード<br>
	 */
	public static boolean isPowerAutomaticAdjustmentContinuousReadMode() {
		return powerAutomaticAdjustmentContinuousReadMode;
	}

	/**
	 * 電波出力自動調整連続読取モード中か否かを識別するフラグを設定します。
	 * @param automaticAdjustmentMode true:調整モード中 false:非調整モード中
	 */
	public static void setPowerAutomaticAdjustmentContinuousReadMode(boolean automaticAdjustmentMode) {
		// While true, setDeviceEnabled returns 151, but setReadTimerInterval still succeeds
		// because it checks only continuousReadMode.
		RfidProperty.powerAutomaticAdjustmentContinuousReadMode = automaticAdjustmentMode;
	}

	/**
	 * 通信方式を取得します。
	 * @return 通信方式
	 */
	public static int getCommunicationMode() {
		return communicationMode;
	}

	/**
	 * 通信方式を設定します。
	 * @param mode 通信方式
	 */
	public static void setCommunicationMode(int mode) {
		RfidProperty.communicationMode = mode;
	}

}
