/*
 * Reads a DownLoadEntity from the "downfile" intent extra, checks the socket connection through
 * SocketClient, then calls downFile with this activity while showing progress text in the
 * processbar layout. If the connection check throws, a dialog offers the settings screen, a
 * restart of HTActivity, or closing this screen. success and error set the progress text.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.cylano.entity.DownLoadEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.setting.SetPreferenceActivity;

/**
 * ダウンロード処理
 * 
 * 
 */
public class DownLoadActivity extends ActivityDataMethodImpl {
	/**
	 * ダウンロード情報
	 */
	private DownLoadEntity downLoadEntity;

	/**
	 * 進行状況
	 */
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContext(this);
		this.setContentView(R.layout.processbar_layout);
		this.textView = (TextView) this.findViewById(R.id.process_text);

		// ダウンロード情報取得
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras; a missing "downfile" extra leaves the entity null, and
		// only the error text is shown.
		this.downLoadEntity = (DownLoadEntity) bundle
				.getSerializable("downfile");
		if (this.downLoadEntity == null) {
			// エラー表示
			this.error();
		} else {
			// Socket接続確認
			try {
				// Any exception thrown here, not only a failed connection, opens the three-button
				// dialog.
				SocketClient.getInstall().loadSocketType(this);
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getResources().getString(
						R.string.cant_connected));
				builder.setMessage(this.getResources().getString(
						R.string.cant_message));
				builder.setPositiveButton(this.getResources().getString(
						R.string.cant_set), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(DownLoadActivity.this,
								SetPreferenceActivity.class);
						startActivity(intent);
					}
				});
				builder.setNeutralButton(this.getResources().getString(
						R.string.cant_retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(DownLoadActivity.this,
								HTActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(this.getResources().getString(
						R.string.cant_exit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownLoadActivity.this.finish();
					}
				});
				// show() does not block, so downFile below still runs after the dialog appears.
				builder.show();
			}
			// ファイルダウンロード処理
			downFile(this);
		}
	}

	/**
	 * ファイルダウンロード失敗時の工程表示
	 */
	public void error() {
		// Fixed English text rather than a resource string; onCreate shows it when no download
		// entity was passed.
		textView.setText("communication error!!!");
	}

	/**
	 * ファイルダウンロード完了時の工程表示
	 */
	public void success() {
		textView.setText(this.getResources().getString(R.string.down_text_success));
	}

	/**
	 * ダウンロード情報を取得します。
	 * 
	 * @return ダウンロード情報
	 */
	public DownLoadEntity getDownLoadEntity() {
		// Null when the "downfile" extra was missing.
		return this.downLoadEntity;
	}

}
