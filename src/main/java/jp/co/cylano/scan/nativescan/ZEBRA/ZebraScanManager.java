/*
 * Connects the app to the device's scanner service through broadcast intents. Construction copies
 * a bundled profile file to external storage and asks the service to import it.
 * setIntentOutputPluginConfiguration creates or switches to a profile that delivers scans as
 * broadcasts with ZEBRA_ACTION, and the lifecycle callbacks and setActive turn the scanner input
 * plugin on or off. onResume registers this receiver and onPause unregisters it, so scan
 * broadcasts reach onReceive only between those calls. onReceive maps the service's label type to
 * the app's barcode type name, checks it against the focused input's accepted types, and posts
 * either the value or an error dialog to the activity's handler.
 */
package jp.co.cylano.scan.nativescan.ZEBRA;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.sensor.tools.FileUtils;
import jp.co.cylano.utils.ValueSet;

/**
 * 斑马扫描模块
 */
public class ZebraScanManager extends BroadcastReceiver implements NativeScanManager {

    // 执行action
    private static final String ZEBRA_ACTION = "jp.co.cylano.zebra.action";

    /**
     * Every command intent sent by this class uses this action, and the actual request travels in
     * a com.symbol.datawedge.api extra.
     */
    private static final String DATAWEDGE_ACTION = "com.symbol.datawedge.api.ACTION";
    // 传递数据
    private static final String KEY_DATA = "com.symbol.datawedge.data_string";
    // 传递数据类型
    private static final String KEY_TYPE = "com.symbol.datawedge.label_type";
    // 扫描设备唯一标示
    private static final String KEY_SOURCE = "com.symbol.datawedge.source";

    /**
     * Single shared instance: InitInstance creates it on the first call, and nothing in this class
     * resets it.
     */
    private static ZebraScanManager manager = null;

    /**
     * Holds the name of the last lifecycle callback, which onStop reads to tell whether it
     * directly follows onPause.
     */
    private String lifecycle = "onCreate";

    private GlobeApplication globe;

    private final String TAG = "ZebraScanManager";

    /**
     * The constructor is private so that InitInstance controls creation. The config import starts
     * at once, so the asset copy and the import broadcast happen on the calling thread during
     * construction.
     */
    private ZebraScanManager(Application globe) {
        this.globe = (GlobeApplication) globe;
        importConfig();
    }

    /**
     * 方针配置
     */
    public void setIntentOutputPluginConfiguration() {
        // The three bundles nest: PARAM_LIST goes inside PLUGIN_CONFIG, which goes inside the main
        // bundle sent as SET_CONFIG.
        Bundle bMain = new Bundle(); // 入口
        Bundle bConfig = new Bundle(); // 扫描配置
        Bundle bParams = new Bundle(); // 配置参数
        // Intent output is switched on and pointed at ZEBRA_ACTION, which register() filters on
        // and onReceive matches; changing only one of these places stops scans from reaching
        // onReceive.
        bParams.putString("intent_output_enabled", "true");
        bParams.putString("intent_action", ZEBRA_ACTION);
        bParams.putString("intent_category", "");
        bParams.putInt("intent_delivery", 2); // "0" => StartActivity, "1" =>
                                              // StartService, "2" =>
                                              // Broadcast
        bConfig.putString("PLUGIN_NAME", "INTENT");
        bConfig.putString("RESET_CONFIG", "false");
        bConfig.putBundle("PARAM_LIST", bParams);
        bMain.putBundle("PLUGIN_CONFIG", bConfig);
        // Profile Basic is created if it is missing, and the same name is given to
        // SWITCH_TO_PROFILE so the new settings become the active profile.
        bMain.putString("PROFILE_NAME", "Basic");
        bMain.putString("PROFILE_ENABLED", "true");
        bMain.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST"); // Create profile
                                                               // if it does not
                                                               // exist
        Intent i = new Intent();
        i.setAction(DATAWEDGE_ACTION);
        // Both extras ride on one intent, so the profile switch and the configuration are
        // requested in a single broadcast.
        i.putExtra("com.symbol.datawedge.api.SWITCH_TO_PROFILE", "Basic");
        i.putExtra("com.symbol.datawedge.api.SET_CONFIG", bMain);
        globe.sendBroadcast(i);
    }

