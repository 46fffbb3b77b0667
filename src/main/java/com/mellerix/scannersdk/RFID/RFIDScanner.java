/*
 * Drives an RFID reader by building comma-separated text commands, sending them through the shared
 * SDKCommon, and checking the ErrorCode of the matching response, which becomes an RFIDException
 * on failure. Most tag operations first switch the reader to scan mode with CMU and then issue
 * their command. Write, lock, kill and e-paper updates then poll getTagResponse until a tag result
 * arrives, and always finish with closeSub, which sends RFUS. The getters for settings, response
 * format and link profile parse "key#value" fields back into DTOs, and most public methods turn
 * error codes outside an expected set into UNKNOWN. The inner EPD class builds panel commands,
 * some as binary frames with a CRC; NavigationTag installs itself as the data delegate for a while
 * to collect tags and switches tag lights by writing user memory, optionally driven by trigger-key
 * events on a worker thread.
 */
package com.mellerix.scannersdk.RFID;

import com.mellerix.scannersdk.Common.CommKeyStatusChangedEvent;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Const.RFIDColor;
import com.mellerix.scannersdk.Dto.RFIDScannerFilter;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

/**
 * RFIDの操作を行う
 */
public class RFIDScanner{

    /** SDK共通処理 */
    private SDKCommon sdkCommon;
    /** タグ応答エラーの確認用変数 */
    public  ErrorCode getTagResponse = null;             //各種タグ応答エラー格納フィールド
    /** Index応答有効 */
    public boolean responseIndex = true;
    /** PC長応答有効 */
    public boolean responsePc = true;
    /** 受信強度応答有効 */
    public boolean responseRssi = true;
    /** アンテナ番号応答有効 */
    public boolean responseAntenna = true;
    /** 偏波応答有効 */
    public boolean responsePolarization = true;
    /** Channel応答有効 */
    public boolean responseCh = false;
    /** 位相応答有効 */
    public boolean responsePhase = false;
    /** AutoLinkProfile応答有効 */
    public boolean responseAutoLinkProfile = false;
    /**
     * Neither epd nor navigationTag is assigned by the constructor; they stay null until something
     * outside these methods sets them, and getEPD and getNavigationTag just return them.
     */
    public EPD epd;
    public NavigationTag navigationTag;
    public CommScanner commonScanner;//共通のスキャナインスタンス

    /**
     * Only the scanner reference is stored here; sdkCommon stays null, so setSdkCommon must be
     * called before any method that sends a command, or the first sdkCommon call throws
     * NullPointerException.
     */
    public RFIDScanner(CommScanner scanner){
        commonScanner = scanner;
    }

