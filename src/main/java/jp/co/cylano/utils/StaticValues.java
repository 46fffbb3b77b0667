/*
 * Shared constants: operation and file names, network mode names, request codes, regular
 * expressions for IP addresses, numbers and file extensions, and byte markers with end-index
 * values for a tagged page format.
 */
package jp.co.cylano.utils;

/**
 * 通用的静态参数
 * 
 */
public class StaticValues {
	public static final String HYWAYBROWSERTAG = "hywayLOG";
	public static final String OPERATE_NORMAL = "normal";
	public static final String OPERATE_RETRY = "retry";
	public static final String OPERATE_IGNORE = "ignore";
	public static final String OPERATE_UPDATE = "update";
	public static final String OPERATE_DOWNLOAD = "download";
	public static final String OPERATE_UPLOAD = "upload";

	public static final String CONFIG = "setAddress";
	public static final String UPDATE_SETTING_FILE = "update";
	public static final String SETTING_FILE = "setting";
	public static final String SENSOR_SAVE = "sensor.data";
	/**
	 * 1000 × 18 = 18,000 ms, that is 18 seconds.
	 */
	public static final int SOCKET_CONNECT_TIMEOUT=1000*18;// socket连接超时时间
	public static final String GPS_SAVE = "gps.data";
	public static final String BATCH_DIR = "batch/";
	public static final String BATCH_RESULT = "androidBatch.rst";
	/**
	 * Prefix added in front of a path to form a file URI.
	 */
	public static final String BATCH_HEAD = "file://";
	public static final String BATCH_FUNC = "func";
	public static final String BATCH_FUNC_NOTHING = "nothing";

	public static final String PRINT_SATO_FORMAT_ARCHIVE_URL = "print.spfmtz";

	public static final String NETWORK_SENSOR = "sensor";
	public static final String NETWORK_FRONT = "front";
	public static final String NETWORK_BACK = "back";
	public static final String NETWORK_GPS = "gps";
	public static final String NETWORK_IDLE = "idle";

	public static final String BROWSER_DOWNLOAD = "browser_download";
	public static final int BROWSER_REQUEST_CODE = 100;
	public static final String FILE_DOWNLOAD = "file_download";
	/**
	 * 锚点默认颜色，灰色
	 */
	public static final int ANCHOR_DEFAULT_COLOR = 0xff888888;
	public static final int SUBXML_SHOW_RETUREN = 101;
	public static final int SUBXML_DIALOG_SHOW_FIRST = 3;
	/**
	 * 蓝牙扫描枪
	 */
	public static final int MENU_SCANNER = 1;

	// 退出广播
	public static final String BROADCAST_HYWAY_EXIT = "jp.co.cylano.broadcast.EXIT";

	// 界面通信
	public static final String HTACTIVITY_ACTION = "ht_action";
	// 匹配IP地址
	public static final String MATCH_IP = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	/**
	 * 匹配数字
	 */
	public static final String MATCH_NUMBER = "^[0-9]*$";
	// 匹配所有的HTML
	public static final String MATCH_HTML = "^.*?\\.([h,H][t,T][m,M]|[h,H][t,T][m,M][l,L])$";
	/**
	 * Matches video file names (.mp4, .3gp, .avi, .mkv, .wmv) in any letter case, as Tools.getIntent does.
	 */
	public static final String MATCH_VIDEO = "^.*?\\.([m,M][p,P]4|3[g,G][p,P]|[a,A][v,V][i,I]|[m,M][k,K][v,V]|[w,W][m,M][v,V])$";

	/**
	 * 匹配CHM文件
	 */
	public static final String MATCH_CHM = "^.*?\\.([c,C][h,H][m,M])$";

	/**
	 * 匹配Microsoft word 文件
	 */
	public static final String MATCH_DOC = "^.*?\\.([d,D][o,O][c,C]|[d,D][o,O][c,C][x,X])$";

	/**
	 * 匹配Microsoft Execl 文件
	 */
	public static final String MATCH_EXECL = "^.*?\\.([x,X][l,L][s,S]|[x,X][l,L][s,S][x,X])$";

	/**
	 * 匹配Microsoft PPT 文件
	 */
	public static final String MATCH_PPT = "^.*?\\.([p,P][p,P][t,T])$";
	/**
	 * Matches audio file names (.mp3, .wav, .ogg, .m4a, .aac, .amr) in any letter case, as Tools.getIntent does.
	 */
	public static final String MATCH_AUDIO = "^.*?\\.([m,M][p,P]3|[w,W][a,A][v,V]|[o,O][g,G][g,G]|[m,M]4[a,A]|[a,A][a,A][c,C]|[a,A][m,M][r,R])$";
	/**
	 * 匹配文本文件
	 */
	public static final String MATCH_TEXT = "^.*?\\.([t,T][x,X][t,T])$";
	/**
	 * 匹配APK文件
	 */
	public static final String MATCH_APK = "^.*?\\.([a,A][p,P][k,K])$";

