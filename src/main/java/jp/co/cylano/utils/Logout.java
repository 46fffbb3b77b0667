/*
 * Writes an operation-history log for the device: one file per day, named by date and device id,
 * in a configurable upload folder. initLog must run first, since it sets the shared static state
 * (target file, device id, init flag) and removes this device's logs older than the previous day;
 * deInitLog clears that state again. Each public write*Log method maps a numeric state code to an
 * action name and passes its details to getLogInfo. getLogInfo builds one fixed-width
 * comma-separated record. writeLog appends the record in Shift_JIS until the file passes 4 MiB,
 * then writes it at a rotating offset kept in shared preferences.
 */
package jp.co.cylano.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.sensor.tools.FileUtils;

/**
 * 操作履歴の管理
 */

public class Logout {
    /**
     * Target of every writeLog call; it is null until initLog and again after deInitLog.
     */
    private static File file = null;
    private static boolean isInit = false;
    /**
     * Device id: the model prefix joined to the serial number. It is both the suffix of log file
     * names and the second field of every record.
     */
    private static String modelSI;

    /**
     * Preference key in "setting" that holds the offset where the next record goes once the file
     * is full.
     */
    private static final String LOG_POSITION = "log_position";

    /**
     * State codes 1 to 20 passed to the write*Log methods. Each method handles only its own codes
     * and writes nothing for any other value.
     */
    public static final int LAUNCH_STATE_HYWAYON = 1;//hyway起動
    public static final int LAUNCH_STATE_HYWAYOFF = 2;//hyway終了
    public static final int LAUNCH_STATE_AUTOPOWEROFF = 3;//アプリ停止
    public static final int COMM_STATE_SEND = 4;//通信　送信
    public static final int COMM_STATE_RECEIVE = 5;//通信　受信
    public static final int INPUT_STATE_IN_PARAM = 6;// 値設定入力
    public static final int INPUT_STATE_TO_PARAM = 7;// 戻り値入力
    public static final int INPUT_STATE_SC_ENTER = 8;// 無し値確定
    public static final int INPUT_STATE_BU_PARAM = 9;// 無し値設定
    public static final int BUTTON_STATE_BU_ENTER = 10;// ファンクション設定
    public static final int BUTTON_STATE_BU_KEY = 11;// ファンクション実行（パラメータ）
    public static final int BUTTON_STATE_BU_TOUCH = 12;// ファンクション実行（タッチのみ）
    public static final int SELECT_STATE_SE_ENTER = 13;// 選択値設定
    public static final int SELECT_STATE_SE_NUMBER = 14;// 選択値入力
    public static final int KEYBOARD_STATE_KEY_DOWN = 15;// キーボード押下
    public static final int KEYBOARD_STATE_KEY_UP = 16;// キーボード解放
    public static final int SETTING_SCAN_MODE = 17;// テーブル状態：スキャンモード
    public static final int SETTING_SCAN_AIMER = 18;// テーブル状態：AIMERモード
    public static final int STATUS_SCAN_MODE = 19;// 状態：スキャンモード
    public static final int STATUS_SCAN_AIMER = 20;// 状態：Aimerモード

    /**
     * Written as the screen field of each record, cut to 10 characters; deInitLog resets it to "".
     */
    private static String screenName = "";

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes; once the file is longer than this, writeLog overwrites
     * instead of appending.
     */
    private static final long FILE_SIZE = 4 * 1024 * 1024;

    /**
     * ログファイルの初期化
     * @param context
     */
    public static void initLog(Context context){
        // modelSI must be set before deleteFormerLog, which only removes files whose names end
        // with it.
        modelSI = DataUtils.getModelSTX() + DataUtils.getModelSN(context);

        SimpleDateFormat formatter2 = new SimpleDateFormat("MMdd");

        Date curDate2 = new Date(System.currentTimeMillis());//获取当前时间

        String dateStr2 = formatter2.format(curDate2);

        // For example, on 5 March with device id "AB123" this gives "0305_AB123.log".
        String fileName = dateStr2 + "_" + modelSI + ".log";
        // This runs before file is assigned. It keeps only files whose date part equals dateStr or
        // the previous calendar day.
        deleteFormerLog(context, dateStr2);
        // getUploadFilePath always returns a path ending in "/", so the name can be appended
        // directly.
        file = new File(getUploadFilePath(context) + fileName);
        // The flag is set only after file is assigned, so write paths that pass the isInit check
        // never see a null file.
        isInit = true;
    }

