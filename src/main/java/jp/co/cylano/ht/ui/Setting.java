/*
 * Applies one named configuration value, taken from a SettingEntity at construction, to the stored
 * settings and to live application state. The constructor lazily opens two private preference
 * files, "setting" and "setAddress", and keeps them and one editor for each in static fields
 * shared by every instance. It then calls dispatch and commits both editors. dispatch picks a
 * branch by comparing the name case-insensitively against the key constants; each branch validates
 * the value and writes it through an editor, passes it to GlobeApplication, SocketClient,
 * BackGroundManager or Logout, or does both. As a View it returns itself from getView and reports
 * zero for every coordinate and adjustment.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.text.SimpleDateFormat;

import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.Logout;

/**
 * 初始化设置。
 * */
public class Setting extends View implements HtView {
	/**
	 * Must be an Activity, because the constructor casts it to reach the application object; the
	 * _gi branch of dispatch also opens preferences through it.
	 */
	Context context;
	SettingEntity settingEntity;
	/**
	 * These constants serve as the setting names that dispatch matches case-insensitively, and
	 * many of them are also the preference keys it writes.
	 */
	public static final String _SN = "_SN";			//SN号
	public static final String _RI = "_ri";			//重启次数
	private static final String _gi = "_gi";		//分组ID
	public static final String Screen_Info = "Screen_Info";
	public static final String SCRIPT_FILE = "ScriptFile";
	public static final String TOUCH_TYPE = "touch_type";	//触摸类型
	public static final String FONT_NAME = "font_name";		//字体名	
	public static final String Rfid_Config = "Rfid.config";		
	public static final String Rfid_Search_Config = "Rfid.search_config";		
	public static final String Rfid_Channel = "Rfid.channel";		
	/**
	 * Static handle to the "setting" preferences, created on first use by the constructor or by
	 * getConfig and then reused by every instance and static reader.
	 */
	static SharedPreferences config;		//缓存	
	public static final String BTN_GRADIENT_COLOR = "Btn_Gradient_Color";//按钮背景渐变色
	public static final String COMM_HYS_1 = "COMM_HYS_1";//comm(1-20)设定
	public static final String COMM_HYS_2 = "COMM_HYS_2";
	public static final String COMM_HYS_3 = "COMM_HYS_3";
	public static final String COMM_HYS_4 = "COMM_HYS_4";
	public static final String COMM_HYS_5 = "COMM_HYS_5";
	public static final String COMM_HYS_6 = "COMM_HYS_6";
	public static final String COMM_HYS_7 = "COMM_HYS_7";
	public static final String COMM_HYS_8 = "COMM_HYS_8";
	public static final String COMM_HYS_9 = "COMM_HYS_9";
	public static final String COMM_HYS_10 = "COMM_HYS_10";
	public static final String COMM_HYS_11 = "COMM_HYS_11";
	public static final String COMM_HYS_12 = "COMM_HYS_12";
	public static final String COMM_HYS_13 = "COMM_HYS_13";
	public static final String COMM_HYS_14 = "COMM_HYS_14";
	public static final String COMM_HYS_15 = "COMM_HYS_15";
	public static final String COMM_HYS_16 = "COMM_HYS_16";
	public static final String COMM_HYS_17 = "COMM_HYS_17";
	public static final String COMM_HYS_18 = "COMM_HYS_18";
	public static final String COMM_HYS_19 = "COMM_HYS_19";
	public static final String COMM_HYS_20 = "COMM_HYS_20";
	public static final String Delete_File = "Delete_File";
	public static final String Display_Disable = "Display_Disable";
	public static final String Keyboard_Control = "Keyboard_Control";
	
	public static final String LOGOUT="Logout";
	/**
	 * Shared editor for config: dispatch stages edits here, and the constructor commits them after
	 * dispatch returns, including when a branch returns early.
	 */
	static SharedPreferences.Editor editor;			//缓存编辑
	public static final String AutoBatch = "AutoBatch";		//自动记录
	private static final String AutoPowerOff = "AutoPowerOff";		//自动关机时间
	
	public static final String Check_NetWork_Time = "CHECK_NETWORK_TIME";		//网络检测间隔
	private static final String GetCodeType = "GetCodeType";		//打印的时候是否显示码类型
	public static final String GetFocus = "GetFocus";		//是否显示获焦信息
	
	public static final String IgnoreUPC_A = "IgnoreUPC-A";
	public static final String GetPrintStatus = "GetPrintStatus";
	public static final String Height_Mode = "Height_Mode";
	
