/*
 * Main menu that opens still-image or video reading and ties the SDK's lifetime to its own. At
 * creation it asks CCSDK whether activation has happened. If not, it shows a LoginDialog that
 * cannot be dismissed by touching outside it; if so, it records Activation in the SDKSample2
 * preferences. onDestroy calls CCSDK.shutdown.
 */
package com.selnenix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selnenix.ccsdk.CCSDK;
import com.selnenix.sdk.dialog.LoginDialog;

/**
 * メイン画面管理Activity
 * 
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        try {
            if (!CCSDK.isActivated()) {
                // showDialog routes to onCreateDialog, which builds a LoginDialog whatever the id.
                // The framework keeps and reuses the built dialog for that id.
                showDialog(0);
            } else {
                SharedPreferences pref = getApplicationContext().getSharedPreferences("SDKSample2", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("Activation", true);
                editor.commit();
            }
        } catch (Exception e) {
            // Exceptions from the activation check are only logged, so the menu stays usable.
            Log.d(getPackageName(), e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LoginDialog dialog = new LoginDialog(this);
        Dialog dlg = dialog.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * 静止画読み取りボタン押下
     * 
     * @param v
     */
    public void onClick_btnPicture(View v) {
        startActivity(new Intent(this, PictureActivity.class));
    }

    /**
     * 動画読み取りボタン押下
     * 
     * @param v
     */
    public void onClick_btnMovie(View v) {
        startActivity(new Intent(this, MovieActivity.class));
    }

    @Override
    protected void onDestroy() {
        // SDKの終了処理
        super.onDestroy();
        // CCSDK.shutdown runs each time this activity is destroyed, after the framework's own
        // teardown.
        CCSDK.shutdown();
    }
}
