/*
 * Holds process-wide state for the app: one instance is stored in a static field during onCreate
 * and other code reaches it through getGlobe(), which returns null until onCreate has run. Most
 * members are plain fields with getters and setters for display size, keyboard style, scanning,
 * hints, screen brightness and auto power-off, which other classes write and read through that
 * shared instance. onCreate sets up the crash handler, may delete old files and start launch
 * logging depending on the "setting" preferences, and then registers the instance for activity
 * lifecycle callbacks so that activityCount follows how many activities are started. The remaining
 * methods measure CPU and memory use from the Java runtime, the ActivityManager, the top command
 * and the /proc files, and return the results as display strings.
 */
package jp.co.cylano.ht.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.ui.HtView;
import jp.co.cylano.scan.bluetooth.IBluetoothRfidManager;
import jp.co.cylano.scan.nativescan.NativeScanManager;
import jp.co.cylano.utils.ExceptionHandler;
import jp.co.cylano.utils.Logout;

/**
 * GlobeApplication
 * Applicationクラス
 */
public class GlobeApplication extends Application implements
        Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate and never cleared, so it is the single shared instance that getGlobe
     * returns.
     */
    private static GlobeApplication globe;
    /**
     * Public and also set through setActivity; only setActivity clears mScreenAllUIList when the
     * activity becomes null.
     */
    public BaseActivity activity;
    private boolean active;
    private String onfocusInput;
    private String code;
    private float fontSize;
    private int width;
    private int height;
    private int colSize;
    private int rowSize;
    private String bluetooth_mac;

    // 客制化风格
    private int keyboardControl = 1;//0for new version,1 for old version
    private int heightMode = 1;//0 for 480x800 version,1 for 720 version
    private int displayDisable = 1;//0true,1 false
    private int upDownKey = 1;//0true,1 false

    private byte[] iconActivate;
    private String dialogLocation;
    private String dialogMode;

    private boolean udIsDefault = true;
    private boolean lrIsDefault = true;

    // 是否重新排序
    private boolean isReSort = false;
    // 是否限制排序条数
    private boolean isLimitPageSize = false;
    // 隐藏后是否变为默认值
    private int changeVisible = 2;
    // 锁定后是否变为默认值
    private int changeDisable = 2;
    //设置扫描瞄准线
    private String setTargetAimer = "0";
    //扫描模式
    private String scanMode = "3";
    //功能图标布局方式 1:GetName  2：mdmGetId
    private int orgSystem = 2;
    //默认图标<1:各功能图标 2:统一图标>
    private int defaultBitmap = 1;
    //菜单是是否可以旋转  true:允许旋转 false：不允许旋转
    private boolean isCanRotateScreen = false;
    //是否有适应旋转宽屏功能 true:适应宽屏    false:不适应宽屏
    private boolean isFitRotateScreen = false;
    //是否横屏 false：竖屏   true：横屏
    private boolean isLandscape = true;
    private boolean buttonFocusDisable;
    private String log = "";
    private long speed;
    private long defineSpeed;
    private boolean isGetIp;
    private int file_down_error_index = -2;
    public boolean bp30Open = false;
    /**
     * The scan managers are only held here; they are created and injected elsewhere through the
     * setters.
     */
    private IBluetoothRfidManager bluetoothScanManager;
    private NativeScanManager nativeScanManager;

    public IBluetoothRfidManager getBluetoothScanManager() {
        return bluetoothScanManager;
    }

    public void setBluetoothScanManager(IBluetoothRfidManager bluetoothScanManager) {
        this.bluetoothScanManager = bluetoothScanManager;
    }

    public NativeScanManager getNativeScanManager() {
        return nativeScanManager;
    }

    public void setNativeScanManager(NativeScanManager nativeScanManager) {
        this.nativeScanManager = nativeScanManager;
    }

    public boolean isReSort() {
        return isReSort;
    }

    public void setReSort(boolean isReSort) {
        this.isReSort = isReSort;
    }

    public boolean isLimitPageSize() {
        return isLimitPageSize;
    }

    public void setLimitPageSize(boolean isLimitPageSize) {
        this.isLimitPageSize = isLimitPageSize;
    }

    public boolean isUdIsDefault() {
        return udIsDefault;
    }

    public void setUdIsDefault(boolean udIsDefault) {
        this.udIsDefault = udIsDefault;
    }

    public boolean isLrIsDefault() {
        return lrIsDefault;
    }

    public void setLrIsDefault(boolean lrIsDefault) {
        this.lrIsDefault = lrIsDefault;
    }

    public int getChangeVisible() {
        return changeVisible;
    }

    public void setChangeVisible(int changeVisible) {
        // Normalises the value so the field only ever holds 1 or 2: 2 is kept and any other input
        // is stored as 1, e.g. 0 or 5 both become 1.
        if (changeVisible == 2)
            this.changeVisible = changeVisible;
        else
            this.changeVisible = 1;
    }

    public int getChangeDisable() {
        return changeDisable;
    }

    public void setChangeDisable(int changeDisable) {
        // Same normalisation as setChangeVisible: 2 is kept and any other value, such as 0 or 3,
        // is stored as 1.
        if (changeDisable == 2)
            this.changeDisable = changeDisable;
        else
            this.changeDisable = 1;
    }

    public String getSetTargetAimer() {
        return setTargetAimer;
    }

    public void setSetTargetAimer(String setTargetAimer) {
        this.setTargetAimer = setTargetAimer;
    }

    public String getScanMode() {
        return scanMode;
    }

    public void setScanMode(String scanMode) {
        this.scanMode = scanMode;
    }

    public int getOrgSystem() {
        return orgSystem;
    }

    public void setOrgSystem(int orgSystem) {
        this.orgSystem = orgSystem;
    }

    public int getDefaultBitmap() {
        return defaultBitmap;
    }

    public void setDefaultBitmap(int defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }

    public boolean isCanRotateScreen() {
        return isCanRotateScreen;
    }

    public void setCanRotateScreen(boolean isCanRotateScreen) {
        this.isCanRotateScreen = isCanRotateScreen;
    }

    public boolean isFitRotateScreen() {
        return isFitRotateScreen;
    }

    public void setFitRotateScreen(boolean isFitRotateScreen) {
        this.isFitRotateScreen = isFitRotateScreen;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public int getColSize() {
        return colSize;
    }

    public void setColSize(int colSize) {
        this.colSize = colSize;
    }

    public int getRowSize() {
        return rowSize;
    }

    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    public boolean isButtonFocusDisable() {
        return buttonFocusDisable;
    }

    public void setButtonFocusDisable(boolean buttonFocusDisable) {
        this.buttonFocusDisable = buttonFocusDisable;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getDefineSpeed() {
        return defineSpeed;
    }

    public void setDefineSpeed(long defineSpeed) {
        this.defineSpeed = defineSpeed;
    }

    public boolean isGetIp() {
        return isGetIp;
    }

    public void setGetIp(boolean isGetIp) {
        this.isGetIp = isGetIp;
    }

    public int getFile_down_error_index() {
        return file_down_error_index;
    }

    public void setFile_down_error_index(int file_down_error_index) {
        this.file_down_error_index = file_down_error_index;
    }

    public boolean isBp30Open() {
        return bp30Open;
    }

    public void setBp30Open(boolean bp30Open) {
        this.bp30Open = bp30Open;
    }

    /**
     * Starts at 1 so that anything reading it before a setter runs gets an unscaled size.
     */
    private float scalingRatio = 1f; //缩放比例

    private int clospan_height;
    private float bitmap;

    private boolean crossKey;

    private String searchConfig;
    public Activity currentActivity;

    /**
     * Set to the moment the Application object is constructed, in milliseconds since the epoch,
     * until another class overwrites it.
     */
    public long scannerTime = System.currentTimeMillis();
    // 是否支持发送器广播
    public boolean isBatchMode = false;
    public int batchIndex = 1;
    // 广播
    public HashMap<String, String> cacheData = new HashMap<String, String>();
    public ExceptionHandler crashHandler;

    // 判断是否为批量传输
    public boolean isBatch;
    public int batchCount;
    public int bhtKeySwitchStatus;

    // /pda的系统参数
    public HashMap<String,String> systemParam = new HashMap<String,String>();

    // 初始化输入码输入区域
    public int[] inputLocation = {930, 450};

    // 是否在震动
    public boolean isShacking = false;
    public boolean isPlayingMedia = false;
    // 手机震动对象
    public Vibrator shackVibrator = null;

    public long mAutoPowerOffStartTime = 0;// 自动关机触发时间

    public long mHintSleepTime = 0;// 震动界面跳转睡眠时间

    public List<HtView> mScreenAllUIList = null;// 屏幕控件

    public boolean isGoodOrBadHint = false;// 为HINT通信使用，正好用来存储是win为好hint坏

    public HintEntity mCommBusy = null;// 该值暂时只是提供mHintActivity使用,每次使用，就会取出就清空

    public static GlobeApplication getGlobe() {
        return globe;
    }

    // 是否有自动关机功能
    public boolean hasAutoPowerOff = false;
    /**
     * A java.util.Timer starts its own background thread when constructed, so this thread exists
     * from the time the Application is created.
     */
    public Timer playerTimerTask = new Timer();
    // 是否正在自动关机倒计时
    public boolean isAutoPowerOffRun = false;
    // 自动关机倒计时时间
    public long autoPowerOffDelayTime = 0;
    // 屏幕亮度
    public int screenBritness =100*1; // initScreenBritness * percent
    // 原始屏幕亮度
    public int initScreenBritness = 0;
    // 原始屏幕灭屏时间
    public int initScreenOffTime = 0;
    public long screenOffTimeStartTime = 0;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it; field
     * initialisers run when the Application object is constructed on the main thread, so work
     * posted here runs on the main thread.
     */
    public Handler screenHandler = new Handler(); // 屏幕操作线程
    // 灭屏时间
    public long screenOffTime = 0;

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isShacking() {
        return isShacking;
    }

    public void setShacking(boolean isShacking) {
        this.isShacking = isShacking;
    }

    public boolean isPlayingMedia() {
        return isPlayingMedia;
    }

    public void setPlayingMedia(boolean isPlayingMedia) {
        this.isPlayingMedia = isPlayingMedia;
    }

    public Vibrator getShackVibrator() {
        return shackVibrator;
    }

    public void setShackVibrator(Vibrator shackVibrator) {
        this.shackVibrator = shackVibrator;
    }

    public long getmAutoPowerOffStartTime() {
        return mAutoPowerOffStartTime;
    }

    public void setmAutoPowerOffStartTime(long mAutoPowerOffStartTime) {
        this.mAutoPowerOffStartTime = mAutoPowerOffStartTime;
    }

    public long getmHintSleepTime() {
        return mHintSleepTime;
    }

    public void setmHintSleepTime(long mHintSleepTime) {
        this.mHintSleepTime = mHintSleepTime;
    }

    public List<HtView> getmScreenAllUIList() {
        return mScreenAllUIList;
    }

    public void setmScreenAllUIList(List<HtView> mScreenAllUIList) {
        this.mScreenAllUIList = mScreenAllUIList;
    }

    public boolean isGoodOrBadHint() {
        return isGoodOrBadHint;
    }

    public void setGoodOrBadHint(boolean isGoodOrBadHint) {
        this.isGoodOrBadHint = isGoodOrBadHint;
    }

    public HintEntity getmCommBusy() {
        return mCommBusy;
    }

    public void setmCommBusy(HintEntity mCommBusy) {
        this.mCommBusy = mCommBusy;
    }

    public boolean isHasAutoPowerOff() {
        return hasAutoPowerOff;
    }

    public void setHasAutoPowerOff(boolean hasAutoPowerOff) {
        this.hasAutoPowerOff = hasAutoPowerOff;
    }

    public boolean isAutoPowerOffRun() {
        return isAutoPowerOffRun;
    }

    public void setAutoPowerOffRun(boolean isAutoPowerOffRun) {
        this.isAutoPowerOffRun = isAutoPowerOffRun;
    }

    public long getAutoPowerOffDelayTime() {
        return autoPowerOffDelayTime;
    }

    public void setAutoPowerOffDelayTime(long autoPowerOffDelayTime) {
        this.autoPowerOffDelayTime = autoPowerOffDelayTime;
    }

    public int getScreenBritness() {
        return screenBritness;
    }

    public void setScreenBritness(int screenBritness) {
        this.screenBritness = screenBritness;
    }

    public int getInitScreenBritness() {
        return initScreenBritness;
    }

    public void setInitScreenBritness(int initScreenBritness) {
        this.initScreenBritness = initScreenBritness;
    }

    public int getInitScreenOffTime() {
        return initScreenOffTime;
    }

    public void setInitScreenOffTime(int initScreenOffTime) {
        this.initScreenOffTime = initScreenOffTime;
    }

    public long getScreenOffTimeStartTime() {
        return screenOffTimeStartTime;
    }

    public void setScreenOffTimeStartTime(long screenOffTimeStartTime) {
        this.screenOffTimeStartTime = screenOffTimeStartTime;
    }

    public long getScreenOffTime() {
        return screenOffTime;
    }

    public void setScreenOffTime(long screenOffTime) {
        this.screenOffTime = screenOffTime;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex must be installed right after the base context is attached and before classes
        // from secondary dex files are loaded, which is why it runs here and not in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so that code called later in onCreate, and every later caller
        // of getGlobe, can already reach this instance.
        globe = this;

        // The handler is initialised before anything else can fail, and reports saved by earlier
        // runs are sent only after init has been given the application context.
        crashHandler = ExceptionHandler.getInstance(this);
        crashHandler.init(getApplicationContext());
        crashHandler.sendPreviousReportsToServer();
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        // Defaults to "1" when the key is absent; only the exact value "2" turns on launch logging
        // below.
        String logout = setting.getString("Logout", "1");
        String delete = setting.getString("Delete_File", "#invalied");
        if (!delete.equalsIgnoreCase("#invalied")) {
            String[] arr = delete.split(":");
            // Only a value with exactly one colon is used; "7:a.dat" gives two parts, while "7:"
            // gives one part and "7:a:b" gives three, and in both of those cases nothing is
            // deleted.
            if (arr.length == 2) {
                TimeZone def = TimeZone.getDefault();
                try {
                    // 将当前时区设置为GMT
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
                    deleteOldFile(arr);
                } catch (Exception e) {
                } finally {
                    // Restored in finally so that the rest of the app gets the original zone back,
                    // even when deleteOldFile throws and the exception is swallowed.
                    TimeZone.setDefault(def);
                }
            }
        }
        if (logout.equals("2")) {
            Logout.initLog(this);
            // 不记录log的情况下，不生成文件、不记录启动时间
            Logout.writeLaunchLog(Logout.LAUNCH_STATE_HYWAYON);
        }

        // Registering this instance is what drives onActivityStarted and onActivityStopped, and so
        // activityCount.
        this.registerActivityLifecycleCallbacks(this);

    }

    /**
     * Deletes files under the external storage "htClient" folder by age. arr[0] is either a day
     * count from 1 to 90 or a yyyyMMdd cutoff date, and arr[1] is a semicolon-separated list of
     * paths relative to that folder. Each path names an exact file, "*" for every file in its
     * folder, or a name starting with "*" for a suffix match. Matching looks only at files
     * directly in the named folder, not in its subfolders.
     */
    private void deleteOldFile(String[] arr) throws Exception {
        // Whole days since the epoch in UTC, by integer division; e.g. 1,700,000,000,000 ms gives
        // day 19675.
        long now = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        long time = 0;
        int value = 0;
        try {
            // A non-numeric first part, or a value below 1, returns without deleting anything; any
            // parse error returns as well.
            value = Integer.parseInt(arr[0]);
            if (value < 1)
                return;
            // A number above 90 is read as a date, e.g. "20240101" is 20240101 > 90 and is parsed
            // to its day number. time stays 0 in day-count mode, and that 0 is what the checks
            // below use to choose the mode.
            if (value > 90) {
                // 说明为时间格式，重新处理
                time = new SimpleDateFormat("yyyyMMdd").parse(arr[0])
                        .getTime() / (1000 * 60 * 60 * 24);
            }
        } catch (Exception e) {
            return;
        }
        // Each entry is handled on its own inside a try, so one bad entry or a failed delete does
        // not stop the others.
        String[] files = arr[1].split(";");
        String baseDir = Environment.getExternalStorageDirectory() + "/htClient/";
        for (String file : files) {
            String dir = baseDir;
            try {
                if (file.contains("/")) {
                    dir = dir + file.substring(0, file.lastIndexOf("/") + 1);
                    file = file.substring(file.lastIndexOf("/") + 1);
                }
                if (file.equals(""))
                    continue;
                // Only a bare "*" and a name starting with "*" have a branch below; a name with
                // "*" in another place, such as "a*.txt", matches no branch and deletes nothing.
                if (file.contains("*")) {
                    // 带通配符
                    long fileModify = 0;
                    try {
                        File folderPath = new File(dir);
                        // listFiles returns null when the folder does not exist or is not a
                        // directory; the loop then throws, and the catch below skips that entry.
                        File[] fileLists = folderPath.listFiles();
                        if (file.equals("*")) {
                            for (File fileList : fileLists) {
                                if (fileList.isFile()) {
                                    // Day-count mode deletes a file when now - value >= its
                                    // modified day; e.g. value 7 and now 19675 delete files
                                    // modified on day 19668 or earlier. Date mode deletes only
                                    // once today has reached the cutoff, and only files modified
                                    // on a day before it.
                                    fileModify = fileList.lastModified()
                                            / (1000 * 60 * 60 * 24);
                                    if (time != 0) {
                                        if (now >= time && fileModify < time)
                                            fileList.delete();
                                    } else if ((now - value) >= fileModify)
                                        fileList.delete();
                                }
                            }
                        } else if (file.startsWith("*")) {
                            // The text after "*" is used as a regular expression, so "*.log"
                            // becomes ".+.log". Matching ignores case because both sides are
                            // lower-cased, a '.' matches any character, and at least one character
                            // must come before the suffix.
                            Pattern p = Pattern.compile(
                                    (".+" + file.substring(1)).toLowerCase());
                            for (File fileList : fileLists) {
                                if (fileList.isFile()
                                        && p.matcher(
                                        fileList.getName().toLowerCase())
                                        .matches()) {
                                    fileModify = fileList.lastModified()
                                            / (1000 * 60 * 60 * 24);
                                    if (time != 0) {
                                        if (now >= time && fileModify < time)
                                            fileList.delete();
                                    } else if ((now - value) >= fileModify)
                                        fileList.delete();

                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                } else {
                    // 不带通配符
                    File f = new File(dir + file);
                    long fileModify = 0;
                    if (f.isFile()) {
                        fileModify = f.lastModified() / (1000 * 60 * 60 * 24);
                        if (time != 0) {
                            if (now >= time && fileModify < time)
                                f.delete();
                        } else if ((now - value) >= fileModify)
                            f.delete();
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    // termiate方法是程序终止时调用
    @Override
    public void onTerminate() {

        // Android does not call onTerminate on production devices, so no cleanup should depend on
        // this method running.
        super.onTerminate();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getOnfocusInput() {
        return onfocusInput;
    }

    public void setOnfocusInput(String onfocusInput) {
        this.onfocusInput = onfocusInput;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // "auto" is resolved from the default locale: zh-CN gives gbk, zh-TW and zh-HK give big5,
        // ja gives ms932, vi gives utf-8, and every other language gives iso-8859-1. Chinese with
        // any other country, e.g. zh-SG, leaves the literal "auto" stored. A null argument throws
        // NullPointerException at the equals call.
        if (code.equals("auto")) {
            String lang = Locale.getDefault().getLanguage();
            String con = Locale.getDefault().getCountry();
            if (lang.equals("zh")) {
                if (con.equalsIgnoreCase("cn")) {
                    code = "gbk";
                } else if (con.equalsIgnoreCase("tw")
                        || con.equalsIgnoreCase("hk")) {
                    code = "big5";
                }
            } else if (lang.equals("ja")) {
                code = "ms932";
            } else if (lang.equals("vi")) {
                code = "utf-8";
            } else {
                code = "iso-8859-1";
            }
        }
        this.code = code;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getScalingRatio() {
        return scalingRatio;
    }

    public void setScalingRatio(float scalingRatio) {
        this.scalingRatio = scalingRatio;
    }

    private float density;

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public String getBluetooth_mac() {
        return bluetooth_mac;
    }

    public void setBluetooth_mac(String bluetooth_mac) {
        this.bluetooth_mac = bluetooth_mac;
    }

    public int getClospan_height() {
        return clospan_height;
    }

    public void setClospan_height(int clospan_height) {
        this.clospan_height = clospan_height;
    }

    public float getBitmap() {
        return bitmap;
    }

    public void setBitmap(float bitmap) {
        this.bitmap = bitmap;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        // Clearing to null also empties the UI list and drops it; clear() runs first so any other
        // holder of the same list reference sees it empty too. A non-null activity leaves the list
        // untouched.
        if (activity == null && mScreenAllUIList != null) {
            mScreenAllUIList.clear();
            mScreenAllUIList = null;
        }
        this.activity = activity;
    }

    /**
     * 获取当前进程的cpu使用率
     */
    public String getProcessCpuRate() {

        StringBuilder tv = new StringBuilder();
        int rate = 0;

        Process p = null;
        try {
            String Result;
            // Runs top once and reads its output; the process is destroyed in finally whether or
            // not parsing succeeds.
            p = Runtime.getRuntime().exec("top -n 1");

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            while ((Result = br.readLine()) != null) {
                // Blank lines are skipped; only the first non-blank line is parsed, then the loop
                // breaks.
                if (Result.trim().length() < 1) {
                    continue;
                } else {
                    // The line is expected to contain "User <n>%" followed by "System <n>%". E.g.
                    // "User 5%, System 3%, IOW 0%" splits on '%' into "User 5" and ", System 3";
                    // splitting those on "User" and "System" gives " 5" and " 3", so rate is 8 and
                    // the result is "8%".
                    String[] CPUusr = Result.split("%");
                    tv.append("USER:" + CPUusr[0] + "\n");
                    String[] CPUusage = CPUusr[0].split("User");
                    String[] SYSusage = CPUusr[1].split("System");
                    tv.append("CPU:" + CPUusage[1].trim() + " length:"
                            + CPUusage[1].trim().length() + "\n");
                    tv.append("SYS:" + SYSusage[1].trim() + " length:"
                            + SYSusage[1].trim().length() + "\n");

                    // Any other layout throws an index or number-format exception, which is
                    // caught, so the method then returns "0%".
                    rate = Integer.parseInt(CPUusage[1].trim())
                            + Integer.parseInt(SYSusage[1].trim());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (p != null)
                p.destroy();
        }

        System.out.println(rate + "");
        return rate + "%";
    }

    /**
     * 获取当前进程的内存占有率
     */
    public String getProcessMemoryRate() {
        double maxMemory = Runtime.getRuntime().maxMemory() * 1.0;
        double usedMemory = Runtime.getRuntime().totalMemory() * 1.0;
        Runtime.getRuntime().freeMemory();
        // totalMemory is the heap the VM has reserved so far, free part included, so this gives
        // the share of the heap limit that has been grown into rather than the share held by live
        // objects; e.g. 48 MB of a 192 MB limit gives 25, returned as "25%". The fraction is
        // truncated, not rounded.
        float totalRate = (float) (usedMemory / (1024 * 1024)) / (float) (maxMemory / (1024 * 1024)) * 100;
        int ratedx = (int) totalRate;
        return ratedx + "%";
    }

    /**
     * Total PSS of this process, which the ActivityManager reports in KB, converted to MB; e.g.
     * 51200 KB gives 50.0. Returns 0 when the query fails or reports a negative value.
     */
    private double sampleMemory() {
        double result = 0;
        // 1.得到进程管理者ActivityManager
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            Debug.MemoryInfo[] memInfo = manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (memInfo.length > 0) {
                // 得到某个进程占用内存的信息
                int totalPss = memInfo[0].getTotalPss();
                // 这个totalPss就是进程占用内存的大小（KB）
                if (totalPss >= 0) {
                    // 将其转换为M
                    result = ((double) totalPss / 1024);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    public String getAvailMemory() {

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Reports memory available to the whole system, not to this process, formatted by Android
        // into a readable size string.
        return Formatter.formatFileSize(this, mi.availMem);
    }

    public String getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] arrayOfString;
        long initial_memory = 0;

        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            // The first line of /proc/meminfo looks like "MemTotal:  3823456 kB"; splitting on
            // whitespace gives ["MemTotal:", "3823456", "kB"], so index 1 holds the size in KB.
            arrayOfString = firstLine.split("\\s+");
            for (String num : arrayOfString) {
                // Each token is logged with the whole first line used as the log tag.
                Log.i(firstLine, num + "\t");
            }

            // KB times 1024 gives bytes; e.g. 3823456 KB becomes 3,915,218,944 bytes. On an
            // IOException initial_memory stays 0 and a zero size is returned.
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (IOException e) {
        }
        return Formatter.formatFileSize(this, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * CPU使用率.
     */
    public String getCPURateDesc() {
        // Takes two snapshots of /proc/stat and returns the share of CPU time that was not idle
        // between them. total[k] and idle[k] hold the sums for snapshot k, while cpuCol carries
        // the number of "cpu" lines found in the first pass over to the second pass.
        int k = 0;
        BufferedReader reader = null;
        long[] total = new long[2];
        long[] idle = new long[2];
        // The leading space keeps the core number in labels such as "cpu0" from being read as a
        // value, so only the columns after the label are counted.
        Pattern pattern = Pattern.compile(" [0-9]+");
        Matcher matcher = null;
        String line = "";
        int cpuCol = 0;
        int lineLength = 0;
        for (; k < 2; k++) {
            total[k] = 0;
            idle[k] = 0;
            lineLength = 0;
            try {
                reader = new BufferedReader(new FileReader("/proc/stat"), 8192);
                while ((line = reader.readLine()) != null) {
                    // The first pass reads the whole file. The second pass stops after it has seen
                    // as many "cpu" lines as the first pass, using cpuCol, so both snapshots sum
                    // the same lines.
                    if (k == 0 || lineLength < cpuCol) {
                        if (line.toLowerCase().startsWith("cpu")) {
                            lineLength++;
                            long value_0 = 0;
                            int col = 0;
                            matcher = pattern.matcher(line);

                            while (matcher.find()) {
                                try {
                                    value_0 = Long.parseLong(matcher.group(0)
                                            .trim());
                                    total[k] += value_0;
                                    // Column index 3 is the idle time in a /proc/stat cpu line,
                                    // and every column, idle included, is added to the total.
                                    if (col == 3) {
                                        idle[k] += value_0;
                                    }
                                    col++;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        break;
                    }

                    // 第一次读取时每行之后等待
                    if (k == 0) {
                        try {
                            cpuCol = lineLength;
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        double rate = -1;
        // Busy time is total minus idle. E.g. totals 1000 and 1200 with idle 800 and 950 give (250
        // - 200) / 200 = 0.25, returned as "25%". When a total is 0 or both totals are equal, rate
        // stays -1 and the result is "-100%".
        if (total[0] > 0 && total[1] > 0 && total[0] != total[1]) {
            rate = (total[1] - idle[1] - (total[0] - idle[0])) * 1.0
                    / (total[1] - total[0]);
        }
        int rateC = (int) (rate * 100);
        return rateC + "%";

    }

    public void setSearchConfig(String searchConfig) {
        this.searchConfig = searchConfig;
    }

    public String getSearchConfig() {
        return searchConfig;
    }

    public void setCrossKey(boolean crossKey) {
        this.crossKey = crossKey;
    }

    public boolean getCrossKey() {
        return crossKey;
    }

    public void setKeyboardControl(int keyboardControl) {
        this.keyboardControl = keyboardControl;
    }

    public int getKeyboardControl() {
        return this.keyboardControl;
    }

    public void setHeightMode(int heightMode) {
        this.heightMode = heightMode;
    }

    public int getHeightMode() {
        return this.heightMode;
    }

    public void setDisplayDisable(int displayDisable) {
        this.displayDisable = displayDisable;
    }

    public int getDisplayDisable() {
        return this.displayDisable;
    }

    public void setUpDownKey(int upDownKey) {
        this.upDownKey = upDownKey;
    }

    public int getUpDownKey() {
        return this.upDownKey;
    }

    public void setIconActivate(byte[] iconActivate) {
        this.iconActivate = iconActivate;
    }

    public byte[] getIconActivate() {
        return this.iconActivate;
    }

    public String getDialogLocation() {
        return this.dialogLocation;
    }

    public void setDialogLocation(String dialogLocation) {
        this.dialogLocation = dialogLocation;
    }

    public String getDialogMode() {
        return this.dialogMode;
    }

    public void setDialogMode(String dialogMode) {
        this.dialogMode = dialogMode;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // activityCount goes up on start and down on stop, so it counts activities that are
        // started and not yet stopped; e.g. A starts (1), B starts (2), A stops (1). A value of 0
        // means no activity of the app is in the started state.
        activityCount--;

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    /**
     * Public and changed only by the lifecycle callbacks above; writing to it from outside breaks
     * the started-minus-stopped count.
     */
    public int activityCount;

    public Activity arActivity;
    public long clickTime;
}
