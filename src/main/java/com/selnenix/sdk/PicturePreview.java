/*
 * A SurfaceView that opens the camera when its surface appears, shows the preview on it, and
 * releases the camera when the surface goes. takePicture captures a JPEG still, restarts the
 * preview, decodes the bytes to a Bitmap and passes it to setOriginalBitmap. setOriginalBitmap is
 * empty here, so a subclass must override it to use the picture.
 */
package com.selnenix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A camera preview that takes a still picture and hands it on through setOriginalBitmap.
 */
public class PicturePreview extends SurfaceView implements SurfaceHolder.Callback {

    public Camera mCamera;

    public PicturePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void takePicture() {
        if (mCamera != null) {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The preview stops after a picture is taken, so it is restarted before the
                    // bytes are decoded.
                    camera.startPreview();
                    // decodeByteArray returns null for undecodable data, so setOriginalBitmap can
                    // receive null.
                    setOriginalBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            });
        }
    }

    /**
     * Receives each picture taken.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = Camera.open();
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("PicturePreview", "setPreviewDisplay failed", e);
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling mCamera makes takePicture a no-op until the surface is created again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
