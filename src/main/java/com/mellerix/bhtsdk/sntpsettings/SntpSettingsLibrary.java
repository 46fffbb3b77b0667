/*
 * Wraps binding to the SNTP server management service and turns its AIDL calls into blocking
 * methods that return booleans or throw SntpSettingsException. The static create checks that the
 * service package is installed and new enough, then constructs an instance that binds; the caller
 * receives that instance only through SntpSettingsListener, once SNTPServiceConnection gets the
 * binder. The proxy in mISntpSettingsAPI is set on connect and cleared on disconnect or destroy,
 * and every public call throws while it is null. Integer results from the service pass through
 * errorCodeChkRtnBoolean, which maps negative codes to true or false and non-negative codes to
 * exceptions.
 */
package com.mellerix.bhtsdk.sntpsettings;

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

public class SntpSettingsLibrary {
	
	private static final String TAG = SntpSettingsLibrary.class.getSimpleName();

	/** SntpSettings Service の パッケージNM (「SNTPサーバー管理ﾂｰﾙ」のﾊﾟｯｹｰｼﾞ名) */
	private static final String PACKAGE_NAME = "com.mellerix.sntpsettingsservice";

	/** SntpSettings Service の サービスNM (「SNTPサーバー管理ﾂｰﾙ」のサービス名) */
	private static final String SERVICE_NAME = "com.mellerix.sntpsettingsservice.SntpSettingService";

	/** SNTPサーバー管理ﾂｰﾙ ﾊﾞｰｼﾞｮﾝｺｰﾄﾞ 0.90.00以上 */
	private static final long SUPPORT_SERVICE_VERSION_CODE = 900000;

	/** SNTPサーバー管理ﾂｰﾙ ﾊﾞｰｼﾞｮﾝﾈｰﾑ 0.90.00以上 */
	private static final String SUPPORT_SERVICE_VERSION_NAME = "0.90.00";


	/**
	 * These are the negative results the service can return. Only RTN_TRUE is compared against, in
	 * errorCodeChkRtnBoolean; any other negative value yields false.
	 */
	private final int RTN_FALSE = -3;
	private final int RTN_TRUE = -2;
	private final int RTN_SUCCESS = -1;

	/**
	 * Binder proxy to the service. It is null until onServiceConnected runs, and null again after
	 * a disconnect or destroy; it is written under mLock.
	 */
	private ISntpSettingsAPI mISntpSettingsAPI = null;


	/** Object access lock */
	private final Object mLock = new Object();
	/** SntpSettingsListener */
	private SntpSettingsListener mSntpSettingsListener = null;
	/** SNTPサーバー管理ﾂｰﾙ AIDLバインド */
	private ServiceConnection mConnection = new SNTPServiceConnection();
	/** コンテキスト */
	private Context mContext;



	/**
	 * SntpSettingsLibraryを作成するリスナ
	 */
	public interface SntpSettingsListener {
		/**
		 * SntpSettingsLibraryが作成されました。Libraryの使用準備が整いました
		 * @param sntpSettingsLibrary　SntpSettingsLibrary
		 */
		public void onSntpSettingsCreated(SntpSettingsLibrary sntpSettingsLibrary);
	}


	/**
	 * コンストラクタ
	 * SntpSettingsLibrary はSNTPサーバー管理ﾂｰﾙとの通信処理のラッパークラスです。このクラスを使用することで、他のクラスは、SNTPサーバー管理ﾂｰﾙと、直に通信する必要はありません。
	 * @param bindIntent バインド先サービスのIntent
	 * @param context Context
	 * @param sntpSettingsListener SntpSettingsListener
	 */
	public SntpSettingsLibrary(Intent bindIntent, Context context, SntpSettingsListener sntpSettingsListener) {
		// Binding is asynchronous: a true return only means the request was accepted, and the
		// proxy arrives later in SNTPServiceConnection. On failure mContext is cleared, and create
		// reads that as the failure signal.
		mContext = context;
		mSntpSettingsListener = sntpSettingsListener;

		//AIDL通信用サービス起動
		boolean connect = context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
		if (!connect) {
			//サービスバインドに失敗した場合
			context.unbindService(mConnection);
			mContext = null;
			Log.e(TAG, "SntpSettingsService bindService  Connection Err");
		}
	}


