/*
 * Controls the device's Wi-Fi hotspot through WifiManager methods reached by reflection, and lists
 * hotspot clients from the kernel ARP table. Each reflective call catches every exception, logs it
 * and returns a fallback value instead of throwing. Client listing parses /proc/net/arp and probes
 * each entry for reachability before wrapping it as a JSWifiApClient.
 */
package jp.co.cylano.ht.script.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

public class WifiApManager {

    private final WifiManager mWifiManager;

    public WifiApManager(Context context) {
    	mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiConfiguration initWifiAp(String SSID, String Password) {
	// Every allowed-mode set is cleared before one bit is set in each, so the result holds only
	// open authentication, TKIP ciphers, the key management index below and the WPA protocol.
	WifiConfiguration apConfig = new WifiConfiguration();
	/*** appConfig中包含Wi-Fi AP热点配置详细信息 ***/
	apConfig.allowedAuthAlgorithms.clear();
	apConfig.allowedGroupCiphers.clear();
	apConfig.allowedKeyManagement.clear();
	apConfig.allowedPairwiseCiphers.clear();
	apConfig.allowedProtocols.clear();

    apConfig.SSID = SSID;
	apConfig.preSharedKey = Password;

	apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	apConfig.allowedKeyManagement.set(4 /* WifiConfiguration.KeyMgmt.WPA2_PSK */);
	apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	apConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	apConfig.status = WifiConfiguration.Status.ENABLED;
	return apConfig;
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
	try {
	    // Looked up on the runtime class with exact parameter types; the Boolean result is
	    // unboxed, and any failure gives false.
	    Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	    return (Boolean) method.invoke(mWifiManager, config, enabled);
	} catch (Exception e) {
		Log.e(this.getClass().toString(), "", e);
	    return false;
	}
    }

    public boolean isWifiApEnabled() {
    	try {
    		Boolean ret = (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled").invoke(mWifiManager);
    		System.out.println("isWifiApEnabled:" + ret);
    		return ret;
	    } catch (Exception e) {
	    	Log.e(this.getClass().toString(), "", e);
	    	return false;
	    }
    }

    public int getWifiApState() {
    	try {
    		int tmp = ((Integer) mWifiManager.getClass().getMethod(
			    		"getWifiApState").invoke(mWifiManager));
    		// Values above 10 are shifted down by 10, so 13 becomes 3 while 3 stays 3.
    		return tmp > 10 ? tmp - 10 : tmp;
	    } catch (Exception e) {
	    	Log.e(this.getClass().toString(),"", e);
	    	// failed state, normalized like the values above
	    	return 4;
	    }
    }

    public ArrayList<JSWifiApClient> getClientList(boolean onlyReachables) {
	// Default probe timeout of 300 milliseconds per entry.
	return getClientList(onlyReachables, 300);
    }

	public ArrayList<JSWifiApClient> getClientList(boolean onlyReachables, int reachableTimeout) {
		BufferedReader br = null;
		ArrayList<JSWifiApClient> result = null;
		try {
			result = new ArrayList<JSWifiApClient>();
				br = new BufferedReader(new FileReader("/proc/net/arp"));
		    String line;
		    while ((line = br.readLine()) != null) {
		    	// Columns split on runs of spaces: index 0 is the IP, 3 the MAC and 5 the device;
		    	// the header's fourth token is "type", which fails the MAC pattern.
		    	String[] splitted = line.split(" +");
		    	System.out.println("-----------------------" + line + "-----------------");

		    	if (splitted != null && splitted.length >= 4) {
	                    String mac = splitted[3];
	                    if (mac.matches("..:..:..:..:..:..")) {
			                    // Each matching entry is probed in turn, even when onlyReachables
			                    // is false, so n entries can take up to n times the timeout.
			                    boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(reachableTimeout);
			                    if (!onlyReachables || isReachable) {
			                        result.add(new JSWifiApClient(splitted[0], splitted[3], splitted[5], isReachable));
			                    }
	                    }
	                }
		    }
		} catch (Exception e) {
			// Any failure ends the scan; the entries gathered so far are still returned.
			Log.e(this.getClass().toString(),e.getMessage());
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				Log.e(this.getClass().toString(), e.getMessage());
			}
		}
		return result;
    }
}
