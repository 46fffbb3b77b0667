/*
 * Shows a floating camera window over an activity, decodes barcodes from its preview with ZXing
 * and hands each hit to a ResultCallBack. One shared instance is fetched with getIntance and given
 * an activity and callback with setActivityAndCallBack. showDialogCapture then inflates the layout
 * and adds it to the WindowManager. The surface callbacks drive the camera: surfaceCreated opens
 * it and sets rotation, while surfaceChanged picks a preview size, sizes the views and a centred
 * crop square, and starts preview. A focus loop asks for one frame after each autofocus, and
 * onPreviewFrame rotates, crops and decodes that frame. closeCaptureDialog, camera errors and
 * surface loss stop and release the camera.
 */
package jp.co.cylano.utils.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.PlanarYUVLuminanceSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.view.MoveCallBack;
import jp.co.cylano.ht.view.MoveView;
import jp.co.cylano.scan.nativescan.ZEBRA.C72ScanManager;

/**
 * Acts as the camera's focus, preview and error callback, the surface holder callback and the
 * MoveView drag callback, so every camera and window event arrives at this one instance.
 */
public class ZxingScanUtil implements Camera.AutoFocusCallback, Camera.PreviewCallback,
        SurfaceHolder.Callback, Camera.ErrorCallback, MoveCallBack {


    /**
     * 定义一个静态的对象util<br>
     * 注意：不是破坏单例对像，调用get的时候，如果该对像不存在就获取一个
     */
    private static ZxingScanUtil util;
    String TAG = "ZxingScanUtil";

    private Activity activity;

    private ResultCallBack resultCallBack;// 结果回调
    public WindowManager mWindowManager;
    protected Camera mCamera;// 照相机的Camera对象
    /**
     * Target preview size in pixels, where zero means unset. showDialogCapture fills it once from
     * the screen, and the singleton keeps it for later shows.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * Preview size actually chosen in surfaceChanged. It is reset to zero on each show so the
     * search starts over, and onError reuses it to reopen the camera.
     */
    private int tmpWidth = 0;
    private int tmpHeight = 0;
    /**
     * Created when the instance is first built, so getIntance must first run on a thread with a
     * Looper. It runs the focus loop and the failure alert.
     */
    public Handler handler = new Handler();// 接收回调的handler
    /**
     * True from startPreview until stopPreview. It blocks a second showDialogCapture and ends the
     * focus loop once preview stops.
     */
    public boolean isScanning = false;

    Rect captureRect = null;// 扫描线的位置

    private ImageButton close;
    RelativeLayout frame;
    SurfaceView surfaceView;// 照相机预览的界面
    ViewfinderView viewfinder;// 扫描线的位置
    WindowManager.LayoutParams layout_params_view;// 预览界面的layoutParams
    private MoveView move;
    /**
     * Set from the activity's orientation at each show. It decides whether frames are rotated and
     * whether width and height are swapped.
     */
    boolean isLandscope = false;

    /**
     * Window position for the next show. moveTrace updates it as the move view is dragged.
     */
    private int initX = 15;
    private int initY = 15;

    /**
     * Decode hints shared by every frame. They are refilled at each show so the point callback
     * targets the current viewfinder.
     */
    Map<DecodeHintType, Object> hints;


    private ZxingScanUtil() {
        hints = new HashMap<DecodeHintType, Object>();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ZxingScanUtil getIntance() {
        if (util == null) {
            util = new ZxingScanUtil();
        }
        return util;
    }


    /**
     * Must run before showDialogCapture. The activity supplies the window, orientation and
     * resources, and the callback receives every decoded result.
     */
    public void setActivityAndCallBack(Activity activity,
                                       ResultCallBack resultCallBack) {
        this.activity = activity;
        this.resultCallBack = resultCallBack;
    }

    @SuppressLint("InflateParams")
    public void showDialogCapture() {
        // Returns while a preview is running, so a running scan is not shown a second time.
        if (isScanning) {
            return;
        }


        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 如果是竖屏
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscope = false;// 不是横屏
        } else {// 横屏
            isLandscope = true;
        }

        // 主要的操作在这里
        frame = (RelativeLayout) LayoutInflater.from(activity).inflate(
                R.layout.scan_main2, null);
        // For a 1080x1920 portrait screen this gives 720 and 1280. Because the values stay on the
        // singleton, later shows reuse them.
        if (previewWidth == 0 || previewHeight == 0) {// 如果没有你自定义宽度或者高度，那么就自动加载最佳的宽度和高度
            previewWidth = metrics.widthPixels * 2 / 3;
            previewHeight = metrics.heightPixels * 2 / 3;

        }

        // Cleared so that surfaceChanged treats the size as not yet found and searches again.
        tmpHeight = 0;
        tmpWidth = 0;
        surfaceView = (SurfaceView) frame.findViewById(R.id.preview_view);
        viewfinder = (ViewfinderView) frame.findViewById(R.id.viewfinder_view);
        close = (ImageButton) frame.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCaptureDialog();
            }
        });

        // Passes the viewfinder's callback in the hints so the decoder can report found points to
        // it while decoding.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinder));
        hints.put(DecodeHintType.RETURN_CODABAR_START_END, new ViewfinderResultPointCallback(viewfinder));


        move = (MoveView) frame.findViewById(R.id.move);
        // Drag positions from the move view come back through moveTrace.
        move.setCallBack(this);
        SurfaceHolder holder = surfaceView.getHolder();
        // Opening the camera waits for surfaceCreated, since preview needs a live surface.
        holder.addCallback(this);

        // 父布局
        mWindowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int width = (previewWidth == 0) ? LayoutParams.WRAP_CONTENT
                : previewWidth;
        int height = (previewHeight == 0) ? LayoutParams.WRAP_CONTENT
                : previewHeight;
        // Portrait swaps the two sizes: with 720 and 1280 the window starts 1280 wide and 720
        // high. surfaceChanged later sets the inner views to the chosen preview size.
        int paramWidth = isLandscope ? width : height;
        int paramHeight = isLandscope ? height : width;
        // FLAG_NOT_FOCUSABLE keeps key input going to the activity behind the window.
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        layout_params_view = new LayoutParams(
                paramWidth, paramHeight, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layout_params_view.gravity = Gravity.TOP | Gravity.LEFT;

        // Places the window at the last dragged position, which is 15,15 on the first show.
        layout_params_view.x = initX;
        layout_params_view.y = initY;


        // 加载进去
        mWindowManager.addView(frame, layout_params_view);
    }

    /**
     * Error 100 is Camera.CAMERA_ERROR_SERVER_DIED. The camera is torn down and reopened with the
     * last chosen size, and if that fails the window is removed.
     */
    public void onError(int error, Camera camera) {
        if (error == 100) {// 照相机出错
            try {
                stopPreview();
                if (mCamera != null) {
                    mCamera.release();
                }
                // On the models matched by this name check, the scan manager is closed again
                // before Camera.open, because stopPreview has just reopened it.
                if (android.os.Build.MODEL.contains("C72") || android.os.Build.MODEL.contains("C71")) {
                    try {
                        C72ScanManager
                                .InitInstance(GlobeApplication.getGlobe()).close();
                    } catch (Exception e) {
                    }
                }
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(surfaceView.getHolder());
                mCamera.setErrorCallback(this);
                Camera.Parameters parameters = mCamera.getParameters();
                // Reuses tmpWidth and tmpHeight from the last surfaceChanged instead of searching
                // the supported sizes again.
                parameters.setPreviewSize(tmpWidth, tmpHeight);
                parameters.setPictureSize(tmpWidth, tmpHeight);
                mCamera.setParameters(parameters);
                PixelFormat pixelFormat = new PixelFormat();
                PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
                // Adds one frame buffer sized from the format's bits per pixel, as surfaceChanged
                // does.
                mCamera.addCallbackBuffer(new byte[tmpWidth * tmpHeight
                        * pixelFormat.bitsPerPixel / 8]);
                mCamera.setPreviewCallbackWithBuffer(this);
                startPreview();
                // Restarts the focus loop, which is what requests frames.
                handler.postDelayed(new FocusThread(mCamera), 500);
            } catch (Exception e) {
                // If recovery fails, the camera is released and nulled, the scan manager is
                // reopened on the matched models, and the floating window is removed.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                    if (android.os.Build.MODEL.contains("C72") || android.os.Build.MODEL.contains("C71")) {
                        try {
                            C72ScanManager.InitInstance(GlobeApplication.getGlobe()).open();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                if (frame != null && frame.getVisibility() == View.VISIBLE
                        && mWindowManager != null) {
                    mWindowManager.removeView(frame);
                }
            }

        }
    }

    // 当SurfaceView改变的时候，会判断当前的需要对Surface做的预览大小和图片大小。但是这部分可以根据情况自行改动
    @SuppressWarnings("deprecation")
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // Returns when surfaceCreated failed to open the camera.
        if (mCamera == null)
            return;
        // 调整界面大小
        mCamera.stopPreview();
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        // Looks first for a supported size exactly equal to the target.
        for (Camera.Size size : list) {
            if (size.width == previewWidth
                    && size.height == previewHeight) {
                tmpWidth = size.width;
                tmpHeight = size.height;
                break;
            }
        }

        if (tmpWidth == 0 || tmpHeight == 0) {// 如果上面没有找到合适的大小，那么就找小于你设定大小中最大的一个吧
            for (Camera.Size size : list) {
                // Keeps a size only if it fits the target and is at least as large as the current
                // pick in both sides. For a 720x1280 target with 640x480 then 320x240, 640x480 is
                // kept.
                if ((size.width <= previewWidth && size.height <= previewHeight)
                        && (tmpWidth <= size.width && tmpHeight <= size.height)) {
                    tmpWidth = size.width;
                    tmpHeight = size.height;
                }
            }
        }
        parameters.setPreviewSize(tmpWidth, tmpHeight);
        parameters.setPictureSize(tmpWidth, tmpHeight);
        try {
            // If this fails, setup continues with the size the camera keeps.
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            parameters = mCamera.getParameters();
            tmpWidth = parameters.getPreviewSize().width;
            tmpHeight = parameters.getPreviewSize().height;
        }

        // The crop square's side is two thirds of the shorter preview side, so 640x480 gives 320.
        int myCaptureWidth;
        if (tmpHeight > tmpWidth) {
            myCaptureWidth = tmpWidth * 2 / 3;
        } else {
            myCaptureWidth = tmpHeight * 2 / 3;
        }


        // In portrait the frame is rotated, so the crop is centred in an image tmpHeight wide and
        // tmpWidth high. For 640x480 it is left 80, top 160, right 400, bottom 480; landscape
        // gives 160, 80, 480, 400.
        if (!isLandscope) {
            captureRect = new Rect((tmpHeight - myCaptureWidth) / 2,
                    (tmpWidth - myCaptureWidth) / 2, tmpHeight
                    - (tmpHeight - myCaptureWidth) / 2, tmpWidth
                    - (tmpWidth - myCaptureWidth) / 2);
        } else {
            captureRect = new Rect((tmpWidth - myCaptureWidth) / 2,
                    (tmpHeight - myCaptureWidth) / 2,
                    (tmpWidth - myCaptureWidth) / 2 + myCaptureWidth,
                    tmpHeight - (tmpHeight - myCaptureWidth) / 2);

        }
        // 设置扫描线的位置，这里是为了能够实现横竖屏的切换，同时更改裁剪区域，背景，截取旋转0度的Y信息，和扫描线的位置等。
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        // The surface view takes the preview size, swapped in portrait, so one view pixel matches
        // one frame pixel and captureRect fits both the drawing and the crop.
        if (!isLandscope) {
            layoutParams.width = parameters.getPreviewSize().height;
            layoutParams.height = parameters.getPreviewSize().width;
        } else {
            layoutParams.width = parameters.getPreviewSize().width;
            layoutParams.height = parameters.getPreviewSize().height;
        }
        layout_params_view.width = layoutParams.width;
        layout_params_view.height = layoutParams.height;
        surfaceView.setLayoutParams(layoutParams);

        // 同时更改可移动块的大小，扫描区域的大小，这里是两个相同的布局
        move.setLayoutParams(layoutParams);
        // surfaceView, move and viewfinder now share this one LayoutParams object, so a later
        // change to it affects all three.
        viewfinder.setLayoutParams(layoutParams);

        viewfinder.setFrame(captureRect);
        // The close button is a fifth of the crop side, which is 64 pixels for a 320 side.
        layoutParams = (RelativeLayout.LayoutParams) close.getLayoutParams();
        layoutParams.width = captureRect.width() / 5;
        layoutParams.height = captureRect.width() / 5;
        close.setLayoutParams(layoutParams);
        // 启动camera的预览
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(mCamera.getParameters()
                .getPreviewFormat(), pixelFormat);
        // The buffer holds one full frame of width times height times bits per pixel over 8. For
        // example, 640x480 at 12 bits is 460800 bytes.
        byte[] byteArray = new byte[mCamera.getParameters().getPreviewSize().width
                * mCamera.getParameters().getPreviewSize().height
                * pixelFormat.bitsPerPixel / 8];
        mCamera.addCallbackBuffer(byteArray);
        mCamera.setPreviewCallbackWithBuffer(this);


        startPreview();

        // The first autofocus runs 500 ms after preview starts, and each focus result then asks
        // for one frame.
        handler.postDelayed(new FocusThread(mCamera), 500);


    }

    /**
     * Opens the camera once the surface exists, binds it to the surface and sets the display
     * rotation. Any failure releases the camera, closes the window and posts an alert.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On the matched models the scan manager is closed first, and every later release of
            // the camera reopens it.
            if (android.os.Build.MODEL.contains("C72") || android.os.Build.MODEL.contains("C71")) {
                try {
                    C72ScanManager.InitInstance(GlobeApplication.getGlobe()).close();
                } catch (Exception e) {
                }
            }
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(surfaceView.getHolder());
            int degrees = 0;
            // The rotation table depends on the SDK level. From 16 up, ROTATION_0 maps to 90
            // degrees and each quarter turn takes 90 off; below 16 the same steps start from 0.
            if (Build.VERSION.SDK_INT >= 16) {
                switch (activity.getWindowManager().getDefaultDisplay()
                        .getRotation()) {
                    case Surface.ROTATION_0:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 270;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 180;
                        break;
                    default:
                        degrees = 0;
                }
            } else {
                switch (activity.getWindowManager().getDefaultDisplay()
                        .getRotation()) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 270;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 90;
                        break;
                    default:
                        degrees = 0;
                }
            }
            System.out.println("Build.MODEL:" + Build.MODEL);


            // Per-model overrides: one model is fixed at 90, two are flipped by 180 so that 90
            // becomes 270, and one is fixed at 0.
            if (Build.MODEL.equals("ISW11SC")) {
                degrees = 90;
            } else if (Build.MODEL.contains("BHT-1700") || Build.MODEL.contains("BHT-1800")) {
                degrees = (degrees + 180) % 360;
            } else if (Build.MODEL.equals("RDK")) {
                degrees = 0;
            }
            mCamera.setDisplayOrientation(degrees);


            mCamera.setErrorCallback(this);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                if (android.os.Build.MODEL.contains("C72") || android.os.Build.MODEL.contains("C71")) {
                    try {
                        C72ScanManager
                                .InitInstance(GlobeApplication.getGlobe()).open();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            mCamera = null;
            closeCaptureDialog();
            // Posts the alert to the handler so it is built on the handler's thread after the
            // window has closed.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setMessage("Camera open faild!")
                            .setCancelable(false)
                            .setPositiveButton("Close",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    builder.show();
                }
            });

        }
    }

    /**
     * Only stops and releases the camera; the window stays until closeCaptureDialog.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {// 如果不空，说明照相机正常开启
            stopPreview();
        }
    }

    /**
     * Here we process every frame which coming from camera preview.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {

        // 查看是否正或者结束
        if (mCamera == null)
            return;
        // Reads the size from the camera on every frame, so it matches the buffer even when
        // setParameters fell back.
        int previewWidth1 = mCamera.getParameters().getPreviewSize().width;
        int previewHeight1 = mCamera.getParameters().getPreviewSize().height;
        byte[] rotatedData;
        // Portrait rotates only the luminance plane 90 degrees clockwise into an image
        // previewHeight1 wide. In a 640x480 frame, pixel x 0, y 0 goes to index 479, the end of
        // the first row.
        if (!isLandscope) {
            rotatedData = new byte[previewWidth1 * previewHeight1];
            for (int y = 0; y < previewHeight1; y++) {
                for (int x = 0; x < previewWidth1; x++) {
                    rotatedData[x * previewHeight1 + previewHeight1 - y - 1] = data[x
                            + y * previewWidth1];
                }
            }
        } else {// 不需要旋转
            // Landscape passes the raw buffer, and only its leading luminance bytes are read.
            rotatedData = data;
        }

        int width = captureRect.width();
        int height = captureRect.height();
        PlanarYUVLuminanceSource source;
        // Width and height are swapped in portrait to match the rotated layout, and the source
        // crops to captureRect.
        if (!isLandscope) {
            source = new PlanarYUVLuminanceSource(rotatedData, previewHeight1,
                    previewWidth1, captureRect.left, captureRect.top, width,
                    height);
        } else {
            source = new PlanarYUVLuminanceSource(rotatedData, previewWidth1,
                    previewHeight1, captureRect.left, captureRect.top, width,
                    height);
        }

        // Renders the greyscale crop before decoding, so the callback gets the image that was
        // scanned.
        Bitmap tmpBM = source.renderCroppedGreyscaleBitmap();
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

        Result r = null;
        // Uses a new reader for each frame. A frame with no code throws, which is caught and
        // printed, so the callback runs only on a result.
        MultiFormatReader multiformatreader = new MultiFormatReader();
        try {
            r = multiformatreader.decode(bitmap1, hints);
            if (null != r) {
                resultCallBack.handlerResult(r, tmpBM);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 自动对焦的回调方法
     */
    public void onAutoFocus(boolean success, Camera camera) {
        // Whether focus succeeded or not, asks for one more preview frame and schedules the next
        // focus in 1000 ms, so decoding runs about once per focus cycle.
        camera.setOneShotPreviewCallback(this);
        handler.postDelayed(new FocusThread(camera), 1000);//适当的回调
    }

    /**
     * 这个用来实现预览
     */
    private void startPreview() {
        // isScanning becomes true only once preview actually starts; showDialogCapture and the
        // focus loop both check it.
        if (mCamera != null) {
            mCamera.startPreview();
            isScanning = true;
        }

    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        // Clears the buffer and callback before stopping, then releases the camera and reopens the
        // scan manager on the matched models. Nulling mCamera makes onPreviewFrame and
        // surfaceChanged return early.
        if (mCamera != null) {
            mCamera.addCallbackBuffer(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            if (android.os.Build.MODEL.contains("C72") || android.os.Build.MODEL.contains("C71")) {
                try {
                    C72ScanManager
                            .InitInstance(GlobeApplication.getGlobe()).open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isScanning = false;
            mCamera = null;
        }
    }


    public void closeCaptureDialog() {
        try {
            // Acts only while the window is shown. stopPreview runs before removeView so the
            // camera is released first, and any exception is printed.
            if ((frame != null && frame.getVisibility() == View.VISIBLE && mWindowManager != null)) {
                stopPreview();
                mWindowManager.removeView(frame);
                Log.v(TAG, "closeCaptureDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the position for the next showDialogCapture; the open window does not move here.
     */
    public void moveTrace(int x, int y) {
        initX = x;
        initY = y;
    }


    /**
     * Runnable for the focus loop. It holds the camera it was posted with and skips focusing once
     * isScanning is false.
     */
    class FocusThread implements Runnable {
        Camera c;

        public FocusThread(Camera c) {
            this.c = c;
        }

        public void run() {
            if (isScanning) {
                try {
                    c.autoFocus(ZxingScanUtil.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Swaps the window's width and height and applies the swapped size to the three inner views
     * for use after a rotation.
     */
    public void reShowInConfigChange() {
        int width = layout_params_view.width;
        layout_params_view.width = layout_params_view.height;
        layout_params_view.height = width;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        layoutParams.width = layout_params_view.width;
        layoutParams.height = layout_params_view.height;
        surfaceView.setLayoutParams(layoutParams);
        move.setLayoutParams(layoutParams);
        viewfinder.setLayoutParams(layoutParams);
    }
}
