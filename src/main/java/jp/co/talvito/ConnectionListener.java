package jp.co.talvito;

/**
 * コネクションリスナ
 */
interface ConnectionListener {
    /**
     * 接続検出処理
     * @param bdaddr MACアドレス
     */
    void onConnected(String bdaddr);

    /**
     * 接続失敗
     */
    void onConnectionFailed();

    /**
     * 接続ロスト
     */
    void onConnectionLost();

    /**
     * コマンド、コマンドレスポンスを受け取る
     * @param data コマンド
     */
    void onReceivePacket(byte[] data);

    /**
     * CTSが変化後の処理をする
     * @param status CTSの状態
     */
    void onStateChanged(int status);

    /**
     * タイムアウトを検出後の処理をする
     * @param timeoutCheckMode タイムアウトしている場合のみtrue
     */
    void onTimeout(boolean timeoutCheckMode);
}
