/*
 * Connects script-side AR requests to the Android AR screen. start posts message 1 to the
 * activity's arHander, whose handleMessage then launches ARSimpleActivity with a fresh ResultCall
 * and the controller's parameters in the extras and sets isStart. destroyAR clears that flag and
 * finishes the activity held in the application's arActivity field. The ARSimpleController must be
 * set before launching, calling back or setting a call marker, because each of those paths
 * dereferences it.
 */
package jp.co.cylano.ht.activity.io.hander;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Window;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.io.ARSimpleController;
import jp.co.cylano.ht.script.io.ResultCall;
import jp.pelveno.ar.arSample.ARSimpleActivity;
import jp.pelveno.ar.arSample.io.ARInterface;

public class ARHandler extends Handler implements ARInterface {
    ResultCall resultCall = null;
    ARSimpleController arSimpleController;
    String marker = "";
    boolean isStart = false;
    BaseActivity activity;

    public ARHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Only what 1 is acted on; any other message is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            openARSimple();
        }
    }

    /**
     * Sending a message instead of launching directly makes the launch run on the looper thread of
     * activity.arHander, whichever thread calls start.
     */
    @Override
    public void start() {
        Message message = new Message();
        message.what = 1;
        activity.arHander.sendMessage(message);
    }

    private void openARSimple() {
        Intent intent = new Intent();
        intent.setClass(activity, ARSimpleActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if an ARSimpleActivity is already in the task, the
        // activities above it are finished instead of a copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        // A new ResultCall is made for each launch and passed in the bundle under the key "AR".
        resultCall = new ResultCall();
        int widthPadding = 0;
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar.isShowing()) {
            widthPadding = supportActionBar.getHeight();
        }
        bundle.putSerializable("AR", resultCall);
        bundle.putSerializable("ARParam", arSimpleController.getParams());

        intent.putExtras(bundle);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The content view's top offset within its parent, passed to the AR screen as contentTop.
        int contentViewTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        intent.putExtra("contentTop", contentViewTop);
        isStart = true;
        activity.startActivity(intent);
    }

    public boolean isStart() {
        return isStart;
    }

    public void executeARCallback() {
        arSimpleController.arSimpleCallback();
    }

    public ARSimpleController getARSimpleController() {
        return arSimpleController;
    }

    public void setARSimpleController(ARSimpleController arSimpleController) {
        this.arSimpleController = arSimpleController;
    }

    @Override
    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setCallMarker(String marker) {
        arSimpleController.setCallMarker(marker);
    }

    /**
     * Nulling arActivity after finishing it means a second call only resets the flag and logs.
     */
    public void destroyAR() {
        isStart = false;
        Log.i("msg", "....关闭ARSimple.....");
        GlobeApplication app = (GlobeApplication) (activity.getApplication());
        if (app.arActivity != null) {
            app.arActivity.finish();
            app.arActivity = null;
        }
    }
}
