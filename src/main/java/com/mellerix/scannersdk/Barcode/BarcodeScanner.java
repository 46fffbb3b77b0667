/*
 * Translates a BarcodeScannerSettings object into the scanner's text commands, and parses the
 * scanner's replies back into a new settings object, all through the SDKCommon supplied by
 * setSdkCommon. openReader and closeReader send CMB and then BAR_OPEN or BAR_CLOSE. setSettings
 * sends BAR_SETTING, BAR_CODE and BAR_OPTION, built by per-symbology helpers that each return
 * either an empty string or a segment starting with a comma; getSettings sends the three matching
 * _GET commands and hands each reply to a splitter that fills the settings by field position.
 * Every exchange turns a false from sendCommand into INVALID_STATUS and throws any reply code
 * other than NONE, and each public command method then narrows which codes it lets out, mapping
 * the rest to UNKNOWN. setSdkCommon must be called before any of these methods, since sdkCommon is
 * dereferenced without a check.
 */
package com.mellerix.scannersdk.Barcode;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * バーコードリーダ機能を提供するクラス。<br>
 * コマンド（バーコード関連）を送信する手段を提供する。<br>
 */

public class BarcodeScanner {
    public CommScanner commonScanner;
    /**
     * Route for every command and reply in this class. It is null until setSdkCommon runs, and
     * each command method, as well as setDataDelegate, dereferences it without a check, so calling
     * them earlier ends in a NullPointerException.
     */
    private SDKCommon sdkCommon;


    /**
     * Only stores the given CommScanner. The SDKCommon used for sending commands is not set here
     * and has to be supplied through setSdkCommon before any reader, settings or delegate method
     * is used.
     */
    public BarcodeScanner(CommScanner commonScanner){
        this.commonScanner = commonScanner;
    }

    /**
     * Supplies the SDKCommon that openReader, closeReader, setSettings, getSettings and
     * setDataDelegate all go through; replacing it later makes subsequent commands use the new
     * instance.
     */
    public void setSdkCommon(SDKCommon sdkCommon){
        this.sdkCommon = sdkCommon;
    }

