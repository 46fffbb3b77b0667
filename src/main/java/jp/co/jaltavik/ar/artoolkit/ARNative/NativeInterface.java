package jp.co.jaltavik.ar.artoolkit.ARNative;

import android.content.Context;

/**
 * Interface to native routines. For every routine that is declared native in this
 * class there is a corresponding routine in the JNI support library.
 *
 */
public class NativeInterface {

    private static final String TAG = "NativeInterface";
    private static final String LIBRARY_NAME = "ARNative";

    static {
        // Runs once, on first use of the class. If the library cannot be loaded, loadLibrary
        // throws UnsatisfiedLinkError and no native method here is usable.
        System.loadLibrary(LIBRARY_NAME);
    }

    /**
     * @param context The context to get the path for the data files to.
     * @param singleMode
     */
    public static boolean nativeCreate(final Context context, boolean singleMode) {
        // Single mode is set before the native create call, so it is already in place when
        // creation runs.
        NativeInterface.nativeSetSingleMode(singleMode);
        return NativeInterface.nativeCreate(context);
    }

    /**
     * @param context The context to get the path for the data files to.
     * @param markerFileName
     */
    public static boolean nativeCreate(final Context context, String markerFileName) {
        // The marker is queued before creation, in the same order as above.
        NativeInterface.nativeAddMarker(markerFileName);
        return NativeInterface.nativeCreate(context);
    }

    /**
     * @param context The context to get the path for the data files to.
     */
    public static native boolean nativeCreate(final Context context);

    public static native boolean nativeStart();

    /**
     * CameraSurface.surfaceChanged calls this with the preview size read back from the camera and
     * the landscape calibration path.
     */
    public static native boolean nativeVideoInit(final int width, final int height, final String cameraParaFilePath);

    /**
     * CameraSurface sets this before nativeVideoInit, and only in portrait.
     */
    public static native void nativeSetCParamPathPort(final String cameraParaFilePath);


    /**
     * Takes one preview frame in the camera's preview format. CameraSurface returns the buffer to
     * the camera as soon as this call returns.
     */
    public static native boolean nativeVideoFrame(final byte[] videoFrame);

    public static native String nativeGetLog();

    public static native void nativeSetDelayCount(final int delay);

    public static native void nativeSetMarkersDat(final String markers);

    public static native void nativeAddMarker(final String name);

    public static native int nativeGetNearestMarkerId();

    /**
     * Retrieve the row-major flattened marker transformation matrix.
     *
     * @param id The marker ID.
     */
    public static native float[] nativeGetMarkerMatrix(final int id);

    /**
     * Retrieve the row-major flattened graphics projection matrix.
     */
    public static native float[] nativeGetProjectionMatrix();

    public static native boolean nativeStop();

    public static native boolean nativeDestroy();

    public static native void nativeSetOrientation(final int degrees);

    public static native boolean nativeGetMarkerValid(final int id);

    public static native float[] nativeGetMarkerVertex(final int id, final int index);

    public static native int nativeGetMarkerId(final int id);

    public static native int[] nativeGetDetectedMarkerIds();

    public static native int nativeGetDirection(final int id);

    public static native float[] nativeGetMarkerPosition(final int id);

    /**
     * Private: reached only through nativeCreate(Context, boolean).
     */
    private static native void nativeSetSingleMode(final boolean singleMode);

}
