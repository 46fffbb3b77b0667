/*
 * Brings up the SDK, first making sure the CCService app is installed. On start it reads the
 * Activation flag from the SDKSample1 preferences. When the flag is set and CCSDK.startup returns
 * true, no layout is shown and onServiceBind takes over; otherwise a proxy form appears. The OK
 * button saves the proxy settings and launches CCServiceInstallActivity. That activity's result
 * code either triggers startup again or ends this activity with a message. An onServiceBind error
 * of 0 opens MainActivity and closes this one.
 */
package com.selnenix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.selnenix.ccsdk.CCSDK;
import com.selnenix.ccsdk.CCSDKCallback;
import com.selnenix.ccsdk.CCServiceInstallActivity;

/**
 * SDKの初期化を行うActivity
 * 
 */
public class InitializeActivity extends Activity implements CCSDKCallback {

    //
    // --- Fields -------------------------------------------------
    //

    private CheckBox chkUseProxy;

    /**
     * The form fields are assigned only when the proxy form is shown, and the click handlers that
     * read them are reachable only from that form.
     */
    private EditText editProxyAddress;

    private EditText editProtNumber;

    //
    // --- Lifecycle ----------------------------------------------
    //

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDKバージョンの表示
        Log.i("CCSDK", "CCSDK for Android ver." + CCSDK.getCCSDKVersion());

        // === SDKの初期化を行う。 === //

        boolean activated = false;
        // Activation is false on first run, which skips startup and goes straight to the form.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SDKSample1", MODE_PRIVATE);
        activated = pref.getBoolean("Activation", false);
        if (activated) {
            // A false return is treated as failure and falls back to the proxy form, prefilled
            // with the SDK's stored proxy values so the user can correct them.
            if (!CCSDK.startup(getApplicationContext(), this)) {
                // SDKの初期化に失敗
                setContentView(R.layout.initialize);
                chkUseProxy = (CheckBox) findViewById(R.id.check_use_proxy);
                editProxyAddress = (EditText) findViewById(R.id.edit_proxy_address);
                editProxyAddress.setText(CCSDK.getProxyAddress(getApplicationContext()));
                editProtNumber = (EditText) findViewById(R.id.edit_proxy_port);
                editProtNumber.setText(CCSDK.getProxyPort(getApplicationContext()));
            } else {
                // Rewrites the flag that was just read as true; commit writes synchronously before
                // onCreate returns.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("Activation", true);
                editor.commit();
            }
        } else {
            setContentView(R.layout.initialize);
            chkUseProxy = (CheckBox) findViewById(R.id.check_use_proxy);
            editProxyAddress = (EditText) findViewById(R.id.edit_proxy_address);
            editProxyAddress.setText(CCSDK.getProxyAddress(getApplicationContext()));
            editProtNumber = (EditText) findViewById(R.id.edit_proxy_port);
            editProtNumber.setText(CCSDK.getProxyPort(getApplicationContext()));
        }
    }

    //
    // --- Event Callbacks ----------------------------------------
    //

    /**
     * OKボタン押下
     * 
     * @param v
     */
    public void onClick_btnOK(View v) {
        if (chkUseProxy.isChecked()) {
            // When the box is checked, the typed address and port are stored as they are;
            // otherwise empty strings clear both.
            CCSDK.setProxyAddressPort(getApplicationContext(), editProxyAddress.getText().toString(), editProtNumber.getText().toString());
        } else {
            CCSDK.setProxyAddressPort(getApplicationContext(), "", "");
        }
        // Request code 999 is not checked in onActivityResult, which reacts to resultCode alone.
        startActivityForResult(new Intent(this, CCServiceInstallActivity.class), 999);
    }

    /**
     * プロキシ設定チェック
     * 
     * @param v
     */
    public void onClick_chkUseProxy(View v) {
        findViewById(R.id.layout_proxy_info).setVisibility(chkUseProxy.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancelボタン押下
     * 
     * @param v
     */
    public void onClick_btnCancel(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 認証アプリインストール画面の結果を受け取る。
        if (resultCode == Activity.RESULT_OK) {
            // SDKの初期化を行う
            CCSDK.startup(getApplicationContext(), this);
            // Returning here keeps this activity open, so it closes only when onServiceBind
            // reports error 0.
            return;
        } else if (resultCode == 8) {
            // SDカード未マウント
            Toast.makeText(getApplicationContext(), "SDカードがマウントされていない為、認証アプリのインストールに失敗しました。", Toast.LENGTH_LONG).show();
        } else if (resultCode == 9) {
            // ネットワーク設定不備またはSDカード空き容量不足
            Toast.makeText(getApplicationContext(), "ネットワークの設定不備またはSDカードの空き容量が不足している為、認証アプリのインストールに失敗しました。", Toast.LENGTH_LONG).show();
        } else {
            // Any other code lands here, including RESULT_CANCELED when the install was abandoned.
            // The codes 8 and 9 handled above are CCServiceInstallActivity's RESULT_MEDIA_REMOVED
            // and RESULT_NG.
            Toast.makeText(getApplicationContext(), "認証アプリのインストールをキャンセルしました", Toast.LENGTH_SHORT).show();
            // ライセンス認証未実行
        }

        // Activityを閉じる
        finish();
    }

    @Override
    public void onServiceBind(int error) {
        // Non-zero errors are ignored, so the activity stays on whichever screen it had.
        if (error == 0) {
            // サービスへの接続が成功した場合、Activityを閉じてメイン画面のActivityを開く。
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
