/*
 * Parses one RFID tag read reply into per-tag fields, from either a binary frame or a
 * comma-separated ASCII line. Each constructor resets every field to a sentinel and then runs the
 * matching split method. Any false return or exception nulls the UII, and that is the only failure
 * signal; fields parsed before the failure keep their values. Boolean flags tell the parser which
 * optional fields the reply contains, and those fields must arrive in a fixed order. The getters
 * then read the stored values, with -1 meaning not present.
 */
package com.mellerix.scannersdk.RFID;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * RFIDリーダー値クラス
 */
public class RFIDData {

    /**
     * バイナリデータ解析用コンストラクタ
     * @param d     読み取りデータ
     * @param idx   インデックス取得有無
     * @param pc    PC取得有無
     * @param rssi  信号強度取得有無
     * @param ant   アンテナ取得有無
     * @param pol   偏波取得有無
     * @param ch    チャンネル取得有無
     * @param phase 信号情報取得有無
     * @param prof  プロファイル取得有無
     */
    public RFIDData(byte[] d, boolean idx, boolean pc, boolean rssi, boolean ant, boolean pol, boolean ch, boolean phase, boolean prof) {

        // 初期化
        this.TagIndex = -1;
        // Sentinels are -1 for numbers, empty arrays for UII and data, and OK for the result. A
        // field whose flag is off keeps its sentinel.
        this.tagUii = new byte [0];
        this.tagPc = -1;
        this.tagRssi = -1;
        this.tagAntenna = -1;
        this.tagPolarization = -1;
        this.tagCh = -1;
        this.tagPhase = -1;
        this.tagAutoLinkProfile = -1;
        this.tagCommResult = RFIDResult.OK;
        this.tagData = new byte[0];

        // データ抽出
        boolean result = false;
        // Any exception thrown while parsing counts as a failed parse, such as an index past the
        // end of d.
        try {
            result = splitRFTagInfoBinary(d, idx, pc, rssi, ant, pol, ch, phase, prof);
        }catch(Exception e) {
            result  =false;
        }
        if(false == result) {
            // A null UII is how callers detect failure; tagCommResult may still read OK.
            this.tagUii = null;
        }
    }

    /**
     * AscII文字列解析用コンストラクタ
     * @param s     読み取りデータ
     * @param pc    PC取得有無
     * @param rssi  信号強度取得有無
     * @param ant   アンテナ取得有無
     * @param pol   偏波取得有無
     */
    public RFIDData(String s, boolean pc, boolean rssi, boolean ant, boolean pol) {

        // 初期化
        this.TagIndex = -1;
        // The ASCII form has no index, channel, phase or profile fields, so those always stay -1
        // here.
        this.tagUii = new byte [0];
        this.tagPc = -1;
        this.tagRssi = -1;
        this.tagAntenna = -1;
        this.tagPolarization = -1;
        this.tagCh = -1;
        this.tagPhase = -1;
        this.tagAutoLinkProfile = -1;
        this.tagCommResult = RFIDResult.OK;
        this.tagData = new byte[0];

        // データ抽出
        boolean result = false;
        try {
            result = splitRFTagInfoAcii(s, pc, rssi, ant, pol);
        }catch(Exception e) {
            result = false;
        }
        if(false == result) {
            this.tagUii = null;
        }
    }

    // ================================
    //  各種取得APIメソッド群
    // ================================

    /**
     * RFタグ固有ID
     * @return UII
     */
    public byte[] getUII() {
        // Returns a copy, so callers cannot alter the stored UII. A failed parse returns null.
        return (tagUii == null) ? null : tagUii.clone();
    }

    /**
     * RFタグ用データ
     * @return RFタグデータ
     */
    public byte[] getData() {
        // tagData starts as an empty array and is only ever replaced by a parsed array, so it is
        // never null here.
        return this.tagData.clone();
    }

