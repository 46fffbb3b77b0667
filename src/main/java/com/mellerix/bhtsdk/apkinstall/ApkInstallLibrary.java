/*
 * Binds to a separate install service and offers silent APK install and uninstall through its
 * IApkInstallAPI binder. Callers use the static create method, which checks that the service
 * package is present and new enough, then builds an instance whose constructor starts the bind.
 * The instance reaches the caller only through ApkInstallListener.onApkInstallCreated, once the
 * connection is up. installApk and unInstallApk each read the binder under mLock, prepare
 * result-file access with ResultUtil, log with LogUtil, call the service, and turn any result code
 * other than -1 into an ApkInstallException. destroy removes the result-file list access, unbinds,
 * and drops the listener.
 */
package com.mellerix.bhtsdk.apkinstall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.mellerix.apkinstallservice.IApkInstallAPI;

import java.util.Objects;

public class ApkInstallLibrary {
    private Context mContext = null;
    /**
     * Guards the binder reference, context, connection and listener shared by the binding
     * callbacks, destroy, and the install calls' read of the binder.
     */
    private final Object mLock = new Object();
    private ResultUtil mResultUtil = null;
    private IApkInstallAPI mIApkInstallAPI = null;
    /**
     * Records which binder mResultUtil was built with. A mismatch with the current binder tells
     * the install calls that the service reconnected and ResultUtil must be rebuilt.
     */
    private IApkInstallAPI mResultUtilAPI = null;
    private ApkInstallServiceConnection mConnection;
    private ApkInstallListener mApkInstallListener = null;
    private static final String SUPPORT_SERVICE_VERSION_NAME = "0.90.00";
    /**
     * Lowest version code accepted by isAvailable; an installed service with a smaller
     * getLongVersionCode is rejected as too old.
     */
    private static final int SUPPORT_SERVICE_VERSION_CODE = 900000;
    /**
     * The package is looked up by isAvailable and, together with the class name below, forms the
     * explicit component that the constructor binds to.
     */
    private static final String SERVICE_PACKAGE_NAME = "com.mellerix.apkinstallservice";
    private static final String SERVICE_CLASS_NAME = "com.mellerix.apkinstallservice.LibraryService";

    /**
     * APKインストールサービスへバインドします。
     * @param context アプリケーションコンテクスト
     * @param apkListener ApkInstallListener
     */
    private ApkInstallLibrary(Context context, ApkInstallListener apkListener) {
        mContext = context;
        mApkInstallListener = apkListener;

        // The action is the AIDL interface name, and setComponent makes the intent explicit, so
        // only that one service class can be bound.
        Intent intent = new Intent(IApkInstallAPI.class.getName());
        intent.setComponent(new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME));

        mConnection = new ApkInstallServiceConnection();

