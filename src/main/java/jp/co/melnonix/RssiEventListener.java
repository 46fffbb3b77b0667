package jp.co.melnonix;

/**
 * RSSI更新イベントリスナー
 */
public interface RssiEventListener {

	/**
	 * RSSI更新イベント
	 * @param rssi 平均RSSI電力値※ 0-15に正規化(Integer)
	 */
	public void rssiEvent(int rssi);

}
