/*
 * Loads part of a page for a file browser view on a background thread and applies the result on
 * the UI handler. getData sets the request path on the SocketClient singleton and calls
 * getPartData. getPartData runs the send and the read in a single-thread executor, waits at most
 * timeOut milliseconds, and posts successPartRunnable, timeoutPartRunnable or errorPartRunnable to
 * handler. On success the reply bytes are parsed into a PageEntity and the global font size and
 * row height are chosen from its bitmap value. parsePartData then fills the FileBrosewer adapter
 * and title, or opens a message activity and finishes. The constructor's init must run first
 * because handler, globe and context come from it.
 */
package jp.co.cylano.ht.activity.io;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.FileBrowseEntity;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.ht.activity.adapter.FileBrosewerAdapter;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.MessageActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.activity.logicactivity.settingnew.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.FileBrosewer;
import jp.co.cylano.utils.ParseXml;

/**
 * 类名：RequestPartData
 */
public class RequestPartData extends ActivityDataMethodImpl {

    public ProgressDialog proDialog;
    public Context context;
    GlobeApplication globe;
    RelativeLayout relativeLayout;
    public HTHandler handler = null;
    FileBrosewer mFileBrosewer;
    /**
     * Read once when the object is built, so later changes to the client's timeout do not affect
     * this instance.
     */
    protected long timeOut = SocketClient.getInstall().getTimeout();
    /**
     * The base size used by getFontSize, captured in init and not refreshed when
     * successPartRunnable changes the global font size.
     */
    private float fontSize;

    /**
     * A new executor is created on each getPartData call and shut down in that call's finally
     * block.
     */
    public ExecutorService executor;
    // 延迟显示进度对话框，防止对话框快速闪过
    Runnable processDelay = new Runnable() {

        @Override
        public void run() {
            // Builds the progress dialog text from the current context's string resources;
            // getPartData removes this callback when the request ends so a late dialog cannot
            // appear.
            showProcessDialog(context.getResources().getString(R.string.progress_title), context.getResources().getString(R.string.progress_message), context);
        }
    };