    /**
     * 信号強度
     * @return 信号強度
     */
    public int getRSSI() {
        // This is -1 when not requested. The binary form reads it as an unsigned 16-bit value, so
        // it lies in the range 0 to 65535.
        return this.tagRssi;
    }

    /**
     * PC情報
     * @return PC情報
     */
    public int getPC() {
        return this.tagPc;
    }

    /**
     * アンテナ面
     * @return アンテナ面
     */
    public byte getAntenna() {
        return tagAntenna;
    }

    /**
     * 偏波
     * @return 偏波
     */
    public byte getPolarization() {
        return tagPolarization;
    }

    /**
     * 送信チャンネル
     * @return 送信チャンネル
     */
    public byte getCh() {
        return tagCh;
    }

    /**
     * 信号情報
     * @return 信号情報
     */
    public byte getPhase() {
        return tagPhase;
    }

    /**
     * オートリンクスコアプロファイル(Impinj Inc.)
     * @return オートリンクスコアプロファイル
     */
    public int getAutoLinkProfile() {
        return tagAutoLinkProfile;
    }

    /**
     * タグのインデックス
     * @return インデックス
     */
    public int getIndex() { return TagIndex; }

    /**
     * 読み取り結果
     * @return 読み取り結果：<br>OK - 成功<br>ERROR_MEM_RANGE - メモリ範囲エラー<br>ERROR_LOCK_MEM_ACCESS - ロック要求に対するメモリアクセスエラー<br>ERROR_LACK_OF_POWER - パワー不足（アクセスできるタグなし）<br>ERROR_OTHER - 不明な理由によるエラー
     */
    public RFIDResult getResult() {
        return tagCommResult;
    }


    // ================================
    //  内部API
    // ================================

