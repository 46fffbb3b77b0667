/*
 * Sends a PrintEntity's payload to a printer over one of several transports. print() picks the
 * transport from the entity's two type bytes: a BCPControl TCP session, raw Bluetooth RFCOMM
 * sockets, an HTTP GET whose XML reply is parsed, a regoPrinter template job, or a text file on
 * external storage. Each path decodes the entity's target and value bytes with the application's
 * charset, returns an int result code and also stores it in the public _pr field. The two
 * status-polling Bluetooth paths share one handshake: request status, test it with
 * checkSATOPrintBefore, send the job, then poll until checkSATOPrintAfter rejects the status.
 * print(Runnable) runs a job on the calling thread and delivers the code through a Handler.
 */
package jp.co.cylano.ht.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Xml;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.cylano.entity.PrintEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSPrint;
import jp.co.cylano.sensor.tools.FileUtils;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.PrintModelParse;
import jp.co.cylano.utils.Tools;
import jp.co.talvito.bcp.library.BCPControl;
import jp.co.talvito.bcp.library.IntRef;
import jp.co.talvito.bcp.library.LongRef;
import jp.co.talvito.bcp.library.StringRef;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import rego.PrintLib.printLibException;
import rego.PrintLib.regoPrinter;

/**
 * 该类主要 处理打印机相关的。
 * WLAN、蓝牙、http打印
 */
public class Print implements HtView,BCPControl.LIBBcpControlCallBack{
	/**
	 * Initial value of _pr, set by the constructor, marking that no print path has run yet; each
	 * print path overwrites _pr with its own code.
	 */
	public static final int NOT_PRINT = -199999;
	/**
	 * 打印指令
	 */
	private PrintEntity print;
	private JSPrint jsPrint;
	/**
	 * Raw response body stored by bluetoothSATOPrint when the HTTP status is 200; the other paths
	 * leave it unchanged.
	 */
	public String str_PrintResult = "";
	/**
	 * 打印命令转换编码
	 */
	private String code;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs Print; print(Runnable) relies on it to deliver the callback there.
	 */
	private Handler handler = new Handler();

	/**
	 * 打印结果状态
	 */
	public int _pr;

	public Context context;

	/**
	 * 通过构造函数进行初始化
	 */
	public Print(Context context, PrintEntity print) {
		super();
		this.print = print;
		this.context = context;
		// The context must be an HTActivity whose application is a GlobeApplication, otherwise
		// these casts throw; the charset name read here decodes every target and value byte array
		// in this class.
		this.code = ((GlobeApplication) ((HTActivity) context).getApplication()).getCode();
		_pr = NOT_PRINT;
	}

	public JSPrint getJsPrint() {
		return jsPrint;
	}

	public void setJsPrint(JSPrint jsPrint) {
		this.jsPrint = jsPrint;
	}

	public String getPrintResult(){
		if (str_PrintResult == null || "".equals(str_PrintResult)) {
			return "";
		}
		JSONArray strJSONArray = new JSONArray();
		return "";
	}
	
	public PrintEntity getPrint() {
		return print;
	}

	public void setPrint(PrintEntity print) {
		this.print = print;
	}

	/**
	 * Print has no on-screen view, so these HtView members return null or zero.
	 */
	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getAdjustX() {
		return 0;
	}

	@Override
	public int getAdjustY() {
		return 0;
	}

	@Override
	public int getXcorrd() {
		return 0;
	}

	@Override
	public int getYcorrd() {
		return 0;
	}

	/**
	 * 根据打印类型字节数组中的型号区别打印功能，打印结果为错误码在printResult回调中获取
	 */
	public int print() {
		// Type key example: maintype 2 and secondtype 3 give 2*256+3 = 0x203, the bluetoothPrint
		// branch. A key with no branch falls through to return 0 without touching _pr.
		int printType = print.getMaintype() * 256 + print.getSecondtype();
		if (print.getValue() == null || print.getValue().length == 0) {
			_pr = -6;
			return -6;
		}
		String v = null;
		// Decoded here to reject an unsupported charset early with -4. For key 0x104 it also
		// chooses between the file path and the inline path by the '#file:' prefix.
		try {
			v = new String(print.getValue(), code);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			_pr = -4;
			return -4;
		}
		if (printType == 0x201) {
			return wlanPrint();
		} else if (printType == 0x203) {
			return bluetoothPrint(printType);
		} else if (printType == 0x205) {
			return panasonicPrint();
		} else if (printType == 0x0258) {
			return posPrint();
		} else if (printType == 0x103) {
			return bluetoothSATOPrint();
		} else if (printType == 0x104) {
			if (v.startsWith("#file:")) {
				return satoBluetoothFilePrint();
			} else {
				return satoBluetoothPrint();
			}
		}
		return 0;
	}
	
