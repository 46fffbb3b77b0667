/*
 * Builds the terminal screen from a page description and handles first-launch setup. When started
 * with extras while the application is active or in batch mode, onCreate gets page bytes (or a
 * sub-xml entity) and parses them into a PageEntity. It then applies local settings, fixes the
 * orientation, and measures the screen through initScreenSize. From those sizes it derives font
 * and cell scaling, sets the background and builds the components. Otherwise it reads the
 * "setAddress" preferences, sets up the socket, scanners and sensors, then opens the batch page or
 * requests data from the server. Screen sizes, density and font sizing are shared through
 * GlobeApplication, so they must be filled in before the scaling formulas read them.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import iRbbonMenu.iRibbonMenuCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.entity.SubxmlEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSExecution;
import jp.co.cylano.ht.ui.Setting;
import jp.co.cylano.scan.bluetooth.BluetoothController;
import jp.co.cylano.scan.bluetooth.sp1.SP1RFIDManager;
import jp.co.cylano.scan.bluetooth.uf2200.UF2200RFIDManager;
import jp.co.cylano.scan.bluetooth.uf2200.UF3000RFIDManager;
import jp.co.cylano.scan.nativescan.HywayBroadcastReceiver;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.HadwareControll;
import jp.co.cylano.utils.LoadSystemUtils;
import jp.co.cylano.utils.ParseXml;
import jp.co.cylano.utils.StartBluetoothScan;
import jp.co.cylano.utils.StaticValues;
import jp.co.cylano.sensor.SensorManager;

/**
 * 显示HT的页面
 *
 */
public class HTActivity extends ActivityDataMethodImpl implements View.OnClickListener,iRibbonMenuCallback{

