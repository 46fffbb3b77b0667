/*
 * Adapts the UF2200 device logic to the UF3000 reader by routing all traffic through a
 * UF3000Connection and overriding model-specific rules. connect() tries USB first and falls back
 * to BLE only when the address is not "USB". Commands from callers are wrapped in CommandBean
 * objects and offered to the inherited inputQueue, while sendMessage and sendData push encoded
 * bytes through the connection's write. Other overrides supply the UF3000 battery-bit decoding,
 * barcode type mapping, power and tag-read-speed ranges, and firmware-image layout constants.
 */
package jp.co.talvito;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.model.TagPack;

public class UF3000Device extends UF2200Device {

    /**
     * Holds both the USB and the BLE transport; the constructor creates it with the inherited
     * bluetoothConnectionListener, so connection state changes are reported to that listener.
     */
    private UF3000Connection uf3000Connection;

    /**
     * コンストラクタ
     * @param listener listener
     */
    public UF3000Device(Context context, DeviceListener listener) {
        super(listener);
        uf3000Connection = new UF3000Connection(context, bluetoothConnectionListener);
        this.listener = listener;
        // Both queues start empty, and the firmware constants are switched to the UF3000 layout
        // before any command can be queued.
        inputQueue.clear();
        currentExecCommandQueue.clear();
        setFWDownLoadParam();
    }

    @Override
    public boolean connect(String connectAddress) {
        Log.info("Start address = " + connectAddress);
        this.connectAddress = connectAddress;
        // An open USB link is kept and reported as success without reconnecting, whatever address
        // is passed.
        if (uf3000Connection.isUSBConnected()) {
            Log.info("already connected to USB");
            return true;
        }
        // USB is always tried first, even when a BLE address is given.
        boolean retVal = this.uf3000Connection.usbOpen();
        Log.info("usbConnection.usbOpen() = " + retVal);
        if (!retVal) {
            // On failure, the address "USB" has nothing to fall back to; any other address is
            // handed to UF3000Connection.connect as a BLE target.
            if (connectAddress.equalsIgnoreCase("USB")) {
                Log.error("Failed to open USB device...error end");
                return false;
            } else {
                Log.error("Failed to open USB device...Try BLE connection");
                return uf3000Connection.connect(connectAddress);
            }
        }else {
            Log.info("Successful opening of USB device");
            Log.info("CommunicationMode = " + RfidProperty.getCommunicationMode());
            // The USB mode is written to RfidProperty, and the listener is notified, only when the
            // mode actually changes, so repeated connects do not resend the event.
            if (RfidProperty.getCommunicationMode() != TecRfidSuite.CommunicationMode.COMMUNICATION_MODE_USB.getInt()) {
                RfidProperty.setCommunicationMode(TecRfidSuite.CommunicationMode.COMMUNICATION_MODE_USB.getInt());
                RfidProperty.setClaimed(true);
                listener.onStateChanged(11);
                RfidProperty.setConnectionState(1);
            }
        }
        // Reached only after USB opened, so the connection starts on USB even if a BLE address was
        // given.
        return uf3000Connection.connect("USB");
    }


    @Override
    public void dissconnect() {
        Log.info("Start");
        if (uf3000Connection != null) {
            uf3000Connection.dissconnect();
        }
        // The connection state in RfidProperty is updated even when no connection object exists.
        RfidProperty.setConnectionState(2);
    }

    @Override
    public int clearOutput() {
        Log.info("Start");
        // The break flag is raised before queuing and reset if the queue refuses the break
        // command, so it stays set only while a break is actually pending.
        requestBreak = true;
        CommandBean commandBean = new CommandBean("", CommandBean.CommandType.CommandTypeBreakEnd,
                null, null, 0);

        if(!inputQueue.offer(commandBean)) {
            requestBreak = false;
            return Util.resultCodeSetter(106, 0);
        } else {
            if (uf3000Connection != null) {
                // The reader thread is asked to abort only after the break command is in the
                // queue.
                uf3000Connection.abort();
            }
            return Util.resultCodeSetter(0, 0);
        }
    }

