/*
 * Shows either an offer to download an update or a message or error screen, chosen in onCreate by
 * whether the "content" extra contains the update keywords. In the update path, the
 * semicolon-separated content is split into key=value pieces. Some of these are written to the
 * "update" preferences and the rest go into a DownLoadEntity, which getDownLoadEntity exposes. The
 * CMDClient held in client is stopped before a new download starts and when the user ignores the
 * update. In the message path, the "type" extra decides which buttons show and whether close,
 * retry and setting hand control to HTActivity, SetMainActivity or the socket request flow. The
 * locale saved in the "setAddress" preferences is applied in both onCreate and onStart.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cylano.entity.DownLoadEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.CMDClient;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.DataUtils;

public class MessageActivity extends ActivityDataMethodImpl {

	public Button close;

	private TextView titleView;
	private TextView contentView;

	public Button setting;
	public Button retry;

	// 最新バージョン関連部分
	private Button downLoad;
	private Button ignore;

	// ファイル更新用
	private CMDClient client;
	/**
	 * Set only when the update layout is built, so getDownLoadEntity returns null for the message
	 * screen.
	 */
	private DownLoadEntity downLoadEntity = null;

	// 0：メッセージ　1：エラー
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The dialog theme is set before super.onCreate because a theme must be in place before
		// any view is inflated. It applies only while a batch runs in the background and
		// batch_status is BATCH_NO_COMPLETE.
		if (BackGroundManager.getInstall().isBatchOnBackGround()) {
			if (batch_status == BatchInfoActivity.BATCH_NO_COMPLETE) {
				this.setTheme(android.R.style.Theme_Dialog);
			}
		}
		super.onCreate(savedInstanceState);

		this.isMessage = true;
		// ロケールの変更を行う
		SharedPreferences sp = this.getSharedPreferences("setAddress",
				Context.MODE_PRIVATE);
		// Falls back to the app_lang resource when no language has been saved. For example, "cn_S"
		// and "zh_CN" both give simplified Chinese, and an unmatched value keeps the device
		// default.
		String localeConfig = sp.getString("application_lang",
				this.getResources().getString(R.string.app_lang));
		Configuration config = this.getResources().getConfiguration();
		if (localeConfig.equalsIgnoreCase("zh_CN")
				|| localeConfig.equalsIgnoreCase("cn_S")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (localeConfig.equalsIgnoreCase("zh_TW")
				|| localeConfig.equalsIgnoreCase("cn_T")) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else if (localeConfig.equalsIgnoreCase("ja")) {
			config.locale = new Locale("ja", "JP");
		} else if (localeConfig.equalsIgnoreCase("en")) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Locale.getDefault();
		}
		// The locale is updated before setContentView so that the layout's strings load in the
		// chosen language.
		this.getResources().updateConfiguration(config,
				this.getResources().getDisplayMetrics());

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		// type is 0 when the extra is absent; the message path branches on 0, 1, 2 and -1.
		type = intent.getIntExtra("type", 0);

		final GlobeApplication application = (GlobeApplication) getApplication();

		// 更新情報を解析して、プリファレンスに書き込む
        String str = "update";
		// The "content" extra must be present. The update layout is used only when all four words
		// appear somewhere in it.
		if (content.indexOf(str) != -1
				&& content.indexOf("file") != -1
				&& content.indexOf("port") != -1
				&& content.indexOf("filesize") != -1) {
			String fileName = "";

			// Example: "update=1.2;file=a.apk;port=21,20;filesize=1024" gives version "1.2",
			// fileName "a.apk", cmdPort 21, dataPort 20 and fileSize 1024.
			String[] splits = content.split(";");
			SharedPreferences sp_update = this.getSharedPreferences(
					"update", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp_update.edit();
			int cmdPort = 0;
			int dataPort = 0;
			String version = "";
			int fileSize = 0;

			for (String temp : splits) {
				// The order of the checks decides each piece's meaning. A piece containing
				// "update" is never read as a file or port. The file branch skips "filesize"
				// pieces, and the port branch skips "newport" pieces.
				if (temp.toLowerCase().indexOf("update") != -1) {
					version = temp.substring(temp.indexOf("=") + 1,
							temp.length()).trim();
					edit.putString("version", version);
				} else if (temp.toLowerCase().indexOf("file") != -1
						&& temp.indexOf("filesize") == -1) {
					fileName = temp
							.substring(temp.indexOf("=") + 1, temp.length())
							.trim();
				} else if (temp.toLowerCase().indexOf("port") != -1
						&& temp.indexOf("newport") == -1) {
					String temp_port = temp.substring(temp.indexOf("=") + 1,
							temp.length()).trim();
					String[] temp_Ports = temp_port.split(",");
					// The port value must hold two comma-separated integers (command port first,
					// data port second); otherwise the parse or the array index throws.
					cmdPort = Integer.parseInt(temp_Ports[0].trim());
					dataPort = Integer.parseInt(temp_Ports[1].trim());
				} else if (temp.toLowerCase().indexOf("newport") == -1) {

					if (temp.toLowerCase().indexOf("filesize") != -1) {
						fileSize = Integer.parseInt(temp.substring(
								temp.indexOf("=") + 1, temp.length()).trim());
					} else if(temp.toLowerCase().indexOf("newip") != -1) {
						String newip = temp.substring(temp.indexOf("=") + 1,
								temp.length()).trim();
						System.out.println("newip:"+newip);
						// An empty value is not written, so any previously stored value stays in
						// the preferences.
						if (!newip.equals("")) {
							edit.putString("newip", newip.toLowerCase());
						}
					} else if(temp.toLowerCase().indexOf("newlistener") != -1) {
						String newlislenter = temp.substring(temp.indexOf("=") + 1,
								temp.length()).trim();
						// The regex together with the empty check accepts only one or more digits.
						if (!newlislenter.equals("") && newlislenter.matches("^[0-9]*$")) {
							System.out.println("newlistener:"+newlislenter);
							edit.putString("newlistener", newlislenter.toLowerCase());
						}
					} else if(temp.toLowerCase().indexOf("newgroup") != -1) {
						String newgroup = temp.substring(temp.indexOf("=") + 1,
								temp.length()).trim();
						if (!newgroup.equals("") && newgroup.matches("^[0-9]*$")) {
							System.out.println("newgroup:"+newgroup);
							edit.putString("newgroup", newgroup.toLowerCase());
						}
					} else if(temp.toLowerCase().indexOf("newinterfaceencode") != -1) {
						String newinterfaceencode = temp.substring(temp.indexOf("=") + 1,
								temp.length()).trim();
						System.out.println("newinterfaceencode:"+newinterfaceencode);
						if (!newinterfaceencode.equals("")) {
							edit.putString("newinterfaceencode", newinterfaceencode.toLowerCase());
						}
					} else if(temp.toLowerCase().indexOf("newcontentencode") != -1) {
						String newcontentencode = temp.substring(temp.indexOf("=") + 1,
								temp.length()).trim();
						if (!newcontentencode.equals("")) {
							System.out.println("newcontentencode:"+newcontentencode);
						}
						edit.putString("newcontentencode", newcontentencode.toLowerCase());
					}
				}
			}
			// commit writes the preferences synchronously before the update layout is built.
			edit.commit();

			this.setContentView(R.layout.update);
			// スクリーンタッチのリスンを登録
			((LinearLayout) this.findViewById(R.id.update))
					.setOnTouchListener(this.screenTouch);

			this.setContext(this);

			titleView = (TextView) this.findViewById(R.id.update_file);
			titleView.setTextSize(application.getFontSize());
			contentView =  (TextView) this.findViewById(R.id.update_file_context);
			contentView.setText(fileName);
			contentView.setTextSize(application.getFontSize());

			downLoad = (Button) this.findViewById(R.id.download);
			ignore = (Button) this.findViewById(R.id.ignore);

			// Holds the values parsed above for the download that downFile performs.
			downLoadEntity = new DownLoadEntity();
			downLoadEntity.setCmdPort(cmdPort);
			downLoadEntity.setDataPort(dataPort);
			downLoadEntity.setFileName(fileName);
			downLoadEntity.setVersion(version);
			downLoadEntity.setFileSize(fileSize);

			// ダウンリスン
			downLoad.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					GlobeApplication application = (GlobeApplication) getApplication();
					long clickTime = application.clickTime;
					// Debounce: a click within 1000 ms of the time stored in application.clickTime
					// is ignored, and 0 means no click has been recorded. Example: clickTime 5000,
					// now 5600 gives 600, so the method returns.
					long temp = System.currentTimeMillis() - clickTime;
					if (clickTime != 0 && temp < 1000) {
						return;
					}

					final Button button = (Button) v;

					// The button is re-enabled after one second. The Timer runs on its own thread,
					// so it posts to handler to reach the UI thread, and it cancels itself so that
					// thread ends.
					button.setClickable(false);

					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							handler.post(new Runnable() {
								@Override
								public void run() {
									button.setClickable(true);
								}
							});
						}
					};
					timer.schedule(task, 1000);

					// Any earlier CMDClient is stopped and released so that downFile does not run
					// alongside an old connection.
					if (client != null) {
						System.out.println("clinet is not null");
						client.stopCMD();
						client = null;
					}

					downFile(MessageActivity.this);

				}
			});

			// 無視リスン
			ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog = null;

					// The client is sent QUIT and stopped before the debounce check, so this
					// happens even when the click itself is ignored.
					if (client != null) {
						client.sendQUIT();
						client.stopCMD();
						client = null;
					}
					GlobeApplication application = (GlobeApplication) getApplication();
					long clickTime = application.clickTime;
					long temp = System.currentTimeMillis() - clickTime;
					if (clickTime != 0 && temp < 1000) {
						return;
					}

					final Button button = (Button) v;

					button.setClickable(false);

					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							handler.post(new Runnable() {
								@Override
								public void run() {
									button.setClickable(true);
								}
							});
						}
					};
					timer.schedule(task, 1000);
					// Clears the added URL and request parameters and marks the current URL with
					// "ignore" before assignGetData requests again with "normal".
					SocketClient.getInstall().setAddURL(null);
					SocketClient.getInstall().setRequestParam(null, false);
					SocketClient.getInstall().setOperateValue(
							SocketClient.getInstall().getURL(), "ignore");
					assignGetData(false, null, "normal");
				}

			});

		} else {

			this.setContentView(R.layout.message_layout);

			// スクリーンタッチのリスンを登録
			((LinearLayout) this.findViewById(R.id.message_layout))
					.setOnTouchListener(this.screenTouch);

			titleView = (TextView) this.findViewById(R.id.title);
			contentView = (TextView) this.findViewById(R.id.content);
			close = (Button) this.findViewById(R.id.close);
			retry = (Button) this.findViewById(R.id.retry);
			setting = (Button) this.findViewById(R.id.setting);

			// Setting is hidden (GONE) unless the F1 key applies or type is 1. Type 1 relabels it
			// as ignore-download. Type 2 makes it INVISIBLE, which keeps its space in the layout.
			if (!this.isF1Key() && type != 1) {
				setting.setVisibility(View.GONE);
			}

			if (type == 1) {
				setting.setText(R.string.message_file_download_ignore);
			} else if (type == 2) {
				setting.setVisibility(View.INVISIBLE);
			}

			SharedPreferences sp_setting = this.getSharedPreferences(
					"setting", Context.MODE_PRIVATE);
			String fFgColor = sp_setting.getString("Screen_Err_FG",
					null);
			String fBgColor = sp_setting.getString("Screen_Err_BG",
					null);
			// A missing value or "#invalid" keeps the layout's background, and a value without a
			// leading "#" gets one added. If parsing fails, bgColor stays -1, which as an ARGB int
			// is opaque white.
			if (fBgColor != null && !"#invalid".equalsIgnoreCase(fBgColor)) {
				int bgColor = -1;
				try {
					if (fBgColor.startsWith("#")) {
						bgColor = Color.parseColor(fBgColor);
					} else {
						bgColor = Color.parseColor("#" + fBgColor);
					}
				} catch (Exception e) {
					Log.w("w", "Setting parse bgcolor error");
				}
				((LinearLayout) this.findViewById(R.id.message_layout))
						.setBackgroundColor(bgColor);

			}

			titleView.setText(title);

			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int max = 0;
			int min = 0;

			// max is the longer screen side and min the shorter, whatever the orientation. For
			// example, 480x800 gives max 800 and min 480.
			if (dm.widthPixels < dm.heightPixels) {
				max = dm.heightPixels;
			} else {
				max = dm.widthPixels;
			}

			if (dm.widthPixels < dm.heightPixels) {
				min = dm.widthPixels;
			} else {
				min = dm.heightPixels;
			}

			float parentRatio = 0.0f;
			// When fit-rotate is on, the current orientation's height minus the title and status
			// bars is used. Otherwise the sizes are stored as portrait, with the shorter side as
			// the width.
			if (this.application.isFitRotateScreen()) {
				int frameHeight = dm.heightPixels - DataUtils.getTitleHeight(this)
						- DataUtils.getStatusHeight(this);
				this.application.setHeight(frameHeight);
				this.application.setWidth(dm.widthPixels);
				this.application.setDensity(dm.density);
				parentRatio = dm.widthPixels * 1.0f / dm.heightPixels;

			} else {
				this.application.setHeight(max - DataUtils.getStatusHeight(this)
						- DataUtils.getTitleHeight(this));
				this.application.setWidth(min);
				this.application.setDensity(dm.density);
				parentRatio = min * 1.0f / max;
			}

			// 比率の調整
			float standardRatio = getResources().getInteger(
					R.integer.standard_width)
					* 1.0f
					/ getResources().getInteger(R.integer.standard_height);
			// Screens relatively wider than the standard are scaled down. Example: a standard of
			// 480/800 = 0.6 against a parent of 0.75 gives 0.8; at or below 0.6 the ratio is 1.0.
			if (parentRatio > standardRatio) {
				application.setScalingRatio(standardRatio / parentRatio);
			} else {
				this.application.setScalingRatio(1.0f);
			}

			float temp = application.getScalingRatio();

			String[] fontValues = getResources().getStringArray(
					R.array.font_size);
			// サイズ
			if (application.getFontSize() == 0.0f) {
				application.setFontSize((application.getWidth() / (Float
						.parseFloat(fontValues[0]) - 0))
						/ application.getDensity() * 2.0f * temp);
			}
			titleView.setTextSize(application.getFontSize());
			contentView.setText(content);
			contentView.setTextSize(application.getFontSize());

			// Follows the same parsing rule as the background. A parse failure leaves all the text
			// and buttons white.
			if (fFgColor != null && !"#invalid".equalsIgnoreCase(fFgColor)) {
				int fgColor = -1;
				try {
					if (fFgColor.startsWith("#")) {
						fgColor = Color.parseColor(fFgColor);
					} else {
						fgColor = Color.parseColor("#" + fFgColor);
					}
				} catch (Exception e) {
					Log.w("w", "Setting parse fgcolor error");
				}
				titleView.setTextColor(fgColor);
				contentView.setTextColor(fgColor);
				close.setTextColor(fgColor);
				retry.setTextColor(fgColor);
				setting.setTextColor(fgColor);
			}

			close.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {

					// Close does nothing while getMessage(3) returns null. The check is repeated
					// after the debounce timer is set.
					if (MessageActivity.this.getMessage(3) == null) {
						return;
					} else {

						final Button botton = (Button) v;

						botton.setClickable(false);

						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								timer.cancel();
								handler.post(new Runnable() {
									@Override
									public void run() {
										botton.setClickable(true);
									}
								});
							}
						};
						timer.schedule(task, 1000);
						if (MessageActivity.this.getMessage(3) == null) {
							return;
						}
						// For type -1 and type 1, HTActivity is sent a "close" request. Type 1
						// first sets file_down_error_index to -2. Every other type just finishes.
						if (type == -1) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							intent.putExtra("request type",
									"close");
							intent.putExtras(mBundle);
							intent.setClass(MessageActivity.this,
									HTActivity.class);
							MessageActivity.this.startActivity(intent);

						}

						if (type == 1) {
							// ファイルダウンでエラーが発生した。
							((GlobeApplication) MessageActivity.this
									.getApplication())
									.setFile_down_error_index(-2);
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							intent.putExtra("request type",
									"close");
							intent.putExtras(mBundle);
							intent.setClass(MessageActivity.this,
									HTActivity.class);
							MessageActivity.this.startActivity(intent);

						}
						MessageActivity.this.finish();
					}

				}
			});

			retry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final Button botton = (Button) v;

					botton.setClickable(false);

					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							handler.post(new Runnable() {
								@Override
								public void run() {
									botton.setClickable(true);
								}
							});
						}
					};
					timer.schedule(task, 1000);

					// For types 0, 2 and -1, retry marks the current URL with "retry", sets
					// increment and requests again. During a background batch it passes the URL
					// explicitly.
					if (type == 0
							|| type == 2
							|| type == -1) {
						
						System.out.println("message retry url:"+SocketClient.getInstall().getURL());
						SocketClient.getInstall().setOperateValue(SocketClient.getInstall().getURL(), "retry");
						SocketClient.getInstall().getOperatorForWard().equals("upload");
						
						if (BackGroundManager.getInstall().isBatchOnBackGround()) {
							SocketClient.getInstall().setIncrement(true);
							MessageActivity.this
									.setContext(MessageActivity.this);
							assignGetData(true,
									SocketClient.getInstall().getURL());
						} else {
							SocketClient.getInstall().setIncrement(true);
							MessageActivity.this
									.setContext(MessageActivity.this);
							assignGetData(false, null);
						}

						MessageActivity.this.finish();
					} else if (type == 1){

						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						intent.putExtra("request type",
								"file");
						intent.putExtra("forward", "file_download");
						intent.putExtras(mBundle);
						intent.setClass(MessageActivity.this, HTActivity.class);
						MessageActivity.this.startActivity(intent);
						GlobeApplication application = (GlobeApplication) MessageActivity.this
								.getApplication();

						int index = application.getFile_down_error_index();
						application.setFile_down_error_index(--index);
						MessageActivity.this.finish();
					}

				}
			});

			setting.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {

					final Button botton = (Button) v;

					botton.setClickable(false);

					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							handler.post(new Runnable() {
								@Override
								public void run() {
									botton.setClickable(true);
								}
							});
						}
					};
					timer.schedule(task, 1000);
					// Type 0 opens SetMainActivity. Type 1 repeats the file download without
					// changing the error index, unlike retry. Type 2 sends HTActivity a "close"
					// request.
					if (type == 0) {
						Intent intent = new Intent();
						intent.setClass(MessageActivity.this,
								SetMainActivity.class);
						MessageActivity.this.startActivity(intent);
						MessageActivity.this.finish();
					} else if (type == 1) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						intent.putExtra("request type",
								"file");
						intent.putExtra("forward", "file_download");
						intent.putExtras(mBundle);
						intent.setClass(MessageActivity.this, HTActivity.class);
						MessageActivity.this.startActivity(intent);
						MessageActivity.this.finish();

					} else if (type == 2) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						intent.putExtra("request type",
								"close");
						intent.putExtras(mBundle);
						intent.setClass(MessageActivity.this, HTActivity.class);
						MessageActivity.this.startActivity(intent);
						MessageActivity.this.finish();
					}

				}
			});
		}

	}

	public CMDClient getClient() {
		return client;
	}

	/**
	 * The client stored here is the one the download and ignore buttons stop.
	 */
	public void setClient(CMDClient client) {
		this.client = client;
	}

	public DownLoadEntity getDownLoadEntity() {
		return downLoadEntity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Up and down move focus along close, retry, setting. Both keys are consumed even at the ends
	 * of the chain, so the default focus search never handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			View currentView = this.getCurrentFocus();
			if (currentView == close) {
				retry.requestFocus();
				retry.requestFocusFromTouch();
			} else if (currentView == retry) {
				setting.requestFocus();
				setting.requestFocusFromTouch();

			}
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			View currentView = this.getCurrentFocus();
			if (currentView == setting) {
				retry.requestFocus();
				retry.requestFocusFromTouch();
			} else if (currentView == retry) {
				close.requestFocus();
				close.requestFocusFromTouch();

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reapplies the saved language whenever the activity becomes visible again, using the same
	 * mapping as onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// ロケールの変更を行う
		SharedPreferences sp = this.getSharedPreferences("setAddress",
				Context.MODE_PRIVATE);
		String localeConfig = sp.getString("application_lang",
				this.getResources().getString(R.string.app_lang));
		Configuration config = this.getResources().getConfiguration();
		if (localeConfig.equalsIgnoreCase("zh_CN")
				|| localeConfig.equalsIgnoreCase("cn_S")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (localeConfig.equalsIgnoreCase("zh_TW")
				|| localeConfig.equalsIgnoreCase("cn_T")) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else if (localeConfig.equalsIgnoreCase("ja")) {
			config.locale = new Locale("ja", "JP");
		} else if (localeConfig.equalsIgnoreCase("en")) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Locale.getDefault();
		}
		this.getResources().updateConfiguration(config,
				this.getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onPause() {
		super.onPause();
	}


}
