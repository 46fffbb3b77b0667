/*
 * Live camera screen for reading color codes. onCreate only reads the caller's extras and computes
 * screen sizes. initView, overriding ValidateActivity, wires the buttons, creates the MoviePreview
 * and hands it the two surfaces and the screen size. Detected codes collect in MoviePreview's
 * adapter. The select button stops the preview and returns that list with RESULT_OK (100), while
 * the back key returns RESULT_CANCELED; both paths carry input_name back unchanged. The menu
 * pauses the preview and opens OptionDialog.
 */
package com.selnenix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.ccsdk.CCDetail;
import com.selnenix.sdk.dialog.OptionDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 動画読み取りActivity
 *
 */
public class MovieActivity extends ValidateActivity implements View.OnClickListener{

    // プレビューの表示
    private MoviePreview moviePreview;

    // 保存、選択解除
    private Button select, clear;

    /**
     * Pixel sizes set in onCreate: imageHeight is the screen height minus a 200 dp bottom band,
     * and statusBarHeight is 0 when the reflective lookup fails.
     */
    int statusBarHeight, screenHeight, imageHeight, bottomHeight, titleHieght;

    /**
     * True while the preview runs; PreviewControlListener flips it on each toggle.
     */
    private boolean isStarted = true;

    /**
     * childView
     */
    ImageView imageView;

    /**
     * Public so that CCIdListAdapter can update the code count after each list change.
     */
    public TextView count;

    /**
     * Static, so one AnalyzeOption instance is shared by every MovieActivity in the process and
     * keeps its values between visits.
     */
    public static AnalyzeOption option = new AnalyzeOption();

    private Button openLight;

    private Camera.Parameters parameters;

    Handler handler = new Handler();

    /**
     * Torch state: false means the flash is off, so the first tap turns it on.
     */
    private boolean status = false;

    /**
     * Movie Result Type
     */
    public static final String RESULT_TAG = "results";

    /**
     * Input Name
     */
    public static final String INPUT_NAME_TAG = "input_name";

    /**
     * Focus Mode
     */
    public static final String FOCUS_MODE = "focus_mode";

    /**
     * Input image name parameter
     */
    String input_name;

    /**
     * Focus mode taken from the FOCUS_MODE extra, or null when the caller sent none.
     */
    public String focus_mode;

    /**
     * Inside this class this constant hides Activity.RESULT_OK, so setResult(RESULT_OK) here sends
     * 100, not -1. Callers must compare against MovieActivity.RESULT_OK.
     */
    public static final int RESULT_OK = 100;

    public static final int REQUEST_CODE = 9;

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Each extra is null when the starting Intent lacks it. input_name is returned unchanged
        // in both result paths.
        input_name = getIntent().getStringExtra(INPUT_NAME_TAG);
        focus_mode = getIntent().getStringExtra(FOCUS_MODE);
        statusBarHeight = getStatusBarHeight();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        bottomHeight = (int) Utils.dip2px(this, 200);

