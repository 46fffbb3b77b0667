/*
 * Carries one hotspot client, with its IP, MAC, device name and reachability, as a script object
 * whose annotated getters and setters Rhino exposes to scripts.
 */
package jp.co.cylano.ht.script.network;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSWifiApClient extends ScriptableObject{
	private static final long serialVersionUID = 1L;

	private String IP;
	private String mac;
	private String device;
	private boolean isReachable;

	@JSConstructor
	public JSWifiApClient() {}

	/**
	 * Java-side constructor used when listing clients; the annotated empty constructor is the one
	 * scripts call.
	 */
	public JSWifiApClient(String IP,String mac,String device,boolean isReachable) {
		super();
		this.IP = IP;
		this.mac = mac;
		this.device = device;
		this.setReachable(isReachable);
	}

	@JSGetter
	public String getIP() {
		return IP;
	}

	@JSSetter
	public void setIP(String iP) {
		IP = iP;
	}

	@JSGetter
	public String getMac() {
		return mac;
	}

	@JSSetter
	public void setMac(String mac) {
		this.mac = mac;
	}

	@JSGetter
	public String getDevice() {
		return device;
	}

	@JSSetter
	public void setDevice(String device) {
		this.device = device;
	}

	@JSGetter
	public Boolean isReachable() {
		return isReachable;
	}

	@JSSetter
	public void setReachable(Boolean isReachable) {
		this.isReachable = isReachable;
	}

	@Override
	public String getClassName() {
		return "WifiApClient";
	}
}
