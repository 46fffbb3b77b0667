/*
 * Exposes a camera-scanner object to Rhino scripts. One method reads the device camera's preview
 * sizes directly, and the other methods act on the scan window through the PageUtils activity.
 * Scripts must build it with the PageUtils constructor, because the no-argument constructor leaves
 * pageUtils null and every window method then returns without effect. The frame size is saved to
 * the "setAddress" preferences under "zxing_dialog_size" instead of being applied at once. isShow
 * reports the same scanUtil.isScanning flag that close checks.
 */
package jp.co.cylano.ht.script.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.PageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class CameraScanner extends ScriptableObject {
    PageUtils pageUtils;

    @JSConstructor
    public CameraScanner(PageUtils pageUtils) {
        this.pageUtils = pageUtils;
    }

    public CameraScanner() {

    }

    /**
     * 获取该机器摄像头的分辨率
     */
    @JSFunction
    public String getSupportFrameSize() {
        // The camera is held only for this query and released in finally, so the scan window can
        // open it again afterwards.
        Camera camera = Camera.open();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                jsonObject = new JSONObject();
                jsonObject.put("width", size.width);
                jsonObject.put("height", size.height);
                jsonArray.put(jsonObject);
            }
            // The result is a JSON array string such as [{"width":640,"height":480}], with one
            // object per supported preview size; on a JSON error the camera is still released and
            // null is returned.
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            camera.release();
        }
        return null;
    }

    /**
     * 设置预览窗口的大小
     */
    @JSFunction
    public void setFrameSize(int width, int height) {
        if (pageUtils == null) return;
        if (pageUtils.activity == null) return;
        // Stored as text, e.g. width 640 and height 480 give "640x480".
        String size = width + "x" + height;
        SharedPreferences.Editor editor = pageUtils.activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit();
        editor.putString("zxing_dialog_size", size);
        editor.commit();
    }

    /**
     * 移动屏幕步长
     */
    @JSFunction
    public void setPosition(int x, int y) {
        if (pageUtils == null) return;
        if (pageUtils.activity == null) return;
        GlobeApplication globe = (GlobeApplication) pageUtils.activity.getApplication();
        // Script positions are 1-based: each is reduced by one and scaled by the application's
        // getBitmap and getClospan_height values, so x=3 with a factor of 40 moves by 80. Only the
        // x product is cast to int.
        pageUtils.activity.scanUtil.moveTrace((int) ((x -1) * (globe.getBitmap())), (y - 1) * (globe.getClospan_height()));
    }

    /**
     * 打开扫码窗口
     */
    @JSFunction
    public void show() {
        if (pageUtils == null) return;
        if (pageUtils.activity == null) return;
        pageUtils.activity.openCameraScanner();
    }

    /**
     * 关闭扫码窗口
     */
    @JSFunction
    public void close() {
        if (pageUtils == null) return;
        if (pageUtils.activity == null) return;
        // Only a running scan is closed, so calling close with no window open does nothing.
        if (pageUtils.activity.scanUtil.isScanning)
            pageUtils.activity.scanUtil.closeCaptureDialog();
    }

    /**
     * 检查扫码窗口是否存在
     */
    @JSFunction
    public Boolean isShow() {
        // The result is false whenever pageUtils or its activity is missing, so scripts can call
        // this at any time.
        Boolean flag = false;
        if (pageUtils == null) return flag;
        if (pageUtils.activity == null) return flag;
        if (pageUtils.activity.scanUtil.isScanning) return true;
        return flag;
    }

    @Override
    public String getClassName() {
        return "CameraScanner";
    }

}
