/*
 * Binds to the same SNTP server management service as SntpSettingsLibrary and uses its AIDL
 * interface to change system settings: the automatic time switch, the automatic time zone switch
 * and the current clock. create checks the service package and version, then constructs an
 * instance that binds; the caller receives the instance only through SystemSettingsListener, once
 * SystemServiceConnection gets the binder. mISntpSettingsAPI holds the proxy between connect and
 * disconnect or destroy, and each setter throws ErrorCode.UNKNOWN while it is null. Results go
 * through errorCodeChkRtnBoolean, which turns negative codes into a boolean and non-negative codes
 * into SystemSettingsException.
 */
package com.mellerix.bhtsdk.systemsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.sntpsettingsservice.ISntpSettingsAPI;

public class SystemSettingsLibrary {
	
	private static final String TAG = SystemSettingsLibrary.class.getSimpleName();

	/** SntpSettings Service の パッケージNM (「SNTPサーバー管理ﾂｰﾙ」のﾊﾟｯｹｰｼﾞ名) */
	private static final String PACKAGE_NAME = "com.mellerix.sntpsettingsservice";

	/** SntpSettings Service の サービスNM (「SNTPサーバー管理ﾂｰﾙ」のサービス名) */
	private static final String SERVICE_NAME = "com.mellerix.sntpsettingsservice.SntpSettingService";

	/** SNTPサーバー管理ﾂｰﾙ ﾊﾞｰｼﾞｮﾝｺｰﾄﾞ 0.90.00以上 */
	private static final long SUPPORT_SERVICE_VERSION_CODE = 900000;

	/** SNTPサーバー管理ﾂｰﾙ ﾊﾞｰｼﾞｮﾝﾈｰﾑ 0.90.00以上 */
	private static final String SUPPORT_SERVICE_VERSION_NAME = "0.90.00";


	/**
	 * These are the negative results the service can return. Only RTN_TRUE is compared against;
	 * any other negative value makes a setter return false.
	 */
	private final int RTN_FALSE = -3;
	private final int RTN_TRUE = -2;
	private final int RTN_SUCCESS = -1;

	/** コンテキスト */
	private Context mContext = null;



	private SystemSettingsLibrary mlSystemSettingsLibrary= null;

	/**
	 * Proxy to the service. It is set in onServiceConnected and cleared on disconnect or destroy;
	 * the setters copy it to a local before use.
	 */
	private ISntpSettingsAPI mISntpSettingsAPI = null;


	/** Object access lock */
	private final Object mLock = new Object();
	/** SystemSettingsListener */
	private SystemSettingsListener mSystemSettingsListener = null;
	/** SNTPサーバー管理ﾂｰﾙ AIDLバインド */
	private ServiceConnection mConnection = new SystemServiceConnection();



	/**
	 * SystemSettingsLibraryを作成するリスナ
	 */
	public interface SystemSettingsListener {
		/**
		 * SystemSettingsLibraryが作成されました。Libraryの使用準備が整いました
		 * @param systemSettingsLibrary　SystemSettingsLibrary
		 */
		public void onSystemSettingsCreated(SystemSettingsLibrary systemSettingsLibrary);

	}


	/**
	 * コンストラクタ
	 * SystemSettingsLibrary はSNTPサーバー管理ﾂｰﾙのサービスを使用してシステム設定を変更します。
	 * @param bindIntent バインド先サービスのIntent
	 * @param context Context
	 * @param systemSettingsListener SystemSettingsListener
	 */
	public SystemSettingsLibrary(Intent bindIntent, Context context, SystemSettingsListener systemSettingsListener) {
		// A true result from bindService only means the request was accepted; the proxy arrives
		// later. On failure mContext becomes null, and create checks for exactly that.
		mContext = context;
		mSystemSettingsListener = systemSettingsListener;

		//AIDL通信用サービス起動
		boolean connect = context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
		if (!connect) {
			//サービスバインドに失敗した場合
			context.unbindService(mConnection);
			mContext = null;
			Log.e(TAG, "SystemSettingsService bindService  Connection Err");
		}
	}



