/*
 * Base activity for the app's screens: onCreate picks a hardware scan manager from the device
 * model, and each lifecycle step is passed on to the native and Bluetooth scan managers stored on
 * GlobeApplication. Keys, swipes, NFC tags and ZXing camera reads become clicks on buttons held in
 * keyMap, or values for the focused Input posted through hander. Hints (sound, vibration, LED or a
 * plain pause) run on background threads; while isHint is set, new hints are dropped and input
 * sources stay off, and enableTouch restores them afterwards. Page loading goes through getData
 * and assignGetData, which are empty here and come from subclasses.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selnenix.sdk.MovieActivity;

import iRbbonMenu.RibbonMenuView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jp.co.cylano.ht.R;
import jp.co.cylano.entity.ImgEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.ht.activity.adapter.BatchAdapter;
import jp.co.cylano.ht.activity.batchModel.BatchListFile;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.io.background.NetWorkCheckRunnable;
import jp.co.cylano.ht.activity.io.hander.ARHandler;
import jp.co.cylano.ht.activity.io.hander.IOHandler;
import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomButton;
import jp.co.cylano.ht.custom.CustomCheckBox;
import jp.co.cylano.ht.custom.CustomEditText;
import jp.co.cylano.ht.custom.CustomImage;
import jp.co.cylano.ht.custom.CustomImageButton;
import jp.co.cylano.ht.custom.CustomRadioButton;
import jp.co.cylano.ht.script.JSDataSet;
import jp.co.cylano.ht.script.JSExecution;
import jp.co.cylano.ht.script.io.AIOIController;
import jp.co.cylano.ht.script.io.ARSimpleController;
import jp.co.cylano.ht.ui.BatchDialog;
import jp.co.cylano.ht.ui.Button;
import jp.co.cylano.ht.ui.Checkbox;
import jp.co.cylano.ht.ui.Hint;
import jp.co.cylano.ht.ui.HtView;
import jp.co.cylano.ht.ui.Image_Button;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.ht.ui.RadioButton;
import jp.co.cylano.ht.ui.Text;
import jp.co.cylano.pos.ComunicationExecption;
import jp.co.cylano.pos.DSmartCommunication;
import jp.co.cylano.scan.bluetooth.BluetoothController;
import jp.co.cylano.scan.bluetooth.sp1.SP1RFIDManager;
import jp.co.cylano.scan.bluetooth.uf2200.UF2200RFIDManager;
import jp.co.cylano.scan.bluetooth.uf2200.UF3000RFIDManager;
import jp.co.cylano.scan.callback.ColorBitCallBack;
import jp.co.cylano.scan.nativescan.BHT1600.BHT1600ReaderManager;
import jp.co.cylano.scan.nativescan.BHT1700.BHTReaderManager;
import jp.co.cylano.scan.nativescan.BTA.BTAScanManager;
import jp.co.cylano.scan.nativescan.DTX400.DTX400Manager;
import jp.co.cylano.scan.nativescan.ET_L10.ET_L10ScanManager;
import jp.co.cylano.scan.nativescan.FZ_N1.FZ_N1Manager;
import jp.co.cylano.scan.nativescan.H33.H33ScanManager;
import jp.co.cylano.scan.nativescan.Honeywell.CT60ScanManager;
import jp.co.cylano.scan.nativescan.NativeNotification;
import jp.co.cylano.scan.nativescan.NativeScanManagerWithOCR;
import jp.co.cylano.scan.nativescan.RS30.RS30ReaderManager;
import jp.co.cylano.scan.nativescan.SEUIC.SeuicScanManager;
import jp.co.cylano.scan.nativescan.ScanHandler;
import jp.co.cylano.scan.nativescan.ZEBRA.C72ScanManager;
import jp.co.cylano.scan.nativescan.ZEBRA.MC20ScanManager;
import jp.co.cylano.scan.nativescan.ZEBRA.ZebraScanManager;
import jp.co.cylano.scan.nativescan.w200.HycoBroadcast;
import jp.co.cylano.sensor.SensorManager;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.HadwareControll;
import jp.co.cylano.utils.KeyCodeInflection;
import jp.co.cylano.utils.KeyCodeSwitchUtils;
import jp.co.cylano.utils.LoadSystemUtils;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.MediaPlayAndShockRunnble;
import jp.co.cylano.utils.StartBluetoothScan;
import jp.co.cylano.utils.TextRecord;
import jp.co.cylano.utils.ValueSet;
import jp.co.cylano.utils.broadcast.BlueBroadcast;
import jp.co.cylano.utils.scan.ResultCallBack;
import jp.co.cylano.utils.scan.ZxingScanUtil;
import jp.co.cylano.vohmiak.VOHMIAKController;
import jp.zaldafen.samplecbr.ColorBitActivity;

public class BaseActivity extends ActionBarActivity implements ResultCallBack {
    /**
     * Service UUID passed to createInsecureRfcommSocketToServiceRecord or
     * createRfcommSocketToServiceRecord when reconnectScanner connects the generic Bluetooth
     * scanner.
     */
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static boolean validated = true;
    private final String TAG = "ScanManager";
    public ZxingScanUtil scanUtil;
    /**
     * hander, scanHander and arHander are created in onCreate as IOHandler, ScanHandler and
     * ARHandler bound to this activity. The background threads below post clicks and ValueSet
     * results to hander rather than running them on their own thread. exit() destroys hander and
     * scanHander, and setAIOIController and setARSimpleController cast them back to reach their
     * controllers.
     */
    public Handler hander, arHander;
    public byte[] fgcolor = new byte[0];
    public byte[] bgcolor = new byte[0];
    //全局变量
    public GlobeApplication application;
    public Handler scanHander;
    protected AlertDialog.Builder builder;
    protected ProgressDialog dialog;
    public Button clickButton;
    /**
     * Focus order used by directionKeyDown: up and down, and left or right from a Button, walk
     * currentAllView; left or right from a radio button or check box walk currentAllRadio or
     * currentAllCheck. A null or empty currentAllView makes every D-pad key a consumed no-op.
     */
    public List<View> currentAllView = null;
    public List<RadioButton> currentAllRadio = null;
    public List<CheckBox> currentAllCheck = null;
    public boolean isFirstFocus = true;
    public boolean hasSelect = false;
    /**
     * HtView elements in tab order, walked by toNextInput and toLastInput; the raw LinkedList is
     * cast to HtView element by element, so anything else placed in it fails with a
     * ClassCastException there.
     */
    public LinkedList allInputEntityList = new LinkedList();
    /**
     * When this and func6Btn are both non-null and the hint ends on lastInput, the good-read
     * advance calls getData(autoSubmitUrl, 6) instead of moving focus; that call is only made when
     * this is an HTActivity.
     */
    public String autoSubmitUrl = null;
    public Button func6Btn = null;
    public boolean startCameraButton = false;
    public boolean startOcrButton = false;
    public Input lastInput;//记录下最后一个文本框
    //功能按钮21 22
    public HashMap<String, Button> func21ButtonMap = new HashMap<>();
    public HashMap<String, Button> func22ButtonMap = new HashMap<>();
    public boolean submitUrl = false;
    public boolean showInputMethod = false;
    public Text textShow;
    public RibbonMenuView rMenu;
    public CustomButton curPressBtn;
    public LinearLayout dynicLayout;
    public RelativeLayout floatLayout;
    public boolean floatShow;
    public WindowManager.LayoutParams dynic_layout_params;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams lp;
    public ScrollView mainScroll;
    public ScrollView headScroll;
    public ScrollView footScroll;
    public InputEntity pos_money_input;
    public String remoteMac;
    public RelativeLayout layout;
    /**
     * Player used only by playForMC95; it is replaced on every call and released in onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * True while a hint runs. disptachHint returns at once while it is set, and setInputEnable
     * forces every input source off. It is cleared by the sound's finish listener or by the
     * default branch of disptachHint, not by the LED-only or pause-only paths, which never set it.
     */
    public boolean isHint = false;
    public HycoBroadcast hbc;
    BlueBroadcast bbc;
    /**
     * Null when the device has no NFC adapter; onResume, onPause and exit then skip foreground
     * dispatch.
     */
    NfcAdapter mAdapter;
    IntentFilter[] mFilters;
    PendingIntent mPendingIntent;
    VOHMIAKController controller;
    public JSExecution jsExecution;
    /**
     * Function-shift state, flipped by key 511 in onKeyDown on two models and applied on key-up by
     * setBHT_FN.
     */
    private boolean isFN;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position in
     * dispatchTouchEvent to detect a horizontal swipe.
     */
    private float preX;
    /**
     * First key of a pending press in defineFZN1Keyboard; 0 means no key is held.
     */
    private int previousDownKey = 0;
    /**
     * Set just before a swipe button is clicked to "L" or "R" followed by the text after the colon
     * in that button's key, e.g. a key "LJump:1" gives "L1".
     */
    protected String jumpStyle = "";
    /**
     * Payment terminal link used by communicationToPos; closed in exit() and when
     * setAutoPowerOffTime shuts the app down.
     */
    public DSmartCommunication dsc = new DSmartCommunication();
    /**
     * Zero makes toBatchPage return at once; any other value is passed to BatchDialog or as the
     * "type" extra of BatchInfoActivity.
     */
    public int batch_status = 0;
    public boolean hasFunc17 = false;
    public boolean isMessage = false;
    public List<String> script_files = new LinkedList<>();
    public List<JSDataSet> datasetLst = new LinkedList<>();
    int onKeyDown_Code = -1;

    // 触摸屏幕时重置休眠计时并隐藏软键盘
    public View.OnTouchListener screenTouch = new View.OnTouchListener() {
        // Each touch restarts the screen-off idle clock and resets the stored brightness to its
        // initial value, while only up and move restart the auto power-off clock that the thread
        // in setAutoPowerOff compares against. Returning true consumes the event, so a view
        // carrying this listener gets no further handling of the touch.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ((GlobeApplication) getApplication()).setScreenOffTimeStartTime(System.currentTimeMillis());
            setBritness(((GlobeApplication) getApplication()).getInitScreenBritness());
            ((GlobeApplication) getApplication()).setScreenBritness(
                    ((GlobeApplication) getApplication()).getInitScreenBritness());
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                ((GlobeApplication) getApplication()).setmAutoPowerOffStartTime(System.currentTimeMillis());
            }
            // Any touch also hides the soft keyboard of whichever view holds focus; without focus
            // there is no window token to hide it from.
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window starts untouchable; onResume clears the flag only when getDisplayDisable() is
        // non-zero, so touch input stays blocked until the first resume decides.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        application = (GlobeApplication) getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
            for (String SU : SUPPORTED_ABIS) {
                Log.e("ABIS", SU);
            }
        }
        // The model checks run top to bottom and the first match wins, so the more specific model
        // string must stay ahead of the startsWith prefix branch that would also match it. A model
        // matching nothing, or an exception from an InitInstance call, which is only logged,
        // leaves the application's native scan manager as it was.
        try {
            application.setLog("Model:" + Build.MODEL);
            if (Build.MODEL.contains("BHT1600")) {
                application.setNativeScanManager(BHT1600ReaderManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("RS30") || Build.MODEL.contains("RS31") || Build.MODEL.contains("RS35")) {
                application.setNativeScanManager(RS30ReaderManager.InitInstance(getApplication()));
            } else if (Build.MODEL.startsWith("BHT")) {
                application.setNativeScanManager(BHTReaderManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("FZ-N1")) {
                application.setNativeScanManager(FZ_N1Manager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("DT-X400") || Build.MODEL.contains("IT-G400") || Build.MODEL.contains("IT-G600")) {
                application.setNativeScanManager(DTX400Manager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("BTA700") || Build.MODEL.contains("DX-A") || Build.MODEL.contains("BTA500")) {
                application.setNativeScanManager(BTAScanManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("h33")) {
                application.setNativeScanManager(H33ScanManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("ET-L10")) {
                application.setNativeScanManager(ET_L10ScanManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("CN80") || Build.MODEL.contains("CT60")) {
                application.setNativeScanManager(CT60ScanManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("C72") || Build.MODEL.contains("C71")) {
                application.setNativeScanManager(C72ScanManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("MC20")) {
                application.setNativeScanManager(MC20ScanManager.InitInstance(getApplication()));
            } else if (Build.MODEL.contains("AUTOID9N") || Build.MODEL.contains("CRUISE Ge")) {
                application.setNativeScanManager(SeuicScanManager.getInstance(getApplication()));
            } else if (Build.MODEL.contains("MC93")) {
                application.setNativeScanManager(ZebraScanManager.InitInstance(getApplication()));
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.getMessage());
        }
        // The soft keyboard starts hidden and the window pans instead of resizing when it does
        // appear.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        application.setGoodOrBadHint(false);
        // "display_actionbar" of "0" hides the action bar and "1" shows it; any other value leaves
        // it as the theme set it. Whether it shows also decides how MENU behaves in onKeyDown and
        // whether onPrepareOptionsMenu allows the options menu.
        String display = getSharedPreferences("setting", MODE_PRIVATE).getString("display_actionbar", "0");
        if (display.equals("0")) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        } else if (display.equals("1")) {
            ActionBar ab = getSupportActionBar();
            if (ab != null && !ab.isShowing()) {
                ab.show();
            }
        }
        // Must run before the first onResume, which passes the mPendingIntent and mFilters built
        // here to enableForegroundDispatch.
        startNFC();

        // The ZXing helper is a shared instance, so it is bound to this activity here, and
        // startScanning and openCameraScanner bind it again before showing the capture dialog.
        scanUtil = ZxingScanUtil.getIntance();
        scanUtil.setActivityAndCallBack(BaseActivity.this, BaseActivity.this);

        // Bluetooth connect and disconnect events go to BlueBroadcast; the receiver is
        // unregistered in onDestroy, and also in exit for the generic scanner type.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bbc = new BlueBroadcast(this);
        registerReceiver(bbc, filter);
        hander = new IOHandler(this);
        scanHander = new ScanHandler(this);
        arHander = new ARHandler(this);
        // 关于电源开启和关闭的动作
        IntentFilter filter_screen = new IntentFilter();
        // Screen off, screen on and unlock go to PowerScreenReceiver; it is kept in psr so that
        // exit and onDestroy can unregister it once and then null it.
        filter_screen.addAction("android.intent.action.SCREEN_OFF");
        filter_screen.addAction("android.intent.action.SCREEN_ON");
        filter_screen.addAction(Intent.ACTION_USER_PRESENT);
        psr = new PowerScreenReceiver();
        registerReceiver(psr, filter_screen);
        initPhotoError();
    }

    /**
     * Installs a StrictMode VM policy built from a new builder, replacing whatever VM policy the
     * process had.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectActivityLeaks();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an HTActivity with no other counted activities, and not suppressed by
        // isNoResumeIndex, reloads on restart, and only for a "ResumeToIndex" value starting "4:".
        // "4:menu" loads getData("menu", 1); a value that does not split into exactly two parts,
        // such as "4:a:b", loads getData("", 1).
        if (this instanceof HTActivity && application.activityCount == 0 && !isNoResumeIndex) {
            String resume_to_index = getSharedPreferences("setting", MODE_PRIVATE).getString("ResumeToIndex", "1");
            if (resume_to_index.startsWith("4:")) {
                String[] file = resume_to_index.split(":");
                if (file.length == 2) {
                    getData(file[1], 1);
                } else {
                    getData("", 1);
                }
            }
        }
        // Cleared on every restart, so setting isNoResumeIndex suppresses the reload for one
        // restart only.
        isNoResumeIndex = false;
        // Each scan manager is called in its own try block, so a failure in the native manager is
        // logged and the Bluetooth manager is still notified.
        if (application.getNativeScanManager() != null) {
            try {
                application.getNativeScanManager().onRestart();
            } catch (Exception e) {
                Log.e(TAG, "onRestart: " + e.getMessage());
            }
        }

        if (application.getBluetoothScanManager() != null) {
            try {
                application.getBluetoothScanManager().onRestart();
            } catch (Exception e) {
                Log.e(TAG, "onRestart: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a language changed in the settings screen takes effect when the
        // user returns here.
        setLanguageEnvironment();
    }

    /**
     * Set by other code to skip the resume-to-index reload in onRestart once.
     */
    public boolean isNoResumeIndex;

    @Override
    protected void onResume() {
        super.onResume();
        // getDisplayDisable() of 0 keeps the window untouchable; any other value lets touches
        // through.
        int i = application.getDisplayDisable();
        if (i == 0) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        // Registering this activity on the application lets enableTouch check application.activity
        // == this before turning input sources back on.
        isPause = false;
        ((GlobeApplication) getApplication()).setActivity(this);
        if (mAdapter != null) {
            // Foreground dispatch sends tags to onNewIntent while this activity is in front;
            // tech-discovered intents only match tags with the NfcF technology. onPause must undo
            // it, as the platform requires dispatch to be disabled before the activity leaves the
            // foreground.
            String[][] techList = new String[][]{new String[]{ NfcF.class.getName() }};
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
                    techList);
        }
        if (application.getNativeScanManager() != null) {
            try {
                application.getNativeScanManager().onResume();
            } catch (Exception e) {
                Log.e(TAG, "onResume: " + e.getMessage());
            }
        }

        if (application.getBluetoothScanManager() != null) {
            try {
                application.getBluetoothScanManager().onResume();
            } catch (Exception e) {
                Log.e(TAG, "onResume: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground marks the power-off timer as not running and sets isPause, which
        // makes defineFZN1Keyboard ignore keys.
        application.setAutoPowerOffRun(false);
        isPause = true;
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
        if (application.getNativeScanManager() != null) {
            try {
                application.getNativeScanManager().onPause();
            } catch (Exception e) {
                Log.e(TAG, "onPause: " + e.getMessage());
            }
        }

        if (application.getBluetoothScanManager() != null) {
            try {
                application.getBluetoothScanManager().onPause();
            } catch (Exception e) {
                Log.e(TAG, "onPause: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the native manager is told about stop; the Bluetooth manager gets no onStop call.
        if (application.getNativeScanManager() != null) {
            try {
                application.getNativeScanManager().onStop();
            } catch (Exception e) {
                Log.e(TAG, "onStop: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the beep player, unregisters the receivers registered in onCreate or elsewhere,
        // shuts down the controller and removes the overlay menu window before super.onDestroy, so
        // the overlay view is not left attached to the window manager.
        if (mediaPlayer != null)
            mediaPlayer.release();
        // 销毁
        unregisterReceiver(bbc);
        if (psr != null) {
            unregisterReceiver(psr);
            psr = null;
        }
        if (hbc != null) {
            hbc.destroy();
            unregisterReceiver(hbc);
        }
        if (controller != null) {
            controller.onDestroy();
        }
        if (mWindowManager != null) {
            releaseSetMenu();
        }
        super.onDestroy();
    }

    /**
     * Each call releases any earlier player, creates a new one from R.raw.mc_beep and starts it.
     * handlerResult calls it after every camera read, whether or not the code was accepted.
     */
    public void playForMC95() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.mc_beep);
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected List<ImgEntity> imgEntities = new ArrayList<ImgEntity>(); // 图片信息
    public boolean isMessage() {
        return isMessage;
    }

    public void setMessage(boolean isMessage) {
        this.isMessage = isMessage;
    }

    protected HashMap<String, Button> imgKey = new HashMap<String, Button>();
    public List<ImgEntity> getImgEntities() {
        return imgEntities;
    }

    public void setImgEntities(List<ImgEntity> imgEntities) {
        this.imgEntities = imgEntities;
    }

    @Override
    public void finish() {
        ((GlobeApplication) getApplication()).setActivity(null);
        // Clearing the application's current activity first means enableTouch, which compares
        // application.activity with this, no longer restores input sources for a finishing
        // activity.
        isBackGroundRun = false;
        System.out.println("finish");
        super.finish();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    /**
     * Key codes currently held, without duplicates. A release is copied into keyUpList only when
     * more than one key is or was involved, which is how onKeyUp tells a chord from a single
     * press.
     */
    private List<Integer> keyDownList = new ArrayList<>();
    private  List<Integer> keyUpList = new ArrayList<>();
    /**
     * Buttons by key name: single keys such as "a", two-key chords as both names joined in either
     * order ("ad" or "da"), "l" and "r" aliases, "y" as the fallback for any unmatched key, and
     * "LJump" and "RJump" for swipes.
     */
    public HashMap<String, Button> keyMap = new HashMap<String,Button>();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Codes from the BHT prefix models are translated first, so everything below, including
        // keyDownList, sees the translated code.
        Log.d("keyevent", this + "onKeyDown" + keyCode);
        if (Build.MODEL.contains("BHT"))
            keyCode = KeyCodeSwitchUtils.switchBHTScanKeyBoard(keyCode);
        // Key-downs are logged only when focus is not on one of the custom controls tested by
        // isCanGetFocusView.
        if (!isCanGetFocusView()) {
            Logout.writeKeyBoardLog(Logout.KEYBOARD_STATE_KEY_DOWN, keyCode);
        }
        if (!keyDownList.contains(keyCode))
            keyDownList.add(keyCode);

        // onKeyUp reads and clears this, so a key-up whose down happened elsewhere, for example in
        // a previous screen, is seen with tempDown false.
        isOnKeyDown = true;
        // On this one model, code 26 hides the soft keyboard attached to layout, which must
        // already be set; the key still continues through the checks below.
        if (Build.MODEL.equals("RDK")) {
            if (keyCode == 26) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // On these models only the first down event of a press (repeat count 0) starts a barcode
        // scan and is consumed; auto-repeat events fall through to the checks below, and onKeyUp
        // stops the scan.
        if(Build.MODEL.contains("C72") || Build.MODEL.contains("C71") ) {
            if (keyCode == 139 || keyCode ==280) {
                if (event.getRepeatCount() == 0) {
                    try {
                        C72ScanManager.InitInstance(application).scanBarcode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        // These three codes open OCR on this model without consuming the key; onKeyUp closes it
        // again.
        if(Build.MODEL.contains("DT-X400") ){
            if(keyCode == 1010 || keyCode == 1011 || keyCode == 1012) {
                openOcr();
            }
        }
        // D-pad keys are handled first; directionKeyDown consumes every D-pad code, even when no
        // view can take focus.
        boolean direction = directionKeyDown(getCurrentFocus(), keyCode);
        if (direction) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            {
                // With the action bar hidden, MENU toggles the overlay menu built by initSetMenu,
                // because onPrepareOptionsMenu suppresses the options menu in that state; with the
                // action bar showing, the key falls through to super.
                if (!getSupportActionBar().isShowing()) {//actionbar 消失
                    if (setmenu_view == null) {
                        initSetMenu();
                    } else {
                        releaseSetMenu();
                    }
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK closes an open overlay menu but is still passed on to super, which leads to
            // onBackPressed.
            if (setmenu_view != null) {
                releaseSetMenu();
            }
        } else if (keyCode == 511) {
            // Key 511 only toggles the function-shift state on these two models; setBHT_FN applies
            // it on the next key-up.
            if(Build.MODEL.contains("BHT-1700") || Build.MODEL.contains("BHT-1800") ){
                isFN ^= true;
            }
        } else if (keyCode == 1017 ) {
            // Code 1017 is consumed on this model so it never reaches the default handling.
            if (Build.MODEL.contains("DT-X400")) {
                return true;
            }
        }
        // Codes 5 and 6 are consumed on these models before the framework sees them.
        if(Build.MODEL.contains("CN80")){
            if (keyCode == 5 || keyCode == 6) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when focus is on one of the six custom control types; getCurrentFocus() is read again
     * for each test and a null focus gives false.
     */
    private boolean isCanGetFocusView() {
        return getCurrentFocus() instanceof CustomButton || getCurrentFocus() instanceof CustomEditText
                || getCurrentFocus() instanceof CustomCheckBox || getCurrentFocus() instanceof CustomImage
                || getCurrentFocus() instanceof CustomImageButton || getCurrentFocus() instanceof CustomRadioButton;
    }

    /* 将指定的按键转换成按钮点击事件 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example chord: press A, press D, release A, release D. Releasing A is recorded in
        // keyUpList because two keys were down, but D is still held so nothing fires. Releasing D
        // is recorded as well (one key held, keyUpList not empty), empties keyDownList and calls
        // defineKeyboardGroup, which looks up "ad" then "da". A lone press never fills keyUpList,
        // so its release goes to defineKeyboard.
        Log.d("keyevent", this + "onKeyUp" + keyCode);
        if (!isCanGetFocusView()) {
            Logout.writeKeyBoardLog(Logout.KEYBOARD_STATE_KEY_UP, keyCode);
        }
        // Captured before clearing so defineKeyboard can tell whether this key-up had a matching
        // down here.
        boolean tempDown = isOnKeyDown;
        isOnKeyDown = false;
        if (keyDownList.size() > 1 || (keyDownList.size() == 1 && keyUpList.size() > 0)) {
            if (!keyUpList.contains(keyCode))
                keyUpList.add(keyCode);
        }
        // The Integer cast makes remove drop the matching value; remove(int) would remove by
        // position instead.
        keyDownList.remove((Integer) keyCode);
        if(Build.MODEL.contains("C72") || Build.MODEL.contains("C71") ){
            if (keyCode == 139 || keyCode ==280) {
                if (event.getRepeatCount() == 0) {
                    try {
                        C72ScanManager.InitInstance(application).stopBarcode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        if(Build.MODEL.contains("DT-X400") ){
            if(keyCode == 1010 || keyCode == 1011 || keyCode == 1012) {
                closeOcr();
            }
        }
        // The function-shift remap only changes the code used for the single-key lookup;
        // keyDownList and keyUpList keep the raw codes.
        keyCode = setBHT_FN(isFN,keyCode);
        Button btn = null;
        // While a chord is in progress nothing is clicked until its last key is up;
        // defineKeyboardGroup also clears keyUpList.
        if (keyUpList.size() > 0) {
            if (keyDownList.size() == 0)
                btn = defineKeyboardGroup();
        } else {
            btn = defineKeyboard(tempDown, keyCode);
        }
        System.out.println("up key:" + keyCode);
        long nowTime = System.currentTimeMillis();
        // A button fires only when it is not disabled and more than 50 ms have passed since
        // application.clickTime, which swipe clicks also update; a fired click consumes the
        // key-up.
        if (btn != null && btn.getBe().getDisable() != 1 && nowTime - application.clickTime > 50) {
            Set<String> keySet = keyMap.keySet();
            // For the log, the key name is found by reverse lookup in keyMap, and the focused
            // input's current value is logged before the button press.
            if (Logout.isIsInit()) {
                String keyString = "";
                for (Iterator<String> iterator = keySet.iterator(); iterator
                        .hasNext(); ) {
                    String key = iterator.next();
                    if (btn == keyMap.get(key)) {
                        keyString = key;
                        break;
                    }
                }
                if (onfoucsInput != null)
                    Logout.writeInputLog(Logout.INPUT_STATE_BU_PARAM, onfoucsInput.getIe().getParam(true), onfoucsInput.input.getText().toString());
                Logout.writeButtonLog(Logout.BUTTON_STATE_BU_KEY, keyString, btn.getText().toString());
            }
            btn.performClick();
            application.clickTime = nowTime;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /* 方向键移动焦点 */
    public boolean directionKeyDown(View v, int keyCode) {
        // Returns true for all four D-pad codes, whether or not focus moved, so the framework
        // never handles them; every other code returns false and is left to the caller.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // A running hint or the application's cross-key setting swallows the key without
            // moving focus.
            if (isHint || application.getCrossKey()) {
                return true;
            }
            if (currentAllView == null || currentAllView.size() == 0)
                return true;
            // Hidden, disabled and empty zero-width elements are removed from a copy first, so
            // focus skips them.
            List<View> views = clearInvisibleView(currentAllView);
            if (views.size() == 0)
                return true;
            // Focus on a scroll view, a Text or a plain ImageView counts as no focus: up then
            // jumps to the last view and down to the first.
            if (v instanceof ScrollView || v instanceof Text || (v instanceof ImageView && !(v instanceof Image_Button)))
                v = null;
            // Up and down wrap: with views [A, B, C], up from A goes to C and down from C goes to
            // A. onfoucsInput is cleared whenever the new focus is not a CustomEditText, so
            // startScanning, startOcr and onNewIntent stop treating the old field as focused. A
            // focus not found in the list moves nothing.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (v == null) {
                    views.get(views.size() - 1).requestFocusFromTouch();
                    if (!(views.get(views.size() - 1) instanceof CustomEditText))
                        onfoucsInput = null;
                } else {
                    for (int i = 0; i < views.size(); i++) {
                        if (v == views.get(i)) {
                            if (i == 0) {
                                Object last = views.get(views.size() - 1);
                                views.get(views.size() - 1).requestFocusFromTouch();
                                if (!(last instanceof CustomEditText))
                                    onfoucsInput = null;
                            } else {
                                views.get(i - 1).requestFocusFromTouch();
                                if (!(views.get(i - 1) instanceof CustomEditText))
                                    onfoucsInput = null;
                            }
                            break;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (v == null) {
                    views.get(0).requestFocusFromTouch();
                    if (!(views.get(0) instanceof CustomEditText))
                        onfoucsInput = null;
                } else {
                    for (int i = 0; i < views.size(); i++) {
                        if (v == views.get(i)) {
                            if (i == views.size() - 1) {
                                views.get(0).requestFocusFromTouch();
                                if (!(views.get(0) instanceof CustomEditText))
                                    onfoucsInput = null;
                            } else {
                                views.get(i + 1).requestFocusFromTouch();
                                if (!(views.get(i + 1) instanceof CustomEditText))
                                    onfoucsInput = null;
                            }
                            break;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left and right move inside the list matching the focused control's type,
                // wrapping at the ends: a Button within views, a RadioButton within
                // currentAllRadio, a Checkbox within currentAllCheck; Button is tested before
                // CustomButton, and any other CustomButton is clicked instead. Unlike up and down,
                // onfoucsInput is left unchanged.
                if (v == null) {
                    views.get(views.size() - 1).requestFocusFromTouch();
                } else {
                    // 判断焦点是button
                    if (v instanceof Button) {
                        for (int i = 0; i < views.size(); i++) {
                            if (v == views.get(i)) {
                                if (i == 0) {
                                    views.get(views.size() - 1).requestFocusFromTouch();
                                } else {
                                    views.get(i - 1).requestFocusFromTouch();
                                }
                                break;
                            }
                        }
                    } else if (v instanceof RadioButton) {
                        for (int i = 0; i < currentAllRadio.size(); i++) {
                            if (v == currentAllRadio.get(i)) {
                                if (i == 0) {
                                    currentAllRadio.get(currentAllRadio.size() - 1).requestFocusFromTouch();
                                } else {
                                    currentAllRadio.get(i - 1).requestFocusFromTouch();
                                }
                                break;
                            }
                        }
                    } else if (v instanceof Checkbox) {
                        for (int i = 0; i < currentAllCheck.size(); i++) {
                            if (v == currentAllCheck.get(i)) {
                                if (i == 0) {
                                    currentAllCheck.get(currentAllCheck.size() - 1).requestFocusFromTouch();
                                } else {
                                    currentAllCheck.get(i - 1).requestFocusFromTouch();
                                }
                                break;
                            }
                        }
                    } else if (v instanceof CustomButton) {
                        v.performClick();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (v == null) {
                    views.get(0).requestFocusFromTouch();
                } else {
                    // 判断焦点是button
                    if (v instanceof Button) {
                        for (int i = 0; i < views.size(); i++) {
                            if (v == views.get(i)) {
                                if (i == views.size() - 1) {
                                    views.get(0).requestFocusFromTouch();
                                } else {
                                    views.get(i + 1).requestFocusFromTouch();
                                }
                                break;
                            }
                        }

                    } else if (v instanceof RadioButton) {
                        for (int i = 0; i < currentAllRadio.size(); i++) {
                            if (v == currentAllRadio.get(i)) {
                                if (i == currentAllRadio.size() - 1) {
                                    currentAllRadio.get(0).requestFocusFromTouch();
                                } else {
                                    currentAllRadio.get(i + 1).requestFocusFromTouch();
                                }
                                break;
                            }
                        }
                    } else if (v instanceof Checkbox) {
                        for (int i = 0; i < currentAllCheck.size(); i++) {
                            if (v == currentAllCheck.get(i)) {
                                if (i == currentAllCheck.size() - 1) {
                                    currentAllCheck.get(0).requestFocusFromTouch();
                                } else {
                                    currentAllCheck.get(i + 1).requestFocusFromTouch();
                                }
                                break;
                            }
                        }
                    } else if (v instanceof CustomButton) {
                        v.performClick();
                    }

                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a new list, leaving currentAllView as it is. Buttons are dropped when their entity's
     * visible or disable flag equals 1, or when they have an empty value and a width of zero or
     * less; edit texts and Image_Buttons are dropped on the same two flags, but only when they
     * carry an entity. All other views are kept.
     */
    private List<View> clearInvisibleView(List<View> views) {
        List<View> buttonList = new ArrayList<>();
        for (View view : views) {
            if (view instanceof Button) {
                Button btn = (Button) view;
                if (btn.getBe().getVisible() == 1 || btn.getBe().getDisable() == 1) {
                    continue;
                }
                if (TextUtils.isEmpty(btn.getBe().getValue()) && btn.getBe().getWidth() <= 0) {
                    continue;
                }
            }else if(view instanceof CustomEditText){
               CustomEditText edit = (CustomEditText) view;
               if(edit.getIe() != null){
                   if(edit.getIe().getVisible() == 1 || edit.getIe().getDisable() == 1){
                       continue;
                   }
               }
            }else if (view instanceof Image_Button){
                Image_Button ib = (Image_Button) view;
                if (ib.getEntity() != null) {
                    if (ib.getEntity().getVisible() == 1 || ib.getEntity().getDisable() == 1) {
                        continue;
                    }
                }
            }
            buttonList.add(view);
        }
        return buttonList;
    }

    /**
     * With the up/down-key setting at 2, up and down keys that had a down event here never click a
     * button. Otherwise the key name is looked up in keyMap; under the left/right key option an
     * unmatched "a" or "d" tries "l" or "r". Anything still unmatched, including codes with no
     * name, falls back to the "y" button, which may itself be null.
     */
    private  Button defineKeyboard(boolean tempDown, int keyCode) {
        int glbSwitch = application.getUpDownKey();
        if (glbSwitch == 2 && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && tempDown) {
            return  null;
        }
        Button btn = null;
        String key = KeyCodeSwitchUtils.getButtonKey(keyCode);
        if (!TextUtils.isEmpty(key)) {
            btn = keyMap.get(key);
            if (btn == null && KeyCodeSwitchUtils.isDefineLRKey()) {
                if (key.equals("a")) {
                    btn = keyMap.get("l");
                } else if (key.equals("d")) {
                    btn = keyMap.get("r");
                }
            }
        }
        if (btn == null) {
            btn = keyMap.get("y");
        }
        return btn;
    }

    /**
     * Only chords of exactly two released keys are resolved; with three or more, or a key without
     * a name, nothing fires, yet keyUpList is still cleared so the next press starts fresh. Both
     * orders are tried, e.g. "ad" then "da".
     */
    private Button defineKeyboardGroup() {
        Button btn = null;
        if (keyUpList.size() == 2) {
            String keyUP1 = KeyCodeSwitchUtils.getButtonKey(keyUpList.get(0));
            String keyUP2 = KeyCodeSwitchUtils.getButtonKey(keyUpList.get(1));
            if (!TextUtils.isEmpty(keyUP1) && !TextUtils.isEmpty(keyUP2)) {
                btn = keyMap.get(keyUP1 + keyUP2);
                if (btn == null) {
                    btn = keyMap.get(keyUP2 + keyUP1);
                }
                // Under the left/right key option, an a-and-d chord tries six aliases in the fixed
                // order "ar", "ra", "ld", "dl", "lr", "rl". Any other chord has one name
                // rewritten: the first of keyUP1 "a", keyUP1 "d", keyUP2 "a", keyUP2 "d" that
                // holds, so "a" with "b" looks up "lb" then "bl".
                if (btn == null && KeyCodeSwitchUtils.isDefineLRKey()) {
                    if ((keyUP1.equals("a") && keyUP2.equals("d")) || (keyUP1.equals("d") && keyUP2.equals("a"))) {
                        btn = keyMap.get("ar");
                        if (btn == null) {
                            btn = keyMap.get("ra");
                        }
                        if (btn == null) {
                            btn = keyMap.get("ld");
                        }
                        if (btn == null) {
                            btn = keyMap.get("dl");
                        }
                        if (btn == null) {
                            btn = keyMap.get("lr");
                        }
                        if (btn == null) {
                            btn = keyMap.get("rl");
                        }
                    } else {
                        if (keyUP1.equals("a")) {
                            keyUP1 = "l";
                        } else if (keyUP1.equals("d")) {
                            keyUP1 = "r";
                        } else if (keyUP2.equals("a")) {
                            keyUP2 = "l";
                        } else if (keyUP2.equals("d")) {
                            keyUP2 = "r";
                        }
                        btn = keyMap.get(keyUP1 + keyUP2);
                        if (btn == null) {
                            btn = keyMap.get(keyUP2 + keyUP1);
                        }
                    }
                }
            }
        }
        keyUpList.clear();
        return btn;
    }

    /**
     * Changes codes only on two models and only while function-shift is on: 19, 20, 21, 22 become
     * 141, 140, 139, 142, and 131 to 134 become 135 to 138 one for one; e.g. 132 returns 136.
     * Every other code passes through unchanged.
     */
    private  int setBHT_FN(boolean fn,int keyCode){
        if(Build.MODEL.contains("BHT-1700") || Build.MODEL.contains("BHT-1800") ) {
            if(fn){
                switch (keyCode) {
                    case 19:
                        keyCode = 141;
                        break;
                    case 20:
                        keyCode = 140;
                        break;
                    case 21:
                        keyCode = 139;
                        break;
                    case 22:
                        keyCode = 142;
                        break;
                    default:
                        switch (keyCode) {
                            case 131:
                                keyCode = 135;
                                break;
                            case 132:
                                keyCode = 136;
                                break;
                            case 133:
                                keyCode = 137;
                                break;
                            case 134:
                                keyCode = 138;
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        return keyCode;
    }

    /**
     * Ignored while paused. The first key down is remembered; releasing that same key clicks "a",
     * "b" or "c" for codes 1, 2, 3. A second key pressed while the first is held clicks the pair
     * instead: down 1 then down 3 looks up "ac", else "ca", and resets previousDownKey, so the two
     * later key-ups match nothing. The click is posted to hander.
     */
    public void defineFZN1Keyboard(int keyCode, boolean isKeyDown) {
        if (isPause)
            return;
        Button btn =null;
        // 首键按下
        if (previousDownKey == 0 && isKeyDown) {
            previousDownKey = keyCode;
            // 同值抬起
        } else if (previousDownKey == keyCode && !isKeyDown) {
            if (keyCode == 1) {
                btn = keyMap.get("a");
            } else if (keyCode == 2) {
                btn = keyMap.get("b");
            } else if (keyCode == 3) {
                btn = keyMap.get("c");
            }
            // 清除首键值
            previousDownKey = 0;
        } else {
            int fkey = previousDownKey;
            if (fkey != 0 && isKeyDown) {
                //组合键盘值
                if (fkey == 1) {
                    if (keyCode == 2) {
                        btn = keyMap.get("ab") != null ? keyMap.get("ab") : keyMap.get("ba");
                    } else if (keyCode == 3) {
                        btn = keyMap.get("ac") != null ? keyMap.get("ac") : keyMap.get("ca");
                    }
                } else if (fkey == 2) {
                    if (keyCode == 1) {
                        btn = keyMap.get("ab") != null ? keyMap.get("ab") : keyMap.get("ba");
                    } else if (keyCode == 3) {
                        btn = keyMap.get("bc") != null ? keyMap.get("bc") : keyMap.get("cb");
                    }
                } else if (fkey == 3) {
                    if (keyCode == 1) {
                        btn = keyMap.get("ac") != null ? keyMap.get("ac") : keyMap.get("ca");
                    } else if (keyCode == 2) {
                        btn = keyMap.get("bc") != null ? keyMap.get("bc") : keyMap.get("cb");
                    }
                }
                // 清除首键值
                previousDownKey = 0;
            }
        }
        if (btn != null) {
            final Button finalButton =btn;
            hander.post(new Runnable() {
                @Override
                public void run() {
                    finalButton.performClick();
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an Input has focus, keys go straight to normal dispatch, bypassing the page script
        // and bound buttons.
        if (onfoucsInput != null) {
            return super.dispatchKeyEvent(event);
        }
        // On key-up, the page script is asked first with the code translated through
        // KeyCodeInflection.kMap, then doBindButton may consume the key for the configured scanner
        // type. Key-down always goes to normal dispatch, which reaches onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (jsExecution != null && jsExecution.pageUtils != null) {
                if (!jsExecution.pageUtils.onKeyDown(KeyCodeInflection.kMap.get(event
                        .getKeyCode())))// 执行JS中的按键事件触发函数,如果返回true，则不继续进行按钮触发操作
                    return true;
            }
            if (KeyCodeInflection.doBindButton(this,
                    getSharedPreferences("setAddress", MODE_PRIVATE).getString("scanner_type", "normal"),
                    event.getKeyCode()))
                return true;
            return super.dispatchKeyEvent(event);
        } else
            return super.dispatchKeyEvent(event);
    }

    /**
     * Set in onPause and while the connection-error dialog of cantConnectWithBatch is showing;
     * defineFZN1Keyboard ignores keys while it is true.
     */
    public boolean isPause = false;
    /**
     * Asks for confirmation in a dialog that back or outside touches cannot dismiss. The positive
     * button shuts everything down and kills the process; the negative one clears isPause and
     * cant_comm_dialog_show so a pending connection-error flow can go on.
     */
    public void exit() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.sure_exit));
        builder.setTitle(getResources()
                .getString(R.string.exit_title));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(((GlobeApplication)getApplication()).getShackVibrator()!=null){
                            ((GlobeApplication)getApplication()).getShackVibrator().cancel();
                        }
                        if(((GlobeApplication)getApplication()).playerTimerTask!=null){
                            ((GlobeApplication)getApplication()).playerTimerTask.cancel();
                        }
                        // Scanner shutdown depends on the configured type: the first type closes
                        // the hardware only when the 32-bit library is loaded, the
                        // BluetoothController types destroy that controller, and every other type
                        // closes the generic Bluetooth receiver and unregisters bbc, hbc and psr.
                        // psr is nulled so onDestroy does not unregister it a second time.
                        String type = getSharedPreferences("setAddress",
                                MODE_PRIVATE).getString("scanner_type", "normal");
                        if (type.equals("mc95")) {
                            if (LoadSystemUtils.getInstall().isLIB32())
                                HadwareControll.Close();
                        } else if (type.equals("R11") || type.contains("WRS")) {
                            BluetoothController.getInstall().destroy();
                        } else {
                            StartBluetoothScan ss = StartBluetoothScan.getInstance(application, "");
                            if (ss.receiver != null)
                                ss.receiver.close();
                            unregisterReceiver(bbc);
                            if (hbc != null) {
                                unregisterReceiver(hbc);
                            }
                            if (psr != null) {
                                unregisterReceiver(psr);
                                psr = null;
                            }
                        }
                        // 关闭gps
                        BackGroundManager.getInstall().stopSendGps();
                        SensorManager.getInstance().closeSensor();
                        if (mAdapter != null) {
                            mAdapter.disableForegroundDispatch(BaseActivity.this);
                            mAdapter.disableForegroundNdefPush(BaseActivity.this);
                        }
                        // Both scan managers are destroyed and removed from the application, each
                        // in its own try block so one failure does not skip the other.
                        try {
                            if (application.getNativeScanManager() != null) {
                                application.getNativeScanManager().onDestroy();
                                application.setNativeScanManager(null);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onDestroy: " + e.getMessage());
                        }

                        try {
                            if (application.getBluetoothScanManager() != null) {
                                application.getBluetoothScanManager().onDestroy();
                                application.setBluetoothScanManager(null);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onDestroy: " + e.getMessage());
                        }

                        // 转入后台
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        // Going to the home screen first puts the app in the background before the
                        // process is killed.
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(home);
                        ((GlobeApplication) getApplication()).setActive(false);
                        // 断开pos连接
                        dsc.close();
                        ((IOHandler) hander).destroy();
                        ((ScanHandler) scanHander).destroy();

                        // 将消息发送出去
                        Intent intent = new Intent();
                        // Announces the shutdown to any receiver registered for this action.
                        intent.setAction("jp.co.cylano.broadcast.EXIT");
                        sendBroadcast(intent);
                        Log.v("BASEACTIVITY", "send exit!");
                        Logout.writeLaunchLog(Logout.LAUNCH_STATE_HYWAYOFF);
                        // The kill is delayed 30 ms on hander, after the exit broadcast and launch
                        // log above have been issued.
                        hander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }, 30);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isPause = false;
                        cant_comm_dialog_show = false;
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 退出App不弹出对话框
     */
    public void exitWithoutDialog() {
        // Puts back the system screen-off timeout saved when the power-off timer started, then
        // kills the process with status 10 instead of the 0 used by exit. Unlike exit, no scanner,
        // receiver or payment link is closed first.
        setScreenOffTime(((GlobeApplication) getApplication()).getInitScreenOffTime());
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        ((GlobeApplication) getApplication()).setActive(false);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Screen receiver registered in onCreate; set to null once unregistered so exit and onDestroy
     * never unregister it twice.
     */
    PowerScreenReceiver psr;

    /**
     * Screen-off is logged as an automatic power-off. On unlock an HTActivity reloads by
     * "ResumeToIndex": "2" loads getData("", 1); empty, "1" or any other all-digit value does
     * nothing; "3:x" or "4:x" loads x, and a value not splitting into two parts loads ""; any
     * other string is loaded as it is. Unlike onRestart, activityCount and isNoResumeIndex are not
     * checked.
     */
    public class PowerScreenReceiver extends BroadcastReceiver { // 关闭电源和解锁时调用过程
        private static final String TAG = "PowerScreenReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                Logout.writeLaunchLog(Logout.LAUNCH_STATE_AUTOPOWEROFF);
            }
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if (context instanceof HTActivity) {
                    String resume_to_index = context.getSharedPreferences("setting", MODE_PRIVATE).getString("ResumeToIndex", "1");
                    if (resume_to_index.equals("2")) {
                        getData("", 1);
                    } else if (resume_to_index.equals("") || resume_to_index.equals("1")
                            || resume_to_index.matches("[0-9]+")) {//此处不处理
                        //no_op
                    } else if (resume_to_index.startsWith("3:") || resume_to_index.startsWith("4:")) {
                        String[] file = resume_to_index.split(":");
                        if (file.length == 2)
                            getData(file[1], 1);
                        else
                            getData("", 1);
                    } else {
                        getData(resume_to_index, 1);
                    }
                }
            }
        }
    }

    /**
     * Set on each key-down and cleared on each key-up; see tempDown in onKeyUp.
     */
    public boolean isOnKeyDown;
    /**
     * Stores the builder in the builder field, replacing an earlier one; the close button only
     * dismisses the dialog.
     */
    public void showAlterDialog(String title, String content, Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton(getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Shows a long custom toast built from R.layout.toast_layout; a drawable of 0 keeps the icon
     * the layout already defines.
     */
    public void showMessage(String title, int drawable, String detail) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        Toast toast = new Toast(this);
        ((TextView) ll.findViewById(R.id.title)).setText(title);
        if (drawable != 0) {
            ((ImageView) ll.findViewById(R.id.icon)).setImageResource(drawable);
        }
        ((TextView) ll.findViewById(R.id.content)).setText(detail);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 12, 40);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(ll);
        toast.show();
    }

    /**
     * Hands the message to MessageActivity as the "title", "content" and "type" extras instead of
     * showing it here.
     */
    public void showMessageByActivity(String title, int type, String detail) {
        Intent intent = new Intent();
        intent.setClass(this, MessageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", detail);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * OCR starts only when an Input has focus and allows OCR; otherwise an explanation dialog is
     * shown and false is returned.
     */
    public boolean startOcr() {
        if (onfoucsInput == null) {
            showAlterDialog(getResources().getString(R.string.set_dialog_title),
                    getResources().getString(R.string.no_ocr_ui), BaseActivity.this);
            return false;
        } else {
            if (!onfoucsInput.isOcrInput()) {
                showAlterDialog(getResources().getString(R.string.set_dialog_title),
                        getResources().getString(R.string.not_allow_ocr), BaseActivity.this);
                return false;
            } else {
                openOcr();
                return true;
            }
        }
    }

    /********************************************
     * BEGIN****激活CAMERA入力信息
     ********************************************/
    public boolean startScanning() {
        // Camera scanning needs a focused Input that allows scanning. Its bar type picks the
        // scanner: 8 opens MovieActivity with request code 9, 9 opens ColorBitActivity with
        // request code 10, and any other value opens the ZXing capture dialog, whose reads come
        // back through handlerResult.
        if (onfoucsInput == null) {
            showAlterDialog(getResources().getString(R.string.set_dialog_title),
                    getResources().getString(R.string.no_scanner_ui),
                    BaseActivity.this);
            return false;
        } else {
            InputEntity ie = onfoucsInput.getIe();
            if (!onfoucsInput.isScanInput()) {
                showAlterDialog(getResources().getString(R.string.set_dialog_title),
                        getResources().getString(R.string.not_allow_scanner),
                        BaseActivity.this);
                return false;
            }

            if (ie.getBar() == 8) {
                Intent intent = new Intent(BaseActivity.this, MovieActivity.class);
                intent.putExtra("input_name", new String(ie.getParam(false)));
                intent.putExtra("focus_mode", getSharedPreferences("setAddress",
                        Activity.MODE_PRIVATE).getString("scan_focus_mode", "FOCUS_MODE_NORMAL"));
                startActivityForResult(intent, 9);
            } else if (ie.getBar() == 9) {
                Intent intent = new Intent(BaseActivity.this, ColorBitActivity.class);
                intent.putExtra("input_name", new String(ie.getParam(false)));
                intent.putExtra("focus_mode", getSharedPreferences("setAddress",
                        Activity.MODE_PRIVATE).getString("scan_focus_mode", "FOCUS_MODE_NORMAL"));
                intent.putExtra("callback", new ColorBitCallBack());
                startActivityForResult(intent, 10);
            } else {
                // "zxing_dialog_size" is "WxH", so the default "640x480" gives a 640 by 480
                // preview; a value without an "x" or with non-numbers throws here.
                String mzxingDialogSize = getSharedPreferences("setAddress",
                        Activity.MODE_PRIVATE).getString("zxing_dialog_size", "640x480");
                int zxingDialogSizeW = Integer.parseInt(mzxingDialogSize.split("x")[0]);
                int zxingDialogSizeH = Integer.parseInt(mzxingDialogSize.split("x")[1]);
                scanUtil.previewWidth = zxingDialogSizeW;
                scanUtil.previewHeight = zxingDialogSizeH;
                scanUtil.setActivityAndCallBack(BaseActivity.this, BaseActivity.this);
                scanUtil.showDialogCapture();
            }
            return true;
        }
    }

    /**
     * Same ZXing start as the last branch of startScanning, without checking for a focused scan
     * input.
     */
    public void openCameraScanner() {
        String mzxingDialogSize = getSharedPreferences("setAddress",
                Activity.MODE_PRIVATE).getString("zxing_dialog_size", "640x480");
        int zxingDialogSizeW = Integer.parseInt(mzxingDialogSize.split("x")[0]);
        int zxingDialogSizeH = Integer.parseInt(mzxingDialogSize.split("x")[1]);
        scanUtil.previewWidth = zxingDialogSizeW;
        scanUtil.previewHeight = zxingDialogSizeH;
        scanUtil.setActivityAndCallBack(BaseActivity.this, BaseActivity.this);
        scanUtil.showDialogCapture();
    }


    /**
     * Loop flag for thread; finish() sets it false, which ends that loop after its current
     * one-second sleep.
     */
    boolean isBackGroundRun = true;
    Thread thread = new Thread() {
        public void run() {
            while (isBackGroundRun) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * New runnable for each hint that makes sound, cleared to null when its playback finishes.
     */
    MediaPlayAndShockRunnble mediaPlayAndShockRunnble = null;

    /**
     * Only type 3 passes name on to the runnable. Its vibrator is registered on the application so
     * exit and the power-off thread can cancel it. Touch is disabled before the runnable starts on
     * its own thread, and the finish listener re-enables it.
     */
    public void playMediaAndShack(final int type, final int sound, final int time, final int count, final int delay,
                                  final String name) {
        if (type == 3) {
            mediaPlayAndShockRunnble = new MediaPlayAndShockRunnble(type, sound, time, count, delay, this,
                    name);
        } else {
            mediaPlayAndShockRunnble = new MediaPlayAndShockRunnble(type, sound, time, count, delay,
                    this);
        }
        ((GlobeApplication) getApplication()).setShackVibrator(mediaPlayAndShockRunnble.getVibrator());
        mediaPlayAndShockRunnble.setOnPlayStateLintener(new MediaPlayAndShockRunnble.OnPlayStateLintener() {

            @Override
            public void onPlayStart() {
                // A splash screen that is showing is marked paused for the length of the hint.
                isHint = true;
                ActivityDataMethodImpl ad = (ActivityDataMethodImpl) BaseActivity.this;
                if(ad.hasSplash){
                    ad.splashPaused = true;
                }
            }

            @Override
            public void onPlayFinished() {
                // isHint is cleared before enableTouch, because setInputEnable keeps every source
                // off while it is set. The two isLastHint checks leave it true, so enableTouch
                // always runs here; cancel() then cancels the progress dialog held in dialog.
                mediaPlayAndShockRunnble = null;
                isHint = false;
                if (isLastHint == false) {
                    isLastHint = true;
                }
                if (isLastHint) {
                    enableTouch();
                }
                ((GlobeApplication) getApplication()).setPlayingMedia(false);
                ((GlobeApplication) getApplication()).setShacking(false);
                cancel();
                ActivityDataMethodImpl ad = (ActivityDataMethodImpl) BaseActivity.this;
                // A splash paused by onPlayStart resumes by loading again through assignGetData
                // with isSplash set.
                if(ad.hasSplash && ad.splashPaused){
                    isSplash = true;
                    ad.assignGetData(false,null,"normal");
                }
                // Only the good-read beep advances input, and only the first case that applies
                // runs: a filled field clicks its func-21 button, an empty field its func-22
                // button, the last field submits autoSubmitUrl when func6Btn exists, otherwise
                // focus moves down unless the page script has set focus itself.
                if (sound == R.raw.beep) {
                    if (onfoucsInput != null) {
                        if (onfoucsInput.getFunc_21_button() != null && !"".equals(onfoucsInput.input.getText().toString())) {
                            hander.post(new Runnable() {
                                public void run() {
                                    onfoucsInput.getFunc_21_button().performClick();
                                }
                            });
                        } else if (onfoucsInput.getFunc_22_button() != null && "".equals(onfoucsInput.input.getText().toString())) {
                            hander.post(new Runnable() {
                                public void run() {
                                    onfoucsInput.getFunc_22_button().performClick();
                                }
                            });
                        } else if (onfoucsInput == lastInput
                            && autoSubmitUrl != null
                            && func6Btn != null) {
                            hander.post(new Runnable() {
                                public void run() {
                                    if (BaseActivity.this instanceof HTActivity) {
                                        getData(autoSubmitUrl, 6);
                                    }
                                }
                            });
                        } else if(jsExecution == null || !jsExecution.pageUtils.isSetFocus){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    directionKeyDown(getCurrentFocus(), KeyEvent.KEYCODE_DPAD_DOWN);
                                }
                            });
                        }
                    }

                }
            }

        });
        // Touch is blocked before the thread starts, so nothing can be clicked between here and
        // the finish listener.
        disableTouch();
        new Thread(mediaPlayAndShockRunnble).start();
    }

    /**
     * A Buzzer_Volume value v other than 3 sets the system stream to v × 3 + 1, e.g. 2 gives 7,
     * and 3 sets the stream maximum. A missing value or "#invalid" leaves the volume unchanged; a
     * non-numeric value throws NumberFormatException to the caller.
     */
    public void initPlayMedia() {
        String volume = getSharedPreferences("setting", MODE_PRIVATE).getString("Buzzer_Volume", null);
        if (volume != null && !"#invalid".equalsIgnoreCase(volume)) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, Integer.parseInt(volume) != 3 ? Integer.parseInt(volume) * 3 + 1 : streamMaxVolume,
                    AudioManager.FLAG_VIBRATE);

        }
    }

    /**
     * Turns every input source off, then makes each view in the application's screen UI list
     * non-clickable. Exceptions are swallowed, so a failure partway leaves the list partly
     * processed.
     */
    public void disableTouch() {
        try {
            setInputEnable(0);
            if (((GlobeApplication) getApplication()).getmScreenAllUIList() == null)
                return;
            int rows = ((GlobeApplication) getApplication()).getmScreenAllUIList().size();
            for (int i = 0; i < rows; i++) {
                final HtView view = ((GlobeApplication) getApplication()).getmScreenAllUIList().get(i);
                if (view != null) {
                    if (view.getView() instanceof View) {
                        view.getView().setClickable(false);
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Checked after a hint ends before enableTouch is called; the sound finish listener sets it
     * true.
     */
    public boolean isLastHint = false;

    /**
     * 按当前焦点输入框恢复扫描输入并打开画面控件的点击
     */
    public void enableTouch() {
        try {
            // Input sources come back only when this activity is the application's current one,
            // chosen from the focused Input in the order scan, RFID, OCR; with no focused input
            // all stay off. setClickable is posted to the UI thread because enableTouch is also
            // called from the threads in lightLED and delay.
            if (application.activity == this) {
                if (onfoucsInput != null &&  onfoucsInput.isScanInput()) {
                    setInputEnable(1);//scan
                } else if (onfoucsInput != null && onfoucsInput.isRfidInput()) {
                    setInputEnable(2);//rfid
                } else if (onfoucsInput != null && onfoucsInput.isOcrInput()) {
                    setInputEnable(3);//ocr
                } else {
                    setInputEnable(0);
                }
            }
            if (((GlobeApplication) getApplication()).getmScreenAllUIList() == null)
                return;
            int rows = ((GlobeApplication) getApplication()).getmScreenAllUIList().size();
            for (int i = 0; i < rows; i++) {
                final HtView view = ((GlobeApplication) getApplication()).getmScreenAllUIList().get(i);
                if (view != null) {
                    if (view.getView() instanceof View) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                view.getView().setClickable(true);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on its own thread; time and delay are in tenths of a second. A native scan manager
     * implementing NativeNotification drives the LED itself; otherwise a notification with id 0
     * lights it and is cancelled at the end. The thread then sleeps the whole pattern, after which
     * touch is restored.
     */
    public void lightLED(final boolean only, final boolean status, final int color, final int time, final int count,
                         final int delay) {
        new Thread() {

            @Override
            public void run() {
                NotificationManager nManager = null;
                if (application.getNativeScanManager() instanceof NativeNotification) {
                    NativeNotification notification = (NativeNotification) application.getNativeScanManager();
                    try {
                        notification.onLight(color, time * 100, delay * 100, count);
                    } catch (Exception e) {
                    }
                } else {
                    nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notice = new Notification();
                    notice.when = notice.ledARGB = color;
                    notice.ledOnMS = time * 100;
                    notice.ledOffMS = delay * 100;
                    notice.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notice.icon = R.mipmap.ic_launcher;
                    nManager.notify(0, notice);
                }

                try {
                    // Pattern length: time 3, delay 2, count 2 gives 300 × 2 + 200 × 1 = 800 ms,
                    // the same value getHintSleepTime computes.
                    sleep(time * 100 * count + delay * 100 * (count - 1));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (nManager != null)
                        nManager.cancel(0);
                    enableTouch();
                    // only is false when disptachHint pairs the LED with a sound, so the input
                    // advance runs once, from the sound's finish listener. Here the func-21 and
                    // func-22 checks are separate ifs, and the submit-or-move-focus step runs
                    // after them.
                    if (only && status) {
                        if (onfoucsInput != null) {
                            if (onfoucsInput.getFunc_21_button() != null && !"".equals(onfoucsInput.input.getText().toString())) {
                                hander.post(new Runnable() {
                                    public void run() {
                                        onfoucsInput.getFunc_21_button().performClick();
                                    }
                                });
                            }
                            if (onfoucsInput.getFunc_22_button() != null && "".equals(onfoucsInput.input.getText().toString())) {
                                hander.post(new Runnable() {
                                    public void run() {
                                        onfoucsInput.getFunc_22_button().performClick();
                                    }
                                });
                            }
                            if (onfoucsInput == lastInput && autoSubmitUrl != null && func6Btn != null) {
                                hander.post(new Runnable() {
                                    public void run() {
                                        if (BaseActivity.this instanceof HTActivity) {
                                            getData(autoSubmitUrl, 6);
                                        }
                                    }
                                });
                            } else if(jsExecution == null || !jsExecution.pageUtils.isSetFocus){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        directionKeyDown(getCurrentFocus(), KeyEvent.KEYCODE_DPAD_DOWN);
                                    }
                                });
                            }
                        }
                    }

                }
            }

        }.start();
    }

    /**
     * The bytes are decoded with the application's charset; if that charset is unsupported the
     * colour stays white. An empty string clears the background to 0 (transparent), and a value
     * without "#" gets one prefixed, so "FF0000" is parsed as "#FF0000". An unparsable colour is
     * logged and the background is left as it was.
     */
    public void setViewBgColor(View v, byte[] bg) {
        if (bg == null)
            return;
        if (v == null)
            return;
        String bgColor = "#FFFFFF";
        try {
            bgColor = new String(bg, ((GlobeApplication) getApplication())
                    .getCode());
        } catch (UnsupportedEncodingException e) {
        }
        try {
            v.setBackgroundColor("".equals(bgColor) ? 0
                    : (bgColor.startsWith("#") ? Color.parseColor(bgColor)
                    : Color.parseColor("#" + bgColor)));

        } catch (Exception e) {
            Log.e("baseActivity", "bgcolor parse error!use the default.");
        }
    }

    /**
     * A null or empty value gives colour 0 (transparent); otherwise the same "#" handling and
     * logged parse failure as the byte-array overload.
     */
    public void setViewBgColor(View v, String bg) {
        try {
            v.setBackgroundColor((bg == null || "".equals(bg)) ? 0 : (bg
                    .startsWith("#") ? Color.parseColor(bg) : Color
                    .parseColor("#" + bg)));
        } catch (Exception e) {
            Log.e("baseActivity", "bgcolor parse error!use the default.");
        }
    }

    /**
     * The dialog is kept in the dialog field, which closeDialog and cancel() act on; showing
     * another replaces the reference.
     */
    public void showProcessDialog(String title, String content, Context context) {
        dialog = ProgressDialog.show(context, title, content);
        dialog.setCancelable(true);
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    public Input getOnfoucsInput() {
        return onfoucsInput;
    }

    /**
     * Input whose settings decide whether camera, OCR and NFC reads are accepted; null when focus
     * sits on a non-input element. directionKeyDown, toNextInput and toLastInput clear it when
     * focus moves away from inputs.
     */
    public Input onfoucsInput;

    /**
     * Reads the address from the connected Wi-Fi info through WifiManager.
     */
    public String getMacAddr() {
        WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Looks only at the "wlan0" interface and formats each byte as two upper-case hex digits
     * followed by a colon, drops the last colon and lower-cases the result, so bytes 0x0A, 0x1B
     * give "0a:1b". Returns null when wlan0 has no hardware address, and "02:00:00:00:00:00" when
     * no wlan0 exists or reading fails.
     */
    public String getMac(){
        try {

            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());

            for (NetworkInterface nif : all) {

                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();

                if (macBytes == null) {

                    return null;

                }

                StringBuilder res1 = new StringBuilder();

                for (byte b : macBytes) {

                    res1.append(String.format("%02X:", b));

                }

                if (res1.length() > 0) {

                    res1.deleteCharAt(res1.length() - 1);

                }

                return res1.toString().toLowerCase();

            }

        } catch (Exception ex) {

        }
        return "02:00:00:00:00:00";
    }
    /**
     * Reads the "ro.serialno" system property through reflection on android.os.SystemProperties;
     * any failure is printed and null is returned.
     */
    public String getSerial() {
        Class<?> c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String serial = (String) get.invoke(c, "ro.serialno");
            Log.i("serial:", serial);
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Codes are compared ignoring case and both spellings, such as "zh_CN" or "cn_S", are
     * accepted; an unknown code uses Locale.getDefault(). When the preference is missing,
     * R.string.app_lang supplies the code. The change applies to this activity's Resources.
     */
    public void setLanguageEnvironment() {
        String app_language = getSharedPreferences("setAddress", MODE_PRIVATE).getString("application_lang", getResources().getString(R.string.app_lang));
        Configuration config = getResources().getConfiguration();
        if (app_language.equalsIgnoreCase("zh_CN")
                || app_language.equalsIgnoreCase("cn_S")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (app_language.equalsIgnoreCase("zh_TW")
                || app_language.equalsIgnoreCase("cn_T")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (app_language.equalsIgnoreCase("ja")) {
            config.locale = new Locale("ja", "JP");
        } else if (app_language.equalsIgnoreCase("en")) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.getDefault();
        }
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    // 判断是否有快捷方式
    public boolean hasShortCut() {
        // Queries two launcher favourites providers for a row titled with the trimmed app name and
        // returns true if either query returns rows; a provider that does not exist yields a null
        // cursor and counts as no shortcut.
        boolean isInstallShortcut = false;
        ContentResolver cResolver = getContentResolver();

        String AUTHORITY = "com.android.launcher.settings";
        String URI = "content://" + AUTHORITY + "/favorites?notify=true";
        Uri CONTENT_URI = Uri.parse(URI);

        String AUTHORITY2 = "com.android.launcher2.settings";
        String URI2 = "content://" + AUTHORITY2 + "/favorites?notify=true";
        Uri CONTENT_URI2 = Uri.parse(URI2);

        Cursor cursor = cResolver.query(CONTENT_URI, new String[] {
                        "title", "iconResource" }, "title=?",
                new String[] { getString(R.string.app_name).trim() }, null);
        Cursor cursor2 = cResolver.query(CONTENT_URI2, new String[] {
                        "title", "iconResource" }, "title=?",
                new String[] { getString(R.string.app_name).trim() }, null);
        if ((cursor != null && cursor.getCount() > 0)
                || (cursor2 != null && cursor2.getCount() > 0))
            isInstallShortcut = true;

        return isInstallShortcut;
    }

    /**
     * Broadcasts an install-shortcut request that launches this activity class, with "duplicate"
     * false and the logo resource as the icon.
     */
    public void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra("android.intent.extra.shortcut.NAME",
                getString(R.string.app_name));
        // 防止重复添加
        shortcut.putExtra("duplicate", false);
        // 设置目标activity
        ComponentName comp = new ComponentName(this.getPackageName(),
                this.getClass().getName());
        shortcut.putExtra("android.intent.extra.shortcut.INTENT",
                new Intent(Intent.ACTION_MAIN).setComponent(comp));
        // 设置图标
        shortcut.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this,
                        R.drawable.logo));

        sendBroadcast(shortcut);
    }

    /**
     * The target component is built from the package name and getLocalClassName(), and the
     * launcher matches it with the shortcut name to remove the entry.
     */
    public void delShortcut() {
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra("android.intent.extra.shortcut.NAME",
                getString(R.string.app_name));
        String strMsg = getPackageName() + "." + getLocalClassName();

        ComponentName comp = new ComponentName(this.getPackageName(), strMsg);

        shortcut.putExtra("android.intent.extra.shortcut.INTENT",
                new Intent(Intent.ACTION_MAIN).setComponent(comp));

        // 广播通知桌面删除
        sendBroadcast(shortcut);
    }

    /**************************************
     * menu
     *************/
    public Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is kept in the menu field for later use.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    //action bar
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The options menu is only allowed while the action bar is showing; with it hidden, MENU
        // opens the overlay menu through onKeyDown instead.
        if (getSupportActionBar().isShowing()) {
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    //menu
    LinearLayout setmenu_view;

    /**
     * Adds set_menu as an application window at the bottom right; FLAG_NOT_FOCUSABLE keeps key
     * events with this activity, which is why MENU and BACK in onKeyDown can close it.
     * mWindowManager being set is what makes onDestroy call releaseSetMenu.
     */
    private void initSetMenu(){
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        setmenu_view = (LinearLayout) inflater.inflate(R.layout.set_menu, null);
        ListView lst = (ListView) setmenu_view.findViewById(R.id.list_set_menu);
        lst.setAdapter(new MyAdapter());

        WindowManager.LayoutParams WMParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // 菜单显示在右下角
        WMParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        if (mWindowManager != null) {
            mWindowManager.addView(setmenu_view, WMParams);
        }
    }

    /**
     * removeViewImmediate detaches the overlay synchronously; the null check makes repeated calls
     * harmless.
     */
    public void releaseSetMenu(){
        if (setmenu_view != null) {
            mWindowManager.removeViewImmediate(setmenu_view);
            setmenu_view = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action clears isSplash before acting; the reconnect item closes the options
        // menu first.
        isSplash = false;
        if (item.getItemId() == R.id.menu_set) {
            Intent intent = new Intent();
            intent.setClass(this, SetMainActivity.class);
            intent.putExtra("fromMenu", true);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_about) {
            new CopyRightDialog(this).show();
        } else if (item.getItemId() == R.id.menu_exit) {
            exit();
        } else if (item.getItemId() == R.id.recnt_bt) {
            closeOptionsMenu();
            reconnectScanner();
        }
        return true;
    }

    /**
     * Finds the current element, the one equal to onfoucsInput or whose view holds focus, and
     * focuses the next. At the last element it wraps to the first only when isFirst is true,
     * otherwise it returns. A disabled next Input makes the loop continue one step, so it tries
     * the element after that.
     */
    public void toNextInput(boolean isFirst) {
        if (allInputEntityList == null)
            return;
        boolean action = false;
        Input button = null;
        for (int i = 0; i < allInputEntityList.size(); i++) {

            HtView temp = (HtView) allInputEntityList.get(i);
            if (temp == onfoucsInput || temp.getView() == getCurrentFocus())
                action = true;
            if (action) {
                if (i == allInputEntityList.size() - 1) {
                    if (isFirst == false)
                        return;
                    temp = (HtView) allInputEntityList.get(0);
                } else {
                    temp = (HtView) allInputEntityList.get(i + 1);
                }
                if (temp instanceof Input) {
                    button = (Input) temp;
                    if (button.getIe().getDisable() == 1) {
                        continue;
                    }
                    button.input.setFocusable(true);
                    button.input.requestFocus();
                } else {
                    // A non-input target clears onfoucsInput and turns all input sources off, so
                    // scans are not sent to the field just left.
                    onfoucsInput = null;
                    setInputEnable(0);
                    temp.getView().setFocusable(true);
                    temp.getView().setFocusableInTouchMode(true);
                    temp.getView().requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Same as toNextInput in the other direction: the first element wraps to the last only when
     * isFirst is true. Disabled inputs are not skipped here.
     */
    public void toLastInput(boolean isFirst) {
        if (allInputEntityList == null)
            return;
        Input button = null;
        for (int i = 0; i < allInputEntityList.size(); i++) {
            HtView temp = (HtView) allInputEntityList.get(i);
            if (temp == onfoucsInput || temp.getView() == getCurrentFocus()) {
                if (i == 0) {
                    if (isFirst == false)
                        return;
                    temp = (HtView) allInputEntityList.get(allInputEntityList.size() - 1);
                } else {
                    temp = (HtView) allInputEntityList.get(i - 1);
                }
                if (temp instanceof Input) {
                    button = (Input) temp;
                    button.input.setFocusable(true);
                    button.input.requestFocus();
                } else {
                    onfoucsInput = null;
                    setInputEnable(0);
                    temp.getView().setFocusable(true);
                    temp.getView().setFocusableInTouchMode(true);
                    temp.getView().requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Volatile because the sound finish listener sets it on the player's thread while the UI
     * thread reads it.
     */
    public volatile boolean isSplash = false;
    /**
     * Hints from a Hint entity always use the bad beep sound, since ismorenhint is passed as
     * false. The entity's count goes in as mhcvme and its delay as mhcvdme.
     */
    public void disptachHint(Hint hi) {
        int mhm = hi.getHe().getMethod();
        int mhttme = hi.getHe().getTime();
        int mhcvme = hi.getHe().getDelay();
        disptachHint(false, mhm, mhttme, hi.getHe().getCount(), mhcvme, hi.getHe().getName());
    }

    /**
     * Total hint length in milliseconds, stored by disptachHint from getHintSleepTime.
     */
    public long mHintSleepTime = 0;

    /**
     * Ignored while another hint runs. Touch is disabled first and the volume set; the good beep
     * is chosen when ismorenhint is true, the bad beep otherwise. mhttme is the on time, mhcvme
     * the count and mhcvdme the gap, all times in tenths of a second.
     */
    public void disptachHint(boolean ismorenhint, int mhm, int mhttme,
                             int mhcvme, int mhcvdme, String name) {
        if (isHint) {
            return;
        }
        disableTouch();
        int resID;
        if (ismorenhint) {
            resID = R.raw.beep;
        } else {
            resID = R.raw.beepbad;
        }
        initPlayMedia();
        mHintSleepTime = getHintSleepTime(mhttme, mhcvme, mhcvdme);


        // Method 0 only waits; 1 plays sound; 2, 4 and 6 light green, red or yellow; 3, 5 and 7
        // combine sound and those colours; 8 to 15 use player types 0 and 2, some with an LED; 14
        // always uses the bad beep; 16 uses type 3 with name. Any other value restores touch at
        // once. Sound branches set isHint before starting.
        switch (mhm) {
            case 0:// 无动作
                delay(ismorenhint, mhttme, mhcvme, mhcvdme);
                break;
            case 1:// 发音
                isHint = true;
                playMediaAndShack(1, resID, mhttme, mhcvme, mhcvdme, name);
                break;
            case 2:// 点亮绿色
                lightLED(true, ismorenhint, 0x00FF00, mhttme, mhcvme, mhcvdme);
                break;
            case 3:// 发音点亮绿色
                isHint = true;
                playMediaAndShack(1, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0x00FF00, mhttme, mhcvme, mhcvdme);
                break;
            case 4:// 点亮红色
                lightLED(true, ismorenhint, 0xFF0000, mhttme, mhcvme, mhcvdme);
                break;
            case 5:// 发音点亮红色
                isHint = true;
                playMediaAndShack(1, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0xFF0000, mhttme, mhcvme, mhcvdme);
                break;
            case 6:// 点亮黄色
                lightLED(true, ismorenhint, 0xFFFF00, mhttme, mhcvme, mhcvdme);
                break;
            case 7:// 发音点亮黄色
                isHint = true;
                playMediaAndShack(1, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0xFFFF00, mhttme, mhcvme, mhcvdme);
                break;
            case 8:
                isHint = true;
                playMediaAndShack(0, resID, mhttme, mhcvme, mhcvdme, name);
                break;
            case 9:
                isHint = true;
                playMediaAndShack(2, resID, mhttme, mhcvme, mhcvdme, name);
                break;
            case 10:
                isHint = true;
                playMediaAndShack(0, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0x00FF00, mhttme, mhcvme, mhcvdme);
                break;
            case 11:
                isHint = true;
                playMediaAndShack(2, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0x00FF00, mhttme, mhcvme, mhcvdme);
                break;
            case 12:
                isHint = true;
                playMediaAndShack(0, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0xFF0000, mhttme, mhcvme, mhcvdme);
                break;
            case 13:
                isHint = true;
                playMediaAndShack(2, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0xFF0000, mhttme, mhcvme, mhcvdme);
                break;
            case 14:
                isHint = true;
                playMediaAndShack(0, R.raw.beepbad, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0xFFFF00, mhttme, mhcvme, mhcvdme);
                break;
            case 15:
                isHint = true;
                playMediaAndShack(2, resID, mhttme, mhcvme, mhcvdme, name);
                lightLED(false, ismorenhint, 0xFFFF00, mhttme, mhcvme, mhcvdme);
                break;
            case 16:
                isHint = true;
                playMediaAndShack(3, resID, mhttme, mhcvme, mhcvdme, name);
                break;
            default:
                isHint = false;
                enableTouch();
                break;
        }
    }

    /**
     * Pattern length in milliseconds: time 3, delay 2, count 2 gives (3 + 2) × 100 × 2 − 200 =
     * 800.
     */
    public long getHintSleepTime(int mhttme, int mhcvme, int mhcvdme) {
        return (mhttme + mhcvdme) * 100 * mhcvme
                - mhcvdme * 100;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On a landscape or portrait orientation the open camera capture dialog is closed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (scanUtil.isScanning) {
                scanUtil.closeCaptureDialog();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 处理相机扫描读取到的条码。
     *
     * @param result 读取结果。
     * @param bitmap 条形码的预览图像。
     */
    @Override
    public void handlerResult(Result result, Bitmap bitmap) {
        // Unless continuous scanning is on, the capture dialog closes after each read. QR codes
        // are always accepted; other formats must pass the focused input's code check, and with no
        // focused input they are rejected. The beep plays either way, and only accepted text is
        // posted to hander as a ValueSet with the format name.
        System.out.println("-------------------codetype:" + result.getBarcodeFormat().name());
        boolean compare = false;
        boolean continuously_scan = getSharedPreferences("setAddress", Activity.MODE_PRIVATE).getBoolean("zxing_dialog_continuously", false);
        if (!continuously_scan)
            scanUtil.closeCaptureDialog();

        if (result.getBarcodeFormat().name().equals(BarcodeFormat.QR_CODE.toString()))
            compare = true;
        else {
            Input input = onfoucsInput;
            Log.v("CaptureActibity", "codetype:" + result.getBarcodeFormat().name());
            if (input != null) {
                compare = input.getIe().getCodeEntity().compare(result);
            }
        }
        playForMC95();
        if (compare) {
            hander.post(new ValueSet(result.getText(),
                    result.getBarcodeFormat().name(),
                    (GlobeApplication) getApplication()));
        }
    }

    @Override
    public void onBackPressed() {
        // While the camera dialog is open, back posts a "cancel" ValueSet tagged as camera input
        // and closes the dialog. super is never called, so back never finishes the activity
        // through this method.
        if (scanUtil.isScanning) {
            hander.post(new ValueSet("cancel", Input.From.CameraInput.getValue(), (GlobeApplication) getApplication()));
            scanUtil.closeCaptureDialog();
        }
    }

    /***************************************
     * END****激活CAMERA入力信息
     ********************************************/

    public void setAutoPowerOff() {
        // Stores the current brightness, treating 0, which getScreenBrightness also returns on
        // failure, as 100. Saves the system screen-off timeout, loads the setting and sets the
        // system timeout to ScreenOffTime minutes × 60000. A background thread then watches idle
        // time.
        final GlobeApplication app = (GlobeApplication) getApplication();
        // 保存屏幕亮度
        int screenBr = getScreenBrightness();
        if (screenBr == 0) {
            app.setInitScreenBritness(100);
            app.setScreenBritness(100);
        } else {
            app.setInitScreenBritness(screenBr);
            app.setScreenBritness(screenBr);
        }
        // 保存自动休眠时间
        int obj = getScreenOffTime();
        app.setInitScreenOffTime(obj);
        setSettingScreenOffTime();
        setScreenOffTime((int) (app.getScreenOffTime() * 60 * 1000));

        new Thread() {

            @Override
            public void run() {
                app.setmAutoPowerOffStartTime(System
                        .currentTimeMillis());
                app.setScreenOffTimeStartTime(System
                        .currentTimeMillis());
                long temp = System.currentTimeMillis();

                // Loops until idle time since the last touch exceeds the power-off delay in
                // minutes, checking every 5 seconds. Once the screen-off idle time reaches
                // ScreenOffTime minutes, stored brightness becomes 1 and screenRun is posted to
                // the application's screenHandler; after that brightness is no longer 0, so the
                // check repeats. When the loop ends, the saved timeout is restored and vibration
                // and timer tasks are cancelled.
                while ((temp - app
                        .getmAutoPowerOffStartTime()) <= app
                        .getAutoPowerOffDelayTime() * 1000 * 60) {

                    temp = System.currentTimeMillis();
                    try {
                        Thread.currentThread();
                        Thread.sleep(5000);
                        if (app.getScreenBritness() != 0) {
                            long oprationTime = ((temp - app
                                    .getScreenOffTimeStartTime()));
                            if (oprationTime >= app.getScreenOffTime() * 1000 * 60) {
                                app.setScreenBritness(1);
                                app.screenHandler.post(new screenRun());
                            }
                        }
                    } catch (Exception e) {
                    }

                }

                // 恢复自动休眠时间
                GlobeApplication app2 = ((GlobeApplication) getApplication());
                setScreenOffTime(((GlobeApplication) getApplication())
                        .getInitScreenOffTime());
                if (((GlobeApplication) getApplication()).getShackVibrator() != null) {
                    ((GlobeApplication) getApplication()).getShackVibrator().cancel();
                }
                if (((GlobeApplication) getApplication()).playerTimerTask != null) {
                    ((GlobeApplication) getApplication()).playerTimerTask.cancel();
                }
            }
        }.start();

        app.setAutoPowerOffRun(true);
    }

    /**
     * Applies the stored brightness; posted from the auto power-off thread.
     */
    public class screenRun implements Runnable {

        @Override
        public void run() {
            setBritness(((GlobeApplication) getApplication())
                    .getScreenBritness());

        }

    }

    /**
     * An "AutoPowerOff" value of "0" sends the app home, closes the payment link and kills the
     * process. Otherwise the value becomes minutes: "empty" or "-1" give 35791, values of 60 or
     * more are capped at 60, and an unparsable value gives 35791. An empty string leaves the delay
     * unchanged.
     */
    public void setAutoPowerOffTime() {
        SharedPreferences preferences = getSharedPreferences("setting",
                MODE_PRIVATE);
        String str = preferences.getString("AutoPowerOff", "empty");
        if (str.equals("0")) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            application.setActive(false);
            // 断开pos连接
            dsc.close();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        if (str != null && !"".equalsIgnoreCase(str)) {
            if (str == null || "".equals(str) || "empty".equalsIgnoreCase(str)) {
                str = "-1";
            }
            long number = -10;
            try {

                number = Long.parseLong(str);
                if (number <= 1 && number > 0) {
                    number = 1;
                }

                if (number >= 60) {
                    number = 60;
                }
                if (number == -1) {
                    number = 35791;
                }

            } catch (Exception e) {
                number = 35791;
            }
            ((GlobeApplication) getApplication()).setAutoPowerOffDelayTime(number);

        }

    }

    /**
     * Loads the delay, saves the current system timeout and sets the timeout to delay × 60000 ms,
     * e.g. 5 minutes gives 300000. The 35791-minute value gives 2147460000 ms, which still fits in
     * an int.
     */
    public void startAutoPowerOff() {

        setAutoPowerOffTime();
        int obj = getScreenOffTime();
        application.setInitScreenOffTime(obj);
        setScreenOffTime((int) (application.getAutoPowerOffDelayTime() * 60 * 1000));
        application.setAutoPowerOffRun(true);

    }

    /**
     * Clears the whole "setting" preferences file, not only the auto power-off entry.
     */
    public void deleteAutoPowerOff() {
        SharedPreferences preferences = getSharedPreferences("setting",
                MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A horizontal swipe only counts when more than 700 ms have passed since the last click. A
        // move of more than 75 and less than 5000 pixels to the left clicks "LJump", the same to
        // the right clicks "RJump", after setting jumpStyle and clickTime. The event is always
        // passed on to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                preX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                long nowTime = System.currentTimeMillis();
                if (nowTime - application.clickTime > 700) {//距上次点击超过700ms才处理滑动
                    Log.e("time", nowTime + "");
                    float offx = preX - ev.getX();
                    if (offx > 75F && offx < 5000F) {//向左右滑动75个像素点以上
                        Button leftJump = keyMap.get("LJump");
                        if (leftJump != null) {
                            String[] jump = leftJump.getBe().getKey().split(":");
                            if (jump.length == 2)
                                jumpStyle = "L" + jump[1];
                            application.clickTime = System.currentTimeMillis();
                            leftJump.performClick();
                        }
                    } else if (offx < -75F && offx > -5000F) {
                        Button rightJump = keyMap.get("RJump");
                        if (rightJump != null) {
                            String[] jump = rightJump.getBe().getKey().split(":");
                            if (jump.length == 2)
                                jumpStyle = "R" + jump[1];
                            application.clickTime = System.currentTimeMillis();
                            rightJump.performClick();
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The pause-only hint: disables touch and sleeps time × 100 ms for one repetition, or time ×
     * count × 100 + delay × (count − 1) × 100 ms otherwise; time 3, delay 2, count 2 gives 800 ms.
     * Then touch comes back and, for a good hint, the same input advance as lightLED runs.
     */
    public void delay(final boolean ismorenhint, final int mhttme, final int mhcvme,
                      final int mhcvdme) {

        new Thread() {
            public void run() {
                disableTouch();

                try {
                    if (mhcvme == 1) {
                        sleep(mhttme * 100);
                    } else {
                        sleep(mhttme * mhcvme * 100 + mhcvdme * (mhcvme - 1) * 100);
                    }
                } catch (InterruptedException e) {
                } finally {
                    enableTouch();
                    if (isLastHint) {
                        enableTouch();
                    }
                    if (ismorenhint && onfoucsInput != null) {
                        if (onfoucsInput.getFunc_21_button() != null && !"".equals(onfoucsInput.input.getText().toString())) {
                            hander.post(new Runnable() {
                                public void run() {
                                    onfoucsInput.getFunc_21_button().performClick();
                                }
                            });
                        }
                        if (onfoucsInput.getFunc_22_button() != null && "".equals(onfoucsInput.input.getText().toString())) {
                            hander.post(new Runnable() {
                                public void run() {
                                    onfoucsInput.getFunc_22_button().performClick();
                                }
                            });
                        }
                        if (onfoucsInput == lastInput && autoSubmitUrl != null && func6Btn != null) {
                            hander.post(new Runnable() {
                                public void run() {
                                    if (BaseActivity.this instanceof HTActivity) {
                                        getData(autoSubmitUrl, 6);
                                    }
                                }
                            });
                        } else if(jsExecution == null || !jsExecution.pageUtils.isSetFocus){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    directionKeyDown(getCurrentFocus(), KeyEvent.KEYCODE_DPAD_DOWN);
                                }
                            });
                        }
                    }

                }
            }
        }.start();

    }

    /**
     * Does nothing when "Enable_BlueScan" is "0". The configured type picks the path:
     * BluetoothController types initialise, reconnect or report that the controller is already
     * connected; the three RFID types reset their manager and connect to the stored address; every
     * other type reconnects the generic Bluetooth scanner on a background thread.
     */
    public void reconnectScanner() {
        SharedPreferences addressPref = getSharedPreferences(
                "setAddress", MODE_PRIVATE);
        final String type = addressPref.getString("scanner_type", "normal");
        if (getBluetooth().equals("0")) return;
        if (type.equals("R11") || type.contains("WRS")) {
            final String remoteMac = addressPref
                    .getString("bluetooth_mac",
                            getResources().getString(
                                    R.string.bluetooth_default));
            Log.v("BaseActivity", "bluetooth_mac:" + remoteMac);
            // A controller not yet initialised and disconnected gets its address, type and
            // application set before initScan. An initialised one reconnects when it is
            // disconnected or the stored address changed, and only shows the connected toast when
            // it is already connected to the same address.
            if (!BluetoothController.isInit && BluetoothController.getInstall().getStatus().equals("disconnect")) {
                BluetoothController.getInstall().setGlobe(application);
                BluetoothController.getInstall().setRemoteMac(remoteMac.toUpperCase());
                BluetoothController.getInstall().setScanType(type);
                BluetoothController.getInstall().initScan();
            } else {
                if (BluetoothController.isInit
                        && (BluetoothController.getInstall().getStatus()
                        .equals("disconnect") || !(BluetoothController
                        .getInstall().getRemoteMac()
                        .equalsIgnoreCase(remoteMac)))) {
                    BluetoothController.getInstall().setScanType(type);//修改成新的类型
                    BluetoothController.getInstall().reConnect(remoteMac.toUpperCase());
                } else if (BluetoothController.isInit
                        && BluetoothController.getInstall().getStatus()
                        .equals("connect")) {
                    final GlobeApplication globe = (GlobeApplication) getApplication();
                    hander.post(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    globe,
                                    globe
                                            .getResources()
                                            .getString(
                                                    R.string.scanner_connect_suc,
                                                    remoteMac), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
        } else if ("DENSO-SP1".equals(type)) {
            String remoteDevices = getSharedPreferences("setAddress", Activity.MODE_PRIVATE)
                    .getString("bluetooth_mac", getResources().getString(R.string.bluetooth_default)).toUpperCase();
            SP1RFIDManager rfidManager =
                    SP1RFIDManager.getInstance(application);
            application.setBluetoothScanManager(rfidManager);
            try {
                application.getBluetoothScanManager().disconnect();
                application.getBluetoothScanManager().connect(remoteDevices);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("UF-2200".equals(type)) {
            String remoteDevices = getSharedPreferences("setAddress", Activity.MODE_PRIVATE)
                    .getString("bluetooth_mac", getResources().getString(R.string.bluetooth_default)).toUpperCase();
            UF2200RFIDManager rfidManager =
                    UF2200RFIDManager.getInstance(application);
            application.setBluetoothScanManager(rfidManager);
            try {
                application.getBluetoothScanManager().disconnect();
                application.getBluetoothScanManager().connect(remoteDevices);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("UF-3000".equals(type)) {
            String remoteDevices = getSharedPreferences("setAddress", Activity.MODE_PRIVATE)
                    .getString("bluetooth_mac", getResources().getString(R.string.bluetooth_default)).toUpperCase();
            UF3000RFIDManager rfidManager =
                    UF3000RFIDManager.getInstance(application);
            application.setBluetoothScanManager(rfidManager);
            try {
                application.getBluetoothScanManager().disconnect();
                application.getBluetoothScanManager().connect(remoteDevices);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any connected BluetoothController is destroyed first, so only the generic scanner
            // holds the link afterwards.
            if (BluetoothController.isInit && BluetoothController.getInstall().getStatus().equals("connect")) {
                BluetoothController.getInstall().destroy();
            }
            new Thread() {//开启连接蓝牙的线程
                @Override
                public void run() {
                    final GlobeApplication globe = (GlobeApplication) getApplication();
                    SharedPreferences addressPref = getSharedPreferences(
                            "setAddress", MODE_PRIVATE);
                    final String new_blue_address = addressPref.getString("bluetooth_mac",
                            getResources().getString(R.string.bluetooth_default)).toUpperCase();
                    adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null && !TextUtils.isEmpty(new_blue_address)) {
                        // A disabled adapter is switched on and the attempt ends there;
                        // reconnecting has to be started again once Bluetooth is up.
                        if (adapter != null && !adapter.isEnabled()) {
                            adapter.enable();
                            return;
                        }
                        BluetoothDevice device = adapter.getRemoteDevice(new_blue_address);
                        StartBluetoothScan ss = StartBluetoothScan.getInstance(globe, new_blue_address);
                        if (ss.receiver != null)
                            ss.receiver.close();
                        BluetoothSocket socket = null;
                        // SocketClient's SDK version decides between the insecure and the secure
                        // RFCOMM socket. Discovery is cancelled before connect because a running
                        // discovery slows connections down. connect() blocks, which is why this
                        // runs on its own thread.
                        try {
                            if (SocketClient.getInstall().getSDK_VERSION() >= 10) {
                                socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                            } else {
                                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
                            }
                            adapter.cancelDiscovery();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                if (!socket.isConnected()) {
                                    socket.connect();
                                }
                            } else {
                                socket.connect();
                            }
                            if (ss.receiver != null)
                                ss.receiver.updateSocket(socket);
                            ss.scannerSocket = socket;
                            hander.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(
                                            globe,
                                            globe
                                                    .getResources()
                                                    .getString(
                                                            R.string.scanner_connect_suc,
                                                            new_blue_address), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                            ss.scannerDevice = device;
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException ignored) {
                                }
                            }
                            hander.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(
                                            globe,
                                            globe
                                                    .getResources()
                                                    .getString(
                                                            R.string.scanner_reconnect_error,
                                                            new_blue_address), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    }

                }
            }.start();

        }
    }

    /**
     * Default Bluetooth adapter, set by the reconnect thread in reconnectScanner.
     */
    public BluetoothAdapter adapter;

    public HandlerThread handlerThread;

    public Button startTakePhotoButton;

    public void setBritness(float britness) {
        try {
            ((GlobeApplication) getApplication()).getActivity();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the system brightness mode; writing system settings needs the app to hold that
     * permission.
     */
    public void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Returns false when the brightness mode setting cannot be found.
     */
    public boolean isAutoBrightness(ContentResolver aContentResolver) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(aContentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * Returns 100 when the application has no current activity and 0 when reading fails, including
     * when the current activity is not an HTActivity.
     */
    public int getScreenBrightness() {
        int nowBrightnessValue = 0;
        try {
            Activity app = (HTActivity) ((GlobeApplication) getApplication()).getActivity();
            if (app == null) {
                return 100;
            }
            ContentResolver resolver = app.getContentResolver();
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return nowBrightnessValue;
    }

    /**
     * Writes the system brightness as a float, then notifies observers of that settings URI.
     */
    public void saveBrightness(ContentResolver resolver, float brightness) {
        Uri uri = android.provider.Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        android.provider.Settings.System.putFloat(resolver,
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        resolver.notifyChange(uri, null);
    }

    /**
     * System screen-off timeout in milliseconds, or 0 when it cannot be read.
     */
    public int getScreenOffTime() {
        int screenOffTime = 0;
        try {
            screenOffTime = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
        }
        return screenOffTime;
    }

    /**
     * Failures, such as missing permission to write system settings, are only printed.
     */
    public void setScreenOffTime(int time) {
        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "ScreenOffTime" becomes minutes on the application: "empty" gives 35791, values above 60 are
     * capped at 60, "-1" gives 35791, and an unparsable value gives 35791. An empty string leaves
     * the stored time unchanged.
     */
    public void setSettingScreenOffTime() {
        String time = getSharedPreferences("setting",
                MODE_PRIVATE).getString("ScreenOffTime", "empty");
        if (time != null && !"".equalsIgnoreCase(time)) {
            if ("empty".equalsIgnoreCase(time)) {
                ((GlobeApplication) getApplication())
                        .setScreenOffTime(35791L);
            } else {
                try {
                    long number = Long.parseLong(time);
                    if (number <= 1 && number > 0) {
                        number = 1;
                    }

                    if (number > 60) {
                        number = 60;
                    }
                    if (number == -1) {
                        number = 35791;
                    }
                    long screenOffTime = 0;
                    screenOffTime = number;
                    ((GlobeApplication) getApplication())
                            .setScreenOffTime(screenOffTime);
                } catch (Exception e) {
                    ((GlobeApplication) getApplication())
                            .setScreenOffTime(35791L);
                }
            }
        }
    }

    /**
     * "pos_list" holds "ip:port" entries separated by commas; an empty list only shows a toast.
     * Otherwise a non-cancellable progress dialog is shown and the terminals are tried in order on
     * a background thread until one communicates.
     */
    public void communicationToPos(final String money, final String url) {
        String posList = getSharedPreferences("setAddress", Activity.MODE_PRIVATE)
                .getString("pos_list", "");
        if (posList == null || "".equals(posList)) {//do nothing
            Toast.makeText(BaseActivity.this, getString(R.string.pos_list_null), Toast.LENGTH_LONG).show();
        } else {
            final String[] posArray = posList.split(",");
            progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.pos_progress_title));
            progress.setMessage(getString(R.string.pos_progress_start_msg));
            progress.setCancelable(false);
            progress.show();
            Runnable r = new Runnable() {
                public void run() {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String id;
                    // The terminal id is always padded or cut to 16 characters: without a device
                    // id it is "LOGI" plus the 12 hex digits of the MAC; a 15-character id gets
                    // "L" in front, longer than 16 keeps the last 16, and 10 to 14 characters get
                    // "LOGILO", "LOGIL", "LOGI", "LOG" or "LO". E.g. a 12-character id becomes
                    // "LOGI" + id.
                    if (tm.getDeviceId() == null || "".equals(tm.getDeviceId())) {
                        id = "LOGI" + getMac().replaceAll(":", "");
                    } else {
                        id = tm.getDeviceId();
                        if (id.length() == 15) {
                            id = "L" + id;
                        } else if (id.length() > 16) {
                            id = id.substring(id.length() - 16, id.length());
                        } else if (id.length() == 10) {
                            id = "LOGILO" + id;
                        } else if (id.length() == 11) {
                            id = "LOGIL" + id;
                        } else if (id.length() == 12) {
                            id = "LOGI" + id;
                        } else if (id.length() == 13) {
                            id = "LOG" + id;
                        } else if (id.length() == 14) {
                            id = "LO" + id;
                        }
                    }
                    int index = 0;
                    // The first terminal that completes ends the loop, and the final post below
                    // loads the url with the result appended.
                    for (final String pos : posArray) {
                        index++;
                        updateProcess(getString(R.string.pos_progress_try_connect, pos));
                        try {
                            String[] addresses = pos.split(":");
                            String IP = addresses[0];
                            int port = Integer.parseInt(addresses[1]);
                            dsc.communication(IP, port, id, money, BaseActivity.this);
                            break;
                        } catch (Exception e) {
                            // An error code other than 17, which this method treats as a
                            // connection failure, means the terminal answered: the error is shown,
                            // the url is loaded with the result and no further terminal is tried.
                            // Code 17 reports the terminal as unreachable and moves on; when it
                            // was the last terminal, the submitting button is enabled again and
                            // the dialog closed.
                            if (e instanceof ComunicationExecption) {
                                final ComunicationExecption ce = (ComunicationExecption) e;

                                if (ce.getErr_code() != 17) {// 连接错误以外
                                    hander.post(new Runnable() {
                                        public void run() {
                                            dsc.showNotification(
                                                    getString(R.string.pos_notifation_dispose_complete),
                                                    ce.getPos_err_code(),
                                                    ce.getPos_err_msg());
                                            if (progress != null && progress.isShowing()) {
                                                progress.dismiss();
                                                progress = null;
                                            }
                                        }
                                    });
                                    String returned = url;
                                    if (dsc != null) {
                                        String param = new String(pos_money_input.getParam(false));
                                        // The result is appended as a query parameter: "pay.hap"
                                        // becomes "pay.hap?param=result", and a URL that already
                                        // contains "?" gets "&param=result".
                                        if (returned.indexOf("?") != -1) {
                                            returned += "&" + param + "=" + dsc.result();
                                        } else {
                                            returned += "?" + param + "=" + dsc.result();
                                        }
                                    }
                                    ActivityDataMethodImpl ad = (ActivityDataMethodImpl) BaseActivity.this;
                                    ad.getData(returned, ad);
                                    return;
                                } else {
                                    hander.post(new Runnable() {
                                        public void run() {
                                            dsc.showNotification(
                                                    getString(R.string.pos_progress_cant_connect, pos));
                                        }
                                    });
                                }
                                if (index == posArray.length) {
                                    //最后一个POS无法连接则启用Button
                                    clickButton.setClickable(true);
                                    progress.dismiss();
                                    return;
                                }
                            } else {
                                // Any other exception, such as a malformed "ip:port" entry,
                                // reports that terminal as unreachable and tries the next; if none
                                // is left, the loop ends and the final post still loads the url.
                                hander.post(new Runnable() {
                                    public void run() {
                                        dsc.showNotification(
                                                getString(R.string.pos_progress_cant_connect, pos));
                                    }
                                });
                            }
                        }
                    }
                    // Runs after a successful terminal or after the last terminal failed with a
                    // non-communication error: dismisses the progress dialog and appends the
                    // input's parameter and dsc.result() to url exactly as in the error path.
                    hander.post(new Runnable() {
                        public void run() {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                                progress = null;
                            }
                            String returned = url;
                            if (dsc != null) {
                                String param = new String(pos_money_input.getParam(false));
                                if (returned.indexOf("?") != -1) {
                                    returned += "&" + param + "=" + dsc.result();
                                } else {
                                    returned += "?" + param + "=" + dsc.result();
                                }
                            }
                            ActivityDataMethodImpl ad = (ActivityDataMethodImpl) BaseActivity.this;
                            ad.getData(returned, ad);
                        }
                    });
                }
            };
            new Thread(r).start();
        }
    }

    ProgressDialog progress;

    /**
     * Posted to hander because it is called from the payment thread; it assumes progress is still
     * showing.
     */
    public void updateProcess(final String msg) {
        hander.post(new Runnable() {
            public void run() {
                progress.setMessage(msg);
            }
        });
    }

    /**
     * 检查手持终端F1键是否有效，有效：true,无效：false
     *
     * @return
     */
    public boolean isF1Key() {
        // The key counts as valid unless "Error_F1_Key" is "#invalid"; a missing value defaults to
        // "0", which is valid.
        String key = getSharedPreferences("setting", MODE_PRIVATE).getString("Error_F1_Key",
                "0");
        return !(key.equals("#invalid"));
    }

    /**
     * With automatic batch mode the dialog is skipped and batch mode opens directly. Otherwise
     * style 1 shows the connection-error layout and style 2 the address-error layout, where retry
     * and settings are disabled. While it shows, isPause and cant_comm_dialog_show are true;
     * cancel, settings and exit's cancel clear them.
     */
    public void cantConnectWithBatch(final int style, final Context context) {
        System.out.println("cantConnectWithBatch autoBatch:" + BackGroundManager.getInstall().autoBatch);
        if (BackGroundManager.getInstall().autoBatch) {
            startBatchOnBackGround();
            batchPage(context);
            return;
        }
        LinearLayout ll = null;
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog);
        if (style == 1) {
            ll = (LinearLayout) LayoutInflater.from(BaseActivity.this).inflate(R.layout.connect_error_layout, null);
        } else if (style == 2) {
            ll = (LinearLayout) LayoutInflater.from(BaseActivity.this).inflate(R.layout.get_ip_error_layout, null);
        }
        //得到较长边
        int biggerEdge = (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()
                ? getWindowManager().getDefaultDisplay().getWidth() : getWindowManager().getDefaultDisplay().getHeight());
        //得到较短边
        int smallerEdge = (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
                ? getWindowManager().getDefaultDisplay().getHeight() : getWindowManager().getDefaultDisplay().getWidth();
        dialog.setContentView(ll);
        dialog.show();
        isPause = true;
        cant_comm_dialog_show = true;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isPause = false;
                cant_comm_dialog_show = false;
            }
        });
        android.widget.Button setting = (android.widget.Button) ll.findViewById(R.id.setting);
        android.widget.Button retry = (android.widget.Button) ll.findViewById(R.id.retry);
        android.widget.Button close = (android.widget.Button) ll.findViewById(R.id.close);
        android.widget.Button batch = (android.widget.Button) ll.findViewById(R.id.batch);
        ImageView icon = (ImageView) ll.findViewById(R.id.icon);
        TextView title = (TextView) ll.findViewById(R.id.title);
        TextView message = (TextView) ll.findViewById(R.id.message);
        if (!isF1Key()) {
            setting.setVisibility(View.GONE);
        }
        // Style 1 sizes the dialog from the screen: 1280 × 720 gives height 640, width 720, an
        // icon of 640 / 12 = 53 pixels and text padding of 720 / 25 = 28 pixels.
        if (style == 1) {
            /* 按屏幕尺寸调整对话框大小 */
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.height = biggerEdge / 2;
            layoutParams.width = smallerEdge;
            dialog.getWindow().setAttributes(layoutParams);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = layoutParams.height / 12;
            params.height = layoutParams.height / 12;
            icon.setLayoutParams(params);
            message.setTextSize(DataUtils.px2dip(this, smallerEdge / 25));
            message.setPadding(smallerEdge / 25, smallerEdge / 25, smallerEdge / 25, 0);
        }
        if (style == 2) {
            retry.setEnabled(false);
            setting.setEnabled(false);
        }

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cant_comm_dialog_show = false;
                Intent it = new Intent();
                it.setClass(BaseActivity.this,SetMainActivity.class);
                startActivity(it);
            }
        });
        // Retry from a MessageActivity with a running client stops it and downloads the file
        // again; without a client it marks the current URL for retry and reloads. Elsewhere the
        // URL is marked for retry, a pending upload is restarted with its saved file size, and the
        // page is loaded again.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (context instanceof MessageActivity) {
                    if (((MessageActivity) context).getClient() != null) {
                        if (((MessageActivity) context).getClient() != null) {
                            ((MessageActivity) context).getClient().stopCMD();
                            ((MessageActivity) context).setClient(null);
                        }
                        ((ActivityDataMethodImpl) context).downFile(context);
                    } else {
                        SocketClient.getInstall().setOperateValue(
                                SocketClient.getInstall().getURL(), "retry");
                        ((ActivityDataMethodImpl) context).assignGetData(false,
                                null, "normal");
                    }
                } else {
                    SocketClient.getInstall().setOperateValue(SocketClient.getInstall().getURL(), "retry");
                    if (BaseActivity.this instanceof ActivityDataMethodImpl) {
                        if (SocketClient.getInstall().getOperatorForWard().equals("upload")) {
                            ((ActivityDataMethodImpl) BaseActivity.this)
                                    .upLoad(SocketClient.getInstall().getFileUploadBean().getFileSize());
                        }
                    }
                    SocketClient.getInstall().setOperatorForWard("retry");
                    ((ActivityDataMethodImpl) context).assignGetData(false, null);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exit();
            }
        });
        // Batch runs the background network check and switches this context into batch mode.
        batch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                startBatchOnBackGround();
                batchPage(context);
            }
        });
    }

    /**
     * 打开批处理页面
     */
    public void batchPage(Context context) {
        /** 进入批处理模式 */
        this.application.isBatchMode = true;
        // Loads, in order of preference: the context's local_request, the only batch file, a file
        // named "batchmenu", else the batch list dialog. When submitUrl is set, saveBatchURL(null)
        // runs before a single file or local request is loaded.
        SocketClient.getInstall().setBatchModel(true);
        ActivityDataMethodImpl adm = ((ActivityDataMethodImpl) context);
        if (!adm.local_request.equals("")) {
            if (submitUrl)
                SocketClient.getInstall().saveBatchURL(null);
            getData(adm.local_request, this);
        } else {
            List<BatchListFile> files = getBatchFiles();
            if (files.size() == 1) {
                if (submitUrl)
                    SocketClient.getInstall().saveBatchURL(null);
                getData("file://" + files.get(0).getUrl(), this);
            } else {
                boolean hasMenu = false;
                for (BatchListFile bf : files) {//查看batch目录下有没有batchmenu.hap可以显示
                    if (bf.getUrl().equals("batchmenu")) {
                        hasMenu = true;
                        getData("file://" + bf.getUrl(), this);
                        break;
                    }
                }
                if (!hasMenu) {
                    batchList();
                }
            }
        }
    }

    /**
     * 显示当前批处理列表
     */
    public void batchList() {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.batch_list, null);
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog);
        dialog.setContentView(ll);
        dialog.show();
        ListView listview = (ListView) ll.findViewById(R.id.batch_list);
        android.widget.Button cancel = (android.widget.Button) ll.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final List<BatchListFile> fileList = getBatchFiles();
        BatchAdapter adapter = new BatchAdapter(BaseActivity.this, getBatchFiles());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SocketClient.getInstall().saveBatchURL(null);
                getData("file://" + fileList.get(position).getUrl(), BaseActivity.this);
            }
        });
    }

    /**
     * 是否有批处理文件
     */
    public boolean haveBatch() {
        // True when the fixed batch folder holds at least one file ending ".hap"; a missing folder
        // gives false.
        File dir = new File("/mnt/sdcard/htClient/batch");
        if (dir.isDirectory()) {
            String[] batchFileName = dir.list();
            List<String> batchFileList = new LinkedList<String>();
            for (String string : batchFileName) {
                if (string.endsWith(".hap")) {// 筛选出批处理文件
                    batchFileList.add(string);
                }
            }
            if (batchFileList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取批处理文件名和暂存名
     */
    public List<BatchListFile> getBatchFiles() {
        // Each entry's display name comes from SocketClient's stored batch message for that name,
        // passed through BatchListFile.getBatchCacheName and trimmed.
        File dir = new File(getString(R.string.batch_file_path));
        if (dir.isDirectory()) {
            List<BatchListFile> files = new LinkedList<BatchListFile>();
            File[] batch_files = dir.listFiles();
            for (File f : batch_files) {
                String name = f.getName();
                // Names ending in "hap" are cut at the first dot, so "order.v2.hap" becomes
                // "order". Returns an empty list when the batch folder does not exist.
                if (name.endsWith("hap")) {// 筛选出批处理文件
                    if (name.indexOf(".") != -1) {
                        name = name.substring(0, name.indexOf("."));
                    }
                    BatchListFile bfl = new BatchListFile();
                    bfl
                            .setFilename(BatchListFile
                                    .getBatchCacheName(SocketClient.getInstall().getBatchMessage(name))
                                    .trim());
                    bfl.setUrl(name);
                    files.add(bfl);
                }
            }
            return files;
        } else {
            return new LinkedList<BatchListFile>();
        }
    }

    /**
     * Batch status is shown as a dialog while batch processing runs in the background, otherwise
     * as BatchInfoActivity.
     */
    public void toBatchPage() {
        if (batch_status == 0)
            return;
        if (BackGroundManager.getInstall().isBatchOnBackGround()) {
            new BatchDialog(BaseActivity.this, R.style.batch_style, batch_status).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, BatchInfoActivity.class);
            intent.putExtra("type", batch_status);
            startActivity(intent);
        }
    }

    /**
     * 恢复连接后，发送暂存中的批处理数据
     */
    public void receiveCconnect() {
        // Submits stored batch entries one after another until batchCount() reports zero; each
        // pass loads through assignGetData, which is empty in this class.
        while (SocketClient.getInstall().batchCount() > 0) {
            SocketClient.getInstall().submitBatchURL();
            assignGetData(false, null, "normal");// 提交
        }
    }

    /****************** RFID START *****************************/

    /* 初始化nfc */
    public void startNFC() {
        // A failure to get the adapter is printed and mAdapter stays null, which makes onResume,
        // onPause and exit skip NFC.
        try {
            mAdapter = NfcAdapter.getDefaultAdapter(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create a PendingIntent object so the Android system can
        // populate it with the details of the tag when it is scanned.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Declare intent filters to handle the intents that the Android system
        // fires for tag-related events.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter techDetected = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter nDef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

        // Setup an intent filter for all MIME based dispatches
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }

        mFilters = new IntentFilter[]{ndef, techDetected, nDef,};
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // While the application is inactive every new intent is dropped, NFC or not. A tag is read
        // only into a focused Input whose bar type is 6; otherwise a toast explains why and
        // nothing is posted.
        String action = intent.getAction();
        if (!application.isActive())
            return;
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            byte[] id = intent.getByteArrayExtra((NfcAdapter.EXTRA_ID));
            String contain = new String(DataUtils.makeHexText(id));
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            Input input = onfoucsInput;
            if (input == null) {
                toast.setText(getResources().getString(R.string.no_input));
                toast.show();
                return;
            }
            InputEntity ie = input.getIe();
            if (ie.getBar() != 6) {
                toast.setText(getResources().getString(R.string.no_support_nfc));
                toast.show();
                return;
            }
            // A barcode setting of "#uid", in any case, uses the tag id as hex text. Otherwise the
            // text of the first NDEF record that yields one is used; a tag without NDEF messages
            // gives null and nothing is posted.
            String code = new String(ie.getBarcode()).toLowerCase();
            // #uid时使用标签ID,否则读取NDEF中的文本
            if (!code.equals("#uid")) {
                if (rawMsgs != null) {
                    contain = null;
                    for (int i = 0; i < rawMsgs.length; i++) {
                        NdefMessage msg = (NdefMessage) rawMsgs[i];
                        for (int j = 0; j < msg.getRecords().length; j++) {
                            TextRecord text = TextRecord
                                    .parse(msg.getRecords()[j]);
                            System.out.println(text.getText());
                            contain = text.getText();
                            if (contain != null) {
                                break;
                            }
                        }
                        if (contain != null) {
                            break;
                        }
                    }
                } else {
                    contain = null;
                }
            }
            if (contain != null) {
                hander.post(new ValueSet(contain, Input.From.NFCInput.getValue(),
                        application));
            }
        } else {

            super.onNewIntent(intent);
        }

    }

    /**
     * Writes one text record to the tag carried by the intent; a null language makes the platform
     * use the default locale's language. The connection is closed even when writing fails, and the
     * write error still reaches the caller.
     */
    public static void writeNFCToTag(String data, Intent intent)
            throws IOException, FormatException {
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        NdefMessage msg = null; // std NDEF message
        Ndef ndef = Ndef.get(tagFromIntent);
        try {
            ndef.connect();

            msg = new NdefMessage(new NdefRecord[]{NdefRecord.createTextRecord(
                    null, data)});

            ndef.writeNdefMessage(msg);
        } finally {
            ndef.close();
        }
    }

    /**
     * Takes the third colon-separated field as a 1-based "start-length" pair: "x:y:6-4" returns
     * characters 6 to 9 (substring 5 to 9), and "x:y:3" returns everything from the third
     * character. Any parse or range error shows a format toast and returns null.
     */
    public String getNFCData(String regExp, String nfcString) {
        try {
            // 根据正则获得抽取信息位置及长度
            // 正则表达式：{dat:40:6-4} 从第6位起长度为4的字符串
            String[] data = regExp.split(":");
            String numberReg = data[2];
            String[] numberReg_data = numberReg.split("-");
            int dataIndex = Integer.parseInt(numberReg_data[0]) - 1;
            if (numberReg_data.length >= 2 && numberReg_data[1] != null) {
                int length = Integer.parseInt(numberReg_data[1]);

                numberReg = nfcString.substring(dataIndex, dataIndex + length);
            } else {
                numberReg = nfcString.substring(dataIndex, nfcString.length());
            }
            return numberReg;
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(getResources().getString(R.string.nfc_format_error));
            toast.show();
            e.printStackTrace();
        }
        return null;
    }

    /****************** RFID END *****************************/
    public void startBatchOnBackGround() {
        // Offline mode skips it; otherwise the network check runs on a new thread when network
        // testing is enabled.
        if (BackGroundManager.getInstall().getNet_flag().equals("offline"))
            return;
        if (BackGroundManager.getInstall().isNetWork_Test()) {
            new Thread(new NetWorkCheckRunnable(((GlobeApplication) getApplication()))).start();
        }
    }

    /**
     * Empty in this class; the calls made from here only act through an override in a subclass.
     */
    public synchronized void assignGetData(boolean isSplash, String url) {
    }

    public synchronized void assignGetData(boolean isSplash, String url, String type) {
    }

    /**
     * Passes the controller to the IOHandler created in onCreate, so it must be called after
     * onCreate.
     */
    public void setAIOIController(AIOIController controller) {
        ((IOHandler) hander).setAioiController(controller);
    }

    public VOHMIAKController getController() {
        return controller;
    }

    public void setController(VOHMIAKController controller) {
        this.controller = controller;
    }

    /**
     * Creates the controller once and reuses it; load() runs before onStart() on every call, and
     * onDestroy shuts it down.
     */
    public void recodeVohmiak() {
        if (controller == null) {
            controller = new VOHMIAKController(this);
        }
        controller.load();
        controller.onStart();
    }

    /**
     * Passes the controller to the ARHandler created in onCreate.
     */
    public void setARSimpleController(ARSimpleController controller) {
        ((ARHandler) arHander).setARSimpleController(controller);
    }

    /**
     * Returns the "Enable_BlueScan" setting; "0" disables reconnectScanner and the default is "1".
     */
    public String getBluetooth() {
        String enable = getSharedPreferences("setting", MODE_PRIVATE).getString("Enable_BlueScan", "1");
        Log.i("test", "=====>" + enable);
        return enable;
    }

    /**
     * 切换输入方式: 0 全部关闭, 1 扫描, 2 RFID, 3 OCR
     */
    public void setInputEnable(int type) {
        // A running hint forces type 0. Each case switches the other sources off before turning
        // the chosen one on, so at no point between the calls are two sources on. Values other
        // than 0 to 3 change nothing.
        if (isHint) {
            type = 0;
        }
        switch (type) {
            case 0:
                setOcrEnable(false);
                setScanEnable(false);
                setRfidEnable(false);
                break;
            case 1:
                setOcrEnable(false);
                setRfidEnable(false);
                setScanEnable(true);
                break;
            case 2:
                setScanEnable(false);
                setOcrEnable(false);
                setRfidEnable(true);
                break;
            case 3:
                setScanEnable(false);
                setRfidEnable(false);
                setOcrEnable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Only native managers that implement NativeScanManagerWithOCR take part; failures are logged,
     * not thrown.
     */
    private void setOcrEnable(boolean enable) {
        try {
            if (application.getNativeScanManager() instanceof NativeScanManagerWithOCR) {
                ((NativeScanManagerWithOCR) application.getNativeScanManager()).setRecognizable(enable);
            }
        } catch (Exception e) {
            Log.e(TAG, "setOcrEnable: " + e.getMessage());
        }
    }

    /**
     * Switches the native manager, the Bluetooth manager and, when initialised, the
     * BluetoothController together.
     */
    private void setScanEnable(boolean enable) {
        try {
            if (application.getNativeScanManager() != null) {
                application.getNativeScanManager().setActive(enable);
            }
            if (application.getBluetoothScanManager() != null) {
                application.getBluetoothScanManager().setActive(enable);
            }
            if (BluetoothController.isInit) {
                BluetoothController.getInstall().setActive(enable);
            }
        } catch (Exception e) {
            Log.e(TAG, "setScanEnable: " + e.getMessage());
        }
    }

    /**
     * RFID reading is controlled only through the Bluetooth scan manager.
     */
    private void setRfidEnable(boolean enable) {
        try {
            if (application.getBluetoothScanManager() != null) {
                application.getBluetoothScanManager().setReadable(enable);
            }
        } catch (Exception e) {
            Log.e(TAG, "setRfidEnable: " + e.getMessage());
        }
    }

    /**
     * Does nothing unless the native manager supports OCR; onKeyDown calls it on key down and
     * closeOcr on key up for one model.
     */
    public void openOcr() {
        try {
            if (application.getNativeScanManager() instanceof NativeScanManagerWithOCR) {
                ((NativeScanManagerWithOCR) application.getNativeScanManager()).openOcr();
            }
        } catch (Exception e) {
            Log.e(TAG, "openOcr: " + e.getMessage());
        }
    }

    /**
     * Drops any half-finished chord, so the next key press starts a new single press.
     */
    public void resetKeyBoard() {
        keyDownList.clear();
        keyUpList.clear();
    }

    public void closeOcr() {
        try {
            if (application.getNativeScanManager() instanceof NativeScanManagerWithOCR) {
                ((NativeScanManagerWithOCR) application.getNativeScanManager()).closeOcr();
            }
        } catch (Exception e) {
            Log.e(TAG, "closeOcr: " + e.getMessage());
        }
    }

    /**
     * Empty in this class; onRestart, PowerScreenReceiver and the input advance call it and only
     * get behaviour from a subclass override.
     */
    public void getData(String url, int type) {
    }

    public void getData(String url, Context context) {
    }

    public boolean getData() {
        return true;
    }

    /**
     * True while the connection-error dialog of cantConnectWithBatch is showing.
     */
    public boolean cant_comm_dialog_show = false;
    //菜单项点击处理
    class MyOnclickListener implements View.OnClickListener {
        /**
         * Row position in MyAdapter; the switch below relies on its order: 0 reconnect, 1
         * settings, 2 about, 3 exit.
         */
        int index = -1;
        public MyOnclickListener(int _index) {
            index = _index;
        }

        @Override
        public void onClick(View v) {
            // Every row also closes the overlay after its action.
            switch (index) {
                case 0:
                    closeOptionsMenu();
                    reconnectScanner();
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, SetMainActivity.class);
                    intent.putExtra("fromMenu", true);
                    startActivity(intent);
                    break;
                case 2:
                    new CopyRightDialog(BaseActivity.this).show();
                    break;
                case 3:
                    exit();
                    break;
            }
            releaseSetMenu();
        }
    }
    /**
     * Rows of the overlay menu in the order MyOnclickListener expects: reconnect scanner,
     * settings, about, exit.
     */
    private class MyAdapter extends BaseAdapter{
        String[] strs = {
                getString(R.string.main_menu_recnt_scanner),
                getString(R.string.main_menu_set),
                getString(R.string.main_menu_about),
                getString(R.string.main_menu_exit)};
        @Override
        public int getCount() {
            return strs.length;
        }

        @Override
        public Object getItem(int position) {
            return strs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Text and click listener are set only when a new row view is inflated; a recycled
            // view keeps what it was given when it was created.
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater)getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.set_menu_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.item_text);
                tv.setText(getItem(position)+"");
                tv.setOnClickListener(new MyOnclickListener(position));
            }
            return convertView;
        }

    }
}