	/**
	 * 匹配普通图片文件
	 */
	public static final String MATCH_IMAGE = "^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$";
	/**
	 * 匹配PDF文件
	 */
	public static final String MATCH_PDF = "^.*?\\.([p,P][d,D][f,F])$";

	/* 标记字节定义 */
	public static final byte ReserveWord = 0x01; // 代表打印语言开头(保留字节)
	public static final byte TEXT = 0x01;
	public static final byte STX = 0x02; // 代表打印内容信息开头
	public static final byte INPUT = 0x03; // 代表输入部分标记
	public static final byte SELECT = 0x05; // 代表选择区域的标记
	public static final byte HINT = 0x06; // 代表文字注释信息标记
	public static final byte PRINT = 0x07; // 代表打印部分标记
	public static final byte SETTING = 0x08; // 代表设置项标记
	public static final byte MESSAGE = 0x09; // 代表消息标记
	public static final byte FILE = 0x0B; // 代表文件开头
	public static final byte IMAGE = 0x0C; // 代表图片开头
	public static final byte OPTION = 0x0E; // 代表单选按钮标记
	public static final byte OPTIONVALUE = 0x0F; // 代表单选按钮值标记
	public static final byte COMPARE = 0x11; // 代表比较的表记
	public static final byte COMPARE_GROUP = 0x12; // 代表比较的消息子项
	public static final byte COMPARE_OPTION = 0x13; // 代表比较的选择值
	public static final byte COMPARE_VALUE = 0x15; // 代表比较的选择值对应的消息项目值
	public static final byte SUBXML = 0x14; // 代表子模块标记
	public static final byte SPLASH = 0x04;
	/**
	 * 代表按钮标记
	 */
	public static final byte BUTTON = 0x02;

	/**
	 * Maximum number of option entries on one page.
	 */
	public static final int OPTION_LIMIT = 500;// 单个页面的option上限

	public static final byte ETX = 0x03; // 代表一行数据的末尾标记
	public static final byte DATASET = 0x1A; // 数据表
	public static final byte MENU = 0x1B; // 菜单
	public static final byte MENU_OPTION = 0x1C; // 菜单选项
	public static final byte MENU_OPTION_VALUE = 0x1D;// 菜单选项的跳转界面
	public static final byte FILE_BROWSE = 0x1E; // 文件浏览
	public static final byte FILE_BROWSE_ITEM = 0x1F;// 文件项目
	public static final byte DATAOPERATOR = 0x1C; // 数据操作

	/**
	 * 行结束标记
	 */
	public static final byte[] TAG_BYTE = new byte[] { 0x0D, 0x0A };

	/**
	 * <Touch></Touch>
	 */
	public static final byte TOUCH = 0x21;

	/**
	 * <table></table>
	 */
	public static final byte TABLE = 0x22;

	/**
	 * <tr></tr>
	 */
	public static final byte TR = 0x23;

	/**
	 * <td></td>
	 */
	public static final byte TD = 0x24;

	/**
	 * </td>
	 */
	public static final byte TD_END = 0x25;

	/**
	 * 超链接
	 */
	public static final byte HPYPERLINK = 0x26;

	/**
	 * <GRID></GRID>
	 */
	public static final byte GRID = 0x27;

	/**
	 * <FRAME></FRAME>
	 */
	public static final byte FRAME = 0x28;

	/**
	 * <LINE></LINE>
	 */
	public static final byte LINE = 0x29;

	/**
	 * <GRID_CELL></GRID_CELL>
	 */
	public static final byte GRID_CELL = 0x2A;

	/**
	 * Several of these end-index values are equal, for example TEXT_END_INDEX and nothing else at
	 * 2, but BUTTON, DATASET, PRING and SETTING at 3, so each is tied to its marker by name only.
	 */
	public static final int HINT_END_INDEX = 1;
	public static final int TEXT_END_INDEX = 2;
	public static final int BUTTON_END_INDEX = 3;
	public static final int SELECT_PAGE = 65535;
	public static final int DATASET_END_INDEX = 3;
	public static final int INPUT_END_INDEX = 7;
	public static final int PRING_END_INDEX = 3;
	public static final int MESSAGE_END_INDEX = 1;
	public static final int SUBXML_END_INDEX = 1;
	public static final int SPLASH_END_INDEX = 1;
	public static final int SETTING_END_INDEX = 3;

}