	public static final String Cross_Key = "Cross_Key";//方向键方向相反
		
	public static final String ERROR_PAGE = "ErrorPage";		//错误界面
	public static final String Error_F1_Key = "Error_F1_Key";//错误界面F1
	private static final String Screen_Err_FG = "Screen_Err_FG";	//错误返回前景色
	private static final String Screen_Err_BG = "Screen_Err_BG";	//错误返回背景色
	public static final String RESUME_TO_INDEX = "ResumeToIndex";
	public static final String GetBTAddress = "GetBTAddress";		//获取传递BT地址
	private static final String BcdCompareCnt = "BcdCompareCnt";		//比较条码的个数
	private static final String Screen_Battery = "Screen_Battery";		//固定电池位
	public static final String Combo_Gradient_Color = "Combo_Gradient_Color";//下拉框背景渐变色
	public static final String InputFocusBgColor = "InputFocusBgColor";//输入框获焦点背景色
	public static final String InputFocusFgColor = "InputFocusFgColor";//输入框获焦前景色
	public static final String ButtonFocusBgColor = "ButtonFocusBgColor";//按钮获焦点背景色
	public static final String ButtonFocusFgColor = "ButtonFocusFgColor";//按钮获焦前景色
	public static final String ButtonFocusDisable = "ButtonFocusDisable";//按钮获焦禁用
	public static final String DISPLAY_MEMORY = "Display_Memory";		//固定内存
	public static final String DISPLAY_CPU = "Display_Cpu";		//固定CPU
	public static final String DISPLAY_BATTERY = "Display_Battery";		//固定电池
	public static final String DISPLAY_ACTIONBAR = "display_actionbar";		//固定工具栏
	public static final String KEEP_ALIVE = "KeepAlive";		//长连接
	public static final String ENABLE = "enable";
	public static final String DISABLE = "disable";
	public static final String HalfRowMode = "HalfRowMode";
	public static final String ScanMode = "ScanMode";
	private static final String F2URLSetting = "F2URLSetting";
	public static final String UpDown_Key = "UpDown_Key";
	public static final String SetTargetAimer = "SetTargetAimer";	 //十字激光开关状态
	public static final String GUI_MODE = "GUIMode";
	
	public static final String Switch_Page = "Switch_Page";
	public static final String PageSwitchingMethods = "PageSwitchingMethods";
	public static final String Scanner_Setting = "Scanner_Setting";
	public static final String SettingIconActivate = "SettingIconActivate";
	public static final String Gps_SendTime = "GPS_SENDTIME";
	public static final String Gps_InterTime = "GPS_INTERTIME";
	public static final String Gps_RequestUrl = "GPS_REQUESTURL";
	public static final String Gps_Accuracy = "GPS_ACCURACY";
	public static final String SYS_DATE_TIME = "SYSDateTime";
	public static final String TEXT_TOAST_ENABLE = "TextToastEnable";	//显示键值Toast状态 
	public static final String CHANGE_VISIBLE = "ChangeVisible";	//切换过程是否显示
	public static final String CHANGE_DISABLE = "ChangeDisable";	//切换禁用状态
	
	public static final String SHOW_DOWNLOAD_DIALOG = "SHOW_DOWNLOAD_DIALOG";
	public static final String OPEN_BLUETOOTH = "Enable_BlueScan";
	public static final String SERVER_ADDRESS = "ServerAddress";
	public static final String SERVER_PORT = "ServerPort";
	public static final String RECEIVE_TIMEOUT = "ReceiveTimeout";
	public static final String Reader_Battery = "reader_battery";
	public static final String Screen_Act = "Screen_Act";
	
	private static final String Screen_Status = "Screen_Status";
	private static final String Screen_Gap_Y = "Screen_Gap_Y";
	public static final String Buzzer_Volume = "Buzzer_Volume";
	private static final String Buzzer_Pitch = "Buzzer_Pitch";
	private static final String BLight_Time = "BLight_Time";	//背光关闭时间
	private static final String ScreenOffTime = "ScreenOffTime";
	public static final String DialogLocation = "DialogLocation";				//对话框位置
	