    /**
     * 受信データを分割する
     * @param data  受信データ
     * @param idx   インデックス取得有無
     * @param pc    PC取得有無
     * @param rssi  信号強度取得有無
     * @param ant   アンテナ取得有無
     * @param pol   偏波取得有無
     * @param ch    チャンネル取得有無
     * @param phase 信号情報取得有無
     * @param prof  プロファイル取得有無
     *
     * @return 受信データ分割結果<br>true - 成功<br>false - 失敗
     */
    private boolean splitRFTagInfoBinary(byte[] data, boolean idx, boolean pc, boolean rssi, boolean ant, boolean pol, boolean ch, boolean phase, boolean prof) {
        boolean ret = true;

        // コマンド取得
        int pos = 11;
        // The five-character command starts at byte offset 11. pos then advances by six, so the
        // byte after the command is skipped.
        byte[] cmd = Arrays.copyOfRange(data, pos, pos+5);
        String str = new String(cmd, Charset.forName("UTF-8"));
        pos+=6;

        // インデックス情報
        if(true == idx) {
            // The index is four bytes, least significant first: 01 00 00 00 gives 1.
            this.TagIndex = (data[pos] & 0x00ff) + ((data[pos+1] << 8) & 0xff00) + ((data[pos+2] << 16) & 0xff0000) + ((data[pos+3] << 24) & 0xff000000);
            pos+=4;
        }

        // UII
        int uiiSize = (data[pos] & 0x00ff) + ((data[pos+1] << 8) & 0xff00);
        pos+=2;
        this.tagUii = Arrays.copyOfRange(data, pos, pos+uiiSize);
        pos+=uiiSize;

        // RSSI
        if(true == rssi) {
            this.tagRssi = (data[pos] & 0x00ff) + ((data[pos+1] << 8) & 0xff00);
            pos+=2;
        }

        // PC
        if(true == pc) {
            // The PC field is big-endian, unlike RSSI: bytes 30 00 give 0x3000, which is 12288.
            this.tagPc = ((data[pos] << 8) & 0xff00) + (data[pos+1] & 0x00ff);
            pos+=2;
        }

        // ANTENNA
        if(true == ant) {
            // Antenna, polarization, channel and phase are single signed bytes, copied unchanged.
            this.tagAntenna = data[pos];
            pos+=1;
        }

        // POLARIZATION
        if(true == pol) {
            this.tagPolarization = data[pos];
            pos+=1;
        }

        // CHANNEL
        if(true == ch) {
            this.tagCh = data[pos];
            pos+=1;
        }

        // PHASE
        if(true == phase) {
            this.tagPhase = data[pos];
            pos+=1;
        }

        // PROFILE
        if(true == prof) {
            // The profile field is big-endian like PC.
            this.tagAutoLinkProfile = ((data[pos] << 8) & 0xff00) + (data[pos+1] & 0x00ff);
            pos+=2;
        }

        // コード
        int errorCode = -1;
        // RFUGI replies carry no result code, so for them tagCommResult stays OK and errorCode
        // stays -1.
        if (str.equals("RFUGI") == false){

            errorCode = (data[pos] & 0x00ff) + ((data[pos+1] << 8) & 0xff00);
            pos+=2;

            // Each code that is not listed leaves tagCommResult at OK but returns false, so the
            // constructor nulls the UII.
            switch(errorCode){
                case 0:
                    this.tagCommResult = RFIDResult.OK;
                    break;
                case 515:
                    this.tagCommResult = RFIDResult.ERROR_MEM_RANGE;
                    break;
                case 516:
                    this.tagCommResult = RFIDResult.ERROR_LOCK_MEM_ACCESS;
                    break;
                case 523:
                    this.tagCommResult = RFIDResult.ERROR_LACK_OF_POWER;
                    break;
                case 527:
                    this.tagCommResult = RFIDResult.ERROR_OTHER;
                    break;
                default:
                    ret = false;
                    break;
            }

        }

        // データ
        if (str.equals("RFUGR") && errorCode == 0 ){

            // サイズ算出
            int dataSize = (data[pos] & 0x00ff) + ((data[pos+1] << 8) & 0xff00);
            // Only an RFUGR reply with code 0 gets here. Its data is a little-endian 16-bit length
            // followed by that many bytes, and every other reply leaves tagData empty.
            pos+=2;
            this.tagData = Arrays.copyOfRange(data, pos, pos+dataSize);
        }

        return ret;
    }

