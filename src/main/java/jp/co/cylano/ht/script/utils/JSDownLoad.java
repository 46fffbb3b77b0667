/*
 * Downloads a list of files over the shared SocketClient connection and saves each one under a
 * save path, showing a progress dialog meanwhile. down fetches one file at a time: it registers
 * itself with the client through isFile, sends the file name, waits in read, and then writes the
 * returned bytes. While data arrives, hander gets type codes 0, 1 and 2 and updates the dialog for
 * start, progress and finish, using index to name the current file. After the loop the dialog is
 * dismissed, the optional JSUtils callback named by finishedCallBack runs, and the socket is
 * closed.
 */
package jp.co.cylano.ht.script.utils;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cylano.ht.activity.io.FileDownLoad;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.script.JSArray;
import jp.co.cylano.ht.script.PageUtils;

public class JSDownLoad extends FileDownLoad {

    PageUtils page;
    private JSArray files;
    private String savePath;
    public JSUtils js_Utils;
    private Dialog dialog;
    /**
     * Position of the file now being fetched; doStart reads it so the dialog shows the right name.
     */
    int index;
    /**
     * Name of the script function handed to js_Utils once all downloads end, whether they
     * succeeded or not.
     */
    public String finishedCallBack;

    public JSDownLoad(PageUtils page, String path, JSArray files) {
        this.page = page;
        this.files = files;
        this.savePath = path;
        this.dialog = new Dialog(page.activity, R.style.dialog);
        this.dialog.setContentView(R.layout.js_down_dialog);
    }

    public void down() {
        // An empty list returns before the dialog opens or the socket is used.
        if (files.getLength() <= 0) return;
        dialog.show();
        try {
            for (int i = 0; i < files.getLength(); i++) {
                index = i;
                String file = String.valueOf(files.get(i));
                SocketClient.getInstall().getClient().cachePage(2);
                // Registering this object lets the client report progress through hander while the
                // file is read.
                SocketClient.getInstall().getClient().isFile(this);
                SocketClient.getInstall().setRequestParam(file, false);
                try {
                    SocketClient.getInstall().sendMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The bytes are saved only when read returns 1; any other result skips the
                    // file without an error.
                    if (read() == 1) {
                        byte[] data = (byte[]) SocketClient.getInstall().getClient().getMessage();
                        // The target path is checked before the stream opens, so a rejected name
                        // throws IOException here and is logged like a write error.
                        FileOutputStream fos = new FileOutputStream(resolveTarget(file));
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An exception escaping the loop is shown as a script error, then the dialog is
            // dismissed and the callback run as here.
            dialog.dismiss();
            if (js_Utils != null) {
                js_Utils.finishedCallBack(finishedCallBack);
            }
            SocketClient.getInstall().getClient().isFile(null);
        } catch (Exception e) {
            e.printStackTrace();
            page.activity.jsExecution.showJSError(e.getMessage());
            dialog.dismiss();
            if (js_Utils != null) {
                js_Utils.finishedCallBack(finishedCallBack);
            }
        } finally {
            // This finally block runs after both the normal path and the error path, so the client
            // is detached and the socket closed whenever down returns.
            SocketClient.getInstall().getClient().isFile(null);
            SocketClient.getInstall().close();
        }
    }

    /**
     * Joins savePath and file by plain string concatenation, then rejects any canonical result
     * outside the base directory. With "/data/files/" and "a.txt" the file is /data/files/a.txt,
     * while "../x" resolves to /data/x and throws. A savePath without a trailing separator acts as
     * a name prefix checked against its parent: "/data/pre" plus "a.txt" gives /data/prea.txt,
     * checked against /data/. An empty savePath uses the working directory.
     */
    private File resolveTarget(String file) throws IOException {
        String dir = String.valueOf(savePath);
        File target = new File(dir + file).getCanonicalFile();
        File base;
        if (dir.length() == 0) {
            base = new File(".");
        } else if (dir.endsWith("/") || dir.endsWith(File.separator)) {
            base = new File(dir);
        } else {
            base = new File(dir).getAbsoluteFile().getParentFile();
            // A path with no parent falls back to the filesystem root as the base.
            if (base == null) base = new File(File.separator);
        }
        String basePath = base.getCanonicalPath();
        // The trailing separator makes the prefix test match whole directory names, so
        // /data/files2 is not accepted for the base /data/files.
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + file);
        }
        return target;
    }

    @Override
    public void hander(int type) {
        switch (type) {
            case 0:
                doStart();
                break;
            case 1:
                doProcess();
                break;
            case 2:
                doFinished();
                break;
            default:
                break;
        }
    }

    public void doStart() {
        // This lookup uses the support library's R id, not the app's own R.
        TextView info = (TextView) dialog.findViewById(android.support.v4.R.id.info);
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
        TextView fileName = (TextView) dialog.findViewById(R.id.fileName);
        TextView pre = (TextView) dialog.findViewById(R.id.pre);
        info.setText("Start download...");
        progress.setProgress(0);
        // The maximum is the file size reported by the client, so the later getCurrent values fill
        // the bar in the same units.
        progress.setMax(SocketClient.getInstall().getClient().getFileSize());
        fileName.setText(String.valueOf(files.get(index)));
        pre.setText("0" + "/" + SocketClient.getInstall().getClient().getFileSize());
    }

    public void doProcess() {
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
        TextView pre = (TextView) dialog.findViewById(R.id.pre);
        progress.setProgress(SocketClient.getInstall().getClient().getCurrent());
        pre.setText(SocketClient.getInstall().getClient().getCurrent() + "/" + SocketClient.getInstall().getClient().getFileSize());
    }

    public void doFinished() {
        TextView info = (TextView) dialog.findViewById(android.support.v4.R.id.info);
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
        TextView pre = (TextView) dialog.findViewById(R.id.pre);
        info.setText("Download finished,saving...");
        progress.setProgress(SocketClient.getInstall().getClient().getFileSize());
        pre.setText(SocketClient.getInstall().getClient().getFileSize() + "/" + SocketClient.getInstall().getClient().getFileSize());
    }
}