        // 计算截图高度
        imageHeight = screenHeight - bottomHeight;
        titleHieght = (int) Utils.dip2px(this, 50);

    }

    public MoviePreview getMoviePreview() {
        return moviePreview;
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int sbar = 0;
        try {
            // Looks up the status bar height through the framework's internal dimen class by
            // reflection. Any failure, such as the class or field being unavailable, returns 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds a resource ID, which getDimensionPixelSize turns into pixels for the
            // current display.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
            return sbar;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);
        // Clearing first keeps exactly one settings item, id 1, however often the menu is
        // prepared.
        menu.clear();
        MenuItem item = menu.add(0, 1, 0, "設定");
        item.setIcon(android.R.drawable.ic_menu_preferences);
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item lands here, so the preview is stopped before dialog 1, the OptionDialog,
        // is shown.
        moviePreview.stopPreview();
        showDialog(1);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        this.setContentView(R.layout.movie);

        select = (Button) findViewById(R.id.select);
        select.setOnClickListener(this);
        clear = (Button) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        // The flash listener below reads moviePreview.mCamera, which must hold an open camera by
        // the time the button is tapped.
        moviePreview = new MoviePreview();
        openLight = (Button) findViewById(R.id.flash_open);
        openLight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 首次点击打开flash
                if (!status) {
                    openLight.setText("フラッシュ オフ");
                    status = true;
                    // The current parameters are fetched and written back whole, so only the flash
                    // mode changes. The button label names the next action, so it reads off while
                    // the torch is on.
                    parameters = moviePreview.mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    moviePreview.mCamera.setParameters(parameters);
                } else {
                    status = false;
                    openLight.setText("フラッシュ オン");
                    parameters = moviePreview.mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    moviePreview.mCamera.setParameters(parameters);
                }
            }
        });

        SurfaceView cameraSurface = (SurfaceView) findViewById(R.id.cameraImageSurface);
        SVDraw drawSurface = (SVDraw) findViewById(R.id.imageSurface2);
        imageView = (ImageView) findViewById(R.id.imageView);
        count = (TextView) findViewById(R.id.count);
        // プレビュー画面の表示
        DisplayMetrics display = getResources().getDisplayMetrics();
        // MoviePreview receives both surfaces and the full display size in pixels, not the reduced
        // imageHeight.
        moviePreview.setSurfaceView(this, drawSurface, cameraSurface, display.widthPixels, display.heightPixels);
    }

    private class PreviewControlListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only a finger lift toggles, so one tap pauses or resumes the preview once. Returning
            // true consumes the whole gesture.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isStarted) {
                    moviePreview.stopPreview();
                } else {
                    moviePreview.startPreview();
                }
                isStarted = !isStarted;

            }
            return true;
        }
    }

    // ダイアログを生成。
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is left to the superclass, and id 1 builds an OptionDialog that stays open on
        // outside touches. Any other id gets null.
        if (id == 0) {
            return super.onCreateDialog(id);
        } else if (id == 1) {
            OptionDialog dialog = new OptionDialog(this);
            Dialog dlg = dialog.create();
            dlg.setCanceledOnTouchOutside(false);
            return dlg;
        }
        return null;
    }

    @Override
    public void onClick(View v) {

        if (v == select) {
            // 戻回调结果
            if (moviePreview.adapter != null) {
                // Nothing happens while the adapter is still null. The cast below holds only if
                // the adapter's backing list is an ArrayList, and CCInfo being Serializable lets
                // that list travel as an extra.
                moviePreview.stopPreview();
                List<CCInfo> list = moviePreview.adapter.getList();

                Intent intent = new Intent();
                intent.putExtra(RESULT_TAG, (ArrayList<CCInfo>) list);
                intent.putExtra(INPUT_NAME_TAG, input_name);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (v == clear) {
            // 选中数据清空
            moviePreview.adapter.clear();
            // The map is cleared along with the adapter, as the adapter's delete handler does for
            // single rows. ArrayAdapter.clear also triggers the overridden notifyDataSetChanged,
            // which resets the count label.
            moviePreview.checkedCcIdMap.clear();
        }
    }

    @Override
    public void onBackPressed() {
        moviePreview.stopPreview();

        Intent intent = new Intent();
        intent.putExtra(INPUT_NAME_TAG, input_name);
        // Unlike the select path, this sends the framework's RESULT_CANCELED (0), still with
        // input_name so the caller can tell which input was abandoned.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    public int dip2px(float paramFloat) {
        // Converts dp to pixels, adding 0.5 so that truncation rounds to the nearest pixel. For
        // example, 200 dp at density 1.5 gives 300.5, which becomes 300.
        return (int) (0.5F + paramFloat * getResources().getDisplayMetrics().density);
    }

    public void drawRect(final List<CCDetail> results, final int width, final int height) {

    }

    class DisappearThread implements Runnable {

        @Override
        public void run() {
        }
    }

}
