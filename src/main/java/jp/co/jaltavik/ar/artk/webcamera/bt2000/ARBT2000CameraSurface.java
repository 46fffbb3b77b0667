/*
 * Supplies a camera surface fixed to camera 0 that forces a 1280x720 preview, pushes vendor image
 * settings, and gives the native tracker a calibration file chosen for the current preview size.
 * The base class calls setCameraParameters first in surfaceChanged and then reads the preview size
 * back, so the size set here is the one that both supply methods look up. Vendor-only parameter
 * methods are reached by reflection through vendor and vendorInt, so on a device that lacks them
 * each step logs and is skipped. The calibration lookup reads an index asset, picks a file by
 * aspect ratio and size, and copies it into app storage for native code to open by path.
 */
package jp.co.jaltavik.ar.artk.webcamera.bt2000;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import jp.co.jaltavik.ar.artoolkit.Camera.CameraSurface;
import jp.co.jaltavik.ar.artoolkit.Util.CameraParameterManager;
import jp.co.jaltavik.ar.artoolkit.Util.UtilFile;

public class ARBT2000CameraSurface extends CameraSurface {

    private static final String TAG = "ARSimpleCameraSurface";
    private static final String cameraParameterFiles = "Data/camera_parameters.dat";

    public ARBT2000CameraSurface(Context context) {
        super(context);
    }

    public ARBT2000CameraSurface(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected String supplyCameraParameterPath() {
        // Reads the preview size the camera now reports, which is 1280x720 after
        // setCameraParameters if the device accepted it.
        Camera.Size size = camera.getParameters().getPreviewSize();

        CameraParameterManager cm = new CameraParameterManager(getContext(), cameraParameterFiles);
        String optinalFileName = cm.getOptinalCameraParameterFileName(size.width, size.height);
        File file = null;
        // An empty name means the index was missing, empty or had no usable entry; null is then
        // returned and the base class skips native video init.
        if (!optinalFileName.equals("")) {
            try { // Copy the calibration file to another location if the file exists in the assets.
                // A file already copied earlier is reused as it is; a failed copy leaves file
                // null, so null is returned.
                file = UtilFile.copyAssetToFile(getContext(), optinalFileName, getContext().getFilesDir().getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return file == null ? null : file.getAbsolutePath();
    }


    @Override
    protected String supplyCameraParameterPathPort() {
        // Portrait uses exactly the same lookup as landscape, so both orientations get the same
        // calibration file.
        Camera.Size size = camera.getParameters().getPreviewSize();

        CameraParameterManager cm = new CameraParameterManager(getContext(), cameraParameterFiles);
        String optinalFileName = cm.getOptinalCameraParameterFileName(size.width, size.height);
        File file = null;
        if (!optinalFileName.equals("")) {
            try { // Copy the calibration file to another location if the file exists in the assets.
                file = UtilFile.copyAssetToFile(getContext(), optinalFileName, getContext().getFilesDir().getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return file == null ? null : file.getAbsolutePath();
    }

    private ARBT2000CameraSurface setSharpnessMax(Camera.Parameters param) {
        // A device without the getter yields 0 and sharpness is left untouched; the int is boxed
        // for the reflective call.
        int smax = vendorInt(param, "getSupportedSharpnessMax");
        if (smax > 0) {
            vendor(param, "setSharpness", smax);
        }
        // Each helper commits the shared Parameters object itself, so later helpers in the chain
        // resend the earlier changes as well.
        camera.setParameters(param);
        return this;
    }

    private ARBT2000CameraSurface setContrastMax(Camera.Parameters param) {
        int cmax = vendorInt(param, "getSupportedContrastMax");
        if (cmax > 0) {
            vendor(param, "setContrast", cmax);
        }
        camera.setParameters(param);
        return this;
    }

    private ARBT2000CameraSurface setWhiteBalanceAuto(Camera.Parameters param) {
        /* ホワイトバランス */
        List<String> list = param.getSupportedWhiteBalance();
        // Auto is set only when the device lists it; a null list means white balance cannot be
        // chosen.
        if ((list != null) && list.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        camera.setParameters(param);

        return this;
    }


    @Override
    protected void setCameraParameters(int width, int height) {

        Camera.Parameters parameters = camera.getParameters();


        // The camera mode is set and committed on its own before the other settings; if the device
        // lacks the method, vendor logs and nothing changes.
        String camMode_single_720p = "single-through-720p";
        vendor(parameters, "setEpsonCameraMode", camMode_single_720p);
        camera.setParameters(parameters);


        /*パラメータ*/
        setSharpnessMax(parameters).setContrastMax(parameters).setWhiteBalanceAuto(parameters);

        List<String> list = parameters.getSupportedAntibanding();
        if ((list != null) && list.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }
        camera.setParameters(parameters);
        /*手ブレ補正*/
        if (Build.VERSION.SDK_INT >= 14) {
            // The stabilization calls exist only from API level 14, hence the version guard around
            // this check.
            if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(true);
                Log.d(TAG, "setVideoStabilization");
            }
        }
        camera.setParameters(parameters);

        // The width and height passed in are ignored and the preview is forced to 1280x720; this
        // final setParameters is what the base class reads back to size its frame buffers.
        parameters.setPreviewSize(1280, 720);
        Log.d(TAG, "bt2pro camera mode = " + vendor(parameters, "getEpsonCameraMode"));
        Log.d(TAG, "bt2pro parameters.setPreviewSize(1280, 720)");
        camera.setParameters(parameters);
    }


    @Override
    protected int supplyCameraIndex() {
        // Index 0 makes the base class call Camera.open(0) instead of the default open without an
        // index.
        return 0;
    }

    /**
     * Calls a camera-vendor method of Camera.Parameters that the framework lacks. Where the device
     * has no such method, nothing happens and null comes back.
     */
    private static Object vendor(Camera.Parameters param, String name, Object... args) {
        // getMethods covers public methods, inherited ones included; the first with a matching
        // name and argument count is invoked, so overloads of equal arity are not told apart by
        // type.
        for (Method method : param.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    // Reflection unboxes a boxed Integer argument for an int parameter; any
                    // failure, a type mismatch included, is logged and becomes null.
                    return method.invoke(param, args);
                } catch (Exception e) {
                    Log.d(TAG, name + " failed: " + e);
                    return null;
                }
            }
        }
        Log.d(TAG, name + " is not on this device");
        return null;
    }

    /**
     * A missing vendor getter reads as 0, which the callers treat as "cannot be adjusted".
     */
    private static int vendorInt(Camera.Parameters param, String name) {
        Object value = vendor(param, name);
        // Any result that is not an Integer, null included, becomes 0.
        return value instanceof Integer ? (Integer) value : 0;
    }
}
