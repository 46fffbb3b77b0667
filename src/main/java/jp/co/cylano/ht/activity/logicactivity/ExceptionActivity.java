/*
 * Shows a crash report screen. onCreate builds a summary of the Android release, device model, app
 * version and current date, and shows it in the text view. The error text from the launching
 * intent is kept apart and is added only to the e-mail that the report button sends. Restart opens
 * HTActivity and closes this screen. Exit goes to the home screen, marks the application inactive
 * and ends the process.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import jp.co.cylano.ht.application.GlobeApplication;

public class ExceptionActivity extends Activity implements View.OnClickListener {

    /**
     * Built once in onCreate. It is shown on screen and is also the start of every report body.
     */
    private StringBuffer msg;
    private TextView exception_show;
    private Button report; //发送报告
    private Button restart; //重新启动
    private Button exit; //关闭程序

    /**
     * Set only when the intent carries extras. A missing or empty "error" extra becomes "Exception
     * Info:unknown".
     */
    private String errorMsg;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_info);
        report=(Button)findViewById(R.id.exception_report);
        report.setOnClickListener(this);
        restart=(Button)findViewById(R.id.exception_restart);
        restart.setOnClickListener(this);
        exit=(Button)findViewById(R.id.exception_close);
        exit.setOnClickListener(this);
        exception_show=(TextView)findViewById(R.id.exception_msg);
        try {
            PackageManager manager = this.getPackageManager();
            // Flags of 0 ask only for basic package info. The version falls back to a fixed string
            // if the app's own package cannot be found.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
            version=info.versionName;
        }catch (PackageManager.NameNotFoundException e){
            version="unknow";
        }

        Intent intent=getIntent();
        Bundle extras=intent.getExtras();
        msg=new StringBuffer();
        msg.append("Android Version:"+android.os.Build.VERSION.RELEASE +"\n" );
        msg.append("Model Type:" + android.os.Build.MODEL + "\n");
        msg.append("HywayBrowser Version:" +  version + "\n" );
        msg.append("Date:"+new Date().toString()+"\n");
        if (extras!=null){
            String error =extras.getString("error");
            if(error==null || "".equals(error)){
                errorMsg="Exception Info:unknown";
            }else{
                errorMsg="Exception Info:"+error;
            }
        }
        exception_show.setText(msg.toString());
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by identity against the buttons found in onCreate.
        if(view==report){
            // Recipients come from a string-array resource, so the address list changes without
            // code changes.
            String[] content_email =getResources().getStringArray(R.array.exception_recever);
            String content_subject ="HywayBrowser Exception";
            // errorMsg is added to a copy of msg, so each press of report sends it in the body
            // once.
            String context=new StringBuffer(msg).append(errorMsg).toString();
            Intent intent=new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, content_email);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, content_subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, context);
            startActivity(intent);
        }else if (view==restart){
            Intent intent=new Intent();
            intent.setClass(this,HTActivity.class);
            this.startActivity(intent);
            // Finishing keeps this crash screen off the back stack of the restarted activity.
            this.finish();
        }else if (view==exit){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            // The home intent is started first and the flag is cleared next, because System.exit
            // ends the process and nothing after it runs.
            GlobeApplication application=(GlobeApplication)getApplication();
            application.setActive(false);
            System.exit(0);
        }

    }
}