    /**
     * ログファイルを消す
     * @param context
     */
    private static void deleteFormerLog(Context context,String dateStr){
        File fileUpload = new File(getUploadFilePath(context));
        // list() returns null when the folder cannot be listed; then nothing is deleted.
        String[] fileNames = fileUpload.list();
        if (fileNames == null)
            return;
        for (int i = 0;i < fileNames.length;i ++){
            String fileName = fileNames[i];
            // Only files for this device id are considered; logs of other devices in the same
            // folder are kept.
            if (fileName.endsWith(modelSI + ".log")){
                String[] dates = fileName.split("_");
                // Names that do not split into exactly two parts on "_" are kept, for example when
                // the device id itself contains "_".
                if (dates.length == 2){
                    String fileDate = dates[0];
                    // The previous calendar day in the same "MMdd" form, so "0305" gives "0304"
                    // and "0301" gives the last day of February.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -1);
                    String previous = new SimpleDateFormat("MMdd").format(calendar.getTime());
                    // Dates are compared as MMdd only, so a file from the same day of an earlier
                    // year also counts as current and is kept.
                    if (!fileDate.equals(dateStr) && !fileDate.equals(previous)) {
                        FileUtils.deleteFile(fileUpload.getAbsolutePath() + File.separator + fileName);
                    }
                }
            }

        }
    }
    /**
     * ログファイルの初期化を回復
     */
    public static void deInitLog(){
        // After this call, every write*Log method returns at its isInit check until initLog runs
        // again.
        file = null;
        screenName = "";
        modelSI = null;
        isInit = false;
    }

    /**
     * 現在の画面の名前
     * @param screenName
     */
    public static void setScreenName(String screenName){
        Logout.screenName = screenName;
    }

    /**
     * 初期されであるかどうか
     * @return
     */
    public static boolean isIsInit(){
        return isInit;
    }

    /**
     * アプリケーションの開始・終了操作のログを書き込む
     * 动作内容
     *          値	        説明
     *      HywayON	        Hyway起動
     *      HywayOff	    Hyway終了
     *      AutoPowerOff	アプリ停止
     *
     * @param state 状態(1:Hyway起動;2:Hyway終了;3:アプリ停止)
     */
    public static void writeLaunchLog(int state){
        // Calls made before initLog or after deInitLog are dropped without error.
        if (!isInit)
            return;
        if (state == LAUNCH_STATE_HYWAYON){
            writeLog(getLogInfo("HywayON", "", ""));
        }else if (state == LAUNCH_STATE_HYWAYOFF){
            writeLog(getLogInfo("HywayOff", "", ""));
        }else if (state == LAUNCH_STATE_AUTOPOWEROFF){
            writeLog(getLogInfo("AutoPowerOff", "", ""));
        }
    }

    /**
     * 通信のログを書き込む
     * 动作内容
     *          値	     説明
     *      send	Hywayから送信を行う
     *      receive	Hywayは受信を行う
     * @param state 状態(4:Hywayから送信を行う;5:Hywayは受信を行う)
     */
    public static void writeCommunicationLog(int state){
        if (!isInit)
            return;
        if (state == COMM_STATE_SEND){
            writeLog(getLogInfo("send", "", ""));
        }else if (state == COMM_STATE_RECEIVE){
            writeLog(getLogInfo("receive", "", ""));
        }
    }