	public static final String DialogMode = "DialogMode";							//对话框方向
	/**
	 * Application object reached through the Activity context; many runtime-only settings go
	 * through its setters and are never stored.
	 */
	GlobeApplication globe;
	public Setting(Context context,SettingEntity entity ) {
		// The files and editors are opened only when the static fields are null, so the first
		// context to construct a Setting creates them for all later instances.
		super(context);
		this.context=context;
		this.settingEntity = entity;
		// Throws ClassCastException if the context is not an Activity.
		globe = (GlobeApplication) ((Activity)context)
				.getApplication();
		if (config == null) {
			config = this.context.getSharedPreferences("setting",
					Activity.MODE_PRIVATE);
		}
		if (config2 == null) {
			config2 = this.context.getSharedPreferences(
					"setAddress", Activity.MODE_PRIVATE);
		}
		if (editor == null) {
			editor = config.edit();
		}
		if (editor2 == null) {
			editor2 = config2.edit();
		}
		dispatch(settingEntity.getName(), settingEntity.getValue());
		// commit writes synchronously. The GPS branches also commit editor2 themselves before
		// calling into SocketClient, so their values are written before that call.
		editor.commit();
		editor2.commit();
	}

	@Override
	public int getXcorrd() {
		// A setting has no on-screen position, so every coordinate and adjustment reports 0.
		return 0;
	}

