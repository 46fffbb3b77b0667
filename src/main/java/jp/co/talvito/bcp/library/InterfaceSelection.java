package jp.co.talvito.bcp.library;

/**
 *
 * <h1>InterfaceSelection</h1>
 * <p>
 *
 * インターフェースを選択する列挙型
 */
public enum InterfaceSelection {
    /**
     * Bluetoothを選択
     */
	Bluetooth,
    /**
     * WLANを選択
     */
    WLAN,
    /**
     * 接続なし
     */
	None
}
