package com.mellerix.bhtsdk.expandedsystemsettings;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.mellerix.expandedsystemsettingsservice.IExpandedSystemSettingsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ExpandedSystemSettingsLibrary Class.
 *
 *
 * {@link ExpandedSystemSettingsLibrary} is a class for system settings.
 *
 */
public class ExpandedSystemSettingsLibrary {
    /**
     * An interface for receiving connection completion notifications.
     *
     * <p>
     * Use {@link ExpandedSystemSettingsLibraryListener#onExpandedSystemSettingsLibraryCreated(ExpandedSystemSettingsLibrary)}
     * to receive notification of connection completion to enable to access library functions.<br>
     * The callback will receive an instance of the {@link ExpandedSystemSettingsLibrary} class as an argument.<br>
     * To use library functions, it is necessary to receive this callback first.
     * </p>
     */
    public interface ExpandedSystemSettingsLibraryListener {
        /**
         * Notify the registered callback of connection completion.
         * <p>
         * If there is a registered callback, when the internal processing for the library connection is completed,
         * the {@link #onExpandedSystemSettingsLibraryCreated(ExpandedSystemSettingsLibrary)} is called.<br>
         * The argument of the callback function is the instance of {@link ExpandedSystemSettingsLibrary}.
         * </p>
         *
         * @param instance The {@link ExpandedSystemSettingsLibrary} instance which completed connecting to the library.
         */
        void onExpandedSystemSettingsLibraryCreated(ExpandedSystemSettingsLibrary instance);
    }

    /**
     * Wraps the expanded system settings service: it checks that the package is installed and new
     * enough, binds to it, and forwards each call under mLock.
     */
    private static final String TAG = "ExpandedSystemSettingsLibrary";
    /**
     * getLastError returns this value when the preceding service call reported no error.
     */
    private static final int SUCCESS_CODE = 0;

    private static final String BIND_SERVICE_PACKAGE = "com.mellerix.expandedsystemsettingsservice";

    private static final String BIND_SERVICE_CLASS = "com.mellerix.expandedsystemsettingsservice.LibraryService";

    /**
     * Only the code is compared; the name appears only in the error message. Both must describe
     * the same release, for example 1010000 and "1.01.00".
     */
    private static final int SUPPORT_SERVICE_VERSION_CODE = 1010000;
    private static final String SUPPORT_SERVICE_VERSION_NAME = "1.01.00";

    private Context mContext;
    private IExpandedSystemSettingsService mExpandedSystemSettingsService = null;
    /**
     * Set to null by destroy so that the unbind happens only once.
     */
    private ExpandedSystemSettingsLibraryServiceConnection mConnection = new ExpandedSystemSettingsLibraryServiceConnection();
    @Nullable
    private ExpandedSystemSettingsLibrary.ExpandedSystemSettingsLibraryListener mExpandedSystemSettingsLibraryListener;
    /**
     * Guards the service interface, mContext, mConnection and the listener, which binder callbacks
     * and the public methods both touch.
     */
    private final Object mLock = new Object();