	@Override
	public int getYcorrd() {
		return 0;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getAdjustX() {
		return 0;
	}

	@Override
	public int getAdjustY() {
		return 0;
	}
	
	public void dispatch(String name, String val) {
		// A null or empty name is ignored. Branches that call val.equals or val.split need a
		// non-null val, since only some branches test for it.
		if (name == null || "".equals(name)) {
			return;
		}
		else if ("_gi".equalsIgnoreCase(name)) {
			if (val == null || "".equals(val)) {
				// An empty group id is treated as 0.
				val = "0";
			}
			// This local handle shadows the static config field and points at setAddress, not
			// setting.
			SharedPreferences config = context.getSharedPreferences(
					"setAddress", Context.MODE_PRIVATE);
			// Compares against the stored group, falling back to the default group resource; an
			// unchanged value returns before anything is written.
			String temp = config.getString("ht_group", getResources().getString(R.string.htgroup));
			if(temp==null)
			     return ;
			if (temp.equalsIgnoreCase(val))   //传递值对于不变化也不重新连接
				return;
			// Committed immediately through a fresh editor rather than through editor2.
			config.edit().putString("ht_group", val).commit();
		}
		
		else if ("F2URLSetting".equalsIgnoreCase(name)) {
			editor.putString(F2URLSetting, val);
		} else if ("AutoPowerOff".equalsIgnoreCase(name)) {		//自动关机
			// An empty value returns, so the previously stored value is kept; the next three
			// branches behave the same way.
			if (val == null || "".equals(val))
				return;
			editor.putString(AutoPowerOff, val);
		} else if ("ScreenOffTime".equalsIgnoreCase(name)) {	//自动关闭屏幕
			if (val == null || "".equals(val))
				return;
			editor.putString(ScreenOffTime, val);
		} else if ("GetCodeType".equalsIgnoreCase(name)) {		//打印的时候是否显示码类型
			if (val == null || "".equals(val))
				return;
			editor.putString(GetCodeType, val);
		} else if ("GetFocus".equalsIgnoreCase(name)) {		//是否获焦信息
			if (val == null || "".equals(val))
				return;
			editor.putString(GetFocus, val);
		}  else if ("Error_F1_Key".equalsIgnoreCase(name)) {
			editor.putString(Error_F1_Key, val);
		} else if ("Screen_Battery".equalsIgnoreCase(name)) {	//固定电池
			editor.putString(Screen_Battery, val);
		} else if ("Screen_Err_FG".equalsIgnoreCase(name)) {	//错误返回前景色
			if (val == null || "".equals(val)) {
				// An empty value resets the error foreground to white.
				editor.putString(Screen_Err_FG, "#FFFFFF");	
			} else{
				editor.putString(Screen_Err_FG, val);
			}
		} else if ("Screen_Err_BG".equalsIgnoreCase(name)) {	//错误返回背景色
			if (val == null || "".equals(val)) {
				// An empty value resets the error background to black.
				editor.putString(Screen_Err_BG, "#000000");	
			} else {
				editor.putString(Screen_Err_BG, val);
			}
		}  else if(ScanMode.equalsIgnoreCase(name)) { //扫描模式
			// Held only in memory through GlobeApplication; scan mode is not persisted here.
			globe.setScanMode(val);
		}else if(HalfRowMode.equalsIgnoreCase(name)) {
			// Only "1" or "2" is stored; any other value leaves the previous setting in place.
			if(val.equals("1") || val.equals("2")) {
				editor.putString(HalfRowMode, val);
			}
		} else if (SetTargetAimer.equalsIgnoreCase(name)) {  //十字激光开关状态
			globe.setSetTargetAimer(val);
		}  else if ("Screen_Status".equalsIgnoreCase(name)) {	//联网状态标识
			editor.putString(Screen_Status, val);
		} else if ("Screen_Gap_Y".equalsIgnoreCase(name)) {		
			editor.putString(Screen_Gap_Y, val);
		} else if ("Buzzer_Volume".equalsIgnoreCase(name)) {		
			editor.putString(Buzzer_Volume, val);
		} else if ("Buzzer_Pitch".equalsIgnoreCase(name)) {		
			editor.putString(Buzzer_Pitch, val);
		} else if ("BcdCompareCnt".equalsIgnoreCase(name)) {		//比较条码的个数
			editor.putString(BcdCompareCnt, val);
		} else if ("BLight_Time".equalsIgnoreCase(name)) {	
			editor.putString(BLight_Time, val);
		} else if ("ResumeToIndex".equalsIgnoreCase(name)) {	
			editor.putString(RESUME_TO_INDEX, val);
		}else if ("AutoBatch".equalsIgnoreCase(name)) {		//自动记录
			editor.putString(AutoBatch, val);
			// Only "2" raises the background autoBatch flag; other values are stored but do not
			// clear a flag that is already set.
			if (val.equals("2")) {
				BackGroundManager.getInstall().autoBatch=true;
				
			}
		} 
		else if("TextToastEnable".equalsIgnoreCase(name)){ //显示键值
			editor.putString(TEXT_TOAST_ENABLE, val);
		}else if(DISPLAY_ACTIONBAR.equalsIgnoreCase(name)){
			editor.putString(DISPLAY_ACTIONBAR, val);
		}else if(SettingIconActivate.equalsIgnoreCase(name)){
			// 0xff is the fallback when val is not an integer. The number is converted by
			// DataUtils.get10To2 with a size of 16 before it reaches GlobeApplication.
			int v = 0xff;
			try{
				v = Integer.parseInt(val);
			}catch(Exception e){}
			byte[] data = DataUtils.get10To2(v,16);
			globe.setIconActivate(data);
		} else if (OPEN_BLUETOOTH.equalsIgnoreCase(name)) {
			editor.putString(OPEN_BLUETOOTH, val);
		} else if (CHANGE_VISIBLE.equalsIgnoreCase(name)) {
			try {
				// A non-integer value falls back to 1.
				globe.setChangeVisible(Integer.parseInt(val));
			} catch (Exception e) {
				globe.setChangeVisible(1);
			}
		} else if (CHANGE_DISABLE.equalsIgnoreCase(name)) {
			try {
				// A non-integer value falls back to 1.
				globe.setChangeDisable(Integer.parseInt(val));
			} catch (Exception e) {
				globe.setChangeDisable(1);
			}
		}else if(DISPLAY_BATTERY.equalsIgnoreCase(name) || DISPLAY_MEMORY.equalsIgnoreCase(name)
				 || DISPLAY_CPU.equalsIgnoreCase(name)){        //电池 内存 CPU的暂时忽略
		}else if(BTN_GRADIENT_COLOR.equalsIgnoreCase(name)){ // 按钮背景渐变色
			editor.putString(BTN_GRADIENT_COLOR, val);
		}else if(LOGOUT.equalsIgnoreCase(name)){ // 退出登录
			// Values other than "1" and "2" are neither applied nor stored.
			if(val.equals("2")){
				Logout.initLog(GlobeApplication.getGlobe());  //开启监听退出
				editor.putString(LOGOUT, val);
			}else if(val.equals("1")){
				Logout.deInitLog(); //注销监听
				editor.putString(LOGOUT, val);
			}
		}else if(Combo_Gradient_Color.equalsIgnoreCase(name)){  //下拉框背景渐变色
			editor.putString(Combo_Gradient_Color, val);
		}else if(KEEP_ALIVE.equalsIgnoreCase(name)){  //长连接
			// The value is stored before the client check, so it persists even when no socket
			// client exists. Only "1" turns keep-alive on for a live client.
			editor.putString(KEEP_ALIVE, val);
			if(SocketClient.getInstall().getClient()==null)
				return;
			SocketClient.getInstall().getClient().isKeepAlive(val.equals("1")?true:false);
		}else if(Screen_Info.equalsIgnoreCase(name)){  //(组织:机种:行:列)
			// Expects org:type:row:col. For example, "2:1:10:20" sets org 2, type 1, 10 rows and
			// 20 columns. A part that fails to parse keeps its default (2, 1, 0, 0), so a bad row
			// or column rejects the value, and fewer than four parts also returns.
			String[] temp = val.split(":");
			if(temp==null||temp.length<4)
				return;
			int org=2,type=1,row=0,col=0;
			
			try{
				org = Integer.parseInt(temp[0]);
			}catch(Exception e){
			}
			try{
				type = Integer.parseInt(temp[1]);
			}catch(Exception e){
			}
			try{
				row = Integer.parseInt(temp[2]);
			}catch(Exception e){
			}
			try{
				col = Integer.parseInt(temp[3]);
			}catch(Exception e){
			}
			
			// org must be 0..3, type 1..4, and row and column must be positive. Any failure leaves
			// all four GlobeApplication values unchanged.
			if(org<0||org>3)
				return;
			if(type<1||type>4)
				return;
			if(row<=0)
				return;
			if(col<=0)
				return;
			globe.setOrgSystem(org);
			globe.setDefaultBitmap(type);
			globe.setColSize(col);
			globe.setRowSize(row);
			
		}else if(Screen_Act.equalsIgnoreCase(name)){  //自动转屏，屏幕属性，检查更新
			// The integer is converted by DataUtils.get10To2 into an 8-entry array. Entries 0, 1
			// and 2 set rotate, fit-rotate and landscape, each true only when it equals 1. A
			// non-integer value or an array of another length changes nothing.
			byte[] data = null;
			try{
				data = DataUtils.get10To2(Integer.parseInt(val),8);
			}catch(Exception e){}
			if(data==null||data.length!=8)
				return;
			globe.setCanRotateScreen(data[0]==1?true:false);
			globe.setFitRotateScreen(data[1]==1?true:false);
			globe.setLandscape(data[2]==1?true:false);
			
		}else if(COMM_HYS_1.equalsIgnoreCase(name) || COMM_HYS_2.equalsIgnoreCase(name) // COMM(1-20) 
				|| COMM_HYS_3.equalsIgnoreCase(name) || COMM_HYS_4.equalsIgnoreCase(name)
				|| COMM_HYS_5.equalsIgnoreCase(name) || COMM_HYS_6.equalsIgnoreCase(name)
				|| COMM_HYS_7.equalsIgnoreCase(name) || COMM_HYS_8.equalsIgnoreCase(name)
				|| COMM_HYS_9.equalsIgnoreCase(name) || COMM_HYS_10.equalsIgnoreCase(name)
				|| COMM_HYS_11.equalsIgnoreCase(name) || COMM_HYS_12.equalsIgnoreCase(name)
				|| COMM_HYS_13.equalsIgnoreCase(name) || COMM_HYS_14.equalsIgnoreCase(name)
				|| COMM_HYS_15.equalsIgnoreCase(name) || COMM_HYS_16.equalsIgnoreCase(name)
				|| COMM_HYS_17.equalsIgnoreCase(name) || COMM_HYS_18.equalsIgnoreCase(name)
				|| COMM_HYS_19.equalsIgnoreCase(name) || COMM_HYS_20.equalsIgnoreCase(name)){
			// The key is the upper-cased incoming name, so "comm_hys_3" is stored as COMM_HYS_3
			// and matches the constants.
			editor.putString(name.toUpperCase(), val);
		}else if(ButtonFocusBgColor.equalsIgnoreCase(name)){  // 按钮获焦点背景色
			editor.putString(ButtonFocusBgColor, val);
		}else if(ButtonFocusFgColor.equalsIgnoreCase(name)){  // 按钮获焦点前景色
			editor.putString(ButtonFocusFgColor, val);
		}else if(ButtonFocusDisable.equalsIgnoreCase(name)){  // 按钮是否禁用
			// Only "1" enables the flag; every other value, null included, disables it.
			if("1".equalsIgnoreCase(val)){
				globe.setButtonFocusDisable(true);
			}else{
				globe.setButtonFocusDisable(false);
			}
		}else if(Setting.InputFocusBgColor.equalsIgnoreCase(name)){  // 输入框获焦点背景色
			editor.putString(Setting.InputFocusBgColor, val);
		}else if(Setting.InputFocusFgColor.equalsIgnoreCase(name)){  // 输入框获焦点前景色
			editor.putString(Setting.InputFocusFgColor, val);
		}else if(Setting.IgnoreUPC_A.equalsIgnoreCase(name)){  // UPC_A是否忽略其校验位
			editor.putString(Setting.IgnoreUPC_A, val);
		}else if(Setting.Rfid_Channel.equalsIgnoreCase(name)){  // rfid通道
			// Skipped when no bluetooth scan manager exists; an exception from the manager is
			// printed and swallowed.
			if(globe.getBluetoothScanManager()!=null)
				try {
					globe.getBluetoothScanManager().setChannel(val);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}else if(Setting.Rfid_Config.equalsIgnoreCase(name)){  // rfid配置
			// Skipped when no bluetooth scan manager exists; an exception from the manager is
			// printed and swallowed.
			if(globe.getBluetoothScanManager()!=null)
				try {
					globe.getBluetoothScanManager().setConfig(val);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}else if(Setting.Rfid_Search_Config.equalsIgnoreCase(name)){  // rfid查找标签弹窗类型1-弹窗2-音量3-无
			globe.setSearchConfig(val);
		}else if(Setting.Cross_Key.equalsIgnoreCase(name)){  // 方向键的意义互换
			// The mapping is inverted: "0" sets the flag true and any other value sets it false.
			globe.setCrossKey(val.equals("0")?true:false);
		}else if(Setting.Delete_File.equalsIgnoreCase(name)){  // 删除本地文件的时间
			// The literal "#invalied" skips validation and is stored as is. Otherwise val needs
			// exactly two colon-separated parts, and the first must be an integer of at least 1;
			// above 90, it must also parse with the yyyyMMdd pattern. For example, "0:x" returns
			// and "30:x" is stored.
			if(!val.equalsIgnoreCase("#invalied")){  //无效值
				String[] temp = val.split(":");
				if(temp==null||temp.length!=2)
					return ;
				try{
					int days=Integer.parseInt(temp[0]);
					if(days<1)
						return;
					if(days>90){ //纯数字
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						if(sdf.parse(temp[0])==null)
							return;
					}
				}catch(Exception e){
					return ;
				}
				
			}
			editor.putString(Setting.Delete_File, val);
		}else if(Setting.Switch_Page.equalsIgnoreCase(name)||Setting.PageSwitchingMethods.equalsIgnoreCase(name)){  // 页面切换方式
		
			// The integer becomes an 8-entry array. The first two flags are inverted, so an entry
			// of 1 makes the default false. A non-integer throws before any setter runs, so no
			// flag changes.
			byte[] data = null;
			try{
				data = DataUtils.get10To2(Integer.parseInt(val),8);
				globe.setUdIsDefault(data[0]==1?false:true);//第一个标志按上键顺序为0，下一键顺序为1，反之则反，表示上一下/下一上
				globe.setLrIsDefault(data[1]==1?false:true);//同上，表示左右按键切换
				globe.setReSort(data[2]==0?false:true);	//第三个标志逆向取页面的顺序，反之取初始设置的顺序
				globe.setLimitPageSize(data[3]==0?false:true);	//第四个标志限制页面数量，某些页面不参与切换
			}catch(Exception e){}
		}else if(Setting.UpDown_Key.equalsIgnoreCase(name)){  // 页面上下切换按键类型
			// A non-integer falls back to 1; this branch applies no range check, unlike the three
			// after it.
			int temp=1;
			try{
				temp = Integer.parseInt(val);
			}catch(Exception e){}
			globe.setUpDownKey(temp);
		}else if(Setting.Keyboard_Control.equalsIgnoreCase(name)){  // 按键控制
			// A value outside 1..3 or a non-integer gives 1, so "5" becomes 1.
			int temp=1;
			try{
				temp = Integer.parseInt(val);
				if(temp>3||temp<1)
					temp=1;
			}catch(Exception e){}
			globe.setKeyboardControl(temp);
		}else if(Setting.Height_Mode.equalsIgnoreCase(name)){  // 汉字高模式(不支持汉字直接忽略此值)
			// A value outside 1..2 or a non-integer gives 1.
			int temp=1;
			try{
				temp = Integer.parseInt(val);
				if(temp>2||temp<1)
					temp=1;
			}catch(Exception e){}
			globe.setHeightMode(temp);
		}else if(Setting.Display_Disable.equalsIgnoreCase(name)){  // 不可选状态的显示方式
			// Only 0 or 1 is kept; "2" or a non-integer becomes 1.
			int temp=1;
			try{
				temp = Integer.parseInt(val);
				if(temp>1||temp<0)
					temp=1;
			}catch(Exception e){}
			globe.setDisplayDisable(temp);
		}else if(Setting.DialogLocation.equalsIgnoreCase(name)){  // 对话框的位置
			globe.setDialogLocation(val);
		}else if(Setting.DialogMode.equalsIgnoreCase(name)){  // 对话框方向
			globe.setDialogMode(val);
		}else if (Reader_Battery.equalsIgnoreCase(name)) {		//固定打印机电量
			// Expects charging:used:total. For example, "2:3:5" shows charging with 3 of 5, and
			// only a first part of "2" means charging. A non-integer count returns without showing
			// anything. globe.activity must be an ActivityDataMethodImpl, or the cast throws.
			String[] temp = val.split(":");
			if (temp == null || temp.length < 3) {
				return;
			}
			boolean isCharging = temp[0].equals("2")?true:false;
			int battery_used=1, battery_all=1;
			try{
				battery_used = Integer.parseInt(temp[1]);
				battery_all = Integer.parseInt(temp[2]);
			}catch (Exception e) {
				return;
			}
			
			((ActivityDataMethodImpl)globe.activity).showBattery(isCharging, battery_used,
						battery_all);
		} else if (TOUCH_TYPE.equalsIgnoreCase(name)) {
			editor.putString(TOUCH_TYPE, val);
		} else if (FONT_NAME.equalsIgnoreCase(name)) {
			// The "#invalid" marker is stored as "normal".
			if(val.equals("#invalid"))
				val="normal";
			editor.putString(FONT_NAME, val);
		}
		else if ("GUIMode".equalsIgnoreCase(name)) {
			editor.putString(GUI_MODE, val);
		} else if (Setting.GetPrintStatus.equalsIgnoreCase(name)) {		//打印是显示状态
			editor.putString(GetPrintStatus, val);
		}else if(Scanner_Setting.equalsIgnoreCase(name)){  //外扫
			// Expects type:mac, and both parts go to editor2 in setAddress. A non-integer type is
			// treated as 0, which getStrType maps to "normal". The MAC is stored only when it has
			// exactly 12 characters; otherwise the previous one stays.
			String[] temp = val.split(":");
			if(temp==null||temp.length<2)
				return;
			int type=0;
			try{
				type = Integer.parseInt(temp[0]);	
			}catch(Exception e){}
			
			String strDecode = getStrType(type);
			editor2.putString("scanner_type", strDecode);
			String str = temp[1];
			if(str.length()==12){
				editor2.putString("bluetooth_mac", formatMac(str));
			}
		}else if(Gps_SendTime.equalsIgnoreCase(name)){  //GPS
			// A plain "0" disables GPS and returns. Any other value must be sendTime:interTime. A
			// single non-zero number parses here but then fails the two-part check and changes
			// nothing.
			try{
				int temp = Integer.parseInt(val);
				if(temp==0){
					editor2.putBoolean("gps_submit", false);
					editor2.putBoolean("gps_open", false);
					editor2.commit();
					SocketClient.getInstall().startGpsOrBatchSetting();
					return;
				}
			}catch(Exception e){}
			
			String[] temp = val.split(":");
			if(temp==null||temp.length<2)
				return;
			// Both times are clamped to 5..3600, so "2:7200" becomes 5 and 3600. A zero in either
			// part or a non-integer returns without storing anything.
			int sendTime=3600;
			int interTime=3600;
			try{
				sendTime=Integer.parseInt(temp[0]);
				interTime=Integer.parseInt(temp[1]);
				if(interTime==0||sendTime==0)
					return;
				if(interTime<5)
					interTime=5;
				if(interTime>3600)
					interTime=3600;
				
				if(sendTime<5)
					sendTime=5;
				if(sendTime>3600)
					sendTime=3600;
			}catch(Exception e){
				return;
			}
			// Enabling sets both the open and submit flags and commits before
			// startGpsOrBatchSetting is called, so the new times are already written.
			editor2.putBoolean("gps_open", true);
			editor2.putBoolean("gps_submit", true);
			editor2.putString("gps_location_time", ""+sendTime);
			editor2.putString("gps_update_time", ""+interTime);
			editor2.commit();
			SocketClient.getInstall().startGpsOrBatchSetting();
		}else if(Gps_InterTime.equalsIgnoreCase(name)){  //GPS
			int temp;
			try{
				temp = Integer.parseInt(val);
			}catch (Exception e) {
				return;
			}
			// Zero disables GPS. Any other value is clamped to 5..3600 and written to
			// gps_update_time, the same key that GPS_SENDTIME uses for its second part.
			// gps_submit is left unchanged when enabling.
			if(temp==0){
				editor2.putBoolean("gps_open", false);
				editor2.putBoolean("gps_submit", false);
				editor2.commit();
				SocketClient.getInstall().startGpsOrBatchSetting();
				return;
			}else{
				if(temp<5)
					temp=5;
				if(temp>3600)
					temp=3600;
				editor2.putBoolean("gps_open", true);
				editor2.putString("gps_update_time", ""+temp);
				editor2.commit();
				SocketClient.getInstall().startGpsOrBatchSetting();
			}
			
		}else if(Gps_RequestUrl.equalsIgnoreCase(name)){  //GPS
			// Stored without validation.
			editor2.putString("gps_request_address", val);
		}else if(Gps_Accuracy.equalsIgnoreCase(name)){  //GPS
			// Any value other than "1" or "2" is stored as "2".
			if(!val.equals("1")&&!val.equals("2"))
				val="2";
			editor2.putString("gps_accuracy", val);
		}
		
	}
	
	
	/**
	 * 清空部分COMM设定
	 */
	private void clearOtherComm() {				
		// Blanks COMM_HYS_2 to 9 and 12 to 20 through the shared editor, leaving 1, 10 and 11
		// untouched. The blanks take effect only when the editor is next committed.
		editor.putString(COMM_HYS_2, "");
		editor.putString(COMM_HYS_3, "");
		editor.putString(COMM_HYS_4, "");
		editor.putString(COMM_HYS_5, "");
		editor.putString(COMM_HYS_6, "");
		editor.putString(COMM_HYS_7, "");
		editor.putString(COMM_HYS_8, "");
		editor.putString(COMM_HYS_9, "");
		editor.putString(COMM_HYS_12, "");
		editor.putString(COMM_HYS_13, "");
		editor.putString(COMM_HYS_14, "");
		editor.putString(COMM_HYS_15, "");
		editor.putString(COMM_HYS_16, "");
		editor.putString(COMM_HYS_17, "");
		editor.putString(COMM_HYS_18, "");
		editor.putString(COMM_HYS_19, "");
		editor.putString(COMM_HYS_20, "");
	}

	/**
	 * Static handle and editor for the setAddress file, which holds group, scanner and GPS values.
	 * Like config, they are created once by the first constructor.
	 */
	static SharedPreferences config2;
	static SharedPreferences.Editor editor2;
	
	/**
	 * 格式化mac地址
	 */
	public String formatMac(String address) {
		// Splits the string into two-character pairs joined by colons, so "001A2B3C4D5E" gives
		// "00:1A:2B:3C:4D:5E". The only caller passes 12-character strings; an odd length would
		// throw from substring.
		Object[] parts = new Object[6];
		for (int start = 0; start < address.length(); start += 2) {
			parts[start / 2] = address.substring(start, start + 2);
		}

		address = String.format("%s:%s:%s:%s:%s:%s", parts);
		return address;
	}
	
	public static SharedPreferences getConfig(Context context) {
		// Lets static callers reach the setting file without an instance. It fills the same static
		// field the constructor checks, so whichever runs first opens the file.
		if (config == null) {
			config = context.getSharedPreferences("setting",
					Activity.MODE_PRIVATE);
		}
		return config;
	}
	
	public SettingEntity getSettingEntity() {
		return settingEntity;
	}

	public void setSettingEntity(SettingEntity settingEntity) {
		this.settingEntity = settingEntity;
	}

	public static String getValue(Context context,String key,String defultV){
		// Returns defultV when the key is absent. Values that dispatch writes through editor2 are
		// in setAddress and cannot be read here.
		SharedPreferences config = getConfig(context);
		return config.getString(key, defultV);
	}


	/**
	 * 选择扫描模块类型
	 * 
	 * @param type
	 */
	private String getStrType(int type) {
		// Maps the numeric module codes from Scanner_Setting to the names stored as scanner_type.
		// Any unlisted code, including 0, yields "normal".
		switch (type) {
		case 101:
			return "sumlung";
		case 201:// NEC
			return "nec";
		case 301:
			return "cipherlab";
		case 401:// OPN-2002
			return "opn-2002";
		case 501:// GSR-5000BT
			return "gsr-5000bt";
		case 701:// Socket Mobile
			return "socket_mobile";
		case 801:// mc95
			return "mc95";
		case 901:
			return "KDC200";
		case 1201:
			return "UF-2200";
		case 601:// DENSO SE1-BB
			return "DENSO SE1-BB<";
		case 602: //DENSO SP1
			return "DENSO-SP1";
		case 1001:// HYCO_W200
			return "HYCO_W200";
		case 1002:
		    return "R11";
		  case 1101://WRS_100
		  	return "WRS-100";
		  case 1102://WRS_200
		  	return "WRS-200";
		}
		return "normal";
	}

}