	/**
	 * 通信先SNTPサーバー設定のパッケージの存在チェックを行ないます。
	 * @param context Context
	 * @return 通信先SNTPサーバー設定のバージョンが正しい場合に true
	 * @throws SntpSettingsException SNTPサーバー設定の状態が不正な場合
	 */
	private static boolean isAvailable(Context context) throws SntpSettingsException {

		// Either returns true or throws, so callers never see false. Example: an installed version
		// code of 899999 is below 900000, so it throws SERVICE_VERSION_TOO_OLD; a missing package
		// throws SERVICE_NOT_INSTALLED.
		PackageManager packageManager = context.getPackageManager();

		PackageInfo packageInfo = null;
		//パッケージ存在チェック
		try {
			packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			throw new SntpSettingsException(nameNotFoundException, SntpSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
		}
		//バージョンチェック
		if (packageInfo.getLongVersionCode() < SUPPORT_SERVICE_VERSION_CODE) {
			throw new SntpSettingsException("SntpSettingService(" + packageInfo.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required.",SntpSettingsException.ErrorCode.SERVICE_VERSION_TOO_OLD);
		}
		return true;
	}


	/**
	 * SntpSettingsLibraryインスタンス形成。
	 * @param context Context
	 * @param sntpSettingsListener 初期化イベントListenerを指定します。指定したListenerにLibraryの制御ができるようになった際に通知されます。
	 * @throws SntpSettingsException SntpSettingsLibrary 生成に失敗した場合の例外
	 */
	public static void create(Context context, SntpSettingsListener sntpSettingsListener) throws SntpSettingsException {
		// Nothing is returned here: the caller gets the instance only through sntpSettingsListener
		// once the service connects, and needs to keep it in order to call destroy.
		if (context == null){
			throw new NullPointerException("Context must not be null.");
		}

		if (sntpSettingsListener == null){
			throw new NullPointerException("SntpSettingsListener must not be null.");
		}
		// The action is the AIDL interface name and the component is set explicitly, so the bind
		// targets only the named service in the named package.
		Intent bindIntent = new Intent(ISntpSettingsAPI.class.getName());
		bindIntent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));

		if (isAvailable(context)) {
			SntpSettingsLibrary sntpSettingsLibrary = new SntpSettingsLibrary(bindIntent, context, sntpSettingsListener);
			// The constructor clears mContext only when bindService returns false; that is the
			// only bind failure detected at this point.
			if (sntpSettingsLibrary.mContext == null) {
				throw new SntpSettingsException("SntpSettingsService bindService failed.", SntpSettingsException.ErrorCode.UNKNOWN);
			}
		}
	}


	/**
	 * SNTPサーバー管理ﾂｰﾙ ﾊﾞｲﾝﾄﾞ成功通知
	 */
	private void onConnected() {
		// The listener runs while mLock is held, so a destroy on another thread waits until it
		// returns. Java locks are reentrant, so calling library methods or destroy from inside the
		// callback on the same thread does not block.
		synchronized (mLock) {
			if (mSntpSettingsListener != null) {
				mSntpSettingsListener.onSntpSettingsCreated(SntpSettingsLibrary.this);
			}
		}
	}


	/**
	 * SntpSettingsLibrary  サービス終了要求。
	 */
	public void destroy() {
		// A second call finds mContext null and only clears the listener again. Afterwards the
		// proxy is null, so the public calls throw.
		synchronized (mLock) {
			if (this.mContext != null) {
				if (mConnection != null) {
					mContext.unbindService(mConnection);
					mConnection = null;
					mISntpSettingsAPI = null;
				}
				this.mContext = null;
			}
			mSntpSettingsListener = null;
		}
	}


