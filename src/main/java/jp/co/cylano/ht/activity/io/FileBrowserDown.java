/*
 * Downloads a file from the server through the shared SocketClient instance, saves the received
 * bytes to a local path and shows progress in a horizontal progress dialog. run registers the
 * path, sends the request and, when read returns 1, writes the client's message bytes to savePath.
 * hander turns status codes into dialog updates posted to the activity's handler, and compare
 * intercepts a reply beginning 0x0D 0x0A 0x01 by restarting HTActivity. initDialog must run before
 * hander or compare touch browseDialog.
 */
package jp.co.cylano.ht.activity.io;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.Tools;

import org.apache.http.client.ClientProtocolException;

/**
 *	サーバーからファイルをダウンロードする
 */
public class FileBrowserDown extends FileDownLoad
{

	/**
	 * GUIコンテキスト
	 */
	protected Context htContext;

	/**
	 * 参照ダイアログオブジェクト
	 */
	private ProgressDialog browseDialog;

	/**
	 * ダウンロード完了後に保存しているファイルを開くかどうか
	 */
	boolean isOpen;

	/**
	 * Local file the downloaded bytes are written to, and the file opened afterwards when isOpen
	 * is set.
	 */
	String savePath;

	/**
	 * Set to true once initDialog has built the dialog.
	 */
	private boolean isComplete = false;

	/**
	 * コンストラクタ
	 * @param htContext GUIコンテキスト
	 * @param path ダウンロードするファイルのパス
	 * @param savePath 保存先のパス
	 * @param isOpen ダウンロード完了後に保存しているファイルを開くかどうか
	 */
	public FileBrowserDown(Context htContext,String path,String savePath,boolean isOpen){
		this.htContext = htContext;
		// path is the inherited field that run sends as the request parameter.
		this.path = path;
		this.isOpen = isOpen;
		this.savePath = savePath;
	}

	@Override
	public int run() {
		//サーバーにダウンロードのコマンドを送信する
		try
		{
			SocketClient.getInstall().setRequestParam(path, false);
			sendMessage();
			// Only a read result of 1 leads to saving; any other value falls through to return -1.
			if(read() == 1)
			{
				byte[] data = (byte[]) SocketClient.getInstall().getClient().getMessage();
				// The false flag overwrites an existing file rather than appending to it.
				FileOutputStream outStream = new FileOutputStream(savePath, false);
				try {
					outStream.write(data);
				} finally {
					// The stream is closed even when write throws; that IOException then reaches
					// the catch below.
					outStream.close();
				}
				return 1;
			}
		} catch (UnknownHostException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Runs on every path, including after return 1, so the socket is closed whether or not
			// the download succeeded.
			SocketClient.getInstall().close();
		}

		return -1;
	}

	@Override
	public void hander(int what) {
		switch(what)
		{
		case -1:
			// Dialog work is posted to the activity's handler so it runs on that handler's thread.
			post(new Runnable() {
				@Override
				public void run() {
					browseDialog.dismiss();
					warnAlert(-1);
				}
			});
			break;
		case 0:
			post(new Runnable() {
				@Override
				public void run() {
					browseDialog.setProgress(0);
					// Max comes from the file size and progress from getCurrent, so both are in
					// the same units.
					browseDialog.setMax(SocketClient.getInstall().getClient().getFileSize());
					browseDialog.show();
				}
			});
			break;
		case 1:
			post(new Runnable() {
				@Override
				public void run() {
					browseDialog.setProgress(SocketClient.getInstall().getClient().getCurrent());
				}
			});
			break;
		case 2:
			post(new Runnable() {
				@Override
				public void run() {
					browseDialog.setProgress(SocketClient.getInstall().getClient().getCurrent());
					// Case 2 also refreshes the maximum in case the file size reported by the
					// client has changed since the dialog was shown.
					browseDialog.setMax(SocketClient.getInstall().getClient().getFileSize());
				}
			});
			break;
		case 3:
			post(new Runnable() {
				@Override
				public void run() {
					browseDialog.dismiss();
					if(isOpen)
					{
						Intent intent = Tools.getToolsInstall().getIntent(savePath);
						try{
							((HTActivity)htContext).startActivity(intent);
						}catch(ActivityNotFoundException e){
							// If no installed activity can handle the intent, a short toast is
							// shown instead.
							Toast.makeText(htContext, htContext.getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			break;
		case -2:
			post(new Runnable() {
				@Override
				public void run() {
					browseDialog.dismiss();
					warnAlert(-1);
				}
			});
			break;
		}
	}

	@Override
	public boolean compare(byte[] data) {
		// Fewer than three bytes can never match the marker, so such data returns false.
		if(data.length > 2)
		{
			// For example, data starting {0x0D, 0x0A, 0x01} triggers the redirect; {0x0D, 0x0A,
			// 0x02} does not.
			if(data[0] == 0x0D && data[1] == 0x0A && data[2] == 0x01)
			{
				Intent intent = new Intent(htContext,HTActivity.class);
				Bundle extras = new Bundle();
				extras.putString("forward","browser_download");
				intent.putExtras(extras);
				htContext.startActivity(intent);
				HTActivity context = (HTActivity)htContext;
				//ダイアログ遷移なので、そのため、参照ダイアログを終了させるDialog.
				browseDialog.dismiss();
				//フロートクリア
				if(context.mWindowManager != null)
				{
					if(context.floatLayout != null)
					{
						context.mWindowManager.removeView(context.floatLayout);
						// Clearing the reference keeps the overlay from being removed a second
						// time.
						context.floatLayout = null;
					}
				}
				((GlobeApplication)((HTActivity)htContext).getApplication()).setFile_down_error_index(1);
				// Returning true after finishing tells the caller this data was handled here.
				context.finish();
				return true;
			}
		}
		return false;
	}

	@Override
	public void post(Runnable r) {
		((HTActivity)htContext).getHandler().post(r);
	}

	public void initDialog(){
		browseDialog = new ProgressDialog(htContext);
		browseDialog.setTitle(R.string.file_message_down_title);
		browseDialog.setMessage(htContext.getResources().getString(R.string.file_message_progress));
		browseDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Lets the user dismiss the progress dialog with the back key.
		browseDialog.setCancelable(true);
		isComplete = true;
	}

	/**
	 * Builds an alert for state -1 (download failed), -2 (file does not exist) or 0 (complete);
	 * other values show nothing, and the empty button listeners just close the alert.
	 */
	public void warnAlert(int state){
		AlertDialog.Builder builder = new AlertDialog.Builder(htContext);
		switch(state){
		case -1:
			builder.setTitle(R.string.browser_alert_error);
			builder.setNeutralButton(R.string.browser_alert_button_close,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setMessage(R.string.file_message_down_failed);
			builder.show();
			break;
		case -2:
			builder.setTitle(R.string.browser_alert_error);
			builder.setNeutralButton(R.string.browser_alert_button_close,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setMessage(R.string.file_message_upload_filenotexist);
			builder.show();
			break;
		case 0:
			builder.setTitle(R.string.browser_alert_complete);
			builder.setNeutralButton(R.string.browser_alert_button_complete,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			break;
		}
	}
}
