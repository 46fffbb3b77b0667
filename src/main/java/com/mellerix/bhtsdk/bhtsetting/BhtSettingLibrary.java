/*
 * Wraps a settings service that lives in another installed package and is reached through Android
 * service binding and the IBhtSettingSdkService AIDL interface. create checks that the package is
 * installed and recent enough, then builds an instance whose constructor binds to the service.
 * When the binder arrives, the connection stores the stub under mLock and hands the instance to
 * the listener, so every operation must wait for that callback. Each operation holds mLock, fails
 * with SERVICE_HAS_STOPPED while no stub is held, and turns a non-zero remote result into a
 * BhtSettingLibraryException. destroy unbinds the service and clears the shared state.
 */
package com.mellerix.bhtsdk.bhtsetting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.bhtsetting.IBhtSettingSdkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 * Service wrapper for BHT materials settings application
 */
public class BhtSettingLibrary {

	/**
	 * Cleared by destroy, which is also how a repeated destroy call sees that there is nothing
	 * left to release.
	 */
	private Context mContext;
	/**
	 * Remote stub: set by onServiceConnected and cleared on disconnect or destroy; null means
	 * every operation throws SERVICE_HAS_STOPPED.
	 */
	private IBhtSettingSdkService mIBhtSettingService = null;
	/**
	 * Null after a failed bind or after destroy, and create reads that null as a failed bind.
	 */
	private BhtSettingServiceConnection mConnection = new BhtSettingServiceConnection();
	/**
	 * Guards the stub, the connection and the listener call, so a remote call never runs while the
	 * binding callbacks swap the stub.
	 */
	private final Object mLock = new Object();
	private BhtSettingLibraryListener mListener;
	/**
	 * Replaced by a new object on each successful getImportLastResult call.
	 */
	private BhtSettingLibraryResult mBhtSettingLibraryResult = null;
	
	// class name used in the setDisableDevice method
	public final static String DEVICE_MANAGER = "DEVICE_MANAGER";
	public final static String DISPLAY = "DISPLAY";
	public final static String LAUNCHER_SETTINGS = "LAUNCHER_SETTINGS";
	public final static String SLEEP = "SLEEP";
	public final static String KEYS = "KEYS";
	public final static String BLUETOOTH = "BLUETOOTH";
	public final static String WWAN = "WWAN";
	public final static String ETHERNET = "ETHERNET";
	public final static String NFC = "NFC";
	public final static String WEB_VIEW = "WEB_VIEW";
	public final static String APP_DISABLE = "APP_DISABLE";

	/**
	 * Package and service class named in the bind intent; isAvailable looks up the same package to
	 * check its version.
	 */
	private static final String BIND_SERVICE_PACKAGE = "com.mellerix.bhtsetting";
	private static final String BIND_SERVICE_CLASS = "com.mellerix.bhtsetting.service.BhtSettingSdkService";
	private static final String TAG = "BhtSettingLibrary";

	public final static String DATETIME = "DATETIME";
	public final static String LANGUAGES = "LANGUAGES";
	public final static String BHTSETTING = "BHTSETTING";
	public final static String ALL = "ALL";

	//import settings(StringSet)
	public final static String SILENT_INSTALL = "SILENT_INSATLL";
	public final static String BATTERY_OPTIMIZATION = "BATTERY_OPTIMIZATION";
	//set disable state of device(Map-String,Boolean)
	public final static String DEVICE_OTHERS = "DECVICE_OHTERS";
	//set disable state of DNWA API(Map-String,Boolean)
	public final static String DNWA_ENTERPRISE_DEVICE = "DNWA_ENTERPRISE_DEVICE";
	public final static String DNWA_ENTERPRISE_OTHER = "DNWA_ENTERPRISE_OTHER";
	public final static String DNWA_ENTERPRISE_ER = "DNWA_ENTERPRISE_ER";
	public final static String DNWA_ENTERPRISE_API = "DNWA_ENTERPRISE_API";
	public static final String DNWA_APP_APPLICATION_LAUNCHER = "DNWA_APP_APPLICATION_LAUNCHER";
	public static final String DNWA_APP_BHTBROWSER = "DNWA_APP_BHTBROWSER";
	public static final String DNWA_APP_BHTFIREWALL = "DNWA_APP_BHTFIREWALL";
	public static final String DNWA_APP_BHTREMOTE = "DNWA_APP_BHTREMOTE";
	public static final String DNWA_APP_LOGMANAGER = "DNWA_APP_LOGMANAGER";
	public static final String DNWA_APP_QUICKSETTINGS = "DNWA_APP_QUICKSETTINGS";
	public static final String DNWA_APP_SCANNER_SETTING = "DNWA_APP_SCANNER_SETTING";
    public static final String DNWA_APP_SECURITY_MANAGER = "DNWA_APP_SECURITY_MANAGER";
    public final static String DNWA_APP_WLAN = "DNWA_APP_WLAN";



