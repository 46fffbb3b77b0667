/*
 * Wraps the system WifiManager, taken from the application context: three methods pass straight
 * through to it, and connect builds a WifiConfiguration for the chosen security type, adds it and,
 * if it is accepted, enables it.
 */
package jp.co.cylano.ht.script.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Turns Wi-Fi client mode on and off and joins a network by SSID and password. The security type
 * is SECURITY_NONE, SECURITY_WEP or SECURITY_WPA.
 */
public class WifiConnectManager {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_WPA = 2;

    private final WifiManager wifiManager;

    public WifiConnectManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setWifiEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * Adds the network and connects to it.
     */
    public void connect(String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys in double quotes, so office becomes
        // "office"; unquoted values are read as hex.
        config.SSID = "\"" + ssid + "\"";
        if (security == SECURITY_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (security == SECURITY_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the configuration is refused; nothing is then enabled and the
        // caller gets no error. Passing true to enableNetwork disables the other networks.
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
        }
    }
}