    /**
     * 导入配置
     */
    private void importConfig() {
        Bundle b = new Bundle();
        // The same folder string, trailing slash included, is used both as the copy target and as
        // FOLDER_PATH, so the service looks for the file where it was written.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/htClient/";
        try {
            // If the copy throws, the method returns before broadcasting, so no import is ever
            // requested for a file that failed to copy.
            FileUtils.writeFile(new File(folderPath + "dwprofile_hyway.db"), globe.getAssets().open("dwprofile_hyway.db"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        b.putString("FOLDER_PATH", folderPath);
        ArrayList<String> fileList = new ArrayList<String>();
        // FILE_LIST names files relative to FOLDER_PATH, and only the copied profile is listed.
        fileList.add("dwprofile_hyway.db");
        b.putStringArrayList("FILE_LIST", fileList);
        Intent i = new Intent();
        i.setAction(DATAWEDGE_ACTION);
        i.putExtra("com.symbol.datawedge.api.IMPORT_CONFIG", b);
        globe.sendBroadcast(i);
    }

    /**
     * 初始化
     */
    public static  ZebraScanManager InitInstance(Application globe) throws Exception {
        // Only the first call's Application is kept; later calls return the existing instance and
        // ignore their argument.
        if (manager == null) {
            manager = new ZebraScanManager(globe);
        }
        return manager;
    }

    /**
     * Called when the activity will start interacting with the user. At this
     * point your activity is at the top of the activity stack, with user input
     * going to it.
     */
    @Override
    public void onResume() throws Exception {
    	// The registration here is what onPause undoes. Android throws IllegalArgumentException
    	// when unregistering a receiver that is not registered, so onPause depends on a prior
    	// onResume.
    	register();
        lifecycle = "onResume";
    }

    /**
     * Called when the activity loses user focus. An activity may be paused when
     * a semi-transparent activity launches in front of it.
     */
    @Override
    public void onPause() throws Exception {
        globe.unregisterReceiver(this);
        lifecycle = "onPause";
    }

    /**
     * Called when the activity is about to be hidden from the user.
     */
    @Override
    public void onStop() throws Exception {
        // The scanner is re-enabled only when stop comes straight after pause; a stop reached from
        // any other state leaves the plugin as it is.
        if (lifecycle.equals("onPause")) {
            enableScanner();
        }
        lifecycle = "onStop";
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    public void onDestroy() throws Exception {
        lifecycle = "onDestroy";
    }

    /**
     * Called if the activity is being stopped and started again.
     */
    @Override
    public void onRestart() throws Exception {

    }

    @Override
    public void setActive(boolean trigStart) throws Exception {
        // true sends ENABLE_PLUGIN and false sends DISABLE_PLUGIN. Both are one-way broadcasts,
        // and no reply is handled.
        if (trigStart) {
            enableScanner();
        } else {
            disableScanner();
        }
    }

    /**
     * 注册广播接收器
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ZEBRA_ACTION);
        // The filter accepts result broadcasts, but onReceive ignores every action except
        // ZEBRA_ACTION.
        filter.addAction("com.symbol.datawedge.api.RESULT_ACTION");
        globe.registerReceiver(this, filter);
    }

    /**
     * 启动扫描设备
     */
    private void enableScanner() {
        Intent i = new Intent();
        i.setAction(DATAWEDGE_ACTION);
        i.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "ENABLE_PLUGIN");
        globe.sendBroadcast(i);
    }

    /**
     * 停用扫描设备
     */
    private void disableScanner() {
        Intent i = new Intent();
        i.setAction(DATAWEDGE_ACTION);
        i.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "DISABLE_PLUGIN");
        globe.sendBroadcast(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ZEBRA_ACTION.equals(intent.getAction())) {
            String data = intent.getStringExtra(KEY_DATA);
            String type = intent.getStringExtra(KEY_TYPE);
            String code_type = "";
            // 斑马返回的条码种类转换
            switch (type) {
            case "LABEL-TYPE-CODABAR":
                code_type = "CODABAR";
                break;
            case "LABEL-TYPE-QRCODE":
                code_type = "QRCODE";
                break;
            case "LABEL-TYPE-PDF417":
                code_type = "PDF417";
                break;
            case "LABEL-TYPE-EAN8":
                code_type = "EAN_8";
                break;
            case "LABEL-TYPE-EAN13":
                code_type = "EAN_13";
                break;
            case "LABEL-TYPE-UPCE0":
                code_type = "UPC_E";
                break;
            case "LABEL-TYPE-CODE39":
                code_type = "CODE_39";
                break;
            case "LABEL-TYPE-UPCA":
                code_type = "UPC_A";
                break;
            case "LABEL-TYPE-CODE128":
                code_type = "CODE_128";
                break;
            case "LABEL-TYPE-DATAMATRIX":
                code_type = "DATAMATRIX";
                break;
            case "LABEL-TYPE-CODE93":
                code_type = "CODE_93";
                break;
            case "LABEL-TYPE-I2OF5":
                code_type = "ITF";
                break;
            case "LABEL-TYPE-EAN128":
                code_type = "EAN_128";
                break;
            case "LABEL-TYPE-MICROPDF":
                code_type = "MICROPDF417";
                break;
            case "LABEL-TYPE-MSI":
                code_type = "MSI";
                break;
            case "LABEL-TYPE-GS1-DATABAR":
                code_type = "RSS_14";
                break;
            case "LABEL-TYPE-D2OF5":
                code_type = "INDUSTRY";
                break;
            case "LABEL-TYPE-MAXICODE":
                code_type = "MAXICODE";
                break;
            }
            // Scans that arrive while there is no current activity are dropped.
            if (globe.activity == null) return;
            // With a focused input and a known type, the type must pass that input's barcode
            // entity check. No mapped name contains a colon, so the split yields just that one
            // name.
            if (globe.activity.onfoucsInput != null && !code_type.equals("")) {
                BarCodeEntity_2 barCodeEntity = globe.activity.onfoucsInput.getIe().getCodeEntity();
                for (String codeType : code_type.split(":")) {
                    // The first accepted name wins: the value and type are posted to the activity
                    // handler, and the method returns before the dialog can be queued.
                    if (barCodeEntity.compare(codeType)) {
                        globe.activity.hander.post(new ValueSet(data.toString(), codeType, globe));
                        return;
                    }
                }
                // When no name is accepted, the focused input shows the type-not-supported message
                // on the handler's thread.
                globe.activity.hander.post(new Runnable() {
                    @Override
                    public void run() {
                        globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));
                    }
                });
            } else {
                // When there is no focused input or the type is unmapped, the value is posted with
                // code_type, which is empty for unmapped types.
                globe.activity.hander.post(new ValueSet(data.toString(), code_type, globe));
            }
            return;
        }

    }
}
