package jp.co.melnonix;

/**
 * 位置情報更新イベントリスナー
 */
public interface PositionMoveEventListener {

	/**
	 * 位置情報更新イベント
	 * @param direction 上方向と探索対象の角度
	 * @param pin_len 距離割合※ 0.0～1.0に正規化
	 * @param magnetic_field 地磁気推定角度
	 */
	public void positionMoveEvent(float direction, float pin_len, float magnetic_field);

}