    private ExpandedSystemSettingsLibrary(
            @NonNull Context context,
            @NonNull ExpandedSystemSettingsLibrary.ExpandedSystemSettingsLibraryListener listener
            ) {
        mContext = context;
        mExpandedSystemSettingsLibraryListener = listener;

        // The explicit component limits the bind to BIND_SERVICE_CLASS inside
        // BIND_SERVICE_PACKAGE.
        Intent intent = new Intent(IExpandedSystemSettingsService.class.getName());
        intent.setComponent(new ComponentName(BIND_SERVICE_PACKAGE, BIND_SERVICE_CLASS));
        // When binding fails no connection callback arrives, so the listener is never called.
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(mConnection);
            mContext = null;
        }
    }

    /**
     * Crates an instance related to the System library.
     *
     * <p>The listener specified by expandedSystemSettingsLibraryListener is called when the instance is created.<br>
     * The argument to the callback is the created instance.</p>
     *
     * @param context The Context of the application using System library.
     * @param expandedSystemSettingsLibraryListener The listener which is called when the instance is created.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public static void create(
            @NonNull Context context,
            @NonNull ExpandedSystemSettingsLibrary.ExpandedSystemSettingsLibraryListener expandedSystemSettingsLibraryListener
            ) throws ExpandedSystemSettingsLibraryException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(expandedSystemSettingsLibraryListener, "SystemLibraryListener must not be null.");

        // isAvailable either returns true or throws, so a missing or outdated service reaches the
        // caller as an exception rather than a silent return.
        if (!isAvailable(context)) {
            return;
        }
        // The new instance is not stored; the caller receives it only through
        // onExpandedSystemSettingsLibraryCreated after the bind completes.
        ExpandedSystemSettingsLibrary library = new ExpandedSystemSettingsLibrary(context, expandedSystemSettingsLibraryListener);
        if (library.mContext == null) {
            throw new ExpandedSystemSettingsLibraryException("ExpandedSystemSettingsService bindService failed.", ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    @WorkerThread
    static private boolean isAvailable(
            @NonNull Context context
            ) throws ExpandedSystemSettingsLibraryException {
        PackageManager packageManager = context.getPackageManager();
        Objects.requireNonNull(packageManager);

        PackageInfo info = null;
        try {
            // Flags 0 are enough because only the version code and version name are read.
            info = packageManager.getPackageInfo(BIND_SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            final String message = String.format("%s not found", BIND_SERVICE_PACKAGE);
            Log.v(TAG, message, e);
            throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_NOT_INSTALLED);
        }

        // This is a plain numeric comparison on the long version code: 1009999 is rejected and
        // 1010000 or higher is accepted.
        if ((info != null) && (info.getLongVersionCode() < SUPPORT_SERVICE_VERSION_CODE)) {
            final String message = "RappingService(" + info.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required.";
            Log.v(TAG, message);
            throw new ExpandedSystemSettingsLibraryException(message, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_VERSION_TOO_OLD);
        }

        return true;
    }
    /**
     * Destroys the instance related to the System library.
     *
     * <p>After the execution of this method, all interface will be discarded and
     * reconnect required to use them.<br></p>
     */
    @MainThread
    public void destroy() {
        synchronized (mLock) {
            // Once mContext is null, repeated calls only clear the listener.
            if (mContext != null) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mExpandedSystemSettingsService = null;
                }
                mContext = null;
            }
            // Clearing the listener stops any later onServiceConnected from reporting this
            // instance.
            mExpandedSystemSettingsLibraryListener = null;
        }
    }
    /**
     * This method is used to acquire the version of the library service.
     *
     * @return The current version of the library service.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public String getPackageVersion()  throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            try {
                String packageVersion = mExpandedSystemSettingsService.getPackageVersion();
                return packageVersion;
            } catch (RemoteException e) {
                // A RemoteException means the binder call did not complete; every remote call in
                // this class reports it as SERVICE_HAS_STOPPED.
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }
    /**
     * This method is used to change brightness of screen level. Please note the auto brightness mode setting needs to be manual mode when using this method.
     *
     * @param screenBrightness Screen brightness value (0-255).
     * @return True if successfully set, false if it fails.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean setScreenBrightness(int screenBrightness)  throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            try {
                // The value is passed to the service unchanged; this method applies no range
                // check.
                boolean result = mExpandedSystemSettingsService.setScreenBrightness(screenBrightness);
                return result;
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }
    /**
     * This method is used to set screen brightness mode.
     *
     * @param value Auto brightness value(AUTO = 1, MANUAL = 0).
     * @return True if successfully set, false if it fails.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean setScreenBrightnessMode(int value)  throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            try {
                boolean result = mExpandedSystemSettingsService.setScreenBrightnessMode(value);
                return result;
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }
    /**
     * This method is used to set screen auto brightness.
     *
     * @param value Brightness value(From -1.0 to 1.0)
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean setScreenAutoBrightnessAdj(float value)  throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            try {
                // The float goes to the service as it is; the -1.0 to 1.0 range is not checked
                // here.
                boolean result = mExpandedSystemSettingsService.setScreenAutoBrightnessAdj(value);
                return result;
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }
    /**
     * This method is used to enable or disable the mode that Notification is not displayed.
     *
     * @param enabled Enable or disable notification.
     * @return True if successfully set, false if it fails.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean disableNotificationStatus(boolean enabled)  throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            try {
                boolean result = mExpandedSystemSettingsService.disableNotificationStatus(enabled);
                return result;
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }
    /**
     * This method is used to set the Home button status.
     *
     * @param enabled Enableor disable Home button.
     * @return True if successfully set, false if it fails.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean setHomeButton(boolean enabled) throws ExpandedSystemSettingsLibraryException {
        Log.i(TAG, "setHomeButton Home button: " + enabled);
        synchronized (mLock) {
            boolean result = false;
            // When not connected, the service is not contacted and false is returned, so false
            // means either a refusal or no connection.
            if (mExpandedSystemSettingsService != null) {
                try {
                    result = mExpandedSystemSettingsService.setHomeButton(enabled);
                } catch ( RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return result;
        }
    }

    /**
     * This method is used to set the Back button status.
     *
     * @param enabled Enable or disable Back button.
     * @return True if successfully set, false if it fails.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean setBackButton(boolean enabled) throws ExpandedSystemSettingsLibraryException {
        Log.i(TAG, "setBackButton Back button: " + enabled);
        synchronized (mLock) {
            boolean result = false;
            // When not connected, false is returned without a remote call, the same as
            // setHomeButton.
            if (mExpandedSystemSettingsService != null) {
                try {
                    result = mExpandedSystemSettingsService.setBackButton(enabled);
                } catch ( RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return result;
        }
    }
    /**
     * This method is used to set the App switch button status.
     *
     * @param enabled Enable or disable App switch.
     * @return True if successfully set, false if it fails.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean setAppSwitchButton(boolean enabled) throws ExpandedSystemSettingsLibraryException {
        Log.i(TAG, "setAppSwitchButton app switch button: " + enabled);
        synchronized (mLock) {
            boolean result = false;
            // When not connected, false is returned without a remote call, the same as
            // setHomeButton.
            if (mExpandedSystemSettingsService != null) {
                try {
                    result = mExpandedSystemSettingsService.setAppSwitchButton(enabled);
                } catch ( RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return result;
        }
    }

    /**
     * This method is used to get device serial number.
     *
     * @return Device serial number.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public String getSerialNumber()  throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            try {
                String result = mExpandedSystemSettingsService.getSerialNumber();
                return result;
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }

        }
    }
    /**
     * This method is used to set the Navigation bar light status.
     * If the navigation bar is hidden, make sure the setting change is reflected by restarting the application.
     *
     * @param disable Enable or disable Navigation bar.
     * @return Success return true, failure returns false.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public boolean disableNavigationBarLight(boolean disable) throws ExpandedSystemSettingsLibraryException {
        Log.i(TAG, "disableBacklight set navigation bar light: " + disable);
        synchronized (mLock) {
            boolean result = false;
            if (mExpandedSystemSettingsService != null) {
                try {
                    result = mExpandedSystemSettingsService.disableNavigationBarLight(disable);
                } catch (RemoteException e) {
                    Log.e(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            } else {
                Log.e(TAG, "Expanded system settings service connection error occurred.");
            }
            return result;
        }
    }
    /**
     * This method is used to get a list of the keyboards(InputMethod) currently available on the device.<br>KeyboardType is BHS only<br>
     * Please call this method from the UI Thread.
     *
     * @return List of InputMethod on the installed keyboard
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @SuppressLint("NewApi")
    @MainThread
    public List<InputMethodInfo> getInputMethods() throws ExpandedSystemSettingsLibraryException {
        // A new list is returned on every call; it stays empty when the service is not connected.
        List<InputMethodInfo> inputMethodInfo = new ArrayList<>();
        synchronized (mLock) {
            if (mExpandedSystemSettingsService != null) {
                try {
                    List<InputMethodInfo> inputMethodInfoList = mExpandedSystemSettingsService.getInputMethods();
                    for (InputMethodInfo inputMethodInfos : inputMethodInfoList) {
                        inputMethodInfo.add(inputMethodInfos);
                    }

                    // The error comes from a separate remote call. Holding mLock keeps other calls
                    // from this instance from running between the two, but any non-success code
                    // still throws and discards the entries already copied.
                    int errorCode = mExpandedSystemSettingsService.getLastError();
                    if (errorCode != SUCCESS_CODE) {
                        throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(errorCode));
                    }
                } catch (RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
        return inputMethodInfo;
    }
    /**
     * This method is used to set the keyboard(InputMethod) to use.<br>KeyboardType is BHS only<br>
     * Please call this method from the UI Thread.
     *
     * @param inputMethod KeyboardInfo to use.。
     * @return Setting result success = true,fail = false
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @SuppressLint("NewApi")
    @MainThread
    public boolean setInputMethod(InputMethodInfo inputMethod) throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            boolean result = false;
            if (mExpandedSystemSettingsService != null) {
                try {
                    result = mExpandedSystemSettingsService.setInputMethod(inputMethod);
                    // The last error is only read after a false result. A false result with
                    // SUCCESS_CODE is returned as false with no exception.
                    if (!result) {
                        int errorCode = mExpandedSystemSettingsService.getLastError();
                        if (errorCode != SUCCESS_CODE) {
                            throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(errorCode));
                        }
                    }
                } catch (RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return result;
        }
    }
    /**
     * This method is used to add a keyboard.<br>KeyboardType is BHS only<br>
     * Please call this method from the UI Thread.
     *
     * @param inputMethod KeyboardInfo to add.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public void addInputMethod(InputMethodInfo inputMethod) throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            // When not connected, nothing is sent and no exception is thrown, so the call silently
            // does nothing.
            if (mExpandedSystemSettingsService != null) {
                try {
                    mExpandedSystemSettingsService.addInputMethod(inputMethod);
                    // The result of the add is known only through getLastError, read right after
                    // it under the same lock.
                    int errorCode = mExpandedSystemSettingsService.getLastError();
                    if (errorCode != SUCCESS_CODE) {
                        throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(errorCode));
                    }
                } catch (RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }
    /**
     * This method is used to remove a keyboard.<br>KeyboardType is BHS only<br>
     * Please call this method from the UI Thread.
     *
     * @param inputMethod KeyboardInfo to remove.
     * @throws ExpandedSystemSettingsLibraryException Call {@link ExpandedSystemSettingsLibraryException#getErrorCode()} to get information about the specific error.
     * Refer to the error codes list in {@link ExpandedSystemSettingsLibraryException.ErrorCode} for details.
     */
    @MainThread
    public void removeInputMethod(InputMethodInfo inputMethod) throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            // When not connected, nothing is sent and no exception is thrown.
            if (mExpandedSystemSettingsService != null) {
                try {
                    mExpandedSystemSettingsService.removeInputMethod(inputMethod);
                    // As in addInputMethod, success is judged only by the error read immediately
                    // after the remote call.
                    int errorCode = mExpandedSystemSettingsService.getLastError();
                    if (errorCode != SUCCESS_CODE) {
                        throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(errorCode));
                    }
                } catch (RemoteException e) {
                    Log.v(TAG, "remote exception", e);
                    throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    @MainThread
    private void onConnected() {
        // The listener runs with mLock held; reentrancy lets it call this instance's methods on
        // the same thread.
        synchronized (mLock) {
            if (mExpandedSystemSettingsLibraryListener != null) {
                ExpandedSystemSettingsLibraryListener listener = mExpandedSystemSettingsLibraryListener;
                listener.onExpandedSystemSettingsLibraryCreated(this);
            }
        }
    }

    private class ExpandedSystemSettingsLibraryServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                // The interface is stored before onConnected runs, so methods called from the
                // listener see a connected service.
                mExpandedSystemSettingsService = IExpandedSystemSettingsService.Stub.asInterface(service);
            }
            onConnected();
            Log.d(TAG, "onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // The binding itself is kept. A later reconnect calls onServiceConnected again,
                // which notifies the listener again unless destroy has cleared it.
                mExpandedSystemSettingsService = null;
            }
            Log.d(TAG, "onServiceDisconnected()");
        }
    }
}
