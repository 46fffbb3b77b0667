/*
 * Lazily created singleton for BLE that drives the scanner reached through FCLBluetoothLE.
 * startBluetoothDiscovery stores the Context and starts an LE scan, and stopBluetoothDiscovery
 * stops the scan through the same stored Context. getBluetoothList reads devices from static
 * stores filled elsewhere. Below API 21 it first merges pending entries from
 * FCLBluetoothLEDeviceStoreSub into FCLBluetoothLEDeviceStore under relock2; from API 21 on it
 * reads FCLBluetoothLEScanResultStore under relock. Both locks are only tried with tryLock, never
 * waited on, so a busy lock gives a skipped merge or an empty list instead of blocking the caller.
 */
package jp.co.talvito;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.talvito.BLE.FCLBluetoothLE;
import jp.co.talvito.BLE.FCLBluetoothLEDeviceStore;
import jp.co.talvito.BLE.FCLBluetoothLEDeviceStoreSub;
import jp.co.talvito.BLE.FCLBluetoothLEScanResultStore;
import jp.co.talvito.callback.BluetoothDiscoveryEvent;

/**
 * BLE管理クラス
 */
class BluetoothManagerBLE {

    // インスタンス
    private static BluetoothManagerBLE instance;

    private BluetoothAdapter adapter;

    /**
     * Holds the Context passed to startBluetoothDiscovery, which stopBluetoothDiscovery and
     * getContext read back. It is null until the first start.
     */
    private ContextInfo mContextInfo = new ContextInfo();

    // インスタンス生成
    private BluetoothManagerBLE() throws IOException {
        // Android標準のBluetooth処理を管理するBluetoothAdapter
        adapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetoothに対応しているか
        if (adapter == null) {
            Log.error("Not support Bluetooth");
            throw new IOException();
        }
    }

    /**
     * BluetoothManagerBLEのインスタンスを取得する
     * @return インスタンス
     */
    public static synchronized BluetoothManagerBLE getInstance() {
        // If the constructor throws because there is no adapter, instance stays null and is
        // returned as null, and the next call tries construction again.
        if (instance == null) {
            try {
                instance = new BluetoothManagerBLE();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.error("Failed to create  BluetoothManager");
            }
        }
        return instance;
    }

    /**
     * BluetoothDeviceを取得する
     * @param address　BluetoothのMACアドレス
     * @return BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice(String address) {
        // Fetches the default adapter again for each lookup. getRemoteDevice throws
        // IllegalArgumentException for a malformed MAC string.
        adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getRemoteDevice(address);
    }

    /**
     * Bluetoothデバイスリストを取得する
     * @param nameArray
     * @return
     */

