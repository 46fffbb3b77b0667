/*
 * Wraps the platform default BluetoothAdapter in a lazily created singleton for classic Bluetooth.
 * It looks up devices by address, copies bonded-device addresses into a caller's list, and runs
 * discovery. startBluetoothDiscovery registers one BroadcastReceiver on the caller's Context and
 * keeps that Context and the listener in fields. stopBluetoothDiscovery unregisters the receiver
 * from the stored Context and clears the Context and receiver fields. Between the two calls, found
 * devices that are not bonded and the end of discovery are passed to the stored listener.
 */
package jp.co.talvito;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import jp.co.talvito.callback.BluetoothDiscoveryEvent;

/**
 * Bluetooth classic 管理クラス
 */
class BluetoothManager {
    /**
     * Holds the Context that registered mReceiver, so that a stop or a later start can unregister
     * on that same Context.
     */
    static class ContextInfo{
        private Context mContext = null;
        /**
         * コンテキストをクラスにセットする。
         * @param context
         */
        public void setContext(Context context){
            mContext = context;
        }
        /**
         * コンテキストを取得する。
         * @return Context
         */
        public Context getContext(){
            return mContext;
        }
    }

    // インスタンス
    private static BluetoothManager instance;

    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    // 近隣デバイス通知用のブロードキャストレシーバー
    private BroadcastReceiver mReceiver = null;
    // 近隣デバイス通知用のコールバック
    private BluetoothDiscoveryEvent discoveryListener = null;

    private ContextInfo mContextInfo = null;

    // インスタンス生成
    private BluetoothManager() throws IOException {
        // Android標準のBluetooth処理を管理するBluetoothAdapter
        mContextInfo = new ContextInfo();
        adapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetoothに対応しているか
        if (adapter == null) {
            // A null adapter means the device has no Bluetooth. The IOException is caught in
            // getInstance, which then returns null and tries construction again on its next call.
            Log.error("Bluetoothに対応していません。");
            throw new IOException();
        }
    }

    // インスタンス取得
    public static synchronized BluetoothManager getInstance() {
        // Because the method is synchronized, concurrent callers cannot each build an instance. If
        // construction fails, instance stays null and is returned as null, so callers must check
        // the result.
        if (instance == null) {
            try {
                instance = new BluetoothManager();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.error("BluetoothManager生成失敗");
            }
        }
        return instance;
    }


    /**
     * BluetoothDeviceを取得する
     * @param address
     * @return BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice(String address) {
        // Fetches the default adapter again before each lookup. getRemoteDevice throws
        // IllegalArgumentException for an address that is not a valid MAC string.
        adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getRemoteDevice(address);
    }

    /**
     * Bluetoothデバイスリストを取得する
     * @param addressArray
     * @return
     */
    public int getBluetoothList( ArrayList<String> addressArray ) {
        // Bluetoothデバイスのリスト
        if( null == addressArray ) {
            Log.error("addressArrayがnull");
            // A null list returns result code 153 at once. The list is cleared only after it is
            // known to be non-null.
            return Util.resultCodeSetter(153, 0);
        }
        // Clearing first means the list holds only this call's bonded addresses. With no bonded
        // devices it ends empty and the call still returns result code 0.
        addressArray.clear();
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if( pairedDevices.size() > 0 ) {
            for(BluetoothDevice device : pairedDevices){
                addressArray.add( device.getAddress() );
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * 近隣のBluetoothデバイスを検索する。
     *
     * @param context コンテキスト
     * @param listener コールバック用
     * @return true:検索開始 false:失敗
     */
    public boolean startBluetoothDiscovery(Context context,
                                           BluetoothDiscoveryEvent listener ) {

        // すでに他の処理で検索中にしている可能性がある。
        // その場合は、最新の設定を優先する。
        if (adapter.isDiscovering()) {
            // Cancelling a discovery already running lets this call's receiver and listener take
            // over from any earlier caller.
            adapter.cancelDiscovery();
        }

        // 以前の受信を終了する。
        if (mContextInfo.getContext() != null && mReceiver != null) {
            // Unregisters the previous receiver from the Context it was registered on, so two
            // receivers cannot both deliver events to the listener.
            mContextInfo.getContext().unregisterReceiver(mReceiver);
        }

        // 受信されてくるコンテキストを保持する。
        mContextInfo.setContext(context);
        // イベント受け取り用のリスナーをセットする。
        discoveryListener = listener;

        // ブロードキャストレシーバーの割り当て
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // 発見したBluetoothデバイスに対する処理
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only devices that are not yet bonded reach onFindDevice. Bonded ones are
                    // reported by getBluetoothList instead.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        // 発見したBluetoothデバイスがペアリング済みでない場合
                        if (discoveryListener != null) {
                            // リスナーが生きている場合は、デバイスの発見をイベント受信する。
                            discoveryListener.onFindDevice(device);
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                        .equals(action)) {
                    // 検索が完了した場合
                    if (discoveryListener != null) {
                        discoveryListener.onDiscoveryFinished();
                    }
                }
            }
        };

        // ACTION_FOUND インテントを受け取るインテントフィルタ
        IntentFilter found = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver instance is registered for both filters, so a single
        // unregisterReceiver call in stop or the next start removes both registrations.
        context.registerReceiver(mReceiver, found);

        // ACTION_DISCOVERY_FINISHED が通知されるインテントフィルタ
        IntentFilter inte = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, inte);
        // Returns the adapter's result. The receiver stays registered even when startDiscovery
        // returns false, until stop or the next start.
        return adapter.startDiscovery();
    }

    /**
     * 近隣のBluetoothデバイス探索を停止する。
     * @return true:成功 false:失敗
     */
    public boolean stopBluetoothDiscovery(){
        // 検索と受信を中断する
        if (mContextInfo.getContext() != null && mReceiver != null) {
            mContextInfo.getContext().unregisterReceiver(mReceiver);
        }

        // Clearing the Context and the receiver makes a repeated stop skip unregistering, which
        // avoids the IllegalArgumentException that unregistering an unregistered receiver throws.
        mContextInfo.setContext(null);

        mReceiver = null;

        // 検索のキャンセル
        return adapter.cancelDiscovery();
    }
}