	/**
	 * 自動時刻設定開始
	 * SNTP通信による時刻設定を開始します。
	 * @param serverNm SNTPサーバー
	 * @param interval 時刻設定間隔（単位:秒）
	 * @return サービスの結果がRTN_TRUEの場合true
	 * @throws SntpSettingsException 通信先SNTPサーバー設定からエラーが返された場合/SNTPサーバー設定通信失敗
	 */
	public boolean startSntpSync(String serverNm, int interval) throws SntpSettingsException {

		// The proxy is copied to a local so that a disconnect nulling the field cannot remove it
		// between the null check and the remote call.
		ISntpSettingsAPI api;
		synchronized (mLock) {
			api = mISntpSettingsAPI;
		}
		if (api == null) {
			throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			int errorCode = api.startSntpSync(serverNm, interval);
			// Example: the service returns -2 and this returns true, -3 returns false, and 0
			// throws with the service's own error message.
			return errorCodeChkRtnBoolean(errorCode);
		} catch (RemoteException remoteEx) {
			// A RemoteException means the binder call itself failed, and it is reported as
			// SERVICE_HAS_STOPPED.
			throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}


	/**
	 * 自動時刻設定停止
	 * SNTP通信による時刻設定を停止します。
	 * @return サービスの結果がRTN_TRUEの場合true
	 * @throws SntpSettingsException 通信先SNTPサーバー設定からエラーが返された場合/SNTPサーバー設定通信失敗
	 */
	public boolean stopSntpSync() throws SntpSettingsException {

		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
		}

		try {
			int errorCode = api.stopSntpSync();
			return errorCodeChkRtnBoolean(errorCode);
		} catch (RemoteException remoteEx) {
			throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}


	/**
	 * SNTP通信による時刻設定の現在の設定状況をSntpSettingInfo形式で、取得
	 * 有効/無効状態、サーバーアドレス、時刻設定間隔が設定されて返されます。
	 *
	 * @return SntpSettingInfo 時刻設定状況
	 * @throws SntpSettingsException 通信先SNTPサーバー設定からエラーが返された場合/SNTPサーバー設定通信失敗
	 */
	public SntpSettingInfo getSntpSetting() throws SntpSettingsException {

		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			// These three getters return raw values that are not passed through
			// errorCodeChkRtnBoolean. They are separate remote calls, so the three values are read
			// one after another, not together.
			boolean sntpSetting = api.getSntpState();
			int updateInterval = api.getIntervalTime();
			String serverNm = api.getServerNm();
			return new SntpSettingInfo(sntpSetting, serverNm, updateInterval);

		} catch (RemoteException remoteEx) {
			Log.e(TAG, "remoteException", remoteEx);
			throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}


	/**
	 * AutoTimeの自動時刻設定を設定します。
	 * @param autoTime 自動時刻設定ON/OFF
	 * @return 設定結果 サービスの結果がautoTimeと一致すると true
	 * @throws SntpSettingsException
	 */
	public boolean setAutoTimeOnOff(boolean autoTime) throws SntpSettingsException {
		int errorCode;

		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			errorCode = api.setAutoTimeOnOff(autoTime);
			// Compares the mapped result with the requested state. Example: autoTime false and
			// service result -3 gives false == false, so true; autoTime false with -2 gives false.
			return errorCodeChkRtnBoolean(errorCode) == autoTime;

		} catch (RemoteException remoteEx) {
			throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}


	/**
	 * 自動時刻設定成功時刻を取得する。
	 *
	 * @return 時刻(ミリ秒)
	 * @throws SntpSettingsException
	 */
	public long getSntpSuccessTime() throws SntpSettingsException {
		long time = -1;

		// This runs before the proxy null test, so with no proxy chkServiceStay returns false and
		// SERVICE_DISABLE is thrown instead of UNKNOWN. It also throws whenever the service
		// reports SNTP sync as off.
		if (chkServiceStay() == false) {
			throw new SntpSettingsException(SntpSettingsException.ErrorCode.SERVICE_DISABLE);
		}
		ISntpSettingsAPI api = mISntpSettingsAPI;
		if (api == null) {
			throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
		}
		try {
			time = api.getSntpSuccessTime();

			// A negative time means the service has no successful sync to report. The exception
			// thrown here is not a RemoteException, so it leaves the method unchanged by the catch
			// below.
			if (time < 0) {
				throw new SntpSettingsException(SntpSettingsException.ErrorCode.SERVICE_NO_SUCCESS_TIME);
			} else {
				return time;
			}
		} catch (RemoteException remoteEx) {
			throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
	}

	/**
	 * 内部使用メソッド
	 * SNTP通信による時刻設定の有効状態チェック
	 */
	private boolean chkServiceStay() throws SntpSettingsException {
		// Returns false rather than throwing when no proxy is bound, and lets the caller choose
		// the exception.
		boolean state = false;
		try {
			ISntpSettingsAPI api = mISntpSettingsAPI;
			if (api != null) {
				state = api.getSntpState();
			} else {
				state = false;
			}
		} catch (RemoteException remoteEx) {
			throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
		}
		return state;
	}

	/**
	 * 内部使用メソッド
	 * errorCodeが0以上の場合、エラーコード付き例外をスローする。
	 * 0未満の場合、RTN_TRUEであればtrue、それ以外はfalseを返す。
	 */
	private boolean errorCodeChkRtnBoolean(int errorCode) throws SntpSettingsException {
		// Only code 0 fetches a message from the service; a null or blank message falls back to an
		// exception carrying the code alone. Example: 3 throws with the code mapped by
		// getErrorCode and no message, -2 returns true, and -1, -3 or any other negative returns
		// false.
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
					throw new SntpSettingsException(remoteEx, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
			SntpSettingsException.ErrorCode errCode = SntpSettingsException.getErrorCode(errorCode);
			if (errorMsg == null) {
				throw new SntpSettingsException(errCode);
			} else if (errorMsg.trim().length() == 0) {
				throw new SntpSettingsException(errCode);
			} else {
				throw new SntpSettingsException(errorMsg, errCode);
			}
		}
		return errorCode == RTN_TRUE;
	}


	/**
	 * SNTPサーバー管理ﾂｰﾙ AIDLバインド
	 */
	private class SNTPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				// asInterface wraps the raw binder in the AIDL proxy. onConnected is called after
				// leaving this block and takes mLock itself; every reconnect notifies the listener
				// again unless destroy has cleared it.
				mISntpSettingsAPI = ISntpSettingsAPI.Stub.asInterface(service);
				Log.i(TAG, "SNTPServiceConnection");
			}
			onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mLock) {
				Log.i(TAG, "SNTPServiceDisconnected");
				// Public calls throw until the next onServiceConnected supplies a new proxy.
				mISntpSettingsAPI = null;
			}
		}
	}
}
