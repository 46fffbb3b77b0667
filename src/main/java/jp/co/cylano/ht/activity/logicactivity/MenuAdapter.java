/*
 * Builds the rows of a two-level expandable menu from option and option-value entities and, in
 * style 2, turns rows into buttons that send a request to the server. The list asks for group and
 * child views, which are built new on each call. A click stores the row's url in the shared
 * SocketClient and calls getData. getData runs the send-and-read on a single-thread executor,
 * waits up to 18 seconds, then posts one of three runnables to a handler: success opens
 * HTActivity, timeout offers settings, retry or exit, and error shows an alert. The worker thread
 * and the handler's thread share the readAble and isSplash flags.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.cylano.entity.MenuOptionEntity;
import jp.co.cylano.entity.MenuOptionValueEntity;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.setting.SetPreferenceActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.MenuOption;
import jp.co.cylano.ht.ui.MenuOptionValue;

public class MenuAdapter extends BaseExpandableListAdapter{

	/**
	 * Dismissed by closeDialog before any result is shown; nothing happens when it is null or
	 * already hidden.
	 */
	private ProgressDialog dialog;

	Context context;

	/**
	 * Each element is a MenuOptionEntity or a MenuOptionValueEntity, and its position must match
	 * the inner list at the same index of childList.
	 */
	LinkedList<Object> groupList;

	/**
	 * Holds one inner list per group, so getChildrenCount needs an entry for every group position.
	 */
	LinkedList<LinkedList<Object>> childList;

	/**
	 * Indent unit in pixels for child rows: padding = (x - 1) * bitmap + adjustx * bitmap. With x
	 * = 3, adjustx = 1 and bitmap = 10, that gives 20 + 10 = 30.
	 */
	int bitmap = 0;

	String url = null;

	/**
	 * Charset name used to turn the entity's colour bytes into text in getGroupItemView.
	 */
	String code;

	int screenWidth = 0;

	/**
	 * Style 1 or 3 builds numbered group rows, and style 2 makes group and child rows clickable
	 * request buttons.
	 */
	int style = 0;

	/**
	 * One listener is shared by all style-2 group rows, which is why the url travels in the view
	 * tag rather than in the listener.
	 */
	View.OnClickListener entClickListener=new View.OnClickListener() {
        public void onClick(View v) {
        	// Each row carries its own url in its tag. A null or empty url sends nothing.
        	String url = (String) v.getTag();
        	if(url!=null&&!"".equals(url)){
				SocketClient.getInstall().setRequestParam(url, false);
	        	getData();
			}
        }
	};

	/**
	 * The lists are stored as given, not copied, so the caller and the adapter work on the same
	 * lists.
	 */
	public MenuAdapter(Context _context,
			LinkedList<Object> _parent, LinkedList<LinkedList<Object>> _children,int width, int t, String _code,int bitmap ) {
		this.context = _context;
		this.groupList = _parent;
		this.childList = _children;
		this.screenWidth = width;
		this.style = t;
		this.code = _code;
		this.bitmap =bitmap;
	}

	//获取段落ID
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//获取子ID
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	//设置子列表是否可选中
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	//获取段落个数
	public int getGroupCount(){
		return groupList.size();
	}

	//获取指定段落下的子列表个数
	public int getChildrenCount(int groupPosition) {

	    return childList.get(groupPosition).size();
	}

	//获取段落要显示的数据
	public Object getGroup(int groupPosition) {

		return groupList.get(groupPosition);
	}

	//获取子列表要显示的数据
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	//段落ID和子ID是否稳定
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable when the lists change.
		return false;
	}

	//转换段落要显示的内容
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new row instead of reusing one.
		return getGroupItemView(groupPosition);
	}

	//转换子列表要显示的内容
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getChildItemView(groupPosition,childPosition);
	}

	public LinearLayout getGroupItemView(int index){
		LinearLayout contentLinear=new LinearLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(screenWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		MenuOption entryTitle=null;
		MenuOptionValue entryValue=null;
		LinearLayout group = new LinearLayout(context);
		// The inner row is 72 pixels high, and its weight of 3 is applied when the title or value
		// view is added.
		LinearLayout.LayoutParams background = new LinearLayout.LayoutParams(screenWidth,72);
		byte[] color=null;

		Object o = groupList.get(index);

		if(o instanceof MenuOptionEntity){
			MenuOptionEntity option = ((MenuOptionEntity)o);
			color = option.getBgcolor();

			if(style==1||style==3){
				// The one-based position index + 1 is passed to the row for numbered styles.
				entryTitle = new MenuOption(context,option, index+1);
			}else if(style==2){
				entryTitle = new MenuOption(context,option);
				// The tag holds the url that entClickListener reads back on click.
				entryTitle.setTag(option.getUrl());
				entryTitle.setOnClickListener(entClickListener);
			}

			background.weight = 3;
			entryTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			entryTitle.setPadding(55, 0, 0, 0);
			group.addView(entryTitle, background);
		}

		// This is a separate check rather than an else, but an object matches at most one of the
		// two types.
		if(o instanceof MenuOptionValueEntity){
			MenuOptionValueEntity option = ((MenuOptionValueEntity)o);
			color = option.getBgcolor();

			if(style==1||style==3){
				entryValue = new MenuOptionValue(context,option, index+1);
			}else if(style==2){
				entryValue = new MenuOptionValue(context,option);
				entryValue.setTag(option.getUrl());
				entryValue.setOnClickListener(entClickListener);
			}
			background.weight = 3;
			entryValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			entryValue.setPadding(55, 0, 0, 0);
			group.addView(entryValue, background);
		}

		// The bytes are decoded with the charset in code, and a leading '#' is added when missing,
		// so "FF0000" is parsed as "#FF0000". Any failure, including null colour bytes, leaves the
		// row without a background.
		try {
			String colorString = new String(color,code);

			int col;
			try{
				if(colorString.startsWith("#")){
					col = Color.parseColor(colorString);
				}else{
					col = Color.parseColor("#"+colorString);
				}
			}catch(Exception e){
				// The fallback parses the text after the first '#', or the whole text when there
				// is none. For example, "#red" fails above and "red" is then accepted as a colour
				// name.
				col = Color.parseColor(colorString.substring(colorString.indexOf("#")+1));
			}
			group.setBackgroundColor(col);
		}catch (Exception e) {

		}

		contentLinear.addView(group, lp2);
		return contentLinear;
	}

	public TextView getChildItemView(int groupIndex,int childIndex){
		TextView tv=null;
		// AbsListView.LayoutParams is used because the child view is placed directly in the list.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Object o = childList.get(groupIndex).get(childIndex);
		if(o instanceof MenuOptionEntity){
			MenuOptionEntity option = ((MenuOptionEntity)o);
			MenuOption menuOption = new MenuOption(context,option);
			tv=menuOption;

			lp.width=screenWidth;
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextSize(20);
			tv.setTextScaleX(1.0f);
			// This uses the same indent formula as described for bitmap, with adjustx adding whole
			// units to the one-based column x.
			int x = ((option.getX())-1)*bitmap + option.getAdjustx()*bitmap;
			tv.setPadding(x, 0, 0, 0);
			if(style==2){
				menuOption.setClickable(true);
				// The url is captured once when the row is built, so each child listener sends its
				// own row's url.
				final String url = menuOption.getMenuOptionEntity().getUrl();
				menuOption.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	if(url!=null&&!"".equals(url)){
		    				SocketClient.getInstall().setRequestParam(url, false);
		    	        	getData();
		    			}
		            }
		        });
			}

		}
		if(o instanceof MenuOptionValueEntity){
			MenuOptionValueEntity option = ((MenuOptionValueEntity)o);
			MenuOptionValue menuOptionValue = new MenuOptionValue(context,option);
			menuOptionValue.setLayoutParams(lp);
			tv=menuOptionValue;

			lp.width=screenWidth;
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextSize(20);
			tv.setTextScaleX(1.0f);
			int x = ((option.getX())-1)*bitmap + option.getAdjustx()*bitmap;
			tv.setPadding(x, 0, 0, 0);
			if(style==2){
				menuOptionValue.setClickable(true);
				final String url = menuOptionValue.getMenuOptionValueEntity().getUrl();
				menuOptionValue.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	if(url!=null&&!"".equals(url)){
		    				SocketClient.getInstall().setRequestParam(url, false);
		    	        	getData();
		    			}
		            }
		        });
			}

		}
		return tv;
	}


	/**
	 * A new thread is started on each call. The value returned is readAble as it stands when the
	 * thread starts, and the outcome of this request arrives later through the posted runnables.
	 */
	public boolean getData() {

		Thread clientThread = new Thread() {

			//延时时间
	        private long m_splashTime = 0 ;

			public void run() {
				// The wait happens only while isSplash is set, and successRunnable clears it.
				if(isSplash){
					/**延时处理*/
					try {
						sleep(m_splashTime);
					} catch (InterruptedException e) {
					}
				}
				FutureTask<Integer> task = new FutureTask<Integer>(
						new Callable<Integer>() {
							final int SOCKET_READ_FAIL = -2;
							int i = SOCKET_READ_FAIL;

							public Integer call() throws Exception {

								// readAble stays false while the request is in flight.
								readAble = false;
								try {
									// 向服务器发送请求
									SocketClient.getInstall().sendMessage();
									// 接受服务器返回结果
									i = SocketClient.getInstall().read();

								} catch (IOException e) {
									i = SOCKET_READ_FAIL;
								} catch (Throwable ta) {
									// Any other throwable fails the task, so task.get throws
									// ExecutionException and errorRunnable is shown.
									throw ta;
								}
								return i;
							}

						});

				// The executor has a single thread, so requests run one at a time in order. Time
				// spent queued behind an earlier request counts toward the 18-second wait below.
				executor.execute(task);
				try {
					// 返回值为1以上表示成功
					if (task.get(18000, TimeUnit.MILLISECONDS) >= 1) {
						readAble = true;
						handler.post(successRunnable);
					} else {
						readAble = false;
						handler.post(timeoutRunnable);
					}

				} catch (InterruptedException e) {
					// cancel(true) interrupts the worker if the call is still running.
					task.cancel(true);
					readAble = false;
					handler.post(errorRunnable);
				} catch (ExecutionException e) {
					task.cancel(true);
					readAble = false;
					handler.post(errorRunnable);
				} catch (TimeoutException e) {
					readAble = false;
					handler.post(timeoutRunnable);
					task.cancel(true);
				} finally {
					// The socket is closed in every outcome, including after a timeout where the
					// task was cancelled.
					SocketClient.getInstall().close();
				}

			}
		};
		clientThread.start();
		return readAble;
	}

	/**
	 * Opens HTActivity with a bundle extra and then finishes the current screen, so context must
	 * be an Activity or the cast fails.
	 */
	Runnable successRunnable = new Runnable() {
		public void run() {
			closeDialog();
			Intent intent = new Intent(context, HTActivity.class);
	        Bundle bundle=new Bundle();
	        bundle.putString("aaaa", "vbvvv");
	        intent.putExtras(bundle);
	        isSplash = false;
			context.startActivity(intent);
			((Activity)context).finish();
		}
	};
	Runnable errorRunnable = new Runnable() {
		public void run() {
			closeDialog();
			showAlterDialog(context.getResources().getString(R.string.alert_title), context.getResources().getString(R.string.alert_message),context);
		}
	};
	/**
	 * Offers three choices: open settings, retry by starting HTActivity again without finishing
	 * this screen, or confirm exit.
	 */
	Runnable timeoutRunnable = new Runnable() {
		public void run() {
			closeDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.cant_connected));
			builder.setMessage(context.getResources().getString(R.string.cant_message));

			builder.setPositiveButton(context.getResources().getString(R.string.cant_set), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent();
					intent.setClass(context,
							SetPreferenceActivity.class);
					context.startActivity(intent);
				}
			});

			builder.setNeutralButton(context.getResources().getString(R.string.cant_retry), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent();
					intent.setClass(context,
							HTActivity.class);
					context.startActivity(intent);
				}
			});

			builder.setNegativeButton(context.getResources().getString(R.string.cant_exit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					exit();
				}
			});

			builder.show();
		}
	};

	/**
	 * The close button has an empty handler and relies on the dialog's default dismiss on click.
	 */
	public void showAlterDialog(String title, String message, Context contextActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setNegativeButton(contextActivity.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.show();
	}

	/**
	 * Only defers to Handler; the adapter uses it just to post runnables.
	 */
	class HTHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the adapter. The
	 * runnables run there, which must be a thread with a Looper for them to touch the UI.
	 */
	private HTHandler handler = new HTHandler();

	public void closeDialog(){

			 if (dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
			 }
	}

	/**
	 * Set to true only after a read returns 1 or more, and reset to false on every other outcome.
	 */
	private boolean readAble = false;

	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private boolean isSplash = false;
	long splashTime = 0;

	/**
	 * Asks for confirmation first. Cancel only closes the dialog, while OK runs the steps below in
	 * order, with the process kill last because nothing after it runs.
	 */
	public void exit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.sure_exit)).setTitle(context.getResources().getString(R.string.exit_title))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The device goes to the home screen and the application is marked
						// inactive before the process is killed.
						Intent i = new Intent("android.intent.action.MAIN");
						i.addCategory("android.intent.category.HOME");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						((GlobeApplication)((Activity) context).getApplication()).setActive(false);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

}
