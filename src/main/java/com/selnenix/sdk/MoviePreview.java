/*
 * Runs the camera preview for the movie screen. surfaceCreated opens the camera, applies the
 * activity's focus mode when the camera supports it, and starts feeding frames to onPreviewFrame.
 * Each frame is analysed with CCSDK.AnalyzeYuvSimple using MovieActivity.option, and the areas
 * found are redrawn on the SVDraw overlay. Each CC-ID not seen before is recorded in
 * checkedCcIdMap and appended to the list adapter. setSurfaceView must run first, because it
 * supplies the activity, overlay and adapter that these callbacks use.
 */
package com.selnenix.sdk;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.selnenix.ccsdk.CCDetail;
import com.selnenix.ccsdk.CCSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera preview of MovieActivity: each frame is analysed with CCSDK, the areas found are
 * drawn on the SVDraw surface, and each new CC-ID is listed, checked.
 */
public class MoviePreview implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public Camera mCamera;

    public CCIdListAdapter adapter;

    /** The CC-IDs listed, with the area each was found in. */
    public Map<Long, CCDetail> checkedCcIdMap = new HashMap<Long, CCDetail>();

    private MovieActivity activity;

    private SVDraw drawSurface;

    public void setSurfaceView(MovieActivity activity, SVDraw drawSurface, SurfaceView cameraSurface, int width, int height) {
        this.activity = activity;
        this.drawSurface = drawSurface;
        adapter = new CCIdListAdapter(activity, R.layout.list_low, new ArrayList<CCInfo>());
        ListView list = (ListView) activity.findViewById(R.id.ccIdList);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        cameraSurface.getHolder().addCallback(this);
    }

    public void startPreview() {
        if (mCamera != null) {
            // The frame callback is set before the preview starts and cleared before it stops, so
            // no frame reaches onPreviewFrame outside a running preview.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none, in which case nothing is set up.
        mCamera = Camera.open();
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("MoviePreview", "setPreviewDisplay failed", e);
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFocusModes();
        // The focus mode is applied only when the camera lists it; otherwise the camera keeps its
        // default mode.
        if (modes != null && modes.contains(activity.focus_mode)) {
            params.setFocusMode(activity.focus_mode);
            mCamera.setParameters(params);
        }
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing the camera lets others use it, and nulling mCamera turns startPreview and
        // stopPreview into no-ops.
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on each frame, so the analysis and the overlay scaling both use the
        // current preview dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        List<CCDetail> found = CCSDK.AnalyzeYuvSimple(data, size.width, size.height,
                MovieActivity.option.getAnalizeLevel(), MovieActivity.option.getMaxCodeCount());
        drawSurface.drawCcDetails(found, size.width, size.height, MovieActivity.option.getThickness());
        for (CCDetail detail : found) {
            // The map keeps each CC-ID listed only once. Its row number is the map size after
            // insertion, so the third new ID is numbered 3. Later sightings of an ID keep its
            // first CCDetail.
            if (!checkedCcIdMap.containsKey(detail.ccId)) {
                checkedCcIdMap.put(detail.ccId, detail);
                CCInfo info = new CCInfo();
                info.setCcId(String.valueOf(detail.ccId));
                info.setNumber(String.valueOf(checkedCcIdMap.size()));
                info.setChecked(true);
                adapter.addItem(info);
            }
        }
    }
}
