/*
 * Makes sure the CCService app is present before the SDK is used, and reports the outcome to the
 * caller through setResult. onCreate returns RESULT_OK at once in two cases: on an emulator, as
 * reported by the native isEmurator, or when an installed app already carries the CCService label.
 * Otherwise it shows a spinner and runs run() on a new thread, which downloads the APK to external
 * storage and hands it to the package installer. onActivityResult then repeats the label check to
 * choose RESULT_OK or RESULT_CANCELED. Failures end with RESULT_NG or RESULT_MEDIA_REMOVED.
 */
package com.selnenix.ccsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 認証アプリダウンロードActivity
 *
 */
public class CCServiceInstallActivity extends Activity implements Runnable {

    /**
     * ネットワーク設定不備またはSDカード空き容量不足の場合
     */
    public static final int RESULT_NG = 9;

    /**
     * SDカードがマウントされていない場合
     */
    public static final int RESULT_MEDIA_REMOVED = 8;

    /**
     * 認証アプリのアプリ名
     */
    private static final String SERVICE_NAME = "CCService";

    /**
     * 認証用APKファイル名
     */
    private static final String APK_NAME = SERVICE_NAME + ".apk";

    /**
     * 認証用APKのダウンロード元ディレクトリURL
     */
    private static final String APK_URL = "http://sdk.vendor.example/cc_android/";

    /*
     * プログレスダイアログ
     */
    private static ProgressDialog dialog = null;

    /**
     * ダウンロード要求Activityのリクエスト番号
     */
    private static final int REQUEST_CODE_DOWNLOAD = 1111;

    static {
        // The native library backs isEmurator, so it is loaded once, when the class is
        // initialised. If it cannot be found, class initialisation fails with UnsatisfiedLinkError
        // before onCreate can run.
        System.loadLibrary("CCSDK");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEmurator()) {
            // エミュレータの場合はチェックなしでOKを返す。
            setResult(Activity.RESULT_OK);
            finish();
        } else if (!ccServiceInstallCheck()) {
            // アプリをインストールさせる
            showProgressDialog("認証アプリダウンロード中");
            // The download and the file writing run on a separate thread, with this activity as
            // the Runnable, so the spinner stays on screen while run() works.
            new Thread(this).start();
        } else {
            Toast.makeText(getApplicationContext(), "認証アプリはダウンロード済です", Toast.LENGTH_SHORT).show();
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The dialog is kept in a static field so that run() can dismiss it. It is cancelable, so the
     * user can close the spinner, but closing it does not stop the download thread.
     */
    private void showProgressDialog(String message) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        FileOutputStream output = null;
        InputStream input = null;
        try {
            // Only the exact MEDIA_MOUNTED state lets the download go ahead. Any other state, such
            // as read-only or removed media, returns RESULT_MEDIA_REMOVED (8) without touching the
            // network, and the finally block then has nothing to close.
            String sPath = Environment.getExternalStorageState();
            if (!sPath.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                setResult(RESULT_MEDIA_REMOVED);
                finish();
                return;
            }

            // プロキシを設定 SharedPreferencesからプロキシ設定内容を取得します。
            SharedPreferences pref = this.getSharedPreferences("CCSDK_CONFIG", MODE_PRIVATE);
            // These system properties apply to every later HttpURLConnection in the process, not
            // just this one. System.setProperty throws NullPointerException for a null value, so a
            // missing PROXY_ADDRESS or PROXY_PORT entry lands in the catch block with RESULT_NG.
            System.setProperty("http.proxyHost", pref.getString("PROXY_ADDRESS", null));
            System.setProperty("http.proxyPort", pref.getString("PROXY_PORT", null));

            URL url = new URL(APK_URL + APK_NAME);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect phase is bounded here, at 10000 ms. A timeout is thrown as an
            // exception and so ends as RESULT_NG.
            conn.setConnectTimeout(10000);
            conn.connect();

            String path = Environment.getExternalStorageDirectory() + "/download/";
            File outfile = new File(path);
            if (!outfile.exists()) {
                // ダウンロードディレクトリを作成する。
                outfile.mkdirs();
            }
            File apk = new File(outfile, APK_NAME);
            // An APK left over from an earlier attempt is overwritten, since FileOutputStream
            // truncates an existing file.
            output = new FileOutputStream(apk);

            input = conn.getInputStream();
            byte[] buff = new byte[1024];
            int size = 0;
            // Copies the response body at most 1024 bytes per read until read returns -1 at end of
            // stream. For example, a 2500-byte file can arrive as reads of 1024, 1024 and 452
            // bytes.
            while ((size = input.read(buff)) != -1) {
                output.write(buff, 0, size);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path + APK_NAME)), "application/vnd.android.package-archive");
            // The installer is started for a result so that onActivityResult can check afterwards
            // whether CCService actually got installed. This activity stays open until then.
            startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("CCSDK", e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
            // Every failure in the download path maps to RESULT_NG (9), whether it comes from
            // building the URL, connecting, or writing to storage.
            setResult(RESULT_NG);
            finish();
        } finally {
            // Runs on both the success and the failure paths. Any stream that is still null,
            // because the step creating it was never reached, is skipped.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.e("CCSDK", e.getClass().getName() + " : " + e.getMessage());
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Neither the installer's resultCode nor the requestCode is consulted. Only whether an
            // app labelled CCService now exists decides between RESULT_OK and RESULT_CANCELED.
            if (!ccServiceInstallCheck()) {
                Log.i("CCSDK", "認証アプリのインストールをキャンセルしました");
                this.setResult(Activity.RESULT_CANCELED);
            } else {
                this.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            Log.e("CCSDK", e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
            this.setResult(RESULT_NG);
        } finally {
            // finish runs whichever branch was taken, so the caller always receives one of
            // RESULT_OK, RESULT_CANCELED or RESULT_NG.
            finish();
        }
    }

    /**
     * ライセンス認証用アプリがダウンロード済かチェックする。
     * 
     * @return アプリがダウンロード済の場合はtrue
     */
    private boolean ccServiceInstallCheck() {
        PackageManager pm = getPackageManager();
        // Matches by the user-visible application label, not by package name, so any installed app
        // whose label is exactly CCService counts. The scan stops at the first match and returns
        // false for an empty list.
        List<ApplicationInfo> pkgList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo pi : pkgList) {
            if (SERVICE_NAME.equals((String) pm.getApplicationLabel(pi))) {
                return true;
            }
        }
        return false;
    }

    /**
     * エミュレータ上で動作しているかを判定する (NDK)
     * 
     * @return エミュレータの場合はtrue
     */
    private static native boolean isEmurator();
}
