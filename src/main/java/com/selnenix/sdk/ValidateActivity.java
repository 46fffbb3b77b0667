package com.selnenix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.selnenix.ccsdk.CCSDK;
import com.selnenix.ccsdk.CCSDKCallback;
import com.selnenix.sdk.dialog.LoginDialog;

/**
 * A screen behind CCSDK's licence: it starts the SDK, and shows its view only once the SDK is
 * activated. Otherwise it shows the activation dialog (dialog 0), which reports each refusal.
 */
public abstract class ValidateActivity extends Activity implements CCSDKCallback {

    /**
     * Builds the screen once the SDK is activated.
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CCSDK.startup(getApplicationContext(), this)) {
            onServiceBind(1);
        }
    }

    @Override
    public void onServiceBind(int error) {
        if (error == 0 && CCSDK.isActivated()) {
            initView();
        } else {
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            Dialog dlg = new LoginDialog(this).create();
            dlg.setCanceledOnTouchOutside(false);
            return dlg;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CCSDK.shutdown();
    }
}