	/**
	 * 通信先SNTPサーバー設定のパッケージの存在チェックを行ないます。
	 * @param context Context
	 * @return 通信先SNTPサーバー設定のバージョンが正しい場合に true
	 * @throws SystemSettingsException SNTPサーバー設定の状態が不正な場合
	 */
	private static boolean isAvailable(Context context) throws SystemSettingsException {

		// Never returns false: a missing package throws SERVICE_NOT_INSTALLED, and a version code
		// below 900000, such as 899999, throws SERVICE_VERSION_TOO_OLD.
		PackageManager packageManager = context.getPackageManager();

		PackageInfo packageInfo = null;
		//パッケージ存在チェック
		try {
			packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			throw new SystemSettingsException(nameNotFoundException, SystemSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
		}
		//バージョンチェック
		if (packageInfo.getLongVersionCode() < SUPPORT_SERVICE_VERSION_CODE) {
			throw new SystemSettingsException("SntpSettingService(" + packageInfo.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required.",SystemSettingsException.ErrorCode.SERVICE_VERSION_TOO_OLD);
		}
		return true;
	}


	/**
	 * SystemSettingsLibraryインスタンス形成。
	 * @param context Context
	 * @param systemSettingsListener 初期化イベントListenerを指定します。指定したListenerにLibraryの制御ができるようになった際に通知されます。
	 * @throws SystemSettingsException SystemSettingsLibrary 生成に失敗した場合の例外
	 */
	public static void create(Context context, SystemSettingsListener systemSettingsListener) throws SystemSettingsException {
		// No instance is returned; the listener receives it once the service connects.
		if (context == null){
			throw new NullPointerException("Context must not be null.");
		}

		if (systemSettingsListener == null){
			throw new NullPointerException("SystemSettingsListener must not be null.");
		}
		// The intent names the AIDL interface as its action and targets the service component
		// explicitly.
		Intent bindIntent = new Intent(ISntpSettingsAPI.class.getName());
		bindIntent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));

		if (isAvailable(context)) {
			SystemSettingsLibrary systemSettingsLibrary = new SystemSettingsLibrary(bindIntent, context, systemSettingsListener);
			// A null mContext here means the constructor saw bindService return false.
			if (systemSettingsLibrary.mContext == null) {
				throw new SystemSettingsException("SystemSettingsService bindService failed.", SystemSettingsException.ErrorCode.UNKNOWN);
			}
		}
	}


	/**
	 * SNTPサーバー管理ﾂｰﾙ ﾊﾞｲﾝﾄﾞ成功通知
	 */
	private void onConnected() {
		// The callback runs with mLock held, so a destroy on another thread waits for it to
		// finish. Calls made from within the callback on the same thread re-enter the lock without
		// blocking.
		synchronized (mLock) {
			if (mSystemSettingsListener != null) {
				mSystemSettingsListener.onSystemSettingsCreated(SystemSettingsLibrary.this);
			}
		}
	}


	/**
	 * SystemSettingsLibrary  サービス終了要求。
	 */
	public void destroy() {
		// After this the proxy is null and the setters throw UNKNOWN. Repeated calls only clear
		// the listener again.
		synchronized (mLock) {
			if (this.mContext != null) {
				if (mConnection != null) {
					mContext.unbindService(mConnection);
					mConnection = null;
					mISntpSettingsAPI = null;
				}
				this.mContext = null;
			}
			mSystemSettingsListener = null;
		}
	}




	/**
	 * AutoTimeの自動時刻設定を設定します。
	 * @param autoTime 自動時刻設定ON/OFF
	 * @return 設定結果 サービスの結果がRTN_TRUEの場合 true
	 * @throws SystemSettingsException
	 */