    /**
     * sdkCommonをセット
     * 
     * @param sdkCommon
     */
    public void setSdkCommon(SDKCommon sdkCommon) {
        // Every command in this class, except those in EPD and NavigationTag, which use their own
        // sdkCommon fields, goes through the instance set here.
        this.sdkCommon = sdkCommon;
    }
    /**
     * 共通コマンドを送信する
     * @param command 送信するコマンド
     * @return 常にtrue
     * 
     */
    private boolean command(String command) {
        sdkCommon.sendCommand(command);
        return true;
    }
    /**
     * インベントリを開始する
     * 
     * 
     */
    public void openInventory() throws RFIDException {
        // The order matters: scan mode is entered first, then the batch buffer is cleared with a
        // bare BATCH_SEEK, and only then is RFUI sent to start the inventory, so the buffer never
        // mixes data from an earlier run.
        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Batchバッファクリア実施(初期化)
            clearBatch();

            //Inventory取込を開始する処理
            openInventorySub();
        }catch (RFIDException e){
            // Only these four codes reach the caller unchanged; any other failure, including
            // INVALID_COMMAND, which the other open methods let through, is rethrown as UNKNOWN.
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * インベントリを開始する(BATCH_RFID_SEARCH対応)
     * 
     * 
     * @param sequential
     */
    public void openInventory(int sequential) throws RFIDException {
        // Unlike the no-argument overload, this one positions the batch buffer at the given
        // sequence number with seek instead of clearing it, then starts the inventory the same
        // way.
        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Seek実施
            seek(sequential);

            //Inventory取込を開始する処理
            openInventorySub();
        }catch (RFIDException e){
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
            )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * InventoryInitialization
     * 
     * 
     */
    private void openInventorySub() throws RFIDException {
        //Inventoryを開始するコマンドを送信する
        sdkCommon.sendCommand("RFUI");
        //Inventoryを開始するコマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUI");

        //正常終了以外だったら
        ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();
        // Any non-NONE code from the RFUI response is thrown as is; the public callers then decide
        // whether it passes through or becomes UNKNOWN.
        if (ret != ErrorCode.NONE){
            throw new RFIDException(ret);
        }
    }
    /**
     * EPCやTIDや任意のメモリバンクにあるタグデータを取得する
     * 
     * 
     * @param bank バンク
     * @param offset オフセット
     * @param len 長さ
     * @param passwd パスワード
     * @param tagpc PC長
     */
    public void openRead(RFIDScannerSettings.RFIDBank bank, short offset, short len, byte[] passwd, byte[] tagpc) throws RFIDException {
        // Same sequence as openInventory: scan mode, batch clear, then the read command; a
        // non-empty tagpc limits the read to the tag whose PC/UII bytes are given, as encoded by
        // openReadSub.
        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Batchバッファクリア実施(初期化)
            clearBatch();

            //Read取込を開始する
            openReadSub(bank, offset, len, passwd, tagpc);
        }catch (RFIDException e){
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
               )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * EPCやTIDや任意のメモリバンクにあるタグデータを取得する
     * 
     * 
     * @param bank バンク
     * @param offset オフセット
     * @param len 長さ
     * @param passwd パスワード
     */
    public void openRead(RFIDScannerSettings.RFIDBank bank, short offset, short len, byte[] passwd) throws RFIDException {
        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Batchバッファクリア実施(初期化)
            clearBatch();

            // An empty tag array tells openReadSub to use the plain RFUR form with no tag field.
            byte[] tagPc = new byte[0];

            //Read取込を開始する
            openReadSub(bank, offset, len, passwd, tagPc);
        }catch (RFIDException e){
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * EPCやTIDや任意のメモリバンクにあるタグデータを取得する(BATCH_RFID_SEARCH対応)
     * 
     * 
     * @param bank バンク
     * @param offset オフセット
     * @param len 長さ
     * @param passwd パスワード
     * @param sequential
     */
    public void openRead(RFIDScannerSettings.RFIDBank bank, short offset, short len, byte[] passwd, int sequential) throws RFIDException {
        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Seek実施
            seek(sequential);

            // Again an empty tag array, so the read is not limited to one tag; here the batch
            // buffer was positioned with seek rather than cleared.
            byte[] tagPc = new byte[0];

            //Read取込を開始する
            openReadSub(bank, offset, len, passwd, tagPc);

        }catch (RFIDException e){
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * ReadInitialization
     *
     * 
     * @param bank バンク
     * @param offset オフセット
     * @param len 長さ
     * @param passwd パスワード
     * @param tagPc PC長
     */
    private void openReadSub(RFIDScannerSettings.RFIDBank bank, short offset, short len, byte[] passwd, byte[] tagPc) throws RFIDException {
        // The opcode is RFUR, or RFURU when tag bytes are given; the same opcode is later used as
        // the key for the response, so the two forms must stay in step.
        String opeText = "RFUR";
        //タグ長指定有りの場合
        if (tagPc.length != 0) {
            // More than 0x3E tag bytes are rejected before anything is sent.
            if (tagPc.length > 0x3E) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            } else {
                opeText += "U";
            }
        }

        // Bank codes are two hex digits: RESERVED 00, UII 01, TID 02, USER 03; any other bank
        // value throws INVALID_COMMAND without sending.
        String signalText = opeText;
        switch (bank) {
            case RESERVED:
                signalText += ",00";
                break;
            case UII:
                signalText += ",01";
                break;
            case TID:
                signalText += ",02";
                break;
            case USER:
                signalText += ",03";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }

        // Offset and length become four uppercase hex digits each; for example bank TID, offset 0,
        // length 6, password {0,0,0,0} and no tag bytes give "RFUR,02,0000,0006,00000000".
        signalText += String.format(",%04X", offset);
        signalText += String.format(",%04X", len);
        signalText += ",";
        StringBuilder sbPass = new StringBuilder();
        // Each password byte becomes two hex digits, negative bytes included, so
        // {0x12,0x34,(byte)0xAB,(byte)0xCD} becomes "1234ABCD"; an empty password leaves the field
        // empty after the comma.
        for (int sendDataCount = 0; sendDataCount < passwd.length; sendDataCount++) {
            sbPass.append(String.format("%02X", passwd[sendDataCount]));
        }
        signalText += sbPass.toString();

        // The tag bytes are appended as a last hex field only in the RFURU form, matching the
        // opcode chosen above.
        if (tagPc.length > 0) {
            signalText += ",";
            StringBuilder sbTagPc = new StringBuilder();
            for (int sendDataCount = 0; sendDataCount < tagPc.length; sendDataCount++) {
                sbTagPc.append(String.format("%02X", tagPc[sendDataCount]));
            }
            signalText += sbTagPc.toString();
        }

        //Readコマンドを送信する
        sdkCommon.sendCommand(signalText);
        //コマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse(opeText);

        //正常終了以外だったら
        ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();
        // The response is looked up by the bare opcode, not by the full command text.
        if (ret != ErrorCode.NONE){
            throw new RFIDException(ret);
        }

        //コマンド正常終了の場合は、リターン
        return;
    }
    /**
     * タグのメモリバンクにデータを書き込む
     * 
     * 
     * @param bank バンク
     * @param offset オフセット
     * @param len 長さ
     * @param passwd パスワード
     * @param data 書き込むデータ
     * @param tagPc PC長
     * @param timeOut タイムアウト
     */
    public void writeOneTag(RFIDScannerSettings.RFIDBank bank, short offset, short len, byte[] passwd, byte[] data, byte[] tagPc, long timeOut) throws RFIDException {

        // The tag result is cleared before the command goes out, so that getTagCommResult waits
        // for a result to this write and not for a stale one.
        getTagResponse = null;

        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            boolean ckTagPcMode = false;

            boolean ckRet = false;
            //タグ長指定無しの場合
            String opeText = "";
            // No tag bytes selects RFUW; 1 to 0x3E tag bytes select RFUWU and add a tag field;
            // longer input leaves ckRet false and throws INVALID_COMMAND.
            if (tagPc.length == 0) {
                opeText = "RFUW";
                ckTagPcMode = false;
                ckRet = true;
            } else {
                //タグ長指定有りの場合
                if (tagPc.length > 0x3E) {
                    ckRet = false;
                } else {
                    opeText = "RFUWU";
                    ckTagPcMode = true;
                    ckRet = true;
                }
            }

            if (ckRet != true) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            String signalText = opeText;

            // ckRet is reused for the bank check, and an unknown bank is only reported after the
            // whole text is built, still before anything is sent.
            ckRet = true;
            switch (bank) {
                case RESERVED:
                    signalText += ",00";
                    break;
                case UII:
                    signalText += ",01";
                    break;
                case TID:
                    signalText += ",02";
                    break;
                case USER:
                    signalText += ",03";
                    break;
                default:
                    ckRet = false;
                    break;
            }
            // The command carries no length field; len only decides how many bytes of data are
            // hex-encoded below.
            signalText += String.format(",%04X", offset);
            signalText += ",";
            StringBuilder sbPass = new StringBuilder();
            for (int sendDataCount = 0; sendDataCount < passwd.length; sendDataCount++) {
                sbPass.append(String.format("%02X", passwd[sendDataCount]));
            }
            signalText += sbPass.toString();
            signalText += ",";
            StringBuilder sbData = new StringBuilder();
            // data must hold at least len bytes; only the first len are sent, so a longer array is
            // cut to len, and a shorter one throws ArrayIndexOutOfBoundsException, which is not
            // caught here.
            for (int sendDataCount = 0; sendDataCount < len; sendDataCount++) {
                sbData.append(String.format("%02X", data[sendDataCount]));
            }
            signalText += sbData.toString();

            if (ckTagPcMode == true){
                signalText += ",";
                StringBuilder sbTagPc = new StringBuilder();
                for (int sendDataCount = 0; sendDataCount < tagPc.length; sendDataCount++) {
                    sbTagPc.append(String.format("%02X", tagPc[sendDataCount]));
                }
                signalText += sbTagPc.toString();
            }

            // This is the deferred bank check; the finally block still sends closeSub.
            if (ckRet != true) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // For example, bank USER, offset 536, password of four zero bytes, data {0x00,0x02}
            // and twelve tag bytes give "RFUWU,03,0218,00000000,0002," followed by 24 hex digits.
            sdkCommon.sendCommand(signalText);
            ResponceDto resp = sdkCommon.getResponse(opeText);

            //正常終了以外だったら
            ErrorCode rt = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (rt != ErrorCode.NONE) {
                throw new RFIDException(rt);
            }

            // Acceptance of the command is not success: the method then waits up to timeOut
            // milliseconds for getTagResponse, and a missing or failing tag result becomes an
            // exception.
            getTagCommResult(timeOut);

        } catch (RFIDException e) {
            // The allowed set adds the memory, power, lock/kill and trigger-mode codes to the
            // usual ones; anything else becomes UNKNOWN, and in every case the finally block sends
            // RFUS to end the operation.
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
                    || err == ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                    || err == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                    || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    || err == ErrorCode.SCANNER_TRIGGER_MODE
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        } finally {
            //AntennaOFF
            closeSub();
        }
    }
    /**
     * タグをロックまたはロック解除する
     * 
     * 
     * @param select 選択
     * @param setting 設定
     * @param passwd パスワード
     * @param tagPc PC長
     * @param timeOut タイムアウト
     */
    public void lockOneTag(byte select, RFIDScannerSettings.RFIDLock setting, byte[] passwd, byte[] tagPc, long timeOut) throws RFIDException {

        // The structure mirrors writeOneTag: clear the tag result, enter scan mode, send RFUL or
        // RFULU, wait for the tag, then always send RFUS.
        getTagResponse = null;

        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            boolean ckRet = false;
            String opeText = "";
            if (tagPc.length == 0) {
                opeText = "RFUL";
                ckRet = true;
            } else {
                if(tagPc.length > 0x3E){
                    ckRet = false;
                }else {
                    opeText = "RFULU";
                    ckRet = true;
                }
            }

            if (ckRet != true) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            String signalText = opeText;

            // select goes out as two hex digits of the raw byte, so (byte)0x80 becomes "80".
            signalText += String.format(",%02X", select);

            ckRet = true;
            // Lock settings map to UNLOCK 00, LOCK 01, PERMANENT_UNLOCK 10 and PERMANENT_LOCK 11;
            // an unknown value is reported just before sending.
            switch (setting) {
                case UNLOCK:
                    signalText += ",00";
                    break;
                case LOCK:
                    signalText += ",01";
                    break;
                case PERMANENT_UNLOCK:
                    signalText += ",10";
                    break;
                case PERMANENT_LOCK:
                    signalText += ",11";
                    break;
                default:
                    ckRet = false;
                    break;
            }
            signalText += ",";
            StringBuilder sbPass = new StringBuilder();
            for (int sendDataCount = 0; sendDataCount < passwd.length; sendDataCount++) {
                sbPass.append(String.format("%02X", passwd[sendDataCount]));
            }
            signalText += sbPass.toString();

            // The tag field is added whenever tag bytes are present, which is the RFULU case
            // because longer arrays were rejected above.
            if (tagPc.length > 0){
                signalText += ",";
                StringBuilder sbTagPc = new StringBuilder();
                for (int sendDataCount = 0; sendDataCount < tagPc.length; sendDataCount++) {
                    sbTagPc.append(String.format("%02X", tagPc[sendDataCount]));
                }
                signalText += sbTagPc.toString();
            }
            if (ckRet != true) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // For example select 0x02, LOCK, password 00000000 and no tag bytes give
            // "RFUL,02,01,00000000".
            sdkCommon.sendCommand(signalText);
            ResponceDto resp = sdkCommon.getResponse(opeText);

            //正常終了以外だったら
            ErrorCode rt = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (rt != ErrorCode.NONE) {
                throw new RFIDException(rt);
            }

            getTagCommResult(timeOut);

        } catch (RFIDException e) {
            // Compared with writeOneTag, ACCESS_OUT_OF_RANGE_MEMORY is not in this set and would
            // surface as UNKNOWN.
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
                    || err == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                    || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    || err == ErrorCode.SCANNER_TRIGGER_MODE
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        } finally {
            //AntennaOFF
            closeSub();
        }
    }
    /**
     * タグをキルする
     * 
     * 
     * @param passwd パスワード
     * @param tagPc PC長
     * @param timeOut タイムアウト
     */
    public void killOneTag(byte[] passwd, byte[] tagPc, long timeOut) throws RFIDException {

        // Kill follows the same clear, send, wait and RFUS sequence, with only a password and
        // optional tag bytes as parameters.
        getTagResponse = null;

        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            boolean ckTagPcMode = false;

            boolean ckRet = false;
            String opeText = "";
            // Tag-byte length picks the opcode as in the other tag operations: none gives RFUK, 1
            // to 0x3E gives RFUKU, more is INVALID_COMMAND.
            if (tagPc.length == 0){
                opeText = "RFUK";
                ckRet = true;
            }else {
                if (tagPc.length > 0x3E) {
                    ckRet = false;
                }else {
                    opeText = "RFUKU";
                    ckTagPcMode = true;
                    ckRet = true;
                }
            }
            if (ckRet != true) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            String signalText = opeText;

            signalText += ",";
            StringBuilder sbPass = new StringBuilder();
            for (int sendDataCount = 0; sendDataCount < passwd.length; sendDataCount++) {
                sbPass.append(String.format("%02X", passwd[sendDataCount]));
            }
            signalText += sbPass.toString();

            if (ckTagPcMode == true){
                signalText += ",";
                StringBuilder sbTagPc = new StringBuilder();
                for (int sendDataCount = 0; sendDataCount < tagPc.length; sendDataCount++) {
                    sbTagPc.append(String.format("%02X", tagPc[sendDataCount]));
                }
                signalText += sbTagPc.toString();
            }

            // For example a password {0x11,0x22,0x33,0x44} and no tag bytes produce
            // "RFUK,11223344".
            sdkCommon.sendCommand(signalText);
            ResponceDto resp = sdkCommon.getResponse("");

            //正常終了以外だったら
            ErrorCode rt = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (rt != ErrorCode.NONE) {
                throw new RFIDException(rt);
            }

            getTagCommResult(timeOut);

        } catch (RFIDException e) {
            // This set omits both memory-access codes that writeOneTag lets through; they would be
            // reported as UNKNOWN.
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
                    || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    || err == ErrorCode.SCANNER_TRIGGER_MODE
                
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        } finally {
            //AntennaOFF
            closeSub();
        }
    }
    /**
     * インベントリ・リード・ライト・ロック・キル動作を終了する
     * 
     * 
     */
    public void close() throws RFIDException {
        // Public entry point to stop any running inventory or read; it sends RFUS through
        // closeSub.
        closeSub();
    }
    /**
     * 各種操作停止スタック
     * 
     * 
     */
    protected void closeSub() throws RFIDException {
        //アンテナOFFコマンドを送信する
        if (!sdkCommon.sendCommand("RFUS")) {
            // A failed send is reported as INVALID_STATUS without waiting for a response.
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //アンテナOFFコマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUS");

        //終了エラーコードを取得と、返却
        ErrorCode err = new ResponseDtoErrorInfo(resp).getErrorCode();
        // Only timeout, invalid-status and not-supported codes are passed on; every other failure
        // of RFUS is thrown as UNKNOWN.
        ErrorCode ret = ErrorCode.NONE;
        if (err != ErrorCode.NONE) {
            switch (err) {
                case COMMUNICATION_TIMEOUT:
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    ret = err;
                    break;
                default:
                    ret = ErrorCode.UNKNOWN;
                    break;
            }
            throw new RFIDException(ret);
        }
    }
    /**
     * RFID_SCANコマンドのプロファイルを設定する
     * 
     * 
     * @param settings 設定
     */
    public void setSettings(RFIDScannerSettings settings) throws RFIDException {

        // throw null raises a NullPointerException, so a null argument fails before any command is
        // sent.
        if (settings == null) {
            throw null;
        }

        // The trigger mode is written before the scan profile; if the trigger command fails, the
        // profile is not sent at all.
        try {
            //トリガ設定処理
            setSettingsTriggerMode(settings);

            //読取設定処理
            setSettingsScan(settings);

        } catch (RFIDException e) {
            // Only INVALID_COMMAND, INVALID_STATUS and NOT_SUPPORT_COMMAND pass through; a timeout
            // from either command becomes UNKNOWN.
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.INVALID_COMMAND
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND)
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * RFID_TRIGGERコマンドのプロファイルを設定する
     *
     * 
     * @param settings 設定
     */
    private void setSettingsTriggerMode(RFIDScannerSettings settings) throws RFIDException {

        //RFUUコマンドパラメータを組み立てる
        String opeText = "";
        String retText = "";
        // Each trigger mode maps to RFUU1 to RFUU5; only AUTO_OFF adds the oneshot value as two
        // hex digits, so oneshot 10 gives "RFUU1,0A".
        switch (settings.scan.triggerMode) {
            case AUTO_OFF:
                retText = "RFUU1";
                opeText = retText + String.format(",%02X", settings.scan.oneshot);
                break;

            case MOMENTARY:
                retText = "RFUU2";
                opeText = retText;
                break;

            case ALTERNATE:
                retText = "RFUU3";
                opeText = retText;
                break;

            case CONTINUOUS1:
                retText = "RFUU4";
                opeText = retText;
                break;

            case CONTINUOUS2:
                retText = "RFUU5";
                opeText = retText;
                break;

            default: {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }
        }

        //RFUUコマンドを送信する
        if (!sdkCommon.sendCommand(opeText)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //RFUUコマンドのレスポンスを受信する
        ResponceDto respRFUU = sdkCommon.getResponse(retText);

        //正常終了以外だったら
        ErrorCode retUU = new ResponseDtoErrorInfo(respRFUU).getErrorCode();
        // The response is looked up by the mode opcode alone, for example RFUU1, not by the text
        // with its parameter.
        if (retUU != ErrorCode.NONE) {
            throw new RFIDException(retUU);
        }
    }
    /**
     * RFIDプロファイルを設定する
     * 
     * 
     * @param settings 設定
     */
    private void setSettingsScan(RFIDScannerSettings settings) throws RFIDException {

        //RFUPSコマンドパラメータを組み立てる
        String opeText = "RFUPS,01#";
        // Power levels are multiplied by 10 and sent as four hex digits; a read level of 30
        // becomes 300, "012C", and getSettingsScan divides by 10 again to get 30 back.
        opeText += String.format("%04X", settings.scan.powerLevelRead * 10);
        opeText += ",03#";
        opeText += String.format("%04X", settings.scan.powerLevelWrite * 10);
        opeText += ",04#";
        // The channel goes out as eight hex digits, so 1 becomes "00000001".
        opeText += String.format("%08X", settings.scan.channel);

        opeText += ",20#";
        // The Q value is sent as two hex digits; a value above 0xFF would produce more digits,
        // since no range check is made here.
        opeText += String.format("%02X", settings.scan.qParam);

        opeText += ",21#";
        switch (settings.scan.sessionFlag) {
            case S0:
                opeText += "00";
                break;
            case S1:
                opeText += "01";
                break;
            case S2:
                opeText += "02";
                break;
            case S3:
                opeText += "03";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }
        opeText += ",22#";
        if (!settings.scan.sessionInit) {
            opeText += "00";
        } else {
            opeText += "01";
        }
        opeText += ",23#";
        switch (settings.scan.doubleReading) {
            case Free:
                opeText += "00";
                break;
            case PREVENT1:
                opeText += "01";
                break;
            case PREVENT2:
                opeText += "02";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }

        opeText += ",25#";
        if (!settings.scan.writeVeri) {
            opeText += "00";
        } else {
            opeText += "01";
        }

        opeText += ",80#";
        if (!settings.scan.powerSave) {
            opeText += "00";
        } else {
            opeText += "01";
        }

        // Parameter 81 is always written as 01 and is not among the keys that getSettingsScan asks
        // for.
        opeText += ",81#01";

        opeText += ",82#";
        switch (settings.scan.polarization) {
            case V:
                opeText += "01";
                break;
            case H:
                opeText += "02";
                break;
            case Both:
                opeText += "03";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }

        opeText += ",83#";
        // Only link profiles 1, 2, 4 and 5 are accepted; any other value throws INVALID_COMMAND
        // before sending, and 4 is sent as "04".
        if(1!=settings.scan.linkProfile && 2!=settings.scan.linkProfile && 4!=settings.scan.linkProfile && 5!=settings.scan.linkProfile)
            throw new RFIDException(ErrorCode.INVALID_COMMAND);
        opeText += String.format("%02X", (short)settings.scan.linkProfile);

        opeText += ",84#";
        switch (settings.scan.powerSaveExt) {
            case DISABLE:
                opeText += "00";
                break;
            case MODE1:
                opeText += "01";
                break;
            case MODE2:
                opeText += "02";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }

        //設定コマンドを送信する
        if (!sdkCommon.sendCommand(opeText)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //設定コマンドのレスポンスを受信する
        ResponceDto respRFUPS = sdkCommon.getResponse("RFUPS");

        //正常終了以外だったら
        ErrorCode retUPS = new ResponseDtoErrorInfo(respRFUPS).getErrorCode();
        // The whole profile goes out as one RFUPS command, so a rejected field fails the entire
        // set.
        if (retUPS != ErrorCode.NONE) {
            throw new RFIDException(retUPS);
        }
    }
    /**
     * リーダーが読取りを行う時、RFID_FILTER要求で指定したメモリバンクのEPCと完全一致する
     * EPCのタグだけを検知する。<br>
     * タグデータ検知フィルタを設定する。
     *
     * 
     * @param filters フィルタ
     * @param logic 論理
     */
    public void setFilter(RFIDScannerFilter[] filters, RFIDScannerFilter.RFIDLogicalOpe logic) throws RFIDException {
        // As in setSettings, a null array raises NullPointerException before scan mode is entered.
        if (filters == null) {
            throw null;
        }

        try {
            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Filter設定処理パラメータを組み立てる

            int idx = 0;
            // At most six filters go into one command; more are split across several commands that
            // share the same prefix.
            final int MAX_RFIDFILTER_CNT = 6; //RFIDFilterの設定パラメータ最大値
            final String RFUFS_OPECODE = "RFUFS0"; //Filter実行コマンド

            // An empty array counts as an invalid request rather than as clearing the filters;
            // clearFilter does that.
            if (filters.length <= 0) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            String opeText = "";
            // AND sends 00; any other non-null logic value sends 01, and a null logic would throw
            // NullPointerException in equals.
            if (logic.equals(RFIDScannerFilter.RFIDLogicalOpe.AND)){
                opeText = RFUFS_OPECODE + ",00";
            }else{
                opeText = RFUFS_OPECODE + ",01";
            }

            String filterText = "";

            for (int i = 0; i < filters.length; i++) {

                ++idx ;  //Filterにパラメータを追加する

                // Only the UII, TID and USER banks can be filtered; RESERVED falls to default and
                // throws INVALID_COMMAND, even if earlier batches were already sent.
                switch (filters[i].bank) {
                    case UII:
                        filterText += ",01";
                        break;
                    case TID:
                        filterText += ",02";
                        break;
                    case USER:
                        filterText += ",03";
                        break;
                    default:
                        throw new RFIDException(ErrorCode.INVALID_COMMAND);
                }

                // Each filter adds ",bank#offset#length#data"; bank UII, bit offset 32, bit length
                // 16 and data {0x30,0x00} add ",01#00000020#10#3000".
                filterText += String.format("#%08X", filters[i].bitOffset);
                filterText += String.format("#%02X#", filters[i].bitLength);
                StringBuilder sbFilter = new StringBuilder();
                for (int fidx = 0; fidx < filters[i].filterData.length; fidx++) {
                    sbFilter.append(String.format("%02X", filters[i].filterData[fidx]));
                }
                filterText += sbFilter.toString();

                //一度に設定可能最大値（6）有なので、一度送信処理を実施する。
                if (MAX_RFIDFILTER_CNT == idx){
                    // Once six filters are collected they are sent at once; with eight filters,
                    // one command carries six and a later one carries the remaining two.
                    sdkCommon.sendCommand(opeText + filterText);
                    ResponceDto resp = sdkCommon.getResponse(RFUFS_OPECODE);

                    //正常終了以外だったら
                    ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();

                    if (ret != ErrorCode.NONE) {
                        throw new RFIDException(ret);
                    }

                    //初期化
                    idx = 0;
                    // Resetting both the counter and the text starts the next batch empty, so
                    // nothing is sent twice.
                    filterText = "";
                }
            }

            //6未満の場合の送信
            if(!filterText.equals("")) {
                // This sends whatever is left after the last full batch; if the count was an exact
                // multiple of six the text is empty and nothing more goes out.
                sdkCommon.sendCommand(opeText + filterText);
                ResponceDto resp = sdkCommon.getResponse(RFUFS_OPECODE);

                //正常終了以外だったら
                ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();

                if (ret != ErrorCode.NONE) {
                    throw new RFIDException(ret);
                }
            }

        } catch (RFIDException e) {
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.INVALID_COMMAND
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND)
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * タグデータ検知フィルタを解除する。
     *
     * 
     */
    public void clearFilter() throws RFIDException {
        try {
            // The bare RFUFS0 opcode with no parameters removes the filters; scan mode is set
            // first, as in setFilter.
            final String RFUFS_OPECODE = "RFUFS0";  //Filter実行コマンド

            //RFID_SCANモードに設定する
            setRFIDScanMode();

            //Setting cancel
            String opeText = "RFUFS0";
            //設定コマンドを送信する
            if(!sdkCommon.sendCommand(opeText)){
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }
            //設定コマンドのレスポンスを受信する
            ResponceDto resp = sdkCommon.getResponse(RFUFS_OPECODE);
            //正常終了以外だったら
            ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (ret != ErrorCode.NONE){
                throw new RFIDException(ret);
            }

        } catch (RFIDException e) {
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * RFIDイベントでタグデータを受信する為のデータデリゲートを登録する
     * 
     * 
     * @param rfidDataDelegate デリゲート
     */
    public void setDataDelegate(RFIDDataDelegate rfidDataDelegate) {
        // The same lock guards the delegate swap done by NavigationTag, so a registration here
        // cannot interleave with one of those swaps.
        synchronized (sdkCommon.rfidDataDelegateLock) {
            sdkCommon.rfidDataDelegate = rfidDataDelegate;
        }
    }
    /**
     * スタートトリガーの縁かにより、ソフトウェアトリガーのプレスとリリースを実行する。
     * 
     * 
     * @param startEnd 始終
     */
    public void pressSoftwareTrigger(boolean startEnd) throws RFIDException {

        // Despite its name, the flag stays true for every error except INVALID_STATUS and
        // NOT_SUPPORT_COMMAND, and true means the error is rethrown as UNKNOWN.
        boolean notSuppoerFlg = true;
        String opeText = "";
        // true sends STRIGGERS,01 (press) and false sends STRIGGERS,00 (release).
        if (true == startEnd) {
            opeText = "STRIGGERS" + ",01";
        } else {
            opeText = "STRIGGERS" + ",00";
        }

        //設定コマンドを送信する
        if (!sdkCommon.sendCommand(opeText)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //設定コマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("STRIGGERS");
        //正常終了以外だったら
        ErrorCode retSTRI = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (retSTRI != ErrorCode.NONE) {
            switch (retSTRI) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    notSuppoerFlg = false;
                    break;
                default:
                    break;
            }
            ErrorCode ret = ErrorCode.NONE;
            if (notSuppoerFlg) {
                ret = ErrorCode.UNKNOWN;
            } else {
                ret = retSTRI;
            }
            throw new RFIDException(ret);
        }
    }
    /**
     * RFID_SCANコマンドで利用できるプロファイルを取得する
     * 
     * 
     */
    public RFIDScannerSettings getSettings() throws RFIDException {

        //戻り値の準備
        RFIDScannerSettings retResponse = new RFIDScannerSettings();

        // The settings object starts with the DTO's own defaults, and any field the reader does
        // not report keeps that default.
        try {
            //TriggerMode最適化処理
            getSettingsTriggerMode(retResponse);

            //RFIDパラメータ最適化処理
            getSettingsScan(retResponse);

        } catch (RFIDException e) {
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.INVALID_COMMAND
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND)
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }

        //サマリ:戻り値RFIDScannerSettings
        return retResponse;
    }
    /**
     * トリガモード最適化
     * 
     * 
     * @param response レスポンス
     */
    private void getSettingsTriggerMode(RFIDScannerSettings response) throws RFIDException {
        //Triggerモード読取設定処理
        //RFUUGコマンドを送信する
        if (!sdkCommon.sendCommand("RFUUG")) {
            // The query is sent as RFUUG, but the response is looked up by RFUU, since its first
            // field carries the mode opcode, for example RFUU3.
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //RFUUGコマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUU");

        //終了エラーコードを取得
        ErrorCode err = new ResponseDtoErrorInfo(resp).getErrorCode();
        //正常終了以外だったら
        if (err != ErrorCode.NONE) {
            throw new RFIDException(err);
        }

        final int TMODE_INT_NO         = (0);
        final int TMODE_MONEN_NO       = (1);
        final int TMODE_ALTERNATE_NO   = (2);
        final int TMODE_CONTINUOUS1_NO = (3);
        final int TMODE_CONTINUOUS2_NO = (4);

        //レスポンスをカンマで分割する
        String[] wordsList = resp.responce.split(",");

        //取得している大本のトリガモードを検索する Get the source trigger mode
        int trgNo = 99;

        // The first field of the response is matched to an index from 0 to 4; any other text gives
        // 99, which only logs a message below.
        switch (wordsList[0]) {
            case "RFUU1": 
                trgNo = TMODE_INT_NO;
                break;
            case "RFUU2": 
                trgNo = TMODE_MONEN_NO;
                break;
            case "RFUU3": 
                trgNo = TMODE_ALTERNATE_NO;
                break;
            case "RFUU4": 
                trgNo = TMODE_CONTINUOUS1_NO;
                break;
            case "RFUU5": 
                trgNo = TMODE_CONTINUOUS2_NO;
                break;
            default:
                trgNo = 99;
                break;
        }

        //パラメータを分析する Analyze parameters
        switch (trgNo) {
            case TMODE_INT_NO:
                // AUTO_OFF is accepted only when the response has exactly three fields, the third
                // being the hex oneshot value; with any other field count neither the mode nor
                // oneshot is changed.
                if (3 == wordsList.length) {
                    response.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;  //トリガモードを選択する
                    response.scan.oneshot = Short.parseShort(wordsList[2], 16);
                }
                break;
            case TMODE_MONEN_NO:
                response.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.MOMENTARY;
                break;
            case TMODE_ALTERNATE_NO:
                 response.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.ALTERNATE;
                 break;
            case TMODE_CONTINUOUS1_NO:
                 response.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
                 break;
            case TMODE_CONTINUOUS2_NO:
                 response.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;
                 break;
            // An unknown mode leaves triggerMode at the DTO default instead of failing the whole
            // getSettings call.
            default:
                LogUtil.i("getSettingsTriggerMode", "not support params");
                break;
        }
    }
    /**
     * RFIDプロファイル最適化処理
     *
     * 
     * @param response レスポンス
     */
    private void getSettingsScan(RFIDScannerSettings response) throws RFIDException {
        //RFIDパラメータ読取設定処理
        //RFUPGコマンド送信
        if (!sdkCommon.sendCommand("RFUPG" + ",01," + "03," + "04," + "20," + "21," + "22," + "23," + "25,"  + "80," + "82," + "83," + "84")) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //RFUPGコマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUPG");

        //正常終了以外だったら
        ErrorCode err = new ResponseDtoErrorInfo(resp).getErrorCode();
        // The query asks for every key that setSettingsScan writes except 81, and the response is
        // parsed only after a NONE status.
        if (err != ErrorCode.NONE) {
            throw new RFIDException(err);
        }

        //RFIDパラメータを分析する
        splitRFIDParams(resp.responce, response);

        return;
    }
    /**
     * RFIDパラメータの分析を行う
     * 
     * 
     * @param rfidParams RFIDパラメータ
     * @param response レスポンス
     */
    private void splitRFIDParams(String rfidParams, RFIDScannerSettings response) {
        // Parsing is done field by field, so keys may arrive in any order and unknown keys are
        // only logged.
        String[] words = rfidParams.split(",");

        //パラメータごとの処理を実施 Processing for each parameter
        for (int idx = 0; idx < words.length; idx++) {
            // Fields without '#' are skipped without any message.
            if (words[idx].indexOf("#") != -1) {
                String[] rfparam = words[idx].split("#");  // 「01#0064」　→ "01", "0064"
                switch (rfparam[0]) {
                    case "01":  //読取り電力 0.1W
                        // Power is reported in tenths: "01#012C" is 300 hex-decoded, and the
                        // integer division by 10 gives 30; any remainder is dropped.
                        response.scan.powerLevelRead = Integer.parseInt(rfparam[1], 16) / 10;
                        break;
                    case "03":  //書き込み電力 0.1W
                        response.scan.powerLevelWrite = Integer.parseInt(rfparam[1], 16) / 10;
                        break;
                    case "04":  //channel
                        // The channel is read as a long from hex, matching the eight-digit form
                        // used when writing it.
                        response.scan.channel = Long.parseLong(rfparam[1], 16);
                        break;
                    case "20":  //Q値
                        response.scan.qParam = Short.parseShort(rfparam[1], 16);
                        break;
                    case "21":  //sessionフラグ
                        switch (rfparam[1]) {
                            case "00":
                                response.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S0;
                                break;
                            case "01":
                                response.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S1;
                                break;
                            case "02":
                                response.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S2;
                                break;
                            case "03":
                                response.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S3;
                                break;
                            // An unexpected value is only logged, and the field keeps whatever
                            // value it had before.
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "22":  //sessionInit
                        switch (rfparam[1]) {
                            case "00":
                                response.scan.sessionInit = false;
                                break;
                            case "01":
                                response.scan.sessionInit = true;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "23":  //二重読取防止
                        switch (rfparam[1]) {
                            case "00":
                                response.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.Free;
                                break;
                            case "01":
                                response.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT1;
                                break;
                            case "02":
                                response.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT2;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "25":  //Writeベリファイ
                        switch (rfparam[1]) {
                            case "00":
                                response.scan.writeVeri = false;
                                break;
                            case "01":
                                response.scan.writeVeri = true;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "80":
                        switch (rfparam[1]) {
                            case "00":
                                response.scan.powerSave = false;
                                break;
                            case "01":
                                response.scan.powerSave = true;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "82":
                        switch (rfparam[1]) {
                            case "01":
                                response.scan.polarization = RFIDScannerSettings.Scan.Polarization.V;
                                break;
                            case "02":
                                response.scan.polarization = RFIDScannerSettings.Scan.Polarization.H;
                                break;
                            case "03":
                                response.scan.polarization = RFIDScannerSettings.Scan.Polarization.Both;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "83":
                        switch (rfparam[1]) {
                            case "01":
                                // Only 1, 2, 4 and 5 are recognised, the same set that
                                // setSettingsScan accepts.
                                response.scan.linkProfile = 1;
                                break;
                            case "02":
                                response.scan.linkProfile = 2;
                                break;
                            case "04":
                                response.scan.linkProfile = 4;
                                break;
                            case "05":
                                response.scan.linkProfile = 5;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;
                    case "84":
                        switch (rfparam[1]) {
                            case "00":
                                response.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.DISABLE;
                                break;
                            case "01":
                                response.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE1;
                                break;
                            case "02":
                                response.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE2;
                                break;
                            default:
                                LogUtil.i("splitRFIDParams", "not support params");
                                break;
                        }
                        break;

                    default:
                        LogUtil.i("splitRFIDParams", "not support params");
                        break;
                }
            }
        }
    }
    /**
     * リンク適応機能を設定する
     *
     * 
     * @param auto 自動
     */
    public void setAutoLinkProfile(boolean auto) throws RFIDException {

        boolean notSuppoerFlg = true;
        String opeText = "";
        // Both states go out as key 01 of RFUALPS: "01#01" enables the link profile function and
        // "01#00" disables it.
        if (true == auto) {
            opeText = "RFUALPS" + ",01#" + "01";
        } else {
            opeText = "RFUALPS" + ",01#" + "00";
        }

        //設定コマンドを送信する
        if (!sdkCommon.sendCommand(opeText)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //設定コマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUALPS");
        //正常終了以外だったら
        ErrorCode retALPS = new ResponseDtoErrorInfo(resp).getErrorCode();
        // Same mapping as pressSoftwareTrigger: only INVALID_STATUS and NOT_SUPPORT_COMMAND pass
        // through, and the rest become UNKNOWN.
        if (retALPS != ErrorCode.NONE) {
            switch (retALPS) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    notSuppoerFlg = false;
                    break;
                default:
                    break;
            }
            ErrorCode ret = ErrorCode.NONE;
            if (notSuppoerFlg) {
                ret = ErrorCode.UNKNOWN;
            } else {
                ret = retALPS;
            }
            throw new RFIDException(ret);
        }
    }
    /**
     * リンク適応機能で設定されているプロファイルを取得する
     * 
     * 
     */
    public boolean getAutoLinkProfile() throws RFIDException {

        boolean notSuppoerFlg = true;
        ResponceDto resp;

        // Only key 01 is asked for, so the parser below normally sees just the enable state.
        final String RETCODE_ALPG = "RFUALPG";

        //ALPGコマンド送信
        if (!sdkCommon.sendCommand(RETCODE_ALPG + ",01")) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //RFUALPGコマンドのレスポンスを受信する
        resp = sdkCommon.getResponse(RETCODE_ALPG);

        //異常終了
        ErrorCode retAPSG = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (retAPSG != ErrorCode.NONE) {
            switch (retAPSG) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    notSuppoerFlg = false;
                    break;
                default:
                    break;
            }
            ErrorCode ret = ErrorCode.NONE;
            if (notSuppoerFlg) {
                ret = ErrorCode.UNKNOWN;
            } else {
                ret = retAPSG;
            }
            throw new RFIDException(ret);
        }

        //RFIDパラメータ読取設定処理
        RFIDScannerAutoLinkProfileSettings response = new RFIDScannerAutoLinkProfileSettings();
        // The returned boolean comes from key 01 of the response; the settings object filled along
        // the way is dropped.
        return splitAutoLinkProfileParams(resp.responce, response);
    }
    /**
     * Auto Link Profileの分析
     * 
     * 
     * @param rfidParams RFIDパラメータ
     * @param response レスポンス
     */
    private boolean splitAutoLinkProfileParams(String rfidParams, RFIDScannerAutoLinkProfileSettings response) throws RFIDException {

        // If the response has no "01#" field, the result stays false.
        boolean enable = false;

        //RFIDパラメータの取得
        String[] words = rfidParams.split(",");

        //一つずつのパラメータに対して、処理をする
        //不正なパラメータはログ出力のみ行う
        for (int idx = 0; idx < words.length; idx++) {
            if (words[idx].indexOf("#") != -1) {
                String[] rfparam = words[idx].split("#");  // 「01#01」　→ "01", "01"
                switch (rfparam[0]) {
                    // Key 01 sets the returned flag, while keys 02 to 04 fill the settings object
                    // passed in.
                    case "01":  //リンクプロファイル有効状態
                        switch (rfparam[1]) {
                            case "00":
                                enable = false;
                                break;
                            case "01":
                                enable = true;
                                break;
                            default:
                                LogUtil.i("splitAutoLinkProfileParams", "not support params");
                                break;
                        }
                        break;
                    case "02":  //リンクプロファイル順列
                        // A value that does not parse as hex is logged and leaves sequence
                        // unchanged; minQ and maxQ are handled the same way.
                        try {
                            response.sequence = Integer.parseInt(rfparam[1], 16);

                        } catch (Exception ex) {
                            LogUtil.i("splitAutoLinkProfileParams", "not support params");
                        }
                        break;
                    case "03":  //リンクプロファイルMinQ
                        try {
                            response.minQ = Integer.parseInt(rfparam[1], 16);

                        } catch (Exception ex) {
                            LogUtil.i("splitAutoLinkProfileParams", "not support params");
                        }
                        break;
                    case "04":  //リンクプロファイルMaxQ
                        try {
                            response.maxQ = Integer.parseInt(rfparam[1], 16);
                        } catch (Exception ex) {
                            LogUtil.i("splitAutoLinkProfileParams", "not support params");
                        }
                        break;
                    default:
                        LogUtil.i("splitAutoLinkProfileParams", "not support params");
                        break;
                }
            }
        }

        return enable;

    }
    /**
     * Auto Link Profileの設定
     *
     * 
     * @param settings 設定
     */
    public void setAutoLinkProfileSettings(RFIDScannerAutoLinkProfileSettings settings) throws RFIDException {
        // A null argument raises NullPointerException before anything is sent.
        if (settings == null) {
            throw null;
        }

        //設定を送信
        String strSignal = "RFUALPS,02#";
        // All three values go out as eight hex digits, so sequence 1, minQ 0 and maxQ 15 give
        // "RFUALPS,02#00000001,03#00000000,04#0000000F".
        strSignal += String.format("%08X", settings.sequence);
        strSignal += String.format(",03#%08X", settings.minQ);
        strSignal += String.format(",04#%08X", settings.maxQ);

        //シグナルを送信する
        if (!sdkCommon.sendCommand(strSignal)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //レスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUALPS");
        //シグナルレコードのステータスをチェックする
        ErrorCode retALPS = new ResponseDtoErrorInfo(resp).getErrorCode();
        // Here INVALID_COMMAND also passes through, which the other RFUALPS setter does not allow.
        if (retALPS != ErrorCode.NONE) {
            ErrorCode ret = ErrorCode.NONE;

            switch (retALPS) {
                case INVALID_COMMAND:
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    ret = retALPS;
                    break;
                default:
                    ret = ErrorCode.UNKNOWN;
                    break;
            }
            throw new RFIDException(ret);
        }

        return;
    }
    /**
     * リンクプロファイル情報を取得
     * 
     * 
     */
    public RFIDScannerAutoLinkProfileSettings getAutoLinkProfileSettings() throws RFIDException {

        boolean notSuppoerFlg = true;
        ResponceDto resp;

        // Keys 02, 03 and 04 are asked for, leaving out the enable state that getAutoLinkProfile
        // reads.
        final String RETCODE_ALPG = "RFUALPG";
        //リンクプロファイルの取得：ALPG
        String strSignal = RETCODE_ALPG + ",02,03,04";

        //ALPGコマンド送信
        if (!sdkCommon.sendCommand(strSignal)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //RFUALPGコマンドのレスポンスを受信する
        resp = sdkCommon.getResponse(RETCODE_ALPG);

        //異常終了
        ErrorCode retAPSG = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (retAPSG != ErrorCode.NONE) {
            switch (retAPSG) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    notSuppoerFlg = false;
                    break;
                default:
                    break;
            }
            ErrorCode ret = ErrorCode.NONE;
            if (notSuppoerFlg) {
                ret = ErrorCode.UNKNOWN;
            } else {
                ret = retAPSG;
            }
            throw new RFIDException(ret);
        }

        //RFIDパラメータ読取設定処理
        RFIDScannerAutoLinkProfileSettings response = new RFIDScannerAutoLinkProfileSettings();
        // The boolean result is ignored here; only the fields filled into the settings object are
        // returned.
        splitAutoLinkProfileParams(resp.responce, response);
        return response;
    }
    /**
     * 指定された連番のバーコードデータ件数を取得する
     * 
     * 
     * @param sequential
     */
    public int getCount(int sequential) throws RFIDException {
        // The batch buffer is first positioned at the given sequence with seek, then
        // BATCH_GETCOUNT asks how many entries it holds.
        try {
            
            //sequentialの設定
            seek(sequential);

            // batchバッファに格納されたバーコード/RFIDデータ件数を取得する。
            int count = 0;

            //件数取得コマンド送信
            final String  strSignal  = "BATCH_GETCOUNT,00";
            if(!sdkCommon.sendCommand(strSignal)){
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }
            //レスポンスを受信する
            ResponceDto resp = sdkCommon.getResponse("BATCH_GETCOUNT");
            //シグナルレコードのステータスをチェックする
            ErrorCode retCode = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (retCode != ErrorCode.NONE){
                throw new RFIDException(retCode);
            }

            // The count is the third comma-separated field, read as decimal; a response with fewer
            // fields throws ArrayIndexOutOfBoundsException, which this catch does not handle.
            String[] wordsList = resp.responce.split(",");
            count = Integer.parseInt(wordsList[2], 10);

            return count;

        }catch (RFIDException e){
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * 指定された連番のバーコード/RFIDデータを通信に出力する。
     * 
     * 
     * @param sequential
     */
    public void pullData(int sequential) throws RFIDException {
        // After seek, BATCH_PULLDATA asks the reader to output the stored data; this method
        // returns nothing itself.
        try {
            //sequentialの設定
            seek(sequential);

            // 出力する。
            final String  strSignal  = "BATCH_PULLDATA,00";

            sdkCommon.sendCommand(strSignal);

            //レスポンスを受信する
             ResponceDto resp = sdkCommon.getResponse("BATCH_PULLDATA");

            //シグナルレコードのステータスをチェックする
            ErrorCode retCode = new ResponseDtoErrorInfo(resp).getErrorCode();

            if (retCode != ErrorCode.NONE){
                throw new RFIDException(retCode);
            }

            return;

        }catch (RFIDException e){
            ErrorCode err = e.getErrorCode();
            if (err == ErrorCode.COMMUNICATION_TIMEOUT
                    || err == ErrorCode.INVALID_STATUS
                    || err == ErrorCode.NOT_SUPPORT_COMMAND
                    || err == ErrorCode.SCANNER_CHARGING
                    || err == ErrorCode.INVALID_COMMAND
                    )
                throw e;
            else
                throw new RFIDException(ErrorCode.UNKNOWN);
        }
    }
    /**
     * RFIDコマンドのレスポンス形式を設定する
     * 
     * 
     * @param response レスポンス
     */
    public void setResponse(RFIDScannerResponse response) throws RFIDException {

        // The format flag is sent as key 00 (00 for BINARY, 01 for anything else), followed by
        // keys 01 to 06 and 08, each 01 or 00 from boolToCommandString.
        final String RETCODE_RFS = "RFURFS";

        String strSignal = RETCODE_RFS + ",00#";
        //00:バイナリ　01：テキスト形式

        if (RFIDScannerResponse.Format.BINARY == response.format) {
            strSignal += "00";
        } else {
            strSignal += "01";
        }

        // 01 PC長応答
        strSignal += ",01#";
        // For example text format with only pc and rssi enabled gives
        // "RFURFS,00#01,01#01,02#01,03#00,04#00,05#00,06#00,08#00".
        strSignal +=  boolToCommandString(response.pc);

        // 02 RSSI応答
        strSignal += ",02#";
        strSignal +=  boolToCommandString(response.rssi);

        // 03 アンテナ応答
        strSignal += ",03#";
        strSignal +=  boolToCommandString(response.antenna);

        // 04 偏波応答
        strSignal += ",04#";
        strSignal +=  boolToCommandString(response.polarization);

        // 05 channel応答
        strSignal += ",05#";
        strSignal +=  boolToCommandString(response.ch);

        // 06 位相応答
        strSignal += ",06#";
        strSignal +=  boolToCommandString(response.phase);

        // 08 AutoLinkProfile応答
        strSignal += ",08#";
        strSignal +=  boolToCommandString(response.autolinkprofile);

        //Formatコマンドの送信
        if (!sdkCommon.sendCommand(strSignal)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //RFURFSコマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse(RETCODE_RFS);
        //異常終了
        ErrorCode retRFS = new ResponseDtoErrorInfo(resp).getErrorCode();

        // The local fields are updated only after the reader accepts the format; on any error they
        // keep their old values.
        if (retRFS != ErrorCode.NONE) {

            ErrorCode ret = ErrorCode.NONE;

            switch (retRFS) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                case INVALID_COMMAND:
                case COMMUNICATION_TIMEOUT:
                    ret = retRFS;
                    break;
                default:
                    ret = ErrorCode.UNKNOWN;
                    break;
            }
            throw new RFIDException(ret);
        }

        //Response変数の値を変更する
        saveResponseParams(response);
        return;
    }
    /**
     * Response変数の値を変更する
     * 
     * 
     * @param response レスポンス
     */
    private void saveResponseParams(RFIDScannerResponse response) {
        
        //Response変数の値を変更する
        responsePc = response.pc;
        // Together with responsePc, these copy the seven flags of the given response;
        // responseIndex and the format are not stored.
        responseRssi = response.rssi;
        responseAntenna = response.antenna;
        responsePolarization = response.polarization;
        responseCh = response.ch;
        responsePhase = response.phase;
        responseAutoLinkProfile = response.autolinkprofile;
    }
    /**
     * Responseフォーマットを取得する
     * 
     * 
     */
    public RFIDScannerResponse getResponse() throws RFIDException {

        // The flag works as in the other getters, but COMMUNICATION_TIMEOUT also passes through
        // here.
        boolean notSuppoerFlg = true;
        ResponceDto resp;

        final String RETCODE_RFG = "RFURFG";

        // Keys 00 to 06 and 08 are asked for, the same set that setResponse writes.
        String strSignal = RETCODE_RFG + ",00,01,02,03,04,05,06,08";

        //RFURFGコマンド送信
        if (!sdkCommon.sendCommand(strSignal)) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //RFURFGコマンドのレスポンスを受信する
        resp = sdkCommon.getResponse(RETCODE_RFG);

        //異常終了
        ErrorCode retRFG = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (retRFG != ErrorCode.NONE) {
            switch (retRFG) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                case COMMUNICATION_TIMEOUT:
                    notSuppoerFlg = false;
                    break;
                default:
                    break;
            }
            ErrorCode ret = ErrorCode.NONE;
            if (notSuppoerFlg) {
                //想定していないエラーコードが発行された場合は、想定外と処理してstackする。
                ret = ErrorCode.UNKNOWN;
            } else {
                ret = retRFG;
            }
            throw new RFIDException(ret);
        }

        //RFIDパラメータ読取設定処理
        RFIDScannerResponse retResponse = new RFIDScannerResponse();
        // The parsed flags are copied to the public response fields as well, so a successful query
        // also updates local state.
        splitResponseFormatParams(resp.responce, retResponse);

        //Response変数の値を変更する
        saveResponseParams(retResponse);

        return retResponse;
    }

    /**
     * Each "key#value" field is matched against keys 00 to 06 and 08; unknown keys or values are
     * logged at debug level and the field keeps its default.
     */
    private void splitResponseFormatParams(String rfidParams, RFIDScannerResponse response) throws RFIDException{

        //パラメータ間をカンマで区切る
        String[] wordsList = rfidParams.split(",");

        for (int idx = 0; idx < wordsList.length; idx++) {

            //Getコマンドパラメータを分解
            if (wordsList[idx].contains("#")) {
                // "03#01", for example, splits into "03" and "01" and sets antenna to true.
                String[] subWords = wordsList[idx].split("#");  //パラメータ#値

                switch (subWords[0]) {
                    case "00":
                        switch (subWords[1]) {
                            case "00":
                                response.format = RFIDScannerResponse.Format.BINARY;
                                break;
                            case "01":
                                response.format = RFIDScannerResponse.Format.TEXT;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support response format params");
                                break;
                        }
                        break;
                    case "01":
                        switch (subWords[1]) {
                            case "00":
                                response.pc = false;
                                break;
                            case "01":
                                response.pc = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support pc params");
                                break;
                        }
                        break;
                    case "02":
                        switch (subWords[1]) {
                            case "00":
                                response.rssi = false;
                                break;
                            case "01":
                                response.rssi = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support rssi params");
                                break;
                        }
                        break;
                    case "03":
                        switch (subWords[1]) {
                            case "00":
                                response.antenna = false;
                                break;
                            case "01":
                                response.antenna = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support antenna params");
                                break;
                        }
                        break;
                    case "04":
                        switch (subWords[1]) {
                            case "00":
                                response.polarization = false;
                                break;
                            case "01":
                                response.polarization = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support polarization params");
                                break;
                        }
                        break;
                    case "05":
                        switch (subWords[1]) {
                            case "00":
                                response.ch = false;
                                break;
                            case "01":
                                response.ch = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support ch params");
                                break;
                        }
                        break;
                    case "06":
                        switch (subWords[1]) {
                            case "00":
                                response.phase = false;
                                break;
                            case "01":
                                response.phase = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support phase params");
                                break;
                        }
                        break;
                    case "08":
                        switch (subWords[1]) {
                            case "00":
                                response.autolinkprofile = false;
                                break;
                            case "01":
                                response.autolinkprofile = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "splitResponse not support autolinkprofile params");
                        }
                        break;
                    default:
                        LogUtil.d("splitResponse", "not support param");
                        break;
                }
            }else{
                //RFID要求パラメータでない場合は、NG
                LogUtil.d("splitResponse", "not RFID response params");
            }
        }
    }
    /**
     * 二重読取回避状態を解除してリードゲート状態に戻す
     * 
     * 
     */
    public void clearDoubleReadingBuffer() throws RFIDException {
        //RFUCコマンドを送信する
        if (!sdkCommon.sendCommand("RFUC")) {
            // RFUC takes no parameters; on failure only INVALID_STATUS and NOT_SUPPORT_COMMAND are
            // passed on, and anything else becomes UNKNOWN.
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //RFUCコマンドのレスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("RFUC");
        //正常終了以外だったら
        ErrorCode retCode = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (retCode != ErrorCode.NONE) {
            ErrorCode ret = ErrorCode.NONE;
            switch (retCode) {
                case INVALID_STATUS:
                case NOT_SUPPORT_COMMAND:
                    ret = retCode;
                    break;
                default:
                    ret = ErrorCode.UNKNOWN;
                    break;
            }
            throw new RFIDException(ret);
        }
        return;
    }
    /**
     * RFID_SCANモードに設定する
     * 
     * 
     */
    protected void setRFIDScanMode() throws RFIDException {
        //RFID_SCANモードに設定する
        if(!sdkCommon.sendCommand("CMU")){
            // This is the first step of most operations; a failed send is INVALID_STATUS and any
            // response error is thrown unchanged for the caller to map.
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto resp = sdkCommon.getResponse("CMU");
        ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (ret != ErrorCode.NONE){
            throw new RFIDException(ret);
        }
        return;
    }
    /**
     * タグ応答を待ち、結果を確認する
     * 
     * 
     * @param timeOut タイムアウト
     */
    protected void getTagCommResult(long timeOut) throws RFIDException {

        // The wait is split into ten slices, each clamped to between 1 and 1000 ms: 3000 ms gives
        // ten 300 ms sleeps, 20000 ms gives twenty 1000 ms sleeps, and 5 ms gives five 1 ms
        // sleeps.
        int WAITCNT            = 10;     //待ち時間の分割数
        long TIMEOUTMSEC        = 1000;   //1回あたりの最大待ち時間(ミリ秒)

        long lstTimeOut       = timeOut;

        //1回あたりの待ち時間
        long unitTimeOutSec = lstTimeOut / WAITCNT;

        //1回あたりの待ち時間は最大1秒とする
        if (unitTimeOutSec > TIMEOUTMSEC) {
            unitTimeOutSec = TIMEOUTMSEC;
        }
        // Without this floor a timeout below 10 ms would give a zero slice, and the loop would
        // never count any elapsed time.
        if (unitTimeOutSec < 1) {
            unitTimeOutSec = 1;
        }

        long localTimeOutSec = 0;     //経過時間

        //タイムアウトまたはタグ応答受信まで待つ
        while ((localTimeOutSec < lstTimeOut) && (getTagResponse == null)) {
            // unitTimeOutSec holds milliseconds, as Thread.sleep expects; elapsed time grows only
            // after a sleep completes, so an interrupted sleep does not count toward the timeout.
            try {
                //Wait処理
                Thread.sleep(unitTimeOutSec);
                localTimeOutSec += unitTimeOutSec;
            }catch (Exception ex){
                LogUtil.e("Thread.sleep", ex.getMessage());
            }
        }

        //応答が無い場合はタイムアウト
        if (getTagResponse == null) {
            // With timeOut 0 the loop does not run at all, so unless getTagResponse was already
            // set, the result is an immediate timeout.
            throw new RFIDException(ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT);

        } else if (!getTagResponse.equals(ErrorCode.NONE)) {
            // A non-null code other than NONE is raised as it is, so a tag-side error such as a
            // locked memory reaches the caller's error filter.
            throw new RFIDException(getTagResponse);
        }
    }
    /**
     * Seek状態取得コマンド
     * 
     * 
     * @param sequential
     */
    private void seek(int sequential) throws RFIDException {

        //sequentialの設定
        //BATCH_SEEK,00,XXXXXX
        String strSignal = "BATCH_SEEK,00," + String.format("%06d", sequential);

        //Seekコマンド送信
        if (!sdkCommon.sendCommand(strSignal)) {
            // The sequence number is padded to six decimal digits, so 42 is sent as
            // "BATCH_SEEK,00,000042".
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }
        //レスポンスを受信する
        ResponceDto resp = sdkCommon.getResponse("BATCH_SEEK");
        //シグナルレコードのステータスをチェックする
        ErrorCode retCode = new ResponseDtoErrorInfo(resp).getErrorCode();
        if (retCode != ErrorCode.NONE) {
            throw new RFIDException(retCode);
        }
    }
    /**
     * Batchバッファ内データクリア処理
     *
     * 
     */
    private void clearBatch() throws RFIDException {
        //BATCHバッファークリア処理
        sdkCommon.sendCommand("BATCH_SEEK,00");

        //結果の取得
        ResponceDto resp = sdkCommon.getResponse("BATCH_SEEK");

        //バッファークリア時のエラー処理
        ErrorCode ret = new ResponseDtoErrorInfo(resp).getErrorCode();
        // Unlike seek, this sends BATCH_SEEK,00 with no sequence number.
        if (ret != ErrorCode.NONE){
            throw new RFIDException(ret);
        }
    }
    /**
     * EPDを取得
     *
     * EPD構造体を返す
     */
    public EPD getEPD()
    {
        // Returns the field as assigned; the constructor does not create it, so it can be null.
        return this.epd;
    }
    /**
     * NavigationTagを取得
     *
     * NavigationTag構造体を返す
     */
    public NavigationTag getNavigationTag()
    {
        // Returns the field as assigned; the constructor does not create it, so it can be null.
        return this.navigationTag;
    }

    /**
     *
     * boolを,フォーマットした文字列に変換する 01:true 00:false
     */
    private String boolToCommandString(boolean bool) {
        // Used by setResponse to encode each flag as "01" or "00".
        if (true == bool) {
            return "01";
        } else {
            return "00";
        }
    }



    /**
     * Result of uploadPanel: width and height come from the text part of the response, and data
     * holds the raw bytes after the header.
     */
    public class EPDBitmap{
        public int width;
        public int height;
        public byte[] data = null;
    }
    /**
     * Its public sdkCommon and rfidScanner fields must be assigned before any method is called;
     * only writeEpaper goes through rfidScanner, for scan mode, the tag result and RFUS.
     */
    public class EPD
    {
        private static final String TAG = "DensoScannerSDK.RFID.EPD";
        public SDKCommon sdkCommon;
        public RFIDScanner rfidScanner;

        /**
         * Colors map to WHITE 00 and BLACK 01; any other color, NONE included, throws
         * INVALID_COMMAND after the text is built but before it is sent.
         */
        public void createWorkPanel(int width, int height, RFIDColor color) throws RFIDException{
            LogUtil.d(TAG, "createWorkPanel");
            boolean chkRslt = false;
            String strUPNLC = "RFUPNLC";
            switch (color)
            {
                case WHITE:
                    strUPNLC += ",00";
                    chkRslt = true;
                    break;

                case BLACK:
                    strUPNLC += ",01";
                    chkRslt = true;
                    break;
            }

            // Width and height are four decimal digits, not hex, so 200 by 96 becomes
            // ",0200,0096"; no range check is made.
            strUPNLC += String.format(",%04d", width);
            strUPNLC += String.format(",%04d", height);

            if (chkRslt != true)
            {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            if (!sdkCommon.sendCommand(strUPNLC))
            {
                    throw new RFIDException(ErrorCode.INVALID_STATUS);
            }
            ResponceDto resp = sdkCommon.getResponse("RFUPNLC");
            ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
            // INVALID_COMMAND, INVALID_STATUS and NOT_SUPPORT_COMMAND pass through; any other
            // error is UNKNOWN.
            if (errorCode != ErrorCode.NONE)
            {
                ErrorCode ret = ErrorCode.NONE;
                switch (errorCode)
                {
                    case INVALID_COMMAND:
                    case INVALID_STATUS:
                    case NOT_SUPPORT_COMMAND:
                        ret = errorCode;
                        break;

                    default:
                        ret = ErrorCode.UNKNOWN;
                        break;
                }
                throw  new RFIDException(ret);
            }
        }

        /**
         * Builds an RFUPNLI header of color, x, y, width and height, then appends the raw bitmap
         * bytes and sends everything as one binary frame with a CRC.
         */
        public void editWorkPanel(int x, int y, int width, int height, RFIDColor color, byte[] bitmap) throws RFIDException
        {
            LogUtil.d(TAG, "EditWorkPanel");
            boolean chkRslt = false;
            String strUPNLI = "RFUPNLI";
            switch (color)
            {
                case WHITE:
                    strUPNLI += ",01";
                    chkRslt = true;
                    break;

                case BLACK:
                    strUPNLI += ",02";
                    chkRslt = true;
                    break;

                // Here color codes differ from createWorkPanel: NONE 00, WHITE 01, BLACK 02.
                case NONE:
                    strUPNLI += ",00";
                    chkRslt = true;
                    break;
            }

            if (chkRslt == true)
            {
                // A negative x or y makes the request invalid; width and height are not checked.
                if (x < 0 || y < 0)
                {
                    chkRslt = false;
                }
            }

            byte[] sndByte = null;
            if (chkRslt == true)
            {
                strUPNLI += String.format(",%04d", x);
                strUPNLI += String.format(",%04d", y);
                strUPNLI += String.format(",%04d", width);
                strUPNLI += String.format(",%04d", height);
                strUPNLI += ",";
                // The ASCII header bytes come first and the unencoded bitmap follows, so x 10, y
                // 20, width 100 and height 50 with BLACK start the frame with
                // "RFUPNLI,02,0010,0020,0100,0050,".
                ByteArrayOutputStream strOut = new ByteArrayOutputStream();
                try
                {
                    //コマンド文字列とビットマップを連結する
                    byte[] strByte = strUPNLI.getBytes(Charset.forName("UTF-8"));
                    strOut.write(strByte);
                    strOut.write(bitmap);
                    sndByte = strOut.toByteArray();
                }
                catch (IOException e)
                {
                    chkRslt = false;
                }
            }

            if (chkRslt != true)
            {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // Binary commands go through sendBinaryCommandWithCrc, unlike the text commands
            // elsewhere in this class.
            if (!sdkCommon.sendBinaryCommandWithCrc(sndByte))
            {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }
            ResponceDto resp = sdkCommon.getResponse("RFUPNLI");
            ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (errorCode != ErrorCode.NONE)
            {
                ErrorCode ret = ErrorCode.NONE;
                switch (errorCode)
                {
                    case INVALID_COMMAND:
                    case INVALID_STATUS:
                    case NOT_SUPPORT_COMMAND:
                        ret = errorCode;
                        break;

                    default:
                        ret = ErrorCode.UNKNOWN;
                        break;
                }
                throw  new RFIDException(ret);
            }
        }

        /**
         * The panel number is sent as two decimal digits, so 3 becomes ",03".
         */
        public void savePanel(int num) throws RFIDException
        {
            LogUtil.d(TAG, "SavePanel");
            String strUPNLS = "RFUPNLS";

            strUPNLS  += String.format(",%02d", num);
            if (!sdkCommon.sendCommand(strUPNLS))
            {
                throw  new RFIDException(ErrorCode.INVALID_STATUS);
            }
            ResponceDto resp = sdkCommon.getResponse("RFUPNLS");
            ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (errorCode != ErrorCode.NONE)
            {
                ErrorCode ret = ErrorCode.NONE;
                switch (errorCode)
                {
                    case INVALID_COMMAND:
                    case INVALID_STATUS:
                    case NOT_SUPPORT_COMMAND:
                    // EXECUTE passes through for saving, in addition to the usual three codes.
                    case EXECUTE:
                        ret = errorCode;
                        break;

                    default:
                        ret = ErrorCode.UNKNOWN;
                        break;
                }
                throw  new RFIDException(ret);
            }
        }

        /**
         * Same form as savePanel with RFUPNLL; EXECUTE is not passed through here and would become
         * UNKNOWN.
         */
        public void loadPanel(int num) throws RFIDException
        {
            LogUtil.d(TAG, "LoadPanel");
            String strUPNLL = "RFUPNLL";

            strUPNLL  += String.format(",%02d", num);
            if (!sdkCommon.sendCommand(strUPNLL))
            {
                throw  new RFIDException(ErrorCode.INVALID_STATUS);
            }
            ResponceDto resp = sdkCommon.getResponse("RFUPNLL");
            ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (errorCode != ErrorCode.NONE)
            {
                ErrorCode ret = ErrorCode.NONE;
                switch (errorCode)
                {
                    case INVALID_COMMAND:
                    case INVALID_STATUS:
                    case NOT_SUPPORT_COMMAND:
                        ret = errorCode;
                        break;

                    default:
                        ret = ErrorCode.UNKNOWN;
                        break;
                }
                throw  new RFIDException(ret);
            }
        }

        /**
         * The header is number, x and y as decimal fields, followed by the raw bitmap bytes in one
         * binary frame with a CRC.
         */
        public void downloadPanel(int num, int x, int y, byte[] bitmap) throws RFIDException
        {
            LogUtil.d(TAG, "DownloadPanel");
            String strUPNLD = "RFUPNLD";

            strUPNLD  += String.format(",%02d", num);
            strUPNLD  += String.format(",%04d", x);
            strUPNLD  += String.format(",%04d", y);
            strUPNLD += ",";

            // If building the frame throws IOException, chkRslt stays false and the method fails
            // with INVALID_COMMAND.
            ByteArrayOutputStream strOut = new ByteArrayOutputStream();
            byte[] sndByte = null;
            boolean chkRslt = false;
            try
            {
                //コマンド文字列とビットマップを連結する
                byte[] strByte = strUPNLD.getBytes(Charset.forName("UTF-8"));
                strOut.write(strByte);
                strOut.write(bitmap);
                sndByte = strOut.toByteArray();
                chkRslt = true;
            }
            catch (IOException e){}

            // Failure here means the frame could not be built; nothing was sent.
            if (chkRslt != true)
            {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            if (!sdkCommon.sendBinaryCommandWithCrc(sndByte))
            {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            ResponceDto resp = sdkCommon.getResponse("RFUPNLD");
            ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
            if (errorCode != ErrorCode.NONE)
            {
                ErrorCode ret = ErrorCode.NONE;
                switch (errorCode)
                {
                    case INVALID_COMMAND:
                    case INVALID_STATUS:
                    case NOT_SUPPORT_COMMAND:
                    case EXECUTE:
                        ret = errorCode;
                        break;

                    default:
                        ret = ErrorCode.UNKNOWN;
                        break;
                }
                throw  new RFIDException(ret);
            }
        }

        /**
         * Negative panel numbers are rejected before sending; the response needs both its text
         * fields and its binary part to build the bitmap.
         */
        public EPDBitmap uploadPanel(int num) throws RFIDException
        {
            LogUtil.d(TAG, "UploadPanel");
            String strUPNLU = "RFUPNLU";
            boolean chkRslt = false;

            if (num >= 0) {
                chkRslt = true;
            }

            if (chkRslt != true)
            {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }
            else
            {
                strUPNLU  += String.format(",%02d", num);
                if (!sdkCommon.sendCommand(strUPNLU))
                {
                    throw  new RFIDException(ErrorCode.INVALID_STATUS);
                }
                ResponceDto resp = sdkCommon.getResponse("RFUPNLU");
                ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
                if (errorCode != ErrorCode.NONE)
                {
                    ErrorCode ret = ErrorCode.NONE;
                    switch (errorCode)
                    {
                        case INVALID_COMMAND:
                        case INVALID_STATUS:
                        case NOT_SUPPORT_COMMAND:
                            ret = errorCode;
                            break;

                        default:
                            ret = ErrorCode.UNKNOWN;
                            break;
                    }
                    throw  new RFIDException(ret);
                }

                // Both the text response and the raw bytes of the same reply are handed to the
                // parser.
                return splitEPDBitmapResponse(resp.responce,resp.responseBinary);
            }
        }

        /**
         * Width and height are the third and fourth decimal fields of the text; the bitmap is
         * everything after the fourth comma of the binary reply, and any parse error becomes
         * INVALID_RESPONSE.
         */
        private EPDBitmap splitEPDBitmapResponse(String command, byte[] binary) throws RFIDException
        {
            EPDBitmap response = new EPDBitmap();

            boolean chkRslt = false;
            String[] wordsList = command.split(",");
            try
            {
                // With text "RFUPNLU,00,0200,0096" this gives width 200 and height 96.
                response.width = Integer.parseInt(wordsList[2]); //width
                response.height = Integer.parseInt(wordsList[3]); //height

                //Binary
                String str = new String(binary, Charset.forName("UTF-8"));
                // Each pass moves point just past the next comma; after four passes it is the
                // first index after the fourth comma, for example 21 when the header is
                // "RFUPNLU,00,0200,0096,".
                int point = 0;
                //4つ目のカンマの次からがビットマップデータ
                for (int i  = 0; i < 4; i++)
                {
                    point = str.indexOf(",", point) + 1;
                }

                // point is a character index in the decoded string used as a byte index; the two
                // match as long as everything before the fourth comma is single-byte text.
                response.data = Arrays.copyOfRange(binary, point, binary.length);
                chkRslt = true;
            }
            catch (Exception e)
            {
                chkRslt = false;
            }

            if (chkRslt != true)
            {
                throw new RFIDException(ErrorCode.INVALID_RESPONSE);
            }
            return response;
        }

        /**
         * Sends the bitmap as hex text in an RFUEPU command, then waits for the tag result like
         * writeOneTag; a negative timeout is rejected before anything is sent.
         */
        public void writeEpaper(int num, byte[] bitmap, byte[] tagPc,  long timeout) throws RFIDException
        {
            LogUtil.d(TAG, "WriteEpaper");
            boolean chkRslt = false;
            if (timeout >= 0){
                chkRslt = true;
            }

            if (chkRslt != true)
            {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            //各種タグ応答エラー確認用変数
            rfidScanner.getTagResponse = null;

            try
            {
                //RFID_SCANモードに設定する
                rfidScanner.setRFIDScanMode();

                String strUPNLU = "RFUEPU";

                // Panel 1, bitmap {0xFF,0x00} and no tag bytes give "RFUEPU,01,FF00"; the tag
                // bytes, if any, follow as a further hex field with no length limit applied here.
                strUPNLU  += ","+ String.format("%02d", num);
                strUPNLU += ",";
                StringBuilder sbData = new StringBuilder();
                for (int sendDataCount = 0; sendDataCount < bitmap.length; sendDataCount++) {
                    sbData.append(String.format("%02X", bitmap[sendDataCount]));
                }
                strUPNLU += sbData.toString();

                if (tagPc.length != 0){
                    strUPNLU += ",";
                    StringBuilder sbTagPc = new StringBuilder();
                    for (int sendDataCount = 0; sendDataCount < tagPc.length; sendDataCount++) {
                        sbTagPc.append(String.format("%02X", tagPc[sendDataCount]));
                    }
                    strUPNLU += sbTagPc.toString();
                }

                //EpaperUpdate実行
                sdkCommon.sendCommand(strUPNLU);
                ResponceDto resp = sdkCommon.getResponse("RFUEPU");
                //Command応答
                ErrorCode errorCode = new ResponseDtoErrorInfo(resp).getErrorCode();
                // This only shows that the command was accepted; the tag's own result is then
                // awaited through getTagCommResult.
                if (errorCode != ErrorCode.NONE)
                {
                    throw  new RFIDException(errorCode);
                }

                //各種タグ応答
                rfidScanner.getTagCommResult(timeout);

            }
            catch (RFIDException e)
            {
                // Besides the writeOneTag codes, the temperature and EPD codes also pass through;
                // RFUS is sent in the finally block whatever happens.
                ErrorCode err = e.getErrorCode();
                if (err == ErrorCode.COMMUNICATION_TIMEOUT
                        || err == ErrorCode.INVALID_STATUS
                        || err == ErrorCode.NOT_SUPPORT_COMMAND
                        || err == ErrorCode.SCANNER_CHARGING
                        || err == ErrorCode.INVALID_COMMAND
                        || err == ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        || err == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        || err == ErrorCode.SCANNER_TRIGGER_MODE
                        || err == ErrorCode.SCANNER_TEMP_ERROR
                        || err == ErrorCode.SCANNER_EPD_LOST
                        || err == ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        || err == ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT
                        )
                    throw e;
                else
                    throw new RFIDException(ErrorCode.UNKNOWN);
            }
            finally
            {
                //AntennaOFF
                rfidScanner.closeSub();
            }
        }
    }
    /**
     * Collects tags from inventory or read events into mProcessedTags while it is the active data
     * delegate, and reports light and battery bits read from each tag's user memory.
     */
    public class NavigationTag implements ScannerKeyStatusListener, RFIDDataDelegate {
        private static final String TAG = "DensoScannerSDK.RFID.NavigationTag";
        public CommScanner commScanner;
        public RFIDScanner rfidScanner;
        public SDKCommon sdkCommon;
        /**
         * Turns the light on by writing 1 through lightOnOff, with a four-byte zero password and
         * uii as the tag selector.
         */
        public void lightOn(byte[] uii) throws RFIDException
        {
            LogUtil.d(TAG, "lightOn");
            lightOnOff(uii, new byte[]{0x00, 0x00, 0x00, 0x00}, 1);
        }

        /**
         * Always throws NOT_SUPPORT_COMMAND; antenna selection is not available.
         */
        public void lightOn(byte[] uii, int antenna) throws RFIDException
        {
            LogUtil.d(TAG, "lightOn");
            //機能実装せず
            throw  new RFIDException(ErrorCode.NOT_SUPPORT_COMMAND);
        }

        /**
         * Same as lightOn but writes the off value 0.
         */
        public void lightOff(byte[] uii) throws RFIDException
        {
            LogUtil.d(TAG, "lightOff");
            lightOnOff(uii, new byte[]{0x00, 0x00, 0x00, 0x00}, 0);
        }

        /**
         * Steps: save settings, collect tags with an inventory, switch the trigger to CONTINUOUS2,
         * write the off value to each tag found, then restore the trigger mode, send RFUS and
         * restore the previous delegate.
         */
        public String[] lightOffAll() throws RFIDException
        {
            LogUtil.d(TAG, "lightOffAll");
            //Backup setting
            RFIDScannerSettings backup = null;
            RFIDScannerSettings.Scan.TriggerMode oldTriggerMode = RFIDScannerSettings.Scan.TriggerMode.ALTERNATE;

            try
            {
                // If reading the settings fails, the exception is rethrown before the buffer is
                // cleared or the delegate is swapped, so nothing needs restoring.
                backup = rfidScanner.getSettings();
                oldTriggerMode = backup.scan.triggerMode;
            }
            catch (Exception e)
            {
                throw e;
            }

            //Clear buffer
            mProcessedTags.clear();

            //Setting delegate
            RFIDDataDelegate backupDelegate = null;
            // The previous delegate is saved and this object installed under the shared lock, so
            // tag events during the inventory reach onRFIDDataReceived; the finally block puts the
            // old one back.
            synchronized (sdkCommon.rfidDataDelegateLock)
            {
                backupDelegate = sdkCommon.rfidDataDelegate;
                sdkCommon.rfidDataDelegate = this;
            }

            try
            {
                rfidScanner.setRFIDScanMode();

                // openInventory sets scan mode and clears the batch itself, so the call before it
                // only repeats that step.
                rfidScanner.openInventory();

                try {
                    // Tags are collected only during this fixed wait of searchTime milliseconds,
                    // 3000 by default; an interrupt ends the wait early.
                    Thread.sleep(searchTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                rfidScanner.close();

                //Turn off light
                backup.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;
                // The changed trigger mode is applied before the lights are switched off;
                // setSettings rewrites the scan profile as well.
                rfidScanner.setSettings(backup);

                // Each tag is switched off one by one; an error on one tag stops the loop, and the
                // tags after it are left unchanged.
                for (TagStatus tag : mProcessedTags.values())
                {
                    lightOnOff(tag.uii, new byte[]{0x00, 0x00, 0x00, 0x00}, 0);
                }

            }
            catch (RFIDException e)
            {
                ErrorCode err = e.getErrorCode();
                if (err == ErrorCode.COMMUNICATION_TIMEOUT
                        || err == ErrorCode.INVALID_STATUS
                        || err == ErrorCode.NOT_SUPPORT_COMMAND
                        || err == ErrorCode.SCANNER_CHARGING
                        || err == ErrorCode.INVALID_COMMAND
                        || err == ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        || err == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        || err == ErrorCode.SCANNER_TRIGGER_MODE
                        || err == ErrorCode.SCANNER_TEMP_ERROR
                        || err == ErrorCode.SCANNER_EPD_LOST
                        || err == ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        || err == ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT
                       )
                    throw e;
                else
                    throw new RFIDException(ErrorCode.UNKNOWN);
            }
            finally
            {
                //Recover trigger mode
                if(backup != null)
                {
                    // The saved trigger mode is written back even when turning lights off failed;
                    // setSettings here can itself throw and replace the earlier exception.
                    backup.scan.triggerMode = oldTriggerMode;
                    rfidScanner.setSettings(backup);
                }

                //AntennaOFF. Finishing process
                rfidScanner.closeSub();

                //Recover delegate
                synchronized (sdkCommon.rfidDataDelegateLock)
                {
                    // Restoring inside the same lock means a delegate set by setDataDelegate
                    // during this method is overwritten with the one saved at the start.
                    sdkCommon.rfidDataDelegate = backupDelegate;
                }
            }

            //Generate id List
            List<String> uiiList = new ArrayList<String>();
            if (mProcessedTags.size() != 0)
            {
                uiiList.addAll(mProcessedTags.keySet());
            }

            // The keys are the hex UIIs without their first four hex digits; no tags gives null,
            // not an empty array.
            return (uiiList.size()!=0)?uiiList.toArray(new String[uiiList.size()]):null;
        }

        /**
         * uii holds the UII bytes without the first two; light and battery are single bits, and
         * both stay 0 when the read data was not 26 bytes long.
         */
        public class TagStatus {
            public byte[] uii;
            public int light;
            public int battery;
        }

        /**
         * Reads one tag selected by uii; returns null when no tag answered, otherwise the first
         * entry collected.
         */
        public TagStatus getTagStatus(byte[] uii) throws RFIDException
        {
            LogUtil.d(TAG, "getTagStatus");
            TagStatus[] response = getTagStatus(uii, new byte[]{0x00, 0x00, 0x00, 0x00});
            if (response ==null || response.length == 0)
            {
                return null;
            }
            else
            {
                return response[0];
            }
        }

        public TagStatus[] getTagStatusAll() throws RFIDException
        {
            LogUtil.d(TAG, "getTagStatusAll");
            // A null uii makes the read unselective, so every tag answering within searchTime is
            // reported.
            return getTagStatus(null, new byte[]{0x00, 0x00, 0x00, 0x00});
        }

        /**
         * Same delegate swap and restore as lightOffAll, but the tags are collected by a read of
         * 26 units of USER memory at offset 512, the same 26 that onRFIDDataReceived expects.
         */
        private TagStatus[] getTagStatus(byte[] uii, byte[] pwd) throws RFIDException
        {
            //Clear buffer
            mProcessedTags.clear();

            //Setting delegate
            RFIDDataDelegate backupDelegate = null;
            synchronized (sdkCommon.rfidDataDelegateLock)
            {
                backupDelegate = sdkCommon.rfidDataDelegate;
                sdkCommon.rfidDataDelegate = this;
            }

            try
            {
                rfidScanner.setRFIDScanMode();

                if (uii == null)
                {
                    // The three-argument-plus-password openRead clears the batch buffer and sends
                    // RFUR with no tag field.
                    rfidScanner.openRead(RFIDScannerSettings.RFIDBank.USER, (short)512, (short)26, pwd);
                }
                else
                {
                    // Here uii is passed as the tag-byte parameter, so the read goes out as RFURU
                    // limited to that tag; more than 0x3E bytes is rejected.
                    rfidScanner.openRead(RFIDScannerSettings.RFIDBank.USER, (short)512, (short)26, pwd, uii);
                }

                if (uii != null)
                {
                    //If uii is not null, stop reading if single tag has detected
                    for (int i = searchTime / 10; i >= 0; i--)
                    {
                        // The loop runs searchTime / 10 + 1 times with 10 ms sleeps, 301 times for
                        // 3000, and stops early once any tag has been collected.
                        if (mProcessedTags.size()!=0)
                        {
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    try {
                        // Without a selector the full searchTime is always waited, so every tag in
                        // range has time to answer.
                        Thread.sleep(searchTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // close sends RFUS, and the finally block sends it once more.
                rfidScanner.close();
            }
            catch (RFIDException e)
            {
                ErrorCode err = e.getErrorCode();
                if (err == ErrorCode.COMMUNICATION_TIMEOUT
                        || err == ErrorCode.INVALID_STATUS
                        || err == ErrorCode.NOT_SUPPORT_COMMAND
                        || err == ErrorCode.SCANNER_CHARGING
                        || err == ErrorCode.INVALID_COMMAND
                        || err == ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        || err == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        || err == ErrorCode.SCANNER_TRIGGER_MODE
                        || err == ErrorCode.SCANNER_TEMP_ERROR
                        || err == ErrorCode.SCANNER_EPD_LOST
                        || err == ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        || err == ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT
                       )
                    throw e;
                else
                    throw new RFIDException(ErrorCode.UNKNOWN);
            }
            finally
            {
                //AntennaOFF. Finishing process
                rfidScanner.closeSub();

                //Recover delegate
                synchronized (sdkCommon.rfidDataDelegateLock)
                {
                    sdkCommon.rfidDataDelegate = backupDelegate;
                }
            }

            // Values come from a HashMap, so their order is not defined; no tags gives null.
            return (mProcessedTags.size()!=0)?mProcessedTags.values().toArray(new TagStatus[mProcessedTags.size()]):null;
        }

        /**
         * Writes two bytes to USER memory at offset 536 with a 3000 ms tag timeout; the second
         * byte is cmd shifted left by one, so cmd 1 writes {0x00,0x02} and cmd 0 writes
         * {0x00,0x00}.
         */
        private void lightOnOff(byte[] uii, byte[] pwd, int cmd) throws RFIDException
        {
            try
            {
                //Check open
                rfidScanner.setRFIDScanMode();
                //Setting open
                rfidScanner.writeOneTag(RFIDScannerSettings.RFIDBank.USER, (short)536, (short)2, pwd, new byte[]{0x00, (byte) (cmd << 1)}, uii, 3000);

            }
            catch (RFIDException e)
            {
                ErrorCode err = e.getErrorCode();
                if (err == ErrorCode.COMMUNICATION_TIMEOUT
                        || err == ErrorCode.INVALID_STATUS
                        || err == ErrorCode.NOT_SUPPORT_COMMAND
                        || err == ErrorCode.SCANNER_CHARGING
                        || err == ErrorCode.INVALID_COMMAND
                        || err == ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        || err == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        || err == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        || err == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        || err == ErrorCode.SCANNER_TRIGGER_MODE
                        || err == ErrorCode.SCANNER_TEMP_ERROR
                        || err == ErrorCode.SCANNER_EPD_LOST
                        || err == ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        || err == ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT
                       )
                    throw e;
                else
                    throw new RFIDException(ErrorCode.UNKNOWN);
            }
            finally
            {
                // writeOneTag already ends with RFUS, so this sends it a second time, even after a
                // failure.
                rfidScanner.closeSub();
            }
        }

        //Using for lightOn/lightOff by trigger
        private Queue<Integer> mLightOnTriggerQueue = new ConcurrentLinkedQueue<Integer>();
        /**
         * Tag selector used by the worker thread; it is set only when the thread is started.
         */
        private byte[] mLightOnTriggerUii = null;
        /**
         * The worker always writes with this all-zero four-byte password.
         */
        private byte[] mLightOnTriggerPwd = new byte[]{0x00, 0x00, 0x00, 0x00};
        /**
         * Set true when the thread is started, and set false when it leaves its loop.
         * stopLightOnByTrigger waits on this flag.
         */
        private boolean mLightOnTriggerRunning = false;
        /**
         * Set by stopLightOnByTrigger; the worker checks it once per 10 ms loop.
         */
        private boolean mLightOnTriggerAbort = false;

        /**
         * A second call while the worker is running does nothing, so it does not replace the
         * selector; running is set before the thread starts, so an immediate stop still waits for
         * it.
         */
        public void startLightOnByTrigger(byte[] uii) throws RFIDException
        {
            LogUtil.d(TAG, "startLightOnByTrigger");
            if (mLightOnTriggerRunning == false)
            {
                mLightOnTriggerUii = uii;
                commScanner.addKeyStatusListener(this);
                mLightOnTriggerAbort = false;
                mLightOnTriggerRunning = true;
                new LightOnTriggerThread().start();
            }
        }

        /**
         * Busy-waits in 10 ms steps until the worker leaves its loop, which can take up to a full
         * lightOnOff call, then removes the key listener.
         */
        public void stopLightOnByTrigger() throws RFIDException
        {
            LogUtil.d(TAG, "stopLightOnByTrigger");
            if (mLightOnTriggerRunning == true)
            {
                mLightOnTriggerAbort = true;
                while(mLightOnTriggerRunning == true)
                {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                commScanner.removeKeyStatusListener(this);
            }

        }

        /**
         * Keyed by the hex UII without its first four digits; filled by onRFIDDataReceived and
         * cleared at the start of every collection.
         */
        private HashMap<String,TagStatus> mProcessedTags = new HashMap<String,TagStatus>();
        /**
         * Milliseconds used for the inventory wait and, divided by 10, for the number of polling
         * steps in getTagStatus.
         */
        private int searchTime = 3000;

        /**
         * Runs for each delivered batch while this object is the delegate; only OK results are
         * considered.
         */
        @Override
        public void onRFIDDataReceived(CommScanner scanner, RFIDDataReceivedEvent event) {
            for (RFIDData data : event.getRFIDData())
            {
                if (data.getResult() == RFIDData.RFIDResult.OK)
                {
                    String hexPc = byte2HexString(data.getUII()); //EPCを16進文字列化

                    // Only UIIs of 14 bytes (28 hex digits) starting with "0080" or "0880" are
                    // kept; a tag already in the map is skipped, so the first read of each tag
                    // wins.
                    if (hexPc.length() == 28
                            && (hexPc.startsWith("0080") || hexPc.startsWith("0880"))
                            && !mProcessedTags.containsKey(hexPc.substring(4)))
                    {
                        TagStatus status = new TagStatus();
                        // Dropping the first two bytes matches the map key, which drops the first
                        // four hex digits.
                        status.uii = Arrays.copyOfRange(data.getUII(), 2, data.getUII().length);
                        if (data.getData().length == 26)
                        {
                            // battery is bit 7 of the first data byte and light is bit 1 of the
                            // last: first byte 0x85 gives battery 1, last byte 0x02 gives light 1.
                            int battery = (data.getData()[0] & 0x80) >> 7;
                            int light = (data.getData()[25] >> 1) & 0x01;
                            status.light = light;
                            status.battery = battery;
                        }
                        // The status is stored even when the data length is not 26; light and
                        // battery then stay 0.
                        mProcessedTags.put(hexPc.substring(4), status);
                    }
                }
            }
        }

        /**
         * Only trigger events are used: a press queues 1 (light on) and a release queues 0 (light
         * off) for the worker thread.
         */
        @Override
        public void onScannerKeyStatusChanged(CommScanner commScanner, CommKeyStatusChangedEvent event) {
            if (event.getKeyName() == CommConst.ScannerKeyName.TRIGGER)
            {
                if (event.getKeyStatus() == CommConst.ScannerKeyStatus.PRESS)
                {
                    mLightOnTriggerQueue.add(1);
                }
                if (event.getKeyStatus() == CommConst.ScannerKeyStatus.RELEASE)
                {
                    mLightOnTriggerQueue.add(0);
                }
            }
        }

        /**
         * Takes one queued command every 10 ms and writes it to the tag with lightOnOff; errors
         * are ignored, so a failed write only loses that one press or release.
         */
        private class LightOnTriggerThread extends Thread
        {
            @Override
            public void run()
            {
                // The flag was already set by startLightOnByTrigger; setting it again here keeps
                // it true for the whole loop.
                mLightOnTriggerRunning = true;
                while(mLightOnTriggerAbort == false)
                {
                    if(mLightOnTriggerQueue.size() != 0)
                    {
                        // Events are handled in arrival order, one per loop, so a fast press and
                        // release become two writes 10 ms or more apart.
                        int cmd = mLightOnTriggerQueue.poll();
                        try {
                            lightOnOff(mLightOnTriggerUii, mLightOnTriggerPwd, cmd);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the flag is what lets stopLightOnByTrigger return.
                mLightOnTriggerRunning = false;
            }
        }


        /**
         * Two uppercase hex digits per byte, so {0x00,(byte)0x80} becomes "0080"; an empty array
         * gives an empty string.
         */
        private String byte2HexString(byte[] input)
        {
            String ret = "";
            for (int i = 0, l = input.length; i < l; i++)
            {
                ret += String.format("%02X", input[i]);
            }
            return ret;
        }
    }

}
