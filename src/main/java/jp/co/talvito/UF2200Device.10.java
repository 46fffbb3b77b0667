package jp.co.talvito;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.ResultCallback;

/**
 * <p>UF-2200(Bluetooth)デバイスの実装クラスです。</p>
 *
 * UF-2200デバイス固有の各種コマンドはこちらで実装しています。
 */
class UF2200Device extends AbstractDevice {

    /**
     * <p>排他ロック用の同期オブジェクトです。</p>
     *
     * 連続読み取り停止フラグの排他制御に用います。
     */
    static final Object mLock = new Object();
    /**
     * UF-2200Device(Bluetooth)のコネクションインスタンス保持用変数。
     */
    private BluetoothConnection bluetoothConnection = null;
    /**
     * 各種コマンド実行用キュー
     */
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();
    /**
     * <p>実行中コマンドのコールバックから続けて実行するコマンドを格納するキューです。</p>
     */
    protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<>();
    /**
     * <p>連続読み取り停止フラグ(mLockで排他制御します)</p>
     *
     */
    protected boolean m_isStopReadBarcode;

    /**
     * <p>連続でバーコードを読み取る際に使用するメソッドになります。</p>
     * @param callback 連続でバーコードを読み取る場合に使用するコールバック
     * @return 結果
     */
    public int ReadBarcode(jp.co.talvito.callback.ReadBarcodeCallback callback) {
        Log.info("ReadBarcode start");

        if (callback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            // A null callback returns code 153 and queues nothing.
            return Util.resultCodeSetter(153, 0);
        }

        // コマンド生成
        String command = CommandGenerator.genStartReadBarcodeCommand();

        // Passes -1 as the timeout instead of the Timeout option used by the other commands in
        // this class.
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeStartReadBarcode, callback, CommandBean.CallBackType.CallBackTypeStartReadBarcodeCallback, -1);
        if (!inputQueue.offer(bean)) {
            Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
            return Util.resultCodeSetter(106, 0);
        }

        Log.info("ReadBarcode end");

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * <p>バーコードの連続読み取りを停止する際に使用するメソッドになります。</p>
     * @param stopCallback 停止処理時に使用するコールバック。
     * @return 結果
     */
    @Override
    public int stopReadBarcode(jp.co.talvito.callback.ReadBarcodeCallback stopCallback) {
        // The whole method holds mLock, so checking and setting the stop flag, clearing the queue
        // and queuing the stop command happen as one step against other users of the flag.
        synchronized (mLock) {
        Log.info("stopReadBarcode start");

        if (stopCallback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            return Util.resultCodeSetter(153, 0);
        }

        // バーコード読み取り連続で実行中でないならerrorを返す
        if (m_isStopReadBarcode) {
            Log.error("\u30d0\u30fc\u30b3\u30fc\u30c9\u9023\u7d9a\u8aad\u53d6\u30e2\u30fc\u30c9\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            // "Not in continuous read" returns subcode 1, which tells it apart from the offer
            // failure that returns subcode 0.
            return Util.resultCodeSetter(106, 1);
        }

        // 連続読み取り停止フラグを立てる
        m_isStopReadBarcode = true;

        // 即時終了させる為、Queueをクリア
        inputQueue.clear();

        // 実行中の通信を中断
        if (bluetoothConnection != null) {
            // Aborts the exchange already in progress, because clearing the queue only drops
            // commands that have not started yet.
            bluetoothConnection.abort();
        }

        // コマンド生成
        String command = CommandGenerator.genStopReadBarcodeCommand();

        // This is offered after the clear, so the stop command is the only entry left in
        // inputQueue. It uses the Timeout option, whereas the start command passes -1.
        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeStopReadBarcode, stopCallback, CommandBean.CallBackType.CallBackTypeStopReadBarcodeCallback, CenterManager.getOptionValue("Timeout"));
        if (!inputQueue.offer(bean)) {
            Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
            return Util.resultCodeSetter(106, 0);
        }

        Log.info("stopReadBarcode end");

        return Util.resultCodeSetter(0, 0);
        }
    }

