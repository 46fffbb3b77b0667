/*
 * Shows a list of files inside a gray title bar. The list comes either from an item list the
 * server supplies or from a local directory. The four-argument constructor reads the app settings
 * and the download folder. loadView must then build the layout, either full screen or placed by
 * grid coordinates, before it fills mList, because scanning a local directory reads the current
 * directory from the title text. Row clicks go through FileOnclickListener to forward, which
 * reloads the page through SocketClient, sends a partial request, opens a local file or rescans a
 * local directory. Tapping a server file opens a properties screen, and onActivityResult then
 * downloads or opens the chosen file.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cylano.entity.FileBrowseEntity;
import jp.co.cylano.entity.ItemEntity;
import jp.co.cylano.ht.activity.adapter.FileBrosewerAdapter;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.FileBrowserDown;
import jp.co.cylano.ht.activity.io.RequestPartData;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.BrowserPropertiesActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.StaticValues;
import jp.co.cylano.utils.Tools;

/**
 * A list view that works as one HtView. Only the four-argument constructor sets the context,
 * entity and application fields, so the other constructors leave it unable to run loadView.
 */
public class FileBrosewer extends ListView implements HtView {

    protected Context htContext;
    /**
     * Describes this browser: its location (1 server, 2 local), its style (1 full screen, 2 placed
     * in the page), its title, its URL, its size code, its grid position and its colors.
     */
    private FileBrowseEntity fbe;

    /**
     * Each FileBrosewer keeps its own list. Its click listeners index these rows by position.
     */
    private List<Map<String, Object>> mList;

    /**
     * The inflated title bar. searchFiles, onActivityResult and forward read the current path from
     * its title text, so it must exist before any of them runs.
     */
    RelativeLayout relativeLayout;
    TextView title;
    private ProgressDialog browseDialog;

    GlobeApplication globe;
    /**
     * The download folder, always ending in "/", so that path + fileName forms a full file path.
     */
    String path;
    private String code;

    private float fontSize;
    /**
     * Pixel width of one grid column. It turns the entity's x, width and adjustx values into
     * pixels.
     */
    private float bitmap;
    private int screenWidth;
    /**
     * Icon size selector: 1 gives the 35 variants, 2 gives 30, 3 gives 27, 4 gives 25, and any
     * other value falls back to 35.
     */
    private int xmlBitmap;
    private int mode;

    /**
     * The name or path that searchFiles and forward resolve next. How it is read depends on the
     * static status flag.
     */
    private String clickItemName;
    /**
     * The local directory shown at present, with a trailing "/". forward joins it with
     * clickItemName to test whether the target is a file.
     */
    private String currentPath;
    RequestPartData requestPartData = null;
    /**
     * Once set, the back button stops sending the server partial request. Only setmBackImageFlag
     * clears it again.
     */
    private boolean mBackImageFlag = false;
    /**
     * true while a partial request started by forward or by the back button is running. A second
     * request is refused until setCommit(false) is called.
     */
    boolean commit = false;
    int mRowHeight = 0;
    /**
     * The entity's size code, copied in the constructor. getFileBrowseTitleHeight uses it.
     */
    int size = 0;
    /**
     * This is static. true means clickItemName holds a full path; false means it holds
     * a name relative to the directory shown in the title.
     */
    private static boolean status;

    /**
     * Property labels from browser_properties. They are passed to the properties screen on every
     * file click.
     */
    String[] properties;

    public FileBrosewer(Context context) {
        super(context);
    }

    public FileBrosewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileBrosewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the font size, column width, code and row height from GlobeApplication. The context
     * must be a BaseActivity, because the code casts it to one. The download folder comes from the
     * "file_download" preference and defaults to the external storage root plus "/htClient/".
     */
    public FileBrosewer(Context context, FileBrowseEntity p_fileBrowse) {
        super(context);
        htContext = context;
        this.fbe = p_fileBrowse;
        this.size = fbe.getSize();

        globe = (GlobeApplication) ((BaseActivity) htContext).getApplication();
        fontSize = globe.getFontSize();
        bitmap = globe.getBitmap();
        code = globe.getCode();
        screenWidth = ((BaseActivity) htContext).getWindowManager().getDefaultDisplay().getWidth();
        mRowHeight = globe.getClospan_height();

        SharedPreferences sharedPreferences = htContext.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        path = sharedPreferences.getString(
                "file_download", Environment.getExternalStorageDirectory().getPath() + "/htClient/");
        // Adds a missing trailing slash. Without it, path + fileName would join the folder and
        // file name with no separator.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
    }

    public List<Map<String, Object>> getmList() {
        return mList;
    }

    public void setmList(List<Map<String, Object>> p_mList) {
        mList = p_mList;
    }

    public Context getHtContext() {
        return htContext;
    }

