/*
 * Runnable that downloads a ";"-separated list of batch files, one after another, into a "batch/"
 * folder under the configured download directory. Each file is saved under the last segment of its
 * URL, with ".hap" as the extension. Downloading stops at the first file that FileBrowserDown does
 * not report as 1. A completion or error dialog is then shown through the activity's handler.
 */
package jp.co.cylano.ht.activity.io;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;

public class BatchFile implements Runnable {
  protected  String url;
  protected  Context htContext;
    @Override
    public void run() {
        startBatch();
    }

    public BatchFile(String url,Context context){
         this.url = url;
         this.htContext = context;
    }
    public  void startBatch(){
        try {
            Context context = htContext;
            // This is the same preference that other downloads use. A missing trailing "/" is
            // added before "batch/", so the folder name isn't glued onto the last path segment.
            SharedPreferences se = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
            String home = se.getString("file_download", Environment.getExternalStorageDirectory().getPath() + "/htClient/");
            if (!home.endsWith("/"))
                home +="/";
            home +="batch/";
            if(url==null){
                return;
            }
            File file = new File(home);
            if(!(file.exists() && file.isDirectory())){
                file.mkdirs();
            }
            String[] urls=url.split(";");
            int fileName = -1;
            for (int i=0;i<urls.length;i++){
                String batchURL = urls[i];
                String[] batchFiles = batchURL.split("/");
                // This local target path shadows the field url, which still holds the whole list.
                String url=home;
                for (int x =0;x<batchFiles.length;x++){
                    if(x==batchFiles.length-1){
                        if(batchFiles[x].contains(".")){
                            batchFiles[x] = batchFiles[x].substring(0,batchFiles[x].indexOf("."));
                        }
                        url+=batchFiles[x];
                        url+=".hap";
                    }
                }
               FileBrowserDown browserDown= new FileBrowserDown(context,batchURL,url,false);
                // Only 1 counts as success; any other result skips the remaining downloads and
                // selects the error dialog.
                fileName=browserDown.run();
                if(fileName!=1){
                    break;
                }
            }

            // The dialog is shown via the hander of context, which must be an
            // ActivityDataMethodImpl. Otherwise the cast throws, the exception is printed and no
            // dialog appears.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNeutralButton(R.string.browser_alert_button_close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            if (fileName!=1) {
                builder.setTitle(R.string.browser_alert_error);
                builder.setMessage(context.getResources().getString(R.string.auto_update_failed));
            } else {
                builder.setTitle(R.string.browser_alert_complete);
                builder.setMessage(context.getResources().getString(R.string.file_message_down_success));
            }
            ((ActivityDataMethodImpl)context).hander.post(new Runnable() {

                @Override
                public void run() {
                    builder.show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