    /**
     * <p>トリガースイッチのモードを取得します。</p>
     * 取得結果はコールバックで返します。
     * @param callback 取得したトリガーSWモードを受け取るコールバックです。
     * @return 結果
     */
    @Override
    public int getTriggerSwModeBarcode(final jp.co.talvito.callback.TriggerSwModeCallback callback) {

        if (callback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            return Util.resultCodeSetter(153, 0);
        }

        // false queues the read on inputQueue, behind any commands already waiting.
        return configurationReadBarcode(
                false, "GCW", new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int result, int subcd) {
                        // GCWのビット18-19がトリガーモード、0の場合は3とする
                        int mode = (value & 0x00C0000) >> 18;
                        // Bits 18-19 are masked out with 0xC0000 and shifted down, giving 0-3; for
                        // example 0x00080000 gives 2. A raw value of 0 is reported as mode 3, so
                        // callers only ever see 1, 2 or 3.
                        if(mode == 0 ){
                            mode = 3;
                        }

                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                        callback.onCallback(mode, result, subcd);
                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                    }
                });
    }

    /**
     * <p>リーダ設定情報読み取り処理共通部分メソッド。</p>
     * @param isReadBarcode trueならcurrentExecCommandQueue、falseならinputQueueへコマンドを投入する。
     * @param CMD 処理対象アドレス(ex. GCW)
     * @param listener 設定取得コールバック定義クラス
     * @return 結果
     */
    private int configurationReadBarcode(boolean isReadBarcode, String CMD, ConfigurationReadListener listener) {

        // コマンド生成
        String command = CommandGenerator.genConfigurationReadCommand(CMD);

        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeReadConfiguration, listener, CommandBean.CallBackType.CallBackTypeConfigurationRead, CenterManager.getOptionValue("Timeout"));

        // true is meant for calls made from a running command's callback, so the command runs
        // before anything waiting in inputQueue.
        if (isReadBarcode) {
            if (!currentExecCommandQueue.offer(bean)) {
                Log.error("currentExecCommandQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(bean)) {
                Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * <p>トリガースイッチのモードを設定します。</p>
     * 現在の設定値を読み取った後、トリガーモードのビットを書き換えて書き込みます。結果はコールバックで返します。
     * @param trigMode セットするトリガースイッチモード(1～3)
     * @param callback 設定結果を受け取るコールバック
     * @return 結果
     */
    @Override
    public int setTriggerSwModeBarcode(final int trigMode, final ResultCallback callback) {
        if (trigMode != 1 && trigMode != 2 && trigMode != 3) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf trigMode\u304c\u7bc4\u56f2\u5916");
            return Util.resultCodeSetter(153, 0);
        }

        // The mode may only be changed while continuous reading is stopped (flag true). The lock
        // covers only this check, not the queued read and write that follow.
        synchronized (mLock) {
            if (!m_isStopReadBarcode) {
                Log.error("\u65e2\u306b\u30d0\u30fc\u30b3\u30fc\u30c9\u7d99\u7d9a\u30ea\u30fc\u30c9\u5b9f\u884c\u4e2d");
                return Util.resultCodeSetter(151, 0);
            }
        }

        return configurationReadBarcode(
                false, "GCW", new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int result, int subcd) {
                        // If the read fails, nothing is written: the read's result and subcode go
                        // to the caller and the write is never queued.
                        if (result != 0) {
                            if (callback != null) {
                                Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                                callback.onCallback(result, subcd);
                                Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                            }
                            return;
                        }
                        // Clears bits 18-19 with 0xFFF3FFFF, then ORs in the new mode. For
                        // example, value 0x00012345 with trigMode 3 gives 0x000D2345, and value
                        // 0x000C0001 with trigMode 1 gives 0x00040001. All other bits are written
                        // back unchanged.
                        int newVal = ((value & 0xFFF3FFFF) | ((trigMode << 18) & 0x000C0000));
                        // This runs inside the read callback, so the write goes to
                        // currentExecCommandQueue (true) and follows the read directly, not behind
                        // whatever is waiting in inputQueue.
                        configurationWriteBarcode(true, "GCW", newVal, new ConfigurationWriteListener() {
                            @Override
                            public void onWriteConfiguration(int result, int subcd) {
                                if (callback != null) {
                                    Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                                    callback.onCallback(result, subcd);
                                    Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * <p>リーダ設定情報書きこみ処理共通部分メソッド。</p>
     * @param isReadBarcode trueならcurrentExecCommandQueue、falseならinputQueueへコマンドを投入する。
     * @param CMD 処理対象アドレス(ex. GCW)
     * @param value 設定値
     * @param listener 設定書き込みコールバック定義クラス
     * @return 結果
     */
    private int configurationWriteBarcode(boolean isReadBarcode, String CMD, int value, ConfigurationWriteListener listener) {

        // コマンド生成
        String command = CommandGenerator.genConfigurationWriteCommand(CMD, value);

        CommandBean bean = new CommandBean(command, CommandBean.CommandType.CommandTypeWriteConfiguration, listener, CommandBean.CallBackType.CallBackTypeConfigurationWrite, CenterManager.getOptionValue("Timeout"));

        if (isReadBarcode) {
            if (!currentExecCommandQueue.offer(bean)) {
                Log.error("currentExecCommandQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        } else {
            if (!inputQueue.offer(bean)) {
                Log.error("inputQueue\u3078\u306eoffer\u306b\u5931\u6557");
                return Util.resultCodeSetter(106, 0);
            }
        }

        return Util.resultCodeSetter(0, 0);
    }


    /**
     * <p>SDK用のオプション指定ファイルから指定情報を取得します。存在しなければエラーになります。</p>
     * 同期的に実行されます。
     * @param sdkoptions 取得した設定の格納先(キー: SoundFile1, SoundFile2, SoundMode)
     * @return 結果<BR>
     * 0: 正常終了<BR>
     * 153: sdkoptionsがnull<BR>
     * 501: 設定ファイルが無い、必要なキーが揃っていない、または読み込みエラー<BR>
     * @see UF2200Device#setSdkOptions(HashMap)
     */
    @Override
    public int getSdkOptions ( HashMap<String , String > sdkoptions){
        Log.info("getSdkOptions() enter");
        // Starts at 501 so that any caught exception falls through to a 501 result.
        int ret = 501;

        // ファイル読み出しバッファ
        FileInputStream is = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;

        // 読み出にてmapへ格納用
        HashMap<String, String> outmap = new HashMap<>();
        HashMap<String, String> defaultmap = new HashMap<>();
        // A null sdkoptions returns 153 before the settings file is touched.
        if (sdkoptions == null) {
            Log.error("sdkoptions\u304cnull");
            Log.info("getSdkOptions() leave");
            return Util.resultCodeSetter(153, 0);
        }


        // The settings file is always read from TEC/SDK/settings.txt under the external storage
        // directory.
        String settingFilePath = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/settings.txt";
        File filename = new File(settingFilePath);
        if (!filename.exists()) {
            Log.error("SDK\u7528\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb\u304c\u306a\u3044\uff1a" + settingFilePath);
            Log.info("getSdkOptions() leave");
            return Util.resultCodeSetter(501, 0);
        }

        // デフォルト設定マップの用意（全項目同数作成しておく）
        createDefaultHashMap(defaultmap);

        try {
            is = new FileInputStream(filename);
            reader = new InputStreamReader(is, "UTF-8");
            buffer = new BufferedReader(reader);
            // Reading stops when ready() reports no buffered or readily available input, not only
            // at end of file.
            while (buffer.ready()) {

                // 一行毎読み出し
                String line = buffer.readLine();

                // 設定項目毎の収集
                if (line != null) {

                    // Only the first key whose "key," appears anywhere in the line is used. The
                    // value is everything after its first occurrence, so "SoundMode,1" yields "1".
                    // HashMap order decides which key wins when a line holds more than one.
                    for (Map.Entry<String, String> mapEntry : defaultmap.entrySet()) {
                        // key取得
                        String key = mapEntry.getKey();

                        // 書き出し文字列作成
                        String normal = key + ",";

                        Log.debug("key  " + key);

                        if (line.indexOf(normal) != -1) {
                            // インデックスを見付けたので、インデックス+"key,"の長さ分をカットし、行の後ろを取得
                            String value = line.substring(line.indexOf(normal) + normal.length());

                            Log.debug("value" + value);
                            outmap.put(key, value);
                            break;
                        }
                    }
                }
            }

            // All three keys must appear at least once. A repeated key overwrites its earlier
            // value and still counts once. The defaultmap values are never returned; only its key
            // set is used.
            if (defaultmap.size() != outmap.size()) {
                Log.error("\u5fc5\u8981\u4f7f\u7528\u53ef\u80fd\u30ad\u30fc\u6570\uff1a" + defaultmap.size() + " \u4f7f\u7528\u53ef\u80fd\u30ad\u30fc\u6307\u5b9a\u6570\uff1a" + outmap.size());
                Log.info("getSdkOptions() leave");
                return Util.resultCodeSetter(501, 0);
            }

            // 引数のsdkoptinoへ編集結果を書き出し
            for (Map.Entry<String, String> mapEntry : outmap.entrySet()) {
                // The caller's map is changed only after every key was found. Entries it already
                // holds under other keys are left in place.
                sdkoptions.put(mapEntry.getKey(), mapEntry.getValue());
            }

            ret = 0;
        } catch (FileNotFoundException e) {
            // 予期しないエラー発生（ファイルオープン）
            e.printStackTrace();
            Log.error(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            // 予期しないエラー発生（文字コード異常）
            e.printStackTrace();
            Log.error(e.getMessage());
        } catch (IOException e) {
            // 予期しないエラー発生（ストリーム）
            e.printStackTrace();
            Log.error(e.getMessage());
        } finally {
            // stream解放
            try {
                if (buffer != null) {
                    buffer.close();
                }

                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.info("getSdkOptions() leave ret:" + ret);
        return Util.resultCodeSetter(ret, 0);
    }

    /**
     * <p>SDK用オプション設定ファイルに指定情報を設定します。存在しなければ作成します。</p>
     * 同期的に実行されます。
     * @param sdkoptions 設定する値(キー: SoundFile1, SoundFile2, SoundMode)<BR>
     * 指定の無いキーは既存の値(ファイルが無い場合はデフォルト値)のまま書き出します。
     * @return 結果<BR>
     * 0: 正常終了<BR>
     * 153: sdkoptionsがnull<BR>
     * 502: 設定ファイルの読み書きエラー<BR>
     * @see UF2200Device#getSdkOptions(HashMap)
     */
    @Override
    public int setSdkOptions(final HashMap<String, String> sdkoptions) {

        Log.info("setSdkOptions() enter");

        // ファイル読み出しバッファ
        FileInputStream is = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;

        // input用
        ArrayList<String> inMapString = new ArrayList<>();
        HashMap<String, String> inMapHash = new HashMap<>();

        if (sdkoptions == null) {
            Log.error("sdkoptions\u304cnull");
            Log.info("getSdkOptions() leave");
            return Util.resultCodeSetter(153, 0);
        }


        // 設定ファイルパスの編集
        String settingFilePath = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/settings.txt";

        // 引数からstringへの編集後の保持
        String outString;

        File filename = new File(settingFilePath);

        // デフォルト設定マップの用意（全項目同数作成しておく）
        createDefaultHashMap(inMapHash);

        // With no file, the three default lines are the only lines written, after being overridden
        // below.
        if (!filename.exists()) {

            // 書き出しバッファへデフォルト値を設定
            String set;
            set = "SoundFile1" + ","
                    + inMapHash.get("SoundFile1");
            inMapString.add(set);
            set = "SoundFile2" + ","
                    + inMapHash.get("SoundFile2");
            inMapString.add(set);
            set = "SoundMode" + ","
                    + inMapHash.get("SoundMode");
            inMapString.add(set);

        } else {

            // ファイル存在する為、入力を試みる
            try {
                is = new FileInputStream(filename);
                reader = new InputStreamReader(is, "UTF-8");
                buffer = new BufferedReader(reader);
                while (buffer.ready()) {

                    // 一行毎読み出し
                    String line = buffer.readLine();

                    // 設定項目毎の収集
                    for (Map.Entry<String, String> inmapEntry : inMapHash
                            .entrySet()) {
                        // key取得
                        String key = inmapEntry.getKey();

                        // 書き出し文字列作成
                        String normal = key + ",";

                        if (line.indexOf(normal) != -1) {
                            // インデックスを見付けたので、インデックス+"key,"の長さ分をカットし、行の後ろを取得
                            String value = line.substring(line.indexOf
                                    (normal) + normal.length());
                            Log.debug("value" + value);
                            inMapHash.put(inmapEntry.getKey(), value);
                            break;
                        }
                    }

                    // 処理後の格納
                    inMapString.add(line);
                }
            } catch (FileNotFoundException e) {
                // 予期しないエラー発生（ファイルオープン）
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(502, 0);

            } catch (UnsupportedEncodingException e) {
                // 予期しないエラー発生（文字コード異常）
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(502, 0);

            } catch (IOException e) {
                // 予期しないエラー発生（ストリーム）
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(502, 0);

            }

            // stream解放
            try {
                if (buffer != null) {
                    buffer.close();
                }

                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // 予期しないエラー発生（ストリーム解放）
                e.printStackTrace();
                Log.error(e.getMessage());
                return Util.resultCodeSetter(502, 0);

            }
        }

        // 引数で指定された値で設定値を上書き
        for (Map.Entry<String, String> mapEntry : inMapHash.entrySet()) {
            // key取得
            String key = mapEntry.getKey();

            // Only the three known keys are taken from sdkoptions. Other keys are ignored, and a
            // null value keeps the file or default value.
            String value = sdkoptions.get(key);

            if(value != null){
                inMapHash.put(key,value);
            }
        }

        // ファイルに書き出し
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        BufferedWriter buffer2 = null;
        try {
            // Opening the file this way truncates its existing contents before the new lines are
            // written.
            os = new FileOutputStream(filename);
            writer = new OutputStreamWriter(os, "UTF-8");
            buffer2 = new BufferedWriter(writer);

            for (String arrayEntry : inMapString) {
                outString = arrayEntry;
                for (Map.Entry<String, String> mapEntry : inMapHash.entrySet()) {
                    // key取得
                    String key = mapEntry.getKey();

                    // 書き出し文字列作成
                    String normal = key + ",";

                    // A line containing "key," is replaced whole by "key,value", and any text
                    // before the key is dropped. For example, "#SoundMode,1" becomes "SoundMode,"
                    // plus the new value.
                    if (outString.indexOf(normal) != -1) {

                        // インデックスを見付けたので、相当する値に変換する
                        outString = normal + inMapHash.get(key);
                        break;
                    }

                }

                // 改行は\nで書き出す
                buffer2.write(outString + "\n");
                buffer2.flush();
            }
        } catch (FileNotFoundException e) {
            // 予期しないエラー発生（ファイルオープン）
            e.printStackTrace();
            Log.error(e.getMessage());
            return Util.resultCodeSetter(502, 0);
        } catch (UnsupportedEncodingException e) {
            // 予期しないエラー発生（文字コード異常）
            e.printStackTrace();
            Log.error(e.getMessage());
            return Util.resultCodeSetter(502, 0);
        } catch (IOException e) {
            // 予期しないエラー発生（ストリーム）
            e.printStackTrace();
            Log.error(e.getMessage());
            return Util.resultCodeSetter(502, 0);
        }

        try {
            if (buffer2 != null) {
                buffer2.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            // 予期しないエラー発生（ストリーム解放）
            e.printStackTrace();
            Log.error(e.getMessage());
            return Util.resultCodeSetter(502, 0);

        }

        return Util.resultCodeSetter(0, 0);
    }

    /**
     * <p>デフォルト設定値マップの作成</p>
     * @param map SDKオプション用
     */
    private void createDefaultHashMap(HashMap<String, String> map) {
        // A null map is left alone, without error.
        if (map != null) {
            map.put("SoundFile1",
                    "default1.mp3");
            map.put("SoundFile2",
                    "default2.mp3");
            map.put("SoundMode",
                    "0");
        }
    }

    /**
     * <p>タグリードモードを取得します。</p>
     * 取得結果はコールバックで返します。
     *
     * @param callback タグリードモードコールバック
     * @return 結果
     */
    @Override
    public int getTagReadMode(final jp.co.talvito.callback.TagReadModeCallback callback) {

        if (callback == null) {
            Log.error("\u30d1\u30e9\u30e1\u30fc\u30bf callback\u304c\u7121\u3044");
            return Util.resultCodeSetter(153, 0);
        }

        // PP1 is read through configurationRead, not the barcode variant, queued on inputQueue
        // (false).
        return configurationRead(
                false, "PP1", new ConfigurationReadListener() {
                    @Override
                    public void onReadConfiguration(int value, int msgCode, int rfCode) {
                        // PP1のビット8-10とビット16-17を取り出す
                        int mode = (value & 0x00000700) >> 8;
                        // Bits 8-10 give mode 0-7 and bits 16-17 give msg 0-3. For example,
                        // 0x00020300 gives mode 3 and msg 2. msgCode and rfCode are passed through
                        // from the read unchanged.
                        int msg = (value & 0x00030000) >> 16;

                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u958b\u59cb");
                        callback.onCallback(mode, msg, msgCode, rfCode);
                        Log.info("\u30b3\u30fc\u30eb\u30d0\u30c3\u30af \u7d42\u4e86");
                    }
                });
    }
}