        // When bindService returns false, no connection callback will come. The connection is
        // released, onApkInstallCreated is never called and create throws.
        if (!mContext.bindService(intent,mConnection, Context.BIND_AUTO_CREATE)) {
            mContext.unbindService(mConnection);
            mContext = null;
        }
    }

    /**
     * APKインストールを作成します。
     * @param context アプリケーションコンテクスト
     * @param listener ApkInstallListener
     * @exception ApkInstallException
     * @see com.mellerix.bhtsdk.apkinstall.ApkInstallException
     */
    public static void create(Context context,ApkInstallListener listener) throws ApkInstallException {

        // A null argument throws NullPointerException with these messages before any package
        // lookup or bind is attempted.
        Objects.requireNonNull(context,"Context must not be null.");
        Objects.requireNonNull(listener,"ApkInstallListener must not be null.");

        // isAvailable never returns false. It returns true or throws, so the bind is reached only
        // when the service package exists at a supported version.
        if (isAvailable(context)) {
            ApkInstallLibrary library = new ApkInstallLibrary(context, listener);
            // The constructor clears mContext only when bindService failed. Otherwise nothing is
            // returned here; the caller receives the instance later in onApkInstallCreated.
            if (library.mContext == null) {
                throw new ApkInstallException("ApkInstallService bindService failed.", ApkInstallException.ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * APKインストールの利用可否を取得します。
     * @param context アプリケーションコンテクスト
     * @return サービスのインストールの有無
     */
    private static boolean isAvailable(Context context) throws ApkInstallException {

        PackageManager packageManager = context.getPackageManager();
        Objects.requireNonNull(packageManager);

        PackageInfo packageInfo;
        try {
            // With flags 0 only basic package data is fetched. A missing package raises
            // NameNotFoundException, which becomes SERVICE_NOT_INSTALLED.
            packageInfo = packageManager.getPackageInfo(SERVICE_PACKAGE_NAME, 0);
        }
        catch(PackageManager.NameNotFoundException e) {
            throw new ApkInstallException(e,ApkInstallException.ErrorCode.SERVICE_NOT_INSTALLED);
        }

        if (packageInfo != null) {
            // For example, a service reporting version code 899999 is below 900000 and fails, and
            // its versionName is put into the message.
            if (packageInfo.getLongVersionCode() < SUPPORT_SERVICE_VERSION_CODE) {
                String format = "ApkInstallService(%s) is too old. 0.90.00 or newer is required.";
                String err = String.format(format, packageInfo.versionName);
                throw new ApkInstallException(err, ApkInstallException.ErrorCode.SERVICE_VERSION_TOO_OLD);
            }
        }
        return true;
    }

    /**
     * APKインストールを削除します。
     */
    public void destroy() {
        // Runs under mLock so onConnected cannot hand the instance to a listener that is being
        // cleared. A second call finds mContext null and only clears the listener again.
        synchronized (mLock) {
            if (mContext != null) {

                if (mConnection != null) {
                    if (mResultUtil != null) {
                        // Applies only when an install or uninstall has already created
                        // mResultUtil.
                        mResultUtil.deleteResultFileListAuthority();
                    }

                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mIApkInstallAPI = null;
                }
                mContext = null;
            }
            mApkInstallListener = null;
        }
    }

    /**
     * APKインストール利用可否を通知します。
     */
    private void onConnected() {
        // The listener runs while mLock is held. A call to destroy from inside onApkInstallCreated
        // on the same thread still works, because Java monitors are reentrant.
        synchronized (mLock) {
            if (mApkInstallListener != null) {
                mApkInstallListener.onApkInstallCreated(ApkInstallLibrary.this);
            }
        }
    }

    /**
     * サイレントインストール
     * @param filePath filePath apkファイル名
     * @param readPermissions readPermissions 読み込み許可権限
     * @param writePermissions writePermissions 書き込み許可権限
     * @param autoDeleteResultFileListAuth autoDeleteResultFileListAuth
     * @param allowListSystemBehavior allowListSystemBehavior true:システムは固定オブサーバーアプリとして取り扱う、false:指定した権限で取り扱う
     * @return インストール結果
     * @exception ApkInstallException
     * @see com.mellerix.bhtsdk.apkinstall.ApkInstallException
     */
    public ApkInstallResult installApk(String filePath, String readPermissions, String writePermissions,
                                       String autoDeleteResultFileListAuth, boolean allowListSystemBehavior) throws ApkInstallException {

        ApkInstallResult apkInstallResult = null;
        int resultcode = 0;
        IApkInstallAPI iApkInstallAPI;
        synchronized (mLock) {
            // Only this read is locked, and the rest of the method uses the local copy. A
            // disconnect during the call therefore does not make the binder null halfway through.
            iApkInstallAPI = mIApkInstallAPI;
        }
        // The ResultUtil is created on the first install or uninstall and rebuilt when the binder changes.
        if (mResultUtil == null || (iApkInstallAPI != null && iApkInstallAPI != mResultUtilAPI)) {
            mResultUtil = new ResultUtil(mContext, iApkInstallAPI);
            // The check above compares against the binder saved here. A null binder never forces a
            // rebuild, so while disconnected the earlier ResultUtil stays in use.
            mResultUtilAPI = iApkInstallAPI;
        }

        if (iApkInstallAPI == null) {
            // With no binder, either before the first connection or after onServiceDisconnected,
            // result-file access is dropped and the call fails as if the service had been killed.
            mResultUtil.deleteResultFileAuthority();
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:", ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(), filePath, null);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);
        }

        // ログ
        new LogUtil(mContext, mIApkInstallAPI).writeLogFileInstall(filePath, readPermissions, writePermissions,
                autoDeleteResultFileListAuth, allowListSystemBehavior);

        // インストールファイルの存在を確認する
        if (!mResultUtil.existPathAuthority(filePath)) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ApkInstallException.ErrorCode.ERROR_INSTALL_FILE_NOT_FOUND.getErrorMessage(), filePath, null);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_INSTALL_FILE_NOT_FOUND);
        }

        // サイレントインストールにはパッケージ名が必要
        if (!mResultUtil.setPackageName(filePath, null)) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ApkInstallException.ErrorCode.ERROR_GET_PACKAGE_NAME.getErrorMessage(), filePath, null);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_GET_PACKAGE_NAME);
        }

        // 結果を通知するファイルの権限を付与する
        resultcode = mResultUtil.makeResultFileAuthority();

        // In this class -1 is the only code that lets processing continue. Any other value is
        // mapped by ApkInstallException.getErrorCode, logged and thrown.
        if (-1 != resultcode) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ApkInstallException.getErrorCode(resultcode).getErrorMessage(), filePath, null);
            throw new ApkInstallException(ApkInstallException.getErrorCode(resultcode));
        }

        try {
            // The result object is built before the service call but is returned only when that
            // call yields -1.
            apkInstallResult = new ApkInstallResult(mContext, iApkInstallAPI, filePath, null);
            resultcode = iApkInstallAPI.installApk(filePath, readPermissions, writePermissions, autoDeleteResultFileListAuth, allowListSystemBehavior);

        } catch (ApkInstallException apkInstallException) {
            // Rethrown unchanged so the general Exception handler below does not rewrap it as
            // UNKNOWN.
            throw apkInstallException;

        } catch (DeadObjectException deadObjectException) {
            // A DeadObjectException means the service process is gone. Result-file access is
            // dropped and the error matches the missing-binder case.
            mResultUtil.deleteResultFileAuthority();
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(), filePath, null);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);

        } catch (Exception exception) {
            // Any other failure is logged with its message and rethrown as UNKNOWN carrying that
            // same message.
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",exception.getMessage(),filePath,null);
            throw new ApkInstallException(ApkInstallException.ErrorCode.UNKNOWN, exception.getMessage());
        }

        // 処理結果をチェック
        if (-1 != resultcode) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ApkInstallException.getErrorCode(resultcode).getErrorMessage(), filePath, null);
            throw new ApkInstallException(ApkInstallException.getErrorCode(resultcode));
        }

        return apkInstallResult;
    }

    /**
     * サイレントアンインストール
     * @param packageName packageName パッケージ名
     * @return アンインストール結果
     * @exception ApkInstallException
     * @see com.mellerix.bhtsdk.apkinstall.ApkInstallException
     */
    public ApkInstallResult unInstallApk(String packageName) throws ApkInstallException {

        ApkInstallResult apkInstallResult = null;
        int resultcode = 0;
        IApkInstallAPI iApkInstallAPI;
        synchronized (mLock) {
            iApkInstallAPI = mIApkInstallAPI;
        }
        // Uses the same rebuild rule as installApk, so both methods share one ResultUtil for each
        // binder.
        if (mResultUtil == null || (iApkInstallAPI != null && iApkInstallAPI != mResultUtilAPI)) {
            mResultUtil = new ResultUtil(mContext, iApkInstallAPI);
            mResultUtilAPI = iApkInstallAPI;
        }

        if (iApkInstallAPI == null) {
            mResultUtil.deleteResultFileAuthority();
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Uninstall:", ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(), null, packageName);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);
        }

        // ログ
        new LogUtil(mContext, mIApkInstallAPI).writeLogFileUninstall(packageName);

        // サイレントアンインストールにはパッケージ名が必要
        boolean err = mResultUtil.setPackageName(null, packageName);
        // A false result means setPackageName could not record the package name for this
        // uninstall.
        if (!err) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Uninstall:",
                    ApkInstallException.ErrorCode.ERROR_GET_PACKAGE_NAME.getErrorMessage(), null, packageName);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_GET_PACKAGE_NAME);
        }

        // 結果を通知するファイルの権限を付与する
        resultcode = mResultUtil.makeResultFileAuthority();

        // Any code other than -1 from preparing the result file stops the uninstall before the
        // service is asked to act.
        if (-1 != resultcode) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Uninstall:",
                    ApkInstallException.getErrorCode(resultcode).getErrorMessage(), null, packageName);
            throw new ApkInstallException(ApkInstallException.getErrorCode(resultcode));
        }

        try {
            apkInstallResult = new ApkInstallResult(mContext, iApkInstallAPI, null, packageName);
            // The service answers with a result code, where -1 lets the method return the result
            // object built above.
            resultcode = iApkInstallAPI.unInstallApk(packageName);

        } catch (ApkInstallException apkInstallException) {
            throw apkInstallException;

        } catch (DeadObjectException deadObjectException) {
            // The service died during the call, so result-file access is removed before reporting
            // ERROR_SERVICE_HAS_BEEN_KILLED.
            mResultUtil.deleteResultFileAuthority();
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Uninstall:",
                    ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(), null, packageName);
            throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);

        } catch (Exception exception) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Uninstall:", exception.getMessage(), null, packageName);
            throw new ApkInstallException(ApkInstallException.ErrorCode.UNKNOWN, exception.getMessage());
        }

        // 処理結果をチェック
        if (-1 != resultcode) {
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Uninstall:",
                    ApkInstallException.getErrorCode(resultcode).getErrorMessage(), null, packageName);
            throw new ApkInstallException(ApkInstallException.getErrorCode(resultcode));
        }

        return apkInstallResult;
    }

    /**
     * コールバックインターフェース
     */
    public interface ApkInstallListener {
        /**
         * APKInstall実行可否を通知します。
         *
         *@param[in] apkinstall 作成されたアプリインストールオブジェクト
         */
        void onApkInstallCreated(ApkInstallLibrary apkinstall);
    }

    /**
     * サービス接続
     */
    public class ApkInstallServiceConnection implements ServiceConnection {
        /** サービス接続
          * @param[in] name コンポーネント名 <br/>
          * @param[in] service サービスのIBinderオブジェクト <br/>
          */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                // asInterface wraps the raw IBinder in the AIDL proxy. Storing it under mLock lets
                // the next install or uninstall pick it up when it reads the binder.
                mIApkInstallAPI = IApkInstallAPI.Stub.asInterface(service);
            }
            // Called on every connection, so a reconnect after the service restarts delivers
            // onApkInstallCreated again.
            onConnected();
        }

        /**　サービス未接続
          * @param[in] name コンポーネント名 <br/>
          */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // Only the binder is cleared and the binding stays registered. Calls made before a
                // reconnect fail with ERROR_SERVICE_HAS_BEEN_KILLED.
                mIApkInstallAPI = null;
            }
        }
    }
}