    @Override
    protected boolean sendMessage(String content, int timeoutTime) {
        Log.info("Start");
        boolean bRet = false;
        // An empty string sends nothing and returns false; otherwise the text is encoded as UTF-8
        // bytes.
        if (content.length() > 0) {
            Log.info("Send command = " + content);
            byte[] msg = content.getBytes(Charset.forName("UTF-8"));
            bRet = uf3000Connection.write(msg, timeoutTime);
        }
        return bRet;
    }

    @Override
    protected boolean sendData(byte[] content, int timeoutTime) {
        // Raw bytes go out unchanged, under the same timeout rules as sendMessage.
        return uf3000Connection.write(content, timeoutTime);
    }

    @Override
    public boolean isUSBPermission() {
        return uf3000Connection.isUSBPermission();
    }

    @Override
    public int stopReadBarcode(ReadBarcodeCallback callback) {
        synchronized (mLock) {
            Log.info("Start callback = " + callback);

            /* parameter validation
             check parameter validation: (callback=null) is invalid
            */
            if (callback == null) {
                Log.error("callback is null");
                return Util.resultCodeSetter(153, 0);
            }

            // m_isStopReadBarcode set to true means no barcode read is running, so a second stop
            // is rejected.
            if(m_isStopReadBarcode) {
                Log.error("No startReadBarcode");
                return Util.resultCodeSetter(106, 1);
            }
            m_isStopReadBarcode = true;
            // Pending commands are dropped and the reader is aborted, so the stop command is not
            // queued behind earlier ones.
            inputQueue.clear();
            if (uf3000Connection != null) {
                uf3000Connection.abort();
            }

            String command = CommandGenerator.genStopReadBarcodeCommand();
            int timeoutTime = CenterManager.getOptionValue("Timeout");
            // USB接続の場合は200msでタイムアウトする。
            if ( uf3000Connection!= null && uf3000Connection.isUSBConnected()) {
                timeoutTime = 200;
            }

            CommandBean commandBean = new CommandBean(
                    command,
                    CommandBean.CommandType.CommandTypeStopReadBarcode,
                    callback,
                    CommandBean.CallBackType.CallBackTypeStopReadBarcodeCallback,
                    timeoutTime);
            if(inputQueue.offer(commandBean)) {
                if ( uf3000Connection!= null && uf3000Connection.isUSBConnected()) {
                    try {
                        // wait releases mLock for up to 1000 ms, letting other code that
                        // synchronizes on mLock run; it returns on notify or on timeout, and an
                        // interrupt is only logged.
                        mLock.wait(1000);
                    } catch (InterruptedException e) {
                        Log.error("failed to Thread.sleep" + e.getMessage());
                    }

                }

            } else {
                Log.error("failed to offer to inputQueue");
                return Util.resultCodeSetter(106, 0);
            }
        }
        Log.info("End");
        // Success means the stop command was queued, not that the reader has already stopped.
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    protected boolean checkTagReadMode(int tagReadMode) {
        // FM0_Type からFM0_300kまで
        return ((tagReadMode <= TecRfidSuite.TagReadSpeedType.FM0_300K.getInt()) &&
                (tagReadMode >= TecRfidSuite.TagReadSpeedType.FM0_TYPE.getInt()));
    }

    @Override
    protected int analyzeBatteryData(int battery) {
        Log.info("Start. value:" + String.format("%08x", battery));
        // A clear bit 15 sets USBConnection, bit 14 is USED, low 7 bits equal to 0x64 set is100p,
        // bit 7 is is0p and bit 8 is isError; for example, 0x8032 has bit 15 set, low bits 0x32
        // and bits 7 and 8 clear, so the first test returns 1.
        boolean USBConnection = ((battery & 0x8000) != 0x8000);
        boolean USED = ((battery & 0x4000) == 0x4000);
        boolean is100p = ((battery & 0x007f) == 0x0064);
        boolean is0p = ((battery & 0x0080) == 0x0080);
        boolean isError = ((battery & 0x0100) == 0x0100);
        try {
            if (!USBConnection && !is100p && !is0p && !isError) {
                return 1;
            }
            // Returns 2 only on USB with bit 14 set, no flag bits, outside continuous read mode
            // and with no barcode read running; for example, 0x4032 under those conditions gives
            // 2, and every other combination falls through to 3.
            if (USBConnection && USED && !is100p && !is0p && !isError && !RfidProperty.isContinuousReadMode() && m_isStopReadBarcode) {
                return 2;
            }
            return 3;
        }finally {
            Log.info("End");
        }
    }

    /**
     * This override and the four after it delegate unchanged to UF2200Device.
     */
    @Override
    public int getSdkOptions(HashMap<String, String> options) {
        return super.getSdkOptions(options);
    }

    @Override
    public int setSdkOptions(HashMap<String, String> options) {
        return super.setSdkOptions(options);
    }

    @Override
    public int setFrequency(int countryCode, ArrayList<Integer> frequencyList, ResultCallback callback) {
        return super.setFrequency(countryCode, frequencyList, callback);
    }

    @Override
    public int takeContinuousTag(Map<String, TagPack> getTagPack) {
        return super.takeContinuousTag(getTagPack);
    }

    @Override
    public int getFWFileVersion(String fileName, ArrayList<String> fwVersion) {
        return super.getFWFileVersion(fileName, fwVersion);
    }

    /**
     * 指定バーコード種別コードを中央クラス統一定義値へ変換する
     * @param coordinateKey バーコード座標キー
     * @param barcodeTypeCode バーコード種別コード
     * @param readBarcodeData バーコードデータ
     * @return 中央クラス統一定義値
     */
    @Override
    protected String convertUF2200BarcodeType(String coordinateKey, int barcodeTypeCode, String readBarcodeData){
        // Key "A" is mapped by type code and by whether the data begins with "0", checked in
        // order: code 12 always gives "C"; type 13 with "0123" gives "C", while type 13 with
        // "4901" gives "B"; type 8 with leading "0" gives "D", otherwise "A".
        if( coordinateKey.equals("A")){
            Boolean zerobarcodedata = readBarcodeData.startsWith("0");
            if (12 == barcodeTypeCode
                    || (13 == barcodeTypeCode && zerobarcodedata == true)) {
                return "C";
            } else if ((8 == barcodeTypeCode && zerobarcodedata == true)
                    || 7 == barcodeTypeCode || 6 == barcodeTypeCode) {
                return "D";
            } else if (8 == barcodeTypeCode && zerobarcodedata != true) {
                return "A";
            } else if (13 == barcodeTypeCode && zerobarcodedata != true) {
                return "B";
            } else if (barcodeTypeCode >= 14) {
                // Any code of 14 or more that was not matched above maps to "M", while codes such
                // as 0 to 5 or 9 to 11 fall through to "X".
                return "M";
            } else {
                return "X";
            }
        } else {
            // Other keys map through a fixed table; both "D" and "K" give "T", and unknown keys
            // give "X".
            if (coordinateKey.equals("B")) {
                return "V";
            } else if (coordinateKey.equals("C")) {
                return "R";
            } else if (coordinateKey.equals("D")) {
                return "T";
            } else if (coordinateKey.equals("E")) {
                return "U";
            } else if (coordinateKey.equals("F")) {
                return "N";
            } else if (coordinateKey.equals("G")) {
                return "O";
            } else if (coordinateKey.equals("K")) {
                return "T";
            } else if (coordinateKey.equals("R")) {
                return "y";
            } else if (coordinateKey.equals("T")) {
                return "m";
            } else if (coordinateKey.equals("X")) {
                return "r";
            } else if (coordinateKey.equals("P00")) {
                return "t";
            } else if (coordinateKey.equals("P01")) {
                return "u";
            } else if (coordinateKey.equals("P02")) {
                return "v";
            } else {
                // その他
                return "X";
            }
        }
    }

    /**
     * Copies the UF3000 values from Def into the inherited firmware-download fields; the
     * constructor calls it once.
     */
    private void setFWDownLoadParam() {
        FWVER_SIZE = Def.UF3000_FWVER_SIZE;              // フラッシュ文書中のファームウェアバージョン情報の領域サイズ(52Byte)
        FWVER_ADDR = Def.UF3000_FWVER_ADDR;             // フラッシュ文書中のファームウェアバージョン情報の開始アドレス
        TEXT_MAXSIZE = Def.UF3000_TEXT_MAXSIZE;         // フラッシュ文書のファイルイメージのリニアアドレス範囲サイズ(896KB)
        WRTENDFLG_SIZE = Def.UF3000_WRTENDFLG_SIZE;             // フラッシュ文書中の書込み終了フラグサイズ (ビッグエンディアン)
        CSUMDATA_SIZE = Def.UF3000_CSUMDATA_SIZE;              // フラッシュダウンロード時のチェックサムデータ (ビッグエンディアン)
        SIZEINFO_SIZE = Def.UF3000_SIZEINFO_SIZE;              // 書き込み文書サイズ情報(ビッグエンディアン)
        SIZEINFO_ADDR = Def.UF3000_SIZEINFO_ADDR;            // 書き込み文書サイズ情報のアドレス
        WRTENDFLG_ADDR = Def.UF3000_WRTENDFLG_ADDR;           // 書込み終了フラグのアドレス
        WRTENDFLG_DATA1 = Def.UF3000_WRTENDFLG_DATA1;         // フラッシュ文書中の書込み終了フラグデータエンコード値1
        WRTENDFLG_DATA2 = Def.UF3000_WRTENDFLG_DATA2;         // フラッシュ文書中の書込み終了フラグデータエンコード値2
        FWVersionNameOffset = Def.UF3000_FWVersionNameOffset;        // フラッシュ文書中のファームウェアバージョン情報のコードバージョン取得のオフセット値
        HardwareNameSize = Def.UF3000_HardwareNameSize;          // ファーム内のハードウェア参照名の最大サイズ＋NULL
        ModelNameSize = Def.UF3000_ModelNameSize;             // ファーム内のモデル名の最大サイズ＋NULL
        RegionNameSize = Def.UF3000_RegionNameSize;             // ファーム内の仕向け地の最大サイズ＋NULL(4Byte)
        FWVersionSize = Def.UF3000_FWVersionSize;              // ファーム内のコードバージョンの最大サイズ＋NULL
        FWVersionDateSize = Def.UF3000_FWVersionDateSize;         // ファーム内の書込み日情報の最大サイズ＋NULL
        CompareModelNameSize = Def.UF3000_CompareModelNameSize;       // ファーム内のファームバージョン情報とのモデル名比較サイズ
    }

    /**
     * Batteryレベルのデータをキャッチしcallbackを呼び出す
     * @param batteryLevelCallback: BatteryLevelCallbackData
     * @return int
     */
    @Override
    public int getBatteryLevel(BatteryLevelCallback batteryLevelCallback) {

        /* パラメータ検証*/
        if (batteryLevelCallback == null) {
            Log.error("パラメータ" + " callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        // The command carries the UF3000-specific battery command type and the configured Timeout
        // option; the level reaches the callback later, and the return code only says whether
        // queuing succeeded.
        String command = CommandGenerator.genGetBatteryLevelCommand();
        CommandBean commandBean = new CommandBean(
                command,
                CommandBean.CommandType.CommandTypeGetBatteryLevelUF3000,
                batteryLevelCallback,
                CommandBean.CallBackType.CallBackTypeBatteryLevelCallback,
                CenterManager.getOptionValue("Timeout"));

        if(!inputQueue.offer(commandBean)) {
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }

        return Util.resultCodeSetter(0, 0);
    }


    /**
     * 送信電力値許容範囲チェック
     * @param powerValue int
     * @return boolean
     */
    @Override
    protected boolean checkPowerRange(int powerValue){
        // The accepted range is -2 to 31 inclusive, since the first clause lies inside the second;
        // for example, 25 passes, while 32 and -3 fail.
        return (((-2 <= powerValue) &&
                (powerValue <= 21)) ||
                ((-2 <= powerValue) &&
                        (powerValue <= 31)));
    }

    /**
     * 機種毎対応判定
     * @return boolean True:対応機種
     */
    @Override
    protected boolean isAvailableUF3000() {
        // Returns true unconditionally for this model.
        return true;
    }
}