    /**
     * 受信データを分割する
     * @param strData  受信データ
     * @param pc    PC取得有無
     * @param rssi  信号強度取得有無
     * @param ant   アンテナ取得有無
     * @param pol   偏波取得有無
     *
     * @return 受信データ分割結果<br>true - 成功<br>false - 失敗
     */
    private boolean splitRFTagInfoAcii(String strData, boolean pc, boolean rssi, boolean ant, boolean pol) {
        // カンマ区切りでデータを分割
        String[] split = strData.split(",");
        // Field order is command, UII hex, then PC, RSSI, antenna and polarization when flagged,
        // then the code and, for RFUGR, the data. For example,
        // "RFUGR,E200,3000,FFC4,1,0,0000,ABCD" with all four flags on gives UII {E2,00}, PC 12288,
        // RSSI 65476, antenna 1, polarization 0, OK and data {AB,CD}.
        int pos = 0;
        boolean ret = true;
        int counter = 0;
        int typeNo  = -1;

        // データ分析
        switch(split[0]){
            case "RFUGR":
                typeNo = 1;
                break;
            case "RFUGW":
                typeNo = 2;
                break;
            case "RFUGL":
                typeNo = 3;
                break;
            case "RFUGK":
                typeNo = 4;
                break;
            case "RFUGI":
                typeNo = 0;
                break;
        }
        // An unrecognised command leaves typeNo at -1, so nothing beyond split[0] is parsed and
        // the parse fails.
        switch(typeNo){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                ret = false;
                break;
        }
        if(true == ret) {
            //UIIデータ
            String strSplit = split[1];
            // Each pair of hex characters becomes one byte. A string of odd length makes the last
            // substring throw, and the constructor treats that as a failure.
            byte[] binData = new byte[strSplit.length() / 2];
            for (int i = 0; i < strSplit.length(); i += 2) {
                binData[pos] = (byte) Integer.parseInt(strSplit.substring(i, i + 2), 16);
                pos++;
            }
            this.tagUii = binData;
            counter = 2;

            //PCデータ
            if (true == pc) {
                // PC and RSSI are parsed as hex, while antenna and polarization are parsed below
                // as decimal bytes.
                this.tagPc = Integer.parseInt(split[counter], 16);
                counter++;
            }

            //RSSIデータ
            if (true == rssi) {
                this.tagRssi = Integer.parseInt(split[counter], 16);
                counter++;
            }

            //アンテナデータ
            if (true == ant) {
                this.tagAntenna = Byte.parseByte(split[counter]);
                counter++;
            }

            //偏波データ
            if (true == pol) {
                this.tagPolarization = Byte.parseByte(split[counter]);
                counter++;
            }

            //コードデータ
            int code = -1;
            if (split[0].equals("RFUGI") == false) {

                // Codes must match exactly as four uppercase hex characters, the hex spelling of
                // the binary codes (0x0203 is 515). Any other spelling falls to default and fails.
                switch (split[counter]) {
                    case "0000":
                        code = 0;
                        break;
                    case "0203":
                        code = 1;
                        break;
                    case "0204":
                        code = 2;
                        break;
                    case "020B":
                        code = 3;
                        break;
                    case "020F":
                        code = 4;
                        break;
                }
                switch (code) {
                    case 0:
                        this.tagCommResult = RFIDResult.OK;
                        break;
                    case 1:
                        this.tagCommResult = RFIDResult.ERROR_MEM_RANGE;
                        break;
                    case 2:
                        this.tagCommResult = RFIDResult.ERROR_LOCK_MEM_ACCESS;
                        break;
                    case 3:
                        this.tagCommResult = RFIDResult.ERROR_LACK_OF_POWER;
                        break;
                    case 4:
                        this.tagCommResult = RFIDResult.ERROR_OTHER;
                        break;
                    default:
                        ret = false;
                        break;
                }

            }

            //取得データ
            if (split[0].equals("RFUGR") && split[counter].equals("0000") ) {

                // The data field directly follows the code and is decoded pair by pair, the same
                // way as the UII.
                String strDataSplit = split[counter + 1];
                binData = new byte[strDataSplit.length() / 2];
                pos = 0;
                for (int i = 0; i < strDataSplit.length(); i += 2) {
                    binData[pos] = (byte) Integer.parseInt(strDataSplit.substring(i, i + 2), 16);
                    pos++;
                }
                this.tagData = binData;
            }
        }
        return ret;
    }

    private int TagIndex;
    /**
     * This is null only after a failed parse.
     */
    private byte[] tagUii;
    private int tagPc;
    private int tagRssi;
    private byte tagAntenna;
    private byte tagPolarization;
    private byte tagCh;
    private byte tagPhase;
    private int tagAutoLinkProfile;
    private RFIDResult tagCommResult;
    private byte[] tagData;
    private static final String RFUGI = "RFUGI";
    private static final String RFUGR = "RFUGR";
    private static final String RFUGW = "RFUGW";
    private static final String RFUGL = "RFUGL";
    private static final String RFUGK = "RFUGK";



    /**
     * Per-tag access result. The binary codes 0, 515, 516, 523 and 527, and the ASCII codes 0000,
     * 0203, 0204, 020B and 020F, map in order onto these five values.
     */
    public enum RFIDResult{
        OK,
        ERROR_MEM_RANGE,
        ERROR_LOCK_MEM_ACCESS,
        ERROR_LACK_OF_POWER,
        ERROR_OTHER,


    }
}