    public void setHtContext(Context p_htContext) {
        htContext = p_htContext;
    }

    /**
     * Style 2 builds the placed layout and style 1 builds the full-screen layout; any other style
     * builds no title bar. The layout is built first because getLocalData → searchFiles reads the
     * title view that it creates. After that, mList is filled and wrapped in a new adapter.
     */
    public void loadView(RelativeLayout p_rl, int p_xmlBitmap) {
        this.xmlBitmap = p_xmlBitmap;
        mode = fbe.getStyle();

        properties = htContext.getResources().getStringArray(jp.co.cylano.ht.activity.logicactivity.R.array.browser_properties);
        if (mode == 2) {
            this.loadViewForUnFullScreen(p_rl);
        } else if (mode == 1) {
            this.loadViewForFullScreen(p_rl);
        }
        /*
         * 触摸timer归零处理 
         */
        this.setOnTouchListener(new OnTouchListener() {
            // Resets the auto power-off timer on every touch. It returns false so that the list
            // still gets the event for scrolling and clicks.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                globe.setmAutoPowerOffStartTime(System.currentTimeMillis());
                return false;
            }
        });
        if (2 == this.getFileBrowseEntity().getLocation()) {
            mList = getLocalData();
        } else {
            mList = getRemoteData(fbe);
        }
        // A local scan that finds no directory leaves mList unset on the first load. In that case
        // an empty list is used so the adapter has rows to show.
        if ((2 == this.getFileBrowseEntity().getLocation()) && mList == null) {
            mList = new ArrayList<Map<String, Object>>();
        }
        FileBrosewerAdapter fba = new FileBrosewerAdapter(htContext, mList, code, globe.getClospan_height(), fbe.getSize());
        this.setAdapter(fba);
    }

    /**
     * Places the title bar and the list in a vertical LinearLayout that fills p_rl. The title bar
     * is one title height tall, and the list takes the rest.
     */
    public void loadViewForFullScreen(RelativeLayout p_rl) {
        LinearLayout mln2 = new LinearLayout(htContext);
        mln2.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams mPl2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        LayoutInflater mInflater = LayoutInflater.from(htContext);

        relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.file_browse_title, null);

        title = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
        title.setText(fbe.getTitle());
        title.setTextSize(this.getFontSize(fbe.getSize()));

        ImageView backImage = (ImageView) relativeLayout.findViewById(R.id.fileBrowse_title_image);
        this.addBar(relativeLayout, backImage);
        backImage.setOnClickListener(new OnClickListener() {

            // If the title shows the entity's own root title, the whole page is reloaded from
            // fbe.getUrl(). Otherwise the parent path is derived and passed to forward as a full
            // path (status true).
            @Override
            public void onClick(View v) {
                title = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
                String mUrl = fbe.getTitle();
                String currentUrl = title.getText().toString();
                if (!mUrl.endsWith("/")) {
                    mUrl = mUrl + "/";
                }
                if (!currentUrl.endsWith("/")) {
                    currentUrl = currentUrl + "/";
                }
                if (currentUrl.equals(mUrl)) {
                    String url = fbe.getUrl();
                    SocketClient.getInstall().setRequestParam(url, false);
                    ((ActivityDataMethodImpl) htContext).getData();
                } else {
                    // Drops the trailing slash and one more character, then cuts at the last "/".
                    // For example, "/a/bb/cc/" becomes "/a/bb/c" and then "/a/bb".
                    String cUrl = currentUrl.substring(0, currentUrl.length() - 2);
                    cUrl = cUrl.substring(0, cUrl.lastIndexOf("/"));
                    FileBrosewer.this.clickItemName = cUrl;
                    status = true;
                    forward(null);
                }
            }
        });

        relativeLayout.setBackgroundColor(Color.GRAY);

        mln2.addView(relativeLayout, new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                this.getFileBrowseTitleHeight()));
        this.setOnItemClickListener(new FileOnclickListener());
        mln2.addView(this);
        p_rl.addView(mln2, mPl2);
    }

    /**
     * ファイル下载或者查看
     * 
     * @param whichButton
     *            列表位置
     * @param type
     *            1:下载并且打开 2:仅下载
     */
    public void onActivityResult(int whichButton, int type) {
        // whichButton is an index into mList, and the title bar must already be built.
        String fileName = ((ItemEntity) mList.get(whichButton).get("name")).getName();
        title = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
        String titleneirong = "";
        if (fbe.getLocation() == 1) {
            titleneirong = title.getText().toString();
        } else {
            titleneirong = path;
        }
        if (!titleneirong.endsWith("/")) {
            titleneirong = titleneirong + "/";
        }
        if (!titleneirong.startsWith("/")) {
            titleneirong = "/" + titleneirong;
        }
        // Refuses any file name whose resolved path falls outside the download folder, for example
        // "../x", and shows the error dialog instead.
        if (!isInsideDownloadFolder(new File(path + fileName))) {
            warnAlert(-1);
            return;
        }
        if (type == 1) { // 下载并且打开
            File file = new File(path + fileName);
            if (!file.exists()) {
                SocketClient.getInstall().getClient().cachePage(1);
                downLoad(titleneirong + fileName, path + fileName, true);
            } else {
                Intent intent = getIntent(path + fileName);
                try {
                    ((ActivityDataMethodImpl) htContext).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(htContext, htContext.getResources().getString(R.string.open_file_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (type == 2) { // 仅下载
            SocketClient.getInstall().getClient().cachePage(1);
            downLoad(titleneirong + fileName, path + fileName, false);
        }
    }

    /**
     * Compares canonical paths, so "." and ".." are resolved first. The separator is appended to
     * the base so that a sibling such as "/sd/htClientX/a" does not match the base
     * "/sd/htClient/". An IOException counts as outside.
     */
    private boolean isInsideDownloadFolder(File file) {
        try {
            String base = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 处理所选词条(目录或文件)
     * 
     * @param itemEntity
     *            所选词条, 本地时可为null
     */
    public void forward(ItemEntity itemEntity) {
        int mLocation = fbe.getLocation();
        switch (mLocation) {
        case 1: // 服务器
            String itemName = itemEntity.getName();
            String m_url = fbe.getTitle();
            if (!m_url.endsWith("/") && !itemName.startsWith("/")) {
                m_url = "/" + m_url;
            }
            if (fbe.getLocation() == 2) {
                File file = new File(m_url + itemName);
                if (!file.exists()) {
                    warnAlert(-2);
                    return;
                }
            } else if (itemEntity.getType() == 1) {
                if (fbe.getStyle() == 1) { // 全画面模式
                    SocketClient.getInstall().setRequestParam(itemEntity.getUrl(), false);
                    ((ActivityDataMethodImpl) htContext).getData();
                } else if (fbe.getStyle() == 2) { // 非全画面模式
                    // Ignores clicks while a partial request is running, so only one request runs
                    // at a time.
                    if (commit) {
                        return;
                    }
                    commit = true;
                    String url = itemEntity.getUrl();
                    requestPartData = new RequestPartData(globe.getActivity(), relativeLayout, this);
                    requestPartData.getData(url, globe.getActivity());
                }
            }
            break;
        case 2: // 本地
            // For a row click, clickItemName holds a relative name, so this tests a file inside
            // the current directory.
            if (new File(currentPath + clickItemName).isFile()) {
                Intent intent = getIntent(currentPath + clickItemName);
                if (intent != null) {
                    try {
                        ((ActivityDataMethodImpl) htContext).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(htContext, htContext.getResources().getString(R.string.open_file_error),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // searchFiles replaces mList, so a new adapter is built around the new list.
                // Keeping the old adapter would leave it showing the old rows.
                searchFiles();
                FileBrosewerAdapter fba = new FileBrosewerAdapter(htContext, mList, code, globe.getClospan_height(),
                        fbe.getSize());
                this.setAdapter(fba);
                fba.notifyDataSetChanged();
                TextView title = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
                title.setText(currentPath);
            }
            break;
        default:
        }
    }

    public boolean isCommit() {
        return commit;
    }

    public void setCommit(boolean commit) {
        this.commit = commit;
    }

    /**
     * Builds the same title bar and list, sized by getFileBrosewerWidth and getFileBrowseHeight
     * and placed by the entity's grid x and y plus a fine offset.
     */
    public void loadViewForUnFullScreen(RelativeLayout p_rl) {
        LinearLayout mln2 = new LinearLayout(htContext);
        mln2.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams mPl2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        LayoutInflater mInflater = LayoutInflater.from(htContext);
        relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.file_browse_title, null);

        title = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
        title.setSingleLine(true);
        title.setText(fbe.getTitle());
        title.setTextSize(this.getFontSize(fbe.getSize()));

        ImageView backImage = (ImageView) relativeLayout.findViewById(R.id.fileBrowse_title_image);
        this.addBar(relativeLayout, backImage);
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String currentUrl = title.getText().toString();
                String mUrl = fbe.getTitle();
                if (!mUrl.endsWith("/")) {
                    mUrl = mUrl + "/";
                }
                if (!currentUrl.endsWith("/")) {
                    currentUrl = currentUrl + "/";
                }
                // A local placed browser moves up one directory, or reloads the page from
                // fbe.getUrl() when it is already at its root. Other browsers send one partial
                // request for the back URL. That request is skipped when the flag is set, when the
                // URL is empty or when a request is already running.
                if (fbe.getLocation() == 2 && fbe.getStyle() == 2) {
                    if (currentUrl.equalsIgnoreCase(mUrl)) {
                        String url = fbe.getUrl();
                        SocketClient.getInstall().setRequestParam(url, false);
                        ((ActivityDataMethodImpl) htContext).getData();
                        return;
                    } else {
                        String cUrl = currentUrl.substring(0, currentUrl.length() - 2);
                        cUrl = cUrl.substring(0, cUrl.lastIndexOf("/"));
                        FileBrosewer.this.clickItemName = cUrl;
                        status = true;
                        forward(null);
                    }
                } else {
                    if (mBackImageFlag) {
                        return;
                    }
                    // 点击【返回按钮】
                    String url = fbe.getUrl();
                    // 判断【返回按钮url】的合法性
                    if (url == null || "".equals(url)) {
                        return;
                    }

                    if (commit) {
                        return;
                    }
                    commit = true;

                    requestPartData = new RequestPartData(htContext, relativeLayout, getFileBrosewer());
                    // 发送【局部通信】请求
                    requestPartData.getData(url, htContext);
                }
                // Reached after going up locally or after starting the request. The early returns
                // above leave the flag unchanged.
                mBackImageFlag = true;
            }
        });

        relativeLayout.setBackgroundColor(Color.GRAY);

        mln2.addView(relativeLayout, new RelativeLayout.LayoutParams(
                this.getFileBrosewerWidth(),
                this.getFileBrowseTitleHeight()));
        mln2.addView(this);
        float adjustx = this.getFileBrowseEntity().getAdjustx();
        float adjusty = this.getFileBrowseEntity().getAdjusty();
        // A negative offset is turned into abs - 128, and the result is then divided by 10. For
        // example, -133 becomes 5 and then 0.5 of a column or row.
        if (adjustx < 0) {
            adjustx = Math.abs(adjustx) - 128;
        }
        if (adjusty < 0) {
            adjusty = Math.abs(adjusty) - 128;
        }
        adjustx = adjustx / 10;
        adjusty = adjusty / 10;

        int xcorrd = this.getXcorrd() - 1;
        // For example, x 3, bitmap 12 and adjustx 0.5 give 24 + 6 = 30 pixels. Each part is
        // truncated to int on its own.
        mPl2.leftMargin = (int) (xcorrd * bitmap + (int) (adjustx * bitmap));
        mPl2.topMargin = (this.getYcorrd() - 1) * globe.getClospan_height() + (int) (adjusty * globe.getClospan_height());
        mPl2.width = this.getFileBrosewerWidth();
        mPl2.height = this.getFileBrowseHeight();

        p_rl.addView(mln2, mPl2);
        this.setOnItemClickListener(new FileOnclickListener());
    }

    /**
     * 获取服务器的ファイル目录结构信息
     */
    public List<Map<String, Object>> getRemoteData(FileBrowseEntity entity) {
        // Also replaces mList. An absent or empty item list yields an empty list.
        mList = new ArrayList<Map<String, Object>>();
        ItemEntity item = null;
        List<ItemEntity> itemList = entity.getItemList();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                item = itemList.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                if (item.getType() == 1) {
                    // Directory icons use the same xmlBitmap size table as setFileIcon.
                    switch (xmlBitmap) {
                    case 1:
                        map.put("image", R.drawable.dir35);
                        break;
                    case 4:
                        map.put("image", R.drawable.dir25);
                        break;
                    case 3:
                        map.put("image", R.drawable.dir27);
                        break;
                    case 2:
                        map.put("image", R.drawable.dir30);
                        break;
                    default:
                        map.put("image", R.drawable.dir35);
                        break;
                    }
                } else {
                    String name = item.getName();
                    this.setFileIcon(name, map);
                }
                /*
                 * 仅当词条颜色为null时、继承父类颜色设定 
                 */
                if (item.getBgcolor() == null) {
                    item.setBgcolor(entity.getBgcolor());
                }
                if (item.getFgcolor() == null) {
                    item.setFgcolor(entity.getFgcolor());
                }
                map.put("name", item);
                mList.add(map);
            }
        }
        return mList;
    }

    /**
     * 获取本地目录文件列表
     */
    private List<Map<String, Object>> getLocalData() {
        clickItemName = fbe.getTitle();
        status = true;
        searchFiles();

        return mList;
    }

    public int getStyle() {
        return fbe.getStyle();
    }

    @Override
    public int getXcorrd() {
        return fbe.getX();
    }

    @Override
    public int getYcorrd() {
        return fbe.getY();
    }

    /**
     * The fine offsets come from the entity's adjustx and adjusty in loadViewForUnFullScreen
     * instead.
     */
    @Deprecated
    @Override
    public int getAdjustX() {
        return 0;
    }

    @Deprecated
    @Override
    public int getAdjustY() {
        return 0;
    }

    /**
     * 根据ファイル路径+文件名获取当前的Intent
     */
    public Intent getIntent(String fileNames) {
        return Tools.getToolsInstall().getIntent(fileNames);
    }

    public ProgressDialog getBrowseDialog() {
        return browseDialog;
    }

    public void setBrowseDialog(ProgressDialog browseDialog) {
        this.browseDialog = browseDialog;
    }

    /**
     * 下载ファイル
     * 
     * @param urlFileName
     * @param savePath
     * @param isOpen
     */
    public int downLoad(final String urlFileName, final String savePath, final boolean isOpen) {
        new Thread() {

            @Override
            public void run() {
                new FileBrowserDown(htContext, urlFileName, savePath, isOpen).run();
            }
        }.start();
        return 0;
    }

    /**
     * -1 shows an error with the download-failed message, 0 shows a completion dialog, -2 shows an
     * error saying the file does not exist, and any other code shows nothing. Every button only
     * closes the dialog.
     */
    public void warnAlert(int errorInt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(htContext);
        switch (errorInt) {
        case -1:
            builder.setTitle(R.string.browser_alert_error);
            builder.setNeutralButton(R.string.browser_alert_button_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(R.string.file_message_down_failed);
            builder.show();
            break;
        case 0:
            builder.setTitle(R.string.browser_alert_complete);
            builder.setNeutralButton(R.string.browser_alert_button_complete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            break;
        case -2:
            builder.setTitle(R.string.browser_alert_error);
            builder.setNeutralButton(R.string.browser_alert_button_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(R.string.file_message_upload_filenotexist);
            builder.show();
            break;
        default:
            break;
        }
    }

    /**
     * 扫描文件目录结构信息
     */
    private void searchFiles() {
        if (clickItemName == null) {
            return;
        }
        // Adds a trailing slash, so that a directory's nextUrl ends with "/" and currentPath +
        // name works later.
        if (!clickItemName.endsWith("/")) {
            clickItemName = clickItemName + "/";
        }
        List<String> dirs = new ArrayList<String>();
        List<String> files2 = new ArrayList<String>();

        TextView title = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
        String mUrl = title.getText().toString();
        if (!mUrl.endsWith("/")) {
            mUrl = mUrl + "/";
        }
        String nextUrl = "";
        if (status) { // clickItemName为完整路径
            nextUrl = clickItemName;
        } else {
            nextUrl = mUrl + clickItemName;
        }
        File file = new File(nextUrl);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            currentPath = mUrl;
        } else { // ディレクトリ
            currentPath = nextUrl;
            String dir_image = "";
            String file2_image = "";
            Map<String, Object> map = null;
            mList = new ArrayList<Map<String, Object>>();
            File[] files = file.listFiles();
            // listFiles returns null if the directory cannot be listed. The list then stays empty
            // instead of failing.
            if (files != null) {
                for (File file2 : files) {
                    if (file2.canRead()) {
                        if (file2.isDirectory()) {
                            dirs.add(file2.getName());
                        } else {
                            files2.add(file2.getName());
                        }
                    }
                }
            }
            for (int i = 0; i < dirs.size(); i++) {
                map = new HashMap<String, Object>();
                dir_image = dirs.get(i);
                ItemEntity item = new ItemEntity();
                item.setType(1);
                item.setName(dir_image);
                item.setSize(fbe.getSize());
                item.setBgcolor(fbe.getBgcolor());
                item.setFgcolor(fbe.getFgcolor());
                switch (xmlBitmap) {
                case 1:
                    map.put("image", R.drawable.dir35);
                    break;
                case 4:
                    map.put("image", R.drawable.dir25);
                    break;
                case 3:
                    map.put("image", R.drawable.dir27);
                    break;
                case 2:
                    map.put("image", R.drawable.dir30);
                    break;
                default:
                    map.put("image", R.drawable.dir35);
                    break;
                }
                map.put("name", item);
                mList.add(map);
            }
            for (int j = 0; j < files2.size(); j++) {
                map = new HashMap<String, Object>();
                file2_image = files2.get(j);
                ItemEntity item = new ItemEntity();
                item.setType(2);
                item.setName(file2_image);
                item.setSize(fbe.getSize());
                item.setBgcolor(fbe.getBgcolor());
                item.setFgcolor(fbe.getFgcolor());
                this.setFileIcon(file2_image, map);
                map.put("name", item);
                mList.add(map);
            }

        }
    }

    /**
     * ブラウザのTITLEバー位置の【返回按钮】を設定
     */
    private void addBar(RelativeLayout htRelativeLayout, ImageView btn) {
        if (fbe.getLocation() != 2) {
            ImageView view = (ImageView) htRelativeLayout.findViewById(R.id.fileBrowse_title_bar);
            htRelativeLayout.removeView(view);
        } else {
            RelativeLayout.LayoutParams mPl = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            mPl.rightMargin = 35;
            htRelativeLayout.removeView(btn);
            htRelativeLayout.addView(btn, mPl);
            ImageView bar = (ImageView) htRelativeLayout.findViewById(R.id.fileBrowse_title_bar);
            listenerImageBar(bar);
        }
    }

    private void listenerImageBar(ImageView btn) {
        final String local_url = fbe.getUrl();
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SocketClient.getInstall().setRequestParam(local_url, false);
                ((ActivityDataMethodImpl) htContext).getData();
            }
        });
    }

    /**
     * Matches the final extension without regard to case. txt, doc, docx and pdf all get the text
     * icons, common image types get the image icons, and anything else (including a null name)
     * gets the unknown icons. Each icon comes in the size that xmlBitmap selects.
     */
    private void setFileIcon(String fileName, Map<String, Object> map) {
        int m25 = R.drawable.text25;
        int m27 = R.drawable.text27;
        int m30 = R.drawable.text30;
        int m35 = R.drawable.text35;
        if (fileName != null
                && fileName.matches("^.*?\\.([t,T][x,X][t,T])$")) {
            switch (xmlBitmap) {
            case 1:
                map.put("image", m35);
                break;
            case 4:
                map.put("image", m25);
                break;
            case 3:
                map.put("image", m27);
                break;
            case 2:
                map.put("image", m30);
                break;
            default:
                map.put("image", m35);
                break;
            }
        } else if (fileName != null
                && fileName.matches("^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$")) {
            switch (xmlBitmap) {
            case 1:
                map.put("image", R.drawable.image35);
                break;
            case 4:
                map.put("image", R.drawable.image25);
                break;
            case 3:
                map.put("image", R.drawable.image27);
                break;
            case 2:
                map.put("image", R.drawable.image30);
                break;
            default:
                map.put("image", R.drawable.image35);
                break;
            }
        } else if (fileName != null
                && fileName.matches("^.*?\\.([d,D][o,O][c,C]|[d,D][o,O][c,C][x,X])$")) {
            switch (xmlBitmap) {
            case 1:
                map.put("image", m35);
                break;
            case 4:
                map.put("image", m25);
                break;
            case 3:
                map.put("image", m27);
                break;
            case 2:
                map.put("image", m30);
                break;
            default:
                map.put("image", m35);
                break;
            }
        } else if (fileName != null
                && fileName.matches("^.*?\\.([p,P][d,D][f,F])$")) {
            switch (xmlBitmap) {
            case 1:
                map.put("image", m35);
                break;
            case 4:
                map.put("image", m25);
                break;
            case 3:
                map.put("image", m27);
                break;
            case 2:
                map.put("image", m30);
                break;
            default:
                map.put("image", m35);
                break;
            }
        } else {
            switch (xmlBitmap) {
            case 1:
                map.put("image", R.drawable.unknow35);
                break;
            case 4:
                map.put("image", R.drawable.unknow25);
                break;
            case 3:
                map.put("image", R.drawable.unknow27);
                break;
            case 2:
                map.put("image", R.drawable.unknow30);
                break;
            default:
                map.put("image", R.drawable.unknow35);
                break;
            }
        }
    }

    public FileBrowseEntity getFileBrowseEntity() {
        return fbe;
    }

    /**
     * ファイル目录幅
     */
    public int getFileBrosewerWidth() {
        int width = fbe.getWidth();
        int mWidth = 0;
        //默认WIDTH情况
        if (width == 0) {
            mWidth = (int) (screenWidth - (fbe.getX() - 1) * bitmap);
        } else {
            mWidth = (int) (width * bitmap);
        }
        return mWidth;
    }

    /**
     * ファイル目录高度
     */
    public int getFileBrowseHeight() {
        int clospan_height = globe.getClospan_height();
        int hight = 0;
        switch (fbe.getSize()) { //文本块SIZE
        case 1:
            hight = clospan_height * fbe.getHight();
            break;
        case 2:
            // The cast truncates. For example, 3 rows × 25 × 1.5 = 112.5 becomes 112.
            hight = (int) (fbe.getHight() * clospan_height * 1.5);
            break;
        case 3:
        case 13:
        case 21:
            hight = fbe.getHight() * clospan_height * 2;
            break;
        case 4:
            hight = (int) (fbe.getHight() * clospan_height * 2.5);
            break;
        case 5:
        case 15:
            hight = fbe.getHight() * clospan_height * 3;
            break;
        case 6:
            hight = (int) (fbe.getHight() * clospan_height * 3.5);
            break;
        case 7:
        case 17:
            hight = fbe.getHight() * clospan_height * 4;
            break;
        case 8:
            hight = (int) (fbe.getHight() * clospan_height * 4.5);
            break;
        case 9:
        case 19:
            hight = fbe.getHight() * clospan_height * 5;
            break;
        case 10:
            hight = (int) (fbe.getHight() * clospan_height * 5.5);
            break;
        case 12:
            hight = (int) (fbe.getHight() * clospan_height * 1.5);
            break;
        case 14:
            hight = (int) (fbe.getHight() * clospan_height * 2.5);
            break;
        case 16:
            hight = (int) (fbe.getHight() * clospan_height * 3.5);
            break;
        case 18:
            hight = (int) (fbe.getHight() * clospan_height * 4.5);
            break;
        case 20:
            hight = (int) (fbe.getHight() * clospan_height * 5.5);
            break;
        case 22:
            hight = (int) (fbe.getHight() * clospan_height * 1.5 * 2);
            break;
        case 23:
            hight = fbe.getHight() * clospan_height * 2 * 2;
            break;
        case 24:
            hight = (int) (fbe.getHight() * clospan_height * 2.5 * 2);
            break;
        case 25:
            hight = fbe.getHight() * clospan_height * 3 * 2;
            break;
        case 26:
            hight = (int) (fbe.getHight() * clospan_height * 3.5 * 2);
            break;
        case 27:
            hight = fbe.getHight() * clospan_height * 4 * 2;
            break;
        case 28:
            hight = (int) (fbe.getHight() * clospan_height * 4.5 * 2);
            break;
        case 29:
            hight = fbe.getHight() * clospan_height * 5 * 2;
            break;
        case 30:
            hight = (int) (fbe.getHight() * clospan_height * 5.5 * 2);
            break;
        default:
            hight = clospan_height * fbe.getHight();
        }
        return hight;
    }

    /**
     * Uses the same size-code factors as getFileBrowseHeight, applied to the global font size. For
     * example, code 24 with font 10 gives 10 × 2.5 × 2 = 50.
     */
    public float getFontSize(int size) {
        float fontSize = globe.getFontSize();
        switch (size) {
        case 1: //文本块SIZE1
            return fontSize;
        case 2: //文本块SIZE2
            return fontSize * 1.5f;
        case 3: //文本块SIZE3
            return fontSize * 2.0f;
        case 4: //文本块SIZE4
            return fontSize * 2.5f;
        case 5: //文本块SIZE5
            return fontSize * 3.0f;
        case 6: //文本块SIZE6
            return fontSize * 3.5f;
        case 7: //文本块SIZE7
            return fontSize * 4.0f;
        case 8: //文本块SIZE8
            return fontSize * 4.5f;
        case 9: //文本块SIZE9
            return fontSize * 5.0f;
        case 10: //文本块SIZE10
            return fontSize * 5.5f;

        case 12: //文本块SIZE2
            return fontSize * 1.5f;
        case 13: //文本块SIZE3
            return fontSize * 2.0f;
        case 14: //文本块SIZE4
            return fontSize * 2.5f;
        case 15: //文本块SIZE5
            return fontSize * 3.0f;
        case 16: //文本块SIZE6
            return fontSize * 3.5f;
        case 17: //文本块SIZE7
            return fontSize * 4.0f;
        case 18: //文本块SIZE8
            return fontSize * 4.5f;
        case 19: //文本块SIZE9
            return fontSize * 5.0f;
        case 20: //文本块SIZE10
            return fontSize * 5.5f;
            //垂直
        case 21: //文本块SIZE3
            return fontSize * 2.0f;
        case 22: //文本块SIZE2
            return fontSize * 1.5f * 2.0f;
        case 23: //文本块SIZE3
            return fontSize * 2.0f * 2.0f;
        case 24: //文本块SIZE4
            return fontSize * 2.5f * 2.0f;
        case 25: //文本块SIZE5
            return fontSize * 3.0f * 2.0f;
        case 26: //文本块SIZE6
            return fontSize * 3.5f * 2.0f;
        case 27: //文本块SIZE7
            return fontSize * 4.0f * 2.0f;
        case 28: //文本块SIZE8
            return fontSize * 4.5f * 2.0f;
        case 29: //文本块SIZE9
            return fontSize * 5.0f * 2.0f;
        case 30: //文本块SIZE10
            return fontSize * 5.5f * 2.0f;
            //默认SIZE
        default:
            return fontSize;
        }
    }

    public boolean ismBackImageFlag() {
        return mBackImageFlag;
    }

    public void setmBackImageFlag(boolean mBackImageFlag) {
        this.mBackImageFlag = mBackImageFlag;
    }

    /**
     * 默认 TITLE高度
     * mRowHeight 行高度
     */
    public int getFileBrowseTitleHeight() {

        int count = 1;
        int height = 0;

        switch (size) { //文本块SIZE
        case 1:
            return mRowHeight * count;
        case 2:
            height = (int) (mRowHeight * count * 1.5);
            break;
        case 3:
        case 13:
        case 21:
            height = mRowHeight * count * 2;
            break;
        case 4:
            height = (int) (mRowHeight * count * 2.5);
            break;
        case 5:
        case 15:
            height = mRowHeight * count * 3;
            break;
        case 6:
            height = (int) (mRowHeight * count * 3.5);
            break;
        case 7:
        case 17:
            height = mRowHeight * count * 4;
            break;
        case 8:
            height = (int) (mRowHeight * count * 4.5);
            break;
        case 9:
        case 19:
            height = mRowHeight * count * 5;
            break;
        case 10:
            height = (int) (mRowHeight * count * 5.5);
            break;

        case 12:
            height = (int) (mRowHeight * count * 1.5);
            break;
        case 14:
            height = (int) (mRowHeight * count * 2.5);
            break;
        case 16:
            height = (int) (mRowHeight * count * 3.5);
            break;
        case 18:
            height = (int) (mRowHeight * count * 4.5);
            break;
        case 20:
            height = (int) (mRowHeight * count * 5.5);
            break;
        case 22:
            height = (int) (mRowHeight * count * 1.5 * 2.0);
            break;
        case 23:
            height = mRowHeight * count * 2 * 2;
            break;
        case 24:
            height = (int) (mRowHeight * count * 2.5 * 2.0);
            break;
        case 25:
            height = mRowHeight * count * 3 * 2;
            break;
        case 26:
            height = (int) (mRowHeight * count * 3.5 * 2.0);
            break;
        case 27:
            height = mRowHeight * count * 4 * 2;
            break;
        case 28:
            height = (int) (mRowHeight * count * 4.5 * 2.0);
            break;
        case 29:
            height = mRowHeight * count * 5 * 2;
            break;
        case 30:
            height = (int) (mRowHeight * count * 5.5 * 2.0);
            break;
        default:
            //默认
            return mRowHeight * count;
        }
        return height;
    }

    /**
     * Server browsers, in either style, open the properties screen for a file row. The file name,
     * row position and property labels go in the bundle, and the result comes back under
     * BROWSER_REQUEST_CODE. For a directory row with a non-empty URL, they call forward instead.
     * Local browsers pass every row to forward with its name as a relative path.
     */
    public class FileOnclickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (fbe.getLocation() == 1 && fbe.getStyle() == 2) {
                ItemEntity iEntity = (ItemEntity) mList.get(position).get("name");
                String url = iEntity.getUrl();
                if (iEntity.getType() == 2) {
                    String name = iEntity.getName();
                    Intent intent = new Intent(htContext, BrowserPropertiesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", name);
                    bundle.putInt("position", position);
                    bundle.putStringArray("properties", properties);
                    intent.putExtras(bundle);
                    ((ActivityDataMethodImpl) htContext).startActivityForResult(intent, StaticValues.BROWSER_REQUEST_CODE);
                } else {
                    if (url != null && !"".equals(url)) {
                        FileBrosewer.this.clickItemName = iEntity.getName();
                        status = false;
                        forward(iEntity);
                    }
                }
            } else if (fbe.getLocation() == 1 && fbe.getStyle() == 1) {
                ItemEntity iEntity = (ItemEntity) mList.get(position).get("name");
                String url = iEntity.getUrl();
                if (iEntity.getType() == 2) {
                    String name = iEntity.getName();
                    Intent intent = new Intent(htContext, BrowserPropertiesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", name);
                    bundle.putInt("position", position);
                    bundle.putStringArray("properties", properties);
                    intent.putExtras(bundle);
                    ((ActivityDataMethodImpl) htContext).startActivityForResult(intent, StaticValues.BROWSER_REQUEST_CODE);
                } else {
                    if (url != null && !"".equals(url)) {
                        FileBrosewer.this.clickItemName = iEntity.getName();
                        status = false;
                        forward(iEntity);
                    }
                }
            } else {
                ItemEntity iEntity = (ItemEntity) mList.get(position).get("name");
                FileBrosewer.this.clickItemName = iEntity.getName();
                status = false;
                forward(iEntity);
            }
        }
    }

    /**
     * 长按监听后进入属性画面
     */
    public class FileOnLongClickListener implements OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            ItemEntity iEntity = (ItemEntity) mList.get(position).get("name");
            if (iEntity.getType() == 1 || fbe.getLocation() == 2) {
                return false;
            }
            String fileName = iEntity.getName();
            Intent intent = new Intent(htContext, BrowserPropertiesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fileName", fileName);
            bundle.putInt("position", position);
            bundle.putStringArray("properties", properties);
            intent.putExtras(bundle);
            ((Activity) htContext).startActivityForResult(intent, StaticValues.BROWSER_REQUEST_CODE);
            return true;
        }
    }

    public FileBrosewer getFileBrosewer() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

}