    public int getBluetoothList( ArrayList<String> nameArray ) {

        if( null == nameArray ) {
            Log.error("addressArray is null");
            return Util.resultCodeSetter(153, 0);
        }

        nameArray.clear();

        // When FCLBluetoothLE.getInstance() returns null, no store is read, so the list stays
        // empty and the call still returns result code 0.
        if( FCLBluetoothLE.getInstance() != null ){
            //Build.VERSION_CODES.LOLLIPOP =  API21
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // LOLLIPOP is API 21, the level at which android.bluetooth.le.ScanResult appears.
                // Older versions read the BluetoothDevice store instead.
                displayDevice(nameArray);
            } else {
                displayDevice2(nameArray);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    private void displayDevice(ArrayList<String> nameArray){
        // ロックが取れた場合のみ、サブストアの内容をストアへ反映する
        if (FCLBluetoothLE.getInstance().relock2.tryLock()) {

            // ret records whether the current sub-store address already has an entry in the main
            // store.
            boolean ret = false;
            Iterator<String> itrSub = FCLBluetoothLEDeviceStoreSub.getDeviceStoreMap().keySet().iterator();

            while (itrSub.hasNext()){
                ret = false;
                String strAdrs = itrSub.next();

                // Compares the address against every main-store key. On a match only thisDevice is
                // replaced, and the existing entry object is kept.
                for (String stList : FCLBluetoothLEDeviceStore.getDeviceStoreMap().keySet()){
                    if( strAdrs.equals( stList ) ){
                        FCLBluetoothLEDeviceStore.getDeviceStoreMap().get(stList).thisDevice = FCLBluetoothLEDeviceStoreSub.getDeviceStoreMap().get(strAdrs).thisDevice;
                        ret = true;
                    }
                }

                // An address with no match gets a new entry, which addDevice registers under the
                // device's own address.
                if (!ret) {
                    FCLBluetoothLEDeviceStore classHolder = null;
                    classHolder = new FCLBluetoothLEDeviceStore();
                    classHolder.thisDevice = FCLBluetoothLEDeviceStoreSub.getDeviceStoreMap().get(strAdrs).thisDevice;
                    classHolder.addDevice(classHolder.thisDevice.getAddress(), classHolder);
                }
            }
            // The sub store is emptied while relock2 is still held, so each pending entry is
            // merged once only.
            FCLBluetoothLEDeviceStoreSub.getDeviceStoreMap().clear();
            FCLBluetoothLE.getInstance().relock2.unlock();
        }

        // This loop runs even when relock2 was not obtained, listing the main store as it stands.
        // Devices with a null name are skipped, and two devices sharing a name add that name
        // twice.
        for (String deviceMap : FCLBluetoothLEDeviceStore.getDeviceStoreMap().keySet()){
            BluetoothDevice device = FCLBluetoothLEDeviceStore.getDeviceStoreMap().get(deviceMap).thisDevice;
            if(device.getName() != null){
                nameArray.add( device.getName() );
            }
        }

    }

    // For Lollipop or later
    private void displayDevice2(ArrayList<String> nameArray){
        // If relock is held elsewhere, the method returns at once and nameArray stays empty, as
        // getBluetoothList left it.
        if (!FCLBluetoothLE.getInstance().relock.tryLock()) {
            return;
        }

        //走査して表示したいリストをadd
        for (String scanList : FCLBluetoothLEScanResultStore.getDeviceStoreMap().keySet()) {
            ScanResult scanHolder = FCLBluetoothLEScanResultStore.getDeviceStoreMap().get(scanList).thisScanResult;
            // Entries whose device has a null name are skipped. For the others, the device's
            // address is added rather than its name.
            if(scanHolder.getDevice().getName() != null){
                nameArray.add(scanHolder.getDevice().getAddress());
            }
        }
        FCLBluetoothLE.getInstance().relock.unlock();

    }

    public boolean startBluetoothDiscovery(Context context,
                                           BluetoothDiscoveryEvent listener) {
        mContextInfo.setContext(context);
        // The Context is stored before the scan starts, so that stopBluetoothDiscovery can pass
        // the same Context to FCLBluetoothLE.getInstance. The method returns true once startLeScan
        // returns.
        FCLBluetoothLE.getInstance(mContextInfo.getContext()).startLeScan();
        return true;
    }
    /**
     * Stop Bluetooth LE scan started with startBluetoothDiscovery()
     */
    public boolean stopBluetoothDiscovery(){
        Log.info("start");
        try {
            // Any exception from getInstance or stopLeScan is logged and turned into a false
            // result. The finally block logs "end" on both paths.
            FCLBluetoothLE.getInstance(mContextInfo.getContext()).stopLeScan();
        } catch (Exception e) {
            Log.error("stopLeScan Exception");
            Log.error(e.getMessage());
            return false;
        } finally {
            Log.info("end");
        }
        return true;
    }

    /**
     * コンテキストを取得する。
     * @return Context
     */
    public Context getContext() {
        return mContextInfo.getContext();
    }

    /**
     *　ContextInfoクラス
     */
    static class ContextInfo{
        private Context mContext = null;
        /**
         * コンテキストをセットする。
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
}
