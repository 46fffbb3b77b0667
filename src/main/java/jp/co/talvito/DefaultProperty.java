/*
 * Supplies the values RfidProperty uses in its field initialisers and restores in setUpToDefault,
 * so a change here alters both startup and reset state.
 */
package jp.co.talvito;

class DefaultProperty {

	/**
	 * RfidProperty treats state 1 as not opened, and resultCode 101 matches the code its setters
	 * return then.
	 */
	public static final int state = 1; //初期状態用
	public static final boolean claimed = false;
	public static final boolean deviceEnabled = false;
	public static final boolean dataEventEnabled = false;
	public static final boolean continuousReadMode = false;
	public static final int connectionState = 0;

	public static final int resultCode = 101; //初期状態用
	public static final int resultCodeExtended = 0;
	public static final int openResult = 0;
	public static final int readTimerInterval = 0;

	/**
	 * These call getInt() on TecRfidSuite enums, so they are read at class initialisation rather
	 * than inlined.
	 */
	public static final int isAvailableScanner = TecRfidSuite.ScannerDecision.INDEFINITE_SCANNER_STATE.getInt();
	public static final int isAvailableTagReadMode = TecRfidSuite.TagReadModeDecision.INDEFINITE_TAGREADMODE_STATE.getInt();
	public static final int isAvailableTruncate = TecRfidSuite.TruncateDecision.INDEFINITE_TRUNCATE_STATE.getInt();
	public static final boolean powerAutomaticAdjustmentContinuousReadMode = false;

	public static final int communicationMode = TecRfidSuite.CommunicationMode.COMMUNICATION_MODE_NONE.getInt();
}