	/**
	 * Used only in the too-old message; the check itself compares the numeric version code.
	 */
	private static final String ANDROID_MIN_VERSION = "1.00.00";
    /**
     * Called with the library once the binder has been received; create returns nothing, so this
     * callback is the only way a caller gets an instance.
     */
    public interface BhtSettingLibraryListener{
        void onBhtSettingLibraryListener(BhtSettingLibrary library);
    }

	/**
	 * Creates a instance represents the ability to communicate with the BHTSetting via a {@link BhtSettingLibraryListener}
	 * @param context context
	 * @param listener listener
	 * @throws BhtSettingLibraryException
	 */
	public static void create(Context context, BhtSettingLibraryListener listener) throws BhtSettingLibraryException {
		Objects.requireNonNull(context, "Context must not be null");
		Objects.requireNonNull(listener, "BHTSetting must not be null.");
		// isAvailable throws SERVICE_NOT_INSTALLED or SERVICE_VERSION_TOO_OLD rather than
		// returning false, so execution goes on only for an installed, new enough package.
		boolean isAvailable = isAvailable(context);
		if (isAvailable) {
			BhtSettingLibrary library = new BhtSettingLibrary(context, listener);
			// The constructor nulls mConnection when bindService fails, which is what this checks;
			// on success the instance stays reachable through the registered inner connection
			// object.
			if (library.mConnection == null) {
				throw new BhtSettingLibraryException("BhtSettingService can not be created", BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
			}
		}
		Log.d(TAG, "■■new BhtSettingLibrary");

	}

	private BhtSettingLibrary(Context context, BhtSettingLibraryListener listener) {
		super();
		mContext = context;
		mListener = listener;

		// The action is the AIDL interface name and the explicit component picks the exact service
		// to bind.
		Intent serviceIntent = new Intent(IBhtSettingSdkService.class.getName());
		serviceIntent.setComponent(
				new ComponentName(BIND_SERVICE_PACKAGE, BIND_SERVICE_CLASS));
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
		// onServiceConnected, not from this call.
		if (!mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
			// The BhtSettingService could not be started.
			Log.d(TAG,"BhtSettingService can not be created");
			// Dropping the connection here lets create detect the failure and makes later destroy
			// calls skip the unbind.
			mContext.unbindService(mConnection);
			mConnection = null;
		}
	}



	/**
	 * Release the instance.
	 */
	public void destroy(){
		synchronized (mLock) {
			if(mContext != null) {
				if(mConnection != null) {
					// After unbinding no further connection callbacks are expected, and nulling
					// the stub makes later operations fail with SERVICE_HAS_STOPPED.
					mContext.unbindService(mConnection); 
					mConnection = null;
					mIBhtSettingService = null;
				}
				mContext = null;
			}
		}
		// Cleared outside the lock; onConnected checks for null under the lock, so a late
		// connection callback does not call a released listener.
		mListener = null;
	}


	/**
	 * Import settings from the specified file.
	 *
	 * @param importSettings Setting items to import and file paths
	 * @param isZipSetting 	 Setting file is Zip file.
	 * @param password       Password required
	 * @throws BhtSettingLibraryException
	 */
	public void importSettings(Map importSettings,
							   boolean isZipSetting, String password) throws BhtSettingLibraryException {
		// Only the map is checked; password is passed on as given, null included.
		Objects.requireNonNull(importSettings, "importFilePath must not be null");

		synchronized (mLock) {
			try {
				if(mIBhtSettingService == null) {
					Log.d(TAG, "BhtSettingService is null");
					throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
				
				// Zero means success; any other value is mapped to an error code by
				// BhtSettingLibraryException.getErrorCode.
				int errCode = mIBhtSettingService.importSettings(
						importSettings, isZipSetting, password);
				if (errCode != 0) {
					throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
				}
			} catch (RemoteException ex) {
				// A RemoteException means the binder call failed, so it is reported as the service
				// having stopped.
				Log.e(TAG,"remote exception",ex);
				throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
			} catch (RuntimeException ex) {
				Log.e(TAG,"runtime exception",ex);
				throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
			}
		}
	}
	/**
	 * Export to related settings of file to specified directory
	 * @param exportDirPath export target directory
	 * @param exportTargetList setting classes list
	 * @param zipPassword zip password
	 * @param isZipSetting Setting file is Zip file.
	 * @param loadPackageName package name of the setting to be loaded
	 * @throws BhtSettingLibraryException
	 */
	public void exportSettings(String exportDirPath, List <String>exportTargetList,
							   String zipPassword, boolean isZipSetting, String loadPackageName)throws BhtSettingLibraryException {
		Objects.requireNonNull(exportDirPath, "exportDirPath must not be null");
		Objects.requireNonNull(exportTargetList, "exportTargetList must not be null");
		// The password must be non-null even when isZipSetting is false; loadPackageName is not
		// checked.
		Objects.requireNonNull(zipPassword, "encryptionPassword must not be null");

		synchronized (mLock) {
			try {
				if(mIBhtSettingService == null) {
					Log.d(TAG, "BhtSettingService is null");
					throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
				
				int errCode = mIBhtSettingService.exportSettings(
						exportDirPath, exportTargetList, zipPassword, isZipSetting, loadPackageName);
				if (errCode != 0) {
					throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
				}
			} catch (RemoteException ex) {
				Log.e(TAG,"remote exception",ex);
				throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
			} catch (RuntimeException ex) {
				Log.e(TAG,"runtime exception",ex);
				throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
			}
		}
	}

    /**
     * setting the disable state of the device
     * @param targetList disable item list
     * @param loadPackageName package name of the setting to be loaded
     * @throws BhtSettingLibraryException
     */
    public void setDisableDevice(Map<String, Boolean> targetList,String loadPackageName) throws BhtSettingLibraryException {
        Objects.requireNonNull(targetList, "targetList must not be null");
        synchronized (mLock) {
        try {
            if(mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
            // Same result rule as the other calls: 0 is success and any other code becomes an
            // exception.
            int errCode = mIBhtSettingService.setDisableDevice(
                    targetList, loadPackageName);
            if (errCode != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
            }
        } catch (RemoteException ex) {
            Log.e(TAG,"remote exception",ex);
            throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException ex) {
            Log.e(TAG,"runtime exception",ex);
            throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
        }
        }
    }
	/**
	 * get the disable state of the device
	 * @param loadPackageName  package name of the setting to be loaded
	 * @throws BhtSettingLibraryException
	 */
	public Map<String, Boolean> getDisableDevice(String loadPackageName)throws BhtSettingLibraryException {
		// Passed to the service as an out parameter; the code reads the service's map from its
		// first element.
		List resultList = new ArrayList<String>();
		// Returned unchanged, as an empty map, when the service succeeds but leaves the list
		// empty.
		Map result = new HashMap<String, String>();
		synchronized (mLock) {
		try {
			if(mIBhtSettingService == null) {
				Log.d(TAG, "BhtSettingService is null");
				throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
			}
			int errCode = mIBhtSettingService.getDisableDevice(
					loadPackageName, resultList);
			if (errCode != 0) {
				throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
			}
			if (resultList.size() > 0) {
				// Unchecked cast: the caller gets whatever map type the service delivered, typed
				// as Map<String, Boolean>.
				result = (Map) resultList.get(0);
			}
		} catch (RemoteException ex) {
			Log.e(TAG,"remote exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
		} catch (RuntimeException ex) {
			Log.e(TAG,"runtime exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
		}
		}
		return result;
	}

	/**
	 * setting the disable state of the DNWA API
	 * @param  targetList disable item list
	 * @throws BhtSettingLibraryException
	 */
	public void setDisableApi(Map<String, Boolean> targetList,String loadPackageName)throws BhtSettingLibraryException {
		// Mirrors setDisableDevice but sends the map through the service's setDisableApi call.
		Objects.requireNonNull(targetList, "targetList must not be null");
		synchronized (mLock) {
		try {
            if (mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
            }
            int errCode = mIBhtSettingService.setDisableApi(
                    targetList, loadPackageName);
            if (errCode != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "remote exception", ex);
            throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException ex) {
            Log.e(TAG, "runtime exception", ex);
            throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
        }
		}
	}

	/**
	 * get setting the disable state of the DNWA API in preference of the DNWA API
	 * @param loadPackageName package name of the setting to be loaded
	 * @throws BhtSettingLibraryException
	 */
	public Map<String, Boolean> getDisableApi(String loadPackageName)throws BhtSettingLibraryException {
		// Same out-parameter pattern as getDisableDevice: element 0 of the filled list is the
		// result map.
		List resultList = new ArrayList<String>();
		Map result = new HashMap<String, String>();
		synchronized (mLock) {
		try {
			if(mIBhtSettingService == null) {
				Log.d(TAG, "BhtSettingService is null");
				throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
			}
			int errCode = mIBhtSettingService.getDisableApi(
					loadPackageName, resultList);
			if (errCode != 0) {
				throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
			}
			if (resultList.size() > 0) {
				result=(Map)resultList.get(0);
			}
		} catch (RemoteException ex) {
			Log.e(TAG,"remote exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
		} catch (RuntimeException ex) {
			Log.e(TAG,"runtime exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
		}
		}
		return result;
	}

	/**
	 * Result of the import settings last time or last time are acquired.
	 * @return The result of the import settings last time or last time.
	 * @throws BhtSettingLibraryException
	 */
	public BhtSettingLibraryResult getImportLastResult()throws BhtSettingLibraryException {
		// Filled by the service; its first element is read as a map keyed FINISH_TIME, SUCCESS and
		// ERROR_CODE.
		List resultList = new ArrayList<String>();
		Map result;
		synchronized (mLock) {
		try {
			if(mIBhtSettingService == null) {
				Log.d(TAG, "BhtSettingService is null");
				throw new BhtSettingLibraryException(BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
			}
			int errCode = mIBhtSettingService.getImportLastResult(resultList);
			if (errCode != 0) {
				throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(errCode));
			}
			//Keys are defined in the side of setting
			mBhtSettingLibraryResult = new BhtSettingLibraryResult();
			if (resultList.size() > 0) {
				result=(Map)resultList.get(0);
				mBhtSettingLibraryResult.setFinishTime((String)result.get("FINISH_TIME"));
				// parseBoolean yields true only for "true" in any letter case; null or any other
				// text gives false.
				mBhtSettingLibraryResult.setSuccess(Boolean.parseBoolean((String)result.get("SUCCESS")));
				mBhtSettingLibraryResult.setErrorCode((String)result.get("ERROR_CODE"));
			}
			// Returning from inside the synchronized block releases mLock normally.
			return mBhtSettingLibraryResult;

		}catch(BhtSettingLibraryException exc){
			throw exc;
		} catch (RemoteException ex) {
			Log.e(TAG,"remote exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
		} catch (RuntimeException ex) {
			Log.e(TAG,"runtime exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
		}catch(Exception ex){
			Log.e(TAG,"exception",ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.UNEXPECTED);
		}
		}
	}

	private class BhtSettingServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			synchronized (mLock) {
				// Converts the raw binder into the AIDL proxy; once it is set, the operations stop
				// failing with SERVICE_HAS_STOPPED.
				mIBhtSettingService = IBhtSettingSdkService.Stub.asInterface(binder);
			}

			// Runs after the stub is set, so the listener can use the library right away; each new
			// connection notifies the listener again.
			onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mLock) {
				// Later calls fail with SERVICE_HAS_STOPPED until a new onServiceConnected sets
				// the stub again.
				mIBhtSettingService = null;
			}
		}
	}

	private void onConnected() {
		synchronized (mLock) {
			if(mListener != null) {
                // Called while holding mLock; Java monitors are reentrant, so the listener can
                // call library methods on this thread without deadlock.
                mListener.onBhtSettingLibraryListener(this);
			}
		}
	}

	private static boolean isAvailable(Context context) throws BhtSettingLibraryException {
		boolean isAvailable = true;

		PackageManager packageManager = context.getPackageManager();
		// Throws NullPointerException, not a BhtSettingLibraryException, when the context has no
		// package manager.
		Objects.requireNonNull(packageManager);
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(
					BIND_SERVICE_PACKAGE,
					0);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "package not found", ex);
			throw new BhtSettingLibraryException(ex, BhtSettingLibraryException.ErrorCode.SERVICE_NOT_INSTALLED);
		}

		// Installed version codes below 1000001 mark the service as too old.
		if (packageInfo != null && packageInfo.getLongVersionCode() < 1000001L) {
			isAvailable = false;
		}

		if(!isAvailable){
			// Combines the installed versionName with ANDROID_MIN_VERSION to build a message for
			// the log and the exception.
			String message = String.format(
					"BHTSettingService(%s) is too old. %s or newer is required",
					String.valueOf(packageInfo.versionName),
					ANDROID_MIN_VERSION
					);
			Log.d(TAG, message);
			throw new BhtSettingLibraryException(message, BhtSettingLibraryException.ErrorCode.SERVICE_VERSION_TOO_OLD);
		}
		return isAvailable;
	}
}
