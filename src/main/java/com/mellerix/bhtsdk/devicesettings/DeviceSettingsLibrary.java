package com.mellerix.bhtsdk.devicesettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.mellerix.expandedsystemsettingsservice.IDeviceSettings;

import java.util.Objects;

/**
 * Binds to the settings service and exposes its touch panel switch; an instance is only reachable
 * through the listener passed to createTouchDevice.
 */
public class DeviceSettingsLibrary {
    private static final String TAG = DeviceSettingsLibrary.class.getSimpleName();
    private static final String TOUCHDEVICE_PACKAGE_NAME = "com.mellerix.expandedsystemsettingsservice";
    private static final String TOUCHDEVICE_SERVICE_NAME = "com.mellerix.expandedsystemsettingsservice.DeviceSettingsService";

    private DeviceSettingsLibrary mlDeviceSettingsLibrary = null;
    private Context mContext = null;

    public interface TouchDeviceSettingsListener {
        /**
         * Notify the registered callback of connection completion.
         * <p>
         * If there is a registered callback, when the internal processing for the interface connection is completed,
         * the {@link #onTouchDeviceSettingsCreated(DeviceSettingsLibrary)} is called.<br>
         * The argument of the callback function is the instance of this class.
         * </p>
         *
         * @param instance The DeviceSettingsLibrary instance which completed connecting to the interface.
         */
        void onTouchDeviceSettingsCreated(DeviceSettingsLibrary instance);
    }

    @Nullable
    private DeviceSettingsLibrary.TouchDeviceSettingsListener mTouchDeviceSettingsListener = null;
    /**
     * Guards mIDeviceSettings, mContext, the connection and the listener, which binder callbacks
     * and the public methods both read and write.
     */
    private final Object mLock = new Object();

    /**
     * Cleared by destroyTouchDevice so that unbindService is called at most once per instance.
     */
    private ServiceConnection mTochDeviceConnection = new TouchDeviceServiceConnection();
    private IDeviceSettings mIDeviceSettings = null;

    private DeviceSettingsLibrary(
            @NonNull Context context,
            @NonNull DeviceSettingsLibrary.TouchDeviceSettingsListener touchDeviceSettingsListener
            ) {
        mContext = context;
        mTouchDeviceSettingsListener = touchDeviceSettingsListener;

        // The action is the interface name and the component is explicit, so only this one service
        // in this one package can be bound.
        Intent intent = new Intent(IDeviceSettings.class.getName());
        intent.setComponent(new ComponentName(TOUCHDEVICE_PACKAGE_NAME, TOUCHDEVICE_SERVICE_NAME));
        // When binding fails no onServiceConnected call follows, so the listener is never called
        // and the caller never receives the instance.
        if (!context.bindService(intent, mTochDeviceConnection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(mTochDeviceConnection);
            mContext = null;
            Log.e(TAG, "TochDevice SettingsService bindService  Connection Err");
        }
    }
    /**
     * Checks that the service package is installed.
     *
     * @throws DeviceSettingsException
     * Call {@link DeviceSettingsException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link DeviceSettingsException.ErrorCode} for details.
     */
    @WorkerThread
    private static boolean isTouchDeviceAvailable(
            @NonNull Context context
            ) throws DeviceSettingsException {
        PackageManager packageManager = context.getPackageManager();
        Objects.requireNonNull(packageManager);

        try {
            packageManager.getPackageInfo(TOUCHDEVICE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new DeviceSettingsException(e,DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR);
        }

        return true;
    }
    /**
     * Crates an instance related to the TouchDevice library.
     *
     * <p>The listener specified by touchDeviceSettingsListener is called when the instance is created.<br>
     * The argument to the callback is the created instance.</p>
     *
     * @param context The Context of the application using TouchDevice library.
     * @param touchDeviceSettingsListener The listener which is called when the instance is created.
     * @throws DeviceSettingsException Call {@link DeviceSettingsException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link DeviceSettingsException.ErrorCode} for details.
     */
    @MainThread
    public static void createTouchDevice(
            @NonNull Context context,
            @NonNull DeviceSettingsLibrary.TouchDeviceSettingsListener touchDeviceSettingsListener
            )  throws DeviceSettingsException{
        Log.i(TAG, "createTouchDevice");
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(touchDeviceSettingsListener, "TouchDeviceSettingsListener must not be null.");

        if(isTouchDeviceAvailable(context))
        {
            // The instance is not kept here; the caller gets it only through
            // onTouchDeviceSettingsCreated once the service connects.
            DeviceSettingsLibrary library = new DeviceSettingsLibrary(context, touchDeviceSettingsListener);
            if (library.mContext == null) {
                throw new DeviceSettingsException(DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR);
            }
        }
    }

    @MainThread
    private void onTouchDeviceConnected() {
        // The listener runs while mLock is held. Java monitors are reentrant, so the listener may
        // call setTouchDevice on the same thread without blocking.
        synchronized (mLock) {
            if (mTouchDeviceSettingsListener != null) {
                DeviceSettingsLibrary.TouchDeviceSettingsListener listener = mTouchDeviceSettingsListener;
                listener.onTouchDeviceSettingsCreated(this);
            }
        }
    }

    /**
     * Destroys the instance related to the TouchDevice library.
     *
     * <p>After the execution of this method, all interface will be discarded and
     * reconnect required to use them.<br></p>
     */
    @MainThread
    public void destroyTouchDevice() {
        Log.i(TAG, "destroyTouchDevice");
        synchronized (mLock) {
            // Once mContext is null, further calls only clear the listener, so calling destroy
            // twice does no harm.
            if (mContext != null) {
                if (mTochDeviceConnection != null) {
                    mContext.unbindService(mTochDeviceConnection);
                    mTochDeviceConnection = null;
                    mIDeviceSettings = null;
                }
                mContext = null;
            }
            // With the listener cleared, a later onServiceConnected no longer reports this
            // instance.
            mTouchDeviceSettingsListener = null;
        }
    }
    /**
     * Set the permission of the touch panel.
     *
     * @param enabled Permission of touch panel
     * @throws DeviceSettingsException Call {@link DeviceSettingsException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link DeviceSettingsException.ErrorCode} for details.
     */
    @MainThread
    public void setTouchDevice(boolean enabled)throws DeviceSettingsException {
        Log.i(TAG, "setTouchDevice touch panel:" + enabled);
        synchronized (mLock) {
            // Before the service connects, after a disconnect and after destroyTouchDevice, the
            // interface is null and this call fails the same way in each case.
            if(mIDeviceSettings == null){
                throw new DeviceSettingsException(DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR);
            }
            try {
                int retCode = mIDeviceSettings.setTouchDevice(enabled);
                // 0 means success; any other value is turned into an error code through
                // DeviceSettingsException.getErrorCode.
                if (retCode != 0 ) {
                    throw new DeviceSettingsException(DeviceSettingsException.getErrorCode(retCode));
                }
            } catch (RemoteException e) {
                throw new DeviceSettingsException(e, DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR);
            }
        }
    }
    /**
     * TouchDevice library service connection of a listener class
     */
    private class TouchDeviceServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized(mLock){
                Log.i(TAG, "TouchDeviceServiceConnection");
                mIDeviceSettings = IDeviceSettings.Stub.asInterface(service);
            }
            // The listener is notified only after the interface is stored, so calls made from the
            // callback find it set.
            onTouchDeviceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized(mLock) {
                Log.i(TAG, "TouchDeviceServiceDisconnected");
                // Only the interface is dropped and the binding stays. If the system connects
                // again, onServiceConnected runs again and notifies the listener a second time.
                mIDeviceSettings = null;
            }
        }
    }
}
