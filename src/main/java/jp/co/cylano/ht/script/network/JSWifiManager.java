/*
 * Gives scripts one object for station Wi-Fi and the device's hotspot, delegating to
 * WifiConnectManager and WifiApManager, which the script constructor builds from the page's
 * activity. createWifiAp stores a hotspot configuration that setWifiApEnabled later passes down,
 * so it must come first for an SSID and password to apply. getClientList wraps hotspot clients as
 * script objects, and getNetworkType sorts the active connection into the NETTYPE constants.
 */
package jp.co.cylano.ht.script.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.telephony.TelephonyManager;
import android.util.Log;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.script.JSArray;
import jp.co.cylano.ht.script.PageUtils;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSWifiManager extends ScriptableObject{
	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor for Rhino; it leaves activity and both managers null, which the
	 * guarded methods below answer with a no-op or false.
	 */
	public JSWifiManager(){

	}

	ActivityDataMethodImpl activity;
	WifiConnectManager wifiConnectManager;

	WifiApManager wifiApManager;

	/**
	 * Starts as an empty configuration, so enabling the hotspot before createWifiAp passes one
	 * with no SSID or key set.
	 */
	WifiConfiguration apConfiguration = new WifiConfiguration();

	@JSConstructor
	public JSWifiManager(PageUtils page){
		this.activity = page.activity;
		wifiConnectManager = new WifiConnectManager(this.activity);

		wifiApManager = new WifiApManager(this.activity);
	}

	@JSFunction
	public void setWifiEnabled(Boolean enabled){
		if (wifiConnectManager == null) {
			return;
		}
		wifiConnectManager.setWifiEnabled(enabled);
	}

	@JSFunction
	public void connect(String SSID , String Password, int security){
		if(wifiConnectManager!=null){
			// The connect request is dropped without notice while station Wi-Fi is off.
			if(wifiConnectManager.isWifiEnabled()){
				wifiConnectManager.connect(SSID,Password,security);
			}
		}
	}

	@JSFunction
	public Boolean isWifiEnabled(){
		if (wifiConnectManager == null) {
			return false;
		}
		return wifiConnectManager.isWifiEnabled();
	}

	@JSFunction
	public int getWifiState(){
		return wifiConnectManager.getWifiState();
	}

	@JSFunction
	public void createWifiAp(String SSID, String Password){
		// Only builds the configuration; nothing reaches the system until setWifiApEnabled.
		apConfiguration = wifiApManager.initWifiAp(SSID, Password);
	}

	@JSFunction
	public void setWifiApEnabled(Boolean enabled){
		if(wifiApManager==null||apConfiguration==null){
			return;
		}
		wifiApManager.setWifiApEnabled(apConfiguration, enabled);
	}

	@JSFunction
	public Boolean isWifiApEnabled(){
		if(wifiApManager==null||apConfiguration==null){
			return false;
		}
		return wifiApManager.isWifiApEnabled();
	}

	@JSFunction
	public int getWifiApState(){
		return wifiApManager.getWifiApState();
	}

    @JSFunction
	public NativeArray getClientList(boolean onlyReachables) {
    	JSArray clientList = new JSArray();

    	if (isWifiEnabled()) {
    		return clientList.toNativeArray();
		}
      	for (JSWifiApClient c : this.wifiApManager.getClientList(onlyReachables)) {
      		// Each client gets the prototype registered under its class name in the global scope,
      		// so scripts see its accessors; this needs that class defined in the scope.
      		c.setPrototype(ScriptableObject.getClassPrototype(this.activity.jsExecution.getGlobe(), c.getClassName()));
			clientList.add(c);
		}

      	// The array wrapper gets its own registered prototype the same way before conversion to a
      	// native array.
      	clientList.setPrototype(ScriptableObject.getClassPrototype(this.activity.jsExecution.getGlobe(), clientList.getClassName()));

      	return clientList.toNativeArray();
     }

    private static final String TAG = JSWifiManager.class.getSimpleName();
    /**
     * Return values of getNetworkType.
     */
    public static final int NETTYPE_NO_NETWORK = 0;
    public static final int NETTYPE_WIFI       = 1;
    public static final int NETTYPE_2G         = 2;
    public static final int NETTYPE_3G         = 3;
    public static final int NETTYPE_4G         = 4;
    public static final int NETTYPE_UNKNOWN    = 5;

    @JSFunction
    public int getNetworkType() {
    	int netType = NETTYPE_UNKNOWN;

    	ConnectivityManager manager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network, or one not connected, counts as no network; so does any active type
        // other than Wi-Fi or mobile, in the final else.
        if (networkInfo == null || !networkInfo.isConnected()) {
        	netType = NETTYPE_NO_NETWORK;
        }else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        	netType = NETTYPE_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
    		String nettype = networkInfo.getSubtypeName();
    		Log.e("cocos2d-x", "Network getSubtypeName : " + nettype);
    		int subtype = networkInfo.getSubtype();
    		// Maps the mobile subtype to a generation, e.g. NETWORK_TYPE_LTE gives 4 and
    		// NETWORK_TYPE_HSPA gives 3.
    		switch (subtype) {
    			case TelephonyManager.NETWORK_TYPE_GPRS:
    	        case TelephonyManager.NETWORK_TYPE_CDMA:
    	        case TelephonyManager.NETWORK_TYPE_EDGE:
    	        case TelephonyManager.NETWORK_TYPE_1xRTT:
    	        case TelephonyManager.NETWORK_TYPE_IDEN:
    	            netType = NETTYPE_2G;
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_UMTS:
    	        case TelephonyManager.NETWORK_TYPE_HSDPA:
    	        case TelephonyManager.NETWORK_TYPE_HSUPA:
    	        case TelephonyManager.NETWORK_TYPE_HSPA:
    	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
    	        case TelephonyManager.NETWORK_TYPE_EHRPD:
    	        case TelephonyManager.NETWORK_TYPE_HSPAP:
    	            netType = NETTYPE_3G;
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_LTE:
    	            netType = NETTYPE_4G;
    	            break;
    	        default:
    	            // Subtypes not listed fall back to the subtype name, compared without case,
    	            // before being counted unknown.
    	            if ( nettype.equalsIgnoreCase("TD-SCDMA") || nettype.equalsIgnoreCase("WCDMA") || nettype.equalsIgnoreCase("CDMA2000")) {
    	                netType = NETTYPE_3G;
    	            } else {
    	                netType = NETTYPE_UNKNOWN;
    	                Log.e("TAG", "NETTYPE_UNKNOWN : " + nettype);
    	            }
    	            break;
    		}

    		Log.e(TAG, "Network getSubtype : " + Integer.valueOf(subtype).toString());
        } else {
        	netType = NETTYPE_NO_NETWORK;
        }

        Log.e("TAG", "Network Type : " +  netType);
        return netType;
    }


	@Override
	public String getClassName() {
		return "WifiManager";
	}

}