	/**
	 * Prints a file held in the download folder, named by the value after its '#file:' prefix, to
	 * a Bluetooth printer whose 12-character MAC is the target.
	 */
	private int satoBluetoothFilePrint() {
		File f = Environment.getExternalStorageDirectory();
		String defaultPath = f.getPath() + "/htClient/";
		// 取得文件存放路径
		SharedPreferences sharedPreferences = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		// Folder comes from the 'file_download' setting and defaults to htClient under external
		// storage.
		String downloadPath = sharedPreferences.getString("file_download", defaultPath);
		String v = null;
		try {
			v = new String(print.getValue(), code);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			_pr = -4;
			return -4;
		}
		if (v.length() == 0) {
			_pr = -6;
			return -6;
		}
		String filename = v.replace("#file://", "").replace("#file:", "");
		String filePath = new File(downloadPath, filename).getAbsolutePath();
		File file = new File(filePath);
		// A name such as '../x.txt' canonicalises outside the folder and is refused with -3 before
		// any file is read.
		if (!isInsideFolder(new File(downloadPath), file)) {
			_pr = -3;
			return -3;
		}
		byte[] fileCont = null;
		try {
			fileCont = DataUtils.toByteArray(file.getAbsolutePath());
		} catch (IOException e2) {
			e2.printStackTrace();
			_pr = -3;
			return -3;
		}
		if (print.getValue() == null || print.getValue().length == 0) {
			_pr = -6;
			return -6;
		}
		String mac = null;
		try {
			mac = new String(print.getTarget(), code);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			_pr = -4;
			return -4;
		}
		// The target must be 12 characters, two per MAC octet, because formatMac slices it into
		// six pairs.
		if (mac.length() != 12) {
			_pr = -4;
			return -4;
		}
		// 格式化MAC地址
		String macAddress = formatMac(mac);
		// 获取蓝牙适配器
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// This only requests that Bluetooth be switched on and does not wait for the user's
		// answer, so the connect below may still fail and return -4.
		if (!localBluetoothAdapter.isEnabled()) {
			// 如果当前蓝牙没有打开 则打开蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivity(enableBtIntent);
		}
		// 获取设备
		BluetoothDevice device = localBluetoothAdapter.getRemoteDevice(macAddress.toUpperCase());
		BluetoothSocket socket = null;
		OutputStream os;
		InputStream is;
		try {
			// 获取蓝牙通道
			if (SocketClient.getInstall().getSDK_VERSION() >= 10) {
				// 如果版本号大于等于10 使用不安全
				socket = device.createInsecureRfcommSocketToServiceRecord(BaseActivity.MY_UUID);
			} else {
				// 安全
				socket = device.createRfcommSocketToServiceRecord(BaseActivity.MY_UUID);
			}
			// 开通通道
			socket.connect();
			// 获取发送通道
			os = socket.getOutputStream();
			// 获取接收处理通道
			is = socket.getInputStream();
		} catch (IOException e) {
			// If connecting fails, the socket is closed and -4 is returned. The streams are
			// assigned only after a successful connect.
			if (socket != null) {// 释放连接资源
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			_pr = -4;
			return -4;
		}
		// Discovery is cancelled once the socket is open and before any traffic starts.
		localBluetoothAdapter.cancelDiscovery();
		try {
			// 状态请求命令
			byte[] cmd = { 0x05, 0x00 };
			os.write(cmd);
			os.flush();
			byte[] result = null;
			// Polls up to 180 times at 100 ms, about 18 seconds, and appends each chunk with
			// addByteArray until a complete frame is gathered. If the time runs out, whatever has
			// been gathered is still used.
			for (int m = 0; m < 180; m++) {
				Thread.sleep(100);
				int iAvailable = is.available();
				byte[] buff = new byte[iAvailable];
				is.read(buff);
				if (iAvailable != 0) {
					if (result == null) {
						result = buff;
					} else {
						result = ByteMothedFactory.addByteArray(result, buff);
					}
					// 判断打印机状态
					byte startBit = result[0];
					byte endBit = result[result.length - 1];
					if (startBit == 0x02 && endBit == 0x03) {
						// 收到完整状态 结束循环
						break;
					}
				}
			}
			if (result == null || result.length == 0) {
				// 未取得打印机状态
				_pr = -3;
				return -3;
			}
			// The status byte sits at index 4 when byte 1 is 0x02, meaning one byte precedes 0x02,
			// and at index 3 when byte 0 is 0x02. A status outside checkSATOPrintBefore's ranges
			// is returned as the result code and the job is not sent; replies of four bytes or
			// fewer skip the check.
			if (result.length > 4) {
				boolean cmdSendSussess = checkSATOPrintBefore(result);
				if (!cmdSendSussess) {
					if (result[1] == 0x02) {
						_pr = result[4];
					} else if (result[0] == 0x02) {
						_pr = result[3];
					}
					return _pr;
				}
			}
			// 发送指令
			os.write(fileCont);
			os.flush();
			// Drains whatever is already waiting, so that leftover bytes are not mixed into the
			// next status reply.
			int iAvailable = is.available();
			byte[] overFlush = new byte[iAvailable];
			is.read(overFlush);
			
			// 重发状态包 获取最终发送状态结果
			do {
				// 发送状态请求
				os.write(cmd);
				os.flush();
				Thread.sleep(1000);
				// Each round waits one second after the request, then reads with 100 ms pauses
				// until a full frame or more than four bytes arrive.
				result = null;
				for (int m = 0; m < 180; m++) {
					int iAvailableS = is.available();
					byte[] buff = new byte[iAvailableS];
					is.read(buff);
					if (iAvailableS != 0) {
						if (result == null) {
							result = buff;
						} else {
							result = ByteMothedFactory.addByteArray(result, buff);
						}
						// 判断打印机状态
						byte startBit = result[0];
						byte endBit = result[result.length - 1];
						if (startBit == 0x02 && endBit == 0x03) {
							// 收到完整状态 结束循环
							break;
						}
						if (result.length > 4) {
							break;
						}
					}
					// 休眠后继续接收
					Thread.sleep(100);
				}
				// With GetPrintStatus set to '0' only one status round is made. Otherwise the loop
				// repeats while checkSATOPrintAfter accepts the status, and stops on a reply of
				// four bytes or fewer or on a status it rejects.
				SharedPreferences pre = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
				String getPrintStatus = pre.getString("GetPrintStatus", "1");
				if ("0".equals(getPrintStatus)) {
					break;
				}else{
					// 如果 发送完毕 状态 无效则结束循环
					if (result == null || result.length <= 4) {
						break;
					}
					boolean cmdSendOnSussess = checkSATOPrintAfter(result);
					if (!cmdSendOnSussess) {
						break;
					}
				}
			} while (true);
			// The final code is the last status byte, or 0 when the last reply had four bytes or
			// fewer; e.g. the reply 0x02,a,b,0x41,…,0x03 yields 0x41.
			byte printResult = 0x00;
			if (result != null && result.length > 4) {
				if (result[1] == 0x02) {
					printResult = result[4];
				} else if (result[0] == 0x02) {
					printResult = result[3];
				}
			}
			_pr = printResult;
			return printResult;
		} catch (IOException e) {
			// 通信异常
			_pr = -2;
			return -2;
		}catch (InterruptedException e) {
			_pr = -3;
			return -3;
		}finally {
			// This runs on every return after the socket opened, including the early status
			// returns, so the streams and socket are released each time.
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. The separator appended to
	 * the base stops a sibling such as htClient2 from matching htClient, and the base folder
	 * itself does not match. Any IOException counts as outside.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs the job synchronously on the calling thread, then hands the code and this instance to
	 * the callback. The callback must be an ActivityDataMethodImpl.PrintResultCallBack or the cast
	 * throws; it is then posted to handler's thread.
	 */
	public void print(Runnable callback) {
		int resultCode = print();
		ActivityDataMethodImpl.PrintResultCallBack resultCallBack = (ActivityDataMethodImpl.PrintResultCallBack) callback;
		resultCallBack.setResultCode(resultCode);
		resultCallBack.setPrint(this);
		handler.post(callback);
	}

	/**
	 * Builds a GET URL from the entity: the target is the host prefix and the value has the form
	 * 'path?query'. A value without '?' returns -6 before any request is made.
	 */
	public int bluetoothSATOPrint() {
		try {
			// 域名地址
			String domain = new String(print.getTarget(), code);
			String printFormat = new String(print.getValue(), code);
			Uri.Builder uri = new Uri.Builder();
			int indexOf = printFormat.indexOf("?");
			if (indexOf == -1) {
				_pr = -6;
				return -6;
			}
			String shortUrl = printFormat.substring(0, indexOf);
			// 打印模板
			uri.path(domain + shortUrl.trim());
			// 模板下载路径
			String fmtPath = Tools.getToolsInstall().getFilePath(1, context) + "print.spfmtz";
			// The local archive path and the update flag go in as the first two query parameters,
			// ahead of the print fields.
			uri.appendQueryParameter("__format_archive_url", "file://" + fmtPath);
			// 若格式化存档已存在则执行更新操作
			uri.appendQueryParameter("__format_archive_update", "update");

			// 拼接打印内容
			String str = printFormat.substring(indexOf + 1, printFormat.length());
			String[] keys = str.split("&");
			// Query example: 'a=1&b&c=2=3' adds a=1 and b with an empty value; c=2=3 splits into
			// three parts and is dropped.
			for (String ke : keys) {
				String[] z = ke.split("=");
				if (z.length > 0 && z.length == 2) {
					uri.appendQueryParameter(Uri.encode(z[0].trim()), Uri.encode(z[1].trim()));
				}  else if (z.length > 0 && z.length < 2) { // 打印内容为空的
					uri.appendQueryParameter(Uri.encode(z[0].trim()), Uri.encode(""));
				} 
			}
			// The whole built string is decoded again with Uri.decode before HttpGet receives it,
			// so the encoded keys and values reach the request in plain form.
			String strURI = Uri.decode(uri.build().toString());
			HttpGet request = new HttpGet(strURI);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			// 状态码200表示响应成功
			int statusCode = response.getStatusLine().getStatusCode();
			// A non-200 status skips parsing, and the method returns 0.
			if (statusCode == 200) {
				str_PrintResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				// 解析返回的xml
				 XmlPullParser parser = Xml.newPullParser();
				 parser.setInput(new StringReader(str_PrintResult));
				 int eventType = parser.getEventType();
				 String result = "";
				 String statusCodeOfSATO = "";
				 // Walks the XML once and keeps the text right after each result and statusCode
				 // start tag; a later element of the same name overwrites an earlier one.
				 while(eventType!=XmlPullParser.END_DOCUMENT){
					 switch (eventType) {
					 case XmlPullParser.START_TAG:
						 String name = parser.getName();
						 if(name.equals("result")){
							 parser.next();
							 if(parser.getEventType()==XmlPullParser.TEXT){
								 result = parser.getText();
							 }
						 }
						 if(name.equals("message")){
							 parser.next();
							 if(parser.getEventType()==XmlPullParser.TEXT){
								 parser.getText();
							 }
						 }
						 if(name.equals("statusCode")){
						 parser.next();
							 if(parser.getEventType()==XmlPullParser.TEXT){
								 statusCodeOfSATO = parser.getText();
							 }
						 }
						 break;
					}
					eventType=parser.next();
				}
				// Only a result of NG counts as an error. With statusCode '00' or absent it gives
				// -6; any other statusCode is parsed as a decimal int and returned, e.g. '12'
				// gives 12. OK or any other result falls through to 0.
				if(result.toString().equals("NG") && (statusCodeOfSATO.equals("00") || statusCodeOfSATO.length() == 0)){
					_pr = -6;
					return -6;
				}else if(result.toString().equals("NG") && !statusCodeOfSATO.equals("00")){
					_pr = new Integer(statusCodeOfSATO);
					return _pr;
				}	
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			_pr = -4;
			return -4;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			_pr = -4;
			return -4;
		} catch (IOException e) {
			e.printStackTrace();
			_pr = -2;
			return -2;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			_pr = -3;
			return -3;
		}
		return 0;
	}

	/**
	 * 使用WLAN进行网络打印
	 *
	 * @return BCP返回的错误码; 或下列值.<br>
	 *         -5 编码错误<br>
	 *         -6 打印异常<br>
	 *         -7 打印内容为空
	 *
	 */
	public int wlanPrint() {
		// An empty value gives -7 here, unlike -6 in the other paths.
		if (print.getValue() == null || print.getValue().length == 0) {
			_pr = -7;
			return _pr;
		}
		try {
			IntRef nSndBuffCnt = new IntRef(0);
			StringRef response = new StringRef("");
			LongRef errorCode = new LongRef(0);
			BCPControl bcpCtrl = new BCPControl(this);
			String dataDirLib = context.getApplicationInfo().dataDir;
			// BCPControl reads its printer files from this folder; they ship in the assets
			for (String name : new String[] {"PrtList.ini", "B-EP4T.ini"}) {
				File file = new File(dataDirLib, name);
				if (!file.exists()) {
					FileUtils.writeFile(file, context.getAssets().open("bcp/" + name));
				}
			}
			String defaultPath = Environment.getExternalStorageDirectory().getPath();
			String lfmPath = defaultPath + "/htClient/SmpEP4T.lfm";
			// Setup runs in the order system path, printer, port setting, then OpenPort. Each BCP
			// call that fails returns the code left in errorCode.
			bcpCtrl.setSystemPath(dataDirLib);
			bcpCtrl.setUsePrinter(12);
			String printIp = new String(print.getTarget(), code);
			bcpCtrl.setPortSetting("TCP://" + printIp);
			// wlan打印时 打开端口
			if (!bcpCtrl.OpenPort(2, errorCode)) {
				_pr = (int) errorCode.getLongValue();
				return _pr;
			}
			try {
			// The layout file is read from a fixed path under htClient on external storage. The
			// inner try makes ClosePort run on each return once the port is open.
			if (!bcpCtrl.LoadLfmFile(lfmPath, errorCode)) {
				_pr = (int) errorCode.getLongValue();
				return _pr;
			}
			String strData = new String(print.getValue(), code);
			if (!bcpCtrl.SetObjectData(6, strData, errorCode)) {
				_pr = (int) errorCode.getLongValue();
				return _pr;
			}
			if (!bcpCtrl.Issue(4, 2, response, errorCode)) {
				_pr = (int) errorCode.getLongValue();
				return _pr;
			}
			// Issue's errorCode becomes the result. The loop then polls GetSendBuffCount with no
			// pause until the send buffer reports zero, and only then is the port closed.
			_pr = (int) errorCode.getLongValue();
			do {
				bcpCtrl.GetSendBuffCount(nSndBuffCnt, errorCode);
			} while (nSndBuffCnt.getIntValue() != 0);
			} finally {
				bcpCtrl.ClosePort(errorCode);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			_pr = -5;
			return _pr;
		} catch (Exception e) {
			e.printStackTrace();
			_pr = -6;
			return _pr;
		}
		return _pr;
	}

	/**
	 * 使用蓝牙进行打印
	 */
	public int bluetoothPrint(int printType) {
		if (print.getValue() == null || print.getValue().length == 0) {
			_pr = -6;
			return -6;
		}
		InputStream is = null;
		BluetoothSocket socket = null;
		// printType 0x203 converts bracket tokens with convert; 0x0102 uses convertToSato.
		byte[] command = null;
		// 判断打印指令
		if (printType == 0x203) {
			command = convert(print.getValue());
		} else if (printType == 0x0102) {
			command = convertToSato(print.getValue());
		}
		String mac = null;
		try {
			mac = new String(print.getTarget(), code);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			_pr = -4;
			return -4;
		}
		if (mac.length() != 12) {
			// 如果地址错误 则返回 -4 打印机地址错误
			_pr = -4;
			return -4;
		}
		// 格式化MAC地址
		String macAddress = formatMac(mac);
		// 获取蓝牙适配器
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!localBluetoothAdapter.isEnabled()) {
			// 如果当前蓝牙没有打开 则打开蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivity(enableBtIntent);
		}
		// 获取设备
		BluetoothDevice device = localBluetoothAdapter.getRemoteDevice(macAddress.toUpperCase());
		OutputStream os;
		try {
			// 获取蓝牙通道
			if (SocketClient.getInstall().getSDK_VERSION() >= 10) {
				// 如果版本号大于等于10 使用不安全
				socket = device.createInsecureRfcommSocketToServiceRecord(BaseActivity.MY_UUID);
			} else {
				// 安全
				socket = device.createRfcommSocketToServiceRecord(BaseActivity.MY_UUID);
			}
			// 开通通道
			socket.connect();
			// 获取发送通道
			os = socket.getOutputStream();
		} catch (IOException e) {
			if (socket != null) {
				// 释放连接资源
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			_pr = -4;
			return -4;
		}
		localBluetoothAdapter.cancelDiscovery();
		try {
			os.write(command);
			os.flush();
			// 获取接收处理通道
			is = socket.getInputStream();
			// A single read of up to 100 bytes is made, and the reply is taken from whatever that
			// one read returns.
			byte[] buffer = new byte[100];
			is.read(buffer);
			// Each 0x02 found before index 97 takes the two following bytes as text, so the last
			// such marker wins; e.g. 0x02,'1','2',0x03 gives "12" and the code 12.
			String str = "";
			// 循环判断数据
			for (int i = 0; i < 100; i++) {
				if (buffer[i] == 0x02) {
					// 找到起始字节后 提取其后两个字节
					if (i + 3 < 100) {
						byte[] result = { buffer[i + 1], buffer[i + 2] };
						str = new String(result);
						str = str.trim();
					}
				}
			}
			// If no marker was found, or the two bytes are not digits or dots, control reaches the
			// -3 at the end.
			if (isNum(str)) {
				_pr = Integer.parseInt(str);
				return _pr;
			}
		} catch (IOException e) {
			e.printStackTrace();
			_pr = -3;
			return -3;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		_pr = -3;
		return _pr;
	}

	/**
	 * 使用蓝牙打印 SATO打印机
	 */
	public int satoBluetoothPrint() {
		if (print.getValue() == null || print.getValue().length == 0) {
			_pr = -6;
			return -6;
		}
		// The whole value is converted up to its first CR LF before any connection is made.
		byte[] command = convertToSato(print.getValue());
		String mac = null;
		try {
			mac = new String(print.getTarget(), code);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			_pr = -4;
			return -4;
		}
		if (mac.length() != 12) {
			_pr = -4;
			return -4;
		}
		// 格式化MAC地址
		String macAddress = formatMac(mac);
		// 获取蓝牙适配器
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!localBluetoothAdapter.isEnabled()) {
			// 如果当前蓝牙没有打开 则打开蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivity(enableBtIntent);
		}
		// 获取设备
		BluetoothDevice device = localBluetoothAdapter.getRemoteDevice(macAddress.toUpperCase());
		BluetoothSocket socket = null;
		OutputStream os;
		InputStream is;
		try {
			// 获取蓝牙通道
			if (SocketClient.getInstall().getSDK_VERSION() >= 10) {
				// 如果版本号大于等于10 使用不安全
				socket = device.createInsecureRfcommSocketToServiceRecord(BaseActivity.MY_UUID);
			} else {
				// 安全
				socket = device.createRfcommSocketToServiceRecord(BaseActivity.MY_UUID);
			}
			// 开通通道
			socket.connect();
			// 获取发送通道
			os = socket.getOutputStream();
			// 获取接收处理通道
			is = socket.getInputStream();
		} catch (IOException e) {
			if (socket != null) {
				// 释放连接资源
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			_pr = -4;
			return -4;
		}
		localBluetoothAdapter.cancelDiscovery();
		try {
			// 状态请求命令
			byte[] cmd = new byte[2];
			// 取打印机状态
			cmd[0] = 5;
			cmd[1] = 0;
			// From here the flow matches satoBluetoothFilePrint: the same status request,
			// 18-second wait, pre-check, drain and polling loop, with the converted value sent as
			// the job.
			os.write(cmd);
			os.flush();
			byte[] result = null;
			for (int m = 0; m < 180; m++) {
				Thread.sleep(100);
				int iAvailable = is.available();
				byte[] buff = new byte[iAvailable];
				is.read(buff);
				if (iAvailable != 0) {
					if (result == null) {
						result = buff;
					} else {
						result = ByteMothedFactory.addByteArray(result, buff);
					}
					// 判断打印机状态
					if (result != null && result[0] == 0x02 && result[result.length - 1] == 0x03) {
						// 收到完整状态 结束循环
						break;
					}
				}
			}
			if (result == null || result.length == 0) {
				// 未取得打印机状态
				_pr = -3;
				return -3;
			}
			if (result.length > 4) {
				boolean cmdSendSussess = checkSATOPrintBefore(result);
				if (!cmdSendSussess) {
					if (result[1] == 0x02) {
						_pr = result[4];
					} else if (result[0] == 0x02) {
						_pr = result[3];
					}
					return _pr;
				}
			}
			// 发送指令
			os.write(command);
			os.flush();
			int iAvailable = is.available();
			byte[] overFlush = new byte[iAvailable];
			is.read(overFlush);
			
			// 重发状态包 获取最终发送状态结果
			do {
				// 发送状态请求
				os.write(cmd);
				os.flush();
				Thread.sleep(1000);
				result = null;
				for (int m = 0; m < 180; m++) {
					iAvailable = is.available();
					byte[] buff = new byte[iAvailable];
					is.read(buff);
					if (iAvailable != 0) {
						if (result == null) {
							result = buff;
						} else {
							result = ByteMothedFactory.addByteArray(result, buff);
						}
						// 判断打印机状态
						byte startBit = result[0];
						byte endBit = result[result.length - 1];
						if (startBit == 0x02 && endBit == 0x03) {
							// 收到完整状态 结束循环
							break;
						}
						if (result.length > 4) {
							break;
						}
					}
					// 休眠后继续接收
					Thread.sleep(100);
				}
				SharedPreferences pre = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
				String getPrintStatus = pre.getString("GetPrintStatus", "1");
				if ("0".equals(getPrintStatus)) {
					break;
				}else{
					// 如果 发送完毕 状态 无效则结束循环
					if (result == null || result.length <= 4) {
						break;
					}
					boolean cmdSendOnSussess = checkSATOPrintAfter(result);
					if (!cmdSendOnSussess) {
						break;
					}
				}
			} while (true);
			byte printResult = 0x00;
			if (result != null && result.length > 4) {
				if (result[1] == 0x02) {
					printResult = result[4];
				} else if (result[0] == 0x02) {
					printResult = result[3];
				}
			}
			_pr = printResult;
			return printResult;
		} catch (IOException e) {
			// 通信异常
			_pr = -2;
			return -2;
		}catch (InterruptedException e) {
			_pr = -3;
			return -3;
		}finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Extracts the status byte at index 4 or 3 as the print paths do, and accepts the listed
	 * ranges; e.g. 0x42 lies in 0x40–0x44 and passes, while 0x45 matches none and fails. If
	 * neither byte 0 nor byte 1 is 0x02, the byte stays 0x00 and fails.
	 */
	public boolean checkSATOPrintBefore(byte[] outBuff) {
		byte printRet = 0x00;
		if (outBuff[1] == 0x02) {
			printRet = outBuff[4];
		} else if (outBuff[0] == 0x02) {
			printRet = outBuff[3];
		}
		if ((printRet >= 0x21 && printRet <= 0x2F)// !-/
				|| (printRet >= 0x40 && printRet <= 0x44)// @-D
				|| (printRet >= 0x47 && printRet <= 0x4A)// G-J
				|| (printRet >= 0x4D && printRet <= 0x50)// M-P
				|| (printRet >= 0x53 && printRet <= 0x56)// S-V
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same extraction as checkSATOPrintBefore but with narrower ranges, used to keep polling after
	 * the job. 0x21–0x24 and 0x41–0x44 pass before printing but not here; e.g. 0x42 ends the loop.
	 */
	public boolean checkSATOPrintAfter(byte[] outBuff) {
		byte printRet = 0x00;
		if (outBuff[1] == 0x02) {
			printRet = outBuff[4];
		} else if (outBuff[0] == 0x02) {
			printRet = outBuff[3];
		}
		if ((printRet >= 0x25 && printRet <= 0x2F)// %&'()*+,-./
				|| printRet == 0x40 // @
				|| (printRet >= 0x47 && printRet <= 0x4A)// G-J
				|| (printRet >= 0x4D && printRet <= 0x50)// M-P
				|| (printRet >= 0x53 && printRet <= 0x56)// S-V
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将打印内容写入Panasonic手持终端的打印文件
	 * 
	 * @return <br>
	 *         0：写入成功<br>
	 *         -6：编码错误<br>
	 */
	public int panasonicPrint() {
		// An unsupported charset yields -6 here.
		String v = null;
		try {
			v = new String(print.getValue(), code);
		} catch (UnsupportedEncodingException e) {
			_pr = -6;
			return -6;
		}
		// The folder is created when missing. The file name is the current millisecond time, so
		// each call writes a new file.
		File dir = new File("/sdcard/htClient/Panasonic");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File file = new File("/sdcard/htClient/Panasonic/" + System.currentTimeMillis() + ".txt");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Re-encodes with the platform default charset, not the configured one.
				fos.write(v.getBytes());
			} finally {
				fos.close();
			}
			_pr = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A write failure is only logged, and the previous _pr, such as NOT_PRINT, is returned.
		return _pr;
	}

	/**
	 * 根据绑定的打印机地址和打印模板进行POS打印
	 */
	public int posPrint() {
		SharedPreferences sp = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		String macAddress= "";
		String targetip = "";
		String templetName = "";
		// Default port, used when the target gives none.
		int Port =5500;
		try {
			String target = new String(this.print.getTarget(), code);
			// Target forms are 'a:b' or 'k:a:b', where k is a bind key; e.g. 'K1:9100:tpl' gives
			// key K1, port 9100 and template tpl. Two parts use a fixed key and any other count
			// returns -3. Without ':' this block is skipped, and the address and template stay
			// empty.
			if (target.indexOf(":") != -1) {
				String mactemp = "";
				if(target.split(":").length == 2){
					mactemp = "000000000000";
					targetip = target.split(":")[0];
					templetName = target.split(":")[1];
				}else if(target.split(":").length == 3){
					mactemp = target.split(":")[0];
					targetip = target.split(":")[1];
					templetName = target.split(":")[2];
				}else{
					_pr = -3;
					return -3;
				}
				if (templetName == null || "".equals(templetName)) {
					_pr = -3;
					return -3;
				}
				if (targetip != null && !"".equals(targetip)) {
					// targetip holds the port text; a non-number throws here and is caught below
					// as -3.
					Port = Integer.parseInt(targetip);
				}
				
				// printer_bind is read as 'key->address' entries joined by '#'. The key is matched
				// ignoring case, a later match overwrites an earlier one, and no match leaves the
				// address empty.
				String templets = sp.getString("printer_bind", "");
				String[] tempStr = templets.split("#");
				for(String str : tempStr){
					if(str.indexOf("->")!=-1){
						String bind[] = str.split("->");
						if(mactemp.equalsIgnoreCase(bind[0])){
							macAddress = bind[1];
						}
					}
				}
			}
		} catch (Exception e) {
			_pr = -3;
			return -3;
		}
		HashMap<String, String> dataMap = new HashMap<String, String>();
		try {
			String printData = new String(print.getValue(), code);
			// The value is parsed as 'k=v&k=v'; e.g. 'a=1&b=&c=x=y' keeps only a→1, because 'b='
			// splits to one part and 'c=x=y' to three. Keys are trimmed, values are not.
			String[] params = printData.split("&");
			for (String key_value : params) {
				if (key_value == null || key_value.equals("")) {
					continue;
				}
				if (key_value.indexOf("=") != -1) {
					String[] temp = key_value.split("=");
					if (temp.length == 2) {
						String key = temp[0];
						if (!key.equals("")) {
							String value = temp[1];
							dataMap.put(key.trim(), value);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			_pr = -3;
			return -3;
		}
		
		regoPrinter lib =new regoPrinter();
		try {
			// The library is initialised before connecting; a failure there or in connecting
			// returns -4.
			lib.CON_LnitPrintLib();
		} catch (printLibException e1) {
			_pr = -4;
			return -4;
		}
		
		int handle = -1;
		try {
			// the port goes with a Wi-Fi address only; a bound Bluetooth address is passed as it is
			handle = lib.CON_ConnectDevice(isNum(macAddress) ? macAddress + ":" + Port : macAddress);
		} catch (printLibException e1) {
			_pr = -4;
			return -4;
		}
		// PrintModelParse drives the print from the template and field map, and takes the context
		// as an ActivityDataMethodImpl. A printLibException closes the connection and frees the
		// library before returning -2.
		PrintModelParse parse = new PrintModelParse(lib,templetName, handle, dataMap);
		try {
			parse.activity = (ActivityDataMethodImpl) context;
			parse.read();
		} catch (printLibException e) {
			// 打印失败
			try {
				lib.CON_CloseConnect(handle);
			} catch (printLibException e1) {
				e1.printStackTrace();
			}
			lib.CON_FreePrintLib();
			_pr = -2;
			return -2;
		}
		// On success the connection is closed, then the library is freed and 0 is returned.
		try {
			lib.CON_CloseConnect(handle);
		} catch (printLibException e) {
			_pr = -3;
			return -3;
		}
		lib.CON_FreePrintLib();
		_pr = 0;
		return 0;
	}

	/**
	 * String form of the token replacement; e.g. 'A[LF]B' becomes 'A', 0x0A, 'B'. The result is
	 * encoded with the platform default charset.
	 */
	public byte[] convert(String text) {
		return text.replaceAll("\\[ESC\\]", new String(new byte[] { 0x1B }))
				.replaceAll("\\[LF\\]", new String(new byte[] { 0x0A }))
				.replaceAll("\\[NUL\\]", new String(new byte[] { 0x00 }))
				.replaceAll("\\[GS\\]", new String(new byte[] { 0x1D })).getBytes();
	}

	/**
	 * 将打印内容中的[ESC][LF][NUL][GS]转换为对应的控制字节.
	 */
	public byte[] convert(byte[] text) {
		// Scans the bytes left to right. At each '[' the four tokens are tried in order, and each
		// needs its closing ']' inside the array; otherwise the '[' is copied as an ordinary byte.
		// Example: '[GS]!' gives 0x1D,'!' and '[XX]' is copied unchanged.
		LinkedList<Byte> buffer = new LinkedList<Byte>();
		int i = 0;
		while (i < text.length) {
			// 解析[xxx]数据.
			if (text[i] == '[') {
				if ((i + 4) < text.length) {
					if (text[i + 1] == 'E' && text[i + 2] == 'S' && text[i + 3] == 'C'
							&& text[i + 4] == ']') {
						buffer.addLast((byte) 0x1B);
						// 解析[ESC]
						i = i + 5;
						continue;
					}
				}
				if ((i + 3) < text.length) {
					if (text[i + 1] == 'L' && text[i + 2] == 'F' && text[i + 3] == ']') {
						buffer.addLast((byte) 0x0A);
						i = i + 4;
						continue;
					}
				}
				if ((i + 4) < text.length) {
					if (text[i + 1] == 'N' && text[i + 2] == 'U' && text[i + 3] == 'L'
							&& text[i + 4] == ']') {
						buffer.addLast((byte) 0x00);
						i = i + 5;
						continue;
					}
				}
				if ((i + 3) < text.length) {
					if (text[i + 1] == 'G' && text[i + 2] == 'S' && text[i + 3] == ']') {
						buffer.addLast((byte) 0x1D);
						i = i + 4;
						continue;
					}
				}
			}
			buffer.addLast(new Byte(text[i]));
			i++;
		}
		// The collected bytes are copied out by index into a plain array.
		byte[] msg = new byte[buffer.size()];
		for (int j = 0; j < buffer.size(); j++) {
			msg[j] = buffer.get(j);
		}
		return msg;
	}

	/**
	 * 将打印内容中的<x>形式的指令转换为ESC指令, 遇到CRLF时结束转换.
	 */
	public byte[] convertToSato(byte[] text) {
		LinkedList<Byte> buffer = new LinkedList<Byte>();
		int i = 0;
		// The loop stops at the first CR followed by LF, which is not copied, or at the end of the
		// array; a CR without LF is kept. Example: '<A>X\r\nY' gives 0x1B,'A','X'.
		while (text[i] != 0x0D || i + 1 >= text.length || text[i + 1] != 0x0A) {
			// 解析<xxx>数据.
			if (text[i] == '<') {
				// A '<' closed by '>' one to four bytes later becomes 0x1B plus the bytes between,
				// using the nearest '>'; e.g. '<AB>' gives 0x1B,'A','B'. With no '>' in that span
				// the '<' is copied as is.
				if (text[i + 2] == '>') {
					buffer.add(new Byte((byte) 0x1B));
					// 解析<x>
					buffer.add(text[i + 1]);
					i = i + 3;
				} else if (text[i + 3] == '>') {
					buffer.add(new Byte((byte) 0x1B));
					// 解析<xx>
					buffer.add(text[i + 1]);
					buffer.add(text[i + 2]);
					i = i + 4;
				} else if (text[i + 4] == '>') {
					buffer.add(new Byte((byte) 0x1B));
					// 解析<xxx>
					buffer.add(text[i + 1]);
					buffer.add(text[i + 2]);
					buffer.add(text[i + 3]);
					i = i + 5;
				} else if (text[i + 5] == '>') {
					buffer.add(new Byte((byte) 0x1B));
					// 解析<xxxx>
					buffer.add(text[i + 1]);
					buffer.add(text[i + 2]);
					buffer.add(text[i + 3]);
					buffer.add(text[i + 4]);
					i = i + 6;
				} else if (i == i) {
					buffer.add(new Byte(text[i]));
					i++;
				}
			} else {
				// Lone LF bytes are dropped.
				if (text[i] != 0x0A) {
					buffer.add(new Byte(text[i]));
				}
				i++;
			}
			if (i == text.length) {
				break;
			}
		}
		byte[] msg = new byte[buffer.size()];
		for (int j = 0; j < buffer.size(); j++) {
			msg[j] = buffer.get(j);
		}
		return msg;
	}

	/**
	 * 格式化MAC地址
	 */
	public String formatMac(String mac) {
		// Expects 12 characters, each pair filling one slot; e.g. '001122AABBCC' gives
		// '00:11:22:AA:BB:CC'.
		String result = "%s:%s:%s:%s:%s:%s";
		String[] hex = new String[6];
		for (int i = 0; i < mac.length(); i = i + 2) {
			hex[i / 2] = mac.substring(i, i + 2);
		}
		return String.format(result, (Object[]) hex);
	}
	/**
	 * 用于校验数字
	 * 
	 * @param s
	 *            带校验的字符
	 * @return 校验结果
	 */
	public boolean isNum(String s) {
		// True for one or more digits or dots, e.g. '12' and '1.5'; false for an empty string.
		return s.matches("[\\d.]+");
	}

	/**
	 * Required by BCPControl's callback interface, since wlanPrint passes this instance to
	 * BCPControl; status reports are ignored.
	 */
	@Override
	public void BcpControl_OnStatus(String printerStatus, long result) {
	}


}