	/**
	 * Two paths share the tail of this method: the page-building branch and the first-launch
	 * branch. Each can return early, and an early return skips the touch listener and the sub-xml
	 * display at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog subclass stops right after super.onCreate, so none of this layout, setting or
		// network work runs for it.
		if(this instanceof HTDialogActivity){//当为displayMode的时候不加载内容
			return;
		}
		setContext(this);
		setContentView(R.layout.main);

		showNagivationMenuKey();

		mainScroll=(ScrollView)findViewById(R.id.main_scroll);
		headScroll=(ScrollView)findViewById(R.id.layout_head);
		footScroll=(ScrollView)findViewById(R.id.layout_foot);
        layout = (RelativeLayout) findViewById(R.id.mainlayout);
		layout.setOnTouchListener(screenTouch);

		mWindowManager= ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		floatLayout = (RelativeLayout)inflater.inflate(R.layout.text_outline_show, null);
		floatLayout.setVisibility(View.INVISIBLE);
		// The overlay is added as its own window that cannot take touches or focus and has a
		// translucent format. Any failure to add it is swallowed so that onCreate continues with
		// floatLayout unattached.
		try {
			lp = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

			mWindowManager.addView(floatLayout, lp);
		} catch(Exception e) {
        }

		Bundle extras = getIntent().getExtras();
		getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		GlobeApplication application=(GlobeApplication)getApplication();

		application.setActivity(this);
		setBritness(application.getScreenBritness());
		System.out.println("bundle:"+extras);

		// Extras are validated and persisted before the branch below, so the first-launch path
		// reads the new values from the same "setAddress" preferences.
		checkBundle(extras);

		// Page content is only built when extras exist and the application is already active or
		// the socket client is in batch mode. A cold start without that state goes to the setup
		// branch.
		if(extras!=null && (application.isActive() || SocketClient.getInstall().isBatchModel())){ //application.isActive() 当程序是从后台返回的时候 一般不会走这里
			//加载的是系统启动的时候通过sub xml加载的子xml.
			SubxmlEntity subxml=(SubxmlEntity)extras.getSerializable("page");
			PageEntity page=null;
			byte[] pageCodes = null;
			// Without a sub-xml entity, the "request type" extra picks which stored message holds
			// the page. "file" uses message 2; "close" uses message 3 and also turns off increment
			// mode; a missing or empty type uses message 1.
			if(subxml == null){
				String type=extras.getString("request type");
				if(type!=null && !"".equals(type)){
					if(type.equals("file")){
						pageCodes = (byte[]) getMessage(2);
					}else if(type.equals("close")){
						pageCodes = (byte[]) getMessage(3);
						SocketClient.getInstall().setIncrement(false);
					}
				}else{
					pageCodes = (byte[]) getMessage(1);
				}
				forward=extras.getString("forward");
				// With no page bytes the method returns before any view is built, skipping the
				// trailing batch check and the touch listener.
				if(pageCodes == null || pageCodes.length == 0){
					return;
				}
				// The bytes are parsed with the application's current charset code, the same one
				// used to decode the background name below.
				page = new ParseXml(pageCodes, "tcp", application.getCode(), this).getPageData();
			} else {//加载子xml,创建对应的pageEntity
				// Only the display fields are copied from the sub-xml, so the dataset and script
				// list read next come from this new entity rather than from the sub-xml.
				page = new PageEntity();
				page.setBitmap(subxml.getBitmap());
				page.setDialog(subxml.getDialog());
				page.setWidth(subxml.getWidth());
				page.setHeight(subxml.getHeight());
				page.setComponentsList(subxml.getComponentsList());
				page.setBgcolor(subxml.getBgcolor());
				page.setFgcolor(subxml.getFgcolor());
			}
			if(page == null)
				return;
			datasetLst = page.getDataset();
			script_files = page.getJSFiles();
			// A script runtime is created only when the page lists script files. When one exists,
			// parser and executeFileComponent below are not called from here.
			if(script_files!=null && script_files.size()>0){
				jsExecution=new JSExecution();
				jsExecution .init(this);
				jsExecution .setEntity(page);
				jsExecution .loadFile(script_files);
			}
			//修改local setting
			List<SettingEntity> localSetting = page.getBeforePageLoadSetting();
			// Each SettingEntity is handed to a new Setting whose reference is not kept. This
			// happens before the orientation and size steps, which read application flags.
			if(localSetting!=null && localSetting.size()>0){
				for(SettingEntity entity : localSetting){
					new Setting(this, entity);
				}
			}

			//等待local setting加载完成
			if(this.application.isCanRotateScreen()){//当设置为可随意开关的状态
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//rotate
			}else if(this.application.isLandscape()){//强制横后
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//landscape
			}else{//强制竖屏
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//portrait
			}
			// This must run before the scaling code, which reads the width, height, density and
			// scaling ratio that initScreenSize stores in the application.
			initScreenSize();

			int colSpan = page.getBitmap();
			String[] sizeArray=getResources().getStringArray(R.array.font_size);
            String[] colSpanTime=getResources().getStringArray(R.array.bitmap);
            String[] colSpanRowTime=getResources().getStringArray(R.array.bitmap_colspan_height);
			float scaling = application.getScalingRatio();
			int orgSize=application.getOrgSystem();
			/*type-B模式,设置使用X*Y个点表示一个显示区域*/
			int editDensity = application.getDefaultBitmap();
			int fontSize = application.getColSize();
			int colspan_height = application.getRowSize();
			// In mode 0 the cell size is the screen size divided by the column and row counts, and
			// the font base is the smaller of the cell width and half the cell height. For
			// example, 720x1200 px with 20 columns and 30 rows gives cells of 36x40. Since 72 is
			// not below 40, the base is 20, which becomes a font size of 20 at density 2.
			if (orgSize == 0 && fontSize > 0 && colspan_height > 0) {
				float widthBitmap = application.getWidth() * 1.0f / fontSize;
				float heightBitmap = application.getHeight() * 1.0f / colspan_height;
				float fontProportion = 0;
				if(widthBitmap * 2 < heightBitmap){
					fontProportion = widthBitmap;
				}else{
					fontProportion = heightBitmap / 2;
				}
				application.setBitmap(widthBitmap);
				application.setClospan_height(Math.round(heightBitmap));
				application.setFontSize( fontProportion / application.getDensity() * 2);
			} else if (orgSize == 1 && fontSize > 0 && colspan_height > 0){
				int fontSizes[] = new int[4];
				int clospanSize[] = new int[4];
				getBitmapColsRowsArr(editDensity, fontSize, colspan_height, fontSizes, clospanSize);
				if(colSpan == 2 || colSpan ==3 || colSpan ==4) {	//bitmap:2,3,4\n密度切换
					int index = colSpan - 1;
					float widthBitmap = application.getWidth() * 1.0f / fontSizes[index];
					float heightBitmap = application.getHeight() * 1.0f / clospanSize[index];
					float fontProportion = Math.min(widthBitmap, heightBitmap);
					application.setBitmap(widthBitmap);
					application.setClospan_height(Math.round(heightBitmap));
					application.setFontSize( fontProportion / application.getDensity());
				} else {	//bitmap:1\n默认模式
					float widthBitmap = application.getWidth() * 1.0f / fontSizes[0];
					float heightBitmap = application.getHeight() * 1.0f / clospanSize[0];
					float fontProportion = Math.min(widthBitmap, heightBitmap);
					application.setBitmap(widthBitmap);
					application.setClospan_height(Math.round(heightBitmap));
					application.setFontSize( fontProportion / application.getDensity());
				}
			} else if(colSpan ==2){ //原始模式
				application.setFontSize(application.getWidth()/Float.parseFloat(sizeArray[1])/application.getDensity()*2*scaling);
				application.setBitmap(application.getWidth()/Float.parseFloat(colSpanTime[1]));
				application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(colSpanRowTime[1])));
			}else if(colSpan ==3){
				application.setFontSize(application.getWidth()/Float.parseFloat(sizeArray[2])/application.getDensity()*2*scaling);
				application.setBitmap(application.getWidth()/Float.parseFloat(colSpanTime[2]));
				application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(colSpanRowTime[2])));
			}else if(colSpan ==4){
				application.setFontSize(application.getWidth()/Float.parseFloat(sizeArray[3])/application.getDensity()*2*scaling);
				application.setBitmap(application.getWidth()/Float.parseFloat(colSpanTime[3]));
				application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(colSpanRowTime[3])));
			}else{
				application.setFontSize(application.getWidth()/Float.parseFloat(sizeArray[0])/application.getDensity()*2*scaling);
				application.setBitmap(application.getWidth()/Float.parseFloat(colSpanTime[0]));
				application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(colSpanRowTime[0])));
			}

			fgcolor = page.getFgcolor();
			bgcolor = page.getBgcolor();

			//设置背景色/或者背景图片
			try {
				// The background bytes are decoded as text. A name ending in jpg, jpeg, bmp, gif
				// or png in any case is treated as an image file in the download folder; anything
				// else is passed on as a colour.
				String image_name = new String(page.getBgcolor(),((GlobeApplication)getApplication()).getCode());
				String filePath = null;
				// 判断image_name是否为图片地址
				String expression = "^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$";
				boolean isBgImage = image_name.matches(expression);
				if(isBgImage) {
					SharedPreferences saveIP = getSharedPreferences("setAddress",
							Context.MODE_PRIVATE);
					// The download folder comes from the "file_download" preference, defaulting to
					// htClient under external storage. A trailing slash is added if missing so the
					// file name can be appended.
					filePath = saveIP.getString("file_download",  Environment.getExternalStorageDirectory().getPath() + "/htClient/");
					if(!filePath.endsWith("/")) {
						filePath += "/";
					}
					filePath += image_name;
					System.out.println("path:"+filePath);
					mainScroll.setBackgroundDrawable(new BitmapDrawable(filePath));
				} else {
					setViewBgColor(mainScroll, page.getBgcolor());
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				setViewBgColor(mainScroll, page.getBgcolor());
			}
			//加载文件组件
			if(jsExecution==null){
				parser(page,layout);
				executeFileComponent();
			}

		}else{
			// This is the first-launch setup. Any exception thrown in this block is caught below
			// and turned into the cannot-connect dialog.
			try {
				SharedPreferences preferences = getSharedPreferences("setAddress",Context.MODE_PRIVATE);
				String socketType = preferences.getString("request_type", getResources().getString(R.string.socket_type));//安全、非安全
				String content_code = preferences.getString("content_code", getResources().getString(R.string.content_code));
				String bluetoothMac = preferences.getString("bluetooth_mac", getResources().getString(
						R.string.bluetooth_default));
				String bluetoothName = preferences.getString("scanner_type", "normal");

				setLanguageEnvironment();
				application.setCode(content_code);

				// The result of loading the socket type decides later whether data is requested or
				// the connection error dialog is shown.
				boolean isOkay=SocketClient.getInstall().loadSocketType(this);

				LoadSystemUtils.getInstall().loadSystemProperty();

				application.setActive(true);

				//扫码枪需要的初始化配置信息
				remoteMac = bluetoothMac.toUpperCase();
				application.setBluetooth_mac(remoteMac);
				adapter = BluetoothAdapter.getDefaultAdapter();

				// The native hardware scanner is only opened when its library loaded and the saved
				// scanner type matches. onKeyDown and onKeyUp make the same check.
				if (LoadSystemUtils.getInstall().isLIB32() && bluetoothName.equals("mc95")) {
					//如果mc95动态库加载成功,并且机器类型是mc95,则可以启用平台的扫码枪功能,并且初始化硬件模块
					HadwareControll.Open();
					HadwareControll.application = application;
				}

				// A bluetooth setting of "0" skips all scanner setup. Two scanner types share
				// BluetoothController, which is initialised once and afterwards only reconnected
				// to the saved MAC. Three named types each install their own scan manager in the
				// application and connect. Any other type falls back to openBluetooth.
				if(!getBluetooth().equals("0")) {
					if(bluetoothName.equals("R11") || bluetoothName.contains("WRS")) {
						if(!BluetoothController.isInit) {
							BluetoothController.getInstall().setGlobe(application);
							BluetoothController.getInstall().setRemoteMac(remoteMac);
							BluetoothController.getInstall().setScanType(bluetoothName);
							BluetoothController.getInstall().initScan();
						} else {
							BluetoothController.getInstall().reConnect(remoteMac);
						}
					} else if("DENSO-SP1".equals(bluetoothName)) {
						application.setBluetoothScanManager(SP1RFIDManager.getInstance(application));
						application.getBluetoothScanManager().connect(remoteMac);
					} else if("UF-2200".equals(bluetoothName)) {
						application.setBluetoothScanManager(UF2200RFIDManager.getInstance(application));
						application.getBluetoothScanManager().connect(remoteMac);
					} else if("UF-3000".equals(bluetoothName)) {
						application.setBluetoothScanManager(UF3000RFIDManager.getInstance(application));
						application.getBluetoothScanManager().connect(remoteMac);
					} else {
//					打开扫码枪的蓝牙模式(默认是R11的UF扫码枪)
						openBluetooth(application);
					}
				}
				// BLE sensor logger (TDL-110 / WHS-2) of the Set sensor screen
				SensorManager.getInstance().openSensor(application);

				//检测是否有批处理请求，如果有则直接执行批处理面面
				int batch_count =  SocketClient.getInstall().batchCount();
				if(batch_count > 0){
					BackGroundManager.getInstall().setApplication(application);
					batch_status = BatchInfoActivity.BATCH_NO_COMPLETE;
					this.application.batchCount = batch_count;
					toBatchPage();
					return;
				}else{
					// The wired-scan receiver is enabled only on the non-batch path.
					enableBroadCast();
					// Batch mode opens the batch page even when loading the socket type failed.
					// Otherwise a successful load requests the first page; both socket types make
					// the same getData call.
					if(isOkay || SocketClient.getInstall().isBatchModel()){
						if(SocketClient.getInstall().isBatchModel()){
							batchPage(this);
						}else{
							if(socketType.equalsIgnoreCase("htcp")){
								getData("",this);
							}else{
								getData("",this);
							}
						}
					}else{
						// The failure path clears the active flag so the next launch goes through
						// setup again, and returns before the touch listener is set.
						showGetIPErrorDialog();
						application.setActive(false);
						return;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
//				如果地址还未设置，弹出提示框提示用户设置ip地址
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(
						R.string.cant_connected));
				builder.setMessage(getResources().getString(
						R.string.cant_message));
				builder.setPositiveButton(getResources().getString(
						R.string.cant_set),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.setClass(HTActivity.this,SetMainActivity.class);
								startActivity(intent);
							}
						});
				builder.setNeutralButton(getResources().getString(R.string.cant_retry),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SocketClient.getInstall().setRequestParam(SocketClient.getInstall().getURL(), false);
								assignGetData(false, null, "normal");
							}
						});
				builder.setNegativeButton(getResources().getString(
						R.string.cant_exit),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
				builder.show();
			}
			// This runs after both a successful setup and a caught exception, but not after the
			// early returns above.
			BackGroundManager.getInstall().setApplication(application);
		}
		//检测是否有批处理请求，如果有则直接执行批处理面面
		int batch_count =  SocketClient.getInstall().batchCount();
		if(batch_count > 0){
			toBatchPage();
		}else{
			// A touch on the main scroll area hides the ribbon menu and the floating overlay.
			// Returning false lets scrolling still handle the event.
			mainScroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(rMenu!=null){
						if(rMenu.getVisibility()==View.VISIBLE){
							rMenu.setVisibility(View.GONE);
						}
					}
					if(floatShow){
						floatLayout.setVisibility(View.INVISIBLE);
						floatShow=false;
					}
					return false;
				}
			});

			showSubXMLDelay();
		}
	}

	/**
	 * 不能连接服务器提示框
	 */
	private void showGetIPErrorDialog(){
		// When a batch exists, the batch-aware dialog is used instead. Otherwise the settings
		// button is only added when isF1Key is true.
		if(haveBatch()){
			cantConnectWithBatch(2,this);
		}else{
			AlertDialog.Builder builder= new AlertDialog.Builder(this);

			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(getResources().getString(R.string.cant_get_ip_title));
			builder.setMessage(getResources().getString(R.string.cant_get_ip_message));
			if(isF1Key()){
				builder.setPositiveButton(getResources().getString(	R.string.cant_set),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int what) {
								cant_comm_dialog_show=false;
								Intent intent = new Intent();
								intent.setClass(HTActivity.this, SetMainActivity.class);
								startActivity(intent);
							}
						});
			}
			builder.setNeutralButton(getResources().getString(R.string.cant_retry),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int what) {
							// The retry button is made unclickable for one second. The timer task
							// runs off the UI thread, so it posts the re-enable through the
							// handler, then cancels its own timer.
							final Button temp = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
							temp.setClickable(false);//防止短时间内，重复点击。
							//1秒钟之后，再允许被点击。
							final Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									handler.post(new Runnable() {
										@Override
										public void run() {
											temp.setClickable(true);
										}
									});
									timer.cancel();
								}
							};
							timer.schedule(task, 1000);

							// The retry is recorded on the socket client first. If the interrupted
							// operation was an upload, the upload is restarted with the saved file
							// size before the forward is set to "retry" and data is requested
							// again.
							SocketClient.getInstall().setOperateValue(SocketClient.getInstall().getURL(), "retry");
							if(SocketClient.getInstall().getOperatorForWard().equals("upload"))
								upLoad(SocketClient.getInstall().getFileUploadBean().getFileSize());
							SocketClient.getInstall().setOperatorForWard("retry");
							assignGetData(false,null);
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cant_exit),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							exit();
						}
					});
			builder.setInverseBackgroundForced(false);
			// Cancelling the dialog clears the pause flag and the dialog-shown flag that were set
			// when it was shown.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					isPause=false;
					cant_comm_dialog_show=false;
				}
			});
			// The dialog is only shown while the activity is not finishing. Right after showing,
			// the retry and settings buttons are disabled, and the pause and dialog-shown flags
			// are set.
			if(!isFinishing()){
				alert = builder.show();
				alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				isPause=true;
				cant_comm_dialog_show=true;
			}
		}
	}

	/**
	 * 显示有物理系统按键的系统的虚拟按键
	 */
	private void showNagivationMenuKey(){
		// Nothing is done below API 14. Up to API 21 a menu-key window flag is read by reflection
		// and added. Above that, a non-public Window method is called by reflection with a
		// LayoutParams constant. Reflection failures only print a stack trace, and the window
		// keeps its defaults.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return;
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
			try {
				Class windowManager=WindowManager.LayoutParams.class;
				Field fFlagNeedsMenuKey=windowManager.getField("FLAG_NEEDS_MENU_KEY");
				int nFlagNeedsMenuKey=fFlagNeedsMenuKey.getInt(null);
				getWindow().addFlags(nFlagNeedsMenuKey);
			}catch (NoSuchFieldException e){
				e.printStackTrace();
			}catch (IllegalAccessException e){
				e.printStackTrace();
			}
		}else{
			try{
				Method setNeedsMenuKey=Window.class.getDeclaredMethod("setNeedsMenuKey", Integer.TYPE);
				setNeedsMenuKey.setAccessible(true);
				Class windowManager=WindowManager.LayoutParams.class;
				Field fFlagNeedsMenuKey=windowManager.getField("NEEDS_MENU_SET_TRUE");
				int nFlagNeedsMenuKey=fFlagNeedsMenuKey.getInt(null);
				setNeedsMenuKey.invoke(getWindow(), nFlagNeedsMenuKey);
			}catch(NoSuchMethodException e){
				e.printStackTrace();
			}catch (NoSuchFieldException e){
				e.printStackTrace();
			}catch (IllegalAccessException e){
				e.printStackTrace();
			}catch(InvocationTargetException e){
				e.printStackTrace();
			}
		}

	}


	/**
	 * Fills four column and row counts, one per bitmap level 1 to 4, with the entry at
	 * editDensity-1 left at the given base values. For example, editDensity 2 with 20 columns and
	 * 30 rows gives columns {15,20,24,30} and rows {22,30,36,45}; integer division truncates 22.5
	 * to 22. Both arrays need at least four slots.
	 */
	protected void getBitmapColsRowsArr(int _editDensity, int _fontSize, int _colspan_height, int[] _fontSizes, int[] _bitmapTimes) {
		if (_editDensity == 2) {	//bitmap:2\n密度切换
			int middleFontSize = _fontSize * 3;
			_fontSizes[0] = middleFontSize / 4;
			int middleColspan_height = _colspan_height * 3;
			_bitmapTimes[0] = middleColspan_height / 4;

			_fontSizes[1] = _fontSize;
			_bitmapTimes[1] =  _colspan_height;

			_fontSizes[2] = _fontSize * 6 / 5;
			_bitmapTimes[2] = _colspan_height * 6 / 5;

			_fontSizes[3] = middleFontSize / 2;
			_bitmapTimes[3] = middleColspan_height / 2;
		} else if (_editDensity == 3) {	//bitmap:3\n密度切换
			int middleFontSize = _fontSize * 5;
			_fontSizes[0] = middleFontSize / 8;
			int middleColspan_height = _colspan_height * 5;
			_bitmapTimes[0] = middleColspan_height / 8;

			_fontSizes[1] = middleFontSize / 6;
			int middleThreeSize = middleColspan_height / 6;
			_bitmapTimes[1] =  middleThreeSize;

			_fontSizes[2] = _fontSize;
			_bitmapTimes[2] =  _colspan_height;

			_fontSizes[3] = middleFontSize / 4;
			_bitmapTimes[3] =  middleColspan_height / 4;
		} else if (_editDensity == 4) {	//bitmap:4\n密度切换
			_fontSizes[0] = _fontSize / 2;
			_bitmapTimes[0] =  _colspan_height / 2;

			_fontSizes[1] = _fontSize * 2 / 3;
			_bitmapTimes[1] = _colspan_height * 2 / 3;

			_fontSizes[2] = _fontSize * 4 / 5;
			_bitmapTimes[2] = _colspan_height * 4 / 5;

			_fontSizes[3] = _fontSize;
			_bitmapTimes[3] = _colspan_height;
		} else {	//bitmap:1\n默认切换
			_fontSizes[0] = _fontSize;
			_bitmapTimes[0] = _colspan_height;

			_fontSizes[1] = _fontSize * 4 / 3;
			_bitmapTimes[1] = _colspan_height * 4 / 3;

			_fontSizes[2] = _fontSize * 8 / 5;
			_bitmapTimes[2] = _colspan_height * 8 / 5;

			_fontSizes[3] = _fontSize * 2;
			_bitmapTimes[3] = _colspan_height * 2;
		}
	}

	/**
	 * 初始化画面的时候判断画面的横竖屏，获取相应的画面的高度与宽度值。
	 */
	protected void initScreenSize() {
		// Real metrics include the system bars. The longer side is always taken as height and the
		// shorter as width, whatever the current rotation.
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		int height=0;
		int width=0;

		/**
		 * 当前屏幕的方向有可能看是跟自身屏幕的横竖屏是反的，所以不能用宽<高，要用自身的屏幕的宽<高的最大值和最小为屏幕的高与宽。
 		 * */
		if(dm.widthPixels<dm.heightPixels){
			height = dm.heightPixels;
		}else{
			height = dm.widthPixels;
		}
		if(dm.widthPixels<dm.heightPixels){
			width = dm.widthPixels;
		}else{
			width = dm.heightPixels;
		}
		// With fit-to-rotation in landscape, the usable height is the short side minus the title
		// and status bars, and the width is the long side minus the navigation bar. In every other
		// case the long side loses all three bars, and the width is the short side.
		if (application.isFitRotateScreen()) {//当画面的旋转动态适应
            if (application.isLandscape()) { //当前是横屏的情况时候
				application.setHeight(width
								- DataUtils.getTitleHeight(this)
								- DataUtils.getStatusHeight(this)
				);
				application.setWidth(height
								- DataUtils.getNavigationBarHeight(this));
			} else { //当前是竖屏的时候
                application.setHeight(height
                                - DataUtils.getTitleHeight(this)
                                - DataUtils.getStatusHeight(this)
								- DataUtils.getNavigationBarHeight(this));
                application.setWidth(width);
            }
			application.setDensity(dm.density);
			// The scaling ratio drops below 1 only when the screen is wider in proportion than the
			// standard width/height resources. For example, a standard ratio of 0.6 and a screen
			// ratio of 0.75 give 0.8.
			float ratio_h=application.getWidth()*1.0f/application.getHeight();
			float ratio_s=getResources().getInteger(R.integer.standard_width)*1.0f/getResources().getInteger(R.integer.standard_height);
			if(ratio_h > ratio_s)
				application.setScalingRatio(ratio_s/ratio_h);
			else
				application.setScalingRatio(1.0f);
		} else { //当画面是旋转固定时，按照上面的判断长宽来进行取值
			application.setHeight(height
					- DataUtils.getTitleHeight(this)
					- DataUtils.getStatusHeight(this)
					- DataUtils.getNavigationBarHeight(this));
			application.setWidth(width);
			application.setDensity(dm.density);
			float ratio_h=application.getWidth()*1.0f/application.getHeight();
			float ratio_s=getResources().getInteger(R.integer.standard_width)*1.0f/getResources().getInteger(R.integer.standard_height);
			if(ratio_h > ratio_s) {
				application.setScalingRatio(ratio_s / ratio_h);
			} else {
				application.setScalingRatio(1.0f);
			}
		}
		Log.i("DisplayMetrics", "width:" + dm.widthPixels + "\theight:" + dm.heightPixels + "\tdensity:" + dm.density);
		Log.i("globe", "width:" + application.getWidth() + "\theight:" + application.getHeight()+"\tScaling:"+application.getScalingRatio());

	}

	/**
	 * 显示加载xml之后的子xml。
	 */
	public void showSubXMLDelay(){

		// Only the first sub-xml marked show-first is opened, as a dialog activity for a result,
		// with the page and parameter list as extras. The main scroll is hidden while it is shown.
		for(SubxmlEntity subxml:subxmlMap.values()){
			if(subxml.getDialog() == StaticValues.SUBXML_DIALOG_SHOW_FIRST){
				Intent intent = new Intent();
				intent.setClass(this, HTDialogActivity.class);
				intent.putExtra("page", subxml);
				intent.putParcelableArrayListExtra("param", subxmlDate);
				startActivityForResult(intent,StaticValues.SUBXML_SHOW_RETUREN);
				mainScroll.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Upload 功能的实现
	 */
	public void upLoadProgress(final int _current){
		// The progress update is posted through the handler so it runs on the UI thread. It is
		// dropped while no progress dialog exists.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(dialog!=null){
					dialog.setProgress(_current);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// Any click registered with this listener requests data with an empty forward value.
		getData("",this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {//捕捉返回键的按下
		super.onBackPressed();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A non-zero click time means a click preceded entry, so the elapsed time since that click
		// is stored as the speed.
		if(application.clickTime != 0){//在进入app之前，有点击操作
			application.setSpeed(System.currentTimeMillis() - application.clickTime);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {//finish掉当前的这个activity 的时候调用
		super.finish();
	}
	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle outState ,PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the native scanner type saved, the three trigger key codes are always consumed. A
		// scan only starts when the native library loaded. Other keys go to the default handling.
		if(getSharedPreferences("setAddress",MODE_PRIVATE).getString("scanner_type", "normal").equals("mc95") &&
				((keyCode == 139) || (keyCode == 140) || (keyCode == 141))){
			if(LoadSystemUtils.getInstall().isLIB32()) {
				HadwareControll.scan_start();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("onKeyUp keyCode:"+keyCode);
		// The matching key release stops the scan under the same conditions as onKeyDown.
		if(getSharedPreferences("setAddress",MODE_PRIVATE).getString("scanner_type", "normal").equals("mc95") &&
				((keyCode == 139) || (keyCode == 140) || (keyCode == 141))){
			if(LoadSystemUtils.getInstall().isLIB32()) {
				HadwareControll.scan_stop();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * 掃碼Module 选择有線掃碼的時候需要实现的功能
	 */
	public void enableBroadCast(){
		// The receiver component is enabled without killing the app. PackageManager keeps this
		// component state after the process ends.
		PackageManager packageManager = getPackageManager();

		packageManager.setComponentEnabledSetting(
				new ComponentName(this, HywayBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * 打开scan的蓝牙模式获取蓝牙模组的信息
	 */
	private void  openBluetooth(final GlobeApplication application){
		Log.i("test", "=====>进入蓝牙开启模式");
		// This only acts when the bluetooth setting is "1" and a MAC is stored. A controller that
		// is already connected is destroyed first, so it is not left connected alongside the new
		// scan.
		if(getBluetooth().equals("1") && !TextUtils.isEmpty(remoteMac)){
			if(BluetoothController.isInit && BluetoothController.getInstall().getStatus().equals("connect")) {
				BluetoothController.getInstall().destroy();
			}

			final StartBluetoothScan sbs = StartBluetoothScan.getInstance(application, remoteMac);
			// 延迟2s之后再进行连接蓝牙
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(sbs).start();
					System.out.println("Main Thread End");
				}
			}, 2000);
		}
	}

	/**
	 * 检测signal包含的内容，当包含内容的情况下把数据进行判断后保存到本地。
	 * @param signal
	 */
	public void checkBundle(Bundle signal){
		// Each extra is saved only if it passes its check; invalid values are ignored without
		// notice. The ip must be a dotted quad of 0 to 255 or a dotted host name. The port must be
		// 1 to 65535 and the group 1 to 9999. ui must be alphanumeric, and code must be one of
		// five charset names, stored in lower case.
		if(signal!=null){
			String ip=signal.getString("ip");
			String port=signal.getString("port");
			String group=signal.getString("group");
			String ui=signal.getString("ui");
			String code=signal.getString("code");
			if(ip!=null && !ip.equalsIgnoreCase("")){
				if(isRightWrite(ip,"^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$") || isRightWrite(ip,"^[a-zA-Z0-9]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z0-9]+$")){
					System.out.println("ip:"+ip);
					saveConfig("address",ip);
				}
			}
			if(port!=null && !port.equalsIgnoreCase("")){
				if(isRightWrite(port,"^\\d+$") && Integer.parseInt(port)>0 && Integer.parseInt(port)<=65535){
					System.out.println("port:"+port);
					saveConfig("port",port);
				}
			}
			if(group!=null && !group.equalsIgnoreCase("")){
				if(isRightWrite(group,"^\\d+$") && Integer.parseInt(group)>0 && Integer.parseInt(group)<=9999){
					System.out.println("group:"+group);
					saveConfig("ht_group",group);
				}
			}
			if(ui!=null && !ui.equalsIgnoreCase("")){
				if(isRightWrite(ui,"^[a-zA-Z0-9]+$")){
					System.out.println("ui:"+ui);
					saveConfig("_ui",ui);
				}
			}
			if(code!=null && !code.equalsIgnoreCase("")){
				if(code.toLowerCase().equals("iso-8859-1") || code.toLowerCase().equals("utf-8") || code.toLowerCase().equals("ms932") || code.toLowerCase().equals("big5") || code.toLowerCase().equals("gbk")){
					System.out.println("code:"+code);
					saveConfig("content_code",code.toLowerCase());
				}
			}
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * commit writes synchronously, so values saved in checkBundle are on disk before onCreate
	 * reads the same preferences.
	 */
	public void saveConfig(String key,String value){
		SharedPreferences preferences = getSharedPreferences("setAddress",
				Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}


	/**
	 * String.matches needs the whole string to match, so the patterns behave as anchored even
	 * without ^ and $.
	 */
	public boolean isRightWrite(String str,String regulation){
		return str.matches(regulation);
	}

	/**
	 * Opening the options menu toggles the ribbon menu instead. Returning false stops the system
	 * menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(rMenu!=null){
			rMenu.toggleMenu();
		}
		return false;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		rMenu.toggleMenu();
	}

	@Override
	public void RibbonMenuItemClick(int id) {

	}
}
