package jp.co.cylano.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Input;

/**
 * Byte, device and screen helpers shared by the page reader, the io clients and the screens.
 */
public class DataUtils {

	/** Address of the Bluetooth device last connected (BlueBroadcast keeps it). */
	public static String bluetoothAddress;

	/** Barcode type names as scanners report them; the same names as BarCodeEntity_2 checks. */
	public enum CodeEnum {
		EAN_8, EAN_13, CODE_32, CODE_39, CODE_93, CODE_128, UPC_A, UPC_E, RSS_14, CODABAR, ITF, INDUSTRY, MSI,
		EAN_128, DATAMATRIX, MAXICODE, PDF417, QRCODE, MICROPDF417
	}

	/** data without its first n bytes */
	public static byte[] cutFront(byte[] data, int n) {
		if (n >= data.length) {
			return new byte[0];
		}
		byte[] out = new byte[data.length - n];
		System.arraycopy(data, n, out, 0, out.length);
		return out;
	}

	/** data without its last n bytes */
	public static byte[] cutBack(byte[] data, int n) {
		if (n >= data.length) {
			return new byte[0];
		}
		byte[] out = new byte[data.length - n];
		System.arraycopy(data, 0, out, 0, out.length);
		return out;
	}

	/** data without its trailing zero bytes */
	public static byte[] cutLastZero(byte[] data) {
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) {
			end--;
		}
		return cutBack(data, data.length - end);
	}

	/**
	 * The front of data up to and with the count-th occurrence of tag; all of data when tag occurs
	 * fewer times.
	 */
	public static byte[] subBytes(byte[] data, byte[] tag, int count) {
		int found = 0;
		for (int i = 0; i + tag.length <= data.length; i++) {
			boolean match = true;
			for (int j = 0; j < tag.length && match; j++) {
				match = data[i + j] == tag[j];
			}
			if (match && ++found == count) {
				byte[] out = new byte[i + tag.length];
				System.arraycopy(data, 0, out, 0, out.length);
				return out;
			}
		}
		return data.clone();
	}

	/** The bits of value, lowest first, in an array of n. */
	public static byte[] get10To2(int value, int n) {
		byte[] bits = new byte[n];
		for (int i = 0; i < n; i++) {
			bits[i] = (byte) ((value >> i) & 1);
		}
		return bits;
	}

	/** The bit of a barcode type in the page's barcode mask (see BarCodeEntity_2); 0 when unknown. */
	public static int getCodeTypeToInt(String type) {
		try {
			switch (CodeEnum.valueOf(type.trim())) {
			case CODABAR: return 1;
			case CODE_39: return 2;
			case UPC_A: return 4;
			case UPC_E: return 8;
			case EAN_13: return 16;
			case EAN_8: return 32;
			case ITF: return 64;
			case INDUSTRY: return 128;
			case CODE_128: return 256;
			case CODE_93: return 512;
			case DATAMATRIX: return 1024;
			case MAXICODE: return 2048;
			case PDF417: return 4096;
			case QRCODE: return 8192;
			case RSS_14: return 16384;
			case EAN_128: return 32768;
			case CODE_32: return 65536;
			case MSI: return 262144;
			case MICROPDF417: return 1048576;
			default: return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** "=key" stands for the value cached under key (see Text and Input); other values stay. */
	public static String formatWithCache(String value, GlobeApplication globe) {
		if (value != null && value.startsWith("=") && globe != null && globe.cacheData.containsKey(value.substring(1))) {
			return globe.cacheData.get(value.substring(1));
		}
		return value;
	}

	/**
	 * A default "=name" takes the text of the page's input whose parameter is name, else the value
	 * cached under name; other defaults stay.
	 */
	public static String getExpressionResult(String value, GlobeApplication globe, List<Input> inputs) {
		if (value == null || !value.startsWith("=")) {
			return value;
		}
		String name = value.substring(1);
		for (Input input : inputs) {
			if (name.equals(new String(input.getIe().getParam(false))) && input.input != null) {
				return input.input.getText().toString();
			}
		}
		return formatWithCache(value, globe);
	}

	/** Index just past the "file:" prefix of a data-operator name. */
	public static int getStartIndex(String value) {
		return value.indexOf(':') + 1;
	}

	/** Upper-case hex text of the bytes, two characters each. */
	public static byte[] makeHexText(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		byte[] hex = "0123456789ABCDEF".getBytes();
		byte[] out = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = hex[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = hex[data[i] & 0x0F];
		}
		return out;
	}

	public static void printArray(byte[] data) {
		System.out.println(data == null ? "null" : new String(makeHexText(data)));
	}

	public static byte[] toByteArray(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusHeight(Activity activity) {
		return getDimension(activity.getResources(), "status_bar_height");
	}

	public static int getNavigationBarHeight(Activity activity) {
		return getDimension(activity.getResources(), "navigation_bar_height");
	}

	/** Height of the window's title area: the content's top below the status bar. */
	public static int getTitleHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int contentTop = activity.getWindow().findViewById(android.R.id.content) == null ? 0
				: activity.getWindow().findViewById(android.R.id.content).getTop();
		return contentTop > frame.top ? contentTop - frame.top : 0;
	}

	private static int getDimension(Resources resources, String name) {
		int id = resources.getIdentifier(name, "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** MAC address of the Wi-Fi interface ("AA:BB:..."), or "" when there is none. */
	public static String getMac() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				if (mac == null || mac.length == 0 || !nif.getName().startsWith("wlan")) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Prefix of the device serial (_si); none is set for this client. */
	public static String getModelSTX() {
		return "";
	}

	/**
	 * Device serial (_si): the one chosen in the settings ("_si" of "setAddress"), else the IMEI,
	 * else the Wi-Fi MAC without colons, else sixteen zeros (as SetUISI offers them).
	 */
	@SuppressWarnings("deprecation")
	public static String getModelSN(Context context) {
		String si = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("_si", "");
		if (si.length() > 0) {
			return si;
		}
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null && imei.length() > 0) {
				return imei;
			}
		} catch (Exception e) {
		}
		String mac = getMac().replace(":", "");
		return mac.length() > 0 ? mac : "0000000000000000";
	}

	/**
	 * The device's IPv4 address (_ui): the Wi-Fi address, else the first other interface's, else
	 * loopback when that is the only one up; "" without any.
	 */
	public static String getUIIp(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
		} catch (Exception e) {
		}
		String loopback = "";
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!(address instanceof Inet4Address)) {
						continue;
					}
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
					loopback = address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return loopback;
	}
}