    /**
     * 获得数据超时
     */
    public Runnable timeoutPartRunnable = new Runnable() {

        @Override
        public void run() {
            closeDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(context.getResources().getString(
                    R.string.cant_connected));
            builder.setMessage(context.getResources()
                    .getString(R.string.cant_message));
            builder.setPositiveButton(
                    context.getResources().getString(R.string.cant_set),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(context, SetMainActivity.class);
                            context.startActivity(intent);
                        }
                    });
            builder.setNeutralButton(
                    context.getResources().getString(R.string.cant_retry),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the current URL as a retry on the shared client before calling
                            // getPartData again.
                            SocketClient.getInstall().setOperateValue(
                                    SocketClient.getInstall().getURL(), "retry");
                            getPartData();
                        }
                    });
            builder.setNegativeButton(context.getResources().getString(
                    R.string.cant_exit),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ActivityDataMethodImpl) context).exit();
                        }
                    });
            builder.show();
        }
    };

    /**
     * 获得远程接口数据成功
     */
    public Runnable successPartRunnable = new Runnable() {

        @Override
        public void run() {
            mFileBrosewer.setmBackImageFlag(false);
            closeDialog();
            SharedPreferences preferences = context.getSharedPreferences("setAddress",
                    Context.MODE_PRIVATE);
            // The request type falls back to the socket_type resource and, together with the
            // global code, decides how ParseXml reads the bytes.
            String requestType = preferences.getString("request_type", context.getResources().getString(R.string.socket_type));
            String code = globe.getCode();
            byte[] packages = (byte[]) SocketClient.getInstall().getClient()
                    .getMessage();
            PageEntity entity = new ParseXml(packages, requestType, code, context)
                    .getPageData();
            if (entity == null) { // 解析错误
                return;
            }
            // The bitmap value picks the index into both resource arrays: 2 gives 1, 3 gives 2, 4
            // gives 3 and any other value gives 0; for example bitmap 3 uses font_sizes[2] and
            // colspan_height[2].
            byte bitmap = entity.getBitmap();
            int font_sizes[] = context.getResources().getIntArray(
                    R.array.font_size);
            String colspan_height[] = context.getResources().getStringArray(R.array.bitmap_colspan_height);
            if (bitmap == 2) {
                globe.setFontSize(font_sizes[1]);
                globe.setClospan_height(Integer.parseInt(colspan_height[1]));
            } else if (bitmap == 3) {
                globe.setFontSize(font_sizes[2]);
                globe.setClospan_height(Integer.parseInt(colspan_height[2]));
            } else if (bitmap == 4) {
                globe.setFontSize(font_sizes[3]);
                globe.setClospan_height(Integer.parseInt(colspan_height[3]));
            } else {
                globe.setFontSize(font_sizes[0]);
                globe.setClospan_height(Integer.parseInt(colspan_height[0]));
            }
            parsePartData(entity);
        }
    };

    /**
     * 获得远程接口数据失败
     */
    public Runnable errorPartRunnable = new Runnable() {

        @Override
        public void run() {
            closeDialog();
            ((ActivityDataMethodImpl) context).showAlterDialog(context
                            .getResources().getString(R.string.alert_title),
                    context.getResources().getString(R.string.alert_message),
                    context);
        }
    };


    public RequestPartData(Context context, RelativeLayout layout,FileBrosewer mFileBrosewer) {
        init(context, layout,mFileBrosewer);
    }

    /**
     * The context must be an ActivityDataMethodImpl, or the casts throw ClassCastException.
     * attachBaseContext lets this object serve as a Context, which showMessageByActivity needs for
     * Intent.setClass(this, ...).
     */
    private void init(Context context, RelativeLayout layout, FileBrosewer mFileBrosewer) {
        this.context = context;
        handler = ((ActivityDataMethodImpl) this.context).getHandler();
        globe = (GlobeApplication) ((ActivityDataMethodImpl) this.context).getApplication();
        this.relativeLayout = layout;
        this.mFileBrosewer = mFileBrosewer;
        this.attachBaseContext(this.context);
        this.setContext(this.context);
        fontSize = globe.getFontSize();
    }

    @Override
    public void getData(String path, Context context) {
        // Replaces the context given at construction, so later dialogs and resource lookups use
        // this one.
        this.context = context;
        SocketClient.getInstall().setRequestParam(path, false);
        getPartData();
    }

    /**
     * 下拉异步请求
     */
    public void getPartData() {
        // task.get blocks until the result or the timeout, so the wait runs on its own thread
        // instead of the caller's.
        new Thread() {

            @Override
            public void run() {
                executor = Executors.newSingleThreadExecutor();
                FileBrosewerFutureTask<Integer> task = new FileBrosewerFutureTask<Integer>(
                        new Callable<Integer>() {

                            @Override
                            public Integer call() throws Exception {
                                // Result codes: 0 when nothing was sent, the value of read() when
                                // the send succeeded, and -2 when an IOException occurred.
                                int flag = 0;
                                try {
                                    boolean send = SocketClient.getInstall().sendMessage();
                                    // uploading and dialog are inherited; during an upload the
                                    // dialog switches to a waiting message and its button is
                                    // disabled once the send succeeds.
                                    if (uploading && send) {
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                changeDialogMessage(R.string.file_message_upload_waiting);
                                                dialog.disableButton();
                                            }
                                        });
                                    }
                                    if (!send) {
                                        flag = 0;
                                    } else {
                                        if (send) {
                                            flag = SocketClient.getInstall().read();
                                        } else {
                                            flag = -1;
                                        }
                                    }
                                } catch (IOException e) {
                                    flag = -2;
                                    e.printStackTrace();
                                }
                                return flag;
                            }
                        });
                executor.execute(task);
                try {
                    // If the wait runs out, TimeoutException is raised while the task may still be
                    // running; shutdownNow in the finally block then interrupts it.
                    int flag = task.get(timeOut,
                            TimeUnit.MILLISECONDS);
                    // Any flag of 1 or more counts as success and clears the extra URL before
                    // parsing. A flag of 0 posts nothing, and a negative flag goes to timeOUT().
                    if (flag >= 1) {
                        SocketClient.getInstall().setAddURL(null);
                        handler.post(successPartRunnable);
                    } else if (flag != 0) {
                        timeOUT();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.post(errorPartRunnable);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    handler.post(errorPartRunnable);
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    handler.post(timeoutPartRunnable);
                } finally {
                    // Runs after every outcome: closes the shared client, stops the executor,
                    // drops a pending progress dialog and clears the browser's commit flag.
                    SocketClient.getInstall().close();
                    executor.shutdownNow();
                    task.done();
                    handler.removeCallbacks(processDelay);
                    closeDialog();
                    mFileBrosewer.setCommit(false);
                }

            }
        }.start();
    }

    /**
     * 解析部分数据
     */
    public void parsePartData(PageEntity entity) {
        // Components are handled in list order. A MessageEntity opens MessageActivity, finishes
        // this activity and stops the loop, so components after it are skipped.
        List<Components> list = entity.getComponentsList();
        for (Components component : list) {
            if (component instanceof FileBrowseEntity) {
                FileBrowseEntity fileBrowseEntity = (FileBrowseEntity) component;
                List<Map<String, Object>> data = mFileBrosewer.getRemoteData(fileBrowseEntity);
                // The adapter takes the reply's data, the global code and the row height set in
                // successPartRunnable, plus the entity's size value.
                FileBrosewerAdapter adapter = new FileBrosewerAdapter(context, data, globe.getCode(), globe.getClospan_height(), fileBrowseEntity.getSize());
                mFileBrosewer.setAdapter(adapter);
                // The reply's URL is copied into the browser's own entity so that the next request
                // uses it.
                mFileBrosewer.getFileBrowseEntity().setUrl(fileBrowseEntity.getUrl());
                adapter.notifyDataSetChanged();
                TextView tvTitle = (TextView) relativeLayout.findViewById(R.id.fileBrowse_title_context);
                tvTitle.setText(fileBrowseEntity.getTitle());
                tvTitle.setTextSize(getFontSize(fileBrowseEntity.getSize()));
            }
            if (component instanceof MessageEntity) {
                MessageEntity me = (MessageEntity) component;
                showMessageByActivity("", 0, me.getValue(), context);
                finish();
                break;
            }
        }
    }

    /**
     * 自定义消息对话框
     *
     * @param content
     */
    public void showMessageByActivity(String title, int returnUrl,
                                      String content, Context context) {
        // setClass uses this object, which init attached to the base context, but the activity is
        // started through the context passed in.
        Intent intent = new Intent();
        intent.setClass(this, MessageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("type", returnUrl);
        context.startActivity(intent);
    }

    @Override
    public void showProcessDialog(String title, String message, Context context) {
        // The context parameter is not used; everything is set on the proDialog field.
        proDialog.setTitle(title);
        proDialog.setMessage(message);
        proDialog.setCancelable(true);
        proDialog.show();
    }

    @Override
    public void closeDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }


    /**
     * Scales the base fontSize by the size code. Codes 2 and 12 return 1.5x, codes 4 to 10 and 14
     * to 20 return 2.5x up to 5.5x, and codes 3, 13 and 21 fall through to the final doubling for
     * 2x. Codes 22 to 30 multiply first and are then doubled, so 22 gives 3x and 30 gives 11x. Any
     * other code returns the base unchanged; for example, with base 10, size 4 gives 25 and size
     * 24 gives 50.
     */
    public float getFontSize(int size) {
        float fontSize = this.fontSize;
        switch (size) {
            case 2:
            case 12:
                return fontSize * 1.5F;
            case 3:
            case 13:
            case 21:
                break;
            case 4:
            case 14:
                return fontSize * 2.5F;
            case 5:
            case 15:
                return fontSize * 3.0F;
            case 6:
            case 16:
                return fontSize * 3.5F;
            case 7:
            case 17:
                return fontSize * 4.0F;
            case 8:
            case 18:
                return fontSize * 4.5F;
            case 9:
            case 19:
                return fontSize * 5.0F;
            case 10:
            case 20:
                return fontSize * 5.5F;
            case 22:
                fontSize *= 1.5;
                break;
            case 23:
                fontSize *= 2;
                break;
            case 24:
                fontSize *= 2.5;
                break;
            case 25:
                fontSize *= 3;
                break;
            case 26:
                fontSize *= 3.5;
                break;
            case 27:
                fontSize *= 4;
                break;
            case 28:
                fontSize *= 4.5;
                break;
            case 29:
                fontSize *= 5;
                break;
            case 30:
                fontSize *= 5.5;
                break;
            default:
                return fontSize;
        }
        fontSize *= 2;
        return fontSize;
    }

    /**
     * 构建其他控件
     */
    private void buildOtherUI(PageEntity entity) {
        // Passes the inherited layout field to parser, not the relativeLayout given to the
        // constructor.
        parser(entity, layout);
    }

    /**
     * Wraps the callable for the executor; done only delegates to FutureTask, so completion
     * behaves as in the base class.
     */
    class FileBrosewerFutureTask<Integer> extends FutureTask<Integer> {
        public FileBrosewerFutureTask(Callable<Integer> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            super.done();
        }
    }

}