    /**
     * 入力操作ログを書き込む
     *          值        描述
     *      IN_param	値設定入力
     *      TO_param	戻り値入力
     *      SC_ENTER	無し値確定
     *      BU_param	無し値設定
     * @param state 状態(6:値設定入力;7:戻り値入力;8:無し値確定;9:無し値設定)
     */
    public static void writeInputLog(int state,byte[] barcode,String filed6){
        if (!isInit)
            return;
        String barcodeStr = "";
        try {
            // The bytes are decoded with the charset name from getCode; if that name is not
            // supported, barcodeStr stays "" and the record is still written.
            barcodeStr = new String(barcode,GlobeApplication.getGlobe().getCode());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only codes 6 to 9 write a record; any other state is ignored.
        switch (state){
            case INPUT_STATE_IN_PARAM:
                writeLog(getLogInfo("IN_param", barcodeStr, filed6));
                break;
            case INPUT_STATE_TO_PARAM:
                writeLog(getLogInfo("TO_param", barcodeStr, filed6));
                break;
            case INPUT_STATE_SC_ENTER:
                writeLog(getLogInfo("SC_ENTER", barcodeStr, filed6));
                break;
            case INPUT_STATE_BU_PARAM:
                writeLog(getLogInfo("BU_param", barcodeStr, filed6));
                break;
        }
    }


    /**
     * ボタン操作ログを書き込む
     *          值        描述
     *      BU_ENTER	ファンクション設定
     *      BU_key	    ファンクション実行（パラメータ）
     *      BU_TOUCH	ファンクション実行（タッチのみ）
     * @param state 状態(10:ファンクション設定;11:ファンクション実行（パラメータ）;12:ファンクション実行（タッチのみ）)
     */
    public static void  writeButtonLog(int state,String filed5,String filed6){
        if (!isInit)
            return;
        switch (state){
            case BUTTON_STATE_BU_ENTER:
                writeLog(getLogInfo("BU_ENTER", filed5, filed6));
                break;
            case BUTTON_STATE_BU_KEY:
                writeLog(getLogInfo("BU_key", filed5, filed6));
                break;
            case BUTTON_STATE_BU_TOUCH:
                writeLog(getLogInfo("BU_TOUCH", filed5, filed6));
                break;
        }
    }


    /**
     * 選択操作ログを書き込む
     *          值        描述
     *      SE_ENTER	選択値設定
     *      SE_number	選択値入力
     * @param state 状態(13:選択値設定;14:選択値入力)
     */
    public static void writeSelectLog(int state,String filed5,String filed6){
        if (!isInit)
            return;
        switch (state){
            case SELECT_STATE_SE_ENTER:
                writeLog(getLogInfo("SE_ENTER", filed5, filed6));
                break;
            case SELECT_STATE_SE_NUMBER:
                writeLog(getLogInfo("SE_number", filed5, filed6));
                break;
        }
    }

    /**
     * キーボード操作ログを書き込む
     *          值        描述
     *      Key_Push	キーボード押下
     *      Key_Release	キーボード解放
     * @param state 状態(15:キーボード押下;16:キーボード解放)
     */
    public static void  writeKeyBoardLog(int state,int keyCode){
        if (!isInit)
            return;
        // A key with no name in KeyCodeSwitchUtils is logged as its decimal code, so code 66 with
        // no name gives "66".
        String keyCodeStr = KeyCodeSwitchUtils.getButtonKey(keyCode);
        if (keyCodeStr == null)
            keyCodeStr = keyCode + "";
        switch (state){
            case KEYBOARD_STATE_KEY_DOWN:
                writeLog(getLogInfo("Key_Push", keyCodeStr, ""));
                break;
            case KEYBOARD_STATE_KEY_UP:
                writeLog(getLogInfo("Key_Release", keyCodeStr, ""));
                break;
        }
    }

    /**
     * 設定バーコードログを書き込む
     *          值        描述
     *      Setting_Scan	テーブル状態：スキャンモード
     *      Setting_Aimer	テーブル状態：AIMERモード
     * @param state 状態(17=テーブル状態：スキャンモード;18=テーブル状態：AIMERモード)
     * @param barcodeName バーコード名称
     */
    public static void writeSettingLog(int state,String barcodeName){
        if (!isInit)
            return;
        switch (state){
            case SETTING_SCAN_MODE:
                writeLog(getLogInfo("Setting_Scan", barcodeName, ""));
                break;
            case SETTING_SCAN_AIMER:
                writeLog(getLogInfo("Setting_Aimer", barcodeName, ""));
                break;
        }
    }


    /**
     * ステータスログを書き込む
     *          值        描述
     *      Status_Scan	状態：スキャンモード
     *      Status_Aimer	状態：Aimerモード
     * @param state 状態(19=状態：スキャンモード;20=状態：Aimerモード)
     * @param statusName 状態名称
     */
    public static void writeStatusLog(int state,String statusName){
        if (!isInit)
            return;
        switch (state){
            case STATUS_SCAN_MODE:
                writeLog(getLogInfo("Status_Scan", statusName, ""));
                break;
            case STATUS_SCAN_AIMER:
                writeLog(getLogInfo("Status_Aimer", statusName, ""));
                break;
        }
    }

    /**
     * ログ情報
     * @param filed4 動作内容
     * @param filed5 情報1（各操作の詳細に応じて表示）
     * @param filed6 情報2
     * @return
     */
    private static String getLogInfo(String filed4,String filed5,String filed6){
        // One comma-separated record: yyyyMMdd, HHmmss, milliseconds, device id (max 20), sequence
        // (max 5), screen name (max 10), action, info 1 (max 20), info 2 (max 20), spaces, CRLF.
        StringBuilder sb = new StringBuilder(130);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr = formatter.format(curDate) + ",";
        sb.append(dateStr);

        SimpleDateFormat formatter1 = new SimpleDateFormat("HHmmss");
        Date curDate1 = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr1 = formatter1.format(curDate1) + ",";
        sb.append(dateStr1);

        // "SSS" gives the milliseconds padded to three digits, so 7 ms becomes "007".
        SimpleDateFormat formatter3 = new SimpleDateFormat("SSS");
        Date curDate3 = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr3 = formatter3.format(curDate3) + ",";
        sb.append(dateStr3);

        // Cut to 20 characters; the comma is added after the cut, so the separator is kept.
        String filed2 = modelSI.length() > 20 ? modelSI.substring(0,20) + "," : modelSI + ",";
        sb.append(filed2);

        // Sequence number: the current client's RI plus 1, or 1 when there is no client. For
        // example, RI 41 gives "42".
        String sindex = (SocketClient.getInstall().getClient() != null ? SocketClient.getInstall().getClient().getRI(true) : 0) + 1 + "";
        // A receive record outside a "retry" operation takes back the +1, so RI 41 gives "41" and
        // matches the number of the send it answers.
        if ("receive".equals(filed4) && !SocketClient.getInstall().getOperatorForWard().equals("retry")){
            sindex = Integer.parseInt(sindex) - 1 + "";
        }
        // Kept to at most 5 characters, so "123456" becomes "12345".
        String filed3 = sindex.length() > 5 ? sindex.substring(0,5) + "," : sindex + ",";
        sb.append(filed3);

        String filed0 = screenName.length() > 10 ? screenName.substring(0,10) + "," : screenName + ",";
        sb.append(filed0);
        String filed4Str = filed4 + ",";
        sb.append(filed4Str);

        String filed5Str = filed5.length() > 20 ? filed5.substring(0,20) + "," : filed5 + ",";
        sb.append(filed5Str);

        // Last field, so it gets no trailing comma.
        String filed6Str = filed6.length() > 20 ? filed6.substring(0,20) : filed6;
        sb.append(filed6Str);

        // The fields total at most 113 characters, so padding to 128 and adding CRLF makes every
        // record 130 characters. That is the step writeLog moves by.
        return String.format("%-128s", sb.toString()) + "\r\n";
    }

    private static String getUploadFilePath(Context context){
        // The folder comes from key "file_upload" in the "setAddress" preferences and defaults to
        // "htClient/" under external storage.
        SharedPreferences preferences = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        //  获取上传路径
        String ftpAddress = preferences.getString("file_upload", Environment.getExternalStorageDirectory().getPath() + "/htClient/");
        File uploadFile = new File(ftpAddress);
        // The folder is created here so that both listing and writing in it have a directory to
        // use.
        if (!uploadFile.exists()){
            uploadFile.mkdirs();
        }
        String path;
        // A trailing "/" is added so callers can append a file name directly.
        if(!ftpAddress.endsWith("/")){
            ftpAddress = ftpAddress + "/";
        }

        path = ftpAddress;
        return path;
    }

    private static void writeLog(String str){
        // Above 4 MiB the file no longer grows: each record goes to FileUtils.insert at the stored
        // offset.
        if (file.length() > FILE_SIZE){
            //记录覆盖操作
            SharedPreferences preferences = GlobeApplication.getGlobe().getSharedPreferences("setting",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The offset starts at 0 and is stored in preferences, so overwriting continues from
            // the same place after a restart.
            long position = preferences.getLong(LOG_POSITION,0);
            FileUtils.insert(file,position,str);
            // The offset moves one 130-character record at a time (0, 130, 260, …) and returns to
            // 0 once it is past FILE_SIZE.
            if (position > FILE_SIZE){
                position = 0;
            }else{
                position += 130;
            }
            editor.putLong(LOG_POSITION,position);
            editor.apply();
        }else {
            // Below the limit, each record is appended to the end of the file, encoded as
            // Shift_JIS.
            FileUtils.writeFile(file, str, true,"shift-jis");
        }
    }
}
