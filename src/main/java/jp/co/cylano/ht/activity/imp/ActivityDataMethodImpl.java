/*
 * Turns a parsed server page into Android views, builds request URLs from the form values, and
 * runs the request and response cycle with the server through SocketClient. sort pre-scans the
 * components for page-wide flags. parser then calls buildView for each component and places the
 * resulting widget on a grid of columns and rows, registering it in the shared maps (inputList,
 * inputMap, comboMap, checkboxMap, radioButtonMap, gridMap). getParamsRequest reads those maps
 * back into a query string. getData(String, int) dispatches on a button's function id; network
 * actions go through assignGetData to getData(), which sends on a worker thread with a timeout and
 * posts successRunnable, errorRunnable or timeoutRunnable to the main-thread HTHandler.
 * successRunnable reads the response header, starts the next HTActivity or HTDialogActivity and
 * finishes the current screen; background batch sends use getDataBackGround instead.
 */
package jp.co.cylano.ht.activity.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.selnenix.sdk.CCInfo;
import com.selnenix.sdk.MovieActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.entity.AnchorEntity;
import jp.co.cylano.entity.ButtonEntity;
import jp.co.cylano.entity.CheckboxEntity;
import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.DataOperator;
import jp.co.cylano.entity.FileBrowseEntity;
import jp.co.cylano.entity.FileEntity;
import jp.co.cylano.entity.FrameEntity;
import jp.co.cylano.entity.GridEntity;
import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.entity.HyperLinkEntity;
import jp.co.cylano.entity.ImgEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.entity.LineEntity;
import jp.co.cylano.entity.MenuEntity;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.OptionEntity;
import jp.co.cylano.entity.OptionValueEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.PopupData;
import jp.co.cylano.entity.PrintEntity;
import jp.co.cylano.entity.SelectEntity;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.entity.SplashEntity;
import jp.co.cylano.entity.SubxmlEntity;
import jp.co.cylano.entity.TableEntity;
import jp.co.cylano.entity.TextEntity;
import jp.co.cylano.ht.activity.interf.ActivityDataMethod;
import jp.co.cylano.ht.activity.io.CMDClient;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.io.background.BackGroundPageXml;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.BatchInfoActivity;
import jp.co.cylano.ht.activity.logicactivity.CopyRightDialog;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.HTDialogActivity;
import jp.co.cylano.ht.activity.logicactivity.MenuActivity;
import jp.co.cylano.ht.activity.logicactivity.MenuAdapter;
import jp.co.cylano.ht.activity.logicactivity.MessageActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.activity.logicactivity.SelectAdapter;
import jp.co.cylano.ht.activity.logicactivity.SelectView;
import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSButton;
import jp.co.cylano.ht.script.JSGrid;
import jp.co.cylano.ht.script.JSImage;
import jp.co.cylano.ht.script.JSInput;
import jp.co.cylano.ht.script.JSText;
import jp.co.cylano.ht.script.colorbit.JSColorBit;
import jp.co.cylano.ht.script.utils.TimerFactory;
import jp.co.cylano.ht.service.FloatViewService;
import jp.co.cylano.ht.ui.AnchorImageUI;
import jp.co.cylano.ht.ui.AnchorUI;
import jp.co.cylano.ht.ui.CameraView;
import jp.co.cylano.ht.ui.Checkbox;
import jp.co.cylano.ht.ui.Combobox;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.ht.ui.FileBrosewer;
import jp.co.cylano.ht.ui.FileUI;
import jp.co.cylano.ht.ui.Frame;
import jp.co.cylano.ht.ui.Grid;
import jp.co.cylano.ht.ui.Hint;
import jp.co.cylano.ht.ui.HtMessage;
import jp.co.cylano.ht.ui.HtView;
import jp.co.cylano.ht.ui.HyperLink;
import jp.co.cylano.ht.ui.IDataOperator;
import jp.co.cylano.ht.ui.Image;
import jp.co.cylano.ht.ui.Image_Button;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.ht.ui.Line;
import jp.co.cylano.ht.ui.Menu;
import jp.co.cylano.ht.ui.Print;
import jp.co.cylano.ht.ui.RadioButton;
import jp.co.cylano.ht.ui.Select;
import jp.co.cylano.ht.ui.Setting;
import jp.co.cylano.ht.ui.Subxml;
import jp.co.cylano.ht.ui.Table;
import jp.co.cylano.ht.ui.Text;
import jp.co.cylano.ht.view.BatteryView;
import jp.co.cylano.scan.bluetooth.IBluetoothRfidManager;
import jp.co.cylano.scan.bluetooth.uf2200.SearchActivity;
import jp.co.cylano.scan.callback.ColorBitCallBack;
import jp.co.cylano.scan.nativescan.w200.HycoBroadcast;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.ParseXml;
import jp.co.cylano.utils.Tools;
import jp.co.cylano.utils.StaticValues;
import jp.co.cylano.utils.ValueSet;
import jp.zaldafen.samplecbr.ColorBitActivity;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ActivityDataMethodImpl extends BaseActivity implements
        ActivityDataMethod {
    /**
     * Main-thread handler. Worker threads post their result runnables here, and download or update
     * progress arrives as Message.what codes that HTHandler interprets.
     */
    public HTHandler handler = new HTHandler();
    /**
     * Horizontal progress dialog shared by upload and auto-update. upLoad and updateDialog create
     * it, cancel() cancels it, and HTHandler dismisses it when a transfer ends or fails.
     */
    protected DownLoadProcessDialog dialog;

    /**
     * Context that the widgets are built with and from which the next screen is started. It can be
     * another activity such as MessageActivity or BatchInfoActivity, and successRunnable and
     * timeoutRunnable branch on its type.
     */
    android.content.Context context;

    /**
     * Set true in the finally block of a front-end send and by getDataBackGround when a result
     * arrives. getData() and getDataBackGround return it right after starting their threads,
     * before those threads assign it.
     */
    public boolean readAble = false;
    /**
     * Reset to 1 each time assignGetData(boolean, String) accepts a request.
     */
    private int retry_position = 1;
    /**
     * Every Select on the page, keyed by the id "ht" plus the build time in milliseconds that
     * buildView assigns to it.
     */
    protected HashMap<String, Select> selectMap = new HashMap<String, Select>();
    protected HashMap<String, FileBrosewer> fileBrosewerMap = new HashMap<String, FileBrosewer>();
    /**
     * Adapter of the Select built last. The RFID "$select" search and optionValueClickLEvent read
     * the current option through it.
     */
    public SelectAdapter selectAdapter;
    /**
     * Every Input in build order, including type 8 file inputs. getData() caches values from it,
     * getParamsRequest turns it into query parameters, and func21And22Dispose binds trigger
     * buttons to its members.
     */
    public LinkedList<Input> inputList = new LinkedList<Input>();
    /**
     * Plain inputs only, that is those not built as combobox, radio, checkbox, image or type 8
     * input. Keys are generated as "input<millis>_<count>", so each key starts with "input" and
     * the count suffix keeps two inputs built in the same millisecond apart.
     */
    public HashMap<String, Input> inputMap = new HashMap<String, Input>();
    /**
     * One Combobox per parameter name; a later combobox with the same name replaces the earlier
     * entry.
     */
    public HashMap<String, Combobox> comboMap = new HashMap<String, Combobox>();
    /**
     * Checkboxes grouped by parameter name in build order. Arrow-key focus wraps within a group,
     * and getParamsRequest joins a group's checked keys with ";".
     */
    public HashMap<String, ArrayList<Checkbox>> checkboxMap = new HashMap<String, ArrayList<Checkbox>>();
    /**
     * Grids keyed by parameter name; getParamsRequest serialises each grid's cells under that
     * name.
     */
    public HashMap<String, Grid> gridMap = new HashMap<String, Grid>();
    /**
     * Radio buttons grouped by parameter name. buildView checks the first radio of each group, and
     * rbClickListener keeps exactly the clicked one checked.
     */
    public HashMap<String, ArrayList<RadioButton>> radioButtonMap = new HashMap<String, ArrayList<RadioButton>>();
    /**
     * Data operators of the page, of which buildView keeps at most 10. Mode 1 operators run before
     * each front-end send, and buttons can run one by its action name.
     */
    public LinkedList<IDataOperator> dataOperators = new LinkedList<IDataOperator>();
    /**
     * Setting components of the page. getParamsRequest and getData scan it for GetCodeType,
     * display_battery and URLAppend_OS.
     */
    public List<Setting> settingList = new ArrayList<Setting>();
    /**
     * Set by upLoad. While true, getData() skips the delayed progress dialog and relabels the
     * upload dialog after the send, and successRunnable reads the upload result.
     */
    public boolean uploading = false;
    /**
     * Images of the page; the open_image function passes their names to the image viewer.
     */
    protected List<Image> imgViews = new ArrayList<Image>();
    /**
     * Image anchors collected during layout and added to the layout only after every other view,
     * so they sit above the rest in the RelativeLayout.
     */
    protected List<AnchorImageUI> anchorImage = new ArrayList<AnchorImageUI>();
    /**
     * Plain anchors, collected and added last for the same reason as anchorImage.
     */
    protected List<AnchorUI> touchs = new ArrayList<AnchorUI>();
    // 记录上一次选中的Group
    protected int previousGroup = -1;
    /**
     * Row of the view laid out last; buildView places each file component one row below it.
     */
    public int lastY = 0;
    /**
     * Single FileUI that aggregates every file component of the page; sort or buildView creates it
     * on first need.
     */
    public FileUI fUI = null;

    /**
     * Single-thread executor created anew for each front-end send and shut down in that send's
     * finally block.
     */
    public ExecutorService executor;
    /**
     * Background counterpart of executor, created and shut down by each getDataBackGround call.
     */
    public ExecutorService executorBack;
    /**
     * Shows either communication progress (showProcessDialog) or print progress (parser);
     * closeDialog and PrintResultCallBack dismiss it.
     */
    public ProgressDialog proDialog;
    /**
     * Also dismissed in finish.
     */
    public AlertDialog alert;// 与服务器连接失败对话框，为了在退出界面的时候销毁对话框

    /**
     * Print component found last by parser; printStart prints this one.
     */
    private Print print;

    /**
     * Read and written only through isCommit()/setCommit() under lockObject. While true a
     * front-end getData() returns at once unless a splash is running; the send's finally clears
     * it.
     */
    public boolean isCommit = false;

    /**
     * Values handed to a sub page as PopupData; each getData(String, int) call starts a new list.
     */
    public ArrayList<PopupData> subxmlDate = new ArrayList<PopupData>();

    /**
     * When it is "file_download" or "browser_download", a server message is shown with type 1 or 2
     * instead of 0.
     */
    public String forward = null;

    public CameraView camera = null;

    /**
     * Names of hints that some input uses as its good hint; the auto-play thread in parser skips
     * them.
     */
    public List<String> goodHintNames = new ArrayList<String>();

    /**
     * Names of hints that some input uses as its bad hint; the auto-play thread skips them as
     * well.
     */
    public List<String> badHintNames = new ArrayList<String>();

    /**
     * Hint components in page order; parser plays the ones not bound to an input or the comm-busy
     * hint.
     */
    public List<Hint> hintList = new ArrayList<Hint>();

    /**
     * Sub page definitions keyed by name. getData opens a sub page when the URL path before "?"
     * equals a key, and buildSubxml takes the "head" and "foot" entries out.
     */
    public HashMap<String, SubxmlEntity> subxmlMap = new HashMap<String, SubxmlEntity>();

    /**
     * URL that entClickListener sends after adding the form parameters; setSelectEntUrl sets it
     * from a list row.
     */
    public String url;

    /**
     * Text components named "selectpage", matched case-insensitively.
     */
    public List<Text> selectPagesList = new ArrayList<Text>();

    public boolean hasAutoPowerOff = false;

    /**
     * Every built widget of the screen. setContext also hands this list to the application object,
     * so both refer to the same list.
     */
    public List<HtView> mScreenUIList = null;

    /**
     * Whether the Print component prints while the page loads. It is true unless the script's
     * autoPrintMap holds false for the print id.
     */
    public boolean printInLoad;
    // outter input支持;
    public byte inputMethod = 0;

    /**
     * Parameter name of the input that triggered inputMethod; it is passed to the scanner activity
     * as "input_name".
     */
    public String inputName;

    /**
     * Set true once a front-end send has a result (success, error or timeout) and cleared when the
     * matching runnable runs. While true assignGetData(boolean, String) drops new requests, so a
     * second send cannot start before the first response is handled.
     */
    private boolean isNoParse;

    /**
     * Select width in pixels, recomputed for each Select that buildView creates.
     */
    public float width;

    /**
     * Delay in milliseconds before splashStart sends splashURL; sort stores the splash time times
     * 100.
     */
    public long splashTime = 0;

    public boolean hasSplash = false;

    /**
     * Set by onPause and onStop on splash pages; onResume then sends the splash request again.
     */
    public boolean splashPaused = false;

    private String splashURL = "";

    /**
     * Last accepted GPS_INTERTIME value (5 to 3600), or -1 when none has been seen yet on this
     * page.
     */
    private int interTimeSetting = -1;

    /**
     * Built by sort from a FileBrowseEntity. Style 1 makes parser replace the whole screen with
     * the browser.
     */
    public FileBrosewer fileBrosewer = null;

    private BatteryView mBattery;

    /**
     * Must run before views are built: it creates the screen list that buildView fills, shares it
     * with the application, and resets the focus-order lists.
     */
    public void setContext(android.content.Context context) {
        this.context = context;
        mScreenUIList = new LinkedList<HtView>();
        // 放到application中
        ((GlobeApplication) getApplicationContext()).setmScreenAllUIList(mScreenUIList);
        currentAllView = new LinkedList<>();
        currentAllRadio = new LinkedList<>();
        currentAllCheck = new LinkedList<>();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

        super.addContentView(view, params);
    }

    @Override
    public boolean isFinishing() {

        return super.isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // 弹出对话框，提示用户处理进度
    @Override
    public void showProcessDialog(String title, String message, android.content.Context context) {
        // Uses the context argument rather than the field. The dialog is not cancelable, so only
        // closeDialog or a dismiss removes it.
        proDialog = new DownLoadProcessDialog(context);
        proDialog.setTitle(title);
        proDialog.setMessage(message);
        proDialog.setCancelable(false);
        proDialog.show();
    }

    // 关闭进度条对话框
    @Override
    public void closeDialog() {
        // Any exception thrown by dismiss is ignored.
        if (proDialog != null && proDialog.isShowing()) {
            try {
                proDialog.dismiss();
            } catch (Exception e) {

            }
        }
        // Removes a processDelay still pending, so a request that ends within its 1000 ms never
        // shows the progress dialog at all.
        handler.removeCallbacks(processDelay);
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    // 提交数据到服务器
    @Override
    public boolean getData() {
        // A second front-end send is dropped while a commit is running; splash sends bypass this,
        // since splashStart sets the commit flag itself before sending.
        if (isCommit() && !isSplash) {
            return true;
        }
        // The progress dialog appears only if the request is still running after 1000 ms. Splash
        // pages and uploads skip it, uploads because they already show their own dialog.
        if (!isSplash && !uploading) {
            // 通信の時、プログレスダイアログを表示
            handler.postDelayed(processDelay, 1000);
        }
        // Body of the send. It runs on socketThread and never on the main thread, because it
        // blocks on the socket and on the future.
        final Runnable socketRunable = new Runnable() {

            @Override
            public void run() {

                // Mode 1 data operators run first, so the values they change are in place before
                // input values are read and cached.
                disposeDataOperator();

                for (Input ipt : inputList) {
                    String data = ipt.input.getText().toString().trim();
                    // カンマを除去
                    if( ipt.getIe().getFormat() == 11 ){
                        // Format 11 values drop their thousands separators before caching, for
                        // example "1,234" becomes "1234".
                        data=data.replace(",","");
                    }
                    String param = new String(ipt.getIe().getParam(false));
                    // Inputs flagged as cache copy their trimmed text into application.cacheData
                    // under the input's parameter name.
                    if (ipt.isCache()) {
                        // 把input的输入框的值存入全局数据中，键值为input的param
                        application.cacheData.put(param, data);
                    }
                }
                ((GlobeApplication) getApplication())
                        .setmAutoPowerOffStartTime(System
                                .currentTimeMillis());
                // A fresh executor per send, because the finally block below shuts it down with
                // shutdownNow.
                executor = Executors.newSingleThreadExecutor();
                // メディア再生中・振動中は待つ
                while (((GlobeApplication) getApplication()).isPlayingMedia() || ((GlobeApplication) getApplication()).isShacking()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {

                    }
                }
                // Result codes of the callable: 1 or more means a response was read, 0 means
                // sendMessage returned false or read returned 0, and -2 means an IOException
                // occurred.
                MyFutureTask<Integer> val = new MyFutureTask<Integer>(
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                // Input is switched to mode 0 for the whole exchange; each outcome
                                // below restores mode 1, 2 or 3 according to whether the focused
                                // input is a scan, RFID or OCR input.
                                setInputEnable(0);
                                try {
                                    int value = 0;
                                    // 通信前、時分秒を記録
                                    long start = System.currentTimeMillis();
                                    // 送信で、ログを書く
                                    Logout.writeCommunicationLog(Logout.COMM_STATE_SEND);
                                    boolean flg = SocketClient.getInstall()
                                            .sendMessage();
                                    Log.d("communication", "sendMessage");
                                    // For uploads, once the request has been sent the dialog text
                                    // changes and its button is disabled; this is posted because
                                    // the callable runs off the main thread.
                                    if (uploading && flg) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                changeDialogMessage(R.string.file_message_upload_waiting);
                                                dialog.disableButton();
                                            }
                                        });
                                    }
                                    // The response is read only when the send succeeded; the
                                    // round-trip time from before the send to after the read is
                                    // stored as the application's defineSpeed.
                                    if (flg) {
                                        if (flg) {
                                            // 返却の内容を読み取る
                                            value = SocketClient.getInstall()
                                                    .read();
                                            Log.d("communication", "read");
                                            // 通信時間を記録
                                            application.setDefineSpeed(System
                                                    .currentTimeMillis() - start);
                                        } else {
                                            value = -1;
                                        }
                                    }
                                    return value;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return -2;
                                }
                            }
                        });

                // executor.execute starts the callable while this thread waits on the future
                // below.
                executor.execute(val);

                try {
                    // Waits at most SocketClient's timeout in milliseconds; beyond that a
                    // TimeoutException takes the timeout branch.
                    Integer value = val.get(SocketClient.getInstall()
                            .getTimeout(), TimeUnit.MILLISECONDS);
                    // A response exists: the extra URL suffix is cleared, the receive is logged,
                    // and isNoParse blocks new sends until successRunnable has parsed the page.
                    if (value >= 1) {
                        // 返却の内容が有り
                        SocketClient.getInstall().setAddURL(null);
                        // ログを書く
                        Logout.writeCommunicationLog(Logout.COMM_STATE_RECEIVE);
                        Log.d("functionName", "successRunnable");
                        isNoParse = true;
                        // successRunnable runs on the main thread because it starts activities and
                        // touches views.
                        handler.post(successRunnable);
                    } else if (value == 0) {
                        // 返却の内容が無
                        if (onfoucsInput != null
                                && onfoucsInput.isScanInput()) {
                            // A zero result changes no screen; only the input mode of the focused
                            // input is restored.
                            setInputEnable(1);
                        } else if (onfoucsInput != null
                                && onfoucsInput.isRfidInput()) {
                            setInputEnable(2);
                        } else if (onfoucsInput != null
                                && onfoucsInput.isOcrInput()) {
                            setInputEnable(3);
                        }
                    } else {
                        // Negative results, such as -2 from an IOException, are handled exactly
                        // like a timeout.
                        if (onfoucsInput != null
                                && onfoucsInput.isScanInput()) {
                            setInputEnable(1);
                        } else if (onfoucsInput != null
                                && onfoucsInput.isRfidInput()) {
                            setInputEnable(2);
                        } else if (onfoucsInput != null
                                && onfoucsInput.isOcrInput()) {
                            setInputEnable(3);
                        }
                        isNoParse = true;
                        // タイムアウトになる
                        timeOUT();
                    }
                } catch (InterruptedException | ExecutionException e) {

                    // An interruption or an exception thrown inside the callable ends in the
                    // generic error dialog.
                    e.printStackTrace();
                    if (onfoucsInput != null
                            && onfoucsInput.isScanInput()) {
                        setInputEnable(1);
                    } else if (onfoucsInput != null
                            && onfoucsInput.isRfidInput()) {
                        setInputEnable(2);
                    } else if (onfoucsInput != null
                            && onfoucsInput.isOcrInput()) {
                        setInputEnable(3);
                    }
                    isNoParse = true;
                    handler.post(errorRunnable);
                    // 错误问题
                } catch (TimeoutException e) {

                    // The future did not finish in time; the timeout dialog offers a retry.
                    e.printStackTrace();
                    if (onfoucsInput != null
                            && onfoucsInput.isScanInput()) {
                        setInputEnable(1);
                    } else if (onfoucsInput != null
                            && onfoucsInput.isRfidInput()) {
                        setInputEnable(2);
                    } else if (onfoucsInput != null
                            && onfoucsInput.isOcrInput()) {
                        setInputEnable(3);
                    }
                    isNoParse = true;
                    // タイムアウトになる
                    timeOUT();
                    // 超时问题
                } finally {
                    // Runs on every outcome. It is paired with the isAllowOrChangeNetWork(1) call
                    // that admitted this send, then closes the socket, stops the executor, clears
                    // the commit flag and removes both dialogs.
                    BackGroundManager.getInstall().isAllowOrChangeNetWork(4);
                    SocketClient.getInstall().close();
                    executor.shutdownNow();
                    val.done();
                    handler.removeCallbacks(processDelay);
                    readAble = true;
                    setCommit(false);
                    cancel();
                    closeDialog();
                }
            }
        };

        Log.d("communication", "画面0");
        // Holding the SocketClient class lock makes the network check and the thread start one
        // step with respect to other callers that lock the same class.
        synchronized (SocketClient.class) {
            // With a gps or sensor network flag, a helper thread polls every 200 ms until the
            // network may be used, so the caller is not blocked while it waits.
            if (BackGroundManager.getInstall().net_work_flag.equals("gps")
                    || BackGroundManager.getInstall().net_work_flag
                    .equals("sensor")) {
                new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            Log.d("communication", "画面1");
                            if (BackGroundManager.getInstall()
                                    .isAllowOrChangeNetWork(1)) {
                                socketThread = new Thread(socketRunable);
                                socketThread.start();
                                Log.d("communication", "画面3");
                                break;
                            } else {
                                try {
                                    Log.d("communication", "画面4");
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }.start();
            } else {
                Log.d("communication", "画面5");
                // Otherwise the network is tried once; if it is refused, nothing is sent and the
                // pending progress dialog is cancelled.
                if (BackGroundManager.getInstall().isAllowOrChangeNetWork(1)) {
                    socketThread = new Thread(socketRunable);
                    socketThread.start();
                } else {
                    Log.d("communication", "画面6");
                    closeDialog();
                }
            }
        }
        // Returns before the send has finished, so the value is whatever an earlier send left.
        return readAble;
    }

    @Override
    public void getData(String uri, android.content.Context context) {
        this.context = context;
        SocketClient.getInstall().setRequestParam(uri, false);
        assignGetData(false, null, "normal");
    }

    /**
     * Finds the inputMap key whose input has the given parameter name, comparing
     * case-insensitively after decoding with the application charset. It returns "" when nothing
     * matches, and callers then fail inputMap.containsKey because every key starts with "input".
     */
    public String isInputMapContainsKey(String param) {
        for (Map.Entry<String, Input> ipt : inputMap.entrySet()) {
            Input in = ipt.getValue();
            try {
                if (param.equalsIgnoreCase(new String(in.getIe().getParam(
                        true), ((GlobeApplication) getApplication()).getCode()))) {
                    return ipt.getKey();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Request being assembled by getData(String, int); maindelay sends whatever it holds.
     */
    String request = "";

    /**
     * Dispatches on a button's function id. Most ids act locally and return. The remaining paths
     * either open a sub page, when the URL path names one in subxmlMap, or send this.request to
     * the server. The ids are compared against integer strings held in resources, parsed on each
     * call.
     */
    @Override
    public void getData(String uri, int functionId) {
        String request = uri;
        String key = uri;
        // key is the path before "?", for example "list.xml?a=1" gives "list.xml", and it decides
        // whether the URL opens a sub page.
        int index = key.indexOf("?");
        if (index != -1) {
            key = key.substring(0, key.indexOf("?"));
        }
        this.request = request;
        subxmlDate = new ArrayList<PopupData>();
        // For a sub page the query is split on "&". "a:b" passes page input a under the sub name b
        // with its current text, "a=1" passes the literal 1 under the name a, and a bare "a"
        // passes input a under its own name.
        if (subxmlMap.containsKey(key)) {
            if(uri.indexOf("?") != -1){
            	this.request = this.request.substring(this.request.indexOf("?") + 1);
            }
            if (this.request == null || "".equals(this.request)) {

            } else {
                for (String pra : this.request.split("&")) {
                    if (pra.indexOf(":") != -1) {
                        String[] params = pra.split(":");
                        String flag = isInputMapContainsKey(params[0]);
                        if (inputMap.containsKey(flag)) {
                            PopupData popupData = new PopupData();
                            popupData.setMain_name(params[0]);
                            popupData.setSub_name(params[1]);
                            popupData.setValue(inputMap.get(flag).input
                                    .getText().toString());
                            if (!subxmlDate.contains(popupData)) {
                                subxmlDate.add(popupData);
                            }
                        }
                    } else if (pra.indexOf("=") != -1) {
                        // Literal pairs are added without the duplicate check the other two forms
                        // use.
                        String[] params = pra.split("=");
                        PopupData popupData = new PopupData();
                        popupData.setMain_name(params[0]);
                        popupData.setValue(params[1]);
                        subxmlDate.add(popupData);
                    } else {
                        String flag = isInputMapContainsKey(pra);
                        if ((inputMap.containsKey(flag))) {
                            PopupData popupData = new PopupData();
                            popupData.setMain_name(pra);
                            popupData.setSub_name(pra);
                            popupData.setValue(inputMap.get(flag).input
                                    .getText().toString());
                            if (!subxmlDate.contains(popupData)) {
                                subxmlDate.add(popupData);
                            }
                        }
                    }
                }
            }
            // Afterwards every plain input is added under its own name as well; entries already
            // present by equals are skipped.
            Collection<Input> col = inputMap.values();
            for (Input in : col) {
                try {
                    String name = new String(in.getIe().getParam(true),
                            ((GlobeApplication) getApplication()).getCode());
                    PopupData popupData = new PopupData();
                    popupData.setMain_name(name);
                    popupData.setSub_name(name);
                    popupData.setValue(in.input.getText().toString());
                    if (!subxmlDate.contains(popupData)) {
                        subxmlDate.add(popupData);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
        	// Non-sub-page URLs get a "?" so later code can append parameters directly.
        	if(this.request.indexOf("?") == -1){
	        	this.request += "?";
        	}
        }

        // jump url
        if (functionId == Integer.parseInt(getString(R.string.jump_url_func))) {
            this.request = uri;
            if (this.request.indexOf("file://") != -1
                    && this.request.indexOf(";") != -1) {
                this.request = this.request.split(";")[1];
            }
        } else if (functionId == Integer
                .parseInt(getString(R.string.commit_url_func))
                || functionId == Integer
                .parseInt(getString(R.string.auto_commit_6_func))
                || functionId == Integer
                .parseInt(getString(R.string.auto_commit_21_func))
                || functionId == Integer
                .parseInt(getString(R.string.auto_commit_22_func))) {
            // Commit-type functions add the form parameters; getParamsRequest returns null when
            // validation failed, and nothing is sent then.
            submitUrl = true;
            uri = getParamsRequest(uri, functionId, false);
            this.request = uri;
            if (uri == null)
                return;
            String prefix = uri;
            if (uri == null)
                return;
            // getParamsRequest ensures a "?", so prefix is the path and suffix starts at the "?".
            if (uri.indexOf("?") != -1)
                prefix = uri.substring(0, uri.indexOf("?"));
            String suffix = uri.substring(uri.indexOf("?"), uri.length());
            // 拼接的URL中含有本地file文件时，分离本地请求
            if (prefix.indexOf("file://") != -1 && !prefix.startsWith("file://")) {
                local_request = prefix.split(";")[1];
                prefix = prefix.split(";")[0];
            }
            this.request = prefix + suffix;
            // Committing a page whose file component is of type 2, 7, 8 or 11 reads the files and
            // uploads them instead of a normal send; this branch returns whether or not anything
            // was sent.
            if (fUI != null && fUI.getFileEntities().size() > 0
                    && functionId == Integer
                    .parseInt(getString(R.string.commit_url_func))
                    && (fUI.getUiType() == 7
                    || fUI.getUiType() == 11
                    || fUI.getUiType() == 8 || fUI
                    .getUiType() == 2)) {
                // Skipped while SocketClient reports that sending is stopped or another commit is
                // running.
                if (!SocketClient.getInstall().isStopSend()
                        && !isCommit()) {
                    SocketClient.getInstall().setRequestParam(
                            this.request, false);
                    // fUI.warn reports the read result to the user; only result 0 opens the upload
                    // dialog and starts the upload send.
                    int f = fUI
                            .readFile(((GlobeApplication) getApplication())
                                    .getCode());
                    fUI.warn(f, "");
                    if (f == 0) {
                        upLoad();
                        SocketClient.getInstall().setContext(context);
                        assignGetData(false,
                                null,
                                "upload");
                    }
                }
                return;
            }
        } else if (functionId == Integer.parseInt(getString(R.string.exit_func))) {
            exit();
            return;
        } else if (functionId == Integer.parseInt(getString(R.string.set_select_func))) {
            // Toggles the focused checkbox; a focused radio that is not yet checked becomes the
            // only checked one in its group.
            if (getCurrentFocus() instanceof Checkbox) {
                Checkbox cb = (Checkbox) getCurrentFocus();
                if (cb.isChecked()) {
                    cb.setChecked(false);
                } else {
                    cb.setChecked(true);
                }
            } else if (getCurrentFocus() instanceof RadioButton) {
                RadioButton rb = (RadioButton) getCurrentFocus();
                if (rb.isChecked()) {
                    return;
                }
                String param = new String(rb.getRbe().getParam());
                ArrayList<RadioButton> rbs = radioButtonMap.get(param);
                for (RadioButton rb2 : rbs) {
                    if (rb2 == rb) {
                        rb2.setChecked(true);
                    } else {
                        rb2.setChecked(false);
                    }
                }
            }
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.to_next_input_func))) {
            // 选中下一个输入框
            toNextInput(true);
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.to_last_input_func))) {
            // 选中上一个输入框
            toLastInput(true);
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.batch_file_func))) {

            // Hands the URI to SocketClient's batch file handling with this activity; nothing is
            // sent from here.
            SocketClient.getInstall().batchFile(uri, this);

            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.write_url_input_func))) {
            // Without ":" the URI text is inserted at the cursor of the focused input. With
            // "text:p1;p2" the text goes into every input whose parameter is p1 or p2, for example
            // "ABC:code;qty" inserts "ABC" into the inputs code and qty.
            if (uri.indexOf(":") == -1) {
                // 拼IDモード
                if (onfoucsInput != null) {
                    onfoucsInput.input.getText().insert(
                            onfoucsInput.input.getSelectionStart(), uri);
                }

            } else {
                // 拼接模式
                String inputData = uri.split(":")[1];
                String inputMsg = uri.split(":")[0];
                if (inputData.indexOf(";") != -1) {
                    for (String data : inputData.split(";")) {
                        for (Input ipt : inputList) {
                            String ipt_pramas = new String(ipt.getIe()
                                    .getParam(false));
                            if (data.equals(ipt_pramas)) {
                                // 在光标位置插入，光标位置不变
                                ipt.input.getText().insert(
                                        ipt.input.getSelectionStart(), inputMsg);
                            }
                        }
                    }
                } else {
                    for (Input ipt : inputList) {
                        String ipt_pramas = new String(ipt.getIe().getParam(
                                false));
                        if (inputData.equals(ipt_pramas)) {
                            // 在光标位置插入，光标位置不变
                            ipt.input.getText().insert(
                                    ipt.input.getSelectionStart(), inputMsg);
                        }
                    }
                }
            }

            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.open_image))) {
            // Collects the names of all images on the page; only paths that resolve to existing
            // non-empty files reach the viewer.
            String[] paths = new String[imgViews.size()];
            for (int i = 0; i < imgViews.size(); i++) {
                Image img = imgViews.get(i);
                paths[i] = img.getEntity().getName();
            }
            if (clearNoFilePath(paths).size() > 0) {
                Tools.getToolsInstall().startImageShowActivity(this, paths);
            }

            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.popup_close))) {
            // Closing a popup finishes only dialog activities; on a full-screen page this id does
            // nothing.
            if (this instanceof HTDialogActivity) {
                this.finish();
            }
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.start_camera_func))) {
            startScanning();
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.start_ocr_func))) {
            startOcr();
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.map_func))) {// 地图跳转
            // The map app is started only when its package is installed; the URI becomes the q
            // parameter of the map query.
            if (checkApp("com.google.android.apps.maps")) {
                Intent gMapIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://ditu.google.cn/maps?hl=jp&mrt=loc&q="
                                + uri));
                gMapIntent.addFlags(0);
                gMapIntent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                try {
                    startActivity(gMapIntent);
                } catch (ActivityNotFoundException noSuchActivity) {
                    Toast.makeText(this,
                            getResources().getString(R.string.open_file_error),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.google_map_install),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (functionId == Integer.parseInt(getString(R.string.pos_func))) {
            // The POS call needs the type 10 input, and its default value must consist of digits
            // and dots only, for example "12.50"; every failure shows a toast instead.
            if (pos_money_input != null) {
                if (pos_money_input != null
                        && new String(pos_money_input.getDefaultValue())
                        .matches("[\\d.]+")) {
                    try {
                        communicationToPos(
                                new String(pos_money_input.getDefaultValue()),
                                uri);
                    } catch (NumberFormatException e) {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.money_format_error),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.money_format_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        getResources().getText(R.string.input_not_exist),
                        Toast.LENGTH_LONG).show();
            }
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.rfid_search_func))) {// rfid
            if (application.getBluetoothScanManager() != null) {

                try {
                    // "$select" searches for the value of the current option of the last Select,
                    // and "$name" for the text of the input whose parameter is name. When that
                    // value is empty or not found, the raw URI, including "$", is searched.
                    if (uri.startsWith("$")) {
                        String input = uri.replace("$", "");
                        if (input.equalsIgnoreCase("select")) {
                            if (selectAdapter != null && selectAdapter.select != null) {
                                OptionEntity option = selectAdapter.select.getSe()
                                        .getOptionList()
                                        .get(selectAdapter.select.getCurrentOption());
                                String selectValue = option.getValue();
                                if (!TextUtils.isEmpty(selectValue)) {
                                    application.getBluetoothScanManager().searchEPC(selectValue);
                                    return;
                                }
                            }
                        } else {
                            for (int i = 0; i < inputList.size(); i++) {
                                String param = new String(inputList.get(i).getIe().getParam(false));
                                if (input.equalsIgnoreCase(param)) {
                                    input = inputList.get(i).input.getText().toString();
                                    if (!TextUtils.isEmpty(input)) {
                                        application.getBluetoothScanManager().searchEPC(input);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    application.getBluetoothScanManager().searchEPC(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (functionId == 112) {
            // Id 112 opens the RFID search screen with a fixed sample EPC list, an empty exclusion
            // list, a select size of 56, and the application's search configuration and
            // orientation.
            Bundle data = new Bundle();
            ArrayList<String> list = new ArrayList<String>();
            list.add("12345678901234");
            data.putBoolean("isSelectedEPC", false);
            data.putStringArrayList("epclist", list);
            data.putStringArrayList("exclusionlist", new ArrayList<String>());
            data.putInt("selectSize", 56);
            data.putString("rfid.search_config",application.getSearchConfig());
            data.putBoolean("isLandscape",application.isLandscape());
            SearchActivity.startSearchActivity(application,data);
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.call_phone_func))){
            // Any exception from starting the call intent is swallowed without a message.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + uri);
            intent.setData(data);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
            return;
        }else if (functionId == Integer
                .parseInt(getResources().getString(R.string.submit_batch_func))) {
            // Records how many batch URLs are stored before switching to the batch page.
            batch_status = BatchInfoActivity.BATCH_ACTION;
            application.batchCount = SocketClient.getInstall().batchCount();
            toBatchPage();
            return;
        } else if (functionId == Integer.parseInt(getResources().getString(
                R.string.save_batch_url))) {
            // batch url;
            uri = getParamsRequest(uri, functionId, true);
            // Passing true for isBatch also clears each input after reading it; a null result from
            // validation saves nothing.
            if (uri != null) {
                SocketClient.getInstall().saveBatchURL(uri);
                Toast.makeText(this,
                        getResources().getString(R.string.save_success, uri),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.save_fail, uri),
                        Toast.LENGTH_LONG).show();
            }
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.batch_page_func))) {
            batchPage(this);
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.setting_func))) {
            //如果从主页面的设置按钮设置键进入,需要先关闭扫描
            if (scanUtil.isScanning) {
            	// A running scan capture dialog is closed before the settings screen opens.
            	scanUtil.closeCaptureDialog();
            }
            Intent intent = new Intent();
            intent.setClass(this.context, SetMainActivity.class);
            intent.putExtra("fromButton", true);
            startActivity(intent);
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.version_func))) {
            CopyRightDialog crd = new CopyRightDialog(this);
            crd.show();
            return;
        } else if (functionId == Integer
                .parseInt(getString(R.string.auto_update_func))) {
            // update
            this.request = uri;
            // The update URL gets the client version and _ft=updateinfo, for example "upd.xml"
            // becomes "upd.xml?_cv=<cv>&_ft=updateinfo", and then falls through to the normal send
            // below.
            if (this.request.indexOf("?") == -1) {
            	this.request += "?";
            }

            this.request += "_cv=" + SocketClient.getInstall().get_cv()
                    + "&_ft=updateinfo";
        }else if(functionId == 101){
        	// Ids 101 to 106 are local device actions: print the battery level, start GPS updates,
        	// the GPS send interval or the GPS wait, and start or stop the floating view service.
        	System.out.println("battery is:"+Tools.getBattery(this));
            return;
        }else if(functionId == 102){
            BackGroundManager.getInstall().startGpsUpdate(this);
            return;
        }else if(functionId == 103){
            BackGroundManager.getInstall().startGpsSendInter();
        	return;
        }else if(functionId == 104){
            BackGroundManager.getInstall().startGpsWait();
            return;
        }else if(functionId == 105){
            // On Android M and later the overlay permission is requested first with request code
            // 100. onActivityResult has no case for 100, so the service is started only on a later
            // press.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(this, FloatViewService.class);
                startService(intent);
            }
            return;
        }else if(functionId == 106){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(this, FloatViewService.class);
                stopService(intent);
            }
            return;
        }else if(functionId == 36) {
            // hbc exists only when buildView met a type 36 button, which registered the receiver.
            hbc.playAudio(1);
            return;
        }
        else {
        	// Every other id sends the URI unchanged.
        	this.request = uri;
        }

        // The sub page opens in a new activity for result; dialog values 2 and 3 select the
        // dialog-style activity, and the collected subxmlDate goes along under "param".
        if(subxmlMap.containsKey(key)){
        	SubxmlEntity subxml = subxmlMap.get(key);
        	Class activity = HTActivity.class;
        	if(subxml.getDialog() == 2 || subxml.getDialog() == 3){
        		activity = HTDialogActivity.class;
        	}
            Intent intent = new Intent();
            intent.setClass(this, activity);
            intent.putExtra("page", subxml);
            intent.putParcelableArrayListExtra("param", subxmlDate);
            this.startActivityForResult(intent, StaticValues.SUBXML_SHOW_RETUREN);
        }else{
			// 增加设备信息
			if (settingList != null && settingList.size() > 0) {
				for (int i = 0; i < settingList.size(); i++) {
					SettingEntity sEntity = settingList.get(i).getSettingEntity();
					String name = sEntity.getName();
					// Only the first URLAppend_OS setting is used. Its ";"-separated tokens _bb,
					// _bm and _bv append brand, model and release, for example "_bm;_bv" on
					// "a.xml?" gives "a.xml?_bm=M&_bv=R".
					if ("URLAppend_OS".equals(name)) {
						String value = sEntity.getValue();
						if (value != null && !"".equals(value)) {
							if (this.request.indexOf("?") == -1) {
								this.request += "?";
							}
							String[] urlParams = value.split(";");
							for (int j = 0; j < urlParams.length; j++) {
								if (!this.request.endsWith("?")) {
									this.request += "&";
								}
								if (urlParams[j].equals("_bb")) {
									this.request += ("_bb=" + Build.BRAND);
								} else if (urlParams[j].equals("_bm")) {
									this.request += "_bm=" + Build.MODEL;
								} else if (urlParams[j].equals("_bv")) {
									this.request += "_bv="
											+ Build.VERSION.RELEASE;
								}

								// An unknown token has already added an "&", which is removed here
								// so the query does not end with an empty pair.
								if (this.request.endsWith("&")) {
									this.request = this.request.substring(0,
											this.request.length() - 1);
								}
							}
						}
                        break;
                    }
				}
			}
            // While a background batch is submitting, a front-end send is refused with a toast.
            if (BackGroundManager.getInstall().isBatchOnBackGround()) {
                hander.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getResources().getString(R.string.batch_submitting), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                SocketClient.getInstall().setContext(context);
                SocketClient.getInstall().setRequestParam(this.request, false);
                assignGetData(false, null, "normal");
            }
        }
    }

    /**
     * Resolves image names to files. A name that contains the capture_save directory is used
     * as-is, any other name is prefixed with the file_download directory (with a trailing "/"
     * ensured). Only existing files longer than zero bytes are returned.
     */
    private List<String> clearNoFilePath(String[] paths) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < paths.length; i++) {

            String path;
            // Both directories default to "htClient/" under external storage; the preferences are
            // read again on every iteration.
            SharedPreferences sharedPreferences = this.getSharedPreferences("setAddress", MODE_PRIVATE);
            String urlPath = sharedPreferences.getString("file_download",Environment.getExternalStorageDirectory().getPath()+"/htClient/");
            String photoPath = sharedPreferences.getString("capture_save",Environment.getExternalStorageDirectory().getPath()+"/htClient/");
            if(!urlPath.endsWith("/")){
                urlPath += "/";
            }
            if (paths[i].contains(photoPath)) {
                path = paths[i];
            }else{
                path = urlPath + paths[i];
            }

            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Creates the widget for one component and registers it in the shared maps, the screen list
     * and the focus order. It returns null when the component has no view: data operators, the
     * HalfRowMode setting, inputs with an empty parameter and the type 10 POS input. isFirstFocus
     * hands initial focus to the first eligible focusable widget.
     */
    @Override
    public HtView buildView(Components components) {
        String code = ((GlobeApplication) getApplication()).getCode();

        if (components instanceof ButtonEntity) {
            ButtonEntity be = (ButtonEntity) components;
            final jp.co.cylano.ht.ui.Button button = new jp.co.cylano.ht.ui.Button(context, be);
            button.setOnClickListener(clickListener);
            putJSEntityMap(button);
            if (be.getKey() != null && !be.getKey().equals("")) {
                // Jump keys such as "LJump:x" are registered under the part before ":".
                if (be.getKey().contains("LJump")
                        || be.getKey().contains("RJump")) {
                    keyMap.put(be.getKey().split(":")[0], button);
                } else {
                    keyMap.put(be.getKey(), button);
                }
            }
            // 自动提交处理
            if (be.getType() == 6 && autoSubmitUrl == null) {
                // Only the first type 6 button supplies the auto-submit URL and the button used
                // for it.
                autoSubmitUrl = be.getUrl();
                func6Btn = button;
            }
			// 页面中存在批量提交的按钮
			if (be.getType() == Integer
					.parseInt(getString(R.string.submit_batch_suc))) {
				hasFunc17 = true;
			}
            // Function 21 buttons are keyed by their whole key string, including any ";" list, and
            // func21And22Dispose splits it later. Function 22 keys are split here, one map entry
            // per parameter.
            if (be.getType() == Integer.parseInt(getString(R.string.auto_commit_21_func))) {
                String key = new String(be.getKey());
                func21ButtonMap.put(key, button);//fc=21功能的按钮存放到map中
            }
            if (be.getType() == Integer.parseInt(getString(R.string.start_take_photo_func))) {
                startTakePhotoButton = button;
            }

            if(be.getType() == 22){
                String key = new String(be.getKey());
                String[] keys = key.split(";");
                for (int i = 0; i < keys.length; i++) {
                    func22ButtonMap.put(keys[i], button);
                }
            }
            // A type 36 button registers a headset-plug receiver; getData's function 36 needs the
            // receiver stored in hbc.
            if(be.getType() == 36){
                // 添加广播接收者
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HEADSET_PLUG");
                hbc=new HycoBroadcast(this);
                registerReceiver(hbc, filter);
            }
            mScreenUIList.add(button);
            // Buttons join the focus order unless the application disables button focus. Initial
            // focus goes only to a button whose Visible and Disable values are not 1 and that has
            // text or a width.
            if (button.getView().isFocusable()) {
                if (!application.isButtonFocusDisable()) {
                    currentAllView.add(button);
                    if (isFirstFocus) {
                        if (button.getBe().getVisible() != 1
                                && button.getBe().getDisable() != 1
                                && (!TextUtils.isEmpty(button.getBe().getValue()) || button
                                .getBe().getWidth() > 0)) {
                            button.requestFocusFromTouch();
                            isFirstFocus = false;
                        }
                    }
                }
            }
            return button;
        } else if (components instanceof InputEntity) {
            InputEntity ie = (InputEntity) components;
            // Bar 8 and bar 9 inputs make parser open a scanner activity when the page is done.
            if (ie.getBar() == 8) {
                inputMethod = 1;
                inputName = new String(ie.getParam(false));
            } else if (ie.getBar() == 9) {
                inputMethod = 2;
                inputName = new String(ie.getParam(false));
            }
            String goodHintName = null;
            String badHintName = null;
            // Hint names are decoded with the application charset; a decode failure leaves them
            // null and they are not recorded.
            try {
                goodHintName = new String(ie.getGoodhint(), code);
                badHintName = new String(ie.getBadhint(), code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (goodHintName != null && !"".equals(goodHintName)) {
                if (!goodHintNames.contains(goodHintName)) {
                    goodHintNames.add(goodHintName);
                }
            }
            if (badHintName != null && !"".equals(badHintName)) {
                if (!badHintNames.contains(badHintName)) {
                    badHintNames.add(badHintName);
                }
            }
            // A combobox without a parameter name is neither registered nor laid out.
            if (ie.getType() == 6) {
                Combobox cb = new Combobox(context, ie);
                String key = new String(ie.getParam(false));
                if ("".equals(key)) {
                    return null;
                }
                comboMap.put(key, cb);
                mScreenUIList.add(cb);
                if (cb.getView().isFocusable()) {
                    currentAllView.add(cb.getView());
                    if (isFirstFocus) {
                        cb.getView().requestFocusFromTouch();
                        isFirstFocus = false;
                    }
                }
                return cb;

            } else if (ie.getType() == 4) { // radiobuttion
                // The first radio of a parameter group starts checked; parser later moves the
                // check to the last radio when the default value is "2".
                RadioButton rb = new RadioButton(context, ie);
                String key = new String(rb.getRbe().getParam());
                if (radioButtonMap.containsKey(key)) {
                    ArrayList<RadioButton> rbs = radioButtonMap.get(key);
                    rbs.add(rb);
                } else {
                    ArrayList<RadioButton> rbs = new ArrayList<RadioButton>();
                    rbs.add(rb);
                    rb.getOption().setChecked(true);
                    rb.setChecked(true);
                    radioButtonMap.put(key, rbs);
                }
                rb.setOnClickListener(rbClickListener);
                mScreenUIList.add(rb);
                if (rb.getView().isFocusable()) {
                    currentAllView.add(rb.getView());
                    currentAllRadio.add((RadioButton) rb.getView());
                    if (isFirstFocus) {
                        rb.getView().requestFocusFromTouch();
                        isFirstFocus = false;
                    }
                }
                return rb;
            } else if (ie.getType() == 5) {
                Checkbox cb = new Checkbox(context, ie);
                String key = new String(cb.getCe().getParam());
                // Each checkbox joins the focus order, but only the first checkbox of a group goes
                // into the screen list.
                if (cb.getView().isFocusable()) {
                    currentAllView.add(cb.getView());
                    currentAllCheck.add((CheckBox) cb.getView());
                    if (isFirstFocus) {
                        cb.getView().requestFocusFromTouch();
                        isFirstFocus = false;
                    }
                }
                if (checkboxMap.containsKey(key)) {
                    ArrayList<Checkbox> rbs = checkboxMap.get(key);
                    rbs.add(cb);
                } else {
                    ArrayList<Checkbox> cbs = new ArrayList<Checkbox>();
                    cbs.add(cb);
                    checkboxMap.put(key, cbs);
                    mScreenUIList.add(cb);
                }
                return cb;
            } else if (ie.getType() == 7 || ie.getType() == 11) {
                // Type 7 and 11 image inputs are drawn as an Image_Button through a ButtonEntity
                // built from the input's position, size and state fields.
                ButtonEntity be = new ButtonEntity();

                be.setAdjustX(ie.getAdjustX());
                be.setAdjustY(ie.getAdjustY());
                be.setAlign(ie.getAlign());
                be.setBgcolor(ie.getBgcolor());
                be.setFgcolor(ie.getBgcolor());
                be.setSize(ie.getSize());
                be.setMode(ie.getMode());
                be.setX(ie.getX());
                be.setY(ie.getY());
                be.setWidth(ie.getWidth());
                be.setType(ie.getType());
                be.setVisible(ie.getVisible());
                be.setDisable(ie.getDisable());
                final Image_Button button = new Image_Button(context, be);
                // 唯一与button的区别,图像input会绑定一个InputEntity,一些特有的属性会在此保存
                if (ie.getType() == 11) {
                    button.setIe(ie);
                }
                if (ie.getType() == 7) {
                    // 唯一与button的区别,图像input会绑定一个InputEntity,一些特有的属性会在此保存
                    button.setIe(ie);
                    // Type 7 also stores the input's min value as the capture setting.
                    button.setCapture(new String(ie.getMin()));
                }
                button.setParam(new String(ie.getParam(false)));

                // When a file component exists, image and file inputs become part of it and set
                // its UI type.
                if (fUI != null) {
                    fUI.setUiType(ie.getType());
                    fUI.getComponent().add(button);
                }
                mScreenUIList.add(button);
                if (button.getView().isFocusable()) {
                    currentAllView.add(button.getView());
                    if (isFirstFocus) {
                        button.getView().requestFocusFromTouch();
                        isFirstFocus = false;
                    }
                }
                return button;
            } else if (ie.getType() == 8) {
                // Type 8 file inputs go into inputList but not inputMap, so sub-page lookups never
                // see them.
                Input input = new Input(context, ie);
                input.buildView();
                if (fUI != null) {
                    fUI.setUiType(ie.getType());
                    fUI.getComponent().add(input);
                }
                inputList.addLast(input);
                mScreenUIList.add(input);
                if (input.input.isFocusable()) {
                    currentAllView.add(input.input);
                    if (isFirstFocus) {
                        if (input.getIe().getVisible() != 1
                                && input.getIe().getDisable() != 1) {
                            input.input.requestFocusFromTouch();
                            isFirstFocus = false;
                        }
                    }
                }
                putJSEntityMap(input);
                return input;
            } else {
                Input input = new Input(context, ie);
                // An input without a parameter name is dropped before it is registered.
                if ("".equals(new String(ie.getParam(false)))) {
                    return null;
                }
                inputList.addLast(input);
                // The size suffix keeps keys apart when two inputs are built in the same
                // millisecond.
                String inputID = "input" + System.currentTimeMillis() + "_" + inputMap.size();
                input.setInputID(inputID);
                inputMap.put(inputID, input);
                mScreenUIList.add(input);
                // The type 10 input only supplies the POS amount. It stays in inputList and
                // inputMap, but buildView returns null so parser does not lay it out.
                if (ie.getType() == 10) {
                    pos_money_input = ie;
                    return null;
                }
                if (input.input.isFocusable()) {
                    currentAllView.add(input.input);
                    if (isFirstFocus) {
                        if (input.getIe().getVisible() != 1
                                && input.getIe().getDisable() != 1) {
                            input.input.requestFocusFromTouch();
                            isFirstFocus = false;
                        }
                    }
                }
                if (ie.getBar() == 1) {
                    // A bar 1 input with input focus 3 and a format other than 7 makes
                    // setInputMethodShow allow the soft keyboard.
                    if (ie.getInputFocus() == 3) {
                        // 条形码是用字符输入
                        if (ie.getFormat() != 7) {
                            showInputMethod = true;
                        }
                    }
                }
                putJSEntityMap(input);
                return input;
            }

        } else if (components instanceof TextEntity) {
            TextEntity te = (TextEntity) components;
            final Text text = new Text(context, te);
            // Adaptive text is applied through post, which runs it after the view is attached to a
            // window.
            text.post(new Runnable() {
                @Override
                public void run() {
                    text.setText(text.adaptiveText(text.getText().toString()));
                }
            });

            String name = te.getName(false);
            if (name != null) {
                if ("selectpage".equalsIgnoreCase(name)) {
                    selectPagesList.add(text);
                }
            }
            mScreenUIList.add(text);
            putJSEntityMap(text);
            return text;
        } else if (components instanceof SelectEntity) {

            final SelectEntity se = (SelectEntity) components;
            Select select = new Select(context, se);
            select.setFocusableInTouchMode(true);
            select.requestFocus();
            // The id uses the build time in milliseconds; two Selects built in the same
            // millisecond would share a selectMap key.
            String selectId = "ht" + System.currentTimeMillis();
            select.setSelectId(selectId);
            LinkedList<LinkedList<Object>> childList = select.getChildList();
            final LinkedList<HashMap<String, Object>> groupList1 = select
                    .getGroupList1();
            final SelectAdapter adapter;
            width = this.getWindowManager().getDefaultDisplay().getWidth();
            int textType = se.getType();
            GlobeApplication application = (GlobeApplication) getApplication();
            float bitmap = ((GlobeApplication) getApplication()).getBitmap();
            float width2 = se.getWidth();
            // Width is the select's column width times bitmap, or the screen width minus its left
            // offset; for example screen 480, x=3 and bitmap 20 give 480 - 40 = 440 pixels.
            if (width2 != 0) {
                width = width2 * bitmap;
            } else {
                width -= (se.getX() - 1) * bitmap;
            }
            int height = se.getHeight();
            int clospan_height = ((GlobeApplication) getApplication())
                    .getClospan_height();
            adapter = new SelectAdapter(context, groupList1, childList,
                    (int) width, textType, se.getCode(), application,
                    se.getSize(), se.getFontSize(), height, clospan_height,
                    se.getMember(), select);

            select.setAdapter(adapter);
            select.setM_adapter(adapter);
            selectAdapter = adapter;

            // Member 0 expands every group, and the collapse listener expands a group again, so
            // rows cannot be folded. Groups past option count - 1 - placeholder count are
            // placeholders and are left alone.
            if (se.getMember() == 0) {
                for (int i = 0; i < groupList1.size(); i++) {
                    select.expandGroup(i);
                }
                select.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        if (groupPosition > se.getOptionList().size() - 1 - se.getPlaceholderNum()) {//占位符group
                            return;
                        }
                        boolean groupExpand = select.isGroupExpanded(groupPosition);
                        if (groupExpand) {
                            return;
                        }
                        select.expandGroup(groupPosition);
                    }
                });
                int selectNum = se.getDefaultSelect();
                /**
                 * 默认选中项不超过一页时，滚动到第一项<br/>
                 * 默认选中项整除页大小，则当前位置减去一页<br/>
                 * 否则当前位置减去对页大小的余数
                 */
                if (selectNum <= se.getPageSize()) {
                    // The list scrolls to the start of the page holding the default selection.
                    // With page size 5, selection 3 shows from 0, selection 10 from 5, and
                    // selection 12 from 10.
                    select.setSelection(0);
                } else {
                    if (selectNum % se.getPageSize() == 0) {
                        select.setSelection(selectNum - se.getPageSize());
                    } else {
                        select.setSelection(selectNum
                                - (selectNum % se.getPageSize()));
                    }
                }
                // The default selection is 1-based, so 1 becomes group 0.
                previousGroup = se.getDefaultSelect() - 1;
                // Tapping a new row moves the selection and swaps colours on the old and new rows.
                // Tapping the selected row again in touch mode "3" sends that row's URL, at most
                // once per 1000 ms through the shared clickTime.
                select.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // 如果为占位符
                        if (groupPosition > se.getOptionList().size() - 1
                                - se.getPlaceholderNum()) {
                            return false;
                        } else {
                            previousGroup = select.getCurrentOption();

                            if (previousGroup != groupPosition) {
                                select.setCurrentOption(groupPosition);
                                // Except for type 2, the ENTBUTTON marker moves from the old row
                                // to the new one; a null value marks a row without the enter
                                // button.
                                if (se.getType() != 2) {
                                    // ENTBUTTON的行数据存储
                                    Object obj = groupList1.get(groupPosition)
                                            .get("ENTBUTTON");
                                    if (obj == null) {
                                        obj = true;
                                    }
                                    groupList1.get(groupPosition).remove(
                                            "ENTBUTTON");
                                    groupList1.get(groupPosition).put(
                                            "ENTBUTTON", obj);
                                    groupList1.get(previousGroup).remove(
                                            "ENTBUTTON");
                                    groupList1.get(previousGroup).put(
                                            "ENTBUTTON", null);
                                }
                                // changeColor swaps colours, so calling it on both rows
                                // unhighlights the old one and highlights the new one.
                                select.changeColor(adapter, groupPosition);
                                select.changeColor(adapter, previousGroup);
                                previousGroup = groupPosition;
                            } else {
                                // 触屏选择需要设置不能进入URL套用
                                SharedPreferences sp = getSharedPreferences(
                                        "setting",
                                        MODE_PRIVATE);
                                String touchFlag = sp.getString(
                                        "touch_type", "1");
                                if (touchFlag.equalsIgnoreCase("3")) {
                                    long start = ActivityDataMethodImpl.this.application
                                            .clickTime;
                                    long end = System.currentTimeMillis();
                                    long val = end
                                            - start;
                                    if (start == 0 || val >= 1000) {
                                        ActivityDataMethodImpl.this.application
                                                .clickTime = System
                                                        .currentTimeMillis();

                                        String re = se.getOptionList()
                                                .get(groupPosition).getUrl();

                                        // 套用URL
                                        re = getParamsRequest(re, 2, false);

                                        // A null URL means validation failed and no request is
                                        // made.
                                        if (re != null) {
                                            SocketClient.getInstall()
                                                    .setRequestParam(re, false);
                                            ((ActivityDataMethodImpl) context)
                                                    .assignGetData(
                                                            false,
                                                            null,
                                                            "normal");
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }

                });
            } else {
                // Accordion mode: expanding one group collapses the others and removes their
                // enter-button markers, and collapsing a group removes its own marker.
                select.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        if (groupPosition > se.getOptionList().size() - 1
                                - se.getPlaceholderNum()) {
                            return;
                        }
                        for (int i = 0; i < groupList1.size(); i++) {
                            if (groupPosition == i) {
                                HashMap<String, Object> map = groupList1
                                        .get(groupPosition);
                                if (map.get("ENTBUTTON") != null) {
                                    map.remove("ENTBUTTON");
                                    map.put("ENTBUTTON", null);
                                }

                                select.changeColor(adapter, groupPosition);
                            }
                        }
                    }
                });

                select.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {

                        if (groupPosition > se.getOptionList().size() - 1
                                - se.getPlaceholderNum()) {
                            return;
                        } else {
                            for (int i = 0; i < groupList1.size(); i++) {
                                if (select.isGroupExpanded(i)) {
                                    if (groupPosition != i) {
                                        HashMap<String, Object> map = groupList1
                                                .get(i);
                                        if (map.get("ENTBUTTON") != null) {
                                            map.remove("ENTBUTTON");
                                            map.put("ENTBUTTON", null);
                                        }
                                        select.collapseGroup(i);
                                    }
                                }
                            }
                            select.changeColor(adapter, groupPosition);

                            if (select.isGroupExpanded(groupPosition)) {
                                // 增加Entbutton
                                HashMap<String, Object> map = groupList1
                                        .get(groupPosition);
                                Object obj = map.get("ENTBUTTON");
                                if (obj == null) {
                                    obj = true;
                                }
                                map.remove("ENTBUTTON");
                                map.put("ENTBUTTON", obj);
                            }
                        }
                    }
                });
            }

            selectMap.put(selectId, select);
            mScreenUIList.add(select);
            if (select.getView().isFocusable()) {
                currentAllView.add(select.getView());
                if (isFirstFocus) {
                    select.getView().requestFocusFromTouch();
                    isFirstFocus = false;
                }
            }
            // Focus value 2 asks for touch focus even when another widget already has the initial
            // focus.
            if (se.getFocus() == 2) {
                select.requestFocusFromTouch();
            }
            return select;
        } else if (components instanceof MessageEntity) {
            // Messages are not laid out; parser shows them and then finishes the screen.
            MessageEntity me = (MessageEntity) components;
            return new HtMessage(context, me);
        } else if (components instanceof HintEntity) {
            HintEntity he = (HintEntity) components;
            Hint hint = new Hint(context, he);
            // The comm-busy hint is handed to the application rather than laid out by name.
            if ("#@commbusy".equalsIgnoreCase(he.getName())) {
                ((GlobeApplication) getApplication()).setmCommBusy(he);
            }
            return hint;
        } else if (components instanceof SettingEntity) {
            SettingEntity se = (SettingEntity) components;

            String name2 = se.getName();
            // HalfRowMode is not built; isHalfRowMode reads the value from preferences instead.
            if ("HalfRowMode".equalsIgnoreCase(name2)) {
                return null;
            }
            // 如果上次设置了GPS_INTERTIME，则此次设置GPS_SENDTIME时需要把发送的间隔时间修改为GPS_INTERTIME
            if (interTimeSetting != -1
                    && se.getName().equalsIgnoreCase("GPS_SENDTIME")) {
                // A GPS_SENDTIME value of the form "a:b" takes the earlier GPS_INTERTIME as its
                // interval, for example "1:30" with interval 60 becomes "1:60". This works only
                // when GPS_INTERTIME comes earlier in the page.
                String[] datas = se.getValue().split(":");
                if (datas.length == 2) {
                    se.setValue(datas[0] + ":" + interTimeSetting);
                }
            }
            Setting setting = new Setting(context, se);
            if (se.getName().equalsIgnoreCase("GPS_INTERTIME")) {
                try {
                    int value = Integer.parseInt(se.getValue());
                    if (value >= 5 && value <= 3600) {
                        interTimeSetting = value;
                    }
                } catch (Exception e) {
                }
            }
            // An _ri value of 0 resets SocketClient's RI counter; other values are ignored.
            if (se.getName().equalsIgnoreCase("_ri")) {
                try {
                    int value = Integer.parseInt(se.getValue());
                    if (value == 0) {
                        SocketClient.getInstall().set_RI(0);
                    }
                } catch (Exception e) {
                }
            }

            settingList.add(setting);
            String name = se.getName();
            String value = se.getValue();
            // The current screen-off time is saved first, then replaced by the auto power off
            // delay in minutes times 60000, for example 5 becomes 300000 ms.
            if ("AutoPowerOff".equalsIgnoreCase(name.trim())) {
                if (name != null && !"".equals(name)) {
                    setAutoPowerOffTime();
                }
                hasAutoPowerOff = true;
                // 获取自动关机前的屏幕熄灭时间
                int screenOffTime = getScreenOffTime();
                this.application.setInitScreenOffTime(screenOffTime);
                setScreenOffTime((int) (this.application
                        .getAutoPowerOffDelayTime() * 60L * 1000L));
                this.application.setAutoPowerOffRun(true);
            }
            if ("ScreenOffTime".equalsIgnoreCase(name.trim())) {
                setSettingScreenOffTime();
            }
            if ("GetBTAddress".equalsIgnoreCase(name.trim())
                    && value.trim().equalsIgnoreCase("2")) {
                isGetBTAddress = true;
            }
            // SHOW_DOWNLOAD_DIALOG hides the download dialog only when its value is exactly "0".
            if (fUI != null
                    && "SHOW_DOWNLOAD_DIALOG".equalsIgnoreCase(name.trim())) {
                fUI.setNeedShowDialog(!value.trim().equals("0"));
            }

            if ("_SN".equalsIgnoreCase(name.trim())) {
                SocketClient.getInstall().set_sn(value);
            }

            return setting;
        } else if (components instanceof FileEntity) {
            if (fUI == null) {
                GlobeApplication app = ((GlobeApplication) getApplication());
                fUI = new FileUI(app.getActivity());
            }
            FileEntity fe = (FileEntity) components;
            // File components are stacked in column 1, one row below the last view laid out.
            fe.setY((byte) (lastY + 1));
            fe.setX((byte) (1));
            // Once the UI type is 7, 8, 9, 11 or 12, later file entities no longer change it.
            if (fUI.getUiType() == 7 || fUI.getUiType() == 8
                    || fUI.getUiType() == 9
                    || fUI.getUiType() == 11
                    || fUI.getUiType() == 12) {
            } else {
                fUI.setUiType(fe.getType());
            }
            if (fe.getType() == 4) {
                fUI.addQrCodeEntity(fe);
            }
            if (fe.getType() == 1) {
                fUI.addDownloadEntity(fe);
            }
            if (fe.getType() == 2) {
                fUI.addUploadEntity(fe);
            }
            fUI.addEntity(fe);
            // The same FileUI is returned for every file entity; parser lays it out only once.
            mScreenUIList.add(fUI);
            return fUI;
        } else if (components instanceof ImgEntity) {
            ImgEntity ie = (ImgEntity) components;
            final Image image = new Image(context, ie);
            imgViews.add(image);
            imgEntities.add(ie);
            // An image whose name matches an upload entity's source file becomes that upload's
            // capture preview.
            if (fUI != null && fUI.getUploadFileEntities().size() > 0) {
                for (int i = 0; i < fUI.getUploadFileEntities().size(); i++) {
                    String name = fUI.getUploadFileEntities().get(i)
                            .getFileSrc();

                    if (name.equals(ie.getName())) {
                        fUI.addImageCapture(ie.getName(), image);
                        break;
                    }

                }
            }
            if (fUI != null
                    && (fUI.getUiType() == 1 || fUI.getUiType() == 4)) {
                fUI.getComponent().add(image);
            }
            mScreenUIList.add(image);
            return image;
        } else if (components instanceof PrintEntity) {
            PrintEntity pe = (PrintEntity) components;
            return new Print(context, pe);
        } else if (components instanceof AnchorEntity) {
            AnchorEntity ae = (AnchorEntity) components;
            // Mode 3 anchors carry an image; every other mode is a plain anchor.
            if (ae.getMode() != 3) {
                AnchorUI anchor = new AnchorUI(context, ae);
                mScreenUIList.add(anchor);
                return anchor;
            } else {
                AnchorImageUI anchor = new AnchorImageUI(context, ae);
                mScreenUIList.add(anchor);
                return anchor;
            }
        } else if (components instanceof MenuEntity) {
            MenuEntity me = (MenuEntity) components;
            Menu menu = new Menu(context, me);
            // Same id scheme as Select; the menu shares previousGroup with the Selects on the
            // page.
            String selectId = "ht" + System.currentTimeMillis();
            menu.setSelectId(selectId);
            LinkedList<LinkedList<Object>> childList = menu.getChildList();
            LinkedList<Object> groupList = menu
                    .getGroupList();
            width = ((GlobeApplication) getApplication()).getWidth();
            byte textType = me.getType();
            float bitmap = ((GlobeApplication) getApplication()).getBitmap();
            MenuAdapter sa = new MenuAdapter(context, groupList, childList,
                    (int) width, textType, me.getCode(), (int) bitmap);
            menu.setAdapter(sa);
            menu.setM_adapter(sa);
            byte member = me.getMember();
            // Member 0 keeps every group expanded and highlights the default selection (1-based),
            // while click handling swaps colours between the old and the new group.
            if (member == 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    menu.expandGroup(i);
                }
                menu.changeColor(sa, me.getDefaultSelect() - 1);

                menu.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        boolean groupExpand = menu
                                .isGroupExpanded(groupPosition);
                        if (groupExpand) {
                            return;
                        }
                        menu.expandGroup(groupPosition);
                    }
                });

                previousGroup = me.getDefaultSelect() - 1;
                menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        if (previousGroup != groupPosition) {
                            menu.changeColor(sa, groupPosition);
                            menu.changeColor(sa, previousGroup);
                            previousGroup = groupPosition;
                        }
                        return false;
                    }
                });
            } else {
                // Other members behave as an accordion; the default group is expanded and
                // highlighted first.
                menu.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupPosition == i) {

                                menu.changeColor(sa, groupPosition);

                            }
                        }
                    }
                });
                menu.expandGroup(me.getDefaultSelect() - 1);
                if (menu.isGroupExpanded(me.getDefaultSelect() - 1)) {
                    menu.changeColor(sa, me.getDefaultSelect() - 1);
                }
                menu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        for (int i = 0; i < groupList.size(); i++) {

                            if (menu.isGroupExpanded(i)) {
                                if (groupPosition != i) {
                                    menu.collapseGroup(i);
                                }
                            }
                        }
                        menu.changeColor(sa, groupPosition);
                    }
                });
            }
            mScreenUIList.add(menu);
            if (menu.getView().isFocusable()) {
                currentAllView.add(menu.getView());
                if (isFirstFocus) {
                    menu.getView().requestFocusFromTouch();
                    isFirstFocus = false;
                }
            }
            return menu;
        } else if (components instanceof SubxmlEntity) {
            SubxmlEntity sube = (SubxmlEntity) components;
            Subxml subxml = new Subxml(context, sube);
            // Registered by name; getData opens it when a URL path equals that name, and parser
            // does not lay it out.
            subxmlMap.put("" + sube.getName(), sube);
            return subxml;
        } else if (components instanceof FileBrowseEntity) {
            // fileBrosewer已在sort中实例化
            mScreenUIList.add(fileBrosewer);
            // sort already built this instance from the same FileBrowseEntity.
            return fileBrosewer;
        } else if (components instanceof DataOperator) {
            DataOperator dor = (DataOperator) components;
            IDataOperator ido = new IDataOperator(dor, this);
            // 最多10个
            if (dataOperators.size() < 10) {
                // Operators beyond the tenth are silently ignored.
                dataOperators.add(ido);
            }
            return null;

        } else if (components instanceof GridEntity) {
            GridEntity ge = (GridEntity) components;
            Grid grid = new Grid(context, ge);
            // A later grid with the same parameter name replaces the earlier one in gridMap.
            gridMap.put(grid.getGe().getParam(), grid);
            mScreenUIList.add(grid);
            return grid;
        } else if (components instanceof FrameEntity) {
            FrameEntity fe = (FrameEntity) components;
            return new Frame(context, fe);
        } else if (components instanceof LineEntity) {
            LineEntity le = (LineEntity) components;
            return new Line(context, le);
        } else if (components instanceof TableEntity) {
            TableEntity te = (TableEntity) components;
            // 开始构建
            Table table = new Table(context, te);
            mScreenUIList.add(table);
            return table;
        } else if (components instanceof HyperLinkEntity) {
            HyperLinkEntity line = (HyperLinkEntity) components;
            HyperLink hyper = new HyperLink(context, line);
            mScreenUIList.add(hyper);
            return hyper;
        }

        return null;
    }

    /**
     * Makes a widget reachable from page scripts under its id in pageUtils.entityMap. An existing
     * script wrapper is reused; otherwise a new one gets the class prototype from the top-level
     * scope. Nothing happens without a script engine or for an empty id, and checkboxes,
     * comboboxes and radio buttons are not registered here.
     */
    private void putJSEntityMap(final HtView htView){
        if(jsExecution != null && jsExecution.pageUtils != null){
            final Scriptable scope = ScriptableObject.getTopLevelScope(jsExecution.pageUtils);
            if(htView instanceof jp.co.cylano.ht.ui.Button){
                jp.co.cylano.ht.ui.Button htButton = (jp.co.cylano.ht.ui.Button) htView;
                String id = htButton.getBe().getId();
                if(id != null && !id.equals("")){
                    if(htButton.getJs_button() != null){
                        jsExecution.pageUtils.entityMap.put(id,htButton.getJs_button());
                    }else{
                        JSButton js_button = new JSButton();
                        js_button.setButton(htButton);
                        js_button.setPrototype(ScriptableObject.getClassPrototype(scope,js_button.getClassName()));
                        jsExecution.pageUtils.entityMap.put(id,js_button);
                    }
                }
            }else if(htView instanceof Checkbox || htView instanceof Combobox){

            }else if(htView instanceof Input){
                Input ipt = (Input) htView;
                String id = ipt.getIe().getId();
                if(id != null && !id.equals("")){
                    if(ipt.jsInput != null){
                        jsExecution.pageUtils.entityMap.put(id,ipt.jsInput);
                    }else {
                        JSInput js_input = new JSInput();
                        js_input.setInput(ipt);
                        js_input.setPrototype(ScriptableObject.getClassPrototype(scope,js_input.getClassName()));
                        // Input and image wrappers are stored back on the widget, so the next call
                        // reuses them.
                        ipt.jsInput = js_input;
                        jsExecution.pageUtils.entityMap.put(id, js_input);
                    }
                }
            }else if(htView instanceof Text){
                Text txt = (Text) htView;
                String id = txt.getTe().getId();
                if(id != null && !id.equals("")){
                    if(txt.getJsText() != null){
                        jsExecution.pageUtils.entityMap.put(id, txt.getJsText());
                    }else {
                        JSText js_text = new JSText();
                        js_text.setUIText(txt);
                        js_text.setPrototype(ScriptableObject.getClassPrototype(scope, js_text.getClassName()));
                        jsExecution.pageUtils.entityMap.put(id, js_text);
                    }
                }
            }else if(htView instanceof Image_Button){
                Image_Button ibtn = (Image_Button) htView;
                String id = ibtn.getIe().getId();
                if(id != null && !"".equals(id)){
                    if(ibtn.getJsInput() != null){
                        jsExecution.pageUtils.entityMap.put(id,ibtn.getJsInput());
                    }else{
                        JSInput js_input = new JSInput();
                        js_input.setImageButton(ibtn);
                        js_input.setPrototype(ScriptableObject.getClassPrototype(scope,js_input.getClassName()));
                        ibtn.jsInput = js_input;
                        jsExecution.pageUtils.entityMap.put(id,js_input);
                    }
                }
            }else if(htView instanceof RadioButton){

            }else if(htView instanceof Image){
                Image image = (Image) htView;
                String id = image.getEntity().getId();
                if(id != null && !"".equals(id)){
                    if(image.getJs_image() != null){
                        jsExecution.pageUtils.entityMap.put(id,image.getJs_image());
                    }else{
                        JSImage js_image = new JSImage();
                        js_image.setImage(image);
                        js_image.setPrototype(ScriptableObject.getClassPrototype(scope,js_image.getClassName()));
                        image.setJs_image(js_image);
                        jsExecution.pageUtils.entityMap.put(id,js_image);
                    }
                }
            }else if(htView instanceof Grid){
                Grid grid = (Grid) htView;
                String id = grid.getGe().getId();
                if(id != null && !"".equals(id)){
                    if(grid.getJsGrid() != null){
                        jsExecution.pageUtils.entityMap.put(id,grid.getJsGrid());
                    }else{
                        JSGrid js_grid = new JSGrid();
                        js_grid.grid = grid;
                        js_grid.setPrototype(ScriptableObject.getClassPrototype(scope,js_grid.getClassName()));
                        grid.setJsGrid(js_grid);
                        jsExecution.pageUtils.entityMap.put(id,js_grid);
                    }
                }
            }
        }
    }

    /**
     * Handles taps on normal buttons. It ignores taps while a hint is shown, blocks double taps
     * for 200 ms, then runs the script callback, a data operator or getData with the button's type
     * as function id.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            Log.d("functionName", "onClick" + ActivityDataMethodImpl.this);
            if (isHint) {
                return;
            }
            if (v instanceof jp.co.cylano.ht.ui.Button) {
                // 按钮在操作前取消点击，操作后恢复
                final jp.co.cylano.ht.ui.Button button = (jp.co.cylano.ht.ui.Button) v;
                // Types 5, 23 and 25 stay clickable. Other buttons are disabled until the 200 ms
                // timer re-enables them, except type 40, which the timer leaves disabled.
                if (button.getBe().getType() != 23 && button.getBe().getType() != 5
                        && button.getBe().getType() != 25) {
                    button.setClickable(false);
                }
                final Timer timer = new Timer();
                TimerTask task = null;
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (button.getBe().getType() == 40) {

                                } else {
                                    button.setClickable(true);
                                }
                            }
                        });
                        cancel();
                        timer.cancel();
                    }
                };
                // While a good or bad hint plays, the timer is cancelled and this listener does
                // not re-enable the button.
                if (!((GlobeApplication) getApplication()).isGoodOrBadHint()
                        && button.getBe().getType() != 23 && button.getBe().getType() != 5
                        && button.getBe().getType() != 25) {
                    timer.schedule(task, 200);
                } else {
                    timer.cancel();
                }
                isSplash = false;
                ((GlobeApplication) getApplication()).clickTime = System.currentTimeMillis();
                clickButton = button;
                // A button bound to a script runs only the script callback; the default action is
                // skipped.
                if (button.getJs_button() != null) {
                    button.getJs_button().clickCallBack();
                    return;
                }
                // A data-operate button runs the operator whose action equals the button key; when
                // none matches, the tap falls through to getData.
                if (button.getBe().getType() == Integer.parseInt(getResources().getString(R.string.dataoperate_action))) {
                    String action = button.getBe().getKey();
                    for (IDataOperator ido : dataOperators) {
                        if (ido.getDor().getAction().equals(action)) {
                            ido.dispose();
                            return;
                        }
                    }
                }
                getData(button.getBe().getUrl(), button.getBe().getType());
            }
        }

    };

    /**
     * Sends this.request as it stands, without adding form parameters.
     */
    Runnable maindelay = new Runnable() {
        @Override
        public void run() {
            SocketClient.getInstall().setContext(context);
            SocketClient.getInstall().setRequestParam(request, false);
            assignGetData(false, null, "normal");
        }
    };

    public View.OnClickListener rbClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                System.out.println("rbClickListener");
                RadioButton rb = (RadioButton) v;
                String key = new String(rb.getRbe().getParam());
                ArrayList<RadioButton> rbs = radioButtonMap.get(key);
                // Assumes the tapped radio's group is in radioButtonMap; buildView registers every
                // radio there.
                for (RadioButton rb2 : rbs) {
                    if (rb2 == rb) {
                        rb2.setChecked(true);
                    } else {
                        rb2.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Sends the URL taken from the selected list row after adding the form parameters, at most
     * once per 1000 ms through the application's shared clickTime.
     */
    public View.OnClickListener entClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (url == null) {
                url = "";
            }
            long start = application.clickTime;
            long val = System.currentTimeMillis() - start;
            if (start != 0 && val < 1000) {
                return;
            }
            application.clickTime = System.currentTimeMillis();
            url = getParamsRequest(url, 2, false);
            if (url != null) {
                SocketClient.getInstall().setRequestParam(url, false);
                assignGetData(false, null, "normal");
            }
        }
    };

    public String getForward() {
        return forward;
    }

    /**
     * Takes the row's URL from its GROUPTEXT entry, which can be an option or an option value; any
     * other type only logs an error and keeps the old url.
     */
    private void setSelectEntUrl(HashMap<String, Object> map) {
        Object obj = map.get("GROUPTEXT");
        if (obj instanceof OptionEntity) {
            OptionEntity oe = (OptionEntity) obj;
            url = oe.getUrl();
        } else if (obj instanceof OptionValueEntity) {
            OptionValueEntity ove = (OptionValueEntity) obj;
            url = ove.getUrl();
        } else {
            Log.e("E", "Select Group Object Type Undefine !");
        }

    }

    /**
     * On Enter over a checked checkbox, the box is unchecked and a focus search runs downward from
     * the previous box in its group, wrapping from the first to the last.
     */
    public void dealEnterKey() {
        if (getCurrentFocus() instanceof Checkbox) {
            Checkbox cb = (Checkbox) getCurrentFocus();
            if (cb.isChecked()) {
                cb.setChecked(false);
                String key = new String(cb.getCe().getParam());
                ArrayList<Checkbox> cboxs = checkboxMap.get(key);
                int index = cboxs.indexOf(cb );
                Checkbox nextCb = cboxs.get(index == 0 ? cboxs.size() - 1 : index - 1);
                nextCb.focusSearch(View.FOCUS_DOWN).findFocus();
            }
        }
    }

    /**
     * Left and right arrows move focus inside a checkbox or radio group and wrap around; in a
     * group of three, right from the third gives the first and left from the first gives the
     * third.
     */
    public void dealDirectionKey(int keyCode) {
        if (getCurrentFocus() instanceof Checkbox) {
            Checkbox cb = (Checkbox) getCurrentFocus();
            String key = new String(cb.getCe().getParam());
            ArrayList<Checkbox> cboxs = checkboxMap.get(key);
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                Checkbox nextCb = null;
                // Right uses lastIndexOf and left uses indexOf; both find the same position
                // because a widget appears once per group.
                int index = cboxs.lastIndexOf(cb);
                if (index == cboxs.size() - 1) {
                    nextCb = cboxs.get(0);
                } else {
                    nextCb = cboxs.get(index + 1);
                }
                nextCb.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                Checkbox nextCb = null;
                int index = cboxs.indexOf(cb);
                if (index == 0) {
                    nextCb = cboxs.get(cboxs.size() - 1);
                } else {
                    nextCb = cboxs.get(index - 1);
                }
                nextCb.requestFocus();
            }
        } else if (getCurrentFocus() instanceof RadioButton) {
            RadioButton rb = (RadioButton) getCurrentFocus();
            String key = new String(rb.getRbe().getParam());
            ArrayList<RadioButton> rbs = radioButtonMap.get(key);
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                RadioButton nextRB = null;
                int index = rbs.lastIndexOf(rb);
                if (index == rbs.size() - 1) {
                    nextRB = rbs.get(0);
                } else {
                    nextRB = rbs.get(index + 1);
                }
                nextRB.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                RadioButton nextRb = null;
                int index = rbs.indexOf(rb);
                if (index == 0) {
                    nextRb = rbs.get(rbs.size() - 1);
                } else {
                    nextRb = rbs.get(index - 1);
                }
                nextRb.requestFocus();
            }
        }
    }

    /**
     * Lays out one page into the given layout. Each component is built with buildView and
     * positioned on a column and row grid scaled by bitmap (column width) and clospan height (row
     * height). Head and foot pages reuse this method, but the steps after the loop run only for
     * the main layout.
     */
    @Override
    public void parser(PageEntity page, RelativeLayout layout) {
        // sort must run first: it sets hasSelect, fileBrosewer and the splash fields, and it may
        // replace the content view.
        sort(page);
        // Select and grid pages were already laid out by SelectView inside sort.
        if (hasSelect) {
            return;
        }
        if (fileBrosewer != null && fileBrosewer.getStyle() == 1) {
            // Assumes the layout sits in a ScrollView inside a FrameLayout; that whole parent is
            // cleared and replaced by the browser.
            FrameLayout parent = (FrameLayout) ((ScrollView) layout.getParent()).getParent();
            parent.removeAllViews();
            RelativeLayout browserLayout = new RelativeLayout(context);
            parent.addView(browserLayout);
            fileBrosewer.loadView(browserLayout, page.getBitmap());
            browserLayout.setOnTouchListener(screenTouch);
            return;
        }
        GlobeApplication application = (GlobeApplication) getApplication();
        float bitmap = ((GlobeApplication) getApplication()).getBitmap();
        // 文件组件只布局一次
        boolean fileUIAdded = false;
        // Components are handled in page order, which also decides the initial focus and the order
        // of inputList.
        for (Components components : page.getComponentsList()) {
            HtView view = buildView(components);
            if (view == null || view instanceof Subxml) {
                continue;
            }
            if (view instanceof Hint) {
                hintList.add((Hint) view);
                continue;
            }
            if (view instanceof Frame) {
                Frame frame = (Frame) view;
                layout.addView(frame.getView(), frame.getParams());
                continue;
            }
            if (view instanceof Line) {
                Line line = (Line) view;
                layout.addView(line, line.getParams());
                continue;
            }
            // A server message ends the page: it is shown, a batch step is undone, and the screen
            // finishes without laying out the rest.
            if (view instanceof HtMessage) {
                MessageEntity me = ((HtMessage) view).getMe();
                if (application.isBatch) {
                    this.application.batchIndex--;
                }
                if (forward != null) {
                    if (forward.equals("file_download")) {
                        showMessageByActivity("", 1, me.getValue());
                    } else if (forward.equals("browser_download")) {
                        showMessageByActivity("", 2, me.getValue());
                    }
                } else {
                    showMessageByActivity("", 0, me.getValue());
                }
                finish();
                return;
            }
            boolean isRadio = view instanceof RadioButton;
            if (isRadio) {
                RadioButton rb = (RadioButton) view;
                String key = new String(rb.getRbe().getParam());
                // A default value of "2" checks the last radio of the group and unchecks all the
                // others.
                if ("2".equals(new String(rb.getRbe().getDefaultValue()))) {
                    ArrayList<RadioButton> rbs = radioButtonMap.get(key);
                    for (int i = 0; i < rbs.size() - 1; i++) {
                        rbs.get(i).setChecked(false);
                    }
                    rbs.get(rbs.size() - 1).setChecked(true);
                }
                rb.setOnClickListener(rbClickListener);
            } else if (view instanceof Print) {
                // The print dialog is prepared here; printStart shows it when printing begins.
                print = (Print) view;
                proDialog = new ProgressDialog(context);
                proDialog.setTitle(getResources().getString(R.string.printer_info));
                proDialog.setMessage(getResources().getString(R.string.printing));
                proDialog.setCancelable(false);
                String id = print.getPrint().getId();
                printInLoad = false;
                if (jsExecution != null && jsExecution.pageUtils != null) {
                    if (id != null && !"".equals(id)) {
                        jsExecution.pageUtils.printMap.put(id, print);
                    }
                    // A print without an autoPrintMap entry prints on load; only an explicit false
                    // stops it.
                    if (jsExecution.pageUtils.autoPrintMap.containsKey(id)) {
                        printInLoad = jsExecution.pageUtils.autoPrintMap.get(id).booleanValue();
                    } else {
                        printInLoad = true;
                    }
                } else {
                    printInLoad = true;
                }
                if (printInLoad) {
                    String fileName = new String(print.getPrint().getValue()).replace("#file://", "").replace("#file:", "");
                    // While a matching download remains, printing is deferred instead of starting
                    // here.
                    if (fUI != null && fUI.getDownloadFileEntities().size() > 0) {
                        List<FileEntity> downloadFileEntities = fUI.getDownloadFileEntities();
                        for (int i = downloadFileEntities.size() - 1; i >= 0; i--) {
                            if (!downloadFileEntities.get(i).getFileName().equals(fileName)) {
                                downloadFileEntities.remove(i);
                            }
                        }
                    }
                    // 有下载文件时下载完成后再打印
                    if (fUI != null && fUI.getDownloadFileEntities().size() > 0) {
                        continue;
                    }
                    printStart();
                }
                continue;
            }
            if (view instanceof FileBrosewer) {
                FileBrosewer brosewer = (FileBrosewer) view;
                // The browser variant moves the layout out of its ScrollView into a new
                // RelativeLayout in the same parent.
                ScrollView scroll = (ScrollView) layout.getParent();
                scroll.removeView(layout);
                ViewGroup scrollParent = (ViewGroup) scroll.getParent();
                scrollParent.removeView(scroll);
                RelativeLayout browserLayout = new RelativeLayout(context);
                scrollParent.addView(browserLayout);
                browserLayout.addView(layout);
                brosewer.loadView(layout, page.getBitmap());
                continue;
            }
            boolean isFileUI = view instanceof FileUI;
            RelativeLayout.LayoutParams params;
            // The first FileUI spans the screen width with wrapped height; later occurrences of
            // the same FileUI are skipped.
            if (isFileUI && !fileUIAdded) {
                params = new RelativeLayout.LayoutParams(((GlobeApplication) getApplication()).getWidth(), -2);
            } else {
                if (isFileUI && fileUIAdded) {
                    continue;
                }
                if (view instanceof Image) {
                    Image image = (Image) view;
                    // Image size in cells is end minus start plus 1; for example x=2 and endX=5
                    // give 4 columns, times bitmap in pixels.
                    float imageWidth = image.getEntity().getEndX() - view.getXcorrd() + 1;
                    float imageHeight = image.getEntity().getEndY() - view.getYcorrd() + 1;
                    if (isHalfRowMode()) {
                        imageHeight /= 2.0F;
                    }
                    // A non-positive size wraps its content, and an image that wraps in both
                    // directions is centered horizontally.
                    if (imageWidth <= 0.0F) {
                        imageWidth = -2.0F;
                    }
                    if (imageHeight <= 0.0F) {
                        imageHeight = -2.0F;
                    }
                    if (imageWidth == -2.0F && imageHeight == -2.0F) {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    } else {
                        params = new RelativeLayout.LayoutParams((int) (imageWidth * bitmap),
                                (int) (imageHeight * application.getClospan_height()));
                    }
                } else if (view instanceof AnchorImageUI) {
                    AnchorImageUI ui = (AnchorImageUI) view;
                    int anchorWidth = ui.getEntity().getWidth();
                    int anchorHeight = ui.getEntity().getHight();
                    params = new RelativeLayout.LayoutParams((int) (anchorWidth * bitmap),
                            anchorHeight * application.getClospan_height());
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
            }
            boolean isText = view instanceof Text;
            if (isText) {
                params = ((Text) view).getHTLayoutParams();
            }
            if (view instanceof Input) {
                Input input = (Input) view;
                int inputWidth = input.getIe().getWidth();
                // A width of 0 uses length + 1 columns, for example length 10 and bitmap 20 give
                // 220 pixels.
                if (inputWidth == 0) {
                    inputWidth = input.getIe().getLen() + 1;
                }
                float inputPixel = inputWidth * bitmap;
                InputEntity ie = input.getIe();
                // Scan and bar 12 inputs, other than type 8, get 32 extra pixels when the page has
                // no camera button, for example 220 becomes 252.
                if ((input.isScanInput() || ie.getBar() == 12) && ie.getType() != 8 && !startCameraButton) {
                    inputPixel += 32.0F;
                }
                params.width = (int) inputPixel;
                input.getXcorrd();
                // An input at least as wide as the screen gets a 5 px right margin.
                if (application.getWidth() <= inputPixel) {
                    params.rightMargin = 5;
                }
                if (input.getHeigth() <= 0) {
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = input.getHeigth();
                }
            }
            if (view instanceof Image_Button) {
                Image_Button button = (Image_Button) view;
                byte buttonWidth = button.getEntity().getWidth();
                // Image buttons without a width default to 10 columns.
                if (buttonWidth == 0) {
                    buttonWidth = 10;
                }
                params.width = (int) (buttonWidth * bitmap);
                int right = buttonWidth + button.getXcorrd();
                if (application.getWidth() <= right * bitmap) {
                    params.rightMargin = 5;
                }
                params.height = button.getHeigth();
            }
            if (isText) {
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            if (view instanceof jp.co.cylano.ht.ui.Button) {
                jp.co.cylano.ht.ui.Button button = (jp.co.cylano.ht.ui.Button) view;
                if (button.getHeigth() <= 0) {
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    // One pixel is taken off the button height.
                    params.height = button.getHeigth() - 1;
                }
            }
            if (view instanceof Combobox) {
                Combobox combobox = (Combobox) view;
                params.height = combobox.getHeigth();
                params.width = combobox.comboboxWidth;
            }
            if (isRadio) {
                params.height = (int) ((RadioButton) view).height;
            }
            if (view instanceof Checkbox) {
                params.height = (int) ((Checkbox) view).height;
            }
            if (view instanceof Table) {
                Table table = (Table) view;
                if (table.getTe().getWidth() > 0) {
                    // Table width is counted in font-size units rather than columns.
                    params.width = (int) (table.getTe().getWidth() * application.getFontSize());
                }
                if (table.getTe().getHeigth() > 0) {
                    params.height = table.getTe().getHeigth() * application.getClospan_height();
                }
            }
            // Anchors keep their computed params and are added after the loop.
            if (view instanceof AnchorUI) {
                AnchorUI ui = (AnchorUI) view;
                ui.setParentInnerParams(params);
                touchs.add(ui);
            } else if (view instanceof AnchorImageUI) {
                params.width = 35;
                params.height = 50;
                AnchorImageUI ui = (AnchorImageUI) view;
                ui.setParentInnerParams(params);
                anchorImage.add(ui);
            } else {
                float adjustY;
                float adjustX;
                // File components ignore the adjust offsets.
                if (!isFileUI) {
                    adjustY = view.getAdjustY() / 10.0F;
                    adjustX = view.getAdjustX() / 10.0F;
                } else {
                    adjustX = 0.0F;
                    adjustY = 0.0F;
                }
                // Left margin is (x - 1) times the column width plus adjustX tenths of a column;
                // for example x=3, bitmap 20 and adjustX 5 give 40 + 10 = 50 pixels.
                params.leftMargin = (int) ((view.getXcorrd() - 1) * bitmap) + (int) (adjustX * bitmap);
                params.topMargin = (view.getYcorrd() - 1) * application.getClospan_height();
                // Half-row mode halves the row offset before adding adjustY tenths of a row; for
                // example y=4 with a 30 px row gives 90, or 45 in half-row mode.
                params.topMargin = (isHalfRowMode() ? params.topMargin / 2 : params.topMargin)
                        + (int) (application.getClospan_height() * adjustY);
                lastY = view.getYcorrd();
                layout.addView(view.getView(), params);
            }
            if (isFileUI) {
                fileUIAdded = true;
            }
        }
        // Inputs come first, then comboboxes, checkboxes and radios; only Input instances can
        // become lastInput, so it is the last enabled and visible text input.
        if (allInputEntityList == null) {
            allInputEntityList = new LinkedList<>();
        }
        allInputEntityList.addAll(inputList);
        allInputEntityList.addAll(comboMap.values());
        for (List list : checkboxMap.values()) {
            allInputEntityList.addAll(list);
        }
        for (List list : radioButtonMap.values()) {
            allInputEntityList.addAll(list);
        }
        if (allInputEntityList.size() != 0) {
            // 最后一个可用的输入框
            for (int i = allInputEntityList.size() - 1; i >= 0; i--) {
                HtView view = (HtView) allInputEntityList.get(i);
                if (view instanceof Input) {
                    Input input = (Input) view;
                    if (input.getIe().getDisable() != 1 && input.getIe().getVisible() != 1) {
                        lastInput = input;
                        break;
                    }
                }
            }
        }
        // Head and foot layouts stop here; the remaining steps run once, for the main layout.
        if (layout != this.layout) {
            return;
        }
        buildSubxml();
        // Plays the page's own hints one after another on a background thread, skipping hints
        // bound to inputs and the comm-busy hint.
        if (hintList.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    if (hintList.size() > 0) {
                        // lastPlayed is the index of the last hint that will play; isLastHint is
                        // set when that hint is dispatched.
                        int lastPlayed = -1;
                        for (int j = 0; j < hintList.size(); j++) {
                            String n = hintList.get(j).getHe().getName();
                            if (!goodHintNames.contains(n) && !badHintNames.contains(n)
                                    && !"#@commbusy".equalsIgnoreCase(n)) {
                                lastPlayed = j;
                            }
                        }
                        for (int i = 0; i < hintList.size(); i++) {
                            HintEntity he = hintList.get(i).getHe();
                            if (!goodHintNames.contains(he.getName())
                                    && !badHintNames.contains(he.getName())
                                    && !"#@commbusy".equalsIgnoreCase(he.getName())) {
                                int method = he.getMethod();
                                int time = he.getTime();
                                int delay = he.getDelay();
                                int count = he.getCount();
                                String name = he.getName();
                                disptachHint(false, method, time, count, delay, name);
                                if (i == lastPlayed) {
                                    isLastHint = true;
                                }
                                try {
                                    // Each wait is its duration in tenths of a second plus 100 ms.
                                    // For time 5, count 3 and delay 2 that is 1500 + 2*2*100 + 100
                                    // = 2000 ms.
                                    if (count == 1) {
                                        Thread.sleep(time * 100 + 100);
                                    } else {
                                        int total = time * count * 100;
                                        count--;
                                        Thread.sleep(total + delay * count * 100 + 100);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }.start();
        }
        if (this.application.isBatch) {
            // In batch mode, a page with a function 17 button clears the sent URL and advances the
            // batch index. Without one, the index advances with status not complete only when
            // batch URLs remain.
            if (hasFunc17) {
                SocketClient.getInstall().deleteSendURL();
                batch_status = BatchInfoActivity.BATCH_ACTION;
                this.application.batchIndex++;
            } else {
                if (SocketClient.getInstall().batchCount() > 0) {
                    batch_status = BatchInfoActivity.BATCH_NO_COMPLETE;
                    this.application.batchIndex++;
                }
                SocketClient.getInstall().deleteSendURL();
                System.out.println("没有func=17的button，但是还是在batch流程中!");
            }
        } else {
            if (hasFunc17) {
                batch_status = BatchInfoActivity.NOT_BATCH_STATUS;
                hasFunc17 = true;
            }
            // A splash page starts its timed send only when no download is pending.
            if (isSplash) {
                if (fUI == null || fUI.getDownloadFileEntities().size() <= 0) {
                    splashStart();
                }
            }
        }
        // Anchors are added last so they sit above the other views.
        for (AnchorUI ui : touchs) {
            ui.addInnerView();
            layout.addView(ui, ui.getParentInnerParams());
        }
        for (AnchorImageUI ui : anchorImage) {
            ui.addInnerView(this);
            layout.addView(ui, ui.getParentInnerParams());
        }
        // Binding trigger buttons and applying input defaults need the finished inputList.
        func21And22Dispose();
        disposeInputDefaultValue();
        setInputMethodShow();
        // Scanner activities return through request codes 9 and 10 in onActivityResult.
        if (inputMethod == 1) {
            Intent intent = new Intent(this, MovieActivity.class);
            intent.putExtra("input_name", inputName);
            intent.putExtra("focus_mode", getSharedPreferences("setAddress", MODE_PRIVATE).getString("scan_focus_mode", "auto"));
            startActivityForResult(intent, 9);
        } else if (inputMethod == 2) {
            Intent intent = new Intent(this, ColorBitActivity.class);
            intent.putExtra("input_name", inputName);
            intent.putExtra("focus_mode", getSharedPreferences("setAddress", MODE_PRIVATE).getString("scan_focus_mode", "auto"));
            intent.putExtra("callback", new ColorBitCallBack());
            startActivityForResult(intent, 10);
        }
        // Auto power off is started only when no AutoPowerOff setting already started it.
        if (!application.isAutoPowerOffRun()) {
            startAutoPowerOff();
        }
    }

    /**
     * Lays out the "head" and "foot" sub pages with dialog value 5 into the fixed areas above and
     * below the page. Both entries are removed from subxmlMap so getData never opens them as
     * pages.
     */
    public void buildSubxml() {
        if (subxmlMap.get("head") != null || subxmlMap.get("foot") != null) {
            SubxmlEntity head = subxmlMap.remove("head");
            SubxmlEntity foot = subxmlMap.remove("foot");
            if (head != null && head.getDialog() == 5) {
                PageEntity headPage = new PageEntity();
                headPage.setBitmap(head.getBitmap());
                headPage.setDialog(head.getDialog());
                headPage.setWidth(head.getWidth());
                headPage.setHeight(head.getHeight());
                headPage.setComponentsList(head.getComponentsList());
                headPage.setBgcolor(head.getBgcolor());
                headPage.setFgcolor(head.getFgcolor());
                headPage.setName(head.getName());
                ((RelativeLayout.LayoutParams) headScroll.getLayoutParams()).height = ((GlobeApplication) getApplication())
                        .getClospan_height() * head.getHeight();
                // Each area's height is its row count times the row height; its background falls
                // back to the page colour.
                RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.main_head);
                setViewBgColor(headScroll,
                        headPage.getBgcolor() != null && headPage.getBgcolor().length > 0 ? headPage.getBgcolor() : bgcolor);
                // The recursive parser call returns before buildSubxml because headLayout is not
                // this.layout.
                parser(headPage, headLayout);
            }
            if (foot != null && foot.getDialog() == 5) {
                PageEntity footPage = new PageEntity();
                footPage.setBitmap(foot.getBitmap());
                footPage.setDialog(foot.getDialog());
                footPage.setWidth(foot.getWidth());
                footPage.setHeight(foot.getHeight());
                footPage.setComponentsList(foot.getComponentsList());
                footPage.setBgcolor(foot.getBgcolor());
                footPage.setFgcolor(foot.getFgcolor());
                footPage.setName(foot.getName());
                ((RelativeLayout.LayoutParams) footScroll.getLayoutParams()).height = ((GlobeApplication) getApplication())
                        .getClospan_height() * foot.getHeight();
                RelativeLayout footLayout = (RelativeLayout) findViewById(R.id.main_foot);
                setViewBgColor(footScroll,
                        footPage.getBgcolor() != null && footPage.getBgcolor().length > 0 ? footPage.getBgcolor() : bgcolor);
                parser(footPage, footLayout);
            }
        }
    }

    public void timeOUT() {
        handler.post(timeoutRunnable);
    }

    /**
     * Requires dialog to exist; callers create it first.
     */
    public void changeDialogMessage(int stringId) {
        dialog.setMessage(getResources().getString(stringId));
    }

    /**
     * Parses the header of the front-end response and starts the next screen. The reads before
     * window are skipped fields, and every read advances the parser, so the order and number of
     * calls must match the response layout. window 2 selects the dialog activity, and b decides
     * whether the current screen is finished (b 9 keeps it).
     */
    public Runnable successRunnable = new Runnable() {

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            isNoParse = false;
            closeDialog();
            SharedPreferences sp = getSharedPreferences("setAddress",
                    MODE_PRIVATE);
            String socketType = sp.getString("request_type", getResources()
                    .getString(R.string.socket_type));
            String code = sp.getString("content_code", getResources()
                    .getString(R.string.content_code));
            Object object = SocketClient.getInstall().getClient().getMessage();
            byte[] bytes = (byte[]) object;
            // An empty response leaves the current screen in place.
            if (bytes == null || bytes.length == 0)
                return;
            ParseXml parser = new ParseXml(bytes, socketType, code,
                    ActivityDataMethodImpl.this.context);
            parser.getByteArrayValue();
            parser.getByteValue();
            parser.getByteValue();
            parser.getByteArrayValue();
            parser.getByteArrayValue();
            parser.getByteArrayValue();
            byte window = parser.getByteValue();// type
            byte width = parser.getByteValue();// width
            byte height = parser.getByteValue();// height
            byte[] cookie = parser.getByteArrayValue();
            byte[] version = parser.getByteArrayValue();
            Class clazz = HTActivity.class;
            byte b = parser.getByteValue();
            if (window == 2) {
                clazz = HTDialogActivity.class;
            }
            // The screen name logged is the URL's last path segment without its query, for example
            // "app/list.xml?x=1" gives "list.xml".
            if(b!=9){
    			if(Logout.isIsInit()) {
					// shift page information get
    				String url = SocketClient.getInstall().getURL();
					if (!TextUtils.isEmpty(url)) {
						if(url.indexOf("?") == 0){
							url = "";
						}else if (url.indexOf("?") > 0) {
							url = url.substring(0, url.indexOf("?"));
						}
						int slash = url.lastIndexOf("/");
						if (slash >= 0) {
							url = url.substring(slash + 1);
						}
						Logout.setScreenName(url);
					}
				}
    		}
            Intent intent = new Intent(context, clazz);
            Bundle bundle = new Bundle();
            bundle.putString("aaaa", "vbvvv");
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            intent.putExtras(bundle);

            isSplash = false;
            // Uploads read the header again with a second parser; a result byte other than 9
            // deletes the uploaded files.
            if (uploading) {
                ParseXml uploadParser = new ParseXml(bytes, socketType, code,
                        ActivityDataMethodImpl.this.context);
                uploadParser
                        .getByteArrayValue();
                uploadParser.getByteValue();
                uploadParser.getByteValue();
                uploadParser
                        .getStringValue();
                uploadParser
                        .getByteArrayValue();
                uploadParser
                        .getByteArrayValue();
                parser.getByteValue();
                parser.getByteArrayValue();
                uploadParser.getByteArrayValue();
                if (uploadParser.getData()[0] != 9) {
                    if (fUI != null) {
                        fUI.deleteFile();
                    }
                }

            }

            // Cancels the page's script timers, and Context.exit releases the script context of
            // this thread before the next page starts its own.
            TimerFactory.cancelAll(false);
            try{
	            if(jsExecution!=null)
	            Context.exit();
            }
            catch (Exception ex){
            	ex.printStackTrace();
            }
            if (getController() != null) {
                getController().onDestroy();
                setController(null);
            }
            // A browser-download message screen passes its forward value on to the next page.
            if ((window == 2 || !(context instanceof HTActivity))
                    && ActivityDataMethodImpl.this.context instanceof MessageActivity
                    && ((MessageActivity) context).getType() == 2) {
                intent.putExtra("forward", "browser_download");
            }
            // onNewIntent recognises this action and only resumes when the activity instance is
            // reused.
            intent.setAction("ht_action");
            ActivityDataMethodImpl.this.context.startActivity(intent);
            // Jump style L1 or R1 slides the new screen in from the left or the right.
            String style = jumpStyle;
            switch (style) {
                case "L1":
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
                    break;
                case "R1":
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_right_exit);
                    break;
                default:
                    break;
            }
            // When the previous context is a message or batch screen, that screen is finished;
            // otherwise the current activity is finished, except when b is 9.
            if (window == 2 || !(context instanceof HTActivity)) {
                if (ActivityDataMethodImpl.this.context instanceof MessageActivity) {
                    MessageActivity ma = (MessageActivity) context;
                    if(ma.getType() == 2){
                        bundle.putString("forward","browser_download");
                    }
                    ma.finish();
                } else if (ActivityDataMethodImpl.this.context instanceof BatchInfoActivity) {
                    BatchInfoActivity ma = (BatchInfoActivity) context;
                    ma.finish();
                } else if (window != 2 || context instanceof HTDialogActivity) {
                    if(b != 9) {
                        ((Activity) context).finish();
                    }
                }
            } else {
                if (b != 9) {
                    ActivityDataMethodImpl.this.finish();
                }
            }
            Log.d("functionName", "finish");

        }

    };

    /**
     * Background responses are parsed by BackGroundPageXml without changing screens.
     */
    public Runnable backGroundSuccess = new Runnable() {

        @Override
        public void run() {

            closeDialog();
            SharedPreferences sp = getSharedPreferences("setAddress",
                    MODE_PRIVATE);
            String socketType = sp.getString("request_type", getResources()
                    .getString(R.string.socket_type));
            String code = sp.getString("content_code", getResources()
                    .getString(R.string.content_code));
            Object object = SocketClient.getInstall().getBackClient()
                    .getMessage();
            byte[] bytes = (byte[]) object;
            if (bytes == null || bytes.length == 0)
                return;
            ParseXml parser = new ParseXml(bytes, socketType, code,
                    ActivityDataMethodImpl.this.context);

            BackGroundPageXml pxml = new BackGroundPageXml(
                    parser.getPageData(), ActivityDataMethodImpl.this.context);
            pxml.parsePage();
        }

    };

    /**
     * Shows the generic connection error dialog after closing the progress dialog.
     */
    public Runnable errorRunnable = new Runnable() {

        @Override
        public void run() {
            isNoParse = false;
            closeDialog();
            setLanguageEnvironment();
            showAlterDialog(getResources().getString(R.string.alert_title),
                    getResources().getString(R.string.alert_message), context);
        }

    };

    /**
     * Posted with a 1000 ms delay by getData(); closeDialog removes it if the request ends first.
     */
    Runnable processDelay = new Runnable() {

        @Override
        public void run() {
            setLanguageEnvironment();
            showProcessDialog(
                    getResources().getString(R.string.progress_title),
                    getResources().getString(R.string.progress_message), context);
        }
    };

    public HTHandler getHandler() {
        return handler;
    }

    /**
     * Offers settings (only when isF1Key allows it), retry and exit after a failed send; batch
     * mode hands over to cantConnectWithBatch instead.
     */
    public Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            isNoParse = false;
            // Unless this send was already a retry, the client's RI and ID counters are
            // decremented.
            if (SocketClient.getInstall().getClient() != null) {
                if (!SocketClient.getInstall().getOperatorForWard()
                        .equals("retry")) {

                    SocketClient.getInstall().getClient().reduceRI();
                    SocketClient.getInstall().getClient().reduceID();
                }
            }
            isMessage = true;
            closeDialog();
            setLanguageEnvironment();
            if (!haveBatch()) {
                final Activity activity = ActivityDataMethodImpl.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(getResources()
                        .getString(R.string.cant_connected));
                builder.setMessage(getResources().getString(
                        R.string.cant_message));
                if (isF1Key()) {
                    builder.setPositiveButton(
                            getResources().getString(R.string.cant_set),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    cant_comm_dialog_show = false;
                                    Intent mIntentSet = new Intent();
                                    mIntentSet.setClass(context,
                                            SetMainActivity.class);
                                    startActivity(mIntentSet);
                                }
                            });
                }
                builder.setNeutralButton(
                        getResources().getString(R.string.cant_retry),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                final Button button = ((AlertDialog) arg0)
                                        .getButton(AlertDialog.BUTTON_NEUTRAL);
                                // The retry button stays disabled for one second to stop repeated
                                // presses.
                                button.setClickable(false);
                                final Timer timer = new Timer();
                                final TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                button.setClickable(true);
                                            }
                                        });
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(task, 1000);
                                // From a message screen with a running command client, retry stops
                                // that client and starts the download again; without a client it
                                // resends the last URL.
                                if (context instanceof MessageActivity) {

                                    if (((MessageActivity) context).getClient() != null) {
                                        if (((MessageActivity) context).getClient() != null) {
                                            ((MessageActivity) context)
                                                    .getClient().stopCMD();
                                            ((MessageActivity) context)
                                                    .setClient(null);
                                        }
                                        downFile(context);
                                    } else {
                                        SocketClient.getInstall()
                                                .setOperateValue(
                                                        SocketClient.getInstall()
                                                                .getURL(),
                                                        "retry");
                                        assignGetData(
                                                false,
                                                null);
                                    }
                                } else {
                                    SocketClient.getInstall().setOperateValue(
                                            SocketClient.getInstall().getURL(),
                                            "retry");
                                    // A failed upload reopens the upload dialog sized to the file
                                    // before resending.
                                    if (SocketClient.getInstall()
                                            .getOperatorForWard()
                                            .equals("upload")) {
                                        upLoad(SocketClient.getInstall()
                                                .getFileUploadBean()
                                                .getFileSize());
                                    }
                                    SocketClient.getInstall()
                                            .setOperatorForWard("retry");
                                    assignGetData(
                                            false,
                                            null);
                                }
                            }
                        });
                builder.setNegativeButton(
                        getResources().getString(R.string.cant_exit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                ActivityDataMethodImpl.this.exit();
                            }

                        });
                builder.setInverseBackgroundForced(false);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        isPause = false;
                        cant_comm_dialog_show = false;
                    }
                });
                // The dialog is shown only when the activity is not finishing, and then isPause
                // and cant_comm_dialog_show are set.
                if (activity != null && !activity.isFinishing()) {
                    alert = builder.show();
                    isPause = true;
                    cant_comm_dialog_show = true;
                }
            } else {
                cantConnectWithBatch(1, ActivityDataMethodImpl.this);
            }

        }
    };
    /**
     * Thread of the current front-end send.
     */
    public Thread socketThread;
    public Thread bgSocketThread;

    /**
     * Pre-scans the page before any view is built. It sets splash, select, camera and OCR flags,
     * prepares fUI and binds each input's good and bad hint by name. A select or grid makes
     * SelectView lay out the page, a menu hands the page to MenuActivity, and a style 1 file
     * browser stops the scan early.
     */
    public void sort(PageEntity page) {

        String code = ((GlobeApplication) this.getApplication()).getCode();
        /**
         * 分类方法，对所有components进行分类
         */
        List<Components> componentsList = page.getComponentsList();
        for (Components components : componentsList) {
            if (components instanceof FileBrowseEntity) {

                FileBrowseEntity fbe = (FileBrowseEntity) components;
                fileBrosewer = new FileBrosewer(context, fbe);
                // Style 1 browsers replace the whole screen, so splash is switched off and the
                // scan stops.
                if (fileBrosewer.getStyle() == 1) {
                    isSplash = false;
                    hasSplash = false;
                    splashTime = 0;
                    return;
                }
            } else {
                if (components instanceof SplashEntity) {
                    isSplash = true;
                    hasSplash = true;
                    SplashEntity sentity = (SplashEntity) components;
                    splashURL = sentity.getUrl();
                    // Splash time is in tenths of a second, for example 30 gives 3000 ms.
                    splashTime = sentity.getTime() * 100;
                }
                if (components instanceof SelectEntity) {
                    hasSelect = true;
                }
                if (components instanceof ButtonEntity) {
                    ButtonEntity button = (ButtonEntity) components;
                    if (button.getType() == Integer
                            .parseInt(getString(R.string.start_camera_func))) {
                        startCameraButton = true;
                    } else if (button.getType() == Integer
                            .parseInt(getString(R.string.start_ocr_func))) {
                        startOcrButton = true;
                    }
                }
                if (components instanceof GridEntity) {
                    hasSelect = true;

                }
                // The page is passed to MenuActivity, this activity finishes, and the scan stops
                // at the menu.
                if (components instanceof MenuEntity) {
                    Intent intent = new Intent();
                    intent.putExtra("menukey", page);
                    intent.setClass(this, MenuActivity.class);
                    finish();
                    startActivity(intent);
                    break;
                }
                if (components instanceof FileEntity) {
                    if (fUI == null) {
                        fUI = new FileUI(this);
                    }
                    fUI.setUiType(((FileEntity) components).getType());
                }
                if (components instanceof InputEntity) {
                    InputEntity ie = (InputEntity) components;
                    // Radios and comboboxes get no hint binding; the inner loop compares the
                    // input's hint names against every hint component.
                    if (ie.getType() != 4 && ie.getType() != 6) {
                        for (Components component : componentsList) {
                            if (component instanceof HintEntity) {

                                try {
                                    if (!TextUtils.isEmpty(((HintEntity) component).getName())
                                            && ((HintEntity) component).getName().equals(
                                            new String(ie.getGoodhint(),
                                                    code))) {
                                        ie.setM_goodHint(((HintEntity) component));
                                    }
                                    if (!TextUtils.isEmpty(((HintEntity) component).getName())
                                            && ((HintEntity) component).getName().equals(
                                            new String(ie.getBadhint(),
                                                    code))) {
                                        ie.setM_badHint(((HintEntity) component));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }// if
            }// else
        }// for each
        // Select pages switch to the select layout and replace this.layout before SelectView
        // parses them.
        if (hasSelect) {
            setContentView(R.layout.select);
            layout = (RelativeLayout) findViewById(R.id.selectlayout);
            headScroll = (ScrollView) findViewById(R.id.layout_head);
            footScroll = (ScrollView) findViewById(R.id.layout_foot);
            new SelectView(context).parser(page, layout);
        }
    }

    /**
     * Type 1 returns the normal response, 2 the retry message, 3 the close message, anything else
     * null.
     */
    @Override
    public Object getMessage(int type) {
        switch (type) {
            case 1:
                return SocketClient.getInstall().getClient().getMessage();
            case 2:
                return SocketClient.getInstall().getClient().getRetryMessage();
            case 3:
                return SocketClient.getInstall().getClient().getCloseMessage();
            default:
                break;
        }
        return null;
    }

    public int getVersion() {
        return SocketClient.getInstall().getClient().getVersion();
    }

    /**
     * Sends a bare what-code to HTHandler; see its cases for the codes in use.
     */
    public void sendtoHander(int type) {
        Message message = new Message();
        message.what = type;
        handler.sendMessage(message);
    }

    /**
     * Its done() only delegates; the outer class calls it at the end of each send.
     */
    class MyFutureTask<T> extends FutureTask<T> {

        public MyFutureTask(Callable<T> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            super.done();
        }

    }

    /**
     * Handles transfer progress and results: 0 sets the maximum, 1 the progress, -1 shows the
     * update failure, -3 the timeout, -2 reports the error to the server, 2 installs the
     * downloaded package and 4 compiles a downloaded script.
     */
    public class HTHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Interrupted threads skip every case but still reach super.handleMessage.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        if (dialog != null) {
                            dialog.setMax(SocketClient.getInstall()
                                    .getDownLoad().getFileSize());
                        }
                        break;
                    case 1:
                        if (dialog != null) {
                            dialog.setProgress(SocketClient.getInstall()
                                    .getDownLoad().getCurrentSize());
                        }
                        break;
                    case -1:
                        if (SocketClient.getInstall().getDownLoad() != null) {
                            SocketClient.getInstall().getDownLoad()
                                    .setRun(false);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ActivityDataMethodImpl.this);

                        builder.setTitle(R.string.auto_update_error);
                        builder.setMessage(R.string.auto_update_failed);
                        builder.setNeutralButton(
                                R.string.auto_update_close,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface arg0,
                                            int arg1) {

                                    }
                                });
                        builder.show();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case -3:
                        if (SocketClient.getInstall().getDownLoad() != null) {
                            SocketClient.getInstall().getDownLoad()
                                    .setRun(false);
                        }
                        timeOUT();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    // Sends a report with _cv and _ft=error and a null request on a new thread,
                    // then shows the failure dialog; an IOException shows the timeout dialog, and
                    // the socket is closed either way.
                    case -2:
                        if (SocketClient.getInstall().getDownLoad() != null) {
                            SocketClient.getInstall().getDownLoad()
                                    .setRun(false);
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    SocketClient
                                            .getInstall()
                                            .setAddURL(
                                                    "&_cv="
                                                            + SocketClient
                                                            .getInstall()
                                                            .get_cv()
                                                            + "&_ft="
                                                            + "error");
                                    SocketClient.getInstall().setRequestParam(
                                            null, false);
                                    SocketClient.getInstall().sendMessage();
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    ActivityDataMethodImpl.this);

                                            builder.setTitle(R.string.auto_update_error);
                                            builder.setMessage(R.string.auto_update_failed);
                                            builder.setNeutralButton(
                                                    R.string.auto_update_close,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface arg0,
                                                                int arg1) {

                                                        }
                                                    });
                                            builder.show();
                                        }
                                    });

                                } catch (IOException e) {
                                    timeOUT();
                                } finally {
                                    SocketClient.getInstall().close();
                                }
                            }
                        }.start();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case 2:
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        // The version suffix is set before the install starts.
                        SocketClient.getInstall().setAddURL(
                                "&_cv=" + SocketClient.getInstall().get_cv());
                        // On Android O and later without install permission, the unknown-sources
                        // settings screen opens and the message returns early, so the install does
                        // not run from this message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean b = getPackageManager().canRequestPackageInstalls();
                            if (!b) {//请求安装未知应用来源的权限
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                startActivity(intent);
                                return;
                            }
                        }
                        installPackage();
                        break;
                    case 4:
                        final byte[] data = (byte[]) msg.obj;
                        // Compile errors are shown through showJSError, and loadNext runs in every
                        // case, so one broken script does not stop the rest from loading.
                        if (jsExecution != null) {
                            hander.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 编译脚本
                                    if (data != null) {
                                        InputStreamReader in = new InputStreamReader(
                                                new ByteArrayInputStream(data));
                                        try {
                                            jsExecution.functionList
                                                    .add(jsExecution
                                                            .getCtx()
                                                            .compileReader(
                                                                    jsExecution
                                                                            .getGlobe(),
                                                                    in,
                                                                    "",
                                                                    1,
                                                                    null));
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            hander.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    jsExecution.showJSError(e.getMessage());
                                                }
                                            });
                                        } finally {
                                            try {
                                                in.close();
                                            } catch (IOException e) {

                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    jsExecution.loadNext();
                                }
                            });

                        }
                        break;
                    default:
                        break;

                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The context must be a MessageActivity; the new command client is stored on it and started.
     */
    public void downFile(android.content.Context context) {
        MessageActivity act = (MessageActivity) context;
        CMDClient client = new CMDClient(act);
        act.setClient(client);
        client.start();
    }

    /**
     * Replaces any existing dialog with a fresh update dialog; its maximum stays 0 until HTHandler
     * case 0 sets the file size.
     */
    public void updateDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new DownLoadProcessDialog(context);
        dialog.setTitle(R.string.auto_update_alert_title);
        dialog.setMessage(context.getResources().getString(
                R.string.file_message_progress));
        dialog.setProgressStyle(DownLoadProcessDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setMax(0);
        dialog.show();
        dialog.setOperator("update");
    }

    /**
     * Requires fUI to exist; its file count becomes the dialog maximum.
     */
    public void upLoad() {
        upLoad(fUI.getCount());
    }

    public void upLoad(int count) {
        // The dialog is assigned before changeDialogMessage, which writes to it. An existing
        // dialog is reused with a new maximum.
        if (dialog == null) {
            dialog = new DownLoadProcessDialog(context);
            dialog.setTitle(R.string.file_message_upload_title);
            changeDialogMessage(R.string.file_message_upload_reading);
            dialog.setProgressStyle(DownLoadProcessDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setButton(getResources().getString(R.string.file_message_down_cancel));
            dialog.setProgress(0);
            dialog.setOperator("upload");
            dialog.setMax(count);
            dialog.show();
        } else {

            changeDialogMessage(R.string.file_message_upload_reading);
            dialog.setMax(count);
            dialog.show();
        }
        uploading = true;
    }

    /**
     * Opens the downloaded package with the system installer through the application's
     * FileProvider with read permission granted; a missing handler only shows a toast.
     */
    public void installPackage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String path = SocketClient.getInstall().getDownLoad().getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            Uri uri = FileProvider.getUriForFile(context, "jp.co.cylano.fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noSuch) {
            Toast.makeText(context, context.getResources()
                    .getString(R.string.open_file_error), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same selection logic as the Select group click handler, but it skips the previous row when
     * previousGroup is negative.
     */
    public void optionValueClickLEvent(int groupPosition, int type,
                                       LinkedList<HashMap<String, Object>> groupList,
                                       LinkedList<LinkedList<Object>> childList, Select select) {

        previousGroup = select.getCurrentOption();
        if (previousGroup != groupPosition) {
            select.setCurrentOption(groupPosition);
            if (type != 2) {
                // 增加ENTButton
                Object obj = groupList.get(groupPosition).get("ENTBUTTON");
                if (obj == null) {
                    obj = true;
                }
                groupList.get(groupPosition).remove("ENTBUTTON");
                groupList.get(groupPosition).put("ENTBUTTON", obj);// 设置选中
                if (previousGroup >= 0) {
                    HashMap<String, Object> map = groupList.get(previousGroup);
                    groupList.get(previousGroup).remove("ENTBUTTON");
                    groupList.get(previousGroup).put("ENTBUTTON", null);// 设置前驱未选中
                }
            }
            select.changeColor(selectAdapter, groupPosition);
            if (previousGroup >= 0) {
                select.changeColor(selectAdapter, previousGroup);
            }
            previousGroup = groupPosition;

        }

    }

    /**
     * Highlighting is a swap of background and foreground, so a second call on the same row
     * restores it. Option values also swap every child row.
     */
    public void changeColor(SelectAdapter sa, int groupPosition,
                            LinkedList<HashMap<String, Object>> groupList1,
                            LinkedList<LinkedList<Object>> childList) {
        Object obj = groupList1.get(groupPosition).get("GROUPTEXT");
        if (obj instanceof OptionEntity) {
            OptionEntity oe = (OptionEntity) obj;
            byte[] bgcolor = oe.getBgcolor();
            oe.setBgcolor(oe.getFgcolor());
            oe.setFgcolor(bgcolor);
        }
        if (obj instanceof OptionValueEntity) {
            OptionValueEntity ove = (OptionValueEntity) obj;
            byte[] bgcolor = ove.getBgcolor();
            ove.setBgcolor(ove.getFgcolor());
            ove.setFgcolor(bgcolor);
            LinkedList<Object> linkedList = childList.get(groupPosition);
            for (int j = 0; j < linkedList.size(); j++) {
                OptionValueEntity newOve = (OptionValueEntity) linkedList.get(j);
                byte[] newBgcolor = newOve.getBgcolor();
                newOve.setBgcolor(newOve.getFgcolor());
                newOve.setFgcolor(newBgcolor);
            }

        }
        sa.notifyDataSetChanged();
    }

    /**
     * Floating views are removed from the window manager so they do not keep focus after the
     * activity is gone; script dialogs are dismissed too.
     */
    @Override
    protected void onDestroy() {
        if (this instanceof HTActivity || this instanceof HTDialogActivity) {
            if (mWindowManager != null) {
                if (floatLayout != null) {//消除焦点遗留在在这个悬浮窗上导致activity无法获取焦点
                    mWindowManager.removeViewImmediate(floatLayout);
                }
            }
        }
        if (this instanceof HTActivity || this instanceof HTDialogActivity) {
            if (mWindowManager != null) {
                if (rMenu != null) {
                    mWindowManager.removeViewImmediate(rMenu);
                    rMenu = null;
                }
            }
        }
        Log.i("msg","..(" + (jsExecution != null) + ")对吗");
        if (jsExecution != null) {
            jsExecution.pageUtils.dismissDialog();
        }
        super.onDestroy();
    }

    /**
     * The soft keyboard is forced visible only when showInputMethod is set and the focused view is
     * onfoucsInput; every other case forces it hidden.
     */
    public void setInputMethodShow() {
        if (showInputMethod) {
            // 条形码用字符输入
            if (getCurrentFocus() != null) {
                if (getCurrentFocus() == onfoucsInput) {
                    this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            } else {
                this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * True unless the HalfRowMode preference is "2"; its default "1" therefore enables half-row
     * mode.
     */
    public boolean isHalfRowMode() {
        return !context.getSharedPreferences("setting", MODE_PRIVATE).getString("HalfRowMode", "1").equals("2");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The ht_action intent calls onResume directly and skips super.onNewIntent.
        if (intent.getAction().equals("ht_action")) {
            onResume();
            return;
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
        setInputMethodShow();
        // A splash page interrupted by pause or stop sends its request again on return.
        if (hasSplash && splashPaused) {
            isSplash = true;
            assignGetData(false, null, "normal");
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (hasSplash) {
            splashPaused = true;
        }
    }

    @Override
    protected void onPause() {
        // Input mode 0 while paused; onRestart picks the mode again from the focused input.
        setInputEnable(0);
        if (scanUtil.isScanning) {
            scanUtil.closeCaptureDialog();
        }
        super.onPause();
        if (hasSplash) {
            splashPaused = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (onfoucsInput != null && onfoucsInput.isScanInput()) {
            setInputEnable(1);
        } else if (onfoucsInput != null && onfoucsInput.isRfidInput()) {
            setInputEnable(2);
        } else if (onfoucsInput != null && onfoucsInput.isOcrInput()) {
            setInputEnable(3);
        }else {
        	setInputEnable(0);
		}
        if (null == onfoucsInput) {
            return;
        }
        // Bar 23 inputs restart the camera scan on return.
        if (onfoucsInput.getIe().getBar() == 23) {
            startScanning();
        }
    }

    /**
     * Local file part split off a combined commit URL in getData.
     */
    public String local_request = "";

    /**
     * Builds the request URL from the current form state. It adds the focused input, every input
     * value, battery, comboboxes, grids, checkbox groups and radio groups in that order. Input and
     * checkbox validation can fail, and then the method returns null and nothing should be sent.
     * Values are URL-encoded with SocketClient's charset, for example input code "A 1" on "a.xml"
     * gives "a.xml?code=A+1".
     */
    public String getParamsRequest(final String u, final int functionId, final boolean isBatch) {
        String uri = u;
        if (uri == null)
            uri = "";

        final String code = SocketClient.getInstall().getCode();
        // A "?" is ensured first, so each later part only needs an "&" when the URI does not end
        // with "?".
        if (uri.indexOf("?") == -1) {
            uri += "?";
        }
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        // GetFocus "2" adds _fc with the focused input's parameter when that input really holds
        // focus.
        String get_focus = sp.getString("GetFocus", "1");
        if (get_focus != null && get_focus.equals("2")) {
            if (!uri.endsWith("?")) {
                uri += "&";
            }
            if (onfoucsInput != null && getCurrentFocus() == onfoucsInput.input) {
                try {
                    uri += "_fc=" + URLEncoder.encode(new String(onfoucsInput.getIe().getParam(false)), code);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean codeType = false;
        boolean display_battery = false;
        if (settingList != null && settingList.size() > 0) {
            for (int i = 0; i < settingList.size(); i++) {
                SettingEntity sEntity = settingList.get(i).getSettingEntity();
                String name = sEntity.getName();
                if ("GetCodeType".equals(name)
                        && "2".equals(sEntity.getValue())) {
                    codeType = true;
                }
                if ("display_battery".equalsIgnoreCase(name)
                        && "1".equals(sEntity.getValue())) {
                    display_battery = true;
                }
            }
        }

        // Type 7 image inputs are left out of the query.
        for (Input ipt : inputList) {
            // 圖像input不加url
            if (ipt.getIe().getType() == 7 || ipt.getIe().getType() == 7)
                continue;
            String data;
            // 判断
            if (functionId != 21 && functionId != 22) {
                // Functions 21 and 22 skip validation; any other failure focuses the invalid input
                // and aborts.
                if (!ipt.validation(true, false)) {
                    ipt.input.setFocusable(true);
                    ipt.input.requestFocus();
                    return null;
                }
            }

            data = ipt.input.getText().toString();
            if( ipt.getIe().getFormat() == 11 ){
                data = data.replace(",","");
            }
            String param = new String(ipt.getIe().getParam(false));
            if (!uri.endsWith("?")) {
                uri += "&";
            }
            try {
                boolean hasSubXmlData = false;
                //检查是否有subXML返回值替换params的值
                if(this instanceof  HTDialogActivity){
                    HTDialogActivity activity = (HTDialogActivity) this;
                    if(activity.dataList != null){
                        for(PopupData pd:activity.dataList){
                            if((pd.getMain_name() != null && param.equals(pd.getMain_name()))
                                    || (pd.getSub_name() != null && param.equals(pd.getSub_name()))) {
                                pd.setValue(data);
                                hasSubXmlData = true;
                                break;
                            }
                        }
                    }
                }
                if(!hasSubXmlData){
                    uri += URLEncoder.encode(new String(param), code) + "=" + URLEncoder.encode(data, code);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 删除
            if (isBatch) {
                // Batch saves clear each input once its value has been read.
                ipt.input.setText("");
            }

            if (codeType) {// 此处也需判断以发送多个类型
                // Each code type is converted to its number and the list joined by ","; without a
                // type "0" is sent, under the name "<param>ct".
                StringBuilder codeTypeData = new StringBuilder();
                String codeTypes = ipt.getCodeType();
                Log.v("ActivityDataMethod", "codeType:" + codeTypes);
                if (codeTypes != null && !"".equals(codeTypes)) {
                    String[] codeTypeArray = codeTypes.split(",");
                    for (String type : codeTypeArray) {
                        codeTypeData.append(DataUtils.getCodeTypeToInt(type) + ",");
                    }
                    codeTypeData.deleteCharAt(codeTypeData.length() - 1);

                    Log.v("ActivityDataMethod",
                            "barcodeType:" + codeTypeData.toString());
                } else {
                    codeTypeData.append("0");
                }
                String codeTypeString = codeTypeData.toString();

                uri += "&" + new String(ipt.getIe().getParam(false)) + "ct="
                        + codeTypeString;
            }
        }

        // display_battery "1" adds _bs with the current battery value.
        if (display_battery) {
            uri += "&_bs=" + Tools.getBattery(this);
        }
        Collection<Combobox> combo = comboMap.values();
        for (Combobox cb : combo) {
            if (!uri.endsWith("?")) {
                uri += "&";
            }
            try {
                // The parameter name is not encoded; the value is added only when the combobox has
                // a non-empty selection.
                uri += new String(cb.getIe().getParam(false)).toString() + "=";
                // 如果是选项有值的
                if (cb.getDefaultValue() != null && !"".equals(cb.getDefaultValue())) {
                    uri += URLEncoder.encode(cb.getDefaultValue(), code);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Grid cells are joined with ":" within a row and rows with ";", for example a 2x2 grid
        // gives "g=a:b;c:d". Only cells whose tag is true contribute text; the others stay empty
        // between the separators.
        Collection<Grid> grids = gridMap.values();
        for (Grid grid : grids) {
            if (!uri.endsWith("?")) {
                uri += "&";
            }
            uri += grid.getGe().getParam() + "=";
            StringBuffer sb = new StringBuffer();
            int rows = grid.getGe().getRows();
            for (int i = 1; i <= rows; i++) {
                if (sb.length() != 0) {
                    sb.append(";");
                }
                for (int j = 1; j <= grid.getGe().getCols(); j++) {
                    // Cells are keyed "row,col" with 1-based indexes.
                    EditText et = grid.getGrid_et().get(i + "," + j);
                    if (et != null) {
                        try {
                            sb.append(((Boolean) et.getTag()).booleanValue() ? URLEncoder.encode(et.getText().toString(), code) : "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (j != grid.getGe().getCols()) {
                        sb.append(":");
                    }
                }
            }
            uri += sb.toString();
        }

        HintEntity he = null;

        Set<Map.Entry<String, ArrayList<Checkbox>>> set = checkboxMap.entrySet();
        Iterator<Map.Entry<String, ArrayList<Checkbox>>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<Checkbox>> entry = it.next();
            String param = entry.getKey();
            ArrayList<Checkbox> cboxs = entry.getValue();
            // The bad hint comes from the last checkbox of the group, and he keeps its value into
            // later groups.
            CheckboxEntity ce = cboxs.get(cboxs.size() - 1).getCe();
            if (ce.getM_badHint() != null)
                he = ce.getM_badHint();
            if (ce.getM_goodHint() != null)
                ce.getM_goodHint();
            // Checked keys are joined with ";" and the last character is cut off. That removes the
            // trailing ";", or the "=" when nothing is checked, so an empty group sends only its
            // bare name.
            StringBuffer sb = new StringBuffer(param + "=");
            int max = 0;
            int min = 0;
            int checkNum = 0;
            for (Checkbox cbox : cboxs) {
                if (cbox.isChecked()) {
                    checkNum++;
                }
                // Max and min come from the last checkbox that defines them; 0 for both means no
                // limit.
                if (cbox.getCe().getMax() != null
                        && cbox.getCe().getMax().length != 0) {
                    max = new Integer(new String(cbox.getCe().getMax()));
                }
                if (cbox.getCe().getMin() != null
                        && cbox.getCe().getMin().length != 0) {
                    min = new Integer(new String(cbox.getCe().getMin()));
                }
                if (cbox.isChecked()) {
                    sb.append(cbox.getOption().getKey());
                    sb.append(";");
                }
            }
            String param2 = sb.toString().substring(0, sb.toString().length() - 1);
            // Too few or too many checked boxes play the bad hint, show a toast and abort the
            // whole request.
            if (max != 0 || min != 0) {
                if (checkNum < min) {
                    if (he != null) {
                        disptachHint(false, he.getMethod(), he.getTime(),
                                he.getCount(), he.getDelay(), he.getName());
                    }
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.checknum_not_enough),
                            Toast.LENGTH_LONG).show();
                    return null;
                }
                if (checkNum > max && max != 0) {
                    if (he != null) {
                        disptachHint(false, he.getMethod(), he.getTime(),
                                he.getCount(), he.getDelay(), he.getName());
                    }
                    Toast.makeText(this,
                            getResources().getString(R.string.checknum_too_much),
                            Toast.LENGTH_LONG).show();
                    return null;
                }
            }
            if (!uri.endsWith("?")) {
                uri += "&";
            }
            uri += param2;

        }

        // radio对象为多个情况
        Set<Map.Entry<String, ArrayList<RadioButton>>> radios = radioButtonMap.entrySet();
        Iterator<Map.Entry<String, ArrayList<RadioButton>>> radioIt = radios.iterator();
        while (radioIt.hasNext()) {
            Map.Entry<String, ArrayList<RadioButton>> entry = radioIt.next();
            String param = entry.getKey();
            StringBuffer sb = new StringBuffer(param + "=");
            boolean flg = false;
            ArrayList<RadioButton> rbs = entry.getValue();
            // Only the first checked radio is sent, and a group with none checked adds nothing.
            for (int i = 0; i < rbs.size(); i++) {
                RadioButton rb = rbs.get(i);
                if (rb.isChecked()) {
                    try {
                        sb.append(URLEncoder.encode(new String(rb.getRbe().getValue()), code));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    flg = true;
                    break;
                }
            }
            if (flg) {
                param = sb.toString();
                if (!uri.endsWith("?")) {
                    uri += "&";
                }
                uri += param;
            }
        }
        return uri;
    }

    /**
     * Binds function 21 and 22 buttons to inputs. A button with an empty key is bound to every
     * input, otherwise it is bound to inputs whose parameter equals the key or one entry of its
     * ";" list. When several buttons match one input, the last one in map order wins.
     */
    public void func21And22Dispose() {
        for (Input ipt : inputList) {
            String param = new String(ipt.getIe().getParam(false));
            for (Map.Entry<String, jp.co.cylano.ht.ui.Button> entry : func21ButtonMap.entrySet()) {
                String btn_param = entry.getKey();
                if (btn_param.equals("")) {
                    ipt.setFunc_21_button(entry.getValue());
                } else {
                    if (btn_param.indexOf(";") != -1) {
                        String[] btn_params = btn_param.split(";");
                        for (String s : btn_params) {
                            if (s.equals(param)) {
                                ipt.setFunc_21_button(entry.getValue());
                                break;
                            }
                        }
                    } else {// 针对一个
                        if (btn_param.equals(param)) {
                            ipt.setFunc_21_button(entry.getValue());
                        }
                    }
                }
            }
            for (Map.Entry<String, jp.co.cylano.ht.ui.Button> entry : func22ButtonMap.entrySet()) {
                String btn_param = entry.getKey();
                if (btn_param.equals("")) {
                    ipt.setFunc_22_button(entry.getValue());
                } else {
                    if (btn_param.indexOf(";") != -1) {
                        String[] btn_params = btn_param.split(";");
                        for (String s : btn_params) {
                            if (s.equals(param)) {
                                ipt.setFunc_22_button(entry.getValue());
                                break;
                            }
                        }
                    } else {// 针对一个
                        if (btn_param.equals(param)) {
                            ipt.setFunc_22_button(entry.getValue());
                        }
                    }
                }
            }
        }
    }

    public void execMessageCallBack(ActivityDataMethodImpl activity, int type) {

    }

    /**
     * Runs only mode 1 operators; getData() calls this before each front-end send.
     */
    public void disposeDataOperator() {
        for (IDataOperator ido : dataOperators) {
            if (ido.getDor().getMode() == 1) {
                ido.dispose();
            }
        }
    }

    public void disposeInputDefaultValue() {
        for (Input input : inputList) {
            input.setDefaultValue();
        }
    }

    // 他にネットワークが通信中の場合は実行無しのメソッド
    @Override
    public synchronized void assignGetData(boolean isDialog, String url) {
        // Drops the request while a response is being parsed or the network flag is "front". An
        // HTActivity sends only when it is the application's current activity. A null url means a
        // front-end send, any other url a background send.
        if (isNoParse
                || BackGroundManager.getInstall().net_work_flag
                .equals("front")) {
            return;
        }
        if (application.activity != this && (this instanceof HTActivity)) {
            return;
        }
        retry_position = 1;
        if (url == null) {
            // モード：前面
            getData();
        } else {
            // モード：バッチ
            getDataBackGround(isDialog, url);
        }
    }

    /**
     * Records the forward mode before a front-end send; "upload" also creates the upload bean
     * sized by fUI's file count, which must exist. A non-null url goes straight to the background
     * send.
     */
    @Override
    public synchronized void assignGetData(boolean isDialog, String url,
                                           String operatorForWard) {
        if (url == null) {
            if (operatorForWard
                    .equals("download")) {
            } else if (operatorForWard
                    .equals("upload")) {
                SocketClient.getInstall().createFileUploadBean(fUI.getCount());
            } else if (operatorForWard
                    .equals("normal")) {

            }
            SocketClient.getInstall().setOperatorForWard(operatorForWard);
            assignGetData(isDialog, url);
        } else {
            getDataBackGround(isDialog, url);
        }

    }

    /**
     * Guards isCommit between the main thread and the send threads.
     */
    private Object lockObject = new Object();
    public boolean isGetBTAddress;

    public boolean isCommit() {
        synchronized (lockObject) {
            return isCommit;
        }
    }

    public void setCommit(boolean isCommit) {
        synchronized (lockObject) {
            this.isCommit = isCommit;
        }
    }

    /**
     * Sends backUrl on a background socket with the same timeout logic as getData(). Only a
     * positive result is parsed, by backGroundSuccess. A negative result or a timeout starts the
     * background batch, and isDialog decides whether the user sees the error or timeout dialogs.
     */
    public boolean getDataBackGround(final boolean isDialog,
                                     final String backUrl) {
        // The returned value is this false, because the thread sets readAble only later.
        readAble = false;
        bgSocketThread = new Thread() {
            @Override
            public void run() {

                executorBack = Executors.newSingleThreadExecutor();
                MyFutureTask<Integer> val = new MyFutureTask<Integer>(
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                try {

                                    boolean flg;
                                    int value = 0;
                                    System.out.println("getDataBackGround url："
                                            + backUrl);
                                    flg = SocketClient.getInstall()
                                            .sendByBackGround(backUrl, false,
                                                    false);

                                    if (flg) {
                                        if (flg) {
                                            value = SocketClient
                                                    .getInstall()
                                                    .readBackGround();
                                        } else {
                                            value = -1;
                                        }

                                    }
                                    return value;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return -2;
                                }
                            }
                        });

                executorBack.execute(val);

                try {
                    // Result受取り
                    Integer value = val.get(SocketClient.getInstall()
                            .getTimeout(), TimeUnit.MILLISECONDS);
                    if (value >= 1) {
                        // 戻り値があり
                        handler.post(backGroundSuccess);
                        readAble = true;
                    } else if (value == 0) {
                        // 戻り値がない
                    } else {
                        // バッチモード开始
                        startBatchOnBackGround();
                        if (isDialog) {
                            timeOUT();
                        }
                    }
                } catch (InterruptedException e) {
                    if (isDialog) {
                        handler.post(errorRunnable);
                    }
                } catch (ExecutionException e) {
                    if (isDialog) {
                        handler.post(errorRunnable);
                    }
                } catch (TimeoutException e) {
                    // timeout
                    // バッチモード开始
                    startBatchOnBackGround();
                    if (isDialog) {
                        timeOUT();
                    }
                } finally {
                    // ソケット閉じる
                    SocketClient.getInstall().closeBackGround();
                    executorBack.shutdownNow();
                    val.done();
                    // When no batch items remain, the network flag returns to idle and the waiting
                    // batch thread is stopped and notified.
                    if (BackGroundManager.getInstall().getBatchCount() == 0) {
                        BackGroundManager.getInstall().setNetWorkFlag(
                                "idle");

                        if (BackGroundManager.getInstall().batchBack != null) {
                            BackGroundManager.getInstall().batchBack.isRun = false;
                            BackGroundManager.getInstall().notifyBatch();
                            BackGroundManager.getInstall().batchBack = null;
                        }
                    }
                }
            }
        };
        bgSocketThread.start();
        return readAble;
    }

    @Override
    public void finish() {
        if (alert != null) {
            alert.dismiss();
        }
        super.finish();
    }

    /**
     * Clicks the function 21 buttons bound to param. An entry with an empty key or an exact
     * single-key match clicks and ends the scan. A match inside a ";" list clicks that button and
     * the scan goes on with the next entry.
     */
    public void dealFun21Button(final String param) {
        Combobox cb = comboMap.get(param);
        for (Map.Entry<String, jp.co.cylano.ht.ui.Button> ent : func21ButtonMap.entrySet()) {
            String btn_param = ent.getKey();
            if (btn_param.equals("")) {
                ent.getValue().performClick();//参数为空的按钮，直接通信
                break;
            }
            if (btn_param.indexOf(";") != -1) {
                String[] btn_params = btn_param.split(";");
                for (String b_param : btn_params) {
                    if (b_param.equals(param)) {
                        ent.getValue().performClick();
                        break;
                    }
                }
            } else {
                if (btn_param.equals(param)) {
                    ent.getValue().performClick();
                    break;
                }
            }
        }
    }

    /**
     * Starts the file component only when it has entities.
     */
    public void executeFileComponent() {
        if (fUI != null && fUI.getFileEntities().size() > 0) {
            fUI.initView();
            fUI.start();
        }
    }

    /**
     * Only acts when a Bluetooth scan manager exists. The battery view uses the larger of row
     * height and column width as its width and the smaller as its height (row 30 and column 20
     * give 30x20), placed on the page grid.
     */
    public void showBattery(boolean battery, int x, int y) {

        if (application.getBluetoothScanManager() == null) {
            return;
        }
        if (battery) {
            mBattery = new BatteryView(this);
            int w = (application.getClospan_height() > application.getBitmap()) ?
                    application.getClospan_height() : (int) application.getBitmap();
            int h = (application.getClospan_height() > application.getBitmap()) ?
                    (int) application.getBitmap() : application.getClospan_height();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = (int) ((x - 1) * application.getBitmap());
            params.topMargin = (y - 1) * application.getClospan_height();
            layout.addView(mBattery, params);
            try {
                application.getBluetoothScanManager().getBattery(iBatteryCallback);
            }catch (Exception ex){

            }
        } else {
            if (mBattery != null) {
                layout.removeView(mBattery);

            }
        }

    }

    /**
     * The result arrives off the main thread, so setPower runs through runOnUiThread.
     */
    private IBluetoothRfidManager.IBatteryCallback iBatteryCallback = new
            IBluetoothRfidManager.IBatteryCallback() {
                @Override
                public void onResult(final int power) {
                    if (mBattery != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBattery.setPower(power);
                            }
                        });
                    }
                }
            };

    /**
     * Reports a print result to the server as _pr on the print's URL through the HTActivity
     * context, after closing the print dialog and warning on -4.
     */
    public class PrintResultCallBack implements Runnable {
        int resultCode;
        Print print;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setPrint(Print print) {
            this.print = print;
        }

        @Override
        public void run() {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            int result = resultCode;
            String url = print.getPrint().getUrl();
            if (resultCode == -4) {
                Toast.makeText(context,
                        getResources().getString(R.string.printer_connect_error),
                        Toast.LENGTH_LONG).show();
            }
            // The URL gets "&" when it already has a query, otherwise "?".
            if (url.contains("?")) {
                url += "&";
            } else if (url.indexOf("?") == -1) {
                url += "?";
            }

            // Type is the main type times 256 plus the second type; for types 0x0103 and 0x0104 a
            // positive result is sent as a character, for example 65 gives "_pr=A".
            int type = print.getPrint().getMaintype() * 256
                    + print.getPrint().getSecondtype();
            if (result > 0 && (type == 0x0103 || type == 0x0104)) {
                url = url + "_pr=" + (char) result;
            } else {
                url = url + "_pr=" + result;
            }
            ((HTActivity) context).getData(url, context);
        }

    }

    /**
     * After splashTime ms the splash URL is sent with the commit flag set; getData() lets splash
     * sends through despite that flag.
     */
    public void splashStart() {
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 通信处理
                SocketClient.getInstall().setRequestParam(splashURL, false);
                ActivityDataMethodImpl.this.setCommit(true);
                assignGetData(false, null,
                        "normal");
            }
        }, splashTime);
    }

    /**
     * The dialog is shown on the main thread, while printing runs on a new thread that reports
     * through PrintResultCallBack.
     */
    public void printStart() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                proDialog.show();
            }
        });
        Runnable run = new Runnable() {

            @Override
            public void run() {
                print.print(new PrintResultCallBack());
            }
        };
        Thread thread = new Thread(run);
        thread.start();

    }

    /**
     * Receives the results of the screens this activity opens; each case matches the request code
     * used when that screen was started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("ActivityDataMethod", "OnResult:" + requestCode + "," + resultCode);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_CANCELED) {
                } else if (resultCode == Activity.RESULT_OK) {
                    // Combobox selection: the text comes from the combobox's value map, then the
                    // script callback, the input log and any function 21 buttons for that
                    // parameter follow.
                    String param = data.getStringExtra("param");
                    Combobox cb = comboMap.get(param);
                    Bundle mBundle = data.getExtras();
                    String valueData = mBundle.getString("check");
                    cb.combobox.setText(cb.valueMap.get(valueData.trim()));
                    cb.setDefaultValue(valueData);
                    if (cb.js_combobox != null) {
                        if (cb.js_combobox.selectedListened) {
                            cb.js_combobox.selectedCallBack();
                        }
                    }
                    Logout.writeInputLog(Logout.INPUT_STATE_TO_PARAM, cb.getIe().getParam(false),
                            valueData);
                    dealFun21Button(param);
                }
                break;
            // Code 3 selects a file and component index in the file UI; code 6 stores a signature
            // file name.
            case 3:
                if (resultCode == RESULT_OK) {
                    int fileIndex = data.getExtras().getInt("fileIndex");
                    int signatureIndex = data.getExtras().getInt("componentIndex");
                    if (fUI != null) {
                        fUI.setSelectItem(fileIndex, signatureIndex);
                    }
                }

                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    String fileName = data.getExtras().getString("fileName");
                    int signatureIndex = data.getExtras().getInt("componentIndex");
                    if (fUI != null) {
                        fUI.setSignatureInput(fileName, signatureIndex);
                    }
                }

                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // A script that returns false from onCamera stops the default handling of the
                    // captured image.
                    if (jsExecution != null
                            && jsExecution.pageUtils != null
                            && !jsExecution.pageUtils
                            .onCamera(FileUI.CAMERA_SUCCESS)) {
                        return;
                    }
                    if (fUI != null) {
                        fUI.setImageName();
                    }
                } else if (resultCode == 0) {
                    if (jsExecution != null
                            && jsExecution.pageUtils != null
                            && !jsExecution.pageUtils
                            .onCamera(FileUI.CAMERA_FAILD)) {
                        return;
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_CANCELED) {
                } else if (resultCode == Activity.RESULT_OK) {
                    Bundle mBundle = data.getExtras();
                    String message = mBundle.getString("message");
                    String codeType = mBundle.getString("codeType");
                    Log.v("ActivityDataMethod", "OnResult:" + codeType);
                    // Scan results are applied through ValueSet on the main-thread handler.
                    handler.post(new ValueSet(message, codeType,
                            (GlobeApplication) getApplication()));
                }
                break;
            // Result 1 from a sub page makes a hidden main scroll visible again.
            case StaticValues.SUBXML_SHOW_RETUREN:
                if (resultCode == 1 && mainScroll.getVisibility() == View.INVISIBLE) {
                    mainScroll.setVisibility(View.VISIBLE);
                }
                break;
            case StaticValues.BROWSER_REQUEST_CODE:// 文件浏览返回
                if (resultCode == RESULT_OK) {
                    int index = data.getExtras().getInt("index");
                    int x = data.getExtras().getInt("position");
                    fileBrosewer.onActivityResult(x, index);
                }
                break;
            // Calendar results clear the input first, then set the date with the calendar source.
            case 5:
                if (data == null) {
                    return;
                }
                Bundle mBundle = data.getExtras();
                String value = mBundle.getString("selectDate");
                String inputID = mBundle.getString("inputId");
                Input input = inputMap.get(inputID);
                input.setText("");
                input.setText(value, Input.From.Calendar.getValue());
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("result");
                    if (onfoucsInput != null) {
                        onfoucsInput.input.setText(result);
                    }
                }
                break;
            // Code 9 joins the ids of the checked results with ","; a cancel posts the value
            // "cancel".
            case 9:
                if (resultCode == 100) {
                    Log.v("debugAutoFocus", "MovieActivity.input_name_tag:"
                            + data.getStringExtra("input_name"));
                    ArrayList<CCInfo> ccInfos = (ArrayList<CCInfo>) data
                            .getSerializableExtra("results");
                    String ccValue = "";
                    CCInfo ccInfo;
                    for (int i = 0, s = ccInfos.size(); i < s; i++) {
                        ccInfo = ccInfos.get(i);
                        if (ccInfo.isChecked()) {
                            if (ccValue.equals("")) {
                                ccValue = ccInfo.getCcId();
                            } else {
                                ccValue = ccValue + "," + ccInfo.getCcId();
                            }
                        }
                    }
                    Log.v("debugAutoFocus", "MovieActivity.data:" + ccValue);
                    handler.post(new ValueSet(ccValue, Input.From.PColorBit
                            .getValue(), (GlobeApplication) getApplication()));
                } else if (resultCode == RESULT_CANCELED) {
                    handler.post(new ValueSet("cancel", Input.From.PColorBit
                            .getValue(), (GlobeApplication) getApplication()));
                }
                break;
            case 10:
                // Selected results are joined with ","; close and cancel notify the script's
                // colour-bit callback with "0" and "1".
                if (resultCode == ColorBitActivity.RESULT_SELECT) {
                    data.getStringExtra("input_name");
                    @SuppressWarnings("unchecked")
                    ArrayList<String> results = (ArrayList<String>) data
                            .getSerializableExtra("results");
                    String colorBitValue = "", s;
                    for (int i = 0; i < results.size(); i++) {
                        s = results.get(i);
                        if (colorBitValue.equals("")) {
                            colorBitValue = s;
                        } else {
                            colorBitValue = colorBitValue + "," + s;
                        }
                    }
                    handler.post(new ValueSet(colorBitValue, Input.From.SColorBit
                            .getValue(), (GlobeApplication) getApplication()));
                } else if (resultCode == ColorBitActivity.RESULT_CLOSE) {
                    // 点击了关闭按钮关闭dialog
                    if (jsExecution != null) {
                        JSColorBit jsColorBit = jsExecution.jsColorBit;
                        if (jsColorBit != null) {
                            jsColorBit.closedCallBack("0");
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // 点击了取消按钮取消
                    if (jsExecution != null) {
                        JSColorBit jsColorBit = jsExecution.jsColorBit;
                        if (jsColorBit != null) {
                            jsColorBit.closedCallBack("1");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查对应程序是否存在
     * @param appName 程序包名
     * @return 是否已安装
     */
    public boolean checkApp(String appName){
        boolean flg = false;
        PackageManager manager = getPackageManager();
        // Scans every installed package; a package whose versionName is null does not count as
        // installed.
        List<PackageInfo> list = manager.getInstalledPackages(0);
        for(int i =0; i < list.size(); i++){
            PackageInfo pi = list.get(i);
            if(pi.versionName != null){
                if(appName.equals(pi.packageName)){
                    flg = true;
                    break;
                }
            }
        }
        return flg;
    }

}