	public boolean setAutoTime(int autoTime) throws SystemSettingsException {
		int errorCode;

		// A local copy keeps a disconnect from nulling the proxy between the check and the remote
		// call.
		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SystemSettingsException(SystemSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			// autoTime is passed to the service unchanged, and this code does not check its value.
			// Example: result -2 returns true, -3 returns false, and 4 throws.
			errorCode = api.setAutoTime(autoTime);
			return errorCodeChkRtnBoolean(errorCode);

		} catch (RemoteException remoteEx) {
			throw new SystemSettingsException(remoteEx, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}


	/**
	 * AutoTimeZoneの自動設定を設定します。
	 * @param autoTimeZone 自動タイムゾーン設定ON/OFF
	 * @return 設定結果 サービスの結果がRTN_TRUEの場合 true
	 * @throws SystemSettingsException
	 */
	public boolean setAutoTimeZone	(int autoTimeZone) throws SystemSettingsException {
		int errorCode;

		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SystemSettingsException(SystemSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			// Same flow as setAutoTime, with the int passed through to the service unchecked.
			errorCode = api.setAutoTimeZone(autoTimeZone);
			return errorCodeChkRtnBoolean(errorCode);

		} catch (RemoteException remoteEx) {
			throw new SystemSettingsException(remoteEx, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}


	/**
	 * システム時刻を設定します。
	 * @param timeMillis システム時刻　ミリ秒
	 * @return 設定結果 サービスの結果がRTN_TRUEの場合 true
	 * @throws SystemSettingsException
	 */
	public boolean setCurrentTimeMillis(long timeMillis) throws SystemSettingsException {
		int errorCode;

		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SystemSettingsException(SystemSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			// No range check is made here; timeMillis goes to the service unchanged.
			errorCode = api.setCurrentTimeMillis(timeMillis);
			return errorCodeChkRtnBoolean(errorCode);

		} catch (RemoteException remoteEx) {
			throw new SystemSettingsException(remoteEx, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}



	/**
	 * 内部使用メソッド
	 * errorCodeが0以上の場合、エラーコード付き例外をスローする。
	 * 0未満の場合、RTN_TRUEであればtrue、それ以外はfalseを返す。
	 */
	private boolean errorCodeChkRtnBoolean(int errorCode) throws SystemSettingsException {
		// Only code 0 asks the service for a message; a null or blank message gives an exception
		// carrying only the code. Example: 0 with the message "denied" throws with that text, 2
		// throws with getErrorCode(2), and -2 returns true.
		if (errorCode > -1) {
			//0以上の場合（例外スロー）
			String errorMsg = "";
			//エラーコード0の場合は、サービスからエラーメッセージを取得
			if (errorCode == 0) {
				try {
					//SntpSettings AIDL
					ISntpSettingsAPI api = mISntpSettingsAPI;
					if (api != null) {
						errorMsg = api.getErrorMsg();
					}
				} catch (RemoteException remoteEx) {
					throw new SystemSettingsException(remoteEx, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
			SystemSettingsException.ErrorCode errCode = SystemSettingsException.getErrorCode(errorCode);
			if (errorMsg == null) {
				throw new SystemSettingsException(errCode);
			} else if (errorMsg.trim().length() == 0) {
				throw new SystemSettingsException(errCode);
			} else {
				throw new SystemSettingsException(errorMsg, errCode);
			}
		}
		return errorCode == RTN_TRUE;
	}


	/**
	 * SNTPサーバー管理ﾂｰﾙ AIDLバインド
	 */
	private class SystemServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				// Each connect replaces the proxy and then notifies the listener through
				// onConnected, outside this block.
				mISntpSettingsAPI = ISntpSettingsAPI.Stub.asInterface(service);
				Log.i(TAG, "SNTPServiceConnection");
			}
			onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mLock) {
				Log.i(TAG, "SNTPServiceDisconnected");
				// Setters throw UNKNOWN until the service connects again.
				mISntpSettingsAPI = null;
			}
		}
	}
}
