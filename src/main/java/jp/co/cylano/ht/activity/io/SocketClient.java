/*
 * Builds, frames and sends the client's request strings over a TCP, UDP or HTCP link, and keeps a
 * file-backed queue of requests for later batch submission. loadSocketType must run first: it
 * reads server address, port, group and text encoding from shared preferences, which are seeded
 * once from a config file and overridden once by update values, then picks the concrete client and
 * fills the application's system parameters. A send goes setRequestParam or setOperateValue, then
 * sendMessage, then read; packagesDataForHTCP appends the session parameters, and the packaging
 * methods split the encoded, optionally AES-encrypted bytes into cached packets. URL, operate,
 * stopSend and the client's RI counter are shared through the instance from getInstall.
 */
package jp.co.cylano.ht.activity.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import jp.co.cylano.ht.activity.batchModel.BatchInterface;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.ht.activity.interf.BaseClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.io.background.BackGroundSocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.io.data.Config;
import jp.co.cylano.ht.activity.io.data.TCPSendPacket;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.MessageActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.gps.GPSManager;
import jp.co.cylano.ht.service.LocationService;
import jp.co.cylano.utils.AES;
import jp.co.cylano.utils.DataUtils;

public class SocketClient extends SocketBasicClient implements BatchInterface{
	/**
	 * Lazily filled by getInstall; the packaging methods read RI and packet IDs through
	 * getInstall().getClient(), so they use this instance's client even when called on another
	 * instance.
	 */
	static SocketClient socketClient;

	private BaseClient backClient;// 管理后台数据接收的类

	private FileUpLoadBean fileUpLoadBean;

	/**
	 * Suffix n of the next "COMM_HYS_n" setting that retryCommHysList tries; connectWithFallback
	 * resets it to 1 before each fallback run.
	 */
	private int retry_position;

	/**
	 * Milliseconds given to each single Socket.connect attempt.
	 */
	protected int conn_timeout = 3000;

	/**
	 * Attempts per address; with 3000 ms each, one address can take up to 6 × 3000 = 18000 ms
	 * before the fallback list is tried.
	 */
	protected int count = 6;