    /**
     * バーコードリーダを有効にする。<br>
     * <br>
     * 処理の流れ<br>
     * <br>
     * 1.CMBコマンドを送信する。[スキャナ←PC]<br>
     * 2.レスポンスを待つ。[スキャナ→PC]<br>
     * 3.バーコード有効コマンド（BAR_OPEN）を送信する。[スキャナ←PC]<br>
     * 4.レスポンスを待つ。[スキャナ→PC]<br>
     * <br>
     * @throws BarcodeException
     */
    public void openReader() throws BarcodeException{
        // Everything inside this try, the CMB exchange included, can throw BarcodeException. The
        // catch below passes on only timeout, status and unsupported-command codes, so a caller
        // never sees, for example, INVALID_COMMAND from this method; it sees UNKNOWN instead.
        try {
            // The CMB exchange must succeed before BAR_OPEN is sent; if it throws, BAR_OPEN is
            // never sent.
            setBarCodeScanMode();

            // A false return means the command could not be sent at all, which is reported as
            // INVALID_STATUS without waiting for any reply.
            if(sdkCommon.sendCommand("BAR_OPEN") == false){
                throw new BarcodeException(ErrorCode.INVALID_STATUS);
            }

            //Responce
            ResponceDto resDto = sdkCommon.getResponse("BAR_OPEN");

            //Responce異常
            ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
            // ResponseDtoErrorInfo turns the BAR_OPEN reply into an ErrorCode. NONE means success,
            // and any other value is thrown so that the catch below can filter it.
            ErrorCode errorCode = responceErr.getErrorCode();
            if(errorCode != ErrorCode.NONE){
                throw new BarcodeException(errorCode);
            }
        }catch (BarcodeException ex){
            // COMMUNICATION_TIMEOUT, INVALID_STATUS and NOT_SUPPORT_COMMAND are rethrown as the
            // same exception object. Every other code becomes a new BarcodeException with UNKNOWN,
            // so the original code is not kept. Runtime exceptions are not caught here.
            switch (ex.getErrorCode()){
                case COMMUNICATION_TIMEOUT: throw ex;
                case INVALID_STATUS: throw ex;
                case NOT_SUPPORT_COMMAND: throw ex;
                default: throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * バーコードリーダを無効にする。<br>
     * <br>
     * 処理の流れ<br>
     * <br>
     * 1.CMBコマンドを送信する。[スキャナ←PC]<br>
     * 2.レスポンスを待つ。[スキャナ→PC]<br>
     * 3.バーコード無効コマンド（BAR_CLOSE）を送信する。[スキャナ←PC]<br>
     * 4.レスポンスを待つ。[スキャナ→PC]<br>
     * <br>
     * @throws BarcodeException
     */
    public void closeReader() throws BarcodeException{
        try {
            // Same sequence as openReader: CMB comes first, and a failure there stops BAR_CLOSE
            // from being sent.
            setBarCodeScanMode();

            if(sdkCommon.sendCommand("BAR_CLOSE") == false){
                throw new BarcodeException(ErrorCode.INVALID_STATUS);
            }

            //Responce
            ResponceDto resDto = sdkCommon.getResponse("BAR_CLOSE");

            //Responce異常
            ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
            ErrorCode errorCode = responceErr.getErrorCode();
            if(errorCode != ErrorCode.NONE){
                throw new BarcodeException(errorCode);
            }
        }catch (BarcodeException ex){
            // Same narrowing as openReader: only the three listed codes pass through unchanged,
            // and anything else is reported as UNKNOWN.
            switch (ex.getErrorCode()){
                case COMMUNICATION_TIMEOUT: throw ex;
                case INVALID_STATUS: throw ex;
                case NOT_SUPPORT_COMMAND: throw ex;
                default: throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * バーコードデータ受信delegateを設定する。
     *
     * @param barcodeDataDelegate
     */
    public void setDataDelegate(BarcodeDataDelegate barcodeDataDelegate) {
        // Nothing is sent to the scanner; the delegate is only stored on SDKCommon. Holding
        // barcodeDataDelegateLock keeps this write from interleaving with any other code that
        // takes the same lock. A null argument is stored as given.
        synchronized(sdkCommon.barcodeDataDelegateLock){
            sdkCommon.barcodeDataDelegate = barcodeDataDelegate;
        }
    }

    /**
     * バーコード設定を行う。<br>
     * <br>
     * 処理の流れ<br>
     * <br>
     * 1.バーコード基本設定コマンド（BAR_SETTING）を送信する。[スキャナ←PC]<br>
     * 2.レスポンスを待つ。[スキャナ→PC]<br>
     * 3.bc読み取りモードコマンド（BAR_CODE）を送信する。[スキャナ←PC]<br>
     * 4.レスポンスを待つ。[スキャナ→PC]<br>
     * 5.バーコードオプション設定コマンド（BAR_OPTION）を送信する。[スキャナ←PC]<br>
     * 6.レスポンスを待つ。[スキャナ→PC]<br>
     * <br>
     * Settingの内容の入力チェックは、各setメソッド内で実施している。
     *
     * @param settings
     * @throws BarcodeException
     */
    public void setSettings(BarcodeScannerSettings settings) throws BarcodeException{
        // Rejects null before anything is sent, so no partial configuration reaches the scanner in
        // that case. This NullPointerException is thrown outside the try and is not turned into a
        // BarcodeException.
        if(settings == null) throw new NullPointerException();

        // The three commands go out in a fixed order, BAR_SETTING, BAR_CODE, then BAR_OPTION, each
        // waiting for its reply. If one throws, the earlier ones have already been applied on the
        // scanner and the later ones are never sent. Unlike openReader, no CMB exchange comes
        // before them.
        try{
            //Settings
            setSettingsBarcodeParams(settings);
            setSettingsReadMode(settings);
            setSettingsOption(settings);
        }catch (BarcodeException ex){
            // INVALID_COMMAND passes through here, unlike in the other public methods. The range
            // check in setMinValMaxVal reports bad lengths or versions with that code before
            // BAR_CODE is sent.
            switch (ex.getErrorCode()){
                case COMMUNICATION_TIMEOUT: throw ex;
                case INVALID_COMMAND: throw ex;
                case INVALID_STATUS: throw ex;
                case NOT_SUPPORT_COMMAND: throw ex;
                default: throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * 設定メソッド（バーコード基本設定） BAR_SETTING
     * @param settings
     * @throws BarcodeException
     */
    private void setSettingsBarcodeParams(BarcodeScannerSettings settings) throws BarcodeException{
        // The command is BAR_SETTING followed by eleven comma-separated fields in a fixed order,
        // the same order splitResponseBarcodeParams reads from field index 2 of the reply. Numbers
        // use %02X, a minimum of two upper-case hex digits: an interval of 10 becomes ',0A' and
        // 300 becomes ',12C', so larger values widen the field.
        StringBuilder command = new StringBuilder("BAR_SETTING");

        //コードの読み取り間隔（同一バーコードのみ）
        command.append(String.format(",%02X",settings.decode.sameBarcodeIntervalTime));

        //反転印刷対応
        switch (settings.decode.invertMode){
            // Each enum value maps to a two-digit code. A value with no case appends only the
            // comma, which leaves an empty field so that every later field stays at its position.
            case AUTO: command.append(",01");break;
            case INVERSION_ONLY: command.append(",02");break;
            case DISABLED: command.append(",00");break;
            default: command.append(",");
        }

        //デコードレベル
        command.append(String.format(",%02X",settings.decode.decodeLevel));

        //インターリーブ2Of5最小桁数
        command.append(String.format(",%02X",settings.decode.lengthMinItfParam));

        //STF最小桁数
        command.append(String.format(",%02X",settings.decode.lengthMinStfParam));
        //Codabar最小桁数
        command.append(String.format(",%02X",settings.decode.lengthMinCodabarParam));

        //ポイントスキャンモード
        switch (settings.decode.pointScanMode){
            // 00 means off and 01 means on; the parser reads the same codes back at field index 8.
            case ENABLED: command.append(",01");break;
            case DISABLED: command.append(",00");break;
            default: command.append(",");
        }

        //マーカの使用
        switch (settings.scan.markerMode){
            // NORMAL is 00, AHEAD 01 and OFF 02, so the codes do not follow the order the cases
            // are written in. The parser at field index 9 uses the same mapping.
            case AHEAD: command.append(",01");break;
            case OFF: command.append(",02");break;
            case NORMAL: command.append(",00");break;
            default: command.append(",");
        }

        //ライトの使用
        switch (settings.scan.lightMode){
            // AUTO is 00, ALWAYS_ON 01 and OFF 02, matching the parser at field index 10.
            case AUTO: command.append(",00");break;
            case ALWAYS_ON: command.append(",01");break;
            case OFF: command.append(",02");break;
            default: command.append(",");
        }

        //逆読み取り対応
        switch (settings.decode.reverseMode){
            // Reverse reading uses field index 11 and mirror reading uses the last field, index
            // 12, both as 00 or 01.
            case ENABLED: command.append(",01");break;
            case DISABLED: command.append(",00");break;
            default: command.append(",");
        }

        //鏡像読み取り対応
        switch (settings.decode.mirrorReflection){
            case ENABLED: command.append(",01");break;
            case DISABLED: command.append(",00");break;
            default: command.append(",");
        }

        // The command is sent as one line, and a false return is INVALID_STATUS. The reply is
        // requested with the bare command name, not with the full text and its parameters.
        if(sdkCommon.sendCommand(command.toString()) == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("BAR_SETTING");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }
    }
    /**
     * 設定メソッド（読み取りモードの設定） BAR_CODE
     * @param settings
     * @throws BarcodeException
     */
    private void setSettingsReadMode(BarcodeScannerSettings settings) throws BarcodeException{
        // The command is BAR_CODE, then the trigger letter, then one segment per enabled
        // symbology, and finally the multi-line part. Each helper returns either an empty string
        // or text starting with a comma, so disabled symbologies add nothing. For example,
        // MOMENTARY with only Code128 enabled at lengths 1 to 99, and multi-line mode off, gives
        // 'BAR_CODE,M,K:1-99'.
        StringBuilder command = new StringBuilder("BAR_CODE");

        //ReadMode
        switch (settings.scan.triggerMode){
            // The letters M, F, A, C and R are the ones splitResponseReadMode maps back from field
            // index 2. A trigger mode with no case leaves that field empty.
            case MOMENTARY: command.append(","+"M");break;
            case AUTO_OFF: command.append(","+"F");break;
            case ALTERNATE: command.append(","+"A");break;
            case CONTINUOUS: command.append(","+"C");break;
            case TRIGGER_RELEASE: command.append(","+"R");break;
            default: command.append(",");
        }

        // The helpers run left to right while the string is built. The first one to throw,
        // typically with INVALID_COMMAND for a length or version out of range, stops the whole
        // chain, and BAR_CODE is never sent. The segment order here is the order the scanner
        // receives.
        command.append(setEanUpc(settings))         //setEanUpc      :: A:
                .append(setITF(settings))           //setITF         ::  I:
                .append(setSTF(settings))           //setSTF         ::    H:
                .append(setCodabar(settings))       //setCodabar     ::      N:
                .append(setCode39(settings))        //setCode39      ::       M:
                .append(setCode93(settings))        //setCode93      ::        L:
                .append(setCode128(settings))       //setCode128     ::         K:
                .append(setGS1DataBar(settings))    //setGS1DataBar  ::          R:
                .append(setQRcode(settings))        //setQRcode      ::           Q:
                .append(setIQRcode(settings))       //setIQRcode     ::            G:
                .append(setDataMatrix(settings))    //setDataMatrix  ::             Z:
                .append(setPDF417code(settings))    //setPDF417code  ::              Y:
                .append(setMaxiCode(settings))      //setMaxiCode    ::                X:
                .append(setGs1Composite(settings))  //setGs1Composite::                 V:
                .append(multiLineSettings(settings));

        // Only reached once every segment has been built; the reply is checked the same way as for
        // BAR_SETTING.
        if(sdkCommon.sendCommand(command.toString()) == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("BAR_CODE");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }
    }

    /**
     * 個別設定メソッド（QRcode） Q:
     * @param settings
     * @throws BarcodeException
     */
    private String setQRcode (BarcodeScannerSettings settings) throws BarcodeException{
        // Builds the ',Q' segment. Each enabled QR variant becomes a letter plus a version range;
        // the first one follows a colon and the rest follow semicolons. Returns an empty string
        // when no QR variant applies.
        String splitMode = "";

        String settingsModel1 = "";
        String settingsModel2 = "";
        String settingsSQR = "";
        String settingsMicro = "";

        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        // A segment is produced when QR is enabled together with at least one of Model 1, Model 2
        // or Micro QR, or when SQRC is enabled, which counts even if qrCode.enabled is false. With
        // QR enabled but none of the three sub-flags, and SQRC off, nothing is emitted.
        if((settings.decode.symbologies.qrCode.enabled == true
                && (settings.decode.symbologies.qrCode.model1.enabled == true
                    || settings.decode.symbologies.qrCode.model2.enabled == true
                    || settings.decode.symbologies.microQr.enabled == true))
                || settings.decode.symbologies.sqrc.enabled == true){

            // The split-mode letter E, C or B is attached only to the first item after the colon.
            // A mode without a case contributes nothing.
            switch (settings.decode.symbologies.qrCode.splitMode){
                case EDIT: splitMode = "E";break;
                case NON_EDIT: splitMode = "C";break;
                case BATCH_EDIT: splitMode = "B";break;
                default: splitMode = "";
            }

            //Model1の処理
            if(settings.decode.symbologies.qrCode.model1.enabled == true
                    && settings.decode.symbologies.qrCode.enabled == true) {
                // Model 1 versions must lie in 1 to 22, Model 2 in 1 to 40, Micro QR in 1 to 4 and
                // SQRC in 1 to 40. setMinValMaxVal throws INVALID_COMMAND otherwise, so these
                // sub-strings are never empty when their flag is set.
                settingsModel1 = "M" + setMinValMaxVal(settings.decode.symbologies.qrCode.model1.versionMin,
                        settings.decode.symbologies.qrCode.model1.versionMax, (short) 1, (short) 22);
            }

            //Model2の処理
            if(settings.decode.symbologies.qrCode.model2.enabled == true
                    && settings.decode.symbologies.qrCode.enabled == true) {
                settingsModel2 =  "L"+setMinValMaxVal(settings.decode.symbologies.qrCode.model2.versionMin,
                        settings.decode.symbologies.qrCode.model2.versionMax, (short) 1, (short) 40);
            }

            //Micro QRcodeの処理
            if(settings.decode.symbologies.microQr.enabled == true
                    && settings.decode.symbologies.qrCode.enabled == true) {
                settingsMicro = "S"+setMinValMaxVal(settings.decode.symbologies.microQr.versionMin,
                        settings.decode.symbologies.microQr.versionMax, (short) 1, (short) 4);
            }

            //SQRC
            if(settings.decode.symbologies.sqrc.enabled == true) {
                String incorrectKey = "";
                // NONE gives the prefix U and any other value gives UD. getQRcode reads a D after
                // U back as ONLY_PUBLIC_DATA.
                if(settings.editing.sqrc.incorrectKeyDecode == BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE
                        ){
                    incorrectKey = "U";
                }else{//ONLY_PUBLIC_DATA
                    incorrectKey = "UD";
                }

                settingsSQR = incorrectKey + setMinValMaxVal(settings.decode.symbologies.sqrc.versionMin,
                        settings.decode.symbologies.sqrc.versionMax, (short) 1, (short) 40);
            }

            //まとめ
            command.append(",");

            // Items join in the order Model 1, Model 2, Micro QR, SQRC. For example, Model 1 at
            // 1-22, Model 2 at 1-40 and split mode EDIT give ',Q:M1-22E;L1-40'.
            command.append("Q");

            if(!settingsModel1.equals("")){
                command.append(":"+settingsModel1 + splitMode);
            }

            if(!settingsModel2.equals("")){
                if(!settingsModel1.equals("")){
                    command.append(";"+settingsModel2);
                }else
                    command.append(":"+settingsModel2 + splitMode);
            }

            // Micro QR takes the colon and the split letter only when neither model was added;
            // otherwise it follows a semicolon. Micro QR alone at 1-4 with NON_EDIT gives
            // ',Q:S1-4C'.
            if(!settingsMicro.equals("")){
                if(    true == settingsModel1.equals("")
                        && true == settingsModel2.equals("")){
                    command.append(":"+settingsMicro + splitMode);
                }else{
                    command.append(";"+settingsMicro);
                }
            }

            // SQRC opens the segment only when nothing else did. With QR disabled and SQRC at 1-40
            // with NONE, the result is ',Q:U1-40' plus any split letter taken from
            // qrCode.splitMode.
            if(!settingsSQR.equals("")){
                if(    settingsModel1.equals("")
                        && settingsModel2.equals("")
                        && settingsMicro.equals("")){
                    command.append(":"+settingsSQR + splitMode);
                }else{
                    command.append(";"+settingsSQR);
                }
            }

        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（IQRcode） G:
     * @param settings
     * @throws BarcodeException
     */
    private String setIQRcode   (BarcodeScannerSettings settings) throws BarcodeException{
        // Builds the ',G' segment from the square and rectangle options, or returns an empty
        // string when IQR is disabled. If IQR is enabled with neither shape, the segment is just
        // ',G'. Only EDIT and NON_EDIT have a split letter here.
        String splitMode = "";

        String settingsSquare = "";
        String settingsRectangle = "";

        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        //IQR Codeの処理

        if(true == settings.decode.symbologies.iqrCode.enabled) {
            switch (settings.decode.symbologies.iqrCode.splitMode){
                case EDIT: splitMode = "E";break;
                case NON_EDIT: splitMode = "C";break;
                default: splitMode = "";
            }

            // Square versions are checked against 1 to 61 and rectangle versions against 1 to 15.
            // An out-of-range pair throws INVALID_COMMAND from setMinValMaxVal.
            if(true == settings.decode.symbologies.iqrCode.square.enabled) {
                //正方形を使用Square
                settingsSquare =  "S"+setMinValMaxVal(settings.decode.symbologies.iqrCode.square.versionMin,
                        settings.decode.symbologies.iqrCode.square.versionMax, (short) 1, (short) 61);
            }

            //長方形を使用Rectangle
            if(true == settings.decode.symbologies.iqrCode.rectangle.enabled){
                settingsRectangle = "R"+setMinValMaxVal(settings.decode.symbologies.iqrCode.rectangle.versionMin,
                        settings.decode.symbologies.iqrCode.rectangle.versionMax, (short) 1, (short) 15);
            }

            //まとめ
            command.append(",");

            command.append("G");

            // Square, when present, takes the colon and the split letter, and rectangle follows
            // after a semicolon. Square 1-61 with NON_EDIT plus rectangle 1-15 gives
            // ',G:S1-61C;R1-15', and rectangle alone with EDIT gives ',G:R1-15E'.
            if(!settingsSquare.equals("")){
                command.append(":"+settingsSquare + splitMode);
            }

            if(!settingsRectangle.equals("")){
                if(!settingsSquare.equals("")){
                    command.append(";"+settingsRectangle);
                }else{
                    command.append(":"+settingsRectangle + splitMode);
                }
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（PDF417code） Y:
     * @param settings
     */
    private String setPDF417code(BarcodeScannerSettings settings){
        // Encodes the two PDF417 flags in one segment. Both on give ',Y', only PDF417 gives
        // ',Y:M', only Micro PDF417 gives ',Y:S', and neither gives an empty string. getPDF417code
        // maps the same three forms back.
        String settingsPDF417 = "";

        //PDF417とMicro PDF417の処理
        if (    true == settings.decode.symbologies.pdf417.enabled
                && true == settings.decode.symbologies.microPdf417.enabled) {
            settingsPDF417 = ",Y";
        }else if (  true == settings.decode.symbologies.pdf417.enabled
                && !(settings.decode.symbologies.microPdf417.enabled)) {
            settingsPDF417 = ",Y:M";
        }else if (  !(settings.decode.symbologies.pdf417.enabled)
                && true == settings.decode.symbologies.microPdf417.enabled) {
            settingsPDF417 = ",Y:S";
        }

        return settingsPDF417;
    }

    /**
     * 個別設定メソッド（MaxiCode） X:
     * @param settings
     */
    private String setMaxiCode(BarcodeScannerSettings settings){
        // MaxiCode has no options, so the segment is just ',X' when enabled and empty otherwise.
        String settingsMaxiCode = "";

        //MaxiCodeの処理
        if (true == settings.decode.symbologies.maxiCode.enabled) {
            settingsMaxiCode = ",X";
        }

        return settingsMaxiCode;
    }

    /**
     * 個別設定メソッド（DataMatrix） Z:
     * @param settings
     * @throws BarcodeException
     */
    private String setDataMatrix(BarcodeScannerSettings settings)   throws BarcodeException{
        // Builds the ',Z' segment. Square code numbers must lie in 1 to 24 and rectangle ones in 1
        // to 6, or setMinValMaxVal throws INVALID_COMMAND. Unlike QR and IQR, there is no
        // split-mode letter.
        String settingsSquare = "";
        String settingsRectangle = "";

        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        if (true == settings.decode.symbologies.dataMatrix.enabled) {
            if (true == settings.decode.symbologies.dataMatrix.square.enabled) {
                //正方形を使用Square
                settingsSquare = "S"+setMinValMaxVal(settings.decode.symbologies.dataMatrix.square.codeNumberMin,
                        settings.decode.symbologies.dataMatrix.square.codeNumberMax, (short) 1, (short) 24);
            }

            //長方形を使用  Rectangle
            if(true == settings.decode.symbologies.dataMatrix.rectangle.enabled){
                settingsRectangle = "R"+setMinValMaxVal(settings.decode.symbologies.dataMatrix.rectangle.codeNumberMin,
                        settings.decode.symbologies.dataMatrix.rectangle.codeNumberMax, (short) 1, (short) 6);
            }

            //まとめ
            command.append(",");

            command.append("Z");

            // Same joining rule as the IQR segment: square 1-24 and rectangle 1-6 give
            // ',Z:S1-24;R1-6'. With DataMatrix enabled but neither shape, the result is just ',Z'.
            if(!settingsSquare.equals("")){
                command.append(":"+settingsSquare);
            }

            if(!settingsRectangle.equals("")){
                if(!settingsSquare.equals("")){
                    command.append(";"+settingsRectangle);
                }else{
                    command.append(":"+settingsRectangle);
                }
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（GS1 Composite） V:
     * @param settings
     */
    private String setGs1Composite(BarcodeScannerSettings settings){
        // Like MaxiCode, only an on/off flag: ',V' or an empty string.
        String settingsGs1Composite = "";

        //GS1 Compositeを使用
        if (true == settings.decode.symbologies.gs1Composite.enabled) {
            settingsGs1Composite = ",V";
        }

        return settingsGs1Composite;
    }

    /**
     * 個別設定メソッド（EAN/UPC） A:
     * @param settings
     */
    private String setEanUpc(BarcodeScannerSettings settings){
        // Emits a separate segment for each enabled EAN/UPC type: ',A:A' for EAN-13/UPC-A, ',A:B'
        // for EAN-8 and ',A:C' for UPC-E. Each is followed by its leading-character filter and an
        // S when add-ons are on; EAN-13 with first character 4, second 9 and add-on enabled gives
        // ',A:A49S'. The bare ',A', which getEanUpc reads as all three types, is never emitted.
        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        if(true == settings.decode.symbologies.ean13upcA.enabled) {
            command.append(",");
            command.append("A:A");

            boolean ean13upcAAddOnEnabled = settings.decode.symbologies.ean13upcA.addOn.enabled;
            boolean ean13UpcAAddOn2 = settings.decode.symbologies.ean13upcA.addOn.addOn2Digit;
            boolean ean13UpcAAddOn5 = settings.decode.symbologies.ean13upcA.addOn.addOn5Digit;

            // Single-line mode is passed, so the add-on S can be appended. The multi-line path
            // through makeCommand passes true and never gets it.
            command.append(setEanUpc(
                    false,
                    settings.decode.symbologies.ean13upcA.firstCharacter,
                    settings.decode.symbologies.ean13upcA.secondCharacter,
                    ean13upcAAddOnEnabled,
                    ean13UpcAAddOn2,
                    ean13UpcAAddOn5));
        }

        if(true == settings.decode.symbologies.ean8.enabled) {
            command.append(",");
            command.append("A:B");

            boolean ean8AddOnEnabled = settings.decode.symbologies.ean8.addOn.enabled;
            boolean ean8AddOn2 = settings.decode.symbologies.ean8.addOn.addOn2Digit;
            boolean ean8AddOn5 = settings.decode.symbologies.ean8.addOn.addOn5Digit;

            command.append(setEanUpc(
                    false,
                    settings.decode.symbologies.ean8.firstCharacter,
                    settings.decode.symbologies.ean8.secondCharacter,
                    ean8AddOnEnabled,
                    ean8AddOn2,
                    ean8AddOn5));
        }

        if(true == settings.decode.symbologies.upcE.enabled) {
            command.append(",");
            command.append("A:C");

            boolean upcEAddOnEnabled = settings.decode.symbologies.upcE.addOn.enabled;
            boolean upcEAddOn2 = settings.decode.symbologies.upcE.addOn.addOn2Digit;
            boolean upcEAddOn5 = settings.decode.symbologies.upcE.addOn.addOn5Digit;

            command.append(setEanUpc(
                    false,
                    settings.decode.symbologies.upcE.firstCharacter,
                    settings.decode.symbologies.upcE.secondCharacter,
                    upcEAddOnEnabled,
                    upcEAddOn2,
                    upcEAddOn5));
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（EAN/UPC） A:
     * @param isMultiLineMode
     * @param firstCharacter
     * @param secondCharacter
     * @param addOnEnabled
     * @param addon2Digit
     * @param addon5Digit
     * @return
     */
    private String setEanUpc(final boolean isMultiLineMode,
                              String firstCharacter,
                              String secondCharacter,
                              final boolean addOnEnabled,
                              final boolean addon2Digit,
                              final boolean addon5Digit){

        // Builds the leading-character filter: a first character, optionally followed by a second;
        // or '?' plus the second when only the second is given; or nothing when both are empty. So
        // '' with '7' gives '?7', and '4' with '' gives '4'. Both strings must be non-null because
        // equals is called on them.
        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        //Autoの対応
        if(!firstCharacter.equals("")){
            command.append(firstCharacter);
            if(!secondCharacter.equals("")){
                command.append(secondCharacter);
            }
        }else if(!secondCharacter.equals("")){
            command.append("?");
            command.append(secondCharacter);
        }

        // In single-line mode the add-on S is added when any of the three add-on flags is true.
        // addOn2Digit alone is therefore enough, even if addOn.enabled is false.
        if(false == isMultiLineMode){
            if(true == addOnEnabled || true == addon2Digit || true == addon5Digit){
                command.append("S");
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（インターリーブ2of5[ITF]） I:
     * @param settings
     * @throws BarcodeException
     */
    private String setITF(BarcodeScannerSettings settings)      throws BarcodeException{
        // Reads the ITF options and delegates to the shared builder in single-line mode, passing
        // empty leading characters because single-line ITF carries no such filter. Returns an
        // empty string when ITF is disabled.
        short codeNumberMin = 0;     // 枚数（最小）
        short codeNumberMax = 0;     // 枚数（最大）
        boolean verifyCheckDigitItf = false;      // チェックディジット
        String firstCharacterITF = "";  // 数1〜数2
        String secondCharacterITF = "";  // 数3以降

        String addCommand = "";

        //基本設定
        if (true == settings.decode.symbologies.itf.enabled) {

            //基本設定を指定する
            codeNumberMin = settings.decode.symbologies.itf.lengthMin;
            codeNumberMax = settings.decode.symbologies.itf.lengthMax;
            verifyCheckDigitItf = settings.decode.symbologies.itf.verifyCheckDigit;

            addCommand = setITF(

                    false,

                    codeNumberMin,
                    codeNumberMax,
                    verifyCheckDigitItf,

                    firstCharacterITF,
                    secondCharacterITF

            );
        }

        return addCommand;
    }

    /**
     * 個別設定メソッド（INTERLEAVED2OF5[ITF]共有）  I:
     * @param isMultiLineMode
     * @param codeNumberMin
     * @param codeNumberMax
     * @param verifyCheckDigitItf
     * @param firstCharacterItf
     * @param secondCharacterItf
     * @return
     * @throws BarcodeException
     */
    private String setITF(final boolean isMultiLineMode,
                               short codeNumberMin,
                               short codeNumberMax,
                               final boolean verifyCheckDigitItf,
                               String firstCharacterItf,
                               String secondCharacterItf) throws BarcodeException{

        //各識別子送信

        String tmpCommand = "";
        // Shared ITF builder, used here and by makeCommand for multi-line mode. It writes ',I', a
        // colon, a length range from 2 to 99, an optional C for check-digit verification, and in
        // multi-line mode a ';' filter. For example, (true, 2, 20, true, '', '5') gives
        // ',I:2-20C;?5'.
        StringBuilder command =  new StringBuilder(tmpCommand);

        final String ITFcode = "I";

        //最小枚数最大枚数を指定する
        String settingsMinMax = "";
        // setMinValMaxVal either returns 'min-max' or throws, so a bad range aborts the whole
        // BAR_CODE command rather than being left out.
        settingsMinMax = setMinValMaxVal(codeNumberMin,codeNumberMax,(short) 2, (short) 99);

        //チェックディジットを有効にする(機能の有効化)
        String settingsCheckDigit = "";
        if(true == verifyCheckDigitItf){
            settingsCheckDigit = "C";
        }

        command.append(",");

        command.append(ITFcode);

        // The range string is never empty once this point is reached, so the colon and range are
        // always written, followed by C when verification is on.
        if(!settingsMinMax.equals("") || !settingsCheckDigit.equals("")){
            command.append(":" + settingsMinMax + settingsCheckDigit);
        }

        // The leading-character filter is written only in multi-line mode. The colon guard inside
        // matters only if neither a range nor a check digit was written.
        if(true == isMultiLineMode){

            //複合バーコードモードの先頭文字指定
            if(!firstCharacterItf.equals("") || !secondCharacterItf.equals("")){

                if(true == settingsMinMax.equals("")
                        && true == settingsCheckDigit.equals("")
                        ){
                    command.append(":");
                }

                // An empty first character with a given second one is written as '?' plus the
                // second, the same way setEanUpc writes its filter. Otherwise both characters are
                // written as given, so a stored '?' round-trips unchanged.
                if(true == firstCharacterItf.equals("") && !secondCharacterItf.equals("")) {
                    //[どのような文字でもよい]
                    command.append(";?" + secondCharacterItf);
                }else{
                    command.append(";" + firstCharacterItf + secondCharacterItf);
                }
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（スタンダード2of5[STF]） H:
     * @param settings
     * @throws BarcodeException
     */
    private String setSTF(BarcodeScannerSettings settings)      throws BarcodeException{
        // Reads the STF options, including the start/stop character, and delegates in single-line
        // mode. Returns an empty string when STF is disabled.
        short codeNumberMin = 0;     // 枚数（最小）
        short codeNumberMax = 0;     // 枚数（最大）
        boolean verifyCheckDigitStf = false;      // チェックディジット
        String startStopCharacterStf = "";  // スタートコード・ストップコード

        String addCommand = "";

        //基本設定
        if (true == settings.decode.symbologies.stf.enabled) {

            //基本設定を指定する
            codeNumberMin = settings.decode.symbologies.stf.lengthMin;
            codeNumberMax = settings.decode.symbologies.stf.lengthMax;
            verifyCheckDigitStf = settings.decode.symbologies.stf.verifyCheckDigit;
            startStopCharacterStf = settings.decode.symbologies.stf.startStopCharacter;

            addCommand = setSTF(
                    false,
                    codeNumberMin,
                    codeNumberMax,
                    verifyCheckDigitStf,

                    startStopCharacterStf
            );
        }

        return addCommand;
    }

    /**
     * 個別設定メソッド（STANDARD2OF5[STF]共有）  H:
     * @param isMultiLineMode
     * @param codeNumberMin
     * @param codeNumberMax
     * @param verifyCheckDigitStf
     * @param startStopCharacterStf
     * @return
     * @throws BarcodeException
     */
    private String setSTF(final boolean isMultiLineMode,
                              short codeNumberMin,
                              short codeNumberMax,
                              final boolean verifyCheckDigitStf,
                              String startStopCharacterStf) throws BarcodeException{

        //各識別子送信

        String tmpCommand = "";
        // Shared STF builder: ',H', a colon, a length range from 2 to 99, an optional C, and in
        // single-line mode the start/stop character right after it. For example, (false, 2, 10,
        // true, 'S') gives ',H:2-10CS'.
        StringBuilder command =  new StringBuilder(tmpCommand);

        final String STFcode = "H";

        //最小枚数最大枚数を指定する
        String settingsMinMax = "";
        settingsMinMax = setMinValMaxVal(codeNumberMin,codeNumberMax,(short) 2, (short) 99);

        //チェックディジット/スタートコード/ストップコード
        String settingsCheckDigit = "";
        if(true == verifyCheckDigitStf){
            settingsCheckDigit = "C";
        }

        command.append(",");

        command.append(STFcode);

        // In multi-line mode the start/stop character is dropped. makeCommand also passes an empty
        // one, so a multi-line STF entry carries only the range and check digit.
        if(false == isMultiLineMode){
            if(!settingsMinMax.equals("")
                    || !settingsCheckDigit.equals("")
                    ||!startStopCharacterStf.equals("")
                    ){
                command.append(":"
                        + settingsMinMax
                        + settingsCheckDigit
                        + startStopCharacterStf
                );
            }
        }else{
            if(!settingsMinMax.equals("")
                    || !settingsCheckDigit.equals("")) {
                command.append(":"
                        + settingsMinMax
                        + settingsCheckDigit
                );
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（Codabar[NW-7]）  N:
     * @param settings
     * @throws BarcodeException
     */
    private String setCodabar(BarcodeScannerSettings settings)  throws BarcodeException{
        // Reads the Codabar length range, start/stop characters and check-digit flag and passes
        // them to the shared builder. Returns an empty string when Codabar is disabled.
        short codeNumberMin = 0;     // 枚数（最小）
        short codeNumberMax = 0;     // 枚数（最大）
        boolean verifyCheckDigitCodabar = false;      // チェックディジット
        String startStopCharacterCodabar = "";  // スタートコード・ストップコード

        String addCommand = "";

        //基本設定
        if (true == settings.decode.symbologies.codabar.enabled) {

            //基本設定を指定する
            codeNumberMin = settings.decode.symbologies.codabar.lengthMin;
            codeNumberMax = settings.decode.symbologies.codabar.lengthMax;
            startStopCharacterCodabar = settings.decode.symbologies.codabar.startStopCharacter;
            verifyCheckDigitCodabar = settings.decode.symbologies.codabar.verifyCheckDigit;

            addCommand = setCodabar(
                    codeNumberMin,
                    codeNumberMax,
                    startStopCharacterCodabar,
                    verifyCheckDigitCodabar
            );
        }

        return addCommand;
    }

    /**
     * 個別設定メソッド（Codabar[NW-7]共有） N:
     * @param codeNumberMin
     * @param codeNumberMax
     * @param startStopCharacterCodabar
     * @param verifyCheckDigitCodabar
     * @return
     * @throws BarcodeException
     */
    private String setCodabar(short codeNumberMin,
                               short codeNumberMax,
                               String startStopCharacterCodabar,
                               boolean verifyCheckDigitCodabar)     throws BarcodeException {

        //各識別子送信

        String tmpCommand = "";
        // Shared Codabar builder. It has no multi-line parameter, so makeCommand uses it unchanged
        // and it never writes a leading-character filter. Lengths must lie in 3 to 99.
        StringBuilder command =  new StringBuilder(tmpCommand);

        final String Codabarcode = "N";

        //最小枚数最大枚数を指定する
        String settingsMinMax = "";
        settingsMinMax = setMinValMaxVal(codeNumberMin,codeNumberMax,(short) 3, (short) 99);

        //スタートコード/ストップコード/チェックディジット
        String settingsCheckDigit = "";
        if(true == verifyCheckDigitCodabar){
            settingsCheckDigit = "C";
        }

        command.append(",");

        command.append(Codabarcode);

        // Unlike ITF and STF, the start/stop characters come before the C: (3, 20, 'ab', true)
        // gives ',N:3-20abC'. getCodabar relies on this order when it reads the tail of the
        // segment back.
        if(!settingsMinMax.equals("")
                ||!settingsCheckDigit.equals("")
                ||!startStopCharacterCodabar.equals("")
                ){
            command.append(":"
                    + settingsMinMax
                    + startStopCharacterCodabar //スタートコード/ストップコード
                    + settingsCheckDigit
            );
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（Code39）  M:
     * @param settings
     * @throws BarcodeException
     */
    private String setCode39(BarcodeScannerSettings settings)    throws BarcodeException{
        // Reads the Code 39 options and delegates to the shared builder in single-line mode with
        // empty leading characters. Returns an empty string when Code 39 is disabled.
        short codeNumberMin = 0;     // 枚数（最小）
        short codeNumberMax = 0;     // 枚数（最大）
        boolean verifyCheckDigitCode39 = false;      // チェックディジット
        String firstCharacterCode39 = "";  // 数1〜数2
        String secondCharacterCode39 = "";  // 数3以降

        String addCommand = "";

        //基本設定
        if (true == settings.decode.symbologies.code39.enabled) {

            //基本設定を指定する
            codeNumberMin = settings.decode.symbologies.code39.lengthMin;
            codeNumberMax = settings.decode.symbologies.code39.lengthMax;
            verifyCheckDigitCode39 = settings.decode.symbologies.code39.verifyCheckDigit;

            addCommand = setCode39(

                    false,

                    codeNumberMin,
                    codeNumberMax,
                    verifyCheckDigitCode39,

                    firstCharacterCode39,
                    secondCharacterCode39

            );
        }

        return addCommand;
    }

    /**
     * 個別設定メソッド（Code39共有） M:
     * @param isMultiLineMode
     * @param codeNumberMin
     * @param codeNumberMax
     * @param verifyCheckDigitCode39
     * @param firstCharacterCode39
     * @param secondCharacterCode39
     * @return
     * @throws BarcodeException
     */
    private String setCode39(final boolean isMultiLineMode,
                              short codeNumberMin,
                              short codeNumberMax,
                              final boolean verifyCheckDigitCode39,
                              String firstCharacterCode39,
                              String secondCharacterCode39) throws BarcodeException{

        //各識別子送信

        String tmpCommand = "";
        // Shared Code 39 builder, with the same shape as the ITF one but lengths from 1 to 99. For
        // example, (true, 1, 30, false, '3', '') gives ',M:1-30;3'.
        StringBuilder command =  new StringBuilder(tmpCommand);

        final String Code39code = "M";

        //最小枚数最大枚数を指定する
        String settingsMinMax = "";
        settingsMinMax = setMinValMaxVal(codeNumberMin,codeNumberMax,(short) 1, (short) 99);

        //チェックディジットを有効にする(機能の有効化)
        String settingsCheckDigit = "";
        if(true == verifyCheckDigitCode39){
            settingsCheckDigit = "C";
        }

        command.append(",");

        command.append(Code39code);

        if(!settingsMinMax.equals("") || !settingsCheckDigit.equals("")){
            command.append(":" + settingsMinMax + settingsCheckDigit);
        }

        if(true == isMultiLineMode){

            //複合バーコードモードの先頭文字指定
            if(!firstCharacterCode39.equals("") || !secondCharacterCode39.equals("")){

                if(true == settingsMinMax.equals("")
                        && true == settingsCheckDigit.equals("")
                        ){
                    command.append(":");
                }

                if(true == firstCharacterCode39.equals("") && !secondCharacterCode39.equals("")) {
                    //[どのような文字でもよい]
                    command.append(";?" + secondCharacterCode39);
                }else{
                    command.append(";" + firstCharacterCode39 + secondCharacterCode39);
                }
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（Code93）  L:
     * @param settings
     * @throws BarcodeException
     */
    private String setCode93(BarcodeScannerSettings settings)   throws BarcodeException{
        // Code 93 has no check-digit option, so only the enabled state and lengths are read.
        // Returns an empty string when disabled.
        short codeNumberMin = 0;     // 枚数（最小）
        short codeNumberMax = 0;     // 枚数（最大）
        String firstCharacterCode93 = "";  // 数1〜数2
        String secondCharacterCode93 = "";  // 数3以降

        String addCommand = "";

        //基本設定
        if (true == settings.decode.symbologies.code93.enabled) {

            //基本設定を指定する
            codeNumberMin = settings.decode.symbologies.code93.lengthMin;
            codeNumberMax = settings.decode.symbologies.code93.lengthMax;

            addCommand = setCode93(

                    false,

                    codeNumberMin,
                    codeNumberMax,

                    firstCharacterCode93,
                    secondCharacterCode93

            );
        }

        return addCommand;
    }

    /**
     * 個別設定メソッド（Code93共有） L:
     * @param isMultiLineMode
     * @param codeNumberMin
     * @param codeNumberMax
     * @param firstCharacterCode93
     * @param secondCharacterCode93
     * @return
     * @throws BarcodeException
     */
    private String setCode93(final boolean isMultiLineMode,
                              short codeNumberMin,
                              short codeNumberMax,
                              String firstCharacterCode93,
                              String secondCharacterCode93) throws BarcodeException{

        //各識別子送信

        String tmpCommand = "";
        // Shared Code 93 builder: ',L:min-max' with lengths from 1 to 99, plus the ';' filter in
        // multi-line mode. An empty first character with '2' as the second gives ',L:1-99;?2'.
        StringBuilder command =  new StringBuilder(tmpCommand);

        final String Code93code = "L";

        //最小枚数最大枚数を指定する
        String settingsMinMax = "";
        settingsMinMax = setMinValMaxVal(codeNumberMin,codeNumberMax,(short) 1, (short) 99);

        command.append(",");

        command.append(Code93code);

        if(!settingsMinMax.equals("")){
            command.append(":" + settingsMinMax);
        }

        if(true == isMultiLineMode){

            //複合バーコードモードの先頭文字指定
            if(!firstCharacterCode93.equals("") || !secondCharacterCode93.equals("")){

                if(true == settingsMinMax.equals("")){
                    command.append(":");
                }

                if(true == firstCharacterCode93.equals("") && !secondCharacterCode93.equals("")) {
                    //[どのような文字でもよい]
                    command.append(";?" + secondCharacterCode93);
                }else{
                    command.append(";" + firstCharacterCode93 + secondCharacterCode93);
                }
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（Code128）  K:
     * @param settings
     * @throws BarcodeException
     */
    private String setCode128(BarcodeScannerSettings settings)  throws BarcodeException{
        // Same as the Code 93 pair, for Code 128 with the identifier K.
        short codeNumberMin = 0;     // 枚数（最小）
        short codeNumberMax = 0;     // 枚数（最大）
        String firstCharacterCode128 = "";  // 数1〜数2
        String secondCharacterCode128 = "";  // 数3以降

        String addCommand = "";

        //基本設定
        if (true == settings.decode.symbologies.code128.enabled) {

            //基本設定を指定する
            codeNumberMin = settings.decode.symbologies.code128.lengthMin;
            codeNumberMax = settings.decode.symbologies.code128.lengthMax;

            addCommand = setCode128(

                    false,

                    codeNumberMin,
                    codeNumberMax,

                    firstCharacterCode128,
                    secondCharacterCode128

            );
        }

        return addCommand;
    }

    /**
     * 個別設定メソッド（Code128共有） K:
     * @param isMultiLineMode
     * @param codeNumberMin
     * @param codeNumberMax
     * @param firstCharacterCode128
     * @param secondCharacterCode128
     * @return
     * @throws BarcodeException
     */
    private String setCode128(final boolean isMultiLineMode,
                                short codeNumberMin,
                                short codeNumberMax,
                                String firstCharacterCode128,
                                String secondCharacterCode128) throws BarcodeException{

        //各識別子送信

        String tmpCommand = "";
        // Shared Code 128 builder, with lengths 1 to 99 and the same multi-line filter rules as
        // Code 93.
        StringBuilder command =  new StringBuilder(tmpCommand);

        final String Code128code = "K";

        //最小枚数最大枚数を指定する
        String settingsMinMax = "";
        settingsMinMax = setMinValMaxVal(codeNumberMin,codeNumberMax,(short) 1, (short) 99);

        command.append(",");

        command.append(Code128code);

        if(!settingsMinMax.equals("")){
            command.append(":" + settingsMinMax);
        }

        if(true == isMultiLineMode){

            //複合バーコードモードの先頭文字指定
            if(!firstCharacterCode128.equals("") || !secondCharacterCode128.equals("")){

                if(true == settingsMinMax.equals("")){
                    command.append(":");
                }

                if(true == firstCharacterCode128.equals("") && !secondCharacterCode128.equals("")) {
                    //[どのような文字でもよい]
                    command.append(";?" + secondCharacterCode128);
                }else{
                    command.append(";" + firstCharacterCode128 + secondCharacterCode128);
                }
            }
        }

        return command.toString();
    }

    /**
     * 個別設定メソッド（GS1DataBar） R:
     * @param settings
     * @throws BarcodeException
     */
    private String setGS1DataBar(BarcodeScannerSettings settings)   throws BarcodeException{
        // Each enabled GS1 DataBar type becomes its own ',R:' segment, concatenated as
        // omnidirectional, then limited, then expanded. All three, with both stacked flags and
        // expanded lengths 1-99, give ',R:SS,R:L,R:E1-99S'. getGS1DataBar handles each of these
        // fields separately.
        String settings1 = "";
        String settings2 = "";
        String settings3 = "";

        //Databarの処理

        //GS1 Databar Omni directional (RSS-14)を使用
        if(true == settings.decode.symbologies.gs1DataBar.enabled) {
            settings1 = ",R:S";
            if(true == settings.decode.symbologies.gs1DataBar.stacked) {
                settings1 = settings1 + "S";
            }
        }

        //GS1 Databar Limited(RSS-Limited)を使用
        if(true == settings.decode.symbologies.gs1DataBarLimited.enabled) {
            settings2 = ",R:L";
        }

        //GS1 Databar Expanded(RSS-Expanded)を使用
        if(true == settings.decode.symbologies.gs1DataBarExpanded.enabled) {
            // Only the expanded type carries a length range, 1 to 99, and a bad range throws
            // INVALID_COMMAND. The stacked S comes after the range.
            settings3 = ",R:E"
                    + setMinValMaxVal(
                    settings.decode.symbologies.gs1DataBarExpanded.lengthMin,
                    settings.decode.symbologies.gs1DataBarExpanded.lengthMax,
                    (short) 1, (short) 99);
            if(true == settings.decode.symbologies.gs1DataBarExpanded.stacked) {
                settings3 = settings3 + "S";
            }

        }

        return (settings1 + settings2 + settings3);
    }

    /**
     * 個別設定メソッド（共通関数） 最小Numberと最大Numberを指定する
     * @param codeNumberMin
     * @param codeNumberMax
     * @param numMinLimit
     * @param numMaxLimit
     * @return
     * @throws BarcodeException
     */
    private String setMinValMaxVal(short codeNumberMin,
                                    short codeNumberMax,
                                    short numMinLimit,
                                    short numMaxLimit)  throws BarcodeException{

        // Formats a validated range as 'min-max' in decimal: (2, 99, 2, 99) gives '2-99' and (5,
        // 5, 1, 99) gives '5-5'. It never returns an empty string. A zero, a value outside the
        // limits, or min greater than max ends in INVALID_COMMAND.
        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        boolean minParamErr = false;
        boolean maxParamErr = false;

        // With min above max neither part is written, so (10, 3, 1, 99) throws. (0, 20, 1, 99)
        // also throws, because zero counts as not given.
        if(codeNumberMin <= codeNumberMax){
            if(codeNumberMin != 0
                    && codeNumberMin >= numMinLimit
                    && codeNumberMin <= numMaxLimit) {
                //最小枚数を指定する
                command.append(String.format("%d", codeNumberMin));
                minParamErr = true;
            }
            if(codeNumberMax != 0
                    && codeNumberMax >= numMinLimit
                    && codeNumberMax <= numMaxLimit){
                //最大枚数を指定する
                command.append(String.format("-%d", codeNumberMax));
                maxParamErr = true;
            }
        }

        // minParamErr and maxParamErr both have to be true, meaning both parts were written, for
        // the range to be returned.
        if((minParamErr == false)
                || maxParamErr == false){
            throw new BarcodeException(ErrorCode.INVALID_COMMAND);
        }

        return command.toString();
    }

    /**
     * 複合バーコードモードの設定
     * @param settings
     * @throws BarcodeException
     */
    private String multiLineSettings(BarcodeScannerSettings settings) throws BarcodeException{
        // Builds the multi-line part: ',&' followed by the 1st, 2nd and, when set, 3rd symbology
        // entries. Returns an empty string when multi-line mode is off. splitResponseReadMode
        // treats the field '&' as the start of these entries.
        String symbology1 = "";
        String symbology2 = "";
        String symbology3 = "";

        if(true == settings.decode.multiLineMode.enabled) {
            symbology1 = makeCommand(
                    settings.decode.multiLineMode.symbology1st.symbologyType,
                    settings.decode.multiLineMode.symbology1st.firstCharacter,
                    settings.decode.multiLineMode.symbology1st.secondCharacter,
                    settings.decode.multiLineMode.symbology1st.startStopCharacter,
                    settings.decode.multiLineMode.symbology1st.lengthMin,
                    settings.decode.multiLineMode.symbology1st.lengthMax,
                    settings.decode.multiLineMode.symbology1st.verifyCheckDigit);
            // An entry that makeCommand leaves empty, for example type NONE, is replaced by a
            // single comma, so the first two positions always exist. A 1st entry of Code 39 at
            // 1-20 with no filter or check digit, plus a NONE 2nd, gives ',&,M:1-20,'.
            if(true == symbology1.isEmpty()){
                symbology1 = ",";
            }

            symbology2 = makeCommand(
                    settings.decode.multiLineMode.symbology2nd.symbologyType,
                    settings.decode.multiLineMode.symbology2nd.firstCharacter,
                    settings.decode.multiLineMode.symbology2nd.secondCharacter,
                    settings.decode.multiLineMode.symbology2nd.startStopCharacter,
                    settings.decode.multiLineMode.symbology2nd.lengthMin,
                    settings.decode.multiLineMode.symbology2nd.lengthMax,
                    settings.decode.multiLineMode.symbology2nd.verifyCheckDigit);
            if(true == symbology2.isEmpty()){
                symbology2 = ",";
            }

            // The 3rd entry is added only when its type is not NONE. Unlike the first two, it gets
            // no placeholder when absent.
            if(false == (settings.decode.multiLineMode.symbology3rd.symbologyType).equals(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.NONE)){
                symbology3 = makeCommand(
                        settings.decode.multiLineMode.symbology3rd.symbologyType,
                        settings.decode.multiLineMode.symbology3rd.firstCharacter,
                        settings.decode.multiLineMode.symbology3rd.secondCharacter,
                        settings.decode.multiLineMode.symbology3rd.startStopCharacter,
                        settings.decode.multiLineMode.symbology3rd.lengthMin,
                        settings.decode.multiLineMode.symbology3rd.lengthMax,
                        settings.decode.multiLineMode.symbology3rd.verifyCheckDigit);
                if(true == symbology3.isEmpty()){
                    symbology3 = ",";
                }
            }

            return (",&" + symbology1 + symbology2 + symbology3);

        }else{
            return "";
        }
    }

    /**
     * シンボル種別に対応する識別子を返す
     * @param symbology
     * @return
     */
    private String getCode(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbology){
        //コード
        String identify = "";
        // Maps a multi-line symbology type to its segment identifier. All three EAN/UPC types
        // share ',A', and any type without a case, NONE included, gives an empty string.
        switch (symbology) {
            case EAN13UPCA: identify = ",A"; break;
            case EAN8: identify = ",A"; break;
            case UPCE: identify = ",A"; break;
            case INTERLEAVED2OF5: identify = ",I"; break;
            case STANDARD2OF5: identify = ",H"; break;
            case CODABAR: identify = ",N"; break;
            case CODE39: identify = ",M"; break;
            case CODE93: identify = ",L"; break;
            case CODE128: identify = ",K"; break;

            default: identify = "";
        }

        return  identify;
    }

    /**
     * コマンド作成
     * @param symbology
     * @param firstCharacter
     * @param secondCharacter
     * @param startStopCharacter
     * @param lengthMin
     * @param lengthMax
     * @param verifyCheckDigit
     * @return
     * @throws BarcodeException
     */
    private String makeCommand(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbology,
                               final String firstCharacter,
                               final String secondCharacter,
                               final String startStopCharacter,
                               short lengthMin,
                               short lengthMax,
                               final boolean verifyCheckDigit) throws BarcodeException{

        // Builds one multi-line entry by calling the shared builders in multi-line mode.
        // Leading-character filters are written, while the add-on S and STF start/stop characters
        // are not. A type without a case, such as NONE, yields an empty string.
        String tmpCommand = "";
        StringBuilder command = new StringBuilder(tmpCommand);

        switch (symbology) {
            case EAN13UPCA:
                command.append(",A:A");

                // EAN/UPC entries carry only the leading-character filter; all add-on flags are
                // passed as false.
                command.append(setEanUpc(true,firstCharacter,secondCharacter,
                        false,false,false
                ));
                break;

            case EAN8:
                command.append(",A:B");

                command.append(setEanUpc(true,firstCharacter,secondCharacter,
                        false,false,false
                ));
                break;

            case UPCE:
                command.append(",A:C");

                command.append(setEanUpc(true,firstCharacter,secondCharacter,
                        false,false,false
                ));
                break;

            case INTERLEAVED2OF5:
                //最小桁数未指定時は既定値
                short minItf = 2;
                // A zero minimum is replaced with the symbology's lowest allowed length: 2 for ITF
                // and STF, 3 for Codabar, 1 for Code 39, 93 and 128. lengthMax gets no such
                // default, so a zero maximum makes setMinValMaxVal throw INVALID_COMMAND and
                // setSettings fails.
                if(lengthMin != 0){
                    minItf = lengthMin;
                }

                command.append(setITF(true,minItf,lengthMax,
                        verifyCheckDigit,firstCharacter,secondCharacter
                ));
                break;

            case STANDARD2OF5:

                //最小桁数未指定時は既定値
                short minStf = 2;
                if(lengthMin != 0){
                    minStf = lengthMin;
                }

                // STF is given an empty start/stop character; since multi-line mode is on, the
                // builder would omit it anyway.
                command.append(setSTF(true,minStf,lengthMax,verifyCheckDigit,""));
                break;

            case CODABAR:

                //最小桁数未指定時は既定値
                short minCodabar = 3;
                if(lengthMin != 0){
                    minCodabar = lengthMin;
                }
                // Codabar keeps its start/stop characters in multi-line mode and gets no
                // leading-character filter, because its builder has no multi-line parameter.
                command.append(setCodabar(minCodabar,lengthMax,startStopCharacter,verifyCheckDigit));
                break;

            case CODE39:

                //最小桁数未指定時は既定値
                short minCode39 = 1;
                if(lengthMin != 0){
                    minCode39 = lengthMin;
                }
                command.append(setCode39(true,minCode39,lengthMax,
                        verifyCheckDigit,firstCharacter,secondCharacter
                ));
                break;

            case CODE93:

                //最小桁数未指定時は既定値
                short minCode93 = 1;
                if(lengthMin != 0){
                    minCode93 = lengthMin;
                }
                command.append(setCode93(true,minCode93,lengthMax,firstCharacter,secondCharacter));
                break;

            case CODE128:

                //最小桁数未指定時は既定値
                short minCode128 = 1;
                if(lengthMin != 0){
                    minCode128 = lengthMin;
                }
                command.append(setCode128(true,minCode128,lengthMax,firstCharacter,secondCharacter));
                break;

            default:break;
        }

        return command.toString();
    }

    /**
     * 設定メソッド（バーコードオプション設定） BAR_OPTION
     * @param settings
     * @throws BarcodeException
     */
    private void setSettingsOption(BarcodeScannerSettings settings) throws BarcodeException{
        // BAR_OPTION carries nine bit-flag bytes, one per symbology, in the order EAN-13, UPC-A,
        // EAN-8, UPC-E, Code 39, Codabar, ITF, STF, SQRC. splitResponseBarcodeOption reads them
        // back from field index 2. Each byte is written as two hex digits and uses at most its low
        // four bits, so the largest value is 0F.
        StringBuilder command = new StringBuilder("BAR_OPTION");

        byte readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.ean13.reportCheckDigit) readData += 0b00000001;
        // readData is reset after each append so that bits never carry into the next field.
        command.append(String.format(",%02X",readData));readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.upcA.reportCheckDigit) readData += 0b00000001;
        //UPC-Aのバーコードの先頭の0を出力する
        if(true == settings.editing.upcA.addLeadingZero) readData += 0b00000010;
        command.append(String.format(",%02X",readData));readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.ean8.reportCheckDigit) readData += 0b00000001;
        //EAN-13に変換する
        if(true == settings.editing.ean8.convertToEan13) readData += 0b00000010;
        command.append(String.format(",%02X",readData));readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.upcE.reportCheckDigit) readData += 0b00000001;
        //UPC-Eのバーコードの先頭の0を出力する
        if(true == settings.editing.upcE.addLeadingZero) readData += 0b00000010;
        //UPC-Aに変換する
        if(true == settings.editing.upcE.convertToUpcA) readData += 0b00000100;
        //UPC-A変換時に数字システム文字を出力する
        if(true == settings.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA) readData += 0b00001000;
        // For example, UPC-E with reportCheckDigit and convertToUpcA set adds 1 and 4, giving
        // ',05'.
        command.append(String.format(",%02X",readData));readData = 0;

        //コードチェックディジットの出力
        if(true == settings.editing.code39.reportCheckDigit) readData += 0b00000001;
        //先頭と終端に’*’を表示する
        if(true == settings.editing.code39.reportStartStopCharacter) readData += 0b00000010;
        command.append(String.format(",%02X",readData));readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.codabar.reportCheckDigit) readData += 0b00000001;
        //スタートコードとストップコードの出力
        if(true == settings.editing.codabar.reportStartStopCharacter) readData += 0b00000010;
        //大文字に変換する
        if(true == settings.editing.codabar.convertToUpperCase) readData += 0b00000100;
        // Codabar uses three bits: check digit 1, start/stop 2, upper case 4. All three together
        // give ',07'.
        command.append(String.format(",%02X",readData));readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.itf.reportCheckDigit) readData += 0b00000001;
        command.append(String.format(",%02X",readData));readData = 0;

        //チェックディジットの出力
        if(true == settings.editing.stf.reportCheckDigit) readData += 0b00000001;
        command.append(String.format(",%02X",readData));readData = 0;

        //SQRC キー・コードの出力
        if(settings.editing.sqrc.correctKeyDecode == BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.ONLY_PRIVATE_DATA) readData += 0b00000001;
        // Only ONLY_PRIVATE_DATA sets the SQRC bit; any other value writes ',00'. No reset follows
        // because nothing is appended after this field.
        command.append(String.format(",%02X",readData));

        if(sdkCommon.sendCommand(command.toString()) == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("BAR_OPTION");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }
    }

    /**
     * バーコード設定を取得する。<br>
     * <br>
     * 処理の流れ<br>
     * <br>
     * 1.バーコード基本設定取得コマンド（BAR_SETTING_GET）を送信する。[スキャナ←PC]<br>
     * 2.レスポンスを待つ。[スキャナ→PC]<br>
     * 3.bc読み取りモード取得コマンド（BAR_CODE_GET）を送信する。[スキャナ←PC]<br>
     * 4.レスポンスを待つ。[スキャナ→PC]<br>
     * 5.バーコードオプション設定取得コマンド（BAR_OPTION_GET）を送信する。[スキャナ←PC]<br>
     * 6.レスポンスを待つ。[スキャナ→PC]<br>
     * <br>
     * @return settings
     * @throws BarcodeException
     */
    public BarcodeScannerSettings getSettings() throws BarcodeException{
        // Starts from a newly constructed BarcodeScannerSettings, so anything a reply does not
        // mention keeps the constructor's value. The three GET exchanges fill it in place, and the
        // object is returned only if all three succeed.
        BarcodeScannerSettings settings = new BarcodeScannerSettings();

        // BAR_SETTING_GET, BAR_CODE_GET and BAR_OPTION_GET run in this order, each filling a
        // separate part of the object. A failure in one leaves the later ones unsent, and the
        // partly filled object is not returned.
        try{
            //Get Settings
            getSettingsBarcodeParams(settings);

            getSettingsReadMode(settings);

            getSettingsOption(settings);
        }catch (BarcodeException ex){
            // Same narrowing as openReader. INVALID_COMMAND is not among the codes passed here, so
            // it becomes UNKNOWN. Parsing errors such as NumberFormatException are not
            // BarcodeException and leave this method as they are.
            switch (ex.getErrorCode()){
                case COMMUNICATION_TIMEOUT: throw ex;
                case INVALID_STATUS: throw ex;
                case NOT_SUPPORT_COMMAND: throw ex;
                default: throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }

        return settings;
    }

    /**
     * 設定情報取得メソッド（バーコード基本設定） BAR_SETTING_GET
     * @param settings
     * @throws BarcodeException
     */
    private void getSettingsBarcodeParams(BarcodeScannerSettings settings) throws BarcodeException{

        // Sends BAR_SETTING_GET without parameters and checks the reply like every other exchange
        // before parsing it.
        if(sdkCommon.sendCommand("BAR_SETTING_GET") == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("BAR_SETTING_GET");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }

        // The raw reply text is parsed by field position.
        String res = resDto.responce;

        splitResponseBarcodeParams(res, settings);
    }

    /**
     * Response格納（バーコード基本設定）
     * @param res
     * @param settings
     */
    private void splitResponseBarcodeParams(final String res, BarcodeScannerSettings settings){
        //レスポンスを分割し、各設定に格納する
        //コマンド：BAR_SETTING_GET

        final String splitKey = ",";
        // Splits on commas. String.split drops trailing empty fields, so a short reply just ends
        // the loop early and leaves the remaining settings as they were.
        String[] splitRes = res.split(splitKey);

        String targetRes = "";
        // The field index alone selects the setting, mirroring the order setSettingsBarcodeParams
        // writes. Indices 0 and 1, and anything past 12, fall to the empty default.
        for(int i = 0;i < splitRes.length;i++){
            targetRes = splitRes[i];
            switch (i){
                //2:コードの読み取り間隔（同一バーコードのみ）
                case 2:
                    // Numeric fields are parsed as hex, the inverse of %02X on the way out: '0A'
                    // gives 10 and '12C' gives 300. A non-hex field throws NumberFormatException.
                    settings.decode.sameBarcodeIntervalTime = Short.parseShort(targetRes,16);
                    break;

                //3:反転印刷対応
                //00：反転印刷モード無効，01：自動反転対応，02：反転印刷のみ
                case 3:
                    // Codes outside 00 to 02 are only logged, and invertMode keeps its previous
                    // value. The same applies to the other enum fields below.
                    switch (targetRes){
                        case "00":settings.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.DISABLED;break;
                        case "01":settings.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.AUTO;    break;
                        case "02":settings.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.INVERSION_ONLY;    break;
                        default:
                            LogUtil.i("splitResponseBarcodeParams", "not support params");
                    }
                    break;

                //4:デコードレベル
                case 4:
                    settings.decode.decodeLevel = Short.parseShort(targetRes,16);
                    break;

                //5:インターリーブ2Of5最小桁数
                case 5:
                    settings.decode.lengthMinItfParam = Short.parseShort(targetRes,16);
                    break;

                //6:STF最小桁数
                case 6:
                    settings.decode.lengthMinStfParam = Short.parseShort(targetRes,16);
                    break;

                //7:Codabar最小桁数
                case 7:
                    settings.decode.lengthMinCodabarParam = Short.parseShort(targetRes,16);
                    break;

                //8:ポイントスキャンモード
                //00：無効，01：有効
                case 8:
                    switch (targetRes){
                        case "00":settings.decode.pointScanMode = BarcodeScannerSettings.Decode.PointScanMode.DISABLED;break;
                        case "01":settings.decode.pointScanMode = BarcodeScannerSettings.Decode.PointScanMode.ENABLED;    break;
                        default:
                            LogUtil.i("splitResponseBarcodeParams", "not support params");
                    }
                    break;

                //9:マーカの使用
                //00：NORMAL，01：AHEAD，02：OFF
                case 9:
                    switch (targetRes){
                        case "00":settings.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.NORMAL;break;
                        case "01":settings.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.AHEAD;    break;
                        case "02":settings.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.OFF;    break;
                        default:
                            LogUtil.i("splitResponseBarcodeParams", "not support params");
                    }
                    break;

                //10:ライトの使用
                //00：自動照明，01：常時点灯，02：照明機能無し
                case 10:
                    switch (targetRes){
                        case "00":settings.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.AUTO;break;
                        case "01":settings.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.ALWAYS_ON;    break;
                        case "02":settings.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.OFF;    break;
                        default:
                            LogUtil.i("splitResponseBarcodeParams", "not support params");
                    }
                    break;

                //11:逆読み取り対応
                //(01)：有効,(00)：無効
                case 11:
                    switch (targetRes){
                        case "00":settings.decode.reverseMode = BarcodeScannerSettings.Decode.ReverseMode.DISABLED;break;
                        case "01":settings.decode.reverseMode = BarcodeScannerSettings.Decode.ReverseMode.ENABLED;    break;
                        default:
                            LogUtil.i("splitResponseBarcodeParams", "not support params");
                    }
                    break;

                //12:鏡像読み取り対応
                //(01)：有効,(00)：無効
                case 12:
                    switch (targetRes){
                        case "00":settings.decode.mirrorReflection = BarcodeScannerSettings.Decode.MirrorReflection.DISABLED;break;
                        case "01":settings.decode.mirrorReflection = BarcodeScannerSettings.Decode.MirrorReflection.ENABLED;    break;
                        default:
                            LogUtil.i("splitResponseBarcodeParams", "not support params");
                    }
                    break;
                default:
            }
        }
    }

    /**
     * 設定情報取得メソッド（読み取りモードの設定）BAR_CODE_GET
     * @param settings
     * @throws BarcodeException
     */
    private void getSettingsReadMode(BarcodeScannerSettings settings) throws BarcodeException{

        // Sends BAR_CODE_GET and checks the reply before clearing and parsing.
        if(sdkCommon.sendCommand("BAR_CODE_GET") == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("BAR_CODE_GET");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }

        String res = resDto.responce;

        // Clearing first means any symbology not named in the reply ends up disabled instead of
        // keeping the constructor default. Only enabled flags are cleared. Lengths and version
        // ranges keep their values and serve as fallbacks for segments, such as a bare 'I', that
        // omit them.
        clearSymbologyEnabled(settings);
        splitResponseReadMode(res, settings);
    }

    /**
     * 各シンボルの有効設定を初期化します。
     * @param settings
     */
    private void clearSymbologyEnabled(BarcodeScannerSettings settings){
        // MSI, Plessey and Aztec are cleared here, but no segment parser sets them, so after
        // getSettings they are always false.
        settings.decode.symbologies.ean13upcA.enabled = false;
        settings.decode.symbologies.ean8.enabled = false;
        settings.decode.symbologies.upcE.enabled = false;

        settings.decode.symbologies.itf.enabled = false;
        settings.decode.symbologies.stf.enabled = false;
        settings.decode.symbologies.codabar.enabled = false;
        settings.decode.symbologies.code39.enabled = false;
        settings.decode.symbologies.code93.enabled = false;
        settings.decode.symbologies.code128.enabled = false;
        settings.decode.symbologies.msi.enabled = false;

        // Databar
        settings.decode.symbologies.gs1DataBar.enabled = false;
        settings.decode.symbologies.gs1DataBarLimited.enabled = false;
        settings.decode.symbologies.gs1DataBarExpanded.enabled = false;
        settings.decode.symbologies.gs1Composite.enabled = false;

        //QR
        settings.decode.symbologies.qrCode.enabled = false;
        settings.decode.symbologies.qrCode.model1.enabled = false;
        settings.decode.symbologies.qrCode.model2.enabled = false;
        settings.decode.symbologies.microQr.enabled = false;
        settings.decode.symbologies.sqrc.enabled = false;

        settings.decode.symbologies.iqrCode.enabled = false;
        settings.decode.symbologies.iqrCode.square.enabled = false;
        settings.decode.symbologies.iqrCode.rectangle.enabled = false;

        settings.decode.symbologies.dataMatrix.enabled = false;
        settings.decode.symbologies.dataMatrix.square.enabled = false;
        settings.decode.symbologies.dataMatrix.rectangle.enabled = false;

        settings.decode.symbologies.pdf417.enabled = false;
        settings.decode.symbologies.microPdf417.enabled = false;
        settings.decode.symbologies.maxiCode.enabled = false;
        settings.decode.symbologies.plessey.enabled = false;
        settings.decode.symbologies.aztec.enabled = false;
    }

    /**
     * Responseを分割します。（読み取りモードの設定）
     * 
     * @param res
     * @param settings
     */
    private void splitResponseReadMode(final String res, BarcodeScannerSettings settings){

        //レスポンスを分割し、各設定に格納する
        //コマンド：BAR_CODE_GET

        final String splitKey = ",";
        // The reply is read as comma fields. Index 2 is the trigger letter, and from index 3 on
        // each field is one symbology segment identified by its first character, as written by
        // setSettingsReadMode.
        String[] splitRes = res.split(splitKey);

        // Multi-line mode counts as enabled whenever the text '&,' appears anywhere in the reply,
        // matching the ',&' that multiLineSettings writes before its entries.
        settings.decode.multiLineMode.enabled = (res.indexOf("&,") >= 0) ? true: false;
        int multiLineStartSerial = -1;

        if(true == settings.decode.multiLineMode.enabled){
            // Finds the index of the first field that is exactly '&'. It stays -1 when multi-line
            // mode is off or no such field exists.
            for(int i = 3;i < splitRes.length; i++) {
                if(splitRes[i].equals("&")){
                    multiLineStartSerial = i;
                    break;
                }
            }
        }

        // The reply must have at least three fields, or this index throws. An unknown letter is
        // only logged, and the trigger mode keeps its previous value.
        String targetRes = splitRes[2];
        switch (targetRes){
             //リードモード
             //F：オート・オフ（Auto-off），M：モメンタリー（Momentary），
             //A：オルタネート（Alternate），C：コンティニューアス（Continuous），
             //R：トリガ・レリーズ（Trigger-release）
            case "F":settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.AUTO_OFF;break;
            case "M":settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.MOMENTARY;break;
            case "A":settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.ALTERNATE;break;
            case "C":settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.CONTINUOUS;break;
            case "R":settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.TRIGGER_RELEASE;break;
            default:
                LogUtil.i("splitResponseReadMode", "not support params");
        }

        // 0 means segments update the normal per-symbology settings. After '&' it becomes 1 and
        // then counts the multi-line slot, 1 to 3, that the next segment fills.
        short multiLineId = 0;

        for(int i = 3; i < splitRes.length; i++){
            //複合バーコードの開始位置
            if(0 <= multiLineStartSerial
                    && i >= multiLineStartSerial){
                // Fields before the '&' index skip this block. On the '&' field itself the marker
                // is cleared to -1, so the check does not run again.
                if('&' != splitRes[i].charAt(0)){
                    continue;
                }else{
                    multiLineStartSerial = -1;
                }
            }

            // Dispatches on the first character, so every field from index 3 on must be non-empty,
            // since charAt(0) is read. The boolean results of the parsers are ignored, so a
            // segment that fails to parse raises no error.
            switch (splitRes[i].charAt(0)){
                //A EAN/UPC
                case 'A':getEanUpc(multiLineId, splitRes[i], settings);break;
                //I:	インターリーブ2Of5
                case 'I':getITF(multiLineId, splitRes[i], settings);break;
                //H:	スタンダード2Of5
                case 'H':getSTF(multiLineId, splitRes[i], settings);break;
                //N:	Codabar
                case 'N':getCodabar(multiLineId, splitRes[i], settings);break;

                //M:	Code39
                case 'M':getCode39(multiLineId, splitRes[i], settings);break;
                //L:	Code93
                case 'L':getCode93(multiLineId, splitRes[i], settings);break;
                //K:	Code128
                case 'K':getCode128(multiLineId, splitRes[i], settings);break;
                //R:	GS1 Databar
                case 'R':getGS1DataBar(splitRes[i], settings);break;

                //&:	複合バーコード開始
                case '&': multiLineId = 1;break;

                //Q:	QR
                case 'Q':getQRcode(splitRes[i], settings);break;
                //G:	IQR
                case 'G':getIQRcode(splitRes[i], settings);break;
                //Z:	DataMatrix
                case 'Z':getDataMatrix(splitRes[i], settings);break;

                //Y:	PDF417
                case 'Y':getPDF417code(splitRes[i], settings);break;
                //X:	MaxiCode
                case 'X':getMaxiCode(splitRes[i], settings);break;

                //V:	GS1 Composite
                case 'V':getGs1Composite(splitRes[i], settings);break;
                default:
            }

            // Every non-'&' field after '&' advances the slot. For ',K:1-99,&,M:1-20,I:2-10', Code
            // 128 goes to the normal settings, Code 39 to slot 1 and ITF to slot 2. Symbologies
            // without a multi-line form, such as Q, still advance the count. A fourth entry gets
            // slot 4, which getMultiSettings rejects.
            if( 0 < multiLineId && '&' != splitRes[i].charAt(0)) multiLineId++;
        }
    }

    /**
     * 読み取りモードの設定-EAN/UPC
     * @param multiLineId
     * @param str
     * @param settings
     */
    private boolean getEanUpc(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses one 'A' segment. The bare forms enable all three EAN/UPC types at once, while the
        // 'A:A', 'A:B' and 'A:C' forms enable one type, optionally with a leading-character filter
        // and an add-on S. After '&' the result goes to a slot through getMultiSettings.
        // addOn2Digit and addOn5Digit stay false here, so parsed settings never report them.
        boolean addOn2Digit = false;    // ADD-ON2桁
        boolean addOn5Digit = false;    // ADD-ON5桁

        boolean addonSetting = false;

        String symbolType = "";             //A:EAN-13/UPC-A、B:EAN-8、C:UPC-E
        boolean symbolSetting = false;      //個別シンボルを設定する

        String firstCharacterEdpu = "";     //1文字
        String secondCharacterEdpu = "";    //2文字
        boolean frameFlastEdpu = false; //機能の有効、無効

        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbology =
                BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.NONE;

        switch (str){
            // No break here: 'A:S' sets the add-on flag and then runs the all-types handling of
            // 'A' and 'A:'.
            case "A:S":
                addonSetting = true;
            case "A":
            case "A:":
                //EAN/UPC全種別を有効にする
                getEanUpcSub("A", true, addonSetting, addOn2Digit, addOn5Digit, "", "", settings);
                getEanUpcSub("B", true, addonSetting, addOn2Digit, addOn5Digit, "", "", settings);
                getEanUpcSub("C", true, addonSetting, addOn2Digit, addOn5Digit, "", "", settings);
                // These bare forms write the settings of all three types even when multiLineId is
                // not 0. In that case the slot written further down gets type NONE, because
                // symbology was never set.
                frameFlastEdpu = true;
                break;
            // Single types follow the same pattern: the S form sets the add-on flag and falls into
            // the plain form, which records the type letter and its multi-line type.
            case "A:AS":
                addonSetting = true;
            case "A:A":
                frameFlastEdpu = true;
                symbolSetting = true;
                symbolType = "A";
                symbology = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
                break;
            case "A:BS":
                addonSetting = true;
            case "A:B":
                frameFlastEdpu = true;
                symbolSetting = true;
                symbolType = "B";
                symbology = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
                break;
            case "A:CS":
                addonSetting = true;
            case "A:C":
                frameFlastEdpu = true;
                symbolSetting = true;
                symbolType = "C";
                symbology = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
                break;

            // Every other 'A' field is a type or all-types form with a leading-character filter,
            // chosen by its first three characters. The field must therefore be at least three
            // characters long here.
            default:
                //"S"
                addonSetting = getAddOn(str);

                //頭文字(@@@)で判定する
                switch (str.substring(0,3)){
                    case "A:A":
                        symbology = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;

                        // For 'A:A49S', the tail '49S' gives the characters '4' and '9', the
                        // trailing S sets the add-on flag, and EAN-13/UPC-A ends up enabled with
                        // that filter. If getCountryFlag rejects the tail, frameFlastEdpu stays
                        // false, so nothing is written and false is returned.
                        String[] flagAEan13Upc = getCountryFlag(str.substring(3));
                        if(null != flagAEan13Upc[0]){
                            firstCharacterEdpu = flagAEan13Upc[0];
                            secondCharacterEdpu = flagAEan13Upc[1];
                            frameFlastEdpu = true;
                        }
                        addonSetting = getAddOn(str.substring(3));
                        symbolSetting = true;
                        symbolType = "A";
                        break;

                    case "A:B":
                        symbology = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;

                        String[] flagAEan8 = getCountryFlag(str.substring(3));
                        if(null != flagAEan8[0]){
                            firstCharacterEdpu = flagAEan8[0];
                            secondCharacterEdpu = flagAEan8[1];
                            frameFlastEdpu = true;
                        }
                        addonSetting = getAddOn(str.substring(3));
                        symbolSetting = true;
                        symbolType = "B";
                        break;

                    case "A:C":
                        symbology = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;

                        String[] flagAUpc = getCountryFlag(str.substring(3));
                        if(null != flagAUpc[0]){
                            firstCharacterEdpu = flagAUpc[0];
                            secondCharacterEdpu = flagAUpc[1];
                            frameFlastEdpu = true;
                        }
                        addonSetting = getAddOn(str.substring(3));
                        symbolSetting = true;
                        symbolType = "C";
                        break;

                    default:
                        // Forms such as 'A:49' apply one filter to all three types. They have no
                        // multi-line equivalent, so they are rejected after '&'.
                        if(multiLineId != 0){
                            return false;
                        }

                        // The tail here starts right after 'A:', so 'A:49S' gives '4', '9' and the
                        // add-on flag, written to all three types.
                        String[] flagAll = getCountryFlag(str.substring(2));
                        if(flagAll[0] != null){
                            firstCharacterEdpu = flagAll[0];
                            secondCharacterEdpu = flagAll[1];
                            frameFlastEdpu = true;
                        }

                        addonSetting = getAddOn(str.substring(2));

                        if(frameFlastEdpu == true){
                            getEanUpcSub("A",frameFlastEdpu, addonSetting, addOn2Digit, addOn5Digit,firstCharacterEdpu,secondCharacterEdpu,settings);
                            getEanUpcSub("B",frameFlastEdpu, addonSetting, addOn2Digit, addOn5Digit,firstCharacterEdpu,secondCharacterEdpu,settings);
                            getEanUpcSub("C",frameFlastEdpu, addonSetting, addOn2Digit, addOn5Digit,firstCharacterEdpu,secondCharacterEdpu,settings);
                        }

                        return frameFlastEdpu;
                }
                break;
        }

        // Reached by the exact forms and the single-type filter forms; a rejected filter stops
        // here with false.
        if(frameFlastEdpu == false) return frameFlastEdpu;

        // Outside multi-line mode only the single-type forms still need writing, since the
        // all-types forms were written inside the switch. In multi-line mode the parsed type and
        // filter go to the slot with no lengths or check digit.
        if(multiLineId == 0){
            if(true == symbolSetting){
                getEanUpcSub(
                        symbolType, true, addonSetting, addOn2Digit, addOn5Digit,firstCharacterEdpu,secondCharacterEdpu,settings);
            }
        }else{
            frameFlastEdpu = getMultiSettings(multiLineId, symbology, firstCharacterEdpu,secondCharacterEdpu,"",
                    (short) 0, (short) 0, false, settings);
        }

        return frameFlastEdpu;
    }

    /**
     * 先頭文字指定を取得する
     * @param str
     * @return
     */
    private String[] getCountryFlag(final String str){
        // Reads a leading-character filter plus an optional trailing S. Returns [first, second],
        // where second may be empty, or [null, null] when the text does not fit; callers test
        // element 0 for null.
        String[] countryFlag = new String[2];
        //Nullで初期化
        countryFlag[0] = null;
        countryFlag[1] = null;

        //"?","0"..."9"
        Map<String, String> countryFlagBefore = new HashMap<String, String>(){
            {
                // Keys and values are the same, and only values are tested, so this is the set of
                // '?' and the digits 0 to 9.
                put("?","?");
                put("0","0");
                put("1","1");
                put("2","2");
                put("3","3");
                put("4","4");
                put("5","5");
                put("6","6");
                put("7","7");
                put("8","8");
                put("9","9");
            }
        };

        // The argument must be non-empty, since its first character is read before any length
        // check.
        String tempStrBefore = String.valueOf(str.charAt(0));
        String tempStrAfter = "";
        boolean checker = true;

        // Accepted forms: one character ('4' gives ['4','']); two characters, where a second S
        // means add-on ('4S' gives ['4','']) and any other second character must also be a digit
        // or '?' ('?5' gives ['?','5']); and three characters ending in S ('49S' gives ['4','9']).
        // Other lengths are rejected.
        switch (str.length()){
            case 1:
                if(countryFlagBefore.containsValue(tempStrBefore)){

                }else{
                    checker = false;
                }
                break;
            // A three-character tail without a final S is rejected. Otherwise it falls into the
            // two-character check, which looks only at the first two characters.
            case 3:
                if(!str.endsWith("S")){
                    checker = false;
                    break;
                }
            case 2:
                if(true != String.valueOf(str.charAt(1)).equals("S")) {
                    tempStrAfter = String.valueOf(str.charAt(1));
                    if(countryFlagBefore.containsValue(tempStrAfter)){

                    }else{
                        checker = false;
                    }
                }
                break;

            default:
                checker = false;
        }

        // The first character is validated last for every accepted length, so 'X5' fails here even
        // though its second character passed.
        if(checker == true){
            if(countryFlagBefore.containsValue(tempStrBefore)){
                countryFlag[0] = tempStrBefore;
                countryFlag[1] = tempStrAfter;
            }
        }

        return countryFlag;
    }

    /**
     * アドオン
     * @param str
     * @return
     */
    private boolean getAddOn(final String str){
        //"A:****S"
        return str.endsWith("S")  ? true : false;
    }
    /**
     * Writes one EAN/UPC type's parsed values, 'A' for EAN-13/UPC-A, 'B' for EAN-8 and 'C' for
     * UPC-E, overwriting all six fields, so an empty filter clears any earlier one. Any other type
     * writes nothing and returns false; the callers ignore the result.
     */
    private boolean getEanUpcSub(final String type, final boolean frameFlast,final boolean addonSetting,
                                 final boolean addOn2Digit, final boolean addOn5Digit,
                                 final String firstCharacterEdpu, final String secondCharacterEdpu,BarcodeScannerSettings settings){
        switch (type){

            case "A":
                settings.decode.symbologies.ean13upcA.enabled = frameFlast;
                settings.decode.symbologies.ean13upcA.addOn.enabled = addonSetting;
                settings.decode.symbologies.ean13upcA.addOn.addOn2Digit = addOn2Digit;
                settings.decode.symbologies.ean13upcA.addOn.addOn5Digit = addOn5Digit;

                settings.decode.symbologies.ean13upcA.firstCharacter = firstCharacterEdpu;
                settings.decode.symbologies.ean13upcA.secondCharacter = secondCharacterEdpu;
                break;
            case "B":
                settings.decode.symbologies.ean8.enabled = frameFlast;
                settings.decode.symbologies.ean8.addOn.enabled = addonSetting;
                settings.decode.symbologies.ean8.addOn.addOn2Digit = addOn2Digit;
                settings.decode.symbologies.ean8.addOn.addOn5Digit = addOn5Digit;

                settings.decode.symbologies.ean8.firstCharacter = firstCharacterEdpu;
                settings.decode.symbologies.ean8.secondCharacter = secondCharacterEdpu;
                break;
            case "C":
                settings.decode.symbologies.upcE.enabled = frameFlast;
                settings.decode.symbologies.upcE.addOn.enabled = addonSetting;
                settings.decode.symbologies.upcE.addOn.addOn2Digit = addOn2Digit;
                settings.decode.symbologies.upcE.addOn.addOn5Digit = addOn5Digit;

                settings.decode.symbologies.upcE.firstCharacter = firstCharacterEdpu;
                settings.decode.symbologies.upcE.secondCharacter = secondCharacterEdpu;
                break;
            default:return false;
        }

        return true;
    }

    /**
     * 読み取りモードの設定-INTERLEAVED2OF5
     * @param str
     * @param settings
     */
    private boolean getITF(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses an 'I' segment. Values start from the current ITF settings, so forms that omit
        // the range or check digit keep what is already there. Outside multi-line mode a valid
        // segment updates the ITF settings; inside, it fills a slot.
        short minITF = settings.decode.symbologies.itf.lengthMin;     // 最小桁数
        short maxITF = settings.decode.symbologies.itf.lengthMax;     // 最大桁数
        boolean checkDigit = settings.decode.symbologies.itf.verifyCheckDigit;   // 有効判定

        String firstCharacterITF = "";  //1文字目
        String secondCharacterITF = ""; //2文字目

        boolean minMaxCheck = false;     //最小、最大設定の判定を行う

        boolean combineValidity = false; //有効無効判定

        //デフォルトパターン
        if( true == str.equals("I")
                || true == str.equals("I:")){
            // 'I' and 'I:' enable ITF and leave the current range and check-digit flag unchanged.
            minMaxCheck = true;
            combineValidity = true;
        //CheckDigitのみ有効パターン
        }else if(true == str.equals("I:C")){
            // 'I:C' only switches verification on and keeps the range.
            minMaxCheck = true;
            checkDigit = true;
            combineValidity = true;
        }else {
            //最小最大を処理する
            final String key_itf_1 = "I:";

            // The field needs at least two characters here. Any C in it, wherever it stands, sets
            // verification on.
            if (true == str.substring(0, 2).equals(key_itf_1)) {
                //CheckDigitを有効にする
                if(str.indexOf("C") >= 0){
                    checkDigit = true;
                }

                //minMaxCheck は、複合バーコードモードの場合を排除する
                //I:;
                //I:C;
                if(multiLineId > 0
                        && (    true == str.substring(0, 3).equals(key_itf_1 + ";")
                        ||      true == str.substring(0, 4).equals(key_itf_1 + "C;"))
                    )
                {
                    // After '&', forms starting with 'I:;' or 'I:C;' carry no range and keep the
                    // current one.
                    minMaxCheck = true;
                }else{
                    //minMaxCheckを判定する
                    minITF = getMinVal(str.substring(2), settings.decode.symbologies.itf.lengthMin);
                    // For 'I:4-20C', getMinVal reads '4' and stops at '-', giving 4. getMaxVal
                    // reads the two characters after '-', giving 20, and the C sets verification.
                    maxITF = getMaxVal(str.substring(2), "-", settings.decode.symbologies.itf.lengthMax);

                    // Both ends must lie in 2 to 99, and min may not exceed max. Min 1 or max 100
                    // leaves minMaxCheck false, and nothing is written.
                    if (minITF >= 2 && minITF <= 99) {
                        minMaxCheck = true;
                    }
                    if (maxITF >= 2 && maxITF <= 99) {
                    } else {
                        minMaxCheck = false;
                    }
                    if(minITF > maxITF){
                        minMaxCheck = false;
                    }
                }

                //combineValidityを判定する (minMaxCheck判定後に)
                if (multiLineId > 0) {
                    String tempStrBefore;
                    String tempStrAfter;

                    // For 'I:2-20C;?5' the part after ';' is '?5'. One character fills only the
                    // first filter character, two fill both, an empty part means no filter, and a
                    // longer part rejects the segment.
                    String[] spStr = str.split(";");

                    //;**　複合
                    if(spStr.length > 1){

                        switch (spStr[1].length()){
                            case 1:
                                tempStrBefore = spStr[1].substring(0,1);
                                firstCharacterITF = tempStrBefore;
                                combineValidity = minMaxCheck;
                                break;
                            case 2:
                                tempStrBefore = spStr[1].substring(0,1);
                                tempStrAfter  = spStr[1].substring(1);
                                firstCharacterITF = tempStrBefore;
                                secondCharacterITF = tempStrAfter;

                                combineValidity = minMaxCheck;
                                break;
                            case 0:
                                combineValidity = minMaxCheck;
                                break;
                            default:combineValidity = false;
                        }

                    }else {
                        combineValidity = minMaxCheck;
                    }
                }else if(multiLineId != 0 || str.indexOf(";") < 0){
                    //単独設定で";"を含む場合は無効
                    combineValidity = minMaxCheck;
                }

            } else {
                //条件指定なし
                minMaxCheck = false;
            }
        }

        // Only a fully valid segment is written. At multiLineId 0 it goes to the ITF settings,
        // otherwise to the slot, where a slot number outside 1 to 3 turns the result false.
        if(true == combineValidity){
            if(multiLineId == 0) {
                //基本設定
                settings.decode.symbologies.itf.enabled = combineValidity;              //有効無効
                settings.decode.symbologies.itf.lengthMin = minITF;                     //最小ITF
                settings.decode.symbologies.itf.lengthMax = maxITF;                     //最大ITF

                settings.decode.symbologies.itf.verifyCheckDigit = checkDigit;
            }else{
                //複合バーコード
                combineValidity = getMultiSettings(
                        multiLineId,
                        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.INTERLEAVED2OF5,
                        firstCharacterITF,
                        secondCharacterITF,
                        "",
                        minITF,
                        maxITF,
                        checkDigit,
                        settings
                );
            }
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-STANDARD2OF5
     * @param str
     * @param settings
     */
    private boolean getSTF(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses an 'H' segment. The start/stop character is taken from the field's final letter,
        // S or N, or else kept from the current settings, and it is written only when the segment
        // is valid.
        short minSTF = settings.decode.symbologies.stf.lengthMin;   // 最小桁数
        short maxSTF = settings.decode.symbologies.stf.lengthMax;   // 最大桁数
        boolean checkDigit = settings.decode.symbologies.stf.verifyCheckDigit;      // 有効判定
        String character = settings.decode.symbologies.stf.startStopCharacter;      // スタートコード/ストップコード

        // 'H:2-10CN' ends in N, so N is the start/stop character; 'H:2-10' keeps the current one.
        String charact = "S";
        if(!str.endsWith("S")){
            if(str.endsWith("N")){
                charact = "N";
            }else{
                charact = character;
            }
        }

        boolean minMaxCheck = false;// 最小、最大設定の判定を行う

        boolean combineValidity = false;

        //デフォルトパターン
        if( true == str.equals("H")
                || true == str.equals("H:") ){
            minMaxCheck = true;
            combineValidity = true;
        }else {

            //CheckDigitのみ有効パターン
            if (true == str.equals("H:C" + charact)) {
                // 'H:C' followed by the start/stop character only switches verification on, while
                // 'H:' followed by it keeps both range and flag. With start/stop S these forms are
                // 'H:CS' and 'H:S'.
                minMaxCheck = true;
                checkDigit = true;
                combineValidity = true;
            }else if(true == (str.equals("H:" + charact))){
                // スキップ
                minMaxCheck = true;
                combineValidity = true;
            }else{
                //最小最大を処理する
                final String key_itf_1 = "H:";
                // Any C sets verification. For 'H:2-10CN', getMinVal gives 2 and getMaxVal reads
                // '10' after '-'; both must lie in 2 to 99, with min not above max. A field not
                // starting with 'H:' is rejected.
                if (true == str.substring(0, 2).equals(key_itf_1)) {
                    if (str.indexOf("C") >= 0) {
                        checkDigit = true;
                    }

                    minSTF = getMinVal(str.substring(2), settings.decode.symbologies.stf.lengthMin);
                    maxSTF = getMaxVal(str.substring(2), "-", settings.decode.symbologies.stf.lengthMax);

                    if (minSTF >= 2 && minSTF <= 99) {
                        minMaxCheck = true;
                    }
                    if (maxSTF >= 2 && maxSTF <= 99) {
                    } else {
                        minMaxCheck = false;
                    }
                    if(minSTF <= maxSTF){
                    } else {
                        minMaxCheck = false;
                    }
                } else {
                    //条件指定なし
                    minMaxCheck = false;
                }

                combineValidity = minMaxCheck;

            }
        }

        // In multi-line mode the slot gets empty leading characters, since STF has no filter
        // there, together with the start/stop character from the tail.
        if(true == combineValidity){
            if(multiLineId == 0){
                settings.decode.symbologies.stf.enabled = combineValidity;         //有効無効
                settings.decode.symbologies.stf.lengthMin = minSTF;                //最小STF
                settings.decode.symbologies.stf.lengthMax = maxSTF;                //最大STF

                settings.decode.symbologies.stf.verifyCheckDigit = checkDigit;
                settings.decode.symbologies.stf.startStopCharacter = charact;       //スタートコード/ストップコード

            }else{
                combineValidity = getMultiSettings(
                        multiLineId,
                        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.STANDARD2OF5,
                        "",
                        "",
                        charact,
                        minSTF,
                        maxSTF,
                        checkDigit,
                        settings
                );
            }
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-CODABAR
     * @param str
     * @param settings
     */
    private boolean getCodabar(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses an 'N' segment. Lengths must lie in 3 to 99. The tail after the range holds
        // optional start/stop characters and a check-digit C, and the two have to be told apart
        // because C is itself a start/stop character.
        short minCodabar = settings.decode.symbologies.codabar.lengthMin;         // 最小桁数
        short maxCodabar = settings.decode.symbologies.codabar.lengthMax;         // 最大桁数
        boolean checkDigit = settings.decode.symbologies.codabar.verifyCheckDigit;            // 有効判定
        String character = settings.decode.symbologies.codabar.startStopCharacter;            // スタートコード/ストップコード

        //小文字、大文字
        Map<String, String> stKey = new HashMap<String, String>(){
            {
                // Keys equal values and only values are tested, so this is the set of characters
                // accepted as start/stop characters: '?', A to D and a to d.
                put("?","?");
                put("A","A");
                put("B","B");
                put("C","C");
                put("D","D");
                put("a","a");
                put("b","b");
                put("c","c");
                put("d","d");
            }
        };

        boolean minMaxCheck = false;// 最小、最大設定の判定を行う

        boolean combineValidity = false;

        //デフォルトパターン
        if( true == str.equals("N")
                || true == str.equals("N:") ){
            minMaxCheck = true;
            combineValidity = true;
        }else {

            //CheckDigitのみ有効パターン
            if (true == str.equals("N:C")) {
                minMaxCheck = true;
                checkDigit = true;
                combineValidity = true;
            }else{
                //最小最大を処理する
                final String key_itf_1 = "N:";
                if (true == str.substring(0, 2).equals(key_itf_1)) {
                    // 末尾の文字でスタート/ストップコードとチェックディジットを判定する
                    character = "";
                    // A final C counts as a check digit when the two characters before it are both
                    // start/stop characters ('N:3-20abC' gives 'ab' with verification on), or when
                    // the one before it is not one ('N:3-20C' gives no characters with
                    // verification on). When only the character just before it is a start/stop
                    // character, the last two are read as the pair: 'N:3-20bC' gives 'bC' with
                    // verification off.
                    if (str.endsWith("C")) {//Cで終わる
                        if (stKey.containsValue(str.substring(str.length() - 2, str.length() - 1))) {
                            if (true == stKey.containsValue(str.substring(str.length() - 3, str.length() - 2))) {
                                character = str.substring(str.length() - 3, str.length() - 1);
                                checkDigit = true;
                            } else {
                                character = str.substring(str.length() - 2);
                                checkDigit = false;
                            }
                        } else {
                            //情報なし
                            checkDigit = true;
                        }
                    } else {
                        // Without a final C, a start/stop last character makes the last two
                        // characters the pair, so 'N:3-20ab' gives 'ab'. Otherwise no characters
                        // are kept. Verification is off either way.
                        if (stKey.containsValue(str.substring(str.length() - 1))) {
                            character = str.substring(str.length() - 2);
                        }
                        checkDigit = false;
                    }

                    // For 'N:3-20abC', getMinVal gives 3 and getMaxVal reads '20'. The trailing
                    // letters do not affect either, since each reads at most two characters and
                    // keeps only leading digits.
                    minCodabar = getMinVal(str.substring(2), settings.decode.symbologies.codabar.lengthMin);
                    maxCodabar = getMaxVal(str.substring(2), "-", settings.decode.symbologies.codabar.lengthMax);

                    if (minCodabar >= 3 && minCodabar <= 99) {
                        minMaxCheck = true;
                    }
                    if (maxCodabar >= 3 && maxCodabar <= 99) {
                    } else {
                        minMaxCheck = false;
                    }
                    if(minCodabar > maxCodabar){
                        minMaxCheck = false;
                    }
                } else {
                    //条件指定なし
                    minMaxCheck = false;
                }

                combineValidity = minMaxCheck;
            }
        }

        // A valid segment overwrites the start/stop characters too, so a plain range such as
        // 'N:3-20' stores an empty value. 'N' and 'N:C' keep the current characters.
        if(true == combineValidity) {
            if (multiLineId == 0) {
                settings.decode.symbologies.codabar.enabled = combineValidity;          //有効無効
                settings.decode.symbologies.codabar.lengthMin = minCodabar;                 //最小Codabar
                settings.decode.symbologies.codabar.lengthMax = maxCodabar;                 //最大Codabar

                settings.decode.symbologies.codabar.verifyCheckDigit = checkDigit;
                settings.decode.symbologies.codabar.startStopCharacter = character;    //スタートコード＆ストップコード
            } else {
                combineValidity = getMultiSettings(
                        multiLineId,
                        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODABAR,
                        "",
                        "",
                        character,
                        minCodabar,
                        maxCodabar,
                        checkDigit,
                        settings
                );
            }
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-CODE39
     * @param str
     * @param settings
     */
    private boolean getCode39(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses an 'M' segment with the same rules as getITF, except that lengths may run from 1
        // to 99.
        short minC39 = settings.decode.symbologies.code39.lengthMin;    // 最小桁数
        short maxC39 = settings.decode.symbologies.code39.lengthMax;    // 最大桁数
        boolean checkDigit = settings.decode.symbologies.code39.verifyCheckDigit;   // 有効判定

        String firstCharacterC39 = "";  //1文字目
        String secondCharacterC39 = ""; //2文字目

        boolean minMaxCheck = false;    //最小、最大設定の判定を行う

        boolean combineValidity = false;

        //デフォルトパターン
        if( true == str.equals("M")
                || true == str.equals("M:") ){
            minMaxCheck = true;
            combineValidity = true;
        }else{

            //CheckDigitのみ有効パターン
            if( true == str.equals("M:C")){
                minMaxCheck = true;
                checkDigit = true;
                combineValidity =  true;
            }else{

                //最小最大を処理する
                final String key_itf_1 = "M:";
                // Any C sets verification. After '&', 'M:;' and 'M:C;' keep the current range;
                // every other form must carry a valid range such as 'M:1-30'.
                if( true == str.substring(0,2).equals(key_itf_1) ){
                    //CheckDigitを有効にする
                    if(str.indexOf("C") >= 0){
                        checkDigit = true;
                    }

                    //minMaxCheck は、複合バーコードモードの場合を排除する
                    //M:;
                    //M:C;
                    if(multiLineId > 0
                            && (    true == str.substring(0, 3).equals(key_itf_1 + ";")
                            ||      true == str.substring(0, 4).equals(key_itf_1 + "C;"))
                            )
                    {
                        minMaxCheck = true;
                    }else{
                        //minMaxCheckを判定する
                        minC39 = getMinVal(str.substring(2), settings.decode.symbologies.code39.lengthMin);
                        maxC39 = getMaxVal(str.substring(2), "-", settings.decode.symbologies.code39.lengthMax);

                        if (minC39 >= 1 && minC39 <= 99) {
                            minMaxCheck = true;
                        }
                        if (maxC39 >= 1 && maxC39 <= 99) {
                        } else {
                            minMaxCheck = false;
                        }
                        if(minC39 > maxC39){
                            minMaxCheck = false;
                        }
                    }

                    //combineValidityを判定する (minMaxCheck判定後に)
                    if (multiLineId > 0) {
                        String tempStrBefore;
                        String tempStrAfter;

                        String[] spStr = str.split(";");

                        //;**　複合
                        if(spStr.length > 1){
                            switch (spStr[1].length()){
                                case 1:
                                    tempStrBefore = spStr[1].substring(0,1);
                                    firstCharacterC39 = tempStrBefore;
                                    combineValidity = minMaxCheck;
                                    break;
                                case 2:
                                    tempStrBefore = spStr[1].substring(0,1);
                                    tempStrAfter  = spStr[1].substring(1);
                                    firstCharacterC39 = tempStrBefore;
                                    secondCharacterC39 = tempStrAfter;

                                    combineValidity = minMaxCheck;
                                    break;
                                case 0:
                                    combineValidity = minMaxCheck;
                                    break;
                                default:combineValidity = false;
                            }
                        }else {
                            combineValidity = minMaxCheck;
                        }
                    }else if(multiLineId != 0 || str.indexOf(";") < 0){
                        //単独設定で";"を含む場合は無効
                        combineValidity = minMaxCheck;
                    }
                }
            }
        }

        // Writes the Code 39 settings or, after '&', the slot with the parsed filter characters;
        // 'M:1-30;3' gives '3' and ''.
        if(true == combineValidity){
            if(multiLineId == 0){
                //基本設定
                settings.decode.symbologies.code39.enabled = combineValidity;              //有効無効
                settings.decode.symbologies.code39.lengthMin = minC39;                     //最小C39
                settings.decode.symbologies.code39.lengthMax = maxC39;                     //最大C39

                settings.decode.symbologies.code39.verifyCheckDigit = checkDigit;

            }else{
                combineValidity = getMultiSettings(
                        multiLineId,
                        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE39,
                        firstCharacterC39,
                        secondCharacterC39,
                        "",
                        minC39,
                        maxC39,
                        checkDigit,
                        settings
                );
            }
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-CODE93
     * @param str
     * @param settings
     */
    private boolean getCode93(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses an 'L' segment like getCode39, with lengths 1 to 99 but no check digit. Any form
        // other than 'L' and 'L:' must carry a range, since there is no form like 'L:;' that skips
        // it.
        short minC93 = settings.decode.symbologies.code93.lengthMin;    // 最小桁数
        short maxC93 = settings.decode.symbologies.code93.lengthMax;    // 最大桁数

        String firstCharacterC93 = "";  //1文字目
        String secondCharacterC93 = ""; //2文字目

        boolean minMaxCheck = false;    // 最小、最大設定の判定を行う

        boolean combineValidity = false;

        //デフォルトパターン
        if( true == str.equals("L")
                || true == str.equals("L:") ){
            minMaxCheck = true;
            combineValidity = true;
        }else{

            //最小最大を処理する
            final String key_itf_1 = "L:";
            // For 'L:1-99;?2' after '&', the range is 1 to 99 and the filter part '?2' gives '?'
            // and '2'.
            if( true == str.substring(0,2).equals(key_itf_1) ){

                minC93 = getMinVal(str.substring(2), settings.decode.symbologies.code93.lengthMin);
                maxC93 = getMaxVal(str.substring(2), "-", settings.decode.symbologies.code93.lengthMax);

                if(minC93 >= 1 && minC93 <= 99){
                    minMaxCheck = true;
                }
                if(maxC93 >= 1 && maxC93 <= 99){
                }else{
                    minMaxCheck = false;
                }
                if(minC93 <= maxC93){
                }else{
                    minMaxCheck = false;
                }

                //combineValidityを判定する (minMaxCheck判定後に)
                if (multiLineId > 0) {
                    String tempStrBefore;
                    String tempStrAfter;

                    String[] spStr = str.split(";");

                    //;**　複合
                    if(spStr.length > 1){

                        switch (spStr[1].length()){
                            case 1:
                                tempStrBefore = spStr[1].substring(0,1);
                                firstCharacterC93 = tempStrBefore;
                                combineValidity = minMaxCheck;
                                break;
                            case 2:
                                tempStrBefore = spStr[1].substring(0,1);
                                tempStrAfter  = spStr[1].substring(1);
                                firstCharacterC93 = tempStrBefore;
                                secondCharacterC93 = tempStrAfter;

                                combineValidity = minMaxCheck;
                                break;
                            case 0:
                                combineValidity = minMaxCheck;
                                break;
                            default:combineValidity = false;
                        }

                    }else {
                        combineValidity = minMaxCheck;
                    }
                }else if(multiLineId != 0 || str.indexOf(";") < 0){
                    //単独設定で";"を含む場合は無効
                    combineValidity = minMaxCheck;
                }

            } else {
                //条件指定なし
                combineValidity = false;
            }
        }

        // The slot is written with verification false, since Code 93 has none.
        if(true == combineValidity){
            if(multiLineId == 0){
                //基本設定
                settings.decode.symbologies.code93.enabled = combineValidity;             //有効無効
                settings.decode.symbologies.code93.lengthMin = minC93;                    //最小C93
                settings.decode.symbologies.code93.lengthMax = maxC93;                    //最大C93
            }else{
                combineValidity = getMultiSettings(
                        multiLineId,
                        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE93,
                        firstCharacterC93,
                        secondCharacterC93,
                        "",
                        minC93,
                        maxC93,
                        false,
                        settings
                );
            }
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-CODE128
     * @param str
     * @param settings
     */
    private boolean getCode128(final short multiLineId, final String str, BarcodeScannerSettings settings){
        // Parses a 'K' segment with the same rules as getCode93: lengths 1 to 99 and no check
        // digit.
        short minC128 = settings.decode.symbologies.code128.lengthMin;      // 最小桁数
        short maxC128 = settings.decode.symbologies.code128.lengthMax;      // 最大桁数

        String firstCharacterC128 = "";  //1文字目
        String secondCharacterC128 = ""; //2文字目

        boolean minMaxCheck = false;    // 最小、最大設定の判定を行う

        boolean combineValidity = false;

        //デフォルトパターン
        if( true == str.equals("K")
                || true == str.equals("K:") ){
            minMaxCheck = true;
            combineValidity = true;
        }else{

            //最小最大を処理する
            final String key_itf_1 = "K:";
            if( true == str.substring(0,2).equals(key_itf_1) ){

                minC128 = getMinVal(str.substring(2), settings.decode.symbologies.code128.lengthMin);
                maxC128 = getMaxVal(str.substring(2), "-", settings.decode.symbologies.code128.lengthMax);

                if(minC128 >= 1 && minC128 <= 99){
                    minMaxCheck = true;
                }
                if(maxC128 >= 1 && maxC128 <= 99){
                }else{
                    minMaxCheck = false;
                }
                if(minC128 <= maxC128){
                }else{
                    minMaxCheck = false;
                }

                //combineValidityを判定する (minMaxCheck判定後に)
                if (multiLineId > 0) {
                    String tempStrBefore;
                    String tempStrAfter;

                    String[] spStr = str.split(";");

                    //;**　複合
                    if(spStr.length > 1){

                        switch (spStr[1].length()){
                            case 1:
                                tempStrBefore = spStr[1].substring(0,1);
                                firstCharacterC128 = tempStrBefore;
                                combineValidity = minMaxCheck;
                                break;
                            case 2:
                                tempStrBefore = spStr[1].substring(0,1);
                                tempStrAfter  = spStr[1].substring(1);
                                firstCharacterC128 = tempStrBefore;
                                secondCharacterC128 = tempStrAfter;

                                combineValidity = minMaxCheck;
                                break;
                            case 0:
                                combineValidity = minMaxCheck;
                                break;
                            default:combineValidity = false;
                        }

                    }else {
                        combineValidity = minMaxCheck;
                    }
                }else if(multiLineId != 0 || str.indexOf(";") < 0){
                    //単独設定で";"を含む場合は無効
                    combineValidity = minMaxCheck;
                }

            } else {
                //条件指定なし
                combineValidity = false;
            }
        }

        // Writes the Code 128 settings or the slot. A field such as 'K:0-99' fails the range check
        // and changes nothing.
        if(true == combineValidity) {
            if (multiLineId == 0) {
                //基本設定
                settings.decode.symbologies.code128.enabled = combineValidity;           //有効無効
                settings.decode.symbologies.code128.lengthMin = minC128;                 //最小C128
                settings.decode.symbologies.code128.lengthMax = maxC128;                   //最大C128

            } else {
                combineValidity = getMultiSettings(
                        multiLineId,
                        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE128,
                        firstCharacterC128,
                        secondCharacterC128,
                        "",
                        minC128,
                        maxC128,
                        false,
                        settings
                );
            }
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-GS1DATABAR
     * @param str
     * @param settings
     */
    private boolean getGS1DataBar(final String str, BarcodeScannerSettings settings){
        // Parses one 'R' segment. Each of the three DataBar types arrives as its own field, so
        // several calls together rebuild the set written by setGS1DataBar.
        boolean stkDatabar      = settings.decode.symbologies.gs1DataBar.stacked;             //積み重ねデータバー
        boolean stkDatabarExp   = settings.decode.symbologies.gs1DataBarExpanded.stacked;     //積み重ね拡張データバー

        short minDatabarExp = settings.decode.symbologies.gs1DataBarExpanded.lengthMin;//GS1 Databar Expanded(RSS-Expanded)を使用 最小桁数
        short maxDatabarExp = settings.decode.symbologies.gs1DataBarExpanded.lengthMax;//GS1 Databar Expanded(RSS-Expanded)を使用 最大桁数

        boolean combineValidity = false;
        boolean checkSting = false;

        // 'R' and 'R:' enable all three types, keeping the current stacked flags and expanded
        // range. Limited has no stacked flag; it is passed false, which getGS1DataBarSub ignores
        // for that type.
        switch (str){
            case "R":
            case "R:":
                //(RSS-14、Limited、Expanded)
                getGS1DataBarSub("R:S", true, stkDatabar, (short)0, (short)0, settings);
                getGS1DataBarSub("R:L", true, false, (short)0, (short)0, settings);
                getGS1DataBarSub("R:E", true, stkDatabarExp, minDatabarExp, maxDatabarExp, settings);
                combineValidity = true;
                break;

            //GS1 Databar Omni directional (RSS-14)を使用
            case "R:S":
                //**積み重ねなし
                getGS1DataBarSub("R:S", true, false, (short)0, (short)0, settings);
                combineValidity = true;
                break;

            case "R:SS":
                //**積み重ねあり
                getGS1DataBarSub("R:S", true, true, (short)0, (short)0, settings);
                combineValidity = true;
                break;

            //GS1 Databar Limited(RSS-Limited)を使用
            case "R:L":
                getGS1DataBarSub("R:L", true, false, (short)0, (short)0, settings);
                combineValidity = true;
                break;

            case "R:E":
                //**積み重ねなし
                getGS1DataBarSub("R:E", true, false, minDatabarExp, maxDatabarExp, settings);
                combineValidity = true;
                break;

            case "R:ES":
                //**積み重ねあり
                getGS1DataBarSub("R:E", true, true, minDatabarExp, maxDatabarExp, settings);
                combineValidity = true;
                break;

            default:
                //最小最大を処理する
                final String key_itf_1 = "R:E";
                // Any other field must start with 'R:E' and hold a range: 'R:E1-99S' gives 1 and
                // 99, and the final S sets stacked. Lengths must lie in 1 to 99 with min not above
                // max. Other fields, including those not starting with 'R:E', return false and
                // change nothing.
                if( true == str.substring(0,3).equals(key_itf_1) ){
                    //最小最大を処理する
                    minDatabarExp = getMinVal(str.substring(3), settings.decode.symbologies.gs1DataBarExpanded.lengthMin);
                    maxDatabarExp = getMaxVal(str.substring(3), "-", settings.decode.symbologies.gs1DataBarExpanded.lengthMax);

                    if(minDatabarExp >= 1 && minDatabarExp <= 99){
                        checkSting = true;
                    }
                    if(maxDatabarExp >= 1 && maxDatabarExp <= 99){
                    }else{
                        checkSting = false;
                    }
                    if(minDatabarExp > maxDatabarExp){
                        checkSting = false;
                    }

                    if(true == checkSting){
                        if(true == str.endsWith("S")) {
                            //GS1 Databar Expanded(RSS-Expanded)を使用(積み重ねあり)
                            getGS1DataBarSub("R:E", true, true, minDatabarExp, maxDatabarExp, settings);
                        }else{
                            //**積み重ねなし
                            getGS1DataBarSub("R:E", true, false, minDatabarExp, maxDatabarExp, settings);
                        }
                    }
                }
                combineValidity = checkSting;
        }

        return combineValidity;
    }

    /**
     * Writes one DataBar type: 'R:S' sets enabled and stacked, 'R:L' sets only enabled, and 'R:E'
     * sets enabled, stacked and the length range. The min and max arguments are ignored for the
     * first two types. Any other type writes nothing and returns false.
     */
    private boolean getGS1DataBarSub(final String type, final boolean databarEXPEnabled, final boolean databarEXPStacked,
                                     short minDatabarExp, short maxDatabarExp, BarcodeScannerSettings settings){

        switch (type){

            case "R:S":
                //GS1 Databar Omni directional (RSS-14)を使用
                settings.decode.symbologies.gs1DataBar.enabled = databarEXPEnabled;
                settings.decode.symbologies.gs1DataBar.stacked = databarEXPStacked;
                break;
            case "R:L":
                //GS1 Databar Limited(RSS-Limited)を使用
                settings.decode.symbologies.gs1DataBarLimited.enabled = databarEXPEnabled;
                break;
            case "R:E":
                //GS1 Databar Expanded(RSS-Expanded)を使用
                //GS1 Databar Expanded(RSS-Expanded)を使用 最小桁数
                //GS1 Databar Expanded(RSS-Expanded)を使用 最大桁数
                settings.decode.symbologies.gs1DataBarExpanded.enabled = databarEXPEnabled;
                settings.decode.symbologies.gs1DataBarExpanded.stacked = databarEXPStacked;
                settings.decode.symbologies.gs1DataBarExpanded.lengthMin = minDatabarExp;
                settings.decode.symbologies.gs1DataBarExpanded.lengthMax = maxDatabarExp;
                break;
            default:return false;
        }

        return true;
    }

    /**
     * 読み取りモードの設定-QR
     * @param str
     * @param settings
     */
    private boolean getQRcode(final String str, BarcodeScannerSettings settings){
        // All QR-family flags are cleared before parsing, so this segment alone decides which of
        // them are on. A segment that fails can still leave set the flags of items parsed before
        // the failure.
        settings.decode.symbologies.qrCode.enabled = false;
        settings.decode.symbologies.qrCode.model1.enabled = false;
        settings.decode.symbologies.qrCode.model2.enabled = false;
        settings.decode.symbologies.microQr.enabled = false;
        settings.decode.symbologies.sqrc.enabled = false;

        boolean combineValidity = false;

        BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr splitModeQR = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.DISABLED;
        // The split mode is taken from anywhere after the first character, with E checked before B
        // and B before C. 'Q:M1-22E;L1-40' gives EDIT, and 'Q:U1-40' gives DISABLED. It is stored
        // only when the segment is valid.
        if(str.lastIndexOf("E") > 0){
            //編集優先
            splitModeQR = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.EDIT;
        }else if(str.lastIndexOf("B") > 0){
            //一括編集
            splitModeQR = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.BATCH_EDIT;
        }else if(str.lastIndexOf("C") > 0){
            //編集無し
            splitModeQR = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.NON_EDIT;
        }

        // Exact short forms. With no type letter, Model 1, Model 2 and Micro QR are all enabled;
        // S, M and L select Micro QR, Model 1 or Model 2 alone. Version ranges stay as they are.
        switch (str){
            case "Q":
            case "Q:":
            case "Q:B":
            case "Q:C":
            case "Q:E":
                //QR MODEL1:有効
                //QR MODEL2:有効
                //Micro QR:有効
                settings.decode.symbologies.qrCode.model1.enabled = true;
                settings.decode.symbologies.qrCode.model2.enabled = true;
                settings.decode.symbologies.microQr.enabled = true;
                combineValidity = true;
                break;
            case "Q:S":
            case "Q:SB":
            case "Q:SC":
            case "Q:SE":
                //Micro QR:有効
                settings.decode.symbologies.microQr.enabled = true;
                combineValidity = true;
                break;
            case "Q:M":
            case "Q:MB":
            case "Q:MC":
            case "Q:ME":
                //QR MODEL1:有効
                settings.decode.symbologies.qrCode.model1.enabled = true;
                combineValidity = true;
                break;

            case "Q:L":
            case "Q:LB":
            case "Q:LC":
            case "Q:LE":
                //QR MODEL2:有効
                settings.decode.symbologies.qrCode.model2.enabled = true;
                combineValidity = true;
                break;

            // 'Q:U' and 'Q:UD' enable SQRC and set the incorrect-key handling to NONE or
            // ONLY_PUBLIC_DATA. SQRC does not switch qrCode.enabled on.
            case "Q:U":
                //SQRC:有効
                //SQRC:未登録キーでの復号 無効
                settings.decode.symbologies.sqrc.enabled = true;
                settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE;

                combineValidity = true;
                break;
            case "Q:UD":
                //SQRC:有効
                //SQRC:未登録キーでの復号 公開データのみ
                settings.decode.symbologies.sqrc.enabled = true;
                settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.ONLY_PUBLIC_DATA;

                combineValidity = true;
                break;

            default:
                final String splitKey = ";";
                // Any other form is a list of items after 'Q:', separated by ';', each starting
                // with S, M, L or U. An item with any other first letter rejects the segment.
                final String[] splitStr = str.substring(2).split(splitKey);

                short minQR = 0;
                short maxQR = 0;
                short maxP = 0;

                //DEF
                combineValidity = true;

                // Each item picks its current version range and an upper limit: 4 for S, 22 for M,
                // and 40 for L and U. For 'M1-22E' the digits start at index 1, getMinVal gives 1
                // and getMaxVal gives 22.
                for(int i = 0; i < splitStr.length; i++){
                    //QR、2文字以降
                    //QR:;**,
                    switch (splitStr[i].charAt(0)){
                        case 'S':
                            minQR = settings.decode.symbologies.microQr.versionMin;
                            maxQR = settings.decode.symbologies.microQr.versionMax;
                            maxP = 4;
                            break;

                        case 'M':
                            minQR = settings.decode.symbologies.qrCode.model1.versionMin;
                            maxQR = settings.decode.symbologies.qrCode.model1.versionMax;
                            maxP = 22;
                            break;

                        case 'L':
                            minQR = settings.decode.symbologies.qrCode.model2.versionMin;
                            maxQR = settings.decode.symbologies.qrCode.model2.versionMax;
                            maxP = 40;
                            break;

                        case 'U':
                            minQR = settings.decode.symbologies.sqrc.versionMin;
                            maxQR = settings.decode.symbologies.sqrc.versionMax;
                            maxP = 40;
                            break;

                        default:combineValidity = false; i = splitStr.length;
                    }

                    if(true != combineValidity) continue;

                    //数字の開始位置を探す
                    int pos = 1;
                    boolean falgNumberCheck = false;

                    while(falgNumberCheck == false){
                        try {
                            // Skips letters, such as the D of 'UD1-40', to find the first digit.
                            // Running off the end means the item has no range and keeps the
                            // current one.
                            if (Character.isDigit(splitStr[i].charAt(pos))) falgNumberCheck = true;
                            else pos++;
                        }catch (StringIndexOutOfBoundsException ex){
                            break;
                        }
                    }

                    //最小最大を処理する（数字がない場合は設定値のまま）
                    if(true == falgNumberCheck){
                        minQR = getMinVal(splitStr[i].substring(pos), minQR);
                        maxQR = getMaxVal(splitStr[i].substring(pos), "-", maxQR);
                    }

                    // Both ends must lie between 1 and the item's limit, with min not above max.
                    // 'S1-5' fails because Micro QR stops at 4.
                    if(minQR >= 1 && minQR <= maxP){
                    }else{
                        combineValidity = false;
                    }
                    if(maxQR >= 1 && maxQR <= maxP){
                    }else{
                        combineValidity = false;
                    }
                    if(minQR <= maxQR){
                    }else{
                        combineValidity = false;
                    }

                    // A failed item ends the loop. Items accepted before it stay written, while
                    // the overall result is false.
                    if(true != combineValidity){
                        i = splitStr.length;
                        continue;
                    }

                    switch (splitStr[i].charAt(0)){
                        case 'S':
                            //Micro QR:有効
                            settings.decode.symbologies.microQr.enabled = true;
                            settings.decode.symbologies.microQr.versionMin = minQR;
                            settings.decode.symbologies.microQr.versionMax = maxQR;
                            break;

                        case 'M':
                            //QR MODEL1:有効
                            settings.decode.symbologies.qrCode.model1.enabled = true;
                            settings.decode.symbologies.qrCode.model1.versionMin = minQR;
                            settings.decode.symbologies.qrCode.model1.versionMax = maxQR;
                            break;

                        case 'L':
                            //QR MODEL2:有効
                            settings.decode.symbologies.qrCode.model2.enabled = true;
                            settings.decode.symbologies.qrCode.model2.versionMin = minQR;
                            settings.decode.symbologies.qrCode.model2.versionMax = maxQR;
                            break;

                        case 'U':
                            //SQRC:有効
                            settings.decode.symbologies.sqrc.enabled = true;
                            settings.decode.symbologies.sqrc.versionMin = minQR;
                            settings.decode.symbologies.sqrc.versionMax = maxQR;
                            //SQRC:未登録キーでの復号
                            if(splitStr[i].length() > 1) {
                                    //UD
                                    if (splitStr[i].charAt(1) == 'D') {
                                        // Only D as the second character selects ONLY_PUBLIC_DATA.
                                        // Any other second character, such as the first digit in
                                        // 'U1-40', selects NONE, and a bare 'U' keeps the current
                                        // value.
                                        settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.ONLY_PUBLIC_DATA;
                                    } else {
                                        settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE;
                                    }
                            }

                            break;

                        default:combineValidity = false; i = splitStr.length;
                    }
                }

                break;
        }

        // qrCode.enabled follows from Model 1, Model 2 or Micro QR, not from SQRC, matching the
        // condition setQRcode uses when writing them back.
        if(true == combineValidity){
            //QR:有効
            if(settings.decode.symbologies.qrCode.model1.enabled == true
                    || settings.decode.symbologies.qrCode.model2.enabled == true
                    || settings.decode.symbologies.microQr.enabled == true){

                settings.decode.symbologies.qrCode.enabled = true;
            }

            //QR EDIT MODE
            settings.decode.symbologies.qrCode.splitMode = splitModeQR;
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-IQR
     * @param str
     * @param settings
     */
    private boolean getIQRcode(final String str, BarcodeScannerSettings settings){
        // Parses a 'G' segment into the square and rectangle options. Both shape flags are cleared
        // first, so only the shapes named here end up on.
        settings.decode.symbologies.iqrCode.enabled = false;
        settings.decode.symbologies.iqrCode.square.enabled = false;
        settings.decode.symbologies.iqrCode.rectangle.enabled = false;

        boolean combineValidity = false;

        BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr splitModeGG = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.DISABLED;
        // Only E and C are split letters here, with E taking precedence; 'G:S1-61C;R1-15' gives
        // NON_EDIT.
        if(str.lastIndexOf("E") > 0){
            //編集優先
            splitModeGG = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.EDIT;
        }else if(str.lastIndexOf("C") > 0){
            //編集無し
            splitModeGG = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.NON_EDIT;
        }

        // Short forms: no shape letter enables both shapes, S only square, and R only rectangle,
        // each optionally with a split letter. Ranges keep their current values.
        switch (str){
            case "G":
            case "G:":
            case "G:C":
            case "G:E":
                //正方形を使用Square
                //長方形を使用  Rectangle
                settings.decode.symbologies.iqrCode.square.enabled = true;
                settings.decode.symbologies.iqrCode.rectangle.enabled = true;
                combineValidity = true;
                break;

            case "G:S":
            case "G:SE":
            case "G:SC":
                settings.decode.symbologies.iqrCode.square.enabled = true;
                combineValidity = true;
                break;

            case "G:R":
            case "G:RC":
            case "G:RE":
                settings.decode.symbologies.iqrCode.rectangle.enabled = true;
                combineValidity = true;
                break;

            default:
                final String splitKey = ";";
                // Any other form lists items after 'G:' separated by ';'. Each item is read from
                // its second character directly, so the range must follow the shape letter, as in
                // 'S1-61' or 'R1-15'.
                final String[] splitStr = str.substring(2).split(splitKey);

                short miniGG = 0;
                short maxiGG = 0;

                //DEF
                combineValidity = true;

                for(int i = 0; i < splitStr.length; i++){

                    //IQR、2文字以降
                    //IQR:;**,
                    switch (splitStr[i].charAt(0)){
                        // Square ranges must lie in 1 to 61 and rectangle ranges in 1 to 15, with
                        // min not above max. For 'S1-61C', getMinVal gives 1 and getMaxVal gives
                        // 61.
                        case 'S':
                            //IQR正方形を処理する
                            miniGG = getMinVal(splitStr[i].substring(1), settings.decode.symbologies.iqrCode.square.versionMin);
                            maxiGG = getMaxVal(splitStr[i].substring(1), "-", settings.decode.symbologies.iqrCode.square.versionMax);

                            if(miniGG >= 1 && miniGG <= 61){
                                combineValidity = true;
                            }else{
                                combineValidity = false;
                            }

                            if(maxiGG >= 1 && maxiGG <= 61){
                            }else{
                                combineValidity = false;
                            }

                            if(miniGG <= maxiGG){
                            }else{
                                combineValidity = false;
                            }
                            break;

                        case 'R':
                            //IQR長方形を処理する
                            miniGG = getMinVal(splitStr[i].substring(1), settings.decode.symbologies.iqrCode.rectangle.versionMin);
                            maxiGG = getMaxVal(splitStr[i].substring(1), "-", settings.decode.symbologies.iqrCode.rectangle.versionMax);

                            if(miniGG >= 1 && miniGG <= 15){
                                combineValidity = true;
                            }else{
                                combineValidity = false;
                            }

                            if(maxiGG >= 1 && maxiGG <= 15){
                            }else{
                                combineValidity = false;
                            }

                            if(miniGG <= maxiGG){
                            }else{
                                combineValidity = false;
                            }
                            break;
                        default:
                            combineValidity = false;i = splitStr.length;
                    }

                    // A failed item ends the loop and the IQR flag is not set, though shapes
                    // accepted earlier stay enabled.
                    if(true != combineValidity){
                        i = splitStr.length;
                        continue;
                    }

                    switch (splitStr[i].charAt(0)){
                        case 'R':
                            //G長方形:有効
                            settings.decode.symbologies.iqrCode.rectangle.enabled = true;
                            settings.decode.symbologies.iqrCode.rectangle.versionMin = miniGG;
                            settings.decode.symbologies.iqrCode.rectangle.versionMax = maxiGG;
                            break;

                        case 'S':
                            //G正方形:有効
                            settings.decode.symbologies.iqrCode.square.enabled = true;
                            settings.decode.symbologies.iqrCode.square.versionMin = miniGG;
                            settings.decode.symbologies.iqrCode.square.versionMax = maxiGG;
                            break;

                        default:combineValidity = false;
                    }
                }

                break;
        }

        // A valid segment enables IQR itself and stores the split mode; with no split letter the
        // stored mode is DISABLED.
        if(true == combineValidity){
            settings.decode.symbologies.iqrCode.enabled = true;
            //IQR EDIT MODE
            settings.decode.symbologies.iqrCode.splitMode = splitModeGG;
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-DataMatrix
     * @param str
     * @param settings
     */
    private boolean getDataMatrix(final String str, BarcodeScannerSettings settings){
        // Parses a 'Z' segment like getIQRcode, but without a split mode: square code numbers 1 to
        // 24, rectangle 1 to 6. 'Z:S1-24;R1-6' enables both shapes with those ranges.
        settings.decode.symbologies.dataMatrix.enabled = false;
        settings.decode.symbologies.dataMatrix.square.enabled = false;
        settings.decode.symbologies.dataMatrix.rectangle.enabled = false;

        boolean combineValidity = false;

        switch (str){
            case "Z":
            case "Z:":
                //DataMatrix正方形:有効
                settings.decode.symbologies.dataMatrix.square.enabled = true;
                //DataMatrix長方形:有効
                settings.decode.symbologies.dataMatrix.rectangle.enabled = true;
                combineValidity = true;
                break;

            case "Z:S":
                settings.decode.symbologies.dataMatrix.square.enabled = true;
                combineValidity = true;
                break;

            case "Z:R":
                settings.decode.symbologies.dataMatrix.rectangle.enabled = true;
                combineValidity = true;
                break;

            default:
                final String splitKey = ";";
                // Items after 'Z:' are split on ';' and read from their second character, so the
                // range follows S or R directly.
                final String[] splitStr = str.substring(2).split(splitKey);

                short miniMatrix = 0;
                short maxiMatrix = 0;

                //DEF
                combineValidity = true;

                for(int i = 0; i < splitStr.length; i++){

                    //DM、2文字以降
                    //DM:;**,
                    switch (splitStr[i].charAt(0)){
                        case 'S':
                            //Matrix正方形を処理する
                            miniMatrix = getMinVal(splitStr[i].substring(1), settings.decode.symbologies.dataMatrix.square.codeNumberMin);
                            maxiMatrix = getMaxVal(splitStr[i].substring(1), "-", settings.decode.symbologies.dataMatrix.square.codeNumberMax);

                            if(miniMatrix >= 1 && miniMatrix <= 24){
                                combineValidity = true;
                            }else{
                                combineValidity = false;
                            }

                            if(maxiMatrix >= 1 && maxiMatrix <= 24){
                            }else{
                                combineValidity = false;
                            }

                            if(miniMatrix <= maxiMatrix){
                            }else{
                                combineValidity = false;
                            }
                            break;

                        // For 'R1-6', getMinVal gives 1, and getMaxVal, finding a single digit
                        // after '-', gives 6.
                        case 'R':
                            //Matrix長方形を処理する
                            miniMatrix = getMinVal(splitStr[i].substring(1), settings.decode.symbologies.dataMatrix.rectangle.codeNumberMin);
                            maxiMatrix = getMaxVal(splitStr[i].substring(1), "-", settings.decode.symbologies.dataMatrix.rectangle.codeNumberMax);

                            if(miniMatrix >= 1 && miniMatrix <= 6){
                                combineValidity = true;
                            }else{
                                combineValidity = false;
                            }

                            if(maxiMatrix >= 1 && maxiMatrix <= 6){
                            }else{
                                combineValidity = false;
                            }

                            if(miniMatrix <= maxiMatrix){
                            }else{
                                combineValidity = false;
                            }
                            break;
                        default:
                            combineValidity = false;i = splitStr.length;
                    }

                    if(true != combineValidity){
                        i = splitStr.length;
                        continue;
                    }

                    switch (splitStr[i].charAt(0)){
                        case 'R':
                            //DataMatrix長方形:有効
                            settings.decode.symbologies.dataMatrix.rectangle.enabled = true;
                            settings.decode.symbologies.dataMatrix.rectangle.codeNumberMin = miniMatrix;
                            settings.decode.symbologies.dataMatrix.rectangle.codeNumberMax = maxiMatrix;
                            break;

                        case 'S':
                            //DataMatrix正方形:有効
                            settings.decode.symbologies.dataMatrix.square.enabled = true;
                            settings.decode.symbologies.dataMatrix.square.codeNumberMin = miniMatrix;
                            settings.decode.symbologies.dataMatrix.square.codeNumberMax = maxiMatrix;
                            break;

                        default:combineValidity = false;
                    }
                }

                break;
        }

        // DataMatrix itself is enabled only when the whole segment is valid.
        if(true == combineValidity){
            //DataMatrix:有効
            settings.decode.symbologies.dataMatrix.enabled = true;
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-PDF417CODE
     * @param str
     * @param settings
     */
    private boolean getPDF417code(final String str, BarcodeScannerSettings settings){
        // 'Y' and 'Y:' enable both PDF417 variants, 'Y:M' only PDF417 and 'Y:S' only Micro PDF417,
        // the inverse of setPDF417code. Any other field returns false and leaves both flags
        // unchanged.
        boolean combineValidity = false;

        switch (str){
            case "Y":
            case "Y:":
                //PDF417:有効
                settings.decode.symbologies.pdf417.enabled = true;
                //Micro PDF417:有効
                settings.decode.symbologies.microPdf417.enabled = true;
                combineValidity = true;
                break;

            case "Y:M":
                settings.decode.symbologies.pdf417.enabled = true;
                settings.decode.symbologies.microPdf417.enabled = false;
                combineValidity = true;
                break;

            case "Y:S":
                settings.decode.symbologies.pdf417.enabled = false;
                settings.decode.symbologies.microPdf417.enabled = true;
                combineValidity = true;
                break;

            default:
        }

        return combineValidity;
    }

    /**
     * 読み取りモードの設定-MAXICODE
     * @param str
     * @param settings
     */
    private boolean getMaxiCode(final String str, BarcodeScannerSettings settings){
        // Any field starting with X enables MaxiCode; the rest of the field is not examined.
        settings.decode.symbologies.maxiCode.enabled = true;
        return true;
    }

    /**
     * Any field starting with V enables GS1 Composite, ignoring the rest of the field, and returns
     * true.
     */
    private boolean getGs1Composite(final String str, BarcodeScannerSettings settings){
        settings.decode.symbologies.gs1Composite.enabled = true;
        return true;
    }

    /**
     * 先頭2桁から最小値を取得する
     * @param str
     * @param limitVal
     * @return
     */
    private short getMinVal(final String str, short limitVal){
        // Reads up to the first two characters as a decimal number. An empty string returns
        // limitVal, which callers use as the current value. A non-digit first character returns
        // -1, and a non-digit second character keeps just the first digit. So '12-34' gives 12,
        // '4-20C' gives 4, and '-5' gives -1.
        short ret = limitVal;

        //範囲チェック
        if(str.equals("")){
        }else{
            String tempMin = "";
            int sublen = 1;
            try {
                // Takes the first character when there are at least two, otherwise the whole
                // one-character string.
                tempMin = (str.length() -1 >= sublen) ? str.substring(0,1): str;
            }catch (StringIndexOutOfBoundsException ex) {
                tempMin = str;
            }

            try {
                ret = Short.parseShort(tempMin);
            }catch (NumberFormatException e){
                ret = -1;
            }
            if(ret >= 0){
            }else{
                return ret;
            }

            sublen = 1;
            // A one-character string stops here with its single digit.
            if(str.length() -1 >= sublen) {
            }else{
                return ret;
            }

            try {
                tempMin = (str.length() -1 > sublen) ? str.substring(1,2): str.substring(1);

                // The second digit is folded in as ret*10 + digit. If it does not parse, the
                // exception is swallowed and the first digit stands.
                ret = (short)(ret * 10 + Short.parseShort(tempMin));
            }catch (StringIndexOutOfBoundsException ex) {
            }catch (NumberFormatException e){
            }
        }

        return ret;
    }

    /**
     * 区切り文字の後ろの2桁から最大値を取得する
     * @param str
     * @param key
     * @param limitVal
     * @return
     */
    private short getMaxVal(final String str, final String key, short limitVal){
        // Reads the number after key, at most two digits. If there is no key, limitVal is returned
        // unchanged. A key at position 0 or as the last character returns -1, which the callers'
        // range checks reject. '4-20C' gives 20, '12-3' gives 3, and '-20' gives -1.
        short ret = limitVal;
        String tempMax = "";
        int indx;

        //範囲チェック
        if(str.equals("")){
        }else{
            // indexOf finds the first key, so when there are two '-' characters only the first one
            // counts.
            indx = str.indexOf(key);
            if(indx > 0) {
                //nothing
            }else if(indx == 0){
                ret = -1;
                return ret;
            }else{
               return ret;
            }

            if(str.length() -1 > indx){
            //0から2桁取り出し
            int sublen = 2;
            try {
                // Takes the character right after key. Both branches pick that same single
                // character, one with a bounded substring and one with a substring to the end.
                tempMax = (str.length() -1 >= indx + sublen) ? str.substring(indx+1,indx+sublen): str.substring(indx+1);
            }catch (StringIndexOutOfBoundsException ex) {
                tempMax = str;
            }

            try {
                ret = Short.parseShort(tempMax);   //ok
            }catch (NumberFormatException e){
                ret = -1;
            }

            // A non-digit right after key returns -1.
            if(ret >= 0){
            }else{
                return ret;
            }

            //1桁目取り出し
            sublen = 3;
            // If key is followed by only one character, that digit is the result.
            if(str.length() -1 >= indx + sublen - 1) {
            }else{
                return ret;
            }

            try {
                // A second digit is folded in as ret*10 + digit. A non-digit there is ignored, so
                // '12-3X' gives 3.
                tempMax = (str.length() -1 > indx + sublen -1) ? str.substring(indx + sublen -1,indx + sublen): str.substring(indx + sublen - 1);
                ret = (short)(ret * 10 + Short.parseShort(tempMax));
            }catch (StringIndexOutOfBoundsException ex) {
            }catch (NumberFormatException e){
            }
            }else{
                //区切り文字が末尾
                ret = -1;
            }
        }

        return ret;
    }

    /**
     * Sub::getMultiSettings
     * 複合設定
     * @param multiLineId
     * @param multiLineSymbologyType
     * @param firstCharacter
     * @param secondCharacter
     * @param startStopCharacter
     * @param minVal
     * @param maxVal
     * @param checkDigit
     * @param settings
     * @return
     */
    private boolean getMultiSettings( final short multiLineId,
                                      BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType multiLineSymbologyType,
                                      final String firstCharacter,
                                      final String secondCharacter,
                                      final String startStopCharacter,
                                      final short minVal,
                                      final short maxVal,
                                      final boolean checkDigit,
                                      BarcodeScannerSettings settings){

        // Writes one multi-line slot, 1 to 3, from parsed values, replacing all seven fields of
        // that slot. Any other id writes nothing and returns false. Slots that no segment reaches
        // keep the values already in the settings object.
        boolean combineValidity = true;
        switch (multiLineId){
            case 1:
                settings.decode.multiLineMode.symbology1st.symbologyType = multiLineSymbologyType;
                settings.decode.multiLineMode.symbology1st.firstCharacter = firstCharacter;
                settings.decode.multiLineMode.symbology1st.secondCharacter= secondCharacter;
                settings.decode.multiLineMode.symbology1st.startStopCharacter = startStopCharacter;
                settings.decode.multiLineMode.symbology1st.lengthMin = minVal;
                settings.decode.multiLineMode.symbology1st.lengthMax = maxVal;
                settings.decode.multiLineMode.symbology1st.verifyCheckDigit = checkDigit;
                break;
            case 2:
                settings.decode.multiLineMode.symbology2nd.symbologyType = multiLineSymbologyType;
                settings.decode.multiLineMode.symbology2nd.firstCharacter = firstCharacter;
                settings.decode.multiLineMode.symbology2nd.secondCharacter= secondCharacter;
                settings.decode.multiLineMode.symbology2nd.startStopCharacter = startStopCharacter;
                settings.decode.multiLineMode.symbology2nd.lengthMin = minVal;
                settings.decode.multiLineMode.symbology2nd.lengthMax = maxVal;
                settings.decode.multiLineMode.symbology2nd.verifyCheckDigit = checkDigit;
                break;
            case 3:
                settings.decode.multiLineMode.symbology3rd.symbologyType = multiLineSymbologyType;
                settings.decode.multiLineMode.symbology3rd.firstCharacter = firstCharacter;
                settings.decode.multiLineMode.symbology3rd.secondCharacter= secondCharacter;
                settings.decode.multiLineMode.symbology3rd.startStopCharacter = startStopCharacter;
                settings.decode.multiLineMode.symbology3rd.lengthMin = minVal;
                settings.decode.multiLineMode.symbology3rd.lengthMax = maxVal;
                settings.decode.multiLineMode.symbology3rd.verifyCheckDigit = checkDigit;
                break;
            default:combineValidity = false;
        }

        return combineValidity;
    }

    /**
     * 設定情報取得メソッド（バーコードオプション設定） BAR_OPTION_GET
     * @param settings
     * @throws BarcodeException
     */
    private void getSettingsOption(BarcodeScannerSettings settings) throws BarcodeException{
        // Sends BAR_OPTION_GET and checks the reply before reading the option bytes.
        if(sdkCommon.sendCommand("BAR_OPTION_GET") == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("BAR_OPTION_GET");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }

        final String res = resDto.responce;
        splitResponseBarcodeOption(res, settings);
    }

    /**
     * Responseの格納（バーコードオプション設定）
     */
    private void splitResponseBarcodeOption(final String res, BarcodeScannerSettings settings){
        // Reads the option bytes by position, from index 2 on, in the order setSettingsOption
        // writes them: EAN-13, UPC-A, EAN-8, UPC-E, Code 39, Codabar, ITF, STF, SQRC. Each bit
        // either sets or clears its flag, so every flag of a field present in the reply is
        // overwritten.
        final String splitKey = ",";
        String[] splitRes1 = res.split(splitKey);
        byte readData = 0;
        for(int i = 0; i < splitRes1.length; i++){

            //値の取得
            if(i > 1){
                // Every field from index 2 on is parsed as a hex byte, including any past index 10
                // that the switch ignores. Byte.parseByte accepts values only up to 7F, while
                // setSettingsOption writes at most 0F.
                readData = Byte.parseByte(splitRes1[i],16);
            }

            switch (i){
                case 2:
                    if((readData & 0b00000001) > 0){
                        settings.editing.ean13.reportCheckDigit = true;
                    }else{
                        settings.editing.ean13.reportCheckDigit = false;
                    }
                break;

                case 3:
                    if((readData & 0b00000001) > 0){
                        settings.editing.upcA.reportCheckDigit = true;
                    }else{
                        settings.editing.upcA.reportCheckDigit = false;
                    }

                    //UPC-Aのバーコードの先頭の0を出力する
                    if((readData & 0b00000010) > 0){
                        settings.editing.upcA.addLeadingZero = true;
                    }else{
                        settings.editing.upcA.addLeadingZero = false;
                    }
                break;

                case 4:
                    if((readData & 0b00000001) > 0){
                        settings.editing.ean8.reportCheckDigit = true;
                    }else{
                        settings.editing.ean8.reportCheckDigit = false;
                    }

                    //EAN-13に変換する
                    if((readData & 0b00000010) > 0){
                        settings.editing.ean8.convertToEan13 = true;
                    }else{
                        settings.editing.ean8.convertToEan13 = false;
                    }
                break;

                // For example, '05' here sets reportCheckDigit and convertToUpcA for UPC-E and
                // clears addLeadingZero and the number-system flag.
                case 5:
                    if((readData & 0b00000001) > 0){
                        settings.editing.upcE.reportCheckDigit = true;
                    }else{
                        settings.editing.upcE.reportCheckDigit = false;
                    }

                    //UPC-Eのバーコードの先頭の0を出力する
                    if((readData & 0b00000010) > 0){
                        settings.editing.upcE.addLeadingZero = true;
                    }else{
                        settings.editing.upcE.addLeadingZero = false;
                    }

                    //UPC-Aに変換する
                    if((readData & 0b00000100) > 0){
                        settings.editing.upcE.convertToUpcA = true;
                    }else{
                        settings.editing.upcE.convertToUpcA = false;
                    }

                    //UPC-A変換時に、数字システム文字を出力する/しない
                    if((readData & 0b00001000) > 0){
                        settings.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA = true;
                    }else{
                        settings.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA = false;
                    }
                    break;

                case 6:
                    if((readData & 0b00000001) > 0){
                        settings.editing.code39.reportCheckDigit = true;
                    }else{
                        settings.editing.code39.reportCheckDigit = false;
                    }

                    //スタート/ストップコードの出力
                    if((readData & 0b00000010) > 0){
                        settings.editing.code39.reportStartStopCharacter = true;
                    }else{
                        settings.editing.code39.reportStartStopCharacter = false;
                    }
                break;

                case 7:
                    if((readData & 0b00000001) > 0){
                        settings.editing.codabar.reportCheckDigit = true;
                    }else{
                        settings.editing.codabar.reportCheckDigit = false;
                    }

                    //スタート/ストップコードの出力
                    if((readData & 0b00000010) > 0){
                        settings.editing.codabar.reportStartStopCharacter = true;
                    }else{
                        settings.editing.codabar.reportStartStopCharacter = false;
                    }

                    //大文字に変換する
                    if((readData & 0b00000100) > 0){
                        settings.editing.codabar.convertToUpperCase = true;
                    }else{
                        settings.editing.codabar.convertToUpperCase = false;
                    }
                break;

                case 8:
                    if((readData & 0b00000001) > 0){
                        settings.editing.itf.reportCheckDigit = true;
                    }else{
                        settings.editing.itf.reportCheckDigit = false;
                    }
                break;

                case 9:
                    if((readData & 0b00000001) > 0){
                        settings.editing.stf.reportCheckDigit = true;
                    }else{
                        settings.editing.stf.reportCheckDigit = false;
                    }
                break;

                // A set bit reads back as ONLY_PRIVATE_DATA and a clear bit as
                // PUBLIC_AND_PRIVATE_DATA, mirroring the single bit that setSettingsOption writes.
                case 10:
                    if((readData & 0b00000001) > 0){
                        settings.editing.sqrc.correctKeyDecode = BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.ONLY_PRIVATE_DATA;
                    }else{
                        settings.editing.sqrc.correctKeyDecode = BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.PUBLIC_AND_PRIVATE_DATA;
                    }
                break;
                default:
            }
        }
    }


    /**
     * CMBコマンドを送信する<br>
     * <br>
     * 処理の流れ<br>
     * <br>
     * 1.CMBコマンドを送信する。[スキャナ←PC]<br>
     * 2.レスポンスを待つ。[スキャナ→PC]<br>
     * <br>
     * @throws BarcodeException
     */
    private void setBarCodeScanMode() throws BarcodeException{
        // Sent at the start of openReader and closeReader only; setSettings and getSettings do not
        // send it. Failures are thrown as they are and filtered by the caller's catch.
        if(sdkCommon.sendCommand("CMB") == false){
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        //Responce
        ResponceDto resDto = sdkCommon.getResponse("CMB");

        //Responce異常
        ResponseDtoErrorInfo responceErr = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = responceErr.getErrorCode();
        if(errorCode != ErrorCode.NONE){
            throw new BarcodeException(errorCode);
        }
    }
}