	/**
	 * Attempts still left for the address being connected; connect counts it down and it is reset
	 * to count before each new address.
	 */
	protected int conn_count = 1;

public BaseClient getBackClient() {
		return backClient;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setContext(Context context){
		this.context = context;
	}
	public List<byte[]> getList() {
		return list;
	}

	public void setList(List<byte[]> list) {
		this.list = list;
	}

	public String getAddURL() {
		return addURL;
	}
	public String get_cv() {
		return _cv;
	}

	public void setAddURL(String addURL) {
		this.addURL = addURL;
	}

	/**
	 * Creates the shared instance on first call and returns the same one afterwards; the public
	 * constructor does not register what it builds here.
	 */
	public static SocketClient getInstall() {
		if (socketClient == null) {
			socketClient = new SocketClient();
		}
		return socketClient;
	}

	public SocketClient() {

	}

	public boolean loadSocketType(Context context) throws UnknownHostException,
			IOException, PackageManager.NameNotFoundException {
		this.context = context;
		_cv = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;// 当前版本

		Activity activity = (Activity) context;
		GlobeApplication application = (GlobeApplication) activity.getApplication();
		SharedPreferences preferences = context.getSharedPreferences("setAddress", Activity.MODE_PRIVATE);
		// The "readFile" flag is set by readCommConfigFile, so the config file seeds the
		// preferences only on the first load.
		if (!preferences.getBoolean("readFile", false)) {
			readCommConfigFile();
		}
		// 数据更新后，需要的重新赋值 更新后从升级包中提取
		SharedPreferences updatePre = context.getSharedPreferences("update", Activity.MODE_PRIVATE);
		String version =  updatePre.getString("version", "");

		// Each value falls back to the app's string resource when the preference is absent.
		type = preferences.getString("request_type", context.getResources()
				.getString(R.string.socket_type));
		address = preferences.getString("address", context.getResources()
				.getString(R.string.HywayServer_ip));
		// Keep-alive is on when either the "setting" store holds "1" or the "setAddress" store
		// holds true.
		keepAlive = context.getSharedPreferences("setting", Activity.MODE_PRIVATE)
		.getString("KeepAlive", "0").equals("1") || preferences.getBoolean("keepAlive", false);

		String portString = preferences.getString("port",  context.getResources()
				.getString(R.string.HywayServer_port));
		_gi = preferences.getString("ht_group", context.getResources()
				.getString(R.string.htgroup));
		String _code =  preferences.getString("content_code", context.getResources()
				.getString(R.string.content_code));
		// Update values apply only when the stored update version equals the running versionName.
		// After they are copied into "setAddress", the "update" store is cleared, so they are
		// applied once.
		if (version.equals(_cv)) {
			   String portStringT = updatePre.getString("newlistener",
			    portString);
			   System.out.println("portStringT:" + portStringT);
			   // Port must be in (0, 65535], e.g. "8080" is taken, while "0" or "70000" keeps the
			   // previous port.
			   if (Integer.parseInt(portStringT) > 0
			    && Integer.parseInt(portStringT) <= 65535) {//端口取值范围(0,65535]
			    portString = portStringT;
			   }

			   String addressT = updatePre.getString("newip", address);
			   System.out.println("addressT:" + addressT);
			   // A new address is taken only if it matches the IPv4 or domain pattern; IPv6 update
			   // values are ignored here.
			   if (addressT.matches(address_matcher) || addressT.matches(domain_matcher)) {
			    address = addressT;
			   }
			  
			   String gi = updatePre.getString("newgroup", _gi);
			   System.out.println("gi:" + gi);
			   if (Integer.parseInt(gi) > 0 && Integer.parseInt(gi) <= 9999) {//组号取值范围(0,9999]
			    _gi = gi;
			   }
			  
			   String _codeT = updatePre.getString("newcontentencode", _code);
			   System.out.println("_code:" + _codeT);
			   if (_codeT.toLowerCase().equals("iso-8859-1")//文本编码
			     || _codeT.toLowerCase().equals("utf-8")
			     || _codeT.toLowerCase().equals("ms932")
			     || _codeT.toLowerCase().equals("big5")
			     || _codeT.toLowerCase().equals("gbk")) {
			    _code = _codeT;
			   }
			   String language = preferences.getString("application_lang", context.getResources()
					.getString(R.string.app_lang));
			  
			   String langT = updatePre.getString("newinterfaceencode", language);
			   System.out.println("newinterfaceencode:" + langT);
			   // Only these five interface languages are accepted; the comparison ignores case,
			   // but the stored value keeps the case it came with.
			   if (langT.toLowerCase().equals("auto")
			     || langT.toLowerCase().equals("cn_s")
			     || langT.toLowerCase().equals("cn_t")
			     || langT.toLowerCase().equals("en")
			     || langT.toLowerCase().equals("ja")) {
			    language = langT;
			   }
			   
			   // Writes the accepted values, or the unchanged ones, back so later loads read them
			   // without the update store.
			   SharedPreferences.Editor edit =  preferences.edit();
			   edit.putString("address", address);
			   edit.putString("port", portString + "");
			   edit.putString("ht_group", _gi);
			   edit.putString("application_lang", language);
			   edit.putString("content_code", _code);
			   edit.commit();
			   SharedPreferences.Editor updateEdit = updatePre.edit();
			   updateEdit.clear();
			   updateEdit.commit();

			   application.setCode(_code);
		}

		// The port is parsed only after the update step, so an accepted update port is the one
		// used.
		port = Integer.parseInt(portString);
		// Non-IPv4 addresses are either IPv6 literals, which switch the JVM preference properties,
		// or host names, which are resolved to an IP once here. StrictMode is relaxed so the
		// lookup can run on the calling thread; if resolution fails the host name is kept as is.
		if (!address.matches(address_matcher)) {
			if (address.matches(normal_ipv6_matcher)
					|| address.matches(compress_ipv6_matcher)) {
				System.setProperty("java.net.preferIPv6Address", "true");
				System.setProperty("java.net.preferIPv4Address", "false");
			} else {// 域名
				try {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					address = InetAddress.getByName(address).getHostAddress();
				} catch (Exception e) {
				}
			}
		}

		// "auto" picks an encoding from the device locale: zh-CN → gbk, zh-TW or zh-HK → big5, ja
		// → ms932, vi → utf-8, any other language → iso-8859-1. Other Chinese regions such as
		// zh-SG leave _code as "auto".
		if (_code.equals("auto")) {
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			if (language.equals("zh")) {
				if (country.equalsIgnoreCase("cn")) {
					_code = "gbk";
				} else if (country.equalsIgnoreCase("tw")
						|| country.equalsIgnoreCase("hk")) {
					_code = "big5";
				}
			} else if (language.equals("ja")) {
				_code = "ms932";
			} else if (language.equals("vi")) {
				_code = "utf-8";
			} else {
				_code = "iso-8859-1";
			}
		}

		// _cp is the code page sent as the _cp parameter and is also what enCodeURL and getCode
		// map back to a charset. iso-8859-1 and "auto" have no entry here and take "936", so their
		// requests are encoded as gbk.
		if (_code.equalsIgnoreCase("gbk")) {
			_cp = "936";
		} else if (_code.equalsIgnoreCase("big5")) {
			_cp = "950";
		} else if (_code.equalsIgnoreCase("ms932")) {
			_cp = "932";
		} else if (_code.equalsIgnoreCase("utf-8")) {
			_cp = "65001";
		} else {
			_cp = "936";
		}

		String time = preferences.getString("upload_timeout", String.valueOf(Config.DEFAULT_TIMEOUT));
		// The stored timeout is in seconds; "30" becomes 30000 ms.
		timeout = (1000) * Integer.parseInt(time);

		// Version suffix appended to every URL built by packagesDataForHTCP.
		addURL = "&" + "_cv" + "=" + _cv;
		// The type is matched without case; an unknown type leaves client at whatever it held
		// before.
		if ("TCP".equalsIgnoreCase(type)) {
			client = new TCPSocketClient(address, port, type,keepAlive);
		} else if ("UDP".equalsIgnoreCase(type)) {
			client = new UDPSocketClient(address, port, type);
		} else if ("HTCP".equalsIgnoreCase(type)) {
			client = new HTCPSocketClient(address, port, type);
		}
		String prefix = DataUtils.getModelSTX();
		String sn = DataUtils.getModelSN(context);
		String ui = DataUtils.getUIIp(context);
		if (!TextUtils.isEmpty(ui) && !"0.0.0.0".equals(ui)) {
			_si = prefix + sn;
			// A "_ui" saved in preferences takes priority over the address just read from the
			// device.
			_ui = context.getSharedPreferences("setAddress", Activity.MODE_PRIVATE).getString("_ui", ui);// 优先使用共享参数中保存的_ui，没有的话使用设备的值

			SDK_VERSION = Build.VERSION.SDK_INT;
			application.systemParam.put("SI", _si);
			application.systemParam.put("UI", _ui);
			application.systemParam.put("CODE", _code);
			application.systemParam.put("MAC",
					((BaseActivity) activity).getMac());

			application.systemParam.put("IP", getLocalIpAddress());
			application.systemParam.put("LANGUAGE", getLanguage(preferences
					.getString(
							"application_lang",
							context.getResources().getString(R.string.app_lang))));
			application.systemParam.put("BLUETOOTH", preferences.getString(
							"bluetooth_mac",
							context.getResources().getString(
									R.string.bluetooth_default)));
		    // Starts or stops the location service according to the "gps_open" preference.
		    startGpsOrBatchSetting();

			return true;
		}
		return false;
	}

	public int getSDK_VERSION() {
		return SDK_VERSION;
	}

	/**
	 * Tries the primary config path, then the backup path; when neither is a file, nothing is
	 * written and "readFile" stays false, so the next load tries again. The file is read as Java
	 * properties with keys ip, port, group, interface-encode and content-encode.
	 */
	public void readCommConfigFile() {
		File file = new File(context.getResources().getString(R.string.commConfigFilePath));
		if (!file.isFile()) {
			file = new File(context.getResources().getString(R.string.commConfigFilePath_Bak));
		}
		if (file.isFile()) {
			SharedPreferences.Editor edit = context.getSharedPreferences("setAddress", Activity.MODE_PRIVATE).edit();
			String language = "auto";
			String encode = "utf-8";
			Properties pro = new Properties();
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					pro.load(in);
				} finally {
					in.close();
				}
				address = pro.getProperty("ip", context.getResources().getString(R.string.HywayServer_ip));
				port = Integer.parseInt(pro.getProperty("port", "0"));
				_gi = pro.getProperty("group", "0");
				language = pro.getProperty("interface-encode", "auto");
				encode = pro.getProperty("content-encode", "utf-8");
				encode = encode.toLowerCase();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				// This block runs even when reading failed, storing whatever address, port and
				// group the fields held and the "auto"/"utf-8" defaults, and marks the file as
				// read.
				edit.putString("address", address);
				edit.putString("port", port + "");
				edit.putString("ht_group", _gi);
				edit.putString("application_lang", language);
				edit.putString("content_code", encode);
				((GlobeApplication) ((Activity) context).getApplication()).setCode(encode);// 初始化全局参数，如果不做处理，当没有
				edit.putBoolean("readFile", true);														// commfig.inf的时候，GlobeApplication下面的code，就是null了
				edit.commit();
			}
		}
	}

	public AES getAes() {
		return aes;
	}

	public void setAes(AES aes) {
		this.aes = aes;
	}

	public String getAddress() {
		return address;
	}

	public BaseClient getClient() {
		return client;
	}

	public void setClient(BaseClient client) {
		this.client = client;
	}

	public String getURL() {
		return URL;
	}

	/**
	 * A null url is stored as an empty string so later string checks on URL do not fail.
	 */
	public void setRequestParam(String url, boolean isIncrement) {
		this.URL = url == null ? "" : url;
		this.isIncrement = isIncrement;
	}

	/**
	 * With "ignore" the client's RI counter is reset to 1, so the next request is packaged as a
	 * first request (no _sn, with device fields). The client must be a BaseClientImpl for the
	 * reset to apply. operate must not be null.
	 */
	public void setOperateValue(String url, String operate) {
		this.URL = url == null ? "" : url;
		this.operate = operate;
		//每次IGNORE都需要重新初始化RI值为1
		if (this.operate.equals("ignore")) {
			if (client instanceof BaseClientImpl) {
				((BaseClientImpl) client)._RI.set(1);
			}
		}
	}
	public void set_RI(int i) {
		if (client instanceof BaseClientImpl) {
			((BaseClientImpl) client)._RI.set(i);
		}
	}

	/**
	 * HTCP sends nothing here and returns false; UDP and TCP both go through packaging, differing
	 * in packet size and connection handling.
	 */
	public boolean sendMessage() throws IOException {
		if (client.getSocketType().equalsIgnoreCase("HTCP")) {
			return  false;
		} else if (client.getSocketType().equalsIgnoreCase("UDP")) {
			return packagesDataForUDP();
		} else {
			return packagesDataForOthers();
		}
	}

	/** 拼装数据规则  RI从1开始  */
	public String packagesDataForHTCP(StringBuffer url) {
		// While the application is in batch mode the URL is returned untouched, so saveBatchURL
		// can store it raw.
		if (!isSubmitURL(URL)) {
			return URL;
		}
		// The RI comes from the singleton's client; isIncrement is passed through to it.
		int _ri = getInstall().getClient().getRI(isIncrement);
		// The group is re-read from preferences on every call, so a changed setting takes effect
		// without reloading.
		_gi = context.getSharedPreferences("setAddress", Activity.MODE_PRIVATE).getString("ht_group", context.getResources().getString(R.string.htgroup));
		SharedPreferences setting = context.getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		setting.getString("COMM_HYS_1", "");
		url.append(URL);
		// Separator rule: "a" becomes "a?", "a?" stays "a?", and "a?x=1" becomes "a?x=1&", so
		// parameters always follow a single "?" or an "&".
		if (url.toString().contains("?")) {
			if (!url.toString().endsWith("?")) {
				url.append("&");
			}
		} else {
			if (URL.indexOf("?") == -1) {
				url.append("?");
			}
		}

		url.append("_si");
		url.append("=");
		url.append(_si);
		url.append("&_ri");
		url.append("=");
		url.append(_ri);
		// The session number is sent only after the first request (RI 1) and only once set_sn has
		// given a value.
		if (_ri != 1 && !TextUtils.isEmpty(_sn)) {
			url.append("&_sn");
			url.append("=");
			url.append(_sn);
		}
		url.append("&_ui");
		url.append("=");
		url.append(_ui);
		url.append("&_gi");
		url.append("=");
		url.append(_gi);
		url.append("&_cp");
		url.append("=");
		url.append(_cp);

		// Latitude and longitude are each prefixed with the current time, e.g.
		// "_la=20240101120000:35.6"; accuracy, bearing and speed are sent plain.
		if (BackGroundManager.getInstall().gpsOnNormal) {
			url.append("&_la");
			url.append("=");
			url.append(SocketClient.getInstall().getTime());
			url.append(":");
			url.append(GPSManager.getInstall().getLa());
			url.append("&_lo");
			url.append("=");
			url.append(SocketClient.getInstall().getTime());
			url.append(":");
			url.append(GPSManager.getInstall().getLo());
			url.append("&_ac");
			url.append("=");
			url.append(GPSManager.getInstall().getAc());
			url.append("&_co");
			url.append("=");
			url.append(GPSManager.getInstall().getBe());
			url.append("&_sp");
			url.append("=");
			url.append(GPSManager.getInstall().getSp());
		}
		// On RI 1 the device brand, model and OS release are added, and addURL is rebuilt if it
		// was cleared, so the version always goes with a first request.
		if (_ri == 1) {
			url.append("&_bb");
			url.append("=");
			url.append(android.os.Build.BRAND);
			url.append("&_bm");
			url.append("=");
			url.append(android.os.Build.MODEL);
			url.append("&_bv");
			url.append("=");
			url.append(android.os.Build.VERSION.RELEASE);
			if (addURL == null || addURL.equals(""))
				addURL = "&" + "_cv" + "=" + _cv;
		}
		// The Bluetooth address is sent without colons, or empty when none is known.
		if (context instanceof ActivityDataMethodImpl) {
			if (((ActivityDataMethodImpl) context).isGetBTAddress) {
				url.append("&_bt");
				url.append("=");
				url.append(DataUtils.bluetoothAddress != null ? DataUtils.bluetoothAddress.replace(":", "") : "");
			}
		}
		if (addURL != null)
			url.append(addURL);

		return url.toString();
	}

	public boolean packagesDataForUDP() throws IOException {
		if (getBatchData(URL) != -1) {
			isBatchModel = true;
			return true;
		} else {
			isBatchModel = false;
		}
		// With "retry" the packets cached by the previous call are sent again as they are, except
		// for fresh IDs below.
		if (!operate.equals("retry")) {
			cachePacketList.clear();
			StringBuffer url = new StringBuffer();
			URL = packagesDataForHTCP(url);
			System.out.println("url:"+URL);
			byte[] buf = enCodeURL(URL);
			// When binary parts are queued in list, the text is length-prefixed and placed first,
			// then each part is appended in order.
			if (list.size() > 0) {
				// 当前包cv二进制数据需要放在第一位
				byte[] preAData = ByteMothedFactory.addByteArray(
						ByteMothedFactory.conversionToByte(buf.length), buf);
				// 所有二进制数据包cv只能添加在前面
				for (byte[] ts : list) {
					preAData = ByteMothedFactory.addByteArray(preAData, ts);
				}
				buf = preAData;
			}
			if ((isAes & 0x01) == 0x01) {
				// Output size is the input rounded up to a multiple of 16 plus one byte: 20 bytes
				// → (19/16+1)×16+1 = 33, 32 bytes → 33, 33 bytes → 49. Encryption failure aborts
				// the send.
				byte[] aesData = new byte[(((buf.length - 1) / 16) + 1) * 16 + 1];
				if (aes.encrypt(buf, aesData)) {
					buf = aesData;
				} else {
					return false;
				}
			}

			// The dialog text is changed through the activity's handler so it runs on that
			// handler's thread rather than the sending one.
			if (((ActivityDataMethodImpl) context).uploading) {
				((ActivityDataMethodImpl) context).getHandler().post(
						new Runnable() {
							@Override
							public void run() {
								((ActivityDataMethodImpl) context).changeDialogMessage(R.string.file_message_progress);
							}
						});
			}

			// The packet count is always at least one: a buffer of 2.5 × UDP_BUFF_SIZE gives 3
			// packets, the last holding the remaining half; a buffer that is an exact multiple
			// ends with a zero-length packet.
			int totalNum = (buf.length / Config.UDP_BUFF_SIZE) + 1;
			for (int current = 1; current <= totalNum; current++) {
				if (stopSend) {
					return false;
				}
				// All packets but the last carry a full UDP_BUFF_SIZE slice; the last carries what
				// remains.
				int length = totalNum == current ? buf.length - (totalNum - 1) * Config.UDP_BUFF_SIZE : Config.UDP_BUFF_SIZE;
				byte[] data = new byte[length];
				System.arraycopy(buf, (current - 1) * Config.UDP_BUFF_SIZE, data, 0, length);
				// RI and ID are fetched per packet, so each packet carries the client's current
				// values.
				byte[] _ri = SocketClient.getInstall().getClient().getRIByte(true);
				byte id = SocketClient.getInstall().getClient().getID();
				TCPSendPacket sendPacket = new TCPSendPacket();
				sendPacket.setCurrent((byte) current);
				sendPacket.setTotal((byte) totalNum);
				sendPacket.setId(id);
				sendPacket.setAck((byte) 0x02);
				sendPacket.setAes((byte) (isAes | 0x04));
				sendPacket.setData(data);
				sendPacket.setRI(_ri);

				// The reserve byte marks a pending file download first, otherwise attached binary
				// parts; with neither it is left unset.
				if (client.getFileDownLoad() != null) {
					sendPacket.setReserveWork((byte) 0x02);
				}else if(list.size()>0){
					sendPacket.setReserveWork((byte) 0x03);
				}
				// The length is split into two bytes, high first: 1000 → 3 and 232.
				sendPacket.setLengthHigh((byte) (length / 256));
				sendPacket.setLengthLow((byte) (length % 256));

				cachePacketList.add(sendPacket);
			}
		}
		// Progress is reported as bytes sent so far, i × size plus this packet's data length, and
		// only for an "upload" from an HTActivity.
		for (int i = 0; i < cachePacketList.size(); i++) {
			TCPSendPacket sendPacket = cachePacketList.get(i);
			if (operate.equals("retry")) {
				sendPacket.setId(SocketClient.getInstall().getClient().getID());
			}

			if (operator_forward.equals("upload")&&context instanceof HTActivity) {
				((HTActivity)context).upLoadProgress((i * Config.UDP_BUFF_SIZE) + sendPacket.getData().length);
			}
			if (stopSend) {
				return false;
			}
			client.sendMessage(sendPacket.toArray());
		}
		return true;
	}

	/**
	 * Same packaging as packagesDataForUDP but with Config.BUFF_SIZE slices, and the link is
	 * checked and reconnected before sending.
	 */
	public boolean packagesDataForOthers() throws IOException {
		if (getBatchData(URL) != -1) {
			isBatchModel = true;
			return true;
		} else {
			isBatchModel = false;
		}
		// "retry" reuses the cached packets; any other operate value rebuilds them from URL.
		if (!operate.equals("retry")) {
			cachePacketList.clear();
			StringBuffer url = new StringBuffer();
			URL = packagesDataForHTCP(url);
			System.out.println("url:"+URL);
			byte[] buf = enCodeURL(URL);
			if (list.size() > 0) {
				// 当前包cv二进制数据需要放在第一位
				byte[] preAData = ByteMothedFactory.addByteArray(ByteMothedFactory.conversionToByte(buf.length), buf);
				// 所有二进制数据包cv只能添加在前面
				for (byte[] ts : list) {
					preAData = ByteMothedFactory.addByteArray(preAData, ts);
				}
				buf = preAData;
			}
		    Log.i("Upload", "AES加密开始...");
			if ((isAes & 0x01) == 0x01) {
				byte[] aesData = new byte[(((buf.length - 1) / 16) + 1) * 16 + 1];
				if (aes.encrypt(buf, aesData)) {
					buf = aesData;
				} else {
					return false;
				}
			}
			Log.i("Upload", "AES加密结束...");

			if (((ActivityDataMethodImpl) context).uploading) {
				((ActivityDataMethodImpl) context).getHandler().post(
						new Runnable() {
							@Override
							public void run() {
								((ActivityDataMethodImpl) context).changeDialogMessage(R.string.file_message_progress);
							}
						});
			}

			int totalNum = (buf.length / Config.BUFF_SIZE) + 1;
			for (int current = 1; current <= totalNum; current++) {
				if (stopSend) {
					return false;
				}
				int length = totalNum == current ? buf.length - (totalNum - 1) * Config.BUFF_SIZE : Config.BUFF_SIZE;
				byte[] data = new byte[length];
				System.arraycopy(buf, (current - 1) * Config.BUFF_SIZE, data, 0, length);
				byte[] _ri = SocketClient.getInstall().getClient().getRIByte(true);
				byte id = SocketClient.getInstall().getClient().getID();
				TCPSendPacket sendPacket = new TCPSendPacket();
				sendPacket.setCurrent((byte) current);
				sendPacket.setTotal((byte) totalNum);
				sendPacket.setId(id);
				sendPacket.setAck((byte) 0x02);
				sendPacket.setAes((byte) (isAes | 0x04));
				sendPacket.setData(data);
				sendPacket.setRI(_ri);

				if (client.getFileDownLoad() != null) {
					sendPacket.setReserveWork((byte) 0x02);
				}else if(list.size()>0){
					sendPacket.setReserveWork((byte) 0x03);
				}
				sendPacket.setLengthHigh((byte) (length / 256));
				sendPacket.setLengthLow((byte) (length % 256));

				cachePacketList.add(sendPacket);
			}
		}
		Socket socket = null;
		// sendUrgentData throws when the link is down or getSocket returns null. Either case falls
		// through to connectWithFallback, which may move the client to another address.
		try {
	         // 检查Socket是否处于连接状态
			client.getSocket().sendUrgentData(0xFF); // 发送一个字节的紧急数据，不影响正常的数据传输。
			socket = client.getSocket();
		} catch (Exception e) {
          // TCPSocket链接丢失
			socket = connectWithFallback();
		}
		// When no socket could be had, no packet is sent and the method still returns true; read
		// then reports -2 for TCP.
		if (socket != null) {
			client.setSocket(socket);
			Log.i("Upload", "分包发送开始...");
			for (int i = 0; i < cachePacketList.size(); i++) {
				TCPSendPacket sendPacket = cachePacketList.get(i);
				if (operate.equals("retry")) {
					sendPacket.setId(SocketClient.getInstall().getClient().getID());
				}
				if (operator_forward.equals("upload")&&context instanceof HTActivity) {
					((HTActivity) context).upLoadProgress((i * Config.BUFF_SIZE) + sendPacket.getData().length);
				}
				if (stopSend) {
					return false;
				}
				client.sendMessage(sendPacket.toArray());
			}
			Log.i("Upload", "分包发送结束...");
		}
		return true;
	}

	public boolean isStopSend() {
		return stopSend;
	}

	public void setStopSend(boolean stopSend) {
		this.stopSend = stopSend;
	}

	public int getIsAes() {
		return isAes;
	}

	public void setIsAes(int isAes) {
		this.isAes = isAes;
	}

	/**
	 * Order of checks matters: batch mode returns 1 before stopSend returns 0, and a TCP client
	 * without a socket returns -2 before any read is tried.
	 */
	public int read() throws IOException {

		ActivityDataMethodImpl activity = (ActivityDataMethodImpl) context;
		if (isBatchModel() ) {
			return 1;
		}
		if (stopSend) {
			return 0;
		}
		if (client.getSocketType().equalsIgnoreCase("TCP") && client.getSocket() == null) {
			return -2;//在TcpSocket链接丢失的情况下
		}
		// Background batch sends always read with false; otherwise the current isIncrement is
		// passed.
		if (BackGroundManager.getInstall().isSendDataOnBack()) {//发送批处理文件的时候，不需要检查是否存在fUI线程
			return client.read(false);
		} else {
			return client.read(isIncrement);
		}
	}

	public void download() throws IOException {
		downLoad.start();
	}

	public DATAClient getDownLoad() {
		return downLoad;
	}

	public void loadDownConfig(MessageActivity msgActivity) {

		downLoad = new DATAClient(msgActivity);
	}

	public void setIncrement(boolean isIncrement) {
		this.isIncrement = isIncrement;
	}

	public void setFile(FileDownLoad fd) {
		client.isFile(fd);
	}

	public String getLocalIpAddress() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress().toString();
						if (ip.matches("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])"
								+ "\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$")) {
							return ip;
						} else {
							android.net.wifi.WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							int ipAddress = wifiInfo.getIpAddress();
							ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
									+ (ipAddress >> 24 & 0xFF);
							if (ip.matches("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])"
									+ "\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$")) {
								return ip;
							} else {
								return tm.getDeviceId();
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			return "127.0.0.1";
		}
		return tm.getDeviceId();
	}

	/**
	 * Maps _cp back to a charset: 936 → gbk, 932 → ms932, 950 → big5, 65001 → utf-8, and any other
	 * value → ms932. getCode uses the same table so batch records are decoded with the charset
	 * they were written in.
	 */
	public byte[] enCodeURL(String URL) throws UnsupportedEncodingException {
		String enCode = "ms932";
		if (_cp.equalsIgnoreCase("936")) {
			enCode = "gbk";
		} else if (_cp.equalsIgnoreCase("932")) {
			enCode = "ms932";
		} else if (_cp.equalsIgnoreCase("950")) {
			enCode = "big5";
		} else if (_cp.equalsIgnoreCase("65001")) {
			enCode = "utf-8";
		}

		return URL.getBytes(enCode);
	}

	public String getCode() {
		String enCode = "ms932";
		if (_cp.equalsIgnoreCase("936")) {
			enCode = "gbk";
		} else if (_cp.equalsIgnoreCase("932")) {
			enCode = "ms932";
		} else if (_cp.equalsIgnoreCase("950")) {
			enCode = "big5";
		} else if (_cp.equalsIgnoreCase("65001")) {
			enCode = "utf-8";
		}
		return enCode;
	}

	public void set_cp(String code) {
		_cp = code;
	}

	public String get_cp() {
		return _cp;
	}

	public void set_sn(String sn) {
		_sn = sn;
	}

	public String get_sn() {
		return _sn;
	}

	/**
	 * Resets per-request state and clears queued binary parts even when there is no client to
	 * close.
	 */
	public void close() {
		isIncrement = false;
		stopSend = false;
		operate = "";
		list.clear();
		if (client == null) {
			return;
		}
		client.close();
	}

	/**
	 * The stored address gets up to count attempts; if all fail, the "COMM_HYS_n" list is walked
	 * from n = 1. IOException propagates only when the list is exhausted.
	 */
	public Socket connectWithFallback() throws IOException {
		Socket socket = null;
		try {
			conn_count = count;
			socket = connect(client.getAddress(), client.getPort());
		} catch (IOException e) {
			retry_position = 1;
			socket = retryCommHysList();
		}
		return socket;
	}

	/**
	 * Retries by recursion while conn_count stays above zero; callers must set conn_count first,
	 * or a value already at 1 allows only one attempt.
	 */
	private Socket connect(String address, int port) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), conn_timeout);
			return socket;
		} catch (IOException e) {
			if (--conn_count > 0) {//如果都失败的话，就执行异常
				return connect(address, port);
			} else {
				throw e;
			}
		}
	}
	/**
	 * 依次尝试COMM_HYS_n中配置的、与当前地址不同的地址进行连接
	 * @return
	 * @throws IOException
	 */
	private Socket retryCommHysList() throws IOException {
		String string = context.getSharedPreferences("setting",
				Activity.MODE_PRIVATE).getString("COMM_HYS_" + retry_position,	"");
		String[] addrs = string.split(":");
		if (addrs == null || addrs.length < 2) {
			throw new IOException();
		}
		// An entry equal to the current address and port is skipped, since that address has just
		// failed.
		if (client.getAddress().equals(addrs[0])
				&& client.getPort() == Integer.parseInt(addrs[1])) {
			retry_position++;
			return retryCommHysList();
		}
		// The client is switched to the entry before connecting, so after a failure it keeps the
		// last address tried.
		try {
			client.setAddress(addrs[0]);
			client.setPort(Integer.parseInt(addrs[1]));
			conn_count = count;
			return connect(addrs[0], Integer.parseInt(addrs[1]));
		} catch (IOException e) {
			retry_position++;
			return retryCommHysList();
		}
	}

	@Override
	public void batchFile(String fileName, Context context) {
		// Sets the context on this instance, then runs the batch file on a new thread, so this
		// method returns before the file is processed.
		setContext(context);
		new Thread(new BatchFile(fileName,context)).start();
	}




	@Override
	public String[] getBatchURL() {
		return null;
	}

	@Override
	public boolean isBatchModel() {
		return isBatchModel;
	}

	@Override
	public void setBatchModel(boolean isBatchModel) {
		this.isBatchModel = isBatchModel;
	}

	@Override
	public boolean saveBatchURL(String URL) {//不可以多线程调用
		// A null URL stores this.URL as it is, without new parameters; if both are null nothing is
		// stored and false is returned.
		String URL_Copy;
		if (URL == null) {
			if (this.URL == null) {
				return false;

			} else {
				URL_Copy = this.URL;

			}
		} else {
			StringBuffer sb = new StringBuffer();
			if (URL.toLowerCase().startsWith("file://")) {
				int queryIndex = URL.indexOf("?");
				this.URL = queryIndex == -1 ? "" : URL.substring(queryIndex);

			} else {
				this.URL = URL;

			}
			URL_Copy = packagesDataForHTCP(sb);
			client.reduceID();
			client.reduceRI();
		}
		// Each record ends with a "_bi" timestamp in yyyyMMddHHmmss form.
		URL_Copy += "&";
		URL_Copy += "_bi" + "="
				+ getTime();

		// Queue file layout: a 60-byte header holding, at offset 30, a 4-byte total record length
		// and a 2-byte record count, followed by records separated by CR LF.
		String path = getPath();
		path += "batch/androidBatch.rst";
		File file = new File(path);
		try {
			// A new queue file starts with an all-zero header, i.e. length 0 and count 0.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
				byte[] head = new byte[60];
				OutputStream out = new FileOutputStream(file);
				out.write(head);
				out.close();
			}
			InputStream inputStream = new FileInputStream(file);
			inputStream.skip(30);
			byte lengh_temp[] = new byte[4];
			byte dataCount[] = new byte[2];
			inputStream.read(lengh_temp);
			inputStream.read(dataCount);
			inputStream.close();
			int lenghInt = ByteMothedFactory.getInt(lengh_temp);
			int dataCountInt = ByteMothedFactory.getInt(dataCount);
			OutputStream os = new FileOutputStream(file, true);

			byte[] result = enCodeURL(URL_Copy);
			// CR LF is put before every record except the first, and counted in that record's
			// length: records of 50 and 40 bytes give length 50 + 42 = 92 and count 2.
			if (dataCountInt != 0) {
				byte[] enter = new byte[2];
				enter[0] = 0x0D;
				enter[1] = 0x0A;
				result = ByteMothedFactory.addByteArray(enter, result);
			}

			lenghInt = lenghInt + result.length;
			os.write(result);
			os.close();
			// The header is rewritten in place at offset 30 after the record is appended, so
			// length and count match the data.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileChannel fc = raf.getChannel();

			ByteBuffer byteBuffer = ByteBuffer.allocate(6);
			byteBuffer.put(ByteMothedFactory.conversionToByte(lenghInt));
			byteBuffer.put(ByteMothedFactory.conversionToTwoByte(dataCountInt+1));

			((Buffer) byteBuffer).flip();
			fc.write(byteBuffer, 30);
			fc.close();
			raf.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int getBatchData(String URL) {
		if (URL.toLowerCase().startsWith("file://")) {
			int index = URL.indexOf("?");
			if (index != -1) {
				URL = URL.substring(0, URL.indexOf("?"));
			}
			URL = URL.substring(7, URL.length());
			String path = getPath();
			File batchFolder = new File(path + "batch/");
			path = path + "batch/" + URL + ".hap";
			File file = new File(path);
			// Names such as "../x" resolve outside the batch folder and are refused with -2.
			if (!isInsideFolder(batchFolder, file)) {
				return -2;
			}
			if (file.exists()) {
				FileInputStream fin = null;
				ByteArrayOutputStream bout = null;
				try {
					fin = new FileInputStream(file);
					bout = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len = -1;
					while ((len = fin.read(buf)) != -1) {
						bout.write(buf, 0, len);
					}
					if (client instanceof UDPSocketClient) {
						((UDPSocketClient) client).setPackages(bout
								.toByteArray());
					} else if (client instanceof TCPSocketClient) {
						((TCPSocketClient) client).setPackages(bout
								.toByteArray());
					} else {
						return -1;
					}
					return 0;
				} catch (FileNotFoundException e) {
					return -3;
				} catch (IOException e) {
					return -3;
				} finally {
					try {
						if (bout != null) {
							bout.close();
						}
						if (fin != null) {
							fin.close();
						}
					} catch (IOException e) {
						return -3;
					}
				}
			}
			return -2;
		}
		return -1;
	}

	@Override
	public void submitBatchURL() {
		// Loads the first queued record into this.URL with a fresh RI; the record stays in the
		// file until deleteSendURL removes it.
		String path = getPath();
		path += "batch/androidBatch.rst";
		File file = new File(path);
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// Skips to offset 30, then reads length and count and skips the remaining 24 header
			// bytes, leaving the stream at the first record.
			inputStream.skip(30);

			byte lengh_temp[] = new byte[4];
			byte dataCount[] = new byte[2];
			int len;
			inputStream.read(lengh_temp);
			inputStream.read(dataCount);
			inputStream.skip(24);
			int dataCountInt = ByteMothedFactory.getInt(dataCount);

			byte[] data = new byte[0];
			// Bytes are read one at a time until CR LF. With more than one record that ends the
			// first record; with one record the loop runs to end of file and the tail code below
			// handles it.
			while ((len = inputStream.read()) != -1) {
				data = ByteMothedFactory.addAbyte(data, (byte) len);
				//以0D 0A 区分批处理数据包；已经是最后一条数据的时候，读取到文件末尾
				if (data.length > 2 && data[data.length - 2] == 0x0D
						&& data[data.length - 1] == 0x0A && dataCountInt > 1) {
					data = DataUtils.cutBack(data, 2);
					String URL = new String(data, getCode());
					// The value after "&_ri=" is replaced with a fresh RI up to the next "&". A
					// record with no "&" after it throws, is caught below, and leaves this.URL
					// unchanged.
					String indexBefore = URL
							.substring(0, URL.indexOf("&_ri=") + 2);
					String indexAfter = URL.substring(URL.indexOf("&_ri=") + 2);
					String indexAfterM = indexAfter.substring(indexAfter
							.indexOf("&"));

					// Trace: "a?_si=X&_ri=5&_ui=Y" splits into "a?_si=X&_" and "&_ui=Y", giving
					// "a?_si=X&_ri=N&_ui=Y" with N from getRI(false). A "B" suffix is added only
					// when the net flag is "back".
					this.URL = indexBefore + "ri="
							+ client.getRI(false) + indexAfterM;
					if (BackGroundManager.getInstall().getNet_flag().equals("back")) {
						this.URL += "B";
					}
					return;
				}
			}
			// The last record gets the RI rewrite and an "L" suffix, or "LB" when a background
			// batch is flagged.
			String URL = new String(data, getCode());
			String indexBefore = URL.substring(0, URL.indexOf("&_ri=") + 2);
			String indexAfter = URL.substring(URL.indexOf("&_ri=") + 2);

			String indexAfterM = indexAfter.substring(indexAfter.indexOf("&"));
			this.URL = indexBefore + "ri=" + client.getRI(false) + indexAfterM;
			if (BackGroundManager.getInstall().batchBack != null
					&& BackGroundManager.getInstall().batchBack.flag) {
				this.URL += "LB";
			} else {
				this.URL += "L";
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean deleteSendURL() {
		// Removes the first queued record and rewrites the whole file with an updated header; the
		// other header bytes are rewritten as zeros.
		String path = getPath();
		path += "batch/androidBatch.rst";
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;
		OutputStream os = null;
		try {
			inputStream = new FileInputStream(file);
			inputStream.skip(30);
			byte lengh_temp[] = new byte[4];
			byte dataCount[] = new byte[2];
			int len;
			inputStream.read(lengh_temp);
			inputStream.read(dataCount);
			inputStream.skip(24);
			int lenghInt = ByteMothedFactory.getInt(lengh_temp);
			int dataCountInt = ByteMothedFactory.getInt(dataCount);
			System.out.println("delete batch! dataCountInt:" + dataCountInt);

			byte[] data = new byte[0];
			// Reads the first record including its trailing CR LF; with only one record it reads
			// to end of file.
			while ((len = inputStream.read()) != -1) {
				data = ByteMothedFactory.addAbyte(data, (byte) len);
				if (data.length > 2 && data[data.length - 2] == 0x0D
						&& data[data.length - 1] == 0x0A) {// 到一条
					break;
				}
			}
			// Subtracting the first record with its CR LF keeps the total right, since
			// saveBatchURL counted each CR LF with the record after it: 92 − 52 = 40 for the
			// example of 50 and 40 bytes.
			lenghInt = lenghInt - data.length;
			dataCountInt = dataCountInt - 1;

			int l;
			byte[] buffer = new byte[1024];
			bos = new ByteArrayOutputStream();
			bos.write(new byte[30]);
			bos.write(ByteMothedFactory.conversionToByte(lenghInt));
			bos.write(ByteMothedFactory.conversionToTwoByte(dataCountInt));
			bos.write(new byte[24]);
			while ((l = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, l);
			}
			inputStream.close();
			os = new FileOutputStream(file);
			os.write(bos.toByteArray());
			bos.close();
			os.close();
			// When the queue becomes empty, batch mode is switched off and the pending URL
			// cleared, so packagesDataForHTCP adds parameters again.
			if (dataCountInt == 0) {
				((BaseActivity) context).application.isBatch = false;
				this.URL = null;
			}
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The folder comes from the "file_download" preference, defaulting to external storage plus
	 * "/htClient/"; a trailing "/" is ensured so "batch/..." can be appended directly.
	 */
	public String getPath(){
		SharedPreferences preferences = GlobeApplication.getGlobe().getSharedPreferences("setAddress", Activity.MODE_PRIVATE);
		String path =  preferences.getString("file_download",Environment
					.getExternalStorageDirectory().getPath()
					+ "/htClient/");
		if (!path.endsWith("/")) {
			path += "/";
		}
		return path;
	}
	@Override
	public int batchCount() {
		// Returns the record count stored in the header, or -1 when the file is missing or cannot
		// be read.
		String path = getPath();
		path += "batch/androidBatch.rst";
		File file = new File(path);
		if (!file.exists()) {
			return -1;
		}
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// Offset 34 is the 2-byte count, just after the 4-byte length at 30.
			inputStream.skip(34);
			byte dataCount[] = new byte[2];
			inputStream.read(dataCount);
			inputStream.skip(24);
			int dataCountInt = ByteMothedFactory.getInt(dataCount);
			inputStream.close();
			return dataCountInt;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public String getTime() {
		// 14-digit local time, e.g. "20240101120000", used for _bi and the GPS prefixes.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	@Override
	public byte[] getBatchMessage(String URL) {
		// Returns the whole .hap file, or null when the name leaves the batch folder, the file is
		// missing, reading fails, or the client is not a BaseClientImpl.
		String path = getPath();
		File batchFolder = new File(path + "batch/");
		path = path + "batch/" + URL + ".hap";
		File file = new File(path);
		if (!isInsideFolder(batchFolder, file)) {
			return null;
		}
		if (file.exists()) {
			FileInputStream fin = null;
			ByteArrayOutputStream bout = null;
			try {
				fin = new FileInputStream(file);
				bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = fin.read(buf)) != -1) {
					bout.write(buf, 0, len);
				}
				byte[] bytes;
				if (client instanceof BaseClientImpl) {
					bytes = bout.toByteArray();
				} else {
					return null;
				}
				return bytes;
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				try {
					if (bout != null) {
						bout.close();
					}
					if (fin != null) {
						fin.close();
					}
				} catch (IOException e) {
					return null;
				}
			}

		}
		return null;
	}

	/**
	 * Compares canonical paths after adding a separator to the folder, so a sibling such as
	 * "batch2/" does not count as inside "batch/". Resolution errors count as outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Maps a language value to the title at the same index; a value not in the list gives the
	 * first title.
	 */
	private String getLanguage(String language) {
		String[] multiselect = context.getResources().getStringArray(
				R.array.application_lang_title);
		String[] multiselectvalues = context.getResources().getStringArray(
				R.array.application_language);
		int languageF = 0;
		for (int i = 0; i < multiselectvalues.length; i++) {
			if (language.equals(multiselectvalues[i])) {
				languageF = i;
				break;
			}
		}
		return multiselect[languageF];
	}

	@Override
	public boolean sendByBackGround(String url,boolean isIncrement,boolean isRetry) throws IOException {
		// The background client is created once with the address, port and type current at that
		// time; later changes to them do not reach it.
		if (backClient==null) {
			backClient = new BackGroundSocketClient(address, port, type);
			System.out.println("create backClient");
		}
		return sendBackGroundMessage(url,isIncrement,isRetry);
	}

	public boolean sendBackGroundMessage(String url,boolean isIncrement,boolean isRetry) throws IOException {
		return packagesDataForOthers(url,isIncrement,isRetry);
	}

	/**
	 * Background counterpart of packagesDataForOthers, using cacheBackList and backList. The link
	 * is checked on the foreground client and its socket is handed to backClient.
	 */
	public boolean packagesDataForOthers(String url,boolean isIncrement,boolean isRetry) throws IOException {
		if (!isRetry) {
			cacheBackList.clear();
			StringBuffer urlBuffer = new StringBuffer();
			// When a background batch is running, the URL is sent exactly as given, without
			// session parameters.
			if (BackGroundManager.getInstall().batchBack == null
					|| !BackGroundManager.getInstall().batchBack.flag) {// 当前任务不是批处理上传时拼装参数
				// The field is swapped only around packaging, so the caller's isIncrement sets the
				// RI step without changing foreground state.
				boolean fieldIncrement = this.isIncrement;
				this.isIncrement = isIncrement;
				url = packagesDataForHTCP(urlBuffer, url);
				this.isIncrement = fieldIncrement;
			}
			Log.i("url_encode", url);//验证当前这次进行发送的URL
			byte[] buf = enCodeURL(url);
			if (backList.size()>0) {
				// 当前包cv二进制数据需要放在第一位
				byte[] preAData = ByteMothedFactory.addByteArray(ByteMothedFactory.conversionToByte(buf.length),buf);
				// 所有二进制数据包cv只能添加在前面
				for (byte[] ts : backList) {
					preAData = ByteMothedFactory.addByteArray(preAData, ts);
				}
				buf = preAData;
			}
			if ((isAes & 0x01) == 0x01) {
				byte[] aesData = new byte[(((buf.length - 1) / 16) + 1) * 16 + 1];
				if (aes.encrypt(buf, aesData)) {
					buf = aesData;
				} else {
					return false;
				}
			}
			int totalNum = (buf.length / Config.BUFF_SIZE) + 1;
			for (int current = 1; current <= totalNum; current++) {
				if (stopSend) {
					return false;
				}
				int length = totalNum==current?buf.length - (totalNum - 1) * Config.BUFF_SIZE:Config.BUFF_SIZE;
				byte[] data = new byte[length];
				System.arraycopy(buf, (current-1)*Config.BUFF_SIZE, data, 0, length);
				byte[] _ri = SocketClient.getInstall().getClient().getRIByte(true);
				byte id = SocketClient.getInstall().getClient().getID();
				TCPSendPacket sendPacket = new TCPSendPacket();
				sendPacket.setCurrent((byte) current);
				sendPacket.setTotal((byte) totalNum);
				sendPacket.setId(id);
				sendPacket.setAck((byte) 0x02);
				sendPacket.setAes((byte) (isAes|0x04));
				sendPacket.setData(data);
				sendPacket.setRI(_ri);
				if (backClient.getFileDownLoad() != null) {
					sendPacket.setReserveWork((byte) 0x02);
				}
				else if (backList.size()>0) {
					sendPacket.setReserveWork((byte) 0x03);
				}
				sendPacket.setLengthHigh((byte) (length / 256));
				sendPacket.setLengthLow((byte) (length % 256));
				cacheBackList.add(sendPacket);
			}
		}
		Socket socket = null;
		try {
			client.getSocket().sendUrgentData(0xFF);// 发送一个字节的紧急数据，不影响正常的数据传输。
			socket = client.getSocket();
		} catch (Exception e) {
			socket = connectWithFallback();
		}
		if (socket != null) {
			// Both clients end up sharing the same socket.
			backClient.setSocket(socket);
			for (int i = 0; i < cacheBackList.size(); i++) {
				TCPSendPacket sendPacket = cacheBackList.get(i);
				if (isRetry) {
					sendPacket.setId(SocketClient.getInstall().getClient().getID());
				}
				// Upload progress here is reported whenever binary parts are queued, not by the
				// operator_forward value.
				if (backList.size()>0&&context instanceof HTActivity) {
					((HTActivity) context).upLoadProgress(i*Config.BUFF_SIZE+sendPacket.getData().length);
				}
				backClient.sendMessage(sendPacket.toArray());
			}
		}
		return true;
	}

	/** 拼装数据规则  RI从1开始  */
	public String packagesDataForHTCP(StringBuffer url,String URL) {
		// Reduced form of the other packagesDataForHTCP: no batch check, GPS, device, Bluetooth or
		// version fields.
		int _ri = getInstall().getClient().getRI(isIncrement);
		url.append(URL);
		if (url.toString().contains("?")) {
			if (!url.toString().endsWith("?")) {
				url.append("&");
			}
		} else {
			if (URL.indexOf("?") == -1) {
				url.append("?");
			}
		}

		url.append("_si");
		url.append("=");
		url.append(_si);
		url.append("&_ri");
		url.append("=");
		url.append(_ri);
		if (_ri != 1 && !TextUtils.isEmpty(_sn)) {
			url.append("&_sn");
			url.append("=");
			url.append(_sn);
		}
		url.append("&_ui");
		url.append("=");
		url.append(_ui);
		url.append("&_gi");
		url.append("=");
		url.append(_gi);
		url.append("&_cp");
		url.append("=");
		url.append(_cp);
		return url.toString();
	}
	/**
	 * Returns -2 when the background client has no socket. If the activity has pending download
	 * entries, it reads with true regardless of isIncrement.
	 */
	public int readBackGround() throws IOException {
		ActivityDataMethodImpl activity = (ActivityDataMethodImpl) context;
		if (backClient.getSocket() == null) {
			return -2;
		}
		if (BackGroundManager.getInstall().isSendDataOnBack()) {//发送批处理文件的时候，不需要检查是否存在fUI线程
			return backClient.read(false);
		} else {
			if (activity.fUI != null) {
				if (activity.fUI.getDownloadFileEntities().size() > 0) {//有下载文件
					return backClient.read(true);
				}
			}
			return backClient.read(isIncrement);
		}
	}
	public void closeBackGround() {
		isIncrement = false;
		operate = "";
		backList.clear();
		if (backClient == null) {
			return;
		}
		backClient.close();
	}

	@Override
	public boolean isSubmitURL(String URL) {
		// A URL is submitted with parameters only while the application is not in batch mode.
		return !((BaseActivity) context).application.isBatch;
	}
	public void startGpsOrBatchSetting() {
		// With "gps_open" set, a running location service is stopped and started again so it picks
		// up new settings; from Android O on it must be started as a foreground service. Otherwise
		// the service is stopped.
		SharedPreferences preferences = context.getSharedPreferences("setAddress", Activity.MODE_PRIVATE);
		if (preferences.getBoolean("gps_open", false)) {
			if (DataUtils.isServiceRunning(
					context,
					LocationService.class.getName())) {
				// 关闭服务
				Intent mIntent = new Intent(context,
						LocationService.class);
				context.stopService(mIntent);
			}
			Intent mIntent = new Intent(context,
					LocationService.class);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				context.startForegroundService(mIntent);
			}else {
				context.startService(mIntent);
			}
		} else {
			Intent mIntent = new Intent(context,
					LocationService.class);
			context.stopService(mIntent);
		}
	}
	/**
	 * Replaces any previous bean; setOperatorForWard("normal") discards it again.
	 */
	public void createFileUploadBean(int i){
		fileUpLoadBean = new FileUpLoadBean();
		fileUpLoadBean.setFileSize(i);

	}
	public FileUpLoadBean getFileUploadBean(){
		return fileUpLoadBean;
	}



	public class FileUpLoadBean{
		private int fileSize;
		public int getFileSize() {
			return fileSize;
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}
	}
	/**
	 * operator_forward must not be null; "upload" turns on progress reporting in the foreground
	 * send loops.
	 */
	public void setOperatorForWard(String operator_forward) {
		this.operator_forward = operator_forward;
		if (this.operator_forward.equals("normal")) {
			fileUpLoadBean = null;
		}
	}
	public String getOperatorForWard() {
		return operator_forward;
	}

	public int getIsCompresstion() {
		return 4;
	}
}
